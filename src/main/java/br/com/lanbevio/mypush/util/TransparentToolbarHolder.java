/*
 * Turns an activity's toolbar into a transparent action bar with a white back arrow, then fades in
 * an opaque white bar as content scrolls. The base constructor sets up the toolbar. The ListView
 * and ScrollView constructors chain to it and attach a scroll listener. That listener computes an
 * alpha and applies it to the bar background and to the image, title and elevation views. It also
 * switches the back arrow and the overflow icon between white and blue. The overflow icon is found
 * lazily through the window's decor view and cached, and currentOverflowColor and lastAlpha let
 * repeated scroll events skip repaints that would change nothing.
 */
package br.com.lanbevio.mypush.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

import java.util.ArrayList;

public abstract class TransparentToolbarHolder {

    /**
     * Cached once found by content description; it stays null until the overflow button exists in
     * the view tree.
     */
    private AppCompatImageView overflowImage;
    /**
     * Set when the global layout listener is registered, so at most one such listener is ever
     * added.
     */
    private ViewTreeObserver viewTreeObserver;
    /**
     * Starts at -2, which differs from Color.WHITE (-1), so the first switch to white always
     * recolors the overflow icon.
     */
    private int currentOverflowColor = -2;

    public final ImageView imgTop;
    public final TextView titleTop;
    public final LinearLayout customElevation;
    public final Toolbar toolbar;

    private final int blueColor;
    /**
     * marginTop converted to pixels; scroll offsets are compared against it to decide when the bar
     * starts to fade in and turns blue.
     */
    private final int marginPx;
    public ListView listView;
    /**
     * updateOnScroll only produces values from 0 to 1, so -1 forces the first call to paint.
     */
    private float lastAlpha = -1;
    public ScrollView scrollView;

    public TransparentToolbarHolder(final ActionBarActivity activity, int marginTop) {
        // Scaled by density in dpToPx, e.g. 24 dp at density 2 gives 24 * 2 = 48 px.
        marginPx = dpToPx(activity, marginTop);
        // Every child lookup depends on the toolbar; without it the image, title and elevation
        // fields stay null and the action bar is left untouched.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        imgTop = toolbar != null ? (ImageView) toolbar.findViewById(R.id.icTop) : null;
        titleTop = toolbar != null ? (TextView) toolbar.findViewById(R.id.nameTop) : null;
        // Unlike the two lookups above, the elevation view is searched in the whole activity, not
        // inside the toolbar.
        customElevation = toolbar != null ? (LinearLayout)activity.findViewById(R.id.customElevation): null;

        if(toolbar != null) {
            if (titleTop != null) titleTop.setText("");
            // Must run before the getSupportActionBar calls below so that they configure this
            // toolbar.
            activity.setSupportActionBar(toolbar);
            ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
            activity.getSupportActionBar().setBackgroundDrawable(cd);

            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            activity.getSupportActionBar().setIcon(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_previous_item_white);
            // Tapping the navigation arrow closes the activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        blueColor = activity.getResources().getColor(R.color.mypush_blue);
    }

    public TransparentToolbarHolder(final ActionBarActivity activity, ListView view, int marginTop) {
        this(activity, marginTop);
        this.listView = view;
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildAt takes an index among visible children; because of the check below,
                // only index 0 is ever used.
                View v = TransparentToolbarHolder.this.listView.getChildAt(firstVisibleItem);

                // Only the first list item's offset drives the fade; once it scrolls out, updates
                // stop and the last state remains.
                if (v == null || firstVisibleItem != 0) {
                    return;
                }

                int alpha;
                // Inside the margin the bar stays fully transparent. Example: marginPx 48, item
                // top -150, height 300: 150 >= 48, so alpha = 150 / 300 * 255 = 127.
                if (Math.abs(v.getTop()) < marginPx)
                    alpha = 0;
                else
                    alpha = (int) Math.min(Math.abs((float) v.getTop() / v.getHeight()) * 255, 255);
                ColorDrawable cd = new ColorDrawable(Color.argb(alpha, 255, 255, 255));

                // With a negative margin, blue starts once more than 5% of the first item has
                // scrolled off; otherwise it starts once the offset reaches the margin, which for
                // a margin of 0 is immediately.
                if ((marginPx < 0 && Math.abs((float) v.getTop() / v.getHeight()) > 0.05) || (marginPx >= 0 && Math.abs(v.getTop()) >= marginPx)) {
                    activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_previous_item_blue);
                    // Recolor only on change, since setOverflowButtonColor may search the whole
                    // view tree.
                    if (currentOverflowColor != blueColor) {
                        currentOverflowColor = blueColor;
                        setOverflowButtonColor(activity, blueColor);
                    }
                } else {
                    activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_previous_item_white);
                    if (currentOverflowColor != Color.WHITE) {
                        currentOverflowColor = Color.WHITE;
                        setOverflowButtonColor(activity, Color.WHITE);
                    }
                }

