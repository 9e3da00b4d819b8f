/*
 * Screen for adding more people to be alerted about one request, identified by askParam.requestId.
 * A reply deadline is picked in a dialog and kept as a Calendar in the reply field's tag, people
 * come back from a user picker, and text and attachments come from a ContentFragment. On submit,
 * the entries in the shared alertUsers list that have no reply date are joined into an id string.
 * A background task then sends an XMPP SET to the server, follows it with a GET, and reloads the
 * list from the local provider. Every way out of the screen reports the final list size to the
 * caller.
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

import com.cms.activity.fragment.AskCommon;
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
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Entries in alertUsers with a null reply date count as picked here but not yet submitted; the
 * others count as already saved on the server.
 */
public class RequestAlertUserAddActivity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener {

	private UIHeaderBarView mHeader;
	private EditText reply_time_et;
	private TextView submit_btn;
	private TextView alert_users_tv;
	private ImageView add_user_iv, ivPen;
	private ContentFragment contentFrg;
	private FragmentManager fmanger;
	private int iUserId;
	private Context mContext;
	private TextView tvPeopleNum;
	/**
	 * Extra key for the caller's serializable AskCommon.RequestIntentParam; its requestId goes on
	 * every new entry and on both packets.
	 */
	public static final String ASK_PARAM_INTEN_NAME = "ASK_PARAM_INTEN_NAME";
	private AskCommon.RequestIntentParam askParam; // 求助的参数
	private List<RequestAlertUserInfoImpl> alertUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_users_add);

		mContext = this;
		iUserId = XmppManager.getInstance().getUserId();
		fmanger = getSupportFragmentManager();
		// A missing extra leaves askParam null, and onActivityResult and the save task both read
		// askParam.requestId.
		askParam = (AskCommon.RequestIntentParam) getIntent().getSerializableExtra(
				ASK_PARAM_INTEN_NAME);
		alertUsers = new ArrayList<>();
		initViews();
		initEvent();
	}

	private void initViews() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(getResources().getString(R.string.str_alertuser_addtip));
		submit_btn = (TextView) findViewById(R.id.submit_btn);
		reply_time_et = (EditText) findViewById(R.id.reply_time_et);

		// The fragment gets an empty argument Bundle; the submit handler later reads its text and
		// its uploaded attachments.
		Bundle b = new Bundle();

		contentFrg = new ContentFragment();
		contentFrg.setArguments(b);

		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();

		alert_users_tv = (TextView) findViewById(R.id.alert_users_tv);
		add_user_iv = (ImageView) findViewById(R.id.add_user_iv);
		ivPen = (ImageView) findViewById(R.id.ivPen);

		tvPeopleNum = (TextView) findViewById(R.id.tvPeopleNum);

	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// Hides the soft keyboard before leaving, but only if some view has focus; the two
				// calls use different hide flags.
				View focusView = getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				// The result is set before finish so the caller receives the current user count.
				setActivityResult();
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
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
				// The date dialog's submit listener stores the chosen Calendar as this view's tag,
				// so a null tag means no deadline has been picked yet.
				Calendar cDate = (Calendar) reply_time_et.getTag();
				if (cDate == null) {
					Toast.makeText(mContext, "请填写最晚回复时间", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// One formatted string is used both to match saved users in getUserIds and as the
				// reply date sent to the server.
				SimpleDateFormat sf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
				String replyDate = sf.format(cDate.getTime());
				ArrayList<RequestAlertUserInfoImpl> updateUsers = new ArrayList<>();
				ArrayList<RequestAlertUserInfoImpl> newUsers = new ArrayList<>();
				String uids = getUserIds(updateUsers, newUsers, replyDate);
				// uids holds only the unsubmitted users, so an empty string means nobody new was
				// picked and nothing is sent.
				if(Util.isNullOrEmpty(uids)){
					Toast.makeText(mContext, "请追加被提醒对象!", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				List<Attachment> uploadAtts = contentFrg.getUploadSuccessAttachments();
				// Local paths of the uploaded attachments are copied into the download path after
				// a successful save.
				ArrayList<String> upFilepath = new ArrayList<>();
				for (Attachment rec : uploadAtts) {
					upFilepath.add(rec.localPath);
				}
				String[] paths = upFilepath.toArray(new String[upFilepath.size()]);
				// The serial executor runs tasks one at a time, so repeated taps queue up instead
				// of overlapping.
				new SaveTaskAlertUsers(replyDate, content, attIds, paths, uids, updateUsers).executeOnExecutor(
						ThreadUtils.SERIAL_EXECUTOR);
				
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
	 * Sends the ids of unsubmitted users under ARGUMENTS_USER_IDS, with level All; the picker's
	 * answer arrives in onActivityResult under INTENT_SELECT_USER.
	 */
	private void toSelectedUsersActivity() {
		Intent intent = new Intent(this, SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_USER_IDS",
				getUnSubmitUserIds());
		intent.putExtra("ARGUMENTS_USER_LEVEL",
				UserLevel.All.toInteger());
		startActivityForResult(intent,
				SelectUserActivity.INTENT_SELECT_USER);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
	}

	/**
	 * 得到新提醒的用户
	 * @param updateUsers 要提醒更新的用户
	 * @param newUsers 新增用户
	 * @return 逗号分隔的用户Id
	 */
	private String getUserIds(ArrayList<RequestAlertUserInfoImpl> updateUsers,
			ArrayList<RequestAlertUserInfoImpl> newUsers, String replyDate) {
		// Splits alertUsers by reply date and builds the ids of the new users only. Example with
		// replyDate "X" and entries A(id 5, null), B(id 7, "X") and C(id 7, null): newUsers
		// becomes [A, C], oldUsers becomes [B], the result is "5,7", and updateUsers becomes [C].
		ArrayList<RequestAlertUserInfoImpl> oldUsers = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		for (RequestAlertUserInfoImpl u : this.alertUsers) {
			if (u.getReplyDate() == null) { // 新增加的，未保存
				newUsers.add(u);
				sb.append(u.getUserId()).append(",");
			} else {
				oldUsers.add(u);
			}
		}
		// 已存在且回复时间相同的用户，加入更新对象
		for (RequestAlertUserInfoImpl nu : newUsers) {
			if (!isExsitInOldUsers(oldUsers, nu.getUserId(), replyDate)) {
				continue;
			}
			updateUsers.add(nu);
		}
		// The trailing comma left by the loop is cut off; with no new users the result stays
		// empty.
		String ret = "";
		if (sb.length() > 0) {
			ret = sb.substring(0, sb.length() - 1);
		}
		return ret;
	}

	/**
	 * 设置显示信息
	 */
	private void setTextViewDisplayInfos() {
		// With three users the label shows the first user's name and "等3人"; with one user the
		// count is hidden.
		String userTip = "";
		List<RequestAlertUserInfoImpl> users = this.alertUsers;
		if (users != null && users.size() > 0) {
			String firstUserName = users.get(0).getUserName();
			userTip = firstUserName;
			if (users.size() > 1) {
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等" + users.size() + "人");
			} else {
				tvPeopleNum.setVisibility(View.GONE);
			}
		}
		alert_users_tv.setText(userTip);
		alert_users_tv.setVisibility(View.VISIBLE);
		// An empty list shows the add-person row with its selector background and hides the pen
		// row; otherwise the pen row is shown instead.
		if (users == null || users.size() <= 0 || add_user_iv == null) {
			((View) ivPen.getParent()).setVisibility(View.GONE);
			((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
			if (add_user_iv != null) {
				add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
			}
		} else {
			((View) ivPen.getParent()).setVisibility(View.VISIBLE);
			((View) add_user_iv.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * 判断userId是否存在于老的用户中
	 * 
	 * @param oldUsers
	 *            老的用户
	 * @param userId
	 *            用户Id
	 * @param replyDate
	 *            回复时间
	 */
	private boolean isExsitInOldUsers(
			ArrayList<RequestAlertUserInfoImpl> oldUsers, int userId,
			String replyDate) {
		// Returns true on the first entry with the same id and the same reply-date string. Every
		// oldUsers entry has a non-null reply date, so equals is never called on null.
		for (RequestAlertUserInfoImpl ou : oldUsers) {
			if (ou.getUserId() == userId
					&& ou.getReplyDate().equals(replyDate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 得到还没有提交的用户的userIds
	 */
	private String getUnSubmitUserIds() {
		// A comma follows each unsubmitted id unless that entry is the last one in the whole list,
		// not the last match.
		List<RequestAlertUserInfoImpl> users = this.alertUsers;
		StringBuilder sb = new StringBuilder();
		for (int i = 0, size = users.size(); i < size; i++) {
			RequestAlertUserInfoImpl u = users.get(i);
			if (u.getReplyDate() == null) { // 新增加的
				sb.append(users.get(i).getUserId());
				if (i < (size - 1)) {
					sb.append(",");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 弹出对话框选择最晚回复时间
	 * 
	 */
	private void showDatePicker(final View v) {
		 // Earliest allowed deadline: the current time one hour ahead with the minute field
		 // cleared, so 14:25 gives 15:00.
		 final Calendar now = Calendar.getInstance();
		 now.add(Calendar.HOUR_OF_DAY, 1);
		 now.clear(Calendar.MINUTE);
		 
		// The dialog opens on the value picked earlier, or else on the default time from
		// Adapter00HourTo24Hour.
		Calendar calendar = (Calendar) v.getTag();
		if (calendar == null) {
			Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
					.getInstance();
			Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
			calendar = Calendar.getInstance();
			calendar.setTime(dtt.calTime.getTime());
		}
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime
				.getInstance(
						"选择最晚回复时间",
						calendar,
						null,
						now, 
						new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
							@Override
							public void onSubmitClick(Calendar cal,
									String dateTime) {
								SimpleDateFormat sf = TaskTimeUtil
										.getYYYYMMDDHHMMFormat();
								try {
									// Both times go through format and parse so that only the
									// printed fields are compared. With a floor of 15:00, picking
									// 14:00 is rejected and picking 15:00 is accepted, since only
									// strictly earlier times fail.
									Date d0 = sf.parse(sf.format(now.getTime())); 
									Date d1 = sf.parse(sf.format(cal.getTime()));
									if(d1.getTime() < d0.getTime()){
										Toast.makeText(mContext, "最晚回复时间不能小于当前时间", Toast.LENGTH_SHORT).show();
										return;
									}
								} catch (ParseException e) { 
									e.printStackTrace();
								}
								// The accepted Calendar goes into the tag that the submit handler
								// reads, and the formatted text is shown in the field.
								TextView tv = (TextView) v;
								tv.setTag(cal);
								tv.setText(dateTime);
							}
						});

		dialog.show(getSupportFragmentManager(), "UISearchTimeView");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SelectUserActivity.INTENT_SELECT_USER:
				ArrayList<PersonInfo> personInfos = data
						.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				// A non-empty pick first drops every unsubmitted entry, so the new pick replaces
				// the earlier one while saved entries stay. An empty list removes nothing and adds
				// nothing.
				if (personInfos != null && personInfos.size() > 0) {
					List<RequestAlertUserInfoImpl> users = this.alertUsers;
					Iterator<RequestAlertUserInfoImpl> it = users.iterator();
					while (it.hasNext()) {
						RequestAlertUserInfoImpl u = it.next();
						if (u.getReplyDate() == null) { // 如果是未保存到服务器（未提交提醒）的，全部过滤掉
							it.remove();
						}
					}
				}
				if (personInfos == null) {
					break;
				}
				// This local list hides the field of the same name, so the field is reached
				// through this.alertUsers.
				ArrayList<RequestAlertUserInfoImpl> alertUsers = new ArrayList<RequestAlertUserInfoImpl>();
				for (PersonInfo p : personInfos) {
					// New entries get no reply date, which marks them as unsubmitted for
					// getUserIds and getUnSubmitUserIds.
					RequestAlertUserInfoImpl au = new RequestAlertUserInfoImpl();
					au.setAvater(p.getAvator());
					au.setUserId(p.getUserId());
					au.setUserName(p.getUserName());
					au.setRequestId(askParam.requestId);
					alertUsers.add(au);
				}
				this.alertUsers.addAll(alertUsers);
				setTextViewDisplayInfos();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @desc 提交新增的被提醒对象
	 * 
	 */
	class SaveTaskAlertUsers extends AsyncTask<String, Void, List<RequestAlertUserInfoImpl>> {

		/**
		 * collector is shared by the two IQ exchanges in doInBackground, and each exchange cancels
		 * it when done.
		 */
		private final String content;
		private final String replyDate;
		private final String userIds;
		private PacketCollector collector;
		private String errorMsg, attIds;
		private CProgressDialog dialog;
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
			dialog = new CProgressDialog(RequestAlertUserAddActivity.this,collector);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(final List<RequestAlertUserInfoImpl> result) {
			// A non-null result means the SET was accepted and the list was reloaded. The reloaded
			// list replaces alertUsers before the result is set, so the count reflects the saved
			// state, and the screen closes 1200 ms later.
			dialog.dismiss();
			if(result != null){
				Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show(); 
				
				alertUsers.clear();
				alertUsers.addAll(result);
				setActivityResult();
 
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() { 
						RequestAlertUserAddActivity.this.finish();
					}
				}, 1200);
			}else{
				// On failure the screen stays open and the unsubmitted selection is kept, so the
				// user can try again.
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show(); 
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<RequestAlertUserInfoImpl> doInBackground(String... params) {
			// The varargs params are not used; all inputs come from the constructor fields. If the
			// connection is not connected and authenticated, null is returned and the failure
			// toast follows.
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());

			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				RequestAlertUserPacket alertUserPacketset = new RequestAlertUserPacket();
				alertUserPacketset.setType(IQ.IqType.SET);

				// The collector filters on this packet's id and is created before sending, so the
				// reply cannot arrive before anyone is listening for it.
				collector = connection.createPacketCollector(new PacketIDFilter(alertUserPacketset.getPacketID()));

				RequestAlertUsersInfo alertUserInfo = new RequestAlertUsersInfo();
				alertUserInfo.setIsAdd(1); // 追加标志
				alertUserInfo.setReplyDate(this.replyDate); // 最后回复时间
				alertUserInfo.setContent(this.content == null ? "" : this.content);//消息内容
				alertUserInfo.setIds(this.userIds); // 提醒的对象IDS
				alertUserInfo.setRequestId(askParam.requestId);
				alertUserInfo.setAttachmentIds(this.attIds); //附件

				alertUserPacketset.addItem(alertUserInfo);
				IQ response = null;
				try {
					connection.sendPacket(alertUserPacketset);
					// A timeout or an exception leaves response null, which also ends in a null
					// result.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						//文件保存
						LoadAttachments.loadRemoteAtts(collector, connection, this.attIds, 8);
						//保存下载到本地
						LoadAttachments.copyFileToDownloadPathBy(sourcePaths, this.attIds);
						
						RequestAlertUserPacket alertUserPacket = new RequestAlertUserPacket();
						alertUserPacket.setType(IQ.IqType.GET);

						RequestAlertUsersInfo alertUser = new RequestAlertUsersInfo();
						alertUser.setRequestId(askParam.requestId);
						alertUserPacket.addItem(alertUser);

						// A second collector is created for the GET packet's id. The reply's
						// content is not read here; after the wait, the list comes from the local
						// provider for this requestId.
						collector = connection.createPacketCollector(new PacketIDFilter(alertUserPacket.getPacketID()));
						try {
							connection.sendPacket(alertUserPacket);

							collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (collector != null) {
								collector.cancel();
							}
						}
						IRequestAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(IRequestAlertUserProvider.class);
						return alertProvider.getRequestAlertUsersAndUserName(askParam.requestId);
					} else {
						// An error reply keeps its message in errorMsg and falls through to return
						// null.
						errorMsg = response.getError().getMessage();
					}

				}
			}
			return null;
		}
	}

	private void setActivityResult() {
		// Always RESULT_OK; the count includes any unsubmitted entries still in alertUsers when
		// the user leaves without saving.
		Intent intent = new Intent();
		intent.putExtra("userCount", alertUsers.size());
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity.
		setActivityResult();
		super.onBackPressed();
	}

	@Override
	public void onContentChange() {
		
	}
}
