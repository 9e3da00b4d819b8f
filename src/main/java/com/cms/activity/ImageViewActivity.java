/*
 * Shows a local image file, scaled in the background to fit 768×1024, in a zoomable PhotoView,
 * with an optional button that copies the file into a download folder and registers the copy with
 * the media store. The path and the button's visibility come from intent extras; loading starts
 * only when the path is non-empty. LoadImageTask's result is both displayed and kept in bitmap,
 * and downImg checks that field to decide whether to copy.
 */
package com.cms.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cms.attachment.AttLocalPath;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.FileUtil;
import com.cms.common.ImageScale;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;

import java.io.File;
import java.io.FileNotFoundException;

import uk.co.senab.photoview.PhotoView;

public class ImageViewActivity extends BaseFragmentActivity {
    public static String PARAM_LOCAL_PATH = "PARAM_LOCAL_PATH";

    private String localPath;
    private LoadImageTask loadImageTask;
    /**
     * Target bounds passed to ImageScale with FIT scaling.
     */
    private int destWidth = 768;
    private int destHeight = 1024;
    private PhotoView photoView;
    private ImageView ivDown;
    /**
     * Stays null until loading finishes, so downloads before then show the failure toast.
     */
    private Bitmap bitmap;
    /**
     * 是否显示下载按钮
     */
    private boolean isshowDownloadBtn=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);
        // The call also runs unconditionally on the next line, so every version gets it at least
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(false);
        }
        setTranslucentStatus(false);
        Intent i = getIntent();
        localPath = i.getStringExtra(ImageViewActivity.PARAM_LOCAL_PATH);
        // The download button shows unless the caller passes false.
        isshowDownloadBtn=i.getBooleanExtra("isshowDownloadBtn",true);
        initView();
        if (!Util.isNullOrEmpty(localPath)) {
            loadImageTask = new LoadImageTask(localPath);
            // Runs on ThreadUtils' dual-thread executor instead of AsyncTask's default.
            loadImageTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        }
    }

    private void initView() {
        photoView = (PhotoView) findViewById(R.id.image_view_pv);
        ivDown = (ImageView) findViewById(R.id.ivDown);
        ivDown.setVisibility(isshowDownloadBtn?View.VISIBLE:View.GONE);
        ivDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downImg();
            }
        });
    }

    public void downImg() {
        if (bitmap != null) {
            // The last path segment becomes the file name: "/x/y/photo.jpg" is copied to
            // localImgDownPath + "photo.jpg".
            String[] urlArray = localPath.split("/");
            String target = AttLocalPath.localImgDownPath + urlArray[urlArray.length - 1];
            // The original file is copied, not the scaled bitmap.
            FileUtil.fileChannelCopy(new File(localPath), new File(target));
            try {
                // A FileNotFoundException is only logged; the success toast still shows.
                MediaStore.Images.Media.insertImage(this.getContentResolver(), target, urlArray[urlArray.length - 1], null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + target)));
            Toast.makeText(this, "下载成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only when the activity is finishing, not when it is destroyed for
        // recreation.
        if (isFinishing()) {
            if (photoView != null) {
                Drawable d = photoView.getDrawable();
                if (d != null) {
                    photoView = null;
                }
            }
            if (loadImageTask != null) {
                // After cancel, AsyncTask skips onPostExecute, so the cleared photoView is not
                // touched.
                loadImageTask.cancel(true);
            }

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private String localPath;

        public LoadImageTask(String localPath) {
            this.localPath = localPath;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bitmap = result;
            // Runs on the UI thread once scaling completes, and also enables downloads by setting
            // bitmap.
            photoView.setImageBitmap(result);
            super.onPostExecute(result);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap scaledBmp = ImageScale.scale(localPath, destWidth, destHeight, ImageScale.ScalingLogic.FIT);
            return scaledBmp;
        }
    }
}
