package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alrerex.mobile.common.LxLog;

/**
 * Base of the SQLite DAOs. All of them share the one database of DBAdapter, which stays open for
 * the life of the application: closeDB releases nothing but cursors, so DAOs on other threads are
 * never left with a closed handle. Every helper turns an SQLException into a DaoException.
 */
public abstract class AbstractDAO {

	protected final String TAG = getClass().getSimpleName();

	protected Context mContext;

	private SQLiteDatabase mDb;

	public AbstractDAO(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/** The table this DAO owns; null when it owns none. */
	abstract String getTableName();

	protected void openWritableDB() {
		try {
			mDb = DBAdapter.getInstance().getWritableDatabase();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	protected void openReadableDB() {
		try {
			mDb = DBAdapter.getInstance().getReadableDatabase();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	protected void closeDB() {
	}

	protected void closeDB(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		closeDB();
	}

	protected boolean checkCursorAvaible(Cursor cursor) {
		return cursor != null && cursor.getCount() > 0;
	}

	protected Cursor query(String sql) {
		return query(sql, null);
	}

	protected Cursor query(String sql, String[] selectionArgs) {
		try {
			return db().rawQuery(sql, selectionArgs);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	protected long insert(String table, String nullColumnHack, ContentValues values) {
		try {
			return db().insert(table, nullColumnHack, values);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/** Returns the number of rows changed. */
	protected long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return db().update(table, values, whereClause, whereArgs);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/** True when at least one row was deleted. */
	protected boolean delete(String table, String whereClause, String[] whereArgs) {
		try {
			return db().delete(table, whereClause, whereArgs) > 0;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/** Deletes every row of this DAO's table. */
	public synchronized void clearData() {
		try {
			openWritableDB();
			delete(getTableName(), null, null);
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
	}

	private SQLiteDatabase db() {
		if (mDb == null) {
			openWritableDB();
		}
		return mDb;
	}
}
