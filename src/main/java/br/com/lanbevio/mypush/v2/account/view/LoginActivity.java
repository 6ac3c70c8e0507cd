/*
 * Login screen that reads a username and password, validates them and authenticates through
 * UserManager. On success it sends a local "loggedIn" broadcast, opens the main tabbed screen as a
 * new task and finishes itself. On failure it shows the error, clears the password and retries
 * push registration if no registration id is stored. Login only runs when HelperPermission reports
 * all permissions authorized, and permission results are routed back to HelperPermission. The same
 * screen opens the forgot-password dialog, whose positive click sends a reset request, plus
 * registration and a support email. mProgressDialog is shared by the login and recovery flows.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserManager;
import br.com.lanbevio.mypush.execution.pushnotification.GCMRegister;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.helper.ToastOrSnackBarMessageHelper;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;
import br.com.lanbevio.mypush.v2.permissions.HelperPermission;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        ForgotPasswordDialogFragment.NoticeDialogListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Intent extra keys read in onCreate: each present extra pre-fills its field, and only when
     * both are present is a login attempted right away.
     */
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    private TextView mForgotPasswordTextView;
    private TextView mRegisterTextView;
    private EditText mLoginEditText;
    private EditText mPasswordEditText;
    private Button mLoginButton;
    private RelativeLayout mStatusSnackBarView;
    private ProgressDialog mProgressDialog;
    private TextView mHelp;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_login);
        initView();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        if (getIntent().hasExtra(EXTRA_USERNAME)) {
            mLoginEditText.setText(getIntent().getStringExtra(EXTRA_USERNAME));
        }
        if (getIntent().hasExtra(EXTRA_PASSWORD)) {
            mPasswordEditText.setText(getIntent().getStringExtra(EXTRA_PASSWORD));
        }
        // This automatic login still passes through performLogin's permission check and field
        // validation, so it may do nothing.
        if (getIntent().hasExtra(EXTRA_USERNAME) && getIntent().hasExtra(EXTRA_PASSWORD)) {
            performLogin();
        }

        // The permission request runs after the automatic login attempt above, so on a run where
        // permissions are not yet granted that attempt returns without effect.
        HelperPermission.with(this).requestPermissions(6488, 6489, 6484, 6485, 6486, 6487);
        Log.i("HelperPermission", "HelperPermission START:::: ");

        // Push registration is started on every creation of this screen, independently of login.
        GCMRegister.register(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are handed back to HelperPermission so it can process the request codes it
        // issued in onCreate.
        HelperPermission.with(LoginActivity.this).onResponsePermission(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The ids here match the views given this listener in initView; clicks on any other view
        // fall through and do nothing.
        switch (id) {
            case R.id.activityLoginLoginButton:
                performLogin();
                break;
            case R.id.activityLoginForgotPasswordTextView:
                createForgotPasswordDialog();
                break;
            case R.id.activityLoginRegisterButton:
                Intent intent = RegisterActivity.getActivityIntent(this);
                startActivity(intent);
                break;
            case R.id.activityLoginHelp:
                sendEmail();
                break;
        }
    }

    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the choices to email apps, addressed to the
        // support address from resources.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", getString(R.string.email_support), null));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.complete_with)));

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String email) {
        // The dialog is passed along so it is closed only when the reset request succeeds.
        recoverPassword(email, dialog);
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Plain explicit intent for starting this screen from elsewhere, with no extras.
     */
    public static Intent getActivityIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    private void initView() {
        // GETTING VIEWS
        mLoginButton = (Button) findViewById(R.id.activityLoginLoginButton);
        mRegisterTextView = (TextView) findViewById(R.id.activityLoginRegisterButton);
        mLoginEditText = (EditText) findViewById(R.id.activityLoginLoginEditText);
        mPasswordEditText = (EditText) findViewById(R.id.activityLoginPasswordEditText);
        mForgotPasswordTextView = (TextView) findViewById(R.id.activityLoginForgotPasswordTextView);
        // This layout is the anchor used for the success message after a password reset request.
        mStatusSnackBarView = (RelativeLayout) findViewById(R.id.activityLoginMainRelativeLayout);
        mHelp = (TextView) findViewById(R.id.activityLoginHelp);            

        // SETTING LISTENERS
        mForgotPasswordTextView.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mRegisterTextView.setOnClickListener(this);
        mHelp.setOnClickListener(this);
    }

    private void createForgotPasswordDialog() {
        DialogFragment dialogFragment = new ForgotPasswordDialogFragment();
        dialogFragment.setCancelable(true);
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Returns true only when the trimmed username and the untrimmed password are both non-empty;
     * only the first empty field gets an error, e.g. username "   " trims to "" and marks the
     * login field without checking the password.
     */
    private Boolean validateFields() {
        String username = mLoginEditText.getText().toString().trim();
        // The password is not trimmed, so a password of only spaces counts as filled in.
        String password = mPasswordEditText.getText().toString();
        Boolean valid;
        if (username.isEmpty()) {
            mLoginEditText.setError(getString(R.string.login_activity_empty_username_error));
            valid = false;
        } else if (password.isEmpty()) {
            mPasswordEditText.setError(getString(R.string.login_activity_empty_password_error));
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    private void performLogin() {
        // When any permission is missing, the method returns silently with no message to the user.
        if (HelperPermission.with(this).isAuthorizedAllPermissions()) {
            // GETTING DATA FROM VIEWS
            String username = mLoginEditText.getText().toString().trim();
            String password = mPasswordEditText.getText().toString();

            // VALIDATE FIELDS
            Boolean validFields = validateFields();

            if (validFields) {
                // CREATING PROGRESS DIALOG
                mProgressDialog = new ProgressDialog(this);
                // ProgressDialog.show returns a new indeterminate, non-cancelable dialog,
                // replacing the instance created just above; since it cannot be cancelled, the
                // callbacks must dismiss it.
                mProgressDialog = ProgressDialog.show(this, null,
                        getString(R.string.login_activity_doing_login_edit_text), true, false);


                // LOGGIN IN USER
                UserManager.getInstance().authenticate(this, username, password, new UserManager.AuthenticationListener() {
                    @Override
                    public void onAuthProgress(String progress) {
                        // Progress text from the authentication step replaces the dialog message
                        // while it is shown.
                        mProgressDialog.setMessage(progress);
                    }

                    @Override
                    public void onAuthFinished(VolleyError error) {
                        // Only the dismissal is posted through MyPushApplication's runOnUiThread;
                        // the success and error handling below run directly on the thread that
                        // called onAuthFinished.
                        MyPushApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        });

                        // A null error means authentication succeeded.
                        if (error == null) {
                            sendLoginBroadCast();
                            // The main screen is started as a new task and flagged as coming from
                            // login, and finish() removes this screen.
                            Intent intent = MyPushMainTabbedActivity.getActivityIntentNewTask(LoginActivity.this);
                            intent.putExtra("EXTRA_FROM_LOGIN", true);
                            startActivity(intent);
                            finish();

                        } else {
                            CustomAlertDialog.build(LoginActivity.this, R.string.alert_title, error).show();
                            // The password is cleared after a failed attempt, while the username
                            // is kept.
                            mPasswordEditText.setText("");
                            String currentRegistrationId = GCMRegister.getRegistrationId(LoginActivity.this);
                            // Registration is retried only when no id is stored, either null or
                            // empty; any exception is swallowed so the error path still completes.
                            if (currentRegistrationId == null || currentRegistrationId.length() == 0) {
                                try {
                                    GCMRegister.register(LoginActivity.this);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private void sendLoginBroadCast() {
        // Local broadcast with action "loggedIn", delivered only to receivers registered in this
        // process.
        Intent intent = new Intent("loggedIn");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void recoverPassword(String email, final DialogFragment dialog) {

        mProgressDialog = new ProgressDialog(this);
        // Same non-cancelable pattern as in performLogin, so each response listener below has to
        // close it.
        mProgressDialog = ProgressDialog.show(this, null,
                getString(R.string.forgot_password_dialog_requesting_password_text), true, false);

        MyPushServicesHelper.resetPassword(this, email, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The isShowing check avoids dismissing a dialog that is already closed.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The forgot-password dialog is closed only on success; on error it stays open for
                // another try.
                dialog.dismiss();
                ToastOrSnackBarMessageHelper.makeLongMessageAndShow(LoginActivity.this,
                        mStatusSnackBarView, getString(R.string.forgot_password_dialog_sent_email_text)
                                + " " + email + ".");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is not cancelable, so it must be closed here
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                CustomAlertDialog.build(LoginActivity.this, R.string.alert_title, error).show();
            }
        }, null);
    }
}
