package com.alrerex.mobile.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells a listener when the phone comes near the ear and goes away again (proximity sensor), so
 * voice clips and calls can switch to the earpiece. Does nothing on devices without the sensor.
 */
public class ProximitySensorManager {

	public interface Listener {
		void onNear();

		void onFar();
	}

	/** A screen that turns the proximity sensor on and off with its call. */
	public interface ProximitySensorAware {
		void enableProximitySensor();

		void disableProximitySensor(boolean waitForFarState);
	}

	private final SensorManager mSensorManager;
	private final Sensor mSensor;
	private final Listener mListener;
	private boolean mNear;
	private boolean mListening;
	/** Set by disable(true) while near: the sensor stays on until it reports far. */
	private boolean mStopWhenFar;

	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			boolean near = event.values[0] < Math.min(5f, mSensor.getMaximumRange());
			if (near != mNear) {
				mNear = near;
				if (near) {
					mListener.onNear();
				} else {
					mListener.onFar();
				}
			}
			if (!near && mStopWhenFar) {
				unregister();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public ProximitySensorManager(Context context, Listener listener) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mListener = listener;
	}

	public void enable() {
		mStopWhenFar = false;
		if (mSensor != null && !mListening) {
			mListening = mSensorManager.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Turns the sensor off; with waitForFarState, while the phone is near, only once it reports
	 * far (so the listener still hears onFar).
	 */
	public void disable(boolean waitForFarState) {
		if (waitForFarState && mNear) {
			mStopWhenFar = true;
		} else {
			unregister();
		}
	}

	private void unregister() {
		if (mListening) {
			mSensorManager.unregisterListener(mSensorListener);
			mListening = false;
		}
		mStopWhenFar = false;
		mNear = false;
	}
}
