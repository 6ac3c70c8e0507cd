/*
 * Turns each RecentFeedEntity and its PushEntity into a list row. getItemViewType picks one of
 * five layouts from the push type, and getView binds the text, media, date, publisher, link,
 * location and like/comment controls. Row buttons lead into the rest of the class: like taps
 * change the entity at once and then take the web service reply; the share menus build
 * contact-picker or chooser intents, downloading the image first for image pushes; and the
 * location button geocodes the coordinates on a background pool and stores the address in the
 * database. The recents field is what gets displayed, and refresh, the remove methods and
 * ValueFilter all change it before calling notifyDataSetChanged.
 */
package br.com.lanbevio.mypush.channel.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import br.com.lanbevio.mypush.MyPushImageViewer;
import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.controller.DownloadFileManager;
import br.com.lanbevio.mypush.channel.controller.ViewAudioController;
import br.com.lanbevio.mypush.channel.controller.ViewVideoController;
import br.com.lanbevio.mypush.channel.dao.PushLikeComment;
import br.com.lanbevio.mypush.channel.model.AudioFeedHolder;
import br.com.lanbevio.mypush.channel.model.SocialViewHolder;
import br.com.lanbevio.mypush.channel.model.VideoFeedHolder;
import br.com.lanbevio.mypush.channel.view.ChannelTimeLineView;
import br.com.lanbevio.mypush.channel.view.PushCommentsActivity;
import br.com.lanbevio.mypush.contact.ui.ContactsListActivity;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.DiskImageCache;
import br.com.lanbevio.mypush.util.ElapsedTime;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.feed.view.PushLikeListActivity;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * getCount and getItem read the recents field rather than the ArrayAdapter's own storage, so the
 * list that ValueFilter publishes is the one the ListView shows.
 */
public class ChannelFeedAdapterView extends ArrayAdapter<RecentFeedEntity> {

    /**
     * Longest title prefix that shareImage keeps when a link follows it. For example, a
     * 150-character title is cut to 100 characters before the link is added.
     */
    private static final int MAX_LENGTH_TEXT_SHARE_WITH_LINK = 100;

    /**
     * Longest title prefix that shareImage keeps when there is no link to append.
     */
    private static final int MAX_LENGTH_TEXT_SHARE_WITHOUT_LINK = 120;

    /**
     * File that image shares write the downloaded bitmap to before they hand its path or file URI
     * to the contact picker or the share sheet. Each image share overwrites it.
     */
    public static final String temporaryFileName = "temporaryShareFile.png";

    /**
     * Channel whose database rows ValueFilter searches when it gets a non-empty constraint.
     */
    public long channelId;

    /**
     * Shared display options for feed images. The loading drawable is used as placeholder,
     * empty-URI image and failure image. Results are cached in memory and on disk, EXIF
     * orientation is applied, and RGB_565 uses two bytes per pixel instead of the four of
     * ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.bg_loading)
            .showImageForEmptyUri(R.drawable.bg_loading).showImageOnFail(R.drawable.bg_loading)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.NONE_SAFE)
            .build();
    /**
     * Created on the first getFilter call and reused after that.
     */
    ValueFilter valueFilter;
    /**
     * Used by getUserFeedAddress to show an address once it is known.
     */
    public MyPushAlertDialog dialog;
    /**
     * Called from a background thread in getUserFeedAddress to turn coordinates into an address
     * line.
     */
    public Geocoder geocoder;

    public Activity activity;

    /**
     * Spinner shown while an address is being geocoded.
     */
    public ProgressDialog dialogProgress;

    /**
     * Supplied by the owner and attached to the remove item of every row's drop-down menu. That
     * item carries the feed id in the tag of its action view.
     */
    private MenuItem.OnMenuItemClickListener menuClickListener;

    /**
     * Items currently displayed. At construction this is the same list object that was passed to
     * the ArrayAdapter super constructor; ValueFilter.publishResults later replaces it with its
     * own result list.
     */
    private List<RecentFeedEntity> recents;

    /**
     * Returned by ValueFilter for an empty constraint. It starts as the same object as recents, so
     * in-place changes made through recents (refresh, removals) show up here while both fields
     * still point to one list.
     */
    private List<RecentFeedEntity> fullUserFeedListForFilter;

    /**
     * Progress dialog of the share in progress. Each share path that downloads an image creates a
     * new one and dismisses it in the image loader callbacks.
     */
    private ProgressDialog shareProgressDialog ;

    /**
     * The list passed in is kept, not copied, so refresh and the remove methods change the
     * caller's list in place.
     */
    public ChannelFeedAdapterView(Activity activity, long channelId, List<RecentFeedEntity> recentes,
                                  MenuItem.OnMenuItemClickListener menuClickListener) {
        // Resource id 0 is passed because getView inflates its own layouts and never uses
        // ArrayAdapter's default view creation.
        super(activity, 0, recentes);

        this.recents = recentes;
        this.fullUserFeedListForFilter = recentes;
        this.activity = activity;
        this.channelId = channelId;
        this.menuClickListener = menuClickListener;
        // The geocoder and both dialogs are built once here and shared by the location buttons of
        // all rows.
        this.geocoder = new Geocoder(activity);
        this.dialog = new MyPushAlertDialog(activity, null, null, null, null);
        this.dialogProgress = new ProgressDialog(activity);
        // Replaces the static map held by ViewVideoController with an empty one each time an
        // adapter is constructed, so entries left by an earlier adapter are dropped.
        ViewVideoController.hashMap = new HashMap<>();
    }

    // Number of distinct row layouts (text, web, image, video, audio)
    private static final int VIEW_COUNT = 5;

    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    /**
     * Maps the push type to the layout index that getView switches on. Type 0 gives 0 (text), 2
     * gives 2 (image), 3 gives 3 (video), and any value other than 0 to 3, such as 7, gives 4
     * (audio). ListView requires the result to stay between 0 and getViewTypeCount() - 1.
     */
    @Override
    public int getItemViewType(int position) {
        // The starting value 1 is the result for type 1, whose branch assigns nothing.
        int viewType = 1;

        RecentFeedEntity recente = recents.get(position);
        PushEntity push = recente.getPush();

        if (push.getType() == 0) {
            viewType = 0;
            //View text
        } else if (push.getType() == 1) {
            //View web
        } else if (push.getType() == 2) {
            viewType = 2;
            //View image
        } else if (push.getType() == 3) {
            //View Video
            viewType = 3;
        } else {
            //View Audio
            viewType = 4;
        }
        return viewType;
    }

