/*
 * Shows a map of nearby channel pushes and places returned by a search service. It lets the user
 * filter them, select a marker to see a detail card, jump to their own position, and open a screen
 * that sends a message to nearby places and professionals. onCreate builds the view holder, wires
 * the listeners and asks the map fragment for the map. onMapReady then configures the map, and the
 * first camera move near the device location starts getLocationsFromServer. That request stores
 * pushes, places and professionals in fields, and updateMap redraws markers from them, keying each
 * marker id to its entity in addedPoints so clicks can find the entity again. currentSearchCamera
 * and currentSearchRadius, set after each search, decide when camera movement brings the search
 * bar back.
 */
package br.com.lanbevio.mypush.v2.nearme.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.model.ProfessionalProfileDetailResult;
import br.com.lanbevio.mypush.nearme.model.DetailsFixedPush;
import br.com.lanbevio.mypush.nearme.model.NearMeResponse;
import br.com.lanbevio.mypush.nearme.model.NearmeWebServiceHelper;
import br.com.lanbevio.mypush.places.adapter.PlaceContentInflater;
import br.com.lanbevio.mypush.places.model.PlaceDetailResult;
import br.com.lanbevio.mypush.profile.model.UserWorkDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.v2.account.view.ProfileActivity;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.grum.geocalc.Coordinate;
import com.grum.geocalc.DegreeCoordinate;
import com.grum.geocalc.EarthCalc;
import com.grum.geocalc.Point;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity implements the marker, map-ready, camera and click listener interfaces itself, so
 * setListeners and setMapConfigurations register this instance directly rather than separate
 * listener objects.
 */
