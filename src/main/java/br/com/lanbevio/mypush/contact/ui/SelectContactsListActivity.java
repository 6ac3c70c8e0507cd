/*
 * Hosts tabbed contact lists and keeps the set of chosen contacts, keyed by id, returning it to
 * the caller as JSON. The starting selection comes from a JSON list in the launch intent or, after
 * recreation, from the saved map. The Select button serializes the chosen contacts and finishes
 * with RESULT_OK, while back finishes with RESULT_CANCELED. Search text is passed to every current
 * fragment that implements IFragmentSearchable. Fragments report taps through onContactSelected,
 * which toggles the contact in the map and redraws the other list fragments.
 */
package br.com.lanbevio.mypush.contact.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.contact.adapter.SelectContactsListPagerAdapter;
import br.com.lanbevio.mypush.contact.model.SelectedContact;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectContactsListActivity extends MyPushGenericActivity implements OnContactsInteractionListener {
	
	public static final String INITIAL_CONTACTS_KEY = "SelectContactsListActivity.InitialContactsKey";
	public static final String SAVED_SELECTED_CONTACTS_KEY = "SelectContactsListActivity.SavedSelectedContactsKey";
	public static final String SELECTED_CONTACTS_RESULT_KEY = "SelectContactsListActivity.SelectedContactsResultKey";
	private static final String TAG = "SelectContactsListActivity";
	
	private String mSearchTerm;
	private String prevSearchTerm;
    private ViewPager mViewPager;
    private TabLayout mSlidingTabLayout;
    /**
     * Keyed by contact id, so a contact is held once even if it appears in several tabs. HashMap
     * keeps no order.
     */
    private HashMap<Long, SelectedContact> selectedContacts = new HashMap<Long, SelectedContact>();
	MenuItem refreshItem;
	SearchView searchView;
	Toolbar toolbar;
    boolean pageChanged = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button selectButton = (Button) findViewById(R.id.select_contacts_button);
        selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				// Only the map's values are sent back, as a JSON array of contacts.
				String jsonParse = new Gson().toJson(selectedContacts.values());
                returnIntent.putExtra(SELECTED_CONTACTS_RESULT_KEY, jsonParse);
				
				setResult(RESULT_OK, returnIntent);	
		        finish();
			}
        });
        
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new SelectContactsListPagerAdapter(this, getSupportFragmentManager()));
        mSlidingTabLayout = (TabLayout) findViewById(R.id.tabs);
        mSlidingTabLayout.setupWithViewPager(mViewPager);
		
		if(savedInstanceState != null) {
			// Kept until the menu exists, then put back into the search view in
			// onCreateOptionsMenu.
			prevSearchTerm = savedInstanceState.getString(SearchManager.QUERY, null);
	        
	        String savedData = savedInstanceState.getString(SAVED_SELECTED_CONTACTS_KEY);
	        if(savedData != null) {
		        Gson gson = new GsonBuilder().create();
		        Type type = new TypeToken<HashMap<Long, SelectedContact>>(){}.getType();
		        // Reads back the whole map saved by onSaveInstanceState; Gson converts the JSON
		        // string keys back to Long.
		        selectedContacts = gson.fromJson(savedData, type);
	        }
		}
		else {
			// The intent extra is a JSON list, not a map. Contacts sharing an id collapse into one
			// entry, and the last one wins.
			String data = getIntent().getStringExtra(INITIAL_CONTACTS_KEY);
			if(data!= null) {
		        Gson gson = new GsonBuilder().create();
		        Type type = new TypeToken<ArrayList<SelectedContact>>(){}.getType();
		        ArrayList<SelectedContact> contacts = gson.fromJson(data, type);
		        
		        for(SelectedContact contact: contacts) {
		        	selectedContacts.put(contact.getId(), contact);
		        }
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contact_search, menu);
		refreshItem = menu.findItem(R.id.airport_menuRefresh);
		refreshItem.setVisible(false);
	    MenuItem searchItem = menu.findItem(R.id.action_search);
	    searchView = (SearchView) searchItem.getActionView();
	    
	    // A restored query is shown in an expanded search view without submitting it.
	    if(prevSearchTerm != null) {
    		searchView.setQuery(prevSearchTerm, false);
    		searchView.setIconified(false);
	    }

	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

	        @Override
	        public boolean onQueryTextSubmit(String s) {
	            // Returning false leaves submit handling to the SearchView's default behavior.
	            return false;
	        }

	        @Override
	        public boolean onQueryTextChange(String newText) {

	        	// Only the activity's copy is normalized; fragments receive the raw text and
	        	// normalize it themselves.
	        	mSearchTerm = (!TextUtils.isEmpty(newText)) ? newText : null;

	    		FragmentManager fm = getSupportFragmentManager();
	    		ArrayList<Fragment> fragmentList = (ArrayList<Fragment>) fm. getFragments();
	    		if (fragmentList != null) {
	                for(Fragment fragment : fragmentList) {
	                    if(fragment instanceof IFragmentSearchable) {
	                    	((IFragmentSearchable)fragment).searchFor(newText);
	                    }
	                }
	            }
	        	return true;
	        }
	    });
	    
	    searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			
			@Override
			public void onViewDetachedFromWindow(View v) {
					// When the search view detaches while a term is active, the query is set again
					// and the view kept expanded.
					if(mSearchTerm != null) {
						pageChanged = false;
			    		searchView.setQuery(mSearchTerm, false);
			    		searchView.setIconified(false);
					}
			}
			
			@Override
			public void onViewAttachedToWindow(View v) {
				
			}
		});
	    return true;
	}

	 @Override
	 protected void onResume() {
	        super.onResume();
	 }
	 
	 @Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	    public void onBackPressed() {
	 		// The canceled result is set before finishing so the caller sees no selection.
	 		setResult(RESULT_CANCELED,null);
	        finish();
	        super.onBackPressed();
	    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		// Returns true for every item, marking each one as handled.
		return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!TextUtils.isEmpty(mSearchTerm)) {
			outState.putString(SearchManager.QUERY, mSearchTerm);
		}
		// The whole id-keyed map is saved, unlike the Select button, which sends only the values.
		String jsonParse = new Gson().toJson(selectedContacts);
        outState.putString(SAVED_SELECTED_CONTACTS_KEY, jsonParse);
	}

    @Override
    public boolean onContactSelected(Fragment current, SelectedContact contact) {
    	boolean selected = false;
        // An id of -1 is refused with a toast and reported as not selected.
        if (contact.getId() == -1) {
			Toast.makeText(this, getString(R.string.group_association_validation), Toast.LENGTH_SHORT).show();
		}
		else
		{
	    	if(!selectedContacts.containsKey(contact.getId()))
	    	{
	    		selectedContacts.put(contact.getId(), contact);
	    		selected = true;
	    	}
	    	else
	    	{
	    		// A selected contact that can't be removed stays in the map; returning true keeps
	    		// its row marked selected.
	    		if(!selectedContacts.get(contact.getId()).canRemove())
	    		{
	    			Toast.makeText(this, getString(R.string.group_remotion_validation), Toast.LENGTH_SHORT).show();
	    			return true;
	    		}
	    		
	    		selectedContacts.remove(contact.getId());
	    		selected = false;
	    	}
            // Other list fragments are redrawn so rows for the same contact in other tabs match.
            // The calling fragment is skipped because it restyles the tapped row itself.
            FragmentManager fm = getSupportFragmentManager();
            ArrayList<Fragment> fragmentList = (ArrayList<Fragment>) fm.getFragments();
            if (fragmentList != null) {
                for(Fragment fr : fragmentList) {
                    if(fr != current && fr instanceof ListFragment) {
                    	((ListFragment)fr).getListView().invalidateViews();
                    }
                }
            }
		}
        
        return selected;
    }

	@Override
	public void onSelectionCleared() {
		
	}

	@Override
	public boolean isContactSelected(long contactId) {
		// Selection is checked by id alone.
		return selectedContacts.containsKey(contactId);
	}
}
