/*
 * Replacement for Croperino (com.mikelau.croperino): starts CropImage on an image file; its result
 * comes back to the activity under CroperinoConfig.REQUEST_CROP_PHOTO.
 */
package com.mikelau.croperino;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public class Croperino {

    private Croperino() {
    }

    /** The colours style the real crop screen; this one has no screen to style. */
    public static void runCropImage(File file, Activity activity, boolean isScalable, int aspectX, int aspectY, int color, int backgroundColor) {
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, file.getPath());
        intent.putExtra(CropImage.ASPECT_X, aspectX);
        intent.putExtra(CropImage.ASPECT_Y, aspectY);
        activity.startActivityForResult(intent, CroperinoConfig.REQUEST_CROP_PHOTO);
    }
}
