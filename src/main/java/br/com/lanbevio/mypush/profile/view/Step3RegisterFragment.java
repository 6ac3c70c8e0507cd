/*
 * Third registration page, collecting username, password and its confirmation. validate checks all
 * three fields on every call and flags each failing field at once, and getData then copies trimmed
 * values into the shared RegisterNewUserRequest. dataReady does nothing here, since this page
 * shows no earlier data.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.model.RegisterNewUserRequest;

import java.util.regex.Pattern;

public class Step3RegisterFragment extends Fragment implements StepRegisterActivity.IRegisterStep {
	private Holder holder;

	public static Fragment newInstance(Context context) {
		return new Step3RegisterFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.holder = new Holder(inflater.inflate(R.layout.register_step_3, container, false)); 
		
		return holder.rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public boolean validateUsername(String username){
		// Pattern.matches needs the whole string to match, so a single space or accented letter
		// anywhere fails.
		return Pattern.matches("[a-zA-Z0-9._-]+", username );
	}
	
	@Override
	public boolean validate() {
		boolean hasError = false; 

		// Length is counted on the trimmed text but the pattern gets the untrimmed text, so " abc"
		// passes the length test and then fails the pattern because of its leading space.
		if(TextUtils.isEmpty(holder.userNameText.getText())||holder.userNameText.getText().toString().trim().length() < 3){
			hasError = true;
			holder.userNameText.setError(getText(R.string.register_validation_username));
		}else if(!validateUsername(holder.userNameText.getText().toString())){
			hasError = true;
			holder.userNameText.setError(getText(R.string.register_validation_username_invalid));
		}else{
			holder.userNameText.setError(null);
		}

		// Needs at least 8 characters after trimming plus isValid on the raw text; "abcdefgh"
		// fails for lacking a digit, "abcdefg1" passes.
		if(TextUtils.isEmpty(holder.passwordText.getText())||holder.passwordText.getText().toString().trim().length() < 8 || !isValid(holder.passwordText.getText().toString())){
			hasError = true;
			holder.passwordText.setError(getText(R.string.password_especification));
		}else{
			holder.passwordText.setError(null);
		}

		// The confirmation is checked for length on its own and then compared exactly, spaces
		// included, against the raw password text.
		if(TextUtils.isEmpty(holder.confirmPasswordText.getText())||holder.confirmPasswordText.getText().toString().trim().length() < 8 ){
			hasError = true;
			holder.confirmPasswordText.setError(getText(R.string.register_validation_confirm_password));
		}else if(!holder.confirmPasswordText.getText().toString().equals(holder.passwordText.getText().toString())){
			hasError = true;
			holder.confirmPasswordText.setError(getText(R.string.register_validation_password_not_match));
		}else{
			holder.confirmPasswordText.setError(null);
		}

		// hasError only ever turns true, so one failing field makes the page invalid even when the
		// others clear their errors.
		return !hasError; 
	}
	
	// A password needs at least one digit and at least one letter
	private boolean isValid(String text){
		return text.matches(".*\\d.*") && (text.matches(".*[a-z].*") || text.matches(".*[A-Z].*"));
	}

	@Override
	public void dataReady(RegisterNewUserRequest request) {

	}

	@Override
	public void getData(RegisterNewUserRequest request) {
		// Values are stored trimmed even though the confirmation match in validate compared
		// untrimmed text.
		request.userName = this.holder.userNameText.getText().toString().trim(); 
		request.password = this.holder.passwordText.getText().toString().trim(); 
		request.passwordConfirmation = this.holder.confirmPasswordText.getText().toString().trim(); 
	}
	
	class Holder{
		final View rootView;
		final EditText userNameText; 
		final EditText passwordText; 
		final EditText confirmPasswordText; 

		public Holder(View view){
			this.rootView = view; 
			this.userNameText = (EditText) view.findViewById(R.id.userNameText);
			this.passwordText = (EditText) view.findViewById(R.id.passwordText);
			this.confirmPasswordText = (EditText) view.findViewById(R.id.confirmPasswordText);
		}
	}
}
