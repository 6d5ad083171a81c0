/*
 * Smack IQ provider that returns a new PingIQ for each parse and only logs the parser, reading
 * nothing from the XML.
 */
package com.alrerex.mobile.service;

import com.alrerex.mobile.common.LxLog;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingIQProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		PingIQ iq=new PingIQ();
		LxLog.e("XMPP", "PingIQProvider:"+parser);
		return iq;
	}

}
