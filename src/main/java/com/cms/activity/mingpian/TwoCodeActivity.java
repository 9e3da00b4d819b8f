/*
 * Shows a received card's avatar, name, duty, unit and QR code image, and saves the QR image to
 * the device on a long press. onCreate reads the CardReceivedInfo extra, starts both image loads
 * through the shared ImageLoader and keeps the loaded QR bitmap in mBitmap. The long-press handler
 * writes that bitmap as a JPEG under AttLocalPath.localImgDownPath and then registers the file
 * with the system gallery through setToSysPics. A long press before the QR image has finished
 * loading does nothing.
 */
package com.cms.activity.mingpian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.attachment.AttLocalPath;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 手机接收到json 二维码 Imgurl
 *
 */
public class TwoCodeActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
    ImageView photo_iv,code_iv;
    TextView name_tv,duty_tv,company_tv;
    CardReceivedInfo receivedInfo;
    /**
     * Set only by the QR load's completion callback, so it stays null if that load fails or is
     * cancelled, or if no card was passed.
     */
    private Bitmap mBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_twocode);
        // This is null when the starting intent carries no "receivedInfo" extra, and the view
        // binding below is then skipped.
        receivedInfo = (CardReceivedInfo) getIntent().getSerializableExtra("receivedInfo");
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonNextClick(View v) {}
			@Override
			public void onButtonPrevClick(View v) {
				// overridePendingTransition is called right after finish() so the exit uses the
				// left-in/right-out animations instead of the default ones.
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

            @Override
            public void onButtonLastClick(View v) {

            }
        });
        photo_iv=(ImageView) this.findViewById(R.id.photo_iv);
        name_tv =(TextView) this.findViewById(R.id.name_tv);
        duty_tv =(TextView) this.findViewById(R.id.duty_tv);
        company_tv =(TextView) this.findViewById(R.id.company_tv);
        code_iv = (ImageView) this.findViewById(R.id.code_iv);

        /*头像*/
        ImageLoader imageLoader = ImageLoader.getInstance();
		String httpBase = ImageFetcherFectory.getImageHttpBase(this);
		if(receivedInfo!=null){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.sex_null)
					.showImageOnFail(R.drawable.sex_null).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
			// The avatar URL is the image host base plus the stored avatar path plus a fixed
			// version query; an empty or failed load shows the sex_null drawable.
			imageLoader.displayImage(httpBase + receivedInfo.avatar+"?v=0012003", photo_iv, options);

            name_tv.setText(receivedInfo.realname);
            duty_tv.setText(receivedInfo.twoCodeDisplyDuty);
            company_tv.setText(receivedInfo.unitname);

            // The QR URL is used exactly as given, with no host base; only the completion callback
            // does work, capturing the bitmap for saving.
            imageLoader.displayImage(receivedInfo.imgurl, code_iv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        mBitmap = bitmap;
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
		}

        code_iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The file name comes from the card's real name, so saving two cards with the same
                // name overwrites the earlier file.
                String savePath = AttLocalPath.localImgDownPath+ imageFileName();
                if(mBitmap != null){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is compressed to JPEG at quality 100 in memory first, and the
                    // bytes are then copied to the file.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    File imageFile = new File(savePath);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imageFile);
                        baos.writeTo(fos);
                        fos.flush();
                        fos.close();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a write error the handler returns at once, without registering the
                        // file or showing the toast.
                        return true;
                    } finally {
                        // Closes the stream again in case the try body failed before reaching its
                        // own close call.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    setToSysPics(savePath);
                    Toast.makeText(TwoCodeActivity.this, "文件已保存在"+savePath, Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press in every case, so no normal click follows
                // it.
                return true;
            }
        });

    }


    /**
     * Builds a file name from realname by replacing '/', '\\' and NUL with '_' and appending
     * ".jpg", so "A/B" gives "A_B.jpg". A null name becomes "null.jpg" through String.valueOf.
     */
    private String imageFileName() {
        String name = String.valueOf(receivedInfo.realname);
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_') + ".jpg";
    }

	 /**
     * 调用系统保存图片相册
     * @param imagePath path of the saved image file
     */
    private void setToSysPics(String imagePath) {
        try {
            // Inserts a copy of the saved image into the MediaStore image collection, titled with
            // the real name. A missing file only prints a stack trace, and the scans below still
            // run.
            MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, receivedInfo.realname+".jpg", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Both the broadcast and MediaScannerConnection ask the media scanner to index the
        // original path so the file appears in gallery apps.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath)));
        MediaScannerConnection.scanFile(this, new String[] { imagePath }, null, null);
    }
}
