/*
 * Shows and edits the comments of one push by supplying the push-specific requests that
 * CommentsActivity calls. Loading a page, sending, editing and deleting each go through
 * PushWebServiceHelper with the shared Volley tag. The push id comes from the intent extra set by
 * getIntentToShow. Without a non-negative id the activity finishes right after creation, and each
 * data change sends a local broadcast naming the push.
 */
package br.com.lanbevio.mypush.channel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.dao.PushComment;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.social.view.CommentsActivity;
import br.com.lanbevio.mypush.v2.util.MyPushLocalBroadcastManager;

import com.android.volley.Response;

import java.util.List;

public class PushCommentsActivity extends CommentsActivity<PushComment> {

	public static String EXTRA_PUSH_ID = "pushId";
	private long pushId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The condition also assigns pushId, and a missing extra yields -1. The superclass is
		// created in both branches before finish, so an id of 0 is accepted and -1 closes the
		// screen.
		if (getIntent().getExtras() != null && (pushId = getIntent().getLongExtra(EXTRA_PUSH_ID, -1)) >= 0) {
			super.onCreate(savedInstanceState);
		} else {
			super.onCreate(savedInstanceState);
			finish();
		}
	}

	@Override
	protected void requestLoadComments(Response.Listener<List<PushComment>> listener, AuthErrorListener errorListener) {
		// Page size and current page come from the base class, which moves through the pages.
		PushWebServiceHelper.getPushComments(PushCommentsActivity.this, pushId, PAGE_SIZE, currentPage, listener, errorListener, VOLLEY_TAG);
	}

	@Override
	protected PushComment getNewComment(String comment) {
		// A new comment carries the current user's id, the fixed author label "Você" and this
		// push's id.
		return new PushComment(UserDbHelper.getUser().getId(), "Você", pushId, comment);
	}

	private void sendMessage() {
		MyPushLocalBroadcastManager.broadcastPushCommented(PushCommentsActivity.this, pushId);
	}

	@Override
	protected void onDataChangeResponse() {
		// Every successful change broadcasts that this push was commented.
		sendMessage();
	}

	@Override
	protected void requestSendComment(PushComment comment, Response.Listener<PushComment> listener, AuthErrorListener errorListener) {
		PushWebServiceHelper.sendPushComments(PushCommentsActivity.this, comment, listener, errorListener, VOLLEY_TAG);
	}

	@Override
	protected void requestEditComment(PushComment comment, Response.Listener<PushComment> listener, AuthErrorListener errorListener) {
		PushWebServiceHelper.updatePushComment(PushCommentsActivity.this, comment, listener, errorListener, VOLLEY_TAG);
	}

	@Override
	protected void requestDeleteComment(PushComment comment, Response.Listener<String> listener, AuthErrorListener errorListener) {
		// Deleting needs only the comment's id.
		PushWebServiceHelper.deletePushComment(PushCommentsActivity.this, comment.getId(), listener, errorListener, VOLLEY_TAG);
	}

	/**
	 * Utility method to build the intent that shows the comments of a push
	 * 
	 * @param context
	 *            Context to start the new activity
	 * @param pushId
	 *            Push id
	 */
	public static Intent getIntentToShow(Context context, long pushId) {
		Intent comments = new Intent(context, PushCommentsActivity.class);
		comments.putExtra(PushCommentsActivity.EXTRA_PUSH_ID, pushId);
		return comments;
	}
}
