/*
 * Shows the details screen for one place, identified by an id passed in the launching intent. It
 * first fills what the id alone allows: avatar, banner and empty placeholder rows. It then loads
 * the place from the web service, and successListener stores it in the shared place field and
 * fills the PlaceDetailsHolder views, the map and photo carousel, the comments list, the likes row
 * and the SAC button. Most refresh methods read place and treat null as "not loaded yet", so they
 * are safe to call both before and after the response. User actions are dispatched from onClick
 * and onOptionsItemSelected: like or unlike with an optimistic count, open comments, dial, open
 * the site, delete after typing a confirm word, associate the place to a channel, and open a chat
 * with the attendant. A local "PLACE_EDITED" broadcast triggers a full reload while the screen is
 * alive.
 */
package br.com.lanbevio.mypush.places.view;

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

public class PlaceDetailsActivity extends ActionBarActivity implements View.OnClickListener {
	
	/**
	 * Action of the local broadcast sent after a successful delete; the same string is also put in
	 * the "message" extra.
	 */
	public static String PLACE_DELETE_BROADCAST = "deletePlace";
	/**
	 * Intent extra key for the place id; getIntentToShow writes it and onCreate reads it, closing
	 * the screen when it is missing or negative.
	 */
	public static String EXTRA_PLACE_ID      = "placeId";
	/**
	 * Shared tag for the load, reload and association requests, so the cancelAll in finish drops
	 * all of them at once.
	 */
	private static Object VOLLEY_TAG 		 = new Object();
	private static Object PICASSO_TAG 		 = new Object();
	/**
	 * Request code that lets onActivityResult recognise the channel picker's result.
	 */
	private static int ASSOCIATION_REQUEST_CODE = 3333;
	/**
	 * Request code for the edit screen started from the options menu.
	 */
	private static int EDIT_PLACE_CODE = 4444;
	//Data
	private long    placeId;
	/**
	 * Copied from the loaded place in fillPlaceInfo; drawMenu compares it with the current user's
	 * id, and it stays 0 until the first load succeeds.
	 */
	private long    ownerId;
	/**
	 * Null until the first successful load; refresh methods check it to choose between the
	 * placeholder state and real data.
	 */
	private PlaceResponse place = null;
	/**
	 * Last chat message with the place's attendant, set by getLastSacMessage; null when there is
	 * no attendant or no conversation yet, which picks the plain SAC icon and the confirmation
	 * dialog.
	 */
	private LastMessageItem message;

	/**
	 * At most one dialog is referenced at a time; dismissProgress nulls it so repeated dismiss
	 * calls do nothing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Rebuilt on each updateCommentsView and used only to produce the comment row views.
	 */
	private CommentsAdapter<PlaceComment> adapter;
	private PlaceDetailsHolder holder;
	/**
	 * Map page kept apart from the list so fillPlaceInfo can set its points after the place loads.
	 */
	private ImageCarouselFragment.MapPageCarousel mapPageCarousel;
	/**
	 * Page order is map first, banner second, then any place photos appended by fillPlaceInfo.
	 */
	private List<ImageCarouselFragment.BasePageCarousel> carouselPages;
	/**
	 * Menu references stay null until onCreateOptionsMenu runs; drawMenu checks the edit and
	 * delete items before using them.
	 */
	public MenuItem associateToAChannel;
	public MenuItem deletePlaceItem;
	public MenuItem editPlaceMenuItem;
	public Menu menu;
	private Boolean isMenuReadyToDraw = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the id check, so the unconditional unregister in onDestroy always has
		// a matching registration, even when the activity finishes at once.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("PLACE_EDITED"));
		
		// getLongExtra defaults to -1, so a missing extra or a negative id closes the screen; the
		// assignment inside the condition stores the id. For example, 0 is accepted, while -1
		// finishes and returns.
		if(getIntent().getExtras() == null || (placeId = getIntent().getLongExtra(EXTRA_PLACE_ID, -1)) < 0) {
			finish();
			return;
		}
		
		// initViews creates the holder, so it must run before setControllers uses it.
		initViews();
		setControllers();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super so no PLACE_EDITED reload starts on a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the last attendant message on each resume, so the SAC icon turns filled after
		// the user comes back from a chat.
		refreshSAC();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Inflate the menu; this adds channel's actions to the action bar
		getMenuInflater().inflate(R.menu.association_menu, menu);
		// The item references are kept so drawMenu can change visibility later, once the place has
		// loaded.
		this.menu = menu;
		associateToAChannel = menu.findItem(R.id.action_association);
		editPlaceMenuItem = menu.findItem(R.id.edit_place);
		deletePlaceItem = menu.findItem(R.id.delete_place);
		// If the place loaded before the menu was created, visibility is applied here; otherwise
		// the drawMenu call in successListener does it.
		if(place != null) {
			drawMenu();
		}
		
