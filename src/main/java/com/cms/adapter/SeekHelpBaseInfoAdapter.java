/*
 * Shows the detail rows of a seek-help record as a list with several row types. Each
 * SeekHelpDetailItem carries a LayoutType that picks one of nine row layouts. getView inflates
 * that layout and caches its subviews in a fresh AskDetailHolder, and fillView copies the item's
 * text, times, attachments, tags, state color or linked projects into that holder. Items with
 * LayoutType 6 and a non-empty alertText take a separate branch that shows only an icon and the
 * alert message. Clicks are passed back through the item's OnItemContentClickListener, and the
 * project row's change control casts the context to Activity to start MultitreeActivity for a
 * result.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.MultitreeActivity;
import com.cms.activity.R;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.ClipBoardUtil;
import com.cms.common.MatchUtil;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class SeekHelpBaseInfoAdapter
        extends BaseAdapter<SeekHelpBaseInfoAdapter.SeekHelpDetailItem, SeekHelpBaseInfoAdapter.AskDetailHolder> {


    /**
     * Nine layout codes; only the array's length is read, as the view type count, so every item's
     * LayoutType must lie in 0..8.
     */
    public static int[] LAYOUT_TYPE = {
            0, 1, 2, 3, 4, 5, 6, 7, 8
    };

    /**
     * Kept alongside the base class's mContext and used for resources, the tag adapter, project
     * rows and the cast to Activity when starting MultitreeActivity.
     */
    private Context context;
    /**
     * Read only for the formatted id appended to the layout-4 title.
     */
    private SeekHelpInfoImpl helpInfoImpl;
    /**
     * Content text is passed through its replace method before being shown.
     */
    private TextForTextToImage textContentParser;

    public SeekHelpBaseInfoAdapter(Context context, SeekHelpInfoImpl helpInfoImpl) {
        super(context);
        this.context = context;
        this.helpInfoImpl = helpInfoImpl;
        this.textContentParser = new TextForTextToImage(context);
    }

    @Override
    public int getViewTypeCount() {
        return LAYOUT_TYPE.length;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the item, so the caller who builds the items decides
        // which layout each position gets.
        return mList.get(position).LayoutType;
    }

    @Override
    protected View getView(int position) {
        // A new holder is created on every call, and each case fills only the fields its layout
        // has; the rest stay null, which fillView relies on through its null checks on tvTime,
        // tvTimeComplete and tvPeopleNum.
        int layoutType = getItemViewType(position);
        View view = null;
        AskDetailHolder holder = null;
        holder = new AskDetailHolder();
        switch (layoutType) {
            case 0:
                view = mInflater.inflate(R.layout.fragment_seekhelp_show_baseinfo_item_1, null);
                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                break;
            case 1:
                view = mInflater.inflate(R.layout.fragment_seekhelp_show_baseinfo_item_2, null);
                break;
            case 2:
                view = mInflater.inflate(R.layout.fragment_seekhelp_show_baseinfo_item_3, null);
                holder.tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
                break;
            case 3:
                view = mInflater.inflate(R.layout.fragment_seekhelp_show_baseinfo_item_4, null);
                break;
            case 4:
                view = mInflater.inflate(R.layout.fragment_seekhelp_show_baseinfo_item_6, null);
                break;
            case 5:
                view = mInflater.inflate(R.layout.fragment_seekhelp_show_baseinfo_item_7, null);
                holder.tvTimeComplete = (TextView) view.findViewById(R.id.tvTimeComplete);
                holder.textview_content = (TextView) view.findViewById(R.id.textview_content);
                break;

            case 6:
                view = mInflater.inflate(R.layout.fragment_baseinfo_item_0, null);
                holder.tip_iv = (ImageView) view.findViewById(R.id.tip_iv);
                holder.textview_content = (TextView) view.findViewById(R.id.textview_content);
                break;

            case 7:
                view = mInflater.inflate(R.layout.fragment_seekhelp_show_baseinfo_state_item, null);
                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                break;

            case 8:
                view = mInflater.inflate(R.layout.fragment_baseinfo_workproject, null);
                holder.project_container_ll = (LinearLayout) view.findViewById(R.id.project_container_ll);
                holder.rl_change_project = (RelativeLayout) view.findViewById(R.id.rl_change_project);
                break;
        }
        // These ids are looked up for every layout; findViewById returns null where a layout lacks
        // the id, so titlt_fl, for example, is only usable in layouts that define it.
        holder.titlt_fl = view.findViewById(R.id.titlt_fl);
        holder.textview_title = (TextView) view.findViewById(R.id.textview_title);
        holder.textview_content = (TextView) view.findViewById(R.id.textview_content);
        // The inflated root itself is kept, so every row layout's root must be a ViewGroup for
        // this cast to succeed.
        holder.view_container = (ViewGroup) view;
        if (layoutType == 1) {
            holder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);
        }

        if (layoutType == 3) {
            holder.tagLayout = (FlowLayout) view.findViewById(R.id.tag_fl);
        }

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(AskDetailHolder holder, final SeekHelpDetailItem info, final int position) {

        // Layout type 6 with alert text only shows a status icon and the alert message
        if (Util.isNullOrEmpty(info.alertText) || info.LayoutType != 6) {
            // Attachment row: it is hidden when the list is null or empty. A display view is built
            // only when the group's child count differs from the attachment count, so with 3
            // attachments and 3 children nothing is rebuilt.
            if (info.LayoutType == 1) {
                if (info.atts == null || info.atts.size() == 0) {
                    holder.attListView.setVisibility(View.GONE);
                } else {
                    holder.attListView.setVisibility(View.VISIBLE);
                    if ((holder.attListView).getChildCount() != info.atts.size()) {
                        UIAttDisplayNewView displayView;
                        displayView = new UIAttDisplayNewView(mContext, holder.attListView);
                        displayView.setAtts(info.atts);

                    }
                }

            }

            // Tag row: clicks on the title area go to onItemContentClickListener, which must be
            // set for these items. A new TaskTagAdapter fills tagLayout on each bind, and the
            // content and time handling below is skipped for this type.
            if (info.LayoutType == 3) {
                holder.titlt_fl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        info.onItemContentClickListener.onItemContentClick(position, v, info);
                    }
                });
                TaskTagAdapter adapter = new TaskTagAdapter(context);

                adapter.fill(holder.tagLayout, info.tags);
                adapter.setOnTagClickListener(info.onTagClickListener);

            } else {
                // The auto-link mask is set in both branches, so it always matches the current
                // content rather than what the TextView showed before. This branch assumes the
                // layout has textview_content.
                if (info.Content != null && !info.Content.equals("")) {
                    holder.textview_content.setVisibility(View.VISIBLE);
                    if (MatchUtil.checkURL(info.Content)) {
                        holder.textview_content.setAutoLinkMask(Linkify.WEB_URLS);
                    } else {
                        holder.textview_content.setAutoLinkMask(0);
                    }
                    holder.textview_content.setText(textContentParser.replace(info.Content));
                    if (holder.textview_content instanceof EmojiconTextView) {
                    }
                } else if (holder.textview_content != null) {
                    // Empty or null content clears the text so the row shows nothing instead of
                    // older text.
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
                // Runs after the Content step, so a non-null timeReply replaces any content text
                // already set.
                if (holder.textview_content != null && info.timeReply != null) {
                    holder.textview_content.setText(info.timeReply);
                }
                // textColor holds a color resource id; 0 or less leaves the current color
                // unchanged.
                if (info.textColor > 0) {
                    holder.textview_content.setTextColor(
                            context.getResources().getColor(info.textColor));
                }
                if (holder.tvPeopleNum != null && info.peopleNum != null) {
                    holder.tvPeopleNum.setVisibility(View.VISIBLE);
                    holder.tvPeopleNum.setText(info.peopleNum);
                } else if (holder.tvPeopleNum != null) {
                    holder.tvPeopleNum.setVisibility(View.GONE);
                }

                // On the state row the color depends on the state. Completed and DutyCompleted use
                // text_finish, and every other state uses text_unfinish. Because this runs later,
                // it overrides any textColor applied above.
                if (info.TitleResId == R.string.str_seek_detail_info_state) {
                    if (info.state == SeekHelpState.Completed.getValue() || info.state == SeekHelpState.DutyCompleted.getValue()) {
                        holder.textview_content.setTextColor(context.getResources().getColor(R.color.text_finish));
                    } else {
                        holder.textview_content.setTextColor(context.getResources().getColor(R.color.text_unfinish));
                    }
                }
            }
            // The listener is cleared first so that only the people row ends up with a content
            // click handler.
            if (holder.textview_content != null) {
                holder.textview_content.setOnClickListener(null);
            }
            if (info.TitleResId == R.string.str_seek_detail_info_people && holder.textview_content != null) {
                holder.textview_content.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        info.onItemContentClickListener.onItemContentClick(position, v, info);
                    }
                });
            }


            // Every row except layout 2 registers its content text with ClipBoardUtil and has the
            // container's click listener cleared.
            if (info.LayoutType != 2) {
                if (holder.textview_content != null)
                    ClipBoardUtil.registClipBoardEvent(context, holder.textview_content);
                holder.view_container.setOnClickListener(null);
            }
            // The title comes from the resource id. Layout 4 then appends the formatted id in
            // parentheses, e.g. a title "Number" and id "A12" give "Number(A12)".
            holder.textview_title.setText(info.TitleResId);
            if (info.LayoutType == 4) {
                String str = mContext.getResources().getString(info.TitleResId);
                holder.textview_title.setText(str + "(" + helpInfoImpl.getFormatidstr() + ")");
            }
            if (info.LayoutType == 8) {
                // The container is emptied before the rows are re-added, so binding the same view
                // again doesn't duplicate project rows.
                holder.project_container_ll.removeAllViews();
                if (info.projectInfos != null) {
                    for (int i = 0; i < info.projectInfos.size(); i++) {
                        TaskProjectInfo p = info.projectInfos.get(i);
                        addProjectView(p, holder.project_container_ll, i + 1);
                    }
                }

                // The change control passes the current project list to MultitreeActivity under
                // "projects" with request code 6000. The result therefore arrives at the Activity
                // that the context must be.
                if (info.canClickWorkproject) {
                    holder.rl_change_project.setVisibility(View.VISIBLE);
                    holder.rl_change_project.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(context, MultitreeActivity.class);
                            intent.putParcelableArrayListExtra("projects", info.projectInfos);
                            ((Activity) context).startActivityForResult(intent, 6000);
                        }
                    });
                } else {
                    holder.rl_change_project.setVisibility(View.GONE);
                }

            }
            // Only the item's left padding is applied, and only to the title.
            holder.textview_title.setPadding(info.PaddingLeft, 0, 0, 0);
        } else {

            // Alert branch: flags 1, 2 and 3 each pick an icon; any other value leaves tip_iv's
            // image unchanged.
            if (info.alertFlag == 1) {
                holder.tip_iv.setImageResource(R.drawable.no);
            } else if (info.alertFlag == 2) {
                holder.tip_iv.setImageResource(R.drawable.yes_small);
            } else if (info.alertFlag == 3) {
                holder.tip_iv.setImageResource(R.drawable.task_3);
            }
            holder.textview_content.setText(info.alertText);
        }
    }

    /**
     * Inflates one row showing the project's title and appends it to the container. The index
     * argument is not read here.
     */
    private void addProjectView(final TaskProjectInfo projectInfo, LinearLayout project_container_ll, int index) {

        RelativeLayout project_rl = (RelativeLayout) View.inflate(context, R.layout.activity_worktask_detail_project_item, null);
        TextView tvProjectTitle = (TextView) project_rl.findViewById(R.id.tv_project_title);
        tvProjectTitle.setText(projectInfo.getProjecttitle());

        project_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside the personal version, a click builds a page path from the project's ids
                // and passes it to ToWx under "taskMatterDetail". For example, categoryid 5 and
                // projectid "p9" give
                // "/pages/cms/taskmatters/matters-detail?isAppJump=1&categoryId=5&projectId=p9".
                if (!PersonalConfig.getInstance().isPersonalVersion()) {
                    String path = "/pages/cms/taskmatters/matters-detail?" + "isAppJump=1" + "&categoryId=" + projectInfo.getCategoryid() + "&projectId=" + projectInfo.getProjectid();
                    ToWx.getInstance(mContext).go("taskMatterDetail", path, null);
                }

            }
        });

        project_container_ll.addView(project_rl);
    }

    /**
     * Plain data holder for one row. The constructor sets the layout and padding, callers assign
     * the other public fields directly, and which fields fillView reads depends on LayoutType.
     */
    public static class SeekHelpDetailItem {

        public SeekHelpUserRole userRole;
        public AdapterView.OnItemClickListener onItemClickListener;
        public TaskTagAdapter.OnTagClickListener onTagClickListener;
        public String time;
        public String timeComplete;
        public String timeReply;
        public String peopleNum;
        public int TitleResId;
        public String Content;
        public int textColor;
        public View.OnClickListener onClickListener;
        public OnItemContentClickListener onItemContentClickListener;
        public int LayoutType;
        public int PaddingLeft;
        public int PaddingBottom;
        public List<Attachment> atts;
        public AskTagAdapter tagAdapter;

        public List<TaskTagAdapter.TagInfo> tags;
        public int state;
        /**
         * Defaults to true, so project rows show the change control unless a caller clears it.
         */
        public boolean canClickWorkproject = true;

        public SeekHelpDetailItem(int layoutType, int paddingLeft, int paddingBottom) {
            LayoutType = layoutType;
            PaddingLeft = paddingLeft;
            PaddingBottom = paddingBottom;
        }

        public int categoryid;
        public String projectid;
        public String categoryname;
        public String projecttitle;
        public int rank;
        /**
         * Starts empty rather than null; it is sent as a parcelable list extra, so TaskProjectInfo
         * must be Parcelable.
         */
        public ArrayList<TaskProjectInfo> projectInfos = new ArrayList<>();

        /**
         * alertText and alertFlag matter only when LayoutType is 6; a non-empty alertText switches
         * the row to the icon-and-message display.
         */
        public String alertText;
        public int alertFlag;
    }

    /**
     * Per-row view cache filled by getView; fields whose views are absent from the chosen layout
     * stay null.
     */
    class AskDetailHolder {
        EditText editText_content;
        TextView tvTime, tvPeopleNum, textview_arrow, tvTimeComplete;
        TextView textview_title;
        TextView textview_content;
        ImageView tip_iv;
        UIGroupViews attListView;
        ViewGroup view_container;
        FlowLayout tagLayout;
        NoScrollListView tagListView;
        View titlt_fl;
        TextView tv_workproject;
        LinearLayout project_container_ll;
        RelativeLayout rl_change_project;
    }

    /**
     * Callback for clicks on the people row's content and the tag row's title area; it receives
     * the position, the clicked view and the bound item.
     */
    public interface OnItemContentClickListener {
        void onItemContentClick(int position, View v, SeekHelpDetailItem info);
    }
}
