package com.alrerex.mobile.dataprovider.entity;

/**
 * Base of the pushed messages; method names the kind of push (frdInfoChange, addFrd,
 * NetworkStatus, ...).
 */
public class PushResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	public String method;

	public void setMethod(String method) {
		this.method = method;
	}
}
