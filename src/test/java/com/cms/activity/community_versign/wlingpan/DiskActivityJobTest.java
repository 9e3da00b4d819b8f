package com.cms.activity.community_versign.wlingpan;

import static com.cms.activity.ScreenDriver.hasText;
import static com.cms.activity.ScreenDriver.seed;
import static com.cms.activity.ScreenDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver.Condition;
import com.cms.base.BaseApplication;
import com.cms.base.diskfilemanager.FileSelectActivity;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Cloud disk (CM4): the disk's home shows its rows; "my disk" opens the details screen with
 * disktype 1, which lists the server's files. The home's rows had no label and the screen showed
 * nothing to tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DiskActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void myDiskListsTheServersFiles() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		seed("<query xmlns=\"mos:iq:disk\"><diskfiles><diskfile id=\"70\" fileid=\"71\" filename=\"Plan.pdf\" filesize=\"1024\" filetype=\"pdf\""
				+ " uploaduserid=\"1\" uploadusername=\"Alice\" uploaddate=\"2026-12-01 10:00:00\"/></diskfiles></query>");

		Activity home = Robolectric.buildActivity(DiskActivity.class, new Intent()).setup().get();
		assertTrue(hasText(home.getWindow().getDecorView(), "我的令盘"));
		home.findViewById(R.id.ly_my_disk).performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(DiskDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("disktype", 0));

		final Activity files = Robolectric.buildActivity(DiskDetailsActivity.class, details).setup().get();
		until(new Condition() {
			public boolean holds() {
				PullToRefreshListView rows = (PullToRefreshListView) files.findViewById(R.id.lv_fileslist);
				return rows != null && hasText(rows, "Plan.pdf");
			}
		});

		// the upload tool has its picture; its file picker switches to the local files by their tab
		assertNotNull(((ImageView) files.findViewById(R.id.btn_upload)).getDrawable());
		files.findViewById(R.id.btn_upload).performClick();
		final FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
		picker.findViewById(R.id.rb_file_local).performClick();
		until(new Condition() {
			public boolean holds() {
				Fragment local = picker.getSupportFragmentManager().findFragmentByTag("files_local");
				return local != null && local.isAdded() && !local.isDetached();
			}
		});
	}
}
