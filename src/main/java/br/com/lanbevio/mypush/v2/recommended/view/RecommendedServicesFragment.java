/*
 * Shows a paged list of recommended channel services fetched from the server. While the first page
 * loads, a shimmer placeholder stands in for the list; when there is no connection, a panel offers
 * tap-to-retry; pull-to-refresh and endless scrolling are also supported. initView wires the views
 * and listeners and starts the first load. loadDataFromApi either sends the request or shows
 * offline feedback, and the two Volley listeners then update the shared list and views. The
 * refresh flag is shared state: pull-to-refresh sets it, and every path that ends a refresh clears
 * it.
 */
package br.com.lanbevio.mypush.v2.recommended.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.channelservice.adapter.RecommendedChannelServicesResultDtoArrayAdapter;
import br.com.lanbevio.mypush.v2.channelservice.dto.RecommendedChannelServicesResultDto;
import br.com.lanbevio.mypush.v2.channelservice.view.GenericOpenChannelService;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.genericlist.EndlessScrollListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.widget.PullRefreshLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A fragment representing a list of Items.
 */
public class RecommendedServicesFragment extends Fragment {

    /**
     * Number of items asked for in each page request.
     */
    private int pageSize = 20;
    /**
     * True only while a pull-to-refresh is in progress; it decides whether results replace or
     * extend the list and whether the spinner or the shimmer gets hidden.
     */
    private Boolean refresh = false;

    private PullRefreshLayout layout;

    private List<RecommendedChannelServicesResultDto> mServiceList;
    private RecommendedChannelServicesResultDtoArrayAdapter mAdapter;
    private ListView mListView;

    private RelativeLayout noInternet;

    private ShimmerFrameLayout shimmerEffect;

    public RecommendedServicesFragment() {
    }

    @SuppressWarnings("unused")
    public static RecommendedServicesFragment newInstance(String param1) {
        return new RecommendedServicesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_recommended_services, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        shimmerEffect = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        shimmerEffect.startShimmerAnimation();
        noInternet = (RelativeLayout) view.findViewById(R.id.no_internet_connection);
        // Tapping the offline panel retries from the first page.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataFromApi(0);
            }
        });

        //pull to refresh
        layout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Set before loading so the success listener clears the old items instead of
                // appending to them.
                refresh = true;
                loadDataFromApi(0);
            }
        });

        // Set the adapter
        mServiceList = new ArrayList<>();
        mListView = (ListView) view.findViewById(R.id.listRecommendedServicesListView);
        // mServiceList is created above this call because the offline branch of loadDataFromApi
        // reads its size straight away.
        loadDataFromApi(0);
        mAdapter = new RecommendedChannelServicesResultDtoArrayAdapter(getActivity(), mServiceList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions map directly into mServiceList, the same list the adapter displays.
                GenericOpenChannelService.openService(mServiceList.get(position), getContext());
            }
        });
        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Shifts the listener's page number down by one, so a page value of 2 requests
                // page 1, continuing after the initial page 0.
                loadDataFromApi(page-1);
                return true;
            }
        });
    }

    private void loadDataFromApi(int page) {
        if (Utils.isConnectInternet(getActivity())) {
            noInternet.setVisibility(View.GONE);
            // The skeleton replaces the list only for a first, non-refresh load; later pages and
            // refreshes keep the current rows on screen.
            if (!refresh && page == 0) {
                shimmerEffect.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            MyPushServicesHelper.getRecommendedChannelServices(page, pageSize, null, recommendedSuccessListener, recommendedErrorListener, null);
        } else {
            // With nothing loaded yet, the full-screen offline panel is shown; once items exist, a
            // short toast keeps them visible instead.
            if (mServiceList.size() == 0) {
                mListView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
            }

            // No request was sent, so no listener will stop the refresh spinner; it is stopped
            // here and the flag is reset.
            if(refresh){
                layout.setRefreshing(false);
                refresh = false;
            }
        }
    }

    /**
     * Receives one page of results and adds it to the list in the order returned.
     */
    Response.Listener<List<RecommendedChannelServicesResultDto>> recommendedSuccessListener = new Response.Listener<List<RecommendedChannelServicesResultDto>>() {
        @Override
        public void onResponse(List<RecommendedChannelServicesResultDto> response) {
            if (refresh) {
                // On refresh, the adapter is cleared before the new first page is added.
                mAdapter.clear();
            }
            for (RecommendedChannelServicesResultDto service : response) {
                mServiceList.add(service);
            }
            mAdapter.notifyDataSetChanged();
            // A normal load swaps the shimmer back for the list; a refresh only stops the spinner
            // and clears the flag.
            if(!refresh){
                shimmerEffect.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                layout.setRefreshing(false);
                refresh = false;
            }
        }
    };

    /**
     * Logs the failure and undoes whichever loading state is active, so the screen is never left
     * on the shimmer or spinner.
     */
    AuthErrorListener recommendedErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e("ERRO", error.toString());
            if(refresh){
                layout.setRefreshing(false);
                refresh = false;
            } else {
                shimmerEffect.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            // getContext returns null once the fragment is detached, in which case the toast is
            // skipped.
            if (getContext() != null) {
                Toast.makeText(getContext().getApplicationContext(), getContext().getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
            }
        }
    };

}
