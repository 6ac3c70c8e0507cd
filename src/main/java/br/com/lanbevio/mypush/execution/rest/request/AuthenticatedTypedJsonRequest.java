package br.com.lanbevio.mypush.execution.rest.request;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.execution.rest.auth.IReauthenticable;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends the logged-in user's token and a culture header with every request. A TOKEN_EXPIRED or
 * UNAUTHORIZED response is handed to the shared reauthenticator.
 */
public class AuthenticatedTypedJsonRequest<T> extends GZipTypedJsonRequest<T> {

	private static final String TAG = "AuthenticatedRequest";
	/**
	 * Static, so one reauthenticator serves every instance. It has to be set through
	 * setReauthenticator before an expired-token response arrives. If it is null, the exception
	 * raised below is swallowed and the parsed ApiStatusError is returned unchanged.
	 */
	protected static IReauthenticable mReauthenticator;

	/**
	 * Set the reauthenticator for expired access_token
	 * 
	 * @param reauthenticator
	 *            authentication implementation
	 */
	public static void setReauthenticator(IReauthenticable reauthenticator) {
		mReauthenticator = reauthenticator;
	}

	/**
	 * Automatically appends the access_token header with the current logged
	 * user token
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param clazz
	 *            class of the desired answer
	 * @param listener
	 *            of the request. onResponse will received an instance of "clazz"
	 * @param errorListener
	 *            of the request
	 */
	public AuthenticatedTypedJsonRequest(int method, String url, String requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, requestBody, clazz, listener, errorListener, tag);
	}

	/**
	 * Automatically appends the access_token header with the current logged
	 * user token
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param clazz
	 *            class of the desired answer
	 * @param listener
	 *            of the request. onResponse will received an instance of "clazz"
	 * @param errorListener
	 *            of the request
	 */
	public AuthenticatedTypedJsonRequest(int method, String url, String requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, requestBody, clazz, listener, errorListener, null);
	}

	/**
	 * Automatically appends the access_token header with the current logged
	 * user token
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param type
	 *            type of the desired answer
	 * @param listener
	 *            of the request. onResponse will received an instance of "type"
	 * @param errorListener
	 *            of the request
	 */
	public AuthenticatedTypedJsonRequest(int method, String url, String requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, requestBody, type, listener, errorListener, tag);
	}

	/**
	 * Automatically appends the access_token header with the current logged
	 * user token
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param type
	 *            type of the desired answer
	 * @param listener
	 *            of the request. onResponse will received an instance of "type"
	 * @param errorListener
	 *            of the request
	 */
	public AuthenticatedTypedJsonRequest(int method, String url, String requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, requestBody, type, listener, errorListener, null);
	}

	/**
	 * Automatically appends the access_token header with the current token<br/>
	 * Used for custom body with JSON inference using the annotations
	 * SerializedName and Expose
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param clazz
	 *            class of the desired answer
	 * @param listener
	 *            of the request. onResponse will received an instance of "clazz"
	 * @param errorListener
	 *            of the request
	 */
	public AuthenticatedTypedJsonRequest(int method, String url, Object requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, requestBody, clazz, listener, errorListener, tag);
	}

	/**
	 * Automatically appends the access_token header with the current token<br/>
	 * Used for custom body with JSON inference using the annotations
	 * SerializedName and Expose
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param type
	 *            type of the desired answer
	 * @param listener
	 *            of the request. onResponse will received an instance of "type"
	 * @param errorListener
	 *            of the request
	 */
	public AuthenticatedTypedJsonRequest(int method, String url, Object requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, requestBody, type, listener, errorListener, tag);
	}

	/**
	 * Automatically appends the access_token header with the current token<br/>
	 * Used for custom body with JSON inference using the annotations
	 * SerializedName and Expose
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param clazz
	 *            class of the desired answer
	 * @param listener
	 *            of the request. onResponse will received an instance of "clazz"
	 * @param errorListener
	 *            of the request
	 */
	public AuthenticatedTypedJsonRequest(int method, String url, Object requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, requestBody, clazz, listener, errorListener, null);
	}

	/**
	 * Automatically appends the access_token header with the current token<br/>
	 * Used for custom body with JSON inference using the annotations
	 * SerializedName and Expose
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param type
	 *            type of the desired answer
	 * @param listener
	 *            of the request. onResponse will received an instance of "type"
	 * @param errorListener
	 *            of the request
	 */
	public AuthenticatedTypedJsonRequest(int method, String url, Object requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, requestBody, type, listener, errorListener, null);
	}

	/**
	 * Includes the access_token header with the current user token
	 * 
	 * @see com.android.volley.Request#getHeaders()
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		UserEntity user = UserDbHelper.getUser();
		// With no user or a logged-out user, the request fails with AuthFailureError before any
		// header is built, so it is never sent without a token.
		if (user == null || !user.isLoggedIn()) {
			throw new AuthFailureError();
		}

		Map<String, String> headers = super.getHeaders();
		// A null or empty map from the parent is replaced, because Volley's default headers map is
		// an immutable empty map and put would throw on it.
		if (headers == null || headers.isEmpty()) {
			headers = new HashMap<String, String>();
		}
		headers.put("access_token", user.getToken());

		// Example: a pt_BR locale gives "pt-BR". A locale with no country gives "pt-", with a
		// trailing hyphen.
		String culture = String.format("%s-%s", Locale.getDefault().getLanguage(), Locale
				.getDefault().getCountry());
		headers.put("culture", culture);
		return headers;
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		// The parent first gunzips the body and maps auth_status or Error to an error type, so
		// only an ApiStatusError is checked for token expiry here.
		VolleyError error = super.parseNetworkError(volleyError);
		try {
			if (error instanceof ApiStatusError) {
				ApiStatusError authStatusError = (ApiStatusError) error;
				if (authStatusError.getAuthStatus().equals("TOKEN_EXPIRED")
						|| authStatusError.getAuthStatus().equals("UNAUTHORIZED")) {
					DebugLog.i(TAG, "TOKEN EXPIRED!");
					// This request is passed to the reauthenticator. RetringTokenError then
					// becomes the returned error, and AuthErrorListener ignores it.
					mReauthenticator.reauthenticate(this);
					throw new RetringTokenError();
				}
			}
		} catch (VolleyError e) {
			// This catch is how the thrown RetringTokenError becomes the result. Any other
			// exception, including one from the reauthenticator, leaves the parsed error as it
			// was.
			error = e;
		} catch (Exception e) {
		}
		return error;
	}
}
