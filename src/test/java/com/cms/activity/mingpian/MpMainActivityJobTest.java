package com.cms.activity.mingpian;

import static com.cms.activity.ScreenDriver.await;
import static com.cms.activity.ScreenDriver.displays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.PersonalDetailActivityMore;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.sea.SeaCompanyIndustryActivity;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Business cards: the card screen opens my card's editor while I have none; the saved card
 * (IQ mos:iq:card), its industry picked among the server's, then opens as my card's detail, which names
 * its industry and area (it read nullnull: the answer carried only their ids), and the card pool opens, listing it once, its area named. The card pool's records
 * open empty: nothing is paid. A colleague's card opens for exchange from their detail, its face drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MpMainActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test(timeout = 60000)
	public void myFirstCardIsWrittenAndThenShown() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// as the module menu opens it
		final Activity cards = Robolectric.buildActivity(MpMainActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// my card's entry shows its word (this build hides the others)
		assertTrue(displays(cards.findViewById(R.id.my_tv), "我的名片"));
		cards.findViewById(R.id.my_tv).performClick();
		Intent next = shadowOf(cards).getNextStartedActivity();
		assertEquals(MyCardEditActivity.class.getName(), next.getComponent().getClassName());

		final MyCardEditActivity editor = Robolectric.buildActivity(MyCardEditActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		type(editor, R.id.name_tv, "Alice Liu");
		type(editor, R.id.unitname_tv, "Example Organisation");
		type(editor, R.id.duty_tv, "Engineer");
		type(editor, R.id.address_tv, "1 Main Street");
		type(editor, R.id.mobile_tv, "13800000000");
		// the industry picked among the server's, the area as its dialog leaves it (orgcity.json's ids)
		editor.findViewById(R.id.industry_tv).performClick();
		ScreenDriver.pick(editor, SeaCompanyIndustryActivity.class, R.id.industry_ll, "能源");
		TextView area = (TextView) editor.findViewById(R.id.area_tv);
		area.setText("云南省-昆明市");
		area.setTag(R.id.area_tv, 53);
		area.setTag(R.id.address_tv, 5301);
		assertTrue(ScreenDriver.shows(editor.findViewById(R.id.btnEnter), "保存"));
		editor.findViewById(R.id.btnEnter).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});

		// the card screen reloads my card on the editor's broadcast: my card now opens its detail, its industry and area named
		final Intent[] opened = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				cards.findViewById(R.id.my_tv).performClick();
				opened[0] = shadowOf(cards).getNextStartedActivity();
				return opened[0] != null && opened[0].getComponent().getClassName().equals(MyCardDetailActivity.class.getName());
			}
		});
		final Activity detail = Robolectric.buildActivity(MyCardDetailActivity.class, opened[0]).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return displays(detail.findViewById(R.id.area_tv), "云南省昆明市") && displays(detail.findViewById(R.id.industry_tv), "能源");
			}
		});
		// its editor, opened from the detail, names the area as the area dialog writes and reads it (province-city)
		((UIHeaderBarView) detail.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		Activity again = Robolectric.buildActivity(MyCardEditActivity.class, ScreenDriver.next(detail)).setup().get();
		assertTrue(displays(again.findViewById(R.id.area_tv), "云南省-昆明市"));

		// the card pool opens to one who has a card (its cardid)
		cards.findViewById(R.id.my_chi_tv).performClick();
		Intent pool = shadowOf(cards).getNextStartedActivity();
		assertEquals(MingPianChiActivity.class.getName(), pool.getComponent().getClassName());
		// my card handed to bob (递交, as the card detail sends it), the pool lists it once, its area named
		ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:card\" iscardoperate=\"1\"><cards type=\"1\" operateduserids=\"2\"/></query>");
		final View rows = Robolectric.buildActivity(MingPianChiActivity.class, pool).setup().get().findViewById(R.id.ask_detail_container);
		await(() -> ScreenDriver.texts(rows).contains("地区：云南省昆明市"));
		List<String> areas = new ArrayList<String>();
		for (String text : ScreenDriver.texts(rows)) {
			if (text.startsWith("地区")) {
				areas.add(text);
			}
		}
		assertEquals("[地区：云南省昆明市]", areas.toString());
		// its notice counts the tips I missed while not taking part: none yet
		await(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> ScreenDriver.containing(d.getWindow().getDecorView(), "您已错过了0打赏") != null));

		// the card pool's records, as the pool opens them: no gratuity paid, no red packet grabbed
		final MingPianChiJiLuActivity records = Robolectric.buildActivity(MingPianChiJiLuActivity.class, new Intent()).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !(Boolean) ScreenDriver.field(records.hongBaoJiLuFragment, "isLoading");
			}
		});
	}

	@Test(timeout = 60000)
	public void aColleaguesCardOpensForExchange() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Intent intent = new Intent().putExtra(PersonalDetailActivity.MOS_PERSONAL_DETAIL_USER_ID, 2);
		FragmentActivity detail = Robolectric.buildActivity(PersonalDetailActivityMore.class, intent).setup().get();
		detail.findViewById(R.id.tademingpian_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final DialogFragment exchange = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("mingpiantag");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return exchange.getView().findViewById(R.id.loading_progressbar).getVisibility() == View.GONE;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(displays(exchange.getView(), "进入名片池"));
		assertTrue("the card's face is drawn", exchange.getView().findViewById(R.id.first_card_iv).getWidth() > 0);
	}
}
