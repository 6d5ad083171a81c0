/*
 * Stand-in for liblinphone's LinphoneCallParams. Calls of the stand-in engine carry no media, so
 * no call has video.
 */
package org.linphone.core;

public class LinphoneCallParams {
	LinphoneCallParams() {
	}

	public boolean getVideoEnabled() {
		return false;
	}
}
