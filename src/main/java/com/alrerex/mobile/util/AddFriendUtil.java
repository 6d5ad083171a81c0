package com.alrerex.mobile.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.account.client.User;
import com.alrerex.mobile.account.platform.ContactManager;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.BlackListResultVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.StrangersResultVO;
import com.alrerex.mobile.dataprovider.entity.SyncFriendsResultVO;
import com.alrerex.mobile.dataprovider.network.NetworkException;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.network.ServerInterface;
import com.alrerex.mobile.dataprovider.storage.db.dao.ContractsDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendUtil {
	/**
	 * Shared by getPhoneList, getContracts and getPhoneContracts. Each read clears and refills it.
	 * Reads hold the map's lock, and getContracts returns a copy taken under that lock. Keys are
	 * numbers, so a number that appears under two
	 * contacts keeps the name of the contact read last.
	 */
	private static HashMap<String,String> contractInfos=new HashMap<String,String>();
	public static volatile boolean isRequestAddfri = true;
	public static int muFriendCount = 0;
	/**
	 * Reads the local database first and asks the server only on a miss. The server call returns
	 * its result directly, so the caller waits on the network. The result is written back to the
	 * database even when it came from there.
	 */
	public static FriendResultVO.FriendVO getFriendInfoFromUid(String uid){
		// An empty uid returns null without touching the database or the network.
		if(TextUtils.isEmpty(uid)){
			return null;
		}
		FriendDao friendDao = (FriendDao)DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
		FriendResultVO.FriendVO friendVO = friendDao.getFriendInfo(uid);
		if(friendVO == null){
			//VO本地不存在，去服务器拿
			friendVO = requestFriendInfoFromServer(uid);
		}
		if(friendVO!=null){
			//加入本地数据库中
			DaoFactory.getFriendDao().addFriend(friendVO);
		}
		return friendVO;
	}

	public static void addFriend(String friendId,final ResponseListener listener) {
		RequestParams params = new RequestParams(Application.getContext());
		params.put("v", "2.2");
		params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
		params.put("frdid", friendId);
		params.put("sourcefrom", "1");
		WhisperDataPrivoder.executeNetworkApi("addFriend", params,
				new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				FriendResultVO.FriendVO friendVO = (FriendResultVO.FriendVO)result;
				if(result.status==2000) {
					FriendDao friendDao = (FriendDao)DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
					friendDao.addFriend(friendVO);
					//同步通讯录
					User user = coverToUser(friendVO);
					ContactManager.syncContacts(Application.getContext(), UserInfoUtil
							.getUserName(Application.getContext()), user);
					Log.d("==", result.toString());
					Toast.makeText(Application.getContext(),
							Application.getContext().getString(R.string.addFriendSuccess),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(Application.getContext(),
							Application.getContext().getString(R.string.addFriendFailed),
							Toast.LENGTH_SHORT).show();
				}
				if(listener != null) {
					listener.onResponse(result);
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				Toast.makeText(Application.getContext(),
						Application.getContext().getString(R.string.addFriendFailed),
						Toast.LENGTH_SHORT).show();
				if(listener != null) {
					listener.onFailure(statusCode, detailMessage);
				}
			}
		});
	}

	public static  FriendResultVO.FriendVO requestFriendInfoFromServer(String uid){
		FriendResultVO.FriendVO freindVO = null;
		RequestParams params = new RequestParams(Application.getContext());
		params.put("userid",
				UserInfoUtil.getUserId(Application.getContext()));
		params.put("v", "2.2");
		params.put("someoneid", uid);
		ServerInterface si = new ServerInterface();
		try {
			ResponseResult result = si.request(
					"getStrangerByUserid", params);
			if (result != null && 2000==result.status) {
				FriendDao dao = (FriendDao)DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
				 freindVO = (FriendResultVO.FriendVO) result;
				//存入本地数据库
				dao.addFriend(freindVO);
			}

		} catch (NetworkException e) {
			e.printStackTrace();
		}

		return freindVO;
	}


	/**
	 * Format is number|name pairs joined by commas, with spaces removed from the number, e.g.
	 * "13800000000|Ann,13900000000|Bob". The trailing comma is dropped, and no contacts gives "".
	 */
	public static String getPhoneList(Context context){
		StringBuilder stringBuilder = new StringBuilder();
		synchronized (contractInfos) {
			contractInfos.clear();
			getPhoneContracts(context);
			for (Map.Entry<String,String> entry : contractInfos.entrySet()){
				String number = entry.getKey();
				String display_name = entry.getValue();
				stringBuilder.append(number.replace(" ",""));
				stringBuilder.append("|");
				stringBuilder.append(display_name);
				stringBuilder.append(",");
			}
		}
		if (stringBuilder.length() > 0 && ',' == stringBuilder.charAt(stringBuilder.length() - 1)) {
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}
		return stringBuilder.toString();
	}

	public static Map<String,String> getContracts(Context activity){
		synchronized (contractInfos) {
			contractInfos.clear();
			getPhoneContracts(activity);
			return new HashMap<String,String>(contractInfos);
		}
	}

	/**
	 * Same format as getPhoneList, built from the given map instead of the shared one.
	 */
	public static String toServerTypeContracts(Map<String, String> contracts){
		StringBuilder stringBuilder = new StringBuilder();
		for (Map.Entry<String,String> entry : contracts.entrySet()){
			String number = entry.getKey();
			String display_name = entry.getValue();
			stringBuilder.append(number.replace(" ",""));
			stringBuilder.append("|");
			stringBuilder.append(display_name);
			stringBuilder.append(",");
		}
		if (stringBuilder.length() > 0 && ',' == stringBuilder.charAt(stringBuilder.length() - 1)) {
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}
		return stringBuilder.toString();
	}

	private static void getPhoneContracts(Context context){
		Cursor phone = null;
		Uri uri = ContactsContract.Contacts.CONTENT_URI;


		String[] PROJECTION = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.HAS_PHONE_NUMBER,
		};
		// Only contacts flagged as having a phone number are read. Their numbers come from a
		// second query per contact.
		String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER+"='1'";

		Cursor cursor = context.getContentResolver().query(uri, PROJECTION, SELECTION, null, null);
		try{
			if (cursor != null) {
				while (!cursor.isClosed() && cursor.moveToNext()) {
					int indexName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					int indexId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
					String id = cursor.getString(indexId);
					String username = cursor.getString(indexName);
					uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

					String[] PHONES_PROJECTION = new String[] {
							ContactsContract.CommonDataKinds.Phone.NUMBER };
					String PHONE_SELECTION = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id;

					// A failure for one contact is swallowed and the loop goes on to the next
					// contact.
					try {
						phone = context.getContentResolver().query(uri, PHONES_PROJECTION, PHONE_SELECTION , null,
								 ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY+" DESC");
						if (phone != null && !phone.isClosed() && phone.getCount() > 0) {
							while (!phone.isClosed() && phone.moveToNext()) {
								String phoneNum = phone.getString(0);
								if (isNumberVaild(phoneNum)){
									// Spaces, dashes and underscores are removed, e.g. "138-0000
									// 0000" becomes "13800000000". Every number of a contact
									// becomes its own key.
									contractInfos.put(replaceSpecialCharacter(phoneNum), username);
								}
							}
						}
					} catch (Exception e) {
					} finally {
						// Reset to null so that, if the next contact's query throws, finally does
						// not close the previous cursor a second time.
						if (phone != null) {
							phone.close();
							phone = null;
						}
					}
				}
			}
		}catch (Exception e1){

		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static void getSimCardContracts(Context context) {
		Cursor cursor = null;
		Uri uri = Uri.parse("content://icc/adn");
		cursor = context.getContentResolver().query(uri,
				new String[] {"name" ,"number" }, null, null,
				" DESC");
		try {
			if (cursor != null) {
				while (!cursor.isClosed() && cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String number = cursor.getString(cursor.getColumnIndex("number"));
					if (isNumberVaild(number)) {
						contractInfos.put(number, name);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}


	private static String replaceSpecialCharacter(String src) {
		return src.replace(" ", "").replace("-", "").replace("_", "");
	}

	private static boolean isNumberVaild(String tel1) {
		return true;
	}

	private static int getLocalContractCount(Context context){
		Cursor cursor = null;
		try {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;


			String[] PROJECTION = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER,
			};
			String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER+"='1'";

			cursor = context.getContentResolver().query(uri, PROJECTION, SELECTION, null, null);
			if(cursor==null){
				return 0;
			}
			// Counts contacts that have a phone number, not the numbers themselves.
			return cursor.getCount();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	/**
	 * Returns true for any 2000 response, even when no friend matched. Matched friends are stored
	 * in the friend database.
	 */
	private static boolean uploadContarctToServer(
			String contract, Context context) {
		boolean updataResutl = false;
		RequestParams params = new RequestParams(context);
		params.put("v", "2.2");
		params.put("userid", UserInfoUtil.getUserId(context));
		params.put("phonelist", contract);
		ServerInterface si = new ServerInterface();
		try {
			ResponseResult result = si.request("getFrdbyAddrbook", params);

			if (result != null && result.status == 2000) {
				updataResutl = true;
				if (result instanceof FriendResultVO) {
					FriendResultVO resultVO = (FriendResultVO) result;
					if (resultVO.total > 0) {
						ArrayList<FriendResultVO.FriendVO> friendList = resultVO.items
								.getItems();
						FriendDao friendDao = (FriendDao)DaoFactory.createInstance(context, DaoFactory.DaoType.FRIEND_DAO);
						friendDao.addFriends(friendList);
					}
				}

			}
		} catch (NetworkException e) {
			e.printStackTrace();

		}
		return updataResutl;

	}


	/**
	 * Order matters: friends are fetched first, then contacts are uploaded, which can add matched
	 * friends. The cache is rebuilt last so it sees rows from both. This method is static
	 * synchronized, so it shares the class lock with requestFriends and requestFriendList.
	 */
	public static synchronized void updataFriendInfos(Context context){
		requestFriends(context);
		updateContracts(context, false);
		//更新friendsCache
		DaoFactory.getFriendDao().initFriendsCache();
	}


	public static synchronized void requestFriends(Context context){
		FriendDao friendDao = (FriendDao)DaoFactory.createInstance(context, DaoFactory.DaoType.FRIEND_DAO);
		requestBlankFriends();
		// Refetches only when the last fetch was not flagged successful or at most one friend is
		// stored. The blacklist is fetched first in every case. When the server reports zero
		// friends, the flag is left unset, so the next call fetches again.
		if(!UserInfoUtil.isRequestFriendSucess(Application.getContext()) || friendDao.getFriendsCount()<=1){

			RequestParams params = new RequestParams(context);
			params.put("v", "2.2");
			ServerInterface si = new ServerInterface();
			try {
				ResponseResult result = si.request("getFriendList", params);
				if (result != null && 2000 == result.status) {
					FriendResultVO resultVO = (FriendResultVO)result;
					if (resultVO.total > 0) {
						ArrayList<FriendResultVO.FriendVO> friendList= resultVO.items.getItems();
						boolean isSucess = friendDao.addFriends(friendList);
						Account account  = new Account(UserInfoUtil.getUserId(context), "com.alrerex.mobile.account");
						// Asks the platform to sync contacts for this app's account once friends
						// have been stored.
						ContentResolver.requestSync(account, ContactsContract.AUTHORITY, new Bundle());
						UserInfoUtil.setRequestFriendSucess(Application.getContext(), isSucess);
					}
				}
			} catch (NetworkException e) {
			}
		}

	}

	/**
	 * Keys are the last 8 characters of the mobile number, e.g. "13812345678" gives "12345678". A
	 * null number or one shorter than 8 throws, and the catch skips that friend. Two friends with
	 * the same last 8 digits keep only the later one.
	 */
	public synchronized static HashMap<String, User> requestFriendList(Context context) {
		FriendDao friendDao = (FriendDao)DaoFactory.createInstance(context, DaoFactory.DaoType.FRIEND_DAO);
		HashMap<String, User> users = new HashMap<String, User>();
		List<FriendResultVO.FriendVO> friendList = friendDao.getUnPrivateFriends();
		for (FriendResultVO.FriendVO vo : friendList) {
			String phone = vo.mobilephone;
			try {
				users.put(phone.substring(phone.length() - 8),
						coverToUser(vo));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return users;
	}



	public static User coverToUser(FriendResultVO.FriendVO vo) {
		if (vo == null) {
			return null;
		}

		String userName = vo.getNickname();
		String firstName = null;
		String lastName = null;
		String cellPhone = vo.mobilephone;
		String officePhone = null;
		String homePhone = null;
		String email = null;
		// A null or non-numeric userid throws NumberFormatException here. requestFriendList
		// catches it; addFriend does not.
		long userId = Long.parseLong(vo.userid);
		String avator = vo.getAvatarSmall();
		int pravateFriend = vo.getPrivatefriend();
		User user = new User(userName, firstName, lastName, cellPhone,
				officePhone, homePhone, email, false, userId, "200", avator,pravateFriend);

		return user;
	}


	/**
	 * The blacklist is fetched only while the local list is empty. Once any entry exists, this
	 * never refreshes it. Every exception is swallowed.
	 */
	private static void requestBlankFriends(){
		if(!DaoFactory.getBlackListDao().isEmpty()) {
			return;
		}
		RequestParams params = new RequestParams(Application.getContext());
		ServerInterface si = new ServerInterface();
		try {
			ResponseResult result = si.request("/rest/2.3/friend/blacklist", params);

			if (result != null && 2000 == result.status) {
				BlackListResultVO mBlackListResultVO = (BlackListResultVO)result;
				List<BlackListModel> blankList= mBlackListResultVO.getData();
				DaoFactory.getBlackListDao().addFriendBlackList(blankList);
			}
		} catch (Exception e) {
		}
	}



	/**
	 * updateContracts runs on a background thread. The listener is then called on the UI thread
	 * with its result.
	 */
	public static void syncContracts(final OnSyncFinishedListener listener) {
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				final boolean result = updateContracts(Application.getContext(), true);
				Application.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null listener is allowed; the sync still runs.
						if (listener != null) {
							listener.onSyncFinished(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Without forceUpdate, only numbers that are new or whose name changed against the cached copy
	 * are uploaded. A number deleted from the phone is never detected. Returns true when there is
	 * nothing to upload.
	 */
	public static boolean updateContracts(Context context, boolean forceUpdate) {
		boolean updataResutl = true;
		ContractsDao dao = (ContractsDao)DaoFactory.createInstance(context, DaoFactory.DaoType.CONTRACT_DAO);
		Map<String, String> updateContracts = new HashMap<>();
		Map<String, String> localContracts = getContracts(context);
		Map<String, String> cacheContracts = dao.getContracts();
		if (!forceUpdate) {
			//对比通讯录缓存，有变化的通讯录组装待更新通讯录
			for (Map.Entry<String, String> entry : localContracts.entrySet()) {
				if (!cacheContracts.containsKey(entry.getKey()) || !TextUtils.equals(cacheContracts.get(entry.getKey()), entry.getValue())) {
					updateContracts.put(entry.getKey(), entry.getValue());
				}
			}
		} else {
			updateContracts = localContracts;
		}
		if (updateContracts.size() > 0) {
			// The cache is saved before the upload. If the upload then fails, the next non-forced
			// run no longer sees those entries as changed.
			dao.saveContract(updateContracts);
			if (updateContracts != null && updateContracts.size() > 0) {
				updataResutl = uploadContarctToServer(toServerTypeContracts(updateContracts), context);
			}
		}
		return updataResutl;
	}


	public interface OnSyncFinishedListener {
		void onSyncFinished(boolean result);
	}


    public static  void requestRecommandFriCount(Context context){

        RequestParams params = new RequestParams(context);
        params.put("pageNo", String.valueOf(1));
        // Page size 1: only the total from the response is used.
        params.put("size", String.valueOf(1));
        WhisperDataPrivoder.executeNetworkApi("listCofriendOfUser", params,
                new ResponseListener() {
                    @Override
                    public void onResponse(ResponseResult result) {

                        if(2000==result.status) {
                            FriendResultVO res = (FriendResultVO) result;
                            muFriendCount = res.total;
                            UserInfoUtil.setShowTotalNewFriendFlag(true);
                            UserInfoUtil.setShowRecommendCountIv(Application.getContext(), true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {

                    }
                });
    }

	public static void  addOrCancelCloFrd (){

	}

	// 加黑
	public static  void doBanFriend(FriendResultVO.FriendVO friendVo, final  ResponseListener listener ){
		if(friendVo==null)return;
		final BlackListModel mBlackListModel = new BlackListModel();
		mBlackListModel.setAvatarSmall(friendVo.getAvatarSmall());
		mBlackListModel.setBanStatus("10");
		mBlackListModel.setFrdId(friendVo.getUserid());
		mBlackListModel.setNickName(friendVo.getNickname());
		// Milliseconds since the epoch, as a string.
		mBlackListModel.setOpTime(String.valueOf(System.currentTimeMillis()));
		mBlackListModel.setmBlackListPushResult(new BlackListResultVO.BlackListPushResult());
		RequestParams mParams = new RequestParams(Application.getContext());
		mParams.put("frdId",mBlackListModel.getFrdId());
		WhisperDataPrivoder.executeNetworkApi("/rest/2.3/friend/ban", mParams,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						if(result.status==2000){
							//update blackList
							 boolean banResult = DaoFactory.getBlackListDao().addFriToBlackList(mBlackListModel);
							if(banResult){
								DaoFactory.getFriendDao().updateFriendBlankStatus(mBlackListModel,true);
							}
							Toast.makeText(Application.getContext(), R.string.msg_operation_sucess, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(Application.getContext(),
									R.string.msg_operation_failed, Toast.LENGTH_SHORT).show();
						}

						if(listener!=null) {
							listener.onResponse(result);
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						Toast.makeText(Application.getContext(),
								R.string.msg_operation_failed, Toast.LENGTH_SHORT).show();
						if(listener!=null){
							listener.onFailure(statusCode,detailMessage);
						}
						LxLog.d("banErr", detailMessage);
					}
				});

	}

	/**
	 * The "refreshed" flag is cleared only if this runs during the minute 02:00. It is set to true
	 * right after an asynchronous request is started, so a failed request still counts as done.
	 */
	public static void checkRecommandFriCount() {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = Application.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
                boolean refreshed = sp.getBoolean("refreshed", false);
                Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);
                SharedPreferences.Editor editor = sp.edit();
                if (refreshed) {
                    if (mHour == 2 && mMinute == 0) {
                        editor = sp.edit();
                        editor.putBoolean("refreshed", false);
                        editor.commit();
                    }
                } else {
                    AddFriendUtil.requestRecommandFriCount(Application.getContext());
                    editor.putBoolean("refreshed", true);
                    editor.commit();
                }
            }
        });
	}


	/**
	 * Null or empty means not a friend. Any other value not starting with "0" counts as a friend.
	 */
	public static  boolean  isFriend (String relationStatus){
		return  TextUtils.isEmpty(relationStatus)?false:!relationStatus.startsWith("0");
	}

	/**
	 * Null or empty means not blacklisted. Otherwise only values starting with "1" count as
	 * blacklisted.
	 */
	public static  boolean  isFriendInBlackList (String blackStatus){
		return  TextUtils.isEmpty(blackStatus)?false:blackStatus.startsWith("1");
	}




	/**
	 * 同步好友列表接口
	 */
	public static void syncFriends() {
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				syncFrd();
			}
		});
	}


	/**
	 * The new last_sn is stored before friend details are fetched, so ids whose detail request
	 * fails are not requested again by the next sync.
	 */
	private static  void  syncFrd () {
		RequestParams params = new RequestParams(Application.getContext());
		params
				.put("userid", UserInfoUtil.getUserId(Application.getContext()));
		params.put("v", "2.2");
		String lastSyncTime = UserInfoUtil.getSyncFriendLastTime(
				Application.getContext());
		params.put("last_sn", lastSyncTime);
		ServerInterface si = new ServerInterface();
		try {
			ResponseResult result = si.request(
					"getFrdUpdatedStatus", params);

			if (result instanceof SyncFriendsResultVO) {
			SyncFriendsResultVO syncResult = (SyncFriendsResultVO) result;
				UserInfoUtil.setSyncFriendLastTime(    Application.getContext(),syncResult.getLast_sn_str());
				// 拿好友的信息
				requestFriendInfoFromServer(syncResult.getFrd_ids());
			}
		} catch (NetworkException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Ids are joined with commas, e.g. ["7","9"] gives "7,9". A null or empty list sends no
	 * request.
	 */
	private static void requestFriendInfoFromServer(List<String> frienduids) {

		if(frienduids==null || frienduids.size() ==0)
			return ;

		// request userinfo
		StringBuilder  stringBuilder = new  StringBuilder();
		for (String uid : frienduids) {
			stringBuilder.append(uid).append(",");
		}
		if (stringBuilder.length() > 0
				&& ',' == stringBuilder.charAt(stringBuilder.length() - 1)) {
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}


		RequestParams params = new RequestParams(Application.getContext());

		params.put("userid",
				UserInfoUtil.getUserId(Application.getContext()));
		params.put("strangerids", stringBuilder.toString());
		ServerInterface si = new ServerInterface();
		try {
			ResponseResult result = si.request(
					"/rest/2.3/user/strangers", params);
			if (result != null && 2000 == result.status) {
				StrangersResultVO strangersResultVO = (StrangersResultVO) result;
				FriendDao dao = (FriendDao) DaoFactory.createInstance(
						Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
				dao.addFriends(strangersResultVO.getData());

			}

		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}


}
