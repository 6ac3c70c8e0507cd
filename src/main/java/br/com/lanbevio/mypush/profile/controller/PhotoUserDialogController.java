/*
 * Turns clicks in a photo or media options dialog into Android activity requests: camera capture
 * of an image or video, picking images, videos, audio or files, or resetting the profile photo.
 * onClick chooses the action by view id, and for the options item by its tag, then always
 * dismisses the dialog. Camera actions create a timestamped temporary file in the public Pictures
 * or Movies directory and pass its file Uri as EXTRA_OUTPUT. That Uri is also handed to the
 * listener through setPromisseUri. The activity receives each result under one of the request
 * codes declared here.
 */
package br.com.lanbevio.mypush.profile.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.view.OptionsDialogChooser;
import br.com.lanbevio.mypush.profile.view.PhotoUserDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoUserDialogController implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; gallery picks of image-and-video and of
	 * video alone both use 5.
	 */
	public static final int REQUEST_GALLERY_PICK = 5;
	public static final int REQUEST_AUDIO_PICK = 6;
	public static final int REQUEST_VIDEO_CAPTURE = 4;
	public static final int REQUEST_IMAGE_FROM_GALERY = 2;
	public static final int REQUEST_IMAGE_CAPTURE = 1;
	public static final int REQUEST_PICKFILE_CODE = 7;
	public static final int RESPONSE_REMOVE_IMAGE = 3;
	
	public PhotoUserDialog.PhotoUserDialogResult listener;
	public Activity activity;
	public PhotoUserDialog photoUserDialog;

	/**
	 * The activity starts every intent and shows the toasts; the listener receives photo outcomes.
	 */
	public PhotoUserDialogController(Activity activity, PhotoUserDialog photoUserDialog, PhotoUserDialog.PhotoUserDialogResult listener) {
		this.listener = listener;
		this.photoUserDialog = photoUserDialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cameraButton:
				// The Uri is null when no camera app resolves or the file could not be created.
				listener.setPromisseUri(dispatchTakePictureIntent(true));
				break;
			case R.id.galery:
				dispatchGetPictureFromGaleryIntent();
				break;
			case R.id.removeButton:
				listener.setDefaultPhotoProfile();
				break;
			case R.id.optionsItemDialog:
				// Tags are compared by reference with the ActivatedItems constants; an unmatched
				// tag starts nothing.
				if (v.getTag() == OptionsDialogChooser.ActivatedItems.CAMERA_VIDEO_PICKER) 
					listener.setPromisseUri(dispatchTakeVideoIntent(true));
				else if (v.getTag() == OptionsDialogChooser.ActivatedItems.CAMERA_IMAGE_PICKER) 
					listener.setPromisseUri(dispatchTakePictureIntent(true));
				else if (v.getTag() == OptionsDialogChooser.ActivatedItems.GALLERY_PICKER) 
					dispatchGetImageAndVideoFromGaleryIntent();
				else if (v.getTag() == OptionsDialogChooser.ActivatedItems.AUDIO_PICKER) 
					dispatchGetAudioFromGaleryIntent();
				else if (v.getTag() == OptionsDialogChooser.ActivatedItems.FILE_PICKER) 
					dispatchGetFileFromGaleryIntent();
				else if (v.getTag() == OptionsDialogChooser.ActivatedItems.REMOVE) 
					listener.setDefaultPhotoProfile();
				else if (v.getTag() == OptionsDialogChooser.ActivatedItems.VIDEO_PICKER) 
					dispatchGetVideoFromGaleryIntent();
				else if (v.getTag() == OptionsDialogChooser.ActivatedItems.PICTURE_PICKER) 
					dispatchGetPictureFromGaleryIntent();
				break;
		}
		// Runs after every click, including ids that match no case.
		photoUserDialog.dismissDialog();
	}
	/**
	 * Returns the output file Uri only when createFile is true, a camera app resolves and the file
	 * is created; in every other case it returns null, even when the camera was started.
	 */
	public Uri dispatchTakePictureIntent(boolean createFile) {
		Uri result = null;
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
			if(createFile) {
				// Create the File where the photo should go
				File photoFile = createImageFile();
				// Continue only if the File was successfully created
				if (photoFile != null) {
					result = Uri.fromFile(photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, result);
					activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
				} else {
					// With no file there is no output target, so the capture is not started and
					// the user is told.
					Toast.makeText(activity, R.string.take_picture_unable_start, Toast.LENGTH_SHORT).show();
				}
			}else {
				// No EXTRA_OUTPUT is set here, so no file Uri is returned to the caller.
				activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
		}
		return result;
	}

	public Uri dispatchTakeVideoIntent(boolean createFile) {
		Uri result = null;
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
			if(createFile) {
				File videoFile = createVideoFile();
				if(videoFile!=null){
					result = Uri.fromFile(videoFile);
					takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, result);
					// In MediaStore, a value of 1 requests high quality and 0 low quality.
					takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
					activity.startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
				}else{
					Toast.makeText(activity, R.string.take_video_unable_start, Toast.LENGTH_SHORT).show();
				}
			}else {
				activity.startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
			}
		}
		return result;
	}

	/**
	 * Builds a name from "MYPUSH_", a yyyyMMdd_HHmmss timestamp and a random part added by
	 * createTempFile, ending in .jpg.
	 */
	private File createImageFile() {
		File image = null;
		try {
			// Create an image file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			String imageFileName = "MYPUSH_" + timeStamp + "_";
			File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			image = File.createTempFile(imageFileName, /* prefix */
					".jpg", /* suffix */ storageDir /* directory */
			);
		} catch (Exception ignored) {}
		return image;
	}

	/**
	 * Same naming as createImageFile, but with .mp4 in the Movies directory; it returns null on
	 * any failure.
	 */
	private File createVideoFile() {
		File video = null;
		try {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			String videoFileName = "MYPUSH_" + timeStamp + "_";
			File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
			video = File.createTempFile(videoFileName,".mp4",storageDir);
		} catch (Exception ignored) {}
		return video;
	}

	public void dispatchGetPictureFromGaleryIntent() {
		Intent galeryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// When no app can handle the pick, nothing starts and no message is shown.
		if (galeryIntent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivityForResult(galeryIntent, REQUEST_IMAGE_FROM_GALERY);
		}
	}

	public void dispatchGetFileFromGaleryIntent() {
		Intent filePickIntent = new Intent(Intent.ACTION_GET_CONTENT);
		filePickIntent.setType("file/*");
		if (filePickIntent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivityForResult(filePickIntent,REQUEST_PICKFILE_CODE);
		}
	}

	public void dispatchGetImageAndVideoFromGaleryIntent() {
		Intent imageAndVideoPickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// setType clears the data Uri set in the constructor, so the intent carries only the MIME
		// types.
		imageAndVideoPickIntent.setType("image/* video/*");
		if (imageAndVideoPickIntent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivityForResult(imageAndVideoPickIntent,REQUEST_GALLERY_PICK);
		}
	}

	public void dispatchGetVideoFromGaleryIntent() {
		Intent videoPickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// This shares REQUEST_GALLERY_PICK with the combined image and video pick.
		videoPickIntent.setType("video/*");
		if (videoPickIntent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivityForResult(videoPickIntent,REQUEST_GALLERY_PICK);
		}
	}

	public void dispatchGetAudioFromGaleryIntent() {
		Intent audioPickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		// The result comes back under REQUEST_AUDIO_PICK; with no handling app, nothing happens.
		if (audioPickIntent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivityForResult(audioPickIntent,REQUEST_AUDIO_PICK);
		}
	}
}
