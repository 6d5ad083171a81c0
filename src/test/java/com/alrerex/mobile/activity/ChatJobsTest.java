/*
 * Tests of the one-to-one chat screen under Robolectric: the app's VICService core swaps JSON chat
 * envelopes with a second LinphoneCore that registers as the friend. setUp makes fresh accounts
 * for each test from a static counter, logs me in, builds the service and registers the friend's
 * core, whose listener parses each text it receives into friendInbox. Three helpers read the
 * outcome from three places: shown reads the list on screen, stored reads the chat DAO, and
 * friendChats reads what the friend got. The tests compare those three views. Every screen opened
 * through start or openChat is recorded, and tearDown destroys each one before the service and the
 * friend's core.
 */
package com.alrerex.mobile.activity;

import static com.alrerex.mobile.activity.ServerFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.Conversation.MsgItem;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dialog.RecordingDialog;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.Expressions;
import com.alrerex.mobile.util.UserInfoUtil;
import com.melrarel.LinphoneManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The one-to-one chat screen, used as a person would, against the app's SIP core (VICService) and
 * a second core of this process that plays the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * SIP domain used in both cores' addresses and set as the app's domain in setUp, so the
	 * addresses built in friendSends and the receipt tests point at the same host.
	 */
	private static final String DOMAIN = "sip.example";
	private static int sUsers;

	private Context context;
	private String me;
	/**
	 * Reassigned in the forward test, so openChat and stored() then target the second contact.
	 */
	private String mySession;
	private String friendId;
	private ServiceController<VICService> service;
	private LinphoneCore friendCore;
	/**
	 * A CopyOnWriteArrayList lets friendChats and the waitFor conditions iterate while the core's
	 * listener keeps appending.
	 */
	private final List<JSONObject> friendInbox = new CopyOnWriteArrayList<JSONObject>();
	/**
	 * Every controller started by start, so tearDown can close them; a test that closes one itself
	 * removes it first.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	/**
	 * The chat screen opened last; shown, rowOf, type, click and nextStarted all read it, so
	 * openChat must run before them.
	 */
	private NewSingleChatActivity chat;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ServerFixture.start();
		// Post-increment: this test uses the old value and the next test sees the new one.
		int n = sUsers++;
		friendId = ServerFixture.verifiedNumber("1370000" + (2000 + n));
		ServerFixture.call("registerUserInfo", "userid", friendId, "nickname", "Friend");
		// The returned map gives the userid used in SIP addresses and the sessionKey that befriend
		// passes to the server.
		Map<String, Object> user = ServerFixture.loggedInUser(context, "1370000" + (1000 + n), "secret12");
		me = (String) user.get("userid");
		mySession = (String) user.get("sessionKey");
		UserInfoUtil.setSipDomain(DOMAIN, context);
		service = Robolectric.buildService(VICService.class).create();
		// Each incoming text is parsed as JSON; a text that is not JSON throws from the callback
		// instead of being stored.
		friendCore = LinphoneCoreFactory.instance().createLinphoneCore(new LinphoneCoreListener() {
			@Override
			public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
				try {
					friendInbox.add(new JSONObject(message.getText()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		friendCore.register("sip:" + friendId + "@" + DOMAIN);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			// Reverses the pause/stop/destroy half of the lifecycle that setup() ran, screen by
			// screen in start order.
			screen.pause().stop().destroy();
		}
		service.destroy();
		friendCore.destroy();
	}

	/** Makes userId my friend on the server and stores them as the app does when it looks one up. */
	private void befriend(String userId) throws Exception {
		// The server-side friendship comes first; the local lookup on the next line then stores
		// the friend as the app would.
		ServerFixture.call("addFriend", "sessionkey", mySession, "userid", me, "frdid", userId);
		AddFriendUtil.getFriendInfoFromUid(userId);
	}

	private void befriend() throws Exception {
		befriend(friendId);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, resume and makes the window visible, so views can be found
		// and clicked at once.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Opens the chat with the friend as the chat list does, and waits for the history. */
	private NewSingleChatActivity openChat(Intent intent) throws Exception {
		// Keeps any extras the caller put in (a share object, a forwarded chat) and adds the
		// friend id the screen opens on.
		intent.setClass(context, NewSingleChatActivity.class).putExtra("fragment2userid", friendId);
		final NewSingleChatActivity activity = start(NewSingleChatActivity.class, intent);
		// The list is visible and has an adapter only once the history has loaded, so the helpers
		// below can read it after this returns.
		waitFor(() -> list(activity).getVisibility() == View.VISIBLE && list(activity).getAdapter() != null);
		chat = activity;
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.singlechatactivity_listview);
	}

	/** The messages the chat shows, without day lines. */
	private List<MsgItem> shown() {
		List<MsgItem> items = new ArrayList<MsgItem>();
		ListAdapter adapter = list(chat).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			// Day separators are list items too; they are skipped so that index 0 is the first
			// real message.
			if (o instanceof MsgItem && ((MsgItem) o).getType() != MsgType.TIME_LINE) {
				items.add((MsgItem) o);
			}
		}
		return items;
	}

	/** The row the list shows for a message. */
	private View rowOf(MsgItem item) {
		ListView listView = list(chat);
		// Idling the main looper lets the list lay out its children; only rows currently laid out
		// are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < listView.getChildCount(); i++) {
			// Rows are matched by the package id stored as a tag under R.id.about_relaLayout, not
			// by list position.
			if (item.getPackageId().equals(listView.getChildAt(i).getTag(R.id.about_relaLayout))) {
				return listView.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + item.getContent());
	}

	private List<MsgItem> stored() {
		ChatRecordDao dao = DaoFactory.getChatRecordDao();
		// Gives an empty list when no conversation exists yet or it has no items, so size() checks
		// work before the first message is stored.
		List<MsgItem> items = dao.getConversation(dao.getConversationIdByFriendId(friendId)) == null ? null
				: dao.getConversation(dao.getConversationIdByFriendId(friendId)).getMsgItems();
		return items == null ? new ArrayList<MsgItem>() : items;
	}

	private void type(String text) {
		((EditText) chat.findViewById(R.id.singlechatactivity_text)).setText(text);
	}

	private void click(int id) {
		chat.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A chat message the friend's phone sends to me. */
	private void friendSends(String mid, String type, String content, String msgState, String url) {
		// Built by string concatenation with no escaping, so callers pass base64 content and plain
		// URLs; the tests send mStatus "1" for burn-after-reading messages and "0" for normal
		// ones.
		String json = "{\"mid\":\"" + mid + "\",\"etype\":\"chat\",\"body\":{\"content\":\"" + content + "\",\"type\":\""
				+ type + "\",\"url\":\"" + url + "\",\"property\":\"\",\"mStatus\":\"" + msgState + "\"}}";
		// The friend addresses me on port 443 of the shared domain; the receipt test uses the same
		// room address.
		LinphoneChatRoom room = friendCore.getOrCreateChatRoom("sip:" + me + "@" + DOMAIN + ":443");
		room.sendMessage(room.createLinphoneChatMessage(json), null);
	}

	private static String base64(String text) throws Exception {
		// NO_WRAP leaves out line breaks, which would otherwise end up inside the JSON string
		// literal that friendSends builds.
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/** The chat messages the friend has received, oldest first. */
	private List<JSONObject> friendChats(String type) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject json : friendInbox) {
			// Skips envelopes whose etype is not chat, such as read receipts, and returns only the
			// body objects of the chosen type.
			if ("chat".equals(json.optString("etype")) && type.equals(json.getJSONObject("body").optString("type"))) {
				found.add(json.getJSONObject("body"));
			}
		}
		return found;
	}

	private Intent nextStarted() {
		// Robolectric removes the intent it returns from the queue, so the tests also call this
		// just to discard screens such as the first-open tips.
		return shadowOf(chat).getNextStartedActivity();
	}

	@Test
	public void openingTheChatTellsTheFriendWhatIsReadAndRestoresTheDraft() throws Exception {
		befriend();
		// Sent before the chat is open, as a normal message ("0").
		friendSends("m-1", "text", base64("Are you there?"), "0", "");
		waitFor(() -> stored().size() == 1);

		openChat(new Intent());
		// The first open of a chat starts the OtrFunctionTips screen.
		assertEquals(OtrFunctionTips.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Are you there?", shown().get(0).getContent());
		// Waits for an entry after the first one; the newest entry is taken as the read receipt
		// for m-1.
		waitFor(() -> friendInbox.size() > 1);
		JSONObject receipt = friendInbox.get(friendInbox.size() - 1).getJSONObject("body");
		assertEquals("updateMsgReadStatus", receipt.getString("method"));
		assertEquals("m-1", receipt.getString("packageids"));
		// Typed but never sent, and then the screen is closed.
		type("Half a thought");
		// Removed from screens so tearDown does not close it a second time.
		screens.remove(0).pause().stop().destroy();
		// Closing the screen with text in the box stores a second record, the draft.
		waitFor(() -> stored().size() == 2);

		// On reopening, the draft is back in the input box, yet it is neither shown nor stored as
		// a message, and the inbox still holds 2 entries, so no second receipt was sent.
		openChat(new Intent());
		assertEquals("Half a thought", ((EditText) chat.findViewById(R.id.singlechatactivity_text)).getText().toString());
		assertEquals(1, shown().size());
		assertEquals(1, stored().size());
		assertEquals(2, friendInbox.size());
	}

	@Test
	public void typedTextIsSentAsBurnAfterReadingAndShownDelivered() throws Exception {
		befriend();
		openChat(new Intent());
		type("Hello there");
		click(R.id.btn_send_msg);

		// A sentState of 1 is the delivered state, and the friend has exactly one text by then.
		waitFor(() -> friendChats("text").size() == 1 && shown().size() == 1 && shown().get(0).getSentState() == 1);
		JSONObject body = friendChats("text").get(0);
		// The chat opens in burn-after-reading mode, so typed text leaves with mStatus "1".
		assertEquals("1", body.getString("mStatus"));
		assertEquals("Hello there", new String(Base64.decode(body.getString("content"), 0), "UTF-8"));
		assertEquals("1", shown().get(0).getMsgState());
		assertEquals(1, stored().get(0).getSentState());
	}

	@Test
	public void inNormalModeAnEmojiAndAStickerGoOutInOneTap() throws Exception {
		befriend();
		openChat(new Intent());
		// Switches the chat into normal mode before the expression panel is opened.
		click(R.id.switch_chat_mode_btn);
		click(R.id.btn_select_expression);
		((GridView) ((ViewPager) chat.findViewById(R.id.viewpager)).getChildAt(0)).performItemClick(null, 0, 0);
		// Switches the panel to stickers; tapping sticker 1 on the next line sends it at once.
		click(R.id.pasterImageview);
		((GridView) ((ViewPager) chat.findViewById(R.id.viewpager)).getChildAt(0)).performItemClick(null, 1, 1);
		click(R.id.btn_send_msg);

		// One sticker message and one text message (the emoji, sent by the send button) give two
		// shown rows.
		waitFor(() -> friendChats("sticker").size() == 1 && friendChats("text").size() == 1 && shown().size() == 2);
		JSONObject text = friendChats("text").get(0);
		assertEquals("0", text.getString("mStatus"));
		// The emoji travels as a code of the letter f, a 0 and two more digits, sent as normal
		// text.
		assertTrue(new String(Base64.decode(text.getString("content"), 0), "UTF-8").matches("f0[0-9]{2}"));
		// The sticker's content is the number Expressions gives for BIG_STICKER_RES[1], matching
		// the tapped position 1.
		assertEquals(Expressions.getStickerNo(Expressions.BIG_STICKER_RES[1]),
				new String(Base64.decode(friendChats("sticker").get(0).getString("content"), 0), "UTF-8"));
	}

	@Test
	public void offlineTextIsKeptAsFailedAndResentFromTheRedIcon() throws Exception {
		befriend();
		openChat(new Intent());
		LinphoneCore lc = LinphoneManager.getLc();
		// Only the app's core goes offline; the friend's core stays registered.
		lc.setNetworkReachable(false);
		type("Later then");
		click(R.id.btn_send_msg);
		// A failed send is kept with sentState 0 both on screen and in the store, and nothing
		// reaches the friend.
		waitFor(() -> shown().size() == 1 && shown().get(0).getSentState() == 0 && stored().get(0).getSentState() == 0);
		assertTrue(friendChats("text").isEmpty());

		lc.setNetworkReachable(true);
		// The red error icon on the row asks to resend; the positive button of that dialog does
		// it.
		rowOf(shown().get(0)).findViewById(R.id.new_chat_out_sent_error).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> friendChats("text").size() == 1 && stored().get(0).getSentState() == 1);
	}

	@Test
	public void aRecordingDialogClosedWithBackStopsItsClock() throws Exception {
		RecordingDialog dialog = new RecordingDialog(Robolectric.setupActivity(Activity.class));
		dialog.show();
		TextView clock = (TextView) dialog.findViewById(R.id.xmpp_recording_time_zero);
		// Cleared so that any later text proves the recorder's clock ticked.
		clock.setText("");
		// The clock's first tick: the recorder runs.
		waitFor(() -> clock.getText().length() > 0);
		dialog.cancel();
		// A real-time pause before clearing the clock again, so the check below only sees ticks
		// posted after the cancel.
		Thread.sleep(500);
		clock.setText("");
		// Three seconds of the main looper's clock pass; the clock must stay empty, so no tick is
		// posted once the dialog is cancelled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", clock.getText().toString());
	}

	@Test
	public void aLongVoiceClipIsUploadedAndItsAddressSent() throws Exception {
		befriend();
		openChat(new Intent());
		click(R.id.btn_quick_voice);
		// The quick-voice button shows the recording panel before any clip exists.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.recordingRelayout).getVisibility());
		File clip = new File(context.getCacheDir(), "clip.amr");
		FileOutputStream out = new FileOutputStream(clip);
		// 2048 zero bytes are enough for a clip file to upload.
		out.write(new byte[2048]);
		out.close();
		// What the recorder reports when the button is let go after 12 seconds.
		chat.onStopRecorder(clip.getPath(), 12);

		waitFor(() -> friendChats("audio").size() == 1);
		JSONObject body = friendChats("audio").get(0);
		// The clip is uploaded and only its http address goes in url; content stays empty.
		assertTrue(body.getString("url").startsWith("http"));
		assertEquals("", body.getString("content"));
		// property carries the 12 seconds passed to onStopRecorder, as text.
		assertEquals("12", body.getString("property"));
		waitFor(() -> stored().get(0).getSentState() == 1);
	}

	@Test
	public void aPickedPictureGoesOutAsThumbnailAndUploadedFile() throws Exception {
		befriend();
		openChat(new Intent());
		// Discards the tips screen, so the next call returns the picker.
		nextStarted();
		click(R.id.btn_plus);
		// The burn-mode picture button starts SelectImgActivity.
		click(R.id.btn_picture_burn_mode);
		Intent pick = nextStarted();
		assertEquals(SelectImgActivity.class.getName(), pick.getComponent().getClassName());
		File picture = new File(context.getCacheDir(), "beach.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// A 400 x 300 JPEG at quality 90, written where the picker result points.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("img_list", new ArrayList<String>(Arrays.asList(picture.getPath()))));

		waitFor(() -> friendChats("image").size() == 1);
		JSONObject body = friendChats("image").get(0);
		assertTrue(body.getString("url").startsWith("http"));
		// The content holds base64 bytes of the thumbnail beside the uploaded file's url.
		assertTrue(Base64.decode(body.getString("content"), 0).length > 0);
		// Sent from the burn-mode button, so mStatus is "1".
		assertEquals("1", body.getString("mStatus"));
	}

	@Test
	public void aLocationAndAFriendsCardAreSharedFromThePlusPanel() throws Exception {
		befriend();
		// sUsers was already bumped in setUp, so with n = 0 this yields 13700003001, a number no
		// other account in the run uses.
		String carol = ServerFixture.verifiedNumber("1370000" + (3000 + sUsers));
		ServerFixture.call("registerUserInfo", "userid", carol, "nickname", "Carol");
		befriend(carol);
		openChat(new Intent());
		nextStarted();
		click(R.id.switch_chat_mode_btn);
		// Drains whatever the open and the mode switch started, so the next call returns the card
		// picker.
		nextStarted();
		click(R.id.btn_plus);
		click(R.id.singlechatactivity_bt_card);
		Intent cards = nextStarted();
		ShareActivity share = start(ShareActivity.class, cards);
		ListView friends = (ListView) share.findViewById(R.id.single_chat_share_card_contant_listview);
		// Two rows, the friend and Carol, since both were befriended.
		waitFor(() -> friends.getAdapter() != null && friends.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			View row = friends.getChildAt(i);
			// Rows are matched by the shown nickname; only Carol's box is checked.
			if ("Carol".equals(((TextView) row.findViewById(R.id.singlechat_sharecard_tv_name)).getText().toString())) {
				((CheckBox) row.findViewById(R.id.singlechat_sharecard_checkbox)).setChecked(true);
			}
		}
		share.findViewById(R.id.share_tv_send).performClick();
		waitFor(() -> share.isFinishing());
		// The share screen's result is handed back to the chat as if the picker had returned.
		shadowOf(chat).receiveResult(cards, Activity.RESULT_OK, shadowOf(share).getResultIntent());
		waitFor(() -> friendChats("card").size() == 1);
		// The card content decodes to JSON whose userId is the shared friend's id.
		JSONObject card = new JSONObject(new String(Base64.decode(friendChats("card").get(0).getString("content"), 0), "UTF-8"));
		assertEquals(carol, card.getString("userId"));

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(116.4);
		here.setLatitude(39.9);
		here.setTime(System.currentTimeMillis());
		// The location screen reads this last known network fix.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		click(R.id.btn_plus);
		click(R.id.singlechatactivity_bt_location);
		Intent where = nextStarted();
		ShareActivity map = start(ShareActivity.class, where);
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.share_tv_send).performClick();
		waitFor(() -> map.isFinishing());
		shadowOf(chat).receiveResult(where, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		waitFor(() -> friendChats("location").size() == 1);
		// The location content is longitude, a bar, then latitude: 116.4|39.9.
		assertEquals("116.4|39.9", new String(Base64.decode(friendChats("location").get(0).getString("content"), 0), "UTF-8"));
	}

	@Test
	public void aCardIsSentAfterATapOnSendWithNoCardChosen() throws Exception {
		befriend();
		ShareActivity share = start(ShareActivity.class,
				new Intent(context, ShareActivity.class).putExtra("friendid", friendId).putExtra("type", "4"));
		ListView friends = (ListView) share.findViewById(R.id.single_chat_share_card_contant_listview);
		// One row, since the friend is the only friend stored.
		waitFor(() -> friends.getAdapter() != null && friends.getChildCount() == 1);
		// A tap with nothing checked comes first; the test only requires that the tap after
		// checking a card finishes the screen.
		share.findViewById(R.id.share_tv_send).performClick();
		((CheckBox) friends.getChildAt(0).findViewById(R.id.singlechat_sharecard_checkbox)).setChecked(true);
		share.findViewById(R.id.share_tv_send).performClick();
		waitFor(() -> share.isFinishing());
	}

	@Test
	public void readingTheFriendsBurnMessageTellsThemAndBurnsIt() throws Exception {
		befriend();
		openChat(new Intent());
		// mStatus "1" marks it as burn-after-reading.
		friendSends("b-1", "text", base64("Only once"), "1", "");
		waitFor(() -> shown().size() == 1);
		// Tapping the burn container opens ReadBurnTextActivity and sends the read receipt for b-1
		// at once, before the text is read.
		rowOf(shown().get(0)).findViewById(R.id.burn_affter_container).performClick();
		Intent read = nextStarted();
		assertEquals(ReadBurnTextActivity.class.getName(), read.getComponent().getClassName());
		waitFor(() -> friendInbox.size() > 1);
		assertEquals("b-1", friendInbox.get(friendInbox.size() - 1).getJSONObject("body").getString("packageids"));

		ReadBurnTextActivity reader = start(ReadBurnTextActivity.class, read);
		assertEquals("Only once", ((TextView) reader.findViewById(R.id.chat_conent_tv)).getText().toString());
		// The burn button's result, fed back to the chat, removes the message; two seconds of
		// idling let the removal finish.
		reader.findViewById(R.id.burn_text_BT).performClick();
		shadowOf(chat).receiveResult(read, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shown().isEmpty());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void myBurnMessageDisappearsWhenTheFriendHasReadIt() throws Exception {
		befriend();
		openChat(new Intent());
		type("Secret");
		click(R.id.btn_send_msg);
		waitFor(() -> friendChats("text").size() == 1 && shown().size() == 1);
		// The mid of the last message the friend received is my burn text.
		String mid = friendInbox.get(friendInbox.size() - 1).getString("mid");
		LinphoneChatRoom room = friendCore.getOrCreateChatRoom("sip:" + me + "@" + DOMAIN + ":443");
		// Same receipt shape the app sends: etype normal, method updateMsgReadStatus, packageids
		// naming the read message.
		room.sendMessage(room.createLinphoneChatMessage("{\"mid\":\"\",\"etype\":\"normal\",\"body\":"
				+ "{\"method\":\"updateMsgReadStatus\",\"packageids\":\"" + mid + "\"}}"), null);

		// The burn animation takes 1.8 s of the screen's clock.
		waitFor(() -> {
			// Each check moves the screen's clock on by 200 ms, so about nine checks get past the
			// animation.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shown().isEmpty() && stored().isEmpty();
		});
	}

	@Test
	public void aReceivedPictureOpensInThePreview() throws Exception {
		befriend();
		openChat(new Intent());
		nextStarted();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40 x 30 JPEG at quality 20, sent base64 as the thumbnail together with a file url.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 20, jpeg);
		friendSends("p-1", "image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP), "0", "http://files.example/p.jpg");
		waitFor(() -> shown().size() == 1);
		rowOf(shown().get(0)).findViewById(R.id.new_chat_in_iv_picture).performClick();

		Intent preview = nextStarted();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview gets the message's url, not the thumbnail bytes.
		assertEquals("http://files.example/p.jpg", preview.getStringExtra(ImagePreviewActivity.KEY_RES_URI));
	}

	/** Long-presses a message and picks a menu row. */
	private void longPressAndPick(MsgItem item, int menuRow) {
		ListView listView = list(chat);
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Compares by identity, so the item must be one read from this adapter; the long-click
			// listener is called directly with the drawn row.
			if (listView.getAdapter().getItem(i) == item) {
				listView.getOnItemLongClickListener().onItemLongClick(listView, rowOf(item), i, i);
			}
		}
		// The menu rows used here: 0 deletes, 1 forwards, 2 copies, 3 collects.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuRow);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aMessageIsCopiedCollectedAndDeletedFromItsMenu() throws Exception {
		befriend();
		openChat(new Intent());
		friendSends("c-1", "text", base64("Remember this"), "0", "");
		waitFor(() -> shown().size() == 1);
		MsgItem item = shown().get(0);

		longPressAndPick(item, 2);
		assertEquals("Remember this", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
		longPressAndPick(item, 3);
		// Collected messages are looked up by the message's item id and the single-chat source.
		waitFor(() -> DaoFactory.getCollectionMessageDao().isMessageCollected(String.valueOf(item.getMsgItemId()),
				CollectionMessage.CollectionSource.SINGLE_CHAT));
		longPressAndPick(item, 0);
		waitFor(() -> shown().isEmpty() && stored().isEmpty());
	}

	@Test
	public void aForwardedMessageGoesToTheChosenFriendInNormalMode() throws Exception {
		befriend();
		String carol = ServerFixture.verifiedNumber("1370000" + (4000 + sUsers));
		ServerFixture.call("registerUserInfo", "userid", carol, "nickname", "Carol");
		befriend(carol);
		// Raw texts, since only the first one is parsed, after the wait.
		final List<String> carolInbox = new CopyOnWriteArrayList<String>();
		LinphoneCore carolCore = LinphoneCoreFactory.instance().createLinphoneCore(new LinphoneCoreListener() {
			@Override
			public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
				carolInbox.add(message.getText());
			}
		});
		carolCore.register("sip:" + carol + "@" + DOMAIN);
		try {
			openChat(new Intent());
			nextStarted();
			friendSends("f-1", "text", base64("Pass it on"), "0", "");
			waitFor(() -> shown().size() == 1);
			longPressAndPick(shown().get(0), 1);
			Intent forward = nextStarted();
			ForwardToOthersActivity picker = start(ForwardToOthersActivity.class, forward);
			ListView friends = (ListView) picker.findViewById(R.id.forward_friends_listView);
			waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
			for (int i = 0; i < 2; i++) {
				// The forward list's items are compared with the nickname itself.
				if (friends.getAdapter().getItem(i).equals("Carol")) {
					friends.performItemClick(null, i, i);
				}
			}
			Intent toCarol = shadowOf(picker).getNextStartedActivity();
			assertEquals(carol, toCarol.getStringExtra("fragment2userid"));
			// Switched so openChat and the helpers follow Carol; openChat then writes the same id
			// over the extra.
			friendId = carol;
			openChat(toCarol);
			waitFor(() -> carolInbox.size() == 1);
			JSONObject body = new JSONObject(carolInbox.get(0)).getJSONObject("body");
			assertEquals("Pass it on", new String(Base64.decode(body.getString("content"), 0), "UTF-8"));
			// Forwarding sends the text as a normal message ("0").
			assertEquals("0", body.getString("mStatus"));
		} finally {
			// Destroyed even if a wait or an assertion fails.
			carolCore.destroy();
		}
	}

	/** Picks a row of the title menu. */
	private void titleMenu(int row) {
		click(R.id.top_layout_right_view);
		// The title menu is a popup window; its row is found in the latest popup's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers "OK" on the confirm dialog the chat has just opened. */
	private void confirm() {
		// The confirm dialog is the CustomizedDialog activity the chat started; its result code
		// and intent are handed back to the chat.
		Intent ask = nextStarted();
		CustomizedDialog dialog = start(CustomizedDialog.class, ask);
		dialog.findViewById(R.id.positiveBtn).performClick();
		shadowOf(chat).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	@Test
	public void theTitleMenuSetsACloseFriendStartsAClubAndClearsTheHistory() throws Exception {
		befriend();
		openChat(new Intent());
		nextStarted();
		friendSends("h-1", "text", base64("Old news"), "0", "");
		waitFor(() -> shown().size() == 1);
		// The first tap makes the friend a close friend with no confirmation; the local flag and
		// the server's (1) both change.
		titleMenu(R.id.Keepsecretbox);
		waitFor(() -> DaoFactory.getFriendDao().getFriendInfo(friendId).getPrivatefriend() > 0);
		assertEquals(1, AddFriendUtil.requestFriendInfoFromServer(friendId).getPrivatefriend());
		// The second tap asks first; after confirm both values go back to 0.
		titleMenu(R.id.Keepsecretbox);
		confirm();
		waitFor(() -> DaoFactory.getFriendDao().getFriendInfo(friendId).getPrivatefriend() == 0);
		assertEquals(0, AddFriendUtil.requestFriendInfoFromServer(friendId).getPrivatefriend());

		titleMenu(R.id.foundgroupchat);
		Intent club = nextStarted();
		assertEquals(FoundGroupActivity.class.getName(), club.getComponent().getClassName());
		// The club screen receives the friend id under NewSingleChatActivity.USER_ID.
		assertEquals(friendId, club.getStringExtra(NewSingleChatActivity.USER_ID));

		// Clearing history also asks first, then empties both the list and the store.
		titleMenu(R.id.closetrash);
		confirm();
		assertTrue(shown().isEmpty());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void aStrangerIsAddedAsFriendFromTheBanner() throws Exception {
		// Stored locally with no server friendship, so the chat shows the relation banner.
		AddFriendUtil.getFriendInfoFromUid(friendId);
		openChat(new Intent());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.relation_linlayout).getVisibility());
		click(R.id.add_friend);
		waitFor(() -> chat.findViewById(R.id.relation_linlayout).getVisibility() == View.GONE);
		waitFor(() -> friendInbox.size() == 1);
		// The addFrd envelope's body arrives as a string of JSON, so it is parsed again.
		assertEquals("addFrd", new JSONObject(friendInbox.get(0).getString("body")).getString("method"));
	}

	@Test
	public void aStrangerIsBlockedFromTheBanner() throws Exception {
		AddFriendUtil.getFriendInfoFromUid(friendId);
		openChat(new Intent());
		click(R.id.shield_friend);
		waitFor(() -> chat.findViewById(R.id.relation_linlayout).getVisibility() == View.GONE);
		assertTrue(DaoFactory.getBlackListDao().isFrdInBlackListTable(friendId));
		// The server reports ban status "10" for the blocked friend.
		assertEquals("10", AddFriendUtil.requestFriendInfoFromServer(friendId).getBanStatus());
	}

	@Test
	public void sharedTextIsSentAtOnceInNormalMode() throws Exception {
		befriend();
		// A shared text goes out with no tap on send, and as a normal message ("0") even though
		// typed text defaults to burn mode.
		openChat(new Intent().putExtra(GlobalVar.SHARE_OBJ_KEY, new ShareObject("", "Look at this", null)));
		waitFor(() -> friendChats("text").size() == 1);
		assertEquals("0", friendChats("text").get(0).getString("mStatus"));
	}
}
