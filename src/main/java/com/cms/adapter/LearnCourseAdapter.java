/*
 * Binds course rows and a separate loading row for a course list, and runs sign-up, cancel and
 * delete requests against the server. getView inflates a row and caches its child views in an
 * ItemHolder. fillView then shows either the loading footer or the course details, state label,
 * sign-up button, tip badge and click handlers. A tap opens the detail screen. A long press,
 * allowed only when isIAddCourse is set, leads through a menu and a confirm dialog to
 * DeleteLearnCourse. The sign button leads through a confirm dialog to SignOrNotsignCourseTask.
 * Both tasks send an XMPP IQ SET, wait for the reply with that packet ID, then refresh the list on
 * the UI thread.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.LearnDetailActivity;
import com.cms.activity.LearnEditCourseActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.adapter.RequestStateAdapter.OnLoadingBtnClickListener;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.DialogUtils.DefaultOnDialogListener;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.enums.LearnCourseState;
import com.cms.db.model.enums.LearnCourseType;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.model.LearnCoursesInfo;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IqType;

/**
 * The adapter relies on the inherited mInflater, mContext, getItem and remove, and gives each
 * course row an ItemHolder for binding.
 */
public class LearnCourseAdapter extends BaseAdapter<LearnCourseInfoImpl,LearnCourseAdapter.ItemHolder>
{

	/**
	 * The context is cast to Activity and FragmentActivity when activities are started and dialogs
	 * are shown, so it must be a FragmentActivity.
	 */
	private Context context;
	/**
	 * When true, a long press on a course row opens the delete menu and consumes the event; when
	 * false, the long press is not consumed.
	 */
	private boolean isIAddCourse;

	/**
	 * Called when the text of a loading row is tapped, for example to retry after a failed load;
	 * it may be null, in which case the tap does nothing.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	
	/**
	 * Runs over each course description before it is shown.
	 */
	private TextForTextToImage textContentParser;

	public LearnCourseAdapter(Context context)
	{
		super(context);
		init(context);
		
		textContentParser = new TextForTextToImage(context);
	}

	private void init(Context context)
	{
		this.context = context;
	}

	public boolean isIAddCourse() {
		return isIAddCourse;
	}

	/**
	 * The long-click handlers read the field when the press happens, so changing the flag also
	 * affects rows that are already bound.
	 */
	public void setIAddCourse(boolean isMyAddCourse) {
		this.isIAddCourse = isMyAddCourse;
	}

	public OnLoadingBtnClickListener getLoadingBtnClickListener()
	{
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}
	
	
	
