/*
 * Shows the recent channels feed in a swipe-to-refresh list and keeps it in step with the channel
 * manager. onCreateView inflates the layout and wires the refresh listener, and onActivityCreated
 * then builds the adapter and controller. onResume reloads the feed, registers for manager
 * callbacks and resumes image loading, and onPause undoes the same steps. A successful recent-feed
 * change refreshes the adapter and sends a local broadcast about the message counter. The context
 * menu labels a pin or unpin entry for the selected channel and passes each chosen action to the
 * controller.
 */
package br.com.lanbevio.mypush.channel.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.ChannelManagerListener;
import br.com.lanbevio.mypush.channel.adapter.UserFeedAdapter;
import br.com.lanbevio.mypush.channel.controller.ChannelManagerListRefresh;
import br.com.lanbevio.mypush.channel.controller.RecentFragmentController;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;

import com.squareup.picasso.Picasso;
import com.dorrotro.android.data.Application;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends Fragment implements ChannelManagerListener{
    public static final String ARG_OBJECT = "RecentChannelsfragment";
    private View rootView;
    private int totalPushes;
    private SwipeRefreshLayout swipeLayout;
    private ChannelManagerListRefresh listRefresh;
    /**
     * Used both as the broadcast action and as the value of its "message" extra.
     */
    public static final String TOTAL_MESSAGE_COUNTER_UPDATE = "totalMessagesUpdate";
    public static final String MESSAGE_CHANNEL_CLEARED = "clearedMessagesChannel";
    public UserFeedAdapter userFeedAdapter;
    public ListView listView;
    /**
     * Channel id the context menu acts on: onCreateContextMenu loads the channel by it, and the
     * mark-read action passes it to the controller.
     */
    public Long itemIdSelected;
    public Toolbar toolbar;
    public UserEntity user;
    /**
     * Cached by onCreateContextMenu so that the pin action in onContextItemSelected uses the same
     * channel the menu title was built for.
     */
    public ChannelEntity channel;
    public RecentFragmentController mHomeController;

    public RecentFragment() {
    }

    public static Fragment newInstance() {
        return new RecentFragment();
    }

    /**
     * Sent through the app-local LocalBroadcastManager, so only receivers registered in this
     * process for this action see it.
     */
    public void broadcastNumberOfMessagesIntent() {
        Intent intent = new Intent(TOTAL_MESSAGE_COUNTER_UPDATE);
        intent.putExtra("message", TOTAL_MESSAGE_COUNTER_UPDATE);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //init controller
        userFeedAdapter = new UserFeedAdapter(getActivity(), new ArrayList<ChannelEntity>());

        // Built here rather than in onCreateView because the adapter it receives is created only
        // at this point.
        mHomeController = new RecentFragmentController(this, userFeedAdapter);
    }

    @Override
    public void onPause() {
        // Pausing every request tagged with the adapter's tag stops image work while hidden;
        // onResume resumes the same tag.
        Picasso.with(getActivity()).pauseTag(userFeedAdapter.PICASSO_TAG);
        // Unregistering means onDataChanged is not called while the fragment is paused.
        Application.getInstance().removeUIListener(ChannelManagerListener.class, this);
        listRefresh.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the feed on every resume, so changes that happened while unregistered still
        // appear without waiting for a callback.
        userFeedAdapter.refresh(ChannelManager.getInstance().getAllRecentChannelsFeed());
        Application.getInstance().addUIListener(ChannelManagerListener.class, this);
        listRefresh.onResume();
        Picasso.with(getActivity()).resumeTag(userFeedAdapter.PICASSO_TAG);
    }

    public void initView() {
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout_recent);
        // This refresher is bound to the recent-feed data type, the same type onDataChanged
        // filters on.
        listRefresh = new ChannelManagerListRefresh(swipeLayout,DataType.RECENT_CHANNELS_FEED);

        swipeLayout.setOnRefreshListener(listRefresh);
        user = UserDbHelper.getUser();
    }

    @Override
    public void onDataChanged(DataType type, boolean error) {
        // Reacts only to successful changes of the recent feed. Failed updates and other data
        // types are ignored.
        if (type == DataType.RECENT_CHANNELS_FEED && !error)
        {
            // The whole feed is read again from the manager and replaces the adapter contents,
            // rather than applying a delta.
            List<ChannelEntity> channels = ChannelManager.getInstance().getAllRecentChannelsFeed();
            userFeedAdapter.refresh(channels);
            broadcastNumberOfMessagesIntent();
        }
    }

    @Override
    public void onDataStartedChanging(DataType type) {

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_list, menu);

        MenuItem item = menu.findItem(R.id.add_to_favorite);

        // The lookup is repeated each time the menu opens, so the label reflects the channel's
        // current pin state.
        channel = ChannelDbHelper.getChannelById(itemIdSelected);

        String title;
        // The title is the pin or unpin label, a space, then the channel name.
        if(!channel.isPinChannel()) {
            title = getResources().getString(R.string.pin_channel);
            title = title + " " + channel.getName();
        }
        else{
            title = getResources().getString(R.string.unpin_channel);
            title = title + " " + channel.getName();
        }
        item.setTitle(title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        switch (item.getItemId()) {
            case R.id.delete_recent:
                // Unlike the other actions, this one passes no channel id to the controller.
                mHomeController.clearChannelUserFeeds();
                break;
            case R.id.set_message_read:
                mHomeController.setAllMessagesRead(itemIdSelected);
                break;
            case R.id.add_to_favorite:
                mHomeController.pinChannel(channel);
                break;
        }
        // Returning false regardless of the item lets normal context menu processing continue
        // after the controller call.
        return false;
    }

    /**
     * Same pattern as the counter broadcast, using the channel-cleared action as both action and
     * extra.
     */
    public void sendEditChannelBroadcast() {
        Intent intent = new Intent(MESSAGE_CHANNEL_CLEARED);
        intent.putExtra("message", MESSAGE_CHANNEL_CLEARED);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

}
