/*
 * Parses a ping IQ by returning a new, empty PingIQ without reading anything from the parser.
 */
package com.alrerex.mobile.xmpp.ping;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		PingIQ iq = new PingIQ();
		return iq;
	}

}
