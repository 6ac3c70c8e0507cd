/*
 * Binds a list of user interactions to list rows and picks, for each interaction type, a title, a
 * description, an avatar and the screen a click opens. getView either inflates a row or reuses
 * one, keeps the row's child views in a Holder stored as the view's tag, and fills the row through
 * the helper methods below. A click on a pending row marks it viewed in memory and repaints it at
 * once. It then adds the row's id to the shared userInteractionsToUpdate list, sends that whole
 * list to the server through MyPushServicesHelper, and opens the matching screen. How each row
 * looks as read or unread comes only from the item's status, so the status change made on click
 * carries over to every later redraw of that row.
 */
package br.com.lanbevio.mypush.v2.interaction.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.account.view.ProfileActivity;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.feed.view.PushDetailActivity;
import br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto;
import br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType;
import br.com.lanbevio.mypush.v2.interaction.view.MainInteractionsFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionStatus.PENDING;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionStatus.VIEWED;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType.CHANNEL_LIKED;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType.CHANNEL_PUSH_COMMENT;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType.CHANNEL_PUSH_LIKED;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType.CHANNEL_SUBSCRIBED;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType.COMMENT_ON_COMMENTED_PUSH;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType.COMMENT_ON_LIKED_PUSH;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType.EMAIL_TO_PUSH;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType.PUSH_MESSAGE;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType.PUSH_RECEIVED;
import static br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto.InteractionType.SHARED_NEWS;

/**
 * Adapter over the list handed to the constructor; getView reads that same list through mObjects,
 * so items and their status changes are shared with the code that built the list.
 */
public class UserInteractionsDtoArrayAdapter extends ArrayAdapter<UserInteractionDto> {

    /**
     * Serves both as the log tag and as the request tag handed to MyPushServicesHelper with each
     * status update.
     */
    private final String TAG = "UserInteractionDtoArrayAdapter";

    private final Context mContext;
    /**
     * Backing list indexed by position in getView; its size also decides which row is the last one
     * and so hides its separator.
     */
    private ArrayList<UserInteractionDto> mObjects;
    private MainInteractionsFragment fragment;

    /**
     * Ids of interactions the user has opened while pending; it only grows here, and each update
     * request sends the full list, so after two clicks on pending rows the second request carries
     * both ids.
     */
    public List<Long> userInteractionsToUpdate;

    /**
     * Scratch text for the date label; getView overwrites it on every call before writing it into
     * the row, so no value carries from one row to the next.
     */
    private String mPushTime = "";

    /**
     * Size argument passed to both avatar URL helpers, so user and channel avatars are requested
     * at the same size.
     */
    private final int AVATAR_SIZE = 100;

    /**
     * Caches the row's child views so the findViewById lookups run once per inflated row instead
     * of on every bind of a recycled row.
     */
    private class Holder {

        public final RelativeLayout interactionRelativeLayout;
        public final TextView interactionNameTextView;
        public final TextView interactionDescriptionTextView;
        public final TextView interactionDateTextView;
        public final ImageView interactionAvatarImageView;
        public final ImageView interactionReadImageView;
        public final View interactionSeparator;

        /**
         * Each lookup is cast to the widget type the row layout is expected to hold for that id; a
         * layout without one of these ids leaves that field null and getView fails when it touches
         * it.
         */
        public Holder(View row) {
            this.interactionRelativeLayout = (RelativeLayout) row.findViewById(R.id.fragmentMainInteractionRelativeLayout);
            this.interactionNameTextView = (TextView) row.findViewById(R.id.fragmentMainInteractionNameTextView);
            this.interactionDescriptionTextView = (TextView) row.findViewById(R.id.fragmentMainInteractionDescriptionTextView);
            this.interactionDateTextView = (TextView) row.findViewById(R.id.fragmentMainInteractionDateTextView);
            this.interactionAvatarImageView = (ImageView) row.findViewById(R.id.fragmentMainInteractionAvatarImageView);
            this.interactionReadImageView = (ImageView) row.findViewById(R.id.fragmentMainInteractionReadImageView);
            this.interactionSeparator  = row.findViewById(R.id.fragmentMainInteractionSeparatorView);
        }
    }

