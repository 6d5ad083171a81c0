/*
 * Persists blacklist entries in black_list_table through the AbstractDAO helpers. Writes merge an
 * entry into the single row keyed by friend id, and reads either list the blocked friends or
 * return one friend's stored status. The methods that touch the database directly are synchronized
 * on the DAO, and each pairs its open with a close in finally, so callers need no open or close
 * order of their own. isEmpty and isFrdInBlackListTable are built on the two read methods.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The blacklist: one row per friend with the two-character ban status (see BlackListModel). A
 * friend is listed while the first character is "1", i.e. while the user blocks the friend.
 */
public class BlackListDao extends AbstractDAO {

	public BlackListDao(Context context) {
		super(context);
	}

	public static class BlackListTable implements BaseColumns {

		public static final String TABLE_NAME = "black_list_table";

		public static final String FRD_ID = "frd_id";
		public static final String NICK_NAME = "nick_name";
		public static final String AVATAR_SMALL = "avatar_small";
		public static final String BAN_STATUS = "ban_status";
		public static final String OP_TIME = "op_time";

		/**
		 * The UNIQUE constraint on frd_id allows at most one row per friend. The
		 * update-then-insert in addFriToBlackList relies on this, and the constraint rejects a
		 * second insert for the same friend id.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY, "
				+ FRD_ID + " TEXT UNIQUE, " + NICK_NAME + " TEXT, " + AVATAR_SMALL + " TEXT, " + BAN_STATUS
				+ " TEXT, " + OP_TIME + " TEXT);";
	}

	@Override
	String getTableName() {
		return BlackListTable.TABLE_NAME;
	}

	/**
	 * A null list is ignored. Each entry is merged on its own and the per-entry results are
	 * discarded, so if one entry fails, the entries before it stay stored.
	 */
	public void addFriendBlackList(List<BlackListModel> models) {
		if (models == null) {
			return;
		}
		for (BlackListModel model : models) {
			addFriToBlackList(model);
		}
	}

	/**
	 * Stores the entry, or updates the friend's row with the values the entry has.
	 */
	public synchronized boolean addFriToBlackList(BlackListModel model) {
		// Only non-null fields are put into values, so an update keeps any stored column the entry
		// leaves null. For example, an entry with only frdId and banStatus "01" changes ban_status
		// and nothing else.
		ContentValues values = new ContentValues();
		putIfSet(values, BlackListTable.NICK_NAME, model.getNickName());
		putIfSet(values, BlackListTable.AVATAR_SMALL, model.getAvatarSmall());
		putIfSet(values, BlackListTable.BAN_STATUS, model.getBanStatus());
		putIfSet(values, BlackListTable.OP_TIME, model.getOpTime());
		try {
			openWritableDB();
			String[] args = { model.getFrdId() };
			// The update runs first and is skipped when values is empty. When it is skipped or
			// matches no row, the code falls through to an insert.
			if (values.size() > 0 && update(getTableName(), values, BlackListTable.FRD_ID + " = ?", args) > 0) {
				return true;
			}
			// The friend id is added only for the insert, so an update never rewrites the key
			// column.
			values.put(BlackListTable.FRD_ID, model.getFrdId());
			return insert(getTableName(), null, values) != -1;
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
			return false;
		} finally {
			closeDB();
		}
	}

	/** The friends the user blocks, latest first. */
	public synchronized List<BlackListModel> getBlackListData() {
		List<BlackListModel> models = new ArrayList<BlackListModel>();
		Cursor cursor = null;
		try {
			openReadableDB();
			// like '1%' matches statuses whose first character is 1, such as "10" and "11", but
			// not "01". op_time is TEXT, so the ordering is string order: "9" sorts above "10".
			cursor = query("select * from " + getTableName() + " where " + BlackListTable.BAN_STATUS
					+ " like '1%' order by " + BlackListTable.OP_TIME + " desc");
			while (cursor.moveToNext()) {
				BlackListModel model = new BlackListModel();
				model.setFrdId(cursor.getString(cursor.getColumnIndex(BlackListTable.FRD_ID)));
				model.setNickName(cursor.getString(cursor.getColumnIndex(BlackListTable.NICK_NAME)));
				model.setAvatarSmall(cursor.getString(cursor.getColumnIndex(BlackListTable.AVATAR_SMALL)));
				model.setBanStatus(cursor.getString(cursor.getColumnIndex(BlackListTable.BAN_STATUS)));
				model.setOpTime(cursor.getString(cursor.getColumnIndex(BlackListTable.OP_TIME)));
				models.add(model);
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB(cursor);
		}
		return models;
	}

	/** The stored ban status of the friend, or null when the friend has no row. */
	public synchronized String getFrdBanStatus(String frdId) {
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = query("select " + BlackListTable.BAN_STATUS + " from " + getTableName() + " where "
					+ BlackListTable.FRD_ID + " = ?", new String[] { frdId });
			// Column 0 is ban_status, the only column selected. Any stored status is returned,
			// including "01".
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
			return null;
		} finally {
			closeDB(cursor);
		}
	}

	/**
	 * This counts only rows whose first status character is 1, and a failed read also yields true.
	 */
	public boolean isEmpty() {
		return getBlackListData().isEmpty();
	}

	/**
	 * Unlike isEmpty, any row counts here, blocked or not. A failed read yields false.
	 */
	public boolean isFrdInBlackListTable(String frdId) {
		return getFrdBanStatus(frdId) != null;
	}

	/**
	 * Only null is skipped, so an empty string is still written.
	 */
	private static void putIfSet(ContentValues values, String column, String value) {
		if (value != null) {
			values.put(column, value);
		}
	}
}
