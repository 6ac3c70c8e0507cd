/*
 * Shows one page per open chat, each with a message list, an input box, send and media buttons,
 * and a search bar inside the chat. onChange rebuilds activeChats from MessageManager, optionally
 * moves the requested chat to intentPosition, then notifies the view. getView inflates or reuses a
 * page, binds a ChatViewHolder, saves and restores typed drafts when a page switches chats, and
 * records the holder in the static chatViewHoldersList. searchOnChat turns a page into search
 * mode: typing fills positions with the list indexes of matching messages, and the arrow buttons
 * step through them using arrowIndex and currentPosition. Several methods act on the
 * chatViewHolder field, which holds the holder most recently bound by getView, and listeners reach
 * a page only if they are set before that page is inflated.
 */
package br.com.lanbevio.mypush.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.chat.utils.HistoryManager;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.dorrotro.android.data.entity.BaseEntity;
import com.dorrotro.android.data.extension.archive.MessageArchiveManager;
import com.dorrotro.android.data.extension.pubsub.PubSubContact;
import com.dorrotro.android.data.extension.pubsub.PubSubPermissions;
import com.dorrotro.android.data.message.AbstractChat;
import com.dorrotro.android.data.message.MessageItem;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.message.chat.ChatManager;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.android.ui.adapter.ChatMessageAdapter;
import com.dorrotro.android.ui.adapter.OnTextChangedListener;
import com.dorrotro.android.ui.adapter.SaveStateAdapter;
import com.dorrotro.android.ui.adapter.UpdatableAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Adapter for a list of opened chats. Holds adapters and views for each chat in
 * inner structure.
 *
 */
public class ContactChatViewerAdapter extends BaseAdapter implements SaveStateAdapter, UpdatableAdapter {

    /**
     * Static map from chat user to the holder last bound for that user, shared by every adapter
     * instance; each getView call adds or replaces the entry for its user.
     */
    public static LinkedHashMap<String, ChatViewHolder> chatViewHoldersList;
    /**
     * Tag object handed to updateAvatar with every avatar load made by this adapter.
     */
    public Object PICASSO_TAG = new Object();
    private final Activity activity;
    /**
     * Chat for the constructor's to/username pair, created by MessageManager if absent; onChange
     * keeps it in the page list when intentPosition is not -1.
     */
    private final AbstractChat requestedChat;
    private View.OnClickListener onClickListener;
    private View.OnKeyListener onKeyListener;
    private TextView.OnEditorActionListener onEditorActionListener;
    private OnTextChangedListener onTextChangedListener;
    private View.OnCreateContextMenuListener onCreateContextMenuListener;

    /**
     * Played on the page's name header by onChatChange when an incoming message arrives.
     */
    private final Animation shake;
    /**
     * True while a shared message is pending; every getView then writes shareMessage into the
     * input, replacing any restored draft, until setMessageSent clears it.
     */
    private boolean messageApears = false;
    private String shareMessage;
    private ContactChatViewer contactChatViewer;

    //Vars for search
    public ChatViewHolder chatViewHolder;
    /**
     * Chat of the position most recently bound in getView, which is not necessarily the page on
     * screen, since neighbouring pages are also bound.
     */
    AbstractChat chatForSearch;
    String chatFilter;
    /**
     * Page passed to the latest searchOnChat call; the search text watcher scans this page's list.
     */
    View searchingView;
    private boolean isSearching = false;

    //Vars for search arrows
    ArrayList<Long> positions = new ArrayList<>();
    /**
     * -1 when the requested chat was already active at construction; otherwise the active-chat
     * count at that moment, so onChange places the requested chat at the end of the pages.
     */
    public int intentPosition;
    public ArrayList<AbstractChat> activeChats;
    private String currentChatUsername;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * List index last selected by an arrow button; the down arrow skips matches at or above it.
     */
    public long currentPosition = 0;
    /**
     * Index into positions used by the arrow buttons; after a search it starts at the last match.
     */
    public int arrowIndex = 0;
    /**
     * Snapshot filled by getMessages.
     */
    List<MessageItem> messages;

