package com.alrerex.mobile.dataprovider.entity;

/**
 * Body of a club "sysmsg" item: the fields of MSystemMessage, read through getters.
 */
public class SystemClubMessageVO extends MSystemMessage {

	public String getFromjid() {
		return fromjid;
	}

	public String getTojid() {
		return tojid;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getMessageId() {
		return messageId;
	}
}
