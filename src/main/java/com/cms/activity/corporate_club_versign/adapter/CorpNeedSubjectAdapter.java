/*
 * Binds list rows for corporate-service subject entries; each row shows either a subject summary
 * or an inline loading footer, chosen by the entry's itemType. getView inflates a row, looks up
 * its child views once into an ItemHolder and stores that holder as the view tag. fillView then
 * switches between the content and loading containers and fills whichever is shown from the entry.
 * A keyword set through setKeyword highlights matches in titles and content on the next bind. A
 * click on the loading text goes to the listener set through setLoadingBtnClickListener, and
 * footer rows are reported as disabled list items.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.CorpNeedSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CorpNeedSubjectAdapter extends
        BaseAdapter<CorpNeedSubjectInfoImpl, CorpNeedSubjectAdapter.ItemHolder> {

    /**
     * Shared formatter whose pattern is switched twice during every bind, once to parse and once
     * to format; SimpleDateFormat keeps mutable state, so it must only be used from one thread at
     * a time.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final ImageFetcher imageFetcher;
    private TextForTextToImage textContentParser;
    /**
     * Null until set; while it is null, clicks on the loading text do nothing.
     */
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;//loading界面点击事件
    /**
     * When null or empty, titles and content are shown as plain text without highlighting.
     */
    private String keyword;

    public CorpNeedSubjectAdapter(FragmentActivity activity) {
        super(activity);
        this.textContentParser = new TextForTextToImage(activity);
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(activity);
        this.initHead();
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
        // Inflated without a parent, so layout_ attributes on the layout's root element are not
        // applied.
        View view = mInflater.inflate(R.layout.listview_corporateservice_subject_item, null);

        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
        holder.reply_count_tv = (TextView) view.findViewById(R.id.reply_count_tv);
        holder.description_tv=(TextView)view.findViewById(R.id.description_tv);
        holder.reply_date_tv = (TextView) view.findViewById(R.id.reply_date_tv);

        holder.content_container=(ViewGroup)view.findViewById(R.id.content_ll);
        holder.loading_container=(ViewGroup)view.findViewById(R.id.loading_container);
        holder.loading_progressbar=(ProgressBar)view.findViewById(R.id.loading_progressbar);
        holder.loading_text=(TextView)view.findViewById(R.id.loading_text);
        // The listener field is read at click time, so a listener set after this row was created
        // still receives the click.
        holder.loading_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingBtnClickListener!=null)loadingBtnClickListener.onLoadingBtnClick();
            }
        });

        holder.rootView = view;
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ItemHolder holder, CorpNeedSubjectInfoImpl info, int position) {

        // itemType 1 marks a loading footer entry, and any other value is a subject row. For a
        // footer, loadingState 1 hides the whole footer, -1 shows only the text without the
        // progress bar, and any other state shows both the progress bar and the text.
        if (info.itemType == 1){
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            if(info.loadingState==1){
                holder.loading_container.setVisibility(View.GONE);
            }else if(info.loadingState==-1){
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            }else{
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            }
        }else {
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            // Background and title icon are reset first, so a row view that was earlier bound to a
            // pinned subject loses the pinned look when bound to an ordinary one.
            holder.rootView.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
            holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // isTop 1 marks a pinned subject: it gets its own background and an icon to the left
            // of the title.
            if (info.getIsTop() == 1) {
                holder.rootView.setBackgroundResource(R.drawable.selector_common_item_forum_top_clicked_bg);
                Drawable d = mContext.getResources().getDrawable(R.drawable.forum_top_icon);
                holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
            final CharSequence ntitle;
            if(!Util.isNullOrEmpty(keyword)){
                ntitle=ChatSearchResultAdapter.changeTextBgColor(keyword, info.getTitle());
            }else{
                ntitle=info.getTitle();
            }
            holder.name_tv.setText(ntitle);
            holder.reply_count_tv.setText("留言:" + info.getPostNum());
            holder.user_tv.setText(info.getUserName());

            try {
                // The pattern is restored to the full timestamp form on every bind, because the
                // previous bind left it at date-only. A value holding both a date and a time keeps
                // only its date part. A null or differently formatted value throws, and the catch
                // then leaves the date text empty.
                sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
                Date d = sdf.parse(info.getUpdateTime());
                sdf.applyLocalizedPattern("yyyy-MM-dd");
                holder.reply_date_tv.setText(sdf.format(d));
            } catch (Exception e) {
                holder.reply_date_tv.setText("");
                e.printStackTrace();
            }
            holder.photo_iv.setUserId(info.getUserId());
            Drawable head = getHead(info.getSex());
            // With an avatar value, the image is requested at 75 by 75 from that value plus
            // ".90.png" under HTTP_BASE, with the sex-based default shown as a placeholder.
            // Without one, the default drawable is shown directly.
            if (!Util.isNullOrEmpty(info.getAvator())) {
                ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
                imageFetcher.loadImage(data, holder.photo_iv, head);
            } else {
                holder.photo_iv.setImageDrawable(head);
            }
            String content = info.getContent();
            CharSequence tcontent = null;
            if (content != null) {
                // Highlighting is applied first and textContentParser.replace runs on the result.
                // Null content skips both steps and sets the description to null, which leaves it
                // empty.
                if(!Util.isNullOrEmpty(keyword)){
                    tcontent=ChatSearchResultAdapter.changeTextBgColor(keyword, content);
                }else{
                    tcontent=content;
                }
                tcontent = textContentParser.replace(tcontent);
            }
            holder.description_tv.setText(tcontent);
        }
    }
    /**
     * Returning false makes the list ask isEnabled for each position instead of treating every row
     * as clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    @Override
    public boolean isEnabled(int position) {
        // The item at the position must be non-null; footer entries with itemType 1 are disabled
        // so they cannot be clicked as subjects.
        CorpNeedSubjectInfoImpl info=getItem(position);
        return info.itemType !=1;
    }
    /**
     * Stored as each row view's tag, so fillView reaches the child views without calling
     * findViewById again.
     */
    class ItemHolder {
        public JumpImageView photo_iv;// 头像
        public TextView notifies_count_tv;// 消息数
        public TextView name_tv;// 标题
        public TextView user_tv;// 用户名
        public TextView reply_count_tv;// 回复数
        public TextView description_tv;// 贴子
        public TextView reply_date_tv;// 时间

        ViewGroup content_container;
        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
        View rootView;
    }
}
