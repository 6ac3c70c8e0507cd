/*
 * Ties a swipe-to-refresh gesture to reloading recent chats: refresh asks IListRefresh to update
 * its list view, then ends the indicator after a fixed delay.
 */
package br.com.lanbevio.mypush.chat.controller;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

import br.com.lanbevio.mypush.ListRefreshFragment;

public class RecentChatsList extends ListRefreshFragment {

	private IListRefresh listRefresh;

	public RecentChatsList(IListRefresh listRefresh, SwipeRefreshLayout swipeLayout) {
		super(swipeLayout);
		this.listRefresh = listRefresh;
	}

	@Override
	public void refresh() {
		if (listRefresh != null)
			listRefresh.updateListView();

		Handler handler = new Handler();
		// The indicator stops on a 1500 ms timer, not on any signal from listRefresh.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshEnded();
			}
		}, 1500);
	}

	@Override
	public void refreshEnded() {
		stopRefresh();
	}

}
