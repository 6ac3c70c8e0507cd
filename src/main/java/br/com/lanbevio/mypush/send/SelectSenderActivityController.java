/*
 * Drives the sender picker: it pages contacts from a web service, filters them by the typed text
 * and keeps the list of selected senders. The constructor seeds senders from the caller's JSON and
 * requests page 0. onScroll asks for the next page when the end of the list is reached,
 * onTextChanged cancels pending requests and restarts at page 0 with a new filter, and onItemClick
 * toggles selection. The success listener appends each page to the activity's adapter and marks
 * rows whose user id is already in senders, while loading, hasMore and currentPage gate further
 * paging.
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
import br.com.lanbevio.mypush.contact.model.SearchContactDTO;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSenderActivityController implements TextWatcher, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Every search request carries this tag so onTextChanged can cancel all pending ones before
     * starting a new query.
     */
    private static final Object VOLLEY_TAG = new Object();

    static final int PAGE_SIZE = 30;

    static final String SENDERS_LIST_KEY = "SendersListKey";

    private int currentPage = 0;

    /**
     * True between a scroll-triggered request and its response, so onScroll does not ask for the
     * same page twice.
     */
    private boolean loading = false;

    /**
     * Cleared when a page comes back short; set back to true for each new query.
     */
    private boolean hasMore = true;

    /**
     * Remembered so scroll-triggered pages use the same filter as the first page.
     */
    private String currentFilter = "";

    private SelectSenderActivity activity;

    Response.Listener<String> serachContactSuccessListener1 = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {


                JSONArray responseParsed = new JSONArray(response);

                // A page shorter than PAGE_SIZE is the last one: 12 items against PAGE_SIZE 30
                // clears hasMore, while a final page of exactly 30 leaves it set, so one more
                // request comes back empty and clears it then.
                if (responseParsed.length() < PAGE_SIZE) {
                    hasMore = false;
                }

                for (int i = 0 ; i < responseParsed.length() ; i++) {
                    JSONObject obj = responseParsed.getJSONObject(i);
                    UserItem newUser = createNewUser(obj);
                    // Objects missing any expected field come back null and are skipped rather
                    // than aborting the page.
                    if (newUser == null) {
                        continue;
                    }
                    // Rows for users already chosen are flagged selected so the adapter draws them
                    // highlighted; matching is by user id.
                    for (int j = 0 ; j < senders.size() ; j++) {
                        UserItem alreadySelected = senders.get(j);
                        if (alreadySelected.getUserId() == newUser.getUserId()) {
                            newUser.setSelected(true);
                        }
                    }
                    activity.getUserListAdapter().add(newUser);
                }

                activity.getUserListAdapter().notifyDataSetChanged();


                if (activity.progress.isShowing()) {
                    activity.progress.dismiss();
                }
                if (activity.progressBar.getVisibility() == View.VISIBLE) {
                    activity.progressBar.setVisibility(View.GONE);
                }


                loading = false;

                // Checks the whole list, not just this page, so the message only appears when
                // nothing at all has loaded.
                if (activity.getUserListAdapter().isEmpty()) {
                    activity.nothingFound.setVisibility(View.VISIBLE);
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private UserItem createNewUser(JSONObject obj) {
            UserItem user;
            try {
                user = new UserItem();


                // Each get call throws JSONException when its key is missing, and the catch below
                // turns that into a null result.
                long id = obj.getLong("id");
                long userId = obj.getLong("userId");
                long myPushUserId = obj.getLong("myPushUserId");
                String firtsName = obj.getString("firstName");
                String lastName = obj.getString("lastName");
                String email = obj.getString("email");
                String cpf = obj.getString("cpf");
                String phone = obj.getString("phone");
                long groupContactId = obj.getLong("groupContactId");
                long contactId = obj.getLong("contactId");
                int contactType = obj.getInt("contactType");
                String username = obj.getString("username");

                user.setFirstName(firtsName);
                user.setLastName(lastName);
                user.setContactType(contactType);
                user.setId(id);
                user.setUserId(userId);
                user.setGroupContactId(groupContactId);
                user.setCpf(cpf);
                user.setEmail(email);
                user.setPhone(phone);
                user.setUsername(username);
                user.setContactId(contactId);
                user.setMyPushUserId(myPushUserId);

            } catch (JSONException e) {
                e.printStackTrace();
                user = null;
            }

            return user;
        }
    };

    AuthErrorListener serachContactErrorListener1 = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            Toast.makeText(activity,
                    R.string.default_error_2,
                    Toast.LENGTH_LONG).show();

            if (activity.progress.isShowing()) {
                activity.progress.dismiss();
            }
            if (activity.progressBar.getVisibility() == View.VISIBLE) {
                activity.progressBar.setVisibility(View.GONE);
            }

            // Clearing the flag lets a later scroll to the bottom request the same page again.
            if (currentPage > 0) {
                // Rolls back the increment made in onScroll so the failed page number is asked for
                // again; page 0 stays 0 since the first request never incremented it.
                currentPage--;
            }
            loading = false;
        }
    };

    private long channelId;

    public ArrayList<UserItem> senders;

    public SelectSenderActivityController(SelectSenderActivity activity, long channelId, String jsonArray) {
        this.activity = activity;
        this.channelId = channelId;
        senders = new ArrayList<>();
        // With no JSON the selection starts empty; on malformed JSON, entries parsed before the
        // error stay in senders.
        if (jsonArray != null) {
            JSONArray currentUsers = null;
            try {
                currentUsers = new JSONArray(jsonArray);
                Gson gson = new Gson();

                for (int i = 0 ; i < currentUsers.length(); i++) {
                    JSONObject obj = currentUsers.getJSONObject(i);
                    UserItem alreadySelected = gson.fromJson(obj.toString(), UserItem.class);
                    senders.add(alreadySelected);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs during construction, so the activity's views must already exist.
        requestContacts("");
    }


    public SelectSenderActivity getActivity() {
        return activity;
    }

    public void requestContacts(String toSearch) {

        if (activity.nothingFound.getVisibility() == View.VISIBLE) {
            activity.nothingFound.setVisibility(View.GONE);
        }

        SearchContactDTO searchDTO = new SearchContactDTO();
        searchDTO.filter = toSearch;
        currentFilter = toSearch;
        // The id of the logged-in user, read from the local user store.
        searchDTO.userId = UserDbHelper.getUser().getId();
        searchDTO.page = currentPage;
        searchDTO.pageSize = PAGE_SIZE;
        searchDTO.order = "";
        searchDTO.setAsc();
        searchDTO.isCount = false;
        searchDTO.channelId = this.channelId;
        ContactWebServiceHelper.searchContact(getActivity(), searchDTO, serachContactSuccessListener1 ,serachContactErrorListener1, VOLLEY_TAG);
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Fires once the last row is visible: with firstVisibleItem 20, visibleItemCount 10 and
        // totalItemCount 30, 20 + 10 >= 30 holds and page 1 is requested. totalItemCount > 0 keeps
        // an empty list from paging.
        if ((firstVisibleItem + visibleItemCount >= totalItemCount) && (totalItemCount > 0) && (!loading) && (hasMore)) {
            activity.progress.show();
            loading = true;
            currentPage++;
            requestContacts(currentFilter);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        UserItem toSend = activity.getUserListAdapter().getItem(position);
        // A negative index means the user is not yet selected; the toggle updates both senders and
        // the item's flag so the row keeps its colour when redrawn.
        int indexOf = PushSendActivityController.findById(this.senders, toSend);
        if (indexOf < 0) {
            this.senders.add(toSend);
            view.setBackgroundColor(Color.LTGRAY);
            toSend.setSelected(true);
        } else {
            this.senders.remove(indexOf);
            view.setBackgroundColor(Color.WHITE);
            toSend.setSelected(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String currentText = s.toString();

        // Cancelling first keeps responses for the old filter from being appended after the list
        // is cleared.
        VolleyHelper.getRequestQueue().cancelAll(VOLLEY_TAG);
        // Empty text restores the unfiltered list, a single character does nothing beyond the
        // cancel, and two or more characters start a filtered search from page 0.
        if (currentText.equals("")) {
            hasMore = true;
            currentPage = 0;
            activity.getUserListAdapter().cleanItems();
            activity.progressBar.setVisibility(View.VISIBLE);
            requestContacts("");
        } else if (currentText.length() >= 2) {
            hasMore = true;
            currentPage = 0;
            activity.getUserListAdapter().cleanItems();
            activity.progressBar.setVisibility(View.VISIBLE);
            requestContacts(currentText);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    public ArrayList<UserItem> getSenders() {
        return senders;
    }

    /**
     * Replaces the list reference, discarding the selection parsed in the constructor.
     */
    public void setSenders(ArrayList<UserItem> senders) {
        this.senders = senders;
    }
}
