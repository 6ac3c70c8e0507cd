/*
 * Shows the current XMPP account's recent chats in a list, with a search box that replaces the
 * list with matching contacts and messages, and a floating menu that opens the chat, group, invite
 * and short-name screens. Recent chats load asynchronously through MessageManager and come back
 * through onLoad, which refills the adapter and hides the shimmer placeholder. Chat, contact and
 * account change events are registered only between onResume and onPause, and each one asks for a
 * reload; a flag keeps a second load from starting while one is pending. Search stays inactive
 * until the local contact sync reports completion. When the stored user has no phone, the chat
 * area is replaced by a phone-number and activation-code flow that calls the REST services through
 * Volley callbacks. The unread badge total lives in shared preferences under one key, and every
 * change to it is followed by a badge broadcast.
 */
package br.com.lanbevio.mypush.v2.chat.view;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.ListRefreshFragment;
import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.view.ShortNameActivity;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.contact.manager.LocalContactSearchItem;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.contact.ui.ContactsListActivity;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.account.adapter.CallingCodeSpinnerAdapter;
import br.com.lanbevio.mypush.v2.account.view.CallingCodeSpinnerItem;
import br.com.lanbevio.mypush.v2.account.view.CustomCountrySpinner;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.chat.adapter.ContactItem;
import br.com.lanbevio.mypush.v2.chat.adapter.MainRecentChatsAdapter;
import br.com.lanbevio.mypush.v2.chat.adapter.MessageSearchItem;
import br.com.lanbevio.mypush.v2.chat.adapter.SearchRecentChatAdapter;
import br.com.lanbevio.mypush.v2.chat.adapter.TaskResult;
import br.com.lanbevio.mypush.v2.chat.adapter.TitleItem;
import br.com.lanbevio.mypush.v2.chat_group.ManageGroupActivity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.main.view.MainGenericFragment;
import br.com.lanbevio.mypush.v2.util.MyPushLocalBroadcastManager;
import br.com.lanbevio.mypush.world.model.CountryEntity;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.OnLoadListener;
import com.dorrotro.android.data.OnSetMessagesUnread;
import com.dorrotro.android.data.account.OnAccountChangedListener;
import com.dorrotro.android.data.entity.BaseEntity;
import com.dorrotro.android.data.message.LastMessageItem;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.message.OnChatChangedListener;
import com.dorrotro.android.data.roster.OnContactChangedListener;
import com.dorrotro.xmpp.address.Jid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The fragment implements the listener interfaces itself, so the same instance can be registered
 * with Application, LocalContactsSyncManager, MessageManager's async load and the two phone
 * buttons.
 */
