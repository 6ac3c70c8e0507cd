/*
 * Shows a list of MapPoint values as markers on a Google map and handles taps on them. Points
 * given before the map is ready are kept in points and drawn from onMapReady. Each drawn marker's
 * id is mapped to its MapPoint in addedPoints, and the click handler and info window adapter use
 * that map to find the point. Once the map has loaded, centralize fits the camera to the drawn
 * markers or zooms on the only one. The info window shows aditionalValues and the address, which
 * is reverse-geocoded in the background on first display and cached in MapPoint.address.
 */
package br.com.lanbevio.mypush.v2.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.maps.MapPoint.PointType;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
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

public class MapPointsFragment extends SupportMapFragment implements OnMapReadyCallback, OnMapLoadedCallback, OnMapClickListener, OnMarkerClickListener {
    public LatLngBounds.Builder markersPoint;
    public boolean clickable = true;

	public GoogleMap googleMap;
	private MapPoint selectedPoint;
	private boolean mapLoaded = false;
	private List<MapPoint> points = new ArrayList<MapPoint>();
	/**
	 * Keyed by the marker id the map assigns, so a clicked or drawn marker leads back to its
	 * point.
	 */
	private HashMap<String, MapPoint> addedPoints = new HashMap<String, MapPoint>();
	public MapPointsFragmentListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getMapAsync(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onMapReady(GoogleMap map) {
	    googleMap = map;
	    onMapConfigure();
		if (points.size() > 0) {
			setMapPoints(points);
		}
	}

	/**
	 * Before onMapReady stores the map, the list is only kept by reference and drawn later from
	 * onMapReady. After that, each point becomes a marker whose icon depends on its type, and its
	 * position goes into the bounds builder. The camera is not moved here, because centralize runs
	 * only from onMapLoaded.
	 */
	public void setMapPoints(List<MapPoint> points) {
		if (googleMap == null) {
			this.points = points;
		} else {
			// The bounds cover only the latest non-empty call's points, while addedPoints keeps the
			// markers from earlier calls too.
			if (!points.isEmpty()) {
				markersPoint = new LatLngBounds.Builder();
			}
			for (MapPoint mp : points) {
				MarkerOptions marker = new MarkerOptions().position(new LatLng(mp.latitude, mp.longitude));
				// Push and ReceivedPush share one icon, and a null type matches no branch, so the
				// marker keeps the map's default icon.
				if (mp.type == PointType.Push) {
					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_located_push));
				} else if (mp.type == PointType.ReceivedPush) {
					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_located_push));
				} else if (mp.type == PointType.Place) {
					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place));
				} else if(mp.type == PointType.PlaceWithSac){
					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_sac));
				}

				Marker markerBuilded = googleMap.addMarker(marker);
				markersPoint.include(markerBuilded.getPosition());
				// This id is the only link from a Marker back to its MapPoint in onMarkerClick and
				// getInfoContents.
				addedPoints.put(markerBuilded.getId(), mp);
				// Makes getInfoContents below draw the inner view of every info window on this
				// map.
				googleMap.setInfoWindowAdapter(infoWindowAdapter);
			}

			// Empties the pending list once its points are drawn. When called from onMapReady,
			// this is the same list the loop just walked, so the clearing has to come after the
			// loop.
			this.points.clear();
		}
	}

	/**
	 * Does nothing until the map has loaded and a bounds builder exists. With two or more markers
	 * it fits the bounds into a box as wide as the screen and as tall as the fragment's map height
	 * minus the padding. With one marker it zooms to level 15 on it, and with none the camera
	 * stays where it is.
	 */
	private void centralize() {
		if (mapLoaded && markersPoint != null) {
			if (addedPoints.size() > 1) {
				LatLngBounds bounds = markersPoint.build();
				
				// The padding is applied around the bounds and also taken off the height. At
				// density 2.0 it is 108 px, so a 400 px map height leaves 292 px.
				int padding = dpToPx(getActivity(), 54);
				int mapHeight = getResources().getDimensionPixelSize(R.dimen.channel_details_map_point_height_fragment)-padding;
				
				
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				
				Point size = new Point();
				display.getSize(size);
				
				//calcula a diferenca de resolucao da tela para ajustar o tamanho do mapa para mostrar todos os pontos
				int mapWidth = size.x;
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,mapWidth,mapHeight,padding);
				
				googleMap.animateCamera(cu);
			} else if (addedPoints.size() == 1) {
				// Exactly one entry exists in this branch, so the first value is that point.
				MapPoint mapPoint = (MapPoint) addedPoints.values().toArray()[0];
			    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(mapPoint.latitude, mapPoint.longitude),15);
			    googleMap.animateCamera(cu);
			}
		}
	}

	/**
	 * Scales by the display density and rounds to the nearest int, so 54 dp at density 1.5 gives
	 * 81 px.
	 */
	static int dpToPx(Context context, float dips) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return Math.round(dips * scale);
	}

	/**
	 * Uses googleMap directly, so it needs onMapReady to have run first.
	 */
	public void centralize(Marker maker) {
	    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(maker.getPosition(),15);
        googleMap.animateCamera(cu);
	}
	
	@Override
	public void onMapLoaded() {
		// Sets the flag centralize checks, then fits the camera once to the markers drawn so far.
		// Points added later are not refit.
		mapLoaded = true;
		centralize();
	}
	
	/**
	 * Each callback returns true to take over the click. On false, or with no listener set, the
	 * fragment runs its own selection handling.
	 */
	public interface MapPointsFragmentListener {
		public boolean onMapPointClick(MapPoint point);
		public boolean onMapClick();
	}
	
	/**
	 * Runs from onMapReady before any marker is drawn. It starts the camera on a fixed point at
	 * zoom 3 and registers this fragment for map clicks, map load and marker clicks.
	 */
	public void onMapConfigure() {
		//posicao default do mapa
		LatLng BRASIL = new LatLng(-12.390000,-50.840000);
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(BRASIL, 3));

		//google map configurations
		googleMap.getUiSettings().setScrollGesturesEnabled(true);
		googleMap.getUiSettings().setRotateGesturesEnabled(true);
		googleMap.getUiSettings().setTiltGesturesEnabled(true);
		googleMap.getUiSettings().setZoomGesturesEnabled(true);
		//adiciona evento de click no mapa
		googleMap.setOnMapClickListener(this);
		// Registered only here, so onMapLoaded and its centralize call depend on onMapReady having
		// run.
		googleMap.setOnMapLoadedCallback(this);
		googleMap.setOnMarkerClickListener(this);
	}
	
	@Override
	public void onMapClick(LatLng point) {
		// A tap on the map away from markers clears the current selection, unless the listener
		// handles the tap.
		if (listener == null || !listener.onMapClick()) {
			if (selectedPoint != null && selectedPoint.selected) {
				selectedPoint.selected = false;
				selectedPoint = null;
			}
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
	    if(clickable){
            MapPoint point = addedPoints.get(marker.getId());
            if (listener == null || !listener.onMapPointClick(point)) {
                // Tapping an already selected point deselects it but still shows its info window.
                if (point.selected) {
                    point.selected = false;
                    selectedPoint = null;
                    marker.showInfoWindow();
                } else {
                    selectedPoint = point;
                    point.selected = true;
                    if (!TextUtils.isEmpty(marker.getTitle()) && point.type == PointType.Push) {
                        marker.showInfoWindow();
                    }

                    // Place and PlaceWithSac points open PlaceActivity for the point's id and stay
                    // selected.
                    if (point.type == PointType.Place || point.type==PointType.PlaceWithSac) {
                        //open place page
                        Intent intent = PlaceActivity.getActivityIntent(getActivity(), point.id);
                        getActivity().startActivity(intent);
                    }
                    // The window opens when the point asks for its address or carries extra
                    // values.
                    if (point.showAddress||(point.aditionalValues!=null && point.aditionalValues.size()>0)) {
                        marker.showInfoWindow();
                    }
                }
            }
        }
		return true;
	}
	
	/**
	 * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for
	 * the inner view.
	 */
	private InfoWindowAdapter infoWindowAdapter = new InfoWindowAdapter() {
		
		@Override
		public View getInfoWindow(Marker arg0) {
			return null;
		}
		
		@Override
		public View getInfoContents(final Marker marker) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MapPoint point = addedPoints.get(marker.getId());
            // A new view is inflated on every call, because each showInfoWindow redraws the window
            // from scratch.
            View v = inflater.inflate(R.layout.v2_map_marker_description_details, null);

            HashMap<String,String>aditionalValues = point.aditionalValues;
            if(aditionalValues!=null){
                TextView valueTextView;
                TextView descriptionTextView;

                // Every entry writes into the same two TextViews, so only the entry iterated last
                // is left showing, and HashMap iteration order is unspecified.
                for(Map.Entry<String,String> item : aditionalValues.entrySet()){

                    String key = item.getValue();

                    descriptionTextView = (TextView)v.findViewById(R.id.key);
                    valueTextView = (TextView)v.findViewById(R.id.value);

                    // The description shows the entry's value. The value text is one of two fixed
                    // strings, picked by comparing that same value, trimmed, to the literal "1
                    // pessoa".
                    if(item.getValue().trim().equals("1 pessoa")){
                        valueTextView.setText(MapPointsFragment.this.getString(R.string.v2_map_received_single));
                    }else{
                        valueTextView.setText(MapPointsFragment.this.getString(R.string.v2_map_received_plural));
                    }
                    descriptionTextView.setText(key);
                }
            }
            TextView descriptionAddressView = (TextView)v.findViewById(R.id.detailDescription);
            TextView valueAddressView = (TextView)v.findViewById(R.id.detailValue);

            descriptionAddressView.setText(R.string.v2_map_fixed_push);
            // With no cached address, this shows a loading text and starts a lookup. That lookup
            // fills point.address and calls showInfoWindow, which runs this method again and then
            // takes the cached branch.
            valueAddressView.setText(TextUtils.isEmpty(point.address)?getString(R.string.loading_address):point.address);
            if(TextUtils.isEmpty(point.address)){
                loadAddressAsync(marker,point,valueAddressView);
            }

			
			return v;
		}
	};
	/**
	 * Reverse-geocodes the point, asking for at most one result, and joins the parts it finds into
	 * one comma-separated address stored in point.address.
	 */
	private void loadAddressAsync(final Marker marker,final MapPoint point,final TextView addressTextView){
        // Taken before the background work starts, so the geocoder and the fallback string use the
        // application context rather than the activity.
        final Context context = getActivity().getApplicationContext();
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {

                List<Address> addresses = null;
                String placeCep = null,
                        placeCity = null,
                        placeStreet = null,
                        placeNeighborhood = null,
                        placeState = null,
                        placeCountry = null;

                StringBuilder sb = new StringBuilder();
                try {
                    Geocoder gc = new Geocoder(context);

                    addresses = gc.getFromLocation(point.latitude, point.longitude, 1);
                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);
                        // The street becomes "thoroughfare, number" only when both exist.
                        // Otherwise it is the thoroughfare alone, which may be null and is turned
                        // into an empty string below.
                        if(address.getSubThoroughfare()!=null && address.getThoroughfare()!=null){
                            placeStreet = address.getThoroughfare() +", "+address.getSubThoroughfare();
                        }else{
                            placeStreet = address.getThoroughfare();
                        }

                        placeNeighborhood = address.getSubLocality();
                        placeCep = address.getPostalCode();
                        placeCity = address.getLocality();
                        placeState = address.getAdminArea();
                        placeCountry = address.getCountryName();

                        //partes do endereco
                        placeStreet = TextUtils.isEmpty(placeStreet) ? "" : placeStreet;

                        // For example, street S with no neighbourhood, postal code P and city C
                        // builds "S, P, C". With an empty street, the first part found starts the
                        // text with no leading comma.
                        sb.append(placeStreet);
                        setFullAdressDetail(placeNeighborhood, sb);
                        setFullAdressDetail(placeCep, sb);
                        setFullAdressDetail(placeCity, sb);
                        setFullAdressDetail(placeState, sb);
                        setFullAdressDetail(placeCountry, sb);

                        // If every part is empty this stores an empty string, and the UI step then
                        // puts in the fallback text.
                        point.address = sb.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the window is redrawn after a success, an empty result or an
                    // IOException alike.
                    Application.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once the screen is left, there is no info window to redraw.
                            if (!isAdded()) {
                                return;
                            }
                            if (!TextUtils.isEmpty(point.address)) {
                                addressTextView.setText(point.address);
                                marker.showInfoWindow();
                            } else {
                                // Kept as the point's address, so the redraw shows it and starts
                                // no new lookup.
                                point.address = context.getString(R.string.not_enough_data_about_this_address);
                                addressTextView.setText(point.address);
                                marker.showInfoWindow();
                            }
                        }
                    });
                }
            }
        });




	}
    /**
     * Appends one part, prefixed with ", " only when sb already has text. A null or empty part
     * adds nothing.
     */
    private void setFullAdressDetail(String placeDetail,StringBuilder sb) {
        if(TextUtils.isEmpty(sb.toString())){
            sb.append(TextUtils.isEmpty(placeDetail)? "" : placeDetail);
        }else{
            sb.append(!TextUtils.isEmpty(placeDetail)? ", " + placeDetail : "");
        }

    }
}
