/*
 * Renders a channel card in the feed list. getView either inflates a new row or reuses an old one,
 * fills in the item's name, description and avatar, and draws the subscribe control from
 * mSubcribe. A tap on the control while unsubscribed flips mSubcribe, redraws at once, and sends
 * the request through MyPushServicesHelper.subscribeChannel. mIsSubscribing blocks further taps
 * until the success or error callback clears it, and the error callback flips the state back. A
 * tap on the comment area opens ChannelActivity for this channel, and the holder's boundItem lets
 * late callbacks check whether the recycled row still shows this item.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

public class CardChannelItem extends CardItem {

    /**
     * Fixes cardType to CHANNEL after the base constructor has filled the shared fields from the
     * entity and its extra JSON.
     */
    public CardChannelItem(Context context, CardEntity cardEntity) {
        super(context, cardEntity);
        cardType = CardEntity.CardType.CHANNEL;
    }

    /**
     * Follows the list-adapter recycling pattern: convertView is null on first use, and otherwise
     * is a row built earlier by this method with its holder stored as the tag. Returns the bound
     * row.
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        final CardChannelHolder holder;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = mInflater.inflate(R.layout.fragment_main_feed_card, parent, false);
            holder = new CardChannelHolder(convertView);


            convertView.setTag(holder);
        } else {
            // A recycled row still carries the listeners of the item it showed before. Clearing
            // them first means a subscribed card ends up with no subscribe listener, since only
            // the unsubscribed branch below sets one.
            holder = (CardChannelHolder) convertView.getTag();
            holder.cardSubscribeHolder.setOnClickListener(null);
            holder.cardCommentHolder.setOnClickListener(null);
        }
        // Records which item the row now shows; the error callback compares against it before
        // redrawing.
        holder.boundItem = this;
        // The channel layout hides the title, like and access sections and shows the description
        // as content text, using empty text when the name or description is null.
        holder.cardContentTitle.setVisibility(View.GONE);
        holder.cardLikeHolder.setVisibility(View.GONE);
        holder.cardAccessHolder.setVisibility(View.GONE);
        holder.cardContentText.setText(mDescription == null ? "" : mDescription);

        holder.cardNameTop.setText(mName == null ? "" : mName);

        // Subscribed state: highlighted bold text, blue icon and no click listener, so the card
        // offers no way to unsubscribe.
        if (mSubcribe) {
            holder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorHighlightedText));
            holder.cardSubscribeText.setText(R.string.subscribed_card);
            holder.cardSubscribeText.setTypeface(null, Typeface.BOLD);
            holder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_subscribe_blue);
        } else {
            holder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorText));
            holder.cardSubscribeText.setText(R.string.subscribe_card);
            holder.cardSubscribeText.setTypeface(null, Typeface.NORMAL);
            holder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_card_subscribe);

            // Holder reference captured for the listener and its callbacks, which may run after
            // the row has been bound to another item.
            final CardChannelHolder clickHolder = holder;
            holder.cardSubscribeHolder.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mIsSubscribing stays true from sending the request until a callback runs, so
                    // taps in between do nothing.
                    if (!mIsSubscribing) {
                        //atualiza a view já que o servico roda em background
                        //pode apertar quantas vezes quiser a view vai acompanhar o que o usuario quer
                        mSubcribe = !mSubcribe;

                        // The view is redrawn before the request is sent. Switching to subscribed
                        // removes the listener, so a further tap cannot toggle back.
                        if (mSubcribe) {
                            clickHolder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorHighlightedText));
                            clickHolder.cardSubscribeText.setText(R.string.subscribed_card);
                            clickHolder.cardSubscribeText.setTypeface(null, Typeface.BOLD);
                            clickHolder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_subscribe_blue);
                            clickHolder.cardSubscribeHolder.setOnClickListener(null);
                        } else {
                            clickHolder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorText));
                            clickHolder.cardSubscribeText.setText(R.string.subscribe_card);
                            clickHolder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_card_subscribe);
                        }

                        // Kept so the error callback can reattach this same listener when it
                        // reverts to unsubscribed.
                        final View.OnClickListener subscribeClickListener = this;

                        // Success only ends the in-flight state, because the view already shows
                        // the new value.
                        Response.Listener<Object> actionSuccessListener = new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                mIsSubscribing = false;
                            }
                        };

                        // On an auth error the optimistic toggle is undone: mSubcribe flips back
                        // and, if the row still shows this item, the row is redrawn to match. For
                        // example, a failed subscribe returns mSubcribe from true to false and
                        // restores the listener.
                        AuthErrorListener subscribeErrorListener = new AuthErrorListener() {
                            @Override
                            public void onAuthErrorResponse(VolleyError error) {
                                mSubcribe = !mSubcribe;

                                if (clickHolder.boundItem != CardChannelItem.this) {
                                    // The view now shows another item; this one repaints when bound again.
                                } else if (mSubcribe) {
                                    clickHolder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorHighlightedText));
                                    clickHolder.cardSubscribeText.setText(R.string.subscribed1);
                                    clickHolder.cardSubscribeText.setTypeface(null, Typeface.BOLD);
                                    clickHolder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_subscribe_blue);
                                    clickHolder.cardSubscribeHolder.setOnClickListener(null);
                                } else {
                                    clickHolder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorText));
                                    clickHolder.cardSubscribeText.setText(R.string.subscribe1);
                                    clickHolder.cardSubscribeText.setTypeface(null, Typeface.NORMAL);
                                    clickHolder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_card_subscribe);
                                    clickHolder.cardSubscribeHolder.setOnClickListener(subscribeClickListener);
                                }

                                mIsSubscribing = false;
                            }
                        };

                        // Set before the call so that a tap arriving before either callback is
                        // already blocked.
                        mIsSubscribing = true;

                        // Sends the new desired state (true means subscribe); the result arrives
                        // later through one of the two listeners.
                        MyPushServicesHelper.subscribeChannel(mChannelId, mSubcribe, actionSuccessListener, subscribeErrorListener);

                    }

                }
            });
        }

        //Click para abrir o canal
        holder.cardCommentHolder.setOnClickListener(new android.view.View.OnClickListener() {
            // Reads the name and id at click time, so values changed through the setters after
            // binding are used. mChannelId is unboxed here, so it must be non-null for a channel
            // card.
            @Override
            public void onClick(View v) {
                String currentChannelName = mName;
                long currentChannelId = mChannelId;
                Intent intent = ChannelActivity.getActivityIntent(mContext, currentChannelName, currentChannelId);

                mContext.startActivity(intent);
            }
        });

        // With a URL, Picasso loads it into the avatar. Without one, any pending load for this
        // reused ImageView is cancelled and the image cleared, so the previous item's avatar does
        // not remain.
        if (mChannelAvatarUrl != null) {
            Picasso.with(mContext).load(mChannelAvatarUrl).into(holder.cardAvatar);
        } else {
            Picasso.with(mContext).cancelRequest(holder.cardAvatar);
            holder.cardAvatar.setImageDrawable(null);
        }

        // Hands the bound holder to the base-class hook, whose own body is empty.
        setParentHolder(holder);

        return (convertView);
    }

    /**
     * Adds boundItem to the view lookups inherited from CardHolder.
     */
    private class CardChannelHolder extends CardHolder {

        CardChannelItem boundItem;

        public CardChannelHolder(View view) {
            super(view);
        }

    }

}
