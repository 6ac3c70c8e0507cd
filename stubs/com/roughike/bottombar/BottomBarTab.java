/*
 * Replacement for BottomBar's BottomBarTab (com.roughike.bottombar): a tab showing its title, and
 * after it the badge count when that is above zero; the selected tab is shaded darker.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BottomBarTab extends TextView {

    private final CharSequence title;

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = getText();
    }

    public void setBadgeCount(int count) {
        setText(count > 0 ? title + " (" + count + ")" : title);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? 0x40000000 : 0);
    }
}
