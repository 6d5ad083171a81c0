/*
 * Notice record with sender, content, call text, time and message id.
 */
package com.alrerex.mobile.dataprovider.entity;

public class MNotice {
	public String fromjid;
	public String content;
	public String call;
	public String time;
	public String messageId;
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MNotice [");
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
		// messageId prints even when null, while each other field is omitted when null; e.g. only
		// content "x" gives MNotice [content=x, messageId=null].
		builder.append("messageId=").append(messageId);
		builder.append("]");
		return builder.toString();
	}
}
