/*
 * Builds and posts Android status-bar notifications for incoming one-to-one chat messages, club
 * messages, offline push payloads and friend requests, using the older Notification fields and
 * setLatestEventInfo. newMessageNotify and clubMessageNotify filter on user settings, foreground
 * or screen state and club flags, then hand off to private builders; showApsMessage and
 * showFriendRequestNotification post directly. Chat, club and offline notifications share one
 * notification id, so each replaces the one before it, while friend requests use their own id. The
 * chat, club and friend-request builders share the static NOTIFICATION_TIME throttle, and several
 * builders set GlobalVar.MAIN_TAB_POSITION before opening the main activity.
 */
package com.alrerex.mobile.dataprovider.xmpp.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.GroupMainActivity;
import com.alrerex.mobile.activity.LoginPrivateSpaceActivity;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.activity.RequestFriend;
import com.alrerex.mobile.activity.WhisperMainActivity;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneChatMessage;

public class VICMessageNotification {

	/**
	 * Time in milliseconds of the last throttled notification. Starting at 0 lets the first check
	 * pass, because currentTimeMillis is far above the gap.
	 */
	private static long NOTIFICATION_TIME = 0;
	/**
	 * Minimum gap in milliseconds between throttled notifications. For example, after a post at
	 * t=10000 a request at 14999 is dropped (4999 < 5000), and one at 15000 is posted.
	 */
	private static long NOTIFICATION_TIME_GAP = 5000;
	
	/**
	 * NotificationManager.notify with an id already showing replaces that notification, so a new
	 * chat, club or offline notification overwrites the current one.
	 */
	public static int GROUP_OFFLINE_NOTIFICATION_ID  = 4;
	public static int REQUEST_FRIEND_NOTIFICATION_ID = 5;
	/**
	 * Read once when the class loads, so Application.getContext() must already return a context by
	 * then. Only showApsMessage uses this field; the other builders fetch their own local
	 * Resources.
	 */
	public static Resources res = Application.getContext().getResources();
	
	/**
	 * In this method isScreenOn holds the app-foreground result from isAppForground, not the
	 * screen state.
	 */
	public static void newMessageNotify(Conversation.MsgItem msgItem) {
		boolean isChatting = VICMessageUtil.isChattingWithFriend(msgItem.getUserId());
		boolean isScreenOn = AppInfoUtil.isAppForground(Application.getContext());
		
		boolean isShowNotification  = UserInfoUtil.getReceiveMessageNotice(Application.getContext());
		boolean isNotifyWhenSleep   = AppInfoUtil.isNotifyWhenSleep(Application.getContext());
		
		// The middle test reduces to !(isChatting && isScreenOn), so it suppresses only when this
		// friend's chat is open and the app is in the foreground. For example, chatting=true and
		// foreground=false still notifies. Both the receive-message and notify-when-sleep settings
		// must also be on.
		if(isShowNotification && (((isChatting && !isScreenOn) || !isChatting)) && isNotifyWhenSleep){
			showNotificaion(msgItem.getUserName(), msgItem.getUserId(), msgItem.getType());
		}
		
	}
	
