/*
 * Keeps one shared holder that lazily creates the four recommended-list fragments (channels,
 * professionals, services and places) and returns the same instance on every later call. Callers
 * reach it through getInstance. They then either ask for a fragment directly or map a
 * MainRecommendedFragmentType to one through getMainFragmentByType, so a tab host can request
 * fragments by type and always get the cached object.
 */
package br.com.lanbevio.mypush.v2.recommended.view;

import android.support.v4.app.Fragment;

public class MainRecommendedFragmentTabsManager {
    /**
     * Created on the first getInstance call and kept for the life of the class, so the cached
     * fragments below persist with it.
     */
    private static MainRecommendedFragmentTabsManager mInstance = null;

    private RecommendedProfessionalsFragment mRecommendedProfessionalsFragment;
    private RecommendedChannelsFragment mRecommendedChannelsFragment;
    private RecommendedServicesFragment mRecommendedServicesFragment;
    private RecommendedPlacesFragment mRecommendedPlacesFragment;


    private MainRecommendedFragmentTabsManager() {
    }

    public static MainRecommendedFragmentTabsManager getInstance(){
        if(mInstance==null) {
            mInstance = new MainRecommendedFragmentTabsManager();
        }
        return mInstance;
    }

    /**
     * Each getter builds its fragment only while the field is null and returns that same object
     * afterwards; null is passed to newInstance, whose shown versions ignore the argument.
     */
    public RecommendedChannelsFragment getRecommendedChannelsFragment() {
        if(mRecommendedChannelsFragment==null) mRecommendedChannelsFragment = RecommendedChannelsFragment.newInstance(null);
        return mRecommendedChannelsFragment;
    }

    public RecommendedPlacesFragment getRecommendedPlacesFragment() {
        if(mRecommendedPlacesFragment==null) mRecommendedPlacesFragment  = RecommendedPlacesFragment.newInstance(null);
        return mRecommendedPlacesFragment;
    }

    public RecommendedProfessionalsFragment getRecommendedProfessionalsFragment() {
        if(mRecommendedProfessionalsFragment==null) mRecommendedProfessionalsFragment = RecommendedProfessionalsFragment.newInstance(null);
        return mRecommendedProfessionalsFragment;
    }

    public RecommendedServicesFragment getRecommendedServicesFragment() {
        if(mRecommendedServicesFragment==null) mRecommendedServicesFragment = RecommendedServicesFragment.newInstance(null);
        return mRecommendedServicesFragment;
    }

    /**
     * Maps each enum constant to its cached fragment. A null fragmentType throws
     * NullPointerException at the switch, and the null default is reached only by a constant that
     * has no case here.
     */
    public Fragment getMainFragmentByType(MainRecommendedFragmentType fragmentType){
        Fragment fragment;
        switch (fragmentType){
            case MAIN_FRAGMENT_CHANNELS:
                fragment = getRecommendedChannelsFragment();
                break;
            case MAIN_FRAGMENT_PROFESSIONALS:
                fragment = getRecommendedProfessionalsFragment();
                break;
            case MAIN_FRAGMENT_SERVICES:
                fragment = getRecommendedServicesFragment();
                break;
            case MAIN_FRAGMENT_PLACES:
                fragment = getRecommendedPlacesFragment();
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    public enum MainRecommendedFragmentType{
        MAIN_FRAGMENT_CHANNELS,
        MAIN_FRAGMENT_PROFESSIONALS,
        MAIN_FRAGMENT_SERVICES,
        MAIN_FRAGMENT_PLACES
    }
}
