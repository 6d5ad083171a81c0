/*
 * Broadcast receiver whose onReceive ignores its context and intent and does nothing.
 */
package com.dorrotro.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 屏幕广播接收
 */
public class ScreenReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
