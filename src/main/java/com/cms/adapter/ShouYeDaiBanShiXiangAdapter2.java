/*
 * Builds the home-screen to-do list by inflating one row per NewRemindBean straight into a
 * supplied LinearLayout, without a list view or view recycling. setList empties the container,
 * then for each bean inflates a row with getView, attaches it, and binds it with fillView. The
 * position field counts rows and is reset by clear and setList. fillView shows a remaining-time
 * text from getRTime, with the duration part coloured red, plus the sender avatar, an id code, the
 * title and a coloured module tag. A row click goes to jumpDetailActivity, which routes by module
 * id to a background jump task or the daily plan screen.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_daily.DailyAndPlanSelfActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.activity.utils.jumptask.JumpFlowWorkTask;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.base.widget.JumpImageView;
import com.cms.bean.NewRemindBean;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.WorkGroupInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 待办事项
 */
public class ShouYeDaiBanShiXiangAdapter2 {
	LinearLayout parentView;
	private Context context;
	private int iUserId;
	protected LayoutInflater mInflater;
	private List<WorkGroupInfo> groups;
	MainType mainType;
	private int position;

	class ViewHolder {
		TextView timeTv, time_start_tv,modulename_tv, code_tv;
		TextView content_text_tv;					//内容 标题
		JumpImageView avatar_iv;					//头像
		RelativeLayout content_rl;
		View rootView;
	}

	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();

	public ShouYeDaiBanShiXiangAdapter2(Context context,
										LinearLayout parentView) {
		this.context = context;
		iUserId = XmppManager.getInstance().getUserId();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainType = MainType.getObj();
		this.parentView = parentView;
		imageLoader =  ImageLoader.getInstance();

	}

	public void clear() {
		parentView.removeAllViews();
		position = 0;
	}

	public List<WorkGroupInfo> getGroups() {
		return groups;
	}

	public void setGroups(List<WorkGroupInfo> groups) {
		this.groups = groups;

	}

	/**
	 * Each call throws away the previous rows, so the list passed in must be the whole to-do set.
	 * An empty list leaves the container empty, and a null list throws on iteration.
	 */
	public void setList(List<NewRemindBean> list) {

		parentView.removeAllViews();
		position = 0;
		for (final NewRemindBean info : list) {

			View view = getView(position);
			parentView.addView(view);
			ViewHolder holder = (ViewHolder) view.getTag();
			fillView(holder, info,position);

			position++;
		}

	}

	/**
	 * The row is inflated with a null parent, so the item layout's root layout_* attributes are
	 * not applied and the container's default params are used on addView. The holder is stored as
	 * the view tag so setList can get it back for binding.
	 */
	protected View getView(int position) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(
				R.layout.fragment_shouyedaibanshixiang_list_item, null);
		holder.timeTv = (TextView) view.findViewById(R.id.tvTime);
		holder.time_start_tv = (TextView)view.findViewById(R.id.time_start_tv);
		holder.code_tv = (TextView)view.findViewById(R.id.code_tv);
		holder.modulename_tv = (TextView)view.findViewById(R.id.modulename_tv);
		holder.content_text_tv = (TextView)view.findViewById(R.id.content_text_tv);
		holder.avatar_iv = (JumpImageView)view.findViewById(R.id.avatar_iv);
		holder.content_rl = (RelativeLayout)view.findViewById(R.id.content_rl);

		holder.rootView = view;

