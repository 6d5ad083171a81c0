/*
 * Stand-in for liblinphone's LinphoneAddress: a SIP address "sip:user@domain". The scheme,
 * ";params" and ":port" of the given text are dropped. See LinphoneCoreFactory.
 */
package org.linphone.core;

public class LinphoneAddress {
	private final String userName;
	private final String domain;

	LinphoneAddress(String address) {
		String a = address.trim();
		if (a.startsWith("<") && a.endsWith(">"))
			a = a.substring(1, a.length() - 1);
		a = a.replaceFirst("^sips?:", "");
		int semi = a.indexOf(';');
		if (semi >= 0)
			a = a.substring(0, semi);
		int at = a.indexOf('@');
		userName = at < 0 ? "" : a.substring(0, at);
		String host = a.substring(at + 1);
		int colon = host.indexOf(':');
		domain = colon < 0 ? host : host.substring(0, colon);
	}

	public String getUserName() {
		return userName;
	}

	String key() {
		return userName + "@" + domain;
	}

	String domainKey() {
		return "*@" + domain;
	}

	boolean isValid() {
		return !userName.isEmpty() && !domain.isEmpty();
	}

	@Override
	public String toString() {
		return "sip:" + key();
	}
}
