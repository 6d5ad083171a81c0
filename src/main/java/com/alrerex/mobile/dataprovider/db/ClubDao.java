/*
 * Maps Club objects to rows of the 18-column CLUB table for greenDAO's AbstractDao. Every field
 * maps one to one to a column; the SQL types are INTEGER for id and hostId and TEXT for the rest.
 * The ordinals in Properties decide every position: createTable lists the columns in that order,
 * bindValues binds a field to parameter ordinal + 1, and the readEntity pair read it from cursor
 * column offset + ordinal, so a new or moved field has to change all of them together. Unlike
 * ClubCommentDao, it offers no relation query; attachEntity only hands each entity the DaoSession.
 */
package com.alrerex.mobile.dataprovider.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CLUB, in the style greenDAO generates (see DaoMaster).
 */
public class ClubDao extends AbstractDao<Club, Long> {

    /**
     * Used by greenDAO as this entity's table; it has to match the quoted 'CLUB' in the SQL below.
     */
    public static final String TABLENAME = "CLUB";

    /**
     * Properties of entity Club.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary key; its column is _id, read as Long so that an unsaved
         * club can have no id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The only Integer field: it is bound through bindLong and read back with getInt.
         */
        public final static Property HostId = new Property(1, Integer.class, "hostId", false, "HOST_ID");
        public final static Property HostName = new Property(2, String.class, "hostName", false, "HOST_NAME");
        public final static Property HostJID = new Property(3, String.class, "hostJID", false, "HOST_JID");
        public final static Property CoverSmaill = new Property(4, String.class, "coverSmaill", false, "COVER_SMAILL");
        public final static Property CoverMiddle = new Property(5, String.class, "coverMiddle", false, "COVER_MIDDLE");
        public final static Property CoverBig = new Property(6, String.class, "coverBig", false, "COVER_BIG");
        public final static Property PermitInviteMember = new Property(7, String.class, "permitInviteMember", false, "PERMIT_INVITE_MEMBER");
        public final static Property Isnotication = new Property(8, String.class, "isnotication", false, "ISNOTICATION");
        public final static Property Ownusers = new Property(9, String.class, "ownusers", false, "OWNUSERS");
        public final static Property IsClosed = new Property(10, String.class, "isClosed", false, "IS_CLOSED");
        /**
         * The four time fields (ordinals 11 to 14) are TEXT, so SQL orders them as strings; that
         * matches time order only if every value has the same fixed-width format.
         */
        public final static Property CreateTime = new Property(11, String.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(12, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ModtifyTime = new Property(13, String.class, "modtifyTime", false, "MODTIFY_TIME");
        public final static Property JoinTime = new Property(14, String.class, "joinTime", false, "JOIN_TIME");
        public final static Property ConfId = new Property(15, String.class, "confId", false, "CONF_ID");
        public final static Property ShaPassword = new Property(16, String.class, "shaPassword", false, "SHA_PASSWORD");
        /**
         * Kept as text, so sorting or comparing on MEMBER_COUNT in SQL is textual: '10' sorts
         * before '9'.
         */
        public final static Property MemberCount = new Property(17, String.class, "memberCount", false, "MEMBER_COUNT");
    }

    /**
     * Passed to each entity in attachEntity.
     */
    private DaoSession daoSession;

    public ClubDao(DaoConfig config, DaoSession daoSession) {
        // The base class gets both; this class also keeps the session for attachEntity.
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes a repeat call harmless; false makes it fail if CLUB already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here is the ordinal order of Properties; _id as INTEGER PRIMARY KEY
        // aliases SQLite's rowid, so an insert with a NULL id is given the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'CLUB' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HOST_ID' INTEGER ," + // 1: hostId
                "'HOST_NAME' TEXT ," + // 2: hostName
                "'HOST_JID' TEXT ," + // 3: hostJID
                "'COVER_SMAILL' TEXT ," + // 4: coverSmaill
                "'COVER_MIDDLE' TEXT ," + // 5: coverMiddle
                "'COVER_BIG' TEXT ," + // 6: coverBig
                "'PERMIT_INVITE_MEMBER' TEXT ," + // 7: permitInviteMember
                "'ISNOTICATION' TEXT ," + // 8: isnotication
                "'OWNUSERS' TEXT ," + // 9: ownusers
                "'IS_CLOSED' TEXT ," + // 10: isClosed
                "'CREATE_TIME' TEXT ," + // 11: createTime
                "'UPDATE_TIME' TEXT ," + // 12: updateTime
                "'MODTIFY_TIME' TEXT ," + // 13: modtifyTime
                "'JOIN_TIME' TEXT ," + // 14: joinTime
                "'CONF_ID' TEXT ," + // 15: confId
                "'SHA_PASSWORD' TEXT ," + // 16: shaPassword
                "'MEMBER_COUNT' TEXT);"); // 17: memberCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists false makes dropping a missing table an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CLUB'";
        // Drops the table with all its rows; createTable must run again before the DAO can be
        // used.
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Club entity) {
        // One statement serves many rows; clearing it first makes each null field skipped below a
        // NULL, not the value left from the previous row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // The parameter index is ordinal + 1: id (ordinal 0) binds to 1, and memberCount
            // (ordinal 17) binds to 18.
            stmt.bindLong(1, id);
        }
        Integer hostId = entity.getHostId();
        if (hostId != null) {
            // hostId is widened from int to long; SQLite stores both as INTEGER.
            stmt.bindLong(2, hostId);
        }
        String hostName = entity.getHostName();
        if (hostName != null) {
            stmt.bindString(3, hostName);
        }
        String hostJID = entity.getHostJID();
        if (hostJID != null) {
            stmt.bindString(4, hostJID);
        }
        String coverSmaill = entity.getCoverSmaill();
        if (coverSmaill != null) {
            stmt.bindString(5, coverSmaill);
        }
        String coverMiddle = entity.getCoverMiddle();
        if (coverMiddle != null) {
            stmt.bindString(6, coverMiddle);
        }
        String coverBig = entity.getCoverBig();
        if (coverBig != null) {
            stmt.bindString(7, coverBig);
        }
        String permitInviteMember = entity.getPermitInviteMember();
        if (permitInviteMember != null) {
            stmt.bindString(8, permitInviteMember);
        }
        String isnotication = entity.getIsnotication();
        if (isnotication != null) {
            stmt.bindString(9, isnotication);
        }
        String ownusers = entity.getOwnusers();
        if (ownusers != null) {
            stmt.bindString(10, ownusers);
        }
        String isClosed = entity.getIsClosed();
        if (isClosed != null) {
            stmt.bindString(11, isClosed);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(12, createTime);
        }
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(13, updateTime);
        }
        String modtifyTime = entity.getModtifyTime();
        if (modtifyTime != null) {
            stmt.bindString(14, modtifyTime);
        }
        String joinTime = entity.getJoinTime();
        if (joinTime != null) {
            stmt.bindString(15, joinTime);
        }
        String confId = entity.getConfId();
        if (confId != null) {
            stmt.bindString(16, confId);
        }
        String shaPassword = entity.getShaPassword();
        if (shaPassword != null) {
            stmt.bindString(17, shaPassword);
        }
        String memberCount = entity.getMemberCount();
        if (memberCount != null) {
            stmt.bindString(18, memberCount);
        }
    }

    @Override
    protected void attachEntity(Club entity) {
        super.attachEntity(entity);
        // The entity receives the session after the base attach has run.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column is read; offset is where this entity's columns begin in the cursor
        // row, 0 unless other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Club readEntity(Cursor cursor, int offset) {
        // Arguments are in Properties order; each isNull check keeps a NULL column null, since
        // getLong and getInt cannot return null.
        Club entity = new Club( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // hostId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hostName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hostJID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coverSmaill
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coverMiddle
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coverBig
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // permitInviteMember
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // isnotication
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ownusers
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // isClosed
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // createTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // updateTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // modtifyTime
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // joinTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // confId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // shaPassword
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // memberCount
        );
        // A fresh object on each call; the overload below fills an existing one instead.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Club entity, int offset) {
        // Refreshes an existing instance through its setters, with the same mapping as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // getInt for hostId, as in the constructor form, since the field is Integer.
        entity.setHostId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHostName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHostJID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoverSmaill(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoverMiddle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCoverBig(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPermitInviteMember(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsnotication(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOwnusers(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsClosed(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Times come back exactly as the stored text; no parsing happens here.
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdateTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setModtifyTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setJoinTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setConfId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setShaPassword(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // memberCount, ordinal 17, is the last column of the block, at offset + 17.
        entity.setMemberCount(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    @Override
    protected Long updateKeyAfterInsert(Club entity, long rowId) {
        // After an insert the rowid becomes the club's id, so later updates and deletes by key
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Club entity) {
        // A null entity gives a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true: instances may be changed after creation, as setId after insert and the setters in
        // readEntity do.
        return true;
    }
}
