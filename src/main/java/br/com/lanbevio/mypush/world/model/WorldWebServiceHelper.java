/*
 * Queues an authenticated GET to the world autocomplete endpoint; parsed results go to listener
 * and auth failures to authErrorListener.
 */
package br.com.lanbevio.mypush.world.model;

import android.content.Context;
import android.net.Uri;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.util.Locale;

public class WorldWebServiceHelper {

    public static void getWorldAutoComplete(Context context, String query, Response.Listener<WorldQueryResponse> listener,
                                            AuthErrorListener authErrorListener, Object tag) {
        // Uri.encode escapes the query, so "rock & roll" is sent as "rock%20%26%20roll"; Locale.US
        // keeps the formatting the same on every device.
        String worldAutoComplete = String.format(Locale.US, "%s/world/autocomplete?param=%s",
                context.getString(R.string.host), Uri.encode(query));

        // A GET carries no body, hence null; responses are mapped onto WorldQueryResponse.
        AuthenticatedTypedJsonRequest<WorldQueryResponse> getRequest = new AuthenticatedTypedJsonRequest<>(Request.Method.GET,
                worldAutoComplete, null, WorldQueryResponse.class, listener, authErrorListener, tag);

        // Returns at once; the shared Volley queue sends the request and delivers the response
        // later.
        VolleyHelper.getRequestQueue().add(getRequest);
    }

}
