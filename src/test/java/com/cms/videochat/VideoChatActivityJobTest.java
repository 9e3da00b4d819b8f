package com.cms.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.cms.TestServer;
import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.tasks.MqttManager;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LoginCookiePacket;
import com.tencent.trtc.TRTCCloud;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Video call: the caller's VideoChatActivity opens on its outgoing panel and leaves when the
 * call is cancelled (TRTC is a stand-in: no camera, no other party); a call made for the callee
 * reaches her main screen over MQTT and opens her VideoChatActivity, which names him and sends her refusal to him;
 * a call she answers mutes her microphone on 静音.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoChatActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theCallerCancelsAndTheScreenLeaves() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// as the reply bar starts a call once the server made its catalog
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChatActivity.class);
		intent.putExtra("isInviter", true);
		intent.putExtra("catalogId", "41");
		ActivityController<VideoChatActivity> screen = Robolectric.buildActivity(VideoChatActivity.class, intent).setup();
		Activity call = screen.get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, call.findViewById(R.id.rl_out_panel).getVisibility());
		assertEquals(View.GONE, call.findViewById(R.id.rl_ring_panel).getVisibility());
		assertEquals(View.GONE, call.findViewById(R.id.rl_call_panel).getVisibility());

		assertTrue(ScreenDriver.shows(call.findViewById(R.id.ll_cancel), "取消"));
		call.findViewById(R.id.ll_cancel).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(call.isFinishing());
		// and goes as on a device, its timers and listeners with it (they posted into the tests that came after)
		screen.pause().stop().destroy();
	}

	@Test(timeout = 60000)
	public void bobsCallOpensAlicesCallScreen() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// alice's channel is subscribed once what she sends on it comes back
		final MqttManager mqtt = MqttManager.getInstance(main);
		final List<String> echoed = new ArrayList<String>();
		mqtt.addMessageArrivedListener(new MqttManager.OnMessageArrivedListener() {
			@Override
			public void messageArrived(String topic, String msg) {
				echoed.add(topic);
			}
		});
		ScreenDriver.until("alice's channel", () -> {
			mqtt.publish("{}", "root/1/trtc/chat/1/msg", 0, false);
			return !echoed.isEmpty();
		});

		// bob calls alice (user 1) as his reply bar does, in his own HTTP session
		LoginCookiePacket session = new LoginCookiePacket();
		session.setType(IQ.IqType.GET);
		String cookie = ((LoginCookiePacket) ScreenDriver.askAsBob(session)).getCookie();
		HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.httpPort
				+ "/api/weapp/chat/create/1?toUsers=1").openConnection();
		call.setRequestProperty("Cookie", "mosoa=" + cookie);
		InputStream answer = call.getInputStream();
		String catalogId = JSON.parseObject(new String(answer.readAllBytes(), "UTF-8")).getString("catalogId");
		answer.close();

		final Intent[] ringing = new Intent[1];
		ScreenDriver.until("alice's call screen", () -> {
			for (Intent started; (started = ScreenDriver.next(main)) != null;) {
				if (started.getComponent() != null
						&& VideoChatActivity.class.getName().equals(started.getComponent().getClassName())) {
					ringing[0] = started;
				}
			}
			return ringing[0] != null;
		});
		assertFalse(ringing[0].getBooleanExtra("isInviter", true));
		assertEquals(catalogId, ringing[0].getStringExtra("catalogId"));
		// her call screen names the caller from the call's room, and her refusal goes to his channel
		mqtt.subscribe(new String[] { "root/1/trtc/chat/2/#" }, new int[] { 0 });
		ActivityController<VideoChatActivity> ringer = Robolectric.buildActivity(VideoChatActivity.class, ringing[0]).setup();
		Activity ring = ringer.get();
		ScreenDriver.waitUntil(() -> ScreenDriver.shows(ring.findViewById(R.id.tv_username), "Bob"));
		assertTrue(ScreenDriver.shows(ring.findViewById(R.id.rl_reject), "拒绝"));
		ring.findViewById(R.id.rl_reject).performClick();
		ScreenDriver.until("her refusal on bob's channel", () -> echoed.contains("root/1/trtc/chat/2/msg"));
		ringer.pause().stop().destroy();

		// he calls again and she answers (接听): her answer comes back on the room's channel and opens the call,
		// where 静音 mutes her microphone
		HttpURLConnection again = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.httpPort
				+ "/api/weapp/chat/create/1?toUsers=1").openConnection();
		again.setRequestProperty("Cookie", "mosoa=" + cookie);
		answer = again.getInputStream();
		String room = JSON.parseObject(new String(answer.readAllBytes(), "UTF-8")).getString("catalogId");
		answer.close();
		ActivityController<VideoChatActivity> answered = Robolectric.buildActivity(VideoChatActivity.class,
				new Intent(ringing[0]).putExtra("catalogId", room).putExtra("convId", room)).setup();
		Activity talk = answered.get();
		ScreenDriver.waitUntil(() -> ScreenDriver.shows(talk.findViewById(R.id.tv_username), "Bob"));
		ScreenDriver.until("the call", () -> {
			if (talk.findViewById(R.id.rl_call_panel).getVisibility() != View.VISIBLE) {
				talk.findViewById(R.id.rl_answer).performClick();
			}
			return talk.findViewById(R.id.rl_call_panel).getVisibility() == View.VISIBLE;
		});
		talk.findViewById(R.id.ll_silence).performClick();
		assertTrue((Boolean) ScreenDriver.field(TRTCCloud.sharedInstance(talk), "localAudioMuted"));
		answered.pause().stop().destroy();
	}
}
