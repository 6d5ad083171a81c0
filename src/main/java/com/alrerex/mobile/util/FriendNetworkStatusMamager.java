/*
 * Keeps a table of friends' network quality codes by user id, fills it from the server's
 * getFriendsNetworkStatus call or from maps pushed in through updateStatus, and turns each code
 * into an icon for several screens. Each merge into the table is followed by a notification that
 * runs the registered listeners on the UI thread. Server requests go out only while the app is in
 * the foreground, and the init and sync entry points also require a logged-in user. Lookups fall
 * back to the "bad" code when a user id is empty or not in the table.
 */
package com.alrerex.mobile.util;

import android.content.Context;
import android.text.TextUtils;

import com.melrarel.LinphoneUtils;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.FriendsNetworkStatusVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.uicompoent.fragment.ChatRecordHistoryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class FriendNetworkStatusMamager {

	/**
	 * The three codes are the keys of every drawable map below and the values held per user in
	 * networkStatusMap.
	 */
	public static final String NETWORK_STATUS_BAD = "1";
	public static final String NETWORK_STATUS_GOOD = "2";
	public static final String NETWORK_STATUS_NO = "0";
    public static int DELAY = 30*60*1000;
	/**
	 * Each drawable map holds one icon set for a different screen, all keyed by the same three
	 * codes.
	 */
	public static final Map<String,Integer> networkStatusDrableMap;
	public static final Map<String,Integer> cloFrdnetworkStatusDrableMap;
	public static final Map<String,Integer> personInforStatusDrableMap;
	public static final  Map<String,Integer> personGroupCallingMap;
	
	public static final Map<String, Integer> nsDrableMapForChat;
	/**
	 * Maps user id to status code; merges use putAll, so newer codes overwrite older ones and
	 * entries are never removed here.
	 */
	private static Map<String, String> networkStatusMap;
	/**
	 * Listeners run on the UI thread after each merge; the add method keeps each listener in the
	 * list only once.
	 */
	private static List<OnFriendNetworkStatusChangedListener> statusListeners;

	static {
		personInforStatusDrableMap = new HashMap<String,Integer>();
		personInforStatusDrableMap.put(NETWORK_STATUS_GOOD, R.drawable.personinfor_signal_good);
		personInforStatusDrableMap.put(NETWORK_STATUS_BAD, R.drawable.personinfor_signal_bad);
		personInforStatusDrableMap.put(NETWORK_STATUS_NO, R.drawable.personinfor_network_no);
		
		networkStatusDrableMap = new HashMap<String, Integer>();
		networkStatusDrableMap.put(NETWORK_STATUS_GOOD, R.drawable.lx_btn_signalgood);
		networkStatusDrableMap.put(NETWORK_STATUS_BAD, R.drawable.lx_btn_call_bad);
		networkStatusDrableMap.put(NETWORK_STATUS_NO, R.drawable.lx_btn_call_weak);
		
		cloFrdnetworkStatusDrableMap = new HashMap<String, Integer>();
		cloFrdnetworkStatusDrableMap.put(NETWORK_STATUS_GOOD, R.drawable.lx_btn_clo_signalgood);
		cloFrdnetworkStatusDrableMap.put(NETWORK_STATUS_BAD, R.drawable.lx_btn_clo_call_bad);
		cloFrdnetworkStatusDrableMap.put(NETWORK_STATUS_NO, R.drawable.lx_btn_clo_call_weak);
		
		// 个人详细中的多人通话图标
		personGroupCallingMap=new HashMap<String,Integer>();
		personGroupCallingMap.put(NETWORK_STATUS_GOOD, R.drawable.lx_icon_signal_three);
		personGroupCallingMap.put(NETWORK_STATUS_BAD, R.drawable.lx_icon_signal_two);
		personGroupCallingMap.put(NETWORK_STATUS_NO, R.drawable.lx_icon_signal);
		// 对话页面的单人通话网络图标
		nsDrableMapForChat = new HashMap<String, Integer>();
		nsDrableMapForChat.put(NETWORK_STATUS_GOOD,
				R.drawable.chat_phone_good_selector);
		nsDrableMapForChat.put(NETWORK_STATUS_BAD,
				R.drawable.chat_phone_weak_selector);
		nsDrableMapForChat.put(NETWORK_STATUS_NO,
				R.drawable.chat_phone_bed_selector);
		networkStatusMap = new Hashtable<String, String>();
		statusListeners = new ArrayList<FriendNetworkStatusMamager.OnFriendNetworkStatusChangedListener>();
	}
	
	/**
	 * A logged-in user is required; the request made here passes no completion callback.
	 */
	public static void initNetworkStatus(Context mContext){
		if(!UserInfoUtil.isLogin(mContext)){
			return;
		}
		updateNetworkStatus(mContext);
		requestNetworkStatus(mContext,null);
	}
	
	public static void updateNetworkStatus(Context mContext) {
	}

	public static void synchronizedNetworkStatus(Context mContext,
			boolean isforce) {
		if (!UserInfoUtil.isLogin(mContext)) {
			return;
		}
		// isforce skips the Wi-Fi check; for example, isforce false on a mobile connection sends
		// no request.
		boolean isConn = isforce || AppInfoUtil.isNetworkTypeWifi(mContext);
		if(isConn){
			requestNetworkStatus(mContext,null);
		}
	}

	private static void requestNetworkStatus(final Context mContext,final ChatRecordHistoryFragment.onUpdateNetStatusListener mListener) {
		// Returning here in the background means a caller's mListener is never called back at all.
		if(!AppInfoUtil.isAppForground(mContext)){
			return;
		}
		
		LxLog.d("requestNetworkStatus", "getFriendsNetworkStandards called");
		RequestParams params = new RequestParams(mContext);
		params.put("v", "2.2");
		WhisperDataPrivoder.executeNetworkApi("getFriendsNetworkStatus",
				params, new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						// Success needs both status 2000 and a FriendsNetworkStatusVO result; the
						// listener hears true before the table merge runs, and any other outcome
						// reports false and leaves the table unchanged.
						if (2000 == result.status
								&& result instanceof FriendsNetworkStatusVO) {
							if(mListener!=null){
								mListener.onUpdateFinished(true);
							}
							updataStatus((FriendsNetworkStatusVO) result);
						}else{
							if(mListener!=null){
								mListener.onUpdateFinished(false);
							}
						}
					}
	
					@Override
					public void onFailure(int statusCode, String detailMessage) {
						if(mListener!=null){
							mListener.onUpdateFinished(false);
						}
					}
				});
	}
	
	/**
	 * Unlike the init and sync entry points, this one does not check login before requesting.
	 */
	public static void refreshNetWorkStatus(final Context mContext,final ChatRecordHistoryFragment.onUpdateNetStatusListener mListener) {
		requestNetworkStatus(mContext,mListener);
	}
	
	public static void addNetworkStatusChangedListener(OnFriendNetworkStatusChangedListener listenner){
		// contains uses equals, so a listener equal to one already added is not added again.
		if(!statusListeners.contains(listenner)){
			statusListeners.add(listenner);
		}
	}

	public static void removeNetworkStatusChangedListener(OnFriendNetworkStatusChangedListener listenner){
		if(statusListeners.contains(listenner)){
			statusListeners.remove(listenner);
		}
	}

	public static void removeAllListener(){
		statusListeners.clear();
	}
	
	/**
	 * Describes the local device's connection, not a friend's, and yields only GOOD or BAD, never
	 * NO.
	 */
	public static String getNetWorkStatus(){
		
		if(LinphoneUtils.isHightBandwidthConnection(Application.getContext())){
			return NETWORK_STATUS_GOOD;
		}else{
			return NETWORK_STATUS_BAD;
		}
	}
	
	public static String getUserNetworkStatus(Context mContext, String userid) {
		// Default is BAD: an empty id gives "1", an id missing from the table gives "1", and a
		// stored "0" gives "0".
		String status = NETWORK_STATUS_BAD ;
		if (!TextUtils.isEmpty(userid)){
		     String netWorkStatus= networkStatusMap.get(userid);
		     
		     if(!TextUtils.isEmpty(netWorkStatus)){
		    	 status =netWorkStatus;
		     }
		}
		return status;

	}
	
	public static int getPersonInforNetworStatus(String mFriend,
			Context mContext) {
		// Goes through the same lookup, so an unknown friend gets the bad-signal icon.
		String mNetworStatus = getUserNetworkStatus(mContext, mFriend);
		return personInforStatusDrableMap.get(mNetworStatus).intValue();
	}

	public static int getPersongroupcallingmap(String mFriend, Context mContext) {
		String mNetworStatus = getUserNetworkStatus(mContext, mFriend);
		return personGroupCallingMap.get(mNetworStatus).intValue();
	}

	public static interface OnFriendNetworkStatusChangedListener{
		public void onFriendNetworkStatusChanged();
	}

	/** 根据网络状态获取通话详情页面网络状态图标 */
	public static int getTelSingleDrawable(String mFriend,Context mContext) {
		String networkStatus = getUserNetworkStatus(mContext, mFriend);
		// The map's Integer is unboxed to the int return value.
		return networkStatusDrableMap.get(networkStatus);
	}

	public static int getCloTelSingleDrawable(String mFriend, Context mContext) {
		String networkStatus = getUserNetworkStatus(mContext, mFriend);

		return cloFrdnetworkStatusDrableMap.get(networkStatus);
	}

	/** 根据网络状态获取聊天窗口网络状态图标 */
	public static int getTelSingleDrawableForChat(String mFriend,
			Context mContext) {
		String networkStatus = getUserNetworkStatus(mContext, mFriend);
		return nsDrableMapForChat.get(networkStatus);
	}

	public static void notifyNetworkStautsChanged(){
		// Listeners run later on the UI thread, so a caller that has just merged new codes returns
		// before any listener is called.
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(statusListeners!=null&&statusListeners.size()>0){
					for(OnFriendNetworkStatusChangedListener listener:statusListeners){
						listener.onFriendNetworkStatusChanged();
					}
				}
			}
		});
	}

	/**
	 * Merges externally supplied codes and always notifies; for example, a table {a:"2"} merged
	 * with {a:"0", b:"1"} becomes {a:"0", b:"1"}.
	 */
	public static void updateStatus(Map<String,String> changeStatus){
		networkStatusMap.putAll(changeStatus);
		notifyNetworkStautsChanged();
	}

	private static void updataStatus(FriendsNetworkStatusVO changVo){
		// A null result or null code map skips both the merge and the notification.
		if(changVo!=null&&changVo.getNs()!=null){
			networkStatusMap.putAll(changVo.getNs());
			notifyNetworkStautsChanged();
		}
	}

	public static void notifyNetworkStatus(boolean flag,Context mContext){
		if (!UserInfoUtil.isLogin(mContext)) {
			return;
		}
		RequestParams params = new RequestParams(mContext);
		params.put("v", "2.2");
		// Sends the flag to the server as "1" or "0"; passing no response listener means the reply
		// is not handled here.
		params.put("flag", flag?"1":"0");
		WhisperDataPrivoder.executeNetworkApi("updateNotifyNetStatus",params, null);
	}
}
