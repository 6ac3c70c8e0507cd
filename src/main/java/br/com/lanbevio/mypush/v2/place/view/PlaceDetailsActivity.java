/*
 * Shows the full details of one place, identified by a long id passed in the launching intent. The
 * screen first draws what can be derived from the id alone (avatar and banner URLs). It then
 * requests the place from the server, and on success fills the sections, comments, likes, the
 * attendant chat button and the owner-only menu items. The nullable field place, together with
 * ownerId and message, is the shared state that every refresh method reads, so those methods also
 * work before the first response. A local "PLACE_EDITED" broadcast triggers a full reload, and a
 * successful deletion sends PLACE_DELETE_BROADCAST before closing. All getPlace and association
 * requests carry VOLLEY_TAG, which finish() cancels.
 */
package br.com.lanbevio.mypush.v2.place.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.adapter.CommentsAdapter;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.channel.view.SelectChannelsListActivity;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.image.view.ImageCarouselFragment;
import br.com.lanbevio.mypush.maps.MapPoint;
import br.com.lanbevio.mypush.places.adapter.PlaceContentInflater;
import br.com.lanbevio.mypush.places.model.PlaceComment;
import br.com.lanbevio.mypush.places.model.PlaceLikeComment;
import br.com.lanbevio.mypush.places.model.PlaceResponse;
import br.com.lanbevio.mypush.places.model.PlacesWebServiceHelper;
import br.com.lanbevio.mypush.places.model.ServiceKeywordDTO;
import br.com.lanbevio.mypush.places.view.ManagePlaceActivity;
import br.com.lanbevio.mypush.places.view.PlaceCommentsActivity;
import br.com.lanbevio.mypush.social.view.CommentsActivity;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.util.TransparentToolbarHolder;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.utils.image.RoundImageTransformation;
import com.dorrotro.android.data.message.LastMessageItem;
import com.dorrotro.android.data.message.MessageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the single click listener for the controls wired in setControllers and for each comment
 * row, and dispatches on the clicked view's id in onClick.
 */
