/*
 * Previews a picture before sending and returns a path to the caller. onCreate takes the file path
 * from the PARAM_IMG_PATH extra. LoadImageTask decodes it scaled to the default size, rotates it
 * if needed, shows it and stores it in compressBmp; only then is Send enabled. On Send, the
 * original path is returned as is when the original-picture box is checked. Otherwise
 * GenerateCompressImageTask writes compressBmp back over that file as JPEG and returns the same
 * path in MediaStore.EXTRA_OUTPUT. Both tasks run on ThreadUtils.DUAL_THREAD_EXECUTOR and are
 * cancelled in onDestroy.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.BitmapUtils;
import com.cms.common.ImageScale;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

/**
 * 发送图片预览
 * 
 */
public class SendPictureActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private PhotoView image_view_pv;
	private LoadImageTask loadImageTask;
	private GenerateCompressImageTask compressImageTask;
	private String imagePath;
	/**
	 * Intent extra key callers use to pass the picture's file path.
	 */
	public static String PARAM_IMG_PATH = "PARAM_IMG_PATH";
	private CheckBox source_pic_cb;
	private Button sendBtn;
	private TextView tvCBContent;
	/**
	 * The decoded, rotated preview bitmap; GenerateCompressImageTask writes this, not the file on
	 * disk, when the original is not requested.
	 */
	private Bitmap compressBmp;
	// 图片默认压缩尺寸.
	private int dstWidth = 800;
	private int dstHeight = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_photo);
		Intent i = getIntent();
		imagePath = i.getStringExtra(PARAM_IMG_PATH);
		// With no path the screen only shows a toast; no views or listeners are wired, so the user
		// can only leave with the system back key.
		if (imagePath == null) {
			Toast.makeText(this, "图片地址不能空", Toast.LENGTH_SHORT).show();
		} else {
			// Trims surrounding whitespace and removes all newlines, e.g. " /sdcard/a.jpg\n"
			// becomes "/sdcard/a.jpg".
			imagePath = imagePath.trim().replaceAll("\n", "");
			mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
			source_pic_cb = (CheckBox) findViewById(R.id.source_pic_cb);
			sendBtn = (Button) findViewById(R.id.sendBtn);
			tvCBContent = (TextView) findViewById(R.id.tvCBContent);
			// Kept disabled until LoadImageTask sets compressBmp, because the compress task reads
			// it.
			sendBtn.setEnabled(false);
			image_view_pv = (PhotoView) findViewById(R.id.image_view_pv);
			initEvent();
			// A path that is empty after trimming skips loading, so Send stays disabled.
			if (!Util.isNullOrEmpty(imagePath)) {
				loadImageTask = new LoadImageTask(imagePath);
				// The path comes from the constructor, so the params array is empty.
				loadImageTask.executeOnExecutor(
						ThreadUtils.DUAL_THREAD_EXECUTOR, new String[] {});
			}
		}
	}

	/**
	 * 初始化事件.
	 */
	private void initEvent() {
		this.mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});

		source_pic_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Shows the file size beside the label, formed from the first two elements
						// that getFormatFilesLength returns.
						if (isChecked) {
							File f = new File(imagePath);
							String[] length = FileListActivity
									.getFormatFilesLength(f.length());
							tvCBContent.setText("原图(" + length[0] + length[1]
									+ ")");
						} else {
							tvCBContent.setText("原图");
						}
					}
				});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When checked, the original file path is returned untouched. When unchecked, the
				// scaled bitmap is written over the file at imagePath and, if the write succeeds,
				// that same path is returned.
				if (source_pic_cb.isChecked()) {
					Intent data = new Intent();
					data.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
					setResult(Activity.RESULT_OK, data);
					finish();
				} else {
					compressImageTask = new GenerateCompressImageTask(imagePath);
					compressImageTask.executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR, new String[] {});
				}
			}
		});
	}

	/**
	 * Decodes the picture off the UI thread and publishes it to the preview and compressBmp.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		private String localPath;

		public LoadImageTask(String localPath) {
			this.localPath = localPath;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread, so it may touch views; the result is shown, kept for sending,
			// and Send is enabled.
			image_view_pv.setImageBitmap(result);
			compressBmp = result;
			sendBtn.setEnabled(true);
			super.onPostExecute(result);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// ImageScale.getimage takes height before width, so this asks for a 600 by 800 target.
			Bitmap bmp = ImageScale.getimage(localPath, dstHeight, dstWidth);
			int degrees = BitmapUtils.readPictureDegree(BitmapUtils
					.getPicPath(localPath));
			// Rotates only when BitmapUtils reports a nonzero angle for the file.
			if (degrees != 0) {
				bmp = BitmapUtils.rotate(bmp, degrees);
			}
			return bmp;
		}
	}

	/**
	 * Writes compressBmp back to localPath, replacing the file, and finishes with a result.
	 */
	class GenerateCompressImageTask extends AsyncTask<String, Void, Void> {
		private String localPath;
		private CProgressDialog dialog;
		private boolean failed;

		public GenerateCompressImageTask(String localPath) {
			this.localPath = localPath;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(SendPictureActivity.this);
			dialog.setMsg("加载中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPreExecute may not have run if the task was cancelled early, hence the null check.
			if (dialog != null)
				dialog.dismiss();
			Intent data = new Intent();
			data.putExtra(MediaStore.EXTRA_OUTPUT, localPath);
			// On failure the result is RESULT_CANCELED with no data; on success it is RESULT_OK
			// with the path. The activity finishes either way.
			if (failed) {
				Toast.makeText(SendPictureActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_CANCELED);
			} else {
				setResult(Activity.RESULT_OK, data);
			}
			SendPictureActivity.this.finish();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole JPEG is built in memory at quality 100 before any file is opened.
			compressBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(localPath));
				baos.writeTo(fos);
				fos.flush();
				fos.close();
				// Setting fos to null after a normal close keeps the finally block from closing it
				// again.
				fos = null;
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			} finally {
				// Reached with fos still open only when a write or flush threw.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		// cancel(true) stops onPostExecute from running, so no result is set and the dialog is not
		// touched after the activity is destroyed.
		if (loadImageTask != null)
			loadImageTask.cancel(true);
		if (compressImageTask != null)
			compressImageTask.cancel(true);
		super.onDestroy();
	}

}
