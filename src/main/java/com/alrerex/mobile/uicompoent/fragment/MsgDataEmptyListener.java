/*
 * Callback interface with a pair of notifications for when message data becomes empty or
 * non-empty.
 */
package com.alrerex.mobile.uicompoent.fragment;

public interface MsgDataEmptyListener {
	public void onMsgEmpty();

	public void onMsgNotEmpty();
}
