/*
 * Builds a request form for one channel service from database records and hands user actions to
 * ParameterPushController. It reads the service and channel ids from the intent and picks the
 * ticket or the regular layout. It then adds one input view per template parameter (single-line
 * text, multi-line text, spinner, image picker or geolocation) and one EditText per channel
 * parameter, keyed by parameter id in an insertion-ordered map that the controller reads through
 * getParametersDictionary. Typed texts and the controller's image URIs are saved as JSON arrays
 * and refilled by position when the activity is recreated. onCreate must call prepareBundleExtras,
 * initViews and prepareViews in that order, because each one uses fields set by the one before it.
 */
package br.com.lanbevio.mypush.channel.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.controller.ParameterPushController;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelParameterDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelParameterEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelServiceEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterType;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterValueArrayAdapter;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterValueDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterValueEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lint would suggest SparseArray for the Long-keyed parameters map; the warning is silenced for
 * the whole class.
 */
@SuppressLint("UseSparseArrays")
public class ParameterPushActivity extends ActionBarActivity {

	public static final String STATE_ADRESS_TICKET = "savedLatitude";
	public static final String STATE_LATITUDE_TICKET = "savedLatitude";
	public static final String STATE_LONGITUDE_TICKET = "savedLongitude";
	/**
	 * Bundle key for a JSON array holding the text of every EditText in the parameters map, in map
	 * order.
	 */
	public static final String STATE_FILL_EDIT_TEXTS = "stateEditText";
	/**
	 * Bundle key for a JSON array of the controller's image URIs, stored as strings.
	 */
	public static final String STATE_URIS_LIST = "stateUriList";

	/**
	 * Maps parameter id to its input view and is built in prepareViews as a LinkedHashMap.
	 * Iteration order is insertion order, so saving and restoring see the text fields in the same
	 * order. Spacers are also put in under the fixed keys -345, -123 and -456, so each of those
	 * keys keeps only the last spacer put there.
	 */
	private HashMap<Long, View> parameters;
	private ParameterPushController mController;
	private Button request;
	private Button schedule;
	private TextView discription;
	private TextView serviceName;
	private LinearLayout layout;
	private Toolbar toolbar;
	private Long idService;
	private Long idChannel;
	private Long idUser;
	private Bundle bundle;
	public TextView addressTextView;
	public TextView gallarySelect;
	private ChannelServiceEntity selected;
	public LinearLayout photosHolder;
	/**
	 * Set to true when state is saved and back to false once a saved bundle has been read in
	 * onCreate.
	 */
	private boolean savedState = false;
	/**
	 * Texts recovered from saved state. It is null on a fresh start, and prepareViews then refills
	 * nothing.
	 */
	private ArrayList<String> oldStrings;
	/**
	 * Image URI strings recovered from saved state. When it is non-null, building an image
	 * parameter calls mController.putImages.
	 */
	public ArrayList<String> uriStrings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The controller has to exist before initViews and prepareViews, because both register it
		// as a click, text and selection listener.
		if (mController == null) {
			mController = new ParameterPushController(this);
		}
		// Both lists are reset so that, without a saved bundle, no text is refilled and putImages
		// is not called.
		oldStrings = null;
		uriStrings = null;
		// Saved texts and image URIs are read whenever a saved state bundle is passed.
		// The flag is cleared afterwards.
		if (savedInstanceState != null) {
			String jsonEditText = savedInstanceState
					.getString(STATE_FILL_EDIT_TEXTS);
			String jsonUrisList = savedInstanceState
					.getString(STATE_URIS_LIST);
			// The lists are created empty even if the keys are missing, so after any recreation
			// uriStrings is non-null and putImages runs even with no saved URIs.
			oldStrings = new ArrayList<String>();
			uriStrings = new ArrayList<String>();

			// Both arrays must be present before either is read. If one is missing, both lists
			// stay empty; if parsing fails partway, they keep whatever was added before the
			// failure.
			if (jsonEditText != null && jsonUrisList != null) {
				try {
					JSONArray jsonArrayEditText = new JSONArray(jsonEditText);
					JSONArray jsonArrayUrisList = new JSONArray(jsonUrisList);

					if (jsonArrayEditText != null && jsonArrayUrisList != null) {
						for (int i = 0; i < jsonArrayEditText.length(); i++) {
							String obj = (String) jsonArrayEditText.get(i);
							if (obj != null) {
								oldStrings.add(obj);
							}
						}

						for (int i = 0; i < jsonArrayUrisList.length(); i++) {
							String obj = (String) jsonArrayUrisList.get(i);
							if (obj != null) {
								uriStrings.add(obj);
							}
						}
					}

				} catch (JSONException e) {
					// On a parse error the form is still built, using whatever texts were
					// recovered.
					e.printStackTrace();
				}
			}

			savedState = false;
		}

