/*
 * Stores and reads favourite messages in favorite_table, mapping FavoriteModel objects to rows by
 * column index. Every public method is synchronized on the instance, opens the database first and
 * calls closeDB in a finally block, so a failed query still reaches the close step. The existence
 * check matches on user id, type and content, so callers can test for a message before favouriting
 * it again.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.storage.db.model.FavoriteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: FavoriteDAO
 * @Description: 操作收藏表信息的处理类
 * 
 */
public class FavoriteDAO extends AbstractDAO {

	public FavoriteDAO(Context context) {

		super(context);
	}

	/**
	 * 
	 * @Title: addFavorites
	 * @Description: 通过列表添加多条记录
	 * @param @param list
	 * @param @return
	 * @return boolean true：全部加入数据库，false：有记录添加失败
	 */
	public synchronized boolean addFavorites(List<FavoriteModel> list) {

		// Starts true and only turns false when an insert returns -1 or a DaoException is caught;
		// a null list leaves it true.
		boolean resultValue = true;

		try {
			if (list != null && list.size() >= 0) {
				// The database is opened once for the whole batch rather than once per row.
				openWritableDB();

				for (FavoriteModel fav : list) {

					ContentValues cv = createContentValues(fav);

					// A failed row does not stop the loop, so the remaining models are still
					// inserted and the result only reports that at least one failed.
					if (insert(getTableName(), null, cv) == -1) {
						resultValue = false;
					}
				}
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
			resultValue = false;
		} finally {
			closeDB();
		}
		return resultValue;
	}

	/**
	 * 
	 * @Title: getFavorite
	 * @Description: 返回收藏表中消息
	 * @param @return
	 * @return List<FavoriteModel>
	 */
	public synchronized List<FavoriteModel> getFavorite() {

		List<FavoriteModel> favors = new ArrayList<FavoriteModel>();

		Cursor cursor = null;
		try {
			openReadableDB();
			StringBuilder querySql = new StringBuilder();
			// Selects every column, so createFavoriteModel can read them by position.
			querySql.append("select * from ").append("favorite_table");

			cursor = query(querySql.toString());

			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					FavoriteModel friend = createFavoriteModel(cursor);
					favors.add(friend);
				}
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB(cursor);
		}

		return favors;
	}

	/**
	 * 
	 * @Title: isFavoriteExisted
	 * @Description: 判断是否已经含有对应的消息，用于筛选 不要让相同的消息被多次收藏
	 * @param @param userId: 微信号ID
	 * @param @param type： 消息种类
	 * @param @param content： 消息信息
	 * @param @return
	 * @return boolean 如果存在返回true， 否则false
	 */
	public synchronized boolean isFavoriteExisted(String userId, String type,
			String content) {

		boolean result = false;
		Cursor cursor = null;
		try {
			openReadableDB();

			StringBuilder querySql = new StringBuilder();
			// Column indexes 1, 5 and 4 are user id, type and content, matching the order of the
			// bound arguments below; the values are passed as ? parameters rather than pasted into
			// the SQL text.
			querySql.append("select * from ").append(getTableName())
					.append(" where ").append(FavoriteModel.COLUMN_NAME[1])
					.append(" = ").append("?").append(" and ")
					.append(FavoriteModel.COLUMN_NAME[5]).append(" = ")
					.append("?").append(" and ")
					.append(FavoriteModel.COLUMN_NAME[4]).append(" = ")
					.append("?");

			cursor = query(querySql.toString(), new String[] { userId, type,
					content });

			if (checkCursorAvaible(cursor)) {
				result = true;
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB(cursor);
		}
		return result;
	}

	/**
	 * 
	 * @Title: createFavoriteModel
	 * @Description: 创建 收藏表的实体类
	 * @param @param cursor
	 * @param @return
	 * @return FavoriteModel 返回实体类的表示
	 */
	private FavoriteModel createFavoriteModel(Cursor cursor) {

		// Reads by position in table order: 0 id, 1 user id, 2 user name, 3 time, 4 content, 5
		// type; any change to the column layout must be mirrored here and in createContentValues.
		FavoriteModel vo = new FavoriteModel();
		vo.setId(cursor.getInt(0));
		vo.setUserId(cursor.getString(1));
		vo.setUserName(cursor.getString(2));
		vo.setTime(cursor.getString(3));
		vo.setContent(cursor.getString(4));
		vo.setType(cursor.getString(5));

		return vo;
	}

	private ContentValues createContentValues(FavoriteModel favoriteModel) {

		// Index 0, the id, is not set here; the order of the put calls has no effect on the stored
		// row.
		ContentValues cv = new ContentValues();

		cv.put(FavoriteModel.COLUMN_NAME[1], favoriteModel.getUserId());
		cv.put(FavoriteModel.COLUMN_NAME[2], favoriteModel.getUserName());
		cv.put(FavoriteModel.COLUMN_NAME[3], favoriteModel.getTime());
		cv.put(FavoriteModel.COLUMN_NAME[5], favoriteModel.getType());
		cv.put(FavoriteModel.COLUMN_NAME[4], favoriteModel.getContent());

		return cv;
	}

	@Override
	String getTableName() {
		return "favorite_table";
	}

}
