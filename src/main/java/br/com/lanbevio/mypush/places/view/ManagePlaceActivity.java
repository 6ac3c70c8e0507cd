/*
 * Runs the screen that creates a new place or edits an existing one. initViews loads categories
 * and services first, and notifyDataChange builds the category spinner and one checkbox row per
 * service. Only after that does it call getPlaceInformation, which in edit mode fetches the place
 * and lets fillEditionData fill the form. Avatar, banner, map position and custom keywords come
 * back through onActivityResult. Picked images are compressed to byte arrays on a background pool,
 * and saving builds a CreatePlaceDTO under the same syncSend lock. On success it sends the
 * PLACE_EDITED local broadcast and closes the screen.
 */
package br.com.lanbevio.mypush.places.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.controller.OptionsDialogChooserController;
import br.com.lanbevio.mypush.chat.view.OptionsDialogChooser;
import br.com.lanbevio.mypush.chat.view.OptionsDialogChooser.ActivatedItems;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.maps.MapPoint;
import br.com.lanbevio.mypush.maps.MapPointsFragment;
import br.com.lanbevio.mypush.maps.MapsActivity;
import br.com.lanbevio.mypush.places.adapter.PlaceContentInflater;
import br.com.lanbevio.mypush.places.model.CreatePlaceDTO;
import br.com.lanbevio.mypush.places.model.PlaceCategoriesResponse;
import br.com.lanbevio.mypush.places.model.PlaceEntityDTO;
import br.com.lanbevio.mypush.places.model.PlaceResponse;
import br.com.lanbevio.mypush.places.model.PlaceServiceCreationParameters;
import br.com.lanbevio.mypush.places.model.PlaceServiceEntityDTO;
import br.com.lanbevio.mypush.places.model.PlacesWebServiceHelper;
import br.com.lanbevio.mypush.places.model.ServiceKeywordDTO;
import br.com.lanbevio.mypush.places.model.ServiceParameterEntityDTO;
import br.com.lanbevio.mypush.util.FlowLayout;
import br.com.lanbevio.mypush.util.TransparentToolbarHolder;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.darsh.multipleimageselect.models.Image;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.velnenix.tech.utils.image.ResizeImageTransformation;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManagePlaceActivity extends ActionBarActivity implements OnClickListener, MapPointsFragment.MapPointsFragmentListener {

	/**
	 * Intent extra carrying the place id. When it is absent, onCreate reads -1 and the screen runs
	 * in create mode.
	 */
	public static final String EDIT_BY_PLACE_ID = "placeId";
	/**
	 * Action and "message" extra of the local broadcast that sendEditPlaceBroadcast sends after a
	 * successful create or update.
	 */
	public static final String PLACE_BROADCAST_ASSIGN = "PLACE_EDITED";
	public static final String VOLLEY_REQUEST_ID = "volley";
	/**
	 * Custom service keywords shown as tags and sent as servicescustom. The list is replaced
	 * wholesale by the keyword editor result or by the saved place.
	 */
	private List<ServiceKeywordDTO> customServiceKeywords;
	/**
	 * Image currently shown for the avatar and the banner. Create mode requires both to be
	 * non-null before saving, and the background conversion reads them to produce the byte arrays.
	 */
	private Uri currentSelectedAvatar;
	private Uri currentSelectedBanner;

	/**
	 * Camera target URIs handed over by the chooser dialog through setPromisseUri. A camera result
	 * reads them, because that path gets no image data back in the intent.
	 */
	private Uri tempSelectedAvatar;
	private Uri tempSelectedBanner;

	private final static int REQUEST_KEY_WORDS_TAG_LIST = 7785;
	public static final int GET_GOOGLE_MAPS = 777;

	/**
	 * Which image the last opened picker was for: true for the avatar, false for the banner.
	 */
	private boolean isAvatarClicked;

	private ProgressDialog progressDialog;
	private Boolean isEditing = false;

	/**
	 * Groups every Picasso request from this screen so a failed conversion can cancel them
	 * together with cancelTag.
	 */
	private Object PICASSO_TAG = new Object();
	private Object getCategoriesTag = new Object();

	private List<PlaceServiceEntityDTO> services;
	private List<PlaceServiceItem> itemServices;

	private ManagePlaceHolder holder;

	private String[] arrayCategoryNames;
	private Integer[] arrayCategoryIds;

	/**
	 * Lock shared by the image conversion task and the DTO building task, so a DTO is never
	 * assembled while a byte array is being written.
	 */
	private Object syncSend = new Object();

	private PlaceResponse place;

	private long placeId;

	/**
	 * JPEG bytes of the picked images. A null value leaves avatar or banner unset in the DTO;
	 * removing an image through the dialog sets it back to null.
	 */
	private byte[] avatarByteArray;
	private byte[] bannerByteArray;

	/**
	 * While true, checking a service row does not open its parameter dialog. It starts equal to
	 * isEditing, so programmatic checks in fillEditionData stay silent, and that method flips it
	 * to false at its end.
	 */
	private boolean selectedByService;

	/**
	 * Last address accepted by isInvalidAddress. It is reset to null whenever the lookup fails or
	 * is incomplete.
	 */
	private Address address;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customServiceKeywords = new ArrayList<ServiceKeywordDTO>();
		Intent intent = getIntent();
		// -1 is the sentinel for "no place id", for example when the intent comes from
		// getIntentForCreate.
		placeId = intent.getLongExtra(EDIT_BY_PLACE_ID, -1);
		isEditing = placeId != -1;
		selectedByService = isEditing;

		progressDialog = new ProgressDialog(this);

		// Only edit mode blocks the UI here. The dialog is dismissed by the place response, by the
		// load error listener, or by the field errorListener.
		if(isEditing) {
			String message = getResources().getString(R.string.loading);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		initViews();
		setListeners();


	}

	/**
	 * Does nothing in create mode. In edit mode the response is stored in place and the form is
	 * filled; a failure goes to the field errorListener, not the one local to initViews.
	 */
	private void getPlaceInformation() {
		if(isEditing) {
			Response.Listener<PlaceResponse> listener = new Response.Listener<PlaceResponse>() {
				@Override
				public void onResponse(PlaceResponse response) {
					if(progressDialog != null)
						progressDialog.dismiss();

					place = response;
					fillEditionData();
				}
			};

			PlacesWebServiceHelper.getPlace(this, placeId, listener, errorListener, VOLLEY_REQUEST_ID);
		}
	}

	/**
	 * Handles a successful create or update. Create broadcasts right away and opens the new
	 * place's screen. Update first drops the place's three image URLs from Picasso's cache and
	 * re-fetches them one after another, bypassing caches. Only when the last fetch ends,
	 * successfully or not, does it broadcast, so listeners load fresh images. Both paths show a
	 * toast and finish immediately while the fetch chain keeps running.
	 */
	Response.Listener<PlaceEntityDTO> listener = new Response.Listener<PlaceEntityDTO>() {

		@Override
		public void onResponse(final PlaceEntityDTO response) {
			progressDialog.dismiss();
			int resString;
			if(!isEditing) {
				resString = R.string.create_place_success;
				sendEditPlaceBroadcast();
				Intent intent = PlaceActivity.getActivityIntent(ManagePlaceActivity.this, response.name, response.id);
				startActivity(intent);
			}
			else {
				resString = R.string.update_place_success;
				final String largeAvatarUrl = PlaceContentInflater.getPlaceLargeAvatarUrl(ManagePlaceActivity.this, response.id);
				final String smallAvatarUrl = PlaceContentInflater.getPlaceAvatarUrl(ManagePlaceActivity.this, response.id);
				final String bannerUrl = PlaceContentInflater.getPlaceBannerUrl(ManagePlaceActivity.this, response.id);


				Picasso.with(ManagePlaceActivity.this).invalidate(largeAvatarUrl);
				Picasso.with(ManagePlaceActivity.this).invalidate(smallAvatarUrl);
				Picasso.with(ManagePlaceActivity.this).invalidate(bannerUrl);

				// Last link of the chain (small avatar, then large avatar, then banner). The
				// broadcast goes out whether or not the banner fetch worked.
				final Callback bannerCallback = new Callback() {
					@Override
					public void onSuccess() {
						sendEditPlaceBroadcast();
					}

					@Override
					public void onError() {
						sendEditPlaceBroadcast();
					}
				};

				// Moves on to the banner whatever the outcome of the large avatar fetch, so one
				// failed image does not stop the broadcast.
				final Callback largeAvatarCallback = new Callback() {
					@Override
					public void onSuccess() {
						Picasso.with(ManagePlaceActivity.this)
								.load(bannerUrl)
								.priority(Picasso.Priority.HIGH)
								.memoryPolicy(MemoryPolicy.NO_CACHE)
								.networkPolicy(NetworkPolicy.NO_CACHE)
								.tag(PICASSO_TAG)
								.fetch(bannerCallback);
					}

					@Override
					public void onError() {
						Picasso.with(ManagePlaceActivity.this)
								.load(bannerUrl)
								.priority(Picasso.Priority.HIGH)
								.memoryPolicy(MemoryPolicy.NO_CACHE)
								.networkPolicy(NetworkPolicy.NO_CACHE)
								.tag(PICASSO_TAG)
								.fetch(bannerCallback);
					}
				};

				// First callback of the chain. Success and error both continue with the large
				// avatar.
				Callback smallAvatarCallback = new Callback() {
					@Override
					public void onSuccess() {
						Picasso.with(ManagePlaceActivity.this)
								.load(largeAvatarUrl)
								.priority(Picasso.Priority.HIGH)
								.memoryPolicy(MemoryPolicy.NO_CACHE)
								.networkPolicy(NetworkPolicy.NO_CACHE)
								.tag(PICASSO_TAG)
								.fetch(largeAvatarCallback);
					}

					@Override
					public void onError() {
						Picasso.with(ManagePlaceActivity.this)
								.load(largeAvatarUrl)
								.priority(Picasso.Priority.HIGH)
								.memoryPolicy(MemoryPolicy.NO_CACHE)
								.networkPolicy(NetworkPolicy.NO_CACHE)
								.tag(PICASSO_TAG)
								.fetch(largeAvatarCallback);
					}
				};

				Picasso.with(ManagePlaceActivity.this)
						.load(smallAvatarUrl)
						.priority(Picasso.Priority.HIGH)
						.memoryPolicy(MemoryPolicy.NO_CACHE)
						.networkPolicy(NetworkPolicy.NO_CACHE)
						.tag(PICASSO_TAG)
						.fetch(smallAvatarCallback);
			}

			Toast.makeText(ManagePlaceActivity.this, resString, Toast.LENGTH_LONG).show();
			finish();
		}
	};

	private void sendEditPlaceBroadcast(){
		Intent intent = new Intent(PLACE_BROADCAST_ASSIGN);
		intent.putExtra("message", PLACE_BROADCAST_ASSIGN);
		LocalBroadcastManager.getInstance(ManagePlaceActivity.this).sendBroadcast(intent);
	}

	/**
	 * Error handler for create, update and the place fetch. An ApiStatusError whose auth status
	 * contains "ALREADY_EXISTS" gets the invalid-name message, and any other error gets the
	 * generic one. A null error shows nothing and leaves the progress dialog up.
	 */
	AuthErrorListener errorListener = new AuthErrorListener() {
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			if (error != null) {
				if (error instanceof ApiStatusError && ((ApiStatusError) error).getAuthStatus().contains("ALREADY_EXISTS")) {
					Toast.makeText(ManagePlaceActivity.this, R.string.create_place_error_invalid_name, Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
				else {
					Toast.makeText(ManagePlaceActivity.this, R.string.create_place_error, Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Builds an intent that opens this screen in edit mode for the given id.
	 */
	public static Intent getIntentToEditPlace(Context context, long placeId) {
		Intent intent = new Intent(context, ManagePlaceActivity.class);
		intent.putExtra(EDIT_BY_PLACE_ID, placeId);
		return intent;
	}

	/**
	 * Inflates the layout and binds the holder. It starts with details and map hidden and only the
	 * location prompt visible. It then requests categories and services; everything that depends
	 * on them runs from that response.
	 */
	private void initViews() {

		this.setContentView(R.layout.activity_manage_place);

		holder = new ManagePlaceHolder(this);

		holder.imgTop.setVisibility(View.GONE);
		// The title text is the only visual difference set here between edit and create.
		holder.titleTop.setText(isEditing ? R.string.edit_local : R.string.create_new_local);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		holder.mapButton.setTypeface(font);
		holder.detailsContent.setVisibility(View.GONE);
		holder.getlocationGetter.setVisibility(View.VISIBLE);
		holder.mapContainer.setVisibility(View.GONE);

		// load categories and services, then populate the form
		Response.Listener<PlaceCategoriesResponse> listener = new Response.Listener<PlaceCategoriesResponse>() {
			@Override
			public void onResponse(PlaceCategoriesResponse response) {
				// Both arrays are filled from the same index, so a spinner position maps to the
				// category id at that position in createPlaceDTO.
				arrayCategoryNames = new String[response.getCategories().size()];
				arrayCategoryIds = new Integer[response.getCategories().size()];

				for (int i = 0; i < response.getCategories().size(); i++) {
					arrayCategoryNames[i] = response.getCategories().get(i).name;
					arrayCategoryIds[i] = response.getCategories().get(i).id;
				}

				services = response.getServices();

				// Must run after the arrays and services are set. It builds the rows that
				// fillEditionData indexes and then triggers the place fetch.
				ManagePlaceActivity.this.notifyDataChange();
			}
		};

		// A load failure closes the screen. getPlaceInformation is reached only from the success
		// path above.
		AuthErrorListener errorListener = new AuthErrorListener() {
			@Override
			public void onAuthErrorResponse(VolleyError error) {
				Toast.makeText(ManagePlaceActivity.this, R.string.place_details_loading_error, Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
				finish();
			}
		};

		PlacesWebServiceHelper.getPlaceCategoryServices(this, listener, errorListener, getCategoriesTag);

	}

	protected Context getActivity() {
		return null;
	}

	/**
	 * Copies the fetched place into the form. It relies on arrayCategoryNames, services and
	 * itemServices already being built, since it matches by position.
	 */
	private void fillEditionData() {
		holder.placeDescription.setText(place.getPlace().getDescription());
		holder.detailsContent.setVisibility(View.VISIBLE);
		holder.placeTitle.setText(place.getPlace().getName());
		holder.placeAddress.setText(place.getPlace().getAddress());
		holder.placeNeighborhood.setText(place.getPlace().getNeighborhood());
		holder.placeCep.setText(place.getPlace().getCep());
		holder.placeCity.setText(place.getPlace().getCity());
		holder.placeState.setText(place.getPlace().getState());
		holder.placeCountry.setText(place.getPlace().getCountry());
		holder.placeSite.setText(place.getPlace().getSite());
		holder.placePhone.setText(place.getPlace().getPhone());


		// Selects the category whose name equals the saved one. With no match the spinner keeps
		// its current selection.
		for (int i = 0; i < arrayCategoryNames.length; i++) {
			if (arrayCategoryNames[i].equals(place.getPlace().getCategory().getName())) {
				holder.placeCategory.setSelection(i);
				break;
			}
		}

		// In edit mode country, state and city stay read-only. A new map pick re-enables only
		// those that come back empty, through blockViews.
		holder.placeCountry.setEnabled(false);
		holder.placeState.setEnabled(false);
		holder.placeCity.setEnabled(false);

		List<MapPoint> points = new ArrayList<>();
		points.add(new MapPoint(place.getPlace().getLatitudeDouble(), place.getPlace().getLongitudeDouble(), -1, MapPoint.PointType.Place, null));
		holder.maps.setMapPoints(points);
		holder.mapContainer.setVisibility(View.VISIBLE);
		holder.detailsContent.setVisibility(View.VISIBLE);
		holder.getlocationGetter.setVisibility(View.GONE);
		// The saved coordinates go on the holder, so a save without a new map pick resends them.
		holder.latitude = place.getPlace().getLatitudeDouble();
		holder.longitude = place.getPlace().getLongitudeDouble();


		// search Service and activate it
		for (PlaceResponse.ServicePlaceResponse s : place.getServicesValues()) {
			// Finds the index of the service with the same name. The check below guards the
			// no-match case, where i ends equal to services.size(). itemServices was built in the
			// same order as services, so index i gives the matching row.
			int i = 0;
			for (i = 0; i < services.size(); i++) {
				if (services.get(i).getName().equals(s.getName())) {
					break;
				}
			}

			if (i < services.size() && services.get(i).getName().equals(s.getName())) {
				PlaceServiceItem item = itemServices.get(i);
				// Because selectedByService is still true here, checking the box does not open the
				// parameter dialog.
				item.serviceSelection.setChecked(true);

				if (s.getParameters().size() > 0) {
					LinearLayout valuesHolder = (LinearLayout) item.child.findViewById(R.id.valuesHolder);
					valuesHolder.setVisibility(View.VISIBLE);
					// The saved values also go on the item, keyed by parameter id as the dialog keys
					// them, so that a save without reopening the service sends them again.
					item.parameters = new HashMap<Long, String>();

					for (PlaceResponse.ServiceParameterValueResult parameter : s.getParameters()) {
						TextView text = new TextView(this);
						// Each saved value is shown as a "name: value" row, for example "Capacity:
						// 40".
						text.setText(String.format("%s: %s", parameter.getName(), parameter.getValue()));
						valuesHolder.addView(text);
						// The response only carries parameter names, so ids are recovered by
						// comparing against the service's known parameter definitions. Names with
						// no definition are displayed but not stored.
						for (ServiceParameterEntityDTO known : services.get(i).getParameters()) {
							if (known.getName().equals(parameter.getName())) {
								item.parameters.put(known.getId(), parameter.getValue());
							}
						}
					}
				}

			}
		}

		// Images come from the host resource plus the place id, for example
		// <host>/places/12/avatar. The camera hint icons are hidden because an image already
		// exists.
		String urlAvatar = String.format("%s/places/%d/avatar", getString(R.string.host), place.getPlace().getId());
		this.loadPlaceImage(urlAvatar, holder.avatarProgress, holder.avatar);
		holder.iconCameraAvatar.setVisibility(View.GONE);


		String urlBanner = String.format("%s/places/%d/banner", getString(R.string.host), place.getPlace().getId());
		this.loadPlaceImage(urlBanner, holder.wallpaperProgress, holder.wallpaper);
		holder.iconCameraWallpaper.setVisibility(View.GONE);

		// Replaces the keyword list with the saved custom services and redraws the tags.
		customServiceKeywords = place.getCustomServices();
		loadWorkKeyWordViews();

		// Flips the flag set in onCreate from true to false. After this, a user who checks a
		// service gets its parameter dialog.
		selectedByService = !selectedByService;
	}


	/**
	 * Builds the spinner adapter only when categories exist. It recreates itemServices in the same
	 * order as services and appends one row per service to servicesChooser. It then starts the
	 * place fetch, which is a no-op in create mode.
	 */
	private void notifyDataChange() {
		if (arrayCategoryNames != null && arrayCategoryNames.length > 0) {

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arrayCategoryNames);

			holder.placeCategory.setAdapter(adapter);
		}

		itemServices = new ArrayList<>();

		if (services != null && services.size() > 0) {

			holder.servicesLayout.setVisibility(View.VISIBLE);

			for (PlaceServiceEntityDTO s : services) {
				PlaceServiceItem item = new PlaceServiceItem(s.getId(), s.getParameters());
				item.serviceName.setText(s.getName());
				this.holder.servicesChooser.addView(item.child);
				itemServices.add(item);
			}
		}

		getPlaceInformation();
	}

	private void setListeners() {

		// The hint and the tag area both open the keyword editor with the current list and clear
		// any error on the hint. The result arrives with REQUEST_KEY_WORDS_TAG_LIST.
		holder.keyWordsHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.keyWordsHint.setError(null);
				Intent i = EditCustomServiceActivity.getIntentToEdit(ManagePlaceActivity.this, customServiceKeywords);
				startActivityForResult(i, REQUEST_KEY_WORDS_TAG_LIST);
			}

		});

		holder.otherKeywordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.keyWordsHint.setError(null);
				Intent i = EditCustomServiceActivity.getIntentToEdit(ManagePlaceActivity.this, customServiceKeywords);
				startActivityForResult(i, REQUEST_KEY_WORDS_TAG_LIST);
			}
		});

		holder.avatar.setOnClickListener(this);
		holder.wallpaper.setOnClickListener(this);

		holder.getlocationGetter.setOnClickListener(this);

		holder.mapContainer.setOnClickListener(this);
		holder.createPlaceButton.setOnClickListener(this);

		// Map taps come back through onMapPointClick and onMapClick, which both reopen the
		// position selector.
		holder.maps.listener = this;

	}

	/**
	 * Inflates a read-only tag for one keyword, with its close control hidden so it cannot be
	 * removed from here.
	 */
	private View createTagView(final ViewGroup parentView, final String name) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View v = inflater.inflate(R.layout.item_occupation_area, parentView, false);
		TextView tagText = (TextView) v.findViewById(R.id.tag_text);
		tagText.setText(name);
		v.findViewById(R.id.close_area).setVisibility(View.GONE);
		return v;
	}

	/**
	 * Clears the tag area before redrawing, so repeated calls never duplicate tags. A null or
	 * empty list leaves the area empty.
	 */
	private void loadWorkKeyWordViews() {
		holder.keyWordsColletionArea.removeAllViews();
		if (customServiceKeywords != null && customServiceKeywords.size() > 0) {
			for (ServiceKeywordDTO k : customServiceKeywords) {
				View v = createTagView(holder.keyWordsColletionArea, k.getName());
				holder.keyWordsColletionArea.addView(v);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_KEY_WORDS_TAG_LIST) {
				this.customServiceKeywords = EditCustomServiceActivity.getResponse(data);
				loadWorkKeyWordViews();

				// Scrolls to the bottom of the scroll view's content, where the keyword tags are.
				holder.scroll.smoothScrollTo(0, holder.scroll.getChildAt(0)
						.getBottom());
			}
			// A map result with data fills the address fields and then reveals the details section
			// in place of the location prompt.
			if (requestCode == GET_GOOGLE_MAPS) {
				if (data != null) {
					googleMapsData(data);
					holder.detailsContent.setVisibility(View.VISIBLE);
					holder.getlocationGetter.setVisibility(View.GONE);
				}
			}
		}

		if (resultCode == Activity.RESULT_OK) {
			// Gallery results may arrive under either request code and need data. A camera result
			// needs none, because the image is at the temp URI from setPromisseUri.
			boolean isImageFromGalery = (requestCode == OptionsDialogChooserController.REQUEST_IMAGE_FROM_GALERY || requestCode == 2000) && data != null;
			boolean isImageFromCamera = requestCode == OptionsDialogChooserController.REQUEST_IMAGE_CAPTURE;
			// remember the target now, the picker may be reopened before the background work runs
			final boolean processingAvatar = isAvatarClicked;

			if (isImageFromGalery || isImageFromCamera) {
				Uri selectedImage = null;

				if(isImageFromGalery){
					ArrayList<Image> images = data.getParcelableArrayListExtra("images");
					// Only the first selected image is used, turned into a file URI from its path.
					selectedImage = Uri.parse("file://" + images.get(0).path);
				}

				// The chosen URI is shown right away as a round preview. The upload bytes are
				// produced separately on the background pool.
				if (processingAvatar) {
					currentSelectedAvatar = isImageFromGalery ? selectedImage : tempSelectedAvatar;
					this.loadPlaceImage(currentSelectedAvatar, holder.avatarProgress, holder.avatar);
					holder.iconCameraAvatar.setVisibility(View.GONE);
				}
				else {
					currentSelectedBanner = isImageFromGalery ? selectedImage : tempSelectedBanner ;
					this.loadPlaceImage(currentSelectedBanner, holder.wallpaperProgress, holder.wallpaper);
					holder.iconCameraWallpaper.setVisibility(View.GONE);
				}

				((MyPushApplication)MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {

					@Override
					public void run() {
						try {
							synchronized (syncSend) {
								// Loads the image synchronously with get(), off the UI thread,
								// skipping the memory cache. It is resized with argument 500 for
								// an avatar or 1024 for a banner and then compressed to JPEG at
								// quality 80.
								Bitmap image = Picasso.with(ManagePlaceActivity.this)
										.load(processingAvatar ? currentSelectedAvatar : currentSelectedBanner)
										.priority(Picasso.Priority.HIGH)
										.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
										.transform(new ResizeImageTransformation(processingAvatar ? 500 : 1024))
										.get();

								ByteArrayOutputStream stream = null;
								try {

									stream = new ByteArrayOutputStream();
									image.compress(Bitmap.CompressFormat.JPEG, 80, stream);
									if (processingAvatar) {
										avatarByteArray = stream.toByteArray();
									}
									else {
										bannerByteArray = stream.toByteArray();
									}

								}
								catch (Exception e) {
									DebugLog.e("ProfileActivity", "Stack From convert banner: ", e);
									throw e;
								} finally {
									if (stream != null) {
										stream.close();
									}
								}
							}
						}
						catch (Exception e) {
							// Any failure in loading or compressing resets both images and both
							// URIs, not only the one being processed, and cancels all pending
							// loads from this screen. The user must then pick both again before a
							// create passes validation.
							MyPushApplication.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ManagePlaceActivity.this, R.string.take_picture_unable_resize, Toast.LENGTH_SHORT).show();
									Picasso.with(ManagePlaceActivity.this).cancelTag(PICASSO_TAG);
									holder.avatar.setImageBitmap(null);
									holder.wallpaper.setImageBitmap(null);
									currentSelectedAvatar = null;
									currentSelectedBanner = null;
								}
							});
						}

						DebugLog.d("ProfileActivity.onActivityResult", "Thread finished! Load Image");
					}
				}, "ProfileActivity.onActivityResult");
			}
		}
	}

	/**
	 * Dispatches clicks by view id. The banner and the avatar open the picker for their target,
	 * the location prompt and the map container open the map selector, and the action button
	 * starts saving.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.channel_banner:
				this.openPicker(false);
				break;

			case R.id.channelAvatar:
				this.openPicker(true);
				break;

			case R.id.getlocationGetter:
			case R.id.mapContainer:
				callPositionSelector();
				break;

			case R.id.button_do_action:
				prepareToSaveLocal();
				break;

			default:
				break;
		}
	}

	/**
	 * Shows the first validation message as a toast and stops. Otherwise it blocks the UI, hides
	 * the keyboard and creates or updates on the background pool. The progress dialog is later
	 * dismissed by listener or errorListener.
	 */
	private void prepareToSaveLocal() {
		String errorFlag = validateFileds();

		if (!TextUtils.isEmpty(errorFlag)) {
			Toast.makeText(ManagePlaceActivity.this, errorFlag,
					Toast.LENGTH_SHORT).show();
		} else {

			String message = getResources().getString(R.string.loading);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
			hideKeyboard();

			if (!isEditing) {
				createPlace();
			}
			else {
				((MyPushApplication)MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {

					@Override
					public void run() {
						synchronized (syncSend) {
							final CreatePlaceDTO place = createPlaceDTO();
							PlacesWebServiceHelper.updatePlace(ManagePlaceActivity.this, place, listener, errorListener, new Object());
						}
					}
				}, "ProfileActivityController.updateChannelInfoData");
			}
		}
	}

	/**
	 * Hides the soft keyboard only if some view has focus.
	 */
	private void hideKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Builds the DTO and posts it from the background pool under syncSend, so it cannot interleave
	 * with an image conversion still writing its byte array.
	 */
	private void createPlace() {
		((MyPushApplication)MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {

			@Override
			public void run() {
				synchronized (syncSend) {

					final CreatePlaceDTO place = createPlaceDTO();
					PlacesWebServiceHelper.postPlaceCreate(ManagePlaceActivity.this, place, listener, errorListener, new Object());
				}
			}
		}, "ProfileActivityController.updateChannelInfoData");

	}

	/**
	 * Collects the whole form into a request. Image bytes are Base64-encoded and left unset when
	 * null, and the id is set only when editing. The category id is looked up by spinner position
	 * in arrayCategoryIds. Only checked service rows are sent, each with its parameter map.
	 */
	private CreatePlaceDTO createPlaceDTO() {
		CreatePlaceDTO place = new CreatePlaceDTO();
		if (avatarByteArray != null) {
			place.avatar = Base64.encodeToString(avatarByteArray, Base64.DEFAULT);
		}
		if (bannerByteArray != null) {
			place.banner = Base64.encodeToString(bannerByteArray, Base64.DEFAULT);
		}

		place.place = new PlaceEntityDTO();
		place.place.attendentUserName = null;
		place.services = new ArrayList<PlaceServiceCreationParameters>();
		if (isEditing) {
			place.place.id = placeId;
		}
		place.place.name = holder.placeTitle.getText().toString();
		place.place.description = holder.placeDescription.getText().toString();
		place.place.cep = holder.placeCep.getText().toString();
		place.place.country = holder.placeCountry.getText().toString();
		place.place.address = holder.placeAddress.getText().toString();
		place.place.state = holder.placeState.getText().toString();
		place.place.city = holder.placeCity.getText().toString();
		place.place.neighborhood = holder.placeNeighborhood.getText().toString();
		// Coordinates travel as strings, for example 0.0 if no position was ever picked.
		place.place.latitude = String.valueOf(holder.latitude);
		place.place.longitude = String.valueOf(holder.longitude);
		place.place.phone = holder.placePhone.getText().toString();
		place.place.site = holder.placeSite.getText().toString();
		place.place.categoryId = arrayCategoryIds[holder.placeCategory
				.getSelectedItemPosition()];

		for (PlaceServiceItem itemService : itemServices) {
			if (itemService.isChecked) {
				place.services.add(new PlaceServiceCreationParameters(itemService.id, itemService.parameters));
			}
		}

		place.servicescustom = new ArrayList<>();
		place.servicescustom.addAll(customServiceKeywords);

		return place;
	}


	/**
	 * Returns the first failing rule's message, or null when the form passes. Rules run in order:
	 * banner, then avatar (both only in create mode), title, description, the five required
	 * address fields, and finally the geocoder check.
	 */
	private String validateFileds() {
		try {
			int code = -1;
			if (currentSelectedBanner == null  && !isEditing) {
				code = R.string.create_place_creeate_no_banner_error;
			} else if (currentSelectedAvatar == null && !isEditing) {
				code = R.string.create_place_creeate_no_avatar_error;
			} else if (TextUtils.isEmpty(holder.placeTitle.getText())) {
				code = R.string.create_place_creeate_title_field_error;
			} else if (TextUtils.isEmpty(holder.placeDescription.getText())) {
				code = R.string.create_place_creeate_description_field_error;
			} else if (TextUtils.isEmpty(holder.placeCep.getText()) ||
					TextUtils.isEmpty(holder.placeCountry.getText()) ||
					TextUtils.isEmpty(holder.placeState.getText()) ||
					TextUtils.isEmpty(holder.placeCity.getText()) ||
					TextUtils.isEmpty(holder.placeAddress.getText())) {
				code = R.string.place_field_error;
			} else if (isInvalidAddress()) {
				code = R.string.gps_on_search_error;
			}

			if (code != -1) {
				return getString(code);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true when the typed address cannot be confirmed. It joins address, neighborhood and
	 * CEP with "-", for example "Main St-Downtown-12345", and asks the Geocoder for one match. It
	 * counts as invalid when there is no match, when the lookup throws IOException, or when the
	 * match lacks street, postal code, city, state or country. A full match is stored in address.
	 */
	private boolean isInvalidAddress() {
		Geocoder gc = new Geocoder(this);
		try {
			String addressString = holder.placeAddress.getText().toString() + "-" + holder.placeNeighborhood.getText().toString() + "-" + holder.placeCep.getText().toString();
			List<Address> list = gc.getFromLocationName(addressString, 1);
			if (list != null && list.size() > 0) {
				Address addr = list.get(0);
				if (addr.getThoroughfare() == null || addr.getPostalCode() == null
						|| addr.getLocality() == null || addr.getAdminArea() == null
						|| addr.getCountryName() == null) {
					address = null;
					return true;
				}
				this.address = addr;
				return false;

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		address = null;
		return true;
	}

	/**
	 * Copies the stored address into the fields. With a street number the address line reads, for
	 * example, "Main St, 100 - City - State - 12345 - Country"; without one the ", 100" part is
	 * left out. A null address clears address, neighborhood and CEP only.
	 */
	private void setAddressHolder() {
		if (this.address != null) {
			holder.placeAddress.setText(this.address.getThoroughfare());
			holder.placeCep.setText(this.address.getPostalCode());
			holder.placeCity.setText(this.address.getLocality());
			holder.placeState.setText(this.address.getAdminArea());
			holder.placeCountry.setText(this.address.getCountryName());

			if (address.getSubLocality() != null) {
				holder.placeNeighborhood.setText(this.address.getSubLocality());
			}

			if (address.getSubThoroughfare() != null) {
				holder.placeAddress.setText(this.address.getThoroughfare() + ", "
						+ this.address.getSubThoroughfare() + " - "
						+ this.address.getLocality() + " - "
						+ this.address.getAdminArea() + " - "
						+ this.address.getPostalCode() + " - "
						+ this.address.getCountryName());
			} else {
				holder.placeAddress.setText(this.address.getThoroughfare() + " - "
						+ this.address.getLocality() + " - "
						+ this.address.getAdminArea() + " - "
						+ this.address.getPostalCode() + " - "
						+ this.address.getCountryName());
			}


		} else {
			holder.placeAddress.setText("");
			holder.placeNeighborhood.setText("");
			holder.placeCep.setText("");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.place_create, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * No id extra is added, so onCreate sees -1 and opens in create mode.
	 */
	public static Intent getIntentForCreate(Activity activity) {
		return new Intent(activity, ManagePlaceActivity.class);
	}


	/**
	 * Records the target image before the dialog opens, because both dialog callbacks and
	 * onActivityResult read isAvatarClicked to decide which image they change. Removal is offered
	 * only in create mode.
	 */
	public void openPicker(boolean isAvatar) {
		this.isAvatarClicked = isAvatar;

		ArrayList<ActivatedItems> list = new ArrayList<ActivatedItems>();

		list.add(OptionsDialogChooser.ActivatedItems.CAMERA_IMAGE_PICKER);
		list.add(OptionsDialogChooser.ActivatedItems.PICTURE_PICKER);

		if (!isEditing) {
			list.add(ActivatedItems.REMOVE);
		}

		OptionsDialogChooser dialog = new OptionsDialogChooser(this,
				new OptionsDialogChooser.OptionsDialogChooserResult() {
					@Override
					public void setDefaultPhotoProfile() {
						// Removing an image resets both its preview and its data. Create-mode
						// validation then rejects saving until a new one is picked.
						if (isAvatarClicked) {
							holder.avatar.setImageDrawable(null);
							holder.iconCameraAvatar.setVisibility(View.VISIBLE);
							avatarByteArray = null;
							currentSelectedAvatar = null;
						} else {
							holder.wallpaper.setImageResource(R.drawable.caroseul_default);
							holder.iconCameraWallpaper.setVisibility(View.VISIBLE);
							bannerByteArray = null;
							currentSelectedBanner = null;
						}
					}

					@Override
					public void setPromisseUri(Uri uri) {
						// Only the current target keeps the camera URI; the other temp URI is set
						// to null.
						tempSelectedAvatar = isAvatarClicked ? uri : null;
						tempSelectedBanner = !isAvatarClicked ? uri : null;
					}

				}, list);
		dialog.showDialog();
	}


	/**
	 * Shows a round preview of a local image, skipping Picasso's memory cache and disk store so a
	 * re-picked file is never served stale. The progress bar is hidden either way, and on error
	 * the default round icon replaces the image.
	 */
	public void loadPlaceImage(Uri imageUri, final ProgressBar avatarProgress, final ImageView avatar) {
		avatarProgress.setVisibility(View.VISIBLE);

		Picasso picasso = Picasso.with(this);
		picasso.load(imageUri)
				.priority(Picasso.Priority.HIGH)
				.transform(new RoundImageTransformation(picasso))
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.networkPolicy(NetworkPolicy.NO_STORE)
				.tag(PICASSO_TAG)
				.into(avatar, new Callback() {
					@Override
					public void onError() {
						avatarProgress.setVisibility(View.GONE);
						avatar.setImageResource(R.drawable.ic_user_group_default_round);
					}

					@Override
					public void onSuccess() {
						avatarProgress.setVisibility(View.GONE);
					}
				});
	}


	/**
	 * Same loading rules as the Uri overload, used for the saved place images in edit mode.
	 */
	public void loadPlaceImage(final String imageUrl, final ProgressBar avatarProgress, final ImageView avatar) {
		avatarProgress.setVisibility(View.VISIBLE);

		Picasso picasso = Picasso.with(this);
		picasso.load(imageUrl)
				.priority(Picasso.Priority.HIGH)
				.transform(new RoundImageTransformation(picasso))
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.networkPolicy(NetworkPolicy.NO_STORE)
				.tag(PICASSO_TAG)
				.into(avatar, new Callback() {
					@Override
					public void onError() {
						avatarProgress.setVisibility(View.GONE);
						avatar.setImageResource(R.drawable.ic_user_group_default_round);
					}

					@Override
					public void onSuccess() {
						avatarProgress.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Reads the picked coordinates, which default to 0 when absent. If the selector also sent
	 * address parts, the six fields are cleared and refilled by position: CEP, country, state,
	 * city, neighborhood, address. A null entry becomes an empty string. The map then shows one
	 * marker at the new position.
	 */
	public void googleMapsData(Intent data) {
		holder.longitude = data.getDoubleExtra("selectedLongitude", 0);
		holder.latitude = data.getDoubleExtra("selectedLatitude", 0);

		ArrayList<String> placeInfoList = new ArrayList<String>();
		placeInfoList = data.getStringArrayListExtra("placeInfo");
		if (placeInfoList != null) {
			resetUsedViews();
			holder.placeCep.setText(placeInfoList.get(0) == null ? "" : placeInfoList.get(0));
			holder.placeCountry.setText(placeInfoList.get(1) == null ? "" : placeInfoList.get(1));
			holder.placeState.setText(placeInfoList.get(2) == null ? "" : placeInfoList.get(2));
			holder.placeCity.setText(placeInfoList.get(3) == null ? "" : placeInfoList.get(3));
			holder.placeNeighborhood.setText(placeInfoList.get(4) == null ? "" : placeInfoList.get(4));
			holder.placeAddress.setText(placeInfoList.get(5) == null ? "" : placeInfoList.get(5));
			blockViews();
		}

		List<MapPoint> points = new ArrayList<>();
		points.add(new MapPoint(holder.latitude, holder.longitude, -1, MapPoint.PointType.Place, null));
		holder.maps.setMapPoints(points);
		holder.mapContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps country, state and city editable only when the map result left them empty, so the user
	 * can still type what is missing.
	 */
	private void blockViews() {
		holder.placeCountry.setEnabled(TextUtils.isEmpty(holder.placeCountry.getText()));
		holder.placeState.setEnabled(TextUtils.isEmpty(holder.placeState.getText()));
		holder.placeCity.setEnabled(TextUtils.isEmpty(holder.placeCity.getText()));
	}

	public void resetUsedViews() {
		holder.placeCep.setText("");
		holder.placeCountry.setText("");
		holder.placeState.setText("");
		holder.placeCity.setText("");
		holder.placeNeighborhood.setText("");
		holder.placeAddress.setText("");
	}

	/**
	 * Opens the map selector with the place marker icon. The result comes back in onActivityResult
	 * as GET_GOOGLE_MAPS.
	 */
	private void callPositionSelector() {
		Intent mapIntent = new Intent(this, MapsActivity.class);
		mapIntent.putExtra("markerResource", R.drawable.ic_nearme_place_bordered_small);

		startActivityForResult(mapIntent, GET_GOOGLE_MAPS);
	}

	@Override
	public boolean onMapPointClick(MapPoint point) {
		callPositionSelector();
		return true;
	}

	@Override
	public boolean onMapClick() {
		callPositionSelector();
		return true;
	}

	/**
	 * isChecked mirrors the checkbox. parameters is set from the place's saved values or when the
	 * user confirms the dialog, and a cancelled dialog unchecks the item again.
	 */
	public class PlaceServiceItem implements OnCheckedChangeListener {

		public final Long id;
		public boolean isChecked;
		public HashMap<Long, String> parameters;

		final View child;
		final TextView serviceName;
		final CheckBox serviceSelection;
		final ServiceParameterDialog dialog;

		/**
		 * The row is inflated without a parent, and its dialog gets this service's parameter
		 * definitions plus the row view, where confirmed values are displayed.
		 */
		public PlaceServiceItem(Long id, List<ServiceParameterEntityDTO> parameters) {
			this.id = id;
			child = getLayoutInflater().inflate(R.layout.manage_place_service_item, null);
			serviceName = (TextView) child.findViewById(R.id.serviceName);
			serviceSelection = (CheckBox) child.findViewById(R.id.serviceSelection);
			serviceSelection.setOnCheckedChangeListener(this);
			dialog = new ServiceParameterDialog(ManagePlaceActivity.this, parameters, child);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			this.isChecked = isChecked;

			// The dialog opens only for a checked service that has parameters, and not while the
			// form is being filled programmatically. Cancelling calls setChecked(false), which
			// re-enters this method with false and clears the shown values.
			if (isChecked && dialog.parameters.size() > 0 && !selectedByService) {
				dialog.showDialog(new ServiceParameterDialog.ServiceParameterDialogResult() {
					@Override
					public void onResult(int resultCode, HashMap<Long, String> result) {
						if (resultCode == RESULT_OK) {
							PlaceServiceItem.this.parameters = result;
						} else {
							PlaceServiceItem.this.serviceSelection.setChecked(false);
							PlaceServiceItem.this.isChecked = false;
						}
					}
				});
			} else if (!isChecked) {
				// Unchecking clears only the displayed values. The parameters map is kept, but it
				// is not sent, because createPlaceDTO skips unchecked items.
				LinearLayout layout = (LinearLayout) dialog.viewChild.findViewById(R.id.valuesHolder);
				layout.removeAllViews();
			}
		}
	}

	/**
	 * Looks up and holds the screen's views, plus the current latitude and longitude, which the
	 * form and createPlaceDTO share.
	 */
	public static class ManagePlaceHolder extends TransparentToolbarHolder {

		public final ImageView avatar;
		public final ImageView wallpaper;

		public double latitude;
		public double longitude;

		public final TextView iconCameraAvatar;
		public final TextView iconCameraWallpaper;
		public final EditText placeDescription;
		public final LinearLayout detailsContent;
		public final EditText placeCep;
		public final EditText placeAddress;
		public final EditText placeTitle;
		public final EditText placePhone;
		public final Spinner placeCategory;
		public final Button createPlaceButton;
		public final LinearLayout detailsFinishContent;
		public final LinearLayout servicesLayout;

		public final LinearLayout servicesChooser;

		public final EditText placeCountry;
		public final EditText placeState;
		public final EditText placeCity;
		public final EditText placeNeighborhood;
		public final EditText placeSite;
		public final MapPointsFragment maps;

		public final LinearLayout mapContainer;

		public final ProgressBar avatarProgress;
		public final ProgressBar wallpaperProgress;
		public ScrollView scroll;
		public TextView keyWordsHint;
		public ViewGroup otherKeywordLayout;
		public FlowLayout keyWordsColletionArea;
		public final TextView mapButton;

		public final RelativeLayout getlocationGetter;

		public ManagePlaceHolder(ManagePlaceActivity activity) {
			super(activity, (ScrollView) activity.findViewById(R.id.scrollView), 200);
			this.scroll = (ScrollView) activity.findViewById(R.id.scrollView);
			keyWordsHint = (TextView) activity.findViewById(R.id.key_words_hint_text);
			otherKeywordLayout = (ViewGroup) activity.findViewById(R.id.other_services_key_words_area);
			// View.findViewById matches the view itself first, and the id searched is the
			// container's own id, so this field refers to the same view as otherKeywordLayout.
			keyWordsColletionArea = (FlowLayout) otherKeywordLayout.findViewById(R.id.other_services_key_words_area);
			Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");

			this.iconCameraAvatar = (TextView) activity.findViewById(R.id.textView3);
			this.iconCameraWallpaper = (TextView) activity.findViewById(R.id.textView2);
			this.avatar = (ImageView) activity.findViewById(R.id.channelAvatar);
			this.wallpaper = (ImageView) activity.findViewById(R.id.channel_banner);

			this.avatarProgress = (ProgressBar) activity.findViewById(R.id.AvatarSpinner);
			this.avatarProgress.setVisibility(View.GONE);

			this.wallpaperProgress = (ProgressBar) activity.findViewById(R.id.bannerSpinner);
			this.wallpaperProgress.setVisibility(View.GONE);

			this.iconCameraAvatar.setTypeface(font);
			this.iconCameraWallpaper.setTypeface(font);

			this.placeDescription = (EditText) activity.findViewById(R.id.descriptionText);
			this.detailsContent = (LinearLayout) activity.findViewById(R.id.detailsContent);

			this.placeCep = (EditText) this.detailsContent.findViewById(R.id.placeCep);
			this.placeCountry = (EditText) this.detailsContent.findViewById(R.id.placeCountry);
			this.placeState = (EditText) this.detailsContent.findViewById(R.id.placeState);
			this.placeCity = (EditText) this.detailsContent.findViewById(R.id.placeCity);
			this.placeNeighborhood = (EditText) this.detailsContent.findViewById(R.id.placeNeighborhood);
			this.placeAddress = (EditText) this.detailsContent.findViewById(R.id.placeAddress);

			this.detailsFinishContent = (LinearLayout) activity.findViewById(R.id.detailsFinishContent);
			this.placePhone = (EditText) this.detailsFinishContent.findViewById(R.id.placePhone);
			this.placeSite = (EditText) this.detailsFinishContent.findViewById(R.id.placeSite);
			this.placeCategory = (Spinner) this.detailsFinishContent.findViewById(R.id.placeCategory);

			this.placeTitle = (EditText) activity.findViewById(R.id.place_title);
			this.createPlaceButton = (Button) activity.findViewById(R.id.button_do_action);

			this.servicesChooser = (LinearLayout) activity.findViewById(R.id.servicesChooser);
			this.servicesLayout = (LinearLayout) activity.findViewById(R.id.servicesLayout);

			this.getlocationGetter = (RelativeLayout) activity.findViewById(R.id.getlocationGetter);
			this.mapButton = (TextView) activity.findViewById(R.id.placeMapButton);
			this.maps = (MapPointsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.maps);

			this.mapContainer = (LinearLayout) activity.findViewById(R.id.mapContainer);
		}

	}
}
