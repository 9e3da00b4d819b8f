/*
 * Runs the update job against the shared test server. The test logs in, uploads a package over
 * HTTP, and sends a custom IQ that sets version 99 with that upload's URL. It then starts
 * DownloadApkService and works through the two dialogs it shows. waitForDialog idles the main
 * looper in a polling loop so that the background tasks' results can reach the screen; the second
 * call passes the first dialog so that it waits for a new one. The after-method idles the looper,
 * closes the connection and sets the offered version back to 0, because the server keeps that
 * state between tests. The second test checks that destroying the service leaves no receiver for
 * the download action.
 */
package com.cms.service;

import static com.cms.activity.ScreenDriver.bobsReply;
import static com.cms.activity.ScreenDriver.iq;
import static com.cms.activity.ScreenDriver.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.TestServer;
import com.cms.activity.AboutActivity;
import com.cms.activity.R;
import com.cms.activity.tasks.AppManager;
import com.cms.activity.tasks.DownloadNewVersionTask;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The update job as the polling alarm starts it: DownloadApkService asks the server for the client
 * version (CheckVersionTask); a newer one is offered on the open screen, and on "download" the
 * package is fetched (DownloadNewVersionTask) and offered for installing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DownloadApkServiceJobTest {

	/**
	 * Idling for a second lets pending layout passes run while this test's application still
	 * exists.
	 */
	@After
	public void logout() throws Exception {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
		// the server outlives the test: it offers no newer client again
		assertNotNull(bobsReply(iq(IQ.IqType.SET, "<query xmlns=\"mos:iq:custom\" version=\"0\" forced=\"0\"/>")));
	}

	@Test(timeout = 60000)
	public void aNewerVersionIsOfferedDownloadedAndOfferedForInstalling() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// the server holds a newer client: its package, and version 99 pointing at it
		byte[] apk = "new client package".getBytes("UTF-8");
		String url = "http://127.0.0.1:" + TestServer.httpPort + upload("cynelin.apk", apk);
		// The IQ's version 99 and url attribute are the values the service's check finds on the
		// server.
		assertNotNull(bobsReply(iq(IQ.IqType.SET, "<query xmlns=\"mos:iq:custom\" version=\"99\" forced=\"0\" url=\"" + url + "\"/>")));

		// The about screen is open while the service runs, so the offer dialog and later the
		// installer start have an activity.
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Flags 0 and start id 1, run on the main thread the same way the system would start it.
		Robolectric.buildService(DownloadApkService.class).create().startCommand(0, 1);
		// Passing null accepts any dialog that appears.
		Dialog offer = waitForDialog(null);
		assertTrue(shows(offer.findViewById(R.id.ok_btn), "更新"));
		// Clicking the ok button starts the download of the uploaded package.
		offer.findViewById(R.id.ok_btn).performClick();

		// Passing the offer dialog makes the wait skip it until a newer dialog is the latest one.
		Dialog install = waitForDialog(offer);
		assertEquals("新版本已下载完成，点击确定安装!", ((TextView) install.findViewById(R.id.about_content)).getText().toString());
		// The file at the save path must hold exactly the uploaded bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(DownloadNewVersionTask.getSavePath()).toPath()));
		install.findViewById(R.id.ok_btn).performClick();
		// The installer start is recorded on the screen that is open, not on the application.
		Intent installer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test(timeout = 60000)
	public void aStoppedServiceLeavesNoDownloadReceiverBehind() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// Create, start and destroy run in one chain, so anything the service registered in
		// between must be removed by destroy.
		Robolectric.buildService(DownloadApkService.class).create().startCommand(0, 1).destroy();
		// else a later service's "download" would also start this one's download
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(AppManager.ACTION_APP_DOWNLOAD)).size());
	}

	/**
	 * Polls at most 200 times, 25 ms apart, which is about five seconds. Each round idles the main
	 * looper so posted results run, and the loop stops at the first latest dialog that differs
	 * from before.
	 */
	private static Dialog waitForDialog(Dialog before) throws InterruptedException {
		Dialog shown = null;
		for (int i = 0; i < 200 && (shown == null || shown == before); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
			shown = ShadowDialog.getLatestDialog();
		}
		assertNotNull(shown);
		return shown;
	}

	/** Uploads a file to the server's attachments and gives its download path. */
	private static String upload(String name, byte[] bytes) throws Exception {
		// A boundary that includes nanoTime is unlikely to appear inside the uploaded bytes.
		String boundary = "----j1" + System.nanoTime();
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.httpPort + "/Attachment/UploadFile").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = post.getOutputStream();
		// One multipart part named "file": its headers, a blank line, the raw bytes, then the
		// closing "--boundary--" delimiter.
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(bytes);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		InputStream in = post.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns -1 at the end of the stream, collecting the whole JSON reply.
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		// The reply's data.Url is a server path, which the caller appends to the host and port.
		return JSON.parseObject(body.toString("UTF-8")).getJSONObject("data").getString("Url");
	}
}
