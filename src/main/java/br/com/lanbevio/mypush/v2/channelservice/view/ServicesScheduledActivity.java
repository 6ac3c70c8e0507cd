/*
 * Shows the user's scheduled services in a swipeable list that is filled from the local schedule
 * database and kept in step with the server. On creation the list is built from local rows, then
 * updateSchedules either uploads all local schedules once (when a shared-preference flag is set)
 * or fetches them from the server. Each successful server response is written into the database
 * and the list is reloaded from it. Edits reach the list through a local broadcast, a static edit
 * listener registered in onCreate and cleared in onDestroy, and an activity result. A swipe
 * removes a row at once, but its alarm, database row and server copy are deleted only when the
 * undo is discarded.
 */
package br.com.lanbevio.mypush.v2.channelservice.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.receiver.ScheduleBroadCastReceiver;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.schedule.model.ScheduleServiceDTO;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channelservice.adapter.ServicesScheduledItemArrayAdapter;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.timroes.swipetodismiss.SwipeDismissList;

import java.util.ArrayList;
import java.util.List;

public class ServicesScheduledActivity extends MyPushGenericActivity implements UndoBarController.UndoListener {

    /**
     * Action the local broadcast receiver is registered for; the keys below name the extras that
     * mMessageReceiver reads from such a broadcast.
     */
    public final static String SERVICE_EDIT_BROADCAST_SUBSCRIBE = "ServicesScheduledActivityResponse";
    public final static String SERVICE_EDIT_SERVICE_ID = "ServiceScheduledServiceIdResponse";
    public final static String SERVICE_EDIT_ACTION_MESSAGE = "ServicesScheduledActivityActionMessageResponse";
    public final static String EDIT_TYPE_MESSAGE = "ServicesScheduledActivityEDIT_TYPE_MESSAGE";
    public final static String DELETE_TYPE_MESSAGE = "ServicesScheduledActivityDELETE_TYPE_MESSAGE";
    public final static String SERVICE_EDIT_NEW_HOUR = "ServicesScheduledActivityHourResponse";
    public final static String SERVICE_EDIT_NEW_MINUTE = "ServicesScheduledActivityMinuteResponse";
    public final static String SERVICE_EDIT_PARAMETERS_VALUES = "ServicesScheduledActivityParametersValuesResponse";
    /**
     * Request code passed to startActivityForResult in sendDataToEdit and checked again in
     * onActivityResult.
     */
    public final static int EDIT_SCHEDULED = 30;
    /**
     * Extra key set to true on the intent that the empty-view button sends to the main tabbed
     * activity.
     */
    public static String REQUEST_RECOMMENDED_SERVICES_FRAGMENT = "REQUEST_RECOMMENDED_SERVICES_FRAGMENT";

