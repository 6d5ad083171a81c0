/*
 * Stand-in for liblinphone's LinphoneCore: registration of one SIP identity, chat rooms and calls,
 * delivered to the other cores of this process. How it behaves: see LinphoneCoreFactory.
 */
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.linphone.core.LinphoneCall.State;

public class LinphoneCore {
	public enum RegistrationState {
		RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
	}

	/** "user@domain" (or "*@domain") -> the core registered for it. */
	private static final Map<String, LinphoneCore> REGISTERED = new ConcurrentHashMap<String, LinphoneCore>();

	private final LinphoneCoreListener listener;
	private final Map<String, LinphoneChatRoom> rooms = new ConcurrentHashMap<String, LinphoneChatRoom>();
	private final List<LinphoneCall> calls = new CopyOnWriteArrayList<LinphoneCall>();
	private volatile LinphoneAddress identity;
	private volatile boolean networkReachable = true;
	private boolean micMuted;
	private boolean speakerEnabled;

	LinphoneCore(LinphoneCoreListener listener) {
		this.listener = listener;
	}

	private static void post(Runnable r) {
		Looper main = Looper.getMainLooper();
		if (main == null)
			r.run();
		else
			new Handler(main).post(r);
	}

	private static LinphoneCore lookup(LinphoneAddress address) {
		LinphoneCore lc = REGISTERED.get(address.key());
		return lc != null ? lc : REGISTERED.get(address.domainKey());
	}

	/** Takes the address of identity ("sip:user@domain", or "sip:*@domain" for a whole domain). */
	public void register(String identity) {
		clearAuthInfos();
		LinphoneAddress address = new LinphoneAddress(identity);
		if (!address.isValid()) {
			notifyRegistration(RegistrationState.RegistrationFailed, "Bad identity " + identity);
			return;
		}
		this.identity = address;
		REGISTERED.put(address.key(), this);
		notifyRegistration(RegistrationState.RegistrationOk, "Registration successful");
	}

	/** Drops the credentials, so the registration ends. */
	public void clearAuthInfos() {
		LinphoneAddress old = identity;
		identity = null;
		if (old != null && REGISTERED.remove(old.key(), this))
			notifyRegistration(RegistrationState.RegistrationCleared, "Unregistration done");
	}

	public void destroy() {
		terminateAllCalls();
		clearAuthInfos();
	}

	private void notifyRegistration(final RegistrationState state, final String message) {
		post(new Runnable() {
			public void run() {
				listener.registrationState(LinphoneCore.this, state, message);
			}
		});
	}

	public boolean isNetworkReachable() {
		return networkReachable;
	}

	public void setNetworkReachable(boolean reachable) {
		networkReachable = reachable;
	}

	public LinphoneChatRoom getOrCreateChatRoom(String to) {
		LinphoneAddress peer = new LinphoneAddress(to);
		LinphoneChatRoom room = rooms.get(peer.key());
		if (room == null) {
			room = new LinphoneChatRoom(this, peer);
			rooms.put(peer.key(), room);
		}
		return room;
	}

	void send(LinphoneChatRoom room, final LinphoneChatMessage message,
			final LinphoneChatMessage.StateListener stateListener) {
		if (message.from == null)
			message.from = identity;
		message.time = System.currentTimeMillis();
		final LinphoneCore to = networkReachable && message.from != null ? lookup(room.peer) : null;
		final boolean delivered = to != null && to.networkReachable;
		if (delivered) {
			final LinphoneChatMessage copy = message.copy();
			final LinphoneChatRoom back = to.getOrCreateChatRoom(copy.from.toString());
			post(new Runnable() {
				public void run() {
					to.listener.messageReceived(to, back, copy);
				}
			});
		}
		if (stateListener != null) {
			post(new Runnable() {
				public void run() {
					stateListener.onLinphoneChatMessageStateChanged(message, delivered
							? LinphoneChatMessage.State.Delivered : LinphoneChatMessage.State.NotDelivered);
				}
			});
		}
	}

