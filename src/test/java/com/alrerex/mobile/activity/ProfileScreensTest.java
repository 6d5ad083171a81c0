/*
 * Robolectric tests of the birthday, private-space account check and Facebook invite screens, each
 * run against the local HTTP server after a fresh account is logged in. Screens that talk to the
 * server are polled with ServerFixture.waitFor until they finish or show a toast; the test then
 * checks stored user data, the toast or the next started activity.
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Screens a logged-in user reaches from the profile, the private space and add-friend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

	/**
	 * Static counter so each login builds a different phone number, for example 13800002100 and
	 * then 13800002101.
	 */
	private static int sUsers;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() throws Exception {
		ServerFixture.start();
		// The password given here is the one the private-space test later types as the right
		// account password.
		ServerFixture.loggedInUser(context, "13800002" + (100 + sUsers++), "secret12");
	}

	@Test
	public void birthdayIsSavedAndShownOnTheHomePage() throws Exception {
		final BirthdayActivity birthday = Robolectric.setupActivity(BirthdayActivity.class);
		((DatePicker) birthday.findViewById(R.id.user_birth_datepicker)).updateDate(1992, 6, 9);
		birthday.findViewById(R.id.top_layout_right_view).performClick();
		// The save goes through the server on another thread, so the test waits until the screen
		// closes before it reads the stored birthday.
		ServerFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return birthday.isFinishing();
			}
		});
		assertEquals("1992-07-09", UserInfoUtil.getBirth(context));
		PersonalHomePageActivity home = Robolectric.setupActivity(PersonalHomePageActivity.class);
		assertEquals("1992-07-09", ((TextView) home.findViewById(R.id.personal_center_birth_tv)).getText().toString());
	}

	@Test
	public void accountPasswordUnlocksANewPrivateSpacePassword() throws Exception {
		final VerifyVicAccountActivity verify = Robolectric.setupActivity(VerifyVicAccountActivity.class);
		EditText password = (EditText) verify.findViewById(R.id.verify_account_pwd_et);

		// A wrong password must leave the screen open and start nothing, and the failure toast is
		// the only sign that the server answered.
		password.setText("wrong12");
		verify.findViewById(R.id.verify_account_btn).performClick();
		ServerFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(context.getString(R.string.verify_account_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(verify.isFinishing());
		assertNull(shadowOf(verify).getNextStartedActivity());

		password.setText("secret12");
		verify.findViewById(R.id.verify_account_btn).performClick();
		ServerFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return verify.isFinishing();
			}
		});
		// With the right password the screen closes and hands over to the screen for setting the
		// private-space password.
		assertEquals(SetPrivateSpacePwdActivity.class.getName(),
				shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void facebookFriendsAreInvitedWithTheInvitationText() {
		AddFacebookFriendActivity facebook = Robolectric.setupActivity(AddFacebookFriendActivity.class);
		facebook.findViewById(R.id.facebook_invite_btn).performClick();
		// The invite goes out as a chooser wrapping a plain SEND intent with no package set, so
		// any app may take the invitation text.
		Intent chooser = shadowOf(facebook).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(context.getString(R.string.msg_recommand_fri_tex), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(send.getPackage() == null);
	}
}
