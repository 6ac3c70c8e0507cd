/*
 * Shows contacts from a ContactLoader cursor in a list, highlighting search matches, marking rows
 * the host activity reports as selected and offering a plain-text share invite for contacts
 * without an account. The host activity must implement OnContactsInteractionListener, which both
 * clicks and row binding query. Data normally arrives through loader id 1, but searchFor bypasses
 * the loader with a raw LIKE query and keeps that cursor in mSearchCursor, so loader results don't
 * replace it while a search term is set. Avatar loads share PICASSO_TAG, which is paused while
 * flinging or paused and resumed otherwise. Sync completion, registered only between onResume and
 * onPause, restarts the loader.
 */
package br.com.lanbevio.mypush.contact.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.contact.model.ContactEntity;
import br.com.lanbevio.mypush.contact.model.ContactEnum;
import br.com.lanbevio.mypush.contact.model.ContactLoader;
import br.com.lanbevio.mypush.contact.model.LocalContact;
import br.com.lanbevio.mypush.contact.model.SelectedContact;
import br.com.lanbevio.mypush.model.DatabaseOpenHelper;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The contact list fragment
 */
public class ContactsListFragment extends ListFragment implements IFragmentSearchable, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, LocalContactsSyncManager.OnSyncCompletedListener {

	private static final String TAG = "ContactsListFragment";

	/**
	 * Bundle keys that carry both invite flags across re-creation, since the framework rebuilds
	 * the fragment through the empty constructor.
	 */
	private static final String STATE_PREVIOUSLY_SHOW_INVITE = "br.com.lanbevio.mypush.contact.ui.ContactsListFragment.SHOW_INVITE";
	private static final String STATE_INITIAL_SHOW_INVITE = "br.com.lanbevio.mypush.contact.ui.ContactsListFragment.INITIAL_SHOW_INVITE";

	/**
	 * Null when no search has run or after clearSearch, "" after searchFor clears an active
	 * search, otherwise the current filter text.
	 */
	private String mSearchTerm;

	/**
	 * Cursor from the last raw search, owned and closed here: it is replaced by the next search,
	 * closed when loader data is shown, and closed on loader reset.
	 */
	private Cursor mSearchCursor;

	private ContactsAdapter mAdapter;

	/**
	 * Cast from the host activity in onAttach.
	 */
	private OnContactsInteractionListener mOnContactSelectedListener;

	private TextView emptyMessage;

	private RelativeLayout relativeProgressBar;

	private LinearLayout inviteButtonEmpty;

	private LinearLayout inviteLayout;

	private LinearLayout inviteButtonHeader;

	private FrameLayout contatosLayout;

	/**
	 * One tag shared by every avatar request of this list, so they can be paused, resumed or
	 * cancelled as a group; it is handed to updateAvatar for each row.
	 */
	public final Object PICASSO_TAG = new Object();
	private View listHeader;
	private List<ContactEntity> contacts = new ArrayList<ContactEntity>();

