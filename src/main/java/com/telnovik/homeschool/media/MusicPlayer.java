/*
 * Wraps one MediaPlayer for a single file path. The constructor sets the source, play prepares and
 * starts it, and stop releases it. Errors during setup and play are printed, not thrown.
 */
package com.telnovik.homeschool.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.telnovik.homeschool.utils.LogUtil;

public class MusicPlayer {
	private static final String TAG = MusicPlayer.class.getSimpleName();
	
	private Context mContext;
	private MediaPlayer mediaPlayer;

	public MusicPlayer(final Context context, String path) {
		mContext = context;
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		LogUtil.info(TAG, "------play-----");
		try {
			// prepare() is synchronous, so play blocks the calling thread until the source is
			// ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and releases the player; a stopped MusicPlayer does not play again, and a second stop
	 * does nothing.
	 */
	public void stop() {
		LogUtil.info(TAG, "------stop-----");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
