/*
 * Shows the attachments passed in the "selectedAtts" extra inside a SelectFileViewFragment. The
 * user can go back, delete one attachment or all of them, or confirm. On confirm, the remaining
 * list is returned with RESULT_OK under ACTIVITY_RESULT_IMAGES_FOR_STRING_ARRAY. The send button's
 * label shows the current count and is refreshed after each deletion.
 */
package com.cms.base.imgmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.activity.utils.compressImgtask.CompressImageTask;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 选中照片查看
 * 
 */
public class SelectFileViewActivity extends BaseFragmentActivity implements SelectFileViewFragment.OnItemFileDeleteListener  {

	SelectFileViewFragment selectFileViewFragment;
	Button btn_backup;
	private Button btn_del, btnSend;
	private FragmentManager fm;
	ArrayList<Attachment> selectedImages; // 已经选择的文件
	private String btnSendFormat;
	private boolean isCompressImg = true;

	private CompressImageTask compressImageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectfileview);

		Intent intent = getIntent();
		// initView reads this list's size right away, so the extra has to be set by the caller.
		selectedImages = (ArrayList<Attachment>) intent
				.getSerializableExtra("selectedAtts");

		initView();
		initEvent();

	}

	private void initView() {
		// Count label pattern, e.g. 3 attachments give "完成(3)". It is also kept as the button's
		// tag.
		btnSendFormat = "完成(%s)";
		btn_backup = (Button) findViewById(R.id.btn_backup);
		btn_del = (Button) findViewById(R.id.btn_del);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setTag(btnSendFormat);
		btnSend.setText(String.format(btnSendFormat, selectedImages.size()));
		// Enabled state is set once here from the initial count; later deletions only change the
		// label.
		btnSend.setEnabled(selectedImages.size() > 0);
		btn_del.setEnabled(selectedImages.size() > 0);
		selectFileViewFragment = SelectFileViewFragment.getInstance(this,selectedImages);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.fragment_container, selectFileViewFragment);
		ft.commit();
	}
	@Override
	public void onItemDel(SelectFileViewItem att) {
		// Removes every attachment whose localPath equals the deleted item's path; attachments
		// without a local path are skipped.
		Iterator<Attachment> it = selectedImages.iterator();
		while(it.hasNext())
		{
			Attachment at = it.next();
			if( at.localPath!=null && at.localPath.equals(att.getPath()))
			{
				it.remove();
			}
		}
		btnSend.setText(String.format(btnSendFormat, selectedImages.size()));
	}
	private void initEvent()
	{
		btn_backup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clearAll();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				// Returns the same list object, after any deletions, as a Serializable extra.
				data.putExtra(
						SelectFileViewActivity.ACTIVITY_RESULT_IMAGES_FOR_STRING_ARRAY,
						selectedImages);
				setResult(RESULT_OK, data);

				finish();
			}
		});
	}
	
	public static final String ACTIVITY_RESULT_IMAGES_FOR_STRING_ARRAY = "ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY";

	/**
	 * Empties both the activity's list and the fragment's display, then shows a count of 0.
	 */
	private void clearAll() 
	{
		selectedImages.clear();
		selectFileViewFragment.clearAllFiles();
		btnSend.setText(String.format(btnSendFormat, selectedImages.size()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
}
