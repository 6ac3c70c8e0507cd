/*
 * Shows a place in a paged dialog whose title, subtitle, avatar and pages all come from one
 * PlaceDetailResult. The model is kept in a field and also as JSON in the arguments; onCreate
 * restores it from the arguments when the field is empty. Clicking the title or avatar opens the
 * place's own screen and closes the dialog.
 */
package br.com.lanbevio.mypush.places.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import br.com.lanbevio.mypush.places.adapter.PlaceContentInflater;
import br.com.lanbevio.mypush.places.adapter.PlaceDetailsDialogAdapter;
import br.com.lanbevio.mypush.places.model.PlaceDetailResult;
import br.com.lanbevio.mypush.util.CustomPagedDialog;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;

import com.google.gson.Gson;

public class PlaceDetailsDialog extends CustomPagedDialog {

	private PlaceDetailResult placeDetails;

	/**
	 * The system uses this no-argument constructor when recreating the dialog; the model then
	 * comes from the arguments in onCreate.
	 */
	public PlaceDetailsDialog() {
	}

	public PlaceDetailsDialog(Context context, PlaceDetailResult placeDetails) {
		super(context);
		this.placeDetails = placeDetails;
		Bundle args = new Bundle();
		args.putString("placeDetails", new Gson().toJson(placeDetails));
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog the system recreated after a rotation or process restore has only its arguments.
		if (placeDetails == null) {
			placeDetails = new Gson().fromJson(getArguments().getString("placeDetails"), PlaceDetailResult.class);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		// HANDLE TITLE AND AVATAR CLICK
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent placeIntent = PlaceActivity.getActivityIntent(getActivity(), placeDetails.getPlace().getName(), placeDetails.getPlace()
						.getId());
				getActivity().startActivity(placeIntent);

				// Closed after starting the place screen, so returning from it does not show this
				// dialog again.
				dismiss();
			}
		};
		titleView.setOnClickListener(listener);
		avatarView.setOnClickListener(listener);
	}

	@Override
	protected FragmentPagerAdapter getViewPagerAdapter() {
		// The child fragment manager is used because the pages live inside this dialog's fragment.
		return new PlaceDetailsDialogAdapter(context, getChildFragmentManager(), placeDetails);
	}

	@Override
	protected String getTitle() {
		return placeDetails.getPlace().getName();
	}

	@Override
	protected String getSubtitle() {
		return placeDetails.getPlace().getCategory().getName();
	}

	@Override
	protected String getAvatarUrl() {
		return PlaceContentInflater.getPlaceAvatarUrl(getActivity(), placeDetails.getPlace().getId());
	}

	/** SHOW THE DIALOG **/
	public static void showDialog(FragmentActivity activity, PlaceDetailResult placeDetails) {
		PlaceDetailsDialog dialog = new PlaceDetailsDialog(activity, placeDetails);
		showDialog(activity, dialog);
	}

}
