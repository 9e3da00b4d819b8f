/*
 * Renders a detail screen for one procedure as a list of mixed rows. Each row is described by an
 * AskDetailItem whose LayoutType, from 0 to 7, picks one of eight row layouts. getView inflates
 * the layout for a position and stores an AskDetailHolder of its widgets as the view's tag, and
 * fillView then binds the item's fields to that holder. Widgets that a layout lacks stay null in
 * the holder, so fillView null-checks the optional ones. The ProcedureInfo given at construction
 * serves all rows and is read only for the formatted id shown in layout 4 titles.
 */
package com.cms.activity.community_versign.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.AskTagAdapter;
import com.cms.adapter.BaseAdapter;
import com.cms.attachment.Attachment;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.ClipBoardUtil;
import com.cms.common.MatchUtil;
import com.cms.common.Util;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.RequestState;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class AssemblyDetailAdapter extends BaseAdapter<AssemblyDetailAdapter.AskDetailItem, AssemblyDetailAdapter.AskDetailHolder> {
    /**
     * Each entry matches one case in getView's switch, and the array length is the view-type
     * count. Every item's LayoutType must therefore lie in 0..7; any other value leaves getView's
     * view null, and it fails at the first findViewById after the switch.
     */
    public static int[] LAYOUT_TYPE = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
    private Context context;

    /**
     * Widget references for one row. Only the fields that the chosen layout looks up are set; the
     * rest remain null, which is why fillView checks tvTime, tvTimeComplete and tvPeopleNum before
     * use.
     */
    class AskDetailHolder {
        TextView textview_title;
        TextView textview_content;
        TextView tvTime;
        TextView tvPeopleNum;
        EditText editText_content;
        UIGroupViews attListView;
        NoScrollListView tagListView;
        ViewGroup view_container;
        TextView tvTimeComplete;
        ImageView tip_iv;
    }

    private ProcedureInfo proInfo;
    /**
     * Built once per adapter and reused to convert the Content of every row.
     */
    private TextForTextToImage textContentParser;

    public AssemblyDetailAdapter(Context context, ProcedureInfo requestInfoImpl) {
        super(context);
        this.context = context;
        proInfo = requestInfoImpl;
        textContentParser = new TextForTextToImage(context);
    }

    /**
     * 获取视图类型数
     */
    @Override
    public int getViewTypeCount() {
        return LAYOUT_TYPE.length;
    }

    /**
     * 获取当前条目的视图类型
     */
    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the item, so it must suit the item's fields. For example,
        // time is only shown on layouts 0 and 7, the only ones that look up tvTime.
        AskDetailItem item = mList.get(position);
        return item.LayoutType;
    }

    @Override
    protected View getView(int position) {
        int layoutType = getItemViewType(position);
        View view = null;
        // A fresh holder is made for every inflated view, so no field set for another layout can
        // carry over.
        AskDetailHolder holder = new AskDetailHolder();
        switch (layoutType)// 判断当前layoutType，然后填充对应的布局
        {
            case 0:
                view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_1, null);
                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                break;
            case 1:
                view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_2, null);
                break;
            case 2:
                view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_3, null);
                holder.tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
                break;
            case 3:
                view = mInflater.inflate(R.layout.fragment_assembly_show_baseinfo_item, null);
                break;
            case 4:
                view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_6, null);
                break;
            case 5:
                view = mInflater.inflate(R.layout.fragment_assembly_show_baseinfo_item_1, null);
                holder.tvTimeComplete = (TextView) view.findViewById(R.id.tvTimeComplete);
                break;

            case 6:
                view = mInflater.inflate(R.layout.fragment_baseinfo_item_0, null);
                holder.tip_iv = (ImageView) view.findViewById(R.id.tip_iv);
                holder.textview_content = (TextView) view.findViewById(R.id.textview_content);
                break;

            case 7:
                view = mInflater.inflate(R.layout.fragment_assembly_show_baseinfo_state_item, null);
                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                break;
        }
        // These lookups run for every layout after the switch. The root view itself is kept as the
        // container whose click listener fillView clears.
        holder.textview_title = (TextView) view.findViewById(R.id.textview_title);
        holder.textview_content = (TextView) view.findViewById(R.id.textview_content);
        holder.view_container = (ViewGroup) view;
        if (layoutType == 1) {
            holder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);
        }
        if (layoutType == 3) {
            holder.tagListView = (NoScrollListView) view.findViewById(R.id.tagListView);
        }
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(AskDetailHolder holder, final AskDetailItem info, final int position) {
        // Only items with LayoutType 6 and a non-empty alertText take the alert branch. A layout 6
        // item with empty alertText falls into the general branch instead.
        if (Util.isNullOrEmpty(info.alertText) || info.LayoutType != 6) {
            if (info.LayoutType == 1) {
                // A new display helper is built on each bind to show the item's attachments inside
                // attListView.
                UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext, holder.attListView);
                displayView.setAtts(info.atts);
            }
            if (info.LayoutType == 3) {
                // Layout 3 items must carry onItemContentClickListener, onItemClickListener and
                // tagAdapter. A tap on the title forwards the row position, the tapped view and
                // the item.
                holder.textview_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        info.onItemContentClickListener.onItemContentClick(position, v, info);
                    }
                });
                holder.tagListView.setOnItemClickListener(info.onItemClickListener);
                holder.tagListView.setAdapter(info.tagAdapter);
            } else {
                // A null or empty Content clears textview_content's text.
                if (info.Content != null && !info.Content.equals("")) {
                    holder.textview_content.setVisibility(View.VISIBLE);
                    // Web-link detection is switched on only when Content is recognised as a URL,
                    // and is reset to 0 otherwise so a previous mask does not remain.
                    if (MatchUtil.checkURL(info.Content))
                        holder.textview_content.setAutoLinkMask(Linkify.WEB_URLS);
                    else
                        holder.textview_content.setAutoLinkMask(0);
                    // 表情转码
                    holder.textview_content.setText(textContentParser.replace(info.Content));
                    if (holder.textview_content instanceof EmojiconTextView) {
                    }
                } else if (holder.textview_content != null) {
                    holder.textview_content.setText("");
                }
                if (holder.tvTime != null && info.time != null) {
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(info.time);
                } else if (holder.tvTime != null) {
                    holder.tvTime.setVisibility(View.GONE);
                }
                if (holder.tvTimeComplete != null && info.timeComplete != null) {
                    holder.tvTimeComplete.setVisibility(View.VISIBLE);
                    holder.tvTimeComplete.setText(info.timeComplete);
                } else if (holder.tvTimeComplete != null) {
                    holder.tvTimeComplete.setVisibility(View.GONE);
                }
                // textColor holds a color resource id; 0 or below leaves the current text color in
                // place.
                if (info.textColor > 0) {
                    holder.textview_content.setTextColor(context.getResources().getColor(info.textColor));
                }
                if (holder.tvPeopleNum != null && info.peopleNum != null) {
                    holder.tvPeopleNum.setVisibility(View.VISIBLE);
                    holder.tvPeopleNum.setText(info.peopleNum);
                } else if (holder.tvPeopleNum != null) {
                    holder.tvPeopleNum.setVisibility(View.GONE);
                }

                // This runs after textColor, so for the state row the state color wins. Completed
                // or DutyCompleted gives the finished color; any other state gives the unfinished
                // one.
                if (info.TitleResId == R.string.str_ask_detail_info_state) {
                    if (info.state == RequestState.Completed.getValue() || info.state == RequestState.DutyCompleted.getValue()) {
                        holder.textview_content.setTextColor(context.getResources().getColor(R.color.text_finish));
                    } else {
                        holder.textview_content.setTextColor(context.getResources().getColor(R.color.text_unfinish));
                    }
                }
            }
            // Every layout except 2 gets copy-to-clipboard on the content text and has any
            // container click listener removed.
            if (info.LayoutType != 2) {
                if (holder.textview_content != null) {
                    ClipBoardUtil.registClipBoardEvent(context, holder.textview_content);
                }
                holder.view_container.setOnClickListener(null);
            }
            holder.textview_title.setText(info.TitleResId);
            // Layout 4 overwrites the plain title with the title plus the procedure's formatted
            // id. For example, title text "No." and id "0012" become "No.(0012)".
            if (info.LayoutType == 4) {
                String txt = mContext.getResources().getString(info.TitleResId);
                holder.textview_title.setText(txt + "(" + proInfo.getFormatidstr() + ")");
            }
            // Only the left padding comes from the item; the other three sides are set to 0.
            holder.textview_title.setPadding(info.PaddingLeft, 0, 0, 0);
        } else {
            // A flag of 3 maps to the incomplete icon. Any value other than 1, 2 or 3 leaves
            // tip_iv showing whatever image it already had.
            if (info.alertFlag == 1) {
                // 未完成
                holder.tip_iv.setImageResource(R.drawable.no);
            } else if (info.alertFlag == 2) {
                // 已完成
                holder.tip_iv.setImageResource(R.drawable.yes_small);
            } else if (info.alertFlag == 3) {
                // 不完整
                holder.tip_iv.setImageResource(R.drawable.task_3);
            }
            holder.textview_content.setText(info.alertText);

        }
    }

    /**
     * Plain data object for one row. fillView reads its public fields directly, and which fields
     * matter depends on LayoutType.
     */
    public static class AskDetailItem {
        public int LayoutType;

        public int TitleResId;

        public String Content;

        public int PaddingLeft;

        public int PaddingBottom;

        public List<Attachment> atts;

        public String time;

        public String timeComplete;

        public String peopleNum;

        public View.OnClickListener onClickListener;

        public int textColor;

        public AskTagAdapter tagAdapter;

        public AdapterView.OnItemClickListener onItemClickListener;

        public RequestUserRole userRole;

        public OnItemContentClickListener onItemContentClickListener;

        /**
         * Compared against RequestState values only on the row whose TitleResId is the state
         * title.
         */
        public int state;

        public String alertText;
        /**
         * 1错误 2完成
         */
        public int alertFlag;

        /**
         * Sets only the layout and the two paddings; the remaining public fields keep their Java
         * defaults (null or 0) until assigned.
         */
        public AskDetailItem(int type, int paddingLeft, int bottom) {
            LayoutType = type;
            PaddingLeft = paddingLeft;
            PaddingBottom = bottom;
        }
    }

    /**
     * Callback for taps on the title of a layout 3 row.
     */
    public interface OnItemContentClickListener {
        void onItemContentClick(int position, View textView, AskDetailItem info);
    }

}
