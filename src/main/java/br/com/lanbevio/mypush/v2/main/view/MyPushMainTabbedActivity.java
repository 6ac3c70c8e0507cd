package br.com.lanbevio.mypush.v2.main.view;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.account.UserManager;
import br.com.lanbevio.mypush.contact.ContactWebServiceHelper;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.contact.ui.ContactsListActivity;
import br.com.lanbevio.mypush.execution.pushnotification.BadgeHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.NotificationCounterDbHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.schedule.model.ScheduleServiceDTO;
import br.com.lanbevio.mypush.util.FileCreationHelper;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channelservice.view.ServicesScheduledActivity;
import br.com.lanbevio.mypush.v2.chat.view.MainRecentChatsFragment;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.interaction.view.MainInteractionsFragment;
import br.com.lanbevio.mypush.v2.nearme.view.NearmeMapActivity;
import br.com.lanbevio.mypush.v2.search.view.SearchActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appsee.Appsee;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.message.silenced.Silenced;
import com.dorrotro.android.data.message.silenced.SilencedTable;
import com.dorrotro.android.service.DorrotroService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyPushMainTabbedActivity extends MyPushGenericActivity {

    public static final String EXTRA_GO_FRAGMENT_INDEX = "EXTRA_GO_FRAGMENT_INDEX";
    public static final String EXTRA_FROM_LOGIN = "EXTRA_FROM_LOGIN";
    private static final String TAG = "MyPushMainTabbedActiv";
    static MyPushMainTabbedActivity instance;
    static FragmentManager fragmentManager;
    public static final int FEED_FRAGMENT_INDEX = 0;
    public static final int CHAT_FRAGMENT_INDEX = 1;
    public static final int RECOMMENDED_FRAGMENT_INDEX = 2;
    public static final int INTERACTION_FRAGMENT_INDEX = 3;

    public static final String INTENT_ACTION_CHANGE_FRAGMENT = "INTENT_ACTION_CHANGE_FRAGMENT";
    public static final String INTENT_ACTION_FEED_LIST_UPDATED = "FEED_LIST_IS_UPDATED";
    public static final String INTENT_ACTION_CHAT_LIST_UPDATED = "CHAT_LIST_IS_UPDATED";
    public static final String INTENT_ACTION_INTERACTION_LIST_UPDATED = "INTERACTION_LIST_IS_UPDATED";
    private static final String SAVED_INSTANCE_STATE_CONSUMED_INTENT = "SAVED_INSTANCE_STATE_CONSUMED_INTENT";

    private BottomBar mBottomBar;
    private int mCurrentBottomBarTabSelected;
    private Menu mMenu;
    private Boolean mStartedFromLogin = false;
    private Boolean mConsumedIntent = false;
    private Boolean mIsFeedFragmentVisible = false;
    private Boolean mIsChatFragmentVisible = false;
    private Boolean mIsRecommendedFragmentVisible = false;
    private Boolean mIsInteractionsVisible = false;
    private ArrayList<Silenced> mContactsSilenced;
    public static final String GET_ALL_SILENCED_CONTACTS = "getAllSilencedContacts";
    private ArrayList<String> mContactsUsernames;
    private ArrayList<String> mContactsGroups;
    private final Handler mInteractionsHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_my_push_main_tabbed);
        instance = this;
        Appsee.start(getString(R.string.app_see_api_key));

        UserEntity user = UserDbHelper.getUser();
        if(user != null && user.isLoggedIn()) {

            //To init observable contacts singleton
            if(LocalContactsSyncManager.getInstance() == null)
                Log.e(TAG, "LocalContactsSyncManager not initialized");

            //Customized toolbar
            setMyPushCustomToolbar(R.id.activityMainTabbedToolbar);
            // The navigation button opens the menu (onOptionsItemSelected).
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_main);
            configureBottomBar(savedInstanceState);

            startServicesAndVerifyCurrentIntent(savedInstanceState);

        } else {
            Intent loginIntent = new Intent(this, MainActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT, mConsumedIntent);
        mBottomBar.onSaveInstanceState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcastReceiver();
        startNewInteractionsListener();
        updateCurrentBottomBarTabIsVisible();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
        mInteractionsHandler.removeCallbacksAndMessages(null);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastAction = intent.getAction();
            if(INTENT_ACTION_FEED_LIST_UPDATED.equals(broadcastAction)) {
                updateFeedCount();
            } else if (INTENT_ACTION_CHAT_LIST_UPDATED.equals(broadcastAction)) {
                updateChatCount();
            } else if (INTENT_ACTION_INTERACTION_LIST_UPDATED.equals(broadcastAction)) {
                updateInteractionCount();
            }
        }
    };

    /**
     * Unregisters broadcast for events.
     */
    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Registers broadcast for events.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_FEED_LIST_UPDATED);
        intentFilter.addAction(INTENT_ACTION_CHAT_LIST_UPDATED);
        intentFilter.addAction(INTENT_ACTION_INTERACTION_LIST_UPDATED);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private Response.Listener<Integer> getUnreadInteractionsCountSuccessListener = new Response.Listener<Integer>() {
        @Override
        public void onResponse(Integer response) {
            SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(), "UNREAD_INTERACTIONS_COUNT", response);
            updateInteractionCount();
        }
    };


    private Response.ErrorListener getUnreadInteractionsCountErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            MyPushServicesHelper.parseErrorResponse(error, TAG);
        }
    };

    private void getBadgesCount () {
        MyPushServicesHelper.getUnreadInteractionsCount(getUnreadInteractionsCountSuccessListener, getUnreadInteractionsCountErrorListener, "GET_UNREAD_INTERACTIONS_COUNT");
    }

    private void checkIfChatFragmentIsInstantiated() {
        DebugLog.e(TAG, "MainRecentChatsFragment is instantiated? " + isFragmentInstantiated());
        //Check if the chat fragment is instantiated
        if(!isFragmentInstantiated()) {
            int currentUnreadCount = SharedPreferencesHelper.getIntegerInSharedPreferences(this, "UNREAD_CHAT_MESSAGES_COUNT");
            SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(), "UNREAD_CHAT_MESSAGES_COUNT", (currentUnreadCount + 1));
            updateFeedCount();
        }
    }

    /**
     * To check if the chat fragment is instantiated.
     * @return if chat fragment is instantiated.
     */
    public boolean isFragmentInstantiated() {

        boolean instantiated = false;
        List<Fragment> frags = getSupportFragmentManager().getFragments();

        for(Fragment f : frags) {
            if(f instanceof MainRecentChatsFragment) {
                instantiated = true;
                break;
            } else
                instantiated = false;
        }
        return instantiated;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.v2_menu_main_tabbed_activity, menu);
        mMenu = menu;
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        forceHideKeyboard();
        NotificationCounterDbHelper.deleteAllRows();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        BadgeHelper.clearBadgeCount(getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mConsumedIntent = false;

        Intent newIntent = getIntent();
        Bundle bundle = newIntent.getExtras();
        String action_name = newIntent.getAction();
        String type = newIntent.getType();

        UserEntity user = UserDbHelper.getUser();
        if(user != null && user.isLoggedIn()) {
            if (Intent.ACTION_SEND.equals(action_name) && type != null) {
                if ("text/plain".equals(type)) {
                    //Handle sending text
                    handleSendText(newIntent, type);
                    getIntent().setAction("");
                } else {
                    //Handle sending image
                    handleSendImage(newIntent, type);
                    getIntent().setAction("");
                }
            }
        } else {
            Intent loginIntent = new Intent(this, MainActivity.class);
            startActivity(loginIntent);
            finish();
        }

        if(bundle != null && !mStartedFromLogin && (action_name != null && action_name.equals(INTENT_ACTION_CHANGE_FRAGMENT))) {
            final int tabIndex = bundle.getInt(EXTRA_GO_FRAGMENT_INDEX);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBottomBar.selectTabAtPosition(tabIndex);
                }
            }, 100);
        }

        if(bundle != null && bundle.containsKey(EXTRA_GO_FRAGMENT_INDEX)) {
            int goToFragment = bundle.getInt(EXTRA_GO_FRAGMENT_INDEX);
            if(goToFragment == FEED_FRAGMENT_INDEX) {
                mBottomBar.selectTabWithId(R.id.bottombar_menu_feed);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainFragmentTabsManager.getInstance().getFeedFragment();
                    }
                }, 200);
            } else if(goToFragment == CHAT_FRAGMENT_INDEX) {
                mBottomBar.selectTabWithId(R.id.bottombar_menu_chat);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainFragmentTabsManager.getInstance().getChatFragment();
                    }
                }, 200);
            }
        }

        if(newIntent.hasExtra(ServicesScheduledActivity.REQUEST_RECOMMENDED_SERVICES_FRAGMENT)) {
            if(newIntent.getBooleanExtra(ServicesScheduledActivity.REQUEST_RECOMMENDED_SERVICES_FRAGMENT, false)) {
                mBottomBar.selectTabWithId(R.id.bottombar_menu_recommended);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainRecommendedFragment fragment = MainFragmentTabsManager.getInstance().getRecommendedFragment();
                        fragment.setCurrentItem(MainRecommendedFragment.SERVICES_FRAGMENT_INDEX);
                    }
                }, 200);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                startActivity(MenuActivity.getActivityIntent(this));
                return true;
            case R.id.menu_main_tabbed_search:
                DebugLog.e(TAG, "Selected Search on Menu");
                Intent searchIntent = SearchActivity.getActivityIntent(this);
                startActivity(searchIntent);
                break;
            case R.id.menu_main_tabbed_nearme:
                DebugLog.e(TAG, "Selected NearMe on Menu");
                Intent nearMeIntent = NearmeMapActivity.getActivityIntent(this);
                startActivity(nearMeIntent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void startServicesAndVerifyCurrentIntent(Bundle savedInstanceState) {
        boolean launchedFromHistory = false;

        if(getIntent().hasExtra(EXTRA_FROM_LOGIN)) {
            mStartedFromLogin = getIntent().getBooleanExtra(EXTRA_FROM_LOGIN, false);
        }
        DebugLog.e(TAG, "Started from login: " + mStartedFromLogin);

        if(!mStartedFromLogin) {
            UserManager.getInstance().updateDeviceInfo(this);
        }

        if (savedInstanceState != null) {
            mConsumedIntent = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT);
        }

        Intent intent = getIntent();
        String action_name = intent.getAction();
        String type = intent.getType();

        UserEntity user = UserDbHelper.getUser();
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            launchedFromHistory = true;
        }

        if (!launchedFromHistory && !mConsumedIntent && user != null && user.isLoggedIn()) {
            if (Intent.ACTION_SEND.equals(action_name) && type != null) {
                if ("text/plain".equals(type)) {
                    //Handle sending text
                    handleSendText(intent, type);
                    getIntent().setAction("");
                } else {
                    //Handle sending image
                    handleSendImage(intent, type);
                    getIntent().setAction("");
                }
                mConsumedIntent = true;
            }
        }

        if (user != null && user.isLoggedIn()) {
            ScheduleDbHelper.removeAllAlarms();
        } else {
            Intent loginIntent = new Intent(this, MainActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
        }
        MyPushApplication myPushApplication = (MyPushApplication) MyPushApplication.getInstance();
        myPushApplication.initLocationService();
        myPushApplication.initScheduleService();

        startService(DorrotroService.createIntent(this));
        if(mStartedFromLogin) {
            getAllSilencedContacts();
            getAllSchedules();
        }
    }

    private void configureBottomBar(Bundle savedInstanceState) {
        mBottomBar = (BottomBar) findViewById(R.id.bottomBar);
        mBottomBar.setTabTitleTextAppearance(R.style.BottomBarTitle);
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                if (mMenu != null) {
                    MenuItem generalSearch = mMenu.findItem(R.id.menu_main_tabbed_search);
                    if (generalSearch != null) {
                        //Hides globalSearch button on chat.
                        generalSearch.setVisible(tabId != R.id.bottombar_menu_chat);
                    }
                }

                mIsFeedFragmentVisible = tabId == R.id.bottombar_menu_feed;
                mIsChatFragmentVisible = tabId == R.id.bottombar_menu_chat;
                mIsInteractionsVisible = tabId == R.id.bottombar_menu_interactions;

                updateFeedCount();

                if (mIsChatFragmentVisible) {
                    setBadgeCount(R.id.bottombar_menu_chat, 0);
                } else {
                    setBadgeCount(R.id.bottombar_menu_chat, SharedPreferencesHelper.getIntegerInSharedPreferences(getBaseContext(), "UNREAD_CHAT_MESSAGES_COUNT"));
                }

                if (mIsInteractionsVisible) {
                    SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(), "UNREAD_INTERACTIONS_COUNT", 0);
                    setBadgeCount(R.id.bottombar_menu_interactions, 0);
                }

                switch (tabId) {
                    case R.id.bottombar_menu_feed:
                        setCurrentFragment(MainFragmentTabsManager.MainFragmentType.MAIN_FRAGMENT_FEED);
                        mCurrentBottomBarTabSelected = FEED_FRAGMENT_INDEX;
                        break;
                    case R.id.bottombar_menu_chat:
                        setCurrentFragment(MainFragmentTabsManager.MainFragmentType.MAIN_FRAGMENT_CHAT);
                        mCurrentBottomBarTabSelected = CHAT_FRAGMENT_INDEX;
                        break;
                    case R.id.bottombar_menu_recommended:
                        setCurrentFragment(MainFragmentTabsManager.MainFragmentType.MAIN_FRAGMENT_RECOMMENDED);
                        mCurrentBottomBarTabSelected = RECOMMENDED_FRAGMENT_INDEX;
                        break;
                    case R.id.bottombar_menu_interactions:
                        setCurrentFragment(MainFragmentTabsManager.MainFragmentType.MAIN_FRAGMENT_INTERACTIONS);
                        mCurrentBottomBarTabSelected = INTERACTION_FRAGMENT_INDEX;
                        break;
                }
            }
        });

        mBottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                MainGenericFragment currentSelectedFragment = MainFragmentTabsManager.getInstance().getCurrentSelectedFragment();
                if (currentSelectedFragment != null) {
                    currentSelectedFragment.onFragmentReselected();
                }
            }
        });
        getSupportActionBar().setTitle("");
        updateFeedCount();
    }

    private void updateCurrentBottomBarTabIsVisible() {
        switch (mCurrentBottomBarTabSelected) {
            case FEED_FRAGMENT_INDEX:
                mIsFeedFragmentVisible = true;
                updateFeedCount();
                break;
            case CHAT_FRAGMENT_INDEX:
                mIsChatFragmentVisible = true;
                break;
            case RECOMMENDED_FRAGMENT_INDEX:
                mIsRecommendedFragmentVisible = true;
                break;
            case INTERACTION_FRAGMENT_INDEX:
                mIsInteractionsVisible = true;
                break;
        }
    }

    private void updateFeedCount() {
        if (!mIsFeedFragmentVisible) {
            setBadgeCount(R.id.bottombar_menu_feed, SharedPreferencesHelper.getIntegerInSharedPreferences(getBaseContext(), "UNREAD_PUSHES_COUNT"));
        } else {
            SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(), "UNREAD_PUSHES_COUNT", 0);
            setBadgeCount(R.id.bottombar_menu_feed, 0);
        }
    }

    private void updateChatCount() {
        if(!mIsChatFragmentVisible) {
            setBadgeCount(R.id.bottombar_menu_chat, SharedPreferencesHelper.getIntegerInSharedPreferences(getBaseContext(), "UNREAD_CHAT_MESSAGES_COUNT"));
        } else {
            SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(), "UNREAD_CHAT_MESSAGES_COUNT", 0);
            setBadgeCount(R.id.bottombar_menu_chat, 0);
        }
    }

    private void updateInteractionCount() {
        if(!mIsInteractionsVisible) {
            setBadgeCount(R.id.bottombar_menu_interactions, SharedPreferencesHelper.getIntegerInSharedPreferences(getBaseContext(), "UNREAD_INTERACTIONS_COUNT"));
        } else {
            SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(), "UNREAD_INTERACTIONS_COUNT", 0);
            setBadgeCount(R.id.bottombar_menu_interactions, 0);
        }
    }

    private void setBadgeCount(int tabResId, int count) {
        BottomBarTab tab = mBottomBar.getTabWithId(tabResId);
        tab.setBadgeCount(count);
    }

    public static Intent getActivityIntent(Context previousContext) {
        Intent intent = new Intent(previousContext, MyPushMainTabbedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent getActivityIntentWithFragmentIndex(Context previousContext, int fragmentIndex) {
        Intent intent = new Intent(previousContext, MyPushMainTabbedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(INTENT_ACTION_CHANGE_FRAGMENT);
        Bundle bundleExtras = new Bundle();
        bundleExtras.putInt(EXTRA_GO_FRAGMENT_INDEX, fragmentIndex);
        intent.putExtras(bundleExtras);
        return intent;
    }

    public static Intent getActivityIntentNewTask(Context previousContext) {
        Intent intent = new Intent(previousContext, MyPushMainTabbedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private void setCurrentFragment(MainFragmentTabsManager.MainFragmentType fragmentType) {
        fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.mainTabbedContent);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MainGenericFragment newFragment = MainFragmentTabsManager.getInstance().getMainFragmentByType(fragmentType);

        if(currentFragment == null) {
            fragmentTransaction.add(R.id.mainTabbedContent, newFragment);
            fragmentTransaction.commit();
            MainFragmentTabsManager.getInstance().setCurrentSelectedFragment(newFragment);
        } else {
            if(!newFragment.isAdded()) {
                fragmentTransaction.add(R.id.mainTabbedContent, newFragment);
                updateFeedCount();
            }

            int currentFragmentsCount;
            if (fragmentManager.getFragments() != null) {
                currentFragmentsCount = fragmentManager.getFragments().size();
            } else {
                currentFragmentsCount = 0;
            }

            for (int i = 0; i < currentFragmentsCount; i++) {
                Fragment existentFragment = fragmentManager.getFragments().get(i);
                if (existentFragment != null) {
                    if (existentFragment instanceof MainFeedFragment || existentFragment instanceof MainRecentChatsFragment || existentFragment instanceof MainRecommendedFragment || existentFragment instanceof MainInteractionsFragment) {
                        fragmentTransaction.hide(existentFragment);
                    }
                }
            }

            fragmentTransaction.show(newFragment);
            MainFragmentTabsManager.getInstance().setCurrentSelectedFragment(newFragment);
            fragmentTransaction.commit();
        }

    }

    private void handleSendText(Intent intent, String type) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        Uri txtDocUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if(sharedText != null) {
            Intent contactsListIntent = new Intent(this, ContactsListActivity.class);
            contactsListIntent.putExtra("sharedText", sharedText);
            getIntent().setAction("");
            startActivity(contactsListIntent);
            finish();
        } else if (txtDocUri != null) {
            txtDocUri = FileCreationHelper.createFileFromUri(txtDocUri, type, this);
            if(txtDocUri != null) {
                Intent contactsListIntent = new Intent(this, ContactsListActivity.class);
                contactsListIntent.putExtra("txtDocUri", txtDocUri.toString());
                getIntent().setAction("");
                startActivity(contactsListIntent);
                finish();
            }
        }
    }

    private void handleSendImage(Intent intent, String type) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        imageUri = FileCreationHelper.createFileFromUri(imageUri, type, this);
        if(imageUri != null) {
            Intent contactsListIntent = new Intent(this, ContactsListActivity.class);
            contactsListIntent.putExtra("imageUri", imageUri.toString());
            getIntent().setAction("");
            startActivity(contactsListIntent);
            finish();
        }
    }
    private void getAllSchedules() {
        MyPushServicesHelper.getAllSchedules(
                new Response.Listener<ArrayList<ScheduleServiceDTO>>() {
                    @Override
                    public void onResponse(ArrayList<ScheduleServiceDTO> response) {
                        scheduleThisList(response);
                    }
                }, new AuthErrorListener() {
                    @Override
                    public void onAuthErrorResponse(VolleyError error) {

                    }
                }, new Object());
    }
    private void scheduleThisList(ArrayList<ScheduleServiceDTO> schedules) {
        for(ScheduleServiceDTO currentSchedule : schedules) {
            ScheduleEntity schedule = new ScheduleEntity();
            schedule.setHours(currentSchedule.getScheduledHour().intValue());
            schedule.setMinutes(currentSchedule.getScheduledMinute().intValue());
            schedule.setScheduleId(currentSchedule.getId().intValue());
            schedule.setParametersString(currentSchedule.getParameterValues());
            schedule.setChannelId(currentSchedule.getChannelId());
            schedule.setServiceId(currentSchedule.getChannelServiceId());
            schedule.setChannelName(currentSchedule.getChannelName());
            schedule.setServiceName(currentSchedule.getChannelServiceName());
            ScheduleDbHelper.createOrUpdate(schedule);
        }
    }

    private void getAllSilencedContacts() {
        mContactsSilenced = new ArrayList<>();
        mContactsUsernames = new ArrayList<>();
        mContactsGroups = new ArrayList<>();

        Response.Listener<JSONObject> getContactsSilencedSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseSilencedContactsResponse(response);
            }
        };

        AuthErrorListener getContactsSilencedErrorListener = new AuthErrorListener() {
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                DebugLog.e(TAG, error.getMessage());
            }
        };

        ContactWebServiceHelper.getContactsSilenced(this, getContactsSilencedSuccessListener, getContactsSilencedErrorListener, GET_ALL_SILENCED_CONTACTS);
    }

    private void parseSilencedContactsResponse(JSONObject response) {
        try {
            for(int i = 0; i < response.getJSONArray("usernames").length(); i++ ) {
                mContactsUsernames.add(response.getJSONArray("usernames").getString(i).toString());
            }

            for(int i = 0; i < response.getJSONArray("groups").length(); i++ ) {
                mContactsGroups.add(response.getJSONArray("groups").getString(i).toString());
            }

            insertAllSilencedContactsOnDatabase();
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage());
        }
    }

    private void startNewInteractionsListener() {
        final Handler handler = mInteractionsHandler;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                handler.postDelayed(this, 60000);
                MyPushServicesHelper.getUnreadInteractionsCount(getUnreadInteractionsCountSuccessListener, getUnreadInteractionsCountErrorListener, "GET_UNREAD_INTERACTIONS_COUNT");
            }
        }, 3000);
    }

    private void insertAllSilencedContactsOnDatabase() {
        try {
            if(mContactsUsernames != null && mContactsUsernames.size() > 0) {
                for(String username : mContactsUsernames) {
                    Silenced silenced = new Silenced();
                    silenced.setUserOrGroupIdSilenced(username);
                    silenced.setType(0);
                    mContactsSilenced.add(silenced);
                }
            }

            if(mContactsGroups != null && mContactsGroups.size() > 0) {
                for(String groupId : mContactsGroups) {
                    Silenced silenced = new Silenced();
                    silenced.setUserOrGroupIdSilenced(groupId);
                    silenced.setType(1);
                    mContactsSilenced.add(silenced);
                }
            }

            SilencedTable.getInstance().writeList(this, mContactsSilenced);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage());
        }
        listSilentDbRows();
    }

    private void listSilentDbRows() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = SilencedTable.getInstance().list();
                ArrayList<Silenced> contactsSilenced = SilencedTable.getInstance().getRows(cursor);


                DebugLog.e(TAG, "Silenced Contacts List");
                for (Silenced contact : contactsSilenced) {
                    DebugLog.e(TAG, "SilencedId:" + contact.getSilencedId() + " NameOrId: " + contact.getUserOrGroupIdSilenced() + " Type: " + contact.getType());
                }
                if (contactsSilenced != null && contactsSilenced.size() <= 0) {
                    DebugLog.e(TAG, "List is empty");
                }
            }
        }, 3000);
    }

    @Override
    public void onBackPressed() {
        if(mIsChatFragmentVisible == true) {
            MainRecentChatsFragment fragment = MainFragmentTabsManager.getInstance().getChatFragment();
            if(fragment.backPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
