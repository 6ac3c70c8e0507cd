/*
 * Turns each ConfigurationItem into a row inflated from item_configuration_layout. Checkbox items
 * get their tag, listener and checked state bound to the row; text items get their checkbox hidden
 * and their tag set on the label instead. A new row view is inflated on every call, and
 * convertView is not reused.
 */
package br.com.lanbevio.mypush.configuration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

public class ConfigurationArrayAdapter extends ArrayAdapter<ConfigurationItem>
{
	private final ConfigurationActivity context;
	private final ConfigurationItem[] values;

	public ConfigurationArrayAdapter(ConfigurationActivity context, ConfigurationItem[] values) 
	{
		super(context, 0, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ConfigurationItem currentItem = values[position];
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a fresh view is built each time, each call attaches the listener to a brand-new
		// checkbox.
		View rowView = inflater.inflate(R.layout.item_configuration_layout, parent, false);
		CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.check_box_configuration);
		TextView textView = (TextView) rowView.findViewById(R.id.text_configuration);
		if(!currentItem.hasCheckbox)
		{
			// INVISIBLE hides the checkbox but keeps its space, so labels line up with those of
			// the checkbox rows.
			checkBox.setVisibility(View.INVISIBLE);
			textView.setTag(currentItem.checkboxTag);
		}
		else
		{
			if(currentItem.listiner != null)
			{
				checkBox.setTag(currentItem.checkboxTag);
				checkBox.setOnCheckedChangeListener(currentItem.listiner);
				// setChecked runs after the listener is attached. If the value differs from the
				// inflated default, the controller's onCheckedChanged fires during binding and
				// writes the same preference value back.
				checkBox.setChecked(currentItem.isChecked);
			}						
			checkBox.setVisibility(View.VISIBLE);
		}
		textView.setTextColor(currentItem.textColor);
		textView.setText(currentItem.name);

		return rowView;
	}
}
