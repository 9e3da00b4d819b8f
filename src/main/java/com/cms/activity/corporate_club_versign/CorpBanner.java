/*
 * The constructor stores the context and ads, and calls ImageFetcherFectory.getImageHttpBase
 * before any address is built from HTTP_BASE. init gives the banner the ad list and a factory for
 * ImageViewHolder. Each holder keeps the ImageView it made in createView, so UpdateUI binds that
 * same view and createView must run first on a holder. Both the image address and the link address
 * are HTTP_BASE plus a value from the ad.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.AdInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Shows the company's ads in a looping ConvenientBanner, one ad a page; a tap opens the ad's
 * page, as YunNanCorpBanner does for its four-ad pages.
 */
public class CorpBanner {
	private Context mContext;
	private List<AdInfo> ads;

	public CorpBanner(Context context, List<AdInfo> ads) {
		mContext = context;
		this.ads = ads;
		ImageFetcherFectory.getImageHttpBase(context);
	}

	public void init(ConvenientBanner convenientBanner) {
		convenientBanner.setPages(new CBViewHolderCreator<ImageViewHolder>() {
			@Override
			public ImageViewHolder createHolder() {
				return new ImageViewHolder();
			}
		}, ads);
		convenientBanner.setCanLoop(true);
		// Pages turn every 3000 ms, and with looping on the last page wraps back to the first.
		convenientBanner.startTurning(3000);
	}

	class ImageViewHolder implements Holder<AdInfo> {
		private ImageView imageView;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Images are cached in memory and on disk and decoded as RGB_565, two bytes a pixel with
		 * no alpha.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, AdInfo data) {
			if (data == null) {
				return;
			}
			// The ad rides on the view's tag, so the listener reads the ad bound to the view at
			// tap time and not a captured variable.
			imageView.setTag(data);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUrl(((AdInfo) v.getTag()).url);
				}
			});
			// For example, pic "a1" loads HTTP_BASE + "a1.png".
			imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + data.pic + ".png", imageView, options);
		}

		private void openUrl(String url) {
			// A null or empty url ignores the tap.
			if (!Util.isNullOrEmpty(url)) {
				try {
					Intent i = new Intent(mContext, ShowWebViewActivity.class);
					i.putExtra("moduleid", 888);
					i.putExtra("title", "广告");
					i.putExtra("url", ImageFetcherFectory.HTTP_BASE + url);
					mContext.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
