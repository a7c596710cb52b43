/*
 * Full-screen video player started by intent: the whole content view is one VideoView that plays
 * the VIDEOURL extra at once, with a MediaController for pause and seek.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the "VIDEOURL" extra in a VideoView with media controls. */
public class iatVideoActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("VIDEOURL")));
		video.requestFocus();
		video.start();
	}
}
