/*
 * Drives the schedule screen: it builds the list from local storage, syncs schedules with the
 * server and handles swipe-to-delete. Server replies arrive in successScheduleListener, which
 * wipes the local table, stores every returned schedule and refreshes the adapter.
 * sendAllSchedules sets needToGetAllSchedules so that the reply to an upload triggers one
 * follow-up download. createListView must run before updateListView or onBackPressed, because it
 * creates the adapter and the swipe list they use. A swiped row leaves only the adapter until its
 * undo is discarded; then its alarm, database row and server copy are deleted.
 */
package br.com.lanbevio.mypush.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.channel.view.ChannelTimeLineView;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.receiver.ScheduleBroadCastReceiver;
import br.com.lanbevio.mypush.schedule.model.ScheduleServiceDTO;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.timroes.swipetodismiss.SwipeDismissList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleController {
	/**
	 * List read from the database and handed to the adapter, which refresh later refills in place.
	 */
	List<ScheduleEntity> schedules;
	List<ScheduleEntity> schedulesToRemove;
	/**
	 * The activity this controller works with.
	 */
	private ScheduleActivity cActivity;
	ListView lv;
	SwipeDismissList swipeList;
	/**
	 * Set by sendAllSchedules so the reply to an upload is followed by one download of all
	 * schedules.
	 */
	boolean needToGetAllSchedules = false;
	
	Response.Listener<ArrayList<ScheduleServiceDTO>> successScheduleListener = new Response.Listener<ArrayList<ScheduleServiceDTO>>() {

		@Override
		public void onResponse(ArrayList<ScheduleServiceDTO> response) {
			// Wipes the table before storing the response, so the local rows mirror the server
			// list exactly; because the rows are gone, createOrUpdate finds no stored lastSync to
			// keep.
			scheduleRemoveList();
			scheduleThisList(response);
			updateListView();
			if (needToGetAllSchedules) {
				// Cleared before the download is requested, so that download's own reply does not
				// trigger another one.
				needToGetAllSchedules = false;
				getAllSchedules();
			}
		}
	};
	AuthErrorListener errorScheduleListener = new AuthErrorListener() {
		
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			System.out.println();
		}
	};
	ScheduleAdapterListView scheduleAdapter;

	public ScheduleController(ScheduleActivity activity) {
		cActivity = activity;
	}

	/**
	 * Converts each server DTO into an entity keyed by its server scheduleId and saves it through
	 * createOrUpdate.
	 */
	public static void scheduleThisList(ArrayList<ScheduleServiceDTO> schedules) {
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
			// lastSync is stamped with the current time when shouldHaveSyncedToday holds;
			// createOrUpdate keeps an existing stored lastSync instead if the row already had one.
			schedule.setLastSync(schedule.shouldHaveSyncedToday() ? new Date() : null);
			
			ScheduleDbHelper.createOrUpdate(schedule);
		}
	}

	public static void scheduleRemoveList() {
		ScheduleDbHelper.deleteAllRows();
	}
	
	public void getAllSchedules(){
		ChannelWebServiceHelper.getAllSchedules(successScheduleListener, errorScheduleListener, new Object());
	}

	public void sendAllSchedules() {
		List<ScheduleEntity> schedules = ScheduleDbHelper.getAllSchedules();
		ArrayList<ScheduleServiceDTO> scheduleArray = new ArrayList<ScheduleServiceDTO>();
		for (ScheduleEntity s : schedules) {
			// Each stored schedule becomes an upload DTO for the current user, with hours and
			// minutes widened to long.
			ScheduleServiceDTO dto = new ScheduleServiceDTO(UserDbHelper.getUser().getId(), s.getChannelId(), s.getServiceId(), s.getParametersString(), (long) s.getHours(), (long) s.getMinutes(), (long) 0, null, null);
			scheduleArray.add(dto);
		}
		needToGetAllSchedules = true;
		// The reply goes to the same listener as a download, so the local table is replaced by
		// what the server returns.
		ChannelWebServiceHelper.scheduleRequest(cActivity, scheduleArray, successScheduleListener, errorScheduleListener, new Object());
	}

	public void updateListView() {
		// Needs createListView to have run first, because it creates scheduleAdapter.
		scheduleAdapter.refresh(ScheduleDbHelper.getAllSchedules());
	}

	public void createListView() {
		schedules = ScheduleDbHelper.getAllSchedules();

		lv = (ListView) cActivity.findViewById(R.id.schedule_list);
		scheduleAdapter = new ScheduleAdapterListView(cActivity, schedules);
		lv.setAdapter(scheduleAdapter);

		LinearLayout l = (LinearLayout) cActivity.findViewById(R.id.content);
		// With attachToRoot true, inflate returns the content layout itself, so the emptyMessage
		// lookup below searches that layout.
		View emptyView = cActivity.getLayoutInflater().inflate(R.layout.channel_item_empty, l, true);

		TextView emptyMessage = (TextView) emptyView.findViewById(R.id.emptyMessage);
		emptyMessage.setText(cActivity.getResources().getString(R.string.empty_schedule));

		lv.setEmptyView(emptyView);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView idChannel = (TextView) view.findViewById(R.id.channel_id);
				Intent intent = new Intent(cActivity, ChannelTimeLineView.class);
				// Passes the channel id as the row's displayed text, a CharSequence rather than a
				// number.
				intent.putExtra("idChannel", idChannel.getText());
				cActivity.startActivity(intent);
			}
		});
		
		// These local listeners shadow the fields of the same name, so the delete reply never
		// triggers the reload path.
		final Response.Listener<Boolean> successScheduleListener = new Response.Listener<Boolean>() {

			@Override
			public void onResponse(Boolean response) {
				System.out.println();
			}
		};
		final AuthErrorListener errorScheduleListener = new AuthErrorListener() {
			
			@Override
			public void onAuthErrorResponse(VolleyError error) {
				System.out.println();
			}
		};

		SwipeDismissList.OnDismissCallback callback = new SwipeDismissList.OnDismissCallback() {

			// The dismissal only removes the item from the adapter; storage, alarm and server stay
			// untouched until discard runs.
			public SwipeDismissList.Undoable onDismiss(AbsListView view, final int position) {
				final ScheduleEntity itemToDelete = scheduleAdapter.getItem(position);
				scheduleAdapter.remove(itemToDelete);
				scheduleAdapter.notifyDataSetChanged();
				return new SwipeDismissList.Undoable() {

					public void undo() {
						// Puts the item back at the position it was swiped from.
						scheduleAdapter.insert(itemToDelete, position);
					}

					public String getTitle() {
						return cActivity.getResources().getString(R.string.schedule_deleted);
					}

					@Override
					public void discard() {
						System.out.println("DELTANDO STORAGE");
						Intent intent = new Intent(cActivity, ScheduleBroadCastReceiver.class);
						PendingIntent pintent = PendingIntent.getBroadcast(cActivity, (int) itemToDelete.getDbId(), intent, 0);
						AlarmManager alarm = (AlarmManager) cActivity.getSystemService(Context.ALARM_SERVICE);
						alarm.cancel(pintent);
								
						ScheduleDbHelper.deleteByRowDbId(itemToDelete.getDbId());
						ArrayList<Long> itemsToDelete = new ArrayList<Long>();
						// The server delete uses the server-side scheduleId, not the local dbId.
						itemsToDelete.add((long) itemToDelete.getScheduleId());
						ChannelWebServiceHelper.deleteSchedule(cActivity, itemsToDelete, successScheduleListener, errorScheduleListener, new Object());
					}
				};
			}
		};

		// SINGLE_UNDO keeps only the last dismissal undoable; an earlier pending one is discarded
		// when a new row is swiped.
		swipeList = new SwipeDismissList(lv, callback, SwipeDismissList.UndoMode.SINGLE_UNDO);
		swipeList.setRequireTouchBeforeDismiss(false);
	}

	public void onBackPressed() {
		// Discards the pending undo so that a swiped schedule is actually deleted before the
		// screen is left.
		swipeList.discardUndo();
	}
}
