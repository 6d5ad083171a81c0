package com.dorrotro.android.extensionprovider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parser for the {@link XtalkMessage} packet extension. <br>
 */
public class XtalkMessageProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {

		XtalkMessage messageEvent = new XtalkMessage();
		boolean done = false;
		StringBuffer buffer = new StringBuffer();
		int eventType;
		String elementName;
		// Namespaces declared up to the outer element are never re-emitted; each child start tag
		// writes only those that it declares itself.
		// Runs until a closing tag named ELEMENT_NAME at any depth. That tag is not copied, so the
		// buffer holds only the inner markup.
		while (!done) {
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				buffer.append('<').append(parser.getName());
				int newNsCount = parser.getNamespaceCount(parser.getDepth());
				// Append the corresponding namespace for this element, as well
				// as any
				// new associated namespaces
				for (int i = parser.getNamespaceCount(parser.getDepth() - 1); i < newNsCount; i++) {
					if ((parser.getNamespacePrefix(i) != null)) {
						buffer.append("  xmlns:").append(
								parser.getNamespacePrefix(i));
						buffer.append("=\"").append(parser.getNamespaceUri(i))
								.append("\"");
					} else {
						buffer.append("  xmlns=\"")
								.append(parser.getNamespaceUri(i)).append("\"");
					}
				}

				// Append the element's attributes
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					buffer.append(" ").append(parser.getAttributeName(i))
							.append("=");
					buffer.append("\"").append(StringUtils.escapeForXML(parser.getAttributeValue(i)))
							.append("\"");
				}
				buffer.append('>');
			} else if (eventType == XmlPullParser.TEXT) {
				buffer.append(StringUtils.escapeForXML(parser.getText()));
			} else if (eventType == XmlPullParser.END_TAG) {
				elementName = parser.getName();
				if (elementName.equals(XtalkMessage.ELEMENT_NAME)) {
					done = true;
				} else {
					buffer.append("</" + elementName + ">");
				}
			}
		}
		messageEvent.setPacketContent(buffer);
		return messageEvent;
	}

}
