/*
 * Checks that FriendDao stores and looks up friends. An updateFriend push parsed by
 * VICPushMessageNotifyManager rewrites the stored friend and reports it to a registered change
 * listener. Relation status "1" puts a friend in getOwnFriends and "0" in getRequestFriend, as the
 * final checks show.
 */
package com.alrerex.mobile.dataprovider;

import static org.junit.Assert.assertEquals;

import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.xmpp.Message;
import com.alrerex.mobile.dataprovider.xmpp.android.VICPushMessageNotifyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendDaoTest {

	@Test
	public void aFriendIsSavedUpdatedByAPushAndListed() {
		FriendDao dao = DaoFactory.getFriendDao();
		// Ann is an accepted friend and Requester a pending request; the last checks depend on
		// this split.
		dao.addFriend(friend("42", "Ann", "1"));
		dao.addFriend(friend("43", "Requester", "0"));
		assertEquals("Ann", dao.getFriendInfo("42").getNickname());

		// Only onFriendInfoChanged records anything: one nickname per reported change.
		final List<String> heard = new ArrayList<String>();
		FriendDao.OnFriendInfoChangedListener listener = new FriendDao.OnFriendInfoChangedListener() {
			public void onChange() {
			}

			public void onFriendInfoChanged(FriendVO friendVO) {
				heard.add(friendVO.getNickname());
			}

			public void onPrivateStatusChange() {
			}
		};
		// The listener is registered only around the parse, so any later change elsewhere cannot
		// add to the list.
		dao.setOnFriendsChangeList(listener);
		Message push = new Message();
		// The method field selects the update, userid picks the stored friend 42, and nickname
		// carries the new value.
		push.setBody("{\"method\":\"updateFriend\",\"userid\":\"42\",\"nickname\":\"Anna\",\"sex\":1}");
		VICPushMessageNotifyManager.parseNormalNotification(push);
		dao.removeOnFriendsChangeList(listener);

		// Exactly one change was reported, carrying the new nickname rather than the stored one.
		assertEquals("[Anna]", heard.toString());
		assertEquals("Anna", dao.getFriendInfo("42").getNickname());
		List<FriendVO> friends = dao.getOwnFriends();
		// Only Ann/Anna counts as an own friend; the request row is kept out of this list.
		assertEquals(1, friends.size());
		assertEquals("Anna", friends.get(0).getNickname());
		assertEquals("Requester", dao.getRequestFriend().get(0).getNickname());
	}

	private static FriendVO friend(String id, String nickname, String relation) {
		FriendVO friend = new FriendVO();
		friend.setUserid(id);
		friend.setNickname(nickname);
		friend.setRelationStatus(relation);
		return friend;
	}
}
