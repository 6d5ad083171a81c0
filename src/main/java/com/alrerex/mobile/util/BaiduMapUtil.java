/*
 * Holds one shared map engine in a static field. initMapManager builds it on the application
 * context with the key read from the manifest, logs network and key errors, and starts it.
 * destroyMap stops and frees it, so the two calls are meant to pair.
 */
package com.alrerex.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.common.LxLog;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The map engine, which must run while a screen shows a map: started by its onCreate, ended by
 * its onDestroy.
 */
public class BaiduMapUtil {

	private static final String TAG = "BaiduMapUtil";
	/** Manifest meta-data holding the app's map key. */
	private static final String KEY_META = "com.baidu.lbsapi.API_KEY";

	private static BMapManager sMapManager;

	public static void initMapManager() {
		// A call while the engine already exists does nothing, so screens share one engine until
		// destroyMap.
		if (sMapManager != null) {
			return;
		}
		Context context = Application.getContext();
		sMapManager = new BMapManager(context);
		sMapManager.init(mapKey(context), new MKGeneralListener() {
			@Override
			public void onGetNetworkState(int error) {
				LxLog.w(TAG, "map network error " + error);
			}

			@Override
			public void onGetPermissionState(int error) {
				LxLog.w(TAG, "map key refused: " + error);
			}
		});
		sMapManager.start();
	}

	public static void destroyMap() {
		if (sMapManager != null) {
			sMapManager.stop();
			sMapManager.destroy();
			// Clearing the field lets the next initMapManager build a new engine.
			sMapManager = null;
		}
	}

	private static String mapKey(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// The key is null when the manifest has no meta-data or no such entry.
			return meta == null ? null : meta.getString(KEY_META);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
