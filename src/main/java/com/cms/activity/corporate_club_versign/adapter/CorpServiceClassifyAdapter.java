/*
 * Feeds a two-level expandable list: service groups as parents and their sections as children. A
 * single mixed list comes in through the constructor or setList. doInitData splits it into
 * groupList, kept in input order, and sectionMap, which buckets each non-group entry by its group
 * id. Every group and child lookup goes through groupList first and then sectionMap. As a result,
 * sections whose group id matches no group are never shown. Child rows show the section's name,
 * counts, moderators and time, and load its picture with Universal Image Loader. None of setList,
 * clear or setKeyword notifies the list; the caller has to refresh it.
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
import com.cms.db.model.CorporateServiceGroupImpl;
import com.cms.db.model.CorporateServiceSectionImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CorpServiceClassifyAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ImageFetcher imageFetcher;
    private final Drawable defaultDrawable;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    private final int TYPE_FORMGROUP = 0;
    private final int TYPE_FORM = 1;

    /**
     * Group id to that group's sections, each list in input order; rebuilt entirely by doInitData.
     */
    Map<Integer, List<CorporateServiceSectionImpl>> sectionMap = new HashMap<Integer, List<CorporateServiceSectionImpl>>();
    List<CorporateServiceGroupImpl> groupList = new ArrayList<CorporateServiceGroupImpl>();
    /**
     * The caller's list object itself is held, not a copy. The no-argument constructor starts with
     * an empty list that belongs to this adapter.
     */
    private List<Object> moduleList = new ArrayList<Object>();
    private String keyword;


    /**
     * Starts with no data: groupList and sectionMap are already empty, so doInitData is not needed
     * until setList.
     */
    public CorpServiceClassifyAdapter(FragmentActivity activity) {
        this.context = activity;
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(activity);
        defaultDrawable=activity.getResources().getDrawable(R.drawable.sex_man_default);
        imageLoader = ImageLoader.getInstance();
        // An empty picture URI or a failed load shows common_defalt_bg; loaded pictures are cached
        // in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_defalt_bg)
                .showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    public CorpServiceClassifyAdapter(FragmentActivity activity, List<Object> moduleList) {
        this.context = activity;
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(activity);
        defaultDrawable=activity.getResources().getDrawable(R.drawable.sex_man_default);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_defalt_bg)
                .showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
        this.moduleList = moduleList;
        // Builds the group and section structures right away, so the counts are valid before the
        // first layout.
        doInitData();
    }

    /**
     * This empties the stored list, which is the same object the caller passed in. groupList and
     * sectionMap are then rebuilt by doInitData, so the counts drop to zero.
     */
    public void clear() {
        this.moduleList.clear();
        doInitData();
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * A null list is accepted, and doInitData then leaves the adapter with no groups.
     */
    public void setList(List<Object> moduleList) {
        this.moduleList = moduleList;
        doInitData();
    }

    /**
     * Each entry that is not a CorporateServiceGroupImpl is cast to CorporateServiceSectionImpl,
     * so an entry of any other type throws ClassCastException. Example: input G(id 3), S(group 3),
     * S(group 5), S(group 3) gives groupList [G3] and sectionMap {3: [first S, third S], 5:
     * [second S]}. Group 3 then has two children, and the group-5 section is never shown.
     */
    private void doInitData() {
        // Both structures are emptied first, so repeated calls rebuild them instead of appending
        // duplicates.
        sectionMap.clear();
        groupList.clear();
        if (moduleList != null) {
            for (Object o : moduleList) {
                if (o instanceof CorporateServiceGroupImpl) {
                    groupList.add((CorporateServiceGroupImpl) o);
                } else {
                    int groupid = ((CorporateServiceSectionImpl) o).getGroupId();
                    List<CorporateServiceSectionImpl> list = sectionMap.get(groupid);
                    if (list == null) {
                        list = new ArrayList<CorporateServiceSectionImpl>();
                        sectionMap.put(groupid, list);
                    }
                    list.add(((CorporateServiceSectionImpl) o));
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
        CorporateServiceGroupImpl g = groupList.get(groupPosition);
        // A group with no matching sections reports zero children rather than failing.
        return sectionMap.get(g.getGroupId()) != null ? sectionMap.get(g.getGroupId()).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        CorporateServiceGroupImpl t = groupList.get(groupPosition);
        // Returns null when the group has no sections; a childPosition past the list's end still
        // throws.
        return sectionMap.get(t.getGroupId()) != null ? sectionMap.get(t.getGroupId()).get(childPosition)
                : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        CorporateServiceGroupImpl g = groupList.get(groupPosition);
        // The group id doubles as the stable row id; a null entry in groupList maps to 0.
        return g != null ? g.getGroupId() : 0l;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        CorporateServiceGroupImpl g = groupList.get(groupPosition);
        List<CorporateServiceSectionImpl> sections = sectionMap.get(g.getGroupId());
        if (sections != null && sections.size() > 0) {
            // The child id is the section's forum id, or 0 when the group has no sections or the
            // entry is null.
            return sections.get(childPosition) != null && sections.size() > 0 ? sections.get(childPosition).getForumId() : 0;
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
                             ViewGroup viewGroup) {
        // A holder is created and stored only for a newly inflated view; a recycled view already
        // carries its holder in its tag.
        if (view == null) {
            ViewHolderGroup groupHolder = new ViewHolderGroup();
            view = View.inflate(context, R.layout.forum_item_corpneed_classify, null);
            groupHolder.tvTitle = (TextView) view.findViewById(R.id.forumTitle);
            groupHolder.expend_iv = (ImageView) view.findViewById(R.id.expend_iv);
            view.setTag(groupHolder);
        }
        CorporateServiceGroupImpl g = groupList.get(groupPosition);
        ViewHolderGroup groupHolder = (ViewHolderGroup) view.getTag();
        groupHolder.tvTitle.setText(g != null ? g.getGroupName() : null);
        // The arrow image shows the expansion state: up when expanded, down when collapsed.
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
            viewForum.moderator_user_tv=(TextView)convertView.findViewById(R.id.moderator_user_tv);
            viewForum.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(viewForum);
        }
        CorporateServiceGroupImpl group = groupList.get(groupPosition);
        // There is no null check here. This relies on the list requesting only children that
        // getChildrenCount reported, which is zero when the group has no section list.
        CorporateServiceSectionImpl forumSimple = sectionMap.get(group.getGroupId())
                .get(childPosition);
        ViewHolderForum viewHolder = (ViewHolderForum) convertView.getTag();
        final CharSequence ntitle;
        if(!Util.isNullOrEmpty(keyword)){
            ntitle=ChatSearchResultAdapter.changeTextBgColor(keyword, forumSimple.getForumName());
        }else{
            ntitle=forumSimple.getForumName();
        }
        viewHolder.tvTitle.setText(ntitle);
        viewHolder.tvThemeNum.setText("产品和服务:" + forumSimple.getAllThreadNum());
        viewHolder.tvRepliesNum.setText("  留言:" + forumSimple.getAllPostNum());
        viewHolder.moderator_user_tv.setText(forumSimple.getForumModeratorNames());
        viewHolder.tvTime.setText(forumSimple.getUpdateTime());
        // With no picture, any pending load for this possibly recycled ImageView is cancelled
        // first, so an earlier request cannot overwrite the default drawable after it is set.
        if(!Util.isNullOrEmpty(forumSimple.getForumPic())){
            // The picture URL is HTTP_BASE followed by the section's picture path.
            imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE +forumSimple.getForumPic(), viewHolder.photo_iv, options);
        }else{
            imageLoader.cancelDisplayTask(viewHolder.photo_iv);
            viewHolder.photo_iv.setImageDrawable(defaultDrawable);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child clicks reach the list's child click listener.
        return true;
    }


    /**
     * Extends ViewHolder to reuse its tvTitle field; getChildView reads it back from the row's tag
     * by casting to this type.
     */
    public class ViewHolderForum extends ViewHolder {
        public ImageView photo_iv;
        public TextView tvThemeNum;
        public TextView tvRepliesNum;
        public TextView moderator_user_tv;
        public TextView tvTime;
    }

    /**
     * Holder for group rows, read back from the tag in getGroupView; it adds the expand arrow to
     * the inherited title.
     */
    class ViewHolderGroup extends ViewHolder {
        ImageView expend_iv;
    }

    class ViewHolder {
        public TextView tvTitle;
    }
}
