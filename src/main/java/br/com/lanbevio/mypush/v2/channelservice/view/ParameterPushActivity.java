/*
 * Shows the parameter form for one channel service and hands user actions to a
 * ParameterPushController. onCreate restores saved texts and image URIs, reads the service and
 * channel ids from the intent extras, and opens a progress dialog whose show() starts the request
 * for the service. On success the content view is chosen by service type, then the form is built
 * from template parameters and plain parameters into one id-keyed map of views, which the getters
 * expose with the ids and buttons. The controller listens to the buttons, text changes, spinner
 * picks and image and map taps, and activity results are routed back to it. Saving state writes
 * the form's texts and the controller's URIs as JSON strings that the next onCreate reads back.
 */
package br.com.lanbevio.mypush.v2.channelservice.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterValueArrayAdapter;
import br.com.lanbevio.mypush.channel.model.ChannelServiceType;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServiceDto;
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServiceParameterDto;
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServicesEntityDto;
import br.com.lanbevio.mypush.v2.channelservice.dto.ServiceTemplateDto;
import br.com.lanbevio.mypush.v2.channelservice.dto.ServiceTemplateParameterDto;
import br.com.lanbevio.mypush.v2.channelservice.dto.ServiceTemplateParameterDto.TemplateParameterTypeId;
import br.com.lanbevio.mypush.v2.channelservice.dto.TemplateParameterValueDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The lint suppression covers the HashMap keyed by Long that holds the parameter views.
 */
@SuppressLint("UseSparseArrays")
public class ParameterPushActivity extends MyPushGenericActivity {

    /**
     * Whole response of the service request, set in successListener, so it is null until the
     * response arrives.
     */
    private ChannelServiceDto mService;
    /**
     * Service part of mService; its type picks the layout, and its templates and parameters build
     * the form.
     */
    private ChannelServicesEntityDto mChannelService;
    private String mServiceName;
    /**
     * Intent extras read by initViews; the intent must carry extras, since the id lookups call
     * into this Bundle directly.
     */
    private Bundle bundle;
    /**
     * Dialog whose show() also starts the service request; both listeners dismiss it.
     */
    private ProgressDialog mProgressDialog;
    private ActionBar mActionBar;
    /**
     * Listener for every interactive view and holder of the picked image URIs that are written out
     * when state is saved.
     */
    private ParameterPushController mController;
 
	/*
	 * Views of the parameter layouts (activity_parameter_push.xml and activity_parameter_ticket_push.xml)
	 */
    /**
     * Text that is matched with the item 'description' of the R.layout
     */
    private TextView discription;
    /**
     * Text that is matched with the item 'serviceName' of the R.layout
     */
    private TextView serviceName;
    /**
     * Layout Panel - Here, the component is responsible to hold the other parameter of the push service
     */
    private LinearLayout layout;
    /**
     * Parameter views - Here, the components are matched with the parameters of the push service, keyed by id.
     */
    private HashMap<Long,View> parameters;
    /**
     * Request Button - Here, the component is responsible to fire the request of Push Service and Ticket Service.
     */
    private Button request;
    /**
     * Request Button - Here, the component is responsible to make the schedule of Push Service.
     */
    private Button schedule;

    /**
     * The three ids come from the extras via Bundle.getLong, which gives 0 when a key is absent,
     * and from the user record.
     */
    private Long idService;
    private Long idChannel;
    private Long idUser;

	/*
	 * Views and restored values of the image and geolocation parameters
	 */
    public TextView addressTextView;
    /**
     * addressTextView, photosHolder and gallarySelect are set only when the service has a
     * GEOLOCATION or IMAGE template parameter and stay null otherwise.
     */
    public LinearLayout photosHolder;
    public TextView gallarySelect;
    /**
     * Image URI strings restored from saved state; null on a fresh start, which is how
     * prepareViews decides whether to call putImages.
     */
    public ArrayList<String> uriStrings;
    /**
     * Restored EditText texts, consumed strictly in order by prepareViews.
     */
    private ArrayList<String> oldStrings;

