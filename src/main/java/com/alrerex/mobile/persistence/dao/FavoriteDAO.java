/*
 * Keeps favorites in favorite_table. addFavorites inserts a batch, getFavorite reads every row
 * back into FavoriteModel objects, and isFavoriteExisted tests for a row with a given user id,
 * type and content. Each method opens and closes the database itself under the object's lock;
 * createContentValues and createFavoriteModel map the same column indexes in both directions.
 */
package com.alrerex.mobile.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.persistence.model.FavoriteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏DAO，主要做数据的增删改查
 */
public class FavoriteDAO extends AbstractDAO {

    public FavoriteDAO(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return "favorite_table";
    }


    /**
     * 批量插入收藏
     *
     * @param msgs
     * @return
     */
    public synchronized boolean addFavorites(List<FavoriteModel> msgs) {
        boolean resultValue = true;
        ContentValues cv;
        try {
            // A null list returns true without touching the database. A failed insert makes the
            // result false, but the rest are still inserted.
            if (null != msgs && msgs.size() >= 0) {
                openWritableDB();
                for (FavoriteModel msg : msgs) {
                    cv = createContentValues(msg);
                    // Plain inserts with no existence check, so adding the same favorite twice
                    // stores two rows.
                    boolean flag = insert(getTableName(), null, cv) != -1L;
                    if (!flag) {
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

    public synchronized List<FavoriteModel> getFavorite() {
        List<FavoriteModel> modelList = new ArrayList<FavoriteModel>();
        Cursor cursor = null;
        String sql = "select * from " + "favorite_table";
        try {
            openReadableDB();
            cursor = query(sql);
            if (checkCursorAvaible(cursor)) {
                FavoriteModel model = null;
                while (cursor.moveToNext()) {
                    model = createFavoriteModel(cursor);
                    modelList.add(model);
                }
            }
            // The finally block still runs closeDB(cursor) before this return takes effect.
            return modelList;
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB(cursor);
        }

        return modelList;
    }

    /**
     *
     * @param userId
     * @param type
     * @param content
     * @return true 表示表中已存在该收藏, false 表示表中不存在该收藏
     */
    public synchronized boolean isFavoriteExisted(String userId, String type, String content) {
        Cursor cursor = null;
        boolean isExisted = false;
        StringBuilder sql = new StringBuilder();
        // Columns 1, 5 and 4 are user id, type and content, as createFavoriteModel reads them; all
        // three are bound as arguments.
        sql.append("select * from ").append(getTableName()).
                append(" where ").append(FavoriteModel.COLUMN_NAME[1]).append(" = ").append("?").
                append(" and ").append(FavoriteModel.COLUMN_NAME[5]).append(" = ").append("?").
                append(" and ").append(FavoriteModel.COLUMN_NAME[4]).append(" = ").append("?");
        try {
            openReadableDB();
            cursor = query(sql.toString(), new String[]{userId, type, content});
            if (checkCursorAvaible(cursor)) {
                isExisted = true;
            }
        } catch (DaoException e) {
            // A query error reports false, the same as no match.
            LxLog.d(TAG, e.toString());
            isExisted = false;
        } finally {
            closeDB(cursor);
        }
        return isExisted;
    }


    private FavoriteModel createFavoriteModel(Cursor cursor) {
        FavoriteModel msg = new FavoriteModel();
        // Column 0, the id, is read here, but createContentValues never writes it.
        msg.setId(cursor.getInt(0));
        msg.setUserId(cursor.getString(1));
        msg.setUserName(cursor.getString(2));
        msg.setTime(cursor.getString(3));
        msg.setContent(cursor.getString(4));
        msg.setType(cursor.getString(5));
        return msg;
    }

    private ContentValues createContentValues(FavoriteModel model) {
        ContentValues cv = new ContentValues();
        cv.put(FavoriteModel.COLUMN_NAME[1], model.getUserId());
        cv.put(FavoriteModel.COLUMN_NAME[2], model.getUserName());
        cv.put(FavoriteModel.COLUMN_NAME[3], model.getTime());
        cv.put(FavoriteModel.COLUMN_NAME[5], model.getType());
        cv.put(FavoriteModel.COLUMN_NAME[4], model.getContent());
        return cv;
    }
}
