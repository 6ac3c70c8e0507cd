/*
 * Login screen that hands the login button, the forgot-password link and the privacy-policy link
 * to one LoginActivityController as their click listener. The contact link opens a chooser for
 * sending an email. Username and password can be prefilled from intent extras. When both extras
 * are present, initViews calls the controller's onClick with loginButton, as if the user had
 * pressed it.
 */
package br.com.lanbevio.mypush.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;

public class DoLoginActivity extends Activity {


    public Button loginButton;
    public Button registerButton;

    public TextView loginForgotPasswordText;
    public TextView contactUs;
    public TextView loginUserText;
    public TextView loginPasswordText;
    public TextView loginPrivacyPolicy;

    private LoginActivityController lController;


    // Intent extras used to prefill the login fields
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The controller must exist before initViews, which registers it as the click listener and
        // may call it directly.
        lController = new LoginActivityController(this);
        initViews();
    }

    private void initViews(){
        loginButton = (Button)findViewById(R.id.loginButton);

        // contact us button functionality
        contactUs = (TextView) findViewById(R.id.contactUsLink);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sendUsing = v.getContext().getString(R.string.send_email_using);
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The send intent carries only the recipient list; no subject or body is set.
                emailIntent.setType("vnd.android.cursor.item/email");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] {"support@helpdesk.example"});
                startActivity(Intent.createChooser(emailIntent, sendUsing));
            }
        });

        loginUserText = (TextView) findViewById(R.id.loginUserText);
        loginPasswordText = (TextView) findViewById(R.id.loginPasswordUserText);

        loginForgotPasswordText = (TextView) findViewById(R.id.loginForgotPasswordText);
        loginForgotPasswordText.setOnClickListener(lController);

        loginPrivacyPolicy = (TextView) findViewById(R.id.loginPrivacyPolicy);
        loginPrivacyPolicy.setOnClickListener(lController);

        loginButton.setOnClickListener(lController);

        if(getIntent().hasExtra(EXTRA_USERNAME)) {
            loginUserText.setText(getIntent().getStringExtra(EXTRA_USERNAME));
        }
        if(getIntent().hasExtra(EXTRA_PASSWORD)) {
            loginPasswordText.setText(getIntent().getStringExtra(EXTRA_PASSWORD));
        }

        // With both credentials supplied, simulate a login button press
        if (getIntent().hasExtra(EXTRA_USERNAME) && getIntent().hasExtra(EXTRA_PASSWORD)) {
            // This runs last, after the fields are filled and the listeners attached, so the
            // controller sees the prefilled values.
            lController.onClick(loginButton);
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first and finishes the activity; MainActivity is then
        // started explicitly.
        super.onBackPressed();
        Intent i = new Intent(this.getBaseContext(), MainActivity.class);
        this.startActivity(i);
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
