/*
 * Picasso transformation that crops the centered square of side min(width, height). It draws that
 * square onto a new bitmap as a rounded rectangle with a corner radius of 20% of the side,
 * painting through a BitmapShader. It then recycles the crop, and the source when that is a
 * different bitmap, returning only the new result. The static dpToPx helper converts dp to pixels
 * separately from the transformation.
 */
package com.velnenix.tech.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Crops the image to a centered square with rounded corners.
 */
public class RoundImageTransformation implements Transformation {

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by physical horizontal dpi over the 160-dpi baseline. For example, 10 dp at an
        // xdpi of 320 gives 20 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private final Picasso picasso;

    public RoundImageTransformation(Picasso picasso){
        this.picasso = picasso;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float imageSize = Math.min(source.getWidth(), source.getHeight());
        // For example, 300x200 gives a side of 200 with offsets x=50 and y=0.
        Bitmap sourceResized = Bitmap.createBitmap(source,
                (int) ((source.getWidth() - imageSize) / 2),
                (int) ((source.getHeight() - imageSize) / 2),
                (int) imageSize, (int) imageSize);

        Bitmap result = Bitmap.createBitmap((int) imageSize, (int) imageSize, sourceResized.getConfig());

        // The shader fills the drawn shape with the crop's pixels. Tiling never shows because the
        // rectangle matches the crop's size.
        BitmapShader shader = new BitmapShader(sourceResized, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        RectF rect = new RectF(0.0f, 0.0f, imageSize, imageSize);

        Canvas canvas = new Canvas(result);
        // For example, a 200 px side gives a 40 px corner radius.
        canvas.drawRoundRect(rect, imageSize * 0.20f, imageSize * 0.20f, paint);

        // The crop is always recycled since the result holds its own copy. The source is recycled
        // only when it is a separate bitmap, so a shared one is not freed twice.
        sourceResized.recycle();
        if (sourceResized != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key is constant because the output depends only on the input bitmap.
        return "roundImageTransformation()";
    }

}
