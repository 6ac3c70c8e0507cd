/*
 * Defines what each attachment category supplies to AttachManager: the MIME types it accepts, its
 * storage and preview folders under the media root, and its extension mapping. It also supplies
 * the user-facing message text, the size policy, and optional preprocessing into a destination and
 * a preview file or postprocessing after download.
 */
package com.dorrotro.android.data.message;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public abstract class AttachmentTypeProvider {
    public abstract boolean accept(String mimeType);
    public abstract String getPath();
    public abstract String getPreviewPath();
    public abstract String getFileExtension(String mimeType);
    public abstract String getMimeTypeMessage(Context context);
    public abstract String getCompatMimeTypeMessage(Context context);
    public abstract boolean canSend(Context context, long fileSize);
    public abstract boolean needPreProcess(long fileSize);
    public abstract ProcessedFilesResult preProcessFile(Context context, File sourceFile,
                                                        File destinationFile, File previewFile) throws Exception;
    public abstract void postProcessFile(Context context, File destinationFile, File previewFile);
    public abstract String getProcessedMimeType(String mimeType);
    public abstract String getPreviewMimeType(String mimeType);


    /**
     * Compresses the bitmap to JPEG at the given quality (0–100) in memory first, so the file is
     * opened only after compression succeeds. Both streams are closed even on failure.
     */
    protected void saveImage(File file, Bitmap b, int quality) throws Exception {
        ByteArrayOutputStream stream = null;
        OutputStream os = null;
        try{
            stream = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            os = new FileOutputStream(file);
            stream.writeTo(os);
            os.flush();
        }finally{
            if(stream!=null) stream.close();
            if(os!=null) os.close();
        }
    }

    /**
     * Holds the paths or URIs of the file to send and of its preview, and the preview may be null.
     * As an inner class, it is created from a provider instance.
     */
    public class ProcessedFilesResult {
        public String localUri;
        public String previewUri;

        public ProcessedFilesResult(String localUri, String previewUri) {
            this.localUri = localUri;
            this.previewUri = previewUri;
        }
    }
}
