package com.cms.activity.sea;

import static com.cms.activity.ScreenDriver.textViews;
import static com.cms.activity.ScreenDriver.waitForShownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.sea.main.init.UserDetailProcess;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.SeaFriendCirclePacket;
import com.cms.xmpp.packet.model.SeaFriendCircleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sea friends: Bob's friend request waiting on the "new friends" screen is accepted, each
 * is then in the other's phone book, and a friend opened from it shows who they are and her tags
 * holding him; her tags screen lists only the tags she made, each with its member count; a tag
 * opened in its editor lists none of another's members, and one reopened lists its members (carol too,
 * a sea friend no roster holds), and a member taken out there is off his detail's tag line, the others
 * kept; a tag deleted there is off the screen. A friend's page shows her rows, and a finger's tap opens
 * each one's screen (her tags and note, her album, her organisations). A friend's tags set from her side (by name) are
 * Alice's tags of those names holding her, no others: her page and the tags screen read them. Her note and
 * description set there name her on her page opened again, with the description.
 * Carol starred from her settings reads starred there again and stands in the phone book's star group;
 * 不看他的动态 keeps her moments from Alice, 不让他看我的动态 Alice's from her.
 * A friend deleted from her settings is off Alice's phone book, the friend keeping Alice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SeaNewFriendActivityJobTest {

	@After
	public void tearDown() {
		XmppManager.getInstance().closeConnection();
		DBHelper.getInstance().resetDb();
	}

	@Test(timeout = 60000)
	public void aFriendRequestIsAcceptedAndAFriendsDetailShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// Bob asks to be Alice's friend, as SubmitAddFriendTask asks
		SeaStore.put("<query xmlns=\"mos:iq:seafriends\" isadd=\"1\" frienduserid=\"1\" messagetext=\"I am Bob\"/>");
		new UserDetailProcess(app).process();
		// tags: carol's two; Alice's Work, holding no one
		ScreenDriver.replyAs("carol", "carol123", ScreenDriver.iq(IQ.IqType.SET,
				"<query xmlns=\"mos:iq:seafriends\"><seatags><seatag seatagname=\"Sailing crew\"/><seatag seatagname=\"Race team\"/></seatags></query>"));
		ScreenDriver.seed("<query xmlns=\"mos:iq:seafriends\"><seatags><seatag seatagname=\"Work\"/></seatags></query>");

		// the phone book's "new friends" row opens it with no extras
		Activity newFriends = Robolectric.buildActivity(SeaNewFriendActivity.class, new Intent(app, SeaNewFriendActivity.class))
				.setup().get();
		View list = newFriends.findViewById(android.R.id.content);
		waitForShownText(list, "I am Bob");
		TextView accept = null;
		for (TextView t : textViews(list)) {
			if (t.getId() == R.id.add_user && t.isShown() && "接受".equals(t.getText().toString())) {
				accept = t;
			}
		}
		accept.performClick();
		waitForShownText(list, "已添加");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// each is in the other's phone book
		SeaMainActivity main = Robolectric.buildActivity(SeaMainActivity.class, new Intent(app, SeaMainActivity.class)).setup().get();
		((RadioGroup) main.findViewById(R.id.rl_tab_item_container)).getChildAt(1).performClick();
		waitForShownText(main.findViewById(R.id.vp_container), "Bob");
		SeaFriedsPacket bobs = (SeaFriedsPacket) SeaStore.get("<query xmlns=\"mos:iq:seafriends\"><friends/></query>");
		assertEquals(1, bobs.getSeaFriendsInfo().getFriends().size());
		assertEquals(1, bobs.getSeaFriendsInfo().getFriends().get(0).getFrienduserid());

		// a friend, as the phone book and the tag editor's member picker hand him on
		SeaFirendInfoImpl bob = new SeaFirendInfoImpl();
		bob.setFriendid(3);
		bob.setUserid(1);
		bob.setFrienduserid(2);
		bob.setFriendusername("bob");
		bob.setFriendrealname("Bob");
		bob.viewType = 2;
		bob.isyYourFriendUser = 1;
		bob.isCanFinishAlbumActivity = true;
		// Alice makes her tag Family on her tags screen's new-tag editor, Bob its member as the picker hands him back
		Activity tagsScreen = ScreenDriver.open(SeaTagsActivity.class, new Intent());
		tagsScreen.findViewById(R.id.add_btn).performClick();
		Activity editor = ScreenDriver.open(SeaEditTagsActivity.class, ScreenDriver.next(tagsScreen));
		((EditText) editor.findViewById(R.id.tag_name_et)).setText("Family");
		GridView members = (GridView) editor.findViewById(R.id.friends_gv);
		// the editor spans the screen: its name field and member grid are as wide as its container
		int wide = editor.findViewById(R.id.frg_container).getWidth();
		assertTrue(wide > 0 && editor.findViewById(R.id.tag_name_et).getWidth() == wide && members.getWidth() == wide);
		members.performItemClick(members.getChildAt(0), 0, 0);
		Shadows.shadowOf(editor).receiveResult(ScreenDriver.next(editor), Activity.RESULT_OK,
				new Intent().putExtra("friends", new ArrayList<SeaFirendInfoImpl>(Arrays.asList(bob))));
		((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent intent = new Intent(app, SeaFriendDetailActivity.class);
		intent.putExtra("seaFirendInfoImpl", bob);
		Activity detail = Robolectric.buildActivity(SeaFriendDetailActivity.class, intent).setup().get();
		waitForShownText(detail.findViewById(android.R.id.content), "微令号:bob");
		assertEquals("Bob", ((TextView) detail.findViewById(R.id.user_name_tv)).getText().toString());
		// his tag line: Alice's tags that hold him, none of carol's
		assertEquals("Family", ((TextView) detail.findViewById(R.id.set_tags_tv)).getText().toString());
		// the detail spans the screen: its button (发消息, or 添加到通讯录 for someone else) reads on one line across it
		TextView send = (TextView) detail.findViewById(R.id.send_btn);
		assertTrue(send.getLineCount() == 1 && send.getWidth() == detail.findViewById(R.id.frg_container).getWidth());
		// its 设置 opens the friend's settings, whose header's 通讯录 opens the phone book
		ScreenDriver.containing(detail.findViewById(R.id.ui_navigation_header), "设置").performClick();
		Activity settings = Robolectric.buildActivity(SeaFriendUserSettingActivity.class, ScreenDriver.next(detail)).setup().get();
		View book = ScreenDriver.containing(settings.findViewById(R.id.ui_navigation_header), "通讯录");
		assertTrue(book != null && book.isShown() && book.getWidth() > 0);
		book.performClick();
		assertEquals(SeaPhoneFriendsActivity.class.getName(), ScreenDriver.next(settings).getComponent().getClassName());

		// someone to befriend, searched for by account from "add friends": their detail opens
		SeaAddFriendActivity add = Robolectric.buildActivity(SeaAddFriendActivity.class, new Intent(app, SeaAddFriendActivity.class))
				.setup().get();
		add.findViewById(R.id.add_friend_search_tv).performClick();
		ScreenDriver.later(1);
		EditText keyword = (EditText) add.findViewById(R.id.search_keyword);
		keyword.setText("carol");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent found = ScreenDriver.waitForStart(add);
		assertEquals("carol", ((SeaFirendInfoImpl) found.getSerializableExtra("seaFirendInfoImpl")).getFriendusername());
		// her 添加到通讯录 opens the request (验证申请): its field spans the screen, and what Alice types reaches carol
		Activity carol = Robolectric.buildActivity(SeaFriendDetailActivity.class, found).setup().get();
		waitForShownText(carol.findViewById(android.R.id.content), "添加到通讯录");
		assertEquals("", ((TextView) carol.findViewById(R.id.set_tags_tv)).getText().toString());
		carol.findViewById(R.id.send_btn).performClick();
		Activity ask = Robolectric.buildActivity(SeaAddFriendMsgTextActivity.class, ScreenDriver.next(carol)).setup().get();
		EditText message = (EditText) ask.findViewById(R.id.etSign);
		assertEquals(ask.findViewById(android.R.id.content).getWidth(), message.getWidth());
		message.setText("I am Alice");
		((UIHeaderBarView) ask.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.waitUntil(() -> "发送申请成功".equals(ShadowToast.getTextOfLatestToast()));
		SeaFriedsPacket carols = (SeaFriedsPacket) ScreenDriver.replyAs("carol", "carol123",
				ScreenDriver.iq(IQ.IqType.GET, "<query xmlns=\"mos:iq:seafriends\"/>"));
		assertEquals("I am Alice", carols.getSeaFriendSysmsgsInfo().getFriendSysmsgs().get(0).getMessagetext());
		// and none of Alice's tag members
		assertTrue(carols.seaFriendTagUsersInfo == null || carols.seaFriendTagUsersInfo.getFriendUsers().isEmpty());
		// carol accepts it, as Alice accepted Bob's; Alice's phone book, opened again, lists her and keeps her among her sea friends
		ScreenDriver.replyAs("carol", "carol123", ScreenDriver.iq(IQ.IqType.SET, "<query xmlns=\"mos:iq:seafriends\" isagree=\"1\" systemmessageid=\""
				+ carols.getSeaFriendSysmsgsInfo().getFriendSysmsgs().get(0).getId() + "\" frienduserid=\"1\"/>"));
		SeaMainActivity again = Robolectric.buildActivity(SeaMainActivity.class, new Intent(app, SeaMainActivity.class)).setup().get();
		((RadioGroup) again.findViewById(R.id.rl_tab_item_container)).getChildAt(1).performClick();
		waitForShownText(again.findViewById(R.id.vp_container), "Carol");
		ISeaFriendsProvider seaFriends = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
		ScreenDriver.waitUntil(() -> seaFriends.getFriendUsers(2, 3).getList().size() == 2);

		// Alice's tags screen lists her own two tags, not carol's
		Activity tagList = ScreenDriver.open(SeaTagsActivity.class, new Intent());
		ListView tags = (ListView) tagList.findViewById(R.id.tags_ll);
		ScreenDriver.waitUntil(() -> tags.getCount() > 0);
		assertEquals(2, tags.getCount());
		// Family reads its one member, Bob, whom it lists opened to edit; its + takes carol too, as the picker hands her back
		waitForShownText(tags, "Family(1)");
		// Work, opened to edit while Family holds Bob, lists none of Family's members once its own have loaded
		ScreenDriver.tapRow(tags, "Work(0)");
		ActivityController<SeaEditTagsActivity> work = Robolectric.buildActivity(SeaEditTagsActivity.class, ScreenDriver.next(tagList)).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		ScreenDriver.waitUntil(() -> !loading.isShowing());
		assertFalse(ScreenDriver.hasText(work.get().findViewById(R.id.friends_gv), "Bob"));
		work.pause().stop().destroy();
		ScreenDriver.tapRow(tags, "Family(1)");
		Activity family = ScreenDriver.open(SeaEditTagsActivity.class, ScreenDriver.next(tagList));
		GridView familyMembers = (GridView) family.findViewById(R.id.friends_gv);
		ScreenDriver.waitForText(familyMembers, "Bob");
		familyMembers.performItemClick(familyMembers.getChildAt(1), 1, 0);
		Shadows.shadowOf(family).receiveResult(ScreenDriver.next(family), Activity.RESULT_OK,
				new Intent().putExtra("friends", new ArrayList<SeaFirendInfoImpl>(seaFriends.getFriendUsers(3).getList())));
		((UIHeaderBarView) family.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.waitUntil(family::isFinishing);
		// Family(2), reopened, lists both (carol, whom no roster supplies); Bob taken out there (its −, then his tile) and sent,
		// it reads Family(1), carol's detail names it and his doesn't
		waitForShownText(tags, "Family(2)");
		ScreenDriver.tapRow(tags, "Family(2)");
		Activity both = ScreenDriver.open(SeaEditTagsActivity.class, ScreenDriver.next(tagList));
		GridView bothMembers = (GridView) both.findViewById(R.id.friends_gv);
		ScreenDriver.waitForText(bothMembers, "Carol");
		ScreenDriver.waitForText(bothMembers, "Bob");
		int bobsTile = bothMembers.getPositionForView(ScreenDriver.containing(bothMembers, "Bob"));
		bothMembers.performItemClick(bothMembers.getChildAt(3), 3, 0);
		bothMembers.performItemClick(bothMembers.getChildAt(bobsTile), bobsTile, 0);
		((UIHeaderBarView) both.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.waitUntil(both::isFinishing);
		waitForShownText(tags, "Family(1)");
		Activity carolsDetail = Robolectric.buildActivity(SeaFriendDetailActivity.class, found).setup().get();
		waitForShownText(carolsDetail.findViewById(android.R.id.content), "微令号:carol");
		assertEquals("Family", ((TextView) carolsDetail.findViewById(R.id.set_tags_tv)).getText().toString());
		Activity untagged = Robolectric.buildActivity(SeaFriendDetailActivity.class, intent).setup().get();
		waitForShownText(untagged.findViewById(android.R.id.content), "微令号:bob");
		assertEquals("", ((TextView) untagged.findViewById(R.id.set_tags_tv)).getText().toString());
		// a long press on Family offers 删除, which, confirmed, takes it off the screen
		int row = tags.getPositionForView(ScreenDriver.containing(tags, "Family"));
		tags.getOnItemLongClickListener().onItemLongClick(tags, tags.getChildAt(row), row, row);
		ScreenDriver.later(0);
		ListView menu = (ListView) ((DialogFragment) ((FragmentActivity) tags.getContext()).getSupportFragmentManager()
				.findFragmentByTag("DialogSingleChoice")).getDialog().findViewById(R.id.textview_alert_text);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		ScreenDriver.later(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		ScreenDriver.waitUntil(() -> tags.getCount() == 1);
		assertEquals(null, ScreenDriver.containing(tags, "Family"));
		// carol's settings: Alice's tag Ski trip holds her; her page, as her friend, names it, and its 设置 opens them
		ScreenDriver.seed("<query xmlns=\"mos:iq:seafriends\" issettag=\"1\"><seatags><seatag seatagname=\"Ski trip\"/></seatags>"
				+ "<seatagusers><seataguser userid=\"3\"/></seatagusers></query>");
		SeaFirendInfoImpl carolsEntry = (SeaFirendInfoImpl) found.getSerializableExtra("seaFirendInfoImpl");
		carolsEntry.viewType = 2;
		carolsEntry.isyYourFriendUser = 1;
		Intent page = new Intent(app, SeaFriendDetailActivity.class).putExtra("seaFirendInfoImpl", carolsEntry);
		Activity carolsPage = ScreenDriver.open(SeaFriendDetailActivity.class, page);
		waitForShownText(carolsPage.findViewById(android.R.id.content), "微令号:carol");
		assertEquals("Ski trip", ((TextView) carolsPage.findViewById(R.id.set_tags_tv)).getText().toString());
		ScreenDriver.containing(carolsPage.findViewById(R.id.ui_navigation_header), "设置").performClick();
		Activity carolsSettings = ScreenDriver.open(SeaFriendUserSettingActivity.class, ScreenDriver.next(carolsPage));
		// her page's rows show (they were empty boxes, 0 high), and a finger's tap on each opens its screen: her tags and note, her album, her organisations (none)
		Object[][] pageRows = { { R.id.setting_tag_rl, SeaFriendAddMarkActivity.class }, { R.id.ablum_rl, SeaAlbumActivity.class },
				{ R.id.enter_company_rl, SeaCompanysActivity.class } };
		Intent rowScreen = null;
		for (Object[] pageRow : pageRows) {
			View rowView = carolsPage.findViewById((Integer) pageRow[0]);
			assertTrue(app.getResources().getResourceEntryName(rowView.getId()) + " shown", rowView.isShown() && rowView.getHeight() > 0);
			// scrolled to, as a swipe brings it on screen
			rowView.requestRectangleOnScreen(new Rect(0, 0, rowView.getWidth(), rowView.getHeight()), true);
			ScreenDriver.tap(rowView);
			rowScreen = ScreenDriver.waitForStart(carolsPage);
			assertEquals(((Class<?>) pageRow[1]).getName(), rowScreen.getComponent().getClassName());
		}
		ActivityController<SeaCompanysActivity> carolsCompanys = Robolectric.buildActivity(SeaCompanysActivity.class, rowScreen).setup();
		ScreenDriver.waitUntil(() -> carolsCompanys.get().findViewById(R.id.sea_chat_listview_null).isShown());
		carolsCompanys.pause().stop().destroy();
		// her tags set from her side (设置备注和标签 → 标签): Ski trip kept, Choir typed new; each of Alice's two holds her, then Choir alone
		carolsSettings.findViewById(R.id.rl_notetag).performClick();
		Activity mark = ScreenDriver.open(SeaFriendAddMarkActivity.class, ScreenDriver.next(carolsSettings));
		for (String kept : new String[] { "Ski trip,Choir", "Choir" }) {
			mark.findViewById(R.id.tag_tv).performClick();
			Intent picking = ScreenDriver.next(mark);
			Activity picker = ScreenDriver.open(SeaAddFriendTagsActivity.class, picking);
			ListView picks = (ListView) picker.findViewById(R.id.tags_lv);
			boolean untick = kept.equals("Choir");
			waitForShownText(picks, "Ski trip");
			int skiTrip = picks.getPositionForView(ScreenDriver.containing(picks, "Ski trip"));
			assertTrue(picks.isItemChecked(skiTrip));
			if (untick) {
				picks.performItemClick(picks.getChildAt(skiTrip), skiTrip, 0);
			}
			((EditText) picker.findViewById(R.id.new_tag_et)).setText(untick ? "" : "Choir");
			((UIHeaderBarView) picker.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
			ScreenDriver.waitUntil(picker::isFinishing);
			assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
			Shadows.shadowOf(mark).receiveResult(picking, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
			assertEquals(kept, ((TextView) mark.findViewById(R.id.tag_tv)).getText().toString());
			Activity carolsPageAgain = ScreenDriver.open(SeaFriendDetailActivity.class, page);
			waitForShownText(carolsPageAgain.findViewById(android.R.id.content), "微令号:carol");
			assertEquals(kept, ((TextView) carolsPageAgain.findViewById(R.id.set_tags_tv)).getText().toString());
			ActivityController<SeaTagsActivity> tagsAgain = Robolectric.buildActivity(SeaTagsActivity.class, new Intent(app, SeaTagsActivity.class)).setup();
			ListView tagRows = (ListView) tagsAgain.get().findViewById(R.id.tags_ll);
			waitForShownText(tagRows, "Choir(1)");
			assertEquals(Arrays.asList("Work(0)", untick ? "Ski trip(0)" : "Ski trip(1)", "Choir(1)"), ScreenDriver.texts(tagRows, true));
			tagsAgain.pause().stop().destroy();
		}
		// her note and description, set on the same 设置备注和标签 and 完成, are kept: her page opened again names her by the note, with the description
		((EditText) mark.findViewById(R.id.note_et)).setText("Carol (ski)");
		((EditText) mark.findViewById(R.id.morenote_et)).setText("Teaches the beginners");
		assertTrue(ScreenDriver.shows(mark.findViewById(R.id.ui_navigation_header), "完成"));
		((UIHeaderBarView) mark.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		ScreenDriver.waitUntil(mark::isFinishing); // its refreshes sent, it closes
		Activity noted = ScreenDriver.open(SeaFriendDetailActivity.class, page);
		waitForShownText(noted.findViewById(android.R.id.content), "微令号:carol");
		assertEquals("Carol (ski)", ((TextView) noted.findViewById(R.id.user_name_tv)).getText().toString());
		assertEquals("微令昵称:Carol", ((TextView) noted.findViewById(R.id.use_intro_tv)).getText().toString());
		waitForShownText(noted.findViewById(android.R.id.content), "Teaches the beginners");
		// 星标朋友 tapped on: her settings, opened again from her page opened again, read it on, and Alice's phone book stars her
		carolsSettings.findViewById(R.id.toggle_biaoxing_open).performClick();
		ScreenDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		Activity starredPage = ScreenDriver.open(SeaFriendDetailActivity.class, page);
		waitForShownText(starredPage.findViewById(android.R.id.content), "微令号:carol");
		Dialog starLoad = ShadowDialog.getLatestDialog();
		ScreenDriver.waitUntil(() -> !starLoad.isShowing());
		ScreenDriver.containing(starredPage.findViewById(R.id.ui_navigation_header), "设置").performClick();
		Activity starred = ScreenDriver.open(SeaFriendUserSettingActivity.class, ScreenDriver.next(starredPage));
		assertEquals("星标朋友：开", ((TextView) starred.findViewById(R.id.toggle_biaoxing_open)).getText().toString());
		SeaMainActivity starBook = Robolectric.buildActivity(SeaMainActivity.class, new Intent(app, SeaMainActivity.class)).setup().get();
		((RadioGroup) starBook.findViewById(R.id.rl_tab_item_container)).getChildAt(1).performClick();
		waitForShownText(starBook.findViewById(R.id.vp_container), "星标朋友");
		List<String> starRows = ScreenDriver.texts(starBook.findViewById(R.id.vp_container), true);
		assertEquals(starRows.toString(), "Carol", starRows.get(starRows.indexOf("星标朋友") + 1));
		// a moment each: with 不看他的动态 on, Alice's moments hold hers and none of carol's; with 不让他看我的动态 on, carol reads none of Alice's
		ScreenDriver.seed("<query xmlns=\"mos:iq:seacircle\"><circles><circle circleid=\"900001\" userid=\"1\" seacontent=\"Alice on the slopes\""
				+ " createdate=\"2026-12-20 09:00:00\" seatype=\"0\"/></circles></query>");
		ScreenDriver.replyAs("carol", "carol123", ScreenDriver.iq(IQ.IqType.SET, "<query xmlns=\"mos:iq:seacircle\"><circles><circle circleid=\"900002\""
				+ " userid=\"3\" seacontent=\"Carol on the slopes\" createdate=\"2026-12-20 10:00:00\" seatype=\"0\"/></circles></query>"));
		starred.findViewById(R.id.toggle_him_open).performClick();
		ScreenDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		ActivityController<SeaFriendCircleActivity> hiddenMoments = Robolectric.buildActivity(SeaFriendCircleActivity.class,
				new Intent(app, SeaFriendCircleActivity.class).putExtra("circlenewsavatar", (String) null).putExtra("circlenewnums", 0)).setup();
		// carol's, the newer, would be listed first
		View slopes = hiddenMoments.get().findViewById(R.id.listArticle);
		ScreenDriver.waitUntil(() -> ScreenDriver.hasText(slopes, "Alice on the slopes") || ScreenDriver.hasText(slopes, "Carol on the slopes"));
		assertFalse(ScreenDriver.texts(slopes).toString(), ScreenDriver.hasText(slopes, "Carol on the slopes"));
		hiddenMoments.pause().stop().destroy();
		starred.findViewById(R.id.toggle_my_open).performClick();
		ScreenDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		List<String> carolReads = new ArrayList<String>();
		for (SeaFriendCircleInfo circle : ((SeaFriendCirclePacket) ScreenDriver.replyAs("carol", "carol123",
				ScreenDriver.iq(IQ.IqType.GET, "<query xmlns=\"mos:iq:seacircle\"/>"))).seaFriendCirclesInfo.getFriendCircles()) {
			carolReads.add(circle.seacontent);
		}
		assertTrue(carolReads.toString(), carolReads.contains("Carol on the slopes") && !carolReads.contains("Alice on the slopes"));
		// the two moments gone, as the moments tests expect
		ScreenDriver.seed("<query xmlns=\"mos:iq:seacircle\" isdelseaphotoalbum=\"1\" circleid=\"900002\"/>");
		ScreenDriver.seed("<query xmlns=\"mos:iq:seacircle\" isdelseaphotoalbum=\"1\" circleid=\"900001\"/>");
		// 删除好友, confirmed: Alice's phone book, opened again, lists Bob and not carol, who still has Alice as her friend
		carolsSettings.findViewById(R.id.delete_btn).performClick();
		ScreenDriver.later(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		ScreenDriver.waitUntil(carolsSettings::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		SeaMainActivity unfriended = Robolectric.buildActivity(SeaMainActivity.class, new Intent(app, SeaMainActivity.class)).setup().get();
		((RadioGroup) unfriended.findViewById(R.id.rl_tab_item_container)).getChildAt(1).performClick();
		waitForShownText(unfriended.findViewById(R.id.vp_container), "Bob");
		assertEquals(null, ScreenDriver.containing(unfriended.findViewById(R.id.vp_container), "Carol"));
		SeaFriedsPacket carolsFriends = (SeaFriedsPacket) ScreenDriver.replyAs("carol", "carol123",
				ScreenDriver.iq(IQ.IqType.GET, "<query xmlns=\"mos:iq:seafriends\"><friends/></query>"));
		assertEquals(1, carolsFriends.getSeaFriendsInfo().getFriends().get(0).getFrienduserid());
	}

	// the friend picker a file is forwarded with keeps the stored friends when the server does not answer its load in time
	@Test(timeout = 60000)
	public void aFriendsLoadLeftUnansweredKeepsTheStoredFriends() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		ISeaFriendsProvider friends = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
		SeaFirendInfoImpl bob = new SeaFirendInfoImpl();
		bob.setFriendid(7);
		bob.setFrienduserid(2);
		bob.setFriendrealname("Bob");
		friends.updateFriendUsers(Arrays.asList(bob));
		TestServer.hold(true);
		try {
			Activity picker = ScreenDriver.open(SeaSelectSigleFriendActivity.class, new Intent(app, SeaSelectSigleFriendActivity.class));
			ScreenDriver.waitUntil(() -> picker.findViewById(R.id.progress_bar_pb).getVisibility() == View.GONE);
			assertEquals(1, friends.getFriendUsers().getList().size());
		} finally {
			TestServer.hold(false);
		}
	}
}
