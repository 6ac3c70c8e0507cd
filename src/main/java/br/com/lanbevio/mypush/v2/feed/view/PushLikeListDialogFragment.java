/*
 * Shows, in a dialog, the users who liked a push, loaded from MyPushServicesHelper.getPushLikes in
 * ascending order, 30 per page. The first request starts in onCreateView. Later pages are
 * requested by the endless scroll listener until a short page sets isLastPage, and a tap on the
 * no-connection panel retries. The success listener appends each page to mLikesList, advances
 * mNextPage and pushes the list into the adapter; the offline and error paths toggle the
 * preloader, retry panel and list. The caller sets pushId and likesCounter before the dialog is
 * shown; likesCounter only drives the header text.
 */
package br.com.lanbevio.mypush.v2.feed.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.UserLikeListDTO;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.feed.adapter.LikeListAdapter;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.genericlist.EndlessScrollListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PushLikeListDialogFragment extends DialogFragment {

    private static String TAG = PushLikeListDialogFragment.class.getSimpleName();
    private View rootView;
    private ListView mPushLikesListView;
    private ImageView mCloseImageView;
    private LikeListAdapter likeListAdapter;
    private TextView counterTextView;
    private ProgressBar mProgressBar;
    private RelativeLayout mNoInternetRelativeLayout;
    private RelativeLayout mPreloaderRelativeLayout;

    public long pushId;
    public int likesCounter;
    public static final int PAGE_SIZE = 30;
    /**
     * Accumulates every page received. When it is empty, the offline and error paths hide the list
     * in favour of the empty state.
     */
    private List<UserLikeListDTO> mLikesList = new ArrayList<>();
    private boolean refresh = false;
    /**
     * Zero-based index of the next page to request. It advances only on a successful response, so
     * a failed page is asked for again on the next attempt.
     */
    private int mNextPage = 0;
    boolean isLastPage = false;


    public PushLikeListDialogFragment() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);



        rootView = inflater.inflate(R.layout.v2_like_list_fragment, container, false);

        mPushLikesListView = (ListView) rootView.findViewById(R.id.likeList);

        mPushLikesListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if(!isLastPage)
                    loadLikeList(mNextPage, false);
                return true;
            }
        });

        mCloseImageView = (ImageView) rootView.findViewById(R.id.likeListFragmentCloseImageView);
        counterTextView = (TextView) rootView.findViewById(R.id.likeLiestFragmentCounterTextView);
        mNoInternetRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.no_internet_connection);

        mPreloaderRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.genericProgressBar);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBarLikeList);


        mNoInternetRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLikeList(mNextPage, true);
            }
        });

        // The success listener uses likeListAdapter, which is assigned just below, so this call
        // relies on the response arriving after onCreateView returns.
        loadLikeList(mNextPage, true);

        likeListAdapter = new LikeListAdapter(getContext(), new ArrayList<UserLikeListDTO>());
        mPushLikesListView.setAdapter(likeListAdapter);
        mPushLikesListView.setOnItemClickListener(likeListAdapter);

        counterTextView.setVisibility(View.VISIBLE);

        // Header text: 1 uses the singular string, 5 replaces {quantity} in the plural string with
        // 5, and 0 or a negative count hides the header.
        if (likesCounter == 1) {
            counterTextView.setText(R.string.generic_singular_liked_text);
        } else if (likesCounter > 1) {
            counterTextView.setText(getString(R.string.generic_plural_liked_text).replace("{quantity}", String.valueOf(likesCounter)));
        } else {
            counterTextView.setVisibility(View.GONE);
        }

        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A host activity that implements OnDismissListener is told of the dismissal, so it can
        // react when the dialog closes.
        if(getActivity() instanceof DialogInterface.OnDismissListener){
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears every child of the root view's parent container when the view is torn down.
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    /**
     * The parameter shadows the mNextPage field; each caller passes the field's current value.
     */
    private void loadLikeList(int mNextPage, boolean showProgress) {

        if (Utils.isConnectInternet(getActivity())) {
            // showProgress true, used for the first load and for retries, hides the retry panel
            // and shows the full preloader. False, used for scroll loads, shows only the small
            // progress bar.
            if(showProgress) {

                mNoInternetRelativeLayout.setVisibility(View.GONE);
                mPreloaderRelativeLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            else{
                mProgressBar.setVisibility(View.VISIBLE);
            }

            MyPushServicesHelper.getPushLikes(pushId, "ASC", mNextPage, PAGE_SIZE, likeListSucessRequest, likeLisErrorRequest, new Object());
        } else {

            mProgressBar.setVisibility(View.GONE);

            // Offline with nothing loaded swaps the list for the retry panel; offline with items
            // already shown keeps them and only shows a toast.
            if (mLikesList.size() == 0) {
                mPushLikesListView.setVisibility(View.GONE);
                mNoInternetRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
            }
            if (refresh) {
                refresh = false;
            }
        }
    }

    private Response.Listener<List<UserLikeListDTO>> likeListSucessRequest = new Response.Listener<List<UserLikeListDTO>>() {
        @Override
        public void onResponse(List<UserLikeListDTO> response) {

            // A page shorter than PAGE_SIZE ends paging. 12 items marks the last page, while
            // exactly 30 leaves it open, so one more request is made and an empty reply then marks
            // it.
            if(response.size() < PAGE_SIZE){
                isLastPage = true;
            }

            for (UserLikeListDTO user : response) {
                mLikesList.add(user);
            }

            mNextPage++;
            likeListAdapter.notifyDataSetChanged();
            likeListAdapter.refresh(mLikesList);

            // A successful page clears both the retry panel and the preloader and shows the list.
            mNoInternetRelativeLayout.setVisibility(View.GONE);
            mPreloaderRelativeLayout.setVisibility(View.GONE);
            mPushLikesListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    };

    private AuthErrorListener likeLisErrorRequest = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.v("Response is not here", "error");
            // Any error hides the preloader and the retry panel, and hides the list only while it is empty.
            mProgressBar.setVisibility(View.GONE);

            mNoInternetRelativeLayout.setVisibility(View.GONE);
            mPreloaderRelativeLayout.setVisibility(View.GONE);

            if (mLikesList.size() == 0) {
                mPushLikesListView.setVisibility(View.GONE);
            }
        }
    };
}
