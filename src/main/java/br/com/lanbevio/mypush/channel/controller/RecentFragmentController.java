/*
 * Wires the recent-channels ListView of a RecentFragment to a UserFeedAdapter and handles the
 * actions on it. Clicks open the channel timeline, long clicks store the channel id for the
 * context menu, and flings pause image loading. It also filters by name, clears a channel's feed
 * on the server and then locally, toggles pinning and marks all messages read. Channel ids reach
 * it through the channel_id TextView that the adapter fills. The server calls run asynchronously:
 * a progress dialog is shown before each call and dismissed in the Volley listener callbacks.
 */
package br.com.lanbevio.mypush.channel.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.adapter.UserFeedAdapter;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.view.ChannelTimeLineView;
import br.com.lanbevio.mypush.channel.view.RecentFragment;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedDbHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment controller for Recent aka User's Feed
 */
public class RecentFragmentController {

    private RecentFragment mHome;
    private UserFeedAdapter userFeedAdapter;
    /**
     * Set only by setAllMessagesRead. It is separate from mHome.itemIdSelected, which the
     * long-click handler sets.
     */
    private Long itemIdSelected;
    private ChannelEntity channelSelected;
    private ProgressDialog progress;

    private ProgressDialog hideUserFeedsProgressDialog;

    public RecentFragmentController(RecentFragment recentFragment, UserFeedAdapter adapter) {
        mHome = recentFragment;
        userFeedAdapter = adapter;
        // findViewById runs on the fragment's activity, so the controller must be built after that
        // activity holds the list view.
        initViews();
    }

