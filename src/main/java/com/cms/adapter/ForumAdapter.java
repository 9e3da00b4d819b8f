/*
 * Lists forum groups and forum sections in one ListView, using two row layouts chosen by the class
 * of each element. ForumGroupImpl entries become title-only rows. Every other entry is cast to
 * ForumSectionImpl and shown with counts, moderators, update time and a picture loaded through
 * Universal Image Loader. A non-empty keyword highlights matches in section names.
 */
package com.cms.adapter;

import android.content.Context;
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
import com.cms.db.model.ForumGroupImpl;
import com.cms.db.model.ForumSectionImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ForumAdapter extends android.widget.BaseAdapter  {

	private String keyword;
	private final Context context;
	private final ImageFetcher imageFetcher;
	/**
	 * Shown for sections that have no picture path.
	 */
	private final Drawable defaultDrawable;
	/**
	 * Holds group and section objects mixed. The list constructor and setList adopt the caller's
	 * list itself, so clear() empties that same list.
	 */
	private List<Object> moduleList = new ArrayList<Object>();
	private final int TYPE_FORMGROUP = 0;
	/**
	 * View type ids must lie in 0..getViewTypeCount()-1; these are 0 and 1, matching the count of
	 * 2.
	 */
	private final int TYPE_FORM = TYPE_FORMGROUP + 1;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ForumAdapter(FragmentActivity context) {
		this.context = context;
		this.imageFetcher = ImageFetcherFectory
				.getHttpImageFetcher(context);
		defaultDrawable = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		imageLoader = ImageLoader.getInstance();
		// Empty or failed picture URLs show a common default background, and loaded pictures are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

	}

	public ForumAdapter(FragmentActivity context, List<Object> moduleList) {
		this(context);
		this.moduleList = moduleList;
	}
	
	/**
	 * Does not notify the list; callers refresh it themselves.
	 */
	public void clear(){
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
		return this.moduleList == null ? 0 : this.moduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.moduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Any element that is not a group counts as a section row.
		Object info = this.moduleList.get(position);
		return info instanceof ForumGroupImpl ? TYPE_FORMGROUP : TYPE_FORM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Object info = this.moduleList.get(position);
		// Android passes a convertView only for the same view type, so its tag is already the
		// matching holder; new views get their holder built once here.
		if (convertView == null) {

			if (getItemViewType(position) == TYPE_FORMGROUP) {

				convertView = View.inflate(context,
						R.layout.forum_item_classify, null);

				ViewHolderGroup viewGroup = new ViewHolderGroup();

				viewGroup.tvTitle = (TextView) convertView
						.findViewById(R.id.forumTitle);

				convertView.setTag(viewGroup);

			} else {

				convertView = View
						.inflate(context, R.layout.forum_item_plate, null);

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
			String title = ((ForumGroupImpl) info).getGroupName();
			viewGroup.tvTitle.setText(title);

		} else {
			ViewHolderForum viewGroup = (ViewHolderForum) holder;
			ForumSectionImpl forumSimple = (ForumSectionImpl) info;
			
			CharSequence ntitle = null;
			// With a keyword, the name goes through the chat search helper's highlighting;
			// otherwise it is shown as is.
			if(!Util.isNullOrEmpty(keyword)){
				ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword,forumSimple.getForumName());
			}else{
				ntitle = forumSimple.getForumName();
			}
			
			viewGroup.tvTitle.setText(ntitle);
			viewGroup.tvThemeNum.setText("主题:" + forumSimple.getAllThreadNum());
			viewGroup.tvRepliesNum.setText("  帖子:" + forumSimple.getAllPostNum());

			viewGroup.moderator_user_tv.setText(forumSimple.getForumModeratorNames());
			viewGroup.tvTime.setText(forumSimple.getUpdateTime());

			// The picture path is appended to the HTTP base. With no path, any pending load for
			// this recycled ImageView is cancelled first, so an earlier row's picture cannot
			// arrive after the default is set.
			if (!Util.isNullOrEmpty(forumSimple.getForumPic())) {
				imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE
						+ forumSimple.getForumPic(), viewGroup.photo_iv,
						options);
			} else {
				imageLoader.cancelDisplayTask(viewGroup.photo_iv);
				viewGroup.photo_iv.setImageDrawable(defaultDrawable);
			}
		}
		return convertView;
	}

	/**
	 * Group rows need only the title; section rows add the remaining fields.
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

		public TextView tvTime;

		public TextView moderator_user_tv;

	}

	/**
	 * Replaces the list reference without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<Object> moduleList) {
		this.moduleList = moduleList;
	}

}
