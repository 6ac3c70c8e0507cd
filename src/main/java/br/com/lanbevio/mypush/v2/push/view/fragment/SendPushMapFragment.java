/*
 * Map fragment that receives the Google Maps ready callback and does nothing with the map it is
 * given.
 */
package br.com.lanbevio.mypush.v2.push.view.fragment;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class SendPushMapFragment extends Fragment implements OnMapReadyCallback {


    @Override
    public void onMapReady(GoogleMap googleMap) {

    }
}
