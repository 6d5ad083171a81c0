/*
 * Callback that passes an AttachmentResult to a listener through one method.
 */
package com.alrerex.mobile.uicompoent.component;

public interface onAttachmentCallback {
	void onAttachmentAction(AttachmentResult attachment);
}
