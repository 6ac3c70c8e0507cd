/*
 * Shows the user's subscribed channels in a list with pull-to-refresh. The adapter created here is
 * handed to SubscribeFragmentController, which the fragment pauses and resumes along with its
 * ChannelManagerListRefresh. Tapping a row opens ChannelTimeLineView for that channel's id.
 * Picasso requests tagged with the adapter's tag are paused in onPause and while the list flings,
 * and resumed otherwise.
 */
package br.com.lanbevio.mypush.channel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.ChannelManagerListener;
import br.com.lanbevio.mypush.channel.adapter.ChannelAdapterListView;
import br.com.lanbevio.mypush.channel.controller.ChannelManagerListRefresh;
import br.com.lanbevio.mypush.channel.controller.SubscribeFragmentController;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SubscribeFragment extends Fragment  {


	public static final String ARG_OBJECT = "Hommefragment";
	
	private View rootView;
	
	private ChannelAdapterListView subscribedChannelAdapter;

	/** Components */
	private SwipeRefreshLayout swipeLayout;
	public ListView listView;
	private ChannelManagerListRefresh listRefresh;
	
	public SubscribeFragmentController mSubscribeController;
	
	
	
	/**
	 * Static methods
	 */
	
	public static Fragment newInstance(Context context) {
		// The context argument is not used; a bare instance is returned.
		return new SubscribeFragment();
	}

	
	
	/**
	 * Overridden methods of Fragment class
	 */
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.subscribe_fragment, container, false);
		subscribedChannelAdapter = new ChannelAdapterListView(getActivity(), new ArrayList<>());
		// The controller gets the same adapter instance that initView attaches to the list, so
		// whatever the controller puts in the adapter is what the list shows.
		mSubscribeController = new SubscribeFragmentController(this, subscribedChannelAdapter);

		initView(rootView);
		return rootView;
	}


	@Override
	public void onPause() {
		// Image loading is paused before the controller and the refresher, and super.onPause runs
		// last. onResume runs the same steps in the reverse order.
		Picasso.with(getActivity()).pauseTag(subscribedChannelAdapter.PICASSO_TAG);
		mSubscribeController.onPause();
		listRefresh.onPause();
		super.onPause();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Relies on onCreateView having run first, because the controller and listRefresh are only
		// created there.
		mSubscribeController.onResume();
		listRefresh.onResume();
		Picasso.with(getActivity()).resumeTag(subscribedChannelAdapter.PICASSO_TAG);
		
	}

	@Override	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Other methods
	 */
	
	private void initView(View rootView) {
		/** SwipeRefreshLayout */
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout_subscribe);
		// The same refresher serves as the swipe listener and takes part in the fragment's pause
		// and resume calls, tied to the subscribed-channels data type.
		listRefresh = new ChannelManagerListRefresh(swipeLayout, ChannelManagerListener.DataType.SUBSCRIBED_CHANNELS);
		swipeLayout.setOnRefreshListener(listRefresh);
		
		/** ListView */
		listView = (ListView) rootView.findViewById(R.id.subscribeListView);
		listView.setAdapter(subscribedChannelAdapter);
		
		View emptyView = rootView.findViewById(R.id.subscribeEmpty);
		TextView emptyMessage = (TextView) emptyView.findViewById(R.id.emptyMessage);
		emptyMessage.setText(getActivity().getString(R.string.emptySubscribed));
		listView.setEmptyView(emptyView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            	TextView idChannel = (TextView) view.findViewById(R.id.channel_id);
            	
            	Intent intent = new Intent(getActivity().getApplicationContext(), ChannelTimeLineView.class);
            	// The raw CharSequence from the row's hidden id view is passed under the
            	// "idChannel" extra.
            	intent.putExtra("idChannel", idChannel.getText());
            	startActivity(intent);
            	
            }
        });
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				Picasso picasso = Picasso.with(getActivity());
				// Loads continue while the list is idle or dragged by touch and pause only while
				// it flings.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(subscribedChannelAdapter.PICASSO_TAG);
				}
				else {
					picasso.pauseTag(subscribedChannelAdapter.PICASSO_TAG);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
			}
		});
	}
}