public class NearmeMapActivity extends MyPushGenericActivity implements
        OnMarkerClickListener, OnMapReadyCallback,
        OnCameraChangeListener, OnClickListener, OnMapClickListener {

    /**
     * Tag attached to the search request so that getLocationsFromServer can cancel any earlier
     * search still pending, through cancelAll, before it sends a new one.
     */
    public static final Object VOLLEY_TAG = new Object();
    private static final String TAG = NearmeMapActivity.class.getSimpleName();
    /**
     * Intent extra read in initView to prefill the search field with a query string.
     */
    public static final String EXTRA_SEARCH_TEXT = "searchText";

    /**
     * Created in initView. Almost every method dereferences it, so it must exist before
     * updateSearch, setListeners or initMap run.
     */
    private NearmeMapHolder holder;
    private Context context;

    /**
     * Set true when a search starts and false when its response or error arrives.
     */
    private boolean isLoading = false;
    /**
     * True when the search field holds text. updateSearch recomputes it and uses it to show or
     * hide the clear button.
     */
    private boolean isTyping = false;

    /**
     * Filter flags changed only by the filter dialog. updateMap draws places only while
     * mShowPlaces is true and pushes only while mShowChannels is true. The spread-message button
     * also refuses to continue while places are hidden.
     */
    private boolean mShowPlaces = true;
    private boolean mShowChannels = true;

    /**
     * Marker currently drawn with a pressed icon, or null when nothing is selected. Its id is a
     * key into addedPoints.
     */
    private Marker mSelectedMarker;

    /**
     * Set true at the end of onCreate and cleared by myLocationChangeListener after the first fix,
     * so only that first fix recentres the camera.
     */
    private boolean firstSyncro;
    /**
     * Camera position at which the last results were shown. onCameraChange measures drift from it
     * to decide when the search bar reappears. It stays null until centralize or cameraCallback
     * sets it.
     */
    private CameraPosition currentSearchCamera;

    /**
     * Bounds builder replaced by each updateMap and extended by putMakerOnMap for every marker.
     * centralize builds the camera bounds from it.
     */
    private LatLngBounds.Builder markersPoint;
    /**
     * Maps a map marker id to the DetailsFixedPush or PlaceDetailResult the marker stands for.
     * clearMap empties it together with the map, so no id outlives its marker.
     */
    private HashMap<String, Object> addedPoints = new HashMap<>();


    /**
     * Latest search results. getLocationsFromServer nulls pushes and places when a search starts
     * and refills all three from the response. places is public because the holder's click
     * listener reads it.
     */
    private List<DetailsFixedPush> pushes;
    public List<PlaceDetailResult> places;
    private List<ProfessionalProfileDetailResult> professionals;

    /**
     * Read only by verifyGPS to test whether the GPS provider is on.
     */
    LocationManager locationManager;
    /**
     * Camera centre of the last search. It stays null until the first search, and onCameraChange
     * relies on that null to start the initial search automatically.
     */
    private LatLng currentSearchPoint;
    /**
     * Radius sent with the last search, derived from the visible region. onCameraChange uses a
     * third of it as the movement threshold.
     */
    private int currentSearchRadius;

    /**
     * Work profile returned by checkIfUserHasProfessionalProfile. It is null until that response
     * arrives.
     */
    private UserWorkProfileDTO user;

    /**
     * Kept so the invitation dialog's own buttons can dismiss it.
     */
    private AlertDialog dialogAskToCreateProfessionalProfile;
    /**
     * Flipped by the invitation dialog's switch and saved under SHOW_DIALOG only when OK is
     * pressed. It starts true to match the switch, which starts checked.
     */
    private boolean showDialog = true;
    /**
     * Default-preferences key holding whether the professional-profile invitation may be shown
     * again.
     */
    public static final String SHOW_DIALOG = "show_dialog";

    /**
     * Kept so the filter dialog's buttons can dismiss it.
     */
    private AlertDialog mFilterDialog;

    /**
     * The order matters here. initView creates the holder that updateSearch and setListeners read.
     * initMap then requests the map asynchronously, so holder.googleMap is still null when
     * onCreate returns and is set only in onMapReady. firstSyncro is set last so the first
     * location fix recentres the camera.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        context = this;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // One receiver is registered for both edit actions. onDestroy unregisters it once, which
        // removes it from every filter it was registered with.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("CHANNEL_EDITED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("PLACE_EDITED"));

        initView();
        updateSearch();
        setListeners();

        initMap();

        checkIfUserHasProfessionalProfile();

        firstSyncro = true;
    }

    /**
     * Builds an explicit intent with no extras, so initView leaves the search field empty.
     */
    public static Intent getActivityIntent(Context previusContext) {
        return new Intent(previusContext, NearmeMapActivity.class);
    }

    /**
     * The search bar and action buttons stay hidden until this point because their handlers
     * dereference holder.googleMap. They are shown before the map is stored and configured.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        showActionViews();

        holder.googleMap = googleMap;
        setMapConfigurations();
    }

    /**
     * Detaches the location listener while paused, and onResume attaches it again. The null checks
     * cover a pause or resume that happens before onMapReady.
     */
    @Override
    protected void onPause() {
        if (holder.googleMap != null) {
            holder.googleMap.setOnMyLocationChangeListener(null);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (holder.googleMap != null) {
            holder.googleMap.setOnMyLocationChangeListener(myLocationChangeListener);
        }
    }

    /**
     * Unregisters the receiver registered in onCreate, so edit broadcasts no longer reach this
     * activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }

    /**
     * Inflates the layout and builds the holder, so it must run before anything that touches
     * holder. The search-results bar starts hidden. Text passed in EXTRA_SEARCH_TEXT is put into
     * the field before setListeners adds the text watcher, so prefilling neither shows the bar nor
     * searches.
     */
    private void initView() {
        setContentView(R.layout.v2_activity_nearme_map);
        holder = new NearmeMapHolder(this);

        holder.localSearchHolder.setVisibility(View.GONE);

        if ((getIntent().getExtras() != null)) {
            String queryStr = getIntent().getExtras().getString(EXTRA_SEARCH_TEXT);
            holder.searchLocationText.setText(queryStr);
        }

        Toolbar tb = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(tb);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);

        // setStatusBarColor exists only from Lollipop onward, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Button add Place
        Button adicionar = (Button) findViewById(R.id.btn_add);
        // Opens the same add dialog as the action_add menu item.
        adicionar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });
    }

    /**
     * The activity itself handles clicks on the floating buttons, the clear button and the search
     * bar, and onClick dispatches them by view id.
     */
    private void setListeners() {
        holder.optionsButton.setOnClickListener(this);
        holder.spreadMessageButton.setOnClickListener(this);
        holder.filterLocationButton.setOnClickListener(this);
        holder.findMeButton.setOnClickListener(this);
        holder.closebutton.setOnClickListener(this);
        holder.localSearchHolder.setOnClickListener(this);

        holder.searchLocationText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        holder.searchLocationText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Every change to the text shows the search bar and refreshes the clear button. It
            // does not search: that waits for Enter or a tap on the bar.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                holder.localSearchHolder.setVisibility(View.VISIBLE);
                updateSearch();
            }
        });
        holder.searchLocationText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);


        // Enter on key-down hides the keyboard and runs a search at the current camera centre.
        // Returning true consumes that key-down, while any other key or action returns false so
        // the field handles it normally.
        holder.searchLocationText.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    getLocationsFromServer();
                    updateSearch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Fetches the user's work profile. When a profile comes back with no work entry, or with an
     * INACTIVE one, and the saved preference still allows it, the invitation dialog is shown.
     * Errors are only logged.
     */
    private void checkIfUserHasProfessionalProfile() {
        Response.Listener<UserWorkProfileDTO> listener = new Response.Listener<UserWorkProfileDTO>() {

            @Override
            public void onResponse(UserWorkProfileDTO response) {

                // The response can arrive after the activity has started finishing. In that case
                // nothing is stored or shown.
                if (isFinishing()) {
                    return;
                }

                user = response;

                // userWork is null-checked before status is read. The statuses are compared by
                // ordinal, which gives the same result as comparing the enum constants.
                if (user != null && (user.userWork == null || user.userWork.status.ordinal() == UserWorkDTO.UserWorkStatus.INACTIVE.ordinal())) {
                    if (getDialogPreference(getBaseContext())) {
                        inviteToCreateProfessinalProfile();
                    }
                }

            }
        };

        AuthErrorListener errorListener = new AuthErrorListener() {

            @Override
            public void onAuthErrorResponse(VolleyError error) {
                DebugLog.e("NearmeMapActivity", "Get User Error: " + error.getMessage());
            }
        };
        UserWebServiceHelper.getUserWorkProfile(getBaseContext(), listener, errorListener, this);
    }

    /**
     * Stores the invitation choice in the default shared preferences. commit writes it
     * synchronously before returning.
     */
    private static void setDialogPreference(Context context, boolean show) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOW_DIALOG, show);
        editor.commit();
    }

    /**
     * Defaults to true, so the invitation keeps appearing until the user turns the switch off and
     * confirms with OK.
     */
    private static boolean getDialogPreference(Context context) {

        SharedPreferences default_preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return default_preferences.getBoolean(SHOW_DIALOG, true);
    }

    /**
     * Builds the invitation dialog from a custom layout. The switch starts checked and each change
     * flips showDialog, so the two stay in step as long as both start true. The choice is saved
     * only by the OK button, so leaving through the edit button, back or an outside touch keeps
     * the earlier preference.
     */
    private void inviteToCreateProfessinalProfile() {

        LayoutInflater layoutInflater = getLayoutInflater();
        View alertLayout = layoutInflater.inflate(R.layout.dialog_ask_to_create_professional_profile, null);

        Button tBtnEditProfessionalProfile = (Button) alertLayout.findViewById(R.id.btn_edit_professional_profile);
        tBtnEditProfessionalProfile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the profile screen and closes the dialog without saving the switch state.
                startActivity(ProfileActivity.getActivityIntent(context));

                if (dialogAskToCreateProfessionalProfile != null) {
                    dialogAskToCreateProfessionalProfile.dismiss();
                }
            }
        });

        Switch tSwitchButton = (Switch) alertLayout.findViewById(R.id.switch1);
        tSwitchButton.setChecked(true);
        tSwitchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (showDialog) {
                    showDialog = false;
                } else if (!showDialog) {
                    showDialog = true;
                }

            }
        });


        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.action_near_me_activity);

        alert.setView(alertLayout);
        alert.setCancelable(true);

        alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                setDialogPreference(getBaseContext(), showDialog);

                if (dialogAskToCreateProfessionalProfile != null) {
                    dialogAskToCreateProfessionalProfile.dismiss();
                }
            }
        });

        dialogAskToCreateProfessionalProfile = alert.create();
        dialogAskToCreateProfessionalProfile.show();

    }

    /**
     * Up finishes the activity and action_add opens the add dialog. Any other id goes to the
     * superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = true;
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                showAddDialog();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Dispatches the activity-level clicks registered in setListeners by view id.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // Clearing the text also fires the text watcher, which shows the search bar.
            // updateSearch then hides the clear button.
            case R.id.closebutton:
                holder.searchLocationText.setText("");
                updateSearch();
                break;
            // Tapping the search bar runs a search centred on the current camera position.
            case R.id.localSearchHolder:
                hideKeyboard();
                getLocationsFromServer();
                break;
            case R.id.spreadMessage:


                // The check uses the filter flag, not the data, so hidden places block sending
                // even when results exist.
                if (!mShowPlaces) {
                    Toast.makeText(this, R.string.near_me_transmit_message_place_filter_deactivated, Toast.LENGTH_LONG).show();
                    break;
                }

                // Only places that have an owner name different from the signed-in user's name
                // qualify. Places with no owner name, or owned by the current user, are dropped.
                String currentUser = "";
                if (UserDbHelper.getUser() != null) {
                    currentUser = UserDbHelper.getUser().getUserName();
                }
                List<PlaceDetailResult> placesToBroadcast = new ArrayList<>();
                if (places != null) {
                    for (PlaceDetailResult place : places) {
                        if (!TextUtils.isEmpty(place.getUserName())) {
                            if (!currentUser.equals(place.getUserName())) {
                                placesToBroadcast.add(place);
                            }
                        }
                    }
                }

                // Stops when there is nothing to send to: no qualifying places and no
                // professionals, or a null professionals list before any search has answered.
                if (placesToBroadcast.size() <= 0 && (professionals == null || professionals.size() <= 0)) {
                    Toast.makeText(this, R.string.near_me_transmit_message_no_place, Toast.LENGTH_LONG).show();
                    break;
                }

                Intent transmitMessageIntent = MessageTransmitActivity.getIntentForShow(this, placesToBroadcast, professionals);
                startActivity(transmitMessageIntent);
                break;
            case R.id.filterLocationButton:
                showFilterDialog();
                break;
            case R.id.findMeButton:
                findMe();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the action views until onMapReady because their handlers need the map. getMapAsync
     * calls back into onMapReady on this activity.
     */
    private void initMap() {
        hideActionViews();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.maps);
        mapFragment.getMapAsync(this);
    }

    /**
     * Reveals the search bar and the three action buttons once the map exists.
     */
    private void showActionViews() {
        holder.searchContainer.setVisibility(View.VISIBLE);
        holder.spreadMessageButton.setVisibility(View.VISIBLE);
        holder.filterLocationButton.setVisibility(View.VISIBLE);
        holder.findMeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the same views that showActionViews reveals.
     */
    private void hideActionViews() {
        holder.searchContainer.setVisibility(View.GONE);
        holder.spreadMessageButton.setVisibility(View.GONE);
        holder.filterLocationButton.setVisibility(View.GONE);
        holder.findMeButton.setVisibility(View.GONE);
    }

    /**
     * Turns on the my-location layer but hides the built-in location button, which findMeButton
     * replaces. It also registers this activity for map clicks, marker clicks and camera changes,
     * and attaches the location listener. It runs from onMapReady, after holder.googleMap is set.
     */
    private void setMapConfigurations() {
        /**MAIN MAP CONFIGURATIONS*/

        verifyGPS();

        holder.googleMap.setMyLocationEnabled(true);
        holder.googleMap.getUiSettings().setCompassEnabled(false);
        holder.googleMap.getUiSettings().setMapToolbarEnabled(false);
        holder.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        holder.googleMap.setOnMapClickListener(this);
        holder.googleMap.setOnMarkerClickListener(this);

        holder.googleMap.setOnCameraChangeListener(this);

        holder.googleMap.setOnMyLocationChangeListener(myLocationChangeListener);

        // No fix is available yet, so the user is told the camera will move once one arrives.
        if (holder.googleMap.getMyLocation() == null) {
            Toast.makeText(this, R.string.near_me_finding_your_location, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Check if GPS is on device
     * <p/>
     * call gps settings screen
     */
    public void verifyGPS() {
        // Only the GPS provider is tested, so the dialog appears whenever GPS is off, even if
        // other providers are on. The dialog cannot be cancelled by back or an outside touch. OK
        // opens the system location settings and the other button just closes it.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.gps_deactivated_warnig)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            Intent callGPSSettingIntent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(callGPSSettingIntent);
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.unsubscribe_title, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Recentres at zoom 17 only on the first fix, guarded by firstSyncro, and later fixes leave
     * the camera alone. The resulting camera move fires onCameraChange, which can then start the
     * first search.
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

        @Override
        public void onMyLocationChange(Location location) {
            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
            if (holder.googleMap != null && firstSyncro) {
                holder.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 17));
                firstSyncro = false;
            }
        }
    };

    /**
     * Animates to the current fix through changeMapLocation. With no fix, the toast says the app
     * is still locating when the location layer is on, and that the position cannot be found
     * otherwise.
     */
    private void findMe() {
        if (holder.googleMap.getMyLocation() != null) {
            changeMapLocation(holder.googleMap.getMyLocation());
        } else {
            Toast.makeText(this, holder.googleMap.isMyLocationEnabled() ? R.string.near_me_finding_your_location : R.string.near_me_impossible_find_your_location, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Markers and their id map are cleared together. If stale ids remained, a new marker reusing
     * an id could resolve to an old entity.
     */
    private void clearMap() {
        holder.googleMap.clear();
        addedPoints.clear();
    }

    /**
     * Runs a search at the camera centre, and holder.googleMap must already be set. It cancels any
     * pending search, clears pushes and places and redraws the now-empty map, then records the
     * centre and radius before sending. The listener ignores responses once the activity is
     * finishing. Otherwise it stores the results, drops the user's own professional entry and
     * redraws with centralize set so the camera fits the new markers.
     */
    private void getLocationsFromServer() {
        // Cancelling first means only the newest search's response reaches the listener.
        VolleyHelper.getRequestQueue().cancelAll(VOLLEY_TAG);
        isLoading = true;
        holder.localSearchHolder.setVisibility(View.VISIBLE);
        holder.message.setText(R.string.loading_places);
        holder.progressBar.setVisibility(View.VISIBLE);
        // pushes and places are nulled so that updateMap(false) shows an empty map while loading.
        pushes = null;
        places = null;
        updateMap(false);

        this.currentSearchPoint = holder.googleMap.getCameraPosition().target;
        // The radius is 1.2 times getCameraRadius, so results reach a little beyond the visible
        // strip. For example, a camera radius of 500 gives 600 after the int cast.
        this.currentSearchRadius = (int) (getCameraRadius() * 1.2f);
        String query = holder.searchLocationText.getText().toString();

        Response.Listener<NearMeResponse> listener = new Response.Listener<NearMeResponse>() {

            @Override
            public void onResponse(NearMeResponse response) {
                if (isFinishing()) {
                    return;
                }
                isLoading = false;

                pushes = response.pushes;
                places = response.places;

                // A fresh list is built on each response, so professionals is never null after a
                // successful search. The signed-in user's own entry is skipped by comparing
                // usernames.
                professionals = new ArrayList<>();

                /**Set Instance variable list professionals*/
                if (response.professionals != null) {
                    String currentUserName = "";
                    if (UserDbHelper.getUser() != null) {
                        currentUserName = UserDbHelper.getUser().getUserName();
                    }
                    for (ProfessionalProfileDetailResult professional : response.professionals) {
                        if (!currentUserName.equals(professional.getUserName())) {
                            professionals.add(professional);
                        }
                    }
                }

                holder.message.setText(R.string.search_places);
                holder.progressBar.setVisibility(View.GONE);
                // Counts all three result kinds together. For example, 2 pushes, a null places
                // list and 1 professional give 3, so the bar is hidden.
                int amountData = (pushes != null ? pushes.size() : 0)
                        + (places != null ? places.size() : 0)
                        + professionals.size();

                // With no results at all, the bar stays visible so the user can search again right
                // away.
                if (amountData == 0) {
                    Toast.makeText(NearmeMapActivity.this, R.string.near_me_no_result, Toast.LENGTH_SHORT).show();
                    holder.localSearchHolder.setVisibility(View.VISIBLE);
                } else {
                    holder.localSearchHolder.setVisibility(View.GONE);
                }
                updateMap(true);
            }
        };

        // On error the bar returns to its idle text and stays visible so the user can retry.
        // pushes and places stay null from the start of the search, so the map stays empty.
        AuthErrorListener errorListener = new AuthErrorListener() {

            @Override
            public void onAuthErrorResponse(VolleyError error) {
                Toast.makeText(NearmeMapActivity.this, R.string.search_fragment_service_error, Toast.LENGTH_SHORT).show();
                isLoading = false;
                holder.localSearchHolder.setVisibility(View.VISIBLE);
                holder.message.setText(R.string.search_places);
                holder.progressBar.setVisibility(View.GONE);
            }
        };
        // The device fix is passed as well, and it may be null before the first location arrives.
        NearmeWebServiceHelper.search(this, null, query,
                currentSearchPoint, holder.googleMap.getMyLocation(), currentSearchRadius,
                listener, errorListener, VOLLEY_TAG);
    }

    /**
     * Half the distance between the north-west and south-west corners of the visible region.
     *
     * @return int
     */
    private int getCameraRadius() {
        // Measures the west edge of the visible region from the south-west corner to a north-west
        // point made from the north-east latitude and the south-west longitude. Because the cast
        // binds before the division, the distance is truncated and then halved with integer
        // division. For example, 1001.7 becomes 1001 and then 500.
        LatLngBounds curScreen = holder.googleMap.getProjection()
                .getVisibleRegion().latLngBounds;

        LatLng northEast = curScreen.northeast;
        LatLng southWest = curScreen.southwest;

        LatLng northWest = new LatLng(northEast.latitude, southWest.longitude);

        Coordinate lat = new DegreeCoordinate(northWest.latitude);
        Coordinate lng = new DegreeCoordinate(northWest.longitude);

        Point northWestPoint = new Point(lat, lng);

        Coordinate lat1 = new DegreeCoordinate(southWest.latitude);
        Coordinate lng1 = new DegreeCoordinate(southWest.longitude);

        Point southWestPoint = new Point(lat1, lng1);

        return (int) EarthCalc.getDistance(southWestPoint, northWestPoint) / 2;
    }

    /**
     * @param centralize The bolean var. The center the camera on the points on maps.
     */
    private void updateMap(boolean centralize) {

        // Redraws every marker from the stored results under the current filters. Clearing the map
        // and starting a new bounds builder first keeps addedPoints and markersPoint in step with
        // what is drawn. Counters are refreshed whatever the filters are. When centralize is true
        // and at least one marker exists, the camera moves to fit the markers and the search bar
        // is hidden.
        clearMap();
        markersPoint = new LatLngBounds.Builder();

        if (mShowChannels) {
            if (pushes != null && pushes.size() > 0) {
                for (DetailsFixedPush push : pushes) {
                    if (mShowChannels && push.isSubscribed() || mShowChannels && !push.isSubscribed()) {
                        LatLng currentPush = new LatLng(push.getPush().getLatitude(), push.getPush().getLongitude());

                        int resource;
                        if (push.isReceived()) {
                            resource = R.drawable.ic_located_push;
                        } else {
                            resource = R.drawable.ic_located_push;
                        }

                        putMakerOnMap(push.getChannel().getName(), getString(R.string.near_me_geo_content), currentPush.latitude, currentPush.longitude, resource, push);
                    }
                }
            }
        }

        if (mShowPlaces) {
            if (places != null && places.size() > 0) {
                for (PlaceDetailResult place : places) {
                    // Place coordinates arrive as strings and are parsed with Double.parseDouble,
                    // which throws NumberFormatException on text that is not a number.
                    LatLng currentPlace = new LatLng(Double.parseDouble(place.getPlace().getLatitude()), Double.parseDouble(place.getPlace().getLongitude()));

                    int resource;
                    // Places with an attendant username get the alternate icon. The same test
                    // picks the normal and pressed icons in onMapClick, disselectCurrentMarker and
                    // changeSelectedMarker.
                    if ((TextUtils.isEmpty(place.getPlace().getAttendentUserName()))) {
                        resource = R.drawable.ic_place;
                    } else {
                        resource = R.drawable.ic_place_sac;
                    }
                    putMakerOnMap(place.getPlace().getName(), place.getPlace().getCategory().getName(), currentPlace.latitude, currentPlace.longitude, resource, place);
                }
            }
        }

        hideOrShowItemsCounters();

        // centralize needs at least one marker, because LatLngBounds.Builder.build throws when
        // nothing was included.
        if (centralize && addedPoints.size() > 0) {
            centralize();
            holder.localSearchHolder.setVisibility(View.GONE);
        }

    }

    /**
     * Each counter shows only when its list is non-empty. The combined holder shows when either
     * list has items, and the separator only when both do. For example, 3 places and 0
     * professionals show the places counter and the holder but hide the separator. The counts
     * cover all stored results, not only the markers the filters leave visible.
     */
    private void hideOrShowItemsCounters() {

        if (places == null || places.size() == 0) {
            holder.placesContainer.setVisibility(View.GONE);
        } else {
            holder.placesCount.setText(String.valueOf(places.size()));
            holder.placesContainer.setVisibility(View.VISIBLE);
        }

        if (professionals == null || professionals.size() == 0) {
            holder.professionalsContainer.setVisibility(View.GONE);
        } else {
            holder.profissionalInArea.setText(String.valueOf(professionals.size()));
            holder.professionalsContainer.setVisibility(View.VISIBLE);
        }

        if (places != null && places.size() > 0 || professionals != null && professionals.size() > 0) {
            holder.areaProfessionalHolder.setVisibility(View.VISIBLE);
        } else {
            holder.areaProfessionalHolder.setVisibility(View.GONE);
        }

        if (places != null && places.size() > 0 && professionals != null && professionals.size() > 0) {
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }
    }

    /**
     * Move camera to show all the points.
     */
    private void centralize() {

        // With several markers, fits their bounds into the screen width and the screen height
        // minus 50dp, padded by 20dp. With exactly one marker, zooms to 18 on it unless it sits at
        // 0,0. Either animation records currentSearchCamera through cameraCallback; otherwise the
        // current camera is recorded immediately. updateMap calls this only when addedPoints is
        // non-empty, which the bounds branch needs.
        if (markersPoint != null) {
            if (addedPoints.size() != 1) {
                LatLngBounds bounds = markersPoint.build();

                int padding = dpToPx(this, 20);
                int width;
                int height;

                Display display = getWindowManager().getDefaultDisplay();
                android.graphics.Point size = new android.graphics.Point();
                display.getSize(size);
                width = size.x;
                // For example, on a 1080 by 1920 pixel display at density 3, the height becomes
                // 1920 - 150 = 1770 and the padding is 60 pixels.
                height = size.y - dpToPx(this, 50);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                holder.googleMap.animateCamera(cameraUpdate, cameraCallback);
            } else {
                // There is exactly one entry here, so the first value is that marker's entity.
                Object point = addedPoints.values().toArray()[0];

                LatLng latLng = null;
                if (point instanceof DetailsFixedPush) {
                    latLng = new LatLng(((DetailsFixedPush) point).getPush().getLatitude(), ((DetailsFixedPush) point).getPush().getLongitude());

                } else if (point instanceof PlaceDetailResult) {
                    latLng = new LatLng(((PlaceDetailResult) point).getPlace().getLatitudeDouble(), ((PlaceDetailResult) point).getPlace().getLongitudeDouble());
                }
                // A 0,0 coordinate is treated as missing. The camera stays where it is, and its
                // current position becomes the reference for later drift checks.
                if ((latLng != null && ((latLng.latitude != 0.0d) || (latLng.longitude != 0.0d)))) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
                    holder.googleMap.animateCamera(cameraUpdate, cameraCallback);
                } else {
                    currentSearchCamera = holder.googleMap.getCameraPosition();
                }
            }
        } else {
            currentSearchCamera = holder.googleMap.getCameraPosition();
        }
    }

    /**
     * Records the camera when the fit animation ends or is interrupted, so currentSearchCamera
     * holds where the results were actually shown. onCameraChange measures later drift from that
     * position.
     */
    private CancelableCallback cameraCallback = new CancelableCallback() {

        @Override
        public void onFinish() {
            currentSearchCamera = holder.googleMap.getCameraPosition();
        }

        @Override
        public void onCancel() {
            currentSearchCamera = holder.googleMap.getCameraPosition();
        }
    };

    /**
     * Tapping empty map restores the selected marker's normal icon, clears the selection and hides
     * the detail card.
     */
    @Override
    public void onMapClick(LatLng point) {
        if (mSelectedMarker != null && addedPoints.containsKey(mSelectedMarker.getId())) {
            Object point2 = addedPoints.get(mSelectedMarker.getId());
            if (point2 instanceof DetailsFixedPush) {
                mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_located_push));
            } else if (point2 instanceof PlaceDetailResult) {
                if ((TextUtils.isEmpty(((PlaceDetailResult) point2).getPlace().getAttendentUserName()))) {
                    mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place));
                } else {
                    mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_sac));
                }
            }
        }

        mSelectedMarker = null;
        if (holder.selectedItemContainer != null) {
            holder.selectedItemContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Formats with the default locale, so the decimal separator follows the device. Values of 1000
     * or more show kilometres with two decimals and smaller values show whole rounded metres. For
     * example, 1534.2 gives the at text, 1.53Km and the dot text, while 87.6 gives 88m.
     */
    private String formatDistance(Float distance) {
        String formatedDistance;
        if (distance >= 1000) {
            formatedDistance = String.format("%s%.2fKm%s", getString(R.string.at), (distance / 1000), getString(R.string.dot));
        } else {
            final long distanceMeters = Math.round(distance);
            formatedDistance = String.format("%s%dm%s", getString(R.string.at), distanceMeters, getString(R.string.dot));
        }
        return formatedDistance;
    }

    /**
     * Highlights the tapped marker, fills the detail card from the entity behind it and makes the
     * card open that channel or place. Returning false lets the map also run its default
     * marker-click behaviour.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        changeSelectedMarker(marker);

        if (addedPoints.containsKey(marker.getId())) {
            Object point = addedPoints.get(marker.getId());
            if (point instanceof DetailsFixedPush) {
                final DetailsFixedPush push = (DetailsFixedPush) point;

                holder.selectedItemContainer.setVisibility(View.VISIBLE);
                holder.itemCategory.setText(push.getChannel().getCategory().getName());
                holder.itemName.setText(push.getChannel().getName());
                holder.itemDistance.setText(formatDistance(push.getDistance()));
                holder.itemResume.setText(push.getPush().getHeader());
                Picasso.with(this).load(ChannelContentInflater.getChannelAvatarUrl(this, push.getChannel().getId())).into(holder.itemImage);
                // The card's listener is replaced on each selection, so it always opens the most
                // recently selected entity.
                holder.selectedItemContainer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String channelName = push.getChannel().getName();
                        long channelId = push.getChannel().getId();
                        Intent channelIntent = ChannelActivity.getActivityIntent(NearmeMapActivity.this, channelName, channelId);
                        startActivity(channelIntent);
                    }
                });
            } else if (point instanceof PlaceDetailResult) {
                final PlaceDetailResult placeDetailResult = (PlaceDetailResult) point;

                holder.selectedItemContainer.setVisibility(View.VISIBLE);
                holder.itemCategory.setText(placeDetailResult.getPlace().getCategory().getName());
                holder.itemName.setText(placeDetailResult.getName());
                holder.itemDistance.setText(formatDistance(placeDetailResult.getDistance()));
                holder.itemResume.setText(placeDetailResult.getPlace().getDescription());
                Picasso.with(this).load(PlaceContentInflater.getPlaceAvatarUrl(this, placeDetailResult.getPlace().getId())).into(holder.itemImage);
                holder.selectedItemContainer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent placeIntent = PlaceActivity.getActivityIntent(NearmeMapActivity.this, placeDetailResult.getPlace().getName(), placeDetailResult.getPlace().getId(), placeDetailResult.getDistance());
                        startActivity(placeIntent);
                    }
                });
            }
        }

        return false;
    }

    /**
     * Restores the normal icon of the selected marker but leaves mSelectedMarker set. Callers
     * replace it or null it afterwards.
     */
    private void disselectCurrentMarker() {
        if (mSelectedMarker != null && addedPoints.containsKey(mSelectedMarker.getId())) {
            Object selectedPoint = addedPoints.get(mSelectedMarker.getId());
            if (selectedPoint instanceof DetailsFixedPush) {
                mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_located_push));
            } else if (selectedPoint instanceof PlaceDetailResult) {
                if ((TextUtils.isEmpty(((PlaceDetailResult) selectedPoint).getPlace().getAttendentUserName()))) {
                    DebugLog.e(TAG, "current selected marker is not  sac");
                    mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place));
                } else {
                    mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_sac));
                    DebugLog.e(TAG, "current selected marker is sac");
                }
            }
        }
    }

    /**
     * Restores the old selection first, so at most one marker shows a pressed icon. The new marker
     * is selected only if it maps to a push or place. Otherwise mSelectedMarker keeps the old
     * marker, now with its normal icon.
     */
    private void changeSelectedMarker(Marker marker) {
        //check if there is a marker already selected...
        disselectCurrentMarker();
        if (addedPoints.containsKey(marker.getId())) {
            Object selectedPoint = addedPoints.get(marker.getId());
            if (selectedPoint instanceof DetailsFixedPush) {
                mSelectedMarker = marker;
                mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_located_push_pressed));
            } else if (selectedPoint instanceof PlaceDetailResult) {
                if ((TextUtils.isEmpty(((PlaceDetailResult) selectedPoint).getPlace().getAttendentUserName()))) {
                    mSelectedMarker = marker;
                    mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_pressed));
                } else {
                    mSelectedMarker = marker;
                    mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_sac_pressed));
                }
            }
        }
    }

    /**
     * Starts the first search once the camera centre is within 100 of the device location by
     * PlaceContentInflater.getDistance, which happens after the first fix recentres it. Later,
     * while the search bar is hidden, the bar reappears when the zoom changed by more than half a
     * level or the centre moved more than a third of the search radius. For example, a radius of
     * 600 gives a threshold of 200.
     */
    @Override
    public void onCameraChange(CameraPosition newCamera) {

        // First search once the camera is close to the user's location
        if (currentSearchPoint == null && PlaceContentInflater.getDistance(holder.googleMap.getMyLocation(), newCamera.target) < 100) {
            getLocationsFromServer();
        }
        if (currentSearchCamera != null && holder.localSearchHolder.getVisibility() == View.GONE) {

            float zoomDif = Math.abs(newCamera.zoom - currentSearchCamera.zoom);
            float distanceDif;
            // A zoom change of more than half a level counts as movement past any threshold.
            if (zoomDif > .5) {
                distanceDif = Float.MAX_VALUE;
            } else {
                distanceDif = PlaceContentInflater.getDistance(
                        currentSearchCamera.target, newCamera.target);
            }
            DebugLog.d("NearmeMapActivity", "Radius:" + currentSearchRadius + " Zoom: "
                    + zoomDif + " Distance: " + distanceDif);
            if (distanceDif > (currentSearchRadius / 3f)) {
                holder.localSearchHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Multiplies by the display density and rounds to whole pixels. For example, 20dp at density
     * 2.75 gives 55px.
     */
    static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;

        return Math.round(dp * scale);

    }

    /**
     * Uses the focused view's window token to hide the keyboard. When no view has focus it does
     * nothing.
     */
    private void hideKeyboard() {
        View vc = getCurrentFocus();

        if (vc != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(vc.getWindowToken(), 0);
        }
    }

    /**
     * Each marker's position extends markersPoint and its id keys the entity in addedPoints, which
     * is how clicks and centralize find their data. updateMap must have created markersPoint
     * before this is called.
     */
    public void putMakerOnMap(String title, String snippet, double lat, double longi, int resource, Object entity) {
        Marker marker = holder.googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, longi)).icon(BitmapDescriptorFactory.fromResource(resource)));
        markersPoint.include(marker.getPosition());
        addedPoints.put(marker.getId(), entity);
    }

    /**
     * Animates to the given location at zoom 16, one level out from the zoom of 17 used for the
     * first fix.
     */
    public void changeMapLocation(Location locationToChange) {
        CameraUpdate cameraUpdate = null;
        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(locationToChange.getLatitude(), locationToChange.getLongitude()), 16);
        holder.googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Shows the clear button only when the search field has text. INVISIBLE rather than GONE keeps
     * the button's layout space.
     */
    public void updateSearch() {
        isTyping = !holder.searchLocationText.getText().toString().equals("");
        isTyping = !holder.searchLocationText.getText().toString().equals("");
        holder.closebutton.setVisibility((!isTyping) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows the add fragment as a dialog on a new transaction. DialogFragment.show commits that
     * transaction itself.
     */
    private void showAddDialog() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Create and show the dialog.
        DialogFragment newFragment = AddFragment.newInstance();
        newFragment.show(ft, "slideshow");


    }

    /**
     * Looks up every view once at construction, so it must be built after setContentView.
     * googleMap is the only non-final member; onMapReady fills it in.
     */
    public class NearmeMapHolder {

        final LinearLayout areaProfessionalHolder;
        final TextView profissionalInArea;
        final View separator;
        final TextView placesCount;
        final LinearLayout placesContainer;
        final LinearLayout professionalsContainer;
        final ImageView imageSearch;

        GoogleMap googleMap;
        final FloatingActionMenu floatingMenu;
        final EditText searchLocationText;
        final TextView closebutton;

        final FloatingActionButton spreadMessageButton;

        final FloatingActionButton optionsButton;

        final FloatingActionButton filterLocationButton;

        final FloatingActionButton findMeButton;

        final LinearLayout localSearchHolder;
        final TextView message;
        final ProgressBar progressBar;

        final LinearLayout selectedItemContainer;
        final TextView itemName;
        final TextView itemDistance;
        final TextView itemCategory;
        final TextView itemResume;
        final ImageView itemImage;

        final RelativeLayout searchContainer;

        /**
         * Takes the activity to call findViewById, so the activity must already have its layout
         * set.
         */
        public NearmeMapHolder(final NearmeMapActivity nearmeMapActivity) {
            areaProfessionalHolder = (LinearLayout) nearmeMapActivity.findViewById(R.id.areaProfessionalHolder);
            // Tapping the area counters opens the message screen with the same place filter as the
            // spread-message button, but without its filter-flag and empty-result checks.
            areaProfessionalHolder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    String currentUser = "";
                    if (UserDbHelper.getUser() != null) {
                        currentUser = UserDbHelper.getUser().getUserName();
                    }

                    List<PlaceDetailResult> placesToBroadcast = new ArrayList<>();
                    if (places != null) {
                        for (PlaceDetailResult place : places) {
                            if (!TextUtils.isEmpty(place.getUserName())) {
                                if (!currentUser.equals(place.getUserName())) {
                                    placesToBroadcast.add(place);
                                }
                            }
                        }
                    }

                    Intent transmitMessageIntent = MessageTransmitActivity.getIntentForShow(NearmeMapActivity.this, placesToBroadcast, professionals);
                    startActivity(transmitMessageIntent);

                }
            });
            profissionalInArea = (TextView) areaProfessionalHolder.findViewById(R.id.areaProfessional);
            separator = nearmeMapActivity.findViewById(R.id.separator);
            placesCount = (TextView) nearmeMapActivity.findViewById(R.id.placesCount);
            placesContainer = (LinearLayout) nearmeMapActivity.findViewById(R.id.placesContainer);
            professionalsContainer = (LinearLayout) nearmeMapActivity.findViewById(R.id.professionalsContainer);
            imageSearch = (ImageView) nearmeMapActivity.findViewById(R.id.imageSearch);
            floatingMenu = (FloatingActionMenu) nearmeMapActivity.findViewById(R.id.menu_labels_right);
            searchLocationText = (EditText) nearmeMapActivity.findViewById(R.id.searchEditText);
            closebutton = (TextView) nearmeMapActivity.findViewById(R.id.closebutton);
            spreadMessageButton = (FloatingActionButton) nearmeMapActivity.findViewById(R.id.spreadMessage);
            optionsButton = (FloatingActionButton) nearmeMapActivity.findViewById(R.id.optionsButton);
            filterLocationButton = (FloatingActionButton) nearmeMapActivity.findViewById(R.id.filterLocationButton);
            findMeButton = (FloatingActionButton) nearmeMapActivity.findViewById(R.id.findMeButton);

            localSearchHolder = (LinearLayout) nearmeMapActivity.findViewById(R.id.localSearchHolder);
            message = (TextView) nearmeMapActivity.findViewById(R.id.message);
            progressBar = (ProgressBar) nearmeMapActivity.findViewById(R.id.progressBar);

            selectedItemContainer = (LinearLayout) nearmeMapActivity.findViewById(R.id.selectedItemContainer);
            itemName = (TextView) nearmeMapActivity.findViewById(R.id.itemName);
            itemDistance = (TextView) nearmeMapActivity.findViewById(R.id.itemDistance);
            itemCategory = (TextView) nearmeMapActivity.findViewById(R.id.itemCategory);
            itemResume = (TextView) nearmeMapActivity.findViewById(R.id.itemResume);
            itemImage = (ImageView) nearmeMapActivity.findViewById(R.id.itemImage);
            searchContainer = (RelativeLayout) nearmeMapActivity.findViewById(R.id.linearLayout1);
        }
    }

    /**
     * The decision rests on the message extra rather than the intent action. Either edit message
     * runs a fresh search, which later redraws the map with centring once the response arrives.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String message = intent.getStringExtra("message");

            if (message.equals("CHANNEL_EDITED") || message.equals("PLACE_EDITED")) {
                getLocationsFromServer();
                updateMap(true);
            }
        }
    };

    /**
     * The check boxes start from the current flags. OK applies them and redraws without moving the
     * camera, but only when at least one box is checked; otherwise a toast asks for one and the
     * flags stay unchanged. Cancel changes nothing. Filtering only hides markers, and the stored
     * results remain.
     */
    private void showFilterDialog() {

        LayoutInflater layoutInflater = getLayoutInflater();
        View alertLayout = layoutInflater.inflate(R.layout.filter_results_dialog, null);


        final CheckBox checkBoxPlaces = (CheckBox) alertLayout.findViewById(R.id.checkBoxPlaces);
        final CheckBox checkBoxChannels = (CheckBox) alertLayout.findViewById(R.id.checkBoxChannels);

        checkBoxPlaces.setChecked(mShowPlaces);
        checkBoxChannels.setChecked(mShowChannels);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setView(alertLayout);
        alert.setCancelable(true);

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (mFilterDialog != null) {
                    mFilterDialog.dismiss();
                }
            }
        });

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {


                if (checkBoxPlaces.isChecked() || checkBoxChannels.isChecked()) {

                    mShowPlaces = checkBoxPlaces.isChecked();
                    mShowChannels = checkBoxChannels.isChecked();

                    updateMap(false);

                    if (mFilterDialog != null) {
                        mFilterDialog.dismiss();
                    }

                } else {
                    Toast.makeText(NearmeMapActivity.this, R.string.near_me_filter_at_least_one, Toast.LENGTH_LONG).show();
                }

            }
        });

        mFilterDialog = alert.create();
        mFilterDialog.show();


    }
}
