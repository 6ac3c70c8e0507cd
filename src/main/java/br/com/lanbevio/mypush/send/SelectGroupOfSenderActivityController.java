/*
 * Drives the group picker: it restores the caller's earlier selection, loads groups page by page
 * from the web service and keeps the chosen groups in groupOfSenders. The constructor parses the
 * selection JSON and requests page 0 with no filter. Each response appends up to PAGE_SIZE groups
 * to the adapter, marking those already selected by id. The paging state (currentPage,
 * currentSearchText, loading, hasMore) is shared by the listeners: onScroll asks for the next page
 * at the end of the list, a page shorter than PAGE_SIZE ends paging, and a text change cancels
 * tagged requests and restarts from page 0. Item clicks toggle a group in or out of the selection,
 * which the activity returns.
 */
package br.com.lanbevio.mypush.send;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.contact.ContactWebServiceHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupOfSenderActivityController implements TextWatcher, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
    private SelectGroupOfSenderActivity activity;

    // Constants
    static final String GROUP_OF_SENDERS_LIST_KEY = "groupOfSendersListKey";
    /**
     * The live selection; entries are matched by group id, not by object identity.
     */
    public ArrayList<GroupItem> groupOfSenders;
    /**
     * Every search request carries this tag so onTextChanged can cancel requests still pending.
     */
    private String SearchVolleyTag ="GroupOfContactsSearch";
    private long channelId;
    private int currentPage = 0;
    private String currentSearchText = "";
    /**
     * Set when a scroll starts a page load and cleared by either listener, so only one page
     * request is in flight from scrolling.
     */
    private boolean loading = false;
    /**
     * Set to false once a response holds fewer than PAGE_SIZE items; reset to true on each new
     * search.
     */
    private boolean hasMore = true;
    static final int PAGE_SIZE = 30;

    public SelectGroupOfSenderActivityController(SelectGroupOfSenderActivity selectGroupOfSenderActivity, long idChannel,
                                                 String currentGroupOfUsersSelected) {
        this.activity = selectGroupOfSenderActivity;
        this.channelId = idChannel;
        groupOfSenders = new ArrayList<GroupItem>();
        // A null extra leaves the selection empty; on a JSON error the groups parsed before the
        // failure are kept.
        if(currentGroupOfUsersSelected != null){
            try {
                JSONArray correntGroupOfUsers = new JSONArray(currentGroupOfUsersSelected);
                Gson gson = new Gson();
                for(int i = 0; i<correntGroupOfUsers.length();i++){
                    JSONObject obj = correntGroupOfUsers.getJSONObject(i);
                    GroupItem alreadySelected = gson.fromJson(obj.toString(), GroupItem.class);
                    this.groupOfSenders.add(alreadySelected);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The first page is requested without a filter as soon as the controller exists.
        requestGroupOfContacts("");
    }

    public SelectGroupOfSenderActivity getActivity() {
        return activity;
    }

    public void requestGroupOfContacts(String toSearch) {
        // Remembered so scroll paging keeps asking for the same query.
        this.currentSearchText = toSearch;
        if(activity.nothingFound.getVisibility() == View.VISIBLE)
            activity.nothingFound.setVisibility(View.GONE);

        // The page index and PAGE_SIZE go with the request, along with the user id from
        // UserDbHelper and the tag used for cancelling.
        ContactWebServiceHelper.searchGroupOfContact(activity, UserDbHelper.getUser().getId(),
                this.channelId, toSearch, this.currentPage, (long) PAGE_SIZE, false, this.searchGroupOfContactSuccessListener1,
                this.serachContactErrorListener1, this.SearchVolleyTag);
    }


    Response.Listener<String> searchGroupOfContactSuccessListener1 = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONArray responseParsed = new JSONArray(response);
                // With PAGE_SIZE 30, a page of 30 keeps paging on, while a page of 12 marks the
                // end.
                if(responseParsed.length() <  PAGE_SIZE){
                    hasMore = false;
                }
                for(int i = 0; i < responseParsed.length(); i++){
                    JSONObject obj = responseParsed.getJSONObject(i);
                    GroupItem newGroup = createnewGroup(obj);
                    // Entries missing id, userId or name are skipped instead of failing the whole
                    // page.
                    if(newGroup == null)
                        continue;
                    // Groups already in the selection come back marked as selected, so highlights
                    // survive paging and new searches.
                    for(int j =0; j<groupOfSenders.size(); j++){
                        GroupItem alreadySelected = groupOfSenders.get(j);
                        if(alreadySelected.getId() ==  newGroup.getId())
                            newGroup.setSelected(true);
                    }
                    activity.getGroupOfUserListAdapter().add(newGroup);
                }
                activity.getGroupOfUserListAdapter().notifyDataSetChanged();
                // Hides the dialog used for scroll paging and the bar used for a new search,
                // whichever is showing.
                if (activity.progress.isShowing())
                    activity.progress.dismiss();
                if(activity.progressBar.getVisibility() == View.VISIBLE)
                    activity.progressBar.setVisibility(View.GONE);
                loading = false;
                // The empty label shows only when the adapter holds no items after a response.
                if(activity.getGroupOfUserListAdapter().isEmpty())
                    activity.nothingFound.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private GroupItem createnewGroup(JSONObject obj) {
            GroupItem item = null;
            try{
                item = new GroupItem();
                long id = obj.getLong("id");
                long userId = obj.getLong("userId");
                String name = obj.getString("name");
                item.setId(id);
                item.setUserId(userId);
                item.setName(name);
            } catch(JSONException e){
                e.printStackTrace();
                item = null;
            }
            return item;
        }
    };

    /**
     * Shows a toast and hides both progress indicators.
     */
    AuthErrorListener serachContactErrorListener1 = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            Toast.makeText(activity, R.string.default_error_2, Toast.LENGTH_LONG).show();
            if (activity.progress.isShowing())
                activity.progress.dismiss();
            if(activity.progressBar.getVisibility() == View.VISIBLE)
                activity.progressBar.setVisibility(View.GONE);
            // Clearing loading lets the next scroll to the end request the same page again.
            if(currentPage > 0)
                currentPage--;
            loading =false;
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String currentText = s.toString();
        // Cancelling first keeps a late response for an old query from being appended to the new
        // list.
        VolleyHelper.getRequestQueue().cancelAll(SearchVolleyTag);
        // Empty text reloads the unfiltered list, two or more characters start a filtered search,
        // and a single character leaves the current list as it is.
        if(currentText.equals("")) {
            hasMore = true;
            currentPage = 0;
            activity.getGroupOfUserListAdapter().cleanItems();
            activity.progressBar.setVisibility(View.VISIBLE);
            requestGroupOfContacts("");
        }
        else{
            if(currentText.length()>=2){
                hasMore = true;
                currentPage = 0;
                activity.getGroupOfUserListAdapter().cleanItems();
                activity.progressBar.setVisibility(View.VISIBLE);
                requestGroupOfContacts(currentText);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end is reached when the last visible row is the last item, e.g. first 20, visible
        // 10, total 30 gives 30 >= 30; an empty list never triggers a load.
        if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && (totalItemCount > 0)) {
            if(!loading && hasMore) {
                this.activity.progress.show();
                loading = true;
                this.currentPage++;
                requestGroupOfContacts(this.currentSearchText);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles by id: an unselected group is added and shaded light gray, a selected one is
        // removed and turned white.
        GroupItem toSend = activity.getGroupOfUserListAdapter().getItem(position);
        int indexOf = PushSendActivityController.findGroupById(groupOfSenders, toSend);
        if(indexOf < 0){
            groupOfSenders.add(toSend);
            view.setBackgroundColor(Color.LTGRAY);
            toSend.setSelected(true);
        }else{
            groupOfSenders.remove(indexOf);
            view.setBackgroundColor(Color.WHITE);
            toSend.setSelected(false);
        }
    }



    /**
     * Returns the live list, not a copy, so the activity serializes the current selection.
     */
    public ArrayList<GroupItem> getgroupOfSenders() {
        return groupOfSenders;
    }

    public void setgroupOfSenders(ArrayList<GroupItem> groupOfSenders) {
        this.groupOfSenders = groupOfSenders;
    }
}
