/*
 * Keeps in-memory lists of recent and recommended channels in step with the local channel database
 * and a web service, and tells registered UI listeners when each list changes or fails to update.
 * One instance is built when the class loads and listens for local broadcasts about login, logout,
 * new pushes and refresh requests. Each refresh cancels any pending request with the same tag and
 * sends a new one. Its success listener then merges the server data into the database under a
 * per-list lock, keeping the locally stored fields, and rebuilds the cached list before notifying.
 * Reloads read the database alone, and other methods sync push likes and comments, open a support
 * chat and toggle channel likes.
 */
package br.com.lanbevio.mypush.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.dao.PushLikeComment;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.UserFeedEntity;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.services.CreateSACResponse;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.extension.pubsub.PubSubGroupChat;
import com.dorrotro.android.data.extension.pubsub.PubSubPermissions;
import com.dorrotro.android.data.message.AbstractChat;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.xmpp.address.Jid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance is created eagerly by the static field below and reached through
 * getInstance, since the constructor is private.
 */
public class ChannelManager {
    /**
     * Local broadcast action registered in the constructor; receiving it either runs the first
     * initialization or re-fetches the recent feed.
     */
    public static final String BROADCAST_REFRESH_RECENT_LIST = "BROADCAST_REFRESH_RECENT_LIST";
    private static final ChannelManager instance = new ChannelManager();

    static {
        // The field initializer above runs before this block, so instance and its application
        // field are already set when the manager registers itself with the application.
        instance.application.addManager(instance);
    }

    /**
     * Taken from Application.getInstance in the constructor and used for background tasks,
     * UI-thread posts, string resources, listener lookup and web requests.
     */
    private final MyPushApplication application;
    /**
     * Replaced as a whole from the database rather than edited in place. It is null before the
     * first load and after logout, and getAllRecentChannelsFeed hides that null behind an empty
     * list.
     */
    private List<ChannelEntity> recentChannelsFeed;
    /**
     * Same lifecycle as recentChannelsFeed: rebuilt from the database after a recommended refresh
     * or reload, and set to null on logout.
     */
    private List<ChannelEntity> recommendedChannels;
    /**
     * True from the moment a recents request is sent until its success or error listener clears
     * it. isUpdatingRecents reads it, and reloadRecentsInternal checks it to skip its database
     * read.
     */
    private boolean refreshingRecents = false;
    /**
     * Held by the recents success listener for the whole merge, so two responses handled at once
     * write the database one after the other.
     */
    private Object refreshingRecentsLock = new Object();
    /**
     * Same role as refreshingRecents, for the recommended list; cleared by
     * recommendedSuccessListener or recommendedErrorListener.
     */
    private boolean refreshingRecommended = false;
    /**
     * Serializes merges of recommended responses.
     */
    private Object refreshingRecommendedLock = new Object();
    /**
     * Same role for the subscribed flag, which has no in-memory list of its own.
     */
    private boolean refreshingSubscribed = false;
    /**
     * Serializes merges of subscribed responses, where each one first clears and then resets the
     * subscribe flag on stored channels.
     */
    private Object refreshingSubscribedLock = new Object();
    /**
     * True only while reloadRecentsInternal reads the database; counted by isUpdatingRecents and
     * isRefreshing.
     */
    private boolean reloadingRecents = false;
    private boolean reloadingRecommended = false;
    /**
     * Set after the first initializeData pass ends, even if that pass threw. It decides whether a
     * broadcast starts a full initialization or only a recents refresh, and logout clears it.
     */
    private boolean initialLoaded = false;
    /**
     * Stops a second initializeData pass from starting while one is still queued or running.
     */
    private boolean initializing = false;
    /**
     * Volley request tags. Each refresh calls cancelAll with its tag before sending, so an older
     * pending request of the same kind is cancelled and does not reach the shared listener.
     */
    private String recentsVolleyTag = "RecentsChannelSync";
    private String recommendedVolleyTag = "RecommendedChannelSync";
    private String subscribedVolleyTag = "SubscribedChannelSync";
    private String likesAndCommentsVolleyTag = "LikesAndCommentsSync";

    // Fallback text per push type, used when a push has no body
    final private String defaultMessages[] = {
            "", "Você recebeu uma notificação", "Você recebeu uma imagem", "Você recebeu um vídeo", "Você recebeu um áudio"
    };

