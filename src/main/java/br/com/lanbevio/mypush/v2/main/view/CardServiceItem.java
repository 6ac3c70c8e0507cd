/*
 * Renders a feed card for a channel service. It hides the like and comment areas, shows the
 * service name and description, and opens the service through GenericOpenChannelService when the
 * access area is tapped. It also offers a subscribe toggle. Subscribing is optimistic: mSubcribe
 * flips and the subscribe area is redrawn at once, MyPushServicesHelper.subscribeChannel is
 * called, and the auth error callback flips the state back. mIsSubscribing blocks new taps until
 * one of the callbacks clears it. Once the card shows subscribed, the subscribe area has no click
 * listener, so the card offers no way to unsubscribe.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.channelservice.view.GenericOpenChannelService;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

public class CardServiceItem extends CardItem {


    public CardServiceItem(Context context, CardEntity cardEntity) {
        super(context, cardEntity);
        // The card type's ordinal is the adapter's view type, which keeps service cards from
        // receiving views built for other card types.
        this.cardType = CardEntity.CardType.SERVICE;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {

        final CardServiceHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_main_feed_card, parent, false);
            holder = new CardServiceHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Views are only recycled within one view type, so this tag is always a
            // CardServiceHolder.
            holder = (CardServiceHolder) convertView.getTag();
        }

        holder.cardLikeHolder.setVisibility(View.GONE);
        holder.cardCommentHolder.setVisibility(View.GONE);

        holder.cardNameTop.setText(mChannelName);

        holder.cardContentTitle.setText(mName);
        holder.cardContentText.setText(mDescription);

        holder.cardAccessHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The service opens only when all four boxed values are set, because intValue and
                // longValue would throw on null; mServiceLink is passed on even when it is null.
                if (mServicType != null && mName != null && mServiceId != null && mChannelId != null)
                    GenericOpenChannelService.openService(
                            mContext,
                            mServicType.intValue(),
                            mServiceLink,
                            mName,
                            mServiceId.intValue(),
                            mChannelId.longValue());
            }
        });


        // An already subscribed card gets a bold, highlighted label and no click listener.
        if (mSubcribe) {
            holder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorHighlightedText));
            holder.cardSubscribeText.setText(R.string.subscribed_card);
            holder.cardSubscribeText.setTypeface(null, Typeface.BOLD);
            holder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_subscribe_blue);
            holder.cardSubscribeHolder.setOnClickListener(null);
        } else {
            // A card that is not subscribed gets the plain label and a listener that starts a
            // subscribe request.
            holder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorText));
            holder.cardSubscribeText.setText(R.string.subscribe_card);
            holder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_card_subscribe);

            holder.cardSubscribeHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!mIsSubscribing) {
                        // Keeps a reference to this listener so the error callback can attach it
                        // again after reverting to unsubscribed, because the subscribed branch
                        // below removes it.
                        final View.OnClickListener subscribeListener = this;
                        // For example, false becomes true here, the label turns highlighted and
                        // bold, and true is the value sent to the server.
                        mSubcribe = !mSubcribe;

                        if (mSubcribe) {
                            holder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorHighlightedText));
                            holder.cardSubscribeText.setText(R.string.subscribed_card);
                            holder.cardSubscribeText.setTypeface(null, Typeface.BOLD);
                            holder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_subscribe_blue);

                            holder.cardSubscribeHolder.setOnClickListener(null);
                        } else {
                            holder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorText));
                            holder.cardSubscribeText.setText(R.string.subscribe_card);
                            holder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_card_subscribe);
                        }

                        // On success the state already shown is kept; the callback only ends the
                        // busy period.
                        Response.Listener<Object> actionSuccessListener = new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {

                                mIsSubscribing = false;
                            }
                        };

                        AuthErrorListener authErrorListener = new AuthErrorListener() {
                            @Override
                            public void onAuthErrorResponse(VolleyError error) {

                                // Undoes the optimistic flip; when the card returns to
                                // unsubscribed, the listener removed on the tap is attached again
                                // so the user can retry.
                                mSubcribe = !mSubcribe;

                                if (mSubcribe) {
                                    holder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorHighlightedText));
                                    holder.cardSubscribeText.setText(R.string.subscribed1);
                                    holder.cardSubscribeText.setTypeface(null, Typeface.BOLD);
                                    holder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_subscribe_blue);

                                    holder.cardSubscribeHolder.setOnClickListener(null);
                                } else {
                                    holder.cardSubscribeText.setTextColor(mContext.getResources().getColor(R.color.colorText));
                                    holder.cardSubscribeText.setText(R.string.subscribe1);
                                    holder.cardSubscribeText.setTypeface(null, Typeface.NORMAL);
                                    holder.cardSubscribeIcon.setBackgroundResource(R.drawable.v2_card_subscribe);
                                    holder.cardSubscribeHolder.setOnClickListener(subscribeListener);
                                }

                                mIsSubscribing = false;
                            }
                        };

                        // Raised before the call so that taps made during the request are ignored
                        // until a callback resets it.
                        mIsSubscribing = true;

                        // mSubcribe already holds the new state, so it is the desired subscription
                        // that gets sent.
                        MyPushServicesHelper.subscribeChannel(
                                mChannelId,
                                mSubcribe,
                                actionSuccessListener,
                                authErrorListener);
                    }

                }
            });
        }


        if (mChannelAvatarUrl != null) {
            Picasso.with(mContext)
                    .load(mChannelAvatarUrl)
                    .into(holder.cardAvatar);
        }


        setParentHolder(holder);

        return convertView;
    }

    private class CardServiceHolder extends CardHolder {
        public CardServiceHolder(View view) {
            super(view);
        }
    }

}
