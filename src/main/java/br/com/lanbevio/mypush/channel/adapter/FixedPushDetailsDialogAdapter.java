/*
 * Pages a fixed push's details dialog: channel details, location, an optional service page and the
 * push details. The constructor copies the like, subscription and received values from the details
 * object into its channel and push before any page is built, so every page sees the same values.
 */
package br.com.lanbevio.mypush.channel.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.view.ChannelDetailPageFragment;
import br.com.lanbevio.mypush.channel.view.ChannelSacServicePageFragment;
import br.com.lanbevio.mypush.channel.view.FixedPushChannelDetailPageFragment;
import br.com.lanbevio.mypush.maps.MapPoint;
import br.com.lanbevio.mypush.nearme.model.DetailsFixedPush;
import br.com.lanbevio.mypush.places.view.AddressDetailPageFragment;

public class FixedPushDetailsDialogAdapter extends FragmentPagerAdapter {

    private Context context;
    private DetailsFixedPush pushData;

    public FixedPushDetailsDialogAdapter(Context ctx, FragmentManager fragmentManager, DetailsFixedPush channelFixedPush) {
        super(fragmentManager);
        context = ctx;
        pushData = channelFixedPush;
        pushData.getChannel().setLikeCount(pushData.getLikes());
        pushData.getChannel().setSubscribe(pushData.isSubscribed());
        pushData.getChannel().setSubscribersCount(pushData.getSubscriptions());
        pushData.getPush().setReceived(pushData.getReceived());
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragement;
        if (i == 0) {
            fragement = ChannelDetailPageFragment.newInstance(context, pushData.getChannel(), pushData);
        } else if (i == 1){
            // The location page gets a map point built from the push's coordinates and its
            // distance.
            MapPoint point = new MapPoint(pushData.getPush().getLatitude(),pushData.getPush().getLongitude(), pushData.getDistance());
            fragement = AddressDetailPageFragment.newInstance(context, point);
        } else if (i == 2 && pushData.getSacs() != null && pushData.getSacs().size() > 0) {
            fragement = ChannelSacServicePageFragment.newInstance(context, pushData.getSacs().get(0));
        } else {
            fragement = FixedPushChannelDetailPageFragment.newInstance(context, pushData.getPush());
        }
        return fragement;
    }

    @Override
    public int getCount() {
        // Three pages without services and four with them; with four, position 3 falls through to
        // the push details page.
        return pushData.getSacs() == null || pushData.getSacs().size() == 0 ? 3 : 4;
    }

    @Override
    public String getPageTitle(int i) {
        // Titles are drawable resource ids written as decimal text rather than readable words,
        // chosen by the same page rules as getItem.
        return i == 0 ? String.valueOf(R.drawable.icon_dialog_details) : i == 1 ? String.valueOf(R.drawable.icon_dialog_location) : i == 2 && pushData.getSacs() != null && pushData.getSacs().size() > 0 ? String.valueOf(R.drawable.icon_dialog_short_name) : String.valueOf(R.drawable.icon_dialog_push_details);
    }
}
