package com.cms.base.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.SettingActivity2;
import com.cms.activity.mingpian.TwoCodeActivity;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.concurrent.TimeUnit;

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
 * The scan job without a camera: the scanner opened from the settings says there is none; a frame
 * holding a QR code (made here, as a camera would hand it on) is read, and what it holds is acted
 * on: a PC login token goes to the server, a user's code opens that user; a received card shows
 * its QR code (TwoCodeActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CaptureActivityJobTest {

	@After
	public void logout() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aScannedPcLoginTokenReachesTheServerAndAUserCodeOpensTheUser() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		SettingActivity2 settings = Robolectric.buildActivity(SettingActivity2.class).setup().get();
		settings.findViewById(R.id.tvqrcode).performClick();
		Intent scan = shadowOf(settings).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();

		// a PC's login page shows its token as a QR code
		String token = CaptureActivity.decode(frame("pc-token-42", 240, 240), 240, 240);
		assertEquals("pc-token-42", token);
		capture.handleResult(token);
		for (int i = 0; i < 200 && !capture.isFinishing(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(capture.isFinishing());
		assertEquals("PC端登录成功", ShadowToast.getTextOfLatestToast());

		// another user's card
		CaptureActivity again = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		again.handleResult(CaptureActivity.decode(frame(CaptureActivity.USER_CODE_PREFIX + "2|bob", 240, 240), 240, 240));
		Intent user = shadowOf(again).getNextStartedActivity();
		assertEquals(SeaFriendDetailActivity.class.getName(), user.getComponent().getClassName());

		// a received card's QR code, as the card list opens it
		CardReceivedInfo card = new CardReceivedInfo();
		card.realname = "Bob";
		card.unitname = "Example Organisation";
		Intent show = new Intent(RuntimeEnvironment.getApplication(), TwoCodeActivity.class);
		show.putExtra("receivedInfo", card);
		TwoCodeActivity code = Robolectric.buildActivity(TwoCodeActivity.class, show).setup().get();
		assertEquals("Bob", ((TextView) code.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("Example Organisation", ((TextView) code.findViewById(R.id.company_tv)).getText().toString());
	}

	/** A preview frame (YUV; its first width x height bytes are the luminance) showing the code. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		byte[] yuv = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				yuv[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		return yuv;
	}
}
