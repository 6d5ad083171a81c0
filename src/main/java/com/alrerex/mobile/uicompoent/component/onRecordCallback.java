/*
 * Callback reporting when recording starts and stops, and when a cancel state is shown or hidden.
 */
package com.alrerex.mobile.uicompoent.component;

/**
 * 录音回调接口
 */
public interface onRecordCallback {
	void onStartRecord();

	void onStopRecord();

	void onShowCancelStateChanged(boolean isShowCanel);
}
