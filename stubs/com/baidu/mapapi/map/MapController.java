/*
 * Stand-in for the Baidu map SDK's MapController: the zoom level and centre of a MapView.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	float zoom = 12;
	private GeoPoint center;
	private boolean clickEnabled;

	MapController() {
	}

	/** Zoom levels run from 3 to 19; returns the level set. */
	public float setZoom(float level) {
		zoom = Math.max(3, Math.min(19, level));
		return zoom;
	}

	public void enableClick(boolean enabled) {
		clickEnabled = enabled;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
