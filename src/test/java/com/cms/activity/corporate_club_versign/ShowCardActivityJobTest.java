package com.cms.activity.corporate_club_versign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardPacket;
import com.cms.xmpp.packet.model.Card;
import com.cms.xmpp.packet.model.CardInfo;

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
 * Member cards (CC4): a card shown as the card list opens it (json), its editor and the edit
 * reaching the server. The card screen showed the job title in the company field and the company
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
		Card card = new Card();
		card.setId("90");
		card.setTitle("Engineer");
		card.setOrgname("Acme");
		card.setCardimages("11,12");
		card.setCardimageurls("11|12");
		Intent intent = new Intent();
		intent.putExtra("json", JSON.toJSONString(card));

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
		Card kept = ((CardInfo) ask(query).getItems().get(0)).getCardList().get(0);
		assertEquals("90", kept.getId());
		assertEquals("Manager", kept.getTitle());
		assertEquals("Acme", kept.getOrgname());
	}

	private static CardPacket ask(CardPacket request) {
		IQ response = ScreenDriver.ask(request);
		assertNotNull(response);
		return (CardPacket) response;
	}
}
