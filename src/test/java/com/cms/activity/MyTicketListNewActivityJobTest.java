/*
 * Tests the penalty-ticket screens against the test server. Data reaches the server in one of two
 * ways: records seeded under a namespace through ScreenDriver.seedAsBob, or a form posted to the
 * server's HTTP endpoint by post. Each test then opens a screen, polls with waitFor or until until
 * its list fills or its dialog appears, and reads view text. exchange taps one row of the ticket
 * list and returns the class of the dialog fragment tagged "ticketExchange", closing that dialog
 * so the next tap starts clean. Every test logs in on its own, and the connection is closed after
 * each one.
 */
package com.cms.activity;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.dialogfragment.DialogTicketExchangeMoney;
import com.cms.base.widget.dialogfragment.DialogTicketExchangePic;
import com.cms.base.widget.dialogfragment.DialogTicketExchangePic2;
import com.cms.base.widget.dialogfragment.DialogTicketExchangeSys;
import com.cms.base.widget.dialogfragment.DialogTicketExchangeText;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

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
 * Penalty tickets. A ticket given to alice is listed, its detail shows the reason, and her
 * appeal reaches the server and turns the ticket to "申诉中". The exchange of a ticket shows in the
 * dialog of its kind (text, picture, the system's picture, money) from the ticket list, and an
 * efficiency warning in its picture dialog on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MyTicketListNewActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void eachExchangeShowsInItsDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// four tickets of alice's, each exchanged: for a text, a picture, the system's picture, money
		ScreenDriver.seedAsBob("mos:iq:tickets", "<tickets><ticket id=\"41\" userid=\"1\" fromid=\"2\" reason=\"迟到\" pvalue=\"5\""
				+ " cdate=\"2026-12-10 09:00:00\" updatetime=\"2026-12-10 09:00:00\"/><ticket id=\"42\" userid=\"1\" fromid=\"2\" reason=\"早退\""
				+ " pvalue=\"5\" cdate=\"2026-12-11 09:00:00\" updatetime=\"2026-12-11 09:00:00\"/><ticket id=\"43\" userid=\"1\" fromid=\"2\""
				+ " reason=\"缺席\" pvalue=\"5\" cdate=\"2026-12-12 09:00:00\" updatetime=\"2026-12-12 09:00:00\"/><ticket id=\"44\" userid=\"1\""
				+ " fromid=\"2\" reason=\"旷工\" pvalue=\"5\" cdate=\"2026-12-13 09:00:00\" updatetime=\"2026-12-13 09:00:00\"/></tickets>");
		// Each record points at a ticket by ticketid. exchangetype and issys together choose the
		// dialog, as the assertions below show: type 1 gives the text dialog, type 2 with issys 0
		// the picture dialog, type 2 with issys 1 the system's picture, and type 3 the money
		// dialog.
		ScreenDriver.seedAsBob("mos:iq:exchangerecord", "<record ticketid=\"41\" exchangetype=\"1\" issys=\"0\" totalvalue=\"5\""
				+ " exchangeobject=\"打扫会议室\" startdate=\"2026-12-10\" enddate=\"2026-12-17\"/><record ticketid=\"42\" exchangetype=\"2\""
				+ " issys=\"0\" totalvalue=\"5\" exchangeobject=\"/Attachment/DownloadPic/1\"/><record ticketid=\"43\" exchangetype=\"2\" issys=\"1\""
				+ " totalvalue=\"5\" exchangeobject=\"/Attachment/DownloadPic/2\"/><record ticketid=\"44\" exchangetype=\"3\" issys=\"0\""
				+ " totalvalue=\"5\" exchangemoney=\"50\"/>");

		// as the notification centre opens the ticket list
		final MyTicketListActivity list = ScreenDriver.open(MyTicketListActivity.class, new Intent());
		// The pull-to-refresh wrapper holds the real ListView whose adapter is polled and clicked.
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mybill_listview)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Four tickets, each with its exchange row, make eight items; the wait ends once
				// all of them have loaded.
				return rows.getAdapter().getCount() >= 8;
			}
		});
		// its header names it, and the empty note is gone under the filled list (it stood below it)
		assertTrue(ScreenDriver.shows(list.findViewById(R.id.ui_navigation_header), "我的罚单"));
		assertFalse(ScreenDriver.shows(list.getWindow().getDecorView(), "当前没有罚单"));
		// the newest first, each ticket after the row of its exchange
		assertEquals(DialogTicketExchangeMoney.class, exchange(list, rows, 1, "50元"));
		assertEquals(DialogTicketExchangeSys.class, exchange(list, rows, 3, "5"));
		assertEquals(DialogTicketExchangePic.class, exchange(list, rows, 5, "5"));
		assertEquals(DialogTicketExchangeText.class, exchange(list, rows, 7, "打扫会议室"));
	}

	@Test(timeout = 60000)
	public void theEfficiencyWarningPopsUpOnTheMainScreen() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// The warning record carries the score -20 that the dialog is checked for below.
		ScreenDriver.seedAsBob("mos:iq:efficiency", "<efficiencydetails cycleid=\"1\" efficiencyscore=\"-20\" warningname=\"黄牌\""
				+ " warningscore=\"-20\" warningimg=\"/Attachment/DownloadPic/3\"/>");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen shows the warning some time after it opens, so the test polls until a
		// fragment with the ticketExchange tag has been added.
		ScreenDriver.until("the warning", new Callable<Boolean>() {
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentByTag("ticketExchange") != null;
			}
		});
		DialogFragment warning = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ticketExchange");
		// An efficiency warning must use the second picture dialog class, not any of the four used
		// for exchanges.
		assertEquals(DialogTicketExchangePic2.class, warning.getClass());
		assertTrue(ScreenDriver.hasText(warning.getDialog().getWindow().getDecorView(), "-20"));
		// Lets the main thread's pending work run for a second before the reseed below.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// taken back: the ticket list of this class's other test reads the same store
		ScreenDriver.seedAsBob("mos:iq:efficiency", "<efficiencydetails cycleid=\"1\" isdel=\"1\"/>");
	}

	/** Taps the exchange row of the ticket list, checks its dialog shows the text, closes it; the dialog's class. */
	private static Class<?> exchange(MyTicketListActivity list, ListView rows, int row, String text) {
		// The listener gets a null view and id 0, so the screen has to pick the row by position
		// alone.
		rows.performItemClick(null, row, 0);
		ShadowLooper.idleMainLooper();
		// The dialog is looked up by the ticketExchange tag; if none was shown, shown is null and
		// the next line throws.
		DialogFragment shown = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("ticketExchange");
		// The failure message lists every text the dialog holds, so a missing value shows what was
		// displayed instead.
		assertTrue(ScreenDriver.texts(shown.getDialog().getWindow().getDecorView()).toString(),
				ScreenDriver.hasText(shown.getDialog().getWindow().getDecorView(), text)
				&& ScreenDriver.shows(shown.getDialog().getWindow().getDecorView(), "罚单分值："));
		// Closing through ivClose and then idling dismisses this dialog, so the next call's lookup
		// by the same tag finds the newly shown one.
		shown.getDialog().findViewById(R.id.ivClose).performClick();
		ShadowLooper.idleMainLooper();
		return shown.getClass();
	}

	@Test(timeout = 60000)
	public void aTicketIsListedAndAppealed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// Loads the roster over the same connection the screens below use.
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// bob (her manager) fines alice: the ticket as the server's ticket list holds it
		post("/Efficiency/AddTicket", "RecordId=31&UserId=1&FromId=2&IsReward=false&RecordMsg=" + URLEncoder.encode("会议迟到", "UTF-8")
				+ "&Score=5&CalcScore=5&TypeId=1&ModelId=6&SetId=1&RecordDate=2026-12-14+09%3A00%3A00&CreateTime=2026-12-14+09%3A05%3A00.000");

		// The list is built from an explicit intent naming its own class, with no extras.
		MyTicketListNewActivity list = Robolectric.buildActivity(MyTicketListNewActivity.class, new Intent(app, MyTicketListNewActivity.class)).setup().get();
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mybill_listview)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Row 1 is tapped next, so the list needs at least two items.
				return rows.getAdapter().getCount() > 1;
			}
		});
		assertFalse(ScreenDriver.shows(list.getWindow().getDecorView(), "当前没有罚单"));
		// Tapping row 1 makes the list start the detail screen; the intent it recorded is read on
		// the next line.
		rows.performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(MyTicketNewDetailActivity.class.getName(), detail.getComponent().getClassName());

		final MyTicketNewDetailActivity ticket = Robolectric.buildActivity(MyTicketNewDetailActivity.class, detail).setup().get();
		assertTrue(containing(ticket.getWindow().getDecorView(), "会议迟到") != null);
		// The detail shows the posted CreateTime in parentheses, without its .000 fraction.
		assertTrue(ScreenDriver.hasText(ticket.getWindow().getDecorView(), "(2026-12-14 09:05:00)"));
		UIHeaderBarView header = (UIHeaderBarView) ticket.findViewById(R.id.ui_navigation_header);
		// Before the appeal, the header's last button reads 申诉; after it, the button must read
		// 追加申诉.
		assertEquals("申诉", header.getButtonLast().getText().toString());
		header.getButtonLast().performClick();
		ShadowLooper.idleMainLooper();
		View dialog = null;
		// Keeps the last DialogFragment found among the fragments; if there is none, dialog stays
		// null and the check below fails when it uses it.
		for (Fragment f : ticket.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment) {
				dialog = ((DialogFragment) f).getDialog().getWindow().getDecorView();
			}
		}
		assertTrue(ScreenDriver.shows(dialog, "申诉理由") && ScreenDriver.shows(ticket.getWindow().getDecorView(), "罚单详情"));
		((EditText) dialog.findViewById(R.id.add_content_et)).setText("堵车，已提前请假");
		((EditText) dialog.findViewById(R.id.add_percents)).setText("50");
		// The appeal reaches the server in the background, so the state button is polled until its
		// text changes.
		dialog.findViewById(R.id.okBtn).performClick();
		final Button state = (Button) ticket.findViewById(R.id.myticket_appeal_iv_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return state.getText().toString().equals("申诉中");
			}
		});
		assertEquals("追加申诉", header.getButtonLast().getText().toString());
		// Reads the tickets back over XMPP as the other user. The XML must carry record 31 from
		// the earlier post, the percent typed, and the reason typed, with attributes in this
		// order.
		String kept = askAsBob(IQ.IqType.GET, "<query xmlns=\"mos:iq:efficiency\"><tickets/></query>").toXML();
		assertTrue(kept, kept.contains("recordid=\"31\" percents=\"50\" reason=\"堵车，已提前请假\""));
	}

	/**
	 * Sends the form as a UTF-8, URL-encoded POST to the local test server's HTTP port and asserts
	 * a 200 status. The caller encodes the values, as the appeal test does with URLEncoder for its
	 * Chinese message. The response body is never read.
	 */
	static void post(String path, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.httpPort + path).openConnection();
		// getOutputStream throws a ProtocolException unless doOutput is set first.
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		http.getOutputStream().write(form.getBytes("UTF-8"));
		// getResponseCode sends the request and blocks until the status line arrives.
		assertEquals(200, http.getResponseCode());
		http.disconnect();
	}
}
