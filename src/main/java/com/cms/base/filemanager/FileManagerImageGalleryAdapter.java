/*
 * Supplies a ViewPager with one zoomable PhotoView per image path. Each page is built on demand
 * and decoded from disk on the calling thread, at a reduced size chosen from the given width. The
 * page is removed when the pager destroys it, and the view itself serves as the page key.
 */
package com.cms.base.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览的每一页：一张可缩放的本地图片，按屏幕宽度缩小解码
 */
public class FileManagerImageGalleryAdapter extends PagerAdapter {

	private final Context context;
	private final ArrayList<String> imagePaths;
	private final int width;

	public FileManagerImageGalleryAdapter(Context context, ArrayList<String> imagePaths, int width) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.width = width;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(context);
		photoView.setImageBitmap(decode(imagePaths.get(position)));
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Returning the view as the page object is what lets isViewFromObject compare by identity.
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Halves the resolution while the result would still be at least width pixels wide. A 4000
		// px image with width 1080 stops at sample size 2 (2000 px), because the next step would
		// give 1000; a width of 0 or less keeps full size.
		while (width > 0 && options.outWidth / (sampleSize * 2) >= width) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
