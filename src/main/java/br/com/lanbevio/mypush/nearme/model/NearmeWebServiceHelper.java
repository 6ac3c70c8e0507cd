/*
 * Sends an asynchronous, authenticated POST to the host's near-me search endpoint. search builds a
 * JSON body from the radius, an optional map centre, an optional user position, the keyword, the
 * category and the current minute of the week, then queues the request. The reply is parsed into
 * NearMeResponse and handed to the given listener.
 */
package br.com.lanbevio.mypush.nearme.model;

import android.content.Context;
import android.location.Location;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class NearmeWebServiceHelper {

    private final static String TAG = "NearmeWebServiceHelper";

    public NearmeWebServiceHelper() {
        super();
    }
    
    public static void search(Context context, String workKeyword, String category, LatLng center, Location location, int radious, Response.Listener<NearMeResponse> listener,
            AuthErrorListener eListener, Object tag) {
        // The host comes from a string resource; Locale.US keeps the formatting the same whatever
        // the device language is.
        String url = String.format(Locale.US, "%s/search/nearme", context.getString(R.string.host));
        JSONObject body = new JSONObject();
        try {
            body = new JSONObject();
            body.put("radius", radious);
            // Centre and user position are each optional; when one is null its keys are left out
            // of the body rather than sent empty.
            if (center != null) {
                body.put("latitude", center.latitude);
                body.put("longitude", center.longitude);
            }
            if (location != null) {
                body.put("userLatitude", location.getLatitude());
                body.put("userLongitude", location.getLongitude());
            }
            // With org.json, putting a null keyword or category removes the key, so the server
            // sees it as absent.
            body.put("workKeyword", workKeyword);
            body.put("category", category);
            // minutes elapsed since the start of the week
            Calendar cal = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday becomes 0. Example:
            // Tuesday at 14:30 gives 2*1440 + 14*60 + 30 = 3750. Values range from 0 to 10079 and
            // use the device's default time zone.
            int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
            
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            int minutes = weekDay * 24 * 60 + hour * 60 + min;
            
            body.put("minutes", minutes);
        }
        catch (Exception e) {
            DebugLog.e(TAG, "Unable to create search body", e);
        }
        AuthenticatedTypedJsonRequest<NearMeResponse> getRequest = new AuthenticatedTypedJsonRequest<NearMeResponse>(Request.Method.POST, url, body.toString(),
                NearMeResponse.class, listener, eListener, tag);
        // The call returns at once; the listener or the error listener is invoked later by the
        // Volley queue.
        VolleyHelper.getRequestQueue().add(getRequest);
    }
    
}
