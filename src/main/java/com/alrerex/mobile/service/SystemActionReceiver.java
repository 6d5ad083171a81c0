/*
 * Reacts to system broadcasts only while a user is logged in. Boot starts VICService, a
 * connectivity change refreshes network state and tells listeners, and each time tick restarts
 * VICService if it is not ready.
 */
package com.alrerex.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.FriendNetworkStatusMamager;
import com.alrerex.mobile.util.UserInfoUtil;

public class SystemActionReceiver extends BroadcastReceiver {

	private final static String TAG = SystemActionReceiver.class
			.getSimpleName();

	private SharedPreferences sp;

	@Override
	public void onReceive(Context context, Intent intent) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		if (UserInfoUtil.isLogin(context)) {
			final String action = intent.getAction();
			if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN)
						.setClass(context, VICService.class);
				context.startService(mainIntent);
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// A missing extra counts as connected. Friend network status is updated and
				// collection messages are synced only on a connected change, while the change
				// notification goes out in both cases.
				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (!noConnectivity) {
					FriendNetworkStatusMamager.updateNetworkStatus(context);
					CollectionMessageManager.syncCollectionMessgae();
				}
				FriendNetworkStatusMamager.notifyNetworkStautsChanged();
			} else if (Intent.ACTION_TIME_TICK.equals(action)) {
				LxLog.d("Broadcast", "------------>ACTION_TIME_TICK");
				// ACTION_TIME_TICK arrives once a minute, so a service that is not ready is
				// started again within about a minute.
				if (!VICService.isReady()) {
					context.startService(new Intent().setClass(context,
							VICService.class));
				}
			}
		}

	}

}
