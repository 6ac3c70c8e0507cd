/*
 * Shows one channel's push timeline and hands taps, refreshes, menu choices and new-push
 * broadcasts to a ChannelTimeLineController that onCreate builds and stores in both a static field
 * and an instance field. onCreate must run in this order: inflate the layout, find the views,
 * create the controller, then attach the listeners and receivers that point at it. The options
 * menu is built in two passes. The first pass hides the channel actions; prepareMenu and
 * setMenuItemStatus then use the isMenuReadyToDraw flag to invalidate the menu once, so the next
 * pass shows the final items. The search view filters the controller's feed adapter, and the
 * static foreground flag and DownloadService.showToast follow onResume and onPause.
 */
package br.com.lanbevio.mypush.channel.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.lanbevio.mypush.MyPushMainActivity;
import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.controller.ChannelTimeLineController;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.DownloadService;
import br.com.lanbevio.mypush.events.EventsWebServiceHelper;
import br.com.lanbevio.mypush.send.PushSendActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.Tracker;

/**
 * Activity showing one channel's push timeline. Clicks, refresh and menu actions go to a static
 * controller that each onCreate and onResume sets to this instance's own.
 */
@SuppressLint("NewApi")
public class ChannelTimeLineView extends ActionBarActivity {

	/**
	 * Compared with the channel's getType(); a private channel never shows the subscribe action or
	 * the tutorial overlay.
	 */
	public static final int PRIVATE_CHANNEL_TYPE = 1;
	/**
	 * Key in this activity's own preferences (getPreferences) that stores whether the tutorial
	 * overlay may still show.
	 */
	public static final String TUTORIAL_SCREEN_SP_KEY = "tutorialScreenShowKey";
	/**
	 * Static, so other code can reach it through the class. It holds the controller of the most
	 * recently created or resumed instance.
	 */
	public static ChannelTimeLineController timeLineController;
	/**
	 * Keeps this instance's controller apart from the shared static field. onResume copies it back
	 * into that field, and onDestroy uses it to unregister the receiver this instance registered,
	 * even if a later instance has since replaced the static field.
	 */
	private ChannelTimeLineController ownController;

	public ListView pushes, services;

	public TextView title;
	public TextView subtitle;
	public ImageView banner;
	public TextView description;
	public Toolbar toolbar;
	public MenuItem searchItem;
	public MenuItem subscribeItem;
	public MenuItem blockItem;
	public FloatingActionButton requestImgButton;
	public MenuItem detailsItem;
	public SwipeRefreshLayout swipeView;
	private ProgressDialog dialog;
	/**
	 * True from any instance's onResume until its onPause; static so isForeground can read it
	 * without an instance.
	 */
	public static boolean foreground;
	public FloatingActionMenu menuLabelsRight;

	/**
	 * Stays false until setMenuItemStatus first runs. With a menu it then becomes true and invalidates
	 * the menu, so the channel-dependent part of onCreateOptionsMenu runs on the second pass;
	 * without one, on the menu's first pass.
	 */
	private Boolean isMenuReadyToDraw = false;
	/**
	 * Read from the launching intent; when false, onBackPressed tears down the controller before
	 * the task-root check.
	 */
	private boolean preventClearBackStack = false;

	public RelativeLayout tutorialApper;
	public Button tutorialButtonConfirmation;
	public TextView tutorialText;

	public MenuItem silenceItem;
	public MenuItem clearItem;
	public MenuItem sendPushItem;

	private Tracker trakcer;
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private boolean showTutorialScreen;

	MenuItem settings;
	SearchManager searchManager;
	InputMethodManager imm;
	public SearchView searchView;
	public static String EXTRA_PREVENT_CLEAR_BACKSTACK = "preventClearBackStack";
	public static int REQUEST_CODE_SHOW_DETAILS = 1000,
			REQUEST_CODE_SHOW_COMMENTS = 1100;

