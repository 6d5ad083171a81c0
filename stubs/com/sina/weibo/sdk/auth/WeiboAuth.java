/*
 * Stand-in for the Sina Weibo SDK's WeiboAuth: the app key, redirect URL and scope a sign-in asks
 * for. The stand-in sign-in (SsoHandler) needs none of them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
