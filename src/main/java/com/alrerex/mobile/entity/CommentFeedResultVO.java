/*
 * Carries the server's answer to posting a comment: the id given to the new reply and its send
 * time, on top of the inherited response result.
 */
package com.alrerex.mobile.entity;

public class CommentFeedResultVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private String feedreplyId; // //评论消息feedreplyId

	private String replyTime; // //发送时间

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
