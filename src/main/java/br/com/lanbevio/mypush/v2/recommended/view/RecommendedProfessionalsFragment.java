/*
 * Shows a paged, pull-to-refresh list of recommended professionals from MyPushServicesHelper;
 * tapping an item opens that professional's profile by user name. initView builds the views and
 * the backing list, then requests page 0. Endless scrolling, the pull gesture and the offline
 * panel re-enter loadDataFromApi. The success and error listener fields finish each request,
 * either appending to mProfessionalList or restoring the views. They use the shared refresh flag
 * to tell a pull refresh apart from a paged or first load.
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
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.account.view.ProfileExhibitionActivity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.genericlist.EndlessScrollListener;
import br.com.lanbevio.mypush.v2.professional.adapter.RecommendedProfessionalsResultDtoArrayAdapter;
import br.com.lanbevio.mypush.v2.professional.dto.RecommendedProfessionalsResultDto;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.widget.PullRefreshLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class RecommendedProfessionalsFragment extends Fragment {

    private ListView mListView;
    private RecommendedProfessionalsResultDtoArrayAdapter mAdapter;
    private List<RecommendedProfessionalsResultDto> mProfessionalList;
    /**
     * Items asked for per request, paired with the zero-based page index.
     */
    private int pageSize = 20;
    private PullRefreshLayout layout;
    /**
     * Tells a pull refresh apart from other loads: it suppresses the shimmer and makes the next
     * success clear the adapter. Every outcome of that request resets it.
     */
    private Boolean refresh = false;
    private ShimmerFrameLayout shimmerEffect;
    private RelativeLayout noInternet;


    public RecommendedProfessionalsFragment() {
        // Required empty public constructor
    }

    public static RecommendedProfessionalsFragment newInstance(String param1) {
        return new RecommendedProfessionalsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.v2_fragment_recommended_professionals, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {

        shimmerEffect = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        shimmerEffect.startShimmerAnimation();
        noInternet = (RelativeLayout) view.findViewById(R.id.no_internet_connection);

        // Tapping the offline panel reissues the first page as a normal load, shimmer included.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataFromApi(0);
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

        // Must be created before loadDataFromApi(0) runs, as the offline branch reads its size.
        mProfessionalList = new ArrayList<RecommendedProfessionalsResultDto>();

        mListView = (ListView) view.findViewById(R.id.listRecommendedProfessionalsListView);
        loadDataFromApi(0);
        mAdapter = new RecommendedProfessionalsResultDtoArrayAdapter(getActivity(), mProfessionalList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The profile intent is built with the application context and started from this
                // fragment. position indexes mProfessionalList, which must match the adapter's
                // rows.
                Intent intent = ProfileExhibitionActivity.getActivityIntent(getActivity().getApplicationContext(), mProfessionalList.get(position).getUserName());
                startActivity(intent);
            }

        });

        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                // The scroll listener's page becomes the zero-based index by subtracting one, e.g.
                // page 4 requests index 3.
                loadDataFromApi(page - 1);
                return true;
            }
        });
    }

    /**
     * Requests a page of recommended professionals, or shows the offline state when there is no connection.
     * @param page zero-based page index
     */
    private void loadDataFromApi(int page){

        if (Utils.isConnectInternet(getActivity())) {

            noInternet.setVisibility(View.GONE);

            // The shimmer replaces the list only for page 0 outside a pull refresh, so later pages
            // load under the visible list.
            if(!refresh) {
                if (page == 0) {
                    shimmerEffect.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }

            MyPushServicesHelper.getRecommendedProfessionals(page, pageSize,  null,
                    recommendedSuccessListener, recommendedErrorListener, null);

        } else {

            // Offline with nothing loaded shows the retry panel; offline with items keeps them and
            // shows a toast instead.
            if(mProfessionalList.size() == 0) {
                mListView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            } else {

                Toast.makeText(getActivity().getApplicationContext(),
                        getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();

            }
            // No request was sent, so a pending pull spinner is stopped and the flag cleared here.
            if(refresh){
                layout.setRefreshing(false);
                refresh = false;
            }

        }

    }

    Response.Listener<List<RecommendedProfessionalsResultDto>> recommendedSuccessListener = new Response.Listener<List<RecommendedProfessionalsResultDto>>() {
        @Override
        public void onResponse(List<RecommendedProfessionalsResultDto> response) {


            // A refresh empties the adapter built over mProfessionalList before the new first page
            // is added.
            if(refresh){
                mAdapter.clear();
            }

            for (RecommendedProfessionalsResultDto professional : response) {
                mProfessionalList.add(professional);
            }
            mAdapter.notifyDataSetChanged();

            // Normal loads swap the shimmer for the list; a refresh instead stops the spinner and
            // clears the flag. An empty result leaves an empty list visible.
            if(!refresh){
                shimmerEffect.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                layout.setRefreshing(false);
                refresh=false;
            }

        }
    };


    AuthErrorListener recommendedErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e("ERRO", error.toString());
            // Undoes only the loading indicator of the failed request, leaving any loaded rows as
            // they were.
            if(refresh){
                layout.setRefreshing(false);
                refresh = false;
            } else {
                shimmerEffect.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            // Skips the toast when the fragment is no longer attached and so has no context.
            if (getContext() != null) {
                Toast.makeText(getContext().getApplicationContext(), getContext().getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
            }
        }
    };

}
