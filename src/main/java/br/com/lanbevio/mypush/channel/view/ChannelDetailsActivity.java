/*
 * Shows one channel's details. It first validates the channel id from the intent and loads the
 * cached ChannelEntity from the local database, then fills the views from that entity and asks the
 * web service for a fuller ChannelDetails. When that reply arrives it updates the like and
 * subscriber counts, the photo carousel and a map of places and fixed pushes. Subscribe,
 * unsubscribe, like, edit and delete actions change the shared channel entity, save it back to the
 * database and set dataChanged, which finish() reports as RESPONSE_DATA_CHANGED. A local
 * "CHANNEL_EDITED" broadcast, listened for between onCreate and onDestroy, reloads and redraws
 * everything.
 */
package br.com.lanbevio.mypush.channel.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelDetails;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.channel.model.FixedPushesEntity;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.image.view.ImageCarouselFragment;
import br.com.lanbevio.mypush.maps.MapPoint;
import br.com.lanbevio.mypush.maps.MapPointsFragment;
import br.com.lanbevio.mypush.places.model.PlaceEntity;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.util.TransparentToolbarHolder;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every clickable row in the holder is routed to this activity, so all view clicks are handled in
 * the single switch in onClick.
 */
public class ChannelDetailsActivity extends ActionBarActivity implements View.OnClickListener{

    /**
     * Status written to the local channel record once the server confirms a deletion.
     */
    public static final int INACTIVE = 0;
    /**
     * Extra key for the channel id. It is read with a default of -1, so a missing extra makes
     * onCreate close the screen.
     */
    public static String EXTRA_CHANNEL_ID = "channelId";
    /**
     * Used both as the action and as the "message" extra of the broadcast sent after a deletion.
     */
    public static final String ON_DELETE_CHANNEL = "channelDelete";
    /**
     * Tag for the details request. finish() cancels everything under this tag. The delete request
     * is sent with its own new Object tag, so that cancel does not reach it.
     */
    private static Object VOLLEY_TAG = new Object();
    /**
     * Request code for the edit screen that the edit menu item starts.
     */
    public static final int REQUEST_EDIT_CHANNEL = 104;
    /**
     * Result code that finish() sets only when dataChanged is true.
     */
    public static int RESPONSE_DATA_CHANGED = 10;

    /**
     * Shared tag that loadImage puts on every Picasso load.
     */
    private static Object PICASSO_TAG = new Object();
    /**
     * Blocking dialog shown during subscribe and unsubscribe calls. It is dismissed by both
     * success listeners and by genericErrorListener.
     */
    private ProgressDialog progressSubscribe;
    private ChannelDetailsHolder holder;
    private ChannelEntity channel;
    public MenuItem editChannelItem;
    public MenuItem subscribeItem;
    public MenuItem clearItem;
    public MenuItem blockItem;
    public MenuItem deleteItem;
    public MenuItem detailsItem;
    public MenuItem sendPushItem;
    public Menu menu;
    private long channelId;
    /**
     * Set by subscribe, unsubscribe and like responses so the caller learns through the result
     * code that its list may be stale.
     */
    public boolean dataChanged = false;

