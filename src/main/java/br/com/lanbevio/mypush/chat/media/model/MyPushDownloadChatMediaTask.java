package br.com.lanbevio.mypush.chat.media.model;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;

import com.dorrotro.android.data.extension.file.DownloadChatMediaTask;

import java.io.File;

/**
 * Downloads the images and documents
 *
 */
public class MyPushDownloadChatMediaTask extends DownloadChatMediaTask {

    /**
     * Creates a task to download images or docs
     * @param downloadUrl doc or image path
     * @param mediaFile  doc file
     * @param previewFile image preview file
     * @param downloadChatListener the downloaded image or doc
     */
    public MyPushDownloadChatMediaTask(String downloadUrl, File mediaFile, File previewFile,
                              DownloadChatMediaTask.DownloadChatMediaListener downloadChatListener) {
        super(downloadUrl, mediaFile, previewFile, downloadChatListener );
    }
    /**
     * Appends the logged user's access token to the download url
     * @return string with downloaded path, or empty when no user is logged in
     */
    @Override
    public String getDownloadUrl() {
        UserEntity userEntity = UserDbHelper.getUser();
        if (userEntity != null && userEntity.isLoggedIn()) {
            return (downloadUrl + (!downloadUrl.contains("?") ? "?" : "&") + "access_token=" + userEntity.getToken());
        } else {
            // With no logged-in user, the result is an empty string, not a URL without a token.
            return "";
        }
    }
}
