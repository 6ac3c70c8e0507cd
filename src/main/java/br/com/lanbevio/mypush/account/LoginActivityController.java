/*
 * Handles clicks on the login screen and drives one login attempt. When both fields are filled it
 * shows a non-cancelable progress dialog and hands the credentials to UserManager. On success it
 * broadcasts "loggedIn", opens MyPushMainActivity and finishes the login activity. On failure it
 * shows the error, clears the password and retries push registration when no registration id is
 * stored. The controller keeps the activity and a single progress dialog reference, and each new
 * attempt replaces that reference.
 */
package br.com.lanbevio.mypush.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.lanbevio.mypush.MyPushMainActivity;
import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.pushnotification.GCMRegister;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;

import com.android.volley.VolleyError;

public class LoginActivityController implements View.OnClickListener {

	private DoLoginActivity lActivity;
	private ProgressDialog mProgress;

	public LoginActivityController(DoLoginActivity activity) {
		this.lActivity = activity;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.loginButton:
			hideKeyboard();
			doLogin();
			break;
		case R.id.loginForgotPasswordText:
			doForgotPassword();
			break;
		case R.id.loginPrivacyPolicy:
			Intent intent = new Intent(lActivity.getApplicationContext(), PushWebView.class);
			// The culture parameter is the two-letter language of the current locale, so an
			// English device requests the page with culture=en.
			String url = lActivity.getString(br.com.lanbevio.mypush.R.string.host) + "/users/globalresources/get?resourceName=privacyPolicyMobile&resourceType=text/html&culture="
					+ lActivity.getResources().getConfiguration().locale.getLanguage();
			intent.putExtra("url", url);
			lActivity.startActivity(intent);
		default:
			break;
		}
	}
	
	/**
	 * The window token comes from the focused view, so the keyboard is hidden only when some view
	 * currently has focus.
	 */
	private void hideKeyboard () {
		View v = lActivity.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) lActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	private void doForgotPassword() {
		Intent i = new Intent(lActivity, ForgotPasswordActivity.class);
		lActivity.startActivity(i);
	}
	
	private void doLogin () {
		String userName = lActivity.loginUserText.getText().toString();
		String password = lActivity.loginPasswordText.getText().toString();
		// Both fields must be non-empty before any request is made; otherwise only the alert in
		// the else branch is shown.
		if (!userName.isEmpty() && !password.isEmpty()) {
			// A dialog left from an earlier tap is dismissed before the new one is created, so
			// only one is ever on screen.
			if(mProgress != null)
				mProgress.dismiss();
			mProgress = new ProgressDialog(lActivity);
			mProgress.setTitle(lActivity.getResources().getString(R.string.logging));
			mProgress.setMessage(lActivity.getResources().getString(R.string.pleaseWait));
			mProgress.setCancelable(false);
			mProgress.show();
			
			/* The line below changes alert dialog look and feel. */
			configureAlertDialog(mProgress);

			UserManager.getInstance().authenticate(lActivity, userName, password, new UserManager.AuthenticationListener() {
				
				@Override
				public void onAuthProgress(String progress) {
					// UserManager sends a progress string before each network step, and it
					// replaces the dialog text.
					mProgress.setMessage(progress);
				}
				
				@Override
				public void onAuthFinished(VolleyError error) {
					if (error == null) {
					Intent intent = new Intent("loggedIn");
					LocalBroadcastManager.getInstance(lActivity).sendBroadcast(intent);
					Intent i = new Intent(lActivity, MyPushMainActivity.class);
					i.putExtra("EXTRA_FROM_LOGIN", true);
					lActivity.startActivity(i);
					// The dialog is dismissed before finish() so it does not stay attached to the
					// closing activity.
					mProgress.dismiss();
					lActivity.finish();
					}
					else {
						mProgress.dismiss();
						
						CustomAlertDialog.build(lActivity, R.string.alert_title, error).show();
						// Only the password is cleared, so the user name stays for the next try.
						lActivity.loginPasswordText.setText("");
						
						// A null or empty stored registration id triggers a new push registration;
						// any exception it throws is dropped so the error flow still completes.
						String currentRegistrationId = GCMRegister.getRegistrationId(lActivity);
						if (currentRegistrationId == null || currentRegistrationId.length() == 0) {
							try	{ GCMRegister.register(lActivity); }
							catch (Exception e) { }
						}
					}
				}
			});
		}
		else {
			CustomAlertDialog.build(lActivity, R.string.alert_title, R.string.login_empty_fields, true).show();
		}
	}

	private void configureAlertDialog(AlertDialog alert) {
		// The platform's title divider is looked up by name; getIdentifier returns 0 when no such
		// id exists, and then nothing is recolored.
		int titleID = lActivity.getResources().getIdentifier("titleDivider","id", "android");
		if (titleID != 0) {
			View titleView = alert.findViewById(titleID);
			if (titleView != null)
				titleView.setBackgroundColor(lActivity.getResources().getColor(R.color.light_grey));
		}
	}
}