	/**
	 * Sends the invite body text followed by the current user's username through a chooser.
	 */
	View.OnClickListener inviteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.invite_body) + UserDbHelper.getUser().getUserName());
			getActivity().startActivity(Intent.createChooser(intent, getResources().getString(R.string.invite)));
		}
	};

	/**
	 * The framework needs a public no-argument constructor; with it both flags start false unless
	 * onCreate restores them.
	 */
	public ContactsListFragment() {
	}

	/**
	 * Sets both flags from the argument; they survive re-creation only through
	 * onSaveInstanceState.
	 */
	@SuppressLint("ValidFragment")
	public ContactsListFragment(boolean showHeaders) {
		initialShowInvite = showHeaders;
		showInvite = showHeaders;
	}

	/**
	 * showInvite is what is currently shown and is forced to false while a search term is set;
	 * initialShowInvite is the requested value it falls back to.
	 */
	private boolean showInvite;
	private boolean initialShowInvite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mAdapter = new ContactsAdapter(getActivity());

		if (savedInstanceState != null) {
			initialShowInvite = savedInstanceState.getBoolean(STATE_INITIAL_SHOW_INVITE);
			showInvite = savedInstanceState.getBoolean(STATE_PREVIOUSLY_SHOW_INVITE);

			// With no saved query this returns at once, because mSearchTerm is still null; with
			// one, it runs the raw search now, and the later loader result is then kept out of the
			// list.
			searchFor(savedInstanceState.getString("query"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.v2_contact_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// These views may be absent from the layout, which is why later code null-checks them.
		initView(view, savedInstanceState);
		createListHeader(view, savedInstanceState);
	}

	private void initView(View view, Bundle savedInstanceState) {
		emptyMessage = (TextView) view.findViewById(R.id.emptyMessage);
		relativeProgressBar = (RelativeLayout) view.findViewById(R.id.relativeProgressBar);
		contatosLayout = (FrameLayout) view.findViewById(R.id.listLayout);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list view exists only after onViewCreated, so the adapter and listeners are set
		// here.
		setListAdapter(mAdapter);
		initViewActions();
		updateShowInviteOptions();

		// initLoader reuses loader 1 if it already exists; 1 is the only id onCreateLoader
		// accepts.
		getLoaderManager().initLoader(1, null, this);
	}

	private void createListHeader(View view, Bundle savedInstanceState) {

	}

	private void initViewActions() {
		getListView().setOnItemClickListener(this);

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				Picasso picasso = Picasso.with(getActivity());
				// Loads run while idle or touch-scrolling and pause only during a fling, so
				// avatars are not fetched for rows flying past.
				if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(PICASSO_TAG);
				} else {
					picasso.pauseTag(PICASSO_TAG);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void updateShowInviteOptions() {
		// Example: with initialShowInvite true, the term "ana" gives false, while null or "" gives
		// true.
		showInvite = TextUtils.isEmpty(mSearchTerm) ? initialShowInvite : false;
		if (inviteLayout != null) {
			inviteLayout.setVisibility(showInvite ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Rethrows with a message naming the host activity that lacks the interface.
			mOnContactSelectedListener = (OnContactsInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
		}
	}

	@Override
	public void onPause() {
		Picasso.with(getActivity()).pauseTag(PICASSO_TAG);
		// Pairs with the registration in onResume, so onSyncCompleted only fires while the
		// fragment is resumed.
		LocalContactsSyncManager.getInstance().removeOnSyncCompleted(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalContactsSyncManager.getInstance().registerOnSyncCompleted(this);
		Picasso.with(getActivity()).resumeTag(PICASSO_TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		String localId = null;
		String username = null;
		Long userId = null;

		// Position maps directly to a cursor row, because the list has no header views.
		Cursor cursor = mAdapter.getCursor();
		cursor.moveToPosition(position);
		localId = cursor.getString(ContactEnum.LOCALID.getNumber());
		username = cursor.getString(ContactEnum.USERNAME.getNumber());
		userId = cursor.getLong(ContactEnum.USERID.getNumber());

		// The listener returns whether the contact is selected after the click; the background is
		// updated at once instead of waiting for a rebind.
		boolean selected = mOnContactSelectedListener.onContactSelected(this, new SelectedContact(userId, localId, username, true, false, false, false));

		LinearLayout contentLayout = (LinearLayout) v.findViewById(R.id.contact_list_item);
		if (contentLayout != null) {
			contentLayout.setBackgroundResource(selected ? R.drawable.channel_list_selector_unread : R.drawable.channel_list_selector_read);
		}
	}

	private void onSelectionCleared() {
		mOnContactSelectedListener.onSelectionCleared();
		// clear the list itself
		getListView().clearChoices();
	}

	public String getSearchTerm() {
		return mSearchTerm;
	}

	@Override
	public boolean searchFor(String newText) {
		String newFilter = !TextUtils.isEmpty(newText) ? newText : null;

		if (mSearchTerm == null && newFilter == null) {
			return true;
		}

		if (TextUtils.isEmpty(newFilter)) {
			mSearchTerm = "";
			// With an empty term, the next onLoadFinished lets the loader cursor replace the
			// search cursor and close it.
			getLoaderManager().initLoader(1, null, this);
		} else if (mSearchTerm == null || !mSearchTerm.equals(newFilter)) {
			mSearchTerm = newFilter;
			updateShowInviteOptions();

			try {
				SQLiteDatabase db = DatabaseOpenHelper.getInstance().getReadableDatabase();
				String selectQuery = "SELECT * FROM Contact WHERE localId LIKE ? ";
				// The term is bound as a parameter inside %...%, so it matches any substring of
				// localId, for example "ana" matches "Mariana"; % or _ typed by the user act as
				// LIKE wildcards.
				Cursor mCursor = db.rawQuery(selectQuery, new String[] { "%" + mSearchTerm + "%" });
				// This bypasses the loader. The result stays until the next search, a load after
				// the search is cleared, or a reset.
				mAdapter.swapCursor(mCursor);
				// The adapter must switch to the new cursor before the old search cursor is
				// closed; closing first would leave the list reading a closed cursor.
				closeSearchCursor();
				mSearchCursor = mCursor;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return true;
	}

	private void closeSearchCursor() {
		// Safe to call repeatedly, because the field is nulled after closing.
		if (mSearchCursor != null) {
			mSearchCursor.close();
			mSearchCursor = null;
		}
	}

	public boolean clearSearch() {

		if (!TextUtils.isEmpty(mSearchTerm)) {
			// The selection listener is notified only if a search was actually active.
			onSelectionCleared();
		}

		mSearchTerm = null;

		// restartLoader forces a fresh load, and with the term null onLoadFinished lets its result
		// replace the search cursor.
		getLoaderManager().restartLoader(1, null, this);

		return true;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty query is saved, so a cleared search is restored as no search.
		if (!TextUtils.isEmpty(mSearchTerm)) {
			outState.putString("query", mSearchTerm);
		}

		outState.putBoolean(STATE_INITIAL_SHOW_INVITE, initialShowInvite);
		outState.putBoolean(STATE_PREVIOUSLY_SHOW_INVITE, showInvite);

		DebugLog.d(TAG, "Saving instance of view");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		if (id == 1) {
			// Rows will be rebound with new data, so pending avatar loads for the old rows are
			// dropped.
			Picasso.with(getActivity()).cancelTag(PICASSO_TAG);
			loader = new ContactLoader(getActivity());
		} else {
			Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
		}

		// Returns null for any id other than 1.
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == 1) {
			// The loader's cursor is detached from the adapter here, and the search cursor is
			// closed as well.
			mAdapter.swapCursor(null);
			closeSearchCursor();
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (emptyMessage != null) {
			emptyMessage.setVisibility(View.VISIBLE);
		}
		if (loader.getId() == 1) {
			// Loader data is shown unless a non-empty search has a live search cursor. Example: a
			// sync during the search "ana" restarts the loader, but the search results stay on
			// screen.
			if (TextUtils.isEmpty(mSearchTerm) || mSearchCursor == null) {
				mAdapter.swapCursor(data);
				closeSearchCursor();
			}
			if (relativeProgressBar != null) {
				// The progress bar is hidden after any load for id 1, even when the loader data
				// was not shown.
				relativeProgressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void startSearching() {

	}

	@Override
	public void stopSearching() {

	}

	private boolean existe(String string, ArrayList<Object> objects2) {
		// Case-insensitive check of string against each element's toString; a null string always
		// gives false. Example: "Ana" against ["ana"] gives true.
		boolean existe = false;
		for (int i = 0; i < objects2.size(); i++) {
			String obj = objects2.get(i).toString();
			if (string != null)
				if (string != "" && string.toLowerCase().equals(obj.toLowerCase())) {
					existe = true;
					break;
				}
		}
		return existe;
	}

	/**
	 * Binds the contact cursor to the list
	 */
	private class ContactsAdapter extends CursorAdapter implements SectionIndexer {

		private LayoutInflater mInflater;
		private AlphabetIndexer mAlphabetIndexer;
		private TextAppearanceSpan highlightTextSpan;

		public ContactsAdapter(Context context) {
			// Starts with no cursor and flag 0, so the adapter does no requery of its own; the
			// cursor is supplied through swapCursor.
			super(context, null, 0);

			mInflater = LayoutInflater.from(context);

			final String alphabet = context.getString(R.string.alphabet);

			// Indexes sections on cursor column 8, using the letters from R.string.alphabet.
			mAlphabetIndexer = new AlphabetIndexer(null, 8, alphabet);

			highlightTextSpan = new TextAppearanceSpan(getActivity(), R.style.searchTextHiglight);
		}

		/**
		 * Overriding this method allows us to "catch" changes in cursor data
		 * 
		 * @param cursor
		 *            the new cursor to be used
		 */
		@Override
		public Cursor swapCursor(Cursor cursor) {
			// update the mapper's cursor
			mAlphabetIndexer.setCursor(cursor);
			return super.swapCursor(cursor);
		}

		@Override
		public int getCount() {
			// Reports zero rows while no cursor is set.
			return getCursor() == null ? 0 : super.getCount();
		}

		@Override
		public Object[] getSections() {
			return mAlphabetIndexer.getSections();
		}

		@Override
		public int getPositionForSection(int i) {
			// Both section lookups return 0 while no cursor is set.
			return getCursor() == null ? 0 : mAlphabetIndexer.getPositionForSection(i);
		}

		@Override
		public int getSectionForPosition(int i) {
			return getCursor() == null ? 0 : mAlphabetIndexer.getSectionForPosition(i);
		}

		/**
		 * Finds the query text within a contact list entry
		 * 
		 * @param text
		 *            the complete list entry label
		 * @return the index of the query text within the entry label, or -1 if query text was not found
		 */
		private int indexOfSearchQuery(String text) {
			// Example: for "Mariana" and the term "ANA", both sides are lower-cased and the result
			// is 4.
			return !TextUtils.isEmpty(mSearchTerm) ? text.toLowerCase(Locale.getDefault()).indexOf(mSearchTerm.toLowerCase(Locale.getDefault())) : -1;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			final View listItemLayout = mInflater.inflate(R.layout.v2_contact_list_item, viewGroup, false);

			final ViewHolder holder = new ViewHolder();
			holder.text1 = (TextView) listItemLayout.findViewById(android.R.id.text1);
			holder.text2 = (TextView) listItemLayout.findViewById(android.R.id.text2);
			holder.icon = (ImageView) listItemLayout.findViewById(android.R.id.icon);
			holder.content = (LinearLayout) listItemLayout.findViewById(R.id.contact_list_item);
			holder.convidar = (Button) listItemLayout.findViewById(R.id.bt_convidar);
			// The invite action does not depend on the row, so its listener is attached once, when
			// the view is created.
			holder.convidar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.invite_body) + UserDbHelper.getUser().getUserName());
					getActivity().startActivity(Intent.createChooser(intent, getResources().getString(R.string.invite)));
				}
			});
			// The holder kept in the tag saves repeated findViewById calls when the view is
			// recycled.
			listItemLayout.setTag(holder);
			return listItemLayout;
		}

		@SuppressLint("NewApi")
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();

			// The user id is read as a string and parsed, so a null or non-numeric value makes
			// parseLong throw.
			boolean selected = mOnContactSelectedListener.isContactSelected(Long.parseLong(cursor.getString(ContactEnum.USERID.getNumber())));
			holder.content.setBackgroundResource(selected ? R.drawable.channel_list_selector_unread : R.drawable.channel_list_selector_read);

			String contactDisplayName = null;

			// The name falls back to the phone column when localId is null.
			if (cursor.getString(ContactEnum.LOCALID.getNumber()) != null) {
				contactDisplayName = cursor.getString(ContactEnum.LOCALID.getNumber());
			} else {
				contactDisplayName = cursor.getString(ContactEnum.PHONE.getNumber());
			}
			// The match index is taken on the display name before the phone number is reformatted.
			final int startIndex = indexOfSearchQuery(contactDisplayName);
			String contactPhoneNumber = cursor.getString(ContactEnum.PHONE.getNumber());
			String contactUsername = cursor.getString(ContactEnum.USERNAME.getNumber());
			cursor.getInt(ContactEnum.USERID.getNumber());
			// Any ISUSER value above zero hides the invite button.
			boolean hasMypushUser = cursor.getInt(ContactEnum.ISUSER.getNumber()) > 0 ? true : false;

			if (hasMypushUser) {
				holder.convidar.setVisibility(View.GONE);
			} else {
				holder.convidar.setVisibility(View.VISIBLE);
			}

			if (contactPhoneNumber != null && !contactPhoneNumber.isEmpty()) { // if the contact has a phone number, show it formatted

				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				Phonenumber.PhoneNumber numberProto = null;
				try {
					// Brazilian numbers are shown in national format
					if (contactPhoneNumber.startsWith("55")) {
						numberProto = phoneUtil.parse(contactPhoneNumber, "BR");
						contactPhoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

					} else { // Other numbers are shown in international format
						contactPhoneNumber = "+" + contactPhoneNumber;
						// Other numbers get a leading + and are parsed with no region, so the
						// stored digits must begin with a country code.
						numberProto = phoneUtil.parse(contactPhoneNumber, null);
						contactPhoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
					}

				} catch (Exception e) {
				}

				holder.text2.setText(contactPhoneNumber);
			} else { // If the user does not have a phone, set his username if he has one.
				// With no phone, the username is shown if present, otherwise a fixed label.
				holder.text2.setText(contactUsername != null ? contactUsername : "UsuÃ¡rio do MyPush");
			}

			// Sets the text and the "found" text fragment (if present) for the contact's name field to allow highlighting
			if (startIndex == -1) {
				holder.text1.setText(contactDisplayName);
			} else {

				SpannableString highlightedName = new SpannableString(contactDisplayName);
				// The span covers the term's length from the match. Example: "Mariana" with "ana"
				// highlights characters 4 to 7.
				highlightedName.setSpan(highlightTextSpan, startIndex, startIndex + mSearchTerm.length(), 0);
				holder.text1.setText(highlightedName);
			}

			cursor.getString(5);
			// The contact id and avatar flag are set before updateAvatar reads them, and the
			// shared tag keeps these loads under the scroll and lifecycle pause/resume.
			LocalContact localContact = new LocalContact(XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(contactUsername));
			boolean hasAvatar = cursor.getInt(ContactEnum.HASAVATAR.getNumber()) > 0;
			localContact.setContactId(cursor.getLong(ContactEnum.USERID.getNumber()));
			localContact.setHasAvatar(hasAvatar);

			// Update Avatar
			AbstractContactContentInflater.updateAvatar(context, holder.icon, localContact, PICASSO_TAG);
		}

		public class ViewHolder {
			LinearLayout content;
			TextView text1;
			TextView text2;
			ImageView icon;
			Button convidar;
		}
	}

	/**
	 * Reloads after a sync. While a search is active, the result shown by searchFor is kept.
	 */
	@Override
	public void onSyncCompleted(String accountName) {
		// The existing loader is discarded and a fresh load starts.
		getLoaderManager().restartLoader(1, null, this);
	}

}
