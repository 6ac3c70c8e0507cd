/*
 * Runs the channel timeline screen: it loads a channel, its services and its feed into a list with
 * a collapsing header, and handles subscribe, block, silence, service requests and feed removal
 * for the signed-in user. The constructor reads the channel id from the launching intent, then
 * initViews either shows the locally stored channel and refreshes it in the background, or shows a
 * progress dialog and fetches the unknown channel from the server first. Server replies arrive
 * through Volley listener fields, which write entities through the DbHelper classes and then
 * update the adapter, menu items and dialogs held by the activity. Shared state (channel,
 * idLastUserFeed, recentFeed, hasPermition and the pending delete ids) is read and replaced by
 * these listeners as responses come in, so a later response overwrites an earlier one.
 */
package br.com.lanbevio.mypush.channel.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;
import br.com.lanbevio.mypush.channel.adapter.ChannelFeedAdapterView;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.ChannelParameterDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelParameterEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelServiceEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterValueDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterValueEntity;
import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.channel.view.ChannelTimeLineView;
import br.com.lanbevio.mypush.v2.channelservice.view.ParameterPushActivity;
import br.com.lanbevio.mypush.events.EventsWebServiceHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.NotificationCounterDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.pool.model.AlternativeDbHelper;
import br.com.lanbevio.mypush.pool.model.AlternativeEntity;
import br.com.lanbevio.mypush.pool.model.PollDbHelper;
import br.com.lanbevio.mypush.pool.model.PollEntity;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.util.DateDeserializer;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the feed header and the services button, and as the menu-item
 * listener for removing a single feed entry. onClick only reacts to views whose id is
 * R.id.btnRequest, so other clicks, including the header's unless it carries that id, do nothing.
 * The listener fields below are instance initializers, so they are already built when the
 * constructor body calls initViews and passes them to the web service helpers.
 */
public class ChannelTimeLineController implements View.OnClickListener, MenuItem.OnMenuItemClickListener {
    /**
     * Extra key for the channel name in the launching intent.
     */
    public static final String CHANELL_TITLE_KEY = "channelName";
    /**
     * The constructor reads this extra as a String and parses it to a long, while the broadcast
     * receiver reads an extra with the same text as a long.
     */
    public static final String ID_CHANNEL_KEY = "idChannel";
    /**
     * Status value that hideMenuIfChannelInactive compares with the stored channel's status; a
     * match hides every channel action.
     */
    public static final int INACTIVATE = 0;
    /**
     * Compared both with a service's type in doRequest, to open a link instead of the parameter
     * screen, and with the channel's type when the update listeners call setMenuItemStatus.
     */
    public static final int SERVICE_TYPE_LINK = 1;
    private static final String TAG = "services";
    public static final String temporaryFileName = "temporaryShareFile.png";
    /**
     * Static, so every load issued by loadImage, from any instance of this controller, carries the
     * same Picasso tag.
     */
    private static Object PICASSO_TAG = new Object();
    /**
     * Stays 0 when the intent has no channel id extra; onDestroy, doRequest and
     * clearChannelUserFeeds check for a value above 0 before using it.
     */
    public long idChannel;
    private LinearLayout customElevation;
    public ChannelEntity channel;
    /**
     * Delivered ticks of the newest stored feed entry for this channel, or 0 when there is none.
     * It is sent with every push fetch and with setReadFeed, and is updated after each successful
     * fetch.
     */
    private long idLastUserFeed;
    /**
     * Newest feed entry, reloaded after each push fetch; readSuccessListener reads its delivered
     * date, so it must be set before setReadFeed is called.
     */
    private RecentFeedEntity recentFeed;
    public ChannelFeedAdapterView feedAdapter;
    private UserEntity user;
    TextView title;
    TextView description;
    ImageView img;
    ImageView banner;
    ImageView imgTop;
    TextView titleTop;
    /**
     * Only consulted in initViews to seed idLastUserFeed.
     */
    private RecentFeedEntity lastPush;
    /**
     * Starts at Color.WHITE (0xFFFFFFFF as an int). The screen therefore begins as if the
     * overflow were already white, and only the first move past the threshold triggers a tint, to
     * blue.
     */
    private int currentOverflowColor = Color.WHITE;
    /**
     * Feed header inflated in initViews; loadChannel and updateChannelListener look up the banner
     * spinner inside it, so it must exist before either runs.
     */
    private View headerView;
    private static final int MAX_LENGTH_TEXT_SHARE_WITH_LINK = 100;
    private static final int MAX_LENGTH_TEXT_SHARE_WITHOUT_LINK = 120;
    /**
     * Set from the "hasPermission" field of a channel update response. Together with the owner
     * check it decides whether setMenuItemStatus enables the owner-only menu state. If that field
     * cannot be read, the previous value is kept.
     */
    private boolean hasPermition = false;
    private ChannelTimeLineView mActivity;
    /**
     * Loading dialog for the unknown-channel path. It is dismissed by pushesUnknowSuccessListener,
     * by errorListener, and by setPushesHiddenSucessListener.
     */
    private ProgressDialog progress;
    /**
     * Shared progress dialog for subscribe, block and silence requests. Every success listener and
     * genericErrorListener dismisses it.
     */
    private ProgressDialog progress1;
    /**
     * Cached toolbar overflow icon. It is found once by content description in
     * setOverflowButtonColor and tinted directly on later calls.
     */
    private AppCompatImageView overflowImage;
    private ProgressDialog shareProgressDialog;

    /**
     * Universal Image Loader options: show pointer_way on failure, cache in memory and on disk,
     * honour EXIF orientation, and decode to RGB_565, which uses two bytes per pixel instead of
     * four.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.pointer_way).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Refreshes the feed only when the broadcast's idChannel matches this screen's. A broadcast
     * without the extra reads 0, which matches only a screen opened without an id, and refresh
     * then does nothing because it requires a stored channel with a positive id.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("idChannel", 0);
            if (idChannel == id) {
                refresh();
            }
        }
    };
    /**
     * Kept as a field so the services dialog's click callback indexes the same list the adapter
     * was filled from: row position which maps to list.get(which).
     */
    List<ChannelServiceEntity> list;

