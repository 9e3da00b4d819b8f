/*
 * Reads the picture list, the thumbnail rectangle and the start page from the intent, then shows
 * one ViewImageDetailFragment per picture in a ViewPager. The adapter remembers the page on screen
 * through setPrimaryItem, and back is handed to that fragment; onImageAnimifinish is the
 * fragment's signal that its opening animation ended.
 */
package com.cms.activity.activity_myspace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.cms.activity.R;
import com.cms.activity.fragment.ViewImageDetailFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.Util;

import java.util.ArrayList;

/**
 * The chat's picture viewer: pages through "pic_list" from the tapped picture ("defalutUrl", else
 * "pic_position"). The tapped picture grows out of its thumbnail's rectangle (locationX,
 * locationY, width, height) and shrinks back into it on back.
 */
public class ViewImageDetailActivity extends BaseFragmentActivity implements ViewImageDetailFragment.OnImageAnimiteFinishListener {
	public static final String PIC_LIST = "pic_list";
	public static final String PIC_POSITION = "pic_position";
	public static final String PIC_URL = "defalutUrl";

	private ViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private ArrayList<String> picList;
	private int startPosition;
	private int locationX, locationY, width, height;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview_pager);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A missing list becomes an empty one, so the pager simply has no pages instead of failing
		// on null.
		picList = (ArrayList<String>) getIntent().getSerializableExtra(PIC_LIST);
		if (picList == null) {
			picList = new ArrayList<String>();
		}
		// Each missing rectangle value defaults to 0.
		locationX = getIntent().getIntExtra("locationX", 0);
		locationY = getIntent().getIntExtra("locationY", 0);
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		// Start page order: a negative position is raised to 0, then a URL found in the list
		// overrides it, and an index past the end falls back to 0; for example, position 5 with
		// three pictures and no matching URL gives page 0.
		startPosition = Math.max(0, getIntent().getIntExtra(PIC_POSITION, 0));
		String defalutUrl = getIntent().getStringExtra(PIC_URL);
		if (!Util.isNullOrEmpty(defalutUrl) && picList.indexOf(defalutUrl) >= 0) {
			startPosition = picList.indexOf(defalutUrl);
		}
		if (startPosition >= picList.size()) {
			startPosition = 0;
		}

		mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(startPosition);
	}

	@Override
	public void onImageAnimifinish(int index, String picUrl) {
		// Once the tapped picture has grown in, its neighbours are ready to be swiped to.
		mPager.setOffscreenPageLimit(1);
	}

	@Override
	public void onBackPressed() {
		// current is null until the adapter has set a primary page; then back falls through to the
		// default back handling.
		Fragment current = mAdapter.getCurrent();
		if (current instanceof ViewImageDetailFragment) {
			((ViewImageDetailFragment) current).onBackPress();
		} else {
			super.onBackPressed();
		}
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private Fragment current;

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Only the tapped picture animates from its thumbnail.
			return ViewImageDetailFragment.newInstance(position, picList.get(position), locationX, locationY,
					width, height, position == startPosition);
		}

		@Override
		public void setPrimaryItem(android.view.ViewGroup container, int position, Object object) {
			// Records the page being shown, which onBackPressed reads.
			current = (Fragment) object;
			super.setPrimaryItem(container, position, object);
		}

		public Fragment getCurrent() {
			return current;
		}
	}
}
