/*
 * Shows another user's profile for a username passed as an intent extra. loadData looks up the
 * best roster contact and opens a progress dialog whose show() starts the contact profile request.
 * A successful reply chains a work profile request, and that request's success or failure fills
 * the screen. The shared flag mDismissActivity makes the dialog's dismiss() close the activity
 * unless one of the work profile listeners has cleared it first. The avatar is fetched with
 * Picasso, transformed by CircleTransform, and kept out of memory and network caches so each visit
 * downloads it again.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.contact.model.LocalContact;
import br.com.lanbevio.mypush.contact.model.UserProfileResult;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.profile.model.UserProfileDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.profile.model.WorkAreaDTO;
import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.roster.AbstractContact;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Access screen with a contact (user) info in the application
 */
public class ProfileExhibitionActivity extends AppCompatActivity {
	/**
	 * Extra key written by getActivityIntent and read back by loadData, so the two must stay in
	 * step.
	 */
	private final static String USER_NAME = "username";

	private ActionBar mActionBar;
	private TextView mNameTextView;
	private TextView mPhoneNumberTextView;
	private TextView mNationality;
	private TextView mSexTextView;
	private TextView mEmailTextView;
	private TextView mUserNameTextView;
	private TextView mPrivacyTextView;
	private TextView mProfessionTextView;
	private TextView mPracticeAreaTextView;
	private TextView mKeywordTextView;
	private ImageView mProfileImageView;
	private ProgressBar mProgressBar;
	private LinearLayout mProfessionalLayout;
	private LinearLayout mProfessionLayout;
	private LinearLayout mAreaLayout;
	private LinearLayout mKeywordLayout;
	private LinearLayout mPhoneNumberLayout;
	private LinearLayout mNationalityLayout;
	private LinearLayout mSexLayout;

	private ProgressDialog mProgressDialog;
	/**
	 * Built in fillInformation and read by sendEmail; it stays null until the profile has loaded.
	 */
	private String mEmailMypush;
	private String mUserName;

	/**
	 * Set to true in the dialog's show() and set to false only by the two work profile listeners.
	 * Any dismiss() that runs while it is still true, such as after a contact profile error, also
	 * finishes the activity.
	 */
	private boolean mDismissActivity;

	/**
	 * A single static tag attached to every avatar request made here.
	 */
	private static final Object PICASSO_TAG = new Object();

	/**
	 * Resolved once in loadData; when it is a LocalContact it supplies the phone number if the
	 * profile has none.
	 */
	private AbstractContact mContact;
	/**
	 * Assigned before the work profile request is sent, so fillInformation can read it on either
	 * outcome of that request.
	 */
	private UserProfileResult mUserProfile;
	/**
	 * Null when the work profile request fails, which makes fillProfessionalData hide the whole
	 * professional section.
	 */
	private UserWorkProfileDTO mUserWorkProfile;

	/**
	 * Only the active professional branch assigns these lists, and it replaces null with an empty
	 * list.
	 */
	private List<WorkAreaDTO> mWorkAreaList;
	private List<WorkKeywordDTO> mWorkKeywordList;

	/**
	 * Listener to get user profile
	 */
	Response.Listener<UserProfileResult> sucessListenerContact = new Response.Listener<UserProfileResult>() {
		@Override
		public void onResponse(UserProfileResult response) {
			mUserProfile = response;
			// The work profile request starts only after the contact profile arrives, so the two
			// requests never run at the same time.
			MyPushServicesHelper.getUserWorkProfileByUserName(mUserName, successListenerWorkProfile, errorListenerWorkProfile, this);
		}
	};

