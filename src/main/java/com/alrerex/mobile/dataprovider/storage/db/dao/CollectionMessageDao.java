/*
 * Stores collected messages in collection_message_table and tracks their sync with the server.
 * Adding a message inserts a row and writes the new row id back into it; updates match rows by
 * _ID; every query goes through select, which maps each cursor row with toMessage. Views of live
 * messages filter on delete_status NORMAL_NO_DELETE. updateDeleteStatus only changes that flag,
 * while deleteCollectionMessages removes the rows. Unsynced rows are found through is_synced = 0,
 * and updateServerMsgIdsAndSyncStatus then records the server's collect ids. Source and delete
 * status are stored as enum ordinals and the message type as its enum name, so reordering the enum
 * constants changes how stored rows read back.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.CollectMsgResult;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage.CollectionSource;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage.DeleteStatus;
import com.alrerex.mobile.dataprovider.entity.MsgType;

import java.util.ArrayList;
import java.util.List;

/**
 * Collected (favorite and private space) messages. The row id is the message's id, which the
 * server gets back as "localid"; message_id is the server's collect id once synced.
 */
public class CollectionMessageDao extends AbstractDAO {

	/** Messages per page of getCollectionMessages, as the server pages them. */
	private static final int PAGE_SIZE = 10;

	public CollectionMessageDao(Context context) {
		super(context);
	}

	/**
	 * No column except _ID is unique, so duplicate messages are kept out only by the check in
	 * addCollectionMessages.
	 */
	public static class CollectionMessageTable implements BaseColumns {

		public static final String TABLE_NAME = "collection_message_table";

		public static final String LOCAL_ID = "local_id";
		public static final String MESSAGE_ID = "message_id";
		public static final String MSG_TYPE = "msg_type";
		public static final String MSG_UID = "msg_uid";
		public static final String MSG_RECIPIENT_UID = "msg_recipient_uid";
		public static final String MSG_TIME = "msg_time";
		public static final String COLLECT_TIME = "collect_time";
		public static final String CONTENT = "content";
		public static final String URL = "url";
		public static final String PROPERTY = "property";
		public static final String RES_LOCAL_PATH = "res_local_path";
		public static final String FRI_NAME = "fri_name";
		public static final String FRI_SMALL_AVATAR = "fri_small_avatar";
		public static final String FRI_MIDDLE_AVATAR = "fri_middle_avatar";
		public static final String FRI_BIG_AVATAR = "fri_big_avatar";
		public static final String IS_PRIVATE = "is_private";
		public static final String IS_SYNCED = "is_synced";
		public static final String BACKUP_FS = "backup_fs";
		public static final String BACKUP_LOCAL = "backup_local";
		public static final String SOURCE = "source";
		public static final String DELETE_STATUS = "delete_status";

		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY, "
				+ LOCAL_ID + " TEXT, " + MESSAGE_ID + " TEXT, " + MSG_TYPE + " TEXT, " + MSG_UID + " TEXT, "
				+ MSG_RECIPIENT_UID + " TEXT, " + MSG_TIME + " INTEGER, " + COLLECT_TIME + " INTEGER, " + CONTENT
				+ " TEXT, " + URL + " TEXT, " + PROPERTY + " TEXT, " + RES_LOCAL_PATH + " TEXT, " + FRI_NAME
				+ " TEXT, " + FRI_SMALL_AVATAR + " TEXT, " + FRI_MIDDLE_AVATAR + " TEXT, " + FRI_BIG_AVATAR
				+ " TEXT, " + IS_PRIVATE + " INTEGER, " + IS_SYNCED + " INTEGER, " + BACKUP_FS + " INTEGER, "
				+ BACKUP_LOCAL + " INTEGER, " + SOURCE + " INTEGER, " + DELETE_STATUS + " INTEGER);";
	}

	@Override
	String getTableName() {
		return CollectionMessageTable.TABLE_NAME;
	}

	/** Stores the message and gives it its row id. */
	public synchronized boolean addCollectionMessage(CollectionMessage message) {
		try {
			openWritableDB();
			// The id is set only when the insert succeeds, so after a failed insert the message
			// keeps whatever id it had.
			long id = insert(getTableName(), null, toValues(message));
			if (id != -1) {
				message.setId(id);
			}
			return id != -1;
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
			return false;
		} finally {
			closeDB();
		}
	}

