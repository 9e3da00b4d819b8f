/*
 * Shows forum topics as list rows and also supports one kind of status row. Items with itemType 1
 * show a loading area instead of topic content. fillView toggles between the two layouts.
 * isEnabled keeps status rows from being selected. A tap on the status text is forwarded to the
 * listener set with setLoadingBtnClickListener. Normal rows show a highlighted title when a
 * keyword is set, a pinned-topic style when isTop is 1, the day of the last update, and an avatar
 * chosen by getHead from the user's sex.
 */
package com.cms.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

public class ForumSubjectAdapter extends BaseAdapter<ForumSubjectInfoImpl, ForumSubjectAdapter.ItemHolder> {
    private final ImageFetcher imageFetcher;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Receives taps on a status row's text. It may be null, in which case taps do nothing.
     */
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
    private TextForTextToImage textContentParser;
    private String keyword;

    public ForumSubjectAdapter(FragmentActivity context) {
        super(context);
        this.textContentParser = new TextForTextToImage(context);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        // Runs initHead in the constructor, so it has run before any fillView call asks getHead
        // for an avatar.
        initHead();
    }

    public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.listview_forum_subject_item, null);
        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
        holder.reply_count_tv = (TextView) view.findViewById(R.id.reply_count_tv);
        holder.description_tv = (TextView) view.findViewById(R.id.description_tv);
        holder.reply_date_tv = (TextView) view.findViewById(R.id.reply_date_tv);
        // Both containers are cached because fillView shows exactly one of them per row.
        holder.content_container = (ViewGroup) view.findViewById(R.id.content_ll);
        holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
        holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        // The listener field is read at click time, not at inflate time, so a listener set after
        // rows exist still receives the clicks.
        holder.loading_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null) {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        // The root view is kept so fillView can swap the row background for pinned topics.
        holder.rootView = view;
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ItemHolder holder, ForumSubjectInfoImpl info, int position) {
        // itemType 1 marks the loading/status row at the end of the list
        if (info.itemType == 1) {
            // Each branch sets the visibility of both containers, so a row shows only what its
            // current item requires.
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the whole status area, leaving an empty row. State -1 shows
            // only the text with no spinner. Any other state shows both the spinner and the text.
            if (info.loadingState == 1) {
                holder.loading_container.setVisibility(View.GONE);
            } else if (info.loadingState == -1) {
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            } else {
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            }
        } else {
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            // The plain background and an empty title icon are restored before the isTop check, so
            // only pinned topics get the pinned background and the left-side icon.
            holder.rootView.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
            holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (info.getIsTop() == 1) {
                holder.rootView.setBackgroundResource(R.drawable.selector_common_item_forum_top_clicked_bg);
                Drawable d = mContext.getResources().getDrawable(R.drawable.forum_top_icon);
                holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
            CharSequence ntitle;
            if (!Util.isNullOrEmpty(keyword)) {
                ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword, info.getTitle());
            } else {
                ntitle = info.getTitle();
            }
            holder.name_tv.setText(ntitle);
            holder.reply_count_tv.setText(info.getPostNum() + "个回复");
            holder.user_tv.setText(info.getUserName());
            // The notification count is always hidden in this list.
            holder.notifies_count_tv.setVisibility(View.GONE);
            try {
                // The pattern is reset to the full form first because the previous row switched it
                // to day-only. On a parse failure, the trace is printed and the date text is left
                // as it was.
                sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
                Date d = sdf.parse(info.getUpdateTime());
                sdf.applyLocalizedPattern("yyyy-MM-dd");
                holder.reply_date_tv.setText(sdf.format(d));
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.photo_iv.setUserId(info.getUserId());
            Drawable head = getHead(info.getSex());
            // A non-empty avatar is fetched at 75x75 from the avatar value plus ".90.png", with
            // the sex-based head passed along. Otherwise the head is shown directly.
            if (!Util.isNullOrEmpty(info.getAvator())) {
                ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
                imageFetcher.loadImage(data, holder.photo_iv, head);
            } else {
                holder.photo_iv.setImageDrawable(head);
            }

            String content = info.getContent();
            CharSequence tcontent = null;
            // Null content leaves the description set to null and skips both highlighting and
            // TextForTextToImage.replace.
            if (content != null) {
                if (!Util.isNullOrEmpty(keyword)) {
                    tcontent = ChatSearchResultAdapter.changeTextBgColor(keyword, content);
                } else {
                    tcontent = content;
                }
                tcontent = textContentParser.replace(tcontent);
            }
            holder.description_tv.setText(tcontent);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Status rows (itemType 1) cannot be selected or clicked. Every other row can.
        ForumSubjectInfoImpl info = getItem(position);
        if (info.itemType == 1) {
            return false;
        }
        return true;
    }

    class ItemHolder {
        public JumpImageView photo_iv;
        public TextView notifies_count_tv;
        public TextView name_tv;
        public TextView reply_count_tv;
        public TextView user_tv;
        public TextView description_tv;
        public TextView reply_date_tv;
        View rootView;
        ViewGroup content_container;
        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
    }
}
