/*
 * Binds a list of channels to list rows, choosing one of two row layouts by whether a channel's
 * count is zero. getView reuses a recycled row when one is given and keeps a ViewHolder on it
 * under the id_holder tag key. It then fills the avatar through Picasso under this adapter's
 * PICASSO_TAG, the name, the description or last notification text, the elapsed time and the
 * channel id. refresh cancels pending image loads for that tag, then replaces the backing list in
 * place and notifies the list. addRemoveChannelId toggles ids in a separate list that nothing else
 * in this class reads.
 */
package br.com.lanbevio.mypush.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.util.ElapsedTime;

import com.squareup.picasso.Picasso;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Custom ListView Adapter for UserFeed items
 */
public class UserFeedAdapter extends ArrayAdapter<ChannelEntity> {

    /**
     * One tag object per adapter instance. refresh cancels loads by it, and the controller's
     * scroll listener pauses and resumes loads by it.
     */
    public final Object PICASSO_TAG = new Object();
    private Context context;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so the clear and addAll in
     * refresh change what the superclass reports too.
     */
    private List<ChannelEntity> userFeed; // collection containing the data

    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1), because ListView
     * keeps one recycled-view pool per type.
     */
    private static final int VIEW_COUNT = 2;


    private Picasso picasso;
    private List<Long> markReadList;

    /**
     * Constructor
     *
     * @param context  - context used to create image URI
     * @param userFeed - collection containing the data
     */
    public UserFeedAdapter(Context context, List<ChannelEntity> userFeed) {
        super(context, 0, userFeed);
        this.context = context;
        this.userFeed = userFeed;
        this.picasso = Picasso.with(context);
        this.markReadList = new ArrayList<>();
    }


    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Read channels use type 0, channels with unread messages type 1
        ChannelEntity channel = userFeed.get(position);
        // For example, a count of 0 gives type 0 and a count of 3 gives type 1.
        return channel.getCount() == 0 ? 0 : 1;
    }

    public boolean isSeparator() {
        return false;
    }

    /**
     * Get View for cell representing a channel
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Replace our view with a recycled one, if one exists
        final ChannelEntity channel = userFeed.get(position);
        View result = convertView;
        ViewHolder holder = null;
        int number = 0;
        // ListView hands back a convertView only from the pool of the same type, so a recycled row
        // already has the layout this branch would inflate.
        switch (getItemViewType(position)) {
            case 0: // single item
                if (result == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    result = inflater.inflate(
                            R.layout.channel_item_list_read, null);
                }
                // The holder lives under the R.id.id_holder key. The ViewHolder constructor also
                // puts itself in the plain tag, so both tags hold the same holder.
                holder = (ViewHolder) result.getTag(R.id.id_holder);
                if (holder == null) {
                    holder = new ViewHolder(result);
                    result.setTag(R.id.id_holder, holder);
                }
                // The isPinned view is looked up by id each time and is skipped if this layout has
                // none.
                if (result != null && channel != null && result.findViewById(R.id.isPinned) != null)
                    result.findViewById(R.id.isPinned).setVisibility(channel.isPinChannel() ? View.VISIBLE : View.GONE);
                break;
            case 1: // 1 user item
                if (result == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    result = inflater.inflate(
                            R.layout.channel_item_list_unread, null);
                }
                holder = (ViewHolder) result.getTag(R.id.id_holder);
                if (holder == null) {
                    holder = new ViewHolder(result);
                    result.setTag(R.id.id_holder, holder);
                }

                number = channel.getCount();
                // Badge text buckets, for example 7 gives "7", 11 or 50 gives "10+", 75 or 99
                // gives "50+", and 150 gives "99+". A count of 0 never reaches here, because that
                // row takes type 0.
                if(number <= 10) {
                    holder.counterNotification.setText(""+number);
                } else if(number <= 50) {
                    holder.counterNotification.setText("10+");
                } else if(number <= 99) {
                    holder.counterNotification.setText("50+");
                } else if(number >= 100){
                    holder.counterNotification.setText("99+");
                }
                if (result != null && channel != null && result.findViewById(R.id.isPinned) != null)
                    result.findViewById(R.id.isPinned).setVisibility(channel.isPinChannel() ? View.VISIBLE : View.GONE);

                break;
            default:
                break;
        }
        // holder is never null here: getItemViewType only returns 0 or 1, and both cases set it.
        // Tagging the load lets refresh cancel it and lets scrolling pause it.
        picasso.load(channel.getAvatarUri(getContext()))
                .transform(new RoundImageTransformation(picasso))
                .tag(PICASSO_TAG)
                .into(holder.avatar);
        holder.name.setText(channel.getName());
        // Shows the last received notification text, falling back to the channel description when
        // that text is empty.
        holder.desc.setText(channel.getLastNotificationReceived().isEmpty() ? channel.getDescription() : channel.getLastNotificationReceived());
        Date d = channel.getLastReceivedDate();
        holder.lastNotification.setText(ElapsedTime.printDifference(d));
        // The controller's click handlers read this text back and parse it as the channel id, so
        // it must stay a plain number.
        holder.id.setText("" + channel.getId());
        return result;
    }

    /**
     * Toggles the id. The long is boxed to Long so indexOf matches by equals. Passing the int
     * index then selects the remove-by-position overload rather than remove-by-object.
     */
    public void addRemoveChannelId(long id) {
        int indexOfId = markReadList.indexOf(id);
        if (indexOfId > -1) {
            markReadList.remove(indexOfId);
        } else {
            markReadList.add(id);
        }

        Toast.makeText(context, markReadList.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * items must be a different list from the adapter's own, because the adapter's list is cleared
     * before items is copied into it. Pending loads are cancelled first so that images still in
     * flight for the old rows are dropped.
     */
    public void refresh(List<ChannelEntity> items) {
        picasso.cancelTag(PICASSO_TAG);
        userFeed.clear();
        userFeed.addAll(items);
        notifyDataSetChanged();
    }


    /**
     * Class for defining layout view objects contained within the channel
     * item views
     */
    static class ViewHolder {
        /**
         * Each field is null if the inflated layout lacks that id.
         */
        TextView name, desc, lastNotification, counterNotification, id;
        ImageView avatar;

        public ViewHolder(View view) {
            this.name = (TextView) view.findViewById(R.id.channel_name);
            this.desc = (TextView) view.findViewById(R.id.channel_desc);
            this.lastNotification = (TextView) view.findViewById(R.id.lastNotification);
            this.counterNotification = (TextView) view.findViewById(R.id.counterNotification);
            this.id = (TextView) view.findViewById(R.id.channel_id);
            this.avatar = (ImageView) view.findViewById(R.id.channel_avatar);
            // Also stores the holder as the view's plain tag, in addition to the keyed tag set by
            // getView.
            view.setTag(this);
        }
    }

}
