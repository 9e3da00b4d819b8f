/*
 * Holds the local-file tab of the file picker as five pages: documents, images, media, apps and
 * other. Each page is a FileManagerLocalItemFragment made with a type index from 0 to 4, and all
 * pages share the listener, multi-select flag and file filter given to the constructor. A tab bar
 * drives the pager, and currentTabItemIndex remembers the chosen tab so that a rebuilt view opens
 * on it again. cancelAllSelected clears the selection on every page.
 */
package com.cms.base.diskfilemanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.activity.R;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.filemanager.FileFilterManager;
import com.cms.base.filemanager.OnFileFragmentListListener;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UITabBarView;

import java.util.ArrayList;
import java.util.List;

public class FileManagerLocalFragment extends Fragment implements UITabBarView.OnTabItemSelectedChangedListener {

	public final static String TAG = "files_local";

	private boolean canSelectMutilFiles = false;

	/**
	 * -1 means no tab has been chosen yet, and the view then opens on the first tab.
	 */
	private int currentTabItemIndex = -1;
	private ChildrenViewPager vp_container;
	private List<Fragment> fragmentList;
	private OnFileFragmentListListener onFileFragmentListListener;

	private FileFilterManager fileFilter;

	private final FileSelectActivity fileManagerActivity;
	private FileManagerLocalItemFragment fragmentDoc;
	private FileManagerLocalItemFragment fragmentImg;
	private FileManagerLocalItemFragment fragmentMedia;
	private FileManagerLocalItemFragment fragmentApp;
	private FileManagerLocalItemFragment fragmentOther;

	@SuppressLint("ValidFragment")
	public FileManagerLocalFragment(FileSelectActivity fileManagerActivity, OnFileFragmentListListener listener, boolean canSelectMutilFiles,FileFilterManager fileFilter) {
		this.fileManagerActivity = fileManagerActivity;
		this.setOnFileFragmentListListener(listener);
		this.canSelectMutilFiles = canSelectMutilFiles;
		this.fileFilter = fileFilter;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filemanager_local, container, false);

		UITabBarView tabBar = (UITabBarView) view.findViewById(R.id.tbv_filemanager_filelocal);
		vp_container = (ChildrenViewPager) view.findViewById(R.id.vp_container);
		if (currentTabItemIndex != -1) {
			final int index = currentTabItemIndex;
			tabBar.setSelectedItem(index);
			vp_container.setCurrentItem(index);
			// The tab change is posted, not called at once, so it runs after the new view is set
			// up; it selects the same index again and stores it.
			view.post(new Runnable() {
				@Override
				public void run() {
					onTabItemSelectedChanged(index, false);
				}
			});
		} else {
			tabBar.setSelectedItem(0);
			vp_container.setCurrentItem(0);
			view.post(new Runnable() {
				@Override
				public void run() {
					onTabItemSelectedChanged(0, false);
				}
			});
		}

		// The list is rebuilt on each view creation. Its order must match the tab order and the
		// type index passed to each page.
		fragmentList = new ArrayList<Fragment>();

		// 类型依次为：文档、图片、媒体、应用、其他
		fragmentDoc = FileManagerLocalItemFragment.getInstance(fileManagerActivity, onFileFragmentListListener, canSelectMutilFiles, 0,fileFilter);
		fragmentList.add(fragmentDoc);
		fragmentImg = FileManagerLocalItemFragment.getInstance(fileManagerActivity, onFileFragmentListListener, canSelectMutilFiles, 1,fileFilter);
		fragmentList.add(fragmentImg);
		fragmentMedia = FileManagerLocalItemFragment.getInstance(fileManagerActivity, onFileFragmentListListener, canSelectMutilFiles, 2,fileFilter);
		fragmentList.add(fragmentMedia);
		fragmentApp = FileManagerLocalItemFragment.getInstance(fileManagerActivity, onFileFragmentListListener, canSelectMutilFiles, 3,fileFilter);
		fragmentList.add(fragmentApp);
		fragmentOther = FileManagerLocalItemFragment.getInstance(fileManagerActivity, onFileFragmentListListener, canSelectMutilFiles, 4,fileFilter);
		fragmentList.add(fragmentOther);

		vp_container.setAdapter(new CustomFragmentPagerAdapter(getFragmentManager(), fragmentList));
		// Swiping is turned off, so the tab bar is the only way to change pages.
		vp_container.setEnableMotionEvent(false);

		tabBar.setOnTabItemSelectedChangedListener(this);

		return view;
	}


	public OnFileFragmentListListener getOnFileFragmentListListener() {
		return onFileFragmentListListener;
	}

	public void setOnFileFragmentListListener(OnFileFragmentListListener listener) {
		this.onFileFragmentListListener = listener;
	}

	@Override
	public void onTabItemSelectedChanged(int index, boolean right) {
		// Jumps to the page with no scroll animation, then records the index for the next
		// onCreateView.
		vp_container.setCurrentItem(index, false);
		currentTabItemIndex = index;
	}

	/**
	 * Every page in fragmentList is a FileManagerLocalItemFragment, so the cast holds. The list
	 * exists only after onCreateView has run.
	 */
	public void cancelAllSelected() {
		for (Fragment fragment : fragmentList) {
			FileManagerLocalItemFragment fileLocalFragment = (FileManagerLocalItemFragment) fragment;
			fileLocalFragment.cancelAllSelected();
		}
	}

}
