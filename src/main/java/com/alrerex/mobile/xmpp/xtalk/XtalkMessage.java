/*
 * Holds the raw inner markup of a luckTalk extension in a StringBuffer and serializes it by
 * wrapping that content in a luckTalk element in the xtalk namespace.
 */
package com.alrerex.mobile.xmpp.xtalk;

import org.jivesoftware.smack.packet.PacketExtension;

public class XtalkMessage implements PacketExtension{

	public static final String ELEMENT_NAME = "luckTalk";
	public static final String NAME_SPACE = "http://chat.example/xtalk";
	private StringBuffer packetContent = null;
	
	public StringBuffer getPacketContent() {
		return packetContent;
	}

	public void setPacketContent(StringBuffer packetContent) {
		this.packetContent = packetContent;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAME_SPACE;
	}

	@Override
	public String toXML() {
		// packetContent starts as null, so this throws NullPointerException until setPacketContent
		// has been called.
		return "<luckTalk xmlns='http://chat.example/xtalk'>"
				+ packetContent.toString()
				+ "</luckTalk>";
	}

}
