/*
 * Binds the generic comments screen to one place. The place id read from the launching intent goes
 * into each request: paged load, send, edit and delete, all tagged with the base VOLLEY_TAG. New
 * comments are built locally with the stored user's id and a fixed author label. getIntentToShow
 * builds the intent that carries the id.
 */
package br.com.lanbevio.mypush.places.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.places.model.PlaceComment;
import br.com.lanbevio.mypush.places.model.PlacesWebServiceHelper;
import br.com.lanbevio.mypush.social.view.CommentsActivity;

import com.android.volley.Response;

import java.util.List;

public class PlaceCommentsActivity extends CommentsActivity<PlaceComment> {

    /**
     * Key for the place id extra. It is read with a -1 default in onCreate.
     */
    public static String EXTRA_PLACE_ID = "placeId";

    /**
     * Assigned before super.onCreate runs, so it is already set for any base-class code invoked
     * from there.
     */
    private long placeId;

    /**
     * Missing extras or a negative id finish the activity; super.onCreate still runs, as the
     * framework requires. The -1 default marks an absent extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //validate extras
        if (getIntent().getExtras() == null || (placeId = getIntent().getLongExtra(EXTRA_PLACE_ID, -1)) < 0) {
            super.onCreate(savedInstanceState);
            finish();
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void requestLoadComments(Response.Listener<List<PlaceComment>> listener, AuthErrorListener errorListener) {
        // PAGE_SIZE and currentPage come from the base class, which owns the paging state.
        PlacesWebServiceHelper.getPlaceComments(this, placeId, PAGE_SIZE, currentPage, listener, errorListener, VOLLEY_TAG);
    }

    @Override
    protected PlaceComment getNewComment(String text) {
        // The author name is the fixed text "Você" and the id comes from the locally stored user.
        // Both are set before the server replies.
        return new PlaceComment(UserDbHelper.getUser().getId(), "Você", placeId, text);
    }

    /**
     * Nothing extra is needed here after comments change.
     */
    @Override
    protected void onDataChangeResponse() {
    }

    @Override
    protected void requestSendComment(PlaceComment newComment, Response.Listener<PlaceComment> listener, AuthErrorListener errorListener) {
        PlacesWebServiceHelper.sendPlaceComment(this, newComment, listener, errorListener, VOLLEY_TAG);
    }

    @Override
    protected void requestEditComment(PlaceComment comment, Response.Listener<PlaceComment> listener, AuthErrorListener errorListener) {
        PlacesWebServiceHelper.updatePlaceComment(this, comment, listener, errorListener, VOLLEY_TAG);
    }

    @Override
    protected void requestDeleteComment(PlaceComment comment, Response.Listener<String> listener, AuthErrorListener errorListener) {
        // Deleting sends only the comment's id, not the whole comment.
        PlacesWebServiceHelper.deletePlaceComment(this, comment.getId(), listener, errorListener, VOLLEY_TAG);
    }

    /**
     * The id must be zero or greater; a negative id closes the screen as soon as it is created.
     */
    public static Intent getIntentToShow(Context c, long placeId) {
        Intent intent = new Intent(c, PlaceCommentsActivity.class);
        intent.putExtra(EXTRA_PLACE_ID, placeId);
        return intent;
    }
}
