package com.cms.activity.sea;

import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.hasText;
import static com.cms.activity.ScreenDriver.reply;
import static com.cms.activity.ScreenDriver.texts;
import static com.cms.activity.ScreenDriver.waitForShownText;
import static com.cms.activity.ScreenDriver.waitForText;
import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.sea.main.init.UserDetailProcess;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeaFriendCirclePacket;
import com.cms.xmpp.packet.model.SeaFriendCircleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sea moments: a text moment written on the share screen reaches the server, the moments
 * screen shows the friends' moments the server holds, and one of mine opens from my album.
 */
@RunWith(RobolectricTestRunner.class)
// a screen tall enough for the stacked rows of my header and the three moments
@Config(application = BaseApplication.class, qualifiers = "h1000dp")
public class SeaFriendCircleActivityJobTest {

	@After
	public void tearDown() {
		XmppManager.getInstance().closeConnection();
		DBHelper.getInstance().resetDb();
	}

	@Test(timeout = 60000)
	public void aMomentIsPostedTheFriendsMomentsShownAndMineOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		SeaStore.aliceAndHerFriendBob();
		// a search of the moments before any is kept finds none
		new UserDetailProcess(app).process();
		Intent searching = new Intent(app, SeaSearchActivity.class).putExtra("keyword", "sailing");
		Activity search = Robolectric.buildActivity(SeaSearchActivity.class, searching).setup().get();
		waitForShownText(search.findViewById(R.id.frg_container), "暂无搜索结果");
		// the moments as the app posts them, by their author's id alone
		SeaStore.put("<query xmlns=\"mos:iq:seacircle\"><circles><circle circleid=\"50\" userid=\"2\""
				+ " seacontent=\"Bob went sailing\" createdate=\"2026-12-14 09:00:00\" seatype=\"0\"><circlecomments><circlecomment commentid=\"61\""
				+ " articleid=\"50\" userid=\"2\" commentcontent=\"Calm sea\" createtime=\"2026-12-14 09:10:00\"/></circlecomments></circle>"
				+ "<circle circleid=\"52\" userid=\"2\""
				+ " seacontent=\"Bob's secret\" createdate=\"2026-12-14 07:00:00\" seatype=\"3\"/><circle circleid=\"51\" userid=\"1\""
				+ " seacontent=\"Alice went diving\" createdate=\"2026-12-14 08:00:00\" seatype=\"0\">"
				+ "<circlecomments><circlecomment commentid=\"60\" articleid=\"51\" userid=\"2\""
				+ " commentcontent=\"Nice dive\" createtime=\"2026-12-14 09:30:00\"/></circlecomments></circle></circles></query>");
		new UserDetailProcess(app).process();

