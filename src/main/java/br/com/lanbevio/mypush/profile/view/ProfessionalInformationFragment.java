/*
 * Lets the user edit the professional side of their profile: a presentation name, work areas,
 * keywords and a weekly schedule, all gated by one checkbox. The host must create the view first,
 * since the holder exists only after onCreateView and dataReady, validate and prepareToSave all
 * read it. dataReady copies a loaded profile into the three lists and the widgets, and tapping a
 * section opens an editor activity whose OK result replaces that list and redraws it. validate
 * checks every field only while the checkbox is ticked, and prepareToSave writes the state back
 * into the same profile object.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.profile.adapter.ProfileContentInflater;
import br.com.lanbevio.mypush.profile.controller.IProfileDataChangeReport;
import br.com.lanbevio.mypush.profile.model.UserWorkDTO;
import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;
import br.com.lanbevio.mypush.profile.model.WorkAreaDTO;
import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;
import br.com.lanbevio.mypush.profile.model.WorkWeekScheduleDTO;
import br.com.lanbevio.mypush.util.FlowLayout;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.util.view.WeekIntervalPickerActivity;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalInformationFragment extends Fragment implements
		IProfileDataChangeReport {

	/**
	 * Built in onCreateView, so any member that reads it fails if called before the view exists.
	 */
	private Holder holder;
	/**
	 * Width of the display in pixels, read once, used to cap how wide a tag label may grow.
	 */
	private int screenWidth;

	/**
	 * Request codes tell apart the three editor results that arrive in onActivityResult.
	 */
	private static final int REQUEST_WORK_AREA_TAG_LIST = 7784;
	private static final int REQUEST_KEY_WORDS_TAG_LIST = 7785;
	private static final int REQUEST_WEEK_SCHEDULE_LIST = 7786;
	/**
	 * Working copies of the profile lists; they are set by dataReady or by an editor's result and
	 * are what prepareToSave hands back.
	 */
	private List<WorkAreaDTO> workArea;
	private List<WorkKeywordDTO> workKeyword;
	private List<WorkWeekScheduleDTO> workSchedule;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;

		View view = inflater.inflate(R.layout.fragment_professional_information, container, false);

		holder = new Holder(view);

		setListeners();

		return view;
	}

	private void setListeners() {
		// One listener serves both the container and the hint field of each section, so a tap on
		// either opens the same editor with the current list.
		View.OnClickListener controller = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				if (v.getId() == holder.atuattionAreaContainer.getId() || v.getId() == holder.atuattionAreaHint.getId()) {
					// Clears any error left by validate before the user goes to fix it.
					holder.atuattionAreaHint.setError(null);
					intent = EditWorkAreaActivity.getIntentToEdit(getActivity(), workArea);
					startActivityForResult(intent, REQUEST_WORK_AREA_TAG_LIST);

				} else if (v.getId() == holder.keyWordsContainer.getId() || v.getId() == holder.keyWordsHint.getId()) {
					holder.keyWordsHint.setError(null);
					intent = EditWorkKeyWordActivity.getIntentToEdit(getActivity(), workKeyword);
					startActivityForResult(intent, REQUEST_KEY_WORDS_TAG_LIST);
				}

			}
		};

		holder.atuattionAreaContainer.setOnClickListener(controller);
		holder.atuattionAreaHint.setOnClickListener(controller);

		holder.keyWordsContainer.setOnClickListener(controller);
		holder.keyWordsHint.setOnClickListener(controller);

		holder.profileHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = UserDbHelper.getUser().getUserName();
				// The format string gets the user name twice, once for each placeholder it
				// expects.
				String tip = String.format(getActivity().getString(R.string.type_allow_professional_profile_help), username, username);
				new MyPushAlertDialog(getActivity(), null, null, null, null).showInfo("Tipo de Perfil", tip, true);

			}
		});

		holder.attendenceTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				holder.attendenceTime.setError(null);
				intent = WeekIntervalPickerActivity.getIntentToEdit(getActivity(), getString(R.string.title_activity_work_week_schedule), workSchedule);
				startActivityForResult(intent, REQUEST_WEEK_SCHEDULE_LIST);

			}
		});

		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				holder.presentationName.setEnabled(isChecked);
				// A disabled field with text stays fully opaque, and only a disabled empty field
				// dims to 0.6, so saved values stay readable while the profile is off.
				holder.presentationName.setAlpha(isChecked || !TextUtils.isEmpty(holder.presentationName.getText()) ? 1 : 0.6f);

				holder.attendenceTime.setEnabled(isChecked);
				holder.attendenceTime.setAlpha(isChecked || !TextUtils.isEmpty(holder.attendenceTime.getText()) ? 1 : 0.6f);

				holder.atuattionAreaContainer.setEnabled(isChecked);
				holder.occupationColletionArea.setEnabled(isChecked);
				holder.atuattionAreaHint.setEnabled(isChecked);
				// Unlike the text fields, the tag containers dim whenever they are disabled, even
				// if tags are shown.
				holder.atuattionAreaContainer.setAlpha(isChecked ? 1 : 0.6f);

				holder.keyWordsContainer.setEnabled(isChecked);
				holder.keyWordsColletionArea.setEnabled(isChecked);
				holder.keyWordsHint.setEnabled(isChecked);
				holder.keyWordsContainer.setAlpha(isChecked ? 1 : 0.6f);

			}
		};
		holder.professionalProfilePermition.setOnCheckedChangeListener(listener);
		// Runs the listener once with false so every field starts disabled whatever the layout's
		// initial state; a later setChecked calls it again only when the checked state actually
		// changes.
		listener.onCheckedChanged(holder.professionalProfilePermition, false);
	}

	/**
	 * Builds a read-only tag chip: the close control is hidden, so tags here can only be changed
	 * through the editor activities.
	 */
	private View createTagView(ViewGroup viewGroup, String tagName) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_occupation_area, viewGroup, false);

		TextView textView = (TextView) view.findViewById(R.id.tag_text);
		textView.setText(tagName);
		// Caps the label at screen width minus 36 dp, for example 1080 - 72 = 1008 px at density
		// 2.0.
		textView.setMaxWidth(screenWidth - dpToPx(36));
		view.findViewById(R.id.close_area).setVisibility(View.GONE);
		return view;
	}

	private int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Scales by the display density and rounds, for example 36 dp at density 1.5 gives 54 px.
		return Math.round(dp * scale);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor leaves the current list and its views as they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_WORK_AREA_TAG_LIST) {
				workArea = EditWorkAreaActivity.getResponse(data);
				loadWorkAreaViews();
			} else if (requestCode == REQUEST_KEY_WORDS_TAG_LIST) {
				workKeyword = EditWorkKeyWordActivity.getResponse(data);
				loadWorkKeyWordViews();
			} else if (requestCode == REQUEST_WEEK_SCHEDULE_LIST) {
				workSchedule = WeekIntervalPickerActivity.getResponse(data);
				loadWorkWeekSchedule();
			}
		}

	}

	@Override
	public void dataReady(UserWorkProfileDTO workProfile) {
		if (workProfile.userWork != null) {
			holder.presentationName.setText(workProfile.userWork.workName);
			// setChecked fires the listener only if this changes the state, which enables or
			// disables the fields to match.
			holder.professionalProfilePermition.setChecked(workProfile.userWork.status == UserWorkDTO.UserWorkStatus.ACTIVE);
		}
		// Null lists become empty ones, so the editors and the schedule formatter always receive a
		// list.
		workArea = workProfile.workArea != null ? workProfile.workArea : new ArrayList<WorkAreaDTO>();
		workKeyword = workProfile.workKeyword != null ? workProfile.workKeyword : new ArrayList<WorkKeywordDTO>();
		workSchedule = workProfile.workSchedule != null ? workProfile.workSchedule : new ArrayList<WorkWeekScheduleDTO>();

		loadWorkAreaViews();
		loadWorkKeyWordViews();
		loadWorkWeekSchedule();

	}

	private void loadWorkAreaViews() {
		// Clears old chips first so redrawing after an edit does not append duplicates.
		holder.occupationColletionArea.removeAllViews();
		if (workArea != null && workArea.size() > 0) {
			// Inside the loop workArea names the current element, not the field.
			for (WorkAreaDTO workArea : workArea) {
				View v = createTagView(holder.occupationColletionArea, workArea.getName());
				holder.occupationColletionArea.addView(v);
			}
		}
	}

	private void loadWorkKeyWordViews() {
		holder.keyWordsColletionArea.removeAllViews();
		if (workKeyword != null && workKeyword.size() > 0) {
			for (WorkKeywordDTO keyWord : workKeyword) {
				View v = createTagView(holder.keyWordsColletionArea, keyWord.getName());
				holder.keyWordsColletionArea.addView(v);
			}
		}

	}

	private void loadWorkWeekSchedule() {
		// The schedule is shown as text formatted from the list rather than as chips.
		holder.attendenceTime.setText(ProfileContentInflater.getSchedule(getActivity(), workSchedule));
	}

	@Override
	public void avatarSelected(Uri uri) {

	}

	@Override
	public boolean validate() {

		// While the profile is off nothing is checked and validation passes.
		if (holder.professionalProfilePermition.isChecked()) {
			boolean hasError = false;
			// Trimming means a name of only spaces counts as empty.
			if (TextUtils.isEmpty(holder.presentationName.getText()) || holder.presentationName.getText().toString().trim().length() == 0) {
				hasError = true;
				holder.presentationName.setError(getText(R.string.work_profile_validation_presentation_name));
			} else {
				holder.presentationName.setError(null);
			}

			// Each rule is checked even after an earlier failure, so every invalid field gets its
			// error at once.
			if (workArea == null || workArea.size() < 1) {
				hasError = true;
				holder.atuattionAreaHint.setError(getText(R.string.work_profile_validation_atuattion_area));
			} else {
				holder.atuattionAreaHint.setError(null);
			}
			if (workKeyword == null || workKeyword.size() < 1) {
				hasError = true;
				holder.keyWordsHint.setError(getText(R.string.work_profile_validation_keyword));
			} else {
				holder.keyWordsHint.setError(null);
			}

			if (workSchedule == null || workSchedule.size() < 1) {
				hasError = true;
				holder.attendenceTime.setError(getText(R.string.work_profile_validation_attendence_time));
			} else {
				holder.attendenceTime.setError(null);
			}
			// Returns true only if all four checks passed.
			return !hasError;
		} else {
			return true;
		}
	}

	@Override
	public void prepareToSave(UserWorkProfileDTO workProfile) {
		// Creates the work record when absent so the status below always has a place to go.
		if (workProfile.userWork == null)
			workProfile.userWork = new UserWorkDTO();
		workProfile.userWork.status = holder.professionalProfilePermition.isChecked() ? UserWorkDTO.UserWorkStatus.ACTIVE : UserWorkDTO.UserWorkStatus.INACTIVE;
		// When the profile is off only the status changes; the name and lists already in the
		// profile are left untouched.
		if (holder.professionalProfilePermition.isChecked()) {
			workProfile.userWork.workName = holder.presentationName.getText().toString();
			workProfile.workArea = workArea;
			workProfile.workKeyword = workKeyword;
			workProfile.workSchedule = workSchedule;
		}
	}

	class Holder {
		final View contentView;
		final View atuattionAreaContainer;
		final View keyWordsContainer;
		final ImageButton profileHelp;
		final CheckBox professionalProfilePermition;
		final ViewGroup fieldsContainer;

		final FlowLayout occupationColletionArea;
		final EditText atuattionAreaHint;
		final EditText presentationName;
		final EditText keyWordsHint;
		final EditText attendenceTime;
		final FlowLayout keyWordsColletionArea;

		public Holder(View view) {
			contentView = view;
			atuattionAreaContainer = view.findViewById(R.id.atuation_area_container);
			keyWordsContainer = view.findViewById(R.id.key_words_container);
			profileHelp = (ImageButton) view.findViewById(R.id.profileHelp);
			professionalProfilePermition = (CheckBox) view.findViewById(R.id.show_my_professional_profile);

			fieldsContainer = (ViewGroup) view.findViewById(R.id.fieldsContainer);

			// These fields are looked up inside fieldsContainer, so the layout must nest them
			// under that view.
			occupationColletionArea = (FlowLayout) fieldsContainer.findViewById(R.id.occupation_colletion_area);
			atuattionAreaHint = (EditText) fieldsContainer.findViewById(R.id.atuation_area_hint);
			presentationName = (EditText) fieldsContainer.findViewById(R.id.presentation_name_edit_text);
			keyWordsHint = (EditText) fieldsContainer.findViewById(R.id.key_words_hint);
			attendenceTime = (EditText) fieldsContainer.findViewById(R.id.attendance_time);
			keyWordsColletionArea = (FlowLayout) fieldsContainer.findViewById(R.id.key_words_area);
		}
	}
}
