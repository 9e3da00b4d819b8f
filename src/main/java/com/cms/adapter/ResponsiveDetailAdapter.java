/*
 * Lists the detail rows of one responsive record, each row drawn by one of seven layouts chosen by
 * its item's LayoutType. getItemViewType and getViewTypeCount map each layout type to a fixed slot
 * in mViewTypeList. getView inflates the matching layout and gathers its widgets into a
 * ResponsiveDetailHolder stored as the view's tag. fillView then binds one ResponsiveDetailItem
 * into that holder: title, text, time, people count, attachments, and the tag and user
 * sub-adapters. The ResponsiveInfoImpl given to the constructor is read only for the title suffix
 * of the TITLE_LEFT_CONTENT_BOTTOM row.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.attachment.Attachment;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.ClipBoardUtil;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.enums.ResponsiveStatus;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class ResponsiveDetailAdapter extends BaseAdapter<ResponsiveDetailAdapter.ResponsiveDetailItem, ResponsiveDetailAdapter.ResponsiveDetailHolder> {

    /**
     * Layout variants for a row; the order in mViewTypeList, not this declaration order, decides
     * each variant's view type number.
     */
    public static enum ResponsiveDetailLayoutType {
        TITLE_LEFT_CONTENT_RIGHT3,
        TITLE_LEFT_CONTENT_RIGHT1,
        TITLE_TOP_CONTENT_BOTTOM,
        TITLE_TOP_CONTENT_TAG,
        TITLE_LEFT_CONTENT_RIGHT5,
        TITLE_LEFT_CONTENT_BOTTOM,
        TITLE_TAST_STATE
    }

    /**
     * Slot table for view types; the constructor adds every enum value exactly once, so indexOf
     * never returns -1 and the seven slots run from 0 to 6.
     */
    private final List<ResponsiveDetailLayoutType> mViewTypeList = new ArrayList<ResponsiveDetailLayoutType>();
    private ResponsiveInfoImpl responsiveInfoImpl;

    /**
     * Fills the slot table in the order that fixes the view type numbers, and creates the parser
     * that turns content text into the text shown.
     */
    public ResponsiveDetailAdapter(Context context,ResponsiveInfoImpl responsiveInfoImpl) {
        super(context);
        this.context = context;
        this.mViewTypeList.add(ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT1);
        this.mViewTypeList.add(ResponsiveDetailLayoutType.TITLE_TOP_CONTENT_BOTTOM);//附件
        this.mViewTypeList.add(ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT3);
        this.mViewTypeList.add(ResponsiveDetailLayoutType.TITLE_TOP_CONTENT_TAG);//标签
        this.mViewTypeList.add(ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT5);//参与人
        this.mViewTypeList.add(ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_BOTTOM);
        this.mViewTypeList.add(ResponsiveDetailLayoutType.TITLE_TAST_STATE);
        textContentParser = new TextForTextToImage(context);
        this.responsiveInfoImpl = responsiveInfoImpl;
    }

    /**
     * Returns the slot of the row's layout type; for example TITLE_TOP_CONTENT_TAG gets 3 because
     * it is the fourth entry added. Android needs this value to lie between 0 and
     * getViewTypeCount() - 1.
     */
    @Override
    public int getItemViewType(int position) {
        ResponsiveDetailItem item = super.getItem(position);
        return this.mViewTypeList.indexOf(item.LayoutType);
    }

    /**
     * Seven, one per layout type, matching the slots filled in the constructor.
     */
    @Override
    public int getViewTypeCount() {
        return this.mViewTypeList.size();
    }

    /**
     * Builds a new row for the item's layout type. Only the two time-showing layouts bind tvTime,
     * and only TITLE_LEFT_CONTENT_RIGHT3 binds tvPeopleNum, so those holder fields stay null on
     * other rows and fillView checks them before use.
     */
    @Override
    protected View getView(int position) {
        ResponsiveDetailItem item = getItem(position);
        ResponsiveDetailLayoutType type = item.LayoutType;
        ResponsiveDetailHolder holder = new ResponsiveDetailHolder();
        View rootView = null;
        switch (type) {
            case TITLE_LEFT_CONTENT_RIGHT1:
                rootView = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_1, null);
                holder.tvTime = (TextView) rootView.findViewById(R.id.tvTime);
                break;
            case TITLE_TOP_CONTENT_BOTTOM:
                rootView = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_2, null);
                break;
            case TITLE_LEFT_CONTENT_RIGHT3:
                rootView = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_3, null);
                holder.tvPeopleNum = (TextView) rootView.findViewById(R.id.tvPeopleNum);
                break;
            case TITLE_TOP_CONTENT_TAG:
                rootView = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_4, null);
                break;
            case TITLE_LEFT_CONTENT_RIGHT5:
                rootView = mInflater.inflate(R.layout.fragment_responsive_show_baseinfo_item_5, null);
                break;
            case TITLE_LEFT_CONTENT_BOTTOM:
                rootView = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_6, null);
                break;
            case TITLE_TAST_STATE:
                rootView = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_state_item, null);
                holder.tvTime = (TextView) rootView.findViewById(R.id.tvTime);
                break;
            default:
                break;
        }
        // Reached only if a layout type has no case above; failing here keeps a row without a view
        // out of the holder setup below.
        if (rootView == null) {
            throw new UnsupportedOperationException("Unsupported ItemViewType: " + type);
        }

        // Title and content are looked up in every layout; a layout lacking one of these ids
        // leaves that field null.
        holder.textview_title = (TextView) rootView.findViewById(R.id.textview_title);
        holder.textview_content = (TextView) rootView.findViewById(R.id.textview_content);
        holder.view_container = (ViewGroup) rootView;
        // Each list widget exists only in its own layout, so it is looked up only for that type.
        if (type == ResponsiveDetailLayoutType.TITLE_TOP_CONTENT_TAG) {
            holder.tagListView = (NoScrollListView) rootView.findViewById(R.id.tagListView);
        }
        if (type == ResponsiveDetailLayoutType.TITLE_TOP_CONTENT_BOTTOM) {
            holder.attListView = (UIGroupViews) rootView.findViewById(R.id.attListView);
        }
        if (type == ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT5) {
            holder.userListView = (NoScrollListView) rootView.findViewById(R.id.userListView);
        }
        rootView.setTag(holder);
        return rootView;
    }

    /**
     * Widgets found in one row's layout; fields for widgets a layout lacks stay null.
     */
    class ResponsiveDetailHolder {
        TextView textview_title;
        TextView textview_content;
        ViewGroup view_container;
        TextView tvTime;
        TextView tvPeopleNum;
        LinearLayout linearlayout_content;
        UIGroupViews attListView;
        NoScrollListView tagListView;
        NoScrollListView userListView;
    }

    private Context context;
    private TextForTextToImage textContentParser;

    @Override
    protected void fillView(ResponsiveDetailHolder holder, ResponsiveDetailItem info, final int position) {
        ResponsiveDetailItem item = getItem(position);
        ResponsiveDetailLayoutType type = item.LayoutType;
        // Attachments are handed to a new UIAttDisplayNewView built over the row's attListView.
        if (type == ResponsiveDetailLayoutType.TITLE_TOP_CONTENT_BOTTOM) {
            UIAttDisplayNewView displayView = new UIAttDisplayNewView(context, holder.attListView);
            displayView.setAtts(info.atts);
        }
        // Every row except TITLE_LEFT_CONTENT_RIGHT3 drops any container click listener and
        // registers its content text for clipboard handling.
        if (type != ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT3) {
            holder.view_container.setOnClickListener(null);

            if (holder.textview_content != null) {
                if (holder.textview_content instanceof EmojiconTextView){
                }
                ClipBoardUtil.registClipBoardEvent(context, holder.textview_content);
            }
        }
        // On the tag row, title clicks go to the item's onItemContentClickListener with the
        // position and item, so that listener must be non-null. The row's list also gets the
        // item's tag adapter and long-click listener.
        if (type == ResponsiveDetailLayoutType.TITLE_TOP_CONTENT_TAG) {

            holder.textview_title.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    info.onItemContentClickListener.onItemContentClick(position, v, info);
                }
            });
            holder.tagListView.setOnItemLongClickListener(info.onItemLongClickListener);
            holder.tagListView.setAdapter(info.tagAdapter);
        }
        // The user row shows the item's user adapter with no dividers and skips all text binding
        // below.
        if (type == ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT5) {

            holder.userListView.setAdapter(info.userAdapter);
            holder.userListView.setDividerHeight(0);

        } else {
            // Null content leaves the content view as the layout has it; otherwise the view is
            // shown with the text passed through the parser.
            if (info.Content != null) {
                holder.textview_content.setVisibility(View.VISIBLE);
                holder.textview_content.setText(textContentParser.replace(info.Content));
            }

            // The time is shown only when the layout has a time view and the item has a time;
            // otherwise an existing time view is hidden.
            if (holder.tvTime != null && info.time != null) {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(info.time);
            } else {
                if (null != holder.tvTime) {
                    holder.tvTime.setVisibility(View.GONE);
                }
            }

            // textColor holds a color resource id; 0 or less keeps the layout's color.
            if (info.textColor > 0) {
                holder.textview_content.setTextColor(context.getResources().getColor(info.textColor));
            }

            // Same rule as the time: the people count is shown only when both the view and the
            // value exist.
            if (holder.tvPeopleNum != null && info.peopleNum != null) {
                holder.tvPeopleNum.setVisibility(View.VISIBLE);
                holder.tvPeopleNum.setText(info.peopleNum);
            } else {
                if (null != holder.tvPeopleNum) {
                    holder.tvPeopleNum.setVisibility(View.GONE);
                }
            }

            // The state row overrides any color set above: Solve or Audit get text_finish, and
            // every other state gets text_unfinish.
            if (info.TitleResId == R.string.str_responsive_detail_info_state) {
                if (info.state == ResponsiveStatus.Solve.toInteger() || info.state == ResponsiveStatus.Audit.toInteger()) {
                    holder.textview_content.setTextColor(mContext.getResources().getColor(R.color.text_finish));
                } else {
                    holder.textview_content.setTextColor(mContext.getResources().getColor(R.color.text_unfinish));
                }
            }

        }

        // The title comes from a string resource id, so TitleResId must be a valid id.
        holder.textview_title.setText(info.TitleResId);

        // This row appends the record's format id in parentheses; for example, title Foo with
        // format id 12 becomes Foo(12).
        if (type == ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_BOTTOM) {
            String str = mContext.getResources().getString(info.TitleResId);
            holder.textview_title.setText(str+"("+responsiveInfoImpl.getFormatidstr()+")");
        }

        // Only the left padding comes from the item; top, right and bottom are set to 0.
        holder.textview_title.setPadding(info.PaddingLeft, 0, 0, 0);
    }

    /**
     * One detail row's data. The constructor fixes the layout type and paddings; callers assign
     * the other public fields directly, and fillView reads only the fields its layout type uses.
     */
    public static class ResponsiveDetailItem {
        public ResponsiveDetailLayoutType LayoutType;
        public int TitleResId;
        public int PaddingLeft;
        public int PaddingBottom;
        public CharSequence Content;
        public String  time;
        public String  peopleNum;
        public int textColor;
        public List<Attachment> atts;
        public OnItemContentClickListener onItemContentClickListener;
        public ResponsiveUserAdapter userAdapter;
        public AskTagAdapter tagAdapter;
        public List<TextView> textViews = new ArrayList<TextView>();
        public AdapterView.OnItemLongClickListener onItemLongClickListener;
        public ResponsiveUserRole userRole;
        public int state;

        public ResponsiveDetailItem(ResponsiveDetailLayoutType type, int paddingLeft, int paddingBottom) {
            this.LayoutType = type;
            this.PaddingLeft = paddingLeft;
            this.PaddingBottom = paddingBottom;
        }
    }

    /**
     * Callback for a click on the tag row's title, receiving the row position, the clicked view
     * and that row's item.
     */
    public interface OnItemContentClickListener {
        void onItemContentClick(int position, View v, ResponsiveDetailItem info);

    }

}
