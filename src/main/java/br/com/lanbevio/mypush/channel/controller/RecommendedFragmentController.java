/*
 * Sets up the recommended-channel list on the fragment's activity. It binds the given adapter to
 * the pinned-section list, sets an empty view, opens a channel timeline when a row is clicked, and
 * pauses Picasso image loads while the list flings. The constructor calls createListView at once,
 * so the activity must already hold views with ids R.id.list and R.id.recommendedEmpty when the
 * controller is built.
 */
package br.com.lanbevio.mypush.channel.controller;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.view.ChannelTimeLineView;
import br.com.lanbevio.mypush.channel.view.RecommendedAdapterListView;
import br.com.lanbevio.mypush.channel.view.RecommendedFragment;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.squareup.picasso.Picasso;

public class RecommendedFragmentController {

	private RecommendedFragment recommendedFragment;
	PinnedSectionListView listView;
	private RecommendedAdapterListView channelAdapter;

	public RecommendedFragmentController(RecommendedFragment recommendedFragment, RecommendedAdapterListView channelAdapterListView) {

		this.recommendedFragment = recommendedFragment;
		this.channelAdapter = channelAdapterListView;
		createListView();
	}

	public void createListView() {
		listView = (PinnedSectionListView) recommendedFragment.getActivity().findViewById(R.id.list);
		listView.setAdapter(channelAdapter);
		View emptyElement = recommendedFragment.getActivity().findViewById(R.id.recommendedEmpty);
		listView.setEmptyView(emptyElement);
		// The click handler reads the text of the clicked row's channel_id TextView and passes it
		// as the "idChannel" extra. If that view is missing or the fragment has no activity, a
		// NullPointerException is raised and caught, so the click is ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					TextView idChannel = ((TextView) view.findViewById(R.id.channel_id));
					Intent intent = new Intent(recommendedFragment.getActivity().getApplicationContext(), ChannelTimeLineView.class);
					intent.putExtra("idChannel", idChannel.getText());
					recommendedFragment.startActivity(intent);
				}catch(NullPointerException e){
					return;
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Image loading is paused only while the list is flinging
				final Picasso picasso = Picasso.with(listView.getContext());
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(channelAdapter.PICASSO_TAG);
				} else {
					// The fling state lands here, so requests tagged with the adapter's
					// PICASSO_TAG stay paused until a later idle or touch-scroll state resumes
					// them.
					picasso.pauseTag(channelAdapter.PICASSO_TAG);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
			}
		});
	}
}
