/*
 * Builds one detail page for a fixed push and shows how many people received it, as singular or
 * plural text. newInstance keeps the push in a field and also stores it as Gson JSON in the
 * arguments. When the system recreates the fragment and the field is null, onCreateView decodes
 * the push from that JSON. onCreateView then inflates the layout, wraps it in a Holder and calls
 * initView to fill the text.
 */
package br.com.lanbevio.mypush.channel.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushEntity;

import com.google.gson.Gson;

/**
 * Fragment that shows the details of a specific fixed push.
 */
public class FixedPushChannelDetailPageFragment extends Fragment {

	/**
	 * Set by newInstance, or from the arguments when the system recreates the page; initView reads
	 * it when the view is created.
	 */
	private PushEntity push;
	private Holder holder;
	private View rootView;
	
	public static Fragment newInstance(Context context, PushEntity push){
		FixedPushChannelDetailPageFragment f = new FixedPushChannelDetailPageFragment();
		f.push = push;
		Bundle args = new Bundle();
		// The JSON copy is what survives recreation, since the system keeps only the arguments.
		args.putString("push", new Gson().toJson(push));
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Decoding runs only when the field is empty, so a page built by newInstance keeps its
		// original object.
		if (this.push == null) {
			this.push = new Gson().fromJson(getArguments().getString("push"), PushEntity.class);
		}

		this.rootView = inflater.inflate(R.layout.dialog_channel_push_details_fragment,
				container, false);

		this.holder = new Holder(this.rootView);
		initView();
		return this.rootView;
	}
	
	public void initView(){
		
		// Needs holder and push to be set, so it must only run after onCreateView has assigned
		// both.
		ChannelContentInflater.setSingularPluralViewContent(getActivity(),
				holder.receivedView, this.push.getReceived(),
				R.string.person, R.string.people, -1);
		
	}
	
	
	/**
	 * Fixed push details holder.
	 */
	class Holder {
		private final TextView receivedView;

		public Holder(View rootView) {
			super();

			this.receivedView = (TextView) rootView.findViewById(R.id.receivedText);
		}
	}

}
