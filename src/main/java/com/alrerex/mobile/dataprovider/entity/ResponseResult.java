package com.alrerex.mobile.dataprovider.entity;

import java.io.Serializable;

/**
 * Base of every server answer. status is the server's code: 2000 success, 2002 no (more) data,
 * 9001 session no longer valid; the callers test the others.
 */
public class ResponseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public int status;

	public int getStatus() {
		return status;
	}
}
