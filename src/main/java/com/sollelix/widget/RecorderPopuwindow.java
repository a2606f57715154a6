/*
 * A bottom popup window for recording a short voice clip and playing it back. The first
 * constructor builds a press-and-hold layout: pressing the mic image starts SoundMeter recording
 * and a one-second Timer counter, and releasing stops both and switches to listen mode. The next
 * press plays the file through MediaPlayer, then restores the idle look. The isListen flag decides
 * whether a press records or plays, and _second holds the tick count, raised on the handler's
 * thread. The second constructor hosts an AudioView instead and leaves recording to it.
 */
package com.sollelix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldarel.soya.R;
import com.sollelix.utils.SoundMeter;
import com.sollelix.utils.ToastUtils;
import com.sollelix.view.AudioView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecorderPopuwindow extends PopupWindow {
	private View _recorderView;
	/**
	 * Raised once per Timer tick through the handler and reset by startCount and by cancel. The
	 * first tick fires at delay 0, so a 2.5-second hold ends with 3 (ticks at 0, 1000 and 2000
	 * ms).
	 */
	public int _second = 0;
	private static final int POLL_INTERVAL = 300;
	/**
	 * False means a press records; set true on release so the next press plays back, and cleared
	 * by playback or cancel.
	 */
	private boolean isListen = false;
	private MediaPlayer _player;
	private String _recordeName;
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Restores the idle look after playback: it resets the chronometer and re-enables the image
	 * that playback disabled.
	 */
	private Runnable mChangeTask = new Runnable() {
		public void run() {
			_iv_click_recorder.setImageResource(R.drawable.click_recorder);
			_chronometer.setBase(SystemClock.elapsedRealtime());
			_chronometer.setVisibility(View.GONE);
			_tv_click_recorder.setVisibility(View.VISIBLE);
			_iv_click_recorder.setEnabled(true);
		}
	};

	/**
	 * Reposts itself every 300 ms and does nothing else until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			_mhandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so the 0x11 ticks sent
	 * from the Timer thread update _second there.
	 */
	private Handler _mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x11:
				_second += 1;
				break;
			}
		};
	};

	/**
	 * Runs on the Timer's own thread and only sends message 0x11 to the handler.
	 */
	private class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			Message msg = _mhandler
					.obtainMessage(0x11);
			msg.sendToTarget();
		}
	}

	private SoundMeter _mSound = new SoundMeter();
	private Timer _mTimer = new Timer();
	private MyTimeTask _mTimerTask = new MyTimeTask();
	private Chronometer _chronometer;
	private Button _btn_send_cancle;
	private Button _btn_send_sure;
	private TextView _tv_click_recorder;
	private ImageView _iv_click_recorder;

	/**
	 * itemsOnClick is wired only to the send button; the cancel button is handled here.
	 */
	public RecorderPopuwindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_recorderView = inflater.inflate(R.layout.begin_recorder, null);
		_chronometer = (Chronometer) _recorderView.findViewById(R.id.tv_timer);
		_btn_send_cancle = (Button) _recorderView.findViewById(R.id.send_cancle);
		_btn_send_sure = (Button) _recorderView.findViewById(R.id.send_sure);
		_tv_click_recorder = (TextView) _recorderView.findViewById(R.id.tv_click_recorder);
		_iv_click_recorder = (ImageView) _recorderView.findViewById(R.id.iv_click_recorder);
		_iv_click_recorder.setOnTouchListener(new ItemOntouch());
		_btn_send_sure.setOnClickListener(itemsOnClick);

		_btn_send_cancle.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// In listen mode, cancel returns to record mode and keeps the window open;
				// otherwise it clears the counter and closes.
				if (isListen) {
					_iv_click_recorder
							.setImageResource(R.drawable.click_recorder);
					_chronometer.setBase(SystemClock.elapsedRealtime());
					_chronometer.setVisibility(View.GONE);
					_tv_click_recorder.setVisibility(View.VISIBLE);
					_iv_click_recorder.setEnabled(true);
					_player = null;
					isListen = false;
				} else {
					_second = 0;
					dismiss();
				}
			}
		});

		// 设置弹出窗体的View
		this.setContentView(_recorderView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 监听mainView触屏事件
		_recorderView.setOnTouchListener(new OnTouchListener() {
			// Compares the touch y with the top of recorder_layout; a release above that top
			// closes the window. Every touch is consumed.
			public boolean onTouch(View v, MotionEvent event) {
				int height = _recorderView.findViewById(R.id.recorder_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Press-and-hold recorder: the window hosts an AudioView, which records and reports the
	 * length and file through the listener.
	 */
	public RecorderPopuwindow(Activity context, AudioView.OnAudioFinishListener listener) {
		super(context);
		AudioView audioView = new AudioView(context);
		audioView.setOnAudioFinishListener(listener);
		this.setContentView(audioView);
		this.setWidth(LayoutParams.FILL_PARENT);
		// Converts 280 dp to pixels; at density 2.0 this gives 560 px.
		this.setHeight((int) (280 * context.getResources().getDisplayMetrics().density));
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
	}

	public void soundUse(String filename) {
		// When the file under /souya/recordCache/ is missing, no player is created and _player
		// stays as it was.
		filename = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/souya/recordCache/" + filename;
		File sound = new File(filename);
		if (sound.exists()) {
			_player = new MediaPlayer();
			try {
				_player.setDataSource(sound.getAbsolutePath());
				// prepare() blocks until ready, so the caller can read getDuration as soon as
				// soundUse returns.
				_player.prepare();
				_player.start();

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class ItemOntouch implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 录音完成后再次按下则播放录音，否则开始录音
				_chronometer.setBase(SystemClock.elapsedRealtime());
				if (isListen == false) {
					_iv_click_recorder.setImageResource(R.drawable.recording);
					_chronometer.setVisibility(View.VISIBLE);
					_tv_click_recorder.setVisibility(View.GONE);

					// 检测有没有内存卡
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						_mhandler.postDelayed(new Runnable() {

							@Override
							public void run() {
							}
						}, POLL_INTERVAL);
						// The same name is kept in _recordeName and later passed to soundUse for
						// playback.
						_recordeName = "mysound.mp3";
						start(_recordeName);
						startCount();
						_chronometer.start();
					} else {
						ToastUtils.longShow("无内存卡！");
						// Not consuming ACTION_DOWN means this listener gets no ACTION_UP, so the
						// release steps below do not run.
						return false;
					}
				} else {
					_iv_click_recorder.setImageResource(R.drawable.listen_recorder);
					_iv_click_recorder.setEnabled(false);
					soundUse(_recordeName);
					// mChangeTask restores the idle look once the playback length has passed;
					// isListen is then cleared so the following press records anew.
					// With no recording file there is no player: the idle look comes back at once.
					_mhandler.postDelayed(mChangeTask, _player == null ? 0 : _player.getDuration());
					_chronometer.start();
					// _player is cleared once its duration has been read. Returning false skips
					// ACTION_UP, so release does not set listen mode again after playback.
					_player = null;
					isListen = false;
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				// An exception from stopping is printed and ignored, so the counter, chronometer
				// and listen mode still change.
				try {
					stop();
				} catch (Exception e) {
					e.printStackTrace();
				}

				stopCount();
				_chronometer.stop();
				isListen = true;
				_iv_click_recorder.setImageResource(R.drawable.finishi_recorder);
				break;

			}
			return true;
		}
	}

	private void start(String name) {
		_mSound.start(name);
		// The poll loop starts together with recording and ends in stop.
		_mhandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// Pending callbacks are removed before the SoundMeter is stopped.
		_mhandler.removeCallbacks(mSleepTask);
		_mhandler.removeCallbacks(mPollTask);
		_mSound.stop();
	}

	private void startCount() {
		if (_mTimer != null) {
			if (_mTimerTask != null) {
				// A cancelled TimerTask cannot be scheduled again, so a fresh task replaces it on
				// the same Timer.
				_mTimerTask.cancel();
			}
			_second = 0;
			_mTimerTask = new MyTimeTask();
			_mTimer.schedule(_mTimerTask, 0, 1000);// 延迟0秒 周期1秒
		}
	}

	/**
	 * Cancels the tick task but leaves _second, so the final count can still be read.
	 */
	private void stopCount() {
		if (_mTimer != null) {
			if (_mTimerTask != null)
				_mTimerTask.cancel();
		}
	}
}
