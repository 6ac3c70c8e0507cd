/*
 * Renders a feed card for a push message and handles its like and comment actions. getView reuses
 * the row's CardPushHolder when the adapter passes a recycled view, fills in the title, body and
 * channel name, and wires click listeners that close over that holder. Liking is optimistic: the
 * item's liked flag and counter change at once, PushWebServiceHelper.likeUnlikePush is sent, and
 * the success or error callback then settles the state. mIsLiking blocks further taps while a
 * request is in flight, and the comment area opens PushDetailActivity for the push id.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.dao.PushLikeComment;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.feed.view.PushDetailActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

public class CardPushItem extends CardItem {

    public CardPushItem(Context context, CardEntity cardEntity) {
        super(context, cardEntity);
        // The card type's ordinal becomes the adapter's view type, so push cards only ever receive
        // recycled views that hold a CardPushHolder.
        this.cardType = CardEntity.CardType.PUSH;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {

        final CardPushHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.fragment_main_feed_card, parent, false);
            holder = new CardPushHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CardPushHolder) convertView.getTag();
            // The recycled holder may still carry the like listener of the card it showed before;
            // it is set again further down, or left null when the like state is unknown.
            holder.cardLikeHolder.setOnClickListener(null);
        }

        // Boolean.TRUE.equals treats a null like state as not liked without unboxing it.
        if (Boolean.TRUE.equals(mPushLiked)) {
            holder.cardLikeText.setTextColor(Color.parseColor("#29abe2"));
            holder.cardLikeIcon.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);

        } else {
            holder.cardLikeText.setTextColor(Color.parseColor("#989898"));
            holder.cardLikeIcon.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);

        }

        final View.OnClickListener likeClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap made while a like request is still waiting for its callback is ignored, so
                // only one request runs per card at a time.
                if (!mIsLiking) {

                    // The new state is shown before the server answers; for example, not liked
                    // with 4 likes becomes liked with 5 likes.
                    mPushLiked = !mPushLiked;

                    if (mPushLiked) {

                        holder.cardLikeText.setTextColor(Color.parseColor("#29abe2"));
                        holder.cardLikeIcon.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
                        mLikeCounter = mLikeCounter + 1;
                    } else {

                        holder.cardLikeText.setTextColor(Color.parseColor("#989898"));
                        holder.cardLikeIcon.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
                        mLikeCounter = mLikeCounter - 1;
                    }

                    Response.Listener<PushLikeComment> likeSuccessListener = new Response.Listener<PushLikeComment>() {
                        @Override
                        public void onResponse(PushLikeComment response) {

                            // The server's liked flag and like count replace the optimistic values
                            // set on the tap.
                            mPushLiked = response.isLiked();
                            mLikeCounter = response.getLikes();

                            if (mPushLiked) {
                                holder.cardLikeText.setTextColor(Color.parseColor("#29abe2"));
                                holder.cardLikeIcon.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
                            } else {
                                holder.cardLikeText.setTextColor(Color.parseColor("#989898"));
                                holder.cardLikeIcon.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
                            }

                            mIsLiking = false;
                        }
                    };

                    AuthErrorListener likeErrorListener = new AuthErrorListener() {
                        @Override
                        public void onAuthErrorResponse(VolleyError error) {

                            // Reverts the optimistic flip; continuing the example, liked with 5
                            // likes goes back to not liked with 4 likes.
                            mPushLiked = !mPushLiked;

                            if (mPushLiked) {
                                holder.cardLikeText.setTextColor(Color.parseColor("#29abe2"));
                                holder.cardLikeIcon.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
                                mLikeCounter = mLikeCounter + 1;
                            } else {
                                holder.cardLikeText.setTextColor(Color.parseColor("#989898"));
                                holder.cardLikeIcon.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
                                mLikeCounter = mLikeCounter - 1;
                            }

                            mIsLiking = false;
                        }
                    };

                    Object tag = new Object();
                    // The flag is raised before the request is sent, so a second tap made before
                    // either callback runs does nothing.
                    mIsLiking = true;

                    // mPushLiked has already been flipped, so the request carries the state the
                    // user asked for, not the previous one.
                    PushWebServiceHelper
                            .likeUnlikePush(mContext, mPushId,
                                    mPushLiked, likeSuccessListener,
                                    likeErrorListener, tag);
                }
            }
        };

        View.OnClickListener mOnCommentClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = PushDetailActivity.getActivityIntent(mContext, mPushId, null);

                mContext.startActivity(intent);
            }
        };


        // Null fields are shown as empty text rather than passed to setText.
        holder.cardContentTitle.setText(mTitle == null ? "" : mTitle);
        holder.cardContentText.setText(mBody == null ? "" : mBody);
        holder.cardNameTop.setText(mChannelName == null ? "" : mChannelName);
        holder.cardAvatar.setVisibility(View.VISIBLE);
        holder.cardSubscribeHolder.setVisibility(View.GONE);
        holder.cardAccessHolder.setVisibility(View.GONE);
        holder.cardSubscribeHolder.setVisibility(View.GONE);
        // The like area only responds when the like state is known, since the click handler
        // unboxes mPushLiked; the comment area only responds when there is a push id to open.
        holder.cardLikeHolder.setOnClickListener(mPushLiked == null ? null : likeClick);
        holder.cardCommentHolder.setOnClickListener(mPushId == null ? null : mOnCommentClick);


        if (mChannelAvatarUrl != null) {
            Picasso.with(mContext)
                    .load(mChannelAvatarUrl)
                    .into(holder.cardAvatar);
        }


        setParentHolder(holder);

        return convertView;
    }


    private class CardPushHolder extends CardHolder {

        public CardPushHolder(View view) {
            super(view);
        }
    }
}
