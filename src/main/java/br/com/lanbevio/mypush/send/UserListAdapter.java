/*
 * Renders each contact row of the sender picker: a grey background for selected users and white
 * otherwise, a display name built from first and last name, and an icon chosen by contact type.
 * The list it wraps is the caller's own object, so cleanItems empties that list in place and
 * refreshes the view.
 */
package br.com.lanbevio.mypush.send;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<UserItem> {
    private final Context context;
    private final List<UserItem> values;
    /**
     * Scratch value rewritten on every getView call; it carries nothing between rows.
     */
    private String fullNameFromRequest;

    public UserListAdapter(Context context, List<UserItem> objects) {
        super(context, 0, objects);
        this.values = objects;
        this.context = context;
    }

    public void cleanItems() {
        values.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater viewInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = viewInflator.inflate(R.layout.item_senders_list_layout, parent, false);

        UserItem user = values.get(position);
        if (user.isSelected()) {
            rowView.setBackgroundColor(Color.LTGRAY);
        } else {
            rowView.setBackgroundColor(Color.WHITE);
        }

        String firstNameFromRequest = user.getFirstName();
        String lastNameFromReuqest = user.getLastName();

        // Null parts are dropped: both present give "first last", one present gives that one
        // alone, and neither gives an empty string.
        if (firstNameFromRequest != null && lastNameFromReuqest != null) {
            fullNameFromRequest = firstNameFromRequest + " " + lastNameFromReuqest;
        } else if (firstNameFromRequest != null) {
            fullNameFromRequest = firstNameFromRequest;
        } else {
            fullNameFromRequest = lastNameFromReuqest != null ? lastNameFromReuqest : "";
        }
        int contactTypeInt = user.getContactType();

        TextView fullName = (TextView) rowView.findViewById(R.id.user_first_name);
        ImageView contactType = (ImageView) rowView.findViewById(R.id.user_type);
        // Types 0 and 1 share the first icon; every other type gets the second.
        contactType.setImageDrawable(ContextCompat.getDrawable(context, ((contactTypeInt == 0 || contactTypeInt ==1) ? R.drawable.ic_user_type_0 : R.drawable.ic_user_type_1)));
        // Names over 20 characters are cut to their first 20 plus "...", so a 25-character name is
        // shown as 23 characters.
        if (fullNameFromRequest.length() > 20) {
            fullNameFromRequest = fullNameFromRequest.substring(0, 20) + "...";
        }
        fullName.setText(fullNameFromRequest);

        return rowView;
    }
}
