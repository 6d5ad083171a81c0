/*
 * Robolectric tests of the private space, run against ServerFixture's server, which each test
 * starts before logging in a newly registered user. Tests set the space password locally through
 * UserInfoUtil and on the server, add friends (close ones also as private friends), collect
 * messages and post photo items. They then drive the login, password, privacy, chat and
 * private-space screens through their views. Dialogs and new screens are checked by the next
 * started intent, popups by the application's latest popup window, and work that completes later
 * by polling with waitFor. The helpers at the end build server payloads, hash passwords, unwrap
 * list adapters and open the photo list.
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.uicompoent.fragment.PrivatePhotoFragment;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/** The private space: its password, private friends' chats, private items and photos. */
@RunWith(RobolectricTestRunner.class)
public class PrivateSpaceJobsTest {

	/**
	 * Shared by every test in the class, so each login and friend phone number is unique. The
	 * first login uses 13800006100, that test's first friend 13900006101, and so on.
	 */
	private static int sUsers;
	private final Context context = RuntimeEnvironment.getApplication();
	private Map<String, Object> me;

	@Before
	public void logIn() throws Exception {
		// The server is started before each login, and the returned map holds the session key that
		// session() reads.
		ServerFixture.start();
		me = ServerFixture.loggedInUser(context, "13800006" + (100 + sUsers++), "secret12");
	}

