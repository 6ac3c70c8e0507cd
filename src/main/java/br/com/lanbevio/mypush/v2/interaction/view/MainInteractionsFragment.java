package br.com.lanbevio.mypush.v2.interaction.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.helper.ToastOrSnackBarMessageHelper;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.genericlist.EndlessScrollListener;
import br.com.lanbevio.mypush.v2.interaction.adapter.UserInteractionsDtoArrayAdapter;
import br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto;
import br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionExtrasDto;
import br.com.lanbevio.mypush.v2.main.view.MainGenericFragment;
import br.com.lanbevio.mypush.v2.util.MyPushLocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.widget.PullRefreshLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's interactions, fetched PAGE_SIZE at a time by endless scroll and reloaded from
 * page 0 by pull-to-refresh.
 */
public class MainInteractionsFragment extends MainGenericFragment {
    private final String TAG = "MainInteractionsFragment";

    public UserInteractionsDtoArrayAdapter mAdapter;
    private ListView mInteractionsListView;
    private ArrayList<UserInteractionDto> mInteractionsList;
    private ShimmerFrameLayout shimmerEffect;
    private RelativeLayout mNoInternetRelativeLayout;
    private LinearLayout mNoInteractionsLinearLayout;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Set by pull-to-refresh. The next success or failure clears it. While it is set, page 0 drops
     * the current rows instead of showing the shimmer.
     */
    private boolean refresh = false;
    private List<Long> failList;

    /**
     * Sent as the page size of every request, so a page of 10 rows may shrink after filtering.
     */
    private final int PAGE_SIZE = 10;

    public static MainInteractionsFragment newInstance() {
        return new MainInteractionsFragment();
    }

    public MainInteractionsFragment() {
        mInteractionsList = new ArrayList<UserInteractionDto>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_main_interactions, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentReselected() {

    }

    public void updateBadgeCount(int interactionsUnreadCount) {
        SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(), "UNREAD_INTERACTIONS_COUNT", interactionsUnreadCount);
        MyPushLocalBroadcastManager.broadcastUpdateBadges(getContext());
        DebugLog.e(TAG, "interactionsUnreadCount: " + interactionsUnreadCount);
    }

