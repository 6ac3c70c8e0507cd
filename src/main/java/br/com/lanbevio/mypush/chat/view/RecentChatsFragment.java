package br.com.lanbevio.mypush.chat.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanbevio.mypush.ListRefreshFragment;
import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.view.ShortNameActivity;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.chat.adapter.RecentChatsAdapterListView;
import br.com.lanbevio.mypush.chat.controller.RecentChatsList;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.contact.ui.ContactsListActivity;
import br.com.lanbevio.mypush.contact.ui.ManageGroupActivity;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.application.XmppApplication;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Picasso;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.OnClearListener;
import com.dorrotro.android.data.OnLoadListener;
import com.dorrotro.android.data.OnSetMessagesUnread;
import com.dorrotro.android.data.account.OnAccountChangedListener;
import com.dorrotro.android.data.entity.BaseEntity;
import com.dorrotro.android.data.extension.pubsub.PubSubContact;
import com.dorrotro.android.data.extension.pubsub.PubSubPermissions;
import com.dorrotro.android.data.message.LastMessageItem;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.message.OnChatChangedListener;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.android.data.roster.OnContactChangedListener;
import com.dorrotro.xmpp.address.Jid;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * This Fragment is used to display a recently used list of chats.
 */

public class RecentChatsFragment extends Fragment implements OnContactChangedListener, OnAccountChangedListener, OnChatChangedListener, ListRefreshFragment.IListRefresh, OnLoadListener, OnSetMessagesUnread {

    /**
     * Id for the "clear history" entry added in code. It shares one switch with the ids from
     * menu_edit_group, so it has to stay distinct from them.
     */
    private static final int CONTEXT_MENU_REMOVE_CHAT_ID = 259;
    private ListView listView;
    private View rootView;
    private RecentChatsAdapterListView recentChatsAdapter;
    /**
     * Used three ways: as the broadcast action, as the value of the "message" extra, and as the
     * key of the extra that carries the unread count.
     */
    public static final String TOTAL_MESSAGE_CHAT_COUNTER_UPDATE = "totalChatMessagesUpdate";
    private FloatingActionMenu menuLabelsRight;
    private FloatingActionButton startChatBtn, inviteFriendBtn, shortAdressBtn, createGroupBtn;
    private int unreadMessage;
    private ImageButton myPushContactsButton;
    private LinearLayout myPushContactsEmptyButtonContainner;
    private SwipeRefreshLayout swipeLayout;
    private TextView emptyMessage;