    /**
     * The list reference is kept both by the superclass and in mObjects; getView always inflates
     * v2_fragment_main_interaction_item, whatever resource is passed here.
     */
    public UserInteractionsDtoArrayAdapter(Context context, int resource, ArrayList<UserInteractionDto> objects, MainInteractionsFragment fragment) {
        super(context, resource, objects);
        mContext = context;
        this.mObjects = objects;
        this.fragment = fragment;
        // Each adapter starts with its own empty list of ids to update.
        userInteractionsToUpdate = new ArrayList<>();
    }

    /**
     * Fills one row: inflates or reuses the view, sets a click listener for this item, then writes
     * title, description, date label, read state, separator and avatar, and every one of these is
     * set on every call so a recycled row shows nothing left over from its previous item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;

        // Read before the view setup so the final reference can be captured by the click listener
        // created below.
        final UserInteractionDto item = mObjects.get(position);

        // A new row gets a Holder stored in its tag; a recycled row returns the Holder it was
        // given when it was first inflated.
        if (convertView == null) {
            LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = inflater.inflate(R.layout.v2_fragment_main_interaction_item, null);

            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // Drops the listener left by the previous item of this recycled row; a new one bound
            // to the current item is set right after.
            convertView.setOnClickListener(null);
        }

        // The listener captures this Holder, which belongs to the row view, so its repaint hits
        // whichever row currently shows this item.
        final Holder holder1 = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a pending item triggers the status update; a viewed item skips straight to
                // navigation.
                if (item.getStatus() == PENDING) {
                    item.setStatus(VIEWED);
                    userInteractionsToUpdate.add(item.getId());

                    // Repaints the row exactly as getView draws a VIEWED item, without waiting for
                    // the server, so the row looks read even if the request later fails.
                    holder1.interactionRelativeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    holder1.interactionReadImageView.setVisibility(View.GONE);

                    // Volley runs the request asynchronously; both callbacks only log, and on
                    // error the item stays VIEWED in memory and its id stays in the list, so it is
                    // sent again with the next pending click.
                    MyPushServicesHelper.updateUserInteractionStatus(userInteractionsToUpdate, new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            DebugLog.d(TAG, "Updated interactions successfully.");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.d(TAG, "Error updating interactions status.");
                        }
                    }, TAG);
                }

                // Runs for every click, pending or not, and starts while the status request is
                // still in flight.
                navigateToInteraction(item);
            }
        });

        // Title rules per interaction type are in getInteractionTitle; a null title leaves the
        // label empty.
        String interactionTitle = getInteractionTitle(item);
        holder.interactionNameTextView.setText(interactionTitle);

        // Only CHANNEL_SUBSCRIBED and CHANNEL_LIKED with extras get the bold, HTML-built
        // description; other types with extras get plain text, and any item without extras,
        // whatever its type, shows the error description.
        if (isFormattedText(item.getInteractionType()) && item.getDeserializedExtras() != null){
            CharSequence formattedDescription = getInteractionFormattedDescription(item);
            holder.interactionDescriptionTextView.setText(formattedDescription);
        } else {
            if (item.getDeserializedExtras() != null) {
                String interactionDescription = getInteractionDescription(item);
                holder.interactionDescriptionTextView.setText(interactionDescription);
            } else {
                holder.interactionDescriptionTextView.setText(R.string.main_interactions_fragment_description_error_text);
            }
        }


        // Both calendars use the default time zone, so "today" is the device's local day.
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();

        // Needs a non-null creation date; Calendar.setTime throws on null.
        cal.setTime(item.getCreationDate());
        calNow.setTime(now);

        // Older than today: show the date, otherwise show the time
        if (calNow.get(Calendar.YEAR) > cal.get(Calendar.YEAR) || (calNow.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && calNow.get(Calendar.DAY_OF_YEAR) > cal.get(Calendar.DAY_OF_YEAR))){
            // Calendar.MONTH counts from zero, hence the +1 below; an item created on the 5th of
            // March yields day 5 and month 2+1, shown as "05/03".
            int dateDay = cal.get(Calendar.DAY_OF_MONTH);
            String sdateDay = numberToString(dateDay);
            int dateMonth = cal.get(Calendar.MONTH) + 1;
            String sdateMonth = numberToString(dateMonth);
            mPushTime = String.format("%s/%s", sdateDay, sdateMonth);
        } else {
            // Same-day items show a 24-hour clock; created at 9:07 in the morning gives "09:07",
            // and a creation date later than now also lands here and shows its time.
            int timeHour = cal.get(Calendar.HOUR_OF_DAY);
            String stimeHour = numberToString(timeHour);
            int timeMinutes = cal.get(Calendar.MINUTE);
            String stimeMinutes = numberToString(timeMinutes);
            mPushTime = String.format("%s:%s", stimeHour, stimeMinutes);
        }

        holder.interactionDateTextView.setText(mPushTime);

        // Any status other than VIEWED, including PENDING, gets the highlighted background and the
        // visible unread marker; both branches set both properties so a recycled row loses its
        // previous look.
        if (item.getStatus() == VIEWED) {
            holder.interactionRelativeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            holder.interactionReadImageView.setVisibility(View.GONE);
        } else {
            holder.interactionRelativeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorListViewReadItem));
            holder.interactionReadImageView.setVisibility(View.VISIBLE);
        }

        // Hides the divider only under the final row of the list; the other branch restores it on
        // recycled rows that were last before.
        if (position==mObjects.size()-1)
            holder.interactionSeparator.setVisibility(View.GONE);
        else holder.interactionSeparator.setVisibility(View.VISIBLE);

        // The default icon is set first so a recycled row never shows the previous item's avatar,
        // whether or not a URL follows.
        Drawable empty_icon_default = ResourcesCompat.getDrawable(MyPushApplication.getInstance().getResources(), R.drawable.v2_empty_icon_default, null);
        holder.interactionAvatarImageView.setImageDrawable(empty_icon_default);

        // Null for types without an avatar and for items missing the needed id; the default icon
        // then stays.
        String iconUrl = getAvatarUrl(item);

        if (iconUrl != null) {
            // Picasso ties the load to this ImageView, so reusing the row for another item
            // replaces the earlier load, and the placeholder shows until the image arrives.
            Picasso.with(mContext)
                    .load(iconUrl)
                    .placeholder(empty_icon_default)
                    .priority(Picasso.Priority.HIGH)
                    .into(holder.interactionAvatarImageView);
        }

        return convertView;
    }

    /**
     * Zero-pads to two digits for the date and time labels: 7 becomes "07", while 12 and 59 stay
     * as they are.
     */
    private String numberToString(int n){
        String s;
        if (n<10)
            s = "0" + n;
        else
            s = String.valueOf(n);
        return s;
    }

