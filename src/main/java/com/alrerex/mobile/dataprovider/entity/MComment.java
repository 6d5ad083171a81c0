/*
 * Comment record with sender, content, call text, time and ids for the message, the comment and
 * the comment replied to, plus level and relevel strings.
 */
package com.alrerex.mobile.dataprovider.entity;

public class MComment {
	public String fromjid;
	public String call;
	public String content;
	public String time;

	public String messageId;
	public String commentId;
	public String recommentId;
	public String level;
	public String relevel;

	{
		// The initializer runs before any constructor body, so every new instance starts with
		// level "1" and relevel "0".
		level = "1";
		relevel = "0";
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MComment [");
		if (fromjid != null) {
			builder.append("fromjid=").append(fromjid).append(", ");
		}
		if (content != null) {
			builder.append("content=").append(content).append(", ");
		}
		if (call != null) {
			builder.append("call=").append(call).append(", ");
		}
		if (time != null) {
			builder.append("time=").append(time).append(", ");
		}
		// The id and level fields are printed even when null, so a missing id shows as
		// "messageId=null".
		builder.append("messageId=").append(messageId).append(", ");
		builder.append("commentId=").append(commentId).append(", ");
		builder.append("recommentId=").append(recommentId).append(", ");
		builder.append("level=").append(level).append(", ");
		builder.append("relevel=").append(relevel);
		builder.append("]");
		return builder.toString();
	}
}
