/*
 * Lists the groups in a profile and opens a group chat when a row is tapped. getView builds each
 * row from the list entry, and onItemClick reads the group id back from the tapped row's text to
 * form the chat address, so both depend on the same row layout.
 */
package br.com.lanbevio.mypush.profile.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.model.GroupCommonDTO;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import java.util.List;

public class ProfileGroupsAdapter extends ArrayAdapter<GroupCommonDTO> implements
        AdapterView.OnItemClickListener {

    /**
     * The same list passed to the superclass; positions index into it directly.
     */
    public List<GroupCommonDTO> values;
    public Context context;

    public ProfileGroupsAdapter(final Context context, int resource, List<GroupCommonDTO> objects) {
        super(context, resource, objects);
        this.context = context;
        values = objects;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The id comes from the row's text rather than the data list, so it is the value getView
        // wrote there.
        final TextView groupId = (TextView) view.findViewById(R.id.channel_id);
        // The "G:" prefix marks the id as a group before it becomes a pub-sub user for the chat.
        String user = XmppManager.getXmppPubSubUser("G:" + groupId.getText().toString());
        Intent chatIntent = ContactChatViewer.createIntent(getContext(), XmppManager.getCurrentXmppAccount(), user);
        getContext().startActivity(chatIntent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so each call inflates a fresh row.
        View rowView = inflater.inflate(R.layout.channel_item_list_read, parent, false);

        TextView groupName = (TextView) rowView.findViewById(R.id.channel_name);
        TextView groupId = (TextView) rowView.findViewById(R.id.channel_id);
        TextView lastNotification = (TextView) rowView.findViewById(R.id.lastNotification);

        // Rows here never show a last notification.
        lastNotification.setVisibility(View.GONE);

        ImageView groupAvatar = (ImageView) rowView.findViewById(R.id.channel_avatar);
        setGroupAvatar(groupAvatar);

        groupName.setText(values.get(position).name);
        // Concatenating with an empty string turns the id into text for the row.
        groupId.setText(values.get(position).id + "");

        return rowView;
    }

    private void setGroupAvatar(ImageView groupAvatar){
    // Every group gets the same default round avatar.
    groupAvatar.setImageResource(R.drawable.ic_user_group_default_small_round);
    }
}
