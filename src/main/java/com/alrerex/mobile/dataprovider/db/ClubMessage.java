/*
 * Holds one CLUB_MESSAGE row as mostly string-typed fields, plus lazily loaded links to its club
 * and its comments. ClubMessageDao fills the stored fields through the full constructor or the
 * setters, and reads them back through the getters when it writes a row. The transient fields hold
 * the session, the DAO, and the cached club and comment list. getClub reloads whenever clubId
 * differs from the key it last resolved. getComment loads once, and only while the comment field
 * is null.
 */
package com.alrerex.mobile.dataprovider.db;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Club message row (a post, comment notice, praise or system notice), belonging to a Club through
 * clubId, with its ClubComment rows through their clubmsgId. The picture list, the offline flag
 * and the built system text are kept in memory only. Club, comments, delete and update need a
 * session attached through __setDaoSession. Screens pass it in Bundles; a copy made that way
 * carries no session and no resolved club or comments.
 */
public class ClubMessage implements Serializable {

    /**
     * Fixed so that a serialized copy still reads back after rebuilds, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key, column _id. It is null on a row not yet inserted, and the DAO fills it from the
     * new rowid after insert.
     */
    private Long id;
    private String messageId;
    /**
     * Foreign key that getClub compares with club__resolvedKey, so changing it is enough to make
     * the next getClub reload.
     */
    private Long clubId;
    private Long activityId;
    private String authorId;
    private String type;
    private String action;
    private String isSend;
    /** A new row is unread ("0") until marked "1"; the unread queries match IS_READ != '1'. */
    private String isRead = "0";
    private String isNotice;
    private String createTime;
    private String updateTime;
    private String fromjid;
    private String tojid;
    private String context;
    private String url;
    private String audioUrl;
    private String audioLocalUrl;
    private String stickerUrl;
    private String middlePic;
    private String smallAvatar;
    private String call;
    private String allowComment;
    private String isDeleted;
    private String isOtherReceived;
    /** Counted up and down as numbers by the praise and comment copies; a new post has none. */
    private String comment_count = "0";
    private String praise_count = "0";
    /**
     * Text flag that starts at "0" like the counters above, so a new row binds "0" rather than
     * NULL.
     */
    private String is_praised = "0";
    private String power;

    /** Pictures of the post, as the list shows them. */
    private transient ArrayList<ClubPicMessage> picList;

    /** Set for a message that arrived while the user was offline. */
    private transient boolean offlineMessage;

    /** The text built for a system notice, cached for the list. */
    private transient String systemContext;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ClubMessageDao myDao;

    /**
     * Club last loaded by getClub or given to setClub. It is valid only while club__resolvedKey
     * equals clubId.
     */
    private transient Club club;
    /**
     * The clubId value that club belongs to. While this is null, every getClub call goes to the
     * DAO.
     */
    private transient Long club__resolvedKey;

    /**
     * Comments of this row, loaded once by getComment. Null means not loaded yet.
     */
    private transient List<ClubComment> comment;

    /**
     * Leaves id null, so an insert through the DAO takes its key from the new rowid.
     */
    public ClubMessage() {
    }

    /**
     * Sets only the key; the remaining fields keep their declared defaults.
     */
    public ClubMessage(Long id) {
        this.id = id;
    }

    /**
     * Argument order is the column order 0 to 28 that ClubMessageDao.readEntity passes. A NULL
     * column arrives as null and replaces the "0" defaults of isRead and the counters.
     */
    public ClubMessage(Long id, String messageId, Long clubId, Long activityId, String authorId, String type, String action, String isSend, String isRead, String isNotice, String createTime, String updateTime, String fromjid, String tojid, String context, String url, String audioUrl, String audioLocalUrl, String stickerUrl, String middlePic, String smallAvatar, String call, String allowComment, String isDeleted, String isOtherReceived, String comment_count, String praise_count, String is_praised, String power) {
        this.id = id;
        this.messageId = messageId;
        this.clubId = clubId;
        this.activityId = activityId;
        this.authorId = authorId;
        this.type = type;
        this.action = action;
        this.isSend = isSend;
        this.isRead = isRead;
        this.isNotice = isNotice;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.fromjid = fromjid;
        this.tojid = tojid;
        this.context = context;
        this.url = url;
        this.audioUrl = audioUrl;
        this.audioLocalUrl = audioLocalUrl;
        this.stickerUrl = stickerUrl;
        this.middlePic = middlePic;
        this.smallAvatar = smallAvatar;
        this.call = call;
        this.allowComment = allowComment;
        this.isDeleted = isDeleted;
        this.isOtherReceived = isOtherReceived;
        this.comment_count = comment_count;
        this.praise_count = praise_count;
        this.is_praised = is_praised;
        this.power = power;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Stores the session that getClub and getComment use to reach other DAOs.
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete and update then throw DaoException.
        myDao = daoSession != null ? daoSession.getClubMessageDao() : null;
    }

