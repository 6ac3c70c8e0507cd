/*
 * Replacement for BottomBar (com.roughike.bottombar): a row of BottomBarTab children, as the layout
 * declares them. A tap selects a tab; the select listener hears each new selection (and, as soon
 * as it is set, the current one), the reselect listener a tap on the selected tab.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentPosition;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The library builds its tabs from an XML resource named by a layout attribute. Here, each
        // BottomBarTab child present when inflation finishes becomes a tab, numbered in child
        // order, and a tab added later is never counted.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomBarTab) {
                final int position = tabs.size();
                BottomBarTab tab = (BottomBarTab) getChildAt(i);
                tab.setSelected(position == currentPosition);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTabAtPosition(position);
                    }
                });
                tabs.add(tab);
            }
        }
    }

    public void setTabTitleTextAppearance(int textAppearance) {
        for (BottomBarTab tab : tabs) {
            tab.setTextAppearance(getContext(), textAppearance);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && !tabs.isEmpty()) {
            listener.onTabSelected(tabs.get(currentPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    public BottomBarTab getTabWithId(int tabId) {
        return (BottomBarTab) findViewById(tabId);
    }

    public void selectTabWithId(int tabId) {
        selectTabAtPosition(tabs.indexOf(getTabWithId(tabId)));
    }

    public void selectTabAtPosition(int position) {
        if (position == currentPosition) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabs.get(position).getId());
            }
            return;
        }
        tabs.get(currentPosition).setSelected(false);
        tabs.get(position).setSelected(true);
        currentPosition = position;
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabs.get(position).getId());
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("currentPosition", currentPosition);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            super.onRestoreInstanceState(((Bundle) state).getParcelable("superState"));
            int position = ((Bundle) state).getInt("currentPosition");
            if (position >= 0 && position < tabs.size()) {
                selectTabAtPosition(position);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