    /**
     * Reads the status from the database rather than the cached channel, so it reflects the latest
     * saved row. It expects the activity's menu items and menuLabelsRight to exist already. An
     * inactive channel hides every action and the services button.
     */
    public void hideMenuIfChannelInactive() {
        ChannelEntity storedChannel = ChannelDbHelper.getChannelById(idChannel);
        if (storedChannel.getStatus() == INACTIVATE) {
            mActivity.detailsItem.setVisible(false);
            mActivity.subscribeItem.setVisible(false);
            mActivity.blockItem.setVisible(false);
            mActivity.clearItem.setVisible(false);
            mActivity.sendPushItem.setVisible(false);
            mActivity.silenceItem.setVisible(false);
            mActivity.menuLabelsRight.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the unread counter of the stored channel and asks ChannelManager to refresh its
     * recents, so the channel list stops showing a badge once the screen closes. It does nothing
     * when no id was given or no row is stored.
     */
    public void onDestroy() {
        if (idChannel > 0) {
            channel = ChannelDbHelper.getChannelById(idChannel);

            if (channel != null) {
                channel.setCount(0);
                ChannelDbHelper.createOrUpdate(channel);
                ChannelManager.getInstance().refreshRecents();
            }
        }
    }

    /**
     * Incremental fetch that starts from idLastUserFeed; the reply goes to pushesSuccessListener,
     * which stores, re-lists and marks the entries as read. It is skipped while the channel is not
     * loaded or has no positive id.
     */
    public void refresh() {
        if (channel != null && channel.getId() > 0) {
            PushWebServiceHelper.getPushesFromChannel(mActivity,
                    channel.getId(), user, idLastUserFeed,
                    pushesSuccessListener, null);
        }
    }

    /**
     * Used when no local row exists. Success goes to updateUnknowChannelListener, which stores the
     * channel and builds the feed. Failure goes to errorListener, which closes the screen.
     */
    public void getChannelFromServer() {
        ChannelWebServiceHelper.getChannel(mActivity, idChannel,
                updateUnknowChannelListener, errorListener, null);
    }

    /**
     * Builds the header, picks the loading path and wires the scroll effects. It needs mActivity's
     * pushes list, toolbar and menu views to exist, and it runs once from the constructor.
     */
    private void initViews() {
        // Inflated against the pushes list with attachToRoot false, so it gets list layout params
        // but is only attached later by addHeaderView.
        headerView = mActivity.getLayoutInflater().inflate(
                R.layout.feed_header, mActivity.pushes, false);
        headerView.setOnClickListener(this);
        title = (TextView) headerView.findViewById(R.id.channel_title);
        description = (TextView) headerView
                .findViewById(R.id.channel_description);
        img = (ImageView) headerView.findViewById(R.id.channelAvatar);
        banner = (ImageView) headerView.findViewById(R.id.channel_banner);
        progress = new ProgressDialog(mActivity);
        imgTop = (ImageView) mActivity.toolbar.findViewById(R.id.icTop);
        titleTop = (TextView) mActivity.toolbar.findViewById(R.id.nameTop);

        customElevation = (LinearLayout) mActivity
                .findViewById(R.id.customElevation);
        // A null result means the channel has never been stored locally, and that selects the
        // server-first branch below.
        channel = ChannelDbHelper.getChannelById(idChannel);

        user = UserDbHelper.getUser();

        // With a stored last push whose delivered ticks are, say, 1500, idLastUserFeed becomes
        // 1500 and is sent with the push request. With no stored push, 0 is sent.
        lastPush = RecentFeedDbHelper.getLastPush(idChannel);
        if (lastPush != null) {
            idLastUserFeed = lastPush.getDeliveredTicks();
        } else {
            idLastUserFeed = 0;
        }

        // Unknown channel: the progress dialog blocks the screen until updateUnknowChannelListener
        // and pushesUnknowSuccessListener finish, or errorListener closes the activity.
        // feedAdapter is still null here, so the adapter set below is replaced once the pushes
        // arrive.
        if (channel == null) {
            progress.setTitle(R.string.loading_channel);
            progress.setMessage("Aguarde um momento...");
            progress.show();
            // Called after show, so the dialog can be dismissed with back while loading.
            progress.setCancelable(true);
            View titleView = null;

            // getIdentifier returns 0 when the platform has no "titleDivider" id, and the tint
            // step is skipped. The same lookup recurs for every dialog in this class.
            int titleID = mActivity.getResources().getIdentifier(
                    "titleDivider", "id", "android");
            if (titleID != 0) {
                titleView = progress.findViewById(titleID);
            }

            if (titleView != null) {
                titleView.setBackgroundColor(mActivity.getResources().getColor(
                        R.color.light_grey));
            }

            getChannelFromServer();
        } else {

            // Known channel: the cached header and feed appear at once. Then two requests run in
            // parallel, one to refresh channel metadata and one to fetch newer pushes, and their
            // replies may arrive in either order.
            loadChannel();
            ChannelWebServiceHelper.getChannel(mActivity, channel.getId(),
                    updateChannelListener, refreshChannelErrorListener, null);

            PushWebServiceHelper.getPushesFromChannel(mActivity,
                    channel.getId(), user, idLastUserFeed,
                    pushesSuccessListener, null);

        }
        // The OK button has no handler of its own; AlertDialog buttons dismiss the dialog by
        // default.
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();

        alertDialog.setTitle(mActivity.getResources().getString(
                R.string.schedule_title_confirmation));

        // A message extra of 1 shows the scheduling confirmation. Any other value, including an
        // absent extra (default 0), shows nothing.
        int message = mActivity.getIntent().getExtras()
                .getInt("message", 0);

        switch (message) {
            case 1:
                alertDialog.setMessage(mActivity.getResources().getString(
                        R.string.schedule_confirmation));
                alertDialog.setCancelable(false);
                alertDialog.show();

                View titleView = null;

                int titleID = mActivity.getResources().getIdentifier(
                        "titleDivider", "id", "android");
                if (titleID != 0) {
                    titleView = alertDialog.findViewById(titleID);
                }
                if (titleView != null) {
                    titleView.setBackgroundColor(mActivity.getResources()
                            .getColor(R.color.light_grey));
                }
                break;
        }

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        mActivity.pushes.addHeaderView(headerView);
        mActivity.pushes.setAdapter(feedAdapter);
        // Fades the toolbar in and recolors its icons as the header scrolls away
        mActivity.pushes.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // getChildAt counts only visible children. Index firstVisibleItem equals the
                // header's index 0 only while firstVisibleItem is 0, which the check below
                // enforces unless the activity's workAround is active.
                View v = mActivity.pushes.getChildAt(firstVisibleItem);

                // Under the workaround the last visible child is measured instead: its index is
                // last visible position minus first visible position.
                if (mActivity.workAround()) {
                    v = mActivity.pushes.getChildAt(view
                            .getLastVisiblePosition()
                            - view.getFirstVisiblePosition());
                }

                if (v != null && !mActivity.isActionSearchExpanded() && (firstVisibleItem == 0 || mActivity.workAround())) {
                    // Example: a 400 px header scrolled so its top is at -100 gives |−100/400| =
                    // 0.25 and an alpha of (int)(0.25 × 255) = 63, a mostly transparent white
                    // toolbar.
                    final int alpha = (int) (Math.abs((float) v.getTop() / (float) v.getHeight()) * 255);
                    ColorDrawable cd = new ColorDrawable(Color.argb(
                            alpha, 255, 255, 255));

                    // The 0.05 threshold means that with a 400 px header, moving its top past 20
                    // px switches to blue icons. Within 20 px the icons stay white, to show
                    // against the banner.
                    if (Math.abs((float) v.getTop()
                            / (float) v.getHeight()) > .05) {
                        mActivity.getSupportActionBar().setHomeAsUpIndicator(
                                R.drawable.ic_action_previous_item_blue);

                        // Reaching blue once ends the activity's workaround mode, so later scroll
                        // events measure the header normally.
                        mActivity.clearWorkAround();

                        int blueColor = mActivity.getResources().getColor(
                                R.color.mypush_blue);
                        // currentOverflowColor records the applied scheme, so icon swaps happen
                        // only when the threshold is crossed, not on every scroll event.
                        if (currentOverflowColor != blueColor) {
                            currentOverflowColor = blueColor;

                            setOverflowButtonColor(mActivity, blueColor);

                            // channel must be non-null here. It is set in initViews or by
                            // updateUnknowChannelListener before the list has content to scroll.
                            if (channel.isSubscribe()) {
                                if (mActivity.subscribeItem != null) {
                                    mActivity.subscribeItem
                                            .setIcon(R.drawable.ic_action_unsubscribe_blue);
                                }
                            } else {
                                if (mActivity.subscribeItem != null) {
                                    mActivity.subscribeItem
                                            .setIcon(R.drawable.ic_action_subscribe_blue);
                                }
                            }

                            // Only a created search view gets its menu item's icon changed.
                            if (mActivity.searchView != null) {
                                mActivity.searchItem
                                        .setIcon(R.drawable.ic_action_search);
                            }
                        }
                    } else {
                        mActivity.getSupportActionBar().setHomeAsUpIndicator(
                                R.drawable.ic_action_previous_item_white);

                        // Mirror of the blue branch: icons switch back to white only when the
                        // stored color is not already white.
                        if (currentOverflowColor != Color.WHITE) {
                            currentOverflowColor = Color.WHITE;

                            setOverflowButtonColor(mActivity, Color.WHITE);

                            if (channel.isSubscribe()) {
                                if (mActivity.subscribeItem != null) {
                                    mActivity.subscribeItem
                                            .setIcon(R.drawable.ic_action_unsubscribe);
                                }
                            } else {
                                if (mActivity.subscribeItem != null) {
                                    mActivity.subscribeItem
                                            .setIcon(R.drawable.ic_action_subscribe);
                                }
                            }

                            if (mActivity.searchView != null) {
                                mActivity.searchItem
                                        .setIcon(R.drawable.ic_action_search_white);
                            }
                        }
                    }

                    // The same top-to-height ratio drives the toolbar icon, toolbar title and
                    // elevation shadow. At 0 (header fully shown) they are transparent, and they
                    // grow more opaque as the header scrolls up.
                    imgTop.setAlpha(Math.abs((float) v.getTop()
                            / (float) v.getHeight()));
                    titleTop.setAlpha(Math.abs((float) v.getTop()
                            / (float) v.getHeight()));
                    mActivity.getSupportActionBar().setBackgroundDrawable(cd);
                    customElevation.setAlpha(Math.abs((float) v.getTop() / (float) v.getHeight()));
                }
            }
        });

