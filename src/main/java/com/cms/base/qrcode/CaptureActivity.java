/*
 * Scans QR codes from the camera preview and acts on the decoded text. The camera and the surface
 * arrive independently: onResume opens the camera and surfaceCreated records the surface, and
 * whichever comes second starts the preview. Frames are pulled one at a time through a one-shot
 * preview callback and decoded off the UI thread. The callback is re-armed only after a failed
 * decode, and the first successful result goes to handleResult, which opens a profile, opens a web
 * link, or sends the text for PC login.
 */
package com.cms.base.qrcode;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.fragment.SeaPhoneBookFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.ThreadUtils;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.QrCodePcLoginPacket;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：用摄像头预览识别二维码。
 * 识别结果：cynelin-user://用户id|用户名 打开该用户的资料；网址用浏览器打开；其余作为PC登录令牌提交。
 * 没有摄像头时只显示界面并等待。
 */
public class CaptureActivity extends BaseFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	/**
	 * Text starting with this is read as a numeric user id, optionally followed by '|' and a name.
	 */
	public static final String USER_CODE_PREFIX = "cynelin-user://";

	private SurfaceView surfaceView;
	private TextView tipView;
	private Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed; lets onResume start the preview when the
	 * surface already exists.
	 */
	private boolean hasSurface;
	/**
	 * Set while a frame is being decoded, so a second decode never overlaps it.
	 */
	private boolean decoding;
	/**
	 * Set once a result is handled; frames arriving after that are ignored.
	 */
	private boolean handled;
	private PCLoginTask pcLoginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		surfaceView = new SurfaceView(this);
		root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		tipView = new TextView(this);
		tipView.setTextColor(Color.WHITE);
		tipView.setGravity(Gravity.CENTER);
		tipView.setText("将二维码放入框内，即可自动扫描");
		root.addView(tipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
		if (camera == null) {
			tipView.setText("未找到可用的摄像头");
		} else if (hasSurface) {
			startPreview(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// Releasing the camera here frees it for other apps; onResume reopens it.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (pcLoginTask != null) {
			pcLoginTask.cancleTask();
		}
		super.onDestroy();
	}

	private void openCamera() {
		// Skips if the camera is already open or the device reports none. Camera.open() may return
		// null when there is no back-facing camera, and it throws if the camera is unavailable.
		if (camera != null || Camera.getNumberOfCameras() == 0) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.w(TAG, "open camera failure", e);
			camera = null;
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clearing the callback first stops frames arriving during teardown. Nulling camera
			// tells a decode still running in the background not to re-arm the callback.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			// Rotates only the on-screen preview; the frame bytes passed to onPreviewFrame keep
			// the sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// One-shot: delivers a single frame, so scanning continues only when onPostExecute
			// re-arms it.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Log.w(TAG, "start preview failure", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || handled || camera == null) {
			return;
		}
		decoding = true;
		// Read here on the UI thread, so the background task needs only the dimensions and the
		// frame bytes.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return decode(data, size.width, size.height);
			}

			@Override
			protected void onPostExecute(String text) {
				// Runs on the UI thread, so the flags and the camera field are only changed there.
				decoding = false;
				if (text != null) {
					handleResult(text);
				} else if (camera != null) {
					camera.setOneShotPreviewCallback(CaptureActivity.this);
				}
			}
		}.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 从预览帧（YUV，取亮度部分）中识别二维码，识别不到时为null
	 */
	public static String decode(byte[] yuv, int width, int height) {
		// Treats the whole frame as the scan area, reading the luminance plane at the start of the
		// YUV data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * 处理识别出的二维码内容
	 */
	public void handleResult(String text) {
		handled = true;
		if (text.startsWith(USER_CODE_PREFIX)) {
			// cynelin-user://用户id|用户名
			String[] parts = text.substring(USER_CODE_PREFIX.length()).split("\\|", 2);
			SeaFirendInfoImpl friend = new SeaFirendInfoImpl();
			try {
				friend.setFrienduserid(Integer.parseInt(parts[0]));
			} catch (NumberFormatException e) {
				Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			if (parts.length > 1) {
				friend.setFriendusername(parts[1]);
			}
			Intent intent = new Intent(this, SeaFriendDetailActivity.class);
			intent.putExtra("seaFirendInfoImpl", friend);
			intent.putExtra(SeaPhoneBookFragment.FriendFrom.PARAM_SOURCE, SeaPhoneBookFragment.FriendFrom.source_qrcodeUser);
			startActivity(intent);
			finish();
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
			finish();
		} else {
			tipView.setText("正在登录PC端...");
			// The listener closes the screen after showing one of three messages: the server's
			// message, a default success text when that message is empty, or a failure text when
			// the response is null.
			pcLoginTask = new PCLoginTask(this, new PCLoginTask.OnLoginCompleteListener() {
				@Override
				public void onLoginComplete(QrCodePcLoginPacket response) {
					String message;
					if (response == null) {
						message = "PC端登录失败";
					} else {
						message = response.getMessage() != null && response.getMessage().length() > 0 ? response.getMessage() : "PC端登录成功";
					}
					Toast.makeText(CaptureActivity.this, message, Toast.LENGTH_SHORT).show();
					finish();
				}
			});
			pcLoginTask.execute(text);
		}
	}
}
