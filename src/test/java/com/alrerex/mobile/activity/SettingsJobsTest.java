/*
 * Robolectric tests of the main screen's background work (service start, chat-list status, message
 * notifications) and of the settings and account screens, run against the local HTTP server
 * through ServerFixture. Before each test a fresh account is logged in. After it, the service and
 * the SIP cores it made are destroyed and the chat store and user store are cleared. Server
 * answers arrive on other threads, so the helpers poll the main looper until a screen starts or
 * closes. friend and friendSends make other users and have them message this phone; the
 * notification helpers then read what the phone posted.
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageNotification;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageUtil;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.UserInfoUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The main screen's background work, and the settings and account screens of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * One counter for both the own numbers (13500008…) and the friend numbers (13600008…), so that
	 * no two numbers in a run are the same.
	 */
	private static int sUsers;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The server's registerUserInfo answer for this test's account; it holds userid, vicid and
	 * sessionKey.
	 */
	private Map<String, Object> me;
	private String tel;
	/**
	 * Created by friendSends on first use and left null by tests that never receive a message.
	 */
	private ServiceController<VICService> service;
	/**
	 * Every Linphone core made for a friend's phone, kept so tearDown can destroy them.
	 */
	private final List<LinphoneCore> cores = new ArrayList<LinphoneCore>();
	/**
	 * Friend user id to that friend's session key, so a test can log a friend out.
	 */
	private final Map<String, String> sessions = new HashMap<String, String>();

	@Before
	public void logIn() throws Exception {
		ServerFixture.start();
		// Cleared before the login because the user store outlives earlier tests and would
		// otherwise carry their settings into this one.
		UserInfoUtil.clearUserDate(context);
		tel = "13500008" + (100 + sUsers++);
		me = ServerFixture.loggedInUser(context, tel, "secret12");
		// The main screen's name label reads this local value; the server got the same nickname at
		// registration.
		UserInfoUtil.setUserName(context, "Tester");
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		for (LinphoneCore core : cores) {
			core.destroy();
		}
		// Chat records from unread and from received messages would otherwise show in later tests'
		// chat lists.
		DaoFactory.clearDataAll(context);
		// The user store outlives the test (privacy and notice settings, private space flag).
		UserInfoUtil.clearUserDate(context);
	}

	private String session() {
		return (String) me.get("sessionKey");
	}

	/** Waits until a screen is started and gives its intent. */
	private static Intent next(final Activity screen) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent back out.
		final Intent[] next = new Intent[1];
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so the result is kept here
				// rather than asked for again.
				next[0] = shadowOf(screen).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private static void finished(final Activity screen) throws Exception {
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** How the server sees me now (a login: this phone's session ends). */
	private Map<String, Object> onServer() throws Exception {
		// Use only after the screens under test have finished their server calls, since this login
		// ends the phone's session.
		return ServerFixture.call("login", "account", tel, "password", "secret12");
	}

	@Test
	public void sliderRowsOpenTheirScreens() throws Exception {
		WhisperMainActivity main = Robolectric.setupActivity(WhisperMainActivity.class);
		assertEquals("Tester", text(main, R.id.user_setting_view_user_name_tv));
		assertEquals("VIC ID:" + me.get("vicid"), text(main, R.id.user_setting_view_user_vicID_tv));
		// rows and screens are parallel arrays: the row at index i must start the screen at the
		// same index.
		int[] rows = { R.id.user_setting_view_bt_setting, R.id.user_setting_personal_center_layout,
				R.id.user_setting_contact_layout, R.id.user_setting_favorites_layout,
				R.id.user_setting_destroy_after_read_layout, R.id.user_setting_function_setting_layout,
				R.id.user_setting_about_us_layout };
		Class<?>[] screens = { PersonalHomePageActivity.class, MyHomeActivity.class, FriendListActivity.class,
				FavoriteActivity.class, BurnReadingActivity.class, ApplicationSettingActivity.class, AboutActivity.class };
		// Activities started during setup are dropped so that each click below is checked against
		// only its own start.
		shadowOf(main).clearNextStartedActivities();
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The sticker store row only shows a not-yet-available toast and starts no screen.
		main.findViewById(R.id.user_setting_paster_store_layout).performClick();
		assertEquals(main.getString(R.string.toast_doing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void mainScreenAndTimeTickStartTheServiceOnlyWhileLoggedIn() {
		WhisperMainActivity main = Robolectric.setupActivity(WhisperMainActivity.class);
		// The main screen starts the service when it is not running,
		assertEquals(VICService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// and so does each minute's tick.
		main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// The broadcast is delivered only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(VICService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		// Once logged out, the same tick must not start the service.
		UserInfoUtil.setLogin(context, false);
		main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedService());
	}

	/** Another registered user, my friend on the server and in the phone's friend store. */
	private String friend(String nick) throws Exception {
		// Friends use a different number prefix from the own account and share the same counter.
		String id = ServerFixture.verifiedNumber("13600008" + (100 + sUsers++));
		sessions.put(id, (String) ServerFixture.call("registerUserInfo", "userid", id, "nickname", nick).get("sessionKey"));
		// The friendship is made from my session; the next call puts the friend's info into the
		// phone's friend store.
		ServerFixture.call("addFriend", "sessionkey", session(), "frdid", id);
		AddFriendUtil.getFriendInfoFromUid(id);
		return id;
	}

	/** A message from friendId already on the phone, not yet read. */
	private static void unread(String friendId) {
		Conversation.MsgItem item = new Conversation.MsgItem();
		// The package id is a fresh id joined to the friend id, for example "<next
		// id>-<friendId>", so messages of different friends never share one.
		item.setPackageId(VICMessageUtil.nextPackageId() + "-" + friendId);
		item.setContent("Hello");
		item.setDate(String.valueOf(System.currentTimeMillis()));
		item.setType(MsgType.TEXT);
		item.setUserId(friendId);
		item.setRecipienttUId(UserInfoUtil.getUserId(RuntimeEnvironment.getApplication()));
		// The conversation id is looked up by friend id so the message joins that friend's
		// conversation.
		item.setConversionId(DaoFactory.getChatRecordDao().getConversationIdByFriendId(friendId));
		DaoFactory.getChatRecordDao().insertCharRecord(item);
	}

	/** The chat list row of a friend. */
	private static View row(ListView list, String nick) {
		// Only the rows the ListView has laid out are its children, which is why the caller lays
		// the list out first.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.userName);
			if (name != null && nick.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static int icon(View row) {
		// The resource id the status icon was created from, compared against the expected
		// drawables.
		return shadowOf(((ImageView) row.findViewById(R.id.network_status_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void chatListShowsEachFriendsNetworkStatus() throws Exception {
		unread(friend("Online"));
		String offline = friend("Offline");
		unread(offline);
		// This friend's session ends on the server, so the friend is shown as offline; the other
		// keeps its session.
		ServerFixture.call("logout", "sessionkey", sessions.get(offline));
		WhisperMainActivity main = Robolectric.setupActivity(WhisperMainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.chathistory_listview);
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is laid out again on every poll because the statuses come back
				// asynchronously and rebind the rows.
				list.layout(0, 0, 480, 2000);
				View on = row(list, "Online"), off = row(list, "Offline");
				return on != null && off != null && icon(on) == R.drawable.lx_btn_signalgood
						&& icon(off) == R.drawable.lx_btn_call_weak;
			}
		});
	}

	/** The app's SIP side up, and a phone of friendId that sends me a chat message. */
	private void friendSends(String friendId, String mid) throws Exception {
		if (service == null) {
			// The SIP domain has to be set before the service is created; the friends' cores below
			// register in the same domain.
			UserInfoUtil.setSipDomain("sip.example", context);
			service = Robolectric.buildService(VICService.class).create();
		}
		LinphoneCore phone = LinphoneCoreFactory.instance().createLinphoneCore(new LinphoneCoreListener() {
		});
		cores.add(phone);
		// The friend's phone registers as the friend's id and opens a chat room to my user id.
		phone.register("sip:" + friendId + "@sip.example");
		LinphoneChatRoom room = phone.getOrCreateChatRoom("sip:" + me.get("userid") + "@sip.example");
		// The mid sent here is what stored() later looks for as the stored item's package id.
		room.sendMessage(room.createLinphoneChatMessage("{\"mid\":\"" + mid + "\",\"etype\":\"chat\",\"body\":"
				+ "{\"content\":\"SGk=\",\"type\":\"text\",\"url\":\"\",\"property\":\"\",\"mStatus\":\"0\"}}"), null);
	}

	/** Waits until the phone stored that message of friendId. */
	private static void stored(final String friendId, final String mid) throws Exception {
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Conversation c = DaoFactory.getChatRecordDao().getConversation(
						DaoFactory.getChatRecordDao().getConversationIdByFriendId(friendId));
				// A conversation that doesn't exist yet counts as empty until the first message
				// arrives.
				for (Conversation.MsgItem item : c == null ? new ArrayList<Conversation.MsgItem>() : c.getMsgItems()) {
					if (mid.equals(item.getPackageId())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Waits for the message notification about friendId's message and gives what it opens. */
	private Intent notified(final String friendId) throws Exception {
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Intent[] open = new Intent[1];
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(VICMessageNotification.GROUP_OFFLINE_NOTIFICATION_ID);
				open[0] = n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
				// The notification must open on this friend's chat, so an older notification about
				// another friend is not accepted.
				return open[0] != null && friendId.equals(open[0].getStringExtra("fragment2userid"));
			}
		});
		return open[0];
	}

	/** Notifications are at most one per 5 s: the one before lies long back. */
	private static void lastNotificationLongAgo() throws Exception {
		// The private static time of the last notification is set to 0 by reflection, so the 5 s
		// limit cannot swallow the next one.
		Field last = VICMessageNotification.class.getDeclaredField("NOTIFICATION_TIME");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	@Test
	public void newsFromSeveralFriendsOpensTheChatsTab() throws Exception {
		// With the unread message from "Earlier", the new one from "Later" means there is news
		// from several friends.
		unread(friend("Earlier"));
		// A club notification pointed the main screen at the clubs tab before.
		GlobalVar.MAIN_TAB_POSITION = 1;
		lastNotificationLongAgo();
		String later = friend("Later");
		friendSends(later, "m-several-1");
		Intent open = notified(later);
		assertEquals(WhisperMainActivity.class.getName(), open.getComponent().getClassName());
		// The main screen is built with the notification's intent, as tapping it would do, and
		// must show the chats tab, tag "tab0", not the clubs tab it pointed at before.
		WhisperMainActivity main = Robolectric.buildActivity(WhisperMainActivity.class, open).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
	}

	@Test
	public void messageSettingsTurnNotificationsOffAndOn() throws Exception {
		SettingMessageActivity settings = Robolectric.setupActivity(SettingMessageActivity.class);
		CheckBox notices = (CheckBox) settings.findViewById(R.id.switchCB);
		// Notices start switched on; the click turns them off.
		assertTrue(notices.isChecked());
		notices.performClick();
		lastNotificationLongAgo();
		friendSends(friend("Quiet"), "m-quiet-1");
		String loud = friend("Loud");
		// Messages are handled one after the other: once this one is stored, the first is done.
		friendSends(loud, "m-loud-1");
		stored(loud, "m-loud-1");
		// Both messages were received while notices were off, so no notification may be active.
		assertEquals(0, ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getActiveNotifications().length);

		// After switching notices on again, a further message from the same friend must bring a
		// notification about that friend.
		notices.performClick();
		friendSends(loud, "m-loud-2");
		notified(loud);
	}

	/** Opens the screen the home page row starts; gives the screen once set up. */
	private <T extends Activity> T open(Activity from, int row, Class<T> type) throws Exception {
		from.findViewById(row).performClick();
		// The screen may start only after a server answer, so this waits; Robolectric does not
		// launch it, so it is built from the intent.
		Intent intent = next(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types into the screen's text field and taps the tick of its title bar; waits until it closes. */
	private static void save(Activity screen, String text) throws Exception {
		((EditText) screen.findViewById(R.id.user_set_nickname_Edt)).setText(text);
		// The edit screens share the text field id and the title-bar tick id this helper uses.
		screen.findViewById(R.id.whisper_mainactivity_top_right_iv).performClick();
		finished(screen);
	}

	@Test
	public void homePageEditsNicknameSignatureAndSex() throws Exception {
		// The controller is kept so the page can be paused and resumed later, after which it must
		// show the saved values.
		ActivityController<PersonalHomePageActivity> page = Robolectric.buildActivity(PersonalHomePageActivity.class).setup();
		PersonalHomePageActivity home = page.get();
		assertEquals("Tester", text(home, R.id.user_nickName));
		save(open(home, R.id.user_name_layout, SetNicnameActivity.class), "Renamed");
		save(open(home, R.id.Individuality_signature, SetSignatureActivity.class), "Out for lunch");
		SelectSexActivity sex = open(home, R.id.user_gender_layout, SelectSexActivity.class);
		sex.findViewById(R.id.male_btn).performClick();
		finished(sex);

		// Read only after the sex screen has finished, since this login ends the phone's session.
		Map<String, Object> seen = onServer();
		assertEquals("Renamed", seen.get("nickname"));
		assertEquals("Out for lunch", seen.get("signature"));
		assertEquals(UserInfoUtil.MALE, seen.get("sex"));
		page.pause().resume();
		assertEquals("Renamed", text(home, R.id.user_nickName));
		assertEquals("Out for lunch", text(home, R.id.personal_center_singnature_tv));
		assertEquals(home.getString(R.string.male), text(home, R.id.personal_hp_gender_tv));
	}

	@Test
	public void aNicknameAtItsLimitIsReplacedByWhatIsTypedOverIt() throws Exception {
		SetNicnameActivity screen = Robolectric.buildActivity(SetNicnameActivity.class).setup().get();
		EditText editor = (EditText) screen.findViewById(R.id.user_set_nickname_Edt);
		// The text is exactly 20 characters; replacing the whole range 0 to 20 in one edit must
		// give the new text.
		editor.setText("Twenty letters here!");
		editor.getText().replace(0, editor.length(), "Renamed");
		assertEquals("Renamed", editor.getText().toString());
	}

	@Test
	public void avatarFromTheGalleryIsUploadedAndStored() throws Exception {
		PersonalHomePageActivity home = Robolectric.setupActivity(PersonalHomePageActivity.class);
		home.findViewById(R.id.user_avatar_layout).performClick();
		// Picks the local-gallery item in the avatar source dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(PersonalHomePageActivity.PICK_WAY_FROM_LOCAL);
		Intent pick = next(home);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		android.net.Uri out = pick.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The test writes a 64x64 PNG to the output path the pick intent named, where a gallery
		// app would write, then returns RESULT_OK with an empty intent.
		FileOutputStream file = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent());
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The local avatar becomes an "/avatar/" URL only after the upload's answer has
				// come back.
				return UserInfoUtil.getAvatar(RuntimeEnvironment.getApplication()).contains("/avatar/");
			}
		});
		Map<String, Object> seen = onServer();
		assertEquals(seen.get("avatar"), UserInfoUtil.getAvatar(context));
		assertEquals(seen.get("avatarSmall"), UserInfoUtil.getSmallvatar(context));
	}

	@Test
	public void mailIsBoundThenUnbound() throws Exception {
		// The address is built from the phone number so each test binds a different one.
		String mail = tel + "@mail.example";
		PersonalHomePageActivity home = Robolectric.setupActivity(PersonalHomePageActivity.class);
		assertEquals(home.getString(R.string.no_bandle), text(home, R.id.personal_email_tv));
		BindEmileActivity bind = open(home, R.id.user_email_layout, BindEmileActivity.class);
		((EditText) bind.findViewById(R.id.user_set_nickname_Edt)).setText(mail);
		bind.findViewById(R.id.whisper_mainactivity_top_right_iv).performClick();
		// The verify screen is built from the intent the bind screen started after the server
		// accepted the address.
		UserVerifyEmileActivity verify = Robolectric.buildActivity(UserVerifyEmileActivity.class, next(bind)).setup().get();
		assertEquals(mail, text(verify, R.id.user_emil));
		// Gson reads JSON numbers as Double, hence 2000.0; the mail password is verified with a
		// direct server call.
		assertEquals(2000.0, ServerFixture.call("verifyEmailPassword", "sessionkey", session(), "mail", mail,
				"emailpassword", "secret12").get("status"));

		// The address comes with the next login.
		UserInfoUtil.setUserMail(context, mail);
		home = Robolectric.setupActivity(PersonalHomePageActivity.class);
		assertEquals(mail, text(home, R.id.personal_email_tv));
		RemoveEmileActivity remove = open(home, R.id.user_email_layout, RemoveEmileActivity.class);
		// The remove screen shows the bound address in the field with the same id as the edit
		// screens.
		assertEquals(mail, text(remove, R.id.user_set_nickname_Edt));
		remove.findViewById(R.id.remove_bind).performClick();
		finished(remove);
		assertEquals("", UserInfoUtil.getUserMail(context));
		// After the unbind, the server answers a login by that address with status 3002.
		assertEquals(3002.0, ServerFixture.call("login", "account", mail, "password", "secret12").get("status"));
	}

	@Test
	public void passwordIsChangedOnlyWithTheCurrentOne() throws Exception {
		ApplicationSettingActivity settings = Robolectric.setupActivity(ApplicationSettingActivity.class);
		PrivacySettingActivity privacy = open(settings, R.id.setting_privacy_linlayout, PrivacySettingActivity.class);
		MakeLogPasswordActivity change = open(privacy, R.id.make_log_password_layout, MakeLogPasswordActivity.class);
		EditText now = (EditText) change.findViewById(R.id.now_password_edit);
		EditText again = (EditText) change.findViewById(R.id.confirm_password_edit);
		((EditText) change.findViewById(R.id.new_password_edit)).setText("newpass34");
		// The confirmation differs from the new password, so the toast comes at once and the test
		// does not wait.
		again.setText("newpass35");
		now.setText("secret12");
		change.findViewById(R.id.whisper_mainactivity_top_right_iv).performClick();
		assertEquals(context.getString(R.string.againPassNo), ShadowToast.getTextOfLatestToast());

		again.setText("newpass34");
		// A wrong current password reaches the server; the failure toast arrives later and the
		// screen stays open.
		now.setText("secret13");
		change.findViewById(R.id.whisper_mainactivity_top_right_iv).performClick();
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return context.getString(R.string.setting_faile).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(change.isFinishing());

		now.setText("secret12");
		change.findViewById(R.id.whisper_mainactivity_top_right_iv).performClick();
		finished(change);
		// A login with the new password must give this account's user id.
		assertEquals(me.get("userid"), ServerFixture.call("login", "account", tel, "password", "newpass34").get("userid"));
	}

	@Test
	public void privacySettingDecidesWhetherThePrivateSpaceAsksItsPassword() throws Exception {
		// Marks the private space as set up, so entering it asks for its password while the
		// privacy option is on.
		PrivateSettingUtils.setIsPriSpaceLanded(true);
		WhisperMainActivity main = Robolectric.setupActivity(WhisperMainActivity.class);
		// Activities started during setup are dropped so that next() returns the one this click
		// starts.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.user_setting_private_share_layout).performClick();
		assertEquals(LoginPrivateSpaceActivity.class.getName(), next(main).getComponent().getClassName());

		PrivacySettingActivity privacy = Robolectric.setupActivity(PrivacySettingActivity.class);
		CheckBox ask = (CheckBox) privacy.findViewById(R.id.openByPassword);
		assertTrue(ask.isChecked());
		// Switching the option off takes effect on the main screen's next click, without
		// recreating the screen.
		ask.performClick();
		main.findViewById(R.id.user_setting_private_share_layout).performClick();
		assertEquals(PrivateSpaceActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void checkVersionOffersANewerBuildOrSaysThisIsTheLatest() throws Exception {
		final ApplicationSettingActivity settings = Robolectric.setupActivity(ApplicationSettingActivity.class);
		CheckVersonActivity latest = open(settings, R.id.check_version_linlayout, CheckVersonActivity.class);
		// With no newer build published, the screen's button closes it at once.
		latest.findViewById(R.id.know).performClick();
		assertTrue(latest.isFinishing());

		// Build 2 published on the server: the update dialog, whose button opens the download.
		System.setProperty("server.build.versionCode", "2");
		System.setProperty("server.build.url", "http://downloads.example/app-2.apk");
		System.setProperty("server.build.notes", "Faster chats");
		// Only versionCode is cleared afterwards; without it later tests see no newer build.
		try {
			settings.findViewById(R.id.check_version_linlayout).performClick();
			ServerFixture.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Faster chats", shadowOf(update).getMessage().toString());
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The update dialog's positive button starts an intent whose data is the download URL.
			assertEquals("http://downloads.example/app-2.apk", next(settings).getDataString());
		} finally {
			System.clearProperty("server.build.versionCode");
		}
	}

	@Test
	public void aboutOpensHelpTermsAndFeedbackMail() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		HelpActivity help = open(about, R.id.AboutRelaHelp, HelpActivity.class);
		assertTrue(shadowOf((WebView) help.findViewById(R.id.help_view)).getLastLoadedUrl().endsWith("android_asset/help_en.htm"));
		TermActivity terms = open(about, R.id.top_layout_right_About, TermActivity.class);
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.term_view)).getLastLoadedUrl().endsWith("android_asset/term_en.htm"));

		// A mail app takes SENDTO for mailto addresses only.
		ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addCategory(Intent.CATEGORY_DEFAULT);
		mailto.addDataScheme("mailto");
		// Registering a mail app with a SENDTO filter for mailto lets the feedback intent resolve.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(mailApp);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
		about.findViewById(R.id.AboutRelaFeedback).performClick();
		Intent mail = next(about);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The feedback click starts SENDTO with the feedback address as mailto data.
		assertEquals("mailto:contact@app.example", mail.getDataString());
	}

	@Test
	public void qrCardCarriesMyUserId() throws Exception {
		PersonalHomePageActivity home = Robolectric.setupActivity(PersonalHomePageActivity.class);
		UserQrCodeActivity card = open(home, R.id.user_qr_code_layout, UserQrCodeActivity.class);
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qr_code_IV)).getDrawable()).getBitmap();
		// The pixels are read row by row into one array for ZXing, which decodes the QR text.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertTrue(text.startsWith("http://qr.vic.alrerex.com/"));
		// The prefix is 26 characters long; what follows it is Base64 of "userQr:" and the user
		// id.
		assertEquals("userQr:" + me.get("userid"), new String(Base64.decode(text.substring(26), Base64.DEFAULT), "UTF-8"));
		assertEquals(me.get("vicid"), text(card, R.id.VicId_TV));
	}

	@Test
	public void logoutEndsTheSessionAndOffersTheQuickLogin() throws Exception {
		// The phone's account a login adds, under the nickname of then; the nickname changes since.
		final AccountManager accounts = AccountManager.get(context);
		// The phone account carries the nickname from the time of login, "Tester"; the nickname is
		// changed to "Renamed" before logout.
		accounts.addAccountExplicitly(new Account("Tester", "com.alrerex.mobile.account"), "secret12", null);
		PersonalHomePageActivity home = Robolectric.setupActivity(PersonalHomePageActivity.class);
		save(open(home, R.id.user_name_layout, SetNicnameActivity.class), "Renamed");
		home.findViewById(R.id.log_off_Bt).performClick();
		// Log off first starts a confirmation screen, and its RESULT_OK confirms the logout.
		Intent dialog = next(home);
		shadowOf(home).receiveResult(dialog, Activity.RESULT_OK, new Intent());
		Intent auto = next(home);
		assertEquals(AutoLoginActivity.class.getName(), auto.getComponent().getClassName());
		// The quick-login screen opens with FLAG_ACTIVITY_CLEAR_TASK set, and the home page
		// finishes.
		assertTrue((auto.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(home.isFinishing());
		assertFalse(UserInfoUtil.isLogin(context));
		ServerFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Both parts finish after the screen has moved on: the phone account is removed
				// despite the renamed nickname, and the old session gets status 9001 from the
				// server.
				return accounts.getAccountsByType("com.alrerex.mobile.account").length == 0 && Double.valueOf(9001)
						.equals(ServerFixture.call("getFriendList", "sessionkey", session()).get("status"));
			}
		});
	}
}
