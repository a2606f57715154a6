/*
 * Plays one audio file at a time through one shared MediaPlayer. The player is created on first
 * use and reset before each new file, which stops anything already playing.
 */
package com.sollelix.appManager;

import android.media.MediaPlayer;

/**
 * 播放本地录音，同一时间只播放一个
 */
public class MediaManagers {

	private static MediaPlayer mMediaPlayer;

	private MediaManagers() {
	}

	/**
	 * 播放指定文件，播完回调 onCompletionListener（出错时也回调）
	 */
	public static void playSound(String filePath,
			final MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					return false;
				}
			});
		} else {
			mMediaPlayer.reset();
		}
		try {
			mMediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// If the file fails to load or start, the player is reset and the listener is still
			// called, so callers can always restore their views in onCompletion.
			mMediaPlayer.reset();
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	}
}