    /**
     * The serialization (saved instance state) Bundle keys.
     */
    public static final String STATE_FILL_EDIT_TEXTS = "stateEditText";
    /**
     * Holds a JSON array of URI strings, written next to the JSON array of texts.
     */
    public static final String STATE_URIS_LIST = "stateUriList";
    public static final String STATE_LONGITUDE_TICKET = "savedLongitude";
    public static final String STATE_LATITUDE_TICKET = "savedLatitude";
    public static final String STATE_ADRESS_TICKET = "savedLatitude";
    private boolean savedState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow enabled here is handled in onOptionsItemSelected through cancelActivity.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        if (mController == null) 
        {
        	mController = new ParameterPushController(this);
        }
        // Both lists start null so a fresh start can be told apart from a restore.
        oldStrings = null;
        uriStrings = null;
        // Restoring needs a saved Bundle written by onSaveInstanceState.
        // After this block oldStrings and uriStrings are non-null but may be
        // empty. A non-null uriStrings later makes the IMAGE parameter call putImages.
        if (savedInstanceState != null) {
	        // Restore value of members from saved state
        	String jsonEditText = savedInstanceState.getString(STATE_FILL_EDIT_TEXTS);
	        String jsonUrisList = savedInstanceState.getString(STATE_URIS_LIST);
	        oldStrings = new ArrayList<String>();
	        uriStrings = new ArrayList<String>();
	        // Restores only when both keys are present; they are written together, and only if the
	        // form existed when state was saved.
	        if (jsonEditText != null && jsonUrisList != null) {
	        	try {
					JSONArray jsonArrayEditText = new JSONArray(jsonEditText);
					JSONArray jsonArrayUrisList = new JSONArray(jsonUrisList);
					if (jsonArrayEditText != null && jsonArrayUrisList != null) {
						for (int i = 0;  i < jsonArrayEditText.length(); i++) {
							String obj = (String) jsonArrayEditText.get(i);
							if (obj != null) 
							{
								oldStrings.add(obj);
							}
						}
						for (int i = 0;  i < jsonArrayUrisList.length(); i++) {
							String obj = (String) jsonArrayUrisList.get(i);
							if (obj != null) 
							{
								uriStrings.add(obj);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
        	savedState = false;
        }
        // Extras must be read before initViews, which takes the ids from them.
        prepareBundleExtras();
        initViews();
    }
    
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedState = true;
		// parameters is null until the response has built the form, so saving before that writes
		// no keys and a later restore yields empty lists.
		if (parameters != null) {
	        // Save values of member to bundle 
			ArrayList<String> fillEditText = new ArrayList<String>();
			// Only direct EditText children are saved; spinners sit inside inflated layouts and
			// image and geolocation views inside RelativeLayouts, so they are skipped. Example: a
			// TEXT template field, a list and two plain parameters save three strings.
			for (int i = 0; i < layout.getChildCount(); i++) {
				View view = layout.getChildAt(i);
				if (view instanceof EditText) {
					fillEditText.add(
							((EditText)view)
							.getText().toString());
				}
			}
			JSONArray jsArray = new JSONArray(fillEditText);
			JSONArray jsArrayUris = new JSONArray();
			// URIs come from the controller rather than from uriStrings, so pictures picked after
			// a restore are also kept.
			for (Uri toSave : mController.uris) {
				jsArrayUris.put(toSave.toString());
			}
			String jsonEditText = jsArray.toString();
			String jsonUris = jsArrayUris.toString();
            savedInstanceState.putString(STATE_FILL_EDIT_TEXTS, jsonEditText);
            savedInstanceState.putString(STATE_URIS_LIST,jsonUris);
		}
    	super.onSaveInstanceState(savedInstanceState);
	}
    
    @Override
    public void onBackPressed() 
    {
    	// super is not called, so the activity is not finished here; leaving is up to
    	// cancelActivity.
    	mController.cancelActivity();
    }
    
    /**
	 * -----> It should be before load Layout because the layout uses the arguments loaded on this method.
	 * 
	 * Method that prepares the content of the bundle, which is passed on the intent
	 */
    private void prepareBundleExtras()
    {
        bundle = getIntent().getExtras();
    }
    
    /**
     * Method that load the data of the push service
     */
    private void loadDataService()
    {    
		// The request is started from show() and receives the dialog as its last argument, so it
		// only begins once the dialog is on screen.
		mProgressDialog = new ProgressDialog(ParameterPushActivity.this) {
			@Override
			public void show() {
				super.show();
				MyPushServicesHelper.getChannelServiceById(idChannel, idService, successListener, errorListener, this);
			}
		};
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.show();
    }
    
    /**
     * Order matters: fillViews sets the layout and finds the views that prepareViews then fills,
     * and the dialog closes only after the form is built.
     */
    public Response.Listener<ChannelServiceDto> successListener = new Response.Listener<ChannelServiceDto>() {
		@Override
		public void onResponse(ChannelServiceDto response) 
		{
			mService = response;
			mChannelService = mService.getService();
			fillViews();
			prepareViews();
			mProgressDialog.dismiss();
		}
    };

    /**
     * On failure only a toast is shown; setContentView runs only on success, so no form layout is
     * set.
     */
    public AuthErrorListener errorListener = new AuthErrorListener() {
		@Override
		public void onAuthErrorResponse(VolleyError error) 
		{
			mProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "ERRO",
					Toast.LENGTH_LONG).show();
		}

    };
    
    /** 
     * -----> Should be after the channel service is loaded because the layout depends on its type.
     * Method that creates the layout you want and fill it in with the components present.
     */
    private void fillViews()
    {
        // Type flags are stored in the controller before the layout is chosen; TICKET services get
        // their own layout.
        mController.setIsTicket(mChannelService.getType() == ChannelServiceType.TICKET.getValue());
        mController.setIsSac(mChannelService.getType() == ChannelServiceType.SAC.getValue());
        if (mController.isTicket())
        {
        	setContentView(R.layout.activity_parameter_ticket_push);
            discription = (TextView) findViewById(R.id.description);
            serviceName = (TextView)findViewById(R.id.serviceName);
            layout = (LinearLayout)findViewById(R.id.parameters);
            request = (Button)findViewById(R.id.requestButton);
            schedule = (Button)findViewById(R.id.scheduleButton);
            request.setOnClickListener(mController);
            schedule.setOnClickListener(mController);
        } else 
        {
        	setContentView(R.layout.activity_parameter_push);
            discription = (TextView) findViewById(R.id.description);
            serviceName = (TextView)findViewById(R.id.serviceName);
            layout = (LinearLayout)findViewById(R.id.parameters);
            request = (Button)findViewById(R.id.requestButton);
            // SAC services get a different request label and have scheduling hidden.
            request.setText((mController.isSac() ?  R.string.request_sac_button : R.string.request_push_button));
            schedule = (Button)findViewById(R.id.scheduleButton);
            if (mController.isSac()) 
            {
                schedule.setVisibility(View.GONE);
            }
            request.setOnClickListener(mController);
            schedule.setOnClickListener(mController);
        }
    }
    
    /** 
     * -----> Should be after load Bundle method because we need the arguments loaded on it.
     * Method that prepares the components present in the layout (for example, load some values to properties of the components)
     */
    private void initViews()
    {
        // Missing extras give id 0 through getLong, and the title may be null.
        idService = bundle.getLong("ServiceID");
        idChannel = bundle.getLong("ChannelID");
        mServiceName = bundle.getString("ServiceName");
        mActionBar.setTitle(mServiceName);
        
        // The result of getUser is dereferenced at once, so it must not be null here.
        idUser = UserDbHelper.getUser().getId();        
        loadDataService();
    }
    
    private void prepareViews()
    {
        // Buttons start disabled; this method enables them only when the service has no plain
        // parameters.
        request.setEnabled(false);
        schedule.setEnabled(false);
        // A fresh map on each build; keys are parameter ids plus the negative spacer keys used
        // below.
        parameters = new HashMap<Long,View>();
        
        serviceName.setText(mChannelService.getName());
        discription.setText(mChannelService.getDescription());
        
        /*
         * Parameters
         */
        List<ChannelServiceParameterDto> parameters = mChannelService.getParameters();
        
        /*
         * Templates
         */
        List<ServiceTemplateDto> templates = mChannelService.getServicestemplate();
        // Counts restored texts. Text fields take the saved values strictly by position, in the
        // order onSaveInstanceState met them in the layout: template fields, then plain ones.
        int toRestituteView = 0;
        // The local list named parameters shadows the field from here on, which is why the map is
        // always written as this.parameters.
        if (templates != null && templates.size() > 0)
        {
        	for (ServiceTemplateDto template : templates) 
    		{
				Collection<ServiceTemplateParameterDto> tParameters = template.getServicestemplateparameter();
				if (tParameters != null && tParameters.size() > 0) 
				{
					for (ServiceTemplateParameterDto tparameter : tParameters) 
					{
						View element = null;
						Display display = getWindowManager().getDefaultDisplay();
						android.graphics.Point size = new android.graphics.Point();
						display.getSize(size);
						int width = size.x;
						// Fields take 88% of the screen width, rounded: on a 1080 px display, 1080
						// - 129.6 = 950.4, giving 950.
						int idealWidth = (int)Math.round((width - (width * 0.12)));						
						if (tparameter.getParametertypeid() == TemplateParameterTypeId.TEXT) 
						{
							EditText editText = new EditText(this);
							editText.setHint(tparameter.getDescription());
							editText.addTextChangedListener(mController);
							editText.setSingleLine(true);
							editText.setWidth(idealWidth);
							// toRestituteView+1 <= size is the same as index < size: with saved
							// ["a","b"] and three text fields, the first two get a and b and the
							// third stays empty.
							if (oldStrings != null && (!oldStrings.isEmpty() && (toRestituteView+1 <= oldStrings.size())))
							{
								editText.setText(oldStrings.get(
										toRestituteView));
								toRestituteView++;
							}
							element = editText;
					        this.parameters.put(tparameter.getId(), element);
					        if (element != null)
					        {
					        	// The field is added here; the spacer built below is added by the
					        	// shared addView at the end of the loop, because element is
					        	// reassigned to it.
					        	layout.addView(element, new ViewGroup.LayoutParams(
					    				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					        }
					        // The loop runs once. The spacer also goes into the map under a fixed
					        // negative key, each new TEXT spacer replacing the previous one.
					        for (int i = 0; i < 1; i++)
					        {
							    View viewBlank = new View(this);
							    viewBlank.setEnabled(false);
							    viewBlank.setBackgroundColor(Color.WHITE);
							    viewBlank.setMinimumHeight(17);
							    element = viewBlank;
								this.parameters.put((long) -345, element);
					        }
						}
						else if (tparameter.getParametertypeid() == TemplateParameterTypeId.TEXT_AREA)
						{
							EditText editText = new EditText(this);
							// Same as TEXT except multi-line input, and its spacer uses a key of
							// its own.
							editText.setSingleLine(false);
							editText.setHint(tparameter.getDescription());
							editText.addTextChangedListener(mController);
							editText.setWidth(idealWidth);
							if (oldStrings != null&& (!oldStrings.isEmpty() && (toRestituteView+1 <= oldStrings.size())))
							{
								editText.setText(oldStrings.get(
										toRestituteView));
								toRestituteView++;
							}
							element = editText;
					        this.parameters.put(tparameter.getId(), element);
					        if (element != null)
					        {
					        	layout.addView(element, new ViewGroup.LayoutParams(
					    				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					        }
					        for (int i = 0; i < 1; i++)
					        {
							    View viewBlank = new View(this);
							    viewBlank.setEnabled(false);
							    viewBlank.setBackgroundColor(Color.WHITE);
							    viewBlank.setMinimumHeight(17);
							    element = viewBlank;
								this.parameters.put((long) -123, element);
					        }
						}
						else if (tparameter.getParametertypeid() == TemplateParameterTypeId.SINGLE_SELECTION_LIST)
						{
							Collection<TemplateParameterValueDto> values = tparameter.getServicestemplateparametervalues();
							// Lists with no values get no view and no map entry, because element
							// stays null.
							if (values != null && values.size() > 0)
							{
								List<String> keys = new ArrayList<String>();
								List<String> sValues = new ArrayList<String>();
								// Entry 0 is a placeholder with key -1 that shows the description,
								// so the spinner opens on it rather than on a real value.
								keys.add("-1");
								sValues.add(tparameter.getDescription());
								for (TemplateParameterValueDto value : values) 
								{
									String spinnerValue = value.getParametervalue();
									String key;
									// For TICKET services the key is the value id, and the buttons
									// are reshaped once per value; other types use the value code
									// as key.
									if (mChannelService.getType() == ChannelServiceType.TICKET.getValue()) 
									{
										key = String.valueOf(value.getId());
										schedule.setVisibility(View.GONE);
										request.setText(R.string.send);
									} 
									else
									{
										key = value.getCode();
									}
									keys.add(key);
									sValues.add(spinnerValue);
								}		
								View child = getLayoutInflater().inflate(R.layout.custom_spinner_layout, null); 
								Spinner comboBox = (Spinner)child.findViewById(R.id.spinner1);

								// The map holds the Spinner itself, while the layout receives the
								// inflated parent it sits in.
								this.parameters.put(tparameter.getId(), comboBox);
								ChannelServiceTemplateParameterValueArrayAdapter adapter
										 = new ChannelServiceTemplateParameterValueArrayAdapter(this,
												R.layout.spinner_item_dropdown_layout);
								adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
								adapter.setEntries(sValues.toArray(new String[0]));
								adapter.setEntryValues(keys.toArray(new String[0]));					
								comboBox.setAdapter(adapter);
								comboBox.setOnItemSelectedListener(mController);
							    element = child;
								if (element != null)
								{
									layout.addView(element, new ViewGroup.LayoutParams(
											LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								}
							    // Runs once, like the text spacers, with a shorter minimum height
							    // of 10 and its own negative key.
							    for (int i = 0; i < 1; i++)
						        {
								    View viewBlank = new View(this);
								    viewBlank.setEnabled(false);
								    viewBlank.setBackgroundColor(Color.WHITE);
								    viewBlank.setMinimumHeight(10);
								    element = viewBlank;
									this.parameters.put((long) -456, element);
						        }
							}
						}
						else if (tparameter.getParametertypeid() == TemplateParameterTypeId.IMAGE)
						{
							RelativeLayout  rl = new RelativeLayout(this);
							View child = getLayoutInflater().inflate(R.layout.parameter_camera_holder_layout, null);
							
							// Icon font from the app assets, loaded again for each such parameter.
							Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
					        TextView photoButton = (TextView)child.findViewById(R.id.takePicture);
					        photoButton.setTypeface(font);
					        
					        // photosHolder is assigned before putImages is called, and putImages
					        // runs only after a restore.
					        photosHolder = (LinearLayout)child.findViewById(R.id.imagesHolder);
					        
					        photoButton.setOnClickListener(mController);
							if (uriStrings != null) 
							{
								mController.putImages();
							}
							gallarySelect = (TextView)child.findViewById(R.id.gallerySelection);
							
							gallarySelect.setTypeface(font);
							gallarySelect.setOnClickListener(mController);
							
							rl.addView(child);
													
							element = rl;
					        // Map and layout both get the wrapping RelativeLayout, which the
					        // shared addView below adds.
					        this.parameters.put(tparameter.getId(), element);
						}
						else if (tparameter.getParametertypeid() == TemplateParameterTypeId.GEOLOCATION) 
						{
							RelativeLayout  rl = new RelativeLayout(this);
							View child = getLayoutInflater().inflate(R.layout.parameter_geolocation_layout, null);
							child.setPadding(0, 15, 0, 15);
					        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
					        		
					        TextView mapButton = (TextView)child.findViewById(R.id.mapButton);
					        mapButton.setTypeface(font);
					                        		
					        addressTextView = 
					        		(TextView) child.findViewById(R.id.addressTextView);
					        // The map button and the address text both send their clicks to the
					        // controller.
					        mapButton.setOnClickListener(mController);
					        addressTextView.setOnClickListener(mController);
					        rl.addView(child);											
							element = rl;
					        this.parameters.put(tparameter.getId(), element);
						}
						// Shared add for the last view chosen in this pass: the spacer of text and
						// list fields or the wrapper of image and geolocation fields.
						if (element != null)
				        {
				        	layout.addView(element, new ViewGroup.LayoutParams(
				    				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				        }
					}
				}
			}
        }
        
        if (parameters != null && ! parameters.isEmpty())
        {
            for (ChannelServiceParameterDto parameter : parameters)
            {
                EditText editText = new EditText(this);
                editText.setSingleLine();
                editText.setHint(parameter.getName());
                editText.addTextChangedListener(mController);
                editText.setSingleLine(true);
                // Continues the same counter, so plain fields take the saved texts left over after
                // the template fields.
                if (oldStrings != null && toRestituteView < oldStrings.size())
                {
                    editText.setText(oldStrings.get(toRestituteView++));
                }
                this.parameters.put(parameter.getId(), (View)editText);

                // Plain fields fill the layout width, unlike template fields, which use the
                // computed width.
                layout.addView(editText, new ViewGroup.LayoutParams(
        				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        else
        {
            // With no plain parameters the buttons are enabled at once, even when template fields
            // exist.
            request.setEnabled(true);
            schedule.setEnabled(true);
        }
    }
    
    /////// CALLBACK - Start //////////

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Only RESULT_OK results are dispatched by request code; gallery and map results also need
    	// non-null data.
    	if (resultCode == RESULT_OK) 
    	{
			if (requestCode == ParameterPushController.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
			{
				mController.savePhotosToSendFromCamera();
			} 
			if (requestCode == ParameterPushController.FROM_GALLERY_IMAGE_ACTIVITY_REQUEST_CODE)
			{
				if (data != null) {
					mController.savePhotosToSendFromGallery(data);
				}
			}
			if (requestCode == ParameterPushController.FROM_GOOGLE_MAPS_API_REQUEST_CODE)
			{
				if (data != null) { 
					mController.googleMapsData(data);
				}
			}
    	}
    	else if (resultCode == RESULT_CANCELED)
    	{
    		// Any cancelled result, whatever its request code, reaches takePhotoCancelled.
    		mController.takePhotoCancelled();
    	}
	}

    
    /////// CALLBACK - End //////////

	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.parameter_push, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        } else if (id == android.R.id.home) {
            // Up navigation goes through the same cancelActivity as the back key.
            this.mController.cancelActivity();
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
	 * Null until prepareViews runs; besides parameter ids it holds the spacer entries under
	 * negative keys.
	 */
	public HashMap<Long,View> getParametersDictionary() {
		return parameters;
	}

	/**
	 * Null until fillViews has run on the service response.
	 */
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

	public String getServiceName() {
		return mServiceName;
	}

	/**
	 * Valid only after the response has arrived; before that mService is null.
	 */
	public String getChannelName() {
		return mService.getChannelName();
	}
	
	/**
	 * Linear search of the plain parameters by id; returns null when the list is absent or no id
	 * matches.
	 */
	public ChannelServiceParameterDto getServiceParameters(long key)
	{
		if (mChannelService.getParameters() != null) 
		{
			for (ChannelServiceParameterDto dto : mChannelService.getParameters()) 
			{
				if (dto.getId() == key) 
				{
					return dto;
				}
			}
		}
		return null;
	}
	
	/**
	 * Searches only the first template, while prepareViews builds fields from every template, so
	 * an id belonging to a later template returns null.
	 */
	public ServiceTemplateParameterDto getServiceTemplate(long key)
	{
		if (mChannelService.getServicestemplate() != null && mChannelService.getServicestemplate().size() > 0) 
		{
			ServiceTemplateDto correctTemplate = null;
			correctTemplate = mChannelService.getServicestemplate().get(0);
			if (correctTemplate.getServicestemplateparameter() != null)
			{
				for (ServiceTemplateParameterDto dto : correctTemplate.getServicestemplateparameter()) 
				{
					if (dto.getId() == key) 
					{
						return dto;
					}
				}			
			}
		}
		return null;
	}

}
