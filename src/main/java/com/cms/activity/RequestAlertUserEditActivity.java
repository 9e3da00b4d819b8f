/*
 * Lets the user change the latest reply time, the alerted users and the content and attachments of
 * an alert on a request, then saves that edit to the server. onCreate reads the record being
 * edited from the intent and loads its current alerted users from the local database on a
 * background task. Views, listeners and initial values are set up only when that load finishes.
 * The chosen reply time is kept as a Calendar tag on the time field, and the alertUsers list is
 * shared by the picker result, the display refresh, the submit path and the result handed back to
 * the caller.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IRequestAlertUserProvider;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestAlertUserPacket;
import com.cms.xmpp.packet.model.RequestAlertUsersInfo;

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

/**
 * 事件回复时间编辑页面
 * 
 */
public class RequestAlertUserEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	/**
	 * 传入的请求参数
	 */
	public static final String ASK_PARAM_INTEN_NAME = "ASK_PARAM_INTEN_NAME";
	/**
	 * 导航条
	 */
	private UIHeaderBarView mHeader;
	/**
	 * 回复时间
	 */
	private EditText reply_time_et;
	/**
	 * 提交按钮
	 */
	private TextView submit_btn;
	/**
	 * 附件内容
	 */
	private ContentFragment contentFrg;

	private FragmentManager fmanger;

	private Context mContext;

	private ImageView add_user_iv;
	private TextView alert_users_tv;

	/**
	 * 已选择的用户
	 */
	private List<RequestAlertUserInfoImpl> alertUsers;

	/**
	 * One format instance is used both to parse the record's stored reply date and to format the
	 * chosen time before it is sent, so both sides use the same text form.
	 */
	private SimpleDateFormat sf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

	private ImageView ivPen;

	private TextView tvPeopleNum;

	/**
	 * The record being edited, taken from the "alertUserInfoImpl" intent extra; it supplies the
	 * request id and the original reply date for loading, saving and reloading.
	 */
	private RequestAlertUserInfoImpl alertUserInfoImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alert_users_add);
		mContext = this;

		fmanger = getSupportFragmentManager();
		// Must be read before the load task starts, because doInBackground queries by this
		// record's request id and reply date.
		alertUserInfoImpl = (RequestAlertUserInfoImpl) getIntent().getSerializableExtra("alertUserInfoImpl");
		// Starts as an empty list so that setActivityResult can report a count of zero if the user
		// leaves before the load replaces it.
		alertUsers = new ArrayList<RequestAlertUserInfoImpl>();
		loadRequestAlertUser = new LoadRequestAlertUser();
		// initViews, initEvent and initViewValues run in this task's onPostExecute, so no view
		// field is set and no listener exists until the database query returns.
		loadRequestAlertUser.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	/**
	 * 初始化视图控件
	 */
	private void initViews() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		submit_btn = (TextView) findViewById(R.id.submit_btn);
		reply_time_et = (EditText) findViewById(R.id.reply_time_et);
		Bundle args = new Bundle();
		contentFrg = new ContentFragment();
		contentFrg.setArguments(args);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
		alert_users_tv = (TextView) findViewById(R.id.alert_users_tv);
		add_user_iv = (ImageView) findViewById(R.id.add_user_iv);
		ivPen = (ImageView) findViewById(R.id.ivPen);
		tvPeopleNum = (TextView) findViewById(R.id.tvPeopleNum);

	}

	/**
	 * Shows the loaded users, then puts the stored reply date into the time field both as text and
	 * as a Calendar tag.
	 */
	private void initViewValues() {
		setTextViewDisplayInfos();
		Calendar cal = Calendar.getInstance();
		try {
			Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			Date d = sf.parse(alertUserInfoImpl.getReplyDate());
			cal.setTime(d);
			// The tag, not the text, is what submit and the date picker read. If parsing fails,
			// the tag stays null and submit asks the user to fill in the time.
			reply_time_et.setTag(cal);
			reply_time_et.setText(hourAdapter.getDateTime(cal));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {

				// Both hide calls are made only when some view has focus, since they need that
				// view's window token.
				View focusView = getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				// The result is set before finish so the caller receives the current user count
				// even when nothing was saved.
				setActivityResult();
				finish();
				RequestAlertUserEditActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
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
				// A null tag means no time was ever set, either because parsing failed or because
				// the picker was never confirmed.
				Calendar cDate = (Calendar) reply_time_et.getTag();
				if (cDate == null) {
					Toast.makeText(mContext, "请填写最晚回复时间", Toast.LENGTH_SHORT).show();
					return;
				}
				String replyDate = sf.format(cDate.getTime());

				// 判断是否有对象被更改，如果有则把把更改人员列表
				ArrayList<RequestAlertUserInfoImpl> updateUsers = new ArrayList<RequestAlertUserInfoImpl>();
				ArrayList<RequestAlertUserInfoImpl> newUsers = new ArrayList<RequestAlertUserInfoImpl>();
				// getUserIds also fills updateUsers and newUsers. It returns an empty string only
				// when alertUsers is empty, so this toast fires only when there are no users.
				String uids = getUserIds(updateUsers, newUsers, replyDate);
				if (Util.isNullOrEmpty(uids)) {
					Toast.makeText(mContext, "请修改被提醒对象!", Toast.LENGTH_SHORT).show();
					return;
				}

				// 任务内容和附件
				String content = contentFrg.getTextContent();
				// Only attachments that finished uploading are included, both as server ids and as
				// local paths. The paths are later copied into the download directory after a
				// successful save.
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				List<com.cms.attachment.Attachment> uploadAtts = contentFrg.getUploadSuccessAttachments();
				ArrayList<String> upFilepath = new ArrayList<String>();
				for (com.cms.attachment.Attachment rec : uploadAtts) {
					upFilepath.add(rec.localPath);
				}
				String[] paths = upFilepath.toArray(new String[upFilepath.size()]);
				SaveTaskAlertUsers saveTaskAlertUsers = new SaveTaskAlertUsers(replyDate, content, attIds, paths, uids, updateUsers);
				saveTaskAlertUsers.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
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
		// The load is cancelled only when the screen is really closing. A cancelled AsyncTask
		// skips onPostExecute, so the views are never set up in that case.
		if (isFinishing() && loadRequestAlertUser != null) {
			loadRequestAlertUser.cancel(true);
		}
		super.onPause();
	}

	/**
	 * 跳转到用户选择界面
	 */
	private void toSelectedUsersActivity() {
		Intent intent = new Intent(RequestAlertUserEditActivity.this, SelectUserActivity.class);
		// 把已选择的用户ID传到待选则人员列表界面
		intent.putExtra("ARGUMENTS_USER_IDS", getUnSubmitUserIds());
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Child.toInteger());
		startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
		// 切入切出动画
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	/**
	 * Kept as a field so onPause can cancel the load.
	 */
	private LoadRequestAlertUser loadRequestAlertUser;

	/**
	 * 加载事件提醒对象对象
	 * 
	 */
	class LoadRequestAlertUser extends AsyncTask<String, Void, List<RequestAlertUserInfoImpl>> {

		@Override
		protected void onPostExecute(List<RequestAlertUserInfoImpl> result) {
			// 初始化视图
			initViews();
			// 初始化事件
			initEvent();
			initViewValues();
			super.onPostExecute(result);
		}

		@Override
		protected List<RequestAlertUserInfoImpl> doInBackground(String... params) {
			// 请求当前事件回复对象列表
			IRequestAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(IRequestAlertUserProvider.class);
			// The field is reassigned here on the background thread; the UI reads it only after
			// onPostExecute.
			alertUsers = alertProvider.getRequestAlertUsersAndUserName(alertUserInfoImpl.getRequestId(), alertUserInfoImpl.getReplyDate());
			return alertUsers;
		}
	}

	/**
	 * 获取已选择且尚未提交的被提醒对象的编号列表 以英文逗号相隔
	 * 
	 * @return ${userId1,userId2,...}
	 */
	private String getUserIds(ArrayList<RequestAlertUserInfoImpl> updateUsers, ArrayList<RequestAlertUserInfoImpl> newUsers, String replyDate) {
		// Users that carry a reply date are treated as old and users without one as new. Only the
		// new users' ids go into the first result. Example: ids 3 and 5 with no date and 7 with a
		// date give newUsers 3 and 5, and a return value of "3,5".
		ArrayList<RequestAlertUserInfoImpl> oldUsers = new ArrayList<RequestAlertUserInfoImpl>();
		StringBuffer sb = new StringBuffer();
		// 重新进行分组(新用户和老用户)
		for (RequestAlertUserInfoImpl u : alertUsers) {
			if (u.getReplyDate() == null) {
				newUsers.add(u);
				sb.append(u.getUserId()).append(",");
			} else {
				oldUsers.add(u);
			}
		}

		// A new entry whose id matches an old entry with the same reply date is also added to
		// updateUsers; its id is in the list once.
		for (RequestAlertUserInfoImpl nu : newUsers) {
			if (isExsitInOldUsers(oldUsers, nu.getUserId(), replyDate)) {
				updateUsers.add(nu);
			}
		}
		
		String ret="";
		if (sb.length() > 0) {
			// Removes the trailing comma left by the loop.
			ret = sb.substring(0, sb.length() - 1);
		}
		
		// If there are no new users, sb is still empty at this point, so the list becomes every
		// user's id. For example, only old users 7 and 9 give "7,9".
		if (Util.isNullOrEmpty(ret)){
			for (RequestAlertUserInfoImpl u : alertUsers) {
				sb.append(u.getUserId()).append(",");
			}
			if (sb.length() > 0) {
				ret = sb.substring(0, sb.length() - 1);
			}
		}
		
		return ret;
	}

	/**
	 * 显示日期选择控件
	 */
	private void showDatePicker(final View v) {
		// The earliest allowed time is one hour from now with the minute field cleared. For
		// example, at 14:20 it becomes 15:00, and any choice before 15:00 is refused.
		final Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		Calendar calendar = (Calendar) v.getTag();
		// If the field has no time yet, the dialog opens on the adapter's default date time,
		// copied into a new Calendar.
		if (calendar == null) {
			Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
			calendar = Calendar.getInstance();
			calendar.setTime(dtt.calTime.getTime());
		}
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择最晚回复时间", // 标题
				calendar, // 默认时间
				null,
				now,
				new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() { // 选择时间事件
					@Override
					public void onSubmitClick(Calendar cal, String dateTime) {
						// 编辑记录的最晚回复时间不能小于当前时间
						SimpleDateFormat sf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
						try {
							// Both times go through format and parse, so only the fields the
							// shared format prints are compared. If parsing throws, the check is
							// skipped and the choice is accepted.
							Date d0 = sf.parse(sf.format(now.getTime()));
							Date d1 = sf.parse(sf.format(cal.getTime()));
							if (d1.getTime() < d0.getTime()) {
								Toast.makeText(mContext, "最晚回复时间不能小于当前时间", Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// The picker was opened from the time field, so v is that EditText. The
						// tag is set together with the text so submit sees the new time.
						TextView tv = (TextView) v;
						tv.setTag(cal);
						tv.setText(dateTime);
					}
				});
		dialog.show(getSupportFragmentManager(), "UISearchTimeView");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户选择界面返回
		if (resultCode == RESULT_OK && requestCode == SelectUserActivity.INTENT_SELECT_USER) {
			// 被提醒的对象
			@SuppressWarnings("rawtypes")
			ArrayList<PersonInfo> personInfos = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			// The field list is cleared in place, and the local list of the same name shadows it
			// until this.alertUsers is used below.
			alertUsers.clear();
			ArrayList<RequestAlertUserInfoImpl> alertUsers = new ArrayList<RequestAlertUserInfoImpl>();
			for (PersonInfo p : personInfos) {
				// Entries built here carry the request id, avatar, id and name, but no reply date
				// is set on them.
				RequestAlertUserInfoImpl au = new RequestAlertUserInfoImpl();
				au.setAvater(p.getAvator());
				au.setUserId(p.getUserId());
				au.setUserName(p.getUserName());
				au.setRequestId(alertUserInfoImpl.getRequestId());
				alertUsers.add(au);
			}

			this.alertUsers.addAll(alertUsers);
			setTextViewDisplayInfos();

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 刷新提交人员显示列表
	 */
	private void setTextViewDisplayInfos() {
		// Shows the first user's name and, when there are two or more users, a count label. For
		// example, three users give the first name plus "等3人".
		String userTip = "";
		if (alertUsers != null && alertUsers.size() > 0) {
			String firstUserName = alertUsers.get(0).getUserName();

			userTip = firstUserName;
			if (alertUsers.size() > 1) {
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等" + alertUsers.size() + "人");
			} else {
				tvPeopleNum.setVisibility(View.GONE);
			}
		} else {
			tvPeopleNum.setVisibility(View.GONE);
		}

		alert_users_tv.setText(userTip);
		alert_users_tv.setVisibility(View.VISIBLE);
		// With at least one user, the edit-pen row is shown and the add row is hidden. With none,
		// the reverse happens.
		if (alertUsers != null && alertUsers.size() > 0 && add_user_iv != null) {
			((View) ivPen.getParent()).setVisibility(View.VISIBLE);
			((View) add_user_iv.getParent()).setVisibility(View.GONE);
		} else {
			((View) ivPen.getParent()).setVisibility(View.GONE);
			((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
			if (add_user_iv != null) {
				add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
			}
		}
	}

	/**
	 * 检查重复数据
	 */
	private boolean isExsitInOldUsers(ArrayList<RequestAlertUserInfoImpl> oldUsers, int userId, String replyDate) {
		// Only old users are passed in, and all of them have a non-null reply date, so the equals
		// call has a receiver. A match requires both the same id and the same formatted reply
		// date.
		for (RequestAlertUserInfoImpl ou : oldUsers) {
			if (ou.getUserId() == userId && ou.getReplyDate().equals(replyDate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins every current user id with commas and no trailing comma. For example, ids 4, 8 and 15
	 * give "4,8,15". An empty list gives an empty string.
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

	class SaveTaskAlertUsers extends AsyncTask<String, Void, List<RequestAlertUserInfoImpl>> {
		private PacketCollector collector;
		private String errorMsg;// 错误消息
		private CProgressDialog dialog;

		private final String content;
		private final String replyDate;
		private final String userIds;
		private String attIds;
		private String[] sourcePaths;

		public SaveTaskAlertUsers(String replyDate, String content, String attIds, String[] sourcePaths, String userIds, ArrayList<RequestAlertUserInfoImpl> updateUsers) {
			this.content = content;
			this.replyDate = replyDate;
			this.userIds = userIds;
			this.attIds = attIds;
			this.sourcePaths = sourcePaths;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown on the UI thread before the network work starts.
			dialog = new CProgressDialog(RequestAlertUserEditActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RequestAlertUserInfoImpl> result) {
			dialog.dismiss();
			// A non-null result means the server accepted the edit. The list may still be empty if
			// the database has no rows for the new reply date.
			if (result != null) {
				Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
				alertUsers.clear();
				alertUsers.addAll(result);
				setActivityResult();
				// setActivityResult has already run with the refreshed list, so the count reported
				// to the caller matches the saved users. The screen then closes 1200 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1200);
			} else {
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<RequestAlertUserInfoImpl> doInBackground(String... params) {
			XmppManager xmpp = XmppManager.getInstance();
			// If the connection is not both connected and authenticated after this call, nothing
			// is sent and null is returned, which shows the failure toast.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				RequestAlertUserPacket alertUserPacket = new RequestAlertUserPacket();
				alertUserPacket.setType(IQ.IqType.SET);
				// The collector is filtered by this packet's id and is created before sending, so
				// the matching reply is captured however soon it arrives.
				collector = connection.createPacketCollector(new PacketIDFilter(alertUserPacket.getPacketID()));
				RequestAlertUsersInfo alertUserInfo = new RequestAlertUsersInfo();
				alertUserInfo.setReplyDate(replyDate);
				alertUserInfo.setContent(content == null ? "" : content);
				alertUserInfo.setIds(userIds);
				alertUserInfo.setRequestId(alertUserInfoImpl.getRequestId());
				alertUserInfo.setAttachmentIds(attIds);
				// The edit flag and the old reply date go out with the new date, so the server can
				// find the existing entry by its original time.
				alertUserInfo.setIsedit(1);
				alertUserInfo.setOldreplydate(alertUserInfoImpl.getReplyDate());
				alertUserPacket.addItem(alertUserInfo);

				IQ response = null;
				try {
					connection.sendPacket(alertUserPacket);
					// This waits at most Smack's reply timeout. If it times out, response is null
					// and the task returns null. The collector is cancelled in finally in every
					// case.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// This runs only when the server answered without an error type. The number 8
					// is passed through as it stands.
					LoadAttachments.loadRemoteAtts(collector, connection, attIds, 8);
					// 把文件复制到相应的下载目录下
					LoadAttachments.copyFileToDownloadPathBy(sourcePaths, attIds);
					
					// The reply to this GET is not read. The returned list comes from the local
					// database, queried by request id and the saved reply date.
					RequestAlertUserPacket alertPacket = new RequestAlertUserPacket();
					alertPacket.setType(IQ.IqType.GET);
					RequestAlertUsersInfo alertUser = new RequestAlertUsersInfo();
					alertUser.setRequestId(alertUserInfoImpl.getRequestId());
					alertPacket.addItem(alertUser);
					collector = connection.createPacketCollector(new PacketIDFilter(alertPacket.getPacketID()));
					try {
						connection.sendPacket(alertPacket);
						collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (collector != null) {
							collector.cancel();
						}
					}
					IRequestAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(IRequestAlertUserProvider.class);
					// The rows are read back by the new reply date, so they reflect the rows now
					// stored locally under the saved date.
					return alertProvider.getRequestAlertUsersAndUserName(alertUserInfoImpl.getRequestId(), replyDate);
				} else if (response != null && response.getType() == IQ.IqType.ERROR) {
					// On an error reply, the message is kept in errorMsg and null is still
					// returned, so the UI shows the generic failure toast.
					errorMsg = response.getError().getMessage();
				}
			}
			return null;
		}
	}

	private void setActivityResult() {
		Intent intent = new Intent();
		// The result is always RESULT_OK and carries only the size of the current list, whether or
		// not a save happened.
		intent.putExtra("userCount", alertUsers.size());
		setResult(RESULT_OK, intent);
	}
	
	@Override
	public void onBackPressed() {
		// The back key reports the user count the same way as the header's back button.
		setActivityResult();
		super.onBackPressed();
	}

	@Override
	public void onContentChange() {

	}
}
