/*
 * Full-screen menu that appears with a circular reveal grown from a point near the top-left
 * corner, shows the signed-in user's avatar and display name, and routes each row to another
 * screen. On first creation a one-shot layout listener starts the reveal, which then loads the
 * user info; on recreation the info is loaded straight from onCreate. Navigation rows start the
 * shrinking hide animation and launch their target at once, and the end of the hide finishes this
 * activity. Logout asks for confirmation, then cancels schedule alarms, wipes local data,
 * preferences, image caches and notifications, and sends a local "loggedOut" broadcast. It then
 * opens MainActivity in a fresh task once the hide has ended.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.execution.pushnotification.GCMRegister;
import br.com.lanbevio.mypush.model.DatabaseOpenHelper;
import br.com.lanbevio.mypush.receiver.ScheduleBroadCastReceiver;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.account.utils.ProfileImageCacheManager;
import br.com.lanbevio.mypush.v2.account.view.CircleTransform;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.v2.account.view.ProfileActivity;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.view.AllChannelsActivity;
import br.com.lanbevio.mypush.v2.channel.view.SubscribedChannelsActivity;
import br.com.lanbevio.mypush.v2.channelservice.view.ServicesScheduledActivity;
import br.com.lanbevio.mypush.v2.chat.utils.HistoryManager;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.owner.ChannelsAndPlacesActivity;
import br.com.lanbevio.mypush.v2.settings.view.ConfigurationActivity;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.message.silenced.Silenced;
import com.dorrotro.android.data.message.silenced.SilencedTable;

import io.codetail.animation.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity
        extends AppCompatActivity
        implements View.OnClickListener{



    private static String TAG = MenuActivity.class.getSimpleName();

    // region ### Members
    public ImageView
            mUserAvatarImageView,
            mCloseImageView;
    public TextView
            mUserFullNameTextView;
    public LinearLayout
            mFeedLinearLayout,
            mProfileButton,
            chatButton,
            scheduledServicesButton,
            subscribedChannelsButton,
            allChannelsButton,
            settingsLinearLayout,
            helpLinearLayout,
            mLogoutLinearLayout;
    /**
     * Requested avatar size, passed with the user id to MyPushServicesHelper.getUserAvatarUrl in
     * loadUserInfo.
     */
    private final int
            AVATAR_SIZE = 100;
    /**
     * Root view that both circle animations clip; its width and height set the circle radius.
     */
    private View
            rootLayout;
    // endregion


    // region ### Listener Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }


        disableHardwareAccelerationForIceCreamSandwich();
        // Zero animations suppress the default window transition, so the circular reveal is the
        // only entry effect.
        overridePendingTransition(0, 0);
        setContentView(R.layout.v2_activity_menu);

        // Looked up after setContentView, which must come first for findViewById to find it.
        rootLayout = findViewById(R.id.root_layout);


        // Only on first creation; a recreated activity skips the reveal and loads the user info below.
        if (savedInstanceState == null) {
            // Width and height are still 0 before the first layout pass, so the reveal waits for a
            // global layout callback where the real size is known.
            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        circularRevealActivity();
                        // The listener removes itself because global layout fires on every layout
                        // pass, and the reveal must play only once.
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            Transition enterTransition = getWindow().getEnterTransition();
            if (enterTransition != null && mEnterTransitionListener != null) {
                enterTransition.addListener(mEnterTransitionListener);
            }

        }

        // Binds the views before loadUserInfo can run, either below or later from the reveal,
        // because that method writes into mUserAvatarImageView and mUserFullNameTextView.
        initView();

        // A recreated activity installs no reveal listener, so this is the only place its avatar
        // and name get loaded.
        if (savedInstanceState != null) {
            loadUserInfo();
        }
    }

    /**
     * Sets FLAG_HARDWARE_ACCELERATED on the window for every API level except
     * ICE_CREAM_SANDWICH_MR1, where the window keeps its default flags.
     */
    private void disableHardwareAccelerationForIceCreamSandwich(){

        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
    // endregion


    // region ### Custom Methods
    public static Intent getActivityIntent(Context context){

        // Plain explicit intent with no extras or flags; the caller starts it.
        return new Intent(context, MenuActivity.class);
    }



    /**
     * Every row and the close button share this activity as their click listener, so all taps
     * arrive in onClick and are told apart by view id.
     */
    private void initView(){

        mUserAvatarImageView = (ImageView) findViewById(R.id.activityMenuImageViewUserAvatar);
        mUserFullNameTextView = (TextView) findViewById(R.id.activityMenuTextViewUserFullName);
        mFeedLinearLayout = (LinearLayout) findViewById(R.id.activityMenuLinearLayoutFeed);
        mProfileButton = (LinearLayout) findViewById(R.id.activityMenuLinearLayoutProfile);
        chatButton = (LinearLayout) findViewById(R.id.activityMenuLinearLayoutChat);
        scheduledServicesButton = (LinearLayout) findViewById(R.id.activityMenuLinearLayoutScheduledServices);
        subscribedChannelsButton = (LinearLayout) findViewById(R.id.activityMenuLinearLayoutSubscribedChannels);
        allChannelsButton = (LinearLayout) findViewById(R.id.activityMenuLinearLayoutAllChannels);
        settingsLinearLayout = (LinearLayout) findViewById(R.id.activityMenuLinearLayoutSettings);
        helpLinearLayout = (LinearLayout) findViewById(R.id.activityMenuLinearLayoutHelp);
        mLogoutLinearLayout = (LinearLayout) findViewById(R.id.activityMenuLinearLayoutLogout);
        mCloseImageView = (ImageView) findViewById(R.id.activityMenuButtonCloseMenu);


        mFeedLinearLayout.setOnClickListener(this);
        mProfileButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        scheduledServicesButton.setOnClickListener(this);
        subscribedChannelsButton.setOnClickListener(this);
        allChannelsButton.setOnClickListener(this);
        settingsLinearLayout.setOnClickListener(this);
        helpLinearLayout.setOnClickListener(this);
        mLogoutLinearLayout.setOnClickListener(this);
        mCloseImageView.setOnClickListener(this);

    }


    private void circularRevealActivity() {

        // Width minus (width minus 80) is 80 for any width, e.g. 1080 - 1000 = 80, so the circle
        // is centered 80 px from the left edge; cy is likewise 80 px from the top.
        int cx = rootLayout.getWidth() - (rootLayout.getWidth() - 80);
        int cy = rootLayout.getHeight() - (rootLayout.getHeight() - 80);

        // The full diagonal is always longer than the distance from (80, 80) to the farthest
        // corner, so the final circle covers the whole view: for 1080x1920 the radius is about
        // 2203, while the farthest corner is about 2094 away.
        float finalRadius = (float) Math.sqrt(Math.pow(rootLayout.getWidth(), 2) + Math.pow(rootLayout.getHeight(), 2));

        // The circle grows from radius 0 at (cx, cy) to finalRadius, clipping rootLayout to it
        // while it runs.
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                rootLayout,
                cx,
                cy,
                0,
                finalRadius,
                2);

        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());

        // make the view visible and start the animation
        circularReveal.setDuration(500);

        // The root is made visible before start so that the growing circle has content to show.
        rootLayout.setVisibility(View.VISIBLE);

        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the reveal completes, the root goes back to having no offscreen layer.
                rootLayout.setLayerType(View.LAYER_TYPE_NONE, null);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        circularReveal.start();

        // On first creation the avatar and name are loaded here, once the reveal has started.
        loadUserInfo();
    }


    /**
     * Reverse of the reveal, with the same center (80, 80): the radius shrinks from the full
     * diagonal to 0 over 300 ms. At the end the root is made invisible and the activity finishes.
     * Navigation callers start their target without waiting for it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularHideActivity() {

        int cx = rootLayout.getWidth() - (rootLayout.getWidth() - 80);
        int cy = rootLayout.getHeight() - (rootLayout.getHeight() - 80);

        /* calculate the radius of the finish circle so that the view is completely hidden */
        float initialRadius = (float) Math.sqrt(Math.pow(rootLayout.getWidth(), 2) + Math.pow(rootLayout.getHeight(), 2));

        Animator circularHide = ViewAnimationUtils.createCircularReveal(rootLayout, cx, cy, initialRadius, 0);
        circularHide.setDuration(300);
        circularHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rootLayout.setVisibility(View.INVISIBLE);
                // Ends up in the finish override below, which also suppresses the system close
                // animation.
                MenuActivity.this.supportFinishAfterTransition();
            }
        });
        circularHide.start();

    }


    /**
     * Same shrinking hide, except that the intent is started only after the animation ends. Only
     * performLogout uses it, so MainActivity appears after the menu has vanished.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularHideActivity(final Intent intent) {

        int cx = rootLayout.getWidth() - (rootLayout.getWidth() - 80);
        int cy = rootLayout.getHeight() - (rootLayout.getHeight() - 80);

        /* calculate the radius of the finish circle so that the view is completely hidden */
        float initialRadius = (float) Math.sqrt(Math.pow(rootLayout.getWidth(), 2) + Math.pow(rootLayout.getHeight(), 2));

        Animator circularHide = ViewAnimationUtils.createCircularReveal(rootLayout, cx, cy, initialRadius, 0);
        circularHide.setDuration(300);
        circularHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rootLayout.setVisibility(View.INVISIBLE);
                MenuActivity.this.supportFinishAfterTransition();
                // Started after the finish request; performLogout gives this intent NEW_TASK and
                // CLEAR_TASK flags, so it opens as the root of a new task.
                navigate(intent);
            }
        });
        circularHide.start();

    }

    /**
     * In each navigation case the 300 ms hide starts first and the target is launched immediately
     * while the hide is still playing. The menu itself finishes when the hide ends.
     */
    @Override
    public void onClick(View v) {




        switch (v.getId()){

            case R.id.activityMenuLinearLayoutFeed:

                circularHideActivity();
                // The tabbed activity opens on its feed tab index; unlike the other rows, no flags
                // are set on this intent here.
                Intent intent = MyPushMainTabbedActivity.getActivityIntentWithFragmentIndex(this, MyPushMainTabbedActivity.FEED_FRAGMENT_INDEX);
                startActivity(intent);

                break;


            case R.id.activityMenuLinearLayoutProfile:

                circularHideActivity();

                intent = ProfileActivity.getActivityIntent(this);
                // setFlags replaces whatever flags the helper put on the intent. CLEAR_TOP brings
                // back an existing instance of the target by finishing the activities above it,
                // instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;

            case R.id.activityMenuLinearLayoutChat:

                circularHideActivity();

                intent = ChannelsAndPlacesActivity.getIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


                break;

            case R.id.activityMenuLinearLayoutScheduledServices:

                circularHideActivity();

                intent = ServicesScheduledActivity.getIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


                break;

            case R.id.activityMenuLinearLayoutSubscribedChannels:

                circularHideActivity();

                intent = SubscribedChannelsActivity.getIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


                break;

            case R.id.activityMenuLinearLayoutAllChannels:

                circularHideActivity();

                intent = AllChannelsActivity.getIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


                break;


            case R.id.activityMenuLinearLayoutSettings:

                circularHideActivity();

                intent = ConfigurationActivity.getActivityIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


                break;


            case R.id.activityMenuLinearLayoutHelp:

                circularHideActivity();

                // The help contact's XMPP address is built as the chat_help_username string
                // resource, "@", then the xmpp_host string resource.
                String chatUser = getString(R.string.chat_help_username) + "@" + getString(R.string.xmpp_host);


                // Opens a one-to-one chat between the current XMPP account and that help address.
                intent = ContactChatViewer.createIntent(this, XmppManager.getCurrentXmppAccount(), chatUser);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;


            case R.id.activityMenuLinearLayoutLogout:

                // Logout does not hide the menu; the confirmation dialog comes first, and the hide
                // runs only after the user confirms.
                askForLogout();

                break;


            case R.id.activityMenuButtonCloseMenu:

                // Close only starts the hide; the activity finishes when that animation ends.
                circularHideActivity();


                break;


        }
    }


    @Override
    public void onBackPressed() {

        // super is not called, so a back press does not finish the menu immediately; the hide
        // animation's end finishes it instead.
        circularHideActivity();

        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button behaves like the close button.
                circularHideActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void navigate(Intent intent){


        startActivity(intent);


    }


    /**
     * The avatar URL is built from the stored user's id and AVATAR_SIZE, with the suffix from
     * ProfileImageCacheManager appended. Picasso loads it asynchronously at high priority, crops
     * it to a circle and puts it into the avatar view.
     */
    private void loadUserInfo(){

        String url = MyPushServicesHelper.getUserAvatarUrl(UserDbHelper.getUser().getId(), AVATAR_SIZE);
        url += ProfileImageCacheManager.getCurrentProfileVersionUrlSufix();

        Picasso
                .with(this)
                .load(url)
                .priority(Picasso.Priority.HIGH)
                .transform(new CircleTransform())
                .into(mUserAvatarImageView);


        UserEntity user = UserDbHelper.getUser();

        // The name is set only for a user who exists and is logged in; otherwise the text view
        // keeps its layout default.
        if(user != null && user.isLoggedIn()){

            String firstName = UserDbHelper.getUser().getFirstName();
            String lastName = UserDbHelper.getUser().getLastName();

            // If either name part is null or empty, the "@" handle is shown instead; e.g. a first
            // name with an empty last name displays "@" followed by the username.
            if(firstName == null || firstName.equals("") || lastName == null || lastName.equals("")){
                String exhibitionName = "@" + UserDbHelper.getUser().getUserName();

                mUserFullNameTextView.setText(exhibitionName);
            }else{
                // First and last name are joined with a single space character.
                String exhibitionName = UserDbHelper.getUser().getFirstName() + ' ' + UserDbHelper.getUser().getLastName();

                mUserFullNameTextView.setText(exhibitionName);
            }


        }

    }
    // endregion



    // region ### Logout Methods
    private void askForLogout() {

        // Not cancelable, so the back key or a touch outside cannot dismiss it; Yes runs
        // performLogout and No just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.menu_logout_confirm_dialog_title)
                .setMessage(R.string.menu_logout_confirm_dialog_message)
                .setCancelable(false)

                .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        performLogout();
                    }
                })

                .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Steps run on the main thread in order: cancel schedule alarms, clear silenced entries,
     * delete chats, users and the database, reset unread counters and this activity's preferences,
     * empty image caches, unregister GCM, remove notifications, broadcast, then hide and open
     * MainActivity.
     */
    private void performLogout(){

        // Cancel the alarms of all stored schedules
        List<ScheduleEntity> schedulesInDb = ScheduleDbHelper.getAllSchedules();

        if (schedulesInDb != null && schedulesInDb.size() > 0) {
            for (ScheduleEntity scheduleEntity : schedulesInDb) {

                // Schedules without a positive database id are skipped.
                if (scheduleEntity != null && scheduleEntity.getDbId() > 0) {
                    try {
                        Intent intentToEnrollAlarm = new Intent(this, ScheduleBroadCastReceiver.class);
                        intentToEnrollAlarm.putExtra("idRequest", scheduleEntity.getDbId());
                        intentToEnrollAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        int scheduleDbIdInt = (int) scheduleEntity.getDbId();

                        // The pending intent is rebuilt with the same receiver class and with the
                        // schedule's db id, cast to int, as request code. AlarmManager.cancel
                        // matches on that, not on extras, so this finds the alarm that was set for
                        // the schedule.
                        PendingIntent pintent = PendingIntent.getBroadcast(this, scheduleDbIdInt, intentToEnrollAlarm,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                        alarm.cancel(pintent);
                    } catch (Exception e) {
                        // A failure on one schedule is logged and the loop continues with the next
                        // one.
                        Log.e("AlarmManager", "AlarmManager update was not canceled. " + e.toString());
                    }
                }
            }
        }

        try{

            // Failures while clearing silenced entries are logged but do not stop the logout.
            SilencedTable.getInstance().removeAllSilenced();

            // Only logs a delayed dump of what remains in the silenced table.
            listSilentDbRows();


        } catch (Exception ex){

            Log.e(TAG, ex.getMessage());
        }


        HistoryManager.getInstance(null, null).deleteAllChats();
        UserDbHelper.deleteAllRows();
        DatabaseOpenHelper.getInstance().clearDataBase();
        // Reset so that contact sync can run again in this same process for the next login.
        LocalContactsSyncManager.alreadySyncedContactsInThisExcecution = false;

        clearBadgeCount();




        // getPreferences is this activity's own preferences file, not the app-wide one. commit
        // writes it synchronously before the logout goes on.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();


        // Universal Image Loader's disk and memory caches are emptied.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();

        GCMRegister.unregister(this);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("EXTRA_INTENT_FROM_MANUAL_LOGOUT", true);
        // NEW_TASK with CLEAR_TASK discards the existing task, so Back from MainActivity cannot
        // return to screens of the logged-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Cancel notifications for this app

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) getSystemService(ns);
        // Removes every notification this app has posted.
        nMgr.cancelAll();

        Intent broadCastIntent = new Intent("loggedOut");
        // Delivered only to receivers inside this process that are registered for the "loggedOut"
        // action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
        DebugLog.e(TAG, "Sent logout broadcast");

        // MainActivity is started only when the hide ends, through the intent overload above.
        circularHideActivity(intent);

    }

    /**
     * Writes 0 into the three unread counters through the helper, using the application context.
     * These keys are set by this helper, separately from the activity preferences cleared in
     * performLogout.
     */
    private void clearBadgeCount(){

        SharedPreferencesHelper.saveIntegerInSharedPreferences(

                MyPushApplication.getInstance(),
                "UNREAD_CHAT_MESSAGES_COUNT",
                0);

        SharedPreferencesHelper.saveIntegerInSharedPreferences(

                MyPushApplication.getInstance(),
                "UNREAD_PUSHES_COUNT",
                0);


        SharedPreferencesHelper.saveIntegerInSharedPreferences(

                MyPushApplication.getInstance(),
                "UNREAD_INTERACTIONS_COUNT",
                0);

    }

    private Transition.TransitionListener mEnterTransitionListener;


    @Override
    public void finish() {
        // The close animation is suppressed after finishing, because the circular hide has already
        // played.
        super.finish();

        overridePendingTransition(0, 0);
    }
    // endregion


    private void listSilentDbRows(){

        // The Handler posts to the calling thread's looper, which is the main thread here. The
        // dump runs 3000 ms later, possibly after this activity has finished.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                Cursor cursor = SilencedTable.getInstance().list();
                ArrayList<Silenced> contactsSilenced = SilencedTable.getInstance().getRows(cursor);


                Log.e(TAG, "Silenced Contacts List");
                for(Silenced contact : contactsSilenced){


                    Log.e(TAG, "SilencedId:" + contact.getSilencedId() + " NameOrId: " + contact.getUserOrGroupIdSilenced() + " Type: " + contact.getType());

                }

                // Logs "List is empty" when no silenced rows remain, e.g. after removeAllSilenced
                // succeeded.
                if(contactsSilenced != null && contactsSilenced.size() <= 0){

                    Log.e(TAG, "List is empty");
                }
            }
        }, 3000);



    }


}
