/*
 * Stand-in for the linphone-android app's LinphoneSimpleListener: the listener kinds its
 * LinphoneManager hands core events on to (call state, registration state).
 */
package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public interface LinphoneSimpleListener {
	interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
		void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
	}

	interface LinphoneOnRegistrationStateChangedListener extends LinphoneSimpleListener {
		void onRegistrationStateChanged(LinphoneCore.RegistrationState state);
	}
}