	/**
	 * Returns false because loading rows report themselves as disabled in isEnabled.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only rows whose itemType is not 1 can be selected, so the loading footer does not react
		// like a course row.
		LearnCourseInfoImpl info = getItem(position);
		// item type 1 is the loading row
		return info.itemType != 1;
	}




	@Override
	protected View getView(int position) {
		
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(R.layout.fragment_learncourse_list_item, null);
		holder.photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
		holder.courseState_tv = (Button) view.findViewById(R.id.courseState_tv);
		holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
		holder.people_tv = (TextView)view.findViewById(R.id.people_tv);
		holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
		holder.type_tv = (TextView)view.findViewById(R.id.type_tv);
		holder.description_tv = (TextView)view.findViewById(R.id.description_tv);
		holder.notifies_count_tv = (TextView)view.findViewById(R.id.notifies_count_tv);
		holder.state_display_tv = (TextView)view.findViewById(R.id.state_display_tv);
		
		
		
		holder.rootView = view;
		
		holder.content_container = (ViewGroup)view.findViewById(R.id.content_container);
		
		holder.loading_container = (ViewGroup)view.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView)view.findViewById(R.id.loading_text);
		
		holder.loading_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(loadingBtnClickListener!=null){
					loadingBtnClickListener.onLoadingBtnClick();
				}
				
			}
		});
		
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, final LearnCourseInfoImpl info, final int position) {
		
		// item type 1 is the loading row
		if(info.itemType == 1)
		{
			//设置点击事件
			holder.rootView.setOnClickListener(null);
			// Both listeners are cleared so that a loading row never carries the tap or long-press
			// handler of a course bound earlier.
			holder.rootView.setOnLongClickListener(null);
			
			//设置视图
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			
			// loading state 1: finished, -1: failed
			if(info.loadingState == 1){
				// loadingState 1 hides the whole footer. A value of -1 hides the spinner and
				// leaves only the text, which is tappable. Any other value shows the spinner and
				// the text together.
				holder.loading_container.setVisibility(View.GONE);
			}else if(info.loadingState == -1){
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}else{
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}
		}
		else
		{
			//设置视图
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);
			
			holder.title_tv.setText(info.getCoursename());
			
			// Resets the button and the label before the conditional code below. An online course,
			// or one whose state is unknown, ends up with both widgets hidden.
			holder.courseState_tv.setText(null);
			holder.courseState_tv.setEnabled(true);
			holder.state_display_tv.setText(null);
			holder.courseState_tv.setBackgroundDrawable(null);
			holder.state_display_tv.setVisibility(View.GONE);
			holder.courseState_tv.setVisibility(View.GONE);
			
			
			// Only courses that are not online courses get a state label and a sign-up button.
			if(info.getCoursetype()!=LearnCourseType.onlineCourse.getValue()){
				
				// A state code that getState cannot map gives null, and then neither the label nor
				// the button is shown.
				LearnCourseState state = LearnCourseState.getState(info.getState());
					
				if(state!=null){
					holder.state_display_tv.setText(state.getName());
					holder.state_display_tv.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
					holder.state_display_tv.setVisibility(View.VISIBLE);
					
					// Compares the size of the sign-up user list with the course capacity. For
					// example, 20 entries against getNumber 20 marks the course full, and the
					// button is then hidden further down whatever other checks decide.
					boolean isSignUpFull = false;
					if(info.getSignupUserInfos().size()>=info.getNumber()){
						isSignUpFull = true;
					}
						
						
					// While the course is in the sign-up state, the button takes the place of the
					// state label.
					if(info.getState()==LearnCourseState.signUp.getValue())
					{
						
						holder.state_display_tv.setVisibility(View.GONE);
							
						// The value comes from getEtime and is parsed with DATE_FORMAT. If it is
						// empty or fails to parse, stime stays a clone of now, so the now <= stime
						// check below holds.
						String startTime = info.getEtime();
						
						Calendar now = Calendar.getInstance();
						Calendar stime = (Calendar) now.clone();
						if(!Util.isNullOrEmpty(startTime))
						{
							try {
								stime.setTime(Util.DATE_FORMAT.parse(startTime));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						
						
						if(info.isSignCourse() )
						{
							// For a user who is already signed up, the cancel text and background
							// are set here but visibility is not. The button stays hidden unless
							// the time check below makes it visible.
							holder.courseState_tv.setText("取消报名");
							holder.courseState_tv.setBackgroundResource(R.drawable.button_selector);
						}
						else {
							
							// Counts the comma-separated entries in signupusers: "a,b,c" gives 3,
							// "a" gives 1, and null or empty gives 0.
							String users = info.getSignupusers();
							int len = 0;
							if(!TextUtils.isEmpty(users))
							{
								if(users.contains(","))
								{
									len = users.split(",").length;
								}
								else
								{
									len = 1;
								}
									
							}
							
							// While the count is below capacity, the button is a green, enabled
							// sign-up button; otherwise it is a disabled grey "full" button.
							if(len<info.getNumber()){
								holder.courseState_tv.setVisibility(View.VISIBLE);
								holder.courseState_tv.setText("报名");
								holder.courseState_tv.setBackgroundResource(R.drawable.button_selector_green);
							}else
							{
								holder.courseState_tv.setVisibility(View.VISIBLE);
								holder.courseState_tv.setText("报名已满");
								holder.courseState_tv.setEnabled(false);
								holder.courseState_tv.setBackgroundResource(R.color.gray);
								holder.courseState_tv.setTextColor(context.getResources().getColor(R.color.white));
							}
							
							
							
						}
						
						// This runs only while now has not passed stime. The button is hidden when
						// the current minute lies strictly between the parsed start and end times.
						// If either time fails to parse, f stays true and the button is shown.
						if(now.getTimeInMillis() <= stime.getTimeInMillis())
						{
							String sstime = info.getStime();
							String etime = info.getEtime();
							
							Calendar cal = Calendar.getInstance();
							// Seconds and milliseconds are cleared so the comparison is by whole
							// minutes; 10:30:45 counts as 10:30.
							cal.clear(Calendar.SECOND);
							cal.clear(Calendar.MILLISECOND);
							
							boolean f = true;
							
							try {
								Date s = Util.DATE_FORMAT_DATE_TIME.parse(sstime);
								Date e = Util.DATE_FORMAT_DATE_TIME.parse(etime);
								
								if(cal.getTime().getTime()>s.getTime() && cal.getTime().getTime()<e.getTime()){
									f = false;
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							
							
							
							if(f)
								holder.courseState_tv.setVisibility(View.VISIBLE);
							else
								holder.courseState_tv.setVisibility(View.GONE);
							
						}
						
						// A full course hides the button even after the checks above have made it
						// visible.
						if(isSignUpFull){
							holder.courseState_tv.setVisibility(View.GONE);
							
						}
						
						// The white text colour is applied last, so it holds for every sign-up
						// state branch.
						holder.courseState_tv.setTextColor(context.getResources().getColor(R.color.white));
						//报名或取消报名按钮事件
						holder.courseState_tv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// The handler captures this row's info and position, and the
								// dialog decides between signing up and cancelling from info when
								// it is opened.
								signOrNotsignCourse(info, position);
							}
						});
					}	
					else
					{
						// Courses in any state other than sign-up show only the label, in a
						// different colour.
						holder.state_display_tv.setTextColor(context.getResources().getColor(R.color.abc_text_black_color5));
					}
			  }
			  
			}
			
			// The badge starts hidden and appears only when the course has a positive count of new
			// tips.
			holder.notifies_count_tv.setVisibility(View.GONE);
			
			if(info.getNewTipCount()>0)
			{
				holder.notifies_count_tv.setVisibility(View.VISIBLE);
				holder.notifies_count_tv.setText(""+info.getNewTipCount());
			}
			
			holder.people_tv.setText(info.getLectuer());
			LearnCourseType c = null;
			
			if(info.getStime()!=null){
				// Drops the last three characters of the start time, so a value ending in ":00",
				// such as "10:30:00", is shown as "10:30".
				holder.time_tv.setText(info.getStime().substring(0,info.getStime().length()-3));
			}else{
				holder.time_tv.setText("");
			}
			
			// The result is used without a null check, so each course type must map to a known
			// LearnCourseType.
			c = LearnCourseType.getType(info.getCoursetype());
			holder.type_tv.setText(c.getName());
			holder.photo_iv.setImageResource(c.getResId());
			
			holder.description_tv.setText(textContentParser.replace(info.getDescription()));
			
			
			
			
			holder.rootView.setOnLongClickListener( new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					
					boolean b = false;
					
					if(isIAddCourse)
					{
						showDeleteEditMenu(v,info,position);
						b = true;
					}
					
					return b;
				}
			});
			
			//设置点击事件
			holder.rootView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					int tipCount = info.getNewTipCount();
					if(tipCount>0){
						info.setNewTipCount(0);
						notifyDataSetChanged();
					}
					
					
					
					Intent i = new Intent();
					i.setClass(context, LearnDetailActivity.class);
					i.putExtra("position", position);
					i.putExtra("tipCount", tipCount);
					i.putExtra("learnCourseInfo",info);
					context.startActivity(i);
					((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					
				}
			});
			
			
		}

	}

	
	/**
	 * Builds a popup with one item ID for delete. That ID opens the delete confirmation, and any
	 * other clicked ID opens the edit screen for the course.
	 */
	private void showDeleteEditMenu(View v, final LearnCourseInfoImpl info, final int position) {
		
		TaskUserContextMenu contextMenu = new TaskUserContextMenu(mContext,
				R.layout.view_context_task_popuser_menu,
				new Integer[] { R.id.textview_content_menu_delete});
		
		contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(v.getId()==R.id.textview_content_menu_delete){
					
					showDeleteConfirmDialog(info,position);
				}else{
					Intent i = new Intent();
					i.setClass(context, LearnEditCourseActivity.class);
					i.putExtra("learnCourseInfo",info );
					context.startActivity(i);
				}
				
				
			}
		});

		// Adds up getTop from the item's parent to the root view, which gives the container's
		// vertical offset within the window's root.
		View t = (View) v.getParent();
		int containerTop = t.getTop();
		

		while (t != v.getRootView()) {
			t = (View) t.getParent();
			containerTop += t.getTop();
		}

		
		// The menu is placed 10dp above the item. If that falls at or above the container top,
		// arrow direction 1 is used and the menu moves below. For example, with top 0,
		// containerTop 200, 10dp = 30px and height 120, y = 170 becomes 170 + 120 - 30 = 260.
		int y = v.getTop() + containerTop - Util.dp2Pixel(context, 10f);

		// show the menu below the item when there is no room above it
		int arrowDirection = 2;
		if (y <= containerTop) {
			arrowDirection = 1;
			y = y + v.getHeight() - Util.dp2Pixel(context, 10f);
		}

		contextMenu.show(v, y, arrowDirection);
		
	}

	
	/**
	 * Asks for confirmation and, on submit, runs the delete on ThreadUtils.DUAL_THREAD_EXECUTOR.
	 * The task keeps the position captured when the row was bound.
	 */
	private void showDeleteConfirmDialog(final LearnCourseInfoImpl info, final int position )
	{
		
		DialogTitleWithContent dia = DialogTitleWithContent.getInstance("提示", "要删除《"+info.getCoursename()+"》吗？" ,
				new OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						
						
						
						DeleteLearnCourse deleteLearnCourse = new  DeleteLearnCourse(info, position);
						deleteLearnCourse.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						
					}

				});

		FragmentManager manager = ((FragmentActivity) context)
				.getSupportFragmentManager();

		 dia.show(manager, "DialogFragmentChat");
		
	}
	
	
	private void signOrNotsignCourse(final LearnCourseInfoImpl info, final int position) {
		
		
		DialogTitleWithContent dia = DialogTitleWithContent.getInstance("提示", info.isSignCourse()?"要取消报名吗？":"要报名吗？" ,
				new OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						// The sign type is read when the user submits: a user who is signed up
						// gets 2 (cancel), and any other user gets 1 (sign up).
						SignOrNotsignCourseTask signOrNotsignCourseTask=new SignOrNotsignCourseTask(mContext, info.isSignCourse()?2:1,info,position);
						signOrNotsignCourseTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}

				});

		FragmentManager manager = ((FragmentActivity) context)
				.getSupportFragmentManager();

		dia.show(manager, "DialogFragmentChat");
	}
	
	
	
	

	/**
	 * Sends a delete request for one course. On success it removes that course's row from the
	 * adapter by index.
	 */
	class DeleteLearnCourse extends AsyncTask<String, Void, String > {
		
		private CProgressDialog dialog;
		private PacketCollector collector;
		
		private LearnCourseInfoImpl info;
		private int position;
		
		public DeleteLearnCourse(LearnCourseInfoImpl info, int position) {
			
			this.info = info;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(mContext, "提交中...",
					collector);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

			if(dialog!=null) dialog.dismiss();
			
			// A non-null result means the server sent a reply that was not an error. The row at
			// the captured position is removed and the list is redrawn.
			if (result != null) {
				
				DialogUtils.showTips(((Activity) mContext).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success,
						"删除成功");
					
				remove(position);
				
				notifyDataSetChanged();
				
			} else {
				DialogUtils.showTips(((Activity) mContext).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			}
		}

		
		
		@Override
		protected String doInBackground(String... params) {
			// Prepares the XMPP connection, then acts only if it is both authenticated and
			// connected; otherwise it returns null and the post-execute step shows the failure
			// tip.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				LearnCoursePacket coursePacket = new LearnCoursePacket();
				coursePacket.setType(IqType.SET);
				
				LearnCoursesInfo coursesInfo = new  LearnCoursesInfo();
				
				coursesInfo.setIsdel(1);
				coursesInfo.setCourseid(info.getCourseid());
				
				coursePacket.addItem(coursesInfo);
				
				// The collector is created before sending and filters by this packet's ID, so the
				// reply cannot arrive before anyone is listening for it.
				collector = conn.createPacketCollector(new PacketIDFilter(coursePacket.getPacketID()));
				try {
					conn.sendPacket(coursePacket);
					// Waits up to Smack's packet reply timeout. A timeout gives null, and like an
					// ERROR reply or an exception it leads to a null result.
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					
					if (response != null && response.getType() != IqType.ERROR) {
						return "sucess";
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// The collector is cancelled on every path so it stops gathering packets after
					// this request.
					if(collector!=null){
						collector.cancel();
					}
				}
				
			}
			
			return null;
		}


		
	}

	
	
	/**
	 * Signs up for, or cancels the sign-up to, one course. It changes the course's sign flag only
	 * after the server replies with a non-error IQ.
	 */
	class SignOrNotsignCourseTask extends AsyncTask<String, Void, String> {
		/**
		 * Shadows the adapter's inherited mContext; this task uses the context passed to its
		 * constructor.
		 */
		private Context mContext;
		private int signType; // 1:报名 2 : 取消报名
		private LearnCourseInfoImpl info;
		private int position;

		public SignOrNotsignCourseTask(Context context, int signtype, LearnCourseInfoImpl info, int position) {
			mContext = context;
			this.signType = signtype;
			this.info = info;
			this.position = position;
		}

		private CProgressDialog dialog;
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(mContext, "提交中...",
					collector);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				
				// The background step has already changed info's sign flag, so redrawing updates
				// this row's button text.
				notifyDataSetChanged();
				
				if (signType == 1)
				{	
					DialogUtils.showSingleButtonAlterDialog(mContext, "提示",
							"您已成功报名" + "《" + info.getCoursename() + "》"
									+ "课程，请准时听课。", new DefaultOnDialogListener<Void>() {
								@Override
								public void onDialogSubmit(Void obj) {

								}
							});
				} else {
					DialogUtils.showTips(((Activity) mContext).getWindow()
							.getDecorView(),
							R.drawable.abc_popupwindow_icon_success, "已取消成功");
				}
				
			} else {
				DialogUtils.showTips(((Activity) mContext).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			}
			super.onPostExecute(result);
		}
		
		
		
		
		@Override
		protected String doInBackground(String... params) {

			String result = null;

			// A signType other than 1 or 2 leaves the result null, which shows the failure tip.
			if (signType == 1) {
				result = signInCourse();
			} else if (signType == 2) {
				result = signOutCourse();
			}

			return result;
		}

		/**
		 * Sends a SET with isadd = 1 and issign = 1 for the course ID, and marks the course as
		 * signed only when the reply is not an error.
		 */
		private String signInCourse() {

			String res = null;

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				LearnCoursePacket coursePacket = new LearnCoursePacket();
				coursePacket.setType(IqType.SET);

				LearnCoursesInfo coursesInfo = new LearnCoursesInfo();

				coursesInfo.setIsadd(1);

				coursesInfo.setCourseid(info.getCourseid());

				coursesInfo.setIssign(1);
				coursePacket.addItem(coursesInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(
						coursePacket.getPacketID()));
				try {
					conn.sendPacket(coursePacket);
					IQ response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());

					if (response != null && response.getType() != IqType.ERROR) {
						res = "sucess";
						// The flag is changed on the background thread. The list shows it once
						// onPostExecute calls notifyDataSetChanged.
						info.setSignCourse(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			return res;
		}

		/**
		 * Builds the same request as signInCourse but with isdel = 1 instead of isadd, and clears
		 * the signed flag on success.
		 */
		private String signOutCourse() {
			String res = null;

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				LearnCoursePacket coursePacket = new LearnCoursePacket();
				coursePacket.setType(IqType.SET);

				LearnCoursesInfo coursesInfo = new LearnCoursesInfo();

				coursesInfo.setIsdel(1);

				coursesInfo.setCourseid(info.getCourseid());

				coursesInfo.setIssign(1);
				coursePacket.addItem(coursesInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(
						coursePacket.getPacketID()));
				try {
					conn.sendPacket(coursePacket);
					IQ response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());

					if (response != null && response.getType() != IqType.ERROR) {
						res = "sucess";
						info.setSignCourse(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			return res;
		}
	}

	
	/**
	 * Holds the views of one row. content_container and loading_container are switched so that
	 * each row shows either course content or the loading footer.
	 */
	class ItemHolder 
	{ 
		
		public View rootView;
		
		public TextView type_tv;
		
		public TextView people_tv;
		
		public TextView time_tv;
		 
		public ImageView photo_iv;
		
		public TextView title_tv;
		
		public TextView description_tv;
		
		public TextView notifies_count_tv;

		/**
		 * The sign-up / cancel button. Its text, background, enabled state and visibility are
		 * reset on every bind.
		 */
		public Button courseState_tv;
		
		public TextView state_display_tv;
		
		
		public ViewGroup content_container;
		public ViewGroup loading_container;
		public ProgressBar loading_progressbar;
		public TextView loading_text;
	}
	
}
