/*
 * Each test logs alice in to the test server, connects bob on his own XMPP connection and enters
 * him into the organisation, then builds the group screens with Robolectric and checks what bob's
 * message collector receives. The first test fetches alice's groups into the local database and
 * only then opens ChatGroupActivity, so its list has a row to pick. The intent that pick returns
 * is retargeted to ChatMutilActivity. The second test syncs the roster, feeds the creator a
 * picked-users result and follows the intent it starts. Replies arrive on other threads, so the
 * helpers alternate main-looper runs with real sleeps for up to 10 s.
 */
package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.db.provider.ChatGroupProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatGroupPacket;
import com.cms.xmpp.packet.model.ChatGroupsInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Group chat: a group picked in ChatGroupActivity opens ChatMutilActivity, whose message
 * reaches the other member, and whose header opens the member list ChatGroupUsersActivity; a group
 * made in ChatGroupCreateActivity opens, its first message reaches its members, and its member
 * list shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChatMutilActivityJobTest {

	private XMPPConnection bob;

	@After
	public void logout() {
		// Still null when the test failed before connectBob returned.
		if (bob != null) {
			bob.disconnect(null);
		}
		// Alice's connection is closed after bob's, once per test, because each test logs in
		// again.
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aPickedGroupsMessageReachesItsMembersAndItsMembersShow() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		bob = ScreenDriver.connectBob();
		PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		ScreenDriver.enterAsBob(bob);

		// the groups as ChatGroupActivity asks for them; the listener stores them
		XMPPConnection alice = XmppManager.getInstance().getConnection();
		ChatGroupPacket ask = new ChatGroupPacket();
		ChatGroupsInfo mine = new ChatGroupsInfo();
		mine.setUserId(1);
		ask.addItem(mine);
		// The collector is created before sending so the reply cannot arrive unseen, and the id
		// filter matches only the answer to this request.
		PacketCollector reply = alice.createPacketCollector(new PacketIDFilter(ask.getPacketID()));
		alice.sendPacket(ask);
		assertNotNull(reply.nextResult(10000));
		// Cancelling stops the collector from gathering further packets for the rest of the test.
		reply.cancel();
		long end = System.currentTimeMillis() + 10000;
		// The reply arriving does not mean its groups are stored yet, so the database is polled
		// for up to 10 s. If nothing is stored, the loop ends quietly and waitFor below fails
		// instead.
		while (new ChatGroupProviderImpl().getAllGroups(1).getList().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}

		// "选择一个群" of ChatGroupCreateActivity: the pick comes back as the result
		Activity groups = Robolectric.buildActivity(ChatGroupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatGroupActivity.class)).setup().get();
		ListView groupList = (ListView) groups.findViewById(R.id.groups_lv);
		waitFor(groupList, 1);
		// Simulates a tap on the first row; the screen answers by setting its result intent, read
		// on the next line.
		groupList.performItemClick(groupList.getChildAt(0), 0, groupList.getAdapter().getItemId(0));
		Intent picked = shadowOf(groups).getResultIntent();
		assertEquals(1, picked.getIntExtra("PARAM_CHAT_GROUP_ID", 0));

		// Reusing the result intent keeps its PARAM_CHAT_GROUP_ID extra and changes only its
		// target class.
		picked.setClass(RuntimeEnvironment.getApplication(), ChatMutilActivity.class);
		Activity chat = Robolectric.buildActivity(ChatMutilActivity.class, picked).setup().get();
		assertEquals("Everyone", ((TextView) chat.findViewById(R.id.textview_title)).getText().toString());
		((EditText) chat.findViewById(R.id.reply_content_et)).setText("hello all");
		assertTrue(ScreenDriver.shows(chat.findViewById(R.id.sendIvBtn), "发送"));
		chat.findViewById(R.id.sendIvBtn).performClick();
		Message got = (Message) inbox.nextResult(10000);
		assertNotNull("bob got nothing", got);
		assertEquals("hello all", got.getBody());
		// Bob receives it as a groupchat message, not as a one-to-one chat.
		assertEquals(Message.Type.groupchat, got.getType());
		ListView messages = (ListView) ((PullToRefreshBase<?>) chat.findViewById(R.id.chat_listview)).getRefreshableView();
		// Waits for at least two rows, and the next assertion reads the second one as her message.
		waitFor(messages, 2);
		assertEquals("hello all", ((TextView) messages.getChildAt(1).findViewById(R.id.list_chat_item_content)).getText()
				.toString());

		// recalled from its menu (撤回), it gives way to the next line, which goes with one 发送
		got = ScreenDriver.recallAndSend(chat, messages.getChildAt(1).findViewById(R.id.list_chat_item_content), messages, "hello again", inbox);
		assertNotNull("bob got nothing after the recall", got);
		assertEquals("hello again", got.getBody());
		ScreenDriver.waitForText(messages, "hello again");

		// two files picked together from the attachment panel (文件) show as two rows
		chat.findViewById(R.id.open_att_Btn).performClick();
		chat.findViewById(R.id.file_btn).performClick();
		// Both files are written to the cache directory so that their paths exist when the screen
		// reads them.
		ArrayList<String> files = new ArrayList<String>();
		for (String name : new String[] { "one.txt", "two.txt" }) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			Files.write(file.toPath(), name.getBytes());
			files.add(file.getAbsolutePath());
		}
		// The result is delivered against the intent the 文件 button started, as a file picker
		// returning two paths would deliver it.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY", files));
		// scrolled down to the end, the list shows both
		idle();
		List<String> seen = ScreenDriver.texts(messages);
		// Rows scrolled off screen may be recycled, so texts are gathered after each 50-pixel
		// step. Duplicates can build up in seen, and the contains check tolerates them.
		while (messages.canScrollList(1)) {
			messages.scrollListBy(50);
			idle();
			seen.addAll(ScreenDriver.texts(messages));
		}
		assertTrue(seen.toString(), seen.contains("one.txt") && seen.contains("two.txt"));

		assertTrue(ScreenDriver.shows(chat.findViewById(R.id.button_last), "群成员"));
		chat.findViewById(R.id.button_last).performClick();
		Intent members = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatGroupUsersActivity.class.getName(), members.getComponent().getClassName());
		Activity users = Robolectric.buildActivity(ChatGroupUsersActivity.class, members).setup().get();
		// Waits until two names show, then compares them in their on-screen order.
		assertEquals("[Alice, Bob]", names(users, 2).toString());
		assertEquals("聊天信息(2人)", ((TextView) users.findViewById(R.id.textview_title)).getText().toString());
	}

	@Test(timeout = 60000)
	public void aCreatedGroupOpensAndItsFirstMessageReachesItsMembers() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		bob = ScreenDriver.connectBob();
		PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		ScreenDriver.enterAsBob(bob);
		// the roster as the main screen syncs it at start
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());

		// the chat list's "+" opens the creator; the user picker hands back bob and carol
		Activity creator = ScreenDriver.open(ChatGroupCreateActivity.class, new Intent());
		ArrayList<PersonInfo> picked = new ArrayList<PersonInfo>();
		for (String[] who : new String[][] { { "2", "Bob" }, { "3", "Carol" } }) {
			PersonInfo p = new PersonInfo();
			p.setUserId(Integer.parseInt(who[0]));
			p.setUserName(who[1]);
			picked.add(p);
		}
		ScreenDriver.later(0);
		// tagged finds the "+" cell. If no such cell exists it returns null and this call throws.
		tagged(creator.findViewById(R.id.ui_chat_group_create_users)).performClick();
		// Bob (2) and Carol (3) are handed back as the picker's result to the intent the "+"
		// started.
		shadowOf(creator).receiveResult(shadowOf(creator).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST", picked));
		ScreenDriver.waitForText(creator.findViewById(R.id.ui_chat_group_create_users), "Carol");
		assertTrue(ScreenDriver.shows(creator.findViewById(R.id.button_next), "创建"));
		creator.findViewById(R.id.button_next).performClick();
		Intent opened = ScreenDriver.waitForStart(creator);
		assertEquals(ChatMutilActivity.class.getName(), opened.getComponent().getClassName());
		// A newly made group gets an id above 1, the id of the existing group the other test
		// picks.
		assertTrue(opened.getIntExtra("PARAM_CHAT_GROUP_ID", 0) > 1);

		// the new group opens, and its first message reaches bob
		Activity chat = ScreenDriver.open(ChatMutilActivity.class, opened);
		assertEquals("Bob,Carol,Alice", ((TextView) chat.findViewById(R.id.textview_title)).getText().toString());
		((EditText) chat.findViewById(R.id.reply_content_et)).setText("hello group");
		assertTrue(ScreenDriver.shows(chat.findViewById(R.id.sendIvBtn), "发送"));
		chat.findViewById(R.id.sendIvBtn).performClick();
		Message got = (Message) inbox.nextResult(10000);
		assertNotNull("bob got nothing", got);
		assertEquals("hello group", got.getBody());
		assertEquals(opened.getIntExtra("PARAM_CHAT_GROUP_ID", 0) + "@127.0.0.1", got.getFrom());

		// its member list shows the members it was made with, its maker first
		chat.findViewById(R.id.button_last).performClick();
		Activity users = ScreenDriver.open(ChatGroupUsersActivity.class, shadowOf(chat).getNextStartedActivity());
		assertEquals("[Alice, Bob, Carol]", names(users, 3).toString());
		assertEquals("聊天信息(3人)", ((TextView) users.findViewById(R.id.textview_title)).getText().toString());
	}

	/** The member names the member list shows, once it shows that many (at most 10 s). */
	private static List<String> names(Activity users, int count) throws InterruptedException {
		// The list is cleared on each pass so a grid rebuilt between passes is not counted twice.
		// At the deadline it returns the partial list, so the caller's assertion shows what was
		// seen.
		List<String> names = new ArrayList<String>();
		long end = System.currentTimeMillis() + 10000;
		while (names.size() < count && System.currentTimeMillis() < end) {
			idle();
			names.clear();
			collectNames(users.findViewById(R.id.gv_chat_group_users), names);
		}
		return names;
	}

	/** The picker's "+", the member cell that holds no one. */
	private static View tagged(View view) {
		// A PersonInfo tag with user id 0 marks the empty cell. The search is depth-first and
		// returns the first match, or null if there is none.
		if (view.getTag() instanceof PersonInfo && ((PersonInfo) view.getTag()).getUserId() == 0) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = tagged(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collectNames(View view, List<String> names) {
		// Only the four name fields of a member cell are read, and empty ones are skipped. Any
		// other view is searched through its children.
		int id = view.getId();
		if (view instanceof TextView && (id == R.id.tv_username1 || id == R.id.tv_username2 || id == R.id.tv_username3 || id == R.id.tv_username4)) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				names.add(text.toString());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectNames(((ViewGroup) view).getChildAt(i), names);
			}
		}
	}

	/**
	 * Polls for up to 10 s, then asserts, so a slow list fails with the row count in the message.
	 */
	private static void waitFor(ListView list, int rows) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (list.getChildCount() < rows && System.currentTimeMillis() < end) {
			idle();
		}
		assertTrue("fewer than " + rows + " rows", list.getChildCount() >= rows);
	}

	/**
	 * Runs main-looper tasks due within the next 50 ms, then sleeps 20 ms of real time so that
	 * network and listener threads can make progress.
	 */
	private static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		Thread.sleep(20);
	}
}
