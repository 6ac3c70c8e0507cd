/*
 * Shows one user's profile, named by the user-name extra, with extra actions when that user is the
 * signed-in one. onCreate settles the user name, whether it is the signed-in user and the best
 * matching contact, then binds the views and starts three independent loads: avatar images through
 * Picasso, the contact profile through a Volley web-service call behind a blocking progress
 * dialog, and the professional profile. The profile success listener fills the phone, email, chat,
 * owned channels and groups in common, and stores currentEmail and currentPhone for the click
 * handlers to read later. The error listener offers a retry or closes the screen. Returning from
 * the edit screen with RESULT_OK repeats all three loads.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.view.ChannelTimeLineView;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.ContactWebServiceHelper;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.contact.model.GroupCommonDTO;
import br.com.lanbevio.mypush.contact.model.LocalContact;
import br.com.lanbevio.mypush.contact.model.UserProfileResult;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.profile.adapter.ProfileContentInflater;
import br.com.lanbevio.mypush.profile.model.UserWorkDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.profile.model.WorkAreaDTO;
import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.Priority;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.velnenix.tech.utils.image.RoundImageTransformation;
import com.dorrotro.android.data.extension.pubsub.PubSubContact;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.xmpp.address.Jid;

import java.util.ArrayList;
import java.util.List;

public class ProfileExhibitionActivity extends MyPushGenericActivity {

	/**
	 * Passed as the Volley request tag of the contact-profile call, so that request can be
	 * identified by this constant.
	 */
	public static final String GET_CONTACT_PROFILE_VOLLEY_TAG = "getContactUser";
	private UserWorkProfileDTO workProfile;
	/**
	 * True when the shown user name equals the signed-in user's XMPP user name. It hides chat,
	 * dial and email actions, shows the edit bar, and lets private channels be listed.
	 */
	private boolean itsMe;
	public ProgressDialog progress;
	public ImageView avatar, wallpaper;
	public TextView userName, userId, email,shortUsername;
	public ImageView imageblur;
	private String exhibitUserName, currentEmail,currentPhone;
	public TextView iconEmail, iconEdit, atIcon, cellphoneIcon, chatWith, cellphonhe;
	public RelativeLayout cellphoneHolder,emailHolder, channelOwnerHolder;
	private RelativeLayout shortUsenameHolder;
	public LinearLayout dataHolder;
	public RelativeLayout groupsHolder;
	/**
	 * Only read by the profile success listener, as a phone fallback when it is a LocalContact.
	 */
	private AbstractContact contact;
	public LinearLayout groupListView,channelHorizontalList,professionalProfileContainer;
	public static final String STRING_USERNAME_KEY = "userName";
	private Toolbar toolbar;
	private TextView presentationName,regionOfOperation,services,operatingHours;
	private ImageButton myPushContactsButton;
	public RelativeLayout servicesHolder, operatingHoursHolder, regionOfOperationHolder,presentationNameHolder,editBottomLayout;
	public TextView yourGroupWithTitle;
	/**
	 * Public, static and not final; onActivityResult compares against it, so changing it at
	 * runtime changes which results trigger a reload.
	 */
	public static int EDIT_PROFILE_REQUEST_CODE = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both branches read the same key; with no extras the fallback read yields no name, and
		// the activity finishes below.
		Bundle extras = getIntent().getExtras();
		if (extras == null)
			exhibitUserName = getIntent().getStringExtra(STRING_USERNAME_KEY);
		else {
			exhibitUserName = extras.getString(STRING_USERNAME_KEY);
		}

		// A null or empty name closes the screen before any layout is set; the return keeps
		// initView and the loads from running on a finishing activity with no views.
		if (TextUtils.isEmpty(exhibitUserName)) {
			finish();
			return;
		}

		// Exact, case-sensitive comparison; it must happen before initView, which reads itsMe to
		// choose the own-profile layout.
		itsMe = exhibitUserName.equals(UserDbHelper.getUser().getXmppUserName());

		// Resolved once per creation and never refreshed; the third argument is passed as null.
		contact = ContactManager.getInstance().getBestContact(XmppManager.getCurrentXmppAccount(),
				XmppManager.getXmppUser(exhibitUserName), null);

		setContentView(R.layout.activity_profile_exhibition);

		// Views must be bound first, because fillImages, loadProfile and the listeners write into
		// avatar, wallpaper and the holders.
		initView();

		fillImages();
		loadProfile();
		getProfessionalProfile();
	}

	/**
	 * Each call creates and shows a new non-cancelable dialog and overwrites the field. The
	 * success listener dismisses it after filling the views, and the error listener dismisses it
	 * before offering a retry, which calls this method again.
	 */
	private void loadProfile() {
		this.progress = new ProgressDialog(this);
		this.progress.setCancelable(false);
		String message = getResources().getString(R.string.loading);
		this.progress.setMessage(message);
		this.progress.show();

		ContactWebServiceHelper.getConcatsProfile(this, exhibitUserName, contactsSucessListener, this.errorListener,
				GET_CONTACT_PROFILE_VOLLEY_TAG);

	}

	private void setGroupAvatar(ImageView groupAvatar, Integer groupId) {

		// Group avatars are looked up as a pub-sub contact named "G:" plus the id; group 42
		// becomes getXmppUser("G:42").
		PubSubContact groupContact = new PubSubContact(XmppManager.getCurrentXmppAccount(),
				XmppManager.getXmppUser("G:" + groupId));
		AbstractContactContentInflater.updateAvatar(ProfileExhibitionActivity.this, groupAvatar, groupContact,
				new Object());
	}

	/**
	 * Builds one row per channel. The row keeps the channel id as text, which its click handler
	 * reads back to open the timeline, and the avatar is loaded separately with the caches
	 * bypassed.
	 */
	private void fillChannels(ArrayList<ChannelEntity> channels) {
		for (ChannelEntity channel : channels) {
			View child = getLayoutInflater().inflate(R.layout.item_channel_list_profile_exhibition, null);

			ImageView channelThumbNail = (ImageView) child.findViewById(R.id.channel_avatar);
			TextView channelName = (TextView) child.findViewById(R.id.channelName);
			TextView channelId = (TextView) child.findViewById(R.id.channelId);
			LinearLayout clickebleArea = (LinearLayout) child.findViewById(R.id.clickableArea);

			// The id is stored as visible text because the click handler recovers it from the view
			// tree rather than from the loop variable.
			channelId.setText("" + channel.getId());

			OnClickListener onClick = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is only attached to clickableArea, so this check holds there;
					// findViewById then searches within that area, which requires channelId to lie
					// inside it in the layout.
					if (v.getId() == R.id.clickableArea) {
						TextView textView = (TextView) v.findViewById(R.id.channelId);
						Intent intent = new Intent(ProfileExhibitionActivity.this, ChannelTimeLineView.class);
						// Sent as a String extra, since it comes from the TextView text.
						intent.putExtra("idChannel", textView.getText().toString());
						startActivity(intent);
					}
				}
			};

			clickebleArea.setOnClickListener(onClick);

			// For channel 7 this gives the host string followed by "/channels/7/avatar".
			String url = getString(R.string.host) + "/channels/" + channel.getId() + "/avatar";

			Picasso pic = Picasso.with(this);
			// NO_CACHE/NO_STORE in memory and NO_STORE on the network make every open fetch the
			// current avatar; both callbacks are empty, so a failed load just leaves the image
			// view as inflated.
			pic.load(url).priority(Priority.HIGH).transform(new RoundImageTransformation(pic))
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_STORE)
					.tag(new Object()).into(channelThumbNail, new Callback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}
					});

			// Names longer than 15 characters are cut to 11 plus "..."; a 20-character name shows
			// as 14 characters, while names of 12 to 15 characters are shown whole.
			if (channel.getName().length() > 15) {
				channelName.setText(channel.getName().subSequence(0, 11) + "...");
			} else {
				channelName.setText(channel.getName());
			}

			// The integer type is matched against the enum ordinal, so PRIVATE means 1. Private
			// channels are shown only on the user's own profile; the inflated row is otherwise
			// discarded.
			if (channel.getType() == channelType.PRIVATE.ordinal()) {
				if (itsMe) {
					channelHorizontalList.addView(child);
				}
			} else {
				channelHorizontalList.addView(child);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the edit screen reloads. The list containers are cleared
		// before refilling, so repeated loads do not duplicate rows.
		if(requestCode == EDIT_PROFILE_REQUEST_CODE && resultCode == RESULT_OK)
		{
			fillImages();
			loadProfile();
			getProfessionalProfile();
		}
	}

	private void initView() {
		// The toolbar is configured before the other views so the action bar exists when the menu
		// is inflated.
		setToolBar();

		dataHolder = (LinearLayout) findViewById(R.id.showDataHolder);
		groupsHolder = (RelativeLayout) findViewById(R.id.yourGroupsChannel);
		groupsHolder.setFocusable(false);

		channelOwnerHolder = (RelativeLayout) findViewById(R.id.ownerChannelHolder);
		channelOwnerHolder.setFocusable(false);

		userId = (TextView) findViewById(R.id.userId);
		email = (TextView) findViewById(R.id.email);
		userName = (TextView) findViewById(R.id.userName);
		yourGroupWithTitle = (TextView) findViewById(R.id.textView3);
		cellphonhe = (TextView) findViewById(R.id.cellphonhe);

		userId.setText(exhibitUserName);
		String webmail = getString(R.string.my_push_webmail);
		// The address is built from the user name and the webmail resource, not taken from the
		// server response.
		email.setText(exhibitUserName + "@" + webmail);

		avatar = (ImageView) findViewById(R.id.avatar);

		wallpaper = (ImageView) findViewById(R.id.wallpaper);

		// The icon TextViews below use this asset font, so their text renders as icon glyphs.
		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

		iconEmail = (TextView) findViewById(R.id.emailIcon);
		iconEmail.setTypeface(type);

		iconEdit = (TextView) findViewById(R.id.icon_edit);
		iconEdit.setTypeface(type);
		
		shortUsername = (TextView) findViewById(R.id.shortUsername);

		myPushContactsButton = (ImageButton) findViewById(R.id.myPushContactsButton);

		// The edit icon and the contacts button share one listener; both open the edit screen for
		// a result.
		iconEdit.setOnClickListener(onEditClickListener);
		myPushContactsButton.setOnClickListener(onEditClickListener);

		atIcon = (TextView) findViewById(R.id.iconAt);
		atIcon.setTypeface(type);

		cellphoneIcon = (TextView) findViewById(R.id.cellphoneIcon);
		cellphoneIcon.setTypeface(type);

		chatWith = (TextView) findViewById(R.id.chatWith);
		chatWith.setTypeface(type);
		
		editBottomLayout = (RelativeLayout) findViewById(R.id.edit_bottom_layout);

		channelHorizontalList = (LinearLayout) findViewById(R.id.horizontalListChannel);
		channelHorizontalList.setFocusable(false);

		groupListView = (LinearLayout) findViewById(R.id.groupsList);

		cellphoneHolder = (RelativeLayout) findViewById(R.id.cellphoneHolder);
		emailHolder = (RelativeLayout) findViewById(R.id.emailHolder);
		shortUsenameHolder = (RelativeLayout) findViewById(R.id.shortUsenameHolder);
		
		presentationNameHolder = (RelativeLayout)findViewById(R.id.presentationNameHolder);
		regionOfOperationHolder = (RelativeLayout)findViewById(R.id.regionOfOperationHolder);
		servicesHolder = (RelativeLayout)findViewById(R.id.servicesHolder);
		operatingHoursHolder = (RelativeLayout)findViewById(R.id.operatingHoursHolder);
		
		professionalProfileContainer = (LinearLayout) findViewById(R.id.showProfessionalProfile);
		
		presentationName = (TextView)findViewById(R.id.presentationName);
		regionOfOperation = (TextView)findViewById(R.id.regionOfOperation);
		services = (TextView)findViewById(R.id.services);
		operatingHours = (TextView)findViewById(R.id.operatingHours);
		
		// For the own profile, the chat action is removed, the edit bar shown, and the groups
		// header retitled; this header is the same view later held in yourGroupWithTitle.
		if (itsMe) {
			chatWith.setVisibility(View.GONE);
			editBottomLayout.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView3)).setText(R.string.my_groups);
		}
	}

	private void fillImages() {
		// The last segment is the profile avatar size in pixels; if the dimension resolves to 120
		// the URL ends in "/avatar/thumbnail/120".
		String thumbnailUrl = getResources().getString(R.string.host) + "/users/" + exhibitUserName + "/avatar/thumbnail/"
				+ getResources().getDimensionPixelSize(R.dimen.avatar_width_height_profile);
		Picasso pic = Picasso.with(this);
		pic.load(thumbnailUrl).priority(Priority.HIGH).transform(new RoundImageTransformation(pic))
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_STORE)
				.tag(new Object()).into(avatar, new Callback() {

					@Override
					public void onSuccess() {
						// The wallpaper gets a new drawable built from the avatar's constant
						// state, so the two views do not share one drawable instance.
						wallpaper.setImageDrawable(avatar.getDrawable().getConstantState().newDrawable());
					}

					@Override
					public void onError() {
						// On failure only the background is set, so the default round image shows
						// behind an empty avatar.
						avatar.setBackgroundResource(R.drawable.ic_user_default_round);
					}
				});

	}

	private void setToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Guards layouts without a toolbar; without it the action bar calls below would have no
		// bar to configure.
		if (toolbar != null) {
			setSupportActionBar(toolbar);

			ColorDrawable colorDraw = new ColorDrawable(Color.TRANSPARENT);
			getSupportActionBar().setBackgroundDrawable(colorDraw);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_previous_item_white);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile_exhibition, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The up arrow simply closes the screen instead of navigating to a parent.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		else if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Same URL scheme as fillImages, but sized by the list avatar dimension and built from
	 * whatever Jid.getName returns for the given user string; not called within this activity.
	 */
	public static String getUserAvatarUrl(Context context, String user) {
		return context.getResources().getString(R.string.host) + "/users/" + Jid.getName(user)
				+ "/avatar/thumbnail/"
				+ context.getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height);
	}

	public Listener<UserProfileResult> contactsSucessListener = new Listener<UserProfileResult>() {

		@Override
		public void onResponse(UserProfileResult response) {
			// A null response changes nothing on screen.
			if (response != null) {

				dataHolder.setVisibility(View.VISIBLE);

				String webmail = getString(R.string.my_push_webmail);
				currentEmail = exhibitUserName + "@" + webmail;

				// An empty server phone is replaced by the device contact's number when the
				// contact is local; the response object itself is modified.
				if (TextUtils.isEmpty(response.user.phone) && contact instanceof LocalContact) {
					response.user.phone = ((LocalContact) contact).getPhoneNumber();
				}

				// Kept in a field because the dial handler reads it at click time, so a later load
				// or setCurrentPhone changes the number dialed.
				currentPhone = response.user.phone;

				if (TextUtils.isEmpty(response.user.phone)) {
					cellphoneHolder.setVisibility(View.GONE);
					cellphonhe.setText("");
				}
				else
				{
					cellphoneHolder.setVisibility(View.VISIBLE);
					cellphonhe.setText(
							AbstractContactContentInflater
							.getFormattedPhone(response.user.phone));

					OnClickListener dialOnclick = new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent dialIntent = new Intent(Intent.ACTION_DIAL);
							String uri = "tel:" + currentPhone;
							dialIntent.setData(Uri.parse(uri));
							startActivity(dialIntent);
						}
					};
					// Passing null on the own profile clears any dial listener set by an earlier
					// load.
					cellphoneHolder.setOnClickListener(itsMe ? null : dialOnclick);
				}

				OnClickListener emailOnclick = new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent email = new Intent(Intent.ACTION_SEND);

						email.setType("message/rfc822");
						// EXTRA_EMAIL takes an array of recipients; the chooser lets the user pick
						// a mail app, and a missing handler shows a toast instead of crashing.
						email.putExtra(Intent.EXTRA_EMAIL, new String[] { currentEmail });

						try {
							String title = getString(R.string.email);
							startActivity(Intent.createChooser(email, title));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(ProfileExhibitionActivity.this,
									R.string.erro_exhibition_phofile_no_email_app_found, Toast.LENGTH_SHORT).show();
						}
					}
				};

				OnClickListener chatOnclick = new OnClickListener() {

					@Override
					public void onClick(View v) {
						String user = XmppManager.getXmppUser(exhibitUserName);

						// Opens a chat with the shown user on the current XMPP account through
						// ContactChatViewer.createClearIntent.
						Intent chatIntent = ContactChatViewer.createClearIntent(ProfileExhibitionActivity.this,
								XmppManager.getCurrentXmppAccount(), user);

						startActivity(chatIntent);

					}
				};

				 shortUsername.setText(exhibitUserName);

				// Chat, username and email actions are wired only for other users; the own profile
				// keeps them inert.
				if (!itsMe) {
					chatWith.setOnClickListener(chatOnclick);
					shortUsername.setOnClickListener(chatOnclick);
					emailHolder.setOnClickListener(emailOnclick);
				}

				userName.setText(response.user.getUserFullName());

				// The first name is appended to the header's current text for other users; the own
				// profile keeps the title set in initView.
				yourGroupWithTitle.setText(yourGroupWithTitle.getText() + ((!itsMe) ? (" " + response.user.firstName)
						: ""));

				// Cleared before each refill so reloads after editing do not stack duplicate rows.
				channelHorizontalList.removeAllViews();
				if (response.channels != null && response.channels.size() > 0) {
					// disponibilza o div
					channelOwnerHolder.setVisibility(View.VISIBLE);
					fillChannels(response.channels);
				} else {// hide this div
					channelOwnerHolder.setVisibility(View.GONE);
				}

				groupListView.removeAllViews();
				// Each group in common becomes a row with its avatar, name on two lines and id
				// text; the last-notification line is hidden, and each row gets its own
				// ItemSelectorGroupsProfile listener.
				if (response.commonGroups != null && response.commonGroups.size() > 0) {
					groupsHolder.setVisibility(View.VISIBLE);

					for (GroupCommonDTO item : response.commonGroups) {
						View child = getLayoutInflater().inflate(R.layout.channel_item_list_read, null);

						TextView channelName = (TextView) child.findViewById(R.id.channel_name);

						TextView channelId = (TextView) child.findViewById(R.id.channel_id);

						TextView lastNotification = (TextView) child.findViewById(R.id.lastNotification);
						// remove from list
						lastNotification.setVisibility(View.GONE);
						ImageView groupAvatar = (ImageView) child.findViewById(R.id.channel_avatar);
						setGroupAvatar(groupAvatar, item.id);

						channelName.setLines(2);
						channelName.setText(item.name);
						channelId.setText(item.id + "");

						ItemSelectorGroupsProfile onItemClick = new ItemSelectorGroupsProfile(
								ProfileExhibitionActivity.this);

						child.setOnClickListener(onItemClick);

						groupListView.addView(child);
					}

				} else {
					groupsHolder.setVisibility(View.GONE);
				}

				// Dismissed only after all views are filled; the check skips a dialog already
				// gone.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
		}
	};

	public String getCurrentEmail() {
		return currentEmail;
	}

	/**
	 * Sets the address the email action sends to, since that handler reads the field when clicked.
	 */
	public void setCurrentEmail(String currentEmail) {
		this.currentEmail = currentEmail;
	}

	public String getCurrentPhone() {
		return currentPhone;
	}

	public void setCurrentPhone(String currentPhone) {
		this.currentPhone = currentPhone;
	}
	
	/**
	 * The buttonClicked flag belongs to this listener instance and is shared by every error dialog
	 * it shows.
	 */
	public AuthErrorListener errorListener = new AuthErrorListener() {

		boolean buttonClicked = false;

		@Override
		public void onAuthErrorResponse(VolleyError error) {

			// The progress dialog must go before the warning so the two are not stacked.
			progress.dismiss();

			DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Marks a retry so the dismiss handler below does not close the screen; this
					// relies on the button handler running before the dismiss callback.
					buttonClicked = true;
					loadProfile();
				}
			};

			String confirmation = getString(R.string.erro_exhibition_phofile);
			MyPushAlertDialog builder = new MyPushAlertDialog(ProfileExhibitionActivity.this,
					getString(R.string.button_try_again) , positiveButton, null, null);
			AlertDialog dialogProfile = builder.showWarning(getString(R.string.alert_title), confirmation);

			dialogProfile.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Closing the warning any way other than retry finishes the activity; the flag
					// is reset so the next error starts clean.
					if (!buttonClicked) {
						ProfileExhibitionActivity.this.finish();
					}
					buttonClicked = false;
				}
			});

		}
	};


	public OnClickListener onEditClickListener = new OnClickListener() {

		public void onClick(android.view.View v) {
			// The result returns through onActivityResult, which reloads the profile on RESULT_OK.
			Intent profileIntent = new Intent(ProfileExhibitionActivity.this, ProfileActivity.class);
			startActivityForResult(profileIntent, EDIT_PROFILE_REQUEST_CODE);
		}
	};
	
	/**
	 * The own profile uses the signed-in user's endpoint; others are fetched by user name.
	 * Failures are only logged, leaving the professional section as laid out.
	 */
	private void getProfessionalProfile() {

		Listener<UserWorkProfileDTO> successListener = new Listener<UserWorkProfileDTO>() {

			@Override
			public void onResponse(UserWorkProfileDTO response) {
				workProfile = response;

				// A null response keeps the previous workProfile-driven views unchanged, although
				// the field is overwritten with null.
				if (workProfile != null) {
					loadProfessionalProfileData();
				}
			}

		};

		AuthErrorListener errorListener = new AuthErrorListener() {

			@Override
			public void onAuthErrorResponse(VolleyError error) {
				DebugLog.e("ProfileExhibitionActivity", "Get User Error: " + error.getMessage());
			}
		};

		if(itsMe){
			UserWebServiceHelper.getUserWorkProfile(getBaseContext(), successListener, errorListener, this);	
		} else {
			UserWebServiceHelper.getUserWorkProfileByUserName(exhibitUserName, getBaseContext(), successListener, errorListener, this);	
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	private void loadProfessionalProfileData() {
		
		// The whole section shows only for a work record with status ACTIVE, compared by ordinal;
		// a missing record or status hides it and skips the rest.
		if(workProfile.userWork == null || workProfile.userWork.status == null || workProfile.userWork.status.ordinal() != UserWorkDTO.UserWorkStatus.ACTIVE.ordinal()){
        	professionalProfileContainer.setVisibility(View.GONE);
        	return;
		} else {
			professionalProfileContainer.setVisibility(View.VISIBLE);
		}

		// Each part below is shown only when it has data; a null name hides its holder.
		if(workProfile.userWork.workName != null){
			presentationName.setText(workProfile.userWork.workName);		
			presentationNameHolder.setVisibility(View.VISIBLE);
		} else {
			presentationNameHolder.setVisibility(View.GONE);
		}
		
		if(workProfile.workArea != null && workProfile.workArea.size() > 0){
			List<String> workAreas = new ArrayList<String>();
			
			for (WorkAreaDTO w : workProfile.workArea) {
				workAreas.add(w.getName());
			}
			
			// Area names are joined with a comma and space: "North" and "South" become "North,
			// South".
			regionOfOperation.setText(TextUtils.join(", ", workAreas));
			regionOfOperationHolder.setVisibility(View.VISIBLE);
		} else {
			regionOfOperationHolder.setVisibility(View.GONE);
		}
		
		if(workProfile.workKeyword != null && workProfile.workKeyword.size() > 0){
			List<String> workKeywords = new ArrayList<String>();
			
			for (WorkKeywordDTO w : workProfile.workKeyword) {
				workKeywords.add(w.getName());
			}
			
			// Keywords are joined the same way; here visibility is toggled on the text view
			// itself.
			services.setText(TextUtils.join(", ", workKeywords));
			services.setVisibility(View.VISIBLE);
		} else {
			services.setVisibility(View.GONE);
		}
		
		if(workProfile.workSchedule != null && workProfile.workSchedule.size() > 0){
    		// The schedule list is turned into display text by ProfileContentInflater.getSchedule.
    		operatingHours.setText(ProfileContentInflater.getSchedule(this,workProfile.workSchedule));
    		operatingHours.setVisibility(View.VISIBLE);
    	} else {
    		operatingHours.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * Ordinals, not names, are compared with channel types (PUBLIC 0, PRIVATE 1), so reordering
	 * the constants changes which channels count as private.
	 */
	enum channelType {
		PUBLIC, PRIVATE
	};

}
