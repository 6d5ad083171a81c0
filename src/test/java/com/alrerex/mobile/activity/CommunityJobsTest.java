/*
 * Robolectric tests that drive the app's community screens against the test server behind
 * ServerFixture. Each test first seeds server data by calling server methods directly, then builds
 * an activity, waits for its list or grid to fill, taps a view, and feeds the intent that tap
 * started into the next activity it builds. Before each test a fresh user is logged in and a
 * second user, Olga, is registered. Her posts and comments are what the logged-in user sees.
 * Results are checked both on screen and in the decoded server answers, and the local database is
 * emptied after every test. Any geocoder lookup is answered with "12 Lake Road".
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.uicompoent.view.customwidget.XListViewHeader;
import com.alrerex.mobile.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/** Community jobs: the home tab, the communities, a post's detail, posting, forwarding, my home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommunityJobsTest.LakeRoadGeocoder.class)
public class CommunityJobsTest {

	/**
	 * Counts set-ups so each test registers phone numbers not used earlier in the run: the first
	 * gets suffix 100, the next 101, and so on.
	 */
	private static int sUsers;
	/**
	 * The Robolectric application, used for resources, preferences, system services and the files
	 * directory.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The decoded login answer for the logged-in user; tests read its "sessionKey" and "userid".
	 */
	private Map<String, Object> me;
	/**
	 * Olga's session key, used to post and comment as her, and her user id, used as a friend id
	 * and as an expected sender.
	 */
	private String other, otherId;
	/**
	 * The main screen set by openFromHome, kept so a test can tap its other shortcuts after
	 * opening a post.
	 */
	private WhisperMainActivity main;

	@Before
	public void logIn() throws Exception {
		// The server must be up before any call below, and stored user data is cleared so the new
		// login is the one the screens read.
		ServerFixture.start();
		UserInfoUtil.clearUserDate(context);
		// With sUsers at 0, n is 100, giving the numbers 13800005100 for me and 13800006100 for
		// Olga.
		int n = 100 + sUsers++;
		me = ServerFixture.loggedInUser(context, "13800005" + n, "secret12");
		otherId = ServerFixture.verifiedNumber("13800006" + n);
		// The nickname "Olga" is what the notification row is later expected to show.
		other = (String) ServerFixture.call("registerUserInfo", "userid", otherId, "nickname", "Olga").get("sessionKey");
	}

	@After
	public void clearDatabase() {
		// The database stays open for the whole run: leave it empty for the next test.
		DaoFactory.clearDataAll(context);
	}

	/**
	 * Posts as the given session into the community whose number is type, with permission "1", and
	 * returns the new feed's id from the answer.
	 */
	private String post(String session, String type, String content) throws Exception {
		return (String) ServerFixture.call("postFeed", "sessionkey", session, "type", type, "content", content,
				"permission", "1").get("feedId");
	}

	/** Opens the community tab, checks its newest row shows text, taps it: the started intent. */
	private Intent openFromHome(final String text) throws Exception {
		// Set before the activity is created, so the main screen starts on the community tab that
		// holds this list.
		GlobalVar.MAIN_TAB_POSITION = 2;
		main = Robolectric.setupActivity(WhisperMainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.xlCommunityHomepage);
		// Header rows come first in the adapter, so the header count is the position of the first
		// post.
		final int row = list.getHeaderViewsCount();
		// The newest post comes first; the communities are fetched meanwhile.
		ServerFixture.waitFor(() -> list.getAdapter().getCount() > row + list.getFooterViewsCount()
				&& text.equals(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvCommmunityHomepageContent))
						.getText().toString()) && UserInfoUtil.getCommunities(context).size() == 4);
		// The tap comes only after the wait above, once the newest post shows the expected text
		// and all four communities are stored locally.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		// The intent of the activity the tap started, or null if none was started.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void homeTabListsTheGlobalFeedsAndOpensAPost() throws Exception {
		String feed = post(other, "1", "Hello from the trail");
		Intent next = openFromHome("Hello from the trail");
		// Tapping a home row opens the post's detail, carrying the feed's id.
		assertEquals(DetailFeedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(feed, next.getStringExtra("feedId"));
		// Someone else's post (community 1) opens as a community post: no delete button.
		DetailFeedActivity detail = Robolectric.buildActivity(DetailFeedActivity.class, next).setup().get();
		// The post is Olga's, so the logged-in user gets no delete button.
		assertEquals(View.GONE, detail.findViewById(R.id.delete).getVisibility());

		// The picture shortcuts open the communities their words name.
		main.findViewById(R.id.ivCommunityHomepageNavigationLeftBottom).performClick();
		// Each read takes the started intent off the queue, so the next click's intent is read
		// fresh.
		assertEquals(context.getString(R.string.communityFoodName), shadowOf(main).getNextStartedActivity().getStringExtra("name"));
		main.findViewById(R.id.ivCommunityHomepageNavigationRightTop).performClick();
		assertEquals(context.getString(R.string.communityMaleName), shadowOf(main).getNextStartedActivity().getStringExtra("name"));

		// An editor marks the post: the best-posts shortcut opens the elite list, which shows it.
		assertEquals(2000.0, ServerFixture.call("markElite", "feedid", feed, "elite", "1").get("status"));
		main.findViewById(R.id.rlCommunityHomepageNavigationLeftTop).performClick();
		next = shadowOf(main).getNextStartedActivity();
		// The best-posts shortcut opens the community list in elite mode.
		assertEquals(1, next.getIntExtra("elite", 0));
		DetailCommunityActivity best = Robolectric.buildActivity(DetailCommunityActivity.class, next).setup().get();
		assertEquals(context.getString(R.string.communityEssenceName),
				((TextView) best.findViewById(R.id.tv_head_textView)).getText().toString());
		final ListView elite = (ListView) best.findViewById(R.id.record_list);
		// The elite list fills asynchronously, so the test waits until its first data row shows
		// the marked post.
		ServerFixture.waitFor(() -> elite.getAdapter().getCount() > elite.getHeaderViewsCount() + elite.getFooterViewsCount()
				&& "Hello from the trail".equals(((TextView) elite.getAdapter().getView(elite.getHeaderViewsCount(), null, elite)
						.findViewById(R.id.tvRecord_msg)).getText().toString()));
	}

	@Test
	public void postDetailTakesACommentALikeAndAnUnlike() throws Exception {
		final String feed = post(other, "1", "Sunset at the lake");
		DetailFeedActivity detail = Robolectric.buildActivity(DetailFeedActivity.class, openFromHome("Sunset at the lake")).setup().get();
		assertEquals("Sunset at the lake", ((TextView) detail.findViewById(R.id.tvMessage)).getText().toString());
		((EditText) detail.findViewById(R.id.etPraise_CommentInputBox)).setText("Lovely colours");
		// Sends the typed comment.
		detail.findViewById(R.id.ivPraise_CommentFunction).performClick();
		final ListView comments = (ListView) detail.findViewById(R.id.lvMessageComment);
		// The comment list has no header or footer, so one item means the new comment is listed.
		ServerFixture.waitFor(() -> comments.getAdapter().getCount() == 1);
		// The server counts the comment too.
		assertEquals(1.0, ServerFixture.call("getFeedDetail", "feedid", feed).get("total"));

		final ImageView like = (ImageView) detail.findViewById(R.id.ibSupport);
		like.performClick();
		// The wait requires the button to be enabled again, as well as the new count, before it is
		// tapped a second time.
		ServerFixture.waitFor(() -> like.isEnabled() && "1".equals(((TextView) detail.findViewById(R.id.tvSupportCount)).getText().toString()));
		// Passing my session key makes isLiked report my own like state.
		assertEquals(1.0, ServerFixture.call("getFeedDetail", "feedid", feed, "sessionkey", (String) me.get("sessionKey")).get("isLiked"));
		// A second tap on the same button takes the like back, bringing the count to 0.
		like.performClick();
		ServerFixture.waitFor(() -> like.isEnabled() && "0".equals(((TextView) detail.findViewById(R.id.tvSupportCount)).getText().toString()));
		assertEquals(0.0, ServerFixture.call("getFeedDetail", "feedid", feed, "sessionkey", (String) me.get("sessionKey")).get("isLiked"));
	}

	@Test
	public void aPostOpenedByItsIdAloneTakesALike() throws Exception {
		// As a community notification opens it: only the id, and the post is not stored here.
		final String feed = post(other, "1", "Fog over the hills");
		// Only FEED_ID is given, so the screen must fetch the post itself before the like can
		// work.
		Intent intent = new Intent(context, DetailFeedActivity.class).putExtra(DetailFeedActivity.FEED_ID, feed);
		final DetailFeedActivity detail = Robolectric.buildActivity(DetailFeedActivity.class, intent).setup().get();
		final ImageView like = (ImageView) detail.findViewById(R.id.ibSupport);
		like.performClick();
		ServerFixture.waitFor(() -> like.isEnabled() && "1".equals(((TextView) detail.findViewById(R.id.tvSupportCount)).getText().toString()));
		assertEquals(1.0, ServerFixture.call("getFeedDetail", "feedid", feed, "sessionkey", (String) me.get("sessionKey")).get("isLiked"));
	}

	@Test
	public void aCommunityListsOnlyItsPostsAndTakesALike() throws Exception {
		// A post in community 1, which must not appear in the Food community's list.
		post(other, "1", "Beach day");
		// Posted to community 4, which the grid shows as its fourth cell, named "Food".
		String feed = post(other, "4", "Noodle night");
		CommunityActivity communities = Robolectric.setupActivity(CommunityActivity.class);
		final GridView grid = (GridView) communities.findViewById(R.id.community_head_gridview);
		// The grid's adapter can still be null while the communities load, hence the null check.
		ServerFixture.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		// Position and id 3 pick the fourth community.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent next = shadowOf(communities).getNextStartedActivity();
		assertEquals(DetailCommunityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Food", next.getStringExtra("name"));

		DetailCommunityActivity detail = Robolectric.buildActivity(DetailCommunityActivity.class, next).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.record_list);
		// The newest first; none of another community.
		ServerFixture.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The row view is kept by the test, and its like count is later read from it.
		final View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Noodle night", ((TextView) row.findViewById(R.id.tvRecord_msg)).getText().toString());
		// Walks only the data rows, skipping headers and footers, and checks that none shows the
		// other community's post.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			assertTrue(!"Beach day".equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvRecord_msg)).getText()));
		}
		// Likes straight from the list row, without opening the post.
		row.findViewById(R.id.support_linlayout).performClick();
		// Waits on the same row view that was tapped until its count reads "1".
		ServerFixture.waitFor(() -> "1".equals(((TextView) row.findViewById(R.id.tvSupportCount)).getText().toString()));
		assertEquals(1.0, ServerFixture.call("getFeedDetail", "feedid", feed, "sessionkey", (String) me.get("sessionKey")).get("isLiked"));
	}

	/** A small picture file, as the picture picker hands it over. */
	private String pictureFile() throws Exception {
		// The same file name is reused, so each call overwrites the previous picture; the caller
		// gets the absolute path.
		File file = new File(context.getFilesDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(file);
		// A blank 40 by 30 bitmap, written as PNG at quality 100.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** The device's geocoder: every place is on Lake Road. */
	@Implements(Geocoder.class)
	public static class LakeRoadGeocoder {
		/**
		 * Reports a geocoder as present, so the app goes on to ask it for addresses.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the coordinates and max, and returns one address whose first line is "12 Lake
		 * Road".
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "12 Lake Road");
			return Arrays.asList(address);
		}
	}

	@Test
	public void aPostWithAPictureAndTheLocationIsPublishedToTheChosenCommunity() throws Exception {
		// Location permissions are granted up front, so the publish screen can ask for a location
		// without a prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// A network fix stamped with the current time; its coordinates do not matter, since the
		// geocoder ignores them.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the location is simulated, so that location is delivered
		// to listeners.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);

		GlobalVar.MAIN_TAB_POSITION = 2;
		WhisperMainActivity main = Robolectric.setupActivity(WhisperMainActivity.class);
		// The send button is tapped only once the four communities are stored.
		ServerFixture.waitFor(() -> UserInfoUtil.getCommunities(context).size() == 4);
		main.findViewById(R.id.tvCommunityHomepageSend).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		final PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class, start).setup().get();
		// The location label fills asynchronously from the fix through the geocoder.
		ServerFixture.waitFor(() -> "12 Lake Road".equals(((TextView) publish.findViewById(R.id.publish_new_community_location_tv)).getText().toString()));
		// Nothing to post yet: refused.
		publish.findViewById(R.id.top_layout_right_view).performClick();
		// Sending with no text shows the empty-message toast.
		assertEquals(context.getString(R.string.messageIsNotNullPrompt), ShadowToast.getTextOfLatestToast());
		// No chooser is started when nothing is written.
		assertEquals(null, shadowOf(publish).getNextStartedActivity());
		((EditText) publish.findViewById(R.id.input_et)).setText("Morning swim");
		publish.findViewById(R.id.select_pic_from_local_iv).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivity();
		assertEquals(SelectImgActivity.class.getName(), pick.getComponent().getClassName());
		// Returns the picker's result as it would arrive: one path under "img_list".
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("img_list", new ArrayList<String>(Arrays.asList(pictureFile()))));
		final GridView pictures = (GridView) publish.findViewById(R.id.pic_gv);
		// After one picture comes back, the grid holds two cells.
		ServerFixture.waitFor(() -> pictures.getAdapter().getCount() == 2);
		// With text and a picture, sending now opens the community chooser.
		publish.findViewById(R.id.top_layout_right_view).performClick();
		Intent choose = shadowOf(publish).getNextStartedActivity();
		assertEquals(PublishNewsChooseCommunityActivity.class.getName(), choose.getComponent().getClassName());

		final PublishNewsChooseCommunityActivity chooser = Robolectric.buildActivity(PublishNewsChooseCommunityActivity.class, choose).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.select_community_gridView);
		// The fourth child is taken from the laid-out grid; position 2 is the community with type
		// 3, as the asserts below check.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		chooser.findViewById(R.id.top_layout_right_view).performClick();
		final Intent[] next = new Intent[1];
		// The lambda cannot assign a local variable, so the intent is kept in a one-slot array;
		// the wait ends once the upload and post have started the community screen.
		ServerFixture.waitFor(() -> (next[0] = shadowOf(chooser).getNextStartedActivity()) != null);
		assertEquals(DetailCommunityActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(3, next[0].getIntExtra("type", 0));
		// Publishing closes the publish screen.
		assertTrue(publish.isFinishing());

		// Only one post by me exists in this test, so the first feed is the new one.
		Map<String, Object> feed = firstFeed(ServerFixture.call("getUserFeeds", "userid", (String) me.get("userid")));
		assertEquals("Morning swim", feed.get("content"));
		assertEquals("3", feed.get("type"));
		assertEquals("12 Lake Road", feed.get("location"));
		// One picture URL; several would be joined by commas.
		assertEquals(1, ((String) feed.get("picture")).split(",").length);
		assertTrue(((String) feed.get("tinypicture")).endsWith("_small.jpg"));
	}

	/** Stores a picture on the file server as the app's upload does: "big,middle,small" URLs. */
	private String[] uploaded(String name) throws Exception {
		// Uploads the picture with a PUT to "/community/<name>?multi=1" on the test server.
		HttpURLConnection c = (HttpURLConnection) new URL(ServerFixture.server.getBaseUrl() + "/community/" + name
				+ "?multi=1").openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(java.nio.file.Files.readAllBytes(new File(pictureFile()).toPath()));
		out.close();
		// The "\A" delimiter reads the whole reply as one token, which is split on commas: index 0
		// is the big URL, 1 the middle and 2 the small.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().split(",");
	}

	@Test
	public void aPictureOfAPostOpensFullScreenAndIsLikedAndCollectedThere() throws Exception {
		// Two uploads, so the post can carry two pictures.
		String[] a = uploaded("a.png"), b = uploaded("b.png");
		// Each size field lists both pictures' URLs, comma-joined in the same order.
		String feed = (String) ServerFixture.call("postFeed", "sessionkey", other, "type", "1", "content", "Two views",
				"picture", a[0] + "," + b[0], "smallpicture", a[1] + "," + b[1], "tinypicture", a[2] + "," + b[2]).get("feedId");
		DetailFeedActivity detail = Robolectric.buildActivity(DetailFeedActivity.class, openFromHome("Two views")).setup().get();
		// With two pictures, the detail uses its two-picture layout.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ic_multigraph_two).getVisibility());
		// Tapping the right picture should open the gallery at index 1.
		detail.findViewById(R.id.ivCommunity_muktigraph_two_right).performClick();
		Intent full = shadowOf(detail).getNextStartedActivity();
		assertEquals(DetailPicturesActivity.class.getName(), full.getComponent().getClassName());
		// -1 is the default, so a missing extra fails here.
		assertEquals(1, full.getIntExtra("index", -1));

		DetailPicturesActivity pictures = Robolectric.buildActivity(DetailPicturesActivity.class, full).setup().get();
		// Index 1 of two pictures is shown as "2/2".
		assertEquals("2/2", ((TextView) pictures.findViewById(R.id.pic_count)).getText().toString());
		pictures.findViewById(R.id.support).performClick();
		// Polls the server until the like from the gallery is stored.
		ServerFixture.waitFor(() -> 1.0 == (Double) ServerFixture.call("getFeedDetail", "feedid", feed, "sessionkey",
				(String) me.get("sessionKey")).get("isLiked"));
		pictures.findViewById(R.id.collect).performClick();
		final String mine = (String) me.get("sessionKey");
		// Waits until my collection holds exactly one item.
		ServerFixture.waitFor(() -> ((List<?>) ServerFixture.call("getCollects", "sessionkey", mine).get("items")).size() == 1);
		Map<?, ?> favorite = (Map<?, ?>) ((List<?>) ServerFixture.call("getCollects", "sessionkey", mine).get("items")).get(0);
		// The collected item records a message type of 2 and Olga as its sender.
		assertEquals(2.0, favorite.get("msgtype"));
		assertEquals(otherId, favorite.get("fromid"));
	}

	/**
	 * A single-picture post should show one cell in the gallery view.
	 */
	@Test
	public void aPostWithOnePictureShowsItInTheGallery() throws Exception {
		String[] a = uploaded("a.png");
		ServerFixture.call("postFeed", "sessionkey", other, "type", "1", "content", "One view",
				"picture", a[0], "smallpicture", a[1], "tinypicture", a[2]);
		DetailFeedActivity detail = Robolectric.buildActivity(DetailFeedActivity.class, openFromHome("One view")).setup().get();
		// Runs the work queued on the main looper, so the gallery's cells exist before they are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.gvCommunity)).getChildCount());
	}

	@Test
	public void aForwardQuotesTheOriginalPost() throws Exception {
		String original = post(other, "1", "Road trip photos");
		// The local copy of the forward is expected to be stored under this name.
		UserInfoUtil.setUserName(context, "Tester");
		UserInfoUtil.setAvatar(context, "http://127.0.0.1/avatar/tester.png");
		DetailFeedActivity detail = Robolectric.buildActivity(DetailFeedActivity.class, openFromHome("Road trip photos")).setup().get();
		detail.findViewById(R.id.forward).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ForwardNewsActivity.class.getName(), next.getComponent().getClassName());

		ForwardNewsActivity forward = Robolectric.buildActivity(ForwardNewsActivity.class, next).setup().get();
		assertEquals("Road trip photos", ((TextView) forward.findViewById(R.id.forwardcontent)).getText().toString());
		((EditText) forward.findViewById(R.id.input_et)).setText("Must see");
		// Sending the forward goes through the community chooser.
		forward.findViewById(R.id.top_layout_right_view).performClick();
		next = shadowOf(forward).getNextStartedActivity();
		final PublishNewsChooseCommunityActivity chooser = Robolectric.buildActivity(PublishNewsChooseCommunityActivity.class, next).setup().get();
		// No community chosen yet: refused.
		chooser.findViewById(R.id.top_layout_right_view).performClick();
		// Sending with no community chosen shows the tip toast.
		assertEquals(context.getString(R.string.select_community_tips), ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) chooser.findViewById(R.id.select_community_gridView);
		// Position 3 is community 4, as the type assert below checks.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		chooser.findViewById(R.id.top_layout_right_view).performClick();
		// The chooser closes once the forward is done.
		ServerFixture.waitFor(() -> chooser.isFinishing());

		Map<String, Object> feed = firstFeed(ServerFixture.call("getUserFeeds", "userid", (String) me.get("userid")));
		assertEquals("Must see", feed.get("content"));
		assertEquals("4", feed.get("type"));
		// The forward is flagged with transmit "1" and quotes the original post's id and text
		// under "former".
		assertEquals("1", feed.get("transmit"));
		assertEquals(original, ((Map<?, ?>) feed.get("former")).get("formerfeedid"));
		assertEquals("Road trip photos", ((Map<?, ?>) feed.get("former")).get("formercontent"));
		// Kept on the phone too, under my name.
		assertEquals("Tester", DaoFactory.getCommunityDao().getFeed((String) feed.get("feedId")).getNickName());
	}

	/** Answers the dialog that started from screen with OK and hands its result back. */
	private void confirm(Activity screen) {
		// The dialog is an activity started by the screen, so it is built from that intent.
		Intent ask = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomizedDialog.class.getName(), ask.getComponent().getClassName());
		CustomizedDialog dialog = Robolectric.buildActivity(CustomizedDialog.class, ask).setup().get();
		dialog.findViewById(R.id.positiveBtn).performClick();
		// Hands the dialog's result code and intent back to the screen, as a real result return
		// would; the click must come first so the result is set.
		shadowOf(screen).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	@Test
	public void myHomeListsMyPostsAndDeletesOne() throws Exception {
		String mine = (String) me.get("sessionKey");
		// Two posts of my own, with different community types.
		final String first = post(mine, "1", "My first post");
		post(mine, "2", "My second post");
		final MyHomeActivity home = Robolectric.setupActivity(MyHomeActivity.class);
		final ListView list = (ListView) home.findViewById(R.id.lvMessage_list);
		// Two data rows beyond the headers and footers.
		ServerFixture.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
		// Both posts are of the same second: find the first one's row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Their order is not fixed, so if the first row is not the first post the next row is
		// used.
		if (!"My first post".equals(((TextView) row.findViewById(R.id.tvRecord_msg)).getText().toString())) {
			row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		}
		assertEquals("My first post", ((TextView) row.findViewById(R.id.tvRecord_msg)).getText().toString());

		row.findViewById(R.id.delete).performClick();
		// Deleting asks for confirmation, which is given here.
		confirm(home);
		// One row remains after the delete.
		ServerFixture.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("My second post", ((TextView) row.findViewById(R.id.tvRecord_msg)).getText().toString());
		// The deleted feed's detail is expected to answer with status 3005.
		assertEquals(3005.0, ServerFixture.call("getFeedDetail", "feedid", first).get("status"));

		// The other one from its detail screen: the home list hears of it and empties.
		row.findViewById(R.id.information_linlayout).performClick();
		// Tapping the row's body opens the post's detail.
		final DetailFeedActivity detail = Robolectric.buildActivity(DetailFeedActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The post is mine, so the detail shows a delete button.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.delete).getVisibility());
		detail.findViewById(R.id.delete).performClick();
		confirm(detail);
		// After the delete the detail closes and the home list is left with only headers and
		// footers.
		ServerFixture.waitFor(() -> detail.isFinishing() && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
	}

	@Test
	public void myHomeLoadMoreOfflineStopsTheFooter() throws Exception {
		// One post, so the first page holds every post there is.
		post((String) me.get("sessionKey"), "1", "My only post");
		MyHomeActivity home = Robolectric.setupActivity(MyHomeActivity.class);
		final ListView list = (ListView) home.findViewById(R.id.lvMessage_list);
		// The list shows one row for that post.
		ServerFixture.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		// Offline, a tap on the footer reads older posts from the database: there are none, and the footer stops.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The footer is the last adapter item.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// No older posts exist, so the footer's progress bar is hidden again.
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	@Test
	public void someonesHomeListsTheirPosts() throws Exception {
		// Both posts use type 3, so only the author tells them apart.
		post(other, "3", "Olga's gig tonight");
		post((String) me.get("sessionKey"), "3", "Not Olga's");
		// Opened from a friend's page: she is in the friend list.
		FriendResultVO.FriendVO olga = new FriendResultVO.FriendVO();
		// Olga is stored as a friend with relation status "1" before her page opens.
		olga.setUserid(otherId);
		olga.setNickname("Olga");
		olga.setRelationStatus("1");
		DaoFactory.getFriendDao().addFriend(olga);
		// The page is opened for Olga's user id.
		Intent intent = new Intent(context, SomeOneHomePageActivity.class).putExtra("someoneId", otherId);
		SomeOneHomePageActivity someone = Robolectric.buildActivity(SomeOneHomePageActivity.class, intent).setup().get();
		final ListView list = (ListView) someone.findViewById(R.id.lvMessage_list);
		// One row: Olga's post is listed, and mine is not.
		ServerFixture.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		assertEquals("Olga's gig tonight", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.tvRecord_msg)).getText().toString());
	}

	@Test
	public void aPullOnSomeonesEmptyHomeStopsTheHeader() throws Exception {
		// Olga is stored as a friend, as in the previous test, but she has no posts.
		FriendResultVO.FriendVO olga = new FriendResultVO.FriendVO();
		olga.setUserid(otherId);
		olga.setNickname("Olga");
		olga.setRelationStatus("1");
		DaoFactory.getFriendDao().addFriend(olga);
		Intent intent = new Intent(context, SomeOneHomePageActivity.class).putExtra("someoneId", otherId);
		SomeOneHomePageActivity someone = Robolectric.buildActivity(SomeOneHomePageActivity.class, intent).setup().get();
		ListView list = (ListView) someone.findViewById(R.id.lvMessage_list);
		// The pull-to-refresh header is the adapter's first item.
		final XListViewHeader header = (XListViewHeader) list.getAdapter().getView(0, null, list);
		// Her page has no posts: the first answer has come once the header shows its time.
		ServerFixture.waitFor(() -> ((TextView) header.findViewById(R.id.header_time_tv)).getText().length() > 0);
		// A drag from y 10 to y 400, a pull of 390 pixels downward, then a release; the events are
		// fed to the list directly.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		// Read right after the release: with nothing to load, the header is back in its normal
		// state.
		assertEquals(XListViewHeader.STATE_NORMAL, header.getState());
	}

	@Test
	public void chosenCommunitiesAreFollowed() throws Exception {
		SelectFavorateActivity select = Robolectric.setupActivity(SelectFavorateActivity.class);
		final GridView grid = (GridView) select.findViewById(R.id.favorate_grodview);
		// The grid offers three communities.
		ServerFixture.waitFor(() -> grid.getAdapter().getCount() == 3);
		// Taps next without choosing, so the three shown are the ones followed.
		select.findViewById(R.id.next_btn).performClick();
		final Intent[] next = new Intent[1];
		// The wait ends once following is done and the email-binding screen is started.
		ServerFixture.waitFor(() -> (next[0] = shadowOf(select).getNextStartedActivity()) != null);
		assertEquals(LxBindEmailActivity.class.getName(), next[0].getComponent().getClassName());
		List<Map<String, Object>> communities = items(ServerFixture.call("getCommunities"));
		for (int i = 0; i < 4; i++) {
			// The first three communities gain one follower each; the fourth stays at zero.
			assertEquals(i < 3 ? 1.0 : 0.0, communities.get(i).get("followerCount"));
		}
	}

	@Test
	public void aCommentOnMyPostIsNotifiedAndOpensThePost() throws Exception {
		final String feed = post((String) me.get("sessionKey"), "1", "Look at my cat");
		// The SIP domain is set before the service is created.
		UserInfoUtil.setSipDomain("sip.example", context);
		// The service is destroyed in finally, so it does not outlive the test even when an assert
		// fails.
		ServiceController<VICService> service = Robolectric.buildService(VICService.class).create();
		try {
			// Olga comments on my post, which should reach the service as a notification.
			ServerFixture.call("commentFeed", "sessionkey", other, "feedid", feed, "comment", "So cute");
			// The unread counter rises to 1 once the notification arrives.
			ServerFixture.waitFor(() -> UserInfoUtil.getNewCommunityNotificationCount(context) == 1);
			MyHomeActivity home = Robolectric.setupActivity(MyHomeActivity.class);
			// My home shows the new-message bar while one is unread.
			assertEquals(View.VISIBLE, home.findViewById(R.id.nwe_message_clock_linlayout).getVisibility());
			home.findViewById(R.id.nwe_message_clock_linlayout).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(CommunityNotificationActivity.class.getName(), next.getComponent().getClassName());

			CommunityNotificationActivity notices = Robolectric.buildActivity(CommunityNotificationActivity.class, next).setup().get();
			final ListView list = (ListView) notices.findViewById(R.id.notification_listView);
			// The list's adapter can be null until the notices load.
			ServerFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("Olga", ((TextView) row.findViewById(R.id.userName_tv)).getText().toString());
			assertEquals("So cute", ((TextView) row.findViewById(R.id.comment_tv)).getText().toString());
			// Opening the notice list resets the unread count to 0.
			assertEquals(0, UserInfoUtil.getNewCommunityNotificationCount(context));
			// Tapping the notice opens the commented post by its feed id.
			list.performItemClick(row, 0, 0);
			next = shadowOf(notices).getNextStartedActivity();
			assertEquals(DetailFeedActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(feed, next.getStringExtra("feedId"));
		} finally {
			service.destroy();
		}
	}

	/**
	 * Reads the list under "items" and then "item" in a decoded answer; the casts go unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> items(Map<String, Object> answer) {
		return (List<Map<String, Object>>) ((Map<String, Object>) answer.get("items")).get("item");
	}

	/**
	 * The first feed in such an answer; an empty list throws.
	 */
	private static Map<String, Object> firstFeed(Map<String, Object> answer) {
		return items(answer).get(0);
	}
}
