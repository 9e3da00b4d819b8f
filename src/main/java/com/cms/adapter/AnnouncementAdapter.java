/*
 * Binds announcements into list rows of two kinds. An entry whose itemType is 1 is a loading
 * footer. Every other entry shows a title, a formatted time, a two-line preview, a type name and a
 * read marker. The footer's text also works as a button that asks the registered
 * OnLoadingBtnClickListener for more data, and isEnabled keeps footer rows from being selected.
 * Type names are looked up in the list given to setAnnouncementTypes.
 */
package com.cms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.db.model.AnnouncementInfoImpl;
import com.cms.db.model.AnnouncementTypeInfoImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AnnouncementAdapter extends BaseAdapter<AnnouncementInfoImpl, AnnouncementAdapter.AnnouncementInfoHolder> {
    private Context context;
    private final String regEx_html = "<[^>]+>";
    private Pattern p_html;
    // 表情图标解析器
    private TextForTextToImage textContentParser;
    /**
     * Parses createtime strings in this fixed format before Util.showTime reshapes them for
     * display.
     */
    private SimpleDateFormat commonformat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Lookup table for getTypeName; while it is unset, the type text of every row is empty.
     */
    private ArrayList<AnnouncementTypeInfoImpl> announcementTypes;
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

    public AnnouncementAdapter(Context context) {
        super(context);
        init(context);
    }

    public AnnouncementAdapter(Context context, List<AnnouncementInfoImpl> moduleList) {
        super(context, moduleList);
        init(context);
    }


    public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    private void init(Context context) {
        this.context = context;
        p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        textContentParser = new TextForTextToImage(context);
    }

    public void setList(List<AnnouncementInfoImpl> list) {
        // Clears, then refills through the base addAll, so the backing list object is kept.
        mList.clear();
        addAll(list);
    }

    public ArrayList<AnnouncementTypeInfoImpl> getAnnouncementTypes() {
        return announcementTypes;
    }

    public void setAnnouncementTypes(
            ArrayList<AnnouncementTypeInfoImpl> announcementTypes) {
        this.announcementTypes = announcementTypes;
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.activity_announcement_item, null);
        AnnouncementInfoHolder annoHolder = new AnnouncementInfoHolder();
        annoHolder.annotitle_tv_id = (TextView) view.findViewById(R.id.annotitle_tv_id);
        annoHolder.annocreatetime_tv_id = (TextView) view.findViewById(R.id.annocreatetime_tv_id);
        annoHolder.annocontent_tv_id = (TextView) view.findViewById(R.id.annocontent_tv_id);
        annoHolder.isRead_iv = (ImageView) view.findViewById(R.id.isRead_iv);
        annoHolder.publishContent = (TextView) view.findViewById(R.id.publishContent);
        // The preview is capped at two lines and cut with an ellipsis at the end.
        annoHolder.publishContent.setMaxLines(2);
        annoHolder.publishContent.setEllipsize(TextUtils.TruncateAt.END);

        annoHolder.content_container = (ViewGroup) view.findViewById(R.id.content_container);
        annoHolder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
        annoHolder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        annoHolder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        // Reads the clicked view's text at click time, so the check follows whatever fillView last
        // wrote into the footer.
        annoHolder.loading_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null) {
                    String strNoData = context.getResources().getString(R.string.list_nomore);
                    TextView loading_text = (TextView) v;
                    String text = loading_text.getText().toString();
                    // A footer showing the list_nomore string does nothing when clicked; any other
                    // text triggers another load.
                    if (!strNoData.equals(text))
                        loadingBtnClickListener.onLoadingBtnClick();

                }
            }
        });


        view.setTag(annoHolder);
        return view;
    }

    @Override
    protected void fillView(AnnouncementInfoHolder holder, AnnouncementInfoImpl info, int position) {

        // Footer rows hide the content block and content rows hide the footer, so a row never
        // shows both containers.
        if (info.itemType == 1) {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the whole footer, -1 shows the text without the spinner, and
            // any other value shows the spinner beside the text.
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
            String title = info.getTitle();
            try {
                String time = info.getCreatetime();
                // If parsing fails the exception is only logged, and the time view keeps whatever
                // text it held before.
                Date d = commonformat.parse(time);
                commonformat.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                time = Util.showTime(cal, "");
                holder.annocreatetime_tv_id.setText(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.annotitle_tv_id.setText(title);
            String content = info.getContent();
            // Newlines are removed so the two-line preview fills with text instead of breaking
            // early.
            if (content != null)
                content = content.replaceAll("\n", "");
            CharSequence tContent = content;
            // Emoticon parsing is skipped for null content, which then shows as empty text.
            if (content != null)
                tContent = textContentParser.replace(content);
            holder.publishContent.setText(tContent);
            int typeId = info.getTypeId();
            holder.annocontent_tv_id.setText(getTypeName(typeId));
            // Only 0 counts as unread; any other value shows the read icon.
            if (info.getIsRead() == 0) {
                holder.isRead_iv
                        .setImageResource(R.drawable.announcement_unread);
            } else {
                holder.isRead_iv.setImageResource(R.drawable.announcement_read);
            }
        }

    }

    /**
     * Linear search by type id; returns null when no types were set or none matches.
     */
    public String getTypeName(int typeid) {
        if (announcementTypes != null) {
            for (AnnouncementTypeInfoImpl info : announcementTypes) {
                if (info.getAnnouncementTypeId() == typeid) {
                    return info.getAnnouncementTypeName();
                }
            }
        }
        return null;
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        AnnouncementInfoImpl info = getItem(position);
        // Footer rows cannot be selected; rows of any other itemType can.
        return info.itemType != 1;
    }

    class AnnouncementInfoHolder {
        public TextView publishContent, annocreatetime_tv_id, request_notifies_count_tv;
        public TextView annotitle_tv_id, annocontent_tv_id;
        ViewGroup loading_container, content_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
        public ImageView isRead_iv;
    }


}