    /**
     * Init list and context menu actions
     */
    private void initViews() {
        mHome.listView = (ListView) mHome.getActivity().findViewById(R.id.userFeedListView);
        mHome.listView.setAdapter(userFeedAdapter);

        View emptyView = mHome.getActivity().findViewById(R.id.recentEmpty);
        mHome.listView.setEmptyView(emptyView);

        mHome.registerForContextMenu(mHome.listView);

        mHome.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false lets the long press carry on to the context menu registered
                // above.
                TextView idChannel = (TextView) view.findViewById(R.id.channel_id);
                mHome.itemIdSelected = Long.parseLong(idChannel.getText().toString());
                return false;
            }
        });

        mHome.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView idChannel = (TextView) view.findViewById(R.id.channel_id);
                Intent intent = new Intent(mHome.getActivity().getApplicationContext(), ChannelTimeLineView.class);
                // Passes the TextView's CharSequence, not a parsed long, as the extra.
                intent.putExtra("idChannel",idChannel.getText());
                mHome.startActivity(intent);

            }
        });

        mHome.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Picasso picasso = Picasso.with(mHome.getActivity());
                // Loads resume while the list is idle or dragged by touch, and pause in any other
                // state, such as a fling.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        picasso.resumeTag(userFeedAdapter.PICASSO_TAG);
                        break;
                    default:
                        picasso.pauseTag(userFeedAdapter.PICASSO_TAG);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
    }

    /**
     * Apply string filter to user's Recent Channels list
     *
     * @param newText
     */
    @SuppressLint("DefaultLocale")
    public void searchFor(String newText) {
        List<ChannelEntity> tempArrayList = new ArrayList<ChannelEntity>();
        // Names shorter than the query cannot contain it and are skipped. Matching is a
        // case-insensitive substring test in the default locale, so "new" matches "News Today" and
        // an empty query matches every channel.
        int textlength = newText.length();
        for (ChannelEntity c : ChannelManager.getInstance().getAllRecentChannelsFeed()) {
            if (textlength <= c.getName().length()) {
                if (c.getName().toLowerCase().contains(newText.toString().toLowerCase())) {
                    tempArrayList.add(c);
                }
            }
        }
        userFeedAdapter.refresh(tempArrayList);
    }

    /**
     * Display warning message for clean channel user's feed
     * On confirmation, hides all pushes of the selected channel on server
     * and removes them locally
     */
    public void clearChannelUserFeeds() {
        AlertDialog alertDialog = new AlertDialog.Builder(mHome.listView.getContext()).setPositiveButton(mHome.listView.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Without a user or a positive long-clicked id, OK just closes the dialog.
                if (mHome.user != null && mHome.itemIdSelected > 0) {

                    hideUserFeedsProgressDialog = new ProgressDialog(mHome.listView.getContext());
                    hideUserFeedsProgressDialog.setMessage(mHome.listView.getContext().getString(R.string.loading));
                    // Not cancelable, so it stays until the success or error callback dismisses
                    // it.
                    hideUserFeedsProgressDialog.setCancelable(false);
                    hideUserFeedsProgressDialog.show();

                    // Delete all user's feed from that channel
                    PushWebServiceHelper.setAllPushesHiddenFromChannel(mHome.listView.getContext(), mHome.itemIdSelected, mHome.user.getId()
                            , clearChannelUserFeedsSucessListener, setPushesHiddenErrorCallBack, null);
                }
            }
        }).setNegativeButton(mHome.listView.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // close dialog
            }
        }).create();
        // show warning message
        alertDialog.setTitle(mHome.listView.getContext().getString(R.string.warning));
        alertDialog.setMessage(mHome.listView.getContext().getString(R.string.dialog_message_clear_channel_feed));
        alertDialog.setCancelable(false);
        alertDialog.show();

        // changing alert title divider color
        View titleView = null;
        // getIdentifier returns 0 when the platform has no such id, and the divider recolor is
        // then skipped.
        int titleID = mHome.listView.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alertDialog.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(mHome.listView.getContext().getResources().getColor(R.color.light_grey));
        }
    }

    /* This action mode allows to add options into a Contextual Action Mode (CAB) */
    private ActionMode.Callback modeCallBack = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Options");
            mode.getMenuInflater().inflate(R.menu.about, menu);
            // The toolbar is hidden while the action mode is up and shown again in
            // onDestroyActionMode.
            mHome.toolbar.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mHome.toolbar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Show error message for MyPushWebService request error
     */
    public void ShowErrorResponseFromHideUserFeedService() {
        Toast.makeText(mHome.listView.getContext(), R.string.error_on_delete_userfeed, Toast.LENGTH_SHORT).show();
        // -1 marks that no feed or push is pending deletion.
        userFeedIdToDelete = -1L;
        pushIdToDelete = -1L;
    }

    public AuthErrorListener setPushesHiddenErrorCallBack = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            // The dialog is null if the request was never started from clearChannelUserFeeds.
            if (hideUserFeedsProgressDialog != null) {
                hideUserFeedsProgressDialog.dismiss();
            }
            ShowErrorResponseFromHideUserFeedService();
        }
    };

    private Long userFeedIdToDelete = -1L;
    private Long pushIdToDelete = -1L;

    /** Invoked when the pushes were successfully hidden on server, updating recent channels in local database*/
    private Response.Listener<String> clearChannelUserFeedsSucessListener = new Response.Listener<String>() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResponse(String responseUserFeeds) {
            // Only a body equal to "true", ignoring case, counts as success. The local recent feed
            // and pushes are deleted and the channel's recent flag is cleared before
            // reloadRecents, so the reload no longer finds the channel's feed.
            if (responseUserFeeds != null && responseUserFeeds.toLowerCase().equals("true")) {
                RecentFeedDbHelper.deleteAllRecentFeedFromChannel(mHome.itemIdSelected);
                // Deleta do banco local
                PushDbHelper.deleteAllPushFromChannel(mHome.itemIdSelected);
                ChannelEntity c = ChannelDbHelper.getChannelById(mHome.itemIdSelected);
                if (c != null) {
                    c.setRecent(false);
                    ChannelDbHelper.update(c);
                }
                ChannelManager.getInstance().reloadRecents();
                if (hideUserFeedsProgressDialog != null) {
                    hideUserFeedsProgressDialog.dismiss();
                }
                Toast.makeText(mHome.listView.getContext(), R.string.push_deleted, Toast.LENGTH_SHORT).show();
            } else {
                if (hideUserFeedsProgressDialog != null) {
                    hideUserFeedsProgressDialog.dismiss();
                }
                ShowErrorResponseFromHideUserFeedService();
            }
        }
    };

    public void pinChannel(ChannelEntity channel) {

        // The text reflects the state before the toggle below: a pinned channel gets the unpin
        // text.
        String message = channel.getName() + " " + (channel.isPinChannel() ? mHome.getResources().getString(R.string.unpin) : mHome.getResources().getString(R.string.pin));
        Toast.makeText(mHome.getActivity(), message, Toast.LENGTH_SHORT).show();
        // Toggles the flag in the database, then reloads recents so the pin icon in the rows is
        // updated.
        ChannelDbHelper.setUnsetPinned(channel.getId());
        ChannelManager.getInstance().reloadRecents();
    }

    private Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
        @Override
        public void onResponse(Boolean pushes) {
            // A zero count makes the adapter choose the read layout for this channel's row.
            channelSelected.setCount(0);
            ChannelDbHelper.update(channelSelected);
            ChannelManager.getInstance().reloadRecents();
            progress.dismiss();
            // The id of the messages channel is stored as a string resource. The broadcast is sent
            // only when the marked channel is that one.
            Long messageChannelId = Long.valueOf(mHome.getActivity().getResources().getString(R.string.main_toolbar_messages_id));
            if (messageChannelId.equals(itemIdSelected)) {
                mHome.sendEditChannelBroadcast();
            }
        }
    };

    private AuthErrorListener errorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            // Only closes the dialog. The channel count stays as it was.
            progress.dismiss();
        }
    };

    /**
     * Mark all messages of a channel as read
     *
     * @param itemIdSelected - id of the channel
     */
    public void setAllMessagesRead(Long itemIdSelected) {
        // The success listener reads these fields when the response arrives, so a second call
        // before then replaces them.
        this.itemIdSelected = itemIdSelected;
        channelSelected = ChannelDbHelper.getChannelById(itemIdSelected);
        progress = new ProgressDialog(mHome.getActivity());
        progress.setMessage(mHome.getActivity().getString(R.string.loading));
        progress.show();
        PushWebServiceHelper.markeAllPushAsRead(mHome.getActivity(), UserDbHelper.getUser().getId(), itemIdSelected, listener, errorListener, new Object());
    }
}