	@Test
	public void firstVisitSetsThePasswordTwiceThenOpensTheSpace() throws Exception {
		LoginPrivateSpaceActivity login = Robolectric.setupActivity(LoginPrivateSpaceActivity.class);
		// With no password stored yet the login button stays hidden, so the screen works as the
		// set-password form.
		assertEquals(View.GONE, login.findViewById(R.id.pri_zoon_login_btn).getVisibility());
		type(login, R.id.input_pwd_et, "1234");
		// A second entry that differs from the first must raise the againPassNo dialog and store
		// nothing, leaving the local password empty.
		type(login, R.id.again_input_pwd_et, "1243");
		login.findViewById(R.id.top_layout_right_view).performClick();
		assertEquals(login.getString(R.string.againPassNo), dialogText(login));
		assertEquals("", UserInfoUtil.getPrivateSpacePwd(context));

		type(login, R.id.again_input_pwd_et, "1234");
		login.findViewById(R.id.top_layout_right_view).performClick();
		// Once both entries match, the MD5 hex of the password is stored locally. The test polls
		// for it, since it is written later, and the server must then hold the same hash.
		final String hash = md5("1234");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hash.equals(UserInfoUtil.getPrivateSpacePwd(context));
			}
		});
		assertEquals(md5("1234"), serverBoxPassword());
		// Confirming the dialog that follows opens the space and closes the login screen.
		confirm(login);
		assertEquals(PrivateSpaceActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent()
				.getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgottenPasswordIsSetAgainAfterTheAccountCheck() throws Exception {
		UserInfoUtil.setPrivateSpacePwd(context, md5("2468"));
		LoginPrivateSpaceActivity login = Robolectric.setupActivity(LoginPrivateSpaceActivity.class);
		// The forgot-password link hands over to the account check. The test then opens the reset
		// screen directly rather than passing through that check.
		login.findViewById(R.id.pri_zoon_forget_pwd_tv).performClick();
		assertEquals(VerifyVicAccountActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent()
				.getClassName());
		SetPrivateSpacePwdActivity reset = Robolectric.setupActivity(SetPrivateSpacePwdActivity.class);
		type(reset, R.id.input_pwd_et, "8642");
		type(reset, R.id.again_input_pwd_et, "8642");
		reset.findViewById(R.id.top_layout_right_view).performClick();
		final String hash = md5("8642");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hash.equals(UserInfoUtil.getPrivateSpacePwd(context));
			}
		});
		assertEquals(hash, serverBoxPassword());
		confirm(reset);
		assertEquals(PrivateSpaceActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent()
				.getClassName());

		// A fresh reset screen left through the title bar's left button only finishes.
		SetPrivateSpacePwdActivity leave = Robolectric.setupActivity(SetPrivateSpacePwdActivity.class);
		leave.findViewById(R.id.top_layout_left_view).performClick();
		assertTrue(leave.isFinishing());
	}

	@Test
	public void privateFriendsChatOpensOnlyWithTheSpacePassword() throws Exception {
		// Xena is a close friend, so opening her chat from her profile must go through the space
		// login.
		String xena = friend("Xena", true);
		AddFriendUtil.requestFriends(context);
		UserInfoUtil.setPrivateSpacePwd(context, md5("2468"));
		final PersonalInformation card = Robolectric.buildActivity(PersonalInformation.class,
				new Intent(context, PersonalInformation.class).putExtra("uid", xena)).setup().get();
		// The profile's friend data arrives after the screen starts, so the test waits for
		// mFriendVO before pressing the message button.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card.mFriendVO != null;
			}
		});
		card.findViewById(R.id.message_linlayout).performClick();
		LoginPrivateSpaceActivity login = Robolectric.buildActivity(LoginPrivateSpaceActivity.class,
				shadowOf(card).getNextStartedActivity()).setup().get();
		// A wrong password shows the pwd_input_err_content dialog and keeps the screen open. The
		// right one opens the chat with Xena's id in fragment2userid and closes the screen.
		type(login, R.id.input_pwd_et, "1111");
		login.findViewById(R.id.pri_zoon_login_btn).performClick();
		assertEquals(login.getString(R.string.pwd_input_err_content), dialogText(login));
		assertFalse(login.isFinishing());

		type(login, R.id.input_pwd_et, "2468");
		login.findViewById(R.id.pri_zoon_login_btn).performClick();
		Intent chat = shadowOf(login).getNextStartedActivity();
		assertEquals(NewSingleChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(xena, chat.getStringExtra("fragment2userid"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void privacySettingsChangeThePasswordAndWhetherItIsAsked() throws Exception {
		// The server and local passwords both start as the hash of 2468.
		ServerFixture.call("setPrivateBoxPW", "sessionkey", session(), "privateboxpw", md5("2468"));
		UserInfoUtil.setPrivateSpacePwd(context, md5("2468"));
		PrivacySettingActivity privacy = Robolectric.setupActivity(PrivacySettingActivity.class);
		privacy.findViewById(R.id.make_private_space_password).performClick();
		final MakeSpacePasswordActivity change = Robolectric.buildActivity(MakeSpacePasswordActivity.class,
				shadowOf(privacy).getNextStartedActivity()).setup().get();
		// With a wrong current password (1111) the change is refused with a password_error toast.
		// With 2468 the screen finishes, and both the local and server passwords become the hash
		// of 135790.
		type(change, R.id.now_password_edit, "1111");
		type(change, R.id.new_password_edit, "135790");
		type(change, R.id.confirm_password_edit, "135790");
		change.findViewById(R.id.whisper_mainactivity_top_right_iv).performClick();
		assertEquals(change.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		type(change, R.id.now_password_edit, "2468");
		change.findViewById(R.id.whisper_mainactivity_top_right_iv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return change.isFinishing();
			}
		});
		assertEquals(md5("135790"), UserInfoUtil.getPrivateSpacePwd(context));
		assertEquals(md5("135790"), serverBoxPassword());

		// The new password must now open the space from the login screen.
		LoginPrivateSpaceActivity login = Robolectric.setupActivity(LoginPrivateSpaceActivity.class);
		type(login, R.id.input_pwd_et, "135790");
		login.findViewById(R.id.pri_zoon_login_btn).performClick();
		assertEquals(PrivateSpaceActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent()
				.getClassName());

		// Once the space was entered, turning "ask for the password" off lets the menu go straight in.
		((CheckBox) privacy.findViewById(R.id.openByPassword)).setChecked(false);
		WhisperMainActivity main = Robolectric.setupActivity(WhisperMainActivity.class);
		main.findViewById(R.id.user_setting_private_share_layout).performClick();
		assertEquals(PrivateSpaceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
		((CheckBox) privacy.findViewById(R.id.openByPassword)).setChecked(true);
		main.findViewById(R.id.user_setting_private_share_layout).performClick();
		assertEquals(LoginPrivateSpaceActivity.class.getName(), shadowOf(main).getNextStartedActivity()
				.getComponent().getClassName());
	}

	@Test
	public void privateChatListShowsCloseFriendsAndDropsOne() throws Exception {
		// Both friends get an empty conversation, but only close friend Xena may be listed, so the
		// wait targets exactly one row.
		String xena = friend("Xena", true);
		String yves = friend("Yves", false);
		AddFriendUtil.requestFriends(context);
		DaoFactory.getChatRecordDao().createEmptyConversion(xena);
		DaoFactory.getChatRecordDao().createEmptyConversion(yves);
		PrivateSpaceActivity space = Robolectric.setupActivity(PrivateSpaceActivity.class);
		final ListView list = (ListView) space.findViewById(R.id.chathistory_listview);
		final ListAdapter chats = rowsOf(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chats.getCount() == 1;
			}
		});
		// ListView positions count header views, so the first data row sits at the header count.
		// The adapter from rowsOf has no headers, hence index 0 there.
		int row = list.getHeaderViewsCount();
		list.performItemClick(chats.getView(0, null, list), row, row);
		Intent chat = shadowOf(space).getNextStartedActivity();
		assertEquals(xena, chat.getStringExtra("fragment2userid"));
		// The title bar's right button opens the friend list.
		space.findViewById(R.id.top_layout_right_view).performClick();
		assertEquals(FriendListActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent()
				.getClassName());

		// Long-pressing the row and confirming removes Xena from the private list. Afterwards the
		// server must report relationStatus "10" for her.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		confirm(space);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chats.getCount() == 0;
			}
		});
		assertEquals("10", ServerFixture.call("getStrangerByUserid", "sessionkey", session(), "someoneid", xena)
				.get("relationStatus"));
	}

	@Test
	public void theLastCloseFriendCancelledInTheChatLeavesThePrivateChatList() throws Exception {
		String xena = friend("Xena", true);
		AddFriendUtil.requestFriends(context);
		DaoFactory.getChatRecordDao().createEmptyConversion(xena);
		PrivateSpaceActivity space = Robolectric.setupActivity(PrivateSpaceActivity.class);
		final ListView list = (ListView) space.findViewById(R.id.chathistory_listview);
		final ListAdapter chats = rowsOf(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chats.getCount() == 1;
			}
		});
		int row = list.getHeaderViewsCount();
		list.performItemClick(chats.getView(0, null, list), row, row);
		NewSingleChatActivity chat = Robolectric.buildActivity(NewSingleChatActivity.class,
				shadowOf(space).getNextStartedActivity()).setup().get();
		// In the chat, the title bar's right button opens a popup whose Keepsecretbox entry, once
		// confirmed, cancels the close friendship. With no close friend left, the private chat
		// list empties.
		chat.findViewById(R.id.top_layout_right_view).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.Keepsecretbox).performClick();
		confirm(chat);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chats.getCount() == 0;
			}
		});
	}

	@Test
	public void privateItemsAreFilteredAndDeletedTogether() throws Exception {
		String xena = friend("Xena", true);
		AddFriendUtil.requestFriends(context);
		Conversation.MsgItem said = new Conversation.MsgItem();
		said.setMsgItemId(7);
		said.setType(MsgType.TEXT);
		said.setContent("Meet at nine");
		said.setUserId(xena);
		said.setRecipienttUId(UserInfoUtil.getUserId(context));
		said.setDate(String.valueOf(System.currentTimeMillis()));
		// Collects Xena's message with the flag set to true, then waits for the msg_private_sucess
		// toast as the sign that the save completed.
		CollectionMessageManager.collectMessage(said, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return context.getString(R.string.msg_private_sucess).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		final PrivateSpaceActivity space = Robolectric.setupActivity(PrivateSpaceActivity.class);
		// The private list shows two rows for one message: index 1 is the message itself and the
		// other row is its day's divider.
		space.findViewById(R.id.private_space_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) space.findViewById(R.id.pri_chat_record_listview);
				return list != null && list.getAdapter() != null && rowsOf(list).getCount() == 2;
			}
		});
		ListView list = (ListView) space.findViewById(R.id.pri_chat_record_listview);
		View item = rowsOf(list).getView(1, null, list);
		assertEquals("Meet at nine", ((TextView) item.findViewById(R.id.pri_msg_in_content_tv)).getText().toString());
		// The speak filter matches nothing here, so the list gives way to the empty image and the
		// title changes. Choosing the all filter afterwards brings the two rows back.
		choose(space, R.id.function_pri_speak_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return space.findViewById(R.id.pri_space_empty_iv).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(space.getString(R.string.pri_zoon_pop_title_clo_speak), text(space, R.id.whisper_mainactivity_top_center_tv));
		choose(space, R.id.function_all_tv);
		final ListView shown = list;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowsOf(shown).getCount() == 2;
			}
		});

		// The right title button enters edit mode, which shows the check boxes. Checking the
		// message and deleting it must empty both the collection store and the list.
		space.findViewById(R.id.top_layout_right_view).performClick();
		item = rowsOf(list).getView(1, null, list);
		assertEquals(View.VISIBLE, item.findViewById(R.id.pri_msg_in_checkBox).getVisibility());
		item.findViewById(R.id.pri_msg_in_checkBox).performClick();
		space.findViewById(R.id.pri_space_del_layout).performClick();
		// The day's divider goes with its only message.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DaoFactory.getCollectionMessageDao().getCollectionMessages(0, null, true).isEmpty()
						&& rowsOf(shown).getCount() == 0;
			}
		});
	}

	@Test
	public void privatePhotosAreGroupedByDayAndDeleted() throws Exception {
		long now = System.currentTimeMillis();
		// Two photo items, one now and one 3*24*3600*1000 = 259200000 ms (three days) earlier, so
		// they fall on different days.
		ServerFixture.call("collects", "sessionkey", session(), "collects",
				"{\"items\":[" + photo("p1", now) + "," + photo("p2", now - 3 * 24 * 3600 * 1000L) + "]}");
		final PrivateSpaceActivity space = Robolectric.setupActivity(PrivateSpaceActivity.class);
		space.findViewById(R.id.private_space_layout).performClick();
		// Before any filter is chosen, the space list holds four rows for the two items.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView items = (ListView) space.findViewById(R.id.pri_chat_record_listview);
				return items != null && items.getAdapter() != null && rowsOf(items).getCount() == 4;
			}
		});
		choose(space, R.id.function_pri_photo_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView days = (ListView) space.findViewById(R.id.pri_photo_listview);
				return days != null && rowsOf(days).getCount() == 4;
			}
		});
		ListView days = (ListView) space.findViewById(R.id.pri_photo_listview);
		// Row 1 of the photo list must carry today's date as yyyy-MM-dd in the default locale.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(now));
		assertEquals(today, ((TextView) rowsOf(days).getView(1, null, days).findViewById(R.id.pri_photo_time_line)).getText()
				.toString());

		space.findViewById(R.id.top_layout_right_view).performClick();
		// With edit mode on, the first photo in the older day's grid (row 2) is checked.
		final GridView older = (GridView) rowsOf(days).getView(2, null, days).findViewById(R.id.pri_photo_lv_item_gv);
		older.getAdapter().getView(0, null, older).findViewById(R.id.pri_photo_gv_item_checkBox).performClick();
		// the day scrolls out of sight and back before the delete
		rowsOf(days).getView(2, null, days);
		// After the delete, the older day's grid must be empty, and the server must keep just one
		// item of collecttype "1".
		space.findViewById(R.id.pri_photo_del_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return older.getAdapter().getCount() == 0;
			}
		});
		assertEquals(1, ((List<?>) ServerFixture.call("getCollects", "sessionkey", session(), "collecttype", "1")
				.get("items")).size());
	}

	@Test
	public void photosOfTheNextPageJoinTheDayAlreadyShown() throws Exception {
		StringBuilder items = new StringBuilder();
		// Twelve photos one minute apart, counting back from noon to 11:49, so all fall on today.
		for (int i = 0; i < 12; i++) {
			items.append(i == 0 ? "" : ",").append(photo("p" + i, noon() - i * 60000L));
		}
		ServerFixture.call("collects", "sessionkey", session(), "collects", "{\"items\":[" + items + "]}");
		final ListView days = photoList();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowsOf(days).getCount() == 2;
			}
		});
		// The first page shows only ten of them in the day's grid.
		assertEquals(10, ((GridView) rowsOf(days).getView(0, null, days).findViewById(R.id.pri_photo_lv_item_gv))
				.getAdapter().getCount());
		// Clicking the list footer loads the next page. Its two photos must join today's existing
		// group, giving 12 images while the row count stays at 2.
		days.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((PrivatePhotoFragment.GridViewItemVo) rowsOf(days).getItem(0)).getImgs().size() == 12;
			}
		});
		assertEquals(2, rowsOf(days).getCount());
		assertEquals(12, ((GridView) rowsOf(days).getView(0, null, days).findViewById(R.id.pri_photo_lv_item_gv))
				.getAdapter().getCount());
	}

	@Test
	public void allPhotosChosenInOneDayAreDeleted() throws Exception {
		ServerFixture.call("collects", "sessionkey", session(), "collects",
				"{\"items\":[" + photo("p1", noon()) + "," + photo("p2", noon() - 60000L) + "]}");
		final ListView days = photoList();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowsOf(days).getCount() == 2;
			}
		});
		days.getRootView().findViewById(R.id.top_layout_right_view).performClick();
		final GridView day = (GridView) rowsOf(days).getView(0, null, days).findViewById(R.id.pri_photo_lv_item_gv);
		day.getAdapter().getView(0, null, day).findViewById(R.id.pri_photo_gv_item_checkBox).performClick();
		day.getAdapter().getView(1, null, day).findViewById(R.id.pri_photo_gv_item_checkBox).performClick();
		days.getRootView().findViewById(R.id.pri_photo_del_tv).performClick();
		// Waiting for the count to drop below 2 catches any change. The assert that follows then
		// requires both checked photos to be gone, not just one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return day.getAdapter().getCount() < 2;
			}
		});
		assertEquals(0, day.getAdapter().getCount());
	}

	@Test
	public void deleteOnAnEmptyAlbumHidesTheLoadingBar() throws Exception {
		final ListView days = photoList();
		// The loading bar sits beside the list in its parent view, and the test first waits for
		// the initial load to hide it.
		final View loading = ((View) days.getParent()).findViewById(R.id.loadBar);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
		// Deleting with nothing chosen in an empty album must still show the bar and then hide it
		// again.
		days.getRootView().findViewById(R.id.top_layout_right_view).performClick();
		days.getRootView().findViewById(R.id.pri_photo_del_tv).performClick();
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void aFilterChosenOnThePhotosGoesBackToTheSpaceList() throws Exception {
		final PrivateSpaceActivity space = Robolectric.setupActivity(PrivateSpaceActivity.class);
		space.findViewById(R.id.private_space_layout).performClick();
		choose(space, R.id.function_pri_photo_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return space.findViewById(R.id.pri_photo_listview) != null;
			}
		});
		// Choosing all while photos are shown must replace the photo list with the chat record
		// list and reset the title to pri_space_all.
		choose(space, R.id.function_all_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return space.findViewById(R.id.pri_photo_listview) == null
						&& space.findViewById(R.id.pri_chat_record_listview) != null;
			}
		});
		assertEquals(space.getString(R.string.pri_space_all), text(space, R.id.whisper_mainactivity_top_center_tv));
	}

	/** A photo kept in the private space on another phone (a getCollects item). */
	private String photo(String name, long time) {
		// Builds the item as JSON by string concatenation, so name must need no escaping. The
		// image URL points at the fixture server's /pics path, and the sender is the logged-in
		// user.
		return "{\"localid\":\"" + name + "\",\"collecttype\":\"1\",\"msgtype\":\"2\",\"imgbig\":\""
				+ ServerFixture.server.getBaseUrl() + "/pics/" + name + ".png\",\"collecttime\":" + time
				+ ",\"messagetime\":" + time + ",\"fromid\":\"" + UserInfoUtil.getUserId(context) + "\"}";
	}

	/** Opens the private space's photos. */
	private static ListView photoList() throws Exception {
		// The photo list exists only after the photo filter is chosen, so the helper waits for it
		// before returning.
		final PrivateSpaceActivity space = Robolectric.setupActivity(PrivateSpaceActivity.class);
		space.findViewById(R.id.private_space_layout).performClick();
		choose(space, R.id.function_pri_photo_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return space.findViewById(R.id.pri_photo_listview) != null;
			}
		});
		return (ListView) space.findViewById(R.id.pri_photo_listview);
	}

	/** Noon today, so photos a few minutes apart fall on one day. */
	private static long noon() {
		// Only the hour and minute are set, so seconds and milliseconds keep their current values.
		// Times a few minutes earlier still fall on today.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 12);
		day.set(Calendar.MINUTE, 0);
		return day.getTimeInMillis();
	}

	/** Opens the filter menu under the private space's title and picks an entry. */
	private static void choose(PrivateSpaceActivity space, int entry) {
		space.findViewById(R.id.top_layout_center_view).performClick();
		// The filter menu is a popup, reached through the application's most recently shown popup
		// window.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(entry).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A friend of the logged-in user on the server, kept in the private space when close. */
	private String friend(String nick, boolean close) throws Exception {
		// Turns a fresh number from the shared counter into a user id, gives it a nickname and
		// adds it as the logged-in user's friend. Close friends are also added as private friends
		// with type "0".
		String id = ServerFixture.verifiedNumber("13900006" + (100 + sUsers++));
		ServerFixture.call("registerUserInfo", "userid", id, "nickname", nick);
		ServerFixture.call("addFriend", "sessionkey", session(), "frdid", id);
		if (close) {
			ServerFixture.call("addPrivateFriend", "sessionkey", session(), "frdid", id, "type", "0");
		}
		return id;
	}

	private String session() {
		return (String) me.get("sessionKey");
	}

	/** The private-box password the server keeps for the logged-in user. */
	private Object serverBoxPassword() throws Exception {
		// Reads privateboxpw from the reply to a setPassword call that sends the login password
		// secret12 unchanged, the same one logIn used.
		return ServerFixture.call("setPassword", "sessionkey", session(), "userid", UserInfoUtil.getUserId(context),
				"password", "secret12").get("privateboxpw");
	}

	private static String md5(String text) throws Exception {
		// BigInteger(1, ...) treats the digest as positive, and %032x pads it to 32 lower-case hex
		// digits, so a digest that starts with a zero byte keeps its leading zeros.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text of the dialog the screen opened last. */
	private static String dialogText(Activity screen) {
		// Dialogs here are screens started with a DialogInfo extra. This takes the next started
		// intent, consuming it, and returns the dialog's content.
		return ((AlertDialogManager.DialogInfo) shadowOf(screen).getNextStartedActivity()
				.getSerializableExtra(AlertDialogManager.DialogInfo.DIALOG_INFO)).content;
	}

	private static ListAdapter rowsOf(ListView list) {
		ListAdapter rows = list.getAdapter();
		// Unwraps a HeaderViewListAdapter so that counts and positions refer to data rows only,
		// without headers or footers.
		return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
	}

	private static void confirm(Activity screen) {
		FriendJobsTest.confirm(screen);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls through ServerFixture until the condition returns true.
		ServerFixture.waitFor(condition);
	}
}
