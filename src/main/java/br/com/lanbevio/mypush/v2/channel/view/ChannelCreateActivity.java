/*
 * Provides one screen for both creating a new channel and editing an existing one. The mode
 * depends on whether the launching intent carries the channel as JSON. Field edits, chosen
 * keywords, the category picked on another screen and cropped avatar or banner images are gathered
 * into a ChannelManagerRequestDto by verifyData. Images go through a chain of activity results:
 * pick from the camera or gallery, crop, show a preview, then resize and JPEG-encode in the
 * background into byte arrays. Saving shows a blocking progress dialog, sends a create or update
 * request, and on success broadcasts CHANNEL_BROADCAST_EDIT locally and closes the screen.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.FlowLayout;
import br.com.lanbevio.mypush.util.MaxHeightScrollView;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelManagerRequestDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.generic.view.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.utils.image.ResizeImageTransformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reuses one layout for both modes: mUpdate, set in onCreate before the views are bound, decides
 * whether the name fields are editable and which service call is made.
 */
public class ChannelCreateActivity extends MyPushGenericActivity {

    private static String TAG = "ChannelCreateActivity";

    //Banner and Avatar
    private RelativeLayout mEditAvatar;
    /**
     * Written on a background pool thread by avatarSelected and read on the UI thread by
     * verifyData, hence volatile. Null means no new image was picked, and the request then carries
     * no avatar.
     */
    private volatile byte[] mByteArrayAvatar;
    /**
     * Same threading rule as the avatar bytes; stays null unless a banner was picked and resized
     * in this session.
     */
    private volatile byte[] mByteArrayBanner;
    private ImageView mChannelAvatar;
    private ImageView mChannelBanner;
    private ImageView mEditBanner;

    //Name
    private TextView mChannelNameBanner;
    private EditText mChannelName;
    //Description
    private EditText mDescription;
    //keyWords
    private MaxHeightScrollView mTagsScroll;
    private FlowLayout mTagsContainer;

    private EditText mKeyWord;
    /**
     * Keyword strings in the same order as the tag views in mTagsContainer, which sit ahead of the
     * keyword input field. verifyData joins them with ";".
     */
    private ArrayList<String> tags;

    //Site
    private EditText mSite;
    //Category
    private TextView mSelectCategory;
    /**
     * Request code for the category picker; its result carries the CATEGORY_ID and CATEGORY_NAME
     * extras read in onActivityResult.
     */
    public static final int SELECT_CATEGORY = 546;
    public static String CATEGORY_ID = "CATEGORY_ID";
    public static String CATEGORY_NAME = "CATEGORY_NAME";
    /**
     * Category id kept as a string: from a long extra after picking, or from the entity's category
     * in edit mode. Null or empty blocks saving, and verifyData parses it with Integer.valueOf.
     */
    private String mCategorySelectedId;
    //Switch
    private Switch mPublicProfile;
    //Save/Cancel
    private Button mSave, mCancel;
    /**
     * Created fresh on each save attempt; every request callback and the offline path dismiss it,
     * since it is not cancelable by the user.
     */
    private ProgressDialog mProgressDialog;

    //Picasso
    private static final Object PICASSO_TAG = new Object();
    /**
     * Shared Picasso instance for the remote images in edit mode and the local previews after
     * cropping.
     */
    private Picasso mPicasso;
    private boolean mLoadAvatar = false;
    private ProgressBar mProgressBar;

