/*
 * Shows a map of nearby fixed pushes, places and professionals, fetched from a search service for
 * the area under the camera and filtered by three toggles. NearmeMapHolder binds the views and the
 * map once in onCreate, and every other method reaches the UI through it. getLocationsFromServer
 * stores the results in the pushes, places and professionals fields. updateView then redraws the
 * markers from those fields, and centralize frames them. Camera movement, the search box, the
 * filter buttons and local broadcasts for edited channels or places all lead back into that
 * search-and-redraw cycle.
 */
package br.com.lanbevio.mypush.nearme.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.channel.view.FixedPushChannelDetailsDialog;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.model.ProfessionalProfileDetailResult;
import br.com.lanbevio.mypush.nearme.model.DetailsFixedPush;
import br.com.lanbevio.mypush.nearme.model.NearMeResponse;
import br.com.lanbevio.mypush.nearme.model.NearmeWebServiceHelper;
import br.com.lanbevio.mypush.places.adapter.PlaceContentInflater;
import br.com.lanbevio.mypush.places.model.PlaceDetailResult;
import br.com.lanbevio.mypush.places.view.PlaceDetailsDialog;
import br.com.lanbevio.mypush.profile.controller.ProfileDataAdapter;
import br.com.lanbevio.mypush.profile.model.UserWorkDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.profile.view.ProfileActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.grum.geocalc.Coordinate;
import com.grum.geocalc.DegreeCoordinate;
import com.grum.geocalc.EarthCalc;
import com.grum.geocalc.Point;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for marker taps, camera moves and view clicks. onClick
 * dispatches on the view id to tell the filter, search and floating-menu buttons apart.
 */
