package com.cms.activity.corporate_club_versign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardPacket;
import com.cms.xmpp.packet.model.Card;
import com.cms.xmpp.packet.model.CardInfo;

import java.util.concurrent.Callable;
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
 * Member cards: a card uploaded as its sides' attachment ids, shown as the card list opens it
 * (json), its editor (which shows the sides by their ids, cardimageurls) and the edit reaching the
 * server. The card screen showed the job title in the company field and the company
 * in the job field, the other way round from the list and the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ShowCardActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aCardIsShownEditedAndSaved() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// a card as the upload screen (CorpAuthenticationUpCardActivity) sends it: its sides as attachment ids
		CardPacket upload = new CardPacket();
		upload.setType(IQ.IqType.SET);
		upload.setIscard(1);
		upload.setUserid("1");
		CardInfo sent = new CardInfo();
		sent.setCardimages("11,12");
		sent.setId("0");
		sent.setIsdel("0");
		sent.setIshide("0");
		sent.setTitle("Engineer");
		sent.setOrgname("Acme");
		upload.addItem(sent);
		ask(upload);

		// the card list opens it, as json
		final Activity cards = Robolectric.buildActivity(CorpCardActivity.class).setup().get();
		final ListView rows = ((PullToRefreshListView) cards.findViewById(R.id.refreshListView)).getRefreshableView();
		ScreenDriver.await(new Callable<Boolean>() {
			public Boolean call() {
				return cards.findViewById(R.id.no_card_lay).getVisibility() == View.GONE && rows.getAdapter().getCount() > 1;
			}
		});
		rows.performItemClick(null, 1, 0);
		Intent intent = shadowOf(cards).getNextStartedActivity();
		String id = JSON.parseObject(intent.getStringExtra("json"), Card.class).getId();

		Activity shown = Robolectric.buildActivity(ShowCardActivity.class, intent).setup().get();
		assertEquals("Engineer", ((EditText) shown.findViewById(R.id.job_name_et)).getText().toString());
		assertEquals("Acme", ((EditText) shown.findViewById(R.id.real_name_et)).getText().toString());

		// the header's edit button opens the editor with the same card
		((UIHeaderBarView) shown.findViewById(R.id.personl_information_navigation_header)).getButtonNext().performClick();
		Intent edit = shadowOf(shown).getNextStartedActivity();
		assertEquals(EditCardActivity.class.getName(), edit.getComponent().getClassName());
		final Activity editor = Robolectric.buildActivity(EditCardActivity.class, edit).setup().get();
		EditText job = (EditText) editor.findViewById(R.id.job_name_et);
		assertEquals("Engineer", job.getText().toString());
		job.setText("Manager");
		editor.findViewById(R.id.ok_btn).performClick();
		for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
		if (!editor.isFinishing()) {
			fail("not saved");
		}

		CardPacket query = new CardPacket();
		query.setIscard(1);
		query.setUserid("1");
		Card kept = ask(query).getItems().get(0).getCardList().get(0);
		assertEquals(id, kept.getId());
		assertEquals("Manager", kept.getTitle());
		assertEquals("Acme", kept.getOrgname());
	}

	private static CardPacket ask(CardPacket request) {
		IQ response = ScreenDriver.ask(request);
		assertNotNull(response);
		return (CardPacket) response;
	}
}
