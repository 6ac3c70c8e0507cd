package br.com.lanbevio.mypush.chat.media.model;

import android.content.Context;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.util.Locale;

/**
 * Requests the server permission to send media files
 *
 */
public class ChatMediaWebServiceHelper {

    private static final String TAG = "ChatMediaWebServiceHelper";

    /**
     * Asks the server for permission to upload a media file
     *
     * @param context  context
     * @param request  media upload request
     * @param listener listener specifying what needs to be performed after a successful response
     * @param errorListener listener specifying what needs to be perform after an error
     * @param tag      tag
     * @return the queued request
     */
    public static AuthenticatedTypedJsonRequest<String> getMediaPermission(Context context, CreateChatMediaRequest request,
                                                                           Response.Listener<String> listener,
                                                                           AuthErrorListener errorListener,
                                                                           Object tag) {
        // Locale.US keeps the formatting the same on every device locale. The host comes from a
        // string resource and the path is appended to it.
        String url = String.format(Locale.US, "%s/ejabberd/chat/file", context.getString(R.string.host));

        AuthenticatedTypedJsonRequest<String> postRequest = new AuthenticatedTypedJsonRequest<String>(
                                                                                Request.Method.POST,
                                                                                url,
                                                                                request,
                                                                                String.class,
                                                                                listener,
                                                                                errorListener,
                                                                                tag);

        // The first attempt times out after 300000 ms (5 minutes), and there is one retry. Volley
        // adds timeout × multiplier per retry, so a multiplier of 1 gives the retry 600000 ms. The
        // body can carry the whole media in base64.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        // The request is queued here and tagged with the caller's tag, so the caller can cancel it
        // later with cancelAll(tag).
        VolleyHelper.getRequestQueue().add(postRequest);
        return postRequest;
    }
}
