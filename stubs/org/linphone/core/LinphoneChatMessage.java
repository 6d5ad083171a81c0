/*
 * Stand-in for liblinphone's LinphoneChatMessage: a SIP text message with custom headers, and the
 * delivery states a sender's StateListener hears. See LinphoneCoreFactory.
 */
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LinphoneChatMessage {
	public enum State {
		Idle, InProgress, Delivered, NotDelivered
	}

	public interface StateListener {
		void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, State state);
	}

	private final String text;
	private final Map<String, String> headers = new HashMap<String, String>();
	LinphoneAddress from;
	long time;

	LinphoneChatMessage(String text) {
		this.text = text;
	}

	LinphoneChatMessage copy() {
		LinphoneChatMessage copy = new LinphoneChatMessage(text);
		copy.headers.putAll(headers);
		copy.from = from;
		copy.time = time;
		return copy;
	}

	public String getText() {
		return text;
	}

	/** The sender; null until the message is sent. */
	public LinphoneAddress getFrom() {
		return from;
	}

	/** When the message was sent, in milliseconds. */
	public long getTime() {
		return time;
	}

	public String getCustomHeader(String name) {
		return headers.get(name);
	}

	public void addCustomHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Not in the engine's API: lets an in-process relay (the server stand-in) send the message
	 * under another sender than its core's identity. The app does not call it.
	 */
	public void setFrom(String address) {
		from = new LinphoneAddress(address);
	}
}
