/*
 * Builds a card that prompts the user about their account. The avatar, like and comment areas are
 * hidden. The access area opens ProfileActivity, and the subscribe area is relabelled with the
 * ignore string and dismisses the card by making the swipe view throw its top card to the left.
 * The second constructor builds the card from plain strings over an empty CardEntity.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.account.view.ProfileActivity;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

public class CardUserItem extends CardItem {
    /**
     * Swipe stack that holds this card; its top card listener performs the ignore action.
     */
    private SwipeFlingAdapterView mSwipeView;

    public CardUserItem(Context context, CardEntity cardEntity, SwipeFlingAdapterView swipeView) {
        super(context, cardEntity);
        mSwipeView = swipeView;
    }

    public CardUserItem(Context context, String textName, String textTitle, String textBody, SwipeFlingAdapterView swipeView) {
        super(context, new CardEntity());
        mBody = textBody;
        mTitle = textTitle;
        mChannelName = textName;
        // Marks the string-built card as SERVICE, which decides the view type the adapter gives
        // it.
        this.cardType = CardEntity.CardType.SERVICE;

        mSwipeView = swipeView;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {

        final CardUserHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_main_feed_card, parent, false);
            holder = new CardUserHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CardUserHolder) convertView.getTag();
        }

        holder.cardAvatar.setVisibility(View.GONE);

        holder.cardNameTop.setText(mChannelName);
        holder.cardContentText.setText(mBody);

        holder.cardContentTitle.setText(mTitle);

        holder.cardCommentHolder.setVisibility(View.GONE);
        holder.cardLikeHolder.setVisibility(View.GONE);

        // The subscribe area is reused as an ignore button on this card.
        holder.cardSubscribeText.setText(R.string.ignore);

        holder.cardAccessHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                mContext.startActivity(intent);
            }
        });

        holder.cardSubscribeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectLeft throws the swipe view's current top card out to the left, as a left
                // swipe would.
                mSwipeView.getTopCardListener().selectLeft();
            }
        });

        return convertView;
    }

    private class CardUserHolder extends CardHolder {
        public CardUserHolder(View view) {
            super(view);
        }
    }
}
