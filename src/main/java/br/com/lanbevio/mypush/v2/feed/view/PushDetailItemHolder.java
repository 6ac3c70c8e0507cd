/*
 * Looks up, once at construction, the child views that the push detail layouts share: the title,
 * the publisher, the channel avatar, name and time, the like, comment and share rows, the push
 * text, the social counters, the footer, the URL text, the comment header and the more button. The
 * image, text and video detail layouts extend it with their own views. Their holders are stored as
 * view tags, so these references are reused instead of being looked up again.
 */
package br.com.lanbevio.mypush.v2.feed.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

public class PushDetailItemHolder {
	
	public final TextView FEED_TITLE;
	public final TextView PUBLISHER;
	public final ImageView CHANNEL_AVATAR;
	public final TextView CHANNEL_NAME;
	public final TextView CHANNEL_TIME;
	/**
	 * Each of the three action rows has a container, an icon and a label field below.
	 */
	public final LinearLayout LIKE_HOLDER;
	public final LinearLayout COMMENT_HOLDER;
	public final LinearLayout SHARE_HOLDER;
	public final ImageView LIKE_IMAGE;
	public final ImageView COMMENT_IMAGE;
	public final ImageView SHARE_IMAGE;
	public final TextView LIKE_TEXT;
	public final TextView COMMENT_TEXT;
	public final TextView SHARE_TEXT;
	public final TextView TEXT;
	/**
	 * Counter text views for likes and comments, separate from the action row labels above.
	 */
	public final TextView SOCIAL_ACTION_LIKE_COUNTER;
	public final TextView SOCIAL_ACTION_COMMENT_COUNTER;
	public final TextView FOOTER_TEXT;
	public final TextView URL_CLICKABLE_TEXT;
	public final TextView COMMENT_HEADER_TEXT;
    public final LinearLayout MORE_HOLDER;
	
	/**
	 * findViewById returns null for an id the inflated layout lacks, so a field can be null in a
	 * layout without that part, and users must check it before touching it.
	 */
	public PushDetailItemHolder(View view){
		FEED_TITLE = (TextView) view.findViewById(R.id.activityFeedItemTitleTextView);
		PUBLISHER = (TextView) view.findViewById(R.id.activityFeedItemPublisherTextView);
		CHANNEL_AVATAR = (ImageView) view.findViewById(R.id.activityPushDetailPushChannelAvatarImageView);
		CHANNEL_NAME = (TextView) view.findViewById(R.id.activityPushDetailChannelNameTextView);
		CHANNEL_TIME = (TextView) view.findViewById(R.id.activityPushDetailPushDateTextView);
		LIKE_HOLDER = (LinearLayout) view.findViewById(R.id.activityFeedItemLikeLinearLayout);
		COMMENT_HOLDER = (LinearLayout) view.findViewById(R.id.activityFeedItemCommentLinearLayout);
		SHARE_HOLDER = (LinearLayout) view.findViewById(R.id.activityFeedItemShareLinearLayout);
		LIKE_IMAGE = (ImageView) view.findViewById(R.id.activityFeedItemLikeImageView);
		COMMENT_IMAGE = (ImageView) view.findViewById(R.id.activityFeedItemCommentImageView);
		SHARE_IMAGE = (ImageView) view.findViewById(R.id.activityFeedItemShareImageView);
		LIKE_TEXT = (TextView) view.findViewById(R.id.activityFeedItemLikeTextView);
		COMMENT_TEXT = (TextView) view.findViewById(R.id.activityFeedItemCommentTextView);
		SHARE_TEXT = (TextView) view.findViewById(R.id.activityFeedItemShareTextView);
		TEXT = (TextView) view.findViewById(R.id.activityPushDetailPushContentTextView);
		SOCIAL_ACTION_LIKE_COUNTER = (TextView) view.findViewById(R.id.fragmentMainFeedSocialActionsLikeCounterTextView);
		SOCIAL_ACTION_COMMENT_COUNTER = (TextView) view.findViewById(R.id.fragmentMainFeedSocialActionsCommentCounterTextView);
		FOOTER_TEXT = (TextView) view.findViewById(R.id.fragmentMainFeedSocialActionsFooterText);
		URL_CLICKABLE_TEXT = (TextView) view.findViewById(R.id.fragmentFeedListItemTextUrlView);
        COMMENT_HEADER_TEXT = (TextView) view.findViewById(R.id.activityPushDetailCommentLabel);
        MORE_HOLDER = (LinearLayout) view.findViewById(R.id.buttonMore);
	}

}
