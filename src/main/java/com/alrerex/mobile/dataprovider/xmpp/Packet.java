package com.alrerex.mobile.dataprovider.xmpp;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the XMPP-style packets the SIP layer builds: sender, recipient ("user@domain") and a
 * packet id, which is unique in this process until the sender's message id replaces it.
 */
public abstract class Packet {
	private static final String ID_PREFIX = "pk" + System.currentTimeMillis() + "-";
	private static final AtomicLong ID_COUNT = new AtomicLong();

	private String packetID = ID_PREFIX + ID_COUNT.incrementAndGet();
	private String from;
	private String to;

	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
