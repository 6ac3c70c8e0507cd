/*
 * Screen for writing a push message for one channel, whose id and name come from the launching
 * intent. Most events go to a PushSendActivityController built for that channel: the send click,
 * both recipient picker buttons, body text and focus changes, and the silent/notify radio group.
 * The pickers return JSON arrays in onActivityResult, which fill either the controller's user list
 * or its group list and empty the other, so only one kind of recipient is held at a time.
 * Scheduling is kept in controller.date and controller.isSchedule, which the date and time dialogs
 * and the schedule/instant radios update. The controller must exist before initView, because
 * initView registers it as a listener and writes its fields.
 */
package br.com.lanbevio.mypush.send;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.util.EnhancedMovementMethod;

import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSendActivity extends ActionBarActivity {

    /**
     * Holds the send state this screen writes into: recipients, schedule date, schedule flag and
     * silent flag.
     */
    PushSendActivityController controller;
    ProgressDialog progress;
    ImageButton selectUsers;
    ImageButton selectGroupOfUsers;
    long idChannel;
    String channelName;
    EditText peopleToSend;
    EditText pushToSend;
    EditText pushTitle;
    EditText pushLink;
    Button send;
    Toolbar toolbar;
    private ImageView imgTop;
    private TextView titleTop;

    /**
     * Comma-separated recipient label, rebuilt from scratch on each picker result.
     */
    String names;
    private LinearLayout time_date_schedule_send_push;
    private RadioGroup willBeSilentOrNotified;
    private RadioButton instantPush, schedulePush, radioSilient;
    private TextView time_scheduled, date_scheduled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_send);
        Intent i = getIntent();
        // Falls back to -1 when the extra is missing; the value feeds both the controller and the
        // avatar URL.
        idChannel = i.getLongExtra("idChannel", -1);
        channelName = i.getStringExtra("channelName");
        // Created before initView and initListeners, which hand this controller to the views as
        // their listener.
        controller = new PushSendActivityController(this, idChannel);
        initView();
        initListeners();
    }

    /**
     * Shows the date and time fields while scheduling is chosen; otherwise hides them, blanks
     * their text and resets controller.date so an earlier pick is not sent with an instant push.
     */
    private void schedulePushCheck() {
        if (schedulePush.isChecked()) {
            time_date_schedule_send_push.setVisibility(View.VISIBLE);
        } else {
            time_date_schedule_send_push.setVisibility(View.GONE);
            date_scheduled.setText("");
            time_scheduled.setText("");
            controller.date.reset();
        }
        // The controller flag always mirrors the schedule radio after either radio is clicked.
        controller.isSchedule = schedulePush.isChecked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are read; a cancelled picker leaves the current recipients as
        // they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Users and groups exclude each other: the group list is emptied and the user list
                // replaced before parsing.
                case PushSendActivityController.REQUEST_CODE_SENDER:
                    try {
                        String result = data.getStringExtra("SendersListKey");
                        DebugLog.e("To show", "Array to parse " + result);
                        controller.currentGroupOfSenders.clear();
                        controller.currentSenders = new ArrayList<UserItem>();
                        names = "";
                        JSONArray list = new JSONArray(result);
                        Gson gson = new Gson();
                        // Each array element is turned back into a UserItem with Gson, and its
                        // first name goes into the label.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            String json = obj.toString();
                            UserItem toAddOnList = gson.fromJson(json, UserItem.class);
                            controller.currentSenders.add(toAddOnList);
                            // Only the last element gets no separator, so "Ana" and "Bruno" become
                            // "Ana, Bruno".
                            if ((list.length() - 1) == i) {
                                names += toAddOnList.getFirstName();
                            } else {
                                names += toAddOnList.getFirstName() + ", ";
                            }
                        }
                        peopleToSend.setText(names);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Mirrors the user case for groups: the user list is emptied, and group names
                // build the label.
                case PushSendActivityController.REQUEST_CODE_SENDER_GROUP:
                    try {
                        String result = data.getStringExtra("groupOfSendersListKey");
                        DebugLog.e("To show", "Array to parse " + result);
                        controller.currentSenders.clear();
                        controller.currentGroupOfSenders = new ArrayList<GroupItem>();
                        names = "";
                        JSONArray list = new JSONArray(result);
                        Gson gson = new Gson();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            String json = obj.toString();
                            GroupItem toAddOnList = gson.fromJson(json, GroupItem.class);
                            controller.currentGroupOfSenders.add(toAddOnList);
                            if ((list.length() - 1) == i) {
                                names += toAddOnList.getName();
                            } else {
                                names += toAddOnList.getName() + ", ";
                            }
                        }
                        peopleToSend.setText(names);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private void initView() {
        // Built here as a loading dialog that cannot be cancelled; nothing in this class shows it.
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.loading));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Up navigation is turned on and the default title is hidden, because the toolbar's own
        // image and text views show the channel.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        imgTop = (ImageView) toolbar.findViewById(R.id.icTop);
        titleTop = (TextView) toolbar.findViewById(R.id.nameTop);


        Picasso picasso = Picasso.with(this);

        // Loads host + "/channels/" + id + "/avatar" (for id 12, ".../channels/12/avatar"), skips
        // the memory cache and network storage so the current image is fetched, and rounds it.
        picasso.load(getResources().getString(R.string.host) + "/channels/" + idChannel + "/avatar")
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImageTransformation(picasso)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_STORE).tag(new Object()).into(imgTop);
        titleTop.setText(channelName);
        selectUsers= (ImageButton) findViewById(R.id.select_senders_button);
        selectGroupOfUsers = (ImageButton) findViewById(R.id.select_group_senders_button);
        pushToSend = (EditText) findViewById(R.id.send_push_text);
        // The controller watches every edit and focus change of the message body.
        pushToSend.addTextChangedListener(controller);
        pushToSend.setOnFocusChangeListener(controller);
        pushToSend.setMovementMethod(EnhancedMovementMethod.getInstance());
        peopleToSend = (EditText) findViewById(R.id.selected_senders);
        // A null key listener stops typing, so this field is filled only from picker results.
        peopleToSend.setKeyListener(null);
        pushTitle = (EditText) findViewById(R.id.push_title_edit_text);
        pushLink= (EditText) findViewById(R.id.url_text);
        send = (Button) findViewById(R.id.send_button);
        send.setOnClickListener(controller);

        // Silent/notification and scheduling options
        time_date_schedule_send_push = (LinearLayout) findViewById(R.id.time_date_schedule_send_push);

        radioSilient = (RadioButton) findViewById(R.id.radioSilient);
        // Silent is checked by default, and notNotification is copied once here; later changes
        // reach the controller through the RadioGroup listener.
        radioSilient.setChecked(true);
        controller.notNotification = radioSilient.isChecked();
        willBeSilentOrNotified = (RadioGroup) findViewById(R.id.willBeSilentOrNotified);
        willBeSilentOrNotified.setOnCheckedChangeListener(controller);
        schedulePush = (RadioButton) findViewById(R.id.schedulePush);
        instantPush = (RadioButton) findViewById(R.id.instantPush);

        date_scheduled = (TextView) findViewById(R.id.date_scheduled);
        // The date and time fields take no typing and are set only through their dialogs.
        date_scheduled.setKeyListener(null);

        time_scheduled = (TextView) findViewById(R.id.time_scheduled);
        time_scheduled.setKeyListener(null);
    }




    private void initListeners() {
        selectUsers.setOnClickListener(controller);
        selectGroupOfUsers.setOnClickListener(controller);
        date_scheduled.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The date dialog opens on today's date.
                Dialog mDialog = new DatePickerDialog(PushSendActivity.this, mDatesetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                mDialog.show();
            }
        });
        time_scheduled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time dialog opens five minutes ahead; Calendar.add rolls the hour, so 14:58
                // opens at 15:03.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.MINUTE, 5);
                TimePickerDialog timeDialog = new TimePickerDialog(PushSendActivity.this, timerSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(PushSendActivity.this));
                timeDialog.show();
            }
        });
        // Both radios call the same check, which reads schedulePush itself, so either click leaves
        // the view and flag consistent.
        schedulePush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schedulePushCheck();
            }
        });
        instantPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schedulePushCheck();
            }
        });

    }


    /**
     * Shows the chosen time with minutes padded to two digits and the hour unpadded, so 9 and 5
     * read "9:05"; the raw hour and minute go to controller.date.
     */
    private TimePickerDialog.OnTimeSetListener timerSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker arg0, int hora, int minutos) {
            String stringMin;
            if (minutos < 10) {
                stringMin = "0" + minutos;
            } else {
                stringMin = "" + minutos;
            }
            String myTime = hora + ":" + stringMin;
            time_scheduled.setText(myTime);
            controller.date.setHour(hora);
            controller.date.setMinute(minutos);
        }
    };

    private DatePickerDialog.OnDateSetListener mDatesetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int day) {
            // The picker gives a zero-based month, so it is raised by one before display and
            // storage; day 5 with month index 2 shows as "05/03/" followed by the year.
            month++;
            String yearString = "" + year;
            String dayString, monthString;
            if (day < 10) {
                dayString = "0" + day;
            } else {
                dayString = "" + day;
            }
            if (month < 10) {
                monthString = "0" + month;
            } else {
                monthString = "" + month;
            }
            String my_date = dayString + "/" + monthString + "/" + yearString;
            date_scheduled.setText(my_date);
            controller.date.setDay(day);
            controller.date.setMonth(month);
            controller.date.setYear(year);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.push_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed and does nothing.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            // The Up arrow closes this screen and returns to the previous one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message body is checked again through the controller each time the screen resumes,
        // including the first time it opens.
        PushSendActivityController.pushBodyCheck(pushToSend);
    }

}
