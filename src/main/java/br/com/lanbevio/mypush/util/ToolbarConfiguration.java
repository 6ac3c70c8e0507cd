/*
 * Installs a Toolbar as an activity's support action bar with a title and an up arrow, taking the
 * title from a string resource or a plain string.
 */
package br.com.lanbevio.mypush.util;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

public class ToolbarConfiguration {

    /**
     * Does nothing unless activity and toolbar are non-null and the id is positive.
     * setSupportActionBar must precede getSupportActionBar, which then returns the toolbar-backed
     * bar.
     */
    public static void configureToolbar(ActionBarActivity activity, Toolbar toolbar, int resourse) {
        if (activity != null && toolbar != null && resourse > 0) {
            String activityName = activity.getString(resourse);
            toolbar.setTitle(activityName);
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * An empty title leaves the toolbar unconfigured.
     */
    public static void configureToolbar(ActionBarActivity activity, Toolbar toolbar, String title) {
        if (activity != null && toolbar != null && !title.equals("")) {
            toolbar.setTitle(title);
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
