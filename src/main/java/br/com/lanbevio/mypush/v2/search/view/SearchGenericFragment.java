/*
 * Base for the search result tabs. A subclass inflates its layout and passes its adapter to
 * configureListViewLayoutAndActions, which binds the list, empty view, progress layout, endless
 * scrolling and item clicks in one pass. The host drives the rest: onSearchStarted shows the
 * progress layout, and onSearchResponse hides it and either loads the result into the adapter or,
 * when no list is bound, zeroes the tab counts and shows an error toast. Scrolling asks the host
 * SearchActivity for one more page.
 */
package br.com.lanbevio.mypush.v2.search.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.search.model.GlobalSearchResult;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericFragment;
import br.com.lanbevio.mypush.v2.genericlist.EndlessScrollListener;
import br.com.lanbevio.mypush.v2.search.adapter.SearchGenericArrayAdapter;

import com.velnenix.tech.instrumentation.log.DebugLog;

public abstract class SearchGenericFragment extends MyPushGenericFragment {

    private static final String TAG = "SearchGenericFragmentTag";

    protected ListView mListView;
    protected SearchGenericArrayAdapter mSearchAdapter;
    protected View mProgressBarLayout;

    /**
     * Kept as a single field so setSearchListOnItemClickListener attaches the same instance; it
     * only forwards to the subclass hook.
     */
    protected AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onSearchItemClicked(parent, view, position, id);
        }
    };

    protected abstract void onSearchItemClicked(AdapterView<?> parent, View view, int position, long id);

    /**
     * The fields are assigned before the helpers run because each helper reads mListView;
     * setInfiniteScrolling calls it directly, so the layout must contain searchListView.
     */
    protected void configureListViewLayoutAndActions(View rootView, SearchGenericArrayAdapter adapter) {
        this.mListView = (ListView) rootView.findViewById(R.id.searchListView);
        this.mProgressBarLayout = rootView.findViewById(R.id.genericProgressBar);
        this.mSearchAdapter = adapter;

        this.mListView.setAdapter(this.mSearchAdapter);

        TextView emptyView = (TextView) rootView.findViewById(R.id.emptyListView);
        setSearchEmptyView(emptyView);
        setInfiniteScrolling();
        setSearchListOnItemClickListener();
    }

    protected void setSearchListOnItemClickListener() {
        if (this.mListView == null) {
            DebugLog.e(TAG, "ListView is null! - Not possible to set onItemClickListener");
        } else {
            this.mListView.setOnItemClickListener(listViewClickListener);
        }

    }

    protected void setSearchEmptyView(View view) {
        if (this.mListView == null) {
            DebugLog.e(TAG, "ListView is null!");
        } else {
            this.mListView.setEmptyView(view);
        }
    }

    /**
     * The listener reports back whether another page is being loaded, using the value from
     * SearchActivity.loadOneMorePage.
     */
    protected void setInfiniteScrolling() {
        this.mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Stays false while the adapter holds fewer rows than SEARCH_PAGE_SIZE, for
                // example after a short first result page.
                Boolean hasMorePages = false;
                // only ask for more pages once at least a full page has been loaded
                if (mSearchAdapter.getCount() >= SearchActivity.SEARCH_PAGE_SIZE) {
                    // getActivity() is cast to SearchActivity, so this fragment must be hosted by
                    // one.
                    SearchActivity searchActivity = (SearchActivity) getActivity();
                    hasMorePages = searchActivity.loadOneMorePage();
                }

                return hasMorePages;
            }
        });
    }

    protected void onSearchResponse(final GlobalSearchResult result, final Boolean newPage, SearchActivity.SearchViewPagerAdapter mSearchAdapterTitles) {
        if (this.mProgressBarLayout != null) {
            mProgressBarLayout.setVisibility(View.GONE);
        }

        if (mListView != null && mSearchAdapter != null) {
            // The adapter update is posted through the application's runOnUiThread, so the adapter
            // and list are only changed on the UI thread.
            MyPushApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSearchAdapter.setCurrentResult(result, newPage);
                    mListView.requestLayout();
                }
            });

        } else {
            // All four tab counts are reset to zero and the titles adapter is refreshed.
            mSearchAdapterTitles.setCurrentTitlesCount(0L, 0L, 0L, 0L);
            mSearchAdapterTitles.notifyDataSetChanged();
            // isAdded guards getActivity and getString, which need the fragment to be attached.
            if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.search_fragment_service_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void onSearchStarted() {
        if (this.mProgressBarLayout != null) {
            this.mProgressBarLayout.setVisibility(View.VISIBLE);
        }
    }
}
