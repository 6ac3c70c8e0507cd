/*
 * Singleton that chains the login network calls: authentication, then a profile fetch, then device
 * registration, then a schedule fetch and onAuthFinished(null). Between steps the listener
 * receives progress strings. Any failing step reports its VolleyError through one shared error
 * listener, and the chain stops there. refreshUserProfile copies profile fields into the stored
 * user through UserDbHelper and records two boolean flags in shared preferences. updateDeviceInfo
 * re-registers the device for a user who is already logged in, and changePassword calls it after
 * storing the new password.
 */
package br.com.lanbevio.mypush.account;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.execution.rest.auth.AuthenticatorManager;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.profile.model.UserDTO;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.schedule.model.ScheduleServiceDTO;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;

public class UserManager {

	private static final String TAG = "UserManager";
	
	private static final UserManager instance = new UserManager();
	
	public static UserManager getInstance() {
		return instance;
	}
	
	private UserManager() { }

	/**
	 * onAuthProgress can fire several times during one login; onAuthFinished receives null on
	 * success or the error of the failing step.
	 */
	public interface AuthenticationListener {
		public abstract void onAuthProgress(String title);
		public abstract void onAuthFinished(VolleyError error);
	}

	public void authenticate(final Context context, String userName, String password, final AuthenticationListener listener) {
		// All three requests share this listener, so whichever step fails ends the login with its
		// own error.
		AuthErrorListener authErrorListener = new AuthErrorListener () {
			@Override
			public void onAuthErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onAuthFinished(error);
				}
			}
		};
		AuthenticatorManager.getInstance().authenticate(userName, password, new Listener<UserEntity>() {

			@Override
			public void onResponse(UserEntity response) {
				if (listener != null) {
					listener.onAuthProgress(context.getString(R.string.gettingUser));
				}
				// The profile is fetched before registration because registerDevice needs the
				// userId from the profile response.
				UserManager.this.refreshUserProfile(context, new Listener<UserDTO>() {
					@Override
					public void onResponse(UserDTO response) {
						if (listener != null) {
							listener.onAuthProgress(context.getString(R.string.registerDevice));
						}
						UserWebServiceHelper.registerDevice(context, response.userId, new Listener<String>() {
							@Override
							public void onResponse(String response) {
								if (listener != null) {
									// The schedule request is started but not waited for;
									// onAuthFinished(null) is sent right after it is queued.
									ChannelWebServiceHelper.getAllSchedules(successScheduleListener, errorScheduleListener, new Object());
									listener.onAuthFinished(null);
								}
							}
						}, authErrorListener, null);
					}
				}, authErrorListener, null);
			}
		}, authErrorListener);
	}
	
	public void refreshUserProfile(final Context context, final Listener<UserDTO> listener, AuthErrorListener authErrorListener, Object tag) {
		
		UserWebServiceHelper.getUserProfile(context, 
			new Listener<UserDTO>() {
	
				@Override
				public void onResponse(UserDTO response) {

					// The stored user is updated in place. XMPP fields are set only when both the
					// user name and the hash in the response are non-empty.
					UserEntity user = UserDbHelper.getUser();
					if (!TextUtils.isEmpty(response.username)) {
						user.setUserName(response.username);
						if (!TextUtils.isEmpty(response.xmppHash)) {
							user.setXmppUserName(response.username);
							user.setXmppHash(response.xmppHash);
						}
					}
					// The id, names and phone are always overwritten with the response values,
					// even when those are null.
					user.setId(response.userId);
					user.setFirstName(response.firstName);
					user.setLastName(response.lastName);
					user.setPhone(response.phone);
					UserDbHelper.createOrUpdate(user);
					
					// IS_CPF_FILLED is true only when the cpf is non-null and non-empty.
					if ((response.cpf != null) && (!response.cpf.isEmpty())) {
						SharedPreferencesHelper.saveBooleanInSharedPreferences(MyPushApplication.getAppContext(), "IS_CPF_FILLED", true);
					}
					else {
						SharedPreferencesHelper.saveBooleanInSharedPreferences(MyPushApplication.getAppContext(), "IS_CPF_FILLED", false);
					}
					
					// The country code is normalized by removing "+" and trimming, so "+55 "
					// becomes "55" and sets IS_FROM_BRAZIL to true, while "+1" sets it to false.
					if ((response.countrycode != null) && (!response.countrycode.isEmpty()) && (response.countrycode.replace("+", "").trim().equals("55"))) {
						SharedPreferencesHelper.saveBooleanInSharedPreferences(MyPushApplication.getAppContext(), "IS_FROM_BRAZIL", true);
					}
					else {
						SharedPreferencesHelper.saveBooleanInSharedPreferences(MyPushApplication.getAppContext(), "IS_FROM_BRAZIL", false);
					}
					
					if (listener != null) {
						listener.onResponse(response);
					}
				}
			}, authErrorListener, tag
		);
		
	}

	public void updateDeviceInfo(final Context context) {
		
		final UserEntity user = UserDbHelper.getUser();
		
		// Users who are not stored or not logged in are skipped, and no request is sent.
		if (user != null && user.isLoggedIn()) {
			
			Listener<String> successListener = new Listener<String>() {
				@Override
				public void onResponse(String response) {
					DebugLog.d(TAG, "Xmpp user ready: " + response.toString());
					// Success is announced locally as a "deviceUpdated" broadcast.
					Intent intent = new Intent("deviceUpdated");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			};
			AuthErrorListener errorListener = new AuthErrorListener () {
				@Override
				public void onAuthErrorResponse(VolleyError error) {
					DebugLog.w(TAG, "Unable to updateDeviceInfo", error);
				}
			};
			
			// Without an XMPP user name the profile is refreshed first, and the device is
			// registered only after that refresh succeeds.
			if (TextUtils.isEmpty(user.getXmppUserName())) {
				DebugLog.d(TAG, "Xmpp user not loaded: getting user profile");
				refreshUserProfile(context, new Listener<UserDTO>() {
					@Override
					public void onResponse(UserDTO response) {
						UserWebServiceHelper.registerDevice(context, user.getId(), successListener , errorListener, null);
					}
				}, errorListener, null);
			}
			else {
				UserWebServiceHelper.registerDevice(context, user.getId(), successListener, errorListener, null);
			}
		}
	}
	
	public void changePassword(final Context context, String currentPassword, final String newPassword, String token, final Listener<String> listener, AuthErrorListener errorListener, Object tag) {
		UserWebServiceHelper.changePassword(context, currentPassword, newPassword, token, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The stored password changes only for a logged-in user. The device is then
				// registered again and the caller's listener receives the server response.
				UserEntity user = UserDbHelper.getUser();
				if (user != null && user.isLoggedIn()) {
					user.setPassword(newPassword);
					UserDbHelper.createOrUpdate(user);
				}
				updateDeviceInfo(context);
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		}, errorListener, tag);
		
	}
	
	/**
	 * On a successful schedule fetch, all local schedule rows are deleted; the returned list is
	 * not stored here.
	 */
	Response.Listener<ArrayList<ScheduleServiceDTO>> successScheduleListener  = new Listener<ArrayList<ScheduleServiceDTO>>() {			
		@Override
		public void onResponse(ArrayList<ScheduleServiceDTO> response) 
		{
			ScheduleDbHelper.deleteAllRows();									
		}
	};
	
	/**
	 * Schedule fetch errors do not reach the authentication listener, so they never change the
	 * login result.
	 */
	AuthErrorListener errorScheduleListener  = new AuthErrorListener () {
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			System.out.println();
		}
	};
}