		view.setTag(holder);
		return view;
	}

	/*
		待办事项 item
	 */
	protected void fillView(final ViewHolder holder, final NewRemindBean info,final int position) {
		//待办事项 时间 带颜色
		String t  = getRTime(info);
		// The plain text is set first, so it stays as shown when the marker characters below are
		// not found.
		holder.timeTv.setText(t);
		if(info.getHour() == 3) {
			if(!Util.isNullOrEmpty(t)){
				ColorStateList bColors =ColorStateList.valueOf(Color.parseColor("#FF0000"));
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(t);

				// For text built by getRTime, such as "还有3天到期", start is the index of 有 and end
				// the last index of 到. The span over start+1..end then colours only "3天". A raw
				// date string has neither character and stays uncoloured.
				int start= t.indexOf("有");

				int end= t.lastIndexOf("到");

				if(start!=-1&&end!=-1){

					TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.NORMAL, 0, bColors, null);
					spanBuilder.setSpan(span, start+1, end,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.timeTv.setText(spanBuilder);
				}

			}
		}else{
			if(!Util.isNullOrEmpty(t)){
				ColorStateList bColors =ColorStateList.valueOf(Color.parseColor("#FF0000"));
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(t);

				int start= t.indexOf("有");

				int end= t.lastIndexOf("到");

				if(start!=-1&&end!=-1){

					TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.NORMAL, 0, bColors, null);
					spanBuilder.setSpan(span, start+1, end,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.timeTv.setText(spanBuilder);
				}

			}
		}

		//待办事项 用户头像
		holder.avatar_iv.setUserId(info.getSendUserId());

		//待办事项 编号
		String dataidStr = info.getDataIdStr();
		// Module 4 rows clear the code just set, so they show no number.
		holder.code_tv.setText("编号:"+dataidStr);
		if(info.getModuleId()==4){
			holder.code_tv.setText("");
		}

		//待办事项 头像二次操作

		if(info.getModuleId()==4)
		{
			// Module 4 always gets a fixed icon. Other modules load the ".90.png" variant of the
			// sender's avatar path, and only when that path is non-empty.
			holder.avatar_iv.setImageResource(R.drawable.remind_logs_icon);
		}else if(!Util.isNullOrEmpty(info.getSendUserAvatar())){
			loadUserImageHeader(info.getSendUserAvatar() + ".90.png", holder.avatar_iv, info.getSendSex());
		}

		//内容  标题
		String title = info.getTitle();
		holder.content_text_tv.setText("标题:"+(Util.isNullOrEmpty(title)?"无":title));
		/*
			 点击 顶部
		 */
		holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
				// info is final and captured, so each row opens the detail for its own bean.
				jumpDetailActivity(info);
            }
        });
		/*
			模块名称 ，html 背景色，
		 */
		String tip ="";
		// These are the defaults for any module id not matched below, such as an unlisted id: the
		// tag keeps this colour and empty text.
		String color = "#71B61B";
		if(info.getModuleId()==1)													// 任务模块
		{
			tip = "任务";
			color = "#00BBF9";
		}
		else if(info.getModuleId()==2)												// 请示模块
		{
			tip = "请示";
			color = "#71B61B";
		}else if(info.getModuleId()==5){											// 审批模块
			color = "#A48AD3";
			tip = "审批";
		}
		else if(info.getModuleId()==3){												// 求助模块
			color = "#FFC163";
			tip = "求助";
		}
		else if(info.getModuleId()==48){											// 会议模块
			color = "#57B0DC";
			tip = "会议";
		}
		else if(info.getModuleId()==4){												// 日程模块
			color = "#2DBCB4";
			tip = "日程";
		}
		// The tag's background must be a GradientDrawable, or the cast throws ClassCastException.
		// Its colour is reset on every bind.
		GradientDrawable drawable = (GradientDrawable)holder.modulename_tv.getBackground();
		drawable.setColor(Color.parseColor(color));
		holder.modulename_tv.setText(tip);
	}


	private void jumpDetailActivity(NewRemindBean info)
	{
		// Maps the bean's module id to the id the jump tasks expect, for example 1→2, 3→15, 5→21.
		// Any other id, including 48, stays 0.
		int moduleid = 0;
		if(info.getModuleId()==1)
		{
			moduleid = 2;
		}
		else if(info.getModuleId()==2)
		{
			moduleid = 4;
		}
		else if(info.getModuleId()==3)
		{
			moduleid = 15;
		}
		else if(info.getModuleId()==4)
		{
			moduleid = 9;
		}
		else if(info.getModuleId()==5)
		{
			moduleid = 21;
		}
		// Ids 2, 4 and 15 open detail via JumpWorkRequestDailyHelpTask on its first tab, and 21
		// goes to JumpFlowWorkTask. Everything else, namely 9 and the unmapped 0, falls into the
		// calendar branch below.
		if(moduleid == 2 || moduleid == 4 || moduleid == 15)
		{
			JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(context,moduleid, info.getDataId());
			jtask.setDefaultSelectDetailTab(0);
			jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
		else if(moduleid != 21)
		{
			// Only the part of replyDate before the first "|" is used as the date. A null
			// replyDate becomes "", which fails to parse.
			String[] s = (info.getReplyDate() == null ? "" : info.getReplyDate()).split("\\|");
			if(s.length>0)
			{
				String t = s[0];
				Calendar calst = Calendar.getInstance();
				//计划的计划提醒，应该跳转到计划安排页面，年月日设置正确，并显示计划安排列表中
				{//日程
					try {
						// If parsing fails, the exception is printed and calst keeps the current
						// time, so the plan screen opens on today.
						Date d = Util.DATE_FORMAT_DATE_TIME.parse(t);
						calst.setTime(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setClass(context, DailyAndPlanSelfActivity.class);
					intent.putExtra("INTENT_EXTRA_CALENDAR", calst);
					context.startActivity(intent);
				}
			}
		}
		else
		{
			JumpFlowWorkTask jtask = new JumpFlowWorkTask(context,moduleid, info.getDataId());
			jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}


	/**
	 * 2 gives the female default, 1 the male default and any other value the neutral image. The
	 * result serves as the placeholder for empty URIs and failed loads.
	 */
	protected int getHeadResId(int sex) {
		return sex == 2 ? R.drawable.sex_woman_default
				: (sex == 1 ? R.drawable.sex_man_default:R.drawable.sex_null);

	}

	protected ImageLoader imageLoader;
	protected void loadUserImageHeader(String uri, ImageView imageView, int sex) {
		// The URI is stored as the view tag before the load starts.
		imageView.setTag(uri);
		int resid = getHeadResId(sex);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resid).showImageOnFail(resid)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(false).build();
		UniversalImageLoader.init(context);
		String httpBase = ImageFetcherFectory.getImageHttpBase(context);
		// The full URL is the server image base, then the relative path, then a fixed query
		// suffix.
		imageLoader.displayImage(httpBase+uri+"?v=0012003", imageView, options);
	}

	//获取 待办 相关时间
	public String getRTime(NewRemindBean info){
		// Prefers replyDate and falls back to finishDate when it is null or empty. If the parsed
		// time is in the future the result is "还有" + timeDiff + "到期"; a past time or an unparsable
		// string is returned unchanged.
		String time = info.getReplyDate();
		if(Util.isNullOrEmpty(time)){
			time = info.getFinishDate();
		}
		try {
			Calendar c = Calendar.getInstance();

			if (!TextUtils.isEmpty(time)) {
				// String2Calendar returns null on a parse failure. end.after then throws, the
				// outer catch prints it, and the raw time is returned.
				Calendar end = String2Calendar(time);
				if (end.after(c)) {

					try {
						String st = timeDiff(c, end);

						time = "还有" + st + "到期";
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}
	/**
	 * 拼装时间字符串
	 */
	public String timeDiff(Calendar pBeginTime, Calendar pEndTime) throws Exception {
		String s;
		Long beginL = pBeginTime.getTimeInMillis();
		Long endL = pEndTime.getTimeInMillis();


		// Determine the number of day units present in the difference between the dates
		Long day = (endL - beginL) / MILLISECONDS_IN_DAY;
		// Determine the number of remaining millisecond after the subtraction of day units
		Long hour = ((endL - beginL) % MILLISECONDS_IN_DAY) / MILLISECONDS_IN_HOUR;
		Long min = (((endL - beginL) % MILLISECONDS_IN_DAY) % MILLISECONDS_IN_HOUR) / MILLISECONDS_IN_MINUTE;

		// Examples: 2h30m gives day 0, hour 2, min 30 and so "3小时", because hours round up via
		// hour+1. A gap of 40 minutes gives "不到1小时", and a gap under one minute gives "1小时".
		if (day <= 0)	// 小于24小时
		{
			if (hour <= 0 && min > 0)
				s = "不到1小时";
			else
				s = (hour + 1) + "小时";
		}
		else if (day >= 365)	// 大于一年
		{
			// Years are whole 365-day blocks with the remainder dropped, so 800 days gives "2年".
			// Counts from 1 to 364 days show as "N天".
			int year = (int)(day / 365);
			s = (year) + "年";
		}
		else // 大于1天，小于一年
		{
			s = day + "天";
		}

		return s;
	}

	/**
	 * These are computed in int arithmetic; the day value 86,400,000 still fits in an int before
	 * widening to long.
	 */
	private final static long MILLISECONDS_IN_DAY = 1000 * 60 * 60 * 24;
	private final static long MILLISECONDS_IN_HOUR = 1000 * 60 * 60;
	private final static long MILLISECONDS_IN_MINUTE = 1000 * 60;


	/**
	 * Parses only the leading "yyyy-MM-dd HH:mm" part, since SimpleDateFormat.parse ignores
	 * trailing text, so seconds are dropped. Returns null when the string does not start with that
	 * pattern.
	 */
	public Calendar String2Calendar(String time){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar calendar = null;
		try {
			Date date = format.parse(time);
			calendar = Calendar.getInstance();
			calendar.setTime(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return calendar;
	}

}
