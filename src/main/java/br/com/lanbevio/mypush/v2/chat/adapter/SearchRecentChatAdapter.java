/*
 * Mixes three item classes in one list and tells them apart with instanceof. TitleItem rows use
 * the header layout and are disabled; all other items share the recent-chats row layout. A
 * ContactItem's user and account are derived from its username and the current XMPP account, while
 * a MessageSearchItem brings its own. Either way, the contact looked up from them supplies the
 * avatar.
 */
package br.com.lanbevio.mypush.v2.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.dorrotro.android.data.roster.AbstractContact;

/**
 * The chat search results: TitleItem section headers, then ContactItem and MessageSearchItem rows.
 * Each result row carries the chat's user in R.id.chat_account, which opens it.
 */
public class SearchRecentChatAdapter extends ArrayAdapter<Object> {

    /**
     * Passed to every avatar update of this adapter.
     */
    public final Object PICASSO_TAG = new Object();
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    public SearchRecentChatAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep ListView from handing a header view back as convertView for a result
        // row, or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof TitleItem ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers cannot be clicked or selected.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (item instanceof TitleItem) {
            View v = convertView != null ? convertView : inflater.inflate(R.layout.search_viewer_header, parent, false);
            ((TextView) v.findViewById(R.id.headerName)).setText(((TitleItem) item).getTitle());
            return v;
        }
        View v = convertView != null ? convertView : inflater.inflate(R.layout.chat_recents_list_item, parent, false);
        String user;
        String account;
        String text;
        if (item instanceof ContactItem) {
            user = XmppManager.getXmppUser(((ContactItem) item).getUsername());
            account = XmppManager.getCurrentXmppAccount();
            text = ((ContactItem) item).getMessage();
        } else {
            // Every item that is neither a TitleItem nor a ContactItem must be a
            // MessageSearchItem, or this cast fails.
            MessageSearchItem message = (MessageSearchItem) item;
            user = message.getUser();
            account = message.getAccount();
            text = message.getText();
        }
        // Looked up for both kinds. A MessageSearchItem takes its displayed name from this
        // contact, while a ContactItem takes only its avatar.
        AbstractContact contact = ContactManager.getInstance().getBestContact(account, user, null);
        ((TextView) v.findViewById(R.id.chat_user)).setText(item instanceof ContactItem
                ? ((ContactItem) item).getName() : contact.getAbbrvName());
        ((TextView) v.findViewById(R.id.chat_last_text)).setText(text);
        ((TextView) v.findViewById(R.id.chat_account)).setText(user);
        // The unread counter and the time field of the row layout stay empty for search results.
        v.findViewById(R.id.counterNotification).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.lastNotification)).setText("");
        AbstractContactContentInflater.updateAvatar(getContext(), (ImageView) v.findViewById(R.id.chat_avatar), contact, PICASSO_TAG);
        return v;
    }
}
