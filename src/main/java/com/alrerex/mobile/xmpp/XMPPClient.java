/*
 * Holds the state of one XMPP client built on the Smack library. Login details and the resource
 * name are static and shared, while the connection, its configuration, the packet filter and
 * listener, and the status flags belong to each object. A message processor is created along with
 * the object. Callers reach the client through getInstance, which hands out one shared object kept
 * in the public static instance field.
 */
package com.alrerex.mobile.xmpp;

import com.alrerex.mobile.xmpp.android.XMPPMessageProcessor;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;

public class XMPPClient {
	// xmpp服务器功能项
	private static String xmpp_domain;
	// xmpp服务器登录用户
	private static String xmpp_username;
	// xmpp登录用户密码
	private static String xmpp_password;
	// xmpp登录资源名
	private static String xmpp_resource = "AlreRex_Android";
	/** 登录配置 */
	public ConnectionConfiguration conConfig = null;
	/** xmpp连接 */
	public Connection connection = null;
	/** xmpp过滤 */
	private PacketFilter filterMessage = null;
	/** xmpp监听 */
	private PacketListener myListener = null;

	private Thread reconnectionThread;
	/**
	 * 是否登录过
	 */
	private boolean isLogin = false;
	/**
	 * 是否配置过
	 */
	private boolean isConfigured = false;
	private boolean isConnecting = false;
	/**
	 * 网络连接是否正常
	 */
	public boolean isNetworkOK = false;

	private JackConnectionListener connectionListener = null;
	/**
	 * 
	 * 消息处理器
	 **/
	public XMPPMessageProcessor messageProcessor = new XMPPMessageProcessor();
	/**
	 * 
	 * xmpp实体
	 **/
	public static XMPPClient instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on later calls; since
	 * instance is public, assigning it directly changes what this returns.
	 */
	public static XMPPClient getInstance() {
		if (instance == null) {
			instance = new XMPPClient();

		}
		return instance;
	}

	/**
	 * xmpp client 初始化
	 **/
	public void clientInit() {

	}

	private synchronized void xmpplogin() {

	}

	public synchronized void login() {

	}

	private void disconnect() {
	}

	/**
	 * 关闭连接
	 */
	public void connectionStop() {
	}

	// 添加消息监听器
	private void addMessageListener() {
	}

	// 移除消息监听器
	private void removeMessageListener() {

	}

	/** 发消息 */
	public String sendMessage(Message msg) {
		return "";
	}

	private void reconnectJack() {
	}
}
