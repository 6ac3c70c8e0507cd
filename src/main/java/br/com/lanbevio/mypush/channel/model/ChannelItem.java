/*
 * Adapts a channel's name, description and id to RecommendedItem. hasImage always returns true,
 * and imageUrl builds the avatar thumbnail address from the host resource, the channel id and the
 * list avatar size.
 */
package br.com.lanbevio.mypush.channel.model;

import android.content.Context;
import android.net.Uri;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.controller.RecommendedItem;

public class ChannelItem implements RecommendedItem {

	private String name;
	private long channelId;
	private String description;

	public ChannelItem(String name, String description, long channelId) {
		this.name = name;
		this.channelId = channelId;
		this.description = description;
	}

	@Override
	public boolean hasImage() {
		return true;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public long getId() {
		return channelId;
	}

	public Uri imageUrl(Context context) {

		// getDimensionPixelSize turns the dimension into whole pixels for the current screen, so
		// with id 42 and a size of 96 the result is <host>/channels/42/avatar/thumbnail/96.
		return Uri.parse(context.getResources().getString(R.string.host)
				+ "/channels/" + channelId + "/avatar/thumbnail/"
				+ context.getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height));
	}
}