	/**
	 * Error listener to get user profile. Display a log and a message, and close the screen.
	 */
	AuthErrorListener errorListenerContact = new AuthErrorListener() {
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			DebugLog.e(ProfileExhibitionActivity.class.getSimpleName(), "Get User Error: " + error.getMessage());
			Toast.makeText(ProfileExhibitionActivity.this, R.string.profile_activity_access_error, Toast.LENGTH_LONG).show();
			// mDismissActivity is still true from show(), so this dismiss closes the screen after
			// the toast.
			mProgressDialog.dismiss();
		}
	};

	/**
	 * Listener to get user professional profile
	 */
	Response.Listener<UserWorkProfileDTO> successListenerWorkProfile = new Response.Listener<UserWorkProfileDTO>() {
		@Override
		public void onResponse(UserWorkProfileDTO response) {
			mUserWorkProfile = response;
			fillInformation();
			// The flag must be cleared before dismiss(); reversing these steps would close the
			// screen that was just filled.
			mDismissActivity = false;
			mProgressDialog.dismiss();
		}
	};

	/**
	 * Error listener to get user professional profile.
	 */
	AuthErrorListener errorListenerWorkProfile = new AuthErrorListener() {
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			DebugLog.e(ProfileExhibitionActivity.class.getSimpleName(), "Get User Error: " + error.getMessage());
			// A failed work profile is not fatal: the personal data still shows and only the
			// professional section is hidden.
			mUserWorkProfile = null;
			fillInformation();
			mDismissActivity = false;
			mProgressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_profile_exhibition);


		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

		initView();
		// initView must run first, because the request started from loadData fills the views that
		// it looks up.
		loadData();
	}

	/**
	 * Initialize view components
	 */
	private void initView() {
		mProfileImageView = (ImageView) findViewById(R.id.activityProfileExhibitionImageProfile);
		mNameTextView = (TextView) findViewById(R.id.activityProfileExhibitionName);
		mUserNameTextView = (TextView) findViewById(R.id.activityProfileExhibitionUserName);
		mEmailTextView = (TextView) findViewById(R.id.activityProfileExhibitionEmail);
		mPhoneNumberTextView = (TextView) findViewById(R.id.activityProfileExhibitionPhoneNumber);
		mNationality = (TextView) findViewById(R.id.activityProfileExhibitionNationality);
		mSexTextView = (TextView) findViewById(R.id.activityProfileExhibitionSex);
		mPrivacyTextView = (TextView) findViewById(R.id.activityProfileExhibitionPrivacy);

		mPhoneNumberLayout = (LinearLayout) findViewById(R.id.activityProfileExhibitionLayoutPhoneNumber);
		mNationalityLayout = (LinearLayout) findViewById(R.id.activityProfileExhibitionLayoutNationality);
		mSexLayout = (LinearLayout) findViewById(R.id.activityProfileExhibitionLayoutSex);

		mProgressBar = (ProgressBar) findViewById(R.id.activityProfileExhibitionProgressBar);

		mProfessionTextView = (TextView) findViewById(R.id.activityProfileExhibitionProfession);
		mPracticeAreaTextView = (TextView) findViewById(R.id.activityProfileExhibitionPracticeArea);
		mKeywordTextView = (TextView) findViewById(R.id.activityProfileExhibitionKeyword);

		mProfessionalLayout = (LinearLayout) findViewById(R.id.activityProfileExhibitionLayoutProfessional);
		mProfessionLayout = (LinearLayout) findViewById(R.id.activityProfileExhibitionLayoutProfession);
		mAreaLayout = (LinearLayout) findViewById(R.id.activityProfileExhibitionLayoutArea);
		mKeywordLayout = (LinearLayout) findViewById(R.id.activityProfileExhibitionLayoutKeyword);
	}

	/**
	 * Load all data from activity extras and call webservice to get professional and account information
	 */
	private void loadData() {
		Intent intent = getIntent();
		mUserName = intent.getStringExtra(USER_NAME);
		mContact = ContactManager.getInstance().getBestContact(XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(mUserName), null);

		// The anonymous subclass ties the request lifecycle to the dialog: show() starts the
		// fetch, and dismiss() decides whether the screen survives.
		mProgressDialog = new ProgressDialog(this) {
			@Override
			public void dismiss() {
				super.dismiss();
				if (mDismissActivity) {
					finish();
				}
			}

			@Override
			public void show() {
				super.show();
				mDismissActivity = true;
				// Inside this class, this is the dialog, not the activity. Every call to show()
				// sends a new contact profile request.
				MyPushServicesHelper.getContactProfile(mUserName, sucessListenerContact, errorListenerContact, this);
			}
		};

		mProgressDialog.setMessage(getString(R.string.loading));
		// This call starts the network chain, so nothing is fetched until the dialog is shown.
		mProgressDialog.show();
	}

	/**
	 * @param context  Context
	 * @param username the user's username to load his information.
	 * @return the intent to call this activity
	 */
	public static Intent getActivityIntent(Context context, String username) {
		final Intent intent = new Intent(context, ProfileExhibitionActivity.class);
		intent.putExtra(USER_NAME, username);

		return intent;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.v2_menu_profile_exhibition, menu);
		// Returning true lets the menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids that match neither case fall through, and the method still reports the item as
		// handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_profile_exhibition_chat:
				startChat();
				break;
		}

		return true;
	}

	/**
	 * @param v View
	 */
	public void onClick(View v) {
		// Clicks from any view other than the email field are ignored.
		switch (v.getId()) {

			case R.id.activityProfileExhibitionEmail:
				sendEmail();
				break;
		}
	}

	/**
	 * Call system method to send contact email
	 */
	private void sendEmail() {
		// ACTION_SENDTO with a mailto URI opens only apps that can handle mailto, addressed to the
		// email built in fillInformation.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mEmailMypush, null));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.complete_with)));
	}

	/**
	 * Open a chat between the current account and the profile owner.
	 */
	private void startChat() {
		// Converts the username to the XMPP user the same way loadData does, so the chat opens
		// with the same contact.
		String user = XmppManager.getXmppUser(mUserName);
		Intent chatIntent = ContactChatViewer.createClearIntent(this, XmppManager.getCurrentXmppAccount(), user);
		startActivity(chatIntent);
	}


	/**
	 * Fill the components with content
	 */
	private void fillInformation() {
		// Assumes mUserProfile and its user are both non-null; both listeners call this without
		// checking.
		UserProfileDTO user = mUserProfile.user;

		String userName = "@" + mUserName;
		// The address is the username followed by the v2_email_mypush string resource, and the
		// same value is shown on screen and used by sendEmail.
		mEmailMypush = mUserName + getResources().getString(R.string.v2_email_mypush);

		String name = user.firstName + " " + user.lastName;
		// Calls toUpperCase on firstName, so a null firstName would throw here. The conversion
		// uses the default locale.
		mActionBar.setTitle(user.firstName.toUpperCase());

		mNameTextView.setText(name);
		mUserNameTextView.setText(userName);
		mEmailTextView.setText(mEmailMypush);

		// Without an avatar the placeholder is set directly, and the progress bar is never shown.
		if (user.hasAvatar) {
			setUserAvatar(user.userId);
		} else {
			mProfileImageView.setImageResource(R.drawable.profile_empty_photo_user);
		}

		fillPersonalData();
		fillProfessionalData();
	}

	/**
	 * Use picasso to download user avatar valid version
	 *
	 * @param userId user's identification to valid avatar download
	 */
	public void setUserAvatar(long userId) {
		// Converts 100 dp to pixels for the current density, truncated by the int cast. For
		// example, a density of 1.5 gives 150 px, so the server is asked for an image sized to the
		// view.
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				100,
				getResources().getDisplayMetrics());
		String userAvatar = MyPushServicesHelper.getUserAvatarSizeUrl(userId, pixels);
		loadUserAvatar(userAvatar);
	}

	/**
	 * Download avatar user using picasso
	 * @param userUrl url to download user avatar
	 */
	private void loadUserAvatar(String userUrl) {
		// The spinner stays visible until one of Picasso's callbacks hides it.
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.VISIBLE);

		Picasso picasso = Picasso.with(this);
		// NO_CACHE skips the memory cache lookup, and both NO_STORE policies keep the result out
		// of memory and disk caches. A changed avatar therefore appears on the next visit.
		picasso.load(userUrl)
				.priority(Picasso.Priority.HIGH)
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.networkPolicy(NetworkPolicy.NO_STORE)
				.tag(PICASSO_TAG)
				.transform(new CircleTransform())
				.into(mProfileImageView, new Callback() {

					@Override
					public void onError() {
						// The progress bar is hidden on both success and error.
						mProgressBar.setIndeterminate(false);
						mProgressBar.setVisibility(View.GONE);
						mProfileImageView.setImageResource(R.drawable.profile_empty_photo_user);
					}

					@Override
					public void onSuccess() {
						mProgressBar.setIndeterminate(false);
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Valid a empty or null string object
	 *
	 * @param value String to valid
	 * @return true if it's empty or null, otherwise false.
	 */
	private boolean emptyOrNull(String value) {
		// Behaves like TextUtils.isEmpty and is used for nationality, sex and work name.
		return value == null || value.length() == 0;
	}

	/**
	 * Valid information and fill components with personal data
	 */
	private void fillPersonalData() {
		UserProfileDTO user = mUserProfile.user;

		// Falls back to the phone number of a LocalContact and writes it back into the DTO, so the
		// checks below see the merged value.
		if (TextUtils.isEmpty(user.phone) && mContact instanceof LocalContact) {
			user.phone = ((LocalContact) mContact).getPhoneNumber();
		}
         // Kept in a final local so the click listener can capture it.
         final String currentPhone = user.phone;
		if(TextUtils.isEmpty(user.phone)){
			mPhoneNumberLayout.setVisibility(View.GONE);
		} else {
			mPhoneNumberTextView.setText(AbstractContactContentInflater.getFormattedPhone(user.phone));
			mPhoneNumberTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					// Builds a tel: URI from the unformatted number. ACTION_DIAL only opens the
					// dialer and does not place the call.
					String uri = "tel:" + currentPhone;
					intent.setData(Uri.parse(uri));
					startActivity(intent);
				}
			});
		}


		if(emptyOrNull(user.Nationality)){
			mNationalityLayout.setVisibility(View.GONE);
		} else {
			mNationality.setText(user.Nationality);
		}

		if(emptyOrNull(user.sex)) {
			mSexLayout.setVisibility(View.GONE);
		} else {
            // Only the exact value "M" maps to male; any other non-empty value, such as "F" or
            // "m", shows female.
            if(user.sex.equals("M")){
	            mSexTextView.setText(R.string.v2_profile_edit_activity_sex_male);
            } else {
	            mSexTextView.setText(R.string.v2_profile_edit_activity_sex_female);
            }
		}

		if (user.profileispublic) {
			mPrivacyTextView.setText(R.string.v2_activity_profile_privacy_public);
		} else {
			mPrivacyTextView.setText(R.string.v2_activity_profile_privacy_private);
		}
	}

	/**
	 * Valids and fill components with professional information
	 */
	private void fillProfessionalData() {
		// The section is hidden when the work profile is missing, when its userWork is null, or
		// when its status is INACTIVE.
		if(mUserWorkProfile == null){
			mProfessionalLayout.setVisibility(View.GONE);
		} else {
			UserWorkDTO userWork = mUserWorkProfile.userWork;
			if(userWork == null){
				mProfessionalLayout.setVisibility(View.GONE);
			} else if (userWork.status == UserWorkDTO.UserWorkStatus.INACTIVE){
				mProfessionalLayout.setVisibility(View.GONE);
			} else {

				// Null lists become empty lists, so fillAreaData and fillKeywordData hide their
				// rows instead of failing.
				if (mUserWorkProfile.workArea == null) {
					mWorkAreaList = new ArrayList<>();
				} else {
					mWorkAreaList = mUserWorkProfile.workArea;
				}

				if (mUserWorkProfile.workKeyword == null) {
					mWorkKeywordList = new ArrayList<>();
				} else {
					mWorkKeywordList = mUserWorkProfile.workKeyword;
				}

				// Each row is hidden on its own, so a profile with areas but no work name still
				// shows the areas.
				if (emptyOrNull(userWork.workName)) {
					mProfessionLayout.setVisibility(View.GONE);
				} else {
					mProfessionTextView.setText(userWork.workName);
				}

				fillAreaData();

				fillKeywordData();
			}
		}
	}

	/**
	 * Valids and fill components with area data
	 */
	private void fillAreaData() {
		// Joins area names with ", ". For example, three areas A, B and C give "A, B, C", and a
		// single area gives just its name with no separator.
		if (mWorkAreaList != null && mWorkAreaList.size() > 0) {
			String area = mWorkAreaList.get(0).getName();
			if (mWorkAreaList.size() > 1) {
				for (int i = 1; i < mWorkAreaList.size(); i++) {
					area += ", " + mWorkAreaList.get(i).getName();
				}
			}
			mPracticeAreaTextView.setText(area);
		} else {
			mAreaLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Valids and fill components with keyword data
	 */
	private void fillKeywordData() {
		// Joins keywords the same way as fillAreaData, but reads the keyword field instead of
		// calling getName.
		if (mWorkKeywordList != null && mWorkKeywordList.size() > 0) {
			String keyword = mWorkKeywordList.get(0).keyword;
			if (mWorkKeywordList.size() > 1) {
				for (int i = 1; i < mWorkKeywordList.size(); i++) {
					keyword += ", " + mWorkKeywordList.get(i).keyword;
				}
			}
			mKeywordTextView.setText(keyword);
		} else {
			mKeywordLayout.setVisibility(View.GONE);
		}
	}

}
