/*
 * Queues authenticated Volley requests for the contact, contact-group, silencing and
 * phone-matching endpoints. Each method builds a URL from the R.string.host resource, wraps it and
 * an optional body in an AuthenticatedTypedJsonRequest, and adds it to the queue that
 * VolleyHelper.getRequestQueue() returns. Every method returns as soon as the request is queued.
 * The parsed result, or a failure, reaches the caller later through the Response.Listener or
 * AuthErrorListener it supplied. The only state the methods share is that queue and the TAG used
 * for logging.
 */
package br.com.lanbevio.mypush.contact;

import android.content.Context;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserMobileMatch;
import br.com.lanbevio.mypush.contact.model.SearchContactDTO;
import br.com.lanbevio.mypush.contact.model.UserProfileResult;
import br.com.lanbevio.mypush.contact.ui.AssociateToGroupDTO;
import br.com.lanbevio.mypush.contact.ui.ContactUserDtoV2;
import br.com.lanbevio.mypush.contact.ui.CreateGroupRequest;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;
import br.com.lanbevio.mypush.search.model.ContactGroupSearchItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class that builds and queues the authenticated WebService requests
 * for contacts and contact groups
 * 
 */
public class ContactWebServiceHelper {

	/**
	 * Log tag for the DebugLog errors raised when a JSON body cannot be built.
	 */
	private static final String TAG = "ContactWebServiceHelper";

