package com.cms.activity.club_versign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.IDPacket;
import com.cms.xmpp.provider.CardIQProvider;

import java.io.File;
import java.nio.file.Files;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/**
 * Member authentication in the club version: the name and an ID number lead to the ID upload
 * screen, whose OK submits them to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ClubAuthenticationActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theNameAndIdNumberAreSubmitted() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// the profile editor's 实名认证 row opens the form
		Activity profile = Robolectric.buildActivity(ClubPersonalInfoModifyActivity.class, new Intent()).setup().get();
		View row = ScreenDriver.containing(profile.getWindow().getDecorView(), "实名认证");
		assertTrue(row != null && row.isShown() && row.getWidth() > 0);
		row.performClick();
		Intent opened = ScreenDriver.next(profile);
		assertEquals(ClubAuthenticationActivity.class.getName(), opened.getComponent().getClassName());
		Activity form = Robolectric.buildActivity(ClubAuthenticationActivity.class, opened).setup().get();
		// the user's record is in, as on the profile that opens the form (the roster as the main screen syncs it)
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		ScreenDriver.waitUntil(() -> DBHelper.getInstance().getProvider(IUserProvider.class).getUserById(XmppManager.getInstance().getUserId()) != null);
		// 跳过 hands the result screen the logged-in user (it looked up user -1 and crashed)
		form.findViewById(R.id.tiao_btn).performClick();
		assertEquals(XmppManager.getInstance().getUserId(), shadowOf(form).getNextStartedActivity().getIntExtra("iUserId", -1));
		((EditText) form.findViewById(R.id.real_name_et)).setText("张三丰");
		((EditText) form.findViewById(R.id.certificates_et)).setText("11010519491231002X");
		form.findViewById(R.id.next_btn).performClick();
		Intent upload = shadowOf(form).getNextStartedActivity();
		assertEquals(ClubAuthenticationUpIDActivity.class.getName(), upload.getComponent().getClassName());

		Activity idUpload = Robolectric.buildActivity(ClubAuthenticationUpIDActivity.class, upload).setup().get();
		// each side's picture chosen from the album and uploaded
		pick(idUpload, R.id.id_positive_btn, R.id.up_id_tv_1, "front");
		pick(idUpload, R.id.id_negative_btn, R.id.up_id_tv_2, "back");
		idUpload.findViewById(R.id.ok_btn).performClick();
		// the server took it: the screen says so and closes
		ScreenDriver.waitUntil(() -> idUpload.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// the two pictures stored apart, front then back
		// (read as the server keeps it: the app's own parser of this namespace reads cards only)
		final String[] stored = new String[1];
		ProviderManager.getInstance().addIQProvider("query", "mos:iq:id", new IQProvider() {
			public IQ parseIQ(XmlPullParser in) throws Exception {
				while (in.next() != XmlPullParser.END_TAG || !"query".equals(in.getName())) {
					stored[0] = "id".equals(in.getName()) ? in.getAttributeValue(null, "idimageid") : stored[0];
				}
				return new IDPacket();
			}
		});
		try {
			ScreenDriver.ask(IQ.IqType.GET, "<query xmlns=\"mos:iq:id\"><id/></query>");
		} finally {
			ProviderManager.getInstance().addIQProvider("query", "mos:iq:id", new CardIQProvider());
		}
		assertTrue(stored[0], stored[0].matches("/Attachment/DownloadFile/[^,]+,/Attachment/DownloadFile/[^,]+"));

		// OK before the pictures are up sends nothing and asks for them (it sent "null,null" and said 上传成功)
		Activity early = Robolectric.buildActivity(ClubAuthenticationUpIDActivity.class, upload).setup().get();
		early.findViewById(R.id.ok_btn).performClick();
		assertEquals("请先上传身份证正反面", ShadowToast.getTextOfLatestToast());
		assertFalse(early.isFinishing());
	}

	private static void pick(Activity screen, int side, int tip, String name) throws Exception {
		screen.findViewById(side).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bottom_popup_menu_lv);
		menu.getAdapter().getView(1, null, menu).findViewById(R.id.tv_1).performClick();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		Files.write(picture.toPath(), name.getBytes("UTF-8"));
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		ScreenDriver.waitUntil(() -> ScreenDriver.shows(screen.findViewById(tip), "上传成功"));
	}
}
