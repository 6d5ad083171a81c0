/*
 * Models one chat conversation: its id, recipient uid, message count, date and snippet strings,
 * read flag, status string, friend model, current message type and the list of MsgItem messages it
 * holds. MsgItem is the per-message record, with sending and receiving states, read flags,
 * resource url and path, upload and total counters, and a package id created on first read through
 * VICMessageUtil.nextPackageId. Some MsgItem setters ignore the literal string "null", and
 * getMsgState reports an empty state as NORMAL.
 */
package com.alrerex.mobile.dataprovider.entity;

import android.text.TextUtils;

import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public enum ConversationType implements Serializable {
        NORMAL, PRIVATE;
    }

    /**
     * Starts as an empty ArrayList; setMsgItems replaces the reference without copying, and
     * msgCount is a separate field that is not kept equal to this list's size.
     */
    private List<MsgItem> msgItems = new ArrayList<MsgItem>();
    /**
     * Every public field here also has a getter and setter with no added logic, so direct writes
     * and setter calls have the same effect.
     */
    public String recipentUid;

    public long conversationId;
    public int msgCount;
    public String date;
    public boolean readStatus; // unread: false, read : true
    public String snippet;
    private String msgStatus;
    private FriendResultVO.FriendVO friendModel;
    public MsgType currentMsgType;

    public List<MsgItem> getMsgItems() {
        return msgItems;
    }

    public void setMsgItems(List<MsgItem> msgItems) {
        this.msgItems = msgItems;
    }

    public String getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(String msgStatus) {
        this.msgStatus = msgStatus;
    }

    public FriendResultVO.FriendVO getFriendModel() {
        return friendModel;
    }

    public void setFriendModel(FriendResultVO.FriendVO friendModel) {
        this.friendModel = friendModel;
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

    /**
     * Per-message record kept Serializable; the fixed serialVersionUID must stay 1 for previously
     * serialized items to load.
     */
    public static class MsgItem implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * Values for sentState; sentState itself starts at 0, which equals SENT_STATE_FAILED until
         * a setter changes it.
         */
        public static final int SENT_STATE_FAILED = 0;
        public static final int SENT_STATE_SUCCESS = 1;
        public static final int SENT_STATE_PENDING = 2;
        /**
         * String values for msgState, which starts as NORMAL ("0").
         */
        public static final String BURN_AFFTER_READING = "1";
        public static final String NORMAL = "0";
        /**
         * msgItemId and conversionId both start at -1 rather than 0 until set.
         */
        public long msgItemId = -1;
        public String userId;
        public String userName;
        public String recipienttUId;
        public String roomId;
        public String roomName;
        public MsgType type;
        public String date;
        public String content = "";
        public boolean isRead;
        public long conversionId = -1;
        public int sentState;
        private boolean isIgnoreStatus = false;
        private boolean isFriendReadMYMsg = false;
        private boolean isReadFriendMsg = false;
        /**
         * receiveState starts at 1, while sentState starts at 0.
         */
        public int receiveState = 1;
        private String url = "";
        private String property = "";
        private String resLocalPath = "";
        private String packageId = "";
        private boolean isOfflineMsg = false;
        /**
         * upload and total are boxed Longs and stay null until set; nothing here relates the two
         * or bounds upload by total.
         */
        private Long upload;
        private Long total;
        private String msgState = NORMAL;

        /**
         * A null or empty state reads as NORMAL, so after setMsgState(null) or setMsgState("")
         * this returns "0"; any other string is returned as stored.
         */
        public String getMsgState() {
            return TextUtils.isEmpty(msgState) ? NORMAL : msgState;
        }

        public void setMsgState(String msgState) {
            this.msgState = msgState;
        }

        public boolean isOfflineMsg() {
            return isOfflineMsg;
        }

        public void setOfflineMsg(boolean isOfflineMsg) {
            this.isOfflineMsg = isOfflineMsg;
        }

        /**
         * Generates lazily. When packageId is null or empty, a new id from
         * VICMessageUtil.nextPackageId is stored and returned, so the first call fixes the id and
         * later calls return the same value. Passing an empty string or null to setPackageId makes
         * the next call generate a new one.
         */
        public String getPackageId() {
            if (TextUtils.isEmpty(packageId)) {
                this.packageId = VICMessageUtil.nextPackageId();
            }
            return packageId;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public boolean isFriendReadMyMsg() {
            return isFriendReadMYMsg;
        }

        public boolean isReadFriendMsg() {
            return isReadFriendMsg;
        }

        public void setReadFriendMsg(boolean isReadFriendMsg) {
            this.isReadFriendMsg = isReadFriendMsg;
        }

        /**
         * Despite its parameter name, this writes the friend-has-read-my-message flag returned by
         * isFriendReadMyMsg, not isReadFriendMsg.
         */
        public void setFriendReadMyMsg(boolean isReadFriendMsg) {
            this.isFriendReadMYMsg = isReadFriendMsg;
        }

        public String getResLocalPath() {
            return resLocalPath;
        }

        public void setResLocalPath(String resLocalPath) {
            this.resLocalPath = resLocalPath;
        }

        public String getProperty() {
            return property;
        }

        /**
         * Ignores the literal string "null", keeping the previous value ("" at first). A real null
         * reference is still stored, because "null".equals(null) is false.
         */
        public void setProperty(String property) {
            if (!"null".equals(property)) {
                this.property = property;
            }
        }

        public String getUrl() {
            return url;
        }

        /**
         * Same rule as setProperty: setUrl("null") leaves url unchanged, while setUrl(null) stores
         * null.
         */
        public void setUrl(String url) {
            if (!"null".equals(url)) {
                this.url = url;
            }
        }

        public boolean isIgnoreStatus() {
            return isIgnoreStatus;
        }

        public void setIgnoreStatus(boolean isIgnoreStatus) {
            this.isIgnoreStatus = isIgnoreStatus;
        }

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

        /**
         * Same filter: on a fresh item, content stays "" after setContent("null"), but
         * setContent(null) makes it null.
         */
        public void setContent(String content) {
            if (!"null".equals(content)) {
                this.content = content;
            }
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

        /**
         * Maps 0 to "Failed", 1 to "Success" and 2 to "Pending"; any other number, such as 3 or
         * -1, gives "N/a".
         */
        public static String sentStateToString(int state) {
            String result = "N/a";
            switch (state) {
                case SENT_STATE_FAILED:
                    result = "Failed";
                    break;

                case SENT_STATE_SUCCESS:
                    result = "Success";
                    break;

                case SENT_STATE_PENDING:
                    result = "Pending";
                    break;

                default:
                    break;
            }
            return result;
        }

        public int getReceiveState() {
            return receiveState;
        }

        public void setReceiveState(int receiveState) {
            this.receiveState = receiveState;
        }

        public Long getUpload() {
            return upload;
        }

        public void setUpload(Long upload) {
            this.upload = upload;
        }

        public Long getTotal() {
            return total;
        }

        public void setTotal(Long total) {
            this.total = total;
        }
    }
}
