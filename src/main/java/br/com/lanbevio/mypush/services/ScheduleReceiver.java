/*
 * Runs today's pending schedules one at a time when a broadcast arrives. onReceive starts a run
 * only while the static isSyncrhonizing flag is clear. syncrhonizeNextSchedule sets the flag, asks
 * ScheduleDbHelper for the next schedule to run today, and sends it in the background. Each
 * callback saves the outcome and calls the method again, so the chain passes from callback to
 * callback. It ends when no schedule is left or the connection fails, and both cases clear the
 * flag.
 */
package br.com.lanbevio.mypush.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.channel.model.ServiceParameterObj;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ScheduleReceiver extends BroadcastReceiver {

    private static final String TAG = "ScheduleReceiverTAG";
    public static final String COMMAND = "SENDER";

    public static final int SENDER_ACT_DOCUMENT = 0;
    public static final int SENDER_SRV_POSITIONING = 1;

    public static final String ACTION_REFRESH_SCHEDULES = "br.com.lanbevio.mypush.services.ACTION_REFRESH_SCHEDULES";
    /**
     * Static so that every receiver instance sees it. It stays true for the whole chain, across
     * the asynchronous callbacks.
     */
    private static Boolean isSyncrhonizing = false;

    private synchronized void syncrhonizeNextSchedule(final Context context) {
        isSyncrhonizing = true;
        final ScheduleEntity nextScheduleToRun = ScheduleDbHelper.getNextScheduleToRunToday();
        if (nextScheduleToRun != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ServiceParameterObj>>() {
            }.getType();
            List<ServiceParameterObj> parameters = gson.fromJson(nextScheduleToRun.getParametersString(), listType);
            nextScheduleToRun.setParameters(parameters);
            ChannelWebServiceHelper.requestServiceBackground(context, nextScheduleToRun, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DebugLog.e(TAG, "Schedule run with success!");
                    // On success the run is stamped and saved with createOrUpdateEditSchedule
                    // before the next schedule is looked up.
                    nextScheduleToRun.setLastSync(new Date());
                    ScheduleDbHelper.createOrUpdateEditSchedule(nextScheduleToRun);
                    syncrhonizeNextSchedule(context);
                }
            }, new AuthErrorListener() {
                @Override
                public void onAuthErrorResponse(VolleyError error) {
                    DebugLog.e(TAG, "Schedule run with error!");
                    // Without a connection the chain stops and the schedule is left unstamped, so
                    // a later broadcast starts it again. Any other error stamps the schedule,
                    // saves it with createOrUpdate and moves on.
                    if (error instanceof NoConnectionError) {
                        isSyncrhonizing = false;
                    } else {
                        nextScheduleToRun.setLastSync(new Date());
                        ScheduleDbHelper.createOrUpdate(nextScheduleToRun);
                        syncrhonizeNextSchedule(context);
                    }
                }
            }, null);
        } else {
            isSyncrhonizing = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isSyncrhonizing) {
            DebugLog.e(TAG, "Schedule service will run now!");
            syncrhonizeNextSchedule(context);
        } else {
            DebugLog.e(TAG, "Schedule is already running!");
        }
    }

}
