/*
 * Lets the user pick a country and enter a phone number to ask for a new activation code. On
 * creation it requests the country list; the success listener fills the spinner, and each
 * selection stores that country's calling code in callingCode. The accept action needs a non-empty
 * field and a non-null callingCode. It then shows a progress dialog, stores the calling code plus
 * the unmasked number in user, and calls reactivationCode. On success it opens CodeCheckActivity
 * with that full number. Until the country list arrives callingCode is null, so pressing accept
 * does nothing.
 */
package br.com.lanbevio.mypush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import br.com.lanbevio.mypush.account.UserActivation;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.adapter.SpinnerAdpt;
import br.com.lanbevio.mypush.world.model.CountryEntity;
import br.com.lanbevio.mypush.profile.view.CodeCheckActivity;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.validate.Mask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class PendingConfirmationActivity extends ActionBarActivity {

    public static final String PHONE_TAG = "phoneNumber";
    /**
     * Tag passed with the country-list request; the reactivation request is sent with a null tag
     * instead.
     */
    public static final Object VOLLEY_TAG = new Object();
    Context activity;
    private EditText phoneNumber;
    /**
     * Both activity and that hold this instance, so the anonymous listeners can pass it as a
     * Context without writing PendingConfirmationActivity.this.
     */
    ActionBarActivity that;
    private Toolbar toolbar;
    private List<CountryEntity> countries;
    /**
     * Calling code of the chosen country, or null before the country list has loaded; it is
     * prepended to the typed number.
     */
    private String callingCode;

    /**
     * Holds the combined phone number between sending the request and its success callback, which
     * reads it back to pass it on.
     */
    UserActivation user = new UserActivation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_confirmation);

        activity = this;
        that = this;
        iniView();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: CLEAR_TOP returns to an existing MainActivity in
        // the task, and finish removes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * Builds the launch intent, with the given phone stored under PHONE_TAG.
     */
    public static Intent getActivityIntent(Activity ctx, String phone) {
        Intent intent = new Intent(ctx, PendingConfirmationActivity.class);
        intent.putExtra(PHONE_TAG, phone);
        return intent;
    }

    private void iniView() {

        phoneNumber = (EditText) findViewById(R.id.phoneText);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.insert_your_number);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The spinner is filled only in the success listener; the error listener shows an alert.
        UserWebServiceHelper.getCountries(this,
                countriesSuccessListener,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomAlertDialog.build(PendingConfirmationActivity.this,
                                R.string.alert_title,
                                error)
                                .show();
                    }
                },
                VOLLEY_TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pending_confirmation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Stays true for the accept action even when validation fails, so the menu event counts as
        // handled either way.
        boolean result = true;

        if (id == R.id.ic_action_accept) {


            // Only an empty field or a missing calling code is rejected; length and format are
            // not checked here.
            if(phoneValidade(phoneNumber) && callingCode != null) {
                // Recebe o texto contido na caixa de texto
                String phone = phoneNumber.getText().toString();

                String title = getString(R.string.loading);
                String message = getString(R.string.wait_message);

                // cria o progress Dialog
                final ProgressDialog progress = new ProgressDialog(this);
                progress.setTitle(title);
                progress.setMessage(message);
                progress.setCancelable(true);
                progress.show();

                // Muda a cor do progress Dialog
                View titleView = null;
                // The divider id is looked up by name at runtime; getIdentifier returns 0 when it
                // does not exist, and findViewById may still return null, so both checks are
                // needed before recolouring.
                int titleID = this.getResources().getIdentifier("titleDivider", "id", "android");
                if (titleID != 0) {
                    titleView = progress.findViewById(titleID);
                }
                if (titleView != null) {
                    titleView.setBackgroundColor(getResources().getColor(R.color.light_grey));
                }

                // The calling code is joined with no separator; for example, "55" and an unmasked
                // "11987654321" give "5511987654321".
                user.setPhoneNumber(callingCode + Mask.unmask(phone));

                UserWebServiceHelper.reactivationCode(this,
                        user,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progress.dismiss();

                                // cria um intent para outra activity (segunda activity)
                                Intent i = new Intent(that, CodeCheckActivity.class);
                                // Passes the same combined number that was sent to the server, not
                                // the raw text in the field.
                                i.putExtra(PendingConfirmationActivity.PHONE_TAG, user.getPhoneNumber());
                                startActivity(i);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // verifica se é diferente de null
                                if (progress != null){
                                    progress.dismiss(); // fecha o progress dialog
                                }
                                CustomAlertDialog.build(PendingConfirmationActivity.this,
                                        R.string.alert_title,
                                        error)
                                        .show();
                            }
                        },
                        null);
            }
        }else if (id == android.R.id.home) {
            // The toolbar's up arrow only finishes this activity; unlike the back key, it does not
            // start MainActivity.
            finish();
        } else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Validador do campo de texto
     * caso o campo esteja vazio retorna false
     * @param mPhoneNumber - EditText a ser validado
     * @return boolean - sim ou nao
     */
    private boolean phoneValidade (EditText mPhoneNumber){

        String getPhone = mPhoneNumber.getText().toString();

        // Only an exact empty string fails; a field holding only spaces passes.
        if (getPhone.equals("")){
            return false;
        }
        return true;
    }

/**
 * Created as a field initializer, before onCreate runs; it reads that only when the response
 * arrives, by which point onCreate has set it.
 */
Response.Listener<JSONArray> countriesSuccessListener = new Response.Listener<JSONArray>() {
    @Override
    public void onResponse(JSONArray response) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<CountryEntity>>(){}.getType();

        // Gson maps the JSON array text onto a List<CountryEntity> through the TypeToken; the
        // spinner shows the entries in the server's order.
        countries = gson.fromJson(response.toString(), listType);
        Spinner mySpinner = (Spinner) findViewById(R.id.spinner_show);
        mySpinner.setAdapter(new SpinnerAdpt(that,
                R.layout.spinner_country, countries));
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                CountryEntity ce = countries.get(pos);
                // Every later selection in the spinner overwrites callingCode, so the last choice
                // made before accept is the one sent.
                callingCode = ce.getCallingCode();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Seleciona o Brasil (+55) por padrão
        if(countries != null && !countries.isEmpty() && countries.get(0) != null){
            // The loop does not stop at the first match, so if several entries have code "55" the
            // last one stays selected. callingCode is assigned directly so it is set without
            // waiting for the spinner's selection callback.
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
