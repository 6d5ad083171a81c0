/*
 * Receives either a parsed result or an error code and message.
 */
package com.alrerex.mobile.network;

import com.alrerex.mobile.entity.ResponseResult;

public interface ResponseListener {
    void onResponse(ResponseResult result);
    void onFailure(int error_code, String error_message);
}
