/*
 * Maps ClubMessage to the SQLite table CLUB_MESSAGE. Properties give each field an ordinal and a
 * column name. createTable and dropTable manage the schema. bindValues writes an entity into a
 * statement at bind index ordinal+1, and the two readEntity methods read cursor columns
 * offset+ordinal back. attachEntity hands the session to each managed entity so its relations and
 * its delete and update work. _queryClub_Message serves Club's message list through one lazily
 * built, per-thread query. Properties, the CREATE statement, bindValues and readEntity must keep
 * the same 29-column order, or values land in the wrong columns.
 */
package com.alrerex.mobile.dataprovider.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table CLUB_MESSAGE, in the style greenDAO generates (see DaoMaster).
 */
public class ClubMessageDao extends AbstractDao<ClubMessage, Long> {

    /**
     * Must match the table name written literally in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "CLUB_MESSAGE";

    /**
     * Properties of entity ClubMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key; true marks it as primary key, mapped to the SQLite column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
        /**
         * The column _queryClub_Message filters on to find a club's messages.
         */
        public final static Property ClubId = new Property(2, Long.class, "clubId", false, "CLUB_ID");
        public final static Property ActivityId = new Property(3, Long.class, "activityId", false, "ACTIVITY_ID");
        public final static Property AuthorId = new Property(4, String.class, "authorId", false, "AUTHOR_ID");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Action = new Property(6, String.class, "action", false, "ACTION");
        public final static Property IsSend = new Property(7, String.class, "isSend", false, "IS_SEND");
        /**
         * Stored as text; rows are marked read by writing the string, not a number.
         */
        public final static Property IsRead = new Property(8, String.class, "isRead", false, "IS_READ");
        public final static Property IsNotice = new Property(9, String.class, "isNotice", false, "IS_NOTICE");
        public final static Property CreateTime = new Property(10, String.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(11, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Fromjid = new Property(12, String.class, "fromjid", false, "FROMJID");
        public final static Property Tojid = new Property(13, String.class, "tojid", false, "TOJID");
        public final static Property Context = new Property(14, String.class, "context", false, "CONTEXT");
        public final static Property Url = new Property(15, String.class, "url", false, "URL");
        public final static Property AudioUrl = new Property(16, String.class, "audioUrl", false, "AUDIO_URL");
        public final static Property AudioLocalUrl = new Property(17, String.class, "audioLocalUrl", false, "AUDIO_LOCAL_URL");
        public final static Property StickerUrl = new Property(18, String.class, "stickerUrl", false, "STICKER_URL");
        public final static Property MiddlePic = new Property(19, String.class, "middlePic", false, "MIDDLE_PIC");
        public final static Property SmallAvatar = new Property(20, String.class, "smallAvatar", false, "SMALL_AVATAR");
        public final static Property Call = new Property(21, String.class, "call", false, "CALL");
        public final static Property AllowComment = new Property(22, String.class, "allowComment", false, "ALLOW_COMMENT");
        public final static Property IsDeleted = new Property(23, String.class, "isDeleted", false, "IS_DELETED");
        public final static Property IsOtherReceived = new Property(24, String.class, "isOtherReceived", false, "IS_OTHER_RECEIVED");
        /**
         * The counters are TEXT columns, so SQL ordering or arithmetic on them works on strings
         * unless cast.
         */
        public final static Property Comment_count = new Property(25, String.class, "comment_count", false, "COMMENT_COUNT");
        public final static Property Praise_count = new Property(26, String.class, "praise_count", false, "PRAISE_COUNT");
        public final static Property Is_praised = new Property(27, String.class, "is_praised", false, "IS_PRAISED");
        public final static Property Power = new Property(28, String.class, "power", false, "POWER");
    }

    /**
     * Kept so attachEntity can give each entity this session.
     */
    private DaoSession daoSession;

    /**
     * Built on the first _queryClub_Message call and reused. Each thread gets its own copy through
     * forCurrentThread.
     */
    private Query<ClubMessage> club_MessageQuery;

    public ClubMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, the CREATE succeeds on a database that already has the table instead
        // of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so inserting with a
        // NULL id gets a new key, which updateKeyAfterInsert copies into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'CLUB_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MESSAGE_ID' TEXT ," + // 1: messageId
                "'CLUB_ID' INTEGER ," + // 2: clubId
                "'ACTIVITY_ID' INTEGER ," + // 3: activityId
                "'AUTHOR_ID' TEXT ," + // 4: authorId
                "'TYPE' TEXT ," + // 5: type
                "'ACTION' TEXT ," + // 6: action
                "'IS_SEND' TEXT ," + // 7: isSend
                "'IS_READ' TEXT ," + // 8: isRead
                "'IS_NOTICE' TEXT ," + // 9: isNotice
                "'CREATE_TIME' TEXT ," + // 10: createTime
                "'UPDATE_TIME' TEXT ," + // 11: updateTime
                "'FROMJID' TEXT ," + // 12: fromjid
                "'TOJID' TEXT ," + // 13: tojid
                "'CONTEXT' TEXT ," + // 14: context
                "'URL' TEXT ," + // 15: url
                "'AUDIO_URL' TEXT ," + // 16: audioUrl
                "'AUDIO_LOCAL_URL' TEXT ," + // 17: audioLocalUrl
                "'STICKER_URL' TEXT ," + // 18: stickerUrl
                "'MIDDLE_PIC' TEXT ," + // 19: middlePic
                "'SMALL_AVATAR' TEXT ," + // 20: smallAvatar
                "'CALL' TEXT ," + // 21: call
                "'ALLOW_COMMENT' TEXT ," + // 22: allowComment
                "'IS_DELETED' TEXT ," + // 23: isDeleted
                "'IS_OTHER_RECEIVED' TEXT ," + // 24: isOtherReceived
                "'COMMENT_COUNT' TEXT ," + // 25: comment_count
                "'PRAISE_COUNT' TEXT ," + // 26: praise_count
                "'IS_PRAISED' TEXT ," + // 27: is_praised
                "'POWER' TEXT);"); // 28: power
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists, dropping a table that is missing does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CLUB_MESSAGE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ClubMessage entity) {
        // The statement may be reused for many entities, and null fields below are skipped rather
        // than bound. Without clearing, a null field would keep the previous entity's value
        // instead of NULL.
        stmt.clearBindings();

        // Bind indexes are 1-based, so each one is the property ordinal plus 1; for example power,
        // ordinal 28, binds at 29.
        Long id = entity.getId();
        // Left unbound when null, so the insert writes NULL and SQLite assigns the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
        Long clubId = entity.getClubId();
        // A null clubId stays NULL, so the row matches no club in _queryClub_Message.
        if (clubId != null) {
            stmt.bindLong(3, clubId);
        }
        Long activityId = entity.getActivityId();
        if (activityId != null) {
            stmt.bindLong(4, activityId);
        }
        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(5, authorId);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(7, action);
        }
        String isSend = entity.getIsSend();
        if (isSend != null) {
            stmt.bindString(8, isSend);
        }
        String isRead = entity.getIsRead();
        // A null isRead is stored as NULL rather than "0", because unbound slots stay NULL after
        // clearBindings.
        if (isRead != null) {
            stmt.bindString(9, isRead);
        }
        String isNotice = entity.getIsNotice();
        if (isNotice != null) {
            stmt.bindString(10, isNotice);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(11, createTime);
        }
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(12, updateTime);
        }
        String fromjid = entity.getFromjid();
        if (fromjid != null) {
            stmt.bindString(13, fromjid);
        }
        String tojid = entity.getTojid();
        if (tojid != null) {
            stmt.bindString(14, tojid);
        }
        String context = entity.getContext();
        if (context != null) {
            stmt.bindString(15, context);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(16, url);
        }
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(17, audioUrl);
        }
        String audioLocalUrl = entity.getAudioLocalUrl();
        if (audioLocalUrl != null) {
            stmt.bindString(18, audioLocalUrl);
        }
        String stickerUrl = entity.getStickerUrl();
        if (stickerUrl != null) {
            stmt.bindString(19, stickerUrl);
        }
        String middlePic = entity.getMiddlePic();
        if (middlePic != null) {
            stmt.bindString(20, middlePic);
        }
        String smallAvatar = entity.getSmallAvatar();
        if (smallAvatar != null) {
            stmt.bindString(21, smallAvatar);
        }
        String call = entity.getCall();
        if (call != null) {
            stmt.bindString(22, call);
        }
        String allowComment = entity.getAllowComment();
        if (allowComment != null) {
            stmt.bindString(23, allowComment);
        }
        String isDeleted = entity.getIsDeleted();
        if (isDeleted != null) {
            stmt.bindString(24, isDeleted);
        }
        String isOtherReceived = entity.getIsOtherReceived();
        if (isOtherReceived != null) {
            stmt.bindString(25, isOtherReceived);
        }
        String comment_count = entity.getComment_count();
        if (comment_count != null) {
            // The counters are bound as the strings held in the entity, with no numeric check.
            stmt.bindString(26, comment_count);
        }
        String praise_count = entity.getPraise_count();
        if (praise_count != null) {
            stmt.bindString(27, praise_count);
        }
        String is_praised = entity.getIs_praised();
        if (is_praised != null) {
            stmt.bindString(28, is_praised);
        }
        String power = entity.getPower();
        if (power != null) {
            // Last slot, 29, matching the final column of the CREATE statement.
            stmt.bindString(29, power);
        }
    }

    @Override
    protected void attachEntity(ClubMessage entity) {
        // The base class runs first, then the entity gets the session, so every loaded or inserted
        // entity can resolve its club and comments and call delete and update.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ClubMessage readEntity(Cursor cursor, int offset) {
        // Offset lets the entity start at any column of a wider cursor. The isNull checks keep
        // NULL columns as null instead of the 0 or empty values the cursor getters would give.
        ClubMessage entity = new ClubMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // messageId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // clubId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // activityId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // authorId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // action
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // isSend
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // isRead
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // isNotice
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // createTime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // updateTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fromjid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // tojid
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // context
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // url
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // audioUrl
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // audioLocalUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // stickerUrl
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // middlePic
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // smallAvatar
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // call
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // allowComment
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // isDeleted
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // isOtherReceived
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // comment_count
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // praise_count
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // is_praised
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28) // power
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ClubMessage entity, int offset) {
        // Refreshes an existing instance in place. The transient caches stay: club reloads only if
        // the new clubId differs, and the comment list is not refreshed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClubId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setActivityId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAuthorId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAction(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsSend(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsRead(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsNotice(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFromjid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTojid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setContext(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAudioUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAudioLocalUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setStickerUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMiddlePic(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSmallAvatar(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCall(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAllowComment(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setIsDeleted(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setIsOtherReceived(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setComment_count(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setPraise_count(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setIs_praised(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPower(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
    }

    @Override
    protected Long updateKeyAfterInsert(ClubMessage entity, long rowId) {
        // Copies the rowid SQLite returned into the entity, so a row inserted with a null id now
        // has its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ClubMessage entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update() to rewrite rows of this table.
        return true;
    }

    /** Internal query to resolve the "message" to-many relationship of Club. */
    public List<ClubMessage> _queryClub_Message(Long clubId) {
        // The lock makes building the shared query happen once, even when several threads ask
        // first at the same time.
        synchronized (this) {
            if (club_MessageQuery == null) {
                QueryBuilder<ClubMessage> queryBuilder = queryBuilder();
                // The null in eq is only a placeholder for parameter 0, which each call replaces
                // with its own clubId.
                queryBuilder.where(Properties.ClubId.eq(null));
                club_MessageQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query instance, so setting the parameter here cannot change a
        // query another thread is running.
        Query<ClubMessage> query = club_MessageQuery.forCurrentThread();
        // Parameter 0 is the only condition, the club id, so the result holds every message whose
        // CLUB_ID equals it.
        query.setParameter(0, clubId);
        return query.list();
    }
}
