/*
 * Holds a channels fragment and its list adapter behind a click listener whose onClick takes no
 * action.
 */
package br.com.lanbevio.mypush.owner.controller;

import android.app.Fragment;
import android.view.View;

import br.com.lanbevio.mypush.channel.adapter.ChannelAdapterListView;
import br.com.lanbevio.mypush.owner.view.MyChannelsFragment;

public class MyChannelsFragmentController extends Fragment implements View.OnClickListener {

    private MyChannelsFragment mMyChannelsFragment;

    private ChannelAdapterListView mAdapter;

    /**
     * Only stores the two references; no listeners are registered and no views are touched here.
     */
    public MyChannelsFragmentController(MyChannelsFragment myChannelsFragment, ChannelAdapterListView channelAdapterListView) {
        this.mMyChannelsFragment = myChannelsFragment;
        this.mAdapter = channelAdapterListView;

    }

    @Override
    public void onClick(View view) {

    }
}
