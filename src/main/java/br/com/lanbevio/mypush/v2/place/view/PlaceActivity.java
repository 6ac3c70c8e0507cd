/*
 * Shows one place's detail screen: banner, avatar, name, like, SAC and Wi-Fi actions, distance,
 * address, description, gallery, services, and a paged comment list where the user can add, edit
 * and delete their own comments. onCreate reads the place id, plus an optional name and distance,
 * from the intent. It builds a placeholder PlaceResponse so the banner, avatar and first comment
 * page can load by id, then getPlace asks the server for the full place. successListener swaps the
 * answer into mPlace and loadOfflineData fills in the rest. Comments arrive page by page as the
 * scroll view reaches its bottom; after any comment change, clearList resets them to page 0. A
 * "PLACE_EDITED" local broadcast or a changed-data result from the comments screen re-runs the
 * initial load through refreshLayout, and deleting the place sends a local broadcast and closes
 * the screen.
 */
package br.com.lanbevio.mypush.v2.place.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.places.adapter.PlaceContentInflater;
import br.com.lanbevio.mypush.places.model.PlaceComment;
import br.com.lanbevio.mypush.places.model.PlaceEntity;
import br.com.lanbevio.mypush.places.model.PlaceLikeComment;
import br.com.lanbevio.mypush.places.model.PlaceResponse;
import br.com.lanbevio.mypush.places.model.PlacesWebServiceHelper;
import br.com.lanbevio.mypush.places.model.ServiceKeywordDTO;
import br.com.lanbevio.mypush.places.view.ManagePlaceActivity;
import br.com.lanbevio.mypush.social.view.CommentsActivity;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.account.utils.ProfileImageCacheManager;
import br.com.lanbevio.mypush.v2.account.view.CircleTransform;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.feed.view.PushLikeListDialogFragment;
import br.com.lanbevio.mypush.v2.gallery.FullScreenViewActivity;
import br.com.lanbevio.mypush.v2.generic.helper.ToastOrSnackBarMessageHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.util.DateUtils;
import br.com.lanbevio.mypush.v2.util.LocationUtils;
import br.com.lanbevio.mypush.v2.util.MyPushLocalBroadcastManager;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.message.LastMessageItem;
import com.dorrotro.android.data.message.MessageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * The activity is its own click listener, text watcher and edit-dialog listener: onClick
 * dispatches by view id, and the text watcher enables the send button.
 */
public class PlaceActivity extends MyPushGenericActivity implements View.OnClickListener, TextWatcher, EditCommentDialogFragment.NoticeDialogListener, DialogInterface.OnDismissListener {

	public static final String TAG = PlaceActivity.class.getSimpleName();
	/**
	 * Intent extra keys. PLACE_DETAILS_EXTRA carries the place name. PLACE_DISTANCE_EXTRA carries
	 * the distance in meters, which loadPlaceDistance divides by 1000 for the kilometre form.
	 */
	private static final String PLACE_DETAILS_EXTRA = "PLACE_DETAILS_EXTRA";
	private static final String PLACE_DISTANCE_EXTRA = "PLACE_DISTANCE_EXTRA";
	/**
	 * Volley tag for the place request and for the channel association request.
	 */
	public static final String VOLLEY_TAG = "getPlace";
	/**
	 * Used both as the action and as the "message" extra of the local broadcast sent after the
	 * place is deleted.
	 */
	public static String PLACE_DELETE_BROADCAST = "deletePlace";
	public static String PLACE_ID_EXTRA = "placeId";
	/**
	 * Shared tag given to every Picasso load on this screen: banner, avatar, gallery thumbnails
	 * and commenter avatars.
	 */
	private static Object PICASSO_TAG = new Object();
	/**
	 * Matched in onActivityResult to recognise the channel selection result that starts the
	 * place-to-channel association.
	 */
	private static int ASSOCIATION_REQUEST_CODE = 3333;
	/**
	 * Pixel size asked for commenter avatars, while the place avatar uses avatar_size, read from a
	 * dimension resource in onCreate.
	 */
	private final int AVATAR_SIZE = 100;
	private int avatar_size;
	/**
	 * Passed as the order argument of each comment page request.
	 */
	private static final String COMMENTS_ORDER_DESC = "desc";

	private Menu mMenu;

	/**
	 * Starts as a placeholder holding only the id and name, then is replaced as a whole by the
	 * server answer in successListener.
	 */
	private PlaceResponse mPlace;
	/**
	 * Last chat message with the place's attendant, refreshed by getLastSacMessage; null when
	 * there is no attendant user name or no message.
	 */
	private LastMessageItem message;

	private Context mContext;
	private LayoutInflater mInflater;
	private Picasso mPicasso;
	private SharedPreferences mSharedPref;

	private ArrayList<String> mGalleryList;
	private Bundle mExtras;

	private Holder holder;
	private Intent intent;
	/**
	 * -1 when the intent has no id, which makes loadInitialPlaceInfo close the screen.
	 */
	private long placeId;
	/**
	 * -1 when the intent has no distance, which makes loadPlaceDistance work it out from the saved
	 * device location.
	 */
	private float placeDistance;
	private MenuItem menuItem;
	private ProgressDialog progressDialog;

