/*
 * Shows a group's SelectedContact rows either as a selectable list for creating or editing the
 * group or as a read-only details list, chosen by isDetails. Rows are bound by position from
 * contactsList, which starts as the same list as allContacts and can be swapped through
 * setContactsList; the cursor given to the base class is not read when binding. Tapping a row or
 * its checkbox toggles the contact's pinned flag and adjusts the participant counters, and the
 * count getters recount from allContacts. Names matching the filter pattern show the match in
 * bold.
 */
package br.com.lanbevio.mypush.v2.chat_group.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.contact.model.LocalContact;
import br.com.lanbevio.mypush.contact.model.SelectedContact;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.message.ChatContact;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupAdapter extends CursorRecyclerViewAdapter<ContactGroupAdapter.ContactGroupViewHolder> implements Filterable {

    private static final String TAG = "ContactGroupAdapter";

    private List<SelectedContact> contactsList;
    private List<SelectedContact> allContacts;
    private Context mContext;
    private CustomFilter mFilter;
    /**
     * One tag object passed with every avatar load from this adapter.
     */
    private final Object PICASSO_TAG = new Object();

    /**
     * Moved by one per toggle in notifyCheckBox; getmCountParticipants replaces it with the full
     * list size in details mode.
     */
    private int mCountParticipants = 1;
    private int mCountParticipantsEdit = 0;
    public boolean isDetails;

    public ContactGroupAdapter(Context context, List<SelectedContact> contactsList, Cursor cursor, boolean isDetails) {
        super(context, cursor);
        this.contactsList = new ArrayList<>();
        this.allContacts = new ArrayList<>();
        // Both fields end up referencing the caller's list, so contents and pinned flags are
        // shared with it until setContactsList points contactsList elsewhere.
        this.allContacts = contactsList;
        this.contactsList = this.allContacts;
        this.mContext = context;
        mFilter = new CustomFilter(this);
        this.isDetails = isDetails;

    }
    @Override
    public ContactGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.v2_contact_group, parent, false);
        return new ContactGroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ContactGroupViewHolder holder, Cursor cursor, final int position) {

        // isDetails is read on every bind, so changing the public field takes effect on the next
        // rebind.
        if(isDetails) {
            detailsGroup(holder, cursor, position);
        }else{
            editOrCreateGroup(holder,cursor, position);
        }
    }

    private void editOrCreateGroup(final ContactGroupViewHolder holder, Cursor cursor, final int position) {
        final SelectedContact contact = contactsList.get(position);
        String name = null;
        String userName = contact.getUserName();
        if (contact != null) {
            // A null user name together with id -1 marks the signed-in user's row, which is
            // labelled with the name_you string, takes its user name from UserDbHelper and is made
            // a non-removable owner so the code below hides its checkbox.
            if (userName == null && contact.getId() == -1) {
                name = mContext.getString(R.string.name_you);
                userName = UserDbHelper.getUser().getUserName();
                holder.mUserAdmin.setVisibility(View.VISIBLE);
                contact.setCanRemove(false);
                contact.setIsOwner(true);
                if(holder.mUserName != null) {
                    holder.mUserName.setText(name);
                }
                ChatContact chatContact = new ChatContact(XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(userName));
                AbstractContactContentInflater.updateAvatar(mContext, holder.mAvatar, chatContact, PICASSO_TAG);

            } else {
                // A blank name, either empty or a single space, falls back to the user name.
                if (contact.getName().equals("") || contact.getName().equals(" ")) {
                    name = contact.getUserName();
                } else {
                    name = contact.getName();
                }
            }
            if (name != null) {
                // Checkbox and whole row share one handler, so a tap on either toggles the same
                // contact.
                holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyCheckBox(contact, holder.mCheckBox);
                    }
                });
                holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyCheckBox(contact, holder.mCheckBox);
                    }
                });
                // Non-removable owners and moderators get their badge with the checkbox hidden and
                // the row disabled; removable contacts get the checkbox enabled, badges hidden and
                // the checked state restored from isPinned, which matters because views are
                // recycled.
                if(!contact.canRemove()) {
                    if(contact.isOwner()){
                        holder.mUserAdmin.setVisibility(View.VISIBLE);
                        holder.mCheckBox.setVisibility(View.GONE);
                        holder.mCheckBox.setEnabled(false);
                        holder.mLinearLayout.setEnabled(false);
                    }else if(!contact.isOwner() && contact.isModerator()){
                        holder.mUserModerator.setVisibility(View.VISIBLE);
                        holder.mUserAdmin.setVisibility(View.GONE);
                        holder.mCheckBox.setVisibility(View.GONE);
                        holder.mCheckBox.setEnabled(false);
                        holder.mLinearLayout.setEnabled(false);
                    }
                }else if (contact.canRemove()) {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mLinearLayout.setEnabled(true);
                    holder.mCheckBox.setEnabled(true);
                    holder.mUserAdmin.setVisibility(View.GONE);
                    holder.mUserModerator.setVisibility(View.GONE);
                    holder.mCheckBox.setChecked(contact.isPinned());
                }

                try {
                    LocalContact chatContact = new LocalContact(XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(userName));
                    chatContact.setContactId(contact.getId());
                    chatContact.setHasAvatar(true);
                    AbstractContactContentInflater.updateAvatar(mContext, holder.mAvatar, chatContact, PICASSO_TAG);
                }catch (Exception e){
                    DebugLog.d(TAG," "+e.toString());
                }
                if(holder.mUserName != null) {
                    // Example: pattern "ana" and name "Ana anabela" become "Ana <b>ana</b>bela",
                    // then the capitalised "Ana" gives "<b>Ana</b> <b>ana</b>bela", rendered by
                    // Html.fromHtml; the isEmpty check keeps substring(0, 1) from failing on an
                    // empty pattern.
                    if (mFilter.mFilterPattern != null && !mFilter.mFilterPattern.isEmpty()) {
                        name = name.replace(mFilter.mFilterPattern, "<b>" + mFilter.mFilterPattern + "</b>");
                        String capitalizedPattern = mFilter.mFilterPattern.substring(0, 1).toUpperCase() + mFilter.mFilterPattern.substring(1);
                        name = name.replace(capitalizedPattern, "<b>" + capitalizedPattern + "</b>");
                        holder.mUserName.setText(Html.fromHtml(name));
                    } else {
                        holder.mUserName.setText(name);
                    }
                }
            }
        }
    }

    private void detailsGroup(final ContactGroupViewHolder holder, Cursor cursor, final int position) {
        final SelectedContact contact = contactsList.get(position);
        String name = null;
        String userName = contact.getUserName();
        // Checkbox and badges are hidden up front because a recycled view may still show them from
        // an earlier binding; only the matching badge is shown again below.
        holder.mCheckBox.setVisibility(View.GONE);
        holder.mUserAdmin.setVisibility(View.GONE);
        holder.mUserModerator.setVisibility(View.GONE);
        if (contact != null) {
            if (contact.getName().equals("") || contact.getName().equals(" ")) {
                name = contact.getUserName();
            } else {
                name = contact.getName();
            }
            if (userName == null && contact.getId() == -1) {
                // For the signed-in user's row the display name is the stored first name followed
                // directly by the last name.
                name = UserDbHelper.getUser().getFirstName()+UserDbHelper.getUser().getLastName();
                userName = UserDbHelper.getUser().getUserName();
                holder.mUserAdmin.setVisibility(View.VISIBLE);
                if(holder.mUserName != null) {
                    holder.mUserName.setText(name);
                }
                ChatContact chatContact = new ChatContact(XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(userName));
                AbstractContactContentInflater.updateAvatar(mContext, holder.mAvatar, chatContact, PICASSO_TAG);
            } else {
                if (name != null) {
                    if(!contact.canRemove()) {
                        if(contact.isOwner()){
                            holder.mUserAdmin.setVisibility(View.VISIBLE);
                        }else if(!contact.isOwner() && contact.isModerator()){
                            holder.mUserModerator.setVisibility(View.VISIBLE);
                        }
                    }

                    try {
                        LocalContact chatContact = new LocalContact(XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(userName));
                        chatContact.setContactId(contact.getId());
                        chatContact.setHasAvatar(true);
                        AbstractContactContentInflater.updateAvatar(mContext, holder.mAvatar, chatContact, PICASSO_TAG);
                    }catch (Exception e){
                        DebugLog.d(TAG," "+e.toString());
                    }
                    if(holder.mUserName != null) {
                        if (mFilter.mFilterPattern != null && !mFilter.mFilterPattern.isEmpty()) {
                            name = name.replace(mFilter.mFilterPattern, "<b>" + mFilter.mFilterPattern + "</b>");
                            String capitalizedPattern = mFilter.mFilterPattern.substring(0, 1).toUpperCase() + mFilter.mFilterPattern.substring(1);
                            name = name.replace(capitalizedPattern, "<b>" + capitalizedPattern + "</b>");
                            holder.mUserName.setText(Html.fromHtml(name));
                        } else {
                            holder.mUserName.setText(name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips the pinned flag, the checkbox and both counters together, then notifyDataSetChanged
     * rebinds every row so each checked state follows isPinned.
     */
    private void notifyCheckBox(SelectedContact contact, CheckBox checkBox) {
        if (contact.isPinned()) {
            contact.setPinned(false);
            checkBox.setChecked(false);
            --mCountParticipants;
            --mCountParticipantsEdit;
        } else {
            contact.setPinned(true);
            checkBox.setChecked(true);
            ++mCountParticipants;
            ++mCountParticipantsEdit;
        }
        notifyDataSetChanged();
    }

    public List<SelectedContact>  getContactsList() {
        return contactsList;
    }

    public void setContactsList(List<SelectedContact> contactsList) {
        this.contactsList = contactsList;
    }

    public List<SelectedContact>  getAllContacts() {
        return allContacts;
    }

    /**
     * In details mode the count is the size of allContacts; otherwise it is the running value kept
     * by notifyCheckBox.
     */
    public int getmCountParticipants() {
        if(isDetails && allContacts != null)
        mCountParticipants = allContacts.size();
        return mCountParticipants;
    }

    public int getmCountParticipantsEdit() {
        // Recounted from zero on each call: in edit mode it counts pinned contacts across
        // allContacts, including any hidden by the filter, so earlier toggles cannot make it
        // drift; in details mode it returns the list size.
        mCountParticipantsEdit = 0;
        if(isDetails && allContacts != null) {
            mCountParticipants = allContacts.size();
            return mCountParticipants;
        }else if(!isDetails && allContacts != null){
            for(int i=0;i<allContacts.size();i++) {
                if (allContacts.get(i).isPinned()) {
                    mCountParticipantsEdit++;
                }
            }
            return mCountParticipantsEdit;
        }
        return mCountParticipants;
    }

    /**
     * Counts contactsList, the list that may have been swapped by setContactsList, not the cursor.
     */
    @Override
    public int getItemCount() {
        return contactsList.size();

    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Holds the row views looked up once per inflated v2_contact_group row.
     */
    public static class ContactGroupViewHolder extends RecyclerView.ViewHolder {
        final CheckBox mCheckBox;
        final TextView mUserName;
        final ImageView mAvatar;
        final TextView mUserAdmin;
        final TextView mUserModerator;
        final LinearLayout mLinearLayout;

        public ContactGroupViewHolder(View v) {
            super(v);
            mAvatar = (ImageView) v.findViewById(R.id.icon_of_user);
            mUserName = (TextView) v.findViewById(R.id.user_mane);
            mCheckBox = (CheckBox) v.findViewById(R.id.participantCheckBox);
            mUserAdmin = (TextView) v.findViewById(R.id.is_group_administrator);
            mUserModerator = (TextView) v.findViewById(R.id.is_group_moderator);
            mLinearLayout = (LinearLayout) v.findViewById(R.id.contactGroupItemLinearLayout);
        }
    }
}
