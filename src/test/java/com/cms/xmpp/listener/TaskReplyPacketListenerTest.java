/*
 * Checks that TaskReplyPacketListener stores a reply's target user, taken from toUser and
 * tousername, as a user row under the target's own id, 7, while an already stored user, id 2,
 * keeps its name.
 */
package com.cms.xmpp.listener;

import static org.junit.Assert.assertEquals;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.TaskReplyPacket;
import com.cms.xmpp.packet.model.TaskRepliesInfo;
import com.cms.xmpp.packet.model.TaskReplyInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskReplyPacketListenerTest {

	@After
	public void closeDatabase() {
		DBHelper.getInstance().resetDb();
	}

	@Test
	public void aReplysTargetUserIsStoredUnderHisOwnId() {
		IUserProvider users = DBHelper.getInstance().getProvider(IUserProvider.class);
		UserInfoImpl wang = new UserInfoImpl();
		wang.setUserId(2);
		wang.setUserName("Wang");
		// Seeds user 2 first, so a write that lands under the wrong id would show up as a changed
		// name.
		users.updateUser(wang);
		TaskReplyInfo reply = new TaskReplyInfo();
		reply.setReplyId(1);
		reply.setTaskId(3);
		// The reply's author is 5 and its target is 7; only the row for 7 is expected to carry the
		// name Lee.
		reply.setUserId(5);
		// toUser is given as the string "7", while the stored user is looked up by the int 7.
		reply.setToUser("7");
		reply.tousername = "Lee";
		reply.tosex = 2;
		TaskRepliesInfo replies = new TaskRepliesInfo();
		replies.getReplies().add(reply);
		TaskReplyPacket packet = new TaskReplyPacket();
		packet.addItem(replies);

		new TaskReplyPacketListener().processPacket(packet);

		assertEquals("Wang", users.getUserById(2).getUserName());
		assertEquals("Lee", users.getUserById(7).getUserName());
	}
}
