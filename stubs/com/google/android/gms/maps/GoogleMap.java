/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps): draws no tiles. It keeps the markers,
 * circles, camera position and listeners the app sets, moves the camera by the updates it is given,
 * reports the device's last known location as "my location", and calls the callbacks the app waits
 * for (map ready, map loaded, animation finish, camera change) on the main thread. A tap on its plain
 * view goes to the marker there or to the map click listener; an info window, built by the app's
 * adapter, is shown in that view.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private FrameLayout view;
    private View infoWindow;
    private int markerCount;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled, trafficEnabled, indoorEnabled, buildingsEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    /** Called by the map fragments and MapView with the plain view that stands for the map. */
    View attach(FrameLayout view) {
        this.view = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTap(event.getX(), event.getY());
                }
                return true;
            }
        });
        return view;
    }

    /** Runs onMapReady on the main thread after the caller returns, as the real map does. */
    void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + markerCount++, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    /** Called by the Marker and Circle stand-ins when they are removed. */
    public void remove(Object shape) {
        markers.remove(shape);
        circles.remove(shape);
    }

    public void clear() {
        markers.clear();
        circles.clear();
        showInfoWindow(null);
    }

    /** Called by the Marker stand-in: shows (or, for null, hides) the info window of a marker, built by the adapter if one is set. */
    public void showInfoWindow(Marker marker) {
        if (view != null && infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        if (marker != null && infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view != null && infoWindow != null) {
            view.addView(infoWindow);
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        cameraPosition = update.apply(cameraPosition, getWidth(), getHeight());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(cameraPosition);
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, getWidth(), getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The device's last known fix while "my location" is on; null when there is none. */
    public Location getMyLocation() {
        if (!myLocationEnabled || view == null) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        reportMyLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
        reportMyLocation();
    }

    private void reportMyLocation() {
        final Location location = getMyLocation();
        if (location != null && onMyLocationChangeListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onMyLocationChangeListener != null) {
                        onMyLocationChangeListener.onMyLocationChange(location);
                    }
                }
            });
        }
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** A tap on the plain map view goes to the nearest marker within 24 dp, else to the map. */
    private void onTap(float x, float y) {
        Projection projection = getProjection();
        float slop = 24 * view.getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            float[] at = projection.toScreen(marker.getPosition());
            if (Math.hypot(at[0] - x, at[1] - y) <= slop) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private int getWidth() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
