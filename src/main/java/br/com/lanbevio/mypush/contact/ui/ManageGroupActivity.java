/*
 * Drives one Android screen that creates a chat group, edits one, or shows one read-only, chosen
 * from the intent extras: no group id means create, an id with the spectator flag means view, an
 * id alone means edit. For an existing group, getExistentGroup fetches the member rows through
 * ContactWebServiceHelper and fills the SelectedContactGroupAdapter, while loadGroupAvatar fetches
 * the avatar with Picasso. Saving runs prepareToSaveGroup to check input and gather member ids,
 * then updateGroupInfoData, which sends a CreateGroupRequest from the background pool. A picked
 * avatar is resized and JPEG-compressed into byteArray on the same pool, and both tasks hold
 * syncSend, so an upload that starts while compression holds the lock waits for the finished
 * bytes.
 */
package br.com.lanbevio.mypush.contact.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.chat.controller.OptionsDialogChooserController;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.chat.view.OptionsDialogChooser;
import br.com.lanbevio.mypush.contact.ContactWebServiceHelper;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.contact.model.SelectedContact;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.profile.view.ProfileExhibitionActivity;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.util.TransparentToolbarHolder;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.utils.image.ResizeImageTransformation;
import com.velnenix.tech.utils.image.RoundImageTransformation;
import com.dorrotro.android.data.extension.pubsub.PubSubPermissions;
import com.dorrotro.xmpp.address.Jid;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageGroupActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Keys for the extras that onCreate reads and that getIntentForEdit and getIntentToShow write.
     * A missing or empty group id puts the screen in create mode.
     */
    public static String EXTRA_GROUP_ID = "groupId";
    public static String EXTRA_GROUP_TITLE = "title";
    public static String EXTRA_GROUP_SPECTATOR = "spectator";
    public static String EXTRA_HAS_PERMISSION = "hasPermission";
    public static String EXTRA_GO_TO_CHAT = "goToChat";

    /**
     * Request codes that onActivityResult uses to tell the contact picker's reply from the edit
     * screen's reply. Image results use the codes from OptionsDialogChooserController instead.
     */
    private static int SELECT_CONTACTS_REQUEST_CODE = 10;
    private static int EDIT_GROUP_REQUEST_CODE = 99;

    /**
     * Static tags shared by every instance. VOLLEY_TAG lets the loading dialog's back press cancel
     * pending member requests, and PICASSO_TAG lets a failed resize cancel pending avatar loads.
     */
    private static Object VOLLEY_TAG = new Object();
    private static Object PICASSO_TAG = new Object();

    /**
     * Holds the member list shown under the header. Its arrayList is also read and replaced
     * directly when contacts are picked and when member ids are gathered for saving.
     */
    private SelectedContactGroupAdapter adapter;
    private ManageGroupHolder holder;
    private ProgressDialog progressDialog;
    /**
     * Filled from the member rows of the server response and used for the title and both name
     * views.
     */
    private String groupName;

    /**
     * tempSelectedAvatar holds the camera output URI handed over by setPromisseUri before the
     * capture starts. On a capture result it becomes currentSelectedAvatar, while a gallery pick
     * takes the URI returned in the result intent.
     */
    public Uri tempSelectedAvatar;
    public Uri currentSelectedAvatar;
    public String groupId = null;
    private boolean spectator = false;
    private boolean hasPermission = false;
    private boolean goToChat = false;
    /**
     * Lock held by both the compression task and the upload task, so the upload never runs while
     * compression is still writing byteArray.
     */
    public Object syncSend = new Object();
    /**
     * Three states: null means no avatar was picked, an empty array means Remove was chosen, and
     * any other array holds JPEG bytes. updateGroupInfoData turns these into a null, empty or
     * Base64 avatarPath.
     */
    public byte[] byteArray = null;
    public String avatarPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, groupId stays null and all flags stay false, so the screen opens in
        // create mode.
        if(getIntent().getExtras() != null) {
            groupId     = getIntent().getExtras().getString(EXTRA_GROUP_ID);
            spectator   = getIntent().getExtras().getBoolean(EXTRA_GROUP_SPECTATOR);
            hasPermission = getIntent().getExtras().getBoolean(EXTRA_HAS_PERMISSION);
            goToChat = getIntent().getExtras().getBoolean(EXTRA_GO_TO_CHAT);
        }

        initViews();
    }

    private void initViews() {
        // The same layout serves all three modes. ManageGroupHolder adds a header to listView,
        // which shifts every list position by one.
        setContentView(R.layout.activity_create_group);
        holder = new ManageGroupHolder(this);
        holder.imgTop.setVisibility(View.GONE);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/fontawesome-webfont.ttf");
        // Loads an icon font from the app assets so iconEdit can draw a glyph instead of text.
        holder.iconEdit.setTypeface(type);

        // Every mode wires these listeners, and onClick dispatches on the view id. In view mode
        // the avatar click is ignored inside onClick rather than left unwired here.
        holder.createGroupButton.setOnClickListener(this);
        holder.editGroupButton.setOnClickListener(this);
        holder.selectContactButton.setOnClickListener(this);
        holder.selectContactText.setOnClickListener(this);
        holder.avatar.setOnClickListener(this);

        // Picks the mode: an id with spectator is read-only, an id without it is editing, and no
        // id is creating.
        if(!TextUtils.isEmpty(groupId)) {
            if(spectator) {
                holder.titleTop.setText("");
                holder.groupNameSpectatorView.setVisibility(View.VISIBLE);
                holder.groupNameEditText.setVisibility(View.GONE);
                holder.createGroupButton.setVisibility(View.GONE);
                holder.addMemberPiece.setVisibility(View.GONE);
                // Only viewers with permission see the edit button. It opens this activity again
                // in edit mode through getIntentForEdit.
                holder.editButtonContainner.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                        // Position 0 is the header view added by ManageGroupHolder, so header taps
                        // are ignored and pos - 1 indexes the adapter. For example, a tap on the
                        // first member gives pos 1, which maps to item 0.
                        if(pos >= 1) {
                            List<String> items = new ArrayList<String>();
                            items.add(getString(R.string.dialog_options_start_chat));
                            items.add(getString(R.string.dialog_options_see_profile));
                            String dialogTitle = getString(R.string.dialog_title_chat);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // which is the index into items: 0 starts a chat and 1 opens
                                    // the profile. Any other value only dismisses the dialog.
                                    switch (which) {
                                        case 0:
                                            SelectedContact contact = adapter.getItem(pos - 1);
                                            // Turns the member's username into an XMPP address and
                                            // opens a one-to-one chat from the current account.
                                            String chatWith = XmppManager.getXmppUser(contact.getUserName());
                                            Intent chatIntent = ContactChatViewer.createIntent(ManageGroupActivity.this, XmppManager.getCurrentXmppAccount(), chatWith);
                                            startActivity(chatIntent);
                                            break;

                                        case 1:
                                            String username = adapter.getItem(pos - 1).getUserName();
                                            Intent intent = new Intent(ManageGroupActivity.this, ProfileExhibitionActivity.class);
                                            intent.putExtra("userName", username);
                                            // With CLEAR_TOP, an instance of the profile screen
                                            // already in the task is brought forward and the
                                            // activities above it are closed.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);

                                            break;

                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            };

                            // The two button listeners do nothing. The item choice is handled
                            // entirely by listener above.
                            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };

                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            MyPushAlertDialog ad = new MyPushAlertDialog(ManageGroupActivity.this);
                            ad.ShowAlertDialogWithListview(ManageGroupActivity.this, items, dialogTitle, "", "", listener,
                                    positiveListener, negativeListener, true, false, false);
                            // Removes the dim so the member list stays fully visible behind the
                            // options dialog.
                            ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);



                        }
                    }

                });
            } else {
                // A placeholder title that the success listener replaces with "Editar " followed
                // by the group name once the data arrives.
                holder.titleTop.setText("Editar");
                holder.createGroupButton.setText(R.string.group_edit_group_button);
                holder.editButtonContainner.setVisibility(View.GONE);
            }
            // The success listener uses adapter, which is only assigned further down in this
            // method. This works because Volley posts responses to the main thread, so they arrive
            // after initViews has returned.
            getExistentGroup();

        } else{
            holder.titleTop.setText(R.string.title_activity_create_group);
            holder.editButtonContainner.setVisibility(View.GONE);
        }

        // Create mode starts with the local user as the only entry. Existing groups start empty
        // and are filled by the response.
        ArrayList<SelectedContact> initialContacts = new ArrayList<SelectedContact>();

        if(TextUtils.isEmpty(groupId)) {
            initialContacts.add(getMyContact());
        }

        // The adapter receives the participant counter view along with the initial list.
        adapter = new SelectedContactGroupAdapter(this,
                R.layout.item_selected_group_contact,
                initialContacts,
                holder.counterOfParticipants);
        holder.listView.setAdapter(adapter);
    }

    /**
     * Placeholder entry for the local user, built with the same constructor as the rows parsed
     * from the response. Its id of -1 means prepareToSaveGroup leaves it out of the member ids,
     * since only positive ids are sent.
     */
    protected SelectedContact getMyContact() {
        return new SelectedContact(-1L, "Você", null, false, true, true, false);
    }

    /**
     * Shows a blocking progress dialog, starts the avatar load, and requests the member list. It
     * runs from initViews, from the retry button, and again after the edit screen returns OK.
     */
    public void getExistentGroup() {
        // The dialog is not cancelable, so super.onBackPressed() does not close it. The override
        // still lets back cancel every request tagged VOLLEY_TAG and close the screen.
        progressDialog = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();

                VolleyHelper.getRequestQueue().cancelAll(VOLLEY_TAG);
                finish();
            }

        };
        progressDialog.setTitle(getString(R.string.group_loading_wait));
        progressDialog.setMessage(getString(R.string.group_loading_participants));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Response.Listener<JSONArray> requestSuccessListener =
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        ArrayList<SelectedContact> responseContacts = new ArrayList<SelectedContact>();
                        UserEntity currentUser = UserDbHelper.getUser();

                        // If no local user is stored, no rows are parsed and the list is cleared,
                        // but the titles are still set and the dialog is dismissed.
                        if(currentUser != null) {
                            // Each array element is one member row, and every row carries
                            // groupName, so the value from the last row that parses is kept.
                            for (int i = 0; i < response.length(); i++) {
                                // A row that fails to parse, for example with a missing key or a
                                // non-numeric userId, is skipped silently and the other rows are
                                // still added.
                                try {
                                    String name;
                                    boolean isOwner;
                                    boolean isMyOwnURI;
                                    boolean isAdmin;
                                    JSONObject jsonobject = response.getJSONObject(i);
                                    groupName = jsonobject.getString("groupName");
                                    long userId = Long.parseLong(jsonobject.getString("userId"));
                                    // isOwner here means the row is the current user, matched by
                                    // id, and that row is labelled "Você". The server's own
                                    // "isOwner" flag goes into isMyOwnURI instead.
                                    isOwner = (userId == currentUser.getId());
                                    if (isOwner) {
                                        name = "Você";
                                    } else {
                                        name = jsonobject.getString("firstName") + " " + jsonobject.getString("lastName");
                                    }

                                    String username = jsonobject.getString("userName");
                                    // Members can be removed only in edit mode and only when the
                                    // server does not flag them with hasPermission. isAdmin marks
                                    // permission holders that the server does not flag as owner.
                                    // For example, a row with hasPermission true and isOwner false
                                    // gives canRemove false and isAdmin true.
                                    boolean canRemove = (!spectator && !jsonobject.getBoolean("hasPermission"));
                                    isMyOwnURI = jsonobject.getBoolean("isOwner");
                                    isAdmin = (!isMyOwnURI && jsonobject.getBoolean("hasPermission"));
                                    responseContacts.add(new SelectedContact(userId, name, username, canRemove, isOwner, isMyOwnURI, isAdmin));
                                } catch (Exception e) {

                                }

                            }
                        }
                        // Sorts by SelectedContact's natural ordering.
                        Collections.sort(responseContacts);
                        // Replaces the whole list, so a reload after editing does not duplicate
                        // members.
                        adapter.clear();
                        adapter.addAll(responseContacts);
                        adapter.notifyDataSetChanged();

                        holder.titleTop.setText(spectator ? groupName : "Editar " + groupName);
                        holder.groupNameSpectatorView.setText(groupName);
                        holder.groupNameEditText.setText(groupName);
                        progressDialog.dismiss();
                    }
                };

        // buttonClicked tells the dismiss handler whether the warning closed because retry was
        // pressed.
        AuthErrorListener errorListener = new AuthErrorListener() {
            boolean buttonClicked = false;

            @Override
            public void onAuthErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // An ApiStatusError with status GROUP_NOT_FOUND means the group no longer exists,
                // so the screen shows an error and closes once that error is dismissed.
                boolean wasRemoved = error instanceof ApiStatusError &&
                        "GROUP_NOT_FOUND".equals(((ApiStatusError) error).getAuthStatus());

                if(wasRemoved) {
                    MyPushAlertDialog dialog = new MyPushAlertDialog(ManageGroupActivity.this, null, null);
                    dialog.showError(R.string.group_not_found, new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else {
                    // Retry sets the flag and reloads. The dismiss handler then sees the flag,
                    // skips finish, and resets it so the next failure is judged afresh. Any other
                    // way of closing the warning closes the screen.
                    DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    buttonClicked = true;
                                    getExistentGroup();
                                }
                            };
                    String confirmation = getString(R.string.group_edit_error);

                    MyPushAlertDialog dialog = new MyPushAlertDialog(ManageGroupActivity.this,
                            getString(R.string.button_try_again), positive, null, null);

                    AlertDialog alertDialog = dialog.showWarning(getString(R.string.alert_title), confirmation);
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(!buttonClicked) {
                                finish();
                            }
                            buttonClicked = false;
                        }
                    });
                }
            }
        };

        // The avatar loads in parallel with the member request. groupId is parsed as a long inside
        // viewFillInformation.
        viewFillInformation(groupId, holder.avatarProgress, holder.wallpaper, holder.avatar);

        ContactWebServiceHelper.getExistentGroup(this, groupId, requestSuccessListener, errorListener, VOLLEY_TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the edit screen reports success, members, name and avatar are reloaded to show the
        // changes.
        if(requestCode == EDIT_GROUP_REQUEST_CODE && resultCode == RESULT_OK) {
            getExistentGroup();
        }

        // The picker returns the full selection as Gson JSON under this key. It replaces the
        // adapter's list completely, so members left out of the selection are dropped.
        if (resultCode == RESULT_OK && requestCode == SELECT_CONTACTS_REQUEST_CODE) {
            String result = data.getStringExtra("SelectContactsListActivity.SelectedContactsResultKey");
            Gson gson = new GsonBuilder().create();

            ArrayList<SelectedContact> selected =
                    gson.fromJson(result, new TypeToken<ArrayList<SelectedContact>>() {}.getType());

            Collections.sort(selected);
            // Changes the adapter's backing list directly and then notifies, rather than calling
            // clear and addAll on the adapter as the load path does.
            adapter.arrayList.clear();
            adapter.arrayList.addAll(selected);
            adapter.notifyDataSetChanged();
        }

        // A gallery pick carries its URI in the result intent. A capture result uses the URI that
        // the chooser handed over earlier through setPromisseUri.
        if (resultCode == RESULT_OK && (requestCode == OptionsDialogChooserController.REQUEST_IMAGE_CAPTURE || requestCode == OptionsDialogChooserController.REQUEST_IMAGE_FROM_GALERY)) {

            if (requestCode == OptionsDialogChooserController.REQUEST_IMAGE_FROM_GALERY && data != null) {
                currentSelectedAvatar = data.getData();

            } else if (requestCode == OptionsDialogChooserController.REQUEST_IMAGE_CAPTURE) {
                currentSelectedAvatar = tempSelectedAvatar;
            }

            // load view
            loadGroupAvatar(currentSelectedAvatar, holder.avatarProgress,
                    holder.wallpaper, holder.avatar);

            // resize and compress the chosen picture off the UI thread
            ((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (syncSend) {
                            Bitmap image;


                            // Picasso's get() loads synchronously, which is allowed here because
                            // this runs on the background pool. The cache is skipped, so the
                            // chosen file is decoded afresh and passed through
                            // ResizeImageTransformation(500.0F).
                            image = Picasso.with(ManageGroupActivity.this)
                                    .load(currentSelectedAvatar)
                                    .priority(Picasso.Priority.HIGH)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .transform(new ResizeImageTransformation(500.0F))
                                    .get();

                            ByteArrayOutputStream stream = null;
                            try {
                                stream = new ByteArrayOutputStream();
                                // Compresses the picture to JPEG at quality 80 for the upload
                                // task. If compression throws, the inner catch swallows it and
                                // byteArray keeps its previous value.
                                image.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                byteArray = stream.toByteArray();

                            } catch (Exception e) {
                            } finally {
                                if (stream != null) {
                                    stream.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Reached when loading or closing fails. Back on the UI thread, it shows a
                        // toast, cancels pending avatar loads and clears both image views, while
                        // byteArray is left as it was.
                        MyPushApplication.getInstance().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(ManageGroupActivity.this, R.string.take_picture_unable_resize, Toast.LENGTH_SHORT).show();
                                Picasso.with(ManageGroupActivity.this).cancelTag(PICASSO_TAG);
                                holder.avatar.setImageBitmap(null);
                                holder.wallpaper.setImageBitmap(null);
                            }
                        });
                    }

                }
            }, "ProfileActivity.onActivityResult");

        }
    }

    /**
     * Loads the server thumbnail into the round avatar. Memory caching and network disk storage
     * are turned off, so each call fetches the current image, for example after an edit. On error
     * the avatar falls back to the default group icon and the wallpaper stays empty.
     */
    public void loadGroupAvatar(String groupUrl, final ProgressBar avatarProgress,
                                final ImageView wallpaper, final ImageView avatar) {

        avatarProgress.setVisibility(View.VISIBLE);
        wallpaper.setImageDrawable(null);

        Picasso picasso = Picasso.with(this);
        picasso.load(groupUrl).priority(Picasso.Priority.HIGH)
                .transform(new RoundImageTransformation(picasso))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_STORE)
                .tag(PICASSO_TAG)
                .into(avatar, new com.squareup.picasso.Callback() {

                    @Override
                    public void onError() {
                        avatarProgress.setVisibility(View.GONE);
                        avatar.setImageResource(R.drawable.ic_user_group_default_round);
                        wallpaper.setImageDrawable(null);
                    }

                    @Override
                    public void onSuccess() {
                        avatarProgress.setVisibility(View.GONE);
                        // newDrawable() gives the wallpaper its own drawable built from the
                        // avatar's constant state, so the two views do not share one instance.
                        wallpaper.setImageDrawable(avatar.getDrawable().getConstantState().newDrawable());
                    }
                });
    }

    /**
     * Same as the String overload, but for a local URI picked from the camera or gallery, so the
     * preview appears before anything is uploaded.
     */
    public void loadGroupAvatar(Uri groupUrl, final ProgressBar avatarProgress,
                                final ImageView wallpaper, final ImageView avatar) {

        avatarProgress.setVisibility(View.VISIBLE);
        wallpaper.setImageDrawable(null);

        Picasso picasso = Picasso.with(this);
        picasso.load(groupUrl).priority(Picasso.Priority.HIGH)
                .transform(new RoundImageTransformation(picasso))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_STORE)
                .tag(PICASSO_TAG)
                .into(avatar, new com.squareup.picasso.Callback() {

                    @Override
                    public void onError() {
                        avatarProgress.setVisibility(View.GONE);
                        avatar.setImageResource(R.drawable.ic_user_group_default_round);
                        wallpaper.setImageDrawable(null);
                    }

                    @Override
                    public void onSuccess() {
                        avatarProgress.setVisibility(View.GONE);
                        wallpaper.setImageDrawable(avatar.getDrawable().getConstantState().newDrawable());
                    }
                });
    }

    public void setGroupAvatar(long groupId, ProgressBar avatarProgress,
                               final ImageView wallpaper, final ImageView avatar) {

        // The dimension in pixels. For example, 90dp at density 2 gives 180 in the URL.
        int pixels = getResources().getDimensionPixelSize(R.dimen.avatar_width_height_profile);
        // Builds the thumbnail URL from the host resource. For example, group 42 at 180 pixels
        // gives host + "/contacts/groups/42/avatar/thumbnail/180".
        String groupAvatar = getResources().getString(R.string.host) + "/contacts/groups/" + groupId + "/avatar/thumbnail/" + pixels;

        loadGroupAvatar(groupAvatar, avatarProgress,
                wallpaper, avatar);
    }

    public void viewFillInformation(final String groupId,
                                    final ProgressBar avatarProgress, final ImageView wallpaper,
                                    final ImageView avatar) {

        // With a null id nothing is loaded. A non-null id must be numeric, because Long.parseLong
        // throws on anything else.
        if(groupId != null) {
            setGroupAvatar(Long.parseLong(groupId), avatarProgress,
                    wallpaper, avatar);
        }
    }

    /**
     * Used for both creating and editing. On the background pool and under syncSend, it maps
     * byteArray to avatarPath and then sends a single CreateGroupRequest through
     * createGroupWithUsers, whose listeners report the outcome.
     */
    public void updateGroupInfoData(final Context context, final CreateGroupRequest.GroupRequest group,
                      final Long[] userIdsArray, final Response.Listener<String> requestSuccessListener,
                      final AuthErrorListener errorListener, final Object VOLLEY_TAG) {

        ((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {
            @Override
            public void run() {

                synchronized (syncSend) {

                    // Maps the three byteArray states: null gives a null avatarPath, an empty
                    // array (Remove) gives "", and JPEG bytes give Base64 in DEFAULT mode, which
                    // adds line breaks.
                    if (byteArray == null) {

                        avatarPath = null;

                    } else if(byteArray.length == 0) {
                        avatarPath = "";
                    } else if (byteArray != null) {

                        avatarPath = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    }
                    CreateGroupRequest request = new CreateGroupRequest(group, userIdsArray, avatarPath);
                    ContactWebServiceHelper.createGroupWithUsers(context, request, requestSuccessListener, errorListener, VOLLEY_TAG);
                }
            }
        }, "ProfileActivityController.updateGroupInfoData");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // update group information avatar
        case R.id.avatar:

            // Viewers cannot change the avatar.
            if(spectator) { return; }

            // Offers camera, gallery and remove. Camera and gallery results arrive in
            // onActivityResult, while Remove is reported at once through setDefaultPhotoProfile.
            ArrayList<OptionsDialogChooser.ActivatedItems> list = new ArrayList<OptionsDialogChooser.ActivatedItems>();
            list.add(OptionsDialogChooser.ActivatedItems.CAMERA_IMAGE_PICKER);
            list.add(OptionsDialogChooser.ActivatedItems.PICTURE_PICKER);
            list.add(OptionsDialogChooser.ActivatedItems.REMOVE);
            OptionsDialogChooser dialog = new OptionsDialogChooser(ManageGroupActivity.this,
                    new OptionsDialogChooser.OptionsDialogChooserResult() {

                        @Override
                        public void setDefaultPhotoProfile() {
                            holder.avatar.setImageResource(R.drawable.ic_user_group_default_round);
                            holder.wallpaper.setImageDrawable(null);
                            // The empty array marks removal. It must stay distinct from null so
                            // the upload sends "" rather than no avatar value.
                            byteArray = new byte[0];
                        }

                        @Override
                        public void setPromisseUri(Uri uri) {
                            // Keeps the camera output URI until the capture result arrives in
                            // onActivityResult.
                            tempSelectedAvatar = uri;
                        }
                    }, list);

            dialog.showDialog();

            break;
            // button_do_action is createGroupButton, which reads as the edit button in edit mode.
            // Both labels lead to the same save path.
            case R.id.button_do_action:
                prepareToSaveGroup();
                break;

            case R.id.edit_group_button:
                // Opens a new non-spectator instance. Its OK result makes onActivityResult reload
                // this group.
                Intent editIntent = getIntentForEdit(this, groupId, hasPermission);
                startActivityForResult(editIntent, EDIT_GROUP_REQUEST_CODE);
                break;
            case R.id.button_select_participants:
                selectContactsMethod();
                break;

            case R.id.button_select_participants_text:
                selectContactsMethod();
                break;

        default:
            break;
        }
    }

    /**
     * Sends the current list as JSON, including the "Você" placeholder in create mode, so the
     * picker opens with those contacts already selected.
     */
    private void selectContactsMethod() {
        Intent selectContactsIntent = new Intent(ManageGroupActivity.this, SelectContactsListActivity.class);
        String jsonParse = new Gson().toJson(adapter.arrayList);
        selectContactsIntent.putExtra("SelectContactsListActivity.InitialContactsKey", jsonParse);
        startActivityForResult(selectContactsIntent, SELECT_CONTACTS_REQUEST_CODE);
    }

    public void prepareToSaveGroup() {
        // The name needs at least 3 characters. In create mode the list also needs at least 2
        // entries, meaning the local user plus one contact: the creator and one friend give a size
        // of 2, which passes. Edit mode skips the member count check.
        if(holder.groupNameEditText.getText().toString().length() < 3) {
            Toast.makeText(this, getString(R.string.group_name_validation), Toast.LENGTH_LONG).show();
            return;
        } else if(TextUtils.isEmpty(groupId) && (adapter.arrayList == null || adapter.arrayList.size() < 2)) {
            Toast.makeText(this, getString(R.string.group_name_lenght_validation), Toast.LENGTH_LONG).show();
            return;
        }

        hideKeyboard();

        // This dialog has no back-press override, so nothing can close it until a listener cancels
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(TextUtils.isEmpty(groupId) ? R.string.group_creating_group : R.string.group_editing_group));
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The name is read now, so typing after this point does not change the request.
        final String groupName = holder.groupNameEditText.getText().toString();
        // The current user's id becomes the owner id in GroupRequest and the id passed to
        // PubSubPermissions for a new group.
        final long userId = UserDbHelper.getUser().getId();

        Response.Listener<String> requestSuccessListener =
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();
                        int messageId = -1;
                        try {
                            long groupID = -1;

                            try {
                                // The response body is expected to be the numeric group id. A
                                // non-numeric or negative value leads to the catch, so the error
                                // toast shows and the screen stays open.
                                groupID = Long.parseLong(response);
                            }catch(Exception e){ }

                            if(groupID < 0) {
                                throw new Exception();
                            }
                            PubSubPermissions permissions = null;

                            // Permissions are built only when creating, with all three flags true
                            // and the creator's id. When editing, null is passed instead.
                            if(TextUtils.isEmpty(groupId)) {
                                permissions = new PubSubPermissions(true, true, true, userId);
                            }

                            // Stores the group in the local contacts store under the bare address
                            // of the logged-in XMPP account, using the id returned by the server.
                            LocalContactsSyncManager.getInstance().createOrUpdateAccountGroup(Jid.getBareAddress(XmppManager.getLoggedXmppAccount()),
                                    String.valueOf(groupID), groupName, "0",
                                    permissions,
                                    true, false, true);

                            messageId = TextUtils.isEmpty(groupId) ? R.string.group_associate_ok : R.string.group_edit_ok;
                            setResult(RESULT_OK, null);

                            // When goToChat was requested, opens the group's chat at the pubsub
                            // address "G:" plus the new id before this screen finishes.
                            if(goToChat) {

                                String group = XmppManager.getXmppPubSubUser("G:" + groupID);
                                Intent chatIntent = ContactChatViewer.createIntent(ManageGroupActivity.this, XmppManager.getCurrentXmppAccount(), group);
                                startActivity(chatIntent);
                            }
                            setResult(RESULT_OK, new Intent());
                            finish();

                        } catch (Exception e) {
                            messageId = TextUtils.isEmpty(groupId) ? R.string.group_create_error : R.string.group_edit_error2;

                        } finally {
                            // Runs for both outcomes. messageId is always set by this point,
                            // either on the success path or in the catch.
                            Toast.makeText(ManageGroupActivity.this, getString(messageId), Toast.LENGTH_LONG).show();
                        }
                    }
                };

        AuthErrorListener errorListener = new AuthErrorListener() {
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                progressDialog.cancel();
                int messageId = TextUtils.isEmpty(groupId) ? R.string.group_create_error : R.string.group_edit_error2;
                Toast.makeText(ManageGroupActivity.this, getString(messageId), Toast.LENGTH_LONG).show();
            }
        };

        // An id of 0 marks a new group. Otherwise the existing id is parsed.
        CreateGroupRequest.GroupRequest group = new CreateGroupRequest.GroupRequest(
                !TextUtils.isEmpty(groupId) ? Long.parseLong(groupId) : 0,
                userId,
                groupName,
                null);

        ArrayList<Long> userIds = new ArrayList<Long>();
        // Only positive ids are sent, so the -1 placeholder is dropped. For example, entries with
        // ids -1, 12 and 34 send 12 and 34, and the owner travels separately in GroupRequest.
        for(int i = 0; i<adapter.arrayList.size(); i++) {
            if(adapter.arrayList.get(i).getId() > 0) userIds.add(adapter.arrayList.get(i).getId());
        }
        Long[] userIdsArray = new Long[userIds.size()];
        // toArray fills the pre-sized array and returns it, so ids and userIdsArray refer to the
        // same array.
        Long[] ids = userIds.toArray(userIdsArray);

        updateGroupInfoData(this, group, ids, requestSuccessListener, errorListener, VOLLEY_TAG);
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds an edit-mode intent with spectator false. goToChat is not set, so onCreate reads it
     * as false.
     */
    public static Intent getIntentForEdit(Activity activity, String groupId, boolean hasPermission) {
        Intent intent = new Intent(activity, ManageGroupActivity.class);

        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GROUP_SPECTATOR, false);
        intent.putExtra(EXTRA_HAS_PERMISSION, hasPermission);
        return intent;
    }

    /**
     * Builds a view-mode intent with spectator true. CLEAR_TOP closes any activities above an
     * existing instance of this screen in the task.
     */
    public static Intent getIntentToShow(Activity activity, String groupId, boolean hasPermission) {
        Intent intent = new Intent(activity, ManageGroupActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GROUP_SPECTATOR, true);
        intent.putExtra(EXTRA_HAS_PERMISSION, hasPermission);

        return intent;
    }

    /**
     * Looks up every view once for the activity. It passes the list and 180 to
     * TransparentToolbarHolder and adds an inflated header as a selectable list header, which is
     * why member positions in the list start at 1.
     */
    public static class ManageGroupHolder extends TransparentToolbarHolder {
        final View header;
        final EditText groupNameEditText;
        final Button createGroupButton;
        final TextView counterOfParticipants;
        final TextView groupNameSpectatorView;
        final LinearLayout addMemberPiece;
        final ImageButton editGroupButton;
        final ImageView avatar;
        final ImageView wallpaper;
        final ProgressBar avatarProgress;
        final ImageButton selectContactButton;
        final TextView selectContactText;
        final TextView iconEdit;
        final RelativeLayout editButtonContainner;

        public ManageGroupHolder(ManageGroupActivity activity) {
            super(activity, (ListView)activity.findViewById(R.id.listView), 180);

            this.header = activity.getLayoutInflater().inflate(R.layout.contact_group_manage_header, listView, false);
            listView.addHeaderView(header, null, true);

            this.groupNameEditText = (EditText) activity.findViewById(R.id.groupNameED);
            this.createGroupButton = (Button) activity.findViewById(R.id.button_do_action);
            this.counterOfParticipants = (TextView) activity.findViewById(R.id.counter_of_participants);
            this.groupNameSpectatorView = (TextView) activity.findViewById(R.id.groupNameSpectatorView);
            this.addMemberPiece = (LinearLayout) activity.findViewById(R.id.add_member_piece);
            this.editGroupButton = (ImageButton) activity.findViewById(R.id.edit_group_button);
            this.avatar = (ImageView)activity.findViewById(R.id.avatar);
            this.wallpaper = (ImageView)activity.findViewById(R.id.wallpaper);
            this.avatarProgress = (ProgressBar)activity.findViewById(R.id.download_avatar_progress_bar);
            this.selectContactButton = (ImageButton) activity.findViewById(R.id.button_select_participants);
            this.selectContactText =  (TextView) activity.findViewById(R.id.button_select_participants_text);
            this.iconEdit = (TextView)activity.findViewById(R.id.icon_edit);
            this.editButtonContainner = (RelativeLayout) activity.findViewById(R.id.edit_group_button_container);
        }
    }
}
