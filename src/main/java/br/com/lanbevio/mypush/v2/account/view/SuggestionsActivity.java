package br.com.lanbevio.mypush.v2.account.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelsResultDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity que exibe a tela de boas-vindas e as sugestões de canais.
 */
public class SuggestionsActivity extends AppCompatActivity
{
	private static final String TAG = "SuggestionsActivity";
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ChannelSuggestionsFragment mChannelSuggestionsFragment;
	public ViewPager viewPager;
	private ArrayList<ChannelSuggestionItem> recommendedChannels = new ArrayList<ChannelSuggestionItem>();
	private static final int PAGE_NUMBER = 0;
	private static final int PAGE_SIZE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.v2_activity_suggestions);

		//Create the adapter that will return a fragment for each of the sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), recommendedChannels);
		//Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager)findViewById(R.id.container);
		viewPager.setAdapter(mSectionsPagerAdapter);

		loadChannelSuggestions();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The answer would go to this screen's page, which is gone; a recreated screen asks again.
		VolleyHelper.getRequestQueue().cancelAll(TAG);
	}

	public static Intent getActivityIntent(Context context)
	{
		return new Intent(context, SuggestionsActivity.class);
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{
		private ArrayList<ChannelSuggestionItem> mChannelSuggestions = new ArrayList<ChannelSuggestionItem>();

		public SectionsPagerAdapter(FragmentManager fm, ArrayList<ChannelSuggestionItem> channelSuggestions)
		{
			super(fm);
			mChannelSuggestions = channelSuggestions;
			// This instance is used for page 1 unless the pager restores an existing fragment;
			// instantiateItem keeps the field on the fragment that receives the loaded suggestions.
			mChannelSuggestionsFragment = ChannelSuggestionsFragment.newInstance(1, mChannelSuggestions);
		}

		@Override
		public Fragment getItem(int position)
		{
			//getItem is called to instantiate the fragment for the given page.
			return position == 0 ? (WelcomeScreenFragment.newInstance(0)) : mChannelSuggestionsFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object fragment = super.instantiateItem(container, position);
			if(position == 1)
			{
				mChannelSuggestionsFragment = (ChannelSuggestionsFragment)fragment;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			//Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			String title = null;
			switch(position)
			{
				case 0:
					title = "SECTION 1";
					break;
				case 1:
					title = "SECTION 2";
					break;
			}
			return title;
		}
	}

	public void loadChannelSuggestions()
	{
		// This static flag is shared by all fragment instances. It is cleared on both the success
		// and the error path.
		ChannelSuggestionsFragment.isLoadingSuggestions = true;
		// Asks for the first page (0) of up to 20 channels.
		MyPushServicesHelper.getInitialRecommendedChannels(PAGE_NUMBER, PAGE_SIZE, null, new Response.Listener<List<ChannelsResultDto>>()
		{
			@Override
			public void onResponse(List<ChannelsResultDto> response)
			{
				for(ChannelsResultDto recommendedChannel : response)
				{
					ChannelSuggestionItem listSuggestionItem = new ChannelSuggestionItem(recommendedChannel.getChannelId(),
							recommendedChannel.getChannelName(),
							recommendedChannel.getChannelDescription(),
							recommendedChannel.getAvatarUrl(),
							true);
					// Items are appended to the same list the adapter was given, and it is never
					// cleared. Calling this again would add duplicates.
					recommendedChannels.add(listSuggestionItem);
				}
				mChannelSuggestionsFragment.updateSuggestionsList(recommendedChannels);
				ChannelSuggestionsFragment.isLoadingSuggestions = false;
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// On failure the fragment is asked to retry, and the list stays as it was. The flag is
				// cleared first, as the fragment sends nothing while a load is running.
				ChannelSuggestionsFragment.isLoadingSuggestions = false;
				mChannelSuggestionsFragment.reloadChannelSuggestions();
			}
		}, TAG);
	}
}
