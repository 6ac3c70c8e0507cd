/*
 * Lets a request needing a fresh token be parked for retry, or fail with VolleyError.
 */
package br.com.lanbevio.mypush.execution.rest.auth;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface IReauthenticable {
    void reauthenticate(Request<?> retryRequest) throws VolleyError;
}
