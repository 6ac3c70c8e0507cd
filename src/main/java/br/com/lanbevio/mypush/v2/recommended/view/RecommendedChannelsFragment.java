/*
 * Shows a paged, pull-to-refresh list of recommended channels fetched through
 * MyPushServicesHelper, with a shimmer placeholder during the first load, an offline panel and an
 * empty-results panel. onCreateView inflates the layout, and initView wires the views and requests
 * page 0. Scrolling, pulling and tapping the offline panel call loadDataFromApi again. Results and
 * failures come back through the two listener fields, which append into mChannelList, the list the
 * adapter shows. They read the shared refresh flag to decide whether to stop the pull spinner or
 * swap the shimmer for the list.
 */
package br.com.lanbevio.mypush.v2.recommended.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.channel.adapter.ChannelsResultDtoArrayAdapter;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelsResultDto;
import br.com.lanbevio.mypush.v2.channel.view.AllChannelsActivity;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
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

public class RecommendedChannelsFragment extends Fragment {

    private ListView mListView;
    private ChannelsResultDtoArrayAdapter mAdapter;
    private List<ChannelsResultDto> mChannelList;
    /**
     * Number of items requested per page, sent with the zero-based page index on every call.
     */
    private int pageSize = 20;
    private PullRefreshLayout layout;
    /**
     * True only between a pull-to-refresh gesture and the next success, error or offline result
     * for it; while set, the shimmer is not shown and a success clears the adapter first.
     */
    private Boolean refresh = false;
    private ShimmerFrameLayout shimmerEffect;
    private RelativeLayout noInternet;
    private RelativeLayout noItens;
    private TextView viewAllChannels;


    public RecommendedChannelsFragment() {
        // Required empty public constructor
    }

    public static RecommendedChannelsFragment newInstance(String param1) {
        return new RecommendedChannelsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.v2_fragment_recommended_channels, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {

        shimmerEffect = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        // The shimmer animates from creation onward; only its container's visibility decides
        // whether the placeholder is seen.
        shimmerEffect.startShimmerAnimation();
        noInternet = (RelativeLayout) view.findViewById(R.id.no_internet_connection);
        noItens = (RelativeLayout) view.findViewById(R.id.no_channels_recommended);
        viewAllChannels = (TextView) view.findViewById(R.id.viewAllChannels);

        // Tapping the offline panel retries from the first page without setting refresh, so the
        // shimmer placeholder shows again.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataFromApi(0);
            }
        });

        viewAllChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent(getContext(),  AllChannelsActivity.class);
                startActivity(intent);
            }
        });

        layout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = true;
                loadDataFromApi(0);

            }
        });

        // Must exist before the first loadDataFromApi call below, because the offline branch reads
        // its size.
        mChannelList = new ArrayList<ChannelsResultDto>();

        mListView = (ListView) view.findViewById(R.id.listRecommendedChannelsListView);
        // Every view that loadDataFromApi touches is already assigned at this point, so the
        // initial request can be issued before the adapter is attached.
        loadDataFromApi(0);
        mAdapter = new ChannelsResultDtoArrayAdapter(getActivity(), mChannelList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes mChannelList directly, so that list and the adapter rows must
                // stay in the same order.
                String currentChannelName = mChannelList.get(position).getChannelName();
                long currentChannelId = mChannelList.get(position).getChannelId();
                Intent intent = ChannelActivity.getActivityIntent(getContext(), currentChannelName, currentChannelId);
                startActivity(intent);
            }

        });

        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                // onLoadMore's page is lowered by one to the zero-based index that loadDataFromApi
                // expects, e.g. page 2 requests index 1.
                loadDataFromApi(page - 1);
                return true;
            }
        });
    }

    /**
     * Requests a page of recommended channels, or shows the offline state when there is no connection.
     * @param page zero-based page index
     */
    private void loadDataFromApi(int page){

        // When online, the offline panel is hidden, and the shimmer replaces the list only for a
        // first-page load that is not a pull refresh. When offline, the panel shows if nothing is
        // loaded yet; otherwise the list stays and a toast appears. In both offline cases a
        // pending pull spinner is stopped.
        if (Utils.isConnectInternet(getActivity())) {

            noInternet.setVisibility(View.GONE);

            if(!refresh) {
                if (page == 0) {
                    shimmerEffect.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }

            MyPushServicesHelper.getRecommendedChannels(page, pageSize,  null,
                    recommendedSuccessListener, recommendedErrorListener, null);

        } else {

            if(mChannelList.size() == 0) {
                mListView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            } else {

                Toast.makeText(getActivity().getApplicationContext(),
                        getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();

            }
            if(refresh){
                layout.setRefreshing(false);
                refresh = false;
            }

        }

    }

    Response.Listener<List<ChannelsResultDto>> recommendedSuccessListener = new Response.Listener<List<ChannelsResultDto>>() {
        @Override
        public void onResponse(List<ChannelsResultDto> response) {


            // On a pull refresh the adapter, which was built over mChannelList, is cleared so the
            // returned first page replaces the rows instead of following them.
            if(refresh){
                mAdapter.clear();
            }

            for (ChannelsResultDto ch : response) {
                mChannelList.add(ch);
            }
            mAdapter.notifyDataSetChanged();

            // Ending a refresh here resets the flag so that later scroll pages append normally.
            if(!refresh){
                shimmerEffect.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                layout.setRefreshing(false);
                refresh=false;
            }

            // An empty result with nothing loaded swaps the list for the no-recommendations panel;
            // any items bring the list back and hide that panel.
            if(mChannelList.size() == 0){
                mListView.setVisibility(View.GONE);
                noItens.setVisibility(View.VISIBLE);
            } else {
                noItens.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }

        }
    };


    AuthErrorListener recommendedErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e("ERRO", error.toString());
            // A failed refresh only stops the spinner; a failed normal load hides the shimmer so
            // the existing list is visible again.
            if(refresh){
                layout.setRefreshing(false);
                refresh = false;
            } else {
                shimmerEffect.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            // getContext is null once the fragment is detached, so the error toast is skipped if
            // the response arrives after that.
            if (getContext() != null) {
                Toast.makeText(getContext().getApplicationContext(), getContext().getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
            }
        }
    };

}
