/*
 * Database entity for a club row: host, cover-image, flag and timestamp strings, plus a lazily
 * loaded list of the club's ClubMessage rows. An instance does no database work until
 * __setDaoSession attaches it. After that, getMessage queries through the session's
 * ClubMessageDao, and delete, update and refresh forward to ClubDao. Several flags are strings
 * with field-level defaults. The unread counter is outside the full constructor and toString.
 */
package com.alrerex.mobile.dataprovider.db;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Club {

    /**
     * 会员Id
     */
    private String ownusers;
    /**
     * xmpp服务器数据库id
     */
    private String confId;

    /**
     * The full constructor does not set this, so it stays 0 until setUnReadMessageCount is called.
     */
    private int unReadMessageCount = 0;

    private String hostJID;

    private String joinTime;

    private String modtifyTime;

    private String createTime;

    private String updateTime;

    /**
     * This "1" and the "0" defaults below hold only for objects built with the no-argument or
     * id-only constructor. The full constructor overwrites them with whatever it receives,
     * including null.
     */
    private String isnotication ="1";
    /**
     * 是否已关闭
     */
    private String isClosed = "0";

    private String permitInviteMember = "0";


    public String getShaPassword() {
        return shaPassword;
    }

    public void setShaPassword(String password) {
        this.shaPassword = password;
    }

    private String shaPassword;

    /**
     * 头像
     */
    private String coverSmaill;

    private String coverMiddle;

    private String coverBig;

    /**
     * getMessage passes this as the key when querying the club's messages.
     */
    private Long id;

    private Integer hostId;

    private String hostName;

    /**
     * count 群成员数
     */
    private transient String memberCount = "0";

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ClubDao myDao;

    /**
     * Null means not loaded yet. getMessage fills it, and resetMessage sets it back to null.
     */
    private List<ClubMessage> message;

    public Club() {
    }

    public Club(Long id) {
        this.id = id;
    }

    /**
     * Takes every column value except unReadMessageCount. Passing null leaves a flag null rather
     * than falling back to its "0" or "1" default.
     */
    public Club(Long id, Integer hostId, String hostName, String hostJID, String coverSmaill, String coverMiddle, String coverBig, String permitInviteMember, String isnotication, String ownusers, String isClosed, String createTime, String updateTime, String modtifyTime, String joinTime, String confId, String shaPassword, String memberCount) {
        this.id = id;
        this.hostId = hostId;
        this.hostName = hostName;
        this.hostJID = hostJID;
        this.coverSmaill = coverSmaill;
        this.coverMiddle = coverMiddle;
        this.coverBig = coverBig;
        this.permitInviteMember = permitInviteMember;
        this.isnotication = isnotication;
        this.ownusers = ownusers;
        this.isClosed = isClosed;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.modtifyTime = modtifyTime;
        this.joinTime = joinTime;
        this.confId = confId;
        this.shaPassword = shaPassword;
        this.memberCount = memberCount;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getClubDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getHostId() {
        return hostId;
    }

    public void setHostId(Integer hostId) {
        this.hostId = hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostJID() {
        return hostJID;
    }

    public void setHostJID(String hostJID) {
        this.hostJID = hostJID;
    }

    public String getCoverSmaill() {
        return coverSmaill;
    }

    public void setCoverSmaill(String coverSmaill) {
        this.coverSmaill = coverSmaill;
    }

    public String getCoverMiddle() {
        return coverMiddle;
    }

    public void setCoverMiddle(String coverMiddle) {
        this.coverMiddle = coverMiddle;
    }

    public String getCoverBig() {
        return coverBig;
    }

    public void setCoverBig(String coverBig) {
        this.coverBig = coverBig;
    }

    public String getPermitInviteMember() {
        return permitInviteMember;
    }

    public void setPermitInviteMember(String permitInviteMember) {
        this.permitInviteMember = permitInviteMember;
    }

    public String getIsnotication() {
        return isnotication;
    }

    public void setIsnotication(String isnotication) {
        this.isnotication = isnotication;
    }

    public String getOwnusers() {
        return ownusers;
    }

    public void setOwnusers(String ownusers) {
        this.ownusers = ownusers;
    }

    public String getIsClosed() {
        return isClosed;
    }

    public void setIsClosed(String isClosed) {
        this.isClosed = isClosed;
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

    public String getModtifyTime() {
        return modtifyTime;
    }

    public void setModtifyTime(String modtifyTime) {
        this.modtifyTime = modtifyTime;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ClubMessage> getMessage() {
        // The database is queried only while the cached list is null. Once loaded, the session is
        // not consulted, so a detached entity still returns a list it loaded earlier.
        if (message == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ClubMessageDao targetDao = daoSession.getClubMessageDao();
            // The query runs outside the lock, so two threads arriving together may both hit the
            // database.
            List<ClubMessage> messageNew = targetDao._queryClub_Message(id);
            synchronized (this) {
                // Rechecked under the lock so the first stored list wins. A slower thread's query
                // result is dropped, and every caller returns the same list instance.
                if (message == null) {
                    message = messageNew;
                }
            }
        }
        return message;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMessage() {
        // Uses the same monitor as the store in getMessage, so a reset cannot interleave with that
        // assignment.
        message = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession. An entity that was never attached, or was attached
        // with null, fails here with DaoException instead of a NullPointerException.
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
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Only non-null fields are printed, each followed by ", ", so the text keeps a trailing
        // separator unless message is loaded. For example, new Club(5L) prints "Club [id=5,
        // permitInviteMember=0, isnotication=1, isClosed=0, memberCount=0, ]".
        StringBuilder builder = new StringBuilder();
        builder.append("Club [");
        if (id != null) {
            builder.append("id=").append(id).append(", ");
        }
        if (hostId != null) {
            builder.append("hostId=").append(hostId).append(", ");
        }
        if (hostName != null) {
            builder.append("hostName=").append(hostName).append(", ");
        }
        if (hostJID != null) {
            builder.append("hostJID=").append(hostJID).append(", ");
        }
        if (coverSmaill != null) {
            builder.append("coverSmaill=").append(coverSmaill).append(", ");
        }
        if (coverMiddle != null) {
            builder.append("coverMiddle=").append(coverMiddle).append(", ");
        }
        if (coverBig != null) {
            builder.append("coverBig=").append(coverBig).append(", ");
        }
        if (permitInviteMember != null) {
            builder.append("permitInviteMember=").append(permitInviteMember).append(", ");
        }
        if (isnotication != null) {
            builder.append("isnotication=").append(isnotication).append(", ");
        }
        if (ownusers != null) {
            builder.append("ownusers=").append(ownusers).append(", ");
        }
        if (isClosed != null) {
            builder.append("isClosed=").append(isClosed).append(", ");
        }
        if (createTime != null) {
            builder.append("createTime=").append(createTime).append(", ");
        }
        if (updateTime != null) {
            builder.append("updateTime=").append(updateTime).append(", ");
        }
        if (modtifyTime != null) {
            builder.append("modtifyTime=").append(modtifyTime).append(", ");
        }
        if (joinTime != null) {
            builder.append("joinTime=").append(joinTime).append(", ");
        }
        if (confId != null) {
            builder.append("confId=").append(confId).append(", ");
        }
        if (shaPassword != null) {
            builder.append("shaPassword=").append(shaPassword).append(", ");
        }
        if (memberCount != null) {
            builder.append("memberCount=").append(memberCount).append(", ");
        }
        // Reads the field directly, so printing never triggers the message query and an unloaded
        // list is simply omitted.
        if (message != null) {
            builder.append("message=").append(message);
        }
        builder.append("]");
        return builder.toString();
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

}