                // View alpha ranges from 0 to 1, the color alpha from 0 to 255
                imgTop.setAlpha(alpha / 255.0F);
                titleTop.setAlpha(alpha / 255.0F);
                customElevation.setAlpha(alpha / 255.0F);
                activity.getSupportActionBar().setBackgroundDrawable(cd);
            }
        });
    }


    public TransparentToolbarHolder(final ActionBarActivity activity, ScrollView view, int marginTop) {
        this(activity, marginTop);
        this.scrollView = view;
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Reads the scroll offset on every scroll change reported by the ScrollView's view
                // tree.
                int scrollY = Math.abs(scrollView.getScrollY());
                updateOnScroll(activity, scrollY);
            }
        });
        // Applies the state for an unscrolled view right away instead of waiting for the first
        // scroll event.
        updateOnScroll(activity, 0);
    }

    /**
     * Finds the overflow button by its content description in the decor view. If it is not laid
     * out yet, one global layout listener waits for it. Once found, the listener applies
     * currentOverflowColor, the latest requested color rather than this call's argument, and then
     * removes itself.
     */
    private void setOverflowButtonColor(final Activity activity, final int color) {
        if(overflowImage != null){
            overflowImage.setColorFilter(color);
        } else {
            final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
            final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            final ArrayList<View> outViews = new ArrayList<View>();
            decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            if (!outViews.isEmpty()) {
                // Takes the first match and casts it to AppCompatImageView.
                overflowImage = (AppCompatImageView)outViews.get(0);
                overflowImage.setColorFilter(color);
            } else if (viewTreeObserver == null){
                viewTreeObserver = decorView.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final ArrayList<View> outViews = new ArrayList<View>();
                        decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                        if (!outViews.isEmpty()) {
                            overflowImage = (AppCompatImageView) outViews.get(0);
                            overflowImage.setColorFilter(currentOverflowColor);
                            removeOnGlobalLayoutListener(decorView, this);
                        }
                    }
                });
            }
        }
    }

    /**
     * The fade starts at scrollLimit and completes one bar height later. Example: marginPx 400,
     * bar height 112: limit = 400 - 224 = 176, and scrollY 232 gives (232 - 176) / 112 = 0.5. With
     * marginPx <= 0 the fade starts right from scroll 0.
     */
    private void updateOnScroll(ActionBarActivity activity, int scrollY){
        int barHeight = activity.getSupportActionBar().getHeight();
        int scrollLimit = 0;
        if(marginPx > 0){
            scrollLimit = marginPx - barHeight*2;
        }
        float alpha = 0;
        if (scrollY > scrollLimit) {
            alpha = Math.min(1, (float)(scrollY - scrollLimit) / barHeight);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_previous_item_blue);
            if (currentOverflowColor != blueColor) {
                currentOverflowColor = blueColor;
                setOverflowButtonColor(activity, blueColor);
            }
        } else {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_previous_item_white);
            if (currentOverflowColor != Color.WHITE) {
                currentOverflowColor = Color.WHITE;
                setOverflowButtonColor(activity, Color.WHITE);
            }
        }

        // Skips view and drawable updates when alpha is unchanged, such as repeated events past
        // full opacity.
        if (alpha != lastAlpha) {
            imgTop.setAlpha(alpha);
            titleTop.setAlpha(alpha);
            customElevation.setAlpha(alpha);

            ColorDrawable cd = new ColorDrawable(Color.argb((int) (255 * alpha), 255, 255, 255));
            activity.getSupportActionBar().setBackgroundDrawable(cd);
            lastAlpha = alpha;
        }
    }

    @SuppressLint("NewApi")
    public void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below API 16 only the older, deprecated removal method exists; SuppressLint permits
        // naming the newer one in this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px.
     */
    private int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }
}
