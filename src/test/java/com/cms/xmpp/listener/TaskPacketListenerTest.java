/*
 * Checks that TaskPacketListener, given pushed tasks, records the earliest and latest of their
 * last-time stamps as the minimum and maximum of the task load window kept by the load-time
 * provider.
 */
package com.cms.xmpp.listener;

import static org.junit.Assert.assertEquals;

import com.cms.db.DBHelper;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskPacketListenerTest {

	@After
	public void closeDatabase() {
		DBHelper.getInstance().resetDb();
	}

	@Test
	public void pushedTasksWidenTheTasksLoadWindowToTheirTimes() {
		TaskInfo older = new TaskInfo();
		older.setTaskId(3);
		// The older task is added first; its 1990 stamp should become the window's minimum and the
		// 2999 stamp its maximum.
		older.setLastTime("1990-01-02 03:04:05.678");
		TaskInfo newer = new TaskInfo();
		newer.setTaskId(4);
		newer.setLastTime("2999-01-02 03:04:05.678");
		TasksInfo tasks = new TasksInfo();
		tasks.addTask(older);
		tasks.addTask(newer);
		TaskPacket packet = new TaskPacket();
		packet.addItem(tasks);

		new TaskPacketListener().processPacket(packet);

		// Window id 1 is read here for tasks; the stamps must come back as the same strings,
		// milliseconds included.
		LoadTimeImpl window = DBHelper.getInstance().getProvider(ILoadTimeProvider.class).getLoadTimeImpl(1);
		assertEquals("2999-01-02 03:04:05.678", window.getMaxtime());
		assertEquals("1990-01-02 03:04:05.678", window.getMintime());
	}
}
