/*
 * Adds to ResponseResult the id of a created feed reply and its reply time, with the time held as
 * a string and no format check.
 */
package com.alrerex.mobile.dataprovider.entity;

public class CommentFeedResultVO extends ResponseResult {


    private String feedreplyId;
    private static final long serialVersionUID = 1L;
    private String replyTime;

    public String getFeedreplyId() {
        return feedreplyId;
    }

    public void setFeedreplyId(String feedreplyId) {
        this.feedreplyId = feedreplyId;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
}
