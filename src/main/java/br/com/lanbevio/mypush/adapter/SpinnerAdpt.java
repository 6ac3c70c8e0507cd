/*
 * Renders country rows for a spinner. The closed spinner and every dropdown row both go through
 * getCustomView, which inflates spinner_country, shows the country's short name and asks Picasso
 * to load the flag into the left icon. The flag URL is built from the host string resource and the
 * country id. The list given to the constructor goes to ArrayAdapter and is also kept in cts,
 * which getCustomView reads by position.
 */
package br.com.lanbevio.mypush.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.world.model.CountryEntity;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SpinnerAdpt extends ArrayAdapter<CountryEntity> {

    /**
     * Each instance keeps its own list and context.
     */
    List<CountryEntity> cts;
    /**
     * Used to read the host resource and to bind and tag the Picasso requests.
     */
    Context context;

    public SpinnerAdpt(Context ctx, int txtViewResourceId,
            List<CountryEntity> objects) {

        super(ctx, txtViewResourceId, objects);

        // Same list reference handed to super, so positions reported by the adapter index into
        // cts.
        cts = objects;

        context = ctx;

    }

    /**
     * 
     * returns dropdown layout
     */
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

        return getCustomView(position, cnvtView, prnt);

    }

    /**
     * 
     * returns spinner layout View
     */
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {

        return getCustomView(pos, cnvtView, prnt);

    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Position must lie within cts; an out-of-range position throws from List.get.
        CountryEntity country = cts.get(position);

        

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row view is inflated on every call, without a parent, and convertView is left
        // unused.
        View v = inflater.inflate(R.layout.spinner_country, null);

        // The TextView which displays the country short name

        TextView subSpinner = (TextView) v.findViewById(R.id.sub_text_seen);

        subSpinner.setText(country.getShortname());

        ImageView leftIcon = (ImageView) v.findViewById(R.id.left_pic);

        // With country id 7 the URL is the host resource value followed by
        // /world/countries/7/flag. The load runs at high priority and is tagged with the context,
        // so all of this adapter's requests can be paused or cancelled together through that tag.
        String url = String.format("%s/world/countries/%s/flag", context.getResources().getString(R.string.host), country.getId());

        // Loads the country flag into the icon

        Picasso.with(context).load(url)

        .priority(Picasso.Priority.HIGH)

        .tag(context)

        .into(leftIcon);

        return v;

    }

}
