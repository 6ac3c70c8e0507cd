/*
 * Shows a scrolling timeline of pushes, either the user's general timeline (channel id 0), headed
 * by a stack of swipeable cards and a theme banner, or the timeline of one channel, optionally
 * filtered by a search text. loadDataFromApi sends the feed request and, for a page-0 load of the
 * general timeline, a cards request as well. Each response stores its result and sets its loaded
 * flag, and whichever of the two arrives second calls generalSuccessListener, which applies the
 * feed through setFeedList and, only for the first page, the cards through setCards. The shared
 * refresh flag decides whether the list is cleared and whether the shimmer placeholder or the
 * pull-to-refresh spinner is shown. Local broadcasts, registered in onCreate and removed in
 * onDestroy, trigger reloads, item removals and comment-count updates, and unread counts are saved
 * in shared preferences and announced with a FEED_LIST_IS_UPDATED broadcast.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.execution.rest.request.RetringTokenError;
import br.com.lanbevio.mypush.places.model.PlaceLikeComment;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.feed.view.PushDetailActivity;
import br.com.lanbevio.mypush.v2.feed.view.PushLikeListDialogFragment;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.genericlist.EndlessScrollListener;
import br.com.lanbevio.mypush.v2.util.CoachMarks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.widget.PullRefreshLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Besides its view state, the class keeps a static reference to the most recently created instance
 * and a static slot for the last swiped-off card, so both are shared by every instance in the
 * process.
 */
public class MainFeedFragment extends MainGenericFragment {
    /**
     * Argument key for the channel id; a value of 0 selects the general timeline with cards, and a
     * value above 0 selects a single channel without cards.
     */
    private static final String CHANNEL_ID_LONG = "CHANNEL_ID";
    private static final String ARG_PARAM2 = "param2";
    private static final String CHANNEL_TYPE = "CHANNEL_TYPE";

    private final static String TAG = MainFeedFragment.class.getSimpleName();
    /**
     * Holds the card that removeFirstObjectInAdapter took off the front of mCardsList, so that
     * onRightCardExit can add it back at the end of the list.
     */
    private static CardItem AUX_ITEM;

    /**
     * Minimum number of whole minutes between two resumes before verifyNewPushs reloads the feed.
     */
    private static final int NUMBER_OF_MINS_TO_REFRESH_ON_RESUME = 2;

    /**
     * Tag of the channel-timeline requests; searchQuery cancels pending requests with this tag
     * before it starts a new search.
     */
    private static final String SEARCH_VOLLEY_TAG = "SearchVolleyTag";
    /**
     * Page size used for both the feed requests and the cards request.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * searchQuery reloads only when the trimmed text has at least this many characters, so one
     * typed letter only clears the list.
     */
    private static final int MIN_CHARACTERS_TO_START_SEARCH = 2;

    /**
     * Assigned in onCreate, so getInstance returns the last fragment that was created, or null
     * before any has been.
     */
    private static MainFeedFragment instance;

    private int mChannelType;
    private String mFilter;
    /**
     * mPushId is the push id of the first entry of the last page applied and is sent with the next
     * request; page-0 loads and searchQuery reset it to 0. mRecentFeedId is the id of the first
     * entry of the latest feed response.
     */
    private long mChannelId, mRecentFeedId, mPushId = 0;
    /**
     * Card page requested on each page-0 load of the general timeline; it is not changed anywhere
     * in this class.
     */
    private int mCurrentCardPage = 0;
    private RelativeLayout noInternet;
    private LinearLayout noItens, privateChannel;
    private ShimmerFrameLayout shimmerEffect;
    private boolean mIsFirstItemVisible;
    /**
     * Together with loadedFeed, this pairs the two parallel responses: each listener sets its own
     * flag and calls generalSuccessListener only if the other flag is already set.
     */
    private boolean loadedCards = false;
    private boolean loadedFeed = false;
    private ArrayList<CardItem> mCardsList;
    /**
     * Latest feed and card responses, kept until generalSuccessListener applies them;
     * responseCards is null when the cards request failed.
     */
    private List<RecentFeedEntity> responseFeed;
    private GetCardDTO responseCards;
    /**
     * True while a load was started by pull-to-refresh, the new-pushes button, a push broadcast or
     * a search. It makes setFeedList clear the adapter, keeps the shimmer hidden, and is reset to
     * false once the spinner is stopped.
     */
    private Boolean refresh = false;
    /**
     * Tag of the general-timeline requests; refreshFeedFromPushNotification cancels pending
     * requests with this tag before reloading.
     */
    private String REFRESH_VOLLEY_TAG = "RefreshVolleyTag";
    /**
     * Set by generalSuccessListener; until then the endless-scroll listener ignores load-more
     * events, so a second page is not requested before the first has been applied.
     */
    private Boolean mAlreadyLoadedFirstPage = false;
    /**
     * Next page for endless scrolling. Page-0 loads reset it to 0 and each applied response adds
     * 1, so after page 0 is shown a scroll to the end loads page 1, then page 2.
     */
    private int mNextPage = 0;
    /**
     * Id of the newest feed entry counted as seen; feed ids in later responses that are above it
     * are counted as new. 0 means nothing has been seen yet.
     */
    private long mLastFeedIdSeen = 0;
    private View rootView;
    private PullRefreshLayout layout;
    /**
     * Backing list of the feed adapter; list positions are offset by one from it because of the
     * header view.
     */
    private ArrayList<FeedItem> mModels;
    private Holder mHolder;
    private LinearLayout newPushesButton;
    /**
     * Time of the first resume, or of the last refresh that verifyNewPushs triggered; null until
     * the first onResume.
     */
    private Date mLastOnRefreshCalled;

