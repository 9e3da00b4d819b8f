/*
 * Runs a file picker that switches among three list fragments in one container: recent files,
 * local storage and a directory browser. It collects the paths the user ticks. Fragments report
 * back through the listener callbacks. Selection changes update the path list, the running byte
 * total, the send button label and the footer tip. Directory callbacks reshape the header's back
 * button. Send marks the selection as visited in the file database, then returns the paths with
 * RESULT_OK. Fragments are found by tag and detached rather than removed, so each instance is
 * reattached when shown again.
 */
package com.cms.base.filemanager;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 如果传递参数——selectedFileCount，代表至多选择多少个文件，默认是9
 * <p>
 * 如果传递参数——canSelectMutilFiles，代表是否可以多选，默认是true
 * 
 */
public class FileManagerActivity extends BaseFragmentActivity implements
        OnFileFragmentListListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Intent extra key read in onCreate; it defaults to true, and when false each new selection
     * replaces the previous one.
     */
    public static final String CAN_SELECT_MUTIL_FILES = "CAN_SELECT_MUTIL_FILES";

    /**
     * Result intent key under which the selected paths are returned as a string ArrayList.
     */
    public static final String ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY = "ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY";

    /**
     * Intent extra key for the selection limit; onCreate turns a missing or zero value into 9.
     */
    public static final String SELECTED_FILE_COUNT = "selectedFileCount";

    /**
     * 存放所有已经选择的文件路径
     */
    private ArrayList<String> selectedFiles;

    /**
     * 所有已经选择的文件总大小
     */
    private long selectedFilesSize;

    /**
     * Read from the intent once and passed into every list fragment this activity creates.
     */
    private boolean canSelectMutilFiles;

    /**
     * Send button label pattern; its single %s receives the number of selected files.
     */
    private String btnSendFormat;

    private int selectedFileCount;

    /**
     * Footer tip format resource; its placeholder receives formatFileSize of the total selected
     * bytes.
     */
    private String tvTipsFormat;

    private FragmentManager fm;

    private Button btnSend;

    private Button btnPreview;

    private Button btnCancel;

    private TextView tvHeadTitle;

    private Button btnBack;

    private RadioGroup rgHeadSwapTab;

    /**
     * Taken from the "FileFilter" serializable extra, or a default instance when absent; the same
     * object is handed to every fragment created here.
     */
    private FileFilterManager fileFilter;

    /**
     * Back button handler used inside a directory: asks the path fragment to pop one level.
     */
    private View.OnClickListener onBackupButtonClickGotoParentDir;

    /**
     * Back button handler used on the local tab: switches to the directory browser fragment.
     */
    private View.OnClickListener onBackupButtonClickShowFilePathFragment;

    private TextView tvTips;

    @Override
    public void onBackPressed() {
        // The path fragment gets the first chance to consume back; the activity closes only when
        // no such fragment is found or it returns false.
        FileManagerPathFragment fragment = (FileManagerPathFragment) fm
                .findFragmentByTag("files_path");
        if (fragment == null) {
            super.onBackPressed();
        } else {
            boolean ret = fragment.performBackPressed();
            if (!ret) {
                super.onBackPressed();
            }
        }
        // Sent on every back press, whether the fragment consumed it or the activity is closing.
        Intent intent = new Intent();
        intent.setAction("ACTION_REFRESH_MSG");
        sendBroadcast(intent);
    }

    /**
     * Skips the override above, so cancel and send close the activity without the path fragment's
     * back handling or the refresh broadcast.
     */
    private void onSuperBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        /**
         * 是否可以多选
         */
        canSelectMutilFiles = intent.getBooleanExtra(CAN_SELECT_MUTIL_FILES,
                true);
        /**
         * 至多选几个文件
         */
        selectedFileCount = getIntent().getIntExtra(SELECTED_FILE_COUNT, 0);

        fileFilter = (FileFilterManager) intent
                .getSerializableExtra("FileFilter");

        if (fileFilter == null) {
            fileFilter = new FileFilterManager();
        }

        if (selectedFileCount == 0) {
            selectedFileCount = 9;
        }
        // Starts empty on every creation; nothing here restores it from savedInstanceState.
        selectedFiles = new ArrayList<String>();

        Resources res = getResources();

        setContentView(R.layout.activity_filemanager);

        onBackupButtonClickGotoParentDir = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileManagerPathFragment fragment = (FileManagerPathFragment) fm
                        .findFragmentByTag("files_path");
                if (fragment != null) {
                    fragment.popDirectory();
                }
            }
        };

        onBackupButtonClickShowFilePathFragment = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileListFragment("files_path");
            }
        };

        btnBack = (Button) findViewById(R.id.btn_backup);

        tvHeadTitle = (TextView) findViewById(R.id.tv_head_title);

        rgHeadSwapTab = (RadioGroup) findViewById(R.id.rb_swap_lastest_and_local);
        rgHeadSwapTab.setOnCheckedChangeListener(this);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSuperBackPressed();
            }
        });

        btnPreview = (Button) findViewById(R.id.btn_preview);
        btnPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileManagerImageGalleryActivity.showGalleryActivity(
                        FileManagerActivity.this, selectedFiles);
            }
        });

        tvTipsFormat = res.getString(R.string.str_filemanager_foot_tip_format);

        tvTips = (TextView) findViewById(R.id.tv_tips);
        // At creation the total is 0, so the tip receives "0B" from formatFileSize.
        tvTips.setText(String.format(tvTipsFormat,
                formatFileSize(selectedFilesSize)));

        btnSendFormat = "确定(%s)";
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setTag(btnSendFormat);
        btnSend.setText(String.format(btnSendFormat, selectedFiles.size()));
        // Disabled until at least one path is selected; onFileSelectedChanged keeps this and the
        // label in step.
        btnSend.setEnabled(selectedFiles.size() > 0);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedFiles != null && selectedFiles.size() > 0) {
                }

                FileManager fileManager = FileManager.getInstance(FileManagerActivity.this);
                IFileDataBaseHelper fileDatabaseHelper = fileManager
                        .getFileDatabaseHelper();

                // Records every selected path as visited inside one transaction, which is ended
                // before the result is built.
                SQLiteDatabase db = fileDatabaseHelper.beginTransaction(false);
                fileDatabaseHelper.visitedFileItem(db,
                        selectedFiles.toArray(new String[0]));
                fileDatabaseHelper.endTransaction(db);

                Intent data = new Intent();
                data.putStringArrayListExtra(
                        ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY, selectedFiles);

                // The result must be set before closing so the caller receives the list.
                setResult(RESULT_OK, data);

                onSuperBackPressed();
            }
        });

        // Must be assigned before any fragment switch; the click listeners created above read fm
        // only when clicked.
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The recent-files fragment is shown first under tag "files_lastest"; showFileListFragment
        // later finds it by that tag and reattaches it instead of adding another.
        ft.add(R.id.fragment_container, new FileManagerLastestFragment(this,
                this, canSelectMutilFiles, fileFilter), "files_lastest");
        ft.commit();

        // --初始化一些控件的显示--------------------------
        btnPreview.setVisibility(View.GONE);

        tvHeadTitle.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Recolours every child so that only the checked tab uses the selected colour; each child
        // is cast to RadioButton.
        int count = group.getChildCount();

        int colorChecked = getResources()
                .getColor(R.color.filemanger_text_selected);
        int colorUnchecked = getResources().getColor(R.color.white);

        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.getId() == checkedId) {
                rb.setTextColor(colorChecked);
            } else {
                rb.setTextColor(colorUnchecked);
            }
        }

        // Only the two known tab ids switch fragments; any other id just recolours.
        if (checkedId == R.id.rb_file_lastest) {
            showFileListFragment("files_lastest");
        } else if (checkedId == R.id.rb_file_local) {
            showFileListFragment("files_local");
        }
    }

    /**
     * Uses the largest binary unit the size reaches and prints one decimal place, e.g. 1536 →
     * 1536/1024 = 1.5 → "1.5KB", and 3145728 → "3.0MB". Below 1024 the pattern becomes
     * integer-only, so 512 → "512B".
     */
    public String formatFileSize(long size) {
        StringBuffer sb = new StringBuffer();
        DecimalFormat format = new DecimalFormat("0.0");
        if (size >= 1024 * 1024 * 1024) {
            format.setPositiveSuffix("GB");
            // The float divisor keeps the fraction that long division would drop.
            sb.append(format.format(size / (1024f * 1024 * 1024)));
        } else if (size >= 1024 * 1024) {
            format.setPositiveSuffix("MB");
            sb.append(format.format(size / (1024f * 1024)));
        } else if (size >= 1024) {
            format.setPositiveSuffix("KB");
            sb.append(format.format(size / (1024f)));
        } else {
            format.applyPattern("0");
            format.setPositiveSuffix("B");
            sb.append(format.format(size));
        }
        return sb.toString();
    }

    public List<String> getSelectedFiles() {
        // A read-only view backed by the live list: callers see later selection changes but cannot
        // modify it.
        return Collections.unmodifiableList(selectedFiles);
    }

    /**
     * Detaches every attached fragment, then attaches the fragment for the tag, or creates it if
     * absent, all in one transaction. It also updates the header to match. A null tag resolves to
     * whichever tab is checked.
     */
    public void showFileListFragment(String fragmentTag) {
        List<Fragment> fs = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();

        for (Fragment f : fs) {
            if (!f.isDetached()) {
                ft.detach(f);
            }
        }

        // Directory view: the header title replaces the tab group, and back stays hidden until a
        // directory callback shows it.
        if (fragmentTag == "files_path") {// 显示目录
            Fragment path = fm.findFragmentByTag("files_path");
            if (path == null) {
                ft.add(R.id.fragment_container, new FileManagerPathFragment(
                        this, this, canSelectMutilFiles, fileFilter),
                        "files_path");
            } else {
                ft.attach(path);
            }
            btnBack.setVisibility(View.GONE);

            // 更新head
            rgHeadSwapTab.setVisibility(View.GONE);
            tvHeadTitle.setVisibility(View.VISIBLE);

            // Type 1 hides the preview button.
            onFileListViewChanged(1);
        } else {
            // If no tab matches, the tag stays null and only the detaches and header update take
            // effect.
            if (fragmentTag == null) {
                long checkedId = rgHeadSwapTab.getCheckedRadioButtonId();
                if (checkedId == R.id.rb_file_lastest) {
                    // 最近文档
                    fragmentTag = "files_lastest";
                } else if (checkedId == R.id.rb_file_local) {
                    // 本地文件
                    fragmentTag = "files_local";
                }
            }
            if (fragmentTag == "files_lastest") {
                // 最近文档
                Fragment lastest = fm.findFragmentByTag("files_lastest");
                if (lastest == null) {
                    ft.add(R.id.fragment_container, new FileManagerLastestFragment(this,
                            this, canSelectMutilFiles, fileFilter),
                            "files_lastest");
                } else {
                    ft.attach(lastest);
                }

                btnBack.setVisibility(View.GONE);
            } else if (fragmentTag == "files_local") {
                // 本地文件
                Fragment local = fm.findFragmentByTag("files_local");
                if (local == null) {
                    ft.add(R.id.fragment_container, new FileManagerLocalFragment(this,
                            this, canSelectMutilFiles, fileFilter),
                            "files_local");
                } else {
                    ft.attach(local);
                }
                btnBack.setVisibility(View.VISIBLE);
                // On the local tab, back opens the directory browser.
                btnBack.setOnClickListener(onBackupButtonClickShowFilePathFragment);
            }
            // 更新head
            tvHeadTitle.setVisibility(View.GONE);
            rgHeadSwapTab.setVisibility(View.VISIBLE);
        }

        ft.commit();
    }

    /**
     * Adds only unseen paths and removes only present ones, so a repeated notification neither
     * double-counts nor subtracts twice. The total returns to zero only if deselection passes the
     * same fileSize that selection did.
     */
    @Override
    public void onFileSelectedChanged(String filePath, long fileSize,
            boolean isSelected) {
        if (isSelected) {
            // 添加
            if (!selectedFiles.contains(filePath)) {
                if (selectedFiles != null && selectedFiles.size() > 0) {
                }

                // Single-select mode clears first, so afterwards the list holds one path and the
                // total holds only its size.
                if (!canSelectMutilFiles) {
                    // 如果不能多选，自动删除原有的
                    selectedFiles.clear();
                    selectedFilesSize = 0;
                }
                selectedFiles.add(filePath);
                selectedFilesSize += fileSize;
            }
        } else {
            // 删除
            if (selectedFiles.contains(filePath)) {
                selectedFiles.remove(filePath);
                selectedFilesSize -= fileSize;
            }
        }

        // The preview state is re-evaluated only while the button is visible, so views that hid it
        // keep it hidden.
        if (btnPreview.getVisibility() == View.VISIBLE) {
            // 预览可见
            onFileListViewChanged(0);
        }

        // With 3 paths selected, for example, the button reads "确定(3)" and is enabled.
        btnSend.setEnabled(selectedFiles.size() > 0);
        btnSend.setText(String.format(btnSendFormat, selectedFiles.size()));
        tvTips.setText(String.format(tvTipsFormat,
                formatFileSize(selectedFilesSize)));
    }

    @Override
    public void onFileListViewChanged(int type) {
        // Type 0 shows the preview button and enables it only if a selected path, lowercased, ends
        // with an entry of FileManager.FILE_EXT_IMAGE; any other type hides it.
        if (type == 0) {
            btnPreview.setVisibility(View.VISIBLE);

            boolean hasImageFile = false;
            FileManager.getInstance(this);

            // The labelled break leaves both loops at the first match; without it a later
            // extension check would overwrite hasImageFile with false.
            imagefileloop: for (int i = 0, len = selectedFiles.size(); i < len; i++) {
                String filePath = selectedFiles.get(i).toLowerCase(
                        Locale.getDefault());
                for (String ext : FileManager.FILE_EXT_IMAGE) {
                    hasImageFile = filePath.endsWith(ext);
                    if (hasImageFile) {
                        break imagefileloop;
                    }
                }
            }

            if (hasImageFile) {
                // 启用预览
                btnPreview.setEnabled(hasImageFile);
            } else {
                // 禁用预览
                btnPreview.setEnabled(hasImageFile);
            }
        } else {
            // 隐藏预览
            btnPreview.setVisibility(View.GONE);

        }
    }

    @Override
    public void onFilePathIntoDirectory(String displayName, String path) {
        // A display name with a null path marks the root: the local fragment is shown and back
        // gets the "all" label without an icon. A named directory sets the title and a left-arrow
        // back that pops one level; a null display name changes nothing.
        if (displayName != null && path == null) {
            showFileListFragment("files_local");
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(onBackupButtonClickGotoParentDir);
            btnBack.setText(R.string.str_filemanager_head_all);
            btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (displayName != null) {
            tvHeadTitle.setText(displayName);
            btnBack.setOnClickListener(onBackupButtonClickGotoParentDir);
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setText(R.string.str_filemanager_goto_parent);
            btnBack.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.arrow_left_selector, 0, 0, 0);
        }
    }

    @Override
    public void onFilePathGobackDirectory(String displayName, String path) {
        // Returning to the root hides back and clears its listener; any other level keeps the
        // arrow back pointing to the parent.
        if (displayName != null && path == null) {
            tvHeadTitle.setText(R.string.str_filemanager_head_all_files);
            btnBack.setText(R.string.str_filemanager_head_all);
            btnBack.setVisibility(View.GONE);
            btnBack.setOnClickListener(null);
            btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(onBackupButtonClickGotoParentDir);
            btnBack.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.arrow_left_selector, 0, 0, 0);
        }
    }

    @Override
    public void onFilePathShowLocalFragment() {
        // showFileListFragment runs first because it sets back's visibility and listener; the
        // lines after it set the same listener plus the label and icon.
        showFileListFragment("files_local");
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(onBackupButtonClickShowFilePathFragment);
        btnBack.setText(R.string.str_filemanager_head_all);
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

}
