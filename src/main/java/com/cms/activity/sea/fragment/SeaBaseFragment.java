/*
 * Base for these fragments: it gets the shared ImageLoader in onCreate and offers helpers that
 * load an image from a path appended to ImageFetcherFectory.HTTP_BASE. Loads are cached in memory
 * and on disk, with a fallback drawable for an empty uri or a failed load. The helpers rely on
 * onCreate having run, since imageLoader stays null until then.
 */
package com.cms.activity.sea.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SeaBaseFragment extends Fragment{
	
	
	protected ImageLoader imageLoader;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 图片加载
		imageLoader = ImageLoader.getInstance();
	}
	
	protected int getHeadResId(int sex) {
		// Maps 2 to the woman default, 1 to the man default and any other value to sex_null.
		return sex == 2 ? R.drawable.sex_woman_default
				: ((sex == 1) ? R.drawable.sex_man_default
						: R.drawable.sex_null);
	}
	
	protected void loadUserImageHeader(String uri, ImageView imageView,
									   int sex) {
		// The same sex-based placeholder covers both an empty uri and a failed load;
		// UniversalImageLoader.init is called before every display.
		int resid = getHeadResId(sex);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resid).showImageOnFail(resid)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		UniversalImageLoader.init(getActivity());
		imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + uri,
				imageView, options);
	}
	
	protected void loadImage(String uri, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.msg_item_image)
				.showImageOnFail(R.drawable.msg_item_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		UniversalImageLoader.init(getActivity());
		imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + uri,
				imageView, options);
	}

	
	
}
