/*
 * Database entity for a comment row that can point at one ClubMessage through clubmsgId. After
 * __setDaoSession attaches it, getClubMessage loads and caches that target through the session's
 * ClubMessageDao, and delete, update and refresh forward to ClubCommentDao. Sorting compares
 * createTime and then updateTime. Equality and hashing use only those two fields, so the row id
 * plays no part in any of them.
 */
package com.alrerex.mobile.dataprovider.db;

import de.greenrobot.dao.DaoException;

@SuppressWarnings("unused")
public class ClubComment implements Comparable<ClubComment>{

    private Long id;

    private Long activityId;

    private String comment;

    private String authorId;

    private String messageActivityId;

    private String isDelete;

    private String isSend;

    private String commentId;

    private String recommentId;

    private String call;

    private String level;

    private String relevel;

    private String messageId;

    private String createTime;

    /**
     * Foreign key to ClubMessage. getClubMessage compares it with clubMessage__resolvedKey to
     * decide whether the cached target is stale.
     */
    private Long clubmsgId;

    private String updateTime;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ClubCommentDao myDao;

    private ClubMessage clubMessage;
    /**
     * The key that clubMessage was last loaded or set for. Null means nothing has been resolved
     * yet.
     */
    private Long clubMessage__resolvedKey;

    public ClubComment() {
    }

    public ClubComment(Long id) {
        this.id = id;
    }

    /**
     * clubMessage is left unresolved here, so the first getClubMessage call loads it from
     * clubmsgId.
     */
    public ClubComment(Long id, Long activityId, String comment, String authorId, String messageActivityId, String isDelete, String isSend, String commentId, String recommentId, String call, String level, String relevel, String messageId, String createTime, Long clubmsgId, String updateTime) {
        this.id = id;
        this.activityId = activityId;
        this.comment = comment;
        this.authorId = authorId;
        this.messageActivityId = messageActivityId;
        this.isDelete = isDelete;
        this.isSend = isSend;
        this.commentId = commentId;
        this.recommentId = recommentId;
        this.call = call;
        this.level = level;
        this.relevel = relevel;
        this.messageId = messageId;
        this.createTime = createTime;
        this.clubmsgId = clubmsgId;
        this.updateTime = updateTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getClubCommentDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getMessageActivityId() {
        return messageActivityId;
    }

    public void setMessageActivityId(String messageActivityId) {
        this.messageActivityId = messageActivityId;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getIsSend() {
        return isSend;
    }

    public void setIsSend(String isSend) {
        this.isSend = isSend;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getRecommentId() {
        return recommentId;
    }

    public void setRecommentId(String recommentId) {
        this.recommentId = recommentId;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRelevel() {
        return relevel;
    }

    public void setRelevel(String relevel) {
        this.relevel = relevel;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Long getClubmsgId() {
        return clubmsgId;
    }

    public void setClubmsgId(Long clubmsgId) {
        this.clubmsgId = clubmsgId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /** To-one relationship, resolved on first access. */
    public ClubMessage getClubMessage() {
        Long __key = this.clubmsgId;
        // Reloads when nothing was resolved yet or clubmsgId changed since: moving clubmsgId from
        // 3 to 4 makes the next call load row 4. When clubmsgId is null, the resolved key stays
        // null, so this check passes and the load repeats on every call.
        if (clubMessage__resolvedKey == null || !clubMessage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ClubMessageDao targetDao = daoSession.getClubMessageDao();
            ClubMessage clubMessageNew = targetDao.load(__key);
            // Target and key are stored together under the lock, so another thread never pairs a
            // new object with an old key.
            synchronized (this) {
                clubMessage = clubMessageNew;
            	clubMessage__resolvedKey = __key;
            }
        }
        return clubMessage;
    }

    public void setClubMessage(ClubMessage clubMessage) {
        // Also rewrites clubmsgId and the resolved key, so the next getClubMessage returns this
        // object without a query. Passing null clears the foreign key.
        synchronized (this) {
            this.clubMessage = clubMessage;
            clubmsgId = clubMessage == null ? null : clubMessage.getId();
            clubMessage__resolvedKey = clubmsgId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an unattached comment fails here with
        // DaoException.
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
	public int compareTo(ClubComment another) {
		// createTime is compared as text, so "10" sorts before "9". A null createTime on either
		// side throws NullPointerException.
		int num = this.getCreateTime().compareTo(another.getCreateTime());
		if (num == 0) {
			// Ties fall back to updateTime parsed as an int, so here "9" sorts before "10". A null
			// or non-numeric updateTime throws NumberFormatException.
			Integer i1 = new Integer(this.getUpdateTime());
			Integer i2 = new Integer(another.getUpdateTime());
			num = i1.compareTo(i2);
		}
		return num;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal comments share a hash. With both fields
		// null the result is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((createTime == null) ? 0 : createTime.hashCode());
		result = prime * result
				+ ((updateTime == null) ? 0 : updateTime.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals a plain
		// ClubComment.
		if (getClass() != obj.getClass())
			return false;
		ClubComment other = (ClubComment) obj;
		// Comments with the same createTime and updateTime are equal even if their ids, text or
		// authors differ, so a HashSet keeps only one of them.
		if (createTime == null) {
			if (other.createTime != null)
				return false;
		} else if (!createTime.equals(other.createTime))
			return false;
		if (updateTime == null) {
			if (other.updateTime != null)
				return false;
		} else if (!updateTime.equals(other.updateTime))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Only non-null fields are printed, each followed by ", ", so the output ends with a
		// trailing separator before "]" unless clubMessage is cached.
		StringBuilder builder = new StringBuilder();
		builder.append("ClubComment [");
		if (id != null) {
			builder.append("id=").append(id).append(", ");
		}
		if (activityId != null) {
			builder.append("activityId=").append(activityId).append(", ");
		}
		if (comment != null) {
			builder.append("comment=").append(comment).append(", ");
		}
		if (authorId != null) {
			builder.append("authorId=").append(authorId).append(", ");
		}
		if (messageActivityId != null) {
			builder.append("messageActivityId=").append(messageActivityId)
					.append(", ");
		}
		if (isDelete != null) {
			builder.append("isDelete=").append(isDelete).append(", ");
		}
		if (isSend != null) {
			builder.append("isSend=").append(isSend).append(", ");
		}
		if (commentId != null) {
			builder.append("commentId=").append(commentId).append(", ");
		}
		if (recommentId != null) {
			builder.append("recommentId=").append(recommentId).append(", ");
		}
		if (call != null) {
			builder.append("call=").append(call).append(", ");
		}
		if (level != null) {
			builder.append("level=").append(level).append(", ");
		}
		if (relevel != null) {
			builder.append("relevel=").append(relevel).append(", ");
		}
		if (messageId != null) {
			builder.append("messageId=").append(messageId).append(", ");
		}
		if (createTime != null) {
			builder.append("createTime=").append(createTime).append(", ");
		}
		if (clubmsgId != null) {
			builder.append("clubmsgId=").append(clubmsgId).append(", ");
		}
		if (updateTime != null) {
			builder.append("updateTime=").append(updateTime).append(", ");
		}
		// Prints only the cached target. It never triggers a load, so an unresolved relation is
		// left out.
		if (clubMessage != null) {
			builder.append("clubMessage=").append(clubMessage);
		}
		builder.append("]");
		return builder.toString();
	}

}
