/*
 * Holds one saved message on the client: its ids, message type, sender and recipient uids, message
 * and collection times, text content, resource URL and local path, snapshots of the friend's name
 * and three avatar sizes, and flags for private space, sync and two backup targets. Two nested
 * enums, CollectionSource and DeleteStatus, turn stored integers back into constants by ordinal.
 * Every field is read and written through plain getters and setters that store values as given,
 * with no checks and no derived state.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.io.Serializable;

public class CollectionMessage implements Serializable {

    /**
     * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Starts at -1 rather than 0, and only setId changes it, so a record that never had setId
     * called reports -1.
     */
    private long id = -1;
    /**
     * localId, messageid, content, url, property and resLocalPath start as empty strings, so their
     * getters return "" rather than null until a setter stores null; msgUid, msgRecipientUid and
     * the friend snapshot fields start null.
     */
    private String localId = "";
    private String messageid = "";
    /**
     * Defaults to TEXT when no type is set.
     */
    private MsgType msgType = MsgType.TEXT;
    private String msgUid;
    private String msgRecipientUid;
    /**
     * msgTime and msgCollectionTime are raw longs with no unit or range check; both start at 0.
     */
    private long msgTime;
    private long msgCollectionTime;
    /**
     * Public as well as reached through getContent and setContent, so code can write it directly
     * and the setter adds no extra rule.
     */
    public String content = "";
    private String url = "";
    private String property = "";
    private String resLocalPath = "";
    private String friNameSnapshot;
    private String friSmallAvatarSnapshot;
    private String friMiddleAvatarSnapshot;
    private String friBigAvatarSnapshot;
    /**
     * All four flags start false; each changes only through its own setter, and nothing links one
     * flag to another.
     */
    private boolean isPrivateSpace = false;
    private boolean isSyned = false;
    private boolean isBackupResSucessToFS = false;
    private boolean isBackupResSucessToLocal = false;
    private CollectionSource collectionSource = CollectionSource.SINGLE_CHAT;
    private DeleteStatus deleteStatus = DeleteStatus.NORMAL_NO_DELETE;

    public DeleteStatus getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(DeleteStatus deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    /**
     * Stored as an integer by declaration position, so SINGLE_CHAT is 0 and CREATE is 4; inserting
     * or reordering constants changes what already stored integers decode to.
     */
    public enum CollectionSource {
        SINGLE_CHAT, CLUB, OTHER, CUMMUNITY, CREATE;
        /**
         * Overloads the implicit valueOf(String) and scans values() for a matching ordinal:
         * valueOf(3) returns CUMMUNITY, while valueOf(7) or valueOf(-1) finds no match and falls
         * back to OTHER.
         */
        public static CollectionSource valueOf(int status) {
            for (CollectionSource type : CollectionSource.values()) {
                if (type.ordinal() == status) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    public enum DeleteStatus {
        NORMAL_NO_DELETE, DELETE_SERVER_ERR;
        /**
         * Same ordinal lookup as CollectionSource: valueOf(1) gives DELETE_SERVER_ERR, while 0 or
         * any unmatched value such as 2 or -1 gives NORMAL_NO_DELETE.
         */
        public static DeleteStatus valueOf(int status) {
            for (DeleteStatus type : DeleteStatus.values()) {
                if (type.ordinal() == status) {
                    return type;
                }
            }
            return NORMAL_NO_DELETE;
        }
    }

    public CollectionSource getCollectionSource() {
        return collectionSource;
    }

    public void setCollectionSource(CollectionSource collectionSource) {
        this.collectionSource = collectionSource;
    }

    public boolean isSyned() {
        return isSyned;
    }

    public void setSyned(boolean isSyned) {
        this.isSyned = isSyned;
    }

    public boolean isBackupResSucessToFS() {
        return isBackupResSucessToFS;
    }

    public void setBackupResSucessToFS(boolean isBackupResSucessToFS) {
        this.isBackupResSucessToFS = isBackupResSucessToFS;
    }

    public boolean isBackupResSucessToLocal() {
        return isBackupResSucessToLocal;
    }

    public void setBackupResSucessToLocal(boolean isBackupResSucessToLocal) {
        this.isBackupResSucessToLocal = isBackupResSucessToLocal;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFriSmallAvatarSnapshot() {
        return friSmallAvatarSnapshot;
    }

    public void setFriSmallAvatarSnapshot(String friSmallAvatarSnapshot) {
        this.friSmallAvatarSnapshot = friSmallAvatarSnapshot;
    }

    public String getFriMiddleAvatarSnapshot() {
        return friMiddleAvatarSnapshot;
    }

    public void setFriMiddleAvatarSnapshot(String friMiddleAvatarSnapshot) {
        this.friMiddleAvatarSnapshot = friMiddleAvatarSnapshot;
    }

    public String getFriBigAvatarSnapshot() {
        return friBigAvatarSnapshot;
    }

    public void setFriBigAvatarSnapshot(String friBigAvatarSnapshot) {
        this.friBigAvatarSnapshot = friBigAvatarSnapshot;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }

    public String getMsgRecipientUid() {
        return msgRecipientUid;
    }

    public void setMsgRecipientUid(String msgRecipientUid) {
        this.msgRecipientUid = msgRecipientUid;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgCollectionTime() {
        return msgCollectionTime;
    }

    public void setMsgCollectionTime(long msgCollectionTime) {
        this.msgCollectionTime = msgCollectionTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getResLocalPath() {
        return resLocalPath;
    }

    public void setResLocalPath(String resLocalPath) {
        this.resLocalPath = resLocalPath;
    }

    public String getFriNameSnapshot() {
        return friNameSnapshot;
    }

    public void setFriNameSnapshot(String friNameSnapshot) {
        this.friNameSnapshot = friNameSnapshot;
    }

    public boolean isPrivateSpace() {
        return isPrivateSpace;
    }

    public void setPrivateSpace(boolean isPrivateSpace) {
        this.isPrivateSpace = isPrivateSpace;
    }

}