    public Long getId() {
        return id;
    }

    /**
     * Does not clear the cached comment list, so comments loaded under the old id stay until the
     * field is reset.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Long getClubId() {
        return clubId;
    }

    /**
     * Leaves club untouched. The next getClub sees the key mismatch and reloads, for example
     * resolved for 5, then set to 7, loads club 7.
     */
    public void setClubId(Long clubId) {
        this.clubId = clubId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIsSend() {
        return isSend;
    }

    public void setIsSend(String isSend) {
        this.isSend = isSend;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getIsNotice() {
        return isNotice;
    }

    public void setIsNotice(String isNotice) {
        this.isNotice = isNotice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getFromjid() {
        return fromjid;
    }

    public void setFromjid(String fromjid) {
        this.fromjid = fromjid;
    }

    public String getTojid() {
        return tojid;
    }

    public void setTojid(String tojid) {
        this.tojid = tojid;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioLocalUrl() {
        return audioLocalUrl;
    }

    public void setAudioLocalUrl(String audioLocalUrl) {
        this.audioLocalUrl = audioLocalUrl;
    }

    public String getStickerUrl() {
        return stickerUrl;
    }

    public void setStickerUrl(String stickerUrl) {
        this.stickerUrl = stickerUrl;
    }

    public String getMiddlePic() {
        return middlePic;
    }

    public void setMiddlePic(String middlePic) {
        this.middlePic = middlePic;
    }

    public String getSmallAvatar() {
        return smallAvatar;
    }

    public void setSmallAvatar(String smallAvatar) {
        this.smallAvatar = smallAvatar;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getAllowComment() {
        return allowComment;
    }

    public void setAllowComment(String allowComment) {
        this.allowComment = allowComment;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getIsOtherReceived() {
        return isOtherReceived;
    }

    public void setIsOtherReceived(String isOtherReceived) {
        this.isOtherReceived = isOtherReceived;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    public String getIs_praised() {
        return is_praised;
    }

    public void setIs_praised(String is_praised) {
        this.is_praised = is_praised;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public ArrayList<ClubPicMessage> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<ClubPicMessage> picList) {
        this.picList = picList;
    }

    public boolean isOfflineMessage() {
        return offlineMessage;
    }

    public void setOfflineMessage(boolean offlineMessage) {
        this.offlineMessage = offlineMessage;
    }

    public String getSystemContext() {
        return systemContext;
    }

    public void setSystemContext(String systemContext) {
        this.systemContext = systemContext;
    }

    /** To-one relationship, resolved on first access. */
    public Club getClub() {
        Long __key = this.clubId;
        // Equality uses equals, so two boxed Longs with the same value count as resolved. A null
        // clubId never matches, because the first test catches a null resolved key.
        if (club__resolvedKey == null || !club__resolvedKey.equals(__key)) {
            // The session is needed only when a load is due; a club already resolved is returned
            // even after detaching.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ClubDao targetDao = daoSession.getClubDao();
            // The load runs outside the lock, so two threads may both load, and the last
            // assignment stays.
            Club clubNew = targetDao.load(__key);
            // Assigns the club and its key together, under the same lock setClub uses, so the pair
            // is not half updated by a concurrent setClub.
            synchronized (this) {
                club = clubNew;
                club__resolvedKey = __key;
            }
        }
        return club;
    }

    public void setClub(Club club) {
        synchronized (this) {
            this.club = club;
            // Taking the key from the given club keeps clubId and club consistent. A null club
            // clears the key, so the next getClub goes to the DAO again.
            clubId = club == null ? null : club.getId();
            // Marks the given club as resolved, so getClub returns it without a database load.
            club__resolvedKey = clubId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ClubComment> getComment() {
        // Loads only once; later calls return the same list, even if comment rows change in the
        // database.
        if (comment == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ClubCommentDao targetDao = daoSession.getClubCommentDao();
            // Looks up comments by this row's id, so the row needs its key before comments can be
            // found.
            List<ClubComment> commentNew = targetDao._queryClubMessage_Comment(id);
            synchronized (this) {
                // Checked again under the lock, so if another thread stored a list meanwhile, that
                // list is kept and all callers share one instance.
                if (comment == null) {
                    comment = commentNew;
                }
            }
        }
        return comment;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so the row must come from or be attached by its
        // DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes every stored field back by key; picList, offlineMessage and systemContext are not
        // written.
        myDao.update(this);
    }
}
