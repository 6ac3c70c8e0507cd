package br.com.lanbevio.mypush.execution.rest.request;

import android.content.Context;

import br.com.lanbevio.mypush.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.velnenix.tech.instrumentation.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login request. It extends TypedJsonRequest directly, so it sends no access_token header and does
 * no gzip handling.
 */
public class AuthenticationRequest extends TypedJsonRequest<AuthResult> {

	public static final String TAG = "AuthenticationRequest";

	private AuthenticationRequest(int method, String url, String requestBody,
			Response.Listener<AuthResult> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, requestBody, AuthResult.class, listener, errorListener, tag);
		// Replaces the parent's 20000 ms, one-retry policy. With a 5000 ms timeout, 2 retries and
		// backoff 1.0, each of up to 3 attempts waits 5 s.
		setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
	}

	/**
	 * Creates an authentication request.
	 * 
	 * @param context
	 *            android context
	 * @param username
	 *            user login
	 * @param password
	 *            user password
	 * @param listener
	 *            of the request
	 * @param errorListener
	 *            of the request
	 * @return the created request
	 */
	public static AuthenticationRequest build(Context context, String username, String password,
			Response.Listener<AuthResult> listener, Response.ErrorListener errorListener, Object tag) {
		// Creates the request body
		String body = null;
		try {
			// Gets the culture to be sent
			String culture = context.getResources().getConfiguration().locale.getLanguage();
			// Creates the body to be sent to the server
			JSONObject aux = new JSONObject();
			aux.put("userName", username);
			aux.put("password", password);
			aux.put("culture", culture);
			body = aux.toString();
		} catch (JSONException e) {
			// If building the JSON fails, body stays null and the request is still created and
			// sent.
			DebugLog.e(TAG, "Unable to parse user body", e);
		}

		String url = context.getResources().getString(R.string.host) + "/account/login";
		return new AuthenticationRequest(Request.Method.POST, url, body,
				listener, errorListener, tag);
	}

	/**
	 * Defines the request priority as Immediate, independent from the priority of other requests
	 */
	@Override
	public Request.Priority getPriority() {
		return Priority.IMMEDIATE;
	}
}
