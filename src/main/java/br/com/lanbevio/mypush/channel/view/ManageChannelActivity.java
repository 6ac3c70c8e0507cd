/*
 * Runs a screen that creates a new channel or edits an existing one. The form holds name,
 * description, phone, site, type, category, avatar and banner. onCreate reads the launch extras,
 * restores the image-picker state, builds the views, loads the categories and, in edit mode, fills
 * the form from a channel passed as JSON. A picked image is shown at once, then resized and
 * JPEG-compressed on a background pool into avatarByteArray or bannerByteArray. The save path
 * takes the same syncSend lock, so it waits for a compression that is still running before it
 * builds and posts the request. After a create it opens the channel timeline; after an update it
 * writes the local database, refreshes the cached images and sends a local broadcast.
 */
package br.com.lanbevio.mypush.channel.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;
import br.com.lanbevio.mypush.channel.model.ChannelCategoryDTO;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.ChannelEntityDTO;
import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.channel.model.CreateChannelDTO;
import br.com.lanbevio.mypush.chat.controller.OptionsDialogChooserController;
import br.com.lanbevio.mypush.chat.view.OptionsDialogChooser;
import br.com.lanbevio.mypush.chat.view.OptionsDialogChooser.ActivatedItems;
import br.com.lanbevio.mypush.chat.view.OptionsDialogChooser.OptionsDialogChooserResult;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.TransparentToolbarHolder;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.Priority;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.velnenix.tech.utils.image.ResizeImageTransformation;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the avatar, the banner and the save button itself; setListeners attaches it
 * and onClick sends each click by view id.
 */
