/*
 * Stand-in for the liblinphone Java API (org.linphone.core), the VoIP engine the app sends its
 * SIP text messages and calls through. No SIP is spoken: every core lives in this process and a
 * static registry maps addresses to the cores registered for them.
 *
 * - LinphoneCoreFactory.instance().createLinphoneCore(listener) makes a core; lc.register("sip:u@d")
 *   takes that address (the listener hears RegistrationOk, or RegistrationFailed for an address
 *   without '@'). "sip:*@d" takes every address of domain d that no core took exactly.
 *   clearAuthInfos() and destroy() give the address up (RegistrationCleared).
 * - lc.getOrCreateChatRoom(to).sendMessage(msg, stateListener) hands a copy of the message (text,
 *   from, time, custom headers) to the listener of the core registered for "to"
 *   (messageReceived), then the sender's StateListener hears Delivered; NotDelivered when no core
 *   took the address, when the sender has no identity, or when either side's network is off
 *   (setNetworkReachable). A sip: scheme, ";params" and ":port" are ignored when matching.
 * - lc.invite(to): the caller hears OutgoingInit, then OutgoingProgress while the callee's core
 *   hears IncomingReceived; Error "Not Found" when nobody took the address, Error "Busy here" when
 *   the callee is in a call. acceptCall -> Connected on both; terminateCall -> CallEnd ("Call
 *   ended", or "Call declined." to the caller of a call refused while ringing) and CallReleased
 *   on both.
 *
 * Other in-process code (tests, the server stand-in) plays a party the same way: create a core
 * with its own LinphoneCoreListener and register the address it answers for, e.g.
 * "sip:*@group.example" for the clubs. LinphoneChatMessage.setFrom lets such a relay hand a
 * message on under another sender.
 *
 * Listeners are called on the main looper (a Handler post, in order), as the engine calls back on
 * the thread that runs it; a Robolectric test runs them by idling the main looper. Without a main
 * looper (plain JVM) they are called at once.
 */
package org.linphone.core;

public class LinphoneCoreFactory {
	private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

	public static LinphoneCoreFactory instance() {
		return INSTANCE;
	}

	public LinphoneCore createLinphoneCore(LinphoneCoreListener listener) {
		return new LinphoneCore(listener);
	}
}
