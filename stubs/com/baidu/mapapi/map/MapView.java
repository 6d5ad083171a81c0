/*
 * Stand-in for the Baidu map SDK's MapView: a plain FrameLayout that keeps a MapController and its
 * overlays and draws no map (layouts give it a placeholder background). Its state bundle keeps the
 * zoom level.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes all the room it is given, as the SDK's map surface does, even when wrap_content. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat("mapview_zoom", controller.zoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		controller.setZoom(savedInstanceState.getFloat("mapview_zoom", controller.zoom));
	}
}
