/*
 * Turns incoming chat messages with JSON bodies into Conversation.MsgItem records, and sends chat
 * messages and read receipts as SIP text messages through the Linphone core. parseMessageFromChat
 * decodes the body, looks up the conversation and sender, works out read state and timestamp, then
 * starts any resource download. Outgoing chat goes from sendMessage to the MsgItem overload of
 * sendSipMessage, which builds a SipMessageVO from getSingleMessageBody and hands it to the string
 * overload; that overload needs a live core with a reachable network. Read receipts are stored
 * through the read-flag DAO before sending, and a successful send triggers a resend of stored
 * unsent ones. Read state depends on the static NewSingleChatActivity.FRIENDID, and every sent
 * message shares one static state listener.
 */
package com.alrerex.mobile.dataprovider.xmpp.android;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melrarel.LinphoneManager;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.Conversation.MsgItem;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.MsgReadStatusResult;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.SipMessageVO;
import com.alrerex.mobile.dataprovider.entity.SipMessageVO.Body;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.xmpp.Message;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.UserInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatMessage.State;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;

public class VICMessageUtil {
	/**
	 * Attached to every message sent by sendSipMessage; each state change goes to
	 * VICReceiptManager.parseReceiptStatus, which is also called once directly with Delivered
	 * before the send.
	 */
	private static LinphoneChatMessage.StateListener msgStatusListener = new LinphoneChatMessage.StateListener() {

		@Override
		public void onLinphoneChatMessageStateChanged(
				LinphoneChatMessage msg, LinphoneChatMessage.State state) {
			VICReceiptManager.parseReceiptStatus(msg, state);
		}

	};