    /**
     * Screen size in pixels, read once in initView: the width caps tag text width and the height
     * picks the tag scroll height.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Image target for the current pick: 0 means avatar, 1 means banner. avatarSelected copies it
     * before starting the background resize.
     */
    private int mImageTo;
    /**
     * Request codes for the two image sources; the crop screen answers with
     * CroperinoConfig.REQUEST_CROP_PHOTO instead.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 2;

    private Context mContext;

    /**
     * Rebuilt on every successful verifyData and then sent by newChannel or updateChannel.
     */
    private ChannelManagerRequestDto mChannelManagerRequest;
    /**
     * In edit mode this is the entity parsed from the intent and is updated in place, so fields
     * the form does not show are sent back unchanged; in create mode verifyData replaces it with a
     * new one.
     */
    private ChannelEntityDto mChannelEntity;
    /**
     * True only when the intent carried CHANNEL_UPDATE; switches title, name editability and which
     * save call runs.
     */
    private Boolean mUpdate = false;
    private static String CHANNEL_UPDATE = "CHANNEL_UPDATE";
    /**
     * Action of the local broadcast sent after a successful create or update; the same string is
     * also put in the "message" extra.
     */
    public static final String CHANNEL_BROADCAST_EDIT = "CHANNEL_EDITED";

    /**
     * The intent is parsed before initView because initView reads mUpdate to disable the name
     * fields. loadDataChannel runs after initView because it needs the bound views and mPicasso.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_channel_create);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.create_channel_title);

        Intent intent = getIntent();
        if(intent.hasExtra(CHANNEL_UPDATE)){
            String channel = intent.getStringExtra(CHANNEL_UPDATE);
            Gson gson    = new Gson();
            mChannelEntity = gson.fromJson(channel, ChannelEntityDto.class);
            mUpdate = true;
            getSupportActionBar().setTitle(R.string.edit_channel_title);
        }

        initView();

        if(mUpdate){
           loadDataChannel();
        }
    }

    /**
     * Cargamos datos del canal seleccionado
     */
    private void loadDataChannel(){
        // Fills every form field from the parsed entity. Adding its keywords through
        // addKeyWordList also fills the tags list, so unchanged keywords are sent again on save.
        mPicasso.load(mChannelEntity.getAvatarUrl())
                .priority(Picasso.Priority.LOW)
                .placeholder(R.drawable.v2_empty_icon_default)
                .into(mChannelAvatar);

       mPicasso.load(mChannelEntity.getBannerUrl())
                .priority(Picasso.Priority.LOW)
                .into(mChannelBanner);

        mChannelNameBanner.setText(mChannelEntity.getName());
        mChannelName.setText(mChannelEntity.getName());

        mDescription.setText(mChannelEntity.getDescription());
        addKeyWordList(mChannelEntity.getKeywords());
        mSite.setText(mChannelEntity.getSite());
        // Storing the category id here lets an edit be saved without opening the category picker
        // again.
        mSelectCategory.setText(mChannelEntity.getCategory().getName());
        mCategorySelectedId = String.valueOf(mChannelEntity.getCategory().getId());
        // Type 0 is treated as public everywhere in this screen; any other type leaves the switch
        // off.
        mPublicProfile.setChecked(mChannelEntity.getType() == 0 ? true : false);

        // Setting the form text would otherwise leave the keyboard free to open over a fully
        // filled form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }



    /*
        Metodos basicos
     */
    private void initView() {
        // Binds views, sets defaults and registers listeners; it must run before anything touches
        // mPicasso or the tags list.
        mContext = this;
        tags = new ArrayList<String>();

        mPicasso = Picasso.with(this);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        mScreenWidth = displaymetrics.widthPixels;
        mScreenHeight = displaymetrics.heightPixels;

        mProgressBar = (ProgressBar) findViewById(R.id.channelCreateAvatarProgressBar);
        mChannelAvatar = (ImageView) findViewById(R.id.channelCreateAvatar);
        mChannelBanner = (ImageView) findViewById(R.id.channelCreateBanner);
        mEditBanner = (ImageView) findViewById(R.id.channelCreateBannerPhotoIcon);
        mEditAvatar = (RelativeLayout) findViewById(R.id.channelCreateAvatarLayout);
        mChannelNameBanner = (TextView)findViewById(R.id.channelCreateChannelNameBanner);
        // In edit mode both name views are disabled, so the channel name cannot change during an
        // update.
        mChannelNameBanner.setEnabled(!mUpdate);

        mChannelName = (EditText) findViewById(R.id.channelCreateChannelName);
        mChannelName.setEnabled(!mUpdate);
        mDescription = (EditText) findViewById(R.id.channelCreateDescription);

        mSite = (EditText) findViewById(R.id.channelCreateSite);
        mSelectCategory = (TextView) findViewById(R.id.channelCreateSelectCategory);
        mPublicProfile = (Switch) findViewById(R.id.channelCreateProfileSwitch);
        // New channels start as public; loadDataChannel overrides this in edit mode.
        mPublicProfile.setChecked(true);

        mSave = (Button) findViewById(R.id.channelCreateButtonSave);
        mCancel = (Button) findViewById(R.id.channelCreateButtonCancel);

        mTagsScroll = (MaxHeightScrollView) findViewById(R.id.tagsScrollView);
        mTagsContainer = (FlowLayout) findViewById(R.id.tagsContainer);

        // Example: a 1920-pixel-tall screen gets a maximum of 120, a 720-pixel one gets 90, since
        // the test is strictly greater than 720.
        mTagsScroll.setMaxHeight(mScreenHeight > 720 ? 120 : 90);

        // The keyword input is a separate inflated view that lives inside the flow layout with the
        // tag chips.
        View queryTextView = LayoutInflater.from(this).inflate(R.layout.v2_item_tag_edit_text, null, false);

        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                View v = createTagView(mTagsContainer, null, tag, tags);
                mTagsContainer.addView(v);
            }
        }

