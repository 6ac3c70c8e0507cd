/*
 * Lists the device's phone contacts and marks those matched to accounts by a phone-number search
 * on the web service. Creating the view registers a local broadcast receiver and starts loading.
 * Rows cached in the static ContactListArray.contactList are reused; otherwise a progress dialog's
 * show() reads the contacts provider, builds display rows plus an id/phone payload, and sends the
 * payload through ContactWebServiceHelper.searchByPhone. createList joins the response to the rows
 * by local contact id, builds the adapter and routes clicks to the host activity's listener. A
 * refresh broadcast, handled only while visible, clears the cache and reloads.
 */
package br.com.lanbevio.mypush.contact.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserMobileMatch;
import br.com.lanbevio.mypush.contact.ContactWebServiceHelper;
import br.com.lanbevio.mypush.contact.model.SelectedContact;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class NewContactListFragment extends Fragment implements IFragmentSearchable{

    private static String TAG = "NewContactListFragment";

    private ListView mListView;
    private LinearLayout mEmptyView;

    /**
     * Display rows; after a load this is the same list object as ContactListArray.contactList, so
     * a change to one shows in the other.
     */
    private ArrayList<NewContactUserDto> mContactList;
    /**
     * Id and phone pairs sent to searchByPhone, one per kept cursor row.
     */
    private ArrayList<ContactUserDtoV2> mContactsToSend;
    /**
     * Accounts returned by the phone search; stays empty when rows come from the cache, so
     * createList finds no new matches and the rows keep the flags set on the load that built them.
     */
    private List<UserMobileMatch> mUserMypush;

    private NewContactListAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Contacts provider result, opened in the dialog's show() and closed at the end of
     * getContactsToSend.
     */
    private Cursor mCursor;
    private OnContactsInteractionListener mOnContactSelectedListener;

    /**
     * Static, so the value is shared by every instance of this fragment; the refresh receiver
     * reads it before reloading.
     */
    private static boolean VISIBLE;

    public static NewContactListFragment newInstance(String param1) {
        return new NewContactListFragment();
    }

    public NewContactListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_contact_list_fragment, container, false);

        // The registration here is undone in onDestroyView; initView then starts loading, which
        // needs the list and empty views it looks up first.
        subscribeNotifications();
        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Duplicates are detected only against the last kept row. For example, rows (7,"111"),
     * (7,"222"), (9,"333") keep ids 7 and 9. A row whose number starts with "*" or "#" is dropped
     * without updating lastId. After the loop the cursor is closed and the rows are published to
     * the static cache.
     */
    private void getContactsToSend() {
        String lastId = "-1";
        if (mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                String id = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String phone = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // Skip repeated rows of the same contact and service codes
                if (!id.equals(lastId) && !phone.startsWith("*") && !phone.startsWith("#")) {
                    ContactUserDtoV2 contact = new ContactUserDtoV2();
                    contact.phone = phone;
                    contact.localId = id;

                    NewContactUserDto contactItem = new NewContactUserDto();
                    contactItem.localId = id;
                    contactItem.displayName = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    contactItem.uriAvatar = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    mContactsToSend.add(contact);
                    mContactList.add(contactItem);
                    lastId = id;
                }
            }
        }
        mCursor.close();
        ContactListArray.contactList = mContactList;
    }

    /**
     * Reads every column of the phone data table for rows with a number, ordered by display name
     * ignoring case, so a contact with several numbers gives several rows.
     */
    private Cursor getMyContacts() {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String SELECTION = "has_phone_number=1";
        String SORT = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC";

        return cr.query(uri, null, SELECTION, null, SORT);
    }

    /**
     * Reuses the cached rows when the static list is non-empty; otherwise a non-cancelable
     * progress dialog is shown whose overridden show() performs the whole load.
     */
    private void getMypushContacts() {

        if (ContactListArray.contactList != null && ContactListArray.contactList.size() > 0) {
            mContactList = ContactListArray.contactList;
            createList();
        } else {
            mProgressDialog = new ProgressDialog(getActivity()){
                @Override
                public void dismiss() {
                    super.dismiss();
                }

                @Override
                public void show() {
                    // The provider read and row building run inside show(), after the dialog
                    // appears and on the calling thread; the dialog is dismissed from both the
                    // success and the auth-error callback.
                    super.show();
                    mCursor = getMyContacts();
                    getContactsToSend();
                    ContactWebServiceHelper.searchByPhone(getContext(), mContactsToSend, new Response.Listener<List<UserMobileMatch> >() {
                        @Override
                        public void onResponse(List<UserMobileMatch> response) {
                            DebugLog.e(TAG, "onResponse");
                            mUserMypush = response;
                            // The list is built only on success; after an auth error the dialog
                            // closes and the empty view stays.
                            createList();
                            mProgressDialog.dismiss();
                        }
                    }, new AuthErrorListener() {
                        @Override
                        public void onAuthErrorResponse(VolleyError error) {
                            DebugLog.e(TAG, "onAuthErrorResponse");
                            mProgressDialog.dismiss();
                        }
                    });
                }
            };
            mProgressDialog.setMessage("Carregando Contatos");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Linear search by local contact id returning the first match or null, so createList makes up
     * to rows × matches comparisons.
     */
    private UserMobileMatch findMypushMatch(String localId) {
        for (UserMobileMatch item : mUserMypush) {
            if (item.getLocalId().equals(localId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Copies account id, avatar flag and username onto each matched row, then builds a new adapter
     * over all rows, including those without an account, and hides the empty view.
     */
    private void createList() {

        for (NewContactUserDto item : mContactList) {
            UserMobileMatch mypushMatch = findMypushMatch(item.localId);
            if (mypushMatch != null) {
                item.hasMypush = true;
                item.userId = mypushMatch.getUserId();
                item.hasAvatar = mypushMatch.hasAvatar();
                item.userName = mypushMatch.getUsername();
            }
        }

        DebugLog.e(TAG, "create list");

        mAdapter = new NewContactListAdapter(getActivity(), mContactList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mEmptyView.setVisibility(View.GONE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Only rows with an account react; the listener's result, whether the contact is
                // now selected, picks the row background.
                if (mContactList.get(position).hasMypush) {

                    boolean selected = mOnContactSelectedListener.onContactSelected(NewContactListFragment.this, new SelectedContact(mContactList.get(position).userId,
                            mContactList.get(position).displayName,
                            mContactList.get(position).userName,
                            true,
                            false,
                            false,
                            false));
                    // Only the clicked view's background changes; the null check skips rows
                    // without that child view.
                    LinearLayout content = (LinearLayout) view.findViewById(R.id.contact_list_item);
                    if (content != null) {
                        content.setBackgroundResource(selected ? R.drawable.channel_list_selector_unread: R.drawable.channel_list_selector_read);
                    }
                }
            }
        });
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.listViewContactList);
        mEmptyView = (LinearLayout) view.findViewById(R.id.emptyContactList);

        // Fresh lists on each view creation; getMypushContacts may then swap mContactList for the
        // cached list.
        mContactsToSend = new ArrayList<ContactUserDtoV2>();
        mUserMypush = new ArrayList<UserMobileMatch>();
        mContactList = new ArrayList<NewContactUserDto>();

        getMypushContacts();
    }

    private void subscribeNotifications() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_REFRESH_CONTACT_LIST");

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Clearing the static list also empties mContactList, which refers to the same object
            // after a completed load, so getMypushContacts takes the reload branch;
            // mContactsToSend is cleared so the new payload holds no earlier pairs.
            if ("BROADCAST_REFRESH_CONTACT_LIST".equals(action) && VISIBLE) {
                ContactListArray.contactList.clear();
                mContactsToSend.clear();
                getMypushContacts();
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VISIBLE = isVisibleToUser;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host activity that does not implement the interface makes the cast fail, and the
            // exception is rethrown with a message naming the activity.
            mOnContactSelectedListener = (OnContactsInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnContactsInteractionListener");
        }
    }

    /**
     * Filters through the adapter once createList has built it; a query before that has no effect.
     * Always returns false.
     */
    @Override
    public boolean searchFor(String query) {
        DebugLog.e(TAG, "searchFor " + query);
        if (mAdapter != null) {
            mAdapter.filter(query);
        }
        return false;
    }

    @Override
    public void startSearching() {
        DebugLog.e(TAG, "startSearching");
    }

    @Override
    public void stopSearching() {
        DebugLog.e(TAG, "stopSearching");
    }
}
