/*
 * Builds one full-screen ListView in code and hands the rest to ScheduleController. The controller
 * is created only after setContentView, so the views with ids content and schedule_list are
 * already in the window when createListView and getAllSchedules run.
 */
package br.com.lanbevio.mypush.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.lanbevio.mypush.R;

/**
 * The user's scheduled services: the stored list, brought up to date with the server; a swipe
 * deletes one, with undo.
 */
public class ScheduleActivity extends AppCompatActivity {

    private ScheduleController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setId(R.id.content);
        content.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        list.setId(R.id.schedule_list);
        content.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(content);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        controller = new ScheduleController(this);
        controller.createListView();
        controller.getAllSchedules();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through onBackPressed rather than finish, so the controller's back
            // handling runs for both the arrow and the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The controller is told first, before super.onBackPressed closes the activity.
        controller.onBackPressed();
        super.onBackPressed();
    }
}
