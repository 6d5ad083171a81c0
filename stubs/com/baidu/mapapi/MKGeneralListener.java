/*
 * Stand-in for the Baidu map SDK's MKGeneralListener: hears network and key-check errors of a
 * BMapManager (the stand-in has none to report).
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
