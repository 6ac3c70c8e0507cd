/*
 * Obtains the REST login token and logs the user out when a background refresh is rejected.
 * authenticate starts an explicit login, and reauthenticate takes requests that need a new token.
 * The first such caller starts one login with the stored credentials; later callers are only
 * parked in mWaitingRequests. On success the parked requests are re-queued, and on failure each
 * receives the error; either way the list is cleared and isAuthenticating is reset. mLock guards
 * the list and the flag.
 */
package br.com.lanbevio.mypush.execution.rest.auth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.execution.pushnotification.GCMRegister;
import br.com.lanbevio.mypush.execution.rest.request.AuthResult;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticationRequest;
import br.com.lanbevio.mypush.model.DatabaseOpenHelper;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;

import java.util.ArrayList;
import java.util.List;

public class AuthenticatorManager implements IReauthenticable {

    private static final AuthenticatorManager instance = new AuthenticatorManager();

    /**
     * Holds requests waiting on the login in flight; it is only touched under mLock.
     */
    private final List<Request<?>> mWaitingRequests = new ArrayList<>();

    private Boolean isAuthenticating = false;

    private final Object mLock = new Object();

    private final MyPushApplication application;

    private AuthenticatorManager() {
        application = (MyPushApplication) Application.getInstance();
    }

    public static AuthenticatorManager getInstance() {
        return instance;
    }

    /**
     * Cancels requests tagged with this manager and drops parked requests without calling their
     * error listeners.
     */
    public void cancelRequests() {

        synchronized (mLock) {
            VolleyHelper.getRequestQueue().cancelAll(this);
            mWaitingRequests.clear();
            isAuthenticating = false;
        }
    }

    public void authenticate(String userEmail, String password, Response.Listener<UserEntity> successListener, Response.ErrorListener errorListener) {
        synchronized (mLock) {

            // Cancels any earlier tagged login; already parked requests stay listed and are
            // handled by this login's listeners.
            VolleyHelper.getRequestQueue().cancelAll(this);

            isAuthenticating = true;

            Request<?> request = AuthenticationRequest.build(application, userEmail, password, getAuthSuccessListener(userEmail, password, successListener), getAuthErrorListener(errorListener), this);
            VolleyHelper.getRequestQueue().add(request);

        }
    }

    @Override
    public void reauthenticate(Request<?> retryRequest) throws VolleyError {

        synchronized (mLock) {

            // Only a caller arriving while no login runs starts one, so a burst of expired-token
            // failures sends a single token request.
            if (!isAuthenticating) {
                UserEntity userCredentials = UserDbHelper.getUser();
                if (userCredentials == null || userCredentials.getUserName() == null || userCredentials.getPassword() == null) {
                    // Thrown before anything is parked or flagged, so the retry request is not
                    // kept and isAuthenticating stays false.
                    throw new AuthFailureError();
                }
                DebugLog.d("AuthenticatorManager", "Requesting new token");
                mWaitingRequests.add(retryRequest);

                isAuthenticating = true;

                // The null listeners mark the background path, and the error listener uses that to
                // decide on logout.
                Request<?> request = AuthenticationRequest.build(application, userCredentials.getUserName(), userCredentials.getPassword(), getAuthSuccessListener(userCredentials.getUserName(), userCredentials.getPassword(), null), getAuthErrorListener(null), this);
                VolleyHelper.getRequestQueue().add(request);

            } else {
                DebugLog.d("AuthenticatorManager", "Waiting for new token");
                mWaitingRequests.add(retryRequest);
            }
        }
    }

    private Response.Listener<AuthResult> getAuthSuccessListener(final String userName, final String password, final Response.Listener<UserEntity> listener) {
        return new Response.Listener<AuthResult>() {
            @Override
            public void onResponse(AuthResult response) {

                DebugLog.d("AuthenticatorManager", "Got TOKEN! Retring requests");

                // The new token is saved before the parked requests are re-queued.
                UserEntity user = UserDbHelper.createOrUpdateCredentials(userName, password, response.getAccess_token());

                synchronized (mLock) {
                    // The caller's listener and the re-queueing both run while mLock is held.
                    if (listener != null) {
                        listener.onResponse(user);
                    }
                    for (Request<?> request : mWaitingRequests) {
                        VolleyHelper.getRequestQueue().add(request);
                    }
                    mWaitingRequests.clear();
                    isAuthenticating = false;
                }
            }
        };
    }

    private Response.ErrorListener getAuthErrorListener(final Response.ErrorListener listener) {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                synchronized (mLock) {
                    if (listener != null) {
                        listener.onErrorResponse(error);
                    }
                    // Parked requests get the login error through their own error listeners
                    // instead of being retried.
                    for (Request<?> request : mWaitingRequests) {
                        if (request.getErrorListener() != null) {
                            request.getErrorListener().onErrorResponse(error);
                        }
                    }
                    mWaitingRequests.clear();
                    isAuthenticating = false;
                }
                // Only a rejected background login, which has no caller listener, logs out; this
                // runs after the lock is released.
                if (error instanceof AuthFailureError && listener == null) {
                    logout();
                }
            }
        };
    }

    /**
     * Clears session state in order: stops queued network work, deletes users and the database,
     * empties preferences and image caches, unregisters push, broadcasts "loggedOut" locally, then
     * opens MainActivity.
     */
    public void logout() {

        VolleyHelper.cancelAllRequestQueue();

        UserDbHelper.deleteAllRows();

        DatabaseOpenHelper.getInstance().clearDataBase();

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
            SharedPreferences.Editor editor = preferences.edit();
            // commit writes synchronously; exceptions are ignored so the rest of logout still
            // runs.
            editor.clear();
            editor.commit();
        } catch (Exception e) {
        }

        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();

        GCMRegister.unregister(application);

        Intent loggedOut = new Intent("loggedOut");
        LocalBroadcastManager.getInstance(application).sendBroadcast(loggedOut);

        Intent intent = new Intent(application, MainActivity.class);

        intent.putExtra("EXTRA_INTENT_FROM_EXPIRED_TOKEN_LOGOUT", true);
        // NEW_TASK is required when starting an activity from the application context, and
        // CLEAR_TASK drops the old back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }
}
