package com.alrerex.mobile.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.LxLog;

import java.io.File;

/**
 * Records one voice message at a time (AMR, into GloableConfig.SDCARD_RECORD_PATH) while the
 * record button is held, and tells its listener, on the main thread, how it goes. A recording
 * stops by itself after MAX_SECONDS.
 */
public class AudioRecorderManager {

	private static final String TAG = "AudioRecorderManager";
	private static final int MAX_SECONDS = 60;

	public interface AudioRecorderStatusListener {
		void onStartRecord();

		/** Each second while recording, with the seconds recorded so far. */
		void onRecording(long secondTime);

		/** The time limit was reached; onStopRecorder follows with the file. */
		void onRecorderTimeOut(String audiopath, long secondTime);

		/** The recording was dropped and its file deleted. */
		void onCancelRecorder();

		void onStopRecorder(String audiopath, long secondTime);
	}

	private final AudioRecorderStatusListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaRecorder mRecorder;
	private File mFile;
	private long mStartTime;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long seconds = seconds();
			if (seconds >= MAX_SECONDS) {
				mListener.onRecorderTimeOut(mFile.getPath(), seconds);
				stopRecorder();
			} else {
				mListener.onRecording(seconds);
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public AudioRecorderManager(AudioRecorderStatusListener listener) {
		mListener = listener;
	}

	public void startRecorder() {
		if (mRecorder != null) {
			return;
		}
		File dir = new File(GloableConfig.SDCARD_RECORD_PATH);
		dir.mkdirs();
		mFile = new File(dir, System.currentTimeMillis() + ".amr");
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFile.getPath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			LxLog.e(TAG, "cannot record", e);
			finish();
			mFile.delete();
			mListener.onCancelRecorder();
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		mListener.onStartRecord();
		mHandler.postDelayed(mTick, 1000);
	}

	/** Ends the recording and hands its file over; a recording too short to be kept gives 0 s. */
	public void stopRecorder() {
		if (mRecorder == null) {
			return;
		}
		long seconds = seconds();
		if (!finish()) {
			mFile.delete();
			seconds = 0;
		}
		mListener.onStopRecorder(mFile.getPath(), seconds);
	}

	public void cancelRecorder() {
		if (mRecorder == null) {
			return;
		}
		finish();
		mFile.delete();
		mListener.onCancelRecorder();
	}

	private long seconds() {
		return (SystemClock.elapsedRealtime() - mStartTime) / 1000;
	}

	/** Stops and frees the recorder; false when it had recorded nothing usable. */
	private boolean finish() {
		mHandler.removeCallbacks(mTick);
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		return ok;
	}
}
