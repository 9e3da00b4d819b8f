/*
 * Reads the crop options from the starting intent, decodes and crops the picture in onCreate, and
 * shows the result above cancel and confirm buttons built in code. clip first reads only the image
 * size, picks a power-of-two sample size, decodes, cuts the centred region of aspectX:aspectY and
 * scales it down to maxWidth when wider. Confirm writes the held bitmap through save as a JPEG of
 * quality 90 to outputPath and, on success, returns the options. Callers build the options with
 * prepare() and start the screen with startForResult.
 */
package com.cms.activity.sea.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;

/**
 * Crops a picture to the asked aspect ratio: the largest centred part of that ratio, scaled down
 * to at most maxWidth, written as a JPEG to outputPath. Confirm answers RESULT_OK with the
 * options (ClipOptions.createFromBundle reads them back); cancel answers RESULT_CANCELED.
 */
public class ClipImageActivity extends Activity {
	private ClipOptions options;
	/**
	 * Made once in onCreate and written by save; confirm does not crop again.
	 */
	private Bitmap clipped;

	public static ClipOptions prepare() {
		return new ClipOptions();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = ClipOptions.createFromBundle(getIntent());
		clipped = clip();
		// A missing input path or an unreadable file ends the screen at once with RESULT_CANCELED
		// and a toast.
		if (clipped == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView preview = new ImageView(this);
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		preview.setImageBitmap(clipped);
		// Zero height with weight 1 lets the preview fill all the height left above the buttons.
		root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText("取消");
		Button ok = new Button(this);
		ok.setText("确定");
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed write gives RESULT_CANCELED with no data; the screen closes either way.
				if (save()) {
					Intent data = new Intent();
					// The result carries the same five extras as the start intent, so the caller
					// can read outputPath back through createFromBundle.
					options.putTo(data);
					setResult(RESULT_OK, data);
				} else {
					Toast.makeText(ClipImageActivity.this, "裁剪图片错误！", Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
	}

	private Bitmap clip() {
		if (options.inputPath == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated; a bad file leaves them non-positive.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(options.inputPath, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		// The decode keeps up to twice maxWidth, or 2048 when no maxWidth is set, so that the
		// final scale-down works from a sharper source.
		int limit = options.maxWidth > 0 ? options.maxWidth * 2 : 2048;
		// An inSampleSize of 0 counts as 1 and doubles until the sampled width fits: width 4000
		// with maxWidth 720 gives a limit of 1440, then 4000 > 1440 → 2, 2000 > 1440 → 4, and 1000
		// stops it.
		while (bounds.outWidth / (decode.inSampleSize == 0 ? 1 : decode.inSampleSize) > limit) {
			decode.inSampleSize = decode.inSampleSize == 0 ? 2 : decode.inSampleSize * 2;
		}
		Bitmap source = BitmapFactory.decodeFile(options.inputPath, decode);
		if (source == null) {
			return null;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		// Non-positive ratio parts fall back to 1, so the divisions below never divide by zero.
		int ax = options.aspectX > 0 ? options.aspectX : 1;
		int ay = options.aspectY > 0 ? options.aspectY : 1;
		// First try the full width with the height from the ratio; if that is taller than the
		// image, use the full height and derive the width. A 1000x750 image at 1:1 gives ch 1000 >
		// 750, so it is cut to 750x750 from x=125, y=0.
		int cw = w;
		int ch = w * ay / ax;
		if (ch > h) {
			ch = h;
			cw = h * ax / ay;
		}
		Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
		// The crop only shrinks, keeping its ratio: 750x750 with maxWidth 600 becomes 600 x
		// 750*600/750 = 600x600.
		if (options.maxWidth > 0 && cw > options.maxWidth) {
			cropped = Bitmap.createScaledBitmap(cropped, options.maxWidth, ch * options.maxWidth / cw, true);
		}
		return cropped;
	}

	private boolean save() {
		if (options.outputPath == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(options.outputPath);
			// The result of compress is the outcome, and an exception such as an unwritable path
			// gives false; the stream is closed in finally in both cases.
			return clipped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * What to crop and where to write it; travels as extras of the start and result intents.
	 */
	public static class ClipOptions {
		/**
		 * From prepare() every field is zero or null; clip treats zero ratio parts as 1 and a zero
		 * maxWidth as no limit.
		 */
		private int aspectX;
		private int aspectY;
		private int maxWidth;
		private String inputPath;
		private String outputPath;

		public ClipOptions aspectX(int aspectX) {
			this.aspectX = aspectX;
			return this;
		}

		public ClipOptions aspectY(int aspectY) {
			this.aspectY = aspectY;
			return this;
		}

		public ClipOptions maxWidth(int maxWidth) {
			this.maxWidth = maxWidth;
			return this;
		}

		public ClipOptions inputPath(String inputPath) {
			this.inputPath = inputPath;
			return this;
		}

		public ClipOptions outputPath(String outputPath) {
			this.outputPath = outputPath;
			return this;
		}

		public String getOutputPath() {
			return outputPath;
		}

		public void startForResult(Activity activity, int requestCode) {
			Intent intent = new Intent(activity, ClipImageActivity.class);
			putTo(intent);
			activity.startActivityForResult(intent, requestCode);
		}

		/**
		 * Writes the five fields under the same keys createFromBundle reads, so the two must
		 * change together.
		 */
		void putTo(Intent intent) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("maxWidth", maxWidth);
			intent.putExtra("inputPath", inputPath);
			intent.putExtra("outputPath", outputPath);
		}

		public static ClipOptions createFromBundle(Intent intent) {
			ClipOptions options = new ClipOptions();
			// A null intent leaves null paths, so clip returns null and the screen cancels.
			if (intent != null) {
				options.aspectX = intent.getIntExtra("aspectX", 1);
				options.aspectY = intent.getIntExtra("aspectY", 1);
				options.maxWidth = intent.getIntExtra("maxWidth", 0);
				options.inputPath = intent.getStringExtra("inputPath");
				options.outputPath = intent.getStringExtra("outputPath");
			}
			return options;
		}
	}
}
