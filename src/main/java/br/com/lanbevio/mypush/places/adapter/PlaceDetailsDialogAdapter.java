/*
 * Pages a place-detail dialog. Page 0 shows the details, page 1 the address and map point, and
 * page 2 an attendance page only when the place has an attendant user name. getCount, getItem and
 * getPageTitle all test that same attendant-name condition, so the number of pages, their content
 * and their titles stay aligned.
 */
package br.com.lanbevio.mypush.places.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.maps.MapPoint;
import br.com.lanbevio.mypush.places.model.PlaceDetailResult;
import br.com.lanbevio.mypush.places.model.PlaceEntity;
import br.com.lanbevio.mypush.places.view.AddressDetailPageFragment;
import br.com.lanbevio.mypush.places.view.PlaceAttendancePageFragment;
import br.com.lanbevio.mypush.places.view.PlaceDetailPageFragment;

public class PlaceDetailsDialogAdapter extends FragmentPagerAdapter {

    private Context context;

    private PlaceDetailResult placeData;

    public PlaceDetailsDialogAdapter(Context context, FragmentManager fragmentManager, PlaceDetailResult placeData) {
        super(fragmentManager);
        this.context = context;
        this.placeData = placeData;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position not handled below, such as 2 when there is no attendant
        // name.
        Fragment fragement = null;

        if (position == 0) {
            fragement = PlaceDetailPageFragment.newInstance(context, placeData);
        } else if (position == 1) {
            PlaceEntity p = placeData.getPlace();
            // Coordinates are stored as strings; a non-numeric value makes parseDouble throw
            // NumberFormatException.
            MapPoint point = new MapPoint(Double.parseDouble(p.getLatitude()), Double.parseDouble(p.getLongitude()), placeData.getDistance());
            // Country "Brazil" is shown as "Brasil", and the literal postal code "00000-001" is
            // blanked so formatAddress drops it. getCountry and getCep must be non-null because
            // equals is called on them.
            point.address = PlaceContentInflater.formatAddress(p.getAddress(), p.getNeighborhood(), p.getCity(), p.getState(), p.getCountry().equals("Brazil") ? "Brasil" : p.getCountry(), p.getCep().equals("00000-001") ? "" : p.getCep());

            fragement = AddressDetailPageFragment.newInstance(context, point);
        } else if (position == 2 && !TextUtils.isEmpty(placeData.getPlace().getAttendentUserName())) {
            fragement = PlaceAttendancePageFragment.newInstance(context, placeData.getPlace().getAttendentUserName());
        }

        return fragement;
    }

    @Override
    public int getCount() {
        // Three pages with an attendant name, otherwise two.
        return !TextUtils.isEmpty(placeData.getPlace().getAttendentUserName()) ? 3 : 2;
    }

    @Override
    public String getPageTitle(int position) {
        // Titles are drawable resource ids written as decimal strings, which a reader must parse
        // back to an int; "-1" marks a position with no icon.
        return position == 0 ? String.valueOf(R.drawable.icon_dialog_details)
                : position == 1 ? String.valueOf(R.drawable.icon_dialog_location)
                : position == 2 && !TextUtils.isEmpty(placeData.getPlace().getAttendentUserName()) ? String.valueOf(R.drawable.icon_dialog_short_name)
                : "-1";
    }
}
