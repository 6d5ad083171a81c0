/*
 * Stand-in for liblinphone's LinphoneChatRoom: the conversation of one core with one peer
 * address. See LinphoneCoreFactory.
 */
package org.linphone.core;

public class LinphoneChatRoom {
	private final LinphoneCore core;
	final LinphoneAddress peer;

	LinphoneChatRoom(LinphoneCore core, LinphoneAddress peer) {
		this.core = core;
		this.peer = peer;
	}

	public LinphoneChatMessage createLinphoneChatMessage(String text) {
		return new LinphoneChatMessage(text);
	}

	public void sendMessage(LinphoneChatMessage message, LinphoneChatMessage.StateListener listener) {
		core.send(this, message, listener);
	}
}
