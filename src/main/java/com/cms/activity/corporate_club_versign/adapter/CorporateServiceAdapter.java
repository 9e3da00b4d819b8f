/*
 * Backs a list that mixes group header rows and section rows held in one List<Object>, where each
 * element's runtime class picks its row type. getItemViewType treats a CorporateServiceGroupImpl
 * as a header and anything else as a section. getView inflates and tags the matching holder only
 * for a new row, then fills it from the element. A non-empty keyword set through setKeyword
 * changes how section names are rendered. setList and clear change the backing list but do not
 * notify the list view, so the caller must trigger a refresh afterwards.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.CorporateServiceGroupImpl;
import com.cms.db.model.CorporateServiceSectionImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CorporateServiceAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Elements are expected to be CorporateServiceGroupImpl or CorporateServiceSectionImpl; any
	 * other type is classed as a section and fails the cast in getView.
	 */
	private List<Object> moduleList = new ArrayList<Object>();
	/**
	 * The two type values, 0 and 1, must stay below getViewTypeCount(), because ListView uses them
	 * as indexes into its recycle pools.
	 */
	private final int TYPE_FORMGROUP = 0;
	private final int TYPE_FORM = TYPE_FORMGROUP + 1;
	private final ImageFetcher imageFetcher;
	private String keyword;
	private final Drawable defaultDrawable;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Leaves moduleList as its empty ArrayList, so clear and getCount work before setList is ever
	 * called.
	 */
	public CorporateServiceAdapter(FragmentActivity context) {
		this.context = context;

		imageFetcher = ImageFetcherFectory
				.getHttpImageFetcher(context);

		defaultDrawable = context.getResources().getDrawable(
				R.drawable.sex_man_default);

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

	}

	/**
	 * The given list is kept by reference, not copied. A null list makes getCount return 0, but
	 * clear would then throw.
	 */
	public CorporateServiceAdapter(FragmentActivity context,
			List<Object> moduleList) {
		this.context = context;

		imageFetcher = ImageFetcherFectory
				.getHttpImageFetcher(context);

		defaultDrawable = context.getResources().getDrawable(
				R.drawable.sex_man_default);

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

		this.moduleList = moduleList;
	}

	public void clear() {
		this.moduleList.clear();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return moduleList == null ? 0 : moduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return moduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A CorporateServiceGroupImpl at this position yields TYPE_FORMGROUP (0); a
		// CorporateServiceSectionImpl yields TYPE_FORM (1).
		Object info = moduleList.get(position);
		return info instanceof CorporateServiceGroupImpl ? TYPE_FORMGROUP
				: TYPE_FORM;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object info = moduleList.get(position);
		// ListView only hands back a recycled view of the same item type, so the holder tagged
		// here always matches the cast made below for that type.
		if (convertView == null) {
			if (getItemViewType(position) == TYPE_FORMGROUP) {
				convertView = View.inflate(context,
						R.layout.forum_item_classify, null);
				ViewHolderGroup viewGroup = new ViewHolderGroup();
				viewGroup.tvTitle = (TextView) convertView
						.findViewById(R.id.forumTitle);
				convertView.setTag(viewGroup);
			} else {
				convertView = View.inflate(context,
						R.layout.corporateservice_item_plate, null);
				ViewHolderForum viewForum = new ViewHolderForum();
				viewForum.tvTitle = (TextView) convertView
						.findViewById(R.id.forumTitle);
				viewForum.photo_iv = (ImageView) convertView
						.findViewById(R.id.photo_iv);
				viewForum.tvThemeNum = (TextView) convertView
						.findViewById(R.id.tvThemeNum);
				viewForum.tvRepliesNum = (TextView) convertView
						.findViewById(R.id.tvRepliesNum);
				viewForum.moderator_user_tv = (TextView) convertView
						.findViewById(R.id.moderator_user_tv);
				viewForum.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				convertView.setTag(viewForum);

			}
		}
		Object holder = convertView.getTag();

		if (getItemViewType(position) == TYPE_FORMGROUP) {

			ViewHolderGroup viewGroup = (ViewHolderGroup) holder;
			String title = ((CorporateServiceGroupImpl) info).getGroupName();
			viewGroup.tvTitle.setText(title);
		} else {
			ViewHolderForum viewGroup = (ViewHolderForum) holder;

			CorporateServiceSectionImpl forumSimple = (CorporateServiceSectionImpl) info;
			CharSequence ntitle;
			// With a non-empty keyword, the name goes through
			// ChatSearchResultAdapter.changeTextBgColor; otherwise the plain name is shown.
			if (!Util.isNullOrEmpty(keyword)) {
				ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword,
						forumSimple.getForumName());
			} else
				ntitle = forumSimple.getForumName();
			viewGroup.tvTitle.setText(ntitle);
			viewGroup.tvThemeNum.setText("产品或服务:" + forumSimple.getAllThreadNum());
			viewGroup.tvRepliesNum.setText("  留言:" + forumSimple.getAllPostNum());

			viewGroup.moderator_user_tv.setText(forumSimple
					.getForumModeratorNames());
			viewGroup.tvTime.setText(forumSimple.getUpdateTime());

			// The picture path is appended to HTTP_BASE; for example, a getForumPic of "x.png"
			// loads HTTP_BASE + "x.png", with common_defalt_bg used on failure.
			if (!Util.isNullOrEmpty(forumSimple.getForumPic())) {
				imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + forumSimple.getForumPic(),
						viewGroup.photo_iv, options);

			} else {
				// Cancelling first stops an image load started while this recycled view showed
				// another row from overwriting the default drawable later.
				imageLoader.cancelDisplayTask(viewGroup.photo_iv);
				viewGroup.photo_iv.setImageDrawable(defaultDrawable);
			}
		}
		return convertView;
	}

	public void setList(List<Object> moduleList) {
		this.moduleList = moduleList;
	}

	/**
	 * Shared base so both holders expose tvTitle; header rows need nothing more.
	 */
	class ViewHolder {
		public TextView tvTitle;
	}

	class ViewHolderGroup extends ViewHolder {
	}

	public class ViewHolderForum extends ViewHolder {

		public TextView tvThemeNum;
		public TextView tvRepliesNum;
		public TextView moderator_user_tv;
		public TextView tvTime;
		public ImageView photo_iv;
	}
}
