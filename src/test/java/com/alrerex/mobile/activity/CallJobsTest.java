/*
 * Tests the call screen with two SIP cores in one process. One is the app's core, reached through
 * LinphoneManager.getLc once VICService is up. The other is friendCore, whose listener records
 * each call state as "State: message" in friendHeard. setUp creates a friend account and a
 * logged-in user, makes them friends and sets the SIP domain before it builds the service. A test
 * registers friendCore when the friend should be reachable, opens OutCommingActivity through
 * open(), and polls with waitFor until the expected text or state appears on either side. tearDown
 * destroys whichever screens were opened, then the service and friendCore.
 */
package com.alrerex.mobile.activity;

import static com.alrerex.mobile.activity.ServerFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.uicompoent.view.customwidget.SliderView;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.melrarel.LinphoneManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * One-to-one calls on the call screen, against the app's SIP core (VICService) and a second core
 * of this process that plays the friend's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
	private static final String DOMAIN = "sip.example";
	/**
	 * Gives each test its own pair of numbers. n = 0 yields friend "13600002000" and user
	 * "13600001000"; the next test uses 2001 and 1001.
	 */
	private static int sUsers;

	private Context context;
	private String me;
	private String friendId;
	private ServiceController<VICService> service;
	private LinphoneCore friendCore;
	/**
	 * Written from friendCore's callbacks and read by the polling lambdas; copy-on-write lets
	 * contains run while states are being added.
	 */
	private final List<String> friendHeard = new CopyOnWriteArrayList<String>();
	private ActivityController<OutCommingActivity> screen;
	private ActivityController<NewSingleChatActivity> chat;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ServerFixture.start();
		int n = sUsers++;
		friendId = ServerFixture.verifiedNumber("1360000" + (2000 + n));
		ServerFixture.call("registerUserInfo", "userid", friendId, "nickname", "Friend");
		Map<String, Object> user = ServerFixture.loggedInUser(context, "1360000" + (1000 + n), "secret12");
		me = (String) user.get("userid");
		ServerFixture.call("addFriend", "sessionkey", (String) user.get("sessionKey"), "userid", me, "frdid", friendId);
		AddFriendUtil.getFriendInfoFromUid(friendId);
		UserInfoUtil.setSipDomain(DOMAIN, context);
		service = Robolectric.buildService(VICService.class).create();
		friendCore = LinphoneCoreFactory.instance().createLinphoneCore(new LinphoneCoreListener() {
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
				friendHeard.add(state + ": " + message);
			}
		});
	}

	@After
	public void tearDown() {
		if (screen != null) {
			// Guarded because each test opens only some of these; service and friendCore exist in
			// every test.
			screen.pause().stop().destroy();
		}
		if (chat != null) {
			chat.pause().stop().destroy();
		}
		service.destroy();
		friendCore.destroy();
	}

	private OutCommingActivity open(Intent intent) {
		screen = Robolectric.buildActivity(OutCommingActivity.class, intent).setup();
		return screen.get();
	}

	private String status() {
		return ((TextView) screen.get().findViewById(R.id.current_statu)).getText().toString();
	}

	private LinphoneCall friendsCall() {
		// Throws ArrayIndexOutOfBoundsException while the friend has no call, so callers first
		// wait until a call has reached friendCore.
		return friendCore.getCalls()[0];
	}

	@Test
	public void answerSliderIsMadeAndDrawn() {
		SliderView slider = new SliderView(Robolectric.setupActivity(Activity.class));
		slider.draw(new Canvas(Bitmap.createBitmap(100, 500, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void thePhoneIconInTheChatRingsTheFriendAndTheCallRunsUntilHungUp() throws Exception {
		friendCore.register("sip:" + friendId + "@" + DOMAIN);
		chat = Robolectric.buildActivity(NewSingleChatActivity.class,
				new Intent(context, NewSingleChatActivity.class).putExtra("fragment2userid", friendId)).setup();
		chat.get().findViewById(R.id.img_btn_tel).performClick();
		Intent dial = shadowOf(chat.get()).getNextStartedActivity();
		// The chat's phone button may start other activities before the call screen, so those are
		// skipped. assertNotNull fails if the queue runs out first.
		while (!OutCommingActivity.class.getName().equals(dial.getComponent().getClassName())) {
			dial = shadowOf(chat.get()).getNextStartedActivity();
			assertNotNull("the call screen was not started", dial);
		}
		OutCommingActivity call = open(dial);
		waitFor(() -> friendHeard.contains("IncomingReceived: Incoming call"));
		assertEquals("Friend", ((TextView) call.findViewById(R.id.user_name)).getText().toString());
		assertEquals(call.getString(R.string.msg_calling), status());
		// The friend must see the caller as sip:<my userid>@sip.example, the domain set in setUp.
		assertEquals("sip:" + me + "@" + DOMAIN, friendsCall().getRemoteAddress().toString());

		friendCore.acceptCall(friendsCall());
		// The timer text "00:00" appears once the accepted call connects, which is when muting can
		// be checked on the app's core.
		waitFor(() -> status().equals("00:00"));
		((CheckBox) call.findViewById(R.id.mute_btn)).performClick();
		assertTrue(LinphoneManager.getLc().isMicMuted());

		call.findViewById(R.id.stop_calling).performClick();
		waitFor(() -> friendHeard.contains("CallEnd: Call ended"));
		// Hanging up on the call screen must leave the app's core with no calls and close the
		// screen.
		assertEquals(0, LinphoneManager.getLc().getCallsNb());
		assertTrue(call.isFinishing());
	}

	@Test
	public void aFriendWhoIsNotOnlineIsShownOfflineAndTheScreenCloses() throws Exception {
		OutCommingActivity call = open(new Intent(context, OutCommingActivity.class).putExtra("uid", friendId));
		// The friend never registered, so the screen shows offline. Advancing the main looper by 5
		// s runs the delayed close, after which the screen must be finishing.
		waitFor(() -> status().equals(call.getString(R.string.msg_user_offline)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(call.isFinishing());
	}

	@Test
	public void aDeclinedCallIsShownAsDeclined() throws Exception {
		friendCore.register("sip:" + friendId + "@" + DOMAIN);
		open(new Intent(context, OutCommingActivity.class).putExtra("uid", friendId));
		// Waits until the invite reaches the friend, since friendsCall would throw before that.
		waitFor(() -> friendCore.getCallsNb() == 1);
		friendCore.terminateCall(friendsCall());
		waitFor(() -> status().equals(screen.get().getString(R.string.msg_user_declined)));
	}

	@Test
	public void anIncomingCallIsTakenOnTheCallScreenAndAGsmCallHoldsIt() throws Exception {
		friendCore.register("sip:" + friendId + "@" + DOMAIN);
		friendCore.invite("sip:" + me + "@" + DOMAIN + ":443");
		waitFor(() -> friendHeard.contains("Connected: Connected"));
		// The incoming call makes the app start its call screen with the incoming flag; the test
		// builds that screen from the recorded intent.
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(shown.getBooleanExtra(OutCommingActivity.KEY_IS_CALL_IN, false));
		OutCommingActivity call = open(shown);
		waitFor(() -> "Friend".equals(((TextView) call.findViewById(R.id.user_name)).getText().toString()));
		assertEquals("00:00", status());

		// A phone-state broadcast with OFFHOOK must pause the SIP call, and IDLE must bring it
		// back to StreamsRunning.
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		waitFor(() -> LinphoneManager.getLc().getCalls()[0].getState() == LinphoneCall.State.Paused);
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		waitFor(() -> LinphoneManager.getLc().getCalls()[0].getState() == LinphoneCall.State.StreamsRunning);

		friendCore.terminateCall(friendsCall());
		waitFor(() -> status().equals(call.getString(R.string.msg_calling_over)));
	}
}
