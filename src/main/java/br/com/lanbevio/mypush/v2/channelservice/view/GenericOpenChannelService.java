/*
 * Opens a channel service either as a web link or as a parameter screen, and records each link
 * opening as an event on the server. Each public openService overload copies its input into static
 * fields, picks the route by service type, then clears the stored Context. The private helpers
 * read those fields, so they only work during an openService call. Link openings go through
 * openServiceLink, which starts an activity and then calls requestChannelServiceEvent. That method
 * builds an event for the stored user and hands it to postEvent.
 */
package br.com.lanbevio.mypush.v2.channelservice.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.model.EnventsEntityDTO;
import br.com.lanbevio.mypush.channel.model.EventType;
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServicesEntityDto;
import br.com.lanbevio.mypush.v2.channelservice.dto.RecommendedChannelServicesResultDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.log.DebugLog;

public class GenericOpenChannelService {
	private static final int SERVICE_TYPE_LINK = 1;
	private static final int SERVICE_TYPE_SAC = 3;
	/**
	 * Static state is shared by all overloads and helpers, and values persist between calls, so a
	 * field an overload does not set keeps its last value (mSacType is set only by the entity
	 * overload).
	 */
	private static int mServiceType;
	private static String mServiceName;
	private static long mServiceId;
	private static long mChannelId=-1;
	private static Context mContext;
	private static String mServiceLink;
	private static ChannelServicesEntityDto.SacType mSacType;
	private static long mServiceChannelId;
	private static boolean mIsDebuging;

	public static void openService(Context context, int serviceType, String serviceLink, String serviceName, long serviceId, long channelId){
		mContext = context;
		mServiceType = serviceType;
		mServiceLink = serviceLink;
		mServiceName = serviceName;
		mServiceId = serviceId;
		mServiceChannelId = channelId;
		if (mContext != null){
			// Debug mode is detected by comparing the host string resource with a fixed
			// development host; with a null context the flag keeps its value from the previous
			// call.
			mIsDebuging = mContext.getString(R.string.host).equals("https://api-dev.service.example/");
		}

		// Only type 1 takes the link path; every other type, including 3, opens
		// ParameterPushActivity.
		if (mServiceType == SERVICE_TYPE_LINK) {
			openServiceLink();
		} else {
			openServiceActivity();
		}
		// Cleared after dispatch so the static field does not hold the Context beyond this call.
		mContext = null;

	}


	public static void openService(RecommendedChannelServicesResultDto service, Context context) {
		mContext = context;
		mServiceType = service.getServicetype();
		mServiceLink = service.getServicelink();
		mServiceName = service.getServicename();
		mServiceId = service.getChannelserviceid();
		mServiceChannelId = service.getChannelId();
		if (mContext != null){
			mIsDebuging = mContext.getString(R.string.host).equals("https://api-dev.service.example/");
		}

		if (mServiceType == SERVICE_TYPE_LINK) {
			openServiceLink();
		} else {
			openServiceActivity();
		}
		mContext = null;
	}

	public static void openService(ChannelServicesEntityDto service, Context context){
		mContext = context;
		mServiceType = service.getType();
		mServiceLink = service.getLink();
		mServiceName = service.getName();
		mServiceId = service.getId();
		mSacType = service.getSacType();
		mServiceChannelId = service.getChannelId();
		if (mContext != null){
			mIsDebuging = mContext.getString(R.string.host).equals("https://api-dev.service.example/");
		}

		if (mServiceType == SERVICE_TYPE_LINK){
			openServiceLink();
		}else { openServiceActivity();}
		mContext = null;
	}

	private static void openChatLink() {
		if (mSacType == ChannelServicesEntityDto.SacType.NORMAL){
		}else if (mSacType == ChannelServicesEntityDto.SacType.ONLY_ONE){
		}
	}

	private static void openServiceLink() {
		String link;

		// A null or empty link, or a null Context, makes the method do nothing, and no event is
		// posted.
		if (!TextUtils.isEmpty(mServiceLink) && mContext != null){
			if (!mServiceLink.startsWith("http://") && !mServiceLink.startsWith("https://"))
				link = "http://" + mServiceLink;
			else
				link = mServiceLink;
			// For the channels accepted by isEstadaoChannel, outside debug mode and on API 16 or
			// lower, the link opens in Chrome through an explicit component; otherwise it loads in
			// PushWebView through the "url" extra.
			if (isEstadaoChannel() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.setData(Uri.parse(link));
					mContext.startActivity(i);
				} catch (ActivityNotFoundException e) {
					// Chrome is not installed
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					// Falls back to any app that handles ACTION_VIEW for the link.
					mContext.startActivity(i);
				}
			} else {
				Intent intent = new Intent(mContext, PushWebView.class);
				intent.putExtra("url", link);
				mContext.startActivity(intent);
			}

			// Runs after either launch branch, passing the stored ids as strings.
			requestChannelServiceEvent(String.valueOf(mServiceChannelId), String.valueOf(mServiceId));
		}
	}

	/**
	 * Returns false in debug mode, even for the three listed channel ids.
	 */
	private static boolean isEstadaoChannel() {
		return (mServiceChannelId == 38L
				|| mServiceChannelId == 720L
				|| mServiceChannelId == 731L)
				&& !mIsDebuging;
	}

	private static void openServiceActivity() {
		Intent intent = new Intent(mContext, ParameterPushActivity.class);
		// The receiving activity reads the keys "ServiceID", "ServiceName" and "ChannelID", and
		// the ids are put as long values.
		intent.putExtra("ServiceID", mServiceId);
		intent.putExtra("ServiceName", mServiceName);
		intent.putExtra("ChannelID", mServiceChannelId);
		mContext.startActivity(intent);
	}



	private static void requestChannelServiceEvent(String channelId, String serviceId) {
		final EnventsEntityDTO event;
		// Without a stored user, no event is created or sent.
		UserEntity userLogged = UserDbHelper.getUser();
		if (userLogged != null) {
			// The extra JSON is built by concatenation with unquoted numbers, so channel 38 and
			// service 5 give {"channelId":38,"serviceId":5}.
			String extra = "{\"channelId\":" + channelId + ",\"serviceId\":" + serviceId + "}";
			// The timestamp is the current time as a java.sql.Date.
			java.sql.Date triggeredDate = new java.sql.Date(new java.util.Date().getTime());
			event = new EnventsEntityDTO(null, triggeredDate, EventType.URL_SERVICE, userLogged.getId(), extra);
			postEvent(event);
		}
	}

	/**
	 * Sends the event through MyPushServicesHelper. Both listeners only write a debug log, so
	 * failures are neither retried nor reported to the caller.
	 */
	public static void postEvent(final EnventsEntityDTO event) {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DebugLog.d("EventsWebServiceHelper", "Event logged with success: " + event.toString());
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.d("EventsWebServiceHelper", "Event fail to be logged: " + event.toString());
			}
		};

		MyPushServicesHelper.postNewEvent(event, responseListener, errorListener, null);
	}
}
