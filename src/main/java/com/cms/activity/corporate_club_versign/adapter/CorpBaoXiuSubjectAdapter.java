/*
 * Shows subject entries in a list, each with title, author, reply count, date, avatar and content,
 * plus a trailing row that shows the loading state. getView inflates a row and stores its holder
 * as the view's tag, and fillView binds one item into that holder. Items with itemType 1 show only
 * the loading area and cannot be clicked. All other items show the content area, and when a
 * keyword is set, their title and content are highlighted. The keyword and the loading-click
 * listener are set from outside and are read when a row is bound or tapped.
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
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CorpBaoXiuSubjectAdapter extends BaseAdapter<CorpBaoXiuSubjectInfoImpl, CorpBaoXiuSubjectAdapter.ItemHolder>
{
    /**
     * When non-empty, the title and content are passed through
     * ChatSearchResultAdapter.changeTextBgColor with this keyword. It is read at bind time, so
     * setting it does not change rows that are already bound.
     */
    private String keyword;
    private TextForTextToImage textContentParser;
    /**
     * Called when the loading text in a loading row is tapped. While it is null, taps do nothing.
     */
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * One formatter is shared by every bind, and fillView switches its pattern back and forth.
     * SimpleDateFormat is not thread-safe, so binding must stay on one thread.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    private final ImageFetcher imageFetcher;

    public CorpBaoXiuSubjectAdapter(FragmentActivity context)
    {
        super(context);
        textContentParser = new TextForTextToImage(context);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        initHead();
    }

    public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener()
    {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener)
    {
        this.loadingBtnClickListener = loadingBtnClickListener;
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
     * A new row is inflated on every call and no view is recycled. The click handler reads
     * loadingBtnClickListener when the tap happens, so a listener set after the row was built
     * still fires.
     */
    @Override
    protected View getView(int position)
    {
        ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.listview_corporateservice_subject_item, null);
        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
        holder.reply_count_tv = (TextView) view.findViewById(R.id.reply_count_tv);
        holder.description_tv = (TextView) view.findViewById(R.id.description_tv);
        holder.reply_date_tv = (TextView) view.findViewById(R.id.reply_date_tv);
        holder.content_container = (ViewGroup) view.findViewById(R.id.content_ll);
        holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
        holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        holder.loading_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(loadingBtnClickListener != null)
                {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        holder.rootView = view;
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ItemHolder holder, CorpBaoXiuSubjectInfoImpl info, int position)
    {
        // itemType 1 is the loading-state row at the end of the list
        if(info.itemType == 1)
        {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the loading area as well, which leaves the row blank. The value
            // -1 shows only the text, with no spinner. Any other value shows both the spinner and
            // the text.
            if(info.loadingState == 1)
            {
                holder.loading_container.setVisibility(View.GONE);
            }
            else if(info.loadingState == -1)
            {
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            }
            else
            {
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            }
        }
        else
        {

            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            // Background and title icon are first reset to the plain state, so only items with
            // isTop equal to 1 get the top background and the left-hand top icon.
            holder.rootView.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
            holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if(info.getIsTop() == 1)
            {
                holder.rootView.setBackgroundResource(R.drawable.selector_common_item_forum_top_clicked_bg);
                Drawable d = mContext.getResources().getDrawable(R.drawable.forum_top_icon);
                holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }

            CharSequence ntitle;
            if(!Util.isNullOrEmpty(keyword))
            {
                ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword, info.getTitle());
            }
            else
            {
                ntitle = info.getTitle();
            }
            holder.name_tv.setText(ntitle);
            holder.reply_count_tv.setText("留言:" + info.getPostNum());
            holder.user_tv.setText(info.getUserName());
            try
            {
                // The full pattern is applied again before each parse because the previous bind
                // left the date-only pattern in place. The full timestamp is parsed, and only its
                // year-month-day part is displayed.
                sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
                Date d = sdf.parse(info.getUpdateTime());
                sdf.applyLocalizedPattern("yyyy-MM-dd");
                holder.reply_date_tv.setText(sdf.format(d));
            }
            catch(Exception e)
            {
                // If updateTime is missing or malformed, the date view is cleared.
                e.printStackTrace();
                holder.reply_date_tv.setText("");
            }

            holder.photo_iv.setUserId(info.getUserId());
            // The drawable chosen by sex is shown directly when there is no avatar. Otherwise it
            // is passed to loadImage, which requests the avatar at 75x75 with ".90.png" appended
            // to its value.
            Drawable head = getHead(info.getSex());
            if (!Util.isNullOrEmpty(info.getAvator()))
            {
                ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, info.getAvator()+".90.png",ImageFetcherFectory.HTTP_BASE,false);
                imageFetcher.loadImage(data,holder.photo_iv,head);
            }
            else
            {
                holder.photo_iv.setImageDrawable(head);
            }

            // A null content leaves the description empty. Highlighting happens before
            // textContentParser.replace, so the parser receives the already highlighted text.
            CharSequence tcontent = null;
            String content = info.getContent();
            if (content != null)
            {
                if(!Util.isNullOrEmpty(keyword))
                {
                    tcontent = ChatSearchResultAdapter.changeTextBgColor(keyword, content);
                }
                else
                {
                    tcontent = content;
                }
                tcontent = textContentParser.replace(tcontent);
            }
            holder.description_tv.setText(tcontent);
        }
    }

    /**
     * Returning false makes the list ask isEnabled for each position, and that check is what
     * disables the loading row.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        CorpBaoXiuSubjectInfoImpl info = getItem(position);
        return info.itemType != 1;
    }

    /**
     * Holds the views of one row for fillView. A row carries both the content views and the
     * loading views, and fillView switches which group is visible.
     */
    class ItemHolder
    {

        public JumpImageView photo_iv;

        public TextView notifies_count_tv;

        public TextView name_tv;

        public TextView user_tv;

        public TextView reply_count_tv;

        public TextView description_tv;

        public TextView reply_date_tv;

        ViewGroup loading_container;

        ViewGroup content_container;

        ProgressBar loading_progressbar;

        TextView loading_text;

        View rootView;
    }


}
