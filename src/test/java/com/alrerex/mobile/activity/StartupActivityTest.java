package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start: StartupActivity has VICService started, then routes a fresh install to the guide,
 * a user who has seen it to the login-or-register screen, and a logged-in user to the chats.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	private Context mContext;
	private ServiceController<VICService> mService;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// The user store is cached in a static across tests: start each from an empty one.
		UserInfoUtil.clearUserDate(mContext);
		// So is the last main tab shown; a new process starts on the chat tab.
		GlobalVar.MAIN_TAB_POSITION = 0;
	}

	@After
	public void tearDown() {
		if (mService != null) {
			mService.destroy();
		}
	}

	/** Starts StartupActivity, creates the service it asks for, and returns where it routes. */
	private Intent start() throws InterruptedException {
		Robolectric.buildActivity(StartupActivity.class).setup();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent service = app.getNextStartedService();
		assertEquals(VICService.class.getName(), service.getComponent().getClassName());
		mService = Robolectric.buildService(VICService.class, service).create().startCommand(0, 1);
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = app.getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("StartupActivity started no screen");
	}

	@Test
	public void freshInstallOpensTheGuide() throws Exception {
		assertEquals(AppNavigation.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void guideSeenOpensLoginOrRegister() throws Exception {
		UserInfoUtil.setShowNavogation(mContext, false);
		assertEquals(BeginActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void loggedInUserSeesTheChatTab() throws Exception {
		UserInfoUtil.setUserId(mContext, "10001");
		UserInfoUtil.setLogin(mContext, true);
		Intent next = start();
		assertEquals(WhisperMainActivity.class.getName(), next.getComponent().getClassName());

		WhisperMainActivity main = Robolectric.buildActivity(WhisperMainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.whisper_mainfragment_bottom_chat_btn).isSelected());
		assertEquals(main.getString(R.string.main_tab_chats),
				((TextView) main.findViewById(R.id.whisper_mainactivity_top_center_tv)).getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
	}
}
