/*
 * Screen for changing the account password. The save button validates the three fields, then shows
 * a non-cancelable progress dialog whose show() sends the change request. On success the new
 * password is written to the stored logged-in user, device info is refreshed and the screen
 * closes. On failure the dialog is dismissed and an error toast appears. Field errors are set on
 * the offending EditText, and the keyboard is hidden each time.
 */
package br.com.lanbevio.mypush.v2.settings.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.account.UserManager;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ChangePasswordActivity extends MyPushGenericActivity {

    /**
     * mCorfirmPassword holds the repeated new password. mProgressDialog is created in
     * saveNewPassword and dismissed by both listeners.
     */
    private EditText mOldPassword, mNewPassword, mCorfirmPassword;
    private Button mSaveButton;
    private ProgressDialog mProgressDialog;

    /**
     * Relies on mProgressDialog having been created in saveNewPassword before the request went
     * out.
     */
    public Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            // update the password in the locally stored UserEntity record
            // NOTE: At this point, we assume that everything went well with the change password web service call
            UserEntity user = UserDbHelper.getUser();
            if (user != null && user.isLoggedIn()) {
                user.setPassword(mNewPassword.getText().toString());
                UserDbHelper.createOrUpdate(user);
            }

            // Runs whether or not a logged-in user was found.
            UserManager.getInstance().updateDeviceInfo(getApplicationContext());

            mProgressDialog.dismiss();
            Toast.makeText(getApplicationContext(), R.string.changed_success, Toast.LENGTH_SHORT).show();

            // The dialog is dismissed before finish(), so it does not outlive the activity's
            // window.
            finish();
        }
    };

    /**
     * Only the dialog and a toast are touched, so the fields keep their text for another attempt.
     */
    public AuthErrorListener errorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {

            mProgressDialog.dismiss();
            Toast.makeText(getApplicationContext(), R.string.change_password_error, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    public static Intent getActivityIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    private void initView() {
        mOldPassword = (EditText) findViewById(R.id.activityChangePasswordOldPass);
        mNewPassword = (EditText) findViewById(R.id.activityChangePasswordNewPass);
        mCorfirmPassword = (EditText) findViewById(R.id.activityChangePasswordConfirmNewPass);
        mSaveButton = (Button) findViewById(R.id.activityChangePasswordButton);

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNewPassword();
            }
        });
    }

    private void saveNewPassword() {

        // validation
        if (!verifyEmptyField() || !verifyConfirmPassword()) {
            // The empty-field check runs first and short-circuits, so rule errors only appear once
            // all three fields are filled.
            return;
        }

        // The request is sent from show() itself, so it goes out only once the dialog is on
        // screen; the dialog is passed as the last argument of the service call.
        mProgressDialog = new ProgressDialog(this) {
            @Override
            public void show() {
                super.show();
                hideKeyboard();
                MyPushServicesHelper.changePassword(mOldPassword.getText().toString(), mNewPassword.getText().toString(), successListener, errorListener, this);
            }
        };
        mProgressDialog.setTitle(R.string.loading);
        mProgressDialog.setMessage(getResources().getString(R.string.pleaseWait));
        // The user cannot dismiss it while the request is pending; only the two listeners dismiss
        // it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

    /**
     * Checks length, then character mix, then match, and reports only the first failure, always on
     * the new-password field. "abc1234" fails on length, "abcdefgh" on the mix, and "abc12345"
     * confirmed as "abc12346" on the match.
     */
    private boolean verifyConfirmPassword() {
        String password = mNewPassword.getText().toString();
        String confirmPassword = mCorfirmPassword.getText().toString();
        boolean isValid = false;
        if (password.length() < 8) {
            mNewPassword.setError(getText(R.string.password_number_invalid));
            hideKeyboard();
        } else if (!isValid(password)) {
            mNewPassword.setError(getText(R.string.change_password_text_hint));
            hideKeyboard();
        } else if (!password.equals(confirmPassword)) {
            mNewPassword.setError(getText(R.string.password_diferent));
            hideKeyboard();
        } else {
            // Clears any earlier error once every rule passes.
            mNewPassword.setError(null);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Requires at least one digit and at least one ASCII letter of either case: "12345678" fails,
     * "1234567a" passes.
     */
    private boolean isValid(String password) {
        return password.matches(".*\\d.*")
                && (password.matches(".*[a-z].*")
                || password.matches(".*[A-Z].*"));
    }

    private boolean emptyOrNull(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Only the first empty field gets an error, in the order old, new, confirmation.
     */
    private boolean verifyEmptyField() {
        boolean verify = false;
        if (emptyOrNull(mOldPassword.getText().toString())) {
            mOldPassword.setError(getText(R.string.field_required));
            hideKeyboard();
        } else if (emptyOrNull(mNewPassword.getText().toString())) {
            mNewPassword.setError(getText(R.string.field_required));
            hideKeyboard();
        } else if (emptyOrNull(mCorfirmPassword.getText().toString())) {
            mCorfirmPassword.setError(getText(R.string.field_required));
            hideKeyboard();
        } else {
            verify = true;
        }
        return verify;
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide from.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
