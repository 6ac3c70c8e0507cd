/*
 * Builds its layout in code: a vertical root with a SlidingTabLayout above a ViewPager.
 * OwnerPagerAdapter fills the pager's pages and is given the support fragment manager. The
 * activity acts as the OnChannelsInteractionListener, and selecting a channel starts
 * ChannelTimeLineView instead of marking a selection.
 */
package br.com.lanbevio.mypush.owner.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.controller.ChannelTimeLineController;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.view.ChannelTimeLineView;
import br.com.lanbevio.mypush.channel.view.OnChannelsInteractionListener;
import br.com.lanbevio.mypush.owner.adapter.OwnerPagerAdapter;
import br.com.lanbevio.mypush.util.SlidingTabLayout;

/**
 * The user's own channels and places, in two tabs; a channel opens its timeline.
 */
public class OwnerListActivity extends AppCompatActivity implements OnChannelsInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        SlidingTabLayout tabs = new SlidingTabLayout(this);
        root.addView(tabs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewPager pager = new ViewPager(this);
        // The pager gets an id before its adapter is set. Fragment pages are attached to their
        // container by id, so a pager without one cannot host the adapter's fragments.
        pager.setId(R.id.pager);
        root.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
        pager.setAdapter(new OwnerPagerAdapter(this, getSupportFragmentManager()));
        tabs.setViewPager(pager);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow simply finishes this activity, returning to whatever screen lies below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isChannelSelected(long channelId) {
        // No channel is ever shown as selected here, because each pick opens a separate screen.
        return false;
    }

    @Override
    public boolean onChannelSelected(Fragment selfWrapper, ChannelEntity channel) {
        Intent intent = new Intent(this, ChannelTimeLineView.class);
        // The channel id is passed as a String, not a long, so the receiving screen must read it
        // as a String extra under ID_CHANNEL_KEY.
        intent.putExtra(ChannelTimeLineController.ID_CHANNEL_KEY, String.valueOf(channel.getId()));
        startActivity(intent);
        return false;
    }

    @Override
    public void onSelectionCleared() {
    }
}
