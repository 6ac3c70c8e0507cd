/*
 * Sends account and work-profile updates to the server as authenticated Volley requests. Each
 * static method builds its URL from the host string resource, turns its input into a request body,
 * and adds the request to the shared queue from VolleyHelper. Results reach the caller only
 * through the listeners passed in, and the tag goes along with each request. The methods keep no
 * state and can be called in any order.
 */
package br.com.lanbevio.mypush.services;

import android.content.Context;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;
import br.com.lanbevio.mypush.profile.model.ProfessionalProfileRequest;
import br.com.lanbevio.mypush.profile.model.UserDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.profile.model.WorkAreaDTO;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountWebServiceHelper {

    private static final String TAG = "AccountWebServiceHelper";

    public static void postUpdateAccount(Context context, UserDTO user, Response.Listener<String> successListener, Response.ErrorListener errorListener, Object tag) {

        String url = String.format("%s/account/user/update", context.getString(R.string.host));

        // Gson writes out every field of the user, and then birthDate is overwritten with the
        // preformatted date string. If building the JSON fails, the error is only logged, so body
        // may still be null when the request is built and sent.
        JSONObject body = null;
        Gson gson = new Gson();
        try {
            body = new JSONObject(gson.toJson(user));
            body.put("birthDate", user.dateFormated);

        } catch (JSONException e) {
            DebugLog.e(TAG, "Unable to create postUpdateAccount body", e);
        }

        AuthenticatedTypedJsonRequest<String> postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, body, String.class, successListener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(postRequest);
    }

    public static void postUpdateWorkProfile(Context context, UserWorkProfileDTO workProfile, Response.Listener<String> successListener, Response.ErrorListener errorListener, Object tag) {

        String url = String.format("%s/users/work/new", context.getString(R.string.host));

        ProfessionalProfileRequest request = new ProfessionalProfileRequest();

        request.name = workProfile.userWork.workName;
        request.workKeyword = workProfile.workKeyword;
        request.weekSchedule = workProfile.workSchedule;

        // Each work area adds one id, at the most specific level that is positive: city first,
        // then state, then country. For example, cityId 12 with stateId 3 adds only 12 to cityId,
        // and an area whose three ids are all 0 or below adds nothing.
        for (WorkAreaDTO workArea : workProfile.workArea) {

            if (workArea.cityId > 0)
                request.cityId.add(workArea.cityId);

            else if (workArea.stateId > 0)
                request.stateId.add(workArea.stateId);

            else if (workArea.countryId > 0)
                request.countryId.add(workArea.countryId);
        }

        AuthenticatedTypedJsonRequest<String> postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, request, String.class, successListener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(postRequest);
    }

    public static void postInativeWorkProfile(Context context, Response.Listener<String> successListener, Response.ErrorListener errorListener, Object tag) {
        String url = String.format("%s/users/work/inactivate", context.getString(R.string.host));

        // Sent as a GET with a null body, unlike the two POSTs above.
        AuthenticatedTypedJsonRequest<String> getRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.GET, url, null, String.class, successListener, errorListener, tag);

        VolleyHelper.getRequestQueue().add(getRequest);
    }

}
