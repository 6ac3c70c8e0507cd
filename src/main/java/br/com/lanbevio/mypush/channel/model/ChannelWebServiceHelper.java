package br.com.lanbevio.mypush.channel.model;

import android.content.Context;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.UserFeedEntity;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.schedule.model.ScheduleServiceDTO;
import br.com.lanbevio.mypush.services.CreateSACResponse;
import br.com.lanbevio.mypush.ticket.dto.CreateTicketRequest;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the backend's channel, service, ticket, SAC and schedule endpoints as static calls. Each
 * method joins the host string resource with a path and, where needed, a body and an expected
 * response type. It builds an AuthenticatedTypedJsonRequest from these and adds it to the shared
 * Volley queue from VolleyHelper. Every method returns at once, and results reach the caller only
 * through the listener arguments. Several paths embed the id of the user stored through
 * UserDbHelper, so those calls expect a stored user. No state is kept between calls.
 */
public class ChannelWebServiceHelper {

	private static final String TAG = "ChannelWebServiceHelper";

	public static void getRecommendChannels(final Context ctx, int pageNumber, final Listener<List<ChannelEntity>> listener, final AuthErrorListener authEvtListener,
			final Object tag) {

		// Negative page numbers are clamped to zero, so -3 gives .../recommendedchannel/0.
		// Locale.US keeps %d digits in ASCII whatever the device locale.
		final String url = String.format(Locale.US, "%s/channels/recommendedchannel/%d", ctx.getString(R.string.host), Math.max(0, pageNumber));

		// The anonymous TypeToken subclass keeps the generic List<ChannelEntity> type, which
		// erasure would otherwise lose, so the response can be parsed into a typed list.
		final AuthenticatedTypedJsonRequest<List<ChannelEntity>> getRequest = new AuthenticatedTypedJsonRequest<List<ChannelEntity>>(Method.GET, url, null,
				new TypeToken<List<ChannelEntity>>() {
				}.getType(), listener, authEvtListener, tag);
		// Only enqueues the request; the method returns before any network traffic, and the parsed
		// result reaches listener later.
		VolleyHelper.getRequestQueue().add(getRequest);
	}

