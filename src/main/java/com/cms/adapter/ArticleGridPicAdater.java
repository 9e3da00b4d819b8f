/*
 * Shows a grid of media thumbnails from URL strings, each cell sized to a quarter of the first
 * value from Util.getWindowSize. Any string that contains "mp4" is treated as a video: it gets the
 * video placeholder and the ivVideo overlay. Every other string is loaded as an image. The base
 * class calls getView(int) to build cells and fillView to bind them, and addData appends further
 * URLs to the shared mList.
 */
package com.cms.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

import java.util.ArrayList;

public class ArticleGridPicAdater extends BaseAdapter<String, ArticleGridPicAdater.ImageHolder> {

	private final ImageFetcher imageFetcher;
	private final Activity mContext;
	/**
	 * Request size for every thumbnail; the cell's display height comes separately from the height
	 * field.
	 */
	private final int PICWIDTH;
	private final Drawable defaultImageDrawable;
	private Drawable defaultVideoDrawable;
	private int height;

	public ArticleGridPicAdater(FragmentActivity context, int height) {
		super(context);
		this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		this.defaultImageDrawable = context.getResources().getDrawable(R.drawable.common_defalt_bg);
		this.defaultVideoDrawable = context.getResources().getDrawable(R.drawable.default_video);
		this.mContext = context;

		// With a first value of 1080, thumbnails are requested at 270 by 270.
		PICWIDTH = Util.getWindowSize(context)[0] / 4;
		this.height = height;
	}

	public void addData(ArrayList<String> data){
		// A null list is ignored, so callers can pass a missing result directly.
		if(data != null){
			mList.addAll(data);
		}
	}
	
	@Override
	protected View getView(int position) {
		View view = View.inflate(mContext, R.layout.listview_articlegrid_pic_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		ImageHolder holder = new ImageHolder();
		holder.iv = imageView;
		holder.ivVideo = (ImageView) view.findViewById(R.id.ivVideo);
		holder.tvLoading = (TextView) view.findViewById(R.id.tvLoading);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ImageHolder holder, String info, int position) {
		ImageFetcher.ImageFetcherParam data;
		// Both overlays are reset to GONE first because cells are reused; only the video branch
		// turns ivVideo back on.
		holder.ivVideo.setVisibility(View.GONE);
		holder.tvLoading.setVisibility(View.GONE);
		// The match is a plain substring test, so "mp4" anywhere in the string, not only as the
		// extension, selects the video branch.
		if(info.indexOf("mp4") != -1){
			holder.iv.setImageResource(R.drawable.default_video);
			holder.ivVideo.setVisibility(View.VISIBLE);
			data = new ImageFetcher.ImageFetcherParam(PICWIDTH, PICWIDTH, info, ImageFetcherFectory.HTTP_BASE, false);
			if (holder != null) {
				imageFetcher.loadImage(data, holder.iv, defaultVideoDrawable);
			}
		} else {
			data = new ImageFetcher.ImageFetcherParam(PICWIDTH, PICWIDTH, info, ImageFetcherFectory.HTTP_BASE, false);
			holder.iv.setImageResource(R.drawable.common_defalt_bg);
			if (holder != null) {
				imageFetcher.loadImage(data, holder.iv, defaultImageDrawable);
			}
		}
		// Each cell's image height is set to the value given to the constructor, while its width
		// follows the layout.
		ViewGroup.LayoutParams layoutParams = holder.iv.getLayoutParams();
		layoutParams.height = height;
	}

	public class ImageHolder {
		public ImageView ivVideo;
		public ImageView iv;
		public TextView tvLoading;
	}

}
