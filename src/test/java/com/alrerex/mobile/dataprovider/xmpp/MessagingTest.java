/*
 * Starts VICService as a logged-in user and checks chat traffic against a second LinphoneCore in
 * the same process, registered as another user. It covers the outgoing chat JSON and its TO_OS
 * header and sent-state updates after delivery or failure. It also checks that incoming chats are
 * stored and notified, that a read receipt marks messages read and deletes the burn-after-reading
 * one, and that an addFriend push from a test server is stored and notified. Helpers seed friends
 * and chat rows into the DAOs. waitFor runs the main looper until a check holds, and tearDown
 * destroys both cores and empties the database.
 */
package com.alrerex.mobile.dataprovider.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.activity.RequestFriend;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageNotification;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageUtil;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.util.UserInfoUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Chat messages, read receipts and pushes between the app (VICService's SIP core, registered
 * for the logged-in user) and another core of this process that plays the friend or the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
	/**
	 * DOMAIN and ME make the SIP addresses of the app user and the other party.
	 */
	private static final String DOMAIN = "sip.example";
	private static final String ME = "70001";

	private Context context;
	private ServiceController<VICService> service;
	private LinphoneCore other;
	/**
	 * Filled by the other core's listener and read by the waiting checks.
	 */
	private final List<LinphoneChatMessage> otherInbox = new CopyOnWriteArrayList<LinphoneChatMessage>();
	/**
	 * Maps each user id created by account to its session key.
	 */
	private final Map<String, String> sessions = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		context = Application.getContext();
		// The static NOTIFICATION_TIME is reset to 0 by reflection, so each test starts from the
		// same value whatever an earlier test left there.
		Field last = VICMessageNotification.class.getDeclaredField("NOTIFICATION_TIME");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	@After
	public void tearDown() {
		// Either may be null, since not every test starts the service or another party.
		if (service != null) {
			service.destroy();
		}
		if (other != null) {
			other.destroy();
		}
		// The database stays open for the whole test run: leave it empty for the next test.
		DaoFactory.clearDataAll(context);
	}

	/** Logs userId in on this device and starts the background side. */
	private void startAs(String userId) {
		// The user id, domain and login flag are stored before the service is built, and isReady
		// must be true once create returns.
		UserInfoUtil.setUserId(context, userId);
		UserInfoUtil.setSipDomain(DOMAIN, context);
		UserInfoUtil.setLogin(context, true);
		service = Robolectric.buildService(VICService.class).create();
		assertTrue(VICService.isReady());
	}

	/** A core that takes the address of userId and keeps what it receives. */
	private void otherParty(String userId) {
		other = LinphoneCoreFactory.instance().createLinphoneCore(new LinphoneCoreListener() {
			@Override
			public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
				otherInbox.add(message);
			}
		});
		// Takes the address sip:userId@DOMAIN, where messages to that user arrive.
		other.register("sip:" + userId + "@" + DOMAIN);
	}

	private void otherSends(String text) {
		LinphoneChatRoom room = other.getOrCreateChatRoom("sip:" + ME + "@" + DOMAIN + ":443");
		room.sendMessage(room.createLinphoneChatMessage(text), null);
	}

	private FriendResultVO.FriendVO friend(String userId) {
		FriendResultVO.FriendVO friend = new FriendResultVO.FriendVO();
		friend.setUserid(userId);
		friend.setNickname("Friend " + userId);
		friend.setSipDomain(DOMAIN);
		friend.setOs("android");
		friend.setRelationStatus("1");
		DaoFactory.getFriendDao().addFriend(friend);
		return friend;
	}

	/** A message of mine to friendId, stored as the chat screen stores it before sending. */
	private Conversation.MsgItem myMessage(String friendId, String text, String msgState) {
		Conversation.MsgItem item = new Conversation.MsgItem();
		// The hash of the text keeps two messages made in one test apart.
		item.setPackageId(VICMessageUtil.nextPackageId() + "-" + text.hashCode());
		item.setContent(text);
		item.setRead(true);
		// Starts at 2, so the waits for 1 after delivery and 0 after failure each see a change.
		item.setSentState(2);
		// "1" marks the burn-after-reading message in the receipt test, and "0" an ordinary one.
		item.setMsgState(msgState);
		item.setDate(String.valueOf(System.currentTimeMillis()));
		item.setType(MsgType.TEXT);
		item.setUserId(ME);
		item.setRecipienttUId(friendId);
		// Uses the conversation id tied to friendId, so rowsWith finds this row.
		item.setConversionId(DaoFactory.getChatRecordDao().getConversationIdByFriendId(friendId));
		return DaoFactory.getChatRecordDao().insertCharRecord(item);
	}

	private static List<Conversation.MsgItem> rowsWith(String friendId) {
		ChatRecordDao dao = DaoFactory.getChatRecordDao();
		Conversation conversation = dao.getConversation(dao.getConversationIdByFriendId(friendId));
		// With no conversation the list is empty, so row returns null rather than failing.
		return conversation == null ? Collections.<Conversation.MsgItem>emptyList() : conversation.getMsgItems();
	}

	private static Conversation.MsgItem row(String friendId, String packageId) {
		for (Conversation.MsgItem item : rowsWith(friendId)) {
			if (packageId.equals(item.getPackageId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Gives the notification posted under id, or null if there is none.
	 */
	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/** Runs the main looper (where the SIP core calls back) until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 tries with 20 ms sleeps, about 10 s, before failing with "timed out".
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	@Test
	public void chatMessageReachesTheFriendsCoreAndIsDelivered() throws Exception {
		startAs(ME);
		otherParty("70002");
		final Conversation.MsgItem item = myMessage("70002", "Hello there", "0");

		// friend stores 70002 with os "android", which the message carries as its TO_OS header.
		assertTrue(VICMessageUtil.sendMessage(item, friend("70002")));
		waitFor(() -> !otherInbox.isEmpty());

		LinphoneChatMessage received = otherInbox.get(0);
		// The sender is the app user's plain address, without the port the other party sends to.
		assertEquals("sip:" + ME + "@" + DOMAIN, received.getFrom().toString());
		assertEquals("android", received.getCustomHeader("TO_OS"));
		JSONObject json = new JSONObject(received.getText());
		assertEquals("chat", json.getString("etype"));
		assertEquals(item.getPackageId(), json.getString("mid"));
		JSONObject body = json.getJSONObject("body");
		assertEquals("text", body.getString("type"));
		// The text travels as Base64 of its UTF-8 bytes inside body.content.
		assertEquals("Hello there", new String(Base64.decode(body.getString("content"), 0), "UTF-8"));
		// Delivery to the other core sets the stored row's sent state to 1.
		waitFor(() -> row("70002", item.getPackageId()).getSentState() == 1);
	}

	@Test
	public void chatMessageNobodyTakesIsMarkedFailed() throws Exception {
		startAs(ME);
		// No core takes 70003's address, so the send has to end with sent state 0.
		final Conversation.MsgItem item = myMessage("70003", "Anyone?", "0");

		assertTrue(VICMessageUtil.sendMessage(item, friend("70003")));
		waitFor(() -> row("70003", item.getPackageId()).getSentState() == 0);
	}

	@Test
	public void receivedChatMessageIsStoredAndNotified() throws Exception {
		startAs(ME);
		friend("70004");
		otherParty("70004");
		// NO_WRAP keeps line breaks out of the JSON string.
		String content = Base64.encodeToString("Are you there?".getBytes("UTF-8"), Base64.NO_WRAP);
		otherSends("{\"mid\":\"m-70004-1\",\"etype\":\"chat\",\"body\":{\"content\":\"" + content
				+ "\",\"type\":\"text\",\"url\":\"\",\"property\":\"\",\"mStatus\":\"0\"}}");

		// Storing the row and posting the notification are checked together, because either can
		// happen first.
		waitFor(() -> row("70004", "m-70004-1") != null && notification(VICMessageNotification.GROUP_OFFLINE_NOTIFICATION_ID) != null);
		Conversation.MsgItem item = row("70004", "m-70004-1");
		assertEquals("Are you there?", item.getContent());
		assertEquals("70004", item.getUserId());
		// An incoming message is stored unread, with the sender as its user id.
		assertFalse(item.isRead());
		Intent open = shadowOf(notification(VICMessageNotification.GROUP_OFFLINE_NOTIFICATION_ID).contentIntent).getSavedIntent();
		// Opening the notification carries the sender's id under fragment2userid.
		assertEquals("70004", open.getStringExtra("fragment2userid"));
	}

	@Test
	public void readReceiptMarksMyMessagesReadAndBurnsTheBurnAfterReadingOne() throws Exception {
		startAs(ME);
		friend("70005");
		otherParty("70005");
		final Conversation.MsgItem kept = myMessage("70005", "Keep this", "0");
		final Conversation.MsgItem burned = myMessage("70005", "Burn this", "1");

		// A receipt is an etype "normal" message whose packageids lists comma-separated package
		// ids of the app user's messages.
		otherSends("{\"mid\":\"\",\"etype\":\"normal\",\"body\":{\"method\":\"updateMsgReadStatus\",\"packageids\":\""
				+ kept.getPackageId() + "," + burned.getPackageId() + "\"}}");

		// The kept message is marked as read by the friend, and the one stored with msgState "1"
		// has its row deleted.
		waitFor(() -> row("70005", kept.getPackageId()).isFriendReadMyMsg());
		assertNull(row("70005", burned.getPackageId()));
	}

	@Test
	public void addFrdPushStoresTheRequestAndNotifies() throws Exception {
		// This test runs its own account server, separate from the SIP cores, and points the app's
		// requests at it.
		server.Server server = new server.Server();
		System.setProperty("alrerex.server", server.start());
		try {
			// Two real accounts; the app user's session key is stored so the app's own calls to
			// the server are accepted.
			String me = account(server, "13900000001");
			String asker = account(server, "13900000002");
			startAs(me);
			UserInfoUtil.setSession(context, sessions.get(me));

			// The asker asks to befriend the app user, and the server pushes that request to the
			// app user.
			call(server, "addFriend", "sessionkey", sessions.get(asker), "userid", asker, "frdid", me);

			waitFor(() -> notification(VICMessageNotification.REQUEST_FRIEND_NOTIFICATION_ID) != null);
			boolean stored = false;
			for (FriendResultVO.FriendVO request : DaoFactory.getRequestFriendDao().getRequestFriendList()) {
				// The request may be one of several rows, so any matching id counts.
				stored |= asker.equals(request.getUserid());
			}
			assertTrue(stored);
			Intent open = shadowOf(notification(VICMessageNotification.REQUEST_FRIEND_NOTIFICATION_ID).contentIntent)
					.getSavedIntent();
			assertEquals(RequestFriend.class.getName(), open.getComponent().getClassName());
			assertEquals("recommond", open.getStringExtra("which"));
		} finally {
			server.stop();
			System.clearProperty("alrerex.server");
		}
	}

	/** Registers a phone number on the server as the register screens do; gives the user id. */
	private String account(server.Server server, String tel) throws Exception {
		// The same order as registration: request a PIN, verify it with the PIN the server issued,
		// set a password, then register the profile, which returns the session key.
		call(server, "getPIN", "countrycode", "86", "tel", tel);
		String userId = (String) call(server, "verifyUserPIN", "countrycode", "86", "tel", tel, "verificode",
				server.getPin("86", tel)).get("userid");
		call(server, "setPassword", "userid", userId, "password", "secret");
		sessions.put(userId, (String) call(server, "registerUserInfo", "userid", userId, "nickname", "User " + tel)
				.get("sessionKey"));
		return userId;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> call(server.Server server, String api, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// keysAndValues must hold key/value pairs, and only values are URL-encoded.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		// setDoOutput with a written body makes HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/QQHApiServer/api/" + api).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The \A delimiter makes the whole stream one token, so the full answer is read.
		String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Gson yields a map of JSON values; callers cast the string fields they need.
		return new Gson().fromJson(json, Map.class);
	}
}
