/*
 * Drives a multi-page sign-up wizard. A non-swipeable pager shows the step fragments, and the
 * confirm button validates the visible step, copies its input into one shared
 * RegisterNewUserRequest and sends that step's web call. Each call's success listener moves the
 * pager on through nextStep, and one shared error listener handles every failure. Pre-registration
 * sets the wizard to four pages when countryCode is "55" and to three otherwise, which drops the
 * username check. Step two starts a UI-thread timer that fills in a random code after 61 seconds,
 * plus a background countdown for the resend label; leaving without success reopens the login
 * screen.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.LoginActivity;
import br.com.lanbevio.mypush.PendingConfirmationActivity;
import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.DoLoginActivity;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;
import br.com.lanbevio.mypush.execution.rest.request.PendingConfirmationError;
import br.com.lanbevio.mypush.profile.model.RegisterNewUserRequest;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.util.view.NonSwipeableViewPager;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.util.Random;

public class StepRegisterActivity extends ActionBarActivity {	
	private ProgressDialog progress;	
	/**
	 * Each step's getData writes into this one request, so later calls such as registerUser send
	 * the fields gathered on earlier pages.
	 */
	private RegisterNewUserRequest request = new RegisterNewUserRequest();
	/**
	 * True while the wizard has four pages. preRegisterUser sets it from the country code, and
	 * goToNextStep reads it to choose what page index 2 does.
	 */
	private boolean hasLastStep = true;	
	/**
	 * Set only once the wizard has really ended, either through pending confirmation or after the
	 * success dialog. finish reads it to decide whether to go back to login.
	 */
	private boolean success = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		updateStepsView();
	}
	
	
	@Override
	public void finish() {
		// Back, up and any finish before success all land on LoginActivity instead of leaving the
		// user with no screen.
		if (!success){
			Intent i = new Intent(getBaseContext(), LoginActivity.class);
			startActivity(i);
		}
		super.finish();
	}
	
	/*Initialize views*/
	
	private void initView() {
		setContentView(R.layout.activity_step_register);
		// Holder's field initializers call findViewById, so setContentView must run before this
		// line.
		holder = new Holder(this);
		adapter = new StepRegisterPagerAdapter(this, getSupportFragmentManager());			
		holder.pager.setAdapter(adapter);
	}
	
	/**
	 * Returns the 1-based position of the visible page. nextStep passes it straight to the pager
	 * as the index of the following page, because index + 1 is the next index.
	 */
	private int getCurrentPage(){
		return holder.pager.getCurrentItem() + 1;
	}
	
	private void setListener(){
		holder.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCurrentPage() <= adapter.getCount()){
					goToNextStep();
				}				
			}
		});	
	}
	
	/**
	 * Start PendingConfirmation Activity
	 * */
	private void startPendingConfirmationActivity() {
		Intent i = PendingConfirmationActivity.getActivityIntent(StepRegisterActivity.this, "");
		startActivity(i);
		success = true;
		finish();
	}	

	/**
	 * Only validation happens here. Moving to another page waits for the server response, so a
	 * failed call leaves the user on the same step.
	 */
	private void goToNextStep(){
		hideKeyboard();
		int currentPage = holder.pager.getCurrentItem();
		IRegisterStep currentStep = (IRegisterStep) adapter.getItem(currentPage);
		if (currentStep.validate()) {
				// Copies the step's fields into the shared request before the call below sends it.
				currentStep.getData(request);
				if (currentPage == 0){
					preRegisterUser();
				}else if (currentPage == 1){
					confirmVerificationCode();
				}
				else if (currentPage == 2){
					// With three pages, index 2 is the last page, so the username check is skipped
					// and registration is sent at once.
					if (hasLastStep){
						checkUserName();
					}												
					else {
						registerUser();
					}	
				}
				else if (currentPage == 3){					
					registerUser();
				}		
		}
	}

	private void preRegisterUser() {
		progress = MyPushAlertDialog.buildProgressDialog(StepRegisterActivity.this,
				R.string.registering, R.string.pleaseWait);
		progress.show();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progress.dismiss();		
				boolean error = false; // TODO parser 				
				if (error) {
					Toast.makeText(StepRegisterActivity.this, R.string.register_pre_error_email_exists, Toast.LENGTH_LONG).show();				
				} else {
					// Hides or shows last step of phone data check
					boolean isBrasil = "55".equals(request.countryCode);
					// Rebuilds the page count only when it really changes: "55" means four pages,
					// anything else means three. Setting the adapter again makes the pager read
					// the new getCount.
					if (!isBrasil && hasLastStep) {
						hasLastStep = false;
						adapter.setPages(3);
						holder.pager.setAdapter(adapter);
					} else if (isBrasil && ! hasLastStep) {
						hasLastStep = true;
						adapter.setPages(4);
						holder.pager.setAdapter(adapter);
					}
					nextStep();
				}
			}
		};
		
		// The trailing this is passed along with the listeners, and onDestroy cancels Volley
		// requests whose tag is this activity.
		UserWebServiceHelper.preRegisterNewUser(this, request, listener, errorListener, this);
	}
	
	private void confirmVerificationCode() {
		progress = MyPushAlertDialog.buildProgressDialog(StepRegisterActivity.this,
				R.string.confirming, R.string.pleaseWait);
		progress.show();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progress.dismiss();		

				boolean error = false; // TODO parser
				if (error) {
					Toast.makeText(StepRegisterActivity.this, R.string.register_pre_invalid_activiation_code, Toast.LENGTH_LONG).show();				
				} else {
					nextStep();
				}
			}
		};
			
			
		// forcedActivation is true only after setupTimer has filled in a generated code, and false
		// when step two opens.
		UserWebServiceHelper.validateNewUser(this, request.phone, request.activationCode, request.forcedActivation, listener, errorListener, this);
	}
	
	private void checkUserName() {
		progress = MyPushAlertDialog.buildProgressDialog(StepRegisterActivity.this,
				R.string.validating, R.string.pleaseWait);
		progress.show();
		Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
			@Override
			public void onResponse(Boolean response) {
				progress.dismiss();		

				// A false response keeps the user on the username page. Only true moves on to the
				// last step.
				if (response == false) {
					Toast.makeText(StepRegisterActivity.this, R.string.invalid_username, Toast.LENGTH_SHORT).show();
				} else {
					nextStep();
				}
			}
		};
		
		UserWebServiceHelper.verifyUserName(this, request.userName, listener, errorListener, this);	
	}
	
	private void registerUser() {
        progress = MyPushAlertDialog.buildProgressDialog(StepRegisterActivity.this, R.string.finalizing, R.string.pleaseWait);
        progress.show();

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progress.dismiss();
				boolean error = false;
				if (error) { // TODO: parser
					Toast.makeText(StepRegisterActivity.this, R.string.register_pre_invalid_activiation_code, Toast.LENGTH_LONG).show();
				} else {
					MyPushAlertDialog dialog = new MyPushAlertDialog(StepRegisterActivity.this, null, null);
					AlertDialog info = dialog.showInfo(getString(R.string.register_success_title), getString(R.string.register_success), false);
					// The activity finishes only after the success dialog closes, handing the new
					// credentials to DoLoginActivity to sign in.
					info.setOnDismissListener(new DialogInterface.OnDismissListener() {												
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent loginIntent = new Intent(StepRegisterActivity.this, DoLoginActivity.class);
							loginIntent.putExtra("username", request.userName);
				        	loginIntent.putExtra("password", request.password);
							startActivity(loginIntent);
							// Marking success before finish stops finish from opening
							// LoginActivity on top of the login flow.
							success = true;
							finish();
						}
					});
				}
			}
		};

        UserWebServiceHelper.registerNewUser(this, request,	listener, errorListener, this);
	}

	
	private void simulateRequest(final Response.Listener<?> listener) {
		MyPushApplication.getInstance().runOnUiThreadDelay(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				((Response.Listener<Object>) listener).onResponse(null);
			}
		}, 2000);
	}

	
	/**
	 * page is the 1-based current position and so the index of the page to show next. For example,
	 * on step one (index 0) page is 1, and the pager moves to index 1.
	 */
	private void nextStep(){
		int page = getCurrentPage();
		// Moving into step two clears and enables the code field, resets the forced flag, and
		// starts both the auto-fill timer and the countdown.
		if(page == 1){
			Step2RegisterFragment step2Fragment = (Step2RegisterFragment) adapter.getItem(page);
			step2Fragment.holder.verificationCodeText.setText("");
			step2Fragment.holder.verificationCodeText.setEnabled(true);
			request.forcedActivation = false;
			stopCounterDown = false;
			setupTimer(step2Fragment);
			setupCounterDown(step2Fragment);
		}else{
			// Leaving any other page cancels a pending auto-fill, so it cannot write into step two
			// after the user has gone past it.
			stopTimer();
		}
		// If page equals getCount, the wizard is already on its last page and there is nowhere to
		// move to.
		if (page < adapter.getCount()) {
			holder.pager.setCurrentItem(page);			
			((IRegisterStep) adapter.getItem(page)).dataReady(request);
			updateStepsView();			
		}
	}
	
	/**
	 * Static so that killThreadCounter can stop a countdown from outside. The loop in
	 * setupCounterDown checks it once each second.
	 */
	private static boolean stopCounterDown = false;
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if(progress != null)progress.dismiss();
			// A PendingConfirmationError leaves the wizard for the confirmation screen, an
			// ApiStatusError shows its localized message, and any other failure shows a generic
			// error.
			if (error instanceof ApiStatusError || error instanceof PendingConfirmationError) {
				if (error instanceof PendingConfirmationError) {
					startPendingConfirmationActivity();
				} else {
					Toast.makeText(StepRegisterActivity.this, ((ApiStatusError) error).getLocaleErrorMessage(StepRegisterActivity.this), Toast.LENGTH_LONG)
					.show();
				}
				
			} else {
				Toast.makeText(StepRegisterActivity.this, R.string.error_occurred, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Written by the background countdown thread and read by the UI-thread label updates it posts.
	 */
	private int secondsLimit = 60;
	final Handler handler = new Handler();
	Runnable runnable;
	
	/**
	 * Posts one 61-second delayed check on handler. If the code field is still empty by then, a
	 * 6-digit number is filled in, the field is locked and forcedActivation is set.
	 */
	public void setupTimer(final Step2RegisterFragment step2) {
		runnable = new Runnable() {
		    @Override
		    public void run() {			    	
		        handler.postDelayed(new Runnable() {
		                public void run() {
		                    // A code the user has already typed is never replaced.
		                    if (TextUtils.isEmpty(step2.holder.verificationCodeText.getText())){
		                    	step2.holder.verificationCodeText.setText(String.valueOf(generateRandomNumberWith(6)));
		                    	step2.holder.verificationCodeText.setEnabled(false);		                    
		                    	request.forcedActivation = true;
		                    }												                    
		                }
		        }, 61000);
		    }
		};
		runOnUiThread(runnable);
	}
	
	/**
	 * Runs on the application's background pool and posts a label update to the UI thread after
	 * each one-second sleep. The loop ends when secondsLimit reaches zero or stopCounterDown is
	 * set.
	 */
	public void setupCounterDown(final Step2RegisterFragment step2) {
		((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {
			@Override
			public void run() {
				 
				// Restarting the countdown resets the shared counter, so each visit to step two
				// counts down from 60.
				secondsLimit = 60;
				while(secondsLimit > 0){
					try {
						Thread.sleep(1000);
						MyPushApplication.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String text = getString(R.string.new_code);
								String counter = getString(R.string.seconds_to_resend);
								// From 60 down to 2 the label shows the formatted seconds
								// remaining. At 1 it switches to the fixed after_60_seconds text.
								if(secondsLimit > 1){
									step2.holder.timerToResendText.setText(String.format(text + " " + counter, secondsLimit));
								}else{
									String after60 = getString(R.string.after_60_seconds);
									step2.holder.timerToResendText.setText(after60);
								}									
							}									
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The flag is checked after the sleep, so a stop request takes effect within
					// about one second.
					if(stopCounterDown)break;
					secondsLimit--;
				} 
			}
		}, "");		
	}

	/**
	 * Drops every pending callback on handler. Here that means the delayed auto-fill posted by
	 * setupTimer.
	 */
	public void stopTimer(){
	    handler.removeCallbacksAndMessages(null);
	}
	
	private void hideKeyboard(){
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Gives a number with len digits. For len 6: min is 100000, max is 999999, range is 899999,
	 * and nextInt gives 0 to 899998, so the result runs from 100000 to 999998.
	 */
	private int generateRandomNumberWith(int len){
		int nDigits = len;
		int max = (int) Math.pow(10, nDigits) - 1;
		int min = (int) Math.pow(10, nDigits - 1);
		int range = max - min;
		Random r = new Random();
		int x = r.nextInt(range);
		return x + min;
	}

	//Adapter
	class StepRegisterPagerAdapter extends FragmentPagerAdapter {
		
		private int pages = 4;
		
		/**
		 * Caches one fragment per index so that getItem returns the same instance the activity
		 * calls validate and getData on, instead of a fresh one each time.
		 */
		private Fragment fragments[] = new Fragment[4];
		private Context context;
		
		
		public void setPages(int pages) {
			this.pages = pages;
		}

		public StepRegisterPagerAdapter(Context ctx, FragmentManager fm) {
			super(fm);
			this.context = ctx;
		}
		
		@Override
		public Fragment getItem(int i) {
			// Index i must be from 0 to 3. The array and the branches below cover only four pages.
			if (fragments[i] != null) {
				return fragments[i];
			}
			if (i == 0){
				fragments[i] = Step1RegisterFragment.newInstance(context);
			} else  if (i == 1){
				fragments[i] = Step2RegisterFragment.newInstance(context);
			} else  if (i == 2){
				fragments[i] = Step3RegisterFragment.newInstance(context);
			} else  if (i == 3) {
				fragments[i] = Step4RegisterFragment.newInstance(context);
			} 
			return fragments[i];
		}

		/**
		 * Stores the fragment the FragmentManager actually attached, which may be a restored
		 * instance, so the cache matches the page on screen.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments[position] = f;
			return f;
		}

		@Override
		public int getCount() {
			return pages;
		}
		
	}
	
	/**
	 * getData is called only after validate returns true, and dataReady is called with the shared
	 * request once the pager has moved to that step.
	 */
	public interface IRegisterStep {
		void getData(RegisterNewUserRequest request);
		void dataReady(RegisterNewUserRequest request);
		boolean validate();
	}
	
	public interface OnParcialRegisterDone {		
		public boolean onParcialRegisterDone(boolean validated);	

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels Volley requests tagged with this activity and dismisses the progress dialog, so
		// no listener runs against a destroyed activity.
		VolleyHelper.getRequestQueue().cancelAll(this);
		if (progress != null) progress.dismiss();
		super.onDestroy();
	}

	/*Static methods*/
	
	public static void killThreadCounter() {
		// Setting the static flag ends any running countdown loop on its next check.
		stopCounterDown = true;
	}
	
	private StepRegisterPagerAdapter adapter;
	private Holder holder;
	
	class Holder {
		/**
		 * This initializer runs before the constructor body, using the enclosing activity's
		 * findViewById on the layout that setContentView has already set.
		 */
		final Toolbar toolbar 	 			 = (Toolbar) findViewById(R.id.toolbar);
		final LinearLayout stepContainer;
		final NonSwipeableViewPager pager;
		final View stepLine;
		final View confirmButton;
		final ImageView confirmButtonImage;
		final TextView confirmButtonText;
		
		
		public Holder(ActionBarActivity activity){
			if(toolbar != null) {            
	            toolbar.setTitle(R.string.title_activity_registering);
	            setSupportActionBar(toolbar);
	            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        }
			
			stepContainer = (LinearLayout) activity.findViewById(R.id.stepContainer);
					
			pager = (NonSwipeableViewPager) activity.findViewById(R.id.pager);
	 			 
			stepLine = activity.findViewById(R.id.stepLine);
	 			 
			confirmButton = activity.findViewById(R.id.confirmButton);
			confirmButtonImage = (ImageView) confirmButton.findViewById(R.id.image);
			confirmButtonText = (TextView) confirmButton.findViewById(R.id.text);
		}
	}
	
	/**
	 * Rebuilds the step indicators on every call. Positions up to the current page use the done
	 * layout, and register_steps must hold at least getCount entries.
	 */
	private void updateStepsView(){
		holder.stepContainer.removeAllViews();
		String[] steps = getResources().getStringArray(R.array.register_steps);
		for (int i = 1; i <= adapter.getCount(); i++) {
			LayoutInflater li = LayoutInflater.from(this);
			View view = li.inflate(i <= getCurrentPage() ? R.layout.step_done_layout : R.layout.step_layout, holder.stepContainer, false);
			((TextView) view.findViewById(R.id.count)).setText(String.valueOf(i));
			((TextView) view.findViewById(R.id.text)).setText(steps[i - 1]);
			holder.stepContainer.addView(view);
		}
		// The connecting line's weight is pages * 2 - 2: 6 for four pages, 4 for three.
		holder.stepLine.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, adapter.getCount() * 2 - 2));
		// On the last page the button reads finish and shows the accept icon. On every other page
		// it reads next.
		holder.confirmButtonText.setText(getCurrentPage() == adapter.getCount() ? R.string.register_button_finish : R.string.register_button_next);
		holder.confirmButtonImage.setImageResource(getCurrentPage() == adapter.getCount() ? R.drawable.ic_action_accept : R.drawable.ic_action_next);
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The up arrow ends the wizard through finish, which goes back to login unless
    	// registration succeeded.
    	if(item.getItemId() == android.R.id.home){
    		finish();
    	}
    	return super.onOptionsItemSelected(item);
    }

}
