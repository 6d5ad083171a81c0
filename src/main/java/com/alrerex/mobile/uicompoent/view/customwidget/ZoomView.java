package com.alrerex.mobile.uicompoent.view.customwidget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch zoom on a view: spreading two fingers calls zoomOut, pinching them together calls
 * zoomIn, once for each ZOOM_STEP pixels the distance between the fingers changes.
 */
public abstract class ZoomView<V extends View> {

	private static final float ZOOM_STEP = 20;

	protected V view;

	private float mLastDistance = -1;

	public ZoomView(V view) {
		this.view = view;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onZoomTouch(event);
			}
		});
	}

	private boolean onZoomTouch(MotionEvent event) {
		if (event.getPointerCount() != 2) {
			mLastDistance = -1;
			return false;
		}
		float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_UP) {
			mLastDistance = -1;
		} else if (mLastDistance < 0) {
			mLastDistance = distance;
		} else if (distance - mLastDistance > ZOOM_STEP) {
			zoomOut();
			mLastDistance = distance;
		} else if (mLastDistance - distance > ZOOM_STEP) {
			zoomIn();
			mLastDistance = distance;
		}
		return true;
	}

	protected abstract void zoomIn();

	protected abstract void zoomOut();
}
