/*
 * Renders a list of GroupItem as rows showing a shortened name and a fixed group icon. The
 * selected state of each item only changes the row's background colour. The adapter keeps the same
 * list it hands to ArrayAdapter, so cleanItems clears that shared list and then refreshes the
 * view.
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

public class GroupOfUserListAdapter extends ArrayAdapter<GroupItem> {
    private final Context context;
    /**
     * Same list object passed to super, so clearing it here also empties what ArrayAdapter counts.
     */
    private final List<GroupItem> values;



    public GroupOfUserListAdapter(Context context, List<GroupItem> values) {
        // Resource 0 is passed because getView inflates its own row layout and never uses the
        // default one.
        super(context, 0 , values);
        this.values = values;
        this.context = context;
    }

    public void cleanItems(){
        this.values.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        // A new row is inflated on every call and convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.item_group_of_senders_list_layout,
                parent, false);
        GroupItem myGroupOfSenders  = values.get(position);
        // Selected groups get a light grey background and all others white; the colour is set on
        // each call because every row is new.
        if(myGroupOfSenders.isSelected()) {
            rowView.setBackgroundColor(Color.LTGRAY);
        }else {
            rowView.setBackgroundColor(Color.WHITE);
        }

        String nameFromRequest = myGroupOfSenders.getName();
        TextView groupName = (TextView) rowView.findViewById(R.id.group_name);
        ImageView groupType = (ImageView) rowView.findViewById(R.id.group_type);

        // Names over 20 characters are cut to 20 and "..." is added, so a 25-character name shows
        // as 23 characters; a name of exactly 20 characters is left whole.
        if(nameFromRequest.length() > 20) {
            nameFromRequest = nameFromRequest.substring(0, 20) + "...";
        }
        groupName.setText(nameFromRequest);

        groupType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_group_type));
        return rowView;
    }



}
