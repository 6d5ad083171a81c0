package com.alrerex.mobile.service;

import android.content.Intent;

import com.alrerex.mobile.activity.OutCommingActivity;
import com.alrerex.mobile.dataprovider.xmpp.android.SipMessageParse;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.melrarel.LinphoneManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

/**
 * The background side of the app: runs the SIP core while it lives, registers the logged-in
 * user's SIP identity, hands each incoming SIP text to SipMessageParse (one at a time, off the UI
 * thread) and answers incoming calls on the call screen.
 */
public class VICService extends LxBaseService implements LinphoneCoreListener {
	private static VICService instance;

	private final ExecutorService mMessageThread = Executors.newSingleThreadExecutor();

	public static boolean isReady() {
		return instance != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LinphoneManager.createAndStart(this, this);
		if (UserInfoUtil.isLogin(this)) {
			new AlrerexUtil(this).loginWhisperLinphone(UserInfoUtil.getUserId(this),
					UserInfoUtil.getPassword(this), UserInfoUtil.getSipDomain(this));
		}
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		instance = null;
		LinphoneManager.destroy();
		mMessageThread.shutdown();
		super.onDestroy();
	}

	@Override
	public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, final LinphoneChatMessage message) {
		mMessageThread.execute(new Runnable() {
			@Override
			public void run() {
				SipMessageParse.processMessage(message);
			}
		});
	}

	/** The call screen's incoming mode shows a call already taken, so the call is answered first. */
	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
		if (state == LinphoneCall.State.IncomingReceived) {
			lc.acceptCall(call);
			startActivity(new Intent(this, OutCommingActivity.class)
					.putExtra(OutCommingActivity.KEY_IS_CALL_IN, true)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
