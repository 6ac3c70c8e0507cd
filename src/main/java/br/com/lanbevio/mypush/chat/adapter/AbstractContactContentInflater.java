/*
 * Binds the chat screen's header and avatars for a roster contact. updateTitle wires the name,
 * status line, back buttons and popup menu to the given Activity. updateAvatar and
 * updateCircleAvatar load a device photo or a server thumbnail through Picasso, using URLs built
 * by getUserAvatarUrl and getGroupAvatarUrl. Both remote loaders share the inherited needRefresh
 * flag and refreshedAvatars set, so each URL skips the caches once while a refresh is on.
 * getFormattedPhone is a standalone libphonenumber helper. Every method is static and touches
 * views, so callers use the main thread.
 */
package br.com.lanbevio.mypush.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.contact.model.LocalContact;
import br.com.lanbevio.mypush.image.adapter.AbstractContentInflater;
import br.com.lanbevio.mypush.v2.account.view.CircleTransform;
import br.com.lanbevio.mypush.v2.account.view.ProfileExhibitionActivity;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.chat_group.ManageGroupActivity;
import br.com.lanbevio.mypush.v2.main.view.MenuActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.extension.cs.ChatStateManager;
import com.dorrotro.android.data.extension.pubsub.PubSubContact;
import com.dorrotro.android.data.message.ChatContact;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.xmpp.address.Jid;

import org.jivesoftware.smackx.ChatState;

public class AbstractContactContentInflater extends AbstractContentInflater {

    static final String TAG = "AbstractContactInflater";

    /**
     * rootView must contain name_holder, back_button, back_button_help_chat, menu_button, nameTop
     * and userStatus. The listeners capture activity and abstractContact, so they act on the
     * values passed in this call.
     */
    public static void updateTitle(View rootView, final Activity activity, final AbstractContact abstractContact, boolean searching) {
        LinearLayout nameHolder = (LinearLayout) rootView.findViewById(R.id.name_holder);
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.back_button);
        ImageButton backButtonHelp = (ImageButton) rootView.findViewById(R.id.back_button_help_chat);


