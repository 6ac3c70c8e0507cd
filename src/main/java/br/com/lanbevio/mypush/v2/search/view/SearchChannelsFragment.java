/*
 * Channels tab of the search screen: builds its list with a channel adapter and opens the channel
 * screen for a tapped result. Its instance is created through newInstance and kept by
 * SearchFragmentsManager.
 */
package br.com.lanbevio.mypush.v2.search.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.search.adapter.SearchChannelsArrayAdapter;

import com.velnenix.tech.instrumentation.log.DebugLog;

public class SearchChannelsFragment extends SearchGenericFragment {

    private static final String TAG = "SearchChannelsFragmentTAG";

    public static SearchChannelsFragment newInstance() {
        return new SearchChannelsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_search_channels, container, false);
        // The adapter starts with no list; results arrive later through the inherited search
        // callbacks.
        SearchChannelsArrayAdapter searchAdapter = new SearchChannelsArrayAdapter(getActivity(), 0, null);
        configureListViewLayoutAndActions(view, searchAdapter);
        return view;
    }

    @Override
    protected void onSearchItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
        DebugLog.e(TAG, "OnSearchItemClicked index:" + position);
        forceHideKeyboard();
        ChannelEntity selectedChannel = (ChannelEntity) mSearchAdapter.getItem(position);
        if (selectedChannel!= null) {
            String channelName = selectedChannel.getName();
            long channelId = selectedChannel.getId();
            Intent channelIntent = ChannelActivity.getActivityIntent(getContext(), channelName, channelId);
            getActivity().startActivity(channelIntent);
        }
    }
}
