/*
 * Fourth registration page, collecting an optional CPF number. Two radio buttons switch between
 * entering a CPF and skipping it, and that choice, kept in isNeededCheckCPF, decides whether
 * validate checks the field. A tip below the field ends with a tappable "learn more" link that
 * opens a web page in PushWebView, and getData writes the unmasked field text into the shared
 * RegisterNewUserRequest.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.model.RegisterNewUserRequest;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;
import br.com.lanbevio.mypush.validate.Mask;
import br.com.lanbevio.mypush.validate.ValidateDocument;

public class Step4RegisterFragment extends Fragment implements StepRegisterActivity.IRegisterStep {
	private Holder holder;
	/**
	 * Starts true, so the CPF is required until the user taps the "disabled" radio button.
	 */
	private boolean isNeededCheckCPF = true;

	public static Fragment newInstance(Context context) {
	    return new Step4RegisterFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.holder = new Holder(inflater.inflate( R.layout.register_step_4,
				container, false));
		
		// The mask formats typed digits into the dotted CPF layout while the user types;
		// Mask.unmask is used wherever the raw value is needed.
		holder.cpfText.addTextChangedListener(Mask.insert("###.###.###-##", holder.cpfText));
		holder.cpfEnabledButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				holder.cpfText.setVisibility(View.VISIBLE);
				isNeededCheckCPF = true;
			}
		});
		
		holder.cpfDisabledButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				holder.cpfText.setVisibility(View.GONE);
				isNeededCheckCPF = false;
				// Clearing the text means getData later reads an empty field rather than a CPF the
				// user typed before opting out.
				holder.cpfText.setText("");
			}
		});
		
		// cpf privacy policy
		CharSequence cs = "";
		
		String cpfTip = getString(R.string.registering_cpf_services_hint);
		String more = getString(R.string.register_learn_more);
		
		// The single space between the tip and the link text is why the span offsets below are
		// shifted by one.
		SpannableString ss = new SpannableString(cpfTip + " " + more);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				String site = getString(R.string.new_cpf_info_site);
				
				if (!site.startsWith("http://") && !site.startsWith("https://")) {
					site = "http://" + site;   
				} 
				
				Intent intent = new Intent ( getActivity(),  PushWebView.class );
				intent.putExtra("url", site);
				startActivity (intent);

			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				
				ds.setUnderlineText(true);
				ds.setFakeBoldText(true);
			}
		};
		
		// The span covers exactly the "learn more" text; with a tip of length 10 and link text of
		// length 10 it runs from 11 up to, but not including, 21.
		ss.setSpan(clickableSpan, cpfTip.length() + 1, cpfTip.length() + more.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		cs = ss;
		
		
		this.holder.cpfTip.setText(cs);
		// Without LinkMovementMethod the TextView does not forward touches to the ClickableSpan;
		// the transparent highlight hides the tint a tap would otherwise paint.
		this.holder.cpfTip.setMovementMethod(LinkMovementMethod.getInstance());
		this.holder.cpfTip.setHighlightColor(Color.TRANSPARENT);
		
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
	
	@Override
	public boolean validate() {
		boolean hasError = false;
		
		// The length test applies to the field text as shown, before unmasking; when the CPF is
		// skipped both checks are bypassed and the else branch clears any earlier error.
		if(isNeededCheckCPF && (TextUtils.isEmpty(holder.cpfText.getText())||holder.cpfText.getText().toString().trim().length() < 11 )){
			hasError = true;
			holder.cpfText.setError(getText(R.string.register_validation_cpf));
		}else if(isNeededCheckCPF && !new ValidateDocument().check(Mask.unmask(holder.cpfText.getText().toString()))){
			hasError = true;
			holder.cpfText.setError(getText(R.string.register_validation_cpf_invalid));
		}else{
			holder.cpfText.setError(null);
		}
		
		return !hasError;
	}
	
	@Override
	public void dataReady(RegisterNewUserRequest request) {
		
	}

	@Override
	public void getData(RegisterNewUserRequest request) {
		// Runs whether or not a CPF was required, so a skipped CPF still sends whatever unmask
		// returns for the emptied field.
		request.cpf  = Mask.unmask(holder.cpfText.getText().toString());
	}
	
	class Holder{
		final View rootView;
		final EditText cpfText;
		final TextView cpfTip;
		final RadioButton cpfEnabledButton;
		final RadioButton cpfDisabledButton;
		
		public Holder(View view){
			this.rootView = view; 
			
			this.cpfText = (EditText) view.findViewById(R.id.cpfText);
			this.cpfTip = (TextView) view.findViewById(R.id.cpfTip);
			this.cpfEnabledButton = (RadioButton) view.findViewById(R.id.cpfEnabledButton);
			this.cpfDisabledButton = (RadioButton) view.findViewById(R.id.cpfDisabledButton);
		}
	}
}
