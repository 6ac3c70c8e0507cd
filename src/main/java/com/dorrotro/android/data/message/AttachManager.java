/*
 * Turns a picked or downloaded file into an attachment. The MIME type is derived from a content
 * URI or a file extension, and the first registered AttachmentTypeProvider whose accept() matches
 * decides the size limit, whether preprocessing is needed, the folders and the extensions. Sending
 * either registers the message at once, or runs preProcessFile on a background thread and
 * registers the result back on the UI thread, with processingCount and the public listener
 * tracking progress. Local paths are built from the external storage root, the local_media_path
 * string and the provider's folder. The class also serves the file transfer layer by reading and
 * writing Base64 previews and by returning message text for each type.
 */
package com.dorrotro.android.data.message;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.OnLoadListener;
import com.dorrotro.android.data.extension.file.ChatMediaManager;
import com.dorrotro.android.data.extension.file.FileTransferManager;
import com.dorrotro.android.utils.PathUtils;
import com.dorrotro.androiddev.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttachManager implements OnLoadListener, FileTransferManager.FileTransferExecutor {

    public interface AttachmentProcessListener {
        public void onStartPreparingAttach();
        public void onAttachReady();
        public void onAttachError(AttachmentProcessError error);
    }
    public enum AttachmentProcessError {
        TOO_LARGE,
        TYPE_NOT_ALLOWED,
        PROCESSING_ERROR,
        UNKNOWN_ERROR
    }
    public enum AttachFileType {
        IMAGE,
        VIDEO,
        AUDIO,
        FILE,
        UNKNOWN;
    }

    /**
     * Created when the class loads, and the static block also registers it with Application, so
     * the first getInstance() call triggers both.
     */
    private static final AttachManager instance;

    static {
        instance = new AttachManager();
        Application.getInstance().addManager(instance);
    }

    /**
     * Order matters: getProvider returns the first provider whose accept() is true, so a MIME type
     * accepted by two providers goes to the earlier one (image, then video, audio, document).
     */
    private final List<AttachmentTypeProvider> mAttachmentTypeProviders = new ArrayList<AttachmentTypeProvider>();
    /**
     * Counts background preprocessing jobs. It is incremented on the calling thread before
     * runInBackground and decremented on the UI thread when the job finishes or fails.
     */
    private int processingCount = 0;
    /**
     * The single receiver for progress and error callbacks. Every notification checks it for null,
     * so with no listener set, results are silent.
     */
    public AttachmentProcessListener listener;
    private final Application application;

    public static AttachManager getInstance() {
        return instance;
    }

    private AttachManager() {
        application = Application.getInstance();

        loadPreProcessors();
    }

    private void loadPreProcessors() {
        mAttachmentTypeProviders.add(new ImageAttachmentProvider());
        mAttachmentTypeProviders.add(new VideoAttachmentProvider());
        mAttachmentTypeProviders.add(new AudioAttachmentProvider());
        mAttachmentTypeProviders.add(new DocAttachmentProvider());
    }


    public boolean isProcessing() {
        return processingCount > 0;
    }
    /**
     * Creates the provider's media folder. If the provider has a preview folder, it also creates
     * that folder and an empty .nomedia file so the media scanner skips previews. An empty or null
     * name in getFile(String,String) yields the bare folder path, and a null provider is reported
     * as an IOException.
     */
    public void grantMediaPath(AttachmentTypeProvider provider) throws IOException {
        if (provider == null)
            throw new IOException("Attachment provider not defined");
        File outPath = getFile(provider.getPath(), "");
        if (!outPath.exists())
            outPath.mkdirs();
        if (provider.getPreviewPath() != null) {
            File previewPath = getFile(provider.getPreviewPath(), null);
            if (!previewPath.exists())
                previewPath.mkdirs();
            File doNotScan = getFile(provider.getPreviewPath(), ".nomedia");
            if (!doNotScan.exists())
                doNotScan.createNewFile();
        }
    }

    /**
     * A MIME type that no provider accepts, including null, reaches the IOException above.
     */
    public void grantMediaPath(String mimeTypeLocal) throws IOException {
        AttachmentTypeProvider provider = getProvider(mimeTypeLocal);
        grantMediaPath(provider);
    }

    /**
     * Names the file by the current time in milliseconds plus the provider's extension. For
     * example, audio/mpeg at time 1234 gives .../MyPushAudios/1234.mp3, or the Preview subfolder
     * when isPreview is true. Returns null when no provider accepts the type.
     */
    public File getRandonFile(String mimeTypeLocal, boolean isPreview) {
        File file = null;
        AttachmentTypeProvider provider = getProvider(mimeTypeLocal);
        if (provider != null) {
            long time = System.currentTimeMillis();
            String ext = provider.getFileExtension(mimeTypeLocal);
            file = getFile(isPreview ? provider.getPreviewPath() : provider.getPath(),
                    String.format("%d.%s", time, ext));
        }
        return file;
    }
    /**
     * Appends the provider extension only when fileMask has no dot. For example, "clip" with
     * audio/wav becomes clip.wav, while "clip.mp3" stays as it is. Returns null for types no
     * provider accepts, and fileMask must be non-null.
     */
    public File getFile(String fileMask, String mimeTypeLocal, boolean isPreview) {
        File file = null;
        AttachmentTypeProvider provider = getProvider(mimeTypeLocal);
        if (provider != null) {
            file = getFile(isPreview ? provider.getPreviewPath() : provider.getPath(),
                    !fileMask.contains(".") ? fileMask + "." + provider.getFileExtension(mimeTypeLocal) : fileMask);
        }
        return file;
    }

    /**
     * Derives the MIME type from fileMask's own extension, so the mask needs an extension that
     * some provider accepts, or the result is null.
     */
    public File getFile(String fileMask, boolean isPreview) {
        String mimeTypeLocal = getMimeType(fileMask);
        return getFile(fileMask, mimeTypeLocal, isPreview);
    }

    /**
     * Concatenates the storage root, the local_media_path resource and the media folder, adding
     * "/fileMask" only when fileMask is non-empty.
     */
    protected File getFile(String mediaTypeMask, String fileMask) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + application.getString(R.string.local_media_path)
                + mediaTypeMask
                + (!TextUtils.isEmpty(fileMask) ? "/" + fileMask : ""));
    }
    /**
     * Adds the extension for mimeTypeLocal to fileMask when a provider accepts the type and has a
     * non-empty extension. Otherwise the name is used unchanged, which is the case for a null
     * preview MIME type.
     */
    protected File getFile(String mediaTypeMask, String fileMask, String mimeTypeLocal) {
        if (!TextUtils.isEmpty(mimeTypeLocal)) {
            AttachmentTypeProvider provider = getProvider(mimeTypeLocal);
            if (provider != null) {
                String ext = provider.getFileExtension(mimeTypeLocal);
                if (!TextUtils.isEmpty(ext))
                    fileMask += "." + ext;
            }
        }
        return getFile(mediaTypeMask, fileMask);
    }

    /**
     * Picker URIs are used as strings, so a "content..." URI gets its type and size from the
     * content resolver. Other URIs are first resolved to a filesystem path.
     */
    public void processAndSendAttachMessage(final String account, final String user, Uri attachFileUri, boolean isPickerUri) {
        // Any exception in this synchronous part, for example from path resolution or the size
        // query, is reported as UNKNOWN_ERROR.
        try {
            final String data;
            if (!isPickerUri)
                data = PathUtils.getPath(application, attachFileUri);
            else
                data = attachFileUri.toString();
            // For content URIs the type comes from the content resolver; otherwise it comes from
            // the extension of the resolved path.
            final String mimeTypeLocal = getMimeType(data);
            Log.e("AttachManager", "Uri: " + data + " mimetype: " + mimeTypeLocal);
            final AttachmentTypeProvider provider = getProvider(mimeTypeLocal);
            if (provider == null) {
                if (listener != null)
                    listener.onAttachError(AttachmentProcessError.TYPE_NOT_ALLOWED);
            } else {
                // The message text is read here, on the caller's thread, and captured by the
                // background job.
                final String text = provider.getMimeTypeMessage(application);
                // For a content URI this File wraps the URI string rather than a filesystem path;
                // it is only passed on to preProcessFile.
                final File file = new File(data);
                final long fileSize;
                // A content URI has no file length, so the size is read from the
                // OpenableColumns.SIZE column of the first result row.
                if (data.startsWith("content")) {
                    Cursor cursor = application.getContentResolver().query(Uri.parse(data), new String[]{OpenableColumns.SIZE}, null, null, null);
                    cursor.moveToFirst();
                    fileSize = cursor.getLong(0);
                    cursor.close();
                } else {
                    fileSize = file.length();
                }
                // The size limit depends on the provider; for audio it also depends on free
                // memory.
                if (!provider.canSend(application, fileSize)) {
                    if (listener != null)
                        listener.onAttachError(AttachmentProcessError.TOO_LARGE);
                } else {
                    // The counter and onStartPreparingAttach come before the job is queued, so
                    // isProcessing is already true when this method returns.
                    if (provider.needPreProcess(fileSize)) {
                        processingCount++;
                        if (listener != null)
                            listener.onStartPreparingAttach();
                        application.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    grantMediaPath(provider);
                                    // The destination extension follows the processed MIME type.
                                    // The preview reuses the destination name in the preview
                                    // folder and adds the preview extension, so 1234.ext gets a
                                    // preview named 1234.ext plus that extension.
                                    File destinationFile = getRandonFile(provider.getProcessedMimeType(mimeTypeLocal), false);
                                    File previewFile = getFile(provider.getPreviewPath(), destinationFile.getName(),
                                            provider.getPreviewMimeType(mimeTypeLocal));
                                    final AttachmentTypeProvider.ProcessedFilesResult resultFiles = provider.preProcessFile(application, file, destinationFile, previewFile);
                                    // Registration, the counter decrement and onAttachReady run on
                                    // the UI thread. The message keeps the original mimeTypeLocal
                                    // and the fileSize measured before processing, with the
                                    // processed file and preview paths.
                                    application.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendAttachMessageInternal(account, user, text, resultFiles.localUri, resultFiles.previewUri, mimeTypeLocal, null, fileSize);
                                            processingCount--;
                                            if (listener != null) {
                                                listener.onAttachReady();
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    // A failure in folder creation or processing is logged and
                                    // reported as PROCESSING_ERROR, and the counter is still
                                    // decremented on the UI thread.
                                    Log.e("AttachManager", String.valueOf(e.getMessage()));
                                    application.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            processingCount--;
                                            if (listener != null)
                                                listener.onAttachError(AttachmentProcessError.PROCESSING_ERROR);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Without preprocessing, the original path or content URI string is sent
                        // as the local path with no preview, and onAttachReady fires
                        // synchronously.
                        sendAttachMessageInternal(account, user, text, data, null, mimeTypeLocal, null, fileSize);
                        if (listener != null)
                            listener.onAttachReady();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AttachManager", String.valueOf(e.getMessage()));
            if (listener != null) {
                listener.onAttachError(AttachmentProcessError.UNKNOWN_ERROR);
            }
        }
    }
    /**
     * Finds the provider from the downloaded file's extension. For accepted types it asks the
     * media scanner to index the file, which only logs completion, and then lets the provider
     * post-process the file. Unaccepted types and any exception are ignored silently.
     */
    public void processDownloadedAttachMessage(final File destinationFile, final File previewFile) {
        try {
            final String mimeTypeLocal = getMimeType(destinationFile.getAbsolutePath());
            final AttachmentTypeProvider provider = getProvider(mimeTypeLocal);
            if (provider != null) {
                MediaScannerConnection.scanFile(Application.getInstance(), new String[]{destinationFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("TAG", "Finished scanning " + path);
                            }
                        });
                provider.postProcessFile(application, destinationFile, previewFile);
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Maps the provider's class to a category. An empty MIME type, one no provider accepts, or a
     * provider of another class gives UNKNOWN.
     */
    public AttachFileType getAttachType(String mimeTypeLocal) {
        if (!TextUtils.isEmpty(mimeTypeLocal)) {
            AttachmentTypeProvider provider = getProvider(mimeTypeLocal);
            if (provider != null) {
                if (provider instanceof ImageAttachmentProvider)
                    return AttachFileType.IMAGE;
                else if (provider instanceof VideoAttachmentProvider)
                    return AttachFileType.VIDEO;
                else if (provider instanceof AudioAttachmentProvider)
                    return AttachFileType.AUDIO;
                else if (provider instanceof DocAttachmentProvider)
                    return AttachFileType.FILE;
            }
        }
        return AttachFileType.UNKNOWN;
    }
    public boolean isImage(String mimeTypeLocal) {
        return AttachFileType.IMAGE == getAttachType(mimeTypeLocal);
    }
    public boolean isVideo(String mimeTypeLocal) {
        return AttachFileType.VIDEO == getAttachType(mimeTypeLocal);
    }

    /**
     * Registers the message with MessageManager, queues it for upload at once and returns the
     * registered item. This class always passes a null stanzaId.
     */
    public MessageItem sendAttachMessageInternal(String account, String user, String text, String localPath, String previewPath, String mimeTypeHttp, String stanzaId, long fileSize) {
        MessageItem item = MessageManager.getInstance().registerAttachedMessage(account, user, text, localPath, previewPath, mimeTypeHttp, stanzaId, fileSize);
        ChatMediaManager.getInstance().requestToUpload(item);
        return item;
    }

    @SuppressLint({ "NewApi", "InlinedApi" })
    @Override
    public String getFilePreviewBase64String(String localPath) {
        // Reads the whole file into one array sized by file.length() and Base64-encodes it with
        // default flags. On a missing file or a read error it prints the stack trace and returns
        // null.
        File file = new File(localPath);
        FileInputStream fileInputStreamReader = null;
        try {
            fileInputStreamReader = new FileInputStream(file);
            byte[] bytes = new byte[(int)file.length()];
            fileInputStreamReader.read(bytes);
            return Base64.encodeToString(bytes, Base64.DEFAULT);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStreamReader != null) {
                try {
                    fileInputStreamReader.close();
                } catch (Exception ex) {}
            }
        }
        return null;
    }

    @SuppressLint({ "NewApi", "InlinedApi" })
    @Override
    public String saveFileBase64Preview(String mimeTypeHttp, String localEncodedData) {
        // Decodes the Base64 data into a new time-named file in the provider's preview folder and
        // returns its absolute path. The file's extension comes from the preview MIME type. The
        // result is null when no provider accepts the type, when the preview type has no provider,
        // or when writing fails.
        String result = null;
        AttachmentTypeProvider provider = getProvider(mimeTypeHttp);
        if (provider != null) {
            File previewFile = getRandonFile(provider.getPreviewMimeType(mimeTypeHttp), true);
            if (previewFile != null) {
                FileOutputStream fos = null;
                try {
                    // The folders must exist before the FileOutputStream opens the file.
                    grantMediaPath(provider);
                    fos = new FileOutputStream(previewFile);
                    byte[] decodedData = Base64.decode(localEncodedData, Base64.DEFAULT);
                    fos.write(decodedData);
                    fos.flush();
                    result = previewFile.getAbsolutePath();
                } catch (Exception ex) {

                } finally {
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {}
                }
            }
        }
        return result;
    }

    @Override
    public String getMimeTypeMessage(String mimeTypeLocal, String lang) {
        // Text comes from the matching provider, or from the generic attached_sent_file string
        // when no provider accepts the type.
        AttachmentTypeProvider provider = getProvider(mimeTypeLocal);
        return provider != null ? provider.getMimeTypeMessage(application) : application.getString(R.string.attached_sent_file);
    }
    @Override
    public String getMimeTypeCompatMessage(String mimeTypeLocal, String lang) {
        // Same lookup as above, but for the compat text, falling back to
        // attached_compat_sent_file.
        AttachmentTypeProvider provider = getProvider(mimeTypeLocal);
        return provider != null ? provider.getCompatMimeTypeMessage(application) : application.getString(R.string.attached_compat_sent_file);
    }

    /**
     * Scans providers in registration order. Null means nothing accepts the type, which callers
     * treat as not allowed or unknown.
     */
    protected AttachmentTypeProvider getProvider(String mimeType) {
        for (AttachmentTypeProvider provider : mAttachmentTypeProviders)
            if (provider.accept(mimeType))
                return provider;
        return null;
    }
    /**
     * Content URIs ask the content resolver. Other strings use the text after the last dot,
     * lowercased, and no dot or a trailing dot gives an empty extension. For example,
     * "/x/Song.M4A" gives "m4a", which maps to audio/mp4, which the audio provider maps back to
     * the extension m4a.
     */
    protected String getMimeType(String uri) {
        String mimeType = null;
        if (uri.startsWith("content")) {
            mimeType = application.getContentResolver().getType(Uri.parse(uri));
        } else {
            String fileExtension = uri.contains(".") && !uri.endsWith(".")
                    ? uri.substring(uri.lastIndexOf(".") + 1).toLowerCase(Locale.US) : "";
            if (fileExtension != null) {
                // Extensions the platform MIME map does not resolve as needed
                if ("aac".equals(fileExtension))
                    mimeType = "audio/aac";
                else if ("m4a".equals(fileExtension))
                    mimeType = "audio/mp4";
                else if ("xlsx".equals(fileExtension))
                    mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                else if ("opus".equals(fileExtension))
                    mimeType = "application/ogg";
                else mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            }
        }
        return mimeType;
    }

    /**
     * Required by OnLoadListener; providers are already registered in the constructor.
     */
    @Override
    public void onLoad() {

    }
}
