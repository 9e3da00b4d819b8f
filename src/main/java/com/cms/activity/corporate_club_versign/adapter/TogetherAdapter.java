/*
 * Adapts a mixed list of TogetherGroupImpl headers and TogetherSectionImpl sections for an Android
 * list view. getItemViewType classifies each element by its runtime type, and getView inflates or
 * reuses a row of the matching layout, keeping widget references in a holder tag. Header rows show
 * the group name. Section rows show the highlighted forum name, thread and post counts, moderator
 * names, update time and a picture. The list is shared by reference with whoever passes it in.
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
import com.cms.db.model.TogetherGroupImpl;
import com.cms.db.model.TogetherSectionImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一起模块 版块adapter
 */
public class TogetherAdapter extends android.widget.BaseAdapter {

    /**
     * Starts as an empty list. The two-argument constructor and setList replace it with the
     * caller's own list object, and getCount treats a null list as empty.
     */
    private List<Object> moduleList = new ArrayList<>();
    /**
     * Type ids for group headers and sections. They must stay within 0..1 because getViewTypeCount
     * returns 2.
     */
    private final int TYPE_FORMGROUP = 0;
    private final int TYPE_FORM = 1;
    private final Context context;
    private String keyword;

    private final ImageFetcher imageFetcher;
    /**
     * Shown for sections with no picture path. A failed download or an empty URI shows
     * common_defalt_bg instead, through options.
     */
    private final Drawable defaultDrawable;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;

    public TogetherAdapter(FragmentActivity context) {
        super();
        this.context = context;

        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_defalt_bg)
                .showImageOnFail(R.drawable.common_defalt_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .build(); // 创建配置过的DisplayImageOption对象
    }

    public TogetherAdapter(FragmentActivity context, List<Object> moduleList) {
        super();
        this.context = context;
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);

        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_defalt_bg)
                .showImageOnFail(R.drawable.common_defalt_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .build(); // 创建配置过的DisplayImageOption对象
        this.moduleList = moduleList;
    }

    /**
     * Empties the list object in place, so a list handed in by a caller is emptied for that caller
     * too.
     */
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
        // Ids are positions, so an id does not follow its element when the list is reordered or
        // changed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a TogetherGroupImpl counts as a section, and getView casts it to
        // TogetherSectionImpl. The list may therefore hold only those two types.
        Object item = moduleList.get(position);
        if (item instanceof TogetherGroupImpl) {
            return TYPE_FORMGROUP;
        } else {
            return TYPE_FORM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = moduleList.get(position);
        // Inflate only when there is no view to reuse. The list view passes back a recycled view
        // of the same getItemViewType, so the tag's holder class matches the branch below.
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
        Object holder = convertView.getTag();
        if (getItemViewType(position) == TYPE_FORMGROUP) {
            ViewHolderGroup viewGroup = (ViewHolderGroup) holder;
            String title = ((TogetherGroupImpl) item).getGroupName();
            viewGroup.tvTitle.setText(title);
        } else {
            ViewHolderForum viewGroup = (ViewHolderForum) holder;
            TogetherSectionImpl forumSimple = ((TogetherSectionImpl) item);
            CharSequence ntitle = null;
            // For example, the keyword tax sends the forum name through
            // ChatSearchResultAdapter.changeTextBgColor. A null or empty keyword shows the name
            // unchanged.
            if (!Util.isNullOrEmpty(keyword)) {
                ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword, forumSimple.getForumName());
            } else {
                ntitle = forumSimple.getForumName();
            }
            viewGroup.tvTitle.setText(ntitle);
            // Counts are appended to fixed labels, so 12 threads and 5 posts read 主题:12 and
            // 留言:5. The second label keeps its two leading spaces as a gap after the first.
            viewGroup.tvThemeNum.setText("主题:" + forumSimple.getAllThreadNum());
            viewGroup.tvRepliesNum.setText("  留言:" + forumSimple.getAllPostNum());
            viewGroup.moderator_user_tv.setText(forumSimple.getForumModeratorNames());
            viewGroup.tvTime.setText(forumSimple.getUpdateTime());
            // A non-empty picture path is appended to HTTP_BASE with no separator added and loaded
            // using options.
            if (!Util.isNullOrEmpty(forumSimple.getForumPic())) {
                imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + forumSimple.getForumPic(), viewGroup.photo_iv, options);
            } else {
                // Cancelling any pending load for this recycled ImageView stops an earlier row's
                // download from later overwriting the default drawable.
                imageLoader.cancelDisplayTask(viewGroup.photo_iv);
                viewGroup.photo_iv.setImageDrawable(defaultDrawable);
            }
        }
        return convertView;
    }

    /**
     * Base holder with the title view that both row layouts contain; header rows need nothing
     * more.
     */
    class ViewHolder {
        public TextView tvTitle;
    }

    class ViewHolderGroup extends ViewHolder {

    }

    public class ViewHolderForum extends ViewHolder {
        public TextView tvRepliesNum;
        public TextView tvThemeNum;
        public TextView tvTime;
        public TextView moderator_user_tv;
        public ImageView photo_iv;
    }

    public void setList(List<Object> moduleList) {
        this.moduleList = moduleList;
    }
}
