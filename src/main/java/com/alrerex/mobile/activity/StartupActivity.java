/*
 * Splash screen that adds a home-screen shortcut once, waits until VICService reports ready, then
 * routes the user onward. If the service is already ready, routing happens at once. Otherwise the
 * service is started and a background thread polls its readiness once a second, then posts
 * onServiceReady back to the main thread. startApp picks the main screen for a logged-in user and
 * otherwise a navigation or begin screen, then closes the splash.
 */
package com.alrerex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.util.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

public class StartupActivity extends LxBaseActivity {

	public static final String TAG = StartupActivity.class.getSimpleName();
	/**
	 * Created on the main thread during field setup, so runnables posted from the wait thread run
	 * on the UI thread, where starting activities and finishing are done.
	 */
	Handler mHandler = new Handler();
	private ServiceWaitThread mThread;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LxLog.d(TAG, "DmStartupActivi ty  onCreate");
		// This preferences file keeps the flag that stops the shortcut from being installed on
		// every launch.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);

		// 无背景
		getWindow().setBackgroundDrawable(null);

		setContentView(R.layout.splash_view);
		installShortCut();

		if (VICService.isReady()) {
			onServiceReady();
		} else {
			// Until the polling thread sees the service ready, the activity stays on the splash
			// layout.
			startService(new Intent(Intent.ACTION_MAIN)
					.setClass(Application.getContext(), VICService.class));

			mThread = new ServiceWaitThread();
			mThread.start();
		}
		MobclickAgent.onError(this);
	}

	protected void onServiceReady() {
		startApp();
	}

	private void installShortCut() {
		// The flag defaults to false, so on first launch (no stored value) the broadcast is sent
		// and the flag is then saved as true.
		boolean installShortCut = sp.getBoolean("installShortCut", false);
		if (installShortCut == false) {
			Intent addShortcutIntent = new Intent();
			addShortcutIntent
					.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
					BitmapFactory.decodeResource(this.getResources(),
							R.drawable.app_launcher));
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					this.getString(R.string.app_name));

			// The shortcut targets this activity by class name, so tapping it opens the app on the
			// splash screen.
			Intent myIntent = new Intent();
			myIntent.setClassName(this.getPackageName(),
					"com.alrerex.mobile.activity.StartupActivity");
			// With "duplicate" false, the launcher is asked not to add a second identical
			// shortcut.
			addShortcutIntent.putExtra("duplicate", false);
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
			this.sendBroadcast(addShortcutIntent);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("installShortCut", true);
			// commit writes synchronously, so the flag is stored before the activity goes on to
			// route.
			editor.commit();

		}

	}

	private void startApp() {
		Intent intent;
		if (UserInfoUtil.isLogin(Application.getContext())) {
			intent = new Intent(Application.getContext(),
					WhisperMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {

			// A user who is not logged in sees the navigation screen only when both the user-info
			// flag is set and the service is ready; if either is false, BeginActivity is opened.
			if (UserInfoUtil.isShowNavogation(Application.getContext())
					&& VICService.isReady()) {
				intent = new Intent(Application.getContext(),
						AppNavigation.class);
			} else {
				intent = new Intent(Application.getContext(),
						BeginActivity.class);
			}
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class ServiceWaitThread extends Thread {

		@Override
		public void run() {
			// Re-checks readiness every 1000 ms, so the hand-off can lag the service by up to
			// about one second.
			while (!VICService.isReady()) {
				try {
					sleep(1000);

				} catch (InterruptedException e) {
					throw new RuntimeException(
							"waiting thread sleep() has been interrupted");
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onServiceReady();

				}
			});
			// Cleared after posting, so the field is only non-null while a wait is in progress.
			mThread = null;
		}
	}

}
