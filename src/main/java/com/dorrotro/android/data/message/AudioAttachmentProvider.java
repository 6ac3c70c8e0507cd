/*
 * Accepts only the audio MIME types in its map and stores files under /MyPushAudios with a Preview
 * subfolder. It never asks for preprocessing, and it allows files below the larger of a fixed 5 MB
 * or a fifth of currently available memory.
 */
package com.dorrotro.android.data.message;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorrotro.androiddev.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AudioAttachmentProvider extends AttachmentTypeProvider {
    private static final String TAG = "AudioAttachmentProvider";

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the lowest size limit canSend uses.
     */
    private static final long MAX_AUDIO_FILE_SIZE = 5 * 1024 * 1024;
    /**
     * Divisor applied to available memory in canSend.
     */
    private static final long MAX_AUDIO_FREE_MEMORY_FRACTION = 5;

    private static final String PATH_AUDIO = "/MyPushAudios";
    private static final String PATH_ADUIO_PREVIEW = PATH_AUDIO+"/Preview";

    /**
     * Maps MIME type to extension. The keys drive accept() and the values drive getFileExtension,
     * so adding an entry enables a type for both.
     */
    private static final Map<String, String> audioMimeTypes;

    @Override
    public String getPath() {
        return PATH_AUDIO;
    }
    @Override
    public String getPreviewPath() {
        return PATH_ADUIO_PREVIEW;
    }

    static {
        audioMimeTypes = new HashMap<String, String>()
        {
            {
                put("audio/mpeg3", "mp3");
                put("audio/mpeg", "mp3");
                put("audio/x-mpeg-3", "mp3");
                put("audio/wav", "wav");
                put("audio/mp4", "m4a");
                put("application/ogg", "ogg");
                put("audio/aac", "aac");
            }
        };
    }

    @Override
    public boolean accept(String mimeType) {
        // A null or empty MIME type is rejected before the map lookup.
        return !TextUtils.isEmpty(mimeType) ? audioMimeTypes.containsKey(mimeType) : false;
    }
    @Override
    public String getFileExtension(String mimeType) {
        // Returns null for types not in the map.
        return audioMimeTypes.get(mimeType);
    }
    @Override
    public String getMimeTypeMessage(Context context) {
        return context.getString(R.string.attached_sent_audio);
    }
    @Override
    public String getCompatMimeTypeMessage(Context context) {
        return context.getString(R.string.attached_compat_sent_audio);
    }
    @Override
    public boolean canSend(Context context, long fileSize) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMem = mi.availMem;
        long bytesPerMb = 1024*1024;

        Log.d(TAG, "Avaliable memory for audio process: "+availableMem/bytesPerMb+"Mb");
        // The limit is max(5 MB, availMem / 5). For example, with 100 MB available the limit is 20
        // MB, and with 10 MB available it stays 5 MB. The comparison is strict, so a file exactly
        // at the limit is refused.
        return fileSize < Math.max(MAX_AUDIO_FILE_SIZE, availableMem/ MAX_AUDIO_FREE_MEMORY_FRACTION);
    }
    @Override
    public boolean needPreProcess(long fileSize) {
        // Audio is sent as it is, so AttachManager's send path never calls preProcessFile for it.
        return false;
    }
    @Override
    public ProcessedFilesResult preProcessFile(Context context, File sourceFile, File destinationFile, File previewFile) throws Exception {
        // Returns the source path unchanged, with no preview.
        return new ProcessedFilesResult(sourceFile.getAbsolutePath(), null);
    }
    @Override
    public void postProcessFile(Context context, File destinationFile, File previewFile) {

    }
    @Override
    public String getProcessedMimeType(String mimeType) {
        return mimeType;
    }
    @Override
    public String getPreviewMimeType(String mimeType) {
        // No preview type, so preview names built through AttachManager get no added extension.
        return null;
    }
}
