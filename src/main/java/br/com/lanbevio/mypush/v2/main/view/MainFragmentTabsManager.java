/*
 * Caches one instance of each of the four main tab fragments in a process-wide singleton. Each
 * fragment is created on its first request and marked to be retained. Callers fetch fragments by
 * type through getMainFragmentByType, check for one without creating it through
 * verifyFragmentInstantiatedByType, and record the showing tab in the current-selection field.
 * clearAllFragments drops the cache, so later requests build new fragments.
 */
package br.com.lanbevio.mypush.v2.main.view;

import br.com.lanbevio.mypush.v2.chat.view.MainRecentChatsFragment;
import br.com.lanbevio.mypush.v2.interaction.view.MainInteractionsFragment;

public class MainFragmentTabsManager {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static MainFragmentTabsManager mInstance = null;
    private MainFeedFragment mFeedFragment;
    private MainRecentChatsFragment mChatFragment;
    private MainRecommendedFragment mRecommendedFragment;
    private MainInteractionsFragment mInteractionsFragment;
    /**
     * Set only through setCurrentSelectedFragment. clearAllFragments leaves it untouched, so it
     * can still point at a fragment whose cached reference was dropped.
     */
    private MainGenericFragment mCurrentSelectedFragment = null;

    public enum MainFragmentType {
        MAIN_FRAGMENT_FEED,
        MAIN_FRAGMENT_CHAT,
        MAIN_FRAGMENT_RECOMMENDED,
        MAIN_FRAGMENT_INTERACTIONS
    }

    private MainFragmentTabsManager() {
        // Exists only to defeat instantiation.
    }
    public static MainFragmentTabsManager getInstance() {
        if(mInstance == null) {
            mInstance = new MainFragmentTabsManager();
        }
        return mInstance;
    }

    public void setCurrentSelectedFragment(MainGenericFragment fragment) {
        mCurrentSelectedFragment = fragment;
    }

    public MainGenericFragment getCurrentSelectedFragment() {
        return mCurrentSelectedFragment;
    }

    public MainFeedFragment getFeedFragment() {
        if(mFeedFragment == null) {
            // Repeated calls return this same object until clearAllFragments nulls the field.
            mFeedFragment = MainFeedFragment.newInstance(0L,"", 0);
            // Retaining keeps the fragment object across activity recreation, which matches the
            // cached reference held here.
            mFeedFragment.setRetainInstance(true);
        }
        return mFeedFragment;
    }

    public MainRecentChatsFragment getChatFragment(){
        if(mChatFragment == null) {
            mChatFragment = MainRecentChatsFragment.newInstance();
            mChatFragment.setRetainInstance(true);
        }
        return mChatFragment;
    }

    public MainRecommendedFragment getRecommendedFragment(){
        if(mRecommendedFragment == null) {
            mRecommendedFragment = MainRecommendedFragment.newInstance("");
            mRecommendedFragment.setRetainInstance(true);
        }
        return mRecommendedFragment;
    }

    public MainInteractionsFragment getInteractionsFragment(){
        if(mInteractionsFragment == null) {
            mInteractionsFragment = MainInteractionsFragment.newInstance();
            mInteractionsFragment.setRetainInstance(true);
        }
        return mInteractionsFragment;
    }

    /**
     * Unlike getMainFragmentByType, this only reads the cached fields and never creates a
     * fragment.
     */
    public Boolean verifyFragmentInstantiatedByType(MainFragmentType fragmentType) {
        switch (fragmentType) {
            case MAIN_FRAGMENT_FEED:
                return mFeedFragment != null ? true : false;
            case MAIN_FRAGMENT_CHAT:
                return mChatFragment != null ? true : false;
            case MAIN_FRAGMENT_RECOMMENDED:
                return mRecommendedFragment != null ? true : false;
            case MAIN_FRAGMENT_INTERACTIONS:
                return mInteractionsFragment != null ? true : false;
            default:
                break;
        }
        return false;
    }

    /**
     * Delegates to the lazy getters, so each of the four types yields a fragment, created first if
     * needed.
     */
    public MainGenericFragment getMainFragmentByType(MainFragmentType fragmentType) {
        switch (fragmentType) {
            case MAIN_FRAGMENT_FEED:
                return getFeedFragment();
            case MAIN_FRAGMENT_CHAT:
                return getChatFragment();
            case MAIN_FRAGMENT_RECOMMENDED:
                return getRecommendedFragment();
            case MAIN_FRAGMENT_INTERACTIONS:
                return getInteractionsFragment();
            default:
                break;
        }
        return null;
    }

    /**
     * Only the references held here are nulled; this method does nothing else with the fragments.
     */
    public void clearAllFragments() {
        mFeedFragment = null;
        mChatFragment = null;
        mRecommendedFragment = null;
        mInteractionsFragment = null;
    }
}
