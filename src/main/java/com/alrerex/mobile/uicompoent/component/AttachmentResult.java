package com.alrerex.mobile.uicompoent.component;

import android.net.Uri;

/**
 * What the attachment bar hands to its callback. type: 1 text (an @ message when call is set,
 * callIds the users named), 2 gallery, 3 camera, 4 location, 6 recorded audio (value the file,
 * time its length), 7 @ picker, 8 top, 9 sticker (expression), 10 like toggled (prise).
 */
public class AttachmentResult {

	private int type;
	private String value;
	private long time;
	private Uri uri;
	private boolean call;
	private String callIds;
	private Expression expression;
	private boolean prise;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public boolean isCall() {
		return call;
	}

	public void setCall(boolean call) {
		this.call = call;
	}

	public String getCallIds() {
		return callIds;
	}

	public void setCallIds(String callIds) {
		this.callIds = callIds;
	}

	public Expression getExpression() {
		return expression;
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	public void setPrise(boolean prise) {
		this.prise = prise;
	}
}
