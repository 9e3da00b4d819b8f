/*
 * Feeds a ListView from one flat list in which CorpBaoXiuGroupImpl entries become title-only
 * header rows and every other entry is cast to CorpBaoXiuSectionImpl and shown as a detailed
 * section row. getItemViewType picks the row kind with instanceof. getView inflates the matching
 * layout only when no recycled view is given, keeps that layout's child views in a holder stored
 * as the view's tag, and then binds the entry. A non-empty keyword changes section titles through
 * ChatSearchResultAdapter.changeTextBgColor. Section icons load through Universal Image Loader
 * from ImageFetcherFectory.HTTP_BASE plus the entry's picture path. setList and setKeyword only
 * store values; neither calls notifyDataSetChanged.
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
import com.cms.db.model.CorpBaoXiuGroupImpl;
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CorpBaoXiuAdapter extends BaseAdapter
{
    /**
     * Holds the caller's list by reference when it comes through the constructor or setList, so
     * clear() empties that same list object. Elements must be CorpBaoXiuGroupImpl or
     * CorpBaoXiuSectionImpl, because getView casts every non-group entry to the latter.
     */
    private List<Object> moduleList = new ArrayList<Object>();
    private final Context context;
    private final ImageFetcher imageFetcher;
    private final Drawable defaultDrawable;
    /**
     * These are the values getItemViewType returns, and ListView requires them to lie from 0 to
     * getViewTypeCount()-1, here 0 and 1.
     */
    private final int TYPE_FORMGROUP = 0;
    private final int TYPE_FORM      = 1;
    private String     keyword;
    
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    
    public CorpBaoXiuAdapter(FragmentActivity context)
    {
        this.context = context;
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        this.defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);
        imageLoader = ImageLoader.getInstance();
        // Display options shared by all section icons: an empty URI or a failed load shows
        // common_defalt_bg, results are cached in memory and on disk, and EXIF orientation is
        // applied. Entries with no picture path never reach the loader and get defaultDrawable
        // instead.
        options     = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.common_defalt_bg)
            .showImageOnFail(R.drawable.common_defalt_bg)
            .cacheInMemory(true)
            
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    }
    
    public CorpBaoXiuAdapter(FragmentActivity context, List<Object> moduleList)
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

        // Sets up the same loader as the one-argument constructor and then takes the given list. A
        // null list makes getCount report 0, so no row is requested.
        this.moduleList = moduleList;
    }
    
    public void clear()
    {
        this.moduleList.clear();
    }
    
    public String getKeyword()
    {
        return keyword;
    }
    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }
    public int getCount()
    {
        return moduleList == null ? 0 : moduleList.size();
    }

    public Object getItem(int position)
    {
        return moduleList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * An entry that is a CorpBaoXiuGroupImpl is a header (0); any other entry counts as a section
     * (1).
     */
    public int getItemViewType(int position) 
    {
        Object info = moduleList.get(position);
        return (info instanceof CorpBaoXiuGroupImpl)?TYPE_FORMGROUP:TYPE_FORM;
    }

    /**
     * With two row kinds, ListView recycles header and section views separately. A convertView
     * handed back for a position was therefore built for that position's type, and the holder cast
     * below matches it.
     */
    public int getViewTypeCount()
    {
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        Object info = moduleList.get(position);
        if (convertView == null)
        {
            switch (getItemViewType(position))
            {
            case TYPE_FORMGROUP:
            {
                
                convertView =View.inflate(this.context, R.layout.forum_item_corpneed_classify, null);
                ViewHolderGroup viewGroup = new ViewHolderGroup();
                viewGroup.tvTitle = (TextView) convertView.findViewById(R.id.forumTitle);
                convertView.setTag(viewGroup);
            }
                break;

          //TYPE_FORM
            default:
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
                break;
            }
        }
        Object holder = convertView.getTag();
        if (getItemViewType(position) == TYPE_FORMGROUP)
        {
            CorpBaoXiuGroupImpl forumGroupSimple = (CorpBaoXiuGroupImpl) info;
            ViewHolderGroup viewGroup = (ViewHolderGroup) holder;
            String title = forumGroupSimple.getGroupName();
            viewGroup.tvTitle.setText(title);
        } else
        {
            ViewHolderForum viewGroup = (ViewHolderForum) holder;
            CorpBaoXiuSectionImpl forumSimple = (CorpBaoXiuSectionImpl) info;
            
            CharSequence ntitle;
            // With a keyword, the title shown is whatever changeTextBgColor returns for the
            // keyword and forum name; without one, the raw forum name is shown.
            if(!Util.isNullOrEmpty(keyword))
            {
                ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword, forumSimple.getForumName());
            }
            else
            {
                ntitle = forumSimple.getForumName();
            }
            viewGroup.tvTitle.setText(ntitle);
            viewGroup.tvThemeNum.setText("需求信息:" + forumSimple.getAllThreadNum());
            viewGroup.tvRepliesNum.setText("  留言:" + forumSimple.getAllPostNum());
            viewGroup.moderator_user_tv.setText(forumSimple.getForumModeratorNames());
            viewGroup.tvTime.setText(forumSimple.getUpdateTime());
            // A recycled row may still have a load pending from its previous entry. Cancelling it
            // before setting defaultDrawable keeps that older image from replacing the default
            // when it arrives.
            if (!Util.isNullOrEmpty(forumSimple.getForumPic()))
            {
                imageLoader.displayImage(
                        ImageFetcherFectory.HTTP_BASE + forumSimple.getForumPic(), viewGroup.photo_iv,options);
            } else
            {
                imageLoader.cancelDisplayTask(viewGroup.photo_iv);
                viewGroup.photo_iv.setImageDrawable(defaultDrawable);
            }
        }

        return convertView;
    }
    
    
    /**
     * Replaces the list reference without copying it, so a later clear() empties the list passed
     * here.
     */
    public void setList(List<Object> moduleList)
    {
        this.moduleList = moduleList;
    }

    /**
     * Base holder for the title view that both row layouts share; ViewHolderForum adds the section
     * row's icon, count, moderator and time views.
     */
    class ViewHolder
    {
        public TextView tvTitle;
    }

    class ViewHolderGroup extends ViewHolder
    {
    }

    public class ViewHolderForum extends ViewHolder
    {
        public ImageView photo_iv;
        public TextView tvThemeNum;
        public TextView tvRepliesNum;
        public TextView moderator_user_tv;
        public TextView tvTime;
    }
}