	/**
	 * Ids are the current time in milliseconds as a decimal string, so two calls in the same
	 * millisecond return the same id.
	 */
	public static String nextPackageId() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * The keys type, content, url and property are required: getString throws when one is missing,
	 * the outer catch logs it, and the method returns null with no download started.
	 */
	public static Conversation.MsgItem parseMessageFromChat(final Message message) {
		Conversation.MsgItem msgItem = null;
		try {
			// The sender id is the text before the first '@', e.g. "1001@host/res" gives "1001"; a
			// from value with no '@' is used whole.
			String fromId = message.getFrom().split("@")[0];
			JSONObject jsonBody = new JSONObject(message.getBody());
			String type = jsonBody.getString("type");
			String content = jsonBody.getString("content");
			String url = jsonBody.getString("url");
			String property = jsonBody.getString("property");
			String msgStatus = "";
			// mStatus is optional; when it is missing the string stays empty, so setMsgState is
			// skipped further down.
			try {
				msgStatus = jsonBody.getString("mStatus");
			} catch (Exception ex) { }
	
			MsgType msgtype = MsgType.getType(type);
			// 内容解码，语音和图片不用解含
			if (msgtype != MsgType.AUDIO && msgtype != MsgType.PICTURE) {
				// Flag 0 is Base64.DEFAULT; this decode is the inverse of the encoding in
				// getSingleMessageBody.
				content = new String(Base64.decode(content.getBytes("utf-8"), 0), "utf-8");
			}
	
			ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(
					Application.getContext(), DaoType.CHAT_RECORD_DAO);
			long conversationid = recordDao.getConversationIdByFriendId(fromId);
			FriendVO friendVO = AddFriendUtil.getFriendInfoFromUid(fromId);
	
			msgItem = new Conversation.MsgItem();
			msgItem.setPackageId(message.getPacketID());
			msgItem.setConversionId(conversationid);
			msgItem.setType(msgtype);
			msgItem.setUrl(url);
			msgItem.setContent(content);
			msgItem.setUserId(fromId);
			msgItem.setRecipienttUId(UserInfoUtil.getUserId(Application.getContext()));
			msgItem.setProperty(property);
			// Audio and video are never marked read here; other types are read only when the
			// sender is the friend whose chat is open.
			msgItem.setRead(isMessageRead(msgtype, fromId));
	
			if (!TextUtils.isEmpty(msgStatus)) {
				msgItem.setMsgState(msgStatus);
			}
	
			// A positive delay time wins and marks the message offline; otherwise a SipMessage's
			// send time is used when positive, else the current time. Example: delay 0 and send
			// time 1500 give date "1500" with offline false.
			long messagetime = 0L;
			long delaytime = getMessageDelayTime(message);
			if (delaytime <= 0L) {
				if (message instanceof SipMessage) {
					SipMessage sipMessage = (SipMessage) message;
					long time = sipMessage.getMsgSendtime();
					if (time > 0L) {
						messagetime = time;
					} else {
						messagetime = System.currentTimeMillis();
					}
				} else {
					messagetime = System.currentTimeMillis();
				}
				msgItem.setOfflineMsg(false);
			} else {
				messagetime = delaytime;
				msgItem.setOfflineMsg(true);
			}
			msgItem.setDate(String.valueOf(messagetime));
	
			if (friendVO != null) {
				msgItem.setUserName(friendVO.getNickname());
			}
			// Every incoming item is stored with sent state 1.
			msgItem.setSentState(1);
	
			// For audio and video this is true exactly when the sender's chat is open, the case in
			// which isMessageRead refused to mark them read.
			msgItem.setIgnoreStatus(isReadStatusIgnore(msgtype, fromId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Pictures are not fetched here; other types are fetched only when they carry a non-empty
		// url.
		if(msgItem != null && msgItem.getType() != MsgType.PICTURE){
			downloadResouse(msgItem);
		}
		return msgItem;
	}

	/**
	 * Returns "" for non-audio items. Inline base64 audio is written to the record file path,
	 * replacing its contents, and that path is returned; a write failure leaves "". Without inline
	 * content the path comes from the url.
	 */
	public static String getAudioLoacalPathForPlay(Conversation.MsgItem msgitem) {
		String audioPath = "";
		if (msgitem.getType() != MsgType.AUDIO) {
			return audioPath;
		}
		String content = msgitem.getContent();
		if (TextUtils.isEmpty(content)) {
			audioPath = getResLocalPath(msgitem);
		} else {
			try {
				byte[] audioresByte = Base64.decode(content, 0);
				File audioFile = new File(
						IOUtils.getAudioRecordFilePath());
				FileOutputStream fos = new FileOutputStream(audioFile);
				try {
					fos.write(audioresByte);
				} finally {
					fos.close();
				}
				audioPath = audioFile.getAbsolutePath();
			} catch (Exception e) {

			}
		}
		return audioPath;
	}

	public static String getResLocalPath(Conversation.MsgItem msgitem) {
		String localPath = "";
		if (!TextUtils.isEmpty(msgitem.getContent())
				&& msgitem.getType() == MsgType.AUDIO) {
			return localPath;
		}
		String resPath = "";
		switch (msgitem.getType()) {
		case AUDIO:
			resPath = IOUtils.getAudioRecordDir();
			break;
		case PICTURE:
			resPath = IOUtils.getImageLoaderCacheDir().getAbsolutePath();
			break;
		default:
			break;
		}
		String[] filenamearray = msgitem.getUrl().split("\\/");

		localPath = resPath + "/"
				+ filenamearray[filenamearray.length - 1].trim();
		return localPath;
	}

	/**
	 * Same rule as the MsgItem overload, but the type string is mapped through MsgType.getType and
	 * the directories come from GloableConfig.
	 */
	public static String getResLocalPath(ClubMessage msgitem) {
		String localPath = "";
		if (!TextUtils.isEmpty(msgitem.getContext())
				&& MsgType.getType(msgitem.getType()) == MsgType.AUDIO) {
			return localPath;
		}
		String resPath = "";
		switch (MsgType.getType(msgitem.getType())) {
		case AUDIO:
			resPath = GloableConfig.SDCARD_RECORD_PATH;
			break;
		case PICTURE:
			resPath = GloableConfig.SDCARD_PICTURE_PATH;
			break;
		default:
			break;
		}
		String[] filenamearray = msgitem.getUrl().split("\\/");

		localPath = resPath + "/"
				+ filenamearray[filenamearray.length - 1].trim();
		return localPath;
	}

	/**
	 * Non-empty content counts as present. Otherwise the local file must exist and be non-empty; a
	 * zero-length file is deleted and reported missing, so it can be fetched again.
	 */
	public static boolean isResourceExist(Conversation.MsgItem msgitem) {
		boolean isExist = true;
		if (TextUtils.isEmpty(msgitem.getContent())) {
			isExist = false;
			String resPath = getResLocalPath(msgitem);

			File file = new File(resPath);
			if (file.exists()) {
				try {
					if (file.length() > 0) {
						isExist = true;
					} else {
						file.delete();
					}
				} catch (Exception ex) {

				}
			}
		}
		return isExist;
	}

	private static void downloadResouse(Conversation.MsgItem messageItem) {
		String url = messageItem.getUrl();
		if (!TextUtils.isEmpty(url)) {
			String localPath = getResLocalPath(messageItem);
			// The local path is stored on the item before the download starts.
			messageItem.setResLocalPath(localPath);
			VICFileStorage.downloadResourceDirectly(url, localPath);
		}
	}

	/**
	 * Positive delay time, or else the current time; unlike parseMessageFromChat it does not fall
	 * back to a SipMessage's send time.
	 */
	private static long getMessageTime(Message message) {
		long messagetime = 0L;
		long delaytime = getMessageDelayTime(message);
		if (delaytime <= 0L) {
			messagetime = System.currentTimeMillis();
		} else {
			messagetime = delaytime;
		}
		return messagetime;
	}

	private static long getMessageDelayTime(Message message) {
		if (message instanceof SipMessage) {
			SipMessage sipMessage = (SipMessage) message;
			return sipMessage.getDelaytime();
		}
		// -1 for non-SIP messages, which callers read as "no delay".
		return -1L;
	}

	public static boolean isMessageRead(MsgType type, String msgFromUid) {
		boolean isRead = false;
		if (type != MsgType.AUDIO && type != MsgType.VIDEO) {
			isRead = isChattingWithFriend(msgFromUid);
		}
		return isRead;
	}

	/**
	 * Compares with the static id of the chat screen that is open; an empty id never matches.
	 */
	public static boolean isChattingWithFriend(String friend) {
		return !TextUtils.isEmpty(friend)
				&& friend.equals(NewSingleChatActivity.FRIENDID);
	}
	
	public static boolean sendMsgReadStatus(final List<String> packageIds,
			final FriendVO friendInfo) {
		
		// The flags are stored first, with whether SIP can be sent now, so a failed send still
		// leaves a record for sendUnSucessMessageReadFlag.
		DaoFactory.getMessageReadFlagDao().insertMessageReadFlag(packageIds, friendInfo.getUserid(), checkCanSendSip());
		boolean sendStatus = sendSipMsgReadStatus(packageIds, friendInfo);
		if(sendStatus) {
			//如果发送成功则发送未成功的
			sendUnSucessMessageReadFlag();
		}
		return sendStatus;
		
	}
	
	/**
	 * 发送未发送成功的消息已读标志
	 * */
	public static void sendUnSucessMessageReadFlag() {
		Map<FriendVO, List<String>> unSendReadMsg = DaoFactory.getMessageReadFlagDao().getUnSendSucessMessageReadStatus();
		Set<Entry<FriendVO, List<String>>> entrySet = unSendReadMsg.entrySet();
		// Each friend's pending ids go out in one receipt; the send results are not checked here.
		for(Entry<FriendVO, List<String>> entry : entrySet) {
			FriendVO friendVO = entry.getKey();
			List<String> Ids = entry.getValue();
			sendSipMsgReadStatus(Ids, friendVO);
		}
	}

	public static void notifyMsgRead(final String packageId,
			final String friendId) {
		// Runs off the calling thread because it does a DAO lookup and a SIP send; nothing happens
		// for an unknown friend.
		Application.getInstance().runInBackground(new Runnable() {

			// 告诉对方已经读消息了
			@Override
			public void run() {
				List<String> packageIds = new ArrayList<String>();
				packageIds.add(packageId);
				FriendVO friendVO = DaoFactory.getFriendDao().getFriendInfo(
						friendId);
				if (friendVO != null) {
					boolean sucess = sendMsgReadStatus(packageIds, friendVO);
					if (sucess) { // 如果发送SIP 消息成功了，那么修改消息为已读状态
						DaoFactory.getChatRecordDao()
								.updateFriendMessageReadStatus(packageIds, true);
					}
				}
			}
		});
	}
	
	private static boolean sendSipMsgReadStatus(List<String> packageIds,
			FriendVO friendInfo) {
		try {
			StringBuilder sipStringBuilder = new StringBuilder();
			// Receipts go to sip:<friend userid>@<friend domain>:443.
			sipStringBuilder.append("sip:")
					.append(friendInfo.getUserid()).append("@")
					.append(friendInfo.getSipDomain()).append(":443");
			MsgReadStatusResult result = new MsgReadStatusResult();
			result.setMethod("updateMsgReadStatus");
			result.setPackageids(MsgReadStatusResult.toString(packageIds));
			
			JSONObject jsonBody = new JSONObject();
			// The receipt envelope has an empty mid and etype "normal", with the
			// MsgReadStatusResult JSON nested as body; any failure while building it returns
			// false.
			jsonBody.put("mid", "");
			jsonBody.put("etype", "normal");
			JSONObject jsonBodyaa = new JSONObject(result.toString());
			jsonBody.put("body", jsonBodyaa);
			String json = jsonBody.toString();
			// isReadState true, so no TO_OS header is added.
			return sendSipMessage(sipStringBuilder.toString(), json, friendInfo.getOs(), true);
		} catch (Exception ex) {

		}
		return false;
	}
	
	public static boolean sendMessage(MsgItem msgItem, FriendVO friendInfo) {
		return sendSipMessage(msgItem, friendInfo);
	}
	
	/**
	 * Only "iphone…" and "android…" clients with a known version pass; empty fields, other systems
	 * and unparsable numbers give false.
	 */
	public static boolean isSendSipMessage(FriendVO friendInfo) {
		try {
			String os = friendInfo.getOs();
			String clientVer = friendInfo.getClientVersion();
			if (TextUtils.isEmpty(os) || TextUtils.isEmpty(clientVer)) {
				return false;
			}

			if (os.startsWith("iphone")) {
				try {
					// 处理苹果版本号是2.1.0这样的
					Long versioncode = Long.parseLong(clientVer.replaceAll(
							"\\.", ""));
					if (versioncode >= 210L) {
						return true;
					}
				} catch (Exception ex) { // 处理苹果版2_71这样的版本
					// Reached only when the dot-stripped string does not parse, e.g. "2_71": the
					// number after the underscore, 71, must be at least 50.
					String[] verinfo = clientVer.split("_");
					if (verinfo != null && verinfo.length > 1) {
						String versionCodeStr = verinfo[1];
						Long versioncode = Long.parseLong(versionCodeStr);
						if (versioncode >= 50L) {
							return true;
						}
					}
				}

			} else if (os.startsWith("android")) {
				// Android versions are plain numbers like "45" or have the number after an
				// underscore like "v_45"; either must be at least 45.
				if (TextUtils.isDigitsOnly(clientVer)) {
					Long versioncode = Long.parseLong(clientVer);
					if (versioncode >= 45L) {
						return true;
					}
				} else {
					// 版本号形如 xxx_45，取下划线后的数字
					String[] verinfo = clientVer.split("_");
					if (verinfo != null && verinfo.length > 1) {
						String versionCodeStr = verinfo[1];
						Long versioncode = Long.parseLong(versionCodeStr);
						if (versioncode >= 45L) {
							return true;
						}
					}
				}
			}
		} catch (Exception ex) {
			return false;
		}

		return false;
	}
	
	private static boolean sendSipMessage(MsgItem msgItem, FriendVO friendvo) {
		try {
			String sipdomain = friendvo.getSipDomain();
			StringBuilder sipStringBuilder = new StringBuilder();
			// The recipient URI uses the item's recipient id with the friend's SIP domain, and the
			// package id becomes the message mid.
			sipStringBuilder.append("sip:")
					.append(msgItem.getRecipienttUId()).append("@")
					.append(sipdomain).append(":443");
			SipMessageVO messageVO = new SipMessageVO();
			messageVO.setEtype("chat");
			messageVO.setMid(msgItem.getPackageId());
			Gson gson = new Gson();
			// The body JSON is re-parsed into Body so that SipMessageVO can serialise it with the
			// envelope.
			Body body = gson.fromJson(getSingleMessageBody(msgItem),
					Body.class);
			messageVO.setBody(body);
			String jsonMsg = messageVO.toJosnString();
			return sendSipMessage(sipStringBuilder.toString(), jsonMsg, friendvo.getOs(), false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static boolean sendSipMessage(String tosipuri, String sendMsg, String os, boolean isReadState) {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		// 检查网络状态
		if (!checkCanSendSip()) {
			return false;
		}
		if (lc != null) {
			LinphoneChatRoom chatRoom = lc.getOrCreateChatRoom(tosipuri);
			LinphoneChatMessage meaaage = chatRoom
					.createLinphoneChatMessage(sendMsg);
			if(!isReadState) {
				// The recipient's OS header is added only to chat messages, not to read receipts.
				meaaage.addCustomHeader("TO_OS", os);
			}
			msgStatusListener.onLinphoneChatMessageStateChanged(meaaage,
					State.Delivered);
			chatRoom.sendMessage(meaaage, msgStatusListener);
		}
		return true;
	}

	private static boolean checkCanSendSip() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc == null) {
			return false;
		}
		// Needs both a live core and a reachable network.
		return lc.isNetworkReachable();
	}

	/**
	 * Builds the same five fields that parseMessageFromChat reads; text-like types are base64
	 * encoded from UTF-8, while audio and picture content is passed through unchanged.
	 */
	private static String getSingleMessageBody(MsgItem msgItem)
			throws UnsupportedEncodingException {

		JsonObject josnObject = new JsonObject();
		String content = msgItem.getContent();
		MsgType msgType = msgItem.getType();
		if (msgType != MsgType.AUDIO && msgType != MsgType.PICTURE) {
			content = Base64.encodeToString(content.getBytes("utf-8"),
					Base64.DEFAULT);
		}
		josnObject.addProperty("content", content);
		josnObject.addProperty("type", msgItem.getType().toString());
		josnObject.addProperty("url", msgItem.getUrl());
		josnObject.addProperty("property", msgItem.getProperty());
		josnObject.addProperty("mStatus", msgItem.getMsgState());
		String jsonString = josnObject.toString();
		return jsonString;
	}

	private static boolean isReadStatusIgnore(MsgType type, String uid) {
		boolean result = false;
		// Only audio and video can be ignored, and only while that sender's chat is open.
		if (type == MsgType.AUDIO || type == MsgType.VIDEO) {
			result = isChattingWithFriend(uid);
		}
		return result;
	}

}
