/*
 * System message with sender, recipient, content, a power string, a single Cover, time and message
 * id.
 */
package com.alrerex.mobile.dataprovider.entity;

public class MSystemMessage {

	public String fromjid;
	public String tojid;
	public String content;
	public String power;
	public Cover cover;
	public String time;
	public String messageId;
	{
		// power starts as "1" for each new instance, so toString prints it unless it is set to
		// null.
		power = "1";
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MSystemMessage [");
		if (fromjid != null) {
			builder.append("fromjid=").append(fromjid).append(", ");
		}
		if (tojid != null) {
			builder.append("tojid=").append(tojid).append(", ");
		}
		if (content != null) {
			builder.append("content=").append(content).append(", ");
		}
		if (power != null) {
			builder.append("power=").append(power).append(", ");
		}
		if (cover != null) {
			builder.append("cover=").append(cover).append(", ");
		}
		if (time != null) {
			builder.append("time=").append(time).append(", ");
		}
		if (messageId != null) {
			// messageId gets no trailing separator, so when it is null the text ends with ", ]".
			builder.append("messageId=").append(messageId);
		}
		builder.append("]");
		return builder.toString();
	}
}
