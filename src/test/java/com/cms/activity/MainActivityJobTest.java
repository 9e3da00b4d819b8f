package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cms.TestServer;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.base.AuthUsers;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.Arrays;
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

/**
 * The main shell job: MainActivity as the login opens it, loading the organisation's data and
 * switching its bottom tabs, a company library's picker of my departments opening a department's
 * space; MainFamilyActivity as a family account's login opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MainActivityJobTest {

	@After
	public void logout() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theMainScreenLoadsAndItsTabsSwitchPages() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntilLoaded();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_container);
		assertEquals(4, pager.getAdapter().getCount());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rl_tab_item_container);
		String[] words = { "首页", "组织", "我的", "聊天" };
		for (int i = 3; i >= 0; i--) {
			RadioButton tab = (RadioButton) tabs.getChildAt(i);
			assertTrue(ScreenDriver.shows(tab, words[i]) && tab.getTextSize() > 0);
			tab.performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(i, pager.getCurrentItem());
			// the chosen tab is told apart by its colour
			assertEquals(main.getResources().getColor(R.color.main_tabbar_text_press_bg), tab.getCurrentTextColor());
		}
		// the personal tab's settings picture opens the settings
		ImageView settings = (ImageView) pager.findViewById(R.id.saoyisao_iv);
		assertTrue(settings.getDrawable() != null && settings.getWidth() > 0);
		// it and the announcements button beside it read their words, each picture as big as its word's tap area
		assertTrue(coversItsWord(settings, "设置") && coversItsWord(pager.findViewById(R.id.xiaoxi_iv), "公告"));
		// so does its top-left arrow, which opens the sea's organisation list
		assertTrue(coversItsWord(((View) settings.getParent().getParent().getParent()).findViewById(R.id.left_arraw), "切换组织"));
		// so do the home tab's two top-left buttons
		assertTrue(coversItsWord(pager.findViewById(R.id.top_header_rl).findViewById(R.id.left_arraw), "切换组织")
				&& coversItsWord(pager.findViewById(R.id.logo_iv), "官网"));
		// its work entries read their words under their pictures in the middle of their cells
		ViewGroup cell = (ViewGroup) ((GridView) pager.findViewById(R.id.gv_personal_myfunc)).getChildAt(0);
		View word = cell.findViewById(R.id.module_tv);
		int[] at = new int[2], in = new int[2];
		word.getLocationInWindow(at);
		cell.getLocationInWindow(in);
		assertTrue(Math.abs(at[0] + word.getWidth() / 2 - in[0] - cell.getWidth() / 2) <= 1);
		settings.performClick();
		assertEquals(SettingActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the organisation tab loads at first sight: the departments under the organisation, its own people (none: they are in them)
		tabs.getChildAt(1).performClick();
		ListView people = (ListView) ((PullToRefreshBase<?>) pager.findViewById(R.id.enterrpises_listView)).getRefreshableView();
		ScreenDriver.waitUntil(() -> ScreenDriver.texts(pager).contains("Sales") && pager.findViewById(R.id.noresult_ll).getVisibility() == View.VISIBLE);
		assertTrue(ScreenDriver.texts(pager).contains("Office") && ScreenDriver.row(people, "Alice") < 0);
		// its header's edit button reads its word (shown once the invite power check answers)
		View header = ScreenDriver.containing(pager, "组织架构");
		while (!(header instanceof UIHeaderBarView)) {
			header = (View) header.getParent();
		}
		final View edit = ((UIHeaderBarView) header).getButtonPrevNext();
		ScreenDriver.waitUntil(() -> ScreenDriver.shows(edit, "编辑"));
		// Sales lists its own people
		ScreenDriver.tapRow(((PullToRefreshBase<ListView>) pager.findViewById(R.id.origanization_depart_tree)).getRefreshableView(), "Sales");
		ScreenDriver.waitUntil(() -> ScreenDriver.row(people, "Bob") > 0);
		// the row that opens everyone below shows its link alone, no person's buttons, whole beside the open tree
		int links = 0;
		View open = null;
		for (int i = 0; i < people.getChildCount(); i++) {
			if (ScreenDriver.shows(people.getChildAt(i), "查看全部人员")) {
				links++;
				open = people.getChildAt(i).findViewById(R.id.child_person_container_rl);
				assertFalse(ScreenDriver.shows(people.getChildAt(i), "电话"));
				View link = ScreenDriver.containing(people.getChildAt(i), "查看全部人员");
				link.getLocationInWindow(at);
				assertTrue(at[0] + link.getWidth() <= pager.getWidth());
			}
		}
		assertEquals(1, links);
		// tapped, it adds the people below Sales (none): bob is listed once; and the main data load
		// brought alice's subordinates (bob), which the task list's 新建 is shown for
		final int listed = people.getAdapter().getCount();
		open.performClick();
		ScreenDriver.waitUntil(() -> ScreenDriver.texts(people).contains("关闭全部人员") && AuthUsers.getInstance().getLus().contains(2));
		assertEquals(listed, people.getAdapter().getCount());
		// Office tapped, then the tree pulled down to refresh and the search bar tapped right after (before the
		// tree is back): neither the tap nor Office's people coming back after the pull crash
		android.support.v4.app.Fragment organisation = null;
		for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
			if (page instanceof com.cms.activity.corporate_club_versign.fragment.CorpOrganizationFragment) {
				organisation = page;
			}
		}
		final View search = organisation.getView().findViewById(R.id.search_bar_sv).findViewById(R.id.search_keyword_et);
		final PullToRefreshBase<ListView> tree = (PullToRefreshBase<ListView>) pager.findViewById(R.id.origanization_depart_tree);
		ScreenDriver.tapRow(tree.getRefreshableView(), "Office");
		final android.os.AsyncTask<?, ?, ?> officePeople = (android.os.AsyncTask<?, ?, ?>) ScreenDriver.field(organisation, "spaceRosterTask");
		tree.setRefreshing(false);
		tree.post(() -> search.performClick());
		ShadowLooper.idleMainLooper();
		ScreenDriver.waitUntil(() -> !tree.isRefreshing() && officePeople.getStatus() == android.os.AsyncTask.Status.FINISHED);
	}

	@Test(timeout = 60000)
	public void aStudentOrganisationsMainScreenShowsItsPageOverItsTabs() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// as SetSelectCompanyTask saves an organisation's usefor 6
		MainType.getObj().set(MainType.jinpu_xueYuan);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntilLoaded();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_container);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rl_tab_item_container);
		assertEquals(3, pager.getAdapter().getCount());
		String[] words = { "首页", "组织", "聊天" };
		for (int i = 0; i < 3; i++) {
			assertTrue(ScreenDriver.shows(tabs.getChildAt(i), words[i]));
		}
		int[] page = new int[2], bar = new int[2];
		pager.getLocationInWindow(page);
		tabs.getLocationInWindow(bar);
		assertTrue(pager.getHeight() > tabs.getHeight() && page[1] + pager.getHeight() <= bar[1]);
	}

	@Test(timeout = 60000)
	public void aCompanyLibrarysOtherDepartmentOpensItsSpace() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Sales has the organisation's display space
		ScreenDriver.askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:enterprise\"><enterprises><enterprise enterpriseid=\"1\" departid=\"3\""
				+ " enterprisename=\"Sales\"/></enterprises></query>");
		// as SetSelectCompanyTask saves an organisation's usefor 7
		MainType.getObj().set(MainType.jinpu_qiyexinxiku);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntilLoaded();
		final Fragment me = main.qiYeXinxiKuPersonalFragment.getChildFragmentManager().findFragmentById(R.id.top_userInfo_fl);
		ScreenDriver.waitUntil(() -> loaded(me));
		// alice is in Sales too, a department of the organisation's enterprise (as a sector naming it
		// leaves it), and her page reads her again
		UserSectorInfoImpl sales = new UserSectorInfoImpl();
		sales.setUserId(1);
		sales.setDepartId(3);
		sales.setRoleId(2);
		DBHelper.getInstance().getProvider(IUserSectorProvider.class).addSectors(Arrays.asList(sales));
		DepartmentInfoImpl depart = DBHelper.getInstance().getProvider(IDepartmentProvider.class).getDepartmentById(3);
		depart.enterpriseid = 1;
		DBHelper.getInstance().getProvider(IDepartmentProvider.class).updateDepartments(Arrays.asList(depart));
		main.sendBroadcast(new Intent("com.mos.activity.fragment.personal.REFRESH_USERINFO").putExtra("canLoadRemoteUserRoster", false));
		ShadowLooper.idleMainLooper();
		ScreenDriver.waitUntil(() -> loaded(me));
		// her department picker's Sales opens Sales's space
		shadowOf(main).clearNextStartedActivities();
		me.getView().findViewById(R.id.personal_duty_tv).performClick();
		ScreenDriver.later(0);
		ListView rows = (ListView) ((DialogFragment) me.getFragmentManager().findFragmentByTag("DialogSingleChoice")).getDialog()
				.findViewById(R.id.textview_alert_text);
		ScreenDriver.tapRow(rows, "Sales-职员");
		Intent space = shadowOf(main).getNextStartedActivity();
		assertTrue("Sales's space opens", space != null && ShowWebViewActivity.class.getName().equals(space.getComponent().getClassName()));
		assertEquals(1, space.getIntExtra("id", 0));
	}

	/** Whether the personal page's last read of its user has ended. */
	private static boolean loaded(Fragment page) {
		try {
			AsyncTask<?, ?, ?> load = (AsyncTask<?, ?, ?>) ScreenDriver.field(page, "loadUserPhotoTask");
			return load != null && load.getStatus() == AsyncTask.Status.FINISHED;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test(timeout = 60000)
	public void anExpertOrganisationsMeTabSwitchesItsConsultations() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// as SetSelectCompanyTask saves an organisation's consultationaccept 1
		MainType.getObj().setZhuanJia(8);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntilLoaded();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rl_tab_item_container);
		((RadioButton) tabs.getChildAt(2)).setChecked(true);
		RadioButton others = (RadioButton) main.findViewById(R.id.zixun_bieren_rb);
		assertTrue(ScreenDriver.shows(others, "我咨询的"));
		others.performClick();
		assertTrue(ScreenDriver.shows(main.findViewById(R.id.zixunbtns_ll), "等待接受的"));
		// its five functions take one row of five
		GridView functions = (GridView) ((ViewGroup) main.findViewById(R.id.myfunc_fl)).getChildAt(0);
		assertTrue(functions.getHeight() < 2 * functions.getChildAt(0).getHeight());
		// the home tab's people counts came as the object it reads
		assertTrue(ScreenDriver.shows(main.findViewById(R.id.tv_tab_all_num), "(0)"));
	}

	@Test(timeout = 60000)
	public void aRestartLogsInAgainAndTheExpiredOrganisationSendsTheUserToTheSea() throws Exception {
		// as WelcomeActivity opens it for a saved login: not connected yet
		TestServer.start();
		TestServer.saveAccount(RuntimeEnvironment.getApplication(), "alice", "alice123");
		SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).saveParam("toplistrootid", 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("needRelogin", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Intent next = null;
		// under load the relogin may take longer than a quiet run; a started intent naming no class is not the move
		for (int i = 0; i < 1600 && (next == null || next.getComponent() == null); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
			Intent started = shadowOf(main).getNextStartedActivity();
			next = started != null ? started : next;
		}
		assertEquals(SeaMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(XmppManager.getInstance().isAuthenticated());
		assertFalse(BaseApplication.getInstance().isLoginFinished());
	}

	@Test(timeout = 60000)
	public void theFamilyMainScreenLoads() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFamilyActivity.class);
		intent.putExtra("intentFrom", "LoginActivity");
		MainFamilyActivity main = Robolectric.buildActivity(MainFamilyActivity.class, intent).setup().get();
		// the roster loaded, the personal page is told to refresh
		boolean loaded = false;
		for (int i = 0; i < 200 && !loaded; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				loaded |= "com.mos.activity.fragment.personal.REFRESH_USERINFO".equals(sent.getAction())
						&& sent.hasExtra("canLoadRemoteUserRoster");
			}
		}
		assertTrue(loaded);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_container);
		assertEquals(2, pager.getAdapter().getCount());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rl_tab_item_container);
		((RadioButton) tabs.getChildAt(1)).setChecked(true);
		assertEquals(1, pager.getCurrentItem());
		((RadioButton) tabs.getChildAt(0)).setChecked(true);
		assertEquals(0, pager.getCurrentItem());
	}

	/** Whether a picture button's box shows the word, the picture spanning the word beside it (a tap on the word lands on it). */
	private static boolean coversItsWord(View picture, String word) {
		View text = ScreenDriver.containing((View) picture.getParent(), word);
		return text != null && ScreenDriver.shows((View) picture.getParent(), word) && text.getLeft() >= picture.getLeft() && text.getTop() >= picture.getTop()
				&& text.getRight() <= picture.getRight() && text.getBottom() <= picture.getBottom();
	}

	private static void waitUntilLoaded() throws InterruptedException {
		for (int i = 0; i < 200 && !BaseApplication.getInstance().isLoginFinished(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(BaseApplication.getInstance().isLoginFinished());
	}
}
