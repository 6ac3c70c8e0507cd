/*
 * Shows one push in detail and the comments under it, and lets the user post, edit and delete
 * comments. The push id comes in the intent extra and is read again for each service call; the
 * push is fetched and turned into a type-specific FeedItem whose view becomes the list's header,
 * while comments are fetched in pages of ten and appended below it. After a comment is posted or
 * deleted, the backing list is cleared and both the push and page 0 of comments are reloaded;
 * after an edit only the comments are. Two flags allow one comment request at a time and defer a
 * page 0 reload, and a refresh flag set by pull-to-refresh changes how both loaders update the
 * views. Static fields expose the current instance, its comment box, the push id and the last
 * interaction to other code.
 */
package br.com.lanbevio.mypush.v2.feed.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.feed.adapter.PushCommentEntityDtoArrayAdapter;
import br.com.lanbevio.mypush.v2.feed.dto.PushCommentEntityDto;
import br.com.lanbevio.mypush.v2.feed.dto.PushDetailResultDto;
import br.com.lanbevio.mypush.v2.generic.helper.ToastOrSnackBarMessageHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.genericlist.EndlessScrollListener;
import br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto;
import br.com.lanbevio.mypush.v2.main.view.FeedItem;
import br.com.lanbevio.mypush.v2.util.MyPushLocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;


public class PushDetailActivity extends MyPushGenericActivity implements TextWatcher, View.OnClickListener, EditCommentDialogFragment.NoticeDialogListener, DialogInterface.OnDismissListener {

    /**
     * Passed as the last argument to every MyPushServicesHelper call made here.
     */
    private static final String TAG = "PushDetailImageLayout";
    /**
     * Extra key written by both getActivityIntent overloads and read back with a default of 0 by
     * onCreate and by each service call, so a missing extra makes requests for push id 0.
     */
    private static final String EXTRA_PUSH_ID = "pushId";
    /**
     * Comments requested per page; page numbers start at 0, so page 2 covers the 21st to 30th
     * comment in the order requested.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Order argument sent with every comment request.
     */
    private static final String COMMENTS_ORDER_DESC = "desc";
    private static final String COMMENTS_ORDER_ASC = "asc";
    /**
     * Upper bound on the trimmed comment length in validateComment: 1500 characters pass, 1501
     * fail.
     */
    private static final int COMMENT_CHAR_LIMIT = 1500;

    /**
     * Static so other code can reach the visible screen's comment box; set in initView and
     * onResume and cleared in onDestroy only by the instance that still owns it.
     */
    public static EditText commentEditText;

    private RelativeLayout mContentRelativeLayout;
    private RelativeLayout mPreloaderRelativeLayout;
    private RelativeLayout mCommentsPreloaderRelativeLayout;
    private RelativeLayout mNoInternetRelativeLayout;
    private ListView mPushCommentsListView;
    private PushCommentEntityDtoArrayAdapter mAdapter;
    private ArrayList<PushCommentEntityDto> mPushCommentsList;
    private PullRefreshLayout pullRefreshLayout;
    private LinearLayout mNoCommentsLinearLayout;
    /**
     * Set by pull-to-refresh and cleared when the comment request succeeds, fails or cannot start
     * for lack of a connection; while set, loadPushComments empties the adapter instead of showing
     * the comments preloader.
     */
    private boolean refresh = false;
    /**
     * True from the moment a comment request is sent until its success or error callback runs.
     */
    private boolean mIsAlreadyLoadingComments = false;
    /**
     * Set when a page 0 load is asked for during a request in flight; runPendingCommentsReload
     * consumes it.
     */
    private boolean mReloadCommentsPending = false;
    private ImageButton mCreateCommentImageButton;
    private TextView mCommentsHeaderTextView;
    private int mPage = 0;
    /**
     * Holder from the first header inflation; later push loads redraw this holder rather than
     * adding a new header.
     */
    private FeedItem.ViewHolderHelper viewHolderHelper;
    private View mPushHeaderView;
    private PushCommentEntityDto mPushCommentToUpdate;
    /**
     * Null until the first successful push load; loadPushInformation uses that to choose between
     * the full no-internet screen and a toast, and showDialog reads it.
     */
    private FeedItem mPushData;

    /**
     * Written by onCreate and by both getActivityIntent overloads; onDestroy leaves it set.
     */
    private static long mPushId;
    private static PushDetailActivity instance;
    /**
     * Set only by the interaction overload of getActivityIntent and never cleared here.
     */
    private static UserInteractionDto mInteraction;

