/*
 * Runs the sign-up screen. On creation it binds the form, fetches the country list into the
 * spinner and starts GCM registration. On submit it checks the fields one at a time and stops at
 * the first failure, then sends a create-user request. When the server accepts, it saves the user
 * locally, logs in with the same credentials and opens SuggestionsActivity; a failed login opens
 * LoginActivity instead. The two progress dialogs are fields because the Volley callbacks dismiss
 * them later.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.account.UserManager;
import br.com.lanbevio.mypush.execution.pushnotification.GCMRegister;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.v2.account.adapter.CountrySpinnerAdapter;
import br.com.lanbevio.mypush.v2.account.dto.GenericResultDto;
import br.com.lanbevio.mypush.v2.account.dto.NewLayoutCreateUserRequestDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.validate.ValidateDocument;
import br.com.lanbevio.mypush.world.model.CountryEntity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener
{
	private static final String TAG = "RegisterActivity";
	/**
	 * Tag for the register request; the country request uses TAG instead.
	 */
	public static final Object VOLLEY_TAG = new Object();

	private Button mRegisterButton;
	private EditText mUsernameEditText;
	private EditText mEmailEditText;
	private CustomCountrySpinner mCountrySpinner;
	private EditText mPasswordEditText;
	private TextView mLoginTextView;
	private EditText mConfirmPasswordEditText;
	private ProgressDialog mCountriesProgressDialog;
	private ProgressDialog mProgressDialog;
	private List<CountrySpinnerItem> mCountriesList;
	private UserEntity userRegistration;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_register);
		initView();
		// Must come after initView, because the response handler fills mCountrySpinner.
		loadCountries();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Started as the screen opens; if login later fails with no registration id stored,
		// registration is attempted again.
		GCMRegister.register(this);
	}

	@Override
	public void onClick(View v)
	{
		// Ids other than the two handled cases are ignored.
		final int id = v.getId();
		switch(id)
		{
			case R.id.activityRegisterRegisterButton:
				performRegister();
				break;
			case R.id.activityRegisterLoginTextView:
				Intent intent = LoginActivity.getActivityIntent(this);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from login does not
				// return here.
				finish();
				break;
		}
	}

	public static Intent getActivityIntent(Context context)
	{
		return new Intent(context, RegisterActivity.class);
	}

	private void initView()
	{
		mUsernameEditText = (EditText) findViewById(R.id.activityRegisterUsernameEditText);
		mEmailEditText = (EditText) findViewById(R.id.activityRegisterEmailEditText);
		// The layout must declare this view as a CustomCountrySpinner, or the cast throws at
		// startup.
		mCountrySpinner = (CustomCountrySpinner) findViewById(R.id.activityRegisterCountrySpinner);
		mPasswordEditText = (EditText) findViewById(R.id.activityRegisterPasswordEditText);
		mConfirmPasswordEditText = (EditText) findViewById(R.id.activityRegisterConfirmPasswordEditText);
		mRegisterButton = (Button) findViewById(R.id.activityRegisterRegisterButton);
		mLoginTextView = (TextView) findViewById(R.id.activityRegisterLoginTextView);

		mRegisterButton.setOnClickListener(this);
		mLoginTextView.setOnClickListener(this);
	}

	private void loadCountries()
	{
		mCountriesProgressDialog = new ProgressDialog(this);
		mCountriesProgressDialog = ProgressDialog.show(this, getString(R.string.register_activity_loading_countries_progress_dialog_title), getString(R.string.register_activity_loading_countries_progress_dialog_text), false);
		// Called after show(), because the divider view is looked up inside the dialog's created
		// window.
		configureAlertDialog(mCountriesProgressDialog);

		MyPushServicesHelper.getCountries(this, new Response.Listener<List<CountryEntity>>()
		{
			@Override
			public void onResponse(List<CountryEntity> response)
			{
				// Rebuilt on each response, mapping every CountryEntity to its id, name and ISO
				// code.
				mCountriesList = new ArrayList<CountrySpinnerItem>();
				for(CountryEntity country : response)
				{
					CountrySpinnerItem countrySpinnerItem = new CountrySpinnerItem(country.getId(), country.getName(), country.getIso());
					mCountriesList.add(countrySpinnerItem);
				}

				final CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(RegisterActivity.this, R.layout.v2_activity_register_country_spinner_item, R.id.activityRegisterCountrySpinner, mCountriesList, mCountrySpinner);
				mCountrySpinner.setAdapter(adapter);
				// Preselects the entry with ISO code "BR" once the adapter is attached.
				adapter.setFirstCountry("BR");

				if(mCountriesProgressDialog != null)
					mCountriesProgressDialog.dismiss();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if(mCountriesProgressDialog != null)
					mCountriesProgressDialog.dismiss();

				final String localeError = getResources().getString(R.string.register_activity_loading_countries_error_progress_dialog_text);
				final String alertTitle = getResources().getString(R.string.alert_title);
				// The only button closes the screen, since the form needs the country list.
				CustomAlertDialog.build(RegisterActivity.this, alertTitle, localeError, false, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish(); //fecha a activity
					}
				}).show();
			}
		}, TAG);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which sets an error on one field
	 * only. The email format is checked only after both password fields are non-empty. Returns
	 * true only when every check passes.
	 */
	private boolean validateFields(String username, String email, String country, String password, String passwordConfirmation)
	{
		boolean valid = false;

		if(username.isEmpty())
		{
			String error = getString(R.string.register_activity_empty_username_error);
			mUsernameEditText.setError(error);
		}
		else if((username.trim().contains(" ")) || !validateUsername() || username.length() < 2)
		{
			// Reached for a trimmed name with an inner space, a name that fails validateUsername,
			// or one shorter than 2 characters. For example, "jo ao" or "ab!".
			String error = getString(R.string.register_activity_invalid_username_error);
			mUsernameEditText.setError(error);
		}
		else if(email.isEmpty())
		{
			String error = getString(R.string.register_activity_empty_email_error);
			mEmailEditText.setError(error);
		}
		else if(mCountrySpinner.getSelectedItem() == null || mCountrySpinner.getSelectedItem().toString().equals(getString(R.string.register_activity_nationality_hint)))
		{
			//nenhum país selecionado: nenhuma mensagem é exibida
		}
		else if(password.isEmpty())
		{
			String error = getString(R.string.register_activity_empty_password_error);
			mPasswordEditText.setError(error);
		}
		else if(passwordConfirmation.isEmpty())
		{
			String error = getString(R.string.register_activity_empty_confirm_password_error);
			mConfirmPasswordEditText.setError(error);
		}
		else if(!validateEmail())
		{
			String error = getString(R.string.register_activity_invalid_email_error);
			mEmailEditText.setError(error);
		}
		else if(!validatePassword())
		{
			//validatePassword já define o erro no campo de senha
		}
		else
			valid = true;

		return valid;
	}

	private boolean validateUsername()
	{
		// Two or more ASCII letters, digits, underscores or hyphens: "ab_1" matches, while "a" and
		// "joão" do not.
		String usernameRegex = "^[a-zA-Z0-9_-]{2,}$";

		// Reads the field itself rather than the username argument; both are trimmed the same way.
		String username = mUsernameEditText.getText().toString().trim();

		if(username.matches(usernameRegex))
			return true;

		return false;
	}

	private boolean validateEmail()
	{

		ValidateDocument vemail = new ValidateDocument();
		// On failure the error text is set by validateFields; on success any earlier email error
		// is cleared here.
		if(vemail.isEditTextContainEmail(mEmailEditText) == false)
		{
			return false;
		}
		else
		{
			mEmailEditText.setError(null);
			return true;
		}
	}

	private boolean validatePassword()
	{
		// Untrimmed, so leading or trailing spaces count toward the minimum length and the match.
		String valuePass = mPasswordEditText.getText().toString();
		String valueConfPass = mConfirmPasswordEditText.getText().toString();

		// "abc12345" (8 characters) passes this check and "abc1234" fails. A mismatch is also
		// reported on the password field, not on the confirmation field.
		if(valuePass.length() < 8)
		{
			mPasswordEditText.setError(getText(R.string.password_number_invalid));
		}
		else
		{
			if(valuePass.equals(valueConfPass) == false)
			{
				mPasswordEditText.setError(getText(R.string.password_diferent));
			}
			else
			{
				mPasswordEditText.setError(null);
				return true;
			}
		}

		return false;
	}

	private void performRegister()
	{
		final String username = mUsernameEditText.getText().toString().trim();
		final String email = mEmailEditText.getText().toString().trim();
		// Stays empty when no item is selected, and validateFields then stops at the spinner
		// branch.
		String country = "";
		if((CountrySpinnerItem)mCountrySpinner.getSelectedItem() != null)
		{
			country = ((CountrySpinnerItem)mCountrySpinner.getSelectedItem()).getIso().toString();
		}
		final String password = mPasswordEditText.getText().toString().trim();
		final String passwordConfirmation = mConfirmPasswordEditText.getText().toString().trim();

		final boolean validateFields = validateFields(username, email, country, password, passwordConfirmation);
		if(validateFields)
		{
			// Built from the trimmed values that passed validation.
			final NewLayoutCreateUserRequestDto createUserRequest = new NewLayoutCreateUserRequestDto(username, email, password, passwordConfirmation, country, false, null);

			// Saved only after the server accepts the request.
			final UserEntity newUser = new UserEntity();
			newUser.setUserName(username);
			newUser.setEmail(email);
			newUser.setCountry(country);
			newUser.setPassword(password);
			newUser.setPasswordConfirmation(passwordConfirmation);

			mProgressDialog = new ProgressDialog(this);
			// This dialog stays up through registration and login; onAuthProgress replaces its
			// message.
			mProgressDialog = ProgressDialog.show(this, getString(R.string.register_activity_registering_progress_dialog_text), getString(R.string.register_activity_please_wait_progress_dialog_text), false);
			configureAlertDialog(mProgressDialog);

			MyPushServicesHelper.registerUser(createUserRequest, new Response.Listener<GenericResultDto>()
			{
				@Override
				public void onResponse(GenericResultDto response)
				{
					DebugLog.d(TAG, "User registered: " + response);
					// Stored before logging in, so the local record exists even if authentication
					// fails.
					UserDbHelper.createOrUpdate(newUser);

					// Logs in with the credentials just registered.
					UserManager.getInstance().authenticate(RegisterActivity.this, createUserRequest.getUsername(), createUserRequest.getPassword(), new UserManager.AuthenticationListener()
					{
						@Override
						public void onAuthProgress(String progress)
						{
							mProgressDialog.setMessage(progress);
						}

						@Override
						public void onAuthFinished(VolleyError error)
						{
							if(error == null)
							{
								final Intent intent = SuggestionsActivity.getActivityIntent(RegisterActivity.this);
								startActivity(intent);

								if(mProgressDialog != null)
								{
									mProgressDialog.dismiss();
								}

								// Finishing removes the registration screen from the back stack.
								finish();
							}
							else
							{
								if(mProgressDialog != null)
								{
									mProgressDialog.dismiss();
								}

								// On failed login the passwords are cleared, GCM registration is
								// retried if needed and the login screen is opened; this activity
								// stays open.
								CustomAlertDialog.build(RegisterActivity.this, R.string.alert_title, error).show();
								mPasswordEditText.setText("");
								mConfirmPasswordEditText.setText("");

								String currentRegistrationId = GCMRegister.getRegistrationId(RegisterActivity.this);
								// A null or empty id means no GCM registration is stored yet.
								if((currentRegistrationId == null || currentRegistrationId.length() == 0))
								{
									try
									{
										GCMRegister.register(RegisterActivity.this);
									}
									catch(Exception e)
									{
									}
								}

								Intent intent = LoginActivity.getActivityIntent(RegisterActivity.this);
								startActivity(intent);
							}

						}
					});
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					mProgressDialog.dismiss();

					String msgError = getResources().getString(R.string.register_generic_error);

					try
					{
						// If the error is not an ApiStatusError, the cast throws, it is logged,
						// and the generic message is kept.
						msgError = ((ApiStatusError)error).getLocaleErrorMessage(RegisterActivity.this);
					}
					catch(Exception e)
					{
						DebugLog.e(TAG, "Exception cast ((ApiStatusError) error)");
					}

					// Showing a dialog on a finishing activity can fail, so the alert is skipped
					// then.
					if(!isFinishing())
						CustomAlertDialog.build(RegisterActivity.this, getString(R.string.alert_title), msgError, false).show();
				}
			}, VOLLEY_TAG);

		}
	}

	/**
	 * Looks up the platform's "titleDivider" id at runtime. The result is 0 when the platform has
	 * none, and the view is recolored only if the dialog contains it.
	 */
	private void configureAlertDialog(AlertDialog alert)
	{
		//change Holo alert Dialog title divider color
		int titleID = getResources().getIdentifier("titleDivider", "id", "android");
		if(titleID != 0)
		{
			View titleView = alert.findViewById(titleID);
			if(titleView != null)
			{
				titleView.setBackgroundColor(getResources().getColor(R.color.light_grey));
			}
		}
	}

}
