package com.alrerex.mobile.dataprovider.entity;

import com.google.gson.Gson;

/**
 * A chat message as sent in a SIP MESSAGE: etype ("chat" or "groupchat"), mid (the packet id)
 * and the body object.
 */
public class SipMessageVO {

	private String etype;
	private String mid;
	private Body body;

	public void setEtype(String etype) {
		this.etype = etype;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public String toJosnString() {
		return new Gson().toJson(this);
	}

	/**
	 * content (Base64 for text), type (the MsgType name), url, property and mStatus ("1" for
	 * burn after reading).
	 */
	public static class Body {
		private String content;
		private String type;
		private String url;
		private String property;
		private String mStatus;
	}
}
