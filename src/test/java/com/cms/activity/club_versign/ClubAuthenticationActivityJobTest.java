package com.cms.activity.club_versign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
		Activity form = Robolectric.buildActivity(ClubAuthenticationActivity.class, new Intent()).setup().get();
		((EditText) form.findViewById(R.id.real_name_et)).setText("张三丰");
		((EditText) form.findViewById(R.id.certificates_et)).setText("11010519491231002X");
		form.findViewById(R.id.next_btn).performClick();
		Intent upload = shadowOf(form).getNextStartedActivity();
		assertEquals(ClubAuthenticationUpIDActivity.class.getName(), upload.getComponent().getClassName());

		Activity idUpload = Robolectric.buildActivity(ClubAuthenticationUpIDActivity.class, upload).setup().get();
		idUpload.findViewById(R.id.ok_btn).performClick();
		// the server took it: the screen says so and closes
		ScreenDriver.waitUntil(() -> idUpload.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}
}
