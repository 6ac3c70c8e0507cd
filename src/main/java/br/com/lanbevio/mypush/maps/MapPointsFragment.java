/*
 * Displays MapPoint markers on a Google map with all gestures off and reacts to map and marker
 * taps. onCreate requests the map; points given before it is ready are kept and drawn in
 * onMapReady, where each marker's id is mapped to its point and its position is added to a bounds
 * builder. The camera fits the markers only after the map has loaded and a builder exists, so
 * whichever of onMapLoaded and setMapPoints comes last triggers it. A marker tap toggles
 * selection, opens the place screen for place points and fills a bottom overlay with the point's
 * extra values and an address geocoded in the background.
 */
package br.com.lanbevio.mypush.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.maps.MapPoint.PointType;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorrotro.android.data.Application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapPointsFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Maps each marker's id string to its point; marker taps use it to find the tapped point, and
     * centralize counts its entries to choose between fitting bounds and zooming on one point.
     */
    private HashMap<String, MapPoint> addedPoints;
    /**
     * Null until setMapPoints draws a non-empty list; centralize does nothing while it is null.
     */
    public LatLngBounds.Builder markersPoint;
    public GoogleMap googleMap;
    /**
     * Set in onMapLoaded; centralize does nothing until it is true.
     */
    private boolean mapLoaded = false;
    public boolean clickable = true;
    /**
     * The point whose details are showing; cleared when it is deselected or the map is tapped.
     */
    private MapPoint selectedPoint;
    private List<MapPoint> points;
    private LinearLayout aditionalDataContent;
    /**
     * When set, a handler returning true marks the tap as handled and the fragment skips its own
     * handling.
     */
    public MapPointsFragmentListener listener;

    public static interface MapPointsFragmentListener {
        public boolean onMapClick();

        public boolean onMapPointClick(MapPoint point);
    }

    public MapPointsFragment() {
        points = new ArrayList<MapPoint>();
        addedPoints = new HashMap<String, MapPoint>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onMapReady arrives later; until then googleMap stays null and setMapPoints only stores
        // its list.
        getMapAsync(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Overlay added on top of the map view that stacks detail rows from the bottom; it starts
        // empty and is filled by showAditionalDetails.
        aditionalDataContent = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        aditionalDataContent.setLayoutParams(params);
        aditionalDataContent.setOrientation(LinearLayout.VERTICAL);
        aditionalDataContent.setGravity(Gravity.BOTTOM);
        aditionalDataContent.setId(android.R.id.content);
        setEnteringAnimation(aditionalDataContent);
        ((ViewGroup) view).addView(aditionalDataContent);
    }

    @Override
    public void onMapReady(GoogleMap mapInstance) {
        googleMap = mapInstance;
        onMapConfigure();

        // Draws points stored before the map existed; because this.points itself is passed, the
        // clear() at the end of setMapPoints empties that same list.
        if (points.size() > 0) {
            setMapPoints(points);
        }
    }

    /**
     * Without a map, this stores the caller's list object itself, not a copy. Later calls add
     * markers but never remove earlier ones. addedPoints keeps growing, while the bounds builder
     * starts fresh and covers only the latest non-empty call's points.
     */
    public void setMapPoints(List<MapPoint> points) {
        if (googleMap == null) {
            // Kept until the map is ready
            this.points = points;
        } else {
            // The builder is renewed only for a non-empty list, so an empty call keeps the
            // previous bounds, and the loop below runs only when a builder has just been made.
            if (!points.isEmpty()) {
                markersPoint = new LatLngBounds.Builder();
            }
            MarkerOptions markerOption;

            for (MapPoint point : points) {
                markerOption = new MarkerOptions().position(new LatLng(point.latitude, point.longitude));
                // Push and ReceivedPush markers get a title, which the info window needs; a point
                // with a null type keeps the default icon.
                if (point.type == PointType.Push) {
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_nearme_fixed_push_bordered_small));
                    markerOption.title(getString(R.string.fixed_push));
                } else if (point.type == PointType.ReceivedPush) {
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_nearme_fixed_delivered_bordered_small));
                    markerOption.title(getString(R.string.fixed_push));
                } else if (point.type == PointType.Place) {
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_nearme_place_bordered_small));
                } else if (point.type == PointType.PlaceWithSac) {
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_nearme_place_sac_bordered_small));
                }

                Marker markerBuilded = googleMap.addMarker(markerOption);
                markersPoint.include(markerBuilded.getPosition());
                // Keyed by the marker's own id so a tapped marker can be mapped back to its point.
                addedPoints.put(markerBuilded.getId(), point);
            }
            this.points.clear();
            centralize();
        }
    }

    private void centralize() {
        if (mapLoaded && markersPoint != null) {
            if (addedPoints.size() > 1) {
                LatLngBounds bounds = markersPoint.build();
                // Example: at density 2.0, 54dp becomes 108px of padding, which is also subtracted
                // from the height dimension; the width is the full display width.
                int padding = dpToPx(getActivity(), 54f);
                int height = getResources().getDimensionPixelSize(R.dimen.channel_details_map_point_height_fragment) - padding;
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                googleMap.animateCamera(cameraUpdate);
            } else if (addedPoints.size() == 1) {
                // With a single point the bounds would have no size, so the camera zooms to level
                // 15 on that point instead.
                MapPoint firstPoint = (MapPoint) addedPoints.values().toArray()[0];
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(firstPoint.latitude, firstPoint.longitude), 15);
                googleMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Multiplies by the display density and rounds: 54dp at density 1.5 gives 81px.
     */
    static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * Zooms to level 15 on the given marker without changing the stored selection.
     */
    public void centralize(Marker maker) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(maker.getPosition(), 15);
        googleMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onMapLoaded() {
        // Whichever of this and setMapPoints runs last performs the first fit.
        mapLoaded = true;
        centralize();
    }

    /**
     * Starts the camera at a fixed coordinate at zoom 3 before any marker arrives. Turns off
     * scroll, rotate, tilt and zoom gestures, so the map moves only through camera updates made
     * here. Registers this fragment for map taps, marker taps and load.
     */
    public void onMapConfigure() {
        LatLng brazilDefault = new LatLng(-12.39, -50.84);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(brazilDefault, 3f));
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMapLoadedCallback(this);
        googleMap.setOnMarkerClickListener(this);
    }

    @Override
    public void onMapClick(LatLng latLong) {
        // The listener goes first; when it is absent or returns false, any selection is cleared
        // with its detail panel and the camera refits the markers.
        if ((listener == null) || !listener.onMapClick()) {
            if (selectedPoint != null && selectedPoint.selected) {
                selectedPoint.selected = false;
                hideAditionalDetails();
                selectedPoint = null;
            }

            centralize();
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning true on every path consumes the tap, so the map never opens an info window or
        // moves the camera by itself; the code below does both only where wanted.
        if (clickable) {
            final MapPoint point = addedPoints.get(marker.getId());

            if ((listener == null) || !listener.onMapPointClick(point)) {
                if (point.selected) {
                    point.selected = false;
                    selectedPoint = null;
                    marker.hideInfoWindow();
                    hideAditionalDetails();
                    centralize();
                } else {
                    selectedPoint = point;
                    point.selected = true;

                    // Only Push markers open their info window here; ReceivedPush markers have a
                    // title too but do not reach this branch.
                    if (!TextUtils.isEmpty(marker.getTitle()) && point.type == PointType.Push) {
                        marker.showInfoWindow();
                        centralize(marker);
                    }

                    // Place points open the place screen for the point's id, and still get the
                    // detail panel below when they have extra values.
                    if (point.type == PointType.Place || point.type == PointType.PlaceWithSac) {
                        Intent intent = PlaceActivity.getActivityIntent(getActivity(), point.id);
                        getActivity().startActivity(intent);
                    }

                    if (point.aditionalValues != null && point.aditionalValues.size() > 0) {
                        showAditionalDetails(point);
                    }
                }
            }
        }
        return true;
    }

    private void showAditionalDetails(final MapPoint point) {
        // Clears the rows of a previous point first. Inside this method a local variable of the
        // same name holds each inflated row, and the field is reached through this.
        aditionalDataContent.removeAllViews();

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View aditionalDataContent;

        // One row per entry, in the map's iteration order, which a HashMap does not fix.
        for (Map.Entry<String, String> entry : point.aditionalValues.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            aditionalDataContent = inflater.inflate(R.layout.map_marker_description_details, null);
            TextView descriptionView = (TextView) aditionalDataContent.findViewById(R.id.detailDescription);
            TextView valueView = (TextView) aditionalDataContent.findViewById(R.id.detailValue);
            descriptionView.setText(key);
            valueView.setText(value);
            this.aditionalDataContent.addView(aditionalDataContent);
        }

        aditionalDataContent = inflater.inflate(R.layout.map_marker_description_details, null);
        TextView descriptionAddressView = (TextView) aditionalDataContent.findViewById(R.id.detailDescription);
        TextView valueAddressView = (TextView) aditionalDataContent.findViewById(R.id.detailValue);
        descriptionAddressView.setText(R.string.address);
        valueAddressView.setText(TextUtils.isEmpty(point.address) ? getString(R.string.loading_address) : point.address);
        this.aditionalDataContent.addView(aditionalDataContent);

        // A stored non-empty address is reused as it is; otherwise geocoding runs and writes its
        // result back to the point.
        if (TextUtils.isEmpty(point.address)) {
            loadAddressAsync(point, valueAddressView);
        }
        this.aditionalDataContent.setVisibility(View.VISIBLE);
    }

    private void loadAddressAsync(final MapPoint point, final TextView valueAddressView) {
        final Context context = getActivity().getApplicationContext();
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                StringBuilder fullAddress = new StringBuilder();
                try {
                    // Asks for at most one result; with none, point.address stays as it was.
                    List<Address> list = new Geocoder(context).getFromLocation(point.latitude, point.longitude, 1);

                    if (list.size() > 0) {
                        Address address = list.get(0);

                        String placeAddress;
                        // Street and number are joined only when both are non-null; otherwise the
                        // street alone is used, and it may itself be null.
                        if (address.getSubThoroughfare() != null && address.getThoroughfare() != null) {
                            placeAddress = address.getThoroughfare() + ", " + address.getSubThoroughfare();
                        } else {
                            placeAddress = address.getThoroughfare();
                        }
                        String placeNeighborhood = address.getSubLocality();
                        String placeCep = address.getPostalCode();
                        String placeCity = address.getLocality();
                        String placeState = address.getAdminArea();
                        String placeCountry = address.getCountryName();

                        // Example: street "A", number "10", an empty neighbourhood and city "B"
                        // give "A, 10, B".
                        fullAddress.append(TextUtils.isEmpty(placeAddress) ? "" : placeAddress);
                        setFullAdressDetail(placeNeighborhood, fullAddress);
                        setFullAdressDetail(placeCep, fullAddress);
                        setFullAdressDetail(placeCity, fullAddress);
                        setFullAdressDetail(placeState, fullAddress);
                        setFullAdressDetail(placeCountry, fullAddress);

                        // Even an empty result is stored, and the UI then shows the fallback
                        // message.
                        point.address = fullAddress.toString();
                    }
                } catch (IOException e) {
                    // The finally block still runs after this return, so the label leaves its
                    // loading text even when the geocoder fails.
                    return;
                } finally {
                    // Always update the label, falling back to a message when no address was found
                    Application.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(point.address)) {
                                valueAddressView.setText(point.address);
                            } else {
                                valueAddressView.setText(context.getString(R.string.not_enough_data_about_this_address));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Skips null or empty pieces and adds a comma only when the builder already has text, so no
     * stray separators appear.
     */
    private void setFullAdressDetail(String placeDetail, StringBuilder fullAddress) {
        if (TextUtils.isEmpty(fullAddress.toString())) {
            fullAddress.append(TextUtils.isEmpty(placeDetail) ? "" : placeDetail);
        } else {
            fullAddress.append(!TextUtils.isEmpty(placeDetail) ? ", " + placeDetail : "");
        }
    }

    /**
     * Empties and hides the overlay; the next showAditionalDetails fills it and makes it visible
     * again.
     */
    private void hideAditionalDetails() {
        aditionalDataContent.removeAllViews();
        aditionalDataContent.setVisibility(View.GONE);
    }

    /**
     * Attaches the slide-in animation from resources to the overlay.
     */
    private void setEnteringAnimation(LinearLayout Content) {
        Content.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
    }
}
