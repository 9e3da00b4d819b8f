/*
 * Shows local files by category: a tab bar drives a ChildrenViewPager whose five
 * FileManagerLocalItemFragment pages are added in the order doc, image, media, app, other. Tab
 * index, page index and the item fragment's category constant therefore coincide. Swipe input on
 * the pager is disabled, so pages change only through the tab bar. The last tab index is
 * remembered, so a recreated view reopens the same page.
 */
package com.cms.base.filemanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.activity.R;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UITabBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件视图版面
 * 
 */

public class FileManagerLocalFragment extends Fragment implements
		UITabBarView.OnTabItemSelectedChangedListener {

	public static final String TAG = "files_local";

	private OnFileFragmentListListener onFileFragmentListListener;
	private FileManagerLocalItemFragment fragmentDoc;
	private FileManagerLocalItemFragment fragmentImg;
	private FileManagerLocalItemFragment fragmentMedia;
	private FileManagerLocalItemFragment fragmentApp;
	private FileManagerLocalItemFragment fragmentOther;
	private ChildrenViewPager vp_container;
	private List<Fragment> fragmentList;
	private final FileManagerActivity fileManagerActivity;
	private boolean canSelectMutilFiles = false;
	/**
	 * -1 until a tab has been handled; afterwards it holds the page to restore when the view is
	 * rebuilt.
	 */
	private int currentTabItemIndex = -1;
	private FileFilterManager fileFilter;

	/**
	 * 构造方法
	 * 
	 * @param onFileFragmentListListener
	 * @param canSelectMutilFiles
	 * @param fileFilter
	 *            文件过滤器
	 */

	@SuppressLint("ValidFragment")
	public FileManagerLocalFragment(FileManagerActivity activity,
			OnFileFragmentListListener onFileFragmentListListener,
			boolean canSelectMutilFiles, FileFilterManager fileFilter) {
		this.fileManagerActivity = activity;
		setOnFileFragmentListListener(onFileFragmentListListener);
		this.canSelectMutilFiles = canSelectMutilFiles;
		this.fileFilter = fileFilter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filemanager_local,
				container, false);
		UITabBarView bar = (UITabBarView) view
				.findViewById(R.id.tbv_filemanager_filelocal);
		vp_container = (ChildrenViewPager) view.findViewById(R.id.vp_container);
		if (this.currentTabItemIndex != -1) {
			final int index = this.currentTabItemIndex;
			bar.setSelectedItem(index);
			vp_container.setCurrentItem(index);
			// Posted so the tab handler runs after onCreateView has finished, when vp_container
			// already has its adapter.
			view.post(new Runnable() {

				@Override
				public void run() {
					onTabItemSelectedChanged(index, false);
				}
			});
		} else {
			bar.setSelectedItem(0);
			vp_container.setCurrentItem(0);
			view.post(new Runnable() {

				@Override
				public void run() {
					onTabItemSelectedChanged(0, false);
				}
			});
		}

		// Each view creation builds five new page fragments from this fragment's listener,
		// selection mode and filter; their order must match the tab order.
		fragmentList = new ArrayList<Fragment>();
		fragmentDoc = FileManagerLocalItemFragment.getInstance(
				fileManagerActivity, onFileFragmentListListener,
				canSelectMutilFiles, FileManagerLocalItemFragment.LOCAL_DOC,
				fileFilter);
		fragmentList.add(fragmentDoc);
		fragmentImg = FileManagerLocalItemFragment.getInstance(
				fileManagerActivity, onFileFragmentListListener,
				canSelectMutilFiles, FileManagerLocalItemFragment.LOCAL_IMG,
				fileFilter);
		fragmentList.add(fragmentImg);
		fragmentMedia = FileManagerLocalItemFragment.getInstance(
				fileManagerActivity, onFileFragmentListListener,
				canSelectMutilFiles, FileManagerLocalItemFragment.LOCAL_MEDIA,
				fileFilter);
		fragmentList.add(fragmentMedia);
		fragmentApp = FileManagerLocalItemFragment.getInstance(
				fileManagerActivity, onFileFragmentListListener,
				canSelectMutilFiles, FileManagerLocalItemFragment.LOCAL_APP,
				fileFilter);
		fragmentList.add(fragmentApp);
		fragmentOther = FileManagerLocalItemFragment.getInstance(
				fileManagerActivity, onFileFragmentListListener,
				canSelectMutilFiles, FileManagerLocalItemFragment.LOCAL_OTHER,
				fileFilter);
		fragmentList.add(fragmentOther);
		// Pages are managed by this fragment's FragmentManager through the project's
		// CustomFragmentPagerAdapter.
		vp_container.setAdapter(new CustomFragmentPagerAdapter(
				this.getFragmentManager(), fragmentList));
		// Motion events are switched off on the pager, leaving the tab bar as the only way to
		// change pages.
		vp_container.setEnableMotionEvent(false);
		bar.setOnTabItemSelectedChangedListener(this);
		return view;
	}

	/**
	 * 获取事件监听
	 * 
	 * @return
	 */
	public OnFileFragmentListListener getOnFileFragmentListListener() {
		return onFileFragmentListListener;
	}

	/**
	 * 设置文件选择监听
	 * 
	 * @param onFileFragmentListListener
	 */
	public void setOnFileFragmentListListener(
			OnFileFragmentListListener onFileFragmentListListener) {
		this.onFileFragmentListListener = onFileFragmentListListener;
	}

	@Override
	public void onTabItemSelectedChanged(int index, boolean right) {
		// Switches pages without animation (false) and records the index for later restoration.
		vp_container.setCurrentItem(index, false);
		this.currentTabItemIndex = index;
	}
}
