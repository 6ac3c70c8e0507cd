/*
 * Extends the social row holder with the views of a video feed item, its download state and the
 * controller that handles its clicks. The constructor finds the views and stores the holder as the
 * view's tag so an adapter can fetch it back. The controller field must be assigned before
 * setControllers wires it to the clickable views.
 */
package br.com.lanbevio.mypush.channel.model;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.controller.ViewVideoController;

public class VideoFeedHolder extends SocialViewHolder {
    public LinearLayout progress;
    public TextView percent;
    public RelativeLayout url;
    public TextView header;
    public TextView footer;
    public ImageView video;
    public ImageView indicator;
    public ImageButton download;
    public ImageButton play;
    public ImageButton error;
    public TextView publisher;
    public TextView data;
    public TextView body;
    public View root;
    public ImageView image;
    public String absolutePath;
    /**
     * Every new holder starts as CAN_DOWNLOAD.
     */
    public VideoState state = VideoState.CAN_DOWNLOAD;
    public TextView infoIcon;
    public ViewVideoController controller;
    public ProgressBar downloadVideoProgress;
    boolean isGeolocated;
    public RelativeLayout geoloctionHolder;
    TextView addressTextView;
    TextView geolocationIcon1;
    TextView geolocationIcon2;

    public VideoFeedHolder(View view, Typeface iconFont) {
        super(view);
        this.data = (TextView) view.findViewById(R.id.date);
        this.body = (TextView) view.findViewById(R.id.body);
        this.indicator = ((ImageView) view.findViewById(R.id.indicator));
        this.video = ((ImageView) view.findViewById(R.id.video));
        this.header = ((TextView) view.findViewById(R.id.header));
        this.footer = ((TextView) view.findViewById(R.id.footer));
        this.url = ((RelativeLayout) view.findViewById(R.id.url));
        this.download = ((ImageButton) view.findViewById(R.id.download));
        this.play = ((ImageButton) view.findViewById(R.id.play));
        this.error = ((ImageButton) view.findViewById(R.id.downloadError));
        this.progress = ((LinearLayout) view.findViewById(R.id.progress));
        this.percent = ((TextView) view.findViewById(R.id.percentText));
        this.downloadVideoProgress = (ProgressBar) view.findViewById(R.id.downloadVideoProgressBar);
        this.publisher = (TextView) view.findViewById(R.id.publisher);
        this.geoloctionHolder = (RelativeLayout) view.findViewById(R.id.geolocationHolder);
        // Both icon text views get the caller-supplied font but are not kept in fields.
        TextView icon = (TextView) view.findViewById(R.id.textView1);
        icon.setTypeface(iconFont);
        icon = (TextView) view.findViewById(R.id.textView3);
        icon.setTypeface(iconFont);
        this.root = view;
        // Tagging lets a recycled row give back its holder through getTag instead of searching its
        // views again.
        view.setTag(this);
    }

    /**
     * The same controller becomes the listener of all five clickable views; if controller is still
     * null, their listeners are cleared instead.
     */
    public void setControllers() {
        this.video.setOnClickListener(controller);
        this.download.setOnClickListener(controller);
        this.play.setOnClickListener(controller);
        this.error.setOnClickListener(controller);
        this.progress.setOnClickListener(controller);
    }

    /**
     * Video row states: can download, downloading, ready to play, resolution error and download
     * error.
     */
    public enum VideoState {
        CAN_DOWNLOAD,
        DOWNLOADING,
        CAN_PLAY,
        RESOLUTION_ERROR,
        DOWNLOAD_ERROR,
    }
}