	/** Calls "to": it rings on the core registered for it. */
	public LinphoneCall invite(String to) {
		LinphoneCall call = new LinphoneCall(this, new LinphoneAddress(to), false);
		calls.add(call);
		changeCall(call, State.OutgoingInit, "Starting outgoing call");
		LinphoneCore callee = networkReachable && identity != null ? lookup(call.remote) : null;
		if (callee == null || !callee.networkReachable) {
			end(call, State.Error, "Not Found");
		} else if (!callee.calls.isEmpty()) {
			end(call, State.Error, "Busy here");
		} else {
			LinphoneCall in = new LinphoneCall(callee, identity, true);
			call.peer = in;
			in.peer = call;
			callee.calls.add(in);
			changeCall(call, State.OutgoingProgress, "Outgoing call in progress");
			callee.changeCall(in, State.IncomingReceived, "Incoming call");
		}
		return call;
	}

	/** Answers a ringing incoming call: both sides are Connected. */
	public void acceptCall(LinphoneCall call) {
		if (call.incoming && call.state == State.IncomingReceived && calls.contains(call)) {
			changeCall(call, State.Connected, "Connected");
			call.peer.core.changeCall(call.peer, State.Connected, "Connected");
		}
	}

	/** Ends the call on both sides; refusing a ringing call tells the caller it was declined. */
	public void terminateCall(LinphoneCall call) {
		if (!calls.contains(call))
			return;
		boolean declined = call.incoming && call.state == State.IncomingReceived;
		end(call, State.CallEnd, "Call ended");
		LinphoneCall peer = call.peer;
		if (peer != null && peer.core.calls.contains(peer))
			peer.core.end(peer, State.CallEnd, declined ? "Call declined." : "Call ended");
	}

	public void terminateAllCalls() {
		for (LinphoneCall call : calls)
			terminateCall(call);
	}

	private void end(LinphoneCall call, State state, String message) {
		calls.remove(call);
		changeCall(call, state, message);
		changeCall(call, State.CallReleased, "Call released");
	}

	private void changeCall(final LinphoneCall call, final State state, final String message) {
		call.state = state;
		post(new Runnable() {
			public void run() {
				listener.callState(LinphoneCore.this, call, state, message);
			}
		});
	}

	public LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[0]);
	}

	public int getCallsNb() {
		return calls.size();
	}

	/** The call that is not ringing in nor paused, or null. */
	public LinphoneCall getCurrentCall() {
		for (LinphoneCall call : calls)
			if (call.state != State.IncomingReceived && call.state != State.Paused)
				return call;
		return null;
	}

	/**
	 * Only this side becomes Paused and the peer call keeps its state, whereas the engine tells
	 * the remote party with a re-INVITE; the result is 0 whatever happens.
	 */
	public int pauseAllCalls() {
		for (LinphoneCall call : calls)
			if (call.state == State.Connected || call.state == State.StreamsRunning)
				changeCall(call, State.Paused, "Call paused");
		return 0;
	}

	public int resumeCall(LinphoneCall call) {
		if (call.state != State.Paused || !calls.contains(call))
			return -1;
		changeCall(call, State.StreamsRunning, "Call resumed");
		return 0;
	}

	/** Calls carry no media, so there is nothing to renegotiate. */
	public int updateCall(LinphoneCall call, LinphoneCallParams params) {
		return calls.contains(call) ? 0 : -1;
	}

	/** No video, so the rotation changes nothing. */
	public void setDeviceRotation(int rotation) {
	}

	/** The stand-in keeps no call log. */
	public void clearCallLogs() {
	}

	public boolean isMicMuted() {
		return micMuted;
	}

	public void muteMic(boolean muted) {
		micMuted = muted;
	}

	public boolean isSpeakerEnabled() {
		return speakerEnabled;
	}

	/**
	 * Only a flag: no audio is routed to the speaker.
	 */
	public void enableSpeaker(boolean enabled) {
		speakerEnabled = enabled;
	}
}