		// The bundle is needed by initViews, and initViews sets the layout, buttons and selected
		// service that prepareViews uses.
		prepareBundleExtras();
		initViews();
		prepareViews();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// This reads the map built in prepareViews, so it relies on onCreate having finished.
		savedState = true;
		Collection<View> list = parameters.values();
		ArrayList<String> fillEditText = new ArrayList<String>();
		for (View view : list) {
			// Only EditTexts are saved; spinners, image and geolocation holders and spacers are
			// skipped. For example, the map [text "foo", spacer, text area "bar", spinner] is
			// saved as ["foo","bar"].
			if (view instanceof EditText) {
				fillEditText
						.add(((EditText) view).getText().toString());
			}
		}

		JSONArray jsArray = new JSONArray(fillEditText);
		JSONArray jsArrayUris = new JSONArray();
		// Reads the controller's uris collection directly and saves each URI in its string form.
		for (Uri toSave : mController.uris) {
			jsArrayUris.put(toSave.toString());
		}

		String jsonEditText = jsArray.toString();
		String jsonUris = jsArrayUris.toString();

		// Both strings are stored before the superclass saves its own state into the same bundle.
		savedInstanceState.putString(STATE_FILL_EDIT_TEXTS, jsonEditText);
		savedInstanceState.putString(STATE_URIS_LIST, jsonUris);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// The superclass is not called, so the default back behaviour does not run here; leaving
		// the screen is left to cancelActivity.
		mController.cancelActivity();
	}

	private void prepareBundleExtras() {
		// Extras are kept as given, and initViews reads values from them without a null check.
		bundle = getIntent().getExtras();
	}

	private void initViews() {

		// Bundle.getLong returns 0 when a key is absent, and that 0 is then used to look up the
		// service and the channel.
		idService = bundle.getLong("ServiceID");
		idChannel = bundle.getLong("ChannelID");
		idUser = UserDbHelper.getUser().getId();
		selected = ChannelServiceDbHelper.getServiceById(idService);
		// These two flags choose the layout below and the request button label. A SAC service also
		// has its schedule button hidden.
		mController.setIsTicket(selected.getType() == ChannelServiceType.TICKET
				.getValue() ? true : false);
		mController.setIsSac(selected.getType() == ChannelServiceType.SAC
				.getValue() ? true : false);

		// Both branches look up the same view ids. The ticket branch keeps the button labels from
		// its layout, and the other branch relabels the request button for SAC or push.
		if (mController.isTicket()) {
			setContentView(R.layout.activity_parameter_ticket_push);
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			discription = (TextView) findViewById(R.id.description);
			serviceName = (TextView) findViewById(R.id.serviceName);
			layout = (LinearLayout) findViewById(R.id.parameters);
			request = (Button) findViewById(R.id.requestButton);
			schedule = (Button) findViewById(R.id.scheduleButton);
			request.setOnClickListener(mController);
			schedule.setOnClickListener(mController);
		} else {
			setContentView(R.layout.activity_parameter_push);
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			discription = (TextView) findViewById(R.id.description);
			serviceName = (TextView) findViewById(R.id.serviceName);
			layout = (LinearLayout) findViewById(R.id.parameters);
			request = (Button) findViewById(R.id.requestButton);
			request.setText(mController.isSac() ? R.string.request_sac_button
					: R.string.request_push_button);
			schedule = (Button) findViewById(R.id.scheduleButton);
			if (mController.isSac()) {
				schedule.setVisibility(View.GONE);
			}
			request.setOnClickListener(mController);
			schedule.setOnClickListener(mController);
		}

	}

	private void prepareViews() {
		// Both buttons start disabled and are enabled at the end of this method only when the
		// service has no channel parameters.
		request.setEnabled(false);
		schedule.setEnabled(false);
		// The map is created before any view is added. Below, the local list named parameters
		// hides this field, so the map is reached as this.parameters.
		parameters = new LinkedHashMap<Long, View>();
		if (toolbar != null) {
			toolbar.setTitle(ChannelDbHelper.getChannelById(idChannel)
					.getName());
			// The action bar is set only when the layout has a toolbar, yet the next line uses
			// getSupportActionBar in every case.
			setSupportActionBar(toolbar);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		serviceName.setText(selected.getName());
		discription.setText(selected.getDescription());

		List<ChannelParameterEntity> parameters = ChannelParameterDbHelper
				.getAllChannelParametersByServiceId(selected.getId());

		List<ChannelServiceTemplateEntity> templates = ChannelServiceTemplateDbHelper
				.getAllChannelServiceTemplateByServiceId(selected.getId());

		if (templates != null && templates.size() > 0) {
			View element;
			int toRestituteView = 0;

			for (ChannelServiceTemplateEntity template : templates) {
				Collection<ChannelServiceTemplateParameterEntity> tParameters = ChannelServiceTemplateParameterDbHelper
						.getAllChannelServiceTemplateParameterByServiceTemplateId(template
								.getId());
				// The restore index carries on across templates, so each template reads the next
				// saved texts in oldStrings.
				if (tParameters != null && tParameters.size() > 0) {
					for (ChannelServiceTemplateParameterEntity tparameter : tParameters) {
						element = null;
						// Text fields are sized to 88% of the display width, rounded. For example,
						// 1080 px gives 1080 - 129.6 = 950.4, which becomes 950.
						Display display = getWindowManager()
								.getDefaultDisplay();
						Point size = new Point();
						display.getSize(size);
						int width = size.x;
						int idealWidth = (int) Math.round(width - width * 0.12);
						if (tparameter.getParametertypeid() == ChannelServiceTemplateParameterType.TEXT
								.getValue()) {
							EditText editText = new EditText(this);

							editText.setHint(tparameter.getDescription());
							editText.addTextChangedListener(mController);
							editText.setSingleLine(true);
							editText.setWidth(idealWidth);
							// This is the same as toRestituteView < oldStrings.size(). With two
							// saved texts, the first two text fields are refilled and any later
							// ones stay empty.
							if (oldStrings != null
									&& (!oldStrings.isEmpty() && toRestituteView + 1 <= oldStrings
											.size())) {
								editText.setText(oldStrings
										.get(toRestituteView));
								toRestituteView++;

							}
							element = editText;
							// The field is stored under its parameter id and added to the form.
							// The 17 px white spacer is only put in the map here; it reaches the
							// layout through the shared add at the end of the loop.
							this.parameters.put(tparameter.getId(), element);
							if (element != null)
								this.layout.addView(element,
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT));
							View viewBlank = new View(this);
							viewBlank.setEnabled(false);
							viewBlank.setBackgroundColor(Color.WHITE);
							viewBlank.setMinimumHeight(17);
							element = viewBlank;
							this.parameters.put(-345L, element);

						} else if (tparameter.getParametertypeid() == ChannelServiceTemplateParameterType.TEXT_AREA
								.getValue()) {
							EditText editText = new EditText(this);
							editText.setSingleLine(false);
							editText.setHint(tparameter.getDescription());
							editText.addTextChangedListener(mController);
							editText.setWidth(idealWidth);
							if (oldStrings != null
									&& (!oldStrings.isEmpty() && toRestituteView + 1 <= oldStrings
											.size())) {
								editText.setText(oldStrings
										.get(toRestituteView));
								toRestituteView++;
							}
							element = editText;
							this.parameters.put(tparameter.getId(), element);

							if (element != null)
								this.layout.addView(element,
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT));
							View viewBlank = new View(this);
							viewBlank.setEnabled(false);
							viewBlank.setBackgroundColor(Color.WHITE);
							viewBlank.setMinimumHeight(17);
							element = viewBlank;

							this.parameters.put(-123L, element);

						} else if (tparameter.getParametertypeid() == ChannelServiceTemplateParameterType.SINGLE_SELECTION_LIST
								.getValue()) {
							Collection<ChannelServiceTemplateParameterValueEntity> values = ChannelServiceTemplateParameterValueDbHelper
									.getAllChannelServiceTemplateParameterValuesByServiceTemplateParameterId(tparameter
											.getId());

							if (values != null && values.size() > 0) {
								List<String> keys = new ArrayList<String>();
								List<String> sValues = new ArrayList<String>();
								// Index 0 of the spinner is a placeholder: key "-1", with the
								// parameter description as its label.
								keys.add("-1");
								sValues.add(tparameter.getDescription());
								for (ChannelServiceTemplateParameterValueEntity value : values) {
									String spinnerValue = value
											.getParametervalue();
									String key;
									// Ticket services key each option by the value's id, and other
									// services key it by the value's code. For tickets, the
									// schedule button is hidden and the request button is
									// relabelled once per option.
									if (selected.getType() == ChannelServiceType.TICKET
											.getValue()) {
										key = value.getId().toString();
										schedule.setVisibility(View.GONE);
										request.setText(R.string.send);
									} else {

										key = value.getCode();
									}
									keys.add(key);
									sValues.add(spinnerValue);
								}
								View child = getLayoutInflater().inflate(
										R.layout.custom_spinner_layout, null);

								Spinner comboBox = (Spinner) child
										.findViewById(R.id.spinner1);
								// The map holds the Spinner itself, while the inflated wrapper
								// around it is what goes into the layout.
								this.parameters.put(tparameter.getId(),
										comboBox);

								ChannelServiceTemplateParameterValueArrayAdapter adapter = new ChannelServiceTemplateParameterValueArrayAdapter(
										this,
										R.layout.spinner_item_dropdown_layout);

								adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
								// Labels and keys are parallel arrays. For example, options Red
								// (code R) and Blue (code B) give entries [description, Red, Blue]
								// and values [-1, R, B].
								adapter.setEntries(sValues
										.toArray(new String[0]));
								adapter.setEntryValues(keys
										.toArray(new String[0]));

								comboBox.setAdapter(adapter);
								comboBox.setOnItemSelectedListener(mController);
								element = child;

								if (element != null)
									this.layout.addView(element,
											new ViewGroup.LayoutParams(
													ViewGroup.LayoutParams.WRAP_CONTENT,
													ViewGroup.LayoutParams.WRAP_CONTENT));

								View viewBlank = new View(this);
								viewBlank.setEnabled(false);
								viewBlank.setBackgroundColor(Color.WHITE);
								viewBlank.setMinimumHeight(10);
								element = viewBlank;

								this.parameters.put(-456L, element);

							}
						} else if (tparameter.getParametertypeid() == ChannelServiceTemplateParameterType.IMAGE
								.getValue()) {
							// This local layout hides the form's layout field; the form is still
							// reached as this.layout.
							RelativeLayout layout = new RelativeLayout(this);

							View child = getLayoutInflater().inflate(
									R.layout.parameter_camera_holder_layout,
									null);

							Typeface font = Typeface.createFromAsset(
									getAssets(), "fonts/fontawesome-webfont.ttf");
							TextView photoButton = (TextView) child
									.findViewById(R.id.takePicture);
							photoButton.setTypeface(font);
							// photosHolder is a single field, so with several image parameters
							// only the last holder stays assigned.
							photosHolder = (LinearLayout) child
									.findViewById(R.id.imagesHolder);
							photoButton.setOnClickListener(mController);
							// This runs only after a recreation, once photosHolder has been
							// assigned for this parameter.
							if (uriStrings != null)
								mController.putImages();

							gallarySelect = (TextView) child
									.findViewById(R.id.gallerySelection);
							gallarySelect.setTypeface(font);
							gallarySelect.setOnClickListener(mController);

							layout.addView(child);

							element = layout;

							// Image and geolocation parameters are stored as their RelativeLayout
							// wrapper, not as an inner view.
							this.parameters.put(tparameter.getId(), element);

						} else if (tparameter.getParametertypeid() == ChannelServiceTemplateParameterType.GEOLOCATION
								.getValue()) {
							RelativeLayout layout = new RelativeLayout(this);
							View child = getLayoutInflater().inflate(
									R.layout.parameter_geolocation_layout, null);
							// Adds 15 px of padding above and below the geolocation row.
							child.setPadding(0, 15, 0, 15);
							Typeface font = Typeface.createFromAsset(
									getAssets(), "fonts/fontawesome-webfont.ttf");
							TextView mapButton = (TextView) child
									.findViewById(R.id.mapButton);
							mapButton.setTypeface(font);
							// Like photosHolder, only the last geolocation parameter's address
							// view stays assigned.
							addressTextView = (TextView) child
									.findViewById(R.id.addressTextView);
							mapButton.setOnClickListener(mController);
							addressTextView.setOnClickListener(mController);

							layout.addView(child);

							element = layout;
							this.parameters.put(tparameter.getId(), element);
						}

						// This adds the spacer for text, text area and spinner parameters, and the
						// wrapper for image and geolocation parameters. An unknown type, or a
						// spinner with no values, leaves element null and adds nothing.
						if (element != null)
							this.layout.addView(element,
									new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
					}

				}
			}
		}

		// Channel-parameter fields take the full width, come after all template views in the map,
		// and get no saved text back on recreation.
		if (parameters != null && !parameters.isEmpty()) {

			for (ChannelParameterEntity parameter : parameters) {
				EditText edit = new EditText(this);
				edit.setSingleLine();
				edit.setHint(parameter.getName());
				edit.addTextChangedListener(mController);
				edit.setSingleLine(true);

				this.parameters.put(parameter.getId(), edit);
				this.layout.addView(edit, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

			}
		} else {
			request.setEnabled(true);
			schedule.setEnabled(true);
		}
	}

	/**
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Request code 100 goes to the camera handler. Codes 200 and 300 also need a returned
		// intent. Any cancelled result, whatever its request code, goes to takePhotoCancelled.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				mController.savePhotosToSendFromCamera();
			}
			if (requestCode == 200
					&& data != null) {
				mController.savePhotosToSendFromGallery(data);
			}
			if (requestCode == 300
					&& data != null) {
				mController.googleMapsData(data);
			}

		} else if (resultCode == RESULT_CANCELED) {
			mController.takePhotoCancelled();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.parameter_push, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		// The Up arrow leaves through the same cancelActivity path as the back button.
		if (id == android.R.id.home) {
			mController.cancelActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public ParameterPushController getmController() {
		return mController;
	}

	public Bundle getBundle() {
		return bundle;
	}

	/**
	 * Returns the map itself, so the controller sees the live views and their current values.
	 */
	public HashMap<Long, View> getParametersDictionary() {
		return parameters;
	}

	public Button getRequestButton() {
		return request;
	}

	public Long getIdService() {
		return idService;
	}

	public Long getIdChannel() {
		return idChannel;
	}

	public void setIdChannel(Long idChannel) {
		this.idChannel = idChannel;
	}

	public Long getIdUser() {
		return idUser;
	}

	public Button getScheduleButton() {
		return schedule;
	}
}
