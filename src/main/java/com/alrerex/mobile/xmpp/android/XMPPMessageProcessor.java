/*
 * Turns incoming Smack XMPP packets into app actions: chat packets become stored chat records,
 * broadcasts and a status-bar notification, while normal packets are checked for a delivery
 * receipt and then for an embedded JSON push. processMessage dispatches by packet type. parseChat
 * splits off a 14-character type prefix and Base64-decodes the payload, resolves the sender and
 * conversation through the DAOs, then recounts unread messages from the database before
 * showNotificaion2 reads those counters. Receipts write to the shared id-to-status map and are
 * rebroadcast to the UI, and JSON pushes are bound with Gson to a class picked from their "method"
 * field. Per-message values are kept in instance fields, which is why parseChat is synchronized:
 * one packet's values cannot mix with another's.
 */
package com.alrerex.mobile.xmpp.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.alrerex.mobile.AlrerexApplication;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.MainActivtyGroup;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.activity.OnePointLoginTipsActivity;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.entity.Conversation;
import com.alrerex.mobile.entity.Conversation.MsgItem;
import com.alrerex.mobile.entity.Conversation.MsgType;
import com.alrerex.mobile.entity.FriendResultVO;
import com.alrerex.mobile.entity.OnePointPushResult;
import com.alrerex.mobile.entity.PushResult;
import com.alrerex.mobile.oss.OSSPool;
import com.alrerex.mobile.persistence.dao.ChatRecordDao;
import com.alrerex.mobile.persistence.dao.DaoFactory;
import com.alrerex.mobile.persistence.dao.FriendDao;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.xmpp.XMPPUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * alrerex IM 消息监听器
 */
public class XMPPMessageProcessor{

	/**
	 * Display name of the current chat sender. parseChat sets it from the stored nickname, or to
	 * the sender id when no friend row exists, and uses it for both the record and the
	 * notification.
	 */
	private String friendName = "";

	/**
	 * After parseChat runs, holds the Base64-decoded payload that follows the type prefix, with
	 * any stranger header removed by isFriend.
	 */
	private String content = "" ;//消息内容
	private String type = "" ;//消息类型
	private String body = "" ;//消息体

	/**
	 * Delivery status per packet id, written by receipt parsing: "0" for a success flag and "1"
	 * otherwise. A later receipt with the same id overwrites the earlier value.
	 */
	private HashMap<String, String> map ;
	
	public XMPPMessageProcessor() {
		this.map = new HashMap<String, String>();
	}
	
	/**
	 * 处理消息
	 */
	public void processMessage(Message message){
		LxLog.d("processMessage", message.toXML());
		LxLog.d("processMessage", "message type: " + message.getType());
		// Only chat and normal packets are acted on; group chat and headline packets fall through
		// untouched.
		if ( Message.Type.chat == message.getType() ){
			parseChat(message);
		}else if ( Message.Type.normal == message.getType()){
			// A normal packet is checked for a receipt first and then for a push JSON, so a packet
			// carrying both is handled by both steps.
			domParseJack(message);
			parseNormal(message);
		}else if ( Message.Type.groupchat == message.getType()){
			// 群聊消息不做处理
		}else if ( Message.Type.headline == message.getType()){
			// headline 消息不做处理
		}
	}

