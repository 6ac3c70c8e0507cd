/*
 * Builds the upload and download tasks that ChatMediaManager starts; the manager holds an instance
 * in a public static, non-final field, so another factory can be assigned there.
 */
package com.dorrotro.android.data.extension.file;

import com.dorrotro.android.data.message.MessageItem;

import java.io.File;

/**
 * Factory for chat media task classes.
 *
 */

public class ChatMediaServerTaskFactory {

    /**
     * The manager calls this once per local URI that has no running upload.
     */
    public UploadChatMediaTask build(MessageItem messageItem,
                                     UploadChatMediaTask.UploadChatMediaListener chatMediaListener) {

        return new UploadChatMediaTask(messageItem, chatMediaListener);

    }

    /**
     * The preview file may be null.
     */
    public DownloadChatMediaTask build(String downloadUrl,
                                       File localFile, File previewFile,
                                       DownloadChatMediaTask.DownloadChatMediaListener chatMediaListener) {

        return new DownloadChatMediaTask(downloadUrl, localFile, previewFile, chatMediaListener);

    }
}
