/*
 * Maps ClubComment objects to rows of the 16-column CLUB_COMMENT table for greenDAO's AbstractDao.
 * Properties gives each field its ordinal, type and column, and createTable lays the columns out
 * in that same order. bindValues writes a field to statement parameter ordinal + 1, and both
 * readEntity methods read it from cursor column offset + ordinal, so all four must change
 * together. attachEntity hands loaded entities the DaoSession, and _queryClubMessage_Comment
 * fetches the comments of one ClubMessage by CLUBMSG_ID through a query that is built once and
 * then reused.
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
 * DAO for table CLUB_COMMENT, in the style greenDAO generates (see DaoMaster).
 */
public class ClubCommentDao extends AbstractDao<ClubComment, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable; a rename must touch all three.
     */
    public static final String TABLENAME = "CLUB_COMMENT";

    /**
     * Properties of entity ClubComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key; the first argument is the ordinal that fixes the
         * column position, so Id is column 0 of the entity's block and parameter 1 when bound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ActivityId = new Property(1, Long.class, "activityId", false, "ACTIVITY_ID");
        public final static Property Comment = new Property(2, String.class, "comment", false, "COMMENT");
        public final static Property AuthorId = new Property(3, String.class, "authorId", false, "AUTHOR_ID");
        public final static Property MessageActivityId = new Property(4, String.class, "messageActivityId", false, "MESSAGE_ACTIVITY_ID");
        public final static Property IsDelete = new Property(5, String.class, "isDelete", false, "IS_DELETE");
        public final static Property IsSend = new Property(6, String.class, "isSend", false, "IS_SEND");
        public final static Property CommentId = new Property(7, String.class, "commentId", false, "COMMENT_ID");
        public final static Property RecommentId = new Property(8, String.class, "recommentId", false, "RECOMMENT_ID");
        public final static Property Call = new Property(9, String.class, "call", false, "CALL");
        public final static Property Level = new Property(10, String.class, "level", false, "LEVEL");
        public final static Property Relevel = new Property(11, String.class, "relevel", false, "RELEVEL");
        public final static Property MessageId = new Property(12, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property CreateTime = new Property(13, String.class, "createTime", false, "CREATE_TIME");
        /**
         * Link to the owning ClubMessage, matched by _queryClubMessage_Comment; unlike most fields
         * here it is an INTEGER column read as Long.
         */
        public final static Property ClubmsgId = new Property(14, Long.class, "clubmsgId", false, "CLUBMSG_ID");
        public final static Property UpdateTime = new Property(15, String.class, "updateTime", false, "UPDATE_TIME");
    }

    /**
     * Kept so attachEntity can pass it to each entity it is called with.
     */
    private DaoSession daoSession;

    /**
     * Null until the first call of _queryClubMessage_Comment builds it; reused after that.
     */
    private Query<ClubComment> clubMessage_CommentQuery;

    public ClubCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails when the table already exists; true turns that
        // into a no-op.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so a row inserted with
        // a NULL id gets a fresh one, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'CLUB_COMMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACTIVITY_ID' INTEGER ," + // 1: activityId
                "'COMMENT' TEXT ," + // 2: comment
                "'AUTHOR_ID' TEXT ," + // 3: authorId
                "'MESSAGE_ACTIVITY_ID' TEXT ," + // 4: messageActivityId
                "'IS_DELETE' TEXT ," + // 5: isDelete
                "'IS_SEND' TEXT ," + // 6: isSend
                "'COMMENT_ID' TEXT ," + // 7: commentId
                "'RECOMMENT_ID' TEXT ," + // 8: recommentId
                "'CALL' TEXT ," + // 9: call
                "'LEVEL' TEXT ," + // 10: level
                "'RELEVEL' TEXT ," + // 11: relevel
                "'MESSAGE_ID' TEXT ," + // 12: messageId
                "'CREATE_TIME' TEXT ," + // 13: createTime
                "'CLUBMSG_ID' INTEGER ," + // 14: clubmsgId
                "'UPDATE_TIME' TEXT);"); // 15: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CLUB_COMMENT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ClubComment entity) {
        // The statement is reused from row to row; clearing it first turns every field skipped
        // below for being null into NULL instead of the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameters count from 1, so each index is the property ordinal plus one: id (0) goes
            // to 1, updateTime (15) to 16.
            stmt.bindLong(1, id);
        }
        Long activityId = entity.getActivityId();
        if (activityId != null) {
            stmt.bindLong(2, activityId);
        }
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(3, comment);
        }
        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(4, authorId);
        }
        String messageActivityId = entity.getMessageActivityId();
        if (messageActivityId != null) {
            stmt.bindString(5, messageActivityId);
        }
        String isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindString(6, isDelete);
        }
        String isSend = entity.getIsSend();
        if (isSend != null) {
            stmt.bindString(7, isSend);
        }
        String commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindString(8, commentId);
        }
        String recommentId = entity.getRecommentId();
        if (recommentId != null) {
            stmt.bindString(9, recommentId);
        }
        String call = entity.getCall();
        if (call != null) {
            stmt.bindString(10, call);
        }
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(11, level);
        }
        String relevel = entity.getRelevel();
        if (relevel != null) {
            stmt.bindString(12, relevel);
        }
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(13, messageId);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(14, createTime);
        }
        Long clubmsgId = entity.getClubmsgId();
        if (clubmsgId != null) {
            // clubmsgId, ordinal 14, goes to parameter 15 as a long, matching its INTEGER column.
            stmt.bindLong(15, clubmsgId);
        }
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(16, updateTime);
        }
    }

    @Override
    protected void attachEntity(ClubComment entity) {
        super.attachEntity(entity);
        // Runs after the base class's attach, giving the entity the same session this DAO belongs
        // to.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block; offset lets the block start mid-row,
        // such as after another table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ClubComment readEntity(Cursor cursor, int offset) {
        // Arguments follow the Properties order; because getLong cannot return null, the isNull
        // checks keep a NULL column null instead of turning it into a number.
        ClubComment entity = new ClubComment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // activityId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comment
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // authorId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // messageActivityId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isDelete
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // isSend
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // commentId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // recommentId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // call
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // level
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // relevel
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // messageId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // createTime
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // clubmsgId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ClubComment entity, int offset) {
        // Refills an existing instance in place, through its setters, with the same column mapping
        // as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setComment(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthorId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessageActivityId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsDelete(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsSend(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCommentId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRecommentId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCall(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLevel(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRelevel(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMessageId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreateTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setClubmsgId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setUpdateTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected Long updateKeyAfterInsert(ClubComment entity, long rowId) {
        // The rowid SQLite chose becomes the id, so the inserted entity can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ClubComment entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true: entities of this DAO may have fields set after creation, as setId in
        // updateKeyAfterInsert and the setters in readEntity do.
        return true;
    }

    /** Internal query to resolve the "comment" to-many relationship of ClubMessage. */
    public List<ClubComment> _queryClubMessage_Comment(Long clubmsgId) {
        // Only building the cached query is locked, so two threads making the first call cannot
        // both build it.
        synchronized (this) {
            if (clubMessage_CommentQuery == null) {
                QueryBuilder<ClubComment> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder parameter that setParameter(0, ...) fills on each
                // call, so the SQL is built only once.
                queryBuilder.where(Properties.ClubmsgId.eq(null));
                clubMessage_CommentQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy, so setting the parameter here cannot
        // change a query another thread is running.
        Query<ClubComment> query = clubMessage_CommentQuery.forCurrentThread();
        query.setParameter(0, clubmsgId);
        // All matching comments, in no order set by this builder; an empty list when the message
        // has none.
        return query.list();
    }
}
