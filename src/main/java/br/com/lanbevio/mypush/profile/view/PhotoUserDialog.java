/*
 * Builds a dialog once, in the constructor, for choosing the avatar source. It inflates a menu
 * with three icon labels (camera, gallery and remove) drawn in the FontAwesome font from the app
 * assets. All three labels share one PhotoUserDialogController, which is given this dialog and the
 * caller's listener. sohwDialog shows the same dialog each time and tints its title divider, and
 * dismissDialog closes it.
 */
package br.com.lanbevio.mypush.profile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.controller.PhotoUserDialogController;

public class PhotoUserDialog {
	
	 public Activity activity;
	 public AlertDialog dialog;
	 public PhotoUserDialogResult listener;
	 public AlertDialog.Builder builder;
	 public PhotoUserDialogController controller;
	 
	 public TextView camera;
	 public TextView remove;
	 public TextView galery;
	 
	 public PhotoUserDialog(Activity activity, PhotoUserDialogResult listener) {
		 	this.activity =  activity;
		    this.listener = listener;
		    builder =  new AlertDialog.Builder(activity);
		    builder.setTitle(R.string.dialog_select_avatar).setNegativeButton(
				R.string.cancel, null);
		    LayoutInflater inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.profile_user_photo_menu, null);
			// initView must run before setController, because the controller's click handling is
			// attached to the views that initView assigns.
			initView(view);
			setController();
			builder.setView(view);
			dialog = builder.create();
	 }
	 
	 
	 private void initView(View view ) {
		 	// createFromAsset fails with a runtime exception if the font file is not among the app
		 	// assets.
		 	Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
		    camera = (TextView) view.findViewById(R.id.cameraButton);
			camera.setTypeface(tf);
			
			galery = (TextView) view.findViewById(R.id.galery);
			galery.setTypeface(tf);
		    
			remove = (TextView) view.findViewById(R.id.removeButton);
			remove.setTypeface(tf);
	 }
	 
	 private void setController() {
		 controller = new PhotoUserDialogController(activity, this, listener);
		 galery.setOnClickListener(controller);
		 camera.setOnClickListener(controller);
		 remove.setOnClickListener(controller);
	 }
	 
	 public void sohwDialog(){
		// The dialog built in the constructor is shown each time, so its content view is attached
		// only once and dismissDialog closes the one currently shown.
		dialog.show();
		
		View view = null;
		// The same divider lookup as other screens. getIdentifier returns 0 when the id is absent,
		// and the view may not exist, so both checks guard the tint.
		int dividerId = activity.getResources().getIdentifier("titleDivider",	"id", "android");
		if (dividerId != 0) {
			view = dialog.findViewById(dividerId);
		}
		if (view != null) {
			view.setBackgroundColor(activity.getResources().getColor(R.color.light_grey));
		}
	}
		 
	 public void dismissDialog() {
		 dialog.dismiss();
	 }
	 
	 /**
	  * Callback type passed to the controller, with one method for reverting to the default photo
	  * and one for receiving an image Uri.
	  */
	 public interface PhotoUserDialogResult {
			public void setDefaultPhotoProfile();
			public void setPromisseUri(Uri promisseUri);
	 }
}