	private void parseNormal(Message message) {
		//此处pase push 消息
		String jsonResult = getMessageJson(message);
		// An empty string means no messageJson element was found or parsing failed, and the packet
		// is then ignored here.
		if(!TextUtils.isEmpty(jsonResult)){
			PushResult push = getMessageObject(jsonResult);
			if(push != null){
				// This instanceof test works because getJsonClass made Gson build a FriendVO for
				// the five friend-change methods, so those pushes update the local friend table.
				if(push instanceof FriendResultVO.FriendVO){
					FriendDao dao = (FriendDao) DaoFactory.createInstance(AlrerexApplication.mContext, DaoFactory.DaoType.FRIEND_DAO);	
					FriendResultVO.FriendVO pushFriend = (FriendResultVO.FriendVO)push;				
					dao.updataPushFirendInfo(pushFriend);
				}
				else if("newDeviceLogin".equals(push.method)){
					// The cast holds because getJsonClass maps "newDeviceLogin" to
					// OnePointPushResult.
					OnePointPushResult pushResult = (OnePointPushResult) push ;
					String currentSession = UserInfoUtil.getSession(AlrerexApplication.mContext) ;
					// This device is logged out only when the pushed session key differs from the
					// stored one; a matching key means the push refers to this device's own
					// session.
					if(!pushResult.getCurrentSessionKey().equals(currentSession)){
						UserInfoUtil.logout(AlrerexApplication.mContext,false) ;
						Intent tipsintent = new Intent(AlrerexApplication.mContext ,OnePointLoginTipsActivity.class) ;
						// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
						// the application context rather than from an activity.
						tipsintent .setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT 
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						AlrerexApplication.mContext.startActivity(tipsintent);
					}
				}
				else if("newCloseFriendFeed".equals(push.method)){
					/** 密友广播 */
					Intent intent = new Intent("xmpp.qxun.org.newCloseFriendFeed");
					AlrerexApplication.mContext.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Parses in two steps: getJsonClass reads the JSON once to pick the target type, then Gson
	 * reads it again to fill an instance of that type.
	 */
	private PushResult getMessageObject(String jsonResult) {
		Gson gj=new Gson();  
		return gj.fromJson(jsonResult, getJsonClass(jsonResult)); 
	}
	
	private Class<? extends PushResult> getJsonClass(String jsonResult) {
		Class<? extends PushResult> Clazz = null ;
		try {
			JSONObject jsonobject = new JSONObject(jsonResult);
			// optString returns an empty string when "method" is absent, which lands in the plain
			// PushResult branch. For example, {"method":"deleteFriend"} gives FriendVO,
			// {"method":"newDeviceLogin"} gives OnePointPushResult, and anything else gives
			// PushResult.
			String mehtordName = jsonobject.optString("method");
			if("addFriend".equals(mehtordName)||"deleteFriend".equals(mehtordName)
					||"updateFriend".equals(mehtordName)||"updateFriendPhone".equals(mehtordName)
					||"updateFriendRelation".equals(mehtordName)){
				Clazz = FriendResultVO.FriendVO.class ;
			}
			else if("newDeviceLogin".equals(mehtordName)){
				Clazz = OnePointPushResult.class ;
			}
			else {
				Clazz = PushResult.class ;
			}
		} catch (JSONException e) {
			// Malformed JSON still yields a class, so getMessageObject never passes null to Gson
			// as the target type.
			Clazz = PushResult.class ;
			LxLog.e("getJsonClass",e.getMessage());
		}
		
		return Clazz ;
	}

	private String getMessageJson(Message message) {
		String jsonResult = "" ;
		// The whole packet is serialised again with toXML and scanned, so the messageJson element
		// is found wherever it sits in the stanza.
		String xml = message.toXML();
		if(TextUtils.isEmpty(xml)){
			return jsonResult ;
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType==XmlPullParser.START_TAG){
					// Only text that directly follows a messageJson start tag is taken; an empty
					// element makes next() return END_TAG, and nothing is taken. If several
					// messageJson elements occur, the last one wins.
					if ("messageJson".equals(xpp.getName())){
						if(xpp.next() == XmlPullParser.TEXT){
						   	jsonResult = xpp.getText();
						}
					}	
				}
			    eventType = xpp.next();
			}
		} catch (Exception e) {
			// On any parse error the method returns whatever it found before the error, which is
			// usually "".
			LxLog.e("AlreRexMessageListener", message.toString());	
		}
		return jsonResult ;
	}
	/**
	 * 判断是否是好友，如果不是好友，从消息中取出此陌生人的昵称并保存在数据库中
	 * @param content 接收到的内容
	 * @param userId 陌生人的Id
	 * @param xmppDomain XMPP域名
	 * @return 一段整理好了的只有用户发送的内容字符串
	 */
	private String isFriend(String content,String userId,String xmppDomain){
		//判断发送方是否为好友关系
		if(content.contains("[thehead]")&&content.contains("[stranger")){
			// Reached only when the content carries both the "[thehead]" and "[stranger" markers.
			// The sender is then saved as a friend row holding only id, nickname and domain.
			FriendDao dao = (FriendDao) DaoFactory.createInstance(AlrerexApplication.mContext, DaoFactory.DaoType.FRIEND_DAO);
			FriendResultVO.FriendVO someoneVO =new  FriendResultVO.FriendVO();
			someoneVO.setUserid(userId);
			// The nickname is the second piece produced by splitting, on "][", the text that
			// follows the first "thehead".
			String nickName = content.split("thehead")[1].split("\\]\\[")[1];
			someoneVO.setNickname(nickName);
			someoneVO.setXmppDomain(xmppDomain);
			dao.addFriend(someoneVO);
			//设置用户真正发送的内容
			content = content.split("\\:\\[thehead\\]")[0];
		}
		// Returns the content unchanged when the markers are absent. Otherwise only the part
		// before ":[thehead]" is returned, and that part is stored and displayed.
		return content;
	}
	
	/** 
	 * 收到消息的时间戳 
	 */
	long date  = 0;
	/**
	 * 解析聊天消息
	 */
	synchronized void parseChat(Message message){
		// Defaults to the arrival time. It is replaced below by the delay stamp when the server
		// held the packet while the user was offline.
		date = System.currentTimeMillis();
		//获取离线消息的时间戳
		Collection<PacketExtension> list = message.getExtensions();
		if (list.size() > 0) {// 判断是否有扩展节点
			for (Iterator<PacketExtension> iterator = list.iterator(); iterator
					.hasNext();) {
				// 依次查找扩展节点，只处理第一个离线消息标识
				PacketExtension packetExtension = iterator.next();

				String name = packetExtension.getElementName();
				LxLog.d("processMessage", "list name :" + name);
				// Only the first "delay" extension is used: other extensions are skipped, and the
				// loop breaks after the first delay even if its stamp failed to parse.
				if (!"delay".equals(name)) {// delay为离线消息的标识
					continue;
				}
				String xml = packetExtension.toXML();
				StringReader read = new StringReader(xml);

				InputSource source = new InputSource(read);
				// 创建一个新的JDOMparser
				SAXBuilder builder = new SAXBuilder();
				// 通过输入源构造一个Document
				try {
					Document doc = builder.build(source);
					// 取的根元素
					Element root = doc.getRootElement(); 
					// The stamp attribute is converted by TimeRender. If building the document
					// throws first, date keeps the arrival time.
					String strId = root.getAttributeValue("stamp");
					LxLog.d("PIC", "0--->"+strId);
					date = TimeRender.getTimestamp(strId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		//取出发送方ID
		String friendId = message.getFrom().split("@")[0];
		//获取接收的到的消息
		body = message.getBody();
		// A chat packet without a typed body (a typing state, for one) carries no message.
		if (body == null || body.length() < 14) {
			return;
		}
		//分别取出消息类型和内容
		type = body.substring(0,14);
		// The body has the form "<14-char type><Base64 payload>". For example, "imag_message::"
		// followed by encoded text splits into the type "imag_message::" and the encoded rest.
		content = body.substring(14);
		//base64取出的内容，如果是纯文本聊天类型，直接显示，如果是文件类型，为远程服务器上的地址
		content = new String(Base64.decode(content.getBytes(), Base64.DEFAULT));
		LxLog.d("MessageListener","Listener---->type:"+type+",content:"+content+",set userId:"+friendId);
		// The domain passed on is the part after "@" in the sender JID.
		content = isFriend(content,friendId,message.getFrom().split("@")[1]);
		//封装消息输入体
		MsgItem item = new MsgItem();
		item.setUserId(friendId);
		item.setRoomId("0");
		item.setRoomName("0");
		item.setSentState(1);
		item.setContent(content);
		// For video messages, getType also starts the video download as a side effect, before the
		// generic resource download below.
		MsgType insertType = getType(type,content,friendId);
		//将消息中的资源进行下载，记录到本地
		XMPPUtil.downloadChatResourceDirect(insertType, content);
		
		// A message from the friend whose chat is open (NewSingleChatActivity.FRIENDID) is stored
		// as read. Other messages bump the unread counter, although that counter is rebuilt from
		// the database further down.
		if(friendId.equals(NewSingleChatActivity.FRIENDID))
			item.setRead(true);
		else{
			item.setRead(false);
			mUnreadMsgTotalCount += 1;
		}
		
		//获取到会话ID号
		ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(AlrerexApplication.mContext, DaoFactory.DaoType.CHAT_RECORD_DAO);
		long conversationid = recordDao.getConversationIdByFriendId(friendId);
		LxLog.d("MessageListener","Listener----insertCharRecord before---->conversationid:"+conversationid);
		item.setConversionId(conversationid);
		//获取到消息人的名称
		FriendDao friendDao = (FriendDao) DaoFactory.createInstance(AlrerexApplication.mContext, DaoFactory.DaoType.FRIEND_DAO);
		try {
			//本地没有好友数据时从服务器获取
			if(friendDao.getFriends().size() <= 0){
				AddFriendUtil.requestFriDateFromServer(AlrerexApplication.mContext, null);
			}
			FriendResultVO.FriendVO friend = friendDao.getFriendInfo(friendId);
			// A sender not stored yet is named by his id, so his message is still kept.
			friendName = friend != null ? friend.getNickname() : friendId;
		} catch (NullPointerException e) {
			e.printStackTrace();
			// A NullPointerException on the DAO path drops the message: nothing is stored,
			// broadcast or notified.
			return;
		}
			
		LxLog.d("PopupWindow", "push name:"+friendName);
		item.setUserName(friendName);
		item.setType(insertType);
		item.setRecipienttUId(friendId);
		item.setDate(String.valueOf(date));
		//如果是音频或者是视频消息，默认不读 一开始就是未读（黄点）状态
		if(insertType == MsgType.AUDIO || insertType == MsgType.VIDEO)
			item.setRead(false);
		// Audio and video are forced to unread even in the open chat, and the record is then
		// inserted under its conversation id.
		recordDao.insertCharRecord(item);
		
		//将聊天信息发给聊天界面
		if(friendId.equals(NewSingleChatActivity.FRIENDID))
		{
			//发送广播消息通知聊天界面更新UI
			Intent intent = new Intent("xmpp.qxun.org.in");
			// Only the open chat receives the item directly, by broadcast; other screens read it
			// from the database.
			intent.putExtra("msg_item_key", item);
			AlrerexApplication.mContext.sendBroadcast(intent);
		}
		ArrayList<Conversation> sessions = new ArrayList<Conversation>();
		//获取到会话列表
		sessions = recordDao.getConversationsSummaryByUnreadMessage(-1);
		// Number of conversations returned by the unread query. showNotificaion2 uses it to choose
		// between summary text and single-sender text.
		mRealUnreadFriendCount = sessions.size();
		// The unread total is counted again from the stored conversations, so read ones drop out.
		mUnreadMsgTotalCount = 0;
		// The total is the sum of each conversation's count; conversations with 2 and 3 unread
		// messages give a total of 5.
		for (Conversation session : sessions) {
			mUnreadMsgTotalCount += session.getMsgCount();
		}
		LxLog.d("XMPPClient", "mRealUnreadFriendCount = " + mRealUnreadFriendCount);
		
		// This check uses NewSingleChatActivity.frienduserid, a different field from FRIENDID
		// (which set the read flag), to decide whether to show the notification.
		if(!NewSingleChatActivity.frienduserid.equals(friendId)){
			this.showNotificaion2(content, friendName, friendId, insertType);
		}

		xmppfinsh = true;
	}
	/**
	 * 取出消息类型
	 */
	private MsgType getType(String type,String content,String friendId){
		// Maps the 14-character prefix to a MsgType; for example, "card_message::" gives CARD. Any
		// unmatched prefix becomes TEXT.
		MsgType resulte = null;
		if(type.equals("chat_message::")){
			resulte = Conversation.MsgType.TEXT;
		}else if(type.equals("audi_message::")){// 说明是音频类型的
			resulte = Conversation.MsgType.AUDIO ;
		}else if(type.equals("imag_message::")){
			resulte = Conversation.MsgType.PICTURE;
		}else if(type.equals("vide_message::")){
			resulte = Conversation.MsgType.VIDEO;
			// The local file name is the last "/" segment of the payload, so "x/y/clip.mp4" is
			// saved as SDCARD_VIDEO_PATH + "/clip.mp4".
			String videoName = content.split("/")[content.split("/").length -1];
			String localVideoPath = GloableConfig.SDCARD_VIDEO_PATH+"/"+videoName;
			OSSPool.downloadObject(content, localVideoPath);
			// The remote object is deleted after the download call for every sender except id
			// "10000".
			if(!friendId.equals("10000")	)
				OSSPool.deleteObject(content);
		}else if(type.equals("card_message::")){
			resulte = Conversation.MsgType.CARD;
		}else if(type.equals("loca_message::")){
			resulte = Conversation.MsgType.LOCATION;
		}else{// an unknown type, from a newer client for one, is kept as text
			resulte = Conversation.MsgType.TEXT;
		}
		return resulte;
	}
	/**
	 * 取出消息正文
	 */
	private String getContent(String type,String content){
		String contentPath = content;
		if(type.equals("audi_message::")){// 说明是音频类型的
			String[] pathAndTime = content.split("\\|time:");
			String[] filenamearray = pathAndTime[0].split("\\/");
			String localPath = GloableConfig.SDCARD_RECORD_PATH+"/"+filenamearray[filenamearray.length-1];
			contentPath = localPath+"|time:"+pathAndTime[1];
		}else if(type.equals("imag_message::")){
			String pictureName = content.split("/")[content.split("/").length -1];
			contentPath = GloableConfig.SDCARD_PICTURE_PATH+"/"+pictureName;
		}else if(type.equals("vide_message::")){
			String videoName = content.split("/")[content.split("/").length -1];
			contentPath = GloableConfig.SDCARD_VIDEO_PATH+"/"+videoName;
		}
		return contentPath;
	}
	
	private void showNotificaion(String content,String friendName,String friendId,MsgType insertType) {
		// 更改提示
		
		switch (insertType) {
		case TEXT:
			content = AlrerexApplication.mContext.getResources().getString(R.string.xmpp_text_message);
			break;
		case AUDIO:
			content = AlrerexApplication.mContext.getResources().getString(R.string.xmpp_recording_message);
			break;
		case PICTURE:
			content = AlrerexApplication.mContext.getResources().getString(R.string.xmpp_picture_message);
			break;
		case VIDEO:
			content = AlrerexApplication.mContext.getResources().getString(R.string.xmpp_video_message);
			break;
		case LOCATION:
			content = AlrerexApplication.mContext.getResources().getString(R.string.xmpp_location_message);
			break;
		case CARD:
			content = AlrerexApplication.mContext.getResources().getString(R.string.xmpp_card_message);
			break;
		default:
			content = AlrerexApplication.mContext.getResources().getString(R.string.xmpp_text_message);
			break;
		}
		LxLog.d("XMPP", "----------->NotificationManager CONTENT: "+content);
		NotificationManager nm = (NotificationManager) AlrerexApplication.mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 打开新信息页面
		Intent intent = new Intent(AlrerexApplication.mContext, NewSingleChatActivity.class);
		intent.putExtra("fragment2userid", friendId);
		intent.putExtra("friendusername", friendName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		
		PendingIntent pendingIntent = PendingIntent.getActivity(AlrerexApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.icon = R.drawable.app_launcher;
		notification.setLatestEventInfo(AlrerexApplication.mContext, friendName+":", content,pendingIntent );
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults=Notification.DEFAULT_ALL;
		nm.notify(0, notification);
		LxLog.d("MessageListener","Notification---->START");
	}
	/**
	 * 显示新消息提醒
	 * @param content 消息内容,聊天消息为具体聊天内容
	 * @param friendName 消息发出者名称
	 * @param friendId 消息发出者Id
	 * @param insertType 消息类型
	 */
	private void showNotificaion2(String content, String friendName,String friendId, MsgType insertType) {
		// Builds one notification for the latest chat message, choosing its text and target screen
		// from the counters parseChat has just recalculated.
		String contentTitle = friendName;
		// 更改提示
		NotificationManager nm = (NotificationManager) AlrerexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		Resources res = AlrerexApplication.mContext.getResources();
		Notification notification = new Notification();
		notification.tickerText = res.getString(R.string.app_name);
		notification.icon = R.drawable.app_launcher;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The sound is the raw message_ring resource, addressed through an android.resource URI on
		// the app's own package.
		notification.sound = Uri.parse("android.resource://" + AlrerexApplication.mContext.getPackageName() + "/" + R.raw.message_ring);
		notification.when=System.currentTimeMillis();
		
		// More than one unread conversation gives a summary. For example, 2 conversations and 5
		// messages give "2 " + notification_firend_count + "5" + notification_message, with the
		// app name as title, and the notification opens MainActivtyGroup.
		if(mRealUnreadFriendCount > 1){
			LxLog.d("XMPPClient", "mUnreadMsgTotalCount = " + mUnreadMsgTotalCount);
			content = mRealUnreadFriendCount + " " + res.getString(R.string.notification_firend_count) + 
					mUnreadMsgTotalCount + res.getString(R.string.notification_message);
			contentTitle = res.getString(R.string.app_name);
			
			// 打开多消息页面
			intent.setClass(AlrerexApplication.mContext, MainActivtyGroup.class);
			LxLog.d("XMPPClient", "Enter MainActivtyGroup page");
		}else{
			// With one conversation, several unread messages show only the count. A single unread
			// message shows its own text for TEXT, or a type label otherwise.
			if(mUnreadMsgTotalCount > 1){
				LxLog.d("XMPPClient", "mUnreadMsgTotalCount = " + mUnreadMsgTotalCount);
				content = res.getString(R.string.notification_send) +  mUnreadMsgTotalCount + res.getString(R.string.notification_message);
			}else{
				switch (insertType) {
				case TEXT:
					break;
				case AUDIO:
					content = res.getString(R.string.xmpp_recording_message);
					break;
				case PICTURE:
					content = res.getString(R.string.xmpp_picture_message);
					break;
				case VIDEO:
					content = res.getString(R.string.xmpp_video_message);
					break;
				case LOCATION:
					content = res.getString(R.string.xmpp_location_message);
					break;
				case CARD:
					content = res.getString(R.string.xmpp_card_message);
					break;
				default:
					break;
				}
			}
				
			// 打开新信息页面
			intent.setClass(AlrerexApplication.mContext, NewSingleChatActivity.class);
			LxLog.d("XMPPClient", "Enter NewSingleChatActivity page");
		}
			
		LxLog.d("XMPP", "----------->NotificationManager CONTENT: " + content);
			
		// The sender extras are attached in both branches, so MainActivtyGroup also receives the
		// latest sender's id and name.
		intent.putExtra("fragment2userid", friendId);
		intent.putExtra("friendusername", friendName);
		intent.putExtra("isNotification", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with this message's.
		PendingIntent pendingIntent = PendingIntent.getActivity(AlrerexApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(AlrerexApplication.mContext, 
										contentTitle, 
										content,
										pendingIntent);
		// The fixed id 0 makes each new notification replace the previous one instead of stacking.
		nm.notify(0, notification);
		LxLog.d("MessageListener","Notification---->START");
	}
	private boolean xmppfinsh = true ;
	/**
	 * Unread message total across conversations. parseChat rebuilds it from the database, and
	 * showNotificaion2 reads it.
	 */
	private int mUnreadMsgTotalCount = 0 ;
	/**
	 * Count of conversations that have unread messages, refreshed in parseChat before each
	 * notification is built.
	 */
	private int mRealUnreadFriendCount = 0 ;

	/**
	 * 回执解析函数
	 * @param xmlDoc
	 */
	private void domParse(String xmlDoc) {
		StringReader read = new StringReader(xmlDoc);

		// 创建新的输入源SAX 解析器将使用 InputSource 对象来确定如何读取 XML 输入
		InputSource source = new InputSource(read);

		// 创建一个新的SAXBuilder
		SAXBuilder sb = new SAXBuilder();

		Document doc;

		try {
			// 通过输入源构造一个Document
			doc = sb.build(source);

			// 取的根元素
			Element root = doc.getRootElement();
			
			String strId = root.getAttributeValue("id");

			// 取根节点下的子节点
			 List<Element> jiedian = root.getChildren();
			 Element luckTalk = null ;
			 for(int i = 0 ; i < jiedian.size(); i++)
				 {
					 Element e = (Element) jiedian.get(i);
					 if("luckTalk".equals(e.getName())){
						 luckTalk = e ;
						 break ;
					 }
				 }
			 LxLog.d("XMPPSUCCESS", "luckTalk found: "+luckTalk);
			 if(luckTalk!=null){
				 jiedian = luckTalk.getChildren();
				 for(int i = 0 ; i < jiedian.size(); i++)
				 {
					 Element e = (Element) jiedian.get(i);
					 if("receipt".equals(e.getName())){
						 LxLog.d("XMPPSUCCESS", "receive id---->"+strId+","+e.getAttributeValue("flag"));
						 map.put(strId, "0");
						 broadcastChatReceipt(strId,true);
						 return;
					 }
				 }
			 }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void domParseDelay(Message message){
		Log.i("xmpp", "domParseJack:"+message.toXML());
		org.dom4j.Document document = null;
		try {
			document = DocumentHelper.parseText(message.toXML());
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		if(document!=null){
			org.dom4j.Element xtalkElement = document.getRootElement().element("luckTalk");
			if(xtalkElement==null){
				Log.i("xmpp", "xtalkElement:"+xtalkElement);
			}else{
				List<org.dom4j.Element> list = xtalkElement.elements();
				if(list.size()<1){
					Log.i("xmpp", "talk节点下无业务节点，不做处理");
				}else{
					org.dom4j.Element businessElement = list.get(0);
					if("receipt".equals(businessElement.getName())){
						//消息标识
						String strId = message.getPacketID();
						String flag = businessElement.attributeValue("flag");
						Log.d("xmpp", "receive id---->"+strId+","+flag);
						boolean success = "success".equals(flag);
						if(success){
							map.put(strId, "0");
						}else{
							map.put(strId, "1");
						}
						broadcastChatReceipt(strId,success);
					}
				}
			}
		}
	}
	
	/**
	 * Handles receipts for normal packets: the stanza is parsed with dom4j, and only the first
	 * child element of the root's luckTalk element is examined.
	 */
	private void domParseJack(Message message){
		org.dom4j.Document document = null;
		try {
			document = DocumentHelper.parseText(message.toXML());
		} catch (DocumentException e) {
			// On a parse error, document stays null and the packet is skipped here; parseNormal
			// still runs on it afterwards.
			Log.e("xmpp", e.getMessage());
		}
		if(document!=null){
			org.dom4j.Element xtalkElement = document.getRootElement().element("luckTalk");
			if(xtalkElement==null){
				Log.i("xmpp", "xtalkElement:"+xtalkElement);
			}else{
				List<org.dom4j.Element> list = xtalkElement.elements();
				if(list.size()<1){
					Log.i("xmpp", "talk节点下无业务节点，不做处理");
				}else{
					org.dom4j.Element businessElement = list.get(0);
					if("receipt".equals(businessElement.getName())){
						//消息标识
						String strId = message.getPacketID();
						String flag = businessElement.attributeValue("flag");
						Log.d("xmpp", "receive id---->"+strId+","+flag);
						// Any flag other than "success", including a missing one, counts as
						// failure and is stored as "1".
						boolean success = "success".equals(flag);
						if(success){
							map.put(strId, "0");
						}else{
							map.put(strId, "1");
						}
						broadcastChatReceipt(strId,success);
					}
				}
			}
		}
	}
	
	private void broadcastChatReceipt(String strId,boolean success){
		Context context = GloableConfig.getContext();
		Intent i = new Intent("xmpp.qxun.org.ACTION_RECV_RECEIPT");
		// strId must be a decimal long, because Long.parseLong throws NumberFormatException on
		// anything else, null included. Receivers get the id as a long extra alongside the boolean
		// success flag.
		i.putExtra("xmpp.qxun.org.EXTRA_MSG_ID", Long.parseLong(strId));
		i.putExtra("xmpp.qxun.org.EXTRA_SUCCESS_FLAG", success);
		context.sendBroadcast(i);
	}
	
}
