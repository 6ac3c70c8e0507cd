/*
 * Screen that lets the user pick recipients among places and professionals and send one chat
 * message to each of them. The caller builds the launch Intent with getIntentForShow, which
 * serialises both lists to JSON extras. onCreate parses them back with Gson and flattens them into
 * one list, where each non-empty group is preceded by a titled header row. The adapter owns the
 * selection map. The send button validates the selection and the text, then asks for confirmation,
 * and onDialogPositiveClick sends over XMPP to each selected entry and closes the screen once the
 * success dialog is dismissed.
 */
package br.com.lanbevio.mypush.v2.nearme.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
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
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.dorrotro.android.data.message.MessageManager;

import java.util.ArrayList;
import java.util.List;

public class MessageTransmitActivity extends MyPushGenericActivity {
    
    /**
     * Extra keys hold JSON arrays written by getIntentForShow; either may be absent.
     */
    public static String EXTRA_PLACES_LIST = "placesList";
    public static String EXTRA_PROFESSIONALS_LIST = "professionalsList";
    private MessageTransmitListAdapter adapter;
    public PinnedSectionListView placesList;
    private EditText messageText;
    private Button sendButton;
    /**
     * Flat rows handed to the adapter in display order: a header, its items, then the next header
     * and its items.
     */
    private List<IMessageBroadcastItem> itens = new ArrayList<>();
    private LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            String jsonPlaces = getIntent().getExtras().getString(EXTRA_PLACES_LIST);
            String jsonProfessionals = getIntent().getExtras().getString(EXTRA_PROFESSIONALS_LIST);
            Gson gson = new GsonBuilder().create();
            // A missing extra yields a null string, and Gson returns null for it, so each list may
            // be null here and is checked below.
            List<PlaceDetailResult> places = gson.fromJson(jsonPlaces, new TypeToken<ArrayList<PlaceDetailResult>>() {}.getType());
            List<ProfessionalProfileDetailResult> professionals = gson.fromJson(jsonProfessionals, new TypeToken<ArrayList<ProfessionalProfileDetailResult>>() {}.getType());
            if (places != null && places.size() > 0) {
                // The header shows the group's count, e.g. three places give the header text
                // followed by " (3)".
                itens.add(new IMessageBroadcastItem.MessageBroadcastHeader(formatTitle(getString(R.string.broadcast_message_places_header), places.size())));
                itens.addAll(places);
            }

            if (professionals != null && professionals.size() > 0) {
                itens.add(new IMessageBroadcastItem.MessageBroadcastHeader(formatTitle(getString(R.string.broadcast_message_professionals_header), professionals.size())));
                itens.addAll(professionals);
            }
        }
        // Order matters: initViews must run first, because setListAdapter uses placesList and
        // setListeners uses sendButton, and both are found there.
        initViews();
        setListAdapter();
        setListeners();
    }

    /**
     * Appends a space and the count in parentheses, e.g. ("Places", 2) gives "Places (2)".
     */
    private String formatTitle(String title, int size) {
        title = title.concat(" ").concat("(").concat(String.valueOf(size)).concat(")");
        return title;
    }

    private void setListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: first that some recipient is selected, then that the text
                // is not blank. Only when both pass is the keyboard hidden and the confirmation
                // shown.
                if (adapter.selectedList.values().size() <= 0) {
                    Toast.makeText(MessageTransmitActivity.this, R.string.empty_list_to_transmition, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(messageText.getText().toString())) {
                    Toast.makeText(MessageTransmitActivity.this, R.string.empty_message_to_transmition, Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard();// esconde teclado
                    DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onDialogPositiveClick();
                        }
                    };
                    MyPushAlertDialog dialog = new MyPushAlertDialog(MessageTransmitActivity.this, positive, null);
                    String title = getResources().getString(R.string.confirm_send_transmition_message);
                    // Picks the singular string when exactly one recipient is selected and formats
                    // the count into it.
                    String message = String.format(getResources().getString(adapter.selectedList.values().size() == 1 ? R.string.send_transmition_message_to_singular : R.string.send_transmition_message_to), adapter.selectedList.values().size());
                    dialog.showDialogOptions(title, message);
                }
            }
        };
        sendButton.setOnClickListener(listener);
    }

    private void initViews() {
        setContentView(R.layout.activity_message_transmition);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        messageText = (EditText) findViewById(R.id.commentEditText);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        placesList = (PinnedSectionListView) findViewById(R.id.listView);
        sendButton = (Button) findViewById(R.id.transmition_button_send);
        sendButton.setTypeface(myTypeface);
        // The list shows the empty view when the adapter has no rows, i.e. when both groups were
        // null or empty.
        placesList.setEmptyView(emptyView);
    }

    private void setListAdapter() {
        // Falls back to an empty list so the adapter always receives a non-null list.
        if (itens == null) {
            itens = new ArrayList<>();
        }
        adapter = new MessageTransmitListAdapter(this, itens);
        placesList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        // Returns true for every item, so any menu item is treated as handled, not only Up.
        return true;
    }

    /**
     * Sends the text to each selected entry one by one, turning its user name into an XMPP
     * address. It then shows a success dialog whose count is read from the same selection map, and
     * dismissing that dialog finishes the activity.
     */
    private void onDialogPositiveClick() {
        String message = messageText.getText().toString();
        String account = XmppManager.getCurrentXmppAccount();
        for (IMessageBroadcastItem place : adapter.selectedList.values()) {
            String bareAddress = XmppManager.getXmppUser(place.getUserName());
            MessageManager.getInstance().sendMessage(account, bareAddress, message);
        }
        MyPushAlertDialog dialog = new MyPushAlertDialog(this, null, null);
        String title = getResources().getString(R.string.confirm_send_transmition_message);
        String successMessage = String.format(getResources().getString(adapter.selectedList.values().size() == 1 ? R.string.transmit_message_success_singular : R.string.transmit_message_success), adapter.selectedList.values().size());
        AlertDialog alertDialog = dialog.showInfo(title, successMessage, false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    /**
     * Hides the soft keyboard only when some view holds focus, since that view's window token is
     * needed.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the launch Intent. A null list adds no extra, and if both lists are null the Intent
     * has no extras at all, which onCreate handles by showing an empty list.
     */
    public static Intent getIntentForShow(Activity origin, List<PlaceDetailResult> places, List<ProfessionalProfileDetailResult> professionals) {
        String jsonPlaces;
        Intent intent = new Intent(origin, MessageTransmitActivity.class);
        if (places != null) {
            jsonPlaces = new Gson().toJson(places);
            intent.putExtra(EXTRA_PLACES_LIST, jsonPlaces);
        }
        if (professionals != null) {
            String jsonProfessionals = new Gson().toJson(professionals);
            intent.putExtra(EXTRA_PROFESSIONALS_LIST, jsonProfessionals);
        }
        return intent;
    }

}
