/*
 * Edits an existing seek-help record, or, when started with ARGUMENTS_FROM above zero, builds a
 * new one from another module's record, and sends it over XMPP. onCreate reads the record from the
 * intent. initData then either restores a cached draft or converts the record into a Param on a
 * background thread. Both paths fill the form through initContentFrgView, initViewValues and
 * initEvent. Every edit rewrites the draft through cacheParams under mAskCacheKey. The two time
 * TextViews keep their chosen Calendar in their view tag. Submitting validates a Param with
 * checkParam and sends it as an IQ SET packet from SubmitRequestTask.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.SeekHelpIssuedUsersFragment;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.apppersonal.PersonalConfig;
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
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.model.SeekHelpInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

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

public class SeekHelpEditActivity extends BaseFragmentActivity implements 
	ContentFragment.OnContentChangeListener, SeekHelpIssuedUsersFragment.OnUsersChangeListener,
	ContentFragment.OnVoiceDialogShowListener{
	private final String tag = "SeekHelpNewActivity";
	/**
	 * Becomes true once getSubmitParam runs (which every cacheParams call does), on draft restore,
	 * or when a time is picked; goBack asks for confirmation while it is true.
	 */
	private boolean isNotSaved = false;
	
	private FragmentManager fmanger;

	private SeekHelpIssuedUsersFragment receiverUserFrg;	//被求助人
	private SeekHelpIssuedUsersFragment copiorfrg;	//抄送人
	private SeekHelpIssuedUsersFragment reportorfrg;	//抄报人
	private EditText title_et;
	
	private TextView lastreplytime_tv, lastovertime_tv;
	private ContentFragment contentFrg;
	
	/**
	 * Current XMPP user id, used in the draft key and to decide whether the time fields are
	 * editable.
	 */
	private int mUserId;
	private UIHeaderBarView mHeader;
	
	/**
	 * Key under which SerializableUtils stores the draft Param; set in initData before any
	 * cacheParams call can use it.
	 */
	private String mAskCacheKey;

	private Context context;
	private ImageView lastreplytime_clear;
	private ImageView lastovertime_clear;
	private ImageView time_reply_edit_iv;
	private ImageView time_finish_edit_iv;
	RelativeLayout copy_request_replies_rl;
	CheckBox task_repies_cb;
	/**
	 * Source module code from ARGUMENTS_FROM; above zero the submit sends frommodule/fromId
	 * instead of an ask-help id, and the copy-replies checkbox is shown.
	 */
	private int taskInfoFrom = 0;
	private String title;
	/**
	 * Set only when a cached draft is restored, and copied into every Param built by
	 * getSubmitParam.
	 */
	private boolean isRestoreFromCache;
	private TextView input_tip3_tv;

	SmsView smsView;

	/**
	 * Per-role selected users keyed by SeekHelpUserRole value; the same map is handed to all three
	 * user fragments in toFrgSelectUsers.
	 */
	HashMap<Integer, ArrayList<PersonInfo>> selectUserMap = new HashMap<Integer, ArrayList<PersonInfo>>();
	private LinearLayout project_ll;
	private TextView project_add_tv;
	
	/**
	 * Record being edited, taken from the "helpInfoImpl" intent extra; most of the view setup
	 * dereferences it, so the activity expects it to be present.
	 */
	private SeekHelpInfoImpl helpInfoImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_help_new);

		// initSmsView only registers callbacks that read the user fragments when they fire, so it
		// can run before initView creates them.
		initSmsView();

		context = this;
		fmanger = getSupportFragmentManager();

		Intent i = getIntent();

		mUserId = XmppManager.getInstance().getUserId();
		taskInfoFrom = getIntent().getIntExtra("ARGUMENTS_FROM", 0);
		helpInfoImpl = (SeekHelpInfoImpl)i.getSerializableExtra("helpInfoImpl");

		// getUsers regroups participants first and then calls initData itself, so either branch
		// reaches initData exactly once when helpInfoImpl is present.
		if(taskInfoFrom>0){
			getUsers();
		}else{
			initData();
		}
		
		// initView runs in the same onCreate call, while any restore dialog click or
		// LoadBaseInfoTask result arrives later on the main thread, so the fragments and views
		// exist before initViewValues fills them.
		initView();
		
		initSelectUserMap();

	}

	/**
	 * Chooses the data source for the form: a saved draft if the user accepts it, otherwise the
	 * record itself through LoadBaseInfoTask.
	 */
	private void initData() {
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		int rootid = sharedPrefsUtils.getParam("rootid", -1);					
		// Draft key combines user, record and organisation root; for example user 12, record 345
		// and no stored rootid (default -1) give "seekhelp_modify_12_345_-1".
		mAskCacheKey = String.format("seekhelp_modify_%d_%d_%d", mUserId, helpInfoImpl.getAskHelpId(), rootid);
		if (SerializableUtils.exist(mAskCacheKey)) {
			String tip = "您之前有未保存的求助信息，是否恢复？";
			MainType mainType = MainType.getObj();
			// The personal community variant only changes the wording of the prompt.
			if(mainType.isPersonalCommmunity()){
				tip = "您之前有未保存的交流信息，是否恢复？";
			}
			DefaultCircleCornerDialog dialog = new DefaultCircleCornerDialog(this, R.style.defaultPageDialog, R.layout.view_dialog_confirm);
			dialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed without a choice, so one of the two buttons always
			// starts filling the form.
			dialog.setCancelable(false);
			dialog.setMessage(tip);
			dialog.setPositiveButton(new DefaultCircleCornerDialog.OnPositiveButtonClickListener() {
				@Override
				public void onClick() {
					// Restoring marks the form unsaved, so leaving without submitting asks for
					// confirmation.
					Param p = (Param)SerializableUtils.load(mAskCacheKey);
					SeekHelpEditActivity.this.isRestoreFromCache = true;
					SeekHelpEditActivity.this.isNotSaved = true;
					initContentFrgView(p);
					initViewValues(p);
					initEvent();
				}
			});
			dialog.setNegativeButton(new DefaultCircleCornerDialog.OnNegativeButtonClickListener() {
				@Override
				public void onClick() {
					// Declining fills the form from the record; the stale draft stays until it is
					// overwritten by the next cacheParams or cleared.
					new LoadBaseInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			});
			dialog.show();
		} else {
			new LoadBaseInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
		}
	}
	
	/**
	 * Copies id, name and avatar into PersonInfo objects and drops the current user, so the editor
	 * never lists themselves as a participant.
	 */
	private List<PersonInfo> convertRequestUser(List<SeekHelpUserInfoImpl> list) {
		List<PersonInfo> newList = new ArrayList<PersonInfo>();
		for (SeekHelpUserInfoImpl user : list) {
			if (user.getUserid() != XmppManager.getInstance().getUserId()) {
				PersonInfo newUser = new PersonInfo();
				newUser.setAvator(user.getAvator());
				newUser.setUserName(user.getUserName());
				newUser.setUserId(user.getUserid());
				newList.add(newUser);
			}
		}

		return newList;
	}

	// 按上级关系把原有参与人分为抄报人和抄送人
	private void getUsers(){
		// Every participant of every role, minus the current user, ends up in exactly one of these
		// lists: users for whom AuthUsers.containParent is true become reportors, all others
		// become copiers.
		ArrayList<SeekHelpUserInfoImpl> reportUserList = new ArrayList<SeekHelpUserInfoImpl>(); //抄报人
		ArrayList<SeekHelpUserInfoImpl> copiorUserList = new ArrayList<SeekHelpUserInfoImpl>(); //抄送人
		// has1 holds ids already placed as reportors and has2 ids placed as copiers, so a user
		// listed under several roles is added only once.
		Set<Integer> has1 = new HashSet<Integer>();
		Set<Integer> has2 = new HashSet<Integer>();
		AuthUsers u = AuthUsers.getInstance();
		if (helpInfoImpl != null) {
			Iterator<Map.Entry<Integer, List<SeekHelpUserInfoImpl>>> it = helpInfoImpl.getHelpUsers().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, List<SeekHelpUserInfoImpl>> entry = it.next();

				List<PersonInfo> persons = convertRequestUser(entry.getValue());
				if (taskInfoFrom > 0) {
					for (PersonInfo info : persons) {
						if (u.containParent(info.getUserId()) && !has1.contains(info.getUserId()) ) {
							has1.add(info.getUserId());
							SeekHelpUserInfoImpl userInfo = new SeekHelpUserInfoImpl();
							userInfo.setUserid(info.getUserId());
							userInfo.setUserName(info.getUserName());
							reportUserList.add(userInfo);
						} else if (!has1.contains(info.getUserId()) && !has2.contains(info.getUserId())) {
							has2.add(info.getUserId());
							SeekHelpUserInfoImpl userInfo = new SeekHelpUserInfoImpl();
							userInfo.setUserid(info.getUserId());
							userInfo.setUserName(info.getUserName());
							copiorUserList.add(userInfo);
						}
					}
				}

			}

			// The regrouped lists are added to the record under the COPIER and REPORTOR roles
			// before initData converts it.
			helpInfoImpl.addUsers(SeekHelpUserRole.COPIER.getValue(), copiorUserList);
			helpInfoImpl.addUsers(SeekHelpUserRole.REPORTOR.getValue(), reportUserList);
			initData();
		}
	}

	/**
	 * Rebuilds the participant roles from the server's /askhelp/ToAskHelpResult answer and then
	 * refills the form through initData.
	 */
	private void getParentAndChilds(){
		String url = "/askhelp/ToAskHelpResult";
		HashMap<String, String> params = new HashMap<>();
		params.put("fromId", ""+ helpInfoImpl.getAskHelpId());
		params.put("fromModule", "4");
		NetManager netManager = new NetManager(getApplicationContext());
		netManager.get("ToAskHelpResult", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				JSONObject jsonObject = res.getJSONObject("Data");
				String lowerUserIds = jsonObject.getString("lowerUserIds");
				String leaderUserIds = jsonObject.getString("leaderUserIds");

				final ArrayList<SeekHelpUserInfoImpl> lowerUserList = new ArrayList<SeekHelpUserInfoImpl>();
				final ArrayList<SeekHelpUserInfoImpl> leaderUserList = new ArrayList<SeekHelpUserInfoImpl>();
				// Reads reportorfrg, so this may only run after initView has created the
				// fragments.
				List<PersonInfo> defaultReportors = reportorfrg.getUsers();
				Map<Integer, PersonInfo> map = new HashMap<Integer, PersonInfo>();
				for (PersonInfo info : defaultReportors) {
					map.put(info.getUserId(), info);
				}

				// Lower users already present in the reportor fragment are skipped; the rest
				// become copiers.
				if (!TextUtils.isEmpty(lowerUserIds)) {
					JSONArray array = jsonObject.getJSONArray("lowerUsers");
					for (int i=0;i<array.size();i++) {
						JSONObject object = array.getJSONObject(i);
						String userId = object.getString("UserId");
						String realName = object.getString("RealName");

						SeekHelpUserInfoImpl personInfo = new SeekHelpUserInfoImpl();
						if (!TextUtils.isEmpty(userId))
							personInfo.setUserid(Integer.parseInt(userId));
						if (!TextUtils.isEmpty(realName))
							personInfo.setUserName(realName);
						if (!map.containsKey(personInfo.getUserid())) {
							lowerUserList.add(personInfo);
						}
					}
				}

				if (!TextUtils.isEmpty(leaderUserIds)) {
					JSONArray array = jsonObject.getJSONArray("leaderUsers");
					for (int i=0;i<array.size();i++) {
						JSONObject object = array.getJSONObject(i);
						String userId = object.getString("UserId");
						String realName = object.getString("RealName");

						SeekHelpUserInfoImpl personInfo = new SeekHelpUserInfoImpl();
						if (!TextUtils.isEmpty(userId))
							personInfo.setUserid(Integer.parseInt(userId));
						if (!TextUtils.isEmpty(realName))
							personInfo.setUserName(realName);
						leaderUserList.add(personInfo);
					}
				}

				List<SeekHelpUserInfoImpl> users = new ArrayList<>();
				users.addAll(lowerUserList);
				users.addAll(leaderUserList);
				// All existing roles are dropped first, so afterwards the record holds only these
				// copiers and reportors.
				helpInfoImpl.setHelpUsers(new ArrayList<>());
				helpInfoImpl.addUsers(SeekHelpUserRole.COPIER.getValue(), lowerUserList);
				helpInfoImpl.addUsers(SeekHelpUserRole.REPORTOR.getValue(), leaderUserList);
				initData();
			}
		});
	}

	/**
	 * Runs on LoadBaseInfoTask's background thread and turns the record into the same Param shape
	 * that drafts use, so both paths share initViewValues.
	 */
	private Param converSeekHelpImplToParam(){
		List<SeekHelpUserInfoImpl> beUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());

		Param p = new Param();

		p.seekHelpId = helpInfoImpl.getAskHelpId();
		p.title = helpInfoImpl.getTitle();

		if (beUsers != null && beUsers.size() > 0) {
			List<PersonInfo> infos = new ArrayList<PersonInfo>();
			// getSeekHelpUserIds also fills infos as a side output; users with id 0 or below are
			// left out of both.
			p.beiRequestUserid =getSeekHelpUserIds(beUsers, infos);
			p.beiRequestUserInfo = (ArrayList<PersonInfo>) infos;
		}

		List<SeekHelpUserInfoImpl> copierUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.COPIER.getValue());
		List<SeekHelpUserInfoImpl> reportorUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
		List<SeekHelpUserInfoImpl> leaders = helpInfoImpl.getHelpUser(SeekHelpUserRole.Leader.getValue());

		if (reportorUsers != null) {
			StringBuffer sb = new StringBuffer();
			ArrayList<PersonInfo> pis = new ArrayList<PersonInfo>();
			for (SeekHelpUserInfoImpl ii : reportorUsers) {
				// Ids are joined with commas and the trailing comma is cut off; reportors 5 and 9
				// give "5,9".
				sb.append(ii.getUserid()).append(",");
				PersonInfo pi = new PersonInfo();
				pi.setUserId(ii.getUserid());
				pi.setUserName(ii.getUserName());
				pi.setAvator(ii.getAvator());
				pis.add(pi);
			}
			if (sb.length() > 0) {
				p.reportorUserIds = sb.substring(0, sb.length()-1);
				p.reportorPersons = pis;
			}
		}

		// Leaders are shown among the reportors but are not added to reportorUserIds.
		if (leaders != null) {
			ArrayList<PersonInfo> pis = new ArrayList<PersonInfo>();
			for (SeekHelpUserInfoImpl ii : leaders) {
				PersonInfo pi = new PersonInfo();
				pi.setUserId(ii.getUserid());
				pi.setUserName(ii.getUserName());
				pi.setAvator(ii.getAvator());
				pis.add(pi);
			}
			if (p.reportorPersons == null)
				p.reportorPersons = new ArrayList<PersonInfo>();
			p.reportorPersons.addAll(pis);
		}

		if (copierUsers != null) {
			StringBuffer sb = new StringBuffer();
			ArrayList<PersonInfo> pis = new ArrayList<PersonInfo>();
			for (SeekHelpUserInfoImpl ii : copierUsers) {
				sb.append(ii.getUserid()).append(",");
				PersonInfo pi = new PersonInfo();
				pi.setUserId(ii.getUserid());
				pi.setUserName(ii.getUserName());
				pi.setAvator(ii.getAvator());
				pis.add(pi);
			}
			if (sb.length() > 0) {
				p.copySendUserIds = sb.substring(0, sb.length()-1);
				p.copySendPersons = pis;
			}
		}
		p.attachments = (ArrayList<Attachment>) LoadAttachments.loadLocalAtts(helpInfoImpl.getAttachmentids());
		p.content = helpInfoImpl.getContents();

		// Dates are stored as text in the format TaskTimeUtil.getYYYYMMDDHHMMFormat returns and
		// parsed back here.
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

		if (!Util.isNullOrEmpty(helpInfoImpl.getReplydate())) {
			Calendar c1 = Calendar.getInstance();
			try {
				// If parsing fails the Calendar keeps the current time from Calendar.getInstance,
				// so the field still gets a value.
				c1.setTime(sdf.parse(helpInfoImpl.getReplydate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			p.lastReplyTime = c1;
		}

		if (!Util.isNullOrEmpty(helpInfoImpl.getFinishdate())) {
			Calendar c1 = Calendar.getInstance();
			try {
				c1.setTime(sdf.parse(helpInfoImpl.getFinishdate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			p.lastOverTime = c1;
		}
		p.attIds = helpInfoImpl.getAttachmentids();

		return p;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// Builds the fragments and finds the views; it fills no values, which happens later in
		// initViewValues.
		project_ll = (LinearLayout) findViewById(R.id.project_ll);

		if (PersonalConfig.getInstance().isPersonalVersion()) {//个人版不显示工作项目
			project_ll.setVisibility(View.GONE);
		}

		project_add_tv = (TextView) findViewById(R.id.project_add_tv);
		project_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, MultitreeActivity.class);
				intent.putParcelableArrayListExtra("projects",helpInfoImpl.getProjectInfos());
				// Request code 6000 is matched in onActivityResult to read back the chosen
				// projects.
				startActivityForResult(intent,6000);
			}
		});

		if(helpInfoImpl != null && helpInfoImpl.getProjectInfos() != null
				&& helpInfoImpl.getProjectInfos().size() > 0){
			String title = "";
			if(helpInfoImpl.getProjectInfos().size() > 1){
				// With several projects the label shows the first title and the count; three
				// projects give "工作事项: <first title> 等3人".
				title = helpInfoImpl.getProjectInfos().get(0).getProjecttitle() +" 等"+helpInfoImpl.getProjectInfos().size()+"人";
			}else{
				title = helpInfoImpl.getProjectInfos().get(0).getProjecttitle();
			}
			project_add_tv.setText("工作事项: " + title);
		}

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// The header title comes from the "ztitle" extra when creating from another module; the
		// personal community title then replaces either choice.
		if (taskInfoFrom>0) {
			String title = getIntent().getStringExtra("ztitle");
			mHeader.setTitle(title);
		} else {
			mHeader.setTitle(String.format("修改求助", helpInfoImpl.getAskHelpId()));
		}
		MainType mainType = MainType.getObj();
		if(mainType.isPersonalCommmunity()){
			mHeader.setTitle(String.format("修改工作交流", helpInfoImpl.getAskHelpId()));
		}
		title_et = (EditText) findViewById(R.id.title_et);
		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);

		Bundle executorsBundle = new Bundle();
		executorsBundle.putString("labelName", getResources().getString(R.string.str_seek_behelppuser));
		executorsBundle.putSerializable("requestUserRole", SeekHelpUserRole.FOR_REQUEST);


		Bundle copiorBundle = new Bundle();
		String copierlabel = getResources().getString(R.string.str_seek_copierspuser);
		if(mainType.isPersonalCommmunity()){
			// The personal community variant relabels copiers as participants and, below, hides
			// the receiver and reportor sections and the time rows.
			copierlabel = "参与人";
		}
		copiorBundle.putString("labelName", copierlabel);
		copiorBundle.putSerializable("requestUserRole", SeekHelpUserRole.COPIER);

		Bundle reportorBundle = new Bundle();
		reportorBundle.putString("labelName", getResources().getString(R.string.str_seek_reportorpuser));
		reportorBundle.putSerializable("requestUserRole", SeekHelpUserRole.REPORTOR);


		receiverUserFrg = new SeekHelpIssuedUsersFragment();
		copiorfrg = new SeekHelpIssuedUsersFragment();
		receiverUserFrg.setArguments(executorsBundle);
		copiorfrg.setArguments(copiorBundle);

		reportorfrg = new SeekHelpIssuedUsersFragment();
		reportorfrg.setArguments(reportorBundle);

		RelativeLayout executors_rl = (RelativeLayout) findViewById(R.id.executors_rl);
		RelativeLayout reportor_rl = (RelativeLayout) findViewById(R.id.reportor_rl);
		TextView title_tip = (TextView)findViewById(R.id.title_tip);
		TextView content_tip = (TextView)findViewById(R.id.content_tip);
		View linev = findViewById(R.id.line_v);
		FrameLayout replytime_fl = (FrameLayout) findViewById(R.id.replytime_fl);
		View linev2 = findViewById(R.id.line_v2);
		LinearLayout replytimes_ll = (LinearLayout) findViewById(R.id.replytimes_ll);

		// Copiers are always attached; receiver and reportor fragments are attached only outside
		// the personal community, so only copiorfrg is surely in the layout there.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.copior_rl, copiorfrg);
		if(mainType.isPersonalCommmunity()){
			title_tip.setText("标题");
			content_tip.setText("内容");
			executors_rl.setVisibility(View.GONE);
			reportor_rl.setVisibility(View.GONE);
			linev.setVisibility(View.GONE);
			replytime_fl.setVisibility(View.GONE);
			linev2.setVisibility(View.GONE);
			replytimes_ll.setVisibility(View.GONE);
		}else{
			ft.replace(R.id.executors_rl, receiverUserFrg);
			ft.replace(R.id.reportor_rl, reportorfrg);
		}
		ft.commit();

		lastreplytime_tv = (TextView) findViewById(R.id.lastreplytime_tv);
		lastovertime_tv = (TextView) findViewById(R.id.lastovertime_tv);
		time_reply_edit_iv = (ImageView) findViewById(R.id.time_reply_edit_iv);
		time_finish_edit_iv = (ImageView) findViewById(R.id.time_finish_edit_iv);
		// The time fields are enabled only while the record is New and its first REQUEST user is
		// the current user; every other case, including no REQUEST users, disables them.
		List<SeekHelpUserInfoImpl> reqUsers=helpInfoImpl.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
		if (reqUsers != null && reqUsers.size()>0) {
			if (helpInfoImpl.getState() == SeekHelpState.New.getValue()) {
				if(reqUsers.get(0).getUserid()==mUserId){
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
		} else {
			lastreplytime_tv.setEnabled(false);
			lastovertime_tv.setEnabled(false);
		}

		lastreplytime_clear = (ImageView) findViewById(R.id.lastreplytime_clear);
		lastovertime_clear = (ImageView) findViewById(R.id.lastovertime_clear);

		// task_repies_cb is only looked up here, so it stays null otherwise and getSubmitParam
		// treats that as unchecked.
		if (taskInfoFrom>0) {
			copy_request_replies_rl = (RelativeLayout) findViewById(R.id.copy_request_replies_rl);
			copy_request_replies_rl.setVisibility(View.VISIBLE);
			task_repies_cb = (CheckBox) findViewById(R.id.task_repies_cb);
		}
	}

	private void initSmsView() {
		ViewGroup parent = (ViewGroup) findViewById(R.id.sms_parent_rl);
		smsView = new SmsView(this, parent, new SmsView.GetSMSUsersListener() {
			@Override
			public List<PersonInfo> getSmsUsers() {
				// Collects all users of the three fragments for SMS selection, setting a role name
				// on each PersonInfo object the fragment returned.
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				List<PersonInfo> eres = receiverUserFrg.getUsers();
				if (eres != null) {
					for (PersonInfo p : eres) {
						p.setRoleName("被求助人");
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
				// Checking SMS preselects reportors and copiers; receivers are not preselected.
				// Unchecking clears the preselection.
				if (isChecked) {
					List<PersonInfo> users = new ArrayList<PersonInfo>();
					List<PersonInfo> rres = reportorfrg.getUsers();
					List<PersonInfo> eres = copiorfrg.getUsers();
					users.addAll(rres);
					users.addAll(eres);
					smsView.setDefaultUsers(users);
				} else {
					smsView.setDefaultUsers(new ArrayList<PersonInfo>());
				}

			}
		});
		smsView.init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SMS view gets every result first, so its own requests are handled whatever the
		// request code.
		if (smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
		}
		// The RESULT_OK check comes first, so data is only read when the project picker finished
		// normally.
		if(resultCode == RESULT_OK && requestCode == 6000){
			ArrayList<TaskProjectInfo> list = data.getParcelableArrayListExtra("projects");
			if(helpInfoImpl!=null){
				helpInfoImpl.setProjectInfos(list);
				if(helpInfoImpl.getProjectInfos() != null
						&& helpInfoImpl.getProjectInfos() != null && helpInfoImpl.getProjectInfos().size() > 0){
					String title = "";
					if(helpInfoImpl.getProjectInfos().size() > 1){
						title = helpInfoImpl.getProjectInfos().get(0).getProjecttitle() +" 等"+helpInfoImpl.getProjectInfos().size()+"人";
					}else{
						title = helpInfoImpl.getProjectInfos().get(0).getProjecttitle();
					}
					project_add_tv.setText("工作事项: " + title);
				}
			}
		}
	}

	/**
	 * Creates the content and attachment fragment with the text and intent_from 15; initViewValues
	 * and getSubmitParam use contentFrg, so this must run before them.
	 */
	private void initContentFrgView(Param p) {
		Bundle attBundle = new Bundle();
		attBundle.putString("content", p.content);
		attBundle.putInt("intent_from", 15);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);

		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();
	}

	private void setNumberOfWords(int num) {
		SpannableString spanText = new SpannableString("已输入"+num+"个字");
		// The red span runs from index 3 to length minus 2, which covers only the number; for 12
		// the text "已输入12个字" has length 7 and the span covers indices 3 and 4.
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length()-2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置字数部分的文字颜色
		input_tip3_tv.setText(spanText);
	}

	private void initViewValues(Param p) {
		// A null Param, for example a draft that fails to load, leaves the whole form empty.
		if (p != null) {
			List<PersonInfo> users = p.beiRequestUserInfo;
			if (users != null) {
				receiverUserFrg.setUsers(users, SeekHelpUserRole.FOR_REQUEST);
			}

			if (p.copySendPersons != null) {
				copiorfrg.setUsers(p.copySendPersons, SeekHelpUserRole.COPIER);
			}

			if (p.reportorPersons != null) {
				reportorfrg.setUsers(p.reportorPersons, SeekHelpUserRole.REPORTOR);
			}

			try {
				boolean isClear = false;
				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
				Calendar now = dtt.calTime;
				// A reply time before the adapter's default date-time is moved to that default,
				// and the finish time is set to it too; isClear then shows the finish edit icon.
				if (p.lastReplyTime != null && p.lastReplyTime.getTime().before(now.getTime())) {
					p.lastReplyTime = now;
					p.lastOverTime = now;
					isClear = true;
				}

				// Edit and clear icons follow the record's own dates, not the Param, so a restored
				// draft still shows the icons of the saved record.
				if (!Util.isNullOrEmpty(helpInfoImpl.getReplydate())) {
					time_reply_edit_iv.setVisibility(View.GONE);
					lastreplytime_clear.setVisibility(View.VISIBLE);
				} else {
					time_reply_edit_iv.setVisibility(View.VISIBLE);
					lastreplytime_clear.setVisibility(View.GONE);
				}
				if (!Util.isNullOrEmpty(helpInfoImpl.getFinishdate())) {
					time_finish_edit_iv.setVisibility(View.GONE);
					lastovertime_clear.setVisibility(View.VISIBLE);
				} else {
					time_finish_edit_iv.setVisibility(View.VISIBLE);
					lastovertime_clear.setVisibility(View.GONE);
				}

				// Each label shows the formatted time while the tag keeps the Calendar that
				// getSubmitParam and the pickers read.
				lastreplytime_tv.setText(hourAdapter.getDateTime(p.lastReplyTime));
				lastreplytime_tv.setTag(p.lastReplyTime);
				lastovertime_tv.setText(hourAdapter.getDateTime(p.lastOverTime));
				lastovertime_tv.setTag(p.lastOverTime);

				String statetext = helpInfoImpl.getStatetext();

				// A record in the "认定已完成" state hides all four time icons; initEvent also leaves
				// the time pickers unbound for it.
				if (!Util.isNullOrEmpty(statetext) && statetext.equals("认定已完成")) {
					time_reply_edit_iv.setVisibility(View.GONE);
					lastreplytime_clear.setVisibility(View.GONE);
					time_finish_edit_iv.setVisibility(View.GONE);
					lastovertime_clear.setVisibility(View.GONE);
				} else {
					if (isClear) {
						time_finish_edit_iv.setVisibility(View.VISIBLE);
						lastovertime_clear.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			ArrayList<Attachment> atts = p.attachments;
			if (atts != null) {
				contentFrg.setAttachments(atts);
			}
			contentFrg.setTextContent(p.content);
			title_et.setText(p.title);
			if(!TextUtils.isEmpty(p.title))
				title_et.setSelection(p.title.length());
			setNumberOfWords(p.title != null ? p.title.length() : 0);
		}
	}

	/**
	 * Wiring happens only after values are filled, so filling the title does not trigger the
	 * watcher or write a draft.
	 */
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				View focusView = SeekHelpEditActivity.this.getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// 隐藏软键盘
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Hides the keyboard twice with different flags, both for the focused view's
					// window.
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				goBack();
			}

			@Override
			public void onButtonNextClick(View view) {
				// The Param is built and validated on the main thread; only the network send runs
				// in SubmitRequestTask.
				Param p = getSubmitParam();
				if (checkParam(p))
					new SubmitRequestTask(p).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is replaced by the full title length; when the title is empty it stays the
				// onTextChanged count, which is 0 after deleting everything.
				String disContent = title_et.getText().toString();
				if ( !Util.isNullOrEmpty(disContent) )
					count = disContent.length();
				// Titles are capped at 30 characters; setText re-enters this watcher once with
				// exactly 30 characters, which passes the check and ends the cycle.
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					title_et.setText(disContent);
					title_et.setSelection(30);
					count = 30;
				}
				setNumberOfWords(count);
				// Every title change writes the draft and, through getSubmitParam, marks the form
				// unsaved.
				cacheParams();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		title_et.addTextChangedListener(textWatcher);

		String statetext = helpInfoImpl.getStatetext();
		// Date pickers are bound only for records not in the "认定已完成" state; the clear buttons
		// below are bound in every state.
		if ( Util.isNullOrEmpty(statetext) || !statetext.equals("认定已完成") ) {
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
		}

		lastreplytime_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing sets the tag to null, so checkParam later reports the time as missing.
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
	 * Returns the ids of users with id above zero joined by commas and adds a PersonInfo copy of
	 * each to pusers; ids 3, 0 and 8 give "3,8", and a null or empty list gives "".
	 */
	public String getSeekHelpUserIds(List<SeekHelpUserInfoImpl> users, List<PersonInfo> pusers) {
		StringBuffer sb = new StringBuffer();
		if (users != null) {
			for (SeekHelpUserInfoImpl info : users) {
				if (info.getUserid() > 0) {
					sb.append(info.getUserid()).append(",");
					PersonInfo pi = new PersonInfo();
					pi.setUserId(info.getUserid());
					pi.setUserName(info.getUserName());
					pi.setAvator(info.getAvator());
					pusers.add(pi);
				}
			}
		}

		String userids = "";
		if (sb.length() > 0)
			userids = sb.substring(0, sb.length()-1);

		return userids;
	}

	/**
	 * Same joining as getSeekHelpUserIds for PersonInfo lists, without the side output; only ids
	 * above zero are kept.
	 */
	public String getUserIds(List<PersonInfo> users){
		StringBuffer sb = new StringBuffer();
		if (users != null) {
			for (PersonInfo info : users) {
				if (info.getUserId() > 0)
					sb.append(info.getUserId()).append(",");
			}
		}
		String userids = "";
		if (sb.length() > 0) {
			userids = sb.substring(0, sb.length()-1);
		}
		return userids;
	}

	/**
	 * Reads the current form into a new Param. It is used both to submit and to write drafts, so
	 * each call marks the form unsaved.
	 */
	public Param getSubmitParam() {
		isNotSaved = true;
		Param p = new Param();
		p.seekHelpId = helpInfoImpl.getAskHelpId();
		p.title = title_et.getText().toString();

		List<PersonInfo> pi = receiverUserFrg.getUsers();
		if (pi != null && pi.size() > 0) {
			p.beiRequestUserid = getUserIds(pi);
			p.beiRequestUserInfo = (ArrayList<PersonInfo>) pi;
		}

		// Reportors who are also receivers stay in reportorPersons for display but are removed
		// from reportorUserIds, so the server gets each of them only as a receiver.
		p.reportorPersons = (ArrayList<PersonInfo>) reportorfrg.getUsers();
		List<PersonInfo> reportorusers = new ArrayList<PersonInfo>();
		if (p.reportorPersons != null) {
			for (PersonInfo pp : p.reportorPersons) {
				boolean f = isInBeiqiuZhuRen(pi, pp.getUserId() );
				if (!f) {
					reportorusers.add(pp);
				}
			}
		}
		p.reportorUserIds = getUserIds(reportorusers);

		p.copySendPersons =  (ArrayList<PersonInfo>) copiorfrg.getUsers();
		p.copySendUserIds = getUserIds(p.copySendPersons);

		p.lastReplyTime = (Calendar) lastreplytime_tv.getTag();
		p.lastOverTime = (Calendar) lastovertime_tv.getTag();

		MainType mainType = MainType.getObj();
		// The personal community hides the time rows, so both times are set to one fixed parsed
		// constant to satisfy checkParam and the packet.
		if(mainType.isPersonalCommmunity()){
			SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(sdf.parse("2020-01-01 01:00"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			p.lastReplyTime =cal;
			p.lastOverTime = cal;
		}

		p.content = contentFrg.getTextContent();
		ArrayList<String> upFilepath = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		// Only attachments that finished uploading are sent; their ids are joined with commas and
		// their local paths are collected in the same order.
		List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
		for (Attachment rec : mrecs) {
			sb.append(rec.id).append(",");
			upFilepath.add(rec.localPath);
		}
		String ret = "";
		if (sb.length() > 0)
			ret = sb.substring(0, sb.length()-1);

		p.attIds = ret;
		p.uploadFilePaths = upFilepath.toArray(new String[upFilepath.size()]);
		p.isRestoreFromCache = isRestoreFromCache;
		p.attachments = (ArrayList<Attachment>)mrecs;
		// A missing checkbox, when not creating from another module, counts as not copying
		// replies.
		p.isCopyReplies= task_repies_cb!=null?task_repies_cb.isChecked():false;

		p.canSendSms = smsView.canSendSms();
		p.receivedSmsUserids = smsView.getUserIds();

		return p;
	}

	/**
	 * Linear search by user id; a null list means no match.
	 */
	private boolean isInBeiqiuZhuRen(List<PersonInfo> bepis, int userid) {
		if (bepis != null) {
			for (PersonInfo p : bepis) {
				if (p.getUserId() == userid)
					return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the Param from the form and overwrites the draft under mAskCacheKey.
	 */
	private void cacheParams() {
		Param p = getSubmitParam();
		saveParamCacheInfo(p);
	}

	/**
	 * Checks run in a fixed order and the first failure shows its tip and returns false, so the
	 * user sees one problem at a time.
	 */
	private boolean checkParam(Param p) {
		boolean isvalid = false;
		if (p.title == null || "".equals(p.title)) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写标题");
			return isvalid;
		}
		MainType mainType = MainType.getObj();
		if (mainType.isPersonalCommmunity()) {
			// The personal community needs at least one copier (participant); otherwise at least
			// one receiver is required.
			if(Util.isNullOrEmpty(p.copySendUserIds)) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "请选择参与人");
				return isvalid;
			}
		}else {
			if (p.beiRequestUserid == null || p.beiRequestUserid.length() <= 0) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "请选择被求助人");
				return isvalid;
			}

		}

		if (p.lastReplyTime == null) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择最晚回复时间");
			return isvalid;
		}

		if (p.lastOverTime == null) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择最晚完成时间");
			return isvalid;
		}

		// Submitting is blocked while any attachment is still uploading, since only finished
		// uploads are included in attIds.
		if (contentFrg.hasAttUploading()) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
			return isvalid;
		}

		// A value of 1 means SMS reminders are on, and then at least one SMS recipient is
		// required.
		if (p.canSendSms == 1) {
			if (Util.isNullOrEmpty(p.receivedSmsUserids)) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "请选择短信接收人!");
				return isvalid;
			}
		}
		isvalid = true;
		return isvalid;
	}

	private void showDatePicker(final View v) {

		// Bound passed to the picker: the current time with the minute field cleared and one hour
		// added, so 14:37 becomes 15:00.
		Calendar now = Calendar.getInstance();
		now.clear(Calendar.MINUTE);
		now.add(Calendar.HOUR_OF_DAY, 1);

		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		final SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

		if (v.getId() == R.id.lastreplytime_tv || v.getId() == R.id.time_reply_edit_iv) {
			Calendar c = (Calendar)lastreplytime_tv.getTag();
			// With no time chosen yet, the picker opens at the adapter's default date-time.
			if (c == null) {
				c = hourAdapter.getDefaultDateTime().calTime;
			}
			DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择回复时间",
					c, null, now, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
						@Override
						public void onSubmitClick(final Calendar cal, final String dateTime) {
							SeekHelpEditActivity.this.lastreplytime_tv.setTag(cal);
							String dateTimeStr = sdf.format(cal.getTime());
							SeekHelpEditActivity.this.lastreplytime_tv.setText(dateTime);
							SeekHelpEditActivity.this.lastreplytime_clear.setVisibility(View.VISIBLE);
							SeekHelpEditActivity.this.time_reply_edit_iv.setVisibility(View.GONE);
							SeekHelpEditActivity.this.isNotSaved = true;

							Calendar c = (Calendar)lastovertime_tv.getTag();
							// Picking a reply time later than the chosen finish time pushes the
							// finish time up to it, keeping reply no later than finish.
							if (c != null && c.getTimeInMillis() < cal.getTimeInMillis()) {
								lastovertime_tv.setTag(cal);
								lastovertime_tv.setText(dateTime);
							}
							cacheParams();
						}
					});
			dialog.show(getSupportFragmentManager(), "UISearchTimeView");
		} else {
			Calendar minCal = (Calendar)lastreplytime_tv.getTag();
			Calendar c = (Calendar)lastovertime_tv.getTag();
			if (c == null) {
				c = hourAdapter.getDefaultDateTime().calTime;
			}
			DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择完成时间",
					c, null, now, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
						@Override
						public void onSubmitClick(final Calendar cal, final String dateTime) {

							SeekHelpEditActivity.this.lastovertime_tv.setTag(cal);
							String dateTimeStr = sdf.format(cal.getTime());
							SeekHelpEditActivity.this.lastovertime_tv.setText(dateTime);
							SeekHelpEditActivity.this.lastovertime_clear.setVisibility(View.VISIBLE);
							SeekHelpEditActivity.this.time_finish_edit_iv.setVisibility(View.GONE);
							SeekHelpEditActivity.this.isNotSaved = true;
							cacheParams();

							Calendar c = (Calendar)lastreplytime_tv.getTag();
							// Picking a finish time earlier than the chosen reply time pulls the
							// reply time back to it, keeping reply no later than finish.
							if (c != null && c.getTimeInMillis() > cal.getTimeInMillis()) {
								lastreplytime_tv.setTag(cal);
								lastreplytime_tv.setText(dateTime);
							}
						}
					});
			dialog.show(getSupportFragmentManager(), "UISearchTimeView");
		}
	}

	/**
	 * Sends the Param to the server on a background thread and reports the result on the main
	 * thread; a non-null result means success.
	 */
	class SubmitRequestTask extends AsyncTask<String, Void, String> {
		private Param param;
		private CProgressDialog dialog;
		private PacketCollector collector;

		public SubmitRequestTask(Param param) {
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
			this.dialog = new CProgressDialog(context, collector);
			this.dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// On success the broadcast and finish wait one second so the success tip can be seen.
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("ACTION_REFRESH_HELP_STATE");
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "保存失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();

			XmppManager xm = XmppManager.getInstance();
			// The send only happens when the connection is authenticated and connected after
			// xmppPreExecute; otherwise null is returned and "保存失败" is shown.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				SeekHelpPacket seekPacket = new SeekHelpPacket();
				seekPacket.setType(IQ.IqType.SET);
				// The collector filters replies by this packet's id, so only the answer to this
				// request is awaited.
				collector = conn.createPacketCollector(new PacketIDFilter(seekPacket.getPacketID()));

				SeekHelpsInfo helpsInfo = new SeekHelpsInfo();
				SeekHelpInfo request = new SeekHelpInfo();
				// When created from another module the packet carries that module and the source
				// record id, plus 1 or 0 for copying replies; otherwise it carries the ask-help id
				// being edited.
				if (taskInfoFrom > 0) {
					request.frommodule = taskInfoFrom;
					request.fromId = param.seekHelpId;
					request.copy = param.isCopyReplies ? 1 : 0;
				} else {
					request.setAskHelpId(param.seekHelpId);	
				}
				request.setTitle(param.title);
				request.setContents(param.content);
				if (param.lastReplyTime != null) {
					String replyDate = format.format(param.lastReplyTime.getTime());
					request.setReplydate(replyDate);
				}

				if (param.lastOverTime != null) {
					String finishDate = format.format(param.lastOverTime.getTime());
					request.setFinishdate(finishDate);
				}

				request.setBofu(param.beiRequestUserid != null ? param.beiRequestUserid : "");
				request.setCopyfor(param.copySendUserIds);
				request.setLevel(param.reportorUserIds);
				request.setAttachmentids(param.attIds);
				request.smsreminduserids = param.receivedSmsUserids;
				request.issendsmsremind = param.canSendSms;
				request.workprojectcategoryid = helpInfoImpl.categoryid;

				StringBuffer ids = new StringBuffer();
				if (helpInfoImpl.getProjectInfos() != null)
				for(int i=0; i<helpInfoImpl.getProjectInfos().size();i++){
					if(i==0) {
						ids.append(helpInfoImpl.getProjectInfos().get(i).getProjectid());
					} else {
						ids.append(",").append(helpInfoImpl.getProjectInfos().get(i).getProjectid());
					}
				}
				request.workprojectid = ids.toString();
				helpsInfo.addSeekHelp(request);
				seekPacket.addItem(helpsInfo);
				IQ response = null;
				try {
					conn.sendPacket(seekPacket);
					// Waits up to Smack's packet reply timeout; a timeout yields null, which
					// counts as failure.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				// Any non-ERROR reply counts as success; failures in the attachment and draft
				// steps below are printed and do not change that.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					try {
						LoadAttachments.loadRemoteAtts(collector, conn, request.getAttachmentids(), 6);
						contentFrg.copyUploadSuccessAttachments();
						// The draft is deleted only after a successful send, so failed sends keep
						// it for restoring.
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

	private void goBack() {
		// Nothing changed, so the draft is discarded as the activity closes.
		if (isNotSaved == false) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			deleteParamCacheInfo();
		} else {
			DialogTitleWithContent
					.getInstance("提示", "您有尚未保存的信息，确定要离开？", new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							// Confirming leaves after 200 ms without deleting the draft, so the
							// next edit of this record offers to restore it.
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

	@Override
	public void onUsersChange(SeekHelpUserRole userRole, ArrayList<PersonInfo> persons) {
		// Order matters: the draft is written from the fragments, then the role's list in
		// selectUserMap is replaced, then the map is handed to all fragments.
		cacheParams();
		toSelectUserMap(userRole, persons);
		toFrgSelectUsers(userRole, persons);
	}

	/**
	 * A role's list is rebuilt from its current selection, so removed users leave it; a user is
	 * added only when contains finds no equal entry already in that role's list.
	 */
	private void toSelectUserMap(SeekHelpUserRole taskUserRole, ArrayList<PersonInfo> persons){
		Set<Integer> keys = selectUserMap.keySet();
		// Roles without a key are ignored; initSelectUserMap creates keys only for FOR_REQUEST,
		// REPORTOR and COPIER.
		for (Integer key : keys) {
			if (taskUserRole.getValue() == key) {
				ArrayList<PersonInfo> us = selectUserMap.get(key);
				us.clear();
				for(int i = 0; i < persons.size(); i++){
					if(!us.contains(persons.get(i))) {
						us.add(persons.get(i));
					}
				}
				selectUserMap.put(key,us);
			}
		}
	}

	/**
	 * Runs in onCreate while selectUserMap is still empty, so each containsKey test is false and
	 * all three roles start with an empty list.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void initSelectUserMap(){

		if(!selectUserMap.containsKey(SeekHelpUserRole.FOR_REQUEST.getValue())){
			selectUserMap.put(SeekHelpUserRole.FOR_REQUEST.getValue(), new ArrayList<PersonInfo>());
		} else {
			selectUserMap.put(SeekHelpUserRole.FOR_REQUEST.getValue(), (ArrayList) helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue()));
		}
		if(!selectUserMap.containsKey(SeekHelpUserRole.REPORTOR.getValue())){
			selectUserMap.put(SeekHelpUserRole.REPORTOR.getValue(), new ArrayList<PersonInfo>());
		} else {
			selectUserMap.put(SeekHelpUserRole.REPORTOR.getValue(), (ArrayList) helpInfoImpl.getHelpUser(SeekHelpUserRole.REPORTOR.getValue()));
		}
		if(!selectUserMap.containsKey(SeekHelpUserRole.COPIER.getValue())){
			selectUserMap.put(SeekHelpUserRole.COPIER.getValue(),new ArrayList<PersonInfo>());
		} else {
			selectUserMap.put(SeekHelpUserRole.COPIER.getValue(), (ArrayList) helpInfoImpl.getHelpUser(SeekHelpUserRole.COPIER.getValue()));
		}
	}

	/**
	 * Returns the users of every other role and resets the given role's list to a new empty list.
	 */
	private ArrayList<PersonInfo> getToFrgUsers(SeekHelpUserRole role){
		ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
		Set<Integer> keys = selectUserMap.keySet();
		for (Integer key : keys) {
			if (role.getValue() != key) {
				List<PersonInfo> users = selectUserMap.get(key);
				list.addAll(users);
			} else {
				selectUserMap.put(key,new ArrayList<PersonInfo>());
			}
		}
		return list;
	}

	/**
	 * All three fragments get the same map object, so each sees the selections of the other roles.
	 */
	private void toFrgSelectUsers(SeekHelpUserRole role, List<PersonInfo> users){
		receiverUserFrg.setUnSelectUsersMap(selectUserMap);
		reportorfrg.setUnSelectUsersMap(selectUserMap);
		copiorfrg.setUnSelectUsersMap(selectUserMap);
	}

	/**
	 * 内容编辑的回调
	 */
	@Override
	public void onContentChange() {
		// Every content edit rewrites the draft and marks the form unsaved.
		cacheParams();
	}

	/**
	 * Removes the draft; called after a successful send and when leaving with nothing unsaved.
	 */
	protected void deleteParamCacheInfo() {
		SerializableUtils.clear(mAskCacheKey);
	}

	protected Param loadParamCacheInfo() {
		Param p = (Param)SerializableUtils.load(mAskCacheKey);
		return p;
	}

	protected void saveParamCacheInfo(Param p) {
		SerializableUtils.save(mAskCacheKey, p);
	}

	/**
	 * Serializable snapshot of the form, used both as the draft stored by SerializableUtils and as
	 * input to SubmitRequestTask.
	 */
	public static class Param implements Serializable {
		/**
		 * Fixed so drafts written earlier can still be read while the fields stay compatible.
		 */
		private static final long serialVersionUID = 1L;
		public int seekHelpId;
		public boolean isRestoreFromCache;
		public String title;

		public ArrayList<PersonInfo> beiRequestUserInfo;
		public ArrayList<PersonInfo> reportorPersons;
		public ArrayList<PersonInfo> copySendPersons;
		/**
		 * The *UserIds fields hold comma-joined ids without a trailing comma, or "" / null when
		 * there are none.
		 */
		public String beiRequestUserid;
		public String reportorUserIds;
		public String copySendUserIds;
		public Calendar lastReplyTime;
		public Calendar lastOverTime;

		public String content;
		public ArrayList<Attachment> attachments;
		/**
		 * Local paths of uploaded attachments, in the same order as the ids in attIds.
		 */
		public String[] uploadFilePaths;
		public String attIds;
		public boolean isCopyReplies;
		/**
		 * 1 means SMS reminders are on, as checkParam compares.
		 */
		public int canSendSms;
		public String receivedSmsUserids;
	}

	/**
	 * Converts the record in the background, then on the main thread builds the content fragment
	 * before filling values, since initViewValues uses contentFrg.
	 */
	class LoadBaseInfoTask extends AsyncTask<String, Void, Param> {
		@Override
		protected Param doInBackground(String... params) {
			return converSeekHelpImplToParam();
		}

		@Override
		protected void onPostExecute(Param result) {
			initContentFrgView(result);
			initViewValues(result);
			initEvent();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onShow() {
		// Hides the keyboard for both the title and the content editor when onShow is called.
		Util.hideSoftInputWindow(context, title_et);
		Util.hideSoftInputWindow(context, contentFrg.getContentEditText());

	}
}