    public static MainFeedFragment getInstance() {
        return instance;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param channelId   id of the channel to show, 0 for the user timeline
     * @param param2      extra argument stored in the fragment arguments
     * @param channelType type of the channel
     * @return A new instance of MainFeedFragment.
     */
    public static MainFeedFragment newInstance(long channelId, String param2, int channelType) {
        // The arguments are stored in a Bundle rather than in fields because the fragment
        // framework keeps arguments across recreation and reads them back through getArguments in
        // initView.
        MainFeedFragment fragment = new MainFeedFragment();
        Bundle args = new Bundle();
        args.putLong(CHANNEL_ID_LONG, channelId);
        args.putString(ARG_PARAM2, param2);
        args.putInt(CHANNEL_TYPE, channelType);
        fragment.setArguments(args);
        return fragment;
    }

    public MainFeedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the receiver stays active for the whole
        // fragment lifetime, including while the view is destroyed or the tab is hidden.
        subscribeNotifications();
        instance = this;
    }

    private void startNewPushesListener() {
    }

    /**
     * Stores the count under UNREAD_PUSHES_COUNT and then broadcasts FEED_LIST_IS_UPDATED so
     * listeners can read the new value; getContext here needs the fragment to be attached.
     */
    private void updateBadgeCount(int unreadPushesCount) {
        SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(),
                "UNREAD_PUSHES_COUNT", unreadPushesCount);

