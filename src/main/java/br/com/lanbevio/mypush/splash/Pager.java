/*
 * Pages sit in one horizontal LinearLayout inside the scroll view, and each page is as wide as the
 * pager, so scroll position divided by width gives a page index. currentPage is kept in step by
 * showPage, which both touch release and changePage go through. Registered listeners hear page
 * changes from showPage and count changes from addPage and removeAllPages. onSizeChanged resizes
 * every page and realigns the scroll to the current page.
 */
package br.com.lanbevio.mypush.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pages as wide as the pager itself. A swipe settles on the nearest page; listeners hear
 * of page changes and of page count changes.
 */
public class Pager extends HorizontalScrollView {

    /**
     * The scroll view's only child; its children are the pages, so getPageCount is its child
     * count.
     */
    private final LinearLayout container;
    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    /**
     * Index of the page last shown through showPage; removeAllPages resets it to 0.
     */
    private int currentPage = 0;

    public Pager(Context context) {
        this(context, null);
    }

    public Pager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void addPage(View page) {
        // Before the first layout the width is 0, so the page takes MATCH_PARENT. onSizeChanged
        // later sets every page to the real width.
        container.addView(page, new LinearLayout.LayoutParams(getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestLayout();
        notifyPageCountChange();
    }

    public void removeAllPages() {
        container.removeAllViews();
        // Reset together with the scroll, so the index and the position agree for the emptied
        // pager.
        currentPage = 0;
        scrollTo(0, 0);
        notifyPageCountChange();
    }

    public int getPageCount() {
        return container.getChildCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Moves on from the page shown at the given scroll position to the next one, from the last back
     * to the first.
     */
    public void changePage(int scrollX) {
        if (getWidth() == 0 || getPageCount() == 0) {
            return;
        }
        // With width 1080 and 5 pages, scrollX 2160 rounds to page 2 and moves on to page 3. From
        // page 4 (scrollX 4320) it wraps to (4+1)%5 = 0.
        showPage((Math.round((float) scrollX / getWidth()) + 1) % getPageCount());
    }

    public void showPage(int page) {
        // The scroll happens even when page equals currentPage, so a partly dragged page snaps
        // back; listeners hear only real changes. page is expected to be between 0 and
        // getPageCount()-1.
        smoothScrollTo(page * getWidth(), 0);
        if (page != currentPage) {
            currentPage = page;
            for (OnPageChangeListener listener : listeners) {
                listener.onPageChange(this);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Gives each page the new width so that exactly one page fills the viewport.
            container.getChildAt(i).getLayoutParams().width = w;
        }
        container.requestLayout();
        // This layout pass measured the pages before their new width: measure them again now.
        container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // Keeps the same page in view at the new width, for example after rotation.
        scrollTo(currentPage * w, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scroll view still handles the drag and fling; only the release is taken over below.
        boolean handled = super.onTouchEvent(ev);
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
            // Snaps to the nearest page: scrollX 1700 on a width of 1080 gives round(1.57) = 2.
            // Returning true marks the release as consumed.
            showPage(Math.round((float) getScrollX() / getWidth()));
            return true;
        }
        return handled;
    }

    private void notifyPageCountChange() {
        for (OnPageChangeListener listener : listeners) {
            listener.onPageCountChange(this);
        }
    }
}
