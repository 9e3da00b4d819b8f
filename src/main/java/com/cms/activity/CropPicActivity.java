/*
 * Shows an image from a uri in the intent inside a fixed-ratio crop frame, then saves the crop as
 * a JPEG and returns where it was written. onCreate reads the uri, an optional header title and
 * the ratio height from the intent. initView loads a downsampled bitmap through getThumbnail,
 * rotates it by the degree BitmapUtils reports, and finishes with a toast if the uri is missing or
 * unreadable. Back and cancel go through showDialogFragment, which asks before finishing without a
 * result; onConfirmClick writes the file and sets RESULT_OK.
 */
package com.cms.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.BitmapUtils;
import com.cms.common.Util;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片裁剪
 * 
 */
public class CropPicActivity extends BaseFragmentActivity {

	public static final String INTENT_EXTRA_URI = "uri";// 传入图片的uri

	public static final String INTENT_DEFAULT_ASPECT_RATIO_VALUESh = "INTENT_DEFAULT_ASPECT_RATIO_VALUESh";// 高宽比

	private static final int ON = 0;

	private static final int OFF = 0;

	private static final int ON_TOUCH = 1;

	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	private static final int ROTATE_NINETY_DEGREES = 90;

	/**
	 * Height term of the crop ratio; the width term is always DEFAULT_ASPECT_RATIO_VALUES, so the
	 * default 10 gives a square frame and 5 gives a 10:5 frame half as tall as wide.
	 */
	int default_h = 10;// 裁剪框高宽比中的高

	private static final int DEFAULT_ASPECT_RATIO_VALUESh = 10;

	private CropImageView cropImageView; // 图片裁剪view

	private Uri imgUri; // 传入的图片uri

	Bitmap croppedImage;// 生成的裁剪图片
	private UIHeaderBarView mHeader;

