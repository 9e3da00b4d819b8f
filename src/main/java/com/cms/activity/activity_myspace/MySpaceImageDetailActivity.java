/*
 * Shows a full-screen gallery of image URLs from the launching Intent, with one
 * ImageDetailFragment per swipeable page. onCreate reads the list, the download-button flag, an
 * optional origin tag and either a start index or a default URL. It then builds the pager adapter
 * and picks the first page shown. The adapter reads picList, isshowdownloadBtn and intentfrom from
 * the activity each time it creates a page, so these fields must be set before the pager requests
 * items.
 */
package com.cms.activity.activity_myspace;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cms.activity.R;
import com.cms.activity.fragment.ImageDetailFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.DepthPageTransformer;
import com.cms.common.Util;

import java.util.ArrayList;

public class MySpaceImageDetailActivity extends BaseFragmentActivity{
	public static final String PIC_LIST = "pic_list";

	public static final String PIC_POSITION = "pic_position";

	public static final String EXTRA_IMAGE = "extra_image";
	public static final String PIC_URL = "defalutUrl";
	private ImagePagerAdapter mAdapter;
	private ViewPager mPager;
	private ArrayList<String> picList;
	private int isshowdownloadBtn=1;
	private String defalutUrl;
	private String intentfrom;
	private GestureDetector detector;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_preview_pager);
		// Translucent status is switched off only on KitKat and above. The tint is disabled and
		// the window made full screen on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(false);
		}
		tintManager.setStatusBarTintEnabled(false);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		intentfrom=getIntent().getStringExtra("intentfrom");
		isshowdownloadBtn=getIntent().getIntExtra("isshowdownloadBtn", 1);//默认为1，显示下载按钮
		picList = (ArrayList<String>) getIntent().getSerializableExtra("pic_list");
		defalutUrl=getIntent().getStringExtra(PIC_URL);
		// The page count is fixed here from the list size, so the pic_list extra must be present,
		// and later changes to picList do not change getCount.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), picList.size());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setPageTransformer(true, new DepthPageTransformer());

		int pagerPosition = getIntent().getIntExtra(PIC_POSITION, -1);
		// A non-empty default URL overrides the passed index. For the list [a, b, c] with default
		// b the pager opens at 1, and a URL not in the list gives 0.
		if(!Util.isNullOrEmpty(defalutUrl)){
			pagerPosition=getdefalutUrlPosition();
		}
		
		// A value of -1 means no index was passed, so the pager stays on its first page.
		if (pagerPosition != -1) {
			mPager.setCurrentItem(pagerPosition);
		}
		detector = new GestureDetector(this ,new MyGestureDetector());
	}

	private int getdefalutUrlPosition() {
		if(defalutUrl!=null && picList!=null){
			for (int i = 0; i < picList.size(); i++) {
				String picUrl=picList.get(i);
				if(defalutUrl.equals(picUrl))
				{
				    return i;
				}
			}
		}
		return 0;
	}
	//只有Activity实现此方法才会响应手势组件
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// The gesture detector sees each event before normal dispatch. Any exception from
			// either step is printed and the event reported as not handled.
			boolean f = false;
			try {
				detector.onTouchEvent(ev);
				f = super.dispatchTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return f;
		}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//设置手势操作
		private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		}
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private final int mSize;
		private ImageDetailFragment currentFragment;
		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built for each requested position. The origin tag is added to its
			// arguments only when the launching Intent supplied one.
			currentFragment = ImageDetailFragment.newInstance(position, picList.get(position),isshowdownloadBtn);
			Bundle b= currentFragment.getArguments();
			if(intentfrom!=null)
			{
				b.putString("intentfrom",intentfrom);
				currentFragment.setArguments(b);
			}
			return currentFragment;
		}
		/**
		 * Tells the fragment to stop loading its image before the state adapter removes it, so
		 * pages that leave the pager stop their loads.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ImageDetailFragment) object).stopLoadImage();
			super.destroyItem(container, position, object);
		}
	}
}
