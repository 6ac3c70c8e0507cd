/*
 * Asks for an email address in an alert dialog and passes a valid one to the host activity, which
 * must implement NoticeDialogListener; onAttach casts the activity and rethrows with a message if
 * it does not. onCreateDialog builds the dialog from a layout with send and cancel buttons.
 * onStart then replaces the send button's listener, so an empty or invalid address shows an error
 * on the field while the dialog stays open. validateEmail delegates to ValidateDocument and clears
 * the field error on success. After a valid send the dialog is not dismissed here; the listener
 * receives the fragment.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.validate.ValidateDocument;

public class ForgotPasswordDialogFragment extends DialogFragment {

	/**
	 * Set in onCreateDialog and read by both send handlers and validateEmail.
	 */
	public EditText emailEditText;

	public interface NoticeDialogListener {

		void onDialogPositiveClick(DialogFragment dialog, String email);

		void onDialogNegativeClick(DialogFragment dialog);

	}

	// Use this instance of the interface to deliver action events
	public NoticeDialogListener mListener;

	// Override the Fragment.onAttach() method to instantiate the
	// NoticeDialogListener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the NoticeDialogListener so we can send events to the
			// host
			mListener = (NoticeDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.v2_dialog_forgot_password, null);

		emailEditText = (EditText) dialogView.findViewById(R.id.dialogForgotPasswordEmailEditText);

		builder.setTitle(R.string.forgot_password_dialog_title_text);
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.forgot_password_dialog_send_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The empty check runs first, so a blank field gets the empty message rather than
				// the invalid one; thanks to trim, "   " counts as empty.
				if (emailEditText.getText().toString().trim().equals("")) {
					emailEditText
							.setError(getString(R.string.forgot_password_dialog_empty_email_text));
					return;
				} else if (!validateEmail()) {
					emailEditText
							.setError(getString(R.string.forgot_password_dialog_wrong_email_text));
					return;
				} else {
					emailEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
					mListener.onDialogPositiveClick(ForgotPasswordDialogFragment.this,
							emailEditText.getText().toString());
				}
			}
		});
		builder.setNegativeButton(R.string.forgot_password_dialog_cancel_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancels through the fragment's dialog rather than the DialogInterface
						// argument.
						ForgotPasswordDialogFragment.this.getDialog().cancel();
					}
				});

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		AlertDialog d = (AlertDialog) getDialog();
		// getDialog returns null when the fragment is not shown as a dialog, hence the check.
		if (d != null) {
			Button communicate = d.getButton(AlertDialog.BUTTON_POSITIVE);
			// Replacing the button's View listener after the dialog is shown bypasses
			// AlertDialog's dismiss on click, so an error message stays visible for correction.
			communicate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (emailEditText.getText().toString().trim().equals("")) {
						emailEditText
								.setError(getString(R.string.forgot_password_dialog_empty_email_text));
						return;
					} else if (!validateEmail()) {
						emailEditText
								.setError(getString(R.string.forgot_password_dialog_wrong_email_text));
						return;
					} else {
						// The raw text is passed, not the trimmed text used for the empty check.
						mListener.onDialogPositiveClick(ForgotPasswordDialogFragment.this,
								emailEditText.getText().toString());
					}
				}
			});
		}

	}

	/**
	 * Returns true only when ValidateDocument finds an email in the field. On success it clears
	 * any error shown; on failure it leaves setting the error message to the caller.
	 */
	public boolean validateEmail() {
		ValidateDocument vemail = new ValidateDocument();
		boolean isValid = true;

		if (!vemail.isEditTextContainEmail(emailEditText)) {
			isValid = false;
		} else {
			emailEditText.setError(null);
		}
		return isValid;
	}
}
