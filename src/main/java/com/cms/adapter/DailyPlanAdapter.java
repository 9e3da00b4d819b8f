/*
 * Shows a day's timeline that mixes log entries, calendar plans and plain text rows, and lets the
 * current user change or delete their own entries. getItemViewType picks one of three layouts,
 * getView inflates that layout and stores its widgets in a holder, and fillView fills in text,
 * colours and times. fillView also sets the spacing that joins rows into one strip and attaches a
 * touch listener. For entries the user owns, that listener opens a context menu, whose items lead
 * to edit screens, a favourite task or a confirm dialog. A confirmed delete runs a background task
 * that sends an XMPP IQ, prunes the local database when the server accepts it and broadcasts a
 * refresh. setCurrentSelectedDate must be called before rows are filled, and the isDeleting flag
 * blocks a second delete while one task runs.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_daily.DailyAddCommentActivity;
import com.cms.activity.activity_daily.DailyAndPlanForDailyModifyActivity;
import com.cms.activity.activity_daily.DailyAndPlanForPlanModifyActivity;
import com.cms.activity.activity_daily.DailyAndPlanSelfDailyCommentActivity;
import com.cms.activity.activity_daily.DialyChildBean;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.attachment.Attachment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.ViewCache;
import com.cms.base.widget.ViewCacheImpl;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IDailyCommentProvider;
import com.cms.db.IDailyProvider;
import com.cms.db.model.CalendarPlanInfoImpl;
import com.cms.db.model.DailyInfoImpl;
import com.cms.db.provider.CalendarPlanProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CalendarPlanPacket;
import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.model.CalendarPlanInfo;
import com.cms.xmpp.packet.model.DailyInfo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Binds DailyPlanItemInfo rows into PlanDailyHolder views. It implements UpdateView as the
 * callback passed to ContentProcessers, but each of those callbacks has an empty body here.
 */
public class DailyPlanAdapter extends BaseAdapter<DailyPlanAdapter.DailyPlanItemInfo, DailyPlanAdapter.PlanDailyHolder> implements UIReplyItemContentView.UpdateView{

	/**
	 * Replaced by a new parser on each daily or plan fill, so it only holds the parser of the last
	 * row filled.
	 */
	private TextForTextToImage textContentParser;
	
