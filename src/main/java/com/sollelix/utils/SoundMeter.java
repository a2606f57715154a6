/*
 * Records microphone audio as AAC in an MPEG-4 container into a named file under
 * FileUtils.FILE_RECORDER. mRecorder is non-null exactly while a recording is active, so start and
 * stop pair up through it and repeated calls of either do nothing.
 */
package com.sollelix.utils;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;

/**
 * 录音：录到 FileUtils.FILE_RECORDER（souya/recordCache）下的指定文件
 */
public class SoundMeter {

	private MediaRecorder mRecorder;

	public SoundMeter() {
	}

	/**
	 * 开始录音，已在录音时不做任何事
	 *
	 * @param name 文件名，如 "mysound.mp3"
	 */
	public void start(String name) {
		if (mRecorder != null) {
			return;
		}
		File dir = FileUtils.FILE_RECORDER;
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder requires this order: audio source, then output format, then encoder
			// and output file, then prepare before start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			// On any setup failure the recorder is released and cleared, so a later start can try
			// again.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音并释放
	 */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录音时间过短时 stop 会抛异常，文件无效
			e.printStackTrace();
		} finally {
			// Released in finally so the recorder is freed and cleared even when stop throws.
			mRecorder.release();
			mRecorder = null;
		}
	}
}
