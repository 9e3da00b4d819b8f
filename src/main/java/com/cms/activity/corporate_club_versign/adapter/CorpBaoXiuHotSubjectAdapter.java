/*
 * Shows hot-subject rows built from CorpBaoXiuSubjectInfoImpl records through the project's
 * generic BaseAdapter, which this class parameterizes with its ItemHolder type. getView inflates a
 * fresh row and stores an ItemHolder as its tag. fillView writes one record into such a holder:
 * title, forum name and content go through changeTextBgColor when a keyword is set, and the update
 * time is cut down to its date. The avatar falls back to a default drawable chosen by the poster's
 * sex, and the content finally passes through TextForTextToImage.replace before it is shown.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *  热点版块
 */
public class CorpBaoXiuHotSubjectAdapter extends BaseAdapter<CorpBaoXiuSubjectInfoImpl, CorpBaoXiuHotSubjectAdapter.ItemHolder>
{

    private final ImageFetcher imageFetcher;
    private String keyword;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;
    private Drawable defaultNull = null;
    /**
     * fillView reassigns this for every row to one of the three defaults above, chosen by the
     * record's sex field. The value set in the constructor is only a starting point.
     */
    private Drawable defaultDrawable =null;
    private TextForTextToImage textForTextToImage;
    
    
    public CorpBaoXiuHotSubjectAdapter(FragmentActivity context)
    {
        super(context);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
        defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
        defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
        defaultDrawable = defaultAvatorMan;
        
        textForTextToImage = new TextForTextToImage(context);        
    }
    
    public String getKeyword()
    {
        return keyword;
    }
    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }
    @Override
    protected View getView(int position)
    {
        // Every call inflates a new row without a parent and attaches a new ItemHolder to it as
        // its tag.
        ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.listview_corporateservice_hotsubject_item, null);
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
    protected void fillView(ItemHolder holder, CorpBaoXiuSubjectInfoImpl info, int position)
    {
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
        holder.reply_count_tv.setText("留言:"+info.getPostNum());
        holder.user_tv.setText(info.getUserName());
        CharSequence fname;
        if(!Util.isNullOrEmpty(keyword))
        {
            fname = ChatSearchResultAdapter.changeTextBgColor(keyword, info.getForumName());
        }
        else
        {
            fname = info.getForumName();
        }
        holder.forumname_vt.setText(fname);
        // The update time is parsed with the full date-time pattern and shown with only the date
        // part. The full pattern is set again before every parse because the previous row left it
        // date-only. If parsing fails, the date view is cleared.
        try
        {
            sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(info.getUpdateTime());
            sdf.applyLocalizedPattern("yyyy-MM-dd");
            holder.reply_date_tv.setText(sdf.format(d));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            holder.reply_date_tv.setText("");
        }
        // 头像
        if(info.getSex() == 2)
        {
            defaultDrawable = defaultAvatorWoman;
        }
        else if(info.getSex() == 1)
        {
            defaultDrawable = defaultAvatorMan;
        }
        else
        {
            defaultDrawable = defaultNull;
        }
        // The image view receives the poster's user id before its image is set.
        holder.photo_iv.setUserId(info.getUserId());
        if(!Util.isNullOrEmpty(info.getAvator()))
        {
            // Requests the avatar at 75 by 75 from ImageFetcherFectory.HTTP_BASE, with ".90.png"
            // appended to the stored avatar path, and passes the sex-based drawable along with the
            // request.
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
        }
        else
        {
            holder.photo_iv.setImageDrawable(defaultDrawable);
        }
        CharSequence sequence = null;
        // Content follows the same keyword rule as the title and forum name. The resulting text,
        // styled or plain, goes to TextForTextToImage.replace before display.
        if(!Util.isNullOrEmpty(keyword))
        {
            sequence = ChatSearchResultAdapter.changeTextBgColor(keyword, info.getContent());
        }
        else
        {
            sequence = info.getContent();
        }
        holder.description_tv.setText(textForTextToImage.replace(sequence));
    }

    /**
     * Holds the row's views so fillView can set them without searching the layout again.
     */
    class ItemHolder
    {
        public JumpImageView photo_iv;
        public TextView notifies_count_tv;
        public TextView name_tv;
        public TextView description_tv;
        public TextView reply_count_tv;
        public TextView reply_date_tv;
        public TextView forumname_vt;
        public TextView user_tv;
    }
}
