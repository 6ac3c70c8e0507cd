/*
 * Runs a paged global search as the user types and shows the results on four tabs: channels,
 * places, contacts and groups. Each text change resets paging and, once the trimmed text has at
 * least two characters, sends page 0 through MyPushServicesHelper; loadOneMorePage requests
 * further pages of the same query. Responses go through onSearchResponse, which merges local
 * device contacts into first-page results on a background thread, then updates tab titles and
 * hands the data to each fragment on the UI thread. mSearchCurrentPage, mHasMorePages and
 * mIsCallingService are shared by the request, success and error paths, and the tab fragments come
 * from the SearchFragmentsManager singleton.
 */
package br.com.lanbevio.mypush.v2.search.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.contact.manager.LocalContactSearchItem;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.search.model.ContactSearchItem;
import br.com.lanbevio.mypush.search.model.GlobalSearchRequest;
import br.com.lanbevio.mypush.search.model.GlobalSearchResult;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchActivity extends MyPushGenericActivity {


    /**
     * Trimmed text shorter than this clears the results instead of searching; the local contact
     * merge applies the same threshold to the untrimmed text.
     */
    private static final int MIN_CHARACTERS_TO_START_SEARCH = 2;
    /**
     * Page size sent with every request; a category that returns exactly this many items is taken
     * as a sign that another page exists.
     */
    public static final int SEARCH_PAGE_SIZE = 15;
    /**
     * Tag on every search request so cancelAll can drop the one still in flight before a new one
     * is queued, keeping an older query's response from being delivered after a newer one is sent.
     */
    private static final String SEARCH_VOLLEY_TAG = "SearchVolleyTag";
    private static final String TAG = "SearchActivity";
    /**
     * Set by the success listener; loadOneMorePage sends nothing while it is false.
     */
    private Boolean mHasMorePages = false;
    /**
     * True from the moment a request is queued until its success or error listener runs;
     * loadOneMorePage refuses to start a second request meanwhile.
     */
    private Boolean mIsCallingService = false;
    private View mRootView;
    private SearchViewPagerAdapter mSearchAdapter;
    private ViewPager mViewPager;
    /**
     * Trimmed query reused by loadOneMorePage so later pages ask for the same filter as page 0.
     */
    private String mCurrentSearchText;
    private String mLastSearchText = "";
    /**
     * Index of the next page to request. It is 0 while the first page is in flight and is
     * incremented by onSearchResponse, so a value above 0 when a response arrives means the
     * response belongs to a later page.
     */
    private int mSearchCurrentPage ;

    /**
     * Both callbacks return false, leaving the SearchView's default handling in place. A search
     * starts on every text change; submit only records the text.
     */
    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String query) {
            DebugLog.e(TAG, "SearchView: Text changed to " + query);
            // mLastSearchText is updated before the search starts. The local contact merge reads
            // that field later on a background thread.
            mLastSearchText = query;
            searchWithText(query);
            return false;
        }

        public boolean onQueryTextSubmit(String query) {
            DebugLog.e(TAG, "SearchView: Text Submit");
            mLastSearchText = query;
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_search);
        configureView();
    }

    /**
     * Requires an action bar from the theme; the pager adapter serves the fragments held by
     * SearchFragmentsManager.
     */
    private void configureView() {

        // Set up the action bar.
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        mRootView = findViewById(R.id.root_view);

        mSearchAdapter = new SearchViewPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // With the limit equal to the page count, all four pages stay attached when off screen
        // rather than being destroyed.
        mViewPager.setOffscreenPageLimit(SearchViewPagerAdapter.NUM_ITEMS);
        mViewPager.setAdapter(mSearchAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.viewPagerTabLayout);
        // Tabs take their labels from getPageTitle, so they show the result counts after each
        // notifyDataSetChanged.
        tabLayout.setupWithViewPager(mViewPager);
    }

    public static Intent getActivityIntent(Context previousContext) {
        return new Intent(previousContext, SearchActivity.class);
    }

    /**
     * Starts a fresh search. Paging is reset first so the response is treated as page 0 (newPage
     * false), which refreshes tab counts and merges local contacts. Example: " ab " trims to "ab"
     * and is sent; "a" is not, and instead any pending request is cancelled and the tabs are
     * cleared through onSearchResponse(null, false).
     */
    private void searchWithText(String searchText) {
        mSearchCurrentPage = 0;
        mHasMorePages = false;

        mCurrentSearchText = searchText.trim();
        if (mCurrentSearchText.length() >= MIN_CHARACTERS_TO_START_SEARCH) {
            mIsCallingService = true;
            VolleyHelper.getRequestQueue().cancelAll(SEARCH_VOLLEY_TAG);
            UserEntity user = UserDbHelper.getUser();
            GlobalSearchRequest globalSearchRequest = new GlobalSearchRequest();
            globalSearchRequest.setFilter(mCurrentSearchText);
            // With no stored user the owner id sent is 0.
            globalSearchRequest.setOwnerId((user != null) ? user.getId() : 0);
            globalSearchRequest.setPage(mSearchCurrentPage);
            globalSearchRequest.setPageSize(SEARCH_PAGE_SIZE);
            MyPushServicesHelper.searchGlobal(globalSearchRequest, globalSearchSuccessListener, searchErrorListener, SEARCH_VOLLEY_TAG);
            // Fragments are told a search started only after the request is queued.
            onSearchStarted();
        } else {
            VolleyHelper.getRequestQueue().cancelAll(SEARCH_VOLLEY_TAG);
            // With a null result every tab count becomes 0; the data handed to the fragments can
            // still hold local contacts when the untrimmed text, such as "a ", reaches two
            // characters.
            onSearchResponse(null, false);
        }
    }


    /**
     * Requests the next page of the current query and returns true only when a request was
     * actually sent; it returns false while a request is in flight or after the last response
     * reported no more pages. Example: after page 0 came back with 15 channels, mSearchCurrentPage
     * is 1 and mHasMorePages true, so page 1 is requested and its response arrives with newPage
     * true.
     */
    public Boolean loadOneMorePage() {
        Boolean wasSearchStarted = false;
        if (mIsCallingService == false) {
            if (mHasMorePages == false) {
                wasSearchStarted = false;
            } else {
                wasSearchStarted = true;
                mIsCallingService = true;
                VolleyHelper.getRequestQueue().cancelAll(SEARCH_VOLLEY_TAG);
                UserEntity user = UserDbHelper.getUser();
                GlobalSearchRequest globalSearchRequest = new GlobalSearchRequest();
                globalSearchRequest.setFilter(mCurrentSearchText);
                globalSearchRequest.setOwnerId((user != null) ? user.getId() : 0);
                globalSearchRequest.setPage(mSearchCurrentPage);
                globalSearchRequest.setPageSize(SEARCH_PAGE_SIZE);
                MyPushServicesHelper.searchGlobal(globalSearchRequest, globalSearchSuccessListener, searchErrorListener, SEARCH_VOLLEY_TAG);
                onSearchStarted();
            }
        }
        return wasSearchStarted;
    }

    /**
     * Notifies all four tab fragments, which SearchFragmentsManager creates on demand if they do
     * not exist yet.
     */
    private void onSearchStarted() {
        SearchFragmentsManager.getInstance().getSearchFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_CHANNELS).onSearchStarted();
        SearchFragmentsManager.getInstance().getSearchFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_PLACES).onSearchStarted();
        SearchFragmentsManager.getInstance().getSearchFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_CONTACTS).onSearchStarted();
        SearchFragmentsManager.getInstance().getSearchFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_GROUPS).onSearchStarted();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOnDestroyCalled = true;
    }

    /**
     * Delivers a result, or null for cleared or failed searches, to the tabs. The page counter
     * advances before anything else, so the error listener has to undo it for a failed later page.
     * The local contact merge runs on a background thread because it calls the synchronous local
     * contact search; tab titles and fragments are then updated on the UI thread.
     */
    private void onSearchResponse(final GlobalSearchResult result, final Boolean newPage) {
        mSearchCurrentPage++;
        if (!isOnDestroyCalled) {
            MyPushApplication.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    // First-page results get local contacts merged in; later pages pass the server
                    // result through unchanged with 0 extra contacts and keep the existing tab
                    // counts.
                    final Pair<GlobalSearchResult, Integer> resultMergedWithLocalContacts = newPage ? new Pair<GlobalSearchResult, Integer>(result, 0) : mergeResultWithLocalContacts(result);
                    MyPushApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!newPage) {
                                if (result == null) {
                                    mSearchAdapter.setCurrentTitlesCount(0, 0, 0, 0);
                                } else {
                                    // The contacts tab count adds the merged local contacts to the
                                    // server total, for example 10 + 3 puts "(13) " in front of
                                    // the title.
                                    mSearchAdapter.setCurrentTitlesCount(result.getTotalChannels(), result.getTotalPlaces(), result.getTotalContacts() + resultMergedWithLocalContacts.second, result.getTotalGroups());
                                }
                                // getItemPosition returns POSITION_NONE, so this rebuilds the
                                // pages and redraws the titles with the new counts.
                                mSearchAdapter.notifyDataSetChanged();
                            }
                            SearchFragmentsManager.getInstance().getSearchFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_CHANNELS).onSearchResponse(resultMergedWithLocalContacts.first, newPage, mSearchAdapter);
                            SearchFragmentsManager.getInstance().getSearchFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_PLACES).onSearchResponse(resultMergedWithLocalContacts.first, newPage, mSearchAdapter);
                            SearchFragmentsManager.getInstance().getSearchFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_CONTACTS).onSearchResponse(resultMergedWithLocalContacts.first, newPage, mSearchAdapter);
                            SearchFragmentsManager.getInstance().getSearchFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_GROUPS).onSearchResponse(resultMergedWithLocalContacts.first, newPage, mSearchAdapter);
                        }
                    });
                }
            });

        }

    }

    /**
     * Set in onDestroy and checked by onSearchResponse before any result work is scheduled;
     * volatile makes the write visible across threads.
     */
    private volatile boolean isOnDestroyCalled = false;

    /**
     * Searches device contacts with the untrimmed mLastSearchText, converts each match to a
     * ContactSearchItem and appends it to the server's contact list, creating the result or its
     * list when either is null. The result object is changed in place. Returns it together with
     * the number of local contacts added, which is 0 when the text is shorter than two characters
     * or nothing matches.
     */
    private Pair<GlobalSearchResult, Integer> mergeResultWithLocalContacts(GlobalSearchResult searchResult) {
        int totalLocalContactsFound = 0;
        if (mLastSearchText != null && mLastSearchText.length() >= MIN_CHARACTERS_TO_START_SEARCH) {
            List<LocalContactSearchItem> localContacts = ContactManager.getInstance().searchLocalContactsSync(mLastSearchText);
            if (localContacts != null && localContacts.size() > 0) {

                if (searchResult == null) {
                    searchResult = new GlobalSearchResult();
                }
                if (searchResult.getContacts() == null) {
                    searchResult.setContacts(new ArrayList<ContactSearchItem>());
                }

                ArrayList<ContactSearchItem> localContactsTranformed = new ArrayList<>();
                for (int i =0; i< localContacts.size(); i++) {
                    ContactSearchItem contactSearchItem = localContacts.get(i).transforToContactSearchItem();
                    localContactsTranformed.add(contactSearchItem);
                }
                searchResult.getContacts().addAll(localContactsTranformed);
                // Sorts the combined list in reverse alphabetical order of name, falling back to
                // username when the name is null or empty: the comparator compares its second
                // argument's key with its first's, so "Bruno" comes before "Ana".
                Collections.sort(searchResult.getContacts(), new Comparator<ContactSearchItem>() {
                    @Override
                    public int compare(ContactSearchItem item2, ContactSearchItem item1) {
                        String item1NameToCompare;
                        if (item1.getName() != null && item1.getName().length() > 0) {
                            item1NameToCompare = item1.getName();
                        } else {
                            item1NameToCompare = item1.getUsername();
                        }
                        return item1NameToCompare.compareTo(item2.getName() != null && item2.getName().length() > 0 ? item2
                                .getName() : item2.getUsername());
                    }
                });

                // Only local matches are counted here; onSearchResponse adds the server's own
                // total to this.
                totalLocalContactsFound = localContactsTranformed.size();
            }
        }
        return new Pair<>(searchResult, totalLocalContactsFound);
    }

    /**
     * Expands the search field, focuses it and shows the keyboard as soon as the menu is built so
     * typing can start at once; the query listener is attached after the view is set up.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.v2_menu_main_search, menu);
        MenuItem searchItem = menu.findItem(R.id.searchItem);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search_fragment_searchview_hint).toUpperCase());
        // The two constants use separate bits, so adding them gives the same value as combining
        // them with OR: plain text with sentence capitalisation.
        searchView.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Integer.MAX_VALUE lets the search field take the full width available in the action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchItem.expandActionView();
        searchView.requestFocusFromTouch();
        searchView.setOnQueryTextListener(queryTextListener);
        forceShowKeyboard();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();
        switch (id) {
            // The up arrow hides the keyboard and closes this activity.
            case android.R.id.home:
                forceHideKeyboard();
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Pager adapter for the four result tabs. Pages are the shared fragments from
     * SearchFragmentsManager, and titles carry the counts stored by setCurrentTitlesCount.
     */
    public static class SearchViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page count, also used as the offscreen page limit; getItem and getPageTitle handle
         * positions 0 to 3 only.
         */
        public static int NUM_ITEMS = 4;

        private long numberOfChannels;
        private long numberOfPlaces;
        private long numberOfContacts;
        private long numberOfGroups;


        public SearchViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        private Fragment getFragmentByType(SearchFragmentsManager.SearchFragmentType fragmentType) {
            return SearchFragmentsManager.getInstance().getSearchFragmentByType(fragmentType);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        /**
         * Only stores the counts; getPageTitle reads them after the caller runs
         * notifyDataSetChanged.
         */
        public void setCurrentTitlesCount(long numberOfChannels, long numberOfPlaces, long numberOfContacts, long numberOfGroups) {
            this.numberOfChannels = numberOfChannels;
            this.numberOfPlaces = numberOfPlaces;
            this.numberOfContacts = numberOfContacts;
            this.numberOfGroups = numberOfGroups;
        }

        // Forces the pages to be recreated on every data set change
        @Override
        public int getItemPosition(Object item) {
            return POSITION_NONE;
        }


        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Position order is channels, places, contacts, groups; any other position returns
            // null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = getFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_CHANNELS);
                    break;
                case 1:
                    fragment = getFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_PLACES);
                    break;
                case 2:
                    fragment = getFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_CONTACTS);
                    break;
                case 3:
                    fragment = getFragmentByType(SearchFragmentsManager.SearchFragmentType.SEARCH_FRAGMENT_GROUPS);
                    break;
            }
            return fragment;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            String pageTitle = null;
            switch (position) {
                case 0:
                    pageTitle = titleWithCount(MyPushApplication.getAppContext().getString(R.string
                            .search_fragment_channels_title), numberOfChannels);
                    break;
                case 1:
                    pageTitle = titleWithCount(MyPushApplication.getAppContext().getString(R.string
                            .search_fragment_places_title), numberOfPlaces);
                    break;
                case 2:
                    String correctContactsTitle = titleWithCount(MyPushApplication.getAppContext().getString(R.string
                            .search_fragment_contacts_title), numberOfContacts);
                    pageTitle = correctContactsTitle;
                    break;
                case 3:
                    String correctGroupsTitle = titleWithCount(MyPushApplication.getAppContext().getString(R.string
                            .search_fragment_groups_title), numberOfGroups);
                    pageTitle = correctGroupsTitle;
                    break;
            }
            return pageTitle;
        }

        /**
         * Prefixes a positive count in parentheses, so a count of 7 puts "(7) " before the title;
         * 0 or a negative count leaves the title unchanged.
         */
        private String titleWithCount(String title, long count) {
            return (count > 0) ? "(" + count + ") " + title : title;
        }
    }

    /**
     * Handles a page of results. mHasMorePages is updated only when all four lists are present,
     * and is true if any list is exactly full: 15 channels with 4 places, 0 groups and 2 contacts
     * still means another page. mSearchCurrentPage > 0 tells a later page from page 0 because the
     * counter advances only inside onSearchResponse, after this check. mIsCallingService is
     * cleared last, once the response has been dispatched.
     */
    Response.Listener<GlobalSearchResult> globalSearchSuccessListener = new Response.Listener<GlobalSearchResult>() {
        @Override
        public void onResponse(GlobalSearchResult response) {
            DebugLog.e(TAG, "Search Response Success");
            if (response != null && response.getChannels() != null && response.getPlaces() != null && response.getGroups() != null && response.getContacts() != null) {
                mHasMorePages = (response.getChannels().size() == SEARCH_PAGE_SIZE ||
                        response.getPlaces().size() == SEARCH_PAGE_SIZE ||
                        response.getGroups().size() == SEARCH_PAGE_SIZE ||
                        response.getContacts().size() == SEARCH_PAGE_SIZE);
            }
            onSearchResponse(response, mSearchCurrentPage > 0);

            mIsCallingService = false;
        }
    };

    /**
     * Handles a failed request. A failed first page clears the tabs like an empty result; for a
     * failed later page onSearchResponse advances the counter and it is moved back here, so the
     * next loadOneMorePage retries the same page. A toast is shown for any error other than a
     * missing connection.
     */
    AuthErrorListener searchErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e(TAG, "Search Response Error");
            boolean failedNewPage = mSearchCurrentPage > 0;
            onSearchResponse(null, failedNewPage);
            if (failedNewPage) {
                mSearchCurrentPage--;
            }
            mIsCallingService = false;
            if (!(error instanceof NoConnectionError)) {
                Toast.makeText(SearchActivity.this, getString(R.string.search_fragment_service_error),
                        Toast.LENGTH_LONG).show();
            }
        }
    };


}
