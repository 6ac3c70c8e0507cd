/*
 * Handles clicks in an options dialog. The clicked view's tag chooses which capture or pick
 * activity to launch, and the dialog is dismissed after every click. Camera capture creates a
 * target file, exposes it through a FileProvider content URI, and grants read and write on it to
 * each activity that can handle the intent. It returns that URI so the listener can keep it until
 * the result comes back. The other dispatch methods open the gallery, a file picker, contacts or a
 * map screen, each with a request code that the hosting activity's onActivityResult must match.
 */
package br.com.lanbevio.mypush.chat.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.view.OptionsDialogChooser;
import br.com.lanbevio.mypush.maps.MapsActivity;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.util.FileProviderUtil;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OptionsDialogChooserController implements View.OnClickListener {

    public static final String TAG = "OptionsDialogChooserController";

    /**
     * Request codes passed to startActivityForResult; the album selector below uses 2000 instead
     * of one of these.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int REQUEST_IMAGE_FROM_GALERY = 2;
    public static final int RESPONSE_REMOVE_IMAGE = 3;
    public static final int REQUEST_VIDEO_CAPTURE = 4;
    public static final int REQUEST_GALLERY_PICK = 5;
    /**
     * This and REQUEST_AUDIO_PICK share the value 6, so a result with code 6 may come from either
     * the file picker or the audio picker.
     */
    public static final int REQUEST_PICKFILE_CODE = 6;
    public static final int REQUEST_AUDIO_PICK = 6;
    public static final int REQUEST_CONTACT_PICK = 7;
    public static final int REQUEST_LOCATION_PICK = 8;

    public Activity activity;
    public OptionsDialogChooser.OptionsDialogChooserResult listener;
    public OptionsDialogChooser optionsDialogChooser;

    /**
     * All three are used by onClick: activity starts intents, listener receives URIs and the
     * remove action, and the dialog is dismissed.
     */
    public OptionsDialogChooserController(Activity activity,OptionsDialogChooser optionsDialogChooser, OptionsDialogChooser.OptionsDialogChooserResult listener) {
        this.listener = listener;
        this.optionsDialogChooser = optionsDialogChooser;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the item view id is handled; a click on any other view skips the switch but still
        // dismisses the dialog.
        switch (v.getId()) {
            case R.id.optionsItemDialog:
                // Tags are compared by reference, so the tag must be the same ActivatedItems
                // object that was set on the view.
                if(v.getTag() == OptionsDialogChooser.ActivatedItems.CAMERA_VIDEO_PICKER) {
                    // The stored URI is null when no camera app resolves or the target file could
                    // not be created.
                    listener.setPromisseUri(dispatchTakeVideoIntent(true));
                } else if(v.getTag() == OptionsDialogChooser.ActivatedItems.CAMERA_IMAGE_PICKER) {
                    listener.setPromisseUri(dispatchTakePictureIntent(true));
                }else if(v.getTag() == OptionsDialogChooser.ActivatedItems.GALLERY_PICKER) {
                    dispatchGetImageAndVideoFromGaleryIntent();
                } else if(v.getTag() == OptionsDialogChooser.ActivatedItems.AUDIO_PICKER) {
                    dispatchGetAudioFromGaleryIntent();
                } else if(v.getTag() == OptionsDialogChooser.ActivatedItems.FILE_PICKER) {
                    dispatchGetFileFromGaleryIntent();
                } else if(v.getTag() == OptionsDialogChooser.ActivatedItems.REMOVE) {
                    listener.setDefaultPhotoProfile();
                } else if(v.getTag() == OptionsDialogChooser.ActivatedItems.VIDEO_PICKER) {
                    dispatchGetVideoFromGaleryIntent();
                } else if(v.getTag() == OptionsDialogChooser.ActivatedItems.PICTURE_PICKER) {
                    dispatchGetPictureFromGaleryIntent();
                } else if(v.getTag() == OptionsDialogChooser.ActivatedItems.CONTACT_PICKER) {
                    dispatchGetContactFromContactIntent();
                } else if(v.getTag() == OptionsDialogChooser.ActivatedItems.LOCATION_PICKER) {
                    dispatchGetLocationFromMapIntent();
                }
                break;
        }
        // Runs after every click, whether or not a tag matched.
        optionsDialogChooser.dismissDialog();
    }

    /**
     * Returns the content URI the camera writes into, or null when no app handles capture, the
     * file cannot be created, or createFile is false. With false, no EXTRA_OUTPUT is set, so the
     * camera app returns its own small result in the intent.
     */
    public Uri dispatchTakePictureIntent(boolean createFile) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            if(createFile) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = FileProviderUtil.newMyPushImage();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority is the package name plus ".provider" and must match the
                    // FileProvider declared in the manifest, or getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(activity.getApplicationContext(),
                            activity.getApplicationContext().getPackageName() + ".provider",
                            photoFile);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Each camera app that can handle the intent is granted read and write on the
                    // URI, because it must write into a file this app owns.
                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    return photoURI;
                } else {
                    // When the file could not be created, nothing is launched and the method falls
                    // through to return null.
                    Toast.makeText(activity, R.string.take_picture_unable_start, Toast.LENGTH_SHORT).show();
                }
            } else {
                activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
        return null;
    }

    /**
     * Same flow as picture capture, but the URI comes from FileProviderUtil.getFileProviderUri and
     * the result arrives under REQUEST_VIDEO_CAPTURE.
     */
    public Uri dispatchTakeVideoIntent(boolean createFile) {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
            if(createFile) {
                // Create the File where the video should go
                File videoFile = null;
                try {
                    videoFile = FileProviderUtil.newMyPushVideo();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (videoFile != null) {

                    Uri videoURI = FileProviderUtil.getFileProviderUri(activity, videoFile);

                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
                    // Quality 0 asks for low quality, and the duration limit is in seconds, so
                    // recordings stop at 60 s.
                    takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);

                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(takeVideoIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, videoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    activity.startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
                    return videoURI;
                } else {
                    Toast.makeText(activity, R.string.take_video_unable_start, Toast.LENGTH_SHORT).show();
                }
            } else {
                activity.startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
            }
        }
        return null;
    }

    /**
     * Points Croperino at a timestamped .jpg under MyPush/Chat/Media/MyPushImages on external
     * storage, checks the storage permission, creates the directory and returns Croperino's temp
     * file.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        new CroperinoConfig("MYPUSH_" + System.currentTimeMillis() + ".jpg", "/MyPush/Chat/Media/MyPushImages/", Environment.getExternalStorageDirectory().getPath() + "/MyPush/Chat/Media/MyPushImages/");
        CroperinoFileUtil.verifyStoragePermissions(activity);
        CroperinoFileUtil.setupDirectory(activity);
        return CroperinoFileUtil.getmFileTemp();
    }

    /**
     * Like createImageFile, but for .mp4 under MyPushVideos, and it also checks camera permission.
     * Exceptions are printed and swallowed, so the method still returns whatever getmFileTemp
     * holds.
     */
    private File createVideoFile()
    {
        try {
            // Create a video file name
            String fileName = "MYPUSH_" + System.currentTimeMillis() + ".mp4";
            new CroperinoConfig(fileName, "/MyPush/Chat/Media/MyPushVideos/", Environment.getExternalStorageDirectory().getPath() + "/MyPush/Chat/Media/MyPushVideos/");
            CroperinoFileUtil.verifyStoragePermissions(activity);
            CroperinoFileUtil.verifyCameraPermissions(activity);
            CroperinoFileUtil.setupDirectory(activity);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return CroperinoFileUtil.getmFileTemp();
    }

    /**
     * The album selector lets the user pick up to five images; its result comes back under code
     * 2000.
     */
    public void dispatchGetPictureFromGaleryIntent() {
        Intent intent = new Intent(MyPushApplication.getAppContext(), AlbumSelectActivity.class);
        // Set limit on number of images that can be selected
        intent.putExtra("limit", 5);
        activity.startActivityForResult(intent, 2000);
    }

    /**
     * Single-file mode with directory creation off, starting at the root of external storage.
     */
    public void dispatchGetFileFromGaleryIntent() {
        Intent i = new Intent(activity, FilePickerActivity.class);

        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_FILE);

        // Configure initial directory by specifying a String.
        i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());

        activity.startActivityForResult(i, REQUEST_PICKFILE_CODE);
    }

    //Galeria (sem crop)
    public void dispatchGetImageAndVideoFromGaleryIntent() {
        Intent imageAndVideoPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setType clears the data URI set in the constructor, so the intent resolves by MIME type
        // alone.
        imageAndVideoPickIntent.setType("image/* video/*");
        if (imageAndVideoPickIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(imageAndVideoPickIntent, REQUEST_GALLERY_PICK);
        }
    }

    //Galeria (sem crop)
    public void dispatchGetVideoFromGaleryIntent() {
        // Shares REQUEST_GALLERY_PICK with the image-and-video picker, so both results reach the
        // same handling code.
        Intent videoPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        videoPickIntent.setType("video/*");
        if (videoPickIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(videoPickIntent, REQUEST_GALLERY_PICK);
        }
    }

    public void dispatchGetAudioFromGaleryIntent() {
        // Prefers picking from the audio media store; if no app resolves that, it falls back to
        // ACTION_GET_CONTENT for any audio type, which is started without a resolve check.
        Intent audioPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        if (audioPickIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(audioPickIntent, REQUEST_AUDIO_PICK);
        }
        else {
            audioPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            audioPickIntent.setType("audio/*");
            activity.startActivityForResult(audioPickIntent, REQUEST_AUDIO_PICK);
        }
    }

    public void dispatchGetContactFromContactIntent() {
        // The result carries the chosen contact's URI under REQUEST_CONTACT_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_CONTACT_PICK);
    }

    public void dispatchGetLocationFromMapIntent() {
        // Opens the in-app map screen with the marker drawable to show; the chosen place returns
        // under REQUEST_LOCATION_PICK.
        Intent mapIntent = new Intent(MyPushApplication.getAppContext(), MapsActivity.class);
        mapIntent.putExtra("markerResource", R.drawable.ic_nearme_place_bordered_small);
        activity.startActivityForResult(mapIntent, REQUEST_LOCATION_PICK);
    }
}
