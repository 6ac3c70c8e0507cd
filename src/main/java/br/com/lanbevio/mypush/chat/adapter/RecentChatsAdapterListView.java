package br.com.lanbevio.mypush.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.util.ElapsedTime;

import com.squareup.picasso.Picasso;
import com.dorrotro.android.data.message.LastMessageItem;
import com.dorrotro.android.data.roster.AbstractContact;

import java.util.Date;
import java.util.List;

public class RecentChatsAdapterListView extends ArrayAdapter<LastMessageItem> {

    /**
     * Tag that groups this adapter's avatar image loads, so refresh() can cancel them all at once.
     */
    public final Object PICASSO_TAG = new Object();

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not on every
     * getView.
     */
    static class ViewHolder {
        LinearLayout content;
        TextView name;
        TextView desc;
        TextView lastNotification;
        TextView counterNotification;
        TextView id;
        ImageView avatar;
        LinearLayout timeIndicator;

        public ViewHolder(View view) {
            content = (LinearLayout) view.findViewById(R.id.notification_item);
            name = (TextView) view.findViewById(R.id.chat_user);
            desc = (TextView) view.findViewById(R.id.chat_last_text);
            lastNotification = (TextView) view.findViewById(R.id.lastNotification);
            counterNotification = (TextView) view.findViewById(R.id.counterNotification);
            id = (TextView) view.findViewById(R.id.chat_account);
            avatar = (ImageView) view.findViewById(R.id.chat_avatar);
            timeIndicator = (LinearLayout) view.findViewById(R.id.timeIndicator);

            view.setTag(this);
        }
    }

    private List<LastMessageItem> recentChats;

    private Picasso picasso;

    public RecentChatsAdapterListView(Context context, List<LastMessageItem> objects) {
        // Resource 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(context, 0, objects);

        // The same list instance backs both this field and ArrayAdapter, so changing it in place
        // updates the adapter's count.
        this.recentChats = objects;

        picasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final LastMessageItem recentChat = recentChats.get(position);

        View v = view;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.chat_recents_list_item, null);
        }

        // The holder is read from the keyed tag. The plain tag set in the ViewHolder constructor
        // is not read here.
        ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
        if (holder == null) {
            holder = new ViewHolder(v);
            v.setTag(R.id.id_holder, holder);
        }

        long newMessages = recentChat.getUnreadCount();

        holder.counterNotification.setVisibility(newMessages > 0 ? View.VISIBLE : View.INVISIBLE);
        // Up to 10 unread shows the exact count, 11–50 shows "10+", 51–99 shows "50+", and 100 or
        // more shows "99+".
        if (newMessages <= 10)
            holder.counterNotification.setText(newMessages + "");
        else if (newMessages <= 50)
            holder.counterNotification.setText("10+");
        else if(newMessages <= 99)
            holder.counterNotification.setText("50+");
        else if(newMessages >= 100)
            holder.counterNotification.setText("99+");

        holder.content.setBackgroundResource((newMessages > 0) ? R.drawable.channel_list_selector_unread : R.drawable.channel_list_selector_read);
        // This call sets the final visibility. With zero unread the badge is GONE, not just
        // INVISIBLE.
        holder.counterNotification.setVisibility(newMessages > 0 ? View.VISIBLE : View.GONE);

        Date receivedTime = recentChat.getLastTime();
        holder.lastNotification.setText(ElapsedTime.printDifference(receivedTime));

        final ViewHolder finalHolder = holder;
        // The returned contact fills the row now. The listener sets the name again when a later
        // response arrives.
        AbstractContact abstractContact = ContactManager.getInstance().getBestContact(recentChat.getAccount(), recentChat.getUser(), new ContactManager.Listener<AbstractContact>() {
            @Override
            public void onResponse(Object request, AbstractContact response) {
                if (finalHolder != null && finalHolder.name != null)
                    finalHolder.name.setText(response.getAbbrvName());
            }
        });

        String name = abstractContact.getAbbrvName();
        holder.name.setText(name);

        String lastText = recentChat.getText();

        // Incoming messages get a "> " prefix to tell them apart from sent ones.
        if(recentChat.isIncoming())
            lastText = "> " + lastText;

        holder.desc.setText(lastText);
        // String concatenation turns a null user into the text "null" instead of throwing.
        holder.id.setText("" + recentChat.getUser());

        AbstractContactContentInflater.updateAvatar(getContext(), holder.avatar, abstractContact, PICASSO_TAG);

        return v;
    }

    public List<LastMessageItem> getRecentChats() {
        return recentChats;
    }

    /**
     * The given list must not be the adapter's own list, such as the one from getRecentChats().
     * clear() runs before addAll(), so that would leave the adapter empty.
     */
    public void refresh(List<LastMessageItem> recentChats) {
        // Pending avatar loads for the old rows are cancelled before the data is swapped.
        this.picasso.cancelTag(PICASSO_TAG);
        this.recentChats.clear();
        this.recentChats.addAll(recentChats);
        this.notifyDataSetChanged();
    }

}
