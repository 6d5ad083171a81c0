package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

/**
 * Body of a club "msg" item: the fields of MGeneralMessage, read through getters.
 */
public class NormalClubMessageVO extends MGeneralMessage {

	public String getFromjid() {
		return fromjid;
	}

	public String getIsNotice() {
		return isNotice;
	}

	public String getAllowComment() {
		return allowComment;
	}

	public String getContent() {
		return content;
	}

	public List<Cover> getUrl() {
		return url;
	}

	public String getCall() {
		return call;
	}

	public String getTime() {
		return time;
	}

	public String getMessageId() {
		return messageId;
	}
}
