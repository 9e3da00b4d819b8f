/*
 * Restarts a task: the launching Intent supplies the task, the title and the initial text, and the
 * screen offers a reply-time picker, a finish-time picker and a ContentFragment for text and
 * attachments. On confirm, the inner WorkTaskRestartTask sends a SET TaskStatePacket with state
 * Restart over XMPP and waits for the reply matching its packet ID. On success it writes each
 * executor user to the local database and broadcasts refresh intents. Chosen times pass from the
 * pickers to submission as Calendar objects kept in each TextView's tag, while the text is only
 * for display.
 */
package com.cms.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.ITaskUserProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskStatePacket;
import com.cms.xmpp.packet.model.TaskStateInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 重启任务
 */
public class WorkTaskDetailRestartTaskActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	/**
	 * The tag of each TextView holds the chosen Calendar; submitTask reads the tags, never the
	 * text.
	 */
	private TextView et_reply_Time,et_finish_Time;//开始时间,结束时间
	private Button cancelBtn;//取消
	private Button okBtn;//确定
	
	private UIHeaderBarView mHeader;
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	private String content;
	private String title;
	private TaskInfoImpl mTaskInfoImpl;
	private TaskStatus taskStatus;
	private TaskUserInfoImpl userInfoImpl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_show_restart_menu_operate);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		// The same object is changed by WorkTaskRestartTask on success and is then broadcast as
		// extra "mTaskInfoImpl".
		mTaskInfoImpl = (TaskInfoImpl) intent.getSerializableExtra("mTaskInfoImpl");
		taskStatus = (TaskStatus) intent.getParcelableExtra("taskStatus");
		userInfoImpl = (TaskUserInfoImpl) intent.getSerializableExtra("userInfoImpl");
		fmanger = this.getSupportFragmentManager();
		initView();
		initEvent();
	}
	private void initView(){
		mHeader=(UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(title);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		
		 et_reply_Time = (TextView) findViewById(R.id.et_reply_Time);
	     et_finish_Time = (TextView) findViewById(R.id.et_finish_Time);
		
		// The reply time starts with the adapter's default, so the tag is set and a submit can go
		// through without opening a picker; the finish time has no tag until one is picked.
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
		
		et_reply_Time.setTag(dtt.calTime);
		et_reply_Time.setText(dtt.strTime);
		
		Bundle args = new Bundle();
		args.putString("content",content);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(args);
		// The fragment must be attached before okBtn is used, since submitTask reads text,
		// attachment IDs and upload state from it.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl,contentFrg);
		ft.commit();
	}
	
	private void initEvent(){
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden only when some view has focus, first with HIDE_NOT_ALWAYS
				// and then with HIDE_IMPLICIT_ONLY, before closing with a slide-out animation.
				View view = getCurrentFocus();
				if (view != null) {  
	                   InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                   im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	                   im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	               }
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel runs the header back button's handler, so both close the screen the same
				// way.
				mHeader.getButtonPrev().performClick();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitTask();
			}
		});
		
		et_reply_Time.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				
				// This gives the picker's lower bound: the current time plus one hour, with the
				// minute field cleared; at 14:37 it becomes 15:00. The default is the adapter's
				// value, and no upper bound is passed.
				Calendar c = Calendar.getInstance();
            	c.add(Calendar.HOUR_OF_DAY, 1);
            	c.clear(Calendar.MINUTE);
				
				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
				
				showDatePicker(v, "回复时间", null, dtt.calTime,c);
				
			}
			
		});
		
	
	
		et_finish_Time.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				
				// The finish picker cannot go earlier than the chosen reply time; if no reply
				// Calendar is stored, it falls back to now plus one hour with minutes cleared.
				Calendar c = (Calendar) et_reply_Time.getTag();
				if (c == null) {
					c = Calendar.getInstance();
					c.add(Calendar.HOUR_OF_DAY, 1);
					c.clear(Calendar.MINUTE);
					
				}
				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
				
				showDatePicker(v, "完成时间", null, dtt.calTime,c);
				
				
				
			}
			
		});
	}
	
	private void submitTask()
	{
		// With no reply Calendar the submit is dropped without any message.
		if(et_reply_Time.getTag() == null)
			 return;
		//判断附件上传状态
		if(contentFrg.hasAttUploading()){
			DialogUtils.showTips(this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有附件正在上传");
			return;
		}
		
		content = contentFrg.getTextContent();
		String attIds = contentFrg.getAllSuccessAttachmentIds();
		
		contentFrg.getUploadSuccessAttachments();
		Calendar scal = (Calendar) et_reply_Time.getTag();
		Calendar ecal = (Calendar) et_finish_Time.getTag();
		// A missing finish time is allowed. Otherwise it must not be earlier than the reply time:
		// reply 15:00 and finish 14:00 shows the error, while equal times pass.
		if (ecal != null && ecal.before(scal)) {
			DialogUtils.showTips(this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "完成时间应大于回复时间");
			return;
		}
		new WorkTaskRestartTask(WorkTaskDetailRestartTaskActivity.this,scal,ecal,mTaskInfoImpl,content,attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		
	}
	@Override
	public void onContentChange() {
		
	}
	/**
	 * Uses the application context so it does not need an Activity. It sends a reply-reload
	 * broadcast, then a task-state refresh with index 1.
	 */
	private static void sendBroadCast(){
		Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
		intent.putExtra("isNeedReloadReply",true);
		BaseApplication.getContext().sendBroadcast(intent);
		Intent statechanged = new Intent("ACTION_REFRESH_TASK_STATE");
		statechanged.putExtra("index", 1);
		BaseApplication.getContext().sendBroadcast(statechanged);
	}
	
	//打开时间选择窗口
	private void showDatePicker(final View v,String dialogTitle, final Calendar max, Calendar def,Calendar min)	{
		// The argument order here is title, default, max, min, which differs from this method's
		// own parameter order.
		final DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance(dialogTitle, def, max,min, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {	
			@Override
			public void onSubmitClick(Calendar cal, String dateTime) {
				v.setTag(cal);
				((TextView)v).setText(dateTime);
			}
		});
		dialog.show(getSupportFragmentManager(), "UISearchTimeView");
	}
	/**
	 * 提交任务
	 */
	public class WorkTaskRestartTask extends BaseAsyncTask<Void, Void, Integer>
	{
		private Context context;
		private final Calendar mCompleteTime;
		private final Calendar mReplyTime;
		private TaskInfoImpl mTaskInfoImpl;
		/**
		 * Formats both times for the packet; it is used only in doInBackground.
		 */
		private final SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		private String content;
		private String attids;
		public WorkTaskRestartTask(Context context, Calendar replyTime, Calendar completeTime, TaskInfoImpl mTaskInfoImpl,String content,String attids)
		{
			super(context,mTaskInfoImpl);
			this.context = context;
			this.mCompleteTime = completeTime;
			this.mReplyTime = replyTime;
			this.mTaskInfoImpl = mTaskInfoImpl;
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == -1 || result == 7){
				try {
					// The context is cast to Activity to reach its decor view; a failure there is
					// only printed.
					DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "提交失败");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			if (result == 0) { 
			    try {
					DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "未连接到CMS服务器");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			if (result == 1) {
			    try {
					DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "提交成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Other screens holding this task receive the updated object, including the new
				// executor dates and state.
				Intent intent = new Intent("ACTION_REFRESH_TASK_BASE_INFO");
				intent.putExtra("mTaskInfoImpl", mTaskInfoImpl);
				context.sendBroadcast(intent);
				sendBroadCast();
				// onPostExecute runs on the main thread, so this Handler posts there and finish
				// runs 1000 ms later, after the success tip has appeared.
				new Handler().postDelayed(new Runnable(){   
		            public void run() {   
		            	finish();
		            }   
		         }, 1000);
				return;
			}

		}
		
		
		@Override
		protected Integer doInBackground(Void... params) {
			// 7 stays the result when the server answers without RESULT.
			int state = 7;
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			// The preparation call runs before the connection and authentication checks, and both
			// checks must pass or the result is 0.
			xmppManager.xmppPreExecute(xp);
			if (xmppManager.isConnected()&& xmppManager.isAuthenticated()) {
				TaskStateInfo item = new TaskStateInfo();
				item.setTaskId(mTaskInfoImpl.getTaskId());
				item.setState(TaskStatus.Restart.toInteger());
					if (mReplyTime != null) {
						// Both times are optional. A null Calendar leaves its date field unset in
						// the packet, and that unset value is later copied to users.
						item.setDateTime1(format.format(mReplyTime.getTime()));
						
					}
					item.setContent(content);
					
					item.setAttachmentids(attids);
					
					if (mCompleteTime != null)
						item.setDateTime2(format.format(mCompleteTime.getTime()));

					PacketCollector collector = null;
					
					XMPPConnection connection = xmppManager.getConnection();
					TaskStatePacket taskStatePacket = new TaskStatePacket();
					taskStatePacket.setType(IQ.IqType.SET);
					taskStatePacket.addItem(item);
					
					try {
						// The collector filters on this packet's ID and is created before sending,
						// so a quick reply is not lost. nextResult returns null after the reply
						// timeout, which gives 7.
						collector = connection.createPacketCollector(new PacketIDFilter(taskStatePacket.getPacketID()));
						connection.sendPacket(taskStatePacket);
						IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
						if (response != null && response.getType() == IQ.IqType.RESULT) {
							// Only Executor users are updated, each with the sent dates and the
							// Restart state, and each is saved. If there are no executors, the
							// task's own state is not set locally, yet the result is still 1.
							for (TaskUserInfoImpl user : this.mTaskInfoImpl.getUsers(TaskUserRole.Executor)) {
								user.setReplyDate(item.getDateTime1());
								user.setFinishDate(item.getDateTime2());
								user.setTaskState(TaskStatus.Restart.toInteger());

								ITaskUserProvider taskUserProvider = DBHelper.getInstance().getProvider(ITaskUserProvider.class);
								taskUserProvider.updateTaskUser(user);

								mTaskInfoImpl.setState(item.getState());
							}
							state = 1;
						} else {
							state = 7;
						}
					} catch (Exception e) {
						// Any exception in the send, the wait, the cast or the database update
						// gives -1.
						state = -1;
					}
					finally {
						// The collector is cancelled on every path so it stops collecting packets.
						if (collector != null) {
							collector.cancel();
						}
					}
				}else {
					state = 0; // 未连接到服务器
				}
				return state;
		}
	}
	
	/**
	 * Shows a non-cancelable "submitting" dialog in onPreExecute and dismisses it in
	 * onPostExecute, so subclasses must call super.onPostExecute. The current XMPP user ID is
	 * captured when the task is constructed.
	 */
	public abstract static class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
	{	 
		private ProgressDialog mProgress;
		private TaskInfoImpl mTaskInfoImpl;
		private int iSelfUserId;
		private Context context;
		
		public BaseAsyncTask(Context context,TaskInfoImpl taskInfoImpl) {
			this.context = context;
			this.mTaskInfoImpl = taskInfoImpl;
			this.iSelfUserId = XmppManager.getInstance().getUserId();
		}
		
		 @Override 
	     protected void onPreExecute() { 
			 super.onPreExecute();
			mProgress = new ProgressDialog(context);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setCancelable(false);
			mProgress.setMessage("正在提交...");
			mProgress.show();
	     }
		 
		@Override
		 protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			mProgress.dismiss();
		 }
		 
		/**
		 * Sets the task state, then picks whose rows to save. If the current user is the first
		 * Author, every executor gets the state; otherwise, if the current user is an executor,
		 * only that row is updated; otherwise no row is saved. get(0) throws on a task with no
		 * Author.
		 */
		protected void updateTaskStatus(TaskStatus mStatus)
		{
			mTaskInfoImpl.setState(mStatus.toInteger());
			//判断当前用户是否为创建者
			TaskUserInfoImpl author = mTaskInfoImpl.getUsers(TaskUserRole.Author).get(0);
			if(author.getUserId() != iSelfUserId)
				author = null;
			
			//判断当前用户是否为执行者
			TaskUserInfoImpl executor = null;
			for (TaskUserInfoImpl u : mTaskInfoImpl.getUsers(TaskUserRole.Executor)) {
					if(u.getUserId() == iSelfUserId){
						executor = u;
						break;
					}
			}
			
			if(author != null)
			{
				for (TaskUserInfoImpl user : mTaskInfoImpl.getUsers(TaskUserRole.Executor)) {
					user.setTaskState(mStatus.toInteger());
					ITaskUserProvider taskUserProvider = DBHelper.getInstance().getProvider(ITaskUserProvider.class);
					taskUserProvider.updateTaskUser(user);
				}
			}else if(executor!=null && executor.getUserId() == iSelfUserId){
				executor.setTaskState(mStatus.toInteger());
				ITaskUserProvider taskUserProvider = DBHelper.getInstance().getProvider(ITaskUserProvider.class);
				taskUserProvider.updateTaskUser(executor);
			}
		}
	}
}
