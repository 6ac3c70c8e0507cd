/*
 * Shows and edits the user's basic profile: name, email, CPF, birth date, gender, profile
 * visibility and avatar. The owner of this IProfileDataChangeReport calls dataReady to fill the
 * views from a UserWorkProfileDTO, validate to flag field errors, and prepareToSave to copy the
 * view values back into the DTO. An avatar choice goes through OptionsDialogChooser and then
 * avatarSelected, which shows the image with Picasso and compresses it on a background pool into
 * byteArray. prepareToSave reads byteArray under the same lock. onCreateView must run first,
 * because every method reads the Holder it builds.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.chat.view.OptionsDialogChooser;
import br.com.lanbevio.mypush.profile.controller.IProfileDataChangeReport;
import br.com.lanbevio.mypush.profile.model.UserDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.validate.Mask;
import br.com.lanbevio.mypush.validate.ValidateDocument;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.utils.image.ResizeImageTransformation;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicInformationFragment extends Fragment implements View.OnClickListener, IProfileDataChangeReport {

	/**
	 * Every avatar load carries this tag, so the failure path in avatarSelected can cancel all
	 * pending avatar requests with one cancelTag call.
	 */
	private static final Object PICASSO_TAG = new Object();
	/**
	 * Ordinals are used directly as spinner positions, so this order must match the entries of
	 * spinner_profile_gender_options.
	 */
	static public enum GenderSelection  {NOT_SELECTED, MALE,FEMALE};
	/**
	 * Used as spinner positions too, so position 0 means private and 1 means public in
	 * spinner_profile_type_options.
	 */
	static public enum ProfileType {PRIVATE,PUBLIC};

	private Holder holder;
	/**
	 * URI delivered by the chooser through setPromisseUri; avatarSelected falls back to it when
	 * called with null.
	 */
	private Uri tempSelectedAvatar;
	/**
	 * Three states read by prepareToSave: null means the avatar is unchanged, empty means it was
	 * removed, and non-empty holds the new JPEG bytes.
	 */
	private byte[] byteArray = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// holder is only assigned here, so calling any other method before onCreateView fails on a
		// null holder.
		holder = new Holder(inflater.inflate(R.layout.basic_information_fragment, container,false));

		setListener();
		setArrayAdapter();

		return holder.contentView;
	}

	private void setArrayAdapter() {

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.spinner_profile_gender_options, android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		holder.gender.setAdapter(adapter);

		adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.spinner_profile_type_options, android.R.layout.simple_spinner_dropdown_item);

		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		holder.profileispublic.setAdapter(adapter);
	}

	private void setListener() {
		holder.birthDate.setOnClickListener(this);
		holder.profileHelp.setOnClickListener(this);
		holder.avatar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the ids wired in setListener; clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.avatar:
				onAvatarClick();
				break;

			case R.id.birth_edit_text:
				onBirthDateClick();
				break;

			case R.id.profileHelp:
				showProfileHelp();
				break;

			default:
				break;
		}
	}

	private void showProfileHelp() {
		final String username = UserDbHelper.getUser().getUserName();
		final String tip = String.format(getActivity().getString(R.string.type_profile_help),username,username);
		new MyPushAlertDialog(getActivity(),null,null,null,null).showInfo("Tipo de Perfil",tip,true);
	}

	private void onAvatarClick() {
		ArrayList<OptionsDialogChooser.ActivatedItems> allowedActions = new ArrayList<>();
			allowedActions.add(OptionsDialogChooser.ActivatedItems.CAMERA_IMAGE_PICKER);
			allowedActions.add(OptionsDialogChooser.ActivatedItems.PICTURE_PICKER);
			allowedActions.add(OptionsDialogChooser.ActivatedItems.REMOVE);

		// Cleared so a URI from an earlier pick is not reused if the chooser delivers none this
		// time.
		tempSelectedAvatar = null;

		OptionsDialogChooser dialog = new OptionsDialogChooser(getActivity(), new OptionsDialogChooser.OptionsDialogChooserResult() {
			@Override
			public void setDefaultPhotoProfile() {
				holder.avatar.setImageResource(R.drawable.user_sample_round);
				holder.wallpaper.setImageDrawable(null);
				// An empty array marks the avatar as removed, which prepareToSave turns into an
				// empty avatar string.
				byteArray = new byte[0];
			}

			@Override
			public void setPromisseUri(Uri uri) {
				tempSelectedAvatar = uri;
			}
		}, allowedActions);

		dialog.showDialog();
	}


	private void onBirthDateClick() {

		// The picker opens on 1 Jan 2000 when the field is empty or unreadable; the month is
		// zero-based, as DatePickerDialog expects.
		int mYear = 2000;
		int mMonth = 0;
		int mDay = 1;

		try {
			if (!TextUtils.isEmpty(holder.birthDate.getText())) {
				// Expects dd/MM/yyyy, so "25/12/1990" gives year 1990, month 11, day 25. Values
				// parsed before an exception are kept: for "xx/12/1990" the year and month are set
				// and the day stays 1.
				String[] splitDate = holder.birthDate.getText().toString().split("/");
				mYear = Integer.parseInt(splitDate[2]);
				mMonth = Integer.parseInt(splitDate[1]) - 1;
				mDay = Integer.parseInt(splitDate[0]);
			}
		} catch (Exception e) {
		}

		DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				String date = formatDate(year, monthOfYear, dayOfMonth);
				holder.birthDate.setText(date);
			}
		};

		DatePickerDialog dpd = new DatePickerDialog(getActivity(), callBack, mYear, mMonth, mDay);
		dpd.show();
	}

	private static String formatDate(int year, int monthOfYear, int dayOfMonth) {
		// Turns the zero-based month back to one-based, e.g. (1990, 11, 5) gives "05/12/1990";
		// Locale.US keeps the digits ASCII so the "/" split can parse them again.
		return String.format(Locale.US, "%02d/%02d/%d", dayOfMonth, (monthOfYear + 1), year);
	}

	public void setUserAvatar(long userId) {
		int sizeAvatarProfile = getResources().getDimensionPixelSize(R.dimen.avatar_width_height_profile);

		// Requests a thumbnail sized in pixels to the avatar dimension, e.g. userId 42 and size 96
		// give host + "/users/42/avatar/thumbnail/96".
		String userAvatar = getResources().getString(R.string.host) + "/users/" + userId + "/avatar/thumbnail/" + sizeAvatarProfile;

		loadUserAvatar(userAvatar);
	}

	public void loadUserAvatar(String userUrl) {
		holder.avatarProgress.setVisibility(View.VISIBLE);
		// The wallpaper stays empty until the avatar load succeeds and copies its image.
		holder.wallpaper.setImageDrawable(null);

		final Picasso picasso = Picasso.with(getActivity());

		// The memory cache is neither read nor written and the response is not kept in the disk
		// cache, so a changed avatar at the same URL is fetched again.
		picasso.load(userUrl).priority(Picasso.Priority.HIGH).transform(new RoundImageTransformation(picasso)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.networkPolicy(NetworkPolicy.NO_STORE).tag(PICASSO_TAG).into(holder.avatar, new Callback() {
			@Override
			public void onError() {
				holder.avatarProgress.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess() {
				holder.avatarProgress.setVisibility(View.GONE);
				// Gives the wallpaper its own drawable built from the avatar's constant state, so
				// the two views do not share one drawable instance.
				holder.wallpaper.setImageDrawable(holder.avatar.getDrawable().getConstantState().newDrawable());
			}
		});
	}

	/**
	 * Same flow as the String overload, for a local URI from the chooser.
	 */
	public void loadUserAvatar(Uri userUrl) {
		holder.avatarProgress.setVisibility(View.VISIBLE);
		holder.wallpaper.setImageDrawable(null);

		final Picasso picasso = Picasso.with(getActivity());

		picasso.load(userUrl).priority(Picasso.Priority.HIGH).transform(new RoundImageTransformation(picasso)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.networkPolicy(NetworkPolicy.NO_STORE).tag(PICASSO_TAG).into(holder.avatar, new Callback() {
			@Override
			public void onError() {
				holder.avatarProgress.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess() {
				holder.avatarProgress.setVisibility(View.GONE);
				holder.wallpaper.setImageDrawable(holder.avatar.getDrawable().getConstantState().newDrawable());
			}
		});
	}


	protected boolean isEmail(TextView argEditText) {
		boolean isValid = false;
		try {
			final String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(argEditText.getText());
			isValid = matcher.matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}

	@Override
	public void dataReady(UserWorkProfileDTO workProfile) {
		final UserDTO user = workProfile.user;

		holder.firstName.setText(user.firstName);
		holder.lastName.setText(user.lastName);
		// The mask watcher is attached before setText, so the stored digits show formatted as
		// ###.###.###-##.
		holder.cpf.addTextChangedListener(Mask.insert("###.###.###-##", holder.cpf));
		holder.cpf.setText((TextUtils.isEmpty(user.cpf) ? "" : user.cpf));
		holder.cpf.setHint("Informar CPF");

		holder.username.setText(user.username);
		// Shows a fixed placeholder after the phone label when no phone is stored.
		holder.phone.setText(getString(R.string.phone) + "  " + (TextUtils.isEmpty(user.phone) ? "não informado" : AbstractContactContentInflater.getFormattedPhone(user.phone)));

		if (user.birthDate != null) {
			// Writes dd/MM/yyyy, the same form that onBirthDateClick and prepareToSave split on
			// "/".
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy",new Locale("pt","BR"));
			holder.birthDate.setText(df.format(user.birthDate));
		}

		holder.email.setText(user.email);

		if (user.sex != null) {

			// Matches the full words or single letters in any case; any other non-null value
			// leaves the spinner where it was.
			String sex = user.sex.toLowerCase(Locale.US);

			if ("masculino".equals(sex) || "m".equals(sex)) {
				holder.gender.setSelection(GenderSelection.MALE.ordinal());
			} else if ("feminino".equals(sex) || "f".equals(sex)) {
				holder.gender.setSelection(GenderSelection.FEMALE.ordinal());
			}
		} else {
			holder.gender.setSelection(GenderSelection.NOT_SELECTED.ordinal());
		}

		// Without the flag, no remote load happens and the layout's own image stays.
		if (user.hasAvatar) {
			setUserAvatar(user.userId);
		}

		if (user.profileispublic == true){
			holder.profileispublic.setSelection(ProfileType.PUBLIC.ordinal());
		}else{
			holder.profileispublic.setSelection(ProfileType.PRIVATE.ordinal());
		}

	}

	@Override
	public void avatarSelected(Uri uri) {

		// A null uri falls back to the URI saved from the chooser.
		final Uri currentUri = uri == null ? tempSelectedAvatar : uri;

		loadUserAvatar(currentUri);

		// Resize and compress the selected image into byteArray in the background
		((MyPushApplication) MyPushApplication.getInstance()).runInBackgroundPool(new Runnable() {
			@Override
			public void run() {
				// While this task holds the lock, a call to prepareToSave waits until byteArray
				// has been written.
				synchronized (BasicInformationFragment.this) {
					try {

						// get() loads synchronously, which is why this runs on the background pool
						// rather than the UI thread.
						final Bitmap image = Picasso.with(getActivity()).load(currentUri).priority(Picasso.Priority.HIGH).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
								.transform(new ResizeImageTransformation(500.0f)).get();

						ByteArrayOutputStream bos = null;
						try {
							bos = new ByteArrayOutputStream();
							image.compress(Bitmap.CompressFormat.JPEG, 80, bos);

							// byteArray is set only after compression succeeds; an error inside
							// compress is swallowed and leaves the previous value.
							byteArray = bos.toByteArray();

						} catch (Exception e) {

						} finally {
							if (bos != null) {
								bos.close();
							}
						}

					} catch (Exception e) {
						// A load failure shows a toast on the UI thread, cancels the tagged avatar
						// loads and clears both images, but leaves byteArray unchanged.
						MyPushApplication.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), R.string.take_picture_unable_resize, Toast.LENGTH_SHORT).show();

								Picasso.with(getActivity()).cancelTag(PICASSO_TAG);

								holder.avatar.setImageBitmap(null);
								holder.wallpaper.setImageBitmap(null);
							}
						});
					}
				}
			}
		}, "ProfileActivity.onActivityResult");
	}

	@Override
	public boolean validate() {
		boolean hasError = false;

		// An empty CPF passes. The length check counts mask characters too, so a partly typed
		// "123.456.789" (11 characters) passes it and is rejected by the checksum instead.
		if (holder.cpf.getText().toString().trim().length() != 0
				&& holder.cpf.getText().toString().trim().length() < 11) {
			hasError = true;
			holder.cpf.setError(getText(R.string.register_validation_cpf));

		} else if (holder.cpf.getText().toString().trim().length() != 0
				&& !new ValidateDocument().check(Mask.unmask(holder.cpf.getText().toString()))) {
			hasError = true;
			holder.cpf.setError(getText(R.string.register_validation_cpf_invalid));

		} else {
			holder.cpf.setError(null);
		}

		// Every field is checked even after an earlier error, so all messages appear at once;
		// validate returns true only when none were set.
		if (TextUtils.isEmpty(holder.firstName.getText()) || holder.firstName.getText().toString().trim().length() == 0) {
			hasError = true;
			holder.firstName.setError(getText(R.string.profile_validation_firstname));
		} else {
			holder.firstName.setError(null);
		}

		if (TextUtils.isEmpty(holder.lastName.getText()) || holder.lastName.getText().toString().trim().length() == 0) {
			hasError = true;
			holder.lastName.setError(getText(R.string.profile_validation_lastname));
		} else {
			holder.lastName.setError(null);
		}

		if (TextUtils.isEmpty(holder.email.getText()) || holder.email.getText().toString().trim().length() == 0) {
			hasError = true;
			holder.email.setError(getText(R.string.profile_validation_email));
		} else {
			// An empty email and a badly formed one get different messages.
			if (!isEmail(holder.email)) {
				hasError = true;
				holder.email.setError(getText(R.string.profile_validation_email_invalid));
			} else {
				holder.email.setError(null);
			}
		}
		return !hasError;
	}

	@Override
	public void prepareToSave(UserWorkProfileDTO workProfile) {
		final UserDTO user = workProfile.user;

		user.firstName = holder.firstName.getText().toString();
		user.lastName = holder.lastName.getText().toString();
		user.email = holder.email.getText().toString();
		// Stored without mask characters.
		user.cpf = Mask.unmask(holder.cpf.getText().toString());

		int selectedGender = holder.gender.getSelectedItemPosition();

		// A position matching no GenderSelection ordinal leaves user.sex as it was.
		if (GenderSelection.NOT_SELECTED.ordinal() == selectedGender) {
			user.sex = null;
		} else if (GenderSelection.MALE.ordinal() == selectedGender) {
			user.sex = "M";
		} else if (GenderSelection.FEMALE.ordinal() == selectedGender){
			user.sex = "F";
		}

		// Position 1 means public, and any other position means private.
		user.profileispublic = holder.profileispublic.getSelectedItemPosition() == ProfileType.PUBLIC.ordinal();


		String[] date = null;

		if (!TextUtils.isEmpty(holder.birthDate.getText())) {
			date = holder.birthDate.getText().toString().split("/");

		}

		// Reorders to ISO form, e.g. "25/12/1990" becomes "1990-12-25T00:00:00"; an empty field
		// gives null. It needs the three-part form written by formatDate or dataReady.
		user.dateFormated = date != null ? (date[2] + "-" + date[1] + "-" + date[0] + "T00:00:00") : null;

		synchronized (BasicInformationFragment.this) {

			// Maps the byteArray states to the avatar field: null sends nothing new, empty sends
			// "", and bytes are sent Base64-encoded.
			if (byteArray == null) {
				user.avatar = null;
			} else if (byteArray.length == 0) {
				user.avatar = "";
			} else if (byteArray != null) {
				// Base64.DEFAULT wraps output with line breaks.
				user.avatar = Base64.encodeToString(byteArray, Base64.DEFAULT);
			}
		}
	}


	/**
	 * Finds every view once in the inflated layout; each cast must match the widget type in
	 * basic_information_fragment.
	 */
	class Holder {

		final View contentView;
		final ImageView avatar;
		final ImageView wallpaper;
		final ProgressBar avatarProgress;
		final TextView username;
		final TextView firstName;
		final TextView lastName;
		final TextView email;
		final EditText cpf;
		final TextView phone;
		final TextView birthDate;
		final Spinner gender;
		final Spinner profileispublic;
		final ImageButton profileHelp;

		public Holder(View contentView) {
			this.contentView = contentView;
			avatar = (ImageView) contentView.findViewById(R.id.avatar);
			wallpaper = (ImageView) contentView.findViewById(R.id.wallpaper);
			avatarProgress = (ProgressBar) contentView.findViewById(R.id.download_avatar_progress_bar);
			username = (TextView) contentView.findViewById(R.id.userId);
			firstName = (TextView) contentView.findViewById(R.id.firstName);
			lastName = (TextView) contentView.findViewById(R.id.lastName);
			email = (TextView) contentView.findViewById(R.id.email);
			cpf = (EditText) contentView.findViewById(R.id.cpf);
			phone = (TextView) contentView.findViewById(R.id.phone);
			birthDate = (TextView) contentView.findViewById(R.id.birth_edit_text);
			gender = (Spinner) contentView.findViewById(R.id.gender_spinner);
			profileispublic = (Spinner) contentView.findViewById(R.id.profileispublic);
			profileHelp = (ImageButton) contentView.findViewById(R.id.profileHelp);
		}

	}
}
