/*
 * Keeps incoming friend requests in request_friend_table, each row holding a FriendVO serialized
 * by the DAO's Gson. addFriend deletes the user's previous row and then inserts a new one, and
 * getRequestFriendList decodes the rows newest first. The count and clear methods build on these
 * and on AbstractDAO. The methods that touch the database directly are synchronized.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests received: one row per requesting user, holding the user's profile as Gson
 * writes it. A new request from the same user replaces the old one.
 */
public class RequestFriendDao extends AbstractDAO {

	/**
	 * One Gson both writes and reads the JSON, so a FriendVO field round-trips only as Gson maps
	 * it.
	 */
	private final Gson mGson = new Gson();

	public RequestFriendDao(Context context) {
		super(context);
	}

	public static class RequestFriendTable implements BaseColumns {

		public static final String TABLE_NAME = "request_friend_table";

		public static final String USER_ID = "user_id";
		public static final String REQUEST_TIME = "request_time";
		public static final String FRIEND_JSON = "friend_json";

		/**
		 * user_id is UNIQUE, which is why addFriend deletes the old row before inserting.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY, "
				+ USER_ID + " TEXT UNIQUE, " + REQUEST_TIME + " INTEGER, " + FRIEND_JSON + " TEXT);";
	}

	@Override
	String getTableName() {
		return RequestFriendTable.TABLE_NAME;
	}

	/** Stores the request; a null profile (the server did not know the user) is ignored. */
	public synchronized void addFriend(FriendResultVO.FriendVO friend) {
		if (friend == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(RequestFriendTable.USER_ID, friend.getUserid());
		// The request time is the device clock at storage, not a server time, and the list is
		// ordered by it.
		values.put(RequestFriendTable.REQUEST_TIME, System.currentTimeMillis());
		values.put(RequestFriendTable.FRIEND_JSON, mGson.toJson(friend));
		try {
			openWritableDB();
			// Deleting first lets the UNIQUE user_id accept the insert, and it moves a repeated
			// request to the top of the list.
			delete(getTableName(), RequestFriendTable.USER_ID + " = ?", new String[] { friend.getUserid() });
			insert(getTableName(), null, values);
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
	}

	public void clearRequestFriend() {
		clearData();
	}

	public synchronized void deleteFriend(String uid) {
		try {
			openWritableDB();
			delete(getTableName(), RequestFriendTable.USER_ID + " = ?", new String[] { uid });
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
	}

	/**
	 * The count loads and decodes every row.
	 */
	public int getRequestFriendCount() {
		return getRequestFriendList().size();
	}

	/** The requests, newest first. */
	public synchronized List<FriendResultVO.FriendVO> getRequestFriendList() {
		List<FriendResultVO.FriendVO> friends = new ArrayList<FriendResultVO.FriendVO>();
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = query("select " + RequestFriendTable.FRIEND_JSON + " from " + getTableName() + " order by "
					+ RequestFriendTable.REQUEST_TIME + " desc");
			while (cursor.moveToNext()) {
				// Column 0 is friend_json, the only column selected.
				friends.add(mGson.fromJson(cursor.getString(0), FriendResultVO.FriendVO.class));
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB(cursor);
		}
		return friends;
	}
}
