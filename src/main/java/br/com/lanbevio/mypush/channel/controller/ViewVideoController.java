/*
 * Handles clicks on a video feed row by view id. Depending on the id, it starts, cancels or resets
 * the push's download through DownloadFileManager, or opens the local mp4 in an external player.
 * It also builds the server URL of a push's thumbnail and loads it into the holder's image view
 * with Universal Image Loader. If the video file is missing, the holder goes back to CAN_DOWNLOAD
 * and the download-only layout is restored.
 */
package br.com.lanbevio.mypush.channel.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.VideoFeedHolder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.HashMap;

public class ViewVideoController extends SimpleImageLoadingListener implements View.OnClickListener {


    public Long pushId;
    public VideoFeedHolder video;
    public static HashMap<Long, Bitmap> hashMap;
    private Context context;


    public ViewVideoController(Context context, VideoFeedHolder video, Long pushId) {
        this.video = video;
        this.pushId = pushId;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()) {
            case R.id.download:
                if(isNetworkConnected(v.getContext())) {
                    DownloadFileManager.startDownload(v.getContext(), pushId);
                } else {
                    Toast.makeText(v.getContext(), R.string.internet_connect_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.play:
                // The local path for pushId uses the mp4 extension; a null path or a missing file
                // shows a toast and resets the row through videoNotFound.
                String mediaUri = DownloadFileManager.getLocalFilePath(v.getContext(), pushId, "mp4");

                if (mediaUri != null && new File(mediaUri).exists()) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaUri));
                    i.setDataAndType(Uri.parse("file://" + mediaUri), "video/mp4");
                    v.getContext().startActivity(Intent.createChooser(i, "Complete action using"));
                    video.state = VideoFeedHolder.VideoState.CAN_PLAY;
                } else {
                    Toast.makeText(v.getContext(), R.string.video_not_found, Toast.LENGTH_SHORT).show();
                    video.state = VideoFeedHolder.VideoState.CAN_DOWNLOAD;
                    this.videoNotFound(video);
                }
                break;
            case R.id.downloadError:
                DownloadFileManager.resetDownload(v.getContext(), pushId);
                Toast.makeText(video.progress.getContext(), R.string.error_download, Toast.LENGTH_LONG).show();
                break;
            // Tapping the progress view cancels the running download for this push and shows a
            // long confirmation toast.
            case R.id.progress:
                DownloadFileManager.stopDownload(v.getContext(), pushId);
                Toast.makeText(video.progress.getContext(), R.string.download_cancelled, Toast.LENGTH_LONG).show();
                break;
        }
    }


    public void getThumbnailFromUrl(Long pushId) {
        // Uses the context stored at construction, not a view's. If that context is null, or
        // pushId is negative, url is null and that null is passed to displayImage.
        String url = getServiceVideoThumbnail(context, pushId);
        ImageLoader.getInstance().displayImage(url, video.video);
    }

    public static String getServiceVideoThumbnail(Context context, long pushId) {
        // A null context or a negative id gives null. For example, pushId 42 yields the
        // R.string.host value followed by
        // "/pushes/media/get?directory=push-medias/photo/push-42-img"; id 0 is accepted.
        if (context != null && pushId >= 0) {
            return context.getString(R.string.host) + "/pushes/media/get?directory=push-medias/photo/push-" + pushId + "-img";
        }
        return null;
    }

    public boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

    public void videoNotFound(VideoFeedHolder videoReceived) {
        // Leaves only the download button visible, hides the progress, play and error views, and
        // sets the percent label to "0%".
        videoReceived.download.setVisibility(View.VISIBLE);
        videoReceived.progress.setVisibility(View.GONE);
        videoReceived.percent.setText("0%");
        videoReceived.play.setVisibility(View.GONE);
        videoReceived.error.setVisibility(View.GONE);
    }


}
