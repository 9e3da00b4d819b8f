package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.TestServer;
import com.cms.activity.activity_myspace.ViewImageDetailActivity;
import com.cms.activity.corporate_club_versign.CorpChatActivity;
import com.cms.activity.utils.chattask.ChatSearchTask;
import com.cms.adapter.ChatSearchResultInfo;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.db.provider.ChatLastHistoryProviderImpl;
import com.cms.xmpp.XmppManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * One-to-one chat: alice's ChatActivity with bob sends a message that reaches bob, and bob's
 * answer, from his own connection in the same organisation, shows in her chat, as does a picture
 * he sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChatActivityJobTest {

	private XMPPConnection bob;

	@After
	public void logout() {
		if (bob != null) {
			bob.disconnect(null);
		}
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	@Config(shadows = ChatActivityJobTest.FileImageDecoder.class)
	public void aMessageToBobReachesHimAndHisAnswerShows() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		bob = ScreenDriver.connectBob();
		PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		// bob enters the organisation as his app does
		ScreenDriver.enterAsBob(bob);

		// as the conversation list opens a chat
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("RECEIVER_USERID", 2);
		intent.putExtra("USERID", 1);
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = (ListView) ((PullToRefreshBase<?>) chat.findViewById(R.id.chat_listview)).getRefreshableView();
		// the reply bar's picture buttons read their words, each picture spanning its word
		String[] words = { "语音", "表情", "附件" };
		int[] buttons = { R.id.voiceIvBtn, R.id.open_face_btn, R.id.open_att_Btn };
		for (int i = 0; i < buttons.length; i++) {
			View button = chat.findViewById(buttons[i]);
			assertTrue(ScreenDriver.shows((View) button.getParent(), words[i]) && button.getWidth() == ((View) button.getParent()).getWidth());
		}
		((EditText) chat.findViewById(R.id.reply_content_et)).setText("hello bob");
		// 发送 takes the attachments button's place, its word with it
		assertTrue(ScreenDriver.shows(chat.findViewById(R.id.sendIvBtn), "发送"));
		assertEquals(View.GONE, ((View) chat.findViewById(R.id.open_att_Btn).getParent()).getVisibility());
		chat.findViewById(R.id.sendIvBtn).performClick();

		Message got = (Message) inbox.nextResult(10000);
		assertNotNull("bob got nothing", got);
		assertEquals("hello bob", got.getBody());
		assertEquals("1", got.getFrom().split("@")[0]);

		// she recalls it from its menu (撤回); her next line goes with one 发送
		ScreenDriver.waitForText(list, "hello bob");
		got = ScreenDriver.recallAndSend(chat, ScreenDriver.containing(list, "hello bob"), list, "hello again", inbox);
		assertNotNull("bob got nothing after the recall", got);
		assertEquals("hello again", got.getBody());

		Message answer = new Message();
		answer.setTo("1@" + XmppManager.getInstance().getXmppHost());
		answer.setThread("chat-1");
		answer.setBody("hi alice");
		bob.sendPacket(answer);
		long end = System.currentTimeMillis() + 10000;
		// until the rows settle on her line and his answer
		while (!rows(list).toString().equals("[hello again, hi alice]") && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals("[hello again, hi alice]", rows(list).toString());

		// the company's chat screen lists the conversation
		Activity corpChat = Robolectric.buildActivity(CorpChatActivity.class).setup().get();
		ScreenDriver.waitForText(corpChat.getWindow().getDecorView(), "hi alice");
		// under one header bar, whose 发起群聊 starts a group chat
		assertEquals(View.GONE, corpChat.findViewById(R.id.navigation_header).getVisibility());
		assertTrue(ScreenDriver.displays(corpChat.findViewById(R.id.ui_navigation_header), "发起群聊"));
		// a tap on the conversation's row (its touch target, menu_trl) opens the chat with bob
		View row = ScreenDriver.containing(corpChat.findViewById(R.id.lv_chat_last_history_list), "hi alice");
		while (row.getId() != R.id.menu_trl) {
			row = (View) row.getParent();
		}
		if (corpChat.findViewById(R.id.guideContainer).isShown()) {
			// the first-run guide over the list goes with a tap
			corpChat.findViewById(R.id.guideContainer).performClick();
		}
		while (ScreenDriver.next(corpChat) != null) {
			// what the screen started before the tap
		}
		ScreenDriver.tap(row);
		Intent opened = ScreenDriver.waitForStart(corpChat);
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("RECEIVER_USERID", 0));

		// a picture bob uploads and sends, as his app does, shows in her chat (shrunk, in its own 7:10 shape, not the placeholder)
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(700, 1000, BufferedImage.TYPE_INT_RGB), "png", png);
		RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "dot.png",
				RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
		String uploaded = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + TestServer.httpPort
				+ "/Attachment/PostFile2").post(form).build()).execute().body().string();
		Message picture = new Message();
		picture.setTo("1@" + XmppManager.getInstance().getXmppHost());
		picture.setThread("chat-1");
		picture.setBody("@@.@@Image||" + png.size() + "||/Attachment/DownloadFile/"
				+ JSON.parseObject(uploaded).getJSONArray("Data").getJSONObject(0).getString("FileId") + "||dot.png");
		bob.sendPacket(picture);
		ScreenDriver.waitUntil(() -> {
			ImageView shown = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.file_iv);
			return shown != null && shown.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() * 10 == ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight() * 7;
		});
		// a finger on the picture opens the picture viewer (on a device whose storage is there, as saving needs), whose
		// 下载 shows on screen below it, though the picture is wider and taller than the screen, and saves it
		Environment.getExternalStorageDirectory().mkdirs();
		Shadows.shadowOf((StorageManager) chat.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder("primary",
				Environment.getExternalStorageDirectory(), "storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
		ScreenDriver.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.file_iv));
		Intent tapped = ScreenDriver.waitForStart(chat);
		assertEquals(ViewImageDetailActivity.class.getName(), tapped.getComponent().getClassName());
		ActivityController<ViewImageDetailActivity> detail = Robolectric.buildActivity(ViewImageDetailActivity.class, tapped).setup();
		ImageView big = (ImageView) ((ViewGroup) detail.get().findViewById(R.id.imageView_fl)).getChildAt(0);
		ScreenDriver.waitUntil(() -> big.getDrawable() != null);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		View save = detail.get().findViewById(R.id.ivDown);
		View screen = detail.get().getWindow().getDecorView();
		int[] at = new int[2];
		save.getLocationInWindow(at);
		assertTrue(save.isShown() && save.getWidth() > 0 && save.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
				&& at[0] + save.getWidth() <= screen.getWidth() && at[1] + save.getHeight() <= screen.getHeight());
		ScreenDriver.tap(save);
		ShadowLooper.idleMainLooper();
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("文件已保存在") && new File(saved.substring(6)).length() > 0);
		detail.pause().stop().destroy();
		// the strip beside it fetches it and opens the other viewer, whose 下载 shows beside it and saves it
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.file_container).performClick();
		ActivityController<ImageViewActivity> viewer = Robolectric.buildActivity(ImageViewActivity.class, ScreenDriver.waitForStart(chat)).setup();
		ScreenDriver.waitUntil(() -> ((ImageView) viewer.get().findViewById(R.id.image_view_pv)).getDrawable() != null);
		View down = viewer.get().findViewById(R.id.ivDown);
		assertTrue(down.isShown() && down.getHeight() > 0 && down.getWidth() > 0 && down.getRight() <= ((View) down.getParent()).getWidth());
		down.performClick();
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		viewer.pause().stop().destroy();

		// her chat search (聊天记录) finds his words in the conversation with him
		ChatLastHistoryProviderImpl history = new ChatLastHistoryProviderImpl();
		ChatSearchResultInfo.ChatResultItemInfo found = history.getChatSearchResult2("hi alice").get(2, ChatSearchTask.ChatHistoryProviderResult.TYPE_SINGLE);
		assertEquals("hi alice", found == null ? null : found.getContent());
		// she deletes the conversation: opened again, it shows none of its messages
		history.deleteHimChatHistories(2);
		assertEquals(0, history.getChatHistoies(1, 2, history.getMaxChatLastHistoryId() + 1, 20, true, false).getList().size());
	}

	/** Robolectric's image decoder lacks SDK 35's file decoder, which saving a picture to the gallery (MediaStore.insertImage) uses. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws Exception {
			return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
		}
	}

	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = (TextView) list.getChildAt(i).findViewById(R.id.list_chat_item_content);
			if (content != null && content.length() > 0) {
				texts.add(content.getText().toString());
			}
		}
		return texts;
	}
}
