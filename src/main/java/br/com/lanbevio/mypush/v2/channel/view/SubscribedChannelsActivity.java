/*
 * Lists the user's subscribed channels page by page from the server, with pull-to-refresh, endless
 * scrolling and a toolbar search that filters results. Every fetch goes through loadDataFromApi.
 * It checks connectivity, toggles the preloader and offline panels, and passes the page, page size
 * and current filter to MyPushServicesHelper. successListener appends the results and
 * errorListener restores the views. The refresh flag and mFilter are shared between the code that
 * starts requests and these callbacks. Tapping a row opens ChannelActivity for that channel.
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
import br.com.lanbevio.mypush.v2.channel.adapter.SubscribedChannelEntityDtoArrayAdapter;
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

public class SubscribedChannelsActivity extends MyPushGenericActivity {

    private List<ChannelEntityDto> mChannelList;
    private ListView mListView;
    private SubscribedChannelEntityDtoArrayAdapter mAdapter;
    private RelativeLayout noInternet;
    private RelativeLayout preloader;
    private PullRefreshLayout layout;
    /**
     * Number of channels requested per page, used for every request including page 0.
     */
    private int pageSize = 20;
    /**
     * This is true only while a pull-to-refresh request is pending. It makes the callbacks stop
     * the pull spinner instead of hiding the preloader, and it makes the success handler drop the
     * old rows. Every path that ends such a request sets it back to false.
     */
    private Boolean refresh = false;
    private RelativeLayout noItens;
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Current search text sent with every request; it is empty until the user types.
     */
    private String mFilter = "";
    /**
     * Every list request carries this tag, so a new query can cancel requests still waiting in the
     * Volley queue.
     */
    private String SEARCH_VOLLEY_TAG_1 = "SearchVolleyTag1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_all_channels);
        setMyPushCustomToolbar(R.id.activityProfileToolbar);

        initView();

    }

    public static Intent getIntent(Context context) {
        return new Intent(context, SubscribedChannelsActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.v2_menu_search, menu);

        // searchItem and searchView are set only here, so initSearch must not run before the menu
        // is inflated.
        searchItem = menu.findItem(R.id.search);

        searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back and hides the keyboard, and the search item opens the search field. Every
        // item, handled or not, is reported as consumed.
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

        // The list and the ListView must be ready before the first loadDataFromApi call. When
        // offline, that call reads mChannelList.size() and changes mListView's visibility.
        mChannelList = new ArrayList<>();

        mListView = (ListView) findViewById(R.id.listAllChannelsListView);

        // The request starts before mAdapter exists. Volley delivers responses later on the main
        // thread, so the adapter is set by the time successListener uses it.
        loadDataFromApi(0);

        mAdapter = new SubscribedChannelEntityDtoArrayAdapter(this, 0, mChannelList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                String currentChannelName = mChannelList.get(position).getName();
                long currentChannelId = mChannelList.get(position).getId();

                Intent intent = ChannelActivity.getActivityIntent(SubscribedChannelsActivity.this.getBaseContext(), currentChannelName, currentChannelId);

                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new EndlessScrollListener() {
            // The listener's page is lowered by one before the request, so a page value of 3
            // fetches server page 2.
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                loadDataFromApi(page - 1);
                return true;
            }
        });
    }


    Response.Listener<List<ChannelEntityDto>> successListener = new Response.Listener<List<ChannelEntityDto>>() {
        @Override
        public void onResponse(List<ChannelEntityDto> response) {

            // A refresh drops the old rows before appending the fresh first page, while other
            // loads append to the rows already shown.
            if (refresh) {
                mAdapter.clear();
            }


            for (ChannelEntityDto ch : response) {
                mChannelList.add(ch);
            }

            mAdapter.notifyDataSetChanged();

            // A non-refresh load swaps the preloader for the list. A refresh instead stops the
            // pull spinner and clears the flag so later pages append normally.
            if (!refresh) {
                preloader.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                layout.setRefreshing(false);
                refresh = false;
            }

            // If the list is still empty after appending, for example after a search with no
            // matches, the list is hidden and the no-results panel is shown.
            if (mChannelList.size() == 0) {
                mListView.setVisibility(View.GONE);
                noItens.setVisibility(View.VISIBLE);
            } else {
                noItens.setVisibility(View.GONE);
            }
        }
    };

    AuthErrorListener errorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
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

    private void loadDataFromApi(int page) {

        if (Utils.isConnectInternet(this)) {

            noInternet.setVisibility(View.GONE);

            // The full-screen preloader appears only for page 0 outside a pull refresh. Later
            // pages and refreshes keep the list on screen.
            if (!refresh && page == 0) {
                preloader.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            MyPushServicesHelper.getSubscribedChannels(page, pageSize, mFilter, successListener, errorListener, SEARCH_VOLLEY_TAG_1);
        } else {
            // When offline with no rows, the clickable offline panel replaces the list so a tap
            // can retry. With rows already shown, only a toast appears. Either way, any pull
            // refresh is stopped.
            if (mChannelList.size() == 0) {
                mListView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
            }

            if (refresh) {
                layout.setRefreshing(false);
                refresh = false;
            }
        }
    }

    private void initSearch() {
        // This runs each time the search item is tapped: it sets up the field, expands it and
        // brings up the keyboard.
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
        public boolean onQueryTextSubmit(String changedStr) {
            // Returning false leaves submit to the SearchView's default handling, since searching
            // already happens on every text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String changedStr) {
            mFilter = changedStr;

            // Cancelling by tag drops pending responses for the previous query so they are not
            // appended to the new results.
            VolleyHelper.getRequestQueue().cancelAll(SEARCH_VOLLEY_TAG_1);

            loadDataFromApi(0);

            // The rows are cleared after the request is queued but before its response can arrive,
            // so the new first page fills an empty list.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            return false;
        }
    };

}
