/*
 * Exercises ChatRecordDao from DaoFactory with the current user id set to "1". Each insert starts
 * with conversation id -1, and every later insert feeds back the id returned by the one before, so
 * all records land in one conversation. The conversation reads its newest 20 records, oldest
 * first; requestChatRecordPage and hasMoreChatRecord page back from a record's date. The tests
 * also check the conversation summary that the list shows.
 */
package com.alrerex.mobile.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.Conversation.MsgItem;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatRecordDaoTest {

	@Test
	public void savedRecordsAreReadBackPageByPage() {
		// The current user id is set to the same "1" that the records carry as their userId.
		UserInfoUtil.setUserId(Application.getContext(), "1");
		ChatRecordDao dao = DaoFactory.getChatRecordDao();
		// -1 makes the first insert create the conversation; the returned item carries the new id.
		long conversationId = -1;
		for (int i = 0; i < 25; i++) {
			MsgItem item = new MsgItem();
			item.setConversionId(conversationId);
			item.setUserId("1");
			item.setRecipienttUId("77");
			item.setType(i == 24 ? MsgType.IMAGE_TEXT : MsgType.TEXT);
			item.setContent("m" + i);
			// Dates are one second apart: m0 is at 1400000000000 and m24 at 1400000024000, so date
			// order matches index order.
			item.setDate(String.valueOf(1400000000000L + i * 1000));
			item.setPackageId("p" + i);
			item.setSentState(MsgItem.SENT_STATE_PENDING);
			conversationId = dao.insertCharRecord(item).getConversionId();
		}
		assertEquals(conversationId, dao.getConversationIdByFriendId("77"));

		List<MsgItem> page = dao.getConversation(conversationId).getMsgItems();
		// 25 records in pages of 20 give m5 to m24 first, with m24 last as the newest.
		assertEquals(20, page.size());
		assertEquals("m5", page.get(0).getContent());
		assertEquals("p24", page.get(19).getPackageId());
		assertEquals(MsgType.IMAGE_TEXT, page.get(19).getType());
		// Records m0 to m4 lie before m5's date, so there is more to load.
		assertTrue(dao.hasMoreChatRecord(conversationId, page.get(0).getDate()));

		List<MsgItem> older = dao.requestChatRecordPage(conversationId, page.get(0).getDate());
		// The older page holds the remaining five, m0 to m4, and nothing is left before m0.
		assertEquals(5, older.size());
		assertEquals("m0", older.get(0).getContent());
		assertFalse(dao.hasMoreChatRecord(conversationId, older.get(0).getDate()));

		// The summary snippet is the latest message, m24; the PRIVATE list is empty because this
		// conversation is NORMAL.
		Conversation summary = dao.getConversationsSummary(-1, Conversation.ConversationType.NORMAL).get(0);
		assertEquals("77", summary.getRecipentUid());
		assertEquals("m24", summary.getSnippet());
		assertEquals(MsgItem.NORMAL, summary.getMsgStatus());
		assertTrue(dao.getConversationsSummary(-1, Conversation.ConversationType.PRIVATE).isEmpty());
	}

	@Test
	public void aMessageAtTheTimeOfACallIsSavedToo() {
		UserInfoUtil.setUserId(Application.getContext(), "1");
		ChatRecordDao dao = DaoFactory.getChatRecordDao();
		long conversationId = -1;
		// A call record and a text share the same date and content and differ only in their
		// package ids, and both must be kept, giving a count of 2.
		for (MsgType type : new MsgType[] { MsgType.DIALED_CALL, MsgType.TEXT }) {
			MsgItem item = new MsgItem();
			item.setConversionId(conversationId);
			item.setUserId("1");
			item.setRecipienttUId("66");
			item.setType(type);
			item.setContent("65");
			item.setDate("1400000000000");
			item.setPackageId("c" + type.ordinal());
			conversationId = dao.insertCharRecord(item).getConversionId();
		}
		assertEquals(2, dao.getConversation(conversationId).getMsgItems().size());
	}

	@Test
	public void deletingTheLastRecordClearsTheConversationSummary() {
		UserInfoUtil.setUserId(Application.getContext(), "1");
		ChatRecordDao dao = DaoFactory.getChatRecordDao();
		MsgItem item = new MsgItem();
		item.setConversionId(-1);
		item.setUserId("1");
		item.setRecipienttUId("55");
		item.setType(MsgType.DIALED_CALL);
		item.setContent("65");
		item.setDate("1400000000000");
		item.setPackageId("d1");
		item = dao.insertCharRecord(item);
		// This deletes the conversation's only record, so its summary has no message left to show.
		dao.deleteOneChatRecord(item.getConversionId(), item.getMsgItemId());

		Conversation summary = dao.getConversationsSummary(-1, Conversation.ConversationType.NORMAL).get(0);
		assertEquals("55", summary.getRecipentUid());
		// The summary stays for recipient 55, with an empty snippet.
		assertEquals("", summary.getSnippet());
		// A call type would make the conversation list read the empty snippet as a duration.
		assertEquals(MsgType.TEXT, summary.getCurrentMsgType());
	}

	@Test
	public void aReceiptSettlesOnlyItsRecordAndLeavingSettlesTheRestAsFailed() {
		UserInfoUtil.setUserId(Application.getContext(), "1");
		ChatRecordDao dao = DaoFactory.getChatRecordDao();
		long conversationId = -1;
		for (int i = 1; i <= 2; i++) {
			MsgItem item = new MsgItem();
			item.setConversionId(conversationId);
			item.setUserId("1");
			item.setRecipienttUId("88");
			item.setType(MsgType.TEXT);
			item.setDate(String.valueOf(1400000000000L + i));
			item.setPackageId("r" + i);
			item.setSentState(MsgItem.SENT_STATE_PENDING);
			conversationId = dao.insertCharRecord(item).getConversionId();
		}
		// A receipt for r1 only marks that record successful.
		dao.updateChatRecordSentStatus("r1", true);
		// Passing false settles every record still pending as failed, while r1 keeps its success;
		// items come back by date, r1 first.
		dao.updateConversationSentStatus(conversationId, false);

		List<MsgItem> items = dao.getConversation(conversationId).getMsgItems();
		assertEquals(MsgItem.SENT_STATE_SUCCESS, items.get(0).getSentState());
		assertEquals(MsgItem.SENT_STATE_FAILED, items.get(1).getSentState());
	}
}
