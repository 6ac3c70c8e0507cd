/*
 * Starts a password reset: the user picks a country and enters a masked phone number. The country
 * list is fetched on creation; its success listener fills the spinner, keeps callingCode in step
 * with the selection and preselects the entry with code "55". The accept action needs a non-empty
 * field and a loaded calling code. It then shows a progress dialog that cannot be cancelled and
 * sends the calling code plus the unmasked number to resetPassword. On success it opens
 * ConfirmForgotPasswordActivity.
 */
package br.com.lanbevio.mypush.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.adapter.SpinnerAdpt;
import br.com.lanbevio.mypush.world.model.CountryEntity;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.validate.Mask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class ForgotPasswordActivity extends ActionBarActivity {
    EditText phoneNumber;
    private ProgressDialog progress;
    Toolbar toolbar;
    Activity activity;
    /**
     * Tag passed with the country-list request; the reset request uses a null tag.
     */
    public static final Object VOLLEY_TAG = new Object();
    private List<CountryEntity> countries;
    /**
     * Null until the countries arrive, which keeps the accept action inactive until then.
     */
    private String callingCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        activity = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String title = getString(R.string.title_activity_forgot_password);
        if (toolbar != null){
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        phoneNumber = (EditText) findViewById(R.id.forgot_password);
        // The mask reformats the text as it is typed, so the field holds punctuation that
        // Mask.unmask removes before the number is sent.
        phoneNumber.addTextChangedListener(Mask.insert("(##)####-#####", phoneNumber));


        // Carrega a lista de países para o spinner de código do país
        UserWebServiceHelper.getCountries(this,
                countriesSuccessListener,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomAlertDialog.build(ForgotPasswordActivity.this,
                                R.string.alert_title,
                                error)
                                .show();
                    }
                },
                VOLLEY_TAG);

    }

    /**
     * Metodo para validar se o campo de telefone está preenchido
     *
     * @return bolean - se o campo nao estiver preenchido, retorna false
     */
    public boolean validarCampo() {
        // On failure it also shows an error on the field and moves focus to it; on success it
        // clears any earlier error.
        boolean retorno = true;

        if (phoneNumber.getText().toString().equals("")) {
            phoneNumber.setError(getText(R.string.field_required));
            phoneNumber.requestFocus();
            retorno = false;
        } else {
            phoneNumber.setError(null);
        }

        return retorno;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forgot_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false when validation fails or callingCode is still null, and becomes true only
        // after the request has been sent.
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.ic_action_accept) {

            if(validarCampo() && callingCode != null) {

                progress = new ProgressDialog(ForgotPasswordActivity.this);
                progress.setTitle(getResources().getString(R.string.loading));
                progress.setMessage(getResources().getString(R.string.pleaseWait));
                // The dialog cannot be cancelled, so the screen is blocked until one of the two
                // callbacks dismisses it.
                progress.setCancelable(false);
                progress.show();
                // Joined with no separator; for example, "55" plus an unmasked "11987654321" gives
                // "5511987654321".
                String phone = callingCode + Mask.unmask(phoneNumber.getText().toString());

                UserWebServiceHelper.resetPassword(this,
                        phone,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progress.dismiss();
                                Intent i = new Intent(activity, ConfirmForgotPasswordActivity.class);
                                // This activity is not finished here, so it stays below the
                                // confirmation screen in the back stack.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progress.dismiss();
                                CustomAlertDialog.build(ForgotPasswordActivity.this,
                                        R.string.alert_title,
                                        error)
                                        .show();
                            }
                        },
                        null);

                result = true;
            }
        } else {
            // For the up arrow, the activity finishes and the item is still passed to the
            // superclass, whose return value is used.
            if (id == android.R.id.home) {
                finish();
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Created as a field initializer; it runs only when the response arrives, after onCreate has
     * set activity.
     */
    Response.Listener<JSONArray> countriesSuccessListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<CountryEntity>>(){}.getType();

            // Gson turns the JSON array text into CountryEntity objects through the TypeToken; the
            // spinner keeps the server's order.
            countries = gson.fromJson(response.toString(), listType);
            Spinner mySpinner = (Spinner) findViewById(R.id.spinner_show);
            mySpinner.setAdapter(new SpinnerAdpt(activity,
                    R.layout.spinner_country, countries));
            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    CountryEntity ce = countries.get(pos);
                    // Every selection overwrites callingCode, so the number is sent with the code
                    // chosen last.
                    callingCode = ce.getCallingCode();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Seleciona o Brasil (+55) por padrão
            if(countries != null && !countries.isEmpty() && countries.get(0) != null){
                // There is no break, so if several entries share code "55" the last one is
                // selected. callingCode is set directly rather than waiting for the spinner's
                // callback.
                for (int x = 0; x < countries.size(); x++){
                    if(countries.get(x).getCallingCode().equals("55")){
                        mySpinner.setSelection(x);
                        callingCode = countries.get(x).getCallingCode();
                    }
                }
            }
        }

    };
}
