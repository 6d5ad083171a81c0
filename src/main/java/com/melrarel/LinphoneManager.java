/*
 * Keeps one SIP core per process behind a synchronized static holder: createAndStart builds the
 * manager and its core once, later calls return the same manager and ignore their arguments, and
 * destroy releases the core so that the next createAndStart makes a new one. The core reports its
 * events back to this manager. On each call state it first refuses incoming calls while the GSM
 * flag says a phone call is up, then passes the state to the service listener and after that to
 * every registered listener that handles call-state changes; chat messages go only to the service
 * listener. Audio routing moves call sound between speaker, earpiece and Bluetooth SCO, and
 * connectivity changes tell the core whether the network can be reached.
 */
package com.melrarel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.linphone.LinphoneSimpleListener;
import org.linphone.LinphoneSimpleListener.LinphoneOnCallStateChangedListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;

/**
 * Owns the process's SIP core (created and destroyed by VICService), routes call audio, and hands
 * the core's events to the service and to the screens that listen for call states.
 */
public class LinphoneManager implements LinphoneCoreListener {
	private static LinphoneManager instance;
	/**
	 * Starts true, so incoming calls are accepted until setGsmIdle(false). Being static, it can be
	 * set before any manager exists and keeps its value across destroy and a later createAndStart.
	 */
	private static boolean sGsmIdle = true;
	/**
	 * Screens may add or remove themselves while callState iterates. A copy-on-write list lets the
	 * loop run over a snapshot without a ConcurrentModificationException.
	 */
	private static final List<LinphoneSimpleListener> sListeners = new CopyOnWriteArrayList<LinphoneSimpleListener>();

	private final LinphoneCoreListener mServiceListener;
	private final AudioManager mAudioManager;
	private final LinphoneCore mLc;

	private LinphoneManager(Context c, LinphoneCoreListener serviceListener) {
		mServiceListener = serviceListener;
		mAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		// The service listener is assigned before the core is created, so any callback the core
		// makes while it is being built can already be forwarded.
		mLc = LinphoneCoreFactory.instance().createLinphoneCore(this);
	}

	public static synchronized LinphoneManager createAndStart(Context c, LinphoneCoreListener serviceListener) {
		if (instance == null) {
			// Only the application context is passed in, so the long-lived manager never holds on
			// to the activity or service that created it.
			instance = new LinphoneManager(c.getApplicationContext(), serviceListener);
		}
		return instance;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.mLc.destroy();
			instance = null;
		}
	}

	public static synchronized LinphoneManager getInstance() {
		return instance;
	}

	public static synchronized boolean isInstanciated() {
		return instance != null;
	}

	public static synchronized LinphoneCore getLc() {
		// With no manager this throws NullPointerException; code that may run after destroy should
		// use getLcIfManagerNotDestroyedOrNull instead.
		return instance.mLc;
	}

	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		return instance == null ? null : instance.mLc;
	}

	public static void addListener(LinphoneSimpleListener listener) {
		sListeners.add(listener);
	}

	public static void removeListener(LinphoneSimpleListener listener) {
		sListeners.remove(listener);
	}

	/** While a GSM call is up, incoming SIP calls are refused. */
	public static void setGsmIdle(boolean gsmIdle) {
		sGsmIdle = gsmIdle;
	}

	public void newOutgoingCall(String to) {
		mLc.invite(to);
	}

	public void routeAudioToSpeaker() {
		mAudioManager.stopBluetoothSco();
		// SCO is stopped and switched off before the speakerphone setting, so audio does not stay
		// on a headset.
		mAudioManager.setBluetoothScoOn(false);
		mAudioManager.setSpeakerphoneOn(true);
	}

	public void routeAudioToReceiver() {
		mAudioManager.stopBluetoothSco();
		mAudioManager.setBluetoothScoOn(false);
		mAudioManager.setSpeakerphoneOn(false);
	}

	/** Takes the call audio to a connected Bluetooth headset; without one it stays where it is. */
	public void routeAudioToBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
			mAudioManager.setSpeakerphoneOn(false);
			mAudioManager.setBluetoothScoOn(true);
			mAudioManager.startBluetoothSco();
		}
	}

	public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Reachable only when the broadcast does not flag loss and an active network is connected.
		// For example, noConnectivity false with no active network gives false.
		mLc.setNetworkReachable(!noConnectivity && info != null && info.isConnected());
	}

	@Override
	public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
		mServiceListener.messageReceived(lc, room, message);
	}

	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
		// A refused call is terminated and the method returns, so neither the service nor any
		// screen ever sees that IncomingReceived.
		if (state == LinphoneCall.State.IncomingReceived && !sGsmIdle) {
			lc.terminateCall(call);
			return;
		}
		mServiceListener.callState(lc, call, state, message);
		for (LinphoneSimpleListener listener : sListeners) {
			if (listener instanceof LinphoneOnCallStateChangedListener) {
				((LinphoneOnCallStateChangedListener) listener).onCallStateChanged(call, state, message);
			}
		}
	}
}
