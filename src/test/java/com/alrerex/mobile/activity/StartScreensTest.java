/*
 * Drives the logged-out start screens under Robolectric and checks where each one hands off: the
 * begin screen's two buttons, the guide pager's last page, the password screen and the
 * login-elsewhere tip. Each test reads the intent the activity's shadow recorded rather than
 * running the next screen. The password test needs ServerFixture started and a number verified
 * before the screen is built, so that the stored user id and the pin in the intent match what the
 * fixture's server holds. It then polls until the screen is finishing before it reads the next
 * intent.
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The start of the app for a logged-out user: first-run guide, login or register, password. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	/**
	 * The Robolectric application context, used to read strings, build intents and reach the user
	 * store.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void beginOpensLoginAndRegister() {
		// setupActivity runs the activity through create, start and resume, so its buttons exist
		// and can be clicked.
		BeginActivity begin = Robolectric.setupActivity(BeginActivity.class);
		begin.findViewById(R.id.Btn_navigation_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
		assertTrue(begin.isFinishing());

		// A fresh activity is built because the first one is already finishing after the login
		// click.
		begin = Robolectric.setupActivity(BeginActivity.class);
		begin.findViewById(R.id.Btn_natigation_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void navigationEndsInBeginOnceForGood() {
		AppNavigation navigation = Robolectric.setupActivity(AppNavigation.class);
		View start = navigation.findViewById(R.id.navigation_start_btn);
		// The start button stays hidden until the pager reaches its last page.
		assertFalse(start.isShown());
		ViewPager pager = (ViewPager) navigation.findViewById(R.id.navigation_viewpager);
		// The last page is at count minus one; with four pages that is index 3.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertTrue(start.isShown());
		start.performClick();
		assertEquals(BeginActivity.class.getName(),
				shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());
		// After start is clicked, the guide flag is off, so a later launch skips the guide.
		assertFalse(UserInfoUtil.isShowNavogation(context));
	}

	@Test
	public void passwordIsSetThenProfileStepOpens() throws Exception {
		ServerFixture.start();
		final String tel = "13800000101";
		// The id returned for the verified number is stored before the activity is built, so it is
		// in place when the screen starts.
		UserInfoUtil.setTemUserId(context, ServerFixture.verifiedNumber(tel));
		Intent intent = new Intent(context, InterPassActivity.class).putExtra("key_curr_country", "86")
				.putExtra("key_curr_telnum", tel)
				.putExtra("key_pin_code", ServerFixture.server.getPin("86", tel));
		final InterPassActivity screen = Robolectric.buildActivity(InterPassActivity.class, intent).setup().get();
		EditText first = (EditText) screen.findViewById(R.id.EtPass_One);
		EditText again = (EditText) screen.findViewById(R.id.EtPass_Two);

		first.setText("secret12");
		// The two fields differ in their last character, so submitting must show the againPassNo
		// toast and start nothing.
		again.setText("secret13");
		screen.findViewById(R.id.imgbtn_passOk).performClick();
		assertEquals(context.getString(R.string.againPassNo), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		again.setText("secret12");
		screen.findViewById(R.id.imgbtn_passOk).performClick();
		// The test polls until the screen is finishing, and only then reads the next intent.
		ServerFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("86", next.getStringExtra("key_curr_country"));
		// Logging in with the new password proves the server kept it; the status is compared as
		// the double 2004.0, which is how the fixture's call returns it.
		assertEquals(2004.0, ServerFixture.call("login", "account", tel, "password", "secret12").get("status"));
	}

	@Test
	public void loginElsewhereLeadsBackToLogin() {
		OnePointLoginTipsActivity tips = Robolectric.setupActivity(OnePointLoginTipsActivity.class);
		tips.findViewById(R.id.one_point_login_btn).performClick();
		Intent next = shadowOf(tips).getNextStartedActivity();
		assertEquals(AutoLoginActivity.class.getName(), next.getComponent().getClassName());
		// Masking the flags with FLAG_ACTIVITY_CLEAR_TASK gives a nonzero result only when that
		// flag is set on the intent.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(tips.isFinishing());
	}
}
