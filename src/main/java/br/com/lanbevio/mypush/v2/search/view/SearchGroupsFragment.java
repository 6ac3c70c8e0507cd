/*
 * Groups tab of the search screen. It inflates the groups layout, binds a groups adapter through
 * the shared list setup, and opens a group chat when a result is tapped.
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
import br.com.lanbevio.mypush.search.model.ContactGroupSearchItem;
import br.com.lanbevio.mypush.v2.search.adapter.SearchGroupsArrayAdapter;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.velnenix.tech.instrumentation.log.DebugLog;

public class SearchGroupsFragment extends SearchGenericFragment {

    private static final String TAG = "SearchGroupsFragmentTAG";

    public static SearchGroupsFragment newInstance() {
        return new SearchGroupsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v2_fragment_search_groups, container, false);

        // The adapter starts with no data; rows arrive later through onSearchResponse in the base
        // class.
        SearchGroupsArrayAdapter searchAdapter = new SearchGroupsArrayAdapter(getActivity(), 0, null);
        configureListViewLayoutAndActions(view, searchAdapter);

        return view;
    }

    @Override
    protected void onSearchItemClicked(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.e(TAG, "OnSearchItemClicked index:" + position);
        // The keyboard is hidden before the screen is left for the chat.
        forceHideKeyboard();
        // The cast assumes every adapter row is a ContactGroupSearchItem; a null row makes the tap
        // do nothing.
        ContactGroupSearchItem selectedGroup = (ContactGroupSearchItem) mSearchAdapter.getItem(position);
        if (selectedGroup != null) {
            // The group id gets the "G:" prefix to form the pub-sub user, and the chat is opened
            // against the current XMPP account.
            String user = XmppManager.getXmppPubSubUser("G:" + selectedGroup.getId());
            Intent chatIntent = ContactChatViewer.createIntent(getActivity(), XmppManager.getCurrentXmppAccount(), user);
            getActivity().startActivity(chatIntent);
        }
    }
}
