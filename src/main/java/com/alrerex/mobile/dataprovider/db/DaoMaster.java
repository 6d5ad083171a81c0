/*
 * Sets up the greenDAO schema for the three club tables. Static helpers create or drop the tables,
 * and the open helpers call them when SQLiteOpenHelper creates or upgrades the file. The master
 * registers each DAO, so every session it makes shares one config map over one database.
 */
package com.alrerex.mobile.dataprovider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs. Opened as greenDAO apps do:
 * new DaoMaster(new DaoMaster.DevOpenHelper(context, name, null).getWritableDatabase()).newSession().
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes a file stored at
     * version 1 go through onUpgrade on next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ClubDao.createTable(db, ifNotExists);
        ClubMessageDao.createTable(db, ifNotExists);
        ClubCommentDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ClubDao.dropTable(db, ifExists);
        ClubMessageDao.dropTable(db, ifExists);
        ClubCommentDao.dropTable(db, ifExists);
    }

    /**
     * Leaves SQLiteOpenHelper's abstract onUpgrade unimplemented, so each concrete helper must
     * decide how a version change is handled.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // ifNotExists is false because SQLiteOpenHelper calls onCreate only when it first
            // creates the database, so plain CREATE TABLE is issued.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping with ifExists true keeps a missing table from failing; the tables are then
            // rebuilt empty, so every stored row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which both newSession overloads hand to DaoSession; a
        // DAO class left out here gets no config in any session.
        registerDaoClass(ClubDao.class);
        registerDaoClass(ClubMessageDao.class);
        registerDaoClass(ClubCommentDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
