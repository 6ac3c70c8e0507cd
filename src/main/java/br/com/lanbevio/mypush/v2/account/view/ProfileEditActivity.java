/*
 * Lets the signed-in user edit a profile passed in as JSON through the "dataprofile" intent extra,
 * then sends the changes to the server. onCreate binds the views, then loadData parses the JSON
 * and fills the personal and professional fields. A country request fills the nationality and
 * calling-code spinners, and only after it returns is the phone number set. New photos, work areas
 * and keywords come back through onActivityResult, and a new photo is shown at once while a
 * background task re-encodes it as JPEG bytes. Saving runs validate, which also builds the request
 * through getData, posts the profile and, if the photo changed, posts the avatar after the profile
 * succeeds.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.profile.model.UserDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.profile.model.WorkAreaDTO;
import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.account.adapter.CallingCodeSpinnerAdapter;
import br.com.lanbevio.mypush.v2.account.adapter.CountrySpinnerAdapter;
import br.com.lanbevio.mypush.v2.account.dto.UserBannerAvatarDto;
import br.com.lanbevio.mypush.v2.account.dto.UserBasicProfileRequestDto;
import br.com.lanbevio.mypush.v2.account.dto.UserProfileRequestDto;
import br.com.lanbevio.mypush.v2.account.dto.UserWorkProfileRequestDto;
import br.com.lanbevio.mypush.validate.Mask;
import br.com.lanbevio.mypush.v2.account.utils.ProfileImageCacheManager;
import br.com.lanbevio.mypush.validate.ValidateDocument;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.util.FileProviderUtil;
import br.com.lanbevio.mypush.world.model.CountryEntity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.utils.image.ResizeImageTransformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Form values stay in the views while editing; getData copies them into the request DTOs and the
 * local UserEntity only after validation passes.
 */
public class ProfileEditActivity extends MyPushGenericActivity {

    private static final String TAG = "profileedit";
    /**
     * Request codes for startActivityForResult; onActivityResult tells camera, gallery, work-area
     * and keyword results apart by these four values, so they must stay distinct.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 2;
    /**
     * Result codes given to setResult for the caller: 123 after a changed photo was uploaded, 124
     * when the profile was saved without a new avatar.
     */
    public static final int AVATAR_CHANGED = 123;
    public static final int AVATAR_NO_CHANGED = 124;
    private static final int REQUEST_WORK_AREA_TAG_LIST = 7784;
    private static final int REQUEST_KEY_WORDS_TAG_LIST = 7785;
    /**
     * One shared tag for the Picasso loads into the profile image, so the resize-failure path can
     * cancel pending loads with a single cancelTag call.
     */
    private static final Object PICASSO_TAG = new Object();

    /**
     * Pattern handed to Mask.insert for the CPF field; fillPersonalData builds the same dotted
     * layout by hand, and Mask.unmask is applied before validation and sending.
     */
    private static final String CPF_MASK = "###.###.###-##";

    private TextView mNameTextView;
    private TextView mEmailTextView;
    private EditText mCpfEditText;
    private EditText mProfessionEditText;
    private EditText mPracticeAreaEditText;
    private EditText mKeywordEditText;
    private EditText mFirstName;
    private EditText mLastName;
    private ImageView mProfileImageView;
    private ImageView mIconEditImage;
    private RadioGroup mSexRadioGroup;
    private Switch mPrivacySwitch;
    private Switch mNearMeSwitch;
    private ProgressDialog mProgressDialog;
    private ProgressBar mProgressBar;
    private EditText mPhoneNumberEditText;
    private TextView mUserNameTextView;
    private CustomCountrySpinner mCountrySpinner;
    private CustomCountrySpinner mCallingCodeSpinner;
    /**
     * Parallel lists built from the same country response, one entry per country in response
     * order, feeding the nationality and calling-code spinners.
     */
    private List<CountrySpinnerItem> mCountriesList;
    private List<CallingCodeSpinnerItem> mCallingCodeList;
    private CountrySpinnerAdapter mAdapterNationality;
    private CallingCodeSpinnerAdapter mAdapterCallingCode;
    /**
     * Request built by getData during validate and read by saveDataProfile; it stays null until
     * validation first passes.
     */
    private UserProfileRequestDto mUserProfile;
    /**
     * Base64 avatar payload; cleared whenever a new photo is picked and rebuilt by getData only
     * when encoded bytes are ready.
     */
    private UserBannerAvatarDto mUserBannerAvatar;
    /**
     * Local user record loaded and updated in getData, then written back through UserDbHelper
     * after the profile request succeeds.
     */
    private UserEntity mUserEntity;
    private LinearLayout mNameEditLayout;
    /**
     * Target file for the camera capture; set in cameraIntent and read again in onActivityResult,
     * so the camera result depends on this field still holding that file.
     */
    private File fileImage;
    /**
     * JPEG bytes of the resized new photo, written by the background task in avatarSelected; null
     * until encoding finishes, and null if compression fails.
     */
    private byte[] mByteArray;
    private TextView mNameLabel;
    private boolean mDismissActivity;
    /**
     * Counters for a save: saveDataProfile resets done and error counts to 0 and expects 1
     * request; each listener raises requestDone and acts once it reaches requests.
     */
    private int requestError;
    private int requests;
    private int requestDone;
    /**
     * Current work areas and keywords; fillProfessionalData puts empty lists in place of null, and
     * validate and getData call size() and iterate over them.
     */
    private List<WorkAreaDTO> mWorkAreaList;
    private List<WorkKeywordDTO> mWorkKeywordList;
    private UserWorkProfileDTO mUserWorkProfile;
    /**
     * Set from the outgoing request when the save starts, and read by the success listener to
     * choose which CPF flags go to shared preferences.
     */
    private boolean isUpdatingCPF = false;
    /**
     * Set to true only by Picasso's success callback when a newly picked photo is shown; it gates
     * both building the avatar payload and the avatar upload.
     */
    private boolean mAvatarChanged = false;
    /**
     * Sends avatarSelected and the background encoder down the camera-file route; the inner
     * finally block resets it to false after compression.
     */
    private boolean mAvatarFromCamera = false;

