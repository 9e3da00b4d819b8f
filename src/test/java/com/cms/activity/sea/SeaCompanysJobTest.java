package com.cms.activity.sea;

import static com.cms.activity.ScreenDriver.texts;
import static com.cms.activity.ScreenDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.sea.main.init.UserDetailProcess;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.DBHelper;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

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
 * The organisations of the sea shell: the user's organisation is listed and its detail
 * opens, but entering it is refused while its licence is expired, and creating one is refused
 * while the organisation limit is reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SeaCompanysJobTest {

	@After
	public void tearDown() {
		XmppManager.getInstance().closeConnection();
		DBHelper.getInstance().resetDb();
	}

	@Test(timeout = 60000)
	public void theExpiredOrganisationIsShownButNotEnteredAndNoneCanBeCreated() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		SeaStore.aliceAndHerFriendBob();
		new UserDetailProcess(app).process();

		// as MainActivity sends a user without an organisation to the sea shell's organisation tab
		Intent intent = new Intent(app, SeaMainActivity.class);
		intent.putExtra("defaultseltabcard", 3);
		SeaMainActivity main = Robolectric.buildActivity(SeaMainActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.textview_alert_text)).getRefreshableView();
		waitForText(list, "(授权已过期)Example Organisation");
		GetCompanyInfo company = (GetCompanyInfo) list.getAdapter().getItem(1);

		// a tap on it tells of the expired licence and enters nothing
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper();
		DialogFragment refused = null;
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			Fragment f = tab.getChildFragmentManager().findFragmentByTag("DialogFragmentChat");
			refused = f != null ? (DialogFragment) f : refused;
		}
		assertNotNull("no refusal shown", refused);
		assertTrue(texts(refused.getDialog().getWindow().getDecorView()).toString().contains("授权已过期"));
		assertEquals(1, company.getExpiredtime());

		// the tab's "create organisation" button is refused at the organisation limit
		((RadioGroup) main.findViewById(R.id.rl_tab_item_container)).getChildAt(3).performClick();
		main.findViewById(R.id.button_last).performClick();
		assertEquals("禁止创建组织，组织数已达授权上限！", ShadowToast.getTextOfLatestToast());
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
			assertTrue(name, !name.endsWith("MainActivity") && !name.endsWith("RegistCreateOrJoinActivity"));
		}

		// the organisation's detail, as its icon opens it
		Intent detail = new Intent(app, SeaCompanyDetailActivity.class);
		detail.putExtra("companyInfo", company);
		detail.putExtra("userId", 1);
		detail.putExtra("isFamliyUser", false);
		SeaCompanyDetailActivity shown = Robolectric.buildActivity(SeaCompanyDetailActivity.class, detail).setup().get();
		waitForText(shown.findViewById(android.R.id.content), "Example Organisation");

		// the settings' "enter an organisation" lists them too, with a search over them
		Intent enter = new Intent(app, SeaCompanysActivity.class);
		enter.putExtra("from", "seaPersonalCenterFragment");
		SeaCompanysActivity companys = Robolectric.buildActivity(SeaCompanysActivity.class, enter).setup().get();
		waitForText(companys.findViewById(android.R.id.content), "(授权已过期)Example Organisation");
		companys.findViewById(R.id.seache_lay).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(((ViewGroup) companys.findViewById(R.id.search_result_rl)).getChildCount() > 0);
		EditText keyword = (EditText) companys.findViewById(R.id.search_keyword);
		keyword.setText("Example");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForText(companys.findViewById(R.id.search_result_rl), "(授权已过期)Example Organisation");
	}
}
