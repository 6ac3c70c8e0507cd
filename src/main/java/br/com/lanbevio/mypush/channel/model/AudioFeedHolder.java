/*
 * View holder for one audio row in the channel feed. The constructor finds the row's child views
 * by id in the given view, shows the localized click_to_listen text in audioName, and applies the
 * given typeface to two text views. It then stores itself as the view's tag. Callers assign
 * controller and then call setControllers, so one ViewAudioController handles taps on the
 * download, play, error, progress and name views.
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
import br.com.lanbevio.mypush.channel.controller.ViewAudioController;

public class AudioFeedHolder extends SocialViewHolder {
	/**
	 * Phases of the row's audio; state starts at CAN_DOWNLOAD for every new holder and is a public
	 * field, so other code changes it.
	 */
	public enum AudioState {
		CAN_DOWNLOAD, DOWNLOADING, CAN_PLAY, DOWNLOAD_ERROR
	};
	public AudioState state = AudioState.CAN_DOWNLOAD;
	public View root;
	public ImageView audio;
	public LinearLayout wrap;
	public TextView data;
	public TextView body;
	public ImageView indicator;
	public TextView audioName;
	public TextView header;
	public TextView footer;
	public View url;
	public TextView btnUrl;
	public ImageButton download;
	public ImageButton play;
	public ImageButton error;
	public LinearLayout progress;
	public TextView percent;
	public ProgressBar downloadAudioProgress;
	public TextView publisher;
	public String audioFileName;
	public ViewAudioController controller;
	public String absolutePath;
	public String tagName;
	public Long pushId;
	TextView infoIcon;
	public RelativeLayout geoloctionHolder;
	TextView geolocationIcon1;
	TextView geolocationIcon2;
	TextView addressTextView;
	boolean isGeolocated;
	
	public AudioFeedHolder(View view,Typeface face) {
		super(view);
		audio = (ImageView) view.findViewById(R.id.audio);
		wrap = (LinearLayout) view.findViewById(R.id.wrap);
		data = (TextView) view.findViewById(R.id.date);
		body = (TextView) view.findViewById(R.id.body);
		indicator = (ImageView) view.findViewById(R.id.indicator);
		audioName = (TextView) view.findViewById(R.id.audioFileName);
		header = (TextView) view.findViewById(R.id.header);
		footer = (TextView) view.findViewById(R.id.footer);
		url = view.findViewById(R.id.url);
		btnUrl = (TextView) view.findViewById(R.id.btnUrl);
		download = (ImageButton) view.findViewById(R.id.download);
		play = (ImageButton) view.findViewById(R.id.play);
		error = (ImageButton) view.findViewById(R.id.downloadError);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		percent = (TextView) view.findViewById(R.id.percentText);
		downloadAudioProgress = (ProgressBar) view.findViewById(R.id.downloadAudioProgressBar);
		publisher = (TextView) view.findViewById(R.id.publisher);
		// Starts as the localized click_to_listen text rather than a file name, and is shown at
		// once in audioName.
		audioFileName = view.getContext().getResources().getString(R.string.click_to_listen);
		audioName.setText(audioFileName);
		geoloctionHolder = (RelativeLayout)view.findViewById(R.id.geolocationHolder);
		((TextView)view.findViewById(R.id.textView1)).setTypeface(face);
		((TextView)view.findViewById(R.id.textView3)).setTypeface(face);
		root = view;

		// Lets code that holds only the row view get this holder back through getTag.
		root.setTag(this);
	}
	
	/**
	 * Call only after controller is assigned; with a null controller each of the five views is
	 * left with no click listener.
	 */
	public void setControllers(){
		download.setOnClickListener(controller);
		play.setOnClickListener(controller);
		error.setOnClickListener(controller);
		progress.setOnClickListener(controller);
		audioName.setOnClickListener(controller);					
	}
}
