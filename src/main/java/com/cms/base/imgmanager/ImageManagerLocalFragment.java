/*
 * Shows local images in an expandable list backed by ImagePathExpandImageAdapter. getInstance
 * stores the host activity, the list listener and a child divider drawable. onCreateView inflates
 * the layout, keeps the list view and calls initData. initData creates the click listeners and
 * adapter once, refills the adapter and expands the first group once the list has laid out. A tap
 * on a whole row or on one image inside a row ends in the same child-click handler, which opens
 * ImageViewActivity on that item's local path.
 */
package com.cms.base.imgmanager;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cms.activity.ImageViewActivity;
import com.cms.activity.R;
import com.cms.base.filemanager.OnFileFragmentListListener;

public class ImageManagerLocalFragment extends Fragment {
	public static final String TAG = "images_local";
	/**
	 * Set in onCreateView; initData does nothing while this is null, and the image click listener
	 * passes it on as the list argument.
	 */
	private ExpandableListView weakReferenceListView;
	private com.cms.base.filemanager.OnFileFragmentListListener onFileFragmentListListener;
	private ImagePathExpandImageAdapter expandImageAdapter;
	private View.OnClickListener onExpendImageChildImageClickListener;
	private ExpandableListView.OnChildClickListener onExpandImageChildClickListener;
	private Drawable imageChildDivider;
	private ImageManagerActivity imageManagerActivity;

	/**
	 * 创建fragment实例
	 * 
	 * @param imageManagerActivity
	 * @param listener
	 * @param isMultiSelection
	 */
	public static ImageManagerLocalFragment getInstance(ImageManagerActivity imageManagerActivity, OnFileFragmentListListener listener,
			boolean isMultiSelection) {
		ImageManagerLocalFragment fragment = new ImageManagerLocalFragment();
		// The fragment is built with its activity and listener set directly on fields;
		// isMultiSelection is not read here.
		fragment.imageManagerActivity = imageManagerActivity;
		// 设置fragment数据项点击listener
		fragment.setOnFileFragmentListListener(listener);
		// The divider is loaded through the activity's resources because the fragment is not
		// attached to a context yet.
		Resources rs = imageManagerActivity.getResources();
		fragment.imageChildDivider = rs
				.getDrawable(R.drawable.abc_filemanager_expandable_listview_child_divider);
		return fragment;
	}

	// 从xml中初始化视图，附加参数为false
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_imagemanager_local,
				container, false);
		ExpandableListView listView = (ExpandableListView) view
				.findViewById(R.id.lv_filemanager_filelocal);
		// This must be assigned before initData, which returns without work while the field is
		// null.
		this.weakReferenceListView = listView;
		initData();
		return view;
	}

	public com.cms.base.filemanager.OnFileFragmentListListener getOnFileFragmentListListener() {
		return this.onFileFragmentListListener;
	}

	/**
	 * 设置监听
	 * 
	 * @param onFileFragmentListener
	 */
	public void setOnFileFragmentListListener(
			com.cms.base.filemanager.OnFileFragmentListListener onFileFragmentListener) {
		this.onFileFragmentListListener = onFileFragmentListener;
	}

	/**
	 * 本地拿图数据
	 */
	public void initData() {
		final ExpandableListView listView = this.weakReferenceListView;
		if (listView != null) {
			// The listeners and adapter are created only on the first call, so later calls reuse
			// the same instances and only reload the data.
			if (this.onExpendImageChildImageClickListener == null) {
				this.onExpendImageChildImageClickListener = new OnExpendImageChildImageClickListener();
			}
			if (this.onExpandImageChildClickListener == null) {
				this.onExpandImageChildClickListener = new OnExpendImageChildClickListener();
			}
			if (this.expandImageAdapter == null) {
				this.expandImageAdapter = new ImagePathExpandImageAdapter(
						imageManagerActivity,
						this.onExpendImageChildImageClickListener);
			}
			// The listener is pushed on every call, so one set after getInstance reaches the
			// adapter on the next initData.
			this.expandImageAdapter
					.setOnFileFragmentListListener(this.onFileFragmentListListener);
			this.expandImageAdapter.clear();
			listView.setChildDivider(imageChildDivider);
			listView.setAdapter(this.expandImageAdapter);
			listView.setOnChildClickListener(onExpandImageChildClickListener);
			// The group count is read only after this call, so the first group is expanded only
			// when the reload produced at least one group.
			this.expandImageAdapter.resetLocalImage();
			final ImagePathExpandImageAdapter tempImageAdapter = this.expandImageAdapter;
			if (tempImageAdapter.getGroupCount() > 0) {
				// post defers expandGroup(0) to the view's message queue, so it runs after the
				// adapter has been attached and the list laid out.
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.expandGroup(0);
					}
				});
			}
		}
	}

	/**
	 * 数据Item点击监听
	 */
	private class OnExpendImageChildClickListener implements
			ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView arg0, View v,
				int groupPosition, int childPosition, long id) {
			// The id is cast to int and used as a third index; the image listener passes a column
			// index here so one image within a row can be resolved.
			ImagePathDirectoryItem child = expandImageAdapter.getChild(
					groupPosition, childPosition, (int) id);
			Intent i = new Intent(getActivity(),
					ImageViewActivity.class);
			i.putExtra(ImageViewActivity.PARAM_LOCAL_PATH,child.getPath());
			// The viewer is opened with the download button turned off, since the image is already
			// local.
			i.putExtra("isshowDownloadBtn", false);
			startActivity(i);
			// Returning true marks the click as handled by the list.
			return true;
		}
	}

	/**
	 * 每个条目的子item图片点击监听
	 */
	private class OnExpendImageChildImageClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			ExpandableListView expandableList = weakReferenceListView;
			// 取出父和子元素
			ImagePathExpandImageAdapter.ChildImageHolder childImageInfo = (ImagePathExpandImageAdapter.ChildImageHolder) v
					.getTag();
			onExpandImageChildClickListener.onChildClick(expandableList, v,
					childImageInfo.getGroupPostion(),
					childImageInfo.getChildPosition(),
					childImageInfo.getColumnIndex());
		}
	}
}
