package br.com.lanbevio.mypush.v2.feed.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.feed.dto.PushCommentEntityDto;

import com.google.gson.Gson;

/**
 * Dialog for editing an existing comment. Make it with newInstance: onCreateDialog reads the
 * comment straight away, and a dialog the system recreates finds it only in the arguments.
 */
public class EditCommentDialogFragment extends DialogFragment {
	
	public EditText commentEditText;
	public PushCommentEntityDto comment;

	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks. Each method
	 * passes the DialogFragment in case the host needs to query it.
	 */
	public interface NoticeDialogListener {
	    public void onDialogPositiveClick(EditCommentDialogFragment dialog, PushCommentEntityDto comment);
	    public void onDialogNegativeClick(EditCommentDialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events
	public NoticeDialogListener mListener;

	public static EditCommentDialogFragment newInstance(PushCommentEntityDto comment) {
		EditCommentDialogFragment f = new EditCommentDialogFragment();
		f.comment = comment;
		Bundle args = new Bundle();
		args.putString("comment", new Gson().toJson(comment));
		f.setArguments(args);
		return f;
	}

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
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// No parent is passed because the AlertDialog supplies the container through setView.
		View layout = inflater.inflate(R.layout.v2_dialog_edit_comment, null);

		commentEditText = (EditText) layout.findViewById(R.id.dialogEditCommentCommentEditText);
		// A dialog the system recreated after a rotation or process restore has only its arguments.
		if (comment == null) {
			comment = new Gson().fromJson(getArguments().getString("comment"), PushCommentEntityDto.class);
		}
		commentEditText.setText(comment.getComment());
		
		final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Whitespace-only input counts as empty. The error is shown on the field and
					// the host is not called.
					if (commentEditText.getText().toString().trim().equals("")){
						commentEditText.setError(EditCommentDialogFragment.this.getString(R.string.push_detail_activity_comment_edit_invalid_comment_error));
					} else {
						// Send the positive button event back to the host activity
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden before the callback, while the field still has
						// its window token.
						imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
						// The untrimmed text is written into the same object that was passed in,
						// so the caller's instance already holds the edit when the callback runs.
						comment.comment = commentEditText.getText().toString();
						mListener.onDialogPositiveClick(EditCommentDialogFragment.this, comment);
					}
				}
			};
		builder
			.setTitle(R.string.push_detail_activity_edit_comment_option)
			.setView(layout)
			.setPositiveButton(R.string.ok, positiveListener)
			.setNegativeButton(R.string.forgot_password_dialog_cancel_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
					// The dialog is cancelled before the host is notified.
					getDialog().cancel();
					// Send the negative button event back to the host activity
					mListener.onDialogNegativeClick(EditCommentDialogFragment.this);
				}
			})
			;
		// The button is rebound once shown, as AlertDialog closes on every click, error or not.
		final AlertDialog alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
					}
				});
			}
		});
		return alertDialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The field takes focus first so that the forced keyboard targets it. SHOW_FORCED keeps
		// the keyboard up until it is hidden explicitly, which is why both buttons hide it.
		commentEditText.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	
	}
}
