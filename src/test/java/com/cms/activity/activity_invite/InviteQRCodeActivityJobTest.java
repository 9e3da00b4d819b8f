package com.cms.activity.activity_invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.InviteLinkQRCodeActivity;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.InviteLinkPacket;
import com.cms.xmpp.packet.model.InviteLinkInfo;

import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Invite members (C6): the invite QR screens ask the server for the organisation's invite link
 * and show it as a QR code (InviteQRCodeActivity for a department, InviteLinkQRCodeActivity for
 * the unit).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class InviteQRCodeActivityJobTest {

	private static final String LINK = "http://127.0.0.1/invite?code=7";

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theInviteLinkComesBackAsAQrCode() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// the link the server hands out, left in its store from another connection
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", TestServer.xmppPort));
		other.connect();
		other.login("bob", "bob123");
		InviteLinkPacket put = new InviteLinkPacket();
		put.setType(IQ.IqType.SET);
		InviteLinkInfo info = new InviteLinkInfo();
		info.setLink(LINK);
		info.setSign("7");
		put.addItem(info);
		PacketCollector reply = other.createPacketCollector(new PacketIDFilter(put.getPacketID()));
		other.sendPacket(put);
		assertNotNull(reply.nextResult(10000));
		other.disconnect(null);

		// as EditDepartFragment invites to a department by QR code
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteQRCodeActivity.class);
		intent.putExtra("departid", 2);
		intent.putExtra("roleid", 0);
		intent.putExtra("verfiy", 1);
		Activity qr = Robolectric.buildActivity(InviteQRCodeActivity.class, intent).setup().get();
		waitForBitmap((ImageView) qr.findViewById(R.id.ivQrCode));
		assertTrue(qr.findViewById(R.id.tvSendWeixin).isEnabled());

		// as SettingInviteUsersTwoCodeLinkFragment invites to this unit
		Intent unit = new Intent(RuntimeEnvironment.getApplication(), InviteLinkQRCodeActivity.class);
		unit.putExtra("addto", 1);
		Activity link = Robolectric.buildActivity(InviteLinkQRCodeActivity.class, unit).setup().get();
		waitForBitmap((ImageView) link.findViewById(R.id.invite_qrcode_iv));
		assertEquals(LINK, ((TextView) link.findViewById(R.id.invite_link_tv)).getText().toString());
	}

	private static void waitForBitmap(ImageView view) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue("no QR code", view.getDrawable() instanceof BitmapDrawable);
	}
}
