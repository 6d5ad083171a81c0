/*
 * Collects the markup inside a luckTalk extension element as text for an XtalkMessage.
 * parseExtension advances the parser before examining each event, so the opening luckTalk tag it
 * starts on is left out. It then appends child start tags with their own namespace declarations
 * and escaped attributes, escaped text, and end tags. It stops at the closing luckTalk tag, which
 * is also left out. The resulting buffer is the inner content that XtalkMessage.toXML wraps back
 * in a luckTalk element.
 */
package com.alrerex.mobile.xmpp.xtalk;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class XtalkMessageProvider implements PacketExtensionProvider{
	
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		XtalkMessage messageEvent = new XtalkMessage();
		StringBuffer buffer = new StringBuffer();

		boolean done = false;

		int oldNsCount = parser.getNamespaceCount(parser.getDepth());

		while (!done) {
			// Advancing before the check skips the start tag the parser is on at entry.
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				buffer.append('<').append(parser.getName());

				{
					// A small hack to prevent namespace dublication
					int newNsStart = parser.getNamespaceCount(parser.getDepth() - 1);
					// Only namespaces declared on this element itself get an xmlns
					// attribute, so in-scope ones are not repeated.
					oldNsCount = parser.getNamespaceCount(parser.getDepth());
					// For example, if two namespaces are in scope at the parent's depth and three
					// at this element's depth, only index 2 is written.
					for (int i = newNsStart; i < oldNsCount; i++) {
						if (parser.getNamespacePrefix(i) != null) {
							buffer.append("  xmlns:")
									.append(parser.getNamespacePrefix(i))
									.append("=\"")
									.append(escape(parser.getNamespaceUri(i)))
									.append("\"");
						} else {
							buffer.append("  xmlns=\"")
									.append(escape(parser.getNamespaceUri(i)))
									.append("\"");
						}
					}
				}

				for (int i = 0; i < parser.getAttributeCount(); i++) {
					buffer.append(" ").append(parser.getAttributeName(i))
							.append("=");
					buffer.append("\"").append(escape(parser.getAttributeValue(i)))
							.append("\"");
				}
				buffer.append('>');
			} else if (eventType == XmlPullParser.TEXT) {
				// Decoded text is escaped again so that the markup in the buffer stays
				// well-formed.
				buffer.append(escape(parser.getText()));
			} else if (eventType == XmlPullParser.END_TAG) {
				// The first end tag named luckTalk at any depth ends the loop, leaves the parser
				// on that tag, and is not appended.
				if (parser.getName().equals("luckTalk")) {
					done = true;
				} else {
					buffer.append("</" + parser.getName() + ">");
				}
			}
		}
		
		messageEvent.setPacketContent(buffer);
		return messageEvent;
	}

	/**
	 * Null stays null. The characters & < > " ' become entities, e.g. x&y becomes x&amp;y.
	 */
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
