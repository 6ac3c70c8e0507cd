/*
 * Crops the largest centred square from the source and paints it through a bitmap shader as a
 * circle on a new bitmap. With a border, it also strokes a ring just inside the edge. The source
 * and the intermediate square are recycled, so the caller holds only the returned bitmap. key()
 * differs by border colour, so Picasso caches each variant separately.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of the image to a circle, optionally
 * ringed by a border of the given colour.
 */
public class CircleTransform implements Transformation {

    private final boolean hasBorder;
    private final int borderColor;

    public CircleTransform() {
        this.hasBorder = false;
        this.borderColor = 0;
    }

    /**
     * picasso is the instance loading the image; the ring is a twentieth of the image's side.
     */
    public CircleTransform(Picasso picasso, int borderColor) {
        this.hasBorder = true;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 400x300 source gives size 300, starting at x 50, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap can return the source itself when the square is the whole image, and that
        // bitmap is still needed for the shader.
        if (square != source) {
            source.recycle();
        }
        // getConfig can return null for some bitmaps, so ARGB_8888 is used then.
        Bitmap.Config config = square.getConfig() != null ? square.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap circle = Bitmap.createBitmap(size, size, config);

        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        if (hasBorder) {
            // The ring is at least 1px; a 300px image gets a 15px ring. It is drawn at the radius
            // minus half the stroke, so the whole stroke stays inside the bitmap.
            float stroke = Math.max(1f, size / 20f);
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(stroke);
            border.setColor(borderColor);
            canvas.drawCircle(radius, radius, radius - stroke / 2, border);
        }
        square.recycle();
        return circle;
    }

    @Override
    public String key() {
        return hasBorder ? "circle-" + borderColor : "circle";
    }
}
