/*
 * Creates an ImageView for each page when the ViewPager asks for it and loads the URL into it with
 * Picasso. The view is removed again when the page is destroyed, and the view itself serves as the
 * page key.
 */
package br.com.lanbevio.mypush.v2.gallery.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One page per image URL, each image shown whole on the screen.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<String> imagesUrl;

    public FullScreenImageAdapter(Activity activity, List<String> imagesUrl) {
        this.activity = activity;
        this.imagesUrl = imagesUrl;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return imagesUrl == null ? 0 : imagesUrl.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view it adds, so the key and the view are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        // FIT_CENTER keeps the aspect ratio and shows the whole image.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Picasso.with(activity).load(imagesUrl.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
