/*
 * VolleyError that carries the raw status string a server answer reported, so callers can branch
 * on it or show a localized message. TypedJsonRequest creates it from the "auth_status" field, or
 * from "Error" when that is null, for any non-empty status other than PENDING_CONFIRMATION and
 * INVALID_CREDENTIALS. AuthenticatedTypedJsonRequest reads the status to start reauthentication.
 */
package br.com.lanbevio.mypush.execution.rest.request;

import android.content.Context;

import br.com.lanbevio.mypush.R;

import com.android.volley.VolleyError;

public class ApiStatusError extends VolleyError {

	/**
	 * Fixed serialization id, since VolleyError is an Exception and so Serializable.
	 */
	private static final long serialVersionUID = 3078640465597381892L;
	/**
	 * Set only by the constructor and never changed afterwards; null is accepted and maps to the
	 * default message.
	 */
	private String authStatus;

	public ApiStatusError(String authStatus) {
		this.authStatus = authStatus;
	}

	/**
	 * Returns the status of the request, received under the "auth_status" or
	 * "Error" field from the answer
	 * 
	 * @return auth status of the request
	 */
	public String getAuthStatus() {
		return authStatus;
	}

	/**
	 * Returns the default error message, localized according to the
	 * authentication status
	 * 
	 * @param context
	 *            android context
	 * @return localized default error message
	 */
	public String getLocaleErrorMessage(Context context) {
		// Null is checked first so the equals calls below cannot throw. Matching is exact and
		// case-sensitive: "UNAUTHORIZED" gives R.string.unauthorized, while "unauthorized" or an
		// unlisted status such as "TOKEN_EXPIRED" falls through to default_error. A new status
		// needs its own branch here plus a string resource.
		if (authStatus == null)
			return context.getString(R.string.default_error);
		else if (authStatus.equals("UNAUTHORIZED"))
			return context.getString(R.string.unauthorized);
		else if (authStatus.equals("INVALID_CREDENTIALS"))
			return context.getString(R.string.invalid_credentials);
		else if (authStatus.equals("USER_ALREADY_EXISTS"))
			return context.getString(R.string.user_already_exists);
		else if (authStatus.equals("ERROR"))
			return context.getString(R.string.error_found);
		else if (authStatus.equals("PASSWORD_DOES_NOT_MATCH"))
			return context.getString(R.string.password_does_not_match);
		else if (authStatus.equals("INVALID_USERNAME"))
			return context.getString(R.string.invalid_username);
		else if (authStatus.equals("INVALID_PASSWORD"))
			return context.getString(R.string.invalid_password);
		else if (authStatus.equals("INVALID_CPF"))
			return context.getString(R.string.invalid_cpf);
		else if (authStatus.equals("INVALID_NAME"))
			return context.getString(R.string.invalid_name);
		else if (authStatus.equals("INVALID_PHONE"))
			return context.getString(R.string.invalid_phone);
		else if (authStatus.equals("NO_CONNECTION_ERROR"))
			return context.getString(R.string.no_connection_error);
		else if (authStatus.equals("INVALID_ACTIVATION_CODE"))
			return context.getString(R.string.invalid_activation_code);
		else if (authStatus.equals("USER_ALREADY_EXISTS_CPF"))
			return context.getString(R.string.user_already_exists_cpf);
		else if (authStatus.equals("USER_ALREADY_EXISTS_EMAIL"))
			return context.getString(R.string.user_already_exists_email);
		else if (authStatus.equals("USER_ALREADY_EXISTS_PHONE"))
			return context.getString(R.string.user_already_exists_phone);
		else if (authStatus.equals("REQUIRED_CHANNEL"))
			return context.getString(R.string.required_channel);
		else if (authStatus.equals("USER_NOT_EXISTS"))
			return context.getString(R.string.user_not_exists);
		else if (authStatus.equals("SERVICE_REQUEST_ERROR"))
			return context.getString(R.string.service_request_error);
		else if (authStatus.equals("CHANNEL_UNBLOCK_NOT_ALLOWED"))
			return context.getString(R.string.unblock_not_allowed);
		else
			return context.getString(R.string.default_error);
	}
}
