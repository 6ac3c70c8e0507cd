/*
 * Backs a country spinner whose rows show the country name and a flag image that Picasso fetches
 * from a URL built from the country id. Besides binding rows, it tracks the selected country's
 * ISO, which is set when a dropdown row is tapped or by setFirstCountry, which also moves the
 * spinner to the matching item. Rows are read by position from the list passed to the constructor,
 * and each selection is pushed to the spinner passed with it.
 */
package br.com.lanbevio.mypush.v2.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.account.view.CountrySpinnerItem;
import br.com.lanbevio.mypush.v2.account.view.CustomCountrySpinner;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter<CountrySpinnerItem> {
    private final Context mContext;
    /**
     * Same list given to ArrayAdapter, kept as a direct reference so that adapter positions map to
     * it one-to-one in both view methods.
     */
    private List<CountrySpinnerItem> mCountriesList;
    /**
     * Null until setSelectedCountryIso is called, which this class does on a dropdown tap or on a
     * setFirstCountry match.
     */
    private String mSelectedCountryIso;
    private CustomCountrySpinner mSpinner;
    private Holder holder;

    /**
     * Returns the ISO, not the country id used for the flag URL.
     */
    public String getSelectedCountryIso() {
        return this.mSelectedCountryIso;
    }

    public void setSelectedCountryIso(String mSelectedCountryIso) {
        this.mSelectedCountryIso = mSelectedCountryIso;
    }

    public CountrySpinnerAdapter(Context context, int resource, int textViewResourceId, List<CountrySpinnerItem> countryEntityList, CustomCountrySpinner spinner) {
        super(context, resource, textViewResourceId, countryEntityList);
        this.mCountriesList = countryEntityList;
        this.mContext = context;
        this.mSpinner = spinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CountrySpinnerItem item = this.mCountriesList.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent for the closed spinner view; the dropdown variant passes the
            // parent so that the parent's layout params apply.
            convertView = inflater.inflate(R.layout.v2_activity_register_country_spinner_item, null);
            this.holder = new Holder(convertView, item);
            convertView.setTag(this.holder);
        } else {
            this.holder = (Holder) convertView.getTag();
            // A recycled row loses any click handler, because only dropdown rows get one.
            convertView.setOnClickListener(null);
        }

        this.holder.countryName.setText(item.getName());
        Picasso.with(mContext).load(MyPushServicesHelper.getCountryFlagUrl(item.getCountryId())).into(this.holder.countryFlag);

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        final CountrySpinnerItem item = this.mCountriesList.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.v2_activity_register_country_spinner_item, parent, false);
            this.holder = new Holder(convertView, item);
            convertView.setTag(this.holder);
        } else {
            this.holder = (Holder) convertView.getTag();
            convertView.setOnClickListener(null);
        }

        // On a tap, the row records the item's ISO before moving the spinner to this position and
        // calling the spinner's onDetachedFromWindow. Item and position are captured at bind time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedCountryIso(item.getIso());
                mSpinner.setSelection(position);
                mSpinner.onDetachedFromWindow();
            }
        });
        this.holder.countryName.setText(item.getName());
        // The flag URL is built from the country id, not the ISO, so the two item fields must stay
        // consistent for the right flag to show.
        Picasso.with(mContext).load(MyPushServicesHelper.getCountryFlagUrl(item.getCountryId())).into(this.holder.countryFlag);
        return convertView;
    }

    /**
     * Scans the whole list without stopping, so if ISOs repeat, the last match ends up selected. A
     * null or unmatched iso changes nothing.
     */
    public void setFirstCountry(String iso) {
        for (int i = 0; i < this.mCountriesList.size(); i++) {
            if (this.mCountriesList.get(i).getIso().equals(iso)) {
                setSelectedCountryIso(this.mCountriesList.get(i).getIso());
                mSpinner.setSelection(i);
            }
        }
    }

    /**
     * Caches the row's views so that rebinding a recycled row skips the findViewById lookups.
     */
    private class Holder {
        public final TextView countryName;
        public final ImageView countryFlag;
        public final CountrySpinnerItem countrySpinnerItem;

        public Holder(View view, CountrySpinnerItem item) {
            countryName = (TextView) view.findViewById(R.id.activityRegisterCountrySpinnerTextView);
            countryFlag = (ImageView) view.findViewById(R.id.activityRegisterCountrySpinnerImageView);
            countrySpinnerItem = item;
        }
    }
}
