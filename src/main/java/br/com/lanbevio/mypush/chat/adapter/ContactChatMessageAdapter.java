/*
 * Feeds a chat list with a flat sequence of rows built from one conversation: date headers, one
 * row per message whose layout depends on attachment kind and direction, and a trailing hint or
 * empty row. onChange, also run by setChat, reloads the messages from MessageManager. It packs
 * each row as a long, with the list index in the high bits and the view type in the low four bits,
 * and getItem, getItemViewType and getView decode these longs. getView binds holders for text,
 * image, audio, file, map-location and shared-contact rows, groups consecutive incoming messages,
 * highlights the chat filter and attaches upload or download presenters to attachments. Audio rows
 * play through ChatMediaController, keyed by holder, and listen to the proximity sensor;
 * stopPlayingAudio and resumeAudio switch that listening off and on again.
 */
package br.com.lanbevio.mypush.chat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.controller.ChatMediaController;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.chat.view.ShortNameShortcut;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.util.DateUtil;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.chat.utils.HistoryManager;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.SettingsManager;
import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.extension.pubsub.PubSubContact;
import com.dorrotro.android.data.extension.pubsub.PubSubGroupChat;
import com.dorrotro.android.data.extension.pubsub.PubSubPermissions;
import com.dorrotro.android.data.message.AttachManager;
import com.dorrotro.android.data.message.ChatAction;
import com.dorrotro.android.data.message.ChatContact;
import com.dorrotro.android.data.message.MessageItem;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.android.ui.adapter.ChatMessageAdapter;
import com.dorrotro.android.ui.adapter.UpdatableAdapter;
import com.dorrotro.android.utils.Emoticons;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Implementing the pinned-section adapter lets header rows stick to the top of the list;
 * getViewTypeCount and isItemViewTypePinned below answer that contract and the list's recycler.
 */
