/*
 * Empties every table listed by DBAdapter.getTableNames through one writable connection, then asks
 * DbService to clear its own tables.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.Context;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.db.DbService;

public class GlobalHelperDao extends AbstractDAO {

	public GlobalHelperDao(Context context) {
		super(context);
	}

	public synchronized void clearAllTable() {
		try {
			openWritableDB();

			String[] tableName = DBAdapter.getTableNames();
			for (String table : tableName) {
				delete(table, null, null);
			}
			DbService.getInstance().clearAllTable();
		} catch (DaoException e) {
			LxLog.d(TAG, e.getMessage());
		} finally {
			closeDB();
		}
	}

	@Override
	String getTableName() {
		// Returns null because this DAO works on all tables rather than on one.
		return null;
	}
}
