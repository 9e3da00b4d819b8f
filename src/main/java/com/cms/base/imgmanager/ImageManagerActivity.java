/*
 * Image picker that hosts a latest and a local image fragment in one container, switched by a
 * radio group. The fragments report picks through onFileSelectedChanged, which keeps
 * selectedImages free of duplicates and refreshes the preview and send buttons. Sending marks the
 * chosen paths as visited in the file database. It then either returns the paths as the activity
 * result at once or, if a compress broadcast has turned compression on, runs CompressImageTask and
 * returns its output from onCompressImgComplete. Cancel and back both broadcast a message refresh
 * action.
 */
package com.cms.base.imgmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.activity.utils.compressImgtask.CompressImageTask;
import com.cms.activity.utils.compressImgtask.CompressImageTask.OnCompressImgCompleteListener;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.filemanager.FileManager;
import com.cms.base.filemanager.IFileDataBaseHelper;
import com.cms.base.filemanager.OnFileFragmentListListener;
import com.cms.base.widget.UIReplyBarFileViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageManagerActivity extends BaseFragmentActivity implements OnFileFragmentListListener,
		OnCheckedChangeListener, OnCompressImgCompleteListener {
	/**
	 * Extra key under which the result intent carries the chosen paths, or the compressed paths
	 * when compression is on.
	 */
	public static final String ACTIVITY_RESULT_IMAGES_FOR_STRING_ARRAY = "ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY";
	/**
	 * Intent extra read in onCreate.
	 */
	public static final String SELECTED_IMAGE_COUNT = "selectedImageCount";


	/**
	 * Used both as the broadcast action that receiver listens for and as the name of its boolean
	 * extra.
	 */
	public static final String ACTIVITY_RESULT_IMAGE_COMPRESS = "image_compress";
	/**
	 * Stays false until a compress broadcast arrives, and picks the branch taken in sendImages.
	 */
	private boolean isCompressImg=false;
	private Button btnCancel, btnPreview, btnSend;
	private RadioGroup rgHeadSwapTab;
	private String btnSendFormat;
	/**
	 * Replaced in onCreate by the caller's extra, which gives 0 when the extra is absent.
	 */
	private int selectedImageCount = 9;

	/**
	 * Ordered list of chosen paths with no duplicates, maintained by onFileSelectedChanged.
	 */
	private ArrayList<String> selectedImages;

	/**
	 * 图片压缩
	 */
	private CompressImageTask compressImageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagemanager);
		selectedImageCount = getIntent().getIntExtra(SELECTED_IMAGE_COUNT, 0);
		// Must exist before initView runs, since initView formats and checks its size.
		this.selectedImages = new ArrayList<String>();
		// Registered before the views so that a compress flag sent at any time while the activity
		// lives is picked up.
		registerReceiver(receiver, new IntentFilter(ACTIVITY_RESULT_IMAGE_COMPRESS));
		initView();
		initEvent();

		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragment is added under TAG so that showImageListFragment finds it later and shows
		// it instead of adding a second copy.
		ft.add(R.id.fragment_container, ImageManagerLastestFragment.getInstance(this, this), ImageManagerLastestFragment.TAG);
		ft.commit();
	}

	private FragmentManager fm;

	private void initView() {
		// The %s is filled with the selection count, so two chosen images give the label with 2.
		btnSendFormat = "完成(%s)";
		this.rgHeadSwapTab = (RadioGroup) findViewById(R.id.rb_swap_lastest_and_local);
		this.btnCancel = (Button) findViewById(R.id.btn_cancel);
		this.btnPreview = (Button) findViewById(R.id.btn_preview);
		this.btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setTag(btnSendFormat);
		btnSend.setText(String.format(btnSendFormat, selectedImages.size()));
		// The list is empty at this point, so preview and send start disabled until something is
		// picked.
		btnSend.setEnabled(selectedImages.size() > 0);
		btnPreview.setEnabled(selectedImages.size() > 0);
	}

	private void initEvent() {
		this.rgHeadSwapTab.setOnCheckedChangeListener(this);
		this.btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is set on cancel, so the caller receives RESULT_CANCELED, and the
				// refresh broadcast makes the chat screen reload.
				finish();
				// 强制发送消息广播刷新聊天界面
				Intent intent = new Intent();
				intent.setAction("ACTION_REFRESH_MSG");
				sendBroadcast(intent);
			}
		});
		this.btnPreview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// One Attachment is built per chosen path, typed as an image waiting to upload.
				// Its extension is prefixed with a dot, and its length is read from disk, which
				// File.length reports as 0 for a missing file.
				ArrayList<Attachment> selectedAtts = new ArrayList<Attachment>();
				if (selectedImages != null && selectedImages.size() > 0) {
					for (String key : selectedImages) {
						Attachment rec = new Attachment(null, null, null);
						rec.localPath = key;
						rec.fileType = AttState.TYPE_IMG;
						rec.state = AttState.STATE_WAIT_UPLOAD;
						rec.fileName = FileListActivity.getPathFileName(key);
						rec.fileext = '.' + FileListActivity.getSuffix(rec.fileName);

						File file = new File(key);
						rec.fileLength = file.length();
						selectedAtts.add(rec);
					}
				}
				Intent intent = new Intent();

				intent.setClass(ImageManagerActivity.this, UIReplyBarFileViewActivity.class);
				intent.putExtra("imgsAttachs", selectedAtts);

				startActivity(intent);

			}
		});

		this.btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendImages();
			}
		});

		// Any broadcast of the set-files action triggers the same send path as the send button.
		BroadcastReceiver setFilesReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sendImages();
			}
		};
		registerReceiver(setFilesReceiver, new IntentFilter("com.cms.base.widget.ACTION_SET_FILES"));

	}

	/**
	 * 返回键的监听强制消息界面刷新
	 * */
	@Override
	public void onBackPressed() {
		// Finishes through super first, then sends the same refresh broadcast as the cancel
		// button.
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setAction("ACTION_REFRESH_MSG");
		sendBroadcast(intent);
	};

	private void sendImages() {
		if (selectedImages != null && selectedImageCount > 0) {
		}
		// This local fm is the FileManager and shadows the FragmentManager field of the same name.
		FileManager fm = FileManager.getInstance(this);
		IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
		SQLiteDatabase db = dbHelper.beginTransaction(false);
		// All chosen paths are marked visited inside one write transaction; with nothing chosen
		// the array is empty.
		dbHelper.visitedFileItem(db, selectedImages.toArray(new String[] {}));
		dbHelper.endTransaction(db);

		// With compression on, the result is delivered later by onCompressImgComplete rather than
		// here. The task is created on first use and kept in the field.
		if (isCompressImg){
			if (compressImageTask==null)
				compressImageTask=new CompressImageTask(this,this);
			compressImageTask.execute(selectedImages);
		}else {
			Intent data = new Intent();
			data.putStringArrayListExtra(ACTIVITY_RESULT_IMAGES_FOR_STRING_ARRAY, selectedImages);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/*
	调用图片压缩广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The extra defaults to true, so a compress broadcast without it turns compression on.
			isCompressImg=intent.getBooleanExtra(ACTIVITY_RESULT_IMAGE_COMPRESS,true);
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button is highlighted and all others are set to white. Every child of the
		// group is cast to RadioButton.
		int radioGroupChildCount = group.getChildCount();
		int hightLightColor = getResources().getColor(R.color.filemanger_text_selected);
		int commonColor = getResources().getColor(R.color.white);
		for (int i = 0; i < radioGroupChildCount; i++) {
			RadioButton child = (RadioButton) group.getChildAt(i);
			if (child.getId() == checkedId) {
				child.setTextColor(hightLightColor);
			} else
				child.setTextColor(commonColor);
		}

		// After recolouring, the matching fragment is shown.
		if (checkedId == R.id.rb_file_lastest) {
			showImageListFragment(ImageManagerLastestFragment.TAG);
		} else if (checkedId == R.id.rb_file_local)
			showImageListFragment("images_local");
	}

	/**
	 * Returns a read-only view, so it reflects later changes to the selection but cannot alter it.
	 */
	public List<String> getSelectedFiles() {
		return Collections.unmodifiableList(selectedImages);
	}

	public void showImageListFragment(String imageFragmentTag) {
		// Every visible fragment is hidden in the same transaction that shows the target, so only
		// one list is visible after the commit. A null tag falls back to the checked radio button.
		List<Fragment> fs = fm.getFragments();
		FragmentTransaction ft = fm.beginTransaction();
		for (Fragment f : fs) {
			if (f.isHidden())
				continue;
			ft.hide(f);
		}
		if (imageFragmentTag == null) {
			long id = rgHeadSwapTab.getCheckedRadioButtonId();
			if (id == R.id.rb_file_lastest)
				imageFragmentTag = ImageManagerLastestFragment.TAG;
			else if (id == R.id.rb_file_local)
				imageFragmentTag = "images_local";
		}

		if (imageFragmentTag == ImageManagerLastestFragment.TAG) {
			Fragment lastestFragment = fm.findFragmentByTag(ImageManagerLastestFragment.TAG);
			// Each fragment is added lazily on its first request and only shown afterwards, so its
			// state survives tab switches.
			if (lastestFragment == null) {
				ft.add(R.id.fragment_container, ImageManagerLastestFragment.getInstance(this, this),
						ImageManagerLastestFragment.TAG);
			} else
				ft.show(lastestFragment);
		} else if (imageFragmentTag == "images_local") {
			Fragment localFileFragment = fm.findFragmentByTag("images_local");
			if (localFileFragment == null)
				ft.add(R.id.fragment_container,
						ImageManagerLocalFragment.getInstance(this, this, true),
						"images_local");
			else
				ft.show(localFileFragment);
		}
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * These navigation callbacks do nothing in this activity.
	 */
	@Override
	public void onFilePathIntoDirectory(String directoryName, String directoryPath) {
	}

	@Override
	public void onFilePathGobackDirectory(String directoryName, String directoryPath) {
	}

	@Override
	public void onFileListViewChanged(int listViewType) {
	}

	@Override
	public void onFileSelectedChanged(String filePath, long fileSize, boolean isAdd) {
		// Adds only when absent and removes only when present, so picking the same path twice
		// leaves one entry.
		if (isAdd) {
			if (!this.selectedImages.contains(filePath))
				this.selectedImages.add(filePath);
		} else {
			if (this.selectedImages.contains(filePath))
				this.selectedImages.remove(filePath);
		}
		// Calls the empty callback above, so it has no effect here.
		onFileListViewChanged(OnFileFragmentListListener.ListViewImage);
		// The send label and enabled state follow the new count; for example, removing the last
		// pick disables both buttons.
		this.btnSend.setEnabled(selectedImages.size() > 0);
		this.btnSend.setText(String.format(btnSendFormat, selectedImages.size()));
		this.btnPreview.setEnabled(selectedImages.size() > 0);
	}

	@Override
	public void onFilePathShowLocalFragment() {
		showImageListFragment("images_local");
	}

	@Override
	public void onCompressImgComplete(ArrayList<String> imgPath) {
		// The compressed paths go back under the same key as uncompressed ones, so the caller
		// reads both alike.
		Intent data = new Intent();
		data.putStringArrayListExtra(ACTIVITY_RESULT_IMAGES_FOR_STRING_ARRAY, imgPath);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
