/*
 * Drives the attendance flow in Robolectric against the test server: it logs in, grants location,
 * camera and storage permissions and simulates a network fix, then twice opens the sign-in screen
 * from the dialog behind the attendance list's header button, attaches a photo written to the
 * camera's requested path, enters a note, picks a reminded user and submits. Afterwards it reopens
 * the list to find both notes, queries the server for the stored check-in, and opens the
 * reminded-user screen with a list built by hand. The static helpers walk view trees to find the
 * open dialog, a view by exact text, or the last clickable view.
 */
package com.cms.activity;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cms.TestServer;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SignRemindUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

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
 * Attendance. From the own attendance screen, "签到" opens the sign-in screen, which takes
 * the device's location (the Baidu stand-in), a photo uploaded as an attachment, a note, and
 * sends the check-in with the users it reminds, whom the reminder list then shows; two sign-ins
 * show in 我的考勤.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SignNewActivityJobTest {

	/**
	 * XmppManager is reached through getInstance, so its connection outlives a test unless it is
	 * closed here; the next test's login then starts from no connection.
	 */
	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aReportWithPhotoAndLocationReachesTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// Granted before any screen is built, because the flow below reads the location and starts
		// the camera and expects no permission prompt in between.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// These coordinates are what the server must later hold as lat="25.04" and lng="102.71";
		// the time is set to now so the fix carries a current timestamp.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(25.04);
		here.setLongitude(102.71);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		final SignNewActivity list = Robolectric.buildActivity(SignNewActivity.class, new Intent(app, SignNewActivity.class)).setup().get();
		final UIHeaderBarView header = (UIHeaderBarView) list.findViewById(R.id.ui_navigation_header);
		assertEquals("我的考勤", header.getTitle().toString());
		// The header's next button is polled rather than asserted because it becomes visible only
		// after the list screen finishes its own setup.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return header.getButtonNext().getVisibility() == View.VISIBLE;
			}
		});
		// two sign-ins, each from the own attendance screen
		for (String note : new String[] { "外勤拜访客户", "回到公司" }) {
			header.getButtonNext().performClick();
			ShadowLooper.idleMainLooper();
			// The dialog opened by the header button is found through the fragment manager, and
			// the entry is chosen by its exact text.
			click(dialogView(list), "签到");
			Intent add = shadowOf(list).getNextStartedActivity();
			assertEquals(SignAddActivity.class.getName(), add.getComponent().getClassName());

			final SignAddActivity sign = Robolectric.buildActivity(SignAddActivity.class, add).setup().get();
			// its title is the word of the list's header button that opened it
			assertEquals("签到", ((UIHeaderBarView) sign.findViewById(R.id.ui_navigation_header)).getTitle().toString());
			// the fix taken is kept for the next opening
			final SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
			// The latitude saved in the preferences is compared exactly with the literal given to
			// the simulated fix, so this passes once the screen has taken and stored that fix.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return prefs.getLastLat() == 25.04;
				}
			});
			// the fix is lost while the screen is away and back (as for the camera): the fix taken is still the one sent
			LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			// With no last-known location left, the pause and resume below cannot pick up a fresh
			// fix; the lat/lng check on the server's XML then shows the fix taken earlier is still
			// the one sent.
			shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(sign);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(sign);

			// the camera writes the photo where the screen asked, then the preview hands it back
			click(sign.findViewById(R.id.tu_pian_rl), null);
			// The screen must ask for a capture with EXTRA_OUTPUT; the test plays the camera by
			// writing a few bytes to that path, creating its parent directories first.
			Intent camera = shadowOf(sign).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
			new File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
			out.close();
			// The capture result carries no data because the photo is already at the output path;
			// the screen then starts a preview, whose result hands the path back under "output".
			shadowOf(sign).receiveResult(camera, Activity.RESULT_OK, null);
			Intent preview = shadowOf(sign).getNextStartedActivity();
			shadowOf(sign).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("output", path));
			// Each poll idles the main looper for up to a second so the upload's callbacks posted
			// there can run; the photo area showing "上传成功" marks the attachment as uploaded.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
					return hasText(sign.findViewById(R.id.tu_pian_rl), "上传成功");
				}
			});

			((TextView) sign.findViewById(R.id.note_et)).setText(note);
			// bob, picked to be reminded of the report
			Fragment reminded = sign.getSupportFragmentManager().findFragmentById(R.id.alert_rl);
			assertTrue(ScreenDriver.shows(sign.getWindow().getDecorView(), "提醒人"));
			assertTrue(ScreenDriver.worded(sign.findViewById(R.id.add_user_iv), "添加人员"));
			sign.findViewById(R.id.add_user_iv).performClick();
			assertEquals(SelectUserNewActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
			ScreenDriver.pickBob(reminded);
			// After a user is picked, the button reads "修改人员" and the fragment no longer displays
			// "添加人员".
			assertTrue(ScreenDriver.worded(sign.findViewById(R.id.ivPen), "修改人员") && !ScreenDriver.displays(reminded.getView(), "添加人员"));
			assertEquals("Bob", ((TextView) sign.findViewById(R.id.worktask_users_tv)).getText().toString());
			((UIHeaderBarView) sign.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
			// Submission goes through the header's next button; the screen finishing itself is the
			// sign that the check-in was sent.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
					return sign.isFinishing();
				}
			});
			// Restores the fix cleared above so the next round's sign-in screen can locate again.
			shadowOf(locations).simulateLocation(here);
		}
		// both show in 我的考勤, under today, with their notes
		final SignNewActivity again = Robolectric.buildActivity(SignNewActivity.class, new Intent(app, SignNewActivity.class)).setup().get();
		ScreenDriver.waitForText(again.getWindow().getDecorView(), "外勤拜访客户");
		ScreenDriver.waitForText(again.getWindow().getDecorView(), "回到公司");

		// what the server keeps of alice's check-in
		IQ kept = askAsBob(IQ.IqType.GET, "<query xmlns=\"mos:iq:checkins\"><checkins/></query>");
		String xml = kept.toXML();
		// The XML is passed as the message so a failure prints it; attids must be one or more
		// digits, and reminduserids must match the userid 2 of the user picked.
		assertTrue(xml, xml.contains("description=\"外勤拜访客户\"") && xml.contains("lat=\"25.04\"") && xml.contains("lng=\"102.71\"")
				&& xml.matches(".*attids=\"\\d+\".*") && xml.contains("reminduserids=\"2\""));

		// the users a sign-in reminds, as its detail lists them
		SignRemindUser bob = new SignRemindUser();
		// Built by hand with the same userid 2 that the server reported as reminded.
		bob.userid = 2;
		bob.realname = "Bob";
		bob.sex = 1;
		ArrayList<SignRemindUser> remind = new ArrayList<SignRemindUser>();
		remind.add(bob);
		Activity users = ScreenDriver.open(SignAlertUserActivity.class, new Intent().putExtra("signRemindUsers", remind));
		ListView rows = (ListView) users.findViewById(R.id.alerUserListView);
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(ScreenDriver.hasText(rows.getAdapter().getView(0, null, rows), "Bob"));
	}

	/**
	 * Returns the decor view of the first DialogFragment, in the fragment manager's order, whose
	 * dialog exists; with none, the AssertionError fails the test.
	 */
	static View dialogView(android.support.v4.app.FragmentActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
				return ((DialogFragment) f).getDialog().getWindow().getDecorView();
			}
		}
		throw new AssertionError("no dialog");
	}

	/** Clicks the view showing the text (or, for null, the last clickable child). */
	static void click(View root, String text) {
		// With null text this presses the deepest last clickable view, for example the image area
		// on the sign-in screen.
		View found = find(root, text);
		assertTrue("no " + text, found != null);
		found.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search. With text, the first descendant in child order whose TextView text
	 * equals it exactly is returned, else the view itself if it matches. With null, no early
	 * return happens: last keeps the last non-null child result, so a later clickable child wins
	 * over an earlier one and any descendant wins over the view itself; for a layout holding a
	 * clickable icon then a clickable label, the label is returned.
	 */
	static View find(View v, String text) {
		View last = null;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				last = f != null ? f : last;
				if (f != null && text != null) {
					return f;
				}
			}
		}
		if (last != null) {
			return last;
		}
		if (text == null ? v.isClickable() : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		return null;
	}

	/**
	 * True only for an exact text match somewhere in the tree, not for a substring.
	 */
	static boolean hasText(View v, String text) {
		return find(v, text) != null;
	}
}
