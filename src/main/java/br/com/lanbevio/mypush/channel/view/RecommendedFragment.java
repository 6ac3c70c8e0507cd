/*
 * Shows recommended channels in a pinned-section list under a single "Canais" header, refreshed by
 * swipe or by channel manager callbacks. onCreateView inflates the layout and binds swipe refresh
 * to the recommended-channels type. onActivityCreated then creates the adapter and controller and
 * asks the controller to build the list view. onResume and successful onDataChanged calls rebuild
 * the item list from the manager and hand it to the adapter, and onPause stops the callbacks.
 */
package br.com.lanbevio.mypush.channel.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.ChannelManagerListener;
import br.com.lanbevio.mypush.channel.controller.ChannelManagerListRefresh;
import br.com.lanbevio.mypush.channel.controller.RecommendedFragmentController;
import br.com.lanbevio.mypush.channel.controller.RecommendedItem;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.ChannelItem;
import br.com.lanbevio.mypush.channel.model.TitleItem;

import com.dorrotro.android.data.Application;

import java.util.ArrayList;
import java.util.List;

public class RecommendedFragment extends Fragment implements ChannelManagerListener{
    public View rootView;
    private SwipeRefreshLayout swipeLayout;
    private ChannelManagerListRefresh listRefresh;
    private RecommendedAdapterListView adapter;
    public RecommendedFragmentController mController;
    public RecommendedFragment() {
    }

    public static Fragment newInstance() {
        return new RecommendedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedcanais, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onPause() {
        // Stops callbacks and the refresher while paused; onResume registers them again.
        Application.getInstance().removeUIListener(ChannelManagerListener.class, this);
        listRefresh.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header goes first because the adapter's refresh starts a new section at each item
        // without an image.
        List<ChannelEntity> channels = ChannelManager.getInstance().getAllRecommendedChannels();
        List<RecommendedItem> reccomendedItems = new ArrayList<>();
        TitleItem channelsTitle = new TitleItem("Canais");
        reccomendedItems.add(channelsTitle);
        for (ChannelEntity channel : channels) {
            // Each channel becomes a list item built from its name, description and id.
            RecommendedItem item = new ChannelItem(channel.getName(),channel.getDescription(),channel.getId());
            reccomendedItems.add(item);
        }
        adapter.refresh(reccomendedItems);

        Application.getInstance().addUIListener(ChannelManagerListener.class, this);
        listRefresh.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //init adapter
        adapter = new RecommendedAdapterListView(getActivity(), new ArrayList<RecommendedItem>());

        //init controller
        mController = new RecommendedFragmentController(this, adapter);
        // Called after the adapter exists, since the controller was given that adapter.
        mController.createListView();

    }

    private void initView() {

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout_recommended);
        // Tied to the same data type that onDataChanged filters on.
        listRefresh = new ChannelManagerListRefresh(swipeLayout, DataType.RECOMMENDED_CHANNELS);

        swipeLayout.setOnRefreshListener(listRefresh);

    }

    @Override
    public void onDataChanged(DataType type, boolean error) {
        // Reacts only to successful changes of recommended channels. Failed updates are ignored.
        if (type == DataType.RECOMMENDED_CHANNELS && !error)
        {
            // Rebuilds the same header-plus-channels list as onResume and replaces the adapter
            // contents with it.
            List<ChannelEntity> channels = ChannelManager.getInstance().getAllRecommendedChannels();
            List<RecommendedItem> reccomendedItems = new ArrayList<>();
            TitleItem channelsTitle = new TitleItem("Canais");
            reccomendedItems.add(channelsTitle);
            for (ChannelEntity channel : channels) {
                RecommendedItem item = new ChannelItem(channel.getName(),channel.getDescription(),channel.getId());
                reccomendedItems.add(item);
            }
            adapter.refresh(reccomendedItems);
        }
    }

    @Override
    public void onDataStartedChanging(DataType type) {

    }
}
