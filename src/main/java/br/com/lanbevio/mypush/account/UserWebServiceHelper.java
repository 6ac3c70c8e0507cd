/*
 * Builds and queues HTTP calls to the account, user, world and channel endpoints of the server
 * whose base address is the host string resource. Each public method formats a URL from that host
 * plus path and query values and may build a JSON body, either by hand with JSONObject, with Gson
 * from a model, or by handing the model object to the request. It then wraps everything in a typed
 * request and adds it to the shared Volley queue. Results arrive later through the caller's
 * listeners, never as return values. Signup, activation and reset calls use TypedJsonRequest with
 * a plain ErrorListener, while calls for a logged-in user use AuthenticatedTypedJsonRequest with
 * an AuthErrorListener.
 */
package br.com.lanbevio.mypush.account;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.pushnotification.GCMRegister;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;
import br.com.lanbevio.mypush.execution.rest.request.TypedJsonRequest;
import br.com.lanbevio.mypush.world.model.CountryEntity;
import br.com.lanbevio.mypush.profile.model.RegisterNewUserRequest;
import br.com.lanbevio.mypush.profile.model.UserDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;
import br.com.lanbevio.mypush.util.NoneTimezoneDateDeserializer;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWebServiceHelper {

    private static final String TAG = "UserWebServiceHelper";
    /**
     * Sent as the deviceType value in the registerDevice body.
     */
    public final static int ANDROID_TYPE = 0;

    /**
     * Gson serializes the whole UserEntity, and the result is parsed back into a JSONObject so a
     * culture key can be added before the body is posted as a string. Culture is the device
     * locale's language code, for example "pt" for a Portuguese locale.
     */
    public static void registerUser(Context context, UserEntity user, Listener<String> listener, ErrorListener errorListener,
            Object tag) {

        String url = String.format("%s/account/user/new", context.getString(R.string.host));

        JSONObject body = null;
        try {
            // The round trip through a JSON string makes the Gson field names of UserEntity into
            // keys that body.put can then extend.
            body = new JSONObject(new Gson().toJson(user));
            String culture = context.getResources().getConfiguration().locale.getLanguage();
            body.put("culture", culture);
        } catch (JSONException e) {
            DebugLog.e(TAG, "Unable to create registerUser body", e);
        }

        TypedJsonRequest<String> registerUser = new TypedJsonRequest<>(Request.Method.POST, url, body.toString(),
                String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(registerUser);

    }

    /**
     * The RegisterNewUserRequest object itself is the body, so its serialization is left to
     * TypedJsonRequest. Unlike registerNewUser, this method does not set culture.
     */
    public static void preRegisterNewUser(Context context, RegisterNewUserRequest user, Listener<String> listener,
            ErrorListener errorListener, Object tag) {

        String url = String.format("%s/account/user/partialregister/new", context.getString(R.string.host));

        TypedJsonRequest<String> registerUser = new TypedJsonRequest<>(Request.Method.POST, url, user, String.class, listener,
                errorListener, tag);
        VolleyHelper.getRequestQueue().add(registerUser);

    }

    /**
     * Phone number, code and the force flag travel only as query parameters, and the body is an
     * empty string. String.format inserts the values verbatim, and isForced becomes the text
     * "true" or "false", for example forceActivation=true.
     */
    public static void validateNewUser(Context context, String phoneNumber, String activationCode, boolean isForced, Listener<String> listener,
            ErrorListener errorListener, Object tag) {

        String url = String.format("%s/account/newuser/activation?phoneNumber=%s&activationCode=%s&forceActivation=%s", context.getString(R.string.host),
                phoneNumber, activationCode, String.valueOf(isForced));

        TypedJsonRequest<String> validateRequest = new TypedJsonRequest<>(Request.Method.POST, url, "", String.class, listener,
                errorListener, tag);

        VolleyHelper.getRequestQueue().add(validateRequest);
    }

    public static void registerNewUser(Context context, RegisterNewUserRequest user, Listener<String> listener,
            ErrorListener errorListener, Object tag) {

        String url = String.format("%s/account/newuser/new", context.getString(R.string.host));

        // Culture is written into the caller's own request object before it is handed to the
        // request, so the caller sees the changed field afterwards.
        String culture = context.getResources().getConfiguration().locale.getLanguage();
        user.culture = culture;

        TypedJsonRequest<String> registerUser = new TypedJsonRequest<>(Request.Method.POST,
                url, user, String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(registerUser);

    }

    /**
     * The reply body is decoded as a Boolean and handed to the listener. The user name goes into
     * the query string exactly as given.
     */
    public static void verifyUserName(Context context, String username, Listener<Boolean> listener,
            ErrorListener errorListener, Object tag) {

        String url = String.format("%s/account/user/validate?userName=%s", context.getString(R.string.host), username);

        TypedJsonRequest<Boolean> verifyRequest = new TypedJsonRequest<>(Request.Method.POST, url, "", Boolean.class,
                listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(verifyRequest);

    }

    /**
     * Same endpoint as getCountriesList, but the listener receives the raw JSONArray with no model
     * mapping. The null body fits a GET.
     */
    public static void getCountries(Context context, Listener<JSONArray> listener, ErrorListener errorListener, Object tag) {
        String url = String.format("%s/world/countries/active", context.getString(R.string.host));

        TypedJsonRequest<JSONArray> countryRequest = new TypedJsonRequest<>(Request.Method.GET, url, null, JSONArray.class, listener,
                errorListener, tag);

        VolleyHelper.getRequestQueue().add(countryRequest);
    }

    /**
     * Same endpoint as getCountries, but Gson maps the reply into CountryEntity objects.
     */
    public static void getCountriesList(Context context, Listener<List<CountryEntity>> listener,
            ErrorListener errorListener, Object tag) {
        String url = String.format("%s/world/countries/active", context.getString(R.string.host));

        // The anonymous TypeToken subclass keeps the full generic type List<CountryEntity> at
        // runtime, which a plain Class object cannot express, so the request can decode a typed
        // list.
        TypedJsonRequest<List<CountryEntity>> countryRequest = new TypedJsonRequest<List<CountryEntity>>(Request.Method.GET, url, null,
                new TypeToken<List<CountryEntity>>(){}.getType(), listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(countryRequest);
    }

    /**
     * Differs from validateNewUser in its path, account/user/activation, and in having no force
     * flag. Phone number and code are read from the UserActivation object.
     */
    public static void validateUser(Context context, UserActivation user, Listener<String> listener, ErrorListener errorListener,
            Object tag) {

        String url = String.format("%s/account/user/activation?phoneNumber=%s&activationCode=%s", context.getString(R.string.host),
                user.getPhoneNumber(), user.getActivationCode());

        TypedJsonRequest<String> validateRequest = new TypedJsonRequest<>(Request.Method.POST, url, "", String.class, listener,
                errorListener, tag);

        VolleyHelper.getRequestQueue().add(validateRequest);
    }

    /**
     * Only the phone number from UserActivation is used, as a query parameter of an empty-body
     * POST.
     */
    public static void reactivationCode(Context context, UserActivation user, Listener<String> listener,
            ErrorListener errorListener, Object tag) {

        String url = String.format("%s/account/user/reactivation?phoneNumber=%s", context.getString(R.string.host),
                user.getPhoneNumber());

        TypedJsonRequest<String> reactivateRequest = new TypedJsonRequest<>(Request.Method.POST, url, "", String.class,
                listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(reactivateRequest);
    }

    public static void resetPassword(Context context, String email, Listener<String> listener, ErrorListener errorListener,
            Object tag) {

        // The email reaches the URL only by replacing "{email}" in the account_reset_password
        // resource text. The format string has just two %s slots, so the third argument is not
        // placed by the format.
        String url = String.format("%s%s", context.getString(R.string.host), context.getString(R.string.account_reset_password),
                email).replace("{email}", email);

        // The POST carries an empty body, so everything the server gets comes from the URL.
        TypedJsonRequest<String> resetRequest = new TypedJsonRequest<>(Request.Method.POST, url, "", String.class, listener,
                errorListener, tag);

        VolleyHelper.getRequestQueue().add(resetRequest);

    }

    /**
     * Activation code, cpf and new password go in a JSON body through the unauthenticated
     * TypedJsonRequest, unlike changePassword.
     */
    public static void confirmResetPassword(Context context, String activationCode, String cpf, String newPassword,
            Listener<String> listener, ErrorListener errorListener, Object tag) {

        String url = String.format("%s/account/user/resetchangepassword", context.getString(R.string.host));

        // The body starts as an empty object. If a put throws, the request still goes out with
        // whatever keys were added before the failure.
        JSONObject body = new JSONObject();
        try {
            body = new JSONObject();
            body.put("activationCode", activationCode);
            body.put("cpf", cpf);
            body.put("newPassword", newPassword);

        } catch (Exception e) {
            DebugLog.e(TAG, "Unable to create confirmResetPassword body", e);
        }

        TypedJsonRequest<String> resetRequest = new TypedJsonRequest<>(Request.Method.POST, url, body.toString(), String.class,
                listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(resetRequest);

    }

    /**
     * The "me" path selects the authenticated user, and the reply is decoded into UserDTO.
     */
    public static void getUserProfile(Context context, Listener<UserDTO> listener, AuthErrorListener errorListener,
            Object tag) {

        String url = String.format("%s/users/me", context.getString(R.string.host));

        AuthenticatedTypedJsonRequest<UserDTO> profileRequest = new AuthenticatedTypedJsonRequest<>(Request.Method.GET, url, null,
                UserDTO.class, listener, errorListener, tag);

        // Dates in the reply are parsed with NoneTimezoneDateDeserializer. It is installed before
        // add so it is in place whenever the queue parses the response.
        profileRequest.setDateDeserializer(new NoneTimezoneDateDeserializer());

        VolleyHelper.getRequestQueue().add(profileRequest);

    }

    /**
     * Same pattern as getUserProfile, on the work path, decoded into UserWorkProfileDTO.
     */
    public static void getUserWorkProfile(Context context, Listener<UserWorkProfileDTO> listener, AuthErrorListener errorListener,
            Object tag) {

        String url = String.format("%s/users/work/me", context.getString(R.string.host));

        AuthenticatedTypedJsonRequest<UserWorkProfileDTO> profileRequest = new AuthenticatedTypedJsonRequest<>(Request.Method.GET, url,
                null, UserWorkProfileDTO.class, listener, errorListener, tag);

        profileRequest.setDateDeserializer(new NoneTimezoneDateDeserializer());

        VolleyHelper.getRequestQueue().add(profileRequest);

    }

    /**
     * Note the parameter order, with userName before context. The name is placed in the path, for
     * example host + "/users/ana/work".
     */
    public static void getUserWorkProfileByUserName(String userName, Context context, Listener<UserWorkProfileDTO> listener,
            AuthErrorListener errorListener, Object tag) {

        String url = String.format("%s/users/%s/work", context.getString(R.string.host), userName);

        AuthenticatedTypedJsonRequest<UserWorkProfileDTO> profileRequest = new AuthenticatedTypedJsonRequest<>(Request.Method.GET, url,
                null, UserWorkProfileDTO.class, listener, errorListener, tag);

        profileRequest.setDateDeserializer(new NoneTimezoneDateDeserializer());

        VolleyHelper.getRequestQueue().add(profileRequest);

    }

    /**
     * The query text is placed in the param query value as given. The reply is a list decoded
     * through a TypeToken, and no date deserializer is set here.
     */
    public static void getUserWorkAutoComplete(
            Context context,
            String query,
            Listener<List<WorkKeywordDTO>> listener,
            AuthErrorListener errorListener,
            Object tag) {

        String url = String.format("%s/users/work/keyword/autocomplete?param=%s", context.getString(R.string.host), query);

        AuthenticatedTypedJsonRequest<List<WorkKeywordDTO>> profileRequest =
                new AuthenticatedTypedJsonRequest<List<WorkKeywordDTO>>(
                        Request.Method.GET,
                        url,
                        null,
                        new TypeToken<List<WorkKeywordDTO>>(){}.getType(),
                        listener,
                        errorListener,
                        tag);
        VolleyHelper.getRequestQueue().add(profileRequest);

    }

    /**
     * Current and new password are sent as a JSON body of an authenticated POST.
     */
    public static void changePassword(Context context, String currentPassword, String newPassword, String token,
            Listener<String> listener, AuthErrorListener errorListener, Object tag) {

        String url = String.format("%s/account/user/changepassword", context.getString(R.string.host));

        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("currentPassword", currentPassword);
            body.put("newPassword", newPassword);
        } catch (JSONException e) {
            DebugLog.e(TAG, "Unable to create changePassword body", e);
        }

        AuthenticatedTypedJsonRequest<String> changePasswordRequest = new AuthenticatedTypedJsonRequest<>(Request.Method.POST, url,
                body.toString(), String.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(changePasswordRequest);

    }

    /**
     * Registers this device for push under the given user id by posting a JSON body with a null
     * id, the Android type, the GCM registration id as endpoint, the OS release, the app version
     * string and the device model.
     */
    public static void registerDevice(Context context, long userId, Listener<String> listener, AuthErrorListener errorListener, Object tag) {

        String url = String.format("%s/users/%d/device/registration", context.getString(R.string.host), userId);

        JSONObject body = new JSONObject();
        try {

            // JSONObject.NULL keeps the id key in the output as an explicit JSON null. In
            // org.json, putting a plain Java null removes the key instead.
            body.put("id", JSONObject.NULL);
            body.put("deviceType", ANDROID_TYPE);
            body.put("endpoint", GCMRegister.getRegistrationId(context));
            body.put("operatingSystem", Build.VERSION.RELEASE);
            body.put("versionMyPush", context.getString(R.string.app_version));
            body.put("cellularModel", Build.MODEL);

        } catch (Exception e) {
            DebugLog.e(TAG, "Unable to create registerDevice body", e);
        }

        AuthenticatedTypedJsonRequest<String> registerDeviceReques = new AuthenticatedTypedJsonRequest<>(Request.Method.POST, url,
                body.toString(), String.class, listener, errorListener, tag);
        // Volley uses a 20 000 ms first timeout and allows 2 retries. With a backoff multiplier of
        // 1.0 each retry doubles the timeout, so up to three attempts wait 20 s, 40 s and 80 s.
        registerDeviceReques.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1.0f));

        VolleyHelper.getRequestQueue().add(registerDeviceReques);

    }

    /**
     * Sends nothing unless a stored user exists, that user is logged in, and a location was given.
     * The call passes no tag or error listener of its own.
     */
    public static void sendUserLocation(Context context, Location location) {

        // The user comes from the local database helper rather than from a parameter, and its id
        // goes into the track path.
        UserEntity user = UserDbHelper.getUser();

        if (user != null && user.isLoggedIn()) {
            if (location != null) {

                @SuppressWarnings("unused")
                Date now = new Date();

                String url = String.format("%s/users/%d/track", context.getString(R.string.host), user.getId());

                JSONObject body = new JSONObject();
                try {
                    // The radius value is the Location accuracy, which Android reports in meters.
                    body.put("latitude", location.getLatitude());
                    body.put("longitude", location.getLongitude());
                    body.put("radius", location.getAccuracy());
                } catch (Exception e) {
                    DebugLog.e(TAG, "Unable to create sendUserLocation body", e);
                }

                AuthenticatedTypedJsonRequest<String> sendLocationRequest = new AuthenticatedTypedJsonRequest<>(Request.Method.POST, url,
                        body.toString(), String.class, new Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                // The reply is only logged, and nothing is passed back to the
                                // caller.
                                DebugLog.i(TAG, "User location sent: " + response);
                            }
                        }, null, null);

                VolleyHelper.getRequestQueue().add(sendLocationRequest);

            }
        }

    }

    /**
     * The whole list of SearchByPhone entries is the POST body. The reply is decoded into a list
     * of UserMobileMatch, and this constructor variant takes no tag.
     */
    public static void searchUsersByPhone(Context context, List<SearchByPhone> search, Listener<List<UserMobileMatch>> listener,
            AuthErrorListener errorListener) {

        String url = String.format("%s/users/searchByPhones", context.getString(R.string.host));

        AuthenticatedTypedJsonRequest<List<UserMobileMatch>> searchRequest = new AuthenticatedTypedJsonRequest<List<UserMobileMatch>>(
                Request.Method.POST, url, search, new TypeToken<List<UserMobileMatch>>(){}.getType(), listener, errorListener);

        VolleyHelper.getRequestQueue().add(searchRequest);

    }

    /**
     * Identical to searchUsersByPhone except for the searchPhones path.
     */
    public static void searchPhones(Context context, List<SearchByPhone> search, Listener<List<UserMobileMatch>> listener,
            AuthErrorListener errorListener) {

        String url = String.format("%s/users/searchPhones", context.getString(R.string.host));

        AuthenticatedTypedJsonRequest<List<UserMobileMatch>> searchRequest = new AuthenticatedTypedJsonRequest<List<UserMobileMatch>>(
                Request.Method.POST, url, search, new TypeToken<List<UserMobileMatch>>(){}.getType(), listener, errorListener);

        VolleyHelper.getRequestQueue().add(searchRequest);

    }

    /**
     * The four channel methods differ only in the URL they build. The ids are formatted with %d,
     * so user 7 and channel 42 give host + "/users/7/channels/42/block".
     */
    public static void blockChannel(Context context, UserEntity user, long channelId, Listener<String> listener,
            AuthErrorListener errorListener) {

        String url = String.format("%s/users/%d/channels/%d/block", context.getString(R.string.host), user.getId(), channelId);

        channelAction(url, listener, errorListener);

    }

    public static void unblockChannel(Context context, UserEntity user, long channelId, Listener<String> listener,
            AuthErrorListener errorListener) {

        String url = String.format("%s/users/%d/channels/%d/unblock", context.getString(R.string.host), user.getId(), channelId);

        channelAction(url, listener, errorListener);

    }

    public static void subscribe(Context context, UserEntity user, long channelId, Listener<String> listener,
            AuthErrorListener errorListener) {

        // Subscriptions use their own path segment, subscriptions, instead of channels.
        String url = String.format("%s/users/%d/subscriptions/%d/subscribe", context.getString(R.string.host), user.getId(), channelId);

        channelAction(url, listener, errorListener);

    }

    public static void unsubscribe(Context context, UserEntity user, long channelId, Listener<String> listener,
            AuthErrorListener errorListener) {

        String url = String.format("%s/users/%d/subscriptions/%d/unsubscribe", context.getString(R.string.host), user.getId(), channelId);

        channelAction(url, listener, errorListener);

    }

    /**
     * Shared sender for the channel actions. It makes an authenticated POST with an empty body and
     * no tag, and the reply is delivered as a String.
     */
    private static void channelAction(String url, Listener<String> listener, AuthErrorListener errorListener) {

        AuthenticatedTypedJsonRequest<String> channelRequest = new AuthenticatedTypedJsonRequest<>(Request.Method.POST, url, "",
                String.class, listener, errorListener);

        VolleyHelper.getRequestQueue().add(channelRequest);

    }

    public static void silenceUnsilence(Context context, long channelId, boolean silence, Listener<String> listener,
            AuthErrorListener errorListener) {

        // No user id appears in this path. The boolean is formatted with %s, so silence=true or
        // silence=false is sent.
        String url = String.format("%s/channels/%d/silence?silence=%s", context.getString(R.string.host), channelId, silence);

        channelAction(url, listener, errorListener);

    }
}
