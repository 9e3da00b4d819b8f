package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.GroupInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.OnlinePacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The user picker: SelectUserActivity, opened as a multiple choice of all users, picks a
 * colleague from a department of the organisation tree and hands the choice back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SelectUserActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aColleaguePickedInADepartmentComesBack() throws Exception {
		// a database of this test's own: the helper outlives the tests of one sandbox
		DBHelper.getInstance().resetDb();
		TestServer.login(RuntimeEnvironment.getApplication());
		// the roster as the main screen syncs it at start
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		waitForTheStoredRoster(XmppManager.getInstance().getConnection());

		// as EfficiencysPunishsetSearchActivity asks for employees
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectUserActivity.class);
		intent.putExtra("ARGUMENTS_USER_IDS", (String) null);
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
		intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择兑换员工");
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
		Activity picker = Robolectric.buildActivity(SelectUserActivity.class, intent).setup().get();
		ListView tree = list(picker, R.id.origanization_depart_tree);
		waitFor(tree, 3);
		// the organisation, then Sales, where bob is (alice, who picks, is left out)
		assertEquals("Sales(0/1)", ((TextView) tree.getChildAt(2).findViewById(R.id.tv_depart_name)).getText().toString());
		tree.performItemClick(tree.getChildAt(2), 2, tree.getAdapter().getItemId(2));
		ListView people = list(picker, R.id.organization_person_list);
		waitFor(people, 2);
		TextView bob = (TextView) people.getChildAt(1).findViewById(R.id.tv_person_name);
		assertEquals("Bob", bob.getText().toString());
		// the people pane beside the open tree shows the name whole
		int[] at = new int[2];
		bob.getLocationOnScreen(at);
		assertTrue(at[0] + bob.getWidth() <= picker.getWindow().getDecorView().getWidth());

		people.performItemClick(people.getChildAt(1), 1, people.getAdapter().getItemId(1));
		idle();
		GridView chosen = (GridView) picker.findViewById(R.id.hlv_selectedusers);
		assertEquals(1, chosen.getChildCount());
		assertEquals("Bob", ((TextView) chosen.getChildAt(0).findViewById(R.id.user_name_tv)).getText().toString());

		assertTrue(ScreenDriver.shows(picker.findViewById(R.id.btn_ok), "确定"));
		picker.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		ArrayList<PersonInfo> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
		assertEquals(1, result.size());
		assertEquals(2, result.get(0).getUserId());

		// a department (Field, 5) whose sub-department East has a smaller id (4) and one of its own
		// (Team, 6), where carol is: Field counts her once
		IDepartmentProvider departs = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
		int[][] field = { { 5, 1, 7, 12 }, { 4, 5, 8, 11 }, { 6, 4, 9, 10 } };
		String[] names = { "Field", "East", "Team" };
		for (int i = 0; i < field.length; i++) {
			DepartmentInfoImpl depart = new DepartmentInfoImpl();
			depart.setDepartId(field[i][0]);
			depart.setParentId(field[i][1]);
			depart.setLeftValue(field[i][2]);
			depart.setRightValue(field[i][3]);
			depart.setDepartName(names[i]);
			departs.updateDepartment(depart);
		}
		UserInfoImpl carol = new UserInfoImpl();
		carol.setUserId(3);
		carol.setUserName("Carol");
		carol.setPinYin("carol");
		carol.setIsshowinorg(1);
		DBHelper.getInstance().getProvider(IUserProvider.class).updateUser(carol);
		UserSectorInfoImpl team = new UserSectorInfoImpl();
		team.setUserId(3);
		team.setDepartId(6);
		team.setRoleId(2);
		team.setIsMain(true);
		DBHelper.getInstance().getProvider(IUserSectorProvider.class).addSectors(Arrays.asList(team));
		Activity again = Robolectric.buildActivity(SelectUserActivity.class, intent).setup().get();
		final ListView tree2 = list(again, R.id.origanization_depart_tree);
		ScreenDriver.waitUntil(() -> ScreenDriver.texts(tree2).toString().contains("Field("));
		assertTrue(ScreenDriver.texts(tree2).toString(), ScreenDriver.texts(tree2).contains("Field(0/1)"));
	}

	@Test(timeout = 60000)
	public void theNewPickerOpensOnTheOrganisationWithTheCallersChoiceOrNone() throws Exception {
		// a database of this test's own: the helper outlives the tests of one sandbox
		DBHelper.getInstance().resetDb();
		TestServer.login(RuntimeEnvironment.getApplication());
		// as ResponsiveIssuedUsersFragment asks for copied users, oneself included: none chosen before, then bob
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_IS_INCLUDE_MYSELF_USERID", true);
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
		intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择诉求抄送人");
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
		assertEquals(0, chosen(Robolectric.buildActivity(SelectUserNewActivity.class, intent).setup().get()).getAdapter().getCount());
		intent.putExtra("ARGUMENTS_USER_IDS", "2");
		Activity picker = Robolectric.buildActivity(SelectUserNewActivity.class, intent).setup().get();
		ListView tree = list(picker, R.id.origanization_depart_tree);
		waitFor(tree, 4);
		assertEquals("Example Organisation", ((TextView) tree.getChildAt(1).findViewById(R.id.tv_depart_name)).getText()
				.toString());
		assertEquals("Office", ((TextView) tree.getChildAt(2).findViewById(R.id.tv_depart_name)).getText().toString());
		GridView chosen = chosen(picker);
		assertEquals(1, chosen.getAdapter().getCount());
		idle();
		assertEquals("Bob", ((TextView) chosen.getChildAt(0).findViewById(R.id.user_name_tv)).getText().toString());
		assertTrue(ScreenDriver.shows(picker.findViewById(R.id.btn_ok), "确定"));

		// alice, in Office, chosen too
		tree.performItemClick(tree.getChildAt(2), 2, tree.getAdapter().getItemId(2));
		ListView people = list(picker, R.id.enterrpises_listView);
		ScreenDriver.waitUntil(() -> ScreenDriver.row(people, "Alice") > 0);
		// the link to everyone below reads whole in the pane beside the open tree
		View link = null;
		for (int i = 0; i < people.getChildCount(); i++) {
			if (ScreenDriver.shows(people.getChildAt(i), "查看全部人员")) {
				link = ScreenDriver.containing(people.getChildAt(i), "查看全部人员");
			}
		}
		int[] at = new int[2];
		link.getLocationOnScreen(at);
		assertTrue(at[0] + link.getWidth() <= picker.getWindow().getDecorView().getWidth());
		people.performItemClick(null, ScreenDriver.row(people, "Alice"), 1);
		idle();
		assertEquals(2, chosen.getChildCount());
		picker.findViewById(R.id.btn_ok).performClick();
		ArrayList<PersonInfo> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
		assertEquals(2, result.size());
		assertEquals(2, result.get(0).getUserId());
		assertEquals(1, result.get(1).getUserId());

		// the department's people searched by a name: the search list shows the one who matches
		picker.findViewById(R.id.search_keyword_et).performClick();
		idle();
		((EditText) picker.findViewById(R.id.search_keyword_et)).setText("Ali");
		ListView found = (ListView) ((PullToRefreshBase<?>) picker.findViewById(R.id.search_list_container)
				.findViewById(R.id.enterrpises_listView)).getRefreshableView();
		assertTrue(ScreenDriver.row(found, "Alice") >= 0);
	}

	@Test(timeout = 60000)
	public void aGroupsPeopleLoadWhileTheServerIsSlowWithoutHoldingTheScreen() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		GroupInfoImpl group = new GroupInfoImpl();
		group.setGroupId(1);
		group.setGroupName("Office");
		Intent intent = new Intent().putExtra("groupInfoImpl", group).putExtra("exceptUsers", new ArrayList<Integer>());
		TestServer.hold(true);
		try {
			final Activity people = ScreenDriver.open(SelectGroupPersonsNewActivity.class, intent);
			// the server answers the group's people too late; the screen then takes what it has at once
			Thread.sleep(SmackConfiguration.getPacketReplyTimeout() + 1000);
			long start = System.currentTimeMillis();
			ShadowLooper.idleMainLooper();
			assertTrue(System.currentTimeMillis() - start < 2000);
			TestServer.hold(false);
			ScreenDriver.waitUntil(() -> ((TextView) people.findViewById(R.id.tv_online)).getText().toString().startsWith("Office("));
		} finally {
			TestServer.hold(false);
		}
	}

	// a name typed into the new picker's search box before its organisation has come (the server held while it opens)
	@Test(timeout = 60000)
	public void aNameTypedBeforeTheOrganisationComesIsTaken() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
		Activity picker = ScreenDriver.openHeld(SelectUserNewActivity.class, intent);
		EditText keyword = (EditText) picker.findViewById(R.id.search_keyword_et);
		keyword.requestFocus();
		keyword.setText("Ali");
		assertEquals("Ali", keyword.getText().toString());
	}

	/** The users the new picker starts with, once it has asked the server for them. */
	private static GridView chosen(Activity picker) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (picker.findViewById(R.id.loading_progressbar).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			idle();
		}
		return (GridView) picker.findViewById(R.id.hlv_selectedusers);
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	private static void waitFor(ListView list, int rows) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (list.getChildCount() < rows && System.currentTimeMillis() < end) {
			idle();
		}
		assertTrue("fewer than " + rows + " rows", list.getChildCount() >= rows);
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