public class PlaceDetailsActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Used both as the broadcast action and as the "message" extra when a deletion succeeds, sent
     * through LocalBroadcastManager.
     */
    public static String PLACE_DELETE_BROADCAST = "deletePlace";
    /**
     * Intent extra holding the place id as a long. onCreate reads it with a default of -1 and
     * closes the screen for any negative value.
     */
    public static String EXTRA_PLACE_ID = "placeId";
    /**
     * Shared tag for the getPlace and association requests, so the single cancelAll call in
     * finish() drops all of them together.
     */
    private static Object VOLLEY_TAG = new Object();
    /**
     * Tags every image load made by loadImage.
     */
    private static Object PICASSO_TAG = new Object();
    /**
     * Request code compared in onActivityResult to recognise the result coming back from the
     * channel picker.
     */
    private static int ASSOCIATION_REQUEST_CODE = 3333;
    /**
     * Request code for the edit screen. onActivityResult does not check it; the screen is
     * refreshed through the PLACE_EDITED broadcast receiver instead.
     */
    private static int EDIT_PLACE_CODE = 4444;
    private PlaceDetailsHolder holder;
    private CommentsAdapter<PlaceComment> adapter;
    /**
     * Null until the first successful getPlace response. Every refresh method checks it, so they
     * can run during initial layout.
     */
    private PlaceResponse place = null;
    /**
     * Last chat message exchanged with the place's attendant, recomputed by getLastSacMessage.
     * Null means there is no attendant or no conversation yet. It selects the filled bubble icon
     * and lets a SAC tap skip the confirmation dialog.
     */
    private LastMessageItem message;
    /**
     * Only the most recently shown dialog is kept here. dismissProgress nulls it, so a second
     * dismiss does nothing.
     */
    private ProgressDialog progressDialog;
    private long placeId;

    /**
     * The three menu items stay null until onCreateOptionsMenu runs. drawMenu uses that null to
     * detect a menu that has not been inflated yet.
     */
    public MenuItem associateToAChannel;
    public Menu menu;
    public MenuItem editPlaceMenuItem;
    public MenuItem deletePlaceItem;

    /**
     * Carousel pages are ordered map page, then banner, then any photos that fillPlaceInfo
     * appends.
     */
    private List<ImageCarouselFragment.BasePageCarousel> carouselPages;
    /**
     * Kept as a field so fillPlaceInfo can set the map point after the coordinates arrive.
     */
    private ImageCarouselFragment.MapPageCarousel mapPageCarousel;

    private Boolean isMenuReadyToDraw = false;
    /**
     * Stays 0 until fillPlaceInfo copies the owner id from the response. drawMenu compares it with
     * the signed-in user's id.
     */
    private long ownerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the id check, so the early finish path still has a receiver for
        // onDestroy to unregister.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("PLACE_EDITED"));
        // The assignment happens inside the condition. No extras at all, or a missing id (default
        // -1), ends the screen before any view is built. An id of 0 passes the check.
        if (getIntent().getExtras() == null ||
                (placeId = getIntent().getLongExtra(PlaceDetailsActivity.EXTRA_PLACE_ID, -1)) < 0) {

            finish();
            return;
        }
        // initViews must run first because it creates the holder that setControllers reads.
        initViews();
        setControllers();
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate, which runs on every path including the early
        // finish.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the chat screen can change the last attendant message, so the bubble icon
        // and button visibility are recomputed.
        refreshSAC();
    }

    /**
     * Repeats the full getPlace request with the same listeners as the first load. It shows no
     * progress dialog, so the success path simply replaces the data on screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if ("PLACE_EDITED".equals(message))
                PlacesWebServiceHelper.getPlace(PlaceDetailsActivity.this, placeId, successListener, errorListener, VOLLEY_TAG);
        }
    };

    /**
     * Rebuilds the carousel pages from scratch, because fillPlaceInfo appends photo pages. Reusing
     * the old list on a reload would duplicate them.
     */
    public Response.Listener<PlaceResponse> successListener = new Response.Listener<PlaceResponse>() {
        @Override
        public void onResponse(PlaceResponse response) {
            place = response;
            carouselPages = new ArrayList<>();
            String banner = PlaceContentInflater.getPlaceBannerUrl(PlaceDetailsActivity.this, placeId);
            // A new map page replaces the previous one, and fillPlaceInfo then sets the point on
            // this new field value.
            mapPageCarousel = new ImageCarouselFragment.MapPageCarousel(new ArrayList<MapPoint>(), false);
            carouselPages.add(mapPageCarousel);
            ImageCarouselFragment.ImagePageCarousel bannerPageCarousel = new ImageCarouselFragment.ImagePageCarousel(banner);
            carouselPages.add(bannerPageCarousel);
            holder.carousel.setImagePages(carouselPages);
            // fillPlaceInfo must run before drawMenu because it sets the ownerId that decides edit
            // and delete visibility.
            fillPlaceInfo();
            dismissProgress();
            drawMenu();
        }
    };

    /**
     * Shows a retry dialog on load failure. The buttonClicked flag, held by this single listener
     * instance, tells the dismiss handler whether the dialog closed through retry or some other
     * way.
     */
    public AuthErrorListener errorListener = new AuthErrorListener() {
        boolean buttonClicked = false;

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            dismissProgress();
            DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before the dialog is dismissed, so the dismiss handler below sees the
                    // retry and keeps the screen open.
                    buttonClicked = true;
                    getPlaceInfo();
                }
            };
            String confirmation = getString(R.string.place_details_loading_error);
            MyPushAlertDialog dialog = new MyPushAlertDialog(PlaceDetailsActivity.this, getString(R.string.button_try_again), positive, null, null);
            AlertDialog alertDialog = dialog.showWarning(getString(R.string.alert_title), confirmation);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing the dialog without pressing retry leaves nothing to show, so the
                    // screen closes.
                    if (!buttonClicked)
                        finish();
                    // Reset so that a later failure's dialog starts with the flag cleared.
                    buttonClicked = false;
                }
            });
        }
    };

    /**
     * If the menu has not been inflated yet, invalidateOptionsMenu causes onCreateOptionsMenu to
     * run, and that calls drawMenu again with the items set. Otherwise edit and delete are shown
     * only when the signed-in user's id equals ownerId.
     */
    private void drawMenu() {
        if (editPlaceMenuItem == null ||
                deletePlaceItem == null) {
            invalidateOptionsMenu();
        } else {

            boolean isOwner;
            if (UserDbHelper.getUser().getId() == ownerId)
                isOwner = true;
            else
                isOwner = false;
            editPlaceMenuItem.setVisible(isOwner);
            deletePlaceItem.setVisible(isOwner);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Holds the association, edit and delete actions. Each one is handled by id in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.association_menu, menu);
        this.menu = menu;
        associateToAChannel = menu.findItem(R.id.action_association);
        editPlaceMenuItem = menu.findItem(R.id.edit_place);
        deletePlaceItem = menu.findItem(R.id.delete_place);
        // Until the place loads, ownerId is 0 and edit and delete stay hidden.
        drawMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each action starts its own flow. Association and edit return through onActivityResult,
        // and delete first asks for a typed confirmation.
        switch (id) {

            case R.id.action_association:
                Intent intent = new Intent(this, SelectChannelsListActivity.class);
                startActivityForResult(intent, ASSOCIATION_REQUEST_CODE);
                break;

            case R.id.edit_place:
                Intent intentToEdit = ManagePlaceActivity.getIntentToEditPlace(this, placeId);
                startActivityForResult(intentToEdit, EDIT_PLACE_CODE);
                break;

            case R.id.delete_place:
                deletePlace();
                break;

        }

        // The super call runs after every case, including unmatched ids.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tagged with a new Object rather than VOLLEY_TAG, so finish() does not cancel the deletion.
     * Success shows a toast, broadcasts and closes the screen; failure only shows a toast.
     */
    private void deletePlaceFromServer() {
        AuthErrorListener errorListener = new AuthErrorListener() {
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                Toast.makeText(PlaceDetailsActivity.this, "Erro ao excluir local", Toast.LENGTH_LONG).show();
            }
        };

        Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                Toast.makeText(PlaceDetailsActivity.this, R.string.place_deleted_success, Toast.LENGTH_LONG).show();
                // The broadcast goes out before finish() so that local receivers learn about the
                // deletion.
                sendPlaceDeletedBroadcast();
                finish();
            }
        };

        PlacesWebServiceHelper.deletePlace(this, placeId, listener, errorListener, new Object());
    }

    private void sendPlaceDeletedBroadcast() {
        Intent intent = new Intent(PLACE_DELETE_BROADCAST);
        intent.putExtra("message", PLACE_DELETE_BROADCAST);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Opens a warning dialog with a text field. Deletion proceeds only when the typed text equals
     * the delete_channel_word_hint string ignoring case, so the same word in any mix of upper and
     * lower case is accepted. Any other text shows the wrong_word_alert toast.
     */
    private void deletePlace() {
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text field belongs to the layout inflated into the dialog, so it is looked
                // up through the Dialog rather than through the activity.
                Dialog dialogView = Dialog.class.cast(dialog);
                EditText responseText = (EditText) dialogView.findViewById(R.id.confirm_delete_text);
                String word = getResources().getString(R.string.delete_channel_word_hint);
                if (word.equalsIgnoreCase(responseText.getText().toString())) {
                    deletePlaceFromServer();
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.wrong_word_alert), Toast.LENGTH_LONG
                    ).show();
                }
            }
        };

        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        // The negative listener does nothing, so cancelling only closes the dialog.
        MyPushAlertDialog dialog = new MyPushAlertDialog(this, positiveButtonListener, negativeButtonListener);
        LayoutInflater inflater = this.getLayoutInflater();
        dialog.showWarningWithEditText(
                R.string.delete_local_warning, R.string.delete_place, R.id.deletePlaceAlertLayout, inflater, R.layout.dialog_delete_place
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The comments screen reports changes with RESPONSE_DATA_CHANGED. reloadPlaceInfo then
        // refreshes only the comment list.
        if (requestCode == CommentsActivity.REQUEST_CODE_SHOW_COMMENTS
                && resultCode == CommentsActivity.RESPONSE_DATA_CHANGED)
            reloadPlaceInfo();

        // The picker returns the chosen ChannelEntity as a JSON string under the given key, and
        // Gson parses it. A confirmation naming the place and the channel runs before
        // associatePlaceToChannel.
        if (resultCode == Activity.RESULT_OK && requestCode == ASSOCIATION_REQUEST_CODE) {
            Gson gson = new GsonBuilder().create();
            final ChannelEntity selectedChannel = gson
                    .fromJson(data.getExtras().getString("SelectChannelsListActivity.SelectedChannelsResultKey"),
                            new TypeToken<ChannelEntity>() {
                            }.getType());
            DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    associatePlaceToChannel(selectedChannel);
                }
            };
            String confirmation = String.format(getString(R.string.associate_place_channel_confirmation), place.getPlace().getName(), selectedChannel.getName());
            MyPushAlertDialog dialog = new MyPushAlertDialog(this, positive, null);
            dialog.showWarning(getString(R.string.associate_place_channel_confirmation_title), confirmation, true);
        }
    }

    /**
     * Shows a progress dialog, and both outcomes dismiss it before their toast. The request uses
     * the loaded place's id and is tagged with VOLLEY_TAG, so closing the screen cancels it.
     */
    private void associatePlaceToChannel(ChannelEntity selectedChannel) {
        showProgress(R.string.associate_place_channel_progress);
        AuthErrorListener errorListener = new AuthErrorListener() {
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                dismissProgress();
                Toast.makeText(PlaceDetailsActivity.this, R.string.associate_place_channel_error, Toast.LENGTH_SHORT).show();
            }
        };

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                Toast.makeText(PlaceDetailsActivity.this, R.string.associate_place_channel_success, Toast.LENGTH_SHORT).show();
            }
        };
        ChannelWebServiceHelper.associatePlaceToChannel(this, selectedChannel.getId(), place.getPlace().getId(), listener, errorListener, VOLLEY_TAG);
    }

    /**
     * All these controls go to onClick, which dispatches on view id. The comment rows get the same
     * listener later in updateCommentsView.
     */
    private void setControllers() {
        holder.commentBtnLayout.setOnClickListener(this);
        holder.likeBtnLayout.setOnClickListener(this);
        holder.commentAllBtnLayout.setOnClickListener(this);
        holder.siteLayout.setOnClickListener(this);
        holder.telephoneLayout.setOnClickListener(this);
        holder.officialInformation.setOnClickListener(this);
        holder.wifiLayout.setOnClickListener(this);
        holder.sacBtnLayout.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Cancels the pending getPlace and association requests so that their listeners do not
        // update a closing screen. Every finish path, including the error dialog and the progress
        // dialog's back press, goes through here.
        VolleyHelper.getRequestQueue().cancelAll(VOLLEY_TAG);
        super.finish();
    }

    /**
     * The order matters: the layout must exist before the holder looks up views, and the
     * placeholder content is drawn before the network request starts.
     */
    private void initViews() {
        setContentView(R.layout.activity_place_details);
        holder = new PlaceDetailsHolder(this);
        // Loads the font from assets on every creation and applies it only to the official-help
        // text.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        holder.officialHelp.setTypeface(face);
        fillInitialPlaceInfo();
        getPlaceInfo();
    }

    /**
     * Only id-derived URLs are known at this point. Avatar, top image and banner appear
     * immediately, while the refresh calls, running with place still null, hide the likes row and
     * the SAC button and show the empty-comments holder.
     */
    private void fillInitialPlaceInfo() {
        String avatar = PlaceContentInflater.getPlaceLargeAvatarUrl(this, placeId);
        String banner = PlaceContentInflater.getPlaceBannerUrl(PlaceDetailsActivity.this, placeId);
        loadImage(avatar, holder.imgTop);
        loadImage(avatar, holder.avatar);
        carouselPages = new ArrayList<>();
        mapPageCarousel = new ImageCarouselFragment.MapPageCarousel(new ArrayList<MapPoint>(), false);
        carouselPages.add(mapPageCarousel);
        ImageCarouselFragment.ImagePageCarousel bannerPageCarousel = new ImageCarouselFragment.ImagePageCarousel(banner);
        carouselPages.add(bannerPageCarousel);
        holder.carousel.setImagePages(carouselPages);
        refreshLikesView();
        refreshCommentsView();
        refreshSAC();
        // The slide-in animations are attached while both boxes are hidden. fillPlaceInfo makes
        // the boxes visible once data arrives.
        holder.detailsContent01.setAnimation(AnimationUtils.loadAnimation(this, R.anim.show_from_bottom));
        holder.detailsContent02.setAnimation(AnimationUtils.loadAnimation(this, R.anim.show_from_bottom));

        holder.detailsContent01.setVisibility(View.GONE);
        holder.detailsContent02.setVisibility(View.GONE);

    }

    private void fillPlaceInfo() {
        // ownerId is copied here so that the drawMenu call that follows in successListener can
        // decide owner-only items.
        ownerId = place.getPlace().getOwnerId();
        // A map point is added only when both coordinates are non-empty strings, and each is
        // parsed with Double.parseDouble. An attendant username switches the point type to
        // PlaceWithSac.
        if (!TextUtils.isEmpty(place.getPlace().getLatitude()) && !TextUtils.isEmpty(place.getPlace().getLongitude())) {
            List<MapPoint> points = new ArrayList<>();
            MapPoint.PointType type = !TextUtils.isEmpty(place.getPlace().getAttendentUserName()) ? MapPoint.PointType.PlaceWithSac : MapPoint.PointType.Place;
            points.add(new MapPoint(Double.parseDouble(place.getPlace().getLatitude()), Double.parseDouble(place.getPlace().getLongitude()), -1, type, null));
            mapPageCarousel.setPoints(points);
        }
        // Photo pages are appended after the map and banner. For example, two photo keys give four
        // pages in total.
        if (place.getPhotoKeys() != null) {
            for (String key : place.getPhotoKeys()) {
                String photo = PlaceContentInflater.getPlacePhotoUrl(this, placeId, key);
                holder.carousel.addPage(new ImageCarouselFragment.ImagePageCarousel(photo));
            }
        }
        holder.titleTop.setText(place.getPlace().getName());
        holder.title.setText(place.getPlace().getName());
        // The notice row shows only for places that are not official. Tapping it opens the help
        // dialog from showProfileHelp.
        holder.officialInformation.setVisibility(place.getPlace().isOfficial() ? View.GONE : View.VISIBLE);
        // Each detail row is hidden when its value is null or empty. Category, creation date and
        // phone are converted to null first when their source is null, so those rows hide too.
        setViewContent(holder.descriptionHolder, holder.description, place.getPlace().getDescription());
        setViewContent(holder.cepLayout, holder.placeCep, place.getPlace().getCep());
        setViewContent(holder.countryLayout, holder.placeCountry, place.getPlace().getCountry());
        setViewContent(holder.stateLayout, holder.placeState, place.getPlace().getState());
        setViewContent(holder.cityLayout, holder.placeCity, place.getPlace().getCity());
        setViewContent(holder.neighborhoodLayout, holder.placeNeighborhood, place.getPlace().getNeighborhood());
        setViewContent(holder.categoryLayout, holder.category, place.getPlace().getCategory() != null ? place.getPlace().getCategory().getName() : null);
        // The creation date shows as a two-digit month, a slash and a four-digit year, using US
        // locale rules.
        setViewContent(holder.memberSinceLayout, holder.memberSince, place.getPlace().getCreationDate() != null ? new SimpleDateFormat("MM/yyyy", Locale.US).format(place.getPlace().getCreationDate()) : null);
        setViewContent(holder.siteLayout, holder.site, place.getPlace().getSite());
        setViewContent(holder.addressLayout, holder.placeAddress, place.getPlace().getAddress());
        setViewContent(holder.telephoneLayout, holder.placeTelephone, place.getPlace().getPhone() != null ? AbstractContactContentInflater.getFormattedPhone(place.getPlace().getPhone()) : null);

        // Service names are joined with ", ", so the names Wi-Fi and Parking display as "Wi-Fi,
        // Parking". Without services the whole row is hidden.
        if (place.hasServices()) {
            List<String> services = new ArrayList<>();
            for (PlaceResponse.ServicePlaceResponse service : place.getServicesValues()) {
                services.add(service.getName());
            }
            holder.servicesDetails.setText(TextUtils.join(", ", services));
            holder.servicesLayout.setVisibility(View.VISIBLE);
        } else {
            holder.servicesLayout.setVisibility(View.GONE);
        }

        // Custom services follow the same rule as the regular services, but their names come from
        // ServiceKeywordDTO entries.
        if (place.hasCustomServices()) {
            List<String> customServices = new ArrayList<>();
            for (ServiceKeywordDTO cService : place.getCustomServices()) {
                customServices.add(cService.getName());
            }
            holder.customServicesDetails.setText(TextUtils.join(", ", customServices));
            holder.customServicesLayout.setVisibility(View.VISIBLE);
        } else {
            holder.customServicesLayout.setVisibility(View.GONE);
        }

        // These refreshes now see a non-null place, so the like, comment and SAC controls reflect
        // the server's state.
        updateCommentsView();
        refreshLikesView();
        refreshSAC();
        holder.detailsContent01.setVisibility(View.VISIBLE);
        holder.detailsContent02.setVisibility(View.VISIBLE);
        // The avatar is loaded again so both image views reflect the place after it has loaded.
        String avatar = PlaceContentInflater.getPlaceLargeAvatarUrl(this, placeId);
        loadImage(avatar, holder.avatar);
        loadImage(avatar, holder.imgTop);
    }

    /**
     * Hides the container when the content is null or empty. Otherwise it sets the text and shows
     * the container. Hiding leaves any earlier text in the TextView.
     */
    private void setViewContent(View contentView, TextView textView, String content) {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            textView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the URL at high priority with a round transformation and PICASSO_TAG. The callbacks
     * are empty, so a failed load leaves the view as it was.
     */
    private void loadImage(String url, ImageView into) {
        final Picasso picasso = Picasso.with(this);
        picasso.load(url)
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImageTransformation(picasso))
                .tag(PICASSO_TAG)
                .into(into, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * Rebuilds the inline comment list from the current place. Each row is created fresh by the
     * adapter with no recycled view. A one-pixel divider goes between rows but not after the last,
     * so three comments give row, divider, row, divider, row.
     */
    private void updateCommentsView() {
        holder.commentsParent.removeAllViews();
        if (place.getComments() != null && place.getComments().size() != 0) {
            adapter = new CommentsAdapter<PlaceComment>(this, place.getComments());
            int size = place.getComments().size();
            for (int i = 0; i < size; i++) {
                View v = adapter.getView(i, null, null);
                holder.commentsParent.addView(v);
                // Each row uses this activity as its listener, so onClick dispatches the tap by
                // the row's view id.
                v.setOnClickListener(this);
                if (i < size - 1) {
                    LinearLayout divider = new LinearLayout(this);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    divider.setBackgroundResource(R.color.mypush_divider_color);
                    holder.commentsParent.addView(divider);
                }
            }
        }
        // Called even when there are no comments, so the empty holder and the comment icon still
        // update.
        refreshCommentsView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_btn_layout:
                likeUnlikePlace();
                break;
            case R.id.siteLayout:
                String s = !place.getPlace().getSite().startsWith("http://") && !place.getPlace().getSite().startsWith("https://") ? "http://" + place.getPlace().getSite() : place.getPlace().getSite();

                Intent intent = new Intent(getApplicationContext(), PushWebView.class);
                intent.putExtra("url", s);
                startActivity(intent);
                break;
            case R.id.telephoneLayout:
                // ACTION_DIAL opens the dialer with the raw phone number filled in, not the
                // formatted text shown on screen, and does not place the call.
                Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + place.getPlace().getPhone()));
                startActivity(intentCall);
                break;
            case R.id.officialInformation:
                showProfileHelp();
                break;
            case R.id.comment_btn_layout:
            case R.id.comment_all_btn_layout:
            case R.id.comment_container:
                Intent comments = PlaceCommentsActivity.getIntentToShow(this, placeId);
                startActivityForResult(comments, CommentsActivity.REQUEST_CODE_SHOW_COMMENTS);
                break;
            case R.id.wifi_btn_layout:
                // The HTML parameter help is shown only when the wi-fi service has parameters;
                // otherwise the tap does nothing. The button is visible only when the place has a
                // "wi-fi" service.
                PlaceResponse.ServicePlaceResponse wifiService = place.getService("wi-fi");
                if (wifiService.hasParameters()) {
                    String tip = wifiService.getParametersHtml();
                    MyPushAlertDialog dialog = new MyPushAlertDialog(this, null, null, null, null);
                    dialog.showInfo(wifiService.getName(), tip, true);
                }
                break;
            case R.id.sac_btn_layout:
                // Refreshes message first, so the choice below uses the current conversation
                // state.
                getLastSacMessage();
                // If the signed-in user is the attendant, the user cannot chat with themselves and
                // only sees a toast.
                boolean attendanceIsMe = UserDbHelper.getUser().getUserName().equals(place.getPlace().getAttendentUserName());
                if (attendanceIsMe) {
                    Toast.makeText(this, R.string.it_s_me_sac, Toast.LENGTH_SHORT).show();
                } else {
                    DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent chatIntent = ContactChatViewer.createIntent(PlaceDetailsActivity.this, XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(place.getPlace().getAttendentUserName()));
                            startActivity(chatIntent);
                        }
                    };
                    // With no earlier conversation the user confirms first. With an existing
                    // conversation the chat opens directly.
                    if (message == null) {
                        MyPushAlertDialog dialog = new MyPushAlertDialog(this, getString(R.string.button_try_again), positive, null, null);
                        dialog.showWarning(R.string.sac_init_confirmation, R.string.sac_title);
                    } else {
                        // The chat handler ignores its arguments, so calling it with a null dialog
                        // and 0 opens the chat straight away.
                        positive.onClick(null, 0);
                    }
                }
                break;
        }
    }

    /**
     * Fills the signed-in user's username into both placeholders of the help text.
     */
    private void showProfileHelp() {
        String username = UserDbHelper.getUser().getUserName();
        String tip = String.format(getString(R.string.type_official_place_help), username, username);
        MyPushAlertDialog dialog = new MyPushAlertDialog(this, null, null, null, null);
        dialog.showInfo(getResources().getString(R.string.place_is_not_official), tip, true);
    }

    /**
     * The bubble is filled when there is a last message with the attendant. The button shows only
     * when the loaded place has an attendant username.
     */
    private void refreshSAC() {
        getLastSacMessage();
        holder.sacBtn.setBackgroundResource(place != null && message != null ? R.drawable.ic_speech_bubble_filled_small : R.drawable.ic_speech_bubble_small);
        holder.sacBtnLayout.setVisibility(place != null && !TextUtils.isEmpty(place.getPlace().getAttendentUserName()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the last message with the attendant's chat user on the current chat account. It
     * clears message when the place is not loaded or has no attendant, so no stale conversation
     * survives.
     */
    private void getLastSacMessage() {
        if (place != null && !TextUtils.isEmpty(place.getPlace().getAttendentUserName())) {
            message = MessageManager.getInstance().getLastUserMessage(XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(place.getPlace().getAttendentUserName()));
        } else {
            message = null;
        }
    }

    /**
     * The comment icon is filled when the place reports the user has commented. The empty holder
     * shows whenever the place is not loaded or has no comments.
     */
    private void refreshCommentsView() {
        holder.commentBtn.setBackgroundResource(place != null && place.isCommented() ? R.drawable.ic_comments_filled_small : R.drawable.ic_comments_small);
        holder.commentBtnDesc.setText(place != null && place.isCommented() ? R.string.social_comments : R.string.social_comments);
        holder.commentsParentEmptyHolder.setVisibility(place != null && place.getComments() != null && place.getComments().size() != 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the likes row only for a loaded place. The count text uses one_liked only for exactly
     * 1, so 0 or 5 likes use more_liked. While a request is pending the button is dimmed to 0.7
     * alpha and disabled.
     */
    private void refreshLikesView() {
        if (place == null) {
            holder.linearLayout01.setVisibility(View.GONE);
        } else {
            // While a like request is pending, the toggled state is shown
            boolean liked = place.isLiked() ^ place.isLiking();
            int likes = place.getLikes();
            holder.likeBtn.setBackgroundResource(liked ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
            holder.likeBtnDesc.setText(liked ? R.string.liked_channel : R.string.like);
            holder.liked.setText(String.format("%d %s", likes, getString(likes == 1 ? R.string.one_liked : R.string.more_liked)));
            holder.likeBtnLayout.setAlpha(place.isLiking() ? (float) 0.7 : 1);
            holder.likeBtnLayout.setEnabled(!place.isLiking());
            holder.wifiLayout.setVisibility(place.hasService("wi-fi") ? View.VISIBLE : View.GONE);
            holder.linearLayout01.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the screen before the server answers. isLiking blocks repeat taps until the request
     * ends. Example: 10 likes, not liked, so isLike is true, the count becomes 11, the icon turns
     * filled, and the flag is set.
     */
    private void likeUnlikePlace() {
        if (place != null && !place.isLiking()) {
            final boolean isLike = !place.isLiked();
            place.setLikes(place.getLikes() + (isLike ? 1 : -1));
            place.setLiking(true);
            // isLiked has not changed yet, so its negation is the state being requested, matching
            // the XOR in refreshLikesView.
            holder.likeBtn.setBackgroundResource(!place.isLiked() ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
            holder.likeBtnDesc.setText(!place.isLiked() ? R.string.liked_channel : R.string.like);

            final boolean isLikeRequest = isLike;
            AuthErrorListener errorListener = new AuthErrorListener() {
                @Override
                public void onAuthErrorResponse(VolleyError error) {
                    // Undoes the earlier count change; in the example, 11 goes back to 10. isLiked
                    // was never changed, so clearing isLiking restores the original look.
                    place.setLikes(place.getLikes() + (isLikeRequest ? -1 : 1));
                    place.setLiking(false);
                    refreshLikesView();
                    Toast.makeText(PlaceDetailsActivity.this, getString(R.string.like_send_error), Toast.LENGTH_SHORT).show();
                }
            };

            Response.Listener<PlaceLikeComment> listener = new Response.Listener<PlaceLikeComment>() {
                @Override
                public void onResponse(PlaceLikeComment response) {
                    // The server's counts and flags replace the optimistic values, so any drift in
                    // the local count is corrected here.
                    place.setLikes(response.getLikes());
                    place.setLiked(response.isLiked());
                    place.setCommented(response.isCommented());
                    place.setLiking(false);
                    refreshLikesView();
                }
            };
            // The place object itself is the request tag, so finish() does not cancel this
            // request.
            PlacesWebServiceHelper.likeUnlikePlace(this, place.getPlace().getId(), isLike, listener, errorListener, place);
        }
    }

    /**
     * Shows the blocking progress dialog and starts the full load. The error dialog's retry calls
     * this again.
     */
    public void getPlaceInfo() {
        showProgress(R.string.place_details_loading);
        PlacesWebServiceHelper.getPlace(this, placeId, successListener, errorListener, VOLLEY_TAG);
    }

    /**
     * Creates a new dialog each time. It cannot be cancelled by touch or by the dialog's default
     * back handling, but its back press override also finishes the activity.
     */
    private void showProgress(int resource) {
        progressDialog = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                finish();
            }
        };
        progressDialog.setTitle(getString(R.string.group_loading_wait));
        progressDialog.setMessage(getString(resource));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog is showing, because both listeners in the load path call it.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Replaces place but redraws only the comment list. Errors are ignored through the empty
     * listener, and likes, details and ownerId stay as they were.
     */
    private void reloadPlaceInfo() {
        Response.Listener<PlaceResponse> successListener = new Response.Listener<PlaceResponse>() {
            @Override
            public void onResponse(PlaceResponse response) {
                place = response;
                updateCommentsView();
            }
        };
        PlacesWebServiceHelper.getPlace(this, placeId, successListener, AuthErrorListener.EmptyAuthErrorListener, VOLLEY_TAG);
    }


    /**
     * Builds the launch intent with the id under EXTRA_PLACE_ID, which is the form onCreate
     * expects.
     */
    public static Intent getIntentToShow(Activity activity, long placeId) {
        Intent intent = new Intent(activity, PlaceDetailsActivity.class);
        intent.putExtra(EXTRA_PLACE_ID, placeId);
        return intent;
    }

    /**
     * Finds every view once after setContentView. Most child lookups are scoped to their
     * container, so an id placed outside that container resolves to null. titleTop and imgTop,
     * which the activity uses, are inherited from TransparentToolbarHolder.
     */
    public static class PlaceDetailsHolder extends TransparentToolbarHolder {

        final ImageCarouselFragment carousel;
        final TextView title;
        final TextView officialText;
        final TextView officialHelp;
        final LinearLayout officialInformation;
        final LinearLayout avatarLayout;
        final ImageView avatar;
        final ProgressBar avatarSpinner;
        final LinearLayout linearLayout01;
        final LinearLayout likeBtnLayout;
        final ImageButton likeBtn;
        final TextView likeBtnDesc;
        final LinearLayout sacBtnLayout;
        final ImageButton sacBtn;
        final TextView sacBtnDesc;
        final LinearLayout commentBtnLayout;
        final ImageButton commentBtn;
        final TextView commentBtnDesc;
        final LinearLayout wifiLayout;
        final RelativeLayout descriptionHolder;
        final TextView description;
        final LinearLayout detailsContent01;
        final RelativeLayout cepLayout;
        final TextView placeCep;
        final RelativeLayout countryLayout;
        final TextView placeCountry;
        final RelativeLayout stateLayout;
        final TextView placeState;
        final RelativeLayout cityLayout;
        final TextView placeCity;
        final RelativeLayout neighborhoodLayout;
        final TextView placeNeighborhood;
        final RelativeLayout addressLayout;
        final TextView placeAddress;
        final LinearLayout detailsContent02;
        final RelativeLayout categoryLayout;
        final TextView category;
        final RelativeLayout memberSinceLayout;
        final TextView memberSince;
        final LinearLayout memberSinceDivider;
        final RelativeLayout telephoneLayout;
        final TextView placeTelephone;
        final RelativeLayout siteLayout;
        final TextView site;
        final RelativeLayout likedLayout;
        final TextView liked;
        final LinearLayout detailsContent03;
        final LinearLayout commentsParent;
        final TextView commentsParentEmptyHolder;
        final LinearLayout commentAllBtnLayout;

        final RelativeLayout servicesLayout;
        final TextView servicesDetails;

        final RelativeLayout customServicesLayout;
        final TextView customServicesDetails;

        public PlaceDetailsHolder(PlaceDetailsActivity activity) {
            super(activity, (ScrollView) activity.findViewById(R.id.scrollView), 200);
            // The carousel is a fragment declared in the layout, so it is found through the
            // support fragment manager rather than findViewById.
            carousel = (ImageCarouselFragment) activity.getSupportFragmentManager().findFragmentById(R.id.imageCarousel);
            title = (TextView) activity.findViewById(R.id.channel_title);

            officialText = (TextView) activity.findViewById(R.id.officialText);
            officialHelp = (TextView) activity.findViewById(R.id.officialHelp);
            officialInformation = (LinearLayout) activity.findViewById(R.id.officialInformation);

            avatarLayout = (LinearLayout) activity.findViewById(R.id.avatarLayout);
            avatar = (ImageView) avatarLayout.findViewById(R.id.placeAvatar);
            avatarSpinner = (ProgressBar) avatarLayout.findViewById(R.id.AvatarSpinner);

            linearLayout01 = (LinearLayout) activity.findViewById(R.id.linearLayout01);

            likeBtnLayout = (LinearLayout) linearLayout01.findViewById(R.id.like_btn_layout);
            likeBtn = (ImageButton) likeBtnLayout.findViewById(R.id.like_btn);
            likeBtnDesc = (TextView) likeBtnLayout.findViewById(R.id.like_btn_desc);

            sacBtnLayout = (LinearLayout) linearLayout01.findViewById(R.id.sac_btn_layout);
            sacBtn = (ImageButton) sacBtnLayout.findViewById(R.id.sac_btn);
            sacBtnDesc = (TextView) sacBtnLayout.findViewById(R.id.sac_btn_desc);

            commentBtnLayout = (LinearLayout) linearLayout01.findViewById(R.id.comment_btn_layout);
            commentBtn = (ImageButton) commentBtnLayout.findViewById(R.id.comment_btn);
            commentBtnDesc = (TextView) commentBtnLayout.findViewById(R.id.comment_btn_desc);

            wifiLayout = (LinearLayout) linearLayout01.findViewById(R.id.wifi_btn_layout);
            descriptionHolder = (RelativeLayout) activity.findViewById(R.id.descriptionHolder);

            description = (TextView) descriptionHolder.findViewById(R.id.descriptionText);
            detailsContent01 = (LinearLayout) activity.findViewById(R.id.placeDetailBox1);

            cepLayout = (RelativeLayout) detailsContent01.findViewById(R.id.cepLayout);
            placeCep = (TextView) cepLayout.findViewById(R.id.place_detail_cep);

            countryLayout = (RelativeLayout) detailsContent01.findViewById(R.id.countryLayout);
            placeCountry = (TextView) countryLayout.findViewById(R.id.place_detail_country);

            stateLayout = (RelativeLayout) detailsContent01.findViewById(R.id.stateLayout);
            placeState = (TextView) stateLayout.findViewById(R.id.place_detail_state);

            cityLayout = (RelativeLayout) detailsContent01.findViewById(R.id.cityLayout);
            placeCity = (TextView) cityLayout.findViewById(R.id.place_detail_city);

            neighborhoodLayout = (RelativeLayout) detailsContent01.findViewById(R.id.neighborhoodLayout);
            placeNeighborhood = (TextView) neighborhoodLayout.findViewById(R.id.place_detail_neighborhood);

            addressLayout = (RelativeLayout) detailsContent01.findViewById(R.id.addressLayout);
            placeAddress = (TextView) addressLayout.findViewById(R.id.place_detail_address);

            detailsContent02 = (LinearLayout) activity.findViewById(R.id.placeDetailBox2);

            categoryLayout = (RelativeLayout) detailsContent02.findViewById(R.id.categoryLayout);
            category = (TextView) categoryLayout.findViewById(R.id.place_detail_category);

            memberSinceLayout = (RelativeLayout) detailsContent02.findViewById(R.id.memberSinceLayout);
            memberSince = (TextView) memberSinceLayout.findViewById(R.id.place_detail_member_since);
            memberSinceDivider = (LinearLayout) memberSinceLayout.findViewById(R.id.member_since_divider);

            telephoneLayout = (RelativeLayout) detailsContent02.findViewById(R.id.telephoneLayout);
            placeTelephone = (TextView) telephoneLayout.findViewById(R.id.place_detail_telephone);

            siteLayout = (RelativeLayout) detailsContent02.findViewById(R.id.siteLayout);
            site = (TextView) siteLayout.findViewById(R.id.place_detail_site);

            likedLayout = (RelativeLayout) detailsContent02.findViewById(R.id.likedLayout);
            liked = (TextView) likedLayout.findViewById(R.id.place_detail_liked);

            detailsContent03 = (LinearLayout) activity.findViewById(R.id.placeDetailBox3);
            commentsParent = (LinearLayout) detailsContent03.findViewById(R.id.commentsParent);
            commentsParentEmptyHolder = (TextView) detailsContent03.findViewById(R.id.commentsParentEmptyHolder);
            commentAllBtnLayout = (LinearLayout) detailsContent03.findViewById(R.id.comment_all_btn_layout);

            // The services rows are looked up inside the second details box, which fillPlaceInfo
            // shows once data arrives.
            servicesLayout = (RelativeLayout) detailsContent02.findViewById(R.id.servicesLayout);
            servicesDetails = (TextView) servicesLayout.findViewById(R.id.place_detail_services);

            customServicesLayout = (RelativeLayout) detailsContent02.findViewById(R.id.customServicesLayout);
            customServicesDetails = (TextView) customServicesLayout.findViewById(R.id.custom_place_detail_services);
        }
    }

}