public class MainRecentChatsFragment extends MainGenericFragment implements OnContactChangedListener,
        OnAccountChangedListener, LocalContactsSyncManager.OnSyncCompletedListener,
        OnChatChangedListener, ListRefreshFragment.IListRefresh, OnLoadListener, OnSetMessagesUnread,
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = MainRecentChatsFragment.class.getSimpleName();
    public static final String TOTAL_MESSAGE_CHAT_COUNTER_UPDATE = "totalChatMessagesUpdate";

    private RelativeLayout genericProgressBar;
    private RelativeLayout chatContainer;

    private LinearLayout insertPhoneContainer;
    private LinearLayout insertCodeContainer;

    private EditText editTextSendPhone;
    private EditText editTextInsertCode;

    private Button buttonSendCode;
    private Button buttonSendPhone;

    private LinearLayout insertPhoneNumberLayout;
    private LinearLayout contentView;
    private View rootView;


    //hide/show the menu on scroll
    private int mPreviousVisibleItem;

    //Search
    private EditText searchEditText;

    //DDI
    private CustomCountrySpinner mCallingCodeSpinner;
    private List<CallingCodeSpinnerItem> mCallingCodeList;
    private CallingCodeSpinnerAdapter mAdapterCallingCode;
    /**
     * Counts activation codes the server rejected. From three onward, submitting a code shows the
     * resend/change dialog instead of sending another request. It is reset to zero by sendPhone
     * and by the resend choice.
     */
    private int mFailToValidateCode = 0;


    /**
     * Holds the latest search task. A new keystroke cancels it before starting another, and
     * onDestroy cancels it too.
     */
    private AsyncTask<Void, Void, TaskResult> asyncTask;

    /**
     * Hold the full number (calling code followed by the typed text) and the ISO code of the last
     * submission. Both are reused to resend the SMS, and the number is stored locally once the
     * code is accepted.
     */
    String phoneNumber;
    String phoneIso;

    private int mUnreadMessage;
    private MainRecentChatsAdapter mListAdapter;
    private SearchRecentChatAdapter mSearchAdapter;
    private ListView mListView;
    private ListView mListSearchView;
    /**
     * Stays false until LocalContactsSyncManager calls onSyncCompleted; until then the search
     * watcher ignores typed text.
     */
    private boolean syncCompleted = false;
    private ShimmerFrameLayout shimmerEffect;
    private TextView emptySearhView;
    private TextView emptyView;
    private FloatingActionMenu menuLabelsRight;
    private FloatingActionButton startChatBtn;
    private FloatingActionButton createGroupBtn;
    private FloatingActionButton inviteFriendBtn;
    private FloatingActionButton shortAdressBtn;

    private Context context;

    /**
     * Drives the search. All the work happens in onTextChanged; the other two callbacks are empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(final CharSequence s, int start,
                                  int before, int count) {

            // Before the first contact sync finishes, keystrokes change nothing, so the recent
            // chat list stays as it is.
            if (syncCompleted) {

                final String searchStr = s.toString();

                // Whitespace-only text counts as empty: search results are dropped and the recent
                // chat list comes back.
                if (searchStr.trim().equals("")) {
                    mSearchAdapter.clear();
                    prepareRecentChatListView();
                } else {
                    // cancel(true) on the previous task makes its isCancelled() true, so its
                    // onPostExecute leaves the adapter alone. If the user types "ab" and then
                    // "abc", only the "abc" results are shown.
                    if (MainRecentChatsFragment.this.asyncTask != null) {
                        MainRecentChatsFragment.this.asyncTask.cancel(true);
                    }

                    asyncTask = new AsyncTask<Void, Void, TaskResult>() {

                        @Override
                        protected void onPreExecute() {
                            // Runs on the UI thread before the search starts and hides the chat
                            // content while results are gathered.
                            prepareRecentSearchListView();
                        }

                        @Override
                        protected TaskResult doInBackground(Void... params) {
                            /*Searching contacts and messages in background*/
                            TaskResult result = new TaskResult();
                            // Both queries run off the UI thread; the contact search also reads
                            // the recent chats to attach each contact's last message.
                            List<ContactItem> contactItemList = getContactsWithMyPush(searchStr);
                            List<MessageSearchItem> messagesList = getMessages(searchStr);
                            result.messagesList = messagesList;
                            result.contactItemList = contactItemList;

                            return result;
                        }

                        @Override
                        protected void onPostExecute(TaskResult result) {
                            // A task cancelled by a newer keystroke or by onDestroy skips every
                            // view update here.
                            if (!isCancelled()) {
                                // Add entries to the list. Since the field object is asynchronously filled, we must verify if the text is not empty.
                                if (MainRecentChatsFragment.this.searchEditText.getText().toString().equals("")) {
                                    mSearchAdapter.clear();
                                    mSearchAdapter.notifyDataSetChanged();
                                } else {
                                    // Results are laid out as an optional contacts header followed
                                    // by the contacts, then an optional messages header followed
                                    // by the messages. A section with no hits gets no header, and
                                    // if both are empty the adapter stays empty and the
                                    // empty-search label shows.
                                    if (result != null) {
                                        mSearchAdapter.clear();
                                        if (result.contactItemList != null && result.contactItemList.size() > 0) {
                                            mSearchAdapter.add(new TitleItem(getString(R.string.contatos)));
                                            mSearchAdapter.addAll(result.contactItemList);
                                        }

                                        if (result.messagesList != null && result.messagesList.size() > 0) {
                                            mSearchAdapter.add(new TitleItem(getString(R.string.mensagens)));
                                            mSearchAdapter.addAll(result.messagesList);

                                        }

                                        mSearchAdapter.notifyDataSetChanged();
                                    }
                                    // Called even when result is null, so the search view is shown
                                    // in every case where the text is not empty.
                                    onReadyRecentSearchListView();
                                }
                            }
                        }
                    };
                    asyncTask.execute();
                }
            }
        }
    };


    /**
     * Opens the tapped recent chat, taking the chat user from the text in the row's chat_account
     * view.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Runs before the chat opens, so this position's unread count is subtracted from the
            // badge total while that count is still set.
            decrementBadgeCount(position);
            TextView userAccount = (TextView) view
                    .findViewById(R.id.chat_account);
            String user = userAccount.getText().toString();

            Intent intent = ContactChatViewer.createIntent(getActivity(),
                    XmppManager.getCurrentXmppAccount(), user);

            getActivity().startActivity(intent);

            // For pub-sub chats, the part of the name after the first colon is used as the group
            // id: a name "x:42" splits into ["x","42"], and "42" is passed. Names without a colon
            // fail the length check and are skipped.
            if (MessageManager.getInstance().isPubSubChat(user)) {

                String[] groupId = Jid.getName(user).split(":");
                if (groupId.length > 1) {
                    LocalContactsSyncManager.getInstance().updateGroupIsNew(Jid.getBareAddress(XmppManager.getCurrentXmppAccount()), groupId[1]);

                }

            }

        }
    };

    /**
     * Handles taps in the search list, whose rows can be titles, contacts or message hits.
     */
    AdapterView.OnItemClickListener mOnSearchAdapterClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            MessageSearchItem messageSearchItem = null;
            TextView userAccount = (TextView) view
                    .findViewById(R.id.chat_account);
            String user = userAccount.getText().toString();
            // For rows that are not message hits, getItemAtPosition returns a ContactItem or a
            // TitleItem. The cast then throws, the exception is printed, and messageSearchItem
            // stays null.
            try {

                messageSearchItem = (MessageSearchItem) parent
                        .getItemAtPosition(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A message hit opens the chat with the hit's text passed along; any other row opens
            // the plain chat.
            if (messageSearchItem != null) {
                Intent intent = ContactChatViewer.createIntentWithSearchItem(getActivity(),
                        XmppManager.getCurrentXmppAccount(), user, messageSearchItem.getText());
                getActivity().startActivity(intent);
            } else {
                Intent intent = ContactChatViewer.createIntent(getActivity(),
                        XmppManager.getCurrentXmppAccount(), user);
                getActivity().startActivity(intent);
            }
            // The empty check keeps rows with no account text from reaching isPubSubChat.
            if (!user.equals("") && MessageManager.getInstance().isPubSubChat(user)) {
                String[] groupId = Jid.getName(user).split(":");
                if (groupId.length > 1) {
                    LocalContactsSyncManager.getInstance().updateGroupIsNew(Jid.getBareAddress(XmppManager.getCurrentXmppAccount()), groupId[1]);
                }
            }
        }

    };

    /**
     * Shared by the four floating buttons. The menu is closed first so it does not stay open
     * behind the launched screen.
     */
    private View.OnClickListener FloatingActionMenuOCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuLabelsRight.close(true);
            switch (v.getId()) {

                case R.id.start_chat_btn:

                    Intent chatIntent = new Intent(getActivity(), ContactsListActivity.class);
                    getActivity().startActivity(chatIntent);
                    break;

                case R.id.short_adress_btn:
                    Intent shortIntent = new Intent(getActivity(), ShortNameActivity.class);
                    getActivity().startActivity(shortIntent);
                    break;

                case R.id.create_group_btn:
                    Intent createIntent = new Intent(getActivity(), ManageGroupActivity.class);
                    // Opens the group screen in create mode, with the flag set to go to the new
                    // chat afterward.
                    createIntent.putExtra(ManageGroupActivity.EXTRA_GROUP_OPTION, "EXTRA_GROUP_CREATE");
                    createIntent.putExtra(ManageGroupActivity.EXTRA_GO_TO_CHAT, true);
                    getActivity().startActivity(createIntent);
                    break;

                case R.id.invite_friend_btn:
                    Intent invite = new Intent(Intent.ACTION_SEND);
                    invite.setType("text/plain");
                    // The shared text is the invite body with the user's username appended
                    // directly, and createChooser lets the user pick the sending app.
                    invite.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invite_body) + UserDbHelper.getUser().getUserName());
                    getActivity().startActivity(Intent.createChooser(invite, getResources().getString(R.string.invite)));
                    break;


            }

        }
    };

    /**
     * Restores the recent chat view after a search: it hides the search list and the empty-search
     * label, and shows the empty label only when the chat adapter has no rows.
     */
    public void prepareRecentChatListView() {

        emptySearhView.setVisibility(View.GONE);
        emptyView.setVisibility(mListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        mListView.setVisibility(mListAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        mListSearchView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the chat content while a search runs; onReadyRecentSearchListView shows the results
     * later.
     */
    public void prepareRecentSearchListView() {

        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);

    }

    /**
     * Swaps the chat list for the search results and shows the empty-search label when the search
     * adapter has no rows.
     */
    public void onReadyRecentSearchListView() {

        emptyView.setVisibility(View.GONE);
        emptySearhView.setVisibility(mSearchAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        mListSearchView.setVisibility(mSearchAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        mListSearchView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

    }

    /**
     * Called by LocalContactsSyncManager after a sync. The account is not checked, so any
     * completed sync unlocks search.
     */
    @Override
    public void onSyncCompleted(String account) {
        syncCompleted = true;

    }

    /**
     * Turns each MessageManager search hit into a MessageSearchItem carrying its text, user and
     * account, keeping the manager's order.
     */
    private List<MessageSearchItem> getMessages(String searchStr) {
        List<MessageSearchItem> messagesList = new ArrayList<MessageSearchItem>();


        List<MessageManager.MessageSearchResult> messages = MessageManager.getInstance().getSearchMessage(searchStr);
        for (MessageManager.MessageSearchResult message : messages) {
            MessageSearchItem item = new MessageSearchItem(message.getText(), message.getUser(), message.getAccount());
            messagesList.add(item);
        }

        return messagesList;
    }

    /**
     * Looks up local contacts synchronously and pairs each with the text of its recent chat. A
     * chat matches when the part of its user before the first "@" equals the contact's username.
     */
    private List<ContactItem> getContactsWithMyPush(String searchStr) {
        List<LocalContactSearchItem> list = ContactManager.getInstance().searchLocalContactsSync(searchStr);

        List<LastMessageItem> chats = getRecentChats();

        List<ContactItem> queryResult = new ArrayList<ContactItem>();

        for (LocalContactSearchItem item : list) {
            // The message starts empty, so contacts with no recent chat still appear, without a
            // preview.
            ContactItem contactItem = new ContactItem(item.getName(), item.getUsername(), "");

            for (LastMessageItem chat : chats) {

                if (chat.getUser() != null) {
                    // Only the local part is compared: a chat user "u7@host" gives "u7".
                    String user = chat.getUser().split("@")[0];

                    if (user.equals(item.getUsername())) {
                        // The loop does not stop at a match, so if several chats match, the last
                        // one in the list sets the preview.
                        contactItem.setMessage(chat.getText());
                    }


                }
            }
            queryResult.add(contactItem);
        }


        return queryResult;
    }


    /**
     * Factory used in place of the constructor; the fragment takes no arguments.
     */
    public static MainRecentChatsFragment newInstance() {
        return new MainRecentChatsFragment();
    }

    public MainRecentChatsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime rather than only while visible, so
        // syncCompleted can become true while the fragment is paused. The registration is removed
        // in onDestroy.
        LocalContactsSyncManager.getInstance().registerOnSyncCompleted(this);
    }

    @Override
    public void onDestroy() {
        // Cancelling the pending search stops its onPostExecute from touching views after the
        // fragment is destroyed.
        LocalContactsSyncManager.getInstance().removeOnSyncCompleted(this);
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses image loads for the list's Picasso tag while the fragment is in the background;
        // onResume resumes the same tag.
        Picasso.with(getActivity()).pauseTag(mListAdapter.PICASSO_TAG);
        // These three removals mirror the registrations in onResume, so change events reach this
        // fragment only while it is resumed.
        Application.getInstance().removeUIListener(
                OnChatChangedListener.class, this);
        Application.getInstance().removeUIListener(
                OnContactChangedListener.class, this);
        Application.getInstance().removeUIListener(
                OnAccountChangedListener.class, this);
        MessageManager.getInstance().removeVisibleChat();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before onCreateView assigns the menu, hence the null check. When
        // the tab becomes visible, any open menu is closed.
        if (isVisibleToUser && menuLabelsRight != null) {

            menuLabelsRight.close(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is created on the main thread, so the delayed work runs there one second
        // after resume. It redraws the current rows and then asks for a fresh load.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListAdapter.notifyDataSetChanged();
                refreshRecentChatList();
            }
        }, 1000);

        // Between resume and pause, each of these change events calls refreshRecentChatList.
        Application.getInstance().addUIListener(OnChatChangedListener.class,
                this);
        Application.getInstance().addUIListener(OnContactChangedListener.class,
                this);
        Application.getInstance().addUIListener(OnAccountChangedListener.class,
                this);

        Picasso.with(getActivity()).resumeTag(mListAdapter.PICASSO_TAG);

    }


    @Override
    protected void onFragmentReselected() {
        // Tapping the already selected tab reloads the list. The adapter can still be null if the
        // view was never created.
        refreshRecentChatList();
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.v2_fragment_main_chat, container, false);

        // The view's context is kept for the toasts, dialogs and preferences used by the phone
        // flow and the badge methods.
        context = rootView.getContext();

        // initViews runs first because it assigns contentView and the phone views, which are used
        // later in this method and by switchViews.
        initViews();

        configureChatFloatingButtons(rootView);

        shimmerEffect = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_view_container_chat);

        mListView = (ListView) rootView.findViewById(R.id.listChats);
        mListSearchView = (ListView) rootView.findViewById(R.id.listSearch);

        // Lets focusable children inside the rows receive focus.
        mListView.setItemsCanFocus(true);
        mListSearchView.setVisibility(View.GONE);


        searchEditText = (EditText) rootView.findViewById(R.id.searchRecentChatEditText);
        searchEditText.addTextChangedListener(textWatcher);


        // The adapter starts with the recent chats MessageManager already holds, so the list has
        // content before the asynchronous reload finishes.
        mListAdapter = new MainRecentChatsAdapter(getActivity(), new ArrayList<LastMessageItem>());

        mListView.setAdapter(mListAdapter);
        mListAdapter.addAll(getRecentChats());
        mListAdapter.notifyDataSetChanged();

        mSearchAdapter = new SearchRecentChatAdapter(getActivity());
        mListSearchView.setAdapter(mSearchAdapter);
        mListSearchView.setOnItemClickListener(mOnSearchAdapterClick);

        emptyView = (TextView) rootView.findViewById(R.id.emptyListView);
        emptySearhView = (TextView) rootView.findViewById(R.id.emptySearchListView);
        emptySearhView.setVisibility(View.GONE);
        mListSearchView.setVisibility(View.GONE);

        mListView.setOnItemClickListener(mOnItemClickListener);


        // This must stay after contentView, emptyView and emptySearhView are assigned. The watcher
        // is already attached, and if syncCompleted is already true, clearing the text calls
        // prepareRecentChatListView, which uses those views.
        searchEditText.setText("");

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Picasso picasso = Picasso.with(getActivity());
                // Images load while the list is idle or touch-scrolling, and pause only while it
                // is flinging, the remaining scroll state.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.pauseTag(mListAdapter.PICASSO_TAG);
                } else {
                    picasso.resumeTag(mListAdapter.PICASSO_TAG);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Scrolling down (first visible row going from 3 to 5) hides the menu, scrolling
                // up shows it, and an unchanged first row leaves it alone.
                if (firstVisibleItem > mPreviousVisibleItem) {
                    menuLabelsRight.hideMenu(true);
                } else if (firstVisibleItem < mPreviousVisibleItem) {
                    menuLabelsRight.showMenu(true);
                }

                mPreviousVisibleItem = firstVisibleItem;
            }
        });

        // Requests a sync of local contacts for the bare address of the current account; its
        // completion arrives in onSyncCompleted.
        AbstractContactContentInflater.refreshAvatars();
        LocalContactsSyncManager.getInstance().requestSync(Jid.getBareAddress(XmppManager.getCurrentXmppAccount()));
        // Recomputes the badge total from the recent chats.
        updateBadgeCount();


        // Chooses between the chat list and the phone verification flow, based on the stored
        // user's phone.
        switchViews(userHasPhone());

        return rootView;
    }

    /**
     * Sums the unread counts over all recent chats and broadcasts so the badges redraw; for
     * example, chats with 2, 0 and 5 unread store 7. The long total is cast to int when it is
     * saved.
     */
    private void updateBadgeCount() {
        long newMessages = 0;
        for (LastMessageItem messageItem : getRecentChats()) {
            newMessages += messageItem.getUnreadCount();
        }

        SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(),
                "UNREAD_CHAT_MESSAGES_COUNT", (int) newMessages);
        MyPushLocalBroadcastManager.broadcastUpdateBadges(context);
        DebugLog.e(TAG, "Recent chats count: " + newMessages);

    }

    /**
     * Subtracts the unread count of the chat at this position from the stored total and clears
     * that chat's count; with a total of 7 and 5 unread in the chat, 2 is saved. position indexes
     * MessageManager's recent chat list directly.
     */
    private void decrementBadgeCount(int position) {
        int currentUnreadCount = SharedPreferencesHelper.getIntegerInSharedPreferences(context,
                "UNREAD_CHAT_MESSAGES_COUNT");
        long contactUnreadMessages = getRecentChats().get(position).getUnreadCount();
        getRecentChats().get(position).clearUnreadCount();
        int result = currentUnreadCount - (int) contactUnreadMessages;
        SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(),
                "UNREAD_CHAT_MESSAGES_COUNT", result);
        MyPushLocalBroadcastManager.broadcastUpdateBadges(context);
    }


    /**
     * Binds the phone-flow views and the content container, and wires both phone buttons to this
     * fragment's onClick.
     */
    private void initViews() {
        insertPhoneNumberLayout = (LinearLayout) rootView.findViewById(R.id.insertPhoneNumberLayout);
        genericProgressBar = (RelativeLayout) rootView.findViewById(R.id.genericProgressBar);
        insertPhoneContainer = (LinearLayout) rootView.findViewById(R.id.insertPhoneContainer);
        insertCodeContainer = (LinearLayout) rootView.findViewById(R.id.insertCodeContainer);
        editTextSendPhone = (EditText) rootView.findViewById(R.id.editTextSendPhone);
        editTextSendPhone.setText("");
        editTextInsertCode = (EditText) rootView.findViewById(R.id.editTextInsertCode);
        editTextInsertCode.setText("");
        buttonSendCode = (Button) rootView.findViewById(R.id.buttonSendCode);
        buttonSendPhone = (Button) rootView.findViewById(R.id.buttonSendPhone);
        chatContainer = (RelativeLayout) rootView.findViewById(R.id.chatContainer);
        contentView = (LinearLayout) rootView.findViewById(R.id.contentView);
        mCallingCodeSpinner = (CustomCountrySpinner) rootView.findViewById(R.id.callingCodeSpinner);


        buttonSendCode.setOnClickListener(this);
        buttonSendPhone.setOnClickListener(this);
        // Formats the phone number as the user types, so the text read later can include
        // formatting characters.
        editTextSendPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

    }


    private void clearPhoneText() {
        if (editTextSendPhone != null) {
            editTextSendPhone.setText("");
        }
    }

    /**
     * A null or empty phone on the stored user means verification is still needed.
     */
    private boolean userHasPhone() {

        UserEntity user = UserDbHelper.getUser();
        return !emptyOrNull(user.getPhone());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The phone field is emptied each time the fragment starts.
        clearPhoneText();
    }


    /**
     * With true, it shows the chat container and starts the shimmer placeholder that onLoad later
     * hides. With false, it hides the chats, shows phone entry with the code step hidden, and
     * loads the country list for the calling-code spinner.
     */
    private void switchViews(boolean hasPhone) {
        if (hasPhone) {
            chatContainer.setVisibility(View.VISIBLE);
            insertPhoneContainer.setVisibility(View.GONE);
            shimmerEffect.startShimmerAnimation();
        } else {
            shimmerEffect.setVisibility(View.GONE);
            chatContainer.setVisibility(View.GONE);
            insertPhoneNumberLayout.setVisibility(View.VISIBLE);
            insertCodeContainer.setVisibility(View.GONE);
            loadCountries();

        }
    }

    /**
     * Called after the server accepts the phone number; it moves from phone entry to the code
     * field.
     */
    private void switchToInsertCodeView() {
        chatContainer.setVisibility(View.GONE);
        insertCodeContainer.setVisibility(View.VISIBLE);
        insertPhoneNumberLayout.setVisibility(View.GONE);
    }


    private boolean emptyOrNull(String value) {
        return (value == null || value.length() == 0);
    }

    /**
     * Sets the show and hide animations the scroll listener uses, attaches the shared click
     * listener to each button, and closes the menu on touches outside it.
     */
    private void configureChatFloatingButtons(View rootView) {

        menuLabelsRight = (FloatingActionMenu) rootView.findViewById(R.id.menu_labels_right);
        menuLabelsRight.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
        menuLabelsRight.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));

        startChatBtn = (FloatingActionButton) rootView.findViewById(R.id.start_chat_btn);
        startChatBtn.setOnClickListener(FloatingActionMenuOCL);

        createGroupBtn = (FloatingActionButton) rootView.findViewById(R.id.create_group_btn);
        createGroupBtn.setOnClickListener(FloatingActionMenuOCL);

        inviteFriendBtn = (FloatingActionButton) rootView.findViewById(R.id.invite_friend_btn);
        inviteFriendBtn.setOnClickListener(FloatingActionMenuOCL);

        shortAdressBtn = (FloatingActionButton) rootView.findViewById(R.id.short_adress_btn);
        shortAdressBtn.setOnClickListener(FloatingActionMenuOCL);

        menuLabelsRight.setClosedOnTouchOutside(true);
    }

    /**
     * Reads the recent chats for whichever account is current at call time, so repeated calls can
     * return different lists.
     */
    protected List<LastMessageItem> getRecentChats() {
        String currentAccount = XmppManager.getCurrentXmppAccount();
        return MessageManager.getInstance().getRecentChats(currentAccount);
    }

    /**
     * Static, so it can be called without an instance. It subtracts the unread count of the first
     * chat whose user equals user from the stored total, clears that chat's count and broadcasts a
     * badge update; with no match nothing changes. equals is called on each item's user, so every
     * item checked must have a non-null user.
     */
    public static void clearUnreadChat(String user) {
        String currentAccount = XmppManager.getCurrentXmppAccount();
        List<LastMessageItem> messageItems = MessageManager.getInstance().getRecentChats(currentAccount);

        for (LastMessageItem item : messageItems) {
            if (item.getUser().equals(user)) {
                int currentUnreadCount = SharedPreferencesHelper.getIntegerInSharedPreferences(MyPushApplication.getAppContext(),
                        "UNREAD_CHAT_MESSAGES_COUNT");
                long contactUnreadMessages = item.getUnreadCount();
                int result = currentUnreadCount - (int) contactUnreadMessages;
                SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getInstance(),
                        "UNREAD_CHAT_MESSAGES_COUNT", result);
                item.clearUnreadCount();
                MyPushLocalBroadcastManager.broadcastUpdateBadges(MyPushApplication.getAppContext());
                break;
            }
        }
    }

    void updateEmptyView() {
    }

    /**
     * mReloading is set when a load is requested and cleared in onLoad; mLastDatabaseRefresh
     * records when the last request was made.
     */
    private boolean mReloading = false;
    private Date mLastDatabaseRefresh = null;

    /**
     * While a load is pending, further calls are dropped rather than queued, and with no current
     * account nothing is requested. This fragment is passed as both callbacks, so completion
     * arrives in onLoad.
     */
    protected void refreshRecentChatList() {
        if (!mReloading) {
            String currentAccount = XmppManager.getCurrentXmppAccount();
            if (currentAccount != null) {
                mReloading = true;
                MessageManager.getInstance().requestToLoadRecentChatsAsync(currentAccount, this, this);
                mLastDatabaseRefresh = new Date();
            }
        }

        updateEmptyView();
    }

    @Override
    public void updateListView() {

        // Called through the list-refresh interface. It refreshes the avatars and calls
        // resetSyncCount on ContactManager before reloading.
        AbstractContactContentInflater.refreshAvatars();
        ContactManager.getInstance().resetSyncCount();

        refreshRecentChatList();
    }

    @Override
    public void onAccountsChanged(Collection<String> accounts) {
        refreshRecentChatList();
    }

    @Override
    public void onChatChanged(String account, String user, boolean incoming) {
        refreshRecentChatList();
    }

    @Override
    public void onContactsChanged(Collection<BaseEntity> entities) {
        // Updates the stored unread total before reloading.
        sendBroadCast();
        refreshRecentChatList();
    }

    /**
     * Replaces the stored unread total with MessageManager's overall count and sends a local
     * CHAT_LIST_IS_UPDATED broadcast. It does nothing when no user is stored.
     */
    private void sendBroadCast() {
        if (UserDbHelper.getUser() != null) {
            UserDbHelper.getUser().getUserName();
            int unread = MessageManager.getInstance().getUnreadMessageCount();
            SharedPreferencesHelper.saveIntegerInSharedPreferences(MyPushApplication.getAppContext(),
                    "UNREAD_CHAT_MESSAGES_COUNT", unread);
            Intent intent = new Intent("CHAT_LIST_IS_UPDATED");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Handles the completion of the async load. It clears the reload flag so the next change can
     * load again, refills the adapter, hides the shimmer if it was started, and shows or hides the
     * empty label by row count.
     */
    @Override
    public void onLoad() {
        mReloading = false;
        List<LastMessageItem> chats = getRecentChats();
        mListAdapter.refresh(chats);
        boolean shimmerON = shimmerEffect.isAnimationStarted();
        if (shimmerON) {
            shimmerEffect.setVisibility(View.GONE);
        }

        emptyView.setVisibility(mListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        mListView.setVisibility(mListAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        updateEmptyView();
    }

    @Override
    public void setMessagesUnread(int messages) {
        mUnreadMessage = messages;
    }

    /**
     * Handles only the two phone-flow buttons registered in initViews.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonSendPhone:
                sendPhone();
                break;
            case R.id.buttonSendCode:
                joinUserPhoneWithActivationCode();
                break;
        }
    }

    /**
     * Codes shorter than six characters are ignored without a message. With fewer than three
     * rejections the code is sent for validation. From the third rejection on, a dialog offers to
     * resend the SMS to the stored number (which resets the count) or to go back to phone entry.
     * Both branches then call showProgress(true).
     */
    private void joinUserPhoneWithActivationCode() {

        if (!TextUtils.isEmpty(editTextInsertCode.getText().toString()) && editTextInsertCode.getText().toString().length() >= 6) {
            String token = editTextInsertCode.getText().toString();
            if (mFailToValidateCode < 3) {
                MyPushServicesHelper.joinUserPhoneToActivationCode(token,
                        joinPhoneToActivationCodeSuccessListener, joinPhoneToActivationCodeErrorListener, this);
            } else {
                DialogInterface.OnClickListener possitiveAnswer = new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Resends using the number and ISO code saved by the last sendPhone.
                        MyPushServicesHelper.updateUserPhone(phoneNumber, phoneIso,
                                phoneUpdateSuccessListener, phoneUpdateErrorListener, this);
                        mFailToValidateCode = 0;
                    }
                };

                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchViews(false);
                    }
                };
                showWarning("Alerta", "Você inseriu o telefone " + phoneNumber + " deseja altera-lo?", "Reenviar SMS", "Alterar", true, possitiveAnswer, negativeListener);
            }
            showProgress(true);

        }
    }

    private void sendPhone() {
        // Requires a valid-length number and a selected calling code; a null selection also falls
        // to the error branch.
        if (isPhoneValid() && (CallingCodeSpinnerItem) mCallingCodeSpinner.getSelectedItem() != null) {
            showProgress(true);
            mFailToValidateCode = 0;
            phoneNumber = editTextSendPhone.getText().toString();

            String ddi = ((CallingCodeSpinnerItem) mCallingCodeSpinner.getSelectedItem()).getCallingCode();
            phoneIso = ((CallingCodeSpinnerItem) mCallingCodeSpinner.getSelectedItem()).getIso();
            // The calling code is prefixed directly to the typed text: code "55" and text
            // "912345678" give "55912345678".
            phoneNumber = ddi + phoneNumber;
            MyPushServicesHelper.updateUserPhone(phoneNumber, phoneIso, phoneUpdateSuccessListener,
                    phoneUpdateErrorListener, this);
        } else {
            editTextSendPhone.setError(context.getString(R.string.invalid_phone));
        }
    }

    /**
     * Rejects empty text or text under eight characters, counting any formatting characters, and
     * shows a toast. sendPhone then also sets a field error.
     */
    private boolean isPhoneValid() {
        boolean valid = true;

        if (TextUtils.isEmpty(editTextSendPhone.getText().toString()) || editTextSendPhone.getText().toString().length() < 8) {
            Toast.makeText(context, context.getString(R.string.phone_invalid), Toast.LENGTH_LONG).show();
            valid = false;
        }

        return valid;
    }

    /**
     * Fetches the countries over the network and turns each into a spinner item holding its id,
     * calling code and ISO code. The adapter is created only after the response arrives, so the
     * spinner has no selection before then and sendPhone rejects a submission. Errors show an
     * alert built from the Volley error.
     */
    private void loadCountries() {

        MyPushServicesHelper.getCountries(context, new Response.Listener<List<CountryEntity>>() {

            @Override
            public void onResponse(List<CountryEntity> response) {
                mCallingCodeList = new ArrayList<>();
                CallingCodeSpinnerItem callingCodeItem;

                for (CountryEntity country : response) {
                    callingCodeItem = new CallingCodeSpinnerItem(country.getId(), country.getCallingCode(), country.getIso());
                    mCallingCodeList.add(callingCodeItem);
                }

                mAdapterCallingCode = new CallingCodeSpinnerAdapter(context, R.layout.v2_activity_register_country_spinner_item,
                        R.id.activityProfileEditCallingCodeSpinner, mCallingCodeList, mCallingCodeSpinner);
                mCallingCodeSpinner.setAdapter(mAdapterCallingCode);
                // Passes this ISO code as the initial selection.
                mAdapterCallingCode.setFirstCountry("BR");
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomAlertDialog.build(context, R.string.alert_title, error).show();
            }

        }, TAG);
    }

    /**
     * Showing progress hides contentView, and hiding progress shows it again.
     */
    private void showProgress(boolean show) {
        contentView.setVisibility(show ? View.GONE : View.VISIBLE);
    }


    /**
     * After the server accepts the phone number, the code entry step appears.
     */
    public Response.Listener<String> phoneUpdateSuccessListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            showProgress(false);
            switchToInsertCodeView();
        }
    };

    /**
     * Turns the failure into a toast: the API's localized message, a timeout message, or a generic
     * one.
     */
    public AuthErrorListener phoneUpdateErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            showProgress(false);
            MyPushServicesHelper.parseErrorResponse(error, TAG);

            if (error instanceof ApiStatusError) {
                Toast.makeText(context, ((ApiStatusError) error).getLocaleErrorMessage(context), Toast.LENGTH_LONG).show();
            } else if (error instanceof TimeoutError) {
                Toast.makeText(context, R.string.volley_timeout_error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.default_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The Boolean says whether the code matched. True stores the full number on the local user and
     * shows the chats; false shows an error and counts one more failure toward the three-try
     * limit.
     */
    public Response.Listener<Boolean> joinPhoneToActivationCodeSuccessListener = new Response.Listener<Boolean>() {

        @Override
        public void onResponse(Boolean response) {
            if (response) {
                UserDbHelper.updatePhone(phoneNumber);
                showProgress(false);
                switchViews(true);
            } else {
                showProgress(false);
                Toast.makeText(context, context.getString(R.string.send_code_wrong), Toast.LENGTH_LONG).show();
                mFailToValidateCode++;
            }
        }
    };

    /**
     * Network or auth failures here do not count toward the failure limit.
     */
    public AuthErrorListener joinPhoneToActivationCodeErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            showProgress(false);
            MyPushServicesHelper.parseErrorResponse(error, TAG);
            Toast.makeText(context, context.getString(R.string.send_code_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Builds and shows a dialog, parsing the message as HTML when html is true. It then looks up
     * the platform's titleDivider id by name; getIdentifier returns 0 when that id does not exist,
     * and only a view that is found is recolored.
     */
    public AlertDialog showWarning(final String title, final String message, final String buttomP, final String buttomN, boolean html, final DialogInterface.OnClickListener positiveButton, final DialogInterface.OnClickListener negativeButton) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(html ? Html.fromHtml(message) : message);
        builder.setPositiveButton(buttomP, positiveButton);
        builder.setNegativeButton(buttomN, negativeButton);
        builder.setCancelable(true);
        AlertDialog alert = builder.show();
        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alert.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

        }

        alert.show();
        return alert;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The percent signs are SQL LIKE wildcards, so a display name matches when it contains the
        // enclosed text anywhere.
        String[] mSelectionArgs = {"%Min%"};
        // DISPLAY_NAME_PRIMARY is used on Honeycomb and later and DISPLAY_NAME before it, both in
        // the projection and in the selection below.
        final String[] PROJECTION = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ?
                        ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
                        ContactsContract.Contacts.DISPLAY_NAME};
        String cursorString = "display_name LIKE ?";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            cursorString = Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.HONEYCOMB ?
                    ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
                            + " LIKE ?"
                    : ContactsContract.Contacts.DISPLAY_NAME
                    + " LIKE ?";
        }
        // Queries the contacts provider with no sort order; the loaded cursor is delivered to
        // onLoadFinished.
        return new CursorLoader(getActivity(),
                ContactsContract.Contacts.CONTENT_URI,
                PROJECTION,
                cursorString,
                mSelectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Returns true when the search box is empty, so the caller handles back as usual. Otherwise it
     * clears the search, which sends the watcher back to the recent chats once sync is done, and
     * returns false to consume the press.
     */
    public boolean backPressed() {
        boolean result;

        if (emptyOrNull(searchEditText.getText().toString())) {
            result = true;
        } else {
            searchEditText.setText(null);
            searchEditText.clearFocus();
            result = false;
        }
        return result;
    }

    /**
     * Holds a phone number, display name and user name together as one value.
     */
    private class ContactQueryResult {
        public String phoneNumber;

        public String displayName;

        public String userName;

        public ContactQueryResult(String phoneNumber, String displayName, String userName) {
            this.phoneNumber = phoneNumber;
            this.displayName = displayName;
            this.userName = userName;
        }
    }
}
