/*
 * Drives a two-type list of CorporateEnterrpiseInfo entries, where each item's own viewType field
 * picks either a company row or a tip row. getView inflates the layout for that type and records
 * its widgets in an ItemHolder tag. fillView fills only company rows: it highlights the search
 * keyword in the name and shows a logo through Universal Image Loader with shared display options.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.CorporateEnterrpiseInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingApplyCompanyAdapter extends BaseAdapter<CorporateEnterrpiseInfo, SettingApplyCompanyAdapter.ItemHolder> {
	/**
	 * Both view-type constants must stay inside 0..getViewTypeCount()-1, as Android list views
	 * require. They are compared against CorporateEnterrpiseInfo.viewType.
	 */
	public static final int ITEM_TIP = 1;
	public static final int ITEM_NORMAL = 0;
	private boolean isSelfCompanyList = true;
	private String keyword;
	private OnEnterButtonClickListener onEnterButtonClickListener;
	private OnStateButtonClickListener onStateButtonClickListener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * These options are shared by every logo load. enter_company_blue appears for an empty URI or
	 * a failed download, images go to the memory cache, and EXIF orientation is honoured when
	 * decoding.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.enter_company_blue)
			.showImageOnFail(R.drawable.enter_company_blue)
			.cacheInMemory(true)
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			.build(); // 创建配置过的DisplayImageOption对象

	public SettingApplyCompanyAdapter(Context context) {
		super(context);
	}

	public void setSelfCompanyList(boolean isSelfCompanyList) {
		this.isSelfCompanyList = isSelfCompanyList;
	}

	public void setOnEnterButtonClickListener(OnEnterButtonClickListener onEnterButtonClickListener) {
		this.onEnterButtonClickListener = onEnterButtonClickListener;
	}

	public void setOnStateButtonClickListener(OnStateButtonClickListener onStateButtonClickListener) {
		this.onStateButtonClickListener = onStateButtonClickListener;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	protected View getView(int postion) {

		ItemHolder itemHolder = new ItemHolder();

		View view = null;
		// The type comes from the item at this position. Each item's viewType must be ITEM_NORMAL
		// or ITEM_TIP for view to be non-null when it is tagged below.
		switch (getItemViewType(postion)) {
		case ITEM_NORMAL:
			view = mInflater.inflate(R.layout.fragment_corporatesetting_company_top_item, null);
			itemHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
			itemHolder.ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
			itemHolder.company_iv = (ImageView) view.findViewById(R.id.company_iv);
			itemHolder.simply_name_tv = (TextView) view.findViewById(R.id.simply_name_tv);
			itemHolder.org_code_tv = (TextView) view.findViewById(R.id.org_code_tv);
			itemHolder.ivMsgCount = (TextView) view.findViewById(R.id.ivMsgCount);
			itemHolder.enter_tv = (Button) view.findViewById(R.id.enter_tv);
			break;
		case ITEM_TIP:
			view = mInflater.inflate(R.layout.fragement_corporate_applycomanytip_item, null);
			itemHolder.search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
			itemHolder.searchTv = (TextView) view.findViewById(R.id.searchTv);
			break;
		default:
			break;
		}

		itemHolder.rootView = view;
		view.setTag(itemHolder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder itemHolder, final CorporateEnterrpiseInfo item, final int position) {
		
		
		String content = null;
		// Tip rows keep their inflated content; only normal rows read the item's name and logo.
		if (getItemViewType(position) != ITEM_TIP) {
			content = item.enterprisename;
			CharSequence fmtContents = content;
			// With a non-empty keyword, the name goes through
			// ChatSearchResultAdapter.changeTextBgColor and the returned CharSequence is shown.
			// Otherwise the plain name is used.
			if (!Util.isNullOrEmpty(keyword)) {
				fmtContents = ChatSearchResultAdapter.changeTextBgColor(keyword, content);
			}
			itemHolder.name_tv.setText(fmtContents);
			// The default image is set first, so the row shows something until the branch below
			// replaces it.
			itemHolder.company_iv.setImageResource(R.drawable.enter_company_default);
			// A logo equal to the literal path /images/logo/banner.png uses the bundled blue
			// drawable and is not downloaded. Any other value is appended straight to HTTP_BASE,
			// so a logo of a/b.png loads HTTP_BASE followed by a/b.png.
			if ("/images/logo/banner.png".equals(item.logo)) {
				itemHolder.company_iv.setImageResource(R.drawable.enter_company_blue);
			} else {
				String url = ImageFetcherFectory.HTTP_BASE + item.logo;
				imageLoader.displayImage(url, itemHolder.company_iv, options);
			}
		}
	}

	class ItemHolder {
		public View rootView;
		public TextView name_tv;
		public ImageView ivCheck;
		public TextView simply_name_tv;
		public TextView org_code_tv;
		public ImageView company_iv;
		public TextView ivMsgCount;
		public Button enter_tv;
		public RelativeLayout search_rl;
		public TextView searchTv;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Reads viewType straight from the item, so position must be a valid index into the
		// adapter's data.
		CorporateEnterrpiseInfo item = getItem(position);
		return item.viewType;

	}

	public interface OnStateButtonClickListener {
		void onClick(int position, GetCompanyInfo getCompanyInfo);
	}

	public interface OnEnterButtonClickListener {
		void onIvClick(int position, GetCompanyInfo getCompanyInfo);
	}

}