    private ServicesScheduledItemArrayAdapter mAdapter;
    private ListView mListView;
    private LinearLayout mLayout;
    private List<ScheduleEntity> mListServices;
    private SwipeDismissList mSwipeList;
    /**
     * Set only by sendAllSchedules so that the first successful response after an upload triggers
     * exactly one follow-up fetch. It is cleared before that fetch, so the second response does
     * not start another one.
     */
    private boolean mNeedToGetAllSchedules = false;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id yields -1, and such a broadcast is ignored entirely.
            Long scheduleId = intent.getLongExtra(SERVICE_EDIT_SERVICE_ID, -1);
            String message = intent.getStringExtra(SERVICE_EDIT_ACTION_MESSAGE);
            if(scheduleId != -1) {
                ScheduleEntity item = null;
                // Linear search of the adapter for the first row with the broadcast schedule id;
                // if no row matches, the broadcast is dropped.
                for(int i = 0; i< mAdapter.getCount(); i++){
                    if(mAdapter.getItem(i).getScheduleId() == scheduleId) {
                        item = mAdapter.getItem(i);
                        break;
                    }
                }
                if(item == null)
                    return;
                if(message.equals(EDIT_TYPE_MESSAGE)){
                    // Missing hour or minute extras default to 0, and both are narrowed to int.
                    // For example, hour 14 and minute 30 make the row show 14:30. The row object
                    // is changed in place, so only the redraw requested below is needed.
                    long hour = intent.getLongExtra(SERVICE_EDIT_NEW_HOUR, 0);
                    long minute= intent.getLongExtra(SERVICE_EDIT_NEW_MINUTE, 0);
                    String parameters = intent.getStringExtra(SERVICE_EDIT_PARAMETERS_VALUES);
                    item.setMinutes((int) minute);
                    item.setHours((int)hour);
                    item.setParametersString(parameters);
                }else if(message.equals(DELETE_TYPE_MESSAGE)){
                    mAdapter.remove(item);
                }
                // Also runs for message types other than edit and delete, in which case nothing
                // has changed.
                mAdapter.notifyDataSetChanged();

            }
        }
    };

    /**
     * Called by the edit screen after a schedule changes, and resyncs everything with the server
     * instead of patching a single row.
     */
    private ServicesScheduledEditActivity.OnEditScheduleListener onEditScheduleListener = new ServicesScheduledEditActivity.OnEditScheduleListener() {
        @Override
        public void onEditSchedule(ScheduleEntity scheduleEntity) {
            updateSchedules();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_services_scheduled);

        setMyPushCustomToolbar(R.id.activityServicesScheduledToolbar);

        initView();

        // Must follow initView, because mAdapter is created there. It also replaces the empty
        // click listener that createListView installs.
        mListView.setOnItemClickListener(mAdapter);

        // The listener is held statically by the edit activity, so onDestroy sets it back to null.
        ServicesScheduledEditActivity.setOnEditScheduleListener(onEditScheduleListener);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(SERVICE_EDIT_BROADCAST_SUBSCRIBE));
    }

    private void initView() {
        mLayout = (LinearLayout) findViewById(R.id.activityServicesScheduledContent);
        mListView = (ListView) findViewById(R.id.activityServicesScheduledListView);
        // The list and adapter have to exist before the swipe helper wraps the ListView and before
        // any server response calls updateListView.
        createListView();
        createSwipeDelete();

        ScheduleDbHelper.printAllSchedules();
        // The list first shows the local rows, then this refreshes them from the server.
        updateSchedules();
    }

    /**
     * Create the View that will be used to show the list
     */
    private void createListView() {
        mListServices = ScheduleDbHelper.getAllSchedules();

        mAdapter = new ServicesScheduledItemArrayAdapter(getApplicationContext(), R.layout.v2_fragment_services_scheduled_item, mListServices);
        mListView.setAdapter(mAdapter);

        View emptyView = getLayoutInflater().inflate(R.layout.v2_services_scheduled_empty_view, mLayout, true);
        mListView.setEmptyView(emptyView);
        // Placeholder listener; onCreate replaces it with the adapter.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    private void sendDataToEdit(ScheduleEntity service) {
        Intent intent = ServicesScheduledEditActivity.getActivityIntent(this, service);
        // The edit result comes back in onActivityResult under EDIT_SCHEDULED.
        startActivityForResult(intent, EDIT_SCHEDULED);
    }

    /**
     * Handles only the empty-view button, which opens the main screen on its recommended-services
     * tab.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.servicesScheduledEmptyViewButton:
                Intent intent = MyPushMainTabbedActivity.getActivityIntentWithFragmentIndex(this, MyPushMainTabbedActivity.RECOMMENDED_FRAGMENT_INDEX);
                intent.putExtra(REQUEST_RECOMMENDED_SERVICES_FRAGMENT, true);
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        ServicesScheduledEditActivity.setOnEditScheduleListener(null);
        super.onDestroy();
    }

    private void createSwipeDelete() {
        SwipeDismissList.OnDismissCallback callback = new SwipeDismissList.OnDismissCallback() {
            @Override
            public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {


                // The row leaves the adapter immediately. undo puts the same object back at its
                // old position, while discard carries out the real deletion.
                final ScheduleEntity itemToDelete = mAdapter.getItem(position);
                mAdapter.remove(itemToDelete);
                mAdapter.notifyDataSetChanged();

                // The schedule is only really deleted (alarm, database, server) once the undo is discarded
                return new SwipeDismissList.Undoable() {

                    @Override
                    public void undo() {
                        mAdapter.insert(itemToDelete, position);
                    }

                    @Override
                    public String getTitle() {
                        return getResources().getString(R.string.schedule_deleted);
                    }

                    @Override
                    public void discard() {
                        Intent intent = new Intent(getApplicationContext(), ScheduleBroadCastReceiver.class);
                        // The request code is the row's database id cast to int, and the intent
                        // targets ScheduleBroadCastReceiver. Because PendingIntent matching
                        // ignores extras, this matches an alarm that was registered with the same
                        // id and receiver.
                        PendingIntent pintent = PendingIntent.getBroadcast(getApplicationContext(), (int) itemToDelete.getDbId(), intent, 0);
                        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        alarm.cancel(pintent);

                        // The local row is removed by its database id, but the server request
                        // below uses the separate server schedule id.
                        ScheduleDbHelper.deleteByRowDbId(itemToDelete.getDbId());

                        ArrayList<Long> itemsToDelete = new ArrayList<>();
                        itemsToDelete.add((long) itemToDelete.getScheduleId());
                        MyPushServicesHelper.deleteSchedule(itemsToDelete, successDeleteScheduleListener, errorDeleteScheduleListener, new Object());
                    }
                };
            }
        };
        // In SINGLE_UNDO mode only one dismissal at a time can be undone.
        mSwipeList = new SwipeDismissList(mListView, callback, SwipeDismissList.UndoMode.SINGLE_UNDO);
        mSwipeList.setRequireTouchBeforeDismiss(false);
    }

    /**
     * The "SEND_OLD_SCHEDULES" flag is cleared before the upload starts, so the upload is tried
     * only once even if the request fails.
     */
    private void updateSchedules() {
        boolean needToSend = SharedPreferencesHelper.getDefaultSharedPreferences(this).getBoolean("SEND_OLD_SCHEDULES", false);
        if (needToSend) {
            SharedPreferencesHelper.saveBooleanInSharedPreferences(this, "SEND_OLD_SCHEDULES", false);
            sendAllSchedules();
        } else {
            getAllSchedules();
        }
    }

    private void sendAllSchedules() {
        List<ScheduleEntity> schedules = ScheduleDbHelper.getAllSchedules();
        ArrayList<ScheduleServiceDTO> scheduleArray = new ArrayList<>();

        for (ScheduleEntity s : schedules) {
            // Each local row becomes a DTO carrying the current user's id, with hours and minutes
            // widened to long and the remaining fields left as 0L or null.
            ScheduleServiceDTO dto = new ScheduleServiceDTO(UserDbHelper.getUser().getId(), s.getChannelId(),
                    s.getServiceId(), s.getParametersString(), (long) s.getHours(), (long) s.getMinutes(),
                    0L, null,
                    null);
            scheduleArray.add(dto);
        }

        // Set before the request is sent so that the success listener sees it.
        mNeedToGetAllSchedules = true;

        // Upload and fetch share the same success and error listeners, so both responses are
        // stored and shown the same way.
        MyPushServicesHelper.scheduleRequest(scheduleArray, successScheduleListener, errorScheduleListener, new Object());
    }

    private void getAllSchedules() {
        MyPushServicesHelper.getAllSchedules(successScheduleListener, errorScheduleListener, new Object());
    }

    /**
     * Saves the returned schedules, reloads the list from the database, and then fetches once more
     * only if the response came from the upload. For example, the upload response sees the flag
     * true, clears it and fetches; the fetch response then sees it false and stops.
     */
    Response.Listener<ArrayList<ScheduleServiceDTO>> successScheduleListener = new Response.Listener<ArrayList<ScheduleServiceDTO>>() {
        @Override
        public void onResponse(ArrayList<ScheduleServiceDTO> response) {
            scheduleThisList(response);
            ScheduleDbHelper.printAllSchedules();
            updateListView();
            if (mNeedToGetAllSchedules) {
                mNeedToGetAllSchedules = false;
                getAllSchedules();
            }
        }
    };

    /**
     * Errors are ignored, and the list keeps whatever it currently shows.
     */
    AuthErrorListener errorScheduleListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {

        }
    };

    /**
     * By the time the server delete is sent, the alarm and local row are already gone, so neither
     * the result nor an error changes anything here.
     */
    Response.Listener<Boolean> successDeleteScheduleListener = new Response.Listener<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
        }
    };

    final AuthErrorListener errorDeleteScheduleListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
        }
    };


    /**
     * Cancels the alarm and the PendingIntent for every local schedule, then empties the whole
     * table. The id extra does not affect PendingIntent matching; the request code and receiver
     * do.
     */
    private static void scheduleRemoveList() {

        List<ScheduleEntity> schedules = ScheduleDbHelper.getAllSchedules();

        for (ScheduleEntity currentSchedule : schedules) {

            Intent intent = new Intent(MyPushApplication.getAppContext(), ScheduleBroadCastReceiver.class);
            intent.putExtra("idRequest", currentSchedule.getDbId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pintent = PendingIntent.getBroadcast(MyPushApplication.getAppContext(), (int) currentSchedule.getDbId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarm = (AlarmManager) MyPushApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pintent);
            pintent.cancel();
        }
        ScheduleDbHelper.deleteAllRows();
    }

    /**
     * Turns each server DTO into an entity and stores it through createOrUpdate, with the Long
     * fields narrowed by intValue. Local rows missing from the response are not removed here.
     */
    private static void scheduleThisList(ArrayList<ScheduleServiceDTO> schedules) {

        for (ScheduleServiceDTO currentSchedule : schedules) {
            ScheduleEntity schedule = new ScheduleEntity();

            schedule.setHours(currentSchedule.getScheduledHour().intValue());
            schedule.setMinutes(currentSchedule.getScheduledMinute().intValue());
            schedule.setScheduleId(currentSchedule.getId().intValue());
            schedule.setParametersString(currentSchedule.getParameterValues());

            schedule.setChannelId(currentSchedule.getChannelId());
            schedule.setServiceId(currentSchedule.getChannelServiceId());
            schedule.setChannelName(currentSchedule.getChannelName());
            schedule.setServiceName(currentSchedule.getChannelServiceName());

            ScheduleDbHelper.createOrUpdate(schedule);
        }

    }

    /**
     * Reloads every row from the database rather than trusting the adapter's current contents.
     */
    private void updateListView() {
        mListServices = ScheduleDbHelper.getAllSchedules();
        mAdapter.refresh(mListServices);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Plain intent that opens this screen.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ServicesScheduledActivity.class);
    }

    @Override
    public void onUndo(Parcelable token) {
        // Rebuilds the list from the database after an undo.
        updateListView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit result triggers a refetch; a cancelled edit leaves the list as it
        // is.
        if(requestCode == EDIT_SCHEDULED && resultCode == Activity.RESULT_OK) {
            getAllSchedules();
        }
    }
}
