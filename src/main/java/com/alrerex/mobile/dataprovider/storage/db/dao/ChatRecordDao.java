/*
 * Keeps chat messages and per-friend conversation summaries in two SQLite tables, conversion_table
 * and chat_record_table, whose layouts are defined by the nested ConversationModel and
 * ChatRecordModel classes. Most public methods open the database through AbstractDAO, run their
 * queries or changes, and close it in a finally block, while private helpers such as
 * updateConversation, getConversationId and isContainCallItem expect the caller to have it open
 * already. Any change to records that can alter a summary is followed by updateConversation, which
 * rebuilds the conversation row's unread count, snippet, date and type from its records. Cursor
 * rows become Conversation and MsgItem objects by column position, and most failures are logged
 * and turned into an empty, -1 or default result.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.storage.db.model.FriendModel;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天记录数据操作类
 *
 */
public class ChatRecordDao extends AbstractDAO {

    /** Records per page of a conversation. */
    private static final int PAGE_SIZE = 20;

    /**
     * Hands the context to AbstractDAO; createConversation later reads the current user id through
     * mContext.
     */
    public ChatRecordDao(Context mContext) {
        super(mContext);
    }

    /**
     * 初始化所有会话概览
     */
    public synchronized List<Conversation> getConversationsSummary(long uId,
                                                                   Conversation.ConversationType type) {
        // Only conversations with _id greater than uId are returned, newest date first; pass a
        // value below every id to get them all. PRIVATE keeps the conversations with friends of
        // the private space, NORMAL the others.
        List<Conversation> mConversations = new ArrayList<Conversation>();
        try {
            // A readable open is enough because this method only queries; closeDB in the finally
            // block runs on every path, including a DaoException.
            openReadableDB();
            StringBuilder searchSql = new StringBuilder();
            // uId is appended as a plain number, so uId -1 yields "where _id > -1 order by date
            // desc".
            searchSql.append("select * from ").append(ConversationModel.TABLE_NAME)
                    .append(" where ").append(ConversationModel.COLUMN_NAME[ConversationModel.ID])
                    .append(" > ").append(uId).append(" order by ")
                    .append(ConversationModel.COLUMN_NAME[ConversationModel.DATE]).append(" desc");
            Cursor cursor = query(searchSql.toString());
            if (checkCursorAvaible(cursor)) {
                // Each conversation row is turned into a Conversation, and one extra friend query
                // runs per row with a non-empty recipient.
                while (cursor.moveToNext()) {
                    Conversation conversion = builderConversationVO(cursor);
                    // A conversation with an empty or null recipient skips the friend lookup and
                    // keeps whatever friend model a new Conversation has.
                    if (!TextUtils.isEmpty(conversion.recipentUid)) {
                        StringBuilder sql = new StringBuilder();
                        // Looks up the friend by column 1 of friend_table. Only the first matching
                        // row is used, and a conversation without a match gets no friend model.
                        sql.append("select * from ").append("friend_table")
                                .append(" where ")
                                .append(FriendModel.COLUMN_NAME[1])
                                .append(" = ").append(toSqlLiteral(conversion.recipentUid));
                        Cursor cursorFriend = query(sql.toString());
                        if (checkCursorAvaible(cursorFriend)) {
                            // The friend cursor is moved onto its first row before
                            // FriendDao.createFriendModel reads from it.
                            cursorFriend.moveToFirst();
                            FriendResultVO.FriendVO friend = FriendDao.createFriendModel(cursorFriend);
                            conversion.setFriendModel(friend);
                        }
                        // Each friend cursor is closed inside the loop, so no cursor stays open
                        // per conversation.
                        if (cursorFriend != null) {
                            cursorFriend.close();
                        }
                    }
                    // isFrdPrivate receives whatever friend model the conversation holds,
                    // including one that was never set above. The comparison keeps a conversation
                    // only when its private flag equals whether PRIVATE was requested: a
                    // non-private friend with type NORMAL gives false == false and is kept, with
                    // type PRIVATE it gives false == true and is dropped.
                    boolean isPrivate = PrivateSettingUtils.isFrdPrivate(conversion.getFriendModel());
                    if (isPrivate == (type == Conversation.ConversationType.PRIVATE)) {
                        mConversations.add(conversion);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (DaoException e) {
            // A DaoException ends the loop early; the conversations already collected are still
            // returned.
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        return mConversations;
    }

    /**
     * 刷新新增未读信息数量
     */
    public synchronized List<Conversation> getConversationsSummaryByUnreadMessage(long uId) {
        // Unlike getConversationsSummary there is no private-space filter here, so conversations
        // with private friends are included as well.
        List<Conversation> mConversations = new ArrayList<Conversation>();
        try {
            openReadableDB();
            StringBuilder searchSql = new StringBuilder();
            // Same as getConversationsSummary, limited to conversations whose message_count, the
            // unread count kept by updateConversation, is above zero.
            searchSql.append("select * from ").append(ConversationModel.TABLE_NAME).
                    append(" where ").append(ConversationModel.COLUMN_NAME[ConversationModel.ID])
                    .append(" > ").append(uId).append(" and ")
                    .append(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_COUNT])
                    .append(" > ").append(0)
                    .append(" order by ").append(ConversationModel.COLUMN_NAME[ConversationModel.DATE]).append(" desc");
            Cursor cursor = query(searchSql.toString());
            if (checkCursorAvaible(cursor)) {
                while (cursor.moveToNext()) {
                    Conversation conversion = builderConversationVO(cursor);
                    if (!TextUtils.isEmpty(conversion.recipentUid)) {
                        StringBuilder sql = new StringBuilder();
                        // Same first-match friend lookup as getConversationsSummary, with the
                        // recipient id quoted through toSqlLiteral.
                        sql.append("select * from ").append("friend_table")
                                .append(" where ")
                                .append(FriendModel.COLUMN_NAME[1])
                                .append(" = ").append(toSqlLiteral(conversion.recipentUid));
                        Cursor cursorFriend = query(sql.toString());
                        if (checkCursorAvaible(cursorFriend)) {
                            cursorFriend.moveToFirst();
                            FriendResultVO.FriendVO friend = FriendDao.createFriendModel(cursorFriend);
                            conversion.setFriendModel(friend);
                        }
                        if (cursorFriend != null) {
                            cursorFriend.close();
                        }
                    }
                    // Every row of the unread query is kept, since this method takes no
                    // conversation type.
                    mConversations.add(conversion);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (DaoException e) {
            // On a DaoException the conversations gathered before it are returned.
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        return mConversations;
    }

    /**
     * 根据好友id 返回conversation Id
     */
    public synchronized long getConversationIdByFriendId(String statusUId) {
        Cursor cursorConveration = null;
        // Stays -1 when no conversation matches the id or when an exception is caught.
        long statusConversationId = -1;
        try {
            // This method opens the database itself, unlike getConversationId, which needs it open
            // already.
            openWritableDB();
            StringBuilder searchConverationSql = new StringBuilder();
            // recipent_uids holds the other party's id, as written by createConversation and
            // createEmptyConversion, so a friend id finds that friend's conversation.
            searchConverationSql.append("select * from ").append(ConversationModel.TABLE_NAME)
                    .append(" where ")
                    .append(ConversationModel.COLUMN_NAME[ConversationModel.RECIPIENT_UIDS])
                    .append(" = ")
                    .append(toSqlLiteral(statusUId));
            cursorConveration = query(searchConverationSql.toString());
            if (checkCursorAvaible(cursorConveration)) {
                // When several rows share the recipient, only the first one returned is used.
                cursorConveration.moveToFirst();
                Conversation conversation = builderConversationVO(cursorConveration);
                statusConversationId = conversation.getConversationId();
            }

        } catch (Exception e) {
            // Catches every Exception, not only DaoException, so any failure leaves the result at
            // -1.
            LxLog.d(TAG, e.toString());
        } finally {
            if (cursorConveration != null) {
                cursorConveration.close();
            }
            closeDB();
        }
        return statusConversationId;
    }

    /**
     * 根据好友id 返回conversation Id
     */
    private long getConversationId(String statusUId) {
        // The caller must have the database open. Reads column 0, the _id. Exceptions reach the
        // caller.
        Cursor cursorConveration = null;
        long statusConversationId = -1;
        try {
            StringBuilder searchConverationSql = new StringBuilder();
            searchConverationSql.append("select * from ").append(ConversationModel.TABLE_NAME)
                    .append(" where ")
                    .append(ConversationModel.COLUMN_NAME[ConversationModel.RECIPIENT_UIDS])
                    .append(" = ")
                    .append(toSqlLiteral(statusUId));
            cursorConveration = query(searchConverationSql.toString());
            if (checkCursorAvaible(cursorConveration)) {
                cursorConveration.moveToFirst();
                // Reads _id directly instead of building a whole Conversation.
                statusConversationId = cursorConveration.getLong(0);
            }

        } finally {
            // Only the cursor is closed here; the database stays open because the caller owns that
            // connection.
            if (cursorConveration != null) {
                cursorConveration.close();
            }
        }
        return statusConversationId;
    }

    /**
     * 根据会话id查询出整个会话 包括所有的聊天记录
     */
    public synchronized Conversation getConversation(long conversationid) {
        // Stays null when no conversation has this id; msgItems are set only when the record query
        // returns a usable cursor.
        Conversation conversation = null;
        Cursor cursorConveration = null;
        Cursor cursorChatRecord = null;
        try {
            // A readable open covers both the conversation query and the record query below.
            openReadableDB();
            StringBuilder searchConverationSql = new StringBuilder();
            StringBuilder searchRecordSql = new StringBuilder();
            // conversationid is appended as a plain number into the where clause.
            searchConverationSql.append("select * from ").append(ConversationModel.TABLE_NAME)
                    .append(" where ")
                    .append(ConversationModel.COLUMN_NAME[ConversationModel.ID])
                    .append(" = ")
                    .append(conversationid);
            cursorConveration = query(searchConverationSql.toString());
            if (checkCursorAvaible(cursorConveration)) {
                cursorConveration.moveToFirst();
                conversation = builderConversationVO(cursorConveration);
                // The newest page of records, by the text ordering of record_time; the list is
                // turned oldest first below. Older pages come from requestChatRecordPage.
                searchRecordSql.append("select * from ").append(ChatRecordModel.TABLE_NAME)
                        .append(" where ")
                        .append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
                        .append(" = ").append(conversationid).append(" order by ")
                        .append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME]).append(" desc")
                        .append(" limit ").append(PAGE_SIZE);
                // With PAGE_SIZE 20, at most twenty records are loaded here.
                cursorChatRecord = query(searchRecordSql.toString());
                if (checkCursorAvaible(cursorChatRecord)) {
                    List<Conversation.MsgItem> mItems = new ArrayList<Conversation.MsgItem>();
                    while (cursorChatRecord.moveToNext()) {
                        Conversation.MsgItem msgItem = builderMsgItemVO(cursorChatRecord);
                        mItems.add(msgItem);
                    }
                    // The query yields newest first. Example: with records r1 to r25 in time
                    // order, the query returns r25 down to r6, and reversing gives r6 to r25; r1
                    // to r5 come from requestChatRecordPage called with the time of r6.
                    Collections.reverse(mItems);
                    conversation.setMsgItems(mItems);
                }
            }
        } catch (DaoException e) {
            // A DaoException after the conversation row was read returns that conversation without
            // msgItems.
            LxLog.d(TAG, e.toString());
        } finally {
            // Both cursors are closed in finally, whichever of them was actually created.
            if (cursorConveration != null) {
                cursorConveration.close();
            }
            if (cursorChatRecord != null) {
                cursorChatRecord.close();
            }
            closeDB();
        }
        return conversation;
    }

    /**
     * 插入一条聊天记录
     */
    public synchronized Conversation.MsgItem insertCharRecord(Conversation.MsgItem msgItem) {
        long msgItemId;
        long conversationId;
        try {
            // One writable open covers createConversation, insertMsgItem and updateConversation,
            // all of which rely on it being open.
            openWritableDB();
            // A negative conversionId means no conversation exists yet. The conversation row is
            // created first and its id copied onto the item, so the inserted record points at it.
            if (msgItem.conversionId < 0) {
                // createConversation returns the row id from insert, which becomes the
                // conversation id.
                conversationId = createConversation(msgItem);
                // msgItemId holds the conversation id here only for the log line below.
                msgItemId = conversationId;
                msgItem.conversionId = conversationId;
                // insertMsgItem writes conversionId into the record and uses it in the call
                // duplicate check, so it must be set before this call.
                long insertedId = insertMsgItem(msgItem);
                msgItem.msgItemId = insertedId;
            } else {
                // An existing conversation only needs the record inserted; the conversation row is
                // refreshed below.
                msgItemId = insertMsgItem(msgItem);
                conversationId = msgItem.conversionId;
                msgItem.msgItemId = msgItemId;
                msgItem.conversionId = conversationId;
            }


            LxLog.d("PopupWindow", "insertCharRecord  id:" + msgItemId + ",converationid:" + conversationId);

            // Recomputes count, snippet, date and type from the stored records, replacing the
            // message_count of 1 that createConversation wrote.
            updateConversation(conversationId);
        } catch (DaoException e) {
            // On a DaoException the item is returned with whatever ids had been set before the
            // failure.
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }

        // Sent after closeDB, and also when the insert threw a DaoException.
        Intent intent = new Intent("xmpp.qxun.org.insertCharRecord");
        Application.getContext().sendBroadcast(intent);
        // Returns the same object, with msgItemId -1 when insertMsgItem skipped a duplicate call
        // record.
        return msgItem;
    }


    /**
     * 根据conversationId 更新全部消息的阅读状态
     */
    public synchronized long updateConversionReadState(long conversionId,
                                                       boolean isRead) {
        // Stays -1 when a DaoException is caught.
        long updateRowid = -1;
        try {
            openWritableDB();
            // isRead is written as 1 or 0, which fits the read_state <= 0 test that the unread
            // counters use.
            ContentValues cv = new ContentValues();
            cv.put(
                    ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATE],
                    isRead ? 1 : 0);
            StringBuilder selections = new StringBuilder();
            // Audio and video records are left untouched, so their read state survives marking a
            // whole conversation read. Types are compared by ordinal, as they are stored.
            selections.append(
                    ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
                    .append("=  ").append(String.valueOf(conversionId))
                    .append(" and ")
                    .append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE])
                    .append(" <> ").append(MsgType.AUDIO.ordinal())
                    .append(" and ")
                    .append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE])
                    .append(" <> ").append(MsgType.VIDEO.ordinal());
            // The values are appended into the where clause itself, so no selection arguments are
            // passed.
            updateRowid = update(ChatRecordModel.TABLE_NAME, cv, selections.toString(), new String[0]);
            // Refreshes the conversation's unread count and read_status after the bulk change.
            updateConversation(conversionId);
            // Reached only when update did not throw; updateConversation catches its own
            // exceptions.
            GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        return updateRowid;
    }

    /**
     * 根据聊天消息的id更新发送状态
     */
    public synchronized long updateChatRecordSentStatus(String packageId, boolean isSucess) {
        long updateRowid = -1;
        // An empty package id is ignored and -1 is returned without opening the database.
        if (!TextUtils.isEmpty(packageId)) {
            try {
                openWritableDB();
                ContentValues cv = new ContentValues();
                // ContentValues stores the Boolean as 1 or 0 in SQLite.
                cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.IS_SUCESS], isSucess);
                // Every record with this package id is updated. No updateConversation call
                // follows, so the conversation row is not refreshed by this method.
                updateRowid = update(ChatRecordModel.TABLE_NAME, cv,
                        ChatRecordModel.COLUMN_NAME[ChatRecordModel.PACKAGE_ID] + "= ?",
                        new String[]{packageId});
            } catch (DaoException e) {
                LxLog.d(TAG, e.toString());
            } finally {
                closeDB();
            }
        }

        return updateRowid;
    }

    /**
     * 根据聊天消息的id更新阅读状态
     */
    public synchronized long updateChatRecordReadStatus(long conversionId, String packageId, boolean isRead) {
        // An empty package id returns -1 without opening the database.
        long updateRowid = -1;
        if (!TextUtils.isEmpty(packageId)) {
            try {
                openWritableDB();
                ContentValues cv = new ContentValues();
                cv.put(
                        ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATE],
                        isRead);
                // The record is found by package id alone, while conversionId is used only for the
                // summary refresh, so both must refer to the same conversation for the counts to
                // match.
                updateRowid = update(ChatRecordModel.TABLE_NAME, cv,
                        ChatRecordModel.COLUMN_NAME[ChatRecordModel.PACKAGE_ID] + "= ?",
                        new String[]{packageId});

                //更行conversation
                updateConversation(conversionId);
            } catch (DaoException e) {
                LxLog.d(TAG, e.toString());
            } finally {
                closeDB();
            }
        }

        return updateRowid;
    }

