/*
 * Shows a paged list of a channel's documents, with pull-to-refresh, endless scrolling and a retry
 * panel for when there is no connection. onCreateView calls initView, which wires the views and
 * listeners and requests page 0. loadDataFromApi either requests pageSize items for channelId or
 * shows the offline state. successListener appends the results to mDocumentList, clearing the
 * adapter first on a refresh, and switches between the preloader, the list and the empty panel.
 * The refresh flag is set by the pull gesture, steers both listeners, and is reset when a refresh
 * ends. setChannelId must be called before the view is created, because initView already sends the
 * first request.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.adapter.ChannelDocumentsResultDtoArrayAdapter;
import br.com.lanbevio.mypush.v2.channel.helper.DownloadManager;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.genericlist.EndlessScrollListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.widget.PullRefreshLayout;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChannelDocumentsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChannelDocumentsFragment extends Fragment {

    private OnChannelDocumentsInteractionListener mListener;
    /**
     * Backing list given to the adapter; successListener appends each page to it.
     */
    private List<RecentFeedEntity> mDocumentList;
    private ChannelDocumentsResultDtoArrayAdapter mAdapter;
    /**
     * Static so the static makeSnackBar can reach it. All instances share it, and the most
     * recently created view holds it.
     */
    private static ListView mListView;

    /**
     * Number of items requested per page.
     */
    private int pageSize = 20;

    // layouts
    private PullRefreshLayout layout;
    private RelativeLayout noInternet;
    private RelativeLayout noItens;
    private RelativeLayout preloader;

    // variable to verify if it is a refresh
    private Boolean refresh = false; // with pull refresh layout
    /**
     * Stays 0 unless setChannelId is called before initView runs.
     */
    private long channelId;

    public ChannelDocumentsFragment() {
    }

    public static ChannelDocumentsFragment newInstance() {
        return new ChannelDocumentsFragment();
    }

    Response.Listener<List<RecentFeedEntity>> successListener = new Response.Listener<List<RecentFeedEntity>>() {
        @Override
        public void onResponse(List<RecentFeedEntity> response) {

            // A response that arrives after the view is destroyed is dropped, so no detached views
            // are touched.
            if (getView() == null)
                return;

            // On a refresh the new page replaces the old content instead of being appended.
            if(refresh)
                mAdapter.clear();

            for (RecentFeedEntity ch : response)
                mDocumentList.add(ch);

            mAdapter.notifyDataSetChanged();

            noItens.setVisibility(View.GONE);

            // The first load hides the preloader. A refresh keeps the list and stops the pull
            // spinner instead, then clears the flag.
            if(!refresh) {
                preloader.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }else{
                mListView.setVisibility(View.VISIBLE);
                //stops the pull refresh when it completes all the tasks
                layout.setRefreshing(false);
                refresh = false;
            }

            // An empty result after the update swaps the list for the no-items panel.
            if(mDocumentList.size() == 0){
                // Sets invisible
                mListView.setVisibility(View.GONE);
                // display no Items alert
                noItens.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * A failure logs and shows a toast, and stops a running refresh spinner or the preloader.
     */
    AuthErrorListener errorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e("ERRO", error.toString());
            // Uses the application context, so the toast does not depend on the fragment still
            // being attached.
            Toast.makeText(MyPushApplication.getInstance(), MyPushApplication.getInstance().getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
            if(refresh) {
                layout.setRefreshing(false);
                refresh = false;
            } else if (getView() != null) {
                preloader.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v2_fragment_channel_documents, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The shared static is cleared only if it still points at this fragment's list, so another
        // instance's list is left in place.
        if (getView() != null && mListView == getView().findViewById(R.id.listChannelDocumentsListView))
            mListView = null;
        super.onDestroyView();
    }

    private void initView(View view) {

        // connection status layout inflaters
        noInternet = (RelativeLayout) view.findViewById(R.id.no_internet_connection);
        preloader = (RelativeLayout) view.findViewById(R.id.genericProgressBar);

        // no documents layout
        noItens = (RelativeLayout) view.findViewById(R.id.no_channel_documents);

        // reload view after connection error
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request reload
                loadDataFromApi(0);
            }
        });

        // pull refresh layout view
        layout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // listener on refresh in push layout
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Set before loading, so loadDataFromApi skips the preloader and the listeners
                // take their refresh branch.
                refresh = true;
                // reload data on list view
                loadDataFromApi(0);
            }
        });

        mDocumentList = new ArrayList<>();

        mListView = (ListView) view.findViewById(R.id.listChannelDocumentsListView);

        // loadDataFromApi sets mListView's visibility, so mListView must be assigned above before
        // this call.
        loadDataFromApi(0);

        mAdapter = new ChannelDocumentsResultDtoArrayAdapter(getActivity(), mDocumentList);

        mListView.setAdapter(mAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListView.setNestedScrollingEnabled(true);
        }
        mListView.setOnScrollListener(new EndlessScrollListener() {

            int oldFirstVisibleItem = 0;
            int oldLastVisibleItem = 0;

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                // Triggered only when new data needs to be appended to the list
                loadDataFromApi(page - 1);
                return true;
            }

            // Compares the visible range with the previous call. Items that left the top are
            // unsubscribed from DownloadManager by their push id cast to int.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem >= oldFirstVisibleItem) {
                    // For example, if the first visible item moves from 3 to 5, items 3 and 4 are
                    // unsubscribed.
                    for (int i = oldFirstVisibleItem; i < firstVisibleItem; i++)
                        DownloadManager.getInstance(view.getContext()).unsubscribe((int) mDocumentList.get(i).getPush().getId());
                }

                if (firstVisibleItem < oldFirstVisibleItem) {
                    for (int i = firstVisibleItem; i < oldFirstVisibleItem; i++)
                        ;
                }

                int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                if (lastVisibleItem <= oldLastVisibleItem) {
                    for (int i = oldLastVisibleItem + 1; i <= lastVisibleItem; i++)
                        DownloadManager.getInstance(view.getContext()).unsubscribe((int) mDocumentList.get(i).getPush().getId());
                }

                if (lastVisibleItem > oldLastVisibleItem) {
                    for (int i = oldLastVisibleItem + 1; i <= lastVisibleItem; i++)
                        ;
                }

                // Saved for comparison on the next scroll callback.
                oldFirstVisibleItem = firstVisibleItem;
                oldLastVisibleItem = lastVisibleItem;
            }
        });
    }

    private void loadDataFromApi(int page){

        if (Utils.isConnectInternet(getActivity())){
            noInternet.setVisibility(View.GONE);
            // Only a first-page load that is not a refresh shows the preloader. Refreshes keep the
            // pull spinner, and later pages append without hiding the list.
            if ((!refresh) && (page == 0)) {
                preloader.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            MyPushServicesHelper.getChannelDocuments(channelId, page, pageSize, successListener, errorListener, null);
        }else {
            // Offline with nothing loaded shows the retry panel. Offline with items already loaded
            // only shows a toast.
            if(mDocumentList.size() == 0){
                // Sets invisible
                mListView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            }else {
                // show a toast on didn't had internet connection
                Toast.makeText(MyPushApplication.getInstance(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
            }
            // A refresh that cannot run still has its spinner stopped and its flag reset.
            if(refresh) {
                //stops the pull refresh when it completes all the tasks
                layout.setRefreshing(false);
                refresh = false;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Drops every DownloadManager subscription so none outlives the fragment.
        DownloadManager.getInstance(getContext()).unsubscribeAll();
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public interface OnChannelDocumentsInteractionListener {
        void onChannelDocumentsInteractionListener(Uri uri);
    }

    /**
     * Does nothing when no list view is alive. Otherwise shows a long snackbar with the given
     * background colour and a white "OK" action that dismisses it.
     */
    public static void makeSnackBar(String message, int backgroundColor) {

        if (mListView != null) {
            final Snackbar snackbar = Snackbar.make(mListView, message, Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    snackbar.dismiss();
                }
            });

            snackbar.setActionTextColor(ContextCompat.getColor(snackBarView.getContext(), R.color.white));
            snackBarView.setBackgroundColor(backgroundColor);
            snackbar.show();
        }
    }

}
