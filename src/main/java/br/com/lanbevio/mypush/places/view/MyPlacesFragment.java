/*
 * Lists the places the user owns. onCreateView inflates the layout, creates an empty adapter,
 * wires the list in initView and then calls loadPlaces. loadPlaces shows a spinner in the empty
 * view and requests the owner's places tagged with VOLLEY_TAG. On success the adapter is
 * refreshed; on an auth error the spinner is only hidden. Picasso image loads that use the
 * adapter's tag are paused during a fling and cancelled on pause. A broadcast receiver reloads the
 * list on a "PLACE_EDITED" message and is exposed through a getter and setter, since this class
 * does not register it.
 */
package br.com.lanbevio.mypush.places.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.places.adapter.PlaceAdapter;
import br.com.lanbevio.mypush.places.model.PlaceEntity;
import br.com.lanbevio.mypush.places.model.PlacesWebServiceHelper;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment of places.
 * <p>
 * Shows the places owned by the user.
 *
 */
public class MyPlacesFragment extends Fragment
{

    /**
     * One shared object tags every request that loadPlaces sends, across all instances of this
     * fragment.
     */
    public static final Object VOLLEY_TAG = new Object();

    public ListView listView;

    private PlaceAdapter adapter;
    private TextView emptyMessage;
    private ProgressBar emptyProgress;

    // Reloads the places when a "PLACE_EDITED" message is received.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the exact text "PLACE_EDITED" triggers a reload; any other message is ignored.
            String message = intent.getStringExtra("message");

            if (message.equals("PLACE_EDITED")) {
                loadPlaces();
            }
        }
    };

    private View rootView;

    /**
     * Creates the fragment instance given context.
     *
     */
    public static Fragment newInstance(Context context) {
        return new MyPlacesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        rootView = inflater.inflate(
                R.layout.owner_fragment, container, false);

        // The adapter starts empty. It must exist before initView attaches it to the list and
        // before loadPlaces fills it.
        adapter = new PlaceAdapter(getActivity(), new ArrayList<PlaceEntity>());
        initView(rootView);
        // Must come after initView, because showProgress uses the empty-view widgets that initView
        // looks up.
        loadPlaces();

        return rootView;
    }

    @Override
    public void onPause() {
        //Avoid memory leaks cancelling image requests
        Picasso.with(getActivity())
                .cancelTag(adapter.PICASSO_TAG);
        // Cancels every pending image request that carries the adapter's Picasso tag before the
        // fragment pauses.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View rootView) {
        // Uses the platform list id, so the layout must declare its ListView with
        // android.R.id.list.
        this.listView = (ListView)rootView.findViewById(android.R.id.list);

        listView.setAdapter(adapter);

        View emptyView = rootView.findViewById(R.id.emptyContainter);
        emptyMessage = (TextView)emptyView.findViewById(R.id.emptyMessage);
        emptyMessage.setText(R.string.dont_have_places);
        emptyProgress = (ProgressBar)emptyView.findViewById(R.id.emptyProgress);

        // The list shows this container while the adapter is empty, and showProgress switches
        // between the message and the spinner inside it.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes the adapter directly, which holds because no header views
                // are added to this list.
                Intent intent = PlaceActivity.
                        getActivityIntent(getActivity(), adapter.getItem(position).getName(),
                                adapter.getItem(position).getId());

                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                final Picasso picasso = Picasso.with(getActivity());
                // Images keep loading while idle or while the finger drags the list, and pause
                // only during a fling.
                if (scrollState == SCROLL_STATE_IDLE ||
                        scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag(adapter.PICASSO_TAG);
                } else {
                    picasso.pauseTag(adapter.PICASSO_TAG);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {}
        });
    }

    /**
     * Exactly one of the message and the spinner is visible at any time.
     */
    private void showProgress(boolean progress) {
        emptyMessage.setVisibility(progress ? View.GONE : View.VISIBLE);
        emptyProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    public void loadPlaces() {
        showProgress(true);

        DebugLog.v("loadPlaces()", "Load places!");
        Response.Listener<List<PlaceEntity>> requestSuccessListener = new Response.Listener<List<PlaceEntity>>() {
            @Override
            public void onResponse(List<PlaceEntity> response) {
                showProgress(false);
                // The adapter receives the server list only after the spinner is hidden, so an
                // empty response leaves the empty message showing.
                adapter.refresh(response);
            }
        };

        AuthErrorListener errorListener = new AuthErrorListener() {
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                // On an auth error the empty message returns and the adapter keeps whatever items
                // it already had.
                showProgress(false);
            }
        };

        PlacesWebServiceHelper.getOwnerPlace(getActivity(), requestSuccessListener, errorListener, VOLLEY_TAG);
    }

    /**
     * Exposes the receiver so the code that hosts this fragment can register and unregister it.
     */
    public BroadcastReceiver getmMessageReceiver() {
        return mMessageReceiver;
    }

    public void setmMessageReceiver(BroadcastReceiver mMessageReceiver) {
        this.mMessageReceiver = mMessageReceiver;
    }
}
