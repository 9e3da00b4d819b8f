package com.cms.activity.fragment;

import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.yisuo.TempActivity;
import com.cms.activity.zixun.fragment.CorpPersonalFragmentNew190815;
import com.cms.adapter.newPersonalFragment.MingpianAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home and "me" dashboards job: for the stand-in organisation (usefor 0, no product
 * variant) the main screen opens on PersonalShouYeFragment and its "me" tab is PersonalFragmentNew,
 * which shows the logged-in user and the reminders of the tasks the user received. The home page's
 * logo opens the organisation's website. The corporate personal page takes its card pool's answer.
 * The temporary screen's back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PersonalShouYeFragmentJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theHomeAndMePagesOpenAndShowTheUser() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> BaseApplication.getInstance().isLoginFinished());
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_container);
		assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof PersonalShouYeFragment);
		assertTrue(main.getSupportFragmentManager().getFragments().get(0).isResumed());

		// the home page's message tabs filter its list by module: the tapped one is marked
		TextView tasks = (TextView) main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.renwu_tv);
		tasks.performClick();
		assertEquals(Color.parseColor("#316BFF"), tasks.getCurrentTextColor());
		// its logo (官网) opens the organisation's website
		main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.logo_iv).performClick();
		assertEquals("https://example.org/", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

		((RadioGroup) main.findViewById(R.id.rl_tab_item_container)).getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(main.getSupportFragmentManager().getFragments().get(2) instanceof PersonalFragmentNew);
		final TextView name = (TextView) main.findViewById(R.id.username_tv);
		waitUntil(() -> "Alice".equals(name.getText().toString()));
		// the home page has a list of that id too
		final ListView reminders = (ListView) main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.xiaoxi_list_gv);
		waitUntil(() -> reminders.getAdapter() != null && reminders.getAdapter().getCount() == 1);
		TextView title = (TextView) reminders.getAdapter().getView(0, null, reminders).findViewById(R.id.content_text_tv);
		assertEquals("标题:季度报告", title.getText().toString());

		// both pages are a header with the page scrolling below it, full width, down to the bottom
		for (int i : new int[] {0, 2}) {
			View page = main.getSupportFragmentManager().getFragments().get(i).getView();
			page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			page.layout(0, 0, 480, 800);
			View scroll = page.findViewById(R.id.pullToRefreshScrollView);
			assertEquals(480, scroll.getWidth());
			assertEquals(800, scroll.getBottom());
			assertTrue(scroll.getHeight() > 600);
			assertEquals(480, page.findViewById(R.id.xiaoxi_list_gv).getWidth());
		}
		assertEquals(480, main.getSupportFragmentManager().getFragments().get(2).getView()
				.findViewById(R.id.gv_personal_myfunc).getWidth());

		// on the not-completed tab, which has none, a refresh of the home page still says there are none
		View me = main.getSupportFragmentManager().getFragments().get(2).getView();
		me.findViewById(R.id.switch_rl_2).performClick();
		final View none = me.findViewById(R.id.noreuslt_tv);
		main.sendBroadcast(new Intent(MainActivity.MOS_ACTION_refresh_shouye));
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> none.getVisibility() == View.VISIBLE);

		// the home page's view taken down and made again, as a pager does: the page still takes its refresh
		PersonalShouYeFragment home = (PersonalShouYeFragment) main.getSupportFragmentManager().getFragments().get(0);
		main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent(PersonalShouYeFragment.mos_action_notification_refresh_tongshiquan)).contains(home.receiver));
	}

	@Test(timeout = 60000)
	public void theCorporatePersonalPageTakesItsCards() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final CorpPersonalFragmentNew190815 page = CorpPersonalFragmentNew190815.newInstance();
		final Object none = ScreenDriver.field(page, "minpianChiItemList");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		// the card pool answers (Result 1, no cards) and its list goes to the card adapter
		waitUntil(() -> {
			try {
				return ScreenDriver.field(page, "minpianChiItemList") != none;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((MingpianAdapter) ScreenDriver.field(page, "mingpianAdapter")).getCount());
	}

	@Test(timeout = 60000)
	public void theTempScreensBackButtonClosesIt() {
		// its header's back button closes it (the header was never set up, so the tap did nothing)
		TempActivity temp = Robolectric.buildActivity(TempActivity.class).setup().get();
		((UIHeaderBarView) temp.findViewById(R.id.ui_navigation_header)).getButtonPrev().performClick();
		assertTrue(temp.isFinishing());
	}
}
