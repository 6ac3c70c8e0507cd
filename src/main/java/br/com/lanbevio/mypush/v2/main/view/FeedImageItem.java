/*
 * Builds list rows for image feed entries. infilterView reuses or inflates the row, sets a tap
 * that opens MyPushImageViewer with the media URL, link and description, then has Universal Image
 * Loader load the URL into the row's ImageView. The loading listener toggles a loadingImage view
 * in the image's parent and, once loaded, shrinks any bitmap with a side over 2000 px through
 * getResizedBitmap before showing it. getResizedBitmap is static and needs no item.
 */
package br.com.lanbevio.mypush.v2.main.view;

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

import br.com.lanbevio.mypush.MyPushImageViewer;
import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Date;

/**
 * FeedImageItem
 */
public class FeedImageItem extends FeedItem {

    public int pushImage = -1;
    public String pushText;

    /**
     * Shared by every load from this item: the loading drawable serves as placeholder while
     * loading, for an empty URI and on failure; results are cached in memory and on disk, EXIF
     * orientation is applied, and RGB_565 uses two bytes per pixel instead of four.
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

    /**
     * Filled from the push header by the entity constructor and sent to the viewer as pushBody.
     */
    public String imageDescription;
    private String mUrlMidia = "";
    public String link;


    public FeedImageItem(Context _context, long _id, String _pushText, String _pushLink, Date _deliveredDate,
                         int _likeTotal, int _commentsTotal, boolean _pushLiked, boolean _wasCommented,
                         String _imageDescription, long _channelId) {

        super(_context, _id, _pushText, _pushLink, _deliveredDate, _likeTotal, _commentsTotal, _pushLiked, _wasCommented, _channelId);

        this.mType = FeedType.IMAGE;
        // The image URL is derived from the push id.
        this.mUrlMidia = MyPushServicesHelper.getPushMediaLinkUrl(_id);
        this.imageDescription = _imageDescription;
        this.link = _pushLink;
    }

    public FeedImageItem(Context _context, RecentFeedEntity _pushEntity) {

        this(_context, _pushEntity.getPush().getId(), _pushEntity.getPush().getBody(),
                _pushEntity.getPush().getLink(), _pushEntity.getDeliveredDate(),
                _pushEntity.getPush().getLikes(), _pushEntity.getPush().getComments(),
                _pushEntity.getPush().isLiked(), _pushEntity.getPush().isCommented(),
                _pushEntity.getPush().getHeader(), _pushEntity.getPush().getChannelId());
    }

    @Override
    public View infilterView(View _convertView, boolean _noDataAvailable, int _position) {

        FeedImageHolder itemHolder;

        if (_convertView != null) {
            itemHolder = (FeedImageHolder) _convertView.getTag();

        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            _convertView = inflater.inflate(R.layout.fragment_main_feed_list_item_image, null,
                    false);

            itemHolder = new FeedImageHolder(_convertView);

            _convertView.setTag(itemHolder);
        }

        // Set again on every bind, so a recycled ImageView opens the viewer for the item now
        // bound.
        itemHolder.IMAGE_FEED_CONTENT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent openImageIntent = new Intent(mContext.getApplicationContext(),
                        MyPushImageViewer.class);

                Bundle params = new Bundle();

                // The viewer receives these under the keys imgUrl, pushLink and pushBody.
                params.putString("imgUrl", mUrlMidia);
                params.putString("pushLink", FeedImageItem.this.link);
                params.putString("pushBody", FeedImageItem.this.imageDescription);

                openImageIntent.putExtras(params);

                mContext.startActivity(openImageIntent);
            }
        });

        // A final copy so the loading listener can reach this row's ImageView.
        final FeedImageHolder holder = itemHolder;

        SimpleImageLoadingListener onLoadingImage = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                try {
                    // The spinner is looked up in the ImageView's parent, so it must sit in that
                    // same container.
                    View includeContent = ((View) view.getParent());
                    if (includeContent != null && includeContent.findViewById(R.id.loadingImage) != null) {
                        includeContent.findViewById(R.id.loadingImage).setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {

                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    View includeContent = ((View) view.getParent());
                    if (includeContent != null && includeContent.findViewById(R.id.loadingImage) != null) {
                        includeContent.findViewById(R.id.loadingImage).setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {

                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    View includeContent = ((View) view.getParent());
                    if (includeContent != null && includeContent.findViewById(R.id.loadingImage) != null) {
                        includeContent.findViewById(R.id.loadingImage).setVisibility(View.GONE);
                    }

                    Bitmap bm;
                    bm = loadedImage;
                    // Either side above 2000 px triggers a resize: 3000x1500 gives scale 1999/3000
                    // ≈ 0.666, about 1999x999.
                    if (bm.getHeight() > 2000 || bm.getWidth() > 2000) {
                        bm = getResizedBitmap(bm);
                    }
                    // Replaces the image the loader set with the bitmap checked above, which may
                    // be the shrunken copy.
                    holder.IMAGE_FEED_CONTENT.setImageBitmap(bm);
                } catch (NullPointerException e) {

                }
            }
        };

        // Starts loading the image, reporting progress to the listener above, which sets the final
        // bitmap.
        ImageLoader.getInstance().displayImage(mUrlMidia, itemHolder.IMAGE_FEED_CONTENT, options, onLoadingImage);


        redrawIncludesView(itemHolder, _convertView, _position);

        return _convertView;
    }

    @Override
    public ViewHolderHelper infilterView() {
        return null;
    }

    /**
     * Holder
     */
    private class FeedImageHolder extends FeedItemHolder {

        public final ImageView IMAGE_FEED_CONTENT;

        public FeedImageHolder(View _baseView) {

            super(_baseView);

            IMAGE_FEED_CONTENT = (ImageView) _baseView.findViewById(R.id.fragmentFeedListItemTextContentImageView);
        }

    }

    /**
     * Scales by the smaller of 1999/width and 1999/height, so the longer side becomes 1999 and the
     * ratio is kept: 4000x1000 gives scale ≈ 0.49975, about 1999x500. A bitmap under 1999 px on
     * both sides would be scaled up.
     */
    public static Bitmap getResizedBitmap(Bitmap bm) {
        Canvas canvas = new Canvas();
        int height = 1999;
        int width = 1999;

        // Escala que faz a imagem caber no limite mantendo a proporcao
        float scale = Math.min((float) height / bm.getWidth(), (float) width / bm.getHeight());

        Matrix transformation = new Matrix();
        transformation.postScale(scale, scale);

        // createBitmap applies the matrix with filtering on and returns the scaled copy, which is
        // the method's result.
        Bitmap b2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), transformation, true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(b2, transformation, paint);

        return b2;
    }
}
