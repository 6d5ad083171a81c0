/*
 * Rebuilds the XML text of a delay extension element while a pull parser walks it, and stores that
 * markup on a new DelayMessage. parseExtension reads events starting at the current one and
 * appends each start tag with its newly declared namespaces and escaped attributes, each piece of
 * escaped text, and each end tag. It stops at the closing delay tag and then appends that tag
 * itself. escape turns namespace URIs, attribute values and text back into entity form.
 */
package com.alrerex.mobile.xmpp.delay;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DelayMessageProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		DelayMessage messageEvent = new DelayMessage();
		StringBuffer buffer = new StringBuffer();
		boolean done = false;
		// This count includes namespaces declared on the starting element itself, so that element
		// is written without xmlns attributes, and deeper elements emit only their own
		// declarations.
		int oldNsCount = parser.getNamespaceCount(parser.getDepth());
		while (!done) {
			// The current event is read before any call to next, so the start tag the parser is on
			// when this is called becomes the first tag in the buffer.
			int eventType = parser.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				buffer.append('<').append(parser.getName());

				{
					// A small hack to prevent namespace dublication
					int newNsStart = Math.max(oldNsCount, parser.getNamespaceCount(parser.getDepth() - 1));
					int newNsEnd = parser.getNamespaceCount(parser.getDepth());
					for (int i = newNsStart; i < newNsEnd; i++) {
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
					buffer.append(" ").append(parser.getAttributeName(i)).append("=");
					buffer.append("\"").append(escape(parser.getAttributeValue(i))).append("\"");
				}
				buffer.append('>');
			} else if (eventType == XmlPullParser.TEXT) {
				// getText returns decoded characters, so they are escaped again to keep the buffer
				// well-formed.
				buffer.append(escape(parser.getText()));
			} else if (eventType == XmlPullParser.END_TAG) {
				// The loop ends at the first end tag named delay at any depth; that tag is added
				// after the loop instead of here.
				if (parser.getName().equals("delay")) {
					done = true;
				} else {
					buffer.append("</" + parser.getName() + ">");
				}
			}

			// Skipping next once done leaves the parser positioned on the closing delay tag.
			if (!done) {
				parser.next();
			}
		}
		buffer.append("</delay>");
		messageEvent.setPacketContent(buffer);
		return messageEvent;
	}

	/**
	 * Null stays null. The five XML special characters become entities, e.g. a<b becomes a&lt;b.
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
