/*
 * Drives an ExpandableListView from a flat list that mixes CorpNeedGroupImpl headers with
 * CorpNeedSectionImpl rows. doInitData splits that list into groupList, which keeps the headers in
 * their order, and sectionMap, which buckets sections by group id in list order. Every count,
 * lookup and view call reads from these two structures rather than from moduleList. The
 * constructor that takes a list, setList and clear each rebuild them, so they stay in step only
 * while the list is changed through those methods. A group with no sections shows with zero
 * children, and sections whose group id matches no header stay in the map but are never displayed.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类论坛适配器
 */
public class CorpNeedClassifyAdapter extends BaseExpandableListAdapter {
	/**
	 * Source list. If it is changed from outside, setList must be called again, or groupList and
	 * sectionMap keep the old contents.
	 */
	private List<Object> moduleList = new ArrayList<Object>();
	private String keyword;

	private final Context context;
	private final ImageFetcher imageFetcher;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private final Drawable defaultDrawable;

	private final int TYPE_FORMGROUP = 0;
	private final int TYPE_FORM = 1;

	/**
	 * Sections keyed by group id, each list in the order its sections appear in moduleList.
	 */
	Map<Integer, List<CorpNeedSectionImpl>> sectionMap = new HashMap<Integer, List<CorpNeedSectionImpl>>();
	/**
	 * Headers in moduleList order; a group position is an index into this list.
	 */
	List<CorpNeedGroupImpl> groupList = new ArrayList<CorpNeedGroupImpl>();

	public CorpNeedClassifyAdapter(FragmentActivity context) {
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
	}

	public CorpNeedClassifyAdapter(FragmentActivity context,
			List<Object> moduleList) {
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
		// Builds the group and section structures right away, so the counts are valid before the
		// first layout.
		doInitData();
	}

