/*
 * Tests of the club screens under Robolectric: creation, timeline, posting, praise and comments,
 * album, members, settings, pushes and a conference call. VICService is my SIP core, and a second
 * LinphoneCore plays a friend who is a member. setUp stores a friend account in the friend DAO,
 * logs me in, builds the service and registers the friend's core, whose listener parses each
 * message into friendInbox; the assertions read that inbox to see what the app sent. The friend's
 * club messages are JSON envelopes addressed to the club id at group.example, with the body nested
 * as a string. myClub and friendsClub create a club from either side and clear the inbox, so each
 * test counts only its own traffic.
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.group.dynamic.activity.GroupAtActivity;
import com.alrerex.group.dynamic.activity.GroupCallingActivity;
import com.alrerex.group.dynamic.activity.GroupMemberActivity;
import com.alrerex.group.dynamic.activity.GroupMemberSettingActivity;
import com.alrerex.group.dynamic.activity.GroupSettingActivity;
import com.alrerex.group.dynamic.activity.GroupSettingAuthority;
import com.alrerex.group.dynamic.activity.InviteMemberActivity;
import com.alrerex.group.dynamic.activity.KickActivity;
import com.alrerex.group.dynamic.activity.MyShareActivity;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.entity.MSystemMessage;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.util.UserInfoUtil;
import com.melrarel.LinphoneManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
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
 * Clubs: the app (VICService's SIP core for the logged-in user) talks to the server stand-in's club
 * host; a second core plays a friend who is a member.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {
	/**
	 * Bumped once per setUp so each test uses fresh numbers; secondFriend reads it after that
	 * bump.
	 */
	private static int sUsers;
	private Context context;
	private String me, friendId;
	private ServiceController<VICService> service;
	private LinphoneCore friendCore;
	private final List<JSONObject> friendInbox = new CopyOnWriteArrayList<JSONObject>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ServerFixture.start();
		// Offset by 100; the first test gets friend 1370000100 and me 1360000100.
		int n = 100 + sUsers++;
		// The friend is written to the friend DAO before the login that follows.
		friendId = friend("1370000" + n, "Friend");
		me = (String) ServerFixture.loggedInUser(context, "1360000" + n, "secret12").get("userid");
		UserInfoUtil.setSipDomain("sip.example", context);
		service = Robolectric.buildService(VICService.class).create();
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
		// The friend's core registers under the same domain the app was given, so the app's club
		// messages reach it.
		friendCore.register("sip:" + friendId + "@sip.example");
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			// pause, stop, destroy, the reverse of setup, for each screen in open order.
			screen.pause().stop().destroy();
		}
		service.destroy();
		friendCore.destroy();
	}

	/** Starts the screen the intent names; it is closed after the test (club listeners are static). */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	private GroupMainActivity openClub(String clubId) {
		// GroupMainActivity finds the club by the clubId extra.
		return open(GroupMainActivity.class, new Intent(context, GroupMainActivity.class).putExtra("clubId", clubId));
	}

	/** A club of mine with the friend in it, made as InviteMemberActivity.createClub sends it. */
	private String myClub(String name, String... more) throws Exception {
		// Builds a sysmsg/create club message; sending it through ClubMessageUtil puts the club
		// into local storage.
		MClubContent<MSystemMessage> create = new MClubContent<MSystemMessage>();
		create.header = "club";
		create.action = "sysmsg";
		create.type = "create";
		create.body = new MSystemMessage();
		create.body.tojid = friendId + "@sip.example";
		for (String member : more) {
			// Further members join tojid after commas; with one extra this yields the friend's
			// jid, a comma, then the extra's jid, all at sip.example.
			create.body.tojid += "," + member + "@sip.example";
		}
		create.body.power = "0";
		// The club name is encoded the way ClubMessageUtil decodes it for titles.
		create.body.content = ClubMessageUtil.encode(name);
		final ClubMessage sent = ClubMessageUtil.sendMessage(create, context, false);
		final Club club = sent.getClub();
		// The create is done only once the club has a host id and is stored under it.
		ServerFixture.waitFor(() -> club.getHostId() != null && ClubMessageUtil.getClub(club.getHostId().toString()) != null);
		// Cleared so the friend's copy of the create does not count in the test's own inbox
		// checks.
		friendInbox.clear();
		// The host id, as text, is the club id every other helper and screen uses.
		return club.getHostId().toString();
	}

	/** The friend creates a club with me in it; gives its id once my app has it. */
	private String friendsClub() throws Exception {
		// Empty club id: the friend asks for a new club with me as its only member, at power "1".
		friendSends("", "sysmsg", "create", null, new JSONObject().put("tojid", me + "@sip.example")
				.put("power", "1").put("content", ClubMessageUtil.encode("Friend's club")));
		ServerFixture.waitFor(() -> !friendInbox.isEmpty());
		// The first message the friend's core then receives carries the id the club was given.
		final String clubId = friendInbox.get(0).getString("clubId");
		// Also waits until my app stores the club under that id, so screens opened next can find
		// it.
		ServerFixture.waitFor(() -> ClubMessageUtil.getClub(clubId) != null);
		friendInbox.clear();
		return clubId;
	}

	/** An account on the server that is a friend in this phone's friend list; gives its id. */
	private static String friend(String tel, String nickname) throws Exception {
		String id = ServerFixture.verifiedNumber(tel);
		ServerFixture.call("registerUserInfo", "userid", id, "nickname", nickname);
		FriendResultVO.FriendVO friend = new FriendResultVO.FriendVO();
		friend.setUserid(id);
		friend.setNickname(nickname);
		friend.setSipDomain("sip.example");
		// Stored with relation status "1" and the shared domain, as a friend entry that the invite
		// and member lists list.
		friend.setRelationStatus("1");
		DaoFactory.getFriendDao().addFriend(friend);
		return id;
	}

	/** A second friend of mine, not in the club. */
	private static String secondFriend() throws Exception {
		// Since sUsers was bumped in setUp, the first test gets 1350000101, a number apart from
		// the friend's 1370000100.
		return friend("1350000" + (100 + sUsers), "Second");
	}

	/** The friend's core sends a club message as ClubMessageUtil builds one; gives its messageId. */
	private String friendSends(String clubId, String action, String type, Long activityId, JSONObject body)
			throws Exception {
		// nanoTime makes each message id distinct within a test, so lookups by id find this
		// message.
		String messageId = "f-" + System.nanoTime();
		// activityId is an empty string when none is given; the body gets the sender's fromjid and
		// is then nested as a string, not an object.
		JSONObject env = new JSONObject().put("header", "club").put("etype", "groupchat").put("action", action)
				.put("type", type).put("clubId", clubId).put("activityId", activityId == null ? "" : activityId)
				.put("from", friendId + "@sip.example").put("messageId", messageId)
				.put("body", body.put("fromjid", friendId + "@sip.example").toString());
		// Addressed to the club id at group.example, not to me directly.
		LinphoneChatRoom room = friendCore.getOrCreateChatRoom("sip:" + clubId + "@group.example");
		room.sendMessage(room.createLinphoneChatMessage(env.toString()), null);
		return messageId;
	}

	/** Answers the confirm dialog the screen started last with OK. */
	private static void confirm(Activity screen) {
		// The dialog is never opened; its intent is taken from the queue and answered with
		// RESULT_OK and an empty intent.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
	}

	/** Taps an entry of the club screen's title menu. */
	private static void menu(GroupMainActivity club, int entry) {
		club.findViewById(R.id.groupcontent_top_right_view).performClick();
		// The title menu is a popup window; the entry is found in the latest popup's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
	}

	/** Position in the club's timeline of the row that shows text, or -1. */
	private static int rowShowing(GroupMainActivity club, String text) {
		// Timestamp rows are skipped, and each row is drawn through the adapter with no recycled
		// view, so rows off screen are checked too; -1 when none shows the text.
		ListView timeline = (ListView) club.dynamicFragment.getView().findViewById(R.id.dynamic_layout_listview);
		for (int i = 0; i < timeline.getCount(); i++) {
			Object item = timeline.getItemAtPosition(i);
			if (item instanceof ClubMessage && !"timeStamp".equals(((ClubMessage) item).getType())) {
				View row = timeline.getAdapter().getView(i, null, timeline);
				TextView shown = (TextView) row.findViewById(R.id.tvGTextContext);
				if (shown != null && text.equals(shown.getText().toString())) {
					return i;
				}
			}
		}
		return -1;
	}

	/** The timeline's row of the club message with this messageId, drawn. */
	private static View rowOf(GroupMainActivity club, String messageId) {
		ListView timeline = (ListView) club.dynamicFragment.getView().findViewById(R.id.dynamic_layout_listview);
		for (int i = 0; i < timeline.getCount(); i++) {
			Object item = timeline.getItemAtPosition(i);
			if (item instanceof ClubMessage && messageId.equals(((ClubMessage) item).getMessageId())) {
				// Draws a fresh row on each call, so a test calls again after each change; null
				// when no message has that id, which lets waitFor keep trying.
				return timeline.getAdapter().getView(i, null, timeline);
			}
		}
		return null;
	}

	private static View albumRow(ListView album) {
		for (int i = 0; i < album.getCount(); i++) {
			View row = album.getAdapter().getView(i, null, album);
			// The first row holding the picture grid; null until the album has loaded one.
			if (row.findViewById(R.id.GVdynamic) != null) {
				return row;
			}
		}
		return null;
	}

	private static List<String> memberIds(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Only member items count, so headers and other rows drop out and the list order
			// stays, owner first.
			if (item instanceof ClubMemberListVO.MemberItem) {
				ids.add(((ClubMemberListVO.MemberItem) item).getUserid());
			}
		}
		return ids;
	}

	private static List<String> sharedIds(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Club messages with no messageId are left out.
			if (item instanceof ClubMessage && ((ClubMessage) item).getMessageId() != null) {
				ids.add(((ClubMessage) item).getMessageId());
			}
		}
		return ids;
	}

	/** Job 25: the clubs tab's footer, name and cover, a friend picked, confirmed: the club opens. */
	@Test
	public void createClubFromTheClubsTab() throws Exception {
		// The static tab position makes the main screen open on the clubs tab.
		GlobalVar.MAIN_TAB_POSITION = 1;
		WhisperMainActivity main = open(WhisperMainActivity.class, new Intent(context, WhisperMainActivity.class));
		ListView clubs = (ListView) main.findViewById(R.id.Group_listView);
		ServerFixture.waitFor(() -> clubs.getAdapter() != null);
		// count minus footer count is the position of the first footer, the create-club row; with
		// one footer and nothing else that is position 0.
		clubs.performItemClick(null, clubs.getCount() - clubs.getFooterViewsCount(), 0);
		Intent found = shadowOf(main).getNextStartedActivity();
		assertEquals(FoundGroupActivity.class.getName(), found.getComponent().getClassName());

		final FoundGroupActivity foundScreen = open(FoundGroupActivity.class, found);
		final GridView covers = (GridView) foundScreen.findViewById(R.id.found_gridviewImg);
		ServerFixture.waitFor(() -> covers.getAdapter().getCount() == 6);
		// Position 2 is the third cover, which is why the create message's cover address ends in
		// /cover/3.png.
		covers.performItemClick(null, 2, 0);
		((EditText) foundScreen.findViewById(R.id.found_group_user_name)).setText("Hikers");
		foundScreen.findViewById(R.id.top_layout_right_view).performClick();
		Intent invite = shadowOf(foundScreen).getNextStartedActivity();
		assertEquals(InviteMemberActivity.class.getName(), invite.getComponent().getClassName());

		InviteMemberActivity inviteScreen = open(InviteMemberActivity.class, invite);
		ListView friends = (ListView) inviteScreen.findViewById(R.id.dynamic_layout_listview);
		ServerFixture.waitFor(() -> friends.getAdapter() != null);
		// The first friend after the list's headers is picked.
		friends.performItemClick(null, friends.getHeaderViewsCount(), 0);
		inviteScreen.findViewById(R.id.groupcontent_top_right_view).performClick();
		confirm(inviteScreen);
		// Confirming sends the create and finishes the screen; the club screen is started next.
		ServerFixture.waitFor(() -> inviteScreen.isFinishing());

		Intent opened = shadowOf(inviteScreen).getNextStartedActivity();
		assertEquals(GroupMainActivity.class.getName(), opened.getComponent().getClassName());
		Club club = ClubMessageUtil.getClub(opened.getStringExtra("clubId"));
		assertEquals("Hikers", ClubMessageUtil.decode(club.getHostName()));
		ServerFixture.waitFor(() -> !friendInbox.isEmpty());
		assertEquals("create", friendInbox.get(0).getString("type"));
		assertEquals(club.getHostId().toString(), friendInbox.get(0).getString("clubId"));
		assertTrue(friendInbox.get(0).getJSONObject("body").getJSONObject("cover").getString("coverBig")
				.endsWith("/cover/3.png"));

		// The clubs tab lists it.
		ServerFixture.waitFor(() -> ((HeaderViewListAdapter) clubs.getAdapter()).getWrappedAdapter().getCount() == 1);
	}

	/** A small picture in the cache folder. */
	private File picture(String name) throws Exception {
		File photo = new File(context.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(photo);
		// An 80 x 60 PNG at quality 100.
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return photo;
	}

	/** The create screen with the friend picked, as FoundGroupActivity opens it. */
	private InviteMemberActivity newClubWithTheFriend(String coverPath) throws Exception {
		// TAG_FLAG set marks a new club; TAG_PIC may be null for no cover.
		InviteMemberActivity invite = open(InviteMemberActivity.class, new Intent(context, InviteMemberActivity.class)
				.putExtra(InviteMemberActivity.TAG_FLAG, true).putExtra(InviteMemberActivity.TAG_NAME, "Hikers")
				.putExtra(InviteMemberActivity.TAG_PIC, coverPath));
		ListView friends = (ListView) invite.findViewById(R.id.dynamic_layout_listview);
		ServerFixture.waitFor(() -> friends.getAdapter() != null);
		friends.performItemClick(null, friends.getHeaderViewsCount(), 0);
		return invite;
	}

	@Test
	public void createScreenOutlivesAnotherClubsCreateAndRetriesAFailedSendWithThePickedFriend() throws Exception {
		InviteMemberActivity invite = newClubWithTheFriend(null);
		// Another club's create reaches this screen before it has sent anything.
		ClubMessage elsewhere = new ClubMessage();
		elsewhere.setAction("sysmsg");
		elsewhere.setType("create");
		elsewhere.setMessageId("elsewhere");
		// A create with a different message id arrives before this screen has sent one; the screen
		// must stay open.
		VICClubChatManager.notifyClubMessageReceived(elsewhere);
		assertFalse(invite.isFinishing());

		// With my core offline the create fails; the screen hands control back when its back view
		// is clickable again.
		LinphoneManager.getLc().setNetworkReachable(false);
		invite.findViewById(R.id.groupcontent_top_right_view).performClick();
		confirm(invite);
		ServerFixture.waitFor(() -> invite.findViewById(R.id.groupcontent_top_left_view).isClickable());

		LinphoneManager.getLc().setNetworkReachable(true);
		// The same screen, with the friend still picked, sends again and the friend gets the
		// create.
		invite.findViewById(R.id.groupcontent_top_right_view).performClick();
		confirm(invite);
		ServerFixture.waitFor(() -> !friendInbox.isEmpty());
		assertEquals("create", friendInbox.get(0).getString("type"));
	}

	@Test
	public void failedCoverUploadHandsTheCreateScreenBack() throws Exception {
		InviteMemberActivity invite = newClubWithTheFriend(picture("cover.png").getPath());
		View confirmButton = invite.findViewById(R.id.groupcontent_top_right_view);
		String server = System.getProperty("alrerex.server");
		// The server address is pointed at port 9 on this machine, so the cover upload fails; the
		// finally block puts it back.
		System.setProperty("alrerex.server", "http://127.0.0.1:9");
		try {
			confirmButton.performClick();
			confirm(invite);
			// The confirm button coming back visible marks the failure path as done.
			ServerFixture.waitFor(() -> confirmButton.getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty("alrerex.server", server);
		}
		// The progress container is hidden again and the back view works.
		assertEquals(View.GONE, invite.findViewById(R.id.dynamic_layout_invite_progressbar_container).getVisibility());
		assertTrue(invite.findViewById(R.id.groupcontent_top_left_view).isClickable());
	}

	/** Job 26: a friend's post reaches the club; opening the club shows it read; it is copied. */
	@Test
	public void openClubTimelineAndCopyAPost() throws Exception {
		final String clubId = myClub("Readers");
		// A text post from the friend that allows comments.
		final String messageId = friendSends(clubId, "msg", "text", null, new JSONObject().put("isNotice", "0")
				.put("allowComment", "1").put("content", ClubMessageUtil.encode("Morning all")));
		ServerFixture.waitFor(() -> ClubMessageUtil.getClubMessage(messageId, "text", "msg") != null);

		final GroupMainActivity club = openClub(clubId);
		assertEquals("Readers", ((TextView) club.findViewById(R.id.groupcontent_top_title)).getText().toString());
		ServerFixture.waitFor(() -> rowShowing(club, "Morning all") >= 0);
		// Opening the club marks the stored post read ("1").
		assertEquals("1", ClubMessageUtil.getClubMessage(messageId, "text", "msg").getIsRead());

		ListView timeline = (ListView) club.dynamicFragment.getView().findViewById(R.id.dynamic_layout_listview);
		// The long-click listener is called directly with no view at the row's position; entry 0
		// copies the text.
		timeline.getOnItemLongClickListener().onItemLongClick(timeline, null, rowShowing(club, "Morning all"), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Morning all", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** A friend's post of a type this version does not know: the timeline with it is laid out again. */
	@Test
	public void timelineSkipsAPostOfAnUnknownType() throws Exception {
		final String clubId = myClub("Mixed");
		// Type "video", which the timeline has no row for; a text post follows it.
		final String unknown = friendSends(clubId, "msg", "video", null, new JSONObject().put("isNotice", "0"));
		friendSends(clubId, "msg", "text", null, new JSONObject().put("isNotice", "0")
				.put("content", ClubMessageUtil.encode("Plain words")));
		ServerFixture.waitFor(() -> ClubMessageUtil.getClubMessage(unknown, "video", "msg") != null);
		final GroupMainActivity club = openClub(clubId);
		ServerFixture.waitFor(() -> rowShowing(club, "Plain words") >= 0);
		ListView timeline = (ListView) club.dynamicFragment.getView().findViewById(R.id.dynamic_layout_listview);
		// Measuring and laying out 480 x 800 exactly draws the rows; the test passes if no
		// exception is thrown.
		timeline.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		timeline.layout(0, 0, 480, 800);
	}

	/** A club not stored on this phone yet (e.g. just joined) opens with an empty title. */
	@Test
	public void openAClubNotStoredYet() throws Exception {
		// No club was stored under 424242; the screen still opens.
		GroupMainActivity club = openClub("424242");
		assertEquals("", ((TextView) club.findViewById(R.id.groupcontent_top_title)).getText().toString());
		assertFalse(club.isFinishing());
	}

	/**
	 * Job 27: publish, the @ composer picks the friend, text typed after the mention is sent: the
	 * friend gets it with the call, the timeline shows it sent.
	 */
	@Test
	public void postTextCallingAMember() throws Exception {
		String clubId = myClub("Writers");
		final GroupMainActivity club = openClub(clubId);
		club.findViewById(R.id.groupcontent_bottom_publish_dynamic).performClick();
		club.findViewById(R.id.composer_at).performClick();
		Intent pick = shadowOf(club).getNextStartedActivity();
		GroupAtActivity at = open(GroupAtActivity.class, pick);
		ListView members = (ListView) at.findViewById(R.id.group_at_listview);
		// The @ list holds only the friend, not me.
		ServerFixture.waitFor(() -> memberIds(members).equals(Arrays.asList(friendId)));
		members.performItemClick(null, members.getHeaderViewsCount(), 0);
		at.findViewById(R.id.top_right_view).performClick();
		shadowOf(club).receiveResult(pick, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
		EditText input = (EditText) club.findViewById(R.id.etInputBox);
		// The pick inserts the nickname with @ and a trailing space; the typed text is appended
		// after it.
		assertEquals("@Friend ", input.getText().toString());
		input.append("hello club");
		club.findViewById(R.id.ivFunction).performClick();

		ServerFixture.waitFor(() -> !friendInbox.isEmpty());
		JSONObject got = friendInbox.get(0);
		assertEquals("msg", got.getString("action"));
		assertEquals("text", got.getString("type"));
		assertEquals(clubId, got.getString("clubId"));
		assertEquals("@Friend hello club", ClubMessageUtil.decode(got.getJSONObject("body").getString("content")));
		// The picked member's jid goes in the body's call field.
		assertEquals(friendId + "@sip.example", got.getJSONObject("body").getString("call"));
		ServerFixture.waitFor(() -> rowShowing(club, "@Friend hello club") >= 0);
		// The stored post is marked sent ("1") once the timeline shows it.
		assertEquals("1", ClubMessageUtil.getClubMessage(got.getString("messageId"), "text", "msg").getIsSend());
	}

	/** Job 28: a friend's picture post praised from the timeline and commented on its detail page. */
	@Test
	public void praiseAndCommentAPicturePost() throws Exception {
		String clubId = myClub("Painters");
		final String post = friendSends(clubId, "msg", "image", null, new JSONObject().put("isNotice", "0")
				.put("allowComment", "1").put("url", new JSONArray().put(new JSONObject()
						.put("imageBig", "http://127.0.0.1/p.png").put("imageMiddle", "http://127.0.0.1/p.png")
						.put("imageSmall", "http://127.0.0.1/p.png"))));
		final GroupMainActivity club = openClub(clubId);
		// The friend's inbox gets a message carrying the post's activityId, which the praise below
		// uses.
		ServerFixture.waitFor(() -> rowOf(club, post) != null && !friendInbox.isEmpty());
		// The friend's praise counts, but the post is not praised by me.
		friendSends(clubId, "praise", "addPraise", friendInbox.get(0).getLong("activityId"), new JSONObject());
		ServerFixture.waitFor(() -> "1".equals(((TextView) rowOf(club, post)
				.findViewById(R.id.dynamic_layout_image_pup_praise_num)).getText().toString()));
		friendInbox.clear();

		// My praise sends addPraise to the friend and raises the count to 2.
		rowOf(club, post).findViewById(R.id.dynamic_layout_image_pup_praise_no).performClick();
		ServerFixture.waitFor(() -> !friendInbox.isEmpty());
		assertEquals("addPraise", friendInbox.get(0).getString("type"));
		ServerFixture.waitFor(() -> "2".equals(((TextView) rowOf(club, post)
				.findViewById(R.id.dynamic_layout_image_pup_praise_num)).getText().toString()));

		rowOf(club, post).findViewById(R.id.dynamic_layout_image_pup_comment).performClick();
		// The detail page is started through the application context, so it is read from the
		// application.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GroupPhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		GroupPhotoDetailActivity page = open(GroupPhotoDetailActivity.class, detail);
		((EditText) page.findViewById(R.id.etPraise_CommentInputBox)).setText("Lovely colours");
		page.findViewById(R.id.ivPraise_CommentFunction).performClick();
		// The second inbox entry after the clear is the comment; the first was my praise.
		ServerFixture.waitFor(() -> friendInbox.size() == 2);
		assertEquals("addComment", friendInbox.get(1).getString("type"));
		assertEquals("Lovely colours", ClubMessageUtil.decode(friendInbox.get(1).getJSONObject("body").getString("content")));
		ServerFixture.waitFor(() -> "1".equals(ClubMessageUtil.getClubMessage(post, "image", "msg").getComment_count()));
		// The comment list for that activity id is stored once the reply is in.
		ServerFixture.waitFor(() -> ClubMessageUtil.getCommentList(friendInbox.get(0).getLong("activityId")) != null);
	}

	/** Job 29: the album page shows a friend's picture; the viewer opens it; its detail page has the comment. */
	@Test
	public void browseTheClubAlbum() throws Exception {
		String clubId = myClub("Album");
		final String post = friendSends(clubId, "msg", "image", null, new JSONObject().put("isNotice", "0")
				.put("allowComment", "1").put("url", new JSONArray().put(new JSONObject()
						.put("imageBig", "http://127.0.0.1/a.png").put("imageMiddle", "http://127.0.0.1/a.png")
						.put("imageSmall", "http://127.0.0.1/a.png"))));
		ServerFixture.waitFor(() -> !friendInbox.isEmpty());
		// The activity id of the friend's post, from the first message the friend's core receives.
		long activityId = friendInbox.get(0).getLong("activityId");
		// The friend comments with an empty commentId, which raises the post's comment count to
		// "1".
		friendSends(clubId, "comment", "addComment", activityId, new JSONObject().put("commentId", "")
				.put("content", ClubMessageUtil.encode("My best one")));
		ServerFixture.waitFor(() -> ClubMessageUtil.getClubMessage(post, "image", "msg") != null
				&& "1".equals(ClubMessageUtil.getClubMessage(post, "image", "msg").getComment_count()));

		GroupMainActivity club = openClub(clubId);
		// The album bar switches to the album fragment, whose list holds the picture grid.
		club.findViewById(R.id.groupcontent_album_bar).performClick();
		final ListView album = (ListView) club.dynamicAlbumFragment.getView().findViewById(R.id.dynamic_listview);
		ServerFixture.waitFor(() -> albumRow(album) != null);
		GridView pictures = (GridView) albumRow(album).findViewById(R.id.GVdynamic);
		pictures.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DynamicalBumPictureActivty.class.getName(), viewer.getComponent().getClassName());
		DynamicalBumPictureActivty pictureScreen = open(DynamicalBumPictureActivty.class, viewer);
		pictureScreen.findViewById(R.id.Frame_Dynamic_Picture_button).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The picture viewer's button opens the post's detail page with the same activity id.
		assertEquals(activityId, detail.getLongExtra("activity_id", 0));

		final GroupPhotoDetailActivity page = open(GroupPhotoDetailActivity.class, detail);
		ServerFixture.waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.tv_comment)).getText().toString()));
		ListView comments = (ListView) page.findViewById(R.id.ListView);
		// One comment in the wrapped adapter, with headers not counted.
		assertEquals(1, ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount());
	}

	/**
	 * Job 30 (with job 27's photo post): a picked photo with a caption is uploaded and posted; "my
	 * share" lists it and not the friend's post.
	 */
	@Test
	public void photoPostListedInMyShares() throws Exception {
		String clubId = myClub("Photos");
		final String friendsPost = friendSends(clubId, "msg", "image", null, new JSONObject().put("isNotice", "0")
				.put("url", new JSONArray().put(new JSONObject().put("imageBig", "b").put("imageMiddle", "m")
						.put("imageSmall", "s"))));
		ServerFixture.waitFor(() -> ClubMessageUtil.getClubMessage(friendsPost, "image", "msg") != null);
		// Cleared so the first entry after posting is my own post.
		friendInbox.clear();
		File photo = picture("photo.png");

		GroupMainActivity club = openClub(clubId);
		club.findViewById(R.id.groupcontent_bottom_publish_dynamic).performClick();
		club.findViewById(R.id.composer_photo).performClick();
		Intent picker = shadowOf(club).getNextStartedActivity();
		// The picker's result lists the photo path; the club then starts the editor for the
		// caption.
		shadowOf(club).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("img_list", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		Intent edit = shadowOf(club).getNextStartedActivity();
		GroupEditActivity editor = open(GroupEditActivity.class, edit);
		((EditText) editor.findViewById(R.id.EditName)).setText("Summit view");
		editor.findViewById(R.id.groupcontent_top_right_Edit_view).performClick();
		// The editor's result is handed back to the club screen, which uploads and posts.
		shadowOf(club).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		ServerFixture.waitFor(() -> !friendInbox.isEmpty());
		JSONObject got = friendInbox.get(0);
		// A photo with a caption goes out as type textImage.
		assertEquals("textImage", got.getString("type"));
		assertEquals("Summit view", ClubMessageUtil.decode(got.getJSONObject("body").getString("content")));
		String big = got.getJSONObject("body").getJSONArray("url").getJSONObject(0).getString("imageBig");
		// The uploaded picture's address is on the test server under /clubActivity/.
		assertTrue(big.startsWith(ServerFixture.server.getBaseUrl() + "/clubActivity/"));

		menu(club, R.id.dynamic_title_pop_myshare);
		final MyShareActivity shares = open(MyShareActivity.class, shadowOf(club).getNextStartedActivity());
		final ListView list = (ListView) shares.findViewById(R.id.xl_group_my_share);
		final String mine = got.getString("messageId");
		ServerFixture.waitFor(() -> sharedIds(list).contains(mine));
		// My shares list only my post, not the friend's.
		assertEquals(Arrays.asList(mine), sharedIds(list));
	}

	@Test
	public void aPostToAClubNotStoredYetIsLinkedToTheClubItStores() throws Exception {
		GroupEditActivity editor = open(GroupEditActivity.class, new Intent(context, GroupEditActivity.class)
				.putExtra("clubId", "424242")
				.putStringArrayListExtra("path", new ArrayList<String>(Arrays.asList(picture("photo.png").getPath()))));
		((EditText) editor.findViewById(R.id.EditName)).setText("Summit view");
		editor.findViewById(R.id.groupcontent_top_right_Edit_view).performClick();
		// The editor returns the built post in its pics extra.
		ClubMessage saved = (ClubMessage) shadowOf(editor).getResultIntent().getSerializableExtra("pics");
		// Posting to club 424242 stores that club, and the post carries its local id.
		assertEquals(ClubMessageUtil.getClub("424242").getId(), saved.getClubId());
	}

	/** Job 31: the member list (owner first), a member's profile, inviting a friend, kicking a member. */
	@Test
	public void listInviteAndKickMembers() throws Exception {
		String clubId = myClub("Team");
		final String second = secondFriend();
		GroupMainActivity club = openClub(clubId);
		menu(club, R.id.dynamic_title_pop_member);
		GroupMemberActivity members = open(GroupMemberActivity.class, shadowOf(club).getNextStartedActivity());
		ListView list = (ListView) members.findViewById(R.id.groupcalling_listview);
		ServerFixture.waitFor(() -> memberIds(list).size() == 2);
		// Owner first: me, then the friend.
		assertEquals(Arrays.asList(me, friendId), memberIds(list));
		// The row after the headers plus one is the friend's; it opens their profile with their id
		// as uid.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent profile = shadowOf(members).getNextStartedActivity();
		assertEquals(PersonalInformation.class.getName(), profile.getComponent().getClassName());
		assertEquals(friendId, profile.getStringExtra("uid"));

		members.findViewById(R.id.groupcontent_top_right_view).performClick();
		final InviteMemberActivity invite = open(InviteMemberActivity.class, shadowOf(members).getNextStartedActivity());
		final ListView friends = (ListView) invite.findViewById(R.id.dynamic_layout_listview);
		ServerFixture.waitFor(() -> friends.getAdapter() != null);
		for (int i = 0; i < friends.getCount(); i++) {
			Object item = friends.getItemAtPosition(i);
			// Only the second friend, who is not yet a member, is picked.
			if (item instanceof FriendResultVO.FriendVO && second.equals(((FriendResultVO.FriendVO) item).getUserid())) {
				friends.performItemClick(null, i, 0);
			}
		}
		invite.findViewById(R.id.groupcontent_top_right_view).performClick();
		// Inviting needs no confirmation here; the screen finishes with RESULT_OK.
		ServerFixture.waitFor(() -> invite.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
		ServerFixture.waitFor(() -> !friendInbox.isEmpty());
		assertEquals("invite", friendInbox.get(0).getString("type"));
		assertEquals(second + "@sip.example", friendInbox.get(0).getJSONObject("body").getString("tojid"));

		// This button on the member screen opens the kick list.
		members.findViewById(R.id.groupcontent_top_calling).performClick();
		final KickActivity kick = open(KickActivity.class, shadowOf(members).getNextStartedActivity());
		ListView candidates = (ListView) kick.findViewById(R.id.groupcalling_listview);
		ServerFixture.waitFor(() -> memberIds(candidates).contains(second));
		// The friend's row is the header count plus their index among members.
		candidates.performItemClick(null, candidates.getHeaderViewsCount() + memberIds(candidates).indexOf(friendId), 0);
		kick.findViewById(R.id.groupcontent_top_right_view).performClick();
		ServerFixture.waitFor(() -> kick.isFinishing() && friendInbox.size() == 2);
		assertEquals("kick", friendInbox.get(1).getString("type"));
		assertEquals(friendId + "@sip.example", friendInbox.get(1).getJSONObject("body").getString("tojid"));
		// The friend drops out of the stored club's member list.
		ServerFixture.waitFor(() -> !ClubMessageUtil.getClub(clubId).getOwnusers().contains(friendId));
	}

	/** Job 32 (owner): rename the club, let members invite, then disband it. */
	@Test
	public void ownerRenamesOpensInvitesAndDisbands() throws Exception {
		final String clubId = myClub("Old name");
		final GroupMainActivity club = openClub(clubId);
		menu(club, R.id.dynamic_title_pop_setting);
		final GroupSettingActivity settings = open(GroupSettingActivity.class, shadowOf(club).getNextStartedActivity());

		settings.findViewById(R.id.group_setting_act_settinginfo_container).performClick();
		final FoundGroupActivity edit = open(FoundGroupActivity.class, shadowOf(settings).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.found_group_user_name)).setText("New name");
		edit.findViewById(R.id.top_layout_right_view).performClick();
		// The rename ends when the editor finishes and the club title shows the new name; the
		// friend gets a subject message.
		ServerFixture.waitFor(() -> edit.isFinishing() && "New name".equals(
				((TextView) club.findViewById(R.id.groupcontent_top_title)).getText().toString()));
		assertEquals("subject", friendInbox.get(0).getString("type"));

		settings.findViewById(R.id.group_setting_act_settingauthority_container).performClick();
		final GroupSettingAuthority authority = open(GroupSettingAuthority.class, shadowOf(settings).getNextStartedActivity());
		((CompoundButton) authority.findViewById(R.id.group_setting_act_switch)).setChecked(true);
		authority.findViewById(R.id.groupcontent_top_right_view).performClick();
		ServerFixture.waitFor(() -> authority.isFinishing());
		// Switching invites on stores "1" and sends allowInvite as the second message.
		assertEquals("1", ClubMessageUtil.getClub(clubId).getPermitInviteMember());
		assertEquals("allowInvite", friendInbox.get(1).getString("type"));

		settings.findViewById(R.id.group_setting_act_disband_container).performClick();
		confirm(settings);
		// Disbanding closes both screens, marks the club closed ("1") and sends dismiss third.
		ServerFixture.waitFor(() -> settings.isFinishing() && club.isFinishing());
		assertEquals("1", ClubMessageUtil.getClub(clubId).getIsClosed());
		assertEquals("dismiss", friendInbox.get(2).getString("type"));
	}

	/** Back from the invite setting, left as it came (invites allowed), leaves without asking to save. */
	@Test
	public void unchangedInviteSettingLeavesWithoutSaving() throws Exception {
		String clubId = myClub("Open");
		GroupSettingAuthority authority = open(GroupSettingAuthority.class, new Intent(context, GroupSettingAuthority.class)
				.putExtra(GroupSettingActivity.CLUB_ID, clubId).putExtra(GroupSettingActivity.InvitatePermissiony, true));
		assertTrue(((CompoundButton) authority.findViewById(R.id.group_setting_act_switch)).isChecked());
		authority.findViewById(R.id.groupcontent_top_left_view).performClick();
		assertTrue(authority.isFinishing());
		// No save dialog is started when nothing changed.
		assertNull(shadowOf(authority).getNextStartedActivity());
	}

	/** The settings of a club that is no longer stored locally can still be left by the back view. */
	@Test
	public void settingsOfAnUnstoredClubCanBeLeft() throws Exception {
		GroupSettingActivity settings = open(GroupSettingActivity.class,
				new Intent(context, GroupSettingActivity.class).putExtra(GroupSettingActivity.CLUB_ID, "987654"));
		settings.findViewById(R.id.groupcontent_top_left_view).performClick();
		assertTrue(settings.isFinishing());
	}

	/** Job 32 (member): clearing the cache empties the timeline, which then comes back from the server; quitting. */
	@Test
	public void memberClearsTheCacheAndQuits() throws Exception {
		final String clubId = friendsClub();
		final String post = friendSends(clubId, "msg", "text", null, new JSONObject().put("isNotice", "0")
				.put("content", ClubMessageUtil.encode("Still here")));
		ServerFixture.waitFor(() -> ClubMessageUtil.getClubMessage(post, "text", "msg") != null);
		GroupMainActivity club = openClub(clubId);
		menu(club, R.id.dynamic_title_pop_setting);
		final GroupMemberSettingActivity settings = open(GroupMemberSettingActivity.class,
				shadowOf(club).getNextStartedActivity());

		settings.findViewById(R.id.group_member_setting_act_clear_club_cache_container).performClick();
		confirm(settings);
		// The post is gone from local storage right after confirming.
		assertNull(ClubMessageUtil.getClubMessage(post, "text", "msg"));
		final GroupMainActivity reopened = openClub(clubId);
		// A screen opened again loads the post back from the server.
		ServerFixture.waitFor(() -> rowShowing(reopened, "Still here") >= 0);

		friendInbox.clear();
		settings.findViewById(R.id.group_member_setting_quit_container).performClick();
		confirm(settings);
		ServerFixture.waitFor(() -> settings.isFinishing() && !friendInbox.isEmpty());
		assertEquals("quit", friendInbox.get(0).getString("type"));
		// After quitting, the club is marked closed ("1") locally.
		assertEquals("1", ClubMessageUtil.getClub(clubId).getIsClosed());
	}

	/** A quit the server refuses (the club was disbanded while I was offline) gives the screen back. */
	@Test
	public void refusedQuitRestoresTheSettingsScreen() throws Exception {
		String clubId = friendsClub();
		// My core is offline while the friend disbands the club, so my app does not learn of it.
		LinphoneManager.getLc().setNetworkReachable(false);
		friendSends(clubId, "sysmsg", "dismiss", null, new JSONObject());
		// Waits for the friend's core to receive a reply before my core comes back.
		ServerFixture.waitFor(() -> !friendInbox.isEmpty());
		LinphoneManager.getLc().setNetworkReachable(true);
		final GroupMemberSettingActivity settings = open(GroupMemberSettingActivity.class,
				new Intent(context, GroupMemberSettingActivity.class).putExtra("id", clubId));

		settings.findViewById(R.id.group_member_setting_quit_container).performClick();
		confirm(settings);
		// The progress bar shows at once after the confirm, then hides when the quit is refused.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.pbMemberBar).getVisibility());
		ServerFixture.waitFor(() -> settings.findViewById(R.id.pbMemberBar).getVisibility() == View.GONE);
		// The content comes back and the screen stays open.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.llMemberContext).getVisibility());
		assertFalse(settings.isFinishing());
	}

	/** Job 33: the title menu's notice entry turns the club's pushes off on the server and on screen. */
	@Test
	public void turnClubPushesOff() throws Exception {
		final String clubId = myClub("Quiet");
		final GroupMainActivity club = openClub(clubId);
		// The muted icon is hidden while pushes are on.
		assertEquals(View.GONE, club.findViewById(R.id.Img_IsNotify).getVisibility());

		menu(club, R.id.dynamic_title_pop_notice);
		ServerFixture.waitFor(() -> club.findViewById(R.id.Img_IsNotify).getVisibility() == View.VISIBLE);
		// "0" is stored as pushes off, and the icon shows.
		assertEquals("0", ClubMessageUtil.getClub(clubId).getIsnotication());
		// The server keeps it off: the club's detail says so.
		ClubMessageUtil.getClub(clubId).setIsnotication("1");
		// Fetching the club's details from the server turns the stored value back to "0".
		ClubMessageUtil.getClubDetail(clubId, null);
		ServerFixture.waitFor(() -> "0".equals(ClubMessageUtil.getClub(clubId).getIsnotication()));
	}

	/** Job 34: the owner picks two members for a club call; the conference bridge rings them. */
	@Test
	public void clubConferenceCallRingsTheMembers() throws Exception {
		final List<String> ringing = new CopyOnWriteArrayList<String>();
		LinphoneCore secondCore = LinphoneCoreFactory.instance().createLinphoneCore(new LinphoneCoreListener() {
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
				// Records the caller's user name for each incoming call to the second friend.
				if (state == LinphoneCall.State.IncomingReceived) {
					ringing.add(call.getRemoteAddress().getUserName());
				}
			}
		});
		String second = secondFriend();
		secondCore.register("sip:" + second + "@sip.example");
		try {
			// The second friend is added as an extra member, so the club has three members and the
			// call list shows the two who are not me.
			String clubId = myClub("Callers", second);
			GroupMainActivity club = openClub(clubId);
			club.findViewById(R.id.groupcontent_top_calling).performClick();
			GroupCallingActivity calling = open(GroupCallingActivity.class, shadowOf(club).getNextStartedActivity());
			ListView members = (ListView) calling.findViewById(R.id.groupcalling_listview);
			ServerFixture.waitFor(() -> memberIds(members).size() == 2);
			members.performItemClick(null, members.getHeaderViewsCount(), 0);
			// Both members after the headers are selected.
			members.performItemClick(null, members.getHeaderViewsCount() + 1, 0);
			calling.findViewById(R.id.groupcalling_rela_botton).performClick();
			Intent call = shadowOf(calling).getNextStartedActivity();
			assertEquals(clubId, call.getStringExtra("club_id"));
			assertEquals("Callers", call.getStringExtra("club_name"));
			// uid carries the two picked ids joined with a comma.
			assertEquals(2, call.getStringExtra("uid").split(",").length);

			open(OutCommingActivity.class, call);
			// Opening the outgoing call screen has the bridge ring both cores once each.
			ServerFixture.waitFor(() -> ringing.size() == 1 && friendCore.getCallsNb() == 1);
			// The caller is g followed by the club id; a club 57 would call as g57.
			assertEquals("g" + clubId, ringing.get(0));
			assertEquals("g" + clubId, friendCore.getCalls()[0].getRemoteAddress().getUserName());
		} finally {
			// Destroyed even when a wait or an assertion fails.
			secondCore.destroy();
		}
	}
}
