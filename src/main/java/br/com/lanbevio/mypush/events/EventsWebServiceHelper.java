/*
 * Records user activity on the server: opening a channel, entering a chat, requesting a channel
 * service and returning to the foreground. Each public post method reads the stored user and does
 * nothing when there is none. Otherwise it builds an EnventsEntityDTO holding the event type, the
 * user id, the current time and a hand-built JSON string of properties. postEvent attaches
 * listeners that only log the outcome, and postEventsNew sends the DTO as an authenticated JSON
 * POST on the shared Volley queue.
 */
package br.com.lanbevio.mypush.events;

import android.content.Context;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.model.EnventsEntityDTO;
import br.com.lanbevio.mypush.channel.model.EventType;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.xmpp.address.Jid;

import java.sql.Date;

public class EventsWebServiceHelper {

    public static void postEventsNew(Context context, EnventsEntityDTO postParams, Response.Listener<String> listener, Response.ErrorListener errorListener, final Object tag) {
        // The host comes from a string resource, giving "<host>/account/events/new".
        String url = String.format("%s/account/events/new", context.getString(R.string.host));

        // The response body reaches the listener as a String, and the tag lets the caller cancel
        // this request through the queue.
        AuthenticatedTypedJsonRequest<String> postRequest = new AuthenticatedTypedJsonRequest<>(Request.Method.POST, url, postParams,
                String.class, listener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(postRequest);
    }

    public static void postEvent(Context context, final EnventsEntityDTO event) {

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success and failure are only logged; a failed event is neither retried nor kept.
                DebugLog.d("EventsWebServiceHelper", "Event logged with success: " + event.toString());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d("EventsWebServiceHelper", "Event fail to be logged: " + event.toString());
            }
        };

        // Sent without a tag, so these fire-and-forget events cannot be singled out for
        // cancellation.
        postEventsNew(context, event, listener, errorListener, null);

    }

    /**
     * File format JSON: {"channelId": CHANNEL_ID}
     */
    public static void postOpenChannelEvent(Context context, String idChannel) {
        UserEntity userLogged = UserDbHelper.getUser();

        if (userLogged != null) {
            // Parsing rejects a non-numeric id with NumberFormatException before anything is sent;
            // "42" gives {"channelId":42}.
            String eventProps = "{\"channelId\":" + Long.parseLong(idChannel) + "}";
            // A java.sql.Date built from the current time in milliseconds, shared by every event
            // method here.
            Date triggeredDate = new Date((new java.util.Date()).getTime());

            EnventsEntityDTO events = new EnventsEntityDTO(
                    null, triggeredDate, EventType.CHANNEL_ACCESS, userLogged.getId(), eventProps);

            postEvent(context, events);

        }
    }

    /**
     * File format JSON: {"account": "ACCOUNT_NAME", "user": "USER_NAME"}
     */
    public static void postOpenChatEvent(Context context, String account, String user) {

        UserEntity userLogged = UserDbHelper.getUser();

        if (userLogged != null) {
            // Both addresses are passed through Jid.getName and written as quoted strings.
            String eventProps = "{\"account\":\"" + Jid.getName(account) + "\",\"user\":\"" + Jid.getName(user) + "\"}";
            Date triggeredDate = new Date((new java.util.Date()).getTime());

            EnventsEntityDTO events = new EnventsEntityDTO(
                    null, triggeredDate, EventType.ENTERED_CHAT, userLogged.getId(), eventProps);

            postEvent(context, events);

        }

    }

    /**
     * File format JSON: {"channelId": CHANNEL_ID, "serviceId": SERVICE_ID}
     */
    public static void postRequestChannelServiceEvent(Context context, String channelId, String serviceId) {
        UserEntity userLogged = UserDbHelper.getUser();

        if (userLogged != null) {
            // Unlike postOpenChannelEvent, both ids are inserted exactly as given and unquoted.
            // They must already be numeric text for the properties to be valid JSON; "7" and "3"
            // give {"channelId":7,"serviceId":3}.
            String eventProps = "{\"channelId\":" + channelId + ",\"serviceId\":" + serviceId + "}";
            Date triggeredDate = new Date((new java.util.Date()).getTime());

            EnventsEntityDTO events = new EnventsEntityDTO(
                    null, triggeredDate, EventType.URL_SERVICE, userLogged.getId(), eventProps);

            postEvent(context, events);

        }

    }

    /**
     * File format JSON: {"timeInBackground": MILLISECONDS, "username": "USERNAME"}
     */
    public static void postForegroundEvent(Context context, long timeInBackground) {

        UserEntity userLogged = UserDbHelper.getUser();

        if (userLogged != null) {

            // The time is written as a bare number of milliseconds and the stored user name in
            // quotes; 1500 gives {"timeInBackground":1500, "username":"..."}.
            String eventProps = "{\"timeInBackground\":" + timeInBackground + ", \"username\":\"" + userLogged.getUserName() + "\"}";
            Date triggeredDate = new Date((new java.util.Date()).getTime());

            EnventsEntityDTO events = new EnventsEntityDTO(
                    null, triggeredDate, EventType.APP_OPEN, userLogged.getId(), eventProps);

            postEvent(context, events);
        }

    }

}
