/*
 * Supplies the three tabs of the send-push pager. Positions 0, 1 and 2 map to the all-followers,
 * groups and contacts fragments, fetched from the shared SendPushFragmentTabsManager for the
 * channel id given at construction. Because the manager caches each fragment, repeated getItem
 * calls for one position return the same instance, which is what lets the activity reach a tab's
 * fragment through getItem. Tab titles come from string resources in upper case, and clear drops
 * the manager's cached fragments.
 */
package br.com.lanbevio.mypush.v2.push.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.push.view.SendPushFragmentTabsManager;

import java.util.ArrayList;
import java.util.List;

public class PushPageAdapter extends FragmentPagerAdapter {

    private final Context ctx;
    /**
     * Must match the three positions handled in getItem and getPageTitle; any other position
     * yields a null fragment and a null title.
     */
    private static int NUM_ITEMS = 3;
    public final List<Fragment> mFragmentList = new ArrayList<>();
    private int idChannel;

    public PushPageAdapter(Context ctx, FragmentManager manager, int _idChannel){
        super(manager);
        this.ctx = ctx;
        idChannel = _idChannel;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment ret = null;

        if(position == 0)
            ret = setCurrentFragment(SendPushFragmentTabsManager.SendPushFragmentType.PUSH_TODOS, idChannel);
        else if(position == 1)
            ret = setCurrentFragment(SendPushFragmentTabsManager.SendPushFragmentType.PUSH_GRUPOS, idChannel);
        else if(position == 2)
            ret = setCurrentFragment(SendPushFragmentTabsManager.SendPushFragmentType.PUSH_CONTATOS, idChannel);

        return (ret);

    }

    private Fragment setCurrentFragment(SendPushFragmentTabsManager.SendPushFragmentType fragType, int channelId){

        // getInstance also overwrites the manager's channel id, but a fragment that is already
        // cached keeps the id it was created with.
        Fragment store = SendPushFragmentTabsManager.getInstance(channelId).getMainFragmentByType(fragType);
        // Appends on every call, so asking for the same tab twice adds the same fragment twice.
        mFragmentList.add(store);

        return (store);

    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as changed makes the pager re-query its items on
        // notifyDataSetChanged instead of keeping the old ones at their positions.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;

        switch (position){
            case 0:
                title = MyPushApplication.getAppContext().getString(R.string.todos_seguidores).toUpperCase();
                break;
            case 1:
                title = MyPushApplication.getAppContext().getString(R.string.grupos).toUpperCase();
                break;
            case 2:
                title = MyPushApplication.getAppContext().getString(R.string.selecionar_usuario).toUpperCase();
                break;
        }

        return title;
    }

    public static void clear(){
        SendPushFragmentTabsManager.clear();
    }
}
