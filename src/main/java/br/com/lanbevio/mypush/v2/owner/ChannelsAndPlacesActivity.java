/*
 * Hosts a two-page pager whose tabs show the logged-in owner's channels (page 0) and places (page
 * 1), with a floating button that opens the create screen for the selected tab. The page fragments
 * are singletons held by MainChannelsAndPlacesActivityTabsManager, so the pager adapter and the
 * broadcast receiver reach the same cached instances. Local broadcasts about edited or deleted
 * channels and places are registered in onCreate and removed in onDestroy, and each one reloads
 * the page of the tab selected at that moment. A successful create result replaces the activity
 * with a new instance of itself.
 */
package br.com.lanbevio.mypush.v2.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.places.view.ManagePlaceActivity;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.channel.view.ChannelCreateActivity;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;

public class ChannelsAndPlacesActivity extends MyPushGenericActivity {


    /**
     * Request codes accepted by onActivityResult; a result carrying any other code is ignored.
     */
    public static final int REQUEST_CREATE_PLACE = 100;
    public static final int REQUEST_CREATE_CHANNEL = 101;
    private ChannelsAndPlacesPagerAdapter channelsAndPlacesPagerAdapter;
    private ViewPager mViewPager;
    private FloatingActionButton fab;
    /**
     * Index of the selected tab, 0 until a tab is selected; it is written only in onTabSelected
     * and decides both which create screen the button opens and which page a broadcast reloads.
     */
    private int mTabSelected;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_channels_and_places);
        setMyPushCustomToolbar(R.id.activityProfileToolbar);
        // Registers one receiver under four filters; onDestroy removes all four with a single
        // unregister call.
        initBroadcast();

        channelsAndPlacesPagerAdapter = new ChannelsAndPlacesPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(channelsAndPlacesPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Links the tabs to the pager so tab taps move the pager and page swipes move the tab
        // indicator; tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        fab = (FloatingActionButton) findViewById(R.id.v2_create_channel_or_place);
        // Starts with the subscribe icon because page 0, the channels page, is shown first;
        // onTabSelected swaps it afterward.
        fab.setImageResource(R.drawable.ic_action_subscribe);

        setListeners();
    }

    private void setListeners() {
        fab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tab 0 opens channel creation; every other position, which with two pages
                        // means tab 1, opens place creation.
                        if (mTabSelected == 0) {
                            Intent intent = ChannelCreateActivity.getIntentToCreate(ChannelsAndPlacesActivity.this);
                            startActivity(intent);

                        } else {

                            Intent intent = ManagePlaceActivity.getIntentForCreate(ChannelsAndPlacesActivity.this);
                            startActivity(intent);
                        }

                    }
                }
        );

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is stored first because the button handler and the broadcast
                // receiver read mTabSelected later.
                mTabSelected = tab.getPosition();
                mViewPager.setCurrentItem(mTabSelected);

                // Example: selecting tab 1 shows the place-creation icon, and returning to tab 0
                // restores the subscribe icon.
                ChannelsAndPlacesActivity.this.fab.setImageResource(mTabSelected == 0 ? R.drawable.ic_action_subscribe : R.drawable.v2_create_place);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // LocalBroadcastManager drops every filter registered for this receiver instance, so all
        // four registrations made in initBroadcast end here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both conditions must hold: a cancelled create or an unrelated request code leaves the
        // screen unchanged.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CREATE_CHANNEL || requestCode == REQUEST_CREATE_PLACE)) {

            // Starts a fresh instance of this screen and finishes the current one instead of
            // reloading a page in place.
            Intent intent = new Intent(this, ChannelsAndPlacesActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The first two filters use literal action names, the last two use constants from
     * ChannelActivity and PlaceActivity; onReceive accepts the same four strings in the message
     * extra.
     */
    private void initBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("PLACE_EDITED"));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("CHANNEL_EDITED"));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter(ChannelActivity.CHANNEL_BROADCAST_DELETE));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter(PlaceActivity.PLACE_DELETE_BROADCAST));
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The match is made on the "message" extra, not on the intent action, so a broadcast
            // delivered through one of the filters whose extra is missing or different does
            // nothing.
            String parameter = null;

            if (intent != null) {
                parameter = intent.getStringExtra("message");
            }

            if (parameter != null && (parameter.equals(PlaceActivity.PLACE_DELETE_BROADCAST) || parameter.equals("PLACE_EDITED")
                    || parameter.equals("CHANNEL_EDITED") || parameter.equals(ChannelActivity.CHANNEL_BROADCAST_DELETE))) {
                // Only the selected tab's page is reloaded, whichever of the four messages
                // arrived; for example, with tab 1 selected a CHANNEL_EDITED message reloads
                // places. getItem hands back the fragment cached by the tabs manager.
                Fragment page = ChannelsAndPlacesActivity.this.channelsAndPlacesPagerAdapter.getItem(mTabSelected);
                if (page != null) {
                    if (page instanceof MyChannelsFragment) {
                        ((MyChannelsFragment) page).loadChannels();
                    } else if (page instanceof MyPlacesFragment) {
                        ((MyPlacesFragment) page).loadPLaces();
                    }
                }
            }
        }
    };

    /**
     * Supplies two pages by position; fragments come from the tabs manager singleton, so repeated
     * getItem calls for one position return the same instance, also across activity instances.
     */
    public static class ChannelsAndPlacesPagerAdapter extends FragmentPagerAdapter {

        private static int NUM_ITEMS = 2;

        public ChannelsAndPlacesPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        private Fragment getFragmentByType(MainChannelsAndPlacesActivityTabsManager.MainChannelsAndPlacesFragmentType fragmentType) {

            return MainChannelsAndPlacesActivityTabsManager.getInstance().getFragmentByType(fragmentType);

        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            Fragment fragment;

            switch (position) {
                case 0:
                    fragment = getFragmentByType(MainChannelsAndPlacesActivityTabsManager.MainChannelsAndPlacesFragmentType.MAIN_ACTIVITY_MY_CHANNELS);
                    break;
                case 1:
                    fragment = getFragmentByType(MainChannelsAndPlacesActivityTabsManager.MainChannelsAndPlacesFragmentType.MAIN_ACTIVITY_MY_PLACES);
                    break;
                // Positions outside 0..1 give null; getCount keeps the pager from requesting them.
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {

            String s;
            switch (position) {
                case 0:
                    // Uses the application context because this nested adapter is static and holds
                    // no activity reference; titles are upper-cased with the default locale.
                    s = MyPushApplication.getAppContext().getString(R.string.owner_my_channels_tab_name).toUpperCase();
                    break;
                case 1:
                    s = MyPushApplication.getAppContext().getString(R.string.places).toUpperCase();
                    break;
                default:
                    s = null;
                    break;
            }

            return s;
        }
    }

    /**
     * Plain launch intent for this screen, with no extras.
     */
    public static Intent getIntent(Context context) {

        return new Intent(context, ChannelsAndPlacesActivity.class);
    }

    public void setCurrentItem(int item) {
        // Skips calls made before onCreate has assigned the pager.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
    }
}
