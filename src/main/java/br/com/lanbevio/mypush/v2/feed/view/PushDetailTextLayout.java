/*
 * Builds the detail view for a text-only push. It inflates the text layout, wraps it in a
 * FeedTextHolder that also holds the clickable content container, and hands the holder to the
 * inherited redrawIncludesView; no media is loaded.
 */
package br.com.lanbevio.mypush.v2.feed.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.main.view.FeedItem;

import java.util.Date;

public class PushDetailTextLayout extends FeedItem {
	
	private String mPushStartReadingText = "";
	private String mPushRestReadingText = "";
	private boolean hasRest = false;

	public PushDetailTextLayout(Context context, long pushId, String mPushText, String url, Date pushDate,
				int mLikes, int mComments, boolean mLiked, boolean mCommented, long channelId) {
		
		super(context, pushId, mPushText, url, pushDate, mLikes, mComments, mLiked, mCommented, channelId);
		mType = FeedType.TEXT;

		// Throws NullPointerException for null text. A 250-character text sets hasRest to true,
		// and the full text is kept in mPushStartReadingText either way.
		hasRest = mPushText.length() > 200;
		mPushStartReadingText = mPushText;

	}
	
	@Override
	public View infilterView(View view, boolean forExhibition, int id) {
		return null;
	}
	
	@Override
	public ViewHolderHelper infilterView() {
		LayoutInflater inflater = (LayoutInflater)	
				mContext.getSystemService( 
						Context.LAYOUT_INFLATER_SERVICE
				);
		
		View view = inflater.inflate(R.layout.v2_activity_push_detail_text_layout, null);
		
		FeedTextHolder holder = new FeedTextHolder(view);
		
		// Tagging the view with the holder lets later code recover its children without new
		// lookups.
		view.setTag(holder);
		
		redrawIncludesView(holder);

        ViewHolderHelper vhHelper = new ViewHolderHelper();
        vhHelper.holder = holder;
        vhHelper.view = view;
		
		return vhHelper;
	}


	private class FeedTextHolder extends PushDetailItemHolder{
		public final LinearLayout CLICKABLE_AREA;

		public FeedTextHolder(View view) {
			super(view);
			CLICKABLE_AREA = (LinearLayout) view.findViewById(R.id.feedItemContentContainer);
		}
	}

}
