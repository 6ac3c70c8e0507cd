/*
 * Builds list rows for text-only feed entries. The constructor keeps the full body and records
 * whether it is longer than 200 characters; infilterView reuses or inflates the text row and
 * leaves all drawing to redrawIncludesView. No view of its own is set here.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;

import java.util.Date;

/**
 * FeedTextItem - PUSH do tipo texto, apenas mensagem
 */
public class FeedTextItem extends FeedItem{

    private String mPushStartReadingText = "";
    private String mPushRestReadingText = "";

    /**
     * True from 201 characters on; a body of exactly 200 gives false.
     */
    private boolean hasRest = false;


    public FeedTextItem(Context _context, long _id, String _pushText, String _pushLink, Date _deliveredDate, int _likeTotal, int _commentsTotal, boolean _pushLiked, boolean _wasCommented, long _channelId) {

        super(_context, _id, _pushText, _pushLink, _deliveredDate, _likeTotal, _commentsTotal, _pushLiked, _wasCommented, _channelId);
        this.mType = FeedType.TEXT;

        // The body must not be null, since length() is called on it.
        hasRest = _pushText.length() > 200;

        mPushStartReadingText = _pushText;
    }

    public FeedTextItem(Context _context, RecentFeedEntity _pushEntity) {

        this(_context, _pushEntity.getPush().getId(), _pushEntity.getPush().getBody(),
                _pushEntity.getPush().getLink(), _pushEntity.getDeliveredDate(),
                _pushEntity.getPush().getLikes(), _pushEntity.getPush().getComments(),
                _pushEntity.getPush().isLiked(), _pushEntity.getPush().isCommented(),
                _pushEntity.getPush().getChannelId());
    }

    @Override
    public View infilterView(View _convertView, boolean _noDataAvailable, int _position) {

        FeedTextHolder itemHolder;

        // A recycled row reuses the holder stored as its tag instead of searching for views again.
        if (_convertView != null) {
            itemHolder = (FeedTextHolder) _convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            _convertView = inflater.inflate(R.layout.fragment_main_feed_list_item_text, null,
                    false);

            itemHolder = new FeedTextHolder(_convertView);

            _convertView.setTag(itemHolder);
        }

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
    private class FeedTextHolder extends FeedItemHolder {
        /**
         * Looks up feedItemContentContainer, the same id as ITEM_CONTENT_HOLDER, so both fields
         * name the same view.
         */
        public final LinearLayout CLICKABLE_AREA;

        public FeedTextHolder(View _baseView) {
            super(_baseView);

            CLICKABLE_AREA = (LinearLayout) _baseView.findViewById(R.id.feedItemContentContainer);
        }
    }
}
