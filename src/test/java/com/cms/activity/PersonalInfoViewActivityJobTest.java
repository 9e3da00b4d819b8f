package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.corporate_club_versign.CorpPersonalInfoModifyActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.OnlinePacket;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;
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

/**
 * My profile: PersonalInfoViewActivity shows the user's data and opens its editor, which
 * loads the user's detail; SignChangeActivity changes the signature on the server. The corporate
 * club editor's hobby picker, made again by the system, closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PersonalInfoViewActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theProfileShowsOpensItsEditorAndTheSignatureChanges() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// the roster as the main screen syncs it at start
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		waitForTheStoredRoster(XmppManager.getInstance().getConnection());
		long end;
		// as the "me" tab opens it
		Activity view = Robolectric.buildActivity(PersonalInfoViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalInfoViewActivity.class)).setup().get();
		TextView realName = (TextView) view.findViewById(R.id.personl_real_username_et);
		end = System.currentTimeMillis() + 10000;
		while (!"Alice".contentEquals(realName.getText()) && System.currentTimeMillis() < end) {
			idle();
		}
		assertEquals("Alice", realName.getText().toString());
		assertEquals("女", ((TextView) view.findViewById(R.id.personl_sex_tv)).getText().toString());

		// the header's edit button shows once the profile's space details are in
		ScreenDriver.waitForShownText(view.findViewById(R.id.button_next), "编辑");
		view.findViewById(R.id.button_next).performClick();
		Intent edit = shadowOf(view).getNextStartedActivity();
		while (edit != null && !PersonalInfoModifyActivity.class.getName().equals(edit.getComponent() == null ? null
				: edit.getComponent().getClassName())) {
			edit = shadowOf(view).getNextStartedActivity();
		}
		assertEquals(2, edit.getIntExtra("SEX", 0));
		Activity modify = Robolectric.buildActivity(PersonalInfoModifyActivity.class, edit).setup().get();
		// the detail from /account/GetUserDetailJson: the mobile number is public
		TextView mobilePublic = (TextView) modify.findViewById(R.id.personl_public_tv);
		end = System.currentTimeMillis() + 10000;
		while (!"公开".contentEquals(mobilePublic.getText()) && System.currentTimeMillis() < end) {
			idle();
		}
		assertEquals("公开", mobilePublic.getText().toString());
		// the name's count stands in the name's row (Alice: 5 characters)
		assertTrue(ScreenDriver.shows((View) modify.findViewById(R.id.personl_real_username_et).getParent(), "已输入5个字"));

		// as the "me" tab opens the signature editor
		Intent sign = new Intent(RuntimeEnvironment.getApplication(), SignChangeActivity.class);
		sign.putExtra("sign", "");
		Activity change = Robolectric.buildActivity(SignChangeActivity.class, sign).setup().get();
		((EditText) change.findViewById(R.id.etSign)).setText("busy today");
		assertTrue(ScreenDriver.shows(change.findViewById(R.id.btnChange), "保存"));
		change.findViewById(R.id.btnChange).performClick();
		end = System.currentTimeMillis() + 10000;
		while (!change.isFinishing() && System.currentTimeMillis() < end) {
			idle();
		}
		assertTrue(change.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// kept locally once the server took it
		assertEquals("busy today", DBHelper.getInstance().getProvider(IUserProvider.class).getUserById(1).getDescription());
		// and the next roster reload answers it too
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		waitForTheStoredRoster(XmppManager.getInstance().getConnection());
		assertEquals("busy today", DBHelper.getInstance().getProvider(IUserProvider.class).getUserById(1).getDescription());
	}

	@Test(timeout = 60000)
	public void theHobbyPickerClosesWhenTheEditorIsMadeAgain() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// the corporate club's editor, its hobbies (爱好) asked; the screen turned: the picker
		// closes (it had lost its hobbies and crashed the app)
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), CorpPersonalInfoModifyActivity.class);
		ActivityController<CorpPersonalInfoModifyActivity> modify = Robolectric.buildActivity(CorpPersonalInfoModifyActivity.class, edit).setup();
		modify.get().findViewById(R.id.personl_feverate_et).performClick();
		idle();
		assertNotNull(modify.get().getFragmentManager().findFragmentByTag("mutiChoiceAihao"));
		modify.recreate();
		idle();
		assertNull(modify.get().getFragmentManager().findFragmentByTag("mutiChoiceAihao"));
	}

	private static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		Thread.sleep(20);
	}

	/** Waits until the listener thread, which stores the roster reply, has handled a later reply too. */
	private static void waitForTheStoredRoster(XMPPConnection connection) throws Exception {
		final CountDownLatch handled = new CountDownLatch(1);
		OnlinePacket ping = new OnlinePacket();
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				handled.countDown();
			}
		}, new PacketIDFilter(ping.getPacketID()));
		connection.sendPacket(ping);
		assertTrue("no reply", handled.await(10, TimeUnit.SECONDS));
	}
}
