package com.cms.activity.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.base.BaseApplication;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A subject's red packet records, as its red packet dialog opens them (关于我的, 查看更多): my tips'
 * tab shows its summary and that nothing was tipped; the red packet tabs show only the screen's
 * own header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MyDaShangActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void myTipsShowNothingTipped() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Intent intent = new Intent();
		intent.putExtra("subjectInfoImpl", new SubjectInfoImpl());
		intent.putExtra("moduleid", 1);
		final Activity mine = Robolectric.buildActivity(MyDaShangActivity.class, intent).setup().get();
		ScreenDriver.await(new Callable<Boolean>() {
			public Boolean call() {
				// the summary is written when the load finishes, a step after its empty answer
				return ScreenDriver.displays(mine.findViewById(R.id.vp_container), "暂无记录")
						&& ScreenDriver.containing(mine.findViewById(R.id.vp_container), "我已打赏0次") != null;
			}
		});
		View summary = ScreenDriver.containing(mine.findViewById(R.id.vp_container), "我已打赏0次");
		assertTrue("the summary is drawn", summary.isShown() && summary.getWidth() > 0);

		Activity more = Robolectric.buildActivity(QingHongBaoActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int headers = 0;
		for (String text : ScreenDriver.texts(more.getWindow().getDecorView(), true)) {
			headers += text.equals("返回") ? 1 : 0;
		}
		assertEquals("one header", 1, headers);
	}
}
