/*
 * Decodes the channel from the intent and shows a MainFeedFragment for it in a container built in
 * code. A SearchView goes into the action bar as its custom view. Each change of the query text
 * passes straight to the fragment, and submitting only hides the keyboard.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.widget.FrameLayout;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.main.view.MainFeedFragment;

import com.google.gson.Gson;

/**
 * Searches the pushes of one channel (the "CHANNEL_SEARCH_EXTRA" extra, the channel as JSON): the
 * text typed in the action bar filters the channel's feed.
 */
public class ChannelSearchActivity extends MyPushGenericActivity {

    private MainFeedFragment mFeedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fragment transaction below needs a container with this id in the content view.
        container.setId(R.id.container);
        setContentView(container);

        // The extra must be present: Gson returns null for null input, and getId would then be
        // called on null.
        ChannelEntityDto channel = new Gson().fromJson(getIntent().getStringExtra("CHANNEL_SEARCH_EXTRA"), ChannelEntityDto.class);
        mFeedFragment = MainFeedFragment.newInstance(channel.getId(), "", channel.getType());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFeedFragment).commit();

        SearchView searchView = new SearchView(this);
        searchView.setIconified(false);
        searchView.setQueryHint(channel.getName());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                forceHideKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing can start before the fragment is attached, because commit is
                // asynchronous; queries made then are not passed on.
                if (mFeedFragment.isAdded()) {
                    mFeedFragment.searchQuery(newText);
                }
                return true;
            }
        });
        // getSupportActionBar must not be null here, since this activity sets up no toolbar of its
        // own.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(searchView);
    }
}
