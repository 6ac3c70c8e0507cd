/*
 * Supplies the three tabs of a pager. getItem builds a new fragment for the recent, chats and
 * recommended positions, and getPageTitle returns the matching label, read from the Context passed
 * to the constructor. Both switches use the same index constants, which keeps each fragment paired
 * with its title, and getCount limits positions to 0 through 2. The default branches, an empty
 * Fragment and an empty title, are reached only for positions outside that range.
 */
package br.com.lanbevio.mypush.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.view.RecentFragment;
import br.com.lanbevio.mypush.channel.view.RecommendedFragment;
import br.com.lanbevio.mypush.chat.view.RecentChatsFragment;

/**
 * Fragment pager Adapter
 * Used to show tabs related to MyPush main activity
 */
public class MyPushPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only by getPageTitle to resolve the title string resources.
     */
    private Context context;
    
    /**
     * Tab positions shared by getItem and getPageTitle; changing one here moves both the fragment
     * and its title.
     */
    public static final int RECENT_FRAGMENT_INDEX = 0;
    public static final int CHATS_FRAGMENT_INDEX = 1;
    public static final int RECOMMENDED_FRAGMENT_INDEX = 2;

    public MyPushPagerAdapter(Context ctx, FragmentManager fm) {
        super(fm);
        this.context = ctx;
    }

    /**
     * Defines fragment tab to show
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragement;
        switch (position) {
            case RECENT_FRAGMENT_INDEX:
                fragement = RecentFragment.newInstance();
                break;
            case CHATS_FRAGMENT_INDEX:
                fragement = RecentChatsFragment.newInstance();
                break;
            case RECOMMENDED_FRAGMENT_INDEX:
                fragement = RecommendedFragment.newInstance();
                break;
            default:
                // Fallback for any position other than 0, 1 or 2, which getCount keeps the pager
                // from requesting.
                fragement = new Fragment();
                break;
        }

        return fragement;
    }

    /**
     * Returns number of tabs to show
     */
    @Override
    public int getCount() {
        // Must equal the number of index constants above, or tabs go missing or fall to the
        // default branches.
        return 3;
    }

    @Override
    public String getPageTitle(int position) {
        
        String tabTitle;
        
        switch (position) {
            case RECENT_FRAGMENT_INDEX:
                tabTitle = context.getString(R.string.tab1_name);
                break;
            case CHATS_FRAGMENT_INDEX:
                tabTitle = context.getString(R.string.tab4_name);
                break;
            case RECOMMENDED_FRAGMENT_INDEX:
                tabTitle = context.getString(R.string.tab3_name);
                break;
            default:
                // Blank title for out-of-range positions, matching the empty fragment from
                // getItem.
                tabTitle = "";
                break;
        }

        return tabTitle;
    }
}
