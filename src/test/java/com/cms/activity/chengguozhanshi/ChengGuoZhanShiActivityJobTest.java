package com.cms.activity.chengguozhanshi;

import static com.cms.activity.ScreenDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The achievements showcase: the expert's own list opens the editor, which uploads a cover and
 * publishes the achievement (/Api/Harvest/AddHarvestInfoJson); the list shows it, and its row opens
 * its detail, its title, its text and its time. Its row reads the number the server stamped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChengGuoZhanShiActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void anAchievementWithACoverIsPublishedAndListed() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// as the expert's home fragments open her own showcase
		Intent own = new Intent();
		own.putExtra("userid", 1);
		own.putExtra("username", "Alice");
		final Activity list = Robolectric.buildActivity(ChengGuoZhanShiActivity.class, own).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View add = ((UIHeaderBarView) list.findViewById(R.id.ui_navigation_header)).getButtonLast();
		assertTrue(ScreenDriver.shows(add, "新建") && add.getWidth() > 0);
		add.performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ChengGuoNewActivity.class.getName(), next.getComponent().getClassName());

		final ChengGuoNewActivity editor = Robolectric.buildActivity(ChengGuoNewActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) editor.findViewById(R.id.worktask_new_title)).setText("Water plant retrofit");
		((EditText) editor.findViewById(R.id.worktask_new_content)).setText("Cut the energy use by a fifth.");
		// the crop screen leaves the cover as temp.jpg in the folder it hands back
		File crop = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop");
		crop.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(crop, "temp.jpg"));
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent cropped = new Intent();
		cropped.putExtra("data", crop.getAbsolutePath());
		editor.onActivityResult(3, Activity.RESULT_OK, cropped);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "上传成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		String kept = new OkHttpClient().newCall(new Request.Builder()
				.url("http://127.0.0.1:" + TestServer.httpPort + "/Api/Harvest/GetHarvestListJson").build())
				.execute().body().string();
		JSONObject item = new JSONObject(kept).getJSONArray("PageData").getJSONObject(0);
		assertEquals("Water plant retrofit", item.getString("Title"));
		// the cover is served where its Icon points
		assertEquals(200, new OkHttpClient().newCall(new Request.Builder()
				.url("http://127.0.0.1:" + TestServer.httpPort + item.getString("Icon")).build()).execute().code());

		// the list reloads on the editor's broadcast and shows it
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pulllistview_ask)).getRefreshableView();
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < rows.getAdapter().getCount(); i++) {
					Object row = rows.getAdapter().getItem(i);
					if (row instanceof ChengGuoListBean.PageData
							&& "Water plant retrofit".equals(((ChengGuoListBean.PageData) row).getTitle())) {
						return true;
					}
				}
				return false;
			}
		});

		// its row opens its detail by its id, which shows it
		int row = 0;
		while (!(rows.getAdapter().getItem(row) instanceof ChengGuoListBean.PageData)) {
			row++;
		}
		// with the number the server stamped (编号:null before)
		assertNotNull(ScreenDriver.containing(rows.getAdapter().getView(row, null, rows), "编号:CG"));
		rows.performItemClick(null, row, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(item.getInt("Id"), open.getIntExtra("harvestId", 0));
		final Activity detail = ScreenDriver.openHeld(ChengGuoDetailActivity.class, open);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.hasText(detail.getWindow().getDecorView(), "Water plant retrofit")
						&& ScreenDriver.hasText(detail.getWindow().getDecorView(), "Cut the energy use by a fifth.");
			}
		});
		// and when it was published
		assertTrue(((TextView) detail.findViewById(R.id.time_tv)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// an edit saved elsewhere refreshes the lists; a pull on the open detail then reloads and ends
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_ASK_LIST_REFRESH"));
		ChengGuoBaseInfoFragment info = (ChengGuoBaseInfoFragment) ScreenDriver.field(detail, "baseFragment");
		final PullToRefreshBase<?> pull = (PullToRefreshBase<?>) info.getView().findViewById(R.id.pull_container_sv);
		info.refreshDetailInfo();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});

		// a keyword cleared before its answer came back brings the whole list back
		EditText search = ((WorkRequestHelpSearchView) list.findViewById(R.id.search_bar_sv)).getKeywordEditText();
		search.setText("Harbour");
		search.setText("");
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < rows.getAdapter().getCount(); i++) {
					Object row = rows.getAdapter().getItem(i);
					if (row instanceof ChengGuoListBean.PageData
							&& "Water plant retrofit".equals(((ChengGuoListBean.PageData) row).getTitle())) {
						return true;
					}
				}
				return false;
			}
		});

		// a keyword typed as the showcase opens, before its first load, finds nothing
		final Activity fresh = Robolectric.buildActivity(ChengGuoZhanShiActivity.class, own).setup().get();
		((WorkRequestHelpSearchView) fresh.findViewById(R.id.search_bar_sv)).getKeywordEditText().setText("Harbour");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return fresh.findViewById(R.id.noResult_tv).isShown();
			}
		});
	}
}
