/*
 * Handles the first step of a multi-step registration: it collects name, email, country and phone,
 * and exposes validate and getData through StepRegisterActivity.IRegisterStep so the values can be
 * copied into a RegisterNewUserRequest. The holder is built in onCreateView and the country
 * request starts in onViewCreated, so every callback finds the holder in place. The chosen
 * country's calling code is kept in currentCountryCode, and "55" shows and requires an extra
 * area-code field. When loading countries fails, a dialog offers a retry, and closing the dialog
 * any other way finishes the host activity.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.adapter.SpinnerAdpt;
import br.com.lanbevio.mypush.world.model.CountryEntity;
import br.com.lanbevio.mypush.profile.model.RegisterNewUserRequest;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.validate.ValidateDocument;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class Step1RegisterFragment extends Fragment implements StepRegisterActivity.IRegisterStep {

    private Holder holder;
    private List<CountryEntity> countries;
    /**
     * Null until a country is selected, and reset to null by onNothingSelected; validate reports a
     * phone error while it is empty.
     */
    private String currentCountryCode;

    public static Fragment newInstance(Context context) {
        return new Step1RegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, and the holder caches every view
        // lookup once.
        holder = new Holder(inflater.inflate(R.layout.register_step_1, container, false));
        return holder.rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	loadCountries();
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
		
    }
    
    private void loadCountries() {
    	holder.countryProgress.setVisibility(View.VISIBLE);

        Response.Listener<List<CountryEntity>> countriesSuccessListener = new Response.Listener<List<CountryEntity>>() {
            @Override
			public void onResponse(List<CountryEntity> list) {
            	// A null list becomes an empty one, so the adapter and countries.get never see
            	// null.
            	countries = list == null ? new ArrayList<CountryEntity>() : list;
            	holder.countryProgress.setVisibility(View.GONE);
                holder.countrySpinner.setAdapter(new SpinnerAdpt(getActivity(), R.layout.spinner_country, countries));
                holder.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        CountryEntity ce = countries.get(pos);
                        currentCountryCode = ce.getCallingCode();
                        // The area-code field shows only for "55". For other codes it is hidden,
                        // and getData leaves areaCode null.
                        holder.phoneCodeText.setVisibility("55".equals(currentCountryCode) ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    	currentCountryCode = null;
                    }
                });


                // Selects the first "55" entry and stops. currentCountryCode is set by the
                // selection listener, not here.
                if (countries != null && !countries.isEmpty() && countries.get(0) != null) {
                    for (int x = 0; x < countries.size(); x++) {
                        if (countries.get(x).getCallingCode().equals("55")) {
                            holder.countrySpinner.setSelection(x);
                            return;
                        }
                    }
                }
                
            }
        };
        
        UserWebServiceHelper.getCountriesList(getActivity(), countriesSuccessListener, new Response.ErrorListener() {
			// Each listener instance has its own flag; a retry calls loadCountries again, which
			// creates a new listener whose flag starts false.
			boolean buttonClicked = false;

			@Override
            public void onErrorResponse(VolleyError volleyError) {
				try {
					DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							buttonClicked = true;
							loadCountries();
						}
					};
					
					String confirmation = getString(R.string.register_load_country_error);
					MyPushAlertDialog dialog = new MyPushAlertDialog(getActivity(), getString(R.string.button_try_again), positive, null, null);
					AlertDialog alertDialog = dialog.showWarning(getString(R.string.register_ops), confirmation);
					
					// Dismiss also fires after a retry, so the flag separates retry from closing
					// the dialog another way. Only the latter finishes the activity, and only
					// while the fragment is still attached.
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (!buttonClicked && getActivity() != null) {
								getActivity().finish();
							}
						}
					});
				} catch (Exception e) {}
            }
        }, getActivity());
    }
    
    @Override
    public boolean validate() {
    	// Every field is checked instead of stopping at the first failure, so all errors show at
    	// once. Emptiness is judged on trimmed text, so '   ' fails.
    	boolean error = false;
    	if (TextUtils.isEmpty(holder.firstNameText.getText()) || holder.firstNameText.getText().toString().trim().length() == 0) {
    		error = true;
    		holder.firstNameText.setError(getText(R.string.register_validation_firstname));
    	} else {
    		holder.firstNameText.setError(null);
    	}
    	
    	if (TextUtils.isEmpty(holder.lastNameText.getText()) || holder.lastNameText.getText().toString().trim().length() == 0) {
    		error = true;
    		holder.lastNameText.setError(getText(R.string.register_validation_lastname));
    	} else {
    		holder.lastNameText.setError(null);
    	}
    	
    	if (TextUtils.isEmpty(holder.emailText.getText()) || holder.emailText.getText().toString().trim().length() == 0) {
    		error = true;
    		holder.emailText.setError(getText(R.string.register_validation_email));
    	} else {
    		ValidateDocument vemail = new ValidateDocument();
            if (!vemail.isEditTextContainEmail(holder.emailText)) {
            	error = true;
            	holder.emailText.setError(getText(R.string.register_validation_email_invalid));
            } else {
            	holder.emailText.setError(null);
            }
    	}
    	
    	if (TextUtils.isEmpty(currentCountryCode)) {
    		error = true;
    		holder.phoneText.setError(getText(R.string.register_validation_phone_country));
    	} else {
    		// The phone needs at least 6 trimmed characters. For "55" the area code then needs at
    		// least 2: '1' fails and '11' passes.
    		if (TextUtils.isEmpty(holder.phoneText.getText()) || holder.phoneText.getText().toString().trim().length() < 6) {
    			error = true;
    			holder.phoneText.setError(getText(R.string.register_validation_phone));
    		} else {
    			if ("55".equals(currentCountryCode) && (TextUtils.isEmpty(holder.phoneCodeText.getText()) || holder.phoneCodeText.getText().toString().trim().length() < 2)) {
    				error = true;
    				holder.phoneCodeText.setError(getText(R.string.register_validation_phone_code));
    			} else {
    				holder.phoneText.setError(null);
    			}
    		}
    	}
    	
    	return !error;
    }

	@Override
	public void dataReady(RegisterNewUserRequest request) {
		
	}
    
    

	@Override
	public void getData(RegisterNewUserRequest request) {
		request.firstName = holder.firstNameText.getText().toString().trim();
		request.lastName = holder.lastNameText.getText().toString().trim();
		request.email = holder.emailText.getText().toString().trim();
		
		request.countryCode = currentCountryCode;
		// The area code is prefixed to the number only for "55". Area code '11' with phone
		// '98765432' gives phoneMin '1198765432' and phone '551198765432'. Country '1' with
		// '5551234' gives phoneMin '5551234' and phone '15551234'.
		request.areaCode = "55".equals(currentCountryCode) ? holder.phoneCodeText.getText().toString().trim() : null;
		String minphone = (request.areaCode != null) ? request.areaCode : "";
		minphone += holder.phoneText.getText().toString().trim();
		request.phoneMin = minphone;
		request.phone = request.countryCode + request.phoneMin;
	}

	class Holder {
		final View rootView;
		
		final EditText firstNameText;
		final EditText lastNameText;
		final EditText emailText;
		
		final Spinner countrySpinner;
		final EditText phoneText;
		final EditText phoneCodeText;
		
		final ProgressBar countryProgress;
		
		public Holder(View view) {
			this.rootView = view;
			
			this.firstNameText = (EditText)view.findViewById(R.id.firstNameText);
			this.lastNameText = (EditText)view.findViewById(R.id.lastNameText);
			this.emailText = (EditText)view.findViewById(R.id.emailText);
			
			this.countrySpinner = (Spinner)view.findViewById(R.id.countrySpinner);
			this.phoneText = (EditText)view.findViewById(R.id.phoneText);
			this.phoneCodeText = (EditText)view.findViewById(R.id.phoneCodeText);
			
			this.countryProgress = (ProgressBar)view.findViewById(R.id.countryProgress);
		}
	}
}
