/*
 * Shows the signed-in user's own channels in a list that is filled from the network. onAttach
 * requires the host activity to implement OnChannelsInteractionListener. onActivityCreated then
 * builds an empty adapter, wires the list in initView and calls loadChannels. loadChannels shows a
 * spinner in the empty view and requests the owner's channels. On success it parses the JSON array
 * with Gson and appends each channel whose status is not INACTIVATE. Item taps go to the listener,
 * whose answer picks the row background, and Picasso avatar loading pauses or resumes with the
 * scroll state.
 */
package br.com.lanbevio.mypush.owner.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.adapter.ChannelAdapterListView;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.channel.view.OnChannelsInteractionListener;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.DateDeserializer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class MyChannelsFragment extends ListFragment {

    /**
     * Status value of channels that are left out of the list when a response is parsed.
     */
    public static final int INACTIVATE = 0;

    /**
     * Static, so one tag object is shared by the requests of every instance of this fragment.
     */
    public static final Object VOLLEY_TAG = new Object();

    private OnChannelsInteractionListener mOnChannelsInteractionListener;

    private View rootView;

    private TextView emptyMessage;

    private ProgressBar emptyProgress;

    /**
     * Assigned in onActivityCreated; onPause and the list callbacks read it and rely on that
     * having run.
     */
    private ChannelAdapterListView adapter;

    /**
     * The context argument is ignored; each call returns a new fragment with no arguments set.
     */
    public static Fragment newInstance(Context context) {
        return new MyChannelsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initView can find the empty-state container once the activity exists.
        rootView = inflater.inflate(R.layout.owner_fragment, container, false);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows with a clearer message, since item clicks and onSelectionCleared call this
        // listener.
        try {
            mOnChannelsInteractionListener = (OnChannelsInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChannelsInteractionListener");
        }
    }

    @Override
    public void onPause() {
        // Cancels avatar loads carrying the adapter's tag so they do not finish into a paused
        // screen.
        Picasso.with(getActivity()).cancelTag(adapter.PICASSO_TAG);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts empty; loadChannels appends rows when the response arrives.
        adapter = new ChannelAdapterListView(getActivity(), new ArrayList<ChannelEntity>());

        // initView must run before loadChannels, because showProgress uses the message and spinner
        // widgets that initView looks up.
        initView(rootView);
        loadChannels();
    }

    private void initView(View rootView) {
        getListView().setAdapter(adapter);
        View emptyView = rootView.findViewById(R.id.emptyContainter);
        emptyMessage = (TextView) emptyView.findViewById(R.id.emptyMessage);
        emptyMessage.setText(R.string.dont_have_channels);
        emptyProgress = (ProgressBar) emptyView.findViewById(R.id.emptyProgress);
        // The container holds both the message and the progress bar, so while the list has no rows
        // it shows whichever one showProgress left visible.
        getListView().setEmptyView(emptyView);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelEntity channel = adapter.getItem(position);
                // True from the listener gives the row the unread selector background, false the
                // read one.
                boolean selected = mOnChannelsInteractionListener.onChannelSelected(MyChannelsFragment.this, channel);

                LinearLayout content = ((LinearLayout) view.findViewById(R.id.contact_list_item));

                // Skipped when the row layout has no such container.
                if (content != null) {
                    content.setBackgroundResource(selected ? R.drawable.channel_list_selector_unread : R.drawable.channel_list_selector_read);
                }
            }
        });
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Picasso picasso = Picasso.with(getActivity());
                // Loads continue while idle or while a finger drags the list, and pause in any
                // other state, which for a list is a fling.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        picasso.resumeTag(adapter.PICASSO_TAG);
                        break;
                    default:
                        picasso.pauseTag(adapter.PICASSO_TAG);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * The listener is told first, then the list's checked items are cleared.
     */
    private void onSelectionCleared() {
        mOnChannelsInteractionListener.onSelectionCleared();
        getListView().clearChoices();
    }

    /**
     * True shows only the spinner, false only the message.
     */
    private void showProgress(boolean progress) {
        emptyMessage.setVisibility(progress ? View.GONE : View.VISIBLE);
        emptyProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    public void loadChannels() {
        DebugLog.v("loadChannels()", "Load channels!");
        showProgress(true);

        Response.Listener<JSONArray> requestSuccessListener = new Response.Listener<JSONArray>() {

            public void onResponse(JSONArray response) {
                // Dates go through DateDeserializer. The anonymous TypeToken keeps the
                // List<ChannelEntity> element type, which erasure would otherwise lose.
                Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();

                Type listType = new TypeToken<List<ChannelEntity>>() {
                }.getType();

                List<ChannelEntity> channelFeed = gson.fromJson(response.toString(), listType);

                // Rows are appended, not replaced, so a second loadChannels adds to the existing
                // ones. For statuses 1, 0 and 2, two channels are added.
                for (ChannelEntity myChannel : channelFeed) {
                    if (myChannel.getStatus() != INACTIVATE) {
                        adapter.add(myChannel);
                    }
                }

                adapter.notifyDataSetChanged();

                showProgress(false);
            }
        };
        // The error path only hides the spinner; existing rows stay, and an empty list then shows
        // the no-channels message.
        AuthErrorListener errorListener = new AuthErrorListener() {
            public void onAuthErrorResponse(VolleyError error) {
                showProgress(false);
            }
        };

        // The request is keyed by the stored user's id and tagged with the shared VOLLEY_TAG.
        ChannelWebServiceHelper.getOwnerChannel(getActivity(), UserDbHelper.getUser().getId(), requestSuccessListener, errorListener, VOLLEY_TAG);
    }
}
