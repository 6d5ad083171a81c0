/*
 * Hosts the main screen as an ActivityGroup that embeds MainActivityTwo's window in a body
 * container under a sliding side menu. onCreate registers a time-tick receiver, starts the update
 * check and publishes the static instance reached through instance(); onDestroy undoes both.
 * onResume starts VICService if it is not ready, and the orientation listener passes device
 * rotation to the Linphone core.
 */
package com.alrerex.mobile.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.alrerex.mobile.R;
import com.alrerex.mobile.manager.LinphoneManager;
import com.alrerex.mobile.service.SystemActionReceiver;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.view.SlidingLayer;
import com.alrerex.mobile.view.UserSettingView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.Log;

public class MainActivtyGroup extends ActivityGroup implements
		LinphoneSimpleListener.LinphoneOnCallStateChangedListener,
		LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this activity, so a
	 * newer instance created before an old one is destroyed keeps its registration.
	 */
	public static MainActivtyGroup instance;

	private static final int callActivity = 19;

	private boolean preferLinphoneContacts = false;
	private boolean isAnimationDisabled = false;
	private boolean isContactPresenceDisabled = true;

	private SlidingLayer mSlidingLayer;
	private UserSettingView mUserSettingView;
	private Handler mHandler = new Handler();
	private SystemActionReceiver actionReceiver;
	ViewGroup tabcontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		actionReceiver = new SystemActionReceiver();
		// Paired with unregisterReceiver in onDestroy; ACTION_TIME_TICK is delivered once a minute
		// and only to receivers registered in code.
		registerReceiver(actionReceiver, intentFilter);

		// 设置自动任务更新
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.update(this);
		setContentView(R.layout.main_activitygroup);
		instance = this;

		// Read before showDefaultTab runs, because that method copies it into the intent for the
		// embedded MainActivityTwo.
		b = getIntent().getBooleanExtra("RegisterActivity", false);
		mSlidingLayer = (SlidingLayer) findViewById(R.id.sliding_menu_view);
		// Menu width is nine tenths of screen width, so a 720 px wide screen gives a 648 px layer;
		// height fills the parent.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				9 * AlrerexUtil.getScreenResolutionWidth(this) / 10,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mSlidingLayer.setLayoutParams(rlp);

		tabcontent = (ViewGroup) findViewById(R.id.sliding_body);
		mUserSettingView = (UserSettingView) findViewById(R.id.user_setting_view);

		showDefaultTab();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!VICService.isReady()) {
			startService(new Intent(Intent.ACTION_MAIN)
					.setClass(this, VICService.class));
		}

		mUserSettingView.refreshUserIcon();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(actionReceiver);
		if (instance == this) {
			instance = null;
		}

		super.onDestroy();
	}

	/**
	 * Returns true when the key was consumed: MENU always toggles the layer, while BACK only
	 * closes it when it is open so an ordinary back press passes through; other keys return false.
	 */
	public boolean showOrHideSlider(int keyCode) {

		boolean retvalue = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			retvalue = true;

			if (mSlidingLayer.isOpened()) {
				mSlidingLayer.closeLayer(true);
			} else {

				mSlidingLayer.openLayer(true);
			}
			break;
		case KeyEvent.KEYCODE_BACK:

			if (mSlidingLayer.isOpened()) {
				retvalue = true;
				mSlidingLayer.closeLayer(true);
			}

			break;
		default:
			break;
		}

		return retvalue;
	}

	boolean b = false;

	void showDefaultTab() {

		Intent intent = new Intent(this, MainActivityTwo.class);
		intent.putExtra("RegisterActivity", b);
		Window w = getLocalActivityManager().startActivity(
				MainActivityTwo.class.getName(), intent);
		View wd = w.getDecorView();

		tabcontent.removeAllViews();
		tabcontent.addView(wd);
	}

	public void hideMenu() {
		mSlidingLayer.closeLayer(true);
	}

	public void showLeftMenu() {
		mSlidingLayer.openLayer(true);
	}

	public void closeLayer() {
		mSlidingLayer.closeLayer(false);
	}

	@Override
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
	}

	@Override
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
	}

	private synchronized void startOrientationSensor() {
		if (mOrientationHelper == null) {
			mOrientationHelper = new LocalOrientationEventListener(this);
		}
		mOrientationHelper.enable();
	}

	private class LocalOrientationEventListener extends
			OrientationEventListener {
		public LocalOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int o) {
			if (o == OrientationEventListener.ORIENTATION_UNKNOWN) {
				return;
			}

			// Buckets the sensor angle into quarters centred on 0, 90, 180 and 270, so 100 gives
			// 90, 300 gives 270, and 350 or 10 gives 0.
			int degrees = 270;
			if (o < 45 || o > 315) {
				degrees = 0;
			} else if (o < 135) {
				degrees = 90;
			} else if (o < 225) {
				degrees = 180;
			}

			Log.d("Phone orientation changed to ", degrees);
			// Converts to the opposite direction: 90 becomes 270, 270 becomes 90, and 0 stays 0
			// because of the modulo.
			int rotation = (360 - degrees) % 360;
			LinphoneCore lc = LinphoneManager
					.getLcIfManagerNotDestroyedOrNull();
			if (lc != null) {
				lc.setDeviceRotation(rotation);
				LinphoneCall currentCall = lc.getCurrentCall();
				if (currentCall != null) {
					if (currentCall.cameraEnabled()
							&& currentCall.getCurrentParamsCopy()
									.getVideoEnabled()) {
						// Only calls with the camera on and video active are updated, so
						// audio-only calls are left untouched.
						lc.updateCall(currentCall, null);
					}
				}
			}
		}
	}

	private OrientationEventListener mOrientationHelper;

	public void displayCustomToast(final String message, final int duration) {
	}

	public void resetClassicMenuLayoutAndGoBackToCallIfStillRunning() {
		// Posted to the handler so the check and startActivity run on the main thread even when
		// called from another thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (LinphoneManager.isInstanciated()
						&& LinphoneManager.getLc().getCallsNb() > 0) {
					// Only the first call is inspected; a ringing incoming call brings up
					// LXIncomingCallActivity.
					LinphoneCall call = LinphoneManager.getLc().getCalls()[0];

					if (call.getState() == LinphoneCall.State.IncomingReceived) {
						startActivity(new Intent(MainActivtyGroup.this,
								LXIncomingCallActivity.class));
					} else {
						call.getCurrentParamsCopy().getVideoEnabled();
					}
				}
			}
		});
	}

	public static final boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * Throws instead of returning null, so callers must check isInstanciated first when the
	 * activity may not exist.
	 */
	public static final MainActivtyGroup instance() {
		if (instance != null) {
			return instance;
		}

		throw new RuntimeException("LinphoneActivity not instantiated yet");
	}
}
