/*
 * Replacement for Croperino's crop screen (com.mikelau.croperino): crops the image file in place
 * to the largest centred rectangle of the asked aspect ratio, and returns RESULT_OK (or
 * RESULT_CANCELED when the file can't be read or written). It needs an entry in the manifest.
 */
package com.mikelau.croperino;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    static final String IMAGE_PATH = "image-path";
    static final String ASPECT_X = "aspectX";
    static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        int aspectX = Math.max(1, getIntent().getIntExtra(ASPECT_X, 1));
        int aspectY = Math.max(1, getIntent().getIntExtra(ASPECT_Y, 1));
        Bitmap image = BitmapFactory.decodeFile(path);
        setResult(RESULT_CANCELED);
        if (image != null) {
            int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
            int height = Math.min(image.getHeight(), width * aspectY / aspectX);
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
                    Math.max(1, width), Math.max(1, height));
            try {
                FileOutputStream out = new FileOutputStream(path);
                try {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                setResult(RESULT_OK);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
