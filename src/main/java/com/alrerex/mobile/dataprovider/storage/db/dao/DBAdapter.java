/*
 * Opens the shared SQLite database through SQLiteOpenHelper. getInstance hands out one adapter per
 * application context, onCreate runs every statement in CREATE_SQLS on a new database, and
 * onUpgrade drops every listed table and calls onCreate again. A new table needs its CREATE_SQL in
 * CREATE_SQLS and its name in TABLE_NAMES. Existing databases get it only after DB_VERSION is
 * raised, because onCreate runs only for a database file that does not exist yet.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrerex.mobile.Application;

import com.alrerex.mobile.dataprovider.storage.db.model.FavoriteModel;
import com.alrerex.mobile.dataprovider.storage.db.model.FriendModel;

/**
 * The one SQLite database of the DAOs: creates every table the DAOs use. It belongs to the running
 * Application instance (a host that starts a new instance, as each Robolectric test does, gets its
 * own database).
 */
public class DBAdapter extends SQLiteOpenHelper {

	private static final String DB_NAME = "whisper.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which here erases
	 * every stored row.
	 */
	private static final int DB_VERSION = 1;

	private static final String[] CREATE_SQLS = { FriendModel.CREATE_SQL,
			ChatRecordDao.ConversationModel.CREATE_SQL, ChatRecordDao.ChatRecordModel.CREATE_SQL,
			CommunityDao.CommunityModel.CREATE_SQL, ContractsDao.ContractModel.CREATE_SQL,
			FavoriteModel.CREATE_SQL, CommunityNotificationDao.CommunityNotificationModel.CREATE_SQL,
			MessageReadFlagDao.MessageReadFlagModel.CREATE_SQL, BlackListDao.BlackListTable.CREATE_SQL,
			RequestFriendDao.RequestFriendTable.CREATE_SQL,
			CollectionMessageDao.CollectionMessageTable.CREATE_SQL };

	/**
	 * onUpgrade drops only these names, so this list must stay in step with CREATE_SQLS.
	 */
	private static final String[] TABLE_NAMES = { FriendModel.TABLE_NAME,
			ChatRecordDao.ConversationModel.TABLE_NAME, ChatRecordDao.ChatRecordModel.TABLE_NAME,
			CommunityDao.CommunityModel.TABLE_NAME, ContractsDao.ContractModel.TABLE_NAME,
			FavoriteModel.TABLE_NAME, CommunityNotificationDao.CommunityNotificationModel.TABLE_NAME,
			MessageReadFlagDao.MessageReadFlagModel.TABLE_NAME, BlackListDao.BlackListTable.TABLE_NAME,
			RequestFriendDao.RequestFriendTable.TABLE_NAME,
			CollectionMessageDao.CollectionMessageTable.TABLE_NAME };

	private static DBAdapter sInstance;

	private final Context mApplication;

	private DBAdapter(Context application) {
		super(application, DB_NAME, null, DB_VERSION);
		mApplication = application;
	}

	/**
	 * The adapter is compared with the context by identity and rebuilt whenever
	 * Application.getContext() returns a different object. The method is synchronized so two
	 * threads cannot each build an adapter at the same moment.
	 */
	static synchronized DBAdapter getInstance() {
		if (sInstance == null || sInstance.mApplication != Application.getContext()) {
			sInstance = new DBAdapter(Application.getContext());
		}
		return sInstance;
	}

	public static String[] getTableNames() {
		return TABLE_NAMES;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_SQLS) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps a table that was never created from failing the drop.
		for (String table : TABLE_NAMES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
