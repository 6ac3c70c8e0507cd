/*
 * Shows a video push's download state on the widgets of a VideoFeedHolder. It reads the state
 * code, result bundle and local path that it inherits from DownloadReceiverAdapter. updateView
 * maps the state code to one of three widget arrangements: reset (download button), progress
 * (percent text) or finished (play or error icon). Setting a holder immediately runs updateView,
 * so a newly bound row shows the current state.
 */
package br.com.lanbevio.mypush.channel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import br.com.lanbevio.mypush.channel.model.DownloadService;
import br.com.lanbevio.mypush.channel.model.VideoFeedHolder;

import java.io.File;

/**
 * DownloadReceiverAdapter for Video files download
 */
public class VideoDownloadReceiverAdapter extends DownloadReceiverAdapter {
    /**
     * May be null. updateView then does nothing.
     */
    private VideoFeedHolder videoHolder;

    public VideoDownloadReceiverAdapter(Context context, long pushId, VideoFeedHolder video) {
        super(context, pushId);
        // Runs after the superclass constructor, so the first updateView sees the superclass's
        // initial state.
        setVideoFeedHolder(video);
    }

    @Override
    public String getFileExtension() {
        // The download manager's path builder appends this extension when it sets localPath.
        return "mp4";
    }

    public void setVideoFeedHolder(VideoFeedHolder video) {
        this.videoHolder = video;
        updateView();
    }

    @Override
    protected void updateView() {
        if (videoHolder != null) {
            int resultCode = currentState;
            Bundle resultData = currentData;
            // If a file already exists at localPath, the state is forced to finished. It is
            // written back to currentState so later reads agree.
            if (resultCode != DownloadService.DOWNLOAD_FINISHED && localPath != null) {
                if((new File(localPath)).exists()) {
                    // Force finished state
                    resultCode = DownloadService.DOWNLOAD_FINISHED;
                    currentState = resultCode;
                }
            }

            // Any code below WAITING_DOWNLOAD restores the initial download-button layout.
            if(resultCode < DownloadService.WAITING_DOWNLOAD) {
                resetView();
                return;
            }
            // A missing bundle counts as 0 for both values.
            int progress = (resultData == null) ? 0 : resultData.getInt("progress");
            int fileLength = (resultData == null) ? 0 : resultData.getInt("fileLength");

            if (resultCode == DownloadService.WAITING_DOWNLOAD) {
                setProgressView("...");
            } else if (resultCode == DownloadService.UPDATE_PROGRESS) {
                // When progress reaches fileLength, the view is left unchanged. The 100L makes the
                // product a long: 30,000,000 bytes times 100 would exceed the int range. For
                // example, 250 of 1000 bytes gives 25 and the text "25%".
                if (progress < fileLength) {
                    int percentProgress = (int) (progress * 100L / fileLength);
                    String percentText = percentProgress + "%";
                    setProgressView(percentText);
                }
            } else if (resultCode == DownloadService.DOWNLOAD_FINISHED) {
                // A finished download shows play. An unfinished one shows the error icon instead.
                setPlayView(false);
            } else if (resultCode == DownloadService.DOWNLOAD_UNFINISHED) {
                setPlayView(true);
            } else if (resultCode == DownloadService.NOT_ENOUGH_SPACE) {
                resetView();
            } else if (resultCode == DownloadService.DOWNLOAD_CANCELLED) {
                resetView();
            }
        }
    }

    /**
     * Initial layout: the download button is visible, the progress and result icons are hidden,
     * and the text is "0%".
     */
    private void resetView() {
        videoHolder.download.setVisibility(View.VISIBLE);
        videoHolder.progress.setVisibility(View.GONE);
        videoHolder.percent.setText("0%");
        videoHolder.play.setVisibility(View.GONE);
        videoHolder.error.setVisibility(View.GONE);
    }

    private void setProgressView(String progressText) {
        videoHolder.download.setVisibility(View.GONE);
        videoHolder.progress.setVisibility(View.VISIBLE);
        videoHolder.percent.setText(progressText);
        videoHolder.play.setVisibility(View.GONE);
        videoHolder.error.setVisibility(View.GONE);
    }

    /**
     * error picks between the play icon and the error icon. Exactly one of the two is shown.
     */
    private void setPlayView(boolean error) {
        videoHolder.download.setVisibility(View.GONE);
        videoHolder.progress.setVisibility(View.GONE);
        videoHolder.percent.setText("");
        videoHolder.play.setVisibility(error ? View.GONE : View.VISIBLE);
        videoHolder.error.setVisibility(error ? View.VISIBLE : View.GONE);
    }

}
