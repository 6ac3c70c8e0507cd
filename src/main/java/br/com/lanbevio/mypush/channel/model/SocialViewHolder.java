/*
 * Looks up the like, comment and share views of a feed row once, so subclasses and adapters reach
 * them through fields instead of repeated findViewById calls.
 */
package br.com.lanbevio.mypush.channel.model;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

public abstract class SocialViewHolder {
    public LinearLayout likesAction;
    public LinearLayout commentsAction;
    public LinearLayout line1;
    public TextView likesLabel;
    public TextView commentsLabel;
    public TextView likesCounterLabel;
    public ImageView likesImage;
    public ImageView commentsImage;
    public LinearLayout socialShare;
    public TextView shareUserfeed;

    /**
     * The view must contain every id looked up here; shareUserfeed is dereferenced at once, so a
     * layout without it fails in this constructor.
     */
    public SocialViewHolder(View view) {
        likesAction = (LinearLayout) view.findViewById(R.id.socialLikes);
        line1 = (LinearLayout) view.findViewById(R.id.line1);
        commentsAction = (LinearLayout) view.findViewById(R.id.socialComments);
        likesLabel = (TextView) view.findViewById(R.id.socialLikesLabel);
        commentsLabel = (TextView) view.findViewById(R.id.socialCommentsLabel);
        likesCounterLabel = (TextView) view.findViewById(R.id.likesCounterLabel);
        likesImage = (ImageView) view.findViewById(R.id.socialLikesImage);
        commentsImage = (ImageView) view.findViewById(R.id.socialCommentsImage);
        socialShare = (LinearLayout) view.findViewById(R.id.socialShare);
        shareUserfeed = (TextView) view.findViewById(R.id.shareUserfeed);
        // The icon font is loaded from the app assets on every construction and applied to the
        // share label so its text shows as an icon glyph.
        Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
        shareUserfeed.setTypeface(font);
    }
}