	/** Stores messages from the server, skipping those whose collect id is stored already. */
	public synchronized void addCollectionMessages(List<CollectionMessage> messages) {
		for (CollectionMessage message : messages) {
			// The check and the insert run under the same reentrant lock, so other calls through
			// this DAO cannot slip a row in between them. The check matches rows of any delete
			// status, so a message whose row is marked deleted is not added again.
			if (select(CollectionMessageTable.MESSAGE_ID + " = ?", message.getMessageid()).isEmpty()) {
				addCollectionMessage(message);
			}
		}
	}

	/** Deletes the messages with these row ids. */
	public synchronized boolean deleteCollectionMessages(List<String> ids) {
		// Each id is deleted separately. An id that matches no row is passed over, and the result
		// is true even when nothing was deleted. It is false only on a DaoException, and any
		// deletes made before the exception stay.
		try {
			openWritableDB();
			for (String id : ids) {
				delete(getTableName(), CollectionMessageTable._ID + " = ?", new String[] { id });
			}
			return true;
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
			return false;
		} finally {
			closeDB();
		}
	}

	/**
	 * One page of messages collected before maxCollectTime (0: the newest), newest first; a null
	 * type takes every type.
	 */
	public List<CollectionMessage> getCollectionMessages(long maxCollectTime, MsgType type, boolean isPrivateSpace) {
		// Clauses and arguments are appended in matching order. For example, with maxCollectTime
		// 0, a null type and a non-private space, the text is "delete_status = ? and is_private =
		// ? order by collect_time desc limit 10" and the arguments are [the NORMAL_NO_DELETE
		// ordinal, "0"].
		StringBuilder where = new StringBuilder(CollectionMessageTable.DELETE_STATUS).append(" = ? and ")
				.append(CollectionMessageTable.IS_PRIVATE).append(" = ?");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(DeleteStatus.NORMAL_NO_DELETE.ordinal()));
		args.add(isPrivateSpace ? "1" : "0");
		if (type != null) {
			where.append(" and ").append(CollectionMessageTable.MSG_TYPE).append(" = ?");
			args.add(type.name());
		}
		// A value of 0 or less adds no time bound. The comparison is strict, so a row whose
		// collect time equals maxCollectTime is not returned.
		if (maxCollectTime > 0) {
			where.append(" and ").append(CollectionMessageTable.COLLECT_TIME).append(" < ?");
			args.add(String.valueOf(maxCollectTime));
		}
		where.append(" order by ").append(CollectionMessageTable.COLLECT_TIME).append(" desc limit ").append(PAGE_SIZE);
		return select(where.toString(), args.toArray(new String[args.size()]));
	}

	/** Messages with a picture or recording not yet kept both locally and on the file server. */
	public List<CollectionMessage> getUnBackupCollectionMessage() {
		// This matches live rows where either backup flag is 0, whatever their private-space or
		// sync flag. TEXT and LOCATION messages are excluded.
		return select("(" + CollectionMessageTable.BACKUP_FS + " = 0 or " + CollectionMessageTable.BACKUP_LOCAL
				+ " = 0) and " + CollectionMessageTable.MSG_TYPE + " not in (?, ?) and "
				+ CollectionMessageTable.DELETE_STATUS + " = ?", MsgType.TEXT.name(), MsgType.LOCATION.name(),
				String.valueOf(DeleteStatus.NORMAL_NO_DELETE.ordinal()));
	}

	/** Messages deleted here whose delete the server has not taken yet. */
	public List<CollectionMessage> getUnDeleteMesssages() {
		// These are rows in the DELETE_SERVER_ERR state, whatever their space or sync flag.
		return select(CollectionMessageTable.DELETE_STATUS + " = ?",
				String.valueOf(DeleteStatus.DELETE_SERVER_ERR.ordinal()));
	}

	/**
	 * These are live rows of both spaces whose is_synced is 0.
	 */
	public List<CollectionMessage> getUnSyncCollectionMessages() {
		return select(CollectionMessageTable.IS_SYNCED + " = 0 and " + CollectionMessageTable.DELETE_STATUS + " = ?",
				String.valueOf(DeleteStatus.NORMAL_NO_DELETE.ordinal()));
	}

	/**
	 * The match is on the source message's local id together with its source, among live rows
	 * only, so a row marked deleted does not count as collected.
	 */
	public boolean isMessageCollected(String localId, CollectionSource source) {
		return !select(CollectionMessageTable.LOCAL_ID + " = ? and " + CollectionMessageTable.SOURCE + " = ? and "
				+ CollectionMessageTable.DELETE_STATUS + " = ?", localId, String.valueOf(source.ordinal()),
				String.valueOf(DeleteStatus.NORMAL_NO_DELETE.ordinal())).isEmpty();
	}

	public boolean updateCollectionMessage(CollectionMessage message) {
		// Every column is rewritten from the message, including nulls, in the row whose _ID is
		// getId(). The result is false when no row has that id or on an error.
		return updateRow(String.valueOf(message.getId()), toValues(message));
	}

	public void updateDeleteStatus(List<String> ids, DeleteStatus status) {
		// Only delete_status changes. Ids without a row are passed over, and each id opens and
		// closes the database once.
		ContentValues values = new ContentValues();
		values.put(CollectionMessageTable.DELETE_STATUS, status.ordinal());
		for (String id : ids) {
			updateRow(id, values);
		}
	}

	/** Keeps the collect ids the server gave the messages (by their local ids) and the sync flag. */
	public void updateServerMsgIdsAndSyncStatus(List<CollectMsgResult.MsgIdItem> items, boolean isSynced) {
		// Each item's local id is used as the row's _ID, and each item gets its own ContentValues.
		for (CollectMsgResult.MsgIdItem item : items) {
			ContentValues values = new ContentValues();
			values.put(CollectionMessageTable.MESSAGE_ID, item.getCollectid());
			values.put(CollectionMessageTable.IS_SYNCED, isSynced ? 1 : 0);
			updateRow(item.getLocalid(), values);
		}
	}

	/**
	 * The result is true when at least one row changed.
	 */
	private synchronized boolean updateRow(String id, ContentValues values) {
		try {
			openWritableDB();
			return update(getTableName(), values, CollectionMessageTable._ID + " = ?", new String[] { id }) > 0;
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
			return false;
		} finally {
			closeDB();
		}
	}

	/**
	 * A DaoException is logged and yields whatever rows were read before it, possibly none, so
	 * callers cannot tell a failure from an empty result.
	 */
	private synchronized List<CollectionMessage> select(String where, String... args) {
		List<CollectionMessage> messages = new ArrayList<CollectionMessage>();
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = query("select * from " + getTableName() + " where " + where, args);
			while (cursor.moveToNext()) {
				messages.add(toMessage(cursor));
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB(cursor);
		}
		return messages;
	}

	/**
	 * getMsgType, getCollectionSource and getDeleteStatus are dereferenced here, so they must not
	 * be null. Boolean fields are stored as 1 or 0.
	 */
	private static ContentValues toValues(CollectionMessage m) {
		ContentValues v = new ContentValues();
		v.put(CollectionMessageTable.LOCAL_ID, m.getLocalId());
		v.put(CollectionMessageTable.MESSAGE_ID, m.getMessageid());
		v.put(CollectionMessageTable.MSG_TYPE, m.getMsgType().name());
		v.put(CollectionMessageTable.MSG_UID, m.getMsgUid());
		v.put(CollectionMessageTable.MSG_RECIPIENT_UID, m.getMsgRecipientUid());
		v.put(CollectionMessageTable.MSG_TIME, m.getMsgTime());
		v.put(CollectionMessageTable.COLLECT_TIME, m.getMsgCollectionTime());
		v.put(CollectionMessageTable.CONTENT, m.getContent());
		v.put(CollectionMessageTable.URL, m.getUrl());
		v.put(CollectionMessageTable.PROPERTY, m.getProperty());
		v.put(CollectionMessageTable.RES_LOCAL_PATH, m.getResLocalPath());
		v.put(CollectionMessageTable.FRI_NAME, m.getFriNameSnapshot());
		v.put(CollectionMessageTable.FRI_SMALL_AVATAR, m.getFriSmallAvatarSnapshot());
		v.put(CollectionMessageTable.FRI_MIDDLE_AVATAR, m.getFriMiddleAvatarSnapshot());
		v.put(CollectionMessageTable.FRI_BIG_AVATAR, m.getFriBigAvatarSnapshot());
		v.put(CollectionMessageTable.IS_PRIVATE, m.isPrivateSpace() ? 1 : 0);
		v.put(CollectionMessageTable.IS_SYNCED, m.isSyned() ? 1 : 0);
		v.put(CollectionMessageTable.BACKUP_FS, m.isBackupResSucessToFS() ? 1 : 0);
		v.put(CollectionMessageTable.BACKUP_LOCAL, m.isBackupResSucessToLocal() ? 1 : 0);
		v.put(CollectionMessageTable.SOURCE, m.getCollectionSource().ordinal());
		v.put(CollectionMessageTable.DELETE_STATUS, m.getDeleteStatus().ordinal());
		return v;
	}

	/**
	 * This is the inverse of toValues. Flags read back as true when greater than 0, and
	 * MsgType.valueOf throws IllegalArgumentException on a stored name it does not know.
	 */
	private static CollectionMessage toMessage(Cursor c) {
		CollectionMessage m = new CollectionMessage();
		m.setId(c.getLong(c.getColumnIndex(CollectionMessageTable._ID)));
		m.setLocalId(c.getString(c.getColumnIndex(CollectionMessageTable.LOCAL_ID)));
		m.setMessageid(c.getString(c.getColumnIndex(CollectionMessageTable.MESSAGE_ID)));
		m.setMsgType(MsgType.valueOf(c.getString(c.getColumnIndex(CollectionMessageTable.MSG_TYPE))));
		m.setMsgUid(c.getString(c.getColumnIndex(CollectionMessageTable.MSG_UID)));
		m.setMsgRecipientUid(c.getString(c.getColumnIndex(CollectionMessageTable.MSG_RECIPIENT_UID)));
		m.setMsgTime(c.getLong(c.getColumnIndex(CollectionMessageTable.MSG_TIME)));
		m.setMsgCollectionTime(c.getLong(c.getColumnIndex(CollectionMessageTable.COLLECT_TIME)));
		m.setContent(c.getString(c.getColumnIndex(CollectionMessageTable.CONTENT)));
		m.setUrl(c.getString(c.getColumnIndex(CollectionMessageTable.URL)));
		m.setProperty(c.getString(c.getColumnIndex(CollectionMessageTable.PROPERTY)));
		m.setResLocalPath(c.getString(c.getColumnIndex(CollectionMessageTable.RES_LOCAL_PATH)));
		m.setFriNameSnapshot(c.getString(c.getColumnIndex(CollectionMessageTable.FRI_NAME)));
		m.setFriSmallAvatarSnapshot(c.getString(c.getColumnIndex(CollectionMessageTable.FRI_SMALL_AVATAR)));
		m.setFriMiddleAvatarSnapshot(c.getString(c.getColumnIndex(CollectionMessageTable.FRI_MIDDLE_AVATAR)));
		m.setFriBigAvatarSnapshot(c.getString(c.getColumnIndex(CollectionMessageTable.FRI_BIG_AVATAR)));
		m.setPrivateSpace(c.getInt(c.getColumnIndex(CollectionMessageTable.IS_PRIVATE)) > 0);
		m.setSyned(c.getInt(c.getColumnIndex(CollectionMessageTable.IS_SYNCED)) > 0);
		m.setBackupResSucessToFS(c.getInt(c.getColumnIndex(CollectionMessageTable.BACKUP_FS)) > 0);
		m.setBackupResSucessToLocal(c.getInt(c.getColumnIndex(CollectionMessageTable.BACKUP_LOCAL)) > 0);
		m.setCollectionSource(CollectionSource.valueOf(c.getInt(c.getColumnIndex(CollectionMessageTable.SOURCE))));
		m.setDeleteStatus(DeleteStatus.valueOf(c.getInt(c.getColumnIndex(CollectionMessageTable.DELETE_STATUS))));
		return m;
	}
}
