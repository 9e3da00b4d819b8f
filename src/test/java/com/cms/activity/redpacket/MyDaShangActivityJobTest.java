package com.cms.activity.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.redpacket2.SeeMoreDetailctivity;
import com.cms.activity.redpacket2.WeilingAboutMeActivity;
import com.cms.base.BaseApplication;
import com.cms.bean.RedPacketBean;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A subject's red packet records, as its red packet dialog opens them (关于我的, 查看更多): my tips'
 * tab shows its summary and that nothing was tipped; the red packet tabs show only the screen's
 * own header. The Weiling red packet's records (关于我的, 查看更多), left while a page loads, drop the
 * page that comes after (the records' server here holds its answer till then). The personal
 * centre's red packet dialog opens the records from its 查看更多; a reply's tip dialog made again
 * by the system closes.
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

	@Test(timeout = 60000)
	public void leavingTheWeilingRecordsWhileAPageLoadsIsSafe() throws Exception {
		leaveWhileAPageLoads(WeilingAboutMeActivity.class);
	}

	@Test(timeout = 60000)
	public void leavingTheWeilingMoreRecordsWhileAPageLoadsIsSafe() throws Exception {
		leaveWhileAPageLoads(SeeMoreDetailctivity.class);
	}

	/** Opens the records screen, leaves it while its pages load, and then lets a page of one record come. */
	private static void leaveWhileAPageLoads(Class<? extends FragmentActivity> screen) throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		final CountDownLatch left = new CountDownLatch(1);
		final AtomicInteger asked = new AtomicInteger();
		HttpServer records = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		records.setExecutor(Executors.newCachedThreadPool());
		records.createContext("/", exchange -> {
			asked.incrementAndGet();
			try {
				left.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] page = "{\"Result\":1,\"PageData\":[{\"RedPacketId\":1,\"Money\":100,\"RowNumber\":1}]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		records.start();
		SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).saveParam("HTTP_PORT", String.valueOf(records.getAddress().getPort()));
		try {
			ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(screen).setup();
			final List<Fragment> pages = controller.get().getSupportFragmentManager().getFragments();
			assertTrue("the records' pages", !pages.isEmpty());
			ScreenDriver.waitUntil(() -> asked.get() == pages.size());
			controller.pause().stop().destroy();
			left.countDown();
			// each page's load finishes, its answer dropped
			ScreenDriver.waitUntil(() -> {
				for (Fragment page : pages) {
					try {
						if ((Boolean) ScreenDriver.field(page, "isLoading")) {
							return false;
						}
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
				return true;
			});
		} finally {
			left.countDown();
			records.stop(0);
			TestServer.saveAccount(RuntimeEnvironment.getApplication(), "alice", "alice123");
		}
	}

	@Test(timeout = 60000)
	public void thePersonalRedPacketSeeMoreOpensTheRecords() throws Exception {
		// the personal centre's red packet dialog: its 查看更多 opens the records (it did nothing)
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout box = new RelativeLayout(home);
		RedPacketBean packets = new RedPacketBean();
		packets.setNumber(1);
		PersonalQingHongBaoDialog2 dialog = new PersonalQingHongBaoDialog2(home, box);
		dialog.setRedPacket(packets);
		dialog.show();
		box.findViewById(R.id.see_more_btn).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SeeMoreDetailctivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	@Test(timeout = 60000)
	public void aTipDialogMadeAgainCloses() {
		// a reply's tip dialog (打赏), the screen turned: it closes (it had lost its reply and crashed)
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		DaShangDialog.getInstance(0, new SubjectReplyInfoImpl(), new SubjectInfoImpl(), null)
				.show(screen.get().getSupportFragmentManager(), "tag2");
		shadowOf(Looper.getMainLooper()).idle();
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("tag2"));
	}
}
