/*
 * Caches community feeds in a local SQLite table, one row per feed id and content type, and hands
 * them back in pages for feed screens. On write, each feed becomes a set of column values plus a
 * Gson copy in feed_json. On read, that copy is parsed and then overwritten by the columns, so
 * counts changed through updateCommnentAndLikeCount show up. The VIC_COMMUNITY type also splits
 * its lists by category in the type column, records each author in friend_table when saving, and
 * fills nick name and avatar back from there when reading. Each public database method opens the
 * database and closes it in finally; the private friend helpers run inside that open handle.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.CommunityContentType;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.MessageVO;
import com.alrerex.mobile.dataprovider.storage.db.model.FriendModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommunityDao extends AbstractDAO
{
    private static final String MAX_COUNT = "10";

    /**
     * One Gson instance serves both directions, so the feed_json written by createContentValues is
     * parsed back by createCommunityVO with the same settings.
     */
    private final Gson mGson = new Gson();

    /**
     * notifyDataChanged iterates a snapshot of this list, so a listener may add or remove itself
     * inside onDataChanged without a ConcurrentModificationException.
     */
    private final List<CommunityDetailDataChangeListener> mDetailListeners = new CopyOnWriteArrayList<CommunityDetailDataChangeListener>();

    /**
     * Told when stored feeds were changed elsewhere, so a screen showing them reloads.
     */
    public interface CommunityDetailDataChangeListener {
        void onDataChanged();
    }

    public CommunityDao(Context ctx)
    {
        super(ctx);
    }

    /**
     * Wraps one feed in a list so it takes the same upsert path; both methods lock this DAO, and
     * the nested call simply re-enters the lock it already holds.
     */
    public synchronized boolean addCommunityMessage(MessageVO vo,
            CommunityContentType type)
    {
        List<MessageVO> messages = new ArrayList<MessageVO>(1);
        messages.add(vo);
        return addCommunityMessages(messages, type);
    }

    /**
     * Upserts each feed keyed on feed id plus content type, so one feed id can be stored once per
     * list type. Returns false for null or empty input, or when a DaoException ends the loop
     * before any write. Otherwise the result reflects only the last feed handled, because rowId is
     * overwritten on each pass with either the insert row id or update's return value.
     */
    public synchronized boolean addCommunityMessages(List<MessageVO> messages,
            CommunityContentType type)
    {
        if (null != messages && messages.size() > 0)
        {
            long rowId = -1;
            try
            {
                openWritableDB();
                // Built once and reused for every message, with only the bound arguments changing.
                StringBuilder querySql = new StringBuilder();
                querySql.append("select * from ").append(CommunityModel.TABLE_NAME).append(" where ")
                        .append(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID]).append(" = ")
                        .append("?").append(" and ")
                        .append(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT_TYPE]).append(" = ")
                        .append("?");
                for (MessageVO message : messages)
                {
                    // The ordinal is bound as a string, but content_type has INTEGER affinity, so
                    // SQLite converts the argument before comparing; a bound "2" matches a stored
                    // 2.
                    Cursor isContainCursor = query(querySql.toString(),
                            new String[] { message.getFeedId(),String.valueOf(type.ordinal()) });
                    ContentValues contentValue = createContentValues(message, type);
                    // An existing row is overwritten with the full value set, including a fresh
                    // feed_json, under the same key; otherwise a new row is inserted.
                    if(checkCursorAvaible(isContainCursor))
                    {
                       rowId =  update(CommunityModel.TABLE_NAME, contentValue,
                                new StringBuilder(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID])
                                        .append(" = ?").append(" and ")
                                        .append(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT_TYPE])
                                        .append(" = ?").toString(),
                                new String[] { message.getFeedId(),String.valueOf(type.ordinal()) });
                       
                    }else{
                        rowId = insert(CommunityModel.TABLE_NAME, null, contentValue);
                    }
                    
                    //如果为同城朋友，同时添加到好有关系中
                    if(type == CommunityContentType.VIC_COMMUNITY)
                    {
                        // The returned row id is not used here; an author already present in
                        // friend_table is left unchanged.
                        insertStrangerFriend(message);
                    }
                    
                    // A new cursor is opened for every message, so it is closed on each pass
                    // rather than once after the loop.
                    if(isContainCursor !=null)
                    {
                        isContainCursor.close();
                    }
                }

            } catch (DaoException e)
            {
                LxLog.d(TAG, e.toString());
            }finally{
                closeDB();
            }
            return rowId > 0;
        }
        return false;

    }

    /**
     * Pages older feeds: rows of this content type whose feed id is below endId, newest timeline
     * first, at most maxCount. feed_id and timeline are TEXT columns and endId is bound as a
     * string, so both the filter and the ordering compare characters rather than numbers. category
     * is bound only for VIC_COMMUNITY and is ignored for other types. A DaoException is logged,
     * and the rows read up to that point, possibly none, are returned.
     */
    public List<MessageVO> getBottomCommunityMessages(String endId,
            int maxCount, CommunityContentType type,String category)
    {
        Cursor cursor = null;
        List<MessageVO> messageLsits = new ArrayList<MessageVO>();
        try
        {
            openWritableDB();
            StringBuilder builderSql = new StringBuilder();
            List<String> args = new ArrayList<String>();
            // The ordinal is written into the SQL as a literal. Only endId and category go through
            // args, so args must be filled in the same order as the placeholders.
            builderSql.append("select * from ").append(CommunityModel.TABLE_NAME)
                    .append(" where ").append(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID])
                    .append(" < ").append("?").append(" and ")
                    .append(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT_TYPE]).append(" = ")
                    .append(type.ordinal());
            args.add(endId);
            if(type == CommunityContentType.VIC_COMMUNITY)
            {
                builderSql.append(" and ").append(CommunityModel.COLUMN_NAME[CommunityModel.TYPE])
                 .append(" = ").append("?") ;
                args.add(category);
            }
            
            // maxCount is appended directly. LIMIT 0 returns nothing, and SQLite treats a negative
            // LIMIT as no limit.
            builderSql.append(" order by ").append(CommunityModel.COLUMN_NAME[CommunityModel.TIMELINE])
                    .append("  desc").append(" limit ").append(maxCount);
            cursor = query(builderSql.toString(), args.toArray(new String[args.size()]));
            if (checkCursorAvaible(cursor) && checkCursorAvaible(cursor))
            {
                while (cursor.moveToNext())
                {
                    MessageVO messageVo = createCommunityVO(cursor);
                    if(type == CommunityContentType.VIC_COMMUNITY)
                    {
                        // Runs before finally closes the database, since the helper queries
                        // through the same open handle. When a friend row exists, its nick name
                        // and avatar replace those parsed from feed_json.
                        updataFriendInfo(messageVo);
                    }
                    messageLsits.add(messageVo);
                }
            }
        } catch (DaoException e)
        {
            LxLog.d(TAG, e.toString());
        }finally{
            if(cursor !=null)
                cursor.close();
            closeDB();
        }
        return messageLsits;
    }
    
    
    /**
     * Newest maxCount feeds of a list, with no id bound. For types other than VIC_COMMUNITY the
     * argument array is empty.
     */
    public List<MessageVO> getTopCommunityMessages(int maxCount,CommunityContentType type,String category)
    {
        Cursor cursor = null;
        List<MessageVO> messageLsits = new ArrayList<MessageVO>();
        try
        {
            openWritableDB();
            StringBuilder builderSql = new StringBuilder();
            List<String> args = new ArrayList<String>();
            builderSql.append("select * from ").append(CommunityModel.TABLE_NAME)
                    .append(" where ").append(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT_TYPE])
                    .append(" = ").append(type.ordinal());
            if(type == CommunityContentType.VIC_COMMUNITY)
            {
                builderSql.append(" and ").append(CommunityModel.COLUMN_NAME[CommunityModel.TYPE])
                 .append(" = ").append("?") ;
                args.add(category);
            }
            builderSql.append(" order by ")
                    .append(CommunityModel.COLUMN_NAME[CommunityModel.TIMELINE])
                    .append("  desc").append(" limit ").append(maxCount);
            cursor = query(builderSql.toString(), args.toArray(new String[args.size()]));
            if (checkCursorAvaible(cursor))
            {
                while (cursor.moveToNext())
                {
                    MessageVO messageVo = createCommunityVO(cursor);
                    if(type == CommunityContentType.VIC_COMMUNITY)
                    {
                        updataFriendInfo(messageVo);
                    }
                    messageLsits.add(messageVo);
                }
            }
            
        } catch (DaoException e)
        {
            LxLog.d(TAG, e.toString());
        }finally{
            if(cursor !=null)
                cursor.close();
            closeDB();
        }
        return messageLsits;
    }
    
    

    /**
     * Pages newer feeds. It selects ids above startId in ascending timeline, so the limit keeps
     * the feeds just after startId, then reverses them so the list is newest first like the other
     * readers. Example: with maxCount 2 and newer timelines t3, t4, t5, it selects t3 and t4 and
     * returns t4, t3.
     */
    public List<MessageVO> getTopCommunityMessages(String startId,
            int maxCount, CommunityContentType type,String category)
    {
        Cursor cursor = null;
        List<MessageVO> messageLsits = new ArrayList<MessageVO>();
        try
        {
            openWritableDB();
            StringBuilder builderSql = new StringBuilder();
            List<String> args = new ArrayList<String>();
            builderSql.append("select * from ").append(CommunityModel.TABLE_NAME)
                    .append(" where ").append(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID])
                    .append(" > ").append("?").append(" and ")
                    .append(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT_TYPE]).append(" = ")
                    .append(type.ordinal());
            args.add(startId);
            if(type == CommunityContentType.VIC_COMMUNITY)
            {
                builderSql.append(" and ").append(CommunityModel.COLUMN_NAME[CommunityModel.TYPE])
                 .append(" = ").append("?") ;
                args.add(category);
            }
            builderSql.append(" order by ")
                    .append(CommunityModel.COLUMN_NAME[CommunityModel.TIMELINE])
                    .append("  asc").append(" limit ").append(maxCount);
            cursor = query(builderSql.toString(), args.toArray(new String[args.size()]));
            if (checkCursorAvaible(cursor))
            {
                while (cursor.moveToNext())
                {
                    MessageVO messageVo = createCommunityVO(cursor);

                    if(type == CommunityContentType.VIC_COMMUNITY)
                    {
                        updataFriendInfo(messageVo);
                    }
                    
                    messageLsits.add(messageVo);
                }
            }
        } catch (DaoException e)
        {
            LxLog.d(TAG, e.toString());
        }finally{
            if(cursor !=null)
                cursor.close();
            closeDB();
        }
        
        Collections.reverse(messageLsits);
        
        return messageLsits;
    }

    /**
     * Reads friend columns by position: 2 nick name, 6 avatar. These
     * must stay in step with the indexes written in insertStrangerFriend. The caller must already
     * hold the database open.
     */
    private void updataFriendInfo(MessageVO message)
    {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append("friend_table").append(" where ")
            .append(FriendModel.COLUMN_NAME[1]).append(" = ")
            .append("?");
        // Matches on friend_table column 1, the user id that insertStrangerFriend writes; when
        // several rows match, only the first one is read.
        Cursor  cursor= query(sql.toString(), new String[]{message.getUserId()});
        if(checkCursorAvaible(cursor))
        {
            cursor.moveToFirst();
            message.setNickName(cursor.getString(2));
            message.setAvatar(cursor.getString(6));
        }
        if(cursor !=null)
        {
            cursor.close();
        }
    }

    /**
     * Writes only the two count columns, on every row with this feed id across all list types.
     * feed_json keeps the old counts, which createCommunityVO overrides on read. A DaoException
     * returns silently without logging, and the database is still closed by finally.
     */
    public void updateCommnentAndLikeCount(String feedId,int commnetCount,int likeCount)
    {
        try
        {
            openWritableDB();
            ContentValues contentValue = new ContentValues();
            contentValue.put(CommunityModel.COLUMN_NAME[CommunityModel.COMMENT_COUNT], commnetCount);
            contentValue.put(CommunityModel.COLUMN_NAME[CommunityModel.LIKE_COUNT], likeCount);
            // The ints go into TEXT columns, are stored as text, and createCommunityVO reads them
            // back with getString.
            update(CommunityModel.TABLE_NAME, contentValue, new StringBuilder(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID])
                .append(" = ?").toString(), new String[]{feedId});
        } catch (DaoException e)
        {
          return;
        }finally{
            closeDB();
        }
    }
    
    /**
     * Adds the feed author to friend_table with user id, avatar and nick name, but only when no
     * row with that user id exists. Returns the new row id, or -1 when the insert is skipped. It
     * must run inside the caller's open database.
     */
    private long insertStrangerFriend(MessageVO messageVO)
    {
        long rowId = -1;
        StringBuilder querySql = new StringBuilder();
        querySql.append("select * from ").append("friend_table").append(" where ")
                .append(FriendModel.COLUMN_NAME[1]).append(" = ")
                .append("?");
        Cursor queryCursor =  query(querySql.toString(), new String[]{messageVO.getUserId()});
        if(!checkCursorAvaible(queryCursor)) //如果陌生人不存在，才向数据库中插入
        {
            ContentValues values = new ContentValues();
            values.put(FriendModel.COLUMN_NAME[1], messageVO.getUserId());
            values.put(FriendModel.COLUMN_NAME[6], messageVO.getAvatar());
            values.put(FriendModel.COLUMN_NAME[2], messageVO.getNickName());
            rowId = insert("friend_table", null, values);
        }
        if(queryCursor !=null)
        {
            queryCursor.close();
        }
        
        return rowId;
    }
    

    /**
     * The column indexes are cursor positions. They hold because every caller selects *, whose
     * column order follows the order in CREATE_SQL.
     */
    private CommunityMessageResultVO.MessageVO createCommunityVO(Cursor   cursor)
    {
        // The stored feed as a whole, then the columns that are updated on their own.
        CommunityMessageResultVO.MessageVO    messageVO = mGson.fromJson(cursor.getString(CommunityModel.FEED_JSON), MessageVO.class);
        int type = cursor.getInt(CommunityModel.CONTENT_TYPE);
        CommunityContentType.valueOf(type);
        messageVO.setUserId(cursor.getString(CommunityModel.USER_ID));
        messageVO.setCommentCount(cursor.getString(CommunityModel.COMMENT_COUNT));
        messageVO.setContent(cursor.getString(CommunityModel.CONTENT));
        messageVO.setFeedId(cursor.getString(CommunityModel.FEED_ID));
        messageVO.setLikeCount(cursor.getString(CommunityModel.LIKE_COUNT));
        messageVO.setLocation(cursor.getString(CommunityModel.LOCATION));
        messageVO.setPicture(cursor.getString(CommunityModel.PICTURE));
        messageVO.setTimeline(cursor.getString(CommunityModel.TIMELINE));
        messageVO.setType(cursor.getString(CommunityModel.TYPE));
        return messageVO;
    }

    /**
     * 构建数据值
     */
    private ContentValues createContentValues(MessageVO messageVo,CommunityContentType type)
    {
        // The type column holds the feed's own type, which VIC_COMMUNITY reads filter on as the
        // category. content_type holds the ordinal of the list the feed was saved into. feed_json
        // is taken from the same object, so it matches the columns at write time.
        ContentValues contentValues = new ContentValues();
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.USER_ID], messageVo.getUserId());
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.TYPE], messageVo.getType());
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.COMMENT_COUNT],
                messageVo.getCommentCount());
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT], messageVo.getContent());
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT_TYPE], type.ordinal());
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID], messageVo.getFeedId());
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.LIKE_COUNT],
                messageVo.getLikeCount());
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.LOCATION], messageVo.getLocation());
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.TIMELINE], messageVo.getTimeline());
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.PICTURE], messageVo.getPicture());
        contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.FEED_JSON], mGson.toJson(messageVo));
        return contentValues;
    }

    /**
     * Duplicates are allowed, and a listener added twice is notified twice.
     */
    public void addDetailDataChangeListener(CommunityDetailDataChangeListener listener)
    {
        mDetailListeners.add(listener);
    }

    /**
     * Removes only the first registration of the listener.
     */
    public void removeDetailDataChangeListener(CommunityDetailDataChangeListener listener)
    {
        mDetailListeners.remove(listener);
    }

    /**
     * Runs the callbacks synchronously on the caller's thread, in the order the listeners were
     * added.
     */
    public void notifyDataChanged()
    {
        for (CommunityDetailDataChangeListener listener : mDetailListeners)
        {
            listener.onDataChanged();
        }
    }

    /**
     * Deletes the stored feeds of one list: the content type, and for VIC_COMMUNITY the category,
     * as the queries above select them (the elite list is one list, whatever elite value).
     */
    public synchronized void deleteCommunityMessage(CommunityContentType type, String elite, String category)
    {
        // For VIC_COMMUNITY the category is bound as a second argument, mirroring the filter the
        // page queries add, so only that category's list is removed.
        StringBuilder where = new StringBuilder(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT_TYPE]).append(" = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(type.ordinal()));
        if (type == CommunityContentType.VIC_COMMUNITY)
        {
            where.append(" and ").append(CommunityModel.COLUMN_NAME[CommunityModel.TYPE]).append(" = ?");
            args.add(category);
        }
        try
        {
            openWritableDB();
            delete(CommunityModel.TABLE_NAME, where.toString(), args.toArray(new String[args.size()]));
        } catch (DaoException e)
        {
            LxLog.d(TAG, e.toString());
        } finally
        {
            closeDB();
        }
    }

    /**
     * Deletes the feed from every list; false only when the database failed.
     */
    public synchronized boolean deleteFeed(String feedId)
    {
        try
        {
            openWritableDB();
            // The number of rows deleted is not checked, so an unknown feed id also returns true.
            delete(CommunityModel.TABLE_NAME, CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID] + " = ?",
                    new String[] { feedId });
            return true;
        } catch (DaoException e)
        {
            LxLog.d(TAG, e.toString());
            return false;
        } finally
        {
            closeDB();
        }
    }

    /**
     * The stored feed with this id, or null.
     */
    public synchronized MessageVO getFeed(String feedId)
    {
        Cursor cursor = null;
        try
        {
            openReadableDB();
            // A feed id can be stored under several content types; in that case the first row the
            // cursor yields is returned.
            cursor = query("select * from " + CommunityModel.TABLE_NAME + " where "
                    + CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID] + " = ?", new String[] { feedId });
            return cursor.moveToFirst() ? createCommunityVO(cursor) : null;
        } catch (DaoException e)
        {
            LxLog.d(TAG, e.toString());
            return null;
        } finally
        {
            closeDB(cursor);
        }
    }

    @Override
    String getTableName()
    {
        return CommunityModel.TABLE_NAME;
    }

    /**
     * The index constants are positions in COLUMN_NAME and double as cursor positions in
     * createCommunityVO. A column added or moved has to change the array, the constants and
     * CREATE_SQL together.
     */
    public static class CommunityModel implements BaseColumns
    {
        public static final String TABLE_NAME = "community_table";

        public final static String COLUMN_NAME[] = { "_id", "user_id", "type",
                "timeline", "picture", "permission", "longitude", "location",
                "likeCount", "latitude", "feedId", "content", "commentCount","content_type", "feed_json" };

        public static final int ID = 0;
        public static final int USER_ID = 1;
        public static final int TYPE = 2;
        public static final int TIMELINE = 3;
        public static final int PICTURE = 4;
        public static final int PERMISSION = 5;
        public static final int LON = 6;
        public static final int LOCATION = 7;
        public static final int LIKE_COUNT = 8;
        public static final int LAT = 9;
        public static final int FEED_ID = 10;
        public static final int CONTENT = 11;
        public static final int COMMENT_COUNT = 12;
        public static final int CONTENT_TYPE = 13;
        public static final int FEED_JSON = 14;

        /**
         * content_type is the only INTEGER data column and holds the enum ordinal. Feed id,
         * timeline and counts are TEXT. feed_json holds the whole feed as Gson writes it; the
         * permission, longitude and latitude columns are not written (the feed has no such
         * fields).
         */
        public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
                + "(" + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
                + COLUMN_NAME[USER_ID] + " TEXT, " + COLUMN_NAME[TYPE]
                + " TEXT, " + COLUMN_NAME[TIMELINE] + " TEXT, "
                + COLUMN_NAME[PICTURE] + " TEXT, " + COLUMN_NAME[PERMISSION]
                + " TEXT, " + COLUMN_NAME[LON] + " TEXT, "
                + COLUMN_NAME[LOCATION] + " TEXT, " + COLUMN_NAME[LIKE_COUNT]
                + " TEXT, " + COLUMN_NAME[LAT] + " TEXT, "
                + COLUMN_NAME[FEED_ID] + " TEXT, " + COLUMN_NAME[CONTENT]
                + " TEXT, " + COLUMN_NAME[COMMENT_COUNT] + " TEXT, "+ COLUMN_NAME[CONTENT_TYPE] + " INTEGER, "
                + COLUMN_NAME[FEED_JSON] + " TEXT );";
    }

}
