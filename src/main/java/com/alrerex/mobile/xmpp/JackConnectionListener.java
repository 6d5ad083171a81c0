package com.alrerex.mobile.xmpp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;

/**
 * Restarts the connection after an error close and stops after a clean close. It reports the
 * outcomes to the static VICConnectionListener list that all instances share.
 */
public class JackConnectionListener implements ConnectionListener {
	/**
	 * This list is safe to use from several threads. Each for-each loop walks a snapshot, so a
	 * listener may add or remove itself inside a callback.
	 */
	private static List<VICConnectionListener> list = new CopyOnWriteArrayList<VICConnectionListener>();
	private Connection connection = null;
	private Thread reconnectionThread;
	/**
	 * Chosen once per instance: nextInt(11) gives 0 to 10, so the base delay is 5 to 15 seconds.
	 */
	private int randomBase = new Random().nextInt(11) + 5; // Between 5 and 15 seconds
	/**
	 * connectionClosed sets this and connectionClosedOnError clears it. While it is true, no
	 * reconnection is tried.
	 */
	public boolean done = false;

	public JackConnectionListener(Connection connection) {
		this.connection = connection;
	}

	public static void addListener(VICConnectionListener conn) {
		list.add(conn);
	}

	public static void removeListener(VICConnectionListener conn) {
		list.remove(conn);
	}

	public static void loginResult(boolean success) {
		for (VICConnectionListener conn : list) {
			if (success) {
				conn.reconnectionSuccessful();
			} else {
				conn.connectionClosedOnError();
			}
		}
	}

	private boolean isReconnectionAllowed() {
		return !done && !connection.isConnected();
	}

	/**
	 * Starts a reconnection thread if reconnection is allowed and no such
	 * thread is running yet.
	 */
	protected synchronized void reconnect() {
		if (this.isReconnectionAllowed()) {
			// Since there is no thread running, creates a new one to attempt
			// the reconnection.
			if (reconnectionThread == null || !reconnectionThread.isAlive()) {
				reconnectionThread = new Thread() {

					private int attempts = 0;

					/**
					 * Returns the number of seconds until the next reconnection
					 * attempt.
					 * 
					 * @return the number of seconds until the next reconnection
					 *         attempt.
					 */
					private int timeDelay() {
						// The attempt count never resets within one thread. For example, with a
						// base of 10, attempts 1 to 50 wait 10 s, 51 to 80 wait 60 s, and later
						// ones wait 300 s.
						attempts++;
						if (attempts > 80) {
							return randomBase * 6 * 5; // between 150 and 450 seconds
						}

						else if (attempts > 50) {
							return randomBase * 6; // between 30 and 90 seconds
						}

						else {
							return randomBase; // between 5 and 15 seconds
						}
					}

					public void run() {
						// The process will try to reconnect until the
						// connection is established or reconnection is
						// no longer allowed
						while (isReconnectionAllowed()) {
							// Find how much time we should wait until the next
							// reconnection
							int remainingSeconds = timeDelay();
							// Sleep until we're ready for the next reconnection
							// attempt. Notify
							// listeners once a second about how much time
							// remains before the
							// next reconnection attempt.
							while (isReconnectionAllowed() && remainingSeconds > 0) {
								try {
									// An interrupt does not end the thread. It is reported, and
									// the same second is waited again without counting down.
									Thread.sleep(1000);
									remainingSeconds--;
									notifyAttemptToReconnectIn(remainingSeconds);
								} catch (InterruptedException e) {
									e.printStackTrace();
									// Notify the reconnection failure
									notifyReconnectionFailed(e);
								}
							}
							// Makes a reconnection attempt
							try {
								if (isReconnectionAllowed()) {
									connection.disconnect();
									connection.connect();
								}
							} catch (XMPPException e) {
								// Fires the failed reconnection notification
								notifyReconnectionFailed(e);
							}
						}
					}
				};
				reconnectionThread
						.setName("Smack Reconnection Manager");
				// Daemon, so a pending retry loop never keeps the process alive.
				reconnectionThread.setDaemon(true);
				reconnectionThread.start();
			}
		}
	}

	/**
	 * Notification that reconnection has failed.
	 * 
	 * @param e
	 *            the exception.
	 */
	protected void notifyReconnectionFailed(Exception e) {
		// Nothing is reported once reconnecting is no longer allowed, i.e. after a clean close or
		// once the connection is up.
		if (isReconnectionAllowed()) {
			reconnectionFailed(e);
		}
	}

	/**
	 * Notification of the time left before the next reconnection attempt.
	 * 
	 * @param remainingSeconds
	 *            the number of seconds that remains before the next reconnection
	 *            attempt.
	 */
	protected void notifyAttemptToReconnectIn(int remainingSeconds) {
		if (isReconnectionAllowed()) {
			reconnectingIn(remainingSeconds);
		}
	}

	@Override
	public void connectionClosed() {
		Log.i("xmpp", "xmpp [connectionClosed]");
		done = true;
		
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.i("xmpp", "xmpp [connectionClosedOnError]" + e.getMessage());
		// An error close clears the flag, so an earlier clean close does not block reconnecting.
		done = false;
		if (e instanceof XMPPException) {
            XMPPException xmppEx = (XMPPException) e;
            xmppEx.getStreamError();
      }
		if (isReconnectionAllowed()) {
			reconnect();
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		 Log.i("xmpp", "xmpp [reconnectingIn]" + seconds);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.i("xmpp", "xmpp [reconnectionFailed]" + e.getMessage());
		// Every failed attempt is sent to the shared listeners as connectionClosedOnError.
		for (VICConnectionListener conn : list) {
			conn.connectionClosedOnError();
		}
	}

	@Override
	public void reconnectionSuccessful() {
		Log.i("xmpp", "xmpp [reconnectionSuccessful]");
		for (VICConnectionListener conn : list) {
			conn.reconnectionSuccessful();
		}
	}

}
