/*
 * Builds REST URLs from the host string resource and queues authenticated JSON requests for
 * places, their comments, likes, categories and custom services. Every method follows one pattern:
 * format the URL, then create an AuthenticatedTypedJsonRequest from the HTTP method, an optional
 * body, the expected response type and the caller's listeners and tag, then add it to the queue
 * from VolleyHelper. The methods return nothing, so results reach the caller only through the
 * listeners passed in. The class keeps no state beyond the TAG constant, so calls are independent
 * and their order is up to the caller.
 */
package br.com.lanbevio.mypush.places.model;

import android.content.Context;
import android.net.Uri;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class PlacesWebServiceHelper {
	private static final String TAG = PlacesWebServiceHelper.class.getSimpleName();

	public static void getPlace(Context pContext, long placeId, Response.Listener<PlaceResponse> pSuccessListener,
			AuthErrorListener pErrorListener, Object pTag) {
		// Locale.US keeps the %d digits ASCII whatever the device locale; for example, placeId 42
		// gives "<host>/places/42".
		String url = String.format(Locale.US, "%s/places/%d", pContext.getString(R.string.host), placeId);

		// The reply is decoded as a single PlaceResponse, and no body is sent.
		AuthenticatedTypedJsonRequest<PlaceResponse> request = new AuthenticatedTypedJsonRequest<PlaceResponse>(
				Request.Method.GET, url, null, PlaceResponse.class, pSuccessListener, pErrorListener, pTag);

		VolleyHelper.getRequestQueue().add(request);
	}

    /**
     * Expects a JSON list of PlaceCategoriesResponse, unlike getPlaceCategoryServices, which
     * expects a single object.
     */
    public static void getPlaceCategory(Context pContext, Response.Listener<List<PlaceCategoriesResponse>> pSuccessListener,
            AuthErrorListener pErrorListener, Object pTag) {
        String url = String.format(Locale.US, "%s/places/categories", pContext.getString(R.string.host));
        // The anonymous TypeToken subclass keeps the generic List element type that erasure would
        // drop from a class literal, so the list items can be built as the right class.
        Type type = new TypeToken<List<PlaceCategoriesResponse>>() {
        }.getType();
        AuthenticatedTypedJsonRequest<List<PlaceCategoriesResponse>> request;
        request = new AuthenticatedTypedJsonRequest<List<PlaceCategoriesResponse>>(
                Request.Method.GET, url, "", type, pSuccessListener, pErrorListener, pTag);

        VolleyHelper.getRequestQueue().add(request);
    }

	/**
	 * The signature takes page size before page, but the URL puts page first; comments are
	 * requested in DESC order.
	 */
	public static void getPlaceComments(Context pContext, long pPlaceId, long pPageSize, long pPage,
			Response.Listener<List<PlaceComment>> pSuccessListener, AuthErrorListener pErrorListener, Object pTag) {
		String url = null;
		// For example, placeId 7, page size 20 and page 2 give
		// "<host>/places/7/comments?orderType=DESC&page=2&pageSize=20".
		url = String.format(Locale.US, "%s/places/%d/comments?orderType=DESC&page=%d&pageSize=%d", pContext.getString(R.string.host), pPlaceId, pPage, pPageSize);
		
		Type type = new TypeToken<List<PlaceComment>>() {
        }.getType();
        AuthenticatedTypedJsonRequest<List<PlaceComment>> request = new AuthenticatedTypedJsonRequest<>(
                Request.Method.GET, url, "", type, pSuccessListener, pErrorListener, pTag);

		VolleyHelper.getRequestQueue().add(request);
	}

	/**
	 * Posts the whole PlaceComment as the body and expects a PlaceComment back; only %s is
	 * formatted, so no locale is needed.
	 */
	public static void sendPlaceComment(Context pContext, PlaceComment pComment,
			Response.Listener<PlaceComment> pSuccessListener, AuthErrorListener pErrorListener, Object pTag) {
		String url = null;
		url = String.format("%s/places/comment", pContext.getString(R.string.host));

		AuthenticatedTypedJsonRequest<PlaceComment> request = new AuthenticatedTypedJsonRequest<>(Request.Method.POST, url, pComment,
				PlaceComment.class, pSuccessListener, pErrorListener, pTag);

		VolleyHelper.getRequestQueue().add(request);
	}

    /**
     * Same shape as sendPlaceComment, but posts to the update endpoint.
     */
    public static void updatePlaceComment(Context pContext, PlaceComment pComment, Response.Listener<PlaceComment> pSuccessListener,
            AuthErrorListener pErrorListener, Object pTag) {
        String url = null;
        url = String.format("%s/places/comment/update", pContext.getString(R.string.host));

        AuthenticatedTypedJsonRequest<PlaceComment> request = new AuthenticatedTypedJsonRequest<>(Request.Method.POST, url, pComment,
                PlaceComment.class, pSuccessListener, pErrorListener, pTag);

        VolleyHelper.getRequestQueue().add(request);
    }

	public static void deletePlaceComment(Context pContext, long pCommentId,
			Response.Listener<String> pSuccessListener, AuthErrorListener pErrorListener, Object pTag) {
		String url = null;
		// The comment id goes in the path, and the trailing slash is part of the URL.
		url = String.format(Locale.US, "%s/places/comment/%d/delete/", pContext.getString(R.string.host), pCommentId);

		// The reply is read as a plain String.
		AuthenticatedTypedJsonRequest<String> request = new AuthenticatedTypedJsonRequest<String>(Request.Method.POST, url, "", String.class,
				pSuccessListener, pErrorListener, pTag);

		VolleyHelper.getRequestQueue().add(request);
	}

	public static void likeUnlikePlace(Context pContext, long pPlaceId, boolean pLiked,
			Response.Listener<PlaceLikeComment> pSuccessListener, AuthErrorListener pErrorListener, Object pTag) {

		// pLiked picks the last path segment: true for place 7 gives "<host>/places/7/like", and
		// false gives "<host>/places/7/unlike".
		String url = String.format(Locale.US, "%s/places/%d/%s", pContext.getString(R.string.host), pPlaceId, pLiked ? "like" : "unlike");

		AuthenticatedTypedJsonRequest<PlaceLikeComment> request = new AuthenticatedTypedJsonRequest<>(Request.Method.POST, url, "",
				PlaceLikeComment.class, pSuccessListener, pErrorListener, pTag);

		VolleyHelper.getRequestQueue().add(request);
	}

	public static void getOwnerPlace(Context pContext, Response.Listener<List<PlaceEntity>> pSuccessListener,
			AuthErrorListener pErrorListener, Object pTag) {
		// Takes no id or filter; the reply is decoded as a list of PlaceEntity through the
		// TypeToken below.
		String url = String.format(Locale.US, "%s/places/owner", pContext.getString(R.string.host));
		Type type = new TypeToken<List<PlaceEntity>>() {
		}.getType();

		AuthenticatedTypedJsonRequest<List<PlaceEntity>> request = new AuthenticatedTypedJsonRequest<>(Request.Method.GET, url, null, type,
				pSuccessListener, pErrorListener, pTag);

		VolleyHelper.getRequestQueue().add(request);
	}

	/**
	 * Posts the CreatePlaceDTO as the body to the creation endpoint and expects the resulting
	 * PlaceEntityDTO.
	 */
	public static void postPlaceCreate(Context pContext, CreatePlaceDTO place,
	        Response.Listener<PlaceEntityDTO> pSuccessListener, AuthErrorListener pErrorListener, Object pTag) {
        String url = String.format("%s/places/new", pContext.getString(R.string.host));
        
        AuthenticatedTypedJsonRequest<PlaceEntityDTO> serviceRequest;

        serviceRequest = new AuthenticatedTypedJsonRequest<>(
                Request.Method.POST, url, place, PlaceEntityDTO.class, pSuccessListener, pErrorListener, pTag);

        VolleyHelper.getRequestQueue().add(serviceRequest);
    }

    /**
     * The reply is one object, so a plain class literal works here without a TypeToken.
     */
    public static void getPlaceCategoryServices(Context pContext, Response.Listener<PlaceCategoriesResponse> pSuccessListener,
            AuthErrorListener pErrorListener, Object pTag) {
        AuthenticatedTypedJsonRequest<PlaceCategoriesResponse> request = null;
        String url = String.format(Locale.US, "%s/places/categoriesandservices", pContext.getString(R.string.host));

        request = new AuthenticatedTypedJsonRequest<>(
                Request.Method.GET, url, null, PlaceCategoriesResponse.class, pSuccessListener, pErrorListener, pTag);

        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * Sends the same CreatePlaceDTO shape as postPlaceCreate, but to the update endpoint.
     */
    public static void updatePlace(Context pContext, CreatePlaceDTO place,
            Response.Listener<PlaceEntityDTO> pSuccessListener, AuthErrorListener pErrorListener, Object pTag) {
        String url = String.format("%s/places/update", pContext.getString(R.string.host));
        
        AuthenticatedTypedJsonRequest<PlaceEntityDTO> serviceRequest;

        serviceRequest = new AuthenticatedTypedJsonRequest<>(
                Request.Method.POST, url, place, PlaceEntityDTO.class, pSuccessListener, pErrorListener, pTag);

        VolleyHelper.getRequestQueue().add(serviceRequest);
    }

    public static void deletePlace(Context pContext, long placelId,
            Response.Listener<Boolean> pSuccessListener, AuthErrorListener pErrorListener, Object pTag) {
        // Issued as a GET with the place id in the path, and the reply is decoded as a Boolean.
        String url = String.format(Locale.US, "%s/places/%d/delete", pContext.getString(R.string.host), placelId);
        
        AuthenticatedTypedJsonRequest<Boolean> serviceRequest;
        serviceRequest = new AuthenticatedTypedJsonRequest<>(
                Request.Method.GET, url, null, Boolean.class, pSuccessListener, pErrorListener, pTag);

        VolleyHelper.getRequestQueue().add(serviceRequest);
    }
    
    public static void getCustomServiceAutoComplete(Context pContext, String pFilter, Response.Listener<List<ServiceKeywordDTO>> pSuccessListener,
            AuthErrorListener pErrorListener, Object pTag) {
        // Uri.encode escapes the filter before it goes into the query string; for example, "car
        // wash" becomes "car%20wash".
        String url = String.format("%s/places/servicescustom?filter=%s", pContext.getString(R.string.host), Uri.encode(pFilter));
        
      Type type = new TypeToken<List<ServiceKeywordDTO>>() {
      }.getType();

      AuthenticatedTypedJsonRequest<List<ServiceKeywordDTO>> request;


      request = new AuthenticatedTypedJsonRequest<>(
              Request.Method.GET, url, null, type, pSuccessListener, pErrorListener, pTag);

        VolleyHelper.getRequestQueue().add(request);
    }

}
