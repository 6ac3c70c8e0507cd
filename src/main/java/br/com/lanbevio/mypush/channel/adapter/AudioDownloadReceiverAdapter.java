/*
 * Maps a download's state to the visible widgets of one audio item. Results arrive through the
 * inherited receiver, which stores the code and bundle and then calls updateView. That method
 * first treats an existing local file as finished, then picks one of three layouts: the download
 * button, the progress text, or play/error. The holder can be swapped for a recycled row, which
 * redraws the row at once from the last stored state.
 */
package br.com.lanbevio.mypush.channel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import br.com.lanbevio.mypush.channel.model.AudioFeedHolder;
import br.com.lanbevio.mypush.channel.model.DownloadService;

import java.io.File;

public class AudioDownloadReceiverAdapter extends DownloadReceiverAdapter {
    /**
     * Null until set; while it is null, updateView changes nothing.
     */
    private AudioFeedHolder audioHolder;

    public AudioDownloadReceiverAdapter(Context context, long pushId, AudioFeedHolder audio) {
        super(context, pushId);
        setAudioFeedHolder(audio);
    }

    @Override
    public String getFileExtension() {
        return "mp3";
    }

    public void setAudioFeedHolder(AudioFeedHolder audio) {
        this.audioHolder = audio;
        updateView();
    }

    @Override
    protected void updateView() {
        if (audioHolder != null) {
            int resultCode = currentState;
            Bundle resultData = currentData;

            // A file already present on disk counts as a finished download
            if(resultCode != DownloadService.DOWNLOAD_FINISHED && localPath != null && new File(localPath).exists())
                currentState = resultCode = DownloadService.DOWNLOAD_FINISHED;

            // Codes below WAITING_DOWNLOAD show the plain download button. Higher codes read
            // progress and fileLength from the bundle, which default to 0 when no bundle has
            // arrived yet.
            if(resultCode < DownloadService.WAITING_DOWNLOAD) {
                resetView();
            } else {
                int progress = resultData == null ? 0 : resultData.getInt("progress");
                int fileLength = resultData == null ? 0 : resultData.getInt("fileLength");
                if (resultCode == DownloadService.WAITING_DOWNLOAD) {
                    setProgressView("...");
                } else if (resultCode == DownloadService.UPDATE_PROGRESS) {
                    // The guard skips the update and leaves the last text in place when the file
                    // length is unknown (0, which also avoids dividing by zero) or when progress
                    // has reached it.
                    if(progress < fileLength) {
                        // Multiplying as a long keeps large byte counts from overflowing; for
                        // example, 2500 of 10000 bytes gives 250000/10000 = 25%.
                        int percentProgress = (int) ((progress*100L)/fileLength);
                        String percentText = percentProgress + "%";
                        setProgressView(percentText);
                    }
                } else if (resultCode == DownloadService.DOWNLOAD_FINISHED) {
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
    }

    private void resetView() {
        audioHolder.download.setVisibility(View.VISIBLE);

        audioHolder.progress.setVisibility(View.GONE);
        audioHolder.percent.setText("0%");
        audioHolder.play.setVisibility(View.GONE);
        audioHolder.error.setVisibility(View.GONE);
        audioHolder.audioName.setVisibility(View.GONE);
    }

    private void setProgressView(String progressText) {
        audioHolder.download.setVisibility(View.GONE);

        audioHolder.progress.setVisibility(View.VISIBLE);
        audioHolder.percent.setText(progressText);
        audioHolder.play.setVisibility(View.GONE);
        audioHolder.error.setVisibility(View.GONE);
        audioHolder.audioName.setVisibility(View.GONE);
    }

    /**
     * When error is true, the error icon shows instead of the play button and name; the percent
     * text is cleared in both cases.
     */
    private void setPlayView(boolean error) {
        audioHolder.download.setVisibility(View.GONE);

        audioHolder.progress.setVisibility(View.GONE);
        audioHolder.percent.setText("");
        audioHolder.play.setVisibility(error ? View.GONE : View.VISIBLE);
        audioHolder.error.setVisibility(error ? View.VISIBLE : View.GONE);
        audioHolder.audioName.setVisibility(error ? View.GONE : View.VISIBLE);
    }

}
