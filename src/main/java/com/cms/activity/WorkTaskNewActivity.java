/*
 * Builds and edits a draft work task: its title, reply and completion deadlines, four role-based
 * user pickers, content with attachments, auto-restart rules, report times, tags, projects, grade
 * and SMS recipients. onCreate builds a cache key from the current user, the target user and
 * rootid. If a serialized draft exists under that key, a dialog asks whether to restore it. Either
 * way it runs initContexts and then initEvents, in that order, because initEvents wires listeners
 * onto views that initContexts looks up. Most edits call cacheWorktaskInfo, which copies the whole
 * form into mWorktaskCacheInfo, hands it to saveWorktaskCacheInfo and sets isNotSaved, so goBack
 * asks before leaving. Child screens report back through onActivityResult, keyed by request code.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.WorkTaskIssuedUsers;
import com.cms.activity.fragment.WorkTaskIssuedUsersFragment;
import com.cms.activity.fragment.WorkTaskTagOperate;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.TaskTagAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogWorkGrade;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.TaskTagInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TagInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements the content and user-picker fragment callbacks, so content edits, role changes and
 * the voice dialog opening all reach this activity and trigger re-caching or keyboard hiding.
 */
public class WorkTaskNewActivity extends WorkTaskNewTaskBase implements ContentFragment.OnContentChangeListener,
		WorkTaskIssuedUsersFragment.OnUsersChangeListener, ContentFragment.OnVoiceDialogShowListener {
	private View ly_work_grade;// 任务评级
	TextView textview_grade;// 任务评级(文本)
	TextView textview_jifen;// 任务评级(评分)
	TextView textview_arrow;
	RatingBar ratingBar;
	private LinearLayout project_ll;
	private TextView project_add_tv;
	/**
	 * Holds the chosen project: one id, or several ids joined with commas; null when the last
	 * selection came back empty.
	 */
	String projectid;
	/**
	 * Zero means an ordinary task; any other value marks a key task and is shown as the rating.
	 */
	int mImportant;// 任务等级
	/**
	 * Pixel height of the star drawable. It stays 0 until initContexts decodes it, and
	 * setWorkGrade only resizes the rating bar when it is non-zero.
	 */
	int scroeHeight = 0;
	int categoryid;
	/* 督办人权限 */
	ToggleButton dubanrenquanxian_tb;
	RelativeLayout shouquan_rl;

	public static final String ARGUMENTS_WORKTASK_TO = "ARGUMENTS_WORKTASK_TO";
	public static final String ARGUMENTS_WORKTASK_TO_USERNAME = "ARGUMENTS_WORKTASK_TO_USERNAME";
	public static final String ARGUMENTS_WORKTASK_INFO = "ARGUMENTS_WORKTASK_INFO";
	/**
	 * Request code for CustomTagActivity; its result starts an AddTagsTask in onActivityResult.
	 */
	public static final int MOS_REQUEST_CODE_TAGS = 1001;
	private UIHeaderBarView mHeader;
	private TextView mWorktaskRequireReplyTime;
	private TextView mWorktaskRequireCompleteTime;
	private EditText mWorktaskTitle;
	private TextView input_tip3_tv;// 输入了多少个字

	/* 自动重启 */
	private LinearLayout restart_ll;
	private LinearLayout restart_container_ll;
	private TextView restart_add_tv;

	/* 汇报通知 */
	private LinearLayout report_container_ll;
	private TextView report_add_tv;

	private LinearLayout xiaojiehuibao_ll;// 小结汇报总布局
	/* 小结汇报 */
	private TextView xiaojie_manage_tv;// 事项/工作闭环管理
	private TextView xiaojie_add_tv;// 添加
	private LinearLayout xiaojie_container_ll;// 添加的小结容器

	private Context mContext;
	/**
	 * Set at construction, whereas mContext is only assigned in onCreate; both end up referring to
	 * this activity.
	 */
	Context context = this;

	/**
	 * One picker fragment per TaskUserRole, created fresh in each initContexts call;
	 * cacheWorktaskInfo and the SMS listeners read users from them.
	 */
	private WorkTaskIssuedUsersFragment executorFrg;
	private WorkTaskIssuedUsersFragment supervisionfrg;
	private WorkTaskIssuedUsersFragment reportorfrg;
	private WorkTaskIssuedUsersFragment copiorfrg;

	private ContentFragment contentFrg;

	/**
	 * True only when no draft was restored; it decides whether the saved grade is shown.
	 */
	private boolean isNew = false;
	/**
	 * Set when a draft is restored and on every cacheWorktaskInfo call; goBack only finishes
	 * without asking, and deletes the draft, while this is false.
	 */
	private boolean isNotSaved = false;

	private ToggleButton worktask_new_direct_tb;
	private RelativeLayout worktask_direct_rl;

	private FragmentManager fmanger;
	private int iUserId;
	/**
	 * Defaults to -1 when the intent carries no target user.
	 */
	private int toUserId;
	private String toUserName;
	/**
	 * Counter for the view ids of restart and report rows; it is post-incremented for each row, so
	 * ids are distinct across both containers.
	 */
	private int position;

	private ImageView time_finish_edit_iv;
	private ImageView worktask_new_require_complete_time_clear;
	private ImageView time_reply_edit_iv;
	private ImageView worktask_new_require_reply_time_clear;

	/**
	 * Request code shared by adding a restart rule and editing an existing restart row.
	 */
	private int intent_auotRestart_requestCode = 100;
	private int intent_to_selected_users = 1010;
	EditText word_number;
	CheckBox fujian_cb;
	NetManager netManager;
	/**
	 * Relative path passed to NetManager.get by getCmsConfigs; TAG below is the request tag for
	 * that call.
	 */
	private String url = "/api/users/GetCmsConfig";
	private String TAG = "GetCmsConfig";
	/**
	 * Last selection returned by MultitreeActivity, sent back to it each time the project row is
	 * tapped.
	 */
	ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_edit);
		// The SMS view's user listener reads the fragments only when it is called, so it can be
		// set up before initContexts creates them.
		initSmsView();
		mContext = WorkTaskNewActivity.this;
		fmanger = getSupportFragmentManager();
		iUserId = XmppManager.getInstance().getUserId();
		// Missing extras give -1 and null; the header title and the executor lookup use them when
		// the target differs from the current user.
		toUserId = getIntent().getIntExtra(ARGUMENTS_WORKTASK_TO, -1);
		toUserName = getIntent().getStringExtra(ARGUMENTS_WORKTASK_TO_USERNAME);

		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		int rootid = sharedPrefsUtils.getParam("rootid", -1);

		tagLayout = (FlowLayout) findViewById(R.id.tag_layout);

		// For example, user 12 issuing to user 34 under rootid 5 gives "worktask_12_34_5". Issuing
		// to oneself uses -1 for the middle part, giving "worktask_12_-1_5".
		mWorktaskCacheKey = String.format("worktask_%d_%d_%d", iUserId, (toUserId != iUserId ? toUserId : -1), rootid);
		workTasktags = new WorkTaskTagOperate(this,context);
		// The dialog cannot be cancelled or dismissed by an outside touch, so the form is only
		// built once one of its buttons is pressed.
		if (SerializableUtils.exist(mWorktaskCacheKey)) {
			DefaultCircleCornerDialog dialog = new DefaultCircleCornerDialog(this, R.style.defaultPageDialog,
					R.layout.view_dialog_confirm);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("您之前有未保存的任务信息，是否恢复？");
			dialog.setNegativeButton(new DefaultCircleCornerDialog.OnNegativeButtonClickListener() {

				@Override
				public void onClick() {
					// Declining builds a blank form, as if no draft existed.
					initContexts(null);
					initEvents();
				}
			});
			dialog.setPositiveButton(new DefaultCircleCornerDialog.OnPositiveButtonClickListener() {

				@Override
				public void onClick() {
					// Restoring marks the form as unsaved right away, so leaving asks for
					// confirmation even with no new edits.
					isNotSaved = true;
					WorktaskInfo taskInfo = (WorktaskInfo) SerializableUtils.load(mWorktaskCacheKey);
					initContexts(taskInfo);
					initEvents();
				}
			});
			dialog.show();
		} else {
			initContexts(null);
			initEvents();
		}

	}

	FlowLayout tagLayout;
	/**
	 * Tag records for the task; entries accumulate across addTagTolistView calls.
	 */
	private List<TagInfo> tags = new ArrayList<TagInfo>();
	WorkTaskTagOperate workTasktags = null;
	/**
	 * Adapter entries behind tagLayout; the whole list is redrawn on each addTagTolistView call.
	 */
	private List<TaskTagAdapter.TagInfo> tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();

	/**
	 * Appends each returned tag to both lists and stores the adapter list on the draft. It then
	 * refills tagLayout with every entry so far. A null or empty result stores nothing, but the
	 * layout is still redrawn.
	 */
	public void addTagTolistView(List<TaskTagInfoImpl> result) {
		if(result!=null && result.size() > 0){
			for (TaskTagInfoImpl info : result) {
				TaskTagAdapter.TagInfo taginfo = (new TaskTagAdapter()).new TagInfo();
				taginfo.id = info.getId();
				taginfo.name = info.getName();
				tagInfos.add(taginfo);
				TagInfo tag = new TagInfo();
				tag.tagid = info.getTagId();
				tag.name = info.getName();
				tags.add(tag);
			}
			mWorktaskCacheInfo.setTagInfos(tagInfos);
		}

		TaskTagAdapter adapter = new TaskTagAdapter(context);
		adapter.fill(tagLayout, tagInfos);
	}

	public void deleteTagFromlistView(int tasktagid) {
	}
	/**
	 * 初始化内容
	 */
	@SuppressWarnings("unchecked")
	private void initContexts(WorktaskInfo taskInfo) {
		if (taskInfo != null) {
			mWorktaskCacheInfo = taskInfo;
		} else {
			mWorktaskCacheInfo = new WorktaskInfo();
			isNew = true;
		}

		word_number = (EditText) findViewById(R.id.word_number);//任务完成字数
		fujian_cb = (CheckBox) findViewById(R.id.fujian_cb);//任务完成需附件
		// The attachment-required box is checked only when the draft's flag is 1.
		fujian_cb.setChecked(mWorktaskCacheInfo.taskfinishhaveatt == 1);

		/*新增工作事项  控制个人版不可用*/
		project_ll = (LinearLayout) findViewById(R.id.project_ll);
		project_add_tv = (TextView) findViewById(R.id.project_add_tv);

		// The personal version hides the project row, but its click listener is still set below.
		if(PersonalConfig.getInstance().isPersonalVersion()) {
			project_ll.setVisibility(View.GONE);
		}

		// Opens the project tree under request code 6000 with the current selection, which is
		// handled in onActivityResult.
		project_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MultitreeActivity.class);
				intent.putParcelableArrayListExtra("projects", projectInfos);
				startActivityForResult(intent, 6000);
			}
		});

		// The count is recomputed from the full title, not the change size. Text over 30
		// characters is cut back. For example, 32 characters keep the first 30 with the cursor at
		// 30. The setText call fires this watcher again with 30 characters, which pass unchanged.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String disContent = mWorktaskTitle.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					mWorktaskTitle.setText(disContent);
					mWorktaskTitle.setSelection(30);
					count = 30;
				}
				setNumberOfWords(count);
				cacheWorktaskInfo();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mWorktaskTitle = (EditText) findViewById(R.id.worktask_new_title);
		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
		String title = mWorktaskCacheInfo.getTitle();
		// The counter starts at the restored title's length, or 0 for a new form or a null title.
		if (taskInfo != null) {
			setNumberOfWords(title != null ? title.length() : 0);
		} else {
			setNumberOfWords(0);
		}

		mWorktaskTitle.setText(title);
		// The watcher is added after the initial text is set. Setting the text earlier would call
		// cacheWorktaskInfo before the fragments and other views it reads exist.
		mWorktaskTitle.addTextChangedListener(textWatcher);

		TextView content_tip = (TextView) findViewById(R.id.content_tip);
		Drawable right = getResources().getDrawable(R.drawable.xing);
		// The star drawable is removed, but its width is kept as right padding so the text sits
		// where it would with the star.
		content_tip.setCompoundDrawables(null, null, null, null);
		content_tip.setPadding(0, 0, right.getIntrinsicWidth(), 0);

		time_finish_edit_iv = (ImageView) findViewById(R.id.time_finish_edit_iv);
		worktask_new_require_complete_time_clear = (ImageView) findViewById(R.id.worktask_new_require_complete_time_clear);
		mWorktaskRequireCompleteTime = (TextView) findViewById(R.id.worktask_new_require_complete_time);

		// A restored completion time is shown with its clear icon, and the edit icon is hidden.
		if (mWorktaskCacheInfo.getCompleteTime() != null) {
			Calendar cal = mWorktaskCacheInfo.getCompleteTime();
			Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			mWorktaskRequireCompleteTime.setTag(cal);
			mWorktaskRequireCompleteTime.setText(hourAdapter.getDateTime(mWorktaskCacheInfo.getCompleteTime()));
			worktask_new_require_complete_time_clear.setVisibility(View.VISIBLE);
			time_finish_edit_iv.setVisibility(View.GONE);
		}

		time_reply_edit_iv = (ImageView) findViewById(R.id.time_reply_edit_iv);
		worktask_new_require_reply_time_clear = (ImageView) findViewById(R.id.worktask_new_require_reply_time_clear);
		mWorktaskRequireReplyTime = (TextView) findViewById(R.id.worktask_new_require_reply_time);
		if (mWorktaskCacheInfo.getReplyTime() != null) {
			Calendar.getInstance();
			Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			Adapter00HourTo24Hour.DefalutDateTime defaultDateTime = hourAdapter.getDefaultDateTime();

			// A restored reply time earlier than the adapter's default is replaced by that
			// default. The completion time is also cleared from the view, so the next cache drops
			// it.
			if (mWorktaskCacheInfo.getReplyTime().getTime().before(defaultDateTime.calTime.getTime())) {
				mWorktaskCacheInfo.setReplyTime(defaultDateTime.calTime);
				mWorktaskRequireCompleteTime.setTag(null);
				mWorktaskRequireCompleteTime.setText(null);
				worktask_new_require_complete_time_clear.setVisibility(View.GONE);
				time_finish_edit_iv.setVisibility(View.VISIBLE);
			}

			Calendar cal = mWorktaskCacheInfo.getReplyTime();
			mWorktaskRequireReplyTime.setTag(cal);
			mWorktaskRequireReplyTime.setText(hourAdapter.getDateTime(cal));
			worktask_new_require_reply_time_clear.setVisibility(View.VISIBLE);
			time_reply_edit_iv.setVisibility(View.GONE);
		} else {
			// With no reply time, the default is both shown and stored in the tag, so a new form
			// already has a reply deadline.
			Adapter00HourTo24Hour.DefalutDateTime dtt = Adapter00HourTo24Hour.getInstance().getDefaultDateTime();
			mWorktaskRequireReplyTime.setTag(dtt.calTime);
			mWorktaskRequireReplyTime.setText(dtt.strTime);
			worktask_new_require_reply_time_clear.setVisibility(View.VISIBLE);
			time_reply_edit_iv.setVisibility(View.GONE);
		}

		ArrayList<PersonInfo> executors = (ArrayList<PersonInfo>) mWorktaskCacheInfo.getExecutors();
		ArrayList<PersonInfo> supersivions = (ArrayList<PersonInfo>) mWorktaskCacheInfo.getSupersivions();
		ArrayList<PersonInfo> reportors = (ArrayList<PersonInfo>) mWorktaskCacheInfo.getReportors();
		ArrayList<PersonInfo> copiors = (ArrayList<PersonInfo>) mWorktaskCacheInfo.getCopiors();

		// The shared selection list is emptied and refilled with every role's users from this
		// draft, so earlier forms leave nothing behind.
		List<PersonInfo> allSelectUsers = WorkTaskIssuedUsers.getInstance().getAllSelectUsers();
		allSelectUsers.clear();

		allSelectUsers.addAll(executors);
		allSelectUsers.addAll(supersivions);
		allSelectUsers.addAll(reportors);
		allSelectUsers.addAll(copiors);

		Bundle tuargs = new Bundle();
		// Each picker gets its label, its role and its preselected users. The supervision picker
		// also gets the draft's taskdivisiondeemcompleted flag.
		tuargs.putString("labelName", getResources().getString(R.string.str_worktask_executor));
		tuargs.putSerializable("taskUserRole", TaskUserRole.Executor);
		tuargs.putSerializable("defaultUsers", executors);

		Bundle sbargs = new Bundle();
		sbargs.putString("labelName", getResources().getString(R.string.str_worktask_checkor));
		sbargs.putInt("taskdivisiondeemcompleted",mWorktaskCacheInfo.taskdivisiondeemcompleted);
		sbargs.putSerializable("taskUserRole", TaskUserRole.Supervision);
		sbargs.putSerializable("defaultUsers", supersivions);

		Bundle rbargs = new Bundle();
		rbargs.putString("labelName", getResources().getString(R.string.str_worktask_copierreport));// "抄送/报"
		rbargs.putSerializable("taskUserRole", TaskUserRole.Reportor);
		rbargs.putSerializable("defaultUsers", reportors);

		Bundle cbargs = new Bundle();
		cbargs.putString("labelName", getResources().getString(R.string.str_worktask_copier));// "抄送"
		cbargs.putSerializable("taskUserRole", TaskUserRole.Copior);
		cbargs.putSerializable("defaultUsers", copiors);

		Bundle attBundle = new Bundle();
		attBundle.putString("content", mWorktaskCacheInfo.getContent());
		attBundle.putInt("intent_from", 2);

		executorFrg = new WorkTaskIssuedUsersFragment();
		supervisionfrg = new WorkTaskIssuedUsersFragment();
		reportorfrg = new WorkTaskIssuedUsersFragment();
		copiorfrg = new WorkTaskIssuedUsersFragment();
		contentFrg = new ContentFragment();

		executorFrg.setArguments(tuargs);
		supervisionfrg.setArguments(sbargs);
		reportorfrg.setArguments(rbargs);
		copiorfrg.setArguments(cbargs);

		contentFrg.setArguments(attBundle);

		// One transaction places all five fragments. commit only schedules the change, so the
		// fragments may not have views yet right after this call.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.executors_rl, executorFrg);
		ft.replace(R.id.supervision_rl, supervisionfrg);
		ft.replace(R.id.reportor_rl, reportorfrg);
		ft.replace(R.id.copior_rl, copiorfrg);
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();

		ArrayList<Attachment> atts = mWorktaskCacheInfo.getAttachments();
		if (atts != null) {
			// Attachments are passed to the content fragment after it is created and before its
			// transaction runs.
			contentFrg.setAttachments(atts);
		}

		// When issuing to someone else with no executors yet, the target user is read from the
		// local database off the main thread. That user then becomes the only executor.
		if (iUserId != toUserId) {
			mHeader.setTitle("向" + toUserName + "下达任务");
			if (mWorktaskCacheInfo.getExecutors() == null || mWorktaskCacheInfo.getExecutors().size() <= 0)
				new AsyncTask<Boolean, Void, PersonInfo>() {
					@Override
					protected void onPostExecute(PersonInfo result) {
						List<PersonInfo> persons = new ArrayList<PersonInfo>();
						persons.add(result);
						executorFrg.setUsers(persons);
					}

					@Override
					protected PersonInfo doInBackground(Boolean... params) {
						DBHelper dbHelper = DBHelper.getInstance();
						IUserProvider userProvider = dbHelper.getProvider(IUserProvider.class);
						UserInfoImpl user = userProvider.getUserById(toUserId);
						PersonInfo person = new PersonInfo();
						person.setUserId(user.getUserId());
						person.setUserName(user.getUserName());
						person.setAvator(user.getAvatar());
						return person;
					}
				}.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		}

		worktask_direct_rl = (RelativeLayout) findViewById(R.id.worktask_direct_rl);

		// The direct-issue toggle row is shown only with two or more executors; onUsersChange
		// keeps it in step afterwards.
		if (executors != null && executors.size() > 1) {
			worktask_direct_rl.setVisibility(View.VISIBLE);
		} else {
			worktask_direct_rl.setVisibility(View.GONE);
		}

		worktask_new_direct_tb = (ToggleButton) findViewById(R.id.worktask_new_direct_tb);
		// The tag holds the 0 or 1 direct flag that cacheWorktaskInfo reads; the change listener
		// in initEvents keeps it in step with the checked state.
		worktask_new_direct_tb.setTag(mWorktaskCacheInfo.getTaskDirect());
		if (mWorktaskCacheInfo.getTaskDirect() == 1) {
			worktask_new_direct_tb.setChecked(true);
		}

		restart_ll = (LinearLayout) findViewById(R.id.restart_ll);
		restart_container_ll = (LinearLayout) findViewById(R.id.restart_container_ll);

		// Each restored restart rule gets its own row, numbered from the position counter.
		ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels = mWorktaskCacheInfo.getRestartModels();
		if (restartModels != null && restartModels.size() > 0) {
			for (WorkTaskAutoRestartActivity.RestartModel r : restartModels) {
				addRestartView(r);
			}
		}

		restart_add_tv = (TextView) findViewById(R.id.restart_add_tv);
		restart_add_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WorkTaskNewActivity.this, com.cms.activity.WorkTaskAutoRestartActivity.class);
				startActivityForResult(i, intent_auotRestart_requestCode);
			}
		});

		report_container_ll = (LinearLayout) findViewById(R.id.report_container_ll);
		// A restored draft's report times come back as rows, from the "|"-joined summary the rows
		// were saved as.
		String summary = mWorktaskCacheInfo.getSummary();
		if (!Util.isNullOrEmpty(summary)) {
			SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			for (String time : summary.split("\\|")) {
				try {
					Calendar cal = Calendar.getInstance();
					cal.setTime(sdf.parse(time));
					addReportView(cal);
				} catch (ParseException e) {
					// A time that fails to parse is skipped; the remaining times still get rows.
					e.printStackTrace();
				}
			}
		}
		report_add_tv = (TextView) findViewById(R.id.report_add_tv);
		report_add_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing no default and no row makes the dialog's submit add a new row.
				showReportDateDailog(null, null);
			}
		});
		/*标签*/
		TextView textview_tag = (TextView) findViewById(R.id.textview_tag);
		textview_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showAddCustomTagActivity();
			}
		});

		/* 事项/工作闭环管理 */
		xiaojie_manage_tv = (TextView) findViewById(R.id.xiaojie_manage_tv);

		xiaojie_add_tv = (TextView) findViewById(R.id.xiaojie_add_tv);
		xiaojiehuibao_ll = (LinearLayout) findViewById(R.id.xiaojiehuibao_ll);
		xiaojie_container_ll = (LinearLayout) findViewById(R.id.xiaojie_container_ll);
		shouquan_rl = (RelativeLayout) findViewById(R.id.shouquan_rl);

		dubanrenquanxian_tb = (ToggleButton) findViewById(R.id.dubanrenquanxian_tb);
		if (mWorktaskCacheInfo.taskdivisiondeemcompleted == 1) {
			dubanrenquanxian_tb.setChecked(true);
		}


		// 任务等级
		ly_work_grade = findViewById(R.id.ly_work_grade);
		ly_work_grade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWorkGradeDialog();
			}
		});
		// The server reply only changes ly_work_grade's visibility, so the request can start
		// before the grade views below are looked up.
		canAddImportantTask();

		textview_grade = (TextView) findViewById(R.id.textview_grade);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		textview_jifen = (TextView) findViewById(R.id.textview_jifen);
		textview_arrow = (TextView) findViewById(R.id.textview_arrow);

		// 设置等级的初始数据
		scroeHeight = BitmapFactory.decodeResource(this.getResources(), R.drawable.xing_grade).getHeight();

		// A restored draft shows its saved grade; a new one starts as an ordinary task with the
		// rating and points hidden.
		if (!isNew) {
			 setWorkGrade(mWorktaskCacheInfo.getImportant());
		}else {
			setWorkGrade(0);
			ratingBar.setVisibility(View.GONE);
			textview_jifen.setVisibility(View.GONE);

		}

		// Fills word_number from the server's taskFinishNum, replacing whatever the field held.
		getCmsConfigs();
	}
      /**
       * Sends a GET with no parameters. Only success is handled, and a missing value leaves the
       * field blank, which cacheWorktaskInfo stores as 0.
       */
      private void getCmsConfigs(){
     	 HashMap<String, String> params = new HashMap<String, String>();
     		netManager=new NetManager(this);
     	
      	 netManager.get(TAG, url, params,new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					NetManager.JSONResult jResult = new NetManager.JSONResult(response.body());
					String taskFinishNum = jResult.getStringValue("taskFinishNum");
					if (Util.isNullOrEmpty(taskFinishNum)) {
						taskFinishNum = "";
					}
					word_number.setText(taskFinishNum+"");

				}
			});


       }
	/*标签*/
	private void showAddCustomTagActivity() {
		// Opens the tag screen under MOS_REQUEST_CODE_TAGS with the module extra the screen reads.
		Intent intent = new Intent(context, CustomTagActivity.class);
		intent.putExtra("module",2);
		startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
	}

	SmsView smsView;

	/**
	 * The SMS candidates are gathered from all four pickers in a fixed order. Each person is
	 * labelled with their role name before being added, and someone in two roles appears once per
	 * role.
	 */
	private void initSmsView() {
		ViewGroup parent = (ViewGroup) findViewById(R.id.sms_parent_rl);
		smsView = new SmsView(this, parent, new SmsView.GetSMSUsersListener() {

			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<PersonInfo>();

				List<PersonInfo> eres = executorFrg.getUsers();
				if (eres != null) {
					for (PersonInfo p : eres) {
						p.setRoleName("承担者");
						list.add(p);
					}
				}

				List<PersonInfo> sres = supervisionfrg.getUsers();
				if (sres != null) {
					for (PersonInfo p : sres) {
						p.setRoleName("督办人");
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
				// Checking the SMS box sets the default recipients to the executors only.
				if (isChecked) {
					List<PersonInfo> list = new ArrayList<PersonInfo>();
					List<PersonInfo> eres = executorFrg.getUsers();
					if (eres != null) {
						for (PersonInfo p : eres) {
							p.setRoleName("承担者");
							list.add(p);
						}
					}
					smsView.setDefaultUsers(list);
				}
			}
		});
		smsView.init();
	}

	public void showWorkGradeDialog() {
		// A submitted grade is applied at once and then cached.
		DialogWorkGrade dialog = DialogWorkGrade.getInstance("任务评级", null, "0", new DialogWorkGrade.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(int important) {
				setWorkGrade(important);
				cacheWorktaskInfo();
			}
		});
		dialog.show(getSupportFragmentManager(), "dialogedittow");
	}

	/**
	 * Resizes the rating bar to the star height when it is known. Zero shows "普通任务" and hides the
	 * stars. Any other value shows that many stars with the points multiplier one higher: for
	 * example, 2 gives "(3倍积分)".
	 */
	private void setWorkGrade(int important) {
		mImportant = important;
		textview_arrow.setVisibility(View.INVISIBLE);
		if (scroeHeight != 0) {
			ViewGroup.LayoutParams llp = ratingBar.getLayoutParams();
			llp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = scroeHeight;
			ratingBar.setLayoutParams(llp);
		}
		if (important == 0) {
			textview_grade.setText("普通任务");
			textview_grade.setVisibility(View.VISIBLE);
			ratingBar.setVisibility(View.GONE);
			textview_jifen.setVisibility(View.GONE);
		} else {
			textview_grade.setText("重点任务");
			ratingBar.setRating(important);
			String jifen = "(" + (important + 1) + "倍积分)";
			textview_jifen.setText(jifen);
			textview_grade.setVisibility(View.VISIBLE);
			ratingBar.setVisibility(View.VISIBLE);
			textview_jifen.setVisibility(View.VISIBLE);
		}
	}

	private void setNumberOfWords(int num) {
		String disContent = "已输入" + num + "个字(30个字以内)";
		SpannableString spanText = new SpannableString(disContent);
		// The span runs from index 3 to 10 characters before the end, which covers just the
		// digits. For example, 12 gives a 15-character text, coloured from 3 to 5, which is "12".
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 10,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		input_tip3_tv.setText(spanText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String content, tagIds, title;
		// Only RESULT_OK results are handled here; the SMS view still gets every result below.
		if (resultCode == RESULT_OK) {
			if (requestCode == intent_auotRestart_requestCode) {
				// A deletion removes the row whose id matches position. Otherwise a matching row
				// is updated in place. A position of -1 matches no row, because ids start at 0, so
				// a new row is appended.
				boolean isDel = data.getBooleanExtra("isDel", false);
				int position = data.getIntExtra("position", -1);
				if (isDel) {
					removeRestartView(position);
				} else {
					WorkTaskAutoRestartActivity.RestartModel restartModel = (WorkTaskAutoRestartActivity.RestartModel) data.getSerializableExtra("restartModel");
					TextView childView = getChildRestartView(position);
					if (childView != null) {
						childView.setTag(restartModel);
						childView.setText(restartModel != null ? restartModel.toString() : null);
					} else {
						addRestartView(restartModel);
					}
				}

				// The draft's restart list is rebuilt from the rows in their on-screen order after
				// every change.
				ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels = getRestartLayoutModels();
				mWorktaskCacheInfo.setRestartModels(restartModels);
				cacheWorktaskInfo();
			} else if (requestCode == MOS_REQUEST_CODE_TAGS) {
				content = data.getStringExtra("content");
				tagIds = data.getStringExtra("tagids");
				// A result with neither content nor tag ids is rejected with a toast before any
				// task starts.
				if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(tagIds)) {
					Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The tags are added on the serial executor, so tag operations run one at a time.
				workTasktags.new AddTagsTask(0L,content,tagIds).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}else if(requestCode == 6000){
				projectInfos = data.getParcelableArrayListExtra("projects");
				title = "";
				// Several projects are stored as comma-joined ids and labelled with the first
				// title plus a count. For example, ids a, b and c give "a,b,c" and the label
				// "<first title> 等3个". A null or empty result clears projectid and shows
				// an empty title.
				projectid = null;
				if(projectInfos != null && projectInfos.size() > 0){
					if(projectInfos.size() == 1){
						projectid = projectInfos.get(0).getProjectid();
						title = projectInfos.get(0).getProjecttitle();
					} else {
						StringBuffer sb = new StringBuffer();
						for(int i=0; i < projectInfos.size(); i++){
							if(i == 0)
								sb.append(projectInfos.get(i).getProjectid());
							else
								sb.append(",").append(projectInfos.get(i).getProjectid());
						}
						title = projectInfos.get(0).getProjecttitle() + " 等"+projectInfos.size()+"个";
						projectid = sb.toString();
					}

				}
				mWorktaskCacheInfo.setWorkprojectid(projectid);
				project_add_tv.setText("工作事项:  "+title);
			}
		}

		// Every result, including cancelled ones, is passed to the SMS view.
		if (smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void removeRestartView(int position) {
		View childView = getChildRestartView(position);
		if (childView != null) {
			restart_container_ll.removeView(childView);
		}
	}

	/**
	 * Searches the rows for the view id assigned from position when the row was made; returns null
	 * when none matches.
	 */
	private TextView getChildRestartView(int position) {
		int count = restart_container_ll.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = restart_container_ll.getChildAt(i);

			int id = v.getId();
			if (position == id) {
				return (TextView) v;
			}
		}
		return null;
	}

	/**
	 * Removes the first report row with the given id. The caller re-caches afterwards so the
	 * summary drops it.
	 */
	private void removedReportView(int position) {
		int count = report_container_ll.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = report_container_ll.getChildAt(i);
			int id = v.getId();
			if (position == id) {
				report_container_ll.removeView(v);
				break;
			}
		}
	}

	/**
	 * The row's id comes from the shared position counter, and its clear icon carries the same id
	 * in its tag. The time label's text feeds the summary string, and its tag holds the Calendar
	 * that cacheWorktaskInfo collects.
	 */
	private void addReportView(Calendar cal) {
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		String time = sdf.format(cal.getTime());
		View report_ll = View.inflate(this, R.layout.activity_worktask_detail_report_add_item, null);

		int reportId = position++;
		report_ll.setId(reportId);

		final TextView report_work_tv = (TextView) report_ll.findViewById(R.id.worktask_report_time);
		report_work_tv.setTag(cal);
		report_work_tv.setText(time);
		report_work_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = (Calendar) v.getTag();
				showReportDateDailog(cal, report_work_tv);
			}
		});

		ImageView worktask_report_clear = (ImageView) report_ll.findViewById(R.id.worktask_report_clear);
		worktask_report_clear.setTag(reportId);
		worktask_report_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int id = (Integer) view.getTag();
				removedReportView(id);
				cacheWorktaskInfo();
			}
		});
		report_container_ll.addView(report_ll);
	}

	/**
	 * The dialog's minimum and default are now, unless a row's own time is passed in. It refuses
	 * to open when the reply and completion deadlines format to the same minute.
	 */
	private void showReportDateDailog(Calendar defaultCal, final TextView report_work_tv) {
		Calendar min, c, mc;
		min = Calendar.getInstance();
		defaultCal = null == defaultCal ? min : defaultCal;
		c = (Calendar) mWorktaskRequireReplyTime.getTag();
		mc = (Calendar) mWorktaskRequireCompleteTime.getTag();
		final SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		if (c != null && mc != null) {
			String rt = sdf.format(c.getTime());
			String et = sdf.format(mc.getTime());
			if (rt.equals(et)) {
				Toast.makeText(this, "最晚回复时间和最晚完成时间重复时，不允许添加！", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Final copies let the anonymous listener read the deadlines as they were when the dialog
		// opened.
		final Calendar c2 = c;
		final Calendar mc2 = mc;
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择小结汇报时间",
				defaultCal, null, min, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar cal, String dateTime) {
						long rt = 0, ft = 0;
						if (c2 != null)
							rt = c2.getTimeInMillis();

						if (mc2 != null)
							ft = mc2.getTimeInMillis();

						long curr = cal.getTimeInMillis();

						// The chosen time must lie strictly between the deadlines; an unset
						// deadline is not checked. For example, with reply 10:00 and completion
						// 18:00, 10:00 and 18:00 are rejected and 12:00 is accepted.
						if ((c2 != null && curr <= rt) || (mc2 != null && curr >= ft)) {
							Toast.makeText(WorkTaskNewActivity.this, "小结汇报时间必须在最晚回复时间和最晚完成时间之间！", Toast.LENGTH_SHORT).show();
							return;
						}

						// With no row passed in, a new row is added; otherwise the tapped row's
						// tag and text are updated.
						if (null == report_work_tv) {
							addReportView(cal);
						} else {
							String time = sdf.format(cal.getTime());
							report_work_tv.setTag(cal);
							report_work_tv.setText(time);
						}
						cacheWorktaskInfo();
					}

				});
		dialog.show(getSupportFragmentManager(), "report");
	}

	/**
	 * Tapping the row reopens the restart screen with this row's id and model, so the result
	 * updates this row instead of adding one.
	 */
	private void addRestartView(WorkTaskAutoRestartActivity.RestartModel restartModel) {
		TextView auto_start_work_tv = (TextView) View.inflate(this, R.layout.activity_worktask_restart_item, null);
		auto_start_work_tv.setId(position++);
		auto_start_work_tv.setTag(restartModel);
		auto_start_work_tv.setText(restartModel != null ? restartModel.toString() : null);
		auto_start_work_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WorkTaskNewActivity.this, com.cms.activity.WorkTaskAutoRestartActivity.class);
				i.putExtra("position", v.getId());
				i.putExtra("restartModel", (WorkTaskAutoRestartActivity.RestartModel) v.getTag());
				startActivityForResult(i, intent_auotRestart_requestCode);
			}
		});
		restart_container_ll.addView(auto_start_work_tv);
	}

	/**
	 * Collects each row's model tag in on-screen order; a null model is kept as a null entry.
	 */
	private ArrayList<WorkTaskAutoRestartActivity.RestartModel> getRestartLayoutModels() {
		ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels = new ArrayList<WorkTaskAutoRestartActivity.RestartModel>();
		int count = restart_container_ll.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = restart_container_ll.getChildAt(i);
			WorkTaskAutoRestartActivity.RestartModel restartModel = (WorkTaskAutoRestartActivity.RestartModel) v.getTag();
			restartModels.add(restartModel);
		}
		return restartModels;
	}

	private void initEvents() {
		// Back hides the keyboard with two different flags before goBack decides whether to
		// confirm.
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View focusView = getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				goBack();
			}
		});
		mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form is cached first so that saveWorktask works with the current values.
				cacheWorktaskInfo();
				saveWorktask();
			}
		});
		// One listener serves both time labels and both edit icons; showDatePicker tells which
		// deadline is meant by view identity.
		View.OnClickListener changeDateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		};

		// Clearing a time nulls its tag, so the next cache stores no deadline.
		worktask_new_require_reply_time_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWorktaskRequireReplyTime.setText(null);
				mWorktaskRequireReplyTime.setTag(null);
				time_reply_edit_iv.setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
				cacheWorktaskInfo();
			}
		});

		worktask_new_require_complete_time_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWorktaskRequireCompleteTime.setText(null);
				mWorktaskRequireCompleteTime.setTag(null);
				time_finish_edit_iv.setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
				cacheWorktaskInfo();
			}
		});

		mWorktaskRequireReplyTime.setOnClickListener(changeDateClickListener);
		mWorktaskRequireCompleteTime.setOnClickListener(changeDateClickListener);
		time_finish_edit_iv.setOnClickListener(changeDateClickListener);
		time_reply_edit_iv.setOnClickListener(changeDateClickListener);

		// The checked state is written to the tag as 1 or 0 because cacheWorktaskInfo reads the
		// tag.
		worktask_new_direct_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					worktask_new_direct_tb.setTag(1);
				} else {
					worktask_new_direct_tb.setTag(0);
				}
				cacheWorktaskInfo();
			}
		});
	}

	/**
	 * The earliest allowed time is one hour from now with the minute field cleared. For example,
	 * 14:25 gives a minimum at 15 o'clock with minute 0.
	 */
	private void showDatePicker(View v) {
		TaskTimeUtil.getYYYYMMDDHHMMFormat();
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		Calendar c;
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);


		// Any view other than the reply label or its icon edits the completion time.
		if (v != mWorktaskRequireReplyTime && v != time_reply_edit_iv) {	// 完成时间设置
			Calendar finish_cal=(Calendar) mWorktaskRequireReplyTime.getTag();
		    c= (Calendar) mWorktaskRequireCompleteTime.getTag();
			// With no completion time set, the dialog opens at the adapter's default time.
			if (c == null) {
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
				c = dtt.calTime;
			}
			DialogSelectMiniteZeroDateTime dialog =
					DialogSelectMiniteZeroDateTime.getInstance("选择完成时间", c, null, now,
							new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
								@Override
								public void onSubmitClick(Calendar cal, String dateTime) {
									mWorktaskRequireCompleteTime.setTag(cal);
									mWorktaskRequireCompleteTime.setText(dateTime);
									worktask_new_require_complete_time_clear.setVisibility(View.VISIBLE);
									time_finish_edit_iv.setVisibility(View.GONE);
									cacheWorktaskInfo();
									isNotSaved = true;
									// 时间冲突时
									Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
									long s = hourAdapter.getTimeInMillis(mWorktaskRequireReplyTime.getText().toString());
									long e = hourAdapter.getTimeInMillis(dateTime);
									// If the reply deadline is later than the new completion time,
									// it is pulled back to match. For example, reply 18:00 and
									// completion 16:00 moves the reply to 16:00.
									if (s > e && mWorktaskRequireReplyTime.getTag() != null) {
										mWorktaskRequireReplyTime.setTag(cal);
										mWorktaskRequireReplyTime.setText(hourAdapter.getDateTime(cal));
									}
								}

							});
			dialog.show(getSupportFragmentManager(), "UISearchTimeView");

		} else {
			c = (Calendar) mWorktaskRequireReplyTime.getTag();
			if (c == null) {
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
				c = dtt.calTime;
			}
			DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择回复时间", c, null, now,
					new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
						@Override
						public void onSubmitClick(Calendar cal, String dateTime) {
							mWorktaskRequireReplyTime.setTag(cal);
							mWorktaskRequireReplyTime.setText(dateTime);
							worktask_new_require_reply_time_clear.setVisibility(View.VISIBLE);
							time_reply_edit_iv.setVisibility(View.GONE);
							cacheWorktaskInfo();
							isNotSaved = true;
							Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
							long s = hourAdapter.getTimeInMillis(dateTime);
							long e = hourAdapter.getTimeInMillis(mWorktaskRequireCompleteTime.getText().toString());
							// If the new reply deadline is later than the completion time, the
							// completion time is pushed forward and cached again. For example,
							// reply 20:00 and completion 18:00 moves the completion to 20:00.
							if (s > e && mWorktaskRequireCompleteTime.getTag() != null) {
								mWorktaskRequireCompleteTime.setTag(cal);
								mWorktaskRequireCompleteTime.setText(hourAdapter.getDateTime(cal));
								cacheWorktaskInfo();
							}
						}
					});
			dialog.show(getSupportFragmentManager(), "UISearchTimeView");
		}
	}

	@Override
	protected void cacheWorktaskInfo() {
		isNotSaved = true;
		mWorktaskCacheInfo.setTitle(mWorktaskTitle.getText().toString());
		mWorktaskCacheInfo.setReplyTime((Calendar) mWorktaskRequireReplyTime.getTag());
		mWorktaskCacheInfo.setCompleteTime((Calendar) mWorktaskRequireCompleteTime.getTag());
		mWorktaskCacheInfo.setContent(contentFrg.getTextContent());
		mWorktaskCacheInfo.setExecutors(executorFrg.getUsers());
		mWorktaskCacheInfo.setSupersivions(supervisionfrg.getUsers());
		mWorktaskCacheInfo.setReportors(reportorfrg.getUsers());
		mWorktaskCacheInfo.setCopiors(copiorfrg.getUsers());

		ArrayList<String> upFilepath = new ArrayList<String>();
		List<Attachment> mrecs;
		List<Attachment> uploadAtts;

		StringBuffer sb = new StringBuffer();
		mrecs = contentFrg.getAllSuccessAttachments();
		for (Attachment rec : mrecs) {
			sb.append(rec.id).append(",");
		}

		uploadAtts = contentFrg.getUploadSuccessAttachments();
		for (Attachment rec : uploadAtts) {
			upFilepath.add(rec.localPath);
		}

		// Attachment ids are joined with commas, with the trailing comma dropped. For example, ids
		// 7 and 9 give "7,9", and no attachments give "".
		mWorktaskCacheInfo.setMediaStr(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
		mWorktaskCacheInfo.setUploadFilePaths(upFilepath.toArray(new String[upFilepath.size()]));
		mWorktaskCacheInfo.setAttachments((ArrayList<Attachment>) (mrecs));
		// Reads the Integer tag that the direct-issue listener keeps in step, not the toggle's
		// checked state.
		mWorktaskCacheInfo.setTaskDirect((Integer) worktask_new_direct_tb.getTag());
		mWorktaskCacheInfo.taskdivisiondeemcompleted = dubanrenquanxian_tb.isChecked() ? 1 : 0;
		mWorktaskCacheInfo.setImportant(mImportant);
		StringBuffer sb1 = new StringBuffer();
		// The checked report times are the rows shown now, not ones removed or changed since.
		summerys.clear();
		int count = report_container_ll.getChildCount();
		for (int i = 0; i < count; i++) {
			View report_ll = report_container_ll.getChildAt(i);
			TextView report_work_tv = (TextView) report_ll.findViewById(R.id.worktask_report_time);
			String time = report_work_tv.getText().toString();
			sb1.append(time);
			if (i != count - 1) {
				sb1.append("|");
			}
			summerys.add((Calendar)report_work_tv.getTag());
		}

		String summary = sb1.toString();
		mWorktaskCacheInfo.setSummary(summary);

		mWorktaskCacheInfo.canSendSms = smsView.canSendSms();
		mWorktaskCacheInfo.receivedSmsUserids = smsView.getUserIds();
		String wn = word_number.getText().toString();
		// An empty word count is stored as 0; other text goes through Integer.parseInt.
		mWorktaskCacheInfo.taskfinishwordnumber = Util.isNullOrEmpty(wn) ? 0 : Integer.parseInt(wn);
		mWorktaskCacheInfo.taskfinishhaveatt = fujian_cb.isChecked() ? 1 : 0;
		saveWorktaskCacheInfo();

	}

	@Override
	protected boolean hasUploadingFiles() {
		// Reports whether the content fragment still has attachments uploading.
		return contentFrg.hasAttUploading();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * With nothing changed, it finishes and deletes the draft. Otherwise it asks first, and on
	 * confirmation finishes after 200 ms without deleting the draft.
	 */
	private void goBack() {
		if (!isNotSaved) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			deleteWorktaskCacheInfo();
		} else {
			DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "您有尚未保存的信息，确定要离开？",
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
					});
			dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	@Override
	public void onContentChange() {
		cacheWorktaskInfo();
	}

	@Override
	public void onUsersChange(TaskUserRole taskUserRole, ArrayList<PersonInfo> persons) {
		cacheWorktaskInfo();
		initSelectUserMap();
		toSelectUserMap(taskUserRole, persons);
		toFrgSelectUsers(taskUserRole, persons);
		if (taskUserRole.equals(TaskUserRole.Executor) && persons != null && persons.size() > 1) {
			worktask_direct_rl.setVisibility(View.VISIBLE);
		} else if (taskUserRole.equals(TaskUserRole.Executor)) {
			worktask_direct_rl.setVisibility(View.GONE);
		}
	}

	/** 已选择的成员集合 */
	HashMap<Integer, ArrayList<PersonInfo>> selectUserMap = new HashMap<Integer, ArrayList<PersonInfo>>();

	/** 现在选择的成员与历史的合并 */
	private void toSelectUserMap(TaskUserRole taskUserRole, ArrayList<PersonInfo> persons) {
		// persons must not be null here, because the role key always exists after
		// initSelectUserMap. The role's list is replaced by the current people, skipping duplicates by equals.
		Set<Integer> keys = selectUserMap.keySet();
		for (Integer key : keys) {
			if (taskUserRole.getValue() == key) {
				ArrayList<PersonInfo> us = selectUserMap.get(key);
				us.clear();
				// For example, persons A, B, A leave the role's list as A, B.
				for (int i = 0; i < persons.size(); i++) {
					if (!us.contains(persons.get(i))) {
						us.add(persons.get(i));
					}
				}
				selectUserMap.put(key, us);
			}
		}
	}

	/** 初始化容器 */
	private void initSelectUserMap() {
		if (!selectUserMap.containsKey(TaskUserRole.Executor.getValue())) {
			selectUserMap.put(TaskUserRole.Executor.getValue(), new ArrayList<PersonInfo>());
		}
		if (!selectUserMap.containsKey(TaskUserRole.Supervision.getValue())) {
			selectUserMap.put(TaskUserRole.Supervision.getValue(), new ArrayList<PersonInfo>());
		}
		if (!selectUserMap.containsKey(TaskUserRole.Reportor.getValue())) {
			selectUserMap.put(TaskUserRole.Reportor.getValue(), new ArrayList<PersonInfo>());
		}
		if (!selectUserMap.containsKey(TaskUserRole.Copior.getValue())) {
			selectUserMap.put(TaskUserRole.Copior.getValue(), new ArrayList<PersonInfo>());
		}
	}

	/** 获取其他角色已选择的成员，并清空当前角色的记录 */
	private ArrayList<PersonInfo> getToFrgUsers(TaskUserRole role) {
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

	/** 新增通讯录的过滤 */
	private void toFrgSelectUsers(TaskUserRole role, List<PersonInfo> users) {
		// Gives all four pickers the whole role map, so each can see every role's current choices.
		executorFrg.setUnSelectUsersMap(selectUserMap);
		supervisionfrg.setUnSelectUsersMap(selectUserMap);
		reportorfrg.setUnSelectUsersMap(selectUserMap);
		copiorfrg.setUnSelectUsersMap(selectUserMap);
	}

	@Override
	public void onShow() {
		Util.hideSoftInputWindow(mContext, mWorktaskTitle);
		Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText());
	}

	/**
	 * A Result of "1" shows the grade row and "0" hides it. An empty or other value leaves its
	 * visibility as the layout set it.
	 */
	private void canAddImportantTask(){
		NetManager netManager= new NetManager(context);
		String url = "/api/users/CanAddImportantTask";
		HashMap<String, String> maps = new HashMap<>();
		netManager.get("CanAddImportantTask", url, maps, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult result=new NetManager.JSONResult(response.body());
				String Result=result.getStringValue("Result");
			  if(!TextUtils.isEmpty(Result)){
				  if(Result.equals("1")){
					  ly_work_grade.setVisibility(View.VISIBLE);
				  }else  if(Result.equals("0")){
					  ly_work_grade.setVisibility(View.GONE);
				  }
			  }
			}
			@Override
			public void onFinish() {
			}
		});
	}
}
