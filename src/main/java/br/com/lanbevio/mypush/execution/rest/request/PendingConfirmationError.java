package br.com.lanbevio.mypush.execution.rest.request;

import com.android.volley.VolleyError;

/**
 * This error is thrown when the user has a pending phone number confirmation
 * 
 */
public class PendingConfirmationError extends VolleyError {

	/**
	 * Thrown by TypedJsonRequest.parseNetworkError when the API status is PENDING_CONFIRMATION.
	 */
	private static final long serialVersionUID = 2284227577290860916L;
}
