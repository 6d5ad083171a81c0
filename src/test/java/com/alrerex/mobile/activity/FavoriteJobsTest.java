/*
 * Drives the favorites screens under Robolectric against the server that ServerFixture starts,
 * then checks the outcome through the server's getCollects API and the local DAOs. logIn gives
 * every test a freshly logged-in user, and clearDatabase empties the local data afterwards.
 * serverFavorites reads what the server holds and storedElsewhere seeds it. popup and rows read
 * the UI, and network switches the shadow connectivity and broadcasts the change. The Microphone
 * shadow, registered in @Config, replaces MediaRecorder in every test here so that a recording
 * leaves known bytes in its output file.
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.storage.db.dao.CollectionMessageDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.Map;

/**
 * Favorites: collecting a post, the list and its type filter, creating, acting on one, syncing
 * one kept offline when the network returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FavoriteJobsTest.Microphone.class)
public class FavoriteJobsTest {

	/**
	 * Static because JUnit builds a new instance for each test, so the count survives from test to
	 * test and each login gets a new number: the first is 13800007100, the next 13800007101.
	 */
	private static int sUsers;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Session key of the logged-in user, passed as sessionkey to every server call made on that
	 * user's behalf.
	 */
	private String session;

	@Before
	public void logIn() throws Exception {
		// The server must be up before loggedInUser, which talks to it.
		ServerFixture.start();
		UserInfoUtil.clearUserDate(context);
		// The number suffix reads the counter and then increments it. Of the map that loggedInUser
		// returns, only sessionKey is kept.
		session = (String) ServerFixture.loggedInUser(context, "13800007" + (100 + sUsers++), "secret12").get("sessionKey");
	}

	@After
	public void clearDatabase() {
		// The database stays open for the whole run: leave it empty for the next test.
		DaoFactory.clearDataAll(context);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> serverFavorites() throws Exception {
		// Reads the items list from the getCollects response, called with type -1. The tests
		// compare its size and fields with what the screens did; the cast is unchecked, hence the
		// annotation above.
		return (List<Map<String, Object>>) ServerFixture.call("getCollects", "sessionkey", session, "type", "-1").get("items");
	}

	/** Favorites kept on the server, as another device of this user stored them. */
	private void storedElsewhere(String itemsJson) throws Exception {
		// The caller passes comma-separated JSON objects without brackets; they are wrapped as
		// {"items":[...]} and sent through the collects API under the logged-in session.
		ServerFixture.call("collects", "sessionkey", session, "collects", "{\"items\":[" + itemsJson + "]}");
	}

	private static PopupWindow popup() {
		// The popup menu most recently shown by the app, read from the application shadow right
		// after a top-bar tap opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int rows(ListView list) {
		// Data rows only: the adapter count includes header and footer views, so a count of 4 with
		// one header and one footer gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void aPostIsCollectedFromItsCommunityRow() throws Exception {
		// Reads sUsers without incrementing it; the 13800008 prefix keeps Olga's number apart from
		// the logged-in user's 13800007 numbers.
		String id = ServerFixture.verifiedNumber("13800008" + (100 + sUsers));
		String olga = (String) ServerFixture.call("registerUserInfo", "userid", id, "nickname", "Olga").get("sessionKey");
		// Posted with type 1, the same community type that the screen below is opened with.
		ServerFixture.call("postFeed", "sessionkey", olga, "type", "1", "content", "Trail map inside", "permission", "1");
		DetailCommunityActivity community = Robolectric.buildActivity(DetailCommunityActivity.class,
				new Intent(context, DetailCommunityActivity.class).putExtra("type", 1).putExtra("name", "Travel")).setup().get();
		final ListView list = (ListView) community.findViewById(R.id.record_list);
		// The newest post of the community comes first.
		ServerFixture.waitFor(() -> rows(list) > 0 && "Trail map inside".equals(((TextView) list.getAdapter()
				.getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tvRecord_msg)).getText().toString()));
		// The collect button of the first data row; both clicks below use this same view.
		View collect = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.collect_linlayout);
		collect.performClick();
		// The first click has to reach the server before the second one is tried.
		ServerFixture.waitFor(() -> serverFavorites().size() == 1);
		// A second time it is refused as kept already.
		collect.performClick();
		ServerFixture.waitFor(() -> context.getString(R.string.favorite_already_existed).equals(ShadowToast.getTextOfLatestToast()));
		// The refused second click leaves the server with exactly one favorite.
		assertEquals(1, serverFavorites().size());
		Map<String, Object> favorite = serverFavorites().get(0);
		assertEquals("Trail map inside", favorite.get("content"));
		// The favorite records the post's author: firname holds the nickname and fromid the
		// author's user id.
		assertEquals("Olga", favorite.get("firname"));
		assertEquals(id, favorite.get("fromid"));
	}

	@Test
	public void aStrangersChatMessageIsCollectedWithTheirNameAndStaysSynced() throws Exception {
		String pavel = ServerFixture.verifiedNumber("13800009" + (100 + sUsers));
		ServerFixture.call("registerUserInfo", "userid", pavel, "nickname", "Pavel");
		// A text message from Pavel to the logged-in user, built directly rather than received, so
		// it is not yet a favorite of that user.
		Conversation.MsgItem said = new Conversation.MsgItem();
		said.setMsgItemId(5);
		said.setType(MsgType.TEXT);
		said.setContent("See you at noon");
		said.setUserId(pavel);
		said.setRecipienttUId(UserInfoUtil.getUserId(context));
		said.setDate(String.valueOf(System.currentTimeMillis()));
		CollectionMessageManager.collectMessage(said, false);
		// Kept and synced in the background before the screen's thread gets to run.
		CollectionMessageDao dao = DaoFactory.getCollectionMessageDao();
		// Polls at most 500 times at 20 ms, so for about 10 s, until a favorite exists locally and
		// none is left unsynced. Running out of tries does not fail here; the assertions below do.
		for (int i = 0; i < 500 && (dao.getCollectionMessages(0, null, false).isEmpty() || !dao.getUnSyncCollectionMessages().isEmpty()); i++) {
			Thread.sleep(20);
		}
		// The success toast is waited for separately, after the database has settled.
		ServerFixture.waitFor(() -> context.getString(R.string.msg_collect_success).equals(ShadowToast.getTextOfLatestToast()));
		// The stored snapshot carries the sender's server nickname, not just the id.
		assertEquals("Pavel", dao.getCollectionMessages(0, null, false).get(0).getFriNameSnapshot());
		assertEquals(0, dao.getUnSyncCollectionMessages().size());
		assertEquals("Pavel", serverFavorites().get(0).get("firname"));
	}

	@Test
	public void favoritesFromTheServerAreListedFilteredAndOpened() throws Exception {
		// Two favorites with msgtype 0 and 3; the filter step below must keep only the msgtype 0
		// one.
		storedElsewhere("{\"msgtype\":0,\"content\":\"Buy milk\",\"collecttype\":0,\"collecttime\":2000,\"messagetime\":1000,\"localid\":\"a\"},"
				+ "{\"msgtype\":3,\"content\":\"MTIxLjV8MzEuMg==\",\"property\":\"12 Lake Road\",\"collecttype\":0,\"collecttime\":3000,\"messagetime\":1000,\"localid\":\"b\"}");
		FavoriteActivity favorites = Robolectric.setupActivity(FavoriteActivity.class);
		final ListView list = (ListView) favorites.findViewById(R.id.xl_favorite);
		ServerFixture.waitFor(() -> rows(list) == 2);

		// Tapping the title opens the group popup, whose list holds the type filters.
		favorites.findViewById(R.id.top_layout_center_view).performClick();
		ListView groups = (ListView) popup().getContentView().findViewById(R.id.lvFavoriteGroup);
		// Picks the group at position 1, passing 1 as both position and id. The list then shrinks
		// from 2 rows to the single text favorite.
		groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
		ServerFixture.waitFor(() -> rows(list) == 1);
		assertEquals(context.getString(R.string.favorite_group_text),
				((TextView) favorites.findViewById(R.id.whisper_mainactivity_top_center_tv)).getText().toString());
		// The first data row sits after any header views.
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("Buy milk", ((TextView) row.findViewById(R.id.tv_favotite_content)).getText().toString());
		list.performItemClick(row, first, first);
		Intent details = shadowOf(favorites).getNextStartedActivity();
		assertEquals(FavoriteDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen is built from the intent the list actually started, so the extras it
		// carries are what the screen shows.
		FavoriteDetailsActivity detail = Robolectric.buildActivity(FavoriteDetailsActivity.class, details).setup().get();
		assertEquals("Buy milk", ((TextView) detail.findViewById(R.id.tv_text_content)).getText().toString());
	}

	@Test
	public void aSearchedFavoriteIsOpenedAndDeletedItself() throws Exception {
		// Two text favorites; only "Call the dentist" contains the search word used below.
		storedElsewhere("{\"msgtype\":0,\"content\":\"Buy milk\",\"collecttype\":0,\"collecttime\":3000,\"messagetime\":1000,\"localid\":\"a\"},"
				+ "{\"msgtype\":0,\"content\":\"Call the dentist\",\"collecttype\":0,\"collecttime\":2000,\"messagetime\":1000,\"localid\":\"b\"}");
		FavoriteActivity favorites = Robolectric.setupActivity(FavoriteActivity.class);
		final ListView list = (ListView) favorites.findViewById(R.id.xl_favorite);
		ServerFixture.waitFor(() -> rows(list) == 2);
		((EditText) favorites.findViewById(R.id.et_favorite_serarch)).setText("dentist");
		// Checked without waiting: filtering has to happen while the text is being set.
		assertEquals(1, rows(list));
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		Intent details = shadowOf(favorites).getNextStartedActivity();
		// The details intent carries the whole CollectionMessage as a serializable extra under
		// "message".
		assertEquals("Call the dentist", ((CollectionMessage) details.getSerializableExtra("message")).getContent());

		// The long-click listener is called directly with a null view. Item 0 of the dialog it
		// opens deletes the favorite.
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Deleting the searched row leaves "Buy milk" on the server. The list shows 0 rows because
		// the search still filters to "dentist".
		ServerFixture.waitFor(() -> serverFavorites().size() == 1 && rows(list) == 0);
		assertEquals("Buy milk", serverFavorites().get(0).get("content"));
	}

	@Test
	public void aTextFavoriteIsCreatedAndListed() throws Exception {
		FavoriteActivity favorites = Robolectric.setupActivity(FavoriteActivity.class);
		final ListView list = (ListView) favorites.findViewById(R.id.xl_favorite);
		// The right top-bar view opens the create popup; its text entry starts the create screen.
		favorites.findViewById(R.id.top_layout_right_view).performClick();
		popup().getContentView().findViewById(R.id.rlFavoriteCreateText).performClick();
		Intent create = shadowOf(favorites).getNextStartedActivity();
		CreateFavoriteTextMessageActivity text = Robolectric.buildActivity(CreateFavoriteTextMessageActivity.class, create).setup().get();
		((EditText) text.findViewById(R.id.etCreateFavoriteTextMessage)).setText("Call the dentist");
		text.findViewById(R.id.top_layout_right_view).performClick();
		// The screen finishes as soon as save is tapped; the upload completes later, so the server
		// is polled afterwards.
		assertTrue(text.isFinishing());
		ServerFixture.waitFor(() -> serverFavorites().size() == 1);
		assertEquals("Call the dentist", serverFavorites().get(0).get("content"));

		// The list reloads only once it receives RESULT_OK for the create request.
		shadowOf(favorites).receiveResult(create, Activity.RESULT_OK, null);
		ServerFixture.waitFor(() -> rows(list) == 1);
		assertEquals("Call the dentist", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.tv_favotite_content)).getText().toString());
	}

	@Test
	public void aFavoriteIsSharedToTheCommunityAndDeleted() throws Exception {
		storedElsewhere("{\"msgtype\":0,\"content\":\"Recipe: lemon cake\",\"collecttype\":0,\"collecttime\":2000,\"messagetime\":1000,\"localid\":\"a\"}");
		FavoriteActivity favorites = Robolectric.setupActivity(FavoriteActivity.class);
		final ListView list = (ListView) favorites.findViewById(R.id.xl_favorite);
		ServerFixture.waitFor(() -> rows(list) == 1);
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		Intent open = shadowOf(favorites).getNextStartedActivity();
		final FavoriteDetailsActivity details = Robolectric.buildActivity(FavoriteDetailsActivity.class, open).setup().get();

		// The details top-bar popup offers sharing, which opens the publish screen prefilled with
		// the favorite's text.
		details.findViewById(R.id.top_layout_right_view).performClick();
		popup().getContentView().findViewById(R.id.rlFavoriteEditShareToCommunity).performClick();
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(PublishNewsActivity.class.getName(), share.getComponent().getClassName());
		PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class, share).setup().get();
		assertEquals("Recipe: lemon cake", ((EditText) publish.findViewById(R.id.input_et)).getText().toString());

		// The popup is opened again, because the earlier tap on share dismissed it.
		details.findViewById(R.id.top_layout_right_view).performClick();
		popup().getContentView().findViewById(R.id.rlFavoriteEditePopupWindowDelete).performClick();
		ServerFixture.waitFor(() -> details.isFinishing());
		// RESULT_OK tells the caller a favorite was removed; delivering it below makes the list
		// reload.
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		assertEquals(0, serverFavorites().size());
		shadowOf(favorites).receiveResult(open, Activity.RESULT_OK, null);
		// Expects the list to be visible with no rows once the deletion has been delivered.
		ServerFixture.waitFor(() -> rows(list) == 0 && list.getVisibility() == View.VISIBLE);
	}

	/** The phone's network becomes info (null: none), as the system broadcasts it. */
	private void network(NetworkInfo info) {
		// The shadow's active network is set first, so that receivers reading ConnectivityManager
		// during the broadcast see the new state.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// EXTRA_NO_CONNECTIVITY is true only for a null info.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null));
		// Runs the main looper's pending work so the receivers have handled the broadcast before
		// this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The chat list's network banner: its text, or null when hidden. */
	private static String banner(ListView chats) {
		// Gives the list a size before its header banner is looked up and read.
		chats.layout(0, 0, 480, 2000);
		View banner = chats.findViewById(R.id.chat_historey_header_iv);
		// Both INVISIBLE and GONE count as hidden.
		return banner.getVisibility() != View.VISIBLE ? null
				: ((TextView) banner.findViewById(R.id.chat_historey_header_tv)).getText().toString();
	}

	@Test
	public void aFavoriteKeptOfflineReachesTheServerWhenTheNetworkReturns() throws Exception {
		// Static global state, set before the main screen is created; it stays set for later
		// tests.
		GlobalVar.MAIN_TAB_POSITION = 0;
		ListView chats = (ListView) Robolectric.setupActivity(WhisperMainActivity.class).findViewById(R.id.chathistory_listview);
		network(null);
		// With no network the banner shows netWork_no.
		assertEquals(context.getString(R.string.netWork_no), banner(chats));
		CreateFavoriteTextMessageActivity text = Robolectric.setupActivity(CreateFavoriteTextMessageActivity.class);
		((EditText) text.findViewById(R.id.etCreateFavoriteTextMessage)).setText("Pack the charger");
		text.findViewById(R.id.top_layout_right_view).performClick();
		ServerFixture.waitFor(() -> context.getString(R.string.msg_collect_success).equals(ShadowToast.getTextOfLatestToast()));
		// Saving offline still reports success, yet nothing reaches the server.
		assertEquals(0, serverFavorites().size());

		// Back on a slow mobile link: the favorite goes up, the banner says the network is weak.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_EDGE, true, true));
		ServerFixture.waitFor(() -> serverFavorites().size() == 1);
		assertEquals("Pack the charger", serverFavorites().get(0).get("content"));
		assertEquals(context.getString(R.string.netWork_noNet), banner(chats));
		// Wi-Fi with subtype 0 hides the banner, unlike the EDGE mobile link above.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		assertEquals(null, banner(chats));
	}

	/** The device's microphone: a recording leaves these bytes in its output file. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * ASCII only, so the platform-charset bytes equal the ISO-8859-1 bytes the test reads
		 * back.
		 */
		static final byte[] VOICE = "#!AMR\nhello".getBytes();

		@Override
		@Implementation
		protected void stop() {
			// The shadow's own stop runs first, then the bytes go to the output path the app set
			// on the recorder.
			super.stop();
			try {
				FileOutputStream out = new FileOutputStream(getOutputPath());
				out.write(VOICE);
				out.close();
			} catch (IOException e) {
				// stop() cannot throw IOException, so a write failure is rethrown unchecked and
				// fails the test.
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void aHeldRecordingBecomesAnAudioFavoriteWithItsSoundStored() throws Exception {
		FavoriteActivity favorites = Robolectric.setupActivity(FavoriteActivity.class);
		favorites.findViewById(R.id.top_layout_right_view).performClick();
		popup().getContentView().findViewById(R.id.rlFavoriteCreateAudio).performClick();
		Intent create = shadowOf(favorites).getNextStartedActivity();
		CreateFavoriteAudioMessageActivity audio = Robolectric.buildActivity(CreateFavoriteAudioMessageActivity.class, create).setup().get();
		View button = audio.findViewById(R.id.ivRecordingView);
		int[] at = new int[2];
		button.getLocationOnScreen(at);
		// Centre of the record button on screen: at (100, 200) with size 80×40 this gives x = 140,
		// y = 220.
		float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the press for 3 s of the main looper's clock, which the time label then shows as
		// 3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("3\"", ((TextView) audio.findViewById(R.id.tv_audio_time)).getText().toString());
		audio.findViewById(R.id.top_layout_right_view).performClick();
		assertTrue(audio.isFinishing());
		ServerFixture.waitFor(() -> serverFavorites().size() == 1);
		Map<String, Object> favorite = serverFavorites().get(0);
		// Compared as 1.0 because the parsed response holds numbers as Double; an Integer 1 would
		// not be equal.
		assertEquals(1.0, favorite.get("msgtype"));
		assertEquals("3", favorite.get("audiotime"));
		// The favorite's audio field is a URL under which the server stores the uploaded sound.
		InputStream in = new URL((String) favorite.get("audio")).openStream();
		// The \A delimiter makes the whole stream one token. ISO-8859-1 maps each byte to one
		// char, so getBytes returns the stored bytes unchanged for comparison with VOICE.
		assertArrayEquals(Microphone.VOICE, new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1"));
		in.close();
	}
}
