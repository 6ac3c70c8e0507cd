/*
 * Supplies a fixed two-page pager. Page 0 is a new channels fragment and page 1 a new places
 * fragment. Each page is titled with a localized string read through the stored Context. getItem
 * and getPageTitle switch on the same position constants, so the fallback branches serve only
 * positions other than 0 and 1.
 */
package br.com.lanbevio.mypush.owner.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.owner.view.MyChannelsFragment;
import br.com.lanbevio.mypush.places.view.MyPlacesFragment;

public class OwnerPagerAdapter extends FragmentPagerAdapter {

    public final static int MY_CHANNELS_FRAGMENT = 0;

    public final static int MY_PLACES_FRAGMENT = 1;

    /**
     * Passed to both fragment factories and used to resolve the tab titles.
     */
    private Context context;

    public OwnerPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragement;

        switch (position) {
            case MY_CHANNELS_FRAGMENT:
                fragement = MyChannelsFragment.newInstance(context);
                break;
            case MY_PLACES_FRAGMENT:
                fragement = MyPlacesFragment.newInstance(context);
                break;
            // A position outside the two constants gets a blank Fragment, so getItem never returns
            // null.
            default:
                fragement = new Fragment();
        }

        return fragement;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in both switches, so adding a page means changing all three
        // places.
        return 2;
    }

    @Override
    public String getPageTitle(int position) {
        String title;

        switch (position) {
            case MY_CHANNELS_FRAGMENT:
                title = context.getString(R.string.owner_my_channels_tab_name);
                break;
            case MY_PLACES_FRAGMENT:
                title = context.getString(R.string.owner_my_places_tab_name);
                break;
            default:
                title = "";
        }

        return title;
    }
}
