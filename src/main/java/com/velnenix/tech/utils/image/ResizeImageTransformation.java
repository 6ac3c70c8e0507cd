/*
 * Picasso transformation that scales a bitmap so its longer side equals maxSize, with a floor of
 * 20, keeping the aspect ratio. With scaleup false, an image that would grow is returned
 * unchanged.
 */
package com.velnenix.tech.utils.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ResizeImageTransformation implements Transformation {

    private float maxSize;
    private boolean scaleup;

    public ResizeImageTransformation(float maxSize, boolean scaleup) {
        this.maxSize = maxSize;
        this.scaleup = scaleup;
    }

    public ResizeImageTransformation(float maxSize) {
        this(maxSize, true);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float width;
        float height;
        // For example, 400x200 with maxSize 100 gives 100x50. Square images take the else branch.
        if (source.getWidth() > source.getHeight()){
            width = Math.max(maxSize, 20);
            height = width*((float)source.getHeight()/source.getWidth());
        } else {
            height = Math.max(maxSize, 20);
            width = height*((float)source.getWidth()/source.getHeight());
        }

        // Checking height alone is enough: with the aspect ratio kept, width grows exactly when
        // height does.
        if (!scaleup && height > source.getHeight()){
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, (int)width, (int)height, true);
        // The new bitmap replaces the source, so the source is freed. It is skipped when the scale
        // returns the same bitmap, which recycling would destroy.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Both parameters go into the key, so Picasso caches each size and scaleup setting
        // separately.
        return "resizeImageTransformation("+maxSize+","+scaleup+")";
    }
}
