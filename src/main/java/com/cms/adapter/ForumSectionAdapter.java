/*
 * Shows forum sections as list rows with the section name, description, moderator names, today's
 * post count and a section picture. getView inflates the row and tags it with a
 * ModeratorItemHolder, and fillView copies one ForumSectionImpl into it. A single male default
 * drawable, loaded once in the constructor, is used both as the fallback while fetching and when a
 * section has no picture.
 */
package com.cms.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.ForumSectionImpl;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ForumSectionAdapter extends BaseAdapter<ForumSectionImpl, ForumSectionAdapter.ModeratorItemHolder> {
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final ImageFetcher imageFetcher;
    /**
     * The same drawable serves every row. Sections have no sex-based variant.
     */
    private final Drawable defaultDrawable;

    public ForumSectionAdapter(FragmentActivity context) {
        super(context);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);
    }

    @Override
    protected View getView(int position) {
        ModeratorItemHolder holder = new ModeratorItemHolder();
        // Inflates a fresh row on each call and keeps its views in the holder set as the tag.
        View view = mInflater.inflate(R.layout.listview_forum_section_item, null);
        holder.photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
        holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
        holder.moderatorName_tv = (TextView) view.findViewById(R.id.moderatorName_tv);
        holder.moderator_user_tv = (TextView) view.findViewById(R.id.moderator_user_tv);
        holder.section_description_tv = (TextView) view.findViewById(R.id.section_description_tv);
        holder.today_num_tv = (TextView) view.findViewById(R.id.today_num_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ModeratorItemHolder holder, ForumSectionImpl info, int position) {
        holder.moderatorName_tv.setText(info.getForumName());
        holder.section_description_tv.setText(info.getForumDescription());
        // Prefixes the moderator names with the "版主:" label.
        holder.moderator_user_tv.setText("版主:" + info.getForumModeratorNames());
        // Builds the daily count label around the number, for example 8 gives "今日8贴".
        holder.today_num_tv.setText("今日" + info.getTodayNum() + "贴");

        // Unlike user avatars, the picture value is used as the address unchanged, with no size
        // suffix, and is requested at 75x75.
        if (!Util.isNullOrEmpty(info.getForumPic())) {
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, info.getForumPic(), ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
        } else {
            holder.photo_iv.setImageDrawable(defaultDrawable);
        }
    }

    class ModeratorItemHolder {
        public TextView section_description_tv;
        public TextView moderator_user_tv;
        public TextView today_num_tv;
        public ImageView photo_iv;
        public TextView notifies_count_tv;
        public TextView moderatorName_tv;
    }

}
