/*
 * Registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS between startWatch and stopWatch, and hands
 * the broadcast's reason extra to the listener. The receiver field records whether watching is on,
 * so the two calls pair up and any repeat is ignored.
 */
package com.cms.xmpp.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the Home key while the login screen serves another app's authorisation: the system
 * closes its dialogs with reason "homekey" for a press and "recentapps" for a long press.
 */
public class LoginAuthorityHomeKeyListener {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private Context context;
	private OnHomePressedListener listener;
	private BroadcastReceiver receiver;

	public LoginAuthorityHomeKeyListener(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		// A second start without a stop returns here, so at most one receiver is registered.
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// Broadcasts without a reason, or that arrive before a listener is set, are
				// dropped. Other reasons match neither branch and do nothing.
				if (listener == null || reason == null) {
					return;
				}
				if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					listener.onHomePressed();
				} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
					listener.onHomeLongPressed();
				}
			}
		};
		// The constructor's context owns the registration, so stopWatch must run on this same
		// instance before that context goes away.
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Clearing the field lets a later startWatch register again and turns a second
			// stopWatch into a no-op.
			receiver = null;
		}
	}
}