        mActivity.pushes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });
    }

    /**
     * Shows the optional progress view, then loads url into into with high priority. With refresh
     * set, Picasso's memory entry for the url is invalidated and both memory and network caches
     * are skipped, so a changed avatar or banner is fetched again. The progress view is hidden on
     * both success and error.
     */
    private void loadImage(String url, boolean rounded, ImageView into,
                           View progress, boolean refresh) {
        if (progress != null)
            progress.setVisibility(View.VISIBLE);

        Picasso picasso = Picasso.with(mActivity);
        if (refresh) {
            picasso.invalidate(url);
        }

        RequestCreator creator = picasso.load(url).priority(Picasso.Priority.HIGH)
                .tag(PICASSO_TAG);

        if (refresh) {
            creator.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(
                    NetworkPolicy.NO_CACHE);
        }

        // Rounded images go through RoundImageTransformation. Others use fit().centerCrop(), which
        // waits until the target view is measured and crops to its size.
        if (rounded) {
            creator.transform(new RoundImageTransformation(picasso));
        } else {
            creator.fit().centerCrop();
        }

        creator.into(into, new Callback() {

            @Override
            public void onError() {
                if (progress != null)
                    progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                if (progress != null)
                    progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the header, toolbar title and feed adapter from the in-memory channel, then attaches
     * each stored service's parameters and templates. It needs channel and headerView to be set.
     * The avatar is loaded twice, into the header and into the toolbar icon.
     */
    private void loadChannel() {
        final String imageUri = ChannelContentInflater
                .getChannelLargeAvatarUrl(mActivity, channel.getId());
        final String bannerUri = ChannelContentInflater.getChannelBannerUrl(
                mActivity, channel.getId());
        loadImage(imageUri, true, img, null, false);
        loadImage(imageUri, true, imgTop, null, false);
        loadImage(bannerUri, false, banner,
                headerView.findViewById(R.id.bannerSpinner), false);
        mActivity.getSupportActionBar().setTitle(channel.getName());
        title.setText(channel.getName());
        titleTop.setText(channel.getName());
        description.setText(channel.getDescription());
        // The adapter is built from every stored feed entry of this channel and gets this
        // controller, so its rows can reach the click and menu-item handlers.
        feedAdapter = new ChannelFeedAdapterView(mActivity, channel.getId(),
                RecentFeedDbHelper.getAllByChannelId(channel.getId()), this);


        List<ChannelServiceEntity> services = ChannelServiceDbHelper.getAllServicesByChannelId(channel.getId());

        channel.setServices(services);

        if ( services != null ) {


            for ( int i=0; i< services.size(); i++) {
                ChannelServiceEntity service = services.get(i);

                // Only services with a positive id are hydrated; others keep whatever parameters
                // and templates they already hold.
                if (service != null && service.getId() > 0 ) {
                    service.setParameters(ChannelParameterDbHelper.getAllChannelParametersByServiceId(service.getId()));
                    service.setServicestemplate(ChannelServiceTemplateDbHelper.getAllChannelServiceTemplateByServiceId(service.getId()));
                }

            }
        }


        // With at least one service and an unblocked channel the services button is left as it is,
        // since the update listeners make it visible. Otherwise it is made INVISIBLE, which still
        // keeps its layout space.
        if (services != null && services.size() >=1 && !channel.isBlock()) {



            DebugLog.e("SERVICES", ">1");
        } else {
            mActivity.menuLabelsRight.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnRequest:
                // Closes the services menu before opening the selection dialog.
                mActivity.menuLabelsRight.close(true);

                doRequest();
                break;
        }
    }

    /**
     * Shows a single-choice dialog listing the channel's services. If channel is still null it is
     * read from the database when an id exists; if it is still null, no dialog appears. A tap
     * opens a web page or the parameter screen, depending on the service type.
     */
    private void doRequest() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(mActivity);
        builderSingle.setTitle(R.string.services);


        builderSingle.setNegativeButton(R.string.back,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                mActivity, android.R.layout.simple_list_item_single_choice);


        if (channel == null) {
            if( idChannel > 0 ) {
                channel = ChannelDbHelper.getChannelById(idChannel);
            }
        }

        if ( channel == null )
            return;


        // Comes from loadChannel's setServices or from the Gson parse in
        // createOrUpdateFullChannelData, whichever last set channel.
        list = channel.getServices();

        for (ChannelServiceEntity cs : list) {
            arrayAdapter.add(cs.getName());
        }

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChannelServiceEntity selectedService = list
                                .get(which);


                        if (selectedService.getType()== ChannelTimeLineController.SERVICE_TYPE_LINK && ! TextUtils.isEmpty(selectedService.getLink())) {

                            String s = selectedService.getLink();

                            if (!s.startsWith("http://") && !s.startsWith("https://"))
                                s = "http://" + selectedService.getLink();

                            Intent intent = new Intent(mActivity.getApplicationContext(), PushWebView.class);
                            intent.putExtra("url", s);
                            mActivity.startActivity(intent);

                            // Reports the service request with the channel and service ids
                            // converted to strings.
                            EventsWebServiceHelper.postRequestChannelServiceEvent(mActivity, String.valueOf(channel.getId()), String.valueOf(selectedService.getId()));

                        } else {

                            // Every other service opens ParameterPushActivity with the service and
                            // channel ids as long extras.
                            long idService = selectedService
                                    .getId();
                            Intent intent = new Intent(mActivity,
                                    ParameterPushActivity.class);
                            intent.putExtra("ServiceID", idService);
                            intent.putExtra("ChannelID", idChannel);
                            mActivity.startActivity(intent);
                        }
                    }
                });


        // show returns the built dialog, so its title divider can be found and tinted afterwards.
        AlertDialog dialog = builderSingle.show();
        View titleView = null;

        int titleID = mActivity.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = dialog.findViewById(titleID);
        }

        if (titleView != null) {
            titleView.setBackgroundColor(mActivity.getResources().getColor(
                    R.color.light_grey));
        }
    }



    /**
     * Returns services across all channels, not only this one.
     */
    public List<ChannelServiceEntity> getServices() {
        return ChannelServiceDbHelper
                .getAllServices();
    }

    /**
     * Parses a channel reply with Gson, using DateDeserializer for every Date field. It then
     * copies the locally kept flags (subscription, favourite, highlight, recent, pin, last
     * received data) from the current channel onto the parsed one before saving, and finally saves
     * the whole service tree. The saved entity is returned with a count of 0.
     */
    private ChannelEntity createOrUpdateFullChannelData(JSONObject response) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
                new DateDeserializer()).create();

        Type channelEntityType = new TypeToken<ChannelEntity>() {
        }.getType();

        ChannelEntity ch = gson.fromJson(response.toString(), channelEntityType);

        // categoryName is taken from the nested category when the reply has one; otherwise the
        // branch below keeps the old name.
        if (ch.getCategory() != null) {
            ch.setCategoryName(ch.getCategory().getName());
        }

        // On first load channel is null, so those flags keep whatever the reply parsed into.
        if (channel != null) {
            ch.setSubscribe(channel.isSubscribe());
            ch.setFavorite(channel.isFavorite());
            ch.setHighlight(channel.isHighlight());
            ch.setRecent(channel.isRecent());
            ch.setLastReceivedDate(channel.getLastReceivedDate());
            ch.setLastNotificationReceived(channel
                    .getLastNotificationReceived());
            ch.setPinChannel(channel.isPinChannel());

            if (ch.getCategory() == null) {
                ch.setCategoryName(channel.getCategoryName());
            }
        }

        ch.setCount(0);
        ChannelDbHelper.createOrUpdate(ch);

        // Saves parents before children: each service, then its templates, their parameters and
        // their values, then the service's own parameters. clearAllChannelServicesData removes
        // them in the reverse order.
        List<ChannelServiceEntity> services = ch.getServices();
        if (services != null) {
            for (ChannelServiceEntity cs : services) {
                ChannelServiceDbHelper.createOrUpdate(cs);

                Collection<ChannelServiceTemplateEntity> templates = cs.getServicestemplate();
                if (templates != null) {
                    for (ChannelServiceTemplateEntity template : templates) {
                        ChannelServiceTemplateDbHelper.createOrUpdate(template);
                        Collection<ChannelServiceTemplateParameterEntity> parameters = template.getServicestemplateparameter();
                        if (parameters != null) {
                            for (ChannelServiceTemplateParameterEntity templateParameter : parameters) {
                                ChannelServiceTemplateParameterDbHelper.createOrUpdate(templateParameter);
                                Collection<ChannelServiceTemplateParameterValueEntity> values = templateParameter.getServicestemplateparametervalues();
                                if (values != null) {
                                    for (ChannelServiceTemplateParameterValueEntity value : values) {
                                        ChannelServiceTemplateParameterValueDbHelper.createOrUpdate(value);
                                    }
                                }
                            }
                        }
                    }
                }

                Collection<ChannelParameterEntity> parameters = cs.getParameters();
                if (parameters != null) {
                    for (ChannelParameterEntity cp : parameters) {
                        ChannelParameterDbHelper.createOrUpdate(cp);
                    }
                }
            }
        }

        // Reloads ChannelManager's recents after the save, so lists built from it see the updated
        // row.
        ChannelManager.getInstance().reloadRecents();

        return ch;
    }

    /**
     * Saves each received entry, then re-lists the adapter from the database, not from the reply,
     * so old and new entries appear together. With a newest entry present, idLastUserFeed advances
     * to its ticks and the server is told the feed was read up to there. feedAdapter must already
     * exist.
     */
    Response.Listener<List<RecentFeedEntity>> pushesSuccessListener = new Response.Listener<List<RecentFeedEntity>>() {
        @Override
        public void onResponse(List<RecentFeedEntity> response) {
            for (RecentFeedEntity feed : response) {
                RecentFeedDbHelper.createOrUpdate(feed);
            }

            feedAdapter.refresh(RecentFeedDbHelper
                    .getAllByChannelId(idChannel));
            recentFeed = RecentFeedDbHelper.getLastPush(idChannel);

            if (recentFeed != null) {
                idLastUserFeed = recentFeed.getDeliveredTicks();

                PushWebServiceHelper.setReadFeed(mActivity, idChannel, user,
                        idLastUserFeed, readSuccessListener,
                        PushWebServiceHelper.genericErrorListener, null);
            }
        }
    };

    /**
     * Logs a Volley error's text under the "TAG" label.
     */
    Response.ErrorListener logErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DebugLog.e("TAG", error.toString());
        }
    };

    /**
     * Parses a JSON array into polls with the shared date deserializer, then stores each poll and
     * each of its alternatives. getAlternatives must not be null for any poll.
     */
    Response.Listener<JSONArray> pollsSuccessListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
                    new DateDeserializer()).create();

            Type listType = new TypeToken<List<PollEntity>>() {
            }.getType();

            List<PollEntity> polls = gson.fromJson(response.toString(),
                    listType);

            for (PollEntity poll : polls) {
                PollDbHelper.createOrUpdate(poll);

                for (AlternativeEntity al : poll.getAlternatives()) {
                    AlternativeDbHelper.createOrUpdate(al);
                }
            }
        }
    };


    /**
     * Runs after the server accepts the read mark. It zeroes the unread count, takes the last
     * received date from recentFeed, and copies the recent flag and last notification from the
     * stored row before saving channel.
     */
    Response.Listener<String> readSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            ChannelEntity ch = ChannelDbHelper.getChannelById(idChannel);

            channel.setCount(0);
            channel.setLastReceivedDate(recentFeed.getDeliveredDate());
            channel.setRecent(ch.isRecent());
            channel.setLastNotificationReceived(ch
                    .getLastNotificationReceived());
            ChannelDbHelper.createOrUpdate(channel);
        }
    };

    /**
     * Unknown-channel version of the push listener. Because initViews had no adapter, it builds a
     * new one from the database and sets it on the list, then marks the feed read and finally
     * dismisses the loading dialog.
     */
    Response.Listener<List<RecentFeedEntity>> pushesUnknowSuccessListener = new Response.Listener<List<RecentFeedEntity>>() {
        @Override
        public void onResponse(List<RecentFeedEntity> response) {
            for (RecentFeedEntity feed : response) {
                RecentFeedDbHelper.createOrUpdate(feed);
            }
            feedAdapter = new ChannelFeedAdapterView(mActivity,
                    channel.getId(), RecentFeedDbHelper
                    .getAllByChannelId(channel.getId()), ChannelTimeLineController.this);

            recentFeed = RecentFeedDbHelper.getLastPush(idChannel);
            mActivity.pushes.setAdapter(feedAdapter);

            if (recentFeed != null) {
                idLastUserFeed = recentFeed.getDeliveredTicks();
                PushWebServiceHelper.setReadFeed(mActivity, idChannel, user,
                        idLastUserFeed, readSuccessListener,
                        PushWebServiceHelper.genericErrorListener, null);
            }

            progress.dismiss();
        }
    };

    /**
     * Refresh for an already shown channel. A null reply is ignored. Otherwise it deletes the
     * stored service tree, stores the new channel data, reloads the images when lastUpdate
     * changed, swaps channel for the new entity and updates the menu and services button.
     */
    Response.Listener<JSONObject> updateChannelListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (response == null)
                return;
            clearAllChannelServicesData();

            try {
                hasPermition = response.getBoolean("hasPermission");
            } catch (JSONException e) {

                e.printStackTrace();
            }


            ChannelEntity ufChannel = createOrUpdateFullChannelData(response);

            // The comparison must run before channel is replaced at the assignment below, or it
            // would compare the new entity with itself. Any difference, earlier or later, counts
            // as a change.
            if ( channel.getLastUpdate().compareTo(ufChannel.getLastUpdate()) != 0 ) {

                DebugLog.e("TAG:" + channel.getLastUpdate().compareTo(ufChannel.getLastUpdate()) , "channel:" + channel.getLastUpdate() + " ufChannel:" + ufChannel.getLastUpdate() + " CHANGED");



                // Built directly from the host string: for channel 42 the avatar is host +
                // "/channels/42/avatar" and the banner host + "/channels/42/banner". They are
                // loaded with refresh true, so cached copies are bypassed.
                String imageUri = mActivity.getString(R.string.host) + "/channels/"+channel.getId()+"/avatar";
                final String bannerUri = mActivity.getString(R.string.host) + "/channels/" + channel.getId()
                        + "/banner";

                loadImage(imageUri, true, img, null,true);
                loadImage(imageUri, true, imgTop, null,true);
                loadImage(bannerUri, false, banner, headerView.findViewById(R.id.bannerSpinner),true);

            }



            channel = ufChannel;

            // Owners and users granted hasPermission get the owner menu state. The third argument
            // tells whether the channel's type equals SERVICE_TYPE_LINK.
            if (channel.getOwnerId() == UserDbHelper.getUser().getId() || hasPermition == true) {
                mActivity.setMenuItemStatus(true, channel.isSubscribe(), channel.getType() == ChannelTimeLineController.SERVICE_TYPE_LINK);
            } else {
                mActivity.setMenuItemStatus(false, channel.isSubscribe(), channel.getType() == ChannelTimeLineController.SERVICE_TYPE_LINK);
            }

            // The services button is only ever made visible here, never hidden, so a channel whose
            // services disappeared keeps whatever visibility it had.
            if (channel.getServices().size() > 0 && !channel.isBlock()) {
                mActivity.menuLabelsRight.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Deletes every stored service of this channel together with its parameters, templates,
     * template parameters and template parameter values. All rows are collected first, then
     * deleted child-first, so no parent row is removed while children still point at it.
     */
    private void clearAllChannelServicesData() {
        List<ChannelServiceEntity> currentServices = ChannelServiceDbHelper
                .getAllServicesByChannelId(idChannel);

        List<ChannelParameterEntity> currentParams = new ArrayList<ChannelParameterEntity>();
        List<ChannelServiceTemplateEntity> currentTemplates = new ArrayList<ChannelServiceTemplateEntity>();
        List<ChannelServiceTemplateParameterEntity> currentTemplateParams = new ArrayList<ChannelServiceTemplateParameterEntity>();
        List<ChannelServiceTemplateParameterValueEntity> currentTemplateParamValues = new ArrayList<ChannelServiceTemplateParameterValueEntity>();

        for (ChannelServiceEntity service : currentServices) {
            List<ChannelParameterEntity> serviceParams = ChannelParameterDbHelper
                    .getAllChannelParametersByServiceId(service.getId());
            if (serviceParams != null) {
                currentParams.addAll(serviceParams);
            }

            List<ChannelServiceTemplateEntity> serviceTemplates = ChannelServiceTemplateDbHelper
                    .getAllChannelServiceTemplateByServiceId(service.getId());
            if (serviceTemplates != null) {
                currentTemplates.addAll(serviceTemplates);

                for (ChannelServiceTemplateEntity template : serviceTemplates) {
                    List<ChannelServiceTemplateParameterEntity> templateParams = ChannelServiceTemplateParameterDbHelper
                            .getAllChannelServiceTemplateParameterByServiceTemplateId(template
                                    .getId());
                    if (templateParams != null) {
                        currentTemplateParams.addAll(templateParams);

                        for (ChannelServiceTemplateParameterEntity templateParam : templateParams) {
                            List<ChannelServiceTemplateParameterValueEntity> templateParamValues = ChannelServiceTemplateParameterValueDbHelper
                                    .getAllChannelServiceTemplateParameterValuesByServiceTemplateParameterId(templateParam
                                            .getId());

                            if (templateParamValues != null) {
                                currentTemplateParamValues
                                        .addAll(templateParamValues);
                            }
                        }
                    }
                }
            }
        }

        // Empty lists are skipped, so deleteAll is only called with rows to remove.
        if (currentTemplateParamValues != null
                && currentTemplateParamValues.size() > 0) {
            ChannelServiceTemplateParameterValueDbHelper
                    .deleteAll(currentTemplateParamValues);
        }

        if (currentTemplateParams != null && currentTemplateParams.size() > 0) {
            ChannelServiceTemplateParameterDbHelper.deleteAll(currentTemplateParams);
        }

        if (currentTemplates != null && currentTemplates.size() > 0) {
            ChannelServiceTemplateDbHelper.deleteAll(currentTemplates);
        }

        if (currentParams != null && currentParams.size() > 0) {
            ChannelParameterDbHelper.deleteAll(currentParams);
        }

        if (currentServices != null && currentServices.size() > 0) {
            ChannelServiceDbHelper.deleteAll(currentServices);
        }

        // The re-query only assigns the local variable and does not change what the method returns
        // or stores.
        currentServices = ChannelServiceDbHelper
                .getAllServicesByChannelId(idChannel);
    }

    /**
     * First-time load: clears any leftover service rows, stores the channel, sets channel, updates
     * the menu, runs loadChannel to build the header and adapter, then fetches pushes into
     * pushesUnknowSuccessListener. hasPermition is not read from this reply, so only ownership can
     * enable owner actions here.
     */
    Response.Listener<JSONObject> updateUnknowChannelListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            clearAllChannelServicesData();

            ChannelEntity ch = createOrUpdateFullChannelData(response);
            channel = ch;

            if (channel.getServices().size() > 0 && !channel.isBlock()) {
                mActivity.menuLabelsRight.setVisibility(View.VISIBLE);
            }

            if (channel.getOwnerId() == UserDbHelper.getUser().getId() || hasPermition == true) {
                mActivity.setMenuItemStatus(true, channel.isSubscribe(), channel.getType() == ChannelTimeLineController.SERVICE_TYPE_LINK);
            } else {
                mActivity.setMenuItemStatus(false, channel.isSubscribe(), channel.getType() == ChannelTimeLineController.SERVICE_TYPE_LINK);
            }


            loadChannel();

            PushWebServiceHelper.getPushesFromChannel(mActivity,
                    channel.getId(), user, idLastUserFeed,
                    pushesUnknowSuccessListener, null);
        }
    };

    /**
     * The channel cannot be shown without server data, so a failure dismisses the loading dialog,
     * shows a long toast and closes the activity.
     */
    public AuthErrorListener errorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            if (progress != null) {
                progress.dismiss();
            }

            Toast.makeText(mActivity, R.string.channel_unable_load,
                    Toast.LENGTH_LONG).show();
            mActivity.finish();
        }
    };
    /**
     * A failed background refresh is only logged; the cached channel stays on screen.
     */
    private AuthErrorListener refreshChannelErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e(TAG, error.toString());
        }
    };
    private ProgressDialog hideUserFeedsProgressDialog;

    /**
     * -1 marks "no pending removal". onMenuItemClick sets userFeedIdToDelete, and
     * setPushesHiddenSucessListener derives pushIdToDelete and resets both after a success. The
     * error paths reset both as well.
     */
    private Long userFeedIdToDelete = (long) -1;
    private Long pushIdToDelete = (long) -1;

    /**
     * Parses the channel id from a String extra, so "123" gives 123; a non-numeric value throws
     * NumberFormatException. progress1 is created before initViews. Afterwards every notification
     * counter row is deleted and all of the app's notifications are cancelled.
     */
    public ChannelTimeLineController(ChannelTimeLineView activity) {
        mActivity = activity;

        Bundle bundle = mActivity.getIntent().getExtras();
        if (bundle != null && bundle.getString(ID_CHANNEL_KEY) != null) {
            idChannel = Long.parseLong(bundle.getString(ID_CHANNEL_KEY));
        }

        progress1 = new ProgressDialog(activity);

        initViews();

        NotificationCounterDbHelper.deleteAllRows();
        NotificationManager nMgr = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Error path for subscribe, block and silence requests: dismisses their shared dialog and
     * shows the error in an alert.
     */
    AuthErrorListener genericErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            if (progress1 != null) {
                progress1.dismiss();
            }

            CustomAlertDialog.build(mActivity, R.string.alert_title, error).show();
        }
    };
    /**
     * Marks the channel subscribed, saves it and reloads recents, then moves the subscribe action
     * into the overflow with an unsubscribe title. A NullPointerException in these steps, such as
     * a missing menu item, is caught, so the progress dialog is still dismissed.
     */
    Response.Listener<String> subscribeSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                channel.setSubscribe(true);
                ChannelDbHelper.createOrUpdate(channel);
                ChannelManager.getInstance().reloadRecents();

                MenuItem subscribeItem = mActivity.menu
                        .findItem(R.id.action_subscribe);

                subscribeItem.setTitle(R.string.unsubscribe);
                subscribeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                int blueColor = mActivity.getResources().getColor(
                        R.color.mypush_blue);
                // While the toolbar is in its white state the white unsubscribe icon is used; in
                // the blue state, the blue one.
                if (currentOverflowColor != blueColor) {
                    subscribeItem
                            .setIcon(R.drawable.ic_action_unsubscribe);
                } else {
                    subscribeItem
                            .setIcon(R.drawable.ic_action_unsubscribe_blue);
                }

                Toast toast = Toast.makeText(mActivity,
                        R.string.subscribe_success, Toast.LENGTH_SHORT);
                toast.show();
            } catch (NullPointerException ex) {
            }

            if (progress1 != null) {
                progress1.dismiss();
            }
        }
    };
    /**
     * The local state changes only when the reply parses as true; Boolean.parseBoolean ignores
     * case, and any other text, or null, gives false. The menu item, icon and toast are updated
     * either way.
     */
    Response.Listener<String> unsubscribeSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                if (Boolean.parseBoolean(response)) {
                    channel.setSubscribe(false);
                    ChannelDbHelper.createOrUpdate(channel);
                    ChannelManager.getInstance().reloadRecents();
                }

                MenuItem subscribeItem = mActivity.menu
                        .findItem(R.id.action_subscribe);
                subscribeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                int blueColor = mActivity.getResources().getColor(
                        R.color.mypush_blue);
                if (currentOverflowColor != blueColor) {
                    subscribeItem
                            .setIcon(R.drawable.ic_action_subscribe);
                } else {
                    subscribeItem
                            .setIcon(R.drawable.ic_action_subscribe_blue);
                }

                Toast toast = Toast.makeText(mActivity,
                        R.string.unsubscribe_success, Toast.LENGTH_SHORT);
                toast.show();
            } catch (NullPointerException ex) {

            }
            if (progress1 != null) {
                progress1.dismiss();
            }
        }
    };

    /**
     * Picks the call from the cached subscription flag: a subscribed channel sends unsubscribe,
     * otherwise subscribe. The matching listener then flips the flag.
     */
    public void subscribe() {
        progress1.setMessage(mActivity.getString(R.string.loading));
        progress1.show();
        progress1.setCancelable(false);

        if (channel.isSubscribe()) {
            UserWebServiceHelper.unsubscribe(mActivity, user, idChannel,
                    unsubscribeSuccessListener, genericErrorListener);
        } else {
            UserWebServiceHelper.subscribe(mActivity, user, idChannel,
                    subscribeSuccessListener, genericErrorListener);
        }
    }

    /**
     * Marks the channel blocked and saves it, retitles the menu item to unblock and hides the
     * services button.
     */
    Response.Listener<String> requestSuccessBlock = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            Toast.makeText(mActivity, R.string.action_block_message,
                    Toast.LENGTH_SHORT).show();
            channel.setBlock(true);
            ChannelDbHelper.createOrUpdate(channel);
            mActivity.menu.findItem(R.id.action_block).setTitle(
                    R.string.unblock);
            mActivity.menuLabelsRight.setVisibility(View.INVISIBLE);

            if (progress1 != null) {
                progress1.dismiss();
            }
        }
    };

    public long getChannelId() {
        return idChannel;
    }

    /**
     * Clears the block flag and retitles the menu item. The services button reappears only when
     * this channel has stored services.
     */
    Response.Listener<String> requestSuccessUnblock = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            Toast.makeText(mActivity, R.string.action_unblock_message,
                    Toast.LENGTH_SHORT).show();
            channel.setBlock(false);
            ChannelDbHelper.createOrUpdate(channel);
            mActivity.menu.findItem(R.id.action_block)
                    .setTitle(R.string.block);


            List<ChannelServiceEntity> services = ChannelServiceDbHelper.getAllServicesByChannelId(idChannel);

            if ( services != null && services.size() > 0 ) {
                mActivity.menuLabelsRight.setVisibility(View.VISIBLE);
            }

            if (progress1 != null) {
                progress1.dismiss();
            }
        }
    };
    /**
     * Flips the local silence flag and menu title based on the cached flag, not on the reply text,
     * then saves the channel.
     */
    Response.Listener<String> requestSuccessSilence = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            if (channel.isSilenced()) {
                Toast.makeText(mActivity, R.string.action_unsilence_message,
                        Toast.LENGTH_SHORT).show();
                channel.setSilence(false);
                mActivity.menu.findItem(R.id.action_silence).setTitle(
                        R.string.silence);
            } else {
                Toast.makeText(mActivity, R.string.action_silence_message,
                        Toast.LENGTH_SHORT).show();
                channel.setSilence(true);
                mActivity.menu.findItem(R.id.action_silence).setTitle(
                        R.string.unsilence);
            }
            ChannelDbHelper.createOrUpdate(channel);
            if (progress1 != null) {
                progress1.dismiss();
            }
        }
    };

    /**
     * Sends block when the cached channel is not blocked, and unblock otherwise, behind the shared
     * progress dialog.
     */
    public void blockUnblockChannel() {
        progress1.setMessage(mActivity.getString(R.string.loading));
        progress1.show();
        progress1.setCancelable(false);

        if (!channel.isBlock()) {
            UserWebServiceHelper.blockChannel(mActivity, user, idChannel,
                    requestSuccessBlock, genericErrorListener);
        } else {
            UserWebServiceHelper.unblockChannel(mActivity, user, idChannel,
                    requestSuccessUnblock, genericErrorListener);
        }
    }

    /**
     * Requests the opposite of the cached state: false (unsilence) when silenced, true otherwise.
     */
    public void silenceUnsilenceChannel() {
        progress1.setMessage(mActivity.getString(R.string.loading));
        progress1.show();
        progress1.setCancelable(false);

        if (channel.isSilenced()) {
            UserWebServiceHelper.silenceUnsilence(mActivity, idChannel, false,
                    requestSuccessSilence, genericErrorListener);
        } else {
            UserWebServiceHelper.silenceUnsilence(mActivity, idChannel, true,
                    requestSuccessSilence, genericErrorListener);
        }
    }



    /**
     * Returns the same value as getChannelId.
     */
    public long channelId() {
        return idChannel;
    }

    /**
     * Tints the toolbar overflow icon. Once the view is cached it is tinted at once. Otherwise a
     * global layout listener searches the window for a view whose content description equals the
     * support library's overflow description. It casts the first match to AppCompatImageView,
     * caches it, tints it and removes itself. Until a match is found, the search repeats on every
     * layout pass.
     */
    public void setOverflowButtonColor(final Activity activity,
                                       final int color) {
        if (overflowImage != null) {
            overflowImage.setColorFilter(color);
        } else {
            final String overflowDescription = activity
                    .getString(R.string.abc_action_menu_overflow_description);
            final ViewGroup decorView = (ViewGroup) activity.getWindow()
                    .getDecorView();
            final ViewTreeObserver viewTreeObserver = decorView
                    .getViewTreeObserver();
            viewTreeObserver
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            final ArrayList<View> outViews = new ArrayList<View>();
                            decorView.findViewsWithText(outViews,
                                    overflowDescription,
                                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            if (!outViews.isEmpty()) {
                                overflowImage = (AppCompatImageView) outViews.get(0);
                                overflowImage.setColorFilter(color);
                                removeOnGlobalLayoutListener(decorView, this);
                            }
                        }
                    });
        }
    }

    /**
     * Before Jelly Bean only the older removeGlobalOnLayoutListener name exists; later versions
     * use removeOnGlobalLayoutListener.
     */
    @SuppressLint("NewApi")
    public void removeOnGlobalLayoutListener(View v,
                                             ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Asks for confirmation before hiding every feed entry of this channel on the server. OK only
     * acts when a user is stored and the channel id is positive; the reply goes to
     * clearChannelUserFeedsSucessListener.
     */
    public void clearChannelUserFeeds() {
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                .setPositiveButton(mActivity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (user != null && idChannel > 0) {
                                    hideUserFeedsProgressDialog = new ProgressDialog(
                                            mActivity);
                                    hideUserFeedsProgressDialog
                                            .setMessage(mActivity.getString(R.string.loading));
                                    hideUserFeedsProgressDialog
                                            .setCancelable(false);
                                    hideUserFeedsProgressDialog.show();

                                    PushWebServiceHelper
                                            .setAllPushesHiddenFromChannel(
                                                    mActivity,
                                                    idChannel,
                                                    user.getId(),
                                                    clearChannelUserFeedsSucessListener,
                                                    setPushesHiddenErrorCallBack, null);
                                }
                            }
                        })
                .setNegativeButton(mActivity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();

        alertDialog.setTitle(mActivity.getString(R.string.warning));
        alertDialog.setMessage(mActivity.getString(R.string.dialog_message_clear_channel_feed));
        alertDialog.setCancelable(false);
        alertDialog.show();
        View titleView = null;
        int titleID = mActivity.getResources().getIdentifier("titleDivider",
                "id", "android");
        if (titleID != 0) {
            titleView = alertDialog.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(mActivity.getResources().getColor(
                    R.color.light_grey));
        }
    }

    /**
     * Treats only the reply "true", in any letter case, as success. Success deletes the channel's
     * local feed entries and pushes, broadcasts the recent-list refresh and empties the adapter.
     * Any other reply shows the removal error.
     */
    private Response.Listener<String> clearChannelUserFeedsSucessListener = new Response.Listener<String>() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResponse(String response) {

            if (response != null && response.toLowerCase().equals("true")) {

                RecentFeedDbHelper.deleteAllRecentFeedFromChannel(idChannel);
                PushDbHelper.deleteAllPushFromChannel(idChannel);

                notifyToRefreshRecentList();

                if (hideUserFeedsProgressDialog != null) {
                    hideUserFeedsProgressDialog.dismiss();
                }

                feedAdapter.refresh(new ArrayList<RecentFeedEntity>());

                Toast.makeText(mActivity,
                        mActivity.getString(R.string.push_deleted),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (hideUserFeedsProgressDialog != null) {
                    hideUserFeedsProgressDialog.dismiss();
                }
                ShowErrorResponseFromHideUserFeedService();
            }
        }
    };

    /**
     * Broadcasts a request to reload the recent channel list.
     */
    private void notifyToRefreshRecentList() {
        Intent refreshRecentListIntent = new Intent("BROADCAST_REFRESH_RECENT_LIST");
        mActivity.sendBroadcast(refreshRecentListIntent);
    }

    /**
     * The tapped item's action view tag must hold a Long feed id. Its value is stored as the
     * pending removal even when the item is not the remove action. For remove with a positive id,
     * the server is asked to hide that entry. Returns false, so the click is not consumed and
     * normal menu handling continues.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if(item != null && item.getActionView() != null && item.getActionView().getTag() != null) {
            Long itemUserFeedTag = (Long)item.getActionView().getTag();

            // The tag is read twice, once cast to Long for the sign check and once parsed as
            // base-10 text to build the one-element id list.
            String toParse = item.getActionView().getTag().toString();
            Long id = Long.parseLong(toParse, 10);
            List<Long> list = new ArrayList<>();
            list.add(id);
            userFeedIdToDelete = id;

            if (itemUserFeedTag > 0 && item.getItemId() == R.id.removeUserfeed) {


                DebugLog.e("MyPush","Will delete userFeed with id:" + toParse);
                hideUserFeedsProgressDialog = new ProgressDialog(mActivity);
                hideUserFeedsProgressDialog.setMessage(mActivity.getString(R.string.loading));
                hideUserFeedsProgressDialog.setCancelable(false);
                hideUserFeedsProgressDialog.show();
                PushWebServiceHelper.setPushesHidden(mActivity, user.getId(),	idChannel, list, setPushesHiddenSucessListener,
                        setPushesHiddenErrorCallBack, null);


            }

        }
        return false;
    }

    /**
     * On a "true" reply it looks up the feed entry by its id, remembers its push id, deletes both
     * local rows by their database ids, and removes the entry from the adapter. It then resets the
     * pending ids to -1, dismisses the dialogs and broadcasts the recent-list refresh.
     */
    private Response.Listener<String> setPushesHiddenSucessListener = new Response.Listener<String>() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResponse(String response) {

            if (response != null && response.toLowerCase().equals("true")) {

              if(userFeedIdToDelete > 0 ) {
                 RecentFeedEntity re =  RecentFeedDbHelper.getRecentFeedById(userFeedIdToDelete);
                 if ( re != null ) {
                     Long dbId = re.getDbId();
                      pushIdToDelete = re.getPushId();
                     RecentFeedDbHelper.deleteByRowId(dbId);
                 }
              }

                // pushIdToDelete is still -1 when the feed entry was not found locally, so no push
                // row is touched.
                if ( pushIdToDelete > 0 ) {
                    PushEntity pe = PushDbHelper.getPushById(pushIdToDelete);
                    if (pe != null) {
                        Long dbId = pe.getDbId();
                        PushDbHelper.deleteByRowId(dbId);
                    }
                }


                if (feedAdapter != null) {
                    feedAdapter.removeWithUserFeedId(userFeedIdToDelete);
                }

                pushIdToDelete = (long) -1;
                userFeedIdToDelete = (long) -1;

                if( progress != null ) {
                    progress.dismiss();
                }

                if (hideUserFeedsProgressDialog != null) {
                    hideUserFeedsProgressDialog.dismiss();
                }

                notifyToRefreshRecentList();

                Toast.makeText(mActivity,
                        mActivity.getString(R.string.push_deleted),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (hideUserFeedsProgressDialog != null) {
                    hideUserFeedsProgressDialog.dismiss();
                }
                ShowErrorResponseFromHideUserFeedService();
            }
        }
    };

    /**
     * Shows the removal error and clears both pending ids, so a later success cannot act on a
     * stale entry.
     */
    public void ShowErrorResponseFromHideUserFeedService() {
        Toast.makeText(mActivity,
                mActivity.getString(R.string.error_on_delete_userfeed),
                Toast.LENGTH_SHORT).show();
        userFeedIdToDelete = (long) -1;
        pushIdToDelete = (long) -1;
    }

    /**
     * Network or auth failure for either hide request: closes the hide dialog and goes through the
     * same error handling as a non-"true" reply.
     */
    public AuthErrorListener setPushesHiddenErrorCallBack = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            if (hideUserFeedsProgressDialog != null) {
                hideUserFeedsProgressDialog.dismiss();
            }

            ShowErrorResponseFromHideUserFeedService();
        }
    };

    /**
     * Reflects the last "hasPermission" value read from a channel update.
     */
    public boolean isHasPermition() {
        return hasPermition;
    }

    /**
     * Overrides the permission flag; the next update listener run uses it in the owner check.
     */
    public void setHasPermition(boolean hasPermition) {
        this.hasPermition = hasPermition;
    }
}
