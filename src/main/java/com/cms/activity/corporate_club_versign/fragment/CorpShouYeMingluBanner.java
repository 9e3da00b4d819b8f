/*
 * Drives a looping ConvenientBanner of DongTaiBean items. The constructor stores the context, the
 * item list and a page-change callback. init binds the pages, the click and page-change handlers
 * and auto-turning, and ImageViewHolder fills the title, description and icon for each page.
 * Tapping a page opens ShowWebViewActivity for that item's news id. Selecting a page passes its
 * item to the callback only when the position lies within the list. The UserItem lists given to
 * setListDist and setListDynamic are stored, but nothing in this class reads them.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.adapter.bean.UserItem;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.bean.DongTaiBean;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

//主界面动态广告Banner
public class CorpShouYeMingluBanner {
	private TextForTextToImage textForTextToImage;
	private int[] page_indicatorId;
	ConvenientBanner convenientBanner;
	private Context mContext;
	/**
	 * Shared by setPages and both handlers, which look items up by page position, so the list
	 * order defines the page order.
	 */
	private List<DongTaiBean> ads;
	/**
	 * Starts as an empty list and is replaced entirely by setListDist, which keeps the caller's
	 * list by reference.
	 */
	List<UserItem> distList = new ArrayList<UserItem>();
	List<UserItem> dynamicList = new ArrayList<UserItem>();

	public CorpShouYeMingluBanner(Context context, List<DongTaiBean> ads, OnEnterpasieBannerPageChangeListener onEnterpasieBannerPageChangeListener) {
		super();
		this.mContext = context;
		page_indicatorId = new int[] { R.drawable.dot_page_normal, R.drawable.dot_page_selected };
		this.ads = ads;
		this.textForTextToImage = new TextForTextToImage(context);
		this.onEnterpasieBannerPageChangeListener = onEnterpasieBannerPageChangeListener;
	}

	/**
	 * Must be non-null, because onPageSelected calls it without checking whenever the position is
	 * in range.
	 */
	private OnEnterpasieBannerPageChangeListener onEnterpasieBannerPageChangeListener;

	public interface OnEnterpasieBannerPageChangeListener {
		public void onEnterpasieBannerPageChange(DongTaiBean ad);
	}

	public void setListDist(ArrayList<UserItem> items) {
		this.distList = items;
	}

	public void setListDynamic(ArrayList<UserItem> items) {
		this.dynamicList = items;
	}

	/**
	 * Call once after construction and before the banner is shown: it keeps the view, binds one
	 * ImageViewHolder per item, registers both handlers, then enables looping and auto-turning.
	 */
	public void init(ConvenientBanner convenientBanner) {
		this.convenientBanner = convenientBanner;
		//自定义你的Holder，实现更多复杂的界面，不一定是图片翻页，其他任何控件翻页亦可。
		convenientBanner.setPages(new CBViewHolderCreator<ImageViewHolder>() {
			@Override
			public ImageViewHolder createHolder() {
				return new ImageViewHolder();
			}
		}, ads);
		convenientBanner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The page position is used as the list index; the constant 135 and the item's
				// news id are passed to ShowWebViewActivity.getInstance.
				DongTaiBean adInfo = ads.get(position);
				ShowWebViewActivity.getInstance(mContext, 135, adInfo.getNewsId());
			}
		});
		convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// With 4 items, positions 0 to 3 notify the callback and any higher position is
				// ignored.
				if (ads != null && ads.size() > position) {
					onEnterpasieBannerPageChangeListener.onEnterpasieBannerPageChange(ads.get(position));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The banner advances automatically every 2500 ms and keeps going past the last item,
		// because looping is enabled.
		convenientBanner.setCanLoop(true);
		convenientBanner.startTurning(2500);
	}

	/**
	 * Finds the arrow, title, description and icon views once in createView and reuses them each
	 * time UpdateUI binds an item.
	 */
	class ImageViewHolder implements Holder<DongTaiBean> {
		private ImageView animView;
		private TextView title_tv;
		private TextView description_tv;
		private ImageView lunbo_left_iv, lunbo_right_iv;

		public ImageViewHolder() {
		}

		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DongTaiBean item = (DongTaiBean) v.getTag(R.layout.view_main_shouye_dongtail);
				int viewId = v.getId();
			}
		};
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Icon options: cache in memory and on disk, apply EXIF orientation, and scale to the
		 * exact target size.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build();

		@Override
		public View createView(Context context) {
			//你可以通过布局文件来创建，也可以java代码创建。
			View view = View.inflate(context, R.layout.view_main_corp_shouye_dongtail, null);

			lunbo_left_iv = (ImageView) view.findViewById(R.id.lunbo_left_iv);
			lunbo_right_iv = (ImageView) view.findViewById(R.id.lunbo_right_iv);
			title_tv = (TextView) view.findViewById(R.id.title_tv);
			description_tv = (TextView) view.findViewById(R.id.description_tv);
			animView = (ImageView) view.findViewById(R.id.animView);
			return view;
		}

		@Override
		public void UpdateUI(Context context, final int position, DongTaiBean data) {
			// For an icon path "b.png" the URL becomes host base + "b.png?v=0012003".
			String httpBase = ImageFetcherFectory.getImageHttpBase(mContext);
			title_tv.setText(data.getTitle());
			description_tv.setText(textForTextToImage.replace(data.getDescribe()));
			imageLoader.displayImage(httpBase + data.getIcon() + "?v=0012003", animView, options);
			lunbo_left_iv.setOnClickListener(onClickListener);
			lunbo_right_iv.setOnClickListener(onClickListener);
		}
	}
}
