/*
 * Replacement for TapTargetView (com.getkeepsafe.taptargetview): a plain overlay over the whole
 * activity, dimmed, with a circle round the target, its icon and its title. A tap on the target
 * calls the listener's onTargetClick, a tap elsewhere (if the target is cancelable) onTargetCancel;
 * by default both take the overlay away.
 */
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TapTargetView extends FrameLayout {

    private final TapTarget target;
    private final Listener listener;
    private final Rect bounds;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener != null ? listener : new Listener();
        bounds = target.bounds();
        radius = target.targetRadius * getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor((color(target.dimColor, Color.BLACK) & 0x00FFFFFF) | 0x99000000);
        TextView title = new TextView(context);
        title.setText(target.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, target.titleTextSize);
        title.setTextColor(color(target.titleTextColor, Color.WHITE));
        title.setGravity(Gravity.CENTER);
        if (target.typeface != null) {
            title.setTypeface(target.typeface);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int height = getResources().getDisplayMetrics().heightPixels;
        boolean below = bounds.centerY() < height / 2;
        // 1.5 radii beyond the target, or nearer it where the screen has no room for the title.
        title.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        params.topMargin = (int) (below ? Math.min(bounds.centerY() + radius * 1.5f, height - title.getMeasuredHeight()) : 0);
        params.gravity = below ? Gravity.TOP : Gravity.BOTTOM;
        params.bottomMargin = (int) (below ? 0 : height - Math.max(bounds.centerY() - radius * 1.5f, title.getMeasuredHeight()));
        addView(title, params);
    }

    /**
     * Adds the overlay at once, with none of the library's expanding and pulsing animation.
     */
    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Removes the overlay immediately, where the library first plays its dismiss animation.
     */
    public void dismiss(boolean tappedTarget) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            listener.onTargetDismissed(this, tappedTarget);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color(target.outerCircleColor, Color.BLACK));
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * 2.5f, paint);
        if (!target.transparentTarget) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        }
        if (target.icon != null) {
            int half = (int) (radius / 2);
            target.icon.setBounds(bounds.centerX() - half, bounds.centerY() - half, bounds.centerX() + half, bounds.centerY() + half);
            target.icon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Math.hypot(event.getX() - bounds.centerX(), event.getY() - bounds.centerY()) <= radius) {
                listener.onTargetClick(this);
            } else if (target.cancelable) {
                listener.onTargetCancel(this);
            }
        }
        return true;
    }

    private int color(int colorRes, int fallback) {
        return colorRes == -1 ? fallback : ContextCompat.getColor(getContext(), colorRes);
    }

    public static class Listener {

        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onTargetCancel(TapTargetView view) {
            view.dismiss(false);
        }

        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }
}
