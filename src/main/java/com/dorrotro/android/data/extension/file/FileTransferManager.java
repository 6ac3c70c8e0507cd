package com.dorrotro.android.data.extension.file;

/**
 * What sending files with messages needs from the app: previews as Base64 and the texts that
 * stand for a file in a chat.
 */
public class FileTransferManager {

    private FileTransferManager() {
    }

    public interface FileTransferExecutor {
        String getFilePreviewBase64String(String localPath);

        String saveFileBase64Preview(String mimeType, String encodedData);

        String getMimeTypeMessage(String mimeType, String lang);

        String getMimeTypeCompatMessage(String mimeType, String lang);
    }
}
