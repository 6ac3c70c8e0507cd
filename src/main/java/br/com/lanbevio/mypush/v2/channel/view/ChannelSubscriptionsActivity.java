/*
 * Displays channel subscription items in a ListView under a custom toolbar, using generated
 * placeholder entries. onCreate creates the list and hands it to the adapter in initView, then
 * setDataFake appends twenty items to that same list. A row tap shows a short toast with the
 * item's name.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.channel.adapter.ChannelSubscriptionsItemArrayAdapter;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelSubscriptionsItem;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;

import java.util.ArrayList;
import java.util.List;

public class ChannelSubscriptionsActivity extends MyPushGenericActivity {

    private List<ChannelSubscriptionsItem> mChannelList;
    private ListView mListView;
    private ChannelSubscriptionsItemArrayAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_channel_subscriptions);
        setMyPushCustomToolbar(R.id.activityChannelSubscriptionsToolbar);
        // This must run before initView, since the adapter and the click listener both use this
        // list reference.
        mChannelList = new ArrayList<>();
        initView();
        setDataFake(20);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.activityChannelSubsListView);
        mAdapter = new ChannelSubscriptionsItemArrayAdapter(this, R.layout.v2_fragment_channel_subscriptions_item, mChannelList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The tapped position is used directly as an index into mChannelList, so the list
                // order must match the rows.
                Toast.makeText(getApplicationContext(), mChannelList.get(position).getName(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setDataFake(int numChannel) {

        String description = "description channel " +
                "description channel " +
                "description channel " +
                "description channel " +
                "description channel";

        for (int i = 0; i < numChannel; i++) {
            // For index i the item is named "Channel Name i" and carries i*20000 and i*10000. For
            // i = 5 that gives 100000 and 50000. Every item shares the same description and a null
            // first argument.
            ChannelSubscriptionsItem item = new ChannelSubscriptionsItem(
                    null,
                    "Channel Name " + i,
                    description,
                    i * 20000,
                    i * 10000
            );
            mChannelList.add(item);
        }
    }

}
