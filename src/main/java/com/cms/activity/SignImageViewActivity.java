/*
 * Shows one locally stored image full screen and lets the user pick an action for it, returning
 * the choice to the caller. onCreate reads the path and list position from the launching Intent,
 * builds the image-loader options, wires the views and loads the image only when a path was given.
 * Tapping the image opens a bottom menu: two of its entries finish with RESULT_OK carrying the
 * menu id and the position, and the third just closes.
 */
package com.cms.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SignImageViewActivity extends BaseFragmentActivity {
    /**
     * Intent extra key for the caller's list index; the same index is sent back as "itemPosition"
     * in the result, so the caller knows which item the choice applies to.
     */
    public static final String PIC_POSITION = "pic_position";

    public static String PARAM_LOCAL_PATH = "PARAM_LOCAL_PATH";

    private FrameLayout rootfl;

    private ImageView photoView;

    private ImageView ivDown;

    private String localPath;

    private DisplayImageOptions options;

    private int itemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootfl = (FrameLayout) View.inflate(this, R.layout.activity_imageview2, null);
        setTranslucentStatus(false);
        setContentView(rootfl);

        // An empty URI and a failed load both fall back to the same default background drawable;
        // results are cached in memory and on disk, and EXIF orientation is honoured so rotated
        // photos display upright.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_defalt_bg)
                .showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        Intent i = getIntent();
        localPath = i.getStringExtra(PARAM_LOCAL_PATH);
        // Defaults to -1 when the caller gives no position, and that -1 is then what the result
        // carries.
        itemPosition = i.getIntExtra(PIC_POSITION, -1);
        initView();
        // With no path the image view keeps whatever the layout gives it.
        if(!Util.isNullOrEmpty(localPath))loadImage();
    }

    private void initView() {
        photoView = (ImageView) findViewById(R.id.image_view_pv);
        ivDown = (ImageView) findViewById(R.id.ivDown);
        // ivDown is hidden, so this screen shows no action on it.
        ivDown.setVisibility(View.GONE);

        photoView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

    }

    private void showDialog(){
        List<DialogUtils.Menu> menus = (new ArrayList<DialogUtils.Menu>());
        menus.add(new DialogUtils.Menu(1, "删除", R.color.abc_text_black_color2, 0 ,0 ,0, 0,R.drawable.shape_radius_top));

        menus.add(new DialogUtils.Menu(2,"重拍", R.color.abc_text_black_color2, 0 ,0 ,0, 0,R.drawable.shape_radius_bottom));

        menus.add(new DialogUtils.Menu(3, "关闭",
                R.color.subtitle, 15, 10, 0, 0,R.drawable.shape_radius_single));

        DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu s) {
                // The menu index, not the menu id, selects the branch: index 0 carries id 1 and
                // index 1 carries id 2. Both branches send the same extras, so the caller tells
                // delete from retake only by "menuId".
                if(position==0){
                    Intent i = new Intent();
                    i.putExtra("menuId", s.id);
                    i.putExtra("itemPosition", itemPosition);
                    setResult(RESULT_OK, i);
                    finish();
                }else if(position==1){
                    Intent i = new Intent();
                    i.putExtra("menuId", s.id);
                    i.putExtra("itemPosition", itemPosition);
                    setResult(RESULT_OK, i);
                    finish();
                }else if(position==2){
                    // No result is set, so the caller receives RESULT_CANCELED with no data.
                    SignImageViewActivity.this.finish();
                }
            }
        });
    }

    private void loadImage(){
        ImageLoader.getInstance().displayImage(localPath, photoView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loaded bitmap is set explicitly; on failure the view keeps the fallback
                // drawable from the options.
                photoView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }


    @Override
    protected void onDestroy() {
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
