/*
 * Stand-in for liblinphone's LinphoneCall: one side of a call between two cores of this process.
 * See LinphoneCoreFactory.
 */
package org.linphone.core;

public class LinphoneCall {
	public enum State {
		Idle, IncomingReceived, OutgoingInit, OutgoingProgress, Connected, StreamsRunning, Paused, Error, CallEnd, CallReleased
	}

	final LinphoneCore core;
	final LinphoneAddress remote;
	final boolean incoming;
	LinphoneCall peer;
	State state = State.Idle;

	LinphoneCall(LinphoneCore core, LinphoneAddress remote, boolean incoming) {
		this.core = core;
		this.remote = remote;
		this.incoming = incoming;
	}

	public LinphoneAddress getRemoteAddress() {
		return remote;
	}

	public State getState() {
		return state;
	}

	/** No camera: calls of the stand-in carry no media. */
	public boolean cameraEnabled() {
		return false;
	}

	public LinphoneCallParams getCurrentParamsCopy() {
		return new LinphoneCallParams();
	}
}
