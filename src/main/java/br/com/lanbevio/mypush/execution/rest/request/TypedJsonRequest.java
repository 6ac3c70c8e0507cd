package br.com.lanbevio.mypush.execution.rest.request;

import android.text.TextUtils;

import br.com.lanbevio.mypush.util.DateDeserializer;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSyntaxException;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to be used when the answer is just a simple POJO object or a JSON
 * String
 * 
 */
public class TypedJsonRequest<T> extends JsonRequest<T> {

	private static final String TAG = "TypedJsonRequest";
	protected Type mType;
	protected Class<?> mClass;
	protected JsonDeserializer<Date> dateDeserializer;

	/**
	 * Creates a request. In case of a success, a POJO object of the type
	 * indicated by "clazz" will be passed to "listener".
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param listener
	 *            of the request, onResponse will received an instance of
	 *            "clazz"
	 * @param errorListener
	 *            of the request
	 */
	public TypedJsonRequest(int method, String url, String requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		// Creates the base request
		super(method, url, requestBody, listener, errorListener);
		mClass = clazz;
		setTag(tag);
		// Every request starts with a 20000 ms timeout, 1 retry and backoff 1.0. Subclasses
		// replace this by setting their own policy after calling super.
		setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
	}

	/**
	 * Creates a request. In case of a success, a POJO object of the type
	 * indicated by "clazz" will be passed to "listener".
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param listener
	 *            of the request, onResponse will received an instance of
	 *            "clazz"
	 * @param errorListener
	 *            of the request
	 */
	public TypedJsonRequest(int method, String url, String requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, requestBody, clazz, listener, errorListener, null);
	}

	/**
	 * Creates a request. Uses the type to create the answer as a POJO object
	 * that will be passed to "listener".
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param type
	 *            type of the expected response
	 * @param listener
	 *            of the request, onResponse will received an instance of "type"
	 * @param errorListener
	 *            of the request
	 */
	public TypedJsonRequest(int method, String url, String requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		// Creates the base request
		this(method, url, requestBody, Type.class, listener, errorListener, tag);
		// Type.class in mClass marks that mType holds the real target. parseNetworkResponse checks
		// for it. mType is set right after the chained constructor, before any response can be
		// parsed.
		mType = type;
	}

	/**
	 * Creates a request. Uses the type to create the answer as a POJO object
	 * that will be passed to "listener".
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param type
	 *            type of the expected response
	 * @param listener
	 *            of the request, onResponse will received an instance of "type"
	 * @param errorListener
	 *            of the request
	 */
	public TypedJsonRequest(int method, String url, String requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, requestBody, type, listener, errorListener, null);
	}

	/**
	 * Creates a request. In case of a success, a POJO object of the type
	 * indicated by "clazz" will be passed to "listener".
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param listener
	 *            of the request, onResponse will received an instance of
	 *            "clazz"
	 * @param errorListener
	 *            of the request
	 */
	public TypedJsonRequest(int method, String url, Object requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		// The cast picks the String constructor, so this one does not call itself. The base
		// request gets no body, and getBody serializes mCustomBody instead.
		this(method, url, (String) null, clazz, listener, errorListener, tag);
		mCustomBody = requestBody;
	}

	/**
	 * Creates a request. Uses the type to create the answer as a POJO object
	 * that will be passed to "listener".
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param type
	 *            type of the expected response
	 * @param listener
	 *            of the request, onResponse will received an instance of "type"
	 * @param errorListener
	 *            of the request
	 */
	public TypedJsonRequest(int method, String url, Object requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		this(method, url, requestBody, Type.class, listener, errorListener, tag);
		mType = type;
	}

	/**
	 * Creates a request. In case of a success, a POJO object of the type
	 * indicated by "clazz" will be passed to "listener".
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param listener
	 *            of the request, onResponse will received an instance of
	 *            "clazz"
	 * @param errorListener
	 *            of the request
	 */
	public TypedJsonRequest(int method, String url, Object requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, requestBody, clazz, listener, errorListener, null);
	}

	/**
	 * Creates a request. Uses the type to create the answer as a POJO object
	 * that will be passed to "listener".
	 * 
	 * @param method
	 *            {@link Request.Method}
	 * @param url
	 *            absolute url of the service
	 * @param requestBody
	 *            body to be sent to the server via post
	 * @param type
	 *            type of the expected response
	 * @param listener
	 *            of the request, onResponse will received an instance of "type"
	 * @param errorListener
	 *            of the request
	 */
	public TypedJsonRequest(int method, String url, Object requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, requestBody, type, listener, errorListener, null);
	}

	/**
	 * Set only by the Object-body constructors. When it is not null, getBody uses it instead of
	 * the String body.
	 */
	protected Object mCustomBody;

	@Override
	public byte[] getBody() {
		if (mCustomBody != null) {
			String json = null;
			try {
				if (mCustomBody instanceof JSONArray) {
					json = ((JSONArray) mCustomBody).toString();
				} else if (mCustomBody instanceof JSONObject) {
					json = ((JSONObject) mCustomBody).toString();
				} else {
					// Other objects go through a plain Gson instance. The date deserializer set
					// for responses does not apply to request bodies.
					json = new Gson().toJson(mCustomBody).toString();
				}
				// PROTOCOL_CHARSET is JsonRequest's charset, utf-8.
				return json == null ? null : json.getBytes(PROTOCOL_CHARSET);
			} catch (UnsupportedEncodingException uee) {
				VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
						json, PROTOCOL_CHARSET);
				return null;
			} catch (Exception e) {
				// Other failures, including OutOfMemoryError below, fall through to
				// super.getBody(). That returns null for the Object-body constructors.
				DebugLog.e(TAG, "UNABLE TO PARSE REQUEST BODY", e);
			} catch (OutOfMemoryError e) {
				DebugLog.e(TAG, "UNABLE TO PARSE REQUEST BODY", e);
			}
		}
		return super.getBody();
	}

	/**
	 * Sets the date deserializer to be used in the response JSON conversion. If
	 * no deserializer is specified, the default is used instead.
	 * 
	 * @param dateDeserializer
	 *            deserializer to be used
	 * @see TypedJsonRequest
	 */
	public void setDateDeserializer(JsonDeserializer<Date> dateDeserializer) {
		this.dateDeserializer = dateDeserializer;
	}

	/**
	 * Takes the string from the answer and converts it to an object of the
	 * expected type. String, JSONArray and JSONObject answers are returned
	 * directly; any other type is converted with Gson.
	 * 
	 * @param response
	 *            server response
	 * @return the formatted response
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Creates a JSON from the received body
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			T value = null;

			// String, JSONArray and JSONObject are checked before Gson. Both Class targets and the
			// Type.class marker reach the Gson branch.
			if (mClass.equals(String.class)) {
				// If the expected is just a String, keeps the raw response
				value = (T) jsonString;
			} else if (mClass.equals(JSONArray.class)) {
				// If the expected is a JSON array, processes as such
				value = (T) new JSONArray(jsonString);
			} else if (mClass.equals(JSONObject.class)) {
				// Same for JSONObject
				value = (T) new JSONObject(jsonString);
			} else {
				// A literal "null" body is a success with a null value, not an error.
				if (jsonString == null || jsonString.equals("null"))
					// If no JSON was received, nothing will be set
					value = null;
				else {
					// Default conversion, using the metadata of the object
					GsonBuilder builder = new GsonBuilder();

					// if there is no custom date deserializer, uses the default
					JsonDeserializer<Date> desserializer = dateDeserializer != null ? dateDeserializer
							: new DateDeserializer();
					// A new Gson is built per response, so each request's own date deserializer
					// applies.
					Gson gson = builder.registerTypeAdapter(Date.class, desserializer).create();
					final Type token;
					if (mClass.equals(Type.class))
						token = mType;
					else
						token = mClass;
					value = gson.fromJson(jsonString, token);
				}
			}
			// Volley's caching of this response follows its HTTP cache headers.
			return Response.success(value, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Only encoding, JsonSyntaxException and JSONException become ParseError. Other
			// runtime exceptions are not caught here.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		VolleyError error;
		try {
			// Parses the error according to the format returned by the API
			String jsonString = new String(volleyError.networkResponse.data,
					HttpHeaderParser.parseCharset(volleyError.networkResponse.headers,
							PROTOCOL_CHARSET));
			JSONObject json = new JSONObject(jsonString);
			String error_str;
			// auth_status wins over Error. If both are missing, getString throws JSONException and
			// default parsing applies.
			if (!json.isNull("auth_status"))
				error_str = json.getString("auth_status");
			else
				error_str = json.getString("Error");
			if (error_str != null) {
				// These two statuses become their own error types before the generic case, so an
				// ApiStatusError built here never carries them.
				if (error_str.equals("PENDING_CONFIRMATION")) {
					DebugLog.i(TAG, "User with pending phone number confirmation!");
					throw new PendingConfirmationError();
				}
				if (error_str.equals("INVALID_CREDENTIALS")) {
					DebugLog.e(TAG, "INVALID CREDENTIALS!");
					throw new AuthFailureError();
				}
				// An empty status string skips the generic error and falls back to default
				// parsing.
				if (!TextUtils.isEmpty(error_str))
					throw new ApiStatusError(error_str);
			}
			// No error status found: falls back to the default handling
			throw new Exception();
		} catch (VolleyError e) {
			// returns the API errors
			error = e;
		} catch (Exception e) {
			// Any processing failure falls back to the default error parsing
			error = super.parseNetworkError(volleyError);
		}
		return error;
	}
}
