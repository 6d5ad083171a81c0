/*
 * Single shared access point to the local database session for clubs, club messages and club
 * comments. It hands out the three DAOs, loads and saves rows, empties all three tables, and
 * notifies registered listeners when a message with action "msg" is saved. The session is read
 * from Application once, on the first getInstance call, and kept for the life of the singleton.
 */
package com.alrerex.mobile.dataprovider.db;

import android.database.sqlite.SQLiteDatabase;

import com.alrerex.mobile.Application;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbService {
	private static final String TAG = DbService.class.getSimpleName();
	private static DbService instance;
	private DaoSession mDaoSession;
	/**
	 * Registered listeners for saveMessage. Because this is a set, adding the same listener twice
	 * keeps one entry, so it is called only once per message.
	 */
	private Set<OnReadStatusChangeListener> listeners = new HashSet<OnReadStatusChangeListener>();

	// table
	static String[] TABLES = new String[] { "CLUB", "CLUB_MESSAGE", "CLUB_COMMENT" };

	private DbService() {

	}

	/**
	 * The first call creates the instance and binds the session from Application at that moment.
	 * Later calls return the same object without reading the session again.
	 */
	public static DbService getInstance() {
		if (instance == null) {
			instance = new DbService();
			instance.mDaoSession = Application.getDaoSession();
		}
		return instance;
	}

	public ClubDao getClubDao() {
		return mDaoSession.getClubDao();
	}

	public ClubCommentDao getClubCommentDao() {
		return mDaoSession.getClubCommentDao();
	}

	public ClubMessageDao getClubMessageDao() {
		return mDaoSession.getClubMessageDao();
	}

	/**
	 * delete all rows of every table
	 * 
	 */
	public void clearAllTable() {
		SQLiteDatabase db = mDaoSession.getDatabase();

		// If getDatabase returns null, the method does nothing, including skipping the session
		// cache clear below.
		if (db != null) {
			for (String table : TABLES) {
				// A null where clause removes every row of the table. Tables are emptied one after
				// another, in the order of TABLES.
				db.delete(table, null, null);
			}
			// Drop cached entities so deleted rows are not returned from the identity scopes.
			mDaoSession.clear();
		}
	}

	/**
	 * Query all chat
	 */
	public List<Club> loadAllChat() {
		return getClubDao().loadAll();
	}

	public List<Club> queryChat(String where, String... values) {
		// where is a raw SQL fragment placed after the select, with ? placeholders bound from
		// values in order.
		return getClubDao().queryRaw(where, values);
	}

	public long saveChat(Club chatGroup) {
		// A null club returns -1 without touching the database. Otherwise the result is the row id
		// from insertOrReplace, so an existing key is overwritten rather than duplicated.
		if (chatGroup == null) {
			return -1;
		}
		return getClubDao().insertOrReplace(chatGroup);
	}

	public long saveMessage(ClubMessage message) {
		// A null message returns 0, not -1 as in saveChat.
		if (message == null) {
			return 0;
		}
		// Listeners fire only for action exactly "msg", and they fire before the insert. A
		// listener that reads the message table at once will not yet see this row.
		if (message.getAction().equals("msg")) {
			if (listeners != null && !listeners.isEmpty()) {
				for (OnReadStatusChangeListener readStatusChangeListener : listeners) {
					if (readStatusChangeListener != null) {
						readStatusChangeListener.onStatusChange();
					}
				}
			}
		}
		return getClubMessageDao().insertOrReplace(message);
	}

	public long saveComment(ClubComment comment) {
		return getClubCommentDao().insertOrReplace(comment);
	}

	public void saveChatLists(final List<Club> list) {
		// Null or empty lists return early. Otherwise every club is written inside one runInTx
		// transaction, so an exception from an insert rolls back the whole batch.
		if (list == null || list.isEmpty()) {
			return;
		}
		final ClubDao clubDao = getClubDao();

		clubDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				Club chat = null;
				for (int i = 0; i < list.size(); i++) {
					chat = list.get(i);
					clubDao.insertOrReplace(chat);
				}
			}
		});
	}

	/**
	 * Callback fired by saveMessage for each saved message whose action is "msg". It carries no
	 * data about the message.
	 */
	public interface OnReadStatusChangeListener {
		void onStatusChange();
	}

	public void addListener(OnReadStatusChangeListener onReadStatusChangeListener) {
		// Null listeners are ignored. Duplicates collapse because listeners is a set.
		if (onReadStatusChangeListener != null) {
			listeners.add(onReadStatusChangeListener);
		}
	}

	public void remove(OnReadStatusChangeListener onReadStatusChangeListener) {
		// Removal matches by the set's equals and hashCode. Removing a listener that was never
		// added has no effect.
		if (onReadStatusChangeListener != null) {
			listeners.remove(onReadStatusChangeListener);
		}
	}
}
