/*
 * Hosts the like list screen in an activity with an up arrow in the action bar. getActivityIntent
 * builds the launching intent with the push id, and the home button hides the keyboard and then
 * finishes the activity.
 */
package br.com.lanbevio.mypush.v2.feed.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;

public class PushLikeListActivity extends MyPushGenericActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_like_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public static Intent getActivityIntent(Context previousContext, long pushId){
        Intent intent = new Intent(previousContext, PushLikeListActivity.class);
        // Stored as a long extra, so the reader must use getLongExtra with the key pushId.
        intent.putExtra("pushId", pushId);
        return  intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.push_like_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // The settings item is consumed with no action; unknown items go to the superclass.
            case R.id.action_settings:
                break;
            case android.R.id.home:
                forceHideKeyboard();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