	/**
	 * Comments per page in each request; COMMENT_CHAR_LIMIT is the largest trimmed comment length
	 * that validateComment accepts.
	 */
	private static final int PAGE_SIZE = 10;
	private static final int COMMENT_CHAR_LIMIT = 1500;
	/**
	 * Index of the last comment page requested. The scroll listener increments it before each
	 * request, and clearList resets it to 0.
	 */
	private int mNextComments = 0;
	private UserEntity userEntity = new UserEntity();
	private DateUtils compareDate = new DateUtils();
	/**
	 * Set before a reload. successListener uses it to rewrite the name and title from the server
	 * answer, then clears it.
	 */
	private boolean refresh = false;
	/**
	 * Lets the "no comments" view be added only once after each reset, so later empty pages add
	 * nothing.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Set by the send button so that the next setComment call inserts its view at the top; it is
	 * cleared after that one insert.
	 */
	private boolean newPostComment = false;
	private boolean mIsAlreadyLoadingComments = false;
	/**
	 * Comments currently shown. loadInitialPlaceComments creates it anew, and clearList empties
	 * it.
	 */
	private ArrayList<PlaceComment> mPlaceCommentsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_place);
		// Registered before anything else and unregistered in onDestroy, so the receiver is also
		// removed when loadInitialPlaceInfo finishes the screen early.
		initBroadcast();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		mContext = this;
		mPicasso = Picasso.with(this);
		mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		// Size in pixels from a dimension resource, used in the place avatar URL.
		avatar_size = (int) mContext.getResources().getDimension(R.dimen.avatar_dimension_list);

		// loadPlaceDistance reads the saved LAST_LAT and LAST_LONG strings from these preferences.
		mSharedPref = SharedPreferencesHelper.getDefaultSharedPreferences(Application.getInstance());

		intent = getIntent();
		placeId = intent.getLongExtra(PLACE_ID_EXTRA, -1);
		placeDistance = intent.getFloatExtra(PLACE_DISTANCE_EXTRA, -1f);

		// Order matters: loadUser fills userEntity, and initViews builds holder, which
		// showProgress and loadInitialPlaceInfo both use.
		loadUser();
		initViews();
		// The spinner stays up and the content stays hidden until successListener calls
		// showProgress(false).
		showProgress(true);
		loadInitialPlaceInfo();
		// Without a place id the screen is closing, and none of the steps below may run.
		if (isFinishing()) {
			return;
		}
		setControllers();

		// Replaces the listener that initViews set on the offline panel. A tap now sets refresh
		// and requests the whole place again, so the answer rewrites the name and title.
		holder.noInternet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				refresh = true;
				getPlace();
			}
		});


		// First place request. The answer goes to successListener, and a failure goes to
		// errorListener, which closes the screen.
		getPlace();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, for example after a chat, so the SAC state and
		// distance are redrawn. Until the server answer supplies an attendant user name, the SAC
		// button layout stays hidden.
		LoadPlaceSAC();
		loadPlaceDistance();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initBroadcast.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.like_btn_layout:
				likeUnlikePlace();
				break;
			case R.id.wifi_btn_layout:
				// The Wi-Fi layout is shown only when the place has a "wi-fi" service (see
				// loadOfflineData). Its parameters appear as HTML in an info dialog, and only when
				// there are any.
				PlaceResponse.ServicePlaceResponse wifiService = mPlace.getService("wi-fi");
				if (wifiService.hasParameters()) {
					String tip = wifiService.getParametersHtml();
					MyPushAlertDialog dialog = new MyPushAlertDialog(this, null, null, null, null);
					dialog.showInfo(wifiService.getName(), tip, true);
				}
				break;
			case R.id.sac_btn_layout:
				// Refreshes message first, because whether a confirmation is needed depends on it.
				getLastSacMessage();
				// If the current user is the attendant, a toast is shown instead of opening a chat
				// with themselves.
				boolean attendanceIsMe = UserDbHelper.getUser().getUserName().equals(mPlace.getPlace().getAttendentUserName());
				if (attendanceIsMe) {
					Toast.makeText(this, R.string.it_s_me_sac, Toast.LENGTH_SHORT).show();
				} else {
					DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent chatIntent = ContactChatViewer.createIntent(PlaceActivity.this, XmppManager.getCurrentXmppAccount(),
									XmppManager.getXmppUser(mPlace.getPlace().getAttendentUserName()));
							startActivity(chatIntent);
						}
					};
					// With no earlier message to the attendant, the user confirms first. With an
					// existing conversation, the positive listener is called directly with a null
					// dialog, which its body never reads.
					if (message == null) {
						MyPushAlertDialog dialog = new MyPushAlertDialog(this, getString(R.string.button_try_again), positive, null, null);
						dialog.showWarning(R.string.sac_init_confirmation, R.string.sac_title);
					} else {
						positive.onClick(null, 0);
					}
				}
				break;

			case R.id.activityPlaceDetailCreateCommentImageButton:
				// Disabled to block double posting. onTextChanged re-enables it when the text
				// changes, and clearing the field after a successful post keeps it disabled.
				holder.mCreateCommentImageButton.setEnabled(false);
				// Set before posting so the first comment view added by the following reload goes
				// to the top of the list.
				this.newPostComment = true;
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				postNewComment();
				break;
			case R.id.no_internet_connection:
				// Retries the first comment page.
				loadPlaceComments(0);

				break;
			default:
				break;
		}
	}

	private void initViews() {
		holder = new Holder(this);
		// Nested scrolling is enabled only on API 21 and above.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			holder.mNestedScrollView.setNestedScrollingEnabled(true);
		}
		// When connected, the offline panel is hidden. Otherwise it keeps its layout visibility
		// until getPlace or loadPlaceComments shows it.
		if (Utils.isConnectInternet(this)) {
			hiddenInternetData(false);
		}
		holder.noInternet.setOnClickListener(this);
		holder.mCommentEditText.addTextChangedListener(this);
		holder.mCreateCommentImageButton.setOnClickListener(this);
	}

	private void loadUser() {
		this.userEntity = UserDbHelper.getUser();
	}

	private void getPlace() {
		if (Utils.isConnectInternet(this)) {
			hiddenInternetData(false);
			// The action bar is hidden during the request, and loadOfflineData shows it again.
			holder.mLikeSacWifiBarLayout.setVisibility(View.GONE);
			holder.mGenericProgressBar.setVisibility(View.VISIBLE);
			// Reads the id from mPlace, so loadInitialPlaceInfo must have built the placeholder
			// first. On refresh it builds a new one just before.
			MyPushServicesHelper.getPlace(mPlace.getPlace().getId(), successListener, errorListener, VOLLEY_TAG);
		}else{
			// Offline: the panel is shown and the spinner hidden, while the content stays hidden
			// from the earlier showProgress(true) until a retry succeeds.
			hiddenInternetData(true);
		}
	}

	private void loadInitialPlaceInfo() {

		// Finishing here is what makes onCreate stop at its isFinishing check.
		if ((getIntent().getExtras() == null) || (placeId < 0)) {
			finish();
			return;
		}

		// The placeholder carries only the id and name, which is enough for the id-based banner,
		// avatar and comment loads before the server answers.
		mPlace = new PlaceResponse();
		mPlace.setPlace(new PlaceEntity());
		mPlace.getPlace().setId(placeId);
		// Started with the id alone, the name stays empty until the place's answer brings it.
		mPlace.getPlace().setName(intent.getStringExtra(PLACE_DETAILS_EXTRA) != null ? intent.getStringExtra(PLACE_DETAILS_EXTRA) : "");
		getSupportActionBar().setTitle(mPlace.getPlace().getName().toUpperCase());

		loadPlaceName();
		loadPlaceBanner();
		loadPlaceAvatar();
		// Creates a new comment list, requests page 0 and installs the scroll listener. If a page
		// request is still running, the guard in loadPlaceComments skips this page-0 request.
		loadInitialPlaceComments();
	}

	/**
	 * Fills the fields that need the full server answer. Each helper catches its own errors, but
	 * the outer catch covers LoadPlaceSAC and the Wi-Fi line; an exception there skips the steps
	 * after it.
	 */
	private void loadOfflineData() {
		try {
			// Shows the action bar that getPlace hid.
			holder.mLikeSacWifiBarLayout.setVisibility(View.VISIBLE);
			loadPlaceCategory();
			loadPlaceLiked();
			LoadPlaceSAC();
			holder.mWifiLayout.setVisibility(!mPlace.hasService("wi-fi") ? View.GONE : View.VISIBLE);
			loadPlaceLikesAndComments();
			loadPlaceDistance();
			loadPlaceAddress();
			loadPlaceDescription();
			loadPlaceGallery();
			loadPlaceServices();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setControllers() {
		holder.mLikedLayout.setOnClickListener(this);
		holder.mWifiLayout.setOnClickListener(this);
		holder.mSacBtnLayout.setOnClickListener(this);
	}

	private void refreshLayout() {
		// Acts only when refresh is set, and both callers set it first. refresh stays true until
		// successListener rewrites the name and title from the answer.
		if (refresh) {
			showProgress(true);
			// Runs before the images reload, since their URLs carry the suffix from
			// ProfileImageCacheManager.
			ProfileImageCacheManager.updateCurrentProfileVersion();
			loadInitialPlaceInfo();
			getPlace();
		}
	}

	/**
	 * The distance is in meters, as loadPlaceDistance reads it; for example, 1500f shows as
	 * "1.50KM".
	 */
	public static Intent getActivityIntent(Activity activity, String placeName, long placeId, float distance) {
		Intent intent = getActivityIntent(activity, placeName, placeId);
		intent.putExtra(PLACE_DISTANCE_EXTRA, distance);
		return intent;
	}

	/**
	 * The name extra becomes the title at once in loadInitialPlaceInfo, before the server answers.
	 */
	public static Intent getActivityIntent(Activity activity, String placeName, long placeId) {
		Intent intent = new Intent(activity, PlaceActivity.class);
		intent.putExtra(PLACE_DETAILS_EXTRA, placeName);
		intent.putExtra(PLACE_ID_EXTRA, placeId);
		return intent;
	}

	/**
	 * Without a name extra, the name and title are shown once the place's answer arrives.
	 */
	public static Intent getActivityIntent(Activity activity, long placeId) {
		Intent intent = new Intent(activity, PlaceActivity.class);
		intent.putExtra(PLACE_ID_EXTRA, placeId);
		return intent;
	}

	private void loadPlaceBanner() {
		try {
			// Banner URL by place id plus the version suffix, loaded at low priority and blurred
			// by BlurTransformation.
			String url = MyPushServicesHelper.getPlaceBannerUrl(mPlace.getPlace().getId());
			url += ProfileImageCacheManager.getCurrentProfileVersionUrlSufix();
			mPicasso.load(url)
					.priority(Picasso.Priority.LOW)
					.transform(new BlurTransformation(this))
					.tag(PICASSO_TAG)
					.into(holder.mBanner);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadPlaceAvatar() {
		try {

			// The placeholder is set directly and also passed to Picasso, so the view shows it at
			// once and keeps it while the image loads.
			Drawable placeholder = ResourcesCompat.getDrawable( MyPushApplication.getInstance().getResources(), R.drawable.v2_empty_icon_default, null);

			holder.mAvatar.setImageDrawable(placeholder);

			// The avatar URL asks for avatar_size pixels, the dimension read in onCreate.
			String url = MyPushServicesHelper.getPlaceAvatarUrl(mPlace.getPlace().getId(), avatar_size);
			url += ProfileImageCacheManager.getCurrentProfileVersionUrlSufix();
			mPicasso.load(url)
					.priority(Picasso.Priority.LOW)
					.placeholder(placeholder)
					.tag(PICASSO_TAG)
					.into(holder.mAvatar);


		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadPlaceName() {
		try {
			// Upper-cased to match the toolbar title. The catch covers a null name.
			holder.mName.setText(mPlace.getPlace().getName().toUpperCase());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadPlaceCategory() {
		try {
			holder.mCategory.setText(mPlace.getPlace().getCategory().getName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadPlaceLiked() {
		try {
			// The drawable and label follow mPlace.isLiked(). likeUnlikePlace also calls this
			// after changing the like count and the liking flag.
			holder.mLiked.setBackgroundResource(mPlace.isLiked() ? R.drawable.v2_fragment_main_feed_list_social_actions_like_blue : R.drawable.gostei_local);
			holder.mLikedText.setText(mPlace.isLiked() ? R.string.liked_channel : R.string.like);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void LoadPlaceSAC() {
		getLastSacMessage();
		// Refreshes message, sets the button image, and shows the layout only when the place has a
		// non-empty attendant user name; a null mPlace hides it.
		holder.mSacBtn.setBackgroundResource(mPlace != null && message != null ? R.drawable.sac_local : R.drawable.sac_local);
		holder.mSacBtnLayout.setVisibility(mPlace != null && !TextUtils.isEmpty(mPlace.getPlace().getAttendentUserName()) ? View.VISIBLE : View.GONE);
	}

	private void loadPlaceLikesAndComments() {
		try {
			// Exactly 1 uses the singular text. Any other count, 0 included, fills {quantity} in
			// the plural text, so 3 likes become the plural text with "3".
			if (mPlace.getLikes() == 1) {
				holder.mLikes.setText(R.string.generic_singular_liked_text);
			} else {
				holder.mLikes.setText(getString(R.string.generic_plural_liked_text).replace("{quantity}", Long.toString(mPlace.getLikes())));
			}

			// Counts the comments carried in the place answer, not the paged mPlaceCommentsList.
			if (mPlace.getComments().size() == 1) {
				holder.mComments.setText(R.string.generic_singular_comment_text);
			} else {
				holder.mComments.setText(getString(R.string.generic_plural_comment_text).replace("{quantity}", Integer.toString(mPlace.getComments().size())));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadPlaceDistance() {
		// A distance over 1000 m shows as kilometres with two decimals, and anything else as
		// rounded meters: 1500 gives "1.50KM", 850.4 gives "850M", 1000 gives "1000M".
		// String.format uses the default locale, so the decimal separator follows it.
		if (placeDistance != -1) {
			if (placeDistance > 1000) {
				holder.mDistance.setText(String.format("%.2fKM", placeDistance / 1000));
			} else {
				holder.mDistance.setText(String.format("%dM", Math.round(placeDistance)));
			}
		} else {
			try {
				// Without an intent distance, the saved location is read as strings that default
				// to "0". A zero coordinate on either side counts as unknown and leaves the text
				// blank.
				Double savedLat = Double.parseDouble(mSharedPref.getString("LAST_LAT", "0"));
				Double savedLong = Double.parseDouble(mSharedPref.getString("LAST_LONG", "0"));

				if ((savedLat != 0) && (savedLong != 0) &&
						(mPlace.getPlace().getLatitudeDouble() != 0) &&
						(mPlace.getPlace().getLongitudeDouble() != 0)) {
					// Haversine distance in km: above 1 km it shows as "%.2fKM", otherwise as
					// meters with one decimal, so 0.35 km gives "350.0M".
					double distanceInKm = LocationUtils.HaversineInKM(savedLat, savedLong, mPlace.getPlace().getLatitudeDouble(), mPlace.getPlace().getLongitudeDouble());
					if (distanceInKm > 1) {
						holder.mDistance.setText(String.format("%.2fKM", distanceInKm));
					} else {
						holder.mDistance.setText(String.format("%.1fM", distanceInKm * 1000));
					}
				} else {
					holder.mDistance.setText("");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void loadPlaceAddress() {
		try {
			holder.mAddress.setText(mPlace.getPlace().getAddress());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadPlaceDescription() {
		try {

			holder.mDescription.setText(mPlace.getPlace().getDescription());


		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadPlaceServices() {
		try {
			// The list holds the named services first, then the custom services. Without services
			// the section keeps its layout visibility.
			if (mPlace.hasServices()) {
				List<String> services = new ArrayList<String>();
				for (PlaceResponse.ServicePlaceResponse service : mPlace.getServicesValues()) {
					services.add(service.getName());
				}

				for (ServiceKeywordDTO customService : mPlace.getCustomServices()) {
					services.add(customService.getName());
				}

				createServicesList(services);

				holder.mServicesLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private void createServicesList(List<String> services) {

		try {
			// Both columns are emptied first, so a refresh does not add duplicates.
			if (holder.mServicesLayoutRight.getChildCount() > 0) {
				holder.mServicesLayoutRight.removeAllViews();
			}

			if (holder.mServicesLayoutLeft.getChildCount() > 0) {
				holder.mServicesLayoutLeft.removeAllViews();
			}

			for (int i = 0; i < services.size(); i++) {
				LinearLayout inflatedLayout = (LinearLayout) mInflater.inflate(R.layout.v2_services_item, null);
				TextView textView = (TextView) inflatedLayout.findViewById(R.id.service_item);
				textView.setText(services.get(i));
				// Even indices go to the left column and odd ones to the right, so [A, B, C] gives
				// A and C on the left and B on the right.
				if (i % 2 == 0) {
					holder.mServicesLayoutLeft.addView(inflatedLayout);
				} else {
					holder.mServicesLayoutRight.addView(inflatedLayout);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadPlaceGallery() {
		try {

			// Two URL lists are built from the same keys: imgsUrl, without the version suffix, for
			// the full-screen viewer, and suffixed URLs for the thumbnails.
			if (mPlace.getPhotoKeys().size() != 0) {
				String photo;
				mGalleryList = new ArrayList<>();
				for (String key : mPlace.getPhotoKeys()) {
					photo = PlaceContentInflater.getPlacePhotoUrl(this, mPlace.getPlace().getId(), key);
					mGalleryList.add(photo);
				}

				// One intent is shared by every thumbnail, and each click sets "currentImage" on
				// it just before starting it.
				final Intent openImageIntent = new Intent(mContext.getApplicationContext(), FullScreenViewActivity.class);
				mExtras = new Bundle();
				mExtras.putStringArrayList("imgsUrl", mGalleryList);
				openImageIntent.putExtras(mExtras);

				// The row is emptied first so a refresh does not add duplicates.
				if (holder.mGalleryLinearLayout.getChildCount() > 0) {
					holder.mGalleryLinearLayout.removeAllViews();
				}

				for (String key : mPlace.getPhotoKeys()) {
					photo = PlaceContentInflater.getPlacePhotoUrl(this, mPlace.getPlace().getId(), key);
					photo += ProfileImageCacheManager.getCurrentProfileVersionUrlSufix();

					LinearLayout imageLayout = createImageGallery(photo, openImageIntent);

					// A null layout means inflation or loading threw, and that thumbnail is
					// skipped.
					if (imageLayout != null) {
						holder.mGalleryLinearLayout.addView(imageLayout);
					}
				}

				holder.mImageGalleryLinearLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private LinearLayout createImageGallery(final String image, final Intent intent) {
		LinearLayout imageLayout = null;

		try {
			imageLayout = (LinearLayout) mInflater.inflate(R.layout.v2_gallery_img_item, null);

			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imagePlaceGalleryItem);
            /* Checks if has previously instance of picasso */
			Picasso picassoInstance = Picasso.with(this) != null ? Picasso.with(this) : mPicasso;
			picassoInstance.load(image)
					.fit()
					.priority(Picasso.Priority.HIGH)
					.centerCrop()
					.tag(PICASSO_TAG)
					.into(imageView);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The image view's grandparent is the inflated item layout, and its index in
					// the gallery row gives the position passed as "currentImage".
					LinearLayout parent = (LinearLayout) ((ViewGroup) imageView.getParent()).getParent();
					int position = holder.mGalleryLinearLayout.indexOfChild(parent);
					intent.putExtra("currentImage", position);
					mContext.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			imageLayout = null;
		}

		return imageLayout;
	}

	private void showProgress(boolean showProgress) {
		// Switches between the spinner and the content. The showProgress(int) overload instead
		// opens a modal dialog for channel association.
		if (showProgress) {
			holder.mGenericProgressBar.setVisibility(View.VISIBLE);
			holder.mContentPlaceLinearLayout.setVisibility(View.GONE);
		} else {
			holder.mGenericProgressBar.setVisibility(View.GONE);
			holder.mContentPlaceLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void likeUnlikePlace() {
		// The liking flag blocks a second tap while a request runs. The direction comes from the
		// current isLiked state.
		if ((mPlace != null) && !mPlace.isLiking()) {
			final boolean liking = !mPlace.isLiked();
			// The count changes at once and the failure path undoes it by the opposite step. With
			// 5 likes and not liked, it shows 6, and an error brings it back to 5.
			mPlace.setLikes(mPlace.getLikes() + (liking ? 1 : -1));
			mPlace.setLiking(true);
			loadPlaceLiked();


			AuthErrorListener errorListener = new AuthErrorListener() {
				@Override
				public void onAuthErrorResponse(VolleyError error) {
					mPlace.setLikes(mPlace.getLikes() + (liking ? -1 : 1));
					mPlace.setLiking(false);
					loadPlaceLiked();
					loadPlaceLikesAndComments();
					Toast.makeText(PlaceActivity.this, getString(R.string.like_send_error), Toast.LENGTH_SHORT).show();
				}
			};

			Response.Listener<PlaceLikeComment> listener = new Response.Listener<PlaceLikeComment>() {
				@Override
				public void onResponse(PlaceLikeComment response) {
					// On success the server values overwrite the local count and flags, and the
					// liking flag is cleared.
					mPlace.setLikes(response.getLikes());
					mPlace.setLiked(response.isLiked());
					mPlace.setCommented(response.isCommented());
					mPlace.setLiking(false);
					loadPlaceLiked();
					loadPlaceLikesAndComments();
				}
			};

			PlacesWebServiceHelper.likeUnlikePlace(this, mPlace.getPlace().getId(), liking, listener, errorListener, mPlace);
		}
	}

	private void getLastSacMessage() {
		// Looks up the last chat message from the current chat account with the attendant's chat
		// user. Without an attendant, message is cleared.
		if ((mPlace != null) && !TextUtils.isEmpty(mPlace.getPlace().getAttendentUserName())) {
			message = MessageManager.getInstance()
					.getLastUserMessage(XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(mPlace.getPlace().getAttendentUserName()));

		} else {
			message = null;
		}
	}


	private void loadInitialPlaceComments() {
		mPlaceCommentsList = new ArrayList<>();
		loadPlaceComments(0);

		holder.mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

				// The bottom is reached when scrollY equals the content height minus the viewport
				// height; with content 2400 and viewport 1600, that is scrollY 800. The page index
				// is incremented before the request.
				if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
					loadPlaceComments(++mNextComments);
				}
			}
		});
	}

	public void loadPlaceComments(final int page) {
		// Guards against overlapping page requests. The flag is set before the request and cleared
		// when it answers, with success or failure.
		if (!mIsAlreadyLoadingComments) {
			// Offline: with nothing shown, the list is hidden and the offline and no-comments
			// panels appear. With comments already shown, only a toast appears.
			if (Utils.isConnectInternet(this)) {
				hiddenInternetData(false);
				mIsAlreadyLoadingComments = true;
				MyPushServicesHelper.getPlaceComments(this.placeId, COMMENTS_ORDER_DESC, page, PAGE_SIZE,
						new Response.Listener<List<PlaceComment>>() {
					@Override
					public void onResponse(List<PlaceComment> response) {
						// The first page replaces the comments shown, whichever step asked for it.
						if (page == 0) {
							clearList();
						}
						// An empty answer adds the "no comments" view only on the first load after
						// a reset. An empty later page, such as page 2, adds nothing.
						if ((response.size() == 0) && isFirstLoad) {
							View view = mInflater.inflate(R.layout.v2_no_comments_place, null);
							holder.mCommentsLinearLayout.addView(view);
							isFirstLoad = false;
						} else if (response.size() > 0) {
							isFirstLoad = false;
							for (PlaceComment comment : response) {
								mPlaceCommentsList.add(comment);
								// Each comment is kept in the list and inflated into its own row
								// by setComment.
								setComment(comment);
							}
						}

						mIsAlreadyLoadingComments = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure a message and the no-comments layout are shown, and the flag
						// is cleared so a later scroll or tap can retry.
						ToastOrSnackBarMessageHelper.makeLongMessageAndShow(mContext, holder.mContentRelativeLayout,
								MyPushApplication.getInstance().getResources().getString(
										R.string.place_detail_activity_loading_comments_error));
						holder.mNoCommentsLinearLayout.setVisibility(View.VISIBLE);
						mIsAlreadyLoadingComments = false;
					}
				}, TAG);
			} else if (mPlaceCommentsList.size() == 0) {
				holder.mCommentsLinearLayout.setVisibility(View.GONE);
				hiddenInternetData(true);
				holder.mNoCommentsLinearLayout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setComment(final PlaceComment item) {
		View convertView;
		convertView = mInflater.inflate(R.layout.v2_activity_push_detail_comment_item, null);

		final HolderComment holderComment = new HolderComment(convertView, item);
		convertView.setTag(holderComment);

		// Display name order: first and last name through the full-name template, then the first
		// name alone, then the user name, each through the username template, and otherwise blank.
		if ((item.getFirstName() != null && !item.getFirstName().equals(""))
				&& (item.getLastName() != null && !item.getLastName().equals(""))) {
			String fullName = MyPushApplication.getInstance().getResources().getString(R.string.generic_full_name_text)
					.replace("{firstName}", item.getFirstName())
					.replace("{lastName}", item.getLastName());

			holderComment.userNameTextView.setText(fullName);
		} else if ((item.getFirstName() != null) && (!item.getFirstName().equals(""))) {
			String firstName = MyPushApplication.getInstance().getResources().getString(R.string.generic_username_text_simple)
					.replace("{username}", item.getFirstName());

			holderComment.userNameTextView.setText(firstName);
		} else if ((item.getUserName() != null) && (!item.getUserName().equals(""))) {
			String userName = MyPushApplication.getInstance().getResources().getString(R.string.generic_username_text_simple)
					.replace("{username}", item.getUserName());

			holderComment.userNameTextView.setText(userName);
		} else {
			holderComment.userNameTextView.setText("");
		}

		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		Calendar calNow = Calendar.getInstance();
		cal.setTime(item.getCommentDate());
		calNow.setTime(now);

		String commentDate;

		// A comment not made today shows as day/month/year. A comment made today shows as
		// hour:minute, so 9:07 gives "09:07". Calendar.MONTH is zero-based, hence the +1.
		if (!this.compareDate.isToday(cal)) {
			String day = numberToString(cal.get(Calendar.DAY_OF_MONTH));
			String month = numberToString(cal.get(Calendar.MONTH) + 1);
			String year = numberToString(cal.get(Calendar.YEAR));
			commentDate = String.format("%s/%s/%s", day, month, year);
		} else {
			String hour = numberToString(cal.get(Calendar.HOUR_OF_DAY));
			String minute = numberToString(cal.get(Calendar.MINUTE));
			commentDate = String.format("%s:%s", hour, minute);
		}

		holderComment.commentDateTextView.setText(commentDate);
		holderComment.commentContentTextView.setText(item.getComment());

		/* Checks if has previously instance of picasso */
		Picasso picasso = Picasso.with(this) != null ? Picasso.with(this) : mPicasso;
		// Commenter avatars load at AVATAR_SIZE pixels and are cropped to a circle by
		// CircleTransform.
		picasso.load(MyPushServicesHelper.getUserAvatarUrl(item.getUserId(), AVATAR_SIZE))
				.priority(Picasso.Priority.HIGH)
				.transform(new CircleTransform())
				.tag(PICASSO_TAG)
				.into(holderComment.userAvatarImageView);

		// The options button appears only on the current user's own comments.
		if (item.getUserId() == UserDbHelper.getUser().getId()) {
			holderComment.commentOptionsImageButton.setVisibility(View.VISIBLE);
		} else {
			holderComment.commentOptionsImageButton.setVisibility(View.GONE);
		}

		// Replaces the listener that HolderComment's constructor set on the same button.
		holderComment.commentOptionsImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleCommentClick(v, item);
			}
		});


		// The newly posted comment's reload puts its first row at the top, and the rest are
		// appended.
		if (this.newPostComment) {
			holder.mCommentsLinearLayout.addView(convertView, 0);
			this.newPostComment = false;
		} else {
			holder.mCommentsLinearLayout.addView(convertView);
		}
	}

	private void handleCommentClick(View v, final PlaceComment comment) {
		PopupMenu popup = new PopupMenu(mContext, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.v2_comment_options, popup.getMenu());
		// The popup is shown before its listeners are attached, which works because item clicks
		// only happen after this method returns.
		popup.show();

		Menu menu = popup.getMenu();
		MenuItem editItem = menu.findItem(R.id.activityPushDetailEditCommentMenuItem);
		MenuItem deleteItem = menu.findItem(R.id.activityPushDetailDeleteCommentMenuItem);

		View view = new View(mContext);

		MenuItem.OnMenuItemClickListener menuListener = new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				boolean handled = true;
				int id = item.getItemId();
				if (id == R.id.activityPushDetailEditCommentMenuItem) {
					// The page-0 reload here runs when the edit dialog opens. The edited text
					// appears through the reload in updateComment's success handler.
					editPlaceComment(comment);
					loadPlaceComments(0);
				} else if (id == R.id.activityPushDetailDeleteCommentMenuItem) {
					askForDelete(comment.getId());

				} else {
					handled = false;
				}
				return handled;
			}
		};

		editItem.setActionView(view);
		editItem.setOnMenuItemClickListener(menuListener);
		deleteItem.setActionView(view);
		deleteItem.setOnMenuItemClickListener(menuListener);
	}

	private String numberToString(int number) {

		// Pads one-digit values to two characters, so 7 gives "07" and 12 gives "12".
		if (number < 10) {
			return "0" + number;
		}

		return String.valueOf(number);
	}

	private void deletePlaceComment(long commentId) {
		// Offline, nothing happens. A false answer or a failure leaves the list as it is.
		if (Utils.isConnectInternet(this)) {
			MyPushServicesHelper.deletePlaceComment(commentId, new Response.Listener<Boolean>() {
				@Override
				public void onResponse(Boolean response) {
					if (response) {
						// After a true answer the list is reset, the place-commented broadcast
						// goes out for the place id, and page 0 reloads.
						if (mPlaceCommentsList != null && mPlaceCommentsList.size() > 0) {
							clearList();
						}
						MyPushLocalBroadcastManager.broadcastPushCommented(PlaceActivity.this, mPlace.getPlace().getId());
						loadPlaceComments(0);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			}, TAG);
		}
	}

	private boolean validateComment() {
		boolean valid = true;
		// Accepts a trimmed text of 1 to COMMENT_CHAR_LIMIT characters. Blank text or 1501
		// characters sets the error on the field.
		if (this.holder.mCommentEditText == null || this.holder.mCommentEditText.getText() == null
				|| this.holder.mCommentEditText.getText().toString().trim().equals("")
				|| this.holder.mCommentEditText.getText().toString().trim().length() > COMMENT_CHAR_LIMIT) {
			this.holder.mCommentEditText.setError(getResources().getString(R.string.push_detail_activity_invalid_comment_format_error));
			valid = false;
		}

		return valid;
	}

	private void postNewComment() {
		boolean valid = validateComment();
		try {
			if (valid) {
				String author;
				// The author text comes from userEntity, loaded in onCreate: first and last name
				// through the full-name template, then the first name, then the user name.
				if ((this.userEntity.getFirstName() != null && !this.userEntity.getFirstName().equals(""))
						&& (this.userEntity.getLastName() != null && !this.userEntity.getLastName().equals(""))) {
					author = MyPushApplication.getInstance().getResources().getString(R.string.generic_full_name_text)
							.replace("{firstName}", this.userEntity.getFirstName())
							.replace("{lastName}", this.userEntity.getLastName());
				} else if (this.userEntity.getFirstName() != null && !this.userEntity.getFirstName().equals("")) {
					author = this.userEntity.getFirstName();
				} else {
					author = this.userEntity.getUserName();
				}

				String comment = this.holder.mCommentEditText.getText().toString().trim();
				// The user id is read again from UserDbHelper, while the author text comes from
				// userEntity.
				PlaceComment placeComment = new PlaceComment(
						UserDbHelper.getUser().getId(),
						author,
						this.mPlace.getPlace().getId(),
						comment
				);

				MyPushServicesHelper.createPlaceComment(placeComment, new Response.Listener<PlaceComment>() {
					@Override
					public void onResponse(PlaceComment response) {
						// Clearing the field also disables the send button through onTextChanged.
						// The comments then restart from page 0, and other screens are told that
						// the place was commented.
						holder.mCommentEditText.setText("");
						if (mPlaceCommentsList != null && mPlaceCommentsList.size() > 0) {
							clearList();
						}
						loadPlaceComments(0);
						MyPushLocalBroadcastManager.broadcastPushCommented(PlaceActivity.this, mPlace.getPlace().getId());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Snackbar.make(holder.mContentRelativeLayout, getResources().getString(
								R.string.push_detail_activity_new_comment_error), Snackbar.LENGTH_LONG).show();
					}
				}, TAG);
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			this.holder.mCommentEditText.setText("");
			Snackbar.make(this.holder.mContentRelativeLayout,
					getResources().getString(R.string.push_detail_activity_new_comment_error), Snackbar.LENGTH_LONG).show();
		}
	}

	private void updateComment(PlaceComment comment) {
		// The edited comment is sent only when online. On success the comments restart from page
		// 0, and otherwise a toast or snackbar explains the failure.
		if (Utils.isConnectInternet(this)) {
			MyPushServicesHelper.updatePlaceComment(comment, new Response.Listener<PlaceComment>() {
				@Override
				public void onResponse(PlaceComment response) {
					if (mPlaceCommentsList != null && mPlaceCommentsList.size() > 0) {
						clearList();
					}
					loadPlaceComments(0);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Snackbar.make(holder.mContentRelativeLayout, getResources().getString(
							R.string.push_detail_activity_comment_edit_error_text), Snackbar.LENGTH_LONG).show();
				}
			}, TAG);
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resets the list, the views, the page counter and the first-load flag together, so the
	 * comments are rebuilt from the first page.
	 */
	private void clearList() {
		mPlaceCommentsList.clear();
		holder.mCommentsLinearLayout.removeAllViews();
		mNextComments = 0;
		isFirstLoad = true;
	}

	public void editPlaceComment(PlaceComment comment) {
		EditCommentDialogFragment dialogFragment = EditCommentDialogFragment.newInstance(comment);
		// Not cancelable, so back or outside taps do not close it. It reports through
		// onDialogPositiveClick or onDialogNegativeClick.
		dialogFragment.setCancelable(false);
		dialogFragment.show(getSupportFragmentManager(), null);
	}

	public void askForDelete(final long commentId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(PlaceActivity.this);

		// A confirmation that cannot be cancelled: yes calls deletePlaceComment, no cancels the
		// dialog.
		builder.setTitle(R.string.push_detail_activity_delete_comment_option)
				.setMessage(R.string.push_detail_activity_comment_delete_message)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deletePlaceComment(commentId);
					}
				})
				.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onDialogPositiveClick(EditCommentDialogFragment dialog, PlaceComment comment) {
		// The update is sent first. Focus then leaves both text fields before the dialog is
		// dismissed.
		updateComment(comment);
		dialog.commentEditText.clearFocus();
		this.holder.mCommentEditText.clearFocus();
		dialog.dismiss();
	}

	@Override
	public void onDialogNegativeClick(EditCommentDialogFragment dialog) {
		dialog.commentEditText.clearFocus();
		this.holder.mCommentEditText.clearFocus();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// The send button is enabled only when the trimmed text is non-empty, so "   " keeps it
		// disabled.
		if (this.holder.mCommentEditText.getText().toString().trim().length() > 0) {
			holder.mCreateCommentImageButton.setEnabled(true);
		} else {
			holder.mCreateCommentImageButton.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Holder Comment Class
	 */

	private class HolderComment implements View.OnClickListener {
		public ImageView userAvatarImageView;
		public TextView userNameTextView;
		public TextView commentDateTextView;
		public TextView commentContentTextView;
		public ImageButton commentOptionsImageButton;

		public PlaceComment commentItem;
		public boolean isOwnComment;

		public HolderComment(View view, PlaceComment item) {
			userAvatarImageView = (ImageView) view.findViewById(R.id.activityPushDetailCommentAvatarImageView);
			userNameTextView = (TextView) view.findViewById(R.id.activityPushDetailCommentUsernameTextView);
			commentDateTextView = (TextView) view.findViewById(R.id.activityPushDetailCommentDateTextView);
			commentContentTextView = (TextView) view.findViewById(R.id.activityPushDetailCommentContentTextView);
			commentOptionsImageButton = (ImageButton) view.findViewById(R.id.activityPushDetailCommentOptionsButton);

			commentItem = item;
			// Computed the same way setComment decides whether the options button is visible.
			isOwnComment = item.getUserId() == UserDbHelper.getUser().getId();
			commentOptionsImageButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {


		}

	}

	/**
	 * Listeners
	 */

	Response.Listener<PlaceResponse> successListener = new Response.Listener<PlaceResponse>() {
		@Override
		public void onResponse(PlaceResponse response) {
			// Replaces the placeholder with the full answer. mountMenu needs mMenu, so it runs
			// only once the options menu exists.
			mPlace = response;
			if (mMenu != null) {
				mountMenu();
			}
			// On a refresh, or when the intent carried no name, the name and title are written from
			// the server data. Otherwise, on first load, they come from the intent extra.
			if (refresh || TextUtils.isEmpty(intent.getStringExtra(PLACE_DETAILS_EXTRA))) {
				loadPlaceName();
				getSupportActionBar().setTitle(mPlace.getPlace().getName().toUpperCase());
				refresh = false;
			}
			// loadOfflineData fills the fields that need the full answer; only then is the content
			// shown in place of the spinner.
			loadOfflineData();
			showProgress(false);
		}
	};


	AuthErrorListener errorListener = new AuthErrorListener() {
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			// A failed place request logs the parsed error, shows a toast and closes the screen.
			DebugLog.e(TAG, MyPushServicesHelper.parseErrorResponse(error, TAG));
			Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();
			finish();
		}
	};


	/**
	 * Holder class
	 */

	private class Holder {

		public final ImageView mBanner;
		public final ImageView mAvatar;
		public final TextView mName;
		public final TextView mCategory;
		public final ImageButton mLiked;
		public final TextView mLikedText;
		public final LinearLayout mWifiLayout;
		public final LinearLayout mLikeSacWifiBarLayout;
		public final LinearLayout mLikedLayout;
		public final LinearLayout mSacBtnLayout;
		public final ImageButton mSacBtn;
		public final RelativeLayout noInternet;
		public final RelativeLayout mGenericProgressBar;
		public final NestedScrollView mNestedScrollView;
		public final LinearLayout mContentPlaceLinearLayout;
		public final TextView mLikes;
		public final TextView mComments;
		public final TextView mDistance;
		public final TextView mAddress;
		public final TextView mDescription;
		public final LinearLayout mGalleryLinearLayout;
		public final LinearLayout mImageGalleryLinearLayout;
		public final LinearLayout mServicesLayout;
		public final LinearLayout mServicesLayoutLeft;
		public final LinearLayout mServicesLayoutRight;
		public final TextView mNoComments;
		public final RelativeLayout mContentRelativeLayout;
		public final LinearLayout mNoCommentsLinearLayout;
		public final LinearLayout mCommentsLinearLayout;
		public final ImageButton mCreateCommentImageButton;
		public final EditText mCommentEditText;


		/**
		 * Looks up every view once, after setContentView. The SAC button is searched inside its
		 * own layout.
		 */
		public Holder(PlaceActivity activity) {
			this.mBanner = (ImageView) activity.findViewById(R.id.banner);
			this.mAvatar = (ImageView) activity.findViewById(R.id.avatar);
			this.mName = (TextView) activity.findViewById(R.id.name);
			this.mCategory = (TextView) activity.findViewById(R.id.place_detail_category);
			this.mLiked = (ImageButton) activity.findViewById(R.id.like_btn);
			this.mLikedText = (TextView) activity.findViewById(R.id.like_btn_desc);
			this.mWifiLayout = (LinearLayout) activity.findViewById(R.id.wifi_btn_layout);
			this.mLikeSacWifiBarLayout = (LinearLayout) activity.findViewById(R.id.like_sac_wifi_bar);
			this.mLikedLayout = (LinearLayout) activity.findViewById(R.id.like_btn_layout);
			this.mSacBtnLayout = (LinearLayout) activity.findViewById(R.id.sac_btn_layout);
			this.mSacBtn = (ImageButton) mSacBtnLayout.findViewById(R.id.sac_btn);
			this.noInternet = (RelativeLayout) activity.findViewById(R.id.no_internet_connection);
			this.mGenericProgressBar = (RelativeLayout) activity.findViewById(R.id.genericProgressBar);
			this.mNestedScrollView = (NestedScrollView) activity.findViewById(R.id.nestedSrollView);
			this.mContentPlaceLinearLayout = (LinearLayout) activity.findViewById(R.id.contentPlace);
			this.mLikes = (TextView) activity.findViewById(R.id.place_detail_liked);
			this.mComments = (TextView) activity.findViewById(R.id.place_detail_comment);
			this.mDistance = (TextView) activity.findViewById(R.id.distance);
			this.mAddress = (TextView) activity.findViewById(R.id.place_detail_address);
			this.mDescription = (TextView) activity.findViewById(R.id.descriptionText);
			this.mGalleryLinearLayout = (LinearLayout) activity.findViewById(R.id.img_place_gallery);
			this.mImageGalleryLinearLayout = (LinearLayout) activity.findViewById(R.id.place_gallery);
			this.mServicesLayout = (LinearLayout) activity.findViewById(R.id.place_services);
			this.mServicesLayoutLeft = (LinearLayout) PlaceActivity.this.findViewById(R.id.service_list_left);
			this.mServicesLayoutRight = (LinearLayout) PlaceActivity.this.findViewById(R.id.service_list_right);
			this.mNoComments = (TextView) activity.findViewById(R.id.commentsParentEmptyHolder);
			this.mContentRelativeLayout = (RelativeLayout) activity.findViewById(R.id.activityPlaceDetailContentRelativeLayout);
			this.mNoCommentsLinearLayout = (LinearLayout) activity.findViewById(R.id.activityPlaceDetailNoCommentsLinearLayout);
			this.mCommentsLinearLayout = (LinearLayout) PlaceActivity.this.findViewById(R.id.placeCommentsLinearLayout);
			this.mCreateCommentImageButton = (ImageButton) activity.findViewById(R.id.activityPlaceDetailCreateCommentImageButton);
			this.mCommentEditText = (EditText) activity.findViewById(R.id.activityPlaceDetailCommentEditText);
		}
	}


	/**
	 * Menu
	 **/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.v2_menu_place, menu);

		// Every item starts hidden, and mountMenu later shows edit and delete for the place owner.
		mMenu = menu;
		unmountMenu();

		return true;
	}

	private void mountMenu() {
		// Only the owner, whose owner id equals the current user's id, gets the edit and delete
		// items.
		if (mPlace.getPlace().getOwnerId() == UserDbHelper.getUser().getId()) {
			menuItem = mMenu.findItem(R.id.action_edit_place);
			menuItem.setVisible(true);

			menuItem = mMenu.findItem(R.id.action_delete_place);
			menuItem.setVisible(true);
		}
	}

	private void unmountMenu() {
		for (int i = 0; i < mMenu.size(); i++) {
			mMenu.getItem(i).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// Edit opens ManagePlaceActivity for this place id, delete asks for confirmation first,
		// and home behaves like back.
		if (id == R.id.action_edit_place) {
			Intent intent = ManagePlaceActivity.getIntentToEditPlace(this, mPlace.getPlace().getId());
			startActivity(intent);
		} else if (id == R.id.action_delete_place) {
			askForDeletePlace();
		} else if (id == android.R.id.home) {
			onBackPressed();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void askForDeletePlace() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PlaceActivity.this);

		// A confirmation that cannot be cancelled; yes calls deletePlace.
		builder.setTitle(R.string.delete_place)
				.setMessage(R.string.place_detail_activity_comment_delete_place)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deletePlace();
					}
				})
				.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void deletePlace() {
		if (Utils.isConnectInternet(this)) {
			// A true answer shows a success toast, sends the deletion broadcast and closes the
			// screen. A false answer or a failure shows an error toast.
			MyPushServicesHelper.deletePlace(mPlace.getPlace().getId(), new Response.Listener<Boolean>() {
				@Override
				public void onResponse(Boolean response) {
					if (response) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.place_deleted_success), Toast.LENGTH_LONG).show();
						sendPlaceDeletedBroadcast();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_place_delete), Toast.LENGTH_LONG).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_place_delete), Toast.LENGTH_LONG).show();
				}
			}, TAG);
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A changed-data result from the comments screen reloads the whole place through
		// refreshLayout.
		if ((requestCode == CommentsActivity.REQUEST_CODE_SHOW_COMMENTS) &&
				(resultCode == CommentsActivity.RESPONSE_DATA_CHANGED)) {
			refresh = true;
			refreshLayout();
		}

		if (resultCode == Activity.RESULT_OK &&
				requestCode == ASSOCIATION_REQUEST_CODE) {
			// The selected channel arrives as JSON under the result key, and Gson parses it into a
			// ChannelEntity.
			Gson gson = new GsonBuilder().create();
			final ChannelEntity selectedChannel = gson.fromJson(data.getExtras().getString("SelectChannelsListActivity.SelectedChannelsResultKey"),
					new TypeToken<ChannelEntity>() {
					}.getType());

			DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					associatePlaceToChannel(selectedChannel);
				}
			};

			// The confirmation text is formatted with the place name and the channel name, and yes
			// calls associatePlaceToChannel.
			String confirmation = String.format(getString(R.string.associate_place_channel_confirmation), mPlace.getPlace().getName(), selectedChannel.getName());
			MyPushAlertDialog dialog = new MyPushAlertDialog(this, positive, null);
			dialog.showWarning(getString(R.string.associate_place_channel_confirmation_title), confirmation, true);
		}
	}

	private void associatePlaceToChannel(final ChannelEntity selectedChannel) {
		// A modal progress dialog stays up until the success or error listener dismisses it.
		showProgress(R.string.associate_place_channel_progress);
		AuthErrorListener errorListener = new AuthErrorListener() {
			@Override
			public void onAuthErrorResponse(VolleyError error) {
				dismissProgress();
				Toast.makeText(PlaceActivity.this, R.string.associate_place_channel_error, Toast.LENGTH_SHORT).show();
			}
		};

		Response.Listener<String> listener = new Response.Listener<String>() {


			@Override
			public void onResponse(String response) {
				dismissProgress();
				Toast.makeText(PlaceActivity.this, R.string.associate_place_channel_success, Toast.LENGTH_SHORT).show();
			}
		};

		ChannelWebServiceHelper.associatePlaceToChannel(this, selectedChannel.getId(), mPlace.getPlace().getId(), listener, errorListener, VOLLEY_TAG);
	}

	private void showProgress(int resource) {
		// setCancelable(false) stops back from cancelling the dialog itself, but this override
		// still finishes the activity when back is pressed.
		progressDialog = new ProgressDialog(this) {
			@Override
			public void onBackPressed() {
				super.onBackPressed();
				finish();
			}
		};
		progressDialog.setTitle(getString(R.string.group_loading_wait));
		progressDialog.setMessage(getString(resource));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			String message = intent.getStringExtra("message");
			// Acts only when the "message" extra equals "PLACE_EDITED"; the filter in
			// initBroadcast matches the same action.
			if ("PLACE_EDITED".equals(message)) {
				refresh = true;
				refreshLayout();
			}
		}
	};

	private void initBroadcast() {
		// Register mMessageReceiver to receive messages.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("PLACE_EDITED"));
	}

	private void sendPlaceDeletedBroadcast() {
		// The action and the "message" extra are both PLACE_DELETE_BROADCAST.
		Intent intent = new Intent(PLACE_DELETE_BROADCAST);
		intent.putExtra("message", PLACE_DELETE_BROADCAST);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void dismissProgress() {
		// The field is nulled after dismissal, so a second call does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showDialog() {
		// Shows the like-list dialog, which back or an outside tap can close.
		PushLikeListDialogFragment dialogFragment = new PushLikeListDialogFragment();
		dialogFragment.setCancelable(true);
		dialogFragment.show(getSupportFragmentManager(), null);
	}


	private void hiddenInternetData(boolean hiddenData)
	{
		// True shows the offline panel and hides the spinner. False only hides the panel and
		// leaves the spinner as it is.
		if(hiddenData){
			holder.noInternet.setVisibility(View.VISIBLE);
			holder.mGenericProgressBar.setVisibility(View.GONE);
		}else{
			holder.noInternet.setVisibility(View.GONE);
		}
	}
}
