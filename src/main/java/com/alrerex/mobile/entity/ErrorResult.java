/*
 * Error result that carries a message with either a numeric code or a log tag.
 */
package com.alrerex.mobile.entity;

/**
 * 错误结果类，result
 */  
public class ErrorResult extends ResponseResult {
    public int errorCode;
    public String detailMessage;
    public String logTag;
    
    public ErrorResult(int code, String message) {
        errorCode = code;
        detailMessage = message;
        logTag = "";
    }
    
    /**
     * Unlike the code-based constructor, this one leaves errorCode at 0.
     */
    public ErrorResult(String logTag, String message) {
        this.logTag = logTag;
        this.detailMessage = message;
    }
}
