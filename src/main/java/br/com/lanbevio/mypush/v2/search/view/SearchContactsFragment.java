/*
 * Contacts tab of the search screen: lists contact results, which can include device contacts
 * merged in by SearchActivity, and opens a chat with a tapped contact.
 */
package br.com.lanbevio.mypush.v2.search.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.search.model.ContactSearchItem;
import br.com.lanbevio.mypush.v2.search.adapter.SearchContactsArrayAdapter;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.velnenix.tech.instrumentation.log.DebugLog;

public class SearchContactsFragment extends SearchGenericFragment {

    private static final String TAG = "SearchContactsFragmentTAG";

    public static SearchContactsFragment newInstance() {
        return new SearchContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_search_contacts, container, false);
        // Same setup as the other tabs: an adapter with no list, handed to the inherited list
        // configuration.
        SearchContactsArrayAdapter searchAdapter = new SearchContactsArrayAdapter(getActivity(), 0, null);
        configureListViewLayoutAndActions(view, searchAdapter);
        return view;
    }
    @Override
    protected void onSearchItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
        DebugLog.e(TAG, "OnSearchItemClicked index:" + position);
        forceHideKeyboard();
        ContactSearchItem selectedContact = (ContactSearchItem) mSearchAdapter.getItem(position);
        if (selectedContact != null) {
            if (selectedContact.getUsername() != null && selectedContact.getUsername().length() > 0) {
                String user = XmppManager.getXmppUser(selectedContact.getUsername());
                Intent chatIntent = ContactChatViewer.createClearIntent(getContext(), XmppManager.getCurrentXmppAccount(),
                        user);
                startActivity(chatIntent);
            }
        }
    }

}
