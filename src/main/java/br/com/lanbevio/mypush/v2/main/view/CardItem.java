/*
 * Base class for feed cards. The constructor copies ids and flags from a CardEntity, asks
 * MyPushServicesHelper for the channel avatar URL, and fills the text and type fields from the
 * entity's extra JSON through CardExtraParser, clearing the parser afterwards. Subclasses set
 * cardType and implement getView, reading these protected fields and the flags mIsLiking and
 * mIsSubscribing that guard in-flight requests. The inner CardHolder looks up the views of the
 * shared card layout and attaches onCloseClick to the close control, so the close listener must be
 * set before a holder is built.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

public abstract class CardItem {
    /**
     * Set by each subclass constructor; otherwise null unless setCardType assigns it.
     */
    protected CardEntity.CardType cardType;
    protected Context mContext;
    protected String mChannelName;
    protected String mFooter;
    protected String mBody;
    protected String mTitle;
    protected String mName;
    protected String mLink;
    protected String mDescription;
    /**
     * Stays null when the entity has no channel id.
     */
    protected String mChannelAvatarUrl = null;
    protected String mServiceLink;
    protected Integer mServicType;
    protected Integer mPushType;
    protected Integer mServiceId;
    protected Integer mCategoryId;
    protected Long mChannelId;
    protected Long mPushId;
    protected long mCardId;
    /**
     * The false defaults are replaced by the constructor with the entity's values.
     */
    protected Boolean mPushLiked = false;
    protected Boolean mSubcribe = false;
    protected int mLikeCounter = 0;
    /**
     * True while a like request is in flight; mIsSubscribing plays the same role for subscribe
     * requests, so repeated taps are ignored until a callback clears it.
     */
    protected boolean mIsLiking = false;
    protected boolean mIsSubscribing = false;
    /**
     * Read by CardHolder once, when the holder is built, not on each click.
     */
    protected View.OnClickListener onCloseClick = null;

    /**
     * Entity values are copied first. The extra JSON is optional: if it does not parse, every
     * field derived from it is set to null.
     */
    public CardItem(Context context, CardEntity cardEntity) {
        mContext = context;
        mCardId = cardEntity.getId();
        mPushId = cardEntity.getPushId();
        mChannelId = cardEntity.getChannelId();
        mPushLiked = cardEntity.isLiked();
        mSubcribe = cardEntity.isSubscribed();

        // Only a card with a channel id gets an avatar URL; otherwise the field keeps its null
        // default.
        if (mChannelId != null) {
            mChannelAvatarUrl = MyPushServicesHelper.getChannelAvatarUrl(mChannelId);
        }

        // The parse and the reads happen back to back because the parser keeps a single static
        // object that the next parse replaces.
        if (CardExtraParser.parse(cardEntity.getExtra())) {
            //valores compartilhados
            mChannelName = CardExtraParser.getChannelName();
            mFooter = CardExtraParser.getFooter();
            mBody = CardExtraParser.getBody();
            mTitle = CardExtraParser.getTitle();
            mPushType = CardExtraParser.getPushType();
            mCategoryId = CardExtraParser.getCategoryId();
            mServiceId = CardExtraParser.getServiceId();
            //valores para recomendacao
            mName = CardExtraParser.getName();
            mLink = CardExtraParser.getLink();
            mDescription = CardExtraParser.getDescription();
            //valores para servico
            mServicType = CardExtraParser.getServiceType();
            mServiceLink = CardExtraParser.getServiceLink();
        } else {
            mChannelName = null;
            mFooter = null;
            mBody = null;
            mTitle = null;
            mPushType = null;
            mCategoryId = null;
            mServiceId = null;
            //valores para recomendacao
            mName = null;
            mLink = null;
            mDescription = null;
            //valores para servico
            mServiceLink = null;
            mServicType = null;
        }

        // Drops the parsed object once this card has copied what it needs, leaving the parser
        // empty for the next card.
        CardExtraParser.destroy();
    }

    /**
     * Only affects holders built after this call, since CardHolder reads the field in its
     * constructor.
     */
    public void setOnCloseClick(View.OnClickListener onCloseClick) {
        this.onCloseClick = onCloseClick;
    }

    /**
     * Returns the same value as getmPushId.
     */
    public Long getPushId() {
        return mPushId;
    }

    public CardEntity.CardType getCardType() {
        return cardType;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getmChannelName() {
        return mChannelName;
    }

    public void setmChannelName(String mChannelName) {
        this.mChannelName = mChannelName;
    }

    public String getmFooter() {
        return mFooter;
    }

    public void setmFooter(String mFooter) {
        this.mFooter = mFooter;
    }

    public String getmBody() {
        return mBody;
    }

    public void setmBody(String mBody) {
        this.mBody = mBody;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmLink() {
        return mLink;
    }

    public void setmLink(String mLink) {
        this.mLink = mLink;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmChannelAvatarUrl() {
        return mChannelAvatarUrl;
    }

    public void setmChannelAvatarUrl(String mChannelAvatarUrl) {
        this.mChannelAvatarUrl = mChannelAvatarUrl;
    }

    public String getmServiceLink() {
        return mServiceLink;
    }

    public void setmServiceLink(String mServiceLink) {
        this.mServiceLink = mServiceLink;
    }

    public Integer getmServicType() {
        return mServicType;
    }

    public void setmServicType(Integer mServicType) {
        this.mServicType = mServicType;
    }

    public Integer getmPushType() {
        return mPushType;
    }

    public void setmPushType(Integer mPushType) {
        this.mPushType = mPushType;
    }

    public Integer getmServiceId() {
        return mServiceId;
    }

    public void setmServiceId(Integer mServiceId) {
        this.mServiceId = mServiceId;
    }

    public Integer getmCategoryId() {
        return mCategoryId;
    }

    public void setmCategoryId(Integer mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public Long getmChannelId() {
        return mChannelId;
    }

    public void setmChannelId(Long mChannelId) {
        this.mChannelId = mChannelId;
    }

    public Long getmPushId() {
        return mPushId;
    }

    public void setmPushId(Long mPushId) {
        this.mPushId = mPushId;
    }

    public long getmCardId() {
        return mCardId;
    }

    public void setmCardId(long mCardId) {
        this.mCardId = mCardId;
    }

    public Boolean getmPushLiked() {
        return mPushLiked;
    }

    public void setmPushLiked(Boolean mPushLiked) {
        this.mPushLiked = mPushLiked;
    }

    /**
     * Returns a boxed Boolean. CardChannelItem tests this value directly in if statements, so a
     * null set here would throw on unboxing when the card is bound.
     */
    public Boolean getmSubcribe() {
        return mSubcribe;
    }

    public void setmSubcribe(Boolean mSubcribe) {
        this.mSubcribe = mSubcribe;
    }

    public int getmLikeCounter() {
        return mLikeCounter;
    }

    public void setmLikeCounter(int mLikeCounter) {
        this.mLikeCounter = mLikeCounter;
    }

    public boolean ismIsLiking() {
        return mIsLiking;
    }

    public void setmIsLiking(boolean mIsLiking) {
        this.mIsLiking = mIsLiking;
    }

    /**
     * Exposes the in-flight flag, which can also be changed from outside; while it is true,
     * CardChannelItem ignores subscribe taps.
     */
    public boolean ismIsSubscribing() {
        return mIsSubscribing;
    }

    public void setmIsSubscribing(boolean mIsSubscribing) {
        this.mIsSubscribing = mIsSubscribing;
    }

    public View.OnClickListener getOnCloseClick() {
        return onCloseClick;
    }

    /**
     * Each subclass returns a row bound to its own item, reusing convertView when one is passed
     * in.
     */
    public abstract View getView(View convertView, ViewGroup parent);

    public void setPushId(Long mPushId) {
        this.mPushId = mPushId;
    }

    /**
     * Lists every field, including the context and the close listener, for logging.
     */
    @Override
    public String toString() {
        return "CardItem{" +
                "cardType=" + cardType +
                ", mContext=" + mContext +
                ", mChannelName='" + mChannelName + '\'' +
                ", mFooter='" + mFooter + '\'' +
                ", mBody='" + mBody + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mName='" + mName + '\'' +
                ", mLink='" + mLink + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mChannelAvatarUrl='" + mChannelAvatarUrl + '\'' +
                ", mServiceLink='" + mServiceLink + '\'' +
                ", mServicType=" + mServicType +
                ", mPushType=" + mPushType +
                ", mServiceId=" + mServiceId +
                ", mCategoryId=" + mCategoryId +
                ", mChannelId=" + mChannelId +
                ", mPushId=" + mPushId +
                ", mCardId=" + mCardId +
                ", mPushLiked=" + mPushLiked +
                ", mSubcribe=" + mSubcribe +
                ", mLikeCounter=" + mLikeCounter +
                ", mIsLiking=" + mIsLiking +
                ", mIsSubscribing=" + mIsSubscribing +
                ", onCloseClick=" + onCloseClick +
                '}';
    }

    /**
     * Lets callers replace the type that the subclass constructor set.
     */
    public void setCardType(CardEntity.CardType cardType) {
        this.cardType = cardType;
    }

    /**
     * Empty hook that CardChannelItem.getView calls with the bound holder at the end of binding;
     * subclasses may override it.
     */
    public void setParentHolder(CardHolder holder) {

    }


    /**
     * A non-static inner class, so it reads the enclosing item's onCloseClick at construction
     * time.
     */
    protected class CardHolder {

        public final ImageView cardAvatar;
        public final TextView cardNameTop;                  //nome do canal responsavel por enviar o push
        public final TextView cardContentTitle;
        public final TextView cardContentText;
        public final LinearLayout cardLikeHolder;
        public final ImageView cardLikeIcon;
        public final LinearLayout cardAccessHolder;
        public final ImageView cardAccessIcon;
        public final LinearLayout cardSubscribeHolder;
        public final ImageView cardSubscribeIcon;
        public final LinearLayout cardCommentHolder;
        public final ImageView cardCommentIcon;
        public final TextView cardSubscribeText;
        public final TextView cardLikeText;
        public final LinearLayout cardCloseIcon;
        /**
         * Looked up by id like the others, but not otherwise used in this class.
         */
        public final View viewHolder;


        /**
         * Every id must exist in the inflated layout: findViewById returns null for a missing one,
         * and the close control is used right away.
         */
        public CardHolder(View view) {
            this.cardAvatar = (ImageView) view.findViewById(R.id.activityFeedItemAvatarImageVIew);
            this.cardNameTop = (TextView) view.findViewById(R.id.activityFeedItemChannelNameTextView);
            this.cardContentTitle = (TextView) view.findViewById(R.id.activityFeedItemTitleTextView);
            this.cardContentText = (TextView) view.findViewById(R.id.fragmentFeedListItemTextContentTextView);
            this.cardLikeHolder = (LinearLayout) view.findViewById(R.id.activityFeedItemLikeLinearLayout);
            this.cardLikeIcon = (ImageView) view.findViewById(R.id.activityFeedItemLikeImageView);
            this.cardAccessHolder = (LinearLayout) view.findViewById(R.id.activityFeedItemAccessLinearLayout);
            this.cardAccessIcon = (ImageView) view.findViewById(R.id.activityFeedItemAccessImageView);
            this.cardSubscribeHolder = (LinearLayout) view.findViewById(R.id.activityFeedItemSubscribeLinearLayout);
            this.cardSubscribeIcon = (ImageView) view.findViewById(R.id.activityFeedItemSubscribeImageView);
            this.cardCommentHolder = (LinearLayout) view.findViewById(R.id.activityFeedItemCommentLinearLayout);
            this.cardCommentIcon = (ImageView) view.findViewById(R.id.activityFeedItemCommentImageView);
            this.cardSubscribeText = (TextView) view.findViewById(R.id.activityFeedItemSubscribeTextView);
            this.cardLikeText = (TextView) view.findViewById(R.id.activityFeedItemLikeTextView);
            this.cardCloseIcon = (LinearLayout) view.findViewById(R.id.closeCards);

            // Takes the listener as it is at this moment; a null value leaves the close control
            // with no click action.
            cardCloseIcon.setOnClickListener(onCloseClick);

            this.viewHolder = view.findViewById(R.id.viewHolder);
        }

    }
}
