/*
 * Logs in, uploads an 8x8 PNG to the server's attachment upload over HTTP, and reads the new
 * file's id from the JSON reply. It then opens ViewImageDetailActivity with a one-entry picture
 * list that points at the download path for that id. The test steps the main looper for up to 15
 * seconds. After each step it searches the views under the pager with shownPicture until one holds
 * the uploaded bitmap. The @After hook closes the XMPP connection that the login opened.
 */
package com.cms.activity.activity_myspace;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.base.BaseApplication;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The picture viewer a tap on a chat or a space picture opens: it fetches the picture from the
 * server's attachments and shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ViewImageDetailActivityJobTest {

	@After
	public void logout() {
		// Closing the connection on the shared XmppManager instance keeps this test's session from
		// carrying into the next test.
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aSentPictureIsFetchedAndShown() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// the main screens' image fetchers have read the server's HTTP base by the time a chat opens
		// (anew, as after the host settings are saved)
		ImageFetcherFectory.resetHttpBase();
		// The fetcher is created after the reset, so it reads the HTTP base afresh.
		ImageFetcherFectory.getHttpImageFetcher(RuntimeEnvironment.getApplication());
		// a picture someone sent, kept by the server
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", "photo.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
				.build();
		String reply = new OkHttpClient().newCall(new Request.Builder()
				.url("http://127.0.0.1:" + TestServer.httpPort + "/Attachment/UploadFile").post(body).build())
				.execute().body().string();
		// The reply is expected to hold a Data array whose first object carries the FileId; any
		// other shape throws a JSONException and fails the test.
		String fileId = new JSONObject(reply).getJSONArray("Data").getJSONObject(0).getString("FileId");

		// as ChatMessageViewAdapter opens it
		ArrayList<String> pictures = new ArrayList<String>();
		pictures.add("/Attachment/DownloadFile/" + fileId + "?type=.png");
		Intent intent = new Intent();
		intent.putExtra("pic_list", pictures);
		intent.putExtra("pic_position", 0);
		// The default URL is the same path as the list's only entry, at position 0.
		intent.putExtra("defalutUrl", pictures.get(0));
		ViewImageDetailActivity activity = Robolectric.buildActivity(ViewImageDetailActivity.class, intent).setup().get();
		View page = activity.findViewById(R.id.pager);
		// A 15-second wall-clock deadline keeps the loop well inside the test's 60-second timeout.
		long end = System.currentTimeMillis() + 15000;
		ImageView shown = null;
		while (System.currentTimeMillis() < end) {
			// Each pass advances the main looper's clock by 100 ms and runs the tasks that fall
			// due. The short sleep below lets the fetch on other threads progress between passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			shown = shownPicture(page);
			if (shown != null) {
				break;
			}
			Thread.sleep(20);
		}
		// If the deadline passes with no match, shown is still null and this assertion fails.
		assertNotNull("the picture is shown", shown);
	}

	/**
	 * Searches depth-first in child order and returns the first matching ImageView; returns null
	 * when neither the view nor any descendant matches.
	 */
	private static ImageView shownPicture(View v) {
		// the fetched 8x8 picture, not the fail art
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 8) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = shownPicture(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
