/*
 * Shows hot forum topics as list rows, each with title, reply count, author, forum name, the day
 * of the last update, a sex-based default avatar or a fetched one, and content text run through
 * TextForTextToImage. getView builds an empty row and stores its ItemHolder as the view's tag, and
 * fillView writes one ForumSubjectInfoImpl into that holder. When a keyword has been set, the
 * title, forum name and content are first passed through
 * ChatSearchResultAdapter.changeTextBgColor. The date formatter and the current default avatar are
 * fields shared by every fillView call.
 */
package com.cms.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.ForumSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ForumHotSubjectAdapter extends BaseAdapter<ForumSubjectInfoImpl, ForumHotSubjectAdapter.ItemHolder> {
    /**
     * One formatter serves every row, and fillView switches its pattern back and forth, so calls
     * to it must not overlap.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final ImageFetcher imageFetcher;
    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;
    private Drawable defaultNull = null;
    private TextForTextToImage textForTextToImage;
    /**
     * Holds whichever of the three sex drawables the row being filled needs. It starts as the male
     * drawable and is overwritten on every fillView call.
     */
    private Drawable defaultDrawable;
    /**
     * When this is null or empty, rows show plain text. Otherwise title, forum name and content
     * are built around it.
     */
    private String keyword;

    public ForumHotSubjectAdapter(FragmentActivity context) {
        super(context);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
        defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
        defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
        defaultDrawable = defaultAvatorMan;
        this.textForTextToImage = new TextForTextToImage(context);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected View getView(int position) {
        // Inflates a new row on each call and caches its views in the holder, so fillView never
        // has to look them up.
        ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.listview_forum_hotsubject_item, null);
        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
        holder.reply_count_tv = (TextView) view.findViewById(R.id.reply_count_tv);
        holder.description_tv = (TextView) view.findViewById(R.id.description_tv);
        holder.reply_date_tv = (TextView) view.findViewById(R.id.reply_date_tv);
        holder.forumname_vt = (TextView) view.findViewById(R.id.forumname_vt);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ItemHolder holder, ForumSubjectInfoImpl info, int position) {
        CharSequence ntitle;
        // A null or empty keyword leaves the title as the raw string from the model.
        if (!Util.isNullOrEmpty(keyword)) {
            ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword, info.getTitle());
        } else {
            ntitle = info.getTitle();
        }
        holder.name_tv.setText(ntitle);
        // Shows the post count with a "replies" suffix, for example 12 gives "12个回复".
        holder.reply_count_tv.setText(info.getPostNum() + "个回复");
        holder.user_tv.setText(info.getUserName());
        CharSequence fname;
        if (!Util.isNullOrEmpty(keyword)) {
            fname = ChatSearchResultAdapter.changeTextBgColor(keyword, info.getForumName());
        } else {
            fname = info.getForumName();
        }
        holder.forumname_vt.setText(fname);
        try {
            // The pattern is set back to the full date-time form before parsing because the
            // previous row left the formatter on the day-only pattern.
            sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(info.getUpdateTime());
            // Switches to the day-only pattern so that only year-month-day of the parsed time is
            // shown. If parsing throws, the trace is printed and the date view keeps whatever text
            // it had.
            sdf.applyLocalizedPattern("yyyy-MM-dd");
            holder.reply_date_tv.setText(sdf.format(d));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sex code 2 selects the female default, 1 the male default, and any other value the
        // neutral one.
        if (info.getSex() == 2) {
            this.defaultDrawable = defaultAvatorWoman;
        } else if (info.getSex() == 1) {
            this.defaultDrawable = defaultAvatorMan;
        } else {
            this.defaultDrawable = defaultNull;
        }
        holder.photo_iv.setUserId(info.getUserId());

        // With an avatar value, the image is requested at 75x75 from the avatar value plus
        // ".90.png", and the sex-based default is handed along. With no avatar, the default is set
        // directly.
        if (!Util.isNullOrEmpty(info.getAvator())) {
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
        } else {
            holder.photo_iv.setImageDrawable(defaultDrawable);
        }

        CharSequence sequence;
        if (!Util.isNullOrEmpty(keyword)) {
            sequence = ChatSearchResultAdapter.changeTextBgColor(keyword, info.getContent());
        } else {
            sequence = info.getContent();
        }
        // The content, highlighted or not, is passed through TextForTextToImage.replace before
        // display.
        holder.description_tv.setText(textForTextToImage.replace(sequence));
    }

    class ItemHolder {
        public JumpImageView photo_iv;
        public TextView notifies_count_tv;
        public TextView name_tv;
        public TextView reply_count_tv;
        public TextView user_tv;
        public TextView description_tv;
        public TextView reply_date_tv;
        public TextView forumname_vt;
    }

}