    /**
     * Never goes below zero. updateBadgeCount saves the same value again and broadcasts it.
     */
    public void decrementBadgeCount() {
        int currentUnreadCount = SharedPreferencesHelper.getIntegerInSharedPreferences(getContext(), "UNREAD_INTERACTIONS_COUNT");
        if (currentUnreadCount > 0) {
            SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(), "UNREAD_INTERACTIONS_COUNT", currentUnreadCount - 1);
            updateBadgeCount(currentUnreadCount - 1);
        }
    }

    public interface OnInteractionListener {
        void OnInteractionListener(Uri uri);
    }

    private void initView(View view) {
        shimmerEffect = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        shimmerEffect.startShimmerAnimation();

        mNoInternetRelativeLayout = (RelativeLayout) view.findViewById(R.id.no_internet_connection);
        mNoInteractionsLinearLayout = (LinearLayout) view.findViewById(R.id.fragmentMainInteractionsNoInteractionsLinearLayout);

        // Tapping the offline panel retries from the first page.
        mNoInternetRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInteractions(0);
            }
        });

        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.fragmentMainInteractionsPullRefreshLayout);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = true;
                loadInteractions(0);
            }
        });

        // The adapter below wraps this same list, so rows added in onResponse appear after
        // notifyDataSetChanged.
        mInteractionsList = new ArrayList<UserInteractionDto>();
        mInteractionsListView = (ListView) view.findViewById(R.id.fragmentMainInteractionsListView);

        // Runs before mAdapter is assigned. Volley delivers its callbacks on the main thread after
        // this method returns, so onResponse sees the adapter.
        loadInteractions(0);
        mAdapter = new UserInteractionsDtoArrayAdapter(getActivity(), R.layout.v2_fragment_main_interaction_item, mInteractionsList, this);
        mInteractionsListView.setAdapter(mAdapter);
        mInteractionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getActivity().getApplicationContext(), mInteractionsList.get(position).getExtras(), Toast.LENGTH_SHORT).show();
            }
        });

        mInteractionsListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // loadInteractions counts pages from 0.
                loadInteractions(page - 1);
                return true;
            }
        });
    }

    public void refreshFromPushNotification() {
    }

    private void loadInteractions(int page) {
        if (Utils.isConnectInternet(getActivity())) {
            mNoInternetRelativeLayout.setVisibility(View.GONE);

            // The refresh branch clears rows only if the adapter exists. This does not happen on
            // the first call from initView, when mAdapter is still null.
            if (refresh) {
                if (mAdapter != null) {
                    mAdapter.clear();
                }
            } else if (!refresh && page == 0) {
                shimmerEffect.setVisibility(View.VISIBLE);
                mNoInteractionsLinearLayout.setVisibility(View.GONE);
            }

            MyPushServicesHelper.getUserInteractions(page, PAGE_SIZE, new Response.Listener<List<UserInteractionDto>>() {
                @Override
                public void onResponse(List<UserInteractionDto> response) {
                    // Ids of interactions whose extras could not be parsed; their status is updated on the server
                    failList = new ArrayList<>();
                    // Interactions of unsupported types are dropped and not reported in failList.
                    for (UserInteractionDto interaction : response) {
                        if (isInteractionSupported(interaction.getInteractionType())) {

                            try {
                                // fromJson returns null for a null string, which the null check
                                // below catches without an exception.
                                Gson gson = new GsonBuilder().serializeNulls().create();
                                UserInteractionExtrasDto extras = gson.fromJson(interaction.getExtras(), UserInteractionExtrasDto.class);
                                interaction.setDeserializedExtras(extras);

                                if (interaction.getDeserializedExtras() == null) {
                                    DebugLog.e("Unable to deserialize interaction extra Json: ", "In progress");
                                }
                            } catch (Exception e) {
                                DebugLog.e("Unable to deserialize interaction extra Json: ", e.getMessage());
                            }

                            // Extras that are missing or unparseable keep the interaction off the
                            // list and send its id for a status update.
                            if (interaction.getDeserializedExtras() != null) {
                                mInteractionsList.add(interaction);
                            } else {
                                failList.add(interaction.getId());
                            }
                        }
                    }

                    mAdapter.notifyDataSetChanged();

                    // The refresh path leaves the shimmer as it is, because a refresh never shows
                    // it.
                    if (!refresh) {
                        shimmerEffect.setVisibility(View.GONE);
                        mInteractionsListView.setVisibility(View.VISIBLE);
                        mNoInteractionsLinearLayout.setVisibility(View.GONE);
                    } else {
                        pullRefreshLayout.setRefreshing(false);
                        refresh = false;
                    }

                    // Also shown when every row of the response failed or was unsupported.
                    if (mInteractionsList.size() == 0) {
                        mNoInteractionsLinearLayout.setVisibility(View.VISIBLE);
                    }

                    // Fire-and-forget: both outcomes are only logged, and no ids are retried.
                    if (failList.size() > 0) {
                        MyPushServicesHelper.updateUserInteractionStatus(failList, new Response.Listener<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {
                                DebugLog.d("MainInteractionsFragment", "Updated interactions successfully.");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DebugLog.d("MainInteractionsFragment", "Error updating interactions status.");
                            }
                        }, "MainInteractionsFragment");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    shimmerEffect.setVisibility(View.GONE);
                    mNoInteractionsLinearLayout.setVisibility(View.VISIBLE);
                    pullRefreshLayout.setRefreshing(false);
                    refresh = false;

                    // getActivity and getResources need the fragment to be attached. The view
                    // changes above run regardless.
                    if (isAdded()) {
                        ToastOrSnackBarMessageHelper.makeLongMessageAndShow(
                                getActivity(),
                                getActivity().findViewById(R.id.fragmentMainInteractionsMainFrameLayout),
                                getResources().getString(R.string.main_interactions_fragment_no_interactions_error_text));
                    }
                }
            }, TAG);
        } else {
            // With nothing loaded, the offline panel replaces the list. With rows already shown,
            // only a toast appears, so they stay visible.
            if (mInteractionsList.size() == 0) {
                mInteractionsListView.setVisibility(View.GONE);
                mNoInteractionsLinearLayout.setVisibility(View.GONE);
                mNoInternetRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
            }

            if (refresh) {
                pullRefreshLayout.setRefreshing(false);
                refresh = false;
            }
        }
    }

    /**
     * Every current constant is listed, so only null returns false. A constant added to the enum
     * is unsupported until it is listed here.
     */
    private boolean isInteractionSupported(UserInteractionDto.InteractionType interactionType) {
        // Types unknown to the enum are deserialized as null
        if (interactionType == null) {
            return false;
        }
        boolean supported;
        switch (interactionType) {
            case CHANNEL_SUBSCRIBED:
            case CHANNEL_LIKED:
            case CHANNEL_PUSH_LIKED:
            case CHANNEL_PUSH_COMMENT:
            case CHANNEL_PUSH_SHARED:
            case PUSH_RECEIVED:
            case EMAIL_TO_PUSH:
            case SHARED_NEWS:
            case PUSH_MESSAGE:
            case COMMENT_ON_COMMENTED_PUSH:
            case COMMENT_ON_LIKED_PUSH:
            case CPF_REQUESTED:
                supported = true;
                break;
            default:
                supported = false;
                break;
        }

        return supported;
    }

    /**
     * The ids come from the adapter, which collects them.
     */
    public List<Long> getReadInteractions() {
        return mAdapter.userInteractionsToUpdate;
    }
}