	public Menu menu;
	/**
	 * Set true only when the search view collapses while the list is scrolled past its first row.
	 * workAround() exposes it and clearWorkAround() resets it.
	 */
	boolean workAround = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read first, so the flag is set before any back press can be handled.
		this.preventClearBackStack = getIntent().getBooleanExtra(
				EXTRA_PREVENT_CLEAR_BACKSTACK, false);

		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("CHANNEL_EDITED"));

		// Defaults to true, so the tutorial shows until its confirm button stores false.
		// MODE_PRIVATE gives the same preferences file the confirm listener writes.
		this.showTutorialScreen = getPreferences(Context.MODE_PRIVATE).getBoolean(
				TUTORIAL_SCREEN_SP_KEY, true);

		// The layout must be inflated before initViews, because every findViewById there depends
		// on it.
		setContentView(R.layout.activity_channel_timeline);

		initViews();

		// Fully transparent, so the toolbar shows through the action bar.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		getSupportActionBar().setBackgroundDrawable(cd);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#00284C"));
		}

		// The controller is created after initViews and before initListiners, because
		// initListiners registers the static controller as the click listener and the receiver
		// registration below reads its mMessageReceiver.
		timeLineController = new ChannelTimeLineController(this);
		ownController = timeLineController;
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("CHANNEL_EDITED"));

		initListiners();

		// New-push broadcasts go to the controller's own receiver; onDestroy removes it through
		// ownController, not through the static field, which may then belong to another instance.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				timeLineController.mMessageReceiver,
				new IntentFilter("BROADCAST_NEW_PUSH_RECEIVED"));

		// [ANALYTICS] Send OPEN_CHANNEL event
		String stIdChannel = String.valueOf(timeLineController.idChannel);

		EventsWebServiceHelper.postOpenChannelEvent(this, stIdChannel);
	}

	@Override
	protected void onDestroy() {

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				ownController.mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A ChannelTimeLineView created later may have replaced the static controller, so it is
		// restored here; handlers that read the static field then act on the screen now visible.
		timeLineController = ownController;
		foreground = true;
		// Mirrors the foreground flag: set true here and false again in onPause.
		DownloadService.showToast = true;

	}

	@Override
	protected void onPause() {
		foreground = false;
		DownloadService.showToast = false;
		super.onPause();
	}

	private void initViews() {
		pushes = (ListView) findViewById(R.id.pushes);
		TextView emptyTextView = new TextView(this);
		emptyTextView.setText(R.string.no_message);
		emptyTextView.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams paramsExample = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		emptyTextView.setLayoutParams(paramsExample);
		emptyTextView.setGravity(Gravity.CENTER);
		// Touches outside the floating action menu close it.
		menuLabelsRight = (FloatingActionMenu) findViewById(R.id.menu_labels_right);
		menuLabelsRight.setClosedOnTouchOutside(true);

		requestImgButton = (FloatingActionButton) findViewById(R.id.btnRequest);
		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		this.tutorialApper = (RelativeLayout) this
				.findViewById(R.id.tutorialTemplate);
		this.tutorialButtonConfirmation = (Button) this
				.findViewById(R.id.button1);
		this.tutorialText = (TextView) this.findViewById(R.id.textView1);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Andy Bold.ttf");
		this.tutorialText.setTypeface(tf);

		// The toolbar becomes the support action bar only when the layout has one; the
		// getSupportActionBar calls in onCreate come after initViews for this reason.
		if (this.toolbar != null) {
			this.setSupportActionBar(this.toolbar);
		}

	}

	@Override
	public void onBackPressed() {
		// Read before finish. When this activity is the task root, the main activity is started
		// with FLAG_ACTIVITY_CLEAR_TOP, so leaving the timeline opens the main screen rather than
		// closing the task.
		boolean isTaskRoot = isTaskRoot();

		if (!this.preventClearBackStack) {

			timeLineController.onDestroy();
		}

		if (isTaskRoot) {

			Intent intent = new Intent(this, MyPushMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			timeLineController.onDestroy();
			this.startActivity(intent);

		} else {
			timeLineController.onDestroy();

		}
		finish();
	}

	private void initListiners() {
		// The overlay and the request button both share the controller's onClick; at this point
		// the static field holds the controller onCreate just built.
		this.tutorialApper.setOnClickListener(timeLineController);

		this.requestImgButton.setOnClickListener(timeLineController);
		// Confirming hides the overlay and stores false under the tutorial key; onCreate reads it
		// later, so onCreateOptionsMenu keeps the overlay hidden from then on. commit writes the
		// change synchronously.
		this.tutorialButtonConfirmation
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ChannelTimeLineView.this.tutorialApper
								.setVisibility(View.GONE);

						SharedPreferences sharedPref = ChannelTimeLineView.this
								.getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean(
								ChannelTimeLineView.TUTORIAL_SCREEN_SP_KEY,
								false);
						editor.commit();

					}
				});
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload runs 2000 ms after the pull, and the spinner keeps turning until
				// then. It uses whichever controller the static field holds when the Runnable
				// runs.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						timeLineController.refresh();

						swipeView.setRefreshing(false);

					}
				}, 2000);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * A cancelable loading dialog stored in a field, so the query listener can dismiss it after
	 * its refresh.
	 */
	private void showProgress() {
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage(getString(R.string.loading_image));
		dialog.show();
	}

	/**
	 * Each item is null-checked because the items exist only after onCreateOptionsMenu; the search
	 * expand listener calls this to hide the other actions.
	 */
	void showItems(boolean show) {
		if (detailsItem != null) {
			detailsItem.setVisible(show);
		}
		if (searchItem != null) {
			searchItem.setVisible(show);
		}
		if (subscribeItem != null) {
			subscribeItem.setVisible(show);
		}
		if (blockItem != null) {
			blockItem.setVisible(show);
		}
		if (silenceItem != null) {
			silenceItem.setVisible(show);
		}
		if (clearItem != null) {
			clearItem.setVisible(show);
		}
		if (sendPushItem != null) {
			sendPushItem.setVisible(show);
		}

	}

	public boolean workAround() {
		return workAround;
	}

	public void clearWorkAround() {
		this.workAround = false;
	}

	/**
	 * True from the search item's expand until its collapse.
	 */
	boolean isActionSearchExpanded = false;

	public boolean isActionSearchExpanded() {
		return isActionSearchExpanded;
	}

	/**
	 * Runs at least twice when the menu comes before the channel. The first pass hides the channel
	 * actions; after prepareMenu invalidates the menu, the second pass sets their final state.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.channel_timeline, menu);
		this.menu = menu;
		searchItem = menu.findItem(R.id.action_search_on_timeline);
		// Search stays hidden until setMenuItemStatus shows it with the other channel actions.
		searchItem.setVisible(false);

		detailsItem = menu.findItem(R.id.action_details);

		subscribeItem = menu.findItem(R.id.action_subscribe);

		blockItem = menu.findItem(R.id.action_block);

		silenceItem = menu.findItem(R.id.action_silence);

		clearItem = menu.findItem(R.id.action_clear);

		sendPushItem = menu.findItem(R.id.action_send_push);

		settings = menu.findItem(R.id.action_settings);

		searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search_on_timeline)
				.getActionView();

		// Expands the text field but drops focus, so the keyboard stays down until the item is
		// expanded.
		searchView.setIconified(false);
		searchView.clearFocus();

		// Finds the platform's inner search text field by its resource name; the keyboard is
		// hidden through that view's window token.
		int id = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);

		final TextView searchTextView = (TextView) searchView.findViewById(id);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		MenuItemCompat.setOnActionExpandListener(searchItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// While search is open, the other actions are hidden, the keyboard is
						// forced up and the action bar gets a light background.
						showItems(false);
						searchView.setFocusable(true);

						searchItem.getActionView().requestFocus();

						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

						getSupportActionBar()
								.setBackgroundDrawable(
										new ColorDrawable(Color.rgb(248, 248,
												248)));

						isActionSearchExpanded = true;

						return true; // Return true to expand action view
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// prepareMenu restores the channel actions through setMenuItemStatus
						// before the keyboard is hidden.
						isActionSearchExpanded = false;

						prepareMenu();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								searchTextView.getWindowToken(), 0);

						// The first branch handles a scrolled list: if the first visible row is 3
						// and the last is 8, it sets workAround, clears the query and calls
						// scrollListBy(0) and then scrollListBy(8). scrollListBy exists only from
						// KitKat. The second branch handles a list at its top: it clears the query
						// and selects row 0.
						if (pushes.getCount() > 0
								&& pushes.getFirstVisiblePosition() > 0) {

							workAround = true;
							searchView.setQuery("", false);
							searchView.setIconified(false);
							searchView.clearFocus();

							int pos = pushes.getLastVisiblePosition();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								pushes.scrollListBy(0);
								pushes.scrollListBy(pos);
							}

						}

						else if (pushes.getFirstVisiblePosition() >= 0
								&& pushes.getCount() > 0) {

							searchView.setQuery("", false);
							searchView.setIconified(false);
							searchView.clearFocus();

							int pos = pushes.getSelectedItemPosition();

							pushes.setSelection(0);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
								pushes.scrollListBy(pos);

						}

						return true;
					}
				});

		if (this.searchView != null) {
			this.searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							imm.hideSoftInputFromWindow(
									searchTextView.getWindowToken(), 0);

							return false;
						}

						@Override
						public boolean onQueryTextChange(String newText) {

							// Each change filters the controller's feed adapter. An emptied query
							// shows the loading dialog, reloads through the controller and then
							// dismisses the dialog; the IllegalArgumentException that dismiss can
							// throw is caught.
							timeLineController.feedAdapter.getFilter().filter(
									newText.toString());
							if (newText.toString().isEmpty()) {
								showProgress();
								timeLineController.refresh();
								swipeView.setRefreshing(false);
								try {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								}

							}
							return true;
						}
					});
			// Search configuration comes from the searchable metadata declared for this activity's
			// component.
			this.searchView.setSearchableInfo(this.searchManager
					.getSearchableInfo(this.getComponentName()));
		}

		// Every pass starts with these hidden; prepareMenu below, or setMenuItemStatus on a later
		// pass, shows the right ones.
		if (this.subscribeItem != null)
			this.subscribeItem.setVisible(false);
		if (blockItem != null)
			blockItem.setVisible(false);
		if (silenceItem != null)
			silenceItem.setVisible(false);
		if (clearItem != null)
			clearItem.setVisible(false);
		if (sendPushItem != null)
			sendPushItem.setVisible(false);

		timeLineController.setOverflowButtonColor(this, Color.WHITE);

		// Runs once setMenuItemStatus has flagged the channel as known. The tutorial shows only if
		// it was never confirmed, the user isn't subscribed, the channel isn't private, and its id
		// is neither of the two ids from the resources; for example, a first visit to a public
		// channel the user hasn't subscribed to shows it.
		if (isMenuReadyToDraw) {

			prepareMenu();

			Boolean isSubscribed = timeLineController.channel.isSubscribe();
			Boolean privateChannel = timeLineController.channel.getType() == PRIVATE_CHANNEL_TYPE;
			// Both special ids are stored as strings in the resources and parsed with
			// Long.valueOf, which throws NumberFormatException on text that isn't a number.
			Long messageChannelId = Long.valueOf(getResources().getString(
					R.string.main_toolbar_messages_id));
			Long mypushChannelId = Long.valueOf(getResources().getString(
					R.string.mypush_channel_id));
			if (this.showTutorialScreen && !isSubscribed && !privateChannel
					&& timeLineController.channelId() != messageChannelId
					&& timeLineController.channelId() != mypushChannelId)
				this.tutorialApper.setVisibility(View.VISIBLE);
			else
				this.tutorialApper.setVisibility(View.GONE);

			// Called after the tutorial decision, so it acts on the state set above.
			timeLineController.hideMenuIfChannelInactive();
		}

		return true;
	}

	public void prepareMenu() {
		// True only with a stored user, a loaded channel and an owner id equal to that user's id.
		// The two lines after it read the channel without a null check, so prepareMenu needs the
		// controller's channel to be loaded.
		Boolean isOwner = UserDbHelper.getUser() != null
				&& timeLineController.channel != null
				&& timeLineController.channel.getOwnerId() == UserDbHelper
						.getUser().getId();
		Boolean isSubscribed = timeLineController.channel.isSubscribe();
		Boolean privateChannel = timeLineController.channel.getType() == PRIVATE_CHANNEL_TYPE;
		// A permission from the controller counts the same as ownership; the flag only controls
		// the send-push action.
		if (isOwner || timeLineController.isHasPermition()) {
			setMenuItemStatus(true, isSubscribed, privateChannel);
		} else {
			setMenuItemStatus(false, isSubscribed, privateChannel);
		}
	}

	/**
	 * Sets visibility from the arguments, then overrides the titles with the channel's locally
	 * stored row. The first call made with a menu present arms the second menu pass.
	 */
	public void setMenuItemStatus(final boolean isOwner,
			boolean isSubscribed, boolean channelPrivate) {
		if (subscribeItem != null) {
			if (channelPrivate) {
				subscribeItem.setVisible(false);
			} else {
				subscribeItem.setVisible(true);
				if (isSubscribed) {
					subscribeItem.setIcon(R.drawable.ic_action_unsubscribe);
					subscribeItem.setTitle(R.string.unsubscribe);
				} else {
					subscribeItem.setIcon(R.drawable.ic_action_subscribe);
					subscribeItem.setTitle(R.string.subscribe);
				}
			}
		}
		if (blockItem != null)
			blockItem.setVisible(true);
		if (silenceItem != null)
			silenceItem.setVisible(true);
		if (clearItem != null)
			clearItem.setVisible(true);
		if (searchItem != null)
			searchItem.setVisible(true);
		if (detailsItem != null) {
			detailsItem.setVisible(true);
		}

		if (sendPushItem != null) {
			sendPushItem.setVisible(isOwner);
		}

		// A channel missing from the local database gets the default subscribe and block titles.
		// When present, being subscribed moves the unsubscribe action to the overflow
		// (SHOW_AS_ACTION_NEVER); otherwise subscribe stays in the bar if there is room.
		if (timeLineController != null && this.menu != null) {

			ChannelEntity searchChannel =
					ChannelDbHelper.getChannelById(timeLineController.idChannel);

			if (searchChannel == null) {
				if (subscribeItem != null)
					subscribeItem.setTitle(R.string.subscribe);
				if (blockItem != null)
					blockItem.setTitle(R.string.block);

			} else {
				if (searchChannel.isSubscribe()) {
					if (subscribeItem != null) {
						subscribeItem.setTitle(R.string.unsubscribe);
						subscribeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					}
				} else {
					if (subscribeItem != null) {
						subscribeItem.setTitle(R.string.subscribe);
						subscribeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					}
				}

				if (searchChannel.isBlock() && blockItem != null) {
					blockItem.setTitle(R.string.unblock);
				}

				if (searchChannel.isSilenced()) {
					if (silenceItem != null)
						silenceItem.setTitle(R.string.unsilence);
				} else {

					if (silenceItem != null)
						silenceItem.setTitle(R.string.silence);

				}
			}

			// Only the first call with a menu invalidates it. The next pass of onCreateOptionsMenu
			// calls prepareMenu again, and because the flag is already true it doesn't invalidate
			// a second time, which would otherwise loop.
			if (!isMenuReadyToDraw) {
				isMenuReadyToDraw = true;
				invalidateOptionsMenu();
			}

			Long messageChannelId = Long.valueOf(getResources().getString(
					R.string.main_toolbar_messages_id));
			Long mypushChannelId = Long.valueOf(getResources().getString(
					R.string.mypush_channel_id));

			// The messages channel hides block and subscribe; the mypush channel also hides
			// silence.
			if (timeLineController.channelId() == messageChannelId) {
				this.blockItem.setVisible(false);
				this.subscribeItem.setVisible(false);
			}
			if (timeLineController.channelId() == mypushChannelId) {
				this.blockItem.setVisible(false);
				this.subscribeItem.setVisible(false);
				this.silenceItem.setVisible(false);
			}
		} else {
			// The channel is known before the menu exists: its first pass sets the final state.
			isMenuReadyToDraw = true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

		// The up arrow goes through the same exit path as the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_subscribe:
			timeLineController.subscribe();
			break;
		case R.id.action_block:
			timeLineController.blockUnblockChannel();
			break;
		case R.id.action_send_push:
			// Passes the channel id, plus the channel's name when a row for it exists in the local
			// database.
			Intent i = new Intent(this, PushSendActivity.class);
			if (timeLineController != null) {
				i.putExtra("idChannel", timeLineController.getChannelId());
				ChannelEntity channel = ChannelDbHelper.getChannelById(timeLineController.getChannelId());
				if (channel != null)
					i.putExtra("channelName", channel.getName());
			}
			startActivity(i);

			break;
		case R.id.action_clear:
			timeLineController.clearChannelUserFeeds();
			break;
		case R.id.action_silence:
			timeLineController.silenceUnsilenceChannel();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public static boolean isForeground() {
		return foreground;
	}

	public Tracker getTrakcer() {
		return trakcer;
	}

	public void setTrakcer(Tracker trakcer) {
		this.trakcer = trakcer;
	}

}
