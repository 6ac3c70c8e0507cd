/*
 * Replacement for TapTargetView's TapTarget (com.getkeepsafe.taptargetview): what a coach mark
 * points at (a view, a toolbar menu item or a rectangle on the screen), its text and its look.
 * Colours are colour resources, sizes are in sp and dp.
 */
package com.getkeepsafe.taptargetview;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class TapTarget {

    private final View view;
    private final Rect bounds;
    final CharSequence title;
    int id = -1;
    int outerCircleColor = -1, dimColor = -1, titleTextColor = -1, textColor = -1;
    int titleTextSize = 20, targetRadius = 44;
    Typeface typeface;
    Drawable icon;
    boolean cancelable = true, drawShadow, tintTarget = true, transparentTarget;

    private TapTarget(View view, Rect bounds, CharSequence title) {
        this.view = view;
        this.bounds = bounds;
        this.title = title;
    }

    public static TapTarget forView(View view, CharSequence title) {
        return new TapTarget(view, null, title);
    }

    public static TapTarget forBounds(Rect bounds, CharSequence title) {
        return new TapTarget(null, bounds, title);
    }

    /** Points at the menu item's view in the toolbar, or at the toolbar while the item has none. */
    public static TapTarget forToolbarMenuItem(Toolbar toolbar, int menuItemId, CharSequence title) {
        View item = toolbar.findViewById(menuItemId);
        return new TapTarget(item != null ? item : toolbar, null, title);
    }

    /** The target's rectangle in window coordinates, taken when the mark is shown. */
    Rect bounds() {
        if (bounds != null) {
            return bounds;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public int id() {
        return id;
    }

    public TapTarget id(int id) {
        this.id = id;
        return this;
    }

    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColor = colorRes;
        return this;
    }

    public TapTarget dimColor(int colorRes) {
        dimColor = colorRes;
        return this;
    }

    public TapTarget titleTextColor(int colorRes) {
        titleTextColor = colorRes;
        return this;
    }

    public TapTarget textColor(int colorRes) {
        textColor = colorRes;
        return this;
    }

    public TapTarget titleTextSize(int sp) {
        titleTextSize = sp;
        return this;
    }

    public TapTarget targetRadius(int dp) {
        targetRadius = dp;
        return this;
    }

    public TapTarget textTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public TapTarget icon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTarget drawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
        return this;
    }

    public TapTarget tintTarget(boolean tintTarget) {
        this.tintTarget = tintTarget;
        return this;
    }

    public TapTarget transparentTarget(boolean transparentTarget) {
        this.transparentTarget = transparentTarget;
        return this;
    }
}
