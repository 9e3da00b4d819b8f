/*
 * Adapts one mixed list for a ListView, where EveryDayJoinGroupImpl entries become header rows
 * showing the group name and every other entry is cast to EveryDayJoinSectionImpl and shown as a
 * section row with counts, moderators, time and a picture. getItemViewType sorts rows by
 * instanceof, and getViewTypeCount reports two kinds, so a recycled view always comes back with
 * the holder type its row needs. When keyword is set, section names are highlighted. setList and
 * clear change the data without calling notifyDataSetChanged, so the caller must refresh the list.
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
import com.cms.db.model.EveryDayJoinGroupImpl;
import com.cms.db.model.EveryDayJoinSectionImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EveryDayJoinAdapter extends BaseAdapter {

	class ViewHolder {
		public TextView tvTitle;
	}

	public class ViewHolderForum extends ViewHolder {
		public TextView tvThemeNum, tvRepliesNum, moderator_user_tv, tvTime;
		public ImageView photo_iv;
	}

	class ViewHolderGroup extends ViewHolder {
	}

	private final Drawable defaultDrawable;

	private String keyword;

	/**
	 * Starts empty for the one-argument constructor. setList or the second constructor can replace
	 * it with null, which getCount treats as empty, while getItem and getView index it directly.
	 */
	private List<Object> moduleList = new ArrayList<>();
	private final ImageFetcher imageFetcher;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	private final Context context;

	/**
	 * These values must stay within 0 and getViewTypeCount() - 1, because the ListView uses them
	 * as indexes into its pools of recycled views.
	 */
	private final int TYPE_FORMGROUP = 0;
	private final int TYPE_FORM = 1;

	public EveryDayJoinAdapter(FragmentActivity context) {
		this.context = context;
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);

		// Shown in a section row whose picture path is null or empty.
		defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);
		imageLoader=ImageLoader.getInstance();
		// An empty URI or a failed load shows common_defalt_bg, and loaded images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	public EveryDayJoinAdapter(FragmentActivity context, List<Object> data) {
		this.context = context;
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);

		defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		// The list is kept by reference, not copied, so later changes the caller makes to it show
		// up here.
		this.moduleList = data;
	}

	/**
	 * Empties the list in place, so with the two-argument constructor it also empties the caller's
	 * list. It throws if the list was set to null.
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
		Object info = moduleList.get(position);
		// Any entry that is not a group becomes a section row and must be an
		// EveryDayJoinSectionImpl, because getView casts it to that type.
		return (info instanceof EveryDayJoinGroupImpl) ? TYPE_FORMGROUP : TYPE_FORM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object info = moduleList.get(position);

		// A new row is inflated and its holder is built only when there is no recycled view. A
		// recycled view always carries the holder for the same type, so the casts below are safe.
		if (convertView == null) {
			if (getItemViewType(position) == TYPE_FORMGROUP) {
				convertView = View.inflate(context, R.layout.forum_item_classify, null);
				ViewHolderGroup viewGroup = new ViewHolderGroup();
				viewGroup.tvTitle = (TextView) convertView.findViewById(R.id.forumTitle);
				convertView.setTag(viewGroup);
			} else {
				convertView = View.inflate(context, R.layout.corporateservice_item_plate, null);
				ViewHolderForum viewForum = new ViewHolderForum();
				viewForum.tvTitle = (TextView) convertView.findViewById(R.id.forumTitle);
				viewForum.photo_iv = (ImageView) convertView.findViewById(R.id.photo_iv);
				viewForum.tvThemeNum = (TextView) convertView.findViewById(R.id.tvThemeNum);
				viewForum.tvRepliesNum = (TextView) convertView.findViewById(R.id.tvRepliesNum);
				viewForum.moderator_user_tv = (TextView) convertView.findViewById(R.id.moderator_user_tv);
				viewForum.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

				convertView.setTag(viewForum);
			}
		}

		// The binding below runs for new and recycled views alike, so every field is written each
		// time to replace the previous row's values.
		Object holder = convertView.getTag();

		if (getItemViewType(position) == TYPE_FORMGROUP) {
			ViewHolderGroup viewGroup = (ViewHolderGroup) holder;
			String title = ((EveryDayJoinGroupImpl) info).getGroupName();
			viewGroup.tvTitle.setText(title);
		} else {
			ViewHolderForum viewForum = (ViewHolderForum) holder;
			EveryDayJoinSectionImpl forumSimple = (EveryDayJoinSectionImpl) info;

			CharSequence ntitle;
			if (!Util.isNullOrEmpty(keyword)) {
				ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword, forumSimple.getForumName());
			} else {
				ntitle = forumSimple.getForumName();
			}
			viewForum.tvTitle.setText(ntitle);
			viewForum.tvThemeNum.setText("产品或服务:" + forumSimple.getAllThreadNum());
			viewForum.tvRepliesNum.setText("  留言:" + forumSimple.getAllPostNum());
			viewForum.moderator_user_tv.setText(forumSimple.getForumModeratorNames());
			viewForum.tvTime.setText(forumSimple.getUpdateTime());

			String avatar = forumSimple.getForumPic();
			if (!Util.isNullOrEmpty(avatar)) {
				// The picture path is relative and is joined to HTTP_BASE to form the URL.
				imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + avatar, viewForum.photo_iv, options);
			} else {
				// Cancelling first stops a load still pending for the row this view showed before
				// from later covering the default drawable.
				imageLoader.cancelDisplayTask(viewForum.photo_iv);
				viewForum.photo_iv.setImageDrawable(defaultDrawable);
			}
		}

		return convertView;
	}

	public void setList(List<Object> objs) {
		this.moduleList = objs;
	}

}
