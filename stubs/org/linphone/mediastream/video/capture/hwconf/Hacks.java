/*
 * Stand-in for linphone's device-quirk table (org.linphone.mediastream.video.capture.hwconf.Hacks).
 * The stand-in engine plays no audio, so no device needs the Galaxy S audio-mode workaround.
 */
package org.linphone.mediastream.video.capture.hwconf;

public final class Hacks {
	public static boolean needGalaxySAudioHack() {
		return false;
	}
}