public class ContactChatMessageAdapter extends ChatMessageAdapter implements UpdatableAdapter, PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Static, so one near/far state is shared by every audio row of every instance of this
     * adapter; onSensorChanged sets it, and while it is true a far reading is still handled after
     * playback has stopped.
     */
    public static boolean isNear = false;
    private static final String TAG = "ChatMessageAdapter";
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Row view types come in owner/contact pairs from 0 to 11. Every value must stay below 16,
     * because getItemViewType keeps only the low TYPE_BITS bits of a packed row, and isMessage
     * treats anything below TYPE_HINT as a message row.
     */
    private static final int TYPE_MESSAGE_OWNER = 0;
    private static final int TYPE_MESSAGE_CONTACT = 1;
    private static final int TYPE_MESSAGE_IMAGE_OWNER = 2;
    private static final int TYPE_MESSAGE_IMAGE_CONTACT = 3;
    private static final int TYPE_MESSAGE_AUDIO_OWNER = 4;
    private static final int TYPE_MESSAGE_AUDIO_CONTACT = 5;
    private static final int TYPE_MESSAGE_FILE_OWNER = 6;
    private static final int TYPE_MESSAGE_FILE_CONTACT = 7;
    private static final int TYPE_MESSAGE_LOCATION_OWNER = 8;
    private static final int TYPE_MESSAGE_LOCATION_CONTACT = 9;
    private static final int TYPE_MESSAGE_CONTACT_OWNER = 10;
    private static final int TYPE_MESSAGE_CONTACT_CONTACT = 11;
    private static final int TYPE_HINT = 13;
    private static final int TYPE_EMPTY = 14;
    private static final int TYPE_OPERATOR = 15;
    private static final int TYPE_HEADER = 15;
    /**
     * Equals 2^TYPE_BITS = 16, so any type decoded from the low four bits is a legal view type;
     * the list requires getItemViewType to stay below this count.
     */
    private static final int TYPE_COUNT = 16;
    /**
     * Width of the type field in a packed row. A row value is (index << 4) + type, so message 3
     * shown as an incoming audio row packs to 3 * 16 + 5 = 53.
     */
    private static final int TYPE_BITS = 4;
    /**
     * Maps lower-case file extensions to file icons, with the key "default" holding the blank
     * icon. It is filled once, by the instance initializer of an anonymous HashMap subclass.
     */
    private static final Map<String, Integer> docIcons = new HashMap<String, Integer>() {
        {
            put("doc", R.drawable.ic_file_doc);
            put("docx", R.drawable.ic_file_doc);
            put("pdf", R.drawable.ic_file_pdf);
            put("ppsx", R.drawable.ic_file_ppt);
            put("ppt", R.drawable.ic_file_ppt);
            put("pptx", R.drawable.ic_file_ppt);
            put("rtf", R.drawable.ic_file_rtf);
            put("txt", R.drawable.ic_file_txt);
            put("xls", R.drawable.ic_file_xls);
            put("xlsx", R.drawable.ic_file_xlsx);
            put("zip", R.drawable.ic_file_zip);
            put("rar", R.drawable.ic_file_rar);
            put("default", R.drawable.ic_file_blank);

        }
    };
    /**
     * Rows shown in the contact dialog, rebuilt by setContactData each time the dialog opens; each
     * row holds its text under "data" and a drawable id under "type".
     */
    ArrayList<HashMap<String, Object>> contactsData;
    /**
     * Senders seen in this chat: group resources for group chats, the chat user otherwise. It
     * stays null until the first message row is bound, when setHashColors fills it.
     */
    ArrayList<String> usuarios;
    /**
     * The contact dialog currently open, kept so that item clicks and the Close button can dismiss
     * it.
     */
    AlertDialog showContactDialog;
    /**
     * Color per sender, keyed by the same strings as usuarios; a null map tells getView that
     * setHashColors has not run yet.
     */
    Map<String, Integer> map;
    private final Activity activity;
    /**
     * A private object handed to avatar loading as a request tag, unique to this adapter instance.
     */
    private final Object PICASSO_TAG = new Object();
    private String account;
    private String user;
    /**
     * Text from the last getHint call; null means no hint applies.
     */
    private String hint;
    /**
     * Search text to highlight in message rows; null or empty highlights nothing.
     */
    private String chatFilter;
    /**
     * Connection state seen by the previous getHint call; it starts false, so the first connected
     * reading counts as a change.
     */
    private boolean online;
    /**
     * Snapshot of the conversation, replaced on each onChange; the index packed into a message row
     * points into this list.
     */
    private List<MessageItem> messages;
    /**
     * Distinct date labels in first-seen order; a header row packs its index in this list.
     */
    private List<String> headers;
    /**
     * One packed long per list row, in display order; getCount returns its size.
     */
    private List<Long> itens;
    private final int appearanceStyle;
    /**
     * Set by the caller before older history loads. onChange scrolls to keep the old first message
     * in view and then clears the flag, but only once more than 20 messages are present and the
     * count has grown.
     */
    private boolean paginateInProgress;
    /**
     * Gives onChange the ListView to scroll; while it is null, pagination and search scrolling are
     * skipped and their flags stay set.
     */
    private ContactChatViewerAdapter.ChatViewHolder chatViewHolder;
    /**
     * Lets getHint pass over the first offline-to-online change, which happens on first load
     * because online starts false, so history is requested only on later reconnections.
     */
    private boolean isFirstLoad = true;
    /**
     * A pending jump to a search result, set by setMessageSearch and consumed by the next onChange
     * that has a list to scroll.
     */
    private boolean hasSearch;
    private MessageItem messageSearch;
    /**
     * Created on the first message bind; stopPlayingAudio stops and clears whatever players it
     * holds.
     */
    private ArrayList<SimpleExoPlayer> playing;
    /**
     * Every AudioHolder this adapter has constructed, one per inflated audio view, so their
     * proximity listeners can be unregistered and registered again together.
     */
    private final List<AudioHolder> audioHolders = new ArrayList<>();

    /**
     * Starts with empty immutable lists, so getCount is zero and nothing is bound until setChat
     * supplies an account and a user and onChange builds the real lists.
     */
    public ContactChatMessageAdapter(Activity activity) {
        super(activity);

        this.activity = activity;
        messages = Collections.emptyList();
        headers = Collections.emptyList();
        itens = Collections.emptyList();
        account = null;
        user = null;
        hint = null;
        // Read once here, so text rows keep this appearance for the life of the adapter.
        appearanceStyle = SettingsManager.chatsAppearanceStyle();
    }

    /**
     * Returns the list built by the last onChange itself, not a copy; onChange replaces the list
     * rather than changing it in place.
     */
    public List<MessageItem> getMessages() {
        return this.messages;
    }

    @Override
    public int getCount() {
        return itens.size();
    }



    /**
     * Types 0 to 12 count as message rows; the hint, empty and header rows are 13 and above and
     * carry no MessageItem.
     */
    private boolean isMessage(int type) {
        return type < TYPE_HINT;
    }

    /**
     * Decodes the packed row: the high bits index messages for message types, or headers for the
     * header type, and the hint and empty rows decode to null. A position past the end reads as 0,
     * which decodes to message 0 as an owner message.
     */
    @Override
    public Object getItem(int position) {
        long item = 0;
        if (itens.size() > position)
            item = itens.get(position);
        // The cast binds before the shift, so the long is narrowed to int first. Example: 47 gives
        // index 47 >> 4 = 2 and type 47 & 15 = 15, a header.
        int index = (int) item >> TYPE_BITS;
        int type = (int) item & ((1 << TYPE_BITS) - 1);
        return isMessage(type) ? messages.get(index)
                : type == TYPE_HEADER ? headers.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different row after onChange reorders or
        // inserts rows.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Keeps only the low four bits of the packed row, e.g. 53 & 15 = 5, an incoming audio row;
     * positions out of range give type 0.
     */
    @Override
    public int getItemViewType(int position) {
        long item = 0;
        if (itens.size() > position)
            item = itens.get(position);
        return (int) item & ((1 << TYPE_BITS) - 1);
    }

    /**
     * Registers a sender that setHashColors did not see and gives it a random opaque color; a
     * sender already in the list is left unchanged.
     */
    private void addHashColors(String user) {
        if (!usuarios.contains(user)) {
            usuarios.add(user);
            int position = usuarios.indexOf(user);
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256),
                    rnd.nextInt(256));
            while (map.containsKey(color)) {
                color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            }
            map.put(usuarios.get(position), color);
        }
    }

    public void setMessageSearch(MessageItem messageItem) {
        hasSearch = true;
        messageSearch = messageItem;
    }

    /**
     * Rebuilds the sender list and color map from scratch. It walks the first messages.size() rows
     * and collects the resource of incoming group-chat messages and the chat user of other
     * incoming messages, each once, then draws a random opaque color for each sender.
     */
    private void setHashColors(){
        map = new HashMap<>();
        usuarios = new ArrayList<>();
        int i;
        for (i = 0; i < messages.size(); i++) {
            int type = getItemViewType(i);
            MessageItem messageItem = isMessage(type) ? ((MessageItem) getItem(i)) : null;
            if (messageItem != null && messageItem.getChat() != null) {
                if (messageItem.getChat() instanceof PubSubGroupChat && messageItem.isIncoming()) {
                    String getResource = messageItem.getResource();
                    if (!usuarios.contains(getResource))
                        usuarios.add(getResource);
                } else {
                    if (messageItem.isIncoming() && messageItem.getChat().getUser() != null) {
                        String getUser = messageItem.getChat().getUser();
                        if (!usuarios.contains(getUser))
                            usuarios.add(getUser);
                    }
                }
            }
        }
        Random rnd;
        for (i = 0; i < usuarios.size(); i++) {
            rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            // Draws again until no earlier sender has the same color; with about 16.7 million
            // opaque colors this almost never repeats.
            while (map.containsValue(color)) {
                color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            }
            map.put(usuarios.get(i), color);
        }
    }

    /**
     * Binds one row. It decodes the row type, inflates a view or reuses one with its holder in the
     * tag, then runs every holder branch that applies; holder classes nest, so an AudioHolder also
     * passes the ProgressHolder and Holder branches.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        MessageItem messageItem = isMessage(type) ? ((MessageItem) getItem(position)) : null;
        View view;
        Object holder;

        // Header rows are inflated fresh on every bind, ignoring convertView. Other types reuse
        // the recycled view and its tagged holder; the list hands back only views of the same
        // type, so the holder class matches.
        if (convertView == null || type == TYPE_HEADER) {
            int resource = getViewResource(type);
            view = activity.getLayoutInflater().inflate(resource, parent, false);
            // An audio holder is built with this row's message; the bound message is set on it
            // again further down.
            holder = getViewHolder(view, type, messageItem);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = view.getTag();
        }

        // Empty rows need no binding, and their holder is null.
        if (type == TYPE_EMPTY) {
        } else if (type == TYPE_HINT) {
            // noinspection deprecation
            ((HintHolder) holder).hintText.setTextAppearance(activity, R.style.chatInfoWarning);
            ((HintHolder) holder).hintText.setText(hint);
            ((HintHolder) holder).hintText.setTextColor(Color.parseColor("#00284c"));
        } else if (type == TYPE_HEADER) {
            // The header text is the date label, or the localized today or yesterday word chosen
            // in onChange.
            String header = (String) getItem(position);
            ((HeaderHolder) holder).headerText.setText(header);
        } else {
            // These locals hide the account and user fields and take their values from the
            // message's own chat.
            String account = messageItem.getChat().getAccount();
            String user = messageItem.getChat().getUser();
            String resource = messageItem.getResource();
            boolean incoming = messageItem.isIncoming();

            // Sender colors are built on the first message bind, when messages are already loaded.
            if (map == null) {
                setHashColors();
            } else if (map != null && TextUtils.isEmpty(user) && !map.containsValue(user)) {
                addHashColors(user);
            }
            
            // The player list is created here on the first message bind; stopPlayingAudio
            // tolerates it being null before that.
            if (playing == null) {
                setPlayingList();
            }

            // Sender color for group rows, looked up below; it stays 0 when no color is found.
            Integer color = 0;

            if (holder instanceof Holder) {
                Holder holderBasic = (Holder) holder;

                // Layouts without a delivery icon leave this null; the icon follows the sending
                // state chosen by getDeliveredResource.
                if (holderBasic.deliveryView != null) {
                    holderBasic.deliveryView.setVisibility(View.VISIBLE);
                    holderBasic.deliveryView.setImageResource(getDeliveredResource(messageItem));
                }

                holderBasic.timeView.setText(messageItem.getViewTime());

                // Padding
                LinearLayout.LayoutParams paramsRow = null;

                // Incoming branches use the outer row's layout params; outgoing rows switch to the
                // balloon's params just below.
                if (holderBasic.row != null) {
                    paramsRow = (LinearLayout.LayoutParams) holderBasic.row.getLayoutParams();
                }

                // Obtém um contato
                AbstractContact abstractContact = ContactManager.getInstance().getBestContact(
                        account, XmppManager.getXmppUser(resource), null);

                // Outgoing balloons get a 20-pixel top gap when the previous row is incoming and
                // none when that row is outgoing too, so runs from one side sit together. The
                // previous row is checked only from position 2 on, because position - 1 > 0
                // excludes position 1.
                if (!messageItem.isIncoming()) {
                    if (holderBasic.background != null) {
                        paramsRow = (LinearLayout.LayoutParams) holderBasic.background
                                .getLayoutParams();
                        if ((position - 1) > 0) {

                            int prev_type = getItemViewType(position - 1);
                            MessageItem prevMessageItem = isMessage(prev_type) ? ((MessageItem) getItem(position - 1))
                                    : null;

                            if (prevMessageItem != null && prevMessageItem.isIncoming()) {
                                if (paramsRow != null) {
                                    paramsRow.topMargin = 20;
                                    holderBasic.background.setLayoutParams(paramsRow);
                                }
                            } else {
                                if (paramsRow != null) {
                                    paramsRow.topMargin = 0;
                                    holderBasic.background.setLayoutParams(paramsRow);
                                }
                            }
                        }
                    }
                }

                // Group chat: the sender is the message resource. Its color comes from the map or
                // is created, and the abbreviated name and the avatar come from the contact
                // resolved from that resource.
                if (messageItem.getChat() instanceof PubSubGroupChat && messageItem.isIncoming()) {
                    if (map != null && map.get(resource) != null)
                        color = map.get(resource);
                    else if (map == null || (map != null && !map.containsValue(resource))) {
                        addHashColors(resource);
                        color = map.get(resource);
                    }
                    holderBasic.pubSubFrom.setText(abstractContact.getAbbrvName());
                    holderBasic.pubSubFrom.setVisibility(View.VISIBLE);

                    holderBasic.avatarView.setVisibility(View.VISIBLE);

                    AbstractContactContentInflater.updateCircleAvatar(activity, holderBasic.avatarView,
                            abstractContact, PICASSO_TAG, Color.TRANSPARENT);

                    if (holderBasic.deliveryView != null) {
                        holderBasic.deliveryView.setVisibility(View.GONE);
                        holderBasic.deliveryView.setImageResource(getDeliveredResource(messageItem));
                    }

                    // From position 2 on, an incoming message from the same resource as the
                    // previous row joins that run: avatar hidden with its space kept (INVISIBLE),
                    // rounded balloon, no name and no top gap. Otherwise the row starts a new run
                    // with avatar, name, full balloon and a 20-pixel gap.
                    if ((position - 1) > 0) {
                        int prev_type = getItemViewType(position - 1);
                        MessageItem prevMessageItem = isMessage(prev_type) ? ((MessageItem) getItem(position - 1))
                                : null;
                        if (prevMessageItem != null && prevMessageItem.isIncoming()
                                && prevMessageItem.getResource().equals(messageItem.getResource())) {
                            holderBasic.avatar_container.setVisibility(View.INVISIBLE);
                            holderBasic.background.setBackgroundDrawable(view
                                    .getContext().getResources()
                                    .getDrawable(R.drawable.balloon_yours_round));
                            holderBasic.pubSubFrom.setVisibility(View.GONE);
                            if (paramsRow != null) {
                                paramsRow.topMargin = 0;
                                holderBasic.row.setLayoutParams(paramsRow);
                            }
                        } else {
                            holderBasic.avatar_container.setVisibility(View.VISIBLE);
                            holderBasic.background.setBackgroundDrawable(view
                                    .getContext().getResources()
                                    .getDrawable(R.drawable.balloon_yours));
                            holderBasic.pubSubFrom.setVisibility(View.VISIBLE);
                            if (paramsRow != null) {
                                paramsRow.topMargin = 20;
                                holderBasic.row.setLayoutParams(paramsRow);
                            }
                        }
                    } else {
                        holderBasic.avatar_container.setVisibility(View.VISIBLE);
                        holderBasic.background.setBackgroundDrawable(view
                                .getContext().getResources()
                                .getDrawable(R.drawable.balloon_yours));
                        holderBasic.pubSubFrom.setVisibility(View.VISIBLE);
                        if (paramsRow != null) {
                            paramsRow.topMargin = 20;
                            holderBasic.row.setLayoutParams(paramsRow);
                        }
                    }
                } else if (abstractContact instanceof ChatContact && messageItem.isIncoming()) {
                    AbstractContact contact = ContactManager.getInstance()
                            .getBestContact(account, user, null);

                    holderBasic.pubSubFrom.setText(abstractContact.getAbbrvName());
                    holderBasic.pubSubFrom.setVisibility(View.GONE);

                    holderBasic.avatarView.setVisibility(View.VISIBLE);

                    AbstractContactContentInflater.updateCircleAvatar(activity, holderBasic.avatarView,
                            contact, PICASSO_TAG, Color.TRANSPARENT);

                    if (holderBasic.deliveryView != null) {
                        holderBasic.deliveryView.setVisibility(View.GONE);
                        holderBasic.deliveryView.setImageResource(getDeliveredResource(messageItem));
                    }

                    if ((position - 1) > 0) {
                        int prev_type = getItemViewType(position - 1);
                        MessageItem prevMessageItem = isMessage(prev_type) ? ((MessageItem) getItem(position - 1))
                                : null;
                        if (prevMessageItem != null && prevMessageItem.isIncoming()) {
                            holderBasic.avatar_container.setVisibility(View.INVISIBLE);
                            holderBasic.background.setBackgroundDrawable(view
                                    .getContext().getResources()
                                    .getDrawable(R.drawable.balloon_yours_round));
                            if (paramsRow != null) {
                                paramsRow.topMargin = 0;
                                holderBasic.row.setLayoutParams(paramsRow);
                            }
                        } else {
                            holderBasic.avatar_container.setVisibility(View.VISIBLE);
                            holderBasic.background.setBackgroundDrawable(view
                                    .getContext().getResources()
                                    .getDrawable(R.drawable.balloon_yours));
                            if (paramsRow != null) {
                                paramsRow.topMargin = 20;
                                holderBasic.row.setLayoutParams(paramsRow);
                            }
                        }
                    } else {
                        holderBasic.avatar_container.setVisibility(View.VISIBLE);
                        holderBasic.background.setBackgroundDrawable(view
                                .getContext().getResources()
                                .getDrawable(R.drawable.balloon_yours));
                        if (paramsRow != null) {
                            paramsRow.topMargin = 20;
                            holderBasic.row.setLayoutParams(paramsRow);
                        }
                    }

                } else {
                    // Outgoing rows and other contacts show the avatar and hide the group name;
                    // either view may be missing from the layout.
                    if (holderBasic.avatarView != null)
                        holderBasic.avatarView.setVisibility(View.VISIBLE);
                    if (holderBasic.pubSubFrom != null)
                        holderBasic.pubSubFrom.setVisibility(View.GONE);
                }
            }

            if (holder instanceof MessageHolder) {
                MessageHolder messageHolder = (MessageHolder) holder;

                Spannable text = messageItem.getSpannable();
                ChatAction action = messageItem.getAction();
                SpannableStringBuilder builder = new SpannableStringBuilder();

                // Action messages are rewritten into a sentence that names the actor: the
                // contact's abbreviated name when incoming, the account's nickname when outgoing.
                if (action != null) {
                    String name;
                    if (incoming) {
                        AbstractContact contact = ContactManager.getInstance()
                                .getBestContact(account, XmppManager.getXmppUser(user), null);
                        name = contact.getAbbrvName();
                    } else {
                        name = AccountManager.getInstance().getNickName(account);
                    }
                    text = Emoticons.newSpannable(action.getText(activity, name, text.toString()));
                }

                // Caps the width of incoming text from the screen width. With a time label the cap
                // is the width minus five times the label's measured width, e.g. 1080 - 5 * 100 =
                // 580 px; without one it is the width minus a third and 20 px, e.g. 1080 - 360 -
                // 20 = 700 px.
                if (messageItem != null && messageItem.isIncoming()) {
                    if (view != null) {
                        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                        int width = metrics.widthPixels;
                        if (messageHolder.text != null && metrics != null && width > 1) {
                            if (messageHolder.timeView != null) {
                                messageHolder.timeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                                messageHolder.text.setMaxWidth(width - messageHolder.timeView.getMeasuredWidth() * 5);
                            } else {
                                messageHolder.text.setMaxWidth(width - (width / 3) - 20);
                            }
                        }
                    }
                }

                // setTextAppearance also sets the text color from the style, so white has to be
                // applied after it or the style's color would show.
                messageHolder.text.setTextAppearance(activity, appearanceStyle);
                messageHolder.text.setTextColor(Color.WHITE);


                // The return values are ignored, so only changes these helpers make to text in
                // place reach the builder, and the highlight and link steps below see the final
                // text.
                Emoticons.getSmiledText(activity.getApplication(), text);
                ShortNameShortcut.getShortNameText(activity, text);
                builder.append(text);

                // Highlights only the first case-insensitive match of the filter: for filter "oi"
                // in "Hello Oi", start is 6 and end is 8, covering "Oi".
                if (chatFilter != null && !chatFilter.isEmpty() && builder.toString().toLowerCase().contains(chatFilter.toLowerCase())) {
                    int start = builder.toString().toLowerCase(Locale.US).indexOf(chatFilter.toLowerCase(Locale.US));
                    int end = start + chatFilter.length();
                    if (start != -1) {
                        Object mark = new BackgroundColorSpan(Color.YELLOW);
                        builder.setSpan(mark, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        messageItem.getId();
                    }
                }

                // Each URL span the text already carries is swapped for UrlSpanCustom over the
                // same range and flags, plus a bold span, so taps go through the link handling
                // below.
                URLSpan[] spans = builder.getSpans(0, builder.length(), URLSpan.class);

                for(URLSpan span : spans) {
                    StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                    int start = builder.getSpanStart(span);
                    int end = builder.getSpanEnd(span);
                    int flags = builder.getSpanFlags(span);
                    builder.removeSpan(span);
                    builder.setSpan(new UrlSpanCustom(span.getURL()), start, end, flags);
                    builder.setSpan(boldSpan, start, end, flags);
                }
                
                messageHolder.text.setText(builder);
                // LinkMovementMethod is what lets a TextView pass taps to its clickable spans.
                messageHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
                messageHolder.text.setLinkTextColor(Color.parseColor("#FFFFFF"));
            }

            // audioStatus: 0 downloading, 1 downloaded, 2 playing, 3 paused, 4 download started
            if (holder instanceof ProgressHolder) {
                // An outgoing message that is not a carbon copy is uploading while it has a local
                // file but no remote URI. Any other message is downloading while it has a remote
                // URI but no local file. Every other case counts as ready.
                ProgressHolder progressHolder = (ProgressHolder) holder;
                boolean ready = false;

                if (!messageItem.isIncoming()
                        && !messageItem.isCarbonSent()) {
                    // The presenter lives in the container's tag, so it survives rebinds of a
                    // recycled row. It is reused with the new message, and it is given null once
                    // the row is ready so it lets go of the old one.
                    ChatImageUploadPresenter presenter = (ChatImageUploadPresenter) progressHolder.container.getTag();

                    if (TextUtils.isEmpty(messageItem.getRemoteUri())
                            && !TextUtils.isEmpty(messageItem.getLocalUri())) {
                        if (presenter == null) {
                            presenter = new ChatImageUploadPresenter(
                                    messageItem, progressHolder.progressContainer,
                                    progressHolder.percentText, progressHolder.centerButton);
                            progressHolder.container.setTag(presenter);
                        } else {
                            presenter.setMessageItem(messageItem);
                        }
                    } else {
                        // Image is loaded.
                        ready = true;
                        if (presenter != null) {
                            presenter.setMessageItem(null);
                        }
                    }
                } else {
                    ChatImageDownloadPresenter presenter = (ChatImageDownloadPresenter) progressHolder.container.getTag();

                    if (TextUtils.isEmpty(messageItem.getLocalUri())
                            && !TextUtils.isEmpty(messageItem.getRemoteUri())) {
                        // Marks the download state; for audio rows the listener below moves it to
                        // 4 when the download starts and to 1 when it succeeds.
                        messageItem.audioStatus = 0;
                        if (presenter == null) {
                            ChatImageDownloadPresenter presenter1 = new ChatImageDownloadPresenter(
                                    messageItem, progressHolder.progressContainer,
                                    progressHolder.percentText, progressHolder.centerButton);
                            // The listener keeps the holder and message from this first bind; a
                            // successful download wires the audio play button and marks the
                            // message as downloaded.
                            presenter1.setPostDownloadListener(new ChatImageDownloadPresenter.PostDownloadListerner() {

                                final Object o = holder;
                                final MessageItem item = messageItem;

                                @Override
                                public void postDownloadSuccess() {
                                    if (o instanceof AudioHolder) {
                                        ((AudioHolder) o).prepareMedia();
                                        item.audioStatus = 1;
                                    }
                                }

                                @Override
                                public void postDownloadFail() {
                                }

                                @Override
                                public void startDownload() {
                                    if (o instanceof AudioHolder)
                                        item.audioStatus = 4;
                                }
                            });
                            progressHolder.container.setTag(presenter1);
                        } else {
                            presenter.setMessageItem(messageItem);
                        }
                    } else {
                        // Image is loaded.
                        ready = true;
                        // A local file means the attachment is on the device, so the message is
                        // marked downloaded.
                        messageItem.audioStatus = 1;
                        if (presenter != null) {
                            presenter.setMessageItem(null);
                        }
                    }
                }

                // While the attachment is not ready the progress container shows; file rows show
                // the play button for outgoing messages only.
                if (!ready) {
                    progressHolder.container.setVisibility(View.VISIBLE);
                    progressHolder.playButton.setVisibility(View.GONE);
                    if (holder instanceof FileHolder) {
                        if (messageItem.isIncoming()) {
                            progressHolder.playButton.setVisibility(View.GONE);
                        } else {
                            progressHolder.playButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Ready media rows hide the progress container and show the play button for
                    // video, audio and generic files only, so plain images get none.
                    if (!(holder instanceof FileHolder)) {

                        progressHolder.container.setVisibility(View.GONE);
                        AttachManager.AttachFileType fileType = AttachManager.getInstance().getAttachType(messageItem.getMimeType());
                        progressHolder.playButton.setVisibility(AttachManager.AttachFileType.VIDEO == fileType || AttachManager.AttachFileType.AUDIO == fileType || AttachManager.AttachFileType.FILE == fileType ? View.VISIBLE : View.GONE);
                    } else {
                        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_bar);
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        ImageView iconArchive = (ImageView) view.findViewById(R.id.iconArchive);
                        if (iconArchive != null) {
                            iconArchive.setVisibility(View.VISIBLE);
                        }
                        if (progressHolder.playButton != null) {
                            progressHolder.playButton.setVisibility(View.VISIBLE);
                        }
                        TextView fileName = (TextView) view.findViewById(R.id.fileName);
                        if (fileName != null) {
                            fileName.setText(messageItem.getText());
                        }
                        if (messageItem.isIncoming()) {
                            progressHolder.playButton.setVisibility(View.VISIBLE);
                            progressHolder.container.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Images show the local file once there is one; videos, and images without a local
            // file, show the preview URI.
            if (holder instanceof ImageHolder) {
                ImageHolder imageHolder = (ImageHolder) holder;
                loadImage(AttachManager.getInstance().isImage(messageItem.getMimeType())
                        && !TextUtils.isEmpty(messageItem.getLocalUri()) ? messageItem.getLocalUri()
                        : messageItem.getPreviewUri(), imageHolder.attachedImage);
            }

            // The holder may have been built for another message, so the bound message is set
            // before anything reads item. Play wiring needs a local file; drawView restores the
            // seek bar and initializeCounter reads the duration.
            if (holder instanceof AudioHolder) {
                AudioHolder audioHolder = (AudioHolder) holder;
                audioHolder.item = messageItem;
                if (messageItem.getLocalUri() != null) {
                    audioHolder.prepareMedia();
                }
                audioHolder.drawView();
                audioHolder.initializeCounter(activity);

                // Play icon for states 1 and 3, pause icon for 2; the center download button
                // covers every other value, including 0 and 4.
                if (messageItem.audioStatus == 1) {
                    audioHolder.playButton.setImageResource(R.drawable.ic_play_chat);
                    audioHolder.playButton.setVisibility(View.VISIBLE);
                    audioHolder.centerButton.setVisibility(View.GONE);
                    audioHolder.progressContainer.setVisibility(View.GONE);
                } else if (messageItem.audioStatus == 3) {
                    audioHolder.playButton.setImageResource(R.drawable.ic_play_chat);
                    audioHolder.playButton.setVisibility(View.VISIBLE);
                    audioHolder.centerButton.setVisibility(View.GONE);
                    audioHolder.progressContainer.setVisibility(View.GONE);
                } else if (messageItem.audioStatus == 2) {
                    audioHolder.playButton.setImageResource(R.drawable.ic_pause);
                    audioHolder.playButton.setVisibility(View.VISIBLE);
                    audioHolder.centerButton.setVisibility(View.GONE);
                    audioHolder.progressContainer.setVisibility(View.GONE);
                } else {
                    audioHolder.centerButton.setVisibility(View.VISIBLE);
                    audioHolder.playButton.setVisibility(View.GONE);
                    audioHolder.progressContainer.setVisibility(View.GONE);
                }
            }

            if (holder instanceof FileHolder) {
                FileHolder fileHolder = (FileHolder) holder;
                // The file row's label is the message text, with its spans.
                fileHolder.text.setText(messageItem.getSpannable());
            }

            if (holder instanceof LocationHolder) {
                // Latitude and longitude are stored as strings on the message; a value that cannot
                // be parsed throws NumberFormatException during this bind.
                Double lat  = Double.parseDouble(messageItem.getLatitude());
                Double lon = Double.parseDouble(messageItem.getLongitude());
                LatLng gps = new LatLng(lat,lon);


                LocationHolder mapHoler = (LocationHolder) holder;
                // The maps library is initialized before the camera factory is used. The map is
                // cleared so a recycled row loses the previous message's marker.
                MapsInitializer.initialize(activity);
                mapHoler.map.getMap().clear();

                mapHoler.map.getMap().addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(messageItem.getLatitude()),
                                Double.parseDouble(messageItem.getLongitude()))));

                // The camera centers on the single marker at zoom 16, rotated to bearing 90
                // degrees and tilted 30 degrees.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(gps).zoom(16).bearing(90).tilt(30).build();
                mapHoler.map.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }

            if (holder instanceof ContactHolder) {
                ContactHolder contactHolder = (ContactHolder) holder;


                if (messageItem.getContact().name.length() > 0) {
                    contactHolder.contactName.setText(messageItem.getContact().name);
                } else {
                    contactHolder.contactName.setText(R.string.name_unavailable);
                }

                // Phone and email lists are stored as '|'-separated strings; they are split once
                // per bind and shared by both click listeners.
                final String[] phones = extractToArray(messageItem.getContact().phoneList);
                final String[] emails = extractToArray(messageItem.getContact().emailList);

                // Tapping the card builds one ContentValues row per phone, email and birthday and
                // passes them in the "data" extra to the platform's insert-or-edit contact screen.
                contactHolder.container.setOnClickListener(new View.OnClickListener() {

                    final MessageItem item = messageItem;

                    @Override
                    public void onClick(View v) {

                        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
                        // Define a content Values object, which read in data.
                        ContentValues row;

                        // Phone type "other"
                        int PHONE_TYPE = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                        // Each phone becomes a phone data row of type OTHER; numbers are passed as
                        // written, not run through filterPhones.
                        for (int i = 0; i < phones.length; i++) {
                            // Create the ContentValues object for this row.
                            row = new ContentValues();

                            // Assign a phone-specific MIME type to the MIME type field.
                            row.put("mimetype", "vnd.android.cursor.item/phone_v2");
                            // Assign the phone record value to the phone field
                            row.put("data1", phones[i]);
                            // Assign the record type to the phone type field
                            row.put("data2", PHONE_TYPE);

                            // Add this object to the arraylist.
                            data.add(row);
                        }

                        // Email rows store this value in the data2 type column.
                        int PROFILE_TYPE = 7;
                        // Create the content values row for this data row.
                        for (int i = 0; i < emails.length; i++) {
                            row = new ContentValues();

                            // Assign the e-mail specific MIME type to the MIME
                            // type field.
                            row.put("mimetype", "vnd.android.cursor.item/email_v2");
                            // Assign the email value to the email field.
                            row.put("data1", emails[i]);
                            // Assign the record type to the email field.
                            row.put("data2", PROFILE_TYPE);
                            // Add this row to the array list.
                            data.add(row);
                        }

                        //ADD BIRTHDAY DATA
                        if (item.getContact() != null && item.getContact().birthday != null &&
                                item.getContact().birthday.length() > 0) {
                            // The birthday is converted by DateUtil before it is stored as a
                            // birthday event row.
                            String prepareToPhonebook = DateUtil.prepareToPhonebook(item.getContact().birthday);
                            ContentValues values = new ContentValues();
                            values.put("mimetype", "vnd.android.cursor.item/contact_event");
                            // Event type birthday
                            values.put("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
                            values.put("data1", prepareToPhonebook);
                            data.add(values);
                        }

                        // Started from the application context, which is not an Activity, so
                        // FLAG_ACTIVITY_NEW_TASK is required.
                        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                        intent.setType("vnd.android.cursor.item/contact");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("name", item.getContact().name);

                        intent.putParcelableArrayListExtra("data", data);
                        MyPushApplication.getAppContext().startActivity(intent);
                    }
                });


                contactHolder.showContactView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        showContactDialog(messageItem, phones, emails);
                    }
                });
            }

        }

        return view;
    }

    /**
     * Strips parentheses, whitespace and hyphens and keeps the first occurrence of each result in
     * order: "(11) 9999-0000" and "11 99990000" both become "1199990000" and yield one entry.
     */
    private String[] filterPhones(String[] phones) {

        ArrayList<String> phoneslist = new ArrayList<String>();

        for (String phone : phones) {
            if (!phoneslist.contains(phone.replaceAll("[()\\s-]+", "").trim())) {
                phoneslist.add(phone.replaceAll("[()\\s-]+", "").trim());
            }
        }

        phones = phoneslist.toArray(new String[0]);

        return phones;
    }

    /**
     * Only phones are normalized and de-duplicated; emails and the birthday are shown as given.
     * The drawable id under "type" is both the icon the dialog row shows and the key the click
     * handler uses to tell phones from emails.
     */
    private void setContactData(MessageItem messageItem, String[] phones, String[] emails) {

        contactsData = new ArrayList<HashMap<String, Object>>();
        // Reassigning the parameter only changes the local array; the caller's array is untouched.
        phones = filterPhones(phones);
        HashMap<String, Object> itemsMap = new HashMap<String, Object>();


        for (String phone : phones) {
            itemsMap = new HashMap<String, Object>();
            itemsMap.put("data", phone);
            itemsMap.put("type", R.drawable.ic_phone_icon);
            contactsData.add(itemsMap);
        }

        for (String email : emails) {
            itemsMap = new HashMap<String, Object>();
            itemsMap.put("data", email);
            itemsMap.put("type", R.drawable.ic_contact_email);
            contactsData.add(itemsMap);
        }

        if (messageItem.getContact().birthday != null && messageItem.getContact().birthday.length() > 0) {
            itemsMap = new HashMap<String, Object>();
            itemsMap.put("data", messageItem.getContact().birthday);
            itemsMap.put("type", R.drawable.ic_contact_birthday);
            contactsData.add(itemsMap);
        }
    }

    /**
     * Opens a dialog listing the contact's details. Tapping a phone calls it and tapping an email
     * opens a send chooser addressed to it, each then dismissing the dialog; tapping the birthday
     * does nothing.
     */
    private void showContactDialog(final MessageItem messageItem, String[] phones, String[] emails) {

        setContactData(messageItem, phones, emails);

        View alertLayout = activity.getLayoutInflater().inflate(R.layout.contact_show_dialog, null);

        ListView list_view = (ListView) alertLayout.findViewById(R.id.list_view);

        String[] from = new String[]{"data", "type"};
        int[] to = new int[]{R.id.label, R.id.imageView};
        // SimpleAdapter binds "data" as the label text and the "type" drawable id as the row
        // image.
        ListAdapter adap = new SimpleAdapter(activity, contactsData, R.layout.contact_show_dialog_row, from, to);
        list_view.setAdapter(adap);

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                HashMap<String, Object> obj = (HashMap<String, Object>) adapter.getItemAtPosition(position);
                if (obj != null) {
                    String value = (String) obj.get("data");
                    Object type = obj.get("type");
                    if (type != null && type.equals(R.drawable.ic_phone_icon)) {
                        // ACTION_CALL places the call at once instead of opening the dialer, which
                        // Android allows only with the call-phone permission.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + value));
                        activity.startActivity(callIntent);

                        if (showContactDialog != null)
                            showContactDialog.dismiss();
                    }
                    if (type != null && type.equals(R.drawable.ic_contact_email)) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // EXTRA_EMAIL takes an array of addresses; here it holds the single tapped
                        // email, and the chooser has an empty title.
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
                        activity.startActivity(Intent.createChooser(intent, ""));
                        if (showContactDialog != null)
                            showContactDialog.dismiss();
                    }
                }
            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        if (messageItem.getContact().name.length() > 0) {
            alert.setTitle(messageItem.getContact().name);
        } else {
            alert.setTitle(R.string.name_unavailable);
        }

        alert.setView(alertLayout);
        // Back presses and outside taps do not close it, so only Close or an item action dismisses
        // it.
        alert.setCancelable(false);

        alert.setIcon(R.drawable.ic_guest_male);

        alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (showContactDialog != null)
                    showContactDialog.dismiss();
            }
        });

        // Kept in the field so the list and button listeners can dismiss this same dialog.
        showContactDialog = alert.create();
        showContactDialog.show();
    }

    /**
     * Null or empty input gives an empty array; otherwise "a|b|c" gives three entries. The pipe is
     * escaped because split takes a regular expression, and split drops trailing empty entries.
     */
    public String[] extractToArray(String string) {
        if (string != null && string.length() > 0) {
            return string.split("\\|");
        }
        return new String[0];
    }

    /**
     * Refreshes bound rows so the new filter is highlighted; rows are marked, not hidden.
     */
    public void setChatFilter(String chatFilter) {
        this.chatFilter = chatFilter;
        notifyDataSetChanged();
    }

    /**
     * Maps each row type to its layout; type 12 and any value outside the declared types throw
     * IllegalStateException.
     */
    private int getViewResource(int type) {
        int resource;
        switch (type) {
            case TYPE_MESSAGE_OWNER:
                resource = R.layout.chat_viewer_owner_message;
                break;
            case TYPE_MESSAGE_CONTACT:
                resource = R.layout.chat_viewer_contact_message;
                break;
            case TYPE_MESSAGE_IMAGE_OWNER:
                resource = R.layout.chat_viewer_owner_message_image;
                break;
            case TYPE_MESSAGE_IMAGE_CONTACT:
                resource = R.layout.chat_viewer_contact_message_image;
                break;
            case TYPE_MESSAGE_AUDIO_OWNER:
                resource = R.layout.chat_viewer_owner_message_audio;
                break;
            case TYPE_MESSAGE_AUDIO_CONTACT:
                resource = R.layout.chat_viewer_contact_message_audio;
                break;
            case TYPE_MESSAGE_FILE_OWNER:
                resource = R.layout.chat_viewer_owner_message_file;
                break;
            case TYPE_MESSAGE_FILE_CONTACT:
                resource = R.layout.chat_viewer_contact_message_file;
                break;
            case TYPE_MESSAGE_LOCATION_OWNER:
                resource = R.layout.chat_viewer_owner_message_location;
                break;
            case TYPE_MESSAGE_LOCATION_CONTACT:
                resource = R.layout.chat_viewer_contact_message_location;
                break;
            case TYPE_MESSAGE_CONTACT_OWNER:
                resource = R.layout.chat_viewer_owner_message_contact;
                break;
            case TYPE_MESSAGE_CONTACT_CONTACT:
                resource = R.layout.chat_viewer_contact_message_contact;
                break;
            case TYPE_HINT:
                resource = R.layout.chat_viewer_info;
                break;
            case TYPE_EMPTY:
                resource = R.layout.chat_viewer_empty;
                break;
            case TYPE_HEADER:
                resource = R.layout.chat_viewer_header;
                break;
            default:
                throw new IllegalStateException();
        }

        return resource;
    }

    /**
     * Incoming messages always get the delivered icon. For outgoing ones the first matching state
     * wins, in the order error, waiting, not sent, not delivered; a message that is sent and
     * delivered keeps the delivered icon.
     */
    private int getDeliveredResource(MessageItem messageItem) {
        int deliveredResource = R.drawable.ic_message_delivered;

        if (!messageItem.isIncoming()) {
            if (messageItem.isError()) {
                deliveredResource = R.drawable.ic_message_has_error;
            } else if (messageItem.isWaiting()) {
                deliveredResource = R.drawable.ic_message_waiting;
            } else if (!messageItem.isSent()) {
                deliveredResource = R.drawable.ic_message_not_sent;
            } else if (!messageItem.isDelivered()) {
                deliveredResource = R.drawable.ic_message_not_delivered;
            }
        }

        return deliveredResource;
    }

    /**
     * Cancels any pending load into this ImageView first, so a slow request for the row's previous
     * message cannot land in the recycled view; an empty path loads nothing. The image is scaled
     * and cropped to fill, and tagged with the activity so Picasso can pause or cancel requests by
     * that tag.
     */
    private void loadImage(String localUri, ImageView attachedImage) {
        Picasso picasso = Picasso.with(activity);
        picasso.cancelRequest(attachedImage);

        if (!TextUtils.isEmpty(localUri)) {
            picasso.load(new File(localUri))
                    .fit().centerCrop()
                    .tag(activity)
                    .into(attachedImage);
        }
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getUser() {
        return user;
    }

    public boolean isPaginateInProgress() {
        return paginateInProgress;
    }

    public void setPaginateInProgress(boolean paginateInProgress) {
        this.paginateInProgress = paginateInProgress;
    }

    public ContactChatViewerAdapter.ChatViewHolder getChatViewHolder() {
        return chatViewHolder;
    }

    public void setChatViewHolder(ContactChatViewerAdapter.ChatViewHolder chatViewHolder) {
        this.chatViewHolder = chatViewHolder;
    }

    /**
     * Switching chats rebuilds every row at once through onChange.
     */
    @Override
    public void setChat(String account, String user) {
        this.account = account;
        this.user = user;
        onChange();
    }

    /**
     * Rebuilds all rows from MessageManager's current messages for account and user. Each message
     * adds a header row the first time its date label appears, then its own row, and the list ends
     * with one hint or empty row. After notifying the list it restores the scroll position for
     * pagination or jumps to a pending search result.
     */
    @Override
    public void onChange() {

        // The old message count is kept to measure how many messages were prepended.
        int messagesBeforeCount = messages.size();

        // Today and yesterday, in the same medium date format, are compared with message headers
        // by string equality and replaced by localized labels.
        String today = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(
                new Date());

        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.DATE, -1);

        String yesterday = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(
                cal.getTime());

        // The old first message is remembered before the list is replaced; with an empty old list
        // it stays null and no header offset is added.
        MessageItem firstMessageItem = null;

        if (messagesBeforeCount > 0) {
            firstMessageItem = messages.get(0);
        }

        // Copies the manager's list into a new ArrayList, so later changes to that list do not
        // alter rows until the next onChange.
        messages = new ArrayList<>(MessageManager.getInstance().getMessages(account, user));


        headers = new ArrayList<>();
        itens = new ArrayList<>();

        for (int i = 0; i < messages.size(); i++) {
            MessageItem message = messages.get(i);
            String header = message.getHeader();

            if (today.equals(header)) {
                header = activity.getString(R.string.chat_today);
            } else if (yesterday.equals(header)) {
                header = activity.getString(R.string.chat_yesterday);
            }

            // headers.contains scans the whole list, so a date label gets one header even if its
            // messages are not next to each other.
            if (!headers.contains(header)) {
                // A header row packs its position in headers: the third header is (2 << 4) + 15 =
                // 47.
                long item = (headers.size() << TYPE_BITS) + TYPE_HEADER;
                headers.add(header);
                itens.add(item);

            }

            // The attachment kind picks the base type, with images and videos sharing the image
            // layout. A location then overrides it, and a shared contact overrides both.
            int type;

            //image
            AttachManager.AttachFileType fileType = AttachManager.getInstance().getAttachType(message.getMimeType());
            if (AttachManager.AttachFileType.IMAGE == fileType || AttachManager.AttachFileType.VIDEO == fileType) {
                type = message.isIncoming() ? TYPE_MESSAGE_IMAGE_CONTACT : TYPE_MESSAGE_IMAGE_OWNER;
            }//audio
            else if (AttachManager.AttachFileType.AUDIO == fileType) {
                type = message.isIncoming() ? TYPE_MESSAGE_AUDIO_CONTACT : TYPE_MESSAGE_AUDIO_OWNER;
            }// file
            else if (AttachManager.AttachFileType.FILE == fileType) {
                type = message.isIncoming() ? TYPE_MESSAGE_FILE_CONTACT : TYPE_MESSAGE_FILE_OWNER;
            }// message
            else {
                type = message.isIncoming() ? TYPE_MESSAGE_CONTACT : TYPE_MESSAGE_OWNER;
            }

            // location
            if (message.hasLocation()) {
                type = message.isIncoming() ? TYPE_MESSAGE_LOCATION_CONTACT : TYPE_MESSAGE_LOCATION_OWNER;
            }

            // contact
            if (message.hasContact()) {
                type = message.isIncoming() ? TYPE_MESSAGE_CONTACT_CONTACT : TYPE_MESSAGE_CONTACT_OWNER;
            }
            // i indexes messages, not rows, so header rows placed in between do not shift it.
            long item = (i << TYPE_BITS) + type;
            itens.add(item);
        }

        hint = getHint();

        // The hint or empty row packs index 0 and only a type, since getItem returns null for it.
        long infoItem = hint != null ? TYPE_HINT : TYPE_EMPTY;
        itens.add(infoItem);
        // The list is notified before any scrolling, so setSelection works against the new row
        // count.
        notifyDataSetChanged();

        int headersCount = 0;

        // Keeps the previously first message in view after older messages are prepended. With 20
        // messages before and 40 after, diff is 20, and if the old first message's header sits at
        // index 1 the list selects row 21. Nothing happens until more than 20 messages exist and
        // the count has grown, and the flag stays set until then.
        if (paginateInProgress) {
            int messagesAfterCount = messages.size();

            if (messagesAfterCount > 20) {
                if (chatViewHolder != null && chatViewHolder.list != null) {
                    //LOAD MORE IN THE HISTORY
                    int diff = messagesAfterCount - messagesBeforeCount;
                    if (diff > 0) {
                        int position = diff;
                        if (firstMessageItem != null) {
                            // A date label that is not found gives -1 here, which moves the
                            // selection up by one row.
                            headersCount = getHeadersCount(firstMessageItem.getHeader(), today, yesterday);
                        }

                        chatViewHolder.list.setSelection(position + headersCount);
                        paginateInProgress = false;
                    }
                }
            }
        }

        if (hasSearch && messageSearch != null) {
            // indexOf compares with MessageItem equals; a message not in the list gives -1, and
            // the header index is added to it.
            int position = messages.indexOf(messageSearch);
            headersCount = getHeadersCount(messageSearch.getHeader(), today, yesterday);
            if (chatViewHolder != null && chatViewHolder.list != null) {
                chatViewHolder.list.setSelection(position + headersCount);
                hasSearch = false;
            }
        }
    }

    /**
     * Maps today and yesterday to their labels, then returns the index of that date's header in
     * headers, or -1 when the date has none; onChange adds it to a message index to estimate the
     * row position.
     */
    private int getHeadersCount(String header, String today, String yesterday) {
        int headersCount = 0;

        if (headers != null) {
            if (today.equals(header)) {
                header = activity.getString(R.string.chat_today);
            } else if (yesterday.equals(header)) {
                header = activity.getString(R.string.chat_yesterday);
            }

            headersCount = headers.indexOf(header);
        }

        return headersCount;
    }

    /**
     * Also tracks connection state: each call compares the account's state with the previous one,
     * and an offline-to-online change requests newer history, except the first change, which only
     * clears isFirstLoad. Returns a disabled-group hint when a group contact cannot publish,
     * otherwise an offline notice when disconnected, otherwise null.
     */
    private String getHint() {
        AccountItem accountItem = AccountManager.getInstance().getAccount(account);
        boolean wasOffline = false;

        if (!online) {
            wasOffline = true;
        }

        // A missing account counts as offline.
        online = accountItem == null ? false : accountItem.getState().isConnected();

        if (wasOffline && online) {
            //CONNECTION BACK
            if (!isFirstLoad) {
                //request history
                HistoryManager.getInstance(account, user).requestHistoryAfter();
                Log.e("ChatMessageAdapter", "OFFLINE -> ONLINE");
            } else {
                isFirstLoad = false;
            }
        }


        if (ContactManager.getInstance().isPubSubContact(user)) {

            // The best contact is cast to PubSubContact on the strength of isPubSubContact having
            // matched this user.
            AbstractContact abstractContact = ContactManager.getInstance().getBestContact(account, user, null);
            PubSubPermissions permissions = ((PubSubContact) abstractContact).getPermissions();
            int type = ((PubSubContact) abstractContact).getType();
            if (!permissions.canPublish()) {
                // type 2 is a SAC group
                return activity.getString(type == 2 ? R.string.chat_input_hint_group_sac_disabled : R.string.chat_input_hint_group_disabled);
            }
        }

        return !online ? activity.getString(R.string.account_is_offline) : null;
    }

    /**
     * Re-evaluates the hint and refreshes the list only when the text changed. The trailing row's
     * type was fixed by onChange, so a switch between a hint row and an empty row appears only
     * after the next onChange.
     */
    @Override
    public void updateInfo() {
        String newHint = getHint();
        // The reference test catches identical values, including both null; otherwise equals
        // decides, and an old null hint with new text counts as a change.
        if (hint != newHint && (hint == null || !hint.equals(newHint))) {
            hint = newHint;
            notifyDataSetChanged();
        }
    }

    /**
     * Headers pin only once the list has more than 10 rows, so in short chats they scroll away
     * with the messages.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {

        if ((itens.size() > 10) && (viewType == TYPE_HEADER)) {
            return true;
        }
        return false;
    }

    /**
     * Creates the holder that matches the row type; empty rows get none, and an AudioHolder starts
     * with the message being bound.
     */
    private Object getViewHolder(View view, int type, MessageItem item) {
        switch (type) {
            case TYPE_MESSAGE_OWNER:
            case TYPE_MESSAGE_CONTACT:
                return new MessageHolder(view);
            case TYPE_MESSAGE_IMAGE_OWNER:
            case TYPE_MESSAGE_IMAGE_CONTACT:
                return new ImageHolder(view);
            case TYPE_MESSAGE_AUDIO_OWNER:
            case TYPE_MESSAGE_AUDIO_CONTACT:
                return new AudioHolder(view, item);
            case TYPE_MESSAGE_FILE_OWNER:
            case TYPE_MESSAGE_FILE_CONTACT:
                return new FileHolder(view);
            case TYPE_MESSAGE_LOCATION_OWNER:
            case TYPE_MESSAGE_LOCATION_CONTACT:
                return new LocationHolder(view);
            case TYPE_MESSAGE_CONTACT_OWNER:
            case TYPE_MESSAGE_CONTACT_CONTACT:
                return new ContactHolder(view);
            case TYPE_HINT:
                return new HintHolder(view);
            case TYPE_EMPTY:
                return null;
            case TYPE_HEADER:
                return new HeaderHolder(view);
        }
        return null;
    }

    private void setPlayingList() {
        playing = new ArrayList<>();
    }

    /**
     * Stops every player in the playing list and clears it, then unregisters every audio row from
     * the proximity sensor.
     */
    public void stopPlayingAudio() {
        removePlayersFromList();
        for (AudioHolder holder : audioHolders) {
            holder.mSensorManager.unregisterListener(holder);
        }
    }

    /**
     * Registers the audio rows for proximity events again, after stopPlayingAudio.
     */
    public void resumeAudio() {
        for (AudioHolder holder : audioHolders) {
            holder.mSensorManager.registerListener(holder, holder.mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Does nothing before the list exists or while it is empty; the players are stopped and
     * dropped from the list.
     */
    private void removePlayersFromList() {

        if (playing != null && !playing.isEmpty()) {

            for (SimpleExoPlayer s : playing) {
                s.stop();
            }

            playing.clear();

        }
    }

    /**
     * Replaces the default link click; URLSpan's own onClick is never called.
     */
    private class UrlSpanCustom extends URLSpan {

        private Context mContext;

        public UrlSpanCustom(String url) {
            super(url);

        }

        @Override
        public void onClick(View widget) {
            // While ContactChatViewer.openLink is false, a tap only sets it to true and opens
            // nothing; once it is true, each tap opens the link.
            if (!ContactChatViewer.openLink) {
                ContactChatViewer.openLink = true;
            } else {
                Uri uri = Uri.parse(getURL());
                Context context = widget.getContext();
                // mContext must be set before either helper runs, since both start activities from
                // it.
                this.mContext = context;
                // On Jelly Bean or older, links containing one specific host string go to a
                // browser named by explicit component; every other link goes through initWebView.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && getURL().contains("estadao.com.br")) {
                    openUrlInChrome(uri);
                } else {
                    initWebView(getURL());
                }
            }

        }

        /**
         * Targets the browser by explicit component; if that activity is missing, it falls back to
         * a generic VIEW intent and lets the system pick a handler.
         */
        private void openUrlInChrome(Uri uri) {
            Intent i;
            try {
                i = new Intent(Intent.ACTION_MAIN);
                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setData(uri);
                mContext.startActivity(i);

            } catch (ActivityNotFoundException e) {
                // Chrome browser presumably not installed so allow user to choose instead
                i = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(i);
            }
        }

        /**
         * URLs ending in "pdf", in any letter case, go to an external app chooser; all others open
         * PushWebView inside the app with the url and a showMenuItems flag.
         */
        private void initWebView(String url) {
            if (url.toLowerCase().endsWith("pdf")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Intent browserChooserIntent = Intent.createChooser(browserIntent, mContext.getString(R.string.complete_with));
                mContext.startActivity(browserChooserIntent);
            } else {
                Intent intent = new Intent(mContext.getApplicationContext(), PushWebView.class);
                intent.putExtra("url", url);
                intent.putExtra("showMenuItems", true);
                mContext.startActivity(intent);
            }
        }
    }


    /**
     * Plain record of audio progress and two flags, starting at progress 0, download true and play
     * false.
     */
    class AudioProgressSaver {
        int progress = 0;
        boolean download = true;
        boolean play = false;
    }

    /**
     * Looks up the views shared by message layouts; any of them is null when the inflated layout
     * lacks that id, which is why getView null-checks several of them before use.
     */
    abstract class Holder {

        final ImageView deliveryView;
        final ImageView avatarView;
        final TextView timeView;
        final TextView pubSubFrom;
        final LinearLayout background, avatar_container;
        final RelativeLayout row;

        public Holder(View view) {
            deliveryView = (ImageView) view.findViewById(R.id.delivery_image_status);
            avatarView = (ImageView) view.findViewById(R.id.contact_avatar);
            timeView = (TextView) view.findViewById(R.id.message_time);
            pubSubFrom = (TextView) view.findViewById(R.id.pubsub_from);
            background = (LinearLayout) view.findViewById(R.id.background);
            avatar_container = (LinearLayout) view.findViewById(R.id.avatar_container);
            row = (RelativeLayout) view.findViewById(R.id.row);
        }
    }

    /**
     * Text starts white here; getView sets white again after each setTextAppearance call.
     */
    class MessageHolder extends Holder {

        final TextView text;

        public MessageHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
            text.setTextColor(Color.WHITE);
        }

    }

    /**
     * Adds the attachment image to the progress views; getView loads it with loadImage.
     */
    class ImageHolder extends ProgressHolder {

        final ImageView attachedImage;

        public ImageHolder(View view) {
            super(view);
            attachedImage = (ImageView) view.findViewById(R.id.image);
        }

    }

    /**
     * Audio row bound to one message at a time. Playback runs in ChatMediaController under this
     * holder's hashCode, while position, maximum and status live on the MessageItem, so a recycled
     * holder redraws each message's state from the message itself.
     */
    class AudioHolder extends ProgressHolder implements SensorEventListener {

        /**
         * Delay in milliseconds between reposts of updatePositionRunnable.
         */
        private static final int UPDATE_FREQUENCY = 500;
        SeekBar seekBar;
        final TextView audioDuration;
        private MessageItem item;
        private boolean isMovingSeekBar = false;
        private MediaSource mediaSource = null;
        private Handler handler = new Handler();
        /**
         * Key of the player last started from this holder, used for seeking, for the duration
         * lookup and by the proximity handler; it stays 0 until play is first pressed.
         */
        int lastHashCode = 0;
        /**
         * Positions arrive in milliseconds while the seek bar runs in whole seconds, so a 95,000
         * ms track gets a maximum of 95. The message keeps the progress in milliseconds and the
         * maximum in seconds.
         */
        private ChatMediaController.TrackProgressListener listener = new ChatMediaController.TrackProgressListener() {

            @Override
            public void onReady(int trackDuration) {
                playButton.setImageResource(R.drawable.ic_pause);
                item.audioStatus = 2;
                seekBar.setMax(trackDuration / 1000);
                item.audioSeekMax = trackDuration / 1000;
                seekBar.setProgress(item.audioProgress / 1000);
                setAudioDuration(item.audioProgress);
            }

            @Override
            public void onProgress(int progress) {
                // A maximum of 1 or less means the duration was not known at onReady, so it is
                // read from the controller's player for this key.
                if (seekBar.getMax() <= 1) {
                    SimpleExoPlayer p = ChatMediaController.getPlayer(lastHashCode);
                    if (p != null) {
                        DebugLog.e(TAG, "trackDuration p: " + p.getDuration());
                        int trackDuration = (int) p.getDuration();
                        seekBar.setMax(trackDuration / 1000);
                        item.audioSeekMax = (int) p.getDuration() / 1000;
                    }
                }
                item.audioProgress = progress;
                seekBar.setProgress(progress / 1000);
                DebugLog.e(TAG, "progress seekBar: " + seekBar.getProgress());
                setAudioDuration(progress);
            }

            // Resets the position and maximum to 0 and returns the message to the downloaded
            // state, which shows the play icon again.
            @Override
            public void onStop() {
                playButton.setImageResource(R.drawable.ic_play_chat);
                item.audioProgress = 0;
                seekBar.setProgress(0);
                seekBar.setMax(0);
                item.audioSeekMax = 0;
                setAudioDuration(0);
                item.audioStatus = 1;
            }

            @Override
            public void onPause() {
                playButton.setImageResource(R.drawable.ic_play_chat);
                item.audioStatus = 3;
            }
        };
        private SensorManager mSensorManager;
        private Sensor mProximity;
        /**
         * A drag seeks the player only when the finger lifts. onProgressChanged runs for every
         * change, including ones set from code, and mirrors the value on the message in
         * milliseconds.
         */
        private SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isMovingSeekBar = false;
                item.audioProgress = seekBar.getProgress() * 1000;
                DebugLog.e(TAG, "onStopTrackingTouch: " + seekBar.getProgress());
                ChatMediaController.seekTo(lastHashCode, seekBar.getProgress() * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isMovingSeekBar = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                item.audioProgress = progress * 1000;
                seekBar.setProgress(progress);
            }
        };
        /**
         * Each run calls updatePosition, which schedules this runnable again.
         */
        private final Runnable updatePositionRunnable = new Runnable() {
            @Override
            public void run() {
                updatePosition();
            }
        };

        /**
         * Built once per inflated audio view with the message of the row that caused the
         * inflation; getView replaces item on every bind.
         */
        public AudioHolder(View view, MessageItem item) {
            super(view);
            this.item = item;
            seekBar = (SeekBar) view.findViewById(R.id.seekBar);
            audioDuration = (TextView) view.findViewById(R.id.audioDuration);
            seekBar.setOnSeekBarChangeListener(seekBarChanged);
            this.mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            this.mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // Each holder registers itself for proximity events when it is constructed; the
            // adapter unregisters it in stopPlayingAudio and registers it again in resumeAudio.
            mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
            audioHolders.add(this);
        }

        /**
         * Restores the seek bar and the label from the message, so a recycled row does not show
         * the previous message's position.
         */
        public void drawView() {
            DebugLog.e(TAG, "drawView");
            seekBar.setMax(item.audioSeekMax);
            seekBar.setProgress(item.audioProgress / 1000);
            setAudioDuration(item.audioProgress);
        }

        /**
         * Wires the play button as a toggle. While the status is 2 it pauses the player keyed by
         * this holder; otherwise, once there is a non-empty local URI, it plays that file from the
         * saved millisecond position. The click reads item when it happens, so it follows the
         * message bound last.
         */
        public void prepareMedia() {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.audioStatus == 2) {
                        ChatMediaController.pauseMedia(hashCode());
                        playButton.setImageResource(R.drawable.ic_play_chat);
                        item.audioStatus = 3;
                    } else if (item.getLocalUri() != null && !item.getLocalUri().equals("")) {
                        playButton.setImageResource(R.drawable.ic_pause);
                        item.audioStatus = 2;
                        lastHashCode = hashCode();
                        ChatMediaController.playMedia(hashCode(), item.getLocalUri(), item.audioProgress, listener);
                    }
                }
            });
        }

        /**
         * Builds a throwaway player only to read the duration for the label once it is prepared,
         * then stops and releases it. Any exception is printed and ignored.
         */
        public void initializeCounter(Context context) {
            try {
                BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                TrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
                TrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);
                LoadControl loadControl = new DefaultLoadControl();
                DataSource.Factory dataSource = new DefaultDataSourceFactory(context, "AudioExoPlayer");
                // Nothing is built without a local URI; load errors are only logged.
                if (item.getLocalUri() != null) {
                    mediaSource = new ExtractorMediaSource(Uri.parse(item.getLocalUri()),
                            dataSource, new DefaultExtractorsFactory(), handler, new ExtractorMediaSource.EventListener() {
                        @Override
                        public void onLoadError(IOException error) {
                            DebugLog.d("Error setting media source:", error.getMessage());
                        }
                    });
                    // The listener releases this player on its first READY state or on an error,
                    // so each bind with a local file creates a short-lived player.
                    final SimpleExoPlayer initialPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
                    final MessageItem counted = item;
                    initialPlayer.addListener(new ExoPlayer.EventListener() {
                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            if (playbackState == ExoPlayer.STATE_READY) {
                                // Unless the holder was bound to another message meanwhile.
                                if (counted == item) {
                                    setAudioDuration((int) initialPlayer.getDuration());
                                }
                                initialPlayer.stop();
                                initialPlayer.release();
                            }
                        }

                        @Override
                        public void onPlayerError(ExoPlaybackException error) {
                            initialPlayer.release();
                        }

                        @Override
                        public void onLoadingChanged(boolean isLoading) {
                        }

                        @Override
                        public void onTimelineChanged(Timeline timeline, Object manifest) {
                        }

                        @Override
                        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        }

                        @Override
                        public void onPositionDiscontinuity() {
                        }
                    });
                    initialPlayer.prepare(mediaSource);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removing before posting keeps at most one callback pending, so repeated calls do not
         * stack; once started, the runnable repeats every UPDATE_FREQUENCY ms.
         */
        private void updatePosition() {
            handler.removeCallbacks(updatePositionRunnable);
            handler.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);
        }

        /**
         * Formats milliseconds as minutes and seconds within the hour: 125,000 ms gives "02:05",
         * and 3,725,000 ms (1 h 2 min 5 s) also gives "02:05" because the hours are dropped.
         */
        public void setAudioDuration(int totalDuration) {
            String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(totalDuration) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalDuration)),
                    TimeUnit.MILLISECONDS.toSeconds(totalDuration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalDuration)));
            audioDuration.setText(hms);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Reads the window's current attributes; changes to them take effect only through
            // setAttributes below.
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();

            // Reacts while this holder's item is playing, and after a near reading (the audio
            // may have ended at the ear). A reading within 0.01 of zero counts as near: the
            // screen goes dark, touches are blocked and audio is routed for the earpiece. A far
            // reading restores brightness with -1, which means no override, and re-enables touch.
            if (item.audioStatus == 2 || isNear) {
                if (event.values[0] >= -0.01 && event.values[0] <= 0.01) {
                    params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    activity.getWindow().setAttributes(params);
                    isNear = true;
                    DebugLog.e(TAG, "Near" + isNear);
                    // Passes the seek bar position, in milliseconds, together with the new near
                    // state to the player started from this holder.
                    ChatMediaController.seekToSpeakerCall(lastHashCode, seekBar.getProgress() * 1000, isNear);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    activity.getWindow().setAttributes(params);
                    isNear = false;
                    DebugLog.e(TAG, "Near" + isNear);
                    ChatMediaController.seekToSpeakerCall(lastHashCode, seekBar.getProgress() * 1000, isNear);

                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }

    /**
     * Adds the file label; the name, icon and progress-bar views are looked up in getView.
     */
    class FileHolder extends ProgressHolder {
        final TextView text;

        public FileHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
        }

    }

    /**
     * A MapView needs its lifecycle calls forwarded; this holder calls onCreate with no saved
     * state and onResume once, at construction, and turns off the map toolbar and the zoom
     * buttons.
     */
    class LocationHolder extends Holder {

        final MapView map;

        public LocationHolder(View view) {
            super(view);
            map = (MapView) view.findViewById(R.id.mapImageView);
            map.onCreate(null);
            map.onResume();

            map.getMap().getUiSettings().setMapToolbarEnabled(false);
            map.getMap().getUiSettings().setZoomControlsEnabled(false);
        }

    }

    /**
     * Declares avatar_container and avatarView again with the same ids, which hides Holder's
     * fields of those names; code holding a Holder reference reads Holder's copies, which find the
     * same views.
     */
    class ContactHolder extends Holder {

        final LinearLayout avatar_container;
        final ImageView avatarView;
        final RelativeLayout container, showContactView;
        final TextView contactName;

        public ContactHolder(View view) {
            super(view);
            avatar_container = (LinearLayout) view.findViewById(R.id.avatar_container);
            avatarView = (ImageView) view.findViewById(R.id.contact_avatar);
            container = (RelativeLayout) view.findViewById(R.id.container);
            showContactView = (RelativeLayout) view.findViewById(R.id.container);
            contactName = (TextView) view.findViewById(R.id.contactName);
        }

    }

    /**
     * Header rows have no Holder base; they hold only the label that getView fills with the date.
     */
    class HeaderHolder {

        final TextView headerText;

        public HeaderHolder(View view) {
            headerText = (TextView) view.findViewById(R.id.text);
        }

    }

    /**
     * Hint rows hold only the info label that getView styles and fills with the hint text.
     */
    class HintHolder {

        final TextView hintText;

        public HintHolder(View view) {
            hintText = (TextView) view.findViewById(R.id.info);
        }
    }

    /**
     * progressContainer, centerButton and percentText are searched inside container, so every
     * layout using this holder needs a container view or construction fails; the upload and
     * download presenters receive these views.
     */
    class ProgressHolder extends Holder {

        final View container, progressContainer;
        final TextView percentText;
        final ImageView centerButton;
        final ImageView playButton;

        public ProgressHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            playButton = (ImageView) view.findViewById(R.id.playButton);
            progressContainer = container.findViewById(R.id.progress);
            centerButton = (ImageView) container.findViewById(R.id.centerButton);
            percentText = (TextView) container.findViewById(R.id.percentText);
        }

    }

}