    /**
     * 刷新某个会话的未读消息数量
     */
    public synchronized boolean updateConversationStatus(long conversationuId) {
        // Stays -1 when updateConversation fails or rejects its count cursor, which makes the
        // method return false.
        long updateRowid = -1;
        Cursor cursorCount = null;
        Cursor cursorLast = null;
        try {
            openWritableDB();
            // updateConversation needs the database opened just above, since it neither opens nor
            // closes it.
            updateRowid = updateConversation(conversationuId);
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            if (cursorCount != null) {
                cursorCount.close();
            }
            if (cursorLast != null) {
                cursorLast.close();
            }
            closeDB();
        }
        // True only when the value from updateConversation is positive.
        return updateRowid > 0 ? true : false;
    }

    /**
     * 删除conversation
     */
    public synchronized boolean deleteConversation(long uId) {
        try {
            openWritableDB();
            // Deletes the conversation row, then its records. Returns true on every path,
            // including a caught DaoException.
            delete(ConversationModel.TABLE_NAME,
                    ConversationModel.COLUMN_NAME[ConversationModel.ID] + " = ?",
                    new String[]{String.valueOf(uId)});
            // Matching on conversion_id removes every record of the conversation together with its
            // row.
            delete(ChatRecordModel.TABLE_NAME,
                    ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID] + " = ?",
                    new String[]{String.valueOf(uId)});
            return true;
        } catch (DaoException e) {
            // A DaoException in the first delete skips the second, leaving the records in place.
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        return true;
    }

