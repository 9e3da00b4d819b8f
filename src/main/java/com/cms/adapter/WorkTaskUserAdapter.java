/*
 * Adapts a task's participant list into rows for a ListView, in one of three layouts: read
 * receipts for a task reporter, report status for a reporter, or the default view with task state,
 * deadlines and a tap menu. setList sorts rows by their sort value before storing them. getView
 * inflates a row and tags it with a holder; fillView then fills that holder from one
 * TaskUserInfoImpl. In the default layout, tapping a row builds a context menu from the member's
 * task state and the viewer's role, and each menu item opens a follow-up screen or calls the
 * registered MenuItemClickListener. The menu needs the task (setTaskUserInfo) and the viewer's
 * role (setShowContentMenu) to be set first.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.WorkTaskDetailPeopleEditDateActivity;
import com.cms.activity.WorkTaskDetailPeopleRestartTaskActivity;
import com.cms.activity.WorkTaskDetailPeoplesMenuActivity;
import com.cms.activity.WorkTaskPingPanActivity;
import com.cms.activity.WorkTaskPingPanTXActivity;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Rows are TaskUserInfoImpl items and each row view carries a TaskUserHolder; the mode flags,
 * viewer role and task are adapter-wide state that every row reads.
 */
public class WorkTaskUserAdapter extends BaseAdapter<TaskUserInfoImpl, WorkTaskUserAdapter.TaskUserHolder> 
{
	/**
	 * Width and height in the image-fetch request for each avatar.
	 */
	private static final int iAvatorSize       = 64;
	/**
	 * DATE_CALENDAR and DATE_PARSE are static, so every adapter instance shares them; parseDate
	 * sets the calendar and then returns a clone, so each caller gets its own Calendar.
	 */
	private static final Calendar DATE_CALENDAR  = Calendar.getInstance();
	private static final SimpleDateFormat DATE_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private static final SimpleDateFormat sdf_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private boolean mShowContentMenu = false;
	private final Drawable mDefaultAvator;
	private final ImageFetcher mImageFetcher;
	private TaskInfoImpl mTaskInfoImpl; 
	/**
	 * Filled once in the constructor from TaskStatus's static groupings; fillView uses indexOf
	 * against these lists to decide whether a status shows in the finished or unfinished colour.
	 */
	private final List<TaskStatus> mRunningTaskStatus;
	private final List<TaskStatus> mWaitAcceptTaskStatus;
	private final List<TaskStatus> mCompletedTaskStatus;
	private final List<TaskStatus> mUncompletedTaskStatus;
	/**
	 * Read when a row is tapped, not when it is bound, so setting it later still opens the menu
	 * without rebinding.
	 */
	public boolean isShowTongBaoTiXing;
	/**
	 * Captured once from XmppManager at construction; it is the sender id for chats and is
	 * compared with each row's user id.
	 */
	private final int myId;
	private final Context context;
	/**
	 * When true, fillView uses the read-receipt layout; this check comes before isReportor, so it
	 * wins if both are set.
	 */
	private boolean isTaskReportor;
	private boolean isReportor;
	/**
	 * The context must be an Activity, because menu actions cast it to Activity to set the slide
	 * transition.
	 */
	public WorkTaskUserAdapter(FragmentActivity context) 
	{
		super(context);
		this.context = context;
		myId = XmppManager.getInstance().getUserId();
		mDefaultAvator  = context.getResources().getDrawable(R.drawable.sex_null);
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		mRunningTaskStatus = new ArrayList<TaskStatus>();
		// Copies each TaskStatus group into a list so fillView can test membership with indexOf.
		TaskStatus[] status = TaskStatus.getAllRunningStatus();
		for (int i = 0; i < status.length; i++) {
			mRunningTaskStatus.add(status[i]);
		}
		
		mWaitAcceptTaskStatus = new ArrayList<TaskStatus>();
		status = TaskStatus.getWaitAcceptStatus();
		for (int i = 0; i < status.length; i++) {
			mWaitAcceptTaskStatus.add(status[i]);
		}
		
		mCompletedTaskStatus = new ArrayList<TaskStatus>();
		status = TaskStatus.getFinishedStatus();
		for (int i = 0; i < status.length; i++) {
			mCompletedTaskStatus.add(status[i]);
		}
		
		mUncompletedTaskStatus = new ArrayList<TaskStatus>();
		status = TaskStatus.getUnfinishedStatus();
		for (int i = 0; i < status.length; i++) {
			mUncompletedTaskStatus.add(status[i]);
		}
	}
	
