/*
 * Feeds an ExpandableListView from the same mixed list of CorpBaoXiuGroupImpl and
 * CorpBaoXiuSectionImpl entries, but first turns that list into a two-level index. doInitData is
 * run by the list constructor, setList and clear. It copies groups into groupList in list order
 * and buckets sections in sectionMap under their group id. The count, item and id methods then
 * read only that index: they find a group by position and its children by the group's id. Group
 * rows show the name plus an up or down arrow for the expanded state. Child rows are bound like
 * the flat adapter's section rows, with keyword-dependent titles and Universal Image Loader icons.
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
import com.cms.db.model.CorpBaoXiuGroupImpl;
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CorpBaoXiuClassifyAdapter extends BaseExpandableListAdapter{
    
    private List<Object> moduleList = new ArrayList<Object>();
    private final Context context;
    private final ImageFetcher imageFetcher;
    private final Drawable defaultDrawable;
    private final int TYPE_FORMGROUP = 0;
    private final int TYPE_FORM      = 1;
    private String keyword;
    
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Maps a group id to that group's sections in source order. An id with no section has no key,
     * which getChildrenCount and getChild treat as zero children.
     */
    Map<Integer ,List<CorpBaoXiuSectionImpl>> sectionMap = new HashMap<Integer, List<CorpBaoXiuSectionImpl>>();
    /**
     * Groups in the order they appear in moduleList; group positions are indexes into this list.
     */
    List<CorpBaoXiuGroupImpl> groupList = new ArrayList<CorpBaoXiuGroupImpl>();
    
    /**
     * This constructor never runs doInitData, so groupList and sectionMap stay empty and nothing
     * is shown until setList is called.
     */
    public CorpBaoXiuClassifyAdapter(FragmentActivity context)
    {
        this.context = context;
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        this.defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);
        imageLoader = ImageLoader.getInstance();
        options     = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.common_defalt_bg)
            .showImageOnFail(R.drawable.common_defalt_bg)
            .cacheInMemory(true)
            
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    }
    
    public CorpBaoXiuClassifyAdapter(FragmentActivity context, List<Object> moduleList)
    {
        this.context = context;
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        this.defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);
        imageLoader = ImageLoader.getInstance();
        options     = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.common_defalt_bg)
            .showImageOnFail(R.drawable.common_defalt_bg)
            .cacheInMemory(true)
            
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

        this.moduleList = moduleList;
        doInitData();
    }
    /**
     * This empties the source list and rebuilds the group and section index from it.
     */
    public void clear()
    {
        this.moduleList.clear();
        doInitData();
    }
    
    public String getKeyword()
    {
        return keyword;
    }
    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }
    /**
     * The index reflects the list at this moment. Elements added to or removed from that same list
     * later are not seen until setList or clear runs again.
     */
    public void setList(List<Object> moduleList)
    { 
        this.moduleList = moduleList;
        doInitData();
    }
    
    /**
     * Rebuilds the index from scratch. Both collections are emptied first, so repeated calls never
     * duplicate entries, and a null list leaves both empty. For example, [G(id 5), S(5), S(7),
     * S(5)] gives groupList [G5] and sectionMap {5: [S, S], 7: [S]}; group 0 then has 2 children,
     * and no group position reaches the id-7 section.
     */
    private void doInitData()
    {
        sectionMap.clear();
        groupList.clear();
        if(moduleList != null)
        {
            for(Object o:moduleList)
            {
                if(o instanceof CorpBaoXiuGroupImpl)
                {
                    groupList.add((CorpBaoXiuGroupImpl)o);
                }
                else
                {
                    // Every element that is not a group is cast to CorpBaoXiuSectionImpl, so the
                    // list may hold only these two types.
                    int groupid = ((CorpBaoXiuSectionImpl)o).getGroupId();
                    List<CorpBaoXiuSectionImpl> list = sectionMap.get(groupid);
                    if(list == null)
                    {
                        list = new ArrayList<CorpBaoXiuSectionImpl>();
                        sectionMap.put(groupid, list);
                    }
                    list.add((CorpBaoXiuSectionImpl)o);
                }
            }
        }
    }
    @Override
    public int getGroupCount()
    {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Counts the bucket stored under the group's id, or returns 0 when that id has no bucket.
        // Two groups with the same id would report the same children.
        CorpBaoXiuGroupImpl g = groupList.get(groupPosition);
        return sectionMap.get(g.getGroupId())!=null?sectionMap.get(g.getGroupId()).size():0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        CorpBaoXiuGroupImpl group = groupList.get(groupPosition);
        // Returns null when the group's id has no bucket.
        return sectionMap.get(group.getGroupId())!=null?sectionMap.get(group.getGroupId()).get(childPosition):null;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        CorpBaoXiuGroupImpl g = groupList.get(groupPosition);
        // Returns the group's own id widened to long, or 0 when groupList holds a null at that
        // position.
        return g!=null?g.getGroupId():0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        CorpBaoXiuGroupImpl g = groupList.get(groupPosition);
        List<CorpBaoXiuSectionImpl> sections = sectionMap.get(g.getGroupId());
        return sections!=null&&sections.size()>0?(sections.get(childPosition) != null&&sections.size()>0 ?sections.get(childPosition).getGroupId():0):0;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup)
    {
        if (view == null)
        {
            ViewHolderGroup groupHolder = new ViewHolderGroup();
            view = View.inflate(this.context, R.layout.forum_item_corpneed_classify, null);
            groupHolder.tvTitle = (TextView) view.findViewById(R.id.forumTitle);
            groupHolder.expend_iv= (ImageView) view.findViewById(R.id.expend_iv);
            view.setTag(groupHolder);
            
        }
        CorpBaoXiuGroupImpl g = groupList.get(groupPosition);
        ViewHolderGroup groupHolder = (ViewHolderGroup)view.getTag();
        groupHolder.tvTitle.setText(g!=null?g.getGroupName():null);
        
        // The arrow follows the expanded state passed in for this call, so a recycled group view
        // always shows the right image for the group it now displays.
        if(isExpanded)
        {
            groupHolder.expend_iv.setImageResource(R.drawable.org_more_up_btn);
        }
        else
        {
            groupHolder.expend_iv.setImageResource(R.drawable.org_more_down_btn);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup viewGroup)
    {
        
        // A child view is inflated only when no recycled one is given. All child rows use one
        // layout, so every recycled view carries a ViewHolderForum tag.
        if(convertView == null)
        {
            convertView = View.inflate(this.context, R.layout.corporateservice_item_plate, null);
            ViewHolderForum viewForum = new ViewHolderForum();
            viewForum.tvTitle = (TextView) convertView.findViewById(R.id.forumTitle);
            viewForum.photo_iv = (ImageView) convertView.findViewById(R.id.photo_iv);
            viewForum.tvThemeNum = (TextView) convertView.findViewById(R.id.tvThemeNum);
            viewForum.tvRepliesNum = (TextView) convertView.findViewById(R.id.tvRepliesNum);
            viewForum.moderator_user_tv = (TextView) convertView.findViewById(R.id.moderator_user_tv);
            viewForum.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(viewForum);
        }
        
        CorpBaoXiuGroupImpl group = groupList.get(groupPosition);
        // Finds the section through the group's id bucket. The list asks only for child positions
        // below getChildrenCount, which is the size of this same bucket.
        CorpBaoXiuSectionImpl forumSimple = sectionMap.get(group.getGroupId()).get(childPosition);
        ViewHolderForum viewHolder = (ViewHolderForum)convertView.getTag();
        CharSequence ntitle;
        // Same keyword rule as the flat adapter: a non-empty keyword sends the forum name through
        // changeTextBgColor, otherwise the plain name is shown.
        if(!Util.isNullOrEmpty(keyword))
        {
            ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword, forumSimple.getForumName());
        }
        else
        {
            ntitle = forumSimple.getForumName();
        }
        viewHolder.tvTitle.setText(ntitle);
        viewHolder.tvThemeNum.setText("需求信息:" + forumSimple.getAllThreadNum());
        viewHolder.tvRepliesNum.setText("  留言:" + forumSimple.getAllPostNum());
        viewHolder.moderator_user_tv.setText(forumSimple.getForumModeratorNames());
        viewHolder.tvTime.setText(forumSimple.getUpdateTime());
        
        // Cancelling any pending load on this recycled image view before setting defaultDrawable
        // keeps an earlier child's image from arriving later and overwriting the default.
        if (!Util.isNullOrEmpty(forumSimple.getForumPic()))
        {
            imageLoader.displayImage(
                    ImageFetcherFectory.HTTP_BASE + forumSimple.getForumPic(), viewHolder.photo_iv,options);
        } else
        {

            imageLoader.cancelDisplayTask(viewHolder.photo_iv);
            viewHolder.photo_iv.setImageDrawable(defaultDrawable);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
    
    public class ViewHolderForum extends ViewHolder
    {
        public ImageView photo_iv;
        public TextView tvThemeNum;
        public TextView tvRepliesNum;
        public TextView moderator_user_tv;
        public TextView tvTime;
    }
    
    /**
     * Group-row holder: the title plus the arrow image that getGroupView switches with the
     * expanded state.
     */
    class ViewHolderGroup extends ViewHolder
    {
        ImageView expend_iv;
        
    }
    
    class ViewHolder
    {
        public TextView tvTitle;
    }
}
