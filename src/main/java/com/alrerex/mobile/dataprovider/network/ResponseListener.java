package com.alrerex.mobile.dataprovider.network;

import com.alrerex.mobile.dataprovider.entity.ResponseResult;

/**
 * ResponseListener
 * 
 */
public interface ResponseListener {

    /**
     * onResponse callback method
     * 
     * @param result The result of the request
     */
    void onResponse(ResponseResult result);

    /**
     * onFailure callback method
     * 
     * @param httpStatus HTTP status code
     * @param detailMessage detailed message
     */
    void onFailure(int httpStatus, String detailMessage);
}
