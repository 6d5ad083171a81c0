/*
 * Saves a club, a notice and a comment through DbService's greenDAO DAOs, and reads them back from
 * the database. The first test links club, message and comment, then marks notices read. It
 * empties the session cache, then queries by club id and read status and follows the relations
 * back to the club, the comments and the club's message list. The second test checks that
 * clearAllTable removes a saved club.
 */
package com.alrerex.mobile.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubComment;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.ClubMessageDao;
import com.alrerex.mobile.dataprovider.db.DaoSession;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClubMessageDbTest {

	@Test
	public void aClubMessageIsStoredAndReadByGreenDao() {
		DbService service = DbService.getInstance();
		Club club = new Club();
		club.setHostId(7);
		club.setHostName("Hikers");
		// The club is saved before anything refers to it; the query below filters on club.getId(),
		// so this save has to give the club its key.
		service.saveChat(club);

		ClubMessage notice = new ClubMessage();
		notice.setClub(club);
		notice.setAction(ClubMessageUtil.Action_Type_Notification);
		// The notice starts unread, and the query filters on Status_Message_Read. The one row
		// found below is found only because updateReadStatus changed this value.
		notice.setIsRead("0");
		notice.setContext("Meet at nine");
		notice.setUpdateTime("100");
		service.saveMessage(notice);
		ClubComment comment = new ClubComment();
		comment.setClubMessage(notice);
		comment.setComment("I come");
		service.saveComment(comment);

		// Marks the unread notices read through a raw query on the column names.
		ClubMessageUtil.updateReadStatus();
		// Entities are read from the database again, not taken from the session's identity scope.
		((DaoSession) service.getClubDao().getSession()).clear();

		// Both where conditions must hold for a row to match. The descending UpdateTime order only
		// matters once a club has several read messages.
		List<ClubMessage> read = service.getClubMessageDao().queryBuilder()
				.where(ClubMessageDao.Properties.ClubId.eq(club.getId()),
						ClubMessageDao.Properties.IsRead.eq(ClubMessageUtil.Status_Message_Read))
				.orderDesc(ClubMessageDao.Properties.UpdateTime).list();
		assertEquals(1, read.size());
		assertEquals("Meet at nine", read.get(0).getContext());
		// With the session cleared, getClub and getComment load the related rows from the tables,
		// so these checks prove the foreign keys were stored.
		assertEquals("Hikers", read.get(0).getClub().getHostName());
		assertEquals("I come", read.get(0).getComment().get(0).getComment());
		assertEquals(1, service.getClubDao().load(club.getId()).getMessage().size());
	}

	@Test
	public void clearingAllTablesForgetsTheStoredClubs() {
		DbService service = DbService.getInstance();
		Club club = new Club();
		club.setHostId(8);
		club.setHostName("Anglers");
		service.saveChat(club);

		service.clearAllTable();
		// load gives null for a key with no row, so clearAllTable must have emptied the club
		// table.
		assertNull(service.getClubDao().load(club.getId()));
	}
}
