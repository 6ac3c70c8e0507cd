/*
 * Turns a list of service names into views, one inflated v2_services_item per name, and writes the
 * name into its service_item text view; when a recycled view is passed in, it is reused and only
 * its text is rewritten.
 */
package br.com.lanbevio.mypush.v2.place.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

import java.util.List;

public class ServicesPlaceAdapter extends BaseAdapter {

    /**
     * Holds the view most recently returned by getView; each call overwrites it, so it only ever
     * refers to one row.
     */
    private View gridView;
    private Context mContext;
    List<String> mServices;

    public ServicesPlaceAdapter(Context context, List<String> services) {
        mContext = context;
        mServices = services;
    }
    @Override
    public int getCount() {
        // The row count follows the list's current size, so changes to the shared list show up
        // once the adapter's data-set-changed notification runs.
        return mServices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            gridView = new View(mContext);

            gridView = inflater.inflate(R.layout.v2_services_item, null);

            // set value into textview
            TextView textView = (TextView) gridView
                    .findViewById(R.id.service_item);
            textView.setText(mServices.get(position));



        } else {
            // reuse the recycled view and show this position's service
            gridView = convertView;
            TextView textView = (TextView) gridView
                    .findViewById(R.id.service_item);
            textView.setText(mServices.get(position));
        }

        return gridView;
    }
}
