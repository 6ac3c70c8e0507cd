/*
 * Supplies three tabs of a fragment pager: local contacts, groups and remote contacts. getItem and
 * getPageTitle both switch on the same index constants, and getCount fixes the size at three. Both
 * contact fragments are created with true.
 */
package br.com.lanbevio.mypush.contact.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.contact.ui.ContactGroupsListFragment;
import br.com.lanbevio.mypush.contact.ui.ContactsListFragment;
import br.com.lanbevio.mypush.contact.ui.RemoteContactsListFragment;

public class ContactsListPagerAdapter extends FragmentPagerAdapter {

	public static final int LOCAL_CONTACTS_INDEX = 0;
	/**
	 * The values are not in declaration order: groups is 1 and remote is 2. The tabs therefore
	 * appear as local, groups, remote.
	 */
	public static final int REMOTE_CONTACTS_INDEX = 2;
	public static final int GROUPS_CONTACTS_INDEX = 1;
	private Context context;
	
	public ContactsListPagerAdapter(Context ctx, FragmentManager fm) {
		super(fm);
		context = ctx;
	}
	@Override
	public Fragment getItem(int i) {
		Fragment f;
		switch (i) {
		case LOCAL_CONTACTS_INDEX:
			f = new ContactsListFragment(true);
			break;
		case REMOTE_CONTACTS_INDEX:
			f = new RemoteContactsListFragment(true);
			break;
		case GROUPS_CONTACTS_INDEX:
			f = new ContactGroupsListFragment();
			break;

		// The pager only asks for positions below getCount, so this blank fragment is not reached
		// while getCount returns 3.
		default:
			f = new Fragment();
			break;
		}
		return f;
	}

	@Override
	public int getCount() {
		return 3;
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
		case GROUPS_CONTACTS_INDEX:
			title = context.getString(R.string.contact_tab_groups);
			break;
		}
		return title;
	}
}
