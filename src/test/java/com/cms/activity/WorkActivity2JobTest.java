package com.cms.activity;

import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.open;
import static com.cms.activity.ScreenDriver.seedAsBob;
import static com.cms.activity.ScreenDriver.until;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.adapter.WorkAdapter;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.WorkInfo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Today's to-do: the reminder screen, as the personal page's reminder line opens it (no
 * extras), shows the work the server counts as received by the user, under the server's label of
 * its group (a work's hour is the index of its group among the server's groups).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WorkActivity2JobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theToDoShowsTheReceivedWorkUnderItsGroup() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		seedAsBob("mos:iq:statistic", "<receivedlist userid=\"1\"><work moduleid=\"1\" dateid=\"7\" title=\"Call the supplier\" hour=\"3\""
				+ " senduserid=\"2\" sendusername=\"Bob\" identitytext=\"\" finishdate=\"2030-01-01 10:00:00\"/></receivedlist>");

		Activity todo = open(WorkActivity2.class, new Intent());
		final View root = todo.getWindow().getDecorView();
		until("the received work", new Callable<Boolean>() {
			public Boolean call() {
				return displays(root, "标题:Call the supplier");
			}
		});
		until("its group's label", new Callable<Boolean>() {
			public Boolean call() {
				return displays(root, "Group 3");
			}
		});
	}

	// the work record list (工作记录) shows a work's row, numbered under its module (it crashed on every row)
	@Test(timeout = 60000)
	public void theWorkRecordListShowsAWork() throws Exception {
		WorkAdapter works = new WorkAdapter(RuntimeEnvironment.getApplication());
		WorkInfo work = new WorkInfo();
		work.setModuleid(1);
		work.setDataid(7);
		work.setTitle("Call the supplier");
		works.add(work);
		View row = works.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
		assertTrue(ScreenDriver.texts(row).toString(), ScreenDriver.hasText(row, "任务编号7：Call the supplier"));
	}
}
