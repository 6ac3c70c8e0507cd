/*
 * Hosts MyChannelsFragment in a container built in code and acts as its listener. The first
 * channel the user taps ends the activity with that channel as JSON, while Up ends it with no
 * result data.
 */
package br.com.lanbevio.mypush.channel.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.owner.view.MyChannelsFragment;

import com.google.gson.Gson;

/**
 * Picks one of the user's own channels; the chosen channel goes back as JSON under
 * SELECTED_CHANNELS_RESULT_KEY.
 */
public class SelectChannelsListActivity extends AppCompatActivity implements OnChannelsInteractionListener {

    public static final String SELECTED_CHANNELS_RESULT_KEY = "SelectChannelsListActivity.SelectedChannelsResultKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MyChannelsFragment.newInstance(this)).commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // No result was set on this path, so the caller gets the default RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isChannelSelected(long channelId) {
        // No channel is ever shown as already chosen.
        return false;
    }

    @Override
    public boolean onChannelSelected(Fragment selfWrapper, ChannelEntity channel) {
        Intent result = new Intent();
        // Gson writes every non-null, non-transient field, so the pending-like flag is left out
        // and services appears only when the channel has them.
        result.putExtra(SELECTED_CHANNELS_RESULT_KEY, new Gson().toJson(channel));
        setResult(RESULT_OK, result);
        finish();
        return true;
    }

    @Override
    public void onSelectionCleared() {
    }
}
