/*
 * Binds WorkInfo2 items to work list rows that are either group headers or work entries. getView
 * inflates a row and keeps every view it binds in a ViewHolder tag. fillView decides per item
 * whether to show only a header with a group name from groups, or the entry block with module
 * icon, labelled users, reply date and finish date. setGroups must supply the group list before
 * header items can render, and addAll and setList refresh the list after changing data.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.TaskTimeUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.WorkGroupInfo;
import com.cms.xmpp.packet.model.WorkInfo2;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class WorkAdapter2 extends BaseAdapter<WorkInfo2, WorkAdapter2.ViewHolder> {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	private SimpleDateFormat format = TaskTimeUtil
			.getYYYYMMDDHHMMFormat();

	/**
	 * Read once, when the adapter is constructed.
	 */
	private int iUserId = XmppManager.getInstance().getUserId();
	private int fragmentType;
	
	public WorkAdapter2(Context context, int fragmentType) {
		super(context);
		this.fragmentType = fragmentType;
	}
	
	/**
	 * Indexed by an item's hour value for header rows; while null, every item renders as an entry.
	 */
	private List<WorkGroupInfo> groups;
	
	public List<WorkGroupInfo> getGroups() {
		return groups;
	}

	public void setGroups(List<WorkGroupInfo> groups) {
		this.groups = groups;
	}

	public void addAll(Collection<? extends WorkInfo2> collection) {
		super.addAll(collection);
		notifyDataSetChanged();
	}
	
	public void setList(List<WorkInfo2> list) {
		super.setList(list);
		notifyDataSetChanged();
	}

	@Override
	protected View getView(int position) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.fragment_work_list_item, null);
		
		holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
		holder.typeIv = (ImageView) view.findViewById(R.id.typeIv);
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.state_tv = (TextView) view.findViewById(R.id.state_tv);
		holder.tvUser1 = (TextView) view.findViewById(R.id.tvUser1);
		holder.tvUser2 = (TextView) view.findViewById(R.id.tvUser2);
		holder.starttimeTv = (TextView) view.findViewById(R.id.starttimeTv);
		holder.endtimeTv = (TextView) view.findViewById(R.id.endtimeTv);
		
		holder.time_ll = (RelativeLayout) view.findViewById(R.id.time_ll);
		holder.container_ll = (LinearLayout) view.findViewById(R.id.container_ll);
		holder.other_rl = (RelativeLayout) view.findViewById(R.id.other_rl);
		holder.plan_rl = (RelativeLayout) view.findViewById(R.id.plan_rl);
		holder.plan_tvUser1 = (TextView) view.findViewById(R.id.plan_tvUser1);
		holder.plan_tvUser2 = (TextView) view.findViewById(R.id.plan_tvUser2);
		
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ViewHolder iViewHolder, WorkInfo2 t, int position) {

		// Both blocks start hidden so each bind shows exactly one of them, whatever the row showed
		// before.
		iViewHolder.time_ll.setVisibility(View.GONE);
		iViewHolder.container_ll.setVisibility(View.GONE);
		
		// 分组标题行
		if (t.itemType == 1 &&groups != null && t.getHour()< groups.size()) {
			WorkGroupInfo wg = groups.get(t.getHour());
			if (wg != null) {
				String name = wg.getGroupName();
				iViewHolder.time_ll.setVisibility(View.VISIBLE);
				iViewHolder.tvTime.setText(name);
				return;
			}
			
		}
		iViewHolder.container_ll.setVisibility(View.VISIBLE);
		iViewHolder.other_rl.setVisibility(View.VISIBLE);
		iViewHolder.plan_rl.setVisibility(View.GONE);
		
		String tip1="";
		String tip2="";
		
		// Clearing the icon first means a module id outside 1 to 4 shows no icon and empty label
		// prefixes.
		iViewHolder.typeIv.setImageResource(0);
		if (t.getModuleid() == 1) {
			iViewHolder.typeIv.setImageResource(R.drawable.work_work);
			tip1="下达者 ";
			tip2="承担者 ";
		} else if (t.getModuleid() == 2) {
			iViewHolder.typeIv.setImageResource(R.drawable.work_request_bg);
			tip1="请示人 ";
			tip2="被请示人 ";
		} else if (t.getModuleid() == 3) {
			iViewHolder.typeIv.setImageResource(R.drawable.work_seekhelp);
			tip1="求助人 ";
			tip2="被求助人 ";
		}else if (t.getModuleid() == 4) {
			iViewHolder.other_rl.setVisibility(View.GONE);
			iViewHolder.plan_rl.setVisibility(View.VISIBLE);
			iViewHolder.typeIv.setImageResource(R.drawable.work_plan);
			tip1="地点 ";
			tip2="备注 ";
		}
		
		//标题
		String title = t.getTitle();
		// A non-empty format id is prefixed in parentheses; for example, F12 and Report give
		// (F12)Report.
		if(!Util.isNullOrEmpty(t.getFormatidstr()))
			title = "(" + t.getFormatidstr() + ")" + title;
		iViewHolder.tvTitle.setText(title);
		
		//未读标记
		iViewHolder.state_tv.setVisibility(View.GONE);
		
		//分配2个用户
		iViewHolder.tvUser1.setText(tip1 + (Util.isNullOrEmpty(t.getSendusername())?"无":t.getSendusername()));
		// Empty sender or receiver names show a placeholder. When identity text exists, the
		// receiver line is rewritten as the name followed by the identity in parentheses.
		iViewHolder.tvUser2.setText(tip2 + (Util.isNullOrEmpty(t.getReceivedusername())?"无":t.getReceivedusername()));
		if(!Util.isNullOrEmpty(t.getIdentitytext()))
			iViewHolder.tvUser2.setText(tip2 + t.getReceivedusername() + "(" + t.getIdentitytext() + ")");
		
		// The plan labels are filled for every module, even where the plan block is hidden.
		iViewHolder.plan_tvUser1.setText(tip1 + (Util.isNullOrEmpty(t.getSendusername())?"无":t.getSendusername()));
		iViewHolder.plan_tvUser2.setText(tip2 + (Util.isNullOrEmpty(t.getReceivedusername())?"无":t.getReceivedusername()));
		
		// Both times are hidden and cleared before the checks, so an item lacking a reply or
		// finish date shows neither.
		iViewHolder.starttimeTv.setVisibility(View.GONE);
		iViewHolder.endtimeTv.setVisibility(View.GONE);
		iViewHolder.starttimeTv.setText(null);
		iViewHolder.endtimeTv.setText(null);
		
		if(!Util.isNullOrEmpty(t.getReplydate())){
			iViewHolder.starttimeTv.setVisibility(View.VISIBLE);
			iViewHolder.starttimeTv.setText(t.getReplydate());
		}
		
		//完成时间
		iViewHolder.endtimeTv.setCompoundDrawables(null, null, null, null);
		if(!Util.isNullOrEmpty(t.getFinishdate())){
			iViewHolder.endtimeTv.setVisibility(View.VISIBLE);
			
			Drawable dr = mContext.getResources().getDrawable(R.drawable.work_finish);
			
			iViewHolder.endtimeTv.setText(t.getFinishdate());
			iViewHolder.endtimeTv.setCompoundDrawablesWithIntrinsicBounds(dr,null,null,null);
		}
	}

	class ViewHolder {
		TextView tvTime;
		ImageView typeIv;
		TextView tvTitle;
		TextView timeTv;
		TextView tvUser1;
		TextView tvUser2;
		
		TextView starttimeTv;
		TextView endtimeTv;
		TextView sendTime;
		TextView work_type_tv;
		TextView state_tv;
		
		RelativeLayout time_ll;
		LinearLayout container_ll;
		RelativeLayout other_rl;
		RelativeLayout plan_rl;
		
		LinearLayout stakeholder;
		ImageView tip_avatar_iv; 
		TextView userName; 
		TextView tip_content_text_tv;
		ImageView tip_dot;
		TextView plan_tvUser1;
		TextView plan_tvUser2;
	}

}
