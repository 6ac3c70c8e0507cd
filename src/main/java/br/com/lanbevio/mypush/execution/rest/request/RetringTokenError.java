/*
 * Returned once reauthentication starts; AuthErrorListener drops errors of this type.
 */
package br.com.lanbevio.mypush.execution.rest.request;

import com.android.volley.VolleyError;

public class RetringTokenError extends VolleyError {

	private static final long serialVersionUID = -2933380773883087330L;
}
