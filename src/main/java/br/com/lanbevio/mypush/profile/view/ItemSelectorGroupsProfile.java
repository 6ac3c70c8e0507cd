/*
 * Handles clicks on group rows. It reads the id from the row's channel_id text, builds a node id
 * from it, resolves the pub-sub user for that node and opens a chat viewer between the current
 * XMPP account and that user. The chat is started for a result with the profile-edit request code.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

public class ItemSelectorGroupsProfile implements View.OnClickListener {

	/** Activity context. */
	Activity context;

	public ItemSelectorGroupsProfile(Activity context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {

		TextView id = (TextView) view.findViewById(R.id.channel_id);
		// The "G:" prefix marks a group node. A row id of "42" gives "G:42".
		String nodeId = "G:" + id.getText().toString();

		String channelUser = XmppManager.getXmppPubSubUser(nodeId);
		String myId = XmppManager.getCurrentXmppAccount();
		Intent intent = ContactChatViewer.createIntent(context, myId, channelUser);
		context.startActivityForResult(intent, ProfileExhibitionActivity.EDIT_PROFILE_REQUEST_CODE);
	}
}
