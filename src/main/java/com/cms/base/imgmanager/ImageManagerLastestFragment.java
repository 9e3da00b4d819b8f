/*
 * Shows recently used images grouped in an expandable list through ImagePathExpandImageAdapter.
 * The getInstance factory wires the host activity and the listener before any view exists. When
 * the view is created, initData binds the adapter, resets its images, expands the first group and
 * toggles the empty message. Tapping a child opens the image in a viewer when the file exists and
 * is non-empty; otherwise it deletes the record and refreshes the list. Thumbnail taps are routed
 * through the same child handler.
 */
package com.cms.base.imgmanager;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;

import com.cms.activity.ImageViewActivity;
import com.cms.activity.R;
import com.cms.base.filemanager.FileManager;
import com.cms.base.filemanager.IFileDataBaseHelper;
import com.cms.base.filemanager.OnFileFragmentListListener;
import com.cms.base.imgmanager.ImagePathExpandImageAdapter.ChildImageHolder;

import java.lang.ref.WeakReference;

/**
 * ImageManagerLastestFragment.
 */
public class ImageManagerLastestFragment extends Fragment {
	/**
	 * The host activity looks this fragment up by this tag.
	 */
	public final static String TAG = "images_lastest";
	private TextView noResult_tv;

	/**
	 * The fields are set directly on the new instance, so it must come from this factory for
	 * initData to find the activity and the listener.
	 */
	public static ImageManagerLastestFragment getInstance(ImageManagerActivity fileManagerActivity,
			OnFileFragmentListListener onFileFragmentListListener) {
		ImageManagerLastestFragment instance = new ImageManagerLastestFragment();
		instance.imageManagerActivity = fileManagerActivity;
		instance.setOnFileFragmentListListener(onFileFragmentListListener);
		return instance;
	}

	private ImageManagerActivity imageManagerActivity;

	/**
	 * Read through get() by initData and by the thumbnail listener.
	 */
	private WeakReference<ExpandableListView> weakReferenceListView;

	private OnFileFragmentListListener onFileFragmentListListener;

	private ImagePathExpandImageAdapter filePathExpandImageAdapter;

	public ImageManagerLastestFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_imagemanager_lastest, container,
				false);
		// 初始化无文件layout
		noResult_tv = (TextView) contentView.findViewById(R.id.noResult_tv);

		ExpandableListView listView = (ExpandableListView) contentView
				.findViewById(R.id.lv_filemanager_filelastest);
		weakReferenceListView = new WeakReference<ExpandableListView>(listView);
		// Runs after the weak reference is set, because initData reads the list from it.
		initData();
		return contentView;
	}

	public OnFileFragmentListListener getOnFileFragmentListListener() {
		return onFileFragmentListListener;
	}

	public void setOnFileFragmentListListener(OnFileFragmentListListener onFileFragmentListListener) {
		this.onFileFragmentListListener = onFileFragmentListListener;
	}

	private OnClickListener onExpendImageChildImageClickListener;
	private OnChildClickListener onExpandImageChildClickListener;

	public void initData() {
		final ExpandableListView listView = weakReferenceListView.get();

		// The listeners and the adapter are created once and reused if the view is created again.
		if (onExpendImageChildImageClickListener == null)
			onExpendImageChildImageClickListener = new OnExpendImageChildImageClickListener();

		if (filePathExpandImageAdapter == null)
			filePathExpandImageAdapter = new ImagePathExpandImageAdapter(imageManagerActivity,
					onExpendImageChildImageClickListener);

		filePathExpandImageAdapter.setOnFileFragmentListListener(onFileFragmentListListener);
		listView.setAdapter(filePathExpandImageAdapter);
		filePathExpandImageAdapter.resetLastImage();
		if (listView != null) {
			if (onExpandImageChildClickListener == null)
				onExpandImageChildClickListener = new OnExpendImageChildClickListener();
			listView.setOnChildClickListener(onExpandImageChildClickListener);

			filePathExpandImageAdapter.notifyDataSetChanged();
			// The first group is expanded in a posted runnable, after the list has taken its
			// adapter. The empty text shows only when there are no groups.
			if (filePathExpandImageAdapter.getGroupCount() > 0) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.expandGroup(0);
					}
				});
				noResult_tv.setVisibility(View.GONE);
			} else {
				noResult_tv.setVisibility(View.VISIBLE);
			}

		}
	}

	private class OnExpendImageChildClickListener implements OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			// The id is cast to int and passed as the third index. For a thumbnail tap it is the
			// column index taken from the holder.
			ImagePathDirectoryItem imageItem = filePathExpandImageAdapter.getChild(groupPosition,
					childPosition, (int) id);
			// An existing, non-empty file opens in the viewer with the download button hidden.
			if (imageItem.isFile() && imageItem.exists() && imageItem.length() > 0) {
				Intent i = new Intent(getActivity(), ImageViewActivity.class);
				i.putExtra(ImageViewActivity.PARAM_LOCAL_PATH, imageItem.getPath());
				i.putExtra("isshowDownloadBtn", false);
				startActivity(i);
			} else {
				// A missing or empty file has its record deleted by file id in a write
				// transaction. The adapter is then reset and redrawn so the item disappears.
				FileManager fm = FileManager.getInstance(imageManagerActivity);
				IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
				SQLiteDatabase db = dbHelper.beginTransaction(false);
				dbHelper.deleteFileItem(db, imageItem.getFileId());
				dbHelper.endTransaction(db);
				filePathExpandImageAdapter.resetLastImage();
				filePathExpandImageAdapter.notifyDataSetChanged();
			}
			// Returns true so the list treats the click as handled.
			return true;
		}
	}

	/**
	 * OnExpendImageChildImageClickListener.
	 */
	private class OnExpendImageChildImageClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			final ExpandableListView listView = weakReferenceListView.get();
			// The view's tag must be the ChildImageHolder for that thumbnail. Its group, child and
			// column become the arguments of the child click handler created in initData.
			ChildImageHolder childImageInfo = (ChildImageHolder) v.getTag();
			onExpandImageChildClickListener.onChildClick(listView, v,
					childImageInfo.getGroupPostion(), childImageInfo.getChildPosition(),
					childImageInfo.getColumnIndex());
		}
	}
}
