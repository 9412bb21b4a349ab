/*
 * Wraps a full-screen VideoView around the URI in the launching intent's extra and starts it at
 * once. Completion and playback errors both run returnToGame, which raises the static flag, starts
 * the game activity and finishes this one. The game reads the flag through isVideoCompleted.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the logo video named by the "video_name" extra, then returns to the game. A video that
 * can't be played counts as played.
 */
public class MyVideoView extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * Stays 0 until a video ends or fails; nothing shown sets it back.
	 */
	private static int videoCompleted = 0;

	public static int isVideoCompleted() {
		return videoCompleted;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setOnCompletionListener(this);
		video.setOnErrorListener(this);
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("video_name")));
		video.start();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		returnToGame();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		returnToGame();
		// true marks the error as handled, so the player does not also call onCompletion, and
		// returnToGame runs only once.
		return true;
	}

	private void returnToGame() {
		videoCompleted = 1;
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getPackageName() + ".GLGame");
		startActivity(intent);
		finish();
	}
}
