/*
 * Second page of a paged registration flow: it shows the name, email and phone entered on an
 * earlier page, reads the verification code and lets the user jump back to the first page. The
 * hosting activity pushes collected data in through dataReady, asks validate before moving on,
 * then calls getData to copy the code into the shared RegisterNewUserRequest. All view references
 * live in Holder, so these methods work only after onCreateView has run.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.model.RegisterNewUserRequest;

public class Step2RegisterFragment extends Fragment implements StepRegisterActivity.IRegisterStep {
	/**
	 * Built in onCreateView; every other method dereferences it, so calling them before the view
	 * exists throws a NullPointerException.
	 */
	Holder holder;
	private ViewPager pager;
	
	public static Fragment newInstance(Context context) {
	    return new Step2RegisterFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container is cast straight to ViewPager, so this fragment must be placed directly
		// inside a ViewPager or this cast throws; the pager is kept for the edit button.
		pager = (ViewPager)container;
		this.holder = new Holder(inflater.inflate( R.layout.register_step_2,
				container, false));
		
		// Font Awesome draws the edit icon, so iconEdit's text is shown as a glyph rather than as
		// plain letters.
		Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"fonts/fontawesome-webfont.ttf");
		holder.iconEdit.setTypeface(type);
		
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pager != null ){
					// Page 0 is the first registration page, where the confirmed details were
					// entered.
					Step2RegisterFragment.this.pager.setCurrentItem(0);
					StepRegisterActivity.killThreadCounter();
				}
			}
		});
		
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
	
	public void fillWithDummyTexts(){
		holder.verificationCodeText.setText("fasdfasf");
		holder.verificationCodeText.setEnabled(false);
		holder.confirmEmailText.setText("fasdfsadf");
		FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(this).attach(this).commit();
	}
	
	@Override
	public void dataReady(RegisterNewUserRequest request) {
		// Name is joined with one space and the phone is prefixed with a plus sign, so a phone of
		// "123" is shown as "+123".
		holder.confirmFullNameText.setText(String.format("%s %s", request.firstName, request.lastName));
		holder.confirmEmailText.setText(request.email);
		holder.confirmPhoneText.setText(String.format("+%s", request.phone));
	}
	
	@Override
	public boolean validate() {
		boolean hasError = false; 
		// The code must have at least 6 characters after trimming; for example " 12345 " trims to
		// 5 and gets the error, while "123456" clears any earlier error.
		if(TextUtils.isEmpty(holder.verificationCodeText.getText())||holder.verificationCodeText.getText().toString().trim().length() < 6 ){
			hasError = true;
			holder.verificationCodeText.setError(getText(R.string.register_validation_verification_code));
		}else{
			holder.verificationCodeText.setError(null);
		}
		
		return !hasError; 
	}
	
	@Override
	public void getData(RegisterNewUserRequest request) {
		// Trimmed the same way validate measures it, so surrounding spaces never reach the
		// request.
		request.activationCode  = holder.verificationCodeText.getText().toString().trim();
	}
	
	class Holder{
		final View rootView;
		final EditText verificationCodeText;
		final TextView confirmFullNameText;
		final TextView confirmEmailText;
		final TextView confirmPhoneText;
		final TextView timerToResendText;
		final TextView iconEdit;
		final View editButton;
		
		public Holder(View view){
			this.rootView = view; 
			this.verificationCodeText = (EditText)view.findViewById(R.id.verificationCodeText);
			this.confirmFullNameText = (TextView)view.findViewById(R.id.confirmFullNameText);
			this.confirmEmailText = (TextView)view.findViewById(R.id.confirmEmailText);
			this.confirmPhoneText = (TextView)view.findViewById(R.id.confirmPhoneText);
			this.timerToResendText = (TextView)view.findViewById(R.id.timerToResend);	
			
			this.iconEdit = (TextView)view.findViewById(R.id.icon_edit);
			this.editButton = view.findViewById(R.id.editButton);
		}
	}

}
