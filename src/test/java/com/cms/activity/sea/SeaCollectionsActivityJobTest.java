package com.cms.activity.sea;

import static com.cms.activity.ScreenDriver.shows;
import static com.cms.activity.ScreenDriver.texts;
import static com.cms.activity.ScreenDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.ScreenDriver;
import com.cms.activity.R;
import com.cms.activity.sea.main.init.UserDetailProcess;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.DBHelper;
import com.cms.xmpp.XmppManager;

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
 * Sea collections: a memo written is kept by the server, listed on "my collections" under
 * its author's name, opened in its detail and deleted by a long press.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SeaCollectionsActivityJobTest {

	@After
	public void tearDown() {
		XmppManager.getInstance().closeConnection();
		DBHelper.getInstance().resetDb();
	}

	@Test(timeout = 60000)
	public void aMemoIsCollectedListedAndOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		SeaStore.aliceAndHerFriendBob();
		new UserDetailProcess(app).process();

		// the collections screen's "+" opens the memo with no extras
		Activity memo = Robolectric.buildActivity(SeaCollectionMemoActivity.class, new Intent(app, SeaCollectionMemoActivity.class))
				.setup().get();
		editText(memo.findViewById(R.id.content_ll)).setText("remember the milk");
		assertTrue(shows(memo.findViewById(R.id.okBtn), "确定"));
		memo.findViewById(R.id.okBtn).performClick();
		for (int i = 0; i < 200 && !"操作成功!".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());

		// as the "me" tab opens the collections
		Intent intent = new Intent(app, SeaCollectionsActivity.class);
		intent.putExtra("mUserInfoImpl", BaseApplication.getInstance().getSeaUserDetailInfoImpl());
		Activity collections = Robolectric.buildActivity(SeaCollectionsActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) collections.findViewById(R.id.textview_alert_text)).getRefreshableView();
		waitForText(list, "remember the milk");
		// the header sits at the top, above the list
		assertEquals(0, collections.findViewById(R.id.ui_navigation_header).getTop());
		// the row's text stands below its author and time, not squeezed beside them
		assertTrue(list.getChildAt(1).findViewById(R.id.content_tv).getTop() > 0);
		// the row names whom the memo is from (alice's own)
		assertEquals("Alice", ((TextView) list.getChildAt(1).findViewById(R.id.name_tv)).getText().toString());

		// its header's 新建 opens the memo
		View add = ((UIHeaderBarView) collections.findViewById(R.id.ui_navigation_header)).getButtonLast();
		assertTrue(shows(add, "新建") && add.getWidth() > 0);
		// the button right of it, which the screen never uses, draws nothing
		assertFalse(((UIHeaderBarView) collections.findViewById(R.id.ui_navigation_header)).getButtonNext().isShown());
		add.performClick();
		assertEquals(SeaCollectionMemoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SeaCollectionDetailActivity.class.getName(), opened.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(SeaCollectionDetailActivity.class, opened).setup().get();
		assertEquals("remember the milk", ((TextView) detail.findViewById(R.id.content_tv)).getText().toString());

		// a long press deletes it: its row goes, and a reload doesn't bring it back
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		ScreenDriver.later(0);
		ListView menu = (ListView) ((DialogFragment) ((FragmentActivity) collections).getSupportFragmentManager()
				.findFragmentByTag("DialogSingleChoice")).getDialog().findViewById(R.id.textview_alert_text);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		ScreenDriver.until("the row to go", () -> list.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
		Activity reloaded = Robolectric.buildActivity(SeaCollectionsActivity.class, intent).setup().get();
		View loading = reloaded.findViewById(R.id.loading_progressbar);
		ScreenDriver.until("the reload", () -> loading.getVisibility() == View.GONE);
		assertFalse(texts(reloaded.getWindow().getDecorView()).contains("remember the milk"));
	}

	private static EditText editText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
