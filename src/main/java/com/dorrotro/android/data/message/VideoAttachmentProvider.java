/*
 * Describes video attachments to the attachment pipeline. It accepts three video MIME types and
 * maps each to a file extension, and it allows sending only files under 10 MiB. Pre-processing is
 * requested for every file, and both pre- and post-processing build a micro thumbnail from the
 * source video as the preview. The video itself is passed on under its source path with its MIME
 * type unchanged.
 */
package com.dorrotro.android.data.message;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Debug;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.dorrotro.androiddev.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoAttachmentProvider extends AttachmentTypeProvider {

    private final static String TAG = "VideoAttachmentProvider";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; canSend accepts only sizes strictly below this.
     */
    private static final long MAX_VIDEO_FILE_SIZE = 10 * 1024 * 1024;
    private static final String PATH_VIDEO = "/MyPushVideos";
    private static final String PATH_VIDEO_PREVIEW = "/MyPushVideos/Preview";
    private static final int PREVIEW_IMAGE_QUALITY = 80;
    private static final long MAX_VIDEO_FREE_MEMORY_FRACTION = 5;
    private static final Float PREVIEW_IMAGE_SIZE = 50f;

    /**
     * Keys match exactly, so "video/MP4" is unknown to accept, and getFileExtension returns null
     * for it.
     */
    private static final Map<String, String> videoMimeTypes = new HashMap<String, String>() {{
        put("video/3gpp", "3gp");
        put("video/mp4", "mp4");
        put("video/webm", "webm");
    }};

    @Override
    public String getPath() {
        return PATH_VIDEO;
    }

    @Override
    public String getPreviewPath() {
        return PATH_VIDEO_PREVIEW;
    }


    /**
     * @return whether the mime type is a supported video type
     */
    @Override
    public boolean accept(String mimeType) {
        // Null and empty strings are rejected before the map lookup.
        if (TextUtils.isEmpty(mimeType))
            return false;
        return videoMimeTypes.containsKey(mimeType);
    }

    /**
     * @return file extension by its mime type
     */
    @Override
    public String getFileExtension(final String mimeType) {
        return videoMimeTypes.get(mimeType);
    }

    /**
     * @return message associated with video mime type
     */
    @Override
    public String getMimeTypeMessage(final Context context) {
        return context.getString(R.string.attached_sent_video);
    }

    /**
     * @return message associated with video compat mime type
     */
    @Override
    public String getCompatMimeTypeMessage(final Context context) {
        return context.getString(R.string.attached_compat_sent_video);
    }

    @Override
    public boolean canSend(final Context context, final long fileSize) {
        // Available system memory and this process's memory use are gathered only for logging; the
        // result depends on fileSize alone.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMem = mi.availMem;

        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Debug.MemoryInfo totals are in kilobytes, so dividing by 1024.0 gives megabytes with two
        // decimals.
        String memMessage = String.format(
                "Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                memoryInfo.getTotalPss() / 1024.0,
                memoryInfo.getTotalPrivateDirty() / 1024.0,
                memoryInfo.getTotalSharedDirty() / 1024.0
        );

        // Integer division truncates, e.g. a 5,500,000-byte file logs as 5Mb.
        Log.e(TAG, "Avaliable memory for image process: " + (availableMem / 1048576L) + "Mb");
        Log.e(TAG, "File size: " + (fileSize / 1048576L) + "Mb");
        Log.e(TAG, "Memory info: " + memMessage);

        // A file of exactly 10,485,760 bytes returns false.
        return fileSize < MAX_VIDEO_FILE_SIZE;
    }

    @Override
    public boolean needPreProcess(long fileSize) {
        // Returned for every size, so preProcessFile runs for each video.
        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public ProcessedFilesResult preProcessFile(final Context context, final File src,
                                               final File videoDestinationFile, final File previewFile) throws Exception {
        // The thumbnail may be null if no frame can be decoded; then no preview is written and the
        // result carries an empty preview path.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(src.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
        if (thumb != null)
            saveImage(previewFile, thumb, PREVIEW_IMAGE_QUALITY);
        // The source path is returned as the processed file, so the video is sent without
        // re-encoding.
        return new ProcessedFilesResult(src.getAbsolutePath(), thumb != null ? previewFile.getAbsolutePath() : "");
    }

    @Override
    public String getProcessedMimeType(String srcMimeType) {
        return srcMimeType;
    }

    @Override
    public String getPreviewMimeType(String srcMimeType) {
        // Reported for every source type, since the preview is always a still image built from a
        // thumbnail.
        return "image/jpeg";
    }

    @Override
    @SuppressLint("NewApi")
    public void postProcessFile(final Context context, final File src, final File previewFile) {
        // Any exception from saveImage is caught and dropped, so this call never reports failure
        // to its caller.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(src.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
        try {
            saveImage(previewFile, thumb, PREVIEW_IMAGE_QUALITY);
        } catch (Exception e) {}
    }
}
