/*
 * Shows a dialog for editing a place comment. The text field starts with the comment's text. OK
 * saves the edited text into that same comment object and passes it to the host activity, while
 * Cancel closes the dialog and tells the host. The host activity must implement
 * NoticeDialogListener, which is checked when the fragment attaches. Pressing OK with blank text
 * marks the field with an error and leaves the dialog open, because the positive button's click
 * handler is replaced once the dialog is shown.
 */
package br.com.lanbevio.mypush.v2.place.view;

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
import br.com.lanbevio.mypush.places.model.PlaceComment;

import com.google.gson.Gson;

public class EditCommentDialogFragment extends DialogFragment {

	
	public EditText commentEditText;
	
	public NoticeDialogListener mListener;
	
	/**
	 * Set by newInstance, because onCreateDialog reads it to fill the text field. A dialog the
	 * system recreates finds it only in the arguments.
	 */
	public PlaceComment comment;
	
	/**
	 * Keeps the comment both as a live reference and as Gson JSON in the arguments. The JSON copy
	 * rebuilds a separate object, so after a rebuild the edits reach the host only through the
	 * callback, not through the caller's reference.
	 */
	public static EditCommentDialogFragment newInstance(PlaceComment comment) {
		EditCommentDialogFragment f = new EditCommentDialogFragment();
		f.comment = comment;
		Bundle args = new Bundle();
		args.putString("comment", new Gson().toJson(comment));
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// A host that does not implement the listener fails here at attach time, with the activity
		// named in the message, rather than on the first button press.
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
		View view = inflater.inflate(
				R.layout.v2_dialog_edit_comment, null);

		commentEditText = (EditText) view
				.findViewById(R.id.dialogEditCommentCommentEditText);
		// A dialog the system recreated after a rotation or process restore has only its arguments.
		if (comment == null) {
			comment = new Gson().fromJson(getArguments().getString("comment"), PlaceComment.class);
		}
		commentEditText.setText(comment.getComment());

		builder.setTitle(R.string.push_detail_activity_edit_comment_option);

		builder.setView(view);

		final DialogInterface.OnClickListener positiveListener =
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// This local shadows the field, which is why the field is reached below
						// through EditCommentDialogFragment.this.
						String comment = commentEditText.getText().toString()
								.trim();

						// Whitespace-only text counts as empty here, yet the text saved below is
						// the untrimmed field contents.
						if (comment.equals("")) {
							commentEditText
									.setError(getString(R.string.push_detail_activity_comment_edit_invalid_comment_error));
						} else {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									commentEditText.getWindowToken(), 0);

							EditCommentDialogFragment.this.comment
									.setComment(commentEditText.getText()
											.toString());

							mListener.onDialogPositiveClick(
									EditCommentDialogFragment.this,
									EditCommentDialogFragment.this.comment);
							// Needed because the replaced button handler skips AlertDialog's
							// automatic dismiss.
							dialog.dismiss();
						}

					}
				};
		builder.setPositiveButton(R.string.ok, positiveListener);
		builder.setNegativeButton(R.string.forgot_password_dialog_cancel_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								commentEditText.getWindowToken(), 0);

						// The dialog is cancelled before the host is notified, so the host
						// callback runs with the dialog already closing.
						EditCommentDialogFragment.this.getDialog().cancel();
						mListener.onDialogNegativeClick(EditCommentDialogFragment.this);
					}
				});

		// Create the AlertDialog object and return it
		final AlertDialog alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				// getButton returns the button only once the dialog is shown, so the override is
				// installed here. Replacing the button's own listener is what stops AlertDialog
				// from closing on every OK press.
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
						new View.OnClickListener() {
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

		// commentEditText is set by this point because onCreateDialog runs before onStart.
		commentEditText.requestFocus();

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so the keyboard opens here only if it is not
		// already showing.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public interface NoticeDialogListener {
		public void onDialogPositiveClick(EditCommentDialogFragment dialog, PlaceComment comment);

		public void onDialogNegativeClick(EditCommentDialogFragment dialog);
	}
	
}