    /**
     * Deletes the conversation with this recipient id and its records, looking the conversation up
     * by recipient rather than by id.
     */
    public synchronized boolean deleteConversation(String csmrUid) {
        try {
            openWritableDB();
            // The id must be read before the conversation row is deleted; afterwards
            // getConversationId would find nothing and return -1.
            long conversationId = getConversationId(csmrUid);
            delete(ConversationModel.TABLE_NAME,
                    ConversationModel.COLUMN_NAME[ConversationModel.RECIPIENT_UIDS] + " = ?",
                    new String[]{csmrUid});

            // Records whose user_id equals csmrUid are removed, along with every record of the
            // conversation.
            delete(ChatRecordModel.TABLE_NAME,
                    ChatRecordModel.COLUMN_NAME[ChatRecordModel.USER_ID] + " = ?",
                    new String[]{csmrUid});
            // When no conversation existed, conversationId is -1 and that value is used as the
            // conversion_id to delete.
            delete(ChatRecordModel.TABLE_NAME,
                    ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID] + " = ?",
                    new String[]{String.valueOf(conversationId)});

            return true;
        } catch (DaoException e) {
            // Returns true after logging as well.
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        return true;
    }

    /**
     * 删除聊天记录
     *
     * @param conversationUid 会话id
     * @param csmrUid    聊天记录id
     */
    public synchronized boolean deleteOneChatRecord(long conversationUid, long csmrUid) {
        try {
            openWritableDB();
            // The second argument is matched against the record's _id, while the first is used
            // only for the summary refresh.
            LxLog.d("PopupWindow", "deleteOneChatRecord  id:" + csmrUid + ",converationid:" + conversationUid);
            delete(ChatRecordModel.TABLE_NAME,
                    ChatRecordModel.COLUMN_NAME[ChatRecordModel.ID] + " = ?",
                    new String[]{String.valueOf(csmrUid)});
            // Recomputes the conversation summary so its unread count and snippet no longer
            // include the deleted record.
            updateConversation(conversationUid);
            return true;
        } catch (Exception e) {
            // Catches every Exception, and true is returned in that case too.
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        return true;
    }

    /**
     * 获取未读的聊天记录数量
     */
    public synchronized int getUnreadConversationCount() {
        // Stays 0 when the count cursor is rejected or any exception is caught.
        int count = 0;
        Cursor cursor = null;
        try {
            openWritableDB();
            StringBuilder countSql = new StringBuilder();
            // Counts unread records across all conversations, not conversations; a read_state of 0
            // or below counts as unread. Returns 0 when the query fails.
            countSql.append("select count(*) from ").append(ChatRecordModel.TABLE_NAME)
                    .append(" where ").append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATE]).append("<= 0");
            cursor = query(countSql.toString());
            if (checkCursorAvaible(cursor)) {
                cursor.moveToNext();
                // count(*) always yields one row, so moving to it and reading column 0 gives the
                // total.
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            // This method prints the stack trace instead of using LxLog like the rest of the
            // class.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB();
        }
        return count;
    }

