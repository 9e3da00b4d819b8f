package com.cms.activity.utils;

import android.content.Context;

import com.cms.activity.R;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets up Universal Image Loader once for the app and gives the avatar display options.
 */
public class UniversalImageLoader {

	/**
	 * Initialises the shared ImageLoader on the first call; later calls do nothing. The app's
	 * server paths (/Attachment/DownloadFile/<id>) are fetched from the server's HTTP address.
	 */
	public static void init(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			final Context app = context.getApplicationContext();
			imageLoader.init(new ImageLoaderConfiguration.Builder(app).imageDownloader(new BaseImageDownloader(app) {
				@Override
				protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
					if (imageUri.startsWith("/")) {
						return getStreamFromNetwork(ImageFetcherFectory.getHttpBase(app) + imageUri, extra);
					}
					return super.getStreamFromOtherSource(imageUri, extra);
				}
			}).build());
		}
	}

	/**
	 * Avatar options: the default avatar of the sex (1 man, 2 woman, else none) while loading, for
	 * an empty address and on failure; cached in memory and on disk.
	 */
	public static DisplayImageOptions getHeaderImageOption(int sex) {
		int defaultAvatar = sex == 2 ? R.drawable.sex_woman_default
				: (sex == 1 ? R.drawable.sex_man_default : R.drawable.sex_null);
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultAvatar)
				.showImageForEmptyUri(defaultAvatar).showImageOnFail(defaultAvatar)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Empties the memory and disk caches.
	 */
	public static void clearCache() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
	}
}