    /**
     * Merges the server's recent feed into the database. Each returned channel gets its last
     * message and date, keeps its stored local fields, and is saved as recent. Channels that were
     * in the cached recent list but are missing from the response are saved with recent cleared.
     * For example, cached ids [1, 2, 3] and a response for channels 2 and 4 leave [1, 3] in the id
     * list, so 1 and 3 lose the recent flag while 2 and 4 are saved as recent.
     */
    Response.Listener<List<UserFeedEntity>> recentsSuccessListener = new Response.Listener<List<UserFeedEntity>>() {
        @Override
        public void onResponse(final List<UserFeedEntity> response) {
            // The database work and Picasso invalidation run in a background task instead of
            // inside the response callback.
            application.runInBackgroundPool(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (refreshingRecentsLock) {
                                                        refreshingRecents = true;
                                                        try {
                                                            String host = application.getResources().getString(R.string.host);
                                                            // The starting set comes from the in-memory cache,
                                                            // not the database, so only channels already loaded
                                                            // into the cache can be marked not recent below.
                                                            Collection<ChannelEntity> channelsOnDatabase = getAllRecentChannelsFeed();
                                                            List<Long> channelIdsOnDatabase = new ArrayList<>();
                                                            for (ChannelEntity ch : channelsOnDatabase) {
                                                                channelIdsOnDatabase.add(ch.getId());
                                                            }
                                                            for (UserFeedEntity uf : response) {
                                                                PushEntity push = uf.getRecentFeed().getPush();
                                                                ChannelEntity currentChannel = uf.getChannel();

                                                                // indexOf returns a position, so the removal below
                                                                // uses remove(int) and drops that slot rather than
                                                                // looking up an equal object.
                                                                int indexOf = channelIdsOnDatabase.indexOf(currentChannel.getId());
                                                                if (indexOf != -1) {
                                                                    channelIdsOnDatabase.remove(indexOf);
                                                                }
                                                                // With an empty body the channel shows the fallback
                                                                // text for the push type, and types outside 0 to 4
                                                                // get an empty string. For example, type 2 picks the
                                                                // third entry, while type 0 picks the empty first
                                                                // entry. getBody must not be null here.
                                                                if (push.getBody().isEmpty()) {
                                                                    uf.getChannel().setLastNotificationReceived(push.getType() >= 0 && push.getType() <= 4 ? defaultMessages[push.getType()] : "");
                                                                } else {
                                                                    uf.getChannel().setLastNotificationReceived(push.getBody());
                                                                }
                                                                // When the channel is already stored, this date is
                                                                // replaced a few lines below with the feed's
                                                                // delivered date.
                                                                uf.getChannel().setLastReceivedDate(push.getDate());

                                                                // The server copy is written over the stored row by
                                                                // createOrUpdate, so fields known only to the stored
                                                                // row are carried across first to avoid resetting
                                                                // them.
                                                                ChannelEntity channel = ChannelDbHelper.getChannelById(uf.getChannel().getId());
                                                                if (channel != null) {
                                                                    uf.getChannel().setFavorite(channel.isFavorite());
                                                                    uf.getChannel().setHighlight(channel.isHighlight());
                                                                    uf.getChannel().setSubscribe(channel.isSubscribe());
                                                                    uf.getChannel().setBlock(channel.isBlock());
                                                                    uf.getChannel().setPinChannel(channel.isPinChannel());
                                                                    uf.getChannel().setLikeCount(channel.getLikeCount());
                                                                    uf.getChannel().setSubscribersCount(channel.getSubscribersCount());
                                                                    uf.getChannel().setLiked(channel.isLiked());
                                                                    uf.getChannel().setCreationDate(channel.getCreationDate());
                                                                    uf.getChannel().setPhone(channel.getPhone());
                                                                    uf.getChannel().setCategoryName(channel.getCategoryName());
                                                                    uf.getChannel().setSite(channel.getSite());
                                                                    uf.getChannel().setLastReceivedDate(uf.getRecentFeed().getDeliveredDate());
                                                                    // A changed lastUpdate means the channel's images
                                                                    // may have changed. Both dates must be non-null for
                                                                    // compareTo.
                                                                    if (channel.getLastUpdate().compareTo(uf.getChannel().getLastUpdate()) != 0) {
                                                                        DebugLog.d("ChannelManager", "TAG: " + channel.getLastUpdate().compareTo(uf.getChannel().getLastUpdate()) + " channel:" + channel.getLastUpdate() + " ufChannel:" + uf.getChannel().getLastUpdate());
                                                                        Uri avatar = channel.getAvatarUri(application);
                                                                        // Built from the host string resource, for example
                                                                        // host + "/channels/7/banner" for channel 7. It is
                                                                        // passed as a string because Picasso keys cached
                                                                        // images by their request path.
                                                                        String banner = host + "/channels/" + channel.getId() + "/banner";

                                                                        // Dropping both cached images makes Picasso load
                                                                        // them again the next time they are shown.
                                                                        Picasso.with(application).invalidate(avatar);
                                                                        Picasso.with(application).invalidate(banner);
                                                                    }
                                                                }

                                                                uf.getChannel().setRecent(true);
                                                                ChannelDbHelper.createOrUpdate(uf.getChannel());
                                                            }
                                                            // Ids still in the list were cached as recent but
                                                            // absent from the response, so their recent flag is
                                                            // cleared in the database.
                                                            if (!channelIdsOnDatabase.isEmpty()) {
                                                                for (Long id : channelIdsOnDatabase) {
                                                                    ChannelEntity ch = ChannelDbHelper.getChannelById(id);
                                                                    ch.setRecent(false);
                                                                    ChannelDbHelper.createOrUpdate(ch);
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            DebugLog.e("ChannelManager", "Error on refreshing Channel Feeds: " + ex.getMessage());
                                                        } finally {
                                                            // The cache is rebuilt from the database and
                                                            // listeners are told with error set to false, both
                                                            // after a full merge and after an exception.
                                                            recentChannelsFeed = ChannelDbHelper.getAllRecentChannels();
                                                            refreshingRecents = false;
                                                            notifyDataChanged(ChannelManagerListener.DataType.RECENT_CHANNELS_FEED, false);
                                                        }
                                                    }
                                                }
                                            }, "ChannelManager.recentsSuccessListener"
            );
        }
    };