    /**
     * Builds the row title by type: for the six types about another user's action it uses the user
     * name from extras, used as is when it contains a space and otherwise inserted into
     * generic_username_text at {username} (so "user1" goes into that template while a two-word
     * name is shown directly); a null or empty name is logged and replaced by the literal
     * "Interaction". Message-like types show the sender, PUSH_RECEIVED shows the channel name,
     * other types show the sender, and a null interaction gets the default title string.
     */
    private String getInteractionTitle(UserInteractionDto interaction) {
        String interactionTitle;
        if (interaction != null) {
            if (interaction.getInteractionType() == CHANNEL_SUBSCRIBED || interaction.getInteractionType() == CHANNEL_LIKED
                    || interaction.getInteractionType() == CHANNEL_PUSH_LIKED || interaction.getInteractionType() == CHANNEL_PUSH_COMMENT
                    || interaction.getInteractionType() == COMMENT_ON_COMMENTED_PUSH || interaction.getInteractionType() == COMMENT_ON_LIKED_PUSH) {
                if (interaction.getDeserializedExtras() != null && interaction
                        .getDeserializedExtras().getUserName() != null && !interaction.getDeserializedExtras().getUserName().equals("")) {
                    interactionTitle = interaction
                            .getDeserializedExtras().getUserName().contains(" ") ?
                            interaction
                             .getDeserializedExtras().getUserName() :
                            MyPushApplication.getInstance().getResources().getString(R.string.generic_username_text)
                            .replace("{username}", interaction.getDeserializedExtras().getUserName());
                } else {
                    DebugLog.e("NullUsername", "Username at interaction " +
                            interaction.getId() + " type " + interaction.getInteractionType() + "is null");
                    interactionTitle = "Interaction";
                }
            } else if (interaction.getInteractionType() == PUSH_MESSAGE || interaction.getInteractionType() == SHARED_NEWS
                    || interaction.getInteractionType() == EMAIL_TO_PUSH) {
                interactionTitle = interaction.getDeserializedExtras() != null ?
                        interaction.getDeserializedExtras().getSender() : "";
            } else if (interaction.getInteractionType() == PUSH_RECEIVED) {
                interactionTitle = interaction.getDeserializedExtras() != null ?
                        interaction.getDeserializedExtras().getChannelName() : "";
            } else {
                interactionTitle = interaction.getDeserializedExtras() != null ?
                        interaction.getDeserializedExtras().getSender() : "";
            }
        } else
            interactionTitle = MyPushApplication.getInstance().getResources()
                    .getString(R.string.main_interactions_fragment_default_interaction_title);

        return interactionTitle;
    }