    /**
     * Attaches a popup to the row's share button. "Share with contact" uses the in-memory entity.
     * "Share with social networks" passes only the id, so shareUserFeedWithId reloads the entry
     * from the database. This runs on every bind, so the listener always captures the entity the
     * row currently shows.
     */
    private void setDropDownMenuOnShare(final SocialViewHolder v, final RecentFeedEntity recente){
        v.socialShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.share_options, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem socialNetworksItem = menu.findItem(R.id.shareWithSocialNetworks);
                MenuItem shareItem = menu.findItem(R.id.shareWithContact);

                // A throwaway view holding the share button's Long tag becomes the action view of
                // both items, the same way the remove menu carries an id.
                View view = new View(getContext());
                view.setTag((Long) (v.getTag()));

                MenuItem.OnMenuItemClickListener menuListener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returns true only for the two share items, which tells the menu the
                        // click was consumed. Any other id is left unhandled.
                        int id = item.getItemId();
                        boolean handled;
                        if(id == R.id.shareWithContact){
                            shareUserFeedWithContacts(recente);
                            handled = true;
                        }else if (id == R.id.shareWithSocialNetworks) {
                            shareUserFeedWithId(recente.getId());
                            handled = true;
                        } else {
                            handled = false;
                        }
                        return handled;
                    }
                };

                socialNetworksItem.setActionView(view);
                socialNetworksItem.setOnMenuItemClickListener(menuListener);
                shareItem.setActionView(view);
                shareItem.setOnMenuItemClickListener(menuListener);
            }
        });
    }

    /**
     * Wires the row's drop-down button. The feed id is stored in the button's tag here, and
     * getView rewrites that tag when a row is reused. This matters because, for text, web and
     * image rows, the listener is attached only on first inflation and reads the tag at click
     * time. On click the id is copied into the remove item's action view, and the owner's
     * menuClickListener performs the removal.
     */
    private void setDropDownActions(View v, RecentFeedEntity recente) {
        ImageButton dropDownButton = (ImageButton) v.findViewById(R.id.dropdownOptions);
        dropDownButton.setTag(recente.getId());
        dropDownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.userfeed_dropdown_options, popup.getMenu());
                popup.show();
                MenuItem removeItem = popup.getMenu().findItem(R.id.removeUserfeed);
                View view = new View(getContext());
                view.setTag((Long) (v.getTag()));
                removeItem.setActionView(view);
                removeItem.setOnMenuItemClickListener(menuClickListener);
            }
        });
    }
    /**
     * Fills the like and comment controls from the push counters and wires their clicks. A like
     * tap changes the entity at once and marks it pending with setLiking(true). It then either
     * takes the server's counters or undoes the change. Both outcomes call notifyDataSetChanged,
     * so this method runs again with the new state.
     */
    private void setSocialActions(SocialViewHolder holder, final RecentFeedEntity recente) {

        int numberOfLikes = recente.getPush().getLikes();
        int likeRes = recente.getPush().isLiked() ? R.string.social_likes : R.string.social_like;
        int pluraOrSingularLike = numberOfLikes > 1 ? R.string.plural_liked : R.string.singular_liked;

        // The messages channel id comes from a string resource and is parsed as a long. A
        // non-numeric resource value makes this throw NumberFormatException.
        long messageChannelId = Long.valueOf(getContext().getString(R.string.main_toolbar_messages_id));

        // The likes line and the like and comment controls appear only for entries with a positive
        // feed type outside the messages channel. The share button stays visible in every case.
        boolean showSocialActions = recente.getFeedType() > 0 && recente.getChannelId() != messageChannelId;
        holder.line1.setVisibility(showSocialActions ? View.VISIBLE : View.GONE);
        holder.commentsAction.setVisibility(showSocialActions ? View.VISIBLE : View.GONE);
        holder.likesAction.setVisibility(showSocialActions ? View.VISIBLE : View.GONE);
        if (!showSocialActions) {
            // With the other controls gone, the share button loses its padding.
            holder.socialShare.setPadding(0, 0, 0, 0);
        }

        if (recente.getPush().getLikes() > 0) {

            String likesText;
            // Builds the count text. For 3 likes it is "3 " followed by the plural string; exactly
            // 1 like shows the singular string with no number.
            if (numberOfLikes > 1) {
                likesText = String.format("%d %s", numberOfLikes, getContext().getString(pluraOrSingularLike));
            } else {
                likesText = getContext().getString(pluraOrSingularLike);
            }

            // Because ^ binds tighter than &&, this reads (isLiked XOR isLiking) && likes == 1.
            // The XOR gives the state the user expects while a request is pending, since isLiked
            // changes only on the server reply. Not liked but liking means a like was just sent;
            // liked and not liking means a confirmed like. In both cases, with exactly one like,
            // the text says the user is that like.
            String likesCounterText = recente.getPush().isLiked() ^ recente.getPush().isLiking() && numberOfLikes == 1 ?
                    getContext().getString(R.string.you_singular_liked) : likesText;

            holder.likesCounterLabel.setText(likesCounterText);
            holder.likesLabel.setText(String.format("%s", getContext().getString(likeRes)));
        } else {
            String noLikeText = activity.getResources().getString(R.string.social_buttons_no_like_text);
            holder.likesCounterLabel.setText(noLikeText);
            holder.likesLabel.setText(likeRes);
        }

        // Blocks further taps while a like request is in flight; the click handler also checks the
        // flag.
        holder.likesAction.setEnabled(!recente.getPush().isLiking());

        if (recente.getPush().getComments() > 0) {
            holder.commentsLabel.setText(String.format("%s (%d)", getContext().getString(R.string.social_comments), recente.getPush().getComments()));
        } else {
            holder.commentsLabel.setText(R.string.social_comments);
        }

        holder.likesImage.setImageResource(recente.getPush().isLiked() ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
        holder.commentsImage.setImageResource(recente.getPush().isCommented() ? R.drawable.ic_comments_filled_small : R.drawable.ic_comments_small);

        holder.likesAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps while an earlier like or unlike is still waiting for its reply.
                if (!recente.getPush().isLiking()) {
                    // True when this tap adds a like, because the push was not liked before it.
                    final boolean wasLike = !recente.getPush().isLiked();

                    // Optimistic update. For example, 4 likes become 5 on a like, or 3 on an
                    // unlike, before the server answers. isLiked is left as it was until
                    // onResponse.
                    recente.getPush().setLikes(recente.getPush().getLikes() + (wasLike ? 1 : -1));
                    recente.getPush().setLiking(true);

                    // Looks up the icon and label inside the tapped likes control itself, so the
                    // row changes immediately without a rebind. If either view is not found, the
                    // visuals wait for the next notifyDataSetChanged.
                    ImageView likesImage = (ImageView) v.findViewById(R.id.socialLikesImage);
                    TextView socialLikesLabel = (TextView) v.findViewById(R.id.socialLikesLabel);

                    if (activity != null && likesImage != null && socialLikesLabel != null) {
                        likesImage.setImageResource(wasLike ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
                        socialLikesLabel.setText(wasLike ? activity.getString(R.string.liked_channel) : activity.getString(R.string.like));
                    }

                    AuthErrorListener errorListener = new AuthErrorListener() {
                        @Override
                        public void onAuthErrorResponse(VolleyError error) {
                            // Undoes the optimistic step with the opposite sign, clears the
                            // pending flag and rebinds, so the row shows the earlier count again.
                            recente.getPush().setLikes(recente.getPush().getLikes() + (wasLike ? -1 : 1));
                            recente.getPush().setLiking(false);
                            notifyDataSetChanged();
                            Toast.makeText(activity, getContext().getString(R.string.like_send_error), Toast.LENGTH_SHORT).show();
                        }
                    };

                    Response.Listener<PushLikeComment> listener = new Response.Listener<PushLikeComment>() {

                        @Override
                        public void onResponse(PushLikeComment response) {
                            // The server's counters and flags replace the local guesses. They are
                            // then written to the push table, so later loads from the database
                            // agree with the row.
                            recente.getPush().setLikes(response.getLikes());
                            recente.getPush().setComments(response.getComments());
                            recente.getPush().setLiked(response.isLiked());
                            recente.getPush().setCommented(response.isCommented());
                            recente.getPush().setLiking(false);
                            notifyDataSetChanged();
                            PushDbHelper.update(recente.getPush());
                        }
                    };

                    PushWebServiceHelper.likeUnlikePush(getContext(), recente.getPushId(), wasLike, listener, errorListener, recente);
                }

            }
        });

        holder.commentsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result with REQUEST_CODE_SHOW_COMMENTS, so the hosting activity
                // can react when the comments screen closes.
                Intent intent = PushCommentsActivity.getIntentToShow(activity, recente.getPushId());
                activity.startActivityForResult(intent, ChannelTimeLineView.REQUEST_CODE_SHOW_COMMENTS);
            }
        });

        // The likes list opens only when the count read at bind time is non-zero. Passing null
        // removes a listener left by an earlier binding of a recycled row.
        holder.line1.setOnClickListener(numberOfLikes == 0 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PushLikeListActivity.class);
                intent.putExtra("pushId", recente.getPushId());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Binds one row in two switches. The first inflates or reuses the holder for text, web and
     * image rows and wires their location, social and share controls. The second fills the content
     * for all five types; video and audio rows do their own inflation there, with a reuse check
     * keyed on the push id. The method returns the view it actually bound, which for video and
     * audio can differ from the convertView passed in.
     */
    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View v, ViewGroup parent) {
        final RecentFeedEntity recente = recents.get(position);
        final PushEntity push = recente.getPush();

        ViewText text = null;
        ViewImage image = null;
        ViewWeb web = null;

        int type = getItemViewType(position);

        // A location button is offered only when both latitude and longitude are present.
        boolean isGeolacation = recente.getLatitude() != null && recente.getLongitude()!= null;

        switch (type) {
            case 0:
                // A new row gets a fresh holder stored as the view tag, and the drop-down listener
                // is attached only here. The reuse branch just rewrites the button tag with the
                // current feed id.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.item_feed_textview, null);
                    setDropDownActions(v, recente);
                    text = new ViewText(v);
                    v.setTag(text);
                } else {
                    ImageButton dropDownButton = (ImageButton) v.findViewById(R.id.dropdownOptions);
                    dropDownButton.setTag(recente.getId());
                    text = (ViewText) v.getTag();
                }

                // Visibility and listener are both reset on every bind, so a recycled row never
                // keeps the previous entry's location handler.
                text.geoloctionHolder.setVisibility(isGeolacation ? View.VISIBLE : View.GONE);
                text.geoloctionHolder.setOnClickListener(isGeolacation ? new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUserFeedAddress(recente);
                    }

                }
                    :null);

                setSocialActions(text, recente);
                setDropDownMenuOnShare(text, recente);
                break;
            case 1:
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.item_feed_webview, null);
                    setDropDownActions(v, recente);
                    web = new ViewWeb(v);
                    v.setTag(web);
                } else {
                    ImageButton dropDownButton = (ImageButton) v.findViewById(R.id.dropdownOptions);
                    dropDownButton.setTag(recente.getId());
                    web = (ViewWeb) v.getTag();
                }

                web.geoloctionHolder.setVisibility(isGeolacation ? View.VISIBLE : View.GONE);
                web.geoloctionHolder.setOnClickListener(isGeolacation ? new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUserFeedAddress(recente);
                    }

                }
                    :null);
                setSocialActions(web, recente);
                setDropDownMenuOnShare(web, recente);
                break;
            case 2:
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.item_feed_imageview, null);
                    setDropDownActions(v, recente);
                    image = new ViewImage(v);
                    v.setTag(image);
                } else {
                    ImageButton dropDownButton = (ImageButton) v.findViewById(R.id.dropdownOptions);
                    dropDownButton.setTag(recente.getId());
                    image = (ViewImage) v.getTag();
                }

                image.geoloctionHolder.setVisibility(recente.getLatitude() != null && recente.getLongitude() != null ? View.VISIBLE : View.GONE);
                image.geoloctionHolder.setOnClickListener(isGeolacation ? new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUserFeedAddress(recente);
                    }

                } :null);

                setSocialActions(image, recente);
                setDropDownMenuOnShare(image, recente);
                break;
        }

        // Elapsed time is measured from the delivery date when there is one, otherwise from the
        // creation date. A NullPointerException from either path leaves the date label empty.
        String time = "";
        try {
            if (recente.getDeliveredDate() != null) {
                time = ElapsedTime.printDifference(recente.getDeliveredDate());
            } else {
                time = ElapsedTime.printDifference(recente.getCreateDate());
            }
        } catch (NullPointerException e) {
        }

        String publisherUserName = push.getPublisherUserName();

        // Always true, so whether the publisher line appears depends only on whether a publisher
        // name exists.
        Boolean toShow = true;

        switch (type) {
            case 0:
                text.data.setText(time);

                String body = push.getBody();
                text.body.setText(body);
                // Web URLs in the body become tappable spans, and LinkMovementMethod is what lets
                // those spans respond to clicks.
                text.body.setAutoLinkMask(Linkify.WEB_URLS);
                text.body.setMovementMethod(LinkMovementMethod.getInstance());

                // The first row gets the blue bullet and every other row gets the grey one.
                text.indicator.setImageResource(position == 0 ? R.drawable.bullet_azul : R.drawable.bullet_cinza);

                if (toShow && publisherUserName != null) {
                    String publisher = text.publisher.getResources().getString(R.string.publisher);
                    text.publisher.setVisibility(View.VISIBLE);
                    // The publisher string resource contains a {Autor} placeholder, which is
                    // replaced with the user name.
                    text.publisher.setText(publisher.replace("{Autor}", publisherUserName));
                } else {
                    text.publisher.setVisibility(View.GONE);
                }

                // The header is hidden when null or empty. The footer check below tests only for
                // null, so an empty footer string leaves a visible, empty footer.
                if (push.getHeader() != null && !push.getHeader().isEmpty()) {
                    text.header.setText(push.getHeader());
                    text.header.setVisibility(View.VISIBLE);
                } else {
                    text.header.setVisibility(View.GONE);
                }

                if (push.getFooter() != null) {
                    text.footer.setText(push.getFooter());
                    text.footer.setVisibility(View.VISIBLE);
                } else {
                    text.footer.setVisibility(View.GONE);
                }

                // With a link, the link control opens it through initWebView. Without one,
                // padding, background and both click listeners are cleared, so a recycled row
                // drops whatever the previous entry set.
                if (push.getLink() != null && !push.getLink().isEmpty()) {
                    text.url.setVisibility(View.VISIBLE);
                    text.body.setPadding(10, 10, 10, 10);
                    text.url.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            initWebView(push);
                        }
                    });
                } else {
                    text.url.setVisibility(View.GONE);
                    text.body.setPadding(0, 0, 0, 0);
                    // setBackground exists from API 16; older devices use setBackgroundDrawable,
                    // which has the same effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        text.body.setBackground(null);
                    } else {
                        text.body.setBackgroundDrawable(null);
                    }
                    text.body.setOnClickListener(null);
                    text.url.setOnClickListener(null);
                }
                text.btnUrl.setText(R.string.view_more);
                break;
            case 1:
                web.data.setText(time);

                // Unlike the other layouts, web rows show the header for any non-null value,
                // including an empty string.
                if (push.getHeader() != null) {
                    web.header.setText(push.getHeader());
                    web.header.setVisibility(View.VISIBLE);
                } else {
                    web.header.setVisibility(View.GONE);
                }

                if (push.getFooter() != null) {
                    web.footer.setText(push.getFooter());
                    web.footer.setVisibility(View.VISIBLE);
                } else {
                    web.footer.setVisibility(View.GONE);
                }

                if (toShow && publisherUserName != null) {
                    String publisher = web.publisher.getResources().getString(R.string.publisher);
                    web.publisher.setVisibility(View.VISIBLE);
                    web.publisher.setText(publisher.replace("{Autor}", publisherUserName));
                } else {
                    web.publisher.setVisibility(View.GONE);
                }
                if (push.getLink() != null && !push.getLink().isEmpty()) {
                    web.url.setVisibility(View.VISIBLE);
                    web.url.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            initWebView(push);
                        }
                    });
                } else {
                    web.url.setVisibility(View.GONE);
                }

                web.indicator.setImageResource(position == 0 ? R.drawable.bullet_azul : R.drawable.bullet_cinza);
                break;
            case 2:
                image.data.setText(time);

                if (toShow && publisherUserName != null) {
                    String publisher = image.publisher.getResources().getString(R.string.publisher);
                    image.publisher.setVisibility(View.VISIBLE);
                    image.publisher.setText(publisher.replace("{Autor}", publisherUserName));
                } else {
                    image.publisher.setVisibility(View.GONE);
                }

                // Loads the media asynchronously into the row's ImageView. loadImage handles the
                // spinner and the downscaling.
                loadImage(push.getId(), image.image);

                if (position == 0) {
                    image.indicator.setImageResource(R.drawable.bullet_azul);
                } else {
                    image.indicator.setImageResource(R.drawable.bullet_cinza);
                }
                if (push.getBody() != null && !push.getBody().isEmpty()) {
                    image.body.setText(push.getBody());
                    image.body.setVisibility(View.VISIBLE);
                } else {
                    image.body.setVisibility(View.GONE);
                }

                if (push.getHeader() != null && !push.getHeader().isEmpty()) {
                    image.header.setText(push.getHeader());
                    image.header.setVisibility(View.VISIBLE);
                } else {
                    image.header.setVisibility(View.GONE);
                }

                if (push.getFooter() != null && !push.getFooter().isEmpty()) {
                    image.footer.setText(push.getFooter());
                    image.footer.setVisibility(View.VISIBLE);
                } else {
                    image.footer.setVisibility(View.GONE);
                }
                // In both branches, tapping the image opens MyPushImageViewer with the media URL,
                // the link and the header (sent under the pushBody key). Only the branch with a
                // link also shows and wires the link control.
                if (push.getLink() != null && !push.getLink().isEmpty()) {
                    image.url.setVisibility(View.VISIBLE);
                    image.image.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent openImageIntent = new Intent(getContext().getApplicationContext(), MyPushImageViewer.class);

                            String pushLink = push.getLink();
                            String pushBody = push.getHeader();

                            // Same media URL pattern as loadImage: for push id 42, it is the host
                            // string resource followed by /pushes/42/media.
                            String imgUrl = getContext().getString(R.string.host) + "/pushes/" + push.getId() + "/media";

                            Bundle extras = new Bundle();
                            extras.putString("imgUrl", imgUrl);
                            extras.putString("pushLink", pushLink);
                            extras.putString("pushBody", pushBody);

                            openImageIntent.putExtras(extras);
                            getContext().startActivity(openImageIntent);
                        }
                    });
                    image.url.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            initWebView(push);
                        }
                    });
                } else {
                    // Removes the link handler a previous entry left when this recycled row has no
                    // link.
                    image.url.setOnClickListener(null);
                    image.image.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent openImageIntent = new Intent(getContext().getApplicationContext(), MyPushImageViewer.class);

                            String pushLink = push.getLink();
                            String pushBody = push.getHeader();

                            String imgUrl = getContext().getString(R.string.host) + "/pushes/" + push.getId() + "/media";

                            Bundle extras = new Bundle();
                            extras.putString("imgUrl", imgUrl);
                            extras.putString("pushLink", pushLink);
                            extras.putString("pushBody", pushBody);

                            openImageIntent.putExtras(extras);
                            getContext().startActivity(openImageIntent);
                        }
                    });
                    image.url.setVisibility(View.GONE);
                }
                break;
            case 3:

                Long pushId = push.getId();
                // Video rows are tagged with their push id rather than a holder. A convertView is
                // reused only if its tag prints the same id; for example, a Long 42 matches "42".
                // A row recycled from a different video or from another layout is replaced by a
                // newly inflated one tagged with this id.
                if (v != null && v.getTag() != null && String.valueOf(pushId).equals(v.getTag().toString())) {
                    Log.d("DownloadVideoManager", "Using view for " + v.getTag());
                } else {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.item_feed_videoview, null);
                    v.setTag(pushId);
                    Log.d("DownloadVideoManager", "Recreated view for " + pushId);
                }

                // The icon font is loaded from assets, and a new holder and controller are created
                // on every bind, even when the view is reused.
                Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
                VideoFeedHolder videoHolder = new VideoFeedHolder(v, face);
                videoHolder.controller = new ViewVideoController(getContext(), videoHolder, pushId);

                videoHolder.setControllers();
                // Asks the new controller to fetch the thumbnail for this push id.
                videoHolder.controller.getThumbnailFromUrl(pushId);

                videoHolder.geoloctionHolder.setVisibility(isGeolacation ? View.VISIBLE : View.GONE);
                videoHolder.geoloctionHolder.setOnClickListener(isGeolacation ? new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getUserFeedAddress(recente);
                    }
                } :null);

                videoHolder.data.setText(time);
                // Here the drop-down listener is attached on every bind, because video rows have
                // no first-inflation branch in the first switch.
                setDropDownActions(v, recente);
                setSocialActions(videoHolder, recente);
                setDropDownMenuOnShare(videoHolder, recente);

                if (toShow && publisherUserName != null) {
                    String publisher = videoHolder.publisher.getResources().getString(R.string.publisher);
                    videoHolder.publisher.setVisibility(View.VISIBLE);
                    videoHolder.publisher.setText(publisher.replace("{Autor}", publisherUserName));
                } else {
                    videoHolder.publisher.setVisibility(View.GONE);
                }

                if (position == 0) {
                    videoHolder.indicator.setImageResource(R.drawable.bullet_azul);
                } else {
                    videoHolder.indicator.setImageResource(R.drawable.bullet_cinza);
                }
                if (push.getBody() != null && !push.getBody().isEmpty()) {
                    videoHolder.body.setText(push.getBody());
                    videoHolder.body.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.body.setVisibility(View.GONE);
                }

                if (push.getHeader() != null && !push.getHeader().isEmpty()) {
                    videoHolder.header.setText(push.getHeader());
                    videoHolder.header.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.header.setVisibility(View.GONE);
                }

                if (push.getFooter() != null && !push.getFooter().isEmpty()) {
                    videoHolder.footer.setText(push.getFooter());
                } else {
                    videoHolder.footer.setVisibility(View.GONE);
                }

                if (push.getLink() != null && !push.getLink().isEmpty()) {
                    videoHolder.url.setVisibility(View.VISIBLE);

                    videoHolder.url.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            initWebView(push);
                        }
                    });
                } else {
                    videoHolder.url.setOnClickListener(null);
                    videoHolder.video.setOnClickListener(null);
                    videoHolder.url.setVisibility(View.GONE);
                }

                // DownloadFileManager keeps one download receiver per push id, and it outlives the
                // row. A new one is registered only when none exists. Either way it is then
                // pointed at the holder built in this bind, so it works with the current row's
                // views.
                DownloadReceiverAdapter adapter = DownloadFileManager.getReceiverAdapter(pushId);
                if (adapter == null) {
                    adapter = DownloadFileManager.setReceiverAdapter(getContext(), pushId, new VideoDownloadReceiverAdapter(getContext(), pushId, null));
                }
                ((VideoDownloadReceiverAdapter) adapter).setVideoFeedHolder(videoHolder);

                break;
            case 4:

                // Audio rows follow the video pattern: the tag is keyed on the push id, a new
                // holder and controller are built per bind, and the download receiver comes from
                // DownloadFileManager per id.
                final Long audioPushId = push.getId();
                if (v != null && v.getTag() != null && String.valueOf(audioPushId).equals(v.getTag().toString())) {
                    Log.d("DownloadAudioManager", "Using view for " + v.getTag());
                } else {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.item_feed_audioview, null);
                    v.setTag(audioPushId);
                    Log.d("DownloadAudioManager", "Recreated view for "+ audioPushId);
                }

                Typeface audioFace = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
                AudioFeedHolder audioHolder = new AudioFeedHolder(v, audioFace);
                audioHolder.controller = new ViewAudioController(getContext(), audioHolder, audioPushId);
                audioHolder.setControllers();
                audioHolder.data.setText(time);
                setDropDownActions(v, recente);
                setSocialActions(audioHolder, recente);
                setDropDownMenuOnShare(audioHolder, recente);

                if (toShow && publisherUserName != null) {
                    String publisher = audioHolder.publisher.getResources().getString(R.string.publisher);
                    audioHolder.publisher.setVisibility(View.VISIBLE);
                    audioHolder.publisher.setText(publisher.replace("{Autor}", publisherUserName));
                } else {
                    audioHolder.publisher.setVisibility(View.GONE);
                }

                if (push.getBody() != null && !push.getBody().isEmpty()) {
                    audioHolder.body.setText(push.getBody());
                    audioHolder.body.setVisibility(View.VISIBLE);
                } else {
                    audioHolder.body.setVisibility(View.GONE);
                }

                if (push.getHeader() != null && !push.getHeader().isEmpty()) {
                    audioHolder.header.setText(push.getHeader());
                    audioHolder.header.setVisibility(View.VISIBLE);
                } else {
                    audioHolder.header.setVisibility(View.GONE);
                }

                if (push.getFooter() != null && !push.getFooter().isEmpty()) {
                    audioHolder.footer.setText(push.getFooter());
                } else {
                    audioHolder.footer.setVisibility(View.GONE);
                }

                if (push.getLink() != null && !push.getLink().isEmpty()) {
                    audioHolder.url.setVisibility(View.VISIBLE);

                    audioHolder.url.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            initWebView(push);
                        }
                    });
                } else {
                    audioHolder.url.setVisibility(View.GONE);
                    // As with text rows, audio rows without a link clear the body padding,
                    // background and listeners left by earlier bindings.
                    audioHolder.body.setPadding(0, 0, 0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        audioHolder.body.setBackground(null);
                    } else {
                        audioHolder.body.setBackgroundDrawable(null);
                    }
                    audioHolder.body.setOnClickListener(null);
                    audioHolder.url.setOnClickListener(null);
                }

                if (position == 0) {
                    audioHolder.indicator.setImageResource(R.drawable.bullet_azul);
                } else {
                    audioHolder.indicator.setImageResource(R.drawable.bullet_cinza);
                }
                audioHolder.btnUrl.setText(R.string.view_more);

                audioHolder.geoloctionHolder.setVisibility(isGeolacation ? View.VISIBLE : View.GONE);
                audioHolder.geoloctionHolder.setOnClickListener(isGeolacation ? new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getUserFeedAddress(recente);
                    }
                } :null);

                DownloadReceiverAdapter audioAdapter = DownloadFileManager.getReceiverAdapter(audioPushId);
                if (audioAdapter == null) {
                    // The cast below relies on the receiver registered for this id being an audio
                    // receiver, like the one created here.
                    audioAdapter = DownloadFileManager.setReceiverAdapter(getContext(), audioPushId, new AudioDownloadReceiverAdapter(getContext(), audioPushId, null));
                }
                ((AudioDownloadReceiverAdapter) audioAdapter).setAudioFeedHolder(audioHolder);

                break;
        }
        return v;
    }


    /**
     * Loads a push's media through Universal Image Loader with the shared options. The callbacks
     * toggle a loadingImage spinner found through the ImageView's parent: visible on start, hidden
     * on failure or completion. Bitmaps taller or wider than 2000 pixels are replaced with a
     * scaled copy before display. Each callback swallows NullPointerException, so events for a
     * missing view or bitmap are ignored.
     */
    private void loadImage(long pushId, final ImageView image) {

        String imgUrl = getContext().getResources().getString(R.string.host) + "/pushes/" + pushId + "/media";

        ImageLoader.getInstance().displayImage(imgUrl, image, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                try {
                    // The spinner is a sibling of the image, so it is found through the parent
                    // rather than through the holder.
                    View parentView = ((View)view.getParent());

                    if (parentView != null && parentView.findViewById(R.id.loadingImage) != null) {
                        parentView.findViewById(R.id.loadingImage).setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {}
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    View parentView = ((View)view.getParent());

                    if (parentView != null && parentView.findViewById(R.id.loadingImage) != null) {
                        parentView.findViewById(R.id.loadingImage).setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {}
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    View parentView = ((View)view.getParent());

                    if (parentView != null && parentView.findViewById(R.id.loadingImage) != null) {
                        parentView.findViewById(R.id.loadingImage).setVisibility(View.GONE);
                    }

                    Bitmap bm = loadedImage;

                    // For example, a 3000 x 1500 bitmap is scaled down, while exactly 2000 x 2000
                    // is shown as it is, because the test is strictly greater.
                    if (bm.getHeight() > 2000 || bm.getWidth() > 2000) {
                        bm = getResizedBitmap(bm);
                    }

                    image.setImageBitmap(bm);
                } catch (NullPointerException e) {}
            };
        });
    }

    /**
     * Scales a bitmap uniformly so that neither side exceeds 1999 pixels. The factor is the
     * smaller of 1999 divided by each side: for 4000 x 1000 it is min(0.49975, 1.999) = 0.49975,
     * which gives about 1999 x 500. The returned copy comes from Bitmap.createBitmap with the
     * scale matrix and filtering on.
     */
    public static Bitmap getResizedBitmap(Bitmap b) {

        Canvas canvas = new Canvas();
        int maxHeight = 1999;
        int maxWidth = 1999;

        float scale = Math.min(((float)maxHeight / b.getWidth()), ((float)maxWidth / b.getHeight()));

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap bitmap = Bitmap.createBitmap(b , 0, 0, b.getWidth(), b.getHeight(), matrix, true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, matrix, paint);

        return bitmap;
    }

    /**
     * Shares an entry through the app's contact picker. A non-cancellable progress dialog stays up
     * until the intent starts or an error toast appears. Image pushes (type 2) are downloaded,
     * saved as the temporary PNG, and sent as a file path plus composed text. Text pushes (type 0)
     * send header, body and link. Any other type only dismisses the dialog.
     */
    private void shareUserFeedWithContacts(RecentFeedEntity recente) {
        shareProgressDialog = new ProgressDialog(activity);
        shareProgressDialog.setMessage(activity.getString(R.string.loading));
        shareProgressDialog.setCancelable(false);
        shareProgressDialog.show();

        String link = recente.getPush().getLink();
        String header = recente.getPush().getHeader();
        String publisher = recente.getPush().getPublisherUserName();
        String body = recente.getPush().getBody();
        String message = null;
        String sufix = activity.getString(R.string.shareUserFeedSufixMessage);
        // Branches on getPushType, while the row layout is chosen from getType.
        int pushType = recente.getPush().getPushType();

        switch (pushType) {
            case 2:

                // Copies into final locals so the anonymous listener can capture them.
                final String finalLink = link;
                final String finalBody = body;
                final String finalHeader = header;
                final String imageUrl = activity.getString(R.string.host) + "/pushes/" + recente.getPush().getId() + "/media";
                ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (shareProgressDialog != null) {
                            shareProgressDialog.dismiss();
                        }
                        Toast.makeText(activity, R.string.shareUserFeedImageError, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Writes the downloaded bitmap to the shared temporary file. If saving
                        // fails, the user gets the image error toast instead of the picker.
                        Boolean saveDiskResult = DiskImageCache.saveBitmapOnDisk(loadedImage, temporaryFileName);

                        if (saveDiskResult) {

                            Intent share = new Intent(getContext(), ContactsListActivity.class);
                            share.setType("*/*");
                            share.putExtra("pushImage", "file://" + DiskImageCache.getExternalImageUrlString(temporaryFileName));

                            share.putExtra("pushBody", createMessage(finalLink, publisher, finalBody, message, finalHeader, sufix));
                            activity.startActivity(share);
                            if (shareProgressDialog != null) {
                                shareProgressDialog.dismiss();
                            }
                        } else {
                            if (shareProgressDialog != null) {
                                shareProgressDialog.dismiss();
                            }
                            Toast.makeText(activity, R.string.shareUserFeedImageError, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                break;
            case 0:
                // The order is header, body, link. Null fields become empty strings, so the list
                // always has three entries.
                ArrayList<String> values = new ArrayList<String>();
                if(header == null){
                    header = "";
                }
                values.add(header);
                if(body == null){
                    body = "";
                }
                values.add(body);
                if(link == null){
                    link = "";
                }
                values.add(link);
                Intent intent = ContactsListActivity.createIntentForShare(getContext(), values);
                getContext().startActivity(intent);
                shareProgressDialog.dismiss();
                break;
            default:
                shareProgressDialog.dismiss();
                break;
        }
    }

    /**
     * Rebinds at once from local state, then asks ChannelManager to sync like and comment counters
     * for every displayed push, and rebinds again when the reply arrives. Pushes are keyed by push
     * id, so when two entries share a push id, only the later one is sent.
     */
    public void reload (){
        notifyDataSetChanged();
        HashMap<Long, PushEntity> pushes = new HashMap<Long, PushEntity>();

        for (RecentFeedEntity item : recents) {
            pushes.put(item.getPushId(), item.getPush());
        }

        ChannelManager.getInstance().syncPushLikesAndComments(pushes, new Response.Listener<HashMap<Long, PushEntity>>() {
            @Override
            public void onResponse(HashMap<Long, PushEntity> response) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the contents in place instead of swapping the reference. Anything else holding the
     * same list object sees the new items too: the ArrayAdapter base, and
     * fullUserFeedListForFilter until a filter publishes. Does nothing while recents is null.
     */
    public void refresh(List<RecentFeedEntity> items) {
        if (recents != null) {
            recents.clear();
            recents.addAll(items);
            reload();
        }
    }

    /**
     * Removes only the first entry with the given feed id, and rebinds even when nothing matched.
     */
    public void removeWithUserFeedId(long userFeedId) {
        if (recents != null && recents.size() > 0) {
            for (int i = 0; i < recents.size(); i++) {
                RecentFeedEntity currentFeed = recents.get(i);
                if ( currentFeed != null && currentFeed.getId() == userFeedId) {
                    recents.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only when the index is below the list size.
     */
    public void removeAtPosition(int index) {
        if (recents != null && recents.size() > index) {
            recents.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Shares an entry to other apps through the system chooser, reading it fresh from the database
     * by feed id; if the entry or its push is missing, nothing happens. Text is sent as composed
     * text. Images are downloaded and sent as a stream. Videos and audio must already be
     * downloaded to external storage. Other types go to shareImage.
     */
    private void shareUserFeedWithId(long userFeedId) {
        RecentFeedEntity recentFeed = RecentFeedDbHelper.getRecentFeedById(userFeedId);
        if (recentFeed != null && recentFeed.getPush() != null) {
            String link = recentFeed.getPush().getLink();
            String header = recentFeed.getPush().getHeader();
            String publisher = recentFeed.getPush().getPublisherUserName();
            String body = recentFeed.getPush().getBody();
            String message = null;
            String sufix = activity.getString(R.string.shareUserFeedSufixMessage);
            int pushType = recentFeed.getPush().getPushType();
            long pushID = recentFeed.getPush().getId();

            switch (pushType) {
                case 0:
                    // Text pushes need no download, so they go straight to the chooser as plain
                    // text.
                    Intent shareText = new Intent(android.content.Intent.ACTION_SEND);
                    shareText.setType("text/plain");

                    shareText.putExtra(android.content.Intent.EXTRA_TEXT,
                            createMessage(link, publisher, body, message, header, sufix));

                    activity.startActivity(Intent.createChooser(shareText, activity.getString(R.string.shareUserFeedWith)));
                    break;
                case 2:
                    // Only the image case shows a progress dialog, because only it waits on a
                    // network load.
                    shareProgressDialog = new ProgressDialog(activity);
                    shareProgressDialog.setMessage(activity.getString(R.string.loading));
                    shareProgressDialog.setCancelable(false);
                    shareProgressDialog.show();

                    String imageUrl = activity.getString(R.string.host) + "/pushes/" + recentFeed.getPush().getId() + "/media";
                    ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (shareProgressDialog != null) {
                                shareProgressDialog.dismiss();
                            }
                            Toast.makeText(activity, R.string.shareUserFeedImageError, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Boolean saveDiskResult = DiskImageCache.saveBitmapOnDisk(loadedImage, temporaryFileName);

                            if (saveDiskResult) {
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("*/*");

                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + DiskImageCache.getExternalImageUrlString(temporaryFileName)));

                                share.putExtra(android.content.Intent.EXTRA_TEXT,
                                        createMessage(link, publisher, body, message, header, sufix));

                                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.shareUserFeedWith)));
                                if (shareProgressDialog != null) {
                                    shareProgressDialog.dismiss();
                                }
                            } else {
                                if (shareProgressDialog != null) {
                                    shareProgressDialog.dismiss();
                                }
                                Toast.makeText(activity, R.string.shareUserFeedImageError, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    break;
                case 3:
                    Intent shareVideo = new Intent(android.content.Intent.ACTION_SEND);
                    // Downloaded videos are looked for under Mypush at the external storage root;
                    // push id 42 gives .../Mypush/mypush42.mp4. Without that file, a toast asks
                    // the user to download first.
                    String sharePathVideo = Environment.getExternalStorageDirectory().getPath() + "/Mypush/mypush" + pushID + ".mp4";

                    if( new File(sharePathVideo).exists() ) {
                        Uri uri = Uri.parse("file://" + sharePathVideo);
                        shareVideo.setType("video/mp4");
                        shareVideo.putExtra(Intent.EXTRA_STREAM, uri);

                        shareVideo.putExtra(android.content.Intent.EXTRA_TEXT,
                                createMessage(link, publisher, body, message, header, sufix));
                        activity.startActivity(Intent.createChooser(shareVideo, activity.getString(R.string.shareUserFeedWith)));
                    }else{
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.do_download_to_share), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    Intent shareAudio = new Intent(android.content.Intent.ACTION_SEND);
                    // Audio follows the same rule with an .mp3 name, for example mypush42.mp3.
                    String sharePathAudio = Environment.getExternalStorageDirectory().getPath() + "/Mypush/mypush" + pushID + ".mp3";

                    if( new File(sharePathAudio).exists() ) {
                        Uri uri = Uri.parse("file://" + sharePathAudio);
                        shareAudio.setType("audio/*");
                        shareAudio.putExtra(Intent.EXTRA_STREAM, uri);

                        shareAudio.putExtra(android.content.Intent.EXTRA_TEXT,
                                createMessage(link, publisher, body, message, header, sufix));
                        activity.startActivity(Intent.createChooser(shareAudio, activity.getString(R.string.shareUserFeedWith)));
                    }else {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.do_download_to_share), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    // Any other push type falls back to shareImage, which chooses image or text
                    // sharing from the type and the link.
                    shareImage(recentFeed, link);
                    break;
            }
        }
    }

	/**
	 * Searches the channel's database rows rather than the in-memory list. Android's Filter runs
	 * performFiltering on a worker thread and publishResults on the UI thread. So the database
	 * query stays off the UI thread, and only the swap of recents happens on it.
	 */
	private class ValueFilter extends Filter {

	    @Override
	    protected FilterResults performFiltering(CharSequence constraint) {
	        FilterResults results = new FilterResults();

	        // A row matches when the constraint is a case-insensitive substring of its header or
	        // body; for example, "sale" matches the header "Big SALE". Rows without a push never
	        // match.
	        if (constraint != null && constraint.length() > 0) {
	            ArrayList<RecentFeedEntity> filterList = new ArrayList<RecentFeedEntity>();
	            List<RecentFeedEntity> dataBaseList = RecentFeedDbHelper
						.getAllByChannelId(channelId);
	         for (int i = 0; i < dataBaseList.size(); i++) {

	             if ((dataBaseList.get(i).getPush() != null && dataBaseList.get(i).getPush().getHeader() != null && dataBaseList
							.get(i).getPush().getHeader().toUpperCase()
	                      .contains(constraint.toString().toUpperCase())) || (dataBaseList.get(i).getPush() != null && dataBaseList
							.get(i).getPush().getBody() != null && dataBaseList.get(i)
	                      .getPush().getBody().toUpperCase().contains(constraint.toString().toUpperCase()))) {
	            	 // create new instance (not referenced) of the entity dataBaseList.get(i)
					 RecentFeedEntity selected = dataBaseList.get(i);
					 RecentFeedEntity newFeed = new RecentFeedEntity();

					 newFeed.setAddress(selected.getAddress());
					 // Only the wrapper is new; the copy shares the selected entity's PushEntity
					 // object rather than a duplicate of it.
					 newFeed.setPush(selected.getPush());
					 newFeed.setChannelId(selected.getChannelId());
					 newFeed.setCreateDate(selected.getCreateDate());
					 newFeed.setDbId(selected.getDbId());
					 newFeed.setDeliveredDate(selected.getDeliveredDate());
					 newFeed.setDeliveredTicks(selected.getDeliveredTicks());
					 newFeed.setFeedType(selected.getFeedType());
					 newFeed.setId(selected.getId());
					 newFeed.setLatitude(selected.getLatitude());
					 newFeed.setLongitude(selected.getLongitude());
					 newFeed.setPushId(selected.getPushId());
					 newFeed.setStatus(selected.getStatus());
					 newFeed.setUserId(selected.getUserId());
	            	 filterList.add(newFeed);
	            }
	         }
	         // The count always equals the size of the list stored in values.
	         results.count = filterList.size();
	         results.values = filterList;
	        } else {
	            // An empty or null constraint returns the full list given to the constructor.
	            results.count = fullUserFeedListForFilter.size();
	            results.values = fullUserFeedListForFilter;
	        }
	        return results;
	    }

	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list reference, so later refresh and remove calls act on the
            // published list.
            recents = (ArrayList<RecentFeedEntity>) results.values;
            notifyDataSetChanged();

	    }
	}

	@Override
	public int getCount() {
		// Counts the list currently in recents, which may be a filter result, and returns 0 when
		// it is null.
		return recents == null ? 0 : recents.size();
	}

    @Override
    public RecentFeedEntity getItem(int position) {
        return recents.get(position);
    }

    @Override
	public long getItemId(int position) {
		// The id is the index of the first element equal to the item at this position. It is
		// therefore a position, not a stable key, and it changes when entries are removed.
		return recents.indexOf(getItem(position));
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so repeated search calls share one filter.
		if (valueFilter == null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	/**
	 * Holder for text rows. It looks up every bound view once at inflation and applies the icon
	 * font to the two icon labels. It also stores itself as the view's tag, which getView reads
	 * back when the row is reused.
	 */
	class ViewText extends SocialViewHolder {
		public ViewText(View view) {
            super(view);
			Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
            geoloctionHolder = (RelativeLayout) view.findViewById(R.id.geolocationHolder);
            ((TextView)view.findViewById(R.id.textView1)).setTypeface(face);
			((TextView)view.findViewById(R.id.textView3)).setTypeface(face);

			wrap = (LinearLayout) view.findViewById(R.id.wrap);
			data = (TextView) view.findViewById(R.id.date);
			body = (TextView) view.findViewById(R.id.body);
			indicator =(ImageView) view.findViewById(R.id.indicator);
			header = (TextView) view.findViewById(R.id.header);
			footer = (TextView) view.findViewById(R.id.footer);
			url = view.findViewById(R.id.url);
			btnUrl = (TextView) view.findViewById(R.id.btnUrl);
			publisher = (TextView) view.findViewById(R.id.publisher);
			view.setTag(this);
		}

        ImageView image;

        VideoView video;

        RelativeLayout geoloctionHolder;
		TextView data;
		TextView body;
		ImageView indicator;
		TextView header;
		TextView footer;
		View url;
		TextView publisher;
		LinearLayout wrap;
		TextView btnUrl;
	}

	/**
	 * Holder for web rows, with the same lookups as the text holder except the wrap and button
	 * fields.
	 */
	class ViewWeb extends SocialViewHolder {
		public ViewWeb(View view) {
            super(view);
			data = (TextView) view.findViewById(R.id.date);
			body = (TextView) view.findViewById(R.id.body);
			indicator =(ImageView) view.findViewById(R.id.indicator);
			header = (TextView) view.findViewById(R.id.header);
			footer = (TextView) view.findViewById(R.id.footer);
			url = view.findViewById(R.id.url);
			publisher = (TextView) view.findViewById(R.id.publisher);
			Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
            geoloctionHolder = (RelativeLayout) view.findViewById(R.id.geolocationHolder);
            ((TextView)view.findViewById(R.id.textView1)).setTypeface(face);
			((TextView)view.findViewById(R.id.textView3)).setTypeface(face);
			view.setTag(this);
		}

		TextView data;
		TextView body;
		ImageView indicator;
		TextView header;
		TextView footer;
		View url;
		TextView publisher;
		RelativeLayout geoloctionHolder;
	}

	/**
	 * Holder for image rows. It adds the image view and the loadingImage spinner that loadImage
	 * toggles.
	 */
	class ViewImage extends SocialViewHolder {
		public ViewImage(View view) {
            super(view);
			Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
            geoloctionHolder = (RelativeLayout) view.findViewById(R.id.geolocationHolder);
            ((TextView)view.findViewById(R.id.textView1)).setTypeface(face);
			((TextView)view.findViewById(R.id.textView3)).setTypeface(face);
			data = (TextView) view.findViewById(R.id.date);
			body = (TextView) view.findViewById(R.id.body);
			indicator =(ImageView) view.findViewById(R.id.indicator);
			image = (ImageView) view.findViewById(R.id.image);
			header = (TextView) view.findViewById(R.id.header);
			footer = (TextView) view.findViewById(R.id.footer);
			url = view.findViewById(R.id.url);
			wrap = (LinearLayout) view.findViewById(R.id.wrap);
			spinner = (ProgressBar) view.findViewById(R.id.loadingImage);
			publisher = (TextView) view.findViewById(R.id.publisher);
			view.setTag(this);
		}

		VideoView video;

		ImageView image;

		boolean loading = false;

        RelativeLayout geoloctionHolder;
		TextView data;
		TextView body;
		ImageView indicator;
		TextView header;
		TextView footer;
		View url;
		LinearLayout wrap;
		ProgressBar spinner;
		TextView publisher;
	}

	/**
	 * Links ending in "pdf" in any letter case, such as report.PDF, go to an app chooser with
	 * ACTION_VIEW. Every other link opens inside PushWebView with its menu items enabled. Callers
	 * reach this only when the link is non-empty.
	 */
	private void initWebView(PushEntity push) {

		if (push.getLink().toLowerCase().endsWith("pdf")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.getLink()));
			Intent browserChooserIntent = Intent.createChooser(browserIntent, activity.getString(R.string.complete_with));
			activity.startActivity(browserChooserIntent);

		} else {
			Intent intent = new Intent(getContext().getApplicationContext(), PushWebView.class);
			intent.putExtra("url", push.getLink());
			intent.putExtra("showMenuItems", true);
			getContext().startActivity(intent);
		}
	}

    /**
     * Builds share text from the non-null parts in the order publisher line, header, body, link,
     * suffix. Parts are separated by a blank line, except that a link right after a body gets a
     * single newline. With publisher P, header H, body B and link L, the result is the publisher
     * string with P, then "\n\nH\n\nB\nL\n\n", then the suffix. With only body B, it is "B\n\n"
     * plus the suffix. The message argument is replaced by the first part present; every caller
     * here passes null.
     */
    private String createMessage(String link, String publisher, String body, String message, String header, String sufix){

        if(publisher != null){
            message = activity.getString(R.string.publisher).replace("{Autor}", publisher);
        }

        if(header != null && publisher != null){
            message += "\n\n" +header;
        }else if(header != null && publisher == null){
            message = header;
        }

        if(body != null && header != null && publisher != null){
            message += "\n\n" +body;
        }else if(body != null && header != null && publisher == null){
            message += "\n\n" +body;
        }else if(body != null && header == null && publisher != null){
            message += "\n\n" +body;
        }else if(body != null && header == null && publisher == null){
            message = body;
        }

        // The link branches differ only in the separator: one newline after a body, a blank line
        // otherwise, and plain assignment when the link is the only part.
        if(link != null && body != null && header != null && publisher != null){
            message += "\n"+link;
        }else if(link != null && body != null && header != null && publisher == null){
            message += "\n"+link;
        }else if(link != null && body != null && header == null && publisher != null){
            message += "\n"+link;
        }else if(link != null && body != null && header == null && publisher == null){
            message += "\n"+link;
        }else if(link != null && body == null && header != null && publisher != null){
            message += "\n\n"+link;
        }else if(link != null && body == null && header == null && publisher != null){
            message += "\n\n"+link;
        }else if(link != null && body == null && header != null && publisher == null){
            message += "\n\n"+link;
        }else if(link != null && body == null && header == null && publisher == null){
            message =link;
        }

        return message += "\n\n" + sufix;

    }
    /**
     * Works in two modes. An image push with no link has its media downloaded and shared as
     * image/png, with only the suffix as text. Otherwise a text share is built from the header, or
     * from the body when the header is empty. That title has newlines, carriage returns and tabs
     * removed and is cut to 100 characters if a link follows or 120 if not; then the link and the
     * suffix are appended. Nothing is shared when both title and link are empty.
     */
    private void shareImage(RecentFeedEntity recentFeed, String link) {
        if (recentFeed.getPush().getPushType() == 2
                && (link == null || link.equals(""))) {

            shareProgressDialog = new ProgressDialog(activity);
            shareProgressDialog.setMessage(activity.getString(R.string.loading));
            shareProgressDialog.setCancelable(false);
            shareProgressDialog.show();

            String imageUrl = activity.getString(R.string.host) + "/pushes/"
                    + recentFeed.getPush().getId() + "/media";
            ImageLoader.getInstance().loadImage(imageUrl,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            if (shareProgressDialog != null) {
                                shareProgressDialog.dismiss();
                            }
                            Toast.makeText(activity,
                                    R.string.shareUserFeedImageError,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // Local variable with the same value as the class constant, so this
                            // path writes the same temporary file as the other image shares.
                            String temporaryFileName = "temporaryShareFile.png";
                            Boolean saveDiskResult = DiskImageCache
                                    .saveBitmapOnDisk(loadedImage,
                                            temporaryFileName);

                            if (saveDiskResult) {
                                Intent share = new Intent(
                                        android.content.Intent.ACTION_SEND);
                                // Unlike the other image shares, this one declares image/png and
                                // sends only the suffix text, without header or body.
                                share.setType("image/png");
                                share.putExtra(
                                        Intent.EXTRA_STREAM,
                                        Uri.parse("file://"
                                                + DiskImageCache
                                                .getExternalImageUrlString(temporaryFileName)));
                                share.putExtra(
                                        android.content.Intent.EXTRA_TEXT,
                                        activity.getString(R.string.shareUserFeedSufixMessage));
                                activity.startActivity(Intent.createChooser(
                                        share, activity
                                                .getString(R.string.shareUserFeedWith)));
                            } else {
                                Toast.makeText(activity,
                                        R.string.shareUserFeedImageError,
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Dismissed after either outcome, since neither branch above closes
                            // the dialog.
                            if (shareProgressDialog != null) {
                                shareProgressDialog.dismiss();
                            }
                        }
                    });
        } else {
            String title = recentFeed.getPush().getHeader();

            // The body stands in for the title only when the header is null or empty and the body
            // has text.
            if ((title == null || title.equals(""))
                    && recentFeed.getPush().getBody() != null
                    && !recentFeed.getPush().getBody().isEmpty()) {
                title = recentFeed.getPush().getBody();
            }
            String sufix = activity
                    .getString(R.string.shareUserFeedSufixMessage);

            if ((title != null && !title.isEmpty() || (link != null && !link
                    .isEmpty()))) {

                String textToShare;
                if (title != null && !title.isEmpty()) {
                    textToShare = title.replace("\n", "")
                            .replace("\r", "").replace("\t", "");
                } else {
                    textToShare = "";

                }

                if (link != null && !link.isEmpty()) {
                    // For example, a 150-character title with a link keeps 100 characters, then
                    // "\n" and the link; without a link, 120 characters stay. Math.min keeps
                    // shorter titles whole.
                    textToShare = textToShare.substring(0,
                            Math.min(textToShare.length(),
                                    MAX_LENGTH_TEXT_SHARE_WITH_LINK));
                    textToShare += "\n" + link;
                } else {
                    textToShare = textToShare.substring(0,
                            Math.min(textToShare.length(),
                                    MAX_LENGTH_TEXT_SHARE_WITHOUT_LINK));
                }

                // The suffix always ends the text, after a blank line.
                textToShare += "\n\n" + sufix;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
                activity.startActivity(Intent.createChooser(share,
                        activity.getString(R.string.shareUserFeedWith)));
            }
        }
    }
	/**
	 * Shows the entry's address. A stored address is shown at once. Otherwise a background job
	 * geocodes the coordinates, stores the first address line on the entity and in the database,
	 * and then shows it, so the next tap needs no lookup. Failures show a toast on the UI thread.
	 */
	public void getUserFeedAddress(final RecentFeedEntity recente) {

        String address = recente.getAddress();

        // dialog_message is a format string that receives the address.
        String dialogAddressMessage = activity.getResources().getString(R.string.dialog_message);
        final String title = activity.getString(R.string.dialog_tile);

        if (address != null) {

            dialog.showInfo(title, String.format(dialogAddressMessage, address), true);

        } else {
            // The progress dialog opens before the background job is submitted and stays up until
            // the lookup finishes.
            String message = activity.getResources().getString(R.string.loading);
            dialogProgress.setMessage(message);
            dialogProgress.show();

            ((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {

                @Override
                public void run() {
                    String googleAddress = null;
                    RecentFeedEntity feedWithAddress = recente;
                    List<Address> addressList = null;

                    // Makes up to three lookups; the first one that returns a non-empty list ends
                    // the loop.
                    int tries = 3;
                    try {
                        for (int i = 0; i < tries; i++) {
                            Log.e("Geolocation","Trying to get location... try number "+ i);

                            // Coordinates are stored as strings and parsed here. A parse error or
                            // a Geocoder IOException goes to the catch below, which dismisses the
                            // spinner and shows the error toast.
                            addressList = geocoder.getFromLocation(
                                            Double.parseDouble(recente.getLatitude()),
                                            Double.parseDouble(recente.getLongitude()),
                                            1);


                            if(addressList != null && addressList.size()>0){
                                Log.e("Geolocation","Address received -- try number "+ i);
                                // Setting i past the limit ends the loop after a success on any
                                // try. For example, success on try 0 sets i to 4, which fails the
                                // i < 3 test.
                                i = tries + 1;
                            }else{
                                Log.e("Geolocation","Not able to get address this time -- try number "+ i);
                            }
                        }

                        if (addressList == null || addressList.size() == 0) {
                            MyPushApplication.getInstance().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Log.e("Geolocation", "Not able to get address for 3 times -- Will not try again...");
                                    dialogProgress.dismiss();
                                    Toast.makeText(activity, activity.getString(R.string.pushAddressGeocoderErrorToast), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Only the first line of the first result is kept. It is written back
                            // so later taps take the stored-address branch.
                            googleAddress = addressList.get(0).getAddressLine(0);
                            feedWithAddress.setAddress(googleAddress);
                            RecentFeedDbHelper.update(feedWithAddress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyPushApplication.getInstance().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dialogProgress.dismiss();
                                Toast.makeText(activity, activity.getString(R.string.pushAddressGeocoderErrorToast), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Final copy so the UI runnable can read it. It stays null after any failure,
                    // and then the runnable shows nothing.
                    final String address = googleAddress;
                    dialogProgress.dismiss();

                    MyPushApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (address != null){
                                dialog.showInfo(title, String.format(dialogAddressMessage, address), true);
                            }
                        }
                    });
                }

            }, "ViewText");
        }
    }
}
