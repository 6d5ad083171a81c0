/*
 * Shows a dialog that records microphone audio to an AMR file and displays elapsed minutes and
 * seconds until the user sends, cancels, or three minutes pass. onCreate names the output file
 * from the start time stored in GloableConfig, then a background thread starts the MediaRecorder
 * and watches isShowing(), while the Handler runnable re-posts itself each second to refresh the
 * timer label. The recorder is shared between threads, so startRecording and stopRecording are
 * synchronized, and stopRecording does nothing once mRecorder is null, which lets every exit path
 * call it. Cancel also deletes the file and zeroes the start time; send keeps the file.
 */
package com.alrerex.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;

import java.io.File;

public class RecordingDialog extends AlertDialog {

	
	public RecordingDialog(Context context) {
		super(context, R.style.Dialog_BackgroundTransparent);
	}

	private TextView xmpp_recording_time_zero;
	private MediaRecorder mRecorder = null;
	long time_after;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recording_dialog);
		setTitle(null);
		
		
		if (!GloableConfig.SDCARD_RECORD_PATH_FILENAME.equals("")) {
			GloableConfig.SDCARD_RECORD_PATH_FILENAME = "";
		}
		
		// The start time both names the file, so a start of 123456 ms gives 123456.amr under the
		// record path, and is the base for the elapsed display and the three-minute limit.
		GloableConfig.TIME_BEFORE = System.currentTimeMillis();
		GloableConfig.SDCARD_RECORD_PATH_FILENAME = GloableConfig.SDCARD_RECORD_PATH + "/"
				+ GloableConfig.TIME_BEFORE  + ".amr";
		xmpp_recording_time_zero = (TextView) findViewById(R.id.xmpp_recording_time_zero);
		
		Button xmpp_recording_time_cancel = (Button) findViewById(R.id.xmpp_recording_time_cancel);
		xmpp_recording_time_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the ticking label first so the runnable no longer writes to it after the
				// dialog closes.
				handler.removeCallbacks(runnable);
				File file = new File(GloableConfig.SDCARD_RECORD_PATH_FILENAME);
			 	if (file.exists()) {
			 		file.delete();
			 	}
			 	// Resets the shared start time; the file it named has just been deleted.
			 	GloableConfig.TIME_BEFORE = 0;
				dismiss();
				// Called after dismiss because the recorder may still be running; the watcher
				// thread also calls stopRecording on exit, and the null check makes that second
				// call do nothing.
				stopRecording(); 
			}
		});
		
		// The recorder starts off the UI thread. This thread then polls isShowing() until the
		// dialog closes or the limit passes, and then stops the recorder and the tick however the
		// dialog was closed (back, outside touch, or send/cancel before the recorder started).
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				startRecording();
				
				// 录音超过 3 分钟自动结束
				while (isShowing()) {
					// 180 * 1000 is three minutes in milliseconds, measured from the start time
					// set in onCreate.
					if (System.currentTimeMillis() - GloableConfig.TIME_BEFORE > 180 * 1000) {
						handler.removeCallbacks(runnable);
						stopRecording(); 
						dismiss();
						
						break;
					}
					// A pause between looks lets this thread see the dialog close.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
				handler.removeCallbacks(runnable);
				stopRecording();
			}
		}).start();
		
		Button xmpp_recording_time_send = (Button) findViewById(R.id.xmpp_recording_time_send);
		xmpp_recording_time_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnable);
				stopRecording();
				dismiss();
			}
		});
	}
	
	/**
	 * Handler() binds to the looper of the thread that creates the dialog, so the runnable runs
	 * there, which is where it updates the TextView.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {		
		@Override
		public void run() {
			// Updates first and then schedules the next tick one second later, so the label
			// changes as soon as recording starts.
			update();
			handler.postDelayed(this, 1000);
			time_after = System.currentTimeMillis();
		}
		// Splits elapsed milliseconds into days, hours, minutes and seconds, then shows only
		// zero-padded minutes and seconds. Example: 75300 ms gives day 0, hour 0, min 1, s 75 - 60
		// = 15, shown as 01:15.
		void update() {
			long time_after = System.currentTimeMillis();
			
			long time = time_after - GloableConfig.TIME_BEFORE;
			
			// 计算差多少天
			long day = time / (24 * 60 * 60 * 1000);
			// 计算差多少小时
			long hour = (time / (60 * 60 * 1000) - day * 24);
			// 计算差多少分钟
			long min = ((time / (60 * 1000)) - day * 24 * 60 - hour * 60);
			// 计算差多少秒
			long s = (time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60
					- min * 60);
			
			String split = "";
			String second = "";
			
			if (min < 10) {
				split = "0" + min + ":";
			} else {
				split = min + ":";
			}
			
			if (s < 10) { 
				second = "0" + s;
			} else {
				second = s + "";
			}
			
			// Stores total whole seconds, 75 for 01:15; days and hours are left out, and the
			// three-minute limit keeps them at zero.
			GloableConfig.SDCARD_RECORD_PATH_FILENAME_TIME = s + min * 60;
			xmpp_recording_time_zero.setText(split + second);
		}
	};
	
	/**
	 * Synchronized with startRecording so the watcher thread and button clicks never touch the
	 * recorder at the same time.
	 */
	private synchronized void stopRecording() {
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * AMR narrowband at 6000 bps and 8000 Hz. The display tick is posted only if prepare() and
	 * start() both succeed; otherwise the recorder is released and the dialog closes.
	 */
	private synchronized void startRecording() {
		try {
				mRecorder = new MediaRecorder();
		        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		        mRecorder.setAudioEncodingBitRate(6000); 
				mRecorder.setAudioSamplingRate(8000);
		        mRecorder.setOutputFile(GloableConfig.SDCARD_RECORD_PATH_FILENAME);
		        
		        mRecorder.prepare();
		        mRecorder.start();
		        
		        // Zero delay queues the first tick on the handler's thread right away.
		        handler.postDelayed(runnable, 0);
		} catch (Exception e) {
			e.printStackTrace();
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			dismiss();
		}
	}

	/**
	 * The argument is ignored and true is always passed on, so the back key still closes the
	 * dialog, after which the watcher thread stops the recorder.
	 */
	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(true);
	}

}