	/**
	 * Posts a generic offline-message notification from a JSON payload carried in the text of a
	 * chat message. It throws JSONException when the text after the first brace is not a valid
	 * JSON object, and it skips the throttle.
	 */
	public static void showApsMessage(LinphoneChatMessage message ) throws JSONException {
		if (null != message) {
			String content = message.getText();
			
			if (!TextUtils.isEmpty(content)) {
				// Drops any prefix before the first '{'; for example, x{"type":"chat"} becomes
				// {"type":"chat"}. Text that contains no '{' makes indexOf return -1, and
				// substring(-1) then throws StringIndexOutOfBoundsException.
				content = content.substring(content.indexOf("{"));
				LxLog.e("message", content);
						
				NotificationManager nm = (NotificationManager) Application.getContext().getSystemService(
					Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent();

				JSONObject jsonObject = new JSONObject(content);
				// optString returns an empty string when "type" is missing, so neither branch
				// matches and MAIN_TAB_POSITION keeps its earlier value.
				String type = jsonObject.optString("type");
				if(type.equals("chat")){
					GlobalVar.MAIN_TAB_POSITION = 0;
				}else if(type.equals("club")){
					GlobalVar.MAIN_TAB_POSITION = 1;
				}
				String contentText = res.getString(R.string.offline_message_notification);
				intent.setClass(Application.getContext(), WhisperMainActivity.class); 
				
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// CLEAR_TOP brings back an existing instance of the target and removes the
				// activities above it. NEW_TASK is needed because the activity is started from the
				// application context, not from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				// With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent for the
				// same activity is reused and its extras are replaced with this intent's extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(Application.getContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = new Notification();
				notification.defaults |= Notification.DEFAULT_LIGHTS
						| Notification.DEFAULT_VIBRATE;
				notification.tickerText = res.getString(R.string.app_name);
				
				notification.icon = R.drawable.app_launcher;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				
				notification.sound = Uri.parse("android.resource://"
						+ Application.getContext().getPackageName() + "/2131099655");
				notification.when = System.currentTimeMillis();
				
				String contentTitle = res.getString(R.string.app_name);
				
				notification.setLatestEventInfo(Application.getContext(), contentTitle, contentText,
					pendingIntent);
				
				// Uses the shared id, so this replaces any chat or club notification that is
				// showing.
				nm.notify(GROUP_OFFLINE_NOTIFICATION_ID, notification);
				
			}
			
		}
		
	}
	
	/**
	 * Checks run in this order: null message or club, closed club or notifications turned off,
	 * excluded actions, the user's own message, then settings and chat state. Offline messages
	 * never notify. getIsClosed, getIsnotication and messageAction must be non-null, or the equals
	 * calls throw NullPointerException.
	 */
	public static void clubMessageNotify(ClubMessage clubMessage,String fromjid, String messageAction) {
		if(clubMessage != null) {
			Club club = clubMessage.getClub();
			if(club != null){
				// Unlike newMessageNotify, this method uses the real screen state rather than
				// app-foreground state.
				boolean isScreenOn = AppInfoUtil.isScreenOn(Application.getContext());	
				boolean isChatting = ClubMessageUtil.isChattingInClub(String.valueOf(club.getHostId()));
				
				boolean isShowNotification  = UserInfoUtil.getReceiveMessageNotice(Application.getContext());
				boolean isNotifyWhenSleep   = AppInfoUtil.isNotifyWhenSleep(Application.getContext());
				
				// onLines holds isOfflineMessage(), so true means the message is offline, and such
				// messages are skipped further down.
				boolean onLines = clubMessage.isOfflineMessage();
				String action = messageAction;
				
				String isClosed = club.getIsClosed();
				String msgAuthor = clubMessage.getAuthorId();
				
				String isNotication = club.getIsnotication();
				
				// A club closed with "1", or with its notification setting "0", is silent whatever
				// the user's global settings are.
				if(isClosed.equals("1") || isNotication.equals("0")){
					return;
				}
				if(action.equals("notification") || action.equals("comment") || action.equals("praise")){
					return;
				}
				if(!TextUtils.isEmpty(fromjid)){
					// A sender jid whose local part equals the current user's id is treated as the
					// user's own message and never notifies.
					if(fromjid.split("@")[0].equals(UserInfoUtil.getUserId(Application.getContext()))){
						return;
					}
				}
				// Same rule as in newMessageNotify: notify unless the user is in this club's chat
				// while the screen is on.
				if(isShowNotification && (((isChatting && !isScreenOn) || !isChatting)) && isNotifyWhenSleep){
					
					if(!onLines){
						showNotification(clubMessage);
					}
					
				}
			}
		}
	}
	
	/**
	 * Posts the club notification, throttled. The tapped activity depends on how many clubs have
	 * new messages and on the club's closed flag.
	 */
	private static void showNotification(ClubMessage clubMessage){
		if(System.currentTimeMillis() -NOTIFICATION_TIME < NOTIFICATION_TIME_GAP){
			return;
		}
		NOTIFICATION_TIME = System.currentTimeMillis();
		
		Club club = clubMessage.getClub();
		NotificationManager nm = (NotificationManager) Application.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		Resources res = Application.getContext().getResources();
		Notification notification = new Notification();
		notification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		notification.tickerText = res.getString(R.string.app_name);
		notification.icon = R.drawable.app_launcher;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.sound = Uri.parse("android.resource://"
				+ Application.getContext().getPackageName() + "/2131099655");
		notification.when = System.currentTimeMillis();
		String action = clubMessage.getAction();
		String type = clubMessage.getType();
		
		String contentTitle = res.getString(R.string.app_name);
		String content = "";
		String userName = ClubMessageUtil.getUserName(clubMessage.getFromjid(), Application.getContext());
		// Keeps the part before '@'; a jid with no '@' stays whole.
		String fromjid = clubMessage.getFromjid().split("@")[0];
		// For "msg" actions the label depends on the message type; a type not listed leaves
		// content empty.
		if(action.equals("msg")){
			if(type.equals("text")){
				content += res.getString(R.string.xmpp_text_message);
			}else if(type.equals("image")){
				content += res.getString(R.string.xmpp_picture_message);
			}else if(type.equals("image")){
				content += res.getString(R.string.xmpp_picture_message);
			}else if(type.equals("textImage")){
				content += res.getString(R.string.xmpp_picture_message);
			}else if(type.equals("audio")){
				content += res.getString(R.string.xmpp_recording_message);
			}else if(type.equals("sticker")){
				content += res.getString(R.string.notification_group_sticker);
			}else if(type.equals("location")){
				content += res.getString(R.string.xmpp_location_message);
			}else if(type.equals("location")){
				content += res.getString(R.string.xmpp_location_message);
			}
		}else if(action.equals("sysmsg")){
			content = ClubMessageUtil.getSystemMessageContext(clubMessage,club,Application.getContext());
		}else if(action.equals("comment")){
			// Comment and praise texts are prefixed with the sender's name and left empty when the
			// sender is the current user.
			if(!UserInfoUtil.getUserId(Application.getContext()).equals(fromjid)){
				content += userName + res.getString(R.string.notification_group_comment);
			}
		}else if(action.equals("praise")){
			if(!UserInfoUtil.getUserId(Application.getContext()).equals(fromjid)){
				content += userName + res.getString(R.string.notification_group_praise);
			}
		}
		if(action.equals("sysmsg")){
		}
		// With more than one club holding new messages, or a closed club, the notification opens
		// the main screen. Otherwise it opens the club directly; for example, one open club with
		// host id 42 goes to GroupMainActivity with clubId "42".
		if(ClubMessageUtil.getNewMessageClubCount() > 1){
			intent.setClass(Application.getContext(), WhisperMainActivity.class); 
		}else if("1".equals(club.getIsClosed())){
			intent.setClass(Application.getContext(), WhisperMainActivity.class); 
		}else{
			intent.setClass(Application.getContext(), GroupMainActivity.class); 
			intent.putExtra("clubId", String.valueOf(club.getHostId()));
		}
		// Set to 1 whichever activity is chosen above.
		GlobalVar.MAIN_TAB_POSITION = 1;
		// Logs the per-action text built above together with the club's host id.
		LxLog.d("showNotification", content+"-->"+club.getHostId());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(Application.getContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		content = res.getString(R.string.offline_message_notification);
		
		notification.setLatestEventInfo(Application.getContext(), contentTitle, content,
				pendingIntent);
		
		nm.notify(GROUP_OFFLINE_NOTIFICATION_ID, notification);
	}
	
	/**
	 * Posts the one-to-one chat notification, throttled. Unread totals come from the chat-record
	 * store and decide between a summary across friends and a notification for a single friend.
	 */
	private static void showNotificaion(String friendName, String friendId, MsgType insertType){
		if(System.currentTimeMillis() -NOTIFICATION_TIME < NOTIFICATION_TIME_GAP){
			return;
		}
		NOTIFICATION_TIME = System.currentTimeMillis();
		
		NotificationManager nm = (NotificationManager) Application.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		Resources res = Application.getContext().getResources();
		Notification notification = new Notification();
		notification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		notification.tickerText = res.getString(R.string.app_name);
		notification.icon = R.drawable.app_launcher;
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notification.sound = Uri.parse("android.resource://"
				+ Application.getContext().getPackageName() + "/2131099655");
		notification.when = System.currentTimeMillis();
		notification.ledARGB = 0xFF00FF00;
		String contentText ="";
		String contentTitle = "";
		int nSize = 0;
		int mRealUnreadFriendCount = 0;
		
		FriendResultVO.FriendVO  friend = AddFriendUtil.getFriendInfoFromUid(friendId);
                    	
        // Marks the new-message indicator for private friends through PrivateSettingUtils before
        // any text is built.
        if( PrivateSettingUtils.isFrdPrivate(friend) ) {
			PrivateSettingUtils.setNewMsgIvVisible(true);
		}
        
        ChatRecordDao recordDao =(ChatRecordDao) DaoFactory.createInstance(Application.getContext(),DaoFactory.DaoType.CHAT_RECORD_DAO);
		List<Conversation> tempConversations = new ArrayList<Conversation>();
		// The empty list created above is replaced by this query result. Each entry is one
		// conversation with unread messages.
		tempConversations = recordDao.getConversationsSummaryByUnreadMessage(-1L);
        
		for (Conversation conversations : tempConversations){
	          nSize += conversations.getMsgCount();
		}
		// For example, two conversations with 3 and 2 unread give mRealUnreadFriendCount=2 and
		// nSize=5, which selects the summary branch.
		mRealUnreadFriendCount = tempConversations.size();

		
		LxLog.d("XMPPClient", "mRealUnreadFriendCount = " + mRealUnreadFriendCount);
		
        if (mRealUnreadFriendCount > 1) {
        	LxLog.d("XMPPClient", "mUnreadMsgTotalCount = " + nSize);
            contentText = mRealUnreadFriendCount + " "+res.getString(R.string.notification_firend_count) + nSize + res.getString(R.string.notification_message);
            contentTitle = res.getString(R.string.app_name);
            // If every known recipient is a private friend, the tap goes to the private-space
            // login instead of the main screen.
            if(isAllPrivateFriend(tempConversations) == true) {
            	intent.setClass(Application.getContext(), LoginPrivateSpaceActivity.class);
            } else {
            	intent.setClass(Application.getContext(), WhisperMainActivity.class);
            	GlobalVar.MAIN_TAB_POSITION = 0;
            }
            
            LxLog.d("XMPPClient", "Enter MainActivtyGroup page");
		}else{
			// Covers zero or one unread conversation; friend must be non-null here, or
			// getPrivatefriend throws NullPointerException.
			if (0 < friend.getPrivatefriend()) {
				contentTitle = res.getString(R.string.app_name);
				intent.setClass(Application.getContext(), LoginPrivateSpaceActivity.class);
			} else {
				contentTitle = friend.getNickname();
				intent.setClass(Application.getContext(), NewSingleChatActivity.class);
			}
			
			// With several unread messages, for example nSize=3, the text reports the count;
			// otherwise it names the message type, and a type not listed leaves the text empty.
			if (nSize > 1) {
				LxLog.d("XMPPClient", "mUnreadMsgTotalCount = " + nSize);
				contentText = res.getString(R.string.notification_send) + nSize
						+ res.getString(R.string.notification_message);
			} else {
				switch (insertType) {
				case TEXT:
					contentText = res.getString(R.string.xmpp_text_message);
					break;
				case AUDIO:
					contentText = res.getString(R.string.xmpp_recording_message);
					break;
				case PICTURE:
					contentText = res.getString(R.string.xmpp_picture_message);
					break;
				case VIDEO:
					contentText = res.getString(R.string.xmpp_video_message);
					break;
				case LOCATION:
					contentText = res.getString(R.string.xmpp_location_message);
					break;
				case CARD:
					contentText = res.getString(R.string.xmpp_card_message);
					break;

				default:
					break;
				}
			}
			LxLog.d("XMPPClient", "Enter NewSingleChatActivity page");
		}
        
        LxLog.d("XMPP", "----------->NotificationManager CONTENT: "+contentText);
        
        // These extras are attached whichever activity was chosen, including the summary targets.
        intent.putExtra("fragment2userid", friendId);
        intent.putExtra("friendusername", friendName);
		intent.putExtra("isNotification", true);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(Application.getContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		// When message details are hidden, the title becomes the app name.
		boolean isShowMsgDetail = UserInfoUtil.isShowMessageDetail(Application.getContext());
		if(!isShowMsgDetail){
			contentTitle = res.getString(R.string.app_name);
			contentText  = res.getString(R.string.msg_new_msg);
		}
		// The displayed body is always the offline-message string; only the title chosen above
		// changes with the branch.
		contentText = res.getString(R.string.offline_message_notification);
		
		notification.setLatestEventInfo(Application.getContext(), contentTitle, contentText,
				pendingIntent);
		
		nm.notify(GROUP_OFFLINE_NOTIFICATION_ID, notification);
		LxLog.d("MessageListener", "Notification---->START");
		
	}
	
	/**
	 * Posts a friend-request notification that opens RequestFriend. It uses its own id, so it does
	 * not replace a chat notification, but it shares the throttle: a request within five seconds
	 * of a chat or club notification is dropped.
	 */
	public static void showFriendRequestNotification(){
		if(System.currentTimeMillis() -NOTIFICATION_TIME < NOTIFICATION_TIME_GAP){
			return;
		}
		NOTIFICATION_TIME = System.currentTimeMillis();
		
		NotificationManager nm = (NotificationManager) Application.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		Resources res = Application.getContext().getResources();
		Notification notification = new Notification();
		notification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		notification.tickerText = res.getString(R.string.app_name);
		notification.icon = R.drawable.app_launcher;
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notification.sound = Uri.parse("android.resource://"
				+ Application.getContext().getPackageName() + "/2131099655");
		notification.when = System.currentTimeMillis();
		notification.ledARGB = 0xFF00FF00;
		String contentText ="";
		String contentTitle = "";
		contentTitle = res.getString(R.string.app_name);
		contentText = res.getString(R.string.msg_friend_request);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(Application.getContext(),  RequestFriend.class); 
		intent.putExtra("which", "recommond");
		PendingIntent pendingIntent = PendingIntent.getActivity(Application.getContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(Application.getContext(), contentTitle, contentText,
				pendingIntent);
		
		nm.notify(REQUEST_FRIEND_NOTIFICATION_ID , notification);
	}
	
	/**
	 * Returns true unless some conversation's recipient is a known friend who is not private. An
	 * empty list returns true, and once the result is false it stays false because of the &&
	 * guard. For example, private, unknown and non-private recipients give false.
	 */
	private static boolean isAllPrivateFriend(List<Conversation> tempConversations){
		boolean isAllPrivateFriend = true;
		for(Conversation conversation : tempConversations){
			String uid = conversation.getRecipentUid();
			FriendResultVO.FriendVO thisFriend = DaoFactory.getFriendDao().getFriendInfo(uid);
			// Recipients with no friend record are skipped and do not change the result.
			if(thisFriend!=null){
				if(isAllPrivateFriend==true && thisFriend.getPrivatefriend()>0 ){
					//继续
					isAllPrivateFriend = true;
				}else {
					//如果只要有一个非私友，就不是全私友消息
					isAllPrivateFriend = false;
				}
				
			}
			
		}
		return isAllPrivateFriend;
	}
}
