/*
 * Reacts to connectivity broadcasts by reading the no-connectivity extra. If the linphone manager
 * already exists, the change is passed to connectivityChanged on a background runnable; otherwise
 * VICService is started instead.
 */
package com.melrarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.service.VICService;

public class NetworkManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Boolean lNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		// The check happens per broadcast, so a broadcast received before the manager exists only
		// starts the service and drops the change.
		if (LinphoneManager.isInstanciated()) {
			Application.getInstance().runInBackground(new Runnable() {
				@Override
				public void run() {
					LinphoneManager.getInstance().connectivityChanged(cm, lNoConnectivity);
				}
			});
		}else{
			context.startService(new Intent().setClass(context, VICService.class));
		}
	}

}
