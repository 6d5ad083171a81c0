/*
 * Keeps community push notifications in a local SQLite table and reads them back newest first, ten
 * at a time, and also holds a static list of listeners for new notifications. On insert a
 * CommunityPushVO is flattened into ContentValues, and on read it is rebuilt from a cursor by
 * column position. Each database method opens the database through AbstractDAO, runs one
 * statement, and closes the cursor and database in finally; a failure is logged and gives false or
 * an empty list. The listener list is static, so every instance shares it, and none of the
 * database methods here call notifyDataChanged, so callers must do that themselves after adding a
 * row.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.CommunityPushVO;

import java.util.ArrayList;
import java.util.List;

public class CommunityNotificationDao extends AbstractDAO
{
    /**
     * Row limit for every query here; getNotifications pages by this many rows.
     */
    public static final int PAGE_SIZE =10;
    /**
     * Static, so listeners registered through one DAO instance are notified by any other.
     */
    private static List<OnCommunityNotificationInListener> listeners = new ArrayList<CommunityNotificationDao.OnCommunityNotificationInListener>();

    @Override
    String getTableName()
    {
        return CommunityNotificationModel.TABLE_NAME;
    }

    /**
     * The index constants below must match the order of COLUMN_NAME and CREATE_SQL, because
     * buildCommunityVO reads "select *" rows by position.
     */
    public static class CommunityNotificationModel implements BaseColumns
    {
        public static final String[] COLUMN_NAME = { "_id", // 主键
                "feedid", // 消息Id
                "type", // 类型
                "timeline", // 消息时间
                "picture", // 缩略图
                "friendid", // 用户ID
                "friend_name", // 用户姓名
                "feed_content", // FEED内容
                "comment_content", // 评论内容
                "avatar_small" //头像
        };
        public static final String TABLE_NAME = "community_notification_table";
        /**
         * The type column is INTEGER because it holds the enum ordinal; timeline is TEXT, so its
         * ordering and comparisons are textual.
         */
        public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_NAME[0] + " INTEGER PRIMARY KEY, " + COLUMN_NAME[1] + " TEXT, " + COLUMN_NAME[2] + " INTEGER, " + COLUMN_NAME[3] + " TEXT, " + COLUMN_NAME[4] + " TEXT, " + COLUMN_NAME[5] + " TEXT, " + COLUMN_NAME[6] + " TEXT, " + COLUMN_NAME[7] + " TEXT, " + COLUMN_NAME[8] + " TEXT, " + COLUMN_NAME[9] + " TEXT );";
        public static final int ID = 0;
        public static final int FEED_ID = 1;
        public static final int TYPE = 2;
        public static final int TIME = 3;
        public static final int PICTURE = 4;
        public static final int FRI_ID = 5;
        public static final int FRI_NAME = 6;
        public static final int FEED_CONTENT = 7;
        public static final int COMMENT_CONTENT = 8;
        public static final int AVATAR_SMALL = 9;
    }

    public CommunityNotificationDao(Context context)
    {
        super(context);
    }
    /**
     * Returns true when at least one row has this feed id, this friend id and the type chosen from
     * mark; the name aside, "commentfeed" and "transmitfeed" are matched the same way as
     * "likefeed".
     */
    public boolean isLiked(String id,String fri_id,String mark){
        boolean isLiked=false;
        Cursor cursor = null;
    	try
        {
            openReadableDB();
            // Empty arguments return false here, and the finally block still closes the database
            // opened just above.
            if(TextUtils.isEmpty(id)||TextUtils.isEmpty(mark)||TextUtils.isEmpty(fri_id)){
                return false;
            }
            CommunityPushVO.CommunityNotificationType type=null;
            if(mark.equals("commentfeed")){
            	type=CommunityPushVO.CommunityNotificationType.COMMENT;
            }else if(mark.equals("transmitfeed")){
            	type=CommunityPushVO.CommunityNotificationType.FOWARD;
            }else if(mark.equals("likefeed")){
            	type=CommunityPushVO.CommunityNotificationType.LIKE;
            }
          StringBuilder searchRecordSql =  new StringBuilder();
          // The type is inlined as its ordinal, the same value buildContentValues stores, while
          // the feed id and friend id are bound as parameters.
          searchRecordSql.append("select * from ")
                  .append(CommunityNotificationModel.TABLE_NAME)
                  .append(" where ")
                  .append(CommunityNotificationModel.COLUMN_NAME[1])
                  .append(" = ?")
                  .append(" and ")
                  .append(CommunityNotificationModel.COLUMN_NAME[5])
                  .append(" = ?").append(" and ")
                  .append(CommunityNotificationModel.COLUMN_NAME[2])
                  .append(" = ")
                  .append(type.ordinal())
                  .append(" order by ")
                  .append(CommunityNotificationModel.COLUMN_NAME[3])
                  .append(" desc")
                  .append(" limit ")
                  .append(PAGE_SIZE);
              cursor = query(searchRecordSql.toString(), new String[] { id, fri_id });
              if(checkCursorAvaible(cursor))
              {
                  // Only the existence of a row matters; the loop just sets the flag for each
                  // matching row.
                  while(cursor.moveToNext())
                  {
                	 isLiked=true;
                  }
              }
  }catch (DaoException e){
    	LxLog.d(TAG,e.toString());
    }finally{
          if(cursor != null)
          {
              cursor.close();
          }
          closeDB();
    }
    	return isLiked;
    }
    /**
     * Gives one page of notifications, newest first: an empty pageTimes gives the latest PAGE_SIZE
     * rows, and passing the timeline of the last item received gives the next PAGE_SIZE rows with
     * a strictly smaller timeline.
     */
    public List<CommunityPushVO> getNotifications(String pageTimes){
    
        Cursor cursor = null;
        List<CommunityPushVO> messageList = new ArrayList<CommunityPushVO>();
        try
        {
            openReadableDB();
          StringBuilder searchRecordSql =  new StringBuilder();
          searchRecordSql.append("select * from ")
                  .append(CommunityNotificationModel.TABLE_NAME);
          String[] selectionArgs = null;
          // Example: with pageTimes "20" the clause is "timeline < ?" bound to "20", a text
          // comparison on the TEXT column.
          if(!TextUtils.isEmpty(pageTimes)){
        	  searchRecordSql.append(" where ").append(CommunityNotificationModel.COLUMN_NAME[3]).append(" < ?");
        	  selectionArgs = new String[] { pageTimes };
          }
          searchRecordSql.append(" order by ")
                  .append(CommunityNotificationModel.COLUMN_NAME[3])
                  .append(" desc")
                  .append(" limit ")
                  .append(PAGE_SIZE);
          // Without a filter there is nothing to bind, so the overload without arguments is used.
          cursor = selectionArgs == null ? query(searchRecordSql.toString()) : query(searchRecordSql.toString(), selectionArgs);
          if(checkCursorAvaible(cursor))
          {
              while(cursor.moveToNext())
              {
            	  CommunityPushVO message = buildCommunityVO(cursor);
                  messageList.add(message);
              }
          }
            }     
            catch (DaoException e)
        {
        	LxLog.d(TAG,e.toString());
        }finally{
        	  if(cursor != null)
              {
                  cursor.close();
              }
              closeDB();
    }
            return messageList;

}
    
    /**
     * Returns true only when insert reports a positive row id; any exception is printed and turned
     * into false.
     */
    public boolean addCommunityNotification(CommunityPushVO message) {
    	try {
			openWritableDB();
			ContentValues contentValues = buildContentValues(message);
			long retId = insert(CommunityNotificationModel.TABLE_NAME, null,
			contentValues);
			return (retId > 0);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally{
			closeDB();
		}
	}

	/**
	 * Reads columns by the fixed positions in CommunityNotificationModel; the type goes back
	 * through valueOf with the stored ordinal, so reordering the enum constants would change how
	 * existing rows are read.
	 */
	private CommunityPushVO buildCommunityVO(Cursor cursor) {
		CommunityPushVO messageVO = new CommunityPushVO();
		int type = cursor.getInt(CommunityNotificationModel.TYPE);
		messageVO.setType(CommunityPushVO.CommunityNotificationType.valueOf(type));
		messageVO.setId(cursor.getInt(CommunityNotificationModel.ID));
		messageVO.setFeeid(cursor.getString(CommunityNotificationModel.FEED_ID));
		messageVO.setFeedcontent(cursor
				.getString(CommunityNotificationModel.FEED_CONTENT));
		messageVO.setAvatarSmall(cursor.getString(CommunityNotificationModel.AVATAR_SMALL));
		messageVO.setCommentcontent(cursor
				.getString(CommunityNotificationModel.COMMENT_CONTENT));
		messageVO.setFeedcontent(cursor
				.getString(CommunityNotificationModel.FEED_CONTENT));
		messageVO.setFriendid(cursor.getString(CommunityNotificationModel.FRI_ID));
		messageVO.setFriendname(cursor.getString(CommunityNotificationModel.FRI_NAME));
		messageVO.setTinypicture(cursor.getString(CommunityNotificationModel.PICTURE));
		messageVO.setTime(cursor.getString(CommunityNotificationModel.TIME));
		return messageVO;
	}

	/**
	 * The _id column is left out, so SQLite assigns it as the INTEGER PRIMARY KEY.
	 */
	private ContentValues buildContentValues(CommunityPushVO messageVo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(CommunityNotificationModel.COLUMN_NAME[9],
				messageVo.getAvatarSmall());
		// Stores the ordinal, which isLiked and buildCommunityVO both rely on.
		contentValues.put(CommunityNotificationModel.COLUMN_NAME[2],
				messageVo.getType().ordinal());
		contentValues.put(CommunityNotificationModel.COLUMN_NAME[8],
				messageVo.getCommentcontent());
		contentValues.put(CommunityNotificationModel.COLUMN_NAME[7],
				messageVo.getFeedcontent());
		contentValues
				.put(CommunityNotificationModel.COLUMN_NAME[5], messageVo.getFriendid());
		contentValues.put(CommunityNotificationModel.COLUMN_NAME[1], messageVo.getFeeid());
		contentValues.put(CommunityNotificationModel.COLUMN_NAME[6],
				messageVo.getFriendname());
		contentValues.put(CommunityNotificationModel.COLUMN_NAME[4],
				messageVo.getTinypicture());
		contentValues.put(CommunityNotificationModel.COLUMN_NAME[3], messageVo.getTime());

		return contentValues;
	}

	public void addNotificationListener(
			OnCommunityNotificationInListener listener) {
		// Lazily recreates the list if it was ever set to null.
		if (listeners == null)
			listeners = new ArrayList<CommunityNotificationDao.OnCommunityNotificationInListener>();
		listeners.add(listener);
	}

	public void removeNotificationListener(
			OnCommunityNotificationInListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Calls every registered listener on the calling thread, in the order they were added.
	 */
	public void notifyDataChanged(CommunityPushVO communityPushVo) {
		if (listeners != null) {
			for (OnCommunityNotificationInListener listener : listeners) {
				listener.onCommunityNotificationIn(communityPushVo);
			}
		}
	}

	public static interface OnCommunityNotificationInListener {
		void onCommunityNotificationIn(CommunityPushVO messageVo);
	}
}
