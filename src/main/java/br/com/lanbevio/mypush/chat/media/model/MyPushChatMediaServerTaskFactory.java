package br.com.lanbevio.mypush.chat.media.model;

import com.dorrotro.android.data.extension.file.ChatMediaServerTaskFactory;
import com.dorrotro.android.data.extension.file.DownloadChatMediaTask;
import com.dorrotro.android.data.extension.file.UploadChatMediaTask;
import com.dorrotro.android.data.message.MessageItem;

import java.io.File;

/**
 * Creates the tasks for media uploads and downloads
 *
 */
public class MyPushChatMediaServerTaskFactory extends ChatMediaServerTaskFactory {

    /**
     * Creates a http upload task
     * @param messageItem {@link  MessageItem}
     * @param mediaListener callback with a hash and a downloaded url
     * @return {@link UploadChatMediaTask}
     */
    @Override
    public UploadChatMediaTask build(MessageItem messageItem, UploadChatMediaTask.UploadChatMediaListener mediaListener) {
        // This upload task first sends only the MD5, and sends the media itself only when the
        // server asks for it.
        return new MyPushUploadChatMediaTask(messageItem, mediaListener);
    }

    /**
     * Creates a http Download task
     * @param downloadUrl image download path
     * @param mediaFile the downloaded doc file
     * @param previewFile the preview file
     * @param mediaListener request result's callback
     * @return {@link DownloadChatMediaTask}
     */
    @Override
    public DownloadChatMediaTask build(String downloadUrl, File mediaFile, File previewFile,
                                       DownloadChatMediaTask.DownloadChatMediaListener mediaListener) {
        // This download task appends the logged-in user's access token to the URL each time the
        // URL is read.
        return new MyPushDownloadChatMediaTask(downloadUrl, mediaFile, previewFile, mediaListener);
    }
}
