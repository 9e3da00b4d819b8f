/*
 * Robolectric tests that drive the invite screens against TestServer after each logs in; an @After
 * hook closes the shared XmppManager connection after every test. The first test waits for the
 * department QR screen to draw its bitmap and checks the link InviteLinkTask builds from given
 * ids. It then stores a unit link through a second XMPP session as bob and expects the unit QR
 * screen to show it verbatim. The second test walks the department tree's phone-invite menu, fills
 * the invite form, feeds the form's result back to the tree, saves, and confirms the invitation
 * through a server query, the invitation list and a recreated tree.
 */
package com.cms.activity.activity_invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.activity_regist.InviteResultDisplayActivity;
import com.cms.activity.activity_regist.RegistCreateDepartActivity;
import com.cms.adapter.DepartmentTreeCreateAdapter;
import com.cms.adapter.InviteMemberAdapter;
import com.cms.db.model.RoleInfoImpl;
import com.cms.xmpp.packet.model.OrgInfo;
import com.cms.activity.corporate_club_versign.activity.InviteLinkQRCodeActivity;
import com.cms.activity.utils.invitetask.InviteLinkTask;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.InviteLinkPacket;
import com.cms.xmpp.packet.model.InviteLinkInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Invite members: the invite QR screens ask the server for the organisation's invite link
 * and show it as a QR code (InviteQRCodeActivity for a department, InviteLinkQRCodeActivity for
 * the unit); the invite form (InviteMemberActivity) takes a member by name and phone for a
 * department, and saving the department tree sends them to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class InviteQRCodeActivityJobTest {

	/**
	 * The unit link stored on the server, later compared as a plain string with the text the unit
	 * QR screen shows.
	 */
	private static final String LINK = "http://127.0.0.1/invite?code=7";

	@After
	public void logout() {
		// Closes the singleton's connection so the next test's TestServer.login does not find this
		// test's session still open.
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theInviteLinkComesBackAsAQrCode() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// as EditDepartFragment invites to a department by QR code: the server makes the link, none set before
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteQRCodeActivity.class);
		intent.putExtra("departid", 2);
		intent.putExtra("roleid", 0);
		intent.putExtra("verfiy", 1);
		Activity qr = Robolectric.buildActivity(InviteQRCodeActivity.class, intent).setup().get();
		// The QR bitmap is set asynchronously, so the check polls for up to ten seconds rather
		// than reading the drawable at once.
		waitForBitmap((ImageView) qr.findViewById(R.id.ivQrCode));
		assertTrue(qr.findViewById(R.id.tvSendWeixin).isEnabled());
		assertTrue(ScreenDriver.shows(qr.findViewById(R.id.tvSendWeixin), "发送给微信好友"));

		// the link made for what was asked: to the server's HTTP port, naming organisation, department, duty and verify, signed
		final String[] made = new String[2];
		// The arguments 3, 2, 0 must come back in the link as departid=3, roleid=2 and verify=0;
		// the callback fills made with link and sign, and until polls for made[0].
		new InviteLinkTask(qr, (link, sign) -> { made[0] = link; made[1] = sign; }).execute(3, 2, 0);
		ScreenDriver.until("the link", () -> made[0] != null);
		// The sign must appear as the link's last parameter and be longer than eight characters;
		// made[0] is the failure message.
		assertTrue(made[0], made[0].startsWith("http://") && made[0].contains(":" + TestServer.httpPort + "/")
				&& made[0].contains("rootid=1&departid=3&roleid=2&verify=0&sign=" + made[1]) && made[1].length() > 8);

		// the unit's link the server hands out, left in its store from another connection
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", TestServer.xmppPort));
		// A separate session as bob, so the stored link reaches the server independently of the
		// app's own connection.
		other.connect();
		other.login("bob", "bob123");
		InviteLinkPacket put = new InviteLinkPacket();
		put.setType(IQ.IqType.SET);
		InviteLinkInfo info = new InviteLinkInfo();
		info.setLink(LINK);
		info.setSign("7");
		put.addItem(info);
		// The collector is registered before sending so a reply matched by packet id cannot be
		// missed; nextResult waits at most ten seconds and returns null on timeout, failing the
		// assertNotNull.
		PacketCollector reply = other.createPacketCollector(new PacketIDFilter(put.getPacketID()));
		other.sendPacket(put);
		assertNotNull(reply.nextResult(10000));
		// Disconnected before the unit screen opens, leaving only the app's connection active.
		other.disconnect(null);

		// as SettingInviteUsersTwoCodeLinkFragment invites to this unit
		Intent unit = new Intent(RuntimeEnvironment.getApplication(), InviteLinkQRCodeActivity.class);
		// addto=1 selects the unit invite on InviteLinkQRCodeActivity.
		unit.putExtra("addto", 1);
		Activity link = Robolectric.buildActivity(InviteLinkQRCodeActivity.class, unit).setup().get();
		waitForBitmap((ImageView) link.findViewById(R.id.invite_qrcode_iv));
		assertEquals(LINK, ((TextView) link.findViewById(R.id.invite_link_tv)).getText().toString());
	}

	@Test(timeout = 60000)
	public void aMemberInvitedByPhoneReachesTheServer() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// as BaseFragmentActivity opens the invite to its organisation
		OrgInfo org = new OrgInfo();
		org.setCompanyName("Example Organisation");
		org.setRootId(1);
		org.setSmallName("Example");
		org.setUsefor(0);
		org.setIntentFrom("BaseFragmentActivity");
		Intent intent = new Intent();
		intent.putExtra("argument_type", 3);
		intent.putExtra("orginfo", org);
		intent.putExtra(RegistCreateDepartActivity.TITLE, "邀请组织成员");
		final FragmentActivity tree = ScreenDriver.open(RegistCreateDepartActivity.class, intent);
		final Fragment departs = tree.getSupportFragmentManager().getFragments().get(0);
		// The adapter is read by reflection and may still be null before the fragment loads, hence
		// the null check before expecting three rows.
		ScreenDriver.until("the departments", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				DepartmentTreeCreateAdapter rows = (DepartmentTreeCreateAdapter) ScreenDriver.field(departs, "treeAdapter");
				return rows != null && rows.getCount() == 3;
			}
		});
		// the Office row's button reads 邀请, its picture spanning the word, and its menu invites by phone
		View office = (View) ScreenDriver.containing(tree.findViewById(R.id.listOrganization), "Office").getParent();
		View button = office.findViewById(R.id.tvModify), word = ScreenDriver.containing(office, "邀请");
		// The word's rectangle must lie wholly inside the button's rectangle on every side, so the
		// picture spans the word.
		assertTrue(word != null && word.isShown() && button.getLeft() <= word.getLeft() && button.getRight() >= word.getRight()
				&& button.getTop() <= word.getTop() && button.getBottom() >= word.getBottom());
		DepartmentTreeCreateAdapter rows = (DepartmentTreeCreateAdapter) ScreenDriver.field(departs, "treeAdapter");
		// Row 1 is built afresh with a throwaway FrameLayout parent and is taken as the Office
		// row; clicking its button opens the bottom popup menu.
		rows.getView(1, null, new FrameLayout(tree)).findViewById(R.id.tvModify).performClick();
		ListView menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bottom_popup_menu_lv);
		// Only the item whose text is 手机号邀请 is clicked, through its tv_1 child.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View item = menu.getAdapter().getView(i, null, menu);
			if (ScreenDriver.hasText(item, "手机号邀请")) {
				item.findViewById(R.id.tv_1).performClick();
			}
		}
		Intent invite = ScreenDriver.next(tree);
		InviteMemberActivity form = ScreenDriver.open(InviteMemberActivity.class, invite);
		ListView list = (ListView) form.findViewById(R.id.list_plv);
		InviteMemberAdapter members = (InviteMemberAdapter) list.getAdapter();
		// The add-by-phone control sits in the adapter's last row, so getCount() - 1 selects it.
		View add = members.getView(members.getCount() - 1, null, list).findViewById(R.id.add_phone_fl);
		assertTrue(ScreenDriver.shows(add, "手机号邀请"));
		add.performClick();
		// the list lays out its new row, as a device does before the next tap
		ScreenDriver.later(0);
		View row = members.getView(0, null, list);
		((EditText) row.findViewById(R.id.username_et)).setText("Dave");
		((EditText) row.findViewById(R.id.loginname_et)).setText("13900000004");
		row.findViewById(R.id.tvDuty).performClick();
		Intent duty = ScreenDriver.next(form);
		RoleInfoImpl role = new RoleInfoImpl();
		role.setRoleId(1);
		role.setRoleName("Staff");
		// Plays the duty picker's answer: itemPosition is echoed from the request, defaulting to
		// -1 when absent, so the form assigns role 1 to the row that asked.
		Shadows.shadowOf(form).receiveResult(duty, Activity.RESULT_OK,
				new Intent().putExtra("itemPosition", duty.getIntExtra("itemPosition", -1)).putExtra("roleInfoImpl", role));
		assertTrue(ScreenDriver.shows(form.findViewById(R.id.submit_btn), "完成"));
		form.findViewById(R.id.submit_btn).performClick();
		// Submitting must finish the form at once, with no server round trip.
		assertTrue(form.isFinishing());

		// back in the tree, saved
		Shadows.shadowOf(tree).receiveResult(invite, Shadows.shadowOf(form).getResultCode(), Shadows.shadowOf(form).getResultIntent());
		assertTrue(ScreenDriver.shows(tree.findViewById(R.id.btnSave), "保存"));
		tree.findViewById(R.id.btnSave).performClick();
		Intent result = ScreenDriver.waitForStart(tree);
		Activity shown = ScreenDriver.open(InviteResultDisplayActivity.class, result);
		assertTrue(ScreenDriver.displays(shown.getWindow().getDecorView(), "共邀请1人"));
		// The server's stored registration is read back as XML; it must name department 2 and the
		// phone number as username.
		String kept = ScreenDriver.answered(ScreenDriver.ask(IQ.IqType.GET, "<query xmlns=\"mos:iq:regdepart\"/>")).toXML();
		assertTrue(kept, kept.contains("departid=\"2\"") && kept.contains("username=\"13900000004\""));
		// and the settings' 邀请同事 lists the invitation made, with its department
		Activity invited = ScreenDriver.open(InviteUserListActivity.class, new Intent());
		ScreenDriver.waitForText(invited.getWindow().getDecorView(), "Dave");
		assertTrue(ScreenDriver.texts(invited.getWindow().getDecorView()).contains("Office"));

		// the tree made again (turned, or its process restored) comes back with its departments (its fragment could not be made)
		ActivityController<RegistCreateDepartActivity> turned = Robolectric.buildActivity(RegistCreateDepartActivity.class, intent).setup();
		// recreate drives a full destroy and create cycle, so the fragment is looked up again in
		// its container rather than reused.
		turned.recreate();
		final Fragment restored = turned.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		ScreenDriver.until("the departments again", () -> ((DepartmentTreeCreateAdapter) ScreenDriver.field(restored, "treeAdapter")).getCount() >= 3);
	}

	/**
	 * Polls until the view holds a BitmapDrawable or ten seconds pass: each round advances the
	 * main looper by 50 ms and sleeps 20 ms so background work can post its result; the final
	 * assert fails with "no QR code".
	 */
	private static void waitForBitmap(ImageView view) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue("no QR code", view.getDrawable() instanceof BitmapDrawable);
	}
}
