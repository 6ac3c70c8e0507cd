/*
 * Shows a paged list of remote contacts fetched from a web service, optionally filtered by a
 * search term, and reports row taps to the hosting activity. requestContacts cancels any pending
 * search under the same Volley tag and asks for the current page. The success listener parses the
 * JSON array, appends it to the adapter and advances currentPage; an empty page clears hasMore.
 * The scroll listener requests the next page once the last row is on screen, and searchFor and
 * clearSearch reset paging before requesting page zero again. The loading flag drives the progress
 * views and stops the scroll listener from issuing overlapping requests.
 */
package br.com.lanbevio.mypush.contact.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.contact.ContactWebServiceHelper;
import br.com.lanbevio.mypush.contact.adapter.RemoteContactsListAdapter;
import br.com.lanbevio.mypush.contact.model.SearchContactDTO;
import br.com.lanbevio.mypush.contact.model.SelectedContact;
import br.com.lanbevio.mypush.contact.model.UserItemDTO;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.DateDeserializer;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemoteContactsListFragment extends ListFragment implements IFragmentSearchable, AdapterView.OnItemClickListener {
	/**
	 * Static, so one value is shared by every instance of this fragment and outlives any single
	 * instance; null means no filter.
	 */
	public static String mSearchTerm;
	/**
	 * Groups this fragment's Picasso image loads so scrolling and pause/resume can stop or restart
	 * them together.
	 */
	public final Object PICASSO_TAG = new Object();
	private static final String TAG = "RemoteContactsListFragment";
	/**
	 * Every new request first cancels all queued requests with this tag, so only the newest search
	 * is left pending.
	 */
	private static final String SearchVolleyTag = TAG;
    private static final String STATE_INITIAL_SHOW_INVITE = "br.com.lanbevio.mypush.contact.ui.RemoteContactsListFragment.INITIAL_SHOW_INVITE";
    private static final String STATE_PREVIOUSLY_SHOW_INVITE = "br.com.lanbevio.mypush.contact.ui.RemoteContactsListFragment.SHOW_INVITE";
	private RemoteContactsListAdapter mAdapter;
	private OnContactsInteractionListener mOnContactSelectedListener;
	private ProgressDialog progress;
	private RelativeLayout relativeProgressBar;
	private ProgressBar waitingList;
    /**
     * Set only after the first successful response; until then onCreate and setMenuVisibility may
     * start a load.
     */
    private boolean didRequestContactsFirstTime;
    private LinearLayout inviteButtonEmpty, inviteLayout;
	 //infinite scroll
	 private int currentPage = 0;
	 private final int PAGE_SIZE = 50;
	 /**
	  * Cleared when the server returns an empty page; reset to true whenever the search is reset.
	  */
	 private boolean hasMore = true;
	 /**
	  * True from requestContacts until the success or error listener runs; it gates
	  * scroll-triggered loads and the progress views.
	  */
	 private boolean loading = false;

    private boolean initialShowInvite, showInvite;

	 public RemoteContactsListFragment() {
	        super();
	 }

	/**
	 * Values passed here are lost if the system recreates the fragment, so onCreate restores them
	 * from the saved state.
	 */
	public RemoteContactsListFragment(final boolean showInvite) {
	        super();
            initialShowInvite = showInvite;
            this.showInvite = showInvite;
	}

	@Override
	public void startSearching() {

	}

	@Override
	public boolean searchFor(String newText) {
		// Empty text becomes null so that "" and null count as the same term. Example: with no
		// current term, an input of "" becomes null and the method returns without making a
		// request.
		newText = (!TextUtils.isEmpty(newText)) ? newText : null;
		if(mSearchTerm == null && newText == null) {
			return true;
		}
		// Typing the same term again does not reload the list.
		if(mSearchTerm != null && mSearchTerm.equals(newText) ) {
			return true;
		}
		mSearchTerm = newText;
        updateShowInviteOptions();
		// Locks on the adapter, as the response listener does, so a reset and an arriving page
		// don't interleave.
		synchronized (mAdapter) {
			mAdapter.clear();
			currentPage = 0;
			hasMore = true;
			requestContacts(false);
		}
		return true;
	}

	@Override
	public void stopSearching() {
		
	}
	
	View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shares a plain-text invitation made of the invite text followed by the current
            // user's name, letting the user pick the app through a chooser.
            Intent invite = new Intent(Intent.ACTION_SEND);
            invite.setType("text/plain");
            invite.putExtra(Intent.EXTRA_TEXT,
            		getResources().getString(R.string.invite_body) + UserDbHelper.getUser().getUserName());
            getActivity().startActivity(Intent.createChooser(invite, getResources().getString(R.string.invite)));
        }
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The adapter receives the activity listener, which onAttach has already assigned because
		// it runs before onCreate.
		mAdapter = new RemoteContactsListAdapter(getActivity(), R.layout.v2_contact_list_item, new ArrayList<UserItemDTO>(), mOnContactSelectedListener, PICASSO_TAG);
        if(savedInstanceState != null) {
            DebugLog.d(TAG, "Getting saved instance of view");
        	initialShowInvite = savedInstanceState.getBoolean(STATE_INITIAL_SHOW_INVITE);
            showInvite = savedInstanceState.getBoolean(STATE_PREVIOUSLY_SHOW_INVITE);
            // searchFor only makes a request when the restored query differs from the current
            // static term.
            searchFor(savedInstanceState.getString(SearchManager.QUERY));
        }
        else if(!didRequestContactsFirstTime) {
            if(getActivity() != null) {
                // A blocking progress dialog is shown only when the fragment is already visible.
                if(isVisible()) {
                    requestContacts(true);
                }
                else {
                    requestContacts(false);
                }
            }
        }
	}

    @Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// When the menu becomes visible and no load has succeeded yet, a load starts with a
		// progress dialog.
		if(menuVisible) {
	        if(!didRequestContactsFirstTime) {
	            if(getActivity() != null) {
	                requestContacts(true);
	            }
	        }
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v2_contact_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view, savedInstanceState);
        // Runs once the views exist, so a load already started in onCreate shows its progress.
        updateProgress();
		createListHeader(view, savedInstanceState);
		initViewActions();
	}

    private void initView(final View view, final Bundle savedInstanceState) {
        relativeProgressBar = (RelativeLayout) view.findViewById(R.id.relativeProgressBar);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is attached here because the list view exists only after onViewCreated.
		setListAdapter(mAdapter);
        updateShowInviteOptions();
	}

	private void createListHeader(View view, Bundle savedInstanceState) {
	}

    private void initViewActions() {
		getListView().setOnItemClickListener(this);
    	
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                 Picasso picasso = Picasso.with(getActivity());
                 // Images load while the list is idle or being dragged and are paused during a
                 // fling.
                 if( scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                     picasso.resumeTag(PICASSO_TAG);
                 }
                 else {
                     picasso.pauseTag(PICASSO_TAG);
                 }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //what is the bottom item that is visible
                //if is the last then reaches end
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if((lastInScreen >= totalItemCount) && (totalItemCount > 0) && (!loading) && (hasMore)){
                    requestContacts(false);
                }
            }
        });
	}

    private void updateShowInviteOptions() {
        // don't show invite extension if searching
        showInvite = TextUtils.isEmpty(mSearchTerm) ? initialShowInvite : false;
        if(inviteLayout != null) {
        	inviteLayout.setVisibility(View.GONE);
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the OnContactsInteractionListener interface. If not, it throws an exception
		try {
			mOnContactSelectedListener = (OnContactsInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
		}
	}

	@Override
	public void onPause() {
		// Image loading is paused before the fragment stops being active and resumed in onResume.
		Picasso.with(getActivity()).pauseTag(PICASSO_TAG);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Picasso.with(getActivity()).resumeTag(PICASSO_TAG);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty term is saved; a missing key restores as null.
		if (!TextUtils.isEmpty(mSearchTerm)) {
			outState.putString(SearchManager.QUERY, mSearchTerm);
		}
		outState.putBoolean(STATE_INITIAL_SHOW_INVITE, initialShowInvite);
        outState.putBoolean(STATE_PREVIOUSLY_SHOW_INVITE, showInvite);
        DebugLog.d(TAG, "Saving instance of view");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position indexes the adapter values directly, because no header row is added to the
		// list.
		UserItemDTO remoteContact = mAdapter.getValues().get(position);
		final String name = remoteContact.firstName + " " + remoteContact.lastName;
		SelectedContact contact = new SelectedContact(remoteContact.userId, name, remoteContact.username, true, false, false, false);
		// The activity decides whether the contact is now selected, and the row background is set
		// to match.
		boolean selected = mOnContactSelectedListener.onContactSelected(this, contact);
		final LinearLayout content = (LinearLayout) v.findViewById(R.id.contact_list_item);
		if(content!=null){
			content.setBackgroundResource(selected ? R.drawable.channel_list_selector_unread : R.drawable.channel_list_selector_read);
		}
	}

	private void onSelectionCleared() {
		mOnContactSelectedListener.onSelectionCleared();
		getListView().clearChoices();
	}

	public String getSearchTerm() {
		return mSearchTerm;
	}

	public boolean clearSearch() {
		if (!TextUtils.isEmpty(mSearchTerm)) {
			// The listener is told only when a search was actually active.
			onSelectionCleared();
		}
		mSearchTerm = null;

		// Same reset as in searchFor, but it reloads the unfiltered list from page 0.
		synchronized (mAdapter) {
			mAdapter.clear();
			currentPage = 0;
			hasMore = true;
			requestContacts(false);
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	 public void requestContacts(boolean showDialog) {
		 // Set before anything else so scroll events can't start a second request while this one
		 // is pending.
		 loading = true;
		 if(showDialog){
			  progress = MyPushAlertDialog.buildProgressDialog(getActivity(), R.string.loading_contacts, R.string.pleaseWait);
			  progress.show();
		 }

		 //abort previous search query request.
		 VolleyHelper.getRequestQueue().cancelAll(SearchVolleyTag);

		 SearchContactDTO searchDTO = new SearchContactDTO();
		 searchDTO.filter = mSearchTerm;
		 searchDTO.userId = UserDbHelper.getUser().getId();
		 // The request asks for PAGE_SIZE contacts from page currentPage, e.g. page 2 with size
		 // 50.
		 searchDTO.page = currentPage;
		 searchDTO.pageSize = PAGE_SIZE;
		 searchDTO.order = "";
		 searchDTO.setAsc();
		 searchDTO.isCount = false;
		 searchDTO.channelId = null;

		 // Shows progress before the asynchronous call, since loading is already true.
		 updateProgress();
		 ContactWebServiceHelper.searchContact(getActivity().getApplicationContext(),
				 								searchDTO,
				 								searchRemoteContactSuccessListener,
				 								searchRemoteContactErrorListener,
				 								SearchVolleyTag);
	 }
	 
	 Response.Listener<String> searchRemoteContactSuccessListener = new Response.Listener<String>() {
		 @Override
		 public void onResponse(String response) {
			 if(progress != null && progress.isShowing()) {
				 progress.dismiss();
			 }
			 try {
				 synchronized (mAdapter) {
					 
					 // The page counter advances before parsing, so it counts every response
					 // received, including one that fails to parse.
					 currentPage ++;
					 final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
	
					 Type type = new TypeToken<List<UserItemDTO>>(){}.getType();
					 List<UserItemDTO> items = gson.fromJson(response.toString(), type);
					 
					 // An empty page is the end signal: it stops further scroll-triggered requests
					 // until the search is reset.
					 if (items.size() > 0) {
						 mAdapter.addAll(items);
					 }
					 if (items.size() == 0) {
						 DebugLog.d(TAG, "All remote contacts data loaded!");
						 hasMore = false;
					 }
					 loading = false;
					 updateProgress();
					 didRequestContactsFirstTime = true;
				 }
			 }
			 catch(Exception ex) {
		         // A parse failure clears loading, hides progress and shows a short error toast.
		         DebugLog.e(TAG, "Unable to load remote contacts data", ex);
		         loading = false;
		         if(getActivity() != null) {
		        	 Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.default_error_2), Toast.LENGTH_SHORT).show();
		         }
		         updateProgress();
		     }
		 }
	 };
	 
	 AuthErrorListener searchRemoteContactErrorListener = new AuthErrorListener() {

		 @Override
		 public void onAuthErrorResponse(VolleyError error) {
			 // Clearing loading lets a later scroll retry. currentPage and hasMore are unchanged,
			 // so the retry asks for the same page.
			 loading =  false;
			 if(progress != null) {
				 progress.dismiss();
			 }
			 if(getActivity() != null) {
				 Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.default_error_2), Toast.LENGTH_SHORT).show();
			 }
			 updateProgress();
		 }
	 };

    public void updateProgress() {
        // Null checks are needed because requestContacts can run from onCreate, before the views
        // exist.
        if(waitingList != null) {
        	waitingList.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if(relativeProgressBar != null) {
            relativeProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

}
