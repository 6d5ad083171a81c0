/*
 * Walks one friend through blocking, unblocking and a pushed ban status, and checks that the
 * friend table and the black list table agree at each step. The ban status takes three values
 * here: "10" after blocking, "00" after unblocking and "01" from the push. The black list lists
 * the friend only in the "10" case.
 */
package com.alrerex.mobile.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.BlackListDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;
import com.alrerex.mobile.dataprovider.xmpp.Message;
import com.alrerex.mobile.dataprovider.xmpp.android.VICPushMessageNotifyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlackListDaoTest {

	@Test
	public void aBlockedFriendIsListedUntilUnblocked() {
		FriendDao friendDao = DaoFactory.getFriendDao();
		BlackListDao blackListDao = DaoFactory.getBlackListDao();
		FriendVO friend = new FriendVO();
		friend.setUserid("51");
		friend.setNickname("Bob");
		friend.setRelationStatus("1");
		// The friend row must exist first, so the ban status updates have a row to change.
		friendDao.addFriend(friend);

		// As the friend list blocks a friend (LxFriendFragment) and the shield list unblocks one.
		BlackListModel model = new BlackListModel();
		model.setFrdId("51");
		model.setNickName("Bob");
		model.setBanStatus("10");
		model.setOpTime("1");
		assertTrue(blackListDao.addFriToBlackList(model));
		// Blocking takes two writes: the black list read by getBlackListData and the friend row
		// read by getFriendInfo.
		friendDao.updateFriendBlankStatus(model, true);
		assertEquals("Bob", blackListDao.getBlackListData().get(0).getNickName());
		assertEquals("10", friendDao.getFriendInfo("51").getBanStatus());

		// The same model with false unblocks, and both tables end at "00".
		assertTrue(friendDao.updateFriendBlankStatus(model, false));
		assertTrue(blackListDao.getBlackListData().isEmpty());
		assertEquals("00", blackListDao.getFrdBanStatus("51"));
		assertEquals("00", friendDao.getFriendInfo("51").getBanStatus());

		// The friend blocking the user is kept, but does not list the friend.
		Message push = new Message();
		// The push body is JSON naming the blacklistStatus method, the friend id and the new ban
		// status.
		push.setBody("{\"method\":\"blacklistStatus\",\"frdId\":\"51\",\"banStatus\":\"01\"}");
		VICPushMessageNotifyManager.parseNormalNotification(push);
		assertEquals("01", blackListDao.getFrdBanStatus("51"));
		assertTrue(blackListDao.getBlackListData().isEmpty());
	}
}
