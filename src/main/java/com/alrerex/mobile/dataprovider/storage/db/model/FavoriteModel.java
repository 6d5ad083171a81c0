/*
 * Describes favorite_table through its name, column names and create statement, and holds one
 * row's values in a plain bean. CREATE_SQL takes every column name from COLUMN_NAME by index, so
 * changing an entry there renames that column in new databases and moves it for positional
 * readers.
 */
package com.alrerex.mobile.dataprovider.storage.db.model;

/**
 * One row of the favorite table. COLUMN_NAME follows the column order of CREATE_SQL, which
 * FavoriteDAO reads by position.
 */
public class FavoriteModel {

	public static final String TABLE_NAME = "favorite_table";

	/**
	 * Index 0, "_id", is the INTEGER PRIMARY KEY; the other five columns are TEXT in this order.
	 */
	public static final String[] COLUMN_NAME = { "_id", "user_id", "user_name", "time", "content", "type" };

	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_NAME[0]
			+ " INTEGER PRIMARY KEY, " + COLUMN_NAME[1] + " TEXT, " + COLUMN_NAME[2] + " TEXT, "
			+ COLUMN_NAME[3] + " TEXT, " + COLUMN_NAME[4] + " TEXT, " + COLUMN_NAME[5] + " TEXT);";

	/**
	 * The id is set here, but the bean has no getter for it.
	 */
	private int id;
	private String userId;
	private String userName;
	private String time;
	private String content;
	private String type;

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
