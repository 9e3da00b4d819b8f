/*
 * Shows file transfers in two tabs, downloading and downloaded, each a fragment in a
 * ChildrenViewPager that the UITabBarView drives. The starting tab comes from the
 * "currentTabItemIndex" extra, and files to download come from a serializable list under
 * DOWNLOAD_FILES_ARRAY. onCreate reads both before initView uses them. The list is handed to the
 * downloading fragment after the pager and tabs are set up, and that fragment's finish callback
 * selects the downloaded tab.
 */
package com.cms.activity.community_versign.wlingpan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cms.activity.R;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.db.model.DiskFilesInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class DiskDownloadActivity  extends BaseFragmentActivity implements UITabBarView.OnTabItemSelectedChangedListener {

	/**正在下载文件列表**/
	public static final String DOWNLOAD_FILES_ARRAY = "DOWNLOAD_FILES_ARRAY";
	
	UIHeaderBarView mHeader;
	
	UITabBarView tabBar;
	
	/**
	 * Index of the visible tab: 0 is downloading and 1 is downloaded, matching the order in which
	 * the fragments are added to fragmentList.
	 */
	private int currentTabItemIndex = -1;
	
	/**viewpage容器**/
	private ChildrenViewPager vp_container;
	   
	private List<Fragment> fragmentList;
	
	private DiskDownloadingFragment fragmentDownloading;
	private DiskDownloadedFragment fragmentDownloaded;
	
	ArrayList<DiskFilesInfoImpl> mDownloadFiles = null;
	
	ArrayList<String> mUploadFilesUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_disk_download);
		
		mUploadFilesUrl = new ArrayList<String>();
		Bundle bundle = getIntent().getExtras();
		// Without extras, mDownloadFiles stays null and nothing is queued in the downloading
		// fragment. The literal key equals DOWNLOAD_FILES_ARRAY.
		if(bundle!=null){
			mDownloadFiles = (ArrayList<DiskFilesInfoImpl>) bundle.getSerializable("DOWNLOAD_FILES_ARRAY");
		}
		// The default tab is 0, the downloading list.
		currentTabItemIndex = getIntent().getIntExtra("currentTabItemIndex", 0);
		
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		tabBar = (UITabBarView) findViewById(R.id.tbv_filedownload);
		vp_container = (ChildrenViewPager) findViewById(R.id.vp_container);
		fragmentList = new ArrayList<Fragment>();
		fragmentDownloading = DiskDownloadingFragment.getInstance();
		fragmentList.add(fragmentDownloading);
		fragmentDownloaded = DiskDownloadedFragment.getInstance();
		fragmentList.add(fragmentDownloaded);
		vp_container.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		vp_container.setEnableMotionEvent(false);
		tabBar.setOnTabItemSelectedChangedListener(this);
		int selectedIndex =currentTabItemIndex;
	     tabBar.setSelectedItem(selectedIndex);
	     vp_container.setCurrentItem(selectedIndex);
	     // Calling the listener directly with isReClick false records the index and moves the
	     // pager without animation, the same path a tab tap takes.
	     onTabItemSelectedChanged(selectedIndex,false);
	     
	     fragmentDownloading.setOnDownloadListener(new DiskDownloadingFragment.OnDownloadListener() {
			
			@Override
			public void onDownloadFinish() {
				// Index 1 is the downloaded tab, the second fragment in fragmentList.
				tabBar.setSelectedItem(1);
			}
		});
	     if(mDownloadFiles!=null){
	    	 fragmentDownloading.addDownloadFile(mDownloadFiles);
	     }
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				DiskDownloadActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View v) {
				
			}
			
			@Override
			public void onButtonLastClick(View v) {
				
			}
		});
	}

	@Override
	public void onTabItemSelectedChanged(int position, boolean isReClick) {
		// Passing false switches pages without the scroll animation.
		vp_container.setCurrentItem(position, false);
		currentTabItemIndex = position;
	}

}
