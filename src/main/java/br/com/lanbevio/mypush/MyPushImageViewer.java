/*
 * Shows one pushed image full screen in a zoomable view, with an optional footer that opens the
 * push's link in a web view. onCreate reads the image URL, link and body text from the launching
 * intent's extras, then showImage opens a progress dialog and hands the download to the
 * application's background pool. The worker fetches the bitmap through Picasso, shrinks it when a
 * side exceeds 2000 pixels, and posts back to the UI thread to display it and close the dialog. A
 * configuration change recycles the shared bitmap and repeats the load.
 */
package br.com.lanbevio.mypush;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Iterator;

public class MyPushImageViewer extends ActionBarActivity {

    private static final String TAG = "ImageLoad";
    /**
     * Zoomable view that receives the decoded bitmap; it is only set on the UI thread.
     */
    SubsamplingScaleImageView selImage;
    String imgUrl;
    private ProgressDialog dialog;
    /**
     * Written by the background worker and read on the UI thread; recycled and cleared on
     * configuration change before reloading.
     */
    Bitmap image;
    LinearLayout img_footer_link;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_image_view);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The launching intent must carry extras, since the bundle is used without a null check.
        imgUrl = bundle.getString("imgUrl");
        final String pushLink = bundle.getString("pushLink");
        String pushBody = bundle.getString("pushBody");

        img_footer_link = (LinearLayout) findViewById(R.id.img_link_footer);

        // Without a link the footer is hidden, though its click listener below is still attached.
        if (pushLink == null) {
            img_footer_link.setVisibility(View.GONE);
        }

        img_footer_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PushWebView.class);
                intent.putExtra("showMenuItems", true);
                intent.putExtra("url", pushLink);
                startActivity(intent);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar_img);

        // The toolbar becomes the action bar only when the layout has one; the calls below then
        // use whichever support action bar is present.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(pushBody);

        selImage = (SubsamplingScaleImageView) findViewById(R.id.selectedImage);

        showImage();
    }

    public void showImage() {
        showProgress();

        ((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {
            @Override
            public void run() {
                // Picasso's get() blocks while decoding, so the fetch runs here on the background
                // pool. If the Universal Image Loader memory cache holds a key starting with this
                // URL, a cache-only load is tried first.
                if (MyPushImageViewer.isImageAvailableInCache(imgUrl)) {
                    try {
                        // OFFLINE forbids network access, so a cache miss throws IOException and
                        // the catch retries with a normal network load.
                        image = Picasso.with(MyPushImageViewer.this).load(imgUrl).networkPolicy(NetworkPolicy.OFFLINE).get();
                    } catch (IOException e) {
                        try {
                            image = Picasso.with(MyPushImageViewer.this).load(imgUrl).get();
                        } catch (IOException e1) {
                            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
                            imageLoadError();
                        }

                        Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
                        e.printStackTrace();
                    }
                } else {
                    try {
                        image = Picasso.with(MyPushImageViewer.this).load(imgUrl).get();
                    } catch (IOException e) {
                        // Failure leaves image null, so the UI runnable below skips display and
                        // the error handler cancels the dialog instead.
                        imageLoadError();
                        e.printStackTrace();
                    }
                }

                // Example: a 4000x3000 bitmap fails the 2000-pixel check and is scaled to about
                // 1999x1499 by getResizedBitmap.
                if (image != null && !isImageInSize(image)) {
                    image = MyPushImageViewer.getResizedBitmap(image);
                }

                MyPushApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed here only on success; on failure imageLoadError
                        // cancels it.
                        if (image != null) {
                            selImage.setImage(ImageSource.bitmap(image));
                            try {
                                // dismiss can throw IllegalArgumentException when the dialog's
                                // window is no longer attached; it is logged rather than allowed
                                // to crash the activity.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }, "asdfasdf");
    }

    /**
     * Posts to the UI thread because it is called from the background worker; it cancels the
     * progress dialog and shows a long error toast.
     */
    private void imageLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.cancel();
                }

                Toast.makeText(getBaseContext(), R.string.error_loading_image, Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean isImageInSize(Bitmap img) {
        // True when both sides are at most 2000 pixels, so 2000x2000 passes and 2001 on either
        // side fails.
        return !(image.getHeight() > 2000 || image.getWidth() > 2000);
    }

    private void showProgress() {
        // Each call creates a new dialog and overwrites the field, so only the latest one can be
        // dismissed later.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage(getString(R.string.loading_image));
        dialog.show();
    }

    /**
     * Scans every key of the Universal Image Loader memory cache and matches by prefix, so any
     * entry whose key begins with the URL counts; a null cache gives false.
     */
    private static boolean isImageAvailableInCache(String imageUrl) {
        MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
        if (memoryCache != null) {
            Iterator<String> iterator = memoryCache.keys().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.startsWith(imageUrl)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Detaches the old bitmap from the view before recycling it, then reloads from scratch.
        selImage.setImage(null);
        if (image != null) {
            image.recycle();
            image = null;
        }
        showImage();
        // Runs after showImage, so the dialog tested here is the one showImage just opened.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    private static Bitmap getResizedBitmap(Bitmap b) {
        int maxWidth = 1999;
        int maxHeight = 1999;

        // The smaller ratio makes both sides fit within 1999 and keeps the aspect ratio; for
        // 4000x3000, min(1999/4000, 1999/3000) = 0.49975.
        float scale = Math.min(((float) maxHeight / b.getWidth()), ((float) maxWidth / b.getHeight()));

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Scales the whole source rectangle with filtering into a new bitmap.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.img_viewer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home finishes the activity but does not return, so handling falls through to the checks
        // below.
        if (id == android.R.id.home) {
            finish();
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
