/*
 * Lets the user pick a set of weekdays plus one start and end time, and returns them as a JSON
 * list of WorkWeekScheduleDTO intervals measured in minutes from the start of the week. Callers
 * build the launching intent with getIntentToEdit, which carries the current list and a title as
 * extras, and decode the result with getResponse. onCreate runs its steps in a fixed order: the
 * extras must be parsed before the view uses the title, and the Holder must exist before listeners
 * and initial state are applied. Each day view's tag holds its selection, and finish reads these
 * tags to build the result.
 */
package br.com.lanbevio.mypush.util.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.adapter.ProfileContentInflater;
import br.com.lanbevio.mypush.profile.model.WorkWeekScheduleDTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class WeekIntervalPickerActivity extends ActionBarActivity {

    public static final String EXTRA_WEEK_INTERVAL_LIST = "weekIntervalList";
    public static final String EXTRA_TITLE = "title";
    /**
     * Extra holding the JSON list that finish writes and getResponse reads.
     */
    public static final String WEEK_INTERVAL_LIST_RESULT_KEY = "weekIntervalListResult";


    private String title;
    private List<WorkWeekScheduleDTO> weekIntervalList;
    private Holder holder;


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        initProperties();
        initView();
        setListerners();
        updateView();
    }

    @Override
    protected void onPause() {
        // Drops pending Volley requests tagged with this activity so their responses are not
        // handled after it leaves the foreground.
        VolleyHelper.getRequestQueue().cancelAll(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow goes through finish, so the result is built and set there.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every call returns RESULT_OK with the current selection; this activity has no cancel
        // result.
        hideKeyboard();


        // Times are flattened to minutes of the day, e.g. 22:30 gives 22 * 60 + 30 = 1350.
        int initialMinutes = holder.initialTime.getCurrentHour() * 60 + holder.initialTime.getCurrentMinute();
        int endMinutes = holder.endTime.getCurrentHour() * 60 + holder.endTime.getCurrentMinute();

        List<WorkWeekScheduleDTO> resultList = new ArrayList<>();

        for(int i=0; i<holder.weekDays.length; i++) {
            Object selected = holder.weekDays[i].getTag();
            // A null tag counts as unselected; when no day is selected, the result is an empty
            // list.
            if (selected != null && (Boolean)selected) {
                // Day index i shifts the interval by i days. Example: index 2, start 22:00 (1320),
                // end 06:00 (360): start = 1320 + 2880 = 4200. The end is before the start, so it
                // moves to the next day: 360 + 3 * 1440 = 4680. At index 6, an overnight end lands
                // past 7 * 1440.
                int weekInitialMinutes = initialMinutes + i*24*60;
                int weekEndMinutes = endMinutes + (endMinutes >= initialMinutes ? i : i+1)*24*60;
                resultList.add(new WorkWeekScheduleDTO(weekInitialMinutes, weekEndMinutes));
            }
        }

        Intent returnIntent = new Intent();
        String jsonParse = new Gson().toJson(resultList);
        returnIntent.putExtra(WEEK_INTERVAL_LIST_RESULT_KEY, jsonParse);
        setResult(Activity.RESULT_OK,returnIntent);

        super.finish();
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initProperties() {
        String initialData = this.getIntent().getStringExtra(EXTRA_WEEK_INTERVAL_LIST);

        if (initialData != null) {
            Gson gson = new GsonBuilder().create();
            // The TypeToken passes the full ArrayList<WorkWeekScheduleDTO> type, which a plain
            // class literal cannot express because of erasure.
            weekIntervalList = gson.fromJson(initialData, new TypeToken<ArrayList<WorkWeekScheduleDTO>>() {}.getType());
        }

        if(weekIntervalList == null) {
            // If null, we convert it to an empty list so that we can iterate it later with no
            // need of validation, also if for some reason this happen we avoid NullPointerException
            weekIntervalList = new ArrayList<>();
        }

        title = this.getIntent().getStringExtra(EXTRA_TITLE);
    }

    private void initView() {
        setContentView(R.layout.activity_week_interval);
        holder = new Holder(this);

        holder.toolbar.setTitle(title);
        holder.initialTime.setIs24HourView(true);
        holder.endTime.setIs24HourView(true);

    }

    private void setListerners() {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the day; a null tag counts as unselected, so the first tap selects it.
                boolean selected = (v.getTag() == null || !(Boolean) v.getTag());
                setViewSelected((TextView) v, selected);
            }
        };

        for(int i=0; i<holder.weekDays.length; i++){
            holder.weekDays[i].setOnClickListener(clickListener);
        }

    }

    private void updateView() {

        // One pair of pickers serves all days, so entries with different times collapse into the
        // earliest start and latest end from getMinutes. getDayWeek picks which day view to mark,
        // and its result must be 0 to 6 to index weekDays.
        if (weekIntervalList.size() > 0) {

            // Minutes in a day
            long currentInitialMinutes = 1440L;
            long currentEndMinutes = 0;

            for (WorkWeekScheduleDTO weekSchedule : weekIntervalList){
                currentInitialMinutes = Math.min(currentInitialMinutes, (ProfileContentInflater.getMinutes(weekSchedule.initialMinutes)));
                currentEndMinutes = Math.max(currentEndMinutes, (ProfileContentInflater.getMinutes(weekSchedule.endMinutes)));

                int indexDay = ProfileContentInflater.getDayWeek(weekSchedule.initialMinutes);
                TextView day = holder.weekDays[indexDay];
                setViewSelected(day, true);
            }

            holder.initialTime.setCurrentHour((int) (currentInitialMinutes / 60));
            holder.initialTime.setCurrentMinute((int) (currentInitialMinutes % 60));
            holder.endTime.setCurrentHour((int) (currentEndMinutes / 60));
            holder.endTime.setCurrentMinute((int) (currentEndMinutes % 60));
        } else {
            // With no stored intervals, indices 1 through 5 are preselected and the times are set
            // to 08:00 to 18:00.
            for(int i=1; i<6; i++){
                setViewSelected(holder.weekDays[i], true);
            }
            holder.initialTime.setCurrentHour(8);
            holder.initialTime.setCurrentMinute(0);
            holder.endTime.setCurrentHour(18);
            holder.endTime.setCurrentMinute(0);
        }
    }

    private void setViewSelected(TextView v, boolean selected) {
        // The Boolean tag is the only record of selection; the click listener and finish both read
        // it.
        v.setTag(selected);
        v.setBackgroundResource(selected ? R.color.mypush_blue : R.drawable.border_gray);
        v.setTextColor(getResources().getColor(selected ? R.color.white : android.R.color.primary_text_light));
    }

    /**
     * Serializes the list with Gson into the extra that initProperties parses back.
     */
    public static Intent getIntentToEdit(Context context, String title, List<WorkWeekScheduleDTO> weekSchedule) {
        Intent intent = new Intent(context, WeekIntervalPickerActivity.class);
        String jsonParse = new Gson().toJson(weekSchedule);
        intent.putExtra(WeekIntervalPickerActivity.EXTRA_WEEK_INTERVAL_LIST, jsonParse);
        intent.putExtra(WeekIntervalPickerActivity.EXTRA_TITLE, title);

        return intent;
    }


    /**
     * Reverses the encoding done in finish; Gson returns null when the result extra is absent.
     */
    public static List<WorkWeekScheduleDTO> getResponse (Intent data) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(data.getStringExtra(WEEK_INTERVAL_LIST_RESULT_KEY), new TypeToken<ArrayList<WorkWeekScheduleDTO>>() {
        }.getType());
    }

    /**
     * Each day view's position in weekDays is the day offset used by finish and updateView.
     */
    protected class Holder {

        final TextView[] weekDays = new TextView[7];

        final Toolbar toolbar;
        final TimePicker initialTime;
        final TimePicker endTime;

        public Holder(ActionBarActivity activity) {

            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            // Without a toolbar no action bar is installed, and the home arrow is not enabled.
            if(toolbar != null) {
                activity.setSupportActionBar(toolbar);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                activity.getSupportActionBar().setHomeButtonEnabled(true);
            }

            weekDays[0] = (TextView) activity.findViewById(R.id.weekDay0);
            weekDays[1] = (TextView) activity.findViewById(R.id.weekDay1);
            weekDays[2] = (TextView) activity.findViewById(R.id.weekDay2);
            weekDays[3] = (TextView) activity.findViewById(R.id.weekDay3);
            weekDays[4] = (TextView) activity.findViewById(R.id.weekDay4);
            weekDays[5] = (TextView) activity.findViewById(R.id.weekDay5);
            weekDays[6] = (TextView) activity.findViewById(R.id.weekDay6);

            initialTime = (TimePicker) activity.findViewById(R.id.initialTime);
            endTime = (TimePicker) activity.findViewById(R.id.endTime);

        }
    }

}
