/*
 * Shows one map point's address and distance in a page built from dialog_address_fragment.
 * newInstance keeps the point on the instance and also as JSON in the arguments. onCreateView
 * falls back to that JSON copy when the field is empty, binds the views through Holder, then fills
 * them in initView. If the point has no address text, the address is loaded asynchronously from
 * its coordinates and the hint switches to the neighbor-address label. Tapping the distance row
 * only shows a toast.
 */
package br.com.lanbevio.mypush.places.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.maps.MapPoint;
import br.com.lanbevio.mypush.places.adapter.PlaceContentInflater;

import com.google.gson.Gson;

/**
 * Fragment class for info details of address place item.
 */
public class AddressDetailPageFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView, so initView and onClick may only run after the view has been created.
     */
    private Holder holder;
    private View rootView;
    private MapPoint mapPoint;

    /**
     * The context argument is not used. The point is kept in a field and in the arguments, from
     * which a page the system recreated reads it back before initView.
     */
    public static Fragment newInstance(Context context, MapPoint mapPoint) {
        AddressDetailPageFragment f = new AddressDetailPageFragment();

        f.mapPoint = mapPoint;
        Bundle args = new Bundle();
        args.putString("mapPoint", new Gson().toJson(mapPoint));
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the system recreates the fragment, only the arguments survive, so the field is
        // null here. This relies on the arguments that newInstance set.
        if (mapPoint == null) {
            mapPoint = new Gson().fromJson(getArguments().getString("mapPoint"), MapPoint.class);
        }
        rootView = inflater.inflate(R.layout.dialog_address_fragment, container, false);
        holder = new Holder(rootView);

        initView();

        return rootView;
    }

    public void initView() {
        // TextUtils.isEmpty treats null and "" the same, so both cases take the asynchronous
        // lookup branch.
        if (!TextUtils.isEmpty(mapPoint.address)) {
            holder.addressView.setText(mapPoint.address);
            holder.addressHint.setText(R.string.address);
        } else {
            PlaceContentInflater.loadAddressAsync(getActivity(), mapPoint.latitude, mapPoint.longitude, holder.addressView);
            holder.addressHint.setText(R.string.neighbor_address);
        }

        // Distances from 1000 up are shown in kilometres with two decimals, for example 1534.0
        // becomes "1.53Km", and smaller ones are rounded to whole metres, for example 742.4
        // becomes "742m". The decimal separator follows the default locale.
        if (mapPoint.distance >= 1000) {
            holder.distanceView.setText(String.format("%.2fKm", mapPoint.distance / 1000));
        } else {
            long dist = Math.round(mapPoint.distance);
            holder.distanceView.setText(String.format("%dm", dist));
        }

        //Set on distance click action
        holder.distanceLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the distance row registers this listener, so matching its id is the single case
        // handled.
        if (id == holder.distanceLayout.getId()) {
            Toast.makeText(getActivity(), R.string.straight_distance, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the four views once per inflation, so initView and onClick do not search the tree
     * again.
     */
    class Holder {
        private final TextView addressView;
        private final TextView addressHint;
        private final LinearLayout distanceLayout;
        private final TextView distanceView;

        public Holder(View rootView) {
            this.addressView = (TextView) rootView.findViewById(R.id.addressText);
            this.addressHint = (TextView) rootView.findViewById(R.id.addressHint);
            this.distanceLayout = (LinearLayout) rootView.findViewById(R.id.distance_btn_layout);
            this.distanceView = (TextView) rootView.findViewById(R.id.distance_btn_desc);
        }
    }
}