	/**
	 * The viewing user's role on the task, set through setShowContentMenu; it decides which menu
	 * items are offered and whether deadline fields are hidden.
	 */
	private TaskUserRole userRole;
	
	/**
	 * Must be called before any row in the default layout is tapped, because the tap handler reads
	 * getIsClose from this object, and the allow-delay action passes it on.
	 */
	public void setTaskUserInfo( TaskInfoImpl taskUserInfo) {
		this.mTaskInfoImpl = taskUserInfo;
	}
	
	/**
	 * Parses text in the form yyyy-MM-dd HH:mm:ss into a new Calendar. It returns null for null or
	 * unparseable input, because the NullPointerException or ParseException is caught here.
	 */
	private static Calendar parseDate(String date) {
		try {
			DATE_CALENDAR.setTime(DATE_PARSE.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The clone keeps later calls from changing the Calendar a caller already holds.
		return (Calendar)DATE_CALENDAR.clone();
	}
	
	/**
	 * Sorts the caller's list in place, then replaces the contents. For sort values 3, 1, 2 the
	 * rows appear in the order 1, 2, 3.
	 */
	@Override
	public void setList(List<TaskUserInfoImpl> newList) {
		Collections.sort(newList, new UserOrderCompare());
		clear();
		addAll(newList);
	}

	/**
	 * Uses the participant's user id as the row id, so the same user listed twice gives two rows
	 * with one id.
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).getUserId();
	}
	
	
	/**
	 * Inflates a new row on every call and gathers its child views into a holder stored as the
	 * view's tag.
	 */
	@Override
	protected View getView(int position) {
		TouchXYRelativeLayout view = (TouchXYRelativeLayout) mInflater.inflate(R.layout.activity_worktask_show_users_item, null);
		TaskUserHolder holder      = new TaskUserHolder();
		holder.iv_person_avator = (JumpImageView)view.findViewById(R.id.iv_person_avator);
		holder.tv_person_name = (TextView)view.findViewById(R.id.tv_person_name);
		holder.tv_worktask_status = (TextView)view.findViewById(R.id.tv_worktask_status);
		holder.tv_person_require_complete_time = (TextView)view.findViewById(R.id.tv_person_require_complete_time);
		holder.tv_person_delay_time = (TextView)view.findViewById(R.id.tv_person_delay_time);
		holder.tvChat = (ImageView) view.findViewById(R.id.tvChat);
		holder.tvNameMiddle = (TextView) view.findViewById(R.id.tvNameMiddle);
		holder.tvLookTime = (TextView) view.findViewById(R.id.tvLookTime);
		holder.tvStatusMiddle = (TextView) view.findViewById(R.id.tvStatusMiddle);
		
		holder.rootView = view;
		view.setTag(holder);
		return view;
	}

	/**
	 * Binds one participant to a row. The avatar is set first for every mode; the rest depends on
	 * isTaskReportor, then isReportor, else the default layout.
	 */
	@Override
	protected void fillView(final TaskUserHolder holder,
			final TaskUserInfoImpl info, final int position) {
		holder.iv_person_avator.setUserId(info.getUserId());
		final Resources resources = context.getResources();
		final Drawable avator;
		// Sex code 1 and 2 pick gendered placeholders; any other value uses the neutral one.
		if (info.getSex() == 1) {
			avator = resources.getDrawable(R.drawable.sex_man_default);
		} else if (info.getSex() == 2) {
			avator = resources.getDrawable(R.drawable.sex_woman_default);
		} else {
			avator = resources.getDrawable(R.drawable.sex_null);
		}

		if( info.getAvator() != null && !info.getAvator().trim().equals("") ) {
			// A non-blank avatar key gets ".90.png" appended and is fetched at 64x64 together with
			// HTTP_BASE, showing the sex placeholder until it loads. A key of "abc" becomes
			// "abc.90.png".
			final ImageFetcher.ImageFetcherParam param = new ImageFetcher.ImageFetcherParam(iAvatorSize, iAvatorSize, info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE);
			mImageFetcher.loadImage(param, holder.iv_person_avator, avator);
		} else {
			holder.iv_person_avator.setImageDrawable(avator);
		}

		// Read-receipt layout: only the centred name, the chat icon and the read time show;
		// leaders get a suffix on their name.
		if(isTaskReportor){
			//设置名称
			if(info.isLeader){
				holder.tvNameMiddle.setText(info.getUserName()+"(负责人)");
			}else{
				holder.tvNameMiddle.setText(info.getUserName());
			}
			holder.tv_person_name.setVisibility(View.GONE);
			holder.tv_worktask_status.setVisibility(View.GONE);
			holder.tv_person_require_complete_time.setVisibility(View.GONE);
			holder.tv_person_delay_time.setVisibility(View.GONE);
			// The chat click listener reads the participant back from this tag.
			holder.tvChat.setTag(info);
			holder.tvChat.setOnClickListener(chatClickListener);
			
			//设置已读 (xx:xx)
			if(!Util.isNullOrEmpty(info.getLookTime())){
				Calendar cal = parseDate(info.getLookTime());
				String  updatetime = Util.showTime3(cal, "");
				String strLookTime = "已读 ("+updatetime+")";
				holder.tvLookTime.setText(strLookTime);
			}
			
			
		}
		else if(isReportor){
				//设置标签
				holder.tv_person_delay_time.setVisibility(View.GONE);
				//设置名称
				holder.tv_person_name.setText(info.getUserName());
				//是否汇报
				if(info.getIsRead()==1){
					// Reported rows use the subtitle colour; unreported rows use the unfinished
					// colour.
					holder.tvLookTime.setTextColor(context.getResources().getColor(R.color.subtitle));
					holder.tvLookTime.setText("已汇报");
					if(!Util.isNullOrEmpty(info.getLookTime())){
						String time = "汇报时间："+info.getLookTime();
						holder.tv_person_require_complete_time.setText(time);
						holder.tv_person_require_complete_time.setVisibility(View.VISIBLE);
					}else{
						holder.tv_person_require_complete_time.setVisibility(View.GONE);
					}
				}else{
					holder.tvLookTime.setText("未汇报");
					holder.tvLookTime.setTextColor(context.getResources().getColor(R.color.text_unfinish));
					holder.tv_person_require_complete_time.setVisibility(View.GONE);
				}
		}else{
		  //设置标签
					holder.rootView.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
						
						@Override
						public void onViewClicked(ViewGroup vg, int x, int y) {
							// Whether the menu opens is decided on each tap: either menu flag must
							// be on and the task must not be closed (getIsClose()==0).
							// mTaskInfoImpl must be non-null by then.
							if((WorkTaskUserAdapter.this.mShowContentMenu || isShowTongBaoTiXing)&&mTaskInfoImpl.getIsClose()==0)
								WorkTaskUserAdapter.this.showContentMenu(holder, info, vg, position );
						}
					});
					//设置名称
					holder.tv_person_name.setText(info.getUserName());
					//设置聊天图标
					if(myId != info.getUserId()){
						// The chat icon is hidden in both branches; the tag is set only for other
						// users' rows.
						holder.tvChat.setTag(info);
						holder.tvChat.setVisibility(View.GONE);
					}else{
						holder.tvChat.setVisibility(View.GONE);
					}
					holder.tvChat.setOnClickListener(chatClickListener);
					
					//设置已读 (xx:xx)
					String  updatetime = "未读";
					// Rows without a look time show the unread label; otherwise the read label
					// with the time from showTime3.
					if(!Util.isNullOrEmpty(info.getLookTime())){
						Calendar cal = parseDate(info.getLookTime());
						updatetime = Util.showTime3(cal, "");
						updatetime = "已读 ("+updatetime+")";
					}
					holder.tvLookTime.setText(updatetime);
				    
					// Executors show their task state and deadline; other roles fall through to
					// the reply-status display.
					if(TaskUserRole.Executor.toInteger() == info.getUserStatus()) {
						
						final TaskStatus status = TaskStatus.valueOf(info.getTaskState());
						// A positive progress adds a percentage after the status text. With
						// progress 40 the text ends in " 任务进度40%".
						if(info.schedulepercent>0){
							holder.tvStatusMiddle.setText(status.toDescription()+" 任务进度"+info.schedulepercent+"%");
						}else{
							holder.tvStatusMiddle.setText(status.toDescription());
						}
						
						// Only statuses in the finished group get the finished colour; waiting,
						// unfinished and any other status all use the unfinished colour.
						if(mWaitAcceptTaskStatus.indexOf(status) >= 0) {
							holder.tvStatusMiddle.setTextColor(mContext.getResources().getColor(R.color.text_unfinish));
						} else if(mCompletedTaskStatus.indexOf(status) >= 0) {
							holder.tvStatusMiddle.setTextColor(mContext.getResources().getColor(R.color.text_finish));
						} else if(mUncompletedTaskStatus.indexOf(status) >= 0) {
							holder.tvStatusMiddle.setTextColor(mContext.getResources().getColor(R.color.text_unfinish));
						} else {
							holder.tvStatusMiddle.setTextColor(mContext.getResources().getColor(R.color.text_unfinish));
						}						
						
						holder.tv_person_require_complete_time.setVisibility(View.VISIBLE);
						String time = "";
						// An empty finish date becomes the not-set label, which is passed through
						// Adapter00HourTo24Hour like a real date.
						if(Util.isNullOrEmpty(info.getFinishDate()))
							time = "未设置";	
						else 
							time = info.getFinishDate();	
						Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
						holder.tv_person_require_complete_time.setText("最晚完成时间："+hourAdapter.getDateTime(time));
						holder.tv_person_delay_time.setVisibility(View.GONE);
						// The delay line shows only when the member's state is RequestDelay and a
						// delay date exists.
						boolean isDisplayDelayTime = info.getTaskState() == TaskStatus.RequestDelay.toInteger();
						if(!Util.isNullOrEmpty(info.getDelayDate()) && isDisplayDelayTime){
							// 原完成时间加删除线
							if(holder.tv_person_require_complete_time!= null && !TextUtils.isEmpty(holder.tv_person_require_complete_time.getText().toString())&& !holder.tv_person_require_complete_time.getText().toString().contains("未设置")){
								// Strikes through the original deadline unless it holds the
								// not-set label. This changes the TextPaint of this view, so the
								// flag stays on the view after this bind.
								TextPaint tp=holder.tv_person_require_complete_time.getPaint();
								tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
							}
							holder.tv_person_delay_time.setVisibility(View.VISIBLE);
							holder.tv_person_delay_time.setText("最晚完成时间延期到"+info.getDelayDate());
							//设置标签
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							// With the delay line shown, the status goes directly under the name
							// and the old deadline under the status, both right of the avatar with
							// no top margin.
							lp.addRule(RelativeLayout.BELOW, R.id.tv_person_name);
							lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv_person_avator);
							lp.topMargin = 0;
							holder.tvStatusMiddle.setLayoutParams(lp);
							//设置最晚完成时间
							RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp2.addRule(RelativeLayout.BELOW, R.id.tvStatusMiddle);
							lp2.addRule(RelativeLayout.RIGHT_OF, R.id.iv_person_avator);
							lp2.topMargin = 0;
							holder.tv_person_require_complete_time.setLayoutParams(lp2);
						}
					} else {
						// Non-executors start with empty status text and hidden deadline and delay
						// lines; a required reply then sets the status text.
						holder.tv_worktask_status.setText("");
						holder.tv_person_require_complete_time.setVisibility(View.GONE);
						holder.tv_person_delay_time.setVisibility(View.GONE);
						if(info.getIsMustReply()==1)
						{
							if(info.getIsRead()==1)	{
								holder.tv_worktask_status.setText("已回复");
								holder.tv_worktask_status.setTextColor(mContext.getResources().getColor(R.color.text_finish));
							} else {
								holder.tv_worktask_status.setText("未回复");
								holder.tv_worktask_status.setTextColor(mContext.getResources().getColor(R.color.text_unfinish));
							}
							// parseDate returns null when the reply date is missing or invalid,
							// and the not-set label is passed to Util.formatDate as the fallback.
							holder.tv_person_require_complete_time.setText("最晚回复时间："+Util.formatDate(parseDate(info.getReplyDate()),"未设置"));
						} 
					}
					
					// A viewer role whose value is 4 hides the deadline, status and delay lines in
					// every row.
					if(userRole != null && userRole.getValue()==4){
						holder.tv_person_require_complete_time.setVisibility(View.GONE);
						holder.tv_worktask_status.setVisibility(View.GONE);
						holder.tv_person_delay_time.setVisibility(View.GONE);
					}
					
					// If the deadline line is hidden, the status text sits right of the avatar,
					// aligned to its bottom.
					if( holder.tv_person_require_complete_time.getVisibility() == View.GONE ) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv_person_avator);
						lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_person_avator);
						holder.tv_worktask_status.setGravity(Gravity.BOTTOM);
						holder.tv_worktask_status.setLayoutParams(lp);
					} else {
						// Otherwise the status shares the name's row, between the name and the
						// right edge of the deadline line, with a 3dp gap.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.tv_person_name);
						lp.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_person_name);
						lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_person_name);
						lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_person_require_complete_time);
						lp.leftMargin = Util.dp2Pixel(context, 3f);
						holder.tv_worktask_status.setLayoutParams(lp);
					}
					
					// When the look-time text is hidden or empty, the name is fixed at 150dp wide,
					// right of the avatar.
					if( holder.tvLookTime.getVisibility() == View.GONE || Util.isNullOrEmpty(holder.tvLookTime.getText().toString())) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Util.dp2Pixel(context, 150f),LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv_person_avator);
						holder.tv_person_name.setLayoutParams(lp);
					}
		}
	}
	
	/**
	 * The tap handler reads both values when a row is tapped, so rows need no rebind after a
	 * change.
	 */
	public void setShowContentMenu(boolean isShow, TaskUserRole role) {
		mShowContentMenu = isShow;
		this.userRole = role;
	}
	
	/**
	 * Builds and shows the context menu for one row. Only executors get a menu. Items depend on
	 * the viewer role and the member's task state, and nothing shows if no item applies.
	 */
	private void showContentMenu(final TaskUserHolder holder, final TaskUserInfoImpl info, View view, int position) {
		TaskUserRole role = TaskUserRole.valueOf(info.getUserStatus());
		Integer[] resIds;
		if(role.equals(TaskUserRole.Executor)) {
			List<Integer> ids = new ArrayList<Integer>();
			final TaskStatus status = TaskStatus.valueOf(info.getTaskState());
			// With no viewer role set, none of the role-based items are added; only the
			// progress-reminder item below can apply.
			if( userRole != null ) {
				if( TaskUserRole.Supervision.toInteger() == userRole.toInteger() ) {
					// A supervisor gets only the judge item, and only when the task's
					// taskdivisiondeemcompleted is 1 and the member's state is finished or timed
					// out.
					if(mTaskInfoImpl.taskdivisiondeemcompleted==1){
						if(status.equals(TaskStatus.ConsiderCompleted) 
								|| status.equals(TaskStatus.ConsiderNotCompleted)
								|| status.equals(TaskStatus.Completed)
								|| status.equals(TaskStatus.NotCompleted)
								|| status.equals(TaskStatus.Timeout) 
								){
							ids.add(R.id.textview_menu_pingpanrenwu);
						}
					}
				} else if( TaskUserRole.Copior.toInteger() == userRole.toInteger() ) {
					
				} else {
					// Any other role: a cancelled task offers only restart; every other state is
					// checked against each of the groups below in turn, so one state can add
					// several items.
					if(status.equals(TaskStatus.Cancel)) {
						ids.add(R.id.textview_worktask_content_menu_restart);
					} else {
						// Cancellation can be granted from any open state, even when no cancel
						// request exists yet.
						if(status.equals(TaskStatus.New) 
								|| status.equals(TaskStatus.Restart) 
								|| status.equals(TaskStatus.Modify) 
								|| status.equals(TaskStatus.Accept)
								|| status.equals(TaskStatus.RequestDelay) 
								|| status.equals(TaskStatus.AllowDelay) 
								|| status.equals(TaskStatus.NotAllowDelay) 
								|| status.equals(TaskStatus.RequestCancel) 
								|| status.equals(TaskStatus.NotAllowCancel) 
								|| status.equals(TaskStatus.NotCompleted) 
								) {
							ids.add(R.id.textview_worktask_content_menu_allow_cancel);
						}
						if(status.equals(TaskStatus.RequestCancel)){
							ids.add(R.id.textview_worktask_content_menu_refuse_cancel);
						}
						if(status.equals(TaskStatus.RequestDelay)) {
							ids.add(R.id.textview_worktask_content_menu_allow_delay);
							ids.add(R.id.textview_worktask_content_menu_refuse_delay);
						}
						// Item order follows the order of these checks. For RequestDelay the menu
						// is allow cancel, allow delay, refuse delay, restart, then the reminder:
						// five items.
						if(status.equals(TaskStatus.Refuse) 
							|| status.equals(TaskStatus.Accept) 
							|| status.equals(TaskStatus.RequestDelay) 
							|| status.equals(TaskStatus.AllowDelay) 
							|| status.equals(TaskStatus.NotAllowDelay) 
							|| status.equals(TaskStatus.RequestCancel) 
							|| status.equals(TaskStatus.NotAllowCancel) 
							|| status.equals(TaskStatus.ConsiderCompleted) 
							|| status.equals(TaskStatus.ConsiderNotCompleted)
							|| status.equals(TaskStatus.Completed)
							|| status.equals(TaskStatus.NotCompleted)
							|| status.equals(TaskStatus.Timeout)
							|| status.equals(TaskStatus.Cancel)
							|| status.equals(TaskStatus.unAcceptTimeOut)
						) {
							ids.add(R.id.textview_worktask_content_menu_restart);
						}
						if( status.equals(TaskStatus.Refuse) ) {
							ids.add(R.id.textview_reply_content_menu_renewTask);
						}
						if(status.equals(TaskStatus.Accept) 
								|| status.equals(TaskStatus.New) 
								|| status.equals(TaskStatus.Restart)
								|| status.equals(TaskStatus.NotAllowDelay)
								|| status.equals(TaskStatus.NotAllowCancel)
								|| status.equals(TaskStatus.RequestCancel)
								){
							ids.add(R.id.textview_content_menu_edit);
						}
						
						if( status.equals(TaskStatus.ConsiderCompleted) 
								|| status.equals(TaskStatus.ConsiderNotCompleted)
								|| status.equals(TaskStatus.Completed)
								|| status.equals(TaskStatus.NotCompleted)
								){
							ids.add(R.id.textview_menu_pingpanrenwu);
						}
					}
				}
			}
			
			// The reminder to report progress is added for accepted, delay and cancel-request
			// states whatever the viewer role, including copy recipients.
			if(status.equals(TaskStatus.Accept) 
					|| status.equals(TaskStatus.RequestDelay) 
					|| status.equals(TaskStatus.AllowDelay) 
					|| status.equals(TaskStatus.NotAllowDelay) 
					|| status.equals(TaskStatus.RequestCancel) 
					|| status.equals(TaskStatus.NotAllowCancel) 
					){
				ids.add(R.id.textview_menu_pingpanrenwu_tixing);
			}
			// The items are handed to TaskUserContextMenu as Integer ids, and a tap on one comes
			// back through onContentMenuItemClick along with this row's holder and participant.
			if( ids.size() != 0 ) {
				resIds = ids.toArray(new Integer[ids.size()]);
				final TaskUserContextMenu contextMenu = new TaskUserContextMenu(mContext,R.layout.view_context_task_popuser_menu, resIds);
				contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int resid = v.getId();
						onContentMenuItemClick(resid, holder, info);
					}
				});
				// Assumes the row's parent is a ListView; y is the row's top in the ListView's
				// parent's coordinates.
				ListView parent = (ListView) view.getParent();
				int y = view.getTop() + parent.getTop(); 
				// 2: 箭头朝下, 1: 箭头朝上
				int arrowDirection = 2;
				// If the row's top is at or above the list's top, the menu drops below the row
				// with its arrow pointing up. A row at top -10 in a list at 100 gives y 90, moved
				// to 90 plus the row height.
				if( y <= parent.getTop() ) {
					y += view.getHeight();
					arrowDirection = 1;
				}
				contextMenu.show(view, y, arrowDirection);
			}
		}
	}
	
	/**
	 * Receives actions that the adapter does not handle itself; only cancel is routed here.
	 */
	MenuItemClickListener menuItemClickListener;
	public void setMenuItemClickListener(MenuItemClickListener l) {
		menuItemClickListener = l;
	}
	
	/**
	 * Maps a menu item id to its action. Most items start an activity with a title, content text,
	 * the participant and often a target TaskStatus; each one casts context to Activity to set the
	 * slide-in transition.
	 */
	private void onContentMenuItemClick(int menuId, final TaskUserHolder holder, final TaskUserInfoImpl item) {
		Intent it;
		new Intent(context, WorkTaskDetailPeoplesMenuActivity.class);
		switch(menuId) {
			// Judge: opens the judging screen with the member's name in the title and empty
			// content.
			case R.id.textview_menu_pingpanrenwu:{ // 评判任务
				it = new Intent(context, WorkTaskPingPanActivity.class);
				it.putExtra("title", "评判" + item.getUserName() + "的任务完成率");
				it.putExtra("content", "");
				it.putExtra("taskUserInfo", item);
				context.startActivity(it);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}break;
			// Edit: opens the date editor with Restart as the target status.
			case R.id.textview_content_menu_edit :{ // 修改时间
				it = new Intent(context, WorkTaskDetailPeopleEditDateActivity.class);
				it.putExtra("title", "修改时间要求");
				it.putExtra("content", "修改时间要求");
				it.putExtra("taskUserInfo", item);
				it.putExtra("taskStatus", TaskStatus.Restart);
				context.startActivity(it);	
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}break;
			// Reminder: opens the reminder screen naming the member in its title.
			case R.id.textview_menu_pingpanrenwu_tixing: //提醒通报任务进度
			{
				it = new Intent(context, WorkTaskPingPanTXActivity.class);
				it.putExtra("title", "提醒" + item.getUserName() + "通报最新任务进度");
				it.putExtra("content", "");
				it.putExtra("taskUserInfo", item);
				context.startActivity(it);	
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				break;
			}
			// Reissue: target status is New.
			case R.id.textview_reply_content_menu_renewTask : { //再次下达
				it = new Intent(context, WorkTaskDetailPeoplesMenuActivity.class);
				it.putExtra("title", "再次下达");
				it.putExtra("content", "再次下达任务。");
				it.putExtra("taskUserInfo", item);
				it.putExtra("taskStatus", TaskStatus.New);
				context.startActivity(it);	
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				break;
			}	
			// Allow delay: also passes date-picker labels and the current task.
			case R.id.textview_worktask_content_menu_allow_delay : { // 同意延期
				it = new Intent(context, WorkTaskDetailPeoplesMenuActivity.class);
				it.putExtra("title", "同意延期");
				it.putExtra("content", "");
				it.putExtra("taskUserInfo", item);
				it.putExtra("taskStatus", TaskStatus.AllowDelay);
				it.putExtra("timeContent", "完成日期");
				it.putExtra("dialogTitle", "请选择完成日期");
				// Reads mTaskInfoImpl when the item is tapped, so it is the task set most recently
				// through setTaskUserInfo.
				it.putExtra("mTaskInfoImpl", mTaskInfoImpl);
				context.startActivity(it);	
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				break;
			}
			// Refusals set isMustVerfiy with an error tip, asking the next screen to require a
			// reason.
			case R.id.textview_worktask_content_menu_refuse_delay : { // 拒绝延期
				it = new Intent(context, WorkTaskDetailPeoplesMenuActivity.class);
				it.putExtra("title", "拒绝延期任务");
				it.putExtra("content", "拒绝延期任务。");
				it.putExtra("taskUserInfo", item);
				it.putExtra("taskStatus", TaskStatus.NotAllowDelay);
				it.putExtra("isMustVerfiy", true);
				it.putExtra("verfiyErrorTip", "请输入拒绝延期理由");
				context.startActivity(it);	
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				break;
			}
			// Cancellation starts no activity here; it is passed to the listener as "cancel" and
			// ignored when none is registered.
			case R.id.textview_worktask_content_menu_allow_cancel : { // 撤销任务
				if( menuItemClickListener != null ) {
					menuItemClickListener.action("cancel", item);
				}
				break;
			}
			case R.id.textview_worktask_content_menu_refuse_cancel : { // 拒绝撤销任务
				it = new Intent(context, WorkTaskDetailPeoplesMenuActivity.class);
				it.putExtra("title", "拒绝撤销任务");
				it.putExtra("content", "拒绝撤销任务");
				it.putExtra("taskUserInfo", item);
				it.putExtra("taskStatus", TaskStatus.NotAllowCancel);
				it.putExtra("isMustVerfiy", true);
				it.putExtra("verfiyErrorTip", "请输入拒绝撤销理由");
				context.startActivity(it);	
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				break;
			}
			// Confirm complete and confirm not complete target Completed and NotCompleted.
			case R.id.textview_worktask_content_menu_complete : { // 确认完成
				it = new Intent(context, WorkTaskDetailPeoplesMenuActivity.class);
				it.putExtra("title", "认定已完成");
				it.putExtra("content", "认定任务已完成。");
				it.putExtra("taskUserInfo", item);
				it.putExtra("taskStatus", TaskStatus.Completed);
				context.startActivity(it);	
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				break;
			}
			case R.id.textview_worktask_content_menu_uncomplete : { // 拒绝完成（确认未完成）
				it = new Intent(context, WorkTaskDetailPeoplesMenuActivity.class);
				it.putExtra("title", "认定未完成");
				it.putExtra("content", "认定任务未完成。");
				it.putExtra("taskUserInfo", item);
				it.putExtra("taskStatus", TaskStatus.NotCompleted);
				context.startActivity(it);	
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				break;
			}
			// Restart uses its own activity, with Restart as the target status.
			case R.id.textview_worktask_content_menu_restart : { //任务重启
				it = new Intent(context, WorkTaskDetailPeopleRestartTaskActivity.class);
				it.putExtra("title", "任务重启");
				it.putExtra("content", "已重新启动任务");
				it.putExtra("taskUserInfo", item);
				it.putExtra("taskStatus", TaskStatus.Restart);
				context.startActivity(it);	
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				break;
			}
		}
	}
	
	/**
	 * View references for one row, filled once in getView and reused by fillView through the view
	 * tag.
	 */
	class TaskUserHolder {
		public JumpImageView iv_person_avator;
		public TextView tv_person_name;
		public TextView tv_worktask_status;
		public TextView tv_person_require_complete_time;
		public TextView tv_person_delay_time;
		public TextView tvNameMiddle;
		public TextView tvStatusMiddle;
		public TextView tvLookTime;
		public ImageView tvChat;
		public TouchXYRelativeLayout rootView;
	}
	
	
	/**
	 * One listener shared by all rows; it finds the participant through the tag on the clicked
	 * view.
	 */
	View.OnClickListener chatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TaskUserInfoImpl info = (TaskUserInfoImpl)v.getTag();
			Intent i = new Intent();
	        Bundle bundle = new Bundle();
	        // The chat screen gets the participant as receiver and the current user from myId.
	        bundle.putInt("RECEIVER_USERID", info.getUserId());
			bundle.putInt("USERID", myId);
			i.putExtras(bundle);
			i.setClass(mContext, ChatActivity.class);
			mContext.startActivity(i);
			// The transition is set only when mContext is an Activity, unlike the menu actions,
			// which always cast.
			if(mContext instanceof Activity)
				((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		}
	};
	
	/**
	 * Selects the read-receipt layout; takes effect for rows bound after the call.
	 */
	public void setIsTaskReportor(boolean isTaskReportor){
		this.isTaskReportor = isTaskReportor;
	}
	public void setIsReportor(boolean isReportor){
		this.isReportor = isReportor;
	}
	
	/**
	 * Callback for row actions the host handles itself, given an action name and the affected
	 * participant.
	 */
	public interface MenuItemClickListener {
		void action(String actionName, TaskUserInfoImpl user);
	}
	
	/**
	 * Orders participants by ascending getSort value.
	 */
	class UserOrderCompare implements Comparator<TaskUserInfoImpl> {
		@Override
		public int compare(TaskUserInfoImpl lhs, TaskUserInfoImpl rhs) {
			// Equal values return 0, and Collections.sort is stable, so ties keep their incoming
			// order.
			return lhs.getSort() > rhs.getSort() ? 1 : ( lhs.getSort() < rhs.getSort() ? -1 : 0);
		}
	}
	
}
