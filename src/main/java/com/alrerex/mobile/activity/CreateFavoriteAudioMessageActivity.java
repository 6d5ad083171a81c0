/*
 * Records a voice clip by press-and-hold, lets the user replay it, and saves it as a favorite
 * audio message. Touches on ivRecordingView drive AudioRecorderManager, whose callbacks
 * onStartRecord, onRecording, onStopRecorder and onCancelRecorder update the UI. A kept recording
 * sets audioPath and the length text in tv_audio_time; a TextWatcher on that text shows the done
 * button when it is non-empty and clears audioPath when it is empty. Playback goes through
 * AlrerexCoreUiHelper with a proximity sensor that switches audio to in-call mode while the phone
 * is held close, and done hands the clip to CollectionMessageManager.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AudioRecorderManager;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.LxDateUtils;
import com.alrerex.mobile.util.ProximitySensorManager;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class CreateFavoriteAudioMessageActivity extends LxBaseActivity implements AudioRecorderManager.AudioRecorderStatusListener{

	public static final String TAG = CreateFavoriteAudioMessageActivity.class
			.getSimpleName();

	@InjectView(R.id.topLayout)
	private View topLayout;

	@InjectView(R.id.top_layout_center_view)
	private View topCenterView;

	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;

	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView topCenterTitleTv;

	@InjectView(R.id.whisper_mainactivity_top_center_img)
	private ImageView topCenterIv;

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;
	
	@InjectView(R.id.ivRecordingView)
	private ImageView ivRecordingView;

	@InjectView(R.id.tvRecordingTime)
	private TextView tvRecordingTime;

	@InjectView(R.id.iv_audio_anim)
	private ImageView iv_audio_anim;

	@InjectView(R.id.tv_audio_time)
	private TextView tv_audio_time;

	@InjectView(R.id.ll_audio_bg)
	private LinearLayout ll_audio_bg;

	@InjectView(R.id.tv_record_prompt)
	private TextView tv_record_prompt;
	
	private AudioRecorderManager mAudioRecorderManager;
	
	public ProximitySensorManager mProximitySensorManager;
	
	/**
	 * Path of the last kept recording; empty means there is nothing to play or save.
	 */
	private String audioPath = "";
	
	private String currentAudioLocalPath;
	
	/**
	 * Length of the kept recording in whole seconds, as text.
	 */
	private String time = "";
	
	private AudioManager mAudioManager;
	
	/**
	 * Music-stream volume saved when the sensor reports near, restored when it reports far.
	 */
	private int currentVolume;
	
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_favorite_audio_message_layout);
		mAudioManager = (AudioManager) Application.getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		findViews();
	}

	@SuppressLint("SdCardPath")
	private void findViews() {
		topCenterTitleTv.setText(getString(R.string.favoriteItemAudio));
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topRightIv.setImageResource(R.drawable.lx_icon_done);
		leftFunctionView.setOnClickListener(this);
		rightFunctionView.setOnClickListener(this);
		ll_audio_bg.setOnClickListener(this);
		mAudioRecorderManager = new AudioRecorderManager(this);// 录音对象；
		// Done stays hidden until a recording of at least one second fills tv_audio_time.
		rightFunctionView.setVisibility(View.GONE);
		ivRecordingView.setOnTouchListener(touchListener);
		tv_audio_time.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			// Both a new touch-down and a kept recording pass through here: any length text
			// reveals done, and empty text forgets the previous path so done cannot save an older
			// clip.
			@Override
			public void afterTextChanged(Editable s) {
				String temp = tv_audio_time.getText().toString();
				if (temp != null && !TextUtils.isEmpty(temp)) {
					rightFunctionView.setVisibility(View.VISIBLE);
				} else {
					audioPath = "";
					rightFunctionView.setVisibility(View.GONE);
				}
			}
		});

	}
	
	/**
	 * Locks back, done and playback while recording; the record button itself stays enabled so the
	 * gesture can finish.
	 */
	private void setEnabled(boolean isEnabled) {
		leftFunctionView.setEnabled(isEnabled);
		rightFunctionView.setEnabled(isEnabled);
		ll_audio_bg.setEnabled(isEnabled);
	}
	
	private void showCancelBar(boolean isShow) {
		if (isShow) {
			tv_record_prompt.setVisibility(View.VISIBLE);
		} else {
			tv_record_prompt.setVisibility(View.GONE);
		}
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Clearing the length text also clears audioPath through the TextWatcher, so the
				// previous clip is dropped as soon as a new press starts.
				tv_audio_time.setText("");
				mAudioRecorderManager.startRecorder();
				AppInfoUtil.vibrate(100);
				break;
			case MotionEvent.ACTION_MOVE:
				// 手指移出录音按钮时提示松开取消
				if (!isclude(x, y)) {
					showCancelBar(true);
				} else {
					showCancelBar(false);
				}
				break;
			// Releasing inside the button keeps the recording; releasing outside discards it.
			case MotionEvent.ACTION_UP:
				if (isclude(x, y)) {
					mAudioRecorderManager.stopRecorder();
				} else {
					mAudioRecorderManager.cancelRecorder();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mAudioRecorderManager.cancelRecorder();
				break;
			default:
				break;
			}
			// Returning true claims the gesture, which keeps MOVE and UP events coming after DOWN.
			return true;
		}
		
	};
	
	/**
	 * Compares raw screen coordinates with the button's on-screen box, edges included: for an
	 * 80x80 button at (100,200), x from 100 to 180 and y from 200 to 280 count as inside.
	 */
	public boolean isclude(int x, int y) {
		int[] location = new int[2];
		ivRecordingView.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];
		return (x <= viewX + ivRecordingView.getWidth() && x >= viewX)
				&& (y <= viewY + ivRecordingView.getHeight() && y >= viewY);
	}
	
	/**
	 * Counts playbacks; each tap gets a new value, passed to playRecord and to the sensor listener
	 * as the position.
	 */
	int i=0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_audio_bg:
			if (!TextUtils.isEmpty(audioPath)) {
				i++;
				// A new sensor manager is created for each playback and handed to
				// AlrerexCoreUiHelper.
				mProximitySensorManager = new ProximitySensorManager(
						Application.getContext(), new SensorListener(i, iv_audio_anim, true));
				currentAudioLocalPath = audioPath;
				AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);
				GlobalVar.canRecordPlay = true;
				AlrerexCoreUiHelper.playRecord(Application.getContext(), audioPath,
						iv_audio_anim, true, i);
			}
			break;
		case R.id.top_layout_right_view:
			// 完成
			if(!TextUtils.isEmpty(audioPath)){
				collectAudio(time, audioPath);
			}
		break;
		case R.id.top_layout_left_view:
			this.finish();
			break;
		}
		// The base activity also receives every click after the cases handled here.
		super.onClick(v);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class SensorListener implements ProximitySensorManager.Listener {
		int position;
		boolean isFrd;
		ImageView animIv;

		public SensorListener(int position, ImageView animIv, boolean isFrd) {
			this.position = position;
			this.animIv = animIv;
			this.isFrd = isFrd;
		}

		@Override
		public void onNear() {
			// Saved before any change, so onFar can put it back.
			currentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (AlrerexCoreUiHelper.getsMediaManager() != null) {
				if (AlrerexCoreUiHelper.getsMediaManager().isPlaying()) {
					mAudioManager.setMode(AudioManager.MODE_IN_CALL);
					AudioManager mAudioManager = (AudioManager) Application
							.getContext().getSystemService(
									Context.AUDIO_SERVICE);
					int maxVolume = mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Three quarters of the maximum in integer math: a maximum of 15 gives 45 / 4
					// = 11.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							maxVolume * 3 / 4,
							AudioManager.FLAG_PLAY_SOUND
									| AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
			}
			// Restarts the same clip from the beginning after the mode change above.
			if (GlobalVar.canRecordPlay) {
				AlrerexCoreUiHelper.stopRecord();
				AlrerexCoreUiHelper.playRecord(Application.getContext(),
						currentAudioLocalPath, animIv, isFrd, position);
			}
		}

		@Override
		public void onFar() {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume,
					AudioManager.FLAG_PLAY_SOUND
							| AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}
	
	/**
	 * finish only schedules closing, so the collect call after it still runs in this invocation.
	 */
	public void collectAudio(String time, String path) {
		this.setResult(RESULT_OK);
		this.finish();
		CollectionMessageManager.collectAudio(time, path,
				UserInfoUtil.getUserId(Application.getContext()),
				ClubMessageUtil.nextPackageId(),
				CollectionMessage.CollectionSource.CREATE,
				false);
	}

	@Override
	public void onStartRecord() {
		tvRecordingTime.setBackgroundResource(R.drawable.lx_icon_record_open);
		// Any clip being replayed is stopped before recording starts.
		AlrerexCoreUiHelper.stopRecord();
		ivRecordingView.setBackgroundResource(R.drawable.lx_voice_pressed_04);
		setEnabled(false);
	}

	@Override
	public void onRecording(long secondTime) {
		final String secondTest=LxDateUtils.formatSeconds((int)secondTime);
		tvRecordingTime.setText(secondTest);
	}

	@Override
	public void onRecorderTimeOut(String audiopath, long secondTime) {
	}

	@Override
	public void onCancelRecorder() {
		tvRecordingTime.setBackgroundResource(R.drawable.lx_icon_record_close);
		ivRecordingView.setBackgroundResource(R.drawable.lx_voice_normal_03);
		tvRecordingTime.setText("00:00");
		showCancelBar(false);
		setEnabled(true);
	}

	@Override
	public void onStopRecorder(String audiopath, long secondTime) {
		tvRecordingTime.setBackgroundResource(R.drawable.lx_icon_record_close);
		ivRecordingView.setBackgroundResource(R.drawable.lx_voice_normal_03);
		setEnabled(true);
		tvRecordingTime.setText("00:00");
		showCancelBar(false);
		// Clips under one second are rejected with a toast, and audioPath stays empty because the
		// touch-down already cleared it.
		if(secondTime<1){
			Toast.makeText(Application.getContext(), getResources().getString(R.string.toast_record_small), Toast.LENGTH_SHORT).show();
		}
		else{
		// Setting the text first reveals done through the TextWatcher; the path and time stored
		// next are what done and playback use, so a 5-second clip shows 5" and stores time "5".
		tv_audio_time.setText(secondTime+"\"");
		audioPath = audiopath;
		time = secondTime+"";
		}
	}
	
}
