/*
 * Stand-in for liblinphone's LinphoneCoreListener: what a core reports to its owner. Every method
 * has an empty default, so an owner implements only what it needs. See LinphoneCoreFactory.
 */
package org.linphone.core;

public interface LinphoneCoreListener {
	default void registrationState(LinphoneCore lc, LinphoneCore.RegistrationState state, String message) {
	}

	default void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
	}

	default void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
	}
}
