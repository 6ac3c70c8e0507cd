/*
 * List adapter for the broadcast screen that renders header, place and professional rows and keeps
 * the set of chosen recipients. selectedList is keyed by place id for places and by user name for
 * professionals. The constructor fills it with up to MAX_SELECTION items, row checkboxes then
 * toggle entries, and the activity reads it to send. getItemViewType maps each row to a type from
 * 0 to 2, getView inflates and binds the matching layout, and PinnedSectionListView pins header
 * rows. Rows also offer opening a chat with the contact, and place rows offer a map route to the
 * place.
 */
package br.com.lanbevio.mypush.v2.nearme.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.model.ProfessionalProfileDetailResult;
import br.com.lanbevio.mypush.places.model.PlaceDetailResult;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.HashMap;
import java.util.List;

public class MessageTransmitListAdapter extends ArrayAdapter<IMessageBroadcastItem> implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;
    private List<IMessageBroadcastItem> list;
    /**
     * Upper bound on selectedList size, enforced both at preselection and when a checkbox is
     * ticked.
     */
    public static final int MAX_SELECTION = 20;
    /**
     * Row types; getViewTypeCount must stay equal to the number of these, and each item's getType
     * value is expected to fall in this range.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PLACE = 1;
    private static final int TYPE_PROFESSIONAL = 2;
    /**
     * Shared tag attached to every avatar request made here, so Picasso requests from this adapter
     * can be grouped by it.
     */
    public static final Object PICASSO_TAG = new Object();
    /**
     * Selected recipients by key: place id for places, user name for professionals. It is public
     * because the activity reads its values to send and to count.
     */
    public HashMap<String, IMessageBroadcastItem> selectedList = new HashMap<>();

    /**
     * Preselects items in list order, skipping headers, until MAX_SELECTION is reached; e.g. 15
     * places and 10 professionals select all 15 places and the first 5 professionals. An item with
     * a duplicate key overwrites the earlier entry without raising the count.
     */
    public MessageTransmitListAdapter(Context context, List<IMessageBroadcastItem> itens) {
        super(context, 0, itens);
        this.context = context;
        this.list = itens;
        if (list != null) {
            for (IMessageBroadcastItem item : list) {
                if (item instanceof IMessageBroadcastItem.MessageBroadcastHeader) {
                    continue;
                }
                if (item instanceof PlaceDetailResult && selectedList.size() < MAX_SELECTION) {
                    selectedList.put(((PlaceDetailResult) item).getId(), item);
                    Log.d("MessageTransmitAdapter", ((PlaceDetailResult) item).getId());
                }
                if (item instanceof ProfessionalProfileDetailResult && selectedList.size() < MAX_SELECTION) {
                    selectedList.put(item.getUserName(), item);
                    Log.d("MessageTransmitAdapter", item.getUserName());
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        final IMessageBroadcastItem item = list.get(position);
        View view = convertView;
        switch (viewType) {
            case TYPE_HEADER:
                // Header rows reuse a convertView only when it has no tag. Item rows always carry
                // a holder tag, so a recycled item view is replaced by a fresh header layout.
                if (view == null || view.getTag() != null) {
                    LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = mInflater.inflate(R.layout.v2_spread_message_sticky_header, null);
                }
                TextView headerName = (TextView) view.findViewById(R.id.headerName);
                headerName.setText(item.getName());
                break;
            case TYPE_PLACE:
                // Inflates the place layout and stores a PlaceHolder as its tag, which the lines
                // below read back.
                if (convertView == null || !(view.getTag() instanceof MessageTransitionItemHolder)) {
                    view = LayoutInflater.from(context).inflate(R.layout.v2_spread_message_place_item, null);
                    PlaceHolder itemHolder = new PlaceHolder(view);
                    view.setTag(itemHolder);
                }
                final PlaceHolder placeHolder = (PlaceHolder) view.getTag();
                placeHolder.placeName.setText(item.getName());
                placeHolder.placeDescription.setText(item.getCategoryName());
                placeHolder.distanceValue.setText(formatDistance(item.getDistance()));
                loadAvatar(item.getAvatarUrl(context), item.getAvatarPlaceHolder(), placeHolder.placeAvatar);
                placeHolder.placeLocation.setText(((PlaceDetailResult) item).getPlace().getAddress());
                // Checkbox state comes from selectedList, not from the view, so it stays correct
                // when rows are redrawn.
                if (selectedList.containsKey(((PlaceDetailResult) item).getId())) {
                    placeHolder.checkBox.setChecked(true);
                } else {
                    placeHolder.checkBox.setChecked(false);
                }
                // The listener is attached after setChecked, so setting the initial state above
                // does not trigger it. It toggles membership and ignores the new checked value.
                placeHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                        addOrRemoveFromSelected(item, placeHolder.checkBox);
                    }
                });
                placeHolder.goThere.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds "latitude,longitude" from the place's string coordinates and
                        // opens it as a maps destination through an ACTION_VIEW intent.
                        String latLon = ((PlaceDetailResult) item).getPlace().getLatitude().concat(",").concat(((PlaceDetailResult) item).getPlace().getLongitude());
                        DebugLog.e("MessageTransmitListAdapter", "http://maps.google.com/maps?daddr=" + latLon.toString());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latLon.toString()));
                        context.startActivity(intent);
                    }
                });
                placeHolder.sendMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendMessage(item.getUserName());
                    }
                });
                // When the next row is a header, this row gets an 80 pixel bottom margin to
                // separate sections; the check relies on the header's getType returning 0.
                if (list.size() > position + 1) {
                    if (list.get(position + 1).getType() == TYPE_HEADER) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, 80); //substitute parameters for left, top, right, bottom
                        placeHolder.item.setLayoutParams(params);
                    }
                }
                break;
            case TYPE_PROFESSIONAL:
                if (convertView == null || !(view.getTag() instanceof MessageTransitionItemHolder)) {
                    view = LayoutInflater.from(context).inflate(R.layout.v2_spread_message_professional_item, null);
                    ProfessionalHolder itemHolder = new ProfessionalHolder(view);
                    view.setTag(itemHolder);
                }
                final ProfessionalHolder professionalHolder = (ProfessionalHolder) view.getTag();
                professionalHolder.professionalName.setText(getProfessionalName(item));
                professionalHolder.professionalDescription.setText(item.getCategoryName());
                loadAvatar(item.getAvatarUrl(context), item.getAvatarPlaceHolder(), professionalHolder.professionalAvatar);
                if (selectedList.containsKey(item.getUserName())) {
                    professionalHolder.checkBox.setChecked(true);
                } else {
                    professionalHolder.checkBox.setChecked(false);
                }
                professionalHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                        addOrRemoveFromSelected(item, professionalHolder.checkBox);
                    }
                });
                professionalHolder.sendMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(item.getUserName());
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Prefers a non-empty complete name and falls back to the user name. Because of the cast, it
     * must only be called for professional rows.
     */
    private String getProfessionalName(IMessageBroadcastItem item) {
        if (((ProfessionalProfileDetailResult) item).getCompleteName() != null && !TextUtils.isEmpty(((ProfessionalProfileDetailResult) item).getCompleteName())) {
            return ((ProfessionalProfileDetailResult) item).getCompleteName();
        } else {
            return item.getUserName();
        }
    }

    /**
     * Opens the chat screen for the contact, using the current XMPP account and the user name
     * converted to an XMPP address.
     */
    private void sendMessage(String username) {
        Intent intent = ContactChatViewer.createIntent(context, XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(username));
        context.startActivity(intent);
    }

    /**
     * Toggles the item in selectedList. A key already present is removed; a new key is added only
     * while fewer than MAX_SELECTION are selected, otherwise a toast is shown and nothing changes.
     * E.g. with 20 selected, ticking another item leaves the count at 20.
     */
    private void addOrRemoveFromSelected(IMessageBroadcastItem item, CheckBox checkBox) {
        if (item instanceof IMessageBroadcastItem.MessageBroadcastHeader) {
            return;
        }
        String id = null;
        if (item instanceof PlaceDetailResult) {
            id = ((PlaceDetailResult) item).getId();
        }
        if(item instanceof ProfessionalProfileDetailResult){
            id = item.getUserName();
        }
        if (selectedList.containsKey(id)) {
            selectedList.remove(id);
        } else if (selectedList.size() >= MAX_SELECTION) {
            Toast.makeText(context, R.string.places_limit_message, Toast.LENGTH_SHORT).show();
        } else {
            selectedList.put(id, item);
        }
        // Rebinding resets every checkbox from selectedList, so a tick refused by the limit shows
        // unchecked again.
        notifyDataSetChanged();
    }

    /**
     * Distances of 1000 or more are shown in kilometres with two decimals, and smaller ones are
     * rounded to whole metres; both are prefixed with the at string. E.g. 1500 gives 1.50Km, while
     * 999.6 rounds to 1000 and shows as 1000m. The decimal separator follows the default locale.
     */
    private String formatDistance(Float f) {
        String s;
        if (f >= 1000) {
            s = String.format("%s%.2fKm", context.getString(R.string.at), f / 1000);
        } else {
            long aux = Math.round(f);
            s = String.format("%s%dm", context.getString(R.string.at), aux);
        }
        return s;
    }

    /**
     * Cancels any pending request for this ImageView first, so a reused view does not receive an
     * older image. With an empty url nothing is loaded and the view keeps its current drawable.
     * Otherwise the image loads at low priority, using the placeholder when one is given.
     */
    private void loadAvatar(String url, Integer ph, ImageView imageView) {
        Picasso picasso = Picasso.with(context);
        picasso.cancelRequest(imageView);
        if (!TextUtils.isEmpty(url)) {
            RequestCreator requestCreator = picasso.load(url);
            if (ph != null) {
                requestCreator.placeholder(ph);
            }
            requestCreator.priority(Picasso.Priority.LOW).tag(PICASSO_TAG).into(imageView);
        }
    }

    /**
     * Must match the three row types the list can return; ListView requires every getItemViewType
     * value to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Header instances map to TYPE_HEADER directly. Every other row uses its own getType,
        // which getView then casts by, so a place must report 1 and a professional 2.
        return getItem(position) instanceof IMessageBroadcastItem.MessageBroadcastHeader ? TYPE_HEADER : list.get(position).getType();
    }

    /**
     * Only header rows stay pinned at the top while scrolling.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_HEADER;
    }

    /**
     * Caches the place row's child views so binding avoids repeated lookups; item is the root
     * whose layout params receive the section margin.
     */
    private class PlaceHolder {

        final TextView distanceValue;
        final TextView placeName;
        final TextView placeDescription;
        final TextView placeLocation;
        final ImageView placeAvatar;
        final LinearLayout content;
        final LinearLayout item;
        final CheckBox checkBox;
        final LinearLayout goThere;
        final LinearLayout sendMessage;


        private PlaceHolder(View view) {
            item = (LinearLayout) view.findViewById(R.id.placeItem);
            content = (LinearLayout) view.findViewById(R.id.viewHolder);
            goThere = (LinearLayout) view.findViewById(R.id.goThere);
            sendMessage = (LinearLayout) view.findViewById(R.id.sendMessage);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            placeAvatar = (ImageView) view.findViewById(R.id.placeAvatar);
            placeName = (TextView) view.findViewById(R.id.placeName);
            placeDescription = (TextView) view.findViewById(R.id.placeDescription);
            distanceValue = (TextView) view.findViewById(R.id.distance);
            placeLocation = (TextView) view.findViewById(R.id.placeLocation);
        }
    }

    /**
     * Caches the professional row's child views found in its layout.
     */
    private class ProfessionalHolder {

        final TextView professionalName;
        final TextView professionalDescription;
        final ImageView professionalAvatar;
        final LinearLayout content;
        final LinearLayout sendMessage;
        final CheckBox checkBox;

        private ProfessionalHolder(View view) {
            content = (LinearLayout) view.findViewById(R.id.viewHolder);
            sendMessage = (LinearLayout) view.findViewById(R.id.sendMessage);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            professionalAvatar = (ImageView) view.findViewById(R.id.professionalAvatar);
            professionalName = (TextView) view.findViewById(R.id.professionalName);
            professionalDescription = (TextView) view.findViewById(R.id.professionalDescription);
        }
    }

    /**
     * Holder for a different row layout: it looks up channel, distance and likes views and applies
     * the icon font to the distance and likes icons.
     */
    public class MessageTransitionItemHolder {

        final TextView channelName;
        final TextView channelDescription;
        final ImageView placeAvatar;
        final TextView distanceIcon;
        final TextView distanceValue;
        final TextView likesIcon;
        final TextView numberOfLikes;
        final LinearLayout numberOfLikesContainer;
        final LinearLayout content;

        public MessageTransitionItemHolder(View view) {
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
            content = (LinearLayout) view.findViewById(R.id.viewHolder);
            channelName = (TextView) view.findViewById(R.id.place_name);
            channelDescription = (TextView) view.findViewById(R.id.place_desc);
            placeAvatar = (ImageView) view.findViewById(R.id.place_avatar);
            distanceIcon = (TextView) view.findViewById(R.id.distance_icon);
            distanceIcon.setTypeface(myTypeface);
            likesIcon = (TextView) view.findViewById(R.id.like_icon_text);
            likesIcon.setTypeface(myTypeface);
            numberOfLikesContainer = (LinearLayout) view.findViewById(R.id.number_of_like_container);
            distanceValue = (TextView) view.findViewById(R.id.distance_value);
            numberOfLikes = (TextView) view.findViewById(R.id.number_of_like);
        }
    }
}