    /**
     * Marks the two types whose description puts the channel name in bold.
     */
    private boolean isFormattedText(InteractionType interactionType) {
        return (interactionType == CHANNEL_SUBSCRIBED || interactionType == CHANNEL_LIKED);
    }

    /**
     * Plain-text description chosen by type; getView calls it only when extras are present. Types
     * that name a channel or push fill the {channelName} or {pushContent} placeholder from extras,
     * while the other types use a fixed string and unlisted types get the default text.
     */
    private String getInteractionDescription(UserInteractionDto interaction) {
        String interactionDescription;

        switch (interaction.getInteractionType()) {
            case CHANNEL_SUBSCRIBED:
                interactionDescription = MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_channel_single_subscription_interaction_text)
                        .replace("{channelName}", interaction.getDeserializedExtras().getChannelName());
                break;
            case CHANNEL_LIKED:
                interactionDescription = MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_channel_single_like_interaction_text)
                        .replace("{channelName}", interaction.getDeserializedExtras().getChannelName());
                break;
            // A push title picks the template that quotes it; without one, the no-title variant of
            // the same message is used.
            case CHANNEL_PUSH_LIKED:
                boolean hasPushTitle = interaction.getDeserializedExtras() != null
                        & interaction.getDeserializedExtras().getPushTitle() != null;
                interactionDescription = hasPushTitle ? MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_push_single_like_interaction_text)
                        .replace("{pushContent}", interaction.getDeserializedExtras().getPushTitle()) :
                        MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_push_no_title_single_like_interaction_text);
                break;
            case CHANNEL_PUSH_COMMENT:
                boolean hasPushTitle2 = interaction.getDeserializedExtras() != null &
                        interaction.getDeserializedExtras().getPushTitle() != null;
                interactionDescription = hasPushTitle2  ? MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_push_single_comment_interaction_text)
                        .replace("{pushContent}", interaction.getDeserializedExtras().getPushTitle()) :
                        MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_push_no_title_single_comment_interaction_text);
                break;
            case CHANNEL_PUSH_SHARED:
                boolean hasPushTitle3 = interaction.getDeserializedExtras() != null &
                        interaction.getDeserializedExtras().getPushTitle() != null;
                interactionDescription = hasPushTitle3 ? MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_push_single_share_interaction_text)
                        .replace("{pushContent}", interaction.getDeserializedExtras().getPushTitle()) :
                        MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_push_no_title_single_share_interaction_text);
                break;
            case PUSH_RECEIVED:
                interactionDescription = MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_single_push_received_interaction_text);
                break;
            case EMAIL_TO_PUSH:
                interactionDescription = MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_single_email_to_push_interaction_text);
                break;
            case SHARED_NEWS:
                interactionDescription = MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_single_shared_news_interaction_text);
                break;
            case PUSH_MESSAGE:
                interactionDescription = MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_single_push_message_interaction_text);
                break;
            case COMMENT_ON_COMMENTED_PUSH:
                interactionDescription = MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_push_single_comment_on_comment_interaction_text);
                break;
            case COMMENT_ON_LIKED_PUSH:
                interactionDescription = MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_push_single_comment_on_like_interaction_text);
                break;
            case CPF_REQUESTED:
                interactionDescription = MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_cpf_requested_interaction_text);
                break;
            default:
                interactionDescription = MyPushApplication.getInstance().getResources()
                        .getString(R.string.main_interactions_fragment_default_interaction_text);
                break;
        }

        return interactionDescription;
    }

    /**
     * Rich description for the channel types: the channel name is HTML-escaped and wrapped in bold
     * tags, then the whole string is parsed by Html.fromHtml. A name such as "A&B" is encoded to
     * "A&amp;B" and still shows as "A&B" in bold, so markup characters in names are displayed
     * rather than parsed. Any other type gets the default text run through the same parser.
     */
    private Spanned getInteractionFormattedDescription(UserInteractionDto interaction) {
        Spanned interactionDescription;

        switch (interaction.getInteractionType()) {
            case CHANNEL_SUBSCRIBED:
                // getText then toString keeps only the plain characters of the resource, so the
                // bold tags inserted below are the only formatting applied.
                CharSequence text1 = MyPushApplication.getInstance().getResources()
                        .getText(R.string.main_interactions_fragment_channel_single_subscription_interaction_text);

                interactionDescription = Html.fromHtml(
                        text1.toString().replace("{channelName}", "<b>"
                                + TextUtils.htmlEncode(String.valueOf(interaction.getDeserializedExtras().getChannelName())) + "</b>"));
                break;
            case CHANNEL_LIKED:
                CharSequence text2 = MyPushApplication.getInstance().getResources()
                        .getText(R.string.main_interactions_fragment_channel_single_like_interaction_text);

                interactionDescription = Html.fromHtml(
                        text2.toString().replace("{channelName}", "<b>"
                                + TextUtils.htmlEncode(String.valueOf(interaction.getDeserializedExtras().getChannelName())) + "</b>"));
                break;
            default:
                CharSequence text3 = MyPushApplication.getInstance().getResources()
                        .getText(R.string.main_interactions_fragment_default_interaction_text);

                interactionDescription = Html.fromHtml(text3.toString());
                break;
        }

        return interactionDescription;
    }

    /**
     * Chooses whose avatar to show: types about another user's action use that user's id from
     * extras, while PUSH_RECEIVED, PUSH_MESSAGE, CPF_REQUESTED and unlisted types use the item's
     * channel id. EMAIL_TO_PUSH and SHARED_NEWS always return null, and a missing id also gives
     * null, so the row keeps the default icon.
     */
    private String getAvatarUrl(UserInteractionDto item) {
        String avatarUrl = null;

        switch (item.getInteractionType()) {
            case CHANNEL_SUBSCRIBED:
                if (item.getDeserializedExtras() != null && item.getDeserializedExtras().getUserId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getUserAvatarUrl(item.getDeserializedExtras().getUserId(), AVATAR_SIZE);
                }
                break;
            case CHANNEL_LIKED:
                if (item.getDeserializedExtras() != null && item.getDeserializedExtras().getUserId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getUserAvatarUrl(item.getDeserializedExtras().getUserId(), AVATAR_SIZE);
                }
                break;
            case CHANNEL_PUSH_LIKED:
                if (item.getDeserializedExtras() != null && item.getDeserializedExtras().getUserId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getUserAvatarUrl(item.getDeserializedExtras().getUserId(), AVATAR_SIZE);
                }
                break;
            case CHANNEL_PUSH_COMMENT:
                if (item.getDeserializedExtras() != null && item.getDeserializedExtras().getUserId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getUserAvatarUrl(item.getDeserializedExtras().getUserId(), AVATAR_SIZE);
                }
                break;
            case CHANNEL_PUSH_SHARED:
                if (item.getDeserializedExtras() != null && item.getDeserializedExtras().getUserId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getUserAvatarUrl(item.getDeserializedExtras().getUserId(), AVATAR_SIZE);
                }
                break;
            case PUSH_RECEIVED:
                if (item.getChannelId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getChannelAvatarUrl(item.getChannelId(), AVATAR_SIZE);
                }
                break;
            case EMAIL_TO_PUSH:
                break;
            case SHARED_NEWS:
                break;
            case PUSH_MESSAGE:
                if (item.getChannelId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getChannelAvatarUrl(item.getChannelId(), AVATAR_SIZE);
                }
                break;
            case COMMENT_ON_COMMENTED_PUSH:
                if (item.getDeserializedExtras() != null && item.getDeserializedExtras().getUserId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getUserAvatarUrl(item.getDeserializedExtras().getUserId(), AVATAR_SIZE);
                }
                break;
            case COMMENT_ON_LIKED_PUSH:
                if (item.getDeserializedExtras() != null && item.getDeserializedExtras().getUserId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getUserAvatarUrl(item.getDeserializedExtras().getUserId(), AVATAR_SIZE);
                }
                break;
            case CPF_REQUESTED:
                if (item.getChannelId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getChannelAvatarUrl(item.getChannelId(), AVATAR_SIZE);
                }
                break;
            default:
                if (item.getChannelId() != null) {
                    avatarUrl = MyPushServicesHelper
                            .getChannelAvatarUrl(item.getChannelId(), AVATAR_SIZE);
                }
                break;
        }

        return avatarUrl;
    }

    /**
     * Opens the screen for a clicked row from the adapter's context. The two channel types open
     * ChannelActivity with the channel name from extras, which must then be non-null. The
     * push-related types open PushDetailActivity with the whole item. EMAIL_TO_PUSH, SHARED_NEWS
     * and PUSH_MESSAGE open ChannelActivity under the fixed messages channel name, CPF_REQUESTED
     * opens ProfileActivity, and any other type opens nothing because there is no default case.
     */
    private void navigateToInteraction(UserInteractionDto item) {
        switch (item.getInteractionType()) {
            case CHANNEL_SUBSCRIBED:
                Intent intent = ChannelActivity
                        .getActivityIntent(getContext(), item.getDeserializedExtras().getChannelName(),
                                item.getChannelId());
                getContext().startActivity(intent);
                break;
            case CHANNEL_LIKED:
                Intent intent1 = ChannelActivity
                        .getActivityIntent(getContext(), item.getDeserializedExtras().getChannelName(),
                                item.getChannelId());
                getContext().startActivity(intent1);
                break;
            case CHANNEL_PUSH_LIKED:
                // The whole item goes to the detail screen, with null as the third argument in
                // every push case here.
                Intent intent2 = PushDetailActivity.getActivityIntent(getContext(), item, null);
                getContext().startActivity(intent2);
                break;
            case CHANNEL_PUSH_COMMENT:
                Intent intent3 = PushDetailActivity.getActivityIntent(getContext(), item, null);
                getContext().startActivity(intent3);
                break;
            case CHANNEL_PUSH_SHARED:
                Intent intent4 = PushDetailActivity.getActivityIntent(getContext(), item, null);
                getContext().startActivity(intent4);
                break;
            case PUSH_RECEIVED:
                Intent intent5 = PushDetailActivity.getActivityIntent(getContext(), item, null);
                getContext().startActivity(intent5);
                break;
            case EMAIL_TO_PUSH:
                // These three message types share one channel title from resources and differ only
                // in the channel id they pass.
                Intent intent6 = ChannelActivity
                        .getActivityIntent(getContext(), MyPushApplication
                                .getInstance().getResources().getString(R.string.push_detail_activity_messages_channel_name),
                                item.getChannelId());
                getContext().startActivity(intent6);
                break;
            case SHARED_NEWS:
                Intent intent7 = ChannelActivity
                        .getActivityIntent(getContext(), MyPushApplication
                                        .getInstance().getResources().getString(R.string.push_detail_activity_messages_channel_name),
                                item.getChannelId());
                getContext().startActivity(intent7);
                break;
            case PUSH_MESSAGE:
                Intent intent8 = ChannelActivity
                        .getActivityIntent(getContext(), MyPushApplication
                                        .getInstance().getResources().getString(R.string.push_detail_activity_messages_channel_name),
                                item.getChannelId());
                getContext().startActivity(intent8);
                break;
            case COMMENT_ON_COMMENTED_PUSH:
                Intent intent9 = PushDetailActivity.getActivityIntent(getContext(), item, null);
                getContext().startActivity(intent9);
                break;
            case COMMENT_ON_LIKED_PUSH:
                Intent intent10 = PushDetailActivity.getActivityIntent(getContext(), item, null);
                getContext().startActivity(intent10);
                break;
            case CPF_REQUESTED:
                // The only case that ignores the item and opens a screen built from the context
                // alone.
                Intent intent11 = ProfileActivity.getActivityIntent(getContext());
                getContext().startActivity(intent11);
                break;
        }
    }
}
