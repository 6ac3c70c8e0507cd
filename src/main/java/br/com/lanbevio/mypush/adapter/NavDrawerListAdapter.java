/*
 * Shows each NavDrawerItem as one TextView row with its icon first, and can strip the message
 * count from every title.
 */
package br.com.lanbevio.mypush.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.lanbevio.mypush.model.NavDrawerItem;

import java.util.List;

/**
 * The rows of the old main screen's side menu: each entry's icon and title.
 */
public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

    public NavDrawerListAdapter(Context context, List<NavDrawerItem> items) {
        // Resource 0 is passed because getView builds its rows in code instead of inflating a
        // layout.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(getContext());
            // 16 dp turned into pixels for this screen; at density 2.0 this is 32 px, used for
            // padding on all sides and between icon and text.
            int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
        }
        NavDrawerItem item = getItem(position);
        row.setText(item.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon() > 0 ? item.getIcon() : 0, 0, 0, 0);
        return row;
    }

    /**
     * The messages were cleared: no entry shows a count of them any more ("Mensagens (3)" becomes
     * "Mensagens").
     */
    public void cleanMessages() {
        for (int i = 0; i < getCount(); i++) {
            NavDrawerItem item = getItem(i);
            // Only a trailing " (digits)" or " (digits+)" is removed, so "Mensagens (99+)" becomes
            // "Mensagens" and a title without a count is left as it is.
            item.setTitle(item.getTitle().replaceFirst(" \\(\\d+\\+?\\)$", ""));
        }
        notifyDataSetChanged();
    }
}