public class ManageChannelActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * Used both as the local broadcast action and as the value of its "message" extra, so
	 * receivers can match on either.
	 */
	public static final String CHANNEL_BROADCAST_ASSIGN = "CHANNEL_EDITED";

	/**
	 * Bundle keys for the picker URIs and the chosen slot; onSaveInstanceState writes them and
	 * onCreate reads them back, so onActivityResult still finds a camera target URI after the
	 * activity is recreated.
	 */
	private static final String SAVED_TEMP_SELECTED_AVATAR = "savedTempSelectedAvatar";
	private static final String SAVED_CURRENT_SELECTED_AVATAR = "savedCurrentSelectedAvatar";
	private static final String SAVED_TEMP_SELECTED_BANNER = "savedTempSelectedBanner";
	private static final String SAVED_CURRENT_SELECTED_BANNER = "savedCurrentSelectedBanner";
	private static final String SAVED_CLICKED_STATE = "clickedState";
	/**
	 * Extra keys read in onCreate; the static getIntent(Context, String, boolean) writes both of
	 * them.
	 */
	private static final String CHANNEL_INTENT_KEY = "channel";
	private static final String IS_EDITING_KEY = "isEditing";

	/**
	 * Extra that carries the channel id as a string; getIntentForEdit writes it and onCreate reads
	 * it into channelId.
	 */
	public static String EXTRA_CHANNEL_ID = "channelId";

	private static final String TAG = ManageChannelActivity.class.getSimpleName();

	private ManageChannelHolder holder;

	private static int CREATE_CHANNEL_REQUEST_CODE = 98;
	private static int EDIT_CHANNEL_REQUEST_CODE = 99;
	/**
	 * Shared request tags; every image load carries PICASSO_TAG, so the failure path in
	 * onActivityResult can cancel all of them with one call.
	 */
	private static Object VOLLEY_TAG = new Object();
	private static Object PICASSO_TAG = new Object();

	/**
	 * True when the open picker is for the avatar and false for the banner; openPicker sets it,
	 * onActivityResult reads it, and it survives recreation.
	 */
	private boolean isAvatar;

	private ProgressDialog progressDialog;

	public String channelId = null;
	public ChannelEntity channel = null;

	/**
	 * A temp URI is the target the chooser hands over before a capture; a current URI is the image
	 * actually shown and compressed, and validation checks the current ones.
	 */
	public Uri tempSelectedAvatar;
	public Uri currentSelectedAvatar;
	public Uri tempSelectedBanner;
	public Uri currentSelectedBanner;

	/**
	 * Parallel lists: categoriesName at index i is the label for categoriesId at index i, and the
	 * category spinner position indexes both.
	 */
	ArrayAdapter<String> categoriesAdapter;
	public ArrayList<String> categoriesName;
	public ArrayList<Long> categoriesId;

	/**
	 * Lock shared by the compression runnable and both save runnables, so a save cannot read
	 * half-written byte arrays.
	 */
	public Object syncSend = new Object();
	/**
	 * JPEG bytes of a newly picked image, or null when there is no new image; createChannelDTO
	 * Base64-encodes only the ones that are not null.
	 */
	public byte[] avatarByteArray = null;
	public byte[] bannerByteArray = null;
	/**
	 * Holds the result of validadteFileds: a message to show, or null when the form is valid.
	 */
	public String errorFlag = "";
	public String avatarPath = null;
	/**
	 * Read from the launch extras. It disables the title field, hides the REMOVE picker option,
	 * drops the image-required checks and sends the save to update rather than create.
	 */
	public boolean isEditing = false;

	/**
	 * No menu is inflated; returning true only lets the empty menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Reports every item as handled without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return true;
	}

	/**
	 * Drops the three cached image URLs, then fetches them again one after another: small avatar,
	 * then large avatar, then banner. Every fetch skips both the memory and the network caches.
	 * Each step moves on whether it succeeds or fails, so the broadcast is sent exactly once,
	 * after the banner fetch ends. Requires channel to be non-null.
	 */
	public void updateImagesCache() {

		final String largeAvatarUrl = ChannelContentInflater.getChannelLargeAvatarUrl(this, channel.getId());
		final String smallAvatarUrl = ChannelContentInflater.getChannelAvatarUrl(this, channel.getId());
		final String bannerUrl = ChannelContentInflater.getChannelBannerUrl(this, channel.getId());

		// Invalidating removes the memory-cache entries, so later loads of these URLs do not show
		// the old images.
		Picasso.with(this).invalidate(largeAvatarUrl);
		Picasso.with(this).invalidate(smallAvatarUrl);
		Picasso.with(this).invalidate(bannerUrl);

		// Last link of the chain: the broadcast goes out only after the banner fetch, so receivers
		// reload images that have already been refreshed.
		final Callback bannerCallback = new Callback() {

			@Override
			public void onSuccess() {
				sendEditChannelBroadcast();

			}

			@Override
			public void onError() {
				sendEditChannelBroadcast();

			}
		};

		// Middle link: once the large avatar fetch ends, successful or not, the banner fetch
		// starts.
		final Callback largeAvatarCallback = new Callback() {

			@Override
			public void onSuccess() {

				Picasso.with(ManageChannelActivity.this).load(bannerUrl).priority(Priority.HIGH).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).tag(PICASSO_TAG)
						.fetch(bannerCallback);
			}

			@Override
			public void onError() {

				Picasso.with(ManageChannelActivity.this).load(bannerUrl).priority(Priority.HIGH).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).tag(PICASSO_TAG)
						.fetch(bannerCallback);
			}
		};

		// First callback: once the small avatar fetch ends, the large avatar fetch starts.
		final Callback smallAvatarCallback = new Callback() {

			@Override
			public void onSuccess() {
				Picasso.with(ManageChannelActivity.this).load(largeAvatarUrl).priority(Priority.HIGH).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).tag(PICASSO_TAG)
						.fetch(largeAvatarCallback);
			}

			@Override
			public void onError() {
				Picasso.with(ManageChannelActivity.this).load(largeAvatarUrl).priority(Priority.HIGH).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).tag(PICASSO_TAG)
						.fetch(largeAvatarCallback);
			}
		};

		// Starts the chain; the three requests never run at the same time.
		Picasso.with(this).load(smallAvatarUrl).priority(Priority.HIGH).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).tag(PICASSO_TAG).fetch(smallAvatarCallback);
	}

	/**
	 * On update success it stores the returned data locally, then closes the dialog and the
	 * screen. The image refresh started inside channelDbUpdate keeps running through Picasso.
	 */
	private Response.Listener<ChannelEntityDTO> listenerUpdate = new Listener<ChannelEntityDTO>() {

		@Override
		public void onResponse(ChannelEntityDTO response) {
			channelDbUpdate(response);
			progressDialog.dismiss();
			finish();
		}
	};

	/**
	 * Loads the stored entity by the id in the response, copies the text fields into it, turns
	 * categoryId into a name through the parallel category lists, saves it, and then refreshes the
	 * image cache.
	 */
	public void channelDbUpdate(ChannelEntityDTO response) {

		ChannelEntity channel = ChannelDbHelper.getChannelById(response.id);

		channel.setCategoryName(response.name);

		channel.setDescription(response.description);
		channel.setSite(response.site);
		channel.setPhone(response.phone);

		// Linear search for the index of the returned categoryId. For example, with ids [3, 7, 9]
		// and categoryId 7 it stops at i = 1 and takes the name at categoriesName index 1.
		int i = 0;
		for (i = 0; i < categoriesId.size(); i++) {
			finish();
			if (response.categoryId == categoriesId.get(i)) {
				break;
			}
		}

		String categoryName = categoriesName.get(i);

		channel.setCategoryName(categoryName);

		ChannelDbHelper.update(channel);

		updateImagesCache();
	}

	/**
	 * On create success it closes the dialog and announces the change. It then opens the new
	 * channel's timeline, passing the id as a string under "idChannel", and finishes so Back does
	 * not return to the form.
	 */
	private Response.Listener<CreateChannelDTO> listener = new Listener<CreateChannelDTO>() {

		@Override
		public void onResponse(CreateChannelDTO response) {

			progressDialog.dismiss();

			Toast.makeText(ManageChannelActivity.this, R.string.create_channel_success, Toast.LENGTH_LONG).show();

			sendEditChannelBroadcast();

			Intent intent = new Intent(ManageChannelActivity.this, ChannelTimeLineView.class);
			intent.putExtra("idChannel", String.valueOf(response.channel.id));

			startActivity(intent);
			finish();

		}
	};

	/**
	 * Shared by the create and update requests. An ApiStatusError whose auth status is
	 * ALREADY_EXISTS gets the duplicate-name toast, any other error gets the generic one, and a
	 * null error shows no toast. The dialog is dismissed in every case.
	 */
	private AuthErrorListener errorListener = new AuthErrorListener() {
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			if (error != null) {
				if (error instanceof ApiStatusError && ((ApiStatusError) error).getAuthStatus().equals("ALREADY_EXISTS")) {
					Toast.makeText(ManageChannelActivity.this, R.string.there_is_already_a_channel_with_this_name, Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(ManageChannelActivity.this, R.string.create_channel_error, Toast.LENGTH_LONG).show();
				}
			}
			progressDialog.dismiss();

		}
	};

	/**
	 * Overload of the inherited no-argument getIntent(); channel is a ChannelEntity serialized as
	 * JSON, which onCreate decodes with Gson only when isEditing is true.
	 */
	public static Intent getIntent(Context ctx, String channel, boolean isEditing) {

		Intent intent = new Intent(ctx, ManageChannelActivity.class);
		intent.putExtra(CHANNEL_INTENT_KEY, channel);
		intent.putExtra(IS_EDITING_KEY, isEditing);
		return intent;
	}

	/**
	 * Goes through LocalBroadcastManager, so only receivers in this app process get it.
	 */
	private void sendEditChannelBroadcast() {
		Intent i = new Intent(CHANNEL_BROADCAST_ASSIGN);

		i.putExtra("message", CHANNEL_BROADCAST_ASSIGN);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

	}

	/**
	 * Order matters here. isEditing must be read before initViews, because the holder constructor
	 * uses it to lock the title. channel must be decoded before fillInitialData. The category
	 * selection in edit mode happens later, when the categories arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getExtras() != null) {
			channelId = getIntent().getExtras().getString(EXTRA_CHANNEL_ID);
			isEditing = getIntent().getExtras().getBoolean(IS_EDITING_KEY);
		}

		// The JSON channel is decoded only in edit mode; in create mode channel stays null, which
		// updateSelectedCategorie checks.
		if (getIntent().getExtras() != null && isEditing) {
			String target = getIntent().getStringExtra(CHANNEL_INTENT_KEY);
			Gson gson = new Gson();
			channel = gson.fromJson(target, ChannelEntity.class);
		}

		// Only the URIs and the slot flag come back from the Bundle; the compressed byte arrays
		// are not kept in it.
		if (savedInstanceState != null) {

			tempSelectedAvatar = savedInstanceState.getParcelable(SAVED_TEMP_SELECTED_AVATAR);
			currentSelectedAvatar = savedInstanceState.getParcelable(SAVED_CURRENT_SELECTED_AVATAR);
			tempSelectedBanner = savedInstanceState.getParcelable(SAVED_TEMP_SELECTED_BANNER);
			currentSelectedBanner = savedInstanceState.getParcelable(SAVED_CURRENT_SELECTED_BANNER);
			isAvatar = savedInstanceState.getBoolean(SAVED_CLICKED_STATE);
		}

		// initViews must run first: setListeners, getCategories and fillInitialData all go through
		// holder.
		initViews();
		setListeners();
		getCategories();

		if (isEditing) {
			fillInitialData();
		}
	}

	/**
	 * Requires a non-null channel. The stored type is used directly as the type spinner position,
	 * the same mapping createChannelDTO uses in reverse when it sends the selected position as
	 * type.
	 */
	public void fillInitialData() {

		// Set the title
		holder.titleTop.setText(getResources().getString(R.string.edit_channel_caps));

		// Set the texts fields
		holder.channelTitleText.setText(channel.getName());
		holder.descriptionText.setText(channel.getDescription());
		holder.channelPhone.setText(channel.getPhone());
		holder.channelSite.setText(channel.getSite());
		holder.channelTypeSpinner.setSelection(channel.getType());

		// Set the channelIdLong, to be used on the update
		channelIdLong = channel.getId();

		// Load the channel images
		loadChannelImages();
	}

	/**
	 * The camera icons are hidden before loading, so they stay hidden even if a load fails.
	 */
	private void loadChannelImages() {
		// Load the avatar and banner
		String avatar = ChannelContentInflater.getChannelLargeAvatarUrl(this, channel.getId());
		String banner = ChannelContentInflater.getChannelBannerUrl(this, channel.getId());

		holder.iconCameraAvatar.setVisibility(View.GONE);
		holder.iconCameraWallpaper.setVisibility(View.GONE);

		loadImage(avatar, holder.avatar, holder.iconCameraAvatar);
		loadImage(banner, holder.wallpaper, holder.iconCameraWallpaper);

	}

	/**
	 * Loads a rounded image into the view. On success it hides the placeholder; on error it leaves
	 * both the view and the placeholder as they are.
	 */
	private void loadImage(String url, ImageView into, final TextView placeholder) {

		final Picasso picasso = Picasso.with(this);

		picasso.load(url).priority(Priority.HIGH).transform(new RoundImageTransformation(picasso)).tag(PICASSO_TAG).into(into, new Callback() {

			@Override
			public void onError() {

			}

			@Override
			public void onSuccess() {
				placeholder.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * Server id of the channel being edited; fillInitialData sets it and the update path copies it
	 * into the request.
	 */
	private Long channelIdLong;

	/**
	 * Shows a dialog that cannot be cancelled, then requests the categories. Success fills the
	 * parallel lists and the spinner adapter, selects the channel's category and dismisses the
	 * dialog. Failure dismisses the dialog and finishes the activity, since createChannelDTO needs
	 * categoriesId to build a request.
	 */
	private void getCategories() {

		progressDialog = new ProgressDialog(this);
		String message = this.getResources().getString(R.string.loading);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();

		Response.Listener<List<ChannelCategoryDTO>> categorySuccessListener = new Response.Listener<List<ChannelCategoryDTO>>() {

			@Override
			public void onResponse(List<ChannelCategoryDTO> response) {
				categoriesName = new ArrayList<String>();
				categoriesId = new ArrayList<Long>();

				for (ChannelCategoryDTO categoryEntity : response) {
					categoriesName.add(categoryEntity.name);
					categoriesId.add(categoryEntity.id);
				}

				categoriesAdapter = new ArrayAdapter<String>(ManageChannelActivity.this, android.R.layout.simple_spinner_dropdown_item, categoriesName);
				holder.channelCategorySpinner.setAdapter(categoriesAdapter);

				updateSelectedCategorie();
				progressDialog.dismiss();
			}
		};

		AuthErrorListener categoryErrorListener = new AuthErrorListener() {

			@Override
			public void onAuthErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				finish();
			}
		};

		// A fresh Object is passed as the request tag.
		ChannelWebServiceHelper.getChannelCategory(this, categorySuccessListener, categoryErrorListener, new Object());

	}

	/**
	 * Matches the category by name through the adapter, not by id; in create mode channel is null,
	 * so the spinner keeps its default position.
	 */
	public void updateSelectedCategorie() {
		if (channel != null && channel.getCategoryName() != null)
			holder.channelCategorySpinner.setSelection(categoriesAdapter.getPosition(channel.getCategoryName()));
	}

	/**
	 * Saves only the picker URIs and the slot flag.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		savedInstanceState.putParcelable(SAVED_TEMP_SELECTED_AVATAR, tempSelectedAvatar);
		savedInstanceState.putParcelable(SAVED_CURRENT_SELECTED_AVATAR, currentSelectedAvatar);
		savedInstanceState.putParcelable(SAVED_TEMP_SELECTED_BANNER, tempSelectedBanner);
		savedInstanceState.putParcelable(SAVED_CURRENT_SELECTED_BANNER, currentSelectedBanner);
		savedInstanceState.putBoolean(SAVED_CLICKED_STATE, isAvatar);
		super.onSaveInstanceState(savedInstanceState); // Always call the superclass so it can save the view hierarchy state
	}

	/**
	 * setContentView must come before the holder, because the holder looks up views by id. The
	 * title defaults to create mode, and fillInitialData replaces it when editing.
	 */
	private void initViews() {
		setContentView(R.layout.activity_manage_channel);
		holder = new ManageChannelHolder(this);
		holder.imgTop.setVisibility(View.GONE);
		holder.titleTop.setText(R.string.create_new_channel);
	}

	private void setListeners() {
		holder.avatar.setOnClickListener(this);
		holder.wallpaper.setOnClickListener(this);
		holder.createChannelButton.setOnClickListener(this);

	}

	/**
	 * Looks up and sets up every form view once. Its constructor reads the outer isEditing, so
	 * that field must already be set when initViews runs.
	 */
	public class ManageChannelHolder extends TransparentToolbarHolder {
		final TextView iconCameraAvatar;
		final TextView iconCameraWallpaper;
		final Button createChannelButton;
		final ImageView avatar;
		final ImageView wallpaper;
		final ProgressBar avatarProgress;
		final ProgressBar wallpaperProgress;
		final TextView keywordsEditText;
		final EditText descriptionText;
		final EditText channelTitleText;
		final Spinner channelTypeSpinner;
		final Spinner channelCategorySpinner;
		final EditText channelPhone;
		final EditText channelSite;

		public ManageChannelHolder(ManageChannelActivity activity) {
			super(activity, (ScrollView) activity.findViewById(R.id.scrollView), 200);
			Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");

			this.iconCameraAvatar = (TextView) activity.findViewById(R.id.textView3);
			this.iconCameraWallpaper = (TextView) activity.findViewById(R.id.textView2);
			this.createChannelButton = (Button) activity.findViewById(R.id.button_do_action);
			this.avatar = (ImageView) activity.findViewById(R.id.channelAvatar);
			this.wallpaper = (ImageView) activity.findViewById(R.id.channel_banner);
			this.avatarProgress = (ProgressBar) activity.findViewById(R.id.AvatarSpinner);
			// Both progress bars start hidden; loadChannelImage shows one only while its load is
			// running.
			this.avatarProgress.setVisibility(View.GONE);
			this.wallpaperProgress = (ProgressBar) activity.findViewById(R.id.bannerSpinner);
			this.wallpaperProgress.setVisibility(View.GONE);
			this.keywordsEditText = (EditText) activity.findViewById(R.id.keywordsEditText);
			this.descriptionText = (EditText) activity.findViewById(R.id.channelDescriptionEdit);
			this.channelTitleText = (EditText) activity.findViewById(R.id.channel_title);
			// In edit mode the name cannot be changed.
			this.channelTitleText.setEnabled(!isEditing);

			this.channelTypeSpinner = (Spinner) activity.findViewById(R.id.channel_type_spinner);
			this.channelCategorySpinner = (Spinner) activity.findViewById(R.id.channel_category_spinner);
			this.channelPhone = (EditText) activity.findViewById(R.id.channel_telephone);
			this.channelSite = (EditText) activity.findViewById(R.id.channel_site);

			// The camera placeholders are text views drawn with the icon font loaded from assets
			// above.
			this.iconCameraAvatar.setTypeface(tf);
			this.iconCameraWallpaper.setTypeface(tf);
		}
	}

	/**
	 * Accepts only RESULT_OK from the two chooser request codes. It shows the picked image at
	 * once. Then, on the background pool, it loads the image again as a Bitmap, resizes it with
	 * 500 for an avatar or 1024 for a banner, and stores it as JPEG bytes at quality 80.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && (requestCode == OptionsDialogChooserController.REQUEST_IMAGE_CAPTURE || requestCode == OptionsDialogChooserController.REQUEST_IMAGE_FROM_GALERY)) { // sel. image from cam/gallery
			// A gallery result needs non-null data to carry its URI; a camera result writes to the
			// temp URI set earlier by setPromisseUri, so its data is not needed. For example, a
			// gallery result with null data makes both flags false and returns.
			final boolean requestFromGallery = (requestCode == OptionsDialogChooserController.REQUEST_IMAGE_FROM_GALERY && data != null);
			final boolean requestFromCamera = requestCode == OptionsDialogChooserController.REQUEST_IMAGE_CAPTURE;
			if (!requestFromGallery && !requestFromCamera) {
				return;
			}

			// Copies the slot into a final local, so a later openPicker call that changes isAvatar
			// cannot redirect the bytes this runnable produces.
			final boolean processingAvatar = isAvatar;
			if (isAvatar) {
				currentSelectedAvatar = requestFromGallery ? data.getData() : tempSelectedAvatar;
				this.loadChannelImage(currentSelectedAvatar, holder.avatarProgress, holder.avatar);
				holder.iconCameraAvatar.setVisibility(View.GONE);
			} else {
				currentSelectedBanner = requestFromGallery ? data.getData() : tempSelectedBanner;
				this.loadChannelImage(currentSelectedBanner, holder.wallpaperProgress, holder.wallpaper);
				holder.iconCameraWallpaper.setVisibility(View.GONE);
			}

			((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {

				@Override
				public void run() {
					try {
						// Holding syncSend here makes a save that starts during compression wait
						// until the byte array is set.
						synchronized (syncSend) {
							// get() loads synchronously, so it must stay off the main thread; the
							// NO_CACHE and NO_STORE memory policies keep this bitmap out of
							// Picasso's memory cache.
							Bitmap image = Picasso.with(ManageChannelActivity.this).load(processingAvatar ? currentSelectedAvatar : currentSelectedBanner).priority(Priority.HIGH)
									.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).transform(new ResizeImageTransformation(processingAvatar ? 500.0F : 1024.0F)).get();
							ByteArrayOutputStream stream = null;
							try {
								stream = new ByteArrayOutputStream();
								image.compress(Bitmap.CompressFormat.JPEG, 80, stream);
								if (processingAvatar) {
									avatarByteArray = stream.toByteArray();
								} else {
									bannerByteArray = stream.toByteArray();
								}
							} catch (Exception e) {
								DebugLog.e("ProfileActivity", "Stack From convert banner: ", e);
								// Rethrown after logging, so the outer handler below clears the
								// slot and tells the user.
								throw e;
							} finally {
								if (stream != null) {
									stream.close();
								}
							}
						}
					} catch (Exception e) {
						// On failure the picked image and its bytes are dropped, every load under
						// PICASSO_TAG is cancelled and both image views are blanked.
						if (processingAvatar) {
							avatarByteArray = null;
							currentSelectedAvatar = null;
						} else {
							bannerByteArray = null;
							currentSelectedBanner = null;
						}
						// View changes and toasts must run on the UI thread, so they are posted
						// there from this background runnable.
						MyPushApplication.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ManageChannelActivity.this, R.string.take_picture_unable_resize, Toast.LENGTH_SHORT).show();
								Picasso.with(ManageChannelActivity.this).cancelTag(PICASSO_TAG);
								holder.avatar.setImageBitmap(null);
								holder.wallpaper.setImageBitmap(null);
							}
						});
					}
					// Logged on both success and failure, after the lock has been released.
					DebugLog.d("ProfileActivity.onActivityResult", "Thread finished! Load Image");
				}
			}, "ProfileActivity.onActivityResult");
		}
	}

	/**
	 * Shows progress, clears the wallpaper and loads a rounded avatar with caching skipped. On
	 * success the wallpaper gets a new Drawable built from the avatar's constant state, so the two
	 * views do not share one Drawable instance. On error the avatar shows the default group icon
	 * and the wallpaper stays empty.
	 */
	public void loadChannelAvatar(String avatarUrl, final ProgressBar avatarProgress, final ImageView wallpaper, final ImageView avatar) {
		avatarProgress.setVisibility(View.VISIBLE);
		wallpaper.setImageDrawable(null);

		final Picasso picasso = Picasso.with(this);

		picasso.load(avatarUrl).priority(Priority.HIGH).transform(new RoundImageTransformation(picasso)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_STORE).tag(PICASSO_TAG).into(avatar, new Callback() {

			@Override
			public void onError() {
				avatarProgress.setVisibility(View.GONE);
				avatar.setImageResource(R.drawable.ic_user_group_default_round);
				wallpaper.setImageDrawable(null);
			}

			@Override
			public void onSuccess() {
				avatarProgress.setVisibility(View.GONE);
				wallpaper.setImageDrawable(avatar.getDrawable().getConstantState().newDrawable());
			}
		});
	}

	/**
	 * Used by onActivityResult for both slots, so the banner is rounded too. Progress is hidden on
	 * both outcomes, and a failed load falls back to the default group icon.
	 */
	public void loadChannelImage(Uri imageUri, final ProgressBar avatarProgress, final ImageView avatar) {
		avatarProgress.setVisibility(View.VISIBLE);

		final Picasso picasso = Picasso.with(this);

		picasso.load(imageUri).priority(Priority.HIGH).transform(new RoundImageTransformation(picasso)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_STORE).tag(PICASSO_TAG).into(avatar, new Callback() {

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

	public void setChannelAvatar(long channelId, final ProgressBar avatarProgress, final ImageView wallpaper, final ImageView avatar) {

	}

	/**
	 * Long.parseLong throws NumberFormatException if channelId is null or not numeric.
	 */
	public void viewFillInformation(String groupId, final ProgressBar avatarProgress, final ImageView wallpaper, final ImageView avatar) {
		if (groupId != null) {
			setChannelAvatar(Long.parseLong(channelId), avatarProgress, wallpaper, avatar);
		}
	}

	/**
	 * Posts the create request from the background pool under syncSend, so it is sent only after
	 * any compression still running has stored its bytes.
	 */
	public void updateChannelInfoData() {

		((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {

			@Override
			public void run() {
				synchronized (syncSend) {

					CreateChannelDTO channel = createChannelDTO();
					ChannelWebServiceHelper.postChannelCreate(ManageChannelActivity.this, channel, listener, errorListener, VOLLEY_TAG);
				}
			}
		}, "ProfileActivityController.updateChannelInfoData");
	}

	/**
	 * Any other view id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channelAvatar:
			openPicker(true);
			break;

		case R.id.channel_banner:
			openPicker(false);
			break;

		case R.id.button_do_action:
			prepareToSaveChannel();
			break;

		default:
			break;
		}
	}

	/**
	 * Records which slot is being picked, then shows the chooser with camera and gallery options.
	 * REMOVE is added only when creating. REMOVE clears that slot's image and bytes and shows its
	 * camera icon again; the banner also gets its default drawable.
	 */
	public void openPicker(final boolean isAvatar) {
		this.isAvatar = isAvatar;
		ArrayList<ActivatedItems> list = new ArrayList<ActivatedItems>();
		list.add(ActivatedItems.CAMERA_IMAGE_PICKER);
		list.add(ActivatedItems.PICTURE_PICKER);

		if (!isEditing) {
			list.add(ActivatedItems.REMOVE);
		}

		OptionsDialogChooser dialog = new OptionsDialogChooser(this, new OptionsDialogChooserResult() {

			@Override
			public void setDefaultPhotoProfile() {
				if (isAvatar) {
					holder.avatar.setImageDrawable(null);
					holder.iconCameraAvatar.setVisibility(View.VISIBLE);
					avatarByteArray = null;
				} else {
					holder.wallpaper.setImageResource(R.drawable.caroseul_default);
					holder.iconCameraWallpaper.setVisibility(View.VISIBLE);
					bannerByteArray = null;
				}

			}

			@Override
			public void setPromisseUri(Uri uri) {
				// Keeps the URI only for the chosen slot and clears the other one; for example, an
				// avatar pick sets tempSelectedAvatar to the URI and tempSelectedBanner to null.
				tempSelectedAvatar = isAvatar ? uri : null;
				tempSelectedBanner = !isAvatar ? uri : null;

			}
		}, list);
		dialog.showDialog();
	}

	/**
	 * Reads the form straight from the views. The image fields are set only when new bytes exist;
	 * Base64.DEFAULT wraps the output with line breaks. The category id is the categoriesId entry
	 * at the spinner position, so the categories must have loaded first.
	 */
	private CreateChannelDTO createChannelDTO() {
		CreateChannelDTO channel = new CreateChannelDTO();

		if (avatarByteArray != null)
			channel.avatar = Base64.encodeToString(avatarByteArray, Base64.DEFAULT);

		if (bannerByteArray != null)
			channel.banner = Base64.encodeToString(bannerByteArray, Base64.DEFAULT);
		channel.keywords = holder.keywordsEditText.getText().toString();
		ChannelEntityDTO channelEntity = new ChannelEntityDTO();

		channelEntity.type = holder.channelTypeSpinner.getSelectedItemPosition();
		channelEntity.description = holder.descriptionText.getText().toString();
		channelEntity.name = holder.channelTitleText.getText().toString();
		channelEntity.categoryId = categoriesId.get(holder.channelCategorySpinner.getSelectedItemPosition());

		channelEntity.phone = holder.channelPhone.getText().toString();
		channelEntity.site = holder.channelSite.getText().toString();

		channel.channel = channelEntity;
		return channel;

	}

	/**
	 * Checks in a fixed order and reports only the first failure; for example, an empty title
	 * together with an empty description yields only the name error. Images are required only when
	 * creating. Returns the message text, or null when everything passes.
	 */
	public String validadteFileds() {

		int code = -1;
		if (TextUtils.isEmpty(this.holder.channelTitleText.getText())) {
			code = R.string.create_channel_creeate_name_field_error;
		} else if (TextUtils.isEmpty(this.holder.descriptionText.getText())) {
			code = R.string.create_channel_creeate_description_field_error;
		} else if (currentSelectedBanner == null && !isEditing) {
			code = R.string.create_channel_creeate_no_banner_error;
		} else if (currentSelectedAvatar == null && !isEditing) {
			code = R.string.create_channel_creeate_no_avatar_error;
		}

		return code != -1 ? getString(code) : null;
	}

	/**
	 * A failed check shows a toast and sends nothing. Otherwise it hides the keyboard, shows a
	 * dialog that cannot be cancelled and sends a create or an update. The listener or
	 * errorListener dismisses the dialog.
	 */
	public void prepareToSaveChannel() {

		errorFlag = validadteFileds();

		if (!TextUtils.isEmpty(errorFlag)) {
			Toast.makeText(this, errorFlag, Toast.LENGTH_SHORT).show();
		} else {
			hideKeyboard();

			progressDialog = new ProgressDialog(this);
			String message = this.getResources().getString(R.string.loading);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();

			if (!isEditing) {
				progressDialog.setCancelable(false);
				progressDialog.show();
				updateChannelInfoData();
			} else {

				((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {

					@Override
					public void run() {
						synchronized (syncSend) {
							// The update reuses the create DTO with the stored server id added; it
							// also runs under syncSend so it waits for compression.
							CreateChannelDTO channel = createChannelDTO();
							channel.channel.id = channelIdLong;
							ChannelWebServiceHelper.updateChannel(ManageChannelActivity.this, channel, listenerUpdate, errorListener, new Object());
						}
					}
				}, "ProfileActivityController.updateChannelInfoData");
			}
		}
	}

	/**
	 * With no focused view there is no window token to hand over, so the keyboard is left alone.
	 */
	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Stores only the channel id extra; the hasPermission argument is not written into the intent.
	 */
	public static Intent getIntentForEdit(Activity activity, String channelId, boolean hasPermission) {

		Intent intent = new Intent(activity, ManageChannelActivity.class);
		intent.putExtra(EXTRA_CHANNEL_ID, channelId);

		return intent;
	}

	/**
	 * Carries no extras, so getExtras() returns null in onCreate and the screen stays in create
	 * mode.
	 */
	public static Intent getIntentForCreate(Activity activity) {

		return new Intent(activity, ManageChannelActivity.class);
	}

}
