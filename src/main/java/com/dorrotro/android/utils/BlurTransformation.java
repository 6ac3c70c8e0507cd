package com.dorrotro.android.utils;

import android.content.Context;

/**
 * Blurs a bitmap; the picasso-transformations library does the work.
 */
public class BlurTransformation extends jp.wasabeef.picasso.transformations.BlurTransformation {

    public BlurTransformation(Context context) {
        super(context);
    }
}