	/**
	 * Busca pelos ultimos canais acessados pelo usuário
	 **/
	public static void getRecentChannels(final Context ctx, final Listener<List<UserFeedEntity>> listener, final AuthErrorListener authEvtListener, final Object tag) {
		// Expects a locally stored user, since its id goes straight into the path; user 15 gives
		// /pushes/15/recent.
		final UserEntity authUser = UserDbHelper.getUser();

		final String url = String.format(Locale.US, "%s/pushes/%d/recent", ctx.getString(R.string.host), authUser.getId());
		final AuthenticatedTypedJsonRequest<List<UserFeedEntity>> getRequest = new AuthenticatedTypedJsonRequest<List<UserFeedEntity>>(Method.GET, url, null,
				new TypeToken<List<UserFeedEntity>>() {
				}.getType(), listener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(getRequest);
	}

	/**
	 * Busca todos os channels o qual o usuario este subscrito
	 **/
	public static void getSubscribeChannels(final Context ctx, final Listener<List<ChannelEntity>> listener, final AuthErrorListener authEvtListener, final Object tag) {
		final UserEntity authUser = UserDbHelper.getUser();

		// Same stored-user pattern as getRecentChannels; user 15 gives /users/15/subscriptions.
		final String url = String.format(Locale.US, "%s/users/%d/subscriptions", ctx.getString(R.string.host), authUser.getId());
		final AuthenticatedTypedJsonRequest<List<ChannelEntity>> getRequest = new AuthenticatedTypedJsonRequest<List<ChannelEntity>>(Method.GET, url, null,
				new TypeToken<List<ChannelEntity>>() {
				}.getType(), listener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(getRequest);
	}

	public static void getBlockChannels(final Context ctx, final Listener<JSONArray> listener, final AuthErrorListener authEvtListener, final Object tag) {
		final UserEntity authUser = UserDbHelper.getUser();

		final String url = String.format(Locale.US, "%s/users/%d/channels/blocked", ctx.getString(R.string.host), authUser.getId());
		// Hands the raw JSONArray to the listener instead of mapping it to entities, leaving
		// parsing to the caller.
		final AuthenticatedTypedJsonRequest<JSONArray> getRequest = new AuthenticatedTypedJsonRequest<JSONArray>(Method.GET, url, null, JSONArray.class, listener,
				authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(getRequest);
	}

	/**
	 * Busca todos os channels por owner
	 **/
	public static void getOwnerChannel(final Context ctx, final Long ownerId, final Listener<JSONArray> listener, final AuthErrorListener authEvtListener,
			final Object tag) {
		// The owner id is taken from the argument rather than from the stored user.
		final String url = String.format(Locale.US, "%s/channels/Owner/%d", ctx.getString(R.string.host), ownerId);
		final AuthenticatedTypedJsonRequest<JSONArray> getRequest = new AuthenticatedTypedJsonRequest<JSONArray>(Method.GET, url, null, JSONArray.class, listener,
				authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(getRequest);
	}

	/**
	 * Busca por canais
	 **/
	public static void searchForChannels(final Context ctx, final String searchStr, final Listener<JSONArray> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {

		final String url;
		String strUtf8 = "";
		try {
			// Form-encodes the query for use in the URL, so "café bar" becomes "caf%C3%A9+bar".
			strUtf8 = URLEncoder.encode(searchStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.e(TAG, "Unable to create searchForChannels body", e);
		}
		// If encoding failed, strUtf8 stays empty and the search is sent with an empty filter. No
		// Locale is given because only %s is formatted.
		url = String.format("%s/channels/search?filter=%s", ctx.getString(R.string.host), strUtf8);

		final AuthenticatedTypedJsonRequest<JSONArray> searchRequest = new AuthenticatedTypedJsonRequest<JSONArray>(Method.GET, url, null, JSONArray.class,
				responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(searchRequest);
	}

	/**
	 * Método para obter um channel
	 **/
	public static void getChannel(final Context context, final long idChannel, final Listener<JSONObject> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {

		// GET /channels/{id}, with the channel delivered as a plain, unmapped JSONObject.
		final String url = String.format(Locale.US, "%s/channels/%d", context.getString(R.string.host), idChannel);

		final AuthenticatedTypedJsonRequest<JSONObject> updateRequest = new AuthenticatedTypedJsonRequest<JSONObject>(Method.GET, url, null, JSONObject.class,
				responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(updateRequest);
	}

	/**
	 * Método para requisitar um serviço
	 **/
	public static void requestService(final Context context, final ScheduleEntity service, final Listener<JSONObject> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {
		final UserEntity authUser = UserDbHelper.getUser();

		// The path carries the channel id, the service id and the stored user's id; channel 7,
		// service 3 and user 15 give /channels/7/services/3/15. The ScheduleEntity itself is
		// passed as the POST body.
		final String url = String.format(Locale.US, "%s/channels/%d/services/%d/%d", context.getString(R.string.host), service.getChannelId(), service.getServiceId(),
				authUser.getId());

		final AuthenticatedTypedJsonRequest<JSONObject> serviceRequest = new AuthenticatedTypedJsonRequest<JSONObject>(Method.POST, url, service, JSONObject.class,
				responseListener, authEvtListener, tag);
		// Nothing is written locally; the service request exists only in the queued network call.
		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	public static void requestSAC(final Context context, final long channelId, final long channelServiceId, final long userId,
			final Listener<CreateSACResponse> responseListener, final AuthErrorListener authEvtListener, final Object tag) {

		// Unlike requestService, the user id here comes from the caller, not from UserDbHelper.
		final String url = String.format("%s/sac/create", context.getString(R.string.host));

		JSONObject body = new JSONObject();
		// JSONObject.put can throw JSONException. The catch logs it, and the request is still sent
		// with whatever fields were added before the failure.
		try {
			body = new JSONObject();
			body.put("channelId", channelId);
			body.put("channelServiceId", channelServiceId);
			body.put("userId", userId);
		} catch (Exception ex) {
			DebugLog.e(TAG, "Unable to create requestSAC body", ex);
		}

		// The body is passed as a JSON string rather than an object, and the reply is mapped to
		// CreateSACResponse.
		final AuthenticatedTypedJsonRequest<CreateSACResponse> serviceRequest = new AuthenticatedTypedJsonRequest<CreateSACResponse>(Method.POST, url, body.toString(),
				CreateSACResponse.class, responseListener, authEvtListener, tag);

		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	/**
	 * Método para requisitar um serviço
	 **/
	public static void requestService(final Context context, final CreateTicketRequest service, final Listener<JSONObject> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {

		// This overload is chosen by argument type: a CreateTicketRequest goes to /tickets/create
		// with no ids in the path, and the object is the body as is.
		final String url = String.format("%s/tickets/create", context.getString(R.string.host));

		final AuthenticatedTypedJsonRequest<JSONObject> serviceRequest = new AuthenticatedTypedJsonRequest<JSONObject>(Method.POST, url, service, JSONObject.class,
				responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	/**
	 * Método para requisitar um serviço
	 **/
	public static void requestServiceBackground(final Context context, final ScheduleEntity service, final Listener<JSONObject> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {
		final UserEntity authUser = UserDbHelper.getUser();

		// Builds exactly the same URL, body and response type as requestService(ScheduleEntity);
		// nothing in this method differs for background use.
		final String url = String.format(Locale.US, "%s/channels/%d/services/%d/%d", context.getString(R.string.host), service.getChannelId(), service.getServiceId(),
				authUser.getId());

		final AuthenticatedTypedJsonRequest<JSONObject> serviceRequest = new AuthenticatedTypedJsonRequest<JSONObject>(Method.POST, url, service, JSONObject.class,
				responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	/**
	 * Método para pegar os serviços do tipo SAC de um short name.
	 **/
	public static void getServicesByShortName(final Context context, final String shortName, final Listener<ShortNameServicesDTO> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {

		// No Locale is passed, since the pattern holds only %s.
		final String url = String.format("%s/channels/serviceByTypeAndOwner", context.getString(R.string.host));

		JSONObject body = new JSONObject();
		try {
			body = new JSONObject();
			// The body asks for SAC services only, using the enum's numeric value; shortName
			// "loja" gives {"servicesType":[3],"userName":"loja"}. org.json drops a key that is
			// put with null, so a null shortName leaves userName out.
			body.put("servicesType", new JSONArray().put(ChannelServiceType.SAC.getValue()));
			body.put("userName", shortName);
		} catch (Exception ex) {
			DebugLog.e(TAG, "Unable to create getServicesByShortName body", ex);
		}

		final AuthenticatedTypedJsonRequest<ShortNameServicesDTO> serviceRequest = new AuthenticatedTypedJsonRequest<ShortNameServicesDTO>(Method.POST, url,
				body.toString(), ShortNameServicesDTO.class, responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	/**
	 * Método para criar um channel
	 **/
	public static void postChannelCreate(final Context context, final CreateChannelDTO channel,
			final Listener<CreateChannelDTO> responseListener, final AuthErrorListener authEvtListener, final Object tag) {

		final String url = String.format(Locale.US, "%s/channels/new", context.getString(R.string.host));

		// Sends the CreateChannelDTO as the body and expects the reply in the same DTO shape.
		final AuthenticatedTypedJsonRequest<CreateChannelDTO> serviceRequest = new AuthenticatedTypedJsonRequest<CreateChannelDTO>(Method.POST, url, channel,
				CreateChannelDTO.class, responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	/**
	 * Método para dar like em um channel
	 * 
	 * @param like
	 *            Caso o usuário deseja dar "like" ou "unlike"
	 **/
	public static void likeUnlikeChannel(final Context context, final long channelId, final boolean like, final Listener<JSONObject> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {

		// The flag only picks the last path segment. Channel 42 with like=true posts to
		// /channels/42/like, and with false to /channels/42/unlike; the body is an empty string.
		final String url = String.format(Locale.US, "%s/channels/%d/%s", context.getString(R.string.host), channelId, like ? "like" : "unlike");

		final AuthenticatedTypedJsonRequest<JSONObject> getRequest = new AuthenticatedTypedJsonRequest<JSONObject>(Method.POST, url, "", JSONObject.class,
				responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(getRequest);
	}

	/**
	 * Método para se obter mais detalhes de um channel
	 **/
	public static void getChannelDetails(final Context context, final long channelId, final Listener<ChannelDetails> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {

		final String url = String.format(Locale.US, "%s/channels/%d/detail", context.getString(R.string.host), channelId);

		final AuthenticatedTypedJsonRequest<ChannelDetails> serviceRequest = new AuthenticatedTypedJsonRequest<ChannelDetails>(Method.GET, url, null,
				ChannelDetails.class, responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	/**
	 * Método para buscar as categorias de canais
	 **/
	public static void getChannelCategory(final Context ctx, final Listener<List<ChannelCategoryDTO>> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {

		final UserEntity authUser = UserDbHelper.getUser();

		final String url = String.format(Locale.US, "%s/channels/categories", ctx.getString(R.string.host), authUser.getId());
		// The category list is parsed through a TypeToken so that the List<ChannelCategoryDTO>
		// element type survives erasure.
		final AuthenticatedTypedJsonRequest<List<ChannelCategoryDTO>> getRequest = new AuthenticatedTypedJsonRequest<List<ChannelCategoryDTO>>(Method.GET, url,
				null, new TypeToken<List<ChannelCategoryDTO>>() {
				}.getType(), responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(getRequest);
	}

	/**
	 * Método para associar uma localização a um canal
	 **/
	public static void associatePlaceToChannel(final Context context, final long channelId, final long placeId, final Listener<String> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {

		// Association is expressed by path ids alone, so channel 7 and place 2 give
		// /channels/7/place/2. The body is empty, and the reply is handed over as a String.
		final String url = String.format(Locale.US, "%s/channels/%d/place/%d", context.getString(R.string.host), channelId, placeId);

		final AuthenticatedTypedJsonRequest<String> serviceRequest = new AuthenticatedTypedJsonRequest<String>(Method.POST, url, "", String.class,
				responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	/**
	 * Método para atualizar um channel
	 **/
	public static void updateChannel(final Context context, final CreateChannelDTO channel,
			final Listener<ChannelEntityDTO> responseListener, final AuthErrorListener authEvtListener, final Object tag) {

		final String url = String.format(Locale.US, "%s/channels/update", context.getString(R.string.host));

		// The body has the same CreateChannelDTO shape used for creation, but the reply is mapped
		// to ChannelEntityDTO.
		final AuthenticatedTypedJsonRequest<ChannelEntityDTO> serviceRequest = new AuthenticatedTypedJsonRequest<ChannelEntityDTO>(Method.POST, url, channel,
				ChannelEntityDTO.class, responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	/**
	 * Método para agendar um serviço
	 **/
	public static void scheduleRequest(final Context context, final ArrayList<ScheduleServiceDTO> toSchedule,
			final Listener<ArrayList<ScheduleServiceDTO>> responseListener, final AuthErrorListener authEvtListener, final Object tag) {

		// Schedules live under /apps/user/ rather than under a channel path, and no user id
		// appears in the URL.
		final String url = String.format(Locale.US, "%s/apps/user/schedule/new", context.getString(R.string.host));

		// Posts the whole list in one request and expects a list of the same DTO type back.
		final AuthenticatedTypedJsonRequest<ArrayList<ScheduleServiceDTO>> serviceRequest = new AuthenticatedTypedJsonRequest<ArrayList<ScheduleServiceDTO>>(
				Method.POST, url, toSchedule, new TypeToken<ArrayList<ScheduleServiceDTO>>() {
				}.getType(), responseListener, authEvtListener, tag);

		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	/**
	 * Método para remover um serviço agendado
	 **/
	public static void deleteSchedule(final Context context, final ArrayList<Long> schedulesToRemove, final Listener<Boolean> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {

		final String url = String.format(Locale.US, "%s/apps/user/schedule/delete", context.getString(R.string.host));

		// The ids to remove form the POST body, and the answer is mapped to a single Boolean.
		final AuthenticatedTypedJsonRequest<Boolean> serviceRequest = new AuthenticatedTypedJsonRequest<Boolean>(Method.POST, url, schedulesToRemove, Boolean.class,
				responseListener, authEvtListener, tag);

		VolleyHelper.getRequestQueue().add(serviceRequest);
	}

	/**
	 * Método para obter todos os agendamentos
	 **/
	public static void getAllSchedules(final Listener<ArrayList<ScheduleServiceDTO>> responseListener, final AuthErrorListener authEvtListener,
			final Object tag) {

		// Takes no Context and reads the host through the application context, so callers need not
		// pass one.
		final String url = String.format(Locale.US, "%s/apps/user/schedule", MyPushApplication.getAppContext().getString(R.string.host));

		final AuthenticatedTypedJsonRequest<ArrayList<ScheduleServiceDTO>> getRequest =
				new AuthenticatedTypedJsonRequest<ArrayList<ScheduleServiceDTO>>(Method.GET, url, null,
						new TypeToken<ArrayList<ScheduleServiceDTO>>() {
						}.getType(), responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(getRequest);
	}

	/**
	 * Exclui um canal dado o channelId
	 **/
	public static void deleteChannel(final Context ctx, final long channelId, final Listener<Boolean> responseListener,
			final AuthErrorListener authEvtListener, final Object tag) {

		final String url = String.format(Locale.US, "%s/channels/%d/delete", ctx.getString(R.string.host), channelId);

		// Deletion is requested with a GET rather than a POST, and the result arrives as a
		// Boolean.
		final AuthenticatedTypedJsonRequest<Boolean> serviceRequest = new AuthenticatedTypedJsonRequest<Boolean>(Method.GET, url, null, Boolean.class,
				responseListener, authEvtListener, tag);
		VolleyHelper.getRequestQueue().add(serviceRequest);
	}
}
