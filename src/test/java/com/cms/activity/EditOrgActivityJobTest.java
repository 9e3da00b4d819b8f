/*
 * Walks the organisation-admin screens with a live login. It gets the invite powers by running
 * InvitePowerTask and waiting for its callback, then passes them to EditOrgActivity. From there it
 * follows each recorded started intent by building the next activity by hand: the department list,
 * the duty list and its add dialog, the duty picker and member editing. Results are checked
 * through layout bounds and through roster queries sent with ScreenDriver. The second test saves
 * an invited member through UpdateRostertask and reads the whole roster back.
 */
package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.activity_invite.InviteMemberEditActivity;
import com.cms.activity.fragment.OrganizationFragment;
import com.cms.activity.utils.invitetask.InvitePowerTask;
import com.cms.activity.utils.registtask.UpdateRostertask;
import com.cms.adapter.bean.AdapterInviteMember;
import com.cms.base.BaseApplication;
import com.cms.db.model.RoleInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.InviteUsersInfo;
import com.cms.xmpp.packet.model.OrgInfo;
import com.cms.xmpp.packet.model.RoleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Organisation admin: EditOrgActivity, for the organisation's admin (powers as the server answers them), opens the departments (each with its 管理 button) and the duty list EditRoleActivity,
 * where a new duty is added on the server and listed, and the roster then answers it (DutysActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class EditOrgActivityJobTest {

	@After
	public void logout() {
		// Closes the shared connection so the next test's login starts its own.
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aManagerAddsADutyAndSeesItListed() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// the invite powers InvitePowerTask hands the organisation tree: alice is the organisation's admin
		final InviteUsersInfo[] powers = new InviteUsersInfo[1];
		new InvitePowerTask(new InvitePowerTask.OnInvitePowerCompleteListener() {
			@Override
			public void onInvitePowerComplete(InviteUsersInfo info) {
				// A null result is replaced by an empty InviteUsersInfo, so the wait below ends
				// and havePower reports the failure instead of a timeout.
				powers[0] = info != null ? info : new InviteUsersInfo();
			}
		}).execute();
		// Blocks until the task's callback has run on the looper.
		ScreenDriver.until("the invite powers", () -> powers[0] != null);
		assertTrue(powers[0].havePower());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditOrgActivity.class);
		// The powers are passed under OrganizationFragment's key, as that fragment passes them.
		intent.putExtra(OrganizationFragment.INTENT_EXTRA_INVITE_POWER, powers[0]);
		Activity admin = Robolectric.buildActivity(EditOrgActivity.class, intent).setup().get();
		// Checked before clicking, because performClick also works on a view that is not visible.
		assertEquals(View.VISIBLE, admin.findViewById(R.id.departLayout).getVisibility());
		// 部门管理 lists the departments, each with its action button over its word 管理
		admin.findViewById(R.id.departLayout).performClick();
		// The started intent is only recorded, so the department list is built from it here.
		Activity departs = Robolectric.buildActivity(EditOrganizationActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
		ScreenDriver.waitForText(departs.findViewById(R.id.listOrganization), "Sales");
		// The parent of the view holding "Sales" is taken as that department's row.
		View sales = (View) ScreenDriver.containing(departs.findViewById(R.id.listOrganization), "Sales").getParent();
		View button = sales.findViewById(R.id.tvModify), word = ScreenDriver.containing(sales, "管理");
		// The button's bounds must enclose the word's bounds on all four sides, so the word sits
		// on its button.
		assertTrue(word != null && word.isShown() && button.getLeft() <= word.getLeft() && button.getRight() >= word.getRight()
				&& button.getTop() <= word.getTop() && button.getBottom() >= word.getBottom());

		assertTrue(ScreenDriver.shows(admin.findViewById(R.id.dutyLayout), "职务管理"));
		admin.findViewById(R.id.dutyLayout).performClick();
		Intent duties = shadowOf(admin).getNextStartedActivity();
		assertEquals(EditRoleActivity.class.getName(), duties.getComponent().getClassName());
		// The cast gives access to the support fragment manager that holds the add dialog.
		FragmentActivity roles = (FragmentActivity) Robolectric.buildActivity(EditRoleActivity.class, duties).setup().get();
		// Lets the duty list's load post its results before the add button is used.
		idle();
		assertTrue(ScreenDriver.shows(roles.findViewById(R.id.button_next), "添加"));
		roles.findViewById(R.id.button_next).performClick();
		idle();
		DialogFragment add = (DialogFragment) roles.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat");
		// A dialog-only fragment can have no view of its own, so the dialog window's decor view is
		// searched instead.
		View dialog = add.getView() != null ? add.getView() : add.getDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.etName)).setText("Manager");
		((EditText) dialog.findViewById(R.id.etLevel)).setText("1");
		// Submitting sends the new duty to the server; the list then refreshes asynchronously.
		dialog.findViewById(R.id.okBtn).performClick();

		// listed with the organisation's duties
		final ListView list = (ListView) roles.findViewById(R.id.lvRole);
		// Waits for three entries, which the loop below then reads in full.
		ScreenDriver.until("the new duty", () -> list.getAdapter().getCount() == 3);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			names.add(((RoleInfo) list.getAdapter().getItem(i)).roleName);
		}
		assertTrue(names.toString(), names.contains("Manager"));

		// the duties list, as the roster answers the organisation's roles
		OrgInfo org = new OrgInfo();
		// The intent-from value tells DutysActivity that it was opened from BaseFragmentActivity.
		org.setIntentFrom("BaseFragmentActivity");
		Intent dutys = new Intent(RuntimeEnvironment.getApplication(), DutysActivity.class);
		dutys.putExtra("orginfo", org);
		Activity listed = Robolectric.buildActivity(DutysActivity.class, dutys).setup().get();
		ScreenDriver.waitForText(listed.findViewById(R.id.month_ll), "Manager");
		// the screen has its title, and a row's level stands apart from the duty's name
		View row = ((ListView) listed.findViewById(R.id.month_ll)).getChildAt(0);
		// The level's left edge must lie to the right of the name's right edge, so the two never
		// overlap.
		assertTrue(ScreenDriver.shows(listed.findViewById(R.id.ui_navigation_header), "选择职务")
				&& row.findViewById(R.id.num_tv).getLeft() > row.findViewById(R.id.duty_tv).getRight());

		// 人员管理 of Sales: bob's duty changed to 主任 and saved says success, and his duty name reads back as 主任
		Intent manage = new Intent(RuntimeEnvironment.getApplication(), InviteMemberEditActivity.class);
		// Opens member editing in manager mode for department 3, the Sales department.
		manage.putExtra(InviteMemberEditActivity.INTENT_TYPE, InviteMemberEditActivity.INTENT_Manager);
		manage.putExtra("INTENT_DEPARTID", 3);
		final InviteMemberEditActivity members = ScreenDriver.open(InviteMemberEditActivity.class, manage);
		final ListView people = (ListView) members.findViewById(R.id.list_plv);
		ScreenDriver.until("bob's row", () -> people.getAdapter().getCount() > 0);
		// getView builds a row for position 0 from the adapter; clicking its duty field starts the
		// duty picker.
		people.getAdapter().getView(0, null, people).findViewById(R.id.tvDuty).performClick();
		// Takes the picker's intent so the result below answers that same request.
		Intent duty = ScreenDriver.next(members);
		RoleInfoImpl chief = new RoleInfoImpl();
		chief.setRoleId(1);
		chief.setRoleName("主任");
		// Hands back what the duty picker would return: row position 0 and the chosen role with id
		// 1.
		shadowOf(members).receiveResult(duty, Activity.RESULT_OK, new Intent().putExtra("itemPosition", 0).putExtra("roleInfoImpl", chief));
		members.findViewById(R.id.submit_btn).performClick();
		// The screen finishes after the save succeeds, and the success toast is checked after
		// that.
		ScreenDriver.until("the save", () -> members.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Asks the roster for user id 2 alone, so the first user in the reply is that member.
		RosterPacket bob = (RosterPacket) ScreenDriver.answered(ScreenDriver.ask(IQ.IqType.GET,
				"<query xmlns=\"mos:iq:roster\" isgetuserlistbyuserids=\"1\" userids=\"2\"/>"));
		assertEquals("主任", bob.getUsers().get(0).rolename);
	}

	// a member invited by phone on 人员管理 is kept with that phone as his mobile, as the members there are
	@Test(timeout = 60000)
	public void aMemberInvitedByPhoneIsKeptWithHisMobile() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		AdapterInviteMember dave = new AdapterInviteMember();
		dave.userName = "Dave";
		// The login name is a phone number, which the assertion below expects to be stored as the
		// mobile.
		dave.loginName = "13900000005";
		dave.roleId = 1;
		ArrayList<AdapterInviteMember> invited = new ArrayList<AdapterInviteMember>();
		invited.add(dave);
		final boolean[] saved = new boolean[1];
		// A bare Activity is enough as the task's context; the callback only sets the flag.
		new UpdateRostertask(Robolectric.buildActivity(Activity.class).setup().get(), result -> saved[0] = true).updateUsers(invited, 3);
		ScreenDriver.until("the save", () -> saved[0]);
		// Reads the whole roster as XML and searches it for the mobile attribute.
		String kept = ScreenDriver.answered(ScreenDriver.ask(IQ.IqType.GET, "<query xmlns=\"mos:iq:roster\"/>")).toXML();
		assertTrue(kept, kept.contains("mobile=\"13900000005\""));
	}

	private static void idle() throws InterruptedException {
		// Runs main-looper work due within 50 ms, then sleeps briefly for background threads.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		Thread.sleep(20);
	}
}