    /**
     * Shared by the four menu buttons. The menu is closed first so it is not left open when the
     * user comes back from the started screen.
     */
    private View.OnClickListener FloatingActionMenuOCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuLabelsRight.close(true);
            switch (v.getId()) {
                case R.id.start_chat_btn: {
                    Intent chatIntent = new Intent(getActivity(), ContactsListActivity.class);
                    getActivity().startActivity(chatIntent);
                    break;
                }
                case R.id.short_adress_btn: {
                    Intent shortIntent = new Intent(getActivity(), ShortNameActivity.class);
                    getActivity().startActivity(shortIntent);
                    break;
                }
                case R.id.create_group_btn: {
                    Intent createIntent = new Intent(getActivity(), ManageGroupActivity.class);
                    // Request code 10 goes through the activity, so the result reaches the host
                    // activity's onActivityResult and not this fragment. The edit-group item uses
                    // the same code.
                    createIntent.putExtra(ManageGroupActivity.EXTRA_GO_TO_CHAT,true);
                    getActivity().startActivityForResult(createIntent, 10);
                    break;
                }
                case R.id.invite_friend_btn: {
                    Intent invite = new Intent(android.content.Intent.ACTION_SEND);
                    invite.setType("text/plain");
                    // The user name is appended directly after the invite body text; no separator
                    // is added here.
                    invite.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invite_body) + UserDbHelper.getUser().getUserName());
                    getActivity().startActivity(Intent.createChooser(invite, getResources().getString(R.string.invite)));
                    break;
                }
            }
        }
    };

    interface UnreadMessageCounter {
        void setUnreadMessageCounter(int unreadMessages);
    }

    private AbstractContact actionWithContact;
    private LastMessageItem actionWithMessage;
    private Date lastDatabaseRefresh = null;

    /**
     * True while an asynchronous load is in flight, and onLoad clears it. Refresh requests that
     * arrive in the meantime are dropped, not queued.
     */
    private Boolean reloading = false;

    public static Fragment newInstance() {
        return new RecentChatsFragment();
    }

    /**
     * Sends the stored unread count as a local broadcast. The fragment must be attached, since the
     * context comes from getActivity().
     */
    public void broadcastNumberOfMessagesIntent() {
        Intent intent = new Intent(TOTAL_MESSAGE_CHAT_COUNTER_UPDATE);
        intent.putExtra("message", TOTAL_MESSAGE_CHAT_COUNTER_UPDATE);
        intent.putExtra(TOTAL_MESSAGE_CHAT_COUNTER_UPDATE, unreadMessage);

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.chat_recents_fragment, container, false);

        initView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Mirrors onResume: every UI listener added there is removed here, so no change callbacks
     * reach the fragment while it is paused. Avatar loads for the list are paused as well.
     */
    @Override
    public void onPause() {
        super.onPause();

        Picasso.with(getActivity()).pauseTag(this.recentChatsAdapter.PICASSO_TAG);
        Application.getInstance().removeUIListener(OnChatChangedListener.class, this);
        Application.getInstance().removeUIListener(OnContactChangedListener.class, this);
        Application.getInstance().removeUIListener(OnAccountChangedListener.class, this);
        MessageManager.getInstance().removeVisibleChat();
    }

    /**
     * Closes the floating menu each time this page becomes visible again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint may arrive before the view has been created
        if (isVisibleToUser && menuLabelsRight != null)
            menuLabelsRight.close(true);

    }

    /**
     * The list is reloaded on every resume because change callbacks are not received while paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshRecentChatList();

        Application.getInstance().addUIListener(OnChatChangedListener.class, this);
        Application.getInstance().addUIListener(OnContactChangedListener.class, this);
        Application.getInstance().addUIListener(OnAccountChangedListener.class, this);

        Picasso picasso = Picasso.with(getActivity());
        picasso.resumeTag(recentChatsAdapter.PICASSO_TAG);

    }


    /**
     * Called from onCreateView. The adapter starts with the chats MessageManager already holds; a
     * fresh load follows in onResume.
     */
    private void initView(View rootView) {

        // Create List View
        listView = (ListView) rootView.findViewById(R.id.recentChatsListView);
        listView.setItemsCanFocus(true);


        // Create adapter from recent chats to listview
        recentChatsAdapter = new RecentChatsAdapterListView(getActivity(), getRecentChats());
        listView.setAdapter(recentChatsAdapter);

        // Set up empty view with clickable buttons
        View emptyView = rootView.findViewById(R.id.recentChatsEmpty);
        myPushContactsEmptyButtonContainner = (LinearLayout) emptyView.findViewById(R.id.emptyMyPushContactsLayoutContainner);

        final LinearLayout myPushContactsEmptyButton = (LinearLayout) emptyView.findViewById(R.id.emptyMyPushContactsLayout);
        myPushContactsEmptyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent chatIntent = new Intent(getActivity(), ContactsListActivity.class);
                getActivity().startActivity(chatIntent);
            }
        });

        final ImageButton emptyViewButton = (ImageButton) emptyView.findViewById(R.id.emptyMyPushContactsButton);
        emptyViewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent chatIntent = new Intent(getActivity(), ContactsListActivity.class);
                getActivity().startActivity(chatIntent);
            }
        });

        emptyMessage = (TextView) emptyView.findViewById(R.id.emptyMessage);

        listView.setEmptyView(emptyView);
        // Add on click listener for list view to handle click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The chat partner is read from the row's account text view, so the adapter must
                // fill R.id.chat_account with the full user address.
                TextView userAccount = (TextView) view.findViewById(R.id.chat_account);

                // Get user account
                String user = userAccount.getText().toString();


                // Create intent to contact chat viewer activity
                Intent chatIntent = ContactChatViewer.createIntent(getActivity(), XmppManager.getCurrentXmppAccount(), user);

                // Start activity to chat viewer activity
                getActivity().startActivity(chatIntent);


                // For group chats, the second ':'-separated part of the name is the group id. For
                // example, "a:b" gives "b". Names without a colon are skipped.
                if (MessageManager.getInstance().isPubSubChat(user)) {

                    String groupId[] = Jid.getName(user).split(":");
                    if (groupId.length > 1)
                        LocalContactsSyncManager.getInstance().updateGroupIsNew(Jid.getBareAddress(XmppManager.getCurrentXmppAccount()), groupId[1]);
                }

            }

        });
        // Pauses Picasso during a fling and resumes it when idle or finger-dragging. ListView
        // keeps only one scroll listener, so on ICE_CREAM_SANDWICH and later this one is replaced
        // below and stays active only on older versions.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Picasso picasso = Picasso.with(getActivity());

                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.pauseTag(recentChatsAdapter.PICASSO_TAG);
                } else {
                    picasso.resumeTag(recentChatsAdapter.PICASSO_TAG);
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        registerForContextMenu(listView);

        menuLabelsRight = (FloatingActionMenu) rootView.findViewById(R.id.menu_labels_right);

        // The floating action menu is set up only on ICE_CREAM_SANDWICH and later. Older versions
        // get a single contacts button instead, and the menu is hidden.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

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

            // Hides the menu when the first visible row index grows (scrolling down) and shows it
            // when the index shrinks. An unchanged index leaves it as it is.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem > mPreviousVisibleItem) {
                        menuLabelsRight.hideMenu(true);
                    } else if (firstVisibleItem < mPreviousVisibleItem) {
                        menuLabelsRight.showMenu(true);
                    }
                    mPreviousVisibleItem = firstVisibleItem;
                }
            });

        } else {

            myPushContactsButton = (ImageButton) rootView.findViewById(R.id.myPushContactsButton);
            myPushContactsButton.setVisibility(View.VISIBLE);

            menuLabelsRight.setVisibility(View.GONE);

            myPushContactsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent chatIntent = new Intent(getActivity(), ContactsListActivity.class);
                    getActivity().startActivity(chatIntent);
                }
            });


        }

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout_subscribe);
        // The refresher gets this fragment as its IListRefresh target.
        RecentChatsList refresher = new RecentChatsList(this, swipeLayout);
        swipeLayout.setOnRefreshListener(refresher);

        // Applies the initial visibility of the menu and the empty-view buttons, which depends on
        // whether the application is initialized.
        updateEmptyView();
    }

    /**
     * First visible row from the last onScroll call; it starts at 0.
     */
    private int mPreviousVisibleItem;

    /**
     * Records the long-pressed chat for onContextItemSelected. Rows whose item has an action get
     * no menu, and actionWithMessage is set to null so a later selection is ignored.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        actionWithMessage = (LastMessageItem) listView.getAdapter().getItem(
                adapterContextMenuInfo.position);

        if (actionWithMessage != null && actionWithMessage.getAction() != null) {
            actionWithMessage = null;
        }

        if (actionWithMessage != null) {
            menu.add(0, CONTEXT_MENU_REMOVE_CHAT_ID, 0,
                    getResources().getText(R.string.clear_history));

            actionWithContact = ContactManager.getInstance().getBestContact(actionWithMessage.getAccount(), actionWithMessage.getUser(), null);

            if (actionWithContact instanceof PubSubContact) {
                getActivity().getMenuInflater().inflate(R.menu.menu_edit_group, menu);
                boolean isSac = false;
                // Type 2 is treated as SAC: its delete item uses the SAC wording, and it can never
                // be edited or left.
                if (((PubSubContact) actionWithContact).getType() == 2)
                    isSac = true;

                PubSubPermissions permissions = ((PubSubContact) actionWithContact).getPermissions();
                MenuItem editItem = menu.findItem(R.id.edit_group);
                MenuItem exitItem = menu.findItem(R.id.exit_group);
                MenuItem deleteItem = menu.findItem(R.id.delete_group);
                deleteItem.setTitle(isSac ? R.string.group_sac_delete_op : R.string.group_delete_op);

                // Edit needs owner or the extra permission. Exit is for participants who are not
                // owner. Delete is only for owners, whatever the type.
                editItem.setVisible(!isSac && (permissions.isOwner() || permissions.hasPermission()));
                exitItem.setVisible(!isSac && permissions.isParticipant() && !permissions.isOwner());
                deleteItem.setVisible(permissions.isOwner());

            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // No chat was recorded when the menu was built, so the selection is left for others to
        // handle.
        if (actionWithMessage == null)
            return false;

        super.onContextItemSelected(item);

        switch (item.getItemId()) {
            case CONTEXT_MENU_REMOVE_CHAT_ID:

                OnClearListener listener = new OnClearListener() {
                    @Override
                    public void onClear() {
                        refreshRecentChatList();
                    }
                };
                // Clearing runs asynchronously, and the list is reloaded from the callback.
                MessageManager.getInstance().clearHistoryHard(
                        actionWithMessage.getAccount(),
                        actionWithMessage.getUser(), listener);
                break;
            case R.id.edit_group:
            case R.id.exit_group:
            case R.id.delete_group:
                if (actionWithContact != null && actionWithContact instanceof PubSubContact) {
                    // The group id is the second ':'-separated part of the contact's name, so
                    // the name must contain a ':'.
                    String groupId = Jid.getName(actionWithContact.getUser()).split(":")[1];
                    String groupTitle = ((PubSubContact) actionWithContact).getTitle();
                    PubSubPermissions permissions = ((PubSubContact) actionWithContact).getPermissions();
                    int type = ((PubSubContact) actionWithContact).getType();

                    if (item.getItemId() == R.id.edit_group) {
                        Intent intent = ManageGroupActivity.getIntentForEdit(getActivity(), groupId, permissions.hasPermission());
                        getActivity().startActivityForResult(intent, 10);
                    } else if (item.getItemId() == R.id.exit_group) {
                        ContactManager.getInstance().leaveGroup(getActivity(), groupTitle, groupId, permissions, new ContactManager.Listener<Boolean>() {
                            @Override
                            public void onResponse(Object request, Boolean response) {
                                // Reloads only when the call reports success.
                                if (response)
                                    refreshRecentChatList();
                            }
                        });
                    } else if (item.getItemId() == R.id.delete_group) {
                        ContactManager.Listener<Boolean> listener2 = new ContactManager.Listener<Boolean>() {
                            @Override
                            public void onResponse(Object request, Boolean response) {
                                if (response)
                                    refreshRecentChatList();
                            }
                        };
                        ContactManager.getInstance().deleteGroup(getActivity(), groupId, type, listener2);
                    }
                }
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * Picks the empty-list text by priority: not initialized first, then loading, then the plain
     * empty text. The menu and the empty-view buttons stay hidden until the application is
     * initialized. The null checks let this run before the view exists or after the fragment
     * detaches.
     */
    void updateEmptyView() {
        Boolean initialized = ((XmppApplication) MyPushApplication.getInstance()).isInitialized();
        if (emptyMessage != null && getActivity() != null){
            int emptyText = R.string.emptyRecentChats;
            if (!initialized){
                emptyText = R.string.emptyRecentChatsInit;
            } else if (reloading){
                emptyText = R.string.emptyRecentChatsLoading;
            }

            emptyMessage.setText(getActivity().getString(emptyText));
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            if (menuLabelsRight != null)
                menuLabelsRight.setVisibility(initialized ? View.VISIBLE : View.GONE);
        } else {
            if (myPushContactsButton != null)
                myPushContactsButton.setVisibility(initialized ? View.VISIBLE : View.GONE);
        }

        if (myPushContactsEmptyButtonContainner != null)
            myPushContactsEmptyButtonContainner.setVisibility(initialized ? View.VISIBLE : View.GONE);
    }

    /**
     * @return All available chat messages.
     */
    protected List<LastMessageItem> getRecentChats() {
        String account = XmppManager.getCurrentXmppAccount();
        return (List) MessageManager.getInstance().getRecentChats(account);
    }

    /**
     * Starts at most one load at a time, and none when there is no current account. The fragment
     * receives both the load callback and the unread count. The empty view is updated either way
     * so the loading text appears.
     */
    protected void refreshRecentChatList() {
        if (!reloading) {
            String account = XmppManager.getCurrentXmppAccount();

            if (account != null) {
                reloading = true;
                MessageManager.getInstance().requestToLoadRecentChatsAsync(account, this, this);

                lastDatabaseRefresh = new Date();
            }
        }
        updateEmptyView();
    }

    @Override
    public void onChatChanged(String account, String user, boolean incoming) {
        refreshRecentChatList();
    }

    @Override
    public void onAccountsChanged(Collection<String> accounts) {
        refreshRecentChatList();
    }

    @Override
    public void onContactsChanged(Collection<BaseEntity> entities) {
        refreshRecentChatList();
    }

    /**
     * Swipe-to-refresh entry point: clears cached avatars and the contact sync count before
     * reloading. If a load is already running, only the resets happen.
     */
    @Override
    public void updateListView() {
        AbstractContactContentInflater.refreshAvatars();
        ContactManager.getInstance().resetSyncCount();
        refreshRecentChatList();
    }

    /**
     * Clears the flag before rendering so the empty view no longer shows the loading text. Items
     * are read back from MessageManager, not passed in.
     */
    @Override
    public void onLoad() {
        reloading = false;
        List<LastMessageItem> items = getRecentChats();
        recentChatsAdapter.refresh(items);
        updateEmptyView();
    }

    /**
     * Stores the count so the broadcast carries it.
     */
    @Override
    public void setMessagesUnread(int unread) {
        unreadMessage = unread;
        broadcastNumberOfMessagesIntent();
    }
}
