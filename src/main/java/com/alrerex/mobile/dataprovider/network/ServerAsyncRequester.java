/*
 * Runs ServerInterface requests off the UI thread with an AsyncTask and hands each outcome to a
 * ResponseListener. request starts a new task per call and passes the api name, params and
 * listener as one Object array that doInBackground casts back in that order. A NetworkException
 * becomes an ErrorResult carrying its status and message, and onPostExecute sends an ErrorResult
 * to onFailure and any other result to onResponse.
 */
package com.alrerex.mobile.dataprovider.network;

import android.os.AsyncTask;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.ErrorResult;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;

/**
 * 服务器异步请求器
 * 
 * 
 */
final class ServerAsyncRequester {

    private static final String TAG = "NetworkAsyncRequester";

    /** 服务器请求器 */
    private ServerInterface mServerInterface;

    /**
     * 构造函数
     * 
     * @param serverInterface 服务器接口
     */
    ServerAsyncRequester(ServerInterface serverInterface) {
        this.mServerInterface = serverInterface;
    }

    /**
     * 发起异步请求
     * 
     * @param api api名
     * @param params 请求参数
     * @param listener 回调接口
     */
    public void request(String api, RequestParams params, ResponseListener listener) {
        LxLog.d(TAG, "request. api=" + api);
        AsyncRequester asyncRequester = new AsyncRequester();
        // Arguments must stay in this order (String, RequestParams, ResponseListener), or the
        // casts in doInBackground fail.
        asyncRequester.execute(api, params, listener);
    }

    /**
     * 异步客户端请求器
     * 
     * 
     */
    private class AsyncRequester extends AsyncTask<Object, Void, ResponseResult> {

        /**
         * Written in doInBackground and read in onPostExecute on the main thread.
         */
        ResponseListener mResponseListener;

        /**
         * 后台请求网络，网络操作必须在后台线程中运行，不能阻塞UI线程 若有异常，则返回异常信息的ErrorResult
         */
        @Override
        protected ResponseResult doInBackground(Object... params) {
            String api = (String) params[0];
            RequestParams allParams = (RequestParams) params[1];
            mResponseListener = (ResponseListener) params[2];

            ResponseResult result;
            try {
                result = mServerInterface.request(api, allParams);
            } catch (NetworkException e) {
                LxLog.e(TAG, e.toString());
                // A NetworkException built from another exception keeps UNKNOW_STATUS, so the
                // listener then gets -1 as the status.
                result = new ErrorResult(e.getNetworkStatus(), e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            // An ErrorResult returned directly by ServerInterface also goes to onFailure, not only
            // one built from a caught exception.
            if (result instanceof ErrorResult) {
                ErrorResult errorResult = (ErrorResult) result;
                mResponseListener.onFailure(errorResult.errorCode, errorResult.detailMessage);
            } else {
                mResponseListener.onResponse(result);
            }
        }
    }
}
