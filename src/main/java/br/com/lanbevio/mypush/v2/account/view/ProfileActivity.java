/*
 * Shows the signed-in user's profile read-only, loading it from the server whenever the loading
 * dialog opens, and opens an editor for changes. onCreate binds the views, builds the success and
 * error listeners, and then calls loadDataProfile. That method's ProgressDialog starts the request
 * from show(). The response fills the personal and professional rows, and each row shows either a
 * value view or its "empty" placeholder. The dialog and both listeners share mDismissActivity, so
 * closing the dialog before any response arrives finishes the screen. Coming back from the editor
 * sets mLoadAvatar and reloads the profile.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.profile.model.UserDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.profile.model.WorkAreaDTO;
import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends MyPushGenericActivity {
    /**
     * Intent extra key under which sendDataToEdit passes the profile, serialized as JSON, to
     * ProfileEditActivity.
     */
    public static final String DATA_PROFILE = "dataprofile";
    /**
     * One tag object shared by every avatar request this class starts with Picasso, so those
     * requests can be grouped by tag.
     */
    private static final Object PICASSO_TAG = new Object();
    /**
     * Request code for the editor; onActivityResult reloads the profile only for this code.
     */
    private static final int REQUEST_EDIT = 5;
    //Views
    Context context;
    private ImageView mProfileImageView;
    private TextView mNameTextView;
    private TextView mUserNameTextView;
    private TextView mEmailTextView;
    private TextView mPhoneNumberTextView;
    private TextView mNationality;
    private TextView mCpfTextView;
    private TextView mSexTextView;
    private TextView mUserEmailTextView;
    private TextView mPrivacyTextView;
    private TextView mProfessionTextView;
    private TextView mNearMeYesTextView;
    private TextView mNearMeNoTextView;
    private TextView mPracticeAreaTextView;
    private TextView mKeywordTextView;
    private LinearLayout mPhoneNumberLayout;
    private LinearLayout mNationalityLayout;
    private LinearLayout mCpfLayout;
    private LinearLayout mSexLayout;
    private ProgressBar mProgressBar;
    private TextView mNameEmptyTextView;
    private TextView mPhoneNumberEmptyTextView;
    private TextView mCpfEmptyTextView;
    private TextView mSexEmptyTextView;
    private TextView mProfessionEmptyTextView;
    private TextView mPracticeAreaEmptyTextView;
    private TextView mKeywordEmptyTextView;
    private LinearLayout mUserEmailLayout;

    //Control variables
    private UserWorkProfileDTO mUserWorkProfile;
    /**
     * Built once in onCreate and reused by every loadDataProfile call, including retries and
     * reloads after editing.
     */
    private Response.Listener<UserWorkProfileDTO> mListener;
    private AuthErrorListener mErrorListener;
    private List<WorkAreaDTO> mWorkAreaList;
    private List<WorkKeywordDTO> mWorkKeywordList;
    private ProgressDialog mProgressDialog;
    /**
     * True from the moment the loading dialog is shown until a listener clears it. If the dialog
     * is dismissed while it is still true, for example because the user cancelled it, the activity
     * finishes.
     */
    private boolean mDismissActivity;
    /**
     * Starts true, so the first load fetches the avatar. After editing it is set from the editor's
     * result code; when it is false, fillInformation leaves the image view as it is even if the
     * user has an avatar.
     */
    private Boolean mLoadAvatar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_profile);
        setMyPushCustomToolbar(R.id.activityProfileToolbar);

        // Must be set before loadDataProfile, because any error dialog is built with this context.
        context = this;

        initView();
        // Runs before the listeners and the request are set up, so a user without an id is sent
        // back out of the screen.
        verifyDataProfile();
        createSuccessListener();
        createErrorListener();

        // Called last, because the dialog's show() sends the request with mListener and
        // mErrorListener, and both must exist by then.
        loadDataProfile();

    }

    private void initView() {

        mProfileImageView = (ImageView) findViewById(R.id.activityProfileImageProfile);
        mNameTextView = (TextView) findViewById(R.id.activityProfileName);
        mUserNameTextView = (TextView) findViewById(R.id.activityProfileUserName);
        mEmailTextView = (TextView) findViewById(R.id.activityProfileEmail);
        mPhoneNumberTextView = (TextView) findViewById(R.id.activityProfilePhoneNumber);
        mNationality = (TextView) findViewById(R.id.activityProfileNationality);
        mCpfTextView = (TextView) findViewById(R.id.activityProfileCpf);
        mSexTextView = (TextView) findViewById(R.id.activityProfileSex);
        mUserEmailTextView = (TextView) findViewById(R.id.activityProfileUserEmail);
        mPrivacyTextView = (TextView) findViewById(R.id.activityProfilePrivacy);
        mProfessionTextView = (TextView) findViewById(R.id.activityProfileProfession);
        mPracticeAreaTextView = (TextView) findViewById(R.id.activityProfilePracticeArea);
        mKeywordTextView = (TextView) findViewById(R.id.activityProfileKeyword);
        mPhoneNumberLayout = (LinearLayout) findViewById(R.id.activityProfileLayoutPhoneNumber);
        mNationalityLayout = (LinearLayout) findViewById(R.id.activityProfileLayoutNationality);
        mCpfLayout = (LinearLayout) findViewById(R.id.activityProfileLayoutCpf);
        mSexLayout = (LinearLayout) findViewById(R.id.activityProfileLayoutSex);
        mProgressBar = (ProgressBar) findViewById(R.id.activityProfileProgressBar);
        mProfessionEmptyTextView = (TextView) findViewById(R.id.activityProfileProfessionEmpty);
        mPracticeAreaEmptyTextView = (TextView) findViewById(R.id.activityProfilePracticeAreaEmpty);
        mKeywordEmptyTextView = (TextView) findViewById(R.id.activityProfileKeywordEmpty);
        mNearMeYesTextView = (TextView) findViewById(R.id.activityProfileNearMeResponseYes);
        mNearMeNoTextView = (TextView) findViewById(R.id.activityProfileNearMeResponseNo);
        mNameEmptyTextView = (TextView) findViewById(R.id.activityProfileNameEmpty);
        mPhoneNumberEmptyTextView = (TextView) findViewById(R.id.activityProfilePhoneNumberEmpty);
        mCpfEmptyTextView = (TextView) findViewById(R.id.activityProfileCpfEmpty);
        mSexEmptyTextView = (TextView) findViewById(R.id.activityProfileSexEmpty);
        mUserEmailLayout = (LinearLayout) findViewById(R.id.activityProfileLayoutUserEmail);

    }

    private void verifyDataProfile() {

        // The id comes from the locally stored user; the profile request itself is made by
        // MyPushServicesHelper.
        Long userId = UserDbHelper.getUser().getId();

        if (userId == null) {
            finish();
        }

    }

    /**
     * Request listener that shows the loaded profile and closes the loading dialog
     */
    private void createSuccessListener() {
        mListener = new Response.Listener<UserWorkProfileDTO>() {
            @Override
            public void onResponse(UserWorkProfileDTO response) {
                // Kept so that sendDataToEdit can serialize it later and the fill methods can read
                // from it.
                mUserWorkProfile = response;

                fillInformation();

                // Cleared before dismiss so that closing the dialog here does not finish the
                // activity.
                mDismissActivity = false;
                mProgressDialog.dismiss();
            }
        };
    }

    /**
     * Request listener that offers a retry on error and closes the screen if none is chosen
     */
    private void createErrorListener() {
        mErrorListener = new AuthErrorListener() {
            // Belongs to this listener instance, so it persists across errors and is reset at the
            // start of each one.
            boolean buttonClicked = false;

            @Override
            public void onAuthErrorResponse(VolleyError error) {
                mDismissActivity = false;
                mProgressDialog.dismiss();
                // Reset on every error so that a click from an earlier dialog cannot stop this
                // dialog's dismissal from finishing the screen.
                buttonClicked = false;

                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before loadDataProfile runs, so the dismiss listener sees the retry
                        // and leaves the activity open while the new request runs.
                        buttonClicked = true;
                        loadDataProfile();
                    }
                };

                String buttonTryAgain = ProfileActivity.this.getResources().getString(R.string.button_try_again);
                String confirmation = getString(R.string.profile_activity_access_error);

                MyPushAlertDialog dialog = new MyPushAlertDialog(context, buttonTryAgain, positive, null, null);
                // No dialog is shown once the activity is finishing, so nothing is attached to a
                // window that is going away.
                if (!isFinishing()) {
                    AlertDialog alertDialog = dialog.showWarning(getString(R.string.alert_title), confirmation);
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A dismissal without a retry click means the user gave up, so the
                            // screen closes.
                            if (!buttonClicked) {
                                finish();
                            }
                        }
                    });
                }
            }
        };
    }

    private void fillInformation() {
        UserDTO user = mUserWorkProfile.user;

        // Builds the app address from the username plus a string resource suffix, and the handle
        // by putting "@" in front of the username; with username "ana" the handle is "@ana".
        String emailMypush = user.username + getResources().getString(R.string.v2_email_mypush);
        String userName = "@" + user.username;

        // The full name is shown only when both parts are present. For example, "Ana" and "Lima"
        // become "Ana Lima"; if either part is missing, the name placeholder is shown instead.
        if (emptyOrNull(user.firstName) || emptyOrNull(user.lastName)) {
            mNameTextView.setVisibility(View.GONE);
            mNameEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            String name = user.firstName + " " + user.lastName;
            mNameTextView.setText(name);
            mNameTextView.setVisibility(View.VISIBLE);
            mNameEmptyTextView.setVisibility(View.GONE);
        }

        mUserNameTextView.setText(userName);
        mEmailTextView.setText(emailMypush);

        if (user.hasAvatar) {
            // When mLoadAvatar is false, no request is made and the image already shown stays in
            // place.
            if (mLoadAvatar) {
                setUserAvatar(user.userId);
            }
        } else {
            mProfileImageView.setImageResource(R.drawable.profile_empty_photo_user);
        }

        // The personal and professional sections both read mUserWorkProfile, which must already
        // hold the response.
        fillPersonalData();

        fillProfessionalData();
    }

    public void setUserAvatar(long userId) {
        // Converts 100 dp to pixels for the current screen, so a display with density 2.0 asks for
        // a 200-pixel avatar. The cast drops any fraction.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        String userAvatar = MyPushServicesHelper.getUserAvatarSizeUrl(userId, pixels);
        loadUserAvatar(userAvatar);
    }

    private void loadUserAvatar(String userUrl) {
        // The spinner stays visible until one of Picasso's callbacks hides it.
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);

        Picasso picasso = Picasso.with(this);

        // The memory and network policies skip Picasso's memory cache and keep the image out of
        // the disk cache, so each load fetches the current image. The result is cropped by
        // CircleTransform before it reaches the view.
        picasso
                .load(userUrl)
                .priority(Picasso.Priority.HIGH)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_STORE)
                .tag(PICASSO_TAG)
                .transform(new CircleTransform())
                .into(mProfileImageView, new com.squareup.picasso.Callback() {

                    @Override
                    public void onError() {
                        // A failed download falls back to the same placeholder used for users
                        // without an avatar.
                        mProfileImageView.setImageResource(R.drawable.profile_empty_photo_user);
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    private boolean emptyOrNull(String str) {
        // Counts only null and zero length as empty, so a value made only of spaces still counts
        // as filled.
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    private void fillPersonalData() {
        UserDTO user = mUserWorkProfile.user;

        // The phone, CPF and sex rows switch between the value view and its placeholder. The
        // nationality and email rows instead hide the whole row.
        if (emptyOrNull(user.phone)) {
            mPhoneNumberTextView.setVisibility(View.GONE);
            mPhoneNumberEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mPhoneNumberTextView.setText(AbstractContactContentInflater.getFormattedPhone(user.phone));
            mPhoneNumberTextView.setVisibility(View.VISIBLE);
            mPhoneNumberEmptyTextView.setVisibility(View.GONE);
        }

        if (emptyOrNull(user.Nationality)) {
            // Hides the row. The other branch makes it visible again when the profile reloads.
            mNationalityLayout.setVisibility(View.GONE);
        } else {
            mNationality.setText(user.Nationality);
            mNationalityLayout.setVisibility(View.VISIBLE);
        }

        if (emptyOrNull(user.cpf)) {
            mCpfTextView.setVisibility(View.GONE);
            mCpfEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            // Splits the first 11 characters into groups of 3, 3, 3 and 2; for example,
            // 12345678901 is shown as 123.456.789-01.
            String firstPart = user.cpf.substring(0, 3);
            String secondPart = user.cpf.substring(3, 6);
            String thirdPart = user.cpf.substring(6, 9);
            String lastPart = user.cpf.substring(9, 11);

            String cpf = firstPart + "." + secondPart + "." + thirdPart + "-" + lastPart;

            mCpfTextView.setText(cpf);
            mCpfTextView.setVisibility(View.VISIBLE);
            mCpfEmptyTextView.setVisibility(View.GONE);
        }

        if (emptyOrNull(user.sex)) {
            mSexTextView.setVisibility(View.GONE);
            mSexEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            // Only "M" shows the male label; any other non-empty value shows the female label.
            if (user.sex.equals("M")) {
                mSexTextView.setText(R.string.v2_profile_edit_activity_sex_male);
            } else {
                mSexTextView.setText(R.string.v2_profile_edit_activity_sex_female);
            }
            mSexTextView.setVisibility(View.VISIBLE);
            mSexEmptyTextView.setVisibility(View.GONE);
        }

        if (emptyOrNull(user.email)) {
            // Same as the nationality row: hidden when empty, shown again on reload when filled.
            mUserEmailLayout.setVisibility(View.GONE);
        } else {
            mUserEmailTextView.setText(user.email);
            mUserEmailLayout.setVisibility(View.VISIBLE);
        }

        // The flag comes straight from the response, so a missing field reads as false and shows
        // private.
        if (user.profileispublic) {
            mPrivacyTextView.setText(R.string.v2_activity_profile_privacy_public);
        } else {
            mPrivacyTextView.setText(R.string.v2_activity_profile_privacy_private);
        }
    }

    private void fillProfessionalData() {
        UserWorkDTO userWork = mUserWorkProfile.userWork;

        // Null lists are replaced with empty ones, so fillAreaData and fillKeywordData always get
        // a list and show their placeholders.
        if (mUserWorkProfile.workArea == null) {
            mWorkAreaList = new ArrayList<WorkAreaDTO>();
        } else {
            mWorkAreaList = mUserWorkProfile.workArea;
        }

        if (mUserWorkProfile.workKeyword == null) {
            mWorkKeywordList = new ArrayList<WorkKeywordDTO>();
        } else {
            mWorkKeywordList = mUserWorkProfile.workKeyword;
        }

        // With no work record, the profession is shown as empty and "near me" is shown as no. The
        // area and keyword calls below still run afterwards and replace those two rows based on
        // the lists.
        if (userWork == null) {
            mProfessionTextView.setVisibility(View.GONE);
            mNearMeYesTextView.setVisibility(View.GONE);
            mProfessionEmptyTextView.setVisibility(View.VISIBLE);
            mPracticeAreaEmptyTextView.setVisibility(View.VISIBLE);
            mKeywordEmptyTextView.setVisibility(View.VISIBLE);
            mNearMeNoTextView.setVisibility(View.VISIBLE);
        } else {
            if (emptyOrNull(userWork.workName)) {
                mProfessionTextView.setVisibility(View.GONE);
                mProfessionEmptyTextView.setVisibility(View.VISIBLE);
            } else {
                mProfessionEmptyTextView.setVisibility(View.GONE);
                mProfessionTextView.setVisibility(View.VISIBLE);
                mProfessionTextView.setText(userWork.workName);
            }

            // Only the ACTIVE status shows "yes"; every other status, including null, shows "no".
            if (userWork.status == UserWorkDTO.UserWorkStatus.ACTIVE) {
                mNearMeNoTextView.setVisibility(View.GONE);
                mNearMeYesTextView.setVisibility(View.VISIBLE);
            } else {
                mNearMeYesTextView.setVisibility(View.GONE);
                mNearMeNoTextView.setVisibility(View.VISIBLE);
            }
        }

        fillAreaData();
        fillKeywordData();
    }

    private void fillAreaData() {
        if (mWorkAreaList == null || mWorkAreaList.size() <= 0) {
            mPracticeAreaTextView.setVisibility(View.GONE);
            mPracticeAreaEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            // Joins all names in list order with ", ", so the list [Law, Tax] is shown as "Law,
            // Tax".
            String area = mWorkAreaList.get(0).getName();

            if (mWorkAreaList.size() > 1) {
                for (int i = 1; i < mWorkAreaList.size(); i++) {
                    area += ", " + mWorkAreaList.get(i).getName();
                }
            }

            mPracticeAreaTextView.setText(area);
            mPracticeAreaEmptyTextView.setVisibility(View.GONE);
            mPracticeAreaTextView.setVisibility(View.VISIBLE);
        }
    }

    private void fillKeywordData() {
        if (mWorkKeywordList == null || mWorkKeywordList.size() <= 0) {
            mKeywordTextView.setVisibility(View.GONE);
            mKeywordEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            // Builds the text the same way as the area row, from each item's keyword field, in
            // list order.
            String keyword = mWorkKeywordList.get(0).keyword;

            if (mWorkKeywordList.size() > 1) {
                for (int i = 1; i < mWorkKeywordList.size(); i++) {
                    keyword += ", " + mWorkKeywordList.get(i).keyword;
                }
            }

            mKeywordTextView.setText(keyword);
            mKeywordEmptyTextView.setVisibility(View.GONE);
            mKeywordTextView.setVisibility(View.VISIBLE);
        }
    }

    private void loadDataProfile() {
        // A new dialog is built on every call, so each retry or reload has its own dialog and the
        // fields always refer to the latest one.
        mProgressDialog = new ProgressDialog(this) {
            @Override
            public void dismiss() {
                // super.dismiss runs first. If no response has cleared mDismissActivity, closing
                // the dialog, whether by cancel or otherwise, also finishes the activity.
                super.dismiss();

                if (mDismissActivity)
                    finish();
            }

            @Override
            public void show() {
                super.show();
                // Set just before the request is sent, so any dismissal before a response is
                // treated as abandoning the screen.
                mDismissActivity = true;
                MyPushServicesHelper.getUserWorkProfile(mListener, mErrorListener, this);
            }
        };

        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.show();
    }

    /**
     * Builds an explicit intent for opening this screen; no extras are needed because the data is
     * loaded by the screen itself.
     */
    public static Intent getActivityIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    public void onClick(View v) {
        // Each of the seven placeholder ids opens the editor with the current profile; any other
        // view id is ignored.
        switch (v.getId()) {
            case R.id.activityProfileNameEmpty:
                sendDataToEdit();
                break;

            case R.id.activityProfilePhoneNumberEmpty:
                sendDataToEdit();
                break;

            case R.id.activityProfileCpfEmpty:
                sendDataToEdit();
                break;

            case R.id.activityProfileSexEmpty:
                sendDataToEdit();
                break;

            case R.id.activityProfileProfessionEmpty:
                sendDataToEdit();
                break;

            case R.id.activityProfilePracticeAreaEmpty:
                sendDataToEdit();
                break;

            case R.id.activityProfileKeywordEmpty:
                sendDataToEdit();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.v2_menu_profile, menu);
        // Returning true makes the menu inflated above appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, not only edit, is reported as handled because the method always returns
        // true.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_profile_edit:
                sendDataToEdit();
                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes are ignored and cause no reload.
        if (requestCode == REQUEST_EDIT) {
            // 123: the user has an avatar to load, 124: the user has none
            if (resultCode == ProfileEditActivity.AVATAR_CHANGED) {
                mLoadAvatar = true;
            }
            else if (resultCode == ProfileEditActivity.AVATAR_NO_CHANGED) {
                mLoadAvatar = false;
            }

            // The profile is always reloaded after editing, whatever result code comes back, so
            // the screen shows what the server now holds.
            loadDataProfile();
        }
    }

    private void sendDataToEdit() {
        Gson gson = new Gson();
        // Serializes the most recently loaded response; the editor receives it as a JSON string
        // under DATA_PROFILE.
        String dataprofile = gson.toJson(mUserWorkProfile);

        Intent intent = new Intent(this, ProfileEditActivity.class);
        intent.putExtra(DATA_PROFILE, dataprofile);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onDestroy() {
        // Stops any avatar download still pending for the image view, so its callbacks do not run
        // after the activity is destroyed.
        Picasso.with(this).cancelRequest(mProfileImageView);
        super.onDestroy();
    }
}
