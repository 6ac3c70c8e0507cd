/*
 * Static helpers for place content. They build avatar, banner and photo URLs on the configured
 * host, format addresses and compute distances with EarthCalc, truncated to a long.
 * loadAddressAsync shows a cached address at once, or else a loading text, and reverse-geocodes on
 * a background thread. It caches the result under a key rounded to four decimals, then returns to
 * the UI thread to show the cached value or a not-enough-data message. The background writer and
 * UI-thread reader share the cache map and synchronize on it.
 */
package br.com.lanbevio.mypush.places.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.image.adapter.AbstractContentInflater;

import com.google.android.gms.maps.model.LatLng;
import com.grum.geocalc.Coordinate;
import com.grum.geocalc.DegreeCoordinate;
import com.grum.geocalc.EarthCalc;
import com.grum.geocalc.Point;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PlaceContentInflater extends AbstractContentInflater {

    /**
     * Static, so cached addresses last for the process; nothing in this class removes entries.
     */
    private static HashMap<String, String> loadedAddress = new HashMap<>();

    private static String getLoadedAddress(double latitude, double longitude) {
        String key = getHashKey(latitude, longitude);

        synchronized (loadedAddress) {
            // Null means no entry; stored values come from formatAddress and so are never null.
            return loadedAddress.containsKey(key) ? loadedAddress.get(key) : null;
        }
    }

    private static String getHashKey(double latitude, double longitude) {
        // US locale keeps a dot as the decimal separator. For example, 12.345678 and -45.678912
        // give "12.3457:-45.6789", and points that round alike share one cache entry.
        return String.format(Locale.US, "%.4f:%.4f", latitude, longitude);
    }

    /**
     * Builds host/places/{id}/avatar/thumbnail/{size}, where size is the dimension resource in
     * pixels, so the URL varies with screen density.
     */
    public static String getPlaceAvatarUrl(Context context, long id) {
        return String.format(Locale.US, "%s/places/%d/avatar/thumbnail/%d",
                context.getString(R.string.host), id,
                context.getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height));
    }

    /**
     * Same path as getPlaceAvatarUrl, with the size taken from a different dimension resource.
     */
    public static String getPlaceLargeAvatarUrl(Context context, long id) {
        return String.format(Locale.US, "%s/places/%d/avatar/thumbnail/%d",
                context.getString(R.string.host), id,
                context.getResources().getDimensionPixelSize(R.dimen.list_channel_avatar_width_height));
    }

    public static String getPlaceBannerUrl(Context context, long id) {
        return String.format(Locale.US, "%s/places/%d/banner",
                context.getString(R.string.host), id);
    }

    /**
     * photoKey is inserted exactly as given, with no URL encoding.
     */
    public static String getPlacePhotoUrl(Context context, long id, String photoKey) {
        return String.format(Locale.US, "%s/places/%d/photos/%s",
                context.getString(R.string.host), id, photoKey);
    }

    public static void loadAddressAsync(final Context context, final double latitude,
                                        final double longitude, final TextView valueAddressView) {
        String previusAddress = getLoadedAddress(latitude, longitude);
        if (previusAddress != null) {
            valueAddressView.setText(previusAddress);
        } else {
            // Placeholder until the background lookup posts its result.
            valueAddressView.setText(R.string.loading_address);

            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        Geocoder geocoder = new Geocoder(context);
                        // Asks for at most one result; the lookup is a blocking call, so it runs
                        // on the background thread.
                        List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);

                        if (list.size() > 0) {
                            Address address = list.get(0);

                            // Gives "thoroughfare, number" when both exist, only the thoroughfare
                            // when only it exists, and an empty string otherwise.
                            String street = address.getThoroughfare() != null && address.getSubThoroughfare() != null
                                    ? address.getThoroughfare() + ", " + address.getSubThoroughfare()
                                    : address.getThoroughfare() != null ? address.getThoroughfare() : "";
                            String placeNeighborhood = address.getSubLocality();
                            String placeCep = address.getPostalCode();
                            String placeCity = address.getLocality();
                            String placeState = address.getAdminArea();
                            String placeCountry = address.getCountryName();

                            String formatted = formatAddress(street, placeNeighborhood, placeCity,
                                    placeState, placeCountry, placeCep);
                            synchronized (loadedAddress) {
                                loadedAddress.put(getHashKey(latitude, longitude), formatted);
                            }
                        }
                    } catch (IOException e) {
                        DebugLog.e("PlaceContentInflater", e.getMessage());
                    } finally {
                        // Runs after success, an empty result or an exception alike, so the
                        // placeholder is always replaced. The cache is read again because the
                        // lookup may have stored nothing.
                        Application.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String previusAddress = getLoadedAddress(latitude, longitude);

                                valueAddressView.setText(previusAddress != null ? previusAddress : context.getString(R.string.not_enough_data_about_this_address));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds up to three newline-joined lines and skips empty parts: street plus " -
     * neighborhood", then "city / state", then "country - postal code". For example, ("Main St,
     * 10", null, "City", "ST", "Country", "12345") gives "Main St, 10", "City / ST" and "Country -
     * 12345". A neighborhood without a street is dropped, and all-empty input gives an empty
     * string.
     */
    public static String formatAddress(String placeAddress, String placeNeighborhood, String placeCity, String placeState, String placeCountry, String placeCep) {
        List<String> lines = new ArrayList<>();

        if (!TextUtils.isEmpty(placeAddress)) {
            lines.add(placeAddress + (!TextUtils.isEmpty(placeNeighborhood) ? " - " + placeNeighborhood : ""));
        }

        if (!TextUtils.isEmpty(placeCity) || !TextUtils.isEmpty(placeState)) {
            lines.add(notNull(placeCity) + (!TextUtils.isEmpty(placeCity) && !TextUtils.isEmpty(placeState) ? " / " : "") + notNull(placeState));
        }

        if (!TextUtils.isEmpty(placeCountry) || !TextUtils.isEmpty(placeCep)) {
            lines.add(notNull(placeCountry) + (!TextUtils.isEmpty(placeCountry) && !TextUtils.isEmpty(placeCep) ? " - " : "") + notNull(placeCep));
        }

        return TextUtils.join("\n", lines);
    }

    /**
     * Long.MAX_VALUE for a null argument compares as farther than any computed distance.
     */
    public static long getDistance(Location my, LatLng pos) {
        if (my != null && pos != null) {
            Coordinate lat = new DegreeCoordinate(my.getLatitude());
            Coordinate lng = new DegreeCoordinate(my.getLongitude());
            Point myPoint = new Point(lat, lng);

            Coordinate lat1 = new DegreeCoordinate(pos.latitude);
            Coordinate lng1 = new DegreeCoordinate(pos.longitude);
            Point posPoint = new Point(lat1, lng1);

            // The cast truncates the library's double result toward zero.
            return (long) EarthCalc.getDistance(myPoint, posPoint);
        }

        return Long.MAX_VALUE;
    }

    /**
     * Unlike the overload above, there is no null check; both positions must be non-null.
     */
    public static long getDistance(LatLng pos1, LatLng pos2) {
        Coordinate lat = new DegreeCoordinate(pos1.latitude);
        Coordinate lng = new DegreeCoordinate(pos1.longitude);
        Point point1 = new Point(lat, lng);

        Coordinate lat1 = new DegreeCoordinate(pos2.latitude);
        Coordinate lng1 = new DegreeCoordinate(pos2.longitude);
        Point point2 = new Point(lat1, lng1);

        return (long) EarthCalc.getDistance(point1, point2);
    }

    private static String notNull(String s) {
        return s == null ? "" : s;
    }
}
