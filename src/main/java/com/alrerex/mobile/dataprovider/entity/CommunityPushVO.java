/*
 * Describes one community notification pushed to the client, adding to PushResult the feed and
 * friend ids, friend name, comment and feed text, a small picture and avatar, a time string and a
 * notification type. The type can be set directly, derived from a method-name string by
 * setTypeByMethod, or decoded from an int through CommunityNotificationType.valueOf.
 */
package com.alrerex.mobile.dataprovider.entity;

public class CommunityPushVO extends PushResult {

    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * Null until setType or a matching setTypeByMethod call assigns it.
     */
    private CommunityNotificationType type;
    private String feeid;
    private String friendid;
    private String friendname;
    private String commentcontent;
    private String feedcontent;
    private String tinypicture;
    private String avatarSmall;
    /**
     * Time is kept as a string with no format check.
     */
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CommunityNotificationType getType() {
        return type;
    }

    public void setType(CommunityNotificationType type) {
        this.type = type;
    }

    public String getFeeid() {
        return feeid;
    }

    public void setFeeid(String feeid) {
        this.feeid = feeid;
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

    public String getFriendname() {
        return friendname;
    }

    /**
     * Maps "commentfeed" to COMMENT, "transmitfeed" to FOWARD and "likefeed" to LIKE by exact,
     * case-sensitive match. Any other name leaves type unchanged, and a null name throws
     * NullPointerException because equals is called on it.
     */
    public void setTypeByMethod(String methodName) {
        if (methodName.equals("commentfeed")) {
            setType(CommunityNotificationType.COMMENT);
        } else if (methodName.equals("transmitfeed")) {
            setType(CommunityNotificationType.FOWARD);
        } else if (methodName.equals("likefeed")) {
            setType(CommunityNotificationType.LIKE);
        }
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public String getCommentcontent() {
        return commentcontent;
    }

    public void setCommentcontent(String commentcontent) {
        this.commentcontent = commentcontent;
    }

    public String getFeedcontent() {
        return feedcontent;
    }


    public void setFeedcontent(String feedcontent) {
        this.feedcontent = feedcontent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTinypicture() {
        return tinypicture;
    }

    public void setTinypicture(String tinypicture) {
        this.tinypicture = tinypicture;
    }

    public static enum CommunityNotificationType {
        LIKE, COMMENT, FOWARD;

        /**
         * Decodes by explicit cases rather than by ordinal: 0 is LIKE, 1 is COMMENT and 2 is
         * FOWARD. Any other value, such as 3 or -1, keeps the initial LIKE.
         */
        public static CommunityNotificationType valueOf(int type) {
            CommunityNotificationType result = LIKE;
            switch (type) {
                case 0:
                    result = CommunityNotificationType.LIKE;
                    break;

                case 1:
                    result = CommunityNotificationType.COMMENT;
                    break;
                case 2:
                    result = CommunityNotificationType.FOWARD;
                    break;
                default:
                    break;
            }
            return result;
        }
    }


}
