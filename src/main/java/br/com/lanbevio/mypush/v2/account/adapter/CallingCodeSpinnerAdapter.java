/*
 * Backs a country calling-code spinner whose rows show the code with a leading "+" and a flag
 * image that Picasso loads from a URL built from the item's country id. The adapter also remembers
 * the chosen country's ISO, which is set when a dropdown row is tapped or when a setFirstCountry
 * lookup finds a match and moves the spinner to it. The list and spinner passed to the constructor
 * are shared state: rows are read from the list by position, and each selection is pushed back to
 * the spinner.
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
import br.com.lanbevio.mypush.v2.account.view.CallingCodeSpinnerItem;
import br.com.lanbevio.mypush.v2.account.view.CustomCountrySpinner;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CallingCodeSpinnerAdapter extends ArrayAdapter<CallingCodeSpinnerItem> {
    private final Context mContext;
    /**
     * Same list handed to ArrayAdapter; both view methods index into it directly by position, so
     * positions from the adapter map to it one-to-one.
     */
    private List<CallingCodeSpinnerItem> mCallingCodeList;
    /**
     * Null until setSelectedCountryIso is called, which this class does on a dropdown tap or on a
     * lookup match.
     */
    private String mSelectedCountryIso;
    private CustomCountrySpinner mSpinner;
    private Holder holder;

    public String getSelectedCountryIso() {
        return mSelectedCountryIso;
    }

    public void setSelectedCountryIso(String mSelectedCountryIso) {
        this.mSelectedCountryIso = mSelectedCountryIso;
    }

    public CallingCodeSpinnerAdapter(Context context, int resource, int textViewResourceId, List<CallingCodeSpinnerItem> callingCodeList, CustomCountrySpinner spinner) {
        super(context, resource, textViewResourceId, callingCodeList);
        this.mCallingCodeList = callingCodeList;
        this.mContext = context;
        this.mSpinner = spinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CallingCodeSpinnerItem item = mCallingCodeList.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The closed spinner view is inflated with no parent, so the parent's layout params
            // are not applied; dropdown rows pass the parent instead.
            convertView = inflater.inflate(R.layout.v2_activity_register_country_spinner_item, null);
            this.holder = new Holder(convertView, item);
            convertView.setTag(holder);
        } else {
            this.holder = (Holder) convertView.getTag();
            // A recycled row loses any click handler it still carries, since the closed spinner
            // view needs none.
            convertView.setOnClickListener(null);
        }

        // For example, a calling code of "55" is shown as "+55".
        this.holder.callingCode.setText("+" + item.getCallingCode());
        Picasso.with(mContext).load(MyPushServicesHelper.getCountryFlagUrl(item.getCountryId())).into(this.holder.countryFlag);

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        final CallingCodeSpinnerItem item = mCallingCodeList.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.v2_activity_register_country_spinner_item, parent, false);
            this.holder = new Holder(convertView, item);
            convertView.setTag(this.holder);
        } else {
            this.holder = (Holder) convertView.getTag();
            convertView.setOnClickListener(null);
        }

        // On a tap, the row records the ISO first, then selects the same position on the spinner,
        // then calls the spinner's onDetachedFromWindow. Position and item are captured at each
        // bind, so a recycled row always acts on the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedCountryIso(item.getIso());
                mSpinner.setSelection(position);
                mSpinner.onDetachedFromWindow();
            }
        });
        this.holder.callingCode.setText("+" + item.getCallingCode());
        Picasso.with(mContext).load(MyPushServicesHelper.getCountryFlagUrl(item.getCountryId())).into(this.holder.countryFlag);
        return convertView;
    }

    /**
     * Selects the first item whose ISO equals phoneIso. A null or unmatched phoneIso leaves both
     * the spinner and the stored ISO unchanged, because String.equals(null) is false.
     */
    public void setFirstCountry(String phoneIso) {
        for (int i = 0; i < this.mCallingCodeList.size(); i++) {
            if (this.mCallingCodeList.get(i).getIso().equals(phoneIso)) {
                setSelectedCountryIso(this.mCallingCodeList.get(i).getIso());
                mSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Compares ddi with the raw calling code, not the "+"-prefixed text shown in the rows, so
     * "+55" only matches an item whose code is itself "+55". The search stops at the first match.
     */
    public void setFirstCountryByDdi(String ddi) {
        for (int i = 0; i < this.mCallingCodeList.size(); i++) {
            if (this.mCallingCodeList.get(i).getCallingCode().equals(ddi)) {
                setSelectedCountryIso(this.mCallingCodeList.get(i).getIso());
                mSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Caches the row's views so that rebinding a recycled row skips the findViewById lookups.
     */
    private class Holder {
        public final TextView callingCode;
        public final ImageView countryFlag;
        public final CallingCodeSpinnerItem callingCodeSpinnerItem;

        public Holder(View view, CallingCodeSpinnerItem item) {
            callingCode = (TextView) view.findViewById(R.id.activityRegisterCountrySpinnerTextView);
            countryFlag = (ImageView) view.findViewById(R.id.activityRegisterCountrySpinnerImageView);
            callingCodeSpinnerItem = item;
        }
    }
}
