package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.utils.NetWorkUtil;
import com.cms.activity.tasks.DownloadNewVersionTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.DialogUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings job as the "me" page opens it (SettingActivity2 in this build): the about pages,
 * the update check against the server, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SettingActivity2JobTest {

	@After
	public void logout() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aboutThenTheUpdateCheckThenLogout() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// an update downloaded earlier counts in the cache size, and clearing the cache clears it
		File update = new File(DownloadNewVersionTask.getSavePath());
		update.getParentFile().mkdirs();
		Files.write(update.toPath(), new byte[300 * 1024]);
		SettingActivity2 settings = Robolectric.buildActivity(SettingActivity2.class).setup().get();
		// 自动下载 and 清除缓存 react on their whole row: the view the screen listens to spans it
		View download = settings.findViewById(R.id.download_setting_tv), clear = settings.findViewById(R.id.textview_clear_cache);
		assertTrue(ScreenDriver.shows((View) download.getParent(), "自动下载") && download.getWidth() == ((View) download.getParent()).getWidth());
		assertTrue(ScreenDriver.shows(clear, "清除缓存") && clear.getWidth() == ((View) clear.getParent()).getWidth());
		final TextView size = (TextView) settings.findViewById(R.id.textview_clearsize_cache);
		assertFalse("0M".equals(size.getText().toString()));
		assertTrue(ScreenDriver.shows(settings.findViewById(R.id.textview_clear_cache), "清除缓存"));
		settings.findViewById(R.id.textview_clear_cache).performClick();
		ScreenDriver.waitUntil(() -> "0M".equals(size.getText().toString()));
		assertFalse(update.exists());

		// about, and its "contact us" page from the server
		assertTrue(ScreenDriver.shows(settings.findViewById(R.id.textview_about), "关于"));
		settings.findViewById(R.id.textview_about).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// its header's back button has a word, though its layout gives it none
		assertTrue(ScreenDriver.shows(aboutScreen.findViewById(R.id.button_prev), "返回"));
		assertTrue(ScreenDriver.shows(aboutScreen.findViewById(R.id.about_me), "联系我们"));
		aboutScreen.findViewById(R.id.about_me).performClick();
		Intent text = shadowOf(aboutScreen).getNextStartedActivity();
		AboutTextActivity page = Robolectric.buildActivity(AboutTextActivity.class, text).setup().get();
		WebView web = (WebView) page.findViewById(R.id.about_text_content_wv);
		assertEquals("http://127.0.0.1:" + TestServer.httpPort + "/Custom/PageAboutUs", shadowOf(web).getLastLoadedUrl());

		// the update check, its row naming the app's version: the server's version is not newer
		TextView check = (TextView) settings.findViewById(R.id.textview_check_version);
		assertTrue(check.getText().toString(), check.getText().toString().endsWith("(1.0)"));
		check.performClick();
		PopupWindow tip = null;
		for (int i = 0; i < 200 && tip == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			tip = shadowOf(app).getLatestPopupWindow();
		}
		assertNotNull(tip);
		assertEquals("已是最新版本！", ((TextView) tip.getContentView().findViewById(android.R.id.message)).getText().toString());

		// logout, "log in again": the session ends and the login screen opens
		assertTrue(ScreenDriver.shows(settings.findViewById(R.id.textview_logout), "退出登录"));
		settings.findViewById(R.id.textview_logout).performClick();
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_popup_menu_lv);
		// the menu rises from the bottom of the screen, a tap above it closing it
		ShadowLooper.idleMainLooper();
		assertTrue(menu.getTop() > 0 && menu.getBottom() == ((android.view.View) menu.getParent()).getHeight());
		ListAdapter menus = menu.getAdapter();
		for (int i = 0; i < menus.getCount(); i++) {
			if (((DialogUtils.Menu) menus.getItem(i)).id == 4) {
				menus.getView(i, null, menu).findViewById(R.id.tv_1).performClick();
			}
		}
		Intent login = null;
		for (int i = 0; i < 200 && login == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
			login = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(login);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(XmppManager.getInstance().isAuthenticated());
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
		assertEquals("", prefs.getParam("PASSWORD", ""));
		assertEquals(0, prefs.getParam("LOGIN_USER_ID", 0).intValue());

		// the alert sound picked from the phone's ringtones (its default, a settings address, not a
		// media one): on the next visit the sound row reads 自定义 and opens its choices
		TestServer.login(app);
		SettingActivity2 sound = Robolectric.buildActivity(SettingActivity2.class).setup().get();
		sound.onActivityResult(0, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Settings.System.DEFAULT_NOTIFICATION_URI));
		SettingActivity2 back = Robolectric.buildActivity(SettingActivity2.class).setup().get();
		assertEquals("自定义", ((TextView) back.findViewById(R.id.tvSound_display)).getText().toString());
		back.findViewById(R.id.tvSound_rl).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment sounds = (DialogFragment) back.getSupportFragmentManager().findFragmentByTag("DialogSingleChoice");
		assertNotNull(sounds);
		sounds.dismiss();
		ShadowLooper.idleMainLooper();

		// downloads on Wi-Fi only: on the phone's mobile network the choice saved holds updates back,
		// as AppManager reads it
		assertFalse("Wi-Fi".equals(NetWorkUtil.getCurrentNetworkType()));
		back.findViewById(R.id.download_setting_tv).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment networks = (DialogFragment) back.getSupportFragmentManager().findFragmentByTag("DialogSingleChoice");
		ScreenDriver.tapRow((ListView) networks.getDialog().findViewById(R.id.textview_alert_text), "仅Wi-Fi网络");
		assertEquals("仅Wi-Fi网络", ((TextView) back.findViewById(R.id.download_setting_tv)).getText().toString());
		assertFalse(SettingActivity.isNetworkAllow(prefs.getParam("networktype", 2)));
	}
}
