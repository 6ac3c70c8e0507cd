/*
 * Builds server endpoint URLs and sends the app's REST calls through Volley. Each URL getter
 * appends a path template to the host from getBaseUrl and fills its placeholders with
 * String.replace or %d format codes; most templates are string resources read through the
 * MyPushApplication singleton. Each service method wraps one such URL, a body, an HTTP method and
 * the expected response type in an AuthenticatedTypedJsonRequest or TypedJsonRequest. It then adds
 * the request to VolleyHelper's queue, so results reach the given listeners asynchronously. No
 * fields are kept; besides resources, the only shared state read is the current user from
 * UserDbHelper.
 */
package br.com.lanbevio.mypush.v2.execution.services;

import android.content.Context;
import android.text.TextUtils;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.model.ChannelDetails;
import br.com.lanbevio.mypush.channel.model.EnventsEntityDTO;
import br.com.lanbevio.mypush.channel.model.UserLikeListDTO;
import br.com.lanbevio.mypush.contact.model.UserProfileResult;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;
import br.com.lanbevio.mypush.execution.rest.request.TypedJsonRequest;
import br.com.lanbevio.mypush.places.model.PlaceComment;
import br.com.lanbevio.mypush.places.model.PlaceEntity;
import br.com.lanbevio.mypush.places.model.PlaceLikeComment;
import br.com.lanbevio.mypush.places.model.PlaceResponse;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.schedule.model.ScheduleServiceDTO;
import br.com.lanbevio.mypush.schedule.model.UpdateScheduleServiceDTO;
import br.com.lanbevio.mypush.search.model.GlobalSearchRequest;
import br.com.lanbevio.mypush.search.model.GlobalSearchResult;
import br.com.lanbevio.mypush.ticket.dto.CreateTicketRequest;
import br.com.lanbevio.mypush.util.NoneTimezoneDateDeserializer;
import br.com.lanbevio.mypush.v2.account.dto.ChannelSubscribersResult;
import br.com.lanbevio.mypush.v2.account.dto.GenericResultDto;
import br.com.lanbevio.mypush.v2.account.dto.NewLayoutCreateUserRequestDto;
import br.com.lanbevio.mypush.v2.account.dto.UserBannerAvatarDto;
import br.com.lanbevio.mypush.v2.account.dto.UserProfileRequestDto;
import br.com.lanbevio.mypush.v2.account.dto.UserSubscriptionsDto;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelCategoryDto;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelManagerRequestDto;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelSubscribersRequest;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelsResultDto;
import br.com.lanbevio.mypush.v2.channel.dto.ContactSearchRequest;
import br.com.lanbevio.mypush.v2.channel.dto.ContactSearchResult;
import br.com.lanbevio.mypush.v2.channel.dto.GroupSearchRequest;
import br.com.lanbevio.mypush.v2.channel.dto.GroupSearchResult;
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServiceDto;
import br.com.lanbevio.mypush.v2.channelservice.dto.RecommendedChannelServicesResultDto;
import br.com.lanbevio.mypush.v2.feed.dto.PushCommentEntityDto;
import br.com.lanbevio.mypush.v2.feed.dto.PushDetailResultDto;
import br.com.lanbevio.mypush.v2.feed.dto.PushEntityDto;
import br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto;
import br.com.lanbevio.mypush.v2.main.view.GetCardDTO;
import br.com.lanbevio.mypush.v2.place.dto.RecommendedPlacesResultDto;
import br.com.lanbevio.mypush.v2.professional.dto.RecommendedProfessionalsResultDto;
import br.com.lanbevio.mypush.world.model.CountryEntity;
import br.com.lanbevio.mypush.world.model.WorldQueryResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class directly. Every request-sending method returns
 * as soon as its request is queued and reports only through its listeners. A URL getter and its
 * service method form a pair. Renaming a placeholder in a string resource means renaming it in the
 * matching replace call here too, because String.replace silently leaves an unmatched placeholder
 * in the URL.
 */
public class MyPushServicesHelper {

    /**
     * Reads the host string resource on every call rather than caching it. Fixed paths such as
     * cards/unreadcards and pushes/likesAndComments are appended with no separator, so the
     * resource value must end with a slash for those URLs to be well formed.
     */
    public static String getBaseUrl() {
        return MyPushApplication.getInstance().getResources().getString(R.string.host);
    }

    /**
     * Returns a format template, not a finished URL. getUnreadCards fills the two %d codes later
     * with String.format, page first, then pageSize. For page 2 and pageSize 20 the tail becomes
     * cards/unreadcards?page=2&pageSize=20.
     */
    public static String getUnreadCardsUrl() {
        return getBaseUrl() + "cards/unreadcards?page=%d&pageSize=%d";
    }

    /**
     * Also a format template. markedCards fills it as cardId then userId, so swapping the
     * arguments there would swap them in the query string. Both are long values, which %d accepts.
     */
    public static String getMarkreadCardUrl() {
        return getBaseUrl() + "cards/markread?cardId=%d&userId=%d";
    }

