/*
 * ArrayAdapter for the recipient list, drawing headers and selectable place or person rows in a
 * PinnedSectionListView. Selection state lives in selectedList, keyed by user name. The
 * constructor may preselect everything, and a click on a row toggles its entry, capped at
 * MAX_SELECTION, then redraws the list so the backgrounds follow the selection. Rows recycle views
 * through MessageTransitionItemHolder tags, and avatars load asynchronously through Picasso.
 */
package br.com.lanbevio.mypush.nearme.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.nearme.view.IMessageBroadcastItem.MessageBroadcastHeader;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.util.HashMap;
import java.util.List;

public class MessageTransmitListAdapter extends ArrayAdapter<IMessageBroadcastItem> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Every avatar load carries this tag, so Picasso can handle these requests as one group by
     * tag.
     */
    public static final Object PICASSO_TAG = new Object();

    /**
     * View type ids must stay below getViewTypeCount, which returns 2.
     */
    private static final int ITEM_VIEW = 0;
    private static final int HEADER_VIEW = 1;

    // maximum number of selected items
    public static final int MAX_SELECTION = 20;

    private Context context;
    private List<IMessageBroadcastItem> list;
    /**
     * Public so the activity can read the chosen recipients. Keys are user names, so items sharing
     * a user name occupy one entry, and headers never enter it.
     */
    public HashMap<String, IMessageBroadcastItem> selectedList = new HashMap<String, IMessageBroadcastItem>();

    public MessageTransmitListAdapter(Context context, List<IMessageBroadcastItem> list) {
        super(context, 0, list);
        this.context = context;
        this.list = list;

        // populate selected list
        if (list != null && list.size() <= MAX_SELECTION){
        	 for (IMessageBroadcastItem i : list) {
                 if(!(i instanceof MessageBroadcastHeader))
                	 selectedList.put(i.getUserName(), i);
             }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final IMessageBroadcastItem item = list.get(position);

        if (item instanceof MessageBroadcastHeader) {
            // is header
            if (convertView == null || view.getTag() != null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.search_viewer_header, null);
            }
            TextView header = (TextView) view.findViewById(R.id.headerName);
            header.setText(item.getName());
        } else {
            // is item
            if (convertView == null || !(view.getTag() instanceof MessageTransitionItemHolder)) {
                view = LayoutInflater.from(context).inflate(R.layout.message_transmition_place_item, null);
                MessageTransitionItemHolder holder = new MessageTransitionItemHolder(view);

                view.setTag(holder);
            }

            final MessageTransitionItemHolder holder = (MessageTransitionItemHolder) view.getTag();

            holder.channelName.setText(item.getName());
            holder.channelDescription.setText(item.getCategoryName());
            
            holder.numberOfLikes.setText(String.valueOf(item.getLikes()));
            holder.numberOfLikesContainer.setVisibility(item.hasLikes() ? View.VISIBLE : View.GONE);
            
            // At 1000 or more the value is shown in Km with two decimals, so 1534 gives 1.53Km.
            // Below that it is rounded, so 999.6 shows as 1000m. The default locale decides the
            // decimal separator.
            if (item.getDistance() >= 1000) {
                holder.distanceValue.setText(String.format("%.2fKm", item.getDistance() / 1000f));
            } else {

                long value = Math.round(item.getDistance());
                holder.distanceValue.setText(String.format("%dm", value));
            }

            // Loads place photo
            loadAvatar(item.getAvatarUrl(context), item.getAvatarPlaceHolder(), holder.placeAvatar);
            
            // Selected rows get a light gray background and all others stay white.
            int color = selectedList.containsKey(item.getUserName()) ? Color.LTGRAY : Color.WHITE;
            holder.content.setBackgroundColor(color);
            
            // A new listener is set on every bind so that it captures the item for the current
            // position.
            holder.content.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(!(item instanceof MessageBroadcastHeader)){
                        String key = item.getUserName();
                        if(selectedList.containsKey(key))
                            selectedList.remove(key);
                        else{
                        	// At MAX_SELECTION a further selection only shows a toast; deselecting
                        	// is always possible.
                        	if(selectedList.size() >= MAX_SELECTION){
                        		Toast.makeText(context, R.string.places_limit_message, Toast.LENGTH_SHORT).show(); 
                        	} else{
                        		selectedList.put(key, item);
                        	}
                        }
                            
                        // Redraws all rows so their background colors match the new selection.
                        MessageTransmitListAdapter.this.notifyDataSetChanged();
                    }
                }
            });

        }
        return view;
    }

    private void loadAvatar(String placePhotoUrl, Integer placeholderResource, ImageView avatarImageView) {
        Picasso picasso = Picasso.with(context);

        // A recycled ImageView may still have a load pending for its previous row; cancelling it
        // keeps that image from landing in this row.
        picasso.cancelRequest(avatarImageView);

        if (!TextUtils.isEmpty(placePhotoUrl)) {
            // The transformation crops the image round; a placeholder is set only when the item
            // provides one.
            RequestCreator rc = picasso.load(placePhotoUrl).transform(new RoundImageTransformation(picasso));
            if (placeholderResource != null) {
                rc = rc.placeholder(placeholderResource);
            }

            rc.priority(Picasso.Priority.LOW).tag(PICASSO_TAG).into(avatarImageView);
        }
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers and one for items, matching HEADER_VIEW and ITEM_VIEW.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        IMessageBroadcastItem item = getItem(position);
        if (item instanceof MessageBroadcastHeader)
            return HEADER_VIEW;
        else
            return ITEM_VIEW;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while the list scrolls.
        return viewType == HEADER_VIEW;
    }

    /**
     * Caches a row's subviews so that rebinding avoids repeated lookups. It is an inner class so
     * it can reach the adapter's context to load the font.
     */
    public class MessageTransitionItemHolder {

        final LinearLayout content;
        final TextView channelName;
        final TextView channelDescription;

        // Avatar
        final ImageView placeAvatar;

        // Distance info
        final TextView distanceIcon;
        final TextView distanceValue;

        // Like info
        final TextView likesIcon;
        final TextView numberOfLikes;
        final LinearLayout numberOfLikesContainer;

        public MessageTransitionItemHolder(View row) {
            // The icon font is loaded from assets for each new holder and applied to the distance
            // and like icons.
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");

            content = (LinearLayout) row.findViewById(R.id.viewHolder);
            channelName = (TextView) row.findViewById(R.id.place_name);
            channelDescription = (TextView) row.findViewById(R.id.place_desc);

            placeAvatar = (ImageView) row.findViewById(R.id.place_avatar);

            distanceIcon = (TextView) row.findViewById(R.id.distance_icon);            
            distanceIcon.setTypeface(myTypeface);
            
            likesIcon = (TextView) row.findViewById(R.id.like_icon_text);
            likesIcon.setTypeface(myTypeface);            
            
            numberOfLikesContainer = (LinearLayout)row.findViewById(R.id.number_of_like_container);
            
            distanceValue = (TextView) row.findViewById(R.id.distance_value);
            numberOfLikes = (TextView) row.findViewById(R.id.number_of_like);
        }
    }
}
