/*
 * Runs ServerInterface.request on an AsyncTask worker thread and passes the outcome to a
 * ResponseListener on the UI thread. A NetworkException becomes an ErrorResult, which is routed to
 * onFailure; any other result, including null, goes to onResponse.
 */
package com.alrerex.mobile.network;

import android.os.AsyncTask;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.entity.ErrorResult;
import com.alrerex.mobile.entity.RequestParams;
import com.alrerex.mobile.entity.ResponseResult;

final class ServerAsyncRequester {
	private final static String TAG = "NetworkAsyncRequester";

	private ServerInterface mServerInterface;

	ServerAsyncRequester(ServerInterface serverInterface) {
		mServerInterface = serverInterface;
	}

	public void request(String api, RequestParams params,
			ResponseListener responseListener) {
		LxLog.d(TAG, "request. api=" + api);
		// The three arguments must stay in this order, because doInBackground reads them by index
		// as api, params and listener.
		new AsyncRequester().execute(api, params, responseListener);
	}

	private class AsyncRequester extends
			AsyncTask<Object, Void, ResponseResult> {
		ResponseListener mResponseListener;

		@Override
		protected ResponseResult doInBackground(Object... params) {
			String api = (String) params[0];
			RequestParams reqParams = (RequestParams) params[1];
			mResponseListener = (ResponseListener) params[2];
			try {
				return mServerInterface.request(api, reqParams);
			} catch (NetworkException e) {
				LxLog.e(TAG, e.toString());
				// A wrapped exception carries status -1, so the listener gets -1 as its error
				// code.
				return new ErrorResult(e.getNetworkStatus(), e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(ResponseResult result) {
			if (result instanceof ErrorResult) {
				ErrorResult error = (ErrorResult) result;
				mResponseListener.onFailure(error.errorCode,
						error.detailMessage);
			} else {
				mResponseListener.onResponse(result);
			}
		}
	}
}
