package com.dorrotro.android.data.message;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.utils.image.ResizeImageTransformation;
import com.dorrotro.android.utils.BlurTransformation;
import com.dorrotro.androiddev.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Image attach provider class
 */
public class ImageAttachmentProvider extends AttachmentTypeProvider {

    private static final long MAX_IMAGE_FILE_SIZE = 5*1024*1024; // 5Mb MAX source photofile
    private static final long MAX_IMAGE_FREE_MEMORY_FRACTION = 5; // Use 1/5 of free memory for temp images
    private static final Float MAX_IMAGE_SIZE = 1024f; // Max width and height images in pixels
    private static final Float PREVIEW_IMAGE_SIZE = 50f;    // Resize preview image to 50px
    private static final String PATH_IMAGE = "/MyPushImages";
    private static final String PATH_IMAGE_PREVIEW = "/MyPushImages/Preview";
    private static final int RESIZED_IMAGE_QUALITY = 100;   // Resized images - 100% quality
    private static final int PREVIEW_IMAGE_QUALITY = 80;   // Preview images - 80% quality
    private static final String TAG = "ImageAttachmentProvider";
    private static final Map<String,String> imageMimeTypes = new HashMap<String,String>() {{
        put("image/jpeg", "jpg");    // JPG
        // The non-standard "image/jpg" is kept as an alias of "image/jpeg" and gets the same
        // extension.
        put("image/jpg", "jpg");    // JPG
        put("image/png", "png");    // PNG
        put("image/gif", "gif");    // GIF
    }};

    @Override
    public String getPath() {
        return PATH_IMAGE;
    }

    @Override
    public String getPreviewPath() {
        return PATH_IMAGE_PREVIEW;
    }

    /**
     * Check - support this mime type or not
     *
     * @param mimeType mime type
     * @return supported or not
     */
    @Override
    public boolean accept(String mimeType) {
        return (!TextUtils.isEmpty(mimeType) && imageMimeTypes.containsKey(mimeType));
    }

    @Override
    public String getFileExtension(String mimeType) {
        // A type not in the map gives null here.
        return imageMimeTypes.get(mimeType);
    }

    /**
     * @param context any context
     * @return default send file message text
     */
    @Override
    public String getMimeTypeMessage(Context context) {
        return context.getString(R.string.attached_sent_image);
    }

    /**
     * @param context any context
     * @return default incoming send file message text
     */
    @Override
    public String getCompatMimeTypeMessage(Context context) {
        return context.getString(R.string.attached_compat_sent_image);
    }

    /**
     * Check file can be sent or not, based on it size and available memory
     *
     * @param context any context
     * @param fileSize file size
     * @return can send
     */
    @Override
    public boolean canSend(Context context, long fileSize) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // Limit max photo file size, usable free memory can be less than it
        long availableMem = mi.availMem;
        Log.d(TAG, "Avaliable memory for image process: "+availableMem/(1024*1024)+"Mb");
        // Same rule as for documents: the 5 MiB floor always allows smaller photos. Above it, the
        // limit is a fifth of free memory, so 50 MiB free gives 10 MiB.
        return fileSize < Math.max(MAX_IMAGE_FILE_SIZE, availableMem / MAX_IMAGE_FREE_MEMORY_FRACTION);
    }

    @Override
    public boolean needPreProcess(long ofFileSize) {
        // Always true, so every accepted image is decoded and saved again, even a small one.
        return true;
    }

    /**
     * Pre-process file before send
     *
     * @param context any context
     * @param sourceFile socurce file
     * @param destFile destination file
     * @param previewFile preview file
     * @return preprocessed files
     */
    @Override
    public ProcessedFilesResult preProcessFile(Context context, File sourceFile, File destFile, File previewFile) throws Exception {
        // Check image size (dimensions)
        Bitmap bitmap = Picasso.with(context)
                .load(sourceFile)
                .priority(Picasso.Priority.HIGH)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .get();

        // The Float limits are unboxed for this comparison. An image of exactly 1024 px on both
        // sides is kept at its size.
        boolean needResize = bitmap.getWidth()>MAX_IMAGE_SIZE || bitmap.getHeight()>MAX_IMAGE_SIZE;
        if (needResize) {
            Log.d(TAG, "Image too large: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            bitmap = new ResizeImageTransformation(MAX_IMAGE_SIZE, false).transform(bitmap);
            // Both branches write destFile at quality 100, so the sent file is always a re-saved
            // copy, never the source itself.
            saveImage(destFile, bitmap, RESIZED_IMAGE_QUALITY);
            Log.d(TAG, "Image resized to: " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + destFile.length() / 1024 + "Kb");
        } else {
            saveImage(destFile, bitmap, RESIZED_IMAGE_QUALITY);
        }

        // Preview image create
        bitmap = new ResizeImageTransformation(PREVIEW_IMAGE_SIZE).transform(bitmap);
        // The preview is cut from the bitmap after destFile has been saved, so shrinking and
        // blurring never touch the sent image. It starts from the at most 1024 px copy, not the
        // original.
        bitmap = new BlurTransformation(context).transform(bitmap);
        saveImage(previewFile, bitmap, PREVIEW_IMAGE_QUALITY);

        return new ProcessedFilesResult(destFile.getAbsolutePath(), previewFile.getAbsolutePath());
    }

    /**
     * @param ofMimeType source file mimetype
     * @return processed file mimetype
     */
    @Override
    public String getProcessedMimeType(String ofMimeType) {
        // Reported as image/jpeg whatever the source type, PNG and GIF included.
        return "image/jpeg";
    }

    /**
     * @param ofMimeType souce file mimetype
     * @return preview file mimetype
     */
    @Override
    public String getPreviewMimeType(String ofMimeType) {
        return "image/jpeg";
    }

    @Override
    public void postProcessFile(Context context, File processedFile, File previewFile) {}
}
