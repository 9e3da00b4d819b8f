/*
 * Drives a looping GVConvenientBanner whose pages each show a grid of user avatars and names taken
 * from one BannerUser. init hands that BannerUser to the banner. GridViewHolder collects five
 * image, name and container slots in createView. In UpdateUI it picks a user list by page
 * position, loads avatars through loadUserImageHeader and opens a profile screen when an avatar is
 * tapped. Avatar loading falls back to a sex-based default drawable, chosen as in getHeadResId.
 * The item-click and page-change handlers registered in init have empty bodies, so the stored
 * page-change callback is not invoked by this class.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.GVConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.activity.zixun.ZixunPersonalDetailActivity;
import com.cms.adapter.bean.BannerUser;
import com.cms.adapter.bean.UserItem;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.bean.DongTaiBean;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class CorpShouYeEnterpasieGVBanner {
	private TextForTextToImage textForTextToImage;
	private int[] page_indicatorId;
	GVConvenientBanner convenientBanner;
	private Context mContext;
	/**
	 * Outer-class reference to the ImageLoader singleton, used by loadUserImageHeader;
	 * GridViewHolder keeps its own reference to the same singleton.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CorpShouYeEnterpasieGVBanner(Context context, OnEnterpasieBannerPageChangeListener onEnterpasieBannerPageChangeListener) {
		super();
		this.mContext = context;
		page_indicatorId = new int[] { R.drawable.dot_page_normal, R.drawable.dot_page_selected };
		DongTaiBean bean = new DongTaiBean();

		this.textForTextToImage = new TextForTextToImage(context);
		this.onEnterpasieBannerPageChangeListener = onEnterpasieBannerPageChangeListener;
	}

	private OnEnterpasieBannerPageChangeListener onEnterpasieBannerPageChangeListener;

	public interface OnEnterpasieBannerPageChangeListener {
		public void onEnterpasieBannerPageChange(DongTaiBean ad);
	}

	/**
	 * The whole BannerUser is the page data; GridViewHolder's UpdateUI takes a BannerUser plus the
	 * page position and chooses which of its lists to show.
	 */
	public void init(GVConvenientBanner convenientBanner, BannerUser bannerUser) {
		this.convenientBanner = convenientBanner;
		//自定义你的Holder，实现更多复杂的界面，不一定是图片翻页，其他任何控件翻页亦可。
		convenientBanner.setPages(new CBViewHolderCreator<GridViewHolder>() {
			@Override
			public GridViewHolder createHolder() {
				return new GridViewHolder();
			}
		}, bannerUser);
		convenientBanner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {

			}
		});
		convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Looping plus startTurning(2500) makes the grid pages advance on their own every 2500 ms.
		convenientBanner.setCanLoop(true);
		convenientBanner.startTurning(2500);
	}

	/**
	 * Keeps three parallel lists in which index i of ivs, tvs and rls refers to the same grid
	 * cell; UpdateUI relies on that alignment when it fills cells by user index.
	 */
	class GridViewHolder implements Holder<BannerUser> {
		/**
		 * Only written through setBannerUser; UpdateUI works from its data parameter, not from
		 * this field.
		 */
		BannerUser bannerUser;
		ImageView iv_type;
		/**
		 * Appended to only in createView; UpdateUI reads indices 0 to 4, which are the views added
		 * by the first createView call.
		 */
		List<ImageView> ivs = new ArrayList<ImageView>();
		List<TextView> tvs = new ArrayList<TextView>();
		List<RelativeLayout> rls = new ArrayList<RelativeLayout>();

		public GridViewHolder() {
		}

		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DongTaiBean item = (DongTaiBean) v.getTag(R.layout.view_main_shouye_dongtail);
				int viewId = v.getId();
			}
		};
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build();

		public BannerUser getBannerUser() {
			return bannerUser;
		}

		public void setBannerUser(BannerUser bannerUser) {
			this.bannerUser = bannerUser;
		}

		/**
		 * The slots are looked up in the fixed order iv1..iv5, tv1..tv5 and rl1..rl5, so list
		 * index i matches layout cell i+1.
		 */
		@Override
		public View createView(Context context) {
			//你可以通过布局文件来创建，也可以java代码创建。
			View view = View.inflate(context, R.layout.view_main_corp_shouy_minglu, null);
			// A badge image that UpdateUI swaps to show which of the two user lists the page
			// displays.
			iv_type = (ImageView) view.findViewById(R.id.iv_type);
			ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
			ivs.add(iv1);
			ImageView iv2 = (ImageView) view.findViewById(R.id.iv2);
			ivs.add(iv2);
			ImageView iv3 = (ImageView) view.findViewById(R.id.iv3);
			ivs.add(iv3);
			ImageView iv4 = (ImageView) view.findViewById(R.id.iv4);
			ivs.add(iv4);
			ImageView iv5 = (ImageView) view.findViewById(R.id.iv5);
			ivs.add(iv5);

			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			tvs.add(tv1);
			TextView tv2 = (TextView) view.findViewById(R.id.tv2);
			tvs.add(tv2);
			TextView tv3 = (TextView) view.findViewById(R.id.tv3);
			tvs.add(tv3);
			TextView tv4 = (TextView) view.findViewById(R.id.tv4);
			tvs.add(tv4);
			TextView tv5 = (TextView) view.findViewById(R.id.tv5);
			tvs.add(tv5);

			RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
			rls.add(rl1);
			RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl2);
			rls.add(rl2);
			RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.rl3);
			rls.add(rl3);
			RelativeLayout rl4 = (RelativeLayout) view.findViewById(R.id.rl4);
			rls.add(rl4);
			RelativeLayout rl5 = (RelativeLayout) view.findViewById(R.id.rl5);
			rls.add(rl5);
			return view;
		}

		@Override
		public void UpdateUI(final Context context, final int position, BannerUser data) {
			// Starts empty, so any position other than 0 or 1 reaches the else branch and hides
			// all five cells; position 2, for example, shows an empty grid.
			List<UserItem> users = new ArrayList<UserItem>();
			// Page 0 shows getUserList with the first badge and page 1 shows getUser2List with the
			// second; if either getter returns null, the page also ends in the all-hidden branch.
			if (position == 0) {
				iv_type.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.biaoqian_01));
				users = data.getUserList();
			} else if (position == 1) {
				iv_type.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.biaoqian_02));
				users = data.getUser2List();
			}
			if (users != null && users.size() > 0) {
				// Only five slots exist, so a sixth user makes ivs.get(5) throw
				// IndexOutOfBoundsException. Slots at or beyond users.size() are hidden.
				for (int i = 0; i < users.size(); i++) {
					// Declared final so the listener created below captures it; each avatar gets a
					// new listener bound to its own user.
					final UserItem user = users.get(i);
					loadUserImageHeader(user.getAvatar(), ivs.get(i), users.get(i).getSex());
					tvs.get(i).setText(users.get(i).getRealname());
					// A userid of 0 hides the cell even though its avatar and name were just
					// filled in; any other id makes it visible.
					if (users.get(i).getUserid() != 0) {
						rls.get(i).setVisibility(View.VISIBLE);
					} else {
						rls.get(i).setVisibility(View.GONE);
					}
					ivs.get(i).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// Teachers open ZixunPersonalDetailActivity and everyone else opens
							// CorpPersonalDetailActivity; both receive the user id under the same
							// extra key.
							if (user.isIsteacher()) {
								//老师进入，老师资料页面
								intent.setClass(context, ZixunPersonalDetailActivity.class);
								intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", user.getUserid());
								context.startActivity(intent);
							} else {
								//员工，员工资料页面
								intent.setClass(context, CorpPersonalDetailActivity.class);
								intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", user.getUserid());
								context.startActivity(intent);
							}
						}
					});

				}
				// For example, with 3 users this sets the cells at indices 3 and 4 to GONE;
				// without it, those cells would keep whatever visibility they had before.
				for (int i = users.size(); i < 5; i++) {
					rls.get(i).setVisibility(View.GONE);
				}
			} else {
				for (int i = 0; i < 5; i++) {
					rls.get(i).setVisibility(View.GONE);
				}

			}

		}
	}

	/**
	 * Maps the sex code to a default avatar: 2 gives sex_woman_default, 1 gives sex_man_default,
	 * and any other value, including 0 or negative, gives sex_null.
	 */
	private int getHeadResId(int sex) {
		if (sex == 2) {
			return R.drawable.sex_woman_default;
		} else if (sex == 1) {
			return R.drawable.sex_man_default;
		} else {
			return R.drawable.sex_null;
		}
	}

	/**
	 * Builds fresh options on each call with the sex default as the failure and empty-URI image;
	 * memory and disk caching are not set here, unlike the holders' options.
	 */
	private void loadUserImageHeader(String uri, final ImageView imageView, final int sex) {
		int resid = getHeadResId(sex);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resid)
				.showImageOnFail(resid)
				.considerExifParams(false)
				.build();
		UniversalImageLoader.init(mContext);
		String httpBase = ImageFetcherFectory.getImageHttpBase(mContext);
		// Builds the URL the same way as the banner icons: host base + avatar path + the fixed
		// version query string.
		imageLoader.displayImage(httpBase + uri + "?v=0012003", imageView, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Uses the same drawable that getHeadResId picks for this sex code, so this
				// placeholder matches the one set through showImageOnFail.
				if (sex == 2) {
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_woman_default));
				} else if (sex == 1) {
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_man_default));
				} else {
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_null));
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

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
			String httpBase = ImageFetcherFectory.getImageHttpBase(mContext);
			title_tv.setText(data.getTitle());
			description_tv.setText(textForTextToImage.replace(data.getDescribe()));
			imageLoader.displayImage(httpBase + data.getIcon() + "?v=0012003", animView, options);
			lunbo_left_iv.setOnClickListener(onClickListener);
			lunbo_right_iv.setOnClickListener(onClickListener);
		}
	}
}
