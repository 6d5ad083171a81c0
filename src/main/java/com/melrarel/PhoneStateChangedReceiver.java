/*
 * Keeps SIP calls out of the way of the phone's own calls. When the GSM state turns ringing or
 * off-hook, it marks GSM as busy and pauses every linphone call. When the state turns idle, it
 * resumes each call the core reports and marks GSM idle again.
 */
package com.melrarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.Log;

public class PhoneStateChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			LinphoneManager.setGsmIdle(false);
			if (!LinphoneManager.isInstanciated()) {
				Log.i("GSM call state changed but manager not instantiated");
			} else {
				LinphoneManager.getLc().pauseAllCalls();
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			if (LinphoneManager.isInstanciated()) {
				LinphoneCore lc=LinphoneManager.getLc();
				LinphoneCall[] calls = lc.getCalls();
				if (calls != null) {
					for (LinphoneCall call : calls) {
						LinphoneManager.getLc().resumeCall(call);
					}
				}
			}
			// The idle flag is set after the resume loop and even when the manager is not
			// instantiated.
			LinphoneManager.setGsmIdle(true);
		}
	}
}
