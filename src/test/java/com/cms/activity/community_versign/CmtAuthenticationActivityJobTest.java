package com.cms.activity.community_versign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/**
 * Member authentication in the community version: the name and an ID number lead to the ID
 * upload screen, whose tip names the person. The form had no labels and the tip no text to put
 * the name in. Its 提交 sends the record, which the server keeps to be read back. The profile form keeps what
 * is typed in it when it comes back from another screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CmtAuthenticationActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aValidIdNumberLeadsToTheIdUploadNamingThePerson() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Activity form = Robolectric.buildActivity(CmtAuthenticationActivity.class, new Intent()).setup().get();
		assertEquals("身份证号", ((TextView) form.findViewById(R.id.certificates_tv)).getText().toString());
		Button next = (Button) form.findViewById(R.id.next_btn);
		assertEquals("下一步", next.getText().toString());

		((EditText) form.findViewById(R.id.real_name_et)).setText("张三丰");
		((EditText) form.findViewById(R.id.certificates_et)).setText("110105194912310021");
		next.performClick();
		// a wrong check character keeps the screen
		assertEquals("请输入合法的身份证号码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(form).getNextStartedActivity());

		((EditText) form.findViewById(R.id.certificates_et)).setText("11010519491231002X");
		next.performClick();
		Intent upload = shadowOf(form).getNextStartedActivity();
		assertEquals(CmtAuthenticationUpIDActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("张三丰", upload.getStringExtra("idname"));
		assertEquals("11010519491231002X", upload.getStringExtra("idnumber"));

		Activity idUpload = Robolectric.buildActivity(CmtAuthenticationUpIDActivity.class, upload).setup().get();
		assertEquals("请上传*三丰的身份证正反面照片", ((TextView) idUpload.findViewById(R.id.tip_tv)).getText().toString());
		// the photo buttons and the submit button show their words
		assertEquals("上传正面", ((TextView) idUpload.findViewById(R.id.id_positive_btn)).getText().toString());
		assertEquals("提交", ((TextView) idUpload.findViewById(R.id.ok_btn)).getText().toString());

		// 提交 sends the record, which the server keeps as it keeps the club's: read back, it holds the number
		// (read as the server keeps it: the app's own parser of this namespace reads cards only)
		idUpload.findViewById(R.id.ok_btn).performClick();
		ScreenDriver.waitUntil(() -> idUpload.isFinishing());
		final String[] stored = new String[1];
		ProviderManager.getInstance().addIQProvider("query", "mos:iq:id", new IQProvider() {
			public IQ parseIQ(XmlPullParser in) throws Exception {
				while (in.next() != XmlPullParser.END_TAG || !"query".equals(in.getName())) {
					stored[0] = "id".equals(in.getName()) ? in.getAttributeValue(null, "idnumber") : stored[0];
				}
				return new IDPacket();
			}
		});
		try {
			ScreenDriver.ask(IQ.IqType.GET, "<query xmlns=\"mos:iq:id\"><id/></query>");
		} finally {
			ProviderManager.getInstance().addIQProvider("query", "mos:iq:id", new CardIQProvider());
		}
		assertEquals("11010519491231002X", stored[0]);
		// and stamps it on me: the 我的 page's 认证 row, read from my roster entry, reads it waiting
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		ActivityController<CmtPersonalInfoModifyActivity> mineShown = Robolectric.buildActivity(CmtPersonalInfoModifyActivity.class, new Intent()).setup();
		Activity mine = mineShown.get();
		ScreenDriver.waitForText(mine.findViewById(R.id.personl_authenticate_name_tv), "待认证(点击查看)");
		// an email typed there stays when the screen comes back from the photo picker (the stored values were read again over it)
		EditText email = (EditText) mine.findViewById(R.id.personl_information_email);
		email.setText("alice@example.com");
		mineShown.pause().stop().restart().start().resume();
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals("alice@example.com", email.getText().toString());
	}

	@Test(timeout = 60000)
	public void skipOpensTheLoggedInUsersResult() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Activity form = Robolectric.buildActivity(CmtAuthenticationActivity.class, new Intent()).setup().get();
		// the user's record is in, as on the profile that opens the form (the roster as the main screen syncs it)
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		ScreenDriver.waitUntil(() -> DBHelper.getInstance().getProvider(IUserProvider.class).getUserById(XmppManager.getInstance().getUserId()) != null);
		form.findViewById(R.id.tiao_btn).performClick();
		// 跳过 hands the result the logged-in user, whose record it shows (it looked up user -1 and crashed)
		Intent result = shadowOf(form).getNextStartedActivity();
		assertEquals(XmppManager.getInstance().getUserId(), result.getIntExtra("iUserId", -1));
		Robolectric.buildActivity(CmtAuthResultActivity.class, result).setup();
	}
}
