/*
 * Shows a tabbed picker of contacts and groups that opens a chat with the chosen entry and passes
 * on any content the activity was started with. onCreate reads a string share list and the
 * sharedText, txtDocUri, imageUri and pushImage/pushBody extras into fields. onContactSelected and
 * onContactGroupSelected copy those fields into the chat intent, blank them and start the chat.
 * Text typed into the toolbar SearchView is sent to each fragment from the fragment manager that
 * implements IFragmentSearchable, and kept across recreation under the "query" key. The refresh
 * item shows a progress view while LocalContactsSyncManager reports a sync, and sync callbacks are
 * only received between onResume and onPause.
 */
package br.com.lanbevio.mypush.contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.adapter.ContactsListPagerAdapter;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.contact.model.SelectedContact;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.xmpp.address.Jid;

import java.util.ArrayList;

/**
 * Fragments and the sync manager call back into the activity through the three listener interfaces
 * it implements.
 */
public class ContactsListActivity extends MyPushGenericActivity implements
        OnContactsInteractionListener,
        LocalContactsSyncManager.OnSyncCompletedListener,
        ContactGroupsListFragment.OnContactGroupsInteractionListener
{

    private static final String TAG = "ContactsListActivity";
    private TabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    /**
     * Extra key for the string list; createIntentForShare writes it and onCreate reads it back
     * into shareItemContent.
     */
    public static final String GET_PUSH_CONTEXT = "pushContent";

	/**
	 * True only when the share list is present and non-empty; it picks the share-content chat
	 * intents and makes a selection finish this activity.
	 */
	private boolean hasItemToSend = false;
    /**
     * Current search text, or null when the box is empty; it is saved in onSaveInstanceState and
     * written back into the SearchView when that view detaches.
     */
    private String mSearchTerm;
	/**
	 * Pending content from the launching intent; once forwarded it is set to "", which
	 * TextUtils.isEmpty treats as empty, so a later selection does not send it again.
	 */
	String sharedText;
	/**
	 * Holds either the txtDocUri or the imageUri extra; when both are present the imageUri extra
	 * wins because onCreate reads it later.
	 */
	String imageUri;
	
	Uri dataShared;
	/**
	 * Forwarded only as a pair with pushBody, and both are blanked together after forwarding.
	 */
	String pushImageUri;
	String pushBody;
	/**
	 * Query restored from saved state; it is applied in onCreateOptionsMenu because the SearchView
	 * only exists after the menu is inflated.
	 */
	private String prevSearchTerm;
	boolean pageChanged = false;
	/**
	 * Set when any recognised extra was found; it gates the copying of pending fields into the
	 * chat intent and is reset after every selection.
	 */
	boolean cameFromAnotherApp = false;
	Toolbar toolbar;
	
	Intent intent;

	private ArrayList<String> shareItemContent;
	/**
	 * Null until onCreateOptionsMenu runs, so setRefreshActionButtonState does nothing before
	 * that.
	 */
	MenuItem refreshItem;
	SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		DebugLog.e(TAG, "onCreate");
        setContentView(R.layout.activity_contact_main);
        shareItemContent = getIntent().getStringArrayListExtra(GET_PUSH_CONTEXT);
        // A null or empty list both leave this false, so the activity behaves as a plain contact
        // picker.
        hasItemToSend = shareItemContent != null && shareItemContent.size() > 0;
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new ContactsListPagerAdapter(this, getSupportFragmentManager()));
        // Keeps up to three pages on each side of the current one alive, so those fragments stay
        // in the fragment manager and still get search calls.
        mViewPager.setOffscreenPageLimit(3);
        mSlidingTabLayout = (TabLayout) findViewById(R.id.tabs);
      	mSlidingTabLayout.setupWithViewPager(mViewPager);

        if(savedInstanceState!=null)
            prevSearchTerm = savedInstanceState.getString("query", null);

        ((Button)findViewById(R.id.select_contacts_button)).setVisibility(View.GONE);
		Intent intent = getIntent();
        final Bundle extras = getIntent().getExtras();
        // Each extra is checked on its own, so several kinds of content can be pending at once;
        // each recognised extra shows the same "select a contact" toast.
        if (extras != null) {
            if (intent.hasExtra("sharedText") && extras.getString("sharedText") != null) {
                Toast.makeText(ContactsListActivity.this, R.string.select_a_contact,
                        Toast.LENGTH_LONG).show();
                sharedText = extras.getString("sharedText");
                cameFromAnotherApp = true;
            }

            if (intent.hasExtra("txtDocUri") && extras.getString("txtDocUri") != null) {
                Toast.makeText(ContactsListActivity.this, R.string.select_a_contact,
                        Toast.LENGTH_LONG).show();
                imageUri = extras.getString("txtDocUri");
                cameFromAnotherApp = true;
            }

            if (intent.hasExtra("imageUri") && extras.getString("imageUri") != null) {
                imageUri = extras.getString("imageUri");
                dataShared = Uri.parse(extras.getString("imageUri"));
                cameFromAnotherApp = true;
                Toast.makeText(ContactsListActivity.this, R.string.select_a_contact,
                        Toast.LENGTH_LONG).show();
            }

            // Both keys must exist and both values must be non-null; otherwise neither push field
            // is stored.
            if (intent.hasExtra("pushImage") && intent.hasExtra("pushBody")) {

                if (extras.getString("pushImage") != null &&
                        extras.getString("pushBody") != null) {
                    pushImageUri = extras.getString("pushImage");
                    pushBody = extras.getString("pushBody");
                    cameFromAnotherApp = true;
                    Toast.makeText(ContactsListActivity.this, R.string.select_a_contact,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        DebugLog.e(TAG, "onBackPressed");
        super.onBackPressed();
		finish();
    }
	
	/**
	 * onCreate stores the two values only when both are non-null, and marks the activity as
	 * started from elsewhere.
	 */
	public static Intent createIntentForShareImage(Context context,String uri,String pushBody) {
		Intent result = new Intent(context, ContactsListActivity.class);
		result.putExtra("pushImage", uri);
		result.putExtra("pushBody", pushBody);
		return result;
	}

	/**
	 * A non-empty list makes a selection open the share-content chat and close this picker.
	 */
	public static Intent createIntentForShare(Context context,ArrayList<String> value) {
		Intent result = new Intent(context, ContactsListActivity.class);
		result.putStringArrayListExtra(GET_PUSH_CONTEXT, value);
		return result;
	}	
 
	public boolean onCreateOptionsMenu(Menu menu) {
        DebugLog.e(TAG, "onCreateOptionsMenu");

        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.contact_search, menu);
        // The refresh item is captured here so later sync state changes can swap its action view.
        refreshItem = menu.findItem(R.id.airport_menuRefresh);
        Boolean isSyncing = LocalContactsSyncManager.getInstance().isSyncing();
        setRefreshActionButtonState(isSyncing);
        // Starts a sync for the current account's bare address unless one is already running or
        // the manager's static flag says contacts were already synced.
        if(!isSyncing && !LocalContactsSyncManager.alreadySyncedContactsInThisExcecution)
        {
            LocalContactsSyncManager.getInstance().requestSync(
                    Jid.getBareAddress(XmppManager.getCurrentXmppAccount()));
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        if(prevSearchTerm!=null)
        {
            // Passing false sets the text without submitting; setIconified(false) expands the view
            // so the restored query is visible.
            searchView.setQuery(prevSearchTerm, false);
            searchView.setIconified(false);
        }
        // Set the listeners to be notified any time the search changes
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering happens on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // An empty box is stored as null so saving and re-expanding skip it, but fragments
                // still receive the raw text, including "", so they can clear their filter.
                mSearchTerm = !TextUtils.isEmpty(newText) ? newText : null;
                FragmentManager fm = getSupportFragmentManager();
                ArrayList<Fragment> fragmentList = (ArrayList<Fragment>) fm.getFragments();

                if (fragmentList != null) {
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof IFragmentSearchable){
                            ((IFragmentSearchable) fragment).searchFor(newText);
                        }
                    }
                }
                return true;
            }
        });
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewDetachedFromWindow(View arg0)
            {
                // When the view detaches while a term is set, the query is written back and the
                // view is re-expanded, so the last search is not lost.
                if(mSearchTerm!=null) {
                    pageChanged = false;
                    searchView.setQuery(mSearchTerm, false);
                    searchView.setIconified(false);
                }
            }

            @Override
            public void onViewAttachedToWindow(View arg0)
            {
            }
        });

         return true;
    }
  
    @Override
	protected void onResume() {
		super.onResume();
		// Sync state may have changed while paused, because the listener is removed in onPause.
		setRefreshActionButtonState(LocalContactsSyncManager.getInstance().isSyncing());
		LocalContactsSyncManager.getInstance().registerOnSyncCompleted(this);
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause so no sync callbacks reach a paused activity.
		LocalContactsSyncManager.getInstance().removeOnSyncCompleted(this);
		super.onPause();
	}
 
     //ActionBar
  @Override 
  public boolean onOptionsItemSelected(final MenuItem item) {
      // Home and refresh count as handled; every other item goes to the superclass.
      boolean result = true;
      switch (item.getItemId())
      {
          case android.R.id.home:
              this.finish();
              break;
          case R.id.airport_menuRefresh:
              // Avatars are refreshed before the sync request; afterwards the button shows
              // progress only if the manager reports a sync still running.
              AbstractContactContentInflater.refreshAvatars();
              LocalContactsSyncManager.getInstance().requestSync(
                      Jid.getBareAddress(XmppManager.getCurrentXmppAccount()));
              setRefreshActionButtonState(LocalContactsSyncManager.getInstance().isSyncing());
              break;
          default:
              result = super.onOptionsItemSelected(item);
              break;
      }

      return result;

  }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only a non-empty query is saved, so prevSearchTerm stays null otherwise.
        if(!TextUtils.isEmpty(mSearchTerm)) outState.putString("query", mSearchTerm);
    }

    @Override
    public boolean onContactSelected(Fragment current, SelectedContact contact)
    {
        // A chat is opened only for a contact with a user name and a positive id; anything else
        // shows the load error toast.
        if(!TextUtils.isEmpty(contact.getUserName()) && contact.getId() > 0)
            {
	        		Bundle bundle =new Bundle();
            	// With a share list, the chat is built with that content and this picker finishes,
            	// so going back does not return to it.
            	if(hasItemToSend) {
                    Intent chatIntent = ContactChatViewer.createShareContentIntent(this,
                            XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(contact.getUserName()),
                            shareItemContent);    
                    
                // Pending extras go into one bundle, and each field is blanked after copying so
                // the same content is never forwarded twice.
                if (cameFromAnotherApp) {
                    
                    if (!TextUtils.isEmpty(sharedText)) {
                        bundle.putString("sharedText", sharedText);
                        sharedText = "";
                    }
                    
                    if (!TextUtils.isEmpty(imageUri)) {
                        bundle.putString("imageUri", imageUri.toString());
                        imageUri = "";
                    }
                    
                    if (pushImageUri != "" && pushImageUri != null && pushBody != "" && pushBody != null) {
                        bundle.putString("pushImage", pushImageUri.toString());
                        bundle.putString("pushBody", pushBody.toString());
                        pushBody = "";
                        pushImageUri = "";
                    }
                }
                
                // The bundle is added even when empty; then no extra keys are added.
                chatIntent.putExtras(bundle);
                    
                    cameFromAnotherApp = false;
                    startActivity(chatIntent);
                    finish();
            	}else{
                    Intent chatIntent = ContactChatViewer.createIntent(this,
                            XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(contact.getUserName()));
                    
                    if (cameFromAnotherApp) {
                        
                        if (!TextUtils.isEmpty(sharedText)) {
                            bundle.putString("sharedText", sharedText);
                            sharedText = "";
                        }
                        
                        if (!TextUtils.isEmpty(imageUri)) {
                            bundle.putString("imageUri", imageUri.toString());
                            imageUri = "";
                        }
                        
                        if (pushImageUri != "" && pushImageUri != null && pushBody != "" && pushBody != null) {
                            bundle.putString("pushImage", pushImageUri.toString());
                            bundle.putString("pushBody", pushBody.toString());
                            pushBody = "";
                            pushImageUri = "";
                        }
                    }
                    
                    chatIntent.putExtras(bundle);

            		cameFromAnotherApp = false;
                    startActivity(chatIntent);
            	}

            }
        else
        {
            Toast.makeText(this, R.string.chat_load_error, Toast.LENGTH_SHORT).show();
        }
        // The result is false on every path.
        return false;
    }

    @Override
	public boolean isContactSelected(long id) {
		return false;
	}


	@Override
	public void onSelectionCleared() {
	}

    @Override
    public void onSyncCompleted(String account) {
        setRefreshActionButtonState(LocalContactsSyncManager.getInstance().isSyncing());
    }

    /**
     * While refreshing the item shows the indeterminate progress layout; passing null restores its
     * normal icon.
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        if(refreshItem !=null)
        {
            if (refreshing) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    public void onContactGroupSelected(String groupId, String groupName)
    {
    		// An empty group id cannot be chatted with, so only a toast is shown and the group is
    		// not updated.
    		if(TextUtils.isEmpty(groupId)) {
        	Toast.makeText(this, R.string.group_none_action_available, Toast.LENGTH_SHORT).show();
    		}else{
            // The group's chat address is built from the "G:" prefix plus the group id.
            String group = XmppManager.getXmppPubSubUser("G:" + groupId);
            Bundle bundle =new Bundle(); 
            // The share branch does not check for a current account; the plain branch opens a chat
            // only when one exists.
            if(hasItemToSend)
            {
                Intent chatIntent = ContactChatViewer.createIntentWithShareContent(this,
                        XmppManager.getCurrentXmppAccount(), group, shareItemContent);
                
                if(cameFromAnotherApp){
                if (!TextUtils.isEmpty(sharedText)) {
                    bundle.putString("sharedText", sharedText);
                    sharedText = "";
                }
                
                if (!TextUtils.isEmpty(imageUri)) {
                    bundle.putString("imageUri", imageUri.toString());
                    imageUri = "";
                }
                
                if (pushImageUri != "" && pushImageUri != null && pushBody != "" && pushBody != null) {
                    bundle.putString("pushImage", pushImageUri.toString());
                    bundle.putString("pushBody", pushBody.toString());
                    pushBody = "";
                    pushImageUri = "";
                }
                }
                chatIntent.putExtras(bundle);

                cameFromAnotherApp = false;
                startActivity(chatIntent);
                finish();
            }
            else if(XmppManager.getCurrentXmppAccount() != null)
            {
                Intent chatIntent = ContactChatViewer.createIntent(this,
                        XmppManager.getCurrentXmppAccount(), group);

                if(cameFromAnotherApp){
                if (!TextUtils.isEmpty(sharedText)) {
                    bundle.putString("sharedText", sharedText);
                    sharedText = "";
                }
                if (!TextUtils.isEmpty(imageUri)) {
                    bundle.putString("imageUri", imageUri.toString());
                    imageUri = "";
                }
                
                if (pushImageUri != "" && pushImageUri != null && pushBody != "" && pushBody != null) {
                    bundle.putString("pushImage", pushImageUri.toString());
                    bundle.putString("pushBody", pushBody.toString());
                    pushBody = "";
                    pushImageUri = "";
                }
                }
                chatIntent.putExtras(bundle);

                cameFromAnotherApp = false;
                startActivity(chatIntent);
            }
            // Runs after either branch, including after finish(), since finish does not stop this
            // method.
            LocalContactsSyncManager.getInstance().updateGroupIsNew(Jid.getBareAddress(XmppManager.getCurrentXmppAccount()), groupId);
    		}
    }

    /**
     * Sends a synthetic sync-completed event with the logged-in account to each listening
     * fragment, so they reload without a new sync.
     */
    private void refreshFragments() {

        FragmentManager fm = getSupportFragmentManager();
        ArrayList<Fragment> fragmentList = (ArrayList<Fragment>) fm.getFragments();

        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof LocalContactsSyncManager.OnSyncCompletedListener){
                    ((LocalContactsSyncManager.OnSyncCompletedListener) fragment).onSyncCompleted(XmppManager
                            .getLoggedXmppAccount());
                }
            }
        }
    }
    
    /**
     * Request code matched in onActivityResult.
     */
    static final int IMAGEPICKER_REQUEST = 10;


    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fragments are refreshed only when the image picker request returns RESULT_OK; other
		// results are ignored.
		if(resultCode == Activity.RESULT_OK &&
				requestCode == IMAGEPICKER_REQUEST )
		{
            refreshFragments();
		}		
	}

}
