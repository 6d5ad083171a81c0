/*
 * Stores club chat traffic in the local greenDAO database and sends it out as SIP chat messages.
 * Incoming text is parsed in parseMessage and dispatched on its action field (msg, sysmsg,
 * comment, notification, praise) to a matching save routine with From.Server. Outgoing content
 * passes through the same routines with From.Client, then startSendMessage wraps it in a JSON
 * envelope and hands it to Linphone; msgStatusListener later writes the delivery state back. The
 * remaining methods query or prune the same Club, ClubMessage and ClubComment tables through the
 * DbService singleton, or refresh clubs from REST calls. Static state is limited to the shared
 * Gson instance, the per-process id prefix and that listener.
 */
package com.alrerex.mobile.dataprovider.xmpp.club;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrarel.LinphoneManager;
import com.alrerex.group.dynamic.interfaces.ReslultListener;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.GroupMainActivity;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubComment;
import com.alrerex.mobile.dataprovider.db.ClubCommentDao;
import com.alrerex.mobile.dataprovider.db.ClubDao;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.ClubMessageDao;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.AlbumCommentsListVO;
import com.alrerex.mobile.dataprovider.entity.AlbumDetailVO;
import com.alrerex.mobile.dataprovider.entity.ClubDetailVO;
import com.alrerex.mobile.dataprovider.entity.ClubItem;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.dataprovider.entity.Cover;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.entity.MComment;
import com.alrerex.mobile.dataprovider.entity.MGeneralMessage;
import com.alrerex.mobile.dataprovider.entity.MNotice;
import com.alrerex.mobile.dataprovider.entity.MPraise;
import com.alrerex.mobile.dataprovider.entity.MSystemMessage;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.xmpp.Message;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.StringUtils;
import com.alrerex.mobile.util.UserInfoUtil;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;

