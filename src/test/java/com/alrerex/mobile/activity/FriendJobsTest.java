/*
 * Tests the friend and contact screens under Robolectric against the ServerFixture server. Each
 * test logs in a new user (me), creates further accounts with other(), keeps their session keys in
 * sessions, and acts as any of them through as(). Outcomes are checked three ways: in the UI, in
 * the local DAOs, and in the server's stranger record, read by seen(). Dialog screens are driven
 * by building the activity they were started as, tapping a button and handing the result back with
 * receiveResult. PhoneBook stands in for the contacts provider when a test registers it.
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.MessageVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.xmpp.Message;
import com.alrerex.mobile.dataprovider.xmpp.android.VICPushMessageNotifyManager;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Friends and contacts: the list, cards, requests, search, blocking, close friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	/**
	 * Static so the count survives across test instances. logIn and other() both increment it, so
	 * every account in the run gets its own number; the 13800005 and 13900005 prefixes keep the
	 * logged-in user and the others apart.
	 */
	private static int sUsers;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The map loggedInUser returned; only its sessionKey is read, in as().
	 */
	private Map<String, Object> me;
	/**
	 * Session keys of the accounts other() created, keyed by user id; as() reads them to act as
	 * those users.
	 */
	private final Map<String, String> sessions = new HashMap<String, String>();

	@Before
	public void logIn() throws Exception {
		ServerFixture.start();
		me = ServerFixture.loggedInUser(context, "13800005" + (100 + sUsers++), "secret12");
	}

	/** Another registered account with that nickname; gives its user id. */
	private String other(String nick) throws Exception {
		// Verifies a new number, then registers it with the nickname; registerUserInfo's response
		// supplies the session key.
		String id = ServerFixture.verifiedNumber("13900005" + (100 + sUsers++));
		sessions.put(id, (String) ServerFixture.call("registerUserInfo", "userid", id, "nickname", nick).get("sessionKey"));
		return id;
	}

	/** Calls an API as that user (null: the logged-in one). */
	private Map<String, Object> as(String user, String api, String... params) throws Exception {
		// params are name/value pairs, and the session pair is appended: as(null, "addFriend",
		// "frdid", x) sends frdid=x plus sessionkey=mine. An id not in sessions sends a null key.
		String[] all = Arrays.copyOf(params, params.length + 2);
		all[params.length] = "sessionkey";
		all[params.length + 1] = user == null ? (String) me.get("sessionKey") : sessions.get(user);
		return ServerFixture.call(api, all);
	}

	private void befriend(String id) throws Exception {
		as(null, "addFriend", "frdid", id);
	}

	/** How the server sees the logged-in user and that one: the stranger record's field. */
	private Object seen(String id, String field) throws Exception {
		// The stranger record is fetched as the logged-in user, so it describes the relation from
		// my side.
		return as(null, "getStrangerByUserid", "someoneid", id).get(field);
	}

	/** Taps OK in the confirm dialog the screen started and hands its answer back. */
	static void confirm(Activity screen) {
		// Needs the screen's next started activity to be the confirm dialog; that intent is
		// consumed here.
		Intent ask = shadowOf(screen).getNextStartedActivity();
		CustomizedDialog dialog = Robolectric.buildActivity(CustomizedDialog.class, ask).setup().get();
		dialog.findViewById(R.id.positiveBtn).performClick();
		// The dialog's own result intent is passed back, so the screen receives whatever data the
		// OK button set.
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
	}

	@Test
	public void friendListIsSortedSearchableIndexedAndOpensTheCard() throws Exception {
		befriend(other("Carl"));
		String alice = other("Alice");
		befriend(alice);
		befriend(other("Bob"));
		FriendListActivity list = Robolectric.setupActivity(FriendListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.pinnedListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 4 rows for 3 friends, because position 0 is a header row; the friends follow
				// sorted by nickname.
				return rows.getAdapter().getCount() == 4;
			}
		});
		// The title counts only the 3 friends.
		assertEquals(list.getString(R.string.contact) + "(3)", text(list, R.id.whisper_mainactivity_top_center_tv));
		assertEquals("Alice", nick(rows, 1));
		assertEquals("Carl", nick(rows, 3));

		// The letter index jumps to the first name with that letter.
		View sideBar = list.findViewById(R.id.friendlist_sideBar);
		// The side bar is given a 20×270 size so a touch at y 35 lands on a letter; the test
		// expects that letter to be C.
		sideBar.layout(0, 0, 20, 270);
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 35, 0));
		assertEquals("C", text(list, R.id.indexCharTv));
		// The selection jumps to Carl's row at position 3.
		assertEquals(3, rows.getSelectedItemPosition());

		((EditText) list.findViewById(R.id.serarch_edit)).setText("bo");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		assertEquals("Bob", nick(rows, 1));
		((EditText) list.findViewById(R.id.serarch_edit)).setText("");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 4;
			}
		});
		// Row 1 is Alice after the sort, so the card must be opened for her id.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent card = shadowOf(list).getNextStartedActivity();
		assertEquals(PersonalInformation.class.getName(), card.getComponent().getClassName());
		assertEquals(alice, card.getStringExtra("uid"));
	}

	@Test
	public void aSearchHoldsForTheIndexBarAndAReload() throws Exception {
		befriend(other("Alice"));
		befriend(other("Bob"));
		String carl = other("Carl");
		befriend(carl);
		FriendListActivity list = Robolectric.setupActivity(FriendListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.pinnedListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 4;
			}
		});
		EditText search = (EditText) list.findViewById(R.id.serarch_edit);
		// "l" matches Alice and Carl but not Bob, so the header plus 2 names gives 3, with Carl at
		// 2.
		search.setText("l");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 3 && "Carl".equals(nick(rows, 2));
			}
		});
		View sideBar = list.findViewById(R.id.friendlist_sideBar);
		sideBar.layout(0, 0, 20, 270);
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 35, 0));
		// Within the filtered list the letter C selects Carl's filtered position 2, not his
		// unfiltered 3.
		assertEquals(2, rows.getSelectedItemPosition());

		// Changed directly in the DAO with no UI step. The open list must show the new name while
		// the search stays in force; "Lee" still matches "l".
		DaoFactory.getFriendDao().updateFriendNoteName(carl, "Lee");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 3 && "Lee".equals(nick(rows, 2));
			}
		});
	}

	@Test
	public void theHeaderRowOfTheFriendListOpensNoFriend() throws Exception {
		befriend(other("Zoe"));
		FriendListActivity list = Robolectric.setupActivity(FriendListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.pinnedListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2 && "Zoe".equals(nick(rows, 1));
			}
		});
		// Position 0 is the header row. Neither a click nor a long click on it may start any
		// screen.
		View header = rows.getAdapter().getView(0, null, rows);
		rows.performItemClick(header, 0, 0);
		rows.getOnItemLongClickListener().onItemLongClick(rows, header, 0, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void friendListSyncPicksUpAChangedProfile() throws Exception {
		String uma = other("Uma");
		befriend(uma);
		befriend(other("Vic"));
		Robolectric.setupActivity(FriendListActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first screen's sync has finished once both friends are stored and a sync
				// time longer than one character is saved.
				return DaoFactory.getFriendDao().getFriendsCount() == 2
						&& UserInfoUtil.getSyncFriendLastTime(context).length() > 1;
			}
		});
		Thread.sleep(5); // the change must come at a later millisecond than the sync mark
		// Uma renames herself on the server after the sync mark, so only a sync that asks for
		// changes since that mark brings the new name.
		as(uma, "/rest/2.3/user/updateUserInfo", "nickName", "Uma Lee");
		FriendListActivity list = Robolectric.setupActivity(FriendListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.pinnedListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 3 && "Uma Lee".equals(nick(rows, 1));
			}
		});
	}

	@Test
	public void cardAddsAFriendThenACloseFriendAndKeepsANoteName() throws Exception {
		String dora = other("Dora");
		// With this birthday the card is expected to show the Capricorn sign.
		as(dora, "/rest/2.3/user/updateUserInfo", "birthday", "1990-12-25");
		final PersonalInformation card = Robolectric.buildActivity(PersonalInformation.class,
				new Intent(context, PersonalInformation.class).putExtra("uid", dora)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Dora".equals(text(card, R.id.user_name_card));
			}
		});
		assertEquals(card.getString(R.string.Capricorn), text(card, R.id.user_Constellation));
		// A stranger's card offers adding them as a friend.
		assertEquals(card.getString(R.string.add_vic_friend), text(card, R.id.frind_relationTV));

		// The first tap sends the friend request at once, with no dialog; the button then offers
		// close friend.
		card.findViewById(R.id.relation_linearlayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card.getString(R.string.add_vic_closedfriend).equals(text(card, R.id.frind_relationTV));
			}
		});
		// After the first tap the server gives "10" and the local record already counts as a
		// friend.
		assertEquals("10", seen(dora, "relationStatus"));
		assertTrue(AddFriendUtil.isFriend(DaoFactory.getFriendDao().getFriendInfo(dora).getRelationStatus()));

		card.findViewById(R.id.relation_linearlayout).performClick();
		// The second tap asks for confirmation through CustomizedDialog before making Dora a close
		// friend.
		confirm(card);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Once Dora is a close friend the relation button is hidden.
				return card.findViewById(R.id.relation_linearlayout).getVisibility() == View.INVISIBLE;
			}
		});
		// The server now gives "20", and the local record's private flag is 1.
		assertEquals("20", seen(dora, "relationStatus"));
		assertEquals(1, DaoFactory.getFriendDao().getFriendInfo(dora).getPrivatefriend());

		card.findViewById(R.id.edit_Imageview).performClick();
		final NotenameActivity note = Robolectric.buildActivity(NotenameActivity.class,
				shadowOf(card).getNextStartedActivity()).setup().get();
		((EditText) note.findViewById(R.id.user_set_nickname_Edt)).setText("Dee");
		// Saving the note name updates both the server record and the local DAO before the screen
		// finishes.
		note.findViewById(R.id.whisper_mainactivity_top_right_iv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return note.isFinishing();
			}
		});
		assertEquals("Dee", seen(dora, "noteName"));
		assertEquals("Dee", DaoFactory.getFriendDao().getFriendInfo(dora).getNoteName());
	}

	@Test
	public void aNoteNameShowsAtOnceInTheOpenFriendList() throws Exception {
		befriend(other("Bob"));
		String zoe = other("Zoe");
		befriend(zoe);
		FriendListActivity list = Robolectric.setupActivity(FriendListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.pinnedListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 3 && "Zoe".equals(nick(rows, 2));
			}
		});
		// The note screen is opened directly with Zoe's id while the friend list stays open in the
		// background.
		NotenameActivity note = Robolectric.buildActivity(NotenameActivity.class,
				new Intent(context, NotenameActivity.class).putExtra("uid", zoe)).setup().get();
		((EditText) note.findViewById(R.id.user_set_nickname_Edt)).setText("Ally");
		note.findViewById(R.id.whisper_mainactivity_top_right_iv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Ally".equals(nick(rows, 2)); // the list stays sorted by nickname
			}
		});
	}

	@Test
	public void requestInboxAcceptsOneRequestAndIgnoresAnother() throws Exception {
		String eve = other("Eve");
		String finn = other("Finn");
		// Finn asks first and Eve second, so the inbox shows Eve at row 0.
		for (String id : new String[] { finn, eve }) {
			as(id, "addFriend", "frdid", UserInfoUtil.getUserId(context), "message", "Hello from " + id);
			Message push = new Message();
			// A push with method addFrd is parsed as if it had arrived, which puts the request
			// into the inbox.
			push.setBody("{\"method\":\"addFrd\",\"userid\":\"" + id + "\"}");
			VICPushMessageNotifyManager.parseNormalNotification(push);
		}
		RequestFriend inbox = Robolectric.buildActivity(RequestFriend.class,
				new Intent(context, RequestFriend.class).putExtra("which", "recommond")).setup().get();
		final ListView rows = (ListView) inbox.findViewById(R.id.recommond_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		View eveRow = rows.getAdapter().getView(0, null, rows);
		assertEquals("Eve", ((TextView) eveRow.findViewById(R.id.fd_nick)).getText().toString());
		assertEquals("Hello from " + eve, ((TextView) eveRow.findViewById(R.id.fd_relation)).getText().toString());
		// Ignoring Finn removes the row at once, with no server round trip to wait for.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.ignore_btn).performClick();
		assertEquals(1, rows.getAdapter().getCount());

		// Taps Eve's add button on the view built before Finn was ignored, which still refers to
		// Eve.
		eveRow.findViewById(R.id.add_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both requests are gone locally: one accepted, one ignored.
				return DaoFactory.getRequestFriendDao().getRequestFriendCount() == 0;
			}
		});
		// Eve's relation reads "11" after the accept, while the ignored Finn stays at "01".
		assertEquals("11", seen(eve, "relationStatus"));
		assertEquals("01", seen(finn, "relationStatus"));
		assertTrue(AddFriendUtil.isFriend(DaoFactory.getFriendDao().getFriendInfo(eve).getRelationStatus()));
		// Eve's row now reads as already a friend.
		assertEquals(inbox.getString(R.string.label_already_fri),
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.add_btn)).getText().toString());
	}

	@Test
	public void searchFindsAUserAndSendsAFriendRequestWithAMessage() throws Exception {
		String gus = other("Gustav");
		final RequestFriend search = Robolectric.buildActivity(RequestFriend.class,
				new Intent(context, RequestFriend.class).putExtra("which", "search")).setup().get();
		final ListView rows = (ListView) search.findViewById(R.id.recommond_list);
		search.findViewById(R.id.top_layout_right_view).performClick();
		// Searching with an empty field only shows the msg_tel_empty toast.
		assertEquals(context.getString(R.string.msg_tel_empty), ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.enter_tel)).setText("gust");
		// "gust" is part of the nickname, so the search matches names, not only phone numbers.
		search.findViewById(R.id.top_layout_right_view).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.add_btn).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		final RequestAddFriendActivity request = Robolectric.buildActivity(RequestAddFriendActivity.class, open)
				.setup().get();
		((EditText) request.findViewById(R.id.request_et)).setText("Met at the club");
		// The counter shows the 15 characters typed, out of 18.
		assertEquals("15/18", text(request, R.id.has_input_number_tv));
		request.findViewById(R.id.top_layout_right_view).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return request.isFinishing();
			}
		});
		// Read as Gustav, so the message is what the receiver sees.
		assertEquals("Met at the club", as(gus, "getStrangerByUserid", "someoneid", UserInfoUtil.getUserId(context))
				.get("message"));
		assertEquals("10", seen(gus, "relationStatus"));
		// RESULT_OK from the request screen takes the requested user out of the search list,
		// leaving 0 rows.
		shadowOf(search).receiveResult(open, Activity.RESULT_OK, shadowOf(request).getResultIntent());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void recommendedFriendsShowMutualFriendsAndCanBeIgnoredOrAsked() throws Exception {
		String hank = other("Hank");
		String ivy = other("Ivy");
		String jack = other("Jack");
		befriend(hank);
		// Hank knows Ivy and Jack. Only Ivy asks Hank back, yet both become recommendations
		// through my friend Hank.
		as(hank, "addFriend", "frdid", ivy);
		as(hank, "addFriend", "frdid", jack);
		as(ivy, "addFriend", "frdid", hank);
		RecommondFriActivity recommended = Robolectric.setupActivity(RecommondFriActivity.class);
		final ListView rows = (ListView) recommended.findViewById(R.id.recommond_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		// The server's order of the two recommendations is not fixed, so Ivy's row is found by
		// user id.
		final int ivyRow = ivy.equals(((FriendVO) rows.getAdapter().getItem(0)).getUserid()) ? 0 : 1;
		// Clicking the row expands it to show the mutual-friend grid, filled later.
		rows.performItemClick(rows.getAdapter().getView(ivyRow, null, rows), ivyRow, ivyRow);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// mutualFriends builds a new row view on each call, so the grid is read again
				// until its adapter is set.
				return mutualFriends(rows, ivyRow).getAdapter() != null
						&& mutualFriends(rows, ivyRow).getAdapter().getCount() == 1;
			}
		});
		GridView grid = mutualFriends(rows, ivyRow);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("Hank", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.rec_frd_name_tv))
				.getText().toString());

		// 1 - ivyRow is the other row, 0 or 1, which is Jack's.
		rows.getAdapter().getView(1 - ivyRow, null, rows).findViewById(R.id.ignore_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
		// The server counts 1 recommendation after the ignore; numbers in the parsed response are
		// Double, hence 1.0.
		assertEquals(1.0, as(null, "listCofriendOfUser", "pageNo", "0", "size", "10").get("total"));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.add_btn).performClick();
		Intent ask = shadowOf(recommended).getNextStartedActivity();
		assertEquals(RequestAddFriendActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(ivy, ((FriendVO) ask.getSerializableExtra("friendvo_tag")).getUserid());
	}

	@Test
	public void friendListAndAddFriendMenuOpenTheirScreens() throws Exception {
		String zoe = other("Zoe");
		befriend(zoe);
		FriendListActivity list = Robolectric.setupActivity(FriendListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.pinnedListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		// The call button of Zoe's row starts an outgoing call with her id.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.callButton).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(OutCommingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(zoe, call.getStringExtra("uid"));
		opens(list, new int[] { R.id.friend_request_layout, R.id.friend_recommend_layout, R.id.friend_add_layout,
				R.id.shield_list_layout, R.id.top_layout_right_view }, RequestFriend.class, RecommondFriActivity.class,
				OtherWayActivity.class, ShieldListActivity.class, OtherWayActivity.class);

		OtherWayActivity ways = Robolectric.setupActivity(OtherWayActivity.class);
		opens(ways, new int[] { R.id.search_friend_layout, R.id.add_friend_by_qrCode_layout, R.id.invite_contact_layout,
				R.id.add_friend_from_sina_layout, R.id.add_friend_from_facebook }, RequestFriend.class,
				CaptureActivity.class, ContactListActivity.class, AddSinaFriendActivity.class, AddFacebookFriendActivity.class);
	}

	/** Taps each view of the screen in turn; each must start the screen given for it. */
	private static void opens(Activity screen, int[] views, Class<?>... screens) {
		// views and screens are paired by index, so screens needs at least as many entries as
		// views. A tap that starts nothing gives a null intent and fails with a
		// NullPointerException.
		for (int i = 0; i < views.length; i++) {
			screen.findViewById(views[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void checkedContactsAreInvitedBySms() throws Exception {
		// Registers PhoneBook under the contacts authority so the contact screen's queries reach
		// it.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		final ContactListActivity contacts = Robolectric.setupActivity(ContactListActivity.class);
		// rowsOf unwraps the header adapter, so index 0 is Kim and index 1 Lou.
		final ListAdapter rows = rowsOf(contacts.findViewById(R.id.contactLv));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 2;
			}
		});
		View lou = rows.getView(1, null, null);
		assertEquals("Lou", ((TextView) lou.findViewById(R.id.contact_name_tv)).getText().toString());
		lou.findViewById(R.id.contact_item_checkBox).performClick();
		// The checked contact's numbers are read in the background; each tap writes to those read so far.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				contacts.findViewById(R.id.top_layout_right_view).performClick();
				// The SMS recipient list holds Lou's number with a trailing comma. Kim's is absent
				// because only Lou was checked.
				return "smsto:+86 138-0000-5999,".equals(shadowOf(contacts).getNextStartedActivity().getDataString());
			}
		});
	}

	@Test
	public void syncingContactsMakesFriendsOfTheirUsers() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// Registers the account whose number is Lou's phone-book number without the country code
		// and punctuation.
		final String lou = ServerFixture.verifiedNumber("13800005999");
		ServerFixture.call("registerUserInfo", "userid", lou, "nickname", "Louise");
		final ApplicationSettingActivity settings = Robolectric.setupActivity(ApplicationSettingActivity.class);
		settings.findViewById(R.id.synchronization_mobile_linlayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The sync area becomes GONE once the contact sync has finished.
				return settings.findViewById(R.id.synchronizationLinlayout).getVisibility() == View.GONE;
			}
		});
		// Syncing sends a friend request to the matched user, and the local record keeps the
		// phone-book name "Lou" rather than the nickname "Louise".
		assertEquals("10", seen(lou, "relationStatus"));
		assertEquals("Lou", DaoFactory.getFriendDao().getFriendInfo(lou).getContactName());
	}

	@Test
	public void sinaWeiboSyncAddsItsUsersAsFriends() throws Exception {
		String max = other("Max");
		// Binds a weibo account to Max, which the sync below is expected to match.
		as(max, "synUserSinaWeiboInfo", "uid", "2000000001", "accesstoken", "token", "expire", "4000000000");
		final AddSinaFriendActivity sina = Robolectric.setupActivity(AddSinaFriendActivity.class);
		// Before the first sync the screen shows the never-synced tip instead of a time.
		assertEquals(sina.getString(R.string.sina_never_sync_tips), text(sina, R.id.syc_time_tv));
		sina.findViewById(R.id.synchronizeSinaWbTv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(sina, R.id.syc_time_tv).startsWith(sina.getString(R.string.latest_sync_time));
			}
		});
		assertEquals("10", seen(max, "relationStatus"));
		// After the sync the screen starts a CustomizedDialog.
		assertEquals(CustomizedDialog.class.getName(), shadowOf(sina).getNextStartedActivity().getComponent()
				.getClassName());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The local friend record is written later than the server's relation, so it is
				// waited for separately.
				return DaoFactory.getFriendDao().getFriendInfo(max) != null;
			}
		});
	}

	@Test
	public void friendsAreBlockedFromTheListUnblockedFromTheShieldListAndDeleted() throws Exception {
		String nora = other("Nora");
		String olga = other("Olga");
		befriend(nora);
		befriend(olga);
		FriendListActivity list = Robolectric.setupActivity(FriendListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.pinnedListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header plus Nora and Olga, sorted by nickname.
				return rows.getAdapter().getCount() == 3;
			}
		});
		// Long-pressing Olga (second row) and choosing "block" in the dialog.
		answerShieldDialog(list, rows, 2, R.id.cancel_orAdd_shield_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Blocking shows on the server as banStatus "10" and adds one black-list entry
				// locally.
				return "10".equals(seen(olga, "banStatus")) && DaoFactory.getBlackListDao().getBlackListData().size() == 1;
			}
		});
		// The friend not blocked keeps banStatus "00".
		assertEquals("00", seen(nora, "banStatus"));

		final ShieldListActivity shielded = Robolectric.setupActivity(ShieldListActivity.class);
		final ListAdapter blocked = rowsOf(shielded.findViewById(R.id.contactLv));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return blocked.getCount() == 1;
			}
		});
		View row = blocked.getView(0, null, null);
		assertEquals("Olga", ((TextView) row.findViewById(R.id.contact_name_tv)).getText().toString());
		row.findViewById(R.id.edit_tv).performClick();
		Intent ask = shadowOf(shielded).getNextStartedActivity();
		ShieldListDialog dialog = Robolectric.buildActivity(ShieldListDialog.class, ask).setup().get();
		// On the shield list the same button id unblocks, so the ban returns to "00" and the row
		// goes.
		dialog.findViewById(R.id.cancel_orAdd_shield_tv).performClick();
		shadowOf(shielded).receiveResult(ask, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return blocked.getCount() == 0 && "00".equals(seen(olga, "banStatus"));
			}
		});

		// Row 1 is Nora; del_friend_tv deletes her as a friend, on the server and in the local
		// DAO.
		answerShieldDialog(list, rows, 1, R.id.del_friend_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows.getAdapter().getCount() == 2 && "00".equals(seen(nora, "relationStatus"));
			}
		});
		assertNull(DaoFactory.getFriendDao().getFriendInfo(nora));
	}

	@Test
	public void closeFriendIsRemovedFromThePrivateList() throws Exception {
		String rita = null;
		for (String name : new String[] { "Pia", "Quinn", "Rita" }) {
			// After the loop rita holds the last id created, Rita's.
			rita = other(name);
			befriend(rita);
			// Each of the three is also made a close friend with type 0; Sam below stays an
			// ordinary friend.
			as(null, "addPrivateFriend", "frdid", rita, "type", "0");
		}
		befriend(other("Sam"));
		FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class,
				new Intent(context, FriendListActivity.class).putExtra("fragment_type", 273)).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.pinnedListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 3;
			}
		});
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(2, null, rows), 2, 2);
		confirm(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		// Leaving the close-friend list keeps her a friend ("10") and clears the local private
		// flag to 0.
		assertEquals("10", seen(rita, "relationStatus"));
		assertEquals(0, DaoFactory.getFriendDao().getFriendInfo(rita).getPrivatefriend());
	}

	@Test
	public void cardOffersAvatarCallChatAndTheHomePageWithTheirPosts() throws Exception {
		String tina = other("Tina");
		befriend(tina);
		as(tina, "postFeed", "content", "Sunny day at the lake");
		final PersonalInformation card = Robolectric.buildActivity(PersonalInformation.class,
				new Intent(context, PersonalInformation.class).putExtra("uid", tina)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Tina".equals(text(card, R.id.user_name_card));
			}
		});
		// The avatar, call and message views each start their screen in turn.
		opens(card, new int[] { R.id.fd_header, R.id.calling_layout, R.id.message_linlayout },
				ShowSomeoneBigAvatarActivity.class, OutCommingActivity.class, NewSingleChatActivity.class);
		card.findViewById(R.id.home_linlayout).performClick();
		Intent open = shadowOf(card).getNextStartedActivity();
		// The home page is opened with Tina's id under SOMEONEID_TAG.
		assertEquals(tina, open.getStringExtra(SomeOneHomePageActivity.SOMEONEID_TAG));
		SomeOneHomePageActivity home = Robolectric.buildActivity(SomeOneHomePageActivity.class, open).setup().get();
		assertEquals("Tina", text(home, R.id.tv_head_textView));
		final ListAdapter posts = rowsOf(home.findViewById(R.id.lvMessage_list));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return posts.getCount() == 1;
			}
		});
		// rowsOf unwraps the header adapter, so item 0 is Tina's post itself.
		assertEquals("Sunny day at the lake", ((MessageVO) posts.getItem(0)).getContent());
	}

	@Test
	public void homePageOfAStrangerAndThenOfTheNextUserShowsEach() throws Exception {
		// Uma is no friend: her page waits for the server's answer.
		String uma = other("Uma");
		// Only create() runs. The later intents go through the controller's newIntent to this same
		// activity instance.
		ActivityController<SomeOneHomePageActivity> controller = Robolectric
				.buildActivity(SomeOneHomePageActivity.class, new Intent(context, SomeOneHomePageActivity.class)
						.putExtra(SomeOneHomePageActivity.SOMEONEID_TAG, uma)).create();
		final SomeOneHomePageActivity home = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Uma".equals(text(home, R.id.tv_head_textView));
			}
		});
		// Tina is in the friend list.
		FriendVO tina = new FriendVO();
		tina.setUserid(other("Tina"));
		tina.setNickname("Tina");
		tina.setRelationStatus("1");
		// Stored straight in the DAO with relation "1", so the app takes Tina for a friend without
		// asking the server.
		DaoFactory.getFriendDao().addFriend(tina);
		controller.newIntent(new Intent(context, SomeOneHomePageActivity.class)
				.putExtra(SomeOneHomePageActivity.SOMEONEID_TAG, tina.getUserid()));
		// Checked without waiting: a friend's name comes from local data as soon as the intent is
		// handled.
		assertEquals("Tina", text(home, R.id.tv_head_textView));
		// A scanned code names a user the server does not know: the page shows the scanned name.
		controller.newIntent(new Intent(context, SomeOneHomePageActivity.class)
				.putExtra(SomeOneHomePageActivity.SOMEONEID_TAG, "9999999")
				.putExtra(SomeOneHomePageActivity.SOMEONEID_NAME_TAG, "Vera")
				.putExtra(SomeOneHomePageActivity.ZXING_TAG, true));
		// The scanned id is unknown to the server, so the page falls back to the name passed with
		// ZXING_TAG set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Vera".equals(text(home, R.id.tv_head_textView));
			}
		});
	}

	/** Long-presses a friend-list row and taps a button of the dialog that opens. */
	private static void answerShieldDialog(FriendListActivity list, ListView rows, int position, int button) {
		// The long click starts ShieldListDialog. The chosen button's result intent is handed back
		// with RESULT_OK, as confirm does for CustomizedDialog.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(position, null, rows),
				position, position);
		Intent ask = shadowOf(list).getNextStartedActivity();
		ShieldListDialog dialog = Robolectric.buildActivity(ShieldListDialog.class, ask).setup().get();
		dialog.findViewById(button).performClick();
		shadowOf(list).receiveResult(ask, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
	}

	/** The rows of a list without its header and footer views. */
	private static ListAdapter rowsOf(View list) {
		ListAdapter rows = ((ListView) list).getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer
		// views; unwrapping makes positions count from the first data row.
		return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
	}

	private static GridView mutualFriends(ListView rows, int position) {
		// Builds a new row view at that position each call and returns its grid.
		return (GridView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.rec_frd_gridview);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String nick(ListView rows, int position) {
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.userName)).getText()
				.toString();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Lets the anonymous Callables in this class go straight to ServerFixture.waitFor.
		ServerFixture.waitFor(condition);
	}

	/** The phone's address book: Kim and Lou, one number each. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Each row is id, display name and phone number.
		 */
		private static final Object[][] PEOPLE = { { 1, "Kim", "+86 138-0000-5998" }, { 2, "Lou", "+86 138-0000-5999" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			boolean phones = uri.getPath().startsWith("/data/phones");
			MatrixCursor cursor = new MatrixCursor(phones ? new String[] { "data1", "data2" }
					: new String[] { "_id", "display_name", "sort_key", "has_phone_number" });
			// The id comes from the first selection argument; otherwise the digits of the
			// selection, so "contact_id = 2" gives "2" and Lou's number; otherwise empty, which
			// matches nobody.
			String id = args != null ? args[0] : selection == null ? "" : selection.replaceAll("\\D", "");
			for (Object[] person : PEOPLE) {
				if (!phones) {
					cursor.addRow(new Object[] { person[0], person[1], person[1], 1 });
				} else if (id.equals(String.valueOf(person[0]))) {
					cursor.addRow(new Object[] { person[2], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE });
				}
			}
			// Photo lookups get null, meaning no photo.
			return uri.getPath().endsWith("/photo") ? null : cursor;
		}

		@Override
		public boolean onCreate() {
			// Returns true so the provider counts as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
