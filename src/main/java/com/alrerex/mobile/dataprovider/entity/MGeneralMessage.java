/*
 * General message with sender, content, a list of Cover items, call text, time and id, plus
 * isNotice and allowComment flags held as strings.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

public class MGeneralMessage {
	public String fromjid;
	public String isNotice;
	public String allowComment;
	public String content;
	public List<Cover> url;
	public String call;
	public String time;
	public String messageId;

	{
		// Every instance starts with isNotice "0" and allowComment "1" until they are overwritten.
		isNotice = "0";
		allowComment = "1";
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MGeneralMessage [");
		if (fromjid != null) {
			builder.append("fromjid=").append(fromjid).append(", ");
		}
		// The two flags and messageId print even when null; the other fields are skipped when
		// null.
		builder.append("isNotice=").append(isNotice).append(", ");
		builder.append("allowComment=").append(allowComment).append(", ");
		if (content != null) {
			builder.append("content=").append(content).append(", ");
		}
		if (url != null) {
			builder.append("url=").append(url).append(", ");
		}
		if (call != null) {
			builder.append("call=").append(call).append(", ");
		}
		if (time != null) {
			builder.append("time=").append(time).append(", ");
		}
		builder.append("messageId=").append(messageId);
		builder.append("]");
		return builder.toString();
	}
}
