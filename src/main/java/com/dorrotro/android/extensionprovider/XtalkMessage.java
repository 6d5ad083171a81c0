/*
 * Packet extension that holds the inner markup of a luckTalk element. XtalkMessageProvider fills
 * this content when it parses the element. Serialising wraps the stored content, unchanged, in the
 * element with its namespace.
 */
package com.dorrotro.android.extensionprovider;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Packet extension carrying the raw inner XML of a custom element.
 */
public class XtalkMessage implements PacketExtension {

	public static final String ELEMENT_NAME = "luckTalk";
	public static final String NAME_SPACE = "http://www.chat.example/luckTalk";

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
		// The content is inserted without escaping, because the provider already escaped text and
		// attribute values when it rebuilt the markup.
		return "<" + ELEMENT_NAME + " xmlns='" + NAME_SPACE + "'>"
				+ packetContent.toString() + "</" + ELEMENT_NAME + ">";
	}
}
