/*
 * Sends a global search as a POST to the host's search/global path. The typed result or the error
 * goes back through the caller's listeners. The method only queues the request and returns at
 * once.
 */
package br.com.lanbevio.mypush.search;

import android.content.Context;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;
import br.com.lanbevio.mypush.search.model.GlobalSearchRequest;
import br.com.lanbevio.mypush.search.model.GlobalSearchResult;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

public class SearchWebServiceHelper {

	public static void globalSearch(Context context, GlobalSearchRequest request,
									Response.Listener<GlobalSearchResult> listener, AuthErrorListener errListener, Object tag){

		// The base comes from the host string resource, so a host value h gives h/search/global.
		String url = String.format("%s/search/global",context.getString(R.string.host));
		AuthenticatedTypedJsonRequest<GlobalSearchResult> authRequest = new AuthenticatedTypedJsonRequest<GlobalSearchResult>
				(Request.Method.POST, url, request, GlobalSearchResult.class, listener, errListener, tag);
		// Enqueuing is the last step, so the outcome reaches the caller only later through
		// listener or errListener, never as a return value.
		RequestQueue requestQueue = VolleyHelper.getRequestQueue();
		requestQueue.add(authRequest);

	}

}
