package com.dorrotro.android.data.message;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorrotro.androiddev.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Doc/docx/pdf attach provider class
 */
public class DocAttachmentProvider extends AttachmentTypeProvider {

    /**
     * 5*1024*1024 = 5,242,880 bytes. In canSend this is a lower bound on the limit, not a cap.
     */
    private static final long MAX_DOC_FILE_SIZE = 5*1024*1024; // 5Mb MAX doc file
    private static final long MAX_DOC_FREE_MEMORY_FRACTION = 5; // Use 1/5 of free memory
    private static final String PATH_DOC = "/MyPushDocs";
    private static final String PATH_DOC_PREVIEW = "/MyPushDocs/Preview";
    private static final String TAG = "DocAttachmentProvider";
    /**
     * Maps each MIME type to its extension, with no leading dot. Lookups are exact and
     * case-sensitive, so a type must match these keys literally to be accepted.
     */
    private static final Map<String,String> docMimeTypes = new HashMap<String,String>() {{
        put("application/msword", "doc");                                                                            // DOC
        put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");                      // DOCX
        put("application/pdf", "pdf");                                                                               // PDF
        put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx");                       // PPSX
        put("application/vnd.ms-powerpoint", "ppt");                                                                 // PPT
        put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");                    // PPTX
        put("text/rtf", "rtf");                                                                                      // RTF
        put("text/plain", "txt");                                                                                    // TXT
        put("application/vnd.ms-excel", "xls");                                                                      // XLS
        put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");                            // XLSX
        put("application/zip", "zip");                                                                               // ZIP
        put("application/rar", "rar");                                                                               // RAR
    }};

    @Override
    public String getPath() {
        return PATH_DOC;
    }

    @Override
    public String getPreviewPath() {
        return PATH_DOC_PREVIEW;
    }

    /**
     * Check - support this mime type or not
     *
     * @param mimeType mime type
     * @return supported or not
     */
    @Override
    public boolean accept(String mimeType) {
        // A null or empty type is rejected before the map lookup.
        return !TextUtils.isEmpty(mimeType) && docMimeTypes.containsKey(mimeType);
    }

    /**
     * @param mimeType mime type
     * @return file extension
     */
    public static String getExtension(String mimeType) {
        // Returns null for a type not in the map, including null.
        return docMimeTypes.containsKey(mimeType) ? docMimeTypes.get(mimeType) : null;
    }

    @Override
    public String getFileExtension(String mimeType) {
        return getExtension(mimeType);
    }

    /**
     * @param context any context
     * @return default send file message text
     */
    @Override
    public String getMimeTypeMessage(Context context) {
        return context.getString(R.string.attached_sent_file);
    }

    /**
     * @param context any context
     * @return default incoming send file message text
     */
    @Override
    public String getCompatMimeTypeMessage(Context context) {
        return context.getString(R.string.attached_compat_sent_file);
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

        // Limit max file size, usable free memory can be less than it
        long availableMem = mi.availMem;
        Log.d(TAG, "Avaliable memory for image process: "+availableMem/(1024*1024)+"Mb");
        // The limit is the larger of 5 MiB and a fifth of free memory, so a file under 5 MiB
        // always passes. With 100 MiB free the limit is 20 MiB; with 10 MiB free, 2 MiB is below
        // the floor and 5 MiB applies. The comparison is strict, so a file of exactly the limit is
        // rejected.
        return fileSize < Math.max(MAX_DOC_FILE_SIZE, availableMem / MAX_DOC_FREE_MEMORY_FRACTION);
    }

    @Override
    public boolean needPreProcess(long ofFileSize) {
        // Returns false for every size, matching preProcessFile, which hands back the source path
        // unchanged.
        return false;
    }

    /**
     * Pre-process file before send
     *
     * @param context any context
     * @param sourceFile socurce file
     * @param destFile destination file
     * @param previewFile preview file (no need)
     * @return preprocessed files
     */
    @Override
    public ProcessedFilesResult preProcessFile(Context context, File sourceFile, File destFile, File previewFile) throws Exception {
        // Do not process documents
        return new ProcessedFilesResult(sourceFile.getAbsolutePath(), null);
    }

    /**
     * @param ofMimeType source file mimetype
     * @return processed file mimetype
     */
    @Override
    public String getProcessedMimeType(String ofMimeType) {
        // The file is never rewritten, so its type stays as it came in.
        return ofMimeType;
    }

    /**
     * @param ofMimeType souce file mimetype
     * @return preview file mimetype
     */
    @Override
    public String getPreviewMimeType(String ofMimeType) {
        // Documents get no preview, matching the null preview path in preProcessFile.
        return null;
    }

    @Override
    public void postProcessFile(Context context, File processedFile, File previewFile) {}

}