		return true;
	}

	private void drawMenu() {
		// When the menu is not inflated yet, it asks for the menu to be rebuilt, which runs
		// onCreateOptionsMenu and, with place set, calls drawMenu again.
		if(this.editPlaceMenuItem == null || this.deletePlaceItem == null) {
			invalidateOptionsMenu();
			return;
		}
		// Edit and delete are visible only to the owner. For example, a user id of 42 and an
		// ownerId of 42 show both items; any other id hides them.
		boolean shouldBeVisible = UserDbHelper.getUser().getId() == ownerId;
		editPlaceMenuItem.setVisible(shouldBeVisible);
		deletePlaceItem.setVisible(shouldBeVisible);
	}

	/**
	 * manda uma request para deletar o local
	 */

	private void deletePlaceFromServer() {
		// On failure only a toast is shown and the screen stays open.
		AuthErrorListener errorListener = new AuthErrorListener() {

			@Override
			public void onAuthErrorResponse(VolleyError error) {
				Toast.makeText(PlaceDetailsActivity.this, "Erro ao excluir local", Toast.LENGTH_LONG).show();
			}
		};

		// On success it shows a toast, tells listeners through the local broadcast that the place
		// is gone, and closes this screen.
		Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
			@Override
			public void onResponse(Boolean response) {
				Toast.makeText(PlaceDetailsActivity.this, R.string.place_deleted_success, Toast.LENGTH_LONG).show();
				sendPlaceDeletedBroadcast();
				finish();
			}
		};

		// Tagged with its own new object instead of VOLLEY_TAG, so the cancelAll in finish does
		// not cancel this request.
		PlacesWebServiceHelper.deletePlace(this, placeId, listener, errorListener, new Object());
	}
	/**
	 * cria o broadcast que seta a notitificação que o place deve ser excluido
	 */
	private void sendPlaceDeletedBroadcast() {
		// The intent goes through LocalBroadcastManager, so only receivers registered inside this
		// app process get it.
		Intent intent = new Intent(PLACE_DELETE_BROADCAST);
        intent.putExtra("message", PLACE_DELETE_BROADCAST);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * método que escuta a ação do usuário no menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Association opens the channel picker and edit opens ManagePlaceActivity, both for a
		// result; delete only opens the confirmation dialog.
		int id = item.getItemId();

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

		// Every item, handled or not, is also passed to super, and its return value is returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * cria um alertDialog para deletar o local
	 */
	private void deletePlace() {
		DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is cast to Dialog to reach the text field that comes from the
				// dialog_delete_place layout.
				EditText responseText = (EditText) Dialog.class.cast(dialog).findViewById(R.id.confirm_delete_text);
				final String word = getResources().getString(R.string.delete_channel_word_hint);
				// The typed text must match the resource word, ignoring case; anything else only
				// shows a toast, and the dialog closes without deleting.
				if(word.equalsIgnoreCase(responseText.getText().toString())) {
					deletePlaceFromServer();
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.wrong_word_alert),
							Toast.LENGTH_LONG).show();
				}
			}
		};
		// The negative button does nothing beyond the dialog's own dismissal.
		DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		MyPushAlertDialog dialog = new MyPushAlertDialog(this, positiveButtonListener, negativeButtonListener);
		LayoutInflater inflater = getLayoutInflater();

		// Shows the warning with the inflated text field that the positive listener reads back.
		dialog.showWarningWithEditText(R.string.delete_local_warning, R.string.delete_place,
				R.id.deletePlaceAlertLayout, inflater, R.layout.dialog_delete_place);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A comments screen that reports changed data triggers a comments-only refresh instead of
		// a full reload.
		if(requestCode == CommentsActivity.REQUEST_CODE_SHOW_COMMENTS  &&
				resultCode == CommentsActivity.RESPONSE_DATA_CHANGED) {
			reloadPlaceInfo();
		}

		// The picker returns the chosen channel as JSON under a fixed extra key, and Gson turns it
		// back into a ChannelEntity; place must already be loaded, since its name goes into the
		// confirmation text.
		if(resultCode == Activity.RESULT_OK && requestCode == ASSOCIATION_REQUEST_CODE) {
			Gson gson = new GsonBuilder().create();
			final ChannelEntity selectedChannel = gson.fromJson(data.getExtras().getString("SelectChannelsListActivity.SelectedChannelsResultKey"),
					new TypeToken<ChannelEntity>(){}.getType());

			// The association request is sent only after the user confirms this dialog.
			DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					associatePlaceToChannel(selectedChannel);
				}
			};
			// The format string takes two arguments, in order: the place name, then the channel
			// name.
			String confirmation = String.format(getString(R.string.associate_place_channel_confirmation),
					place.getPlace().getName(), selectedChannel.getName());
			MyPushAlertDialog dialog = new MyPushAlertDialog(this, positive, null);
			dialog.showWarning(getString(R.string.associate_place_channel_confirmation_title), confirmation, true);
		}
	}

	/**
	 * realiza a associação com o canal apos o usuario clicar no botão correspondente
	 * @param selectedChannel
	 */
	private void associatePlaceToChannel(ChannelEntity selectedChannel) {
		// The progress dialog shown here is dismissed by both the success and the error listener.
		showProgress(R.string.associate_place_channel_progress);
		AuthErrorListener errorListener = new AuthErrorListener() {
			@Override
			public void onAuthErrorResponse(VolleyError volleyError) {
				dismissProgress();
				Toast.makeText(PlaceDetailsActivity.this,
						R.string.associate_place_channel_error,
						Toast.LENGTH_SHORT).show();
			}
		};
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				dismissProgress();
				Toast.makeText(PlaceDetailsActivity.this,
						R.string.associate_place_channel_success,
						Toast.LENGTH_SHORT).show();
			}
		};
		// Sends the picked channel's id and the id from the loaded place response, not the placeId
		// field.
		ChannelWebServiceHelper.associatePlaceToChannel(this,
				selectedChannel.getId(), place.getPlace().getId(),
				listener, errorListener, VOLLEY_TAG);
	}

	private void setControllers() {
	
		// Every control is routed to onClick, which dispatches on the view id; comment rows are
		// wired the same way in updateCommentsView.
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
		// Pending requests tagged with VOLLEY_TAG are cancelled before finishing; Volley does not
		// deliver responses for cancelled requests.
		VolleyHelper.getRequestQueue().cancelAll(VOLLEY_TAG);
		super.finish();
	}

	private void initViews() {
		// The layout must be set before PlaceDetailsHolder looks up its views.
		setContentView(R.layout.activity_place_details);
		holder = new PlaceDetailsHolder(this);
		// Loads the bundled icon font so officialHelp's text renders as icon glyphs.
		Typeface font = Typeface.createFromAsset(getAssets(),  "fonts/fontawesome-webfont.ttf" );
		holder.officialHelp.setTypeface(font);
		// Shows the id-based content first, then starts the network load that fills the rest.
		fillInitialPlaceInfo();
		getPlaceInfo();
	}

	private void fillInitialPlaceInfo() {
		// Both URLs depend only on placeId, so the images can load before the place response
		// arrives.
		String avatarUrl = PlaceContentInflater.getPlaceLargeAvatarUrl(this, placeId);
		String bannerUrl = PlaceContentInflater.getPlaceBannerUrl(this, placeId);
		// fill place avatar images
		loadImage(avatarUrl, holder.imgTop);
		loadImage(avatarUrl, holder.avatar);

		// fill place images
        this.carouselPages = new ArrayList<>();

		// The map page starts with no points; fillPlaceInfo sets a point once coordinates are
		// known.
		this.mapPageCarousel = new ImageCarouselFragment.MapPageCarousel(new ArrayList<MapPoint>(), false);
        this.carouselPages.add(this.mapPageCarousel);

        ImageCarouselFragment.ImagePageCarousel bannerPageCarousel = new ImageCarouselFragment.ImagePageCarousel(bannerUrl);
        this.carouselPages.add(bannerPageCarousel);
        holder.carousel.setImagePages(this.carouselPages);
		
		// place is still null here, so these calls show the empty state: the likes row hidden, the
		// empty-comments label shown and the SAC button hidden.
		refreshLikesView();
		refreshCommentsView();
		refreshSAC();
		
		// load animations on place infos
		holder.detailsContent01.setAnimation(AnimationUtils.loadAnimation(this, R.anim.show_from_bottom));
		holder.detailsContent02.setAnimation(AnimationUtils.loadAnimation(this, R.anim.show_from_bottom));
		
		holder.detailsContent01.setVisibility(LinearLayout.GONE);
		holder.detailsContent02.setVisibility(LinearLayout.GONE);
	}

	private void fillPlaceInfo() {
		// Stored for drawMenu, which runs after this method in successListener.
		this.ownerId = place.getPlace().getOwnerId();
		// fill place location images
		if(!TextUtils.isEmpty(place.getPlace().getLatitude()) && !TextUtils.isEmpty(place.getPlace().getLongitude())) {
            List<MapPoint> points = new ArrayList<>();
            // The point type becomes PlaceWithSac when the place has an attendant user name, and
            // Place otherwise.
            MapPoint.PointType type = TextUtils.isEmpty(this.place.getPlace().getAttendentUserName()) ? MapPoint.PointType.Place : MapPoint.PointType.PlaceWithSac;
            points.add(new MapPoint(Double.parseDouble(place.getPlace().getLatitude()), Double.parseDouble(place.getPlace().getLongitude()), -1, type, null));
            this.mapPageCarousel.setPoints(points);
        }

        // fill place photos
        if(place.getPhotoKeys() != null) {
			for(String photoKey : place.getPhotoKeys()) {
				String url = PlaceContentInflater.getPlacePhotoUrl(this, placeId, photoKey);
                holder.carousel.addPage(new ImageCarouselFragment.ImagePageCarousel(url));
			}
		}

		//fill basic infos
		holder.titleTop.setText(place.getPlace().getName());
		holder.title.setText(place.getPlace().getName());
		// The "not official" help row is shown only for places that are not official.
		holder.officialInformation.setVisibility(place.getPlace().isOfficial() ? View.GONE : View.VISIBLE);

		// Each setViewContent call hides the whole row when its value is null or empty.
		setViewContent(holder.descriptionHolder, holder.description, place.getPlace().getDescription());
		setViewContent(holder.cepLayout, holder.placeCep, place.getPlace().getCep());
		setViewContent(holder.countryLayout, holder.placeCountry, place.getPlace().getCountry());
		setViewContent(holder.stateLayout, holder.placeState, place.getPlace().getState());
		setViewContent(holder.cityLayout, holder.placeCity, place.getPlace().getCity());
		setViewContent(holder.neighborhoodLayout, holder.placeNeighborhood, place.getPlace().getNeighborhood());
		setViewContent(holder.categoryLayout, holder.category,
				place.getPlace().getCategory() != null ? place.getPlace().getCategory().getName() : null);
		// The creation date is shown as a two-digit month, a slash and a four-digit year; a null
		// date hides the row.
		setViewContent(holder.memberSinceLayout, holder.memberSince,
				place.getPlace().getCreationDate() != null ?
				new SimpleDateFormat("MM/yyyy", Locale.US).format(place.getPlace().getCreationDate()) 
				: null);
		setViewContent(holder.siteLayout, holder.site, place.getPlace().getSite());
		setViewContent(holder.addressLayout, holder.placeAddress, place.getPlace().getAddress());
		// The phone is formatted only when it is not null; a null phone hides the row.
		setViewContent(holder.telephoneLayout, holder.placeTelephone,
				place.getPlace().getPhone() != null ?
						AbstractContactContentInflater.getFormattedPhone(place.getPlace().getPhone())
						: null);

		// place services:
		if(place.hasServices()) {
			List<String> services = new ArrayList<>();
			for ( PlaceResponse.ServicePlaceResponse servicePlaceResponse : place.getServicesValues()) {
				services.add(servicePlaceResponse.getName());
			}
			holder.servicesDetails.setText(TextUtils.join(", ", services));
			holder.servicesLayout.setVisibility(View.VISIBLE);
		} else {
			holder.servicesLayout.setVisibility(View.GONE);
		}
		if(place.hasCustomServices()) {
			List<String> customServices = new ArrayList<>();
			for ( ServiceKeywordDTO customService : place.getCustomServices()) {
				customServices.add(customService.getName());
			}
			holder.customServicesDetails.setText(TextUtils.join(", ", customServices));
			holder.customServicesLayout.setVisibility(View.VISIBLE);
		} else {
			holder.customServicesLayout.setVisibility(View.GONE);
		}

		// Once place is set, comments, likes and SAC are redrawn from the loaded data.
		updateCommentsView();
		refreshLikesView();
		refreshSAC();

		// show details box
		holder.detailsContent01.setVisibility(LinearLayout.VISIBLE);
		holder.detailsContent02.setVisibility(LinearLayout.VISIBLE);

		// The avatar is loaded again with the same id-based URL used in fillInitialPlaceInfo.
		String avatarUrl = PlaceContentInflater.getPlaceLargeAvatarUrl(this, placeId);
		// fill place avatar images
		loadImage(avatarUrl, holder.avatar);
		loadImage(avatarUrl, holder.imgTop);
	}

	/**
	 * Null and empty strings both hide the container; otherwise the text is set first and then the
	 * container is shown.
	 */
	private void setViewContent(View contentView, TextView textView, String content) {
		if(TextUtils.isEmpty(content)) {
			contentView.setVisibility(View.GONE);
		} else {
			textView.setText(content);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Images are loaded at high priority, rounded by RoundImageTransformation and tagged with
	 * PICASSO_TAG; the empty callbacks leave the view unchanged on failure.
	 */
	private void loadImage(String url, ImageView into) {
		Picasso picasso = Picasso.with(this);
		picasso.load(url).priority(Picasso.Priority.HIGH).transform(new RoundImageTransformation(picasso)).tag(PICASSO_TAG).into(into, new com.squareup.picasso.Callback() {
			@Override
			public void onSuccess() { }

			@Override
			public void onError() { }
		});
	}
	
	/**
	 * Update comments list
	 */
	private void updateCommentsView() {
		// Old rows are cleared first, so reloads rebuild the list without duplicates.
		holder.commentsParent.removeAllViews();
		if(this.place.getComments() != null && this.place.getComments().size() != 0) {
	        this.adapter = new CommentsAdapter<PlaceComment>(this, this.place.getComments());
	        
	        int size = this.place.getComments().size();
	        for(int i = 0; i < size; i++) {
	        	// Rows are built straight from the adapter without recycling, and each row's
	        	// clicks go to onClick.
	        	View v = adapter.getView(i, null, null);
	        	this.holder.commentsParent.addView(v);
	        	v.setOnClickListener(this);
	        	// Dividers go only between rows, so n comments get n-1 one-pixel dividers; for
	        	// example, 3 comments give 2.
	        	if(i < size - 1) {
	        		LinearLayout divider = new LinearLayout(this);
	        		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
	        		divider.setBackgroundResource(R.color.mypush_divider_color);
	        		this.holder.commentsParent.addView(divider);
	        	}
	        }
		}
		// Runs even when there are no comments, so the empty label and icon stay in step.
		refreshCommentsView();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids without a case are ignored.
		switch (v.getId()) {
		case R.id.like_btn_layout:
			likeUnlikePlace();
			break;
		case R.id.siteLayout:
			String url = place.getPlace().getSite();
			if(!place.getPlace().getSite().startsWith("http://") &&
					!place.getPlace().getSite().startsWith("https://")) {
				url = "http://" + place.getPlace().getSite();
			}
			Intent i = new Intent(getApplicationContext(), PushWebView.class);
		    i.putExtra("url",url);
		    startActivity(i);
			break;
		case R.id.telephoneLayout:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + place.getPlace().getPhone()));
			startActivity(intentCall);
			break;
		case R.id.officialInformation:
			showProfileHelp();
			break;
		case R.id.comment_btn_layout:
		// All three ids open the comments screen for a result, which onActivityResult uses to
		// refresh the comments.
		case R.id.comment_all_btn_layout:			
		case R.id.comment_container:
			Intent comments = PlaceCommentsActivity.getIntentToShow(this, placeId);
			startActivityForResult(comments, CommentsActivity.REQUEST_CODE_SHOW_COMMENTS); 
			break;
		case R.id.wifi_btn_layout:
			// The info dialog appears only when the wi-fi service has parameters, which are shown
			// as HTML.
			PlaceResponse.ServicePlaceResponse wifiService = this.place.getService("wi-fi");
			if(wifiService.hasParameters()) {
				String tip = wifiService.getParametersHtml();
				MyPushAlertDialog dialog = new MyPushAlertDialog(this, null, null, null, null);
                dialog.showInfo(wifiService.getName(), tip, true);
			}
			break;
		case R.id.sac_btn_layout:
			// The last message is re-read first, so the choice below uses the latest conversation
			// state.
			getLastSacMessage();
			// When the current user is the attendant, only a toast is shown and no chat opens.
			boolean attendanceIsMe = UserDbHelper.getUser().getUserName().equals(this.place.getPlace().getAttendentUserName());
			if(attendanceIsMe) {
				Toast.makeText(this, R.string.it_s_me_sac, Toast.LENGTH_SHORT).show();
				break;
			}
			DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent chatIntent = ContactChatViewer.createIntent(PlaceDetailsActivity.this,
							XmppManager.getCurrentXmppAccount(),
							XmppManager.getXmppUser(place.getPlace().getAttendentUserName()));
					startActivity(chatIntent);
				}
			};
			// With no earlier message, the user confirms in a dialog whose positive button carries
			// the "try again" label; with a conversation already there, the listener runs directly
			// with a null dialog, which it never reads.
			if(this.message == null) {
				new MyPushAlertDialog(this, getString(R.string.button_try_again), positive, null, null)
						.showWarning(R.string.sac_init_confirmation, R.string.sac_title);
			} else {
				positive.onClick(null, 0);
			}
			break;
		}
	}

	private void showProfileHelp() {
		String username = UserDbHelper.getUser().getUserName();
		// The format string receives the current user name twice.
		String tip = String.format(getString(R.string.type_official_place_help), username, username);

		MyPushAlertDialog dialog = new MyPushAlertDialog(this, null, null, null, null);
		dialog.showInfo(getResources().getString(R.string.place_is_not_official),
				tip, true);
	}

	private void refreshSAC() {
		getLastSacMessage();
		// The filled bubble icon means a last message with the attendant exists.
		holder.sacBtn.setBackgroundResource(place != null && message != null ? R.drawable.ic_speech_bubble_filled_small : R.drawable.ic_speech_bubble_small);
		// The SAC button is visible only after the place loads and has a non-empty attendant user
		// name.
		holder.sacBtnLayout.setVisibility(place!= null && !TextUtils.isEmpty(place.getPlace().getAttendentUserName()) ? View.VISIBLE : View.GONE);
	}

	private void getLastSacMessage() {
		// Looks up the last message between the current XMPP account and the attendant's XMPP
		// user; otherwise it clears message.
		if(place != null && !TextUtils.isEmpty(place.getPlace().getAttendentUserName())) {
			message = MessageManager.getInstance().getLastUserMessage(XmppManager.getCurrentXmppAccount(),
					XmppManager.getXmppUser(place.getPlace().getAttendentUserName()));
		} else {
			message = null;
		}
	}

	// Comments methods
	/**
	 * Reajust comments icon and the empty comments label
	 */
	private void refreshCommentsView() {
		// The comments icon is filled only when the loaded place reports that the current user
		// commented.
		holder.commentBtn.setBackgroundResource(place != null && place.isCommented() ? R.drawable.ic_comments_filled_small : R.drawable.ic_comments_small);
		holder.commentBtnDesc.setText(place == null || place.isCommented() ? R.string.social_comments : R.string.social_comments);
		// The empty label shows while place is null or has no comments, and hides as soon as one
		// comment exists.
		holder.commentsParentEmptyHolder.setVisibility(place != null && place.getComments() != null && place.getComments().size() != 0 ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Reajust like icon
	 */
	private void refreshLikesView() {
		if(this.place == null ) {
			holder.linearLayout01.setVisibility(View.GONE);
		} else {
			// XOR inverts the server state while a like request is pending. For example, isLiked
			// false and isLiking true show "liked"; once isLiking is false again, isLiked alone
			// decides.
			final boolean liked = place.isLiked() ^ place.isLiking();
			final int likes = this.place.getLikes();
			this.holder.likeBtn.setBackgroundResource(liked ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
			this.holder.likeBtnDesc.setText(liked ? R.string.liked_channel : R.string.like);
			// The singular string is used only for exactly one like; for example, 0 or 5 likes use
			// more_liked.
			this.holder.liked.setText(String.format("%d %s", likes, getString(likes == 1 ? R.string.one_liked : R.string.more_liked)));
			// The button is dimmed and disabled while a request is pending, which matches the
			// isLiking guard in likeUnlikePlace.
			this.holder.likeBtnLayout.setAlpha(place.isLiking() ? 0.7f : 1f);
			this.holder.likeBtnLayout.setEnabled(!place.isLiking());
			// The wi-fi button shows only when the place has a "wi-fi" service.
			this.holder.wifiLayout.setVisibility(place.hasService("wi-fi") ? View.VISIBLE : View.GONE);
			holder.linearLayout01.setVisibility(View.VISIBLE);
		}
	}
	
	// Like unlike place
	private void likeUnlikePlace() {
		// Ignores taps before the place loads and while an earlier like request is still pending.
		if(this.place == null || place.isLiking()) return;
		// Optimistic update. For example, with 10 likes and not yet liked, isLike is true and the
		// count becomes 11 before the server answers.
		final boolean isLike = !this.place.isLiked();
		int likeBeforeAttempt = place.getLikes() + (isLike ? 1 : -1);
		place.setLikes(likeBeforeAttempt);
		place.setLiking(true);

		// isLiked has not changed yet, so its inverse is the state the user is asking for.
		this.holder.likeBtn.setBackgroundResource(!place.isLiked() ? R.drawable.ic_like_filled_small : R.drawable.ic_like_small);
		this.holder.likeBtnDesc.setText(!place.isLiked() ? R.string.liked_channel : R.string.like);

		AuthErrorListener errorListener = new AuthErrorListener() {
			@Override
			public void onAuthErrorResponse(VolleyError error) {
				// Undoes the optimistic change; isLiked was never changed, so clearing isLiking
				// restores the previous display.
				place.setLikes(place.getLikes() + (isLike ? -1 : 1));
				place.setLiking(false);
				refreshLikesView();
				Toast.makeText(PlaceDetailsActivity.this, getString(R.string.like_send_error), Toast.LENGTH_SHORT).show();
			}
		};

		Response.Listener<PlaceLikeComment> listener = new Response.Listener<PlaceLikeComment>() {
			@Override
			public void onResponse(PlaceLikeComment placeLikeComment) {
				// The server's count and flags replace the optimistic values.
				place.setLikes(placeLikeComment.getLikes());
				place.setLiked(placeLikeComment.isLiked());
				place.setCommented(placeLikeComment.isCommented());
				place.setLiking(false);
				refreshLikesView();
			}
		};

		// The place object itself is passed as the request tag, so the cancelAll on VOLLEY_TAG in
		// finish does not cancel it.
		PlacesWebServiceHelper.likeUnlikePlace(PlaceDetailsActivity.this,
				place.getPlace().getId(), isLike, listener, errorListener, place);
	}

	/**
	 * Shared by getPlaceInfo and the PLACE_EDITED receiver; it rebuilds the carousel pages from
	 * scratch, so photo pages from an earlier load are not kept, then fills the views, closes the
	 * progress dialog and applies menu visibility.
	 */
	public Response.Listener<PlaceResponse> successListener = new Response.Listener<PlaceResponse>() {
		@Override
		public void onResponse(PlaceResponse response) {

			// fill place images
			place = response;
			carouselPages = new ArrayList<>();
			String bannerUrl = PlaceContentInflater.getPlaceBannerUrl(PlaceDetailsActivity.this, placeId);
			mapPageCarousel = new ImageCarouselFragment.MapPageCarousel(new ArrayList<MapPoint>(), false);
			carouselPages.add(mapPageCarousel);

			ImageCarouselFragment.ImagePageCarousel bannerPageCarousel = new ImageCarouselFragment.ImagePageCarousel(bannerUrl);
			carouselPages.add(bannerPageCarousel);
			holder.carousel.setImagePages(carouselPages);

			fillPlaceInfo();
			dismissProgress();
			drawMenu();
		}
	};

	/**
	 * The buttonClicked flag tells a dismissal caused by the retry button apart from any other:
	 * retry reloads, while any other dismissal closes the screen. The flag resets after each
	 * dismissal so the next error starts clean.
	 */
	public AuthErrorListener errorListener = new AuthErrorListener() {
		boolean buttonClicked = false;
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			dismissProgress();
			DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					buttonClicked  = true;
					// Retrying goes through getPlaceInfo, which shows a fresh progress dialog.
					getPlaceInfo();
				}
			};

			String confirmation = getString(R.string.place_details_loading_error);
			MyPushAlertDialog dialog = new MyPushAlertDialog(PlaceDetailsActivity.this, getString(R.string.button_try_again), positive, null, null);
			final AlertDialog alertDialog = dialog.showWarning(getString(R.string.alert_title), confirmation);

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
	};
	
	/**
	 * Start loading place from the web service
	 */
	public void getPlaceInfo() {
		// The progress dialog is shown before the request, and successListener or errorListener
		// dismisses it.
		showProgress(R.string.place_details_loading);
		PlacesWebServiceHelper.getPlace(this, placeId, successListener, errorListener, VOLLEY_TAG);
	}

	private void showProgress(int resource) {
		// Back on the progress dialog closes the whole screen; setCancelable(false) keeps the
		// dialog itself from being cancelled by back.
		this.progressDialog = new ProgressDialog(this) {
			@Override
			public void onBackPressed() {
				super.onBackPressed();
				PlaceDetailsActivity.this.finish();
			}
		};
		this.progressDialog.setTitle(getString(R.string.group_loading_wait));
		this.progressDialog.setMessage(getString(resource));
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
	}
	
	private void dismissProgress() {
		// The null check makes repeated calls harmless, since each success or error path calls
		// this.
		if(this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}
	
	private void reloadPlaceInfo() {
		// A lighter reload for comment changes: no progress dialog, only the comments view is
		// redrawn, and errors are ignored through EmptyAuthErrorListener.
		Response.Listener<PlaceResponse> successListener = new Response.Listener<PlaceResponse>() {
			@Override
			public void onResponse(PlaceResponse response) {
				place = response;
				updateCommentsView();
			}
		};
		PlacesWebServiceHelper.getPlace(this, placeId, successListener, AuthErrorListener.EmptyAuthErrorListener, VOLLEY_TAG);
	}
	
	// Navigation
	public static Intent getIntentToShow(Activity activity, long placeId) {
		Intent intent = new Intent(activity, PlaceDetailsActivity.class);
		intent.putExtra(PlaceDetailsActivity.EXTRA_PLACE_ID, placeId);
		return intent;
	}

	/**
	 * estrutura de projeção do layout dessa {@link android.app.Activity}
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
            // The scroll view and 200 are passed to TransparentToolbarHolder, whose code is not
            // part of this class.
            super(activity, (ScrollView)activity.findViewById(R.id.scrollView), 200);
			// The carousel is a fragment, so it is found through the support fragment manager and
			// not with findViewById.
			carousel = (ImageCarouselFragment)activity.getSupportFragmentManager().findFragmentById(R.id.imageCarousel);
			title  = (TextView)activity.findViewById(R.id.channel_title);

			officialText  = (TextView)activity.findViewById(R.id.officialText);
			officialHelp  = (TextView)activity.findViewById(R.id.officialHelp);
			officialInformation = (LinearLayout)activity.findViewById(R.id.officialInformation);

			avatarLayout  = (LinearLayout)activity.findViewById(R.id.avatarLayout);
			avatar  = (ImageView)avatarLayout.findViewById(R.id.placeAvatar);
			avatarSpinner = (ProgressBar)avatarLayout.findViewById(R.id.AvatarSpinner);
			linearLayout01 = (LinearLayout)activity.findViewById(R.id.linearLayout01);
			likeBtnLayout  = (LinearLayout)linearLayout01.findViewById(R.id.like_btn_layout);
			likeBtn  = (ImageButton)likeBtnLayout.findViewById(R.id.like_btn);
			likeBtnDesc  = (TextView)likeBtnLayout.findViewById(R.id.like_btn_desc);
			sacBtnLayout  = (LinearLayout)linearLayout01.findViewById(R.id.sac_btn_layout);
			sacBtn  = (ImageButton)sacBtnLayout.findViewById(R.id.sac_btn);
			sacBtnDesc  = (TextView)sacBtnLayout.findViewById(R.id.sac_btn_desc);
			commentBtnLayout  = (LinearLayout)linearLayout01.findViewById(R.id.comment_btn_layout);
			commentBtn  = (ImageButton)commentBtnLayout.findViewById(R.id.comment_btn);
			commentBtnDesc  = (TextView)commentBtnLayout.findViewById(R.id.comment_btn_desc);
			wifiLayout  = (LinearLayout)linearLayout01.findViewById(R.id.wifi_btn_layout);
			
			descriptionHolder  = (RelativeLayout)activity.findViewById(R.id.descriptionHolder);
			description  = (TextView)descriptionHolder.findViewById(R.id.descriptionText);
			
			detailsContent01  = (LinearLayout)activity.findViewById(R.id.placeDetailBox1);
			cepLayout  = (RelativeLayout)detailsContent01.findViewById(R.id.cepLayout);
			placeCep  = (TextView)cepLayout.findViewById(R.id.place_detail_cep);
			countryLayout  = (RelativeLayout)detailsContent01.findViewById(R.id.countryLayout);
			placeCountry  = (TextView)countryLayout.findViewById(R.id.place_detail_country);
			stateLayout  = (RelativeLayout)detailsContent01.findViewById(R.id.stateLayout);
			placeState  = (TextView)stateLayout.findViewById(R.id.place_detail_state);
			cityLayout  = (RelativeLayout)detailsContent01.findViewById(R.id.cityLayout);
			placeCity  = (TextView)cityLayout.findViewById(R.id.place_detail_city);
			neighborhoodLayout  = (RelativeLayout)detailsContent01.findViewById(R.id.neighborhoodLayout);
			placeNeighborhood  = (TextView)neighborhoodLayout.findViewById(R.id.place_detail_neighborhood);
			addressLayout  = (RelativeLayout)detailsContent01.findViewById(R.id.addressLayout);
			placeAddress  = (TextView)addressLayout.findViewById(R.id.place_detail_address);
			
			detailsContent02  = (LinearLayout)activity.findViewById(R.id.placeDetailBox2);
			categoryLayout  = (RelativeLayout)detailsContent02.findViewById(R.id.categoryLayout);
			category  = (TextView)categoryLayout.findViewById(R.id.place_detail_category);
			memberSinceLayout  = (RelativeLayout)detailsContent02.findViewById(R.id.memberSinceLayout);
			memberSince  = (TextView)memberSinceLayout.findViewById(R.id.place_detail_member_since);
			memberSinceDivider  = (LinearLayout)memberSinceLayout.findViewById(R.id.member_since_divider);
			telephoneLayout  = (RelativeLayout)detailsContent02.findViewById(R.id.telephoneLayout);
			placeTelephone  = (TextView)telephoneLayout.findViewById(R.id.place_detail_telephone);
			siteLayout  = (RelativeLayout)detailsContent02.findViewById(R.id.siteLayout);
			site  = (TextView)siteLayout.findViewById(R.id.place_detail_site);
			likedLayout  = (RelativeLayout)detailsContent02.findViewById(R.id.likedLayout);
			liked  = (TextView)likedLayout.findViewById(R.id.place_detail_liked);
			
			detailsContent03  = (LinearLayout)activity.findViewById(R.id.placeDetailBox3);
			commentsParent  = (LinearLayout)detailsContent03.findViewById(R.id.commentsParent);
			commentsParentEmptyHolder = (TextView) detailsContent03.findViewById(R.id.commentsParentEmptyHolder);
			commentAllBtnLayout  = (LinearLayout)detailsContent03.findViewById(R.id.comment_all_btn_layout);

			// services
			servicesLayout  = (RelativeLayout)detailsContent02.findViewById(R.id.servicesLayout);
			servicesDetails  = (TextView)servicesLayout.findViewById(R.id.place_detail_services);
			customServicesLayout  = (RelativeLayout)detailsContent02.findViewById(R.id.customServicesLayout);
			customServicesDetails  = (TextView)customServicesLayout.findViewById(R.id.custom_place_detail_services);
		}
    }
	
	/**
	 * Acts only when the "message" extra equals "PLACE_EDITED", and then reloads through the full
	 * successListener without showing a progress dialog.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Get extra data included in the Intent
	        String message = intent.getStringExtra("message");
	        if("PLACE_EDITED".equals(message)){
	        	PlacesWebServiceHelper.getPlace(PlaceDetailsActivity.this, placeId, successListener, errorListener, VOLLEY_TAG);
	        }
	    }
	};
	
}