public class ClubMessageUtil {
	public static final String TAG = ClubMessageUtil.class.getSimpleName();
	/**
	 * The status constants reuse the strings "1", "0" and "-1", and several columns are compared
	 * against whichever constant has the right value. isSend holds "-1" (error), "0" (sending) or
	 * "1" (sent); saveNoticeData also writes Status_Message_Readed_Destroy and
	 * Status_Message_Notice_Close into isSend, and Status_Send_In's "0" is written into a club's
	 * isClosed to reopen it.
	 */
	public static final String Status_Message_Delete = "1";
	public static final String Status_Message_Allow_Comment = "1";
	public static final String Status_Message_Notice_Open = "1";
	public static final String Status_Message_Notice_Close = "0";
	public static final String Status_Message_Read = "1";
	public static final String Status_Message_Readed_Destroy = "1";
	public static final String Status_Send_Error = "-1";
	public static final String Status_Send_OK = "1";
	public static final String Status_Send_In = "0";
	/**
	 * Written as the "header" of every outgoing envelope; the same word is the user part of the
	 * shared SIP address that non-chat actions are sent to.
	 */
	public static final String CLUB_HEADER = "club";
	public static final String Status_Club_Close = "1";
	public static final String Status_Praise_Show = "1";
	/**
	 * Action values travel in the envelope's top-level "action" field and decide both the body
	 * class Gson uses and which save routine runs.
	 */
	public static final String Action_Type_Msg = "msg";
	public static final String Action_Type_Sysmsg = "sysmsg";
	public static final String Action_Type_Error = "error";
	public static final String Action_Type_Comment = "comment";
	public static final String Action_Type_Notification = "notification";
	public static final String Action_Type_Praise = "praise";
	/**
	 * Type values are subtypes inside an action, e.g. action praise carries type addPraise or
	 * cancelPraise, and action msg carries text, image, audio and so on.
	 */
	public static final String Message_Type_Text = "text";
	public static final String Message_Type_Audio = "audio";
	public static final String Message_Type_TextImage = "textImage";
	public static final String Message_Type_Image = "image";
	public static final String Message_Type_Location = "location";
	public static final String Message_Type_Sticker = "sticker";
	public static final String Message_Type_Create = "create";
	public static final String Message_Type_Invite = "invite";
	public static final String Message_Type_Subject = "subject";
	public static final String Message_Type_Quit = "quit";
	public static final String Message_Type_Kick = "kick";
	public static final String Message_Type_Delete = "delete";
	public static final String Message_Type_Cover = "cover";
	public static final String Message_Type_Allow_Invite = "allowInvite";
	public static final String Message_Type_Dismiss = "dismiss";
	public static final String Message_Type_Birthday = "birthday";
	public static final String Message_Type_Call = "call";
	public static final String Message_Type_AddComment = "addComment";
	public static final String Message_Type_Praise = "praise";
	public static final String Message_Type_AddPraise = "addPraise";
	public static final String Message_Type_CancelPraise = "cancelPraise";
	public static final String Message_Type_NoticeCancel = "noticeCancel";
	/**
	 * One Gson instance backs both transformJson2Vo and transformJson2Json; Gson's toJson and
	 * fromJson may be called from several threads at once.
	 */
	public static final Gson g = new Gson();
	public static final int ACTION_SYSMSG = 1;
	public static final int ACTION_MSG = 2;
	public static final int TYPE_NORMAL = 16;
	public static final int TYPE_REFRESH = 17;
	public static final int TYPE_LOADMORE = 18;
	/**
	 * Five random characters and a dash, chosen once when the class loads; nextPackageId appends
	 * the current time in milliseconds. Ids from different runs therefore differ even at the same
	 * instant, but two ids made within one run in the same millisecond are equal.
	 */
	private static String prefix = StringUtils.randomString(5) + "-";
	/**
	 * Passed to Linphone with every outgoing chat message, and also called directly by
	 * sendSipMessage. It parses the message text back into the envelope built by startSendMessage.
	 * It acts only on action msg whose type is not image or textImage: it finds the stored row by
	 * messageId, type and action, records Delivered as sent and any other state as a send error,
	 * then saves the row and notifies listeners. A parse error or a missing row ends in the empty
	 * catch, so nothing changes in those cases.
	 */
	private static LinphoneChatMessage.StateListener msgStatusListener = new LinphoneChatMessage.StateListener() {
		@Override
		public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg,
				LinphoneChatMessage.State state) {
			String josnText = msg.getText();
			try {
				JSONObject josn = new JSONObject(josnText);
				String messageId = josn.getString("messageId");
				String type = josn.getString("type");
				String action = josn.getString("action");
				if (Action_Type_Msg.equals(action)) {
					if (Message_Type_Image.equals(type)
							|| Message_Type_TextImage.equals(type))
						return;
				} else {
					return;
				}
				ClubMessage messageItem = getClubMessage(messageId, type,
						action);
				if (state == LinphoneChatMessage.State.Delivered) {
					messageItem.setIsSend(Status_Send_OK);
				} else {
					messageItem.setIsSend(Status_Send_Error);
				}
				DbService.getInstance().saveMessage(messageItem);
				VICClubChatManager.notifyClubMessageReceived(messageItem);
			} catch (Exception e) {

			}
		}
	};
	private boolean isNewMessageFormate = true;

	public static String nextPackageId() {
		return prefix + String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Turns the JSON body of an incoming Message into a ClubMessage. Most actions are read by Gson
	 * into MClubContent with the matching body class and then stored by the save routine with
	 * From.Server. That routine looks for an existing row by messageId, type and action, so a
	 * server copy updates the row the sender stored when it sent the message. An unknown action
	 * leaves the result null, and so does any exception thrown while parsing or saving, for
	 * example a body without fromjid or a non-numeric clubId; the exception is logged.
	 */
	public static ClubMessage parseMessage(Message message) {
		ClubMessage messageItem = null;
		try {
			JSONObject jsonBody = new JSONObject(message.getBody());
			// optString returns "" rather than null for a missing key, so the equals checks below
			// cannot throw on a body without an action.
			String action = jsonBody.optString("action");
			String content = jsonBody.optString("content");
			LxLog.e(TAG, "from server:" + jsonBody);
			if (action.equals(Action_Type_Error)) {
				// Error replies are not stored; the transient ClubMessage only carries the refusal
				// to whoever reads the result.
				messageItem = new ClubMessage();
				messageItem.setAction(action);
				messageItem.setContext(content);
				// The screens match a refusal to their request by type and messageId, and check
				// its club and sender first.
				messageItem.setType(jsonBody.optString("type"));
				messageItem.setMessageId(jsonBody.optString("messageId"));
				messageItem.setFromjid(jsonBody.optString("from"));
				messageItem.setClub(getClub(jsonBody.optString("clubId")));
			} else if (action.equals(Action_Type_Msg)) {
				// The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson
				// builds body as MGeneralMessage instead of a generic map.
				MClubContent<MGeneralMessage> mgItem = (MClubContent<MGeneralMessage>) transformJson2Vo(
						jsonBody.toString(),
						new TypeToken<MClubContent<MGeneralMessage>>() {
						}.getType());
				// The row is keyed by the messageId inside body, not by the envelope's top-level
				// messageId.
				messageItem = saveMsgData(mgItem, From.Server,
						mgItem.body.messageId, false);
			} else if (action.equals(Action_Type_Sysmsg)) {
				MClubContent<MSystemMessage> mgItem = (MClubContent<MSystemMessage>) transformJson2Vo(
						jsonBody.toString(),
						new TypeToken<MClubContent<MSystemMessage>>() {
						}.getType());
				messageItem = saveSystemData(mgItem, From.Server,
						mgItem.body.messageId);
			} else if (action.equals(Action_Type_Comment)) {
				MClubContent<MComment> mgItem = (MClubContent<MComment>) transformJson2Vo(
						jsonBody.toString(),
						new TypeToken<MClubContent<MComment>>() {
						}.getType());
				messageItem = saveCommentData(mgItem, From.Server,
						mgItem.body.messageId);
			} else if (action.equals(Action_Type_Notification)) {
				MClubContent<MNotice> mgItem = (MClubContent<MNotice>) transformJson2Vo(
						jsonBody.toString(),
						new TypeToken<MClubContent<MNotice>>() {
						}.getType());
				messageItem = saveNoticeData(mgItem, From.Server,
						mgItem.body.messageId);
			} else if (action.equals(Action_Type_Praise)) {
				MClubContent<MPraise> mgItem = (MClubContent<MPraise>) transformJson2Vo(
						jsonBody.toString(),
						new TypeToken<MClubContent<MPraise>>() {
						}.getType());
				messageItem = savePraiseData(mgItem, From.Server,
						mgItem.body.messageId);
			}
		} catch (Exception e) {
			LxLog.e(TAG, "from server:" + e.getLocalizedMessage());
		}
		Long time = getMessageDelayTime(message);
		if (time > -1) {
			messageItem.setOfflineMessage(true);
		}
		return messageItem;
	}

	/**
	 * With an empty or null messageId a fresh id is generated and isSendAgain is forced to false.
	 * With a given id the caller's flag is kept, and the save routine reuses the row already
	 * stored under that id, type and action.
	 */
	public static ClubMessage sendMessage(MClubContent<?> content,
			Context context, String messageId, boolean isSendAgain) {
		if (TextUtils.isEmpty(messageId)) {
			return startSendMessage(content, context, null, false);
		} else {
			return startSendMessage(content, context, messageId, isSendAgain);
		}
	}

	/**
	 * Always generates a fresh messageId.
	 */
	public static ClubMessage sendMessage(MClubContent<?> content,
			Context context, boolean isSendAgain) {
		return startSendMessage(content, context, null, isSendAgain);
	}

	/**
	 * Saves the outgoing content locally first and sends it afterwards, so the row exists before
	 * msgStatusListener looks it up by messageId. Because the save runs with From.Client, it never
	 * marks the row sent; that happens below or in msgStatusListener. The returned item is the
	 * stored row, or for comments the activity message that saveCommentData returns.
	 */
	private static ClubMessage startSendMessage(MClubContent<?> content,
			Context context, String messageId, boolean isSendAgain) {
		String domain = UserInfoUtil.getSipDomain(context);
		// Sender address in the form userId@domain; the save routines strip everything from "@"
		// on, while the envelope and body keep the full form.
		String fromId = UserInfoUtil.getUserId(context) + "@" + domain;
		ClubMessage messageItem = null;
		String json = null;
		String newMessageId;
		if (TextUtils.isEmpty(messageId)) {
			newMessageId = nextPackageId();
		} else {
			newMessageId = messageId;
		}
		if (content.action.equals(Action_Type_Msg)) {
			MClubContent<MGeneralMessage> mgItem = (MClubContent<MGeneralMessage>) content;
			// saveMsgData reads body.fromjid before the next line fills it in, so callers of the
			// msg action must set fromjid themselves, as sendText does. The other actions set
			// fromjid before saving.
			messageItem = saveMsgData(mgItem, From.Client, newMessageId,
					isSendAgain);
			mgItem.body.fromjid = fromId;
			// The body is serialised on its own. For image, textImage and audio, local file paths
			// are then stripped from each url entry so that only the remote fields go out; the row
			// saved above keeps them.
			json = transformJson2Json(mgItem.body);
			if (Message_Type_Image.equals(mgItem.type)
					|| Message_Type_TextImage.equals(mgItem.type)) {
				json = removeUnnecessaryFiled(json);
			} else if (Message_Type_Audio.equals(mgItem.type)) {
				json = removeUnnecessaryAudioFiled(json);
			}
		} else if (content.action.equals(Action_Type_Sysmsg)) {
			MClubContent<MSystemMessage> mgItem = (MClubContent<MSystemMessage>) content;
			mgItem.body.fromjid = fromId;
			messageItem = saveSystemData(mgItem, From.Client, newMessageId);
			json = transformJson2Json(mgItem.body);
		} else if (content.action.equals(Action_Type_Comment)) {
			MClubContent<MComment> mgItem = (MClubContent<MComment>) content;
			mgItem.body.fromjid = fromId;
			messageItem = saveCommentData(mgItem, From.Client, newMessageId);
			json = transformJson2Json(mgItem.body);
			Log.e("comment", json);
		} else if (content.action.equals(Action_Type_Notification)) {
			MClubContent<MNotice> mgItem = (MClubContent<MNotice>) content;
			mgItem.body.fromjid = fromId;
			messageItem = saveNoticeData(mgItem, From.Client, newMessageId);
			json = transformJson2Json(mgItem.body);
		} else if (content.action.equals(Action_Type_Praise)) {
			MClubContent<MPraise> mgItem = (MClubContent<MPraise>) content;
			mgItem.body.fromjid = fromId;
			messageItem = savePraiseData(mgItem, From.Client, newMessageId);
			json = transformJson2Json(mgItem.body);
		}
		try {
			// The envelope carries routing data next to the body: the body is put in as a JSON
			// string, so the receiver has to parse "body" a second time.
			JSONObject josnObject = new JSONObject();
			josnObject.put("header", CLUB_HEADER);
			josnObject.put("etype", "groupchat");
			josnObject.put("action", content.action);
			josnObject.put("etype", "groupchat");
			josnObject.put("type", content.type);
			String clubid = content.clubId;
			// JSONObject.put with a null value removes the key, so null club and activity ids
			// become "" to keep both keys present in every envelope.
			josnObject.put("clubId", clubid == null ? "" : clubid);
			Long activityId = content.activityId;
			josnObject.put("activityId",
					activityId == null ? "" : activityId.toString());
			josnObject.put("from", fromId);
			josnObject.put("messageId", newMessageId);
			// "v" carries the sending app's version code to the receiver.
			josnObject.put("v", AppInfoUtil.getAppVersionCode(context));
			josnObject.put("body", json);
			String josMsg = josnObject.toString();
			josMsg += "\r\n";
			String tosipUrl;
			// A chat message with a club id goes to a room named after that club id on the group
			// host; every other action, and a chat message without a club id, goes to the shared
			// club address.
			if (content.action.equals(Action_Type_Msg)
					&& !TextUtils.isEmpty(clubid)) {
				tosipUrl = clubid + "@group.example:443";
			} else {
				tosipUrl = "club@group.example:443";
			}
			// The comment action takes this branch even when sendSipMessage returns false, so
			// comments never get the error status here. Only non-image chat messages are marked
			// sent and saved at this point; image, textImage and all other actions keep the status
			// their save routine stored.
			if (sendSipMessage(tosipUrl, josMsg)
					|| content.action.equals(Action_Type_Comment)) {
				if (content.action.equals(Action_Type_Msg)
						&& !Message_Type_Image.equals(content.type)
						&& !Message_Type_TextImage.equals(content.type)) {
					messageItem.setIsSend(Status_Send_OK);
					DbService.getInstance().saveMessage(messageItem);
					VICClubChatManager.notifyClubMessageReceived(messageItem);
				}
			} else {
				// Failure (no Linphone core, or no network) is recorded on the returned object;
				// this branch does not call saveMessage.
				messageItem.setIsSend(Status_Send_Error);
			}
		} catch (Exception e) {
			messageItem.setIsSend(Status_Send_Error);
		}
		return messageItem;
	}

	/**
	 * Parses the body, removes imageLocalPath from each object in its url array and serialises it
	 * again. For example {"url":[{"imageLocalPath":"p","x":1}]} becomes {"url":[{"x":1}]}. Empty
	 * input, or a body that has no url array or does not parse, yields "", so the envelope's body
	 * is then empty.
	 */
	private static String removeUnnecessaryFiled(String imagejson) {
		String result = "";
		boolean empty = TextUtils.isEmpty(imagejson);
		try {
			if (!empty) {
				JSONObject josnObject = new JSONObject(imagejson);
				JSONArray josnArray = josnObject.getJSONArray("url");
				int length = josnArray.length();
				for (int i = 0; i < length; i++) {
					josnArray.getJSONObject(i).remove("imageLocalPath");
				}
				result = josnObject.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same as removeUnnecessaryFiled but removes audioLocalUrl from each url entry; it also
	 * returns "" on empty or unparsable input.
	 */
	private static String removeUnnecessaryAudioFiled(String imagejson) {
		String result = "";
		boolean empty = TextUtils.isEmpty(imagejson);
		try {
			if (!empty) {
				JSONObject josnObject = new JSONObject(imagejson);
				JSONArray josnArray = josnObject.getJSONArray("url");
				int length = josnArray.length();
				for (int i = 0; i < length; i++) {
					josnArray.getJSONObject(i).remove("audioLocalUrl");
				}
				result = josnObject.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns false when the Linphone core is gone or reports the network unreachable. Otherwise
	 * it creates or reuses the chat room for the target, sends the text with msgStatusListener
	 * attached and returns true. That true means the message was handed to Linphone, not that it
	 * was delivered.
	 */
	private static boolean sendSipMessage(String tosipuri, String sendMsg) {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		boolean sendMessage = lc == null ? false : lc.isNetworkReachable();
		if (sendMessage) {
			if (lc != null) {
				LinphoneChatRoom chatRoom = lc.getOrCreateChatRoom(tosipuri);
				LinphoneChatMessage meaaage = chatRoom
						.createLinphoneChatMessage(sendMsg);
				// The listener runs once with Delivered before the send, so a stored non-image
				// chat row is marked sent straight away; a later callback from Linphone with
				// another state overwrites it with the error status.
				msgStatusListener.onLinphoneChatMessageStateChanged(meaaage,
						LinphoneChatMessage.State.Delivered);
				chatRoom.sendMessage(meaaage, msgStatusListener);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * hostId is the server's club id; the local primary key is Club.id and is looked up by
	 * getClubById. greenDAO's unique() returns null when no row matches and throws if more than
	 * one does.
	 */
	public static Club getClub(String hostId) {
		if (TextUtils.isEmpty(hostId)) {
			return null;
		}
		DbService dbService = DbService.getInstance();
		QueryBuilder<Club> builder = dbService.getClubDao().queryBuilder();
		return builder.where(ClubDao.Properties.HostId.eq(hostId)).unique();
	}

	public static Club getClubById(Long id) {
		if (id == null) {
			return null;
		}
		DbService dbService = DbService.getInstance();
		QueryBuilder<Club> builder = dbService.getClubDao().queryBuilder();
		return builder.where(ClubDao.Properties.Id.eq(id)).unique();
	}

	/**
	 * A stored message is identified by messageId, action and type together, so the same messageId
	 * can occur under different actions or types. An empty id returns null without querying.
	 */
	public static ClubMessage getClubMessage(String messageId, String type,
			String action) {
		if (TextUtils.isEmpty(messageId)) {
			return null;
		}
		DbService dbService = DbService.getInstance();
		QueryBuilder<ClubMessage> builder = dbService.getClubMessageDao()
				.queryBuilder();
		return builder
				.where(ClubMessageDao.Properties.MessageId.eq(messageId),
						ClubMessageDao.Properties.Action.eq(action),
						ClubMessageDao.Properties.Type.eq(type)).unique();
	}

	public static ClubMessage getClubMessageByActivityId(Long activityId,
			String type, String action) {
		if (activityId == null) {
			return null;
		}
		DbService dbService = DbService.getInstance();
		QueryBuilder<ClubMessage> builder = dbService.getClubMessageDao()
				.queryBuilder();
		return builder
				.where(ClubMessageDao.Properties.ActivityId.eq(activityId),
						ClubMessageDao.Properties.Action.eq(action),
						ClubMessageDao.Properties.Type.eq(type)).unique();
	}

	/**
	 * Looks up by the local primary key, not by the server's messageId.
	 */
	public static ClubMessage getClubMessage(Long clubmsgId) {
		if (clubmsgId == null) {
			return null;
		}
		DbService dbService = DbService.getInstance();
		QueryBuilder<ClubMessage> builder = dbService.getClubMessageDao()
				.queryBuilder();
		return builder.where(ClubMessageDao.Properties.Id.eq(clubmsgId))
				.unique();
	}

	/**
	 * Finds the comment stored for the comment message with this messageId; saveCommentData uses
	 * it to update a comment rather than add one.
	 */
	public static ClubComment getClubComment(String messageId) {
		if (TextUtils.isEmpty(messageId)) {
			return null;
		}
		DbService dbService = DbService.getInstance();
		QueryBuilder<ClubComment> builder = dbService.getClubCommentDao()
				.queryBuilder();
		return builder
				.where(ClubCommentDao.Properties.MessageId.eq(messageId))
				.unique();
	}

	/**
	 * Finds a comment by the server-side commentId instead of the messageId.
	 */
	public static ClubComment getClubCommentByCommontId(String commentId) {
		if (TextUtils.isEmpty(commentId)) {
			return null;
		}
		DbService dbService = DbService.getInstance();
		QueryBuilder<ClubComment> builder = dbService.getClubCommentDao()
				.queryBuilder();
		return builder.where(ClubCommentDao.Properties.CommentId.eq(commentId))
				.unique();
	}

	/**
	 * Upserts one praise row per activity, action and author, then for server copies updates the
	 * praised activity message. updatePriseUnSend first sets every existing praise row of this
	 * author on the activity to "0", so the query that follows (isSend not "1") finds that row
	 * again and it is reused. If none is found, the messageId, type and action lookup is tried,
	 * and otherwise a new row is made. The club comes from the row, then from getClub, and is
	 * created only if both give nothing.
	 */
	private static ClubMessage savePraiseData(
			MClubContent<MPraise> mgItem, From from, String messageId) {
		DbService dbService = DbService.getInstance();
		// body.fromjid must be non-null; "12@host" becomes "12" and is used as the author id.
		String fromjid = mgItem.body.fromjid.split("@")[0];
		Long activityId = mgItem.activityId;
		String time = String.valueOf(System.currentTimeMillis());
		String clubId = mgItem.clubId;
		String type = mgItem.type;
		String action = mgItem.action;
		updatePriseUnSend(dbService, activityId, action, fromjid);
		QueryBuilder<ClubMessage> builder = dbService.getClubMessageDao()
				.queryBuilder();
		ClubMessage messageItem = builder
				.where(ClubMessageDao.Properties.ActivityId.eq(activityId),
						ClubMessageDao.Properties.Action.eq(action),
						ClubMessageDao.Properties.AuthorId.eq(fromjid),
						ClubMessageDao.Properties.IsSend.notEq(Status_Send_OK))
				.unique();
		// The praised message is the sent image or textImage message with this activityId; it is
		// read before anything here changes.
		ClubMessage activityMessage = getActivityMessage(activityId);
		Club club = null;
		if (messageItem == null) {
			messageItem = getClubMessage(messageId, type, action);
		}
		if (messageItem == null) {
			messageItem = new ClubMessage();
			messageItem.setMessageId(messageId);
			messageItem.setCreateTime(time);
			messageItem.setType(type);
			messageItem.setAction(action);
		} else {
			// A reused row keeps its club, with hostId refreshed from the envelope's clubId.
			// Integer.valueOf throws NumberFormatException for a non-numeric id, which aborts the
			// save.
			club = messageItem.getClub();
			if (!TextUtils.isEmpty(clubId)) {
				club.setHostId(Integer.valueOf(clubId));
			}
		}
		messageItem.setFromjid(fromjid);
		if (club == null && !TextUtils.isEmpty(clubId)) {
			club = getClub(clubId);
		}
		if (club == null) {
			club = new Club();
			club.setCreateTime(time);
			if (!TextUtils.isEmpty(clubId)) {
				club.setHostId(Integer.valueOf(clubId));
			}
		}
		if (activityId != null) {
			messageItem.setActivityId(activityId);
		}
		if (activityId != null) {
			messageItem.setActivityId(activityId);
		}
		// Only server copies mark the row sent and move times to body.time. A client copy keeps
		// the "0" that updatePriseUnSend set, or null for a new row.
		if (from == From.Server) {
			messageItem.setUpdateTime(mgItem.body.time);
			messageItem.setIsSend(Status_Send_OK);
			messageItem.setType(type);
			club.setUpdateTime(mgItem.body.time);
			club.setModtifyTime(mgItem.body.time);
			if (Message_Type_AddPraise.equals(type)) {
				messageItem.setContext(Status_Praise_Show);
			}
			if (activityMessage != null) {
				// praise_count must hold an integer string. For example "3" with addPraise becomes
				// "4", and with cancelPraise becomes "2". is_praised is first set for either type
				// and then put back when the sender is not the current user.
				int count = Integer.parseInt(activityMessage.getPraise_count());
				String praised = activityMessage.getIs_praised();
				if (Message_Type_AddPraise.equals(type)) {
					activityMessage.setIs_praised(Status_Praise_Show);
					count++;
				} else if (Message_Type_CancelPraise.equals(type)) {
					activityMessage.setIs_praised(Status_Message_Notice_Close);
					count--;
				}
				// is_praised tells whether the current user praised it: others' praise keeps it.
				if (!fromjid.equals(UserInfoUtil.getUserId(Application.getContext())))
					activityMessage.setIs_praised(praised);
				activityMessage.setPraise_count(String.valueOf(count));
				activityMessage.update();
			}
		}
		if (!TextUtils.isEmpty(fromjid)) {
			messageItem.setFromjid(fromjid);
			messageItem.setAuthorId(fromjid);
		}
		// The club is saved before setClub so that a newly created club already has the id the
		// message is linked to.
		dbService.saveChat(club);
		messageItem.setClub(club);
		dbService.saveMessage(messageItem);
		return messageItem;
	}

	/**
	 * Upserts a notification row by messageId, type and action. Unlike the other save routines,
	 * the create time of a new row comes from body.time instead of the clock. A dismiss or kick
	 * notice also marks the club closed, for client and server copies alike.
	 */
	private static ClubMessage saveNoticeData(
			MClubContent<MNotice> mgItem, From from,
			String messageId) {
		DbService dbService = DbService.getInstance();
		// fromjid is required; a missing one throws here and nothing is saved.
		String fromjid = mgItem.body.fromjid.split("@")[0];
		String time = mgItem.body.time;
		String clubId = mgItem.clubId;
		String type = mgItem.type;
		String action = mgItem.action;
		String content = mgItem.body.content;
		Long activityId = mgItem.activityId;
		ClubMessage messageItem = getClubMessage(messageId, type, action);
		Club club = null;
		if (messageItem == null) {
			messageItem = new ClubMessage();
			messageItem.setMessageId(messageId);
			messageItem.setCreateTime(time);
			messageItem.setAction(action);
			messageItem.setType(type);
		} else {
			club = messageItem.getClub();
			if (!TextUtils.isEmpty(clubId)) {
				club.setHostId(Integer.valueOf(clubId));
			}
		}
		if (activityId != null) {
			messageItem.setActivityId(mgItem.activityId);
		}
		if (club == null && !TextUtils.isEmpty(clubId)) {
			club = getClub(clubId);
		}
		if (club == null) {
			club = new Club();
			club.setCreateTime(time);
			if (!TextUtils.isEmpty(clubId)) {
				club.setHostId(Integer.valueOf(clubId));
			}
		}
		if (type.equals(Message_Type_Dismiss) || type.equals(Message_Type_Kick)) {
			club.setIsClosed(Status_Club_Close);
		}
		// For server copies isSend also controls whether a notice is listed: getUnReadNoticNumber
		// and loadNoticeFromDB only keep rows with "1". An addPraise notice with content "1" gets
		// "1"; with any other content it gets "0" and does not appear in those lists. Every other
		// notice type gets "1".
		if (from == From.Server) {
			if (type.equals(Message_Type_AddPraise)) {
				if (Status_Send_OK.equals(content)) {
					messageItem.setIsSend(Status_Message_Readed_Destroy);
				} else {
					messageItem.setIsSend(Status_Message_Notice_Close);
				}
			} else {
				messageItem.setIsSend(Status_Message_Readed_Destroy);
			}
			messageItem.setUpdateTime(mgItem.body.time);
			club.setUpdateTime(mgItem.body.time);
			club.setModtifyTime(mgItem.body.time);
		}
		if (!TextUtils.isEmpty(content)) {
			messageItem.setContext(content);
		}

		if (!TextUtils.isEmpty(fromjid)) {
			messageItem.setFromjid(fromjid);
			messageItem.setAuthorId(fromjid);
		}
		dbService.saveChat(club);
		messageItem.setClub(club);
		dbService.saveMessage(messageItem);
		return messageItem;
	}

	/**
	 * Sets ownusers and derives memberCount from the number of comma-separated entries, without
	 * removing duplicates: "12,34,56" gives "3", while an empty or null list gives "" and "0". The
	 * same Club object is changed and returned; nothing is saved here.
	 */
	public static Club updateUserAndCount(Club club, String ownusers) {
		if (TextUtils.isEmpty(ownusers)) {
			club.setOwnusers("");
			club.setMemberCount("0");
		} else {
			String[] ownuser = ownusers.split(",");
			club.setOwnusers(ownusers);
			club.setMemberCount(new StringBuilder(String.valueOf(ownuser.length))
					.toString());
		}

		return club;
	}

	/**
	 * Deletes this author's comments on the activity whose isSend is still null and whose
	 * messageId differs from the one being saved. Client copies from saveCommentData are stored
	 * with isSend unset, so this removes earlier comments that were never confirmed by a server
	 * copy.
	 */
	private static void deleteComment(String fromjid, Long activityId,
			String messageId) {
		DbService service = DbService.getInstance();
		QueryBuilder<ClubComment> clubQueryBuilder = service.getClubCommentDao()
				.queryBuilder();
		List<ClubComment> comments = clubQueryBuilder
				.where(ClubCommentDao.Properties.AuthorId.eq(fromjid),
						ClubCommentDao.Properties.ActivityId.eq(activityId),
						ClubCommentDao.Properties.IsSend.isNull(),
						ClubCommentDao.Properties.MessageId.notEq(messageId))
				.list();
		if (comments != null && !comments.isEmpty()) {
			for (ClubComment c : comments) {
				c.delete();
			}
		}
	}

	/**
	 * Stores a comment under its activity message and returns that activity message, not the
	 * comment. The activity must be a sent image or textImage message that has a club; otherwise
	 * null is returned and nothing is saved, although deleteComment has already run. Server copies
	 * mark the comment and the activity as sent and raise comment_count by one, e.g. "4" becomes
	 * "5". Client copies leave isSend on a new comment unset, which is what deleteComment later
	 * looks for.
	 */
	private static ClubMessage saveCommentData(MClubContent<MComment> mgItem,
			From from, String messageId) {
		DbService dbService = DbService.getInstance();
		String fromjid = mgItem.body.fromjid.split("@")[0];
		Long activityId = mgItem.activityId;
		String call = mgItem.body.call;
		String time = String.valueOf(System.currentTimeMillis());
		String commentId = mgItem.body.commentId;
		String recommentId = mgItem.body.recommentId;
		String level = mgItem.body.level;
		String relevel = mgItem.body.relevel;
		String type = mgItem.type;
		String action = mgItem.action;
		deleteComment(fromjid, activityId, messageId);
		ClubComment comment = getClubComment(messageId);
		if (comment == null) {
			comment = new ClubComment();
			comment.setCreateTime(time);
			comment.setMessageId(messageId);
		}
		ClubMessage imageMessage = getActivityMessage(activityId);
		if (imageMessage == null) {
			return null;
		} else {
			Club club = imageMessage.getClub();
			if (club == null) {
				return null;
			}
			if (!TextUtils.isEmpty(fromjid)) {
				comment.setAuthorId(fromjid);
			}
			if (activityId != null) {
				comment.setActivityId(activityId);
			}
			if (!TextUtils.isEmpty(call)) {
				comment.setCall(call);
			}
			if (!TextUtils.isEmpty(commentId)) {
				comment.setCommentId(commentId);
			}
			if (!TextUtils.isEmpty(recommentId)) {
				comment.setRecommentId(recommentId);
			}
			// level and relevel are always copied, so a missing value clears what was stored
			// before.
			comment.setLevel(level);
			comment.setRelevel(relevel);
			String content = mgItem.body.content;
			if (!TextUtils.isEmpty(content)) {
				comment.setComment(content);
			}
			if (from == From.Server) {
				club.setUpdateTime(mgItem.body.time);
				club.setModtifyTime(mgItem.body.time);
				comment.setIsSend(Status_Send_OK);
				imageMessage.setIsSend(Status_Send_OK);
				int count = Integer.parseInt(imageMessage.getComment_count());
				imageMessage.setComment_count(String.valueOf(count + 1));
			}
			dbService.saveChat(club);
			dbService.saveMessage(imageMessage);
			comment.setClubMessage(imageMessage);
			dbService.saveComment(comment);
		}
		return imageMessage;
	}

	/**
	 * Stores a system message and applies its effect to the club. Create and invite reopen the
	 * club and rename it from content; subject, allowInvite and cover with content also rename it.
	 * For server copies, create and invite rebuild the member list, kick and quit either close the
	 * club (when the current user is affected) or remove the members named, and dismiss closes it.
	 * The member count is then recomputed for every copy, and club and message are saved together.
	 * Cover images come from body.cover when present.
	 */
	private static ClubMessage saveSystemData(
			MClubContent<MSystemMessage> mgItem, From from,
			String messageId) {
		DbService dbService = DbService.getInstance();
		String time = String.valueOf(System.currentTimeMillis());
		String fromjid = mgItem.body.fromjid.split("@")[0];
		Long activityId = mgItem.activityId;
		String tojid = mgItem.body.tojid;
		String type = mgItem.type;
		String action = mgItem.action;
		ClubMessage messageItem = getClubMessage(messageId, type, action);
		String clubId = mgItem.clubId;
		Club club = null;
		if (messageItem == null) {
			messageItem = new ClubMessage();
			messageItem.setMessageId(messageId);
			messageItem.setCreateTime(time);
			messageItem.setType(type);
			messageItem.setAction(action);
		} else {
			club = messageItem.getClub();
			if (!TextUtils.isEmpty(clubId)) {
				// Integer.valueOf throws for a non-numeric clubId, which aborts the whole save.
				club.setHostId(Integer.valueOf(clubId));
			}
		}
		if (!TextUtils.isEmpty(tojid)) {
			messageItem.setTojid(tojid);
		}
		if (activityId != null) {
			messageItem.setActivityId(activityId);
		}
		String content = mgItem.body.content;
		if (!TextUtils.isEmpty(fromjid)) {
			messageItem.setFromjid(fromjid);
			messageItem.setAuthorId(fromjid);
		}
		if (club == null && !TextUtils.isEmpty(clubId)) {
			club = getClub(clubId);
		}
		if (club == null) {
			club = new Club();
			club.setCreateTime(time);
			if (!TextUtils.isEmpty(clubId)) {
				club.setHostId(Integer.valueOf(clubId));
			}
		}
		if (from == From.Server) {
			messageItem.setIsSend(Status_Send_OK);
			// A message whose fromjid is the current user id is stored as already read.
			if (messageItem.getFromjid().split("@")[0].equals(
					UserInfoUtil.getUserId(Application.getContext()))) {
				messageItem.setIsRead(Status_Message_Read);
			}
			messageItem.setUpdateTime(mgItem.body.time);
			club.setModtifyTime(mgItem.body.time);
			club.setUpdateTime(mgItem.body.time);
		}
		String power = mgItem.body.power;
		// MSystemMessage gives every message power "1", so only create and allowInvite set the
		// club's invite permission (and the message's power).
		if (!TextUtils.isEmpty(power) && (type.equals(Message_Type_Create)
				|| type.equals(Message_Type_Allow_Invite))) {
			club.setPermitInviteMember(power);
			messageItem.setPower(power);
		}

		if (!TextUtils.isEmpty(fromjid)) {
			// Create and invite clear the closed flag by writing Status_Send_In's "0" into
			// isClosed, so a club the user left or was kicked from opens again on rejoining.
			if (type.equals(Message_Type_Create)) {
				club.setHostJID(fromjid);
				club.setIsClosed(Status_Send_In);
				if (!TextUtils.isEmpty(content)) {
					club.setHostName(content);
				}
			} else if (type.equals(Message_Type_Invite)) {
				club.setIsClosed(Status_Send_In);
				if (!TextUtils.isEmpty(content)) {
					club.setHostName(content);
				}
			}
		}
		if ((type.equals(Message_Type_Subject)
				|| type.equals(Message_Type_Allow_Invite) || type
					.equals(Message_Type_Cover)) && !TextUtils.isEmpty(content)) {
			club.setHostName(content);
		}

		// Member list changes for server copies. Create with fromjid 12 and tojid "34@h,56@h"
		// gives getNoneDomainOwners("12,34@h,56@h") = "12,34,56" in HashSet order. Invite appends
		// tojid to the current list. Kick closes the club if the current user is in tojid and
		// otherwise removes tojid from the list; quit closes it if the sender is the current user
		// and otherwise removes the sender.
		String ownuser = club.getOwnusers();
		boolean needSave = true;
		if (from == From.Server) {
			if (!TextUtils.isEmpty(tojid)) {
				if (type.equals(Message_Type_Create)) {
					ownuser = getNoneDomainOwners(fromjid + "," + tojid);
				}
				if (type.equals(Message_Type_Invite)) {
					ownuser = getNoneDomainOwners(ownuser + "," + tojid);
				}
			} else {
				if (type.equals(Message_Type_Create)) {
					ownuser = getNoneDomainOwners(fromjid);
				}
				if (type.equals(Message_Type_Invite)) {
					ownuser = getNoneDomainOwners(ownuser);
				}
			}
			if (type.equals(Message_Type_Kick)) {
				if (isKick(tojid)) {
					club.setIsClosed(Status_Club_Close);
				} else {
					ownuser = updateOwnUser(club.getOwnusers(), tojid);
				}
			}
			if (type.equals(Message_Type_Quit)) {
				if (UserInfoUtil.getUserId(Application.getContext()).equals(
						fromjid)) {
					club.setIsClosed(Status_Club_Close);
				} else {
					ownuser = updateOwnUser(club.getOwnusers(), fromjid);
				}
			}
			if (type.equals(Message_Type_Dismiss)) {
				club.setIsClosed(Status_Club_Close);
			}
		}
		// Runs for client copies as well; there ownuser is the stored value, so only the count is
		// refreshed.
		club = updateUserAndCount(club, ownuser);
		if (needSave) {
			if (!TextUtils.isEmpty(content)) {
				messageItem.setContext(content);
			}
			Cover cover = mgItem.body.cover;
			if (cover != null) {
				club.setCoverBig(cover.coverBig);
				club.setCoverMiddle(cover.coverMiddle);
				club.setCoverSmaill(cover.coverSmall);
			}
			dbService.saveChat(club);
			messageItem.setClub(club);
			dbService.saveMessage(messageItem);
		}
		// Applied to the returned object after saving, so an empty tojid also reaches the caller
		// as given while the stored row keeps its earlier value.
		messageItem.setTojid(tojid);
		return messageItem;
	}

	/**
	 * Upserts an ordinary chat message by messageId, type and action. A new row gets create and
	 * update time set to now; a resend (isSendAgain) refreshes only the update time. The club
	 * comes from the existing row, then from getClub, and is otherwise created. Its modify and
	 * update times are set to now on every call, client or server. Server copies are marked sent,
	 * rows sent by the current user are marked read, and the update time is replaced by body.time.
	 */
	private static ClubMessage saveMsgData(
			MClubContent<MGeneralMessage> mgItem, From from,
			String messageId, boolean isSendAgain) {
		DbService dbService = DbService.getInstance();
		String fromjid = mgItem.body.fromjid.split("@")[0];
		String clubId = mgItem.clubId;
		Long activityId = mgItem.activityId;
		String time = String.valueOf(System.currentTimeMillis());
		String call = mgItem.body.call;
		String type = mgItem.type;
		String action = mgItem.action;
		// The url list is stored serialised to JSON in the url column; startSendMessage later
		// removes local paths only from the outgoing copy.
		List<Cover> covers = mgItem.body.url;
		ClubMessage messageItem = getClubMessage(messageId, type, action);
		Club club = null;
		if (messageItem == null) {
			messageItem = new ClubMessage();
			messageItem.setCreateTime(time);
			messageItem.setUpdateTime(time);
			messageItem.setMessageId(messageId);
			messageItem.setType(type);
			messageItem.setAction(action);
		} else {
			club = messageItem.getClub();
			if (club != null && !TextUtils.isEmpty(clubId)) {
				club.setHostId(Integer.valueOf(clubId));
			}
		}
		if (isSendAgain) {
			messageItem.setUpdateTime(time);
		}
		if (club == null && !TextUtils.isEmpty(clubId)) {
			club = getClub(clubId);
		}
		if (club == null) {
			club = new Club();
			club.setCreateTime(time);
			if (!TextUtils.isEmpty(clubId)) {
				club.setHostId(Integer.parseInt(clubId));
			}
		} else {
			// Only an existing club links the message by id here. A newly created club is linked
			// after it is saved below.
			messageItem.setClubId(club.getId());
		}
		club.setModtifyTime(time);
		club.setUpdateTime(time);
		if (covers != null) {
			messageItem.setUrl(transformJson2Json(covers));
		}
		if (!TextUtils.isEmpty(mgItem.body.allowComment)) {
			messageItem.setAllowComment(mgItem.body.allowComment);
		}
		if (!TextUtils.isEmpty(messageId)) {
			messageItem.setMessageId(messageId);
		}

		if (!TextUtils.isEmpty(fromjid)) {
			messageItem.setFromjid(fromjid);
			messageItem.setAuthorId(fromjid);
		}
		if (!TextUtils.isEmpty(call)) {
			messageItem.setCall(call);
		}
		if (activityId != null) {
			messageItem.setActivityId(activityId);
		}
		if (!TextUtils.isEmpty(mgItem.body.isNotice)) {
			messageItem.setIsNotice(mgItem.body.isNotice);
		}
		if (from == From.Server) {
			messageItem.setIsSend(Status_Send_OK);
			if (messageItem.getFromjid().split("@")[0].equals(
					UserInfoUtil.getUserId(Application.getContext()))) {
				messageItem.setIsRead(Status_Message_Read);
			}
			messageItem.setUpdateTime(mgItem.body.time);
		}
		String content = mgItem.body.content;
		if (!TextUtils.isEmpty(content)) {
			messageItem.setContext(content);
		}
		dbService.saveChat(club);
		messageItem.setClub(club);
		dbService.saveMessage(messageItem);
		return messageItem;
	}

	/**
	 * Client means the row is saved before sending; Server means it is a copy received from the
	 * server. Only Server copies get the sent status, server times and read-state changes.
	 */
	enum From {
		Client, Server
	}

	/**
	 * Decodes Base64 (DEFAULT flags) and builds a String with the platform charset, which on
	 * Android is UTF-8. Empty or null input returns null. Invalid Base64 becomes an
	 * AssertionError, which catch blocks for Exception do not catch.
	 */
	public static String decode(String content) {
		if (TextUtils.isEmpty(content))
			return null;
		try {
			return new String(Base64.decode(content, Base64.DEFAULT));
		} catch (Exception e) {
			throw new AssertionError(e);
		}

	}

	/**
	 * Base64.DEFAULT wraps the output every 76 characters and ends it with a newline, e.g. "hi"
	 * becomes "aGk=\n". Message text, comments and club names are stored and sent in this form and
	 * shown through decode.
	 */
	public static String encode(String content) {
		if (TextUtils.isEmpty(content))
			return null;
		return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
	}

	/**
	 * True only when the message belongs to the club with this id (its club's hostId compared as a
	 * string) and it is a dismiss of any action, a kick with action notification, or a quit sent
	 * by the current user. The notification test runs before the quit test, so a quit with action
	 * notification returns false. message.getClub() must be non-null.
	 */
	public static boolean isClosed(String clubId, ClubMessage message,
			Context context) {
		boolean isClosed = false;
		if (TextUtils.isEmpty(clubId)) {
			return false;
		}
		if (clubId.equals(String.valueOf(message.getClub().getHostId()
				.toString()))) {
			if (Message_Type_Dismiss.equals(message.getType())) {
				isClosed = true;
			} else if (Action_Type_Notification.equals(message.getAction())) {
				if (Message_Type_Kick.equals(message.getType())) {
					isClosed = true;
				}
			} else if (Message_Type_Quit.equals(message.getType())) {
				if (message.getFromjid().split("@")[0].equals(
						UserInfoUtil.getUserId(context))) {
					isClosed = true;
				} else {
					isClosed = false;
				}
			}
			return isClosed;
		}
		return false;

	}

	private static void clearClubData(String hostId) {
		Club club = getClub(hostId);
		if (club != null) {
			clearMessageData(club.getMessage());
			club.delete();
		}
		DbService dbService = DbService.getInstance();
		QueryBuilder<Club> builder = dbService.getClubDao().queryBuilder();
		List<Club> clubs = builder.where(
				ClubDao.Properties.IsClosed.notEq("0")).list();
		if (clubs != null && !clubs.isEmpty()) {
			for (Club c : clubs) {
				clearMessageData(c.getMessage());
				c.delete();
			}
		}
	}

	private static void clearMessageData(List<ClubMessage> messages) {
		if (messages != null && !messages.isEmpty()) {
			for (ClubMessage m : messages) {
				clearCommentData(m.getComment());
				m.delete();
			}
		}
	}

	private static void clearCommentData(List<ClubComment> comments) {
		if (comments != null && !comments.isEmpty()) {
			for (ClubComment m : comments) {
				m.delete();
			}
		}
	}

	/**
	 * Builds the member list of a club from its ownusers string. It returns null when the club is
	 * unknown or ownusers is empty. Ids are cut at "@", deduplicated in a HashSet and skipped when
	 * empty or "null"; list order therefore follows the set, except that the host is moved to the
	 * front. Other users appear only if FriendDao has an entry for them, and with isFriend only
	 * when that entry's relation is a friend. The current user is built from local profile data
	 * and is included only when isFriend is false.
	 */
	public static List<ClubMemberListVO.MemberItem> loadLoaclData(String clubId,
			Context context, boolean isFriend) {
		Club club = getClub(clubId);
		if (club != null) {
			List<ClubMemberListVO.MemberItem> list = new ArrayList<ClubMemberListVO.MemberItem>();
			Set<String> ownerSet = new HashSet<String>();
			if (!TextUtils.isEmpty(club.getOwnusers())) {
				String[] owners = club.getOwnusers().split(",");
				for (int i = 0; i < owners.length; i++) {
					String userId = owners[i].split("@")[0];
					if (TextUtils.isEmpty(userId) || userId.equals("null")) {
						continue;
					}
					ownerSet.add(userId);
				}
				if (ownerSet != null && !ownerSet.isEmpty()) {
					for (String uid : ownerSet) {
						if (!UserInfoUtil.getUserId(context).equals(uid)) {
							FriendResultVO.FriendVO vo = DaoFactory.getFriendDao()
									.getFriendInfo(uid);
							if (vo != null) {
								if (isFriend) {
									if (AddFriendUtil.isFriend(vo
											.getRelationStatus())) {
										ClubMemberListVO.MemberItem item = new ClubMemberListVO.MemberItem();
										item.setNickname(vo.getNickname());
										item.setRelationStatus(vo
												.getRelationStatus());
										item.setAvatarSmall(vo
												.getSmall_avatar());
										item.setUserid(uid);
										item.setSipDomain(vo.getSipDomain());
										if (uid.equals(club.getHostJID())) {
											list.add(0, item);
										} else {
											list.add(item);
										}
									}
								} else {
									ClubMemberListVO.MemberItem item = new ClubMemberListVO.MemberItem();
									item.setNickname(vo.getNickname());
									item.setRelationStatus(vo
											.getRelationStatus());
									item.setAvatarSmall(vo.getSmall_avatar());
									item.setUserid(uid);
									item.setSipDomain(vo.getSipDomain());
									if (uid.equals(club.getHostJID())) {
										list.add(0, item);
									} else {
										list.add(item);
									}
								}
							}
						} else {
							if (!isFriend) {
								ClubMemberListVO.MemberItem item = new ClubMemberListVO.MemberItem();
								item.setNickname(UserInfoUtil
										.getUserName(context));
								item.setRelationStatus("22");
								item.setAvatarSmall(UserInfoUtil.getSmallvatar(
										context).toString());
								item.setUserid(uid);
								item.setXmppDomain(UserInfoUtil
										.getSipDomain(context));
								if (uid.equals(club.getHostJID())) {
									list.add(0, item);
								} else {
									list.add(item);
								}
							}
						}
					}
				}
				return list;
			}
		}
		return null;
	}

	/**
	 * Parses json into the given type with an unchecked cast to T. Gson returns null for null or
	 * empty input, which is logged; malformed JSON throws JsonSyntaxException instead of returning
	 * null.
	 */
	public static <T> T transformJson2Vo(final String json, final Type type) {
		T t = g.fromJson(json, type);
		if (t == null) {
			LxLog.e(TAG, "transformJson2Vo fail,json-->" + json);
		}
		return t;
	}

	public static String transformJson2Json(Object src) {
		return g.toJson(src);
	}

	/**
	 * Joins the distinct, non-empty, non-"null" user ids into a comma-separated string with the
	 * trailing comma removed. For example members 12, 34 and 12 give "12,34" or "34,12", since
	 * HashSet order is not fixed. A null or empty list, or one with no usable ids, gives "".
	 */
	public static String getOwnerByList(List<ClubMemberListVO.MemberItem> members) {
		if (members == null || members.isEmpty()) {
			return "";
		}
		Set<String> ownerSet = new HashSet<String>();
		for (ClubMemberListVO.MemberItem item : members) {
			String userId = item.userid;
			if (TextUtils.isEmpty(userId) || userId.equals("null")) {
				continue;
			}
			ownerSet.add(userId);
		}
		StringBuilder ownersString = new StringBuilder();
		for (String string : ownerSet) {
			ownersString.append(string + ",");
		}
		int pos = ownersString.lastIndexOf(",");
		if (pos != -1 && pos != ownersString.length()) {
			return ownersString.substring(0, pos);
		} else {
			return ownersString.toString();
		}

	}

	/**
	 * Removes ids from a comma-separated member list. Both sides are cut at "@", so "12,34@h,56"
	 * minus "34@x" gives "12,56" in set order. A null oldUsers becomes the string "null", which
	 * the filter skips, so it acts as an empty list and yields "".
	 */
	private static String updateOwnUser(String oldUsers, String removeUsers) {
		String[] owners = String.valueOf(oldUsers).split(",");
		Set<String> ownerSet = new HashSet<String>();
		for (int i = 0; i < owners.length; i++) {
			String userId = owners[i].split("@")[0];
			if (TextUtils.isEmpty(userId) || userId.equals("null")) {
				continue;
			}
			ownerSet.add(userId);
		}
		if (!TextUtils.isEmpty(removeUsers)) {
			String[] T2List = removeUsers.split(",");
			for (int i = 0; i < T2List.length; i++) {
				ownerSet.remove(T2List[i].split("@")[0]);
			}
		}
		StringBuilder ownersString = new StringBuilder();
		for (String string : ownerSet) {
			ownersString.append(string + ",");
		}
		String result;
		int pos = ownersString.lastIndexOf(",");
		if (pos == -1 || pos == ownersString.length()) {
			result = ownersString.toString();
		} else {
			result = ownersString.substring(0, pos);
		}
		return result;

	}

	/**
	 * Depends on the static clubID and isRunning fields of GroupMainActivity, so it is true only
	 * while that screen is running for this exact club id.
	 */
	public static boolean isChattingInClub(String hostId) {
		boolean isChattingClub = false;
		if (!TextUtils.isEmpty(hostId)
				&& hostId.equals(GroupMainActivity.clubID)
				&& GroupMainActivity.isRunning) {
			isChattingClub = true;
		}
		return isChattingClub;
	}

	/**
	 * True when the current user's id appears in the comma-separated list, comparing only the part
	 * before "@"; an empty or null list gives false.
	 */
	public static boolean isKick(String kickOwnuser) {
		boolean flag = false;
		if (!TextUtils.isEmpty(kickOwnuser)) {
			String[] owners = kickOwnuser.split(",");
			for (int i = 0; i < owners.length; i++) {
				String userId = owners[i].split("@")[0];
				if (UserInfoUtil.getUserId(Application.getContext())
						.equals(userId)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Normalises a member list the same way as updateOwnUser, e.g. "12@h,12,null,34" gives "12,34"
	 * in set order. It then calls AddFriendUtil.getFriendInfoFromUid for each resulting id.
	 * ownuser must not be null, because split is called on it directly.
	 */
	public static String getNoneDomainOwners(String ownuser) {
		String[] owners = ownuser.split(",");
		Set<String> ownerSet = new HashSet<String>();
		for (int i = 0; i < owners.length; i++) {
			String userId = owners[i].split("@")[0];
			if (TextUtils.isEmpty(userId) || userId.equals("null")) {
				continue;
			}
			ownerSet.add(userId);
		}
		StringBuilder ownersString = new StringBuilder();
		for (String string : ownerSet) {
			ownersString.append(string + ",");
		}
		int pos = ownersString.lastIndexOf(",");
		String result = "";
		if (pos != -1 && pos != ownersString.length()) {
			result = ownersString.substring(0, pos);
		} else {
			result = ownersString.toString();
		}
		insertNoneRelationShipFriend(result);
		LxLog.e("getNoneDomainOwners", "old-->" + ownuser + ",new-->" + result);
		return result;

	}

	private static void insertNoneRelationShipFriend(String ids) {
		if (!TextUtils.isEmpty(ids)) {
			String[] friendIds = ids.split(",");
			int j = friendIds.length;
			for (int i = 0; i < j; i++) {
				AddFriendUtil.getFriendInfoFromUid(friendIds[i]);
			}
		}
	}

	/**
	 * Does nothing for empty content. Sets fromjid itself because saveMsgData reads it before
	 * startSendMessage fills it in, Base64-encodes the text, and sets allowComment to "0" through
	 * the constant that has that value.
	 */
	public static void sendText(String clubId, String content, String isNotice,
			Context context) {
		if (!TextUtils.isEmpty(content)) {
			MClubContent<MGeneralMessage> clubContent = new MClubContent<MGeneralMessage>();
			clubContent.header = ClubMessageUtil.CLUB_HEADER;
			clubContent.action = ClubMessageUtil.Action_Type_Msg;
			clubContent.type = ClubMessageUtil.Message_Type_Text;
			clubContent.clubId = clubId;
			MGeneralMessage mm = new MGeneralMessage();
			mm.fromjid = new StringBuilder(String.valueOf(UserInfoUtil.getUserId(context)))
					.append("@").append(UserInfoUtil.getSipDomain(context))
					.toString();
			mm.isNotice = isNotice;
			mm.allowComment = Status_Message_Notice_Close;
			mm.content = ClubMessageUtil.encode(content);
			clubContent.body = mm;
			ClubMessageUtil.sendMessage(clubContent, context, null, false);
		}
	}

	/**
	 * Marks every unread notification as read. In SQL, IS_READ != '1' is not true for NULL, so
	 * rows with no read state are neither selected nor changed here.
	 */
	public static void updateReadStatus() {
		DbService service = DbService.getInstance();
		// New rows are unread ("0"); every notification not yet read is marked read.
		List<ClubMessage> messages = service
				.getClubMessageDao()
				.queryRawCreate("WHERE ACTION = ? AND IS_READ!=?",
						Action_Type_Notification,
						Status_Message_Read).list();
		if (messages != null && !messages.isEmpty()) {
			for (ClubMessage m : messages) {
				m.setIsRead(Status_Message_Read);
				m.update();
			}
		}
		service.saveMessage(null);
	}

	/**
	 * Returns the newest notice in the club, meaning a message with isNotice "1", or null when
	 * there is none. CreateTime is a string column, so ordering is textual; this matches numeric
	 * order only while all timestamps have the same number of digits.
	 */
	public static ClubMessage getNoticByClubId(String clubId) {
		Club club = getClub(clubId);
		if (club != null) {
			DbService service = DbService.getInstance();
			QueryBuilder<ClubMessage> queryBuilder = service
					.getClubMessageDao().queryBuilder();
			List<ClubMessage> messages = queryBuilder
					.where(ClubMessageDao.Properties.IsNotice
							.eq(Status_Message_Notice_Open),
							ClubMessageDao.Properties.ClubId.eq(club.getId()))
					.orderDesc(ClubMessageDao.Properties.CreateTime).limit(1).list();
			if (messages != null && !messages.isEmpty()) {
				return messages.get(0);
			}
		}
		return null;
	}

	/**
	 * True when the current user has a stored addPraise row for this activity, whatever its send
	 * status.
	 */
	public static boolean praiseSelf(Long activityId) {
		if (activityId != null) {
			String userId = UserInfoUtil.getUserId(Application.getContext());
			DbService dbService = DbService.getInstance();
			QueryBuilder<ClubMessage> builder = dbService.getClubMessageDao()
					.queryBuilder();
			List<ClubMessage> message = builder.where(
					ClubMessageDao.Properties.AuthorId.eq(userId),
					ClubMessageDao.Properties.ActivityId.eq(activityId),
					ClubMessageDao.Properties.Type.eq(Message_Type_AddPraise),
					ClubMessageDao.Properties.Action.eq(Action_Type_Praise))
					.list();
			if (message != null && !message.isEmpty()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The current user's name comes from the local profile and anyone else's from FriendDao; an
	 * unknown user gives "".
	 */
	public static String getUserName(String userId, Context context) {
		String userName = "";
		if (UserInfoUtil.getUserId(context).equals(userId)) {
			userName = UserInfoUtil.getUserName(context);
		} else {
			FriendResultVO.FriendVO friendVO = DaoFactory.getFriendDao().getFriendInfo(userId);
			if (friendVO != null) {
				userName = friendVO.getNickname();
			}
		}
		return userName;
	}

	public static String getUserSmallAvatar(String userId, Context context) {
		String imageUrl;
		if (UserInfoUtil.getUserId(context).equals(userId)) {
			imageUrl = UserInfoUtil.getSmallvatar(context);
		} else {
			imageUrl = DaoFactory.getFriendDao()
					.getFriendSmallAvatarByUid(userId);
		}
		return imageUrl;
	}

	/**
	 * Counts distinct authors among the unread messages, e.g. unread rows by 12, 12 and 34 give 2.
	 */
	public static long getUnReadMessagesAuthorCount() {
		List<ClubMessage> messages = queryNewMessageWithNotice();
		if (messages != null && !messages.isEmpty()) {
			Set<String> authors = new HashSet<String>();
			for (ClubMessage m : messages) {
				String author = m.getAuthorId();
				if (!TextUtils.isEmpty(author)) {
					authors.add(author);
				}
			}
			return authors.size();
		}
		return 0L;
	}

	public static long getUnReadMessagesCount() {
		List<ClubMessage> messages = queryNewMessageWithNotice();
		if (messages != null && !messages.isEmpty()) {
			return messages.size();
		}
		return 0L;
	}

	/**
	 * Unread, sent msg and sysmsg rows that have an author and belong to an open club with
	 * notifications switched on. As in updateReadStatus, the notEq conditions do not match NULL
	 * columns.
	 */
	private static List<ClubMessage> queryNewMessageWithNotice() {
		DbService service = DbService.getInstance();
		QueryBuilder<Club> clubQueryBuilder = service.getClubDao()
				.queryBuilder();
		List<Club> clubs = clubQueryBuilder.where(
				ClubDao.Properties.IsClosed.notEq(Status_Club_Close),
				ClubDao.Properties.Isnotication.eq(Status_Message_Notice_Open))
				.list();
		List<Long> clubIds = new ArrayList<Long>();
		if (clubs != null && !clubs.isEmpty()) {
			for (Club c : clubs) {
				clubIds.add(c.getId());
			}
		}
		Collection<String> collection = new ArrayList<String>();
		collection.add(Action_Type_Msg);
		collection.add(Action_Type_Sysmsg);
		QueryBuilder<ClubMessage> messageQueryBuilder = service
				.getClubMessageDao().queryBuilder();
		List<ClubMessage> messages = messageQueryBuilder.where(
				ClubMessageDao.Properties.IsRead.notEq(Status_Message_Read),
				ClubMessageDao.Properties.IsSend.eq(Status_Send_OK),
				ClubMessageDao.Properties.AuthorId.isNotNull(),
				ClubMessageDao.Properties.Action.in(collection),
				ClubMessageDao.Properties.ClubId.in(clubIds)).list();
		return messages;
	}

	/**
	 * Returns the sent comments of an activity that have a recommentId, oldest first, as a new
	 * list. It returns null, not an empty list, when there are none or activityId is null.
	 */
	public static List<ClubComment> getCommentList(Long activityId) {
		if (activityId != null) {
			DbService dbService = DbService.getInstance();
			QueryBuilder<ClubComment> builder = dbService.getClubCommentDao()
					.queryBuilder();
			List<ClubComment> comments = builder
					.where(ClubCommentDao.Properties.ActivityId.eq(activityId),
							ClubCommentDao.Properties.RecommentId.isNotNull(),
							ClubCommentDao.Properties.IsSend
									.eq(Status_Send_OK)).orderAsc(ClubCommentDao.Properties.CreateTime)
					.list();
			if (comments != null && !comments.isEmpty()) {
				return new ArrayList<ClubComment>(comments);
			}
		}

		return null;
	}

	/**
	 * Like queryNewMessageWithNotice, but it also counts clubs with notifications switched off and
	 * skips cancelPraise rows; it returns only the count.
	 */
	private static long queryNewMessageWithoutNotice() {
		DbService service = DbService.getInstance();
		QueryBuilder<Club> clubQueryBuilder = service.getClubDao()
				.queryBuilder();
		List<Club> clubs = clubQueryBuilder.where(
				ClubDao.Properties.IsClosed.notEq(Status_Club_Close)).list();
		List<Long> clubIds = new ArrayList<Long>();
		if (clubs != null && !clubs.isEmpty()) {
			for (Club c : clubs) {
				clubIds.add(c.getId());
			}
		}
		Collection<String> collection = new ArrayList<String>();
		collection.add(Action_Type_Msg);
		collection.add(Action_Type_Sysmsg);
		QueryBuilder<ClubMessage> messageQueryBuilder = service
				.getClubMessageDao().queryBuilder();
		List<ClubMessage> messages = messageQueryBuilder.where(
				ClubMessageDao.Properties.IsRead.notEq(Status_Message_Read),
				ClubMessageDao.Properties.IsSend.eq(Status_Send_OK),
				ClubMessageDao.Properties.AuthorId.isNotNull(),
				ClubMessageDao.Properties.Action.in(collection),
				ClubMessageDao.Properties.Type
						.notEq(ClubMessageUtil.Message_Type_CancelPraise),
				ClubMessageDao.Properties.ClubId.in(clubIds)).list();
		if (messages != null && !messages.isEmpty()) {
			return messages.size();
		}
		return 0L;
	}

	/**
	 * Number of distinct clubs that contain at least one of the unread messages.
	 */
	public static long getNewMessageClubCount() {
		List<ClubMessage> messages = queryNewMessageWithNotice();
		if (messages != null && !messages.isEmpty()) {
			Set<Long> clubIds = new HashSet<Long>();
			for (ClubMessage m : messages) {
				Club club = m.getClub();
				if (club != null)
					clubIds.add(club.getId());
			}
			return clubIds.size();
		}
		return 0L;
	}

	/**
	 * Has three outcomes: the sum of unread notices and unread messages when it is above zero,
	 * e.g. 2 + 3 gives 5; 0 when that sum is zero but clubs with notifications off still hold
	 * unread messages; and null when there is nothing unread at all.
	 */
	public static Long getTotalMessageNumber() {
		long num = getUnReadNoticNumber();
		long messageCount = getUnReadMessagesCount();
		long count = num + messageCount;
		if (count == 0) {
			long messageNum = queryNewMessageWithoutNotice();
			if (messageNum == 0) {
				return null;
			} else {
				return new Long(0);
			}
		} else {
			return new Long(count);
		}
	}

	/**
	 * Counts unread notifications with isSend "1" except cancelPraise, so addPraise notices that
	 * saveNoticeData set to "0" are left out.
	 */
	public static long getUnReadNoticNumber() {
		DbService service = DbService.getInstance();
		QueryBuilder<ClubMessage> messageQueryBuilder = service
				.getClubMessageDao().queryBuilder();
		List<ClubMessage> messages = messageQueryBuilder
				.where(ClubMessageDao.Properties.Action
						.eq(ClubMessageUtil.Action_Type_Notification),
						ClubMessageDao.Properties.IsRead.notEq("1"),
						ClubMessageDao.Properties.IsSend.eq("1"),
						ClubMessageDao.Properties.Type
								.notEq(ClubMessageUtil.Message_Type_CancelPraise))
				.list();
		if (messages != null && !messages.isEmpty()) {
			return messages.size();
		}
		return 0;
	}

	/**
	 * The same notifications as getUnReadNoticNumber, read or not, newest first; it returns null
	 * instead of an empty list.
	 */
	public static ArrayList<ClubMessage> loadNoticeFromDB() {
		DbService service = DbService.getInstance();
		QueryBuilder<ClubMessage> messageQueryBuilder = service
				.getClubMessageDao().queryBuilder();
		List<ClubMessage> messages = messageQueryBuilder
				.where(ClubMessageDao.Properties.Action
						.eq(ClubMessageUtil.Action_Type_Notification),
						ClubMessageDao.Properties.IsSend.eq("1"),
						ClubMessageDao.Properties.Type
								.notEq(ClubMessageUtil.Message_Type_CancelPraise))
				.orderDesc(ClubMessageDao.Properties.CreateTime).list();
		return messages == null || messages.isEmpty() ? null
				: new ArrayList<ClubMessage>(messages);
	}

	/**
	 * Fetches a club's details and upserts the Club by the server club id. Note the two ids:
	 * item.getId() is the club id stored as hostId, while item.getHostId() is the owner's JID,
	 * stored cut at "@" as hostJID. A new club goes through saveChat and an existing one through a
	 * DAO update. A null result or missing data ends silently with no callback; a network failure
	 * is passed to the listener.
	 */
	public static void getClubDetail(String clubId,
			final ReslultListener listener) {
		final DbService service = DbService.getInstance();
		RequestParams requestParams = new RequestParams(
				Application.getContext());
		WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/detail?clubId="
				+ clubId, requestParams, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				ClubDetailVO clubListVO = (ClubDetailVO) result;
				if (clubListVO != null) {
					ClubItem item = clubListVO.data;
					if (item != null) {
						QueryBuilder<Club> queryBuilder = service.getClubDao()
								.queryBuilder();
						Club club = queryBuilder
								.where(ClubDao.Properties.HostId.eq(item
										.getId())).unique();
						boolean isNew = false;
						if (club == null) {
							club = new Club();
							isNew = true;
						}
						club.setCoverBig(item.getCoverBig());
						club.setCoverMiddle(item.getCoverMiddle());
						club.setCoverSmaill(item.getCoverSmall());
						club.setHostName(item.getName());
						String hostjid = item.getHostId().split("@")[0];
						club.setHostJID(hostjid);
						club.setIsnotication(item.getIsPush());
						club.setHostId(Integer.valueOf(item.getId()));
						club.setShaPassword(item.getShaPassword());
						club.setMemberCount(item.getMemberCount());
						club.setUpdateTime(item.getLastActivityTime());
						club.setPermitInviteMember(item.getAllowInvite());
						if (isNew) {
							service.saveChat(club);
						} else {
							service.getClubDao().update(club);
						}
						if (listener != null) {
							listener.onSucesss(club);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				if (listener != null) {
					listener.onFailure(statusCode, detailMessage);
				}
			}
		});
	}

	/**
	 * Removes local clubs that no longer appear in the server list. Rows without a hostId are
	 * deleted first. Every remaining local club whose hostId, as a string, is not a key of the
	 * server map loses its messages through deleteClubData and is then deleted itself. Deletes run
	 * without detaching, so entity objects already in greenDAO's session cache are not evicted.
	 * The listener is called once at the end, whether or not anything changed.
	 */
	public static void updateClubs(final List<ClubItem> clubList,
			OnClubMessageChangedListener listener) {
		HashMap<String, ClubItem> clubIds = new HashMap<String, ClubItem>();
		int j = clubList.size();
		for (int i = 0; i < j; i++) {
			clubIds.put(clubList.get(i).getId(), clubList.get(i));
		}
		QueryBuilder<Club> queryBuilderClub = DbService.getInstance()
				.getClubDao().queryBuilder();
		ArrayList<Club> list = (ArrayList<Club>) queryBuilderClub.where(
				ClubDao.Properties.HostId.isNotNull())
				.orderDesc(ClubDao.Properties.UpdateTime).list();
		QueryBuilder<Club> builderMessage = DbService.getInstance()
				.getClubDao().queryBuilder();
		DeleteQuery<Club> dqBuilder = builderMessage.where(
				ClubDao.Properties.HostId.isNull()).buildDelete();
		dqBuilder.executeDeleteWithoutDetachingEntities();
		for (int i = 0, jj = list.size(); i < jj; ++i) {
			// The key is the Integer hostId as text, so a server id such as "012" would not match
			// a stored 12.
			String hostId = list.get(i).getHostId().toString();
			if (!clubIds.containsKey(hostId)) {
				deleteClubData(hostId);
				QueryBuilder<Club> clubBuilderMessage = DbService
						.getInstance().getClubDao().queryBuilder();
				DeleteQuery<Club> clubBuilder = clubBuilderMessage.where(
						ClubDao.Properties.HostId.eq(hostId)).buildDelete();
				clubBuilder.executeDeleteWithoutDetachingEntities();
			}
		}
		if (listener != null) {
			listener.onClubDataChanged();
		}
	}

	/**
	 * Same fetch and upsert as getClubDetail, but success is reported through onClubDataChanged
	 * and failures are ignored.
	 */
	public static void clubDetail(String clubId,
			final OnClubMessageChangedListener listener) {
		final DbService service = DbService.getInstance();
		RequestParams requestParams = new RequestParams(
				Application.getContext());
		WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/detail?clubId="
				+ clubId, requestParams, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				ClubDetailVO clubListVO = (ClubDetailVO) result;
				if (clubListVO != null) {
					ClubItem item = clubListVO.data;
					if (item != null) {
						QueryBuilder<Club> queryBuilder = service.getClubDao()
								.queryBuilder();
						Club club = queryBuilder
								.where(ClubDao.Properties.HostId.eq(item
										.getId())).unique();
						boolean isNew = false;
						if (club == null) {
							club = new Club();
							isNew = true;
						}
						club.setCoverBig(item.getCoverBig());
						club.setCoverMiddle(item.getCoverMiddle());
						club.setCoverSmaill(item.getCoverSmall());
						club.setHostName(item.getName());
						String hostjid = item.getHostId().split("@")[0];
						club.setHostJID(hostjid);
						club.setIsnotication(item.getIsPush());
						club.setHostId(Integer.valueOf(item.getId()));
						club.setShaPassword(item.getShaPassword());
						club.setMemberCount(item.getMemberCount());
						club.setUpdateTime(item.getLastActivityTime());
						club.setPermitInviteMember(item.getAllowInvite());
						if (isNew) {
							service.saveChat(club);
						} else {
							service.getClubDao().update(club);
						}
						if (listener != null) {
							listener.onClubDataChanged();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
			}
		});

	}

	/**
	 * Replaces the stored member list of a club with the ids from the server's member list;
	 * memberCount is not touched here. When the response has no usable ids nothing is stored and
	 * the listener is not called. AddFriendUtil.getFriendInfoFromUid is called for each member
	 * only when the local club exists and has a host JID.
	 */
	public static void getClubMember(final String clubId,
			final OnClubMessageChangedListener listener) {
		final DbService service = DbService.getInstance();
		RequestParams requestParams = new RequestParams(
				Application.getContext());
		WhisperDataPrivoder.executeNetworkApi(
				"/rest/2.0/club/member/list?clubId=" + clubId, requestParams,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						ClubMemberListVO clubListVO = (ClubMemberListVO) result;
						List<ClubMemberListVO.MemberItem> members = clubListVO.data;
						String owners = getOwnerByList(members);
						Club club = ClubMessageUtil.getClub(clubId);
						if (!TextUtils.isEmpty(owners)) {
							if (club != null) {
								club.setOwnusers(owners);
								service.saveChat(club);
							}
							int j = members.size();
							for (int i = 0; i < j; i++) {
								ClubMemberListVO.MemberItem memberItem = members.get(i);
								if (club != null && !TextUtils.isEmpty(club.getHostJID())) {
									AddFriendUtil.getFriendInfoFromUid(memberItem
											.getUserid());
								}
							}
							if (listener != null) {
								listener.onClubDataChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
					}
				});
	}

	/**
	 * Builds the text shown for a system message from string resources and nicknames. The sender
	 * id is the part of fromjid before "@"; the sender's nickname comes from the local profile for
	 * the current user and from FriendDao otherwise. An empty or "null" sender id, or a type not
	 * handled below, gives "". Club names and subjects are stored Base64-encoded and are decoded
	 * here.
	 */
	public static String getSystemMessageContext(ClubMessage clubMessage,
			Club club, Context context) {
		String systemContext = "";
		FriendDao dao = DaoFactory.getFriendDao();
		String friendId;
		if (clubMessage.getFromjid().contains("@")) {
			friendId = clubMessage.getFromjid().substring(0,
					clubMessage.getFromjid().indexOf("@"));
		} else {
			friendId = clubMessage.getFromjid();
		}
		if (!TextUtils.isEmpty(friendId) && !"null".equals(friendId)) {
			String fromNickName = "";
			if (friendId.equals(UserInfoUtil.getUserId(context))) {
				fromNickName = UserInfoUtil.getUserName(context);
			} else {
				FriendResultVO.FriendVO vo = dao.getFriendInfo(friendId);
				if (vo != null) {
					fromNickName = vo.getNickname();
				}
			}
			if (Message_Type_Create.equals(clubMessage.getType())) {
				if (club != null) {
					systemContext = fromNickName
							+ context.getString(R.string.createClub)
							+ ClubMessageUtil.decode(club.getHostName())
							+ context.getString(R.string.Club);
				}
			} else if (Message_Type_Invite.equals(clubMessage.getType())) {
				String toNickName = "";
				// tojid may list several JIDs separated by commas. Only users known to FriendDao
				// contribute a nickname, and the trailing comma is then removed, e.g. "34@h,56@h"
				// with both known as A and B gives "A,B".
				String value = clubMessage.getTojid();
				if (value != null && !TextUtils.isEmpty(value)
						&& !"null".equals(value)) {
					String[] jids;
					if (value.contains(",")) {
						jids = value.split(",");
					} else {
						jids = new String[] { value };
					}
					int j = jids.length;
					for (int i = 0; i < j; i++) {
						String toJId = "";
						if (!TextUtils.isEmpty(toJId) && !"null".equals(toJId)) {
							break;
						}
						if (jids[i].contains("@")) {
							toJId = jids[i].substring(0, jids[i].indexOf("@"));
						} else {
							toJId = jids[i];
						}
						FriendResultVO.FriendVO vo = dao.getFriendInfo(toJId);
						if (vo != null) {
							toNickName += vo.getNickname() + ",";
						}
					}
				}
				if (toNickName.length() > 0)
					toNickName = toNickName.substring(0,
							toNickName.length() - 1);
				systemContext = fromNickName
						+ context.getString(R.string.inviteClub) + toNickName
						+ context.getString(R.string.joinClub);
			} else if (Message_Type_Subject.equals(clubMessage.getType())) {
				if (club != null) {
					systemContext = context
							.getString(R.string.ClubHostCover)
							+ fromNickName
							+ context.getString(R.string.moditifyClubName)
							+ ClubMessageUtil.decode(clubMessage.getContext());
				}
			} else if (Message_Type_Quit.equals(clubMessage.getType())) {

				systemContext = fromNickName
						+ context.getString(R.string.quitClub);
			} else if (Message_Type_Kick.equals(clubMessage.getType())) {
				String toNickName = "";
				String value = clubMessage.getTojid();
				if (value != null && !TextUtils.isEmpty(value)
						&& !"null".equals(value)) {
					String[] jids;
					if (value.contains(",")) {
						jids = value.split(",");
					} else {
						jids = new String[] { value };
					}
					int j = jids.length;
					for (int i = 0; i < j; i++) {
						String toJId = "";
						if (!TextUtils.isEmpty(toJId) && !"null".equals(toJId)) {
							break;
						}
						if (jids[i].contains("@")) {
							toJId = jids[i].substring(0, jids[i].indexOf("@"));
						} else {
							toJId = jids[i];
						}
						FriendResultVO.FriendVO vo = dao.getFriendInfo(toJId);
						if (vo != null) {
							toNickName += vo.getNickname() + ",";
						}
					}
				}
				if (toNickName.length() > 0)
					toNickName = toNickName.substring(0,
							toNickName.length() - 1);
				systemContext = toNickName
						+ context.getString(R.string.kick_word)
						+ context.getString(R.string.ClubHostname)
						+ fromNickName
						+ context.getString(R.string.kickClub);
			} else if (Message_Type_Cover.equals(clubMessage.getType())) {
				systemContext = context
						.getString(R.string.ClubHostCover)
						+ fromNickName
						+ context.getString(R.string.moditifyClubCover);
			} else if (Message_Type_Allow_Invite.equals(clubMessage.getType())) {
				// allowInvite text depends on power: "1" and "0" pick the permitted or forbidden
				// text, and any other value leaves "".
				if (clubMessage.getPower().equals(Status_Message_Notice_Open)) {
					systemContext = context
							.getString(R.string.ClubHostCover)
							+ fromNickName
							+ context.getString(R.string.pressionClub);
				} else if (clubMessage.getPower().equals(
						Status_Message_Notice_Close)) {
					systemContext = context
							.getString(R.string.ClubHostCover)
							+ fromNickName
							+ context.getString(R.string.no_pressionClub);
				}
			} else if (Message_Type_Dismiss.equals(clubMessage.getType())) {
				systemContext = fromNickName
						+ context.getString(R.string.dimissClub);
			} else if (Message_Type_Birthday.equals(clubMessage.getType())) {
				String toNickName = "";
				String value = clubMessage.getTojid();
				if (value != null && !TextUtils.isEmpty(value)
						&& !"null".equals(value)) {
					String[] jids;
					if (value.contains(",")) {
						jids = value.split(",");
					} else {
						jids = new String[] { value };
					}
					int j = jids.length;
					for (int i = 0; i < j; i++) {
						String toJId = "";
						if (!TextUtils.isEmpty(toJId) && !"null".equals(toJId)) {
							break;
						}
						if (jids[i].contains("@")) {
							toJId = jids[i].substring(0, jids[i].indexOf("@"));
						} else {
							toJId = jids[i];
						}
						FriendResultVO.FriendVO vo = dao.getFriendInfo(toJId);
						if (vo != null) {
							toNickName += vo.getNickname() + ",";
						}
					}
				}
				if (toNickName.length() > 0)
					toNickName = toNickName.substring(0,
							toNickName.length() - 1);
				systemContext = toNickName
						+ context.getString(R.string.birthdayClub);
			}

			return systemContext;
		} else {
			return "";
		}
	}

	public static void clubNotificationList(
			OnClubMessageChangedListener listener) {
	}

	/**
	 * Sends a comment on an activity. The time is taken now, the text is Base64-encoded, call is
	 * set only when non-empty, and commentId is passed through as given. startSendMessage treats
	 * comments as sent even if the SIP send fails, and the locally stored comment keeps isSend
	 * unset until a server copy arrives.
	 */
	public static void sendComment(String content, String call, Long activityId,
			String hostId, Context context, String commentId) {
		MClubContent<MComment> clubContent = new MClubContent<MComment>();
		clubContent.header = ClubMessageUtil.CLUB_HEADER;
		clubContent.action = ClubMessageUtil.Action_Type_Comment;
		clubContent.type = ClubMessageUtil.Message_Type_AddComment;
		clubContent.clubId = hostId;
		clubContent.activityId = activityId;
		MComment mm = new MComment();
		mm.time = String.valueOf(System.currentTimeMillis());
		mm.commentId = commentId;
		mm.fromjid = new StringBuilder(String.valueOf(UserInfoUtil.getUserId(context)))
				.append("@").append(UserInfoUtil.getSipDomain(context))
				.toString();
		mm.content = ClubMessageUtil.encode(content);
		if (!TextUtils.isEmpty(call))
			mm.call = call;
		clubContent.body = mm;
		ClubMessageUtil.sendMessage(clubContent, context, false);
	}

	/**
	 * The praise body carries only fromjid; savePraiseData does not read body.time on the client
	 * path, so none is set.
	 */
	public static void addPraise(Long activityId, String hostId, Context context) {
		MClubContent<MPraise> clubContent = new MClubContent<MPraise>();
		clubContent.header = ClubMessageUtil.CLUB_HEADER;
		clubContent.action = ClubMessageUtil.Action_Type_Praise;
		clubContent.type = ClubMessageUtil.Message_Type_AddPraise;
		clubContent.clubId = hostId;
		clubContent.activityId = activityId;
		MPraise mm = new MPraise();
		mm.fromjid = new StringBuilder(String.valueOf(UserInfoUtil.getUserId(context)))
				.append("@").append(UserInfoUtil.getSipDomain(context))
				.toString();
		clubContent.body = mm;
		ClubMessageUtil.sendMessage(clubContent, context, false);
	}

	/**
	 * Same as addPraise with type cancelPraise; the server copy of it lowers the praised message's
	 * praise_count by one.
	 */
	public static void cancelPraise(Long activityId, String hostId,
			Context context) {
		MClubContent<MPraise> clubContent = new MClubContent<MPraise>();
		clubContent.header = ClubMessageUtil.CLUB_HEADER;
		clubContent.action = ClubMessageUtil.Action_Type_Praise;
		clubContent.type = ClubMessageUtil.Message_Type_CancelPraise;
		clubContent.clubId = hostId;
		clubContent.activityId = activityId;
		MPraise mm = new MPraise();
		mm.fromjid = new StringBuilder(String.valueOf(UserInfoUtil.getUserId(context)))
				.append("@").append(UserInfoUtil.getSipDomain(context))
				.toString();
		clubContent.body = mm;
		ClubMessageUtil.sendMessage(clubContent, context, false);
	}

	/**
	 * Upserts a comment fetched from the album API, keyed by recommentId (the item's id),
	 * activityId and authorId. authorId and activityId are cut at "@", and Long.parseLong throws
	 * for a non-numeric activity id. A new row takes item.updateTime as its create time. The
	 * comment is stored as sent and linked to the given message; relevel is not set from this
	 * source.
	 */
	public static void saveComment(AlbumCommentsListVO.AlbumCommentItem item, ClubMessage clubMessage) {
		String time = item.updateTime;
		String authorId = item.authorId.split("@")[0];
		Long activityId = Long.parseLong(item.activityId.split("@")[0]);
		String commentId = item.commentId;
		String reCommentId = item.id;
		String isDeleted = item.isDeleted;
		DbService dbService = DbService.getInstance();
		QueryBuilder<ClubComment> builder = dbService.getClubCommentDao()
				.queryBuilder();
		ClubComment comment = builder.where(
				ClubCommentDao.Properties.RecommentId.eq(reCommentId),
				ClubCommentDao.Properties.ActivityId.eq(activityId),
				ClubCommentDao.Properties.AuthorId.eq(authorId)).unique();
		if (comment == null) {
			comment = new ClubComment();
			comment.setCreateTime(time);
		}
		if (!TextUtils.isEmpty(authorId)) {
			comment.setAuthorId(authorId);
		}
		if (activityId != null) {
			comment.setActivityId(activityId);
		}
		if (commentId != null) {
			comment.setCommentId(commentId);
		}
		if (reCommentId != null) {
			comment.setRecommentId(reCommentId);
		}
		if (!TextUtils.isEmpty(isDeleted)) {
			comment.setIsDelete(isDeleted);
		}
		comment.setLevel(item.level);
		String content = item.comment;
		if (!TextUtils.isEmpty(content)) {
			comment.setComment(content);
		}
		comment.setIsSend(Status_Send_OK);
		comment.setClubMessage(clubMessage);
		dbService.saveComment(comment);
	}

	/**
	 * Sets every praise row by this user on this activity to "0" and writes each one back; a null
	 * activityId does nothing. Its callers then find a row with isSend other than "1" and reuse
	 * it.
	 */
	private static void updatePriseUnSend(DbService dbService, Long activityId,
			String action, String userid) {
		if (activityId != null) {
			QueryBuilder<ClubMessage> builder = dbService.getClubMessageDao()
					.queryBuilder();
			List<ClubMessage> items = builder
					.where(ClubMessageDao.Properties.ActivityId.eq(activityId),
							ClubMessageDao.Properties.Action.eq(action),
							ClubMessageDao.Properties.AuthorId.eq(userid))
					.list();
			if (items != null && !items.isEmpty()) {
				for (ClubMessage c : items) {
					c.setIsSend(Status_Send_In);
					c.update();
				}
			}
		}

	}

	/**
	 * Finds the sent image or textImage chat message that an activity id refers to, which is the
	 * target of comments and praises. greenDAO's unique() throws if more than one such row exists.
	 */
	public static ClubMessage getActivityMessage(Long activityId) {
		if (activityId == null) {
			return null;
		}
		Collection<String> inValues = new ArrayList<String>();
		inValues.add(ClubMessageUtil.Message_Type_Image);
		inValues.add(ClubMessageUtil.Message_Type_TextImage);
		QueryBuilder<ClubMessage> builder = DbService
				.getInstance()
				.getClubMessageDao()
				.queryBuilder()
				.where(ClubMessageDao.Properties.ActivityId.eq(activityId),
						ClubMessageDao.Properties.Action
								.eq(ClubMessageUtil.Action_Type_Msg),
						ClubMessageDao.Properties.IsSend.eq(Status_Send_OK),
						ClubMessageDao.Properties.Type.in(inValues));
		ClubMessage message = builder.unique();
		return message;
	}

	/**
	 * Starts a new thread on each call and returns at once. On that thread every msg and sysmsg
	 * row still at "0" (sending) is set to "-1" and saved, so none of them keeps the sending
	 * status.
	 */
	public static void changeStateInToFailed() {
		new Thread() {
			public void run() {
				Collection<String> collection = new ArrayList<String>();
				collection.add(ClubMessageUtil.Action_Type_Msg);
				collection.add(ClubMessageUtil.Action_Type_Sysmsg);
				QueryBuilder<ClubMessage> queryBuilder = DbService
						.getInstance().getClubMessageDao().queryBuilder();
				List<ClubMessage> clubMessages = queryBuilder
						.where(ClubMessageDao.Properties.Action.in(collection),
								ClubMessageDao.Properties.IsSend
										.eq(Status_Send_In)).list();
				int j = clubMessages.size();
				for (int i = 0; i < j; i++) {
					ClubMessage clubMessage = clubMessages.get(i);
					clubMessage.setIsSend(Status_Send_Error);
					DbService.getInstance().saveMessage(clubMessage);
				}
			}
		}.start();
	}

	/**
	 * Stores one addPraise row for a user returned by the album API and raises the praised
	 * message's praise_count by one. The row lookup is the same as in savePraiseData. is_praised
	 * comes from praiseSelf, which sees only rows stored before this call saves its own. Unlike
	 * savePraiseData, userid is used exactly as given, without cutting at "@".
	 */
	public static ClubMessage savePraise(AlbumDetailVO.PraisedUser user, Long activityId,
			Club club) {
		ClubMessage messageItem = null;
		if (activityId == null) {
			return null;
		} else {
			DbService dbService = DbService.getInstance();
			String userid = user.userid;
			String time = String.valueOf(System.currentTimeMillis());
			String createtime = user.createTime;
			
			String action = ClubMessageUtil.Action_Type_Praise;
			String type = ClubMessageUtil.Message_Type_AddPraise;
			updatePriseUnSend(dbService, activityId, action, userid);
			QueryBuilder<ClubMessage> builder = dbService.getClubMessageDao()
					.queryBuilder();
			messageItem = builder
					.where(ClubMessageDao.Properties.ActivityId.eq(activityId),
							ClubMessageDao.Properties.Action.eq(action),
							ClubMessageDao.Properties.AuthorId.eq(userid),
							ClubMessageDao.Properties.IsSend
									.notEq(Status_Send_OK)).unique();
			ClubMessage activityMessage = getActivityMessage(activityId);
			if (messageItem == null) {
				messageItem = new ClubMessage();
				messageItem.setCreateTime(createtime);
				messageItem.setAction(action);
			}
			messageItem.setType(type);
			messageItem.setFromjid(userid);
			messageItem.setAuthorId(userid);
			if (activityId != null) {
				messageItem.setActivityId(activityId);
			}
			messageItem.setContext(Status_Praise_Show);
			if (activityMessage != null) {
				if (activityId != null && praiseSelf(activityId)) {
					activityMessage
							.setIs_praised(ClubMessageUtil.Status_Praise_Show);
				} else {
					activityMessage
							.setIs_praised(ClubMessageUtil.Status_Message_Notice_Close);
				}
				int count = Integer.parseInt(activityMessage.getPraise_count());
				if (Message_Type_AddPraise.equals(type)) {
					count++;
				} else if (Message_Type_CancelPraise.equals(type)) {
					count--;
				}
				activityMessage.setPraise_count(String.valueOf(count));
				activityMessage.update();
			}
			messageItem.setUpdateTime(time);
			messageItem.setIsSend(Status_Send_OK);
			messageItem.setClub(club);
			dbService.saveMessage(messageItem);
		}
		return messageItem;
	}

	private static long getMessageDelayTime(Message message) {
		return -1L;
	}

	/**
	 * Deletes all messages of the club with this server id, matched through its local id, and then
	 * notifies listeners with null. The Club row itself stays; updateClubs deletes it separately.
	 * An unknown or empty id does nothing.
	 */
	public static void deleteClubData(String clubId) {
		if (!TextUtils.isEmpty(clubId)) {
			DbService dbService = DbService.getInstance();
			QueryBuilder<Club> builder = dbService.getClubDao().queryBuilder();
			Club club = builder.where(ClubDao.Properties.HostId.eq(clubId))
					.unique();
			if (club != null) {
				QueryBuilder<ClubMessage> builderMessage = dbService
						.getClubMessageDao().queryBuilder();
				DeleteQuery<ClubMessage> dqBuilder = builderMessage.where(
						ClubMessageDao.Properties.ClubId.eq(club.getId()))
						.buildDelete();
				dqBuilder.executeDeleteWithoutDetachingEntities();
				VICClubChatManager.notifyClubMessageReceived(null);
			}
		}
	}
}
