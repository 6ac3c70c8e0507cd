/*
 * Shows one page of a place's details: its description, a like button with a likers count, and a
 * comment button. Clicking like changes the shared PlaceDetailResult and the views at once, then
 * sends the request through PlacesWebServiceHelper. The success callback copies the server's
 * values in, and the error callback undoes the change. The model's liking flag marks a request in
 * flight and blocks further like clicks until a callback clears it. Clicking comment opens the
 * place's comments screen and closes the enclosing dialog.
 */
package br.com.lanbevio.mypush.places.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.places.model.PlaceDetailResult;
import br.com.lanbevio.mypush.places.model.PlaceLikeComment;
import br.com.lanbevio.mypush.places.model.PlacesWebServiceHelper;
import br.com.lanbevio.mypush.social.view.CommentsActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

public class PlaceDetailPageFragment extends Fragment implements View.OnClickListener {

	private PlaceDetailResult placeDetails;
	private ProgressDialog progress;
	private View rootView;
	private Holder holder;

	/**
	 * The model is kept in a field and in the arguments Bundle, from which a page the system
	 * recreated reads it back. The context parameter is not read.
	 */
	public static Fragment newInstance(Context context, PlaceDetailResult pageModel) {
		PlaceDetailPageFragment fragment = new PlaceDetailPageFragment();
		fragment.placeDetails = pageModel;
		Bundle args = new Bundle();
		args.putString("placeDetails", new Gson().toJson(pageModel));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A page the system recreated has lost its fields, so the model is rebuilt from the JSON
		// in its arguments.
		if (placeDetails == null) {
			placeDetails = new Gson().fromJson(getArguments().getString("placeDetails"), PlaceDetailResult.class);
		}
		rootView = inflater.inflate(R.layout.dialog_place_details_fragment, container, false);
		holder = new Holder(rootView);
		initView();
		return rootView;
	}

	public void initView() {
		progress = new ProgressDialog(getActivity());
		holder.descriptionView.setText(placeDetails.getPlace().getDescription());
		holder.likeLayout.setOnClickListener(this);
		holder.commentLayout.setOnClickListener(this);
		refreshCommentsView();
		refreshLikesView();
	}

	private void refreshLikesView() {
		// While a request is in flight, the shown state is the opposite of isLiked, which is the
		// state being requested. Not liked with liking set shows as liked; once liking clears,
		// isLiked itself is shown.
		boolean liked = placeDetails.isLiked() ^ placeDetails.isLiking();
		long likes = placeDetails.getLikes();
		holder.likeImage.setBackgroundResource(liked ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
		holder.likeView.setText(liked ? getString(R.string.liked_channel) : getString(R.string.like));
		// A pending like is dimmed and disabled so it cannot be sent twice.
		holder.likeLayout.setAlpha(placeDetails.isLiking() ? 0.7f : 1f);
		holder.likeLayout.setEnabled(!placeDetails.isLiking());
		ChannelContentInflater.setSingularPluralViewContent(getActivity(), holder.likersCount, likes, R.string.person,
				R.string.people, R.string.be_first);
	}

	private void refreshCommentsView() {
		holder.commentImage
				.setBackgroundResource(placeDetails.isCommented() ? R.drawable.ic_comments_filled_small : R.drawable.ic_comments_small);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Ids are compared with the holder's views because only these two layouts register this
		// listener.
		if (id == holder.commentLayout.getId()) {
			Intent comments = PlaceCommentsActivity.getIntentToShow(getActivity(), placeDetails.getPlace().getId());
			startActivityForResult(comments, CommentsActivity.REQUEST_CODE_SHOW_COMMENTS);
			// Closes the first dialog fragment found in the activity's fragment manager once the
			// comments screen has been started.
			dismissDialog();
		} else if (id == holder.likeLayout.getId()) {
			likeUnlikePlace();
		}
	}

	private void likeUnlikePlace() {
		// A click during a pending request is ignored, on top of the layout being disabled then.
		if (!placeDetails.isLiking()) {
			final boolean isLike = !placeDetails.isLiked();

			// The count changes before the reply arrives. With 5 likes and not yet liked, isLike
			// is true and the count becomes 6.
			placeDetails.setLikes(placeDetails.getLikes() + (isLike ? 1 : -1));

			placeDetails.setLiking(true);

			// isLiked still holds the old state here, so its opposite is drawn, matching what
			// refreshLikesView shows while liking is set.
			holder.likeImage.setBackgroundResource(!placeDetails.isLiked() ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
			holder.likeView.setText(!placeDetails.isLiked() ? getString(R.string.liked_channel) : getString(R.string.like));

			final boolean likeAction = isLike;

			AuthErrorListener errorListener = new AuthErrorListener() {
				@Override
				public void onAuthErrorResponse(VolleyError error) {
					// Reverses the earlier step, so a failed like takes 6 back to 5. isLiked was
					// never changed, so the refresh shows the old state again.
					placeDetails.setLikes(placeDetails.getLikes() + (likeAction ? -1 : 1));
					placeDetails.setLiking(false);

					refreshLikesView();
					Toast.makeText(getActivity(), getString(R.string.like_send_error), Toast.LENGTH_SHORT).show();
				}
			};

			Response.Listener<PlaceLikeComment> listener = new Response.Listener<PlaceLikeComment>() {

				@Override
				public void onResponse(PlaceLikeComment response) {
					// The server's count and flags replace the locally adjusted values.
					placeDetails.setLikes(response.getLikes());
					placeDetails.setLiked(response.isLiked());
					placeDetails.setCommented(response.isCommented());
					placeDetails.setLiking(false);
					refreshLikesView();
				}
			};

			PlacesWebServiceHelper.likeUnlikePlace(getActivity(), placeDetails.getPlace().getId(), isLike, listener, errorListener,
					placeDetails);
		}
	}

	private boolean dismissDialog() {
		// Returns true after dismissing the first DialogFragment in the list, and false when the
		// list is null or holds none.
		List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof DialogFragment) {
					((DialogFragment) fragment).dismiss();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Looks up the page's views once so the click handler and refresh methods reach them without
	 * searching the tree again.
	 */
	class Holder {

		private final TextView commentsCount;
		private final TextView likersCount;
		private final RelativeLayout likersLayout;
		private final RelativeLayout commentsLayout;
		private final ImageView likeImage;
		private final TextView likeView;
		private final LinearLayout likeLayout;
		private final ImageView commentImage;
		private final LinearLayout commentLayout;
		private final TextView descriptionView;

		public Holder(View rootView) {
			descriptionView = (TextView) rootView.findViewById(R.id.descriptionText);
			commentLayout = (LinearLayout) rootView.findViewById(R.id.comment_btn_layout);
			commentImage = (ImageView) rootView.findViewById(R.id.comment_btn_image);
			likeLayout = (LinearLayout) rootView.findViewById(R.id.like_btn_layout);
			likeView = (TextView) rootView.findViewById(R.id.like_btn_desc);
			likeImage = (ImageView) rootView.findViewById(R.id.like_btn_image);
			commentsLayout = (RelativeLayout) rootView.findViewById(R.id.commentsLayout);
			commentsCount = (TextView) rootView.findViewById(R.id.comments_count);
			likersLayout = (RelativeLayout) rootView.findViewById(R.id.likersLayout);
			likersCount = (TextView) rootView.findViewById(R.id.likers_count);
		}
	}
}