        // The input view is added last; addTag later inserts each chip at index tags.size() - 1,
        // which keeps this field after all chips.
        mTagsContainer.addView(queryTextView);
        mKeyWord = (EditText) queryTextView.findViewById(R.id.queryEditText);
        mKeyWord.setHint(getResources().getString(R.string.create_channel_key_word));

        //Listener
        mChannelName.addTextChangedListener(textWatcher);
        mEditBanner.setOnClickListener(clickListener);
        mEditAvatar.setOnClickListener(clickListener);
        mSelectCategory.setOnClickListener(clickListener);
        mPublicProfile.setOnClickListener(clickListener);
        mSave.setOnClickListener(clickListener);
        mCancel.setOnClickListener(clickListener);

        //Definimos una acción que se ejecutara luego de presionar el botón "done" del teclado
        mKeyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    addKeyWord();
                }
                return false;
            }
        });
    }

    /*
        TextWatcher para actualizar el nombre del canal, en la interfaz de usuario
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // Mirrors the channel name into the banner title as the user types, and shows the default
        // title text when the field becomes empty.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mChannelNameBanner.setText("");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() == 0){
                mChannelNameBanner.setText(getResources().getText(R.string.create_channel_channel_name));
            }else {
                mChannelNameBanner.setText(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * mImageTo is set before selectImage so the later crop result knows whether it is the avatar
     * or the banner.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.channelCreateBannerPhotoIcon:
                    mImageTo = 1;
                    selectImage();
                    break;

                case R.id.channelCreateAvatarLayout:
                    mImageTo = 0;
                    selectImage();
                    break;

                case R.id.channelCreateSelectCategory:
                    Intent intent = ChannelCategoryActivity.getIntentToCreate(mContext, mCategorySelectedId);
                    startActivityForResult(intent, SELECT_CATEGORY);
                    break;

                case R.id.channelCreateButtonSave:
                    saveData();
                    break;

                case R.id.channelCreateButtonCancel:
                    buttonCancel();
                    break;

            }
        }
    };

    /**
     * String.valueOf never returns null here, so an empty field is skipped by the empty check.
     */
    private void addKeyWord() {
        // Only non-empty text becomes a tag; the text is not trimmed, so a single space is still
        // added.
        String keyword = String.valueOf(mKeyWord.getText());

        if(!emptyOrNull(keyword)){
            addTag(keyword);
        }
    }

    /**
     * Null list or null entries are skipped; duplicate keywords are all added.
     */
    private void addKeyWordList(ArrayList<String> keyword) {
        if(keyword != null){
            for(String key : keyword){
                if(key != null){
                    addTag(key);
                }
            }
        }
    }

    /**
     * Posting defers the scroll until the flow layout has been measured; the keyboard is forced
     * visible only if the keyword field actually took focus.
     */
    protected void scrollToBottom(final boolean focus) {
        mTagsScroll.post(new Runnable() {
            @Override
            public void run() {
                mTagsScroll.fullScroll(View.FOCUS_DOWN);
                if(focus){
                    if(mKeyWord.requestFocus()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Example: with two tags the input field is at index 2; after a third is added, tags.size() -
     * 1 is 2, so the chip goes at 2 and the field moves to 3. Clearing the input makes it ready
     * for the next keyword.
     */
    private void addTag(String keyword) {
        tags.add(keyword);
        View v = createTagView(mTagsContainer, null, keyword, tags);
        mTagsContainer.addView(v, tags.size() - 1);
        mKeyWord.setText("");
    }

    /**
     * Rounds to the nearest pixel; at density 2.0, 36 dp gives 72 px.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Builds one removable chip. The close area carries the tag text, and removing uses equality,
     * so with duplicates the first equal string leaves the list while this particular view leaves
     * the layout.
     */
    private View createTagView(final ViewGroup viewGroup, Object tag, String tagName, final List<?> elements) {

        final View view = LayoutInflater.from(this).inflate(R.layout.v2_item_occupation_area, viewGroup, false);
        final TextView textView = (TextView) view.findViewById(R.id.tag_text);
        textView.setText(tagName);
        // Capping the text at the screen width minus 36 dp keeps a long keyword inside one row of
        // the flow layout.
        textView.setMaxWidth(mScreenWidth - dpToPx(36));

        view.findViewById(R.id.close_area).setTag(tagName);
        view.findViewById(R.id.close_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is ignored while the container is disabled.
                if (viewGroup.isEnabled()) {
                    Object tag = v.getTag();
                    elements.remove(tag);
                    viewGroup.removeView(view);
                }
            }
        });

        // Only the close area reacts to taps; the chip body itself is not clickable.
        view.findViewById(R.id.edit_tag_area_click).setClickable(false);

        return view;
    }

    /*
        Validación
     */
    private boolean emptyOrNull(String str){
        // Treats only null or zero length as empty; whitespace-only strings pass.
        return  (str == null || str.length() == 0);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error is shown at a
     * time. On success, as a side effect, it builds mChannelManagerRequest from the form, which
     * the save calls then send.
     */
    private Boolean verifyData(){
        Boolean mValid = true;
        if(mChannelAvatar.getResources() == null){
            Toast.makeText(mContext, getResources().getText(R.string.create_channel_avatar_error), Toast.LENGTH_SHORT).show();
            mValid = false;
        }
        else if (emptyOrNull(mChannelName.getText().toString())){
            mChannelName.setError(getResources().getString(R.string.create_channel_name_error));
            mValid = false;
        }
        else if(specialChars(mChannelName.getText().toString())){
            mChannelName.setError("Nome não pode conter caracteres especiais");
            mValid = false;
        } else if (emptyOrNull(mDescription.getText().toString())) {
            mDescription.setError(getResources().getText(R.string.create_channel_description_error));
            mValid = false;
        } else if (emptyOrNull(mCategorySelectedId)) {
            Toast.makeText(mContext, getResources().getText(R.string.create_channel_category_error), Toast.LENGTH_SHORT).show();
            mValid = false;
        } else {
            mChannelManagerRequest = new ChannelManagerRequestDto();
            if (!mUpdate){
                mChannelEntity = new ChannelEntityDto();
            }
            mChannelEntity.setName(mChannelName.getText().toString());

            //Concatenamos la palabra clave
            String tagsConcat = "";
            // Joins keywords with ";" and no trailing separator: ["news", "tech", "br"] becomes
            // "news;tech;br", and no tags give "".
            int i_tags = 0;
            for(String s : tags){
                tagsConcat = tagsConcat.concat(s);
                if(i_tags < tags.size() - 1){
                    tagsConcat = tagsConcat.concat(";");
                }
                i_tags++;
            }
            mChannelManagerRequest.setKeywords(tagsConcat);

            mChannelEntity.setSite(mSite.getText().toString());
            mChannelEntity.setDescription(mDescription.getText().toString());
            mChannelEntity.setCategoryId(Integer.valueOf(mCategorySelectedId));
            // Switch on gives type 0 (public); off gives ChannelEntityDto.CHANNEL_TYPE_PRIVATE.
            mChannelEntity.setType(mPublicProfile.isChecked() ? 0 : ChannelEntityDto.CHANNEL_TYPE_PRIVATE);
            mChannelManagerRequest.setChannel(mChannelEntity);

            //Seteamos el banner y avatar si hubo cambio
            if(mByteArrayBanner != null){
                mChannelManagerRequest.setBanner(Base64.encodeToString(mByteArrayBanner, Base64.DEFAULT));
            }
            if(mByteArrayAvatar != null){
                mChannelManagerRequest.setAvatar(Base64.encodeToString(mByteArrayAvatar, Base64.DEFAULT));
            }
            mValid = true;
        }
        return  mValid;
    }

    /**
     * True if any character is not whitespace, an ASCII letter or a digit: "Canal 1" passes,
     * "Canal_1" and "Canal!" fail.
     */
    private boolean specialChars(String s){
        Pattern p = Pattern.compile("[^\\sA-Za-z0-9]");
        Matcher m = p.matcher(s);
        return m.find();
    }

    /*
        Guardar datos del canal
     */

    private void saveData() {
        // The request starts from the dialog's overridden show, so it begins only once the dialog
        // is on screen. Non-cancelable means the user cannot leave it while the request is
        // pending.
        if (verifyData()) {
            mProgressDialog = new ProgressDialog(this) {
                @Override
                public void show() {
                    super.show();
                    if(mUpdate){
                        updateChannel();
                    }else {
                        newChannel();
                    }
                }
            };
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_saving_data_profile));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Offline: shows a message, dismisses the dialog and sends nothing, leaving the form as it
     * was. Online: on success it notifies, broadcasts and finishes; on error it stays on the form.
     */
    private void newChannel(){
        if(!Utils.isConnectInternet(this)){
            Toast.makeText(mContext, getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }
        } else {
            MyPushServicesHelper.createChannel(mChannelManagerRequest, new Response.Listener<ChannelManagerRequestDto>() {
                @Override
                public void onResponse(ChannelManagerRequestDto response) {
                    Toast.makeText(mContext, getResources().getString(R.string.create_channel_success_message), Toast.LENGTH_SHORT).show();

                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                    sendEditChannelBroadcast();
                    finish();
                }
            }, new AuthErrorListener() {
                @Override
                public void onAuthErrorResponse(VolleyError error) {
                    // The error is cast to ApiStatusError. An auth status containing "exist", in
                    // any case, fills the name-exists text into the error message; otherwise the
                    // message gets an empty string.
                    ApiStatusError errorApi = (ApiStatusError) error;
                    String msg = "";
                    if(errorApi.getAuthStatus() != null){
                        if(errorApi.getAuthStatus().toLowerCase().contains("exist")){
                            msg = "Nome já existe.";
                        }
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.create_channel_error_message, msg), Toast.LENGTH_SHORT).show();

                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                }
            }, this);
        }
    }

    /**
     * Same offline and callback handling as newChannel, but the error message carries no detail
     * from the response.
     */
    private void updateChannel(){
        if(!Utils.isConnectInternet(this)){
            Toast.makeText(mContext, getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }
        } else {
            // The nested category object taken from the original entity is cleared before sending,
            // leaving the categoryId set in verifyData as the category sent.
            mChannelManagerRequest.getChannel().setCategory(null);
            MyPushServicesHelper.postChannelUpdate(mChannelManagerRequest, new Response.Listener<ChannelEntityDto>() {
                @Override
                public void onResponse(ChannelEntityDto response) {
                    Toast.makeText(mContext, getResources().getString(R.string.update_channel_success_message), Toast.LENGTH_SHORT).show();

                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                    sendEditChannelBroadcast();
                    finish();
                }
            }, new AuthErrorListener() {
                @Override
                public void onAuthErrorResponse(VolleyError error) {
                    Toast.makeText(mContext, getResources().getString(R.string.update_channel_error_message), Toast.LENGTH_SHORT).show();

                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                }
            }, this);
        }
    }

    /**
     * Same confirmation as onBackPressed; only the positive answer finishes the screen.
     */
    private void buttonCancel(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_close_activity)
                .setMessage(R.string.dialog_mensage_close_activity)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Select image from camera or gallery
     */
    private void selectImage() {

        final String camera = getResources().getString(R.string.v2_view_profile_edit_option_camera);
        final String gallery = getResources().getString(R.string.v2_view_profile_edit_option_gallery);
        final String loadingPicture = getResources().getString(R.string.v2_view_profile_edit_option_loading_picture);

        final CharSequence[] items = { camera, gallery };

        // Set the output paths and extracts directories
        new CroperinoConfig("IMG_" + System.currentTimeMillis() + ".jpg", "/MyPush/Temp",
                Environment.getExternalStorageDirectory().getPath() + "/MyPush/Temp");
        CroperinoFileUtil.verifyStoragePermissions(this);
        CroperinoFileUtil.setupDirectory(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(loadingPicture);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (items[which].equals(camera)) {
                    try {
                        cameraIntent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (items[which].equals(gallery)) {
                    galleryIntent();
                }
            }
        });
        builder.show();
    }

    private void cameraIntent() throws IOException {
        // The authority is the package name plus ".provider", so the manifest's FileProvider must
        // declare exactly that. The camera writes the photo to the new temp file rather than
        // returning it in the result.
        Uri outPutfileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", CroperinoFileUtil.newCameraFile() );

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutfileUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private void galleryIntent() {
        // Picks from external image storage; the result's data URI is copied into the temp file in
        // onActivityResult.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);
    }


    /** Load in image view
     *
     * @param imageUri
     */
    public void loadChannelAvatar(Uri imageUri){
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);
        mPicasso.load(imageUri)
                .priority(Picasso.Priority.HIGH)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_STORE)
                .tag(PICASSO_TAG)
                .into(mChannelAvatar, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setVisibility(View.GONE);
                        mLoadAvatar = true;
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Same loading policy as the avatar preview, without a spinner.
     */
    public void loadChannelBanner(Uri imageUri){
        mPicasso.load(imageUri)
            .priority(Picasso.Priority.HIGH)
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .networkPolicy(NetworkPolicy.NO_STORE)
            .tag(PICASSO_TAG)
            .into(mChannelBanner, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
    }

    /**
     * Shows the preview first, then resizes, JPEG-encodes and stores the bytes on a background
     * pool. Until that finishes, the matching byte array still holds its previous value.
     */
    public void avatarSelected(Uri uri) {
        final Uri currentUri = uri;
        // The copy is what the background task uses, so a later tap that changes mImageTo cannot
        // redirect these bytes to the other field.
        final int imageTo = mImageTo;

        if (mImageTo == 0){
            loadChannelAvatar(currentUri);
        } else {
            loadChannelBanner(currentUri);
        }

        MyPushApplication application = ((MyPushApplication) MyPushApplication.getInstance());
        application.runInBackgroundPool(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // Picasso's get blocks, which is why this load runs on the background
                        // pool.
                        Bitmap image = Picasso.with(getApplicationContext()).load(currentUri)
                                .priority(Picasso.Priority.HIGH)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .transform(new ResizeImageTransformation(500))
                                .get();
                        ByteArrayOutputStream os = null;
                        try {
                            os = new ByteArrayOutputStream();
                            // Stored as JPEG at quality 80. The result goes to the avatar or
                            // banner field depending on mImageTo when the crop result arrived.
                            image.compress(Bitmap.CompressFormat.JPEG, 80, os);
                            if (imageTo == 0){
                                mByteArrayAvatar = os.toByteArray();
                            } else{
                                mByteArrayBanner = os.toByteArray();
                            }
                        } finally {
                            if (os != null) {
                                os.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    MyPushApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.take_picture_unable_resize,
                                    Toast.LENGTH_SHORT).show();
                            Picasso.with(getApplicationContext())
                                    .cancelTag(PICASSO_TAG);
                        }
                    });
                }
            }
        }, TAG);
    }

    /**
     * Only RESULT_OK results are handled. Camera and gallery results go to the crop screen; its
     * result loads the image; the category picker's result updates the category.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            final int primaryColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            final int secundaryColor = ContextCompat.getColor(this, R.color.colorAccent);

            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    // Camera photos are cropped at 1:1 and gallery images at 4:3, whether the
                    // target is the avatar or the banner.
                    Croperino.runCropImage(CroperinoFileUtil.getmFileTemp(), this, true, 1, 1, secundaryColor, primaryColor);
                    break;

                case GALLERY_REQUEST_CODE:
                    // Copies the picked image into the temp file so both sources are cropped from
                    // the same file.
                    CroperinoFileUtil.newGalleryFile(data, this);
                    Croperino.runCropImage(CroperinoFileUtil.getmFileTemp(), this, true, 4, 3, secundaryColor, primaryColor);
                    break;

                // Result of the crop screen
                case CroperinoConfig.REQUEST_CROP_PHOTO:

                    // Update image view after image crop. According to any rotation.
                    android.net.Uri imageUri = Uri.fromFile(CroperinoFileUtil.getmFileTemp());

                    // Loading avatar to memory and get the byte array
                    avatarSelected(imageUri);
                    break;

                case SELECT_CATEGORY:
                    // A missing id extra becomes "0", which passes the empty check in verifyData.
                    String categoryName = data.getStringExtra(CATEGORY_NAME);
                    mCategorySelectedId = String.valueOf(data.getLongExtra(CATEGORY_ID, 0));
                    mSelectCategory.setText(categoryName);
                    break;
            }
        }
    }

    /**
     * The home button goes through the same confirmation as the back key; every item is reported
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * The default back behavior is not invoked; the screen closes only through finish in the
     * positive button.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_close_activity)
                .setMessage(R.string.dialog_mensage_close_activity)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts the screen in create mode, since no CHANNEL_UPDATE extra is set.
     */
    public static Intent getIntentToCreate(Context context){
        return new Intent(context, ChannelCreateActivity.class);
    }

    /**
     * Serializes the entity to JSON under CHANNEL_UPDATE; onCreate parses it back with Gson and
     * enters edit mode.
     */
    public static Intent getIntentToUpdate(Context context, ChannelEntityDto channelEntity){
        Intent intent = new Intent(context, ChannelCreateActivity.class);

        Gson gson = new Gson();
        String channelSelected = gson.toJson(channelEntity);
        intent.putExtra(ChannelCreateActivity.CHANNEL_UPDATE, channelSelected);

        return intent;
    }

    /**
     *  Enviamos broadcast que el canal ha sido editado
     */
    private void sendEditChannelBroadcast() {
        Intent intent = new Intent(ChannelCreateActivity.CHANNEL_BROADCAST_EDIT);
        intent.putExtra("message", CHANNEL_BROADCAST_EDIT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


}
