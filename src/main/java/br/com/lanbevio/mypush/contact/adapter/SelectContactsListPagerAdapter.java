/*
 * Two-tab pager for choosing contacts: local contacts at index 0 and remote contacts at index 1.
 * Both fragments are created with false, whereas ContactsListPagerAdapter creates them with true.
 * There is no groups tab.
 */
package br.com.lanbevio.mypush.contact.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.contact.ui.ContactsListFragment;
import br.com.lanbevio.mypush.contact.ui.RemoteContactsListFragment;

public class SelectContactsListPagerAdapter extends FragmentPagerAdapter {

	public static final int LOCAL_CONTACTS_INDEX = 0;
	public static final int REMOTE_CONTACTS_INDEX = 1;
	private Context context;
	
	public SelectContactsListPagerAdapter(Context ctx, FragmentManager fm) {
		super(fm);
		context = ctx;
	}
	@Override
	public Fragment getItem(int i) {
		Fragment f;
		switch (i) {
		case LOCAL_CONTACTS_INDEX:
			f = new ContactsListFragment(false);
			break;
		case REMOTE_CONTACTS_INDEX:
			f = new RemoteContactsListFragment(false);
			break;

		default:
			// Not reached while getCount returns 2, because the pager only requests positions 0
			// and 1.
			f = new Fragment();
			break;
		}
		return f;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public String getPageTitle(int position) {

		// Any position without a case keeps this empty title.
		String title = "";

		switch (position) {
		case LOCAL_CONTACTS_INDEX:
			title = context.getString(R.string.contact_tab_local_users);
			break;
		case REMOTE_CONTACTS_INDEX:
			title = context.getString(R.string.contact_tab_remote_users);
			break;
		}
		return title;
	}
}
