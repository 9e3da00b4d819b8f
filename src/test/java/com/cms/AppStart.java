package com.cms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.common.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host (Robolectric), not a test: the server settings as the host settings
 * screen saves them (-DHOST, -DMOBILE_PORT, -DHTTP_PORT, -DMQTT_PORT; the server stand-in's defaults),
 * then the launcher's intent, and each screen the app starts after it, opened in turn as the system
 * would. Each screen's class and shown texts are printed and it is drawn to target/screens/N-Class.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	private static final int SCREENS = 6;
	private static final long SCREEN_MILLIS = 3000;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
		StringBuilder settings = new StringBuilder("START " + app.getClass().getName());
		for (String[] key : new String[][] { { "HOST", "127.0.0.1" }, { "MOBILE_PORT", "5222" }, { "HTTP_PORT", "8080" }, { "MQTT_PORT", "1883" } }) {
			prefs.saveParam(key[0], System.getProperty(key[0], key[1]));
			settings.append(' ').append(key[0]).append('=').append(prefs.getParam(key[0], ""));
		}
		System.out.println(settings);

		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> shown = null;
		for (int n = 1; n <= SCREENS && next != null; n++) {
			if (shown != null) {
				shown.pause().stop();
				if (shown.get().isFinishing()) {
					shown.destroy();
				}
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			shown = Robolectric.buildActivity(screen, next).setup();
			Activity a = shown.get();
			System.out.println("SCREEN " + n + " " + screen.getName());
			next = run(app);
			show(a, n);
			View skip = a.findViewById(R.id.jump_tv);
			if (next == null && skip != null && skip.isShown()) {
				// the first-run guide waits for its user, who skips it
				System.out.println("  the user skips the guide");
				skip.performClick();
				next = run(app);
			}
		}
	}

	/**
	 * Runs the main looper (the server's replies coming in on time) until the app starts one of its
	 * screens; what it asks of the system's screens (permissions) is printed and left unanswered.
	 */
	private static Intent run(Application app) throws InterruptedException {
		for (long t = 0; t < SCREEN_MILLIS; t += 50) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
					return next;
				}
				System.out.println("  asks the system: " + next);
			}
		}
		return null;
	}

	/** Prints the screen's shown texts (its dialogs' after its own) and draws it, a dialog dimming it. */
	private static void show(Activity a, int n) throws Exception {
		List<View> windows = new ArrayList<View>();
		windows.add(a.getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getOwnerActivity() == a) {
				windows.add(d.getWindow().getDecorView());
			}
		}
		View root = windows.get(0);
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		StringBuilder texts = new StringBuilder();
		for (View w : windows) {
			c.save();
			if (w != root) {
				c.drawColor(0x99000000);
				c.translate((root.getWidth() - w.getWidth()) / 2, (root.getHeight() - w.getHeight()) / 2);
			}
			w.draw(c);
			c.restore();
			for (String t : ScreenDriver.texts(w, true)) {
				if (t.length() > 0) {
					texts.append('[').append(t).append(']');
				}
			}
		}
		File png = new File("target/screens/" + n + "-" + a.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  texts " + texts);
		System.out.println("  drawn " + png);
	}
}
