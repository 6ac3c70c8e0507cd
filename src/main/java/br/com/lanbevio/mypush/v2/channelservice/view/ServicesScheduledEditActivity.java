/*
 * Edits one stored schedule: the schedule arrives as JSON in the launch intent, and the screen
 * then fetches its channel service definition from the server. Once that definition arrives, it
 * builds one text field per service parameter plus a time field, all appended to one container.
 * Saving sends an update request; on success the local database row is written, a local broadcast
 * is sent, the static listener is told, and the screen closes. Deleting cancels the alarm, removes
 * the local row and then asks the server to delete. The parameter fields and time field exist only
 * after the service response has been handled.
 */
package br.com.lanbevio.mypush.v2.channelservice.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.ServiceParameterObj;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.receiver.ScheduleBroadCastReceiver;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.schedule.model.ScheduleServiceDTO;
import br.com.lanbevio.mypush.schedule.model.UpdateScheduleServiceDTO;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServiceDto;
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServiceParameterDto;
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServicesEntityDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.generic.view.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ServicesScheduledEditActivity extends MyPushGenericActivity {

    /**
     * Intent extra key under which getActivityIntent stores the schedule JSON and initView reads
     * it back.
     */
    private static final String SCHEDULED = "scheduled";
    private Picasso mPicasso;
    /**
     * Fresh object per activity instance, attached as the Picasso tag of the avatar request so
     * that request can be told apart from others.
     */
    private final Object PICASSO_TAG = new Object();

    private ImageView mChannelImage;
    private TextView mServiceNameTextView;
    private TextView mChannelNameTextView;
    private Button mButtonDelete;
    private Button mButtonSave;
    private ProgressDialog mProgressDialog;
    /**
     * Container that prepareViews and then fillScheduledTime append to, so the parameter fields
     * appear above the time field.
     */
    private LinearLayout layout;

    private ChannelServiceDto mService;
    private ChannelServicesEntityDto mChannelService;
    /**
     * Parameter id to the EditText created for it in prepareViews; generateParametersValues reads
     * the edited text from here. Null until the service response has been handled.
     */
    private HashMap<Long, View> parameters;

    private EditText mEditTextTime;
    /**
     * Parameter values stored with the schedule; they supply each field's starting text and decide
     * which parameters are sent back on save.
     */
    List<ServiceParameterObj> mScheduledParameters;

    /**
     * Separate from mProgressDialog: this one covers the save request and the time picker, and is
     * replaced on each showScheduleProgress call.
     */
    ProgressDialog progressDialog;

    private ScheduleEntity mScheduled;

    /**
     * Static, so one listener is shared by every instance and stays set until replaced; it is
     * called only after a successful edit.
     */
    private static OnEditScheduleListener onEditScheduleListener;

    public static void setOnEditScheduleListener(OnEditScheduleListener listener) {
        onEditScheduleListener = listener;
    }

    /**
     * initView must run before the title is set, because it is what deserializes mScheduled.
     * loadData may close the screen right away when offline.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_services_scheduled_edit);
        initView();
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(mScheduled.getServiceName().toUpperCase());

        loadData();
    }

    private void initView() {
        mChannelImage = (ImageView)findViewById(R.id.servicesSchedulesEditImageChannel);
        mServiceNameTextView = (TextView)findViewById(R.id.servicesSchedulesEditServiceName);
        mChannelNameTextView = (TextView)findViewById(R.id.servicesSchedulesEditChannelName);
        mButtonDelete = (Button)findViewById(R.id.servicesSchedulesEditButtonDelete);
        mButtonSave = (Button)findViewById(R.id.servicesSchedulesEditButtonSave);
        layout = (LinearLayout)findViewById(R.id.servicesSchedulesEditParameters);

        mButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteScheduled();
            }
        });

        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editScheduled();
            }
        });

        // Rebuilds the schedule that getActivityIntent serialized; the screen must be launched
        // through that intent so the extra holds ScheduleEntity JSON.
        String scheduledJson = getIntent().getStringExtra(SCHEDULED);
        Gson gson = new Gson();
        mScheduled = gson.fromJson(scheduledJson, ScheduleEntity.class);
        mScheduledParameters = mScheduled.getParameters();
    }

    /**
     * Serializes the schedule with Gson so that initView can rebuild an equal object on the other
     * side of the intent.
     */
    public static Intent getActivityIntent(Context context, ScheduleEntity service) {
        Gson gson = new Gson();
        String scheduled = gson.toJson(service);
        Intent intent = new Intent(context, ServicesScheduledEditActivity.class);
        intent.putExtra(SCHEDULED, scheduled);
        return intent;
    }

    /**
     * Handles the server's reply to an update. Only the first returned entry is used. The local
     * row is looked up by server schedule id, or a new entity is made carrying that id, and is
     * then filled from the reply and saved.
     */
    Response.Listener<ArrayList<ScheduleServiceDTO>> successEditScheduleListener = new Response.Listener<ArrayList<ScheduleServiceDTO>>() {
        @Override
        public void onResponse(ArrayList<ScheduleServiceDTO> response) {
            if(response.size() > 0){
                ScheduleServiceDTO dto = response.get(0);

                ScheduleEntity schedule = ScheduleDbHelper.getScheduleByScheduledId(dto.getId());
                if(schedule == null){
                    schedule = new ScheduleEntity();
                    schedule.setScheduleId((int) dto.getId().longValue());
                }
                // validating hasfirtoday
                boolean fireToday = hasFireToday(String.format("%02d", dto.getScheduledHour())
                        + String.format("%02d", dto.getScheduledMinute()));
                // The reply's Long hour and minute are narrowed to int; they are clock values, so
                // no range is lost.
                schedule.setHours((int) dto.getScheduledHour().longValue());
                schedule.setMinutes((int) dto.getScheduledMinute().longValue());
                schedule.setParametersString(dto.getParameterValues());
                // Example: reply 09:05 gives "0905", so 905; if it is now 14:30 (1430), then 905 <
                // 1430 and lastSync is set to now. A time of 15:00 would give 1500 ≥ 1430, so
                // lastSync is cleared.
                if(fireToday) {
                    schedule.setLastSync(null);
                } else {
                    schedule.setLastSync(new Date());
                }

                schedule.setChannelName(dto.getChannelName());
                schedule.setServiceName(dto.getChannelServiceName());
                ScheduleDbHelper.createOrUpdateEditSchedule(schedule);

                // The broadcast carries the id from mScheduled rather than from the reply; the
                // action string tells receivers this is an edit.
                sendMessage(dto.getScheduledHour(), dto.getScheduledMinute(), mScheduled.getScheduleId(),
                        dto.getParameterValues(), "ServicesScheduledActivityEDIT_TYPE_MESSAGE");
                if(onEditScheduleListener != null){
                    onEditScheduleListener.onEditSchedule(schedule);
                }
            }

            // Runs even when the reply list is empty, so the screen closes without changing
            // anything in that case.
            dismissScheduleProgress();
            finish();
        }
    };

    /**
     * On an update failure the progress is closed but the screen stays open, so the user can try
     * saving again.
     */
    final AuthErrorListener erroEditScheduleListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            Toast.makeText(getBaseContext(), getResources().getText(R.string.scheduled_erro_edit), Toast.LENGTH_SHORT).show();
            dismissScheduleProgress();
        }
    };



    /**
     * The delete broadcast carries only the schedule id and the delete action, with no time or
     * parameters.
     */
    Response.Listener<Boolean> successDeleteScheduleListener = new Response.Listener<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
            Toast.makeText(getBaseContext(), getResources().getText(R.string.scheduled_success_delete), Toast.LENGTH_SHORT).show();
            sendMessage(mScheduled.getScheduleId(), "ServicesScheduledActivityDELETE_TYPE_MESSAGE");
            finish();
        }
    };

    /**
     * Only shows a message: by the time this runs, deleteScheduled has already cancelled the alarm
     * and removed the local row.
     */
    final AuthErrorListener errorDeleteScheduleListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            Toast.makeText(getBaseContext(), getResources().getText(R.string.scheduled_erro_delete), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Steps run in this order: cancel the alarm, delete the local row, then make the server
     * request, so the local state is gone whether or not the server call succeeds.
     * AlarmManager.cancel matches only a PendingIntent with the same receiver target and the same
     * request code, here the schedule's database id.
     */
    private void deleteScheduled() {
        Intent intent = new Intent(getApplicationContext(), ScheduleBroadCastReceiver.class);
        PendingIntent pintent = PendingIntent.getBroadcast(getApplicationContext(), (int)mScheduled.getDbId(), intent, 0);
        AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);


        ScheduleDbHelper.deleteByRowDbId(mScheduled.getDbId());

        ArrayList<Long> itemsToDelete = new ArrayList<Long>();
        itemsToDelete.add(Long.valueOf(mScheduled.getScheduleId()));
        // The server call takes a list of ids; here it always holds exactly one.
        MyPushServicesHelper.deleteSchedule(itemsToDelete, successDeleteScheduleListener,
                errorDeleteScheduleListener, new Object());
    }

    /**
     * Shows a non-cancelable progress dialog, then sends a list holding zero or one update;
     * listener callbacks close it.
     */
    private void editScheduled() {
        showScheduleProgress(R.string.very_long_loading);
        ArrayList<UpdateScheduleServiceDTO> toSchedule = getScheduleParameters();
        MyPushServicesHelper.updateSchedules(toSchedule, successEditScheduleListener, erroEditScheduleListener, new Object());
    }

    /**
     * Edit broadcast, sent through LocalBroadcastManager, so only receivers registered in this app
     * process get it; the hour, minute, id, parameter JSON and action are stored under fixed keys.
     */
    private void sendMessage(long hour, long minute, long scheduleId, String parameters, String action) {
        Intent intent = new Intent("ServicesScheduledActivityResponse");

        intent.putExtra("ServicesScheduledActivityHourResponse", hour);

        intent.putExtra("ServicesScheduledActivityMinuteResponse", minute);

        intent.putExtra("ServiceScheduledServiceIdResponse", scheduleId);

        intent.putExtra("ServicesScheduledActivityActionMessageResponse", action);

        intent.putExtra("ServicesScheduledActivityParametersValuesResponse", parameters);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendMessage(long scheduleId, String action) {
        Intent intent = new Intent("ServicesScheduledActivityResponse");

        intent.putExtra("ServiceScheduledServiceIdResponse", scheduleId);

        intent.putExtra("ServicesScheduledActivityActionMessageResponse", action);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Linear search that returns the first stored value whose id matches. It returns null when the
     * schedule holds no value for that parameter, and prepareViews turns that into empty text.
     */
    private String getParameterValue(long id){
        for (ServiceParameterObj parameterObj : mScheduledParameters) {
            if(parameterObj.parameterId == id) {
                return parameterObj.value;
            }
        }

        return null;
    }

    /**
     * When offline, the screen shows a message and closes at once. Otherwise the service request
     * is started inside the show() override, so it begins only once the dialog is showing, and the
     * dialog itself is passed as the request's last argument.
     */
    private void loadData() {
        boolean isConected = Utils.isConnectInternet(this);

        if (!isConected) {
            Toast.makeText(this, getResources().getText(R.string.scheduled_edit_error_internet), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mProgressDialog = new ProgressDialog(this) {
                @Override
                public void show() {
                    super.show();
                    MyPushServicesHelper.getChannelServiceById(mScheduled.getChannelId(), mScheduled.getServiceId(), successListener, errorListener, this);
                }
            };
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();
        }
    }

    /**
     * Calls run in this order: header, parameter fields, then time field, because both field
     * builders append to the same container. The dismiss is skipped if the screen is finishing,
     * and an IllegalArgumentException thrown by dismiss is caught and printed.
     */
    public Response.Listener<ChannelServiceDto> successListener = new Response.Listener<ChannelServiceDto>() {
        @Override
        public void onResponse(ChannelServiceDto response) {
            mService = response;
            mChannelService = mService.getService();
            fillViews();
            prepareViews();
            fillScheduledTime();
            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                try {
                    mProgressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * On failure the loading dialog closes and the screen stays open with no fields built.
     */
    public AuthErrorListener errorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            mProgressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "ERRO", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Time row: a label plus a field that cannot take focus, so the keyboard never opens; tapping
     * it opens the time picker instead.
     */
    private void fillScheduledTime(){
        TextView textView = new TextView(this);
        textView.setText(getResources().getText(R.string.scheduled_time_label));
        textView.setAllCaps(true);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(0, 10, 0, 0);
        layout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Zero-padded stored time, for example hour 7 and minute 5 become "07:05";
        // getScheduleParameters later splits this text on the colon.
        String time = String.format("%02d", mScheduled.getHours()) + ":"
                + String.format("%02d", mScheduled.getMinutes());

        mEditTextTime = new EditText(this);
        mEditTextTime.setSingleLine(true);
        mEditTextTime.setFocusable(false);
        mEditTextTime.setText(time);
        mEditTextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editScheduledTime();
            }
        });
        layout.addView(mEditTextTime, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Opens a time picker that starts at the current time plus five minutes, not at the stored
     * time, and shows a blocking progress dialog behind it. Both the cancel path and the callback
     * close that progress dialog.
     */
    private void editScheduledTime(){
        // Get Date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, 5);


        // Create TimePickerDialog
        TimePickerDialog dialog = new TimePickerDialog(this, callBack,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this));

        dialog.setCancelable(false);

        // Setting Title
        String title = getResources().getString(R.string.schedule_button);
        String cancel = getResources().getString(android.R.string.cancel);
        String setTimeString = getResources().getString(R.string.set_time_string);
        // The title is set only below Lollipop; newer devices show the picker without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            dialog.setTitle(title);
        }

        // Armed before the picker is shown. The cancel button disarms it so that callBack ignores
        // any time it receives afterwards.
        pickerConfirmed = true;
        dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pickerConfirmed = false;
                        dismissScheduleProgress();
                    }
                });
        // The dialog is passed as its own click listener, which is how TimePickerDialog delivers
        // the picked time to callBack through the positive button.
        dialog.setButton(TimePickerDialog.BUTTON_POSITIVE, setTimeString, dialog);


        showScheduleProgress(R.string.schedule_loading);
        // Showing Dialog
        dialog.show();
    }

    /**
     * Guard for callBack: a time is applied only while this is true, and it is reset after one
     * use.
     */
    boolean pickerConfirmed = false;
    /**
     * Writes the picked time back as zero-padded "HH:mm"; for example, 18 and 0 become "18:00".
     * This is the format getScheduleParameters parses.
     */
    public TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if(pickerConfirmed){
                String newTime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
                mEditTextTime.setText(newTime);
                pickerConfirmed = false;
                dismissScheduleProgress();
            }
        } };

    /**
     * Shared by the save and picker flows; it does nothing if the dialog was never shown, and any
     * Throwable from dismiss is caught and printed.
     */
    private void dismissScheduleProgress(){
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new dialog on each call and overwrites the field. Because it is non-cancelable,
     * only dismissScheduleProgress closes it.
     */
    private void showScheduleProgress(int resource){
        progressDialog = new ProgressDialog(this){
            @Override
            public void onBackPressed() {
                super.onBackPressed();
            }
        };
        progressDialog.setTitle(getString(R.string.group_loading_wait));
        progressDialog.setMessage(getString(resource));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Compares times as HHmm integers, for example "0930" gives 930. An equal minute counts as
     * still ahead today. The current time comes from the device's local clock.
     */
    private boolean hasFireToday(String newTime)
    {
        Date dateNow = new Date();
        String timeNowString = String.format("%02d", dateNow.getHours())
                + String.format("%02d", dateNow.getMinutes());

        int newTimeInt = Integer.valueOf(newTime);
        int timeNowInt = Integer.valueOf(timeNowString);
        return ((newTimeInt >= timeNowInt) ? true : false );
    }

    /**
     * Header text comes from the stored schedule, not from the server response.
     */
    private void fillViews() {
        mServiceNameTextView.setText(mScheduled.getServiceName());
        mChannelNameTextView.setText(mScheduled.getChannelName());
        mPicasso = Picasso.with(this);
        loadingAvatar();
    }

    /**
     * The placeholder is shown at once and kept while the avatar URL for the schedule's channel
     * loads at low priority.
     */
    private void loadingAvatar(){

        Drawable placeholder = ResourcesCompat.getDrawable(MyPushApplication.getInstance().getResources(), R.drawable.v2_empty_icon_default, null);
        mChannelImage.setImageDrawable(placeholder);
        String channelAvatar = MyPushServicesHelper.getChannelAvatarUrl(mScheduled.getChannelId());
        mPicasso.load(channelAvatar)
                .priority(Picasso.Priority.LOW)
                .placeholder(placeholder)
                .tag(PICASSO_TAG)
                .into(mChannelImage);
    }

    /**
     * The local list shadows the field, so the map is reached through this.parameters. With no
     * parameters, the map stays empty and no fields are added.
     */
    private void prepareViews() {
        parameters = new HashMap<>();
        List<ChannelServiceParameterDto> parameters = mChannelService.getParameters();
        if(parameters != null && !parameters.isEmpty()){
            for (ChannelServiceParameterDto parameter : parameters) {
                TextView textView = new TextView(this);
                textView.setText(parameter.getName());
                textView.setAllCaps(true);
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setPadding(0, 10, 0, 0);
                layout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                EditText editText = new EditText(this);
                editText.setSingleLine();
                editText.setHint(parameter.getName());
                editText.setSingleLine(true);
                // Stored values are trimmed before being shown, so leading and trailing spaces are
                // dropped on the next save.
                String value = getParameterValue(parameter.getId());
                editText.setText(value != null ? value.trim() : "");
                this.parameters.put(parameter.getId(), editText);
                layout.addView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

    }

    /**
     * The home arrow behaves like the back button; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Returns an empty list when the time text is empty; otherwise it returns one update built
     * from the "HH:mm" text. For example, "18:30" gives hour 18 and minute 30, along with the
     * schedule id and the parameter JSON.
     */
    private ArrayList<UpdateScheduleServiceDTO> getScheduleParameters() {
        ArrayList<UpdateScheduleServiceDTO> list = new ArrayList<>();
        String timeStr = mEditTextTime.getText().toString();
        if (!timeStr.equals("")) {
            UpdateScheduleServiceDTO item = new UpdateScheduleServiceDTO();

            int hour = Integer.parseInt(timeStr.split(":")[0]);
            int minute = Integer.parseInt(timeStr.split(":")[1]);

            item.setParameterValues(generateParametersValues());
            item.setId(mScheduled.getScheduleId());
            item.setScheduledHour(hour);
            item.setScheduledMinute(minute);

            list.add(item);
        }

        return list;
    }

    /**
     * Builds a JSON array by hand from the stored parameters, not the server's list. A stored
     * parameter with no field is skipped, and a server parameter with no stored value is never
     * sent. Example: one field holding a"b with name City and id 3 gives
     * [{"value":"a\"b","parameterName":"City","parameterId":"3"}]. The id is written as a quoted
     * string.
     */
    private String generateParametersValues(){
        String result = "[";

        if(mScheduledParameters != null) {
            for (int i = 0; i < mScheduledParameters.size(); i++) {
                ServiceParameterObj item = mScheduledParameters.get(i);

                View view = parameters.get(item.parameterId);

                if(view instanceof EditText){
                    // A comma is added only when something follows the opening bracket, so no
                    // leading comma appears.
                    if(result.length() > 1){
                        result += ",";
                    }
                    result += "{\"value\":\"" + escapeJson(((EditText) view).getText().toString())
                                + "\",\"parameterName\":\"" + escapeJson(item.parameterName)
                                + "\",\"parameterId\":\"" + item.parameterId + "\"}";
                }
            }
        } else {
            // With no stored parameters, the result is just "[]".
            DebugLog.e("Info:", "mScheduledParameters = null");
        }

        return result + "]";
    }

    // Escapes backslashes and quotes so the text stays a valid JSON string literal
    private static String escapeJson(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Callback for screens that need the saved ScheduleEntity after a successful edit; it is
     * registered through setOnEditScheduleListener.
     */
    public interface OnEditScheduleListener {
        public void onEditSchedule(ScheduleEntity schedule);
    }
}
