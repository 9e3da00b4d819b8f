package com.cms.activity;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.adapter.CustomTagDetailAdapter;
import com.cms.adapter.CustomTagManagerAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

import java.net.URL;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Tagging a task. The tag picker (opened by a new task's tag button with module 2) shows the
 * organisation's tags; a checked tag and a typed new one go back to the task as ids and names, and
 * the typed one becomes a tag of the organisation. The tag manager lists the tags by name and
 * deletes one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CustomTagActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aCheckedAndATypedTagGoBackToTheTask() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:tag\"><tags><tag tagid=\"5\" tagname=\"紧急\"/><tag tagid=\"6\" tagname=\"客户\"/></tags></query>");

		// the picker as a new task's tag button opens it
		Intent add = new Intent();
		add.putExtra("ARGUMENTS_WORKTASK_TO", 1);
		final WorkTaskNewActivity editor = ScreenDriver.open(WorkTaskNewActivity.class, add);
		assertTrue(ScreenDriver.shows(editor.findViewById(R.id.textview_tag), "添加标签"));
		editor.findViewById(R.id.textview_tag).performClick();
		Intent intent = shadowOf(editor).getNextStartedActivity();
		final CustomTagActivity picker = Robolectric.buildActivity(CustomTagActivity.class, intent).setup().get();
		final ViewGroup tags = (ViewGroup) picker.findViewById(R.id.tag_fl);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tags.getChildCount() >= 2;
			}
		});
		CheckBox urgent = (CheckBox) tags.findViewById(5);
		assertEquals("紧急", urgent.getText().toString());
		assertEquals("客户", ((CheckBox) tags.findViewById(6)).getText().toString());
		urgent.performClick();
		((EditText) picker.findViewById(R.id.edt_custom_tag)).setText("复盘");
		assertEquals("确定(2)", ((Button) picker.findViewById(R.id.btn_ok)).getText().toString());

		assertTrue(ScreenDriver.shows(((UIHeaderBarView) picker.findViewById(R.id.ui_navigation_header)).getButtonNext(), "完成"));
		((UIHeaderBarView) picker.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ShadowActivity shown = shadowOf(picker);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shown.getResultCode());
		assertEquals("5", shown.getResultIntent().getStringExtra("tagids"));
		assertEquals("复盘", shown.getResultIntent().getStringExtra("content"));
		assertEquals("复盘 紧急", shown.getResultIntent().getStringExtra("contents"));
		// the task takes them, the typed one made a tag of the organisation by the server
		shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, shown.getResultIntent());
		ScreenDriver.until("the task's tags", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((java.util.List<?>) ScreenDriver.field(editor, "tags")).size() == 2;
			}
		});

		// the tag manager lists the organisation's tags by name and deletes one by its id, as its row's menu does
		CustomTagManageActivity manager = ScreenDriver.open(CustomTagManageActivity.class, new Intent());
		ListView rows = ((PullToRefreshSwipeMenuListView) manager.findViewById(R.id.tags_list)).getRefreshableView();
		ScreenDriver.waitForText(rows, "复盘");
		ScreenDriver.waitForText(rows, "客户");
		int row = 0;
		while (!ScreenDriver.hasText(rows.getChildAt(row), "紧急")) {
			row++;
		}
		((View) ScreenDriver.containing(rows.getChildAt(row), "删除").getParent()).performClick();
		ScreenDriver.later(0);
		((DialogFragment) manager.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat")).getDialog()
				.findViewById(R.id.okBtn).performClick();
		ScreenDriver.until("the tag deleted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "操作成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		manager = ScreenDriver.open(CustomTagManageActivity.class, new Intent());
		rows = ((PullToRefreshSwipeMenuListView) manager.findViewById(R.id.tags_list)).getRefreshableView();
		ScreenDriver.waitForText(rows, "客户");
		assertTrue(!ScreenDriver.hasText(rows, "紧急"));
	}

	@Test(timeout = 60000)
	public void theCheckedItemsOfATagAreTheOnesDeleted() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// three items tagged 77, as the server lists them on each module's tab
		for (String item : new String[] { "1&Title=Alpha", "2&Title=Beta", "3&Title=Gamma" }) {
			new URL("http://127.0.0.1:" + TestServer.httpPort + "/api/tag/AddTagTopic?TagId=77&RowId=" + item).openStream().close();
		}
		CustomTagManagerAdapter.TagBean tag = new CustomTagManagerAdapter.TagBean();
		tag.TagId = 77;
		tag.TagName = "复盘";
		CustomTagManageDetailActivity detail = ScreenDriver.open(CustomTagManageDetailActivity.class, new Intent().putExtra("tagBean", tag));
		ListView rows = ((PullToRefreshSwipeMenuListView) detail.adapter.getItem(0).getView().findViewById(R.id.tags_list)).getRefreshableView();
		ScreenDriver.waitForText(rows, "Gamma");
		// the first two checked in the tab's select mode, then deleted
		detail.showMoreOperate();
		for (String title : new String[] { "Alpha", "Beta" }) {
			ScreenDriver.later(0);
			int row = 0;
			while (!ScreenDriver.hasText(rows.getChildAt(row), title)) {
				row++;
			}
			rows.getChildAt(row).findViewById(R.id.sel_cb).performClick();
		}
		detail.findViewById(R.id.delete_tv).performClick();
		ScreenDriver.later(0);
		((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat")).getDialog()
				.findViewById(R.id.okBtn).performClick();
		ScreenDriver.until("the items deleted", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// the list keeps Gamma, then its footer
		assertEquals("Gamma", ((CustomTagDetailAdapter.DataBean) rows.getAdapter().getItem(1)).Title);
		assertEquals(1, ((CustomTagDetailAdapter.DataBean) rows.getAdapter().getItem(2)).itemType);
	}
}