    /**
     * Rewrites the subscribe flag from the server list. Every stored channel is first saved as not
     * subscribed, then each returned channel is saved as subscribed with its stored local fields
     * kept. For example, stored subscriptions {1, 2} and a response {2, 5} leave 1 unsubscribed
     * and 2 and 5 subscribed. No cached list is rebuilt; listeners are only notified.
     */
    Response.Listener<List<ChannelEntity>> subscribedSuccessListener = new Response.Listener<List<ChannelEntity>>() {
        @Override
        public void onResponse(final List<ChannelEntity> response) {
            application.runInBackgroundPool(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (refreshingSubscribedLock) {
                                                        refreshingSubscribed = true;
                                                        try {
                                                            // Clearing every row first is what unsubscribes
                                                            // channels the server no longer returns, as no id
                                                            // list is kept for this merge.
                                                            for (ChannelEntity x : ChannelDbHelper.getAllChannels()) {
                                                                x.setSubscribe(false);
                                                                ChannelDbHelper.createOrUpdate(x);
                                                            }
                                                            for (ChannelEntity ch : response) {
                                                                ChannelEntity channel = ChannelDbHelper.getChannelById(ch.getId());
                                                                if (channel != null) {
                                                                    // Every stored field is copied except subscribe,
                                                                    // which the response defines and which is set just
                                                                    // below.
                                                                    ch.setFavorite(channel.isFavorite());
                                                                    ch.setHighlight(channel.isHighlight());
                                                                    ch.setBlock(channel.isBlock());
                                                                    ch.setRecent(channel.isRecent());
                                                                    ch.setCount(channel.getCount());
                                                                    ch.setLastReceivedDate(channel.getLastReceivedDate());
                                                                    ch.setLastNotificationReceived(channel.getLastNotificationReceived());
                                                                    ch.setPinChannel(channel.isPinChannel());
                                                                    ch.setLikeCount(channel.getLikeCount());
                                                                    ch.setSubscribersCount(channel.getSubscribersCount());
                                                                    ch.setLiked(channel.isLiked());
                                                                    ch.setCreationDate(channel.getCreationDate());
                                                                    ch.setPhone(channel.getPhone());
                                                                    ch.setCategoryName(channel.getCategoryName());
                                                                    ch.setSite(channel.getSite());
                                                                }
                                                                ch.setSubscribe(true);
                                                                ChannelDbHelper.createOrUpdate(ch);
                                                            }
                                                        } catch (Exception ex) {
                                                            DebugLog.e("ChannelManager", "Error on refreshing Subscribed Channels: " + ex.getMessage());
                                                        } finally {
                                                            refreshingSubscribed = false;
                                                            // Notified with error set to false even when the
                                                            // merge threw, as in the recents listener.
                                                            notifyDataChanged(ChannelManagerListener.DataType.SUBSCRIBED_CHANNELS, false);
                                                        }
                                                    }
                                                }
                                            }, "ChannelManager.subscribedSuccessListener"
            );
        }
    };

    /**
     * Same merge pattern as the recents listener, with the highlight flag in place of recent.
     * Returned channels are saved with highlight set, and channels that were in the cached
     * recommended list but are missing from the response are saved with highlight cleared. The
     * cache is then rebuilt from the database.
     */
    Response.Listener<List<ChannelEntity>> recommendedSuccessListener = new Response.Listener<List<ChannelEntity>>() {
        @Override
        public void onResponse(final List<ChannelEntity> response) {
            application.runInBackgroundPool(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (refreshingRecommendedLock) {
                                                        refreshingRecommended = true;
                                                        try {
                                                            List<ChannelEntity> channelListServer = response;
                                                            // The before-set is the cached list, so it holds
                                                            // only channels loaded by an earlier reload or
                                                            // refresh.
                                                            List<ChannelEntity> channelListDB = getAllRecommendedChannels();
                                                            List<Long> ids = new ArrayList<>();
                                                            for (ChannelEntity ch : channelListDB) {
                                                                ids.add(ch.getId());
                                                            }
                                                            for (ChannelEntity ch : channelListServer) {
                                                                ChannelEntity channel = ChannelDbHelper.getChannelById(ch.getId());
                                                                if (channel != null) {
                                                                    // Copies every stored field except highlight, which
                                                                    // this merge sets itself.
                                                                    ch.setFavorite(channel.isFavorite());
                                                                    ch.setBlock(channel.isBlock());
                                                                    ch.setSubscribe(channel.isSubscribe());
                                                                    ch.setRecent(channel.isRecent());
                                                                    ch.setCount(channel.getCount());
                                                                    ch.setLastReceivedDate(channel.getLastReceivedDate());
                                                                    ch.setLastNotificationReceived(channel.getLastNotificationReceived());
                                                                    ch.setPinChannel(channel.isPinChannel());
                                                                    ch.setLikeCount(channel.getLikeCount());
                                                                    ch.setSubscribersCount(channel.getSubscribersCount());
                                                                    ch.setLiked(channel.isLiked());
                                                                    ch.setCreationDate(channel.getCreationDate());
                                                                    ch.setPhone(channel.getPhone());
                                                                    ch.setCategoryName(channel.getCategoryName());
                                                                    ch.setSite(channel.getSite());
                                                                }
                                                                ch.setHighlight(true);
                                                                ChannelDbHelper.createOrUpdate(ch);

                                                                // The id is removed after saving, so whatever
                                                                // remains after the loop was cached but not returned
                                                                // this time.
                                                                int indexOf = ids.indexOf(ch.getId());
                                                                if (indexOf != -1) {
                                                                    ids.remove(indexOf);
                                                                }
                                                            }
                                                            if (!ids.isEmpty()) {
                                                                for (Long id : ids) {
                                                                    ChannelEntity ch = ChannelDbHelper.getChannelById(id);
                                                                    ch.setHighlight(false);
                                                                    ChannelDbHelper.createOrUpdate(ch);
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            DebugLog.e("ChannelManager", "Error on refreshing Recommended Channels: " + ex.getMessage());
                                                        } finally {
                                                            // The cache and the notification come after the
                                                            // merge in all cases, including after an exception.
                                                            recommendedChannels = ChannelDbHelper.getAllRecommendedChannels();
                                                            refreshingRecommended = false;
                                                            notifyDataChanged(ChannelManagerListener.DataType.RECOMMENDED_CHANNELS, false);
                                                        }
                                                    }
                                                }
                                            }, "ChannelManager.recommendedSuccessListener"
            );
        }
    };

    /**
     * On a failed recents request the flag is cleared and listeners get error set to true; the
     * database and the cached list are left unchanged.
     */
    AuthErrorListener recentsErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            refreshingRecents = false;
            notifyDataChanged(ChannelManagerListener.DataType.RECENT_CHANNELS_FEED, true);
        }
    };

    /**
     * Failure path for recommended requests: no data change, only the flag reset and an error
     * notification.
     */
    AuthErrorListener recommendedErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            refreshingRecommended = false;
            notifyDataChanged(ChannelManagerListener.DataType.RECOMMENDED_CHANNELS, true);
        }
    };

    /**
     * Failure path for subscribed requests, handled like the other two.
     */
    AuthErrorListener subscribedErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            refreshingSubscribed = false;
            notifyDataChanged(ChannelManagerListener.DataType.SUBSCRIBED_CHANNELS, true);
        }
    };

    /**
     * Logout drops both cached lists and clears initialLoaded, so the next broadcast starts a full
     * initialization again. Any other registered action (a refresh request, a new push or a login)
     * runs the full initialization if it has not finished yet, and otherwise re-fetches only the
     * recent feed.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("loggedOut".equals(intent.getAction())) {
                recentChannelsFeed = null;
                recommendedChannels = null;
                initialLoaded = false;
            } else {
                if (!initialLoaded) {
                    initializeData();
                } else {
                    refreshRecents();
                }
            }
        }
    };

    /**
     * Registers the receiver for four local actions and starts loading at once. initializeData
     * does nothing until a logged-in user is stored, so a later login broadcast triggers the load.
     */
    private ChannelManager() {
        application = (MyPushApplication) Application.getInstance();

        IntentFilter filterRefreshUpdate = new IntentFilter();
        filterRefreshUpdate.addAction(BROADCAST_REFRESH_RECENT_LIST);
        filterRefreshUpdate.addAction("BROADCAST_NEW_PUSH_RECEIVED");
        filterRefreshUpdate.addAction("loggedIn");
        filterRefreshUpdate.addAction("loggedOut");

        LocalBroadcastManager.getInstance(application).registerReceiver(broadcastReceiver, filterRefreshUpdate);

        initializeData();
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * Loads the cached lists from the database first, so listeners get stored data before any
     * network reply. The reloads also have to run before the refresh calls, because each reload
     * skips its work once the matching refresh flag is set. The refresh calls only send requests,
     * so initialLoaded becomes true before their responses are merged.
     */
    private void initializeData() {
        UserEntity user = UserDbHelper.getUser();
        // The initializing check plus the logged-in check make calls during a running pass, or
        // with no user, return without queuing anything.
        if (!initializing && user != null && user.isLoggedIn()) {
            initializing = true;
            application.runInBackgroundPool(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        reloadRecentsInternal();
                                                        reloadRecommendedInternal();
                                                        refreshRecentsInternal();
                                                        refreshRecommendedInternal();
                                                        refreshSubscribedInternal();
                                                    } catch (Exception ex) {
                                                        DebugLog.e("ChannelManager", "Unable to load initial local channels data: " + ex.getMessage());
                                                    } finally {
                                                        // Set in finally, so a failed first pass still
                                                        // counts as loaded, and later broadcasts only
                                                        // refresh recents.
                                                        initialLoaded = true;
                                                        initializing = false;
                                                    }
                                                }
                                            }, "ChannelManager.initializeData"
            );
        }
    }

    /**
     * Returns a read-only view of the current list, or an empty list when it is null or empty. The
     * view wraps the same list object, which this class replaces rather than changes.
     */
    public List<ChannelEntity> getAllRecentChannelsFeed() {
        return (recentChannelsFeed != null && !recentChannelsFeed.isEmpty()) ? Collections.unmodifiableList(recentChannelsFeed) : Collections.<ChannelEntity>emptyList();
    }

    /**
     * Same contract as getAllRecentChannelsFeed, for the recommended list.
     */
    public List<ChannelEntity> getAllRecommendedChannels() {
        return (recommendedChannels != null && !recommendedChannels.isEmpty()) ? Collections.unmodifiableList(recommendedChannels) : Collections.<ChannelEntity>emptyList();
    }

    /**
     * The public refresh and reload methods only queue the internal version as a background task
     * and return at once; results reach callers through listener notifications.
     */
    public void refreshRecents() {
        application.runInBackgroundPool(new Runnable() {
            @Override
            public void run() {
                refreshRecentsInternal();
            }
        }, "ChannelManager.refreshRecents");
    }

    public void reloadRecents() {
        application.runInBackgroundPool(new Runnable() {
            @Override
            public void run() {
                reloadRecentsInternal();
            }
        }, "ChannelManager.reloadRecents");
    }

    public void refreshRecommended() {
        application.runInBackgroundPool(new Runnable() {
            @Override
            public void run() {
                refreshRecommendedInternal();
            }
        }, "ChannelManager.refreshRecommended");
    }

    public void refreshSubscribed() {
        application.runInBackgroundPool(new Runnable() {
            @Override
            public void run() {
                refreshSubscribedInternal();
            }
        }, "ChannelManager.refreshSubscribed");
    }

    /**
     * True during either a network refresh or a database reload of the recent list.
     */
    public boolean isUpdatingRecents() {
        return refreshingRecents || reloadingRecents;
    }

    public boolean isUpdatingRecommended() {
        return refreshingRecommended || reloadingRecommended;
    }

    /**
     * Subscribed data has no reload step, so only the network flag counts.
     */
    public boolean isUpdatingSubscribed() {
        return refreshingSubscribed;
    }

    /**
     * True while any of the five update flags is set.
     */
    public boolean isRefreshing() {
        return refreshingRecents || reloadingRecents || refreshingRecommended || reloadingRecommended || refreshingSubscribed;
    }

    /**
     * Does nothing unless a logged-in user is stored. The flag is set before the request is sent,
     * so isUpdatingRecents reports true until a listener clears it.
     */
    private void refreshRecentsInternal() {
        UserEntity user = UserDbHelper.getUser();
        if (user != null && user.isLoggedIn()) {
            refreshingRecents = true;

            // Cancelling by tag first means an earlier pending recents request does not deliver a
            // stale response after this newer one.
            VolleyHelper.getRequestQueue().cancelAll(recentsVolleyTag);

            ChannelWebServiceHelper.getRecentChannels(application, recentsSuccessListener, recentsErrorListener, recentsVolleyTag);
        }
    }

    /**
     * Synchronized on the manager instance, which is a separate monitor from
     * refreshingRecommendedLock, held by the success listener during its merge.
     */
    synchronized private void refreshRecommendedInternal() {
        UserEntity user = UserDbHelper.getUser();
        if (user != null && user.isLoggedIn()) {
            refreshingRecommended = true;

            VolleyHelper.getRequestQueue().cancelAll(recommendedVolleyTag);

            ChannelWebServiceHelper.getRecommendChannels(application, 0, recommendedSuccessListener, recommendedErrorListener, recommendedVolleyTag);
        }
    }

    /**
     * Same steps as the other refreshes: logged-in check, set the flag, cancel by tag, then send
     * the request.
     */
    synchronized private void refreshSubscribedInternal() {
        UserEntity user = UserDbHelper.getUser();
        if (user != null && user.isLoggedIn()) {
            refreshingSubscribed = true;

            VolleyHelper.getRequestQueue().cancelAll(subscribedVolleyTag);

            ChannelWebServiceHelper.getSubscribeChannels(application, subscribedSuccessListener, subscribedErrorListener, subscribedVolleyTag);
        }
    }

    /**
     * Skipped while a recents network refresh is marked running, since that refresh rebuilds the
     * cache from the database when it finishes. Otherwise the list is read from the database and
     * listeners are notified, with error set to true if the read throws.
     */
    private void reloadRecentsInternal() {
        if (!refreshingRecents) {
            UserEntity user = UserDbHelper.getUser();
            if (user != null && user.isLoggedIn()) {
                reloadingRecents = true;
                try {
                    recentChannelsFeed = ChannelDbHelper.getAllRecentChannels();
                    notifyDataChanged(ChannelManagerListener.DataType.RECENT_CHANNELS_FEED, false);
                } catch (Exception ex) {
                    DebugLog.e("ChannelManager", "Unable to reload recent channels data: " + ex.getMessage());
                    notifyDataChanged(ChannelManagerListener.DataType.RECENT_CHANNELS_FEED, true);
                } finally {
                    // Cleared in finally so a failed read does not leave isUpdatingRecents stuck
                    // at true.
                    reloadingRecents = false;
                }
            }
        }
    }

    /**
     * Mirrors reloadRecentsInternal for the recommended list, checking refreshingRecommended
     * first.
     */
    private void reloadRecommendedInternal() {
        if (!refreshingRecommended) {
            UserEntity user = UserDbHelper.getUser();
            if (user != null && user.isLoggedIn()) {
                reloadingRecommended = true;
                try {
                    recommendedChannels = ChannelDbHelper.getAllRecommendedChannels();
                    notifyDataChanged(ChannelManagerListener.DataType.RECOMMENDED_CHANNELS, false);
                } catch (Exception ex) {
                    DebugLog.e("ChannelManager", "Unable to reload recommended channels data: " + ex.getMessage());
                    notifyDataChanged(ChannelManagerListener.DataType.RECOMMENDED_CHANNELS, true);
                } finally {
                    reloadingRecommended = false;
                }
            }
        }
    }

    /**
     * Wraps one push in a map keyed by its id and uses the map-based version.
     */
    public void syncPushLikesAndComments(final PushEntity push, final Response.Listener<HashMap<Long, PushEntity>> callback) {
        HashMap<Long, PushEntity> pushes = new HashMap<>();
        pushes.put(push.getId(), push);
        syncPushLikesAndComments(pushes, callback);
    }

    /**
     * Sends the push ids in one request, then copies likes, comments and the liked and commented
     * flags from each returned item onto the matching push in the map. The callback gets the same
     * map, already updated, before the database writes are queued in the background. The error
     * listener does nothing, so on failure the callback is not called.
     */
    public void syncPushLikesAndComments(final HashMap<Long, PushEntity> pushes, final Response.Listener<HashMap<Long, PushEntity>> callback) {
        // Cancels any pending likes-and-comments request, so starting a new sync drops the
        // callback of one still in flight.
        VolleyHelper.getRequestQueue().cancelAll(likesAndCommentsVolleyTag);

        // key is a running index into the array and is not related to the map keys.
        long pushesId[] = new long[pushes.size()];
        int key = 0;
        for (PushEntity push : pushes.values()) {
            pushesId[key++] = push.getId();
        }

        PushWebServiceHelper.getPushLikesAndComments(application, pushesId,
                new Response.Listener<List<PushLikeComment>>() {
                    @Override
                    public void onResponse(List<PushLikeComment> response) {
                        for (PushLikeComment likeComment : response) {
                            // Each returned item is matched by pushId, so every pushId in the
                            // response must be a key of the map.
                            pushes.get(likeComment.getPushId()).setLikes(likeComment.getLikes());
                            pushes.get(likeComment.getPushId()).setComments(likeComment.getComments());
                            pushes.get(likeComment.getPushId()).setLiked(likeComment.isLiked());
                            pushes.get(likeComment.getPushId()).setCommented(likeComment.isCommented());
                        }

                        if (callback != null) {
                            callback.onResponse(pushes);
                        }

                        // The callback runs first and the database updates are queued afterwards,
                        // so the callback sees the new values before they are saved.
                        application.runInBackgroundPool(new Runnable() {
                            @Override
                            public void run() {
                                for (PushEntity push : pushes.values()) {
                                    PushDbHelper.update(push);
                                }
                            }
                        }, "ChannelManager.syncPushLikesAndComments");
                    }
                },
                new AuthErrorListener() {
                    @Override
                    public void onAuthErrorResponse(VolleyError error) {

                    }
                },
                likesAndCommentsVolleyTag);
    }

    /**
     * Posts the call through application.runOnUiThread and looks up the listeners only when the
     * posted task runs. So a listener registered between the post and its run is still told. The
     * error argument tells listeners whether the update of that data type failed.
     */
    private void notifyDataChanged(final ChannelManagerListener.DataType type, final boolean error) {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Collection<ChannelManagerListener> listeners = application.getUIListeners(ChannelManagerListener.class);
                for (ChannelManagerListener listener : listeners) {
                    listener.onDataChanged(type, error);
                }
            }
        });
    }

    private void notifyDataStartedChanging(final ChannelManagerListener.DataType type) {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Collection<ChannelManagerListener> listeners = application.getUIListeners(ChannelManagerListener.class);
                for (ChannelManagerListener listener : listeners) {
                    listener.onDataStartedChanging(type);
                }
            }
        });
    }

    /**
     * Asks the web service to create a support conversation. A response with a group id above zero
     * is handled as a group chat, and otherwise it must name a user to start a direct chat. In
     * both cases a local welcome message is added before the chat object is handed to the
     * listener.
     */
    public void createSAC(long channelId, long serviceId, long userId,
                          final Response.Listener<AbstractChat> listener,
                          final AuthErrorListener errorListener) {
        ChannelWebServiceHelper.requestSAC(application, channelId, serviceId, userId, new Response.Listener<CreateSACResponse>() {
            @Override
            public void onResponse(CreateSACResponse response) {
                AbstractChat chatResponse;
                String account = XmppManager.getCurrentXmppAccount();
                // The group id is checked first; the user id and username are read only when the
                // group id is zero or less.
                if (response.getGroupId() > 0) {
                    String groupName = response.getGroupName().trim();
                    PubSubPermissions permissions = new PubSubPermissions(true, true, false, response.getOwnerId());

                    // The group is stored for the bare form of the current account before the
                    // welcome message is added, so the conversation has a matching group entry.
                    LocalContactsSyncManager.getInstance()
                            .createOrUpdateAccountGroup(
                                    Jid.getBareAddress(account),
                                    String.valueOf(response.getGroupId()),
                                    groupName,
                                    String.valueOf(response.getGroupType()),
                                    permissions,
                                    true,
                                    false,
                                    false
                            );

                    // The id is prefixed with "G:" before conversion, for example group 42 becomes
                    // "G:42".
                    String bareAddress = XmppManager.getXmppPubSubUser("G:" + response.getGroupId());
                    String message = application.getString(R.string.sac_welcome_message);
                    String attendence = application.getString(R.string.sac_attendence);

                    // sendFakeMessage is given the account, the group address, the attendance
                    // label and the welcome text.
                    MessageManager.getInstance().sendFakeMessage(account, bareAddress, attendence, message);

                    String userResponse = XmppManager.getXmppPubSubUser("G:" + response.getGroupId());
                    chatResponse = new PubSubGroupChat(account, userResponse);

                } else {
                    // A direct chat needs both a positive user id and a non-empty username;
                    // otherwise the response is reported as INCONSISTENT_DATA.
                    if (response.getUserId() > 0 && !TextUtils.isEmpty(response.getUsername())) {
                        String bareAddress = XmppManager.getXmppUser(response.getUsername());
                        String message = application.getString(R.string.sac_welcome_message);
                        MessageManager.getInstance().sendFakeMessage(account, bareAddress, null, message);

                        String userResponse = XmppManager.getXmppUser(response.getUsername());
                        chatResponse = MessageManager.getInstance().getOrCreateChat(account, userResponse);
                    } else {
                        // With no error listener, a response that fails both checks ends silently
                        // without calling the success listener.
                        if (errorListener != null) {
                            errorListener.onAuthErrorResponse(new ApiStatusError("INCONSISTENT_DATA"));
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.onResponse(chatResponse);
                }
            }
        }, errorListener, null);

    }

    /**
     * Applies the like or unlike to the channel at once, then confirms it with the server. While a
     * request is pending, the channel's liking flag makes further calls do nothing. The listener
     * is called with false after the optimistic change and after a server reply, and with true
     * when the request fails. For example, an unliked channel with 10 likes shows 11 right away.
     * An error puts it back to 10, while a reply such as likes 11 and liked true is copied from
     * the JSON and saved. listener must not be null.
     */
    public void likeUnlike(final ChannelEntity channel, final Response.Listener<Boolean> listener) {
        if (!channel.isLiking()) {
            final boolean isLike;
            if (!channel.isLiked()) {
                isLike = true;
            } else {
                isLike = false;
            }

            // Only the count changes here; the liked flag stays as it was until the server reply
            // sets it.
            channel.setLikeCount(channel.getLikeCount() + (isLike ? 1 : -1));
            channel.setLiking(true);

            listener.onResponse(false);

            final AuthErrorListener errorListener = new AuthErrorListener() {
                @Override
                public void onAuthErrorResponse(VolleyError error) {
                    // Reverses exactly the step applied before the request and releases the liking
                    // flag.
                    channel.setLikeCount(channel.getLikeCount() + (isLike ? -1 : 1));
                    channel.setLiking(false);
                    listener.onResponse(true);
                }
            };

            final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // If either JSON key is missing, the assignments after it are skipped. The
                    // listener call and the database update below still run with whatever values
                    // the channel holds.
                    try {
                        channel.setLikeCount(response.getLong("likes"));
                        channel.setLiked(response.getBoolean("liked"));
                        channel.setLiking(false);
                    } catch (JSONException ex) {
                    }
                    listener.onResponse(false);

                    // The channel is saved only on the success path; a failed request changes the
                    // in-memory object alone.
                    ChannelDbHelper.update(channel);

                }
            };

            ChannelWebServiceHelper.likeUnlikeChannel(application, channel.getId(), isLike, successListener, errorListener, channel);
        }
    }
}
