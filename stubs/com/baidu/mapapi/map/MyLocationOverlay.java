/*
 * Stand-in for the Baidu map SDK's MyLocationOverlay: marks the user's position on a MapView.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/** A tap on the mark; not handled here. */
	protected boolean dispatchTap() {
		return false;
	}
}