    /**
     * 更新conversation表
     */
    private synchronized long updateConversation(long conversionId) {
        // The caller must already have the database open; this method neither opens nor closes it.
        // Any exception is logged and -1 returned.
        long updateRowid = -1;
        // Both cursors are closed in finally; the database connection is left to the caller.
        Cursor cursorCount = null;
        Cursor cursorLast = null;
        try {
            StringBuilder countSql = new StringBuilder();
            // Counts the unread records of this conversation only, with the same read_state <= 0
            // test as getUnreadConversationCount.
            countSql.append("select count(*) from ").append(ChatRecordModel.TABLE_NAME)
                    .append(" where ")
                    .append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATE]).append("<= 0")
                    .append(" and ")
                    .append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
                    .append(" = ").append(conversionId);
            cursorCount = query(countSql.toString());
            // When the count cursor is rejected, no row is changed and -1 is returned.
            if (checkCursorAvaible(cursorCount)) {
                cursorCount.moveToNext();
                // Example: a conversation with 3 records at read_state 0 and 2 at read_state 1
                // gets message_count 3 and read_status 1.
                int unReadCount = cursorCount.getInt(0);
                StringBuilder lastestSql = new StringBuilder();
                // record_time is TEXT, so "desc" compares strings; this matches time order only if
                // every date uses one fixed-width format.
                lastestSql.append("select * from ").append(ChatRecordModel.TABLE_NAME)
                        .append(" where ").append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
                        .append(" = ").append(conversionId).append(" order by ")
                        .append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME])
                        .append(" desc ").append(" limit 1");
                cursorLast = query(lastestSql.toString());
                // The conversation row is rewritten from the latest record when this cursor passes
                // checkCursorAvaible; otherwise its count and snippet are cleared.
                if (checkCursorAvaible(cursorLast)) {
                    cursorLast.moveToFirst();
                    // The ChatRecordModel index constants are used as cursor positions on this
                    // select * row.
                    String recordContent = cursorLast.getString(ChatRecordModel.RECORD_CONTENT);
                    String recordTime = cursorLast.getString(ChatRecordModel.RECORD_TIME);
                    int recordType = cursorLast.getInt(ChatRecordModel.RECORD_TYPE);
                    ContentValues cv = new ContentValues();
                    // The conversation's msg_status mirrors the msg_state of its latest record.
                    cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MSG_STATUS],
                            cursorLast.getString(ChatRecordModel.MSG_STATE));
                    cv.put(ConversationModel.COLUMN_NAME[ConversationModel.DATE],
                            recordTime);
                    cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_SNIPPET],
                            recordContent);
                    cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_COUNT],
                            unReadCount);
                    cv.put(
                            ConversationModel.COLUMN_NAME[ConversationModel.READ_STATUS],
                            unReadCount > 0 ? 1 : 0);
                    cv.put(
                            ConversationModel.COLUMN_NAME[ConversationModel.RECORD_TYPE],
                            recordType);
                    // The conversation row is matched by its _id, bound as a string argument.
                    updateRowid = update(
                            ConversationModel.TABLE_NAME,
                            cv,
                            ConversationModel.COLUMN_NAME[ConversationModel.ID]
                                    + "=  ? ", new String[]{String.valueOf(conversionId)});
                } else {
                    // Example: after deleteOneChatRecord removes the last record, unReadCount is
                    // 0, so message_count and read_status become 0. The date column is left as it
                    // was, keeping the conversation's place in the date-ordered list.
                    ContentValues cv = new ContentValues();
                    cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_COUNT], unReadCount);
                    cv.put(ConversationModel.COLUMN_NAME[ConversationModel.READ_STATUS],
                            unReadCount > 0 ? 1 : 0);
                    cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_SNIPPET], "");
                    cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MSG_STATUS], Conversation.MsgItem.NORMAL);
                    // A call type would read the empty snippet as a call duration.
                    cv.put(ConversationModel.COLUMN_NAME[ConversationModel.RECORD_TYPE], MsgType.TEXT.ordinal());
                    updateRowid = update(ConversationModel.TABLE_NAME, cv,
                            ConversationModel.COLUMN_NAME[ConversationModel.ID] + " = ?",
                            new String[]{String.valueOf(conversionId)});
                }
            }
        } catch (Exception e) {
            // Every Exception is caught here, so callers never see a failure from this method,
            // only -1.
            LxLog.d(TAG, e.toString());
        } finally {
            if (cursorCount != null) {
                cursorCount.close();
            }
            if (cursorLast != null) {
                cursorLast.close();
            }
        }
        return updateRowid;
    }

    /**
     * 从cursor中构建conversationVO
     *
     * @param cursor
     */
    private Conversation builderConversationVO(Cursor cursor) {
        Conversation mConversation = new Conversation();
        // Reads by position, so this relies on select * returning columns in ConversationModel
        // order: 0 _id, 1 recipent_uids, 2 message_count, 3 date, 4 read_status, 5 snippet, 6
        // record_type, 7 msg_status.
        mConversation.conversationId = cursor.getLong(0);
        mConversation.recipentUid = cursor.getString(1);
        // The date is read as the text stored in the column.
        mConversation.date = cursor.getString(3);
        mConversation.msgCount = cursor.getInt(2);
        mConversation.snippet = cursor.getString(5);
        // updateConversation writes read_status as 1 when the conversation has unread records, so
        // true here means something is unread.
        mConversation.readStatus = cursor.getInt(4) > 0 ? true : false;
        // MsgType.values() maps the stored ordinal back to the enum; an ordinal outside the enum
        // throws ArrayIndexOutOfBoundsException.
        mConversation.currentMsgType = MsgType.values()[cursor.getInt(6)];
        mConversation.setMsgStatus(cursor.getString(ConversationModel.MSG_STATUS));
        return mConversation;
    }

    /**
     * 从cursor中构建 MsgItemVO
     *
     * @param cursor
     */
    private Conversation.MsgItem builderMsgItemVO(Cursor cursor) {
        Conversation.MsgItem msgItem = new Conversation.MsgItem();
        // The ChatRecordModel index constants double as cursor positions, which holds only while
        // select * returns columns in COLUMN_NAME order.
        msgItem.conversionId = cursor
                .getLong(ChatRecordModel.CONVERSATION_ID);
        msgItem.msgItemId = cursor.getLong(ChatRecordModel.ID);
        msgItem.date = cursor.getString(ChatRecordModel.RECORD_TIME);
        msgItem.userId = cursor.getString(ChatRecordModel.USER_ID);
        msgItem.userName = cursor.getString(ChatRecordModel.USER_NAME);
        // A read_state of 0 gives false, matching the read_state <= 0 unread test in the counters.
        msgItem.isRead = cursor.getInt(ChatRecordModel.READ_STATE) > 0 ? true
                : false;
        // sentState is kept as the raw integer from is_sucess, with no conversion.
        msgItem.sentState = cursor.getInt(ChatRecordModel.IS_SUCESS);
        msgItem.content = cursor.getString(ChatRecordModel.RECORD_CONTENT);
        // The record type comes back from its stored ordinal, as written by
        // createMsgItemContentValues.
        msgItem.type = MsgType.values()[cursor
                .getInt(ChatRecordModel.RECORD_TYPE)];
        msgItem.recipienttUId = cursor.getString(ChatRecordModel.RECIPIENT_UID);
        msgItem.receiveState = cursor.getInt(ChatRecordModel.RECEIVE_STATE);
        msgItem.setPackageId(cursor.getString(ChatRecordModel.PACKAGE_ID));
        msgItem.setUrl(cursor.getString(ChatRecordModel.URL));
        msgItem.setProperty(cursor.getString(ChatRecordModel.PROPERTY));
        msgItem.setResLocalPath(cursor.getString(ChatRecordModel.RES_LOCAL_PATH));
        msgItem.setMsgState(cursor.getString(ChatRecordModel.MSG_STATE));
        // These two flags are stored as 1 or 0 by createMsgItemContentValues and read back as true
        // when above zero.
        msgItem.setFriendReadMyMsg(cursor.getInt(ChatRecordModel.FRIEND_READ_MY_MSG) > 0);
        msgItem.setReadFriendMsg(cursor.getInt(ChatRecordModel.READ_FRIEND_MSG) > 0);
        return msgItem;
    }

    /**
     * 创建一条新的 conversation
     */
    private long createConversation(Conversation.MsgItem msgItem) {
        // The stored recipient is always the other party: when the current user is the item's
        // recipient the item is incoming, so its sender id is used.
        ContentValues cv = new ContentValues();
        String recipentId = null;
        // Example: current user A gets a message from B, so recipienttUId is A, it matches, and B
        // is stored. When A sends to B, recipienttUId is B, it does not match, and B is stored as
        // well.
        if (UserInfoUtil.getUserId(mContext).equals(msgItem.recipienttUId)) {
            recipentId = msgItem.userId;
        } else {
            recipentId = msgItem.recipienttUId;
        }
        cv.put(
                ConversationModel.COLUMN_NAME[ConversationModel.RECIPIENT_UIDS],
                recipentId);
        cv.put(
                ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_COUNT], 1);
        cv.put(ConversationModel.COLUMN_NAME[ConversationModel.DATE],
                msgItem.date);
        cv.put(ConversationModel.COLUMN_NAME[ConversationModel.READ_STATUS],
                msgItem.isRead ? 1 : 0);
        cv.put(
                ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_SNIPPET],
                msgItem.content);
        cv.put(
                ConversationModel.COLUMN_NAME[ConversationModel.RECORD_TYPE],
                msgItem.type.ordinal());
        // The msg_status starts from the first item's msg_state; updateConversation later copies
        // it from the latest record.
        cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MSG_STATUS], msgItem.getMsgState());
        // The new row id becomes the conversation id.
        return insert(ConversationModel.TABLE_NAME, null, cv);
    }

    /**
     * 插入一条chatRecord数据
     */
    private long insertMsgItem(Conversation.MsgItem msgItem) {
        long msgItemID = -1;
        // The values are built before the duplicate check, whether or not an insert follows.
        ContentValues cv = createMsgItemContentValues(msgItem);
        // Call records are deduplicated by conversation and time; a duplicate is not inserted and
        // -1 is returned.
        if ((msgItem.type != MsgType.DIALED_CALL && msgItem.type != MsgType.MISSED_CALL
                && msgItem.type != MsgType.RECEIVED_CALL) || !isContainCallItem(msgItem)) {
            // Non-call types always insert; thanks to the short-circuit, isContainCallItem runs
            // only for the three call types.
            msgItemID = insert(ChatRecordModel.TABLE_NAME, null, cv);
        }
        // Set even when the insert was skipped.
        GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
        // Returns the new record id, or -1 when a duplicate call was skipped.
        return msgItemID;
    }

    /**
     * 判断会话中是否已经存在同一时间的通话记录
     */
    private boolean isContainCallItem(Conversation.MsgItem msgItem) {
        // Runs on the connection the caller opened and closes only its own cursor.
        Cursor cursor = null;
        try {
            StringBuilder lastestSql = new StringBuilder();
            // Matches only dialed, missed and received call types, and the time must equal the
            // item's date string exactly.
            lastestSql.append("select * from ").append(ChatRecordModel.TABLE_NAME)
                    .append(" where ")
                    .append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
                    .append(" = ").append(msgItem.conversionId)
                    .append(" and (").append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE])
                    .append(" = ").append(MsgType.DIALED_CALL.ordinal())
                    .append(" or ").append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE])
                    .append(" = ").append(MsgType.MISSED_CALL.ordinal())
                    .append(" or ").append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE])
                    .append(" = ").append(MsgType.RECEIVED_CALL.ordinal()).append(")")
                    .append(" and ").append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME])
                    .append(" = ").append(toSqlLiteral(msgItem.date));
            // The time is quoted by toSqlLiteral, so a null date becomes "= null" and matches no
            // row.
            cursor = query(lastestSql.toString());
            // The result is computed before finally closes the cursor; exceptions pass on to
            // insertMsgItem and its caller.
            return checkCursorAvaible(cursor);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 把字符串转成带转义的 SQL 字面量, null 保持为 SQL NULL
     */
    private static String toSqlLiteral(String value) {
        // sqlEscapeString wraps the value in quotes and doubles inner quotes, so O'Neil becomes
        // 'O''Neil'. A null becomes the bare word null, and "= null" matches no row in SQL, so a
        // null id finds nothing.
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * 创建msgItem contentValues
     */
    private ContentValues createMsgItemContentValues(Conversation.MsgItem msgItem) {
        // record_path, room_id and room_name are never set here, so inserted records leave them
        // NULL.
        ContentValues cv = new ContentValues();

        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.USER_ID],
                msgItem.userId);
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.USER_NAME],
                msgItem.userName);
        cv.put(
                ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID],
                msgItem.conversionId);
        // isRead is stored as 1 or 0, which builderMsgItemVO reads back with > 0.
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATE],
                msgItem.isRead ? 1 : 0);
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_CONTENT],
                msgItem.content);
        // sentState is stored as the raw integer, the same value builderMsgItemVO reads back.
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.IS_SUCESS],
                msgItem.sentState);
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME],
                msgItem.date);
        // Types are stored as enum ordinals; reordering MsgType changes the meaning of rows
        // already stored.
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE],
                msgItem.type.ordinal());
        // The recipient id is stored per record, as well as on the conversation by
        // createConversation.
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECIPIENT_UID], msgItem.recipienttUId);
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECEIVE_STATE], msgItem.receiveState);
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.PACKAGE_ID], msgItem.getPackageId());
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.URL], msgItem.getUrl());
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.PROPERTY], msgItem.getProperty());
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RES_LOCAL_PATH], msgItem.getResLocalPath());
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_STATE], msgItem.getMsgState());
        // Both booleans are stored as 1 or 0 for the > 0 checks in builderMsgItemVO.
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.FRIEND_READ_MY_MSG], msgItem.isFriendReadMyMsg() ? 1 : 0);
        cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_FRIEND_MSG], msgItem.isReadFriendMsg() ? 1 : 0);
        return cv;
    }

    /**
     * Schema of the conversation summary table; _ID comes from BaseColumns and is the INTEGER
     * PRIMARY KEY used as the conversation id.
     */
    public static class ConversationModel implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "conversion_table";
        // 列名下标
        public static final int ID = 0;

        /**
         * Holds the other party's id; getConversationId and deleteConversation(String) match on
         * it.
         */
        public static final int RECIPIENT_UIDS = 1;

        /**
         * Holds the unread record count written by updateConversation.
         */
        public static final int MESSAGE_COUNT = 2;

        public static final int DATE = 3;

        /**
         * Declared TEXT in CREATE_SQL, so under SQLite's text affinity the 1 or 0 written is
         * stored as text, and cursor.getInt turns it back into a number.
         */
        public static final int READ_STATUS = 4;

        public static final int MESSAGE_SNIPPET = 5;

        /**
         * The MsgType ordinal of the latest record.
         */
        public static final int RECORD_TYPE = 6;

        /**
         * Mirrors the msg_state of the latest record.
         */
        public static final int MSG_STATUS = 7;

        /**
         * The index constants above are positions in this array and in CREATE_SQL, and the cursor
         * readers use them as column positions; reordering or inserting a column shifts every
         * read.
         */
        public static final String[] COLUMN_NAME = {_ID, "recipent_uids",
                "message_count", "date", "read_status", "snippet",
                "record_type", "msg_status"};

        // 数据库表结构
        public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
                + "(" + COLUMN_NAME[ID] + " " + "INTEGER PRIMARY KEY, "
                + COLUMN_NAME[RECIPIENT_UIDS] + " " + "TEXT, "
                + COLUMN_NAME[MESSAGE_COUNT] + " " + "INTEGER, "
                + COLUMN_NAME[DATE] + " " + "TEXT, "
                + COLUMN_NAME[READ_STATUS] + " " + "TEXT, "
                + COLUMN_NAME[MESSAGE_SNIPPET] + " " + "TEXT, "
                + COLUMN_NAME[RECORD_TYPE] + " " + "INTEGER, "
                + COLUMN_NAME[MSG_STATUS] + " TEXT" + " );";
    }

    /**
     * Schema of the chat record table; each row is one message tied to a conversation through
     * conversion_id.
     */
    public static class ChatRecordModel implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "chat_record_table";
        // 列名下标
        public static final int ID = 0;

        /**
         * RECORD_PATH, ROOM_ID and ROOM_NAME are neither written nor read by this class.
         */
        public static final int RECORD_PATH = 1;

        public static final int ROOM_ID = 2;

        public static final int USER_ID = 3;

        public static final int USER_NAME = 4;

        public static final int ROOM_NAME = 5;

        /**
         * Compared as text in ordering and in the < tests of hasMoreChatRecord and
         * requestChatRecordPage.
         */
        public static final int RECORD_TIME = 6;

        public static final int RECORD_TYPE = 7;

        public static final int RECORD_CONTENT = 8;

        /**
         * Holds the send state, either a boolean 1 or 0 from updateChatRecordSentStatus or a
         * MsgItem SENT_STATE constant.
         */
        public static final int IS_SUCESS = 9;

        public static final int READ_STATE = 10;

        /**
         * Holds the _id of the owning row in conversion_table.
         */
        public static final int CONVERSATION_ID = 11;

        public static final int RECIPIENT_UID = 12;

        public static final int RECEIVE_STATE = 13;

        /**
         * The message key used by the send, read, burn and lookup methods.
         */
        public static final int PACKAGE_ID = 14;

        public static final int URL = 15;

        public static final int PROPERTY = 16;

        public static final int RES_LOCAL_PATH = 17;

        public static final int MSG_STATE = 18;

        /**
         * Both flags are written through updateByPackageIds by their column index.
         */
        public static final int FRIEND_READ_MY_MSG = 19;

        public static final int READ_FRIEND_MSG = 20;

        /**
         * Same rule as ConversationModel: the indices above address this array, the table and
         * select * cursors alike. The RECORD_TIME column is stored under the name "date".
         */
        public static final String[] COLUMN_NAME = {_ID, "record_path",
                "room_id", "user_id", "user_name", "room_name", "date",
                "record_type", "record_content", "is_sucess", "read_state",
                "conversion_id", "recipient_uid", "receive_state", "package_id", "url", "property",
                "res_local_path", "msg_state", "friend_read_my_msg", "read_friend_msg"};

        // 数据库表结构
        public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
                + "(" + COLUMN_NAME[ID] + " " + "INTEGER PRIMARY KEY, "
                + COLUMN_NAME[RECORD_PATH] + " " + "TEXT, "
                + COLUMN_NAME[ROOM_ID] + " " + "TEXT, " + COLUMN_NAME[USER_ID]
                + " " + "TEXT, " + COLUMN_NAME[USER_NAME] + " " + "TEXT, "
                + COLUMN_NAME[ROOM_NAME] + " " + "TEXT, " + COLUMN_NAME[RECORD_TIME] + " " + "TEXT, "
                + COLUMN_NAME[RECORD_TYPE] + " " + "INTEGER, "
                + COLUMN_NAME[RECORD_CONTENT] + " " + "TEXT, "
                + COLUMN_NAME[IS_SUCESS] + " " + "INTEGER, "
                + COLUMN_NAME[READ_STATE] + " " + "INTEGER, "
                + COLUMN_NAME[CONVERSATION_ID] + " " + "INTEGER, "
                + COLUMN_NAME[RECIPIENT_UID] + " TEXT, "
                + COLUMN_NAME[RECEIVE_STATE] + " INTEGER, "
                + COLUMN_NAME[PACKAGE_ID] + " TEXT, "
                + COLUMN_NAME[URL] + " TEXT, "
                + COLUMN_NAME[PROPERTY] + " TEXT, "
                + COLUMN_NAME[RES_LOCAL_PATH] + " TEXT, "
                + COLUMN_NAME[MSG_STATE] + " TEXT, "
                + COLUMN_NAME[FRIEND_READ_MY_MSG] + " INTEGER, "
                + COLUMN_NAME[READ_FRIEND_MSG] + " INTEGER" + " );";
    }

    /**
     * Deletes the records of a conversation and keeps the conversation, emptied.
     */
    public synchronized void clearConversationData(long conversationId) {
        // Records are deleted before the row is reset; a DaoException in the delete skips the
        // reset.
        try {
            openWritableDB();
            delete(ChatRecordModel.TABLE_NAME,
                    ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID] + " = ?",
                    new String[]{String.valueOf(conversationId)});
            // date and record_type are left untouched, so the emptied conversation keeps its place
            // in the list.
            ContentValues cv = new ContentValues();
            cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_COUNT], 0);
            cv.put(ConversationModel.COLUMN_NAME[ConversationModel.READ_STATUS], 0);
            cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_SNIPPET], "");
            cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MSG_STATUS], Conversation.MsgItem.NORMAL);
            update(ConversationModel.TABLE_NAME, cv, ConversationModel.COLUMN_NAME[ConversationModel.ID] + " = ?",
                    new String[]{String.valueOf(conversationId)});
            // Reached only when neither the delete nor the update threw.
            GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
    }

    /**
     * Deletes all conversations and records.
     */
    @Override
    public synchronized void clearData() {
        try {
            openWritableDB();
            // A null where clause deletes every row of both tables.
            delete(ConversationModel.TABLE_NAME, null, null);
            delete(ChatRecordModel.TABLE_NAME, null, null);
            GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
    }

    /**
     * Makes sure a conversation with the friend exists, so it is listed before any message.
     */
    public synchronized void createEmptyConversion(String friendId) {
        try {
            openWritableDB();
            // getConversationId relies on the connection opened just above and returns -1 when no
            // conversation has this friend id.
            if (getConversationId(friendId) < 0) {
                ContentValues cv = new ContentValues();
                cv.put(ConversationModel.COLUMN_NAME[ConversationModel.RECIPIENT_UIDS], friendId);
                cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_COUNT], 0);
                // The date is the current time in milliseconds, written as decimal text.
                cv.put(ConversationModel.COLUMN_NAME[ConversationModel.DATE], String.valueOf(System.currentTimeMillis()));
                cv.put(ConversationModel.COLUMN_NAME[ConversationModel.READ_STATUS], 0);
                cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_SNIPPET], "");
                // TEXT is used for the same reason as in updateConversation's empty branch: the
                // snippet is empty.
                cv.put(ConversationModel.COLUMN_NAME[ConversationModel.RECORD_TYPE], MsgType.TEXT.ordinal());
                cv.put(ConversationModel.COLUMN_NAME[ConversationModel.MSG_STATUS], Conversation.MsgItem.NORMAL);
                insert(ConversationModel.TABLE_NAME, null, cv);
                GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
            }
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
    }

    /**
     * Deletes the burn-after-reading records among these package ids and refreshes their
     * conversations.
     */
    public synchronized void deleteBurnedMsg(List<String> packageIds) {
        try {
            openWritableDB();
            for (String packageId : packageIds) {
                // Only conversion_id is selected, since it is all the refresh needs.
                Cursor cursor = query("select " + ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID]
                        + " from " + ChatRecordModel.TABLE_NAME + " where "
                        + ChatRecordModel.COLUMN_NAME[ChatRecordModel.PACKAGE_ID] + " = ? and "
                        + ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_STATE] + " = ?",
                        new String[]{packageId, Conversation.MsgItem.BURN_AFFTER_READING});
                // Only a record whose msg_state equals BURN_AFFTER_READING is found, so other
                // messages with the package id stop the delete here.
                if (cursor.moveToFirst()) {
                    long conversationId = cursor.getLong(0);
                    // The delete matches on package id alone, so every record with this id goes
                    // once the burn check passed for one.
                    delete(ChatRecordModel.TABLE_NAME, ChatRecordModel.COLUMN_NAME[ChatRecordModel.PACKAGE_ID] + " = ?",
                            new String[]{packageId});
                    // Each deleted package refreshes its conversation, using the connection opened
                    // at the start.
                    updateConversation(conversationId);
                    GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
                }
                cursor.close();
            }
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
    }

    /**
     * The friends of the normal conversations, most recent first.
     */
    public ArrayList<FriendResultVO.FriendVO> getRecentChatList() {
        // Not synchronized itself; getConversationsSummary takes the lock and handles the
        // database.
        ArrayList<FriendResultVO.FriendVO> friends = new ArrayList<FriendResultVO.FriendVO>();
        // -1 as the lower id bound includes every conversation whose _id is above -1.
        for (Conversation conversation : getConversationsSummary(-1, Conversation.ConversationType.NORMAL)) {
            // Conversations without a matching friend row are skipped.
            if (conversation.getFriendModel() != null) {
                friends.add(conversation.getFriendModel());
            }
        }
        return friends;
    }

    /**
     * True when the conversation holds records older than msgTime.
     */
    public synchronized boolean hasMoreChatRecord(long conversationId, String msgTime) {
        Cursor cursor = null;
        try {
            openReadableDB();
            // Example: with msgTime set to the time of the oldest shown record, any record whose
            // time sorts before it as text counts as older.
            cursor = query("select count(*) from " + ChatRecordModel.TABLE_NAME + " where "
                    + ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID] + " = ? and "
                    + ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME] + " < ?",
                    new String[]{String.valueOf(conversationId), msgTime});
            // False both when the cursor has no row and when the count is 0.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
            return false;
        } finally {
            // The cursor goes to the closeDB overload that takes it, on every path.
            closeDB(cursor);
        }
    }

    /**
     * The page of records just older than msgTime, oldest first.
     */
    public synchronized List<Conversation.MsgItem> requestChatRecordPage(long conversationId, String msgTime) {
        List<Conversation.MsgItem> items = new ArrayList<Conversation.MsgItem>();
        Cursor cursor = null;
        try {
            openReadableDB();
            // Takes the PAGE_SIZE records just before msgTime, newest first, so each call steps
            // back one page.
            cursor = query("select * from " + ChatRecordModel.TABLE_NAME + " where "
                    + ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID] + " = ? and "
                    + ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME] + " < ? order by "
                    + ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME] + " desc limit " + PAGE_SIZE,
                    new String[]{String.valueOf(conversationId), msgTime});
            while (cursor.moveToNext()) {
                items.add(builderMsgItemVO(cursor));
            }
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB(cursor);
        }
        // Reversing happens after finally, so on a DaoException the list returned holds whatever
        // was read, oldest first.
        Collections.reverse(items);
        return items;
    }

    /**
     * True when a record with this package id is stored.
     */
    public synchronized boolean isContainMsg(String packageId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            // Only _id is selected, since the result depends only on whether a row is found.
            cursor = query("select " + ChatRecordModel.COLUMN_NAME[ChatRecordModel.ID] + " from "
                    + ChatRecordModel.TABLE_NAME + " where "
                    + ChatRecordModel.COLUMN_NAME[ChatRecordModel.PACKAGE_ID] + " = ?", new String[]{packageId});
            // True when checkCursorAvaible accepts the cursor for this package id.
            return checkCursorAvaible(cursor);
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
            return false;
        } finally {
            closeDB(cursor);
        }
    }

    /**
     * Settles the records of the conversation still pending: sent or failed.
     */
    public synchronized void updateConversationSentStatus(long conversationId, boolean isSucess) {
        try {
            openWritableDB();
            ContentValues cv = new ContentValues();
            // Example: records at SENT_STATE_PENDING become SENT_STATE_SUCCESS when isSucess is
            // true and SENT_STATE_FAILED otherwise; records in any other state are left unchanged.
            cv.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.IS_SUCESS],
                    isSucess ? Conversation.MsgItem.SENT_STATE_SUCCESS : Conversation.MsgItem.SENT_STATE_FAILED);
            // No updateConversation follows, so the conversation row is not refreshed here.
            update(ChatRecordModel.TABLE_NAME, cv, ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID]
                    + " = ? and " + ChatRecordModel.COLUMN_NAME[ChatRecordModel.IS_SUCESS] + " = ?",
                    new String[]{String.valueOf(conversationId), String.valueOf(Conversation.MsgItem.SENT_STATE_PENDING)});
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
    }

    /**
     * Marks the friend's messages whose reading the friend has been told of.
     */
    public void updateFriendMessageReadStatus(List<String> packageIds, boolean isRead) {
        // Not synchronized itself; updateByPackageIds takes the lock.
        updateByPackageIds(packageIds, ChatRecordModel.READ_FRIEND_MSG, isRead);
    }

    /**
     * Marks the user's messages the friend has read.
     */
    public void updateMyMessageReadStatus(List<String> packageIds, boolean isRead) {
        // Same delegation as updateFriendMessageReadStatus, but on the friend_read_my_msg column.
        updateByPackageIds(packageIds, ChatRecordModel.FRIEND_READ_MY_MSG, isRead);
    }

    /**
     * Writes one boolean column, chosen by its ChatRecordModel index, as 1 or 0 on each record
     * matching every package id, reusing one ContentValues in the loop.
     */
    private synchronized void updateByPackageIds(List<String> packageIds, int column, boolean value) {
        try {
            openWritableDB();
            ContentValues cv = new ContentValues();
            cv.put(ChatRecordModel.COLUMN_NAME[column], value ? 1 : 0);
            for (String packageId : packageIds) {
                update(ChatRecordModel.TABLE_NAME, cv, ChatRecordModel.COLUMN_NAME[ChatRecordModel.PACKAGE_ID] + " = ?",
                        new String[]{packageId});
            }
            // Set even when the list is empty and nothing changed, as long as no update threw.
            GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
    }

    /**
     * 返回表名
     */
    @Override
    String getTableName() {
        // Reports chat_record_table as this DAO's table, although it also writes conversion_table.
        return ChatRecordModel.TABLE_NAME;
    }
}
