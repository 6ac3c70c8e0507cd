/*
 * Drives the parameter screen of a channel service: it handles clicks, text edits and spinner
 * choices on ParameterPushActivity, keeps up to three attached photos, stores a picked map
 * location and sends the filled form to the server. Two flags set from outside choose the send
 * path: a ticket builds a CreateTicketRequest with base64 JPEG photos, a SAC request opens a chat,
 * and otherwise the field values go out as a ScheduleEntity, either at once or scheduled for a
 * picked time. The activity must pass its camera, gallery and map results to
 * savePhotosToSendFromCamera, savePhotosToSendFromGallery and googleMapsData. Photo state lives in
 * three maps keyed by a thumbnail view id plus the uris list, and these change together. Network
 * callbacks close the progress dialogs and return to the channel screen.
 */
package br.com.lanbevio.mypush.v2.channelservice.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterValueArrayAdapter;
import br.com.lanbevio.mypush.channel.model.ServiceParameterObj;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.maps.MapsActivity;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.schedule.model.ScheduleServiceDTO;
import br.com.lanbevio.mypush.send.converter64.ImageConverter;
import br.com.lanbevio.mypush.ticket.dto.CreateTicketRequest;
import br.com.lanbevio.mypush.ticket.dto.TicketStatus;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.channelservice.dto.ServiceTemplateParameterDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.message.AbstractChat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * One instance serves one ParameterPushActivity as its click, text-change and spinner listener; it
 * reads the form through the activity's parameter dictionary and writes results back through the
 * activity's views.
 */
public class ParameterPushController implements View.OnClickListener,TextWatcher,AdapterView.OnItemSelectedListener{
	
	private final String TAG = "ParameterPushController";
	private ParameterPushActivity mNewActivity;
	ProgressDialog progressDialog;

	public final static String CHANNEL_ID_KEY = "ChannelID";
	public final static String SELECTED_SERVICE_ID_KEY = "ServiceID";
	public final static String SERVICE_NAME = "ServiceName";
	
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int FROM_GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	public static final int FROM_GOOGLE_MAPS_API_REQUEST_CODE = 300;
	
	/**
	 * Checked before the camera or gallery is started; the result handlers add a photo without
	 * checking it again.
	 */
	private static final int MAX_PHOTOS = 3;
	
	/**
	 * Chooses the ticket path in callChannelWebHelper, asks for confirmation in cancelActivity and
	 * stops onTextChanged from enabling the schedule button on its own.
	 */
	private boolean isTicket = false;
	/**
	 * Read only when isTicket is false, where it turns a send into a chat request.
	 */
	private boolean isSac = false;
	
	/**
	 * Filled only on the ticket path, sized to uris.size(); a uri whose file is missing gets no
	 * entry, so the trailing slots stay null.
	 */
	public String[] ticketMedias;
	/**
	 * Static, so every controller shares it; each new controller resets it to false.
	 */
	public static boolean cancelClicked;
	
	//Photo maps keyed by view id
	private HashMap<Integer,ImageView> hashOfImage;
	/**
	 * Together with hashOfImage, photoHolders and uris, this map gets an entry for each photo
	 * added and loses it when the photo is deleted.
	 */
	private HashMap<Integer,Uri> hashOfUris;
	private HashMap<Integer,RelativeLayout> photoHolders;
	
	//Constants for reducing bitmap
	public static final int MAX_WIDTH = 1000; 
	/**
	 * Thumbnails are decoded against this bound; MAX_WIDTH is the bound for the images encoded
	 * into a ticket.
	 */
	public static final int MAX_PIXELS_THUMBNAILS = 244;
	
	//ArrayList
	public List<Uri> uris;
	/**
	 * Set just before the camera starts so the capture lands in a known file;
	 * savePhotosToSendFromCamera reads it when the result comes back.
	 */
	public Uri fileUri;
	/**
	 * Copied from the clicked thumbnail so the delete confirmation acts on it; a second thumbnail
	 * click before confirming overwrites it.
	 */
	private int idToDelete;
	/**
	 * Starts at 0 and only grows, giving each thumbnail a distinct view id.
	 */
	private int nextPhotoId = 0;
	
	/**
	 * Written by googleMapsData; they stay 0 until a location is picked and are sent with a ticket
	 * as they are.
	 */
	double longitutde,latitude;
	String adress;
	
	/**
	 * The send dialog, separate from progressDialog, which belongs to scheduling; each callback
	 * dismisses it and sets it to null.
	 */
	private ProgressDialog progress;
	boolean cleaning = false;
	