    /**
     * Stays null until getChannelInfo succeeds. While it is null, refreshMapView hides the map.
     */
    private ChannelDetails channelDetails;
    /**
     * Error path shared by subscribe and unsubscribe: the progress dialog is closed first so the
     * alert built from the error is not hidden behind it.
     */
    AuthErrorListener genericErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            if (progressSubscribe != null) {
                progressSubscribe.dismiss();
            }
            CustomAlertDialog.build(ChannelDetailsActivity.this, R.string.alert_title, error).show();
        }

    };
    private Address address;
    /**
     * Only created by showProgress when channel is null. dismissProgress nulls it, so a later
     * dismiss call skips it.
     */
    private ProgressDialog progressDialog;
    /**
     * Updates the count locally instead of re-reading it: 10 subscribers becomes 11. The new state
     * is then saved, recents are reloaded, and the menu's unsubscribe item and the button are
     * redrawn.
     */
    Response.Listener<String> subscribeSuccessListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                dataChanged = true;
                channel.setSubscribe(true);
                channel.setSubscribersCount(channel.getSubscribersCount() + 1);
                ChannelDbHelper.createOrUpdate(channel);
                ChannelManager.getInstance().reloadRecents();
                subscribeItem.setVisible(channel.isSubscribe());
                refreshSubscribeView();
                Toast toast = Toast.makeText(ChannelDetailsActivity.this, R.string.subscribe_success, Toast.LENGTH_SHORT);
                toast.show();
            }catch(NullPointerException npe){}
            if (progressSubscribe != null) {
                progressSubscribe.dismiss();
            }
        }
    };
    /**
     * The server reply is a text that is parsed as a boolean. Only "true", in any letter case,
     * flips the subscription and takes one from the count. Any other text leaves the entity as it
     * was, but the views are still redrawn and the toast is still shown.
     */
    Response.Listener<String> unsubscribeSuccessListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                dataChanged = true;
                if(Boolean.parseBoolean(response)) {
                    channel.setSubscribe(false);
                    channel.setSubscribersCount(channel.getSubscribersCount() - 1);
                    ChannelDbHelper.createOrUpdate(channel);
                    ChannelManager.getInstance().reloadRecents();
                }

                refreshSubscribeView();
                subscribeItem.setVisible(channel.isSubscribe());
                Toast toast = Toast.makeText(ChannelDetailsActivity.this, R.string.unsubscribe_success, Toast.LENGTH_SHORT);
                toast.show();
            }catch(NullPointerException npe){}
            if (progressSubscribe != null) {
                progressSubscribe.dismiss();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the id checks below. onDestroy unregisters it even when the activity
        // finishes early.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("CHANNEL_EDITED"));


        // Short-circuit order matters here: each test also assigns channelId or channel. A missing
        // extras bundle, an id below zero (the -1 default) or an id with no local row all close
        // the screen before any view exists.
        if (getIntent().getExtras() == null || (channelId = getIntent().getLongExtra(EXTRA_CHANNEL_ID, -1)) < 0 || (channel = ChannelDbHelper.getChannelById(channelId)) == null) {
            finish();
            return;
        }
        // initViews must run first because it creates the holder that setControllers uses.
        initViews();
        setControllers();
    }
    @Override
    protected void onDestroy() {
       // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
       LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    @Override
    public void finish() {
        // Cancels the pending details request so its listeners do not run on a finishing screen.
        VolleyHelper.getRequestQueue().cancelAll(VOLLEY_TAG);
        if (dataChanged) {
            setResult(RESPONSE_DATA_CHANGED);
        }
        super.finish();
    }
    /**
     * The layout must be set before the holder is built, because the holder looks up views in it.
     * The screen is drawn first from the cached entity. getChannelInfo then fetches server data,
     * and its success listener redraws the same parts.
     */
    private void initViews() {
        setContentView(R.layout.activity_channel_details);
        holder = new ChannelDetailsHolder(this);
        // The icon font is applied to the help view, so its text is shown as a glyph.
        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/fontawesome-webfont.ttf");
        holder.profileHelp.setTypeface(face);
        progressSubscribe = new ProgressDialog(this);
        loadChannelImages();
        fillChannelInfo();
        refreshSubscribeView();
        refreshLikesView();
        refreshMapView();
        getChannelInfo();
    }
    private void setControllers()
    {
        holder.subscribeBtnLayout.setOnClickListener(this);
        holder.likeBtnLayout.setOnClickListener(this);
        holder.telephoneLayout.setOnClickListener(this);
        holder.siteLayout.setOnClickListener(this);
        holder.profileHelp.setOnClickListener(this);
    }
    /**
     * Lets the first menu build request exactly one rebuild. The flag stops invalidateOptionsMenu
     * from looping.
     */
    private boolean MENU_IS_READY = false;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel_details, menu);
        this.menu = menu;

        //EDIT CHANNEL
        editChannelItem = menu.findItem(R.id.action_edit_channel);
        editChannelItem.setTitle(getResources().getString(R.string.edit_channel));
        editChannelItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // Edit and delete are shown only when the logged-in user's id equals the channel owner's
        // id.
        editChannelItem.setVisible(UserDbHelper.getUser().getId() == channel.getOwnerId());

        //DELETE CHANNEL
        deleteItem = menu.findItem(R.id.delete_channel);
        deleteItem.setVisible(UserDbHelper.getUser().getId() == channel.getOwnerId());

        //CHANNEL INFO
        detailsItem = menu.findItem(R.id.action_details);
        detailsItem.setVisible(false);

        //UNSUBSCRIBE FROM CHANNEL
        subscribeItem = menu.findItem(R.id.action_subscribe);
        subscribeItem.setTitle(getResources().getString(R.string.unsubscribe));
        subscribeItem.setIcon(R.drawable.ic_action_unsubscribe);
        subscribeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        subscribeItem.setVisible(channel.getType() != ChannelTimeLineView.PRIVATE_CHANNEL_TYPE && channel.isSubscribe());

        //BLOCK USER
        blockItem = menu.findItem(R.id.action_block);
        blockItem.setVisible(false);

        //CLEAR CHAT
        clearItem = menu.findItem(R.id.action_clear);
        clearItem.setVisible(false);

        //SEND PUSH
        sendPushItem = menu.findItem(R.id.action_send_push);
        sendPushItem.setVisible(false);

        if (!MENU_IS_READY) {
            MENU_IS_READY = true;
            invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_edit_channel:
                // The whole entity is passed to the edit screen as Gson JSON, together with a true
                // flag.
                Gson gS = new Gson();
                String channelGs = gS.toJson(channel);
                Intent intent = ManageChannelActivity.getIntent(ChannelDetailsActivity.this,
                        channelGs, true);

                startActivityForResult(intent, REQUEST_EDIT_CHANNEL);
                break;

            case R.id.action_subscribe:
                progressSubscribe.setMessage(getString(R.string.loading));
                progressSubscribe.show();
                progressSubscribe.setCancelable(false);
                // The reply is handled by unsubscribeSuccessListener, which updates the entity and
                // dismisses the dialog shown above.
                UserWebServiceHelper.unsubscribe(this, UserDbHelper.getUser(), channelId,
                        unsubscribeSuccessListener, genericErrorListener);
                 break;

            case R.id.delete_channel:
                deleteChannel();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the user to type a confirmation word before a channel is deleted. The typed text is
     * checked against the delete_channel_word_hint string ignoring letter case. A mismatch only
     * shows a toast and sends no request.
     */
    private void deleteChannel() {
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The typed text is read from the dialog's own view tree, where
                // dialog_delete_channel placed the EditText.
                EditText responseText = (EditText) Dialog.class.cast(dialog).findViewById(R.id.confirm_delete_text);
                String word = (getResources().getString(R.string.delete_channel_word_hint));
                if (word.equalsIgnoreCase(responseText.getText().toString())) {

                    Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            // On true, the local record is marked INACTIVE rather than removed,
                            // the screen finishes, and ON_DELETE_CHANNEL is broadcast so other
                            // screens can react. On false only an error toast is shown.
                            if (response) {
                                detailsItem.setVisible(false);
                                deleteItem.setVisible(false);
                                Toast.makeText(ChannelDetailsActivity.this, R.string.delete_channel_success, Toast.LENGTH_LONG).show();
                                ChannelEntity deleteChannel = ChannelDbHelper.getChannelById(channelId);
                                deleteChannel.setStatus(ChannelDetailsActivity.INACTIVE);
                                ChannelDbHelper.update(deleteChannel);
                                finish();
                                sendEditChannelBroadcast();
                            } else {
                                Toast.makeText(ChannelDetailsActivity.this, R.string.delete_channel_error, Toast.LENGTH_LONG).show();
                            }
                            // Runs on both outcomes, so the loading strip is cleared even when the
                            // delete is refused.
                            dismissProgress();
                        }
                    };
                    AuthErrorListener errorListener = new AuthErrorListener() {
                        @Override
                        public void onAuthErrorResponse(VolleyError error) {
                            // Failed requests show the same text as a refused delete.
                            Toast.makeText(ChannelDetailsActivity.this, R.string.delete_channel_error, Toast.LENGTH_LONG).show();
                            dismissProgress();
                        }
                    };
                    showProgress();
                    ChannelWebServiceHelper.deleteChannel(ChannelDetailsActivity.this, channelId, listener, errorListener, new Object());
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_word_alert), Toast.LENGTH_LONG).show();
                }
            }

        };
        // Does nothing: the dialog closes and no request is sent.
        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        MyPushAlertDialog dialog = new MyPushAlertDialog(this,
                positiveButtonListener,
                negativeButtonListener);

        LayoutInflater inflater = this.getLayoutInflater();

        // Shows the warning using the dialog_delete_channel layout, which holds the
        // confirm_delete_text field read above.
        dialog.showWarningWithEditText(R.string.delete_channel_warning,
                R.string.delete_channel_warning_title,
                R.id.alertLayout,
                inflater,
                R.layout.dialog_delete_channel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.like_btn_layout:
                if (channel != null) {

                    // The button art and label are switched to the opposite of the current liked
                    // state before the request is sent. The listener then redraws from the entity
                    // through refreshLikesView, sets dataChanged, and shows the like_send_error
                    // text when the Boolean is true.
                    holder.likeBtn.setBackgroundResource(!channel.isLiked() ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
                    holder.likeBtnDesc.setText(!channel.isLiked() ? R.string.liked_channel : R.string.like);
                    ChannelManager.getInstance().likeUnlike(channel, new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            dataChanged = true;
                            refreshLikesView();
                            if(response)
                            Toast.makeText(ChannelDetailsActivity.this,
                                    getString(R.string.like_send_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.subscribe_btn_layout:
                // Only subscribes. Unsubscribing goes through the menu item, so a click while
                // subscribed does nothing.
                if (!channel.isSubscribe()) {
                    progressSubscribe.setMessage(getString(R.string.loading));
                    progressSubscribe.show();
                    progressSubscribe.setCancelable(false);
                    UserWebServiceHelper.subscribe(this, UserDbHelper.getUser(), channelId,
                            subscribeSuccessListener, genericErrorListener);
                }
                break;
            case R.id.siteLayout:
                String site = channel.getSite();
                site = site.startsWith("http://") || site.startsWith("https://") ? site : ("http://" + site);

                Intent intent = new Intent(getApplicationContext(), PushWebView.class);

                // PushWebView reads the address from the "url" extra.
                intent.putExtra("url", site);

                startActivity(intent);
                break;
            case R.id.telephoneLayout:
                // ACTION_DIAL opens the dialer with the raw stored number filled in. It does not
                // place the call. The formatted number is only used for display.
                Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + channel.getPhone()));
                startActivity(intentCall);
                break;
            // This id belongs to the help icon, profileHelp in the holder.
            case R.id.msg_block_title_pt_02:
                showChannelHelp();
                break;
        }
    }

    private void showChannelHelp()
    {
        // Shows a fixed help title and text in an info dialog that has no action listeners.
        String tip = getString(R.string.places_and_fixed_pushes_pt_02_description);
        MyPushAlertDialog dialog = new MyPushAlertDialog(this, null, null, null, null);
        dialog.showInfo(getString(R.string.places_and_fixed_pushes_pt_02_title), tip,true);
    }

    /**
     * Before the details arrive, the carousel holds only the banner. The same large avatar URL
     * fills both the toolbar image and the profile avatar.
     */
    private void loadChannelImages() {
        String avatar = ChannelContentInflater.getChannelLargeAvatarUrl(this, channelId);
        String banner = ChannelContentInflater.getChannelBannerUrl(this, channelId);


        List<ImageCarouselFragment.BasePageCarousel> pages = new ArrayList<>();
        pages.add(new ImageCarouselFragment.ImagePageCarousel(banner));
        holder.carousel.setImagePages(pages);
        loadImage(avatar, this.holder.imgTop);
        loadImage(avatar, this.holder.avatar);
    }

    /**
     * Rebuilds the carousel with the banner first and then one page per photo key, in the order
     * given. Two keys give three pages. It reads channelDetails without a null check and is only
     * called from the details success listener.
     */
    private void loadChannelPhotos() {
        String banner = ChannelContentInflater.getChannelBannerUrl(this, channelId);
        List<ImageCarouselFragment.BasePageCarousel> pages = new ArrayList<>();
        pages.add(new ImageCarouselFragment.ImagePageCarousel(banner));
        if (channelDetails.photoKeys != null) {
            for (String key : channelDetails.photoKeys) {
                String photo = ChannelContentInflater.getChannelPhotoUrl(this, channelId, key);
                pages.add(new ImageCarouselFragment.ImagePageCarousel(photo));

            }
        }
        String avatar = ChannelContentInflater.getChannelLargeAvatarUrl(this, channelId);
        holder.carousel.setImagePages(pages);
        loadImage(avatar, this.holder.imgTop);
        loadImage(avatar, this.holder.avatar);
    }

    private void fillChannelInfo() {
        holder.titleTop.setText(channel.getName());
        holder.title.setText(channel.getName());
        holder.description.setText(channel.getDescription());
        setViewContent(holder.categoryLayout, holder.category, channel.getCategoryName());
        // The creation date is shown as a two-digit month, a slash and a four-digit year, using
        // the US locale. A null date hides the whole row.
        setViewContent(holder.memberSinceLayout, holder.memberSince, channel.getCreationDate() != null ? new SimpleDateFormat("MM/yyyy", Locale.US).format(channel.getCreationDate()) : null);
        setViewContent(holder.siteLayout, holder.site, channel.getSite());
        // The phone is formatted only for display. A null phone hides the row, and so does an
        // empty one, through setViewContent.
        setViewContent(holder.telephoneLayout, holder.telephone, channel.getPhone() != null ? AbstractContactContentInflater.getFormattedPhone(channel.getPhone()) : null);
        // Type 0 shows the public text. Any other type value shows the private text.
        holder.profileType.setText(channel.getType() == 0 ? getResources().getString(R.string.public_profile_channel_detail) : getResources().getString(R.string.private_profile_channel_detail));
    }

    /**
     * Null or empty content hides the whole row, not just the text, so no empty label is left on
     * screen.
     */
    private void setViewContent(View contentView, TextView textView, String content) {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            textView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    private void setSingularPluralViewContent(TextView textView, long count, int singular, int plural) {
        // Only a count of exactly 1 takes the singular string. Zero and every other count take the
        // plural, for example "0" followed by the people text.
        textView.setText(String.format("%d %s", count, getString(count != 1 ? plural : singular)));
    }

    private void refreshSubscribeView() {
        setSingularPluralViewContent(holder.subscribers, channel.getSubscribersCount(), R.string.person, R.string.people);
        // For the channel with id 1, the subscribers row is hidden.
        holder.subscribersLayout.setVisibility(channelId == 1 ? View.GONE : View.VISIBLE);
        // Private channels get no subscribe button.
        holder.subscribeBtnLayout.setVisibility(channel.getType() != ChannelTimeLineView.PRIVATE_CHANNEL_TYPE ? View.VISIBLE : View.GONE);
        holder.subscribeBtn.setBackgroundResource(channel.isSubscribe() ? R.drawable.plus_filled_512_small : R.drawable.plus_512_small);
        holder.subscribeBtnDesc.setText(channel.isSubscribe() ? R.string.subscribed_channel_detail : R.string.subscribe_channel_detail);
    }

    private void refreshLikesView() {
        // isLiking is true while a like request is pending, so XOR shows the state being switched
        // to. For example, liked with a request pending shows as not liked.
        boolean liked = channel.isLiked() ^ channel.isLiking();
        long likes = channel.getLikeCount();

        holder.likeBtn.setBackgroundResource(liked ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
        holder.likeBtnDesc.setText(liked ? R.string.liked_channel : R.string.like);
        // A count of 1 uses one_liked. Zero and larger counts use more_liked.
        holder.liked.setText(String.format("%d %s", likes, getString(likes == 1 ? R.string.one_liked : R.string.more_liked)));
        // The button is dimmed and disabled while a like request is pending, which stops a second
        // request from starting.
        holder.likeBtnLayout.setAlpha(channel.isLiking() ? 0.7f : 1.0f);
        holder.likeBtnLayout.setEnabled(!channel.isLiking());
        holder.likedLayout.setVisibility(channelId == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds one map point per place and per fixed push in the server details. The map container
     * is hidden when there are no details or no points.
     */
    private void refreshMapView() {
        if (channelDetails == null) {
            holder.mapContainer.setVisibility(View.GONE);
        } else {
            List<MapPoint> points = new ArrayList<>();
            if (channelDetails.places != null) {
                for (PlaceEntity place : channelDetails.places) {
                    // Coordinates arrive as strings, and Double.parseDouble throws on null or
                    // non-numeric text. A place with a non-empty attendant user name gets the
                    // PlaceWithSac marker type.
                    points.add(new MapPoint(Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude()), place.getId(), !TextUtils.isEmpty(place.getAttendentUserName()) ? MapPoint.PointType.PlaceWithSac : MapPoint.PointType.Place, null));
                }
            }
            if (channelDetails.fixedPushes != null) {
                for (FixedPushesEntity push : channelDetails.fixedPushes) {
                    // Fixed pushes have no place id and use -1. Pushes the user has already
                    // received get the ReceivedPush marker type.
                    points.add(new MapPoint(Double.parseDouble(push.latitude), Double.parseDouble(push.longitude), -1, push.hasReceived ? MapPoint.PointType.ReceivedPush : MapPoint.PointType.Push,push.getAditionalValues(this)));
                }
            }
            if (points.size() == 0) {
                holder.mapContainer.setVisibility(View.GONE);
            } else {
                holder.maps.setMapPoints(points);
                holder.mapContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the image at high priority and crops it round. Both callbacks are empty, so a failed
     * load leaves the view unchanged.
     */
    private void loadImage(String uri, ImageView iv) {
        Picasso picasso = Picasso.with(this);
        picasso
                .load(uri)
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImageTransformation(picasso))
                .tag(PICASSO_TAG)
                .into(iv, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Shows progress and requests the channel details. On success the server's subscriber count,
     * like count and liked flag replace the cached ones, the views are redrawn and the entity is
     * saved. On failure a retry dialog appears.
     */
    public void getChannelInfo() {
        showProgress();

        Response.Listener<ChannelDetails> successListener = new Response.Listener<ChannelDetails>() {
            @Override
            public void onResponse(ChannelDetails response) {
                channelDetails = response;
                // These three values overwrite any local counts changed earlier by subscribe or
                // like actions.
                channel.setSubscribersCount(response.subscribers);
                channel.setLikeCount(response.likes);
                channel.setLiked(response.liked);
                loadChannelPhotos();
                refreshSubscribeView();
                refreshLikesView();
                refreshMapView();
                dismissProgress();
                // Uses update rather than createOrUpdate, since the row is known to exist from
                // onCreate.
                ChannelDbHelper.update(channel);
            }
        };

        AuthErrorListener errorListener = new AuthErrorListener() {
            // Belongs to this listener instance and tells the dismiss listener whether the
            // dismissal came from the retry button.
            boolean buttonClicked = false;
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                dismissProgress();
                DialogInterface.OnClickListener positive  = new DialogInterface.OnClickListener()

                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry calls getChannelInfo again, which builds a new error listener
                        // with its own flag.
                        buttonClicked = true;
                        getChannelInfo();
                    }
                };

                String confirmation = getString(R.string.channel_details_loading_error);

                MyPushAlertDialog dialog = new MyPushAlertDialog(ChannelDetailsActivity.this,
                        getString(R.string.button_try_again),
                        positive,
                        null,
                        null);

                AlertDialog alertDialog = dialog.showWarning(getString(R.string.alert_title),confirmation);

                // The button handler runs before the dialog is dismissed, so the flag is already
                // set here. Any other dismissal closes the screen, because it cannot be shown
                // without its details.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(!buttonClicked)
                        finish();
                        buttonClicked = false;
                    }
                });
            }
        };

        // Tagged with VOLLEY_TAG so that finish() cancels it.
        ChannelWebServiceHelper.getChannelDetails(this, channelId, successListener, errorListener, VOLLEY_TAG);
    }

    /**
     * With no cached channel, a blocking dialog is shown, and pressing back on it also closes the
     * activity. With a cached channel, only the inline loading strip is shown over the content.
     */
    private void showProgress() {
        if (channel == null) {
            holder.loadingDetails.setVisibility(View.GONE);
            progressDialog = new ProgressDialog(this) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    finish();
                }
            };
            progressDialog.setTitle(getString(R.string.group_loading_wait));
            progressDialog.setMessage(getString(R.string.channel_details_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            holder.loadingDetails.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called when no dialog exists. It then only hides the loading strip.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        holder.loadingDetails.setVisibility(View.GONE);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads the entity from the database first, because every redraw below reads the
            // channel field. getChannelInfo then refreshes the server-side values.
            if(intent.getStringExtra("message").equals("CHANNEL_EDITED")) {
                channel = ChannelDbHelper.getChannelById(channelId);
                getChannelInfo();
                loadChannelImages();
                fillChannelInfo();
                refreshSubscribeView();
                refreshLikesView();
                refreshMapView();
            }

        }
    };
    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing instance in the task come to the front, clearing
     * the activities above it, instead of stacking another copy.
     */
    public static Intent getIntentToShow(Activity ctx, long channelId) {
        Intent intent = new Intent(ctx, ChannelDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(ChannelDetailsActivity.EXTRA_CHANNEL_ID, channelId);
        return intent;
    }

    /**
     * Sends ON_DELETE_CHANNEL as both the action and the "message" extra. Despite the method name,
     * it is only called after a successful delete.
     */
    private void sendEditChannelBroadcast()
    {
        Intent intent = new Intent(ChannelDetailsActivity.ON_DELETE_CHANNEL);

        // add data
        intent.putExtra("message", ChannelDetailsActivity.ON_DELETE_CHANNEL);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Looks up every view once, after setContentView. The two fragments come from the support
     * FragmentManager. Each row's text view is searched inside its own row layout, so duplicate
     * ids in other rows are not matched.
     */
    public static class ChannelDetailsHolder extends TransparentToolbarHolder {
        final ImageView avatar;
        final ImageButton likeBtn;
        final ImageButton subscribeBtn;
        final TextView title;
        final TextView description;
        final LinearLayout detailsContent;
        final LinearLayout mapContainer;
        final ImageCarouselFragment carousel;
        final MapPointsFragment maps;
        final RelativeLayout categoryLayout;
        final TextView category;
        final RelativeLayout memberSinceLayout;
        final TextView memberSince;
        final RelativeLayout subscribersLayout;
        final TextView subscribers;
        final RelativeLayout siteLayout;
        final TextView site;
        final RelativeLayout likedLayout;
        final TextView liked;
        final RelativeLayout profileLayout;
        final TextView profileType;
        final RelativeLayout telephoneLayout;
        final TextView telephone;
        final LinearLayout loadingDetails;
        final LinearLayout likeBtnLayout;
        final LinearLayout subscribeBtnLayout;
        final TextView likeBtnDesc;
        final TextView subscribeBtnDesc;
        final TextView profileHelp;

        public ChannelDetailsHolder(ChannelDetailsActivity activity) {
            // The scroll view and the value 200 are handed to TransparentToolbarHolder unchanged.
            super(activity, (ScrollView) activity.findViewById(R.id.scrollView), 200);
            avatar = (ImageView) activity.findViewById(R.id.channelAvatar);
            likeBtn = (ImageButton) activity.findViewById(R.id.like_btn);
            subscribeBtn = (ImageButton) activity.findViewById(R.id.subscribe_btn);
            title = (TextView) activity.findViewById(R.id.channel_title);
            description = (TextView) activity.findViewById(R.id.descriptionText);
            detailsContent = (LinearLayout) activity.findViewById(R.id.detailsContent);
            mapContainer = (LinearLayout) activity.findViewById(R.id.mapContainer);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            carousel = (ImageCarouselFragment) fragmentManager.findFragmentById(R.id.imageCarousel);
            maps = (MapPointsFragment) fragmentManager.findFragmentById(R.id.maps);
            categoryLayout = (RelativeLayout) activity.findViewById(R.id.categoryLayout);
            category = (TextView) categoryLayout.findViewById(R.id.channel_detail_category);
            memberSinceLayout = (RelativeLayout) activity.findViewById(R.id.member_sinceLayout);
            memberSince = (TextView) memberSinceLayout.findViewById(R.id.channel_detail_member_since);
            subscribersLayout = (RelativeLayout) activity.findViewById(R.id.subscribersLayout);
            subscribers = (TextView) subscribersLayout.findViewById(R.id.channel_detail_subscribers);
            siteLayout = (RelativeLayout) activity.findViewById(R.id.siteLayout);
            site = (TextView) siteLayout.findViewById(R.id.channel_detail_site);
            likedLayout = (RelativeLayout) activity.findViewById(R.id.likedLayout);
            liked = (TextView) likedLayout.findViewById(R.id.channel_detail_liked);
            profileLayout = (RelativeLayout) activity.findViewById(R.id.profileLayout);
            profileType = (TextView) profileLayout.findViewById(R.id.channel_detail_profile);
            telephoneLayout = (RelativeLayout) activity.findViewById(R.id.telephoneLayout);
            telephone = (TextView) telephoneLayout.findViewById(R.id.channel_detail_telephone_desc);
            loadingDetails = (LinearLayout) activity.findViewById(R.id.loading_details);
            likeBtnLayout = (LinearLayout) activity.findViewById(R.id.like_btn_layout);
            subscribeBtnLayout = (LinearLayout) activity.findViewById(R.id.subscribe_btn_layout);
            likeBtnDesc = (TextView) activity.findViewById(R.id.like_btn_desc);
            subscribeBtnDesc = (TextView) activity.findViewById(R.id.subscribe_btn_desc);
            // The help icon's id is msg_block_title_pt_02, and onClick matches that id to open the
            // help dialog.
            profileHelp = (TextView) activity.findViewById(R.id.msg_block_title_pt_02);
        }
    }
}
