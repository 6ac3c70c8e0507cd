/*
 * Builds the detail view for a video push. The constructor derives the media URL from the push id.
 * infilterView inflates the video layout, hands that URL to the player view in a FeedVideoHolder,
 * then lets the inherited redrawIncludesView fill the shared parts.
 */
package br.com.lanbevio.mypush.v2.feed.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.main.view.FeedItem;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.Date;

public class PushDetailVideoLayout extends FeedItem {
	
	/**
	 * Set only in the constructor, so it is ready before infilterView hands it to the player.
	 */
	private String mMidiaUrl;
	
	public String pushText;
	
	@Override
	public View infilterView(View view, boolean forExhibition, int id) {
		// Returns null; the view is built only by the no-argument overload below.
		return null;
	}
	
	@Override
	public ViewHolderHelper infilterView() {
		LayoutInflater inflater = (LayoutInflater)
				mContext.getSystemService( 
						Context.LAYOUT_INFLATER_SERVICE
				);
		
		View view = inflater.inflate(R.layout.v2_activity_push_detail_video_layout, null);
		
		FeedVideoHolder holder = new FeedVideoHolder(view);
		
		view.setTag(holder);
		
		// Configured before redrawIncludesView, so the returned view already carries the media
		// URL.
		holder.VIDEO.setUp(mMidiaUrl, "");

		redrawIncludesView(holder);

        ViewHolderHelper vhHelper = new ViewHolderHelper();
        vhHelper.holder = holder;
        vhHelper.view = view;
		
		return vhHelper;
	}
	
	/**
	 * Adds the player view to the shared detail holder.
	 */
	private class FeedVideoHolder extends PushDetailItemHolder{
		public final JCVideoPlayerStandard VIDEO;
		
		public FeedVideoHolder(View view) {
			super(view);
			VIDEO = (JCVideoPlayerStandard) view.findViewById(R.id.fragmentMainFeedListItemvideoPlayerStandard);
		}
	}

	public PushDetailVideoLayout(Context context, long pushId, String mPushText, String url, Date pushDate,
				int mLikes, int mComments, boolean mLiked, boolean mCommented, long channelId) {

		super(context, pushId, mPushText, url, pushDate, mLikes, mComments, mLiked, mCommented, channelId);
		mType = FeedType.VIDEO;


		mMidiaUrl = MyPushServicesHelper.getPushMediaLinkUrl(pushId);

	}

}