	/**
	 * This empties moduleList and rebuilds groupList and sectionMap from it, leaving them empty.
	 */
	public void clear() {
		moduleList.clear();
		doInitData();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Stores the reference and rebuilds the derived structures; refreshing the view through
	 * notifyDataSetChanged is left to the caller.
	 */
	public void setList(List<Object> moduleList) {
		this.moduleList = moduleList;
		doInitData();
	}

	/**
	 * Clearing first means repeated calls never duplicate entries. For example, [G1 (id 5),
	 * section a (group 5), G2 (id 7), section b (group 5)] gives groupList [G1, G2] and sectionMap
	 * {5: [a, b]}, so G2 shows no children.
	 */
	private void doInitData() {
		sectionMap.clear();
		groupList.clear();
		if (moduleList != null) {
			for (Object o : moduleList) {
				if (o instanceof CorpNeedGroupImpl) {
					groupList.add((CorpNeedGroupImpl) o);
				} else {
					// Any element that is not a group is cast to a section, so an element of
					// another type throws ClassCastException here.
					int groupid = ((CorpNeedSectionImpl) o).getGroupId();
					// Creates the bucket the first time a group id appears; later sections with
					// that id are appended to it.
					List<CorpNeedSectionImpl> list = sectionMap.get(groupid);
					if (list == null) {
						list = new ArrayList<CorpNeedSectionImpl>();
						sectionMap.put(groupid, list);
					}
					list.add((CorpNeedSectionImpl) o);
				}
			}
		}
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CorpNeedGroupImpl g = groupList.get(groupPosition);
		// A group with no matching section list reports 0 children instead of failing.
		return sectionMap.get(g.getGroupId()) != null ? sectionMap.get(
				g.getGroupId()).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		CorpNeedGroupImpl group = groupList.get(groupPosition);
		// Returns null when the group has no section list; otherwise childPosition must be within
		// that list's range.
		return sectionMap.get(group.getGroupId()) != null ? sectionMap.get(
				group.getGroupId()).get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		CorpNeedGroupImpl g = groupList.get(groupPosition);
		// The group's own id serves as the stable group id promised by hasStableIds.
		return g != null ? g.getGroupId() : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		CorpNeedGroupImpl g = groupList.get(groupPosition);
		List<CorpNeedSectionImpl> sections = sectionMap.get(g.getGroupId());
		// Returns the section's own forum id, so each child of one group gets its own id. It
		// returns 0 when the group has no sections.
		return sections != null && sections.size() > 0 ? (sections.get(childPosition) != null && sections
				.size() > 0) ? sections.get(childPosition).getForumId() : 0 : 0;
	}

	@Override
	public boolean hasStableIds() {
		// Group ids and forum ids are treated as identifying the same item across data changes.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup viewGroup) {
		ViewHolderGroup groupHolder;
		// Group rows use their own holder with the expand arrow, separate from the holders of
		// child rows.
		if (view == null) {
			groupHolder = new ViewHolderGroup();
			view = View.inflate(context, R.layout.forum_item_corpneed_classify,
					null);
			groupHolder.tvTitle = (TextView) view.findViewById(R.id.forumTitle);
			groupHolder.expend_iv = (ImageView) view
					.findViewById(R.id.expend_iv);
			view.setTag(groupHolder);
		}

		CorpNeedGroupImpl g = groupList.get(groupPosition);
		groupHolder = (ViewHolderGroup) view.getTag();
		groupHolder.tvTitle.setText(g != null ? g.getGroupName() : null);
		// The arrow is set from isExpanded on every bind, so a recycled header never keeps another
		// group's arrow state.
		if (isExpanded) {
			groupHolder.expend_iv.setImageResource(R.drawable.org_more_up_btn);
		} else {
			groupHolder.expend_iv
					.setImageResource(R.drawable.org_more_down_btn);
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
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
			viewForum.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

			convertView.setTag(viewForum);
		}

		CorpNeedGroupImpl group = groupList.get(groupPosition);
		// Unlike getChild, this assumes the group has a section list. The list only requests
		// children below getChildrenCount, which is 0 for a group without one.
		CorpNeedSectionImpl forumSimple = sectionMap.get(group.getGroupId())
				.get(childPosition);
		ViewHolderForum viewHolder = (ViewHolderForum) convertView.getTag();
		CharSequence ntitle;
		// With a non-empty keyword, the forum name goes through changeTextBgColor; otherwise it is
		// shown as is.
		if (!Util.isNullOrEmpty(keyword)) {
			ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword,
					forumSimple.getForumName());
		} else {
			ntitle = forumSimple.getForumName();
		}
		viewHolder.tvTitle.setText(ntitle);

		viewHolder.tvThemeNum.setText("需求信息:" + forumSimple.getAllThreadNum());
		viewHolder.tvRepliesNum.setText("  留言:" + forumSimple.getAllPostNum());
		viewHolder.moderator_user_tv.setText(forumSimple
				.getForumModeratorNames());
		viewHolder.tvTime.setText(forumSimple.getUpdateTime());

		// With a picture name, the URL is HTTP_BASE plus that name. Without one, any pending load
		// is cancelled before the default drawable is set, so a stale image cannot replace it.
		if (!Util.isNullOrEmpty(forumSimple.getForumPic())) {
			imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + forumSimple.getForumPic()
					, viewHolder.photo_iv, options);
		} else {
			imageLoader.cancelDisplayTask(viewHolder.photo_iv);
			viewHolder.photo_iv.setImageDrawable(defaultDrawable);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Base holder with the title view used by both the header and child layouts.
	 */
	class ViewHolder {
		public TextView tvTitle;
	}

	class ViewHolderGroup extends ViewHolder {
		ImageView expend_iv;
	}

	public class ViewHolderForum extends ViewHolder {
		public ImageView photo_iv;
		public TextView tvThemeNum;
		public TextView tvRepliesNum;
		public TextView moderator_user_tv;
		public TextView tvTime;
	}
}