		// a long press on the moments screen's camera opens the share screen for text only
		Intent share = new Intent(app, SeaCircleShareActivity.class);
		share.putExtra("long", "long");
		Activity writer = Robolectric.buildActivity(SeaCircleShareActivity.class, share).setup().get();
		((EditText) writer.findViewById(R.id.et_usertel)).setText("my first moment");
		// back, with the text typed, asks first
		writer.onBackPressed();
		ShadowLooper.idleMainLooper();
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked != null && displays(asked.getWindow().getDecorView(), "确定要退出吗？"));
		asked.dismiss();
		assertTrue(displays(writer.findViewById(R.id.ui_navigation_header), "发布"));
		writer.findViewById(R.id.button_next).performClick();
		for (int i = 0; i < 200 && !writer.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		SeaFriendCirclePacket kept = (SeaFriendCirclePacket) SeaStore.get("<query xmlns=\"mos:iq:seacircle\"/>");
		List<String> contents = new ArrayList<String>();
		for (SeaFriendCircleInfo circle : kept.seaFriendCirclesInfo.getFriendCircles()) {
			contents.add(circle.seacontent);
		}
		assertTrue(contents.toString(), contents.contains("my first moment"));
		// the search, refreshed as the moment is posted, lists the moments and no longer says it found none
		waitUntil(() -> hasText(search.findViewById(R.id.listArticle), "Bob went sailing"));
		assertFalse(displays(search.findViewById(R.id.frg_container), "暂无搜索结果"));

		// as the "me" tab opens the moments
		Intent intent = new Intent(app, SeaFriendCircleActivity.class);
		intent.putExtra("circlenewsavatar", (String) null);
		intent.putExtra("circlenewnums", 0);
		Activity moments = Robolectric.buildActivity(SeaFriendCircleActivity.class, intent).setup().get();
		waitForText(moments.findViewById(R.id.listArticle), "Bob went sailing");
		// comments that answer no one add no nameless friend (friend 0) beside their authors
		assertNull(DBHelper.getInstance().getProvider(ISeaFriendsProvider.class).getSeaFirendInfoImpl(0));
		// named by its author
		assertTrue(texts(moments.findViewById(R.id.listArticle)).contains("Bob"));
		// Bob's private moment is his alone
		assertNull(containing(moments.findViewById(R.id.listArticle), "Bob's secret"));
		// my cover spans the list above the moments (it was a picture of its own size, with a blank moment row under it)
		assertEquals(moments.findViewById(R.id.listArticle).getWidth(), moments.findViewById(R.id.top_bg_iv).getWidth());
		// the header names the moments, and its publish button shows its word
		assertTrue(displays(moments.findViewById(R.id.ui_navigation_header), "朋友圈") && displays(moments.findViewById(R.id.ui_navigation_header), "发布"));

		// one of my moments opened from my album
		Intent opened = new Intent(app, SeaAlbumDetailActivity.class);
		opened.putExtra("userId", 1);
		opened.putExtra("articleId", 51);
		opened.putExtra("itemPosition", 1);
		Activity detail = Robolectric.buildActivity(SeaAlbumDetailActivity.class, opened).setup().get();
		waitForText(detail.findViewById(android.R.id.content), "Alice went diving");

		// a tap on Bob's comment, and Alice's reply shows under it
		waitForText(detail.findViewById(R.id.frg_container), "Bob Nice dive");
		containing(detail.findViewById(R.id.frg_container), "Nice dive").performClick();
		reply(detail, "Thanks Bob");
		waitForText(detail.findViewById(R.id.frg_container), "Alice 回复 Bob:Thanks Bob");
		// once: my own row of the friends table names me (none beside it from the moments' answer)
		assertEquals(1, Collections.frequency(texts(detail.findViewById(R.id.frg_container)), "Alice 回复 Bob:Thanks Bob"));
		// a comment of my own on my moment, and Bob's earlier one stays listed, named (the answer holds all its comments, each with its author)
		reply(detail, "Off again tomorrow");
		waitForText(detail.findViewById(R.id.frg_container), "Alice Off again tomorrow");
		assertTrue(texts(detail.findViewById(R.id.frg_container)).contains("Bob Nice dive"));
		// and Bob reads the comments with my moment
		List<String> comments = new ArrayList<String>();
		for (SeaFriendCircleInfo circle : ((SeaFriendCirclePacket) SeaStore.get("<query xmlns=\"mos:iq:seacircle\"/>")).seaFriendCirclesInfo.getFriendCircles()) {
			for (int i = 0; circle.circleId == 51 && i < circle.commentsInfo.getCircleComments().size(); i++) {
				comments.add(circle.commentsInfo.getCircleComments().get(i).commentcontent);
			}
		}
		assertEquals("[Nice dive, Thanks Bob, Off again tomorrow]", comments.toString());

		// my comment under Bob's moment: his own comment on it stays listed (the answer names the moment's author)
		Intent sailing = new Intent(app, SeaAlbumDetailActivity.class).putExtra("userId", 2).putExtra("articleId", 50).putExtra("itemPosition", 1);
		Activity bobs = Robolectric.buildActivity(SeaAlbumDetailActivity.class, sailing).setup().get();
		waitForText(bobs.findViewById(R.id.frg_container), "Bob Calm sea");
		reply(bobs, "Looks fun");
		waitForText(bobs.findViewById(R.id.frg_container), "Alice Looks fun");
		assertTrue(texts(bobs.findViewById(R.id.frg_container)).contains("Bob Calm sea"));

		// my album lists my moment by its day, and the words of a page I shared
		SeaStore.put("<query xmlns=\"mos:iq:seacircle\"><circles><circle circleid=\"53\" userid=\"1\""
				+ " seacontent=\"@@.@@Share||来自网络的分享||Harbour news\" createdate=\"2026-12-14 06:00:00\" seatype=\"0\"/></circles></query>");
		Intent mine = new Intent(app, SeaAlbumActivity.class);
		mine.putExtra("userId", 1);
		Activity album = Robolectric.buildActivity(SeaAlbumActivity.class, mine).setup().get();
		waitForText(album.findViewById(android.R.id.content), "Alice went diving");
		waitForText(album.findViewById(android.R.id.content), "Harbour news");
	}
}
