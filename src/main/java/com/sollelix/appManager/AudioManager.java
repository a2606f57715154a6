/*
 * Records microphone audio to a fixed file in a shared directory through one lazily created
 * instance. perpareAudio builds and starts a MediaRecorder, then notifies the listener.
 * getVoiceLevel reads the live amplitude only while isPrepared is true. release frees the
 * recorder, and cancel also deletes the recorded file. isPrepared is the shared flag that turns a
 * second perpareAudio call into a no-op until release clears it.
 */
package com.sollelix.appManager;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioManager {

	private MediaRecorder mediaRecorder;
	private String mCurrentFile;
	private AudioStatueListener listener;
	/**
	 * Static, so every construction, including through the public constructor, replaces the
	 * directory used by all instances.
	 */
	private static String mDir;
	private static AudioManager mInstance;
	private static Object sync = new Object();

	private boolean isPrepared;

	public interface AudioStatueListener {
		void wellPrepared();
	}

	public void setAudioStatueListener(AudioStatueListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the first call's dir is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static AudioManager getInstance(String dir) {
		if (null == mInstance) {
			synchronized (sync) {
				if (null == mInstance) {
					mInstance = new AudioManager(dir);
				}
			}
		}

		return mInstance;
	}

	public AudioManager(String dir) {
		mDir = dir;
	}

	public void perpareAudio() {
		if (isPrepared) {
			return;
		}

		try {
			File dir = new File(mDir);
			if (!dir.exists()) {
				dir.mkdir();
			}

			// The name is fixed, so each recording overwrites the previous file in the directory.
			String fileName = "msound.mp3";
			File file = new File(dir, fileName);
			mCurrentFile = file.getAbsolutePath();
			
			mediaRecorder = new MediaRecorder();

			// 设置输出文件路径
			mediaRecorder.setOutputFile(file.getAbsolutePath());

			// 设置音频源为麦克风
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			// 设置格式
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			// 准备录制
			mediaRecorder.prepare();

			// Set before start() so that a failing start() still leaves a flag for the catch
			// block's release() to reset.
			isPrepared = true;

			// 开始录制
			mediaRecorder.start();

			// 准备结束回调
			if (listener != null) {
				// Reached only after start() succeeded, so the callback never fires for a failed
				// attempt.
				listener.wellPrepared();
			}

		} catch (IOException | RuntimeException e) {
			// release() clears isPrepared, so a later call can try again (start() throws a
			// RuntimeException when the microphone is busy).
			release();
			e.printStackTrace();
		}
	}

	public void release() {
		try {
			mediaRecorder.release();
			mediaRecorder = null;
			isPrepared = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancel() {
		release();
		if (mCurrentFile != null) {
			File file = new File(mCurrentFile);
			// Uses the path saved by perpareAudio; afterwards getCurrentFileName returns null.
			file.delete();
			mCurrentFile = null;
		}
	}

	public int getVoiceLevel(int maxLevel) {
		if (isPrepared) {
			try {
				// getMaxAmplitude lies in 0..32767, so the result spans 1 to maxLevel; e.g.
				// maxLevel 7 and amplitude 16384 give 7*16384/32768 + 1 = 4.
				return maxLevel * mediaRecorder.getMaxAmplitude() / 32768 + 1;
			} catch (Exception e) {
			}
		}
		// 1 is also the floor when not recording or when reading the amplitude throws.
		return 1;
	}

	public String getCurrentFileName() {
		return mCurrentFile;
	}
}
