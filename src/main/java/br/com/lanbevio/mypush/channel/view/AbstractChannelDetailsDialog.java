/*
 * Base for paged channel dialogs that fills the header from a channel: its name as the title, a
 * fixed resource string as the subtitle, and its avatar URL. Tapping the title or avatar opens the
 * channel timeline activity and closes the dialog. The channel comes from the two-argument
 * constructor and is read by every override.
 */
package br.com.lanbevio.mypush.channel.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.util.CustomPagedDialog;

public abstract class AbstractChannelDetailsDialog extends CustomPagedDialog{
	
	
	protected ChannelEntity channel;
	
	public AbstractChannelDetailsDialog() {
	}
	
	public AbstractChannelDetailsDialog(Context context, ChannelEntity channel) {
		super(context);
		this.channel = channel;
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		// The timeline receives the channel id as a string extra plus a flag set to true,
        		// and the dialog is dismissed only after the activity is started.
        		Intent intent = new Intent(getActivity().getApplicationContext(), ChannelTimeLineView.class);
        		intent.putExtra("idChannel", String.valueOf(channel.getId()));
        		
				intent.putExtra(ChannelTimeLineView.EXTRA_PREVENT_CLEAR_BACKSTACK, true);
				
				getActivity().startActivity(intent);
				dismiss();
			}
		};
		
		titleView.setOnClickListener(listener);
		avatarView.setOnClickListener(listener);
	}
	
	@Override
	protected String getTitle() {
		return channel.getName();
	}
	
	@Override
	protected String getSubtitle() {
		return getString(R.string.near_me_geo_content);
	}

	@Override
	protected String getAvatarUrl() {
		return ChannelContentInflater.getChannelAvatarUrl(context, channel.getId());
	}

}