    /**
     * The layout must be set before initView looks up the views, and loadData needs those views
     * because it fills them at once; a missing or unreadable profile finishes the activity inside
     * loadData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v2_activity_profile_edit);
        initView();
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home, which asks
        // for confirmation like the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadData();
    }

    private void initView() {
        mNameTextView = (TextView) findViewById(R.id.activityProfileEditName);
        mUserNameTextView = (TextView) findViewById(R.id.activityProfileEditUserName);
        mEmailTextView = (TextView) findViewById(R.id.activityProfileEditEmail);
        mProfileImageView = (ImageView) findViewById(R.id.activityProfileEditImageProfile);
        mPhoneNumberEditText = (EditText) findViewById(R.id.activityProfileEditPhoneNumber);
        mCpfEditText = (EditText) findViewById(R.id.activityProfileEditCpf);
        mProfessionEditText = (EditText) findViewById(R.id.activityProfileEditProfession);
        mPracticeAreaEditText = (EditText) findViewById(R.id.activityProfileEditPracticeArea);
        mKeywordEditText = (EditText) findViewById(R.id.activityProfileEditKeyword);
        mSexRadioGroup = (RadioGroup) findViewById(R.id.activityProfileEditRadioGroup);
        mPrivacySwitch = (Switch) findViewById(R.id.activityProfileEditPrivacySwitch);
        mNearMeSwitch = (Switch) findViewById(R.id.activityProfileEditNearMeSwitch);
        mProgressBar = (ProgressBar) findViewById(R.id.activityProfileEditProgressBar);
        mCountrySpinner = (CustomCountrySpinner) findViewById(R.id.activityProfileEditCountrySpinner);
        mCallingCodeSpinner = (CustomCountrySpinner) findViewById(R.id.activityProfileEditCallingCodeSpinner);
        mIconEditImage = (ImageView) findViewById(R.id.activityProfileEditIconEditPhoto);
        mNameLabel = (TextView) findViewById(R.id.activityProfileEditNameLabel);
        mFirstName = (EditText) findViewById(R.id.activityProfileEditFirstName);
        mLastName = (EditText) findViewById(R.id.activityProfileEditlastName);
        mNameEditLayout = (LinearLayout) findViewById(R.id.activityProfileEditNameEditLayout);

        // Both watchers reformat text as the user types: the phone watcher comes from the Android
        // framework, and the CPF one applies CPF_MASK.
        mPhoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mCpfEditText.addTextChangedListener(Mask.insert(CPF_MASK, mCpfEditText));
    }

    /**
     * Fetches the country list. The spinner adapters and the phone number can only be set in the
     * success callback, because setPhoneNumber makes its selection through mAdapterCallingCode,
     * which exists only after this response.
     */
    private void loadCountries() {
        MyPushServicesHelper.getCountries(this, new Response.Listener<List<CountryEntity>>() {
                    @Override
                    public void onResponse(List<CountryEntity> response) {

                        // Both lists are rebuilt on each response, so they match the adapters
                        // created below.
                        mCountriesList = new ArrayList<CountrySpinnerItem>();
                        mCallingCodeList = new ArrayList<CallingCodeSpinnerItem>();
                        for (CountryEntity country : response) {
                            CountrySpinnerItem countrySpinnerItem = new CountrySpinnerItem(country.getId(), country.getName(), country.getIso());
                            mCountriesList.add(countrySpinnerItem);
                            CallingCodeSpinnerItem callingCodeItem = new CallingCodeSpinnerItem(country.getId(), country.getCallingCode(), country.getIso());
                            mCallingCodeList.add(callingCodeItem);
                        }

                        mAdapterNationality = new CountrySpinnerAdapter(getApplicationContext(), R.layout.v2_activity_register_country_spinner_item, R.id.activityProfileEditCountrySpinner, mCountriesList, mCountrySpinner);
                        mAdapterCallingCode = new CallingCodeSpinnerAdapter(getApplicationContext(), R.layout.v2_activity_register_country_spinner_item, R.id.activityProfileEditCallingCodeSpinner, mCallingCodeList, mCallingCodeSpinner);
                        mCallingCodeSpinner.setAdapter(mAdapterCallingCode);

                        mCountrySpinner.setAdapter(mAdapterNationality);
                        // The phone is filled here rather than in fillInformation because it needs
                        // the calling-code list and adapter built just above.
                        setPhoneNumber();
                        // Nationality falls back to "BR" when the profile has none.
                        if (emptyOrNull(mUserWorkProfile.user.Nationality)) {
                            mAdapterNationality.setFirstCountry("BR");
                        } else {
                            mAdapterNationality.setFirstCountry(mUserWorkProfile.user.Nationality);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the spinners get no adapters, so no country or calling code
                        // can be chosen and the phone field is left empty.
                        CustomAlertDialog.build(getApplicationContext(), R.string.alert_title, error).show();
                    }
                }, TAG);
    }

    /**
     * Splits the stored phone into a calling-code choice and the number text. A number starting
     * with "55" is shown whole through getFormattedPhone, with PhoneISO or "BR" as its code. Any
     * other number is formatted and split on spaces: the first token picks the spinner entry and
     * the second becomes the text. With no phone, only the code is chosen, from PhoneISO or "BR".
     */
    private void setPhoneNumber() {
        try {
            if (!emptyOrNull(mUserWorkProfile.user.phone)) {
                if (mUserWorkProfile.user.phone.startsWith("55")) {

                    mPhoneNumberEditText.setText(AbstractContactContentInflater.getFormattedPhone(mUserWorkProfile.user.phone));

                    if (emptyOrNull(mUserWorkProfile.user.PhoneISO)) {
                        mAdapterCallingCode.setFirstCountry("BR");
                    } else {
                        mAdapterCallingCode.setFirstCountry(mUserWorkProfile.user.PhoneISO);
                    }
                } else {
                    String phone = AbstractContactContentInflater.getFormattedPhone(mUserWorkProfile.user.phone);
                    String correctDdi = null;
                    String correctPhone = null;
                    if (phone.contains(" ")) {
                        String[] phoneSplit = phone.split(" ");
                        if (phoneSplit != null && phoneSplit.length > 1) {
                            correctDdi = phoneSplit[0];
                            correctPhone = phoneSplit[1];
                        }
                    }
                    mPhoneNumberEditText.setText(correctPhone);
                    // Drops the first character of the prefix before the lookup; a prefix "+44"
                    // would be looked up as "44".
                    correctDdi = correctDdi.substring(1);
                    String iso = getIsoByCallingCode(correctDdi);
                    if (iso != null) {
                        // If the matched ISO equals the stored PhoneISO, that country is selected,
                        // so a user whose country shares a calling code with others keeps their
                        // choice; otherwise the adapter picks by calling code.
                        if (iso.equals(mUserWorkProfile.user.PhoneISO)) {
                            mAdapterCallingCode.setFirstCountry(mUserWorkProfile.user.PhoneISO);
                        } else {
                            mAdapterCallingCode.setFirstCountryByDdi(correctDdi);
                        }
                    } else {
                        // An unknown calling code falls back to Brazil.
                        mAdapterCallingCode.setFirstCountry("BR");
                    }

                }
            } else {
                if (emptyOrNull(mUserWorkProfile.user.PhoneISO)) {
                    mAdapterCallingCode.setFirstCountry("BR");
                } else {
                    mAdapterCallingCode.setFirstCountry(mUserWorkProfile.user.PhoneISO);
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private String getIsoByCallingCode(String ddi) {
        // This returns the stored PhoneISO when its calling code matches, otherwise the first
        // country in list order whose calling code matches. It returns null when none does.
        String first = null;
        // Example: for ddi "1" with two entries both coded "1" and PhoneISO equal to the second
        // one's ISO, that ISO is returned; with PhoneISO null, the first entry's ISO is returned.
        for (CallingCodeSpinnerItem item : mCallingCodeList) {
            if (ddi.equals(item.getCallingCode())) {
                if (item.getIso() != null && item.getIso().equals(mUserWorkProfile.user.PhoneISO)) {
                    return item.getIso();
                }
                if (first == null) {
                    first = item.getIso();
                }
            }
        }
        return first;
    }

    private void loadData() {
        // Gson returns null for a null JSON string, so a missing extra takes the finish branch
        // below.
        String dataprofile = getIntent().getStringExtra("dataprofile");
        Gson gson = new Gson();
        mUserWorkProfile = gson.fromJson(dataprofile, UserWorkProfileDTO.class);
        if (mUserWorkProfile != null) {
            // loadCountries only starts the request; its callback runs after fillInformation, and
            // both read mUserWorkProfile.
            loadCountries();
            fillInformation();
        } else {
            finish();
        }
    }

    /**
     * Shows the name read-only when both first and last name exist; otherwise it hides the name
     * and shows the first and last name inputs. Those inputs are the only source getData uses for
     * a name, and it skips them when empty.
     */
    private void fillInformation() {
        if (mUserWorkProfile != null) {
            UserDTO user = mUserWorkProfile.user;

            // The shown e-mail is the username followed by the v2_email_mypush string, and the
            // handle is "@" plus the username.
            String emailMypush = user.username + getResources().getString(R.string.v2_email_mypush);
            String userName = "@" + user.username;

            if (!emptyOrNull(user.firstName) && !emptyOrNull(user.lastName)) {
                String name = user.firstName + " " + user.lastName;
                mNameTextView.setText(name);
                mNameTextView.setVisibility(View.VISIBLE);
                mNameLabel.setVisibility(View.GONE);
                mNameEditLayout.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the name view's space in the layout while the edit fields are
                // shown.
                mNameTextView.setVisibility(View.INVISIBLE);
                mNameLabel.setVisibility(View.VISIBLE);
                mNameEditLayout.setVisibility(View.VISIBLE);
            }
            mUserNameTextView.setText(userName);
            mEmailTextView.setText(emailMypush);
            // Without an avatar the placeholder appears with no network call; the edit icon is
            // shown in both branches, after loading in the avatar case.
            if (user.hasAvatar) {
                setUserAvatar(user.userId);
            } else {
                mProfileImageView.setImageResource(R.drawable.profile_empty_photo_user);
                mIconEditImage.setVisibility(View.VISIBLE);
            }

            fillPersonalData();
            fillProfessionalData();
        } else {
            finish();
        }
    }

    /**
     * Converts 100 dp to pixels for the current screen and requests an avatar URL at that size; at
     * density 2.0 this asks for 200 pixels, and the int cast turns 262.5 at density 2.625 into
     * 262.
     */
    public void setUserAvatar(long userId) {
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                .getDisplayMetrics());

        String userAvatar = MyPushServicesHelper.getUserAvatarSizeUrl(userId, pixels);
        loadUserAvatar(userAvatar);
    }

    /**
     * Loads the server avatar into the round image while the progress bar spins. The memory
     * policies skip Picasso's memory cache for reading and writing, and the network policy keeps
     * the response out of the disk cache. Unlike the Uri overload, success here does not mark the
     * avatar as changed.
     */
    private void loadUserAvatar(String userUrl) {
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);
        Picasso picasso = Picasso.with(this);
        picasso.load(userUrl).priority(Picasso.Priority.HIGH)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_STORE)
                .tag(PICASSO_TAG)
                .transform(new CircleTransform()).into(mProfileImageView,
                new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setVisibility(View.GONE);
                        mIconEditImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setVisibility(View.GONE);
                        mProfileImageView.setImageResource(R.drawable.profile_empty_photo_user);
                        mIconEditImage.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Treats null and "" alike; whitespace-only text counts as filled.
     */
    private boolean emptyOrNull(String str) {
        return str == null || str.length() == 0;
    }

    private void fillPersonalData() {
        UserDTO user = mUserWorkProfile.user;
        // Rebuilds the masked form from the stored digits, e.g. "12345678901" becomes
        // "123.456.789-01"; substring(9, 11) needs at least 11 characters.
        if (!emptyOrNull(user.cpf)) {
            String firstPart = user.cpf.substring(0, 3);
            String secondPart = user.cpf.substring(3, 6);
            String thirdPart = user.cpf.substring(6, 9);
            String lastPart = user.cpf.substring(9, 11);
            String cpf = firstPart + "." + secondPart + "." + thirdPart + "-" + lastPart;
            mCpfEditText.setText(cpf);
        }
        // "M" checks male, and any other non-empty value checks female; an empty value leaves the
        // group as the layout set it.
        if (!emptyOrNull(user.sex)) {
            if (user.sex.equals("M"))
                mSexRadioGroup.check(R.id.activityProfileEditRadioMale);
            else
                mSexRadioGroup.check(R.id.activityProfileEditRadioFemale);
        }
        // The privacy switch mirrors profileispublic, and getData sends the switch state back as
        // privacy.
        if (user.profileispublic) {
            mPrivacySwitch.setChecked(true);
        } else {
            mPrivacySwitch.setChecked(false);
        }
    }


    /**
     * Takes the work area and keyword lists from the profile and puts empty lists in place of
     * null. When the profile has lists, the fields point at those same list objects. The near-me
     * switch is on only for an ACTIVE work status and is off when there is no work record.
     */
    private void fillProfessionalData() {
        UserWorkDTO userWork = mUserWorkProfile.userWork;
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
        if (userWork == null) {
            mNearMeSwitch.setChecked(false);
        } else {
            if (!emptyOrNull(userWork.workName)) {
                mProfessionEditText.setText(userWork.workName);
            }
            if (userWork.status == UserWorkDTO.UserWorkStatus.ACTIVE) {
                mNearMeSwitch.setChecked(true);
            } else {
                mNearMeSwitch.setChecked(false);
            }
        }
        fillAreaData();
        fillKeywordData();
    }

    /**
     * Joins area names with ", " in list order, e.g. A, B and C give "A, B, C". A filled list also
     * clears any error left by setErrorProfessionalProfile; an empty list just clears the text.
     */
    private void fillAreaData() {
        if (mWorkAreaList != null && mWorkAreaList.size() > 0) {
            String area = mWorkAreaList.get(0).getName();
            if (mWorkAreaList.size() > 1) {
                for (int i = 1; i < mWorkAreaList.size(); i++) {
                    area = area + ", " + mWorkAreaList.get(i).getName();
                }
            }
            mPracticeAreaEditText.setText(area);
            mPracticeAreaEditText.setError(null);
        } else {
            mPracticeAreaEditText.setText(null);
        }
    }

    /**
     * Same join as fillAreaData, over the keyword strings, with the same error clearing.
     */
    private void fillKeywordData() {
        if (mWorkKeywordList != null && mWorkKeywordList.size() > 0) {
            String keyword = mWorkKeywordList.get(0).keyword;
            if (mWorkKeywordList.size() > 1) {
                for (int i = 1; i < mWorkKeywordList.size(); i++) {
                    keyword = keyword + ", " + mWorkKeywordList.get(i).keyword;
                }
            }
            mKeywordEditText.setText(keyword);
            mKeywordEditText.setError(null);
        } else {
            mKeywordEditText.setText(null);
        }
    }

    /**
     * Dispatches clicks by view id to the photo picker and to the area and keyword editors; other
     * ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityProfileEditImageEdit:
                selectImage();
                break;
            case R.id.activityProfileEditPracticeArea:
                editArea();
                break;
            case R.id.activityProfileEditKeyword:
                editKeyword();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the work-area editor with the current list; the edited list comes back in
     * onActivityResult under REQUEST_WORK_AREA_TAG_LIST.
     */
    private void editArea() {
        Intent intent = EditWorkAreaActivity.getIntentToEdit(this, mWorkAreaList);
        startActivityForResult(intent, REQUEST_WORK_AREA_TAG_LIST);
    }

    /**
     * Opens the keyword editor with the current list; the edited list comes back under
     * REQUEST_KEY_WORDS_TAG_LIST.
     */
    private void editKeyword() {
        Intent intent = EditWorkKeywordActivity.getIntentToEdit(this, mWorkKeywordList);
        startActivityForResult(intent, REQUEST_KEY_WORDS_TAG_LIST);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera, gallery or editor changes nothing. A
     * camera photo is read from fileImage, set in cameraIntent, while a gallery pick uses the
     * content URI in the returned intent. Edited lists replace both the field and the profile copy
     * before the text is rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ProfileEditActivity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                // Must be set before avatarSelected, which reads it to pick the file-path route.
                mAvatarFromCamera = true;
                Uri uri = Uri.parse(fileImage.toString());
                avatarSelected(uri);
            } else if (requestCode == GALLERY_REQUEST_CODE) {
                avatarSelected(data.getData());
            } else if (requestCode == REQUEST_WORK_AREA_TAG_LIST) {
                mWorkAreaList = EditWorkAreaActivity.getResponse(data);
                mUserWorkProfile.workArea = mWorkAreaList;
                fillAreaData();
            } else if (requestCode == REQUEST_KEY_WORDS_TAG_LIST) {
                mWorkKeywordList = EditWorkKeywordActivity.getResponse(data);
                mUserWorkProfile.workKeyword = mWorkKeywordList;
                fillKeywordData();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.v2_menu_profile_edit, menu);
        return true;
    }

    /**
     * Save runs validate first, and validate also builds the request through getData, so
     * saveDataProfile sends what the form held at that moment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_profile_edit:
                if (validate()) {
                    saveDataProfile();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Each back press asks for confirmation in a dialog that cannot be cancelled; Yes finishes
     * without saving or setting a result here, and No only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_close_activity)
                .setMessage(R.string.dialog_mensage_close_activity)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ProfileEditActivity.this.finish();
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

    private void selectImage() {
        final String camera = getResources().getString(R.string.v2_view_profile_edit_option_camera);
        final String gallery = getResources().getString(R.string.v2_view_profile_edit_option_gallery);
        String loadingPicture = getResources().getString(R.string.v2_view_profile_edit_option_loading_picture);
        final CharSequence[] items = {camera, gallery};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(loadingPicture);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is found by comparing the tapped item's text with the two labels.
                if (items[which].equals(camera)) {
                    cameraIntent();

                } else if (items[which].equals(gallery)) {
                    galleryIntent();

                }
            }
        });
        builder.show();
    }

    /**
     * Passes the capture file's URI as EXTRA_OUTPUT, so the camera app writes the full photo to
     * that file and onActivityResult reads it from there.
     */
    private void cameraIntent() {
        fileImage = FileProviderUtil.getSdCardFile("Mypush", "profile.jpg", this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage));
        startActivityForResult(intent, CAMERA_REQUEST_CODE);

    }

    /**
     * Lets the user pick any image type through a chooser; the chosen content URI returns in the
     * result intent's data.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), GALLERY_REQUEST_CODE);
    }

    /**
     * Shows a gallery pick with the same cache-skipping policies as the server load. The success
     * callback sets mAvatarChanged, so a photo that fails to display does not by itself count as a
     * change.
     */
    public void loadUserAvatar(Uri userUrl) {
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);
        Picasso picasso = Picasso.with(this);
        picasso.load(userUrl).priority(Picasso.Priority.HIGH)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_STORE)
                .transform(new CircleTransform())
                .tag(PICASSO_TAG)
                .into(mProfileImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        mAvatarChanged = true;
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setVisibility(View.GONE);
                        mIconEditImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setVisibility(View.GONE);
                        mProfileImageView.setImageResource(R.drawable.profile_empty_photo_user);
                        mIconEditImage.setVisibility(View.VISIBLE);
                    }
                });
    }

    public void loadUserAvatarFromCamera(final Uri userUrl) {
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);
        Picasso picasso = Picasso.with(this);
        picasso.load("file://" + userUrl.getPath()).priority(Picasso.Priority.HIGH)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_STORE)
                .transform(new CircleTransform())
                .tag(PICASSO_TAG)
                .into(mProfileImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        mAvatarChanged = true;
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setVisibility(View.GONE);
                        mIconEditImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setVisibility(View.GONE);
                        mProfileImageView.setImageResource(R.drawable.profile_empty_photo_user);
                        mIconEditImage.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Clears earlier encoded bytes and payload first, so a save during the new load cannot send
     * the previous photo. The shown image and the background encoding run on their own. The task
     * loads the same image through ResizeImageTransformation given 500 and compresses it to JPEG
     * at quality 80 into mByteArray. If loading fails, it shows a toast on the UI thread and
     * cancels loads tagged PICASSO_TAG.
     */
    public void avatarSelected(final Uri uri) {
        mByteArray = null;
        mUserBannerAvatar = null;
        if (mAvatarFromCamera) {
            loadUserAvatarFromCamera(uri);
        } else {
            loadUserAvatar(uri);
        }

        ((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        Bitmap image;
                        if (mAvatarFromCamera) {
                            image = Picasso.with(getApplicationContext()).load("file://" + uri.getPath())
                                    .priority(Picasso.Priority.HIGH)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .transform(new ResizeImageTransformation(500)).get();
                        } else {
                            image = Picasso.with(getApplicationContext()).load(uri)
                                    .priority(Picasso.Priority.HIGH)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .transform(new ResizeImageTransformation(500)).get();
                        }

                        ByteArrayOutputStream out = null;
                        try {
                            out = new ByteArrayOutputStream();
                            image.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            mByteArray = out.toByteArray();
                        } catch (Exception e) {
                            // a failed compression leaves mByteArray null, so no avatar is uploaded
                        } finally {
                            if (out != null)
                                out.close();
                            // Reset here so a later gallery pick takes the URI route.
                            mAvatarFromCamera = false;
                        }
                    }
                } catch (Exception e) {
                    // Failures while loading the bitmap land here; the toast is posted to the UI
                    // thread, and cancelling the tag also stops the on-screen load.
                    MyPushApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.take_picture_unable_resize, Toast.LENGTH_SHORT).show();
                            Picasso.with(getApplicationContext()).cancelTag(PICASSO_TAG);
                        }
                    });
                }
            }
        }, TAG);
    }

    /**
     * The request is sent from inside the dialog's show(), so it starts only once the
     * non-cancelable dialog is up. The counters reset to one expected request, and isUpdatingCPF
     * is true only when the outgoing basic profile carries a non-empty CPF.
     */
    private void saveDataProfile() {
        mProgressDialog = new ProgressDialog(this) {
            @Override
            public void show() {
                super.show();
                mDismissActivity = true;
                requestDone = requestError = 0;
                requests = 1;
                if (mUserProfile != null && mUserProfile.basicProfile != null && mUserProfile.basicProfile.cpf != null && !mUserProfile.basicProfile.cpf.isEmpty()) {
                    isUpdatingCPF = true;
                } else {
                    isUpdatingCPF = false;
                }
                MyPushServicesHelper.postUserUpdate(mUserProfile, mPostUserUpdateSuccessListener, mPostUserUpdateErrorListener, this);
            }
        };
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_saving_data_profile));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }


    /**
     * Same show-then-send pattern for the avatar, used only after the profile save succeeded; the
     * profile success listener checks that mUserBannerAvatar is non-null before calling this.
     */
    private void saveAvatar() {
        mProgressDialog = new ProgressDialog(this) {
            @Override
            public void show() {
                super.show();
                mDismissActivity = true;
                MyPushServicesHelper.postUserBannerAvatar(mUserBannerAvatar, mPostUserUpdateAvatarSuccessListener, mPostUserUpdateAvatarErrorListener, this);
            }
        };
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_saving_avatar));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Ends the flow after an avatar upload: when the photo changed it calls
     * ProfileImageCacheManager.updateCurrentProfileVersion and sets AVATAR_CHANGED, then dismisses
     * the dialog, shows a toast and finishes.
     */
    public Response.Listener<String> mPostUserUpdateAvatarSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Intent intent = new Intent();
            if (mAvatarChanged) {
                ProfileImageCacheManager.updateCurrentProfileVersion();
                setResult(AVATAR_CHANGED, intent);
            } else {
                setResult(AVATAR_NO_CHANGED, intent);
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), R.string.user_data_update, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /**
     * The profile data is already saved at this point; the dialog closes and a toast shows, and
     * the activity stays open with no result set.
     */
    public AuthErrorListener mPostUserUpdateAvatarErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), R.string.user_update_avatar_error, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Acts once requestDone reaches requests, which is 1 per save. With no errors, a CPF in the
     * request sets IS_CPF_FILLED and IS_FROM_BRAZIL to true, while no CPF sets only IS_CPF_FILLED
     * to false. It then saves the local user and either chains the avatar upload or finishes with
     * AVATAR_NO_CHANGED.
     */
    public Response.Listener<String> mPostUserUpdateSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (++requestDone >= requests) {
                if (requestError == 0) {
                    if (isUpdatingCPF) {
                        SharedPreferencesHelper.saveBooleanInSharedPreferences(ProfileEditActivity.this, "IS_CPF_FILLED", true);
                        SharedPreferencesHelper.saveBooleanInSharedPreferences(ProfileEditActivity.this, "IS_FROM_BRAZIL", true);
                    } else {
                        SharedPreferencesHelper.saveBooleanInSharedPreferences(ProfileEditActivity.this, "IS_CPF_FILLED", false);
                    }

                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    // mUserEntity comes from getData, which ran in validate just before this save.
                    UserDbHelper.createOrUpdate(mUserEntity);
                    // The profile dialog is dismissed above before saveAvatar assigns and shows a
                    // new one, so the two take turns in mProgressDialog.
                    if (mAvatarChanged && mUserBannerAvatar != null) {
                        saveAvatar();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.user_data_update, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        setResult(AVATAR_NO_CHANGED, intent);
                        finish();
                    }
                } else {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), R.string.user_data_update_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    /**
     * Counts the failure and, once all expected requests are in, closes the dialog and shows an
     * error toast; the activity stays open for another try.
     */
    public AuthErrorListener mPostUserUpdateErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            requestError++;
            if (++requestDone >= requests) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.user_data_update_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Checks in order: a non-empty CPF must pass ValidateDocument.checkCPF after unmasking. With
     * near-me on, all three professional fields empty fails with a near-me message. Otherwise
     * profession, areas and keywords must be all filled or all empty. Only when every check passes
     * does it call getData and return true.
     */
    private boolean validate() {
        boolean back = false;
        String cpf = mCpfEditText.getText().toString();
        if (!cpf.equals("")) {
            Boolean isValid = ValidateDocument.checkCPF(Mask.unmask(cpf));
            if (!isValid) {
                mCpfEditText.setError(getText(R.string.v2_profile_edit_cpf_error));
                // Returns false at once, so professional-field errors only show after the CPF is
                // fixed.
                return back;
            }
        }
        if (mNearMeSwitch.isChecked() && emptyOrNull(mProfessionEditText.getText().toString())
                && mWorkAreaList.size() == 0 && mWorkKeywordList.size() == 0) {
            setErrorProfessionalProfile();
            Toast.makeText(this, getResources().getString(R.string.alert_complete_professional_profile_nearme), Toast.LENGTH_SHORT).show();
        } else if (!professionalProfileFullOrNull()) {
            setErrorProfessionalProfile();
            Toast.makeText(this, getResources().getString(R.string.alert_complete_professional_profile), Toast.LENGTH_SHORT).show();
        } else {
            getData();
            back = true;
        }
        return back;
    }

    /**
     * Marks each empty professional field; fillAreaData and fillKeywordData clear the area and
     * keyword errors once those lists are filled.
     */
    private void setErrorProfessionalProfile() {
        if (emptyOrNull(mProfessionEditText.getText().toString())) {
            mProfessionEditText.setError(getResources().getString(R.string.error_profession_edit));
        }
        if (mWorkAreaList.size() == 0) {
            mPracticeAreaEditText.setError(getResources().getString(R.string.error_area_edit));
        }
        if (mWorkKeywordList.size() == 0) {
            mKeywordEditText.setError(getResources().getString(R.string.error_keyword_edit));
        }
    }

    /**
     * Counts empty fields among profession, areas and keywords; 0 or 3 passes. E.g. a profession
     * with no areas and no keywords counts 2 and fails.
     */
    private Boolean professionalProfileFullOrNull() {
        int professionalFields = 0;
        if (emptyOrNull(mProfessionEditText.getText().toString())) {
            professionalFields++;
        }
        if (mWorkAreaList.size() == 0) {
            professionalFields++;
        }
        if (mWorkKeywordList.size() == 0) {
            professionalFields++;
        }
        if (professionalFields != 0 && professionalFields != 3) {
            return false;
        }
        return true;

    }

    /**
     * Builds the request from the current form and copies name, phone and CPF into the local
     * UserEntity. Empty inputs leave their request fields unset, while sex, privacy and work
     * status are written every time. The three region id lists start empty so the area loop can
     * add to them.
     */
    private void getData() {
        mUserEntity = UserDbHelper.getUser();
        mUserProfile = new UserProfileRequestDto();
        mUserProfile.basicProfile = new UserBasicProfileRequestDto();
        mUserProfile.workProfile = new UserWorkProfileRequestDto();
        mUserProfile.workProfile.cityId = new ArrayList<>();
        mUserProfile.workProfile.stateId = new ArrayList<>();
        mUserProfile.workProfile.countryId = new ArrayList<>();

        // These inputs hold text only when the name edit layout was shown, so an existing name is
        // not sent again.
        if (!emptyOrNull(mFirstName.getText().toString())) {
            mUserProfile.basicProfile.firstName = mFirstName.getText().toString().trim();
            mUserEntity.setFirstName(mUserProfile.basicProfile.firstName);
        }
        if (!emptyOrNull(mLastName.getText().toString())) {
            mUserProfile.basicProfile.lastName = mLastName.getText().toString().trim();
            mUserEntity.setLastName(mUserProfile.basicProfile.lastName);
        }

        // Strips brackets, dashes and spaces and puts the selected calling code in front; e.g.
        // code "55" with "(11) 9876-5432" gives "551198765432". The phone ISO comes from the same
        // spinner item.
        if (!emptyOrNull(mPhoneNumberEditText.getText().toString()) && (mCallingCodeSpinner.getSelectedItem() != null)) {
            String ddi = ((CallingCodeSpinnerItem) mCallingCodeSpinner.getSelectedItem()).getCallingCode();
            String ph = mPhoneNumberEditText.getText().toString()
                    .replace("(", "")
                    .replace(")", "")
                    .replace("-", "")
                    .replace(" ", "");
            ph = ddi + ph;
            mUserProfile.basicProfile.phone = ph;
            mUserEntity.setPhone(ph.trim());
            mUserProfile.basicProfile.phoneiso = ((CallingCodeSpinnerItem) mCallingCodeSpinner.getSelectedItem()).getIso();
        }

        // The CPF goes out unmasked, the same form that checkCPF validated.
        if (!emptyOrNull(mCpfEditText.getText().toString())) {
            mUserProfile.basicProfile.cpf = Mask.unmask(mCpfEditText.getText().toString());
            mUserEntity.setCpf(mUserProfile.basicProfile.cpf);
        }
        String sex = null;
        // With no button checked, sex is sent as null.
        if (mSexRadioGroup.getCheckedRadioButtonId() == R.id.activityProfileEditRadioMale)
            sex = "M";
        else if (mSexRadioGroup.getCheckedRadioButtonId() == R.id.activityProfileEditRadioFemale)
            sex = "F";
        mUserProfile.basicProfile.sex = sex;
        mUserProfile.basicProfile.privacy = mPrivacySwitch.isChecked();

        if (mNearMeSwitch.isChecked()) {
            mUserProfile.workProfile.status = UserWorkProfileRequestDto.UserWorkStatus.ACTIVE;
        } else {
            mUserProfile.workProfile.status = UserWorkProfileRequestDto.UserWorkStatus.INACTIVE;
        }

        if (mCountrySpinner.getSelectedItem() != null) {
            mUserProfile.basicProfile.nationality = ((CountrySpinnerItem) mCountrySpinner.getSelectedItem()).getIso();
        }
        if (!emptyOrNull(mProfessionEditText.getText().toString())) {
            mUserProfile.workProfile.profession = mProfessionEditText.getText().toString().trim();
        }


        // Each area goes into one id list by region: CITY to cityId, STATE to stateId, and any
        // other region to countryId.
        for (WorkAreaDTO area : mWorkAreaList) {
            if (area.getRegion() == WorkAreaDTO.UserArea.CITY) {
                mUserProfile.workProfile.cityId.add(area.getCityId());
            } else if (area.getRegion() == WorkAreaDTO.UserArea.STATE) {
                mUserProfile.workProfile.stateId.add(area.getStateId());
            } else {
                mUserProfile.workProfile.countryId.add(area.getCountryId());
            }
        }
        // The keyword list is sent as the same list object the form holds.
        mUserProfile.workProfile.workKeyword = mWorkKeywordList;
        // The avatar payload is built only if the new photo was shown and its background encoding
        // finished before this runs; otherwise the save goes ahead without an avatar upload.
        if (mAvatarChanged && mByteArray != null) {
            mUserBannerAvatar = new UserBannerAvatarDto();
            mUserBannerAvatar.avatar = Base64.encodeToString(mByteArray, Base64.DEFAULT);
        }
    }

}
