/*
 * Round press-and-hold record button that draws pulsing colored rings around a microphone icon. A
 * touch inside the inner circle asks AudioManager to prepare and holds a wake lock. AudioManager's
 * wellPrepared callback then starts a background thread that steps the ring count, adds elapsed
 * seconds to mTimes and flags a stop at mMaxTime. Lifting the finger, cancelling the gesture or
 * sliding outside the circle calls stopAudio, which drops recordings shorter than one second and
 * otherwise reports the clamped length and file name to OnAudioFinishListener. isStop and mTimes
 * are shared between the UI thread and the animation thread and are declared volatile.
 */
package com.sollelix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.teldarel.soya.R;
import com.sollelix.appManager.AudioManager;
import com.sollelix.utils.DensityUtil;
import com.sollelix.utils.FileUtils;

public class AudioView extends View implements AudioManager.AudioStatueListener, View.OnTouchListener {
	/**
	 * These start as color resource ids, and init replaces each entry with its resolved color;
	 * index i pairs with ring radius mRadius[i].
	 */
	private int[] mColors = new int[] { R.color.color1_1, R.color.color1_2, R.color.color1_3, R.color.color1_4, R.color.color1_5, R.color.color1_6, R.color.color1_7 };
	private int[] mRadius = new int[mColors.length];
	/**
	 * Index of the largest ring currently shown; a value of 0 shows only the innermost circle.
	 */
	private int mCurrentCount = 0;
	private Paint mPaint;
	private Context context;
	private static final int MAX_SELLEP_TIME = 200;
	private int mSleepTime;
	private volatile float mTimes;
	/**
	 * Limit in seconds for mTimes; once it is reached, the thread sets mIsTimeTooLong and stops
	 * animating.
	 */
	private float mMaxTime = 30;
	private OnAudioFinishListener mListener;
	private AudioManager mAdudioManager;
	private boolean mIsTimeTooLong;
	/**
	 * Set by stopAudio so further move events inside the circle release the recorder instead of
	 * preparing it again; it is cleared on ACTION_UP or ACTION_CANCEL.
	 */
	private boolean mAudioStop;
	private Bitmap mMicrophoneBitmap;
	private int mDefaultRadio;
	
	public AudioView(Context context) {
		this(context, null);
	}

