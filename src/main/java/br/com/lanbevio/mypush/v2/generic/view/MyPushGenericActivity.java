/*
 * Subclasses call setMyPushCustomToolbar after setting a content view that contains the toolbar.
 * The up button then routes through onBackPressed, so it acts like the back key. The keyboard
 * helpers act on the focused view, or on the window's decor view when nothing has focus.
 */
package br.com.lanbevio.mypush.v2.generic.view;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the v2 screens: the layout's Toolbar as action bar with an up arrow that goes back, and
 * keyboard control for the screen and its fragments.
 */
public class MyPushGenericActivity extends AppCompatActivity {

    protected void setMyPushCustomToolbar(int toolbarId) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow shows only when this activity is not the root of its task, since going
            // back from the root would close the task.
            actionBar.setDisplayHomeAsUpEnabled(!isTaskRoot());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void forceShowKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example through
        // forceHideKeyboard.
        imm.showSoftInput(focus != null ? focus : getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
    }

    public void forceHideKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : getWindow().getDecorView().getWindowToken(), 0);
    }
}
