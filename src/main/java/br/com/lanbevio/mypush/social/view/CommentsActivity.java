/*
 * Generic screen that lists comments of type T and lets the signed-in user post, edit, resend and
 * delete their own comments, then reports to the caller whether anything changed. Subclasses
 * supply the network calls, the factory for new comments and a hook after successful changes. This
 * class wires their callbacks to a CommentsAdapter and the views. A new comment is built from the
 * text field and added to the adapter before its request, and the server reply then fills in its
 * id, date and sent flag on that same object. editingComment and selectedComent carry state from
 * the context menu to the send button and back handling, and finish asks for confirmation while
 * unsent comments remain.
 */
package br.com.lanbevio.mypush.social.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.adapter.CommentsAdapter;
import br.com.lanbevio.mypush.comment.model.BaseComment;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class CommentsActivity<T extends BaseComment>extends AppCompatActivity{

/**
 * RESPONSE_DATA_CHANGED is the result code internalFinish sets when dataChanged is true.
 */
public static int REQUEST_CODE_SHOW_COMMENTS = 20, RESPONSE_DATA_CHANGED = 10, PAGE_SIZE = 100;
    /**
     * Static, so one tag object is shared by every instance of every subclass; cancelling it in
     * internalFinish cancels all queued requests carrying this tag.
     */
    protected static Object VOLLEY_TAG = new Object();
	/**
	 * Set only by a successful load and read only by internalFinish.
	 */
	protected boolean dataChanged = false;
	protected CommentsAdapter<T> adapter;
	protected long currentPage = 0;

	protected EditText commentEditText;
	/**
	 * Non-null exactly while edit mode is active; exitEditMode dereferences it, so it must only
	 * run when this is set.
	 */
	protected T editingComment;
	protected Button cancelCommentEditButton;
	protected Button createCommentButton;
	protected LinearLayout activityPushCommentsButtons;
	protected ListView listView;
	protected RelativeLayout emptyView;
	/**
	 * Filled when the context menu is built and read when one of its items is chosen.
	 */
	protected T selectedComent;
	/**
	 * Replaced by a new dialog on each loadComments call, including retries.
	 */
	protected ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_comments);
		// Views and the adapter must exist before loading, because the load callbacks use adapter
		// and progress.
		initViews();
		loadComments();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode with a toast; only a second press closes the screen.
		if (editingComment != null){
			exitEditMode(true);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Goes through the overridden finish, so the unsent-comment confirmation also applies
			// to the Up button.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void hideKeyboard()  {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void showKeyboard(EditText yourEditText)  {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(yourEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Shows a progress dialog, and on success replaces the adapter contents with the returned
	 * list. On an auth error it shows a dialog whose retry button calls this method again and
	 * whose other button closes the screen.
	 */
	protected void loadComments(){
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.loading));
		progress.show();
		Response.Listener<List<T>> listener = new Response.Listener<List<T>>() {
			@Override
			public void onResponse(List<T> response) {
				// Set on any successful load, including the first one, so internalFinish reports
				// RESPONSE_DATA_CHANGED whenever a load has succeeded.
				dataChanged = true;
                adapter.refresh(response);
				progress.dismiss();
			}
		};

		AuthErrorListener errorListener = new AuthErrorListener(){
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadComments();
                    }
                };
                DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                String confirmation =  getResources().getString(R.string.comment_activity_load_comment_error);
                MyPushAlertDialog dialog = new MyPushAlertDialog(CommentsActivity.this, getResources().getString(R.string.button_try_again), positive, null, negative);
                dialog.showWarning(getResources().getString(R.string.alert_title), confirmation);
                progress.dismiss();
            }
		};
        requestLoadComments(listener, errorListener);
    }

	private void sendCommentAction(){
		// Rejects both empty and whitespace-only input; for example "   " trims to "" and only
		// shows the blank-message toast.
		if (TextUtils.isEmpty(commentEditText.getText()) || TextUtils.isEmpty(commentEditText.getText().toString().trim())){
			Toast.makeText(CommentsActivity.this, getResources().getString(R.string.blank_message_alert), Toast.LENGTH_SHORT).show();
		} else {
			hideKeyboard();
			String comment = commentEditText.getText().toString().trim();
			commentEditText.setText("");
			
			final T currentComment ;
			// An edit reuses the object already in the list and marks it unsent until the server
			// reply sets sent back to true; exitEditMode then clears the field and the editing
			// state.
			if (editingComment != null){
				currentComment = editingComment;
				currentComment.setComment(comment);
				currentComment.setOutcomming(true);
				currentComment.setSent(false);
				exitEditMode(false);
			} else {
				currentComment = getNewComment(comment);
				adapter.add(currentComment);
			}
			
			// An id above zero is taken to mean the server already holds the comment, so it is
			// updated; otherwise it is posted as new.
			if (currentComment.getId() > 0){
				editComment(currentComment);
			} else {
				sendComment(currentComment);
			}
		}
	}

	/**
	 * Clears the error flag, then on success copies the server-assigned id, date and names onto
	 * the object the adapter holds. On failure it flags the comment, which makes the resend item
	 * visible in its context menu.
	 */
	protected void sendComment(final T commentEntity){
		commentEntity.setHasError(false);
        Response.Listener<T> listener = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // internalFinish may later replace this with RESPONSE_DATA_CHANGED when
                // dataChanged is true.
                setResult(Activity.RESULT_OK);
                commentEntity.setId(response.getId());
                commentEntity.setCommentDate(response.getCommentDate());
                commentEntity.setSent(true);
                commentEntity.setFirstName(response.getFirstName());
                commentEntity.setLastName(response.getLastName());
                adapter.notifyDataSetChanged();
                listView.setSelection(0);
                listView.requestFocus();
                // Subclass hook, called only after a successful send or delete.
                onDataChangeResponse();
            }
        };

		AuthErrorListener errorListener = new AuthErrorListener(){
			@Override
			public void onAuthErrorResponse(VolleyError error) {
				commentEntity.setHasError(true);
				adapter.notifyDataSetChanged();
				Toast.makeText(CommentsActivity.this, getResources().getString(R.string.comment_send_error),
						Toast.LENGTH_SHORT).show();				
			}
		};
        requestSendComment(commentEntity, listener, errorListener);
	}

    /**
     * Must deliver the created comment to listener or the failure to errorListener.
     */
    protected abstract void requestSendComment(T commentEntity, Response.Listener<T> listener, AuthErrorListener errorListener);

	/**
	 * Unlike send and delete, a successful edit neither sets a result nor calls
	 * onDataChangeResponse.
	 */
	protected void editComment(final T comment){
		comment.setHasError(false);
        Response.Listener<T> listener = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                comment.setId(response.getId());
                comment.setCommentDate(response.getCommentDate());
                comment.setSent(true);
                adapter.notifyDataSetChanged();
                cancelCommentEditButton.setVisibility(View.GONE);
            }
        };

        AuthErrorListener errorListener = new AuthErrorListener(){
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                comment.setHasError(true);
                adapter.notifyDataSetChanged();
                Toast.makeText(CommentsActivity.this, getResources().getString(R.string.comment_edit_error),
                        Toast.LENGTH_SHORT).show();
            }
        };
		requestEditComment(comment, listener, errorListener);
	}

    protected abstract void requestEditComment(T comment, Response.Listener<T> listener, AuthErrorListener errorListener);

	/**
	 * Comments the server never received (id not above zero) are only removed from the list.
	 * Otherwise the comment is removed after the server confirms, and a failure offers a retry
	 * with the same object.
	 */
	protected void deleteComment(final T comment){
		if (comment.getId() > 0){
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    setResult(Activity.RESULT_OK);
                    adapter.remove(comment);
                    onDataChangeResponse();
                }
            };

            AuthErrorListener errorListener = new AuthErrorListener(){
                @Override
                public void onAuthErrorResponse(VolleyError error) {
                    DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteComment(comment);
                        }
                    };
                    String confirmation =  getResources().getString(R.string.comment_activity_delete_error);
                    // Passes no negative action, so declining the retry leaves the comment in the
                    // list.
                    MyPushAlertDialog dialog = new MyPushAlertDialog(CommentsActivity.this, getResources().getString(R.string.button_try_again), positive, null, null);
                    dialog.showWarning(getResources().getString(R.string.alert_title), confirmation);

                }
            };
            requestDeleteComment(comment, listener, errorListener);

		} else {
			adapter.remove(comment);
		}
	}

    /**
     * The listener receives the raw response string, which deleteComment ignores.
     */
    protected abstract void requestDeleteComment(T comment, Response.Listener<String> listener, AuthErrorListener errorListener);

	private void initViews(){
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		listView = (ListView) findViewById(R.id.listView);
		// The empty view is shown automatically while the adapter has no rows.
		listView.setEmptyView(emptyView);
		activityPushCommentsButtons = (LinearLayout) findViewById(R.id.activity_push_comments_buttons);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		cancelCommentEditButton = (Button) findViewById(R.id.comments_edit_cancel);
		// Hidden until edit mode is entered from the context menu.
		cancelCommentEditButton.setVisibility(View.GONE);
		cancelCommentEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitEditMode(false);
			}
		});
		
		createCommentButton = (Button) findViewById(R.id.comments_send);
		createCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCommentAction();
			}
		});
		
		// Starts empty; rows arrive through adapter.refresh in the load callback.
		adapter = new CommentsAdapter<T>(this, new ArrayList<T>());
		listView.setAdapter(adapter);
		// Long-pressing a row calls onCreateContextMenu below.
		registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Opening a menu while editing cancels the edit with a toast, so only one comment is ever
		// in edit mode.
		if (editingComment != null){
			exitEditMode(true);
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectedComent = (T) listView.getAdapter().getItem(info.position);
		// The edit menu is inflated only for comments by the current user; for anyone else's
		// comment the menu stays empty.
		if (selectedComent.getUserId() == UserDbHelper.getUser().getId()) {
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.menu_edit_comment, menu);
		    MenuItem resentItem = menu.findItem(R.id.resend_comment);
		    // Resend is offered only after a failed send or edit set the error flag.
		    resentItem.setVisible(selectedComent.hasError());
		}
	}
	
	/**
	 * Reverses what the edit menu item sets up: it restores the button column to full height,
	 * clears the text and hides the cancel button. When notify is true it also shows a toast.
	 */
	private void exitEditMode(boolean notify){
		hideKeyboard();
		editingComment.setEditing(false);
		editingComment = null;
		adapter.notifyDataSetChanged();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		activityPushCommentsButtons.setLayoutParams(layoutParams);
		createCommentButton.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		commentEditText.setText("");
		cancelCommentEditButton.setVisibility(View.GONE);
		if (notify){
			Toast.makeText(CommentsActivity.this, getResources().getString(R.string.edit_mode_cancelled), 
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resend follows the same id rule as sendCommentAction. Edit enters edit mode, and delete
	 * passes the selected comment to deleteComment.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()) {
		case R.id.resend_comment:
			if (selectedComent.getId() > 0){
				editComment(selectedComent);
			} else {
				sendComment(selectedComent);
			}
			result = true;
			break;
		case R.id.edit_comment:
			editingComment = selectedComent;
			editingComment.setEditing(true);
			adapter.notifyDataSetChanged();
			// Both buttons slide in from the right as the column shrinks to wrap its content.
			cancelCommentEditButton.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fab_slide_in_from_right));
			createCommentButton.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fab_slide_in_from_right));
			cancelCommentEditButton.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			activityPushCommentsButtons.setLayoutParams(layoutParams);
			createCommentButton.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			commentEditText.setText(editingComment.getComment());
			showKeyboard(commentEditText);
			// Places the cursor after the copied text so typing continues at its end.
			commentEditText.setSelection(commentEditText.getText().length());
			result = true;
			break;
		case R.id.delete_comment:
			deleteComment(selectedComent);
			result = true;
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void finish() {
		// adapter is null when finish runs before initViews; the confirmation only appears when
		// the adapter reports an unsent comment.
		if (adapter != null && adapter.hasUnsentComment()){
			DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					internalFinish();
				}
			};
			String confirmation =  getResources().getString(R.string.comment_back_unsent);
			// Only the yes button closes the screen; choosing no leaves the screen open.
			MyPushAlertDialog dialog = new MyPushAlertDialog(this, getResources().getString(R.string.yes), positive, getString(R.string.no) , null);
			dialog.showWarning(getResources().getString(R.string.alert_title), confirmation);
		} else {
			internalFinish();
		}
	}

	/**
	 * Cancels tagged requests, so callbacks from requests still queued do not run after the screen
	 * closes. It then overrides any earlier RESULT_OK with RESPONSE_DATA_CHANGED when a load
	 * succeeded.
	 */
	private void internalFinish() {
		VolleyHelper.getRequestQueue().cancelAll(VOLLEY_TAG);
		if (dataChanged){
			setResult(CommentsActivity.RESPONSE_DATA_CHANGED, null);
		}
		super.finish();
	}

    protected abstract void onDataChangeResponse();

    /**
     * Builds a T from the trimmed text; sendCommentAction adds it to the adapter before sending.
     */
    protected abstract T getNewComment(String comment);

    /**
     * Called at creation and on each retry; must answer through exactly one of the two listeners
     * so that the progress dialog is dismissed.
     */
    protected abstract void requestLoadComments(Response.Listener<List<T>> listener, AuthErrorListener errorListener);
}
