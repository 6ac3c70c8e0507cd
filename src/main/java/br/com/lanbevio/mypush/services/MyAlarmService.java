/*
 * Runs due schedules one after another when started with an idRequest extra. The static
 * scheduleList is a queue shared by every instance. onStartCommand appends a due schedule and
 * calls callNext only if the queue was empty. Each success or error callback then removes the head
 * and calls callNext again, so this chain has at most one request in flight. position never
 * changes in the shown code, so it always points at the head.
 */
package br.com.lanbevio.mypush.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.channel.model.ServiceParameterObj;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MyAlarmService extends Service {

	private static List<ScheduleEntity> scheduleList = new ArrayList<ScheduleEntity>();
	private static int position = 0;
	private long idRequest = 0;
	
	AuthErrorListener errorListener = new AuthErrorListener() {
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			// On a NoConnectionError, matched by its simple class name, the schedule gets flag 1
			// and is saved through ScheduleDbHelper before it is dropped from the queue. Other
			// errors drop it without saving.
			if (position >= scheduleList.size())
				return;
			if (error.getClass().getSimpleName().equals("NoConnectionError")){
				scheduleList.get(position).setFlag(1);
				ScheduleDbHelper.createOrUpdate(scheduleList.get(position));
			}
			scheduleList.remove(scheduleList.get(position));
	    	callNext();
		}
	};
	
	Response.Listener<JSONObject> requestSuccessListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			DebugLog.e("MyAlarmService", "works!");
			
	    	if (position < scheduleList.size())
	    		scheduleList.remove(scheduleList.get(position));
	    	
	    	callNext();
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		if (intent != null && intent.getExtras() != null){
			
			super.onStartCommand(intent, flags, startId);
		    
			Date currentDate = new Date();
			
			try {
				idRequest = intent.getExtras().getLong("idRequest");
			
				ScheduleEntity s = ScheduleDbHelper.getScheduleByDbId(idRequest);
				
				// Queued only if its time of day is not after now. Example: at 10:20 a 9:40
				// schedule is queued, because 9:40 is earlier.
				boolean added = false;
				if (s != null)
					if (s.getHours() * 60 + s.getMinutes() <= currentDate.getHours() * 60 + currentDate.getMinutes())
						added = scheduleList.add(s);
				
				// A size below 2 after a successful add means the queue was empty, so no chain is
				// running yet. Otherwise the running chain reaches this entry later.
				if (added && scheduleList.size() < 2)
					callNext();
				
				Log.e("AlarmService", "Alarm called");
			}catch (Error e) {}

		}
		
    	return START_STICKY_COMPATIBILITY;
	}
	
	private void callNext(){
		Gson gson = new Gson();
	    Type listType = new TypeToken<List<ServiceParameterObj>>() {}.getType();
	    
	    // The parameters are stored as a JSON array string and are parsed into ServiceParameterObj
	    // objects before the background request is built.
	    if (position < scheduleList.size()){
	    
		    ScheduleEntity schedule = scheduleList.get(position);
	    	schedule.setParameters((List<ServiceParameterObj>) gson.fromJson(schedule.getParametersString(), listType));
		    
	    	ChannelWebServiceHelper.requestServiceBackground(this, schedule, requestSuccessListener, errorListener, null);
	    
	    }
	}
}
