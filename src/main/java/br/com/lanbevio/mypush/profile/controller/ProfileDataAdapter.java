/*
 * Supplies the two profile edit pages to a ViewPager: position 0 builds a BasicInformationFragment
 * and position 1 a ProfessionalInformationFragment. Each page is titled from string resources
 * through the stored context.
 */
package br.com.lanbevio.mypush.profile.controller;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.view.BasicInformationFragment;
import br.com.lanbevio.mypush.profile.view.ProfessionalInformationFragment;

public class ProfileDataAdapter extends FragmentPagerAdapter {

	/**
	 * Page positions; getItem and getPageTitle switch on them, and getCount must stay in step with
	 * how many there are.
	 */
	public static final int BASIC_INFO_FRAGMENT = 0x00;
	public static final int PROFESSIONAL_FRAGMENT = 0x01;

	// ----------------------------------------- PREPARE SCREENS -----------------------------------------
	private Context context;

	public ProfileDataAdapter(Context ctx, FragmentManager fm) {
		super(fm);
		context = ctx;
	}

	/**
	 * The adapter calls this only when the manager does not already hold that page's fragment, and
	 * each call builds a new instance; positions outside 0 and 1 get an empty Fragment.
	 */
	@Override
	public Fragment getItem(int position) {
		
		Fragment fragement;
		
		switch (position) {
			case BASIC_INFO_FRAGMENT :
				fragement = new BasicInformationFragment();
				break;
	
			case PROFESSIONAL_FRAGMENT :
				fragement = new ProfessionalInformationFragment();
				break;
			default :
				fragement = new Fragment();
		}
		return fragement;
	}

	@Override
	public int getCount() {
		return 2;
	}


	
	// ----------------------------------------- NAVIGATION TAB -----------------------------------------
	@Override
	public String getPageTitle(int position) {
		// Unknown positions get an empty title.
		String s;
		switch (position) {

			case BASIC_INFO_FRAGMENT :
				s = context.getString(R.string.edit_profile_tab_basic_info);
				break;
	
			case PROFESSIONAL_FRAGMENT :
				s = context.getString(R.string.edit_profile_tab_professional_info);
				break;
			default :
				s = "";
		}
		return s;
	}
}
