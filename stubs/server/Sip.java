/*
 * Stand-in for the SIP side of the app's servers: the club host (every address of group.example),
 * the sender of pushes, and the conference bridge that calls the members of a club call. It takes
 * part through the linphone stand-in of this process (org.linphone.core), so it exists only where
 * the Android classes are (the app's process); see Server.
 */
package server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;

class Sip implements LinphoneCoreListener {
	private final Server server;
	private final LinphoneCore host;
	private final Map<String, LinphoneCore> bridges = new HashMap<String, LinphoneCore>();

	Sip(Server server) {
		this.server = server;
		host = LinphoneCoreFactory.instance().createLinphoneCore(this);
		host.register("sip:*@group.example");
	}

	/** A club message sent to club@group.example or <clubId>@group.example. */
	@Override
	public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
		synchronized (server) {
			try {
				server.clubs.receive(message.getText());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** Hands text to the core registered for "to", as sent by "from". */
	void send(String to, String from, String text) {
		LinphoneChatRoom room = host.getOrCreateChatRoom(to);
		LinphoneChatMessage message = room.createLinphoneChatMessage(text);
		message.setFrom(from);
		room.sendMessage(message, null);
	}

	/** The bridge of a club call ("sip:g<clubId>@domain") calls each callee. */
	void call(String bridge, List<String> callees) {
		LinphoneCore core = bridges.get(bridge);
		if (core == null) {
			core = LinphoneCoreFactory.instance().createLinphoneCore(new LinphoneCoreListener() {
			});
			core.register(bridge);
			bridges.put(bridge, core);
		}
		for (String callee : callees)
			core.invite(callee);
	}

	void close() {
		host.destroy();
		for (LinphoneCore core : bridges.values())
			core.destroy();
	}
}
