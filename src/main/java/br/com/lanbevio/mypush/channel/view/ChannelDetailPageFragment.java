/*
 * Shows one page of channel details: the description, an optional push header, and like and
 * subscribe buttons with their counters. Clicks call the web service helper or the channel
 * manager, and their listeners update the shared channel object before redrawing the buttons from
 * it. State comes from direct fields when built through newInstance, or from Gson JSON in the
 * arguments when the system recreates the fragment. A single ProgressDialog, created in initView,
 * covers the subscribe request.
 */
package br.com.lanbevio.mypush.channel.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.nearme.model.DetailsFixedPush;
import br.com.lanbevio.mypush.util.CustomAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

public class ChannelDetailPageFragment extends Fragment implements View.OnClickListener{

	private View rootView;
	private ChannelEntity channel;
	private Holder holder;
	private ProgressDialog progress;
	private DetailsFixedPush pushFixed;
	
	/**
	 * The channel and push are kept both as live references and as Gson JSON in the arguments, so
	 * a recreated page can rebuild them in onCreateView. The live reference is the object that
	 * later clicks update.
	 */
	public static Fragment newInstance(Context context, ChannelEntity channel, DetailsFixedPush push) {
		ChannelDetailPageFragment f = new ChannelDetailPageFragment();
		f.channel = channel;
		f.pushFixed = push;
		Bundle args = new Bundle();
		args.putString("channel", new Gson().toJson(channel));
		args.putString("pushFixed", new Gson().toJson(push));
		f.setArguments(args);
		 
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A page the system recreated after a rotation or process restore has only its arguments.
		if (channel == null) {
			channel = new Gson().fromJson(getArguments().getString("channel"), ChannelEntity.class);
			pushFixed = new Gson().fromJson(getArguments().getString("pushFixed"), DetailsFixedPush.class);
		}
		rootView = inflater.inflate(R.layout.dialog_channel_details_fragment, container, false);
		
		holder = new Holder(rootView);
		
		initView();
		
		return rootView;
	}
	
	
	public void initView(){
		
		progress = new ProgressDialog(getActivity());
		
		holder.descriptionView.setText(channel.getDescription());
		
		// A null or empty push header removes the title view with GONE, so it takes up no layout
		// space.
		if(pushFixed.getPush().getHeader() != null &&
				(pushFixed.getPush().getHeader().length() > 0)){
			holder.pushTitle.setText(pushFixed.getPush().getHeader());
		}else{
			holder.pushTitle.setVisibility(View.GONE);
		}
		
		holder.likeLayout.setOnClickListener(this);
		holder.subscribeLayout.setOnClickListener(this);
		
		refreshSubscribeView();
		refreshLikesView();
		
	}

	/**
	 * Redraws the like icon, label, enabled state and count purely from the channel, so each
	 * callback can call it after the channel changes.
	 */
	private void refreshLikesView() {
		// while a like/unlike request is pending, show the state it is switching to
		boolean liked = channel.isLiked() ^ channel.isLiking();
		
		long likes = channel.getLikeCount();
		
		holder.likeImage.setBackgroundResource(liked ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
		holder.likeView.setText(liked ? getString(R.string.liked_channel) : getString(R.string.like));
		
		// While a request is pending, the button is dimmed to 0.7 alpha and disabled, so a second
		// tap cannot start another like or unlike.
		holder.likeLayout.setAlpha(channel.isLiking() ? 0.7f : 1);
		holder.likeLayout.setEnabled(!channel.isLiking());
		
		ChannelContentInflater.setSingularPluralViewContent(getActivity(), holder.likersCount, likes, 
				R.string.person, R.string.people, R.string.be_first);
		
		// For the channel whose id is 1, the likers row is hidden; every other channel shows it.
		holder.likersLayout.setVisibility(channel.getId() == 1 ? View.GONE : View.VISIBLE);
	}

	/**
	 * A subscribed channel gets a null background, which drops the button selector, and shows the
	 * filled plus icon and the subscribed label.
	 */
	private void refreshSubscribeView() {
		ChannelContentInflater.setBackgroundCompat(
				holder.subscribeLayout, 
				channel.isSubscribe() ? null: 
					ContextCompat.getDrawable(getActivity(), R.drawable.social_button_selector));
		
	    long subscribers = channel.getSubscribersCount();
	    
	    holder.subscribedImage.setBackgroundResource(
	    		channel.isSubscribe() ? R.drawable.plus_filled_512_small : R.drawable.plus_512_small);
	    
	    holder.subscribesView.setText(channel.isSubscribe() ? R.string.subscribed_channel_detail : R.string.subscribe_channel_detail);
	    
	    ChannelContentInflater.setSingularPluralViewContent(getActivity(), holder.subscribersCount, subscribers, 
	    		R.string.person, R.string.people, R.string.be_first);
	    
	    // As with likes, the subscribers row is hidden only for channel id 1.
	    holder.subscribersLayout.setVisibility(channel.getId() == 1 ? View.GONE : View.VISIBLE);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == holder.subscribeLayout.getId()){
			// Only the subscribe direction is handled: tapping an already subscribed channel does
			// nothing. The progress dialog cannot be cancelled, so it stays up until one of the
			// two listeners dismisses it.
			if(!channel.isSubscribe()){
				progress.setMessage(this.getString(R.string.loading));
				progress.show();
				progress.setCancelable(false);
				
				UserWebServiceHelper.subscribe(getActivity(), UserDbHelper.getUser(), channel.getId(), subscribeSuccessListener, genericErrorListener);
			}
			
		}else if(id == holder.likeLayout.getId()){
			
			// The filled icon is set at once for a pending like, before the manager responds. For
			// an unlike, the icon changes only when refreshLikesView runs in the callback.
			if(!channel.isLiked()) holder.likeImage.setBackgroundResource(R.drawable.ic_like_filled_small);
			
			ChannelManager.getInstance().likeUnlike(channel, new Response.Listener<Boolean>() {
				
				@Override
				public void onResponse(Boolean response) {
					refreshLikesView();
					
					// A true response shows the like error toast. The view is redrawn first either
					// way.
					if(response)
						Toast.makeText(getActivity(), getString(R.string.like_send_error), Toast.LENGTH_SHORT).show();
				}
			});
			
		}
	}

