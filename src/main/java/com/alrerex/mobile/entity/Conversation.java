/*
 * Models a chat conversation for display: a list of message items, the friend it is with, and
 * summary fields such as count, date, snippet, read status and the type of the latest message.
 * MsgType maps stored integer codes to message kinds, and MsgItem is the serializable record of
 * one message with its sender, room, content and send and receive state. The list and friend are
 * only held here; nothing in this class keeps msgCount or snippet in step with the list.
 */
package com.alrerex.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Conversation {

	/**
	 * Starts as an empty list so getMsgItems returns a list rather than null unless setMsgItems
	 * passes null.
	 */
	private List<MsgItem> msgItems = new ArrayList<MsgItem>();
	private FriendResultVO.FriendVO friendModel;
	
	public List<MsgItem> getMsgItems() {
		return msgItems;
	}

	public void setMsgItems(List<MsgItem> msgItems) {
		this.msgItems = msgItems;
	}

	public FriendResultVO.FriendVO getFriendModel() {
		return friendModel;
	}

	public void setFriendModel(FriendResultVO.FriendVO friendModel) {
		this.friendModel = friendModel;
	}

	public static class MsgContent {

	}

	public static enum MsgType {
		TEXT(0), AUDIO(1), DIALED_CALL(2), RECEIVED_CALL(3), MISSED_CALL(4), PICTURE(
				5), VIDEO(6), LOCATION(7), CARD(8);

		/**
		 * mType holds the code given in each constant's declaration but valueOf does not read it;
		 * it repeats the codes in its switch, so a new constant needs an entry in both places.
		 */
		private final int mType;

		private MsgType(int type) {
			this.mType = type;
		}

		/**
		 * Converts a stored code back to a constant; any code outside 0 to 8, such as -1 or 9,
		 * falls back to TEXT instead of failing. This overloads Enum.valueOf(String), which still
		 * looks constants up by name.
		 */
		public static MsgType valueOf(int type) {
			switch (type) {
			case 0:
				return TEXT;
			case 1:
				return AUDIO;
			case 2:
				return DIALED_CALL;
			case 3:
				return RECEIVED_CALL;
			case 4:
				return MISSED_CALL;
			case 5:
				return PICTURE;
			case 6:
				return VIDEO;
			case 7:
				return LOCATION;
			case 8:
				return CARD;
			default:
				return TEXT;
			}
		}

	}
	
	public static class MsgItem implements Serializable {

		/**
		 * Defaults to -1 until an id is set; conversionId below follows the same default.
		 */
		public long msgItemId = -1;
		public String recipienttUId;
		/**
		 * The send states are plain ints 0 to 2; sentStateToString names them and returns N/a for
		 * any other value.
		 */
		public static final int SENT_STATE_FAILED = 0;
		public static final int SENT_STATE_SUCCESS = 1;
		public static final int SENT_STATE_PENDING = 2;

		public static String sentStateToString(int sentState) {
			String ret = "N/a";
			switch (sentState) {
			case SENT_STATE_FAILED:
				ret = "Failed";
				break;
			case SENT_STATE_PENDING:
				ret = "Pending";
				break;
			case SENT_STATE_SUCCESS:
				ret = "Success";
				break;
			}
			return ret;
		}

		public String userId;

		public String userName;

		public String roomId;

		public String roomName;

		public MsgType type;
		public String date;
		public String content;
		public boolean isRead;

		public long conversionId = -1;
		/**
		 * A new item's sentState is 0, the same value as SENT_STATE_FAILED, until it is set;
		 * receiveState defaults to 1.
		 */
		public int sentState;
		public int receiveState = 1; 
		
		public long getMsgItemId() {
			return msgItemId;
		}

		public String getRecipienttUId() {
			return recipienttUId;
		}

		public void setRecipienttUId(String recipienttUId) {
			this.recipienttUId = recipienttUId;
		}

		public void setMsgItemId(long msgItemId) {
			this.msgItemId = msgItemId;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getRoomId() {
			return roomId;
		}

		public void setRoomId(String roomId) {
			this.roomId = roomId;
		}

		public String getRoomName() {
			return roomName;
		}

		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		public MsgType getType() {
			return type;
		}

		public void setType(MsgType type) {
			this.type = type;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public boolean isRead() {
			return isRead;
		}

		public void setRead(boolean isRead) {
			this.isRead = isRead;
		}

		public int getSentState() {
			return sentState;
		}

		public void setSentState(int sentState) {
			this.sentState = sentState;
		}

		public long getConversionId() {
			return conversionId;
		}

		public void setConversionId(long conversionId) {
			this.conversionId = conversionId;
		}

		public int getReceiveState() {
			return receiveState;
		}

		public void setReceiveState(int receiveState) {
			this.receiveState = receiveState;
		}

		
	}

	/**
	 * These summary fields are public and also have accessors; both routes read and change the
	 * same value.
	 */
	public long conversationId;
	/**
	 * Null until set; nothing here derives it from the last item in msgItems.
	 */
	public MsgType currentMsgType;

	public int msgCount;
	public String date;
	public boolean readStatus;
	public String snippet;
	public String recipentUid;

	public static MsgContent builerMsgContentVO(String msgContent) {

		return new MsgContent();
	}
	
	public MsgType getCurrentMsgType() {
		return currentMsgType;
	}

	public void setCurrentMsgType(MsgType currentMsgType) {
		this.currentMsgType = currentMsgType;
	}

	public long getConversationId() {
		return conversationId;
	}

	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isReadStatus() {
		return readStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getRecipentUid() {
		return recipentUid;
	}

	public void setRecipentUid(String recipentUid) {
		this.recipentUid = recipentUid;
	}

}
