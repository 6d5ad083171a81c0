/*
 * Holds the DAOs for Club, ClubMessage and ClubComment on one database, each with its own copy of
 * the configuration and an identity scope of the requested type. Entities attached to this session
 * reach their DAOs through the getters. clear empties all three identity caches at once.
 */
package com.alrerex.mobile.dataprovider.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig clubDaoConfig;
    private final DaoConfig clubMessageDaoConfig;
    private final DaoConfig clubCommentDaoConfig;

    private final ClubDao clubDao;
    private final ClubMessageDao clubMessageDao;
    private final ClubCommentDao clubCommentDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned so this session's identity scope is not shared with other sessions
        // built from the same map. A map lacking any of the three DAO classes throws
        // NullPointerException here.
        clubDaoConfig = daoConfigMap.get(ClubDao.class).clone();
        clubDaoConfig.initIdentityScope(type);

        clubMessageDaoConfig = daoConfigMap.get(ClubMessageDao.class).clone();
        clubMessageDaoConfig.initIdentityScope(type);

        clubCommentDaoConfig = daoConfigMap.get(ClubCommentDao.class).clone();
        clubCommentDaoConfig.initIdentityScope(type);

        clubDao = new ClubDao(clubDaoConfig, this);
        clubMessageDao = new ClubMessageDao(clubMessageDaoConfig, this);
        clubCommentDao = new ClubCommentDao(clubCommentDaoConfig, this);

        // Registration lets the inherited entity-level methods of AbstractDaoSession find the
        // right DAO from an object's class.
        registerDao(Club.class, clubDao);
        registerDao(ClubMessage.class, clubMessageDao);
        registerDao(ClubComment.class, clubCommentDao);
    }
    
    /**
     * After this, loads build fresh objects instead of returning cached ones. Entities already
     * handed out keep their state but are no longer the cached instances.
     */
    public void clear() {
        clubDaoConfig.getIdentityScope().clear();
        clubMessageDaoConfig.getIdentityScope().clear();
        clubCommentDaoConfig.getIdentityScope().clear();
    }

    public ClubDao getClubDao() {
        return clubDao;
    }

    public ClubMessageDao getClubMessageDao() {
        return clubMessageDao;
    }

    public ClubCommentDao getClubCommentDao() {
        return clubCommentDao;
    }

}
