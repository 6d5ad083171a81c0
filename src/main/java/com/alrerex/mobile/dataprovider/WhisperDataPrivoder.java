/*
 * Routes server API calls through the shared NetworkDataService and adapts the replies before the
 * caller sees them. executeNetworkApi wraps the caller's listener. A null response becomes
 * onFailure(0, ""). A reply with status 9001 logs the user out and shows a toast, and is still
 * forwarded. Transport failures pass through unchanged. sendGroupChatMessage sends a request to
 * the "api" interface with a listener that ignores both outcomes.
 */
package com.alrerex.mobile.dataprovider;

import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.NetworkDataService;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.UserInfoUtil;

public class WhisperDataPrivoder {
    private static final String    TAG = WhisperDataPrivoder.class.getSimpleName();

    /**
     * The listener may be null, and every forward below checks for that. A null listener still
     * gets the call made, including the forced logout on a 9001 reply.
     */
    public static void executeNetworkApi(String api, RequestParams params,
                                         final ResponseListener listener) {
        NetworkDataService.getNetworkDataService().callServerInterface(api, params,
                new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult response) {
                        // A null response is reported as a failure rather than a response, so
                        // onResponse implementations always get a non-null argument.
                        if (response == null) {
                            if (listener != null) {
                                listener.onFailure(0, "");
                            }
                        } else {
                            // 9001: the session is no longer valid
                            if (9001 == response.status) {
                                // Logout and the toast run before the caller's onResponse, so the
                                // caller already sees the logged-out state when it handles the
                                // 9001 reply.
                                UserInfoUtil.logout(Application.getContext(), false);
                                Toast.makeText(Application.getContext(), R.string.msg_api_session_err, Toast.LENGTH_LONG).show();
                            }
                            if (listener != null) {
                                listener.onResponse(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int httpStatus, String errorMessage) {
                        if (listener != null) {
                            listener.onFailure(httpStatus, errorMessage);
                        }
                    }
                });
    }

    public static void sendGroupChatMessage(RequestParams params) {
        // Neither callback does anything, so the caller gets no signal of whether the send
        // succeeded.
        NetworkDataService.getNetworkDataService().callServerInterface("api", params, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
            }

            @Override
            public void onFailure(int httpStatus, String errorMessage) {
            }
        });
    }

}
