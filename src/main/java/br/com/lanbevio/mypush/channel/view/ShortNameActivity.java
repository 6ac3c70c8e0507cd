/*
 * Screen that shows the short-name layout with an Up arrow in the action bar; pressing it closes
 * this activity, and any other menu item is left to the parent class.
 */
package br.com.lanbevio.mypush.channel.view;

import android.os.Bundle;
import android.view.MenuItem;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;

public class ShortNameActivity extends MyPushGenericActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's back button
            case android.R.id.home:
                // Finishing, rather than starting a parent activity, returns to whatever screen
                // opened this one.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
