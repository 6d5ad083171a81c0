/*
 * Singleton that registers itself with the Application and, on initialization, installs the
 * luckTalk and delay extension providers with Smack's ProviderManager. Each incoming Message
 * packet is handed to one shared XMPPMessageProcessor on a new thread. The manager also relays
 * disconnect, connection and connected events to every registered OnConnectStatusListenner, and
 * the loops treat each such listener as all three listener types.
 */
package com.dorrotro.android.data;

import com.alrerex.mobile.xmpp.android.XMPPMessageProcessor;
import com.alrerex.mobile.xmpp.delay.DelayMessageProvider;
import com.dorrotro.android.data.connection.ConnectionItem;
import com.dorrotro.android.data.connection.OnConnectStatusListenner;
import com.dorrotro.android.data.connection.OnConnectedListener;
import com.dorrotro.android.data.connection.OnConnectionListener;
import com.dorrotro.android.data.connection.OnDisconnectListener;
import com.dorrotro.android.data.connection.OnPacketListener;
import com.dorrotro.android.extensionprovider.XtalkMessageProvider;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 包装Xmpp消息解析管理类
 */
public class XmppMessageManager implements OnPacketListener, OnInitializedListener, OnConnectedListener, OnConnectionListener, OnDisconnectListener{
	private static final XmppMessageManager instance = new XmppMessageManager();
	private List<OnConnectStatusListenner> onConnectStatusListeners = new ArrayList<OnConnectStatusListenner>();
	
	private XMPPMessageProcessor xmppMessageProcessor = new XMPPMessageProcessor();
	static {
		// Static initializers run in textual order, so instance is already set when it is
		// registered here.
		Application.getInstance().addManager(instance);
	}

	private XmppMessageManager() {
	}

	public static XmppMessageManager getInstance() {
		return instance;
	}

	@Override
	public void onPacket(ConnectionItem connection, String bareAddress, final Packet packet) {
		if (packet instanceof Message) {
			// Each message gets its own thread, so the caller is not blocked, but several messages
			// can be processed at the same time by the one shared processor.
			new Thread(new Runnable() {
				@Override
				public void run() {
					xmppMessageProcessor.processMessage((Message)packet);
				}
			}).start();
		}
	}

	@Override
	public void onInitialized() {
		// Providers are keyed by element name and namespace, so only luckTalk elements in the
		// xtalk namespace and delay elements in urn:xmpp:delay reach these parsers.
		ProviderManager
			.getInstance()
			.addExtensionProvider("luckTalk", "http://chat.example/xtalk",
					new XtalkMessageProvider());
		ProviderManager.getInstance().addExtensionProvider(
				"delay", "urn:xmpp:delay",
				new DelayMessageProvider());
	}

	public void addConnectStatusListenner(OnConnectStatusListenner listenner) {
		if(onConnectStatusListeners == null) {
			onConnectStatusListeners = new ArrayList<OnConnectStatusListenner>();
		}
		// Duplicates are not checked, so a listener added twice is notified twice per event.
		onConnectStatusListeners.add(listenner);
	}
	
	public void removeConnectStatusListenner(OnConnectStatusListenner listenner) {
		if(onConnectStatusListeners != null) {
			// List.remove drops only the first matching entry.
			onConnectStatusListeners.remove(listenner);
		}
	}
	
	@Override
	public void onDisconnect(ConnectionItem connection) {
		if(onConnectStatusListeners != null && onConnectStatusListeners.size() > 0) {
			// Adding or removing listeners from inside a callback changes the ArrayList during
			// this loop and throws ConcurrentModificationException.
			for(OnDisconnectListener listenner:onConnectStatusListeners) {
				listenner.onDisconnect(connection);
			}
		}
	}

	@Override
	public void onConnection(ConnectionItem connection) {
		if(onConnectStatusListeners != null && onConnectStatusListeners.size() > 0) {
			for(OnConnectionListener listenner: onConnectStatusListeners) {
				listenner.onConnection(connection);
			}
		}
		
	}

	@Override
	public void onConnected(ConnectionItem connection) {
		if(onConnectStatusListeners != null && onConnectStatusListeners.size() > 0) {
			for(OnConnectedListener listenner:onConnectStatusListeners) {
				listenner.onConnected(connection);
			}
		}
		
	}
}
