/*
 * Binds approval records to rows of a list, where each ApprovalItem appears either as a content
 * row or, depending on its isLoading value, as a loading or message row. getView inflates a row
 * and caches its child views in a ViewHolder stored as the row's tag, and fillView then writes one
 * item into that holder. For content rows it shortens the title and status text, colors the status
 * by its code, builds the work-project line, formats the creation time with an overdue marker,
 * shows the notice count and picks an avatar. Both addAll and setList redraw the list after the
 * data changes.
 */
package com.cms.activity.review.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Approval_ListAdapter extends BaseAdapter<Approval_ListAdapter.ApprovalItem, Approval_ListAdapter.ViewHolder> {

    /**
     * The user provider is fetched once here; it is only used later for the avatar fallback when
     * an item has no avatar path.
     */
    public Approval_ListAdapter(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDefaultAvator = context.getResources().getDrawable(R.drawable.sex_null);
        
        this.userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        
    }

    protected LayoutInflater mInflater;

    private final IUserProvider userProvider;

    /**
     * 已拒绝
     */
    public final static int STATUS_APPROVAL_REFUSE = 2;
    /**
     * 已通过
     */
    public final static int STATUS_APPROVAL_PASS = 1;
    /**
     * 审批中
     */
    public final static int STATUS_APPROVALING = 0;
    /**
     * 已撤回
     */
    public final static int STATUS_APPROVAL_RETRACT = 3;

    /**
     * Forwards to the base list, then notifies so the view redraws with the appended items.
     */
    @Override
    public void addAll(Collection<? extends ApprovalItem> collection) {
        super.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void setList(List<ApprovalItem> newList) {
        super.setList(newList);
        notifyDataSetChanged();
    }

    /**
     * One approval record, or a loading or message placeholder row. Which of the two it is depends
     * on isLoading, not on which fields are filled.
     */
    public static class ApprovalItem {

        public int workid;
        public String title;
        public String createtime;
        public String deadline;
        public int status;
        public int projectid;
        public String avatar;

        public int categoryid;
        public int createuserid;
        public String categoryname;
        public String createusername;
        public String projecttitle;
        /**
         * 0 means a normal content row, a positive value means a row with a spinner, and a
         * negative value means a row with text and no spinner.
         */
        public int isLoading;
        public String loading_text;
        public int projectcount;
        public ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();
        public int noticeCount;
        public String workidstr;


        public int rank;
        public int sex;
        
        public String statustext;

        /**
         * Two items with the same workid are equal whatever their other fields hold. Any other
         * object falls back to identity equality.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ApprovalItem)
                return workid == ((ApprovalItem) o).workid;
            return super.equals(o);
        }
    }

    /**
     * Inflates a new row for each call and caches every child view in a ViewHolder tag, so
     * fillView can bind without looking views up again.
     */
    @Override
    protected View getView(int position) {
        final View v = mInflater.inflate(R.layout.adapter_myapproval_list, null);
        ViewHolder mHolder = new ViewHolder();
        mHolder.loading_container = v.findViewById(R.id.loading_container);
        mHolder.loading_progressbar = v.findViewById(R.id.loading_progressbar);
        mHolder.loading_text = (TextView) v.findViewById(R.id.loading_text);

        mHolder.applyWork_container = v.findViewById(R.id.content_container);

        mHolder.applyWork_icon_image = (JumpImageView) v.findViewById(R.id.photo_iv);
        mHolder.tv_applyWorkTitle = (TextView) v.findViewById(R.id.apporval_title_tv);
        mHolder.tv_applyWorkState = (TextView) v.findViewById(R.id.apporval_state_tv);
        mHolder.tv_peopleNum = (TextView) v.findViewById(R.id.approval_paoplenumber_tv);
        mHolder.tv_time = (TextView) v.findViewById(R.id.approval_time_tv);
        mHolder.work_notifies = (TextView) v.findViewById(R.id.request_notifies_count_tv);
        mHolder.approval_workproject_tv = (TextView) v.findViewById(R.id.approval_workproject_tv);
        mHolder.rl_2 = (RelativeLayout) v.findViewById(R.id.rl_2);
        v.setTag(mHolder);

        return v;
    }

    class ViewHolder {
        public View applyWork_container;
        public TextView tv_applyWorkTitle;
        public TextView tv_applyWorkState, tv_time, tv_peopleNum;
        public JumpImageView applyWork_icon_image;
        public View loading_container;
        public View loading_progressbar;
        public TextView loading_text;
        public TextView work_notifies;
        public TextView approval_workproject_tv;
        public RelativeLayout rl_2;
    }


    @Override
    protected void fillView(ViewHolder holder, ApprovalItem info, final int position) {

        // Content row: the loading container is hidden and the content container shown. The other
        // two branches do the reverse.
        if (info.isLoading == 0) {
            holder.loading_container.setVisibility(View.GONE);
            holder.applyWork_container.setVisibility(View.VISIBLE);
            // The title is only written when createusername is non-null; otherwise the title view
            // keeps whatever text it had.
            if (info.createusername != null) {
            	String title = info.title;
            	if(!TextUtils.isEmpty(title)){
            		// Titles longer than 8 characters are cut to their first 8 and marked as
            		// shortened, e.g. a 10-character title becomes its first 8 characters plus
            		// "...".
            		if(title.length() > 8){
            			title = title.substring(0, 8) + "...";
            		}
            	}
                holder.tv_applyWorkTitle.setText(String.format("%s", title));
            }
                // Status 0 (in approval) is orange, 1 (passed) is green, 2 (refused) is red, and 3
                // (retracted) or any unknown code is gray.
                switch (info.status) {
                    case STATUS_APPROVALING:
                    	holder.tv_applyWorkState.setTextColor(mContext.getResources().getColor(R.color.fout_orange));
                        break;
                    case STATUS_APPROVAL_PASS:
                    	holder.tv_applyWorkState.setTextColor(Color.GREEN);
                        break;
                    case STATUS_APPROVAL_REFUSE:
                    	holder.tv_applyWorkState.setTextColor(Color.RED);
                        break;
                    case STATUS_APPROVAL_RETRACT:
                    	holder.tv_applyWorkState.setTextColor(Color.GRAY);
                        break;
                    default:
                    	holder.tv_applyWorkState.setTextColor(Color.GRAY);
                        break;

                }
                
                // If statustext contains the in-approval marker and more than 4 characters come
                // before it, only the first 5 of those are kept, then "...审批中". For example, a
                // 6-character prefix is cut to 5. Text without the marker is shown unchanged.
                String stText = info.statustext;
                if(!TextUtils.isEmpty(info.statustext)){
                	if(info.statustext.contains("审批中")){
                		String st = info.statustext.substring(0, info.statustext.indexOf("审批中"));
                		if(st.length() > 4){
                			st = st.substring(0, 5);
                			stText = st + "...审批中";
                		}
                	} 
                }

                holder.tv_applyWorkState.setText(stText);
            // The project line appears when either a project id or a project title is present;
            // otherwise its row is hidden.
            if (info.projectid > 0 || !TextUtils.isEmpty(info.projecttitle)) {
            	holder.rl_2.setVisibility(View.VISIBLE);
            	holder.approval_workproject_tv.setVisibility(View.VISIBLE);
            	String workproject_tv =  "";
            	// With projectcount 3 and projecttitle "X" this yields "工作事项:  X 等3个"; a count of
            	// 0 or 1 shows only the title.
            	if(info.projectcount > 1){
            		workproject_tv = "工作事项:  "+info.projecttitle+" 等" +info.projectcount+ "个";
            	}else{
            		workproject_tv = "工作事项:  " + info.projecttitle;
            	}
            	holder.approval_workproject_tv.setText(workproject_tv);
            }else{
            	holder.approval_workproject_tv.setText("工作事项: 无");
                holder.rl_2.setVisibility(View.GONE);
            }
            
            holder.tv_peopleNum.setText(info.workidstr);

            // If createtime is null or does not parse, the exception is printed and the raw
            // createtime string is shown instead.
            String updatetime = info.createtime;
            try {
                Calendar c = Calendar.getInstance();
                Date d = Util.DATE_FORMAT.parse(updatetime);
                c.setTime(d);
                updatetime = Util.showTime(c, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String deadState = "";
            try {
                Calendar c = Calendar.getInstance();
                Calendar now = Calendar.getInstance();
                now.getTimeInMillis();
                String deadline = info.deadline;

                // The deadline is reduced to its date and set to 23:59:59, so an item stays on
                // time until the end of its deadline day, e.g. a 10:00 deadline only counts as
                // passed after 23:59:59 that day.
                if (!TextUtils.isEmpty(deadline)) {
                    Date d = Util.DATE_FORMAT.parse(deadline);
                    deadline = Util.DATE_FORMAT_DATE.format(d) + " 23:59:59";
                    d = Util.DATE_FORMAT.parse(deadline);
                    c.setTime(d);
                }

                //超时显示:非已通过或已拒绝的审批
                if (info.status == STATUS_APPROVAL_PASS || info.status == STATUS_APPROVAL_REFUSE) {
                    deadState = "";
                } else {
                    // Only in-approval, retracted or unknown-status items get the overdue suffix,
                    // and only when a deadline exists and the current time is past it. A deadline
                    // that fails to parse leaves the suffix empty.
                    if (!TextUtils.isEmpty(info.deadline) && now.getTimeInMillis() > c.getTimeInMillis()) {
                    	deadState = "(超时)";
                    }
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
            holder.tv_time.setText(updatetime+deadState);

            // The badge is hidden first so that a count of 0 or less leaves it hidden; it is only
            // shown for positive counts.
            holder.work_notifies.setVisibility(View.GONE);
            if (info.noticeCount > 0) {
                holder.work_notifies.setVisibility(View.VISIBLE);
                holder.work_notifies.setText(info.noticeCount + "");
            }

            try {
                holder.applyWork_icon_image.setUserId(info.createuserid);
                // A non-blank avatar path is loaded with the ".90.png" suffix appended. A blank or
                // null path falls through to a default picture.
                if (info.avatar != null && !info.avatar.trim().equals("")) {
                    loadUserImageHeader(info.avatar + ".90.png", holder.applyWork_icon_image, info.sex);
                } else {
                    // Sex 1 picks the male default, 2 the female default, and anything else the
                    // neutral one. If the lookup yields no user, the resulting exception is caught
                    // and printed, and the image is left unchanged.
                    UserInfoImpl userInfoImpl = userProvider.getUserById(info.createuserid);
                    int whichPic;
                    if (userInfoImpl.getSex() == 1) {
                        whichPic = R.drawable.sex_man_default;
                    } else if (userInfoImpl.getSex() == 2) {
                        whichPic = R.drawable.sex_woman_default;
                    } else {
                        whichPic = R.drawable.sex_null;
                    }
                    mDefaultAvator = mContext.getResources().getDrawable(whichPic);
                    holder.applyWork_icon_image.setImageDrawable(mDefaultAvator);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (info.isLoading > 0) {
            // Loading row with a visible spinner plus the item's loading_text.
            holder.loading_container.setVisibility(View.VISIBLE);
            holder.applyWork_container.setVisibility(View.GONE);
            holder.loading_progressbar.setVisibility(View.VISIBLE);
            holder.loading_text.setText(info.loading_text);
        } else if (info.isLoading < 0) {
            // Message row: same container as the loading row, but with the spinner hidden.
            holder.loading_container.setVisibility(View.VISIBLE);
            holder.applyWork_container.setVisibility(View.GONE);
            holder.loading_progressbar.setVisibility(View.GONE);
            holder.loading_text.setText(info.loading_text);
        }

    }

    @Override
    public ApprovalItem getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Row ids are the approval's workid, so each id follows its record rather than its position.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).workid;
    }

    private Drawable mDefaultAvator;
    private static final int iAvatorSize =  64;

}
