/*
 * RoboGuice service base whose onBind returns null, so clients can start it but get no binder.
 */
package com.alrerex.mobile.service;

import android.content.Intent;
import android.os.IBinder;

import roboguice.service.RoboService;

public class LxBaseService extends RoboService {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
