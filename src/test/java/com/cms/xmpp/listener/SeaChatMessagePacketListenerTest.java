/*
 * Drives SeaChatMessagePacketListener with hand-built SeaChatMessagePackets and checks two
 * effects: a pushed message becomes a status-bar notification, and a pushed group marked deleted
 * is removed from the local group table. Each test fills the packet's message or group container
 * directly, calls processPacket, and reads the result from the notification manager's shadow or
 * from the group provider. The database is reset after each test.
 */
package com.cms.xmpp.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.DBHelper;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.xmpp.SeaNotifyManager;
import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageGroupInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupsInfo;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import java.util.Collections;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SeaChatMessagePacketListenerTest {

	@After
	public void closeDatabase() {
		DBHelper.getInstance().resetDb();
	}

	@Test
	public void aPushedSeaChatMessageReachesTheStatusBarThroughSeaNotificationReceiver() {
		Context app = RuntimeEnvironment.getApplication();
		// Stores the logged-in user id as 1, the same value as the message's receiveuserid below.
		SharedPreferencesUtils.getInstance(app).saveParam("LOGIN_USER_ID", 1);
		// the sea main screen is in front
		BaseApplication.getInstance().isCurrentEnterMainActivity = 1;
		SeaChatMessageInfo message = new SeaChatMessageInfo();
		message.messageid = 40;
		message.senduserid = 9;
		message.receiveuserid = 1;
		message.messagetext = "hello";
		SeaChatMessagePacket packet = new SeaChatMessagePacket();
		// Only the message test sets the IQ type, to SET; the group test leaves the packet's type
		// at its default.
		packet.setType(IQ.IqType.SET);
		packet.seaChatMessagesInfo = new SeaChatMessagesInfo();
		packet.seaChatMessagesInfo.addChatMsg(message);

		new SeaChatMessagePacketListener().processPacket(packet);
		// Runs the work queued on the main looper, so the delivery that ends in the notification
		// finishes before the manager is queried.
		ShadowLooper.idleMainLooper();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by SeaNotifyManager.CHAT_TAG and the sender's id, 9, not
		// by the message id, 40.
		Notification shown = shadowOf(manager).getNotification(SeaNotifyManager.CHAT_TAG, 9);
		assertEquals("hello", shadowOf(shown).getContentText().toString());
	}

	@Test
	public void aPushedDeletedGroupLeavesTheLocalGroups() {
		ISeaChatMessageGroupProvider groups = DBHelper.getInstance().getProvider(ISeaChatMessageGroupProvider.class);
		SeaChatMessageGroupInfoImpl stored = new SeaChatMessageGroupInfoImpl();
		stored.messagegroupid = 4;
		stored.messagegroupname = "Team";
		// Seeds group 4 through the provider, so the deletion has a row to remove.
		groups.updateChatMessageGroupInfos(Collections.singletonList(stored));
		SeaChatMessageGroupInfo deleted = new SeaChatMessageGroupInfo();
		deleted.messagegroupid = 4;
		// isdelete = 1 marks the pushed group as deleted; this packet carries only the group list
		// and no messages.
		deleted.isdelete = 1;
		SeaChatMessagePacket packet = new SeaChatMessagePacket();
		packet.seaChatMessageGroupsInfo = new SeaChatMessageGroupsInfo();
		packet.seaChatMessageGroupsInfo.chatMsggs.add(deleted);

		new SeaChatMessagePacketListener().processPacket(packet);

		// Null means no row for group 4 is left after processing.
		assertNull(groups.getChatMessageGroupInfoImpl(4));
	}
}