    /**
     * Returns the instance last created or resumed, or null once that instance has been destroyed.
     */
    public static PushDetailActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_push_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Overwrites the value getActivityIntent stored, so the static always matches this
        // screen's extra after creation; 0 when the extra is absent.
        mPushId = getIntent().getLongExtra(EXTRA_PUSH_ID, 0l);

        // initView must run first: loadPushInformation touches the layouts and list view it looks
        // up.
        initView();
        loadPushInformation();

        instance = this;
    }

    /**
     * Builds the launch intent and, as a side effect, stores the interaction and its push id in
     * statics before the activity exists.
     */
    public static Intent getActivityIntent(Context context, UserInteractionDto interaction, FeedItem data) {
        Intent intent = new Intent(context, PushDetailActivity.class);
        intent.putExtra(EXTRA_PUSH_ID, interaction.getPushId());

        mInteraction = interaction;
        mPushId = interaction.getPushId();

        return intent;
    }

    /**
     * Same as the interaction overload, but mInteraction keeps whatever an earlier call stored.
     */
    public static Intent getActivityIntent(Context context, long pushId, FeedItem data) {
        Intent intent = new Intent(context, PushDetailActivity.class);
        intent.putExtra(EXTRA_PUSH_ID, pushId);

        mPushId = pushId;

        return intent;
    }

    private void initView() {
        mContentRelativeLayout = (RelativeLayout) findViewById(R.id.activityPushDetailContentRelativeLayout);
        mCreateCommentImageButton = (ImageButton) findViewById(R.id.activityPushDetailCreateCommentImageButton);
        mCommentsHeaderTextView = (TextView) findViewById(R.id.activityPushDetailCommentLabel);

        commentEditText = (EditText) findViewById(R.id.activityPushDetailCommentEditText);
        // The post button stays disabled until onTextChanged sees non-blank text.
        mCreateCommentImageButton.setEnabled(false);
        commentEditText.addTextChangedListener(this);
        mCreateCommentImageButton.setOnClickListener(this);

        mNoInternetRelativeLayout = (RelativeLayout) findViewById(R.id.no_internet_connection);
        mPreloaderRelativeLayout = (RelativeLayout) findViewById(R.id.genericProgressBar);
        mCommentsPreloaderRelativeLayout = (RelativeLayout) findViewById(R.id.activityPushDetailCommentsProgressBar);
        mNoCommentsLinearLayout = (LinearLayout) findViewById(R.id.activityPushDetailNoCommentsLinearLayout);

        // Only hides the no-internet layout; when offline its visibility is left as the layout
        // file sets it until a loader decides.
        if (Utils.isConnectInternet(this)){
            mNoInternetRelativeLayout.setVisibility(View.GONE);
        }

        // Tapping the no-internet layout retries both loads through onClick.
        mNoInternetRelativeLayout.setOnClickListener(this);

        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.activityPushDetailPullRefreshLayout);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag must be set before both loads so loadPushComments clears the adapter
                // instead of hiding the list behind a preloader.
                refresh = true;
                loadPushInformation();
                loadPushComments(0);
            }
        });

        // The same list instance backs the adapter for the life of the screen; it is cleared and
        // refilled, never replaced, so notifyDataSetChanged is enough for the list view to follow.
        mPushCommentsList = new ArrayList<PushCommentEntityDto>();
        mPushCommentsListView = (ListView) findViewById(R.id.activityPushDetailCommentsListView);
        loadPushComments(0);

        mAdapter = new PushCommentEntityDtoArrayAdapter(this, R.layout.v2_activity_push_detail_comment_item, mPushCommentsList, mPushCommentsListView);

        mPushCommentsListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Comment pages count from 0 here, as the first call in initView shows, so the
                // listener's page is shifted down by one; a request arriving while another is in
                // flight is dropped unless it maps to page 0.
                loadPushComments(page - 1);
                return true;
            }
        });
    }

    /**
     * Three cases: online sends the request behind the full preloader; offline before any push has
     * loaded swaps the list for the no-internet screen; offline after a load keeps the content and
     * shows a toast.
     */
    private void loadPushInformation() {
        if (Utils.isConnectInternet(this)) {
            mNoInternetRelativeLayout.setVisibility(View.GONE);

            mPreloaderRelativeLayout.setVisibility(View.VISIBLE);

            // The id is read from the intent extra, not from the static mPushId, so another screen
            // changing the static does not redirect this request.
            MyPushServicesHelper.getPushDetail(
                    getIntent().getLongExtra(EXTRA_PUSH_ID, 0l),
                    new Response.Listener<PushDetailResultDto>() {
                        @Override
                        public void onResponse(PushDetailResultDto pushDetailResultDto) {

                            // TEXT and HTML share the text layout, only IMAGE also passes the
                            // header, and VIDEO and AUDIO get their own layouts; a type matching
                            // no case leaves mPushData as it was, null on a first load.
                            switch(pushDetailResultDto.getPush().getPushType()) {
                                case TEXT:
                                    mPushData = new PushDetailTextLayout(PushDetailActivity.this,
                                            pushDetailResultDto.getPush().getId(),
                                            pushDetailResultDto.getPush().getBody(),
                                            pushDetailResultDto.getPush().getLink(),
                                            pushDetailResultDto.getPush().getDate(),
                                            pushDetailResultDto.getPush().getLikes(),
                                            pushDetailResultDto.getPush().getComments(),
                                            pushDetailResultDto.getPush().isLiked(),
                                            pushDetailResultDto.getPush().isCommented(),
                                            pushDetailResultDto.getPush().getChannelId());
                                    break;
                                case HTML:
                                    mPushData = new PushDetailTextLayout(PushDetailActivity.this,
                                            pushDetailResultDto.getPush().getId(),
                                            pushDetailResultDto.getPush().getBody(),
                                            pushDetailResultDto.getPush().getLink(),
                                            pushDetailResultDto.getPush().getDate(),
                                            pushDetailResultDto.getPush().getLikes(),
                                            pushDetailResultDto.getPush().getComments(),
                                            pushDetailResultDto.getPush().isLiked(),
                                            pushDetailResultDto.getPush().isCommented(),
                                            pushDetailResultDto.getPush().getChannelId());
                                    break;
                                case IMAGE:
                                    mPushData = new PushDetailImageLayout(PushDetailActivity.this,
                                            pushDetailResultDto.getPush().getId(),
                                            pushDetailResultDto.getPush().getBody(),
                                            pushDetailResultDto.getPush().getLink(),
                                            pushDetailResultDto.getPush().getDate(),
                                            pushDetailResultDto.getPush().getLikes(),
                                            pushDetailResultDto.getPush().getComments(),
                                            pushDetailResultDto.getPush().isLiked(),
                                            pushDetailResultDto.getPush().isCommented(),
                                            pushDetailResultDto.getPush().getHeader(),
                                            pushDetailResultDto.getPush().getChannelId());
                                    break;
                                case VIDEO:
                                    mPushData = new PushDetailVideoLayout(PushDetailActivity.this,
                                            pushDetailResultDto.getPush().getId(),
                                            pushDetailResultDto.getPush().getBody(),
                                            pushDetailResultDto.getPush().getLink(),
                                            pushDetailResultDto.getPush().getDate(),
                                            pushDetailResultDto.getPush().getLikes(),
                                            pushDetailResultDto.getPush().getComments(),
                                            pushDetailResultDto.getPush().isLiked(),
                                            pushDetailResultDto.getPush().isCommented(),
                                            pushDetailResultDto.getPush().getChannelId());
                                    break;
                                case AUDIO:
                                    mPushData =new PushDetailAudioLayout(PushDetailActivity.this,
                                            pushDetailResultDto.getPush().getId(),
                                            pushDetailResultDto.getPush().getBody(),
                                            pushDetailResultDto.getPush().getLink(),
                                            pushDetailResultDto.getPush().getDate(),
                                            pushDetailResultDto.getPush().getLikes(),
                                            pushDetailResultDto.getPush().getComments(),
                                            pushDetailResultDto.getPush().isLiked(),
                                            pushDetailResultDto.getPush().isCommented(),
                                            pushDetailResultDto.getPush().getChannelId());
                                    break;
                            }

                            // Fields the layout constructors do not take are filled in here, and
                            // all three social actions are switched on for the detail view.
                            if (mPushData != null) {
                                mPushData.channelName = pushDetailResultDto.getPush().getChannelName().toUpperCase();
                                mPushData.feedTitle = pushDetailResultDto.getPush().getHeader();
                                mPushData.publisher = pushDetailResultDto.getPush().getPublisherUserName();
                                mPushData.url = MyPushServicesHelper.getChannelAvatarUrl(pushDetailResultDto.getPush().getChannelId());
                                mPushData.showCommentAction = true;
                                mPushData.showLikeAction = true;
                                mPushData.showShareAction = true;
                                mPushData.pushHash = pushDetailResultDto.getPush().getHash();

                                // Both preloaders are hidden and the list shown only once a push
                                // item exists, so a failed type match never reveals an empty list.
                                mPreloaderRelativeLayout.setVisibility(View.GONE);
                                mCommentsPreloaderRelativeLayout.setVisibility(View.GONE);
                                mPushCommentsListView.setVisibility(View.VISIBLE);

                                // The first successful load inflates the header and attaches
                                // adapter and header together; ListView on older Android rejects
                                // addHeaderView after setAdapter with IllegalStateException, which
                                // is the case caught here and ends the screen with a toast.
                                if (mPushCommentsListView.getHeaderViewsCount() == 0) {
                                    viewHolderHelper = mPushData.infilterView();
                                    mPushHeaderView = viewHolderHelper.view;
                                    try {
                                        mPushCommentsListView.addHeaderView(mPushHeaderView);
                                        mPushCommentsListView.setAdapter(mAdapter);
                                    }
                                    catch (IllegalStateException ex){
                                        ex.printStackTrace();
                                        Toast.makeText(
                                                PushDetailActivity.this,
                                                getString(R.string.error_to_open_push_detail),
                                                Toast.LENGTH_LONG
                                        ).show();
                                        finish();
                                    }
                                } else {
                                    // Later loads build a new FeedItem but keep the original
                                    // header view, so the fresh counters and liked or commented
                                    // state are pushed into the existing holder.
                                    mPushData.redrawIncludesView(viewHolderHelper.holder);
                                    mPushData.setCommentCounter(pushDetailResultDto.getPush().getComments());
                                    mPushData.setLikeCounter(pushDetailResultDto.getPush().getLikes());
                                    mPushData.setPushLiked(pushDetailResultDto.getPush().isLiked());
                                    mPushData.setPushCommented(pushDetailResultDto.getPush().isCommented());
                                    mPushData.setSocialActionsString(viewHolderHelper.holder);
                                }
                            } else {
                                // No push item could be built, so there is nothing to show.
                                finish();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only the push preloader is hidden; whatever the header showed before
                            // stays in place.
                            ToastOrSnackBarMessageHelper.makeLongMessageAndShow(
                                    PushDetailActivity.this,
                                    mContentRelativeLayout,
                                    MyPushApplication.getInstance().getResources().getString(
                                            R.string.push_detail_activity_loading_push_error));

                            mPreloaderRelativeLayout.setVisibility(View.GONE);
                        }
                    },
                    TAG
            );
        }
        else if (mPushData == null) {
            // Nothing has loaded yet, so the whole list gives way to the retry layout.
            mPushCommentsListView.setVisibility(View.GONE);
            mNoInternetRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            // A push is already on screen, so it stays and the user only gets a short notice.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends the requested page to mPushCommentsList and never removes rows itself, so a caller
     * reloading from page 0 must clear the list first, as every caller here does.
     */
    public void loadPushComments(final int page) {
        // Only one comment request runs at a time. A later page asked for while one is in flight
        // is dropped, while a page 0 reload is held and run once that request finishes.
        if (!mIsAlreadyLoadingComments) {
            if (Utils.isConnectInternet(this)) {
                mNoInternetRelativeLayout.setVisibility(View.GONE);

                // On refresh the adapter is emptied and the list stays visible under the pull
                // indicator; a plain page 0 load hides the list behind the comments preloader
                // instead; later pages change neither.
                if (refresh) {
                    if (mAdapter != null) {
                        mAdapter.clear();
                    }
                } else if (!refresh && page == 0) {
                    mCommentsPreloaderRelativeLayout.setVisibility(View.VISIBLE);
                    mPushCommentsListView.setVisibility(View.GONE);
                }

                // Set before the request is sent so any call made before a callback runs hits the
                // guard at the top.
                mIsAlreadyLoadingComments = true;

                MyPushServicesHelper.getPushComments(
                        getIntent().getLongExtra(EXTRA_PUSH_ID, 0l),
                        COMMENTS_ORDER_DESC,
                        page,
                        PAGE_SIZE,
                        new Response.Listener<List<PushCommentEntityDto>>() {
                            @Override
                            public void onResponse(List<PushCommentEntityDto> pushCommentEntityDtos) {

                                // Rows are appended in the order received: after pages 0 and 1 the
                                // list holds up to 20 comments.
                                for (PushCommentEntityDto comment : pushCommentEntityDtos) {
                                    mPushCommentsList.add(comment);
                                }

                                mAdapter.notifyDataSetChanged();

                                // A normal load hides both preloaders, the push one included, and
                                // shows the list; a refresh only stops the pull indicator and
                                // clears the flag.
                                if (!refresh) {
                                    mPreloaderRelativeLayout.setVisibility(View.GONE);
                                    mCommentsPreloaderRelativeLayout.setVisibility(View.GONE);
                                    mPushCommentsListView.setVisibility(View.VISIBLE);
                                } else {
                                    pullRefreshLayout.setRefreshing(false);
                                    refresh = false;
                                }

                                // Cleared before runPendingCommentsReload so the deferred page 0
                                // call passes the guard.
                                mIsAlreadyLoadingComments = false;
                                runPendingCommentsReload();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastOrSnackBarMessageHelper.makeLongMessageAndShow(
                                        PushDetailActivity.this,
                                        mContentRelativeLayout,
                                        MyPushApplication.getInstance().getResources().getString(
                                                R.string.push_detail_activity_loading_comments_error));

                                // Rows from earlier pages stay in the list; only the comments
                                // preloader is taken down.
                                mCommentsPreloaderRelativeLayout.setVisibility(View.GONE);

                                if (refresh) {
                                    pullRefreshLayout.setRefreshing(false);
                                    refresh = false;
                                }

                                // A failed request still releases the guard and runs any deferred
                                // reload.
                                mIsAlreadyLoadingComments = false;
                                runPendingCommentsReload();
                            }
                        },
                        TAG
                );
            } else {
                // With no rows loaded the retry layout replaces the list; with rows already shown
                // they stay and a toast is shown.
                if (mPushCommentsList.size() == 0) {
                    mPushCommentsListView.setVisibility(View.GONE);
                    mNoInternetRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
                }

                // No callback will run to stop the pull indicator, so it is stopped here.
                if (refresh) {
                    pullRefreshLayout.setRefreshing(false);
                    refresh = false;
                }
            }
        } else if (page == 0) {
            mReloadCommentsPending = true;
            // The caller may have emptied the list already; the list view must learn of it now.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after a comment request ends; the list is cleared first because the finished request
     * may have appended stale rows after the caller emptied it. Example: posting while page 1
     * loads clears the list, page 1 then adds 10 old rows, and this clears them again before
     * fetching page 0.
     */
    private void runPendingCommentsReload() {
        if (mReloadCommentsPending) {
            mReloadCommentsPending = false;
            mPushCommentsList.clear();
            loadPushComments(0);
        }
    }

    /**
     * Deletes a comment when online; a true response reloads the push, so the header's counter
     * updates, and page 0 of the comments, while false or an error only shows a snackbar.
     */
    private void deletePushComment(final long commentId) {
        if (Utils.isConnectInternet(this)) {
            MyPushServicesHelper.deletePushComment(
                    commentId,
                    new Response.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    if (response) {
                        Snackbar.make(
                                mContentRelativeLayout,
                                getResources().getString(R.string.push_detail_activity_comment_delete_successful_text),
                                Snackbar.LENGTH_SHORT
                        ).show();

                        // Cleared before loadPushComments(0) because that method only appends.
                        if (mPushCommentsList != null && mPushCommentsList.size() > 0) {
                            mPushCommentsList.clear();
                        }

                        // Announces the change for this push id, the same broadcast a new comment
                        // sends.
                        MyPushLocalBroadcastManager.broadcastPushCommented(PushDetailActivity.this, getIntent().getLongExtra(EXTRA_PUSH_ID, 0l));

                        loadPushInformation();
                        loadPushComments(0);
                    } else {
                        Snackbar.make(
                                mContentRelativeLayout,
                                getResources().getString(R.string.push_detail_activity_comment_delete_error_text),
                                Snackbar.LENGTH_SHORT
                        ).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Snackbar.make(
                            mContentRelativeLayout,
                            getResources().getString(R.string.push_detail_activity_comment_delete_error_text),
                            Snackbar.LENGTH_SHORT
                    ).show();
                }
            },
            TAG
            );
        } else {
            Snackbar.make(
                    mContentRelativeLayout,
                    getResources().getString(R.string.no_internet_connection_1),
                    Snackbar.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Opens the edit dialog for the given comment; it cannot be cancelled by tapping outside, and
     * its outcome comes back through onDialogPositiveClick or onDialogNegativeClick.
     */
    public void editPushComment(PushCommentEntityDto comment) {
        EditCommentDialogFragment dialogFragment = EditCommentDialogFragment.newInstance(comment);

        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Rejects text that is blank after trimming or longer than COMMENT_CHAR_LIMIT after trimming,
     * and marks the field with an error; "   " fails, and 1500 letters with spaces around them
     * pass.
     */
    private boolean validateComment() {
        boolean isValid = true;

        if (commentEditText == null ||
                commentEditText.getText() == null ||
                commentEditText.getText().toString().trim().equals("") ||
                commentEditText.getText().toString().trim().length() > COMMENT_CHAR_LIMIT) {

            commentEditText.setError(getResources().getString(R.string.push_detail_activity_invalid_comment_format_error));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Builds the new comment from the stored user and the trimmed text and sends it; a
     * NullPointerException anywhere in the try, such as getId() when no user is stored, ends in
     * the same snackbar as a failed request.
     */
    private void postNewComment() {
        final boolean validComment = validateComment();
        try {
            if (validComment) {
                // Names stay empty when there is no user or no first name.
                String firstName = "";
                String lastName = "";

                if (UserDbHelper.getUser() != null && UserDbHelper.getUser().getFirstName() != null) {
                    // Both names are used only when both are non-empty; otherwise the first name
                    // becomes the generic username text with {username} replaced and the last name
                    // stays empty.
                    if (!UserDbHelper.getUser().getFirstName().equals("") &&
                            UserDbHelper.getUser().getLastName() != null && !UserDbHelper.getUser().getLastName().equals("")) {
                        firstName = UserDbHelper.getUser().getFirstName();
                        lastName = UserDbHelper.getUser().getLastName();
                    }
                    else {
                        firstName = getResources().getString(R.string.generic_username_text).replace(
                                "{username}",
                                UserDbHelper.getUser().getUserName()
                        );
                    }
                }

                String comment = commentEditText.getText().toString().trim();
                // Id 0 and the null field go out as given; the creation date is taken from the
                // device clock.
                PushCommentEntityDto pushComment = new PushCommentEntityDto(
                        0L,
                        getIntent().getLongExtra(EXTRA_PUSH_ID, 0l),
                        UserDbHelper.getUser().getId(),
                        comment,
                        new Date(),
                        null,
                        firstName,
                        lastName
                );

                MyPushServicesHelper.createPushComment(
                        pushComment,
                        new Response.Listener<PushCommentEntityDto>() {
                            @Override
                            public void onResponse(PushCommentEntityDto response) {
                                // Emptying the box also disables the post button through
                                // onTextChanged.
                                commentEditText.setText("");

                                if (mPushCommentsList != null && mPushCommentsList.size() > 0) {
                                    mPushCommentsList.clear();
                                }

                                // The push is reloaded as well so the header's comment counter
                                // reflects the new comment.
                                loadPushInformation();
                                loadPushComments(0);

                                MyPushLocalBroadcastManager.broadcastPushCommented(
                                        PushDetailActivity.this,
                                        getIntent().getLongExtra(EXTRA_PUSH_ID, 0l)
                                );
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Snackbar.make(
                                        mContentRelativeLayout,
                                        getResources().getString(R.string.push_detail_activity_new_comment_error),
                                        Snackbar.LENGTH_SHORT
                                ).show();
                            }
                        },
                        TAG
                );
            }
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
            // The typed text is discarded on this path, unlike a failed request, which leaves it
            // in the box.
            commentEditText.setText("");

            Snackbar.make(
                    mContentRelativeLayout,
                    getResources().getString(R.string.push_detail_activity_new_comment_error),
                    Snackbar.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Sends an edited comment when online; on success only page 0 of the comments is reloaded,
     * leaving the header and its counters as they were, and no broadcast is sent.
     */
    private void updateComment(PushCommentEntityDto comment) {
        if (Utils.isConnectInternet(PushDetailActivity.this)) {
            MyPushServicesHelper.updatePushComment(
                    comment,
                    new Response.Listener<PushCommentEntityDto>() {
                        @Override
                        public void onResponse(PushCommentEntityDto response) {
                            Snackbar.make(
                                    mContentRelativeLayout,
                                    getResources().getString(R.string.push_detail_activity_comment_edit_successful_text),
                                    Snackbar.LENGTH_SHORT
                            ).show();

                            // Cleared before reloading for the same reason as after a delete:
                            // loadPushComments only appends.
                            if (mPushCommentsList != null && mPushCommentsList.size() > 0) {
                                mPushCommentsList.clear();
                            }

                            loadPushComments(0);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Snackbar.make(
                                    mContentRelativeLayout,
                                    getResources().getString(R.string.push_detail_activity_comment_edit_error_text),
                                    Snackbar.LENGTH_SHORT
                            ).show();
                        }
                    },
                    TAG
            );
        }
        else {
            Snackbar.make(
                    mContentRelativeLayout,
                    getResources().getString(R.string.no_internet_connection_1),
                    Snackbar.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Asks for confirmation before deleting; the dialog cannot be dismissed without choosing, and
     * only "yes" calls deletePushComment.
     */
    public void askForDelete(final long commentId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.push_detail_activity_delete_comment_option)
                .setMessage(R.string.push_detail_activity_comment_delete_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deletePushComment(commentId);
                            }
                        })
                .setNegativeButton(R.string.dialog_button_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The audio layout's player is static and shared, so it is stopped, reset, released and
        // nulled here whichever screen started it, ending playback when this screen goes.
        if (PushDetailAudioLayout.MIDIA_INSTANCE != null) {
            PushDetailAudioLayout.MIDIA_INSTANCE.stop();
            PushDetailAudioLayout.MIDIA_INSTANCE.reset();
            PushDetailAudioLayout.MIDIA_INSTANCE.release();
            PushDetailAudioLayout.MIDIA_INSTANCE = null;
        }

        // Clear the statics that refer to this activity's views and data, so they do not keep it
        // reachable after destruction, unless a detail screen below took them back in onResume.
        // mPushId and mInteraction are kept.
        if (instance == this) {
            commentEditText = null;
            instance = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A detail screen opened on top took over the statics; this screen takes them back.
        instance = this;
        // A detail screen created on top overwrites both statics in onCreate; looking the box up
        // again restores the link when this screen returns.
        commentEditText = (EditText) findViewById(R.id.activityPushDetailCommentEditText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Enables the post button only while the box holds something other than whitespace; it reads
     * the static field, which onResume points at this screen's box.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (commentEditText.getText().toString().trim().length() > 0) {
            mCreateCommentImageButton.setEnabled(true);
        }
        else {
            mCreateCommentImageButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {

        // Both views handled here were given this listener in initView.
        switch (v.getId()) {

            case R.id.no_internet_connection:
                loadPushInformation();
                loadPushComments(0);
                break;

            case R.id.activityPushDetailCreateCommentImageButton:
                // Disabled at once so a second tap cannot send the same comment twice; typing
                // again re-enables it through onTextChanged.
                mCreateCommentImageButton.setEnabled(false);

                InputMethodManager inputManager =
                        (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the focused view's window token before posting.
                inputManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                postNewComment();
                break;
        }
    }

    /**
     * Sends the edit, takes focus off both the dialog's box and this screen's box, and closes the
     * dialog.
     */
    @Override
    public void onDialogPositiveClick(EditCommentDialogFragment dialog, PushCommentEntityDto comment) {
        updateComment(comment);
        dialog.commentEditText.clearFocus();
        commentEditText.clearFocus();
        dialog.dismiss();
    }

    /**
     * Only clears focus on both boxes; this method does not dismiss the dialog.
     */
    @Override
    public void onDialogNegativeClick(EditCommentDialogFragment dialog) {
        dialog.commentEditText.clearFocus();
        commentEditText.clearFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {

            // The up arrow hides the keyboard before closing so it does not stay open over the
            // previous screen.
            case android.R.id.home:
                forceHideKeyboard();
                finish();
                handled = true;
                break;

            default:
                // Any other menu item is left to the parent activity.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Opens the list of likes for the loaded push; mPushData must be set, which happens only after
     * a successful push load.
     */
    public void showDialog() {
        PushLikeListDialogFragment dialogFragment = new PushLikeListDialogFragment();
        dialogFragment.pushId = mPushData.getPushId();
        dialogFragment.likesCounter = mPushData.getLikeCounter();

        dialogFragment.setCancelable(true);
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
