/*
 * Shows the recommended section as four swipeable pages under a tab strip: channels,
 * professionals, services and places. On view creation it inflates its layout and attaches a pager
 * adapter built on the child fragment manager. It then ties the TabLayout to the pager, so the tab
 * labels come from the adapter's page titles. Page fragments come from a separate singleton tab
 * manager, so the same instances come back whenever the pager asks for a position again.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.recommended.view.MainRecommendedFragmentTabsManager;

public class MainRecommendedFragment extends MainGenericFragment {
    /**
     * These indexes match the positions that RecommendedPagerAdapter.getItem maps to each page,
     * and they are the values setCurrentItem expects.
     */
    public static int CHANNELS_FRAGMENT_INDEX = 0;
    public static int PROFESSIONALS_FRAGMENT_INDEX = 1;
    public static int SERVICES_FRAGMENT_INDEX = 2;
    public static int PLACES_FRAGMENT_INDEX = 3;

    private ViewPager mViewPager;

    public static MainRecommendedFragment newInstance(String title) {
        return new MainRecommendedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_main_recommended, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The pages are nested inside this fragment, so the child fragment manager must own them
        // rather than the activity's manager.
        mViewPager.setAdapter(new RecommendedPagerAdapter(getChildFragmentManager()));

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Builds one tab per adapter page from getPageTitle and keeps tab taps and swipes in sync.
        tabLayout.setupWithViewPager(mViewPager);
        return view;
    }

    /**
     * Reselecting this tab has no effect.
     */
    @Override
    protected void onFragmentReselected() {
    }

    public void setCurrentItem(int item)
    {
        // Until onCreateView has run, the pager is null and the request is ignored.
        if(mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
    }

    public static class RecommendedPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the number of positions handled in getItem and getPageTitle; a larger count
         * would hand the pager null for the extra positions.
         */
        private static int NUM_ITEMS = 4;

        public RecommendedPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        private Fragment getFragmentByType(MainRecommendedFragmentTabsManager.MainRecommendedFragmentType fragmentType) {
            return MainRecommendedFragmentTabsManager.getInstance().getMainFragmentByType(fragmentType);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return getFragmentByType(MainRecommendedFragmentTabsManager.MainRecommendedFragmentType.MAIN_FRAGMENT_CHANNELS);
                case 1:
                    return getFragmentByType(MainRecommendedFragmentTabsManager.MainRecommendedFragmentType.MAIN_FRAGMENT_PROFESSIONALS);
                case 2:
                    return getFragmentByType(MainRecommendedFragmentTabsManager.MainRecommendedFragmentType.MAIN_FRAGMENT_SERVICES);
                case 3:
                    return getFragmentByType(MainRecommendedFragmentTabsManager.MainRecommendedFragmentType.MAIN_FRAGMENT_PLACES);
                default:
                    break;
            }
            // Positions outside 0 to 3 return null; getCount keeps the pager within that range.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Labels are read through the application context, so the adapter needs no
                    // activity reference.
                    return MyPushApplication.getAppContext().getString(R.string.recommended_fragment_channels_label);
                case 1:
                    return MyPushApplication.getAppContext().getString(R.string.recommended_fragment_professionals_label);
                case 2:
                    return MyPushApplication.getAppContext().getString(R.string.recommended_fragment_services_label);
                case 3:
                    return MyPushApplication.getAppContext().getString(R.string.recommended_fragment_places_label);
                default:
                    break;
            }
            return null;
        }
    }
}
