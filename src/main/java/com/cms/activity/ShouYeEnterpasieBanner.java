/*
 * Fills a ConvenientBanner with one page per DongTaiBean, each page built by ImageViewHolder from
 * a title, a description and a cover image. Tapping a page or one of its cover images opens
 * ShowWebViewActivity for that item's news id, and each page selection passes the selected bean to
 * the supplied listener. Callers construct it with the data and listener, then call init with the
 * banner view, which sets up paging, looping and a 2500 ms auto-turn.
 */
package com.cms.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.fragment.CorpShouYeEnterpasieBanner;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.bean.DongTaiBean;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ShouYeEnterpasieBanner {
	
	private Context mContext ;
	private TextForTextToImage textForTextToImage;
	private List<DongTaiBean> ads;
	ConvenientBanner convenientBanner;
	private int[] page_indicatorId;
	
	/**
	 * Receives the bean of each newly selected page; it is called without a null check, so it must
	 * be non-null whenever pages change.
	 */
	private CorpShouYeEnterpasieBanner.OnEnterpasieBannerPageChangeListener onEnterpasieBannerPageChangeListener;
	public ShouYeEnterpasieBanner(Context context,List<DongTaiBean> ads, CorpShouYeEnterpasieBanner.OnEnterpasieBannerPageChangeListener onEnterpasieBannerPageChangeListener) {
		this.mContext = context;
		page_indicatorId = new int[] { R.drawable.dot_page_normal,  R.drawable.dot_page_selected };
		this.ads = ads;
		this.textForTextToImage =new TextForTextToImage(context);
		this.onEnterpasieBannerPageChangeListener = onEnterpasieBannerPageChangeListener;
	}
	
	public void init(ConvenientBanner convenientBanner ){
		this.convenientBanner  = convenientBanner;
		// Page count and order come straight from ads, so the positions passed to the listeners
		// below index this same list.
		convenientBanner.setPages(new CBViewHolderCreator<ImageViewHolder>() {
	        @Override
	        public ImageViewHolder createHolder() {
	            return new ImageViewHolder();
	        }
	    }, ads);
		convenientBanner.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				DongTaiBean dongTai = ads.get(position);
				ShowWebViewActivity.getInstance(mContext, 135, dongTai.getNewsId());
			}
		});
		convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Ignores indices outside ads instead of throwing.
				if(ads != null && ads.size() > index){
					onEnterpasieBannerPageChangeListener.onEnterpasieBannerPageChange(ads.get(index));
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// Looping and manual swiping are enabled only for more than one item; a single item
		// neither loops nor swipes.
		if(ads != null && ads.size() > 1){
			convenientBanner.setCanLoop(true);
			convenientBanner.setManualPageable(true);
		}else{
			convenientBanner.setCanLoop(false);
			convenientBanner.setManualPageable(false);
		}
		// Auto-turning starts in either case, every 2500 ms.
		convenientBanner.startTurning(2500);
	}
	
	/**
	 * createView must run before UpdateUI, since UpdateUI writes into the views that createView
	 * looks up and stores in these fields.
	 */
	class ImageViewHolder implements Holder<DongTaiBean>{
		private ImageView lunbo_left_iv;	//左侧封面
		private ImageView lunbo_right_iv;		//右侧封面
		private TextView title_tv;
		private TextView description_tv;
		
		private ImageView animView;		//封面上的图片
		/**
		 * Shared by both cover images; the bean arrives through the view tag keyed by the layout
		 * id, which UpdateUI sets.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DongTaiBean dongtail = (DongTaiBean) v.getTag(R.layout.view_main_shouye_dongtail);
				int id = v.getId();
				if(id == R.id.lunbo_left_iv || id == R.id.lunbo_right_iv){
					ShowWebViewActivity.getInstance(mContext, 135, dongtail.getNewsId());
				}
				else if(id == R.id.gengduo_tv){
					// This branch opens the same screen with -1 in place of a news id.
					ShowWebViewActivity.getInstance(mContext, 135, -1);
				}
				
			}
		};
		
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Images are cached in memory and on disk, follow EXIF orientation and are decoded at
		 * exactly the target view size.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
		public ImageViewHolder() {
		}
		
		@Override
		public View createView(Context context) {
			View view = View.inflate(context, R.layout.view_main_shouye_dongtail, null);
			lunbo_left_iv = (ImageView) view.findViewById(R.id.lunbo_left_iv);
			lunbo_right_iv = (ImageView) view.findViewById(R.id.lunbo_right_iv);
			title_tv = (TextView) view.findViewById(R.id.title_tv);
			description_tv = (TextView) view.findViewById(R.id.description_tv);
			animView= (ImageView) view.findViewById(R.id.animView);

			return view;
		}

		@Override
		public void UpdateUI(Context context, int position, DongTaiBean data) {
			title_tv.setText(data.getTitle());
			description_tv.setText(textForTextToImage.replace(data.getDescribe()));

			// Items without an icon fall back to a fixed default image path; both URLs start with
			// the image base and end with the same version query.
			if(TextUtils.isEmpty(data.getIcon())){
				imageLoader.displayImage(ImageFetcherFectory
						.getImageHttpBase(mContext)
						+ "/themes/3/images/space/noicon.png"+"?v="+"0012003",
						animView, options);
			}else{
				imageLoader.displayImage(ImageFetcherFectory
						.getImageHttpBase(mContext)
						+ data.getIcon()+"?v="+"0012003",
						animView, options);
			}
			// Re-tagged on each call, so a click always reports the bean bound most recently to
			// this holder.
			lunbo_left_iv.setTag(R.layout.view_main_shouye_dongtail, data);
			lunbo_right_iv.setTag(R.layout.view_main_shouye_dongtail, data);
			lunbo_left_iv.setOnClickListener(onClickListener);
			lunbo_right_iv.setOnClickListener(onClickListener);
		}
	};
	
}
