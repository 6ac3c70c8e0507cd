/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps): the support library's fragment holding a GoogleMap
 * stand-in; its view is a plain empty layout, as no map tiles are drawn.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends android.support.v4.app.Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.attach(new FrameLayout(inflater.getContext()));
    }

    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        map.getMapAsync(callback);
    }
}