        Intent broadcastIntent = new Intent("FEED_LIST_IS_UPDATED");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);
    }

    private void clearBadgeCount() {
        updateBadgeCount(0);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // When the fragment's menu is made visible, its page has become the current one, so the
        // unread badge is reset to 0.
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
            clearBadgeCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_feed, container, false);
        // Without arguments initView never runs, so mHolder and the other views stay null.
        if (getArguments() != null) {
            initView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the feed when enough time has passed since the last check; see verifyNewPushs.
        verifyNewPushs();
    }

    @Override
    public void onDestroy() {
        // getActivity still returns the host activity during onDestroy, so the receiver is
        // unregistered from the same application-wide LocalBroadcastManager it was registered
        // with.
        unsubscribeNotifications();
        super.onDestroy();
    }

    @Override
    protected void onFragmentReselected() {
        // Tapping the tab of the already selected page scrolls the feed back to the top.
        scrollListViewToTop();
    }

    /**
     * Reads the arguments, wires all views and listeners, and starts the first load.
     * loadDataFromApi(0) runs before the adapter is attached: its offline branch only needs
     * mModels and the list view, both already created, and the feed and cards listeners run later,
     * after setAdapter.
     */
    private void initView() {
        mChannelId = getArguments().getLong(CHANNEL_ID_LONG);
        mChannelType = getArguments().getInt(CHANNEL_TYPE);

        shimmerEffect = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_view_container);
        // The shimmer runs as a placeholder until the first feed response hides it in setFeedList
        // or the error listener does.
        shimmerEffect.startShimmerAnimation();

        noInternet = (RelativeLayout) rootView.findViewById(R.id.no_internet_connection);
        noItens = (LinearLayout) rootView.findViewById(R.id.no_feed);
        privateChannel = (LinearLayout) rootView.findViewById(R.id.private_channel);
        newPushesButton = (LinearLayout) rootView.findViewById(R.id.newPushesButton);

        newPushesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls up, hides the button and the badge, then reloads page 0 as a refresh so
                // the list is replaced rather than appended to.
                scrollListViewToTop();
                newPushesButton.setVisibility(View.GONE);
                refresh = true;
                clearBadgeCount();
                loadDataFromApi(0);
            }
        });


        // Retries the first page from the no-connection panel.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDataFromApi(0);
            }
        });

        // Hides the empty-feed panel before retrying; setFeedList shows it again if the reload is
        // still empty.
        noItens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noItens.setVisibility(View.GONE);
                loadDataFromApi(0);
            }
        });

        layout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the load as a refresh, so the current list stays visible under the spinner
                // until setFeedList clears it and stops the spinner.
                refresh = true;
                shimmerEffect.setVisibility(View.GONE);
                loadDataFromApi(0);
            }
        });

        // Holder looks up views under rootView, so it must be created after the inflate in
        // onCreateView.
        mHolder = new Holder(rootView);

        mCardsList = new ArrayList<>();
        mModels = new ArrayList<>();

        loadDataFromApi(0);

        mHolder.adapter = new ListFeedArrayAdapter(getContext(), mModels, mHolder.feedListView);
        mHolder.feedListView.setAdapter(mHolder.adapter);

        mHolder.container.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        // setNestedScrollingEnabled exists only from Lollipop on; it is enabled only for channel
        // timelines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mChannelId > 0) {
                mHolder.feedListView.setNestedScrollingEnabled(true);
            }
        }

        mHolder.feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the header with cards and theme, which opens nothing.
                if (pos != 0) {
                    // We subtract 1 because the position includes the header
                    Intent pushDetailIntent = PushDetailActivity.getActivityIntent(getContext(), mModels.get(pos - 1).getPushId(), null);
                    getContext().startActivity(pushDetailIntent);
                }
            }
        });

        mHolder.feedListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Returns true in every case; the page loaded is mNextPage, not the page number
                // passed in by the listener.
                if (mAlreadyLoadedFirstPage) {
                    loadDataFromApi(mNextPage);
                }
                return true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // Any scroll hides the new-pushes button once the first row is visible again.
                setVisibilityNewPushesButton(false);
            }
        });
    }

    /**
     * Each pass scrolls up by the last visible position times 1000 pixels over 1500 ms and
     * schedules itself again 100 ms later, until the first visible position is 0. For example,
     * with row 12 the last visible one, a pass scrolls 12000 pixels up.
     */
    private void scrollListViewToTop() {
        if (mHolder != null && mHolder.feedListView != null) {
            final Handler handler = new Handler();
            // keeps scrolling up until the first item is visible
            handler.post(new Runnable() {
                public void run() {
                    if (mHolder.feedListView.getFirstVisiblePosition() != 0) {
                        int dx = mHolder.feedListView.getLastVisiblePosition() * 1000;
                        mHolder.feedListView.smoothScrollBy(-dx, 1500);
                        handler.postDelayed(this, 100);
                    }
                }
            });
        }
    }

    /**
     * With isNotificated true the button is shown only when the list is scrolled away from the
     * top, and hidden at the top, where the reload shows the new items directly. With false it is
     * only ever hidden, at the top.
     */
    private void setVisibilityNewPushesButton(boolean isNotificated) {
        if (isNotificated) {
            if (isAdded() && mHolder.feedListView != null && mHolder.feedListView.getFirstVisiblePosition() != 0) {
                newPushesButton.setVisibility(View.VISIBLE);
            } else if (mHolder.feedListView.getFirstVisiblePosition() == 0) {
                newPushesButton.setVisibility(View.GONE);
            }
        } else {
            if (isAdded() && mHolder.feedListView != null && mHolder.feedListView.getFirstVisiblePosition() == 0) {
                newPushesButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels pending general-timeline requests by tag before reloading page 0 as a refresh.
     * Channel requests use SEARCH_VOLLEY_TAG and are not canceled here.
     */
    public void refreshFeedFromPushNotification() {
        refresh = true;
        VolleyHelper.getRequestQueue().cancelAll(REFRESH_VOLLEY_TAG);
        setVisibilityNewPushesButton(true);
        loadDataFromApi(0);
    }

    /**
     * Requests one page of cards for the general timeline; the result goes to responseCards and is
     * applied only when the feed has also arrived.
     */
    private void loadCardsPage(int pageNumber) {
        loadedCards = false;

        Response.Listener<GetCardDTO> listener = new Response.Listener<GetCardDTO>() {

            @Override
            public void onResponse(GetCardDTO cards) {

                // The result is ignored when the fragment is detached or its activity is
                // finishing, so loadedCards stays false and this load is never applied.
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    loadedCards = true;
                    responseCards = cards;

                    if (loadedFeed) {
                        generalSuccessListener();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flag is set even on failure, so a feed response that arrives afterwards
                // still calls generalSuccessListener, with no cards of an earlier load.
                loadedCards = true;
                responseCards = null;

                // A RetringTokenError skips the log, the toast and the generalSuccessListener
                // call; the flag and the null result set above still hold.
                if (!(error instanceof RetringTokenError)) {
                    DebugLog.e("ERRO", error.toString());
                    if (loadedFeed) {
                        generalSuccessListener();
                    }
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {

                        Toast toast = Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_server), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        };

        // The request is tagged with a fresh Object, so neither of the cancelAll calls in this
        // class reaches it.
        MyPushServicesHelper.getUnreadCards(pageNumber, PAGE_SIZE, listener, errorListener, new Object());
    }

    /**
     * pageNumber 0 resets the paging state (both loaded flags, mNextPage, mPushId) and, for the
     * general timeline, requests cards too; later pages fetch only the feed and keep the cards as
     * they are.
     */
    private void loadDataFromApi(int pageNumber) {
        if (Utils.isConnectInternet(getActivity())) {
            if (pageNumber == 0) {
                loadedFeed = false;
                loadedCards = false;
                mNextPage = 0;
                mPushId = 0;
                mAlreadyLoadedFirstPage = false;
                if (mChannelId == 0) {
                    loadCardsPage(mCurrentCardPage);
                }
            }

            noInternet.setVisibility(View.GONE);

            // A first load that is not a refresh replaces the list and header with the shimmer;
            // refresh loads and later pages keep the current content visible.
            if (!refresh && pageNumber == 0) {
                shimmerEffect.setVisibility(View.VISIBLE);
                mHolder.feedListView.setVisibility(View.GONE);
                mHolder.cardsHolder.setVisibility(View.GONE);
                mHolder.themeHolder.setVisibility(View.GONE);
            }

            // Channel timelines never show cards or the theme, and are the only requests that
            // carry the search filter mFilter.
            if (mChannelId > 0) {
                mHolder.cardsHolder.setVisibility(View.GONE);
                mHolder.themeHolder.setVisibility(View.GONE);
                MyPushServicesHelper.getPushesUserTimeLineWithChannelId(pageNumber, PAGE_SIZE, mChannelId, mFilter, mPushId, listenerSuccessGetPushes, errorListener, SEARCH_VOLLEY_TAG);
            } else {
                MyPushServicesHelper.getPushesUserTimeLine(pageNumber, PAGE_SIZE, mPushId, listenerSuccessGetPushes, errorListener, REFRESH_VOLLEY_TAG);
            }

        } else {
            // With an empty list the no-connection panel replaces it; with items already shown, a
            // toast keeps them visible.
            if (mModels.size() == 0) {
                mHolder.feedListView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            } else {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT);
                toast.show();
            }
            // Stops the pull-to-refresh spinner, since no response will arrive to stop it.
            if (refresh) {
                layout.setRefreshing(false);

                refresh = false;
            }
        }
    }

    /**
     * Same effect as updateBadgeCount, but it uses the application instance, so it also works when
     * the response arrives after the fragment was detached.
     */
    private void sendBroadCast(int newMessages) {
        SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(),
                "UNREAD_PUSHES_COUNT", newMessages);

        Intent broadcastIntent = new Intent("FEED_LIST_IS_UPDATED");
        LocalBroadcastManager.getInstance(MyPushApplication.getInstance()).sendBroadcast(broadcastIntent);
    }

    private Response.Listener<Integer> getUnreadPushesCountSuccessListener = new Response.Listener<Integer>() {
        @Override
        public void onResponse(Integer unreadPushesCount) {
            sendBroadCast(unreadPushesCount);
        }
    };

    private Response.ErrorListener getUnreadPushesCountErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            MyPushServicesHelper.parseErrorResponse(error, TAG);
        }
    };

    /**
     * Counts new entries and broadcasts the count. With mLastFeedIdSeen 100 and response ids 105,
     * 103, 100, 98: mRecentFeedId is 105, two ids are above 100, so 2 is broadcast. The very first
     * response sets mLastFeedIdSeen to its top id, so it counts nothing.
     */
    private Response.Listener<List<RecentFeedEntity>> listenerSuccessGetPushes = new Response.Listener<List<RecentFeedEntity>>() {
        @Override
        public void onResponse(List<RecentFeedEntity> feeds) {
            loadedFeed = true;
            responseFeed = feeds;

            if (feeds.size() > 0) {
                mRecentFeedId = feeds.get(0).getId();
                int newFeedsCount = 0;

                if (mLastFeedIdSeen == 0) {
                    mLastFeedIdSeen = feeds.get(0).getId();
                }

                if (mLastFeedIdSeen < mRecentFeedId) {
                    for (RecentFeedEntity feed : feeds) {
                        if (mLastFeedIdSeen < feed.getId()) {
                            newFeedsCount++;
                        }
                    }

                    // The seen id advances only while the fragment is visible, so a hidden tab
                    // counts the same entries as new again on its next loads.
                    if (isVisible()) {
                        mLastFeedIdSeen = mRecentFeedId;
                    }

                    sendBroadCast(newFeedsCount);
                }
            }

            // Channel timelines do not load cards
            if (mChannelId > 0) {
                // This sets the flag so that the feed response alone completes the load.
                loadedCards = true;
            }

            // If the cards response has not arrived yet, its listener calls generalSuccessListener
            // later.
            if (loadedCards) {
                generalSuccessListener();
            }
        }
    };

    /**
     * Handles feed request errors: stops the spinner and the shimmer, then shows a server-error
     * toast when online or the no-connection panel when offline. loadedFeed stays false, so a
     * cards response for the same load does not apply anything.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                if (!(error instanceof RetringTokenError)) {
                    DebugLog.e("ERRO", error.toString());
                    if (refresh) {
                        layout.setRefreshing(false);
                        refresh = false;
                    }
                    shimmerEffect.setVisibility(View.GONE);
                    if (Utils.isConnectInternet(getActivity())) {
                        Toast toast = Toast.makeText(getContext().getApplicationContext(), getContext().getResources().getString(R.string.error_server), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        noInternet.setVisibility(View.VISIBLE);
                        shimmerEffect.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // the fragment may already be detached
            }
        }
    };

    /**
     * Shows a tap target in the middle of the screen. Tapping it chains the toolbar coach mark,
     * stores COACH_MARKS_02 as true so later first pages skip the fake card, and removes the fake
     * card.
     */
    private void showCoachMarksCards() {
        TapTarget target = CoachMarks.getCoachMarksBoundsInCenter(getActivity(), R.drawable.touch_cards, getString(R.string.coachMarksMsg02), 1);

        TapTargetView.showFor(getActivity(), target, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                showCoachMarksToolBar();
                SharedPreferencesHelper.saveBooleanInSharedPreferences(getActivity(), "COACH_MARKS_02", true);
                removeFakeCard();
            }
        });

        Log.e(TAG, "showCoachMarksCards()");
    }

    /**
     * Relies on the host activity layout containing the tabbed toolbar with the near-me menu item.
     */
    private void showCoachMarksToolBar() {
        Toolbar tb = (Toolbar) getActivity().findViewById(R.id.activityMainTabbedToolbar);
        CoachMarks.showCoachMarksToolbar(getActivity(), tb, R.drawable.near_me, R.id.menu_main_tabbed_nearme, getString(R.string.coachMarksMsg03));

        Log.e(TAG, "showCoachMarksToolBar()");
    }

    /**
     * Builds a PUSH-type placeholder card with ids 0 and a localized text; generalSuccessListener
     * puts it first in the cards list while the cards coach mark is shown.
     */
    private CardEntity fakeCardEntity() {
        CardEntity card = new CardEntity();
        card.setCardType(CardEntity.CardType.PUSH.ordinal());
        card.setExtra(getString(R.string.text_fake_card));
        card.setPushId(0);
        card.setLiked(true);
        card.setSubscribed(true);
        card.setId(0);
        return card;
    }

    /**
     * Relies on the fake card still being at index 0 of mCardsList, then refreshes the counter and
     * rebuilds the swipe view from the adapter.
     */
    private void removeFakeCard() {
        mCardsList.remove(0);

        mHolder.cardsCounter.setText(getStringCardsCounter());
        mHolder.cardsSwipeView.removeAllViewsInLayout();
        mHolder.arrayAdapter.notifyDataSetChanged();

        Log.e(TAG, "removeFakeCard()" + mCardsList.size());
    }
    /* PARTE IMPORTANTE PARA MANIPULAR A LISTA DO FEED E DO SWIPE FLING ADAPTER VIEW */

    private void generalSuccessListener() {
        try {
            // Read before the flag is set, so only the first applied response of a page-0 load
            // counts as the first page.
            boolean firstPage = !mAlreadyLoadedFirstPage;
            mAlreadyLoadedFirstPage = true;
            // Incremented for every applied response, so the next endless-scroll load asks for the
            // following page.
            mNextPage++;

            setFeedList(responseFeed);

            // Cards are applied only with the first page; later pages only append feed items.
            if (firstPage) {
                // The stored value is true once the cards coach mark has been completed; then the
                // cards are set as received. Otherwise, with at least one card, a fake card is
                // inserted first and the coach mark shown; with no cards, setCards is not called
                // at all.
                boolean isFirstRun = SharedPreferencesHelper.getBooleanFromSharedPreferences(getContext(), "COACH_MARKS_02");
                if (isFirstRun) {
                    setCards(responseCards);
                } else {
                    if (responseCards != null && responseCards.getCards().size() > 0) {
                        responseCards.getCards().add(0, fakeCardEntity());
                        setCards(responseCards);
                        showCoachMarksCards();
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from applying the responses are only printed, so a failure here leaves
            // the list as it was.
            e.printStackTrace();
        }
    }

    /**
     * Fling listener of the card stack: the swipe view first calls removeFirstObjectInAdapter,
     * then one of the exit callbacks with the removed card.
     */
    private SwipeFlingAdapterView.onFlingListener cardsListerner = new SwipeFlingAdapterView.onFlingListener() {

        @Override
        public void removeFirstObjectInAdapter() {
            // this is the simplest way to delete an object from the Adapter (/AdapterView)

            if (mCardsList.size() > 0) {
                //saving the element remove to use after.
                AUX_ITEM = mCardsList.remove(0);
                mHolder.arrayAdapter.notifyDataSetChanged();
            }


        }

        @Override
        public void onLeftCardExit(Object dataObject) {
            // A left swipe reports the card as marked to the service; both listeners ignore the
            // result. The counter is read from mCardsList, which no longer contains the card.
            final CardItem cardItem = (CardItem) dataObject;

            Response.Listener<Boolean> listenerClearAll = new Response.Listener<Boolean>() {

                @Override
                public void onResponse(Boolean response) {

                }
            };

            Response.ErrorListener fakeErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };

            mHolder.cardsCounter.setText(getStringCardsCounter());
            dismissCardView();
            MyPushServicesHelper.markedCards(cardItem.mCardId, UserDbHelper.getUser().getId(), listenerClearAll, fakeErrorListener, new Object());
        }

        @Override
        public void onRightCardExit(Object dataObject) {
            // A right swipe adds the removed card back at the end, so that card returns after the
            // others.
            if (AUX_ITEM != null) {
                mCardsList.add(AUX_ITEM);
                mHolder.cardsCounter.setText(getStringCardsCounter());
            }

            dismissCardView();

        }

        @Override
        public void onAdapterAboutToEmpty(int itemsInAdapter) {

        }

        @Override
        public void onScroll(float scrollProgressPercent) {
            DebugLog.e(TAG, "onScroll = " + scrollProgressPercent);
            // U CAN USE THIS TO APPLY ANIMATOR IN RIGHT AND LEFT OF THE CARD VIEW
        }
    };

    /**
     * Close action of a card: for every card still in mCardsList it updates the counter, calls
     * dismissCardView and reports the card as marked, then fades the header out over 100 ms; the
     * header becomes GONE when the animation ends.
     */
    private View.OnClickListener onCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCardsList != null) {
                mHolder.container.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                for (CardItem card : mCardsList) {
                    Response.Listener<Boolean> listenerClearAll = new Response.Listener<Boolean>() {

                        @Override
                        public void onResponse(Boolean response) {

                        }
                    };

                    Response.ErrorListener fakeErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    };

                    mHolder.cardsCounter.setText(getStringCardsCounter());
                    dismissCardView();
                    MyPushServicesHelper.markedCards(card.mCardId, UserDbHelper.getUser().getId(), listenerClearAll, fakeErrorListener, new Object());
                }
                animationFadeOut(100);
            }
        }
    };

    /**
     * Applies the cards response only on the general timeline and only while attached. A non-null
     * list replaces mCardsList and the adapter of the swipe view; the theme banner is built from
     * the first theme.
     */
    private void setCards(GetCardDTO cardDTO) {
        if (isAdded() && mChannelId == 0) {
            if (cardDTO != null && cardDTO.getCards() != null) {
                mCardsList = new ArrayList<CardItem>();
                // An empty list replaces mCardsList with an empty one, so the else branch hides
                // the header.
                if (cardDTO.getCards().size() > 0) {
                    mHolder.cardsHolder.setVisibility(View.VISIBLE);
                    if (mModels.size() > 0) {
                        // The primary color background is used only when the feed has items under
                        // the cards.
                        mHolder.container.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }

                    CardItem item;
                    for (CardEntity cardEntity : cardDTO.getCards()) {
                        item = cardBuilder(cardEntity);
                        if (item != null) {
                            item.setOnCloseClick(onCloseClick);

                            mCardsList.add(item);
                        }
                    }


                    //Refresh em todos os cards
                    mHolder.cardsSwipeView.removeAllViewsInLayout();
                    // A new adapter is created each time, since mCardsList is a new list object.
                    mHolder.arrayAdapter = new CardsAdapter(getContext(), mCardsList);
                    mHolder.cardsSwipeView.setFlingListener(cardsListerner);
                    mHolder.cardsSwipeView.setAdapter(mHolder.arrayAdapter);

                    mHolder.arrayAdapter.notifyDataSetChanged();
                } else {
                    if (mCardsList.size() <= 0) {
                        mHolder.cardsHolder.setVisibility(View.GONE);
                        mHolder.container.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                    }
                }

                mHolder.cardsCounter.setText(getStringCardsCounter());
                // The back card is shown with two or more cards; dismissCardView hides it once one
                // card remains.
                if (mCardsList.size() > 1) {
                    mHolder.cardBackground.setVisibility(View.VISIBLE);
                }
            } else {
                mHolder.container.setBackgroundColor(getResources().getColor(R.color.colorBackground));

            }

            if (cardDTO != null && cardDTO.getThemes() != null) {
                if (cardDTO.getThemes().size() > 0) {
                    mHolder.themeHolder.setVisibility(View.VISIBLE);

                    mHolder.themeHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the link of the first theme in the list held by cardDTO.
                            initWebView(cardDTO.getThemes().get(0).getLink());
                        }
                    });

                    mHolder.schemeTitle.setText(cardDTO.getThemes().get(0).getHeader());
                    mHolder.schemeContent.setText(cardDTO.getThemes().get(0).getBody());
                    // The background is loaded without reading or writing the memory cache and
                    // without storing it on disk, so it is fetched on every load; on error a
                    // bundled drawable is shown.
                    Picasso picasso = Picasso.with(getContext());
                    picasso.load(cardDTO.getThemes().get(0).getBackgroundUrl()).priority(Picasso.Priority.HIGH).
                            memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                            networkPolicy(NetworkPolicy.NO_STORE).into(mHolder.imageBackground, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            mHolder.imageBackground.setImageResource(R.drawable.teste_malandro);
                        }
                    });

                } else {

                    if (cardDTO.getThemes().size() <= 0) {
                        mHolder.themeHolder.setVisibility(View.GONE);
                    }

                }
            } else {

                // A missing response or theme list hides the banner.
                mHolder.themeHolder.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Maps the card type ordinal to its item class; only USER cards receive the swipe view.
     * Unknown types return null, and setCards skips them.
     */
    private CardItem cardBuilder(CardEntity cardEntity) {
        CardItem card = null;

        if (cardEntity.getCardType() == CardEntity.CardType.CHANNEL.ordinal()) {
            card = new CardChannelItem(getContext(), cardEntity);

        } else if (cardEntity.getCardType() == CardEntity.CardType.PUSH.ordinal()) {
            card = new CardPushItem(getContext(), cardEntity);

        } else if (cardEntity.getCardType() == CardEntity.CardType.SERVICE.ordinal()) {
            card = new CardServiceItem(getContext(), cardEntity);

        } else if (cardEntity.getCardType() == CardEntity.CardType.USER.ordinal()) {
            card = new CardUserItem(getContext(), cardEntity, mHolder.cardsSwipeView);

        }

        return card;
    }

    /**
     * Appends the built items to mModels, clearing the adapter first on a refresh, then sets
     * mPushId from the first entry and switches between the list and the empty panels. Entries of
     * unknown push type are skipped.
     */
    private void setFeedList(List<RecentFeedEntity> response) {
        if (isAdded()) {

            if (refresh) {
                mHolder.adapter.clear();
            }

            FeedItem itemView;
            for (RecentFeedEntity aResponse : response) {

                itemView = feedItemBuilder(aResponse);
                if (itemView != null) {
                    mModels.add(itemView);
                    // Fake entries hide the more action.
                    itemView.setHideMoreAction(aResponse.isFake());
                    itemView.setNotNotification(aResponse.getPush().getNotNotification());
                }
            }

            mHolder.adapter.notifyDataSetChanged();

            // The push id of the first entry is sent as mPushId with the next request.
            if (response != null && response.size() > 0 && response.get(0) != null) {
                mPushId = response.get(0).getPush().getId();
            }

            // A normal load hides the shimmer and shows the list; a refresh stops the spinner and
            // ends refresh mode.
            if (!refresh) {
                shimmerEffect.setVisibility(View.GONE);
                mHolder.feedListView.setVisibility(View.VISIBLE);
            } else {
                layout.setRefreshing(false);
                refresh = false;
            }

            // An empty feed shows the private-channel panel for private channels and the
            // empty-feed panel for the others, both replacing the list.
            if (mModels.size() == 0 && isAdded()) {
                mHolder.feedListView.setVisibility(View.GONE);

                if (mChannelType == ChannelEntityDto.CHANNEL_TYPE_PRIVATE) {
                    privateChannel.setVisibility(View.VISIBLE);
                } else {
                    noItens.setVisibility(View.VISIBLE);
                }

                mHolder.container.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            } else {
                mHolder.feedListView.setVisibility(View.VISIBLE);
                noItens.setVisibility(View.GONE);
                privateChannel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Maps the push type ordinal to an item class: TEXT and HTML both use FeedTextItem, and
     * unknown types return null.
     */
    private FeedItem feedItemBuilder(RecentFeedEntity recentFeedEntity) {
        FeedItem feed = null;

        if (recentFeedEntity.getPush().getPushType() == FeedItem.FeedType.TEXT.ordinal()) {
            feed = new FeedTextItem(getContext(), recentFeedEntity);
        } else if (recentFeedEntity.getPush().getPushType() == FeedItem.FeedType.HTML.ordinal()) {
            feed = new FeedTextItem(getContext(), recentFeedEntity);
        } else if (recentFeedEntity.getPush().getPushType() == FeedItem.FeedType.IMAGE.ordinal()) {
            feed = new FeedImageItem(getContext(), recentFeedEntity);
        } else if (recentFeedEntity.getPush().getPushType() == FeedItem.FeedType.AUDIO.ordinal()) {
            feed = new FeedAudioItem(getContext(), recentFeedEntity);
        } else if (recentFeedEntity.getPush().getPushType() == FeedItem.FeedType.VIDEO.ordinal()) {
            feed = new FeedVideoItem(getContext(), recentFeedEntity);
        }

        if (feed != null) {
            // A missing channel name is shown as empty.
            String channelName = recentFeedEntity.getPush().getChannelName();
            // A channel name is shown in upper case, e.g. news becomes NEWS.
            feed.channelName = channelName != null ? channelName.toUpperCase() : "";
            feed.feedTitle = recentFeedEntity.getPush().getHeader();
            feed.publisher = recentFeedEntity.getPush().getPublisherUserName();
            feed.pushHash = recentFeedEntity.getPush().getHash();
            feed.url = MyPushServicesHelper.getChannelAvatarUrl(recentFeedEntity.getPush().getChannelId());

            // Feed type 0 allows only sharing; any other type allows comment, like and share.
            if (recentFeedEntity.getFeedType() == 0) {
                feed.showCommentAction = false;
                feed.showLikeAction = false;
                feed.showShareAction = true;
            } else {
                feed.showCommentAction = true;
                feed.showLikeAction = true;
                feed.showShareAction = true;
            }
        }

        return feed;
    }

    /**
     * The first resume only records the time. Later resumes reload once the gap reaches two whole
     * minutes: toMinutes truncates, so 2 min 59 s gives 2 and reloads, while 1 min 59 s gives 1
     * and keeps the old timestamp.
     */
    private void verifyNewPushs() {
        if (mLastOnRefreshCalled == null) {
            mLastOnRefreshCalled = new Date();
        } else {
            Date endDate = new Date();
            long duration = endDate.getTime() - mLastOnRefreshCalled.getTime();
            long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);

            if (diffInMinutes >= NUMBER_OF_MINS_TO_REFRESH_ON_RESUME) {
                refreshFeedFromPushNotification();
                mLastOnRefreshCalled = new Date();
            }
        }
    }

    /**
     * Faz a chamada para o filtro de busca
     *
     * @param text String que será pesquisada
     */
    public void searchQuery(String text) {
        // The filter is stored even when the text is too short, and the next channel request sends
        // it.
        mFilter = text;
        mPushId = 0;
        String mCurrentSearchText = text.trim();

        if (mCurrentSearchText.length() >= MIN_CHARACTERS_TO_START_SEARCH) {
            VolleyHelper.getRequestQueue().cancelAll(SEARCH_VOLLEY_TAG);
            refresh = true;
            loadDataFromApi(0);
        }

        // The list is cleared in every case; with text below the minimum no reload follows, so the
        // list stays empty.
        mHolder.adapter.clear();
        mHolder.adapter.notifyDataSetChanged();
    }

    /* CARDS SWIPE */

    public void dismissCardView() {
        if (mCardsList.size() == 0) {
            mHolder.container.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            animationFadeOut(300);
        } else if (mCardsList.size() == 1) {
            mHolder.cardBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the card header from fully opaque to transparent with an accelerating curve, then sets
     * it to GONE when the animation ends.
     */
    private void animationFadeOut(long time) {
        /* ANIMAÇÃO E REMOÇÃO CARDBACKGROUND */
        Animation fadeOut = new AlphaAnimation(1, 0);  // AlphaAnimation
        // (0 to 1.0) (1 to 0.0)
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(time);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHolder.cardsHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        mHolder.cardsHolder.startAnimation(fadeOut);
    }

    /**
     * Builds the counter text, e.g. 3 cards give "3 " followed by the plural string, and 1 card
     * uses the singular one.
     */
    private String getStringCardsCounter() {
        return new StringBuilder()
                .append(mCardsList.size())
                .append(" ")
                .append(getContext().getString(mCardsList.size() == 1 ? R.string.v2_card_singular_updates : R.string.v2_card_pural_updates))
                .toString();
    }

    /**
     * URLs ending in pdf, in any letter case, open through an app chooser; all others open in
     * PushWebView with menu items shown.
     */
    private void initWebView(String url) {

        if (url.toLowerCase().endsWith("pdf")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Intent intent = Intent.createChooser(browserIntent, getContext().getString(R.string.complete_with));

            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext().getApplicationContext(), PushWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("showMenuItems", true);
            getContext().startActivity(intent);
        }
    }

    /**
     * Finds the first adapter item with this push id, requests its status, then updates its like
     * and comment fields and redraws that row. Id 0, the default when the broadcast extra is
     * missing, is ignored. The row index is captured when the request is sent.
     */
    private void updatePushComments(long pushId) {

        if (pushId != 0) {
            for (int i = 0; i < mHolder.adapter.getCount(); i++) {
                final FeedItem item = mHolder.adapter.getItem(i);
                if (pushId == item.mPushId) {
                    final int index = i;
                    ArrayList<Long> pushesId = new ArrayList<>();
                    pushesId.add(pushId);

                    Response.Listener<List<PlaceLikeComment>> statusListener = new Response.Listener<List<PlaceLikeComment>>() {
                        @Override
                        public void onResponse(List<PlaceLikeComment> response) {
                            if (response != null && response.size() > 0) {
                                PlaceLikeComment status = response.get(0);

                                item.mPushCommented = status.isCommented();
                                item.mPushLiked = status.isLiked();
                                item.mCommentCounter = status.getComments();
                                item.mLikeCounter = status.getLikes();

                                mHolder.adapter.updateViewAt(index, item);
                            }
                        }
                    };

                    Response.ErrorListener statusErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error", "Error");
                        }
                    };

                    MyPushServicesHelper.getPushesById(pushesId, statusListener, statusErrorListener, new Object());
                    break;
                }
            }
        }
    }

    /*
       * **************************************************************************************
       * NOTIFICATIONS
       */
    private void subscribeNotifications() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_REFRESH_TIMELINE");
        intentFilter.addAction("BROADCAST_NEW_PUSH_RECEIVED");
        intentFilter.addAction("BROADCAST_PUSH_REMOVED");
        intentFilter.addAction("BROADCAST_TIMELINE_CLEARED");
        intentFilter.addAction("BROADCAST_PUSH_COMMENTED");

        // Uses getActivity, so this needs an attached fragment, which holds during onCreate.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                mBroadcastReceiver, intentFilter);
    }

    private void unsubscribeNotifications() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Dispatches the subscribed local broadcasts; BROADCAST_REFRESH_TIMELINE is received but does
     * nothing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("BROADCAST_REFRESH_TIMELINE".equals(action)) {

            } else if ("BROADCAST_NEW_PUSH_RECEIVED".equals(action)) {
                long channelId = intent.getLongExtra("EXTRA_NEW_PUSH_RECEIVED_CHANNELID", 0);

                // The general timeline reloads for a push from any channel; a channel timeline
                // only for its own channel. With mChannelId 7, extra 7 reloads and extra 9 is
                // ignored.
                if ((mChannelId > 0 && mChannelId == channelId) || mChannelId == 0) {
                    refreshFeedFromPushNotification();
                }
            } else if ("BROADCAST_PUSH_REMOVED".equals(action)) {
                long pushId = intent.getLongExtra("EXTRA_PUSH_REMOVED_PUSHID", 0);
                // The adapter removes the item of this push id from the list.
                mHolder.adapter.removePushFromList(pushId);
            } else if ("BROADCAST_TIMELINE_CLEARED".equals(action)) {
                refreshFeedFromPushNotification();
            } else if ("BROADCAST_PUSH_COMMENTED".equals(action)) {
                long pushId = intent.getLongExtra("EXTRA_PUSH_COMMENTED_PUSHID", 0);
                updatePushComments(pushId);
            }
        }
    };

    /**
     * Shows the likes dialog of a push. While attached it uses the host activity's fragment
     * manager, falling back to the static manager of MyPushMainTabbedActivity; when detached, only
     * the static manager is used, and nothing is shown if it is null.
     */
    public void showDialog(long pushId, int likeCounter) {
        if (!isAdded()) {
            if (MyPushMainTabbedActivity.fragmentManager != null) {
                PushLikeListDialogFragment fragment = new PushLikeListDialogFragment();
                fragment.pushId = pushId;
                fragment.likesCounter = likeCounter;
                fragment.setCancelable(true);
                fragment.show(MyPushMainTabbedActivity.fragmentManager, null);
            }
        } else {
            if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                PushLikeListDialogFragment fragment = new PushLikeListDialogFragment();
                fragment.pushId = pushId;
                fragment.likesCounter = likeCounter;
                fragment.setCancelable(true);
                fragment.show(getActivity().getSupportFragmentManager(), null);
            } else if (MyPushMainTabbedActivity.fragmentManager != null) {
                PushLikeListDialogFragment fragment = new PushLikeListDialogFragment();
                fragment.pushId = pushId;
                fragment.likesCounter = likeCounter;
                fragment.setCancelable(true);
                fragment.show(MyPushMainTabbedActivity.fragmentManager, null);
            }
        }
    }

    /**
     * Holds the views of the feed list and of its header.
     */
    private class Holder {

        /**
         * View of the list header, which holds the card stack, its counter and the theme banner.
         */
        public final View listViewHeader;
        public final TextView cardsCounter;
        public final ImageView imageBackground;
        public final RelativeLayout container;
        public final SwipeFlingAdapterView cardsSwipeView;
        public final ListView feedListView;
        public final RelativeLayout themeHolder;
        public final LinearLayout cardsHolder;
        public final TextView schemeTitle;
        public final TextView schemeContent;
        public final View cardBackground;
        /**
         * Set by initView; arrayAdapter is null until setCards first builds a non-empty card list.
         */
        public ListFeedArrayAdapter adapter;
        public CardsAdapter arrayAdapter;

        public Holder(View rootView) {
            // Inflated without a parent, because the ListView adds it as a header below.
            listViewHeader = ((LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_main_feed_list_header, null);

            feedListView = (ListView) rootView.findViewById(R.id.activityFeedListView);
            themeHolder = (RelativeLayout) listViewHeader.findViewById(R.id.fragmentMainFeedListHeaderSchemaThemeLinearLayout);
            cardsHolder = (LinearLayout) listViewHeader.findViewById(R.id.fragmentMainFeedListHeaderCardsLinearLayout);

            // Added in the constructor, which initView runs before setAdapter; older Android
            // versions require header views to be added before the adapter is set.
            feedListView.addHeaderView(listViewHeader);

            cardsCounter = (TextView) listViewHeader.findViewById(R.id.counter);
            // The container is found in the fragment root through the outer field, not in the
            // header.
            container = (RelativeLayout) MainFeedFragment.this.rootView.findViewById(R.id.container);
            cardsSwipeView = (SwipeFlingAdapterView) listViewHeader.findViewById(R.id.fragmentMainFeedListHeaderSwipeFlingAdapterView);

            schemeTitle = (TextView) listViewHeader.findViewById(R.id.schemeTitle);
            schemeContent = (TextView) listViewHeader.findViewById(R.id.schemeContent);

            imageBackground = (ImageView) listViewHeader.findViewById(R.id.v2ThemeBackgroundImage);

            cardBackground = listViewHeader.findViewById(R.id.backgroundCard);

        }
    }

}
