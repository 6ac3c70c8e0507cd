/*
 * Builds the detail view for an image push. It inflates the image layout, wraps it in a
 * FeedImageHolder, starts an asynchronous download of the push's media URL into the image view,
 * and returns the view and holder together in a ViewHolderHelper. The constructor derives the
 * media URL from the push id. Tapping the image hands that URL, the link and the description to
 * MyPushImageViewer. A loaded bitmap taller or wider than 2000 pixels is scaled down by
 * getResizedBitmap before it is shown, and a loading indicator found through the image's parent is
 * toggled around the download.
 */
package br.com.lanbevio.mypush.v2.feed.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.MyPushImageViewer;
import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.main.view.FeedItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Date;

public class PushDetailImageLayout extends FeedItem {

    public int pushImage = -1;
    public String pushText;

    public String imageDescription;

    public String link;

    /**
     * Media URL for this push, filled from the push id in the constructor; it is both the download
     * source and the URL passed to the full-screen viewer.
     */
    private String mUrlMidia = "";

    /**
     * Shared loader options: one placeholder drawable covers loading, an empty URI and failure;
     * results are cached in memory and on disk; RGB_565 stores two bytes per pixel with no alpha
     * channel.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.bg_loading)
            .showImageForEmptyUri(R.drawable.bg_loading)
            .showImageOnFail(R.drawable.bg_loading)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.NONE_SAFE)
            .build();

    public PushDetailImageLayout(Context context, long pushId, String mPushText, String url, Date pushDate, int mLikes, int mComments, boolean mLiked, boolean mCommented, String pushImageDescription, long channelId) {
        super(context, pushId, mPushText, url, pushDate, mLikes, mComments, mLiked, mCommented, channelId);
        mType = FeedType.IMAGE;
        mUrlMidia = MyPushServicesHelper.getPushMediaLinkUrl(pushId);
        imageDescription = pushImageDescription;
        // link keeps the constructor's url so the click handler can forward it to the viewer.
        link = url;
    }

    @Override
    public View infilterView(View view, boolean forExhibition, int id){
        return null;
    }

    @Override
    public ViewHolderHelper infilterView() {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                );

        // Inflated with no parent, so the caller decides where the returned view is attached.
        View view = inflater.inflate(R.layout.v2_activity_push_detail_image_layout, null);

        final FeedImageHolder holder = new FeedImageHolder(view);

        // The holder is stored as the view's tag, so code holding only the view can get the
        // looked-up children back without new lookups.
        view.setTag(holder);

        holder.IMAGE_FEED_CONTENT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the viewer passes the media URL, link and description under the keys
                // imgUrl, pushLink and pushBody; the viewer must read the same keys.
                Intent i = new Intent(mContext.getApplicationContext(), MyPushImageViewer.class);
                Bundle b = new Bundle();
                b.putString("imgUrl", mUrlMidia);
                b.putString("pushLink", link);
                b.putString("pushBody", imageDescription);
                i.putExtras(b);
                mContext.startActivity(i);
            }
        });

        // pushText is not set by the constructor, so the text view keeps its layout content unless
        // a caller assigns pushText before this method runs.
        if (pushText != null) {
            holder.TEXT.setText(pushText);
        }

        SimpleImageLoadingListener onLoadingImage = new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                try {
                    // The indicator is looked up through the image view's parent, so it must sit
                    // inside that parent in the layout; a NullPointerException here is caught and
                    // ignored, so the callback does not throw.
                    View mLoading = (View) view.getParent();
                    if(mLoading != null){
                        if(mLoading.findViewById(R.id.loadingImage) != null){
                            mLoading.findViewById(R.id.loadingImage).setVisibility(View.VISIBLE);
                        }
                    }
                }catch (NullPointerException e){

                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    // Same lookup as in onLoadingStarted; it hides the indicator after a failure
                    // so it does not stay on screen.
                    View mLoading = (View) view.getParent();
                    if(mLoading != null){
                        if(mLoading.findViewById(R.id.loadingImage) != null){
                            mLoading.findViewById(R.id.loadingImage).setVisibility(View.GONE);
                        }
                    }
                }catch (NullPointerException e){

                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    View mLoading = (View) view.getParent();
                    if(mLoading != null){
                        if(mLoading.findViewById(R.id.loadingImage) != null){
                            mLoading.findViewById(R.id.loadingImage).setVisibility(View.GONE);
                        }
                    }

                    Bitmap bm = loadedImage;

                    // Only bitmaps with a side over 2000 are resized: 4000x3000 becomes about
                    // 1999x1499, while 2000x2000 is shown as loaded.
                    if (bm.getHeight() > 2000 || bm.getWidth() > 2000) {
                        bm = getResizedBitmap(bm);
                    }

                    // Setting the bitmap here replaces the one the loader displayed, so the
                    // resized copy is what appears.
                    holder.IMAGE_FEED_CONTENT.setImageBitmap(bm);
                }catch (NullPointerException e){

                }
            }
        };

        // The download runs asynchronously, so the callbacks above may fire after this method has
        // returned the view.
        ImageLoader.getInstance().displayImage(mUrlMidia, holder.IMAGE_FEED_CONTENT, options, onLoadingImage);

        // Passes the holder to the inherited redrawIncludesView once the image-specific wiring is
        // done.
        redrawIncludesView(holder);

        ViewHolderHelper vhHelper = new ViewHolderHelper();
        vhHelper.holder = holder;
        vhHelper.view = view;

        return vhHelper;
    }

    /**
     * Adds the image view and an extra text view to the common detail holder; both are looked up
     * in the image layout inflated above.
     */
    private class FeedImageHolder extends PushDetailItemHolder {
        public final ImageView IMAGE_FEED_CONTENT;
        public final TextView TEXT_FEED_CONTENT;

        public FeedImageHolder(View view) {
            super(view);
            IMAGE_FEED_CONTENT = (ImageView) view.findViewById(R.id.fragmentFeedListItemTextContentImageView);
            TEXT_FEED_CONTENT = (TextView) view.findViewById(R.id.fragmentFeedListItemTextContentTextView);
        }
    }

    // Scales the bitmap down so it fits within 1999x1999, keeping its aspect ratio.
    public static Bitmap getResizedBitmap(Bitmap pBitmap) {
        Canvas canvas = new Canvas();
        final int maxSize = 1999;
        // The smaller ratio makes both sides fit. For 4000x3000, 1999/4000 is about 0.49975 and
        // 1999/3000 about 0.666, so 0.49975 is used on both axes and the aspect ratio is kept.
        float scaleWidth = Math.min((float) maxSize / pBitmap.getWidth(), (float) maxSize / pBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // createBitmap, with the scale matrix and filtering on, produces the smaller bitmap that
        // the method returns.
        pBitmap = Bitmap.createBitmap(pBitmap, 0, 0, pBitmap.getWidth(), pBitmap.getHeight(), matrix, true);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(pBitmap, matrix, paint);
        return pBitmap;
    }

}
