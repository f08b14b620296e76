/*
 * Builds its screen in code instead of from a layout: a single VideoView fills the window, gets a
 * MediaController for pause and seek, and starts streaming as soon as the activity is created.
 */
package com.Dordavex.Dordavex;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose address arrives in the "videourl" extra.
 */
public class VideoPlay extends Activity {
	VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videourl")));
		videoView.start();
	}
}
