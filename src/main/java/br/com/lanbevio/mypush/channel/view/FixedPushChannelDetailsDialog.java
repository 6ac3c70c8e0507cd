/*
 * Shows a channel details dialog for one fixed push by extending AbstractChannelDetailsDialog. The
 * constructor passes the push's channel to the superclass, keeps the details and also stores them
 * as Gson JSON in the arguments. When the system recreates the dialog, onCreate restores the
 * details and the channel from that JSON. initViews adds a help button that opens an info dialog,
 * and the pager adapter builds its pages from the same details. The static showDialog builds an
 * instance and hands it to the superclass's showing routine.
 */
package br.com.lanbevio.mypush.channel.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.adapter.FixedPushDetailsDialogAdapter;
import br.com.lanbevio.mypush.nearme.model.DetailsFixedPush;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;

import com.google.gson.Gson;

public class FixedPushChannelDetailsDialog extends
		AbstractChannelDetailsDialog {

	private DetailsFixedPush fixedPushDetails;

	/**
	 * The framework needs this no-argument constructor to recreate the dialog; onCreate then
	 * restores the state from the arguments.
	 */
	public FixedPushChannelDetailsDialog() {
	}

	public FixedPushChannelDetailsDialog(Context context, DetailsFixedPush fixedPushDetails) {
		// fixedPushDetails must be non-null, because its channel is read before anything else.
		super(context, fixedPushDetails.getChannel());
		this.fixedPushDetails = fixedPushDetails;
		Bundle args = new Bundle();
		args.putString("fixedPushDetails", new Gson().toJson(fixedPushDetails));
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog the system recreated after a rotation or process restore has only its arguments.
		if (fixedPushDetails == null) {
			fixedPushDetails = new Gson().fromJson(getArguments().getString("fixedPushDetails"), DetailsFixedPush.class);
			// channel, which the superclass holds, is taken from the decoded details so that the
			// base dialog sees the same channel as before recreation.
			channel = fixedPushDetails.getChannel();
		}
	}
	
	@Override
	protected void initViews() {
		// The superclass's setup runs first; the help button is then made visible and given its
		// listener.
		super.initViews();
		
		this.subtitleHelpButton.setVisibility(View.VISIBLE);
		
		this.subtitleHelpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String tip = getString(R.string.places_and_fixed_pushes_pt_02_description);
				// The alert is built with only the activity, and showInfo supplies its title and
				// the help text.
				MyPushAlertDialog dialog = new MyPushAlertDialog(getActivity(), null, null, null, null);
				dialog.showInfo(getString(R.string.places_and_fixed_pushes_pt_02_title), tip, true);
				
			}
		});
	}
	
	@Override
	protected FragmentPagerAdapter getViewPagerAdapter(){
		// Each pager page is built from the same fixed push details passed to the constructor, or read
		// back from the arguments when the system recreated this dialog.
		return new FixedPushDetailsDialogAdapter(context, getChildFragmentManager(), this.fixedPushDetails);
	}
	
	/**
	 * Builds the dialog with the activity as its context and leaves the showing to
	 * AbstractChannelDetailsDialog.showDialog.
	 */
	public static void showDialog(FragmentActivity activity, DetailsFixedPush channelFixedPush) {
		FixedPushChannelDetailsDialog dialog = new FixedPushChannelDetailsDialog(
				activity, channelFixedPush);
		
		AbstractChannelDetailsDialog.showDialog(activity, dialog);

	}
	
}
