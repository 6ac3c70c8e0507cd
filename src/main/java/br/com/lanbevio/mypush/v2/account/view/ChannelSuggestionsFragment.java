/*
 * Shows a checkable list of recommended channels and subscribes the user to the ones left checked.
 * The list is held in a static field that newInstance or updateSuggestionsList fills. When that
 * list is empty at view creation, initView calls reloadChannelSuggestions, which fetches one page
 * of suggestions, appends them already checked and switches between the preloader, error,
 * no-connection and list layouts. The static isLoadingSuggestions flag keeps one fetch running at
 * a time across instances. The start button collects the checked ids and either subscribes them
 * behind a progress dialog or, with none checked, opens the main screen as a new task and finishes
 * the activity.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.account.adapter.ChannelSuggestionItemArrayAdapter;
import br.com.lanbevio.mypush.v2.account.dto.UserSubscriptionsDto;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelsResultDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class ChannelSuggestionsFragment extends Fragment implements View.OnClickListener
{

	private static final String TAG = "ChannelSuggestionsFragment";
	private ListView mChannelSuggestionsListView;
	private Button mStartButton;
	private RelativeLayout mErrorRelativeLayout;
	private RelativeLayout mNoInternetRelativeLayout;
	private RelativeLayout mPreloaderRelativeLayout;
	/**
	 * Static, so every instance and the hosting code share one list; the adapter wraps whichever
	 * list object this field held when the adapter was built.
	 */
	private static ArrayList<ChannelSuggestionItem> mChannelSuggestionItems;
	/**
	 * Together with PAGE_NUMBER this asks for page 0 with a page size of 20; no further pages are
	 * requested.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int PAGE_NUMBER = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * Static so that only one suggestions request runs across instances. It is cleared on success,
	 * on error, on the no-connection path, by updateSuggestionsList and when the view is destroyed.
	 */
	public static boolean isLoadingSuggestions = false;
	/**
	 * Ids of the checked items, rebuilt by setChosenChannels on each start click and sent by
	 * subscribeToRecommendedChannels.
	 */
	ArrayList<Long> chosenChannels;
	private ArrayAdapter<ChannelSuggestionItem> mAdapter;

	/**
	 * The passed list becomes the shared static list rather than a fragment argument; a null list
	 * stays null, and initView then treats it as empty and starts a load.
	 */
	public static ChannelSuggestionsFragment newInstance(int sectionNumber, ArrayList<ChannelSuggestionItem> channelSuggestions)
	{
		ChannelSuggestionsFragment fragment = new ChannelSuggestionsFragment();
		mChannelSuggestionItems = new ArrayList<ChannelSuggestionItem>();
		mChannelSuggestionItems = channelSuggestions;
		return fragment;
	}

	/**
	 * Finds the state layouts, binds an adapter to the current shared list and makes this fragment
	 * the click listener for the start button and both retry layouts, then picks the first visible
	 * state.
	 */
	private void initView(View view, ViewGroup container)
	{
		mStartButton = (Button) view.findViewById(R.id.fragmentChannelSuggestionsStartButton);
		mErrorRelativeLayout = (RelativeLayout) view.findViewById(R.id.fragmentChannelSuggestionsLoadingErrorRelativeLayout);
		mNoInternetRelativeLayout = (RelativeLayout) view.findViewById(R.id.no_internet_connection);
		mPreloaderRelativeLayout = (RelativeLayout) view.findViewById(R.id.genericProgressBar);
		mChannelSuggestionsListView = (ListView) view.findViewById(R.id.fragmentChannelSuggestionsListView);

		// Appends made by reloadChannelSuggestions reach the screen through notifyDataSetChanged
		// on this adapter, while replacing the list needs a new adapter, as updateSuggestionsList
		// does.
		mAdapter = new ChannelSuggestionItemArrayAdapter(container.getContext(), R.layout.v2_fragment_channel_suggestion_item,
				mChannelSuggestionItems);
		mChannelSuggestionsListView.setAdapter(mAdapter);

		mStartButton.setOnClickListener(this);
		mNoInternetRelativeLayout.setOnClickListener(this);
		mErrorRelativeLayout.setOnClickListener(this);

		// se recomendacoes nao foram carregadas, carregar
		if (mChannelSuggestionItems == null || mChannelSuggestionItems.size() == 0)
		{
			// If a load is already running (the activity's, which updates this page), no second
			// request is sent. Only the preloader is shown.
			if (!isLoadingSuggestions)
			{
				reloadChannelSuggestions();
			}
			else
			{
				mErrorRelativeLayout.setVisibility(View.GONE);
				mPreloaderRelativeLayout.setVisibility(View.VISIBLE);
				mNoInternetRelativeLayout.setVisibility(View.GONE);
				mChannelSuggestionsListView.setVisibility(View.GONE);
			}
		}
		else
		{
			// A list passed in beforehand is shown at once, with no request.
			mErrorRelativeLayout.setVisibility(View.GONE);
			mPreloaderRelativeLayout.setVisibility(View.GONE);
			mNoInternetRelativeLayout.setVisibility(View.GONE);
			mChannelSuggestionsListView.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without attaching to the container; initView uses the container's context for
		// the adapter.
		View rootView = inflater.inflate(R.layout.v2_fragment_suggestions, container, false);
		initView(rootView, container);
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A request of this view would answer to views that are gone, so the next view (of this
		// or a recreated instance) loads the suggestions again.
		VolleyHelper.getRequestQueue().cancelAll(this);
		isLoadingSuggestions = false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.fragmentChannelSuggestionsStartButton:
				// Must run before the size check, since it rebuilds chosenChannels from the
				// current check states.
				setChosenChannels();
				if (chosenChannels.size() > 0)
				{
					subscribeToRecommendedChannels();
				}
				else
				{

					// With nothing checked no request is made: the main screen opens as a new task
					// and this activity finishes.
					Intent intent = MyPushMainTabbedActivity.getActivityIntentNewTask(getActivity());
					getActivity().startActivity(intent);
					getActivity().finish();

				}
				break;
			// Both retry layouts go through reloadChannelSuggestions, which checks connectivity
			// again before sending.
			case R.id.fragmentChannelSuggestionsLoadingErrorRelativeLayout:
				reloadChannelSuggestions();
				break;
			case R.id.no_internet_connection:
				reloadChannelSuggestions();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks connectivity first. With a connection, a request starts only when no load is running,
	 * and a call during a load changes nothing on screen. Without one, only the no-connection
	 * layout shows.
	 */
	public void reloadChannelSuggestions()
	{
		if (Utils.isConnectInternet(getActivity()))
		{
			if (!isLoadingSuggestions)
			{
				// Set before the request is sent, so another call or a new instance's initView
				// does not send a duplicate while this one is pending.
				isLoadingSuggestions = true;
				mErrorRelativeLayout.setVisibility(View.GONE);
				mNoInternetRelativeLayout.setVisibility(View.GONE);
				mPreloaderRelativeLayout.setVisibility(View.VISIBLE);


				// The last argument tags the request with this fragment, so cancelAll(this) in
				// onDestroyView drops it together with its callbacks.
				MyPushServicesHelper.getInitialRecommendedChannels(PAGE_NUMBER, PAGE_SIZE, null,
						new Response.Listener<List<ChannelsResultDto>>()
						{
							@Override
							public void onResponse(List<ChannelsResultDto> response)
							{
								// Each result is appended with checked set to true, so every
								// suggestion is subscribed unless the user unchecks it.
								for (ChannelsResultDto recommendedChannel : response)
								{
									ChannelSuggestionItem listSuggestionItem = new ChannelSuggestionItem(recommendedChannel.getChannelId(),
											recommendedChannel.getChannelName(), recommendedChannel.getChannelDescription(),
											recommendedChannel.getAvatarUrl(), true);
									mChannelSuggestionItems.add(listSuggestionItem);
								}
								mAdapter.notifyDataSetChanged();

								mNoInternetRelativeLayout.setVisibility(View.GONE);
								mPreloaderRelativeLayout.setVisibility(View.GONE);
								mErrorRelativeLayout.setVisibility(View.GONE);
								mChannelSuggestionsListView.setVisibility(View.VISIBLE);

								isLoadingSuggestions = false;
							}
						}, new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								// The error layout replaces the list; tapping it calls
								// reloadChannelSuggestions again.
								mNoInternetRelativeLayout.setVisibility(View.GONE);
								mChannelSuggestionsListView.setVisibility(View.GONE);
								mPreloaderRelativeLayout.setVisibility(View.GONE);
								mErrorRelativeLayout.setVisibility(View.VISIBLE);

								isLoadingSuggestions = false;
							}
						}, this);
			}

		}
		else
		{
			// Nothing is sent without a connection; the flag is cleared so that tapping the
			// no-connection layout can retry.
			isLoadingSuggestions = false;
			mPreloaderRelativeLayout.setVisibility(View.GONE);
			mErrorRelativeLayout.setVisibility(View.GONE);
			mChannelSuggestionsListView.setVisibility(View.GONE);
			mNoInternetRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilt from scratch in list order on every call, so unchecking between taps is reflected.
	 * For example, items with ids 1 (checked), 2 (unchecked) and 3 (checked) give [1, 3].
	 */
	private void setChosenChannels()
	{
		chosenChannels = new ArrayList<>();

		for (ChannelSuggestionItem item : mChannelSuggestionItems)
		{
			if (item.isChecked())
			{
				chosenChannels.add(item.getId());
			}
		}
	}

	/**
	 * The request is sent from the dialog's show() override, so it starts only once the dialog is
	 * on screen. The dialog is not cancelable while the request is pending. On false or error the
	 * user stays here with a toast. On true the main screen opens as a new task and this activity
	 * finishes; once a recreated activity has detached this fragment, the user starts from there.
	 */
	private void subscribeToRecommendedChannels()
	{
		// Built before the request and captured as final by the success callback.
		final Intent intent = MyPushMainTabbedActivity.getActivityIntentNewTask(getActivity());

		// With the shared list null or empty the click does nothing, not even the dialog.
		if (mChannelSuggestionItems != null && mChannelSuggestionItems.size() > 0)
		{
			mProgressDialog = new ProgressDialog(getActivity())
			{
				@Override
				public void show()
				{
					super.show();

					// Tagged with TAG rather than this fragment, so cancelAll(this) in
					// onDestroyView does not cancel a pending subscription.
					MyPushServicesHelper.subscribeToChannels(new UserSubscriptionsDto(chosenChannels), new Response.Listener<Boolean>()
					{
						@Override
						public void onResponse(Boolean response)
						{
							// Both callbacks dismiss the dialog first, since it cannot be
							// cancelled by the user.
							mProgressDialog.dismiss();

							// A false result is handled like a network error: a toast, and the
							// user stays on this screen.
							if (!response)
							{
								// isAdded guards getActivity and getString in case the fragment
								// left its activity while the request was pending.
								if (ChannelSuggestionsFragment.this.isAdded())
								{
									Toast.makeText(ChannelSuggestionsFragment.this.getActivity(),
											getString(R.string.suggestions_activity_subscribe_error), Toast.LENGTH_LONG).show();
								}
							}
							else if (ChannelSuggestionsFragment.this.isAdded())
							{
								getActivity().startActivity(intent);
								getActivity().finish();
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							mProgressDialog.dismiss();
							if (ChannelSuggestionsFragment.this.isAdded())
							{
								Toast.makeText(ChannelSuggestionsFragment.this.getActivity(),
										getString(R.string.suggestions_activity_subscribe_error), Toast.LENGTH_LONG).show();
							}
						}
					}, TAG);
				}
			};

			mProgressDialog.setMessage(getResources().getString(R.string.subscribe_channels_loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	/**
	 * Swaps the shared list, ends the loading state and shows the list view over a new adapter on
	 * that list; before the view exists, initView shows the list when it comes.
	 */
	public void updateSuggestionsList(ArrayList<ChannelSuggestionItem> recommendedChannels)
	{
		mChannelSuggestionItems = recommendedChannels;
		isLoadingSuggestions = false;
		if (mAdapter == null)
		{
			return;
		}
		// Built from the list view's context because the container is not kept; a new adapter is
		// needed because the old one still wraps the previous list.
		mAdapter = new ChannelSuggestionItemArrayAdapter(mChannelSuggestionsListView.getContext(),
				R.layout.v2_fragment_channel_suggestion_item, mChannelSuggestionItems);
		mChannelSuggestionsListView.setAdapter(mAdapter);
		mNoInternetRelativeLayout.setVisibility(View.GONE);
		mPreloaderRelativeLayout.setVisibility(View.GONE);
		mErrorRelativeLayout.setVisibility(View.GONE);
		mChannelSuggestionsListView.setVisibility(View.VISIBLE);
	}
}