	private String headerTitle;// 标题

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_croppic);
		imgUri = getIntent().getParcelableExtra(INTENT_EXTRA_URI);
		headerTitle = getIntent().getStringExtra("headerTitile");
		default_h = getIntent().getIntExtra(INTENT_DEFAULT_ASPECT_RATIO_VALUESh, DEFAULT_ASPECT_RATIO_VALUESh);

		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		if (!Util.isNullOrEmpty(headerTitle))
			mHeader.setTitle(headerTitle);
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		String MANUFACTURER = android.os.Build.MANUFACTURER;// 手机制造商
		String brand = android.os.Build.BOARD;// 主板
		String BRAND = Build.BRAND;
		String manufacturer = android.os.Build.MANUFACTURER;

		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
				default_h);// 剪裁图片高宽比例,不影响质量
		cropImageView.setGuidelines(OFF);// 参考框
		cropImageView.setFixedAspectRatio(true);// 固定裁剪框高宽比
		if (imgUri != null) {
			try {
				int[] windowSize = Util.getWindowSize(this);
				Bitmap bitmap = getThumbnail(imgUri, windowSize[0]);
				int readPictureDegree = BitmapUtils.readPictureDegree(imgUri.getPath());
				// 纠正图片旋转 只做了简单的纠正
				if (readPictureDegree != 0) {
					// The final true argument to createBitmap filters while rotating; a 90 or 270
					// degree turn swaps the bitmap's width and height.
					Matrix m = new Matrix();
					m.postRotate(readPictureDegree);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				}
				cropImageView.setImageBitmap(bitmap);
			} catch (FileNotFoundException e1) {
				Toast.makeText(this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
				finish();
				e1.printStackTrace();
			} catch (IOException e1) {
				Toast.makeText(this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
				finish();
				e1.printStackTrace();
			}

		} else {
			Toast.makeText(this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
			finish();

		}
	}

	/**
	 * 按目标尺寸加载缩小后的图片。
	 * 先用inJustDecodeBounds只读取图片的宽高（不分配内存），
	 * 再根据较长边与目标尺寸的比值计算inSampleSize进行解码，避免OOM。
	 * 
	 * @param uri
	 *            资源uri
	 * @param ratio
	 *            目标尺寸
	 * @return 解码后的图片，无法读取尺寸时为null
	 * @throws IOException
	 */
	public Bitmap getThumbnail(Uri uri, int ratio) throws IOException {
		// Stays null, and is returned as null, when the bounds pass cannot read a size (outWidth
		// or outHeight is -1).
		Bitmap resizeBitmap = null;
		InputStream input = getContentResolver().openInputStream(uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds为true时不加载图片，只把图片的宽高存到options里
		options.inJustDecodeBounds = true;
		options.inDither = true;
		// 设定色彩方式打开的格式为 ARGB_8888
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Reads only the size without allocating pixels, but it consumes the stream, so a second
		// stream is opened below for the real decode.
		BitmapFactory.decodeStream(input, null, options);
		input.close();

		int sampleSize;
		if (options.outWidth != -1 && options.outHeight != -1) {
			// 取较长的边
			double resizeScale;
			if (options.outHeight > options.outWidth) {
				resizeScale = options.outHeight;
			} else {
				resizeScale = options.outWidth;
			}
			// Integer division: a 4000x3000 image with a target of 1080 gives 4000 / 1080 = 3,
			// which getPowerOfTwoForSampleRatio lowers to 2, so about 2000x1500 is decoded. An
			// image whose longer side fits the target keeps scale 1.
			if (resizeScale > ratio) {
				resizeScale = (int) resizeScale / ratio;
			} else {
				resizeScale = 1;
			}
			// 缩小的倍数
			sampleSize = getPowerOfTwoForSampleRatio(resizeScale);
			// Fresh options leave inJustDecodeBounds false, so this decode loads pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			input = this.getContentResolver().openInputStream(uri);
			// 按缩放比例读入图片
			resizeBitmap = BitmapFactory.decodeStream(input, null, options);
			input.close();
		}
		return resizeBitmap;
	}

	/**
	 * 根据倍数值返回不大于它的2的幂，至少为1
	 */
	private int getPowerOfTwoForSampleRatio(double ratio) {
		// 取不大于ratio的最大的2的幂k
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		// highestOneBit gives 0 only when the floored ratio is 0, i.e. below 1, and the sample
		// size is then clamped to 1. For example 3.0 gives 2, 5.7 gives 4 and 8 gives 8.
		if (k == 0)
			return 1;
		else
			return k;

	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				showDialogFragment();
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

	}

	public void onCancelClick(View v) {
		showDialogFragment();
	}

	/**
	 * Writes the crop to temp.jpg under PersonalInfoFaceModify.tempLocalFacePath, creating the
	 * directory if needed and overwriting any earlier file. If writing fails the method returns
	 * early, so the screen stays open and no result is set.
	 */
	public void onConfirmClick(View v) {
		try {
			croppedImage = cropImageView.getCroppedImage();
			File toPath = new File(PersonalInfoFaceModify.tempLocalFacePath);
			if (!toPath.exists())
				toPath.mkdirs();
			final String pathname = toPath.getPath() + "/temp.jpg";
			try {
				FileOutputStream out = new FileOutputStream(pathname);
				croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// 裁剪完成后，返回输出的路径及Result Code
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			// The "data" extra holds the directory's absolute path, not the path of temp.jpg
			// itself.
			extras.putString("data", toPath.getAbsolutePath());
			intent.putExtras(extras);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDialogFragment() {
		String strTitle = "是否放弃对头像修改?";
		// Picks the prompt by matching the header title against three known titles; any other or
		// null title keeps the default prompt.
		if (headerTitle != null && headerTitle.equals("配图编辑")) {
			strTitle = "是否放弃配图编辑?";
		} else if (headerTitle != null && headerTitle.equals("裁剪图片")) {
			strTitle = "是否放弃裁剪图片?";
		} else if (headerTitle != null && headerTitle.equals("会议封面")) {
			strTitle = "是否放弃对会议封面修改?";
		}
		DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示",
				strTitle, new DialogTitleWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						// Finishes without calling setResult, so the caller receives
						// RESULT_CANCELED.
						CropPicActivity.this.finish();
					}
				});
		dialog.show(this.getSupportFragmentManager(), "DialogFragmentChat");
	}
}
