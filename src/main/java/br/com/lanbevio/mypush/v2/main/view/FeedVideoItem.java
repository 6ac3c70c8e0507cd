/*
 * Builds list rows for video feed entries played by JCVideoPlayerStandard. Two constructors take
 * push data and derive the media URL from the push id; a third takes only a URL and zero or empty
 * values for the rest. infilterView reuses or inflates the row and calls setUp with the URL on
 * every bind.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.Date;

/**
 * FeedVideoItem - PUSH do tipo video
 */
public class FeedVideoItem extends FeedItem {

    public String pushText;

    /**
     * From the push id or given directly; setUp hands it to the player.
     */
    private String mMidiaUrl;

    public FeedVideoItem(Context _context, RecentFeedEntity _pushEntity) {

        this(_context, _pushEntity.getPush().getId(), _pushEntity.getPush().getBody(),
                _pushEntity.getPush().getLink(), _pushEntity.getDeliveredDate(),
                _pushEntity.getPush().getLikes(), _pushEntity.getPush().getComments(),
                _pushEntity.getPush().isLiked(), _pushEntity.getPush().isCommented(),
                _pushEntity.getPush().getChannelId());
    }

    public FeedVideoItem(Context _context, long _id, String _pushText, String _pushLink, Date _deliveredDate,
                         int _likeTotal, int _commentsTotal, boolean _pushLiked, boolean _wasCommented, long _channelId) {
        super(_context, _id, _pushText, _pushLink, _deliveredDate, _likeTotal, _commentsTotal, _pushLiked, _wasCommented, _channelId);

        this.mType = FeedType.VIDEO;
        this.mMidiaUrl = MyPushServicesHelper.getPushMediaLinkUrl(_id);
    }

    /**
     * For showing one video by URL without push data: id 0, empty text and link, the current date,
     * no counts and channel 0.
     */
    public FeedVideoItem(Context _context, String url) {
        super(_context, 0, "", "", new Date(), 0, 0, false,
                false, 0);

        this.mType = FeedType.VIDEO;
        this.mMidiaUrl = url;
    }

    @Override
    public View infilterView(View _convertView, boolean _noDataAvailable, int _position) {

        FeedVideoHolder itemHolder;

        if (_convertView != null) {
            itemHolder = (FeedVideoHolder) _convertView.getTag();

        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            _convertView = inflater.inflate(R.layout.fragment_main_feed_list_item_video, null,
                    false);

            itemHolder = new FeedVideoHolder(_convertView);

            _convertView.setTag(itemHolder);
        }

        // Called on every bind, so a recycled player gets this item's URL; the second argument is
        // an empty string.
        itemHolder.VIDEO.setUp(mMidiaUrl, "");

        redrawIncludesView(itemHolder, _convertView, _position);

        return _convertView;
    }

    @Override
    public ViewHolderHelper infilterView() {
        return null;
    }

    /**
     * Holder
     */
    private class FeedVideoHolder extends FeedItemHolder {

        public final JCVideoPlayerStandard VIDEO;

        public FeedVideoHolder(View _baseView) {

            super(_baseView);

            VIDEO = (JCVideoPlayerStandard) _baseView.findViewById(R.id.fragmentMainFeedListItemvideoPlayerStandard);

            // A static field of the player class, so setting it here affects every
            // JCVideoPlayerStandard in the process, not just this row.
            JCVideoPlayerStandard.WIFI_TIP_DIALOG_SHOWED = true;
        }
    }
}
