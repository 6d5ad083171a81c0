/*
 * Routes JSON push messages by their method field. getJsonClass picks the Gson target type,
 * getMessageObject parses the body into it, and parseNormalNotification dispatches to the handler
 * for that method. Handlers write through DAOs from DaoFactory, update UserInfoUtil flags and
 * counters, and call registered listeners. Each handler casts the parsed result to the type it
 * expects, so a method string must map to the matching class in getJsonClass. Listener lists are
 * static, so a registration is shared process-wide and lasts until it is removed.
 */
package com.alrerex.mobile.dataprovider.xmpp.android;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.activity.OnePointLoginTipsActivity;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.BlackListResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityPushVO;
import com.alrerex.mobile.dataprovider.entity.FriendInfoChangedPushResult;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.MsgReadStatusResult;
import com.alrerex.mobile.dataprovider.entity.NetworkSattusPushResult;
import com.alrerex.mobile.dataprovider.entity.OnePointPushResult;
import com.alrerex.mobile.dataprovider.entity.PushResult;
import com.alrerex.mobile.dataprovider.storage.db.dao.BlackListDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;
import com.alrerex.mobile.dataprovider.xmpp.Message;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.FriendNetworkStatusMamager;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VICPushMessageNotifyManager
{
    /**
     * Read-status listeners. A CopyOnWriteArrayList lets processMsgReadStatus iterate while other
     * threads add or remove listeners, without a ConcurrentModificationException.
     */
    private static List<OnMessageChangedListener> messagedListenerList = new CopyOnWriteArrayList<OnMessageChangedListener>();

    private static List<OnCommunityNotification> messageCommunityListenerList = new ArrayList<OnCommunityNotification>();

    /**
     * A single friend-request listener: setting one replaces the previous one, and null turns the
     * callback off in notifyRequestFriend.
     */
    private static OnFriendRequestListener onFriendRequestListener;


    /**
     * Does nothing for an empty body or a failed parse, because getMessageObject then returns
     * null. Branch order matters: frdInfoChange is tested before the instanceof FriendVO check.
     * Method strings with no branch are ignored, including those that getJsonClass maps to plain
     * PushResult.
     */
    public static void parseNormalNotification(Message message){
	String jsonResult = message.getBody();
	if (!TextUtils.isEmpty(jsonResult)) {
	    PushResult pushResult = getMessageObject(jsonResult);
	    if(pushResult != null){
		if ("frdInfoChange".equals(pushResult.method)){
		    processFriendInfoChanged(pushResult);
		}else if (pushResult != null && pushResult instanceof FriendResultVO.FriendVO) {
		    // Reached for deleteFriend, updateFriend, updateFriendPhone, updateFriendRelation and
		    // updateUserAvatar, the methods that getJsonClass maps to FriendVO. The whole parsed
		    // object goes to the friend DAO.
		    DaoFactory.getFriendDao().updataPushFirendInfo((FriendResultVO.FriendVO) pushResult);
		} else if("addFrd".equals(pushResult.method)){
		    processAddFriend(pushResult);
		} else if ("newDeviceLogin".equals(pushResult.method)) {
		    processDeviceLogout(pushResult);
		}else if("newCloseFriendFeed".equals(pushResult.method)){
		    // close-friend feed pushes need no handling
		}else if ("blacklistStatus".equals(pushResult.method)) {
		    processBlackListChanged(pushResult);
		}else if ("updateMsgReadStatus".equals(pushResult.method)) {
		    processMsgReadStatus(pushResult);
		}else if("NetworkStatus".equals(pushResult.method)){
		    processNetworkStatusChanged(pushResult);
		}else if("commentfeed".equals(pushResult.method) ||
			 "likefeed".equals(pushResult.method) || 
			 "transmitfeed".equals(pushResult.method)){
		    processCommunityNotification(pushResult);
		}else if ("likefeed".equals(pushResult.method)) {
		    UserInfoUtil.setCommunityNotifIvVisible(true);
		    UserInfoUtil.setMyHomeCommunityIvVisible(true);
		    UserInfoUtil.increaseCommunityNotificationCount(Application.getContext());
		    for (OnCommunityNotification listener : messageCommunityListenerList) {
	                listener.onMessageNotificationStatusChanged(true);
	            }
		}
	    }
	}
    }

    /**
     * Likes already recorded for the same feed id, friend id and method are skipped, so a repeated
     * like push neither adds a row nor raises the counter. Comments and transmits are always
     * stored. After storing, it shows the notification markers, increments the counter and
     * notifies the DAO's observers with the new item.
     */
    private static void processCommunityNotification(PushResult pushResult) {
	CommunityPushVO result = (CommunityPushVO)pushResult;
	result.setTypeByMethod(result.method);
	if(!"likefeed".equals(result.method) || (!DaoFactory.getCommunityNotificationDao().isLiked(result.getFeeid(), result.getFriendid(), result.method))){
	    DaoFactory.getCommunityNotificationDao().addCommunityNotification(result);
	    UserInfoUtil.setCommunityNotifIvVisible(true);
	    UserInfoUtil.setMyHomeCommunityIvVisible(true);
	    UserInfoUtil.increaseCommunityNotificationCount(Application.getContext());
	    DaoFactory.getCommunityNotificationDao().notifyDataChanged(result);
	}
    }

    /**
     * A push whose session key differs from the locally saved one means another login replaced
     * this session, so this device logs out and shows the tips screen. An equal key changes
     * nothing.
     */
    private static void processDeviceLogout(PushResult PushResult) {
	OnePointPushResult result = (OnePointPushResult)PushResult;
	String currentSession = UserInfoUtil.getSession(Application.getContext());
	if (!result.getCurrentSessionKey().equals(currentSession)) {
	    UserInfoUtil.logout(Application.getContext(), false);
	    
	    Intent intent = new Intent(Application.getContext(), OnePointLoginTipsActivity.class);
	    // NEW_TASK is required because the activity is started from the application context rather
	    // than from an Activity.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	    Application.getContext().startActivity(intent);
	}
    }

    /**
     * Looks up the requester's profile through AddFriendUtil by user id, stores it with the
     * request DAO, then lets notifyRequestFriend decide whether to alert the user.
     */
    private static void processAddFriend(PushResult pushResult) {
	FriendInfoChangedPushResult result = (FriendInfoChangedPushResult) pushResult;
	String frdid = result.getUserid();
	FriendResultVO.FriendVO requestFriendVo = AddFriendUtil.requestFriendInfoFromServer(frdid);
	DaoFactory.getRequestFriendDao().addFriend(requestFriendVo);
	notifyRequestFriend(requestFriendVo);
    }

    /**
     * Only the user id from the push is passed to the friend DAO.
     */
    private static void processFriendInfoChanged(PushResult pushResult) {
	FriendInfoChangedPushResult result = (FriendInfoChangedPushResult)pushResult;
	String frdid = result.getUserid();
	DaoFactory.getFriendDao().upDataPushFriendinfo(frdid);
    }
    
    /**
     * A null profile does nothing. The user is alerted only when the requester is neither
     * blacklisted nor already a friend. In that case it sets the new-friend flag, posts the system
     * notification, then calls the listener if one is set.
     */
    private static void notifyRequestFriend(FriendResultVO.FriendVO friendVO) {
        if (friendVO != null) {
            String status = friendVO.getBanStatus();
            if(!AddFriendUtil.isFriendInBlackList(status) && !AddFriendUtil.isFriend(friendVO.getRelationStatus())){
        	UserInfoUtil.setShowTotalNewFriendFlag(true);
        	VICMessageNotification.showFriendRequestNotification();
        	if (onFriendRequestListener != null) {
        	    onFriendRequestListener.onNewFriendRequest();
        	}
            }
        }

    }

    public static List<OnMessageChangedListener> getMessagedListenerList() {
	return messagedListenerList;
    }

    public static OnFriendRequestListener getOnFriendRequestListener() {
	return onFriendRequestListener;
    }

    public static void setOnFriendRequestListener(OnFriendRequestListener onFriendRequestListener) {
	VICPushMessageNotifyManager.onFriendRequestListener = onFriendRequestListener;
    }

    /**
     * A null map leaves every status untouched. Otherwise the map is passed to the status manager
     * as it is.
     */
    private static void processNetworkStatusChanged(PushResult pushResult) {
	NetworkSattusPushResult result = (NetworkSattusPushResult)pushResult;
	Map<String, String> networkStatus = result.getNs();
	if(networkStatus != null){
	    FriendNetworkStatusMamager.updateStatus(networkStatus);
	}
    }
    
    /**
     * Stores the push by wrapping it in a BlackListModel for a black-list DAO created on each call
     * from the application context.
     */
    private static void processBlackListChanged(PushResult pushResult) {
	BlackListResultVO.BlackListPushResult mBlackListPushResult = (BlackListResultVO.BlackListPushResult) pushResult;
        BlackListDao mBlackListDao = (BlackListDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.BLACK_LIST_DAO);
        BlackListModel mBlackListModel = new BlackListModel();
        mBlackListModel.setmBlackListPushResult(mBlackListPushResult);
        mBlackListDao.addFriToBlackList(mBlackListModel);
    }

    /**
     * Marks the ids read before deleting burned messages, then passes the same ids to listeners.
     */
    private static void processMsgReadStatus(PushResult pushResult) {
	MsgReadStatusResult msgReadStatusResult = (MsgReadStatusResult) pushResult;
        List<String> readMsgIds = msgReadStatusResult.getPackageIdsList();
        ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.CHAT_RECORD_DAO);
        recordDao.updateMyMessageReadStatus(readMsgIds, true);
        recordDao.deleteBurnedMsg(readMsgIds);
        for (OnMessageChangedListener listener : messagedListenerList) {
            if (listener != null) {
        	listener.onMessageReadStatusChanged(readMsgIds, true);
	    }
        }
    }

    /**
     * Returns null instead of throwing when the body cannot be parsed into the chosen class, so
     * callers need only a null check.
     */
    private static PushResult getMessageObject(String jsonResult) {
	PushResult pushResult = null;
	Gson json = new Gson();
	try {
	    pushResult = json.fromJson(jsonResult, getJsonClass(jsonResult));
	} catch (Exception e) {
	    
	}
	return pushResult;
    }

    /**
     * Only the method field decides the class. A missing method gives an empty string from
     * optString and, like any unknown method, falls back to PushResult.class. Malformed JSON is
     * logged and also falls back to PushResult.class.
     */
    private static Class<? extends PushResult> getJsonClass(String jsonResult) {
	try {
	    JSONObject json = new JSONObject(jsonResult);
	    String mehtordName = json.optString("method");
	    if ("deleteFriend".equals(mehtordName) || "updateFriend".equals(mehtordName)
		|| "updateFriendPhone".equals(mehtordName) || "updateFriendRelation".equals(mehtordName)
		|| "updateUserAvatar".equals(mehtordName)) {
		return FriendResultVO.FriendVO.class;
	    }else if("newDeviceLogin".equals(mehtordName)){
		return OnePointPushResult.class;
	    } else if ("blacklistStatus".equals(mehtordName)) {
		return BlackListResultVO.BlackListPushResult.class;
	    }else if("updateMsgReadStatus".equals(mehtordName)){
		return MsgReadStatusResult.class;
	    }else if("NetworkStatus".equals(mehtordName)){
		return NetworkSattusPushResult.class;
	    }else if("commentfeed".equals(mehtordName)||
		     "likefeed".equals(mehtordName) || 
		     "transmitfeed".equals(mehtordName)){
		return CommunityPushVO.class;
	    }else if("frdInfoChange".equals(mehtordName)||"addFrd".equals(mehtordName)){
		return FriendInfoChangedPushResult.class;
	    }
	} catch (JSONException e) {
	    LxLog.e("getJsonClass", e.getMessage());
	}
	return PushResult.class;
    }


    public interface OnFriendRequestListener {
	public void onNewFriendRequest();
    }
    
    /**
     * remove deletes only the first match, so a listener that was added twice stays registered
     * once.
     */
    public static void removeMessageReadStatusListener(OnMessageChangedListener listener){
	if(messagedListenerList != null){
	    messagedListenerList.remove(listener);
	}
    }
    
    /**
     * Duplicates are allowed, so a listener added twice is called twice for each read-status push.
     */
    public static void addMessageReadStatusListener(OnMessageChangedListener messagedListener){
	if(messagedListenerList == null){
	    messagedListenerList = new CopyOnWriteArrayList<OnMessageChangedListener>();
	}
	messagedListenerList.add(messagedListener);
    }

}