	public AudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		setOnTouchListener(this);
		Resources resources = getResources();
		mDefaultRadio=DensityUtil.dip2px(context, 60);
		for (int i = 0, length = mColors.length; i < length; i++) {
			mColors[i] = resources.getColor(mColors[i]);
			// Each ring is 10dp larger than the one before, starting at 60dp, so the seven rings
			// span 60dp to 120dp; mDefaultRadio is also the touch radius used by checkBorder.
			mRadius[i] = mDefaultRadio + DensityUtil.dip2px(context, 10) * i;
		}
		String dir=FileUtils.FILE_RECORDER.getAbsolutePath();
		mAdudioManager=AudioManager.getInstance(dir);
		mAdudioManager.setAudioStatueListener(this);
		mMicrophoneBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.microphone_icon);
	}
	
	private PowerManager.WakeLock mWakeLock=null;
	private void acquireWakeLock(){
		// The null check keeps repeated move events from taking a second lock, and releaseWakeLock
		// nulls the field so the next recording acquires a fresh one.
		if(mWakeLock==null){
			PowerManager manager=(PowerManager)getContext().getSystemService(Context.POWER_SERVICE);
			mWakeLock=manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			mWakeLock.acquire();
		}
	}
	
	private void releaseWakeLock(){
		if(mWakeLock!=null && mWakeLock.isHeld()){
			mWakeLock.release();
			mWakeLock=null;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Painting from the largest ring inward lets each smaller circle cover the middle of the
		// one behind it, which leaves visible colored bands.
		for (int i = mCurrentCount; i >= 0; i--) {
			mPaint.setColor(mColors[i]);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius[i], mPaint);
		}
		canvas.drawBitmap(mMicrophoneBitmap, getWidth()/2-mMicrophoneBitmap.getWidth()/2, 
				getHeight()/2-mMicrophoneBitmap.getHeight()/2, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Every move event runs startAudio again, so sliding out of the circle in the middle
			// of a gesture stops the recording.
			startAudio(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL://手势被取消也要停下录制
			stopAudio();//停下后再清标记，下次按下才能重新录制
			mAudioStop=false;
			break;
		}
		return true;
	}

	// 判断是否可以进行录音
	private void startAudio(MotionEvent event) {
		if(checkBorder(event.getX(), event.getY())){
			// After a timeout, mIsTimeTooLong lets stopAudio run once more to deliver the result;
			// after an ordinary stop, stopAudio does nothing because isStop is already true.
			if(mIsTimeTooLong || mAudioStop){//录制的时间过长，停下来
				stopAudio();
				mAdudioManager.release();
			}else{//没有停下来
				mAdudioManager.perpareAudio();
				acquireWakeLock();
			}
		}else{
			stopAudio();
		}
	}

	//停止录制
	private void stopAudio() {
		// Acts only while the animation is running or just after a timeout, so repeated calls
		// after a stop are ignored.
		if (!isStop || mIsTimeTooLong) {
			releaseWakeLock();
			// Under one second the recording is cancelled, and the listener receives only
			// stopAudio, never onSuccess.
			if(mTimes<1.0f){//录制时间太短
				Toast.makeText(context, "录制时间太短", Toast.LENGTH_LONG).show();
				mAdudioManager.cancel();
				if(mListener!=null){
					mListener.stopAudio();
				}
			}else{
				mAdudioManager.release();
				// mTimes can pass the limit by up to one step before the thread notices, so it is
				// clamped; for example, 30.15 is reported as 30.
				if(mTimes>mMaxTime){
					mTimes=mMaxTime;
				}
				//调用回调
				if (mListener != null) {
					mListener.onSuccess(mTimes, mAdudioManager.getCurrentFileName());
					mListener.stopAudio();
				}
			}
			// These resets let the next wellPrepared start a new animation thread and mark this
			// gesture as stopped.
			isStop = true;
			mIsTimeTooLong = false;
			mAudioStop = true;
			SystemClock.sleep(10);
			mCurrentCount = 0;
			invalidate();
		}
	}

	//检查点击
	private boolean checkBorder(float x, float y) {
		int xRadio = Math.abs((int) x - getWidth() / 2);
		int yRadio = Math.abs((int) y - getHeight() / 2);
		int radio = xRadio * xRadio + yRadio * yRadio;
		// Compares squared distances, so no square root is needed; with mDefaultRadio at 180 px, a
		// touch 100 px right and 100 px down gives 20000, which is below 32400, so it counts as
		// inside.
		return radio < mDefaultRadio * mDefaultRadio;
	}

	//开始动画
	private volatile boolean isStop = true;
	
	private void startAnimation() {
		// isStop keeps a second thread from starting while one is already running.
		if (isStop) {
			isStop = false;
			mTimes = 0;
			mSleepTime = MAX_SELLEP_TIME;
			new Thread(runnable).start();
		}
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			while (!isStop) {
				// The count cycles 1 through 6 and then back to 0, and the modulo keeps it a valid
				// index for both mColors and mRadius.
				mCurrentCount = (mCurrentCount + 1) % mRadius.length;//不让onDraw读到越界的值
				if (mCurrentCount == 0) {
					mCurrentCount = 0;
					mSleepTime = MAX_SELLEP_TIME;
				} 
				postInvalidate();
				// The first step sleeps 200 ms and then adds 0.199 s to mTimes; the sixth step
				// sleeps 195 ms, and wrapping to 0 restores 200.
				SystemClock.sleep(mSleepTime);
				mSleepTime--;
				mTimes += mSleepTime / 1000.0f;
				//超过最大时间，强制停止录制
				if (mTimes >= mMaxTime) {
					mIsTimeTooLong = true;
					isStop = true;
					mCurrentCount = 0;
					postInvalidate();
				}
			}
		}
	};

	//开始动画，开始录制音频
	@Override
	public void wellPrepared() {
		// Called by AudioManager once preparation succeeds, so the listener hears startAudio
		// before timing and animation begin.
		if(mListener!=null){
			mListener.startAudio();
		}
		startAnimation();
	}
	
	
	//音频结束录制时的监听器
	public void setOnAudioFinishListener(OnAudioFinishListener listener){
		this.mListener=listener;
	}
	
	//如果录制成功，则回调路径及其时长
	public interface OnAudioFinishListener {
		public void onSuccess(float time, String filePath);
		public void startAudio();
		public void stopAudio();
	}
}
