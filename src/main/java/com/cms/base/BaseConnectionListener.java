/*
 * Shows a network status tip bar in an activity. The bar is driven by broadcasts with action
 * ACTION_UPDATE_NET_STATUS_TIP, whose CONNECTION_STATE extra selects connected, failed or
 * connecting. register() attaches this object to XmppManager and to the activity's receivers and
 * sets the bar from current connectivity; unRegister() undoes both. The Smack ConnectionListener
 * callbacks only log, so the bar changes only through the broadcast and initNetLayout. One pending
 * hide runnable is shared across states, and the failed and connecting paths cancel it.
 */
package com.cms.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.xmpp.XmppManager;

import org.jivesoftware.smack.ConnectionListener;

public class BaseConnectionListener implements ConnectionListener {

	public static final int CONNECTION_SUCCESS = 1;
	public static final int CONNECTION_FAILED = 2;
	public static final int CONNECTION_INING = 3;
	public static final String CONNECTION_STATE = "CONNECTION_STATE";
	public static final String ACTION_UPDATE_NET_STATUS_TIP = "ACTION_UPDATE_NET_STATUS_TIP";

	private final XmppManager xmpp;
	private final Activity context;
	private String tag = BaseConnectionListener.class.getName();
	private RelativeLayout netTipLayout;
	private TextView netText;
	private ImageView animView;
	/**
	 * Milliseconds before the bar hides after a success.
	 */
	private final int TIME_DELAY = 1000;
	/**
	 * Set by checkNet at construction and again in initNetLayout.
	 */
	private boolean hasNet;
	private BroadcastReceiver netStateBroadcastReceiver;
	private AnimationDrawable animation;
	private Runnable hideTipRunnable;

	/**
	 * netTipLayout must contain tv_network_status and animView. context is used at once by
	 * checkNet, so it must be non-null.
	 */
	public BaseConnectionListener(Activity context, RelativeLayout netTipLayout) {
		this.netTipLayout = netTipLayout;
		this.netText = (TextView) netTipLayout
				.findViewById(R.id.tv_network_status);
		this.animView = (ImageView) netTipLayout.findViewById(R.id.animView);
		this.xmpp = XmppManager.getInstance();
		this.context = context;
		checkNet();
	}

	public void register() {
		xmpp.addConnectionListener(this);
		initNetLayout();
		netStateBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				// A missing extra yields -1, which matches no state and is ignored.
				int state = intent.getIntExtra(CONNECTION_STATE, -1);
				Log.i(tag, "netStateBroadcastReceiver state :........" + state);
				if (state == CONNECTION_SUCCESS) {
					connectionSuccessful();
				} else if (state == CONNECTION_FAILED) {
					connectionFailed();
				} else if (state == CONNECTION_INING) {
					connectingIn();
				}
			}
		};
		IntentFilter netmFilter = new IntentFilter();
		netmFilter.addAction(BaseConnectionListener.ACTION_UPDATE_NET_STATUS_TIP);
		context.registerReceiver(netStateBroadcastReceiver, netmFilter);
	}

	private void connectionSuccessful() {
		if (netTipLayout != null && netText != null && animView != null) {
			netText.setText("连接成功");
			animView.setBackgroundResource(R.color.transparent);
			// Cancels any earlier pending hide so only the newest one runs, one second after this
			// success.
			netText.removeCallbacks(hideTipRunnable);
			hideTipRunnable = new Runnable() {
				@Override
				public void run() {
					if (netTipLayout != null) {
						netTipLayout.setVisibility(View.GONE);
					}
				}
			};
			netText.postDelayed(hideTipRunnable, TIME_DELAY);
		}
	}

	private void connectionFailed() {
		if (netTipLayout != null && netText != null && animView != null) {
			// Cancels a hide pending from a prior success; otherwise the bar shown here would
			// vanish when that hide fires.
			netText.removeCallbacks(hideTipRunnable);
			netTipLayout.setVisibility(View.VISIBLE);
			netText.setText("网络已断开");
			animView.setBackgroundResource(R.color.transparent);
		}
	}

	private void connectingIn() {
		if (netTipLayout != null && netText != null && animView != null) {
			netText.removeCallbacks(hideTipRunnable);
			netTipLayout.setVisibility(View.VISIBLE);
			netText.setText("正在连接,请稍后");
			animView.setBackgroundResource(R.drawable.point_anim);
			// The cast holds only while point_anim is an animation drawable. It keeps running
			// until the background is replaced.
			animation = (AnimationDrawable) animView.getBackground();
			animation.start();
		}
	}

	public void unRegister() {
		xmpp.removeConnectionListener(this);
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example unRegister without register. That case is caught and printed
		// here.
		try {
			context.unregisterReceiver(netStateBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void initNetLayout() {
		checkNet();
		if (hasNet) {
			// The hide is posted to the UI thread, while the failed branch below updates views on
			// the calling thread.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					netTipLayout.setVisibility(View.GONE);
				}
			});
		} else {
			connectionFailed();
		}
	}

	private void checkNet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			hasNet = networkInfo.isConnected();
		} else {
			hasNet = false;
		}
	}

	@Override
	public void connectionClosed() {
		Log.i(tag, "connectionClosed()........");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.i(tag, "connectionClosedOnError()........" + e.getMessage());
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.i(tag, "reconnectingIn()........");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.i(tag, "reconnectionSuccessful()........");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.i(tag, "reconnectionFailed()........");
	}

}
