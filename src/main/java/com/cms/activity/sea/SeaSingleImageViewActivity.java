/*
 * Full-screen viewer for one image given by a path, which also lets the caller delete that image.
 * onCreate builds Universal Image Loader options, reads the path and item position from the
 * intent, and loads the image only when a path was passed. Tapping the image opens a bottom menu.
 * Choosing the first entry returns RESULT_OK with the chosen menu's id and the item position, so
 * the caller can act on that item. The second entry just closes the viewer.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SeaSingleImageViewActivity extends BaseFragmentActivity {

    public static final String PIC_POSITION = "pic_position";
    /**
     * Intent extra key for the image path or URI handed to the image loader.
     */
    public static String PARAM_LOCAL_PATH = "PARAM_LOCAL_PATH";

    private ImageView photoView;
    private ImageView ivDown;
    private String localPath;
    private FrameLayout rootfl;
    private DisplayImageOptions options;
    /**
     * Position of the image in the caller's list, echoed back in the result; it is -1 when the
     * intent omits it.
     */
    private int itemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootfl = (FrameLayout) View.inflate(this, R.layout.activity_imageview2, null);
        setContentView(rootfl);

        // Empty or failing URIs show the default background. Images are cached in memory and on
        // disk, and EXIF parameters such as orientation are taken into account.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_defalt_bg)
                .showImageOnFail(R.drawable.common_defalt_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        Intent i = getIntent();
        localPath = i.getStringExtra(PARAM_LOCAL_PATH);
        itemPosition = i.getIntExtra(PIC_POSITION, -1);

        initView();
        if (!Util.isNullOrEmpty(localPath)) {
            loadImage();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(false);
        }
    }

    private void initView() {
        photoView = (ImageView) findViewById(R.id.image_view_pv);
        ivDown = (ImageView) findViewById(R.id.ivDown);
        // The download icon in the layout is hidden on this screen.
        ivDown.setVisibility(View.GONE);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }


    private void showDialog() {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(1, "删除", R.color.abc_text_black_color2, 0, 0, 0, 0, R.drawable.shape_radius_top));
        menus.add(new DialogUtils.Menu(3, "关闭", R.color.subtitle, 15, 10, 0, 0, R.drawable.shape_radius_single));

        DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                // Positions follow the order the menus were added: 0 is the first entry and 1 the
                // second.
                if (position == 0) {
                    Intent i = new Intent();
                    // The caller reads these result extras as "menuId" and "itemPosition".
                    i.putExtra("menuId", menu.id);
                    i.putExtra("itemPosition", itemPosition);
                    setResult(RESULT_OK, i);
                    finish();
                } else if (position == 1) {
                    finish();
                }
            }
        });
    }

    /**
     * 加载照片
     */
    private void loadImage() {
        ImageLoader.getInstance().displayImage(localPath, photoView, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, android.view.View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, android.view.View view, FailReason reason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, android.view.View view, final Bitmap loadedImage) {
                // Sets the decoded bitmap on the view explicitly once loading completes.
                photoView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, android.view.View view) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the view reference only when the activity is really finishing, not when it is
        // destroyed for a configuration change.
        if (isFinishing()) {
            if (photoView != null) {
                Drawable d = photoView.getDrawable();
                if (d != null) {
                    photoView = null;
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
