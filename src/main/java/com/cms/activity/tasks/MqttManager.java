/*
 * Holds one process-wide MQTT client and passes its messages on to listeners. start hands connect
 * to a pool thread. connect reads the host, port, user and password from the shared preferences,
 * replaces any earlier client and installs the callback before connecting. The callback subscribes
 * again on every connect and reconnect, posts each decoded message to the main thread for the
 * listeners, and sends the refresh broadcast itself. subscribe, unSubscribe and publish do nothing
 * while no connection is up.
 */
package com.cms.activity.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cms.common.LogUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT 消息: one connection (Eclipse Paho) to the broker on the app's server host (port setting
 * MQTT_PORT, 1883 when unset) as the logged-in user. It subscribes to this user's video chat
 * channel (root/{rootId}/trtc/chat/{userId}/#, where invites arrive as .../create/{catalogId}) and
 * to public/maintenance, hands every message to the listeners on the main thread, and asks the
 * main screen to refresh (mos.action.MOS_ACTION_refresh_shouye, extra "topic") for each message
 * outside the video chat topics.
 */
public class MqttManager {

	private static final String LOGTAG = LogUtil.makeLogTag(MqttManager.class);
	public static final String ACTION_REFRESH_SHOUYE = "mos.action.MOS_ACTION_refresh_shouye";
	private static final String TOPIC_MAINTENANCE = "public/maintenance";

	private static MqttManager instance;

	private final Context context;
	/**
	 * Bound to the main looper, so listeners always run on the UI thread, whichever Paho thread
	 * received the message.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The dispatch loop walks a copy-on-write snapshot, so a listener may add or remove listeners,
	 * itself included, while it is being called.
	 */
	private final List<OnMessageArrivedListener> listeners = new CopyOnWriteArrayList<OnMessageArrivedListener>();
	private MqttClient client;

	public interface OnMessageArrivedListener {
		void messageArrived(String topic, String msg);
	}

	private MqttManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MqttManager getInstance(Context context) {
		if (instance == null) {
			instance = new MqttManager(context);
		}
		return instance;
	}

	public void addMessageArrivedListener(OnMessageArrivedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageArrivedListener(OnMessageArrivedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Connects in the background unless already connected; Paho reconnects by itself afterwards.
	 */
	public void start() {
		// MqttClient.connect blocks until the broker answers or fails, so it runs on a pool thread
		// rather than on the caller's thread.
		ThreadUtils.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		});
	}

	/**
	 * Synchronized so that two quick start calls connect one after the other; the second then
	 * finds the client connected and returns.
	 */
	private synchronized void connect() {
		if (isMqttConnected()) {
			return;
		}
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		String host = sharedPrefsUtils.getParam("HOST", "");
		if (Util.isNullOrEmpty(host)) {
			return;
		}
		String port = sharedPrefsUtils.getParam("MQTT_PORT", "");
		final int userId = XmppManager.getInstance().getUserId();
		// Both ids are read once and captured by the callback, so later reconnects subscribe with
		// the values from this connect; rootid defaults to 0.
		final int rootId = sharedPrefsUtils.getParam("rootid", 0).intValue();
		try {
			if (client != null) {
				client.close();
			}
			client = new MqttClient("tcp://" + host + ":" + (Util.isNullOrEmpty(port) ? "1883" : port),
					"android_" + userId + "_" + System.currentTimeMillis(), new MemoryPersistence());
			client.setCallback(new MqttCallbackExtended() {

				@Override
				public void connectComplete(boolean reconnect, String serverURI) {
					// Runs after the first connect and after each automatic reconnect; with a
					// clean session the broker keeps no subscriptions, so both are made again here
					// at QoS 0.
					subscribe(new String[] { "root/" + rootId + "/trtc/chat/" + userId + "/#", TOPIC_MAINTENANCE },
							new int[] { 0, 0 });
				}

				@Override
				public void connectionLost(Throwable cause) {
					Log.w(LOGTAG, "connection lost: " + cause);
				}

				@Override
				public void messageArrived(final String topic, MqttMessage message) {
					final String msg = new String(message.getPayload(), java.nio.charset.Charset.forName("UTF-8"));
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (OnMessageArrivedListener listener : listeners) {
								listener.messageArrived(topic, msg);
							}
						}
					});
					// For example, public/maintenance triggers the broadcast, while
					// root/7/trtc/chat/42/create/12 reaches only the listeners.
					if (!topic.contains("/trtc/")) {
						Intent intent = new Intent(ACTION_REFRESH_SHOUYE);
						intent.putExtra("topic", topic);
						context.sendBroadcast(intent);
					}
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(true);
			options.setAutomaticReconnect(true);
			options.setUserName(sharedPrefsUtils.getParam("USERNAME", ""));
			options.setPassword(sharedPrefsUtils.getParam("PASSWORD", "").toCharArray());
			// A failure is only logged; client stays set but unconnected, so the next start closes
			// it and tries again.
			client.connect(options);
		} catch (Exception e) {
			Log.w(LOGTAG, "MQTT connect failed: " + e.getMessage());
		}
	}

	public boolean isMqttConnected() {
		return client != null && client.isConnected();
	}

	/**
	 * Requests made while disconnected are dropped, not queued.
	 */
	public void subscribe(String[] topics, int[] qos) {
		try {
			if (isMqttConnected()) {
				client.subscribe(topics, qos);
			}
		} catch (Exception e) {
			Log.w(LOGTAG, "subscribe failed: " + e.getMessage());
		}
	}

	public void unSubscribe(String[] topics) {
		try {
			if (isMqttConnected()) {
				client.unsubscribe(topics);
			}
		} catch (Exception e) {
			Log.w(LOGTAG, "unsubscribe failed: " + e.getMessage());
		}
	}

	public void publish(String msg, String topic, int qos, boolean retained) {
		try {
			if (isMqttConnected()) {
				client.publish(topic, msg.getBytes("UTF-8"), qos, retained);
			}
		} catch (Exception e) {
			Log.w(LOGTAG, "publish failed: " + e.getMessage());
		}
	}

	/**
	 * The catalog (room) id of an invite topic: the segment after "create", e.g. 12 for
	 * root/7/trtc/chat/42/create/12; null when the topic has none.
	 */
	public String getCatalogId(String topic) {
		String[] segments = topic.split("/");
		// Stops one short of the end so that segments[i + 1] exists; "a/create" has nothing after
		// create and gives null.
		for (int i = 0; i < segments.length - 1; i++) {
			if ("create".equals(segments[i])) {
				return segments[i + 1];
			}
		}
		return null;
	}
}
