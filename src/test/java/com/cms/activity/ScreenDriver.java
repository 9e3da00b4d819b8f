package com.cms.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.corporate_club_versign.CorpOrgNew2Activity;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CompanyGetPacket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the job tests share, in one place: a screen opened as its caller opens it; the main looper
 * run until the screen's background work shows (each wait as its tests have always waited: its
 * clock going on or standing, bounded or not); searches of a view tree for a text; the pickers an
 * editor opens; and IQs sent to the server stand-in, on the logged-in connection or as bob from a
 * second one (to seed what another user made, or to read back what a screen sent).
 */
public final class ScreenDriver {

	private ScreenDriver() {
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Opens a screen whose reply fills views its first layout makes, with the server held
	 * (TestServer.hold): on a device the launch is one message, so that layout comes before any reply.
	 */
	public static <T extends Activity> T openHeld(Class<T> screen, Intent intent) throws Exception {
		return buildHeld(screen, intent).get();
	}

	/** openHeld's screen as its controller, for a test that takes it through pause, stop and destroy when done with it. */
	public static <T extends Activity> ActivityController<T> buildHeld(Class<T> screen, Intent intent) throws Exception {
		TestServer.hold(true);
		try {
			intent.setClass(RuntimeEnvironment.getApplication(), screen);
			return Robolectric.buildActivity(screen, intent).setup();
		} finally {
			TestServer.hold(false);
		}
	}

	/** The started screen's intent, which the test opens in turn. */
	public static Intent next(Activity from) {
		return Shadows.shadowOf(from).getNextStartedActivity();
	}

	/** Runs the main looper until the screen starts another (at most 200 times); that one's intent. */
	public static Intent waitForStart(Activity from) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
			next = Shadows.shadowOf(from).getNextStartedActivity();
		}
		assertNotNull(next);
		return next;
	}

	/** Lets the screen's delayed posts (a tip's dismissal, a finish after a tip) run. */
	public static void later(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** Sends the editor by its header's next button (提交), and waits for its own tip (not an earlier editor's) and for the server's list (query) to hold the title. */
	public static void send(FragmentActivity editor, final String tip, final String query, final String title) throws Exception {
		View next = ((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext();
		assertTrue(shows(next, "提交"));
		final PopupWindow before = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		next.performClick();
		until(tip, new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before && tip.equals(tip())
						&& ask(IQ.IqType.GET, query).toXML().contains(title);
			}
		});
		later(2);
	}

	/** The text of the last tip shown (DialogUtils.showTips), or null. */
	public static String tip() {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || popup.getContentView() == null) {
			return null;
		}
		TextView message = (TextView) popup.getContentView().findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** What a test waits for. */
	public interface Condition {
		boolean holds();
	}

	/**
	 * Runs the main looper until the condition holds (background tasks post their results to it),
	 * its clock going on as time does (a screen may start its load a moment after it shows).
	 */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		if (!idleUntil(condition, 20, 15000)) {
			fail("timed out waiting for " + what);
		}
	}

	/** Runs the main looper, step ms of its clock at a time (0: its clock standing), until done holds; whether it did. */
	private static boolean idleUntil(Callable<Boolean> done, long step, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
			if (Boolean.TRUE.equals(done.call())) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper 100 ms at a time until the condition holds (at most 200 times). */
	public static void until(final Condition condition) throws Exception {
		until("the condition", new Callable<Boolean>() {
			public Boolean call() {
				return condition.holds();
			}
		});
	}

	/** Runs the main looper (its clock standing) until the condition holds; the test's timeout bounds it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		idleUntil(condition, 0, Long.MAX_VALUE / 2);
	}

	/** Runs the main looper, 100 ms of its clock at a time, until done holds (at most 15 s). */
	public static void await(Callable<Boolean> done) throws Exception {
		assertTrue(done.call() || idleUntil(done, 100, 15000));
	}

	/** Runs the main looper, its delayed posts too, until done holds (at most 10 s). */
	public static void waitUntil(final BooleanSupplier done) throws Exception {
		assertTrue(done.getAsBoolean() || idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done.getAsBoolean();
			}
		}, 50, 10000));
	}

	/** Runs the main looper until a text view of the tree has the text (at most 200 times). */
	public static void waitForText(View root, String text) throws Exception {
		waitForText(root, text, false);
	}

	/** Runs the main looper until a shown text view of the tree has the text (at most 200 times). */
	public static void waitForShownText(View root, String text) throws Exception {
		waitForText(root, text, true);
	}

	private static void waitForText(final View root, final String text, final boolean shown) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(root, shown).contains(text);
			}
		}, 0, 10000);
		assertTrue(text + " not shown in " + texts(root, shown), texts(root, shown).contains(text));
	}

	/** Whether a shown view of the tree shows the text. */
	public static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a text view of the tree that is shown on screen (isShown) has the text. */
	public static boolean displays(View view, String text) {
		return texts(view, true).contains(text);
	}

	/** Whether the button's frame shows the word, the button spanning it (a people row's 添加人员, 修改人员), once laid out. */
	public static boolean worded(View button, String word) {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		View frame = (View) button.getParent();
		return displays(frame, word) && button.getWidth() > 0 && button.getWidth() == frame.getWidth();
	}

	/** Whether a text view of the tree, shown or not, has the text. */
	public static boolean hasText(View view, String text) {
		return texts(view).contains(text);
	}

	/** The first text view of the tree whose text contains the text, or null. */
	public static View containing(View v, String text) {
		for (TextView t : textViews(v)) {
			if (t.getText().toString().contains(text)) {
				return t;
			}
		}
		return null;
	}

	/** The texts of the tree's text views. */
	public static List<String> texts(View v) {
		return texts(v, false);
	}

	/** The texts of the tree's text views (only the shown ones if shown). */
	public static List<String> texts(View v, boolean shown) {
		List<String> all = new ArrayList<String>();
		for (TextView t : textViews(v)) {
			if (!shown || t.isShown()) {
				all.add(t.getText().toString());
			}
		}
		return all;
	}

	/** The text views of the tree. */
	public static List<TextView> textViews(View v) {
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

	/** The value of the object's (private) field. */
	public static Object field(Object of, String name) throws Exception {
		Field field = of.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/** Hands the person picker fragment bob, as the user picker hands back its choice. */
	public static void pickBob(Fragment picker) {
		PersonInfo bob = new PersonInfo();
		bob.setUserId(2);
		bob.setUserName("Bob");
		ArrayList<PersonInfo> picked = new ArrayList<PersonInfo>();
		picked.add(bob);
		picker.onActivityResult(1010, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST", picked));
	}

	/** Taps the view that opens the time picker and takes the time it offers. */
	public static void pickTime(FragmentActivity screen, int view) {
		pickTime(screen, view, "UISearchTimeView");
	}

	/** Taps the view that opens the time picker (the dialog fragment of the tag) and takes its time. */
	public static void pickTime(FragmentActivity screen, int view, String tag) {
		screen.findViewById(view).performClick();
		later(0);
		((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
				.findViewById(R.id.okBtn).performClick();
	}

	/** The position in the list's adapter of the person of the name (a PersonInfo row), or -1. */
	public static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof PersonInfo && name.equals(((PersonInfo) item).getUserName())) {
				return i;
			}
		}
		return -1;
	}

	/** A finger's tap (down, then up) on the view's middle, sent to its window as a device does. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the first row of the list that shows the text. */
	public static void tapRow(ListView rows, String text) {
		int row = 0;
		while (!shows(rows.getChildAt(row), text)) {
			row++;
		}
		rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
	}

	/** Opens the picker the editor started, taps its row of the text once its list shows it, and hands its answer back to the editor. */
	public static void pick(Activity editor, Class<? extends Activity> picker, int list, final String text) throws Exception {
		Intent asked = next(editor);
		Activity shown = open(picker, asked);
		final ListView rows = (ListView) shown.findViewById(list);
		until("the picker's " + text, new Callable<Boolean>() {
			public Boolean call() {
				return hasText(rows, text);
			}
		});
		tapRow(rows, text);
		Shadows.shadowOf(editor).receiveResult(asked, Shadows.shadowOf(shown).getResultCode(), Shadows.shadowOf(shown).getResultIntent());
	}

	/**
	 * Chooses Sales in the company picker (CorpOrgNew2Activity) the editor's department row opens, once its root is
	 * opened to the organisation's departments: ticked where it chooses several, else tapped, its 确定 shown; confirms and
	 * hands the picker's answer back to the editor.
	 */
	public static void chooseSales(Activity editor, boolean several) throws Exception {
		editor.findViewById(R.id.cyr_bm_tv).performClick();
		Intent asked = next(editor);
		Activity departs = open(CorpOrgNew2Activity.class, asked);
		final ListView tree = ((PullToRefreshListView) departs.findViewById(R.id.origanization_depart_tree)).getRefreshableView();
		until("the organisation's root", new Callable<Boolean>() {
			public Boolean call() {
				return hasText(tree, "Example Organisation");
			}
		});
		tapRow(tree, "Example Organisation");
		until("its departments", new Callable<Boolean>() {
			public Boolean call() {
				return displays(tree, "Sales");
			}
		});
		View confirm = ((UIHeaderBarView) departs.findViewById(R.id.ui_navigation_header)).getButtonNext();
		if (several) {
			((View) containing(tree, "Sales").getParent()).findViewById(R.id.mutilsel_cb).performClick();
		} else {
			tapRow(tree, "Sales");
			assertTrue("确定 shown", confirm.getVisibility() == View.VISIBLE);
		}
		confirm.performClick();
		Shadows.shadowOf(editor).receiveResult(asked, Shadows.shadowOf(departs).getResultCode(), Shadows.shadowOf(departs).getResultIntent());
	}

	/** Recalls a chat line from its menu (撤回), then sends the next line with one 发送; answers what the other side got. */
	public static Message recallAndSend(Activity chat, View line, View list, String next, PacketCollector inbox) throws Exception {
		line.performLongClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textview_menu_chexiao).performClick();
		waitForText(list, "你撤回了一条消息");
		((EditText) chat.findViewById(R.id.reply_content_et)).setText(next);
		chat.findViewById(R.id.sendIvBtn).performClick();
		return (Message) inbox.nextResult(10000);
	}

	/** Types the reply in the detail's reply box, sends it, and waits until the box is emptied. */
	public static void reply(final Activity detail, String text) throws Exception {
		((EditText) detail.findViewById(R.id.reply_content_et)).setText(text);
		later(0);
		detail.findViewById(R.id.sendIvBtn).performClick();
		until("the reply sent", new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) detail.findViewById(R.id.reply_content_et)).getText().length() == 0;
			}
		});
	}

	/** An IQ of the type carrying the query (its xml). */
	public static IQ iq(IQ.IqType type, final String query) {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return query;
			}
		};
		iq.setType(type);
		return iq;
	}

	/** Sends the query (its xml) and answers with the reply as the app's provider read it. */
	public static IQ ask(IQ.IqType type, String query) {
		return ask(iq(type, query));
	}

	/** Sends the packet on the logged-in connection and answers with the reply (null if none came). */
	public static IQ ask(IQ packet) {
		XMPPConnection connection = XmppManager.getInstance().getConnection();
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		try {
			connection.sendPacket(packet);
			return (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			collector.cancel();
		}
	}

	/** The reply, which must have come and not be an error. */
	public static IQ answered(IQ reply) {
		assertTrue(String.valueOf(reply == null ? null : reply.toXML()), reply != null && reply.getType() != IQ.IqType.ERROR);
		return reply;
	}

	/** Sets the query (its xml) on the logged-in connection, as the app would, and wants an answer. */
	public static void seed(String query) {
		assertNotNull(ask(IQ.IqType.SET, query));
	}

	/** A second connection to the server stand-in, for bob, not yet logged in. */
	public static XMPPConnection connectBob() throws Exception {
		XMPPConnection bob = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", TestServer.xmppPort));
		bob.connect();
		return bob;
	}

	/** Logs bob in on his connection and enters him in the organisation, as his app does. */
	public static void enterAsBob(XMPPConnection bob) throws Exception {
		bob.login("bob", "bob123");
		CompanyGetPacket enter = new CompanyGetPacket();
		enter.setType(IQ.IqType.SET);
		enter.setRootId(1);
		bob.sendPacket(enter);
	}

	/** Sends the packet from a second connection, logged in as bob, and answers with its reply (null if none came). */
	public static IQ bobsReply(IQ packet) throws Exception {
		return replyAs("bob", "bob123", packet);
	}

	/** Sends the packet from a second connection, logged in as the account, and answers with its reply (null if none came). */
	public static IQ replyAs(String username, String password, IQ packet) throws Exception {
		XMPPConnection other = connectBob();
		other.login(username, password);
		PacketCollector collector = other.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		other.sendPacket(packet);
		IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		other.disconnect(null);
		return reply;
	}

	/** Sends the packet as bob and answers with its reply, which must not be an error. */
	public static IQ askAsBob(IQ packet) throws Exception {
		return answered(bobsReply(packet));
	}

	/** Sends the query (its xml) as bob: a set seeds what bob made, a get reads back what the server holds. */
	public static IQ askAsBob(IQ.IqType type, String query) throws Exception {
		return askAsBob(iq(type, query));
	}

	/** Sets the items of a namespace as another client (bob) would. */
	public static void seedAsBob(String ns, String xml) throws Exception {
		assertNotNull(bobsReply(iq(IQ.IqType.SET, "<query xmlns=\"" + ns + "\">" + xml + "</query>")));
	}
}
