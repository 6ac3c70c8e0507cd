/*
 * Asks the user for values of a list of service parameters and reports them through a callback.
 * showDialog builds and shows a separate AlertDialog with one labelled input per parameter. OK
 * returns a map from parameter id to typed text and rewrites a summary inside the passed view;
 * Cancel returns no values. This object holds the parameters, that view and the inputs the OK
 * handler reads back.
 */
package br.com.lanbevio.mypush.places.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.places.model.ServiceParameterEntityDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceParameterDialog extends AlertDialog {

	Context context;
	List<ServiceParameterEntityDTO> parameters;
	List<EditText> viewEditText = new ArrayList<EditText>();
	View viewChild;

	public ServiceParameterDialog(Context context, List<ServiceParameterEntityDTO> parameters, View viewChild) {
		super(context);
		this.context = context;
		this.parameters = parameters;
		this.viewChild = viewChild;
	}

	public void showDialog(final ServiceParameterDialogResult listener) {

		// With a null list no dialog is shown and the listener is not called.
		if (parameters != null) {

			// Cleared so a second call does not keep inputs from an earlier dialog, since the OK
			// handler pairs inputs with parameters by position.
			viewEditText.clear();
			Builder alertDialog = new AlertDialog.Builder(context);

			alertDialog.setTitle(R.string.aditional_information);
			alertDialog.setPositiveButton(R.string.ok, null);
			// Back and outside touches do not close the dialog, leaving OK or Cancel to end it.
			alertDialog.setCancelable(false);

			alertDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					HashMap<Long, String> result = new HashMap<Long, String>();
					for (EditText editText : viewEditText) {
						// Keys are the ids set as tags below; two parameters with the same id keep
						// only the last text.
						result.put((Long) editText.getTag(), editText.getText().toString());
					}

					LinearLayout linear = (LinearLayout) viewChild.findViewById(R.id.valuesHolder);
					linear.removeAllViews();
					int i = 0;
					for (ServiceParameterEntityDTO parameter : parameters) {
						// The i-th input belongs to the i-th parameter because both lists are
						// filled in the same loop. Empty values get no summary row, while a Size
						// parameter with 10 typed shows "Size: 10".
						String text = viewEditText.get(i++).getText().toString();
						if (!TextUtils.isEmpty(text)) {
							TextView t = new TextView(context);
							t.setText(String.format("%s: %s", parameter.getName(), text));
							linear.addView(t);
						}
					}

					listener.onResult(Activity.RESULT_OK, result);
				}
			});
			alertDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onResult(Activity.RESULT_CANCELED, null);
				}
			});

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View parent = inflater.inflate(R.layout.empty_linear_layout_list_vertical, null);

			for (ServiceParameterEntityDTO parameter : parameters) {
				View content = inflater.inflate(R.layout.service_parameter_item, null);
				TextView parameterNameView = (TextView) content.findViewById(R.id.textView1);
				EditText parameterValueEditText = (EditText) content.findViewById(R.id.editText1);
				parameterNameView.setText(parameter.getName());
				parameterValueEditText.setTag(parameter.getId());
				viewEditText.add(parameterValueEditText);
				((LinearLayout) parent).addView(content);
			}

			alertDialog.setView(parent);
			AlertDialog dialog = alertDialog.show();
			View actionBarDivider = null;
			// The platform's title divider is found by name. getIdentifier returns 0 when no such
			// id exists, and the view may also be missing; in both cases the divider is left
			// untouched.
			int id = context.getResources().getIdentifier("titleDivider", "id", "android");
			if (id != 0) {
				actionBarDivider = dialog.findViewById(id);
			}
			if (actionBarDivider != null) {
				actionBarDivider.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
			}

		}
	}

	public interface ServiceParameterDialogResult {
		public void onResult(int result, HashMap<Long, String> values);
	}

}
