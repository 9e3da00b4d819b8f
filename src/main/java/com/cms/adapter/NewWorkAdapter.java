/*
 * Renders a list of work items in which each row is either a group header or a content card.
 * fillView hides every section, then shows one of two things: a header whose name comes from
 * groups, using the item's hour value as the index, or a card with due-time text, number, sender,
 * avatar, module label and title. getRTime picks the reply date, or else the finish date. When
 * that date parses to a moment after now, getRTime uses String2Calendar and timeDiff to turn it
 * into a remaining-time phrase. groups is supplied from outside through setGroups, and header rows
 * appear only once it is set.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.common.TaskTimeUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.WorkGroupInfo;
import com.cms.xmpp.packet.model.WorkInfo2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Deprecated
public class NewWorkAdapter extends BaseAdapter<WorkInfo2, NewWorkAdapter.ViewHolder> {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat format=TaskTimeUtil.getYYYYMMDDHHMMFormat();
	private Context context;
	private int iUserId;	
	private int fragmentType;
	private List<WorkGroupInfo> groups;
	MainType mainType;
	
	public List<WorkGroupInfo> getGroups() {
		return groups;
	}

	public void setGroups(List<WorkGroupInfo> groups) {
		this.groups = groups;
	}

	/**
	 * Reads the current user id from the XmppManager singleton and keeps the MainType singleton,
	 * which fillView later checks to label module 3 items.
	 */
	public NewWorkAdapter(Context context, int fragmentType) {
		super(context);
		this.context = context;
		iUserId = XmppManager.getInstance().getUserId();
		this.fragmentType = fragmentType;
		this.mainType=MainType.getObj();
	}
	
	@Override
	public void addAll(Collection<? extends WorkInfo2> collection) {
		super.addAll(collection);
		notifyDataSetChanged();
	}
	
	@Override
	public void setList(List<WorkInfo2> newList) {
		super.setList(newList);
		notifyDataSetChanged();
	}

	@Override
	protected View getView(int position) {
		ViewHolder holder = new ViewHolder();
		View convertView = this.mInflater.inflate(R.layout.fragment_work_list_item_new, null);

		holder.timeTv = (TextView) convertView.findViewById(R.id.tvTime);
		holder.time_start_tv = (TextView) convertView.findViewById(R.id.time_start_tv);
		holder.code_tv = (TextView) convertView.findViewById(R.id.code_tv);
		holder.userName = (TextView) convertView.findViewById(R.id.userName);
		holder.work_type_tv = (TextView) convertView.findViewById(R.id.work_type_tv);
		holder.content_text_tv = (TextView) convertView.findViewById(R.id.content_text_tv);
		holder.avatar_iv = (ImageView) convertView.findViewById(R.id.avatar_iv);
		holder.content_rl = (RelativeLayout) convertView.findViewById(R.id.content_rl);
		holder.topTime_tv = (TextView) convertView.findViewById(R.id.topTime_tv);
		holder.top_time_ll = (LinearLayout) convertView.findViewById(R.id.top_time_ll);
		holder.splite_ll = (LinearLayout) convertView.findViewById(R.id.splite_ll);
		holder.line5 = convertView.findViewById(R.id.line5);
		
		convertView.setTag(holder);
		return convertView;		
	}

	@Override
	protected void fillView(ViewHolder holder, WorkInfo2 info, int position) {
		// Every section starts hidden, so each branch below shows only what it needs; the header
		// branch returns early and leaves the content card hidden.
		holder.content_rl.setVisibility(View.GONE);
		holder.top_time_ll.setVisibility(View.GONE);
		holder.splite_ll.setVisibility(View.GONE);
		holder.line5.setVisibility(View.GONE);
		
		//处理分组
		if (info.itemType==1&&groups!=null&&info.getHour()<groups.size()) {
			WorkGroupInfo wg = groups.get(info.getHour());
			if (wg!=null) {
				String name = wg.getGroupName();
				holder.top_time_ll.setVisibility(View.VISIBLE);
				holder.topTime_tv.setText(name);
				// The separator shows above every header except the one in the list's first row.
				if (position!=0) {
					holder.splite_ll.setVisibility(View.VISIBLE);
				}
				return;
			}
		}
		holder.content_rl.setVisibility(View.VISIBLE);
		String t=getRTime(info);
		holder.timeTv.setText(t);
		
		// Only module 4 items show their contents as a start-time line; every other module hides
		// that line.
		if (info.getModuleid()==4) {
			String time1 = info.getContents();
			holder.time_start_tv.setText(time1);
			holder.time_start_tv.setVisibility(View.VISIBLE);
		}else {
			holder.time_start_tv.setVisibility(View.GONE);
		}
		
		if (info.getHour() == 3) {
			if(!Util.isNullOrEmpty(t))
			{
				ColorStateList bColors = ColorStateList.valueOf(Color.parseColor("#FF0000"));
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(t);
				// Colours red the text strictly between the first '有' and the last '到'. For the
				// getRTime result "还有3天到期", start is 1 and end is 4, so the span covers indexes
				// 2–3, the "3天". If either character is missing, the plain text set from t stays.
				int start = t.indexOf("有");
				int end = t.lastIndexOf("到");
				if (start!=-1&&end!=-1) {
					spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0, bColors, null), start+1, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.timeTv.setText(spanBuilder);
				}
			}
		} else {
			if(!Util.isNullOrEmpty(t))
			{
				ColorStateList bColors = ColorStateList.valueOf(Color.parseColor("#FF0000"));
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(t);
				int start = t.indexOf("有");
				int end = t.lastIndexOf("到");
				if (start!=-1&&end!=-1) {
					spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0, bColors, null), start+1, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.timeTv.setText(spanBuilder);
				}
			}
		}
		
		if(!Util.isNullOrEmpty(info.getFormatidstr())){
			// Shows the number with its label prefix, and clears the field when the number is null
			// or empty.
			holder.code_tv.setText("编号:"+info.getFormatidstr());
		}else {
			holder.code_tv.setText("");
		}
		if (info.getModuleid()==4) {
			holder.avatar_iv.setImageResource(R.drawable.remind_logs_icon);			
		}else {
			loadUserImageHeader(info.getSenduseravatar(), holder.avatar_iv, 1);			
		}
		
		if (info.getModuleid()==4) {
			holder.userName.setText("您需要关注的");			
		}else{
			// The sender name, or a fallback when it is empty, is joined directly to the identity
			// text with no separator.
			holder.userName.setText((Util.isNullOrEmpty(info.getSendusername())?"无":info.getSendusername())+ info.getIdentitytext());			
		}
		// The label text and background are cleared before the module check, so a module id
		// outside 1–4 leaves an empty label.
		holder.work_type_tv.setText("");
		holder.work_type_tv.setBackgroundResource(0);
		
		if(info.getModuleid() == 1 ){
			holder.work_type_tv.setText("工作任务");
			holder.work_type_tv.setTextColor(Color.parseColor("#69A5C8"));
		}else if(info.getModuleid() == 2){
			holder.work_type_tv.setText("工作请示");
			holder.work_type_tv.setTextColor(Color.parseColor("#7DBD94"));
		}else if (info.getModuleid() ==3 ) {
			// The module 3 label depends on MainType's personal-community flag; both variants use
			// the same colour.
			if (mainType.isPersonalCommmunity()) {
				holder.work_type_tv.setText("工作交流");
				
			}else {
				holder.work_type_tv.setText("工作求助");
			}
			holder.work_type_tv.setTextColor(Color.parseColor("#E6A892"));
		}else if (info.getModuleid() ==4 ) {
			holder.work_type_tv.setText("日志日程");
			holder.work_type_tv.setTextColor(Color.parseColor("#F16833"));
		}
		
		String title = info.getTitle();
		holder.content_text_tv.setText("标题:" + (Util.isNullOrEmpty(title) ? "无" : title));
		
	}
	
	/**
	 * The result stays as the raw date string, which may be null, unless it parses and lies
	 * strictly after now. In that case it becomes a phrase built around timeDiff's duration, and
	 * an exception from timeDiff keeps the raw string.
	 */
	public String getRTime(WorkInfo2 info){
		String time = info.getReplydate();
		if(Util.isNullOrEmpty(time))
		{
			time = info.getFinishdate();
		}
		Calendar c=Calendar.getInstance();
		if (time!=null) {
			// The pattern in String2Calendar has no seconds, and DateFormat.parse reads only the
			// leading text it needs, so a string that also has seconds still parses to minute
			// precision.
			Calendar end=String2Calendar(time);
			if(end!=null&&end.after(c))
			{
				try {
					String st=timeDiff(c, end);
					time="还有"+st+"到期";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
		return time;
	}
	
	/**
	 * Splits the millisecond gap into whole days, then leftover hours, then leftover minutes. A
	 * gap of 26 h 30 min gives day=1 and returns "1天". A gap of 800 days gives "2年" through
	 * integer division by 365. getRTime calls this only when the end lies after the begin.
	 */
	public String timeDiff(Calendar pBeginTime,Calendar pEndTime) throws Exception
    {
		Long beginL=pBeginTime.getTimeInMillis();
		Long endL=pEndTime.getTimeInMillis();
		Long day=(endL-beginL)/(1000 * 60 * 60 * 24);
		Long hour=(endL-beginL)%(1000 * 60 * 60 * 24)/(1000 * 60 * 60);
		Long min=(endL-beginL)%(1000 * 60 * 60 * 24)%(1000 * 60 * 60)/(1000 * 60);
		String s;
	
		if(day<=0)
		{
			// Under a day, hours are rounded up by adding one. A gap of 2 h 15 min gives "3小时", a
			// gap of 0 h 40 min gives "不到1小时", and a gap below one minute gives "1小时".
			if(hour<=0&&min>0)
			{
				s="不到1小时";
			}else {
				s=(hour+1)+"小时";
			}
		}else {
			if(day>=365)
			{
				int year=(int)(day/365);
				s=year+"年";
			}else {
				s=(day)+"天";
			}
		}
		return s;
	}
	 
	/**
	 * Builds a new formatter on each call with the default locale; on a parse failure it prints
	 * the stack trace and returns null, which getRTime checks before comparing.
	 */
	public Calendar String2Calendar(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date=null;
		Calendar calendar=null;
		try {
		    date=format.parse(time);
		    calendar=Calendar.getInstance();
		    calendar.setTime(date);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return calendar;
	}

	
	class ViewHolder {
		TextView timeTv;
		TextView time_start_tv;
		TextView code_tv;
		TextView userName;
		TextView work_type_tv;//类型
		TextView content_text_tv;//内容
		ImageView avatar_iv;
		RelativeLayout content_rl;
		TextView topTime_tv;
		LinearLayout top_time_ll;
		LinearLayout splite_ll;
		View line5;
	}
}