        // The help contact is the one whose user equals chat_help_username + "@" + xmpp_host from
        // resources. While searching, both back buttons are hidden. Otherwise the help contact
        // gets the help back button, which opens MenuActivity, and any other contact gets the
        // plain one, which finishes the activity. Example: the help address with searching false
        // shows only back_button_help_chat.
        if (abstractContact.getUser().equals(MyPushApplication.getInstance().getResources().getString(R.string.chat_help_username) + "@" +
                MyPushApplication.getInstance().getResources().getString(R.string.xmpp_host)) && searching) {
            backButtonHelp.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        } else if (abstractContact.getUser().equals(MyPushApplication.getInstance().getResources().getString(R.string.chat_help_username) + "@" +
                MyPushApplication.getInstance().getResources().getString(R.string.xmpp_host)) && !searching) {
            backButtonHelp.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else if (!abstractContact.getUser().equals(MyPushApplication.getInstance().getResources().getString(R.string.chat_help_username) + "@" +
                MyPushApplication.getInstance().getResources().getString(R.string.xmpp_host)) && searching) {
            backButtonHelp.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        } else {
            backButtonHelp.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }

        final ImageButton menuButton = (ImageButton) rootView.findViewById(R.id.menu_button);
        TextView nameView = (TextView) rootView.findViewById(R.id.nameTop);
        TextView statusView = (TextView) rootView.findViewById(R.id.userStatus);

        // PubSub titles may wrap to two lines; every other contact type is kept to one.
        nameView.setMaxLines(abstractContact instanceof PubSubContact ? 2 : 1);

        // Local and chat contacts always get a tappable title; PubSub contacts only when getType()
        // is below 2. For example, type 2 leaves the holder with no listener and a transparent
        // background.
        boolean clickableTitle = ((abstractContact instanceof PubSubContact) && ((PubSubContact) abstractContact).getType() < 2) || (abstractContact instanceof LocalContact) || (abstractContact instanceof ChatContact);

        nameHolder.setOnClickListener(clickableTitle ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((abstractContact instanceof LocalContact) || (abstractContact instanceof ChatContact)) {

                    String username = Jid.getName(abstractContact.getUser());

                    // FLAG_ACTIVITY_CLEAR_TOP brings back a profile screen already in the task by
                    // closing the activities above it, rather than stacking a second one.
                    Intent intent = ProfileExhibitionActivity.getActivityIntent(activity, username);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    activity.startActivity(intent);

                } else if (abstractContact instanceof PubSubContact) {
                    // The group id is the second colon-separated field of the JID name, so "g:17"
                    // gives "17". A name with no colon yields a one-element array, and index 1
                    // then throws ArrayIndexOutOfBoundsException.
                    String groupId = Jid.getName(abstractContact.getUser()).split(":")[1];
                    boolean isOwner = ((PubSubContact) abstractContact).getPermissions().hasPermission();
                    Intent manageAct = ManageGroupActivity.getIntentToShow(activity, groupId, isOwner);
                    activity.startActivity(manageAct);
                }

            }
        } : null);
        nameHolder.setBackgroundResource(clickableTitle ? R.drawable.button_selector : R.color.transparent);

        // The help contact shows the fixed chat_help_contact_title; every other contact shows
        // getAbbrvName().
        if (abstractContact != null && abstractContact.verifyChatUsernameEquals(MyPushApplication.getInstance().getString(R.string.chat_help_username))) {
            nameView.setText(MyPushApplication.getInstance().getString(R.string.chat_help_contact_title));
        } else nameView.setText(abstractContact.getAbbrvName());

        // A live chat state replaces the status text: composing and paused map to their strings,
        // and any other state keeps getStatusText().
        ChatState state = ChatStateManager.getInstance().getChatState(abstractContact.getAccount(), abstractContact.getUser());
        String statusTitle = abstractContact.getStatusText();
        if (state != null) {
            if (state == ChatState.composing)
                statusTitle = activity.getString(R.string.chat_state_composing);
            else if (state == ChatState.paused)
                statusTitle = activity.getString(R.string.chat_state_paused);
        }


        // A null or empty status hides the line instead of leaving a blank row under the name.
        if (!TextUtils.isEmpty(statusTitle)) {
            statusView.setText(statusTitle);
            statusView.setVisibility(View.VISIBLE);
        } else statusView.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (abstractContact != null) {
                    // Reports this contact's chat to MessageManager as the visible chat before the
                    // activity closes.
                    MessageManager.getInstance().setVisibleChat(abstractContact.getAccount(), abstractContact.getUser());
                }
                activity.finish();
            }
        });

        backButtonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (abstractContact != null) {
                    Intent intent = MenuActivity.getActivityIntent(activity);
                    activity.startActivity(intent);
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(activity, menuButton);
                // The popup is filled by the activity's own onPrepareOptionsMenu, and each item is
                // forwarded to onOptionsItemSelected, so the menu logic stays in the activity.
                // Returning true marks every click as handled, whatever the activity returned.
                activity.onPrepareOptionsMenu(popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        activity.onOptionsItemSelected(item);
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }
        });

    }


    /**
     * Expects digits that include the country code and no plus sign. A number starting with 55 is
     * parsed for region BR and shown in national format. Any other number gets "+" prepended, is
     * parsed with no default region and shown in international format: "14155550123" becomes "+1
     * 415-555-0123". Any failure, including a null phone throwing at startsWith, returns the input
     * unchanged.
     */
    public static String getFormattedPhone(String phone) {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String formattedPhone = phone;

        try {
            if (phone.startsWith("55")) {
                Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(phone, "BR");
                formattedPhone = phoneUtil.format(phoneNumberProto,
                        PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } else {
                Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse("+" + phone, null);
                formattedPhone = phoneUtil.format(phoneNumberProto,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
        } catch (Exception ex) {
            formattedPhone = phone;
        }

        return formattedPhone;
    }


    /**
     * The cancelRequest call drops any pending Picasso load for this view, so a recycled row
     * cannot later receive an earlier contact's picture. A null contact, or a subtype not matched
     * below, leaves the view with no new request.
     */
    public static void updateAvatar(Context context, ImageView imageView, AbstractContact abstractContact, Object tag) {
        if (imageView != null) {
            Picasso picasso = Picasso.with(context);
            picasso.cancelRequest(imageView);
            if (abstractContact != null) {
                // A local contact without a server avatar uses its device photo URI. A local
                // contact with one, and every chat or PubSub contact, loads the server thumbnail.
                if (abstractContact instanceof LocalContact) {
                    if (!((LocalContact) abstractContact).hasAvatar())
                        loadLocalAvatar(picasso, (LocalContact) abstractContact, imageView, tag);
                    else
                        loadRemoteAvatar(context, picasso, abstractContact, imageView, tag, null);
                } else if (abstractContact instanceof ChatContact)
                    loadRemoteAvatar(context, picasso, abstractContact, imageView, tag, null);
                else if (abstractContact instanceof PubSubContact)
                    loadRemoteAvatar(context, picasso, abstractContact, imageView, tag, null);
            }
        }

    }

    /**
     * Follows the same routing as updateAvatar, but crops the image to a circle with a border and
     * uses round placeholders. borderColor is unboxed with intValue(), so it must not be null.
     */
    public static void updateCircleAvatar(Context context, ImageView imageView, AbstractContact abstractContact, Object tag, Integer borderColor) {
        if (imageView != null) {
            Picasso picasso = Picasso.with(context);
            picasso.cancelRequest(imageView);
            if (abstractContact != null) {
                if (abstractContact instanceof LocalContact) {
                    if (!((LocalContact) abstractContact).hasAvatar())
                        loadCircleLocalAvatar(picasso, (LocalContact) abstractContact, imageView, tag, borderColor);
                    else
                        loadCircleRemoteAvatar(context, picasso, abstractContact, imageView, tag, null, borderColor);
                } else if (abstractContact instanceof ChatContact)
                    loadCircleRemoteAvatar(context, picasso, abstractContact, imageView, tag, null, borderColor);
                else if (abstractContact instanceof PubSubContact)
                    loadCircleRemoteAvatar(context, picasso, abstractContact, imageView, tag, null, borderColor);
            }
        }
    }

    /**
     * Loads at low priority; the tag lets the caller pause, resume or cancel a group of requests
     * together through Picasso.
     */
    private static void loadCircleLocalAvatar(Picasso picasso, LocalContact localContact, ImageView imageView, Object tag, Integer borderColor) {
        picasso.load(localContact.getLocalPhotoUri())
                .priority(Picasso.Priority.LOW)
                .placeholder(R.drawable.ic_user_default_round)
                .transform(new CircleTransform(picasso, borderColor.intValue()))
                .tag(tag)
                .into(imageView);
    }

    private static void loadLocalAvatar(Picasso picasso, LocalContact localContact, ImageView imageView, Object tag) {
        picasso.load(localContact.getLocalPhotoUri())
                .priority(Picasso.Priority.LOW)
                .placeholder(R.drawable.v2_empty_icon_contact)
                .tag(tag)
                .into(imageView);
    }

    /**
     * PubSub contacts load the group thumbnail and get the customer-service placeholder when
     * getType() is 2. Every other contact loads the user thumbnail with the default circle
     * placeholder.
     */
    private static void loadCircleRemoteAvatar(Context context, Picasso picasso, AbstractContact abstractContact, ImageView imageView, Object tag, Callback callback, Integer borderColor) {
        String remoteImage;
        int placeholder;
        if (abstractContact instanceof PubSubContact) {
            String groupId = Jid.getName(abstractContact.getUser()).split(":")[1];
            remoteImage = getGroupAvatarUrl(context, groupId);
            boolean isSAC = ((PubSubContact) abstractContact).getType() == 2;
            placeholder = isSAC ? R.drawable.customer_service_round : R.drawable.ic_user_group_default_round;
        } else {
            remoteImage = getUserAvatarUrl(context, abstractContact.getUser());
            placeholder = R.drawable.ic_user_default_circle;
        }
        // Example: while needRefresh is true, the first call for a URL invalidates Picasso's
        // cached copy, records the URL, and makes this one request bypass both memory and network
        // caches. A later call for the same URL finds it in refreshedAvatars and loads normally.
        // With needRefresh false, nothing is invalidated.
        boolean needRefresh = AbstractContentInflater.needRefresh && !refreshedAvatars.contains(remoteImage);
        if (needRefresh) {
            DebugLog.d("AbstractContactContentInflater", "Refreshing avatar " + remoteImage);
            picasso.invalidate(remoteImage);
            refreshedAvatars.add(remoteImage);
        }

        RequestCreator creator = picasso.load(remoteImage)
                .priority(Picasso.Priority.LOW)
                .placeholder(placeholder);

        if (needRefresh)
            creator.memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE);

        // callback may be null, as both public callers pass; Picasso then just sets the image.
        creator.transform(new CircleTransform(picasso, borderColor.intValue()))
                .tag(tag)
                .into(imageView, callback);
    }

    /**
     * Same URL, placeholder and refresh rules as loadCircleRemoteAvatar, but with square
     * placeholders and no transform.
     */
    private static void loadRemoteAvatar(Context context, Picasso picasso, AbstractContact abstractContact, ImageView imageView, Object tag, Callback callback) {
        String remoteImage;
        int placeholder;
        if (abstractContact instanceof PubSubContact) {
            String groupId = Jid.getName(abstractContact.getUser()).split(":")[1];
            remoteImage = getGroupAvatarUrl(context, groupId);
            boolean isSAC = ((PubSubContact) abstractContact).getType() == 2;
            placeholder = isSAC ? R.drawable.customer_service_round : R.drawable.v2_empty_icon_group;

        } else {
            remoteImage = getUserAvatarUrl(context, abstractContact.getUser());
            placeholder = R.drawable.v2_empty_icon_contact;
        }
        boolean needRefresh = AbstractContentInflater.needRefresh && !refreshedAvatars.contains(remoteImage);
        if (needRefresh) {
            DebugLog.d("AbstractContactContentInflater", "Refreshing avatar " + remoteImage);
            picasso.invalidate(remoteImage);
            refreshedAvatars.add(remoteImage);
        }

        RequestCreator creator = picasso.load(remoteImage)
                .priority(Picasso.Priority.LOW)
                .placeholder(placeholder);

        if (needRefresh)
            creator.memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE);

        creator
                .tag(tag)
                .into(imageView, callback);
    }


    /**
     * Builds host + /users/<name>/avatar/thumbnail/<px>, where px is list_avatar_width_height
     * converted to pixels for the screen density. For name "u1" on a screen where that dimension
     * is 96px, the result is <host>/users/u1/avatar/thumbnail/96, so the URL and cache key differ
     * between densities.
     */
    public static String getUserAvatarUrl(Context context, String user) {
        return context.getResources().getString(R.string.host) + "/users/" +
                Jid.getName(user) + "/avatar/thumbnail/" + context.getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height);
    }

    /**
     * Builds the group form, for example <host>/contacts/groups/17/avatar/thumbnail/96, using the
     * same pixel size as user thumbnails.
     */
    public static String getGroupAvatarUrl(Context context, String groupId) {
        return context.getResources().getString(R.string.host) + "/contacts/groups/" +
                groupId + "/avatar/thumbnail/" + context.getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height);
    }
}
