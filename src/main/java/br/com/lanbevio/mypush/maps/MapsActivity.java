/*
 * Lets the user pick a place on a Google map, by tapping it or by typing an address, and hands
 * that place back to the calling activity as its result. A tap or a successful search draws a
 * single marker, stores the point in selectedLocation and starts a background reverse geocode.
 * That geocode's result is written to address only if the point is still the latest pick. The
 * request button packs the address line, the coordinates and a six-entry list of address parts
 * into the result Intent and then finishes. At start the activity warns when GPS is off and moves
 * the camera to the first location fix, once.
 */
package br.com.lanbevio.mypush.maps;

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
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends Activity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    /**
     * Keys of the extras in the result Intent that the request button builds: the address line,
     * the latitude and longitude as doubles, and the place-info string list.
     */
    public static final String GET_LATITUDE = "selectedLatitude";
    public static final String GET_LONGITUDE = "selectedLongitude";
    public static final String GET_ADRESS = "address";
    public static final String GET_PLACEINFO = "placeInfo";
    /**
     * Key of the incoming extra that holds the drawable id used for the marker icon.
     */
    public static final String EXTRA_MARKER = "markerResource";
    /**
     * The two drawable ids a caller can pass under EXTRA_MARKER; onCreate falls back to the
     * fixed-push one when the extra is absent.
     */
    public static final int EXTRA_MARKER_FIXED_PUSH_RESOURCE = R.drawable.ic_nearme_fixed_push_bordered_small;
    public static final int EXTRA_MARKER_PLACE_RESOURCE = R.drawable.ic_nearme_place_bordered_small;

    /**
     * Set in onCreate before the map is ready; onMapReady, onMapClick and the search code all use
     * this field rather than the callback argument.
     */
    private GoogleMap googleMap;

    private EditText typedAddress;
    ImageButton btnRequest;
    /**
     * The activity itself, kept so that the anonymous listeners can pass it to Toast as the
     * context.
     */
    MapsActivity that;
    private Geocoder gc;
    /**
     * Geocoded address of the current selection, or null while it is unknown; the request button
     * refuses to send without it.
     */
    private Address address;

    private int markerResource;
    /**
     * Last picked point. onMapClick's lookup compares against it by reference to tell whether its
     * point is still current.
     */
    private LatLng selectedLocation;
    /**
     * True until the first location fix has moved the camera.
     */
    private boolean firstSyncro;

    String adressJson = "";
    String latlngJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Drawable id for every marker this activity draws; it defaults to the fixed-push icon.
        markerResource = getIntent().getIntExtra(EXTRA_MARKER, EXTRA_MARKER_FIXED_PUSH_RESOURCE);

        setContentView(R.layout.activity_maps);

        // Only shows a dialog when GPS is off; onCreate carries on and the map loads behind it.
        verifyGPS();

        that = this;
        typedAddress = (EditText) findViewById(R.id.typedAddressEditText);
        final ImageButton searchButton = (ImageButton) findViewById(R.id.mapButton);
        btnRequest = (ImageButton) findViewById(R.id.btnRequest);

        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sending needs both a geocoded address and a picked point; otherwise a toast
                // explains which part is missing.
                if(address != null) {
                    if(selectedLocation != null) {
                        //Coleta endereço e informações do local selecionado.
                        final String addressString = address.getAddressLine(0);
                        final String placeCep = address.getPostalCode();
                        final String placeCountry = address.getCountryName();
                        final String placeState = address.getAdminArea();
                        final String placeCity = address.getLocality();
                        final String placeNeighborhood = address.getSubLocality();

                        String thoroughfare = null;

                        //Rua + Número (Se houver)
                        if(address.getSubThoroughfare() != null && address.getThoroughfare() != null) {
                            // Street plus number, for example "Rua A" and "100" give "Rua A, 100".
                            // Otherwise only the street is used, which may itself be null.
                            thoroughfare = address.getThoroughfare() + ", " + address.getSubThoroughfare();
                        } else {
                            thoroughfare = address.getThoroughfare();
                        }

                        //Ordena informações em uma lista.
                        ArrayList<String> placeInfo = new ArrayList<String>();
                        // Fixed order that the caller relies on by index: postal code, country,
                        // state, city, neighborhood, street. Any entry may be null when the
                        // geocoder lacks that field.
                        placeInfo.add(placeCep);
                        placeInfo.add(placeCountry);
                        placeInfo.add(placeState);
                        placeInfo.add(placeCity);
                        placeInfo.add(placeNeighborhood);
                        placeInfo.add(thoroughfare);

                        //Envia a parent context os dados obtidos.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(GET_ADRESS, addressString);
                        returnIntent.putExtra(GET_LATITUDE, selectedLocation.latitude);
                        returnIntent.putExtra(GET_LONGITUDE, selectedLocation.longitude);
                        returnIntent.putExtra(GET_PLACEINFO, placeInfo);
                        // RESULT_OK is set only on this path, and finishing returns to the caller.
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Toast.makeText(that,R.string.gps_send_error,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no address, a missing pick gives the send error, while a pick whose
                    // lookup has not produced an address gives the address error. Example: the
                    // startup address exists but nothing has been picked, so the outer branch is
                    // skipped and the inner else shows the send error.
                    Toast.makeText(that,selectedLocation == null ? R.string.gps_send_error
                            : R.string.gps_unable_load_address,Toast.LENGTH_SHORT).show();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                coordinatesForAddress();
                // Closes the soft keyboard once the search has been started, so the map is visible
                // again.
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
            }
        });

        typedAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){ //the user is done typing.
                    coordinatesForAddress();

                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                }
                // Returns true for every editor action, not only Done, so the text field never
                // passes an action on.
                return true; // consume.
            }
        });

        final MapFragment mapFragment = (MapFragment) getFragmentManager().
                findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Taken synchronously so the tap and location listeners are registered during onCreate.
        googleMap = mapFragment.getMap();
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMyLocationChangeListener(myLocationChangeListener);
        // Turns on the my-location layer, whose fixes drive myLocationChangeListener.
        googleMap.setMyLocationEnabled(true);
        gc = new Geocoder(this);

        // Set last, so the first fix reported after creation recenters the camera.
        firstSyncro = true;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Opening view over Brazil at zoom 5. The address for this center point is looked up,
        // off the UI thread, and kept only if the user has picked nothing meanwhile.
        final LatLng brasilDefault = new LatLng(-12.39,-50.84);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(brasilDefault, 5));

        if(Geocoder.isPresent()) { //Apenas se houver serviço de Geocoder.
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Requests at most one result, the closest match for the default center.
                        final List<Address> list = gc.getFromLocation(brasilDefault.latitude, brasilDefault.longitude, 1);

                        if(list.size() > 0) { //Apenas armazena o endereço se ele existir.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A tap or a search made while this lookup ran takes priority,
                                    // so the startup address never overwrites a real pick.
                                    if(selectedLocation == null) {
                                        address = list.get(0);
                                    }
                                }
                            });
                        }
                    } catch(Exception e) {
                        // Any failure, including a missing geocoder backend, just leaves address
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onMapClick(final LatLng point) {
        // Removes the previous marker, so the map shows only the current pick.
        googleMap.clear();
        MarkerOptions marker = new MarkerOptions().
                position(new LatLng(point.latitude, point.longitude));

        marker.icon(BitmapDescriptorFactory.fromResource(markerResource));

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 17));
        googleMap.addMarker(marker);

        // Cleared first, so the address of an earlier point can never be sent with this new point.
        address = null;
        if(Geocoder.isPresent()) { //Apenas se houver serviço de Geocoder.
            // Looked up off the UI thread; a point picked meanwhile keeps its own address.
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<Address> list = gc.getFromLocation(point.latitude, point.longitude, 1);

                        // When the lookup finds nothing, address stays null while
                        // selectedLocation still moves to the new point.
                        if(list.size() > 0) { //Apenas armazena o endereço se ele existir.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reference comparison: a later tap or search puts a new
                                    // LatLng object in selectedLocation, so this older lookup's
                                    // result is dropped.
                                    if(selectedLocation == point) {
                                        address = list.get(0);
                                    }
                                }
                            });
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Assigned after the lookup starts. This method runs on the UI thread, so the posted
        // callback cannot run until it returns, and the check above sees this point.
        selectedLocation = point;
    }

    public void coordinatesForAddress() {

        //Search for a valid location, off the UI thread; the result is taken on it.
        final String typed = typedAddress.getText().toString();
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Address> list = gc.getFromLocationName(typed, 1);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty result counts as not found: the field is cleared and
                            // an error toast is shown.
                            if(list != null && list.size() > 0){
                                final Address found = list.get(0);
                                address = found;
                                // Coordinates come straight from the forward-geocoded address.
                                double lat = address.getLatitude();
                                double lng = address.getLongitude();
                                selectedLocation = new LatLng(lat, lng);
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation, 17));
                                // This reuses the tap path, so the marker is redrawn and the address is replaced
                                // by a reverse lookup of the found point when that lookup finds one.
                                onMapClick(selectedLocation);
                                // onMapClick has just nulled address. Restoring the forward result
                                // keeps the pick sendable until the reverse lookup, if it finds
                                // something, replaces it.
                                if(address == null) {
                                    address = found;
                                }

                            } else {
                                typedAddress.setText("");
                                Toast.makeText(that,R.string.gps_on_search_error,Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } catch (IOException e) {
                    // Only IOException is caught here, and it leaves the current selection
                    // untouched while the user gets the same toast as for not found.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(that,R.string.gps_on_search_error,Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    public void verifyGPS() {
        // Checks only the GPS provider, so network-based location alone still triggers the
        // warning.
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Not cancelable, so back or an outside touch cannot close it; only the two buttons
            // dismiss it.
            alertDialogBuilder
                    .setMessage(R.string.gps_deactivated_warnig)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    Intent callGPSSettingIntent = new Intent(
                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Opens the system location settings on top of this activity,
                                    // which stays open underneath.
                                    startActivity(callGPSSettingIntent);
                                }
                            });
            alertDialogBuilder.setNegativeButton(R.string.negative,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Field initializer, so the listener already exists when onCreate registers it.
     */
    @SuppressWarnings("deprecation")
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

        @Override
        public void onMyLocationChange(Location location) {
            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
            // Guarded so that only the first fix recenters the camera at zoom 17; later fixes
            // leave the user's view alone.
            if(googleMap != null && firstSyncro) {
                googleMap.animateCamera(CameraUpdateFactory.
                        newLatLngZoom(loc, 17));
                firstSyncro = false;
            }

        }
    };
}
