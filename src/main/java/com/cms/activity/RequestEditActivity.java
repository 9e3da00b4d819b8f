/*
 * Edits an existing request, or creates one from another module when the ARGUMENTS_FROM extra is
 * above zero, and sends it to the server over XMPP. onCreate builds a cache key and either
 * restores a serialized Param left by an earlier session or loads the request in LoadBaseInfoTask.
 * It then fills four RequestIssuedUsersFragment instances (one per user role) and a
 * ContentFragment, and wires the listeners. Every edit to the title, users, content or times calls
 * cacheParams, which rebuilds a Param through getSubmitParam and saves it under that key.
 * Submitting validates the Param with checkParam and sends it in SubmitRequestTask; on success the
 * cache is cleared. initView must run before initContentFrgView, initViewValues and initEvent,
 * because those read the views and fragments it creates.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.fragment.AskCommon;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.RequestIssuedUsersFragment;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.AuthUsers;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.DepartHeadUsers;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRequestProvider;
import com.cms.db.IRequestUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.model.RequestInfo;
import com.cms.xmpp.packet.model.RequestState;
import com.cms.xmpp.packet.model.RequestsInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RequestEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener,
		RequestIssuedUsersFragment.OnUsersChangeListener, ContentFragment.OnVoiceDialogShowListener {

	/**
	 * Header bar: its title is set in initView and initViewValues, its buttons are wired in
	 * initEvent, and it is also used as the handler for delayed finish() calls.
	 */
	private UIHeaderBarView mHeader;
	private EditText requesttitle_et;
	/**
	 * Shows the reply deadline as text; the chosen Calendar itself is kept in the view's tag,
	 * which getSubmitParam and checkParam read.
	 */
	private TextView lastreplytime_tv;
	/**
	 * The clear icons remove a time, and the edit icons open the picker; for each time field one
	 * of the pair is shown while the other is hidden.
	 */
	private ImageView lastreplytime_clear;
	private ImageView lastovertime_clear;
	private ImageView time_finish_edit_iv;
	private ImageView time_reply_edit_iv;

	private FragmentManager fmanger;
	/**
	 * One fragment per role: receiver, joint receivers, report recipients and copy recipients,
	 * placed into their layout slots by initView.
	 */
	private RequestIssuedUsersFragment receiverUserFrg;
	private RequestIssuedUsersFragment togetherfrg;
	private RequestIssuedUsersFragment reportorfrg;
	private RequestIssuedUsersFragment copiorfrg;
	/**
	 * Created only in initContentFrgView, so it is null until a Param has been restored or loaded.
	 */
	private ContentFragment contentFrg;

	private TextView lastovertime_tv;

	/**
	 * SMS notice text split off the stored content by LoadBaseInfoTask; getSubmitParam appends it
	 * back so the sent content keeps it.
	 */
	String smsContent;

	private TextView input_tip3_tv;
	RelativeLayout copy_request_replies_rl;
	/**
	 * Bound only when taskInfoFrom > 0; otherwise it stays null and getSubmitParam treats it as
	 * unchecked.
	 */
	CheckBox task_repies_cb;

	/**
	 * Above zero means the request is built from another module: the receiver becomes editable,
	 * users are spread by leader status, and the packet carries frommodule/fromId instead of the
	 * request id.
	 */
	private int taskInfoFrom;

	/**
	 * May be null; the code that reads it in initView and onActivityResult checks for null first.
	 */
	private RequestInfoImpl requestInfoImpl;
	/**
	 * Must be non-null: onCreate reads requestId from it to build the cache key.
	 */
	private AskCommon.RequestIntentParam paramIntent;

	private boolean isRestoreFromCache;
	/**
	 * Key of the serialized draft for this user, request and rootid.
	 */
	private String mAskCacheKey;
	private LinearLayout project_ll;
	private TextView project_add_tv;

	private int userId;
	private Context context;

	private String toUserName;

	private final String tag = "RequestEditActivity";

	/**
	 * Set to true by getSubmitParam, so any cached change or restored draft makes goBack ask for
	 * confirmation before leaving.
	 */
	private boolean isNotSaved = false;

	/**
	 * Maps a role value to the users selected in that role; the same map instance is handed to all
	 * four fragments by toFrgSelectUsers.
	 */
	HashMap<Integer, ArrayList<PersonInfo>> selectUserMap = new HashMap<Integer, ArrayList<PersonInfo>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_new);

		initSmsView();
		context = this;
		fmanger = getSupportFragmentManager();
		// Defaults to 0, meaning a plain edit of an existing request.
		taskInfoFrom = getIntent().getIntExtra("ARGUMENTS_FROM", 0);
		requestInfoImpl = (RequestInfoImpl) getIntent().getSerializableExtra(
				"ARGUMENTS_WORKTASK_INFO");
		title = getIntent().getStringExtra("ztitle");
		paramIntent = (AskCommon.RequestIntentParam) getIntent()
				.getSerializableExtra("paramIntent");

		userId = XmppManager.getInstance().getUserId();
		toUserName = getIntent().getStringExtra("MOS_PARAMS_USER_NAME");

		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
				.getInstance(RequestEditActivity.this);
		
		// rootid defaults to -1 when no preference is stored, and the key still contains it.
		int rootid = sharedPrefsUtils.getParam("rootid", -1);
		
		

		// For example, userId 12, requestId 345 and rootid 7 give "modify_ask_12_345_7", so drafts
		// of different requests or users never share a file.
		mAskCacheKey = String.format("modify_ask_%d_%d_%d", userId,
				paramIntent.requestId, rootid);

		// A saved draft exists: the user chooses between restoring it and loading fresh data; the
		// view setup happens only in the chosen callback.
		if (SerializableUtils.exist(mAskCacheKey)) {
			final DefaultCircleCornerDialog dialog = new DefaultCircleCornerDialog(
					this, R.style.defaultPageDialog,
					R.layout.view_dialog_confirm);
			// The dialog cannot be dismissed without a choice, because initView runs only from one
			// of its two buttons.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("您之前有未保存的请示信息，是否恢复？");
			dialog.setPositiveButton(
					new DefaultCircleCornerDialog.OnPositiveButtonClickListener() {

						@Override
						public void onClick() {
							// Restoring skips LoadBaseInfoTask entirely; the cached Param supplies
							// every field.
							Param p = (Param) SerializableUtils
									.load(mAskCacheKey);
							isRestoreFromCache = true;

							// A restored draft counts as unsaved, so leaving asks for confirmation
							// and keeps the cache.
							isNotSaved = true;

							initView();
							initContentFrgView(p);
							initViewValues(p);
							initEvent();
						}
					});

			dialog.setNegativeButton(
					new DefaultCircleCornerDialog.OnNegativeButtonClickListener() {

						@Override
						public void onClick() {
							// Declining leaves the cache file in place; the next cacheParams call
							// overwrites it with the freshly loaded values.
							initView();
							new LoadBaseInfoTask().executeOnExecutor(
									ThreadUtils.SERIAL_EXECUTOR);
						}
					});

			dialog.show();
		} else {
			initView();
			new LoadBaseInfoTask()
					.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
		}
		
		// Runs right away, even while the restore dialog is still open, so the role lists exist
		// before any onUsersChange callback.
		initSelectUserMap();
	}

	/**
	 * Finds the views, creates and attaches the four user fragments, and sets which time fields
	 * can be edited; it does not fill in values.
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		if (!Util.isNullOrEmpty(title)) {
			mHeader.setTitle(title);
		}
		requesttitle_et = (EditText) findViewById(R.id.requesttitle_et);
		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
		// 请示人员选择
		// 获取缓存中的user
		AuthUsers u = AuthUsers.getInstance();

		ArrayList<PersonInfo> reportUserList = new ArrayList<PersonInfo>();
		ArrayList<PersonInfo> copiorUserList = new ArrayList<PersonInfo>();

		Set<Integer> has1 = new HashSet<Integer>();
		Set<Integer> has2 = new HashSet<Integer>();

		// When forwarding from another module, the request's users are spread by role: superiors
		// (containParent) go to the report list and others to the copy list.
		if (requestInfoImpl != null) {
			requestInfoImpl.getUsers(RequestUserRole.Leader_USER
					.getValue());

			for (Iterator<Map.Entry<Integer, List<RequestUserInfoImpl>>> it = requestInfoImpl
					.getUsers().entrySet().iterator(); it.hasNext();) {
				Map.Entry<Integer, List<RequestUserInfoImpl>> entry = it.next();
				List<PersonInfo> persons = this.convertRequestUser(entry
						.getValue());

				// has1 and has2 prevent duplicates across the role lists. For example, user 5
				// listed under two roles is added once, and a user already placed in the report
				// list never also lands in the copy list.
				if (taskInfoFrom > 0) {// 如果是从微任务转寄过来，则给抄报人添加领导，给抄送人添加其他人
					for (PersonInfo person : persons) {

						if (u.containParent(person.getUserId())
								&& (!has1.contains(person.getUserId()))) {// 上级放到抄报人，否则放到抄送人
							has1.add(person.getUserId()); // 加入到已经添加集合中
							reportUserList.add(person);
							continue;
						}

						// Users flagged isLeader are excluded from the copy list, as are those
						// already placed.
						if (!has2.contains(person.getUserId()) && !has1.contains(person.getUserId())
								&& !person.isLeader) {
							has2.add(person.getUserId());
							copiorUserList.add(person);
						}
					}
				}
			}
		}

		// Each fragment gets a label and its role; only the report and copy fragments receive
		// pre-filled defaultUsers.
		Bundle args = new Bundle();
		args.putString("labelName", getResources().getString(
				R.string.str_request_berequestusers));
		args.putSerializable("requestUserRole", RequestUserRole.BEIREQUESTUSER);

		Bundle togetherargs = new Bundle();
		togetherargs.putString("labelName", getResources().getString(
				R.string.str_request_commonberequestusers));
		togetherargs.putSerializable("requestUserRole",
				RequestUserRole.JOINEQUESTUSER);

		Bundle reportorargs = new Bundle();
		reportorargs.putString("labelName", getResources().getString(
				R.string.str_request_copiereport));
		reportorargs.putSerializable("requestUserRole",
				RequestUserRole.REPORTEQUESTUSER);
		if (reportUserList != null) {
			reportorargs.putSerializable("defaultUsers", reportUserList);
		}

		Bundle copiorargs = new Bundle();
		copiorargs.putString("labelName",
				getResources().getString(R.string.str_request_copier));
		copiorargs.putSerializable("requestUserRole",
				RequestUserRole.INFOCOPYEQUESTUSER);
		if (copiorUserList != null) {
			copiorargs.putSerializable("defaultUsers", copiorUserList);
		}

		receiverUserFrg = new RequestIssuedUsersFragment();
		togetherfrg = new RequestIssuedUsersFragment();
		reportorfrg = new RequestIssuedUsersFragment();
		copiorfrg = new RequestIssuedUsersFragment();
		// The receiver can be changed only when forwarding; in a plain edit it is fixed.
		if (taskInfoFrom > 0) {
			receiverUserFrg.setEditable(true);
		} else {
			receiverUserFrg.setEditable(false);
		}
		receiverUserFrg.setArguments(args);
		togetherfrg.setArguments(togetherargs);
		reportorfrg.setArguments(reportorargs);
		copiorfrg.setArguments(copiorargs);

		// All four fragments go into their slots in one transaction.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.executors_rl, receiverUserFrg);
		ft.replace(R.id.supervision_rl, togetherfrg);
		ft.replace(R.id.reportor_rl, reportorfrg);
		ft.replace(R.id.copior_rl, copiorfrg);
		ft.commit();

		lastreplytime_tv = (TextView) findViewById(R.id.lastreplytime_tv);
		lastovertime_tv = (TextView) findViewById(R.id.lastovertime_tv);
		time_reply_edit_iv = (ImageView) findViewById(R.id.time_reply_edit_iv);
		time_finish_edit_iv = (ImageView) findViewById(R.id.time_finish_edit_iv);

		// The deadlines can be changed only by the sender, and only while the request is still in
		// the New state.
		if (paramIntent.senderUserId == userId) {
			if (paramIntent.requestState == RequestState.New.getValue()) {
				// 只有在新请示的时候才可以修改时间
				lastreplytime_tv.setEnabled(true);
				lastovertime_tv.setEnabled(true);
			} else {
				lastreplytime_tv.setEnabled(false);
				lastovertime_tv.setEnabled(false);
			}
		} else {
			lastreplytime_tv.setEnabled(false);
			lastovertime_tv.setEnabled(false);
		}
		lastreplytime_clear = (ImageView) findViewById(R.id.lastreplytime_clear);
		lastovertime_clear = (ImageView) findViewById(R.id.lastovertime_clear);

		// The "copy replies" option row is shown only for forwarded requests.
		if (taskInfoFrom > 0) {
			copy_request_replies_rl = (RelativeLayout) findViewById(R.id.copy_request_replies_rl);
			copy_request_replies_rl.setVisibility(View.VISIBLE);
			task_repies_cb = (CheckBox) findViewById(R.id.task_repies_cb);
		}

		project_ll = (LinearLayout) findViewById(R.id.project_ll);
		// In the personal version the work-project row is hidden.
		if (PersonalConfig.getInstance().isPersonalVersion()) {
			project_ll.setVisibility(View.GONE);
		}
		project_add_tv = (TextView) findViewById(R.id.project_add_tv);
		if (requestInfoImpl != null) {
			if (requestInfoImpl.projectInfos != null
					&& requestInfoImpl.projectInfos.size() > 0) {
				String title = "";
				// Label for several projects: the first title plus the count. For example, three
				// items with first title "A" show "A 等3人".
				if (requestInfoImpl.projectInfos.size() > 1) {
					title = requestInfoImpl.projectInfos.get(0)
							.getProjecttitle()
							+ " 等" + requestInfoImpl.projectInfos.size() + "人";
				} else {
					title = requestInfoImpl.projectInfos.get(0)
							.getProjecttitle();
				}
				project_add_tv.setText("工作事项: " + title);
			}

		}

	}

	/**
	 * Converts request users to PersonInfo, keeping only avatar, name and id and skipping the
	 * logged-in user, so the editor never lists the current user.
	 */
	private List<PersonInfo> convertRequestUser(List<RequestUserInfoImpl> list) {
		List<PersonInfo> newList = new ArrayList<PersonInfo>();
		for (RequestUserInfoImpl user : list) {
			if (user.getUserId() != XmppManager.getInstance().getUserId()) {
				PersonInfo newUser = new PersonInfo();
				newUser.setAvator(user.avatar);
				newUser.setUserName(user.getUsername());
				newUser.setUserId(user.getUserId());
				newList.add(newUser);
			}
		}
		return newList;
	}

	SmsView smsView;

	/**
	 * Runs before initView, so the fragments are still null here; the listener reads them only
	 * later, when SmsView asks for recipients.
	 */
	private void initSmsView() {
		ViewGroup parent = (ViewGroup) findViewById(R.id.sms_parent_rl);
		smsView = new SmsView(this, parent, new SmsView.GetSMSUsersListener() {
			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<PersonInfo>();

				// Each returned PersonInfo gets its role name set, in the order receiver, joint
				// receivers, report recipients, copy recipients.
				List<PersonInfo> eres = receiverUserFrg.getUsers();// 被请示人
				if (eres != null) {
					for (PersonInfo p : eres) {
						p.setRoleName("被请示人");
						list.add(p);
					}
				}

				List<PersonInfo> sres = togetherfrg.getUsers();// 共同被请示人
				if (sres != null) {
					for (PersonInfo p : sres) {
						p.setRoleName("共同被请示人");
						list.add(p);
					}
				}

				List<PersonInfo> rres = reportorfrg.getUsers();// 抄报人
				if (rres != null) {
					for (PersonInfo p : rres) {
						p.setRoleName("抄报人");
						list.add(p);
					}
				}

				List<PersonInfo> cres = copiorfrg.getUsers();// 抄送人
				if (cres != null) {
					for (PersonInfo p : cres) {
						p.setRoleName("抄送人");
						list.add(p);
					}
				}

				return list;
			}
		});
		smsView.init();
	}

	/**
	 * 显示已输入的字数，数字标红
	 * 
	 * @param number 字数
	 */
	private void setNumberOfWords(int number) {
		// For number 12 the text is "已输入12个字" (7 chars); the span from 3 to length-2 = 5 colors
		// only "12". Any digit count works because the fixed prefix and suffix lengths do not
		// change.
		SpannableString spanText = new SpannableString("已输入" + number + "个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
				spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SMS selections are forwarded first, whatever the request code.
		if (smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
		}
		// 6000 is the request code used by the project row click in initEvent.
		if (resultCode == RESULT_OK && requestCode == 6000) {
			ArrayList<TaskProjectInfo> list = data
					.getParcelableArrayListExtra("projects");// 工作事项
			// The picked list is stored both on the request (for the label and the next pick) and
			// on paramIntent (read by getSubmitParam).
			if ((requestInfoImpl != null)) {
				requestInfoImpl.projectInfos = list;
			}
			if(paramIntent!=null){
				paramIntent.projectInfos = list;
			}
			// The label is refreshed only when requestInfoImpl exists; with no projects the old
			// label stays.
			if ((requestInfoImpl != null)
					&& (requestInfoImpl.projectInfos != null)) {
				if (requestInfoImpl.projectInfos.size() > 0) {
					String title = "";
					if (requestInfoImpl.projectInfos.size() > 1) {
						title = requestInfoImpl.projectInfos.get(0)
								.getProjecttitle()
								+ " 等"
								+ requestInfoImpl.projectInfos.size() + "人";
					} else {
						title = requestInfoImpl.projectInfos.get(0)
								.getProjecttitle();
					}
					project_add_tv.setText("工作事项: " + title);
				}
			}

		}
	}

	private String title;

	/**
	 * Pushes a Param into the fragments and fields; it needs initView and initContentFrgView to
	 * have run.
	 */
	private void initViewValues(Param p) {
		if (p != null) {
			// The format string has no placeholder, so this sets a fixed title; a title passed in
			// the intent replaces it.
			mHeader.setTitle(String.format("修改请示", p.requestId));
			if (!Util.isNullOrEmpty(title)) {
				mHeader.setTitle(title);
			}
			PersonInfo person = p.beiRequestUserInfo;
			if (person != null) {
				List<PersonInfo> users = new ArrayList<PersonInfo>();
				users.add(person);
				receiverUserFrg.setUsers(users, null);
				receiverUserFrg.notifyDataSetChanged();
			}
			if (p.joinUserPersons != null) {
				togetherfrg.setUsers(p.joinUserPersons, null);
			}
			if (p.copyReportPersons != null) {
				reportorfrg.setEditUsers(p.copyReportPersons,
						RequestUserRole.REPORTEQUESTUSER);
			}
			if (p.copySendPersons != null) {
				copiorfrg.setUsers(p.copySendPersons, null);
			}

			try {
				boolean isClear = false;

				// The stored reply time is compared with the adapter's default time. If it is
				// earlier, it is replaced by that default and the finish time is blanked, so a
				// stale draft cannot keep a past deadline.
				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
						.getInstance();
				Calendar now = hourAdapter.getDefaultDateTime().calTime;
				if (p.lastReplyTime != null
						&& p.lastReplyTime.getTime().before(now.getTime())) {
					p.lastReplyTime = now;
					isClear = true;
				}

				// Outside forwarding, the clear icons are shown and the edit icons hidden, since
				// values are loaded.
				if (taskInfoFrom <= 0) {
					lastreplytime_clear.setVisibility(View.VISIBLE);
					lastovertime_clear.setVisibility(View.VISIBLE);
					time_reply_edit_iv.setVisibility(View.GONE);
					time_finish_edit_iv.setVisibility(View.GONE);
				}

				// The tag holds the Calendar that is later submitted; the text only displays it.
				lastreplytime_tv.setText(hourAdapter.getDateTime(p.lastReplyTime));
				lastreplytime_tv.setTag(p.lastReplyTime);
				lastovertime_tv.setText(hourAdapter.getDateTime(p.lastOverTime));
				lastovertime_tv.setTag(p.lastOverTime);

				// Project fields are copied into paramIntent because getSubmitParam takes the
				// project ids from there, not from the Param.
				if ((p != null) && (p.projectInfos != null)) {
					if (p.projectInfos.size() > 0) {
						paramIntent.workprojectid = p.workprojectid;
						paramIntent.workprojectcategoryid = p.workprojectcategoryid;
						paramIntent.categoryname = p.categoryname;
						paramIntent.projecttitle = p.projecttitle;
						paramIntent.rank = p.rank;
						paramIntent.projectInfos = p.projectInfos;
						String title = "";
						if (p.projectInfos.size() > 1) {
							title = p.projectInfos.get(0).getProjecttitle()
									+ " 等" + p.projectInfos.size() + "人";
						} else {
							title = p.projectInfos.get(0).getProjecttitle();
						}
						project_add_tv.setText("工作事项:  " + title);
					}
				}

				// After a stale reply time, the finish time is shown empty with its edit icon, and
				// checkParam will ask for it again.
				if (isClear) {
					lastovertime_tv.setText(null);
					lastovertime_tv.setTag(null);
					time_finish_edit_iv.setVisibility(View.VISIBLE);
					lastovertime_clear.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			ArrayList<Attachment> atts = p.attachments;
			if (atts != null) {
				contentFrg.setAttachments(atts);
			}
			// Title length feeds the counter directly, because the TextWatcher is not attached
			// until initEvent runs afterwards.
			contentFrg.setTextContent(p.content);
			requesttitle_et.setText(p.title);
			setNumberOfWords(p.title != null ? p.title.length() : 0);
		}
	}

	/**
	 * Builds the ContentFragment with the initial text and intent_from 4, and attaches it;
	 * initViewValues later adds attachments and text to it.
	 */
	private void initContentFrgView(Param p) {
		// 附件选择和显示内容
		Bundle attBundle = new Bundle();
		attBundle.putString("content", p.content);
		attBundle.putInt("intent_from", 4);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();
	}

	/**
	 * Runs once after the values are filled, so filling the title does not trigger the watcher or
	 * write the cache.
	 */
	private void initEvent() {
		// 主标题的左侧按钮 以及对应的响应事件
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				// The keyboard is hidden with both flags before leaving, whichever way it was
				// opened.
				View currentFocusedView = getCurrentFocus();
				if (currentFocusedView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				goBack();
			}

			@Override
			public void onButtonNextClick(View view) {
				// Submitting rebuilds the Param from the current UI and sends it only if
				// validation passes.
				Param p = getSubmitParam();
				boolean rev = checkParam(p);
				if (rev) {
					new SubmitRequestTask(p)
							.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}

			@Override
			public void onButtonLastClick(View view) {
			}

		});

		project_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, MultitreeActivity.class);
				intent.putParcelableArrayListExtra("projects",
						requestInfoImpl.projectInfos);
				// The picker result comes back through onActivityResult with code 6000.
				startActivityForResult(intent, 6000);
			}

		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Count is taken from the whole field, not the edit. When the field is empty it
				// keeps the callback's count, which is 0 after deleting everything.
				String disContent = requesttitle_et.getText().toString();

				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}

				// 字数限制
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					requesttitle_et.setText(disContent);
					requesttitle_et.setSelection(30);
					count = 30;
				}

				setNumberOfWords(count);
				// Every keystroke rewrites the cached draft.
				cacheParams();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		};

		requesttitle_et.addTextChangedListener(textWatcher);

		// All four time widgets share showDatePicker, which picks the field to change by view id.
		lastreplytime_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}

		});

		lastovertime_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});

		time_reply_edit_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});

		time_finish_edit_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});

		// Clearing drops the tag as well, so checkParam rejects the submission until a new time is
		// picked.
		lastreplytime_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lastreplytime_tv.setText(null);
				lastreplytime_tv.setTag(null);
				v.setVisibility(View.GONE);
				time_reply_edit_iv.setVisibility(View.VISIBLE);
				cacheParams();
			}
		});

		lastovertime_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lastovertime_tv.setText(null);
				lastovertime_tv.setTag(null);
				v.setVisibility(View.GONE);
				time_finish_edit_iv.setVisibility(View.VISIBLE);
				cacheParams();
			}
		});
	}

	/**
	 * 获取多个用户ID
	 * 
	 * @param users
	 * @return
	 */
	public String getUserIds(List<PersonInfo> users) {
		// Joins positive ids with commas, e.g. ids 3, 0, 8 give "3,8"; a null or empty list gives
		// "".
		StringBuffer sb = new StringBuffer();
		if (users != null) {
			for (PersonInfo info : users) {
				if (info.getUserId() > 0) {
					sb.append(info.getUserId()).append(",");
				}
			}
		}
		String userids = "";
		if (sb.length() > 0) {
			userids = sb.substring(0, sb.length() - 1);
		}
		return userids;
	}

	/**
	 * 获取被请示人以及解析抄送、抄报人
	 * 
	 * @return
	 */
	public Param getSubmitParam() {
		// Also marks the draft as unsaved; because cacheParams calls this, any cached edit has the
		// same effect.
		isNotSaved = true;

		Param p = new Param();

		p.requestId = paramIntent.requestId;

		p.title = requesttitle_et.getText().toString();

		List<PersonInfo> pi = receiverUserFrg.getUsers();

		// Only the first receiver in the fragment is used; with none, beiRequestUserid stays 0 and
		// checkParam stops the submit.
		if (pi != null && pi.size() > 0) {
			p.beiRequestUserid = pi.get(0).getUserId();
			p.beiRequestUserInfo = pi.get(0);
		}

		// The casts assume the fragments return ArrayList instances.
		p.joinUserPersons = (ArrayList<PersonInfo>) togetherfrg.getUsers();

		p.copyReportPersons = (ArrayList<PersonInfo>) reportorfrg.getUsers();

		p.copySendPersons = (ArrayList<PersonInfo>) copiorfrg.getUsers();

		// 获取抄报
		List<PersonInfo> userids = new ArrayList<PersonInfo>();
		ArrayList<PersonInfo> mLeaders = DepartHeadUsers.getInstance()
				.getLeadersUsers();

		if (mLeaders != null) {
			for (PersonInfo pp : mLeaders) {
				boolean isInBeiqingshiren = isInUserList(pi, pp.getUserId());
				boolean isInGongTong = isInUserList(p.joinUserPersons,
						pp.getUserId());

				if (isInBeiqingshiren || isInGongTong) {
					userids.add(pp);
				}
			}
		}

		// For example, if leader 7 is the receiver and also listed as a report recipient,
		// copyReportUserIds omits 7. copyReportPersons still holds 7, so a restored draft shows
		// the same list.
		ArrayList<PersonInfo> reportorusers = new ArrayList<PersonInfo>();
		if (p.copyReportPersons != null) {
			if (userids.size() > 0) {
				for (PersonInfo ppp : p.copyReportPersons) {
					boolean isInBeiqingshiren = isInUserList(userids,
							ppp.getUserId());

					if (!isInBeiqingshiren) {
						reportorusers.add(ppp);
					}
				}
			} else {
				reportorusers.addAll(p.copyReportPersons);
			}
		}

		p.joinUserIds = getUserIds(p.joinUserPersons);
		p.copyReportUserIds = getUserIds(reportorusers);
		p.copySendUserIds = getUserIds(p.copySendPersons);

		// Times come from the view tags, null when cleared or never picked.
		p.lastReplyTime = (Calendar) lastreplytime_tv.getTag();
		p.lastOverTime = (Calendar) lastovertime_tv.getTag();
		p.content = contentFrg.getTextContent();
		// The SMS notice split off at load time is added back to the end of the text.
		if (!TextUtils.isEmpty(smsContent)) {
			p.content = p.content + smsContent;
		}

		ArrayList<String> upFilepath = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		List<Attachment> mrecs = contentFrg.getAttachments();
		ArrayList<Attachment> atts = new ArrayList<Attachment>();
		if (mrecs != null) {
			// Only attachments with a nonzero id are sent. Those in STATE_UPLOAD_OVER also
			// contribute their local path, e.g. ids 4 and 9 give attIds "4,9".
			for (Attachment rec : mrecs) {
				if (rec.id != 0) {
					sb.append(rec.id).append(",");
					atts.add(rec);
					if (rec.state == AttState.STATE_UPLOAD_OVER) {
						upFilepath.add(rec.localPath);
					}
				}
			}
		}
		String ret = "";
		if (sb.length() > 0) {
			ret = sb.substring(0, sb.length() - 1);
		}
		p.attIds = ret;
		p.uploadFilePaths = upFilepath.toArray(new String[upFilepath.size()]);

		p.isRestoreFromCache = this.isRestoreFromCache;

		p.attachments = atts;
		p.isCopyReplies = task_repies_cb == null ? false : task_repies_cb
				.isChecked();

		// The SMS reminder is fixed off, so the SMS check in checkParam does not fail for this
		// Param.
		p.canSendSms = 0;
		p.receivedSmsUserids = null;

		// Project ids come from paramIntent, which onActivityResult and initViewValues keep
		// current.
		p.workprojectcategoryid = paramIntent.workprojectcategoryid;
		p.workprojectid = paramIntent.workprojectid;
		return p;
	}

	/**
	 * Linear search by user id; a null list counts as not found.
	 */
	private boolean isInUserList(List<PersonInfo> pis, int userid) {
		if (pis != null) {
			for (PersonInfo p : pis) {
				if (p.getUserId() == userid) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the full Param from the UI and serializes it under mAskCacheKey, overwriting the
	 * previous draft.
	 */
	private void cacheParams() {
		Param p = getSubmitParam();
		saveParamCacheInfo(p);
	}

	/**
	 * 检查当前填写的 数据是否合理
	 * 
	 * @param p
	 * @return
	 */
	private boolean checkParam(Param p) {
		// Checks in a fixed order and shows a tip for only the first failure: title, receiver,
		// reply time, finish time, ongoing uploads, SMS recipients.
		boolean z = false;
		if (p.title == null || "".equals(p.title)) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写标题");
		} else if (p.beiRequestUserid == 0) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择被请示人");
		} else if (p.lastReplyTime == null) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择最晚回复时间");
		} else if (p.lastOverTime == null) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择最晚完成时间");
		} else if (contentFrg.hasAttUploading()) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
		} else if ((p.canSendSms == 1)
				&& Util.isNullOrEmpty(p.receivedSmsUserids)) {

			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择短信接收人!");
		} else {
			z = true;
		}
		return z;
	}

	/**
	 * 显示日期选择控件
	 * 
	 * @param v
	 */
	private void showDatePicker(View v) {
		// Candidate bound for the dialog: the current time plus one hour with the minute cleared,
		// e.g. 14:37 becomes 15:00.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);

		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
				.getInstance();

		final SimpleDateFormat sdf = TaskTimeUtil
				.getYYYYMMDDHHMMFormat();

		if (v.getId() == R.id.lastreplytime_tv
				|| v.getId() == R.id.time_reply_edit_iv) {

			// The dialog opens on the stored time, or on the adapter's default when the field is
			// empty.
			Calendar c = (Calendar) lastreplytime_tv.getTag();
			if (c == null) {
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
						.getDefaultDateTime();
				c = dtt.calTime;
			}

			DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime
					.getInstance("选择回复时间", c, null, now,
							new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {

								@Override
								public void onSubmitClick(Calendar cal, String dateTime) {
									// The reply time is stored and the draft cached. If the finish
									// time is earlier than the new reply time, it is moved up to
									// the reply time, formatted with sdf.
									lastreplytime_tv.setTag(cal);
									String time = sdf.format(cal.getTime());
									lastreplytime_tv.setText(dateTime);
									lastreplytime_clear.setVisibility(View.VISIBLE);
									time_reply_edit_iv.setVisibility(View.GONE);

									isNotSaved = true;
									cacheParams();

									Calendar c = (Calendar) lastovertime_tv.getTag();
									if (c != null) {// 完成时间早于回复时间时，改为回复时间
										if( c.getTimeInMillis() < cal.getTimeInMillis()) {
											lastovertime_tv.setTag(cal);

											lastovertime_tv.setText(time);		
										}
									}
								}
							});

			dialog.show(getSupportFragmentManager(), "UISearchTimeView");
		} else {
			Calendar c = (Calendar) lastovertime_tv.getTag();
			if (c == null) {
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
						.getDefaultDateTime();
				c = dtt.calTime;
			}

			DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime
					.getInstance("选择完成时间", c, null, now,
							new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {

								@Override
								public void onSubmitClick(Calendar cal, String dateTime) {
									lastovertime_tv.setTag(cal);
									sdf.format(cal.getTime());
									lastovertime_tv.setText(dateTime);
									lastovertime_clear.setVisibility(View.VISIBLE);

									time_finish_edit_iv.setVisibility(View.GONE);

									isNotSaved = true;
									cacheParams();

									// Mirror rule: a finish time earlier than the reply time pulls
									// the reply time back to it, so the reply time never ends up
									// after the finish time.
									Calendar c = (Calendar) lastreplytime_tv.getTag();
									if (c != null) {
										if( c.getTimeInMillis() > cal.getTimeInMillis()){
											lastreplytime_tv.setTag(cal);
											lastreplytime_tv.setText(dateTime);
										}
									}
								}
							});

			dialog.show(getSupportFragmentManager(), "UISearchTimeView");
		}
	}

	/**
	 * With nothing changed, it finishes and deletes the draft. Otherwise it asks first, and after
	 * confirming it finishes 200 ms later without deleting the draft, so reopening the same
	 * request offers to restore it.
	 */
	private void goBack() {
		if (!isNotSaved) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			deleteParamCacheInfo();
		} else {
			DialogTitleWithContent.getInstance("提示", "您有尚未保存的信息，确定要离开？",
					new DialogTitleWithContent.OnSubmitClickListener() {

						@Override
						public void onSubmitClick() {
							mHeader.postDelayed(new Runnable() {

								@Override
								public void run() {
									finish();
									overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
								}
							}, 200);
						}

					}).show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Called by the user fragments: caches the draft, records the role's new users in
	 * selectUserMap and pushes the map back to all fragments.
	 */
	@Override
	public void onUsersChange(RequestUserRole userRole,
			ArrayList<PersonInfo> persons) {
		cacheParams();

		toSelectUserMap(userRole, persons);
		toFrgSelectUsers(userRole, persons);
	}

	/**
	 * Called by ContentFragment whenever the text or attachments change.
	 */
	@Override
	public void onContentChange() {
		cacheParams();
	}

	/**
	 * The list for this role is replaced by the persons. Entries already present by contains are
	 * skipped.
	 */
	private void toSelectUserMap(RequestUserRole taskUserRole,
			ArrayList<PersonInfo> persons) {
		// The map has one key per role value (see initSelectUserMap), so at most one entry
		// matches. Putting the same key back during the loop changes no structure, so the
		// iteration is not broken.
		Set<Integer> keys = selectUserMap.keySet();
		for (Integer key : keys) {
			if (taskUserRole.getValue() == key) {
				ArrayList<PersonInfo> us = selectUserMap.get(key);
				us.clear();
				for (int i = 0; i < persons.size(); i++) {
					// contains uses PersonInfo.equals, so duplicates are judged by its definition
					// of equality.
					if (!us.contains(persons.get(i))) {
						us.add(persons.get(i));
					}
				}
				selectUserMap.put(key, us);
			}
		}
	}
	
	/**
	 * This is called once from onCreate, while the field is still an empty map, so each of the
	 * four role values gets a new empty list.
	 */
	private void initSelectUserMap() {
		if (!selectUserMap
				.containsKey(RequestUserRole.BEIREQUESTUSER.getValue())) {
			selectUserMap.put(RequestUserRole.BEIREQUESTUSER.getValue(),
					new ArrayList<PersonInfo>());
		} else {
			selectUserMap.put(RequestUserRole.BEIREQUESTUSER.getValue(),
					(ArrayList) requestInfoImpl
							.getUsers(RequestUserRole.BEIREQUESTUSER
									.getValue()));
		}

		if (!selectUserMap.containsKey(RequestUserRole.JOINEQUESTUSER
				.getValue())) {
			selectUserMap.put(RequestUserRole.JOINEQUESTUSER.getValue(),
					new ArrayList<PersonInfo>());
		} else {
			selectUserMap.put(RequestUserRole.JOINEQUESTUSER.getValue(),
					(ArrayList) requestInfoImpl
							.getUsers(RequestUserRole.JOINEQUESTUSER.getValue()));
		}

		if (!selectUserMap.containsKey(RequestUserRole.REPORTEQUESTUSER
				.getValue())) {
			selectUserMap.put(RequestUserRole.REPORTEQUESTUSER.getValue(),
					new ArrayList<PersonInfo>());
		} else {
			selectUserMap.put(RequestUserRole.REPORTEQUESTUSER.getValue(),
					(ArrayList) requestInfoImpl
							.getUsers(RequestUserRole.REPORTEQUESTUSER
									.getValue()));
		}

		if (!selectUserMap.containsKey(RequestUserRole.INFOCOPYEQUESTUSER
				.getValue())) {
			selectUserMap.put(RequestUserRole.INFOCOPYEQUESTUSER.getValue(),
					new ArrayList<PersonInfo>());
		} else {
			selectUserMap.put(
					RequestUserRole.INFOCOPYEQUESTUSER.getValue(),
					(ArrayList) requestInfoImpl
							.getUsers(RequestUserRole.INFOCOPYEQUESTUSER
									.getValue()));
		}
	}

	/**
	 * Returns all users selected under the other roles and resets this role's list to empty;
	 * putting an existing key is not a structural change, so the loop continues.
	 */
	private ArrayList<PersonInfo> getToFrgUsers(RequestUserRole role) {
		ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();

		Set<Integer> keys = selectUserMap.keySet();
		for (Integer key : keys) {
			if (role.getValue() != key) {
				List<PersonInfo> users = selectUserMap.get(key);
				list.addAll(users);
			} else {
				selectUserMap.put(key, new ArrayList<PersonInfo>());
			}
		}
		return list;
	}

	/**
	 * Hands the same shared map to every fragment, so each sees the selections of every role.
	 */
	private void toFrgSelectUsers(RequestUserRole role, List<PersonInfo> users) {
		receiverUserFrg.setUnSelectUsersMap(selectUserMap);
		togetherfrg.setUnSelectUsersMap(selectUserMap);
		reportorfrg.setUnSelectUsersMap(selectUserMap);
		copiorfrg.setUnSelectUsersMap(selectUserMap);
	}

	/**
	 * 删除缓存的申请数据
	 */
	protected void deleteParamCacheInfo() {
		// Removes the draft for this request; done on leaving without changes and after a
		// successful submit.
		SerializableUtils.clear(mAskCacheKey);
	}

	/**
	 * 获取本地的申请数据
	 * 
	 * @return
	 */
	protected Param loadParamCacheInfo() {
		Param p = (Param) SerializableUtils.load(mAskCacheKey);
		return p;
	}

	/**
	 * 保存申请基本参数
	 * 
	 * @param p
	 */
	protected void saveParamCacheInfo(Param p) {
		SerializableUtils.save(mAskCacheKey, p);
	}

	/**
	 * The voice dialog is showing, so the keyboard is hidden for both text fields.
	 */
	@Override
	public void onShow() {
		Util.hideSoftInputWindow(context, requesttitle_et);
		Util.hideSoftInputWindow(context, contentFrg.getContentEditText());
	}

	/**
	 * 修改请示
	 */
	class SubmitRequestTask extends AsyncTask<String, Void, String> {

		/**
		 * Assigned in doInBackground when the packet is built; it matches the server's reply by
		 * packet id.
		 */
		private PacketCollector collector;
		private CProgressDialog dialog;
		private Param param;

		public SubmitRequestTask(Param param) {
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground returns "success" or null, so any non-null result means the server
			// accepted the request.
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// After 1 s the tip has been visible; a broadcast tells listeners the request
				// state changed, then the screen closes.
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent("ACTION_REFRESH_REQUEST_STATE");
						sendBroadcast(intent);

						finish();
					}

				}, 1000);
			} else {
				DialogUtils
						.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			SimpleDateFormat format = TaskTimeUtil
					.getYYYYMMDDHHMMFormat();

			XmppManager xm = XmppManager.getInstance();
			// The packet is sent only with an authenticated, connected session; otherwise null is
			// returned and the failure tip shows.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				RequestPacket packet = new RequestPacket();
				packet.setType(IQ.IqType.SET);
				// The collector must exist before sendPacket so a fast reply with this packet id
				// is not missed.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				RequestsInfo requests = new RequestsInfo();
				RequestInfo request = new RequestInfo();

				// Forwarding sends the source module and source id (and the copy-replies flag); a
				// plain edit sends the request id itself.
				if (taskInfoFrom > 0) {
					request.frommodule = taskInfoFrom;
					request.fromId = param.requestId;
					request.copy = param.isCopyReplies ? 1 : 0;
				} else {
					request.setId(param.requestId);
				}
				request.setTitle(param.title);
				request.setContent(param.content);
				// Dates go out as text in TaskTimeUtil's year-to-minute format.
				if (param.lastReplyTime != null) {
					String replyDate = format.format(param.lastReplyTime
							.getTime());
					request.setReplyDate(replyDate);
				}
				if (param.lastOverTime != null) {
					String finishDate = format.format(param.lastOverTime
							.getTime());
					request.setFinishDate(finishDate);
				}
				// Role users are sent as comma-joined id strings; the receiver is a single id.
				request.setCdr(param.beiRequestUserid + "");
				request.setGtcdr(param.joinUserIds);
				request.setCbr(param.copyReportUserIds);
				request.setCsr(param.copySendUserIds);
				request.setAttachmentIds(param.attIds);

				request.smsreminduserids = param.receivedSmsUserids;
				request.issendsmsremind = param.canSendSms;

				request.workprojectcategoryid = param.workprojectcategoryid;
				request.workprojectid = param.workprojectid;

				requests.addRequest(request);
				packet.addItem(requests);
				IQ response = null;
				try {
					// Waits up to Smack's reply timeout. A timeout or exception leaves response
					// null, which counts as failure, and the collector is cancelled in every case.
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// Any reply that is not an ERROR IQ counts as success. Errors in the follow-up
				// attachment steps are only logged and do not change the result.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					Log.d("RequestPacket", response.toXML());
					try {
						LoadAttachments.loadRemoteAtts(collector, conn,
								param.attIds, 3);
						contentFrg.copyUploadSuccessAttachments();
						deleteParamCacheInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return "success";
				}
			}

			return null;
		}

	}

	/**
	 * Serializable snapshot of the form, used both for the cached draft and for submission;
	 * PersonInfo, Attachment and TaskProjectInfo must be serializable for caching to work.
	 */
	public static class Param implements Serializable {
		private static final long serialVersionUID = 1L;
		public long requestId;
		public String title;
		public int beiRequestUserid;
		public PersonInfo beiRequestUserInfo;
		public ArrayList<PersonInfo> joinUserPersons;
		public ArrayList<PersonInfo> copyReportPersons;
		public ArrayList<PersonInfo> copySendPersons;
		/**
		 * Comma-joined user ids built by getUserIds from the person lists above.
		 */
		public String joinUserIds;
		public String copyReportUserIds;
		public String copySendUserIds;
		/**
		 * A null time means the field is empty; checkParam rejects submission in that case.
		 */
		public Calendar lastReplyTime, lastOverTime;
		public String attIds;
		public String content;
		public String[] uploadFilePaths;
		public boolean isRestoreFromCache;
		public String warnUserId;
		public ArrayList<PersonInfo> leaderPersons;
		public ArrayList<Attachment> attachments;
		public boolean isCopyReplies;

		public String workprojectid;
		public int workprojectcategoryid;
		public String categoryname;
		public String projecttitle;
		public int rank;

		public String receivedSmsUserids;
		/**
		 * Only the value 1 triggers the SMS recipient check in checkParam.
		 */
		public int canSendSms;
		public String smsContent;

		/**
		 * Starts as an empty list, so a new Param never has null projects unless a source assigns
		 * null.
		 */
		public ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

	}

	class LoadBaseInfoTask extends AsyncTask<String, Void, Param> {

		/**
		 * Builds the content fragment, fills the values and attaches listeners in that order, on
		 * the main thread.
		 */
		@Override
		protected void onPostExecute(Param result) {
			if (result != null) {
				initContentFrgView(result);
				initViewValues(result);
				initEvent();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Param doInBackground(String... params) {
			Param p = null;
			// For a forwarded request, only title, content and attachments come from the passed
			// request; its users were already spread over the fragments in initView.
			if (taskInfoFrom > 0) {
				p = new Param();
				p.requestId = paramIntent.requestId;
				p.content = requestInfoImpl.getContent();
				p.title = requestInfoImpl.getTitle();
				p.attIds = requestInfoImpl.getMediaStr();
				ArrayList<Attachment> atts = (ArrayList<Attachment>) LoadAttachments
						.loadLocalAtts(p.attIds);
				p.attachments = atts;
			} else {
				IRequestProvider requestProvider = DBHelper.getInstance()
						.getProvider(IRequestProvider.class);
				RequestInfoImpl requestInfo = requestProvider
						.getRequestById(paramIntent.requestId);

				// Falls back to the request passed in the intent when the local database has no
				// row for this id.
				if (requestInfo == null) {
					requestInfo = requestInfoImpl;
				}

				HashMap<RequestUserRole, ArrayList<PersonInfo>> roleUsers = new HashMap<RequestUserRole, ArrayList<PersonInfo>>();
				IRequestUserProvider requestUserProvider = DBHelper
						.getInstance().getProvider(IRequestUserProvider.class);
				DbResult<RequestUserInfoImpl> requsers = requestUserProvider
						.getRequestUsersAndUserNames(paramIntent.requestId);
				List<RequestUserInfoImpl> userinfos = requsers.getList();

				IUserProvider userProvider = DBHelper.getInstance()
						.getProvider(IUserProvider.class);

				// Groups request users by role from their status and loads each one's profile from
				// the user table by id.
				for (RequestUserInfoImpl user : userinfos) {
					int userStatus = user.getUserStatus();
					RequestUserRole userRole = RequestUserRole
							.getState(userStatus);

					ArrayList<PersonInfo> uts = roleUsers.get(userRole);
					if (uts == null) {
						uts = new ArrayList<PersonInfo>();
						roleUsers.put(userRole, uts);
					}
					int userId = user.getUserId();
					UserInfoImpl uii = userProvider.getUserById(userId);
					uts.add(convertoPersonInfo(uii));
				}

				p = new Param();
				p.requestId = paramIntent.requestId;
				// Only the first receiver is kept.
				p.beiRequestUserInfo = roleUsers
						.get(RequestUserRole.BEIREQUESTUSER).get(0);
				p.beiRequestUserid = p.beiRequestUserInfo.getUserId();
				p.joinUserPersons = roleUsers
						.get(RequestUserRole.JOINEQUESTUSER);
				p.copyReportPersons = roleUsers
						.get(RequestUserRole.REPORTEQUESTUSER);

				p.leaderPersons = roleUsers.get(RequestUserRole.Leader_USER);

				// 领导并入抄报人
				if (p.leaderPersons != null && p.leaderPersons.size() > 0) {
					if (p.copyReportPersons == null) {
						p.copyReportPersons = new ArrayList<PersonInfo>();
					}
					p.copyReportPersons.addAll(p.leaderPersons);
				}

				p.copySendPersons = roleUsers
						.get(RequestUserRole.INFOCOPYEQUESTUSER);
				SimpleDateFormat sdf = TaskTimeUtil
						.getYYYYMMDDHHMMFormat();
				if (requestInfo.getReplyDate() != null) {
					Calendar c1 = Calendar.getInstance();
					// If parsing fails, c1 keeps the current time rather than staying empty.
					try {
						c1.setTime(sdf.parse(requestInfo.getReplyDate()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					p.lastReplyTime = c1;
				}
				if (requestInfo.getFinishDate() != null) {
					Calendar c1 = Calendar.getInstance();
					try {
						c1.setTime(sdf.parse(requestInfo.getFinishDate()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					p.lastOverTime = c1;
				}
				p.content = requestInfo.getContent();

				// 把短信通知部分从内容中分离出来
				if (p.content
						.contains("\n\n已向如下人员发送短信通知")) {
					smsContent = p.content
							.substring(
									p.content
											.indexOf("\n\n已向如下人员发送短信通知"),
									p.content.length());
					p.content = p.content
							.substring(
									0,
									p.content
											.indexOf("\n\n已向如下人员发送短信通知"));
				}

				p.title = requestInfo.getTitle();
				p.attIds = requestInfo.getMediaStr();

				p.workprojectid = requestInfo.projectid;
				p.workprojectcategoryid = requestInfo.categoryid;
				p.rank = requestInfo.rank;
				p.projecttitle = requestInfo.projecttitle;
				p.categoryname = requestInfo.categoryname;

				// Project ids, names and rank are copied so the project label and the submitted
				// ids match the stored request.
				p.projectInfos = requestInfo.projectInfos;

				// Attachments are resolved from local storage by the comma-joined media id string.
				ArrayList<Attachment> atts = (ArrayList<Attachment>) LoadAttachments
						.loadLocalAtts(p.attIds);
				p.attachments = atts;
			}

			return p;
		}

		/**
		 * Copies id, avatar, name, sex and sort from the stored user profile.
		 */
		private PersonInfo convertoPersonInfo(UserInfoImpl user) {
			PersonInfo pi = new PersonInfo();
			pi.setUserId(user.getUserId());
			pi.setAvator(user.getAvatar());
			pi.setUserName(user.getUserName());
			pi.setSex(user.getSex());
			pi.setSort(user.getSort());
			return pi;
		}

	}

}
