/*
 * Drives the start, login and registration screens under Robolectric against the server that
 * ServerFixture starts before each test. A test builds a screen, fills in its fields and clicks,
 * then follows the activity the screen starts through next(). Dialog screens are answered by
 * handing a result back with receiveResult, because nothing delivers results between activities
 * built one by one. Accounts are prepared with direct server calls (account, verifiedNumber), so a
 * test can begin at any step, and the server's PIN lookup supplies the SMS code. setUp clears the
 * stored user on the device, so each test starts logged out. tearDown destroys VICService only
 * when a test built it.
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.mobile.R;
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
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

/** Start, login and registration: phone number, SMS code, password, profile, login, one-point login. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Static because JUnit makes a new instance for each test, so the count carries on across
	 * tests in this JVM and each tel() gives a number not used before.
	 */
	private static int sTels;
	private final Context context = RuntimeEnvironment.getApplication();
	private ServiceController<VICService> mService;

	@Before
	public void setUp() throws Exception {
		ServerFixture.start();
		// Removes any login left by an earlier test. Otherwise screens such as AutoLoginActivity
		// would see a stored account, and assertions on UserInfoUtil could pass on stale data.
		UserInfoUtil.clearUserDate(context);
		// The phone is in China: the number screens preselect +86, the code of the test accounts.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("cn");
	}

	@After
	public void tearDown() {
		if (mService != null) {
			// Only loginOnAnotherPhoneLogsThisOneOut builds the service, so for other tests this
			// is null and nothing is destroyed.
			mService.destroy();
		}
	}

	private static String tel() {
		// The first call gives "13500007100", the second "13500007101". After 900 calls the suffix
		// reaches 1000 and the number grows to twelve digits.
		return "13500007" + (100 + sTels++);
	}

	/** Waits until the screen starts another one and gives its intent. */
	private static Intent next(final Activity screen) throws Exception {
		// The callable cannot assign a local variable, so the one-element array carries the
		// started intent out of it. waitFor keeps calling it until an intent is taken.
		final Intent[] next = new Intent[1];
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(screen).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The request code of a dialog screen the app started. */
	private static int dialogCode(Intent dialog) {
		// The dialog info travels as a serializable extra. If the intent lacks it,
		// getSerializableExtra returns null and reading requestCode throws NullPointerException.
		return ((AlertDialogManager.DialogInfo) dialog.getSerializableExtra(AlertDialogManager.DialogInfo.DIALOG_INFO)).requestCode;
	}

	/** Answers the dialog screen the activity started with OK. */
	private static void confirm(Activity screen) {
		// Takes the latest started activity as the dialog, so it must run right after the click
		// that opens the dialog and before anything else reads that queue.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void registerRequestsTheCodeForTheChosenCountryThenVerifiesIt() throws Exception {
		String tel = tel();
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		Button country = (Button) register.findViewById(R.id.select_country);
		country.performClick();
		Intent select = shadowOf(register).getNextStartedActivity();
		CountrySelectActivity countries = Robolectric.buildActivity(CountrySelectActivity.class, select).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.select_country);
		int hk = 0;
		// Scans the rows for the first one whose text contains "(+852)". Its index is then used as
		// both position and id for the click.
		while (!list.getAdapter().getItem(hk).toString().contains("(+852)")) {
			hk++;
		}
		list.performItemClick(null, hk, hk);
		assertTrue(countries.isFinishing());
		// The country screen's result is handed to the register screen by the test. The assertion
		// below then checks that the button shows the chosen code.
		shadowOf(register).receiveResult(select, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
		assertTrue(country.getText().toString().endsWith("(+852)"));

		((EditText) register.findViewById(R.id.enter_tel)).setText(tel);
		CheckBox terms = (CheckBox) register.findViewById(R.id.term_checkbox);
		// Set explicitly so the test does not depend on the box's default state.
		terms.setChecked(false);
		register.findViewById(R.id.next_btn).performClick();
		// The terms not accepted: their dialog, and no code asked for.
		assertEquals(15, dialogCode(next(register)));
		terms.setChecked(true);
		register.findViewById(R.id.next_btn).performClick();
		// After the click a dialog screen opens; answering it with OK is what lets the register
		// screen move on to the code screen.
		confirm(register);
		Intent verify = next(register);
		assertEquals(EnterVerifyPinCodeActivity.class.getName(), screen(verify));
		assertEquals(tel, verify.getStringExtra("key_curr_telnum"));

		EnterVerifyPinCodeActivity code = Robolectric.buildActivity(EnterVerifyPinCodeActivity.class, verify).setup().get();
		((EditText) code.findViewById(R.id.verify_code1)).setText(ServerFixture.server.getPin("852", tel));
		code.findViewById(R.id.top_layout_right_view).performClick();
		Intent password = next(code);
		assertEquals(InterPassActivity.class.getName(), screen(password));
		assertEquals("852", password.getStringExtra("key_curr_country"));
		assertEquals(tel, password.getStringExtra("key_curr_telnum"));
		// Once the code is accepted, the screen stores a temporary user id. Password and profile
		// steps rely on it before any login exists.
		assertFalse(UserInfoUtil.getTemUserId(context).isEmpty());
	}

	/** An account on the server only (this device knows nothing of it); gives its user record. */
	private static Map<String, Object> account(String tel, String password) throws Exception {
		// verifiedNumber yields the user id for a number whose SMS code has already been accepted.
		// Password and profile are then set on the server, and the record returned by
		// registerUserInfo (userid, nickname, sessionKey, vicid) is what the tests compare
		// against.
		String userId = ServerFixture.verifiedNumber(tel);
		ServerFixture.call("setPassword", "userid", userId, "password", password);
		return ServerFixture.call("registerUserInfo", "userid", userId, "nickname", "Nick " + tel);
	}

	/** Waits for the main screen a login opens; checks who is logged in on this device. */
	private void assertLoggedInAs(Activity screen, Map<String, Object> user) throws Exception {
		Intent main = next(screen);
		assertEquals(WhisperMainActivity.class.getName(), screen(main));
		assertTrue(UserInfoUtil.isLogin(context));
		assertEquals(user.get("userid"), UserInfoUtil.getUserId(context));
		assertEquals(user.get("nickname"), UserInfoUtil.getUserName(context));
	}

	@Test
	public void profileStepRegistersNicknameAndAvatarThenOpensTheChats() throws Exception {
		String tel = tel();
		// Password is set but no profile, and the temporary id is stored, which puts the device in
		// the state the profile screen expects after the password step.
		String userId = ServerFixture.verifiedNumber(tel);
		ServerFixture.call("setPassword", "userid", userId, "password", "secret12");
		UserInfoUtil.setTemUserId(context, userId);
		Intent intent = new Intent(context, SettingActivity.class).putExtra("key_curr_country", "86");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		Button next = (Button) setting.findViewById(R.id.next_btn);
		// A fresh profile screen keeps the next button disabled; it is checked again only after
		// the avatar and nickname are in place.
		assertFalse(next.isEnabled());

		// The avatar: the gallery choice of the picker, and the picture the gallery gives back.
		setting.findViewById(R.id.edit_pic_container).performClick();
		Intent picker = next(setting);
		assertEquals(MyDialog.class.getName(), screen(picker));
		Robolectric.buildActivity(MyDialog.class, picker).setup().get().findViewById(R.id.textTel).performClick();
		Intent pick = next(setting);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick intent carries an output Uri. The test writes a 64×64 PNG at that path, because
		// the result it sends back is an empty intent and the screen can only find the picture
		// there.
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream file = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent());

		((EditText) setting.findViewById(R.id.Setting_user_name)).setText("Newcomer");
		assertTrue(next.isEnabled());
		next.performClick();
		Intent main = next(setting);
		assertEquals(WhisperMainActivity.class.getName(), screen(main));
		assertTrue(UserInfoUtil.isLogin(context));
		assertEquals(userId, UserInfoUtil.getUserId(context));
		assertEquals("Newcomer", UserInfoUtil.getUserName(context));
		// A fresh server login shows what the server actually stored from the profile step: the
		// new nickname and an avatar path containing "/avatar/", which must match the avatar kept
		// on the device.
		Map<String, Object> seen = ServerFixture.call("login", "account", tel, "password", "secret12");
		assertEquals("Newcomer", seen.get("nickname"));
		assertTrue(((String) seen.get("avatarSmall")).contains("/avatar/"));
		assertEquals(seen.get("avatar"), UserInfoUtil.getAvatar(context));
	}

	@Test
	public void loginTakesPhoneNumberVicIdOrMail() throws Exception {
		String tel = tel();
		Map<String, Object> user = account(tel, "secret12");
		// Binds a mail address to the account so the third login form, tel + "@mail.example", has
		// something to match.
		ServerFixture.call("bingMail", "sessionkey", (String) user.get("sessionKey"), "mail", tel + "@mail.example");
		for (String account : new String[] { tel, (String) user.get("vicid"), tel + "@mail.example" }) {
			// Cleared on each round, so every login starts logged out and assertLoggedInAs checks
			// only that round's result.
			UserInfoUtil.clearUserDate(context);
			LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
			((EditText) login.findViewById(R.id.edittext_login_userphone)).setText(account);
			((EditText) login.findViewById(R.id.edittext_login_code)).setText("secret12");
			login.findViewById(R.id.button_login_getnum).performClick();
			assertLoggedInAs(login, user);
		}
	}

	@Test
	public void wrongPasswordIsRefusedAndLeadsToForgotPassword() throws Exception {
		String tel = tel();
		account(tel, "secret12");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.edittext_login_userphone)).setText(tel);
		EditText password = (EditText) login.findViewById(R.id.edittext_login_code);
		// "short" is refused on the device: a toast appears and no screen is started, so the
		// server is never asked.
		password.setText("short");
		login.findViewById(R.id.button_login_getnum).performClick();
		assertEquals(context.getString(R.string.msg_password_format_err), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// "secret13" gets past the device's format check but is the wrong password, so the refusal
		// comes from the server as dialog 18.
		password.setText("secret13");
		login.findViewById(R.id.button_login_getnum).performClick();
		Intent dialog = next(login);
		assertEquals(18, dialogCode(dialog));
		assertFalse(UserInfoUtil.isLogin(context));
		shadowOf(login).receiveResult(dialog, Activity.RESULT_OK, new Intent());
		assertEquals(LoginQuestionActivity.class.getName(), screen(next(login)));
	}

	@Test
	public void aLoginFieldTappedTwiceShowsItsHintAgainWhenLeft() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		EditText password = (EditText) login.findViewById(R.id.edittext_login_code);
		for (int i = 0; i < 2; i++) {
			// Each press is a down and an up at (5, 5) with both times 0. It is done twice, then
			// focus moves to the phone field, and the password field must show its hint again.
			password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		login.findViewById(R.id.edittext_login_userphone).requestFocus();
		assertEquals("Password", password.getHint().toString());
	}

	@Test
	public void autoLoginAsksOnlyForThePasswordOfTheStoredAccount() throws Exception {
		Map<String, Object> user = account(tel(), "secret12");
		// What a logout leaves on the phone.
		UserInfoUtil.setVICid(context, (String) user.get("vicid"));
		AutoLoginActivity auto = Robolectric.setupActivity(AutoLoginActivity.class);
		// The stored vicid is the only account data on the device, and the screen shows it as the
		// name to log in with.
		assertEquals(user.get("vicid"), ((TextView) auto.findViewById(R.id.tvLoginName)).getText().toString());
		((EditText) auto.findViewById(R.id.edittext_login_code1)).setText("secret12");
		auto.findViewById(R.id.button_login_getnum).performClick();
		assertLoggedInAs(auto, user);
	}

	@Test
	public void autoLoginWithAWrongPasswordTakesTheLoadingViewAway() throws Exception {
		Map<String, Object> user = account(tel(), "secret12");
		UserInfoUtil.setVICid(context, (String) user.get("vicid"));
		AutoLoginActivity auto = Robolectric.setupActivity(AutoLoginActivity.class);
		((EditText) auto.findViewById(R.id.edittext_login_code1)).setText("secret13");
		auto.findViewById(R.id.button_login_getnum).performClick();
		assertEquals(18, dialogCode(next(auto)));
		// After the refusal the loading view must be GONE; otherwise it would stay over the screen
		// after the dialog.
		assertEquals(View.GONE, auto.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void forgottenPasswordIsReplacedBySmsCode() throws Exception {
		String tel = tel();
		Map<String, Object> user = account(tel, "secret12");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forget_password_text).performClick();
		LoginQuestionActivity question = Robolectric.buildActivity(LoginQuestionActivity.class, next(login)).setup().get();
		question.findViewById(R.id.textDia).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(question)).setup().get();
		// Reached through the forgotten-password path, the register screen hides the terms, so no
		// terms check blocks the next button.
		assertEquals(View.GONE, register.findViewById(R.id.term_container).getVisibility());
		((EditText) register.findViewById(R.id.enter_tel)).setText(tel);
		register.findViewById(R.id.next_btn).performClick();
		confirm(register);

		EnterVerifyPinCodeActivity code = Robolectric.buildActivity(EnterVerifyPinCodeActivity.class, next(register)).setup().get();
		((EditText) code.findViewById(R.id.verify_code1)).setText(ServerFixture.server.getPin("86", tel));
		code.findViewById(R.id.top_layout_right_view).performClick();
		// The number has a password: enter the app, or set a new password.
		RegisterTelDialogActivity choice = Robolectric.buildActivity(RegisterTelDialogActivity.class, next(code)).setup().get();
		// The code is for a number that already has a password, so a choice screen appears;
		// textTel leads to setting a new password.
		choice.findViewById(R.id.textTel).performClick();
		InterPassActivity pass = Robolectric.buildActivity(InterPassActivity.class, next(choice)).setup().get();
		((EditText) pass.findViewById(R.id.EtPass_One)).setText("newpass34");
		((EditText) pass.findViewById(R.id.EtPass_Two)).setText("newpass34");
		pass.findViewById(R.id.imgbtn_passOk).performClick();
		// No profile step: the login screen follows, and the new password logs in the same profile.
		Intent again = next(pass);
		assertEquals(LoginActivity.class.getName(), screen(again));
		// The old password must now fail. assertEquals compares objects, so the status must be a
		// Double equal to 3003.0; an Integer 3003 would not match.
		assertEquals(3003.0, ServerFixture.call("login", "account", tel, "password", "secret12").get("status"));
		login = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
		((EditText) login.findViewById(R.id.edittext_login_userphone)).setText(tel);
		((EditText) login.findViewById(R.id.edittext_login_code)).setText("newpass34");
		login.findViewById(R.id.button_login_getnum).performClick();
		assertLoggedInAs(login, user);
	}

	@Test
	public void loginOnAnotherPhoneLogsThisOneOut() throws Exception {
		String tel = tel();
		Map<String, Object> user = account(tel, "secret12");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.edittext_login_userphone)).setText(tel);
		((EditText) login.findViewById(R.id.edittext_login_code)).setText("secret12");
		login.findViewById(R.id.button_login_getnum).performClick();
		assertLoggedInAs(login, user);
		// A successful login starts VICService. The test builds the service from that very intent
		// and keeps it in mService so tearDown destroys it.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(VICService.class.getName(), start.getComponent().getClassName());
		mService = Robolectric.buildService(VICService.class, start).create();

		// A server login with a different imei stands for the same account signing in on another
		// phone.
		ServerFixture.call("login", "account", tel, "password", "secret12", "imei", "another-phone");
		// Watched through the application's shadow, which records activity starts from any context
		// and not only from the login screen.
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] tips = new Intent[1];
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				tips[0] = app.getNextStartedActivity();
				return tips[0] != null;
			}
		});
		assertEquals(OnePointLoginTipsActivity.class.getName(), screen(tips[0]));
		assertFalse(UserInfoUtil.isLogin(context));
	}

	@Test
	public void wrongCodesAreRefusedUntilANewCodeIsAskedFor() throws Exception {
		final String tel = tel();
		ServerFixture.call("getPIN", "countrycode", "86", "tel", tel);
		// The right code is read only to pick a wrong one: "0000", or "1111" when the right code
		// is itself "0000".
		String right = ServerFixture.server.getPin("86", tel);
		Intent intent = new Intent(context, EnterVerifyPinCodeActivity.class).putExtra("key_curr_country", 86)
				.putExtra("key_curr_telnum", tel);
		EnterVerifyPinCodeActivity code = Robolectric.buildActivity(EnterVerifyPinCodeActivity.class, intent).setup().get();
		((EditText) code.findViewById(R.id.verify_code1)).setText("0000".equals(right) ? "1111" : "0000");
		// Tries 1 to 4 each get dialog 16 back; the fifth wrong try below is handled differently.
		for (int i = 1; i < 5; i++) {
			code.findViewById(R.id.top_layout_right_view).performClick();
			assertEquals(16, dialogCode(next(code)));
		}
		// The fifth wrong code ends the code; trying again says it is gone and offers a new one.
		code.findViewById(R.id.top_layout_right_view).performClick();
		// The fifth wrong code shows a toast instead of a dialog. The test waits for its text and
		// then checks that the server holds no PIN for the number.
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return context.getString(R.string.msg_pincode_veri_more).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(ServerFixture.server.getPin("86", tel));
		code.findViewById(R.id.top_layout_right_view).performClick();
		// Another try on the used-up code gives dialog 20. Answering OK must make the screen
		// request a fresh code, and the wait ends once the server has one.
		Intent expired = next(code);
		assertEquals(20, dialogCode(expired));
		shadowOf(code).receiveResult(expired, Activity.RESULT_OK, new Intent());
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ServerFixture.server.getPin("86", tel) != null;
			}
		});
		// Asking for the new code must leave the user on this screen, so no further activity may
		// have been started.
		assertNull(shadowOf(code).getNextStartedActivity());
	}
}
