/*
 * Routes incoming club chat messages to registered listeners and to the system notification.
 * parseMessage reads the JSON action from the body, builds a ClubMessage through ClubMessageUtil
 * and takes the sender id. It then posts to the UI thread, where listeners are told first and the
 * notification is raised after. Listeners live in one static set shared by all callers, and every
 * access locks on that set. sendMessage only passes through to ClubMessageUtil.
 */
package com.alrerex.mobile.dataprovider.xmpp.club;

import android.content.Context;
import android.text.TextUtils;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.xmpp.Message;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageNotification;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VICClubChatManager {
	/**
	 * A HashSet, so adding the same listener twice keeps one entry and it is notified once.
	 */
	private static Set<OnClubMessageChangedListener> messagedListenerList = new HashSet<OnClubMessageChangedListener>();

	public static void parseMessage(Message message) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(message.getBody());
		} catch (JSONException e) {
			// a body that is not JSON leaves the action empty
		}
		String action = "";
		// optString yields "" when there is no action key, so the action is empty both for
		// non-JSON bodies and for JSON without one.
		if (jsonObject != null) {
			action = jsonObject.optString("action");
		}
		final ClubMessage messageItem = ClubMessageUtil.parseMessage(message);
		String sipFrom = message.getFrom();
		String fromUid = "";
		if (!TextUtils.isEmpty(sipFrom))
			fromUid = sipFrom.split("@")[0];
		final String from = fromUid, messageAction = action;
		// The listeners are screens that touch their views, so they hear it on the UI thread.
		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				notifyClubMessageReceived(messageItem);
				VICMessageNotification.clubMessageNotify(messageItem, from, messageAction);
			}
		});
	}

	public static void notifyClubMessageReceived(ClubMessage messageItem) {
		synchronized (messagedListenerList) {
			for (OnClubMessageChangedListener messagedListener : messagedListenerList) {
				if (messagedListener != null) {
					// A null item turns the call into a general data-changed signal for every
					// listener.
					if (messageItem != null) {
						messagedListener.onNewIncomingMessage(messageItem);
					} else {
						messagedListener.onClubDataChanged();
					}
				}
			}
		}
	}
	
	public static void sendMessage(MClubContent<?> content, Context context) {
		ClubMessageUtil.sendMessage(content, context, false);
	}
	
	public static void removeMessagedListener(
			OnClubMessageChangedListener messagedListener) {
		synchronized (messagedListenerList) {
			messagedListenerList.remove(messagedListener);
		}
	}

	public static void addMessagedListener(
			OnClubMessageChangedListener messagedListener) {
		synchronized (messagedListenerList) {
			messagedListenerList.add(messagedListener);
		}
	}
}
