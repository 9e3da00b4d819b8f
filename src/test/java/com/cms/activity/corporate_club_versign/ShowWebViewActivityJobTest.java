package com.cms.activity.corporate_club_versign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.webkit.CookieManager;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Web-view modules: the club module (105), as the platform menu entry opens it, loads its
 * page from the server's host. The page itself is the server's (an X5 web view has no page here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ShowWebViewActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theClubModuleOpensItsPageOnTheServersHost() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Intent intent = new Intent();
		intent.putExtra("moduleid", 105);
		intent.putExtra("id", 0);
		final Activity screen = Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup().get();
		ScreenDriver.until(new ScreenDriver.Condition() {
			public boolean holds() {
				return ((WebView) screen.findViewById(R.id.web_content)).getUrl() != null;
			}
		});
		assertFalse(screen.isFinishing());
		// the header sits at the top, above the page, its back button reading its word
		assertEquals(0, screen.findViewById(R.id.ui_navigation_header).getTop());
		assertTrue(ScreenDriver.displays(screen.findViewById(R.id.button_prev), "返回"));
		assertEquals("https://127.0.0.1/Club/PhoneIndex", ((WebView) screen.findViewById(R.id.web_content)).getUrl());

		// the club types picker, asked with a type the list no longer has: 确定 answers the listed one (it threw)
		ScreenDriver.answered(ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:club\"><clubtypes><clubtype typeid=\"3\" typename=\"Tech\"/></clubtypes></query>"));
		Intent asked = new Intent();
		asked.putExtra("ids", "3,99");
		final Activity types = Robolectric.buildActivity(CorpWebViewTypesActivity.class, asked).setup().get();
		ScreenDriver.await(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) types.findViewById(R.id.month_ll)).getAdapter().getCount() > 0;
			}
		});
		((UIHeaderBarView) types.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		assertEquals("3", shadowOf(types).getResultIntent().getStringExtra("ids"));

		// with no session kept yet, the page opens with one fetched from the server
		new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).saveParam("mosoa", "");
		final ActivityController<ShowWebViewActivity> fresh = Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup();
		ScreenDriver.until(new ScreenDriver.Condition() {
			public boolean holds() {
				return ((WebView) fresh.get().findViewById(R.id.web_content)).getUrl() != null;
			}
		});
		assertTrue(CookieManager.getInstance().getCookie("https://127.0.0.1/Club/PhoneIndex").matches(".*mosoa=\\w+.*"));
		fresh.pause().stop().destroy();

		// leaving before the session comes back closes the screen
		new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).saveParam("mosoa", "");
		TestServer.hold(true);
		try {
			ActivityController<ShowWebViewActivity> left = Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup();
			left.get().finish();
			left.pause().stop().destroy();
		} finally {
			TestServer.hold(false);
		}
	}
}
