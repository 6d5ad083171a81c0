/*
 * Carries the HTTP status of a failed request, or UNKNOW_STATUS (-1) when it wraps another
 * exception.
 */
package com.alrerex.mobile.network;

public class NetworkException extends Exception {
    private static final long serialVersionUID = 8740567601464736005L;

    public static final int UNKNOW_STATUS = -1;

    private int mNetworkStatus = UNKNOW_STATUS;

    public NetworkException(int httpStatus, String message) {
        super(message);
        mNetworkStatus = httpStatus;
    }

    public NetworkException(Exception e) {
        super(e);
    }

    public int getNetworkStatus() {
        return mNetworkStatus;
    }

}
