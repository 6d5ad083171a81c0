/*
 * Error result carrying a numeric code, a detail message and a log tag, built through one of two
 * constructors.
 */
package com.alrerex.mobile.dataprovider.entity;

public class ErrorResult extends ResponseResult {
	// 返回错误码
	public int errorCode;
	// 错误信息，详细的异常信息
	public String detailMessage;
	// 异常信息类型
	public String logTag;

	private static final long serialVersionUID = 1L;

	public ErrorResult(int errorCode, String detailMessage) {
		this.errorCode = errorCode;
		this.detailMessage = detailMessage;
		// logTag is set to an empty string so it is not null after this constructor.
		logTag = "";
	}

	/**
	 * @param logTag
	 *            异常类型
	 * @param detailMessage
	 *            异常信息
	 */
	public ErrorResult(String logTag, String detailMessage) {
		// errorCode is not assigned here and keeps its default of 0.
		this.logTag = logTag;
		this.detailMessage = detailMessage;
	}
}
