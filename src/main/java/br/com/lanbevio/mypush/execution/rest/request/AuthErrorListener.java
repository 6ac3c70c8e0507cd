package br.com.lanbevio.mypush.execution.rest.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener that ignores the errors raised while the access token is
 * being renewed
 * 
 */
public abstract class AuthErrorListener implements Response.ErrorListener {

	public abstract void onAuthErrorResponse(VolleyError error);

	@Override
	public void onErrorResponse(VolleyError error) {
		// RetringTokenError is dropped here, so subclasses never see the error that replaced a
		// failure once token renewal was started.
		if (!(error instanceof RetringTokenError))
			onAuthErrorResponse(error);
	}

	public static AuthErrorListener EmptyAuthErrorListener = new AuthErrorListener() {

		@Override
		public void onAuthErrorResponse(VolleyError error) {};
	};
}
