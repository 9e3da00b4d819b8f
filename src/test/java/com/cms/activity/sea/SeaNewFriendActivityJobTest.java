package com.cms.activity.sea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.sea.main.init.UserDetailProcess;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * SEA2: sea friends: a friend request waiting on the "new friends" screen is accepted, and a
 * friend opened from the phone book shows who they are.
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
		SeaStore.aliceAndHerFriendBob();
		// Carol asks to be Alice's friend
		SeaStore.put("<query xmlns=\"mos:iq:seafriends\"><sysmsgs><sysmsg id=\"7\" senduserid=\"5\" receiveuserid=\"1\""
				+ " messagetext=\"I am Carol\" friendrealname=\"Carol\" friendusername=\"carol\" friendsex=\"2\""
				+ " sendtime=\"2026-12-14 10:00:00\"/></sysmsgs></query>");
		new UserDetailProcess(app).process();

		// the phone book's "new friends" row opens it with no extras
		Activity newFriends = Robolectric.buildActivity(SeaNewFriendActivity.class, new Intent(app, SeaNewFriendActivity.class))
				.setup().get();
		View list = newFriends.findViewById(android.R.id.content);
		waitForText(list, "I am Carol");
		TextView accept = null;
		for (TextView t : textViews(list)) {
			if (t.getId() == R.id.add_user && t.isShown() && "接受".equals(t.getText().toString())) {
				accept = t;
			}
		}
		accept.performClick();
		waitForText(list, "已添加");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// a friend, as the phone book opens him
		SeaFirendInfoImpl bob = new SeaFirendInfoImpl();
		bob.setFriendid(3);
		bob.setUserid(1);
		bob.setFrienduserid(2);
		bob.setFriendusername("bob");
		bob.setFriendrealname("Bob");
		bob.viewType = 2;
		bob.isyYourFriendUser = 1;
		bob.isCanFinishAlbumActivity = true;
		Intent intent = new Intent(app, SeaFriendDetailActivity.class);
		intent.putExtra("seaFirendInfoImpl", bob);
		Activity detail = Robolectric.buildActivity(SeaFriendDetailActivity.class, intent).setup().get();
		waitForText(detail.findViewById(android.R.id.content), "微令号:bob");
		assertEquals("Bob", ((TextView) detail.findViewById(R.id.user_name_tv)).getText().toString());
	}

	private static void waitForText(View root, String text) throws InterruptedException {
		for (int i = 0; i < 200 && !texts(root).contains(text); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(text + " not shown in " + texts(root), texts(root).contains(text));
	}

	private static List<String> texts(View root) {
		List<String> all = new ArrayList<String>();
		for (TextView t : textViews(root)) {
			if (t.isShown()) {
				all.add(t.getText().toString());
			}
		}
		return all;
	}

	private static List<TextView> textViews(View v) {
		List<TextView> all = new ArrayList<TextView>();
		if (v instanceof TextView) {
			all.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.addAll(textViews(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all;
	}
}
