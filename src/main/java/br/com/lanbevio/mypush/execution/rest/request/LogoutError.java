/*
 * A VolleyError subtype that adds no fields or behaviour.
 */
package br.com.lanbevio.mypush.execution.rest.request;

import com.android.volley.VolleyError;

public class LogoutError extends VolleyError {

	private static final long serialVersionUID = 8092966822450202895L;
}
