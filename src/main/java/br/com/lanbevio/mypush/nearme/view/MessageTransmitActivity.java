/*
 * Screen for sending one text message to many recipients at once. It receives places and
 * professionals as JSON extras built by getIntentForShow, merges them into one list and shows them
 * through MessageTransmitListAdapter, whose selectedList holds the chosen recipients. The send
 * button checks the selection and the text and then asks for confirmation. onDialogPositiveClick
 * sends one XMPP message per selected item and closes the screen once the success dialog is
 * dismissed.
 */
package br.com.lanbevio.mypush.nearme.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.model.ProfessionalProfileDetailResult;
import br.com.lanbevio.mypush.places.model.PlaceDetailResult;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.dorrotro.android.data.message.MessageManager;

import java.util.ArrayList;
import java.util.List;

public class MessageTransmitActivity extends ActionBarActivity {

    public static String EXTRA_PLACES_LIST = "placesList";
    public static String EXTRA_PROFESSIONALS_LIST = "professionalsList";

    /**
     * Shared with the adapter, which reads its rows from this same list instance.
     */
    private List<IMessageBroadcastItem> itens = new ArrayList<IMessageBroadcastItem>();
    public PinnedSectionListView placesList;
    private MessageTransmitListAdapter adapter;
    private EditText messageText;
    private Button sendButton;
    private LinearLayout emptyView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getIntent().getExtras() != null) {
            // Either extra may be missing; Gson returns null for a null JSON string, which is why
            // the lists are null-checked below.
            String placesListJson = this.getIntent().getExtras().getString(EXTRA_PLACES_LIST);
            String professionalsListJson = this.getIntent().getExtras().getString(EXTRA_PROFESSIONALS_LIST);

            Gson gson = new GsonBuilder().create();
            List<PlaceDetailResult> places = gson.fromJson(placesListJson, new TypeToken<ArrayList<PlaceDetailResult>>() {
            }.getType());
            List<ProfessionalProfileDetailResult> professionals = gson.fromJson(professionalsListJson, new TypeToken<ArrayList<ProfessionalProfileDetailResult>>() {
            }.getType());
            if (places != null) {
                // Places come first, then professionals; both are added as IMessageBroadcastItem,
                // and no header rows are inserted here.
                itens.addAll(places);
            }
            if (professionals != null) {
                itens.addAll(professionals);
            }
        }

        // Order matters: the views must exist before the adapter is attached to placesList and
        // before the send button gets its listener.
        initViews();
        setListAdapter();
        setListeners();
    }

    private void setListeners() {
        View.OnClickListener buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection lives in the adapter; an empty selection or empty text stops with
                // a toast before any dialog appears.
                if (adapter.selectedList.values().size() <= 0) {
                    Toast.makeText(MessageTransmitActivity.this, R.string.empty_list_to_transmition, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(messageText.getText().toString())) {
                    Toast.makeText(MessageTransmitActivity.this, R.string.empty_message_to_transmition, Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard();
                // ask for confirmation before sending
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogPositiveClick();
                    }
                };

                MyPushAlertDialog dialog = new MyPushAlertDialog(MessageTransmitActivity.this, positiveListener, null);
                String title = MessageTransmitActivity.this.getResources().getString(R.string.confirm_send_transmition_message);

                // The count picks the singular or the plural string and is also passed as its
                // format argument; for example, 3 selected gives the plural text filled with 3.
                String msg = String.format(MessageTransmitActivity.this.getResources().getString(
                        (adapter.selectedList.values().size() == 1 ? R.string.send_transmition_message_to_singular : R.string.send_transmition_message_to)),
                        adapter.selectedList.values().size());
                dialog.showDialogOptions(title, msg);
            }
        };

        sendButton.setOnClickListener(buttonListener);
    }

    private void initViews() {
        this.setContentView(R.layout.activity_message_transmition);

        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // When the layout has no toolbar, no action bar or up navigation is set up.
        if (toolbar != null) {
            toolbar.setTitle(R.string.activity_message_tranmition_title);
            this.setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation only closes the screen and sends nothing.
                    finish();
                }
            });
        }

        // The send button's label is drawn with this icon font loaded from assets.
        Typeface myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");

        messageText = (EditText) this.findViewById(R.id.commentEditText);        
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        placesList = (PinnedSectionListView) findViewById(R.id.listView);
        sendButton = (Button) findViewById(R.id.transmition_button_send);
        
        sendButton.setTypeface(myTypeface);
        
        // The empty view is shown in place of the list when the adapter has no rows.
        placesList.setEmptyView(emptyView);
    }

    private void setListAdapter() {
        if (itens == null) {
            itens = new ArrayList<IMessageBroadcastItem>();
        }

        // Creating the adapter preselects every row when there are at most MAX_SELECTION of them.
        adapter = new MessageTransmitListAdapter(this, itens);
        placesList.setAdapter(adapter);
    }

    private void onDialogPositiveClick() {
        String message = messageText.getText().toString();
        String to;
        // The sender is the current account; each recipient's XMPP address is derived from the
        // item's user name, the same key the adapter selects by.
        String from = XmppManager.getCurrentXmppAccount();
        // One message goes out per selected entry; because the selection is keyed by user name,
        // items that share a user name get a single message.
        for (IMessageBroadcastItem item : adapter.selectedList.values()) {
            to = XmppManager.getXmppUser(item.getUserName());
            MessageManager.getInstance().sendMessage(from, to, message);
        }

        MyPushAlertDialog dialog = new MyPushAlertDialog(MessageTransmitActivity.this, null, null);
        String title = MessageTransmitActivity.this.getResources().getString(R.string.confirm_send_transmition_message);

        // Same singular or plural choice as the confirmation, using the selection size at the time
        // of sending.
        String msg = String.format(MessageTransmitActivity.this.getResources().getString(
                (adapter.selectedList.values().size() == 1 ? R.string.transmit_message_success_singular : R.string.transmit_message_success)), adapter.selectedList.values().size());
        AlertDialog infoDialog = dialog.showInfo(title, msg, false);

        // Dismissing the info dialog in any way finishes the activity.
        infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                MessageTransmitActivity.this.finish();
            }
        });
    }

    private void hideKeyboard() {
        // When no view has focus there is nothing to hide; the input manager needs the focused
        // view's window token.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the launch intent. Each non-null list is serialized to JSON under the extra key that
     * onCreate reads back; a null list leaves its extra absent, so no rows of that kind appear.
     */
    public static Intent getIntentForShow(Activity activity, List<PlaceDetailResult> places, List<ProfessionalProfileDetailResult> professionals) {
        Intent intent = new Intent(activity, MessageTransmitActivity.class);
        if (places != null) {
            String placesJson = new Gson().toJson(places);
            intent.putExtra(EXTRA_PLACES_LIST, placesJson);
        }

        if (professionals != null) {
            String professionalsJson = new Gson().toJson(professionals);
            intent.putExtra(EXTRA_PROFESSIONALS_LIST, professionalsJson);
        }
        return intent;
    }

}
