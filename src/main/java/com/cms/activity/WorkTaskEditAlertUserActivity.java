/*
 * Edits which users get a reminder for one task and their latest reply time, then sends the change
 * to the server over XMPP. onCreate reads the task alert record and excluded user ids from the
 * intent and starts LoadTaskAlertUser, which reads the current alert users from the local
 * database. Views, listeners and the reply time are set up only after that load finishes, so the
 * view fields stay null until then. The alertUsers list is shared: the loader fills it, the user
 * picker replaces its contents, getUserIds splits it, and the save task refills it from the
 * database after a successful SET. setActivityResult reports its size to the caller on back, on
 * the header's back button and after a save.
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
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskAlertUserPacket;
import com.cms.xmpp.packet.model.TaskAlertUsersInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class WorkTaskEditAlertUserActivity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener {
	public static final String MOS_PARAMS_SELF_USERID = "MOS_PARAMS_SELF_USERID";
	public static final String MOS_PARAMS_WORKTASK_TASKINFO = "MOS_PARAMS_WORKTASK_TASKINFO";
	private UIHeaderBarView mHeader;
	private Context mContext;
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	/**
	 * Kept so onPause can cancel the load when the screen closes.
	 */
	private LoadTaskAlertUser loadTaskAlertUser;
	/**
	 * The loader's doInBackground reassigns this field with the provider's list, so the empty list
	 * made in onCreate is only a placeholder until then.
	 */
	private List<TaskAlertUserInfoImpl> alertUsers;
	private LinearLayout bottom_lll;
	private TextView submit_btn;
	private EditText reply_time_et;
	private TextView alert_users_tv;
	private ImageView add_user_iv;
	
	private ImageView ivPen;
	private TextView tvPeopleNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_users_add);
		mContext = this;
		this.fmanger = getSupportFragmentManager();
		Intent intent = this.getIntent();
		// Supplies the task id and the original reply date; both are used for the load query and
		// again in the save request.
		alertUserInfoImpl = (TaskAlertUserInfoImpl)intent.getSerializableExtra("alertUserInfoImpl");
		exceptUserIds = intent.getStringExtra("exceptUserIds");
		this.alertUsers = new ArrayList<TaskAlertUserInfoImpl>();
		loadTaskAlertUser = new LoadTaskAlertUser();
		// The UI is built in the task's onPostExecute, not here, so no view field may be touched
		// before the load completes.
		loadTaskAlertUser
				.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
	
	/**
	 * The ContentFragment gets an empty argument bundle and later supplies the text and uploaded
	 * attachments read on submit.
	 */
	private void initViews() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		bottom_lll = (LinearLayout) findViewById(R.id.bottom_lll);
		submit_btn = (TextView) findViewById(R.id.submit_btn);
		reply_time_et = (EditText) findViewById(R.id.reply_time_et);
		alert_users_tv = (TextView) findViewById(R.id.alert_users_tv);
		add_user_iv = (ImageView) findViewById(R.id.add_user_iv);
		ivPen = (ImageView) findViewById(R.id.ivPen);
		tvPeopleNum=(TextView) findViewById(R.id.tvPeopleNum);
		// ContentFragment
		Bundle b = new Bundle();
		contentFrg = new ContentFragment();
		contentFrg.setArguments(b);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}
	

	/**
	 * The parsed Calendar is stored as the tag of reply_time_et, and that tag, not the text, is
	 * what submit reads. If parsing fails the tag stays null and submit asks for a time.
	 */
	private void intViewValues() {
		this.setTextViewDisplayInfos();
		Calendar cal = Calendar.getInstance();
		try {
			Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			Date d = sf.parse(alertUserInfoImpl.getReplyDate());
			cal.setTime(d);
			reply_time_et.setTag(cal);
			reply_time_et.setText(hourAdapter.getDateTime(cal));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

					@Override
					public void onButtonPrevClick(View view) {
						// 将输入法隐藏
						View focusView = getCurrentFocus();
						if(focusView!=null){
						    InputMethodManager im 
								=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.SHOW_IMPLICIT); 
						}
						// Set before finish so the caller gets the current user count.
						setActivityResult();
						finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}

					@Override
					public void onButtonNextClick(android.view.View view) {
					}
					@Override
					public void onButtonLastClick(View view) {
						
					}
				});
		
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null tag means no reply time was ever loaded or picked.
				Calendar cDate = (Calendar)reply_time_et.getTag();
				if(cDate == null){
					Toast.makeText(mContext, "请填写最晚回复时间", Toast.LENGTH_SHORT).show();
					return;
				}
				String replyDate = sf.format(cDate.getTime());
				ArrayList<TaskAlertUserInfoImpl> updateUsers = new ArrayList<TaskAlertUserInfoImpl>();
				ArrayList<TaskAlertUserInfoImpl> newUsers = new ArrayList<TaskAlertUserInfoImpl>();
				// updateUsers and newUsers are filled in place by getUserIds as well as the
				// returned id string.
				String uids = getUserIds(updateUsers, newUsers, replyDate);
				
				// getUserIds falls back to every user id, so this is empty only when alertUsers
				// itself is empty.
				if(Util.isNullOrEmpty(uids)){
					Toast.makeText(mContext, "请修改被提醒对象!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				List<Attachment> uploadAtts = contentFrg.getUploadSuccessAttachments();
				ArrayList<String> upFilepath = new ArrayList<String>();
				for(Attachment rec : uploadAtts){
					upFilepath.add(rec.localPath);
				}
				// Local paths of uploaded attachments, handed to the save task for copying to the
				// download path.
				String[] paths = upFilepath.toArray(new String[upFilepath.size()]);
				// The serial executor runs saves one at a time.
				new SaveTaskAlertUsers(replyDate, content, attIds, paths, uids, updateUsers)
						.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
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
	
	@Override
	protected void onPause() {
		// Cancels only when the activity is really finishing, not on an ordinary pause.
		if (isFinishing() && loadTaskAlertUser != null)
			loadTaskAlertUser.cancel(true);
		super.onPause();
	}
	
	/**
	 * Passes the excluded ids and the current selection, as a comma list, to the picker; the
	 * result returns through onActivityResult.
	 */
	private void toSelectedUsersActivity() {
		Intent intent = new Intent(this, SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
		intent.putExtra("ARGUMENTS_USER_IDS", getUnSubmitUserIds());
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
		startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	/**
	 * Users with no reply date are the ones added through the picker; users loaded from the
	 * database carry one. Example: ids 5 (no reply date) and 7 (has one) give "5". If no user is
	 * new, the result falls back to all ids, e.g. "5,7", so an unchanged list still saves with the
	 * new reply time.
	 */
	private String getUserIds(ArrayList<TaskAlertUserInfoImpl> updateUsers, ArrayList<TaskAlertUserInfoImpl> newUsers,
			String replyDate) {
		ArrayList<TaskAlertUserInfoImpl> oldUsers = new ArrayList<TaskAlertUserInfoImpl>();
		StringBuffer sb = new StringBuffer();
		for(TaskAlertUserInfoImpl u : alertUsers){
			if(u.getReplyDate() == null){
				newUsers.add(u);
				sb.append(u.getUserId()).append(",");
			} else{
				oldUsers.add(u);
			}
 		}
		
		// A new user goes into updateUsers only when an old entry has the same id and exactly the
		// same reply date string.
		for(TaskAlertUserInfoImpl nu : newUsers){
			if(isExsitInOldUsers(oldUsers, nu.getUserId(), replyDate)){
				updateUsers.add(nu);
			}
		}
		
		String ret = "";
		if(sb.length()>0)
			ret = sb.substring(0, sb.length() -1);
		if(Util.isNullOrEmpty(ret)){
			for(TaskAlertUserInfoImpl u : alertUsers){
				sb.append(u.getUserId()).append(",");
			}
			if(sb.length()>0)
				ret = sb.substring(0, sb.length() -1);
		}
		return ret;
	}
	
	
	/**
	 * Shows the first user's name, plus a "等N人" count when there are two or more. It also shows
	 * the pen icon's container when there are users and the add icon's container when there are
	 * none.
	 */
	private void setTextViewDisplayInfos() {
		String userTip = "";
		if(alertUsers!=null && alertUsers.size() > 0){
			String firstUserName = alertUsers.get(0).getUserName();
			userTip = firstUserName;
			if(alertUsers.size() > 1){
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等"+alertUsers.size()+"人");
			}else{
				tvPeopleNum.setVisibility(View.GONE);
			}
		}else{
			tvPeopleNum.setVisibility(View.GONE);
		}
		alert_users_tv.setText(userTip);
		alert_users_tv.setVisibility(View.VISIBLE);
		if(alertUsers != null && alertUsers.size() > 0 && add_user_iv != null){
			((View) ivPen.getParent()).setVisibility(View.VISIBLE);
			((View) add_user_iv.getParent()).setVisibility(View.GONE);
		} else{
			((View) ivPen.getParent()).setVisibility(View.GONE);
			((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
			if(add_user_iv != null)
				add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
		}
	}	

	/**
	 * Old users always have a non-null reply date, because getUserIds puts only those here, so
	 * equals cannot be called on null.
	 */
	private boolean isExsitInOldUsers(ArrayList<TaskAlertUserInfoImpl> oldUsers, int userId, String replyDate) {
		for(TaskAlertUserInfoImpl ou : oldUsers)
			if(ou.getUserId() == userId && ou.getReplyDate().equals(replyDate))
				return true;
		return false;
	}
	
	class LoadTaskAlertUser extends
			AsyncTask<String, Void, List<TaskAlertUserInfoImpl>> {

		@Override
		protected List<TaskAlertUserInfoImpl> doInBackground(String... params) {
			ITaskAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(ITaskAlertUserProvider.class);
			// Loads only the alerts that share the original reply date, so one reminder batch is
			// edited.
			alertUsers = alertProvider.getTaskAlertUsersAndUserName(alertUserInfoImpl.getTaskId(), alertUserInfoImpl.getReplyDate());
			
			
			return alertUsers;
		}
		@Override
		protected void onPostExecute(List<TaskAlertUserInfoImpl> result) {
			// initViews must run first, since initEvent and intViewValues use the view fields it
			// assigns.
			initViews();
			initEvent();
			intViewValues();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends a SET with the edited batch, then on success sends a GET for the task and returns the
	 * task's alert users read back from the database. A null result means it was not connected,
	 * timed out or got an error.
	 */
	class SaveTaskAlertUsers extends AsyncTask<String, Void, List<TaskAlertUserInfoImpl>> {

		private final String replyDate;
		private final String userIds;
		private final String content;
		private String attIds;
		private PacketCollector collector;
		private String errorMsg;
		private CProgressDialog dialog;
		private String[] sourcePaths;

		public SaveTaskAlertUsers(String replyDate, String content, String attIds, 
				String sourcePaths[], String userIds, ArrayList<TaskAlertUserInfoImpl> updateUsers) {
			this.content = content;
			this.replyDate = replyDate;
			this.userIds = userIds;
			this.attIds = attIds;
			this.sourcePaths = sourcePaths;
		}
		
		@Override
		protected void onPreExecute() {
			// collector is still null here; it is created only in doInBackground.
			dialog = new CProgressDialog(WorkTaskEditAlertUserActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<TaskAlertUserInfoImpl> result) {
			dialog.dismiss();
			if(result != null){
				Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
				// Refilled before setActivityResult so the reported count matches the saved state.
				alertUsers.clear();
				alertUsers.addAll(result);
				setActivityResult();
				Handler handler = new Handler();
				// Finishing waits 1200 ms while the success toast is on screen.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1200L);
			} else
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
		
		@Override
		protected List<TaskAlertUserInfoImpl> doInBackground(String... params) {
			List<TaskAlertUserInfoImpl> list = null;
			XmppManager xmpp = XmppManager.getInstance();
			// Connection setup runs before the connected and authenticated check below.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				TaskAlertUserPacket alertUserPacket = new TaskAlertUserPacket();
				alertUserPacket.setType(IQ.IqType.SET);
				// The collector is registered before sending, filtered on the packet ID, so the
				// reply cannot arrive unseen.
				collector = connection.createPacketCollector(new PacketIDFilter(alertUserPacket.getPacketID()));
				//初始化数据
				TaskAlertUsersInfo alertUserInfo = new TaskAlertUsersInfo();
				alertUserInfo.setContent(content == null ? "" : content);
				alertUserInfo.setReplyDate(replyDate);
				alertUserInfo.setIds(userIds);
				alertUserInfo.setTaskId(alertUserInfoImpl.getTaskId());
				alertUserInfo.setAttachmentIds(attIds);
				// The edit flag and the old reply date tell the server which existing batch is
				// being replaced.
				alertUserInfo.setIsedit(1);
				alertUserInfo.setOldreplydate(alertUserInfoImpl.getReplyDate());
				alertUserPacket.addItem(alertUserInfo);
				IQ response = null;
				try {
					connection.sendPacket(alertUserPacket);
					// Waits at most the configured reply timeout; a timeout leaves response null.
					response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if (collector != null)
						collector.cancel();
				}
				if(response!=null && response.getType() != IQ.IqType.ERROR){
					// 加载附件
					LoadAttachments.loadRemoteAtts(collector, connection, attIds, 8);
					LoadAttachments.copyFileToDownloadPathBy(sourcePaths, attIds);
					
					// The same packet object is reused as a GET with a fresh collector. Its reply
					// is not inspected; the result is read from the database afterwards.
					alertUserPacket.setType(IQ.IqType.GET);
					collector = connection.createPacketCollector(
							new PacketIDFilter(alertUserPacket.getPacketID()));
					alertUserInfo.setTaskId(alertUserInfoImpl.getTaskId());
					alertUserPacket.addItem(alertUserInfo);
					try {
						connection.sendPacket(alertUserPacket);
						IQ iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (collector != null) {
							collector.cancel();
							collector = null;
						}
					}
					ITaskAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(ITaskAlertUserProvider.class);
					// This query has no reply date filter, so it returns every alert user of the
					// task.
					list = alertProvider.getTaskAlertUsersAndUserName(alertUserInfoImpl.getTaskId());
				} else if(response != null && response.getType() == IQ.IqType.ERROR){
					errorMsg = response.getError().getMessage();
				}
			}
			return list;
		}
		
	}
	
	/**
	 * A single format is shared for parsing loaded reply dates and formatting the submitted one.
	 * As a field initializer it is ready before onCreate runs.
	 */
	private SimpleDateFormat sf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
	
	
	private void showDatePicker(final View v) {
		Calendar now = Calendar.getInstance();
		// now becomes the current time plus one hour with the minute cleared. Example: at 14:25 it
		// becomes 15:00 plus leftover seconds.
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		Calendar calendar = (Calendar) v.getTag();
		// With no earlier choice, the picker starts at the adapter's default date time.
		if (calendar == null){
			Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
			calendar = Calendar.getInstance();
			calendar.setTime(dtt.calTime.getTime());
		}
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime
				.getInstance("选择最晚回复时间", calendar, null, now,
						new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
							@Override
							public void onSubmitClick(Calendar cal,
									String dateTime) {
								
								SimpleDateFormat sf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
								try {
									// Formatting then parsing drops any precision the format
									// lacks, so the comparison works at its resolution. At 14:25 a
									// pick of 14:00 is refused, while 15:00 passes.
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
								// The tag holds the chosen Calendar that submit reads; the text is
								// for display only.
								tv.setTag(cal);
								tv.setText(dateTime);
							}
						});
		dialog.show(getSupportFragmentManager(), "UISearchTimeView");
	}
	private String exceptUserIds;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK.
		if(resultCode ==(-1) && (requestCode == SelectUserActivity.INTENT_SELECT_USER)){
			ArrayList<PersonInfo> personInfos = data
					.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			//删除到旧的数据
			alertUsers.clear();
			ArrayList<TaskAlertUserInfoImpl> alertUsers = new ArrayList<TaskAlertUserInfoImpl>();
			for (PersonInfo p : personInfos) {
				// New entries get no reply date, which is how getUserIds later counts them as new
				// users.
				TaskAlertUserInfoImpl au = new TaskAlertUserInfoImpl();
				au.setAvater(p.getAvator());
				au.setUserId(p.getUserId());
				au.setSex(p.getSex());
				au.setUserName(p.getUserName());
				au.setTaskId(this.alertUserInfoImpl.getTaskId());
				alertUsers.add(au);
			}
			this.alertUsers.addAll(alertUsers);
			setTextViewDisplayInfos();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onContentChange() {
	}

	private TaskAlertUserInfoImpl alertUserInfoImpl;
	
	/**
	 * Joins ids with commas and no trailing comma: ids 5 and 7 give "5,7", an empty list gives "".
	 */
	private String getUnSubmitUserIds() {
		StringBuilder sb = new StringBuilder();
		int size = alertUsers.size();
		for (int i = 0; i < size; i++) {
			sb.append(alertUsers.get(i).getUserId());
			if (i < size - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	private void setActivityResult() {
		Intent intent = new Intent();
		// userCount is the only extra in the result.
		intent.putExtra("userCount", alertUsers.size());
		setResult(RESULT_OK, intent);
	}
	
	@Override
	public void onBackPressed() {
		// Back also reports the count before closing.
		setActivityResult();
		super.onBackPressed();
	}
}
