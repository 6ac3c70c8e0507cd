/*
 * Holds the views every feed row shares, looked up once by id so type rows keep it as the view tag
 * and skip later searches. Each type-specific holder calls this constructor with its inflated row
 * and then adds its own views. A field is null when the row's layout has no view with that id, and
 * a cast fails if the view has another type.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

/**
 * FeedItemHolder
 */
public class FeedItemHolder {

    /**
     * Header views: title, publisher, channel avatar, name and time.
     */
    public final TextView FEED_TITLE;
    public final TextView PUBLISHER;
    public final ImageView CHANNEL_AVATAR;
    public final TextView CHANNEL_NAME;
    public final TextView CHANNEL_TIME;
    /**
     * Containers for the like, comment, share and more actions and for the type-specific content
     * area.
     */
    public final LinearLayout LIKE_HOLDER;
    public final LinearLayout COMMENT_HOLDER;
    public final LinearLayout SHARE_HOLDER;
    public final LinearLayout MORE_HOLDER;
    public final LinearLayout ITEM_CONTENT_HOLDER;
    /**
     * Icons and labels inside the like, comment and share containers.
     */
    public final ImageView LIKE_IMAGE;
    public final ImageView COMMENT_IMAGE;
    public final ImageView SHARE_IMAGE;
    public final TextView LIKE_TEXT;
    public final TextView COMMENT_TEXT;
    public final TextView SHARE_TEXT;
    /**
     * The text view inside the expandable widget, found by its own id rather than through expTv1.
     */
    public final TextView TEXT;
    /**
     * Like and comment counters and footer text of the social actions area.
     */
    public final TextView SOCIAL_ACTION_LIKE_COUNTER;
    public final TextView SOCIAL_ACTION_COMMENT_COUNTER;
    public final TextView FOOTER_TEXT;
    /**
     * Text view for the push link.
     */
    public final TextView URL_CLICKABLE_TEXT;
    /**
     * The expandable text container that holds TEXT.
     */
    public final ExpandableTextView expTv1;


    /**
     * Fields are final, so every lookup must happen here, once per inflated row.
     */
    public FeedItemHolder(View _feedItenView) {

        FEED_TITLE = (TextView) _feedItenView.findViewById(R.id.activityFeedItemTitleTextView);
        PUBLISHER = (TextView) _feedItenView.findViewById(R.id.activityFeedItemPublisherTextView);
        CHANNEL_AVATAR = (ImageView) _feedItenView.findViewById(R.id.activityFeedItemAvatarImageVIew);
        CHANNEL_NAME = (TextView) _feedItenView.findViewById(R.id.activityFeedItemChannelNameTextView);
        CHANNEL_TIME = (TextView) _feedItenView.findViewById(R.id.activityFeedTimeTextView);
        LIKE_HOLDER = (LinearLayout) _feedItenView.findViewById(R.id.activityFeedItemLikeLinearLayout);
        COMMENT_HOLDER = (LinearLayout) _feedItenView.findViewById(R.id.activityFeedItemCommentLinearLayout);
        SHARE_HOLDER = (LinearLayout) _feedItenView.findViewById(R.id.activityFeedItemShareLinearLayout);
        MORE_HOLDER = (LinearLayout) _feedItenView.findViewById(R.id.buttonMore);
        ITEM_CONTENT_HOLDER = (LinearLayout) _feedItenView.findViewById(R.id.feedItemContentContainer);
        LIKE_IMAGE = (ImageView) _feedItenView.findViewById(R.id.activityFeedItemLikeImageView);
        COMMENT_IMAGE = (ImageView) _feedItenView.findViewById(R.id.activityFeedItemCommentImageView);
        SHARE_IMAGE = (ImageView) _feedItenView.findViewById(R.id.activityFeedItemShareImageView);
        LIKE_TEXT = (TextView) _feedItenView.findViewById(R.id.activityFeedItemLikeTextView);
        COMMENT_TEXT = (TextView) _feedItenView.findViewById(R.id.activityFeedItemCommentTextView);
        SHARE_TEXT = (TextView) _feedItenView.findViewById(R.id.activityFeedItemShareTextView);
        TEXT = (TextView) _feedItenView.findViewById(R.id.expandable_text);
        SOCIAL_ACTION_LIKE_COUNTER = (TextView) _feedItenView.findViewById(R.id.fragmentMainFeedSocialActionsLikeCounterTextView);
        SOCIAL_ACTION_COMMENT_COUNTER = (TextView) _feedItenView.findViewById(R.id.fragmentMainFeedSocialActionsCommentCounterTextView);
        FOOTER_TEXT = (TextView) _feedItenView.findViewById(R.id.fragmentMainFeedSocialActionsFooterText);
        URL_CLICKABLE_TEXT = (TextView) _feedItenView.findViewById(R.id.fragmentFeedListItemTextUrlView);

        expTv1 = (ExpandableTextView) _feedItenView.findViewById(R.id.expand_text_view);
    }
}
