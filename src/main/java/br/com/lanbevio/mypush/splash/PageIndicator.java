/*
 * Draws one dot per page of an attached Pager, with the current page white and the others gray.
 * setPager registers this view as one of the pager's listeners. After that, a page count change
 * triggers a new measure and a redraw, while a page change triggers only a redraw.
 */
package br.com.lanbevio.mypush.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of its Pager; the current page's dot is filled.
 */
public class PageIndicator extends View implements OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Pager pager;

    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(Pager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a 12dp slot, and the wanted size is two slots per page wide by two slots
        // high. For example, 5 pages at density 2 give 24px slots, so the view asks for 240px by
        // 48px.
        int dot = (int) (12 * getResources().getDisplayMetrics().density);
        int count = pager == null ? 0 : pager.getPageCount();
        setMeasuredDimension(resolveSize(count * dot * 2, widthMeasureSpec), resolveSize(dot * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getPageCount() == 0) {
            return;
        }
        int count = pager.getPageCount();
        // The step is 12dp per dot, half the measured width per page, and the radius is a quarter
        // of the step. The row is centred: with width 240, step 24 and 5 dots, x starts at
        // (240-120)/2+12 = 72 and the radius is 6.
        float step = 2 * 6 * getResources().getDisplayMetrics().density;
        float radius = step / 4;
        float x = (getWidth() - step * count) / 2 + step / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentPage() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageCountChange(Pager pager) {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageChange(Pager pager) {
        invalidate();
    }
}
