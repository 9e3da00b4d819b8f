/*
 * Feeds a two-level expandable list whose group rows are TogetherGroupImpl items and whose
 * children are the TogetherSectionImpl items sharing that group's id. One mixed list comes in
 * through the list constructor or setList, and doInitData splits it into groupList and sectionMap,
 * which every count, item, id and view method reads. Group rows show a name and an up or down
 * arrow; child rows show a forum's title, counters, moderators, time and picture, with the title
 * highlighted when a keyword is set. The derived structures change only when setList, clear or the
 * list constructor runs.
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
import com.cms.db.model.TogetherGroupImpl;
import com.cms.db.model.TogetherSectionImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TogetherClassifyAdapter extends BaseExpandableListAdapter {

    /**
     * Mixed list of groups and sections as last handed in; only doInitData reads it.
     */
    private List<Object> moduleList = new ArrayList<Object>();
    private final int TYPE_FORMGROUP = 0;
    private final int TYPE_FORM = 1;
    private final Context context;
    private final ImageFetcher imageFetcher;

    private final Drawable defaultDrawable;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Search text for highlighting child titles; setKeyword only stores it, so rows pick it up the
     * next time getChildView binds them.
     */
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Sections indexed by their group id, each list in the order the sections appeared in
     * moduleList.
     */
    Map<Integer, List<TogetherSectionImpl>> sectionMap = new HashMap<Integer, List<TogetherSectionImpl>>();
    /**
     * Groups in input order; a position here is the expandable list's group position.
     */
    List<TogetherGroupImpl> groupList = new ArrayList<TogetherGroupImpl>();

    /**
     * Leaves all lists empty, so no groups are shown until setList is called.
     */
    public TogetherClassifyAdapter(FragmentActivity context) {

        this.context = context;
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);

        imageLoader = ImageLoader.getInstance();
        // Shows common_defalt_bg for an empty URL or a failed load, and caches images in memory
        // and on disk, honouring EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_defalt_bg)
                .showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    public TogetherClassifyAdapter(FragmentActivity context, List<Object> moduleList) {

        this.context = context;
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_defalt_bg)
                .showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();

        this.moduleList = moduleList;
        doInitData();
    }

    /**
     * Drops the current list and empties groupList and sectionMap, leaving the caller's own list
     * object untouched.
     */
    public void clear() {
        moduleList = new ArrayList<Object>();
        doInitData();
    }

    /**
     * Keeps the caller's list by reference but derives groupList and sectionMap at once, so later
     * edits to that list are not seen until setList runs again; a null list leaves the adapter
     * empty.
     */
    public void setList(List<Object> moduleList) {
        this.moduleList = moduleList;
        doInitData();
    }

    /**
     * Clears both structures first so nothing from a previous list survives. Any element that is
     * not a TogetherGroupImpl is cast to TogetherSectionImpl, so another type throws
     * ClassCastException. Example: [group 5, section of 5, section of 7, section of 5] gives
     * groupList [group 5] and sectionMap {5: two sections, 7: one}; getGroupCount is 1, group 0
     * has 2 children, and the group 7 section is never shown because no group row looks it up.
     */
    private void doInitData() {
        sectionMap.clear();
        groupList.clear();
        if (moduleList != null) {
            for (Object o : moduleList) {
                if (o instanceof TogetherGroupImpl) {
                    groupList.add((TogetherGroupImpl) o);
                } else {
                    int sectionid = ((TogetherSectionImpl) o).getGroupId();
                    List<TogetherSectionImpl> list = sectionMap.get(sectionid);
                    if (list == null) {
                        list = new ArrayList<TogetherSectionImpl>();
                        sectionMap.put(sectionid, list);
                    }
                    list.add((TogetherSectionImpl) o);
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    /**
     * A group with no entry in sectionMap reports 0 children instead of failing.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        TogetherGroupImpl g = groupList.get(groupPosition);
        return sectionMap.get(g.getGroupId()) != null ? sectionMap.get(g.getGroupId()).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        TogetherGroupImpl organ = groupList.get(groupPosition);
        return sectionMap.get(organ.getGroupId()) != null ? sectionMap.get(organ.getGroupId()).get(
                childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        TogetherGroupImpl g = groupList.get(groupPosition);
        return g != null ? g.getGroupId() : 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        TogetherGroupImpl g = groupList.get(groupPosition);
        // Falls back to 0 when the group has no sections or the entry is null, so such children
        // share id 0.
        List<TogetherSectionImpl> sections = sectionMap.get(g.getGroupId());
        // Each child reports its section's own forum id.
        return sections != null && sections.size() > 0 ? sections.get(childPosition) != null && sections.size() > 0 ? sections
                .get(childPosition).getForumId() : 0 : 0;
    }

    /**
     * Ids come from group and forum ids carried by the data, not from positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * A holder is created only when a new row is inflated; a recycled view already carries its
     * holder as tag, which the lines below rely on.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            ViewHolderGroup groupHolder = new ViewHolderGroup();
            view = View.inflate(context, R.layout.together_item_classify, null);
            groupHolder.tvTitle = (TextView) view.findViewById(R.id.forumTitle);
            groupHolder.expend_iv = (ImageView) view.findViewById(R.id.expend_iv);

            view.setTag(groupHolder);
        }
        TogetherGroupImpl g = groupList.get(groupPosition);
        ViewHolderGroup groupHolder = (ViewHolderGroup) view.getTag();
        groupHolder.tvTitle.setText(g != null ? g.getGroupName() : null);

        // Both branches set the arrow because a recycled view may still show the other state.
        if (isExpanded) {
            groupHolder.expend_iv.setImageResource(R.drawable.org_more_up_btn);
        } else {
            groupHolder.expend_iv.setImageResource(R.drawable.org_more_down_btn);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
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
        final TogetherGroupImpl group = groupList.get(groupPosition);
        // Expects the group to have a section list, which holds for any child the list asks for,
        // since getChildrenCount gives 0 children to a group without one.
        final TogetherSectionImpl forumSimple = sectionMap.get(group.getGroupId()).get(childPosition);
        ViewHolderForum viewHolder = (ViewHolderForum) convertView.getTag();
        CharSequence ntitle;
        if (!Util.isNullOrEmpty(keyword)) {
            ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword,
                    forumSimple.getForumName());
        } else {
            ntitle = forumSimple.getForumName();
        }
        viewHolder.tvTitle.setText(ntitle);
        viewHolder.tvThemeNum.setText("主题:" + forumSimple.getAllThreadNum());
        viewHolder.tvRepliesNum.setText("  留言:" + forumSimple.getAllPostNum());
        viewHolder.moderator_user_tv.setText(forumSimple.getForumModeratorNames());
        viewHolder.tvTime.setText(forumSimple.getUpdateTime());
        // The picture path is appended to ImageFetcherFectory.HTTP_BASE; without one, any pending
        // load on this recycled ImageView is cancelled first so an earlier row's image cannot land
        // over the default drawable.
        if (!Util.isNullOrEmpty(forumSimple.getForumPic())) {
            imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + forumSimple.getForumPic(),
                    viewHolder.photo_iv, options);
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

    class ViewHolder {
        public TextView tvTitle;
    }

    class ViewHolderGroup extends ViewHolder {
        ImageView expend_iv;
    }


    public class ViewHolderForum extends ViewHolder {
        public TextView tvThemeNum;
        public TextView tvRepliesNum;
        public TextView moderator_user_tv;
        public ImageView photo_iv;
        public TextView tvTime;
    }
}
