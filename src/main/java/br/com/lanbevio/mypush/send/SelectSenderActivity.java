/*
 * Hosts a searchable, paged contact list from which the user picks message senders, then hands the
 * picks back to the calling activity. onCreate reads the channel id and a JSON string of
 * already-chosen senders from the launching intent, builds the views, and only then creates the
 * controller, which handles scrolling, typing and taps and fetches the contacts. The accept menu
 * action turns the controller's current selection into JSON and returns it as the activity result.
 */
package br.com.lanbevio.mypush.send;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.util.ToolbarConfiguration;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SelectSenderActivity extends ActionBarActivity{

    private ListView sendersListView;

    private ArrayList<UserItem> contacts;

    private UserListAdapter sendersArrayAdapter;

    private EditText contactSearch;

    private SelectSenderActivityController controller;

    TextView nothingFound;

    ProgressDialog progress;

    ProgressBar progressBar;

    /**
     * JSON array of previously chosen senders, or null when the intent lacks it; the controller
     * parses it, not this class.
     */
    private String currentUsersSelected;

    /**
     * -1 when the launching intent carries no channel id.
     */
    private long idChannel;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sender);
        Intent intent = getIntent();
        this.idChannel = intent.getLongExtra("idChannel", -1);
        this.currentUsersSelected = intent.getStringExtra("currentListOfSenders");
        // initView must run first: the controller's constructor immediately starts a request that
        // touches nothingFound, and the listener wiring needs the list and search field.
        initView();
        initController();
    }

    private void initView() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarConfiguration.configureToolbar(this, this.toolbar, R.string.sender_selector_title);
        sendersListView = (ListView) findViewById(R.id.list_of_senders);
        contactSearch = (EditText) findViewById(R.id.search);
        contacts = new ArrayList<>();
        // The adapter wraps the same list object, so clearing through the adapter empties contacts
        // too.
        sendersArrayAdapter = new UserListAdapter(this, contacts);
        sendersListView.setAdapter(sendersArrayAdapter);
        nothingFound = (TextView) findViewById(R.id.nothing_found);
        // Non-cancelable dialog shown while later pages load on scroll; the inline progressBar
        // covers fresh searches instead.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.loading));
        progress.setCancelable(false);
        progressBar = (ProgressBar) findViewById(R.id.marker_progress);
    }

    private void initController() {
        controller = new SelectSenderActivityController(this, idChannel, currentUsersSelected);
        sendersListView.setOnScrollListener(controller);
        contactSearch.addTextChangedListener(controller);
        sendersListView.setOnItemClickListener(controller);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_sender, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean consumed = true;
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_accept:
                // Sends back the whole selection as a JSON array under the controller's key with
                // RESULT_OK; the home action finishes without setting a result.
                Intent returnIntent = new Intent();
                Gson gson = new Gson();
                String parsedJson = gson.toJson(controller.getSenders());
                returnIntent.putExtra(SelectSenderActivityController.SENDERS_LIST_KEY, parsedJson);
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            // Consumed but does nothing, so this item never reaches the superclass handler.
            case R.id.action_settings:
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    public ListView getSendersListView() {
        return sendersListView;
    }

    public UserListAdapter getUserListAdapter() {
        return sendersArrayAdapter;
    }
}
