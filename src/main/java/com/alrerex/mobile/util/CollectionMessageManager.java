/*
 * Saves chat content (text, audio, pictures, locations) into a local collection store, copies and
 * uploads its media, and keeps the store in step with the server. Each public collect entry point
 * rejects empty input at once, then on a background thread builds a CollectionMessage and hands it
 * to the private collectMessage, which checks for duplicates, stores the record, shows a toast,
 * backs up the media and starts a sync. A sync runs three steps in order: retry server deletes,
 * back up media not yet backed up, then upload unsynced records as JSON. Loading and deleting run
 * in the background and report to listener callbacks on the UI thread. The static fiendDao is
 * shared by setUserinfo, which assigns it, and requestFriendInfoFromServer, which reads it.
 */
package com.alrerex.mobile.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.CollectMsgResult;
import com.alrerex.mobile.dataprovider.entity.CollectMsgResult.MsgIdItem;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage.CollectionSource;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage.DeleteStatus;
import com.alrerex.mobile.dataprovider.entity.CollectionMessagesForServer;
import com.alrerex.mobile.dataprovider.entity.CollectionMessagesForServer.CollectionMsgItem;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.Conversation.MsgItem;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ServerInterface;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage.FileSysParam;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CollectionMessageManager {
	public static int DELAY = 1800000;
	
	/**
	 * Set again on every setUserinfo call and read by requestFriendInfoFromServer, so that method
	 * depends on setUserinfo having run first.
	 */
	private static FriendDao fiendDao;
	
	/**
	 * Takes no input check here; the chat item is turned into a record with source SINGLE_CHAT and
	 * the given private-space flag.
	 */
	public static void collectMessage(final Conversation.MsgItem msgItem,
			final boolean isPrivateSpace) {
		// Building the record can hit the database, the image loader and the server (through
		// setUserinfo), so the whole step runs off the UI thread.
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVO(msgItem, isPrivateSpace);
				collectMessage(collectionMsg, isPrivateSpace);
			}
		});
	}
	
	/**
	 * Null or empty text goes straight to the failure toast and nothing is stored. sourceId
	 * becomes the record's local id, which together with source is the duplicate key checked in
	 * collectMessage.
	 */
	public static void collectText(final String text , final String uid, final String sourceId, 
			final CollectionSource source, final long sendTime, final boolean isPrivateSpace ) {
		if(TextUtils.isEmpty(text)){
			notifyCollectionStatus(false, isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForText(text, uid,
						sourceId, source, sendTime, isPrivateSpace, null);
				collectMessage(collectionMsg, isPrivateSpace);
			}
		});
	}
	
	/**
	 * Same as collectText, except that a non-null vo supplies the avatar and nickname snapshot
	 * directly instead of a lookup by uid.
	 */
	public static void collectTextForCommunity(final String text , final String uid, final String sourceId, 
			final CollectionSource source, final long sendTime, final boolean isPrivateSpace,final FriendVO vo ) {
		if(TextUtils.isEmpty(text)){
			notifyCollectionStatus(false, isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForText(text, uid,
						sourceId, source, sendTime, isPrivateSpace, vo);
				collectMessage(collectionMsg, isPrivateSpace);
			}
		});
	}
	
	/**
	 * The time string is kept as the record's property and sent to the server as audiotime on
	 * sync; a null or empty path is rejected with the failure toast.
	 */
	public static void collectAudio(final String time, final String path, final String uid,final String sourceId, 
			final CollectionSource source,final boolean isPrivateSpace) {
		if(TextUtils.isEmpty(path)){
			notifyCollectionStatus(false, isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForAudio(time, path, uid,
						sourceId, source);
				collectMessage(collectionMsg, isPrivateSpace);
			}
		});
	}
	
	/**
	 * Both content and property must be non-empty; they go to the server unchanged as the content
	 * and property fields. The stored record is never marked private, so isPrivateSpace only picks
	 * the toast text.
	 */
	public static void collectLocation(final String content, final String property, final String uid,final String sourceId, 
			final CollectionSource source, final boolean isPrivateSpace) {
		if(TextUtils.isEmpty(content) || TextUtils.isEmpty(property)){
			notifyCollectionStatus(false, isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForLocation(content, property, uid,
						sourceId, source);
				collectMessage(collectionMsg, isPrivateSpace);
			}
		});
	}
	
	
	/**
	 * 收藏社区消息中的图片
	 * @param url 图片预览对应的地址
	 */
	public static void collectImageForCommunity(final String url, final long sendTime, final String uid, 
			final CollectionSource source, final FriendVO friendVo, final boolean isPrivateSpace) {
		// The local id is derived from the URL by IOUtils.getFilenameByUrl, so collecting the same
		// URL again from the same source only shows the already-existed toast.
		if(TextUtils.isEmpty(url)){
			notifyCollectionStatus(false, isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForImageWithTime(url, source, sendTime, uid, 
						isPrivateSpace ,friendVo);
				collectMessage(collectionMsg, isPrivateSpace);
			}
		});
	}
	
	
	/**
	 * 收藏图片
	 * @param url 图片预览对应的地址
	 */
	public static void collectImage(final String url, final long sendTime,final String uid, 
			final CollectionSource source, final boolean isPrivateSpace) {
		// Passes a null FriendVO, so the sender snapshot comes from setUserinfo using uid.
		if(TextUtils.isEmpty(url)){
			notifyCollectionStatus(false, isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForImageWithTime(url, source, sendTime, 
						uid, isPrivateSpace, null);
				collectMessage(collectionMsg, isPrivateSpace);
			}
		});
	}
	
	/**
	 * 收藏本地图片
	 * @param path 图片的本地路径
	 */
	public static void collectImageLocal(final String path, final String sourceId, 
			final CollectionSource source, final boolean isPrivateSpace) {
		// The given path becomes the record's local resource path, and the sender is always the
		// current user. The record is stored as non-private whatever isPrivateSpace says; the flag
		// only chooses the toast text.
		if(TextUtils.isEmpty(path)){
			notifyCollectionStatus(false, isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForImageLocal(path, sourceId, source);
				collectMessage(collectionMsg, isPrivateSpace);
			}
		});
	}
	
	
	/**
	 * Does nothing without a network. Backing up media before uploading records matters:
	 * uploadCollectRes replaces the record's url with the file-server URL, and buildunSyncMessage
	 * sends getUrl() as audio or imgbig, so the synced record carries the uploaded location.
	 */
	public static void syncCollectionMessgae() {
		if(AppInfoUtil.isNetworkAvailable(Application.getContext())){
			Application.getInstance().runInBackground(new Runnable() {
				@Override
				public void run() {
					
					syncUndeleteMessage();
					
					backupMessages();
					
					syncMessageToServer();
				}
			});
		}
		
	}
	
	/**
	 * Reads the local store first; only when it returns nothing does it fetch one page from the
	 * server, store it and query the local store again, so the listener always sees rows as the
	 * DAO returns them.
	 */
	public static void requestCollectionMessage(final long maxCollectTime, final MsgType msgtype,
			final OnMsgLoadFinishedListener listener, final boolean isPrivateSpace) {
		Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				List<CollectionMessage> collectionMsgLocalList = DaoFactory.getCollectionMessageDao()
						.getCollectionMessages(maxCollectTime, msgtype,isPrivateSpace);
				final List<CollectionMessage> collectionMsgList ; 
				if(collectionMsgLocalList!=null && collectionMsgLocalList.size() >0 ){
					collectionMsgList = collectionMsgLocalList ;
				}else{
					// Asks for up to 10 items relative to maxCollectTime; on any server failure
					// the list is empty and the re-query returns whatever the DAO holds.
					List<CollectionMessage> collectionMsg = getCollectionMessageFromServer(maxCollectTime, msgtype,isPrivateSpace);
					DaoFactory.getCollectionMessageDao().addCollectionMessages(collectionMsg);
					collectionMsgList = DaoFactory.getCollectionMessageDao()
							.getCollectionMessages(maxCollectTime, msgtype,isPrivateSpace);
				}
				
				// The listener is called on the UI thread with the same maxCollectTime and msgtype
				// it asked for, so it can match replies to requests.
				Application.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onLoadFinished(maxCollectTime, msgtype, collectionMsgList);
						}
						
					}
				});
			}
		});
		
	}
	
	/**
	 * The success and failure toasts sit inside the listener check, so passing a null listener
	 * also suppresses them.
	 */
	public static void requestDeleteMsg(final List<MsgIdItem> items, final OnMsgDeleteListener listener) {
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				final boolean result = deleteCollectionMsg(items);
				Application.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onDeleted(result,items);
							if(result){
								Toast.makeText(Application.getContext(), R.string.msg_delete_collection_msg_sucess,
										Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(Application.getContext(), R.string.msg_delete_collection_msg_failed,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * An empty collectId marks a record that never reached the server; deleteCollectionMsg then
	 * skips the server call for it.
	 */
	public static MsgIdItem buildMsgItem(String localid, String collectId){
		MsgIdItem msgItem = new MsgIdItem();
		msgItem.setCollectid(collectId);
		msgItem.setLocalid(localid);
		return msgItem;
	}
	
	
	
	/**
	 * Every item is deleted locally, and only items with a non-empty collect id are also sent to
	 * the server. Example: items (local 5, collect c1) and (local 6, empty) delete rows 5 and 6
	 * locally and send only c1. The result is true when either side succeeds; null or empty input
	 * returns false.
	 */
	static  boolean deleteCollectionMsg(List<MsgIdItem> items) {
		boolean result = false ;
		if(items!=null && items.size()>0){
			List<MsgIdItem> localitems = new ArrayList<>();
			List<MsgIdItem> serverItems = new ArrayList<>();
			for(MsgIdItem item:items){
				if(!TextUtils.isEmpty(item.getCollectid())){
					serverItems.add(item);
				}
				localitems.add(item);
			}
			boolean deleteLocal = false ; 
			boolean deleteServer = false;
			if(localitems.size()>0){
				// Receives the full items list, which holds the same entries as localitems.
				deleteLocal = deleteLocalCollectionMsg(items);
			}
			if(serverItems.size()>0){
				deleteServer = deleteServerCollectionMsg(serverItems);
			}
			if(deleteServer || deleteLocal){
				result = true ;   
			}
		}
		return result;
	}
	
	
	/**
	 * All local ids go to the DAO in one call, and its boolean is the result.
	 */
	private static  boolean deleteLocalCollectionMsg(List<MsgIdItem> items) {
		List<String> msgIds = new ArrayList<>();
		for(MsgIdItem item:items){
			msgIds.add(item.getLocalid());
		}
		boolean isSucess = DaoFactory.getCollectionMessageDao().deleteCollectionMessages(msgIds);
		return isSucess;
	}
	
	
	/**
	 * 删除服务器中的收藏的消息
	 * @param items
	 */
	private static boolean deleteServerCollectionMsg(List<MsgIdItem> items){
		// Collect ids are joined with ';' and the trailing separator removed, so ids c1 and c2
		// become "c1;c2". If the joined text ends up empty, no request is sent, false is returned
		// and the rows are left untouched.
		StringBuilder collectionIds = new StringBuilder();
		List<String> localIds = new ArrayList<>();
		for(MsgIdItem item:items){
			collectionIds.append(item.getCollectid()).append(";");
			localIds.add(item.getLocalid());
		}
		if(collectionIds.length()>0){
			collectionIds.deleteCharAt(collectionIds.length()-1);
		}
		
		boolean resultStatus = false ;
		RequestParams requestParams = new RequestParams(Application.getContext());
		if (TextUtils.isEmpty(collectionIds)) {
			resultStatus = false ;
		} else {
			requestParams.put("collectid", collectionIds.toString());
			requestParams.put("v", "2.2");
			ServerInterface si = new ServerInterface();
			try {
				ResponseResult result = si.request("deleteCollect",
						requestParams);
				if (result != null) {
					// Only status 2000 counts as success; a null result, any other status or an
					// exception, which is swallowed, leaves the result false.
					if (result.status == 2000) {
						resultStatus = true;
					} 
				}
			} catch (Exception e) {
			}
			
			// On success the rows are removed locally; otherwise they stay in the store with
			// status DELETE_SERVER_ERR.
			if(resultStatus){
				DaoFactory.getCollectionMessageDao().deleteCollectionMessages(localIds);
			}else{
				DaoFactory.getCollectionMessageDao().updateDeleteStatus(localIds,DeleteStatus.DELETE_SERVER_ERR);
			}
		}
		
		return resultStatus;
	}
	
	
	/**
	 * A duplicate (same local id and source) shows only the already-existed toast and stores
	 * nothing. Otherwise the record is added, the result toasted, its media backed up (which may
	 * update the row again) and a full sync started; backup and sync run even when the add failed.
	 */
	private static void collectMessage(CollectionMessage collectionMsg,boolean isPrivateSpace){
		boolean isCollected = isMsgCollected(String.valueOf(collectionMsg.getLocalId()), collectionMsg.getCollectionSource());
		if(!isCollected){
			boolean isSucess = DaoFactory.getCollectionMessageDao().addCollectionMessage(collectionMsg);
			notifyCollectionStatus(isSucess,isPrivateSpace);
			backupCollectionRes(collectionMsg);
			syncCollectionMessgae();
		}
		
	}
	
	/**
	 * Picks one of four toasts from success and private space, always posted to the UI thread, so
	 * it is callable from any thread.
	 */
	private static void notifyCollectionStatus(final boolean isSucess, final boolean isPrivateSpace) {
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSucess) {
					if(isPrivateSpace){
						 Toast.makeText(Application.getContext(), R.string.msg_private_sucess,
								 Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(Application.getContext(), R.string.msg_collect_success,
								Toast.LENGTH_SHORT).show();
					}
				} else  {
					if(isPrivateSpace){
						 Toast.makeText(Application.getContext(), R.string.msg_private_fail,
								 Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(Application.getContext(), R.string.msg_collect_false,
								Toast.LENGTH_SHORT).show();
					}
				} 
			}
		});
	}
	
	
	/**
	 * The already-existed toast is shown here as a side effect, so callers only need the boolean.
	 */
	private static boolean isMsgCollected(String id,CollectionSource source) {
		boolean existed = DaoFactory.getCollectionMessageDao().isMessageCollected(String.valueOf(id), source);
		if (existed) {
			Application.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							Application.getContext(),
							Application.getContext().getResources()
									.getString(R.string.favorite_already_existed), Toast.LENGTH_SHORT).show();
				}
			});
		}
		return existed;
	}
	
	
	/**
	 * Message types map to server codes TEXT 0, AUDIO 1, PICTURE 2 and LOCATION 3, and any other
	 * value, including null, to -1. The method never returns null: failures yield an empty list,
	 * and an exception partway through the loop keeps the items converted so far.
	 */
	static List<CollectionMessage> getCollectionMessageFromServer(long maxCollectTime,MsgType msgtype,
			boolean isPrivateSpace) {
		RequestParams requestParams = new RequestParams(Application.getContext());
		String type = "-1";
		if (MsgType.TEXT == msgtype) {
			type = "0";
		} else if (MsgType.AUDIO == msgtype) {
			type = "1";
		} else if (MsgType.PICTURE == msgtype) {
			type = "2";
		}else if (MsgType.LOCATION == msgtype) {
			type = "3";
		}
		if(isPrivateSpace ){
			// collecttype selects which box is read: the private space or the ordinary collection.
			requestParams.put("collecttype",String.valueOf(CollectionMsgItem.STATE_CODE_PRIVATE));
		}else{
			requestParams.put("collecttype",String.valueOf(CollectionMsgItem.STATE_CODE_COLLECT));
		}
		requestParams.put("type", type);
		requestParams.put("num", String.valueOf(10));
		requestParams.put("lastcollecttime", String.valueOf(maxCollectTime));
		requestParams.put("v", "2.2");
		ServerInterface serverInterface = new ServerInterface();
		List<CollectionMessage> messageList = new ArrayList<CollectionMessage>();
		try {
			ResponseResult result = serverInterface.request("getCollects", requestParams);
			if (result != null 
					&& result.status == 2000) {
				// For getCollects the response object is cast straight to
				// CollectionMessagesForServer; a different type would throw and end up in the
				// catch below.
				CollectionMessagesForServer collectMsgResult = (CollectionMessagesForServer)result;
				List<CollectionMsgItem> resultitems = collectMsgResult.getItems();
				 
				if(resultitems!=null && resultitems.size()> 0){
					for(CollectionMsgItem item:resultitems){
						CollectionMessage message = convertMsgVO(item,isPrivateSpace);
						messageList.add(message);
					}
				}else{
					return messageList;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return messageList;
	}
	
	
	
	/**
	 * Reverses buildunSyncMessage: code 0 to 3 picks the type and its fields, and any other code
	 * leaves type and content unset. The record is marked synced and fully backed up so that
	 * backupCollectionRes and syncMessageToServer skip it, and the server collection id becomes
	 * messageid, which syncUndeleteMessage later sends as collectid.
	 */
	private static CollectionMessage convertMsgVO(CollectionMsgItem msgItem,boolean isPrivateSpace) {
		CollectionMessage collectionMsg = new CollectionMessage();
		MsgType type = MsgType.TEXT;
		if (msgItem.getMsgtype() == 0) {
			type = MsgType.TEXT;
			collectionMsg.setMsgType(type);
			collectionMsg.setContent(msgItem.getContent());
		} else if (msgItem.getMsgtype() == 1) {
			type = MsgType.AUDIO;
			collectionMsg.setMsgType(type);
			collectionMsg.setUrl(msgItem.getAudio());
			collectionMsg.setProperty(msgItem.getAudiotime());
			// The audio is downloaded synchronously into the collect cache under a name made from
			// the current millisecond, and that path is recorded whatever the download returns.
			File audiofileTem = new File(IOUtils.getCollectCacheDir(),String.valueOf(System.currentTimeMillis()));
			VICFileStorage.downloadResourceDirectly(msgItem.getAudio(), audiofileTem.getAbsolutePath());
			collectionMsg.setResLocalPath(audiofileTem.getAbsolutePath());
			
		} else if (msgItem.getMsgtype() == 2) {
			type = MsgType.PICTURE;
			collectionMsg.setMsgType(type);
			collectionMsg.setUrl(msgItem.getImgbig());
		}else if(msgItem.getMsgtype() == 3){
			type = MsgType.LOCATION;
			collectionMsg.setMsgType(type);
			collectionMsg.setContent(msgItem.getContent());
			collectionMsg.setProperty(msgItem.getProperty());
		}
		collectionMsg.setBackupResSucessToFS(true);
		collectionMsg.setBackupResSucessToLocal(true);
		collectionMsg.setFriBigAvatarSnapshot(msgItem.getAvatarbig());
		collectionMsg.setFriMiddleAvatarSnapshot(msgItem.getAvatarsmall());
		collectionMsg.setFriSmallAvatarSnapshot(msgItem.getAvatartiny());
		collectionMsg.setFriNameSnapshot(msgItem.getFirname());
		collectionMsg.setMessageid(msgItem.getCollectionId());
		collectionMsg.setMsgCollectionTime(msgItem.getCollecttime());
		collectionMsg.setMsgRecipientUid(msgItem.getToid());
		collectionMsg.setMsgUid(msgItem.getFromid());
		collectionMsg.setPrivateSpace(isPrivateSpace);
		collectionMsg.setSyned(true);
		collectionMsg.setBackupResSucessToFS(true);
		collectionMsg.setBackupResSucessToLocal(true);
		collectionMsg.setMsgTime(msgItem.getMessagetime());
		
		return collectionMsg;
	}
	
	
	/**
	 * Sends every unsynced record in one request. On status 2000 the returned pairs of local id
	 * and collect id are written back and those rows marked synced; on any failure nothing
	 * changes, so the next sync sends them again.
	 */
	private static void syncMessageToServer(){
		String unSyncMessaga = getUnSyncCollectMsg();
		if(!TextUtils.isEmpty(unSyncMessaga)){
			RequestParams requestParams = new RequestParams(Application.getContext());
			requestParams.put("collects", unSyncMessaga);
			requestParams.put("v", "2.2");
			ServerInterface si = new ServerInterface();
			try {
				ResponseResult result = si.request("collects",
						requestParams);
				if (result != null) {
					if (result.status == 2000) {
						CollectMsgResult collectMsgResult = (CollectMsgResult)result;
						List<MsgIdItem> resultitems = collectMsgResult.getItems();
						if(resultitems!=null && resultitems.size()>0){
							DaoFactory.getCollectionMessageDao().updateServerMsgIdsAndSyncStatus(resultitems, true);
						}
					} 
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Pairs each row's database id with its server messageid and retries the server delete for all
	 * of them in one request.
	 */
	private static void syncUndeleteMessage(){
		List<CollectionMessage> collectionMsgs = DaoFactory.getCollectionMessageDao().getUnDeleteMesssages();
		
		if(collectionMsgs!=null && collectionMsgs.size()>0){
			List<MsgIdItem> msgItems = new ArrayList<>();
			for(CollectionMessage message:collectionMsgs){
				MsgIdItem item = buildMsgItem(String.valueOf(message.getId()), message.getMessageid());
				msgItems.add(item);
			}
			deleteServerCollectionMsg(msgItems);
		}
	}
	
	
	/**
	 * Retries backup for each row the DAO reports as not backed up; backupCollectionRes writes the
	 * row back once either flag is true.
	 */
	private static void backupMessages(){
		List<CollectionMessage> messages =  DaoFactory.getCollectionMessageDao().getUnBackupCollectionMessage();
		for(CollectionMessage message:messages){
			backupCollectionRes(message);
		}
	}
	
	
	/**
	 * 获取需要同步到服务器的收藏消息内容
	 * @return
	 */
	private static String getUnSyncCollectMsg(){
		// An empty string means nothing to send, which syncMessageToServer takes as its signal to
		// skip the request.
		String jsonResult = "";
		List<CollectionMessage> unSyncMessage = DaoFactory.getCollectionMessageDao().getUnSyncCollectionMessages();
		
		CollectionMessagesForServer unSyncMsgs = buildunSyncMessage(unSyncMessage);
		if(unSyncMsgs!=null && unSyncMsgs.getItems().size()>0){
			Gson gson = new Gson();
			jsonResult = gson.toJson(unSyncMsgs);
		}
	
		return jsonResult;
	}
	
	/**
	 * Never returns null; an empty input gives an empty item list. localid is the row's database
	 * id, so the ids the server sends back can be matched to rows. The avatar fields shift by one
	 * size (middle to avatarsmall, small to avatartiny), the mirror image of convertMsgVO.
	 */
	private static CollectionMessagesForServer buildunSyncMessage(List<CollectionMessage> unSysMessage){
		CollectionMessagesForServer unsyncMsg = new CollectionMessagesForServer();
		List<CollectionMsgItem> msgItems = new ArrayList<>();
		
		for(CollectionMessage message:unSysMessage){
			CollectionMsgItem item = new CollectionMsgItem();
			item.setAvatarbig(message.getFriBigAvatarSnapshot());
			item.setAvatarsmall(message.getFriMiddleAvatarSnapshot());
			item.setAvatartiny(message.getFriSmallAvatarSnapshot());
			item.setCollecttime(message.getMsgCollectionTime());
			item.setFirname(message.getFriNameSnapshot());
			item.setFromid(message.getMsgUid());
			item.setToid(message.getMsgRecipientUid());
			item.setLocalid(String.valueOf(message.getId()));
			item.setMessagetime(message.getMsgTime());
			// Each item is stamped with the current user's id, not the sender's.
			item.setUserid(UserInfoUtil.getUserId(Application.getContext()));
			if(message.isPrivateSpace()){
				item.setCollecttype(CollectionMsgItem.STATE_CODE_PRIVATE);
			}else{
				item.setCollecttype(CollectionMsgItem.STATE_CODE_COLLECT);
			}
			
			MsgType type = message.getMsgType();
			if(type == MsgType.AUDIO){
				item.setMsgtype(1);
				item.setAudiotime(message.getProperty());
				item.setAudio(message.getUrl());
			}else if(type == MsgType.TEXT){
				item.setMsgtype(0);
				item.setContent(message.getContent());
			}else if(type == MsgType.PICTURE){
				item.setMsgtype(2);
				item.setImgbig(message.getUrl());
			}else if(type == MsgType.LOCATION){
				item.setMsgtype(3);
				item.setContent(message.getContent());
				item.setProperty(message.getProperty());
			}
			msgItems.add(item);
		}
		
		unsyncMsg.setItems(msgItems);
		return unsyncMsg;
	}
	
	
	/**
	 * The url must be set before movePicToPrivateCache, which reads it to load the bitmap. The
	 * local id is the file name derived from the URL, which becomes the duplicate key.
	 */
	private static CollectionMessage createCollectionMsgVOForImageWithTime(String url, 
			CollectionSource source ,long sendTime,String uid, boolean isPrivateSpace,final FriendVO friendVo) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(IOUtils.getFilenameByUrl(url));
		
		collectionMessage.setCollectionSource(source);
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setUrl(url);
		// 当前图片的缓存地址
		movePicToPrivateCache(collectionMessage);
		// Left unsynced so the next syncMessageToServer picks it up.
		collectionMessage.setSyned(false);
		collectionMessage.setMsgType(MsgType.PICTURE);
		collectionMessage.setMsgUid(uid);
		collectionMessage.setPrivateSpace(isPrivateSpace);
		collectionMessage.setMsgTime(sendTime);
		
		// A supplied FriendVO wins over setUserinfo, which avoids a database or server lookup for
		// the sender.
		if(friendVo!=null){
			collectionMessage.setFriBigAvatarSnapshot(friendVo.getAvatar());
			collectionMessage.setFriMiddleAvatarSnapshot(friendVo.getAvatarMiddle());
			collectionMessage.setFriSmallAvatarSnapshot(friendVo.getAvatarSmall());
			collectionMessage.setFriNameSnapshot(friendVo.getNickname());
		}else{
			setUserinfo(collectionMessage, uid);
		}
		
		return collectionMessage;
	}
	
	
	/**
	 * Message time and collection time are both the current time, and the sender snapshot is the
	 * current user's.
	 */
	private static CollectionMessage createCollectionMsgVOForImageLocal(String path,final String sourceId,  
			CollectionSource source) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(sourceId);
		
		collectionMessage.setCollectionSource(source);
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setResLocalPath(path);
		
		collectionMessage.setSyned(false);
		collectionMessage.setMsgTime(System.currentTimeMillis());
		collectionMessage.setMsgType(MsgType.PICTURE);
		collectionMessage.setMsgUid(UserInfoUtil.getUserId(Application.getContext()));
		collectionMessage.setPrivateSpace(false);
		
		setUserinfo(collectionMessage, UserInfoUtil.getUserId(Application.getContext()));
		
		return collectionMessage;
	}
	
	
	/**
	 * Both backup flags start true because text has no media; backupCollectionRes also skips TEXT
	 * by type.
	 */
	private static CollectionMessage createCollectionMsgVOForText(String text , String uid, String sourceId, 
			CollectionSource source, long sendTime, boolean isPrivateSpace, FriendVO vo) {
		
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(sourceId);
		
		collectionMessage.setCollectionSource(source);
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setContent(text);
		
		collectionMessage.setSyned(false);
		collectionMessage.setPrivateSpace(isPrivateSpace);
		collectionMessage.setMsgTime(sendTime);
		collectionMessage.setMsgType(MsgType.TEXT);
		collectionMessage.setMsgUid(uid);
		collectionMessage.setBackupResSucessToFS(true);
		collectionMessage.setBackupResSucessToLocal(true);
		
		if(vo != null){
			collectionMessage.setFriBigAvatarSnapshot(vo.getAvatar());
			collectionMessage.setFriMiddleAvatarSnapshot(vo.getAvatarMiddle());
			collectionMessage.setFriSmallAvatarSnapshot(vo.getAvatarSmall());
			collectionMessage.setFriNameSnapshot(vo.getNickname());
		}else{
			setUserinfo(collectionMessage, uid);
		}
		
		return collectionMessage;
	}
	
	/**
	 * The message time is set to the moment of collection, not to any send time, and the record is
	 * never private.
	 */
	private static CollectionMessage createCollectionMsgVOForLocation(String content,String property,
			String uid, String sourceId, CollectionSource source) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(sourceId);
		
		collectionMessage.setCollectionSource(source);
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setProperty(property);
		collectionMessage.setContent(content);
		collectionMessage.setSyned(false);
		collectionMessage.setMsgTime(System.currentTimeMillis());
		collectionMessage.setMsgType(MsgType.LOCATION);
		collectionMessage.setMsgUid(uid);
		collectionMessage.setBackupResSucessToFS(true);
		collectionMessage.setBackupResSucessToLocal(true);
		collectionMessage.setPrivateSpace(false);
		
		setUserinfo(collectionMessage, uid);
		
		return collectionMessage;
	}
	
	
	
	/**
	 * The backup flags start false, so backupCollectionRes copies the recording into the collect
	 * cache and uploads it. The private-space flag is always false.
	 */
	private static CollectionMessage createCollectionMsgVOForAudio(String time, String path,
			String uid,String sourceId,  CollectionSource source) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(sourceId);
		
		collectionMessage.setCollectionSource(source);
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setProperty(time);
		// The builder sets no content, so moveAudioToPrivateCache uses this file, or the url if
		// the file is missing.
		collectionMessage.setResLocalPath(path);
		collectionMessage.setSyned(false);
		collectionMessage.setMsgTime(System.currentTimeMillis());
		collectionMessage.setMsgType(MsgType.AUDIO);
		collectionMessage.setMsgUid(uid);
		collectionMessage.setPrivateSpace(false);
		collectionMessage.setPrivateSpace(false);
		
		setUserinfo(collectionMessage, uid);
		
		return collectionMessage;
	}
	
	
	
	/**
	 * The source is always SINGLE_CHAT. The item's date is parsed with Long.valueOf, so a
	 * non-numeric date throws NumberFormatException on the background thread and nothing is
	 * stored. Only TEXT records start with both backup flags set; other types are backed up by
	 * backupCollectionRes after the add.
	 */
	private static CollectionMessage createCollectionMsgVO(MsgItem msgItem, boolean isPrivateSpace) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(String.valueOf(msgItem.getMsgItemId()));
		collectionMessage.setCollectionSource(CollectionSource.SINGLE_CHAT);
		collectionMessage.setContent(msgItem.getContent());
		collectionMessage.setProperty(msgItem.getProperty());
		collectionMessage.setMsgTime(Long.valueOf(msgItem.getDate()));
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setMsgRecipientUid(msgItem.getRecipienttUId());
		collectionMessage.setResLocalPath(msgItem.getResLocalPath());
		collectionMessage.setSyned(false);
		collectionMessage.setPrivateSpace(isPrivateSpace);
		
		collectionMessage.setUrl(msgItem.getUrl());
		collectionMessage.setMsgUid(msgItem.getUserId());
		collectionMessage.setMsgType(msgItem.getType());
		String uid = msgItem.getUserId();
		if(msgItem.getType() == MsgType.TEXT){
			collectionMessage.setBackupResSucessToFS(true);
			collectionMessage.setBackupResSucessToLocal(true);
		}
		
		setUserinfo(collectionMessage, uid);
		
		return collectionMessage;
	}
	
	
	/**
	 * Fills the sender name and avatar snapshot. The current user comes from UserInfoUtil, a
	 * friend comes from the local DAO, and anyone else is fetched from the server before the
	 * record is stored. An empty uid leaves the snapshot unset. fiendDao is assigned here because
	 * requestFriendInfoFromServer uses it.
	 */
	private static void setUserinfo(CollectionMessage collectionMessage, String uid){
		fiendDao = DaoFactory.getFriendDao();
		if (!TextUtils.isEmpty(uid)) {
			if(uid.equals(UserInfoUtil.getUserId(Application.getContext()))){
				collectionMessage.setFriNameSnapshot(UserInfoUtil.getUserName(Application.getContext()));
				collectionMessage.setFriMiddleAvatarSnapshot(UserInfoUtil.getMiddleAvatar(Application.getContext()));
				collectionMessage.setFriBigAvatarSnapshot(UserInfoUtil.getAvatar(Application.getContext()));
				collectionMessage.setFriSmallAvatarSnapshot(UserInfoUtil.getSmallvatar(Application.getContext()));
			}else{
				// A friend found in the local table supplies the snapshot without any network
				// call.
				FriendVO friendVo = fiendDao.getFriendInfo(uid);
				if (friendVo == null) {
					// 本地没有该好友信息时，从服务器获取
					requestFriendInfoFromServer(collectionMessage,uid);
				} else {
					collectionMessage.setFriBigAvatarSnapshot(friendVo.getAvatar());
					collectionMessage.setFriMiddleAvatarSnapshot(friendVo.getAvatarMiddle());
					collectionMessage.setFriSmallAvatarSnapshot(friendVo.getAvatarSmall());
					collectionMessage.setFriNameSnapshot(friendVo.getNickname());
				}
			}
		}
	}
	
	
	/**
	 * TEXT and LOCATION carry no media and are skipped. The local copy comes first so that the
	 * upload reads the cached file. The row is written back only when at least one flag is true;
	 * if both stay false, the stored row keeps its old values until backupMessages retries.
	 */
	private static void backupCollectionRes(CollectionMessage collectionMessage) {
		MsgType type = collectionMessage.getMsgType();
		if(type != MsgType.TEXT  &&  type!= MsgType.LOCATION){
			moveResToPrivateCache(collectionMessage);
			uploadCollectRes(collectionMessage);
			if(collectionMessage.isBackupResSucessToLocal() || collectionMessage.isBackupResSucessToFS()){
				DaoFactory.getCollectionMessageDao().updateCollectionMessage(collectionMessage);
			}
		}
	}
	
	/**
	 * Only audio is copied here; pictures were copied when the record was built, by
	 * movePicToPrivateCache.
	 */
	private static void moveResToPrivateCache(CollectionMessage collectionMessage) {
		if (!collectionMessage.isBackupResSucessToLocal()) {
			if (collectionMessage.getMsgType() == MsgType.AUDIO) {
				moveAudioToPrivateCache(collectionMessage);
			}
		}
	}	
	
	
	
	/**
	 * Sources are tried in order: Base64 audio in content, then the existing local file, then a
	 * download from url. Path and flag are updated only when no exception is thrown, and the
	 * download's result is not checked.
	 */
	private static void moveAudioToPrivateCache(CollectionMessage collectionMessage) {
		String content = collectionMessage.getContent();
		File audiofileTem = new File(IOUtils.getCollectCacheDir(), String.valueOf(System.currentTimeMillis()));
		
		try {
			// An empty content or the literal text "null" counts as no inline audio.
			if(!TextUtils.isEmpty(content) && !"null".equals(content)) {
				byte[] bytes = Base64.decode(content, Base64.DEFAULT);
				InputStream ins = new ByteArrayInputStream(bytes);
				IOUtils.writeTo(ins, new FileOutputStream(audiofileTem));
			} else {
				String localPath = collectionMessage.getResLocalPath();
				boolean isexist = IOUtils.isLocFileExist(localPath);
				if(!isexist){
					VICFileStorage.downloadResourceDirectly(collectionMessage.getUrl(), audiofileTem.getAbsolutePath());
				}else{
					InputStream ins = new FileInputStream(localPath);
					IOUtils.writeTo(ins, new FileOutputStream(audiofileTem));
				}
			}
			collectionMessage.setResLocalPath(audiofileTem.getAbsolutePath());
			collectionMessage.setBackupResSucessToLocal(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Loads the image synchronously through ImageLoader and writes it as PNG into the collect
	 * cache. If no bitmap comes back, neither the local path nor the local-backup flag is changed.
	 */
	private static void movePicToPrivateCache(CollectionMessage collectionMessage) {
		String url = collectionMessage.getUrl();
		Bitmap  bitmap = ImageLoader.getInstance().loadImageSync(collectionMessage.getUrl());
		
		if(bitmap != null){
			File fileTem = new File(IOUtils.getCollectCacheDir(), String.valueOf(System.currentTimeMillis()) + ".png");
			
			FileOutputStream ins = null;
			try {
				ins = new FileOutputStream(fileTem); 
				bitmap.compress(Bitmap.CompressFormat.PNG , 100, ins);
				collectionMessage.setResLocalPath(fileTem.getAbsolutePath());
				collectionMessage.setBackupResSucessToLocal(true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Runs only when the media is not yet on the file server and a network is available. After a
	 * successful upload the local file is copied into ImageLoader's disc cache entry for the new
	 * URL, so later loads of that URL hit the cache, and the record points to that URL and cached
	 * file. An empty URL leaves the flags unchanged for a later backupMessages retry.
	 */
	private static void uploadCollectRes(CollectionMessage collectionMessage) {
		if(!collectionMessage.isBackupResSucessToFS() && AppInfoUtil.isNetworkAvailable(Application.getContext())){
			String path = collectionMessage.getResLocalPath();
			/**
			 * 根据本地地址对象文件服务器资源进行备份
			 */
			FileSysParam param = new FileSysParam();
			param.putParamValue("type", "privateBox");
			param.putParamValue("localpaths", path);
			String url = VICFileStorage.uplaodResSync(param);
			try {
				if(!TextUtils.isEmpty(url)){
					File fileBitmap = ImageLoader.getInstance().getDiscCache().get(url);
					IOUtils.writeTo(new FileInputStream(path), new FileOutputStream(fileBitmap));
					collectionMessage.setUrl(url);
					collectionMessage.setResLocalPath(fileBitmap.getAbsolutePath());
					collectionMessage.setBackupResSucessToFS(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the fetched profile through fiendDao so the next setUserinfo call for this uid finds
	 * it locally. Any failure is silent and leaves the snapshot unset.
	 */
	private static void requestFriendInfoFromServer(final CollectionMessage collectionMessage, String uid) {
		RequestParams params = new RequestParams(Application.getContext());
		params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
        params.put("v", "2.2");
        params.put("someoneid", uid);
		try {
			ResponseResult result = new ServerInterface().request("getStrangerByUserid", params);
			if (result != null && 2000 == result.status) {
				FriendVO freindVO = (FriendVO) result;
				fiendDao.addFriend(freindVO);
				collectionMessage.setFriBigAvatarSnapshot(freindVO.getAvatar());
				collectionMessage.setFriMiddleAvatarSnapshot(freindVO.getAvatarMiddle());
				collectionMessage.setFriSmallAvatarSnapshot(freindVO.getAvatarSmall());
				collectionMessage.setFriNameSnapshot(freindVO.getNickname());
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Called on the UI thread; messages is the list from the local store after any server fetch.
	 */
	public interface OnMsgLoadFinishedListener {
		void onLoadFinished(long maxCollectTime, MsgType msgtype , List<CollectionMessage> messages);
	}
	
	
	/**
	 * Called on the UI thread with the items that were passed to requestDeleteMsg.
	 */
	public interface OnMsgDeleteListener {
		void onDeleted(boolean result,List<MsgIdItem> items);
	}
}