public class NearmeMapActivity extends ActionBarActivity implements
		GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleMap.OnCameraChangeListener, View.OnClickListener {

	/**
	 * Intent extra key whose string value initView copies into the search box before the first
	 * search runs.
	 */
	public static final String EXTRA_SEARCH_TEXT = "searchText";
	
	/**
	 * Built in initView. Every other method dereferences it, so initView must run first in
	 * onCreate.
	 */
	private NearmeMapHolder holder;

	private boolean isLoading = false;

	/**
	 * Controls whether the filter panel is open. getLocationsFromServer forces it closed before
	 * each search.
	 */
	private boolean isShowingFilter = false;
	/**
	 * These three flags choose which result kinds updateView draws. onClick refuses to turn off
	 * the last one still on, so at least one stays true.
	 */
	private boolean isShowingPlaces = true;
	private boolean isShowingSubscribedChannels = true;
	private boolean isShowingChannels = true;

	private boolean isTyping = false;

	/**
	 * Filled from the last search response and set to null while a new search is pending. The
	 * spread-message action reads it to choose broadcast targets.
	 */
	public List<PlaceDetailResult> places;
	private List<ProfessionalProfileDetailResult> professionals;
	private List<DetailsFixedPush> pushes;

	/**
	 * Shared tag on every search request, so cancelAll can drop a pending search before a new one
	 * starts and a stale reply cannot overwrite newer results.
	 */
	public static final Object VOLLEY_TAG = new Object();

	/**
	 * Collects every marker position drawn by updateView. centralize builds camera bounds from it
	 * when more than one marker exists.
	 */
	private LatLngBounds.Builder markersPoint;
	/**
	 * Maps a marker id to the push or place it represents, so a marker tap can open the matching
	 * details dialog. It is cleared together with the map.
	 */
	private HashMap<String, Object> addedPoints = new HashMap<String, Object>();

	/**
	 * True until the first location fix. The location listener then animates to the user once and
	 * clears it, so later fixes do not move the camera.
	 */
	private boolean firstSyncro;

	/**
	 * Camera position after the last framing. onCameraChange compares against it to decide when to
	 * offer a new search.
	 */
	private CameraPosition currentSearchCamera;
	/**
	 * Centre of the last search. While it is null no search has run yet, which lets onCameraChange
	 * trigger the first one automatically.
	 */
	private LatLng currentSearchPoint;
	/**
	 * Radius sent with the last search. onCameraChange uses a third of it as the movement
	 * threshold.
	 */
	private int currentSearchRadius;
	private UserWorkProfileDTO user;
	LocationManager locationManager;
	/**
	 * Holds the choice from the invite dialog's switch. The dialog's OK button writes it to
	 * preferences.
	 */
	private boolean showDialog =true;
	AlertDialog dialogAskToCreateProfessionalProfile;
	public final static String SHOW_DIALOG ="show_dialog";
	

	/**
	 * Centres the map on the user at zoom 17 on the first location fix only. The listener is
	 * detached in onPause and reattached in onResume.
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
	 * Redraws after a channel or place edit by starting a new search. It then calls
	 * updateView(true) at once, which redraws the current lists before the reply arrives.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			String message = intent.getStringExtra("message");
			// Reads the "message" extra rather than the intent action. Intents without that extra
			// or with other values start no search.
			if (message.equals("CHANNEL_EDITED") || message.equals("PLACE_EDITED")) {
				getLocationsFromServer();
				updateView(true);
			}

		}
	};
	/**
	 * Order matters: the holder and the search box come first, then listeners and filter styling,
	 * then map setup and the profile check. firstSyncro is set last, so the first location fix
	 * recentres the map.
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The same receiver is registered for two actions. onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("CHANNEL_EDITED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("PLACE_EDITED"));

		initView();
		updateSearch();
		configureView();
		setListeners();
		updateFilter();
		setMapConfigurations();
		checkIfUserHasProfessionalProfile();
		firstSyncro = true;
		
	}

	@Override
	public void onMapReady(GoogleMap map) {

	}

	/**
	 * Stops location callbacks while the activity is not visible.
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

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Lets a touch outside the floating menu close it.
	 */
	private void configureView() {

		holder.floatingMenu.setClosedOnTouchOutside(true);

	}

	/**
	 * Inflates the layout before creating the holder, because the holder's constructor looks up
	 * views in that layout.
	 */
	private void initView() {
		setContentView(R.layout.activity_nearme_map);

		holder = new NearmeMapHolder(this);

		if (getIntent().getExtras() != null) {
			String queryStr = getIntent().getExtras().getString(EXTRA_SEARCH_TEXT);
			holder.searchLocationText.setText(queryStr);
		}
	}

	/**
	 * Wires every clickable view to onClick and makes the search box react to text changes and the
	 * Enter key.
	 */
	private void setListeners() {

		holder.findMeButton.setOnClickListener(this);
		holder.spreadMessageButton.setOnClickListener(this);

		holder.filterLocationButton.setOnClickListener(this);
		holder.localSearchHolder.setOnClickListener(this);
		holder.filterPlaceButton.setOnClickListener(this);
		holder.filterSubscribedChannelButton.setOnClickListener(this);
		holder.filterChannelButton.setOnClickListener(this);

		holder.closebutton.setOnClickListener(this);

		holder.searchLocationText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// Each edit shows the search strip again and switches between the clear and search icons
		// through updateSearch. Typing alone starts no search.
		holder.searchLocationText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				holder.localSearchHolder.setVisibility(View.VISIBLE);
				updateSearch();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		holder.searchLocationText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		holder.searchLocationText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acts only on the key-down Enter event, so one press starts one search. Returning
				// true consumes the key, so the text field does not handle Enter itself.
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
	 * Fetches the user's work profile. It invites the user to create a professional profile when
	 * no userWork exists or its status is INACTIVE, unless the stored preference says not to.
	 */
	private void checkIfUserHasProfessionalProfile() {
		Response.Listener<UserWorkProfileDTO> listener = new Response.Listener<UserWorkProfileDTO>() {

			@Override
			public void onResponse(UserWorkProfileDTO response) {
				user = response;
				if (user != null) {
					// Statuses are compared by ordinal position in UserWorkDTO.UserWorkStatus.
					if (user.userWork == null || user.userWork.status.ordinal() == UserWorkDTO.UserWorkStatus.INACTIVE.ordinal()) {
						if(getDialogPreference(getBaseContext())) {
							inviteToCreateProfessinalProfile();
						}
					}
				}

			}
		};

		AuthErrorListener errorListener = new AuthErrorListener() {

			@Override
			public void onAuthErrorResponse(VolleyError error) {

				DebugLog.e(NearmeMapActivity.class.getSimpleName(), "Get User Error: " + error.getMessage());
			}
		};

		// The request is asynchronous, so the invite dialog may appear after the map is already in
		// use. A failure is only logged.
		UserWebServiceHelper.getUserWorkProfile(getBaseContext(), listener, errorListener, this);

	}
	
	/**
	 * Stores the invite preference under SHOW_DIALOG with a synchronous commit, so the value is on
	 * disk before the dialog closes.
	 */
	private static void setDialogPreference(Context context, boolean show) {
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(SHOW_DIALOG, show);
	    editor.commit();
	}
    
    
    /**
     * Returns true when the key has never been written, so the invite appears until the user turns
     * it off.
     */
    private static boolean getDialogPreference(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(SHOW_DIALOG, true);
    }

	

	/**
	 * Builds a non-cancelable dialog. Its edit button opens the professional tab of
	 * ProfileActivity, and its OK button saves the switch state so the invite can be suppressed
	 * later.
	 */
	private void inviteToCreateProfessinalProfile(){	
		LayoutInflater inflater = getLayoutInflater();
		View alertLayout = inflater.inflate(R.layout.dialog_ask_to_create_professional_profile, null);	
	    
	    Button tBtnEditProfessionalProfile = (Button)alertLayout.findViewById(R.id.btn_edit_professional_profile);
	    tBtnEditProfessionalProfile.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent professionalProfileIntent = new Intent(NearmeMapActivity.this, ProfileActivity.class);
				
				Bundle extras = new Bundle();
				// Tells ProfileActivity which fragment to open, using the professional fragment
				// index from ProfileDataAdapter.
				extras.putInt("EXTRA_FRAGMENT_INDEX", ProfileDataAdapter.PROFESSIONAL_FRAGMENT);
				professionalProfileIntent.putExtras(extras);
				professionalProfileIntent.setAction("action_launch_fragment_1");

				startActivity(professionalProfileIntent);
				if(dialogAskToCreateProfessionalProfile != null)
				{
					dialogAskToCreateProfessionalProfile.dismiss();
				}
			}
		});
	    
	    // The switch starts checked, matching the initial showDialog of true. Each change flips
	    // showDialog, so unchecking it once makes OK store false.
	    Switch tSwitchButton = (Switch)alertLayout.findViewById(R.id.switch1);
	    tSwitchButton.setChecked(true);
	    tSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {    
	    
	    	 @Override
	    	 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		 
	    		 if (showDialog)
	    		 {
	    			 showDialog = false;
	    		 }
	    		 else if (showDialog == false){
	    			 showDialog = true;
	    		 }
	    	 }
	   });
	    
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(R.string.action_near_me_activity);
	    alert.setView(alertLayout);
	    // With cancelable set to false, back or an outside tap cannot close the dialog. The only
	    // exits are OK and the edit button.
	    alert.setCancelable(false);
	    alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	setDialogPreference(getBaseContext(), showDialog);
	        	if(dialogAskToCreateProfessionalProfile!= null)
				{
					dialogAskToCreateProfessionalProfile.dismiss();
				}
	          }
	          });

	    dialogAskToCreateProfessionalProfile = alert.create();
	    dialogAskToCreateProfessionalProfile.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.nearme_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles taps for the filter toggle, the clear button, the filters, the search strip and both
	 * floating-menu actions, dispatching on the view id.
	 */
	@Override
	public void onClick(View v) {
		String currentUser;

		List<PlaceDetailResult> placesToBroadcast;
		Intent transmitMessageIntent;
		switch (v.getId()) {
		case R.id.filter_location_button:
			isShowingFilter = !isShowingFilter;
			updateFilter();
			break;
		// Clearing the text also restores the search icon through updateSearch. It starts no
		// search.
		case R.id.closebutton:
			holder.searchLocationText.setText("");
			updateSearch();
			break;
		case R.id.filter_place_button:
			// Blocks turning off the only active filter. For example, with places on and both
			// channel filters off, a tap only shows a toast. Otherwise the flag flips, the button
			// is restyled, and the map redraws without moving the camera.
			if (isShowingPlaces && !isShowingSubscribedChannels && !isShowingChannels) {
				Toast.makeText(this, R.string.near_me_filter_at_least_one, Toast.LENGTH_LONG).show();
			} else {
				isShowingPlaces = !isShowingPlaces;
				updateFilter();
				updateView(false);
			}
			break;
		case R.id.filter_subscribed_channel_button:
			if (isShowingSubscribedChannels && !isShowingPlaces && !isShowingChannels) {
				Toast.makeText(this, R.string.near_me_filter_at_least_one, Toast.LENGTH_LONG).show();
			} else {
				isShowingSubscribedChannels = !isShowingSubscribedChannels;
				updateFilter();
				updateView(false);
			}
			break;
		case R.id.filter_channel_button:
			if (isShowingChannels && !isShowingPlaces && !isShowingSubscribedChannels) {
				Toast.makeText(this, R.string.near_me_filter_at_least_one, Toast.LENGTH_LONG).show();
			} else {
				isShowingChannels = !isShowingChannels;
				updateFilter();
				updateView(false);
			}
			break;
		// Tapping the search strip searches the area currently under the camera, using whatever
		// text is in the box.
		case R.id.localSearchHolder:
			hideKeyboard();
			getLocationsFromServer();
			break;
		case R.id.findMe:
			holder.floatingMenu.close(true);
			findMe();
			break;
		// Broadcasting needs the places filter on. Targets are places owned by someone other than
		// the signed-in user, plus the professional list already filtered in the search reply.
		case R.id.spreadMessage:
			holder.floatingMenu.close(true);
			if (!isShowingPlaces) {
				Toast.makeText(this, R.string.near_me_transmit_message_place_filter_deactivated, Toast.LENGTH_LONG).show();
			} else {

				if (UserDbHelper.getUser() != null) {
					currentUser = UserDbHelper.getUser().getUserName();
				} else {
					// With no signed-in user the name is empty, and every place with a non-empty
					// owner name qualifies.
					currentUser = "";
				}
				placesToBroadcast = new ArrayList<PlaceDetailResult>();
				if (places != null) {
					for (PlaceDetailResult place : places) {
						if (!TextUtils.isEmpty(place.getUserName()) && (!currentUser.equals(place.getUserName()))) {
							placesToBroadcast.add(place);
						}
					}
				}

				// Opens the transmit screen only when there is at least one place or professional
				// to reach.
				if (placesToBroadcast.size() <= 0 && (professionals == null || professionals.size() <= 0)) {
					Toast.makeText(this, R.string.near_me_transmit_message_no_place, Toast.LENGTH_LONG).show();
				} else {
					transmitMessageIntent = MessageTransmitActivity.getIntentForShow(this, placesToBroadcast, professionals);
					startActivity(transmitMessageIntent);
				}
			}
			break;
		}

	}

	/**
	 * Checks GPS first, then turns on the location layer while hiding the built-in compass,
	 * toolbar and location button. It registers this activity for marker and camera events.
	 */
	private void setMapConfigurations() {
		verifyGPS();
		holder.googleMap.setMyLocationEnabled(true);
		holder.googleMap.getUiSettings().setCompassEnabled(false);
		holder.googleMap.getUiSettings().setMapToolbarEnabled(false);
		holder.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

		holder.googleMap.setOnMarkerClickListener(this);
		holder.googleMap.setOnCameraChangeListener(this);
		holder.googleMap.setOnMyLocationChangeListener(myLocationChangeListener);
		// A location that is not available yet triggers a notice that the position is still being
		// found.
		if (holder.googleMap.getMyLocation() == null) {
			Toast.makeText(this, R.string.near_me_finding_your_location, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * When the GPS provider is off, shows a non-cancelable dialog. The positive button opens the
	 * system location settings and the negative button just closes it.
	 */
	public void verifyGPS() {
		if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(R.string.gps_deactivated_warnig).setCancelable(false).setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {						 
		             public void onClick(DialogInterface dialog,int id) {
		              Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		              startActivity(callGPSSettingIntent);
		             }
		          });
		          alertDialogBuilder.setNegativeButton(R.string.unsubscribe_title,new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		           }
		          });
		          AlertDialog alert = alertDialogBuilder.create();
		          alert.show();
		 }
	}

	/**
	 * Moves to the current fix at zoom 16. Without a fix, the toast says the location is being
	 * found when the location layer is enabled and that it cannot be found when it is not.
	 */
	private void findMe() {
		if (holder.googleMap.getMyLocation() != null) {
			changeMapLocation(holder.googleMap.getMyLocation());
		} else {
			Toast.makeText(this,
					holder.googleMap.isMyLocationEnabled() ? R.string.near_me_finding_your_location : R.string.near_me_impossible_find_your_location,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Markers and the id-to-entity map must be cleared together, or marker taps could resolve to
	 * stale entities.
	 */
	private void clearMap() {
		holder.googleMap.clear();
		addedPoints.clear();
	}

	/**
	 * Starts a search for the current camera area. It cancels any pending search, closes the
	 * filter panel, shows progress, and drops old pushes and places so the map empties while
	 * waiting.
	 */
	private void getLocationsFromServer() {
		VolleyHelper.getRequestQueue().cancelAll(VOLLEY_TAG);
		isShowingFilter = false;
		updateFilter();
		isLoading = true;
		holder.localSearchHolder.setVisibility(View.VISIBLE);
		holder.message.setText(R.string.loading_places);
		holder.progressBar.setVisibility(View.VISIBLE);
		pushes = null;
		places = null;
		// Redraws without centring so the old markers disappear at once. The professionals list
		// and its banner stay until the reply replaces them.
		updateView(false);

		currentSearchPoint = holder.googleMap.getCameraPosition().target;
		// Pads the half-height of the visible region by 20 percent. For example, a view about 2000
		// tall gives half 1000 and a radius of 1200.
		currentSearchRadius = (int) (1.2f * getCameraRadius());

		String query = holder.searchLocationText.getText().toString();

		// Stores the reply and removes the signed-in user from the professionals. It hides the
		// search strip when something was found, keeps it visible with a toast when nothing was,
		// and then redraws and centres.
		Response.Listener<NearMeResponse> listener = new Response.Listener<NearMeResponse>() {

			@Override
			public void onResponse(NearMeResponse response) {
				isLoading = false;
				pushes = response.pushes;
				places = response.places;
				professionals = new ArrayList<ProfessionalProfileDetailResult>();
				String currentUser;
				if (response.professionals != null) {
					currentUser = UserDbHelper.getUser() != null ? UserDbHelper.getUser().getUserName() : "";
					for (ProfessionalProfileDetailResult professional : response.professionals) {
						if (!currentUser.equals(professional.getUserName())) {
							professionals.add(professional);
						}
					}
				}
				holder.message.setText(R.string.search_places);
				holder.progressBar.setVisibility(View.GONE);
				// Null lists count as zero, so a reply with only professionals still counts as
				// results.
				int countResults = (pushes != null ? pushes.size() : 0) + (places != null ? places.size() : 0) + professionals.size();

				if (countResults == 0) {
					Toast.makeText(NearmeMapActivity.this, R.string.near_me_no_result, Toast.LENGTH_SHORT).show();
					holder.localSearchHolder.setVisibility(View.VISIBLE);
				} else {
					holder.localSearchHolder.setVisibility(View.GONE);
				}
				updateView(true);
			}
		};

		// On failure, progress stops and the strip is restored so the user can retry. The previous
		// places and pushes were already cleared.
		AuthErrorListener errorListener = new AuthErrorListener() {

			@Override
			public void onAuthErrorResponse(VolleyError error) {
				DebugLog.e(NearmeMapActivity.class.getSimpleName(), "Search Error: " + error.getMessage());
				Toast.makeText(NearmeMapActivity.this, R.string.search_fragment_service_error, Toast.LENGTH_SHORT).show();
				isLoading = false;
				holder.localSearchHolder.setVisibility(View.VISIBLE);
				holder.message.setText(R.string.search_places);
				holder.progressBar.setVisibility(View.GONE);
			}
		};

		// Sends the query text, the camera centre, the user's location if known, and the computed
		// radius. The shared tag lets the next search cancel this one.
		NearmeWebServiceHelper.search(this, null, query, currentSearchPoint, holder.googleMap.getMyLocation(), currentSearchRadius, listener, errorListener,
				VOLLEY_TAG);

	}

	/**
	 * Measures from the southwest corner to the northwest corner, which is the visible height
	 * along the west edge, and returns half of it truncated to an int.
	 */
	private int getCameraRadius() {
		VisibleRegion vr = holder.googleMap.getProjection().getVisibleRegion();
		LatLngBounds curScreen = vr.latLngBounds;
		LatLng northEast = curScreen.northeast;
		LatLng southWest = curScreen.southwest;
		LatLng northWest = new LatLng(northEast.latitude, southWest.longitude);
		Coordinate lat = new DegreeCoordinate(northWest.latitude);
		Coordinate lng = new DegreeCoordinate(northWest.longitude);
		Point northWestPoint = new Point(lat, lng);
		lat = new DegreeCoordinate(southWest.latitude);
		lng = new DegreeCoordinate(southWest.longitude);
		Point southWestPoint = new Point(lat, lng);
		double distance = EarthCalc.getDistance(southWestPoint, northWestPoint) / 2;
		return (int) distance;
	}

	/**
	 * Rebuilds every marker from the current lists and filters and updates the professionals
	 * banner. When centralize is true and something was drawn, it frames the markers and hides the
	 * search strip.
	 */
	private void updateView(boolean centralize) {
		clearMap();

		markersPoint = new LatLngBounds.Builder();

		int imageResource;
		LatLng markerPoint;
		if ((isShowingChannels || isShowingSubscribedChannels) && pushes != null && pushes.size() > 0) {
			for (DetailsFixedPush push : pushes) {
				// Subscribed pushes need the subscribed filter and the others need the channel
				// filter. Each push therefore passes through at most one of the two.
				if ((isShowingSubscribedChannels && push.isSubscribed()) || (isShowingChannels && !push.isSubscribed())) {
					markerPoint = new LatLng(push.getPush().getLatitude(), push.getPush().getLongitude());
					// Pushes already received get the delivered icon, and the rest get the plain
					// fixed-push icon.
					if (push.isReceived()) {
						imageResource = R.drawable.ic_nearme_fixed_delivered_bordered_small;
					} else {
						imageResource = R.drawable.ic_nearme_fixed_push_bordered_small;
					}

					putMakerOnMap(push.getChannel().getName(), getString(R.string.near_me_geo_content), markerPoint.latitude, markerPoint.longitude, imageResource,
							push);
				}
			}
		}

		if (isShowingPlaces && places != null && places.size() > 0) {
			for (PlaceDetailResult place : places) {
				// Place coordinates are strings parsed with Double.parseDouble, which throws on
				// text that is not a number.
				markerPoint = new LatLng(Double.parseDouble(place.getPlace().getLatitude()), Double.parseDouble(place.getPlace().getLongitude()));
				// Places with an attendant user name get the SAC icon variant.
				imageResource = TextUtils.isEmpty(place.getPlace().getAttendentUserName()) ? R.drawable.ic_nearme_place_bordered_small : R.drawable.ic_nearme_place_sac_bordered_small;
				putMakerOnMap(place.getPlace().getName(), place.getPlace().getCategory().getName(), markerPoint.latitude, markerPoint.longitude, imageResource,
						place);

			}
		}

		if (professionals == null || professionals.size() == 0) {
			holder.areaProfessionalHolder.setVisibility(View.GONE);
		} else {
			// Picks the singular or plural format string and fills in the count. For example, 3
			// professionals use the plural text with 3.
			String professionalsFound = String.format(professionals.size() == 1 ? getString(R.string.nearme_search_professionals_found)
					: getString(R.string.nearme_search_professionals_found_plural), professionals.size());
			holder.profissionalInArea.setText(professionalsFound);
			holder.areaProfessionalHolder.setVisibility(View.VISIBLE);
		}

		if (centralize && addedPoints.size() > 0) {
			centralize();
			holder.localSearchHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * One marker gets zoom 18 on it unless it sits at 0,0. Several markers get bounds fitted to
	 * the screen. The camera is recorded either by the animation callback or, when no animation
	 * starts, directly at the end.
	 */
	private void centralize() {

		CameraUpdate cameraUpdate;

		if (markersPoint != null) {
			if (addedPoints.size() == 1) {
				LatLng point = null;
				Object pointEntity = addedPoints.values().toArray()[0];
				if (pointEntity instanceof DetailsFixedPush) {
					point = new LatLng(((DetailsFixedPush) pointEntity).getPush().getLatitude(), ((DetailsFixedPush) pointEntity).getPush().getLongitude());
				} else

				if (pointEntity instanceof PlaceDetailResult) {
					point = new LatLng(((PlaceDetailResult) pointEntity).getPlace().getLatitudeDouble(), ((PlaceDetailResult) pointEntity).getPlace()
							.getLongitudeDouble());
				}
				// A point of exactly 0,0 is treated as missing, so the camera stays put and the
				// current position is recorded instead.
				if (point != null && (point.latitude != 0 || point.longitude != 0)) {
					cameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 18);
					holder.googleMap.animateCamera(cameraUpdate, cameraCallback);
					return;
				}
			} else {
				LatLngBounds bounds = markersPoint.build();

				// With density 2.0 the 20dp padding becomes 40 px. The 50dp subtracted from the
				// screen height becomes 100 px.
				int padding = dpToPx(this, 20); // offset from edges of the map in pixels
				Display display = getWindowManager().getDefaultDisplay();
				android.graphics.Point size = new android.graphics.Point();
				display.getSize(size);
				int width = size.x;
				int height = size.y - dpToPx(this, 50);

				cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

				holder.googleMap.animateCamera(cameraUpdate, cameraCallback);
				return;
			}
		}

		currentSearchCamera = holder.googleMap.getCameraPosition();
	}

	/**
	 * Records the camera whether the framing animation finishes or is interrupted, so
	 * onCameraChange always has a reference after centring starts.
	 */
	private GoogleMap.CancelableCallback cameraCallback = new GoogleMap.CancelableCallback() {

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
	 * Opens the details dialog for the tapped push or place. Returning false keeps the map's
	 * default marker handling as well.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (addedPoints.containsKey(marker.getId())) {
			Object entity = addedPoints.get(marker.getId());
			if (entity instanceof DetailsFixedPush) {
				FixedPushChannelDetailsDialog.showDialog(this, (DetailsFixedPush) entity);
			}

			else

			if (entity instanceof PlaceDetailResult) {
				PlaceDetailsDialog.showDialog(this, (PlaceDetailResult) entity);
			}
		}
		return false;
	}

	/**
	 * Runs the first search automatically once the camera is within 100 of the user's location.
	 * After a framed search, it shows the search strip again when the view has moved far enough
	 * from that framing.
	 */
	@Override
	public void onCameraChange(CameraPosition currentCamera) {
		if (currentSearchPoint == null && PlaceContentInflater.getDistance(holder.googleMap.getMyLocation(), currentCamera.target) < 100) {
			getLocationsFromServer();
		}
		if (currentSearchCamera != null && holder.localSearchHolder.getVisibility() == View.GONE) {
			float distance, distanceZoom;

			distanceZoom = Math.abs(currentCamera.zoom - currentSearchCamera.zoom);
			// A zoom change over 0.5 forces the distance to the maximum so the strip always
			// reappears. Otherwise the distance is between the two camera targets.
			distance = distanceZoom > 0.5f ? Float.MAX_VALUE : PlaceContentInflater.getDistance(currentSearchCamera.target, currentCamera.target);

			DebugLog.d("NearmeMapActivity", "Radius:" + currentSearchRadius + " Zoom: " + distanceZoom + " Distance: " + distance);

			// For example, with a radius of 1200 the threshold is 400, so moving the target 500
			// shows the strip again.
			if (distance > currentSearchRadius / 3f) {
				holder.localSearchHolder.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rounds dp times the display density. For example, 20dp at density 1.5 gives 30 px.
	 */
	static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * scale);
	}

	/**
	 * Uses the focused view's window token, so nothing happens when no view has focus.
	 */
	private void hideKeyboard() {
		// Only hide the keyboard when a view has focus
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Looks up and configures every view the activity uses, plus the map from the map fragment,
	 * once per activity creation. The final fields mean the references never change.
	 */
	public class NearmeMapHolder {

		final FloatingActionButton spreadMessageButton;
		final FloatingActionButton findMeButton;
		final TextView filterLocationButton;
		final EditText searchLocationText;
		final LinearLayout localSearchHolder;
		final TextView closebutton, message;
		final FloatingActionMenu floatingMenu;
		final ProgressBar progressBar;
		final LinearLayout filterLayout;
		final LinearLayout filterPlaceButton;
		final LinearLayout filterSubscribedChannelButton;
		final LinearLayout filterChannelButton;
		final GoogleMap googleMap;
		final ImageView imageSearch;
		final Toolbar toolbar;
		final TextView profissionalInArea;
		final LinearLayout areaProfessionalHolder;

		/**
		 * Uses the activity's layout, so it must be constructed after setContentView.
		 */
		public NearmeMapHolder(NearmeMapActivity nearmeMapActivity) {

			// The icon font loaded from assets is applied only to the filter toggle button.
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
			// Find the toolbar view inside the activity layout
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // Sets the Toolbar to act as the ActionBar for this Activity window.
            // Make sure the toolbar exists in the activity and is not null
            if (toolbar != null) {

                toolbar.setTitle(R.string.activity_near_me_title);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                // The toolbar's back arrow closes this activity.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
			
			
			areaProfessionalHolder = (LinearLayout) nearmeMapActivity.findViewById(R.id.areaProfessionalHolder);
			// Tapping the professionals banner opens the transmit screen with the same place
			// targets as the spread-message action. It skips that action's empty-list toast.
			areaProfessionalHolder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String currentUser;

					List<PlaceDetailResult> placesToBroadcast;
					Intent transmitMessageIntent;
					if (UserDbHelper.getUser() != null) {
						currentUser = UserDbHelper.getUser().getUserName();
					} else {
						currentUser = "";
					}
					placesToBroadcast = new ArrayList<PlaceDetailResult>();
					if (places != null) {
						for (PlaceDetailResult place : places) {
							if (!TextUtils.isEmpty(place.getUserName()) && (!currentUser.equals(place.getUserName()))) {
								placesToBroadcast.add(place);
							}
						}
					}
					transmitMessageIntent = MessageTransmitActivity.getIntentForShow(NearmeMapActivity.this, placesToBroadcast, professionals);
					startActivity(transmitMessageIntent);
					
				}
			});
			
			profissionalInArea = (TextView) areaProfessionalHolder.findViewById(R.id.areaProfessional);
			imageSearch = (ImageView) nearmeMapActivity.findViewById(R.id.imageSearch);
			floatingMenu = (FloatingActionMenu) nearmeMapActivity.findViewById(R.id.menu_labels_right);
			searchLocationText = (EditText) nearmeMapActivity.findViewById(R.id.editText1);
			filterLocationButton = (TextView) nearmeMapActivity.findViewById(R.id.filter_location_button);
			closebutton = (TextView) nearmeMapActivity.findViewById(R.id.closebutton);
			filterLocationButton.setTypeface(typeface);
			spreadMessageButton = (FloatingActionButton) nearmeMapActivity.findViewById(R.id.spreadMessage);
			findMeButton = (FloatingActionButton) nearmeMapActivity.findViewById(R.id.findMe);
			localSearchHolder = (LinearLayout) nearmeMapActivity.findViewById(R.id.localSearchHolder);
			message = (TextView) nearmeMapActivity.findViewById(R.id.message);
			progressBar = (android.widget.ProgressBar) nearmeMapActivity.findViewById(R.id.progressBar);
			filterLayout = (LinearLayout) nearmeMapActivity.findViewById(R.id.filterLayout);
			filterPlaceButton = (LinearLayout) nearmeMapActivity.findViewById(R.id.filter_place_button);
			filterSubscribedChannelButton = (LinearLayout) nearmeMapActivity.findViewById(R.id.filter_subscribed_channel_button);
			filterChannelButton = (LinearLayout) nearmeMapActivity.findViewById(R.id.filter_channel_button);
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps);
			// The map is taken directly from the fragment rather than through onMapReady, and
			// every map call in the activity uses this reference.
			googleMap = mapFragment.getMap();
		}

	}

	/**
	 * Adds one marker, extends the framing bounds with it, and maps its id to the entity.
	 * updateView must create markersPoint before calling this.
	 */
	public void putMakerOnMap(String title, String message, double latitude, double longitude, int resourceInt, Object entity) {

		Marker marker = holder.googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(title).snippet(message)
				.icon(BitmapDescriptorFactory.fromResource(resourceInt)));

		markersPoint.include(marker.getPosition());

		addedPoints.put(marker.getId(), entity);
	}

	public void changeMapLocation(Location locationToChange) {

		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(locationToChange.getLatitude(), locationToChange.getLongitude()), 16);
		holder.googleMap.animateCamera(cameraUpdate);
	}

	/**
	 * Shows or hides the filter panel and styles its toggle: white text on gray when open, gray
	 * text with a gray border when closed. Inactive filters are dimmed to 40 percent opacity.
	 */
	private void updateFilter() {
		int white = getResources().getColor(R.color.white);
		int gray = getResources().getColor(R.color.list_background);
		holder.filterLayout.setVisibility(isShowingFilter ? View.VISIBLE : View.GONE);
		holder.filterLocationButton.setTextColor(isShowingFilter ? white : gray);

		if (isShowingFilter) {
			holder.filterLocationButton.setBackgroundColor(gray);
		} else {
			holder.filterLocationButton.setBackgroundResource(R.drawable.border_gray);
		}

		holder.filterPlaceButton.setAlpha(isShowingPlaces ? 1 : .4f);
		holder.filterSubscribedChannelButton.setAlpha(isShowingSubscribedChannels ? 1 : .4f);
		holder.filterChannelButton.setAlpha(isShowingChannels ? 1 : .4f);

	}

	/**
	 * An empty search box shows the search icon. Any text swaps it for the clear button.
	 */
	public void updateSearch() {
		isTyping = holder.searchLocationText.getText().toString().equals("") ? false : true;

		holder.closebutton.setVisibility(isTyping ? View.VISIBLE : View.INVISIBLE);
		holder.imageSearch.setVisibility(isTyping ? View.INVISIBLE : View.VISIBLE);
	}

}
