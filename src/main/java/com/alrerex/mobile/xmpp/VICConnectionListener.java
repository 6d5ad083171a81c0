/*
 * Callbacks telling a listener that a connection was restored or closed by an error.
 */
package com.alrerex.mobile.xmpp;

public interface VICConnectionListener {
	public void reconnectionSuccessful();
	public void connectionClosedOnError();
}
