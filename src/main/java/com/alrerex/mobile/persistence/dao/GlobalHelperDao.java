/*
 * Deletes all rows from each table DBAdapter.getTableNames lists, in one writable session; a
 * DaoException stops the loop and leaves later tables as they were. getTableName returns null
 * because this DAO has no table of its own.
 */
package com.alrerex.mobile.persistence.dao;

import android.content.Context;

import com.alrerex.mobile.common.LxLog;

public class GlobalHelperDao extends AbstractDAO {

    public GlobalHelperDao(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return null;
    }

    /**
     * 清空所有数据库表
     */
    public synchronized void clearAllTable() {
        try {
            openWritableDB();
            for (String tableName : DBAdapter.getTableNames()) {
                delete(tableName, null, null);
            }
        } catch (DaoException e) {
            LxLog.d(TAG, e.getMessage());
        } finally {
            closeDB();
        }
    }
}
