/*
 * Lets the user compose and submit a new request with these parts: one receiver, plus optional
 * joint receivers, report recipients and copy recipients; reply and finish deadlines; a title,
 * text content, attachments and linked work projects; and SMS reminders. onCreate builds a
 * per-user draft cache key and, if a draft exists, asks whether to restore it before initView,
 * initEvent and initViewValues run. Title, date, user and content changes go through cacheParams,
 * which snapshots the form into a serializable Param via getSubmitParam and saves it under that
 * key. Submitting validates the Param with checkParam, then SubmitRequestTask sends it as an XMPP
 * IQ SET and deletes the draft on success. Four user-picker fragments and a content fragment hold
 * most form state; the activity reads them back on each snapshot and pushes a shared role-to-users
 * map to them when selections change.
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
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.RequestIssuedUsersFragment;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseApplication;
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
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.RequestInfo;
import com.cms.xmpp.packet.model.RequestsInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RequestNewActivity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener,
		RequestIssuedUsersFragment.OnUsersChangeListener, ContentFragment.OnVoiceDialogShowListener {
	/**
	 * Log tag; it is not referenced anywhere in the shown code.
	 */
	private final String tag = "NewAskActivity";
	private EditText requesttitle_et;
	private TextView lastreplytime_tv;
	private TextView lastovertime_tv;
	private Context context;
	private AbsoluteLayout rootView;
	private UIHeaderBarView mHeader;

	private FragmentManager fmanger;
	private RequestIssuedUsersFragment receiverUserFrg;
	private RequestIssuedUsersFragment togetherfrg;
	private RequestIssuedUsersFragment reportorfrg;
	private RequestIssuedUsersFragment copiorfrg;
	private ContentFragment contentFrg;
	private LinearLayout guideContainer;

	private ImageView lastreplytime_clear;
	private ImageView lastovertime_clear;
	private ImageView time_reply_edit_iv;
	private ImageView time_finish_edit_iv;
	private TextView input_tip3_tv;
	/**
	 * True once any snapshot has been taken (getSubmitParam sets it) or a draft was restored;
	 * goBack then asks for confirmation instead of finishing and dropping the draft.
	 */
	private boolean isNotSaved = false;

	private LinearLayout project_ll;
	private TextView project_add_tv;
	/**
	 * Holds a single project id, or the ids joined with commas when several projects were picked
	 * in MultitreeActivity; null when none.
	 */
	private String projectid;
	private int categoryid;

	/**
	 * Draft cache key from onCreate; all load, save and delete calls use it, so a draft belongs to
	 * one sender, target and root.
	 */
	private String mAskCacheKey;
	private int userId;
	private int toUserId;
	private String toUserName;
	/**
	 * Copied into each Param so a submitted or cached snapshot records that it came from a
	 * restored draft.
	 */
	private boolean isRestoreFromCache;
	SmsView smsView;

	/**
	 * Sets up the SMS view, the sender and target ids and the draft key, and starts the config
	 * request; it then builds the form either directly or after the restore prompt.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_new);
		initSmsView();
		context = this;
		fmanger = getSupportFragmentManager();
		userId = XmppManager.getInstance().getUserId();
		// -1 when the caller passed no "userId" extra.
		toUserId = getIntent().getIntExtra("userId", -1);
		toUserName = getIntent().getStringExtra("MOS_PARAMS_USER_NAME");

		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		int rootid = sharedPrefsUtils.getParam("rootid", -1);

		// The target slot is -1 when the target is the sender, so self-requests share a key, e.g.
		// userId 12, toUserId 34, rootid 5 gives "ask_12_34_5", while toUserId 12 (or no extra)
		// gives "ask_12_-1_5".
		mAskCacheKey = String.format("ask_%d_%d_%d", userId, (toUserId != userId ? toUserId : -1), rootid);
		// Runs before initView, so its callback may arrive before or after the receiver fragment
		// exists; getLeapfrogConfig handles both orders.
		getLeapfrogConfig();
		// The dialog cannot be dismissed, so the form is only built once one of its buttons is
		// pressed.
		if (SerializableUtils.exist(mAskCacheKey)) {
			DefaultCircleCornerDialog dialog = new DefaultCircleCornerDialog(this, R.style.defaultPageDialog, R.layout.view_dialog_confirm);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("您之前有未保存的请示信息，是否恢复？");
			dialog.setPositiveButton(new DefaultCircleCornerDialog.OnPositiveButtonClickListener() {

				@Override
				public void onClick() {
					Param p = (Param) SerializableUtils.load(mAskCacheKey);
					isRestoreFromCache = true;
					isNotSaved = true;
					// initView must come first: initViewValues writes into the views and fragments
					// that initView creates. initView receives the Param so that it skips the
					// database lookup of the receiver.
					initView(p);
					initEvent();
					initViewValues(p);
				}
			});
			dialog.setNegativeButton(new DefaultCircleCornerDialog.OnNegativeButtonClickListener() {

				@Override
				public void onClick() {
					// Declining leaves the cached draft on disk; the next cacheParams call
					// overwrites it.
					initView(null);
					initEvent();
				}
			});
			dialog.show();
		} else {
			initView(null);
			initEvent();
		}

	}

	/**
	 * Binds the views, creates and attaches the four user-role fragments and the content fragment,
	 * pre-fills the receiver when asking someone else, and puts a default reply time in place.
	 */
	private void initView(Param param) {
		TextWatcher textWatcher = new TextWatcher() {

			// Caps the title at 30 characters. If a paste makes it 35 long, the first 30 are kept,
			// the cursor moves to the end and the counter shows 30. The nested setText re-enters
			// this callback with a length of 30, so it does not truncate again.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String disContent = requesttitle_et.getText().toString();
				// With an empty field the callback's own count is kept, which is 0 after a full
				// deletion.
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					requesttitle_et.setText(disContent);
					requesttitle_et.setSelection(30);
					count = 30;
				}
				setNumberOfWords(count);
				// Each title change rewrites the draft cache, and through getSubmitParam also
				// marks the form unsaved.
				cacheParams();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		requesttitle_et = (EditText) findViewById(R.id.requesttitle_et);
		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
		rootView = (AbsoluteLayout) findViewById(R.id.rootView);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);

		setNumberOfWords(0);
		// The text is cleared before the watcher is attached, so setup does not trigger
		// cacheParams before the fragments exist.
		requesttitle_et.setText(null);
		requesttitle_et.addTextChangedListener(textWatcher);
		project_ll = (LinearLayout) findViewById(R.id.project_ll);
		if (PersonalConfig.getInstance().isPersonalVersion()) {
			project_ll.setVisibility(View.GONE);
		}
		project_add_tv = (TextView) findViewById(R.id.project_add_tv);
		project_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MultitreeActivity.class);
				intent.putParcelableArrayListExtra("projects", projectInfos);
				// Request code 6000 is matched in onActivityResult; the current selection is
				// passed in so the picker can show it.
				startActivityForResult(intent, 6000);

			}
		});

		// Each user fragment is told its label and its RequestUserRole through its arguments. The
		// same role comes back in onUsersChange.
		Bundle executorsBundle = new Bundle();
		executorsBundle.putString("labelName", getResources().getString(R.string.str_request_berequestusers));
		executorsBundle.putSerializable("requestUserRole", RequestUserRole.BEIREQUESTUSER);

		Bundle supervisionBundle = new Bundle();
		supervisionBundle.putString("labelName", getResources().getString(R.string.str_request_commonberequestusers));
		supervisionBundle.putSerializable("requestUserRole", RequestUserRole.JOINEQUESTUSER);

		Bundle reportorBundle = new Bundle();
		reportorBundle.putString("labelName", getResources().getString(R.string.str_request_copiereport));
		reportorBundle.putSerializable("requestUserRole", RequestUserRole.REPORTEQUESTUSER);

		Bundle copiorBundle = new Bundle();
		copiorBundle.putString("labelName", getResources().getString(R.string.str_request_copier));
		copiorBundle.putSerializable("requestUserRole", RequestUserRole.INFOCOPYEQUESTUSER);

		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 4);

		receiverUserFrg = new RequestIssuedUsersFragment();
		togetherfrg = new RequestIssuedUsersFragment();
		reportorfrg = new RequestIssuedUsersFragment();
		copiorfrg = new RequestIssuedUsersFragment();
		contentFrg = new ContentFragment();

		receiverUserFrg.setArguments(executorsBundle);
		// Gets whatever yueji holds now; a later getLeapfrogConfig response updates the fragment
		// directly.
		receiverUserFrg.setYueji(yueji);
		togetherfrg.setArguments(supervisionBundle);
		reportorfrg.setArguments(reportorBundle);
		copiorfrg.setArguments(copiorBundle);
		contentFrg.setArguments(attBundle);

		// All five fragments are attached in one transaction.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.executors_rl, receiverUserFrg);
		ft.replace(R.id.supervision_rl, togetherfrg);
		ft.replace(R.id.reportor_rl, reportorfrg);
		ft.replace(R.id.copior_rl, copiorfrg);
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();

		lastreplytime_tv = (TextView) findViewById(R.id.lastreplytime_tv);
		lastovertime_tv = (TextView) findViewById(R.id.lastovertime_tv);
		// The database lookup only runs for a fresh form; when restoring, initViewValues puts in
		// the cached receiver instead.
		if (userId != toUserId) {
			mHeader.setTitle("向" + toUserName + "提出请示");
			if (param == null) {
				// The user is read from the local database on a worker thread and set as the
				// single receiver on the UI thread; an unknown id leaves the receiver empty.
				new AsyncTask<Boolean, Void, PersonInfo>() {
					protected void onPostExecute(PersonInfo result) {
						if (result != null) {
							List<PersonInfo> users = new ArrayList<PersonInfo>();
							users.add(result);
							receiverUserFrg.setUsers(users, null);
						}
					};

					protected PersonInfo doInBackground(Boolean... params) {
						DBHelper dbHelper = DBHelper.getInstance();
						IUserProvider userProvider = dbHelper.getProvider(IUserProvider.class);
						UserInfoImpl user = userProvider.getUserById(toUserId);
						if (user == null) {
							return null;
						}
						PersonInfo person = new PersonInfo();
						person.setUserId(user.getUserId());
						person.setUserName(user.getUserName());
						person.setAvator(user.getAvatar());
						return person;
					};
				}.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}
		lastreplytime_clear = (ImageView) findViewById(R.id.lastreplytime_clear);
		lastovertime_clear = (ImageView) findViewById(R.id.lastovertime_clear);
		time_reply_edit_iv = (ImageView) findViewById(R.id.time_reply_edit_iv);
		time_finish_edit_iv = (ImageView) findViewById(R.id.time_finish_edit_iv);
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
		// The tag holds the Calendar and the text holds its display form; getSubmitParam reads
		// only the tag, so the two must be set together.
		lastreplytime_tv.setTag(dtt.calTime);
		lastreplytime_tv.setText(dtt.strTime);
		lastreplytime_clear.setVisibility(View.VISIBLE);
		time_reply_edit_iv.setVisibility(View.GONE);
	}

	boolean yueji = false;

	/**
	 * Sets yueji from GetLeapfrogConfig, where a result of 1 means true and anything else false.
	 * The value is handed to the receiver fragment if that fragment already exists; otherwise
	 * it stays in the field, and initView hands it on when it creates the fragment.
	 */
	void getLeapfrogConfig() {
		// Request parameter rootid comes from the in-memory company info, or from the serialized
		// "company" entry when the application has none.
		String url = "/api/request/GetLeapfrogConfig";
		NetManager netManager = new NetManager(context);
		HashMap<String, String> params = new HashMap<String, String>();

		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		params.put("rootid", "" + getCompanyInfo.getRootid());

		netManager.get("", url, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				// A result of 1 turns yueji on; any other result, including a failure inside
				// JSONResult to find one, turns it off. onError only defers to the base callback
				// and leaves yueji unchanged.
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				if (res.getResult() == 1) {
					yueji = true;
				} else {
					yueji = false;
				}
				if (receiverUserFrg != null) {
					receiverUserFrg.setYueji(yueji);
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});

	}

	/**
	 * Builds the SMS panel. Its callbacks read the user fragments only when they are invoked, so
	 * it can be created before initView creates those fragments.
	 */
	private void initSmsView() {
		ViewGroup parent = (ViewGroup) findViewById(R.id.sms_parent_rl);
		smsView = new SmsView(this, parent, new SmsView.GetSMSUsersListener() {
			@Override
			public List<PersonInfo> getSmsUsers() {
				// Gathers the users of all four roles in order (receiver, joint, report, copy),
				// stamping each PersonInfo with its role name in place on the fragment's own
				// objects.
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				List<PersonInfo> eres = receiverUserFrg.getUsers();
				if (eres != null) {
					for (PersonInfo p : eres) {
						p.setRoleName("被请示人");
						list.add(p);
					}
				}
				List<PersonInfo> sres = togetherfrg.getUsers();
				if (sres != null) {
					for (PersonInfo p : sres) {
						p.setRoleName("共同被请示人");
						list.add(p);
					}
				}
				List<PersonInfo> rres = reportorfrg.getUsers();
				if (rres != null) {
					for (PersonInfo p : rres) {
						p.setRoleName("抄报人");
						list.add(p);
					}
				}
				List<PersonInfo> cres = copiorfrg.getUsers();
				if (cres != null) {
					for (PersonInfo p : cres) {
						p.setRoleName("抄送人");
						list.add(p);
					}
				}
				return list;
			}
		});
		smsView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
			@Override
			public void onSmsCheckboxChecked(boolean isChecked) {
				// Checking the SMS box makes the receivers the default SMS recipients; unchecking
				// empties the defaults.
				if (isChecked) {
					List<PersonInfo> list = new ArrayList<PersonInfo>();
					List<PersonInfo> eres = receiverUserFrg.getUsers();
					if (eres != null) {
						for (PersonInfo p : eres) {
							p.setRoleName("被请示人");
							list.add(p);
						}
					}
					smsView.setDefaultUsers(list);
				} else {
					smsView.setDefaultUsers(new ArrayList<PersonInfo>());
				}
			}
		});
		smsView.init();
	}

	/**
	 * The prefix is 3 characters and the suffix 2, so the span from 3 to length-2 colours just the
	 * number: for 12 the text has 7 characters and characters 3 to 5, "12", turn red.
	 */
	private void setNumberOfWords(int num) {
		SpannableString spanText = new SpannableString("已输入" + num + "个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);
	}

	/**
	 * Current project selection; it is sent to and replaced by the MultitreeActivity result.
	 */
	ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the project picker changes projectid and the label. Every
		// result is still forwarded to the SMS view below.
		if (resultCode == RESULT_OK && requestCode == 6000) {
			projectInfos = data.getParcelableArrayListExtra("projects");
			String title = "";
			projectid = null;

			// With ids "a", "b", "c" and first title "T1", projectid becomes "a,b,c" and the label
			// shows "T1 等3个". An empty or missing list clears projectid and shows an empty title.
			if (projectInfos != null && projectInfos.size() > 0) {

				if (projectInfos.size() == 1) {
					projectid = projectInfos.get(0).getProjectid();
					title = projectInfos.get(0).getProjecttitle();
				} else {
					StringBuffer sb = new StringBuffer();
					// 多个事项时以逗号拼接所有id
					for (int i = 0; i < projectInfos.size(); i++) {
						if (i == 0) {
							sb.append(projectInfos.get(i).getProjectid());
						} else {
							sb.append(",").append(projectInfos.get(i).getProjectid());
						}
					}
					title = projectInfos.get(0).getProjecttitle() + " 等" + projectInfos.size() + "个";
					projectid = sb.toString();
				}

			}
			project_add_tv.setText("工作事项:  " + title);

		}

		if (smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Puts a cached draft back into the views and fragments; p == null does nothing.
	 */
	private void initViewValues(Param p) {
		if (p != null) {
			{
				PersonInfo person = p.beiRequestUserInfo;
				if (person != null) {
					List<PersonInfo> users = new ArrayList<PersonInfo>();
					users.add(person);
					receiverUserFrg.setUsers(users, null);
				}
			}
			if (p.joinUserPersons != null) {
				togetherfrg.setUsers(p.joinUserPersons, null);
			}
			if (p.copyReportPersons != null) {
				// Only the report fragment is given an explicit role here; the other fragments get
				// null.
				reportorfrg.setUsers(p.copyReportPersons, RequestUserRole.REPORTEQUESTUSER);
			}
			if (p.copySendPersons != null) {
				copiorfrg.setUsers(p.copySendPersons, null);
			}

			try {
				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
				boolean isClear = false;
				{
					// A cached reply time earlier than the current default is replaced by the
					// default. In that case the cached finish time is dropped as well, and its
					// edit icon is shown so the user must pick the time again.
					Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
					Calendar now = dtt.calTime;
					if (p.lastReplyTime != null && p.lastReplyTime.getTime().before(now.getTime())) {
						p.lastReplyTime = now;
						isClear = true;
					}

					lastreplytime_clear.setVisibility(View.VISIBLE);
					lastovertime_clear.setVisibility(View.VISIBLE);
					time_reply_edit_iv.setVisibility(View.GONE);
					time_finish_edit_iv.setVisibility(View.GONE);

					lastreplytime_tv.setText(hourAdapter.getDateTime(p.lastReplyTime));
					lastreplytime_tv.setTag(p.lastReplyTime);
					lastovertime_tv.setText(hourAdapter.getDateTime(p.lastOverTime));
					lastovertime_tv.setTag(p.lastOverTime);
					if (isClear) {
						lastovertime_tv.setText(null);
						lastovertime_tv.setTag(null);
						time_finish_edit_iv.setVisibility(View.VISIBLE);
						lastovertime_clear.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Attachments, content and title are restored last. Setting the title fires the
			// watcher, which caches the draft again.
			ArrayList<Attachment> atts = p.attachments;
			if (atts != null) {
				contentFrg.setAttachments(atts);
			}
			contentFrg.setTextContent(p.content);
			requesttitle_et.setText(p.title);
			setNumberOfWords(p.title == null ? 0 : p.title.length());

		}
	}

	/**
	 * Connects header buttons, date fields, edit icons and clear icons to their handlers. It needs
	 * the views from initView.
	 */
	private void initEvent() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// Hides the keyboard before leaving, using both hide flags.
				View focusView = getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				goBack();
			}

			@Override
			public void onButtonNextClick(View view) {
				Param p = getSubmitParam();
				if (checkParam(p)) {
					// The serial executor queues repeated submits, so they do not run in parallel.
					new SubmitRequestTask(p).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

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
		// Clearing removes the Calendar tag, which makes checkParam reject the form, and swaps the
		// clear icon for the edit icon.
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
	 * Joins positive user ids with commas and drops the trailing comma: ids 5, 0, 7 give "5,7". A
	 * null or empty list gives "".
	 */
	public String getUserIds(List<PersonInfo> users) {
		StringBuffer sb = new StringBuffer();
		if (users != null) {
			for (PersonInfo info : users) {
				if(info.getUserId()>0)
				sb.append(info.getUserId()).append(",");
			}
		}
		String userids = "";
		if (sb.length() > 0) {
			userids = sb.substring(0, sb.length() - 1);
		}
		return userids;
	}

	/**
	 * Reads the whole form into a new Param. It serves both as the submit payload and as the draft
	 * snapshot, which is why each call also marks the form unsaved.
	 */
	public Param getSubmitParam() {
		isNotSaved = true;
		Param p = new Param();
		p.title = requesttitle_et.getText().toString();
		List<PersonInfo> pi = receiverUserFrg.getUsers();
		// Only the first receiver is used as the single receiver.
		if (pi != null && pi.size() > 0) {
			p.beiRequestUserid = pi.get(0).getUserId();
			p.beiRequestUserInfo = pi.get(0);
		}

		// These casts require the fragments to return ArrayList instances; any other List would
		// throw ClassCastException.
		p.joinUserPersons = (ArrayList<PersonInfo>) togetherfrg.getUsers();
		p.copySendPersons = (ArrayList<PersonInfo>) copiorfrg.getUsers();
		p.copyReportPersons = (ArrayList<PersonInfo>) reportorfrg.getUsers();

		List<PersonInfo> inUserids = new ArrayList<PersonInfo>();
		// Collects the department leaders who already appear as the receiver or as a joint
		// receiver.
		ArrayList<PersonInfo> mLeaders = DepartHeadUsers.getInstance().getLeadersUsers();
		if (mLeaders != null) {
			for (PersonInfo pp : mLeaders) {
				boolean isInBeiqingshiren = isInUserList(pi, pp.getUserId());
				boolean isInGongTong = isInUserList(p.joinUserPersons, pp.getUserId());
				//如果这些人在被请示人或共同被请示人中
				if (isInBeiqingshiren || isInGongTong) {
					inUserids.add(pp);
				}
			}
		}

		p.categoryid = categoryid;
		p.projectid = projectid;

		// Those leaders are removed only from the report id string; copyReportPersons keeps the
		// full list for the draft. If leader 9 is the receiver and the report list holds 9 and 11,
		// copyReportUserIds is "11".
		ArrayList<PersonInfo> reportorusers = new ArrayList<PersonInfo>();
		if (p.copyReportPersons != null) {

			//有上级领导,需要排除
			if (inUserids.size() > 0) {
				for (PersonInfo ppp : p.copyReportPersons) {
					boolean isInBeiqingshiren = isInUserList(inUserids, ppp.getUserId());
					//如果这些人在被请示人或共同被请示人中
					if (!isInBeiqingshiren) {
						reportorusers.add(ppp);
					}
				}
			} else { //无上级领导,直接添加
				reportorusers.addAll(p.copyReportPersons);
			}

		}

		p.joinUserIds = getUserIds(p.joinUserPersons);
		p.copyReportUserIds = getUserIds(reportorusers);
		p.copySendUserIds = getUserIds(p.copySendPersons);
		p.lastReplyTime = (Calendar) lastreplytime_tv.getTag();
		p.lastOverTime = (Calendar) lastovertime_tv.getTag();
		p.content = contentFrg.getTextContent();

		ArrayList<String> upFilepath = new ArrayList<String>();

		StringBuffer sb = new StringBuffer();
		// Only successfully uploaded attachments are counted: their ids are joined with commas
		// into attIds, and their local paths are collected in the same order.
		List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
		for (Attachment rec : mrecs) {
			sb.append(rec.id).append(",");
			upFilepath.add(rec.localPath);
		}
		String ret = "";
		if (sb.length() > 0) {
			ret = sb.substring(0, sb.length() - 1);
		}
		p.attIds = ret;
		p.uploadFilePaths = upFilepath.toArray(new String[upFilepath.size()]);
		p.isRestoreFromCache = isRestoreFromCache;
		p.attachments = (ArrayList<Attachment>) mrecs;

		//短信
		p.canSendSms = smsView.canSendSms();
		p.receivedSmsUserids = smsView.getUserIds();
		return p;
	}

	/**
	 * Linear scan by user id; a null list counts as not found.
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
	 * Snapshots the form and overwrites the draft under mAskCacheKey; called from the title
	 * watcher, date changes, clear buttons, user changes and content changes.
	 */
	private void cacheParams() {
		Param p = getSubmitParam();
		saveParamCacheInfo(p);
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown as a tip. beiRequestUserid
	 * stays at its default 0 when no receiver was picked. SMS recipients are required only when
	 * canSendSms is 1.
	 */
	private boolean checkParam(Param p) {
		boolean ret = false;
		{
			if (p.title == null || "".equals(p.title)) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写标题");
			} else if (p.beiRequestUserid == 0) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择被请示人");
			} else if (p.lastReplyTime == null) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择最晚回复时间");
			} else if (p.lastOverTime == null) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择最晚完成时间");
			} else if (contentFrg.hasAttUploading()) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
			} else if (p.canSendSms == 1 && Util.isNullOrEmpty(p.receivedSmsUserids)) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择短信接收人!");
			} else {
				ret = true;
			}

		}

		return ret;
	}

	/**
	 * Opens a date-time dialog for the reply or the finish time, depending on the clicked view.
	 * Each dialog starts from the field's current Calendar, or from the default when it is empty,
	 * and both get a limit one hour ahead with the minute field cleared.
	 */
	private void showDatePicker(View v) {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		TaskTimeUtil.getYYYYMMDDHHMMFormat();
		if (v.getId() == R.id.lastreplytime_tv || v.getId() == R.id.time_reply_edit_iv) {
			Calendar c = (Calendar) lastreplytime_tv.getTag();
			if (c == null) {
				
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
				c = dtt.calTime;
			}
			DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择回复时间", c, null, now, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {

				@Override
				public void onSubmitClick(Calendar cal, String dateTime) {
					lastreplytime_tv.setTag(cal);
					lastreplytime_tv.setText(dateTime);
					lastreplytime_clear.setVisibility(View.VISIBLE);
					time_reply_edit_iv.setVisibility(View.GONE);
					isNotSaved = true;
					// Keeps finish no earlier than reply: if the new reply time is later, the
					// finish time is moved up to it. Both tags then hold the same Calendar
					// instance.
					Calendar c = (Calendar) lastovertime_tv.getTag();
					if (c != null && c.getTimeInMillis() < cal.getTimeInMillis()) {
						lastovertime_tv.setTag(cal);
						lastovertime_tv.setText(dateTime);
					}
					cacheParams();
				}
			});

			dialog.show(getSupportFragmentManager(), "UISearchTimeView");
		} else {

			Calendar c = (Calendar) lastovertime_tv.getTag();
			if (c == null) {
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
                c = dtt.calTime;
            }
            DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择完成时间", c, null, now, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener()
            {

				@Override
                public void onSubmitClick(Calendar cal, String dateTime)
				{
					lastovertime_tv.setTag(cal);
					lastovertime_tv.setText(dateTime);
                    lastovertime_clear.setVisibility(View.VISIBLE);
					time_finish_edit_iv.setVisibility(View.GONE);
                    isNotSaved = true;
					// Mirror rule: a finish time earlier than the current reply time pulls the
					// reply time down to it. For example, reply 10:00 with a new finish of 09:00
					// sets reply to 09:00.
					Calendar c = (Calendar) lastreplytime_tv.getTag();
					if (c != null && c.getTimeInMillis() > cal.getTimeInMillis()) {
						lastreplytime_tv.setTag(cal);
						lastreplytime_tv.setText(dateTime);
					}
					cacheParams();
				}
            });
            dialog.show(getSupportFragmentManager(), "UISearchTimeView");
        }
    }
	
	/**
	 * With nothing unsaved it finishes and deletes the draft. Otherwise it asks first, and
	 * confirming finishes after 200 ms while keeping the draft on disk for the restore prompt next
	 * time.
	 */
	private void goBack()
	{
		if (!isNotSaved) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			deleteParamCacheInfo();
		} else {
			DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "您有尚未保存的信息，确定要离开？", new DialogTitleWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick() {
					mHeader.postDelayed(new Runnable() {
						public void run() {
							finish();
							overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
						}
					}, 200);
				}
			});
			dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back key follows the same path as the header's back button.
		goBack();
	}

	/**
	 * Sends one Param as an XMPP request while a progress dialog is shown. A non-null result means
	 * the server did not answer with an ERROR.
	 */
	class SubmitRequestTask extends AsyncTask<String, Void, String> {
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
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "提出请示成功");
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						// After a one-second delay, broadcasts a refresh of the request list and
						// closes the screen, leaving time for the success tip.
						Intent intent = new Intent("ACTION_ASK_LIST_REFRESH");
						sendBroadcast(intent);
						finish();
					}
				}, 1000);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "提出请示失败");
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			XmppManager xm = XmppManager.getInstance();
			// A missing or unauthenticated connection returns null, which onPostExecute reports as
			// failure.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return null;
			}
			XMPPConnection conn = xm.getConnection();
			RequestPacket packet = new RequestPacket();
			packet.setType(IQ.IqType.SET);
			// The collector filters on this packet's id and is created before sending, so only the
			// matching reply is taken and it cannot arrive unseen.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			RequestsInfo requests = new RequestsInfo();
			RequestInfo request = new RequestInfo();
			request.setTitle(param.title);
			request.setContent(param.content);

			request.workprojectid = param.projectid;
			request.workprojectcategoryid = param.categoryid;

			if (param.lastReplyTime != null) {
				String replyDate = format.format(param.lastReplyTime.getTime());

				request.setReplyDate(replyDate);
			}
			if (param.lastOverTime != null) {
				String finishDate = format.format(param.lastOverTime.getTime());

				request.setFinishDate(finishDate);
			}
			// Role mapping: cdr is the single receiver id, gtcdr the joint ids, cbr the report ids
			// without leaders, and csr the copy ids.
			request.setCdr(param.beiRequestUserid + "");
			request.setGtcdr(param.joinUserIds);
			request.setCbr(param.copyReportUserIds);
			request.setCsr(param.copySendUserIds);
			request.setAttachmentIds(param.attIds);

			request.smsreminduserids = param.receivedSmsUserids;
			request.issendsmsremind = param.canSendSms;

			requests.addRequest(request);
			packet.addItem(requests);
			IQ response = null;
			try {
				conn.sendPacket(packet);
				// Waits at most Smack's configured reply timeout; a timeout leaves response null.
				// The finally block releases the collector in every case.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			// Once the request is accepted, any exception while loading attachments or deleting
			// the draft is only logged, and the task still returns "success".
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				Log.d("RequestPacket", response.toXML());
				try {
					LoadAttachments.loadRemoteAtts(collector, conn, param.attIds, 3);
					contentFrg.copyUploadSuccessAttachments();
					deleteParamCacheInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "success";
			}
			return null;
		}
	}

	/**
	 * Serializable form snapshot used both for submitting and for the draft cache. The fixed
	 * serialVersionUID keeps drafts written with this layout readable.
	 */
	public static class Param implements Serializable {

		private static final long serialVersionUID = 1L;

		public String projectid;
		public int categoryid;
		public int beiRequestUserid;
		public PersonInfo beiRequestUserInfo;
		/**
		 * Each role keeps both the PersonInfo list, used to restore a draft, and the comma-joined
		 * id string that is sent.
		 */
		public ArrayList<PersonInfo> joinUserPersons;
		public String joinUserIds;
		public ArrayList<PersonInfo> copySendPersons;
		public String copySendUserIds;
		public ArrayList<PersonInfo> copyReportPersons;
		public String copyReportUserIds;
		public Calendar lastReplyTime;
		public Calendar lastOverTime;
		public String warnUserId;
		public String title;
		public String content;
		public String attIds;
		public String[] uploadFilePaths;
		public boolean isRestoreFromCache;
		public ArrayList<Attachment> attachments;

		//短信
		public String receivedSmsUserids;
		/**
		 * 1 means an SMS reminder is requested; checkParam then requires receivedSmsUserids.
		 */
		public int canSendSms;
	}

	/**
	 * Called by the user fragments when a role's selection changes. With SMS checked, the changed
	 * role's people become the SMS defaults. Then the draft is saved, the role's entry in
	 * selectUserMap is rebuilt and the map is pushed to all four fragments.
	 */
	public void onUsersChange(RequestUserRole userRole, ArrayList<PersonInfo> persons) {
		if (smsView != null && smsView.getIsChecked()) {
			smsView.setDefaultUsers(persons);
		}
		cacheParams();
		initSelectUserMap();
		toSelectUserMap(userRole, persons);

		toFrgSelectUsers(userRole, persons);
	}

	/**
	 * 人员切换之后, 把新选的人员合并到对应角色的已选列表中
	 *
	 * @param taskUserRole 发生变化的角色
	 */
	private void toSelectUserMap(RequestUserRole taskUserRole, ArrayList<PersonInfo> persons) {
		// The role's list is replaced by the current people, skipping duplicates by contains on
		// PersonInfo. persons must not be null.
		Set<Integer> keys = selectUserMap.keySet();
		for (Integer key : keys) {
			if (taskUserRole.getValue() == key) {
				ArrayList<PersonInfo> us = selectUserMap.get(key);
				us.clear();
				for (int i = 0; i < persons.size(); i++) {
					if (!us.contains(persons.get(i))) {
						us.add(persons.get(i));
					}
				}
				selectUserMap.put(key, us);
			}
		}
	}

	/**
	 * Keyed by RequestUserRole value, with one list per role including Leader_USER.
	 * initSelectUserMap creates the lists lazily, and all four fragments share this one map.
	 */
	HashMap<Integer, ArrayList<PersonInfo>> selectUserMap = new HashMap<Integer, ArrayList<PersonInfo>>();

	/**
	 * 初始化各角色的已选用户列表
	 */
	private void initSelectUserMap() {
		// Only missing keys are added, so repeated calls keep the lists already filled.
		if (!selectUserMap.containsKey(RequestUserRole.BEIREQUESTUSER.getValue()))
			selectUserMap.put(RequestUserRole.BEIREQUESTUSER.getValue(), new ArrayList<PersonInfo>());
		if (!selectUserMap.containsKey(RequestUserRole.JOINEQUESTUSER.getValue()))
			selectUserMap.put(RequestUserRole.JOINEQUESTUSER.getValue(), new ArrayList<PersonInfo>());
		if (!selectUserMap.containsKey(RequestUserRole.REPORTEQUESTUSER.getValue()))
			selectUserMap.put(RequestUserRole.REPORTEQUESTUSER.getValue(), new ArrayList<PersonInfo>());
		if (!selectUserMap.containsKey(RequestUserRole.INFOCOPYEQUESTUSER.getValue()))
			selectUserMap.put(RequestUserRole.INFOCOPYEQUESTUSER.getValue(), new ArrayList<PersonInfo>());
		if (!selectUserMap.containsKey(RequestUserRole.Leader_USER.getValue()))
			selectUserMap.put(RequestUserRole.Leader_USER.getValue(), new ArrayList<PersonInfo>());
	}

	private void toFrgSelectUsers(RequestUserRole role, List<PersonInfo> users) {
		// Every fragment is given the same map instance, not a copy.
		receiverUserFrg.setUnSelectUsersMap(selectUserMap);
		togetherfrg.setUnSelectUsersMap(selectUserMap);
		reportorfrg.setUnSelectUsersMap(selectUserMap);
		copiorfrg.setUnSelectUsersMap(selectUserMap);
	}

	@Override
	public void onContentChange() {
		cacheParams();
	}

	@Override
	public void onShow() {
		// Hides the keyboard for both text inputs before the voice dialog is shown.
		Util.hideSoftInputWindow(context, requesttitle_et);
		Util.hideSoftInputWindow(context, contentFrg.getContentEditText());
	}

	/**
	 * Removes the draft; called on a clean exit and after a successful submit.
	 */
	protected void deleteParamCacheInfo() {
		SerializableUtils.clear(mAskCacheKey);
	}

	protected Param loadParamCacheInfo() {
		Param p = (Param) SerializableUtils.load(mAskCacheKey);
		return p;
	}

	protected void saveParamCacheInfo(Param p) {
		SerializableUtils.save(mAskCacheKey, p);
	}
}
