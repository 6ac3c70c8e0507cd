/*
 * Drives the profile edit screen. On creation it loads the user's work profile behind a progress
 * dialog and passes it to each page fragment that implements IProfileDataChangeReport. On the
 * update button it validates those fragments, asks for confirmation, lets them write their edits
 * into the shared workProfile, then posts the account and work updates. The success and error
 * listeners share requestDone, requestError and requests, so only the last response of a batch
 * closes the progress dialog and decides the outcome. The activity is finished when no user is
 * stored, when loading is abandoned, or after a fully successful save.
 */
package br.com.lanbevio.mypush.profile.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.profile.model.UserWorkDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.profile.view.ProfileActivity;
import br.com.lanbevio.mypush.services.AccountWebServiceHelper;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.log.DebugLog;

public class ProfileActivityController implements View.OnClickListener{
	private ProfileActivity mActivity;
	private ProgressDialog progress;

    /**
     * Set before each save from whether the user's cpf is non-empty; the success listener reads it
     * to choose which preferences to store.
     */
    private boolean isUpdatingCPF = false;

	/**
	 * Loaded profile; the fragments' prepareToSave writes into it and the update calls send it.
	 */
	private UserWorkProfileDTO workProfile;

	/**
	 * Counters for one save batch: responses received, how many were errors, and how many calls
	 * were made; all are reset before each batch.
	 */
	private int requestDone;
	private int requestError;
	private int requests;

	public ProfileActivityController(ProfileActivity activity) {
		mActivity = activity;
		Long userId = UserDbHelper.getUser().getId();

		//User not logged in application
		if (userId == null) {
			// Without a stored user id nothing is loaded and the screen closes at once.
			activity.finish();
			return;
		}

		loadProfile();
	}
	
	
	// ------------------------------------------- LOAD PROFILE -------------------------------------------
	
