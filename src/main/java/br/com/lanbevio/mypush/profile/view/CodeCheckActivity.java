/*
 * Shows the screen where the user types the activation code sent to the phone number in the
 * launching intent's "phoneNumber" extra. Submitting, by the button or the accept menu action,
 * checks that the field is not empty, shows a blocking progress dialog and sends the phone number
 * and code through UserWebServiceHelper.validateUser. Success returns to MainActivity with a
 * "message" extra of 2, and an error shows an alert. A three-minute countdown is shown in the
 * time-left text. When it ends the resend button is enabled, and pressing resend restarts the
 * countdown, disables the button and asks for a new code.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserActivation;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CodeCheckActivity extends ActionBarActivity {

	private String phoneNumber;
	UserActivation activate;

	TextView mTextField;

	Button resend;

	Activity activity;
	Toolbar toolbar;

	ProgressDialog progress;
	CountDownTimer cd;
	
	Button validateCheck;

	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_code_check);
		// The launching intent must carry extras, because getExtras returns null when there are
		// none and this line would then throw.
		this.phoneNumber = this.getIntent().getExtras().getString("phoneNumber");
		mTextField = (TextView) findViewById(R.id.timeLeft);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		activity = this;

		resend = (Button) findViewById(R.id.resend);
		validateCheck = (Button) findViewById(R.id.validate_check);

		validateCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validarCampos();
			}
		});

		if (toolbar != null) {
			toolbar.setTitle(getText(R.string.confirmation_code));
			setSupportActionBar(toolbar);
		}

		// 180000 ms with a 1000 ms tick gives a three-minute countdown. Integer division shows
		// whole seconds, so 179500 ms left is displayed as "(179 " plus the seconds string plus "
		// )".
		cd = new CountDownTimer(180000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mTextField.setText("(" + millisUntilFinished / 1000 + " " + getString(R.string.seconds) + " )");
			}

			@Override
			public void onFinish() {
				// Resend becomes available only once the countdown has run out, and the seconds
				// text is cleared.
				resend.setEnabled(true);
				mTextField.setText("");
			}
		}.start();
		
		resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Restarting the countdown together with disabling the button keeps resend blocked
				// until the countdown finishes again.
				cd.start();
				resend.setEnabled(false);
				
				UserActivation usr = new UserActivation();
				usr.setPhoneNumber(phoneNumber);
				
				// The success listener is empty, so the user only hears back from this request
				// when it fails.
				UserWebServiceHelper.reactivationCode(CodeCheckActivity.this, usr, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
							CustomAlertDialog.build(CodeCheckActivity.this, R.string.alert_title, error).show();
                        }
                    },
                    null);
			}
		});
		
		
	}

	@Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
		// task, and finish drops this screen, so back does not return here.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks from updating this screen's views after it is
		// destroyed.
		if (cd != null) {
			cd.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.code_check, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = false;
		int id = item.getItemId();

		// The accept action runs the same submission as the validate button, and every other item
		// goes to the default handling.
		if (id == R.id.ic_action_accept) {
			validarCampos();
			retorno = true;
		} else {
			retorno = super.onOptionsItemSelected(item);
		}

		return retorno;
	}

	/**
	 * Returns true once the request has been sent, not when the server accepts the code, and false
	 * when the field is empty. Neither caller uses the result.
	 */
	private boolean validarCampos() {
		boolean retorno = false;
		EditText check = (EditText) this.findViewById(R.id.codeCheck);

		if (validarCampo(check)) {
			
			UserActivation usr = new UserActivation();
			usr.setPhoneNumber(phoneNumber);
			usr.setActivationCode(check.getText().toString());
			
			this.progress = new ProgressDialog(this);
			this.progress.setTitle("Loading");
			this.progress.setMessage("Wait while loading...");
			this.progress.show();

			View view = null;
			// getIdentifier returns 0 when the platform has no "titleDivider" id, and the lookup
			// can also return no view, so the tint is applied only when both checks pass.
			int dividerId = activity.getResources().getIdentifier("titleDivider", "id", "android");
			if (dividerId != 0) {
				view = progress.findViewById(dividerId);
			}
			if (view != null) {
				view.setBackgroundColor(activity.getResources().getColor(R.color.light_grey));
			}

			// With the dialog not cancelable, the user cannot dismiss it while waiting, so it
			// closes only in the success or error listener below.
			progress.setCancelable(false);
			
			UserWebServiceHelper.validateUser(this, usr, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					CodeCheckActivity.this.progress.dismiss();
					// This screen is not finished here. CLEAR_TOP only removes it from the task
					// when a MainActivity already sits below it.
					Intent i = new Intent(CodeCheckActivity.this.activity,MainActivity.class);
					i.putExtra("message", 2);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			    },
			    new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	CodeCheckActivity.this.progress.dismiss();
			        	CustomAlertDialog.build(CodeCheckActivity.this, R.string.alert_title, error).show();
			        }
			    },
			    null);
			
			retorno = true;
		}

		return retorno;
	}

	/**
	 * Returns false and puts focus and an error on an empty field, otherwise clears the error.
	 * Each call attaches one more watcher, which keeps the error in step with the text as the user
	 * types.
	 */
	public boolean validarCampo(final EditText editText) {
		boolean retorno = true;

		if (editText.getText().toString().equals("")) {
			editText.setError(getText(R.string.field_required));
			editText.requestFocus();
			retorno = false;
		} else {
			editText.setError(null);
		}

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("")) {
					editText.setError(getText(R.string.field_required));
				} else {
					editText.setError(null);
				}
			}
		});

		return retorno;
	}
}