	/**
	 * Set true when the time picker opens and cleared by cancel, by the Cancel button or after a
	 * send; onTimeSet sends nothing while it is false.
	 */
	boolean pickerConfirmed = false;
	
	/**
	 * Constructor
	 * @param activity the parameter push activity
	 */
	public ParameterPushController(ParameterPushActivity activity){
		hashOfImage = new HashMap<Integer, ImageView>();
		hashOfUris = new HashMap<Integer, Uri>();
		photoHolders = new HashMap<Integer, RelativeLayout>();
		cancelClicked = false;
		uris = new ArrayList<Uri>();
		mNewActivity = activity;
	}
	
	@SuppressWarnings("deprecation")
	private void showScheduleProgress(int resource){
		// The subclass only forwards the back press, so the dialog behaves like a plain
		// ProgressDialog.
		progressDialog = new ProgressDialog(mNewActivity){			
			@Override
			public void onBackPressed() {
				super.onBackPressed();
			};
			
		};
		
		progressDialog.setTitle(mNewActivity.getString(R.string.group_loading_wait));
		progressDialog.setMessage(mNewActivity.getString(resource));
		// Not cancelable, so only dismissScheduleProgress closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	private void dismissScheduleProgress(){	
		// Can be called when no dialog exists or it is already closed; a Throwable from dismiss is
		// only printed.
		if(progressDialog != null && progressDialog.isShowing()){
			try {
				progressDialog.dismiss();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		final int id = v.getId();
		// Thumbnails carry ids from nextPhotoId, so an id found in hashOfImage marks a photo click
		// and asks whether to delete it; the switch below still runs with the same id.
		final ImageView viewToRemove = hashOfImage.get(v.getId());
		if(viewToRemove != null){
			idToDelete = id;
			DialogInterface.OnClickListener possitiveAnswer = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The thumbnail is looked up again at confirm time; if it is already gone,
					// nothing is removed.
					View thumbnail = mNewActivity.photosHolder.findViewById(idToDelete);
					if(thumbnail != null){
						ImageView thumbnailImage = (ImageView)thumbnail ;
						mNewActivity.photosHolder.removeView(thumbnailImage);
						Uri tempUri = hashOfUris.get(idToDelete);
						// The holder is what sits in photosHolder, so removing it takes the photo
						// off screen; the maps and uris are cleared only if a uri was stored for
						// this id.
						mNewActivity.photosHolder.removeView(photoHolders.get(idToDelete));
						if(tempUri != null){
							uris.remove(tempUri);
							hashOfImage.remove(idToDelete);
							hashOfUris.remove(idToDelete);
							photoHolders.remove(idToDelete);
						}
					}
				}
			};
			new MyPushAlertDialog(mNewActivity, possitiveAnswer , null).showWarning(R.string.image_parameter_warning_hint_one_delete, R.string.alert_title);	
		}
		
		switch (id) {
		// The map button and the address text both open the map picker; its result goes to
		// googleMapsData.
		case R.id.mapButton:
		case R.id.addressTextView:
			
			Intent mapIntent = new Intent(mNewActivity, MapsActivity.class);
			mNewActivity.startActivityForResult(mapIntent, FROM_GOOGLE_MAPS_API_REQUEST_CODE);
			
			break;
		case R.id.requestButton:
			
			// Each EditText must hold text; the first empty one shows a toast and stops the send,
			// while spinners and other views are not checked here.
			for(View entry : mNewActivity.getParametersDictionary().values()){
				if(entry instanceof EditText){
					String text = ((EditText)entry).getText().toString();
					if(text.equals("")){
						Toast.makeText(mNewActivity,R.string.field_is_empty ,Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			
			
			callChannelWebHelper();
			
			break;
		case R.id.scheduleButton:
			
			// The picker opens five minutes ahead of now, for example 14:58 shows 15:03, with the
			// hour rolling over as needed.
			Calendar mcurrentTime = Calendar.getInstance();
			mcurrentTime.setTime(new Date());
			mcurrentTime.add(Calendar.MINUTE, 5);
			TimePickerDialog timeDialog = new TimePickerDialog(mNewActivity,callBack, mcurrentTime.get(Calendar.HOUR_OF_DAY),
                    mcurrentTime.get(Calendar.MINUTE),DateFormat.is24HourFormat(mNewActivity));
			timeDialog.setCancelable(true);
			timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface dialog) {
			    	pickerConfirmed = false;
			    	dismissScheduleProgress();
			    }
			});
			String title = mNewActivity.getResources().getString(R.string.schedule_button);
			String cancel = mNewActivity.getResources().getString(android.R.string.cancel);
			String setTimeString = mNewActivity.getResources().getString(R.string.set_time_string);
			// The title is set only below Lollipop.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				timeDialog.setTitle(title);
			}
			// Arms onTimeSet; the cancel listener and the Cancel button disarm it.
			pickerConfirmed = true;
			timeDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	pickerConfirmed = false;
			    	dismissScheduleProgress();
			    }
			});
			// The dialog itself is the positive button's listener; TimePickerDialog passes the
			// chosen time to callBack when that button is pressed.
			timeDialog.setButton(TimePickerDialog.BUTTON_POSITIVE, setTimeString, timeDialog);
			// The progress dialog is shown before the picker, so the picker is drawn above it.
			// onTimeSet, the Cancel button or cancelling the picker dismisses it.
			showScheduleProgress(R.string.schedule_loading);
			timeDialog.show();
				
			break;
		case R.id.takePicture:
			// Counted from uris, so photos from the camera, the gallery and putImages all count
			// toward MAX_PHOTOS.
			if(this.uris.size() < MAX_PHOTOS){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				DebugLog.e("Environment File", Environment.getExternalStorageDirectory().toString());
				File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),"Mypush");
				// Create the storage directory if it does not exist
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					if (! mediaStorageDir.isDirectory())
				    {
						mediaStorageDir.mkdir();
				    }
				}
				// The file name carries the current time, so each capture gets its own file.
				fileUri = Uri.fromFile(new File(mediaStorageDir, "mypush_photo"+System.currentTimeMillis()+".jpg"));
				// The camera writes the full-size image to fileUri instead of returning a small
				// bitmap in the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				mNewActivity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			}else{
				Toast.makeText(mNewActivity, R.string.image_parameter_warning_max, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.gallerySelection:
			if(this.uris.size() < MAX_PHOTOS){
				// The result holds a content URI that savePhotosToSendFromGallery turns into a
				// file path.
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				mNewActivity.startActivityForResult(i, FROM_GALLERY_IMAGE_ACTIVITY_REQUEST_CODE);
			}else{
				Toast.makeText(mNewActivity, R.string.image_parameter_warning_max, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/* ################################################################
	 * 		 Call the webhelper to send the request to the server
	 ################################################################ */
	public void callChannelWebHelper(){
		
		// Shown before any branch runs; each branch or its callback has to dismiss it.
		progress = new ProgressDialog(mNewActivity);
		progress.setTitle(mNewActivity.getResources().getString(R.string.loading));
		progress.setMessage(mNewActivity.getResources().getString(R.string.pleaseWait));
		progress.setCancelable(false);
		progress.show();
		
		if(!isTicket){
			// Looks up the platform's title divider by name; a 0 result means there is none and
			// the tint is skipped.
			int dividerId = mNewActivity.getResources().getIdentifier("titleDivider", "id", "android");
	        if (dividerId != 0) {
	           View divider = progress.findViewById(dividerId);
	           if(divider != null){
	        	 divider.setBackgroundColor(mNewActivity.getResources().getColor(R.color.light_grey));
	           }
	        }
			if(isSac){
				// On success the dialog closes, the chat returned by the server opens with a
				// clear-top intent and this screen finishes.
				ChannelManager.getInstance().createSAC(
						mNewActivity.getIdChannel(), 
						mNewActivity.getIdService(), 
						mNewActivity.getIdUser(), new Response.Listener<AbstractChat>(){

							@Override
							public void onResponse(AbstractChat response) {
								progress.dismiss();
								Intent intent = ContactChatViewer.createClearTopIntent(
										mNewActivity, response.getAccount(), response.getUser());
								mNewActivity.startActivity(intent);
								mNewActivity.finish();
							}
							
						}, genericErrorListener);
			}else{
				// The entity holds the current field values and is sent at once, with no schedule
				// time.
				ScheduleEntity entity = createServiceParameterObj();
				MyPushServicesHelper.requestService(entity,requestSuccessListener,genericErrorListener,null);
			}
		}else{
			// The ticket form is read by parameter type: TEXT gives the title, TEXT_AREA the
			// description, a single-selection list the ticket type and IMAGE the photos.
			Boolean isValid = true;
			ticketMedias = null;
			Long selectedType = null;
			String title = null;
			String description = null;
			HashMap<Long,View> dictionary = mNewActivity.getParametersDictionary();
			Set<Long> keySet = dictionary.keySet();
			for(Long id : keySet){
				// Keys below zero are skipped and never looked up as template parameters.
				if(id<0){
					continue;
				}
				ServiceTemplateParameterDto parameter = mNewActivity.getServiceTemplate(id);
				if(parameter != null){
					View element = dictionary.get(id);
					// If several parameters share a type, the one reached last in the map's
					// iteration order sets the value.
					if(parameter.getParametertypeid() == ServiceTemplateParameterDto.TemplateParameterTypeId.TEXT)
					{
						title = ((EditText) element).getText().toString();
					}
					else if(parameter.getParametertypeid() == ServiceTemplateParameterDto.TemplateParameterTypeId.TEXT_AREA)
					{
						description = ((TextView) element).getText().toString();
					}
					else if(parameter.getParametertypeid() == ServiceTemplateParameterDto.TemplateParameterTypeId.SINGLE_SELECTION_LIST)
					{
						ChannelServiceTemplateParameterValueArrayAdapter.KeyValue item = (ChannelServiceTemplateParameterValueArrayAdapter.KeyValue) ((Spinner) element).getSelectedItem();
						// The selected entry's key is parsed as a long; a key of 0 or less marks
						// the form invalid, which later shows ticketSelectTypeError.
						selectedType = Long.parseLong(item.key);
						if(selectedType <= 0){
							isValid = false;
						}
					}
					else if(parameter.getParametertypeid() == ServiceTemplateParameterDto.TemplateParameterTypeId.IMAGE)
					{
						// Encoding uses isValid as it stands when the image entry is reached and
						// needs between one and MAX_PHOTOS uris.
						if(isValid && uris.size() <= MAX_PHOTOS && uris.size() > 0){
							Boolean saved = true;
							ticketMedias = new String[uris.size()];
							int count = 0;
							for(Uri uri : this.uris){
								// Camera uris are file URIs and gallery uris are parsed from a
								// plain path, so getPath gives a file path in both cases.
								File imgFile = new File(uri.getPath());
								if(imgFile.exists()){
									// Each photo is decoded near MAX_WIDTH, compressed to JPEG at
									// quality 75 and base64 encoded.
									Bitmap myBitmap = decodeScaledBitmapFromSdCard(uri.getPath(),MAX_WIDTH,MAX_WIDTH);
									ByteArrayOutputStream baos = new ByteArrayOutputStream();  
									myBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos); 
									byte[] imageBytes = baos.toByteArray();
									String mediaSend = ImageConverter.encodeImageBase64(imageBytes);
									DebugLog.v("String 64 to send", "My Image Bytes " + mediaSend.getBytes().length);
									ticketMedias[count++] = mediaSend;
								}else{
									saved = false;
								}
							}
						}
					}
				}
			}
			
			// Only the selection-list check can clear isValid.
			if(isValid){
				Double longitude = longitutde;
				Double latit = latitude;
				
				if(longitude == 0){
				}
				if(latit == 0){
				}
				
				// Fields that were not found stay null, and both coordinates are 0 when no
				// location was picked.
				CreateTicketRequest ticket = new CreateTicketRequest(
						UserDbHelper.getUser().getId(), 
						selectedType, 
						title,
						description,
						TicketStatus.PENDING.getValue(),
						mNewActivity.getIdChannel(),
						mNewActivity.getIdService(),
						null,
						ticketMedias,
						latitude,
						longitutde);
				
				MyPushServicesHelper.requestServiceTicket(ticket,requestTicketSuccessListener,requestTicketFailListener,null);
			}else{
				// No request was sent, so the dialog is closed here and not by a callback.
				if(progress != null){
					progress.dismiss();
					progress = null;
				}
				Toast.makeText(mNewActivity, R.string.ticketSelectTypeError,Toast.LENGTH_LONG).show();
			}	
		}
	}
	
	/**
	 * Builds the schedule entity from the parameter fields
	 * @return the entity, or null if there is no parameter dictionary
	 */
	private ScheduleEntity createServiceParameterObj(){
		
		// Makes one ServiceParameterObj per dictionary key, with a value only for EditText views,
		// and stores the list both as objects and as JSON; getServiceParameters must return a
		// parameter for every key.
		HashMap<Long,View> dictionary = mNewActivity.getParametersDictionary();
		ScheduleEntity entity = new ScheduleEntity();
		
		if(dictionary != null){
			//Creates Arraylist of parameters
			List<ServiceParameterObj> parameters = new ArrayList<ServiceParameterObj>();
			entity.setChannelName(mNewActivity.getChannelName());
			entity.setServiceName(mNewActivity.getServiceName());
			
			for(Long id : dictionary.keySet()){
				ServiceParameterObj newObject = new ServiceParameterObj();
				newObject.parameterId = id;
				newObject.parameterName = mNewActivity.getServiceParameters(id).getName();
				
				View element = dictionary.get(id);
				if(element != null){
					if(element instanceof EditText){ 
						newObject.value = ((EditText)element).getText().toString();
					}		
				}			
				parameters.add(newObject);	
			} 
			
			//Add list to the schedule entity
			Gson gson = new Gson();
	
			entity.setChannelId(mNewActivity.getIdChannel());
			entity.setServiceId(mNewActivity.getIdService());
			entity.setParameters(parameters);
			// callBack later sends this JSON string in the schedule DTO.
			entity.setParametersString(gson.toJson(parameters));
			entity.setUserId(mNewActivity.getIdUser());
		}else{
			DebugLog.e("Test", "HashMap is null");
			// Returned null only when the activity has no dictionary.
			entity = null;
		}
		return entity;
	}
	
	/**
	 * Method that checks changes on the Text Edit, enables the buttons when a field has content
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Enables both buttons once any EditText holds text; nothing here disables them, so
		// clearing the fields leaves them enabled.
		if(mNewActivity.getParametersDictionary() != null){
			for(View entry : mNewActivity.getParametersDictionary().values()){
				if(entry instanceof EditText){
					String text = ((EditText)entry).getText().toString();
					if(!text.equals("")){
						mNewActivity.getScheduleButton().setEnabled(true);
						mNewActivity.getRequestButton().setEnabled(true);
					}
				}
			}
			// Outside ticket mode any text change enables scheduling, even when all fields are
			// empty.
			if(!isTicket){
				mNewActivity.getScheduleButton().setEnabled(true);
			}			
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Place holder
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Place holder
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
	   // The cast assumes every spinner using this listener has this adapter type; the choice is
	   // only logged.
	   ChannelServiceTemplateParameterValueArrayAdapter adapter = (ChannelServiceTemplateParameterValueArrayAdapter) parent.getAdapter();
       DebugLog.v(TAG, "Entry=" + adapter.getEntry(position));
       DebugLog.v(TAG, "EntryValue=" + adapter.getEntryValue(position));
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Place holder
	}
	
	public boolean isTicket() {
		return isTicket;
	}

	public void setIsTicket(boolean isTicket) {
		this.isTicket = isTicket;
	}
	
	public boolean isSac() {
		return isSac;
	}

	public void setIsSac(boolean isSac) {
		this.isSac = isSac;
	}
	
	/* ################################################################
	 * 				Functions that handle the images
	 ################################################################ */
	/**
	 * Called from Activity if result from camera was received
	 * Saves the photo to be sent and format into RelativeLayout
	 */
	public void savePhotosToSendFromCamera(){
		// Builds a thumbnail for the captured file; if the file does not exist, nothing is added
		// and no message is shown.
		if (fileUri != null){
			
			File imgFile = new  File(fileUri.getPath());

			if(imgFile.exists()){
				// Decoded near the thumbnail bound, not at full size.
				Bitmap myBitmap = decodeScaledBitmapFromSdCard(imgFile.getAbsolutePath(), MAX_PIXELS_THUMBNAILS, MAX_PIXELS_THUMBNAILS);
				LayoutInflater inflater = (LayoutInflater) mNewActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.one_photo_holder_layout, null);

				RelativeLayout onePhotoHolder = (RelativeLayout) view.findViewById(R.id.onPhotoHolder);
				RelativeLayout thePhotoHolder = (RelativeLayout) view.findViewById(R.id.thePhotoHolder);

				ImageView myImage = new ImageView(mNewActivity);
				ImageView closeImage = new ImageView(mNewActivity);

				closeImage.setImageResource(R.drawable.close_black);
				myImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myImage.setImageBitmap(myBitmap);

				ActionBar.LayoutParams params = new ActionBar.LayoutParams(mNewActivity.photosHolder.getId());
				ActionBar.LayoutParams paramsCloseButton = new ActionBar.LayoutParams(mNewActivity.photosHolder.getId());

				myImage.setLayoutParams(params);
				closeImage.setLayoutParams(paramsCloseButton);
				thePhotoHolder.setLayoutParams(params);

				float scale = mNewActivity.getResources().getDisplayMetrics().density;
				// Turns dp into pixels: at density 2.0, 70 * 2 + 0.5 = 140.5 gives 140 px, and the
				// close icon's 15 dp gives 30 px.
				int pixels = (int) (70 * scale + 0.5f);
				myImage.getLayoutParams().height = pixels;
				myImage.getLayoutParams().width = pixels;

				int pixelsReduce = (int) (15 * scale + 0.5f);
				closeImage.getLayoutParams().height = pixelsReduce;
				closeImage.getLayoutParams().width = pixelsReduce;

				// The thumbnail, not the close icon, gets the click, and onClick then asks whether
				// to delete the photo.
				myImage.setOnClickListener(this);
				// The id comes from a counter that only grows, so a removed photo's id is not
				// reused. uris.add comes last so the insert index is the count before this photo.
				int photoId = nextPhotoId++;
				myImage.setId(photoId);

				onePhotoHolder.addView(myImage);
				onePhotoHolder.addView(closeImage);
				
				hashOfImage.put(photoId, myImage);
				hashOfUris.put(photoId, fileUri);
				photoHolders.put(photoId, thePhotoHolder);
				mNewActivity.photosHolder.addView(thePhotoHolder,uris.size());

				uris.add(fileUri);
			}
		}else{
			// A null fileUri means there is no capture target, so an error toast is shown.
			Toast.makeText(mNewActivity, R.string.load_photo_error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called from Activity if canceled was selected on camera
	 */
	public void takePhotoCancelled(){

	}

	/**
	 * @return the uris
	 */
	public List<Uri> getUris() {
		return uris;
	}

	/**
	 * @param uris the uris to set
	 */
	public void setUris(List<Uri> uris) {
		this.uris = uris;
	}

	/*################################################################
	 * 				Location
	 ################################################################*/

	public void googleMapsData(Intent data){
		// Missing extras give 0 for the coordinates and null for the address.
		longitutde = data.getDoubleExtra("selectedLongitude", 0);
		latitude = data.getDoubleExtra("selectedLatitude", 0);
		adress = data.getStringExtra("address");
		
		// The address is shown if present; otherwise coordinates are shown only when both are
		// nonzero, and else the text stays as it was.
		if(adress != null){
			mNewActivity.addressTextView.setText(adress);
		}else if(latitude != 0 && longitutde != 0){
			String lat = mNewActivity.getString(R.string.latitude);
			String lngi = mNewActivity.getString(R.string.longitude);
			mNewActivity.addressTextView.setText(lat+": "+latitude+" "+lngi+": "+longitutde);
		}
	}
	
	/*################################################################
	 * 				Load Images from Gallery
	 ################################################################*/
	
	/**
	 * Saves the photo to be sent and format into RelativeLayout
	 * Called from Activity if result from gallery was received
	 * @param data
	 */
	public void savePhotosToSendFromGallery(Intent data){
		// Adds a thumbnail for a gallery pick without checking the file, unlike the camera and
		// putImages paths.
		LayoutInflater inflater = (LayoutInflater) mNewActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.one_photo_holder_layout, null);
		
		RelativeLayout onePhotoHolder = (RelativeLayout) view.findViewById(R.id.onPhotoHolder);
		RelativeLayout thePhotoHolder = (RelativeLayout) view.findViewById(R.id.thePhotoHolder);
		
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// Get the cursor
		Cursor cursor = mNewActivity.getContentResolver().query(selectedImage,filePathColumn, null, null, null);
		// Move to first row
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		// The plain path is parsed as a Uri so that getPath later returns it when the ticket is
		// encoded.
		Uri picturePathUri = Uri.parse(picturePath);
		cursor.close();
		
		ImageView imageView = new ImageView(mNewActivity);
		ImageView closeImage = new ImageView(mNewActivity);
		
		closeImage.setImageResource(R.drawable.close_black);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();  
		opt.inJustDecodeBounds = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;  
		opt.inDither = true;  
		
		Bitmap bitmap  = decodeScaledBitmapFromSdCard(picturePath, MAX_PIXELS_THUMBNAILS, MAX_PIXELS_THUMBNAILS); 
		imageView.setImageBitmap(bitmap);
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(mNewActivity.photosHolder.getId());
		ActionBar.LayoutParams paramsCloseButton = new ActionBar.LayoutParams(mNewActivity.photosHolder.getId());

		imageView.setLayoutParams(params);
		closeImage.setLayoutParams(paramsCloseButton);
		
		float scale = mNewActivity.getResources().getDisplayMetrics().density;
		int pixels = (int) (70 * scale + 0.5f);
		imageView.getLayoutParams().height = pixels;
		imageView.getLayoutParams().width = pixels;
		
		int pixelsReduce = (int) (15 * scale + 0.5f);
		closeImage.getLayoutParams().height = pixelsReduce;
		closeImage.getLayoutParams().width = pixelsReduce;

		imageView.setOnClickListener(this);
		// Uses the same id counter as the camera path, so ids stay distinct across both sources.
		int photoId = nextPhotoId++;
		imageView.setId(photoId);

		onePhotoHolder.addView(imageView);
		onePhotoHolder.addView(closeImage);
		
		hashOfImage.put(photoId, imageView);
		hashOfUris.put(photoId, picturePathUri);
		photoHolders.put(photoId, thePhotoHolder);
		// Index uris.size() places the new holder after the existing photos, since uris.add comes
		// after.
		mNewActivity.photosHolder.addView(thePhotoHolder,uris.size());

		uris.add(picturePathUri);
	}
	
	/**
	 * Helper method to decode a scaled-down bitmap from a file
	 * @param filePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeScaledBitmapFromSdCard(String filePath, int reqWidth, int reqHeight) {
	    // Decodes twice: the first pass only reads the image size into options without loading
	    // pixels, the second decodes using the sample size worked out from it.
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filePath, options);
	    
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    options.inJustDecodeBounds = false;
	    // BitmapFactory returns null if the file cannot be decoded.
	    return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * Helper method to scale bitmap Images
	 * Calculates the sample size for decoding
	 * @param reqWidth
	 * @param reqHeight
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Each side's ratio is rounded and the smaller one is used, so images within both bounds
	    // keep 1; for example 3264x2448 against 1000 gives round(3.264)=3 and round(2.448)=2, so
	    // 2, about 1632x1224.
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = Math.round((float)height / (float)reqHeight);
	        final int halfWidth = Math.round((float)width / (float)reqWidth);

	        inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
	    }
	    return inSampleSize;
	}
	
	
	/*################################################################
	 * 				CallBack Methods
	 ################################################################*/
	
	Response.Listener<JSONObject> requestSuccessListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if(progress != null){
				progress.dismiss();
				progress = null;
			}
			Intent intent = ChannelActivity.getActivityIntent(mNewActivity, mNewActivity.getChannelName(), 
					mNewActivity.getIdChannel());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mNewActivity.startActivity(intent);
			mNewActivity.finish();	
		}
	};
	
	/**
	 * For each returned schedule, a fresh entity is built from the current fields and saved with
	 * the server's hour, minute and id; lastSync is set to now when the entity says it should
	 * already have run today. An empty list leaves the screen as it is.
	 */
	Response.Listener<ArrayList<ScheduleServiceDTO>> successScheduleListener = new Response.Listener<ArrayList<ScheduleServiceDTO>>() {
		@Override
		public void onResponse(ArrayList<ScheduleServiceDTO> response) {
			for(ScheduleServiceDTO curr : response){
				ScheduleEntity entity = createServiceParameterObj();
				
				entity.setHours(curr.getScheduledHour().intValue());
				entity.setMinutes(curr.getScheduledMinute().intValue());
				entity.setScheduleId(curr.getId().intValue());
				entity.setLastSync(entity.shouldHaveSyncedToday() ? new Date() : null);
				
				ScheduleDbHelper.createOrUpdate(entity);
				pickerConfirmed = false;
				Intent intent = ChannelActivity.getActivityIntent(mNewActivity, mNewActivity.getChannelName(), 
						mNewActivity.getIdChannel());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mNewActivity.startActivity(intent);
				mNewActivity.finish();
			}
		}
	};
	
	/**
	 * Closes the schedule dialog and shows the server error in an alert.
	 */
	AuthErrorListener errorScheduleListener = new AuthErrorListener() {

		@Override
		public void onAuthErrorResponse(VolleyError error) {
			dismissScheduleProgress();
			CustomAlertDialog.build(mNewActivity, R.string.alert_title, error).show();
		}
	};
	/**
	 * Runs only while pickerConfirmed is set; it builds a one-element list from the entity's JSON
	 * and the chosen time, sends it, then closes the dialog right away without waiting for the
	 * response.
	 */
	public TimePickerDialog.OnTimeSetListener callBack =  new TimePickerDialog.OnTimeSetListener(){

		@Override
		public void onTimeSet(TimePicker view, int hours, int minutes) {
			if(pickerConfirmed){
				dismissScheduleProgress();
				showScheduleProgress(R.string.schedule_loading);
				ScheduleEntity entity = createServiceParameterObj();
				
				ScheduleServiceDTO dto = new ScheduleServiceDTO(UserDbHelper.getUser().getId(), 
						mNewActivity.getIdChannel(), mNewActivity.getIdService(), 
						entity.getParametersString(), (long) hours, (long) minutes, 0L, null, null);
				
				ArrayList<ScheduleServiceDTO> dtos = new ArrayList<ScheduleServiceDTO>();
				dtos.add(dto);
				
				MyPushServicesHelper.scheduleRequest(dtos, successScheduleListener, errorScheduleListener, new Object());
				pickerConfirmed = false;
				dismissScheduleProgress();
			}
		}
	};
	
	/**
	 * Shared by the immediate and SAC requests; it closes the send dialog and shows the error.
	 */
	AuthErrorListener genericErrorListener = new AuthErrorListener() {
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			if(progress != null){
				progress.dismiss();
				progress = null;
			}
			CustomAlertDialog.build(mNewActivity, R.string.alert_title, error).show();
		}
	};
	
	/**
	 * Shows a fixed ticket error toast, not the server's message.
	 */
	AuthErrorListener requestTicketFailListener = new AuthErrorListener() {

		@Override
		public void onAuthErrorResponse(VolleyError error) {
			if(progress != null){
				progress.dismiss();
				progress = null;
			}
			Toast.makeText(mNewActivity, R.string.service_ticket_error,Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Shows a success toast, then returns to the channel screen with clear-top and finishes this
	 * one.
	 */
	Response.Listener<JSONObject> requestTicketSuccessListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if(progress != null){
				progress.dismiss();
				progress = null;
			}
			Toast.makeText(mNewActivity, R.string.ticketSuccess,Toast.LENGTH_LONG).show();
			Intent intent = ChannelActivity.getActivityIntent(mNewActivity, mNewActivity.getChannelName(), 
					mNewActivity.getIdChannel());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mNewActivity.startActivity(intent);
			mNewActivity.finish();
		}
	};

	/**
	 * @return the hashOfImage
	 */
	public HashMap<Integer, ImageView> getHashOfImage() {
		return hashOfImage;
	}

	/**
	 * @param hashOfImage the hashOfImage to set
	 */
	public void setHashOfImage(HashMap<Integer, ImageView> hashOfImage) {
		this.hashOfImage = hashOfImage;
	}
	
	/**
	 * In ticket mode leaving needs confirmation; otherwise the screen finishes at once.
	 */
	public void cancelActivity(){
		if(isTicket){
			DialogInterface.OnClickListener possitiveAnswer = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mNewActivity.finish();
				}
			};
			new MyPushAlertDialog(mNewActivity, possitiveAnswer , null).showWarning
			(R.string.quit_parameters_activity, R.string.alert_title);	
		}else{
			mNewActivity.finish();
		}
	}

	/**
	 * Rebuilds thumbnails from the activity's uriStrings into a new uris list; existing map
	 * entries are kept, and each missing file shows a toast and is skipped.
	 */
	public void putImages() {
		uris = new ArrayList<Uri>();

		for(String fileString : mNewActivity.uriStrings){

			File imgFile = new  File(fileString);

			if(imgFile.exists()){
				Bitmap myBitmap = decodeScaledBitmapFromSdCard(imgFile.getAbsolutePath(), MAX_PIXELS_THUMBNAILS, MAX_PIXELS_THUMBNAILS);
				LayoutInflater inflater = (LayoutInflater) mNewActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.one_photo_holder_layout, null);

				RelativeLayout onePhotoHolder = (RelativeLayout) view.findViewById(R.id.onPhotoHolder);
				RelativeLayout thePhotoHolder = (RelativeLayout) view.findViewById(R.id.thePhotoHolder);

				ImageView myImage = new ImageView(mNewActivity);
				ImageView closeImage = new ImageView(mNewActivity);

				closeImage.setImageResource(R.drawable.close_black);
				myImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myImage.setImageBitmap(myBitmap);

				ActionBar.LayoutParams params = new ActionBar.LayoutParams(mNewActivity.photosHolder.getId());
				ActionBar.LayoutParams paramsCloseButton = new ActionBar.LayoutParams(mNewActivity.photosHolder.getId());

				myImage.setLayoutParams(params);
				closeImage.setLayoutParams(paramsCloseButton);
				thePhotoHolder.setLayoutParams(params);

				float scale = mNewActivity.getResources().getDisplayMetrics().density;
				int pixels = (int) (70 * scale + 0.5f);
				myImage.getLayoutParams().height = pixels;
				myImage.getLayoutParams().width = pixels;

				int pixelsReduce = (int) (15 * scale + 0.5f);
				closeImage.getLayoutParams().height = pixelsReduce;
				closeImage.getLayoutParams().width = pixelsReduce;

				myImage.setOnClickListener(this);
				int photoId = nextPhotoId++;
				myImage.setId(photoId);

				onePhotoHolder.addView(myImage);
				onePhotoHolder.addView(closeImage);

				// Stored as a file URI so getPath returns the same path when the ticket is
				// encoded.
				Uri restoredUri = Uri.fromFile(imgFile);
				hashOfImage.put(photoId, myImage);
				hashOfUris.put(photoId, restoredUri);
				photoHolders.put(photoId, thePhotoHolder);
				mNewActivity.photosHolder.addView(thePhotoHolder,uris.size());

				uris.add(restoredUri);
			}else{
				Toast.makeText(mNewActivity, R.string.load_photo_error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
