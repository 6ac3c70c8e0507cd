/*
 * Drives the main screen's search, navigation, logout and silenced-contact sync for
 * MyPushMainActivity. A query from searchFor goes out to two providers at once: the local contact
 * search and the global web search. Their answers arrive through listeners that add sections to
 * one list adapter. The fields searchRequestCount, hasContactHeader and lastSearchText are shared
 * between searchFor and those listeners, so searchFor must reset them before it starts the
 * requests. onResume registers the controller as a ChannelManagerListener and onPause removes it,
 * and the message-count title is refreshed from those callbacks. logout tears down alarms, tables,
 * preferences and image caches before it returns to the login screen.
 */
package br.com.lanbevio.mypush;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.ChannelManagerListener;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.view.ChannelTimeLineView;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.configuration.ConfigurationActivity;
import br.com.lanbevio.mypush.contact.ContactWebServiceHelper;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.contact.manager.LocalContactSearchItem;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.execution.pushnotification.GCMRegister;
import br.com.lanbevio.mypush.execution.pushnotification.model.NotificationCounterDbHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.model.DatabaseOpenHelper;
import br.com.lanbevio.mypush.owner.view.OwnerListActivity;
import br.com.lanbevio.mypush.places.model.PlaceSearchItem;
import br.com.lanbevio.mypush.profile.controller.ProfileDataAdapter;
import br.com.lanbevio.mypush.profile.view.ProfileActivity;
import br.com.lanbevio.mypush.profile.view.ProfileExhibitionActivity;
import br.com.lanbevio.mypush.receiver.ScheduleBroadCastReceiver;
import br.com.lanbevio.mypush.schedule.ScheduleActivity;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.search.SearchWebServiceHelper;
import br.com.lanbevio.mypush.search.adapter.SearchAdapterListView;
import br.com.lanbevio.mypush.search.model.ContactGroupSearchItem;
import br.com.lanbevio.mypush.search.model.ContactSearchItem;
import br.com.lanbevio.mypush.search.model.GlobalSearchRequest;
import br.com.lanbevio.mypush.search.model.GlobalSearchResult;
import br.com.lanbevio.mypush.search.model.ISearchable;
import br.com.lanbevio.mypush.search.model.ISearchableItem;
import br.com.lanbevio.mypush.search.model.SearchableHeader;
import br.com.lanbevio.mypush.send.PushSendActivity;
import br.com.lanbevio.mypush.topic.model.TopicEntity;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.v2.channel.view.SubscribedChannelsActivity;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.message.silenced.Silenced;
import com.dorrotro.android.data.message.silenced.SilencedTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as an item click handler that works only by list position, and as the
 * ChannelManagerListener registered between onResume and onPause.
 */
public class MyPushMainActivityController implements AdapterView.OnItemClickListener, ChannelManagerListener {

    //region Fields
    private MyPushMainActivity mActivity;
    /**
     * Number of providers each query waits for (local contacts plus global web search); the
     * spinner is hidden once searchRequestCount reaches it.
     */
    private final int totalSearchProvider = 2;
    private ListView searchListView;
    private SearchAdapterListView searchAdapter;
    /**
     * Counts the provider answers received for the current query, including web errors; reset to
     * zero by searchFor.
     */
    private int searchRequestCount;
    TextView emptyText;
    TextView cpfHint;
    /**
     * Makes sure only one contacts header is added, whichever provider's contacts arrive first.
     */
    private boolean hasContactHeader;
    /**
     * Trimmed current query; local contact answers are compared against it so that answers for
     * older queries are dropped.
     */
    private String lastSearchText;
    private static String TAG = "MyPushMainActivityController";
    /**
     * Volley tag attached to every global search request, so searchFor can cancel the ones still
     * in flight.
     */
    private static String SearchVolleyTag = "SearchRequest";
    /**
     * Passed as the request tag when fetching silenced contacts.
     */
    public static final String GET_ALL_SILENCED_CONTACTS = "getAllSilencedContacts";
    /**
     * Filled by insertAllSilencedContactsOnDatabase; getAllSilencedContacts replaces this and the
     * two lists below with new empty lists on each call.
     */
    ArrayList<Silenced> contactsSilenced;
    ArrayList<String> usernames;
    ArrayList<String> groups;
    //endregion

