package com.alrerex.mobile.dataprovider.network;

/**
 * Carries the HTTP status with the message. getNetworkStatus() is UNKNOW_STATUS (-1) when no
 * status was known.
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = 8740567601464736005L;

    /**
     * 未知状态码
     */
    public static final int UNKNOW_STATUS = -1;

    /**
     * HTTP status code
     */
    private int mNetworkStatus = UNKNOW_STATUS;

    /**
     * Constructor with http status code and detailed message
     * 
     * @param httpStatusCode HTTP status code
     * @param detailMessage detailed message
     */
    public NetworkException(int httpStatusCode, String detailMessage) {
        super(detailMessage);
        this.mNetworkStatus = httpStatusCode;
    }

    /**
     * Constructs NetworkException from Exception
     * 
     * @param e the cause
     */
    public NetworkException(Exception e) {
        // Status stays at UNKNOW_STATUS (-1), so listeners receive -1 for failures that are not
        // HTTP.
        super(e);
    }

    /**
     * Get HTTP status code
     * 
     * @return HTTP status code
     */
    public int getNetworkStatus() {
        return mNetworkStatus;
    }
}
