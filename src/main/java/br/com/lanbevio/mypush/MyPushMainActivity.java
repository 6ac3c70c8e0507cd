package br.com.lanbevio.mypush;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.account.UserManager;
import br.com.lanbevio.mypush.adapter.MyPushPagerAdapter;
import br.com.lanbevio.mypush.adapter.NavDrawerListAdapter;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.ChannelManagerListener;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.view.ChannelTimeLineView;
import br.com.lanbevio.mypush.contact.ui.ContactsListActivity;
import br.com.lanbevio.mypush.execution.pushnotification.BadgeHelper;
import br.com.lanbevio.mypush.model.NavDrawerItem;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.util.FileCreationHelper;
import br.com.lanbevio.mypush.util.SlidingTabLayout;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.nearme.view.NearmeMapActivity;

import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;

import java.util.ArrayList;
import java.util.List;

public class MyPushMainActivity extends ActionBarActivity implements
		ChannelManagerListener {

	public static final String TAG = MyPushMainActivity.class.getSimpleName();
	/**
	 * Stored in the saved state so that recreating the activity, for example on rotation, does not
	 * forward the same shared content a second time.
	 */
	private final String SAVED_INSTANCE_STATE_CONSUMED_INTENT = "SAVED_INSTANCE_STATE_CONSUMED_INTENT";
	public static final int SCHEDULE = DrawMenuSelector.SCHEDULE.getValue();
	public static final int SUBSCRIBED = DrawMenuSelector.SUBSCRIBED
			.getValue();
	public static final int PROFILE = DrawMenuSelector.PROFILE.getValue();
	public static final int MY_CHANNELS = DrawMenuSelector.MY_CHANNELS
			.getValue();
	public static final int CONFIGURATION = DrawMenuSelector.CONFIGURATION
			.getValue();
	public static final int MESSAGES = DrawMenuSelector.MESSAGES.getValue();
	public static final int EXIT = DrawMenuSelector.EXIT.getValue();
	public static final String EXTRA_GO_FRAGMENT_INDEX = "EXTRA_GO_FRAGMENT_INDEX";
	public static final String EXTRA_GO_CHAT_TO = "EXTRA_GO_CHAT_TO";
	public static final String EXTRA_GO_CHAT_FROM = "EXTRA_GO_CHAT_FROM";
	public static final String EXTRA_FROM_LOGIN = "EXTRA_FROM_LOGIN";

	private MyPushMainActivityController mController;
	private ViewPager mViewPager;
	private MyPushPagerAdapter pagerAdapter;
	private SlidingTabLayout mSlidingTabLayout;

	public DrawerLayout drawerLayout;

	// slide menu
	private ActionBarDrawerToggle drawerToggle;
	private ImageView myPushImageLogo;
	public NavDrawerListAdapter adapter;
	private ListView leftDrawerList;
	private boolean drawerOpen = false;
	private int totalPushes = 0;
	private long totalMessages = 0;

	final Handler handler = new Handler();

	boolean fromLogin = false;
	boolean consumedIntent = false;
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String dado = intent.getStringExtra("message");

			if (dado.equals("CHANNEL_EDITED") || dado.equals("PLACE_EDITED")) {
				mController.searchFor(mController.getLastSearchText());

			} else if (dado.equals("clearedMessagesChannel")) {
				adapter.cleanMessages();

			} else if (dado.equals("totalMessagesUpdate")) {
				updateTitle();
			} else if (dado.equals("totalChatMessagesUpdate")) {
				// The sender's count arrives as an int extra and is widened into the long field,
				// with 0 when the extra is absent.
				totalMessages = intent.getIntExtra("totalChatMessagesUpdate",
						0);
				updateTitle();
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT,
				consumedIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// One receiver serves five actions, and the single unregister in onDestroy removes all
		// five registrations. The branch taken depends on the "message" extra, not on the action,
		// so a sender must set both to the same name.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("CHANNEL_EDITED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("PLACE_EDITED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("clearedMessagesChannel"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("totalMessagesUpdate"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("totalChatMessagesUpdate"));

		setContentView(R.layout.activity_my);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null) {
			toolbar.setTitle(R.string.app_name);

			setSupportActionBar(toolbar);

		}
		// initViews must run before initDrawer because the toggle needs drawerLayout, and the
		// toolbar must already be assigned for the toggle to attach its icon.
		initViews();
		initDrawer();
		mController = new MyPushMainActivityController(this);

		// ViewPager and its adapters use support library
		// fragments, so use getSupportFragmentManager.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new MyPushPagerAdapter(this, getSupportFragmentManager());
		mViewPager.setAdapter(pagerAdapter);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
		mSlidingTabLayout.setViewPager(mViewPager);

		// handle the registration within login

		if (getIntent().hasExtra(EXTRA_FROM_LOGIN)) {
			fromLogin = getIntent().getBooleanExtra(EXTRA_FROM_LOGIN, false);
		}
		DebugLog.d("MainActivity", "From login: " + fromLogin);
		// A fresh login has just registered the device, so device info is refreshed only on
		// ordinary entries.
		if (!fromLogin) {
			// try to update any time we enter the app
			UserManager.getInstance().updateDeviceInfo(this);
		}

		if (savedInstanceState != null) {
			consumedIntent = savedInstanceState
					.getBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT);
		}

		Intent intent = getIntent();
		String action_name = intent.getAction();
		String type = intent.getType();

		UserEntity user = UserDbHelper.getUser();
		// Reopening from the recents list hands back the original ACTION_SEND intent, so that
		// launch must not count as a new share.
		final boolean launchedFromHistory = intent != null
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;

		// A share is forwarded only once per intent and only for a logged-in user. Plain text goes
		// one way and every other MIME type is treated as a single image.
		if (!launchedFromHistory && !consumedIntent && user != null
				&& user.isLoggedIn() && action_name != null
				&& Intent.ACTION_SEND.equals(action_name) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent, type); // Handle text being sent
				// Clearing the action means a later read of this same intent no longer matches
				// ACTION_SEND.
				getIntent().setAction("");
			} else {
				handleSendImage(intent, type); // Handle single image being sent
				getIntent().setAction("");
			}

			consumedIntent = true;
		}

		if (user == null || !user.isLoggedIn()) {
			Intent intent_login = new Intent(this, MainActivity.class);

			intent_login.putExtra("SEND_INTENT", "sendIntent");
			intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);

			startActivity(intent_login);
			this.finish();

		}

		((MyPushApplication) MyPushApplication.getInstance()).initLocationService();
		((MyPushApplication) MyPushApplication.getInstance()).initScheduleService();
		updateTitle();
		ScheduleDbHelper.removeAllAlarms();

		// Preload data from the contacts list if user login from the screen of
		// login.
		if (fromLogin) {
			mController.getAllSilencedContacts();
		}
	}

	@Override
	protected void onStop() {	
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Later getIntent() calls here and in the share handlers must see the new intent, and the
		// consumed flag is reset for it.
		setIntent(intent);

		consumedIntent = false;

		Intent intent_send = getIntent();
		Bundle bundle = intent_send.getExtras();

		String action_name = intent_send.getAction();
		String type = intent_send.getType();

		UserEntity user = UserDbHelper.getUser();

		if (user != null && user.isLoggedIn()) {

			if (action_name != null && Intent.ACTION_SEND.equals(action_name)
					&& type != null) {
				if ("text/plain".equals(type)) {
					handleSendText(intent_send, type); // Handle text being sent
					getIntent().setAction("");
				} else {
					handleSendImage(intent_send, type); // Handle single image
														// being sent
					getIntent().setAction("");
				}

			}

		} else {
			Intent intent_login = new Intent(this, MainActivity.class);
			startActivity(intent_login);

		}

		if (bundle != null && !fromLogin && action_name != null
				&& action_name.equals("action_launch_fragment_1")) {
			// A missing index extra yields tab 0. The switch is delayed one second instead of
			// being made at once.
			final int tabIndex = bundle
					.getInt(MyPushMainActivity.EXTRA_GO_FRAGMENT_INDEX);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mViewPager.setCurrentItem(tabIndex);
				}
			}, 1000);
		}
	}

	/* Send and text or uri document to a contact */
	void handleSendText(Intent intent, String type) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		Uri txtDocUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// Shared text takes precedence over an attached stream when both are present.
		if (sharedText != null) {
			Intent i = new Intent(this, ContactsListActivity.class);
			i.putExtra("sharedText", sharedText);
			getIntent().setAction("");
			this.startActivity(i);
			finish();

		} else if (txtDocUri != null) {

			// The stream is copied through FileCreationHelper. If that yields null, nothing is
			// forwarded and this activity stays open.
			txtDocUri = FileCreationHelper.createFileFromUri(txtDocUri, type,
					this);

			if (txtDocUri != null) {

				Intent i = new Intent(this, ContactsListActivity.class);
				i.putExtra("txtDocUri", txtDocUri.toString());
				getIntent().setAction("");
				this.startActivity(i);
				finish();
			}

		}

	}

	/* Send and image to a contact */
	void handleSendImage(Intent intent, String type) {

		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

		imageUri = FileCreationHelper.createFileFromUri(imageUri, type, this);

		if (imageUri != null) {

			Intent i = new Intent(this, ContactsListActivity.class);
			i.putExtra("imageUri", imageUri.toString());
			getIntent().setAction("");
			this.startActivity(i);

			finish();
		}

	}

	/**
	 * Recomputes the tab labels. Tab 0 shows the sum of unread counts over recent channels, e.g.
	 * counts 2 and 3 give "Recente (5)", and tab 1 shows the chat total. A count of zero shows the
	 * bare label.
	 */
	private void updateTitle() {

		List<ChannelEntity> listChannel = ChannelDbHelper
				.getAllRecentChannels();
		totalPushes = 0;

		for (ChannelEntity channel : listChannel) {
			totalPushes += channel.getCount();
		}
		for (int i = 0; i < pagerAdapter.getCount(); i++) {

			// Tabs are found by a tag equal to their Integer position. A tab not yet laid out
			// returns null and is skipped.
			TextView t = (TextView) mSlidingTabLayout.findViewWithTag(i);
			if (t != null && t instanceof TextView) {
				if (i == MyPushPagerAdapter.RECENT_FRAGMENT_INDEX)
					t.setText(totalPushes > 0 ? "Recente (" + totalPushes + ")"
							: "Recente");
				if (i == MyPushPagerAdapter.CHATS_FRAGMENT_INDEX)
					t.setText(totalMessages > 0 ? "Conversas (" + totalMessages
							+ ")" : "Conversas");

			}
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer before it leaves the activity.
		if (drawerOpen) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mController.onResume();
		// This registration is paired with the removal in onPause, so data-change callbacks arrive
		// only while the activity is in the foreground.
		Application.getInstance().addUIListener(ChannelManagerListener.class,
				this);
		checkLoadingAnimation();
		BadgeHelper.clearBadgeCount(getApplicationContext());

	}

	@Override
	protected void onPause() {
		mController.onPause();
		handler.removeCallbacks(refreshingRun);
		Application.getInstance().removeUIListener(
				ChannelManagerListener.class, this);
		// Clears the action so that returning to this activity does not replay a share.
		getIntent().setAction("");
		super.onPause();
	}

	MenuItem refreshingItem;
	SearchView searchView;

	/**
	 * Any pending hide is cancelled first, so at most one timer is ever queued. Until the menu is
	 * inflated refreshingItem is null and this does nothing, which is why onCreateOptionsMenu
	 * calls it again.
	 */
	private void checkLoadingAnimation() {
		handler.removeCallbacks(refreshingRun);
		if (refreshingItem != null) {
			boolean isRefreshing = ChannelManager.getInstance()
					.isRefreshing();
			refreshingItem.setVisible(isRefreshing);
			if (isRefreshing) {
				// hide the progress indicator after 15 seconds at most
				handler.postDelayed(refreshingRun, 15000L);
			}
		}
	}

	private Runnable refreshingRun = new Runnable() {
		public void run() {
			if (refreshingItem != null) {
				refreshingItem.setVisible(false);
			}
		}
	};
	public NavDrawerItem messageItem;
	Toolbar toolbar;
	private MenuItem activityNearmeButton;

	private void initDrawer() {
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				drawerOpen = false;
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				View view = getCurrentFocus();
				if (view != null) {
					// Hides the soft keyboard so it does not stay over the open drawer.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				drawerOpen = true;
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
	}

	public void SelectItem(int possition) {
		leftDrawerList.setItemChecked(possition, true);

	}

	String[] navMenuTitles;
	private TypedArray navMenuIcons;
	private ArrayList<NavDrawerItem> navDrawerItems;

	private void initViews() {
		leftDrawerList = (ListView) findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		myPushImageLogo = (ImageView) drawerLayout
				.findViewById(R.id.imageView1);
		// new custom menu strings

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		navDrawerItems = new ArrayList<NavDrawerItem>();
		// Each drawer entry is looked up by its DrawMenuSelector value in both resource arrays.
		// The order added here is the list position handled by the click switch, 0 through 6, so
		// all of these must stay in step.
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[SCHEDULE],
				navMenuIcons.getResourceId(SCHEDULE, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[SUBSCRIBED],
				navMenuIcons.getResourceId(SUBSCRIBED, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[PROFILE],
				navMenuIcons.getResourceId(PROFILE, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MY_CHANNELS],
				navMenuIcons.getResourceId(MY_CHANNELS, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[CONFIGURATION],
				navMenuIcons.getResourceId(CONFIGURATION, -1)));
		messageItem = new NavDrawerItem(navMenuTitles[MESSAGES],
				navMenuIcons.getResourceId(MESSAGES, -1));
		navDrawerItems.add(messageItem);
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[EXIT], navMenuIcons
				.getResourceId(EXIT, -1)));
		// The typed array is read only above and is released once all icons have their ids.
		navMenuIcons.recycle();
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);

		myPushImageLogo.setOnClickListener(null);

		// Slide menu item click listener
		leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelectItem(position);
				switch (position) {
				case 0:
					mController.schedule();
					break;

				case 1:
					mController.subscribed();
					break;
				case 2:
					mController.profile();

					break;
				case 3:
					mController.ownerList();

					break;
				case 4:
					mController.configuration();

					break;
				// Messages
				case 5:
					Intent intent = new Intent(getApplicationContext(),
							ChannelTimeLineView.class);
					// Opens the timeline on the messages channel, whose id comes from a string
					// resource.
					intent.putExtra("idChannel",
							getResources().getString(
									R.string.main_toolbar_messages_id));
					startActivity(intent);
					break;

				case 6:
					final Context context = MyPushMainActivity.this;
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							MyPushMainActivity.this);
					// Logout runs only after confirmation. "No" merely dismisses the dialog.
					builder.setMessage(context.getString(R.string.logout_dialog_message ))
							.setTitle(context.getString(R.string.logout_dialog_title))
							.setCancelable(true)
							.setPositiveButton(context.getString(R.string.yes ),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											mController.logout();
										}
									})
							.setNegativeButton(context.getString(R.string.no ),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					break;
				}
				// Every selection, including the logout dialog, closes the drawer.
				drawerLayout.closeDrawers();
			}
		});

		leftDrawerList.setAdapter(adapter);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mypush_toolbar_button, menu);

		activityNearmeButton = menu.findItem(R.id.near_me_activity);

		refreshingItem = menu.findItem(R.id.airport_menuRefresh);
		refreshingItem.setActionView(R.layout.actionbar_indeterminate_progress);
		checkLoadingAnimation();

		mController.updateMessagesButtonCount();

		searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();

		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke re-runs the controller search. Returning false leaves the
				// default SearchView handling in place.
				mController.searchFor(newText);
				return false;
			}
		};

		searchView.setOnQueryTextListener(queryTextListener);
		searchView
				.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					// Collapsing the search restores the tab view and empties the query without
					// submitting it. The empty query also reaches onQueryTextChange.
					@Override
					public void onViewDetachedFromWindow(View v) {
						findViewById(R.id.slide_main).setVisibility(View.VISIBLE);
						findViewById(R.id.search_view).setVisibility(
								View.GONE);
						searchView.setQuery(null, false);
					}

					@Override
					public void onViewAttachedToWindow(View v) {
						// Expanding the search swaps the tab area for the search view and closes
						// the drawer.
						findViewById(R.id.slide_main).setVisibility(View.GONE);
						mController.updateCpfView();
						findViewById(R.id.search_view).setVisibility(
								View.VISIBLE);
						drawerLayout.closeDrawers();
					}
				});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		boolean value = true;

		switch (id) {
		case R.id.action_settings:
			break;

		case R.id.near_me_activity:			
			Intent intent = new Intent(getApplicationContext(),
					NearmeMapActivity.class);
			if (searchView.getQuery() != null
					&& !TextUtils.isEmpty(searchView.getQuery().toString())) {
			}
			startActivity(intent);
			break;

		default:
			// Anything else, including the toolbar's drawer icon, goes to the toggle first and
			// then to the superclass.
			if (drawerToggle.onOptionsItemSelected(item)) {
				value = true;
			} else {
				value = super.onOptionsItemSelected(item);
			}
			break;
		}

		return value;
	}

	@Override
	public void onDataStartedChanging(DataType dataType) {
	}

	@Override
	public void onDataChanged(DataType dataType, boolean error) {
		// A change in channel data may end a refresh, so the progress item is shown or hidden
		// again.
		checkLoadingAnimation();
	}

	public interface OnUpdateTitle {
		public void onUpdateTitle();
	}

}
