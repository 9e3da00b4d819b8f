package com.cms.activity.zixun;

import static com.cms.activity.ScreenDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asking an expert: ZiXunNewActivity hands a priced question to ZiXunPayActivity, which pays and
 * then submits it (/Api/Consult/AddConsultInfoJson); a free one is submitted at once and its detail
 * opens from the list's id. The wallet of the server stand-in is empty and no payment is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ZiXunPayActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	/** The consultations the server holds. */
	private static int consultsKept() throws Exception {
		String reply = new OkHttpClient().newCall(new Request.Builder()
				.url("http://127.0.0.1:" + TestServer.httpPort + "/Api/Consult/GetConsultInfoListJson").build())
				.execute().body().string();
		return new JSONObject(reply).getInt("RecoedCount");
	}

	private static ZiXunPayActivity openPay(float money) throws Exception {
		// as ZiXunNewActivity fills them for a written question to Bob
		ZiXunNewActivity.ZiXunParams question = new ZiXunNewActivity.ZiXunParams();
		question.title = "Contract terms";
		question.content = "Is clause 4 binding?";
		question.type = 2;
		question.userids = "2";
		question.attids = "";
		question.Money = money;
		Intent intent = new Intent();
		intent.putExtra("ziXunParams", question);
		final ZiXunPayActivity pay = Robolectric.buildActivity(ZiXunPayActivity.class, intent).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return pay.findViewById(R.id.loading_progressbar).getVisibility() == View.GONE;
			}
		});
		assertTrue(ScreenDriver.displays(pay.findViewById(R.id.ui_navigation_header), "咨询支付"));
		return pay;
	}

	@Test(timeout = 60000)
	public void aFreeQuestionIsSubmitted() throws Exception {
		// the question form's submit button shows its word
		ZiXunNewActivity form = Robolectric.buildActivity(ZiXunNewActivity.class, new Intent()).setup().get();
		assertTrue(ScreenDriver.displays(form.findViewById(R.id.okbtn), "提交"));
		// its 咨询专家 row's button reads 添加人员 over its whole word, and once Bob is picked 修改人员 takes its place
		View add = form.findViewById(R.id.add_user_iv), change = form.findViewById(R.id.ivPen);
		assertTrue(ScreenDriver.displays((View) add.getParent(), "添加人员") && add.getWidth() == ((View) add.getParent()).getWidth());
		ScreenDriver.pickBob((Fragment) ScreenDriver.field(form, "supervisionfrg"));
		assertTrue(ScreenDriver.displays((View) change.getParent(), "修改人员") && !ScreenDriver.displays(form.getWindow().getDecorView(), "添加人员"));
		final int before = consultsKept();
		final ZiXunPayActivity pay = openPay(0f);
		pay.findViewById(R.id.pay_tv).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return consultsKept() == before + 1;
			}
		});

		// the list's row opens its detail by the consultation's id (ConsultId), which shows it
		String reply = new OkHttpClient().newCall(new Request.Builder()
				.url("http://127.0.0.1:" + TestServer.httpPort + "/Api/Consult/GetConsultInfoListJson").build())
				.execute().body().string();
		Intent open = new Intent();
		open.putExtra("consultId", new JSONObject(reply).getJSONArray("PageData").getJSONObject(before).getInt("ConsultId"));
		final ZiXunDetailActivity detail = Robolectric.buildActivity(ZiXunDetailActivity.class, open).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.hasText(detail.getWindow().getDecorView(), "Contract terms");
			}
		});
	}

	@Test(timeout = 60000)
	public void theTypedWordCountIsBoughtAfterAPresetWasPicked() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("userid", 2);
		final LiuYanZiShuActivity words = Robolectric.buildActivity(LiuYanZiShuActivity.class, intent).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return words.findViewById(1) != null;
			}
		});
		words.findViewById(R.id.ivCheck_et).performClick();
		((TextView) words.findViewById(R.id.zishu_et)).setText("300");
		words.findViewById(1).performClick();
		words.findViewById(R.id.ivCheck_et).performClick();
		words.findViewById(R.id.okbtn).performClick();
		assertEquals(300, shadowOf(words).getResultIntent().getIntExtra("zishu", 0));
	}

	@Test(timeout = 60000)
	public void aPaidQuestionStaysUnpaidAndUnsent() throws Exception {
		int before = consultsKept();
		final ZiXunPayActivity pay = openPay(10f);
		// the empty wallet can't pay 10 yuan: online payment is chosen
		assertTrue(((RadioButton) pay.findViewById(R.id.zhifubao_rb)).isChecked());
		assertTrue(((TextView) pay.findViewById(R.id.yue_tip_tv)).getText().toString().contains("余额不足"));
		pay.findViewById(R.id.pay_tv).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "支付未确认".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// paying from the wallet is refused as well
		pay.findViewById(R.id.yue_rl).performClick();
		pay.findViewById(R.id.pay_tv).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(before, consultsKept());
	}
}
