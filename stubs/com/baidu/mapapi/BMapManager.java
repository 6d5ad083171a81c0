/*
 * Stand-in for the Baidu map SDK's BMapManager: the engine that must be initialised (with an app
 * key) and started before a MapView is made. The stand-in map needs no engine, so each step
 * succeeds and the listener hears nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
