/*
 * Handles clicks on an audio feed row by view id. Depending on the id, it starts, cancels or
 * resets the push's download through DownloadFileManager, or opens the downloaded mp3 in an
 * external player. Every DownloadFileManager call is keyed by pushId. Before playing, the local
 * file is checked; if it is missing, the holder's state goes back to CAN_DOWNLOAD and the row is
 * reset to show only the download button.
 */
package br.com.lanbevio.mypush.channel.controller;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.AudioFeedHolder;

import java.io.File;

public class ViewAudioController implements
        View.OnClickListener {

    public AudioFeedHolder audio;
    public Long pushId;
    private Context context;

    public ViewAudioController(Context context, AudioFeedHolder audio, Long pushId) {
        this.audio = audio;
        this.pushId = pushId;
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        // Both the play button and the file name open the audio, and a click on any id not listed
        // here does nothing.
        switch (v.getId()) {
            case R.id.download:
                // Only starting a download checks connectivity; with no active network a long
                // toast appears instead.
                if(isNetworkConnected(v.getContext())) {
                    DownloadFileManager.startDownload(v.getContext(), pushId);
                } else {
                    Toast.makeText(v.getContext(), R.string.internet_connect_error, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.progress:
                DownloadFileManager.stopDownload(v.getContext(), pushId);
                Toast.makeText(audio.progress.getContext(), R.string.download_cancelled, Toast.LENGTH_LONG).show();
                break;
            case R.id.play:
                this.playAudioPush(v);
                break;
            case R.id.audioFileName:
                this.playAudioPush(v);
                break;
            case R.id.downloadError:
                DownloadFileManager.resetDownload(v.getContext(), pushId);
                Toast.makeText(audio.progress.getContext(), R.string.error_download, Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void playAudioPush(View v) {
        // The path is built from pushId with an mp3 extension, and a null path and a file absent
        // from disk are both treated as not found.
        String mediaUri = DownloadFileManager.getLocalFilePath(v.getContext(), pushId, "mp3");

        if (mediaUri != null && new File(mediaUri).exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaUri));
            i.setDataAndType(Uri.parse("file://" + mediaUri), "audio/mp3");
            v.getContext().startActivity(Intent.createChooser(i, "Complete action using"));
            audio.state = AudioFeedHolder.AudioState.CAN_PLAY;
        } else {
            Toast.makeText(v.getContext(), R.string.audio_not_found, Toast.LENGTH_SHORT).show();
            audio.state = AudioFeedHolder.AudioState.CAN_DOWNLOAD;
            this.audioNotFound(audio);
        }
    }

    public boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Returns true whenever an active network is reported, without checking its connected
        // state.
        return ni != null;
    }

    public void audioNotFound(AudioFeedHolder audioReceived) {
        // Only the download button stays visible; the progress, play, error and name views are
        // hidden and the percent label is reset to "0%".
        audioReceived.download.setVisibility(View.VISIBLE);
        audioReceived.progress.setVisibility(View.GONE);
        audioReceived.percent.setText("0%");
        audioReceived.play.setVisibility(View.GONE);
        audioReceived.error.setVisibility(View.GONE);
        audioReceived.audioName.setVisibility(View.GONE);
    }

}
