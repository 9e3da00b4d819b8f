/*
 * Binds company entries to rows whose layout depends on the row's place in the list: first, last,
 * the only row, or in between. getItemViewType picks that layout, getView inflates it with an
 * ItemHolder as tag, and fillView writes name with status prefix, message count, short name and
 * number, admin icon, highlight and logo. The highlighted row is set through setCheckedItem, which
 * stores a root id compared with each company's getRootid() and does not redraw by itself.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SelectCompanyAdapter extends
		BaseAdapter<GetCompanyInfo, SelectCompanyAdapter.ItemHolder> {
	private final static int ITEM_TOP = 0;
	private final static int ITEM_BOTTOM = 1;
	private final static int ITEM_TOP_BOTTOM = 2;
	private final static int ITEM_NORMAL = 3;

	private final ImageFetcher mImageFetcher;

	/**
	 * Holds a root id rather than a list position; -1 highlights nothing unless some company has
	 * root id -1.
	 */
	private int checkedItem = -1;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	public SelectCompanyAdapter(Context context) {
		super(context);
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		imageLoader = ImageLoader.getInstance();
		// Logos show the default company drawable for an empty URI or a failed load, and are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.enter_company_default)
				.showImageOnFail(R.drawable.enter_company_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	public void setCheckedItem(int checkedItem) {
		this.checkedItem = checkedItem;
	}

	@Override
	protected View getView(int position) {
		// getItemViewType returns only the four constants, so one case always inflates a layout;
		// all four layouts must contain the ids looked up below.
		ItemHolder itemHolder = new ItemHolder();

		View view = null;
		switch (getItemViewType(position)) {
		case ITEM_TOP:
			view = mInflater.inflate(R.layout.activity_select_company_top_item,
					null);
			break;
		case ITEM_BOTTOM:
			view = mInflater.inflate(
					R.layout.activity_select_company_bottom_item, null);
			break;
		case ITEM_TOP_BOTTOM:
			view = mInflater.inflate(
					R.layout.activity_select_company_top_bottom_item, null);
			break;
		case ITEM_NORMAL:
			view = mInflater.inflate(R.layout.activity_select_company_item,
					null);
			break;
		default:
			break;
		}
		itemHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
		itemHolder.ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
		itemHolder.company_iv = (ImageView) view.findViewById(R.id.company_iv);
		itemHolder.simply_name_tv = (TextView) view
				.findViewById(R.id.simply_name_tv);
		itemHolder.org_code_tv = (TextView) view.findViewById(R.id.org_code_tv);
		itemHolder.ivMsgCount = (TextView) view.findViewById(R.id.ivMsgCount);
		view.setTag(itemHolder);

		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, GetCompanyInfo info, int position) {
		String content = info.getCompanyname();
		Drawable manager = mContext.getResources().getDrawable(
				R.drawable.company_admin);
		Drawable managerHolder = mContext.getResources().getDrawable(
				R.drawable.company_admin_holder);
		// An expired company (getExpiredtime() 1) gets the expired prefix and no count; otherwise
		// an inactive one gets the pending prefix, and a nonzero count is shown capped, so 150
		// reads "99+" while 42 reads "42".
		if (info.getExpiredtime() == 1) {
			holder.ivMsgCount.setVisibility(View.GONE);
			holder.name_tv.setText("(授权已过期)" + content);
		} else {
			if (1 == info.getActive()) {
				holder.name_tv.setText(content);
			} else {
				holder.name_tv.setText("(待审核)" + content);
			}
			if (info.msgCount != 0) {
				holder.ivMsgCount.setVisibility(View.VISIBLE);
				if (info.msgCount > 99) {
					holder.ivMsgCount.setText("99+");
				} else
					holder.ivMsgCount.setText(info.msgCount + "");
			} else {
				holder.ivMsgCount.setVisibility(View.GONE);
			}
		}

		holder.simply_name_tv.setText("简称:" + info.getSmallname() + ",组织号:"
				+ info.getCompanyno());
		// The right-hand icon marks whether the company's admin id equals the logged-in user's id.
		if (info.getAdmin() == XmppManager.getInstance().getUserId()) {
			holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					manager, null);
		} else {
			holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					managerHolder, null);
		}
		RelativeLayout parent = (RelativeLayout) holder.name_tv.getParent();
		// The checked company gets the fixed text color and gray background; others start white,
		// and active non-expired ones replace it with the clickable selector.
		if (checkedItem == info.getRootid()) {
			holder.name_tv.setTextColor(Color.parseColor("#0A80BE"));
			parent.setBackgroundColor(mContext.getResources().getColor(R.color.abc_text_gray_color3));
		} else {
			parent.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			if (info.getExpiredtime() == 1) {
				holder.name_tv.setTextColor(mContext.getResources().getColor(
						R.color.abc_text_black_color5));
			} else if (1 == info.getActive()) {
				holder.name_tv.setTextColor(mContext.getResources().getColor(
						R.color.abc_text_black_color2));
				parent.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
			} else {
				holder.name_tv.setTextColor(mContext.getResources().getColor(
						R.color.abc_text_black_color5));
			}
		}
		// A banner equal to this fixed path shows a local drawable, blue for active non-expired
		// companies; any other path is loaded from HTTP_BASE plus the path, with the default
		// drawable shown until it arrives.
		if ("/images/logo/banner.png".equals(info.getBannerimg())) {
			holder.company_iv.setImageResource(R.drawable.enter_company_default);
			if (info.getExpiredtime() != 1) {
				if (1 == info.getActive()) {
					holder.company_iv.setImageResource(R.drawable.enter_company_blue);
				}
			}
		} else {
			holder.company_iv.setImageResource(R.drawable.enter_company_default);
			String url = ImageFetcherFectory.HTTP_BASE + info.getBannerimg();
			imageLoader.displayImage(url, holder.company_iv, options);
		}

	}

	/**
	 * Return the number of types of Views that will be created by getView.
	 * 
	 * @return The number of types of Views that will be created by this
	 *         adapter.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Returns greater than or equal to zero.
	 */
	@Override
	public int getItemViewType(int position) {
		// With 3 companies, positions 0, 1 and 2 get TOP, NORMAL and BOTTOM; a single company gets
		// TOP_BOTTOM.
		int type;
		if (mList.size() == 1) {
			type = ITEM_TOP_BOTTOM;
		} else {
			if (position == 0)
				type = ITEM_TOP;
			else if (position == mList.size() - 1)
				type = ITEM_BOTTOM;
			else
				type = ITEM_NORMAL;
		}
		return type;
	}

	class ItemHolder {
		ImageView company_iv;
		TextView name_tv;
		TextView simply_name_tv;
		TextView org_code_tv;
		TextView ivMsgCount;
		ImageView ivCheck;
	}
}
