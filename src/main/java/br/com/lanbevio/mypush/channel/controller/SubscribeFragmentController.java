/*
 * Keeps the subscribed-channel adapter in step with the local database. On resume, and after each
 * error-free change to subscribed channels, it reads the channels on a background pool and passes
 * the list to the adapter on the UI thread. It listens for ChannelManagerListener events only
 * between onResume and onPause, so changes made while paused show up through the reload on the
 * next resume.
 */
package br.com.lanbevio.mypush.channel.controller;

import android.app.Fragment;
import android.view.View;

import br.com.lanbevio.mypush.channel.ChannelManagerListener;
import br.com.lanbevio.mypush.channel.adapter.ChannelAdapterListView;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.view.SubscribeFragment;
import br.com.lanbevio.mypush.execution.pushnotification.model.NotificationCounterDbHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.dorrotro.android.data.Application;

import java.util.List;

public class SubscribeFragmentController extends Fragment implements View.OnClickListener, ChannelManagerListener {

	private SubscribeFragment mSubscribeFragment;
	private ChannelAdapterListView mAdapter;

	public SubscribeFragmentController(SubscribeFragment subscribeFragment, ChannelAdapterListView adapter) {
		mSubscribeFragment = subscribeFragment;
		mAdapter = adapter;
		// Building the controller calls NotificationCounterDbHelper.deleteAllRows, so each new
		// instance triggers that side effect.
		NotificationCounterDbHelper.deleteAllRows();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPause() {
		Application.getInstance().removeUIListener(ChannelManagerListener.class, this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadAsync();
		Application.getInstance().addUIListener(ChannelManagerListener.class, this);
	}

	@Override
	public void onDataStartedChanging(ChannelManagerListener.DataType dataType) {
	}

	@Override
	public void onDataChanged(final ChannelManagerListener.DataType dataType, boolean error) {
		// Events of other data types and failed changes leave the adapter as it is.
		if(ChannelManagerListener.DataType.SUBSCRIBED_CHANNELS.equals(dataType) && !error) {
			reloadAsync();
		}
	}

	private void reloadAsync() {
		((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {
			@Override
			public void run() {
				// The database is read off the UI thread, and the adapter is touched only inside
				// the UI-thread runnable, as Android views require.
				final List<ChannelEntity> items = ChannelDbHelper.getAllSubscribeChannels();
				Application.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.refresh(items);
					}
				});
			}
		}, "SubscribeFragmentController.reloadAsync");
	}

}
