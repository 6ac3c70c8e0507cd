/*
 * Shows the user's contact groups in a list fed by a CursorLoader with id 2 over
 * ContactGroupsQuery, whose cursor is swapped into the inner adapter when it finishes loading. A
 * search term narrows the query: searchFor and clearSearch update mSearchTerm and restart the
 * loader, and onCreateLoader builds the selection from it. A header row holds position 0, so every
 * handler reads cursor row position-1. Context-menu actions edit, leave or delete a group,
 * reloading after a successful leave or delete, and a completed contact sync reloads the list
 * while the fragment is resumed.
 */
package br.com.lanbevio.mypush.contact.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.contact.manager.ContactManager.ContactGroupsQuery;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.extension.pubsub.PubSubContact;
import com.dorrotro.android.data.extension.pubsub.PubSubPermissions;

import java.util.Locale;

public class ContactGroupsListFragment extends ListFragment implements IFragmentSearchable,
	AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, LocalContactsSyncManager.OnSyncCompletedListener, 
	android.view.View.OnClickListener {

	private static final String TAG = "ContactGroupsListFragment";

	/**
	 * Request code for the edit screen; because it is started through getActivity(), the result
	 * goes to the host activity, not to this fragment.
	 */
	public static final int REQUEST_CREATE_GROUP = 10;

	/**
	 * One tag object per fragment, passed with every row's avatar load so that this list's avatar
	 * requests share a tag.
	 */
	public final Object PICASSO_TAG = new Object();

    /**
     * Defines a key for storing the previously selected list item in the saved instance
     */
    private final static String STATE_PREVIOUSLY_SELECTED_KEY = "br.com.lanbevio.mypush.contact.ui.SELECTED_GROUP";

    /**
     * Set in onAttach from the host activity, which must implement the interface or attach fails.
     */
    private OnContactGroupsInteractionListener mOnContactSelectedListener;
    private ContactGroupsAdapter mAdapter;
    /**
     * Either null (no filter) or non-empty: searchFor turns empty text into null and clearSearch
     * sets null.
     */
    private String mSearchTerm;

    /**
     * Restored from saved state, but onSaveInstanceState only ever writes 0; the initial load in
     * onActivityCreated runs only when this is 0.
     */
    private int mPreviouslySelectedSearchItem = 0;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Starts with no cursor; rows appear once onLoadFinished swaps one in.
		mAdapter = new ContactGroupsAdapter(getActivity());
	        // If the fragment is restarting, recover the previous state
        if (savedInstanceState != null) {
            mPreviouslySelectedSearchItem =
                savedInstanceState.getInt(STATE_PREVIOUSLY_SELECTED_KEY, 0);
            // With a saved term this sets mSearchTerm and restarts loader 2; with null it returns
            // early, since the term is already null.
            searchFor(savedInstanceState.getString(SearchManager.QUERY));
        }
	}

    private View rootView;
    private LinearLayout createGroupbutton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView =
            inflater.inflate(R.layout.v2_contact_group_list_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The adapter is detached, the header is added, and then the adapter is set again at the
        // end of this setup.
        setListAdapter(null);
        // The layout button and the header button both use id btn_add_group, so both reach the
        // same branch of onClick.
        createGroupbutton = (LinearLayout)rootView.findViewById(R.id.btn_add_group);
        createGroupbutton.setOnClickListener(this);
        View headerCreateGroupButton = getLayoutInflater(savedInstanceState).inflate(R.layout.v2_contact_create_group, null);
        LinearLayout createGroupbuttonHeader = (LinearLayout)headerCreateGroupButton.findViewById(R.id.btn_add_group);
        createGroupbuttonHeader.setOnClickListener(this);
        // The header takes list position 0, so cursor row n appears at list position n+1.
        getListView().addHeaderView(headerCreateGroupButton);
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
        // Returning false leaves the long press unconsumed, so the list still opens the context
        // menu registered below.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				return false;
			}
		});
		registerForContextMenu(getListView());
        if (mPreviouslySelectedSearchItem == 0) {
            // initLoader reuses an existing loader with id 2 (for example after rotation);
            // otherwise it calls onCreateLoader.
            getLoaderManager().initLoader(2, null, this);
        }
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_edit_group, menu);
        
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = contextMenuInfo.position;
        Cursor cursor = mAdapter.getCursor();
		// the list header shifts the positions by one
		if (!cursor.moveToPosition(index-1)) {
			// A long press on the header gives position 0, so moveToPosition(-1) fails and the
			// emptied menu is not shown.
			menu.clear();
			return;
		}
		
		int grupType = ContactGroupsQuery.getGroupType(cursor);
        // Group type 2 (isSac) hides edit and exit and uses a different title for delete.
        boolean isSac = (grupType == 2);
		PubSubPermissions permissions = ContactGroupsQuery.getPermissions(cursor);
        MenuItem editItem = menu.findItem(R.id.edit_group);
        MenuItem exitItem = menu.findItem(R.id.exit_group);
        MenuItem deleteItem = menu.findItem(R.id.delete_group);
        
        deleteItem.setTitle(isSac ? R.string.group_sac_delete_op : R.string.group_delete_op);
        
        // Edit shows for owners or holders of the permission, exit only for participants who do
        // not own the group, and delete for owners of any type.
        editItem.setVisible(!isSac && (permissions.isOwner() || permissions.hasPermission()));
        exitItem.setVisible(!isSac && permissions.isParticipant() && !permissions.isOwner());
        deleteItem.setVisible(permissions.isOwner());
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = contextMenuInfo.position;
        Cursor cursor = mAdapter.getCursor();
		// Uses the same position as the menu, so it reads the row the menu was built for; the
		// header never gets this far because its menu was cleared.
		cursor.moveToPosition(index-1);
		String groupId = cursor.getString(ContactGroupsQuery.REMOTE_ID);
        int groupType = ContactGroupsQuery.getGroupType(cursor);
		String groupName = cursor.getString(ContactGroupsQuery.TITLE);
		PubSubPermissions permissions = ContactGroupsQuery.getPermissions(cursor);

		switch (item.getItemId()) {
			case R.id.edit_group:

				Intent intentEdit = ManageGroupActivity.getIntentForEdit(getActivity(), groupId, 
						permissions.hasPermission());
				// The edit intent carries the group id and the permission flag read from the row.
				getActivity().startActivityForResult(intentEdit, REQUEST_CREATE_GROUP);
				break ;
			case R.id.exit_group:
				// The group name, id and permissions read from the row are passed on, and only a
				// true response reloads the list.
				ContactManager.getInstance().leaveGroup(getActivity(), groupName, groupId, permissions, new ContactManager.Listener<Boolean>() {

					@Override
					public void onResponse(Object request, Boolean response) {
						if (response) {
							getLoaderManager().restartLoader(2, null, ContactGroupsListFragment.this);
						}
					}
				});
				break ;
            case R.id.delete_group:
                ContactManager.Listener<Boolean> deleteGroupListener = new ContactManager.Listener<Boolean>() {

                    @Override
                    public void onResponse(Object request, Boolean response) {
                        if (response) {
                            getLoaderManager().restartLoader(2, null, ContactGroupsListFragment.this);
                        }
                    }
                };
				ContactManager.getInstance().deleteGroup(getActivity(), groupId, groupType, deleteGroupListener);
				break;
			default:
				break ;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            mOnContactSelectedListener = (OnContactGroupsInteractionListener) activity;
        } catch (ClassCastException e) {
            // The error is thrown again with a message naming the host, so a host that lacks the
            // interface fails when the fragment attaches.
            throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
        }
	}

	@Override
	public void onPause() {
		// Sync callbacks are registered in onResume and removed here, so onSyncCompleted reloads
		// only while the fragment is resumed.
		LocalContactsSyncManager.getInstance().removeOnSyncCompleted(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		LocalContactsSyncManager.getInstance().registerOnSyncCompleted(this);
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
		// Maps list position to cursor row by subtracting the header row.
		cursor.moveToPosition(position-1);
		String groupName = cursor.getString(ContactGroupsQuery.TITLE);
		String groupId = cursor.getString(ContactGroupsQuery.REMOTE_ID);

		mOnContactSelectedListener.onContactGroupSelected(groupId, groupName);
    }

    /**
     * Clear the currently selected search item upon user request
     */
    private void onSelectionCleared() {
        mOnContactSelectedListener.onSelectionCleared();
        // Notifies the host first, then drops the list's checked state.
        getListView().clearChoices();
    }

    public String getSearchTerm() {
        return mSearchTerm;
    }

    /**
     * Filters the group list by the given text. An empty or null text removes the filter.
     */
    @Override
    public boolean searchFor(final String query) {
    	
        // Empty text and null both mean no filter.
        String newFilter = !TextUtils.isEmpty(query) ? query : null;

        // An unchanged filter skips the reload: "ab" followed by "ab", or "" while already
        // unfiltered, returns at once.
        if ((mSearchTerm == null && newFilter == null) ||
            (mSearchTerm != null && mSearchTerm.equals(newFilter))) {
            return true;
        }
        mSearchTerm = newFilter;
        // Restarts the loader. This triggers onCreateLoader(), which builds the
        // necessary content Uri, and sort order.
        getLoaderManager().restartLoader(2, null, this);
        return true;
    }

    /**
     * Clear the existing search filter
     */
    public boolean clearSearch() {
        // The host is told only when a filter was active, but the loader is restarted either way.
        if (!TextUtils.isEmpty(mSearchTerm)) {
            onSelectionCleared();
        }
        mSearchTerm = null;
        getLoaderManager().restartLoader(2, null, this);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only while filtering, and the stored selection is always 0.
        if (!TextUtils.isEmpty(mSearchTerm)) {
            outState.putString(SearchManager.QUERY, mSearchTerm);
            outState.putInt(STATE_PREVIOUSLY_SELECTED_KEY, 0);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		 final CursorLoader loader;
	        switch (id) {
	            case 2:
	                final Uri contentUri;
	                final String selection;
	                contentUri = ContactGroupsQuery.CONTENT_URI;
	                // The term is put in place of {0} with single quotes doubled, so O'Brien
	                // becomes O''Brien inside the SQL literal.
	                selection = (mSearchTerm == null)
	                        ? ContactGroupsQuery.SELECTION
	                        : ContactGroupsQuery.FILTER_SELECTION
	                        .replace("{0}", mSearchTerm.replace("'", "''"));
	                // Constructs and returns the new CursorLoader.
	                loader = new CursorLoader(getActivity(), contentUri, ContactGroupsQuery.PROJECTION,
	                        selection, ContactGroupsQuery.getSelectionArgs(), ContactGroupsQuery.SORT_ORDER);
	                break;
	            default:
	                // Unknown ids are logged and get a null loader.
	                DebugLog.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
	                loader = null;
	        }
	        return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		 switch (loader.getId()) {
	        case 2:
	            // swapCursor returns the old cursor without closing it; the loader owns and closes
	            // its cursors.
	            mAdapter.swapCursor(data);
	            break;
	    }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
        case 2:
            // Drops the adapter's reference before the loader closes the cursor.
            mAdapter.swapCursor(null);
            break;
    }
	}	
		
    /**
     * Inflates each row once with a ViewHolder, then bindView fills it from the current cursor
     * row.
     */
    private class ContactGroupsAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        public ContactGroupsAdapter(Context context) {
            // Flags 0 means no auto-requery and no content observer; fresh data arrives only
            // through loader restarts.
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
            // One span instance is used for highlighting in every row.
            highlightTextSpan = new TextAppearanceSpan(getActivity(), R.style.searchTextHiglight);
        }

        private TextAppearanceSpan highlightTextSpan;

        /**
         * Overrides newView() to inflate the list item views.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            final View itemLayout =
                    mInflater.inflate(R.layout.v2_contact_list_item, viewGroup, false);
            
            final ViewHolder holder = new ViewHolder();
            holder.text1 = (TextView) itemLayout.findViewById(android.R.id.text1);
            holder.text2 = (TextView) itemLayout.findViewById(android.R.id.text2);
            holder.icon = (ImageView) itemLayout.findViewById(android.R.id.icon);
            holder.content = (LinearLayout) itemLayout.findViewById(R.id.contact_list_item);
            holder.isNew = (TextView) itemLayout.findViewById(R.id.marker_is_new);

            // The holder is kept on the view so that recycled rows skip findViewById in bindView.
            itemLayout.setTag(holder);
            return itemLayout;
        }

        /**
         * Case-insensitive match using the default locale, for example "Family" with the term
         * "mil" gives 2; returns -1 when there is no term or no match.
         */
        private int indexOfSearchQuery(String displayName) {
            if (!TextUtils.isEmpty(mSearchTerm)) {
                return displayName.toLowerCase(Locale.getDefault()).indexOf(
                        mSearchTerm.toLowerCase(Locale.getDefault()));
            }
            return -1;
        }

        /**
         * Overrides bindView() to display the data.
         */
        @SuppressLint("NewApi")
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        	
        	ViewHolder holder = (ViewHolder) view.getTag();
        	
        	final boolean isNew = ContactGroupsQuery.getIsNew(cursor);
        	holder.content.setBackgroundResource(isNew ? R.drawable.channel_list_selector_unread
        			: R.drawable.channel_list_selector_read);
        	holder.isNew.setVisibility(isNew ? View.VISIBLE : View.GONE);
        	
            final String groupName = cursor.getString(ContactGroupsQuery.TITLE);
            final int index = indexOfSearchQuery(groupName);
            if (index == -1) {
            	holder.text1.setText(groupName);
            } else {
                final SpannableString highlightedName = new SpannableString(groupName);
                // Highlights from the match start for the term's length: "Family" with "mil"
                // covers 2 to 5.
                highlightedName.setSpan(highlightTextSpan,
                        index, index + mSearchTerm.length(), 0);
                holder.text1.setText(highlightedName);
            }
            
            int grupType = ContactGroupsQuery.getGroupType(cursor);
            // The subtitle depends only on whether the group type is 2.
            holder.text2.setText(grupType == 2 ? "Atendimento" : "Grupo de Contatos do MyPush");
            
            final String groupId = cursor.getString(ContactGroupsQuery.REMOTE_ID);
            
            // The avatar comes from the XMPP user built from "G:" plus the group id.
            PubSubContact pubSubContact = new PubSubContact(XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser("G:"+groupId));
            AbstractContactContentInflater.updateAvatar(getActivity(), holder.icon, pubSubContact, PICASSO_TAG);
            
            // Recycled rows get a new listener on every bind, so a tap opens the chat for the
            // group that row currently shows.
            holder.content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String user = XmppManager.getXmppPubSubUser("G:"+groupId);
					Intent intent = ContactChatViewer.createIntent(getActivity(), XmppManager.getCurrentXmppAccount(), user);
					startActivity(intent);
				}
			});
        }

        private class ViewHolder {
            TextView text1;
            TextView text2;
            ImageView icon;
            LinearLayout content;
            TextView isNew;
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            return super.swapCursor(newCursor);
        }

        @Override
        public int getCount() {
            // Reports no rows until a cursor has been swapped in.
            return getCursor() == null ? 0 : super.getCount();
        }
    }

	@Override
	public void onSyncCompleted(String account) {
		// Reloads for any account named by the sync.
		getLoaderManager().restartLoader(2, null, ContactGroupsListFragment.this);
	}

    @Override
    public void startSearching() {

    }

    @Override
    public void stopSearching() {

    }

    @Override
    public void onClick(View v) {
        // Opens the group-create screen, asking it to go on to the chat; it is started without a
        // request code, so no result comes back.
        switch (v.getId()) {
            case R.id.btn_add_group:
                Intent intent = new Intent(getActivity(), br.com.lanbevio.mypush.v2.chat_group.ManageGroupActivity.class);
                intent.putExtra(br.com.lanbevio.mypush.v2.chat_group.ManageGroupActivity.EXTRA_GROUP_OPTION, "EXTRA_GROUP_CREATE");
                intent.putExtra(br.com.lanbevio.mypush.v2.chat_group.ManageGroupActivity.EXTRA_GO_TO_CHAT, true);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Must be implemented by the host activity; onAttach enforces this.
     */
    public interface OnContactGroupsInteractionListener {
        /**
         * Callback for when a contact group has been selected.
         *
         * @param groupId The id of the selected group
         * @param groupName The group display name
         */
        public void onContactGroupSelected(String groupId, String groupName);
        
        public void onSelectionCleared();
    }
}
