/*
 * Hosts the profile screens as tabbed fragments in a ViewPager fed by ProfileDataAdapter, with a
 * toolbar whose up button closes the activity. Setup runs in order: the holder finds the views,
 * the adapter and tabs attach to the pager, then the controller is bound to the update button. A
 * launch intent carrying a specific action can pick the starting tab. Camera and gallery results
 * are forwarded to each fragment that implements IProfileDataChangeReport, and Volley requests
 * tagged with this activity are cancelled on pause.
 */
package br.com.lanbevio.mypush.profile.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.controller.OptionsDialogChooserController;
import br.com.lanbevio.mypush.profile.controller.IProfileDataChangeReport;
import br.com.lanbevio.mypush.profile.controller.ProfileActivityController;
import br.com.lanbevio.mypush.profile.controller.ProfileDataAdapter;
import br.com.lanbevio.mypush.util.SlidingTabLayout;

import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

public class ProfileActivity extends ActionBarActivity {

    public static final String EXTRA_FRAGMENT_INDEX = "EXTRA_FRAGMENT_INDEX";

    private ProfileDataAdapter adapter;
    /**
     * Public so the controller and other classes can reach the layout views.
     */
    public ProfileLayoutHolder holder;
    public ProfileActivityController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        intiView();
        // Must follow intiView, since the controller is attached to a view the holder looks up.
        setController();

        final Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            String action_name = intent.getAction();
            // Only this action makes the extra count; other launches open on the pager's default
            // tab.
            if (action_name != null && action_name.equals("action_launch_fragment_1")) {
                // getInt yields 0 when the extra is missing, selecting the first tab.
                final int tabIndex = bundle.getInt(EXTRA_FRAGMENT_INDEX);

                Handler handler = new Handler();
                // The Handler is created on the main thread, so the tab switch runs on the UI
                // thread about 100 ms after onCreate returns.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Select the correct fragment
                        holder.pager.setCurrentItem(tabIndex);
                    }
                }, 100);
            }
        }


    }

    @Override
    protected void onPause() {
        // Cancels every queued request whose tag is this activity, so no response is delivered
        // while the activity is paused.
        VolleyHelper.getRequestQueue().cancelAll(this);
        super.onPause();
    }

    private void intiView() {
        holder = new ProfileLayoutHolder(this);
        adapter = new ProfileDataAdapter(this, getSupportFragmentManager());
        holder.pager.setAdapter(adapter);
        holder.tabs.setViewPager(holder.pager);
    }

    private void setController() {
        controller = new ProfileActivityController(this);
        holder.updateInfo.setOnClickListener(controller);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar's up arrow simply closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == OptionsDialogChooserController.REQUEST_IMAGE_CAPTURE || requestCode == OptionsDialogChooserController.REQUEST_IMAGE_FROM_GALERY) {
                Uri currentSelectedAvatar = null;
                // Only request code 2 carries the selected image URI in the result
                if (requestCode == OptionsDialogChooserController.REQUEST_IMAGE_FROM_GALERY) {
                    if(data != null){
                        currentSelectedAvatar = data.getData();
                    }
                }

                // Each fragment that takes profile changes gets the same URI, which stays null for
                // a camera result; a null entry in the list fails the instanceof test and is
                // skipped.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof IProfileDataChangeReport) {
                        ((IProfileDataChangeReport) f).avatarSelected(currentSelectedAvatar);
                    }
                }
            }
        }
    }

    public static class ProfileLayoutHolder {
        public final Toolbar toolbar;
        public final ViewPager pager;
        public final SlidingTabLayout tabs;
        public final LinearLayout updateInfo;

        /**
         * Finds the layout views; the toolbar is optional, and the action bar is only set up when
         * one exists.
         */
        public ProfileLayoutHolder(ProfileActivity profileActivity) {
            this.toolbar = (Toolbar) profileActivity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(R.string.profile_activity_title);
                profileActivity.setSupportActionBar(toolbar);
                profileActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                profileActivity.getSupportActionBar().setHomeButtonEnabled(true);
            }
            pager = (ViewPager) profileActivity.findViewById(R.id.pager);
            tabs = (SlidingTabLayout) profileActivity.findViewById(R.id.tabs);
            updateInfo = (LinearLayout) profileActivity.findViewById(R.id.updateDataButton);
        }
    }
}