	 /**
	  * Closes the progress dialog and shows the Volley error in an alert titled with the generic
	  * alert title.
	  */
	 AuthErrorListener genericErrorListener
	 = new AuthErrorListener() {
		 
		 @Override
		 public void onAuthErrorResponse(VolleyError error) {
			 
			 if(progress != null) progress.dismiss();
			 CustomAlertDialog.build(getActivity(), R.string.alert_title, error).show();
		 }
	 };

	 Response.Listener<String> subscribeSuccessListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {

			try {
				channel.setSubscribe(true);
				// The displayed count is raised by one locally rather than read back from the
				// server response.
				channel.setSubscribersCount(channel.getSubscribersCount() + 1);
				
				//updates the channel from DB if all went ok
				ChannelEntity localChannel = ChannelDbHelper.getChannelById(channel.getId());
				
				// The database copy is updated only if the channel is already stored. It takes the
				// in-memory count, so both stay equal, and the recents list is then reloaded.
				if (localChannel != null) {
					localChannel.setSubscribe(true);
					localChannel.setSubscribersCount(channel.getSubscribersCount());
					
					ChannelDbHelper.createOrUpdate(localChannel);

					ChannelManager.getInstance().reloadRecents();
				}
				
				refreshSubscribeView();
				
				Toast toast = Toast.makeText(getActivity(), R.string.subscribe_success, Toast.LENGTH_SHORT);
				toast.show();
				
			}catch (NullPointerException e) {
			}
			// Runs after the try block, so the progress dialog is closed whether or not the update
			// succeeded.
			if(progress != null) progress.dismiss();
		}
	};
	
	/**
	 * Looks up each view once at creation, so the refresh methods do not repeat findViewById.
	 */
	class Holder{
		private final TextView descriptionView, subscribersCount, subscribesView, 
		likeView, likersCount, pushTitle;
		private final LinearLayout subscribeLayout, likeLayout;
		private final ImageView subscribedImage, likeImage;
		private final RelativeLayout subscribersLayout, likersLayout;
		
		public Holder(View rootView) {
			
			descriptionView = (TextView) rootView.findViewById(R.id.descriptionText);
		    subscribeLayout = (LinearLayout) rootView.findViewById(R.id.subscribe_btn_layout);
		    subscribesView = (TextView) rootView.findViewById(R.id.subscribe_btn_desc);
		    subscribedImage = (ImageView) rootView.findViewById(R.id.subscribe_btn_image);
		    likeLayout = (LinearLayout) rootView.findViewById(R.id.like_btn_layout);
		    likeView = (TextView) rootView.findViewById(R.id.like_btn_desc);
		    likeImage = (ImageView) rootView.findViewById(R.id.like_btn_image);
		    pushTitle = (TextView) rootView.findViewById(R.id.pushTitle);
		    subscribersLayout = (RelativeLayout) rootView.findViewById(R.id.subscribersLayout);
		    subscribersCount = (TextView) rootView.findViewById(R.id.subscribers_count);
		    likersLayout = (RelativeLayout) rootView.findViewById(R.id.likersLayout);
		    likersCount = (TextView) rootView.findViewById(R.id.likers_count);
		    
		}
	}
}