    /**
     * Example: with three active chats that do not include the requested one, intentPosition is 3
     * and the requested chat becomes the fourth page. onChange runs last because it needs
     * requestedChat and intentPosition already set.
     */
    public ContactChatViewerAdapter(Activity activity, String to, String username, String shareMessage, ContactChatViewer contactChatViewer) {
        this.activity = activity;
        this.shareMessage = shareMessage;
        this.messageApears = !TextUtils.isEmpty(this.shareMessage);
        this.contactChatViewer = contactChatViewer;
        this.activeChats = new ArrayList<>();
        this.requestedChat = MessageManager.getInstance().getOrCreateChat(to, username, true);
        Collection<? extends BaseEntity> activeChats = MessageManager.getInstance().getActiveChats();
        if (activeChats.contains(requestedChat)) {
            intentPosition = -1;
        } else {
            intentPosition = activeChats.size();
        }
        onClickListener = null;
        onKeyListener = null;
        onEditorActionListener = null;
        onCreateContextMenuListener = null;
        onTextChangedListener = null;
        shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
        onChange();
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View.OnKeyListener getOnKeyListener() {
        return onKeyListener;
    }

    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    public TextView.OnEditorActionListener getOnEditorActionListener() {
        return onEditorActionListener;
    }

    public void setOnEditorActionListener(
            TextView.OnEditorActionListener onEditorActionListener) {
        this.onEditorActionListener = onEditorActionListener;
    }

    public View.OnCreateContextMenuListener getOnCreateContextMenuListener() {
        return onCreateContextMenuListener;
    }

    public void setOnCreateContextMenuListener(
            View.OnCreateContextMenuListener onCreateContextMenuListener) {
        this.onCreateContextMenuListener = onCreateContextMenuListener;
    }

    public OnTextChangedListener getOnTextChangedListener() {
        return onTextChangedListener;
    }

    public void setOnTextChangedListener(
            OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * One page per entry of activeChats as rebuilt by the last onChange.
     */
    @Override
    public int getCount() {
        return activeChats.size();
    }

    @Override
    public Object getItem(int position) {
        return activeChats.get(position);
    }

    /**
     * The id is the position, so ids do not follow a chat when onChange reorders the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses a page and binds it to the chat at the given position. Listeners are copied
     * onto views only when a page is first inflated, and the chatViewHolder, chatForSearch and
     * currentChatUsername fields are overwritten on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractChat chat = (AbstractChat) getItem(position);
        chatForSearch = chat;
        final String account = chat.getAccount();
        final String user = chat.getUser();
        currentChatUsername = chat.getUser();
        final View view;
        // A fresh page gets its own message adapter and an audio recorder setup; listener fields
        // that are null at this moment stay null on this page's views.
        if (convertView == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.chat_contact_viewer_item, parent,
                    false);
            final ContactChatMessageAdapter chatMessageAdapter = new ContactChatMessageAdapter(activity);
            chatViewHolder = new ChatViewHolder(view, chatMessageAdapter);
            contactChatViewer.initializeAudioRecorder();
            chatViewHolder.list.setAdapter(chatViewHolder.chatMessageAdapter);
            chatViewHolder.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadMessages();
                }
            });

            // At scroll time the listener reads the chatViewHolder field, which is the holder
            // bound most recently rather than necessarily this page's holder.
            chatViewHolder.list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (chatViewHolder.chatMessageAdapter instanceof ContactChatMessageAdapter) {
                        // Load-more appears only when the top row is visible, the server reports
                        // more history, no request is running, the progress bar is hidden, and at
                        // least 20 messages are loaded; at exactly 20 it shows, at 19 it does not.
                        if (firstVisibleItem == 0) {
                            if (HistoryManager.getInstance(account, user).haveMoreMessagesOnTheServer()
                                    && !HistoryManager.getInstance(account, user).isRequestInProgress()
                                    && !chatViewHolder.progressBar.isShown()) {
                                if (chatViewHolder.chatMessageAdapter.getCount() >= 20) {
                                    chatViewHolder.loadRelativeLayout.setVisibility(View.VISIBLE);
                                    chatViewHolder.loadMoreButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (firstVisibleItem > 1) {
                            chatViewHolder.loadMoreButton.setVisibility(View.GONE);
                        }
                    }
                }
            });

            chatViewHolder.send.setOnClickListener(onClickListener);
            chatViewHolder.attach.setOnClickListener(onClickListener);
            chatViewHolder.title.setOnClickListener(onClickListener);
            chatViewHolder.mic.setOnClickListener(onClickListener);
            chatViewHolder.audioPlayStopButton.setOnClickListener(onClickListener);
            chatViewHolder.audioCancellButton.setOnClickListener(onClickListener);
            chatViewHolder.audioSendButton.setOnClickListener(onClickListener);
            chatViewHolder.camera.setOnClickListener(onClickListener);
            chatViewHolder.input.setOnKeyListener(onKeyListener);
            chatViewHolder.input.setOnEditorActionListener(onEditorActionListener);
            chatViewHolder.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The listener field is read when the text changes, so getView can mute it by
                    // setting the field to null while it restores a draft.
                    if (onTextChangedListener != null) {
                        onTextChangedListener.onTextChanged(
                                chatViewHolder.input, s);
                    }
                }
            });
            chatViewHolder.list
                    .setOnCreateContextMenuListener(onCreateContextMenuListener);
            chatViewHolder.list.setOnItemClickListener(onItemClickListener);
            view.setTag(chatViewHolder);
        } else {
            view = convertView;
            chatViewHolder = (ChatViewHolder) view.getTag();
        }
        // If the holder already shows this chat, only its info is refreshed. Otherwise the page is
        // being reused for another chat, and its old draft is saved first, but only if the adapter
        // was already bound, since a fresh adapter reports null account and user.
        if (chat.equals(chatViewHolder.chatMessageAdapter.getAccount(),
                chatViewHolder.chatMessageAdapter.getUser())) {
            chatViewHolder.chatMessageAdapter.updateInfo();
        } else {
            if (chatViewHolder.chatMessageAdapter.getAccount() != null
                    && chatViewHolder.chatMessageAdapter.getUser() != null) {
                saveState(view);
            }
            // Restoring the draft and selection fires the text watcher, so the listener is removed
            // for that span and put back afterwards; without this, loading a stored draft would
            // look like user typing.
            OnTextChangedListener temp = onTextChangedListener;
            onTextChangedListener = null;
            chatViewHolder.input.setText(ChatManager.getInstance()
                    .getTypedMessage(account, user));
            chatViewHolder.input.setSelection(
                    ChatManager.getInstance().getSelectionStart(account, user),
                    ChatManager.getInstance().getSelectionEnd(account, user));
            onTextChangedListener = temp;
            chatViewHolder.chatMessageAdapter.setChat(account, user);
            // Setting the same adapter again makes the list rebuild its rows for the newly bound
            // chat.
            chatViewHolder.list.setAdapter(chatViewHolder.list.getAdapter());
        }
        // Example: position 0 with 3 active chats passes 1 and 3 to the chat_page string.
        chatViewHolder.page.setText(activity.getString(R.string.chat_page,
                position + 1, getCount()));
        // The callback may arrive after the field has moved on or the view has been reused, so it
        // updates the title only if this holder still shows the same account and user.
        final ChatViewHolder boundHolder = chatViewHolder;
        AbstractContact abstractContact = ContactManager.getInstance()
                .getBestContact(account, user, new ContactManager.Listener<AbstractContact>() {
                    @Override
                    public void onResponse(Object request,
                                           AbstractContact response) {
                        if (activity != null && boundHolder.title != null
                                && account.equals(boundHolder.chatMessageAdapter.getAccount())
                                && user.equals(boundHolder.chatMessageAdapter.getUser())) {
                            AbstractContactContentInflater.updateTitle(
                                    boundHolder.title, activity, response, isSearching);
                        }
                    }
                });
        // The title is first set from whatever getBestContact returns right away; the callback
        // above may update it again later.
        AbstractContactContentInflater.updateTitle(chatViewHolder.title, activity,
                abstractContact, isSearching);
        AbstractContactContentInflater.updateAvatar(activity, (ImageView) view.findViewById(R.id.icTop), abstractContact, PICASSO_TAG);

        // Publishing is allowed by default, and only a PubSubContact can turn it off; when it
        // does, the mic, camera, attach, send and input views are disabled.
        boolean canPublish = true;
        if (abstractContact instanceof PubSubContact) {
            PubSubPermissions permissions = ((PubSubContact) abstractContact)
                    .getPermissions();
            canPublish = permissions.canPublish();
        }

        // The icon font is loaded here on every getView call and applied to the camera, mic, send
        // and attach views, which are cast to TextView.
        Typeface t2 = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
        ((TextView) chatViewHolder.camera).setTypeface(t2);
        ((TextView) chatViewHolder.mic).setTypeface(t2);
        chatViewHolder.mic.setEnabled(canPublish);
        chatViewHolder.camera.setEnabled(canPublish);

        Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
        ((TextView) chatViewHolder.send).setTypeface(type);
        ((TextView) chatViewHolder.attach).setTypeface(type);
        chatViewHolder.attach.setEnabled(canPublish);
        chatViewHolder.send.setEnabled(canPublish);
        chatViewHolder.input.setEnabled(canPublish);

        if (messageApears) {
            inputShareMessage(chatViewHolder);
        }

        // Created on first use and shared statically.
        if (chatViewHoldersList == null) {
            chatViewHoldersList = new LinkedHashMap<String, ChatViewHolder>();
        }
        chatViewHoldersList.put(user, chatViewHolder);
        return view;
    }

    /**
     * Counts the messages of the most recently bound holder, or returns 0 when its adapter is not
     * a ContactChatMessageAdapter.
     */
    public int getMessagesCount() {
        if (chatViewHolder.chatMessageAdapter instanceof ContactChatMessageAdapter) {
            return ((ContactChatMessageAdapter) chatViewHolder.chatMessageAdapter).getMessages().size();
        } else {
            return 0;
        }
    }

    public void setSearchMessage(MessageItem message) {
        // Acts on the most recently bound holder, passing both the message and the holder to its
        // adapter.
        if (chatViewHolder != null && chatViewHolder.chatMessageAdapter != null) {
            ((ContactChatMessageAdapter) chatViewHolder.chatMessageAdapter).setMessageSearch(message);
            ((ContactChatMessageAdapter) chatViewHolder.chatMessageAdapter).setChatViewHolder(chatViewHolder);
        }
    }

    /**
     * Asks the viewer for older history, starting at the number of messages already loaded (for
     * example, 40 loaded gives offset 40), then marks pagination as in progress on the adapter.
     */
    private void loadMessages() {
        if (chatViewHolder.chatMessageAdapter instanceof ContactChatMessageAdapter) {
            if (((ContactChatMessageAdapter) chatViewHolder.chatMessageAdapter).getMessages() != null) {
                int offset_message = ((ContactChatMessageAdapter) chatViewHolder.chatMessageAdapter).getMessages().size();
                getContactChatViewer().showPaginatedHistory(offset_message);

                ((ContactChatMessageAdapter) chatViewHolder.chatMessageAdapter).setPaginateInProgress(true);
                ((ContactChatMessageAdapter) chatViewHolder.chatMessageAdapter).setChatViewHolder(chatViewHolder);
            }
        }

    }

    private void inputShareMessage(ChatViewHolder chatViewHolder) {
        chatViewHolder.input.setText(shareMessage != null ? shareMessage : "");
    }

    public boolean isMessageHasToApper() {
        return messageApears;
    }

    /**
     * Clears the pending share message whatever value is passed, so later getView calls stop
     * writing it into the input.
     */
    public void setMessageSent(boolean messageSent) {
        this.messageApears = false;
        this.shareMessage = null;
    }

    public ContactChatViewer getContactChatViewer() {
        return contactChatViewer;
    }

    public void setContactChatViewer(ContactChatViewer contactChatViewer) {
        this.contactChatViewer = contactChatViewer;
    }

    /**
     * Stores the input text and selection in ChatManager under the chat the holder's adapter
     * shows; getView reads them back when a page is bound to that chat again.
     */
    @Override
    public void saveState(View view) {
        ChatViewHolder chatViewHolder = (ChatViewHolder) view.getTag();
        ChatManager.getInstance().setTyped(
                chatViewHolder.chatMessageAdapter.getAccount(),
                chatViewHolder.chatMessageAdapter.getUser(),
                chatViewHolder.input.getText().toString(),
                chatViewHolder.input.getSelectionStart(),
                chatViewHolder.input.getSelectionEnd());
    }

    /**
     * The view must carry a ChatViewHolder tag set by getView.
     */
    public void onChatChange(View view, boolean incomingMessage) {
        final ChatViewHolder holder = (ChatViewHolder) view.getTag();
        if (incomingMessage) {
            holder.nameHolder.startAnimation(shake);
        }
        holder.chatMessageAdapter.onChange();
    }

    /**
     * Copies the current messages for the chat into a new list held in the messages field.
     */
    public void getMessages(String account, String user) {
        messages = new ArrayList<>(MessageManager.getInstance().getMessages(account, user));
    }

    /**
     * The parameters come in user-then-account order. The method requests local and archived
     * history, then rebuilds the page list and refreshes the given page's messages.
     */
    public void getAllMessages(String user, String Account, View v) {
        MessageManager.getInstance().requestToLoadLocalHistory(Account, user);
        MessageArchiveManager.getInstance().requestHistory(Account, user, 10, 0);
        onChange();
        onChatChange(v, false);
    }

    /**
     * Acts only on the most recently bound holder, so audio playing on another page's adapter is
     * left alone; resumeAllAudios does the same.
     */
    public void stopAllAudiosPlaying() {
        if (chatViewHolder != null) {
            ContactChatMessageAdapter mAdapter = (ContactChatMessageAdapter) chatViewHolder.chatMessageAdapter;
            mAdapter.stopPlayingAudio();
        }
    }

    /**
     * Registers the audio rows of the same holder for proximity events again, after
     * stopAllAudiosPlaying.
     */
    public void resumeAllAudios() {
        if (chatViewHolder != null) {
            ((ContactChatMessageAdapter) chatViewHolder.chatMessageAdapter).resumeAudio();
        }
    }

    /**
     * Switches the given page into search mode and installs its focus, arrow, text and close
     * listeners. Each call adds another text watcher to the search box, and all search state lives
     * in adapter fields shared by every page.
     */
    public void searchOnChat(final View view) {
        final ChatViewHolder holder = (ChatViewHolder) view.getTag();
        this.searchingView = view;
        isSearching = true;
        holder.list.getLastVisiblePosition();

        // The header, send options and separator are hidden so the search bar takes their place;
        // the close handler restores them.
        holder.backButton.setVisibility(View.GONE);
        holder.backButtonHelp.setVisibility(View.GONE);
        holder.nameHolder.setVisibility(View.GONE);
        holder.menuButton.setVisibility(View.GONE);
        holder.chat_send_options_holder.setVisibility(View.GONE);
        holder.separator.setVisibility(View.GONE);

        holder.search_holder.setVisibility(View.VISIBLE);
        holder.arrow_down.setVisibility(View.VISIBLE);
        holder.arrow_up.setVisibility(View.VISIBLE);
        holder.close_search_button.setVisibility(View.VISIBLE);
        // The keyboard change is posted so it runs after the focus change has finished, shown on
        // gain and hidden on loss.
        holder.search_edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                holder.search_edit_text.post(new Runnable() {
                    public void run() {
                        if (hasFocus) {
                            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                    InputMethodManager.HIDE_IMPLICIT_ONLY);
                        } else if (!hasFocus) {
                            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(holder.search_edit_text.getWindowToken(), 0);
                        }
                    }
                });

            }
        });
        holder.search_edit_text.requestFocus();
        // The chat comes from the holder's adapter, which names the chat this view shows.
        final String usr = holder.chatMessageAdapter.getUser();
        final String acc = holder.chatMessageAdapter.getAccount();

        // Rebinds the adapter to the chat it already shows, before history is loaded and
        // snapshotted below.
        holder.chatMessageAdapter.setChat(acc, usr);

        getAllMessages(usr, acc, searchingView);
        getMessages(acc, usr);

        // Selecting the row count jumps the list to its bottom, where the newest messages are.
        holder.list.setSelection(holder.list.getAdapter().getCount());

        holder.arrow_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks matches toward the bottom, raising arrowIndex until the last match. The
                // index first skips matches at or above the row already shown, then that row is
                // selected and the index moves on.
                if (holder.list.getLastVisiblePosition() < holder.list.getAdapter().getCount()
                        && positions != null && positions.size() > 0) {
                    // Example: with positions [5, 12, 30], currentPosition 12 and arrowIndex 0,
                    // the loop skips 5 and 12 and stops at index 2, so row 30 is selected; index 2
                    // is the last match, so the no-more-results toast appears.
                    if (arrowIndex >= 0 && positions.size() - 1 >= arrowIndex) {
                        while (arrowIndex < positions.size() - 1
                                && positions.get(arrowIndex) <= currentPosition) {
                            arrowIndex++;
                        }
                        try {
                            currentPosition = positions.get(arrowIndex);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        holder.list.setSelection((int) currentPosition);

                        if (arrowIndex >= positions.size() - 1) {
                            Toast.makeText(v.getContext(), R.string.there_is_no_more_results, Toast.LENGTH_SHORT).show();
                        } else {
                            arrowIndex++;
                        }
                    }
                } else {
                    Toast.makeText(v.getContext(), R.string.not_found, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Walks the matches toward the top, selecting positions[arrowIndex] and then lowering the
        // index. Example with [5, 12, 30] after a search (arrowIndex 2): the presses select 30,
        // then 12, then 5, and the third press shows the no-more-results toast. It acts only while
        // the first visible row is above 0.
        holder.arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.chatMessageAdapter instanceof ContactChatMessageAdapter) {
                    if (holder.list.getFirstVisiblePosition() > 0
                            && positions != null && positions.size() > 0) {
                        if (arrowIndex >= 0 && positions.size() - 1 >= arrowIndex) {
                            try {
                                currentPosition = positions.get(arrowIndex);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            holder.list.setSelection((int) currentPosition);

                            if (arrowIndex < 1) {
                                Toast.makeText(v.getContext(), R.string.there_is_no_more_results, Toast.LENGTH_SHORT).show();
                            } else {
                                arrowIndex--;
                            }
                        }
                    } else {
                        Toast.makeText(v.getContext(), R.string.not_found, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        holder.search_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every change resets the matches and arrow state. A one-character query is skipped
            // entirely, leaving positions empty and chatFilter at its previous value. An empty
            // query is scanned, but the isEmpty check prevents any match while the adapter filter
            // is set to "".
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                positions.clear();
                arrowIndex = 0;
                currentPosition = 0;
                if (s.length() != 1) {
                    chatFilter = s.toString();

                    if (holder.chatMessageAdapter instanceof ContactChatMessageAdapter) {
                        ((ContactChatMessageAdapter) holder.chatMessageAdapter).setChatFilter(chatFilter);
                        MessageItem selectedFromList;
                        String itemAtPosition;
                        // String rows are skipped; only MessageItem rows are compared,
                        // case-insensitively, against their spannable text.
                        ListView l = (ListView) searchingView.findViewById(android.R.id.list);
                        for (int i = 0; i < l.getCount(); i++) {
                            if (l.getItemAtPosition(i) instanceof String) {
                                itemAtPosition = (String) l.getItemAtPosition(i);
                            } else if (l.getItemAtPosition(i) instanceof MessageItem) {
                                selectedFromList = (MessageItem) l.getItemAtPosition(i);
                                if (!chatFilter.isEmpty() && selectedFromList.getSpannable().toString().toLowerCase().contains(chatFilter.toLowerCase())) {
                                    positions.add((long) i);
                                }
                            }
                        }
                    }
                }
                // Starting at the last match means the first up-arrow press lands on the
                // bottom-most match, nearest the newest messages.
                if (positions != null && positions.size() > 0) {
                    arrowIndex = positions.size() - 1;
                } else {
                    positions.clear();
                    arrowIndex = 0;
                    currentPosition = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The header is restored only if the search bar was showing. Clearing the search text
        // fires the text watcher, which also empties positions before the reset below.
        holder.close_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearching = false;
                if (holder.close_search_button.getVisibility() == View.VISIBLE) {
                    holder.nameHolder.setVisibility(View.VISIBLE);
                    holder.menuButton.setVisibility(View.VISIBLE);

                    // The help chat (help username plus "@" plus the XMPP host) gets its own back
                    // button. The comparison uses currentChatUsername, which comes from the most
                    // recent getView, not from this holder.
                    if (currentChatUsername.equals(MyPushApplication.getInstance().getResources().getString(R.string.chat_help_username) + "@" + MyPushApplication.getInstance().getResources().getString(R.string.xmpp_host))) {
                        holder.backButtonHelp.setVisibility(View.VISIBLE);
                        holder.backButton.setVisibility(View.GONE);
                    } else {
                        holder.backButtonHelp.setVisibility(View.GONE);
                        holder.backButton.setVisibility(View.VISIBLE);
                    }

                    holder.chat_send_options_holder.setVisibility(View.VISIBLE);
                    holder.separator.setVisibility(View.VISIBLE);

                    holder.search_holder.setVisibility(View.GONE);
                    holder.close_search_button.setVisibility(View.GONE);
                    holder.arrow_down.setVisibility(View.GONE);
                    holder.arrow_up.setVisibility(View.GONE);
                    holder.search_edit_text.setText("");
                }
                currentPosition = 0;
                arrowIndex = 0;
                positions.clear();
            }
        });
    }

    /**
     * Rebuilds the page list from MessageManager and keeps the requested chat at intentPosition,
     * capped at the list size. Example: with intentPosition 3 and active chats [A, R, B], R is
     * removed to give [A, B] and inserted at min(3, 2) = 2, giving [A, B, R]; if R is not active,
     * it is added at the same place.
     */
    @Override
    public void onChange() {
        activeChats = new ArrayList<AbstractChat>(MessageManager.getInstance()
                .getActiveChats());
        if (intentPosition != -1) {
            int index = activeChats.indexOf(requestedChat);
            AbstractChat chat;
            if (index == -1) {
                chat = requestedChat;
            } else {
                chat = activeChats.remove(index);
            }
            activeChats.add(Math.min(intentPosition, activeChats.size()), chat);
        }
        notifyDataSetChanged();
    }

    /**
     * Container for inner views of chat item in chat viewer.
     */
    public static class ChatViewHolder {

        final TextView page;
        final View title;
        final View nameHolder;
        final View send;
        final View mic;
        final View camera;
        final View attach;
        final EditText input;
        final ListView list;
        /**
         * Each holder keeps one adapter for its whole life; switching the page to another chat
         * goes through setChat on this adapter.
         */
        final ChatMessageAdapter chatMessageAdapter;
        final LinearLayout separator;
        final LinearLayout chat_send_options_holder;
        final ImageButton close_search_button;
        final View search_holder;
        final ImageButton backButton;
        final ImageButton backButtonHelp;
        final ImageButton menuButton;
        final EditText search_edit_text;
        final ImageButton arrow_up;
        final ImageButton arrow_down;
        public final Button loadMoreButton;
        public final LinearLayout progressBar;
        public final RelativeLayout loadRelativeLayout;
        public final RelativeLayout audioView;
        public final ImageView audioPlayStopButton;
        public final ImageView audioSendButton;
        public final ImageView audioCancellButton;
        public final TextView audioDuration;
        public final ImageView recImageView;


        /**
         * Most views are looked up inside linearDefault, and the audio controls inside audioView.
         * The list must be a PinnedSectionListView, since it is cast to turn off its shadow.
         */
        public ChatViewHolder(View view, final ContactChatMessageAdapter chatMessageAdapter) {

            LinearLayout linearDefault = (LinearLayout) view.findViewById(R.id.linearDefault);

            page = (TextView) linearDefault.findViewById(R.id.chat_page);
            title = linearDefault.findViewById(R.id.title);
            nameHolder = title.findViewById(R.id.name_holder);
            send = linearDefault.findViewById(R.id.chat_send);
            mic = linearDefault.findViewById(R.id.chat_mic);
            camera = linearDefault.findViewById(R.id.chat_camera);
            attach = linearDefault.findViewById(R.id.chat_attach);
            input = (EditText) linearDefault.findViewById(R.id.chat_input);
            list = (ListView) linearDefault.findViewById(android.R.id.list);

            ((PinnedSectionListView) list).setShadowVisible(false);

            this.chatMessageAdapter = chatMessageAdapter;
            separator = (LinearLayout) linearDefault.findViewById(R.id.separator);
            chat_send_options_holder = (LinearLayout) linearDefault.findViewById(R.id.chat_send_options_holder);
            close_search_button = (ImageButton) linearDefault.findViewById(R.id.close_search_button);
            search_holder = linearDefault.findViewById(R.id.search_holder);
            backButton = (ImageButton) linearDefault.findViewById(R.id.back_button);
            backButtonHelp = (ImageButton) linearDefault.findViewById(R.id.back_button_help_chat);
            menuButton = (ImageButton) linearDefault.findViewById(R.id.menu_button);
            search_edit_text = (EditText) linearDefault.findViewById(R.id.search_edit_text);
            arrow_up = (ImageButton) linearDefault.findViewById(R.id.arrow_up);
            arrow_down = (ImageButton) linearDefault.findViewById(R.id.arrow_down);
            loadMoreButton = (Button) linearDefault.findViewById(R.id.btn_load_more_messages);
            progressBar = (LinearLayout) linearDefault.findViewById(R.id.progress_bar_linearLayout);
            loadRelativeLayout = (RelativeLayout) linearDefault.findViewById(R.id.load_relative_layout);

            audioView = (RelativeLayout) view.findViewById(R.id.audioView);
            audioPlayStopButton = (ImageView) audioView.findViewById(R.id.stopButton);
            audioSendButton = (ImageView) audioView.findViewById(R.id.sendButton);
            audioCancellButton = (ImageView) audioView.findViewById(R.id.cancelButton);
            audioDuration = (TextView) audioView.findViewById(R.id.audioDuration);
            recImageView = (ImageView) audioView.findViewById(R.id.recImageView);

        }
    }

}
