/*
 * Runs a single-screen sign-up form. On creation it fetches the country list, fills a spinner with
 * it and records the chosen country's calling code, then validates the fields and posts a
 * UserEntity to the registration web service. The calling code "55" turns on the required-field
 * and CPF checks; any other code leaves the fields optional and disables the CPF box. Submission
 * starts from the toolbar accept action or from Enter on the confirm-password field, and both go
 * through validarCampos. Every request carries VOLLEY_TAG so that onDestroy can cancel them.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.adapter.SpinnerAdpt;
import br.com.lanbevio.mypush.world.model.CountryEntity;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;
import br.com.lanbevio.mypush.validate.Mask;
import br.com.lanbevio.mypush.validate.NoSpaceListener;
import br.com.lanbevio.mypush.validate.ValidateDocument;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class RegisteringActivity extends ActionBarActivity {

    /**
     * Tag attached to every request this activity sends. Because it is static, all instances share
     * it, so the cancel in onDestroy also drops requests queued by another instance.
     */
    public final static Object VOLLEY_TAG = new Object();
    // First Dummy Item In Spinner
    String[] spinnerValues = {"Brasil"};
    int[] total_images = {R.drawable.brasil};
    Toolbar toolbar;
    EditText firstName, lastName, email, phoneNumber, cpf, user, password, confirmPassword;
    LinearLayout infoCpfDialogLayout;
    TextView infoCpfDialog;
    UserEntity userRegistration;
    ProgressDialog progress;
    /**
     * Static, so the country list and the chosen calling code outlive the activity and are shared
     * with any later instance. callingCode stays null until the country response arrives or a
     * country is picked.
     */
    static List<CountryEntity> countries;
    static String callingCode;
    private static final String TAG = "RegisteringActivity";
    private String blockCharacterSet = "~#^|$%&*!@";
    /**
     * Rejects an insert only when its whole text occurs as a run inside blockCharacterSet. Typing
     * '#' is dropped and pasting '#^' is dropped, but pasting 'a#' is kept because 'a#' is not a
     * substring. Returning null keeps the input as entered.
     */
    private InputFilter filter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registering);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        final String title = getString(R.string.title_activity_registering);
        if (toolbar != null) {
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The typeface is applied to infoCpfDialog so that its text renders as an icon glyph from
        // this font.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        infoCpfDialog = (TextView) findViewById(R.id.info_cpf_dialog);
        infoCpfDialog.setTypeface(type);

        infoCpfDialogLayout = (LinearLayout) findViewById(R.id.infoCpfDialogLayout);
        infoCpfDialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tip = getString(R.string.cpf_info_details);
                DialogInterface.OnClickListener keepReadingClick = new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String site = getString(R.string.new_cpf_info_site);
                        if ((!site.startsWith("http://")) && (!site.startsWith("https://"))) {
                            site = "http://" + site;
                        }
                        Intent intent = new Intent(getApplicationContext(), PushWebView.class);
                        intent.putExtra("url", site);
                        startActivity(intent);
                    }
                };

                DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {

                    // Ok only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };

                MyPushAlertDialog dialog = new MyPushAlertDialog(
                        RegisteringActivity.this,
                        RegisteringActivity.this.getString(R.string.ok), okClick,
                        RegisteringActivity.this.getString(R.string.keep_reading), keepReadingClick);

                dialog.showWarning(getString(R.string.cpf_info_details_title), tip, true);
            }
        });

        firstName = (EditText) findViewById(R.id.firstNameText);
        // Each text field except phone and CPF gets its own NoSpaceListener instance, bound to
        // that same field.
        NoSpaceListener sl1 = new NoSpaceListener(firstName);
        firstName.addTextChangedListener(sl1);
        lastName = (EditText) findViewById(R.id.lastNameText);
        NoSpaceListener sl2 = new NoSpaceListener(lastName);
        lastName.addTextChangedListener(sl2);
        email = (EditText) findViewById(R.id.emailText);
        NoSpaceListener sl3 = new NoSpaceListener(email);
        email.addTextChangedListener(sl3);
        phoneNumber = (EditText) findViewById(R.id.phoneText);
        cpf = (EditText) findViewById(R.id.cpfText);
        // The CPF is displayed in the ###.###.###-## format, and validarCampos strips it again
        // with Mask.unmask before sending.
        cpf.addTextChangedListener(Mask.insert("###.###.###-##", cpf));
        user = (EditText) findViewById(R.id.userText);
        // The user field gets both the character filter and a NoSpaceListener.
        user.setFilters(new InputFilter[]{filter});
        NoSpaceListener sl4 = new NoSpaceListener(user);
        user.addTextChangedListener(sl4);
        password = (EditText) findViewById(R.id.passwordText);
        NoSpaceListener sl5 = new NoSpaceListener(password);
        password.addTextChangedListener(sl5);
        confirmPassword = (EditText) findViewById(R.id.confirmPasswordText);
        NoSpaceListener sl6 = new NoSpaceListener(confirmPassword);
        confirmPassword.addTextChangedListener(sl6);

        // Only the key-down of Enter submits, so the matching key-up does not validate a second
        // time. Returning true consumes the key.
        confirmPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    validarCampos();
                    return true;
                }
                return false;
            }
        });

        // Failures show an alert. callingCode then stays null and validation fails on the first
        // field.
        UserWebServiceHelper.getCountries(this, countriesSuccessListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CustomAlertDialog.build(RegisteringActivity.this, R.string.alert_title, volleyError).show();
            }
        }, VOLLEY_TAG);
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar's up button both return to MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which closes activities stacked above an existing MainActivity,
        // and then finish this one.
        Intent intent = new Intent(RegisteringActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        RegisteringActivity.this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending country or registration requests are cancelled before teardown, so their
        // listeners do not run against a destroyed activity.
        VolleyHelper.getRequestQueue().cancelAll(VOLLEY_TAG);

        super.onDestroy();
    }

    /**
     * Required-field check used for every field, and its result depends on callingCode. A null
     * code fails without showing an error. Any code other than "55" passes whatever the text. "55"
     * requires non-empty text, putting the error and the focus on an empty field. Whitespace-only
     * text counts as filled.
     */
    public boolean validarCampo(EditText editText) {
        boolean ok = true;
        if (callingCode != null) {
            if (!callingCode.equals("55")) {
                ok = true;
            } else if (editText.getText().toString().equals("")) {
                editText.setError(getText(R.string.field_required));
                editText.requestFocus();
                ok = false;
            } else {
                editText.setError(null);
                ok = true;
            }
        } else {
            ok = false;
        }
        return ok;
    }

    public boolean validateCPF() {
        boolean ok = true;
        // callingCode is dereferenced without a null check. validarCampos only gets here after
        // validarCampo has passed, and validarCampo returns false while the code is null. The
        // masked text, dots and dash included, is what check receives.
        if (callingCode.equals("55")) {
            String valuecpf = cpf.getText().toString();
            ValidateDocument vcpf = new ValidateDocument();
            if (!vcpf.check(valuecpf)) {
                cpf.setError(getText(R.string.cpf_invalid));
                ok = false;
            } else {
                cpf.setError(null);
                ok = true;
            }
        }
        return ok;
    }

    public boolean validateEmail() {
        boolean ok = true;
        // Runs for every country, unlike the CPF check. It sets an error but does not move focus.
        ValidateDocument vemail = new ValidateDocument();
        if (!vemail.isEditTextContainEmail(email)) {
            email.setError(getText(R.string.email_invalid));
            ok = false;
        } else {
            email.setError(null);
            ok = true;
        }
        return ok;
    }

    public boolean validatePassword() {
        boolean ok = true;
        String valuePass = password.getText().toString();
        String valueConfPass = confirmPassword.getText().toString();
        // Length is checked before equality, and both errors go on the password field, not
        // confirmPassword. For example, 'abc12345' against 'abc12346' passes the 8-character
        // minimum and then fails the match.
        if (valuePass.length() < 8) {
            password.setError(getText(R.string.password_number_invalid));
            ok = false;
        } else if (!valuePass.equals(valueConfPass)) {
            password.setError(getText(R.string.password_diferent));
            ok = false;
        } else {
            password.setError(null);
            ok = true;
        }
        return ok;
    }

    /**
     * Runs the checks as a chain and stops at the first failure, so only one field shows an error
     * at a time. The order is names, email presence then format, phone, CPF presence then
     * validity, user, then both passwords and their match. It returns true once the request is
     * queued, before any server reply.
     */
    public boolean validarCampos() {
        boolean ok = true;
        if (!validarCampo(firstName)) {
            ok = false;
        } else if (!validarCampo(lastName)) {
            ok = false;
        } else if (!validarCampo(email)) {
            ok = false;
        } else if (!validateEmail()) {
            ok = false;
        } else if (!validarCampo(phoneNumber)) {
            ok = false;
        } else if (!validarCampo(cpf)) {
            ok = false;
        } else if (!validateCPF()) {
            ok = false;
        } else if (!validarCampo(user)) {
            ok = false;
        } else if (!validarCampo(password)) {
            ok = false;
        } else if (!validarCampo(confirmPassword)) {
            ok = false;
        } else if (!validatePassword()) {
            ok = false;
        } else {
            userRegistration = new UserEntity();
            userRegistration.setFirstName(firstName.getText().toString());
            userRegistration.setLastName(lastName.getText().toString());
            userRegistration.setEmail(email.getText().toString());
            userRegistration.setCountry(callingCode);
            userRegistration.setPhonemin(phoneNumber.getText().toString());
            // The full phone is the calling code followed by the typed number: "55" with
            // "11987654321" gives "5511987654321".
            userRegistration.setPhone(userRegistration.getCountry() + userRegistration.getPhonemin());
            userRegistration.setCpf(Mask.unmask(cpf.getText().toString()));
            userRegistration.setUserName(user.getText().toString());
            userRegistration.setPassword(password.getText().toString());
            userRegistration.setPasswordConfirmation(confirmPassword.getText().toString());

            progress = new ProgressDialog(RegisteringActivity.this);
            progress.setTitle(getString(R.string.registering));
            progress.setMessage(getString(R.string.wait_message));
            // Not cancelable, so the form cannot be resubmitted while the request runs; only the
            // two response listeners dismiss it.
            progress.setCancelable(false);
            progress.show();
            // Called after show() so that the dialog's views exist for the divider lookup.
            configureAlertDialog(progress);

            UserWebServiceHelper.registerUser(this, userRegistration, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    DebugLog.d(TAG, "User registered: " + response);

                    // The entity is stored locally before moving on. CodeCheckActivity receives
                    // the combined phone, and this activity is not finished.
                    UserDbHelper.createOrUpdate(userRegistration);

                    Intent i = new Intent(RegisteringActivity.this, CodeCheckActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("phoneNumber", userRegistration.getPhone());

                    startActivity(i);
                    progress.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The progress dialog is dismissed first so the error alert is not covered by
                    // it.
                    progress.dismiss();
                    CustomAlertDialog.build(RegisteringActivity.this, R.string.alert_title, volleyError).show();
                }
            }, VOLLEY_TAG);
        }
        return ok;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registering, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // There is no early return, so after validation the item still passes through super.
        if (id == R.id.ic_action_accept) {
            validarCampos();
        }

        if (id == android.R.id.home) {
            Intent intent = new Intent(RegisteringActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            RegisteringActivity.this.finish();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the JSON array into CountryEntity objects with Gson, binds them to the spinner and
     * preselects the "55" entry. It is a field initializer, so it already exists when onCreate
     * passes it to getCountries.
     */
    Response.Listener<JSONArray> countriesSuccessListener = new Response.Listener<JSONArray>() {

        public void onResponse(JSONArray response) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<CountryEntity> type for
            // Gson, since a plain class literal would lose the element type.
            Type listType = new TypeToken<List<CountryEntity>>() {
            }.getType();
            countries = (List<CountryEntity>) gson.fromJson(response.toString(), listType);

            Spinner mySpinner = (Spinner) findViewById(R.id.spinner_show);
            mySpinner.setAdapter(new SpinnerAdpt(RegisteringActivity.this, R.layout.spinner_country, countries));

            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Choosing any code other than "55" clears and disables the CPF box and
                    // changes its hint to not mandatory. Choosing "55" re-enables it.
                    CountryEntity ce = countries.get(pos);
                    callingCode = ce.getCallingCode();
                    if (!ce.getCallingCode().equals("55")) {
                        cpf.setText("");
                        cpf.setEnabled(false);
                        cpf.setHint(R.string.not_mandatory);
                    } else {
                        cpf.setEnabled(true);
                        cpf.setHint(R.string.cpf);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });


            // The guard checks only that the list is non-empty and that its first element is
            // non-null. The loop does not break, so with several "55" entries the last one is
            // selected. callingCode is set directly here and also by the selection listener.
            if (countries != null && !countries.isEmpty() && countries.get(0) != null) {
                for (int x = 0; x < countries.size(); x++) {
                    if (countries.get(x).getCallingCode().equals("55")) {
                        mySpinner.setSelection(x);
                        callingCode = countries.get(x).getCallingCode();
                    }
                }
            }


        }


    };

    private void configureAlertDialog(AlertDialog alert) {
        // Looks up the platform's title divider by name. getIdentifier returns 0 when no such id
        // exists and findViewById can return null, so both cases skip the tint.
        int titleID = getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            View titleView = alert.findViewById(titleID);
            if (titleView != null) {
                titleView.setBackgroundColor(getResources().getColor(R.color.light_grey));
            }
        }
    }

}
