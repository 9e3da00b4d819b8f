/*
 * Feeds a ListView from one flat list that interleaves group headers and section rows. Each
 * CorpNeedGroupImpl gets a title-only layout, and every other element is cast to
 * CorpNeedSectionImpl and gets the fuller row layout. getItemViewType decides the kind for each
 * position, and getView uses it both when inflating and when binding, so the tag on a recycled
 * view matches the holder type it is cast to. The list and the keyword are set from outside
 * through setList, clear and setKeyword, and none of these refreshes the view, so the caller has
 * to call notifyDataSetChanged afterwards.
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
import com.cms.db.model.CorpNeedGroupImpl;
import com.cms.db.model.CorpNeedSectionImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CorpNeedAdapter extends BaseAdapter {
	/**
	 * Holds headers and rows in display order. After the second constructor or setList this is the
	 * caller's own list object, so changes made to it outside show up here.
	 */
	private List<Object> moduleList = new ArrayList<Object>();
	/**
	 * When non-empty, section titles are passed through ChatSearchResultAdapter.changeTextBgColor
	 * with this text; null or empty shows the plain title.
	 */
	private String keyword;

	private final Context context;
	private final ImageFetcher imageFetcher;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private final Drawable defaultDrawable;

	/**
	 * View-type ids must lie in the range 0 to getViewTypeCount() minus 1, which is why they are 0
	 * and 1.
	 */
	private final int TYPE_FORMGROUP = 0;
	private final int TYPE_FORM = 1;

	public CorpNeedAdapter(FragmentActivity context) {
		this.context = context;
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultDrawable = context.getResources().getDrawable(
				R.drawable.sex_man_default);

		imageLoader = ImageLoader.getInstance();
		// Empty or failing URLs fall back to common_defalt_bg, and loaded images are cached both
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	public CorpNeedAdapter(FragmentActivity context, List<Object> moduleList) {
		this.context = context;
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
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

	/**
	 * Empties the current list in place, which also empties the caller's list when one was passed
	 * in.
	 */
	public void clear() {
		moduleList.clear();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		// A null list, reachable through setList(null), reports zero rows instead of throwing.
		return moduleList == null ? 0 : moduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return moduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id shifts whenever rows are inserted or removed
		// before it.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Object info = moduleList.get(position);
		// Any element that is not a group counts as a section, and getView casts it, so an element
		// of another type throws ClassCastException.
		return info instanceof CorpNeedGroupImpl ? TYPE_FORMGROUP : TYPE_FORM;
	}

	@Override
	public int getViewTypeCount() {
		// With two types, the ListView hands back only a convertView of the same type, so the
		// holder casts below line up.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object info = moduleList.get(position);
		if (convertView == null) {
			if (getItemViewType(position) == TYPE_FORMGROUP) {
				convertView = View.inflate(context,
						R.layout.forum_item_corpneed_classify, null);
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

		// The holder is read back from the tag for both new and recycled views, so binding runs
		// the same way in either case.
		Object holder = convertView.getTag();
		if (getItemViewType(position) == TYPE_FORMGROUP) {
			ViewHolderGroup viewGroup = (ViewHolderGroup) holder;
			String title = ((CorpNeedGroupImpl) info).getGroupName();
			viewGroup.tvTitle.setText(title);
		} else {
			ViewHolderForum viewGroup = (ViewHolderForum) holder;
			CorpNeedSectionImpl forumSimple = (CorpNeedSectionImpl) info;

			CharSequence ntitle;
			if (!Util.isNullOrEmpty(keyword)) {
				ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword,
						forumSimple.getForumName());
			} else {
				ntitle = forumSimple.getForumName();
			}
			viewGroup.tvTitle.setText(ntitle);

			viewGroup.tvThemeNum.setText("需求信息:" + forumSimple.getAllThreadNum());
			viewGroup.tvRepliesNum.setText("  留言:" + forumSimple.getAllPostNum());
			viewGroup.moderator_user_tv.setText(forumSimple
					.getForumModeratorNames());
			viewGroup.tvTime.setText(forumSimple.getUpdateTime());

			if (!Util.isNullOrEmpty(forumSimple.getForumPic())) {
				// The picture name is appended to ImageFetcherFectory.HTTP_BASE to form the URL
				// that is loaded.
				imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE
						+ forumSimple.getForumPic(), viewGroup.photo_iv,
						options);
			} else {
				// Cancels any load still pending on this recycled ImageView, so an image from a
				// previous row cannot arrive after the default is set.
				imageLoader.cancelDisplayTask(viewGroup.photo_iv);
				viewGroup.photo_iv.setImageDrawable(defaultDrawable);
			}

		}

		return convertView;
	}

	/**
	 * Replaces the reference only, without copying the list or refreshing the view.
	 */
	public void setList(List<Object> moduleList) {
		this.moduleList = moduleList;
	}

	/**
	 * Base holder with the title view that both row layouts share.
	 */
	class ViewHolder {
		public TextView tvTitle;
	}

	class ViewHolderGroup extends ViewHolder {
	}

	public class ViewHolderForum extends ViewHolder {
		public ImageView photo_iv;
		public TextView tvThemeNum;
		public TextView tvRepliesNum;
		public TextView moderator_user_tv;
		public TextView tvTime;
	}
}
