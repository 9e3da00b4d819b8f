package com.cms.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Video call (C3): the caller's VideoChatActivity opens on its outgoing panel and leaves when the
 * call is cancelled (TRTC is a stand-in: no camera, no other party).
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
		Activity call = Robolectric.buildActivity(VideoChatActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, call.findViewById(R.id.rl_out_panel).getVisibility());
		assertEquals(View.GONE, call.findViewById(R.id.rl_ring_panel).getVisibility());
		assertEquals(View.GONE, call.findViewById(R.id.rl_call_panel).getVisibility());

		call.findViewById(R.id.ll_cancel).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(call.isFinishing());
	}
}
