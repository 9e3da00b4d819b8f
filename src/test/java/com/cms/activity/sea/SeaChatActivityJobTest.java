package com.cms.activity.sea;

import static com.cms.activity.ScreenDriver.texts;
import static com.cms.activity.ScreenDriver.waitForShownText;
import static com.cms.activity.ScreenDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.sea.main.init.UserDetailProcess;
import com.cms.activity.sea.request.ChatLoadGroupsTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.db.DBHelper;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.ISeaChatMessageProvider;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A sea chat with a friend and in a group: a message typed and sent reaches the server
 * (which numbers it), is shown again when the chat is opened later, and the sea shell's chats tab,
 * open since before the chat, lists each conversation by name with its last message and opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SeaChatActivityJobTest {

	@After
	public void tearDown() {
		XmppManager.getInstance().closeConnection();
		DBHelper.getInstance().resetDb();
	}

	@Test(timeout = 60000)
	public void messagesSentToAFriendAndToAGroupAreNumberedByTheServerAndShownAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		SeaStore.aliceAndHerFriendBob();
		// my profile, as the sea main screen loads it first
		new UserDetailProcess(app).process();
		// the sea shell, open on its chats tab, with no chat yet
		SeaMainActivity main = Robolectric.buildActivity(SeaMainActivity.class, new Intent(app, SeaMainActivity.class))
				.setup().get();
		View chats = main.findViewById(R.id.listview_chat);

		// as the friend's detail screen opens the chat
		SeaFirendInfoImpl bob = new SeaFirendInfoImpl();
		bob.setFrienduserid(2);
		bob.setFriendrealname("Bob");
		bob.setIsyYourFriendUser(1);
		Intent intent = new Intent(app, SeaChatActivity.class);
		intent.putExtra("seaFirendInfoImpl", bob);
		Activity chat = Robolectric.buildActivity(SeaChatActivity.class, intent).setup().get();
		assertEquals("与Bob聊天中", ((TextView) chat.findViewById(R.id.textview_title)).getText().toString());
		send(chat, "hello bob");
		waitForNumbered(1, 2, false, "hello bob");
		// the chats tab shows the conversation, by the friend's name, once the server has the message
		waitForShownText(chats, "hello bob");
		waitForShownText(chats, "Bob");
		// bob answers (his message reaches alice), and the chat opened again holds both
		SeaStore.put("<query xmlns=\"mos:iq:seachat\"><messages><message senduserid=\"2\" receiveuserid=\"1\""
				+ " messagetext=\"hi alice\"/></messages></query>");
		waitForNumbered(1, 2, false, "hi alice");
		Activity again = Robolectric.buildActivity(SeaChatActivity.class, intent).setup().get();
		waitForText(again.findViewById(R.id.listview_chat), "hello bob");
		waitForText(again.findViewById(R.id.listview_chat), "hi alice");

		// a group made with bob, as the chat's quick group screen makes it with the people its 添加成员 picks,
		// the groups as the group list loads them, then the group chat as that list opens it
		Activity quick = Robolectric.buildActivity(SeaChatGroupCreateQuicklyActivity.class,
				new Intent(app, SeaChatGroupCreateQuicklyActivity.class).putExtra("seaFirendInfoImpl", bob)).setup().get();
		ShadowLooper.idleMainLooper();
		View add = quick.findViewById(R.id.btn_add_more_user);
		assertTrue(ScreenDriver.shows((View) add.getParent(), "添加成员") && add.getWidth() > 0);
		add.performClick();
		shadowOf(quick).receiveResult(shadowOf(quick).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("ARGUMENTS_USER_IDS", "2").putExtra("groupName", "Everyone"));
		ScreenDriver.until("the group", () -> quick.isFinishing());
		int made = shadowOf(quick).getResultIntent().getIntExtra(SeaChatGroupCreateQuicklyActivity.STARTUP_GROUP_ID, 0);
		assertTrue(made > 0);
		new ChatLoadGroupsTask(app, null).request();
		ISeaChatMessageGroupProvider groups = DBHelper.getInstance().getProvider(ISeaChatMessageGroupProvider.class);
		SeaChatMessageGroupInfoImpl group = null;
		for (int i = 0; i < 200 && group == null; i++) {
			Thread.sleep(50);
			group = groups.getChatMessageGroupInfoImpl(made);
		}
		assertNotNull(group);
		Intent groupIntent = new Intent(app, SeaChatMutilActivity.class);
		groupIntent.putExtra("messageGroupInfoImpl", group);
		Activity groupChat = Robolectric.buildActivity(SeaChatMutilActivity.class, groupIntent).setup().get();
		assertEquals("Everyone", ((TextView) groupChat.findViewById(R.id.textview_title)).getText().toString());
		assertEquals("(2人)", ((TextView) groupChat.findViewById(R.id.textview_title_2)).getText().toString());
		send(groupChat, "hello group");
		waitForNumbered(1, made, true, "hello group");

		// the chats tab: the group's conversation and bob's, whose row opens his chat
		waitForShownText(chats, "hello group");
		waitForShownText(chats, "Everyone");
		waitForShownText(chats, "hi alice");
		ListView rows = ((PullToRefreshSwipeMenuListView) chats).getRefreshableView();
		int bobs = 0;
		while (!texts(rows.getChildAt(bobs)).contains("Bob")) {
			bobs++;
		}
		rows.performItemClick(rows.getChildAt(bobs), bobs, bobs);
		Intent opened = shadowOf(app).getNextStartedActivity();
		while (!SeaChatActivity.class.getName().equals(opened.getComponent().getClassName())) {
			opened = shadowOf(app).getNextStartedActivity();
		}
		Activity bobsChat = Robolectric.buildActivity(SeaChatActivity.class, opened).setup().get();
		assertEquals("与Bob聊天中", ((TextView) bobsChat.findViewById(R.id.textview_title)).getText().toString());
		waitForText(bobsChat.findViewById(R.id.listview_chat), "hi alice");

		// bob's chat, open, is handed an old talk with carol (two messages a minute apart): it shows hers alone,
		// and only her first message is headed by its date
		DBHelper.getInstance().getProvider(ISeaChatMessageProvider.class).updateChatMessageInfos(Arrays.asList(
				stored(901, "2026-01-10 09:00:00", "hello alice"), stored(902, "2026-01-10 09:01:00", "are you there")));
		SeaFirendInfoImpl carol = new SeaFirendInfoImpl();
		carol.setFrienduserid(3);
		carol.setFriendrealname("Carol");
		ActivityController<SeaChatActivity> talking = Robolectric.buildActivity(SeaChatActivity.class, intent).setup();
		View talk = talking.get().findViewById(android.R.id.content);
		waitForShownText(talk, "hi alice");
		talking.newIntent(new Intent(app, SeaChatActivity.class).putExtra("seaFirendInfoImpl", carol));
		waitForShownText(talk, "are you there");
		assertFalse(texts(talk, true).contains("hi alice"));
		assertTrue(texts(talk, true).contains("2026年01月10日 09:00:00"));
		assertFalse(texts(talk, true).toString(), texts(talk, true).contains("09:01:00"));
	}

	/** A text message from carol (user 3) to alice, as the local store keeps it. */
	private static SeaChatMessageInfoImpl stored(int id, String sendtime, String text) {
		SeaChatMessageInfoImpl m = new SeaChatMessageInfoImpl();
		m.messageid = id;
		m.senduserid = 3;
		m.receiveuserid = 1;
		m.sendtime = sendtime;
		m.messagetext = text;
		return m;
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.reply_content_et)).setText(text);
		chat.findViewById(R.id.sendIvBtn).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the message is stored with the number the server gave it. */
	private static void waitForNumbered(int me, int peer, boolean group, String text) throws InterruptedException {
		ISeaChatMessageProvider messages = DBHelper.getInstance().getProvider(ISeaChatMessageProvider.class);
		boolean numbered = false;
		for (int i = 0; i < 200 && !numbered; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			for (SeaChatMessageInfoImpl m : messages.getChatHistoies(me, peer, Integer.MAX_VALUE, 20, true, group).getList()) {
				numbered |= m.messageid > 0 && text.equals(m.messagetext);
			}
		}
		assertTrue(text + " not numbered by the server", numbered);
	}
}
