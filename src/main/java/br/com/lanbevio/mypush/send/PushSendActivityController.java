/*
 * Controls the push composing screen: it opens the sender and group pickers, builds and validates
 * a push from the activity's fields, and posts it to the web service. Each picker is started for a
 * result with the current selection serialized by Gson and the channel id as extras. On send, the
 * title, body, link, schedule state (isSchedule, date) and silent flag (notNotification) are
 * packed into a PushEntity inside a PushWebDTO, turned into JSON and published, after a
 * confirmation dialog when the push goes to everyone. The built JSON is kept in the json field so
 * the dialog's listener can publish it later. The Volley listeners show the outcome as a toast,
 * dismiss the activity's progress dialog and close the screen on success or on a request error.
 */
package br.com.lanbevio.mypush.send;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSendActivityController implements View.OnClickListener ,
        RadioGroup.OnCheckedChangeListener, TextWatcher, View.OnFocusChangeListener {

    // Properties
    public static final String CURRENT_SENDERS_LIST = "currentListOfSenders";
    /**
     * The same literal is read back by SelectGroupOfSenderActivity as its intent extra, so the two
     * must stay equal.
     */
    public static final String CURRENT_GROUP_OF_SENDERS_LIST = "currentListOfGroupOfSenders";
    /**
     * Request codes passed to startActivityForResult so a returned result can be told apart as a
     * sender selection or a group selection.
     */
    public static final int REQUEST_CODE_SENDER = 1;
    public static final int REQUEST_CODE_SENDER_GROUP = 2;

    // Components
    private PushSendActivity activity;
    /**
     * Forwarded to both pickers as the "idChannel" extra and set as the channel id of every push
     * built here.
     */
    long idChannel;

    // Data
    public ArrayList<UserItem> currentSenders;
    public ArrayList<GroupItem> currentGroupOfSenders;
    /**
     * Read only when isSchedule is true; its problemIn status decides whether a scheduled push may
     * be sent.
     */
    public DateTimeZoneConverter date = new DateTimeZoneConverter();
    public boolean isSchedule;
    /**
     * Set by onCheckedChanged from the silent and non-silent radio buttons and copied into each
     * push.
     */
    public boolean notNotification;

    // Constructors
    public PushSendActivityController(PushSendActivity activity, long idChannel) {
        this.activity = activity;
        this.idChannel = idChannel;
        currentSenders = new ArrayList<UserItem>();
        currentGroupOfSenders = new ArrayList<GroupItem>();
    }

    // Getters: Activity
    public Activity getActivity() {
        return activity;
    }

    /* ======================== Components' Listeners ======================== */

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent i;
        Intent g;
        switch (id) {
            case R.id.select_senders_button:
                i = new Intent(activity, SelectSenderActivity.class);
                // The picker gets the current selection as a JSON string so it can show the
                // already chosen entries as selected.
                String sendersString = new Gson().toJson(currentSenders);
                i.putExtra(CURRENT_SENDERS_LIST, sendersString);
                i.putExtra("idChannel", idChannel);
                activity.startActivityForResult(i, REQUEST_CODE_SENDER);
                break;
            case R.id.select_group_senders_button:
                g = new Intent(activity, SelectGroupOfSenderActivity.class);
                String sendersGroupString = new Gson().toJson(currentGroupOfSenders);
                g.putExtra(CURRENT_GROUP_OF_SENDERS_LIST, sendersGroupString);
                g.putExtra("idChannel", idChannel);
                activity.startActivityForResult(g, REQUEST_CODE_SENDER_GROUP);
                break;
            case R.id.send_button:
                sendPush();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the body, resolves the optional schedule, picks the target from the selections,
     * then either publishes or asks for confirmation first.
     */
    private void sendPush() {
        PushEntity push = new PushEntity();
        // Stays null for an immediate send; only a COMPLETE schedule assigns it.
        Long deliverDate = null;

        DebugLog.v("Day Take", "isSchedule: " + isSchedule);

        // Setting not critical push information
        push.setChannelId(idChannel);
        push.setPushType(0);

        String pushTitle = activity.pushTitle.getText().toString();
        String pushBody =  activity.pushToSend.getText().toString();
        String url = activity.pushLink.getText().toString();

        // Validation on push body
        if (pushBody.length() < 3) {
            raiseError(R.string.push_send_error_1);
        } else {

            // Setting schedule time in model
            if (date != null && isSchedule) {
                DebugLog.v("Day Take", "My Date is: " + date.getDay() + "/" + date.getMonth() + "/" + date.getYear()
                + " My Hour is: " + date.getHour() + ":" + date.getMinute() );
                DebugLog.v("Day Take", "My Date is: " + date.getUTCTimeMinute());
                // NO_DATE and NO_HOUR show a toast and return before any request is made; COMPLETE
                // takes the UTC minute value as the delivery date; any other status leaves
                // deliverDate null and sending goes on.
                int status = date.problemIn();
                switch (status) {
                    case DateTimeZoneConverter.NO_DATE:
                        Toast.makeText(activity, R.string.empty_date_schedule_push_send, Toast.LENGTH_LONG).show();
                        return;
                    case DateTimeZoneConverter.NO_HOUR:
                        Toast.makeText(activity, R.string.empty_hour_schedule_push_send, Toast.LENGTH_LONG).show();
                        return;
                    case DateTimeZoneConverter.COMPLETE:
                        deliverDate = date.getUTCTimeMinute();
                        break;
                }
            }

            push.setHeader(pushTitle);
            push.setBody(pushBody);
            push.setLink(url);
            push.setLatitute(null);
            push.setLongitude(null);
            push.setRadius(null);

            // Checking if senders were declared
            // Defining 0 = 'all'; 2 = 'senders'; 3 = 'groups of senders'
            if (currentSenders.size() == 0 && currentGroupOfSenders.size() == 0)
                push.setPushTarget(0); // all
            else if (currentSenders.size() != 0)
                push.setPushTarget(2); // senders
            else
                push.setPushTarget(3);

            push.setNotNotification(notNotification);
            push.setAlertType(1);

            // Creating object DTO and adding to Push notification
            PushWebDTO pushToSend = new PushWebDTO();
            // Only one id array is filled; for target 0 the group branch runs with an empty group
            // list, giving an empty groups array.
            if(push.getPushTarget() == 2){
                Long[] sendersId = new Long[currentSenders.size()];
                for (int i = 0; i < sendersId.length; i++) {
                    sendersId[i] = currentSenders.get(i).getUserId();
                }
                pushToSend.setRecipients(sendersId);
            }
            else{
                Long[] groupOfSendersId = new Long[currentGroupOfSenders.size()];
                for (int i = 0; i < groupOfSendersId.length; i++) {
                    groupOfSendersId[i] = currentGroupOfSenders.get(i).getId();
                }
                pushToSend.setGroups(groupOfSendersId);
            }

            pushToSend.setPush(push);
            pushToSend.setDeliverDate(deliverDate);

            // Transform to json for web service
            Gson gson = new Gson();
            // Stored in the field rather than a local so possitiveAnswer can publish the same
            // payload after the dialog.
            json = gson.toJson(pushToSend);

            // A push to everyone needs the user's confirmation; only the positive answer publishes
            // it.
            if(push.getPushTarget() == 0) {
                MyPushAlertDialog alert = new MyPushAlertDialog(this.activity, this.possitiveAnswer, null);
                alert.showWarning(R.string.send_push_confirm, R.string.alert_title);
            }
            else{
                publishPush(json);
            }
        }
    }

    /**
     * Holds the last payload built by sendPush; it is written before the confirmation dialog is
     * shown.
     */
    String json;
    DialogInterface.OnClickListener possitiveAnswer = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            publishPush(json);
        }
    };

    /*
     * Sends the push, given as JSON, to the web service.
     */
    public void publishPush(String json) {
        try {
            // The JSON string is parsed back into a JSONObject for the helper; on a parse failure
            // the stack trace is printed and no progress or request happens.
            JSONObject obj = new JSONObject(json);
            // Shown before the request; dismissed by requestSuccessListener or errorListener.
            activity.progress.show();
            PushWebServiceHelper.postPublishPush(activity, obj, requestSuccessListener, errorListener, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a plain error dialog for the given string resource, with no button listeners.
     */
    public void raiseError(int messageRes) {
        // Alert
        MyPushAlertDialog alert = new MyPushAlertDialog(this.activity, null, null);
        alert.showError(messageRes);
    }

    /* ======================== Web Service Listeners ======================== */
    Response.Listener<JSONObject> requestSuccessListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject response)
        {
            try {
                if (activity != null || activity.progress != null) {

                    // Showing message to user
                    String show = "";

                        // On "OK" the screen shows a toast and finishes. A scheduled message pads
                        // day, month and minute below 10 with a zero (day 5, month 3, minute 7
                        // give "05", "03", ":07"); the hour is not padded.
                        if(response.get("status").equals("OK")) {
                            if (isSchedule) {
                                String days = "" + date.getDay();
                                String month = "" + date.getMonth();
                                String minute = ""+date.getMinute();
                                if(date.getDay()<10){ days = "0"+date.getDay();}
                                if(date.getMonth()<10){ month = "0"+date.getMonth();}
                                if(date.getMinute() < 10){
                                    if(date.getMinute() != 0 && date.getMinute()>=10){
                                        minute = ""+date.getMinute();
                                    }
                                    else{
                                        minute = "0"+date.getMinute();
                                    }
                                }
                                show = activity.getString(R.string.sent_message_schedule) +" "+
                                        days + "/" + month + "/" +date.getYear()
                                        +", "+date.getHour()+":"+minute;

                            } else {
                                // sentTo above 1 uses the plural word and exactly 1 the singular;
                                // 0 leaves the message empty, yet the toast, dismissal and finish
                                // still run.
                                int numberSentTo = response.getInt("sentTo");
                                if (numberSentTo > 1) {
                                    show = activity.getString(R.string.sent_message) + " " + numberSentTo +
                                            " " + activity.getString(R.string.people);
                                } else if (numberSentTo == 1) {
                                    show = activity.getString(R.string.sent_message) + " " + numberSentTo +
                                            " " + activity.getString(R.string.person);
                                }
                            }
                            Toast.makeText(activity, show, Toast.LENGTH_LONG).show();
                            activity.progress.dismiss();
                            activity.finish();

                        }else{
                            // Any other status keeps the screen open: INVALID_DELIVER_DATE gets
                            // its own message, every other status a generic one.
                            if(response.get("status").equals("INVALID_DELIVER_DATE")){
                                show = activity.getString(R.string.push_send_with_schedule_fail);
                                Toast.makeText(activity, show, Toast.LENGTH_LONG).show();
                                activity.progress.dismiss();
                            }else{
                                show = activity.getString(R.string.error_send_schedule_fail);
                                Toast.makeText(activity, show, Toast.LENGTH_LONG).show();
                                activity.progress.dismiss();
                            }
                        }
                }
            } catch (Exception e) {
                // Any exception, such as a missing "status" key, is only printed.
                e.printStackTrace();
            }
        }
    };

    /**
     * On a request error the screen closes after the toast, so the composed push is dropped.
     */
    AuthErrorListener errorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_LONG).show();
            activity.progress.dismiss();
            activity.finish();
        }
    };

    /**
     * Linear search returning the index of the first item whose user id equals user's (compared
     * with ==), or -1 when none matches.
     */
    public static int findById(ArrayList<UserItem> list, UserItem user){
        for(int i = 0; i < list.size(); i++){
            if(user.getUserId() == list.get(i).getUserId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search by group id; the group picker's controller uses it to toggle a group in or out
     * of its selection.
     */
    public static int findGroupById(ArrayList<GroupItem> list, GroupItem group){
        for(int i = 0; i < list.size(); i++){
            if(group.getId() == list.get(i).getId())
                return i;
        }
        return -1;
    }

    /**
     * Only the two known radio ids change the flag; any other id leaves it as it was.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId ==  R.id.radioSilient){
            notNotification = true;
        }
        if (checkedId == R.id.radioNotSilient){
            notNotification = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The cast needs the watched text to be a Spannable, which an EditText's Editable is; URL
        // spans are refreshed before and after each edit.
        Linkify.addLinks((Spannable) s, Linkify.WEB_URLS);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        Linkify.addLinks(s, Linkify.WEB_URLS);
    }

    public static void pushBodyCheck(View editText){
        EditText text = ((EditText)editText);
        if(text.getText().length()>0){
            String[] bodyPushWords = text.getText().toString().split(" ");
            // split drops trailing empty strings, so only text made of spaces alone gives an empty
            // array and an empty last word.
            String lastWord = bodyPushWords.length > 0 ? bodyPushWords[bodyPushWords.length - 1] : "";
            int size = text.getText().toString().length();
            // The last character of the text, tested below against a space and punctuation.
            String value = text.getText().toString().substring(size-1, size);
            if (Linkify.addLinks(SpannableString.valueOf(lastWord), Linkify.WEB_URLS)){
                if(!value.equals(" ") && !value.matches("\\p{Punct}")){
                    text.setText(text.getText()+" ");
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The check runs only when the field gains focus, not when it loses it.
        if(hasFocus){
            pushBodyCheck(v);
        }
    }
}
