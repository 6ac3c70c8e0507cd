/*
 * Fills one list row per recommended place. The row's image comes from an avatar URL built from
 * the place id, and its three texts come from the item. Its distance label comes from the last
 * location saved in shared preferences. getView reuses recycled rows through a Holder kept in each
 * row's tag, so child views are looked up once per inflated row. A distance is shown only when
 * both the saved position and the place have non-zero coordinates.
 */
package br.com.lanbevio.mypush.v2.place.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.place.dto.RecommendedPlacesResultDto;
import br.com.lanbevio.mypush.v2.util.LocationUtils;

import com.squareup.picasso.Picasso;
import com.dorrotro.android.data.Application;

import java.util.List;

public class RecommendedPlacesResultDtoArrayAdapter extends ArrayAdapter<RecommendedPlacesResultDto> {

    /**
     * Every image request this adapter starts carries this one tag, so Picasso can pause, resume
     * or cancel all of them together.
     */
    public final Object PICASSO_TAG = new Object();
    /**
     * getContext works in this field initializer because initializers run after super(context,
     * ...) has stored the context; the pixel dimension is truncated to int by the cast.
     */
    private final int AVATAR_SIZE = (int) getContext().getResources().getDimension(R.dimen.avatar_dimension_list);
    private Context mContext;
    private List<RecommendedPlacesResultDto> mObjects;
    private Picasso mPicasso;
    private SharedPreferences mSharedPref;
    private String sign;
    private String signed;

    public RecommendedPlacesResultDtoArrayAdapter(final Context context, final List<RecommendedPlacesResultDto> objects) {
        super(context, -1, objects);
        mContext = context;
        mObjects = objects;
        mPicasso = Picasso.with(context);
        mSharedPref = SharedPreferencesHelper.getDefaultSharedPreferences(Application.getInstance());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendedPlacesResultDto item = mObjects.get(position);

        Holder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_place_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        // Rewrites the item's avatar URL on every bind, replacing whatever URL the list supplied
        // with one sized to AVATAR_SIZE.
        item.setAvatarurl(MyPushServicesHelper.getPlaceAvatarUrl(item.getPlaceId(), AVATAR_SIZE));

        mPicasso.load(item.getAvatarUrl())
                .priority(Picasso.Priority.LOW)
                .tag(PICASSO_TAG)
                .into(holder.ivImagePlace);

        holder.tvPlaceName.setText(item.getPlaceName());
        holder.tvDescription.setText(item.getPlaceDescription());
        // The case change uses the device's default locale, and a null category name throws here.
        holder.tvCategoryName.setText(item.getCategoryName().toUpperCase());


        Double savedLat, savedLong;
        // Coordinates are stored as strings. An absent key reads as "0", which the check below
        // treats as no saved location; a non-numeric string makes parseDouble throw.
        savedLat = Double.parseDouble(mSharedPref.getString("LAST_LAT", "0"));
        savedLong = Double.parseDouble(mSharedPref.getString("LAST_LONG", "0"));

        //Define distancia em km e m
        if ((savedLat.doubleValue() != 0 && savedLong.doubleValue() != 0) && (item.getLatitude() != 0 && item.getLongitude() != 0)) {
            double distanceInKm = LocationUtils.HaversineInKM(savedLat, savedLong, item.getLatitude(), item.getLongitude());
            // Above 1 km the label shows kilometres with two decimals, otherwise metres with one:
            // 2.345 gives "2.35 km", 0.35 gives "350.0 m", and exactly 1.0 gives "1000.0 m". The
            // decimal mark follows the default locale.
            if (distanceInKm > 1) {
                holder.tvDistance.setText(String.format("%.2f km", distanceInKm));
            } else {
                holder.tvDistance.setText(String.format("%.1f m", distanceInKm * 1000));
            }
        }else {
            // Cleared explicitly so a recycled row never keeps the previous place's distance.
            holder.tvDistance.setText("");
        }

        return convertView;
    }

    private class Holder {
        public final ImageView ivImagePlace;
        public final TextView tvPlaceName;
        public final TextView tvDescription;
        public final TextView tvDistance;
        public final TextView tvCategoryName;

        public Holder(View v) {
            this.ivImagePlace = (ImageView) v.findViewById(R.id.placeImage);
            this.tvPlaceName = (TextView) v.findViewById(R.id.placeName);
            this.tvDescription = (TextView) v.findViewById(R.id.placeDescription);
            this.tvDistance = (TextView) v.findViewById(R.id.placeDistance);
            this.tvCategoryName = (TextView) v.findViewById(R.id.categoryPlaceName);
        }

    }

}
