/*
 * Lets the user crop a picture to a fixed 5:3 frame and returns the result. onCreate reads the
 * image Uri, decodes it reduced to about the window size, turns it upright by its stored rotation
 * and puts it in the crop view. Any failure to load shows a toast and closes the screen. Confirm
 * writes the crop as a JPEG in a temp folder and returns its path under "data" with RESULT_OK.
 * Back and cancel both ask for confirmation before closing without a result.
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

import com.cms.base.BaseApplication;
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
 * 裁剪相册图片
 */
public class CropCardPicActivity extends BaseFragmentActivity {

    private static final int ON_TOUCH = 1;
    /**
     * Each rotate click turns the image in the crop view by this many degrees.
     */
    private static final int ROTATE_NINETY_DEGREES = 90;
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private static final int ON = 2;
    private static final int OFF = 0;

    private String headerTitle;

    public static final String INTENT_EXTRA_URI = "uri";

    private UIHeaderBarView mHeader;
    private CropImageView cropImageView;
    private Uri imgUri;

    /**
     * Temp folder under the app's temp root. Each confirm writes the same temp.jpg here, so a
     * newer crop overwrites the previous one.
     */
    public static String tempLocalFacePath = BaseApplication.getTempRootDir()
            + "/mingpian/temp/";// 名片图片临时存储目录

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_card_pic);

        imgUri = getIntent().getParcelableExtra(INTENT_EXTRA_URI);
        // The extra key is spelled "headerTitile". When it is null or empty, the layout's title
        // stays.
        headerTitle = getIntent().getStringExtra("headerTitile");
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        if (!Util.isNullOrEmpty(headerTitle)) {
            mHeader.setTitle(headerTitle);
        }
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        String phonname = Build.MANUFACTURER;
        String phonname2 = Build.BOARD;
        String phonname3 = Build.BRAND;
        String ak = Build.MANUFACTURER;
        // Locks the crop frame to 5:3, the shape of a business card.
        cropImageView.setAspectRatio(5, 3);
        cropImageView.setGuidelines(ON);
        cropImageView.setFixedAspectRatio(true);

        if (imgUri != null) {
            try {
                int[] size = Util.getWindowSize(this);
                Bitmap unscaledBitmap = getThumbnail(imgUri, size[0]);
                // A null result means the bounds could not be read. Throwing sends it to the same
                // toast-and-finish path as a missing file.
                if (unscaledBitmap == null) {
                    throw new IOException();
                }
                int degreeVal = BitmapUtils.readPictureDegree(imgUri.getPath());
                // A nonzero degree rotates the bitmap by a copied, filtered matrix transform, so
                // the image is shown upright.
                if (degreeVal != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degreeVal);
                    unscaledBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0,
                            unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                            matrix, true);
                }
                cropImageView.setImageBitmap(unscaledBitmap);
            } catch (FileNotFoundException e) {
                Toast.makeText(CropCardPicActivity.this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
                finish();
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(CropCardPicActivity.this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
                finish();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(CropCardPicActivity.this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Decodes in two passes. The first reads only the size, then the stream is opened again,
     * because the first decode consumed it, to decode with a sample size. Returns null when the
     * size cannot be read, and throws if the Uri cannot be opened.
     */
    public Bitmap getThumbnail(Uri uri, int Thumbnailsize) throws IOException {

        Bitmap Thumbnail = null;

        InputStream input = this.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // BitmapFactory reports -1 for the size when the stream is not a decodable image.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        // Takes the longer side, so the limit applies to landscape and portrait images alike.
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        // The sides are divided as ints. For example, 4000 / 1080 gives 3, so ratio is 3.0; an
        // image no larger than the limit gets 1.0.
        double ratio = (originalSize > Thumbnailsize) ? (originalSize / Thumbnailsize) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The decoder divides each side by this power of two. Continuing the example, a ratio of
        // 3.0 gives 2, so 4000px decodes to 2000px.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = this.getContentResolver().openInputStream(uri);
        Thumbnail = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        return Thumbnail;
    }

    private int getPowerOfTwoForSampleRatio(double ratio) {
        // Rounds down to a power of two (3 becomes 2, 5 becomes 4) and returns at least 1.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }

    private void initEvent() {
        // The header back button asks before leaving, just as the cancel button does.
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View button) {
                showDialogFragment();
            }

            @Override
            public void onButtonNextClick(View button) {
            }

            @Override
            public void onButtonLastClick(View button) {
            }
        });
    }

    /**
     * The View parameter matches the signature of a click handler set from the layout.
     */
    public void onRotateClick(View view) {
        cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
    }

    public void onCancelClick(View view) {
        showDialogFragment();
    }

    Bitmap croppedImage;

    public void onConfirmClick(View view) {
        croppedImage = cropImageView.getCroppedImage();
        File file = new File(tempLocalFacePath);
        // Creates the whole folder path on first use so the FileOutputStream below can open the
        // file.
        if (!file.exists())
            file.mkdirs();

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file.getPath() + "/temp.jpg");
            // Quality 100 keeps the most detail. A false return becomes an IOException so that
            // failed writes and thrown errors both reach the same toast.
            boolean saved = croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            if (!saved) {
                throw new IOException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(CropCardPicActivity.this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
            // On failure the screen stays open, so the user can try confirming again.
            return;
        }

        Intent result = new Intent();
        Bundle mBundle = new Bundle();
        // The caller reads the absolute path of the written file from the "data" extra.
        mBundle.putString("data", file.getAbsolutePath() + "/temp.jpg");
        result.putExtras(mBundle);
        CropCardPicActivity.this.setResult(RESULT_OK, result);
        finish();
    }

    private void showDialogFragment() {
        DialogTitleWithContent df = DialogTitleWithContent.getInstance("提示", "是否放弃修改?",
                new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        // Finishes without setResult, so the caller receives RESULT_CANCELED and
                        // no data.
                        finish();
                    }
                });
        df.show(getSupportFragmentManager(), "DialogFragmentChat");
    }
}