    //region Constructor
    public MyPushMainActivityController(MyPushMainActivity activity) {
        mActivity = activity;
        // The activity layout must already be inflated and contain search_list, searchEmpty (with
        // searchMessage inside it) and cpfHint, or these lookups return null.
        searchListView = (ListView) mActivity.findViewById(R.id.search_list);
        View emptyView = mActivity.findViewById(R.id.searchEmpty);
        emptyText = (TextView) emptyView.findViewById(R.id.searchMessage);
        cpfHint = (TextView) mActivity.findViewById(R.id.cpfHint);
        // Runs only after cpfHint is assigned on the line above, because updateCpfView writes to
        // it.
        updateCpfView();
        searchListView.setEmptyView(emptyView);
        // Each search row carries hidden TextViews: item_type holds the class name of the item,
        // and channel_id holds its id. The tap is routed by comparing item_type against the known
        // class names. A row missing either view raises a NullPointerException that the catch
        // below swallows, so the tap does nothing.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                hideKeyboard();
                try {
                    TextView itemId = (TextView) view.findViewById(R.id.channel_id);
                    String type = ((TextView) view.findViewById(R.id.item_type)).getText().toString();
                    if (ChannelEntity.class.getName().equals(type)) {
                        Intent intent = new Intent(mActivity.getApplicationContext(), ChannelTimeLineView.class);
                        // The id is passed as the CharSequence read from the view, not as a
                        // number.
                        intent.putExtra("idChannel", itemId.getText());
                        mActivity.startActivity(intent);

                    } else if (ContactSearchItem.class.getName().equals(type) || LocalContactSearchItem.class.getName().equals(type)) {
                        // An empty id marks a contact with no app user, so a centred toast is
                        // shown instead of opening a chat.
                        if (!TextUtils.isEmpty(itemId.getText())) {
                            Intent chatIntent = ContactChatViewer.createIntent(mActivity,
                                    XmppManager.getCurrentXmppAccount(),
                                    XmppManager.getXmppUser(itemId.getText().toString()));
                            mActivity.startActivity(chatIntent);
                        } else {
                            Toast toast = Toast.makeText(mActivity, R.string.contact_doesnot_have_mypush_user, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    } else if (ContactGroupSearchItem.class.getName().equals(type)) {
                        // Groups open a chat with the XMPP pub-sub address built from the id, not
                        // with a plain user address.
                        Intent chatIntent = ContactChatViewer.createIntent(mActivity,
                                XmppManager.getCurrentXmppAccount(),
                                XmppManager.getXmppPubSubUser(itemId.getText().toString()));
                        mActivity.startActivity(chatIntent);


                    } else if (TopicEntity.class.getName().equals(type)) {
                        Toast toast = Toast.makeText(mActivity, R.string.soon, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (PlaceSearchItem.class.getName().equals(type)) {
                        // The place id is parsed from the row text as a long.
                        Intent placeIntent = PlaceActivity.getActivityIntent(mActivity, PlaceSearchItem.class.getName(), Long.parseLong(itemId.getText().toString()));
                        mActivity.startActivity(placeIntent);
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }
    //endregion

    // region CPF
    public boolean isCpfHintNeeded() {
        SharedPreferences sharedPref = SharedPreferencesHelper.getDefaultSharedPreferences(mActivity);
        // Both flags default to true when the key is missing, so the hint stays hidden unless
        // IS_CPF_FILLED was stored as false.
        boolean isCpfFilled = sharedPref.getBoolean("IS_CPF_FILLED", true);
        boolean isFromBrazil = sharedPref.getBoolean("IS_FROM_BRAZIL", true);

        return isFromBrazil && !isCpfFilled && isFromBrazil;
    }

    public void updateCpfView() {
        if (isCpfHintNeeded()) {
            cpfHint.setVisibility(View.VISIBLE);

            String cpfTip = mActivity.getString(R.string.empty_view_cpf_hint);
            String more = mActivity.getString(R.string.fill_profile);
            // The text is the hint, one space, then the link word. Only the link word becomes
            // clickable.
            SpannableString ss = new SpannableString(cpfTip + " " + more);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intent intent = new Intent(mActivity, ProfileActivity.class);
                    mActivity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setFakeBoldText(true);
                }
            };
            // The span starts just after the space. Example: a 10-character hint and a 5-character
            // link give a 16-character string, and the span covers characters 11 to 16.
            ss.setSpan(clickableSpan, cpfTip.length() + 1, cpfTip.length() + more.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cpfHint.setText(ss);
            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            cpfHint.setMovementMethod(LinkMovementMethod.getInstance());
            // Stops the tapped link from drawing a coloured highlight.
            cpfHint.setHighlightColor(Color.TRANSPARENT);
        } else {
            cpfHint.setVisibility(View.GONE);
        }
    }
    //endregion

    private void hideKeyboard() {
        // getCurrentFocus returns null when no view has focus; in that case there is no keyboard
        // to hide.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //region activity events

    public void onResume() {
        // The hint is rebuilt on every resume because the user may have just filled in the profile
        // that the link opens.
        updateCpfView();
        // Clears the stored notification counters and every notification this app has posted,
        // since opening the main screen counts as having seen them.
        NotificationCounterDbHelper.deleteAllRows();
        NotificationManager nMgr = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();

        updateMessagesButtonCount();
        // Must stay paired with the removal in onPause, or the controller would keep receiving
        // data callbacks while the screen is not visible.
        Application.getInstance().addUIListener(ChannelManagerListener.class, this);
    }

    public void onPause() {
        Application.getInstance().removeUIListener(ChannelManagerListener.class, this);
    }
    //endregion

    public boolean getUserPreference(String tag) {
        SharedPreferences sharedPref = SharedPreferencesHelper.getDefaultSharedPreferences(mActivity);
        // Missing keys read as true.
        return sharedPref.getBoolean(tag, true);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions 3 and 4 do anything; taps at any other position are ignored.
        switch (position) {
            case 3:
                schedule();
                break;
            case 4:
                configuration();
                break;
        }
    }

    // region Menu Navigate

    public void subscribed() {
        Intent intent = new Intent(mActivity, SubscribedChannelsActivity.class);

        mActivity.startActivity(intent);
    }

    public void schedule() {
        Intent intent = new Intent(mActivity, ScheduleActivity.class);

        mActivity.startActivity(intent);
    }

    public void configuration() {
        Intent intent = new Intent(mActivity, ConfigurationActivity.class);

        mActivity.startActivity(intent);
    }

    public void logout() {
        // Alarms are cancelled first because the schedules are read from the database, which is
        // cleared further down.
        List<ScheduleEntity> schedulesInDb = ScheduleDbHelper.getAllSchedules();
        if (schedulesInDb != null && schedulesInDb.size() > 0) {
            for (ScheduleEntity scheduleEntity : schedulesInDb) {
                // Rows without a positive database id are skipped, since the request code is built
                // from that id.
                if (scheduleEntity != null && scheduleEntity.getDbId() > 0) {
                    try {
                        // cancel only finds an alarm whose PendingIntent matches this receiver
                        // intent and request code. Intent extras and flags play no part in that
                        // match.
                        Intent intent = new Intent(mActivity, ScheduleBroadCastReceiver.class);
                        intent.putExtra("idRequest", scheduleEntity.getDbId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Narrows the long id to int for the request code; ids above
                        // Integer.MAX_VALUE wrap around.
                        int scheduleDbIdInt = (int) scheduleEntity.getDbId();
                        PendingIntent pintent = PendingIntent.getBroadcast(mActivity, scheduleDbIdInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarm = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

                        alarm.cancel(pintent);
                    } catch (Exception e) {
                        // A failure on one schedule is logged and the loop moves on to the rest.
                        Log.e("AlarmManager", "AlarmManager update was not canceled. " + e.toString());
                    }
                }
            }
        }
        try {
            // Silenced entries are removed through their own table before the general database
            // clear. The delayed dump then logs what is left.
            SilencedTable.getInstance().removeAllSilenced();
            listSilentDbRows();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        mActivity.drawerLayout.closeDrawers();
        // User rows are deleted, then the whole database, so nothing from this account remains for
        // the next login.
        UserDbHelper.deleteAllRows();
        DatabaseOpenHelper.getInstance().clearDataBase();
        // Resetting this static flag makes the next session sync local contacts again within the
        // same process.
        LocalContactsSyncManager.alreadySyncedContactsInThisExcecution = false;
        // getPreferences(MODE_PRIVATE) is this activity's private preference file, and only that
        // file is cleared here.
        SharedPreferences preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes synchronously, so the preferences are empty before the next activity
        // starts.
        editor.clear();
        editor.commit();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        // Unregisters push messaging for the device.
        GCMRegister.unregister(mActivity);
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.putExtra("message", 1);
        // CLEAR_TOP together with NEW_TASK brings MainActivity up in a fresh task. The message
        // extra 1 is handed to MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager nMgr = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        mActivity.startActivity(intent);
        mActivity.finish();
        // After this activity finishes, other components registered with LocalBroadcastManager for
        // loggedOut are told about the logout.
        Intent broadcastIntent = new Intent("loggedOut");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(broadcastIntent);
    }
    //endregion

    //region Search
    public void searchFor(String newText) {
        // Cancelling by tag stops pending global searches from reaching onSearchResponse. The
        // local contact search is not cancelled here; its stale answers are filtered by
        // lastSearchText instead.
        VolleyHelper.getRequestQueue().cancelAll(SearchVolleyTag);
        searchRequestCount = 0;
        hasContactHeader = false;
        if (searchAdapter != null) {
            searchAdapter.clear();
        }
        // Null becomes an empty string, then whitespace is trimmed. Example: " a " becomes "a",
        // which is length 1, so no search runs and the empty view is shown.
        lastSearchText = (newText == null || newText.length() == 0) ? "" : newText;
        lastSearchText = lastSearchText.trim();
        if (lastSearchText.length() >= 2) {
            mActivity.findViewById(R.id.searchSpinner).setVisibility(View.VISIBLE);

            // Each query gets a new empty adapter, so no rows from the previous query survive.
            searchAdapter = new SearchAdapterListView(mActivity, new ArrayList<ISearchable>());
            searchListView.setAdapter(searchAdapter);
            UserEntity user = UserDbHelper.getUser();
            GlobalSearchRequest globalSearch = new GlobalSearchRequest();
            globalSearch.setFilter(lastSearchText);
            // With no stored user, owner id 0 is sent.
            globalSearch.setOwnerId(user != null ? user.getId() : 0L);

            // Both providers are started here, and each of them increments searchRequestCount
            // exactly once when it answers.
            ContactManager.getInstance().searchLocalContactAsync(lastSearchText, searchContactSuccessListener);
            SearchWebServiceHelper.globalSearch(mActivity, globalSearch, globalSearchSuccessListener, searchErrorListener, SearchVolleyTag);

            mActivity.findViewById(R.id.searchEmpty).setVisibility(View.GONE);
            mActivity.findViewById(R.id.searchSpinner).setVisibility(View.VISIBLE);
        } else {
            mActivity.findViewById(R.id.searchSpinner).setVisibility(View.GONE);
            mActivity.findViewById(R.id.searchEmpty).setVisibility(View.VISIBLE);
        }
    }

    Response.Listener<GlobalSearchResult> globalSearchSuccessListener = new Response.Listener<GlobalSearchResult>() {
        @Override
        public void onResponse(GlobalSearchResult result) {
            onSearchResponse(result);
        }
    };

    /**
     * An error counts as an answer with no result, so the counter still advances and the spinner
     * can stop.
     */
    AuthErrorListener searchErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            onSearchResponse(null);
        }
    };

    ContactManager.Listener<List<LocalContactSearchItem>> searchContactSuccessListener = new ContactManager.Listener<List<LocalContactSearchItem>>() {
        @Override
        public void onResponse(Object request, List<LocalContactSearchItem> response) {
            // The request object's text must equal the current query; answers for an older query
            // are dropped without touching the counter.
            if (request != null && request.toString().equals(lastSearchText)) {
                searchRequestCount++;
                try {
                    if (response != null && response.size() > 0) {
                        // The contacts header is added only if the web search has not already
                        // added one.
                        if (!hasContactHeader) {
                            List<ISearchable> items = new ArrayList<ISearchable>();
                            items.add(new SearchableHeader(mActivity.getString(R.string.search_header_contacts), ContactSearchItem.SEARCH_ORDER));
                            items.addAll(response);
                            hasContactHeader = true;
                            searchAdapter.refresh(items);
                        } else {
                            searchAdapter.refresh(response);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.e("MyPushMainActivity", "Error on search:" + e.getMessage());
                } finally {
                    // Example: local contacts answer first, the count becomes 1 and the spinner
                    // stays; the web search answers next, the count becomes 2 and the spinner
                    // hides.
                    if (searchRequestCount >= totalSearchProvider) {
                        mActivity.findViewById(R.id.searchEmpty).setVisibility(View.VISIBLE);
                        mActivity.findViewById(R.id.searchSpinner).setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Builds sections in a fixed order: channels, places, contacts, groups, topics. Each header
     * carries its section's SEARCH_ORDER. A null result, which is what an error produces, adds
     * nothing but is still counted.
     */
    private void onSearchResponse(GlobalSearchResult result) {
        searchRequestCount++;
        try {
            if (result != null) {
                List<ISearchable> items = new ArrayList<ISearchable>();
                if (result.getChannels() != null && result.getChannels().size() > 0) {
                    items.add(new SearchableHeader(mActivity.getString(R.string.search_header_channels), ChannelEntity.SEARCH_ORDER));
                    items.addAll(result.getChannels());
                }
                if (result.getPlaces() != null && result.getPlaces().size() > 0) {
                    items.add(new SearchableHeader(mActivity.getString(R.string.search_header_places), PlaceSearchItem.SEARCH_ORDER));
                    items.addAll(result.getPlaces());
                }
                // Contacts are filtered by canShow. The header is added only when at least one
                // contact passes, and it is shared with the local contact results.
                if (result.getContacts() != null) {
                    for (ISearchableItem contact : result.getContacts()) {
                        if (contact.canShow(mActivity)) {
                            if (!hasContactHeader) {
                                items.add(new SearchableHeader(mActivity.getString(R.string.search_header_contacts), ContactSearchItem.SEARCH_ORDER));
                                hasContactHeader = true;
                            }
                            items.add(contact);
                        }
                    }
                }
                if (result.getGroups() != null && result.getGroups().size() > 0) {
                    items.add(new SearchableHeader(mActivity.getString(R.string.search_header_contact_groups), ContactGroupSearchItem.SEARCH_ORDER));
                    items.addAll(result.getGroups());
                }
                if (result.getTopics() != null && result.getTopics().size() > 0) {
                    items.add(new SearchableHeader(mActivity.getString(R.string.search_header_topics), TopicEntity.SEARCH_ORDER));
                    items.addAll(result.getTopics());
                }
                // All web sections are handed to the adapter in a single refresh.
                searchAdapter.refresh(items);
            }
        } catch (Exception e) {
        } finally {
            // Runs even if building the sections failed, so the spinner cannot stay stuck once
            // both providers have answered.
            if (searchRequestCount >= totalSearchProvider) {
                mActivity.findViewById(R.id.searchEmpty).setVisibility(View.VISIBLE);
                mActivity.findViewById(R.id.searchSpinner).setVisibility(View.GONE);
            }
        }
    }

    //endregion

    public void sendPush() {
        Intent i = new Intent(mActivity, PushSendActivity.class);
        mActivity.startActivity(i);
    }

    @Override
    public void onDataStartedChanging(DataType type) {

    }

    @Override
    public void onDataChanged(DataType type, boolean hasError) {
        // Only a successful change to the recent-channels feed updates the messages count.
        if (!hasError) {
            if (DataType.RECENT_CHANNELS_FEED.equals(type)) {
                updateMessagesButtonCount();
            }
        }
    }


    /**
     * Reads the unread count of the channel whose id is stored in a string resource and appends it
     * to the drawer's messages title. If the formatted number is "3", the title becomes "<title>
     * (3)"; if the formatted number is empty, the plain title is used. Nothing happens if the menu
     * item or the channel is missing.
     */
    public void updateMessagesButtonCount() {
        if (mActivity.messageItem != null) {
            ChannelEntity entity = ChannelDbHelper.getChannelById((Long.valueOf(mActivity.getResources().getString(R.string.main_toolbar_messages_id))));
            if (entity != null) {
                int num = entity.getCount();
                // The MESSAGES enum value is used as the index into nav_drawer_items to get the
                // base title.
                int MESSAGES = DrawMenuSelector.MESSAGES.getValue();
                String[] navMenuTitles = mActivity.getResources().getStringArray(R.array.nav_drawer_items);
                String number = ChannelContentInflater.getNumberToString(num, false);

                mActivity.messageItem.setTitle(String.format(number.equals("") ? "%s" : "%s (%s)",
                        navMenuTitles[MESSAGES], number));

                // The drawer adapter is told to redraw so the new title shows.
                mActivity.adapter.notifyDataSetChanged();
            }
        }
    }

    public void profile() {
        Intent intent = new Intent(mActivity, ProfileExhibitionActivity.class);
        // The logged-in user's XMPP username is passed as the userName extra.
        intent.putExtra("userName", UserDbHelper.getUser().getXmppUserName());
        mActivity.startActivity(intent);
    }

    public void professionalProfile() {
        Intent professionalProfileIntent = new Intent(mActivity, ProfileActivity.class);
        Bundle extras = new Bundle();
        // The fragment index extra and the action together ask ProfileActivity to open on the
        // professional fragment.
        extras.putInt("EXTRA_FRAGMENT_INDEX", ProfileDataAdapter.PROFESSIONAL_FRAGMENT);
        professionalProfileIntent.putExtras(extras);
        professionalProfileIntent.setAction("action_launch_fragment_1");
        mActivity.startActivity(professionalProfileIntent);
    }

    public void ownerList() {
        Intent intent = new Intent(mActivity, OwnerListActivity.class);
        mActivity.startActivity(intent);
    }

    public String getLastSearchText() {
        return lastSearchText;
    }

    //region Methods needed to get all the silenced contacts.
    public void getAllSilencedContacts() {
        // The three lists are reset on every call, so a second sync does not write earlier entries
        // again.
        contactsSilenced = new ArrayList<>();
        usernames = new ArrayList<>();
        groups = new ArrayList<>();

        final Response.Listener<JSONObject> getContactsSilencedSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseSilencedContactsResponse(response);
            }
        };

        final AuthErrorListener getContactsSilencedErrorListener = new AuthErrorListener() {
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text "null", so the log call
                // always gets a non-null string.
                Log.e(TAG, String.valueOf(error.getMessage()));
            }
        };
        // Both listeners are passed in here; on success the response is parsed and then written to
        // the database.
        ContactWebServiceHelper.getContactsSilenced(mActivity, getContactsSilencedSuccessListener, getContactsSilencedErrorListener, GET_ALL_SILENCED_CONTACTS);
    }

    /**
     * Expects the JSON arrays usernames and groups. If either key is missing, the exception is
     * logged and nothing is written, because the insert runs only after both arrays are parsed.
     */
    private void parseSilencedContactsResponse(JSONObject response) {
        try {
            for (int i = 0; i < response.getJSONArray("usernames").length(); i++) {
                usernames.add(response.getJSONArray("usernames").getString(i).toString());
            }

            for (int i = 0; i < response.getJSONArray("groups").length(); i++) {
                groups.add(response.getJSONArray("groups").getString(i).toString());
            }
            // Runs only after both lists are filled.
            insertAllSilencedContactsOnDatabase();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Usernames are stored as type 0 and group ids as type 1. Both kinds go into one list that is
     * written in a single call.
     */
    private void insertAllSilencedContactsOnDatabase() {
        try {
            if (usernames != null && usernames.size() > 0) {
                for (String username : usernames) {
                    Silenced silenced = new Silenced();
                    silenced.setUserOrGroupIdSilenced(username);
                    silenced.setType(0);

                    contactsSilenced.add(silenced);
                }
            }

            if (groups != null && groups.size() > 0) {
                for (String groupId : groups) {
                    Silenced silenced = new Silenced();
                    silenced.setUserOrGroupIdSilenced(groupId);
                    silenced.setType(1);

                    contactsSilenced.add(silenced);
                }
            }
            SilencedTable.getInstance().writeList(mActivity, contactsSilenced);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        // The dump is scheduled even when the write failed.
        listSilentDbRows();
    }

    private void listSilentDbRows() {
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = SilencedTable.getInstance().list();
                // This local list shadows the field of the same name; it holds the rows read back
                // from the table.
                ArrayList<Silenced> contactsSilenced = SilencedTable.getInstance().getRows(cursor);
                Log.e(TAG, "Silenced Contacts List");
                for (Silenced contact : contactsSilenced) {
                    Log.e(TAG, "SilencedId:" + contact.getSilencedId() + " NameOrId: " + contact.getUserOrGroupIdSilenced() + " Type: " + contact.getType());
                }

                if (contactsSilenced != null) {
                    if (contactsSilenced.size() <= 0) {
                        // The delayed task only writes logs; an empty table is reported with a log
                        // line.
                        Log.e(TAG, "List is empty");
                    }
                }
            }
        }, 3000);
    }
    //endregion
}