	/**
	 * Posts the caller's DTO as the request body. The reply reaches the listener as a raw String,
	 * so the caller does its own parsing.
	 */
	public static void searchContact(Context context, SearchContactDTO jsonToSearch,

	Response.Listener<String> listener,

	AuthErrorListener errorListener, Object requestTag) {

		String url = String.format("%s/contacts/contact/search", context.getString(R.string.host));

		AuthenticatedTypedJsonRequest<String> postRequest = null;

		postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, jsonToSearch, String.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);

	}

	/**
	 * Builds the search body by hand, with the channel_id parameter sent under the key
	 * "channelId". For example, page 2 and pageSize 20 add "page":2 and "pageSize":20 to the body.
	 * The keys "order" and "type" are always sent as empty strings, and isCount is forwarded
	 * unchanged.
	 */
	public static void searchGroupOfContact(Context context, long userId, long channel_id, String filter, long page, long pageSize, boolean isCount,

	Response.Listener<String> listener,

	AuthErrorListener errorListener, Object requestTag) {

		String url = String.format("%s/contacts/group/search", context.getString(R.string.host));

		AuthenticatedTypedJsonRequest<String> postRequest = null;

		JSONObject jsonToSearch = new JSONObject();
		// If any put throws, the error is only logged, and the request still goes out with the
		// keys added before the failure. A null filter is not sent as a value, because org.json's
		// put removes the key when the value is null.
		try {
			jsonToSearch.put("userId", userId);
			jsonToSearch.put("channelId", channel_id);
			jsonToSearch.put("filter", filter);
			jsonToSearch.put("page", page);
			jsonToSearch.put("order", "");
			jsonToSearch.put("type", "");
			jsonToSearch.put("pageSize", pageSize);
			jsonToSearch.put("isCount", isCount);
		} catch (JSONException e) {
			DebugLog.e(TAG, "Unable to create searchGroupOfContact body", e);
		}

		postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, jsonToSearch, String.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);

	}

	/**
	 * GETs a single group with no body and maps the reply onto ContactGroupSearchItem. For
	 * example, groupId "42" produces host/contacts/group/42.
	 */
	public static void getContactGroupById(Context context, String groupId,

	Response.Listener<ContactGroupSearchItem> listener,

	AuthErrorListener errorListener, Object requestTag) {

		String url = String.format("%s/contacts/group/%s", context.getString(R.string.host), groupId);

		AuthenticatedTypedJsonRequest<ContactGroupSearchItem> getRequest = null;

		getRequest = new AuthenticatedTypedJsonRequest<ContactGroupSearchItem>(Request.Method.GET, url, null, ContactGroupSearchItem.class, listener,
				errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(getRequest);
	}

	/**
	 * POSTs an empty-string body to the group search endpoint.
	 */
	public static void getAllContactGroups(Context context,

	Response.Listener<List<ContactGroupSearchItem>> listener,

	AuthErrorListener errorListener, Object requestTag) {

		String url = String.format("%s/search/groups", context.getString(R.string.host));

		AuthenticatedTypedJsonRequest<List<ContactGroupSearchItem>> postRequest = null;

		// The anonymous TypeToken subclass keeps the generic List<ContactGroupSearchItem> type at
		// runtime, which a plain Class literal cannot express because of type erasure.
		postRequest = new AuthenticatedTypedJsonRequest<List<ContactGroupSearchItem>>(Request.Method.POST, url, "",
				new TypeToken<List<ContactGroupSearchItem>>() {
				}.getType(), listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);
	}

	/**
	 * Sends a body with "userId" and "name". As with the search body, a null name leaves the
	 * "name" key out, and a JSONException is only logged.
	 */
	public static void createGroup(Context context, long userId, String name,

	Response.Listener<String> listener,

	AuthErrorListener errorListener, Object requestTag) {

		String url = String.format("%s/contacts/group", context.getString(R.string.host));

		AuthenticatedTypedJsonRequest<String> postRequest = null;

		JSONObject jsonToCreate = new JSONObject();
		try {
			jsonToCreate.put("userId", userId);
			jsonToCreate.put("name", name);
		} catch (JSONException e) {
			DebugLog.e(TAG, "Unable to create createGroup body", e);
		}

		postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, jsonToCreate, String.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);
	}

	/**
	 * POSTs the AssociateToGroupDTO as the body to the group-membership endpoint.
	 */
	public static void associateToGroup(Context context, AssociateToGroupDTO atg,

	Response.Listener<String> listener,

	AuthErrorListener errorListener, Object requestTag) {

		String url = String.format("%s/contacts/groupContact", context.getString(R.string.host));

		AuthenticatedTypedJsonRequest<String> postRequest = null;

		postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, atg, String.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);

	}

	public static void createGroupWithUsers(Context context, CreateGroupRequest request,

	Response.Listener<String> listener,

	AuthErrorListener errorListener, Object requestTag) {

		// Uses the same URL as associateToGroup. Only the type of the body object differs.
		String url = String.format("%s/contacts/groupContact", context.getString(R.string.host));

		AuthenticatedTypedJsonRequest<String> postRequest = null;

		postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, request, String.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);

	}

	/**
	 * The action is carried entirely in the path, so the POST body is an empty string. deleteGroup
	 * follows the same pattern.
	 */
	public static void leaveGroup(Context context, String groupId,

	Response.Listener<String> listener,

	AuthErrorListener errorListener, Object requestTag) {

		String url = String.format("%s/contacts/group/%s/leave", context.getString(R.string.host), groupId);

		AuthenticatedTypedJsonRequest<String> postRequest = null;

		postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, "", String.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);
	}

	public static void deleteGroup(Context context, String groupId,

	Response.Listener<String> listener,

	AuthErrorListener errorListener, Object requestTag) {

		String url = String.format("%s/contacts/group/%s/delete", context.getString(R.string.host), groupId);

		AuthenticatedTypedJsonRequest<String> postRequest = null;

		postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, "", String.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);
	}

	/**
	 * Fetches a group's associations, parsed as a JSONArray. Unlike the other GETs, it passes ""
	 * rather than null as the body.
	 */
	public static void getExistentGroup(Context context, String groupId,

	Response.Listener<JSONArray> listener,

	AuthErrorListener errorListener, Object requestTag) {

		String url = String.format("%s/contacts/group/%s/associations", context.getString(R.string.host), groupId);

		AuthenticatedTypedJsonRequest<JSONArray> getRequest = null;

		getRequest = new AuthenticatedTypedJsonRequest<JSONArray>(Request.Method.GET, url, "", JSONArray.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(getRequest);
	}

	public static void getConcatsProfile(Context context, String userName,

	Response.Listener<UserProfileResult> listener,

	AuthErrorListener errorListener, Object requestTag) {

		// String.format inserts userName verbatim into the query string, so any encoding the
		// server needs must already have been applied by the caller.
		String url = String.format("%s/contacts/profile?userName=%s", context.getString(R.string.host), userName);

		AuthenticatedTypedJsonRequest<UserProfileResult> getRequest = null;
		getRequest = new AuthenticatedTypedJsonRequest<UserProfileResult>(Request.Method.GET, url, null, UserProfileResult.class, listener,
				errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(getRequest);
	}

	/**
	 * The reply is parsed directly into a Boolean for the given username.
	 */
	public static void isContactSilenced(Context context, String username,

	Response.Listener<Boolean> listener,

	AuthErrorListener errorListener, Object requestTag) {

		String url = String.format("%s/users/user/silence/%s", context.getString(R.string.host), username);

		AuthenticatedTypedJsonRequest<Boolean> getRequest = null;
		getRequest = new AuthenticatedTypedJsonRequest<Boolean>(Request.Method.GET, url, null, Boolean.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(getRequest);
	}

	public static void getContactsSilenced(Context context,

	Response.Listener<JSONObject> listener,

	AuthErrorListener errorListener, Object requestTag) {

		// Takes no parameters beyond the host and returns the whole reply as a JSONObject.
		String url = String.format("%s/users/groups/contacts/silenced", context.getString(R.string.host));

		AuthenticatedTypedJsonRequest<JSONObject> getRequest = null;
		getRequest = new AuthenticatedTypedJsonRequest<JSONObject>(Request.Method.GET, url, null, JSONObject.class, listener, errorListener,
				requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(getRequest);
	}

	public static void isGroupSilenced(Context context, String groupId,

	Response.Listener<JSONObject> listener,

	AuthErrorListener errorListener, Object requestTag) {

		// Uses the same URL as getContactGroupById but hands back a raw JSONObject, so the caller
		// reads the silence field itself.
		String url = String.format("%s/contacts/group/%s", context.getString(R.string.host), groupId);

		AuthenticatedTypedJsonRequest<JSONObject> getRequest = null;
		getRequest = new AuthenticatedTypedJsonRequest<JSONObject>(Request.Method.GET, url, null, JSONObject.class, listener, errorListener,
				requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(getRequest);
	}

	public static void silenceUnsilenceContact(Context context, String username, boolean silence,

	Response.Listener<String> listener,

	AuthErrorListener errorListener, Object requestTag) {

		// %b renders the flag as "true" or "false". For example, username "bob" with silence true
		// gives host/pushes/silenceContact?username=bob&silence=true.
		String url = String.format("%s/pushes/silenceContact?username=%s&silence=%b", context.getString(R.string.host), username, silence);

		AuthenticatedTypedJsonRequest<String> postRequest = null;

		postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, "", String.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);
	}

	public static void silenceUnsilenceGroup(Context context, String groupId, boolean silence,

	Response.Listener<String> listener,

	AuthErrorListener errorListener, Object requestTag) {

		// The group id goes in the path and the flag goes in the query. For example, groupId "7"
		// with silence false gives host/pushes/7/silenceGroup?silence=false.
		String url = String.format("%s/pushes/%s/silenceGroup?silence=%b", context.getString(R.string.host), groupId, silence);

		AuthenticatedTypedJsonRequest<String> postRequest = null;

		postRequest = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, "", String.class, listener, errorListener, requestTag);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);
	}

	/**
	 * Sends the list of contacts as the body and parses the reply into List<UserMobileMatch> via a
	 * TypeToken. Unlike the other methods, it takes no requestTag and uses the request constructor
	 * without one.
	 */
	public static void searchByPhone(Context context, List<ContactUserDtoV2> search,

	Response.Listener<List<UserMobileMatch>> listener,

	AuthErrorListener errorListener) {

		String url = String.format("%s/users/searchByPhones", context.getString(R.string.host));

		AuthenticatedTypedJsonRequest<List<UserMobileMatch>> postRequest = null;

		postRequest = new AuthenticatedTypedJsonRequest<List<UserMobileMatch>>(Request.Method.POST, url, search, new TypeToken<List<UserMobileMatch>>() {
		}.getType(), listener, errorListener);

		RequestQueue queue = VolleyHelper.getRequestQueue();
		queue.add(postRequest);
	}
}
