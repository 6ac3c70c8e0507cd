/*
 * Lets the user pick a location on a map and returns it to the calling activity. A tap, or a typed
 * search that reuses the tap path, puts a single marker on selectedLocation and reverse-geocodes
 * it in the background into address. The request button hands both back through result extras and
 * finishes. The marker icon comes from the EXTRA_MARKER extra, and the camera starts on a fixed
 * point, then moves to the device location on the first fix only.
 */
package br.com.lanbevio.mypush.v2.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;

import com.dorrotro.android.data.Application;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends Activity implements OnMapReadyCallback, OnMapClickListener {
	
	private GoogleMap googleMap;
	private Geocoder gc;
	private LatLng selectedLocation;
	private Address address;
	
	private EditText typedAddress;
    /**
     * True until the first location fix has moved the camera.
     */
    private boolean firstSyncro;
	ImageButton btnRequest;
    /**
     * Keys of the result extras set by the request button.
     */
    public static final String GET_LATITUDE = "selectedLatitude";
    public static final String GET_LONGITUDE = "selectedLongitude";
    public static final String GET_ADRESS = "address";
    public static final String GET_PLACEINFO = "placeInfo";
    String adressJson="";
    String latlngJson="";
    /**
     * Drawable ids a caller can pass in EXTRA_MARKER.
     */
    public static final int EXTRA_MARKER_PLACE_RESOURCE = R.drawable.ic_place;
    public static final int EXTRA_MARKER_FIXED_PUSH_RESOURCE = R.drawable.ic_located_push;

    public static final String EXTRA_MARKER = "markerResource";

    private int markerResource;
    /**
     * The activity itself, used as the Toast context inside the anonymous listeners.
     */
    MapsActivity that;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Without the extra, the marker uses the fixed-push icon.
        markerResource = getIntent().getIntExtra(EXTRA_MARKER,EXTRA_MARKER_FIXED_PUSH_RESOURCE);

        setContentView(R.layout.activity_maps);
		verifyGPS();
        that = this;
		//mapa de select address
		typedAddress = (EditText) findViewById(R.id.typedAddressEditText);
		final ImageButton searchButton = (ImageButton) findViewById(R.id.mapButton);
		btnRequest = (ImageButton) findViewById(R.id.btnRequest);

		//verifica se o botao requitar foi clicado
        btnRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both a point and its looked-up address are needed. The Toast says which is
				// missing: no point yet, or a point whose lookup has not finished or found
				// nothing.
				if (address != null && selectedLocation != null) {
					String addressString = address.getAddressLine(0);
					String placeCep = address.getPostalCode();
					String placeCountry = address.getCountryName();
					String placeState = address.getAdminArea();
					String placeCity = address.getLocality();
					String placeNeighborhood = address.getSubLocality();
					String placeStreet;
                    if(address.getSubThoroughfare()!=null && address.getThoroughfare()!=null){
                        placeStreet = address.getThoroughfare()+", "+address.getSubThoroughfare();
                    }else{
                        placeStreet = address.getThoroughfare();
                    }

                    // Order by index: 0 postal code, 1 country, 2 state, 3 city, 4 neighbourhood,
                    // 5 street. Any entry may be null.
                    ArrayList<String> placeInfo = new ArrayList<String>();
                    placeInfo.add(placeCep);
                    placeInfo.add(placeCountry);
                    placeInfo.add(placeState);
                    placeInfo.add(placeCity);
                    placeInfo.add(placeNeighborhood);
                    placeInfo.add(placeStreet);

					Intent returnIntent = new Intent();
					returnIntent.putExtra(GET_ADRESS, addressString);
					returnIntent.putExtra(GET_LATITUDE, selectedLocation.latitude);
					returnIntent.putExtra(GET_LONGITUDE, selectedLocation.longitude);
                    returnIntent.putExtra(GET_PLACEINFO, placeInfo);


					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					Toast.makeText(that, selectedLocation == null ? R.string.gps_send_error : R.string.gps_unable_load_address, Toast.LENGTH_SHORT).show();
				}
			}
		});
		//listeners para busca
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				coordinatesForAddress();
				//esconde o teclado
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
			}
		});
		typedAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action starts a search, but every editor action returns true and
				// is consumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) { //ao clicar em concluir
					coordinatesForAddress();
					//esconde o teclado
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
				}
				return true;
			}
		});
		
		//google map
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		// The map is taken synchronously here, and onMapReady ignores its argument and uses this
		// same field.
		googleMap = mapFragment.getMap();
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMyLocationChangeListener(myLocationChangeListener);
        // Turns on the my-location layer, whose fixes drive myLocationChangeListener.
        googleMap.setMyLocationEnabled(true);

		gc = new Geocoder(this);
        firstSyncro = true;

	}

	/**
	 * Moves the camera to the first fix at zoom 17, then ignores later fixes so the user's panning
	 * is not overridden.
	 */
	private OnMyLocationChangeListener myLocationChangeListener = new OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
            if (googleMap != null && firstSyncro) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 17));
                firstSyncro =false;
            }

        }
    };

	@Override
	public void onMapReady(GoogleMap map) {
		//posicao default do mapa
		final LatLng BRASIL = new LatLng(-12.390000,-50.840000);
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(BRASIL, 5));
		
		// With no geocoder service on the device, no seed address is looked up.
		if(Geocoder.isPresent()){
			Application.getInstance().runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						// This runs off the UI thread. It seeds address so a lookup result exists
						// before any tap; a point picked meanwhile keeps its own.
						final List <Address> addresses = gc.getFromLocation(BRASIL.latitude, BRASIL.longitude, 1);
						if (addresses.size() > 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (selectedLocation == null) {
										address = addresses.get(0);
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
		}
	}
	
	

	
	/**
	 * Clears every marker, puts one on the tapped point with the chosen icon and zooms to 17. It
	 * also resets address and queues a reverse lookup whose result is kept only while
	 * selectedLocation is still this same LatLng object.
	 */
	public void onMapClick(final LatLng point) {
		googleMap.clear();
        MarkerOptions marker = new MarkerOptions().position(new LatLng(point.latitude, point.longitude));
        marker.icon(BitmapDescriptorFactory.fromResource(this.markerResource));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point,17));
        googleMap.addMarker(marker);
        // Cleared so the request button refuses until the new point's lookup succeeds.
        address = null;
        if(Geocoder.isPresent()){
			// Looked up off the UI thread; a point picked meanwhile keeps its own address.
			Application.getInstance().runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						final List <Address> addresses = gc.getFromLocation(point.latitude, point.longitude, 1);
						if (addresses.size() > 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// With no result or an exception, address stays null while
									// selectedLocation still moves to the new point.
									if (selectedLocation == point) {
										address = addresses.get(0);
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
		
        }
        // Set after the lookup is queued, but the posted result runs later on the UI thread, so by
        // then it already holds this point.
        selectedLocation = point;
	}
	
	public void coordinatesForAddress(){
		// The text is read on the UI thread before the background work starts.
		final String typed = typedAddress.getText().toString();
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// This runs off the UI thread, and the result is taken on it. On IOException,
					// the selection and field stay unchanged and a message is shown.
					final List <Address> addresses = gc.getFromLocationName(typed, 1);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(addresses != null && addresses.size() > 0) {
							    address = addresses.get(0);
							    double lat = address.getLatitude();
							    double lng = address.getLongitude();
							    selectedLocation = new LatLng(lat,lng);
							    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation,17));
							    // Reuses the tap path to place the marker and geocode the found point again; the
							    // found address stays when that lookup finds none.
							    onMapClick(selectedLocation);
							    // onMapClick reset address to null, so the forward result is put
							    // back at once. The reverse result replaces it if one arrives,
							    // because onMapClick stored this same selectedLocation object.
							    if (address == null) {
							        address = addresses.get(0);
							    }
							} else{
								// When nothing matches, the field is cleared and the search error
								// is shown.
								typedAddress.setText("");
								Toast.makeText(that, R.string.gps_on_search_error, Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(that, R.string.gps_on_search_error, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}	
	
	/**
	 * Checks only the GPS provider. When it is off, a non-cancelable dialog offers the system
	 * location settings or just closes.
	 */
	public void verifyGPS(){
		final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		    
		    alertDialogBuilder.setMessage(R.string.gps_deactivated_warnig)
		    .setCancelable(false)
		    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int id) {
		        	Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        	MapsActivity.this.startActivity(callGPSSettingIntent);
		        }
		    });
		    alertDialogBuilder.setNegativeButton(R.string.negative,new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		    	}
		    });
		    AlertDialog alert = alertDialogBuilder.create();
		    alert.show();
		}
	}
}