	private void loadProfile(){
		// The request starts from show(), so each call to loadProfile, retries included, opens a
		// fresh dialog and fires a fresh request.
		progress = new ProgressDialog(mActivity){
			// True while a load is pending, so dismissing the dialog any other way, such as
			// cancelling it, also closes the activity.
			boolean dismissActivity;
			
			@Override
			public void dismiss() {
				super.dismiss();
				if (dismissActivity)
					mActivity.finish();
			};
			
			@Override
			public void show() {
				super.show();
				dismissActivity = true;
				
				// Request users local profiles
				Response.Listener<UserWorkProfileDTO> listener = new Response.Listener<UserWorkProfileDTO>() {
					@Override
					public void onResponse(UserWorkProfileDTO response) {
						workProfile = response;
						viewFillInformation();
						
						// Cleared before dismiss() so a successful load keeps the activity open.
						dismissActivity = false;
						dismiss();
					}
				};
				
				AuthErrorListener errorListener = new AuthErrorListener(){
					boolean buttonClicked = false;
					public void onAuthErrorResponse(VolleyError error) {
						DebugLog.e("ProfileActivityController", "Get User Error: " + error.getMessage());
						// Dismisses without finishing; the retry dialog below decides whether the
						// activity closes.
						dismissActivity = false;
						dismiss();
						
						// Create listener to close profile activity or retry.	
						DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Marked before reloading so the alert's dismissal, which follows
								// the click, does not finish the activity.
								buttonClicked = true;
								loadProfile();	
							}
						};
						
						// Create and Show Dialog
						String confirmation = mActivity.getString(R.string.profile_activity_access_error);
						MyPushAlertDialog dialog = new MyPushAlertDialog(mActivity, mActivity.getString(R.string.button_try_again), positive, null, null);
						AlertDialog alertDialog = dialog.showWarning(mActivity.getString(R.string.alert_title), confirmation);
						
						// Any dismissal other than through the retry button, for example pressing
						// back, closes the activity.
						alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (!buttonClicked)
									mActivity.finish();
							}
						});						 
					}
				};
				UserWebServiceHelper.getUserWorkProfile(mActivity, listener, errorListener, mActivity);
			}
		};
		progress.setMessage(mActivity.getResources().getString(R.string.loading));
		progress.show();
	}
	
	// ------------------------------------------- LISTENERS -------------------------------------------
	
	/**
	 * Update button listener
	 */
	@Override
	public void onClick(View v) {
		// Only the update button is handled; clicks from other views do nothing.
		int id = v.getId();
		switch (id) {

		case R.id.updateDataButton:
			hideKeyboard();
			updateUserInfoData();
			break;
		}
	}
	
	// ------------------------------------------- UPDATE USER INFORMATION DATA -------------------------------------------	
	private void updateUserInfoData(){
		
		// Stops at the first fragment whose validate() fails, so nothing is saved while any page
		// is invalid.
		for (android.support.v4.app.Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
			if(fragment instanceof IProfileDataChangeReport){
				IProfileDataChangeReport pv = (IProfileDataChangeReport)fragment;
				if(!pv.validate()){
					// Show the page of the fragment that failed validation
					try{
						// FragmentPagerAdapter tags have the form
						// android:switcher:<viewId>:<position>, so element 3 is the page index; a
						// tag that does not parse is ignored and the pager stays where it is.
						mActivity.holder.pager.setCurrentItem(Integer.parseInt(fragment.getTag().split(":")[3]));
					}catch(Exception e){
					}
					return;
				}
			}
		}

		// Create listener
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                                
                                // Not cancelable, so it stays up until the last update response
                                // dismisses it.
                                progress = new ProgressDialog(mActivity);
				progress.setMessage(mActivity.getResources().getString(R.string.processing));
				progress.setCancelable(false);
				progress.show();
				
				((MyPushApplication)MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {
                    @Override
                    public void run() {
				        // Each page copies its edited values into workProfile before anything is
				        // sent.
				        for (android.support.v4.app.Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
							if(fragment instanceof IProfileDataChangeReport){
								((IProfileDataChangeReport) fragment).prepareToSave(workProfile);
				        	}
				        }

						// The account update is always sent. A second call goes out when the work
						// profile is active (update) or was saved before with id > 0 (inactivate),
						// matching the branches below. Example: INACTIVE with id 0 gives requests
						// = 1; ACTIVE gives 2.
						requestDone = requestError = 0;
						requests = 1;
						if (workProfile.userWork.status == UserWorkDTO.UserWorkStatus.ACTIVE || workProfile.userWork.id > 0)
							requests++;

						if(workProfile != null && workProfile.user != null && workProfile.user.cpf != null && !workProfile.user.cpf.isEmpty())
						    isUpdatingCPF = true;
						else
						    isUpdatingCPF = false;
						    
						//Update user in MYPUSH
						AccountWebServiceHelper.postUpdateAccount(mActivity, workProfile.user, postUserUpdateSuccessListener, postUserUpdateErrorListener, mActivity);

				        //Update user work
						if(workProfile.userWork.status == UserWorkDTO.UserWorkStatus.ACTIVE){
							AccountWebServiceHelper.postUpdateWorkProfile(mActivity, workProfile, postUserUpdateSuccessListener, postUserUpdateErrorListener, mActivity);	
						}else if (workProfile.userWork.id > 0){
							AccountWebServiceHelper.postInativeWorkProfile(mActivity, postUserUpdateSuccessListener, postUserUpdateErrorListener, mActivity);
						}
				    }
                }, "ProfileActivityController.updateUserInfoData");
			}
		};
		
		// Create and Show Dialog
		MyPushAlertDialog dialog = new MyPushAlertDialog(mActivity, positive, null);
		// Nothing is saved unless the user confirms this warning.
		dialog.showWarning(R.string.user_data_update_confirmation, R.string.alert_title);
	}
	
	/**
	 * Receives success from postUpdateAccount / postUpdateWorkProfile / postInativeWorkProfile
	 */
	public Response.Listener<String> postUserUpdateSuccessListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Earlier responses return here, so only the last one, success or error, reports. With
			// requests = 2, the first success makes requestDone 1 and returns; the second reaches
			// the code below.
			requestDone ++;
			if (requestDone < requests)
				return;

			if(progress != null)
				progress.dismiss();

			// Only a batch with no errors saves the flags and closes the screen with RESULT_OK;
			// otherwise the screen stays open for another try.
			if (requestError == 0){
                                
				// A non-empty cpf sets both flags true; an empty one clears only IS_CPF_FILLED and
				// leaves IS_FROM_BRAZIL as it was.
				if(isUpdatingCPF){
	    			SharedPreferencesHelper.saveBooleanInSharedPreferences(MyPushApplication.getAppContext(), "IS_CPF_FILLED", true);
	    			SharedPreferencesHelper.saveBooleanInSharedPreferences(MyPushApplication.getAppContext(), "IS_FROM_BRAZIL", true);
                } else {
	            
	                   SharedPreferencesHelper.saveBooleanInSharedPreferences(MyPushApplication.getAppContext(), "IS_CPF_FILLED", false);
                    }
				Toast.makeText(mActivity, R.string.user_data_update, Toast.LENGTH_LONG).show();
				mActivity.setResult(Activity.RESULT_OK, new Intent());
				mActivity.finish();
			}
			else
				Toast.makeText(mActivity , R.string.user_data_update_error, Toast.LENGTH_LONG).show();
		}	
	};

	/**
	 * Receives errors from postUpdateAccount / postUpdateWorkProfile / postInativeWorkProfile
	 */
	public AuthErrorListener postUserUpdateErrorListener = new AuthErrorListener() {
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			// The error counts as both a response and a failure, so if a success arrives last in
			// the same batch, it still shows the error toast.
			requestDone++;
			requestError++;
			if (requestDone < requests)
				return;

			if(progress != null)
				progress.dismiss();

			Toast.makeText(mActivity , R.string.user_data_update_error, Toast.LENGTH_LONG).show();
		}
	};

	// ------------------------------------------- OTHER METHODS -------------------------------------------
	/**
	 * When the user's profile is loaded, passes it to the fragments to fill the views
	 */
	protected void viewFillInformation() {
		// Only fragments attached when the load finishes receive the data.
		for (android.support.v4.app.Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
			if(fragment instanceof IProfileDataChangeReport)
				((IProfileDataChangeReport) fragment).dataReady(workProfile);
        }
	}

	

	/**
	 *  Hide the keyboard when update button is clicked
	 */
	private void hideKeyboard() {
		// With no focused view there is no window token to use, so nothing is hidden.
		View view = mActivity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
