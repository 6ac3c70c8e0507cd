/*
 * Lets a signed-in user change their password. When the accept action is tapped,
 * onOptionsItemSelected calls validarCampos, which checks the three fields locally and then sends
 * the change through UserManager with the stored user's token. A success closes the screen, and an
 * authentication error shows an alert. The static progress dialog is shown before the request and
 * dismissed by whichever callback runs.
 */
package br.com.lanbevio.mypush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.account.UserManager;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.validate.NoSpaceListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ChangePasswordActivity extends ActionBarActivity {

    /**
     * Static, so it belongs to the class rather than the instance; validarCampos assigns it and
     * both request callbacks dismiss it.
     */
    private static ProgressDialog progress;
    /**
     * Holds this activity so the anonymous listeners can pass it as a Context and cast it back to
     * Activity to call finish.
     */
    private Context activity;
    private Toolbar toolbar;

    EditText oldPassword;
    EditText newPassword;
    EditText confirmPassword;

    /**
     * Success handler that stores the new password in the local user record and then refreshes
     * device info. It reads newPassword at response time, so the field must still hold the value
     * that was sent.
     */
    Response.Listener<JSONObject> requestSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            UserEntity user = UserDbHelper.getUser();
            user.setPassword(newPassword.getText().toString());
            UserDbHelper.createOrUpdate(user);
            UserManager userManager = UserManager.getInstance();

            userManager.updateDeviceInfo(activity);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Must be set before any request callback runs, because the listeners use it for the
        // toast, for finish and for updateDeviceInfo.
        activity = this;
        initView();
    }

    /**
     * Inicia a vizualizacao da tela, de acordo com o layout definido
     */
    private void initView() {

        //Setup da toolbar
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            String activityName = getString(R.string.title_activity_change_password);
            this.toolbar.setTitle(activityName);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Captura as EditText
        oldPassword = (EditText) findViewById(R.id.oldPassword);
        // Each of the three fields gets its own NoSpaceListener bound to that EditText.
        NoSpaceListener oldPasswordListener = new NoSpaceListener(oldPassword);
        oldPassword.addTextChangedListener(oldPasswordListener);

        newPassword = (EditText) findViewById(R.id.newPassword);
        NoSpaceListener newPasswordListener = new NoSpaceListener(newPassword);
        newPassword.addTextChangedListener(newPasswordListener);

        confirmPassword = (EditText) findViewById(R.id.retypePassword);
        NoSpaceListener confirmPasswordListener = new NoSpaceListener(confirmPassword);
        confirmPassword.addTextChangedListener(confirmPasswordListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_password, menu);

        return true;
    }

    /**
     * Returns false for an empty field, shows the required error on it and moves focus to it. A
     * filled field has its earlier error cleared.
     */
    public boolean validarCampo(EditText editText) {
        boolean retorno = true;
        if (editText.getText().toString().equals("")) {
            editText.setError(getText(R.string.field_required));
            editText.requestFocus();
            retorno = false;
        } else {
            editText.setError(null);
        }
        return retorno;
    }

    /**
     * Both errors are shown on newPassword, never on confirmPassword. For example, "abc12345" with
     * confirmation "abc1234" passes the 8-character minimum and then fails the equality check.
     */
    public boolean validatePassword() {
        boolean result = false;
        String valuePass = newPassword.getText().toString();
        String valueConfPass = confirmPassword.getText().toString();

        if (valuePass.length() < 8){
            newPassword.setError(getText(R.string.password_number_invalid));

        }else if (!valuePass.equals(valueConfPass)) {

            newPassword.setError(getText(R.string.password_diferent));

        } else {
            newPassword.setError(null);
            result = true;
        }

        return result;
    }

    public boolean validarCampos() {
        boolean result = false;
        //Todos os campos precisam estar preenchidos e a nova senha precisa ser valida
        if (validarCampo(oldPassword) && validarCampo(newPassword) && validarCampo(confirmPassword) && validatePassword()) {

            progress = new ProgressDialog(this);
            progress.setTitle(getResources().getString(R.string.loading));
            progress.setMessage(getResources().getString(R.string.pleaseWait));
            // Not cancelable, so the user cannot dismiss it while the request is running; only the
            // callbacks close it.
            progress.setCancelable(false);
            progress.show();

            UserEntity user = UserDbHelper.getUser();
            String token = user.getToken();

            UserManager userManager = UserManager.getInstance();
            userManager.changePassword(this, oldPassword.getText().toString(), newPassword.getText().toString(), token,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progress.dismiss();
                            Toast.makeText(activity, R.string.changed_success, Toast.LENGTH_SHORT).show();
                            ((Activity) activity).finish();
                        }
                    }, new AuthErrorListener() {
                        @Override
                        public void onAuthErrorResponse(VolleyError error) {
                            progress.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                            builder.setPositiveButton(android.R.string.ok, null).setMessage(R.string.change_password_error).setTitle(R.string.alert_title).setCancelable(true);
                            AlertDialog alert = builder.show();
                            configureAlertDialog(alert);
                        }
                    }, null);
            // True means the request was sent, not that the password changed; the outcome arrives
            // later in the callbacks.
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

        } else if (id == android.R.id.home) {
            this.finish();
        }else if (id == R.id.ic_action_accept) {
            // A failed validation makes this method return false for the accept item.
            if(!validarCampos()){
                result = false;
            }
        }else {
            result = super.onOptionsItemSelected(item);
        }


        return result;
    }

    private void configureAlertDialog(AlertDialog alert) {

        // Looks up the platform's title divider by name. getIdentifier returns 0 when no such id
        // exists, and then the dialog is left as it is.
        int titleID = getResources().getIdentifier("titleDivider", "id", "android");

        if (titleID != 0) {
            View title = alert.findViewById(titleID);
            if (title != null) {
                title.setBackgroundColor(getResources().getColor(R.color.light_grey));
            }
        }
    }

}
