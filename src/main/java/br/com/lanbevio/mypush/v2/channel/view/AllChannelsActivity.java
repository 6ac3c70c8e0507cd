/*
 * Shows a paged, searchable list of channels fetched from the server through
 * MyPushServicesHelper.getAllChannels, twenty per request. Every load goes through
 * loadDataFromApi, which either queues a request answered by successListener or errorListener or,
 * when offline, shows a retry panel or a toast. The refresh flag is shared state: pull-to-refresh
 * sets it so that the next success clears the list before appending, and each outcome resets it
 * and stops the spinner. Scrolling near the end requests further pages, typing in the search view
 * replaces the filter and restarts from page 0, and tapping a row opens that channel.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.channel.adapter.ChannelEntityDtoArrayAdapter;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.genericlist.EndlessScrollListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.widget.PullRefreshLayout;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AllChannelsActivity extends MyPushGenericActivity {

    private List<ChannelEntityDto> mChannelList;
    private ChannelEntityDtoArrayAdapter mAdapter;
    private ListView mListView;
    /**
     * Number of channels asked for per request; the page index sent with it counts from 0.
     */
    private int pageSize = 20;
    private PullRefreshLayout layout;
    /**
     * True only while a pull-to-refresh load is in flight; it decides whether a success replaces
     * or appends rows and which loading indicator gets hidden.
     */
    private Boolean refresh = false;
    private MenuItem searchItem;
    private SearchView searchView;
    private RelativeLayout noInternet;
    private RelativeLayout preloader;
    private RelativeLayout noItens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_all_channels);
        setMyPushCustomToolbar(R.id.activityProfileToolbar);

        initView();
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, AllChannelsActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.v2_menu_search, menu);
        searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always reports the item as handled; home goes back and hides the keyboard, and search
        // opens the search field.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                forceHideKeyboard();
                break;
            case R.id.search:
                initSearch();
                break;
        }
        return true;
    }

    private void initView() {

        noInternet = (RelativeLayout) findViewById(R.id.no_internet_connection);
        preloader = (RelativeLayout) findViewById(R.id.genericProgressBar);
        noItens = (RelativeLayout) findViewById(R.id.no_search_results);

        // Tapping the offline panel retries the first page.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataFromApi(0);
            }
        });

        layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = true;
                loadDataFromApi(0);
            }
        });

        //LIST
        mChannelList = new ArrayList<>();

        mListView = (ListView) findViewById(R.id.listAllChannelsListView);
        loadDataFromApi(0);

        mAdapter = new ChannelEntityDtoArrayAdapter(this, 0, mChannelList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index mChannelList directly, so the list must stay in the same order
                // the adapter shows.
                String currentChannelName = mChannelList.get(position).getName();
                long currentChannelId = mChannelList.get(position).getId();
                Intent intent = ChannelActivity.getActivityIntent(getBaseContext(), currentChannelName, currentChannelId);
                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // The listener's page number is shifted down by one for the API: onLoadMore(2, …)
                // requests page index 1, the initial load being index 0.
                loadDataFromApi(page - 1);
                return true;
            }
        });
    }

    private String mFilter = "";
    /**
     * Every channel request carries this tag so that a query change can cancel those still pending
     * before it issues the new one.
     */
    private String SEARCH_VOLLEY_TAG_1 = "SearchVolleyTag1";

    private void loadDataFromApi(final int page) {
        if (Utils.isConnectInternet(this)) {

            noInternet.setVisibility(View.GONE);

            // Only a fresh first page that is not a pull-to-refresh swaps the list for the
            // preloader; later pages and refreshes keep the list on screen.
            if (!refresh && page == 0) {
                preloader.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            MyPushServicesHelper.getAllChannels(page, pageSize, mFilter, successListener, errorListener, SEARCH_VOLLEY_TAG_1);

        } else {
            // Offline with nothing loaded shows the full panel, which retries on tap; with rows
            // already shown it only warns with a toast so the list stays usable.
            if(mChannelList.size() == 0){
                mListView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            }else{
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.no_internet_connection_1),
                        Toast.LENGTH_SHORT).show();
            }

            // No request was sent, so no listener will stop the pull spinner; it is stopped and
            // the flag is cleared here.
            if (refresh) {
                layout.setRefreshing(false);
                refresh = false;
            }
        }

    }

    Response.Listener<List<ChannelEntityDto>> successListener = new Response.Listener<List<ChannelEntityDto>>() {
        @Override
        public void onResponse(List<ChannelEntityDto> response) {

            // A refresh reloads page 0, so old rows are dropped before the new ones are appended
            // to mChannelList, which the adapter was built on.
            if (refresh) {
                mAdapter.clear();
            }

            for (ChannelEntityDto ch : response) {
                mChannelList.add(ch);
            }

            mAdapter.notifyDataSetChanged();

            if (!refresh) {
                preloader.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                layout.setRefreshing(false);
                refresh = false;
            }

            // An empty list after any load, including a search with no matches, swaps in the
            // no-results panel.
            if(mChannelList.size() == 0){
                mListView.setVisibility(View.GONE);
                noItens.setVisibility(View.VISIBLE);
            }else{
                noItens.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Logs, shows a toast and stops the loading indicators; the list keeps whatever it already holds.
     */
    AuthErrorListener errorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            //TODO : Error handling logic, error trying to load channels
            DebugLog.e("ERRO", error.toString());
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();

            if (!refresh) {
                preloader.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                layout.setRefreshing(false);
                refresh = false;
            }
        }
    };

    /**
     * Expands the search action to the full toolbar width with text input and focuses it with the
     * keyboard open; the options menu must already be created so that searchItem and searchView
     * are set.
     */
    private void initSearch() {
        searchView.setQueryHint(getString(R.string.search_fragment_searchview_hint).toUpperCase());
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);

        searchItem.expandActionView();
        searchView.requestFocusFromTouch();
        forceShowKeyboard();
    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the default handling; filtering already happens on
            // each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String changedStr) {

            // Each keystroke replaces the filter and restarts from page 0: pending requests for
            // the old text are cancelled, the new one is queued, and the current rows are cleared
            // while it is in flight.
            mFilter = changedStr;

            VolleyHelper.getRequestQueue().cancelAll(SEARCH_VOLLEY_TAG_1);
            loadDataFromApi(0);
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();

            return false;
        }
    };
}
