/*
 * Lazily creates and caches one channels fragment and one places fragment in a process-wide
 * singleton, so every caller of getFragmentByType, including each new pager adapter, receives the
 * same two instances.
 */
package br.com.lanbevio.mypush.v2.owner;

import android.support.v4.app.Fragment;

public class MainChannelsAndPlacesActivityTabsManager {

    private static MainChannelsAndPlacesActivityTabsManager mInstance = null;
    private MyChannelsFragment mMyChannelsFragment;
    private MyPlacesFragment mMyPlacesFragment;


    private MainChannelsAndPlacesActivityTabsManager() {
    }

    /**
     * The first call creates the instance; it is then kept in a static field for the life of the
     * process.
     */
    public static MainChannelsAndPlacesActivityTabsManager getInstance() {

        if (mInstance == null) {
            mInstance = new MainChannelsAndPlacesActivityTabsManager();
        }

        return mInstance;
    }

    public enum MainChannelsAndPlacesFragmentType {
        MAIN_ACTIVITY_MY_CHANNELS, MAIN_ACTIVITY_MY_PLACES
    }

    public MyChannelsFragment getMyChannelsFragment() {

        // Created on first request and kept; later requests, even from a new activity, reuse this
        // instance.
        if (mMyChannelsFragment == null) {
            mMyChannelsFragment = MyChannelsFragment.newInstance();
        }

        return mMyChannelsFragment;
    }

    public MyPlacesFragment getMyPlacesFragment() {

        if (mMyPlacesFragment == null) {
            mMyPlacesFragment = MyPlacesFragment.newInstance();
        }

        return mMyPlacesFragment;
    }

    public Fragment getFragmentByType(MainChannelsAndPlacesFragmentType fragmentType) {

        Fragment fragment;

        // Maps each enum constant to its cached fragment; any constant not handled above yields
        // null.
        switch (fragmentType) {
            case MAIN_ACTIVITY_MY_CHANNELS:
                fragment = getMyChannelsFragment();
                break;
            case MAIN_ACTIVITY_MY_PLACES:
                fragment = getMyPlacesFragment();
                break;
            default:
                fragment = null;
                break;
        }

        return fragment;
    }
}
