/*
 * Shows a swipeable preview of image files whose paths arrive in the intent, keeping only paths
 * whose extension is in FileManager.FILE_EXT_IMAGE. onResume builds the adapter from that list and
 * the screen width, then attaches it to the pager after 200 ms. The header title tracks the
 * current page as "n/total". An optional "original image" checkbox starts CalculateImgLengthTask
 * when ticked, and the task's callback fills in the size label. Every toggle broadcasts
 * "image_compress" carrying the inverse of the tick state.
 */
package com.cms.base.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.calculateImgLengthtask.CalculateImgLengthTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileManagerImageGalleryActivity extends BaseFragmentActivity
        implements CalculateImgLengthTask.OnCalculateImgCompleteListener {

    /**
     * Private extra keys shared by both static launchers and onCreate.
     */
    private static final String IMAGE_PATH_LIST = "IMAGE_PATH_LIST";
    private static final String IMAGE_SHOW_CHECKBOX = "show_checkbox";

    /**
     * Filled only in onCreate; if it stays empty, onResume shows an error tip instead of building
     * the pager.
     */
    private final ArrayList<String> imagePaths = new ArrayList<String>();

    private UIHeaderBarView headerBar;

    private ViewPager viewPager;

    private FileManagerImageGalleryAdapter adapter;

    /**
     * Launcher without the checkbox flag, so onCreate reads its default of false; the slide
     * transition is applied right after starting.
     */
    public static final void showGalleryActivity(FragmentActivity activity,
            ArrayList<String> paths) {
        Intent intent = new Intent(activity,
                FileManagerImageGalleryActivity.class);
        intent.putStringArrayListExtra(IMAGE_PATH_LIST, paths);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_of_left_half);
    }

    /**
     * 显示图像预览的Activity
     * 
     * @param activity
     *            传入Activity
     * @param paths
     *            要显示图像的路径List
     * @param isShowCheckBox
     *            是否显示原图勾选按钮
     */
    public static final void showGalleryActivity(FragmentActivity activity,
            ArrayList<String> paths, boolean isShowCheckBox) {
        Intent intent = new Intent(activity,
                FileManagerImageGalleryActivity.class);
        intent.putStringArrayListExtra(IMAGE_PATH_LIST, paths);
        intent.putExtra(IMAGE_SHOW_CHECKBOX, isShowCheckBox);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_of_left_half);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filemanager_image_gallery);

        List<String> paths = getIntent().getStringArrayListExtra(
                IMAGE_PATH_LIST);

        // A missing extra leaves imagePaths empty.
        if (paths != null) {
            int index;
            FileManager.getInstance(FileManagerImageGalleryActivity.this);
            for (String path : paths) {
                // 判断list中的路径，是否是图片
                index = path.lastIndexOf(".");
                if (index >= 0) {
                    String ext = path.substring(index).toLowerCase(
                            Locale.getDefault());
                    // An exact membership test, unlike the endsWith check in FileManagerActivity.
                    if (FileManager.FILE_EXT_IMAGE.contains(ext)) {
                        imagePaths.add(path);
                    }
                }
            }
        }

        headerBar = (UIHeaderBarView) findViewById(R.id.ui_filemanager_header_bar);
        headerBar.setOnButtonPrevClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vp_filemanager_gallery);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Page indexes are zero-based, so the first of five pages shows "图片预览(1/5)".
                headerBar.setTitle(String.format(
                        "图片预览(%s/%s)",
                        arg0 + 1, adapter.getCount()));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The checkbox views are looked up only when the flag is set; otherwise source_pic_cb and
        // tvCBContent remain null.
        if (getIntent().getBooleanExtra(IMAGE_SHOW_CHECKBOX, false)) {
            findViewById(R.id.bottom_rl).setVisibility(View.VISIBLE);
            source_pic_cb = (CheckBox) findViewById(R.id.source_pic_cb);
            tvCBContent = (TextView) findViewById(R.id.tvCBContent);

            source_pic_cb
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            if (isChecked) {
                                // Once the callback has stored length, later ticks reuse it
                                // without starting the task.
                                if (length != null) {
                                    tvCBContent.setText("原图(" + length[0]
                                            + length[1] + ")");
                                } else {
                                    tvCBContent.setText("原图(" + "大小计算中..." + ")");

                                    // The task object is created once and kept; execute is called
                                    // on each tick while length is still null.
                                    if (calculateImgLengthTask == null) {
                                        calculateImgLengthTask = new CalculateImgLengthTask(
                                                FileManagerImageGalleryActivity.this);
                                    }
                                    calculateImgLengthTask
                                            .execute(imagePaths);
                                }
                            } else {
                                tvCBContent.setText("原图");
                            }
                            // Broadcast on every toggle; the extra is true when the box is
                            // unchecked.
                            Intent intent = new Intent("image_compress");
                            intent.putExtra("image_compress", !isChecked);
                            sendBroadcast(intent);
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (imagePaths.size() == 0) {
            // 图片为空，显示失败信息
            DialogUtils.showTips(getWindow().getDecorView(),
                    R.drawable.abc_popupwindow_icon_error, "图片集为空！");
        } else {
            // The null check builds the adapter only once; later resumes keep the existing pager
            // setup.
            if (adapter == null) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

                adapter = new FileManagerImageGalleryAdapter(this, imagePaths,
                        outMetrics.widthPixels);

                // Set before the adapter is attached; the current item is still 0, so the title
                // shows 1 of the total.
                headerBar.setTitle(String.format("图片预览(%s/%s)",
                        viewPager.getCurrentItem() + 1, adapter.getCount()));

                // 延迟200毫秒再设置adapter
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setAdapter(adapter);
                    }
                }, 200);
            }
        }
    }

    /**
     * Two-part result from the size task; both elements are concatenated into the checkbox label.
     */
    private String[] length;
    private CalculateImgLengthTask calculateImgLengthTask;
    private TextView tvCBContent;
    private CheckBox source_pic_cb;

    /**
     * Stores the result even when unchecked, so a later tick shows it at once; the label changes
     * only while checked. It assumes source_pic_cb was looked up, which only happens when the
     * checkbox flag is set.
     */
    @Override
    public void onEnshrineCancelComplete(String[] imgLength) {
        length = imgLength;
        if (source_pic_cb.isChecked()) {
            tvCBContent.setText("原图(" + length[0] + length[1] + ")");
        }
    }
}
