/*
 * Hands out one shared, lazily built instance of each database access class, selected by a DaoType
 * value. createInstance switches on the type and, for each kind, runs a double-checked lock on the
 * DaoFactory class monitor over a volatile static field, so concurrent first calls still build at
 * most one instance per kind. Each instance is built with Application.getContext(). The typed
 * getters all route through createInstance and cast its AbstractDAO result to the concrete class,
 * and clearDataAll uses the cached GlobalHelperDao to empty the tables.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.Context;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.common.LxLog;

public class DaoFactory {
	private static String TAG = DaoFactory.class.getSimpleName();
	
	/**
	 * Each constant has its own case in createInstance; a constant added here without a case
	 * reaches the default branch, which logs and returns null, so its getter would return null.
	 */
	public enum DaoType {
		FRIEND_DAO, CHAT_RECORD_DAO, FAVORITE_DAO, CONTRACT_DAO, COMMUNITY_DAO, GLOABLE_HELPER_DAO, BLACK_LIST_DAO, COLLECTION_MESSAGE_DAO, COMMUNITY_NOTIFICATION_DAO,MESSAGE_READ_FLAG_DAO,REQUEST_FRIEND_DAO
	}
	
	/**
	 * Volatile is what makes the double-checked locking below hold: a thread that reads a non-null
	 * field also sees the fully constructed object, not a partly initialised one.
	 */
	private static volatile FriendDao mFriendDao = null;
	private static volatile FavoriteDAO favoriteDAO = null;
	private static volatile ChatRecordDao mChatRecordDao = null;
	private static volatile ContractsDao mContractDao = null;
	private static volatile CommunityDao mCommunityDao = null;
	private static volatile GlobalHelperDao mGlobalHelperDao = null;
	private static volatile BlackListDao mBlackListDao = null;
	private static volatile CollectionMessageDao mCollectionMessageDao = null;
	private static volatile CommunityNotificationDao mCommunityNotificationDao = null;
	private static volatile MessageReadFlagDao mMessageReadFlagDao;
	private static volatile RequestFriendDao mRequestFriendDao = null;

	/**
	 * Returns the cached instance for type, creating it on first use; later calls for the same
	 * type return the same object.
	 */
	public static AbstractDAO createInstance(Context ctx, DaoType type) {

		Context context = Application.getContext();
		AbstractDAO ret = null;
		switch(type){
		case FRIEND_DAO:
			// The unlocked check skips synchronization once the instance exists; the second check
			// inside the lock stops a thread that waited on the monitor from building a second
			// instance after another thread already did. Every case below repeats this pattern.
			if (mFriendDao == null) {
				synchronized (DaoFactory.class) {
					if (mFriendDao == null) {
						mFriendDao = new FriendDao(context);
					} 
				}
				
	        }
			ret = mFriendDao;
			break;
		case CHAT_RECORD_DAO:
			if (mChatRecordDao == null) {
				synchronized (DaoFactory.class) {
					if (mChatRecordDao == null) {
						mChatRecordDao = new ChatRecordDao(context);
					} 
				}
				
	        }
			ret = mChatRecordDao;
			break;
		case FAVORITE_DAO:
			if (favoriteDAO == null) {
				synchronized (DaoFactory.class) {
					if (favoriteDAO == null) {
						favoriteDAO = new FavoriteDAO(context);
					} 
				}
				
	        }
			ret = favoriteDAO;
			break;
		case CONTRACT_DAO:
			if (mContractDao == null) {
				synchronized (DaoFactory.class) {
					if (mContractDao == null) {
						mContractDao = new ContractsDao(context);
					} 
				}
				
	        }
			ret = mContractDao;
			break;
		case COMMUNITY_DAO:
			if (mCommunityDao == null) {
				synchronized (DaoFactory.class) {
					if (mCommunityDao == null) {
						mCommunityDao = new CommunityDao(context);
					} 
				}
				
	        }
			ret = mCommunityDao;
			break;
		case GLOABLE_HELPER_DAO:
			if (mGlobalHelperDao == null) {
				synchronized (DaoFactory.class) {
					if (mGlobalHelperDao == null) {
						mGlobalHelperDao = new GlobalHelperDao(context);
					} 
				}
				
	        }
			ret = mGlobalHelperDao;
			break;
		case BLACK_LIST_DAO:
			if (mBlackListDao == null) {
				synchronized (DaoFactory.class) {
					if (mBlackListDao == null) {
						mBlackListDao = new BlackListDao(context);
					} 
				}
				
	        }
			ret = mBlackListDao;
			break;
		case COLLECTION_MESSAGE_DAO:
			if (mCollectionMessageDao == null) {
				synchronized (DaoFactory.class) {
					if (mCollectionMessageDao == null) {
						mCollectionMessageDao = new CollectionMessageDao(context);
					} 
				}
				
	        }
			ret = mCollectionMessageDao;
			break;
		case COMMUNITY_NOTIFICATION_DAO:
			if(mCommunityNotificationDao == null){
				synchronized(DaoFactory.class) {
					if (mCommunityNotificationDao == null){
						mCommunityNotificationDao = new CommunityNotificationDao(context);
					}
				}
			}
			ret = mCommunityNotificationDao;
			break;
		case MESSAGE_READ_FLAG_DAO:
			if (mMessageReadFlagDao == null) {
				synchronized (DaoFactory.class) {
					if (mMessageReadFlagDao == null) {
						mMessageReadFlagDao = new MessageReadFlagDao(context);
					} 
				}
				
	        }
			ret = mMessageReadFlagDao;
			break;
		case REQUEST_FRIEND_DAO:
				if (mRequestFriendDao == null) {
					synchronized (DaoFactory.class) {
						if (mRequestFriendDao == null) {
							mRequestFriendDao = new RequestFriendDao(context);
						}
					}
				}
				ret = mRequestFriendDao;
				break;
		default:
			LxLog.e(TAG,"the dao not exist!");
			break;
		}
		return ret;
	
	}
	
	
	public static void close() {
	}
	
	public static FriendDao getFriendDao() {
		
		// The cast holds because the FRIEND_DAO case only ever stores a FriendDao; the other
		// getters rely on the same pairing of type and case.
		return (FriendDao) createInstance(Application.getContext(),DaoType.FRIEND_DAO);
	}
	
	public static FavoriteDAO getFavoriteDAO () {
		
		return (FavoriteDAO) createInstance(Application.getContext(), DaoType.FAVORITE_DAO);
	}
	
	public static ChatRecordDao getChatRecordDao(){
		
		return (ChatRecordDao) createInstance(Application.getContext(),DaoType.CHAT_RECORD_DAO);
	}
	
	public static ContractsDao getContractDao(){
		
		return (ContractsDao) createInstance(Application.getContext(),DaoType.CONTRACT_DAO);
	}
	public static CommunityDao getCommunityDao() {
		
		return (CommunityDao) createInstance(Application.getContext(), DaoType.COMMUNITY_DAO);
	}
	
	public static void clearDataAll(Context context) {
		
		// The helper is cached like every other DAO, so repeated clears reuse one instance.
		GlobalHelperDao helperDao = (GlobalHelperDao) createInstance(Application.getContext(), DaoType.GLOABLE_HELPER_DAO);
		helperDao.clearAllTable();
	}
	
	public static BlackListDao getBlackListDao() {
		return (BlackListDao) createInstance(Application.getContext(), DaoType.BLACK_LIST_DAO);
	}
	
	public static CollectionMessageDao getCollectionMessageDao(){
		return (CollectionMessageDao) createInstance(Application.getContext(), DaoType.COLLECTION_MESSAGE_DAO);
	}
	
	
	/**
	 * The synchronized static modifier takes the DaoFactory class monitor, the same one
	 * createInstance locks on first creation; Java monitors are reentrant, so the nested lock does
	 * not deadlock.
	 */
	public synchronized static CommunityNotificationDao getCommunityNotificationDao(){
		return (CommunityNotificationDao) createInstance(Application.getContext(), DaoType.COMMUNITY_NOTIFICATION_DAO);
	}
	
	
	public static MessageReadFlagDao getMessageReadFlagDao(){
		return (MessageReadFlagDao) createInstance(Application.getContext(), DaoType.MESSAGE_READ_FLAG_DAO);
	}

	public static RequestFriendDao getRequestFriendDao() {
		return (RequestFriendDao) createInstance(Application.getContext(), DaoType.REQUEST_FRIEND_DAO);
	}
}
