/*
 * Shows a searchable, paged list of groups of contacts for one channel and returns the groups the
 * user picked. onCreate reads the channel id and the earlier selection from the intent, builds the
 * views and a progress dialog, then creates SelectGroupOfSenderActivityController, which serves as
 * the list's item-click and scroll listener and the search field's text watcher and fills the
 * adapter. The accept action returns the controller's selection as JSON with RESULT_OK; the home
 * action closes the screen without setting a result.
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

public class SelectGroupOfSenderActivity extends ActionBarActivity {

    private EditText groupsearch;
    private ListView groupOfSendersListView;
    private GroupOfUserListAdapter groupsArrayAdapter;
    private long idChannel;
    private String currentGroupOfUsersSelected;
    private ArrayList<GroupItem> groups;
    /**
     * Package-private so the controller can show and hide these views directly.
     */
    ProgressDialog progress;
    ProgressBar progressBar;
    TextView nothingFound;
    private Toolbar toolbar;


    private SelectGroupOfSenderActivityController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group_sender);
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent; the controller receives it unchanged.
        this.idChannel = intent.getLongExtra("idChannel", -1);
        // Null when the extra is absent, in which case the controller starts with an empty
        // selection.
        this.currentGroupOfUsersSelected = intent.getStringExtra("currentListOfGroupOfSenders");

        // The views must exist first, because the controller's constructor sends the first request
        // at once and uses nothingFound, the progress views and the adapter.
        initView();
        initController();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarConfiguration.configureToolbar(this, toolbar, R.string.group_of_sender_selector_title);

        groupOfSendersListView = (ListView) findViewById(R.id.list_of_group_senders);
        this.groupsearch = (EditText) findViewById(R.id.group_search);
        groups = new ArrayList<GroupItem>();
        // The adapter starts empty; the controller appends each loaded page to it.
        groupsArrayAdapter = new GroupOfUserListAdapter(this, groups);
        groupOfSendersListView.setAdapter(groupsArrayAdapter);

        nothingFound = (TextView) findViewById(R.id.nothing_found);

        // Progress
        this.progress = new ProgressDialog(this);
        this.progress.setMessage(getString(R.string.loading));
        this.progress.setCancelable(false);

        this.progressBar = (ProgressBar) findViewById(R.id.marker_progress);


    }

    private void initController() {
        controller = new SelectGroupOfSenderActivityController(this, this.idChannel, this.currentGroupOfUsersSelected);
        groupOfSendersListView.setOnItemClickListener(controller);
        groupsearch.addTextChangedListener(controller);
        groupOfSendersListView.setOnScrollListener(controller);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_group_of_sender, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }else if(id == android.R.id.home) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
            finish();
        }else if(id == R.id.action_accept) {
            Intent returnIntent = new Intent();
            String jsonParse = new Gson().toJson(controller.getgroupOfSenders());
            // This key equals the controller's GROUP_OF_SENDERS_LIST_KEY constant.
            returnIntent.putExtra("groupOfSendersListKey", jsonParse);
            setResult(RESULT_OK, returnIntent);     
            finish();
        } else
        {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }


    public ListView getgroupOfSendersListView() {
       return this.groupOfSendersListView;
    }

    public GroupOfUserListAdapter getGroupOfUserListAdapter() {
        return this.groupsArrayAdapter;
    }
}
