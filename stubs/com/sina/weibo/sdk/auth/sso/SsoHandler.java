/*
 * Stand-in for the Sina Weibo SDK's SsoHandler (single sign-on through the Weibo app). There is no
 * Weibo service: authorize completes at once, handing the listener a sign-in result of its own
 * making: a random token, a random uid and an expiry of 30 days ("expires_in", seconds).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
	private static final long EXPIRES_IN_SECONDS = 30L * 24 * 60 * 60;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("uid", String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE)));
		values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
		listener.onComplete(values);
	}

	/** The sign-in finished inside authorize, so no activity result is awaited. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
