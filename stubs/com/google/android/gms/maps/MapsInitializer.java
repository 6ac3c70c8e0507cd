/*
 * Stand-in for Google Maps' MapsInitializer (play-services-maps): the stand-in map needs no
 * service to be set up, so there is nothing to initialise.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