	private Context context;
	/**
	 * Vertical and side spacing between timeline rows, equal to 7dp in pixels for the current
	 * screen density.
	 */
	private int marginPx;
	protected ContentProcessers contentProcessers;
	/**
	 * When true, the row's touch detection is enabled and a daily row's comment count opens the
	 * comment screen when tapped.
	 */
	private boolean isCanModify;
	/**
	 * Set in onPreExecute and cleared in onPostExecute of both delete tasks; while it is true, the
	 * delete menu item does nothing.
	 */
	private boolean isDeleting;
	private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.getDefault());
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Pattern of createTime, starttime and endtime in DailyPlanItemInfo; it is used both to parse
	 * those strings and to show a full timestamp.
	 */
	private SimpleDateFormat commonformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/** 当前选择的日期 */
	private Calendar currentSelectedDate;
	/**
	 * Decides which branch of onContentMenuItemClick runs: true handles the user's own logs and
	 * plans, false handles instruction comments on someone else's log.
	 */
	private boolean isViewSelfLog = true;
	/**自己的userid*/
	private int iSelftUserId;
	private int toUserId;

	public Calendar getCurrentSelectedDate() {
		return currentSelectedDate;
	}

	public void setCurrentSelectedDate(Calendar currentSelectedDate) {
		this.currentSelectedDate = currentSelectedDate;
	}

	/**
	 * toUserId is only stored here and exposed by its getter and setter. The self user id is read
	 * from XmppManager at construction, so it reflects whoever is logged in at that moment.
	 */
	public DailyPlanAdapter(Context context, boolean iscanModify,boolean isViewSelfLog,int toUserId) {
		super(context);
		this.context = context;
		isCanModify = iscanModify;
		this.isViewSelfLog = isViewSelfLog;
		this.toUserId = toUserId;
		iSelftUserId = XmppManager.getInstance().getUserId();
		marginPx = Util.dp2Pixel(context, 7);
	
		// The adapter passes itself as the UpdateView callback.
		contentProcessers = new ContentProcessers(context, this,
				9);
		
	}

	private final ViewCache viewCache = new ViewCacheImpl();

	/**
	 * The row position doubles as the id, so ids are not stable if items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows with type -2 use layout 2 (a text-only row). Every other row uses dailyPlanType
	 * directly, which must be 0 (log) or 1 (plan) to stay inside the three types that
	 * getViewTypeCount declares.
	 */
	@Override
    public int getItemViewType(int position) {
		DailyPlanItemInfo info = getItem(position);
		if(info.type == -2)
			return 2;
    	return getItem(position).dailyPlanType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }



	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	/**
	 * Inflates a fresh layout for the row's view type and stores its widgets in a new holder set
	 * as the view's tag. Type 2 layouts have no timeline columns, so those holder fields stay null
	 * for them. The root view is cast to TouchXYRelativeLayout for every type, so each of the
	 * three layouts must have that class at its root.
	 */
	@Override
	protected View getView(int position) {
		View view = null;
		PlanDailyHolder holder = new PlanDailyHolder();
		int viewType = getItemViewType(position);
		
		if (viewType == 0) {
			view = mInflater.inflate( R.layout.activity_daily_and_plan_dailyitem,null);
			holder.textview_daily_comment_count = (TextView) view.findViewById(R.id.textview_daily_comment_count);
			holder.textview_daily_content = (TextView) view.findViewById(R.id.textview_daily_content);
			holder.textview_daily_title = (TextView) view.findViewById(R.id.textview_daily_title);
			holder.textview_daily_time = (TextView) view.findViewById(R.id.textview_daily_time);
			holder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);

		} else if (viewType == 1) {
			view = mInflater.inflate(R.layout.activity_daily_and_plan_planitem, null);
			holder.textview_plan_richeng = (TextView) view.findViewById(R.id.textview_plan_richeng);
			holder.textview_plan_title = (TextView) view.findViewById(R.id.textview_plan_title);
			holder.textview_plan_endtime = (TextView) view.findViewById(R.id.textview_plan_endtime);
			holder.textview_plan_starttime = (TextView) view.findViewById(R.id.textview_plan_starttime);
			holder.textview_plan_subject = (TextView) view.findViewById(R.id.textview_plan_subject);
			holder.textview_plan_location = (TextView) view
					.findViewById(R.id.textview_plan_location);
			holder.textview_plan_note = (TextView) view.findViewById(R.id.textview_plan_note);
			holder.textview_plan_subordinatename = (TextView) view.findViewById(R.id.textview_plan_subordinatename);
			holder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);

		} else if (viewType == 2) {
			view = mInflater.inflate(R.layout.activity_daily_yiyue,
					null);
			holder.textview_content = (TextView) view
					.findViewById(R.id.textview_content);
		}
		// Only log and plan layouts contain the left/right columns and the centre dot that
		// fillView adjusts later.
		if(viewType!=2){
			holder.all_ll = (LinearLayout) view.findViewById(R.id.all_ll);
			holder.left_ll = (LinearLayout) view.findViewById(R.id.left_ll);
			holder.right_ll = (LinearLayout) view.findViewById(R.id.right_ll);
			holder.center_fl_left = (LinearLayout) view.findViewById(R.id.center_fl_left);
			holder.center_fl_right = (LinearLayout) view.findViewById(R.id.center_fl_right);
			holder.center_dot_iv = (ImageView) view.findViewById(R.id.center_dot_iv);
		}
		holder.rootView = (TouchXYRelativeLayout)view;
		view.setTag(holder);
		return view;
	}

	/**
	 * Fills one row. Log rows get a time, comment count, content, colours and attachments. Plan
	 * rows get a subject, location, note, owner label and a start/end time. Text rows get only
	 * their text and return early, before any touch or layout code that needs the timeline widgets
	 * they lack. For log and plan rows it then installs the owner-only menu listener and sets
	 * margins according to the row's place in the list.
	 */
	@Override
	protected void fillView(final PlanDailyHolder holder,final DailyPlanItemInfo info, final int position) {
		final int viewType = getItemViewType(position);
		
		if (viewType == 0) {

			try {
				// If the entry was created on the selected day only HH:mm is shown, otherwise the
				// whole timestamp is shown. For example, an entry made at 09:30 on the selected
				// day shows "09:30", and one from the previous day shows its full yyyy-MM-dd
				// HH:mm:ss string. A parse failure is caught and printed, and the time text is
				// left unchanged.
				java.util.Date d = commonformat.parse(info.createTime);
				Calendar dCalender = Calendar.getInstance();
				dCalender.setTime(d);
				if(isSameDay(dCalender, currentSelectedDate)){
					//如果是在本天
					holder.textview_daily_time.setText(formatTime.format(d));
				}else{
					holder.textview_daily_time.setText(commonformat.format(d));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The count is hidden first and shown only when the string parses to a number greater
			// than zero, so an empty, null or "0" count stays hidden.
			holder.textview_daily_comment_count.setVisibility(View.GONE);
			if(!Util.isNullOrEmpty(info.daily_comment_count)){
				int n = Integer.parseInt(info.daily_comment_count);
				if(n > 0) {
					holder.textview_daily_comment_count.setVisibility(View.VISIBLE);
					holder.textview_daily_comment_count.setText(info.daily_comment_count);
					if (isCanModify) {
						holder.textview_daily_comment_count.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes the log id and the selected day as yyyy-MM-dd to the
								// comment screen, reading currentSelectedDate at tap time rather
								// than at fill time.
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
								Intent intent = new Intent();
								intent.setClass(context, DailyAndPlanSelfDailyCommentActivity.class);
								intent.putExtra("MOS_DAILY_AND_PLAN_SELF_INTENT_DAILY_ID", info.daily_id);
								intent.putExtra("MOS_DAILY_AND_PLAN_SELF_INTENT_DAILY_DATE", dateFormat.format(currentSelectedDate.getTime()));
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(R.anim.in_from_right,
										R.anim.out_of_left_half);
							}
						});
					}
				}
			}
			
			textContentParser  = new TextForTextToImage(context);
			CharSequence tcontent = null;
			// A null content leaves the text view empty rather than passing null to the parser.
			if(info.daily_content!=null){
				tcontent = textContentParser.replace(info.daily_content);
			}
			holder.textview_daily_content.setText(tcontent);
			holder.textview_daily_title.setText(info.daily_type);
			// The orange colours are applied first so that every log row starts from the default.
			// Entries whose type begins with the instruction marker then get the comment colours
			// instead.
			holder.left_ll.setBackgroundColor(context.getResources().getColor(R.color.daily_plan_orange_bg));
			holder.center_fl_left.setBackgroundColor(context.getResources().getColor(R.color.daily_plan_orange_bg));
			holder.right_ll.setBackgroundColor(context.getResources().getColor(R.color.daily_plan_orange_bg2));
			holder.center_fl_right.setBackgroundColor(context.getResources().getColor(R.color.daily_plan_orange_bg2));
			if(info.daily_type!=null&&info.daily_type.startsWith("批示人")){
				holder.left_ll.setBackgroundColor(context.getResources().getColor(R.color.daily_plan_comment_bg));
				holder.center_fl_left.setBackgroundColor(context.getResources().getColor(R.color.daily_plan_comment_bg));
				holder.right_ll.setBackgroundColor(context.getResources().getColor(R.color.daily_plan_comment_bg2));
				holder.center_fl_right.setBackgroundColor(context.getResources().getColor(R.color.daily_plan_comment_bg2));
			}
			// 处理附件
			UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext, holder.attListView);
			displayView.setAtts(info.attachments);

		} else if (viewType == 1) {
			
			textContentParser = new TextForTextToImage(context);
			// The subject goes through the same text-to-image parser as log content. A missing
			// subject, location or note is shown as "无".
			if(info.subject!=null){
				CharSequence tcontent = textContentParser.replace(info.subject);
				holder.textview_plan_subject.setText(tcontent);
			}else{
				holder.textview_plan_subject.setText("无");
			}
			
			holder.textview_plan_location.setText("地点："
					+ (info.location == null ? "无" : info.location));
			holder.textview_plan_note.setText("备注：" + (info.note == null ? "无" : info.note));

			// Plans owned by the current user get the plain label and, when they are shared, a
			// line naming the people they are shared with. Other users' plans are labelled with
			// the remote owner's name, so info_remote must be non-null for them.
			if (info.planUserId == iSelftUserId) {
				holder.textview_plan_richeng.setText("工作日程");
				holder.textview_plan_title.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(info.subordinatename)) {
					holder.textview_plan_subordinatename.setVisibility(View.VISIBLE);
					String str;
					if(info.subordinatename.contains(","))
						str = "分享给: "+ info.subordinatename;
					else
						str = "分享给: "+info.subordinatename;
					SpannableString spannableString = new SpannableString(str);
					// The colour span starts at offset 4: the first four characters are the prefix
					// label and colon, which keep the default colour, and the rest of the text,
					// the names, turns blue.
					spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1874CD")), 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.textview_plan_subordinatename.setText(spannableString);
				}
				else
					holder.textview_plan_subordinatename.setVisibility(View.GONE);
			} else {
				if(info.info_remote.getUserId() == iSelftUserId)
					holder.textview_plan_richeng.setText("[工作日程]");
				else
					holder.textview_plan_richeng.setText("[" + info.info_remote.getUname() + "的工作日程]");
				holder.textview_plan_title.setVisibility(View.GONE);
			}
			// Both times are parsed with commonformat. toCalendar falls back to the current time
			// when a string cannot be parsed.
			Calendar beginTime = toCalendar(info.starttime);
			Calendar endTime = toCalendar(info.endtime);
			if(info.attachments!=null && info.attachments.size() > 0) {
				holder.attListView.setVisibility(View.VISIBLE);
				// 处理附件
				UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext, holder.attListView);
				displayView.setAtts(info.attachments);
			}
			else
				holder.attListView.setVisibility(View.GONE);
			// An all-day plan shows 00:00–23:59 on every day. A timed plan within one day shows
			// its own two HH:mm times. A timed plan spanning several days is clipped to the
			// selected day by getPlanStartEndTime.
			if(info.isallday != 1 && !isSameDay(beginTime,endTime)) {
				String[] times = getPlanStartEndTime(beginTime, endTime);
				holder.textview_plan_starttime.setText(times[0]);
				holder.textview_plan_endtime.setText(times[1]);
			}else {
				String begin, end;
				if(info.isallday == 1)
				{
					begin="00:00";
					end="23:59";
				}
				else
				{
					begin = formatTime.format(beginTime.getTime());
					end = formatTime.format(endTime.getTime());
				}
				holder.textview_plan_starttime.setText(begin);
				holder.textview_plan_endtime.setText(end);
			}
		}
		else if(viewType == 2){
			holder.textview_content.setText(info.daily_type);
			return;
		}
		// Touch detection follows the modify permission, and the menu itself opens only for the
		// row's owner. Instruction entries check commentUserId, log rows check daily_userid and
		// plan rows check planUserId.
		holder.rootView.setEnableTouchXY(isCanModify);
		holder.rootView.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener(){
			@Override
			public void onViewClicked(ViewGroup v,int x,int y){
				if(info.daily_type!=null&&info.daily_type.startsWith("批示人")){
					//相当于普通的评论
					if(info.commentUserId == iSelftUserId){
						showContentMenu(holder,info,position, v,x,y );
					}
				}else{
					if (viewType == 0) {
						if(info.daily_userid == iSelftUserId){
							showContentMenu(holder,info,position, v,x,y );
						}
					}else{
						if(info.planUserId == iSelftUserId)
							showContentMenu(holder,info,position, v,x,y );
					}
				}
			}
		});
		
		// The margins make consecutive rows look like one strip. A single row gets outer padding
		// at the top and bottom and no inner margins. The first row gets top padding and bottom
		// margins. The last row gets top margins and bottom padding. Middle rows get both margins
		// and no padding. With marginPx = 7dp, two adjacent middle rows are separated by 14dp of
		// column margin.
		int count = this.getCount();
		if (count == 1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.leftMargin = marginPx;
			params.rightMargin = 0;
			params.topMargin = 0;
			params.bottomMargin = 0;
			holder.left_ll.setLayoutParams(params);
			holder.all_ll.setPadding(0, marginPx, 0, marginPx);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params2.leftMargin =0;
			params2.topMargin = 0;
			params2.bottomMargin = 0;
			params2.rightMargin = marginPx;
			holder.right_ll.setLayoutParams(params2);
			
			// The same LayoutParams object is set on both centre columns, so they always carry
			// identical margins.
			LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)holder.center_fl_left.getLayoutParams();
			params3.topMargin = 0;
			params3.bottomMargin = 0;
			holder.center_fl_left.setLayoutParams(params3);
			holder.center_fl_right.setLayoutParams(params3);
			
			// The centre dot is placed 13dp from the top with a width of 10dp. Only the single-row
			// and first-row branches set it.
			FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(
					Util.dp2Pixel(context, 10), ViewGroup.LayoutParams.WRAP_CONTENT);
			pp.topMargin = Util.dp2Pixel(context, 13);
			pp.gravity = Gravity.TOP;
			holder.center_dot_iv.setLayoutParams(pp);
			
		} else {
			if (position == 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.leftMargin = marginPx;
				params.rightMargin = 0;
				params.topMargin = 0;
				params.bottomMargin = marginPx;
				holder.left_ll.setLayoutParams(params);
				holder.all_ll.setPadding(0, marginPx, 0, 0);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params2.leftMargin =0;
				params2.topMargin = 0;
				params2.bottomMargin = marginPx;
				params2.rightMargin = marginPx;
				holder.right_ll.setLayoutParams(params2);
				
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)holder.center_fl_left.getLayoutParams();
				params3.topMargin = 0;
				params3.bottomMargin = marginPx;
				holder.center_fl_left.setLayoutParams(params3);
				holder.center_fl_right.setLayoutParams(params3);
				
				FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(
						Util.dp2Pixel(context, 10), ViewGroup.LayoutParams.WRAP_CONTENT);
				pp.topMargin = Util.dp2Pixel(context, 13);
				pp.gravity = Gravity.TOP;
				holder.center_dot_iv.setLayoutParams(pp);
			} else if (position == this.getCount() - 1) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.leftMargin = marginPx;
				params.rightMargin = 0;
				params.topMargin = marginPx;
				params.bottomMargin =0;
				holder.left_ll.setLayoutParams(params);
				holder.all_ll.setPadding(0, 0, 0, marginPx);
				
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params2.leftMargin =0;
				params2.topMargin = marginPx;
				params2.bottomMargin = 0;
				params2.rightMargin = marginPx;
				holder.right_ll.setLayoutParams(params2);
				
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)holder.center_fl_left.getLayoutParams();
				params3.topMargin = marginPx;
				params3.bottomMargin = 0;
				holder.center_fl_left.setLayoutParams(params3);
				holder.center_fl_right.setLayoutParams(params3);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.leftMargin = marginPx;
				params.rightMargin = 0;
				params.topMargin = marginPx;
				params.bottomMargin =marginPx;
				holder.left_ll.setLayoutParams(params);
				holder.all_ll.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params2.leftMargin =0;
				params2.topMargin = marginPx;
				params2.bottomMargin = marginPx;
				params2.rightMargin = marginPx;
				holder.right_ll.setLayoutParams(params2);
				
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)holder.center_fl_left.getLayoutParams();
				params3.topMargin = marginPx;
				params3.bottomMargin = marginPx;
				holder.center_fl_left.setLayoutParams(params3);
				holder.center_fl_right.setLayoutParams(params3);
			}
		}
	}

	/**
	 * Returns the parsed time, or the current time if parsing throws ParseException, so callers
	 * always get a non-null Calendar.
	 */
	private Calendar toCalendar(String str){
		Calendar cal= Calendar.getInstance();
		try {
			Date d = commonformat.parse(str);
			cal.setTime(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}
	/**
	 * Compares only year, month and day of month, ignoring the time of day and the time zone of
	 * each Calendar.
	 */
	private boolean isSameDay(Calendar cal1,Calendar cal2){
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
				cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Picks which end of a plan that spans several days is clipped on the selected day. The full
	 * date is compared, and the start wins if both ends fall on the selected day. Example:
	 * a plan from 22:00 on day 2 to 08:00 on day 4 shows "22:00"–"23:59" on day 2, "00:00"–"08:00"
	 * on day 4 and "00:00"–"23:59" on day 3.
	 */
	private String[] getPlanStartEndTime(Calendar start,Calendar end){
		// These get calls discard their results; the comparison below uses isSameDay.
		start.get(Calendar.YEAR);
		// currentSelectedDate must be set before this method runs, because it is read directly
		// here.
		start.get(Calendar.MONTH);
		int pday = start.get(Calendar.DAY_OF_MONTH);
		String stime,etime;

		end.get(Calendar.YEAR);
		end.get(Calendar.MONTH);
		int dday = end.get(Calendar.DAY_OF_MONTH);

		currentSelectedDate.get(Calendar.YEAR);
		currentSelectedDate.get(Calendar.MONTH);
		int sday = currentSelectedDate.get(Calendar.DAY_OF_MONTH);
		if(isSameDay(start, currentSelectedDate)){
			//startTime选择的是当天
			stime = formatTime.format(start.getTime());
			etime = "23:59";
		}else if(isSameDay(end, currentSelectedDate)){
			//endTime选择的是当天
			stime = "00:00";
			etime = formatTime.format(end.getTime());
		}else{
			//都不是
			stime = "00:00";
			etime = "23:59";
		}
		return new String[]{stime,etime};
	}

	/**
	 * Builds the menu item ids for this row and shows the popup near the touch point. Entries
	 * whose type begins with the reward-record marker get no delete or edit items. Only
	 * non-instruction log rows get a collect or uncollect item, chosen by iscollect.
	 */
	private void showContentMenu(final PlanDailyHolder holder,
			final DailyPlanItemInfo info, final int position,ViewGroup v,final int x,final int y) {
		List<Integer> ids = new ArrayList<Integer>();
		if(info.daily_type == null || !info.daily_type.startsWith("打赏记录"))
		{
			ids.add(R.id.textview_content_menu_delete);
			ids.add(R.id.textview_content_menu_edit);
		}
		// The else belongs to the inner iscollect test, so both collect items depend on the outer
		// log-row condition.
		if(info.dailyPlanType == 0 && info.daily_type != null && !info.daily_type.startsWith("批示人"))
			if(info.iscollect == 0)
				ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
			else
				ids.add(R.id.textview_reply_content_menu_deleteenshrineinfo);
		TaskUserContextMenu contextMenu = new TaskUserContextMenu(mContext,
				R.layout.view_context_task_popuser_menu, ids.toArray(new Integer[ids.size()]));
		contextMenu
				.setOnContentMenuItemClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int resid = v.getId();
						onContentMenuItemClick(resid, holder, info,
								position);
					}

				});
		// Expects the touched row to sit exactly three parents below a PullToRefreshListView; any
		// other nesting makes this cast fail.
		PullToRefreshListView parent = (PullToRefreshListView) v.getParent()
				.getParent().getParent();
		int top = parent.getTop();
		int vtop = v.getTop();
		// The popup's vertical anchor is the touch y plus the list's top and the row's top, minus
		// 20 pixels. For example, y = 30, list top = 100 and row top = 250 give 360.
		int arrowDirection = 2;
		contextMenu.show(v, y+(top+vtop)-20, arrowDirection);
	}

	/**
	 * The branches depend on isViewSelfLog. In the user's own view, delete, edit and collect act
	 * on logs and plans. In another user's view, delete and edit act on the instruction comment,
	 * and edit is refused unless the comment belongs to the current user.
	 */
	@SuppressWarnings("deprecation")
	private void onContentMenuItemClick(int menuId,
			final PlanDailyHolder holder, final DailyPlanItemInfo info,
			int position) {
		if (isViewSelfLog) {
			if (menuId == R.id.textview_content_menu_delete) {
				if(!isDeleting)
					showDeleteDialog(info, position);
			} else if (menuId == R.id.textview_content_menu_edit) {
				// Plan edits receive the plan id, attachment string and sharing fields in a
				// Bundle. Log edits receive only the log id.
				if(info.dailyPlanType == 1) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("planId", info.planid);
					bundle.putString("atts",info.atts);
					bundle.putString("subordinatename",info.subordinatename);
					bundle.putString("subordinate",info.subordinate);
					intent.putExtras(bundle);
					intent.setClass(context, DailyAndPlanForPlanModifyActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
				}
				else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("iDailyId", info.daily_id);
					intent.putExtras(bundle);
					intent.setClass(context, DailyAndPlanForDailyModifyActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
				}
			} else if (menuId == R.id.textview_reply_content_menu_addenshrineinfo) {
				if(info.dailyPlanType == 0) {
					AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(context);
					// The first value, 2, is passed as-is to AddEnshrineInfoTask. The log id is
					// narrowed to an int, so ids above Integer.MAX_VALUE would wrap.
					Integer[] params = {2,(int)info.daily_id};
					addEnshrineInfoTask
							.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
									params);
				}
			}
		} else {
			if (menuId == R.id.textview_content_menu_delete) {
				if(!isDeleting)
					showDeleteCommentDialog(info, position);
			} else if (menuId == R.id.textview_content_menu_edit) {
				if(info.commentUserId != iSelftUserId)
					return;
				// Copies the remote log data into a Serializable bean for the comment screen, so
				// daily_data_remote must be non-null for this row. The attachment list is shared
				// by reference.
				DialyChildBean.Daily dd = new DialyChildBean.Daily();
				dd.setAvatar(info.daily_data_remote.getAvator());
				dd.setCreateTimeStr(info.daily_data_remote.getCreateTime());
				dd.setRealName(info.daily_data_remote.getUserName());
				dd.setDailyTypeId(info.daily_data_remote.getType());
				dd.setAttachmentIds(info.attids);
				dd.attachmentt = info.attachments;
				dd.setDailyContent(info.daily_data_remote.getContent());
				dd.setDailyId((int) info.daily_data_remote.getDailyId());
				dd.setUserId(info.daily_data_remote.getUserId());
				dd.setCommentUserId(info.daily_data_remote.getCommentUserId());

				Intent intent = new Intent();
				intent.setClass(context, DailyAddCommentActivity.class);
				intent.putExtra("comment_toid", dd.getUserId());
				intent.putExtra("daily_date", dd.getCreateTimeStr());
				intent.putExtra("intent_dailyinfo", dd);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		}
	}
	/**
	 * The confirm text names a log or a plan based on dailyPlanType, and the same field picks
	 * which delete task runs on confirm. The context must be a FragmentActivity for the dialog to
	 * be shown.
	 */
	private void showDeleteDialog(final DailyPlanItemInfo info,int position) {
		String content;
		if(info.dailyPlanType == 0)
			content = "是否要删除该条日志信息！";
		else
			content = "是否要删除该条日程信息！";
		DialogTitleWithContent dialog = DialogTitleWithContent
				.getInstance("提示",
						content,
						new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								if(info.dailyPlanType == 0) {
									new DeleteDailyTask()
											.executeOnExecutor(
													ThreadUtils.DUAL_THREAD_EXECUTOR,
													info.daily_id);
								}else {
									new DeleteProgrammerTask()
											.executeOnExecutor(
													ThreadUtils.DUAL_THREAD_EXECUTOR,
													info.planid);
								}
							}
						});
		dialog.show(
				((FragmentActivity) context).getSupportFragmentManager(),
				"DialogFragmentChat");
	}
	/**
	 * Instruction comments are deleted with DeleteDailyTask using the row's daily_id, the same
	 * path as log deletion.
	 */
	private void showDeleteCommentDialog(final DailyPlanItemInfo info,int position) {
		DialogTitleWithContent dialog = DialogTitleWithContent
				.getInstance("提示",
						"是否要删除该条批示信息？",
						new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								new DeleteDailyTask()
										.executeOnExecutor(
												ThreadUtils.DUAL_THREAD_EXECUTOR,
												info.daily_id);
							}
						});
		dialog.show(
				((FragmentActivity) context).getSupportFragmentManager(),
				"DialogFragmentChat");
	}

	/**
	 * Deletes a plan on the server and then locally, showing a progress dialog while it works.
	 * When deletion succeeds it broadcasts a refresh of type 3.
	 */
	private class DeleteProgrammerTask extends
			AsyncTask<Long, Void, Boolean> {

		private CProgressDialog mProgressView;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This runs on the UI thread before doInBackground, so the flag is already set by the
			// time a second menu tap could reach the delete branch.
			isDeleting = true;
			mProgressView = new CProgressDialog(context);
			mProgressView.setMsg("正在删除...");
			mProgressView.show();
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			isDeleting = false;
			// On failure, the message is set just before the dialog is dismissed. No broadcast is
			// sent, so the list keeps the plan.
			if (result) {
				mProgressView.setMsg("删除成功！");
				mProgressView.dismiss();
				Intent localIntent = new Intent();
				localIntent.putExtra("FlAG_BROADCAST_TYPE", 3);
				localIntent.setAction("MOS_ACTION_DAILY_AND_PLAN_REFLASH");
				context.sendBroadcast(localIntent);
			} else {
				mProgressView.setMsg("删除失败！");
				mProgressView.dismiss();
			}
		}

		@Override
		protected Boolean doInBackground(Long... arg0) {
			boolean result = false;
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			// If the connection or login is missing after this call, the task returns false
			// without sending anything.
			xmppManager.xmppPreExecute(params);

			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				CalendarPlanPacket requestPk = new CalendarPlanPacket();
				requestPk.setType(IQ.IqType.SET);
				requestPk.setPlanId(arg0[0]);
				requestPk.setIsDel(1);
				XMPPConnection connection = xmppManager.getConnection();
				// The collector is created before the packet is sent, so a reply that arrives
				// quickly cannot be missed. It waits up to Smack's reply timeout and is cancelled
				// whether or not a reply came.
				PacketCollector collector = connection .createPacketCollector(new PacketIDFilter(
						requestPk.getPacketID()));
				connection.sendPacket(requestPk);
				IQ response = (IQ) collector .nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				collector.cancel();
				// Any non-error reply counts as success, and the local plan row is deleted only after
				// one arrives. The plan id is narrowed with intValue() for the local provider.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					result = false;
				} else {
					CalendarPlanProviderImpl PlanProvider = new CalendarPlanProviderImpl();
					PlanProvider.deletePlan(arg0[0].intValue());
					result = true;
				}
			}
			return result;
		}
	}
	
	/**
	 * Deletes a log or instruction comment on the server and then locally. It reports the result
	 * with a tip on the activity's decor view, so the context must be a FragmentActivity.
	 */
	private class DeleteDailyTask extends AsyncTask<Long, Void, Boolean>{
		private CProgressDialog mProgressView;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isDeleting = true;
			mProgressView = new CProgressDialog(context);
			mProgressView.setMsg("正在删除...");
			mProgressView.show();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			isDeleting = false;
			mProgressView.dismiss();
			if (result) {
				DialogUtils.showTips(((FragmentActivity)(DailyPlanAdapter.this.context)).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "删除成功！");
				// In the user's own view, both the plan-and-log list and the other-user log list
				// are refreshed. In another user's view, only the other-user log list is
				// refreshed.
				if(isViewSelfLog){
					Intent localIntent = new Intent();
					localIntent.putExtra("FlAG_BROADCAST_TYPE", 3);
					localIntent.setAction("MOS_ACTION_DAILY_AND_PLAN_REFLASH");
					context.sendBroadcast(localIntent);
					
					Intent localIntent5 = new Intent(
							"MOS_ACTION_OTHER_DAILY_REFLASH");
					context.sendBroadcast(localIntent5);
				}else{
					Intent localIntent = new Intent();
					localIntent.setAction("MOS_ACTION_OTHER_DAILY_REFLASH");
					context.sendBroadcast(localIntent);
				}
			} else {
				DialogUtils.showTips(((FragmentActivity)(DailyPlanAdapter.this.context)).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "删除失败！");
			}
		}
		
		
		@Override
		protected Boolean doInBackground(Long... params) {
			boolean result = false;
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams xparams = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(xparams);
			
			// Sends an IQ SET for the log id with the delete flag set to 1, using the same
			// collect-before-send pattern as the plan delete.
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				DailyPacket requestPk = new DailyPacket();
				requestPk.setType(IQ.IqType.SET);
				requestPk.setDailyId(params[0]);
				requestPk.setIsDel(1);
				
				XMPPConnection connection = xmppManager.getConnection();
				PacketCollector collector = connection
						.createPacketCollector(new PacketIDFilter(
								requestPk.getPacketID()));
				// Send the packet
				connection.sendPacket(requestPk);
				
				IQ response = (IQ) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				collector.cancel();
				
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					result = false;
				} else {
					IDailyProvider dailyProvider = DBHelper.getInstance().getProvider(IDailyProvider.class);
					dailyProvider.deleteDaily(params[0]);
					
					IDailyCommentProvider commentProvider = DBHelper
							.getInstance().getProvider(
									IDailyCommentProvider.class);
					commentProvider.deleteDailyComment(params[0]);
					
					result = true;
				}
			}
			return result;
		}
	}

	/**
	 * Caches the widgets of one inflated row. Which fields are filled depends on the view type,
	 * and the others stay null.
	 */
	class PlanDailyHolder {
		public LinearLayout left_ll;
		public LinearLayout all_ll;
		public LinearLayout right_ll;
		public LinearLayout center_fl_right;
		public LinearLayout center_fl_left;
		public TextView textview_daily_comment_count;
		public TextView textview_daily_content;
		public TextView textview_daily_time;
		public TextView textview_daily_title;
		public ImageView center_dot_iv;

		public TextView textview_plan_richeng;
		public TextView textview_plan_title;
		public TextView textview_plan_endtime;
		public TextView textview_plan_starttime;
		public TextView textview_plan_subject;
		public TextView textview_plan_location;
		public TextView textview_plan_note;
		public TextView textview_plan_subordinatename;

		public TextView textview_content;
		public TouchXYRelativeLayout rootView;
		UIGroupViews attListView;
	}
	/**
	 * One row of the list, holding fields for both logs and plans; which group is meaningful
	 * depends on dailyPlanType and type.
	 */
	public static class DailyPlanItemInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		public long planid;
		public String subject;
		public String description;
		public String location;
		public String note;
		/**
		 * A value of 1 marks an all-day plan, and any other value means a timed plan.
		 */
		public int isallday;
		/**
		 * Both times are in yyyy-MM-dd HH:mm:ss form, as parsed by toCalendar.
		 */
		public String starttime;
		public String endtime;
		public int planUserId;

		public CalendarPlanInfoImpl info_local;
		public CalendarPlanInfo info_remote;

		public long daily_id;
		public String uname;
		public String daily_content;
		public int daily_userid;
		/**
		 * Stored as text and parsed as an int when the row is filled.
		 */
		public String daily_comment_count;
		public String daily_comment_userame;
		public DailyInfoImpl daily_data_local;
		public DailyInfo daily_data_remote;
		/**
		 * Starts as an empty list, so the size checks in fillView work without a null test.
		 */
		public List<Attachment> attachments = new ArrayList<Attachment>();
		
		public String createTime;
		/**
		 * Used both as the shown title and as a marker: a leading instruction-marker prefix or
		 * reward-record prefix changes colours, ownership checks and menu items.
		 */
		public String daily_type;
		
		/**
		 * 0 marks a log row and 1 a plan row; this value is also the view type unless type is -2.
		 */
		public int dailyPlanType;
		public int type;
		public int commentUserId;
		
		/**
		 * A value of 0 offers the collect menu item; any other value offers the uncollect item
		 * instead.
		 */
		public int iscollect;
		public String atts;
		public String subordinatename;
		public String subordinate;
		public String attids;
	}

	/**
	 * The upload, failure and voice callbacks have empty bodies, so attachment progress and
	 * playback events leave these rows unchanged.
	 */
	@Override
	public void updatePercentView(int itemInfoPosition, int itemInfoId,
			int viewIndex, String percent, UIReplyItemContentView.ViewType viewType) {

	}

	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId,
			int viewIndex, List<Attachment> attachments, UIReplyItemContentView.ViewType viewType) {

	}

	@Override
	public void playVoice(int itemInfoPosition, int itemInfoId, int viewIndex,
			Attachment att, UIReplyItemContentView.ViewType viewType) {

	}
}
