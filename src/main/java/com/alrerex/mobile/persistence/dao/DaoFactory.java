/*
 * Hands out one shared DAO per DaoType, building each lazily on its first request. Each field is
 * volatile and checked both outside and inside a lock on the factory class, so concurrent first
 * calls create a single instance and other threads see it fully constructed. The Context passed on
 * the first call for a type is the one that DAO keeps; contexts passed later are ignored.
 * clearDataAll goes through the same path to reach the helper DAO.
 */
package com.alrerex.mobile.persistence.dao;

import android.content.Context;

import com.alrerex.mobile.common.LxLog;

/**
 * 
 * Data Access Object 工厂类
 */
public class DaoFactory
{

    private static String TAG = DaoFactory.class.getSimpleName();

    /**
     * Each constant selects its own cached field in createInstance.
     */
    public enum DaoType
    {
        FRIEND_DAO, CHAT_RECORD_DAO, FAVORITE_DAO, CONTRACT_DAO,COMMUNITY_DAO,GLOABLE_HELPER_DAO
    }

    private static volatile FriendDao mFriendDao = null;

    private static volatile FavoriteDAO favoriteDAO = null;

    private static volatile ChatRecordDao mChatRecordDao = null;

    private static volatile ContractsDao mContractDao = null;
    
    private static volatile CommunityDao mCommunityDao = null;
    
    private static volatile GlobalHelperDao mGlobalHelperDao = null;

    /**
     * Callers cast the result to the concrete class matching the type they asked for, as
     * clearDataAll does; a mismatched cast fails with ClassCastException. The default branch only
     * logs and returns null.
     */
    public static AbstractDAO createInstance(Context ctx, DaoType type)
    {
        AbstractDAO baseDao = null;
        switch (type)
        {
            case FRIEND_DAO:

                if (mFriendDao == null)
                {
                    synchronized (DaoFactory.class)
                    {
                        if (mFriendDao == null)
                        {
                            mFriendDao = new FriendDao(ctx);
                        }
                    }
                }

                baseDao = mFriendDao;
                break;
            case CHAT_RECORD_DAO:

                if (mChatRecordDao == null)
                {
                    synchronized (DaoFactory.class)
                    {
                        if (mChatRecordDao == null)
                        {
                            mChatRecordDao = new ChatRecordDao(ctx);
                        }
                    }
                }

                baseDao = mChatRecordDao;

                break;
            case FAVORITE_DAO:

                if (favoriteDAO == null)
                {
                    synchronized (DaoFactory.class)
                    {
                        if (favoriteDAO == null)
                        {
                            favoriteDAO = new FavoriteDAO(ctx);
                        }
                    }
                }

                baseDao = favoriteDAO;

                break;

            case CONTRACT_DAO:

                if (mContractDao == null)
                {
                    synchronized (DaoFactory.class)
                    {
                        if (mContractDao == null)
                        {
                            mContractDao = new ContractsDao(ctx);
                        }
                    }
                }

                baseDao = mContractDao;

                break;
            case COMMUNITY_DAO:

                if (mCommunityDao == null)
                {
                    synchronized (DaoFactory.class)
                    {
                        if (mCommunityDao == null)
                        {
                            mCommunityDao = new CommunityDao(ctx);
                        }
                    }
                }

                baseDao = mCommunityDao;

                break;
            case GLOABLE_HELPER_DAO:

                if (mGlobalHelperDao == null)
                {
                    synchronized (DaoFactory.class)
                    {
                        if (mGlobalHelperDao == null)
                        {
                            mGlobalHelperDao = new GlobalHelperDao(ctx);
                        }
                    }
                }

                baseDao = mGlobalHelperDao;

                break;
                
            default:
                LxLog.e(TAG, "the dao not exist!");
                break;
        }
        return baseDao;
    }

    /**
     * 目前不做任何处理
     */
    public static void close()
    {
    }

    /**
     * 清楚所有用户的信息，包含联系人，聊天记录，好友请求，等所有信息
     */
    public static void clearDataAll(Context context)
    {
        // The cast is valid because the GLOABLE_HELPER_DAO case always stores a GlobalHelperDao.
        GlobalHelperDao helperDao = (GlobalHelperDao) createInstance(context, DaoType.GLOABLE_HELPER_DAO);
        helperDao.clearAllTable();
    }
}
