/*
 * Settings screen. Three checkboxes for location sharing, channel notifications and chat
 * notifications are loaded from the default shared preferences and written back on each click, and
 * other rows open the password, privacy and about screens or clear the feed. Clicks arrive through
 * onClick, which dispatches by view id. Clearing the feed asks for confirmation, shows a progress
 * dialog and asks the server to hide all pushes for the stored user. Only on success are the local
 * feed tables wiped and listeners notified.
 */
package br.com.lanbevio.mypush.v2.settings.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedDbHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.services.LocationFinder;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;
import br.com.lanbevio.mypush.v2.util.MyPushLocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ConfigurationActivity extends MyPushGenericActivity {

    private CheckBox mShareLocation, mAllowChannelNotification, mAllowChatNotification;
    private TextView mAbout, mPassword;
    /**
     * One editor is shared by all checkbox handlers; each apply() saves its single change
     * asynchronously.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Created only after the clear is confirmed, so the listeners check it for null before
     * dismissing.
     */
    private ProgressDialog mClearFeedsDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_configuration);
        setMyPushCustomToolbar(R.id.activityConfigurationToolbar);
        initView();
    }

    public static Intent getActivityIntent(Context context) {
        return new Intent(context, ConfigurationActivity.class);
    }

    private void initView() {
        mAbout = (TextView) findViewById(R.id.activityConfigurationAbout);
        mPassword = (TextView) findViewById(R.id.activityConfigurationPassword);
        mShareLocation = (CheckBox) findViewById(R.id.activityConfigurationShareLocationCheckbox);
        mAllowChannelNotification = (CheckBox) findViewById(R.id.activityConfigurationAllowNotificationChannelCheckbox);
        mAllowChatNotification = (CheckBox) findViewById(R.id.activityConfigurationAllowNotificationChatCheckbox);

        SharedPreferences sharedPref = SharedPreferencesHelper.getDefaultSharedPreferences(this);
        // The editor is made once here and reused for every later checkbox change.
        mEditor = sharedPref.edit();

        //Try to set Checkboxes based on stored user preference, if it is first execution set to true
        mShareLocation.setChecked(getUserPreference(getString(R.string.key_check_box_location_status)));
        mAllowChannelNotification.setChecked(getUserPreference(getString(R.string.key_check_box_push_notification_status)));
        mAllowChatNotification.setChecked(getUserPreference(getString(R.string.key_check_box_chat_notification_status)));
    }

    /**
     * Get saved user preference from Checkbox
     *
     * @param tag set tag name for user preference
     * @return value of the user preference
     */
    public boolean getUserPreference(String tag) {
        // Reads the same default preferences file that mEditor writes to.
        return SharedPreferencesHelper.getDefaultSharedPreferences(this).getBoolean(tag, true);
    }

    /**
     * Ids not listed fall through to default and are ignored. The checkbox handlers read
     * isChecked(), which already holds the toggled state when the click is delivered.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityConfigurationShareLocationCheckbox:
                shareLocation();
                break;
            case R.id.activityConfigurationAllowNotificationChannelCheckbox:
                allowChannelNotification();
                break;
            case R.id.activityConfigurationAllowNotificationChatCheckbox:
                allowChatNotification();
                break;
            case R.id.activityConfigurationPassword:
                startPassword();
                break;
            case R.id.activityConfigurationClearFeeds:
                deleteAllFeeds();
                break;
            case R.id.activityConfigurationPrivacy:
                startPrivacy();
                break;
            case R.id.activityConfigurationAbout:
                startAbout();
                break;
            default:
                break;
        }
    }

    private void startAbout() {
        startActivity(AboutActivity.getActivityIntent(this));
    }

    private void startPassword() {
        startActivity(ChangePasswordActivity.getActivityIntent(this));
    }

    /**
     * Stores the checkbox state, then starts LocationFinder when it is checked and stops it when
     * it is not.
     */
    private void shareLocation() {
        mEditor.putBoolean(getString(R.string.key_check_box_location_status), mShareLocation.isChecked());
        mEditor.apply();

        if (mShareLocation.isChecked()) {
            startService(new Intent(getBaseContext(), LocationFinder.class));
        } else {
            stopService(new Intent(getBaseContext(), LocationFinder.class));
        }
    }

    private void allowChannelNotification() {
        mEditor.putBoolean(getString(R.string.key_check_box_push_notification_status), mAllowChannelNotification.isChecked());
        mEditor.apply();
    }

    private void allowChatNotification() {
        mEditor.putBoolean(getString(R.string.key_check_box_chat_notification_status), mAllowChatNotification.isChecked());
        mEditor.apply();
    }

    private void startPrivacy() {
        // The privacy URL is picked by the device locale's language code and handed to PushWebView
        // under the extra key "url".
        String url = MyPushServicesHelper.getGlobalResourcesPrivacyPolicyUrl(getResources().getConfiguration().locale.getLanguage());
        Intent intent = new Intent(getApplicationContext(), PushWebView.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The local feed is left untouched when the server call fails.
     */
    AuthErrorListener setPushesHiddenErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            if (mClearFeedsDialog != null) {
                mClearFeedsDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), R.string.error_on_delete_userfeed, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Local state is cleared only after the server replies with success. The timeline-cleared
     * local broadcast goes out first, then both feed tables are emptied and recents refreshed, and
     * a BROADCAST_REFRESH_RECENT_LIST intent is sent last.
     */
    Response.Listener<String> setPushesHiddenSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            MyPushLocalBroadcastManager.broadcastTimelineCleared(ConfigurationActivity.this);
            RecentFeedDbHelper.deleteAllRows();
            PushDbHelper.deleteAllRows();
            ChannelManager.getInstance().refreshRecents();
            Toast.makeText(getApplicationContext(), R.string.all_rows_deleted, Toast.LENGTH_LONG).show();
            if (mClearFeedsDialog != null) {
                mClearFeedsDialog.dismiss();
            }
            // Unlike the local broadcast above, this one goes through the context's sendBroadcast.
            Intent refreshRecentListIntent = new Intent("BROADCAST_REFRESH_RECENT_LIST");
            sendBroadcast(refreshRecentListIntent);
        }
    };

    /**
     * Nothing is sent until the user confirms; the negative button has no listener and only closes
     * the alert.
     */
    private void deleteAllFeeds() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hide all pushes on the server; local feeds are cleared on success
                if (UserDbHelper.getUser() != null) {
                    // Reached only when a stored user exists; otherwise confirming does nothing
                    // and no progress dialog appears.
                    mClearFeedsDialog = new ProgressDialog(ConfigurationActivity.this);
                    mClearFeedsDialog.setMessage(getString(R.string.loading));
                    mClearFeedsDialog.setCancelable(false);
                    mClearFeedsDialog.show();
                    // getUser() is read a second time here for the id. The last argument is this
                    // dialog click listener, since "this" refers to the anonymous class.
                    MyPushServicesHelper.setAllPushesHidden(UserDbHelper.getUser().getId(), setPushesHiddenSuccessListener, setPushesHiddenErrorListener, this);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.confirm_clear_feeds);
        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.negative, null);
        builder.show();
    }
}
