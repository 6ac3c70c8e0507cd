/*
 * Supplies the fragment for each channel tab through a single process-wide instance.
 * getFragmentByType maps a tab type to a fragment. The feed tab gets a new fragment built from the
 * channel id and type on each call. The services and documents fragments are created on first
 * request and then reused for as long as the instance lives.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import android.support.v4.app.Fragment;

import br.com.lanbevio.mypush.v2.main.view.MainFeedFragment;

public class MainChannelActivityTabsManager {

    public enum MainChannelActivityType {
        MAIN_ACTIVITY_FEED,
        MAIN_ACTIVITY_SERVICES,
        MAIN_ACTIVITY_DOCUMENTS
    }

    /**
     * getInstance creates this lazily and nothing resets it, so the cached fragments below outlive
     * any single activity.
     */
    private static MainChannelActivityTabsManager mInstance = null;
    private MainFeedFragment mChannelFeedFragment;
    private ChannelServicesFragment mChannelServicesFragment;
    private ChannelDocumentsFragment mChannelDocumentsFragment;


    private MainChannelActivityTabsManager() {
    }

    /**
     * Get the MainChannelActivityTabsManager instance.
     *
     * @return The instance of the class.
     */
    public static MainChannelActivityTabsManager getInstance() {
        if (mInstance == null) {
            mInstance = new MainChannelActivityTabsManager();
        }
        return mInstance;
    }

    /**
     * Unlike the other two getters, this one never caches, so each call returns a fresh fragment
     * for the given channel.
     */
    public MainFeedFragment getChannelFeedFragment(long channelId, int channelType) {
        return MainFeedFragment.newInstance(channelId, "", channelType);
    }

    public ChannelServicesFragment getChannelServicesFragment() {
        if (mChannelServicesFragment == null) {
            mChannelServicesFragment = ChannelServicesFragment.newInstance();
        }
        return mChannelServicesFragment;
    }

    public ChannelDocumentsFragment getChannelDocumentsFragment() {
        if (mChannelDocumentsFragment == null) {
            mChannelDocumentsFragment = ChannelDocumentsFragment.newInstance();
        }
        return mChannelDocumentsFragment;
    }

    public Fragment getFragmentByType(MainChannelActivityType fragmentType, long channelId, int channelType) {
        Fragment f = null;
        // Each of the three enum values has a case, so f is set for any non-null type. A null type
        // makes the switch throw NullPointerException. channelId and channelType matter only for
        // the feed tab.
        switch (fragmentType) {
            case MAIN_ACTIVITY_FEED:
                f = getChannelFeedFragment(channelId, channelType);
                break;
            case MAIN_ACTIVITY_SERVICES:
                f = getChannelServicesFragment();
                break;
            case MAIN_ACTIVITY_DOCUMENTS:
                f = getChannelDocumentsFragment();
                break;
        }
        return f;
    }
}
