/*
 * Draws each selected group participant as a list row with a name, an avatar, a role label and,
 * for removable entries, a delete control, and keeps an external counter view showing how many
 * participants there are. The list given to the four-argument constructor is both the adapter's
 * own backing list and the one rows read from and remove from. So a delete click shrinks getCount,
 * and the redraw that follows updates the counter. Rows are recycled, so every label is reset
 * before the entry's own state is applied.
 */
package br.com.lanbevio.mypush.contact.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.contact.model.SelectedContact;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.dorrotro.android.data.message.ChatContact;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactGroupAdapter extends ArrayAdapter<SelectedContact> {

    /**
     * Rows are looked up by position in this list, so it has to be the same list the adapter holds
     * for those positions to match getCount.
     */
    List<SelectedContact> arrayList = new ArrayList<>();
    /**
     * One tag object passed with every avatar load this adapter makes, so all of those loads share
     * a single Picasso tag.
     */
    public final Object PICASSO_TAG = new Object();

    public TextView counterOfParticipants;

    public SelectedContactGroupAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public SelectedContactGroupAdapter(Context c, int textViewResourceId, List<SelectedContact> arrList, TextView counterOfParticipants) {
        super(c, textViewResourceId, arrList);
        this.arrayList = arrList;
        this.counterOfParticipants = counterOfParticipants;
    }

    @Override
    public boolean isEmpty() {
        // Always reports content, so an AdapterView never switches to its empty view for this
        // adapter.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.item_selected_group_contact, null);
        }
        // A recycled row keeps the visibility set for its previous entry, so both role labels and
        // the delete control start hidden and are shown again only as this entry needs.
        TextView isGroupAdministrator = (TextView) v.findViewById(R.id.is_group_administrator);
        isGroupAdministrator.setVisibility(View.GONE);

        TextView isGroupModerator = (TextView) v.findViewById(R.id.is_group_moderator);
        isGroupModerator.setVisibility(View.GONE);

        /* Delete selected user from list */
        TextView deleteButton = (TextView) v.findViewById(R.id.deleteButton);
        deleteButton.setVisibility(View.GONE);

        final SelectedContact p = arrayList.get(position);
        String username = p.getUserName();

        if (p != null) {
            // A removable entry gets the delete control and no role label. Otherwise an owner gets
            // the administrator label, and a moderator who is not the owner gets the moderator
            // label.
            if (p.canRemove()) {

                deleteButton.setVisibility(View.VISIBLE);
                Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
                deleteButton.setTypeface(type);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position bound when this row was drawn. The redraw
                        // rebinds every visible row, so the rows that follow get listeners with
                        // their new positions.
                        arrayList.remove(position);
                        notifyDataSetChanged();
                    }
                });
            } else {
                if (p.isOwner()) {
                    isGroupAdministrator.setVisibility(View.VISIBLE);
                } else if (!p.isOwner() && p.isModerator()) {
                    isGroupModerator.setVisibility(View.VISIBLE);
                }
            }

            // Shows getCount, or "1" when the list is empty; for example, three entries show "3".
            counterOfParticipants.setText(getCount() > 0 ? "" + getCount() : "1");

            final TextView t = (TextView) v.findViewById(R.id.firstLabel);
            if (t != null) {
                t.setText(p.getName());
            }
        }

        // An entry with id -1 and no user name is drawn as the logged-in user: its avatar is
        // looked up by the stored user's name and it gets the administrator label.
        if (username == null && p.getId().longValue() == -1l) {
            UserEntity user = UserDbHelper.getUser();
            username = user.getUserName();

            isGroupAdministrator.setVisibility(View.VISIBLE);
        }

        // The avatar is resolved through a chat contact built from the current XMPP account and
        // the XMPP address for the user name.
        ChatContact contactChat = new ChatContact(XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(username));
        ImageView iconOfUser = (ImageView) v.findViewById(R.id.icon_of_user);

        AbstractContactContentInflater.updateAvatar(getContext(), iconOfUser, contactChat, PICASSO_TAG);

        return v;

    }

}
