/*
 * Sends the app's push, comment, like and feed-visibility calls to the REST host named by the
 * R.string.host resource. Each method formats a URL from that host and its ids, wraps it with an
 * HTTP method, a body and a response type in an AuthenticatedTypedJsonRequest, and adds it to
 * VolleyHelper's shared request queue. Methods therefore return at once, and results reach the
 * caller only through the listeners. Generic list responses are described with a TypeToken so the
 * element type survives erasure, while single objects use a plain class. The feed and poll fetches
 * take no error listener and fall back to genericErrorListener.
 */
package br.com.lanbevio.mypush.execution.pushnotification.model;

import android.content.Context;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.dao.PushComment;
import br.com.lanbevio.mypush.channel.dao.PushLikeComment;
import br.com.lanbevio.mypush.channel.model.UserLikeListDTO;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push Webservice class.
 *
 */
public class PushWebServiceHelper {

    private static final String TAG = "PushWebServiceHelper";

    /**
     * Only logs the error, so callers of getPushesFromChannel and getPollsFromChannel get no
     * failure callback; as a public static field, one instance serves every request that uses it.
     */
    public static AuthErrorListener genericErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e(TAG, "Unable to perform Push request", error);
        }
    };

    public static void postPublishPush(Context context, JSONObject request, Response.Listener<JSONObject> listener, AuthErrorListener errorListener, Object tag) {
        // Posts the caller's JSONObject as the body and parses the reply as a JSONObject; unlike
        // the fetches, the caller supplies the error listener here.
        String url = String.format("%s/pushes/publish", context.getString(R.string.host));

        AuthenticatedTypedJsonRequest<JSONObject> setRequest = new AuthenticatedTypedJsonRequest<JSONObject>(Request.Method.POST, url, request, JSONObject.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }

    public static void getPushesFromChannel(Context context, long idChannel, UserEntity user, long idLastUserFeed, Response.Listener<List<RecentFeedEntity>> listener, Object tag) {
        // User id comes before channel id in the path: user 42, channel 7 and idLastUserFeed 1000
        // give host/pushes/42/7/search/?lastUserFeedTime=1000. A null user throws
        // NullPointerException here, before anything is queued.
        String url = String.format("%s/pushes/%d/%d/search/?lastUserFeedTime=%d", context.getString(R.string.host), user.getId(), idChannel, idLastUserFeed);

        // The anonymous TypeToken subclass captures List<RecentFeedEntity> so the reply can be
        // parsed into typed elements.
        AuthenticatedTypedJsonRequest<List<RecentFeedEntity>> setRequest = new AuthenticatedTypedJsonRequest<List<RecentFeedEntity>>(Request.Method.GET, url, null, new TypeToken<List<RecentFeedEntity>>() {
        }.getType(), listener, genericErrorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }

    public static void getPollsFromChannel(Context context, long idChannel, UserEntity user, long idLastUserFeed, Response.Listener<JSONArray> listener, Object tag) {
        // Builds host/polls/user/{userId}/channel/{channelId}, and the reply is handed to the
        // listener as a raw JSONArray.
        String url = String.format("%s/polls/user/%d/channel/%d", context.getString(R.string.host), user.getId(), idChannel);

        AuthenticatedTypedJsonRequest<JSONArray> setRequest = new AuthenticatedTypedJsonRequest<JSONArray>(Request.Method.GET, url, null, JSONArray.class, listener, genericErrorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }

    public static void setReadFeed(Context context, long idChannel, UserEntity user, long idLastUserFeed, Response.Listener<String> listener, AuthErrorListener errorListener, Object tag) {
        // For user 42, channel 7 and feed 1000, this posts to
        // host/pushes/user/42/channels/7/read/1000 with an empty string body and reads the reply
        // as a String.
        String url = String.format("%s/pushes/user/%d/channels/%d/read/%d", context.getString(R.string.host), user.getId(), idChannel, idLastUserFeed);
        AuthenticatedTypedJsonRequest<String> setRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, "", String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }

    public static void setPushesHidden(Context context, long userId, long channelId, List<Long> userFeedIds, Response.Listener<String> listener, AuthErrorListener errorListener, Object tag) {
        String url = String.format("%s/pushes/user/%d/channel/%d/hideUserFeeds", context.getString(R.string.host), userId, channelId);

        JSONArray data = null;
        try {
            // Serializes the ids as a JSON array, so a list holding 3 and 5 becomes the body
            // [3,5].
            data = new JSONArray(userFeedIds);
        } catch (Exception e) {
            DebugLog.e(TAG, "Unable to create setPushesHidden body", e);
        }

        AuthenticatedTypedJsonRequest<String> setRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, data.toString(), String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }

    public static void setAllPushesHiddenFromChannel(Context context, long channelId, long userId, Response.Listener<String> listener, AuthErrorListener errorListener, Object tag) {
        // The parameters take channelId before userId, but the path puts the user first: channelId
        // 7 and userId 42 give host/pushes/user/42/channel/7/hideAllUserFeeds.
        String url = String.format("%s/pushes/user/%d/channel/%d/hideAllUserFeeds", context.getString(R.string.host), userId, channelId);
        AuthenticatedTypedJsonRequest<String> setRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, "", String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }

    public static void setAllPushesHidden(Context context, long userId, Response.Listener<String> listener, AuthErrorListener errorListener, Object tag) {
        // This is the only hide call with no channel in its path, so it targets all of the user's
        // feeds.
        String url = String.format("%s/pushes/user/%d/hideAllUserFeeds", context.getString(R.string.host), userId);
        AuthenticatedTypedJsonRequest<String> setRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, "", String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }

    public static void getPushComments(Context context, long pushId, long pageSize, long page, Response.Listener<List<PushComment>> listener, AuthErrorListener errorListener, Object tag) {
        // The signature takes pageSize before page, while the query string lists page first:
        // pageSize 20 and page 2 give ?orderType=DESC&page=2&pageSize=20. The order is fixed to
        // descending.
        String url = String.format("%s/pushes/%d/comments?orderType=DESC&page=%d&pageSize=%d", context.getString(R.string.host), pushId, page, pageSize);

        AuthenticatedTypedJsonRequest<List<PushComment>> getRequest = new AuthenticatedTypedJsonRequest<List<PushComment>>(Request.Method.GET, url, "", new TypeToken<List<PushComment>>() {
        }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(getRequest);
    }

    public static void sendPushComments(Context context, PushComment pushComment, Response.Listener<PushComment> listener, AuthErrorListener errorListener, Object tag) {
        String url = String.format("%s/pushes/comment", context.getString(R.string.host));
        // The PushComment itself is the request body, and the reply is parsed back into a
        // PushComment, so the listener receives the server's version.
        AuthenticatedTypedJsonRequest<PushComment> setRequest = new AuthenticatedTypedJsonRequest<PushComment>(Request.Method.POST, url, pushComment, PushComment.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }

    public static void updatePushComment(Context context, PushComment pushComment, Response.Listener<PushComment> listener, AuthErrorListener errorListener, Object tag) {
        // Body and reply are handled as in sendPushComments; only the path differs.
        String url = String.format("%s/pushes/comment/update", context.getString(R.string.host));
        AuthenticatedTypedJsonRequest<PushComment> setRequest = new AuthenticatedTypedJsonRequest<PushComment>(Request.Method.POST, url, pushComment, PushComment.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }

    public static void deletePushComment(Context context, long commentId, Response.Listener<String> listener, AuthErrorListener errorListener, Object tag) {
        String url = String.format("%s/pushes/comment/%d/delete/", context.getString(R.string.host), commentId);
        // Deletion is a POST to the comment's delete path with an empty body, not an HTTP DELETE.
        AuthenticatedTypedJsonRequest<String> deleteRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, "", String.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(deleteRequest);
    }

    public static void getPushLikesAndComments(Context context, long[] pushesId, Response.Listener<List<PushLikeComment>> listener, AuthErrorListener errorListener, Object tag) {
        String url = String.format("%s/pushes/likesAndComments", context.getString(R.string.host));
        // The array of push ids is the POST body, so one request asks about several pushes, and
        // the reply is a list of PushLikeComment.
        AuthenticatedTypedJsonRequest<List<PushLikeComment>> getRequest = new AuthenticatedTypedJsonRequest<List<PushLikeComment>>(Request.Method.POST, url, pushesId, new TypeToken<List<PushLikeComment>>() {
        }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(getRequest);
    }

    public static void likeUnlikePush(Context context, long pushId, boolean like, Response.Listener<PushLikeComment> listener, AuthErrorListener errorListener, Object tag) {
        // The flag picks the last path segment: pushId 9 with true gives host/pushes/9/like, and
        // with false host/pushes/9/unlike.
        String url = String.format("%s/pushes/%d/%s", context.getString(R.string.host), pushId, (like) ? "like" : "unlike");
        AuthenticatedTypedJsonRequest<PushLikeComment> getRequest = new AuthenticatedTypedJsonRequest<PushLikeComment>(Request.Method.POST, url, "", PushLikeComment.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(getRequest);
    }

    public static void getPushesLikeList(Context context, Long pushId, String orderType, int page, int pageSize, Response.Listener<List<UserLikeListDTO>> listener, AuthErrorListener errorListener, Object tag) {
        // orderType goes into the query string as given: DESC, page 1 and pageSize 20 give
        // ?orderType=DESC&page=1&pageSize=20, and the full URL is then logged at verbose level.
        String url = String.format("%s/pushes/%d/likes?orderType=%s&page=%d&pageSize=%d", context.getString(R.string.host), pushId, orderType, page, pageSize);
        DebugLog.v("URL", "My url is: " + url);

        AuthenticatedTypedJsonRequest<List<UserLikeListDTO>> getRequest = new AuthenticatedTypedJsonRequest<List<UserLikeListDTO>>(Request.Method.GET, url, null, new TypeToken<List<UserLikeListDTO>>() {
        }.getType(), listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(getRequest);
    }

    public static void markeAllPushAsRead(Context context, Long userId, Long channelId, Response.Listener<Boolean> listener, AuthErrorListener errorListener, Object tag) {
        String url = String.format("%s/pushes/user/%d/channels/%d/readall", context.getString(R.string.host), userId, channelId);
        // A bare Object is passed as the body of this POST, and the reply is read as a Boolean.
        AuthenticatedTypedJsonRequest<Boolean> setRequest = new AuthenticatedTypedJsonRequest<Boolean>(Request.Method.POST, url, new Object(), Boolean.class, listener, errorListener, tag);
        VolleyHelper.getRequestQueue().add(setRequest);
    }
}
