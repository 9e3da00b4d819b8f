/*
 * Collects extra users to alert on an existing task, a latest reply time, and optional text and
 * attachments, then submits them to the server over XMPP. People are picked in
 * SelectUserNewActivity and come back through onActivityResult, which merges them into alertUsers
 * as entries with no reply date. The chosen reply time is kept as a Calendar in the tag of
 * reply_time_et. On submit, getUserIds turns the unsubmitted entries into a comma list, and
 * SaveTaskAlertUsers sends it on a serial executor and then reloads the task's alert users from
 * the local database. setActivityResult hands the user count back to the caller from the header
 * back button, the system back key and a successful save.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskAlertUserProvider;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskAlertUserPacket;
import com.cms.xmpp.packet.model.TaskAlertUsersInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Implements the content-change callback of the embedded ContentFragment, which supplies the
 * message text and attachment ids at submit time.
 */
public class WorkTaskAddAlertUserActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	public static final String MOS_PARAMS_WORKTASK_TASKINFO = "MOS_PARAMS_WORKTASK_TASKINFO";
	public static final String MOS_PARAMS_SELF_USERID = "MOS_PARAMS_SELF_USERID";
		
	private UIHeaderBarView mHeader;	
	private Context mContext;
	private FragmentManager fmanger;
	/**
	 * Holds both users already saved for the task (reply date set) and users picked in this screen
	 * but not yet submitted (reply date null). The null reply date is what every filter in this
	 * class uses to tell the two apart.
	 */
	private List<TaskAlertUserInfoImpl> alertUsers;
	private int iUserId;
	private String exceptUserIds; 	// 排除用户集合
	
	private TextView alert_users_tv;
	private EditText reply_time_et;//最晚回执时间控件
	private TextView submit_btn;
	private LinearLayout bottom_lll;
	private ImageView  add_user_iv;
	private ImageView ivPen;
	
	private TextView tvPeopleNum;
	
	
	private ContentFragment contentFrg;
	private TaskInfoImpl mTaskInfoImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_users_add);
		
		mContext = this;
		fmanger = getSupportFragmentManager();
		
		Intent intent = getIntent();
		// The own user id defaults to 0 when the extra is absent.
		iUserId = intent.getIntExtra(MOS_PARAMS_SELF_USERID, 0);
		// Passed through unchanged to the user picker so those users cannot be selected.
		exceptUserIds = intent.getStringExtra("ARGUMENTS_EXCEPT_USER");
		// The task is required later: its id goes into every submitted packet, every new alert
		// entry and the database reload.
		mTaskInfoImpl = (TaskInfoImpl)intent.getSerializableExtra(MOS_PARAMS_WORKTASK_TASKINFO);
		
		alertUsers = new ArrayList<TaskAlertUserInfoImpl>();		
		
		initViews();
		initEvent();
	}
	


	private void initViews() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(getResources().getString(R.string.str_alertuser_addtip));
		
		bottom_lll = (LinearLayout)findViewById(R.id.bottom_lll);
		
		submit_btn = (TextView) findViewById(R.id.submit_btn);
		reply_time_et = (EditText)findViewById(R.id.reply_time_et);
		alert_users_tv = (TextView) findViewById(R.id.alert_users_tv);
		add_user_iv = (ImageView) findViewById(R.id.add_user_iv);
		ivPen = (ImageView) findViewById(R.id.ivPen);
		tvPeopleNum = (TextView)findViewById(R.id.tvPeopleNum);

		// The fragment gets an empty argument bundle and fills the content_fl container, providing
		// the text box and attachment uploads used on submit.
		Bundle b = new Bundle();
		contentFrg = new ContentFragment();
		contentFrg.setArguments(b);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
		
	}
	
	private void initEvent() {
		// 绑定头部菜单栏监听器
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// The keyboard is hidden only when a view holds focus, because the window token
				// comes from that focused view.
				View focusView = getCurrentFocus();
				if(focusView != null){
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
					      InputMethodManager.HIDE_NOT_ALWAYS);  
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);  
				}
				// The result is set before finish so the caller still receives the current user
				// count when leaving through the header.
				setActivityResult();
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
		
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is set only by the date picker's submit callback, so a null tag means no
				// valid reply time has been chosen yet.
				Calendar cDate = (Calendar)reply_time_et.getTag();
				if(cDate == null)
				{
					Toast.makeText(mContext, "请填写最晚回复时间", Toast.LENGTH_SHORT).show();
					return;
				}
				
				SimpleDateFormat sf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
				// The same formatter produces the reply date sent to the server and the string
				// compared against saved users' reply dates in isExsitInOldUsers.
				String replyDate = sf.format(cDate.getTime());
				ArrayList<TaskAlertUserInfoImpl> updateUsers = new ArrayList<TaskAlertUserInfoImpl>();
				ArrayList<TaskAlertUserInfoImpl> newUsers = new ArrayList<TaskAlertUserInfoImpl>();
				// Fills updateUsers and newUsers as side effects and returns only the ids of
				// unsubmitted users; an empty result means nothing new was picked, so submission
				// stops.
				String uids = getUserIds(updateUsers,newUsers,replyDate);
				if(Util.isNullOrEmpty(uids))
				{
					Toast.makeText(mContext, "请追加被提醒对象!", Toast.LENGTH_SHORT).show();
					return;
				}
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				List<Attachment> uploadAtts = contentFrg.getUploadSuccessAttachments();

				// Local paths of successfully uploaded attachments are collected so the background
				// task can copy those files into the download location after the server accepts
				// the request.
				ArrayList<String> filepaths = new ArrayList<String>();
				for (Attachment rec : uploadAtts) {
					filepaths.add(rec.localPath);
				}
				String[] paths = filepaths.toArray(new String[filepaths.size()]);
				SaveTaskAlertUsers saveTask = new SaveTaskAlertUsers(replyDate,content,attIds,paths,uids,updateUsers);
				// The serial executor makes repeated taps queue their saves one after another
				// instead of running them in parallel.
				saveTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}
		});

		reply_time_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});

		
		add_user_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toSelectedUsersActivity();
			}
		});
		
		ivPen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSelectedUsersActivity();
			}
		});
		
	}
	
	/**
	 * Opens the picker preselected with the still-unsubmitted users. The result is handled in
	 * onActivityResult.
	 */
	private void toSelectedUsersActivity() {
		Intent intent = new Intent(this, SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_USER_IDS", getUnSubmitUserIds());
		intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);	
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());	
		intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择提醒对象");
		startActivityForResult(intent,SelectUserNewActivity.INTENT_SELECT_USER);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	
	//拼接待提交的用户ID
	private String getUserIds(ArrayList<TaskAlertUserInfoImpl> updateUsers,ArrayList<TaskAlertUserInfoImpl> newUsers,String replyDate)
	{
		//找到现有用户的ID列表
		ArrayList<TaskAlertUserInfoImpl> oldUsers = new ArrayList<TaskAlertUserInfoImpl>();
		//找到需要修改的用户列表
		StringBuffer sb = new StringBuffer();
		for(TaskAlertUserInfoImpl u : alertUsers)
		{
			if(u.getReplyDate() == null)
			{
				newUsers.add(u);
				sb.append(u.getUserId()).append(",");
			}
			else
			{
				oldUsers.add(u);
			}
		}
		for(TaskAlertUserInfoImpl nu : newUsers)
		{
			if(isExsitInOldUsers(oldUsers,nu.getUserId(),replyDate))
			{
				updateUsers.add(nu);
			}
		}
		// Stays empty when no user lacks a reply date, which the submit handler treats as nothing
		// to send.
		String ret = "";
		if(sb.length() > 0)
		{
			ret = sb.substring(0,sb.length() - 1);
		}
		return ret;
	}
	
	/**
	 * Shows the first user's name, plus a count suffix when there are several; for example, three
	 * users show the first name followed by "等3人". With at least one user, the pen container is
	 * shown and the add-user container is hidden; with none, the reverse applies.
	 */
	private void setTextViewDisplayInfos() {
		String userTip = "";
		if(alertUsers != null && alertUsers.size() > 0){
			userTip = alertUsers.get(0).getUserName();
			if(alertUsers.size() > 1){
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等"+alertUsers.size()+"人");
			}else{
				tvPeopleNum.setVisibility(View.GONE);
			}
		}
		alert_users_tv.setText(userTip);
		alert_users_tv.setVisibility(View.VISIBLE);
		if(alertUsers != null && alertUsers.size() > 0 && add_user_iv != null){
			((View) ivPen.getParent()).setVisibility(View.VISIBLE);
			((View) add_user_iv.getParent()).setVisibility(View.GONE);
		}else {
			((View) ivPen.getParent()).setVisibility(View.GONE);
			((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
			if(add_user_iv != null){
				add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
			}
		}
	}
	
	/**
	 * Linear search comparing user id and the formatted reply date. It stops at the first match,
	 * so duplicates do not change the result.
	 */
	private boolean isExsitInOldUsers(ArrayList<TaskAlertUserInfoImpl> oldUsers, int userId, String replyDate) {
		boolean ret = false;
		for(TaskAlertUserInfoImpl ou : oldUsers)
		{
			// Old users always have a non-null reply date here, because getUserIds puts only dated
			// entries into oldUsers.
			if(ou.getUserId() == userId && ou.getReplyDate().equals(replyDate))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Builds the comma list of preselected ids for the picker from entries with no reply date. The
	 * separator is decided by list position, not by how many ids have been appended.
	 */
	private String getUnSubmitUserIds(){
		StringBuilder sb = new StringBuilder();
		int size = alertUsers.size();
		for (int i = 0 ; i < size;i++){
			TaskAlertUserInfoImpl u = alertUsers.get(i);
			if(u.getReplyDate() == null){
				sb.append(alertUsers.get(i).getUserId());
				if(i < size -1){
					sb.append(",");
				}
			}
		}
		return sb.toString();
	}

	private void showDatePicker(final View v){
		// The earliest allowed time is one hour from now, with its minute field cleared.
		final Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		
		// Reopening the picker starts from the previously chosen time. Otherwise it starts from
		// the default supplied by Adapter00HourTo24Hour.
		Calendar calendar = (Calendar) v.getTag();
		if(calendar == null){
			Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
			calendar = Calendar.getInstance();
			calendar.setTime(dtt.calTime.getTime());
		}
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择最晚回复时间",
				calendar, null,now,new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick(Calendar cal, String dateTime) {
				SimpleDateFormat sf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
				try {
					// Both times are formatted and parsed with the same pattern, so they are
					// compared only at the precision the pattern keeps. A choice earlier than the
					// limit is rejected and the tag stays unchanged.
					Date d0 = sf.parse(sf.format(now.getTime()));
					Date d1 = sf.parse(sf.format(cal.getTime()));
					if(d1.getTime() < d0.getTime()){
						Toast.makeText(mContext, "最晚回复时间不能小于当前时间", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				TextView tv = (TextView) v;
				// The Calendar is stored in the tag for the submit handler; the text shows the
				// dialog's own formatted string.
				tv.setTag(cal);
				tv.setText(dateTime);
			}
		});

		dialog.show(getSupportFragmentManager(), "UISearchTimeView");	
	}
	
	
	/**
	 * Sends the new alert users as an IQ SET, waits for the reply, and then, on success, sends a
	 * GET and reads the task's alert list from the database. A null result means failure.
	 */
	class SaveTaskAlertUsers extends AsyncTask<String, Void, List<TaskAlertUserInfoImpl>>
	{
		private final String replyDate;
		private final String content;
		private final String userIds;
		private String attIds;
		private String[] sourcePaths;
		private CProgressDialog dialog;
		private PacketCollector collector;		
		private String errorMsg;

		public SaveTaskAlertUsers(String replyDate,String content,String attIds,String[] sourcePaths,String userIds, ArrayList<TaskAlertUserInfoImpl> updateUsers)
		{
			this.content = content;
			this.replyDate = replyDate;
			this.userIds = userIds;
			this.attIds = attIds;
			this.sourcePaths = sourcePaths;
		}
		@Override
		protected void onPreExecute() {
			// The progress dialog is created before doInBackground runs, so it receives the
			// collector field's value at that moment.
			dialog = new CProgressDialog(WorkTaskAddAlertUserActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<TaskAlertUserInfoImpl> result) {
			// Success replaces alertUsers with the list read from the database, updates the result
			// intent, and finishes after 1200 ms on a main-thread Handler. Failure shows errorMsg
			// and keeps the screen open.
			dialog.dismiss();
			if(result != null)
			{
				Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
				alertUsers.clear();
				alertUsers.addAll(result);
				setActivityResult();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1200);
			}
			else{
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<TaskAlertUserInfoImpl> doInBackground(String... params) {
			List<TaskAlertUserInfoImpl> list = null;
			XmppManager xmpp = XmppManager.getInstance();
			// The task sends nothing and returns null unless the connection is both connected and
			// authenticated.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if(xmpp.isConnected() && xmpp.isAuthenticated()){
				XMPPConnection connection = xmpp.getConnection();
				TaskAlertUserPacket alertUserPacket = new TaskAlertUserPacket();
				alertUserPacket.setType(IQ.IqType.SET);
				// The collector is bound to this packet's id before sending, so only the reply to
				// this request is picked up.
				collector = connection.createPacketCollector(new PacketIDFilter(
						alertUserPacket.getPacketID()));
				//数据类型应是新增，或是更新那部份
				TaskAlertUsersInfo alertUserInfo = new TaskAlertUsersInfo();
				// The flag is set to 1 for an add request. Null content is sent as an empty
				// string.
				alertUserInfo.setIsAdd(1);
				alertUserInfo.setContent(content == null ? "":content);
				alertUserInfo.setReplyDate(replyDate);
				alertUserInfo.setIds(userIds);
				alertUserInfo.setTaskId(mTaskInfoImpl.getTaskId());
				alertUserInfo.setAttachmentIds(attIds);
				alertUserPacket.addItem(alertUserInfo);
				IQ response = null;
				try {
					connection.sendPacket(alertUserPacket);
					// Waits at most the Smack reply timeout; a timeout or exception leaves
					// response null. The finally block always cancels the collector.
					response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					if(collector != null){
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// Only after the server accepts the SET are remote attachments loaded and the
					// local source files copied under their attachment ids.
					LoadAttachments.loadRemoteAtts(collector, connection, attIds, 8);
					LoadAttachments.copyFileToDownloadPathBy(sourcePaths, attIds);
					
					// The same packet object is reused as a GET with a fresh collector for its id.
					// Its reply is awaited but not read, and the list then comes from the
					// database.
					alertUserPacket.setType(IQ.IqType.GET);
					collector = connection.createPacketCollector(
							new PacketIDFilter(alertUserPacket.getPacketID()));
					alertUserInfo.setTaskId(mTaskInfoImpl.getTaskId());
					alertUserPacket.addItem(alertUserInfo);
					try {
						connection.sendPacket(alertUserPacket);
						IQ iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally{
						if(collector != null){
							collector.cancel();
							collector = null;
						}
					}
					//从DB中取出列表
					ITaskAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(ITaskAlertUserProvider.class);
					// Reads the saved alert users, including names, for this task; this becomes
					// the task's result.
					list = alertProvider.getTaskAlertUsersAndUserName(mTaskInfoImpl.getTaskId());
				}
				else if (response != null
						&& response.getType() == IQ.IqType.ERROR) {
					// Only a server ERROR reply sets errorMsg. A missing reply or lost connection
					// leaves it unset.
					errorMsg = response.getError().getMessage();
				}
			}
			return list;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the user picker's result for this request code when the user confirmed a
		// selection.
		if(resultCode == RESULT_OK && requestCode == SelectUserActivity.INTENT_SELECT_USER){
			ArrayList<PersonInfo> personInfos = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			// A non-empty selection first removes every unsubmitted entry, so the new selection
			// replaces the earlier one while already-saved users are kept.
			if(personInfos != null && personInfos.size() > 0){
				Iterator<TaskAlertUserInfoImpl> it = alertUsers.iterator();
				while(it.hasNext())
				{
					TaskAlertUserInfoImpl u = it.next();
					if(u.getReplyDate() == null)
					{
						it.remove();
					}
				}
			}
			// This local list shadows the field. Entries built from the picked people have no
			// reply date, which marks them as new for getUserIds.
			ArrayList<TaskAlertUserInfoImpl> alertUsers = new ArrayList<TaskAlertUserInfoImpl>();
			for(PersonInfo p : personInfos){
				TaskAlertUserInfoImpl au = new TaskAlertUserInfoImpl();
				au.setAvater(p.getAvator());
				au.setUserId(p.getUserId());
				au.setSex(p.getSex());
				au.setUserName(p.getUserName());
				au.setTaskId(mTaskInfoImpl.getTaskId());
				alertUsers.add(au);
			}
			// Appends to the field, then refreshes the summary text and icons.
			this.alertUsers.addAll(alertUsers);
			setTextViewDisplayInfos();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Reports how many alert users the screen holds as the userCount extra with RESULT_OK.
	 */
	private void setActivityResult(){
		Intent intent = new Intent();
		intent.putExtra("userCount", alertUsers.size());
		setResult(RESULT_OK,intent);
	}
	
	@Override
	public void onBackPressed() {
		setActivityResult();
		super.onBackPressed();
	}

	/**
	 * No reaction to content edits is needed, because the text and attachments are read directly
	 * from the fragment at submit time.
	 */
	@Override
	public void onContentChange() {
	}
}