    public static String getRegisterUserUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.account_register_user);
    }

    /**
     * Substitutes the email as given for {email}. A null email makes String.replace throw
     * NullPointerException before any request is built.
     */
    public static String getResetPasswordUrl(String email) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.account_reset_password).replace("{email}", email);
    }

    public static String getChangePasswordUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.account_change_password);
    }

    public static String getPostNewEventUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.account_register_new_event);
    }

    /**
     * Converts the numeric id to text by string concatenation and fills {PlaceId}, so id 42 puts
     * 42 in that position of the template.
     */
    public static String getPlaceUrl(long placeId) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.place_complete_information).replace("{PlaceId}", "" + placeId);
        return getBaseUrl() + sufix;
    }

    /**
     * Uses the same template as the numeric overload, putting a name where the id would go.
     * Because the value goes through concatenation, a null placeName becomes the literal text null
     * rather than throwing.
     */
    public static String getPlaceUrl(String placeName) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.place_complete_information).replace("{PlaceId}", "" + placeName);
        return getBaseUrl() + sufix;
    }

    public static String getOwnerPlacesUrl() {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.places_owner);
        return getBaseUrl() + sufix;
    }

    public static String getPlaceCommentCreateUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.place_comment_create);
    }

    public static String getPlaceCommentUpdateUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.place_comment_update);
    }

    /**
     * Fills {userName} as given. A null name throws NullPointerException from String.replace.
     */
    public static String getContactProfileUrl(String userName) {
        return getBaseUrl() +
                MyPushApplication.getInstance().getResources().getString(R.string.contact_user_profile)
                        .replace("{userName}", userName);
    }

    /**
     * Fills {culture} first, then turns every underscore in the whole suffix into a hyphen, so a
     * Java locale string such as pt_BR becomes pt-BR. Any underscore in the template path itself
     * is converted as well.
     */
    public static String getCountriesUrl(String culture) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.world_active_countries)
                .replace("{culture}", culture)
                .replace("_", "-");
    }

    public static String getCountryFlagUrl(long countryId) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.world_country_flag)
                .replace("{countryId}", String.valueOf(countryId));
    }

    /**
     * The search text goes in unchanged for {param}, so spaces or ampersands in the query stay in
     * the URL as typed.
     */
    public static String getWorldAutoCompleteUrl(String query) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.location_search)
                .replace("{param}", query);
    }

    /**
     * The four getUserAvatarUrl overloads share two templates: user_avatar with only {param}, and
     * user_avatar_thumbnail with {param} and {size}. The id and userName forms differ only in what
     * is put into {param}.
     */
    public static String getUserAvatarUrl(long id) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_avatar)
                .replace("{param}", String.valueOf(id));
    }

    /**
     * Adds the requested size in {size}; for example, id 7 and size 96 put 7 and 96 into their
     * placeholders.
     */
    public static String getUserAvatarUrl(long id, int size) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_avatar_thumbnail)
                .replace("{param}", String.valueOf(id)).replace("{size}", String.valueOf(size));
    }

    public static String getUserAvatarUrl(String userName) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_avatar)
                .replace("{param}", userName);
    }

    public static String getUserAvatarUrl(String userName, int size) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_avatar_thumbnail)
                .replace("{param}", userName).replace("{size}", String.valueOf(size));
    }

    public static String getSubscribeToChannelsUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_subscriptions_subscribe);
    }

    /**
     * As in getWorldAutoCompleteUrl, the query text replaces {param} unchanged.
     * getUserWorkAutoComplete is its caller in this class.
     */
    public static String getUserWorkAutoCompleteUrl(String query) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.work_keyword_search)
                .replace("{param}", query);
    }

    public static String getRecommendedProfessionalsUrl(int page, int pageSize, String categories) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.professionals_recommended).replace("{page}", "" + page);
        sufix = sufix.replace("{pageSize}", "" + pageSize);
        return getBaseUrl() + sufix;
    }


    /**
     * Builds the list-sized avatar URL for a username. The requested size is the pixel size of the
     * list_avatar_width_height dimension resource.
     */
    public static String getUserSmallAvatarUrl(String username) {
        // A null username becomes the empty string, so the trim and replace calls below do not
        // throw.
        if (username == null)
            username = "";

        // Trimming and lower-casing normalise the name, so " Alice " and "alice" produce the same
        // URL.
        username = username.trim().toLowerCase();
        // getDimensionPixelSize converts the dimension resource to whole pixels for the current
        // screen density, so the same dimension can give different numbers on different devices.
        // If it resolves to 48 pixels, {Dimension} becomes 48.
        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.user_sized_avatar_by_id).replace("{Username}", username)
                .replace("{Dimension}", "" + MyPushApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height));
        return getBaseUrl() + parameter;
    }

    /**
     * Group counterpart of getUserSmallAvatarUrl with the same pixel-size rule. The groupId is
     * neither null-checked nor normalised: a null id makes replace throw, and letter case is kept
     * as given.
     */
    public static String getGroupSmallAvatarUrl(String groupId) {
        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.group_sized_avatar_by_id).replace("{GroupId}", groupId)
                .replace("{Dimension}", "" + MyPushApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height));
        return getBaseUrl() + parameter;
    }

    /**
     * Uses a third avatar template, user_avatar_size, separate from the thumbnail template in
     * getUserAvatarUrl(long, int). Both take the id in {param} and a number in {size}.
     */
    public static String getUserAvatarSizeUrl(long id, int pixels) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_avatar_size)
                .replace("{param}", String.valueOf(id)).replace("{size}", String.valueOf(pixels));
    }

    public static String getUserWorkProfileUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.current_user_professional_profile);
    }

    /**
     * Page and page size go in as decimal text. getUserInteractions passes its arguments straight
     * through.
     */
    public static String getUserInteractionsUrl(int page, int pageSize) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_interactions)
                .replace("{page}", String.valueOf(page)).replace("{pageSize}", String.valueOf(pageSize));
    }

    public static String getUpdateUserInteractionStatusUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_interactions_read);
    }

    /**
     * This getter fills nothing. updateUserPhone replaces {phone} and {phoneIso} in its result
     * afterwards.
     */
    public static String getUpdateUserPhoneUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_update_phone);
    }

    /**
     * Likewise left unfilled here; joinUserPhoneToActivationCode replaces {token} in the returned
     * string.
     */
    public static String getJoinUserPhoneWithActivationCodeUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.join_phone_to_activation_code);
    }

    public static String getUserProfileUpdateUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_profile_update);
    }

    public static String getUserBannerAvatarUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_banner_avatar_update);
    }

    public static String getUserWorkProfileByUserNameUrl(String userName) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.user_work_profile_by_username)
                .replace("{userName}", userName);
    }

    /**
     * The language code replaces {Culture}. Unlike getCountriesUrl, no underscore-to-hyphen
     * conversion is applied, so the value appears exactly as passed.
     */
    public static String getGlobalResourcesAboutUrl(String language) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.global_resources_about)
                .replace("{Culture}", language);
    }

    /**
     * Same culture handling as getGlobalResourcesAboutUrl, on the privacy policy template.
     */
    public static String getGlobalResourcesPrivacyPolicyUrl(String language) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.global_resources_privacy_policy)
                .replace("{Culture}", language);
    }

    /**
     * Fills {page} and {filter} in one chain and {pageSize} in a second statement; the order does
     * not matter because the placeholders are distinct. A null filter makes replace throw
     * NullPointerException, and an empty filter removes the placeholder text entirely.
     */
    public static String getAllChannelsUrl(int page, int pageSize, String filter) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.all_channels).replace("{page}", "" + page).replace("{filter}", filter);
        sufix = sufix.replace("{pageSize}", "" + pageSize);
        return getBaseUrl() + sufix;
    }

    /**
     * Same construction as getAllChannelsUrl on the subscribed_channels template, with the same
     * behaviour for a null or empty filter.
     */
    public static String getSubscribedChannelsUrl(int page, int pageSize, String filter) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.subscribed_channels).replace("{page}", "" + page).replace("{filter}", filter);
        sufix = sufix.replace("{pageSize}", "" + pageSize);
        return getBaseUrl() + sufix;
    }

    public static String getAllGroupsFromUserChannel(int userId, int channelId, int page,int pageSize,String filter) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.subscribed_channels).replace("{page}", "" + page).replace("{filter}", filter);
        sufix = sufix.replace("{pageSize}", "" + pageSize);
        return  getBaseUrl() + sufix;
    }

    /**
     * After the page placeholders are filled, a non-null categories string is appended unchanged
     * after an ampersand. Example: page 1, pageSize 10 and categories 3,5 give the filled template
     * followed by &categories=3,5. Null adds nothing, while an empty string adds &categories= with
     * no value.
     */
    public static String getRecommendedChannelsUrl(int page, int pageSize, String categories) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.channel_recommended).replace("{page}", "" + page);
        sufix = sufix.replace("{pageSize}", "" + pageSize);
        if (categories != null) {
            sufix = sufix + "&categories=" + categories;
        }
        return getBaseUrl() + sufix;
    }

    /**
     * Private; only getGroupsByUserAndChannel uses it. The search criteria travel in the POST
     * body, so the URL has no placeholders.
     */
    private static String getGroupsByUserAndChannelUrl() {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.get_groups);
        return  getBaseUrl() + sufix;
    }

    /**
     * Private counterpart for getContactsByUserAndChannel. The criteria go in the body, so nothing
     * is filled here.
     */
    private static String getContactsByUserAndChannelUrl() {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.get_contacts_search);
        return  getBaseUrl() + sufix;
    }

    /**
     * Same construction and categories rule as getRecommendedChannelsUrl, applied to the
     * channels_recommended_initial template.
     */
    public static String getInitialRecommendedChannelsUrl(int page, int pageSize, String categories) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.channels_recommended_initial).replace("{page}", "" + page);
        sufix = sufix.replace("{pageSize}", "" + pageSize);
        if (categories != null) {
            sufix = sufix + "&categories=" + categories;
        }
        return getBaseUrl() + sufix;
    }

    /**
     * Chooses the action word from the flag, subscribe for true and unsubscribe for false, and
     * places it in {subscribe}, so one template serves both directions.
     */
    public static String getSubscribeChannelUrl(long channelId, boolean subscribe) {
        String action = "subscribe";
        if (!subscribe) {
            action = "unsubscribe";
        }
        // The user id comes from UserDbHelper.getUser(), and getId() is called on the result
        // directly, so a null current user ends in NullPointerException here.
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.subscribe_channel_url).replace("{userId}", "" + UserDbHelper.getUser().getId());
        sufix = sufix.replace("{channelId}", "" + channelId);
        sufix = sufix.replace("{subscribe}", "" + action);
        return getBaseUrl() + sufix;
    }

    /**
     * Full-size channel avatar. The thumbnail and list-sized variants below use separate templates
     * with the same {ChannelId} placeholder.
     */
    public static String getChannelAvatarUrl(long channelId) {
        String channelIdStr = String.valueOf(channelId);

        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.channel_avatar)
                .replace("{ChannelId}", channelIdStr);
        return getBaseUrl() + parameter;
    }

    /**
     * Adds an explicit pixel size in {size}; for example, channel 12 at size 64 fills 12 and 64.
     */
    public static String getChannelAvatarUrl(long channelId, int size) {
        String channelIdStr = String.valueOf(channelId);

        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.channel_avatar_thumbnail)
                .replace("{ChannelId}", channelIdStr).replace("{size}", String.valueOf(size));
        return getBaseUrl() + parameter;
    }

    /**
     * The size comes from the list_avatar_width_height dimension in device pixels, the same value
     * the user, group and place list avatars use.
     */
    public static String getChannelSmallAvatarUrl(long channelId) {

        String channelIdStr = String.valueOf(channelId);

        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.channel_sized_avatar_by_id)
                .replace("{ChannelId}", channelIdStr)
                .replace("{Dimension}", "" + MyPushApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height));
        return getBaseUrl() + parameter;
    }

    public static String getChannelBannerUrl(long channelId) {

        String channelIdStr = String.valueOf(channelId);

        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.channel_banner_by_id)
                .replace("{ChannelId}", channelIdStr);
        return getBaseUrl() + parameter;
    }


    /**
     * Numeric-id form. getChannel(String) builds the same URL inline for an id already held as
     * text.
     */
    public static String getChannelUrl(long channelId) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.channel_url).replace("{channelId}", "" + channelId);
        return getBaseUrl() + sufix;
    }

    public static String getChannelDetailsUrl(long channelId) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.channel_details_url).replace("{channelId}", "" + channelId);
        return getBaseUrl() + sufix;
    }

    /**
     * The boolean is written in its text form, so {silence} becomes true or false.
     */
    public static String getSilenceChannelUrl(long channelId, boolean silence) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.silence_channel_url).replace("{channelId}", "" + channelId);
        sufix = sufix.replace("{silence}", "" + silence);
        return getBaseUrl() + sufix;
    }

    /**
     * Same pattern as getSubscribeChannelUrl: block or unblock is chosen from the flag, and the
     * current user's id is read from UserDbHelper. A non-null current user is needed here as well.
     */
    public static String getBlockChannelUrl(long channelId, boolean block) {
        String action = "block";
        if (!block) {
            action = "unblock";
        }
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.block_channel_url).replace("{channelId}", "" + channelId);
        sufix = sufix.replace("{userId}", "" + UserDbHelper.getUser().getId());
        sufix = sufix.replace("{block}", "" + action);
        return getBaseUrl() + sufix;
    }

    /**
     * Fills three distinct placeholders; any order of the replace calls gives the same string.
     */
    public static String getChannelDocumentsUrl(long channelId, int page, int pageSize) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.channel_documents).replace("{page}", "" + page);
        sufix = sufix.replace("{pageSize}", "" + pageSize);
        sufix = sufix.replace("{channelId}", "" + channelId);
        return getBaseUrl() + sufix;
    }

    /**
     * Only the channel id is in the URL; getChannelUsersSubscribed sends its whole request object
     * as the body.
     */
    public static String getChannelUsersSubscribed(long channelId) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.list_users_subscribed_channels);
        sufix = sufix.replace("{channelId}", "" + channelId);
        return getBaseUrl() + sufix;
    }

    public static String getChannelServiceByIdUrl(long channelId, long serviceId) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.channel_service_by_id)
                .replace("{channelId}", String.valueOf(channelId)).replace("{serviceId}", String.valueOf(serviceId));
    }

    /**
     * The user id is a parameter here; requestService passes the current user's id.
     */
    public static String getRequestServiceUrl(long channelId, long serviceId, long userId) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.channel_service_request)
                .replace("{channelId}", String.valueOf(channelId)).replace("{serviceId}", String.valueOf(serviceId))
                .replace("{userId}", String.valueOf(userId));
    }

    public static String getOwnerInfoChannelsUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.channels_owner_info_url);
    }

    public static String getChannelCategoryUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.channel_categories);
    }

    public static String getChannelUpdateUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.channel_update);
    }

    public static String getCreateChannelUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.channel_create);
    }

    /**
     * Takes a boxed Long and calls toString on it, so a null id throws NullPointerException here.
     */
    public static String getDeleteChannelUrl(Long channelID) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.channel_delete)
                .replace("{channelId}",channelID.toString());
    }

    /**
     * Same categories rule as the channel recommendations: &categories= is appended only when
     * categories is not null.
     */
    public static String getRecommendedPlacesUrl(int page, int pageSize, String categories) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.places_recommended).replace("{page}", "" + page);
        sufix = sufix.replace("{pageSize}", "" + pageSize);
        if (categories != null) {
            sufix = sufix + "&categories="+categories;
        }
        return getBaseUrl() + sufix;
    }

    /**
     * List-sized place avatar using the shared list avatar dimension, in pixels for the current
     * density.
     */
    public static String getPlaceSmallAvatarUrl(long placeId) {

        String placeIdStr = String.valueOf(placeId);

        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.place_sized_avatar_by_id)
                .replace("{PlaceId}", placeIdStr)
                .replace("{Dimension}", "" + MyPushApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height));
        return getBaseUrl() + parameter;
    }

    public static String getPlaceAvatarUrl(long placeId, int size) {

        String placeIdStr = String.valueOf(placeId);

        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.place_avatar_thumbnail)
                .replace("{PlaceId}", placeIdStr).replace("{size}", String.valueOf(size));
        return getBaseUrl() + parameter;
    }

    public static String getPlaceAvatarUrl(long placeId) {

        String placeIdStr = String.valueOf(placeId);

        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.place_avatar)
                .replace("{PlaceId}", placeIdStr);
        return getBaseUrl() + parameter;
    }

    public static String getPlaceBannerUrl(long placeId) {

        String placeIdStr = String.valueOf(placeId);

        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.place_banner)
                .replace("{PlaceId}", placeIdStr);
        return getBaseUrl() + parameter;
    }

    public static String getPlaceDeleteUrl(long placeId) {

        String placeIdStr = String.valueOf(placeId);

        String parameter = MyPushApplication.getInstance().getResources().getString(R.string.place_delete)
                .replace("{PlaceId}", placeIdStr);
        return getBaseUrl() + parameter;
    }

    public static String getPlaceCommentDeleteUrl(long commentId) {

        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.place_comment_delete)
                .replace("{CommentId}", String.valueOf(commentId));
    }

    /**
     * Fills four placeholders from the arguments. orderType goes in unchanged, and a null
     * orderType throws NullPointerException in replace. getPushCommentsUrl and getPushLikesUrl
     * follow the same shape for pushes.
     */
    public static String getPlaceCommentsUrl(long placeId, String orderType, int page, int pageSize) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.place_comments)
                .replace("{placeId}", String.valueOf(placeId))
                .replace("{orderType}", orderType)
                .replace("{page}", String.valueOf(page))
                .replace("{pageSize}", String.valueOf(pageSize));
    }

    /**
     * Only {page} and {pageSize} are filled; the template is services_recommended.
     */
    public static String getRecommendedChannelServicesUrl(int page, int pageSize) {
        String sufix = MyPushApplication.getInstance().getResources().getString(R.string.services_recommended).replace("{page}", "" + page);
        sufix = sufix.replace("{pageSize}", "" + pageSize);
        return getBaseUrl() + sufix;
    }

    /**
     * Builds the timeline query directly with String.format instead of a resource template. The
     * two forms differ in whether channelId and pushId are included.
     */
    public static String getPushesUserTimeLineUrl(int page, int pageSize, long channelId, long pushId, String filter) {
        String getParameters;
        // A positive channelId selects the longer query; zero or negative drops both channelId and
        // pushId. Example: page 1, pageSize 20, channelId 5, pushId 900 and filter news give
        // pushes/user/timeline?page=1&pageSize=20&channelId=5&pushId=900&filter=news, while
        // channelId 0 gives pushes/user/timeline?page=1&pageSize=20&filter=news.
        if (channelId > 0) {
            getParameters = "pushes/user/timeline?page=%d&pageSize=%d&channelId=%d&pushId=%d&filter=%s";
            // %s prints a null filter as the text null. getPushesUserTimeLineWithChannelId maps
            // null to an empty string before calling.
            getParameters = String.format(getParameters, page, pageSize, channelId, pushId, filter);
        } else {
            getParameters = "pushes/user/timeline?page=%d&pageSize=%d&filter=%s";
            getParameters = String.format(getParameters, page, pageSize, filter);
        }

        return getBaseUrl() + getParameters;
    }

    public static String getPushMediaLinkUrl(long pushId) {
        String pushIdstr = String.valueOf(pushId);
        String getParameters = MyPushApplication.getInstance().getResources().getString(R.string.push_media_by_id)
                .replace("{PushId}", pushIdstr);
        return getBaseUrl() + getParameters;
    }

    public static String getPushCommentsUrl(long pushId, String orderType, int page, int pageSize) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.push_comments)
                .replace("{pushId}", String.valueOf(pushId))
                .replace("{orderType}", orderType)
                .replace("{page}", String.valueOf(page))
                .replace("{pageSize}", String.valueOf(pageSize));
    }

    /**
     * A fixed path, not a resource. getPushesById posts the ids to look up as a JSON array.
     */
    public static String requetPushesByListOfIdsUrl() {
        String parameter = "pushes/likesAndComments";
        return getBaseUrl() + parameter;
    }

    public static String getPushDetailUrl(long pushId) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.push_detail)
                .replace("{pushId}", String.valueOf(pushId));
    }

    /**
     * The id given here fills {pushId}. getUnreadPushesCount passes the id of the last push it
     * received.
     */
    public static String getUnreadPushesCountUrl(long pushId) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.push_unread_count)
                .replace("{pushId}", String.valueOf(pushId));
    }

    public static String getUnreadInteractionsCountUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.interactions_unread_count);
    }

    public static String getPushCommentCreateUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.push_comment_create);
    }

    public static String getPushCommentUpdateUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.push_comment_update);
    }

    public static String getPushCommentDeleteUrl(long commentId) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.push_comment_delete)
                .replace("{commentId}", String.valueOf(commentId));
    }

    /**
     * The user id fills {UserId}, written with a capital U unlike most placeholders in this class.
     */
    public static String getAllPushesHiddenUrl(long userId) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.push_hide_all_user_feeds)
                .replace("{UserId}", String.valueOf(userId));
    }

    public static String getPushLikesUrl(long pushId, String orderType, int page, int pageSize) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.push_likes)
                .replace("{pushId}", String.valueOf(pushId))
                .replace("{orderType}", orderType)
                .replace("{page}", String.valueOf(page))
                .replace("{pageSize}", String.valueOf(pageSize));
    }

    public static String getHidePushUserFeedUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.hide_push_user_feed);
    }

    /**
     * The hash is inserted unchanged into {hash}; a null hash makes replace throw.
     */
    public static String getPublicPushUrl(String hash) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.pushes_public)
                .replace("{hash}", hash);
    }

    public static String getSearchGlobalUrl() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.search_global);
    }

    public static String getGroupContactsUrl(long id) {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.group_contacts_by_id)
                .replace("{groupId}", String.valueOf(id));
    }


    public static String getRequestServiceTicket() {
        return getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.ticket_create);
    }

    public static String getScheduleRequestUrl() {
        return getBaseUrl() +  MyPushApplication.getInstance().getResources().getString(R.string.schedule_new);
    }

    public static String getAllSchedulesUrl() {
        return getBaseUrl() +  MyPushApplication.getInstance().getResources().getString(R.string.schedule_get_all);
    }

    public static String getDeleteScheduleUrl() {
        return getBaseUrl() +  MyPushApplication.getInstance().getResources().getString(R.string.schedule_delete);
    }

    /**
     * A fixed path appended to the host, not read from resources, unlike the neighbouring schedule
     * getters.
     */
    public static String getUpdaetScheduleUrl(){
        return getBaseUrl() +  "apps/user/schedule/update";
    }

    // Services
    public static void searchGlobal(GlobalSearchRequest request, Response.Listener<GlobalSearchResult> listener, Response.ErrorListener errorListener, Object tag) {
        // The search request object is passed straight to the constructor as the body, instead of
        // being turned into a JSONObject first as the comment calls do.
        String url = getSearchGlobalUrl();

        AuthenticatedTypedJsonRequest<GlobalSearchResult> searchRequest = new AuthenticatedTypedJsonRequest<GlobalSearchResult>
                (Request.Method.POST, url, request, GlobalSearchResult.class, listener, errorListener, tag);

        // The URL and a Gson serialisation of the request are written to the debug log at error
        // level before sending. The serialisation here feeds only the log line.
        DebugLog.e("CallPost", url);
        DebugLog.e("CallPostBody", new Gson().toJson(request));

        // add() only queues the request. The method returns before any network work, and the
        // listeners run later.
        VolleyHelper.getRequestQueue().add(searchRequest);
    }

    /**
     * Fetches one page of unread cards. The URL getter returns %d codes, which the next step
     * fills.
     */
    public static void getUnreadCards(int page, int pageSize, Response.Listener<GetCardDTO> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getUnreadCardsUrl();
        // String.format fills page, then pageSize. If the template held more %d codes than these
        // two arguments, format would throw MissingFormatArgumentException.
        url = String.format(url, page, pageSize);

        AuthenticatedTypedJsonRequest<GetCardDTO> searchRequest = new AuthenticatedTypedJsonRequest<GetCardDTO>
                (Request.Method.GET, url, null, GetCardDTO.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(searchRequest);
    }

    /**
     * Marks a card read with a GET and expects a Boolean in the response.
     */
    public static void markedCards(long cardId, long userId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getMarkreadCardUrl();
        // cardId fills the first %d and userId the second, matching the template order.
        url = String.format(url, cardId, userId);

        AuthenticatedTypedJsonRequest<Boolean> searchRequest = new AuthenticatedTypedJsonRequest<Boolean>
                (Request.Method.GET, url, null, Boolean.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(searchRequest);
    }

    /**
     * Numeric-id place lookup with a null body. The String overload below passes an empty string
     * as the body and takes a plain Response.ErrorListener instead of an AuthErrorListener.
     */
    public static void getPlace(long placeId, Response.Listener<PlaceResponse> listener, AuthErrorListener errorListener, Object tag) {
        String url = getPlaceUrl(placeId);

        AuthenticatedTypedJsonRequest<PlaceResponse> getRequest = new AuthenticatedTypedJsonRequest<PlaceResponse>
                (Request.Method.GET, url, null, PlaceResponse.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    public static void getPlace(String placeName, Response.Listener<PlaceResponse> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPlaceUrl(placeName);

        AuthenticatedTypedJsonRequest<PlaceResponse> placeRequest = new AuthenticatedTypedJsonRequest<PlaceResponse>
                (Request.Method.GET, url, "", PlaceResponse.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(placeRequest);
    }

    /**
     * Recommended places request; page, pageSize and categories only shape the URL.
     */
    public static void getRecommendedPlaces(int page, int pageSize, String categories, Response.Listener<List<RecommendedPlacesResultDto>> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getRecommendedPlacesUrl(page, pageSize, categories);

        // The anonymous TypeToken subclass keeps the full List<RecommendedPlacesResultDto> type at
        // runtime, which a Class object cannot carry because of generic erasure. The list-typed
        // requests in this class use the same idiom.
        AuthenticatedTypedJsonRequest<List<RecommendedPlacesResultDto>> getRequest = new AuthenticatedTypedJsonRequest<List<RecommendedPlacesResultDto>>
                (Request.Method.GET, url, null, new TypeToken<List<RecommendedPlacesResultDto>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    public static void getOwnerPlace(Response.Listener<List<PlaceEntity>> listener, AuthErrorListener errorListener, Object tag) {
        String url = getOwnerPlacesUrl();

        AuthenticatedTypedJsonRequest<List<PlaceEntity>> getRequest = new AuthenticatedTypedJsonRequest<List<PlaceEntity>>
                (Request.Method.GET, url, null, new TypeToken<List<PlaceEntity>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Deletion is sent as a GET with an empty string body, and the Boolean response is passed to
     * the listener.
     */
    public static void deletePlace(long placeId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPlaceDeleteUrl(placeId);

        AuthenticatedTypedJsonRequest<Boolean> getRequest = new AuthenticatedTypedJsonRequest<Boolean>
                (Request.Method.GET, url, "", Boolean.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Creates a place comment by converting the model to a JSONObject through Gson and posting it.
     * The response is decoded back into a PlaceComment.
     */
    public static void createPlaceComment(PlaceComment placeComment, Response.Listener<PlaceComment> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPlaceCommentCreateUrl();

        JSONObject body = null;
        try {
            // The Gson output is parsed into org.json form. If that parse fails, the body stays
            // null and the request is still built and queued.
            body = new JSONObject(new Gson().toJson(placeComment));
        } catch (JSONException e) {
            // The tag is cast to String for the log tag, so this path needs tag to be a String or
            // null; any other type throws ClassCastException. The other catch blocks that log with
            // tag use the same cast.
            DebugLog.e((String) tag, "Unable to create placeComment body: ", e);
        }

        AuthenticatedTypedJsonRequest<PlaceComment> placeCommentsRequest = new AuthenticatedTypedJsonRequest<PlaceComment>
                (Request.Method.POST, url, body, new TypeToken<PlaceComment>() {
                }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(placeCommentsRequest);
    }

    /**
     * Same flow as createPlaceComment, sent to the update URL.
     */
    public static void updatePlaceComment(PlaceComment placeComment, Response.Listener<PlaceComment> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPlaceCommentUpdateUrl();

        JSONObject body = null;
        try {
            body = new JSONObject(new Gson().toJson(placeComment));
        } catch (JSONException e) {
            DebugLog.e((String) tag, "Unable to create pushComment body: ", e);
        }

        AuthenticatedTypedJsonRequest<PlaceComment> placeCommentsRequest = new AuthenticatedTypedJsonRequest<PlaceComment>
                (Request.Method.POST, url, body, new TypeToken<PlaceComment>() {
                }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(placeCommentsRequest);
    }

    /**
     * Deletes by POST with an empty string body; the comment id travels only in the URL.
     */
    public static void deletePlaceComment(long commentId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPlaceCommentDeleteUrl(commentId);

        AuthenticatedTypedJsonRequest<Boolean> placeCommentsRequest = new AuthenticatedTypedJsonRequest<Boolean>
                (Request.Method.POST, url, "", Boolean.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(placeCommentsRequest);
    }

    /**
     * Returns a page of place comments ordered by orderType. All four arguments go into the URL
     * and none into the body.
     */
    public static void getPlaceComments(long placeId, String orderType, int page, int pageSize, Response.Listener<List<PlaceComment>> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPlaceCommentsUrl(placeId, orderType, page, pageSize);

        AuthenticatedTypedJsonRequest<List<PlaceComment>> placeCommentsRequest = new AuthenticatedTypedJsonRequest<List<PlaceComment>>
                (Request.Method.GET, url, "", new TypeToken<List<PlaceComment>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(placeCommentsRequest);
    }

    public static void getRecommendedChannelServices(int page, int pageSize, String categories, Response.Listener<List<RecommendedChannelServicesResultDto>> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getRecommendedChannelServicesUrl(page, pageSize);

        AuthenticatedTypedJsonRequest<List<RecommendedChannelServicesResultDto>> getRequest = new AuthenticatedTypedJsonRequest<List<RecommendedChannelServicesResultDto>>
                (Request.Method.GET, url, null, new TypeToken<List<RecommendedChannelServicesResultDto>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Serialises the subscription DTO with Gson, passes it through JSONObject and sends the
     * resulting text as the body.
     */
    public static void subscribeToChannels(UserSubscriptionsDto subscriptions, Response.Listener<Boolean> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getSubscribeToChannelsUrl();

        JSONObject body = null;
        try {
            body = new JSONObject(new Gson().toJson(subscriptions));
        } catch (JSONException e) {
            DebugLog.e((String) tag, "Unable to create subscribeToChannels body: ", e);
        }

        AuthenticatedTypedJsonRequest<Boolean> subscribeRequest = new AuthenticatedTypedJsonRequest<Boolean>
                (Request.Method.POST, url, body.toString(), Boolean.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(subscribeRequest);
    }

    public static void getRecommendedProfessionals(int page, int pageSize, String categories, Response.Listener<List<RecommendedProfessionalsResultDto>> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getRecommendedProfessionalsUrl(page, pageSize, categories);

        AuthenticatedTypedJsonRequest<List<RecommendedProfessionalsResultDto>> getRequest = new AuthenticatedTypedJsonRequest<List<RecommendedProfessionalsResultDto>>
                (Request.Method.GET, url, null, new TypeToken<List<RecommendedProfessionalsResultDto>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Autocomplete request for work keywords. The query text is already in the URL, so the body is
     * null.
     */
    public static void getUserWorkAutoComplete(String query, Response.Listener<List<WorkKeywordDTO>> listener, AuthErrorListener errorListener, Object tag) {
        String url = getUserWorkAutoCompleteUrl(query);

        AuthenticatedTypedJsonRequest<List<WorkKeywordDTO>> profileRequest = new AuthenticatedTypedJsonRequest<List<WorkKeywordDTO>>
                (Request.Method.GET, url, null, new TypeToken<List<WorkKeywordDTO>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(profileRequest);
    }

    /**
     * Pages through the user's interactions with a GET carrying an empty string body.
     */
    public static void getUserInteractions(int page, int pageSize, Response.Listener<List<UserInteractionDto>> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getUserInteractionsUrl(page, pageSize);

        AuthenticatedTypedJsonRequest<List<UserInteractionDto>> userInteractionsRequest = new AuthenticatedTypedJsonRequest<List<UserInteractionDto>>
                (Request.Method.GET, url, "", new TypeToken<List<UserInteractionDto>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(userInteractionsRequest);
    }

    /**
     * Posts the ids of the interactions to update; the ids are the whole body.
     */
    public static void updateUserInteractionStatus(List<Long> interactionIds, Response.Listener<Boolean> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getUpdateUserInteractionStatusUrl();

        JSONArray body = null;
        try {
            // Gson writes a List<Long> as a bare JSON array, so ids 4 and 7 become [4,7], which
            // JSONArray then parses. An empty list posts [].
            body = new JSONArray(new Gson().toJson(interactionIds));
        } catch (JSONException e) {
            DebugLog.e((String) tag, "Unable to create interactionIds request body: ", e);
        }

        AuthenticatedTypedJsonRequest<Boolean> updateInteractionsRequest = new AuthenticatedTypedJsonRequest<Boolean>
                (Request.Method.POST, url, body, Boolean.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(updateInteractionsRequest);
    }

    /**
     * Phone number and ISO code travel in the URL, and the body is an empty JSON array.
     */
    public static void updateUserPhone(String phoneNumber, String phoneIso, Response.Listener<String> listener, Response.ErrorListener errorListener, Object tag) {
        // Both values are inserted unchanged. A null for either makes String.replace throw before
        // the request exists.
        String url = getUpdateUserPhoneUrl().replace("{phone}", phoneNumber).replace("{phoneIso}", phoneIso);

        JSONArray body = null;
        try {
            body = new JSONArray();
        } catch (Exception e) {
            DebugLog.e((String) tag, "Unable to create updateUserPhone request body: ", e);
        }

        AuthenticatedTypedJsonRequest<String> updateUserPhone = new AuthenticatedTypedJsonRequest<String>
                (Request.Method.POST, url, body, String.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(updateUserPhone);
    }

    /**
     * The token goes in the URL and the body is again an empty JSON array; the listener receives a
     * Boolean.
     */
    public static void joinUserPhoneToActivationCode(String activationToken, Response.Listener<Boolean> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getJoinUserPhoneWithActivationCodeUrl().replace("{token}", activationToken);

        JSONArray body = null;
        try {
            body = new JSONArray();
        } catch (Exception e) {
            DebugLog.e((String) tag, "Unable to create joinUserPhoneToActivationCode request body: ", e);
        }

        AuthenticatedTypedJsonRequest<Boolean> joinUserPhoneToActivationToken = new AuthenticatedTypedJsonRequest<Boolean>
                (Request.Method.POST, url, body, Boolean.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(joinUserPhoneToActivationToken);
    }

    /**
     * Loads the current user's work profile and attaches NoneTimezoneDateDeserializer to the
     * request before sending.
     */
    public static void getUserWorkProfile(Response.Listener<UserWorkProfileDTO> listener, AuthErrorListener errorListener, Object tag) {
        final String url = getUserWorkProfileUrl();

        AuthenticatedTypedJsonRequest<UserWorkProfileDTO> profileRequest = new AuthenticatedTypedJsonRequest<UserWorkProfileDTO>
                (Request.Method.GET, url, null, UserWorkProfileDTO.class, listener, errorListener, tag);
        // Set before add(), so the request already carries the deserializer when the queue can
        // start running it.
        profileRequest.setDateDeserializer(new NoneTimezoneDateDeserializer());
        VolleyHelper.getRequestQueue().add(profileRequest);

    }

    /**
     * Posts the profile update built from the DTO through Gson and JSONObject. The response
     * reaches the listener as a String. The catch logs with a fixed tag, so tag is not cast here.
     */
    public static void postUserUpdate(UserProfileRequestDto user, Response.Listener<String> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getUserProfileUpdateUrl();
        JSONObject body = null;
        Gson gson = new Gson();
        try {
            body = new JSONObject(gson.toJson(user));

        } catch (JSONException e) {
            DebugLog.e("POST USER UPDATE", "Unable to create postUpdateAccount body", e);
        }

        AuthenticatedTypedJsonRequest<String> postRequest = new AuthenticatedTypedJsonRequest<String>
                (Request.Method.POST, url, body, String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(postRequest);

    }

    /**
     * Same flow as postUserUpdate for the banner and avatar DTO, with its own fixed log tag.
     */
    public static void postUserBannerAvatar(UserBannerAvatarDto user, Response.Listener<String> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getUserBannerAvatarUrl();
        JSONObject body = null;
        Gson gson = new Gson();
        try {
            body = new JSONObject(gson.toJson(user));

        } catch (JSONException e) {
            DebugLog.e("POST USER AVATAR UPDATE", "Unable to create postUpdateAccount body", e);
        }

        AuthenticatedTypedJsonRequest<String> postRequest = new AuthenticatedTypedJsonRequest<String>
                (Request.Method.POST, url, body, String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(postRequest);

    }

    /**
     * Same as getUserWorkProfile but for the user named in the URL, with the same date
     * deserializer set before queueing.
     */
    public static void getUserWorkProfileByUserName(String userName, Response.Listener<UserWorkProfileDTO> listener, AuthErrorListener errorListener, Object tag) {
        final String url = getUserWorkProfileByUserNameUrl(userName);

        AuthenticatedTypedJsonRequest<UserWorkProfileDTO> profileRequest = new AuthenticatedTypedJsonRequest<UserWorkProfileDTO>
                (Request.Method.GET, url, null, UserWorkProfileDTO.class, listener, errorListener, tag);
        profileRequest.setDateDeserializer(new NoneTimezoneDateDeserializer());
        VolleyHelper.getRequestQueue().add(profileRequest);
    }

    /**
     * The tag is typed String here and goes both to the constructor and to setTag.
     */
    public static void getAllChannels(int page, int pageSize, String filter, Response.Listener<List<ChannelEntityDto>> listener, Response.ErrorListener errorListener, String tag) {
        String url = getAllChannelsUrl(page, pageSize, filter);

        AuthenticatedTypedJsonRequest<List<ChannelEntityDto>> getRequest = new AuthenticatedTypedJsonRequest<List<ChannelEntityDto>>
                (Request.Method.GET, url, null, new TypeToken<List<ChannelEntityDto>>() {
                }.getType(), listener, errorListener, tag);
        // Volley's Request.setTag lets a caller cancel the pending request with
        // RequestQueue.cancelAll(tag).
        getRequest.setTag(tag);
        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Same as getAllChannels for the subscribed list, including the explicit setTag.
     */
    public static void getSubscribedChannels(int page, int pageSize, String filter, Response.Listener<List<ChannelEntityDto>> listener, Response.ErrorListener errorListener, String tag) {
        String url = getSubscribedChannelsUrl(page, pageSize, filter);

        AuthenticatedTypedJsonRequest<List<ChannelEntityDto>> getRequest = new AuthenticatedTypedJsonRequest<List<ChannelEntityDto>>
                (Request.Method.GET, url, null, new TypeToken<List<ChannelEntityDto>>() {
                }.getType(), listener, errorListener, tag);
        getRequest.setTag(tag);
        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Posts the search criteria as a JSONObject; results come back as a list of GroupSearchResult.
     */
    public static void getGroupsByUserAndChannel(GroupSearchRequest request, Response.Listener<List<GroupSearchResult>> listener, AuthErrorListener errorListener, Object tag) {
        String url = getGroupsByUserAndChannelUrl();

        JSONObject body = null;
        try {
            body = new JSONObject(new Gson().toJson(request));
        } catch (JSONException e) {
            DebugLog.e((String) tag, "Unable to get channel subscription body: ", e);
        }

        AuthenticatedTypedJsonRequest<List<GroupSearchResult>> groupSearchRequest = new AuthenticatedTypedJsonRequest<List<GroupSearchResult>>
                (Request.Method.POST, url, body, new TypeToken<List<GroupSearchResult>>() {
                }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(groupSearchRequest);
    }

    /**
     * Contact search counterpart of getGroupsByUserAndChannel, with the same body conversion and
     * the same cast of tag in the catch.
     */
    public static void getContactsByUserAndChannel(ContactSearchRequest request, Response.Listener<List<ContactSearchResult>> listener, AuthErrorListener errorListener, Object tag) {
        String url = getContactsByUserAndChannelUrl();

        JSONObject body = null;
        try {
            body = new JSONObject(new Gson().toJson(request));
        } catch (JSONException e) {
            DebugLog.e((String) tag, "Unable to get contacts channel body: ", e);
        }

        AuthenticatedTypedJsonRequest<List<ContactSearchResult>> contactSearchRequest = new AuthenticatedTypedJsonRequest<List<ContactSearchResult>>
                (Request.Method.POST, url, body, new TypeToken<List<ContactSearchResult>>() {
                }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(contactSearchRequest);
    }

    /**
     * Recommended channels, using the categories rule of getRecommendedChannelsUrl.
     */
    public static void getRecommendedChannels(int page, int pageSize, String categories, Response.Listener<List<ChannelsResultDto>> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getRecommendedChannelsUrl(page, pageSize, categories);

        AuthenticatedTypedJsonRequest<List<ChannelsResultDto>> getRequest = new AuthenticatedTypedJsonRequest<List<ChannelsResultDto>>
                (Request.Method.GET, url, null, new TypeToken<List<ChannelsResultDto>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Initial recommendations; identical to getRecommendedChannels except for the template behind
     * the URL.
     */
    public static void getInitialRecommendedChannels(int page, int pageSize, String categories, Response.Listener<List<ChannelsResultDto>> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getInitialRecommendedChannelsUrl(page, pageSize, categories);

        AuthenticatedTypedJsonRequest<List<ChannelsResultDto>> getRequest = new AuthenticatedTypedJsonRequest<List<ChannelsResultDto>>
                (Request.Method.GET, url, null, new TypeToken<List<ChannelsResultDto>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Toggles a subscription. The request is built with a null tag, the body is an empty string,
     * and the response is decoded as a plain Object through the TypeToken.
     */
    public static void subscribeChannel(long channelId, boolean subscribe, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        String url = getSubscribeChannelUrl(channelId, subscribe);

        AuthenticatedTypedJsonRequest<Object> getRequest = new AuthenticatedTypedJsonRequest<Object>
                (Request.Method.POST, url, "", new TypeToken<Object>() {
                }.getType(), listener, errorListener,null);

        VolleyHelper.getRequestQueue().add(getRequest);

    }

    public static void getChannel(long channelId, Response.Listener<ChannelEntityDto> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getChannelUrl(channelId);

        AuthenticatedTypedJsonRequest<ChannelEntityDto> getRequest = new AuthenticatedTypedJsonRequest<ChannelEntityDto>
                (Request.Method.GET, url, null, new TypeToken<ChannelEntityDto>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);

    }
    /**
     * Takes the id as text and builds the channel URL inline from the channel_url template. A null
     * id throws in replace.
     */
    public static void getChannel(String channelId, Response.Listener<ChannelEntityDto> listener, Response.ErrorListener errorListener, Object tag) {

        String url = getBaseUrl() + MyPushApplication.getInstance().getResources().getString(R.string.channel_url)
                .replace("{channelId}", channelId);

        AuthenticatedTypedJsonRequest<ChannelEntityDto> getRequest = new AuthenticatedTypedJsonRequest<ChannelEntityDto>
                (Request.Method.GET, url, null, new TypeToken<ChannelEntityDto>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);

    }


    /**
     * Loads channel details, decoded with the ChannelDetails class.
     */
    public static void getChannelDetails(Context context, long channelId, Response.Listener<ChannelDetails> listener,
                                         AuthErrorListener errorListener, Object tag) {
        String url = getChannelDetailsUrl(channelId);

        AuthenticatedTypedJsonRequest<ChannelDetails> serviceRequest = new AuthenticatedTypedJsonRequest<ChannelDetails>
                (Request.Method.GET, url, null, ChannelDetails.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(serviceRequest);

    }

    /**
     * Mute toggle with the same empty-body POST and null tag as subscribeChannel.
     */
    public static void silenceChannel(long channelId, boolean silence, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        String url = getSilenceChannelUrl(channelId, silence);

        AuthenticatedTypedJsonRequest<Object> getRequest = new AuthenticatedTypedJsonRequest<Object>
                (Request.Method.POST, url, "", new TypeToken<Object>() {
                }.getType(), listener, errorListener,null);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Block toggle. Through getBlockChannelUrl, the URL also embeds the current user's id.
     */
    public static void blockChannel(long channelId, boolean block, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        String url = getBlockChannelUrl(channelId, block);

        AuthenticatedTypedJsonRequest<Object> getRequest = new AuthenticatedTypedJsonRequest<Object>
                (Request.Method.POST, url, "", new TypeToken<Object>() {
                }.getType(), listener, errorListener,null);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Channel documents come back as RecentFeedEntity items, the same type the timeline calls use.
     */
    public static void getChannelDocuments(long channelId, int page, int pageSize, Response.Listener<List<RecentFeedEntity>> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getChannelDocumentsUrl(channelId, page, pageSize);

        AuthenticatedTypedJsonRequest<List<RecentFeedEntity>> getRequest = new AuthenticatedTypedJsonRequest<List<RecentFeedEntity>>
                (Request.Method.GET, url, null, new TypeToken<List<RecentFeedEntity>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    public static void getChannelServiceById(long channelId, long serviceId, Response.Listener<ChannelServiceDto> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getChannelServiceByIdUrl(channelId, serviceId);

        AuthenticatedTypedJsonRequest<ChannelServiceDto> getRequest = new AuthenticatedTypedJsonRequest<ChannelServiceDto>
                (Request.Method.GET, url, null, new TypeToken<ChannelServiceDto>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);

    }

    /**
     * The request object supplies the channel id for the URL and is also serialised whole as the
     * POST body.
     */
    public static void getChannelUsersSubscribed(ChannelSubscribersRequest request, Response.Listener<List<ChannelSubscribersResult>> listener, AuthErrorListener errorListener, Object tag) {
        String url = getChannelUsersSubscribed(request.getChannelId());

        JSONObject body = null;
        try {
            body = new JSONObject(new Gson().toJson(request));
        } catch (JSONException e) {
            DebugLog.e((String) tag, "Unable to get channel subscription body: ", e);
        }

        AuthenticatedTypedJsonRequest<List<ChannelSubscribersResult>> channelSubscribeRequest = new AuthenticatedTypedJsonRequest<List<ChannelSubscribersResult>>
                (Request.Method.POST, url, body, new TypeToken<List<ChannelSubscribersResult>>()
                {}.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(channelSubscribeRequest);
    }

    /**
     * Requests a channel service for the current user. The schedule entity provides the channel
     * and service ids for the URL and is also posted as the body.
     */
    public static void requestService(ScheduleEntity service, Response.Listener<JSONObject> listener, AuthErrorListener errorListener, Object tag) {
        // If getUser() returns null, getId() throws on the next line before anything is queued.
        UserEntity user = UserDbHelper.getUser();
        String url = getRequestServiceUrl(service.getChannelId(), service.getServiceId(), user.getId());

        AuthenticatedTypedJsonRequest<JSONObject> serviceRequest = new AuthenticatedTypedJsonRequest<JSONObject>
                (Request.Method.POST, url, service, JSONObject.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(serviceRequest);
    }

    public static void getOwnerInfoChannel(Response.Listener<List<ChannelEntityDto>> listener, AuthErrorListener errorListener, Object tag) {
        String url = getOwnerInfoChannelsUrl();

        AuthenticatedTypedJsonRequest<List<ChannelEntityDto>> getRequest = new AuthenticatedTypedJsonRequest<List<ChannelEntityDto>>
                (Request.Method.GET, url, null, new TypeToken<List<ChannelEntityDto>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    public static void getChannelCategory(Response.Listener<List<ChannelCategoryDto>> listener, AuthErrorListener errorListener, Object tag) {
        String url = getChannelCategoryUrl();

        AuthenticatedTypedJsonRequest<List<ChannelCategoryDto>> getRequest = new AuthenticatedTypedJsonRequest<List<ChannelCategoryDto>>
                (Request.Method.GET, url, null, new TypeToken<List<ChannelCategoryDto>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Posts the channel DTO and expects the updated channel back as a ChannelEntityDto.
     */
    public static void postChannelUpdate(ChannelManagerRequestDto channel, Response.Listener<ChannelEntityDto> listener, AuthErrorListener errorListener, Object tag) {
        String url = getChannelUpdateUrl();

        AuthenticatedTypedJsonRequest<ChannelEntityDto> getRequest = new AuthenticatedTypedJsonRequest<ChannelEntityDto>
                (Request.Method.POST, url, channel, new TypeToken<ChannelEntityDto>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Creation uses ChannelManagerRequestDto both for the body and for the decoded response.
     */
    public static void createChannel(ChannelManagerRequestDto channel, Response.Listener<ChannelManagerRequestDto> listener, AuthErrorListener errorListener, Object tag) {
        String url = getCreateChannelUrl();

        AuthenticatedTypedJsonRequest<ChannelManagerRequestDto> getRequest = new AuthenticatedTypedJsonRequest<ChannelManagerRequestDto>
                (Request.Method.POST, url, channel, new TypeToken<ChannelManagerRequestDto>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Channel deletion is a GET with a null body, and the boxed id must not be null.
     */
    public static void deleteChannel(Long channelID,Response.Listener<Boolean> listener, AuthErrorListener errorListener, Object tag) {
        String url = getDeleteChannelUrl(channelID);

        AuthenticatedTypedJsonRequest<Boolean> getRequest = new AuthenticatedTypedJsonRequest<Boolean>
                (Request.Method.GET, url, null, Boolean.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Group contacts are decoded as an org.json JSONArray, leaving item parsing to the caller's
     * listener.
     */
    public static void getGroup(long groupId, Response.Listener<JSONArray> listener, AuthErrorListener errorListener, Object tag) {
        String url = getGroupContactsUrl(groupId);

        AuthenticatedTypedJsonRequest<JSONArray> getRequest = new AuthenticatedTypedJsonRequest<JSONArray>
                (Request.Method.GET, url, null, JSONArray.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Timeline page filtered by channel. The argument order differs from getPushesUserTimeLineUrl:
     * filter comes before pushId here, but pushId comes before filter there.
     */
    public static void getPushesUserTimeLineWithChannelId(int page, int pageSize, long channelId, String filter, long pushId, Response.Listener<List<RecentFeedEntity>> listener, Response.ErrorListener errorListener, String tag) {
        // A null filter becomes an empty string so String.format does not print null. A
        // non-positive channelId still selects the short query and drops pushId.
        String url = getPushesUserTimeLineUrl(page, pageSize, channelId, pushId, (filter == null ? "" : filter));

        AuthenticatedTypedJsonRequest<List<RecentFeedEntity>> getRequest = new AuthenticatedTypedJsonRequest<List<RecentFeedEntity>>
                (Request.Method.GET, url, null, new TypeToken<List<RecentFeedEntity>>() {
                }.getType(), listener, errorListener, tag);
        getRequest.setTag(tag);
        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Unfiltered timeline page, tagged with setTag like the channel version.
     */
    public static void getPushesUserTimeLine(int page, int pageSize, long pushId, Response.Listener<List<RecentFeedEntity>> listener, Response.ErrorListener errorListener, String tag) {
        // Passing channelId 0 selects the short query form, so pushId does not appear in the
        // resulting URL and the filter is empty.
        String url = getPushesUserTimeLineUrl(page, pageSize, 0, pushId, "");

        AuthenticatedTypedJsonRequest<List<RecentFeedEntity>> getRequest = new AuthenticatedTypedJsonRequest<List<RecentFeedEntity>>
                (Request.Method.GET, url, null, new TypeToken<List<RecentFeedEntity>>() {
                }.getType(), listener, errorListener, tag);
        getRequest.setTag(tag);
        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Posts a list of push ids and receives their like and comment data as PlaceLikeComment items.
     */
    public static void getPushesById(List<Long> listOfLong, Response.Listener<List<PlaceLikeComment>> listener, Response.ErrorListener errorListener, Object tag) {
        String url = requetPushesByListOfIdsUrl();

        JSONArray body = null;
        try {
            // Gson turns the ids into a bare array such as [10,11]; the text form of that array
            // becomes the body.
            body = new JSONArray(new Gson().toJson(listOfLong));
        } catch (JSONException e) {
            DebugLog.e((String) tag, "Unable to create registerUser body: ", e);
        }

        AuthenticatedTypedJsonRequest<List<PlaceLikeComment>> getRequest = new AuthenticatedTypedJsonRequest<List<PlaceLikeComment>>
                (Request.Method.POST, url, body.toString(), new TypeToken<List<PlaceLikeComment>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Push detail by id, with an empty string body on a GET.
     */
    public static void getPushDetail(long pushId, Response.Listener<PushDetailResultDto> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPushDetailUrl(pushId);

        AuthenticatedTypedJsonRequest<PushDetailResultDto> pushDetailRequest = new AuthenticatedTypedJsonRequest<PushDetailResultDto>
                (Request.Method.GET, url, "", new TypeToken<PushDetailResultDto>() {
                }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(pushDetailRequest);
    }

    /**
     * Public push looked up by hash, with an empty string body.
     */
    public static void getPublicPushDetail(String pushHash, Response.Listener<PushEntityDto> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPublicPushUrl(pushHash);

        AuthenticatedTypedJsonRequest<PushEntityDto> publicPushDetailRequest = new AuthenticatedTypedJsonRequest<PushEntityDto>(Request.Method.GET, url, "", new TypeToken<PushEntityDto>() {
        }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(publicPushDetailRequest);
    }

    /**
     * Unread count relative to the given push id, decoded as an Integer.
     */
    public static void getUnreadPushesCount(long lastPustReceivedId, Response.Listener<Integer> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getUnreadPushesCountUrl(lastPustReceivedId);

        AuthenticatedTypedJsonRequest<Integer> pushDetailRequest = new AuthenticatedTypedJsonRequest<Integer>
                (Request.Method.GET, url, "", Integer.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(pushDetailRequest);
    }

    /**
     * Unread interaction count, decoded as an Integer; no arguments shape the URL.
     */
    public static void getUnreadInteractionsCount(Response.Listener<Integer> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getUnreadInteractionsCountUrl();

        AuthenticatedTypedJsonRequest<Integer> pushDetailRequest = new AuthenticatedTypedJsonRequest<Integer>
                (Request.Method.GET, url, "", Integer.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(pushDetailRequest);
    }

    /**
     * Hides all pushes for the given user with an empty-body POST; the response is passed on as a
     * String.
     */
    public static void setAllPushesHidden(long userId, Response.Listener<String> listener, AuthErrorListener errorListener, Object tag) {
        String url = getAllPushesHiddenUrl(userId);

        AuthenticatedTypedJsonRequest<String> setRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, "", String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }

    public static void getPushComments(long pushId, String orderType, int page, int pageSize, Response.Listener<List<PushCommentEntityDto>> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPushCommentsUrl(pushId, orderType, page, pageSize);

        AuthenticatedTypedJsonRequest<List<PushCommentEntityDto>> pushCommentsRequest = new AuthenticatedTypedJsonRequest<List<PushCommentEntityDto>>(Request.Method.GET, url, "", new TypeToken<List<PushCommentEntityDto>>() {
        }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(pushCommentsRequest);
    }

    /**
     * Creates a push comment: the model goes through Gson into a JSONObject, is posted, and the
     * created comment is decoded back as PushCommentEntityDto.
     */
    public static void createPushComment(PushCommentEntityDto pushComment, Response.Listener<PushCommentEntityDto> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPushCommentCreateUrl();

        JSONObject body = null;
        try {
            body = new JSONObject(new Gson().toJson(pushComment));
        } catch (JSONException e) {
            DebugLog.e((String) tag, "Unable to create pushComment body: ", e);
        }

        AuthenticatedTypedJsonRequest<PushCommentEntityDto> pushCommentsRequest = new AuthenticatedTypedJsonRequest<PushCommentEntityDto>(Request.Method.POST, url, body, new TypeToken<PushCommentEntityDto>() {
        }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(pushCommentsRequest);
    }

    /**
     * Same flow as createPushComment, sent to the update URL.
     */
    public static void updatePushComment(PushCommentEntityDto pushComment, Response.Listener<PushCommentEntityDto> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPushCommentUpdateUrl();

        JSONObject body = null;
        try {
            body = new JSONObject(new Gson().toJson(pushComment));
        } catch (JSONException e) {
            DebugLog.e((String) tag, "Unable to create pushComment body: ", e);
        }

        AuthenticatedTypedJsonRequest<PushCommentEntityDto> pushCommentsRequest = new AuthenticatedTypedJsonRequest<PushCommentEntityDto>(Request.Method.POST, url, body, new TypeToken<PushCommentEntityDto>() {
        }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(pushCommentsRequest);
    }

    /**
     * Deletion by POST with an empty string body; the id is only in the URL.
     */
    public static void deletePushComment(long commentId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPushCommentDeleteUrl(commentId);

        AuthenticatedTypedJsonRequest<Boolean> pushCommentsRequest = new AuthenticatedTypedJsonRequest<Boolean>(Request.Method.POST, url, "", Boolean.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(pushCommentsRequest);
    }

    /**
     * Paged likes for a push, decoded as UserLikeListDTO items.
     */
    public static void getPushLikes(long pushId, String orderType, int page, int pageSize, Response.Listener<List<UserLikeListDTO>> listener, AuthErrorListener errorListener, Object tag) {
        String url = getPushLikesUrl(pushId, orderType, page, pageSize);

        AuthenticatedTypedJsonRequest<List<UserLikeListDTO>> getRequest = new AuthenticatedTypedJsonRequest<List<UserLikeListDTO>>
                (Request.Method.GET, url, null, new TypeToken<List<UserLikeListDTO>>() {
                }.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Hides the given user feed entries by posting their ids as a JSON array string.
     */
    public static void hidePushUserFeed(List<Long> userFeedIds, Response.Listener<String> listener, AuthErrorListener errorListener, Object tag) {
        String url = MyPushServicesHelper.getHidePushUserFeedUrl();

        JSONArray body = null;
        try {
            // Unlike getPushesById, the list is wrapped directly by the JSONArray collection
            // constructor rather than going through Gson. For Long values this gives the same
            // [id,id] text.
            body = new JSONArray(userFeedIds);
        } catch (Exception e) {
            DebugLog.e("hidePushUserFeed", "Unable to create setPushesHidden body", e);
        }

        AuthenticatedTypedJsonRequest<String> setRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, body.toString(), String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);

    }


    /**
     * Location autocomplete, decoded into a single WorldQueryResponse.
     */
    public static void getWorldAutoComplete(String query, Response.Listener<WorldQueryResponse> listener, AuthErrorListener errorListener, Object tag) {
        String url = getWorldAutoCompleteUrl(query);

        AuthenticatedTypedJsonRequest<WorldQueryResponse> getRequest = new AuthenticatedTypedJsonRequest<WorldQueryResponse>
                (Request.Method.GET, url, null, WorldQueryResponse.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Posts the schedule list as the body object and expects the saved schedules back as an
     * ArrayList of ScheduleServiceDTO.
     */
    public static void scheduleRequest(ArrayList<ScheduleServiceDTO> toSchedule, Response.Listener<ArrayList<ScheduleServiceDTO>> listener, AuthErrorListener errorListener, Object tag) {
        String url = getScheduleRequestUrl();
        new Gson().toJson(toSchedule);

        AuthenticatedTypedJsonRequest<ArrayList<ScheduleServiceDTO>> serviceRequest = new AuthenticatedTypedJsonRequest<ArrayList<ScheduleServiceDTO>>
                (Request.Method.POST, url, toSchedule, new TypeToken<ArrayList<ScheduleServiceDTO>>(){}.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(serviceRequest);
    }

    /**
     * Fetches the schedules with a GET and a null body.
     */
    public static void getAllSchedules(Response.Listener<ArrayList<ScheduleServiceDTO>> listener, AuthErrorListener errorListener, Object tag) {
        String url = getAllSchedulesUrl();

        AuthenticatedTypedJsonRequest<ArrayList<ScheduleServiceDTO>> getRequest = new AuthenticatedTypedJsonRequest<ArrayList<ScheduleServiceDTO>>
                (Request.Method.GET, url, null, new TypeToken<ArrayList<ScheduleServiceDTO>>(){}.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * Updates are sent as UpdateScheduleServiceDTO items, but the response is decoded as
     * ScheduleServiceDTO items.
     */
    public static void updateSchedules(ArrayList<UpdateScheduleServiceDTO> toSchedule, Response.Listener<ArrayList<ScheduleServiceDTO>> listener,
                                       AuthErrorListener errorListener, Object tag) {
        String url = getUpdaetScheduleUrl();

        AuthenticatedTypedJsonRequest<ArrayList<ScheduleServiceDTO>> getRequest = new AuthenticatedTypedJsonRequest<ArrayList<ScheduleServiceDTO>>
                (Request.Method.POST, url, toSchedule, new TypeToken<ArrayList<ScheduleServiceDTO>>(){}.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

    /**
     * The ids to remove are the POST body, and the Boolean answer goes to the listener.
     */
    public static void deleteSchedule(ArrayList<Long> schedulesToRemove, Response.Listener<Boolean> listener, AuthErrorListener errorListener, Object tag) {
        String url = getDeleteScheduleUrl();

        AuthenticatedTypedJsonRequest<Boolean> serviceRequest = new AuthenticatedTypedJsonRequest<Boolean>
                (Request.Method.POST, url, schedulesToRemove, Boolean.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(serviceRequest);
    }

    /**
     * Loads another user's profile by userName; the name goes into the URL unchanged.
     */
    public static void getContactProfile(String userName, Response.Listener<UserProfileResult> listener, AuthErrorListener errorListener, Object tag) {
        String url = getContactProfileUrl(userName);

        AuthenticatedTypedJsonRequest<UserProfileResult> updateRequest = new AuthenticatedTypedJsonRequest<UserProfileResult>
                (Request.Method.GET, url, null, UserProfileResult.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(updateRequest);
    }

    /**
     * Posts the event DTO directly as the body and passes the response on as a String.
     */
    public static void postNewEvent(EnventsEntityDTO events, Response.Listener<String> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getPostNewEventUrl();
        AuthenticatedTypedJsonRequest<String> postRequest = new AuthenticatedTypedJsonRequest<String>
                (Request.Method.POST, url, events, String.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(postRequest);
    }

    /**
     * Creates a service ticket by posting the request object, and decodes the answer as a
     * JSONObject.
     */
    public static void requestServiceTicket(CreateTicketRequest ticket, Response.Listener<JSONObject> listener, AuthErrorListener errorListener, Object tag) {
        final String url = getRequestServiceTicket();

        AuthenticatedTypedJsonRequest<JSONObject> serviceRequest = new AuthenticatedTypedJsonRequest<JSONObject>
                (Request.Method.POST, url, ticket, JSONObject.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(serviceRequest);
    }

    /**
     * Registers a new account. It is built with TypedJsonRequest instead of
     * AuthenticatedTypedJsonRequest, as are resetPassword and getCountries.
     */
    public static void registerUser(NewLayoutCreateUserRequestDto user, Response.Listener<GenericResultDto> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getRegisterUserUrl();
        JSONObject body = null;
        try {
            body = new JSONObject(new Gson().toJson(user));
        } catch (JSONException e) {
            DebugLog.e((String) tag, "Unable to create registerUser body: ", e);
        }

        TypedJsonRequest<GenericResultDto> registerUser = new TypedJsonRequest<GenericResultDto>
                (Request.Method.POST, url, body.toString(), GenericResultDto.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(registerUser);
    }

    /**
     * A GET with an empty string body; the email is carried only in the URL.
     */
    public static void resetPassword(Context context, String email, Response.Listener<String> listener, Response.ErrorListener errorListener, Object tag) {
        String url = getResetPasswordUrl(email);
        TypedJsonRequest<String> resetRequest = new TypedJsonRequest<String>(Request.Method.GET, url, "", String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(resetRequest);
    }

    /**
     * Builds the change-password body by hand with two fields instead of serialising a DTO.
     */
    public static void changePassword(final String currentPassword,final String newPassword, final Response.Listener<String> listener, final AuthErrorListener errorListener, final Object tag) {
        String url = getChangePasswordUrl();
        JSONObject body = null;
        try {
            // The keys are currentPassword and newPassword, and the object's text form becomes the
            // POST body.
            body = new JSONObject();
            body.put("currentPassword",currentPassword);
            body.put("newPassword",newPassword);
        } catch (JSONException e) {
            DebugLog.e("MyPushServiceHelper", "Unable to create changePassword body", e);
        }
        AuthenticatedTypedJsonRequest<String> changePasswordRequest =
                new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, body.toString(), String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(changePasswordRequest);
    }

    /**
     * Loads the active country list for the device locale, using TypedJsonRequest with a null
     * body.
     */
    public static void getCountries(Context context, Response.Listener<List<CountryEntity>> listener, Response.ErrorListener errorListener, Object tag) {
        // Locale.getDefault().toString() gives forms such as en_US, which getCountriesUrl rewrites
        // to en-US. A locale with only a language gives just en.
        String url = getCountriesUrl(Locale.getDefault().toString());
        TypedJsonRequest<List<CountryEntity>> countriesRequest =
                new TypedJsonRequest<List<CountryEntity>>(Request.Method.GET, url, null, new TypeToken<List<CountryEntity>>(){}.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(countriesRequest);
    }

    /**
     * Turns a Volley error into text. It returns the error message if there is one; otherwise it
     * returns the response bytes decoded as UTF-8, and an empty string when neither exists. The
     * status code is only logged, not returned.
     */
    public static String parseErrorResponse(VolleyError error, String TAG) {
        String body="";
        String statusCode = "";

        try {
            // Without a network response, as when a failure happens before any reply arrives,
            // statusCode stays empty.
            if (error != null && error.networkResponse != null) {
                statusCode = String.valueOf(error.networkResponse.statusCode);
            }

            // The message takes priority over the response body when both exist.
            if (error != null && error.getMessage() != null) {
                body = error.getMessage();
            }

            // Falls back to the raw body bytes only when the message is null or empty. If
            // networkResponse is null here, including when error itself is null, the dereference
            // throws and the outer catch logs it, so the method returns an empty string.
            if (TextUtils.isEmpty(body)) {
                if (error.networkResponse.data != null) {
                    try {
                        body = new String(error.networkResponse.data, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(Exception e){
            // Logs the exception message, or a fixed text when the message is null, and carries on
            // so a result is still returned.
            DebugLog.e(TAG, null == e.getMessage() ? "Get error failed!" : e.getMessage());
        }

        // Status and body are joined with no separator, e.g. StatusCode: 404Error: Not found. With
        // no response, the line reads StatusCode: Error: followed by the body.
        DebugLog.e(TAG,"StatusCode: " + statusCode + "Error: " + body);
        return body;
    }


}
