/*
 * Editor screen that creates a new subject or, when a SubjectInfoImpl arrives in the intent, edits
 * that subject, then submits it over XMPP as a SubjectPacket. onCreate reads the intent extras,
 * initViews builds the form and two SubjectIssuedUsersFragment pickers whose role and defaults
 * depend on moduleid, and initEvents wires the header buttons, the date picker and the category
 * picker. When editing, LoadBaseInfoTask loads users, time and attachments off the UI thread and
 * then fills the form; when creating, the content fragment starts empty. On submit,
 * getSubjectParams copies the form into SubjectParams, checkParam validates it and
 * SubmitRequestTask sends it and waits for the reply. isNotSaved, set by the pickers and the
 * fragment callbacks, decides whether leaving asks for confirmation.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.SubjectIssuedUsersFragment;
import com.cms.activity.community_versign.main.LoadTypeTask;
import com.cms.activity.corporate_club_versign.CorpOrgNew2Activity;
import com.cms.activity.corporate_club_versign.ToJsApi;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.bean.RedPacketDefaultConfig;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.model.SubjectInfo;
import com.cms.xmpp.packet.model.SubjectsInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Implements the content and user-change listeners so that edits inside the child fragments mark
 * the form unsaved, and the voice-dialog listener so the keyboard can be hidden.
 */
public class SubjectNewActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener,
		SubjectIssuedUsersFragment.OnUsersChangeListener, ContentFragment.OnVoiceDialogShowListener {
	
	/**
	 * Request codes that onActivityResult uses to tell the category picker's result from the
	 * department picker's result; every result is also forwarded to smsView.
	 */
	private int intent_type_requestCode = 100;
	private int intent_company_requestCode = 200;
	private UIHeaderBarView mHeader;
	/** 标题 */
	private EditText mWorktaskTitle;
	/** 主持人 **/
	private SubjectIssuedUsersFragment executorFrg;
	/**
	 * Its tag holds the selected category id as an Integer; 0 means none is chosen, which
	 * checkParam rejects.
	 */
	private TextView type_tv;

	/** 参与者 **/
	private SubjectIssuedUsersFragment supervisionfrg;

	/** 截止时间 */
	private TextView finish_time;
	/**
	 * Only one of these two icons is visible at a time: the clear icon while finish_time holds a
	 * time, the edit icon otherwise.
	 */
	private ImageView finish_time_clear;
	private ImageView time_finish_edit_iv;
	private FragmentManager fmanger;
	/** 标识增加时间拖滚轮时,未保存时 退出提示 */
	private boolean isNotSaved;
	private ContentFragment contentFrg;
	/**
	 * Id of the logged-in XMPP user; it is excluded from the participant picker through exceptUser
	 * and is used to find the user's main department for module 29.
	 */
	private int iUserId;
	private int selfMainDepartId;
	private LoadTypeTask mloadtype;
	/**
	 * Its is* checks decide whether the host row is hidden and where initViewValues looks up
	 * category names.
	 */
	private MainType mainType;
	private Context mContext;
 
	private DepartmentInfoImpl departmentInfoImpl;
 
	private int moduleid;

	private TextView input_tip3_tv;
	private TextView cyr_bm_tv;
	/**
	 * Optional department from the intent; when present, onCreate shows its name in cyr_bm_tv and
	 * passes its id to the participant fragment.
	 */
	private ToJsApi.Depart depart;

	/**
	 * The subject being edited, or null when creating a new one; most differences between create
	 * and edit mode are decided by testing this field.
	 */
	private SubjectInfoImpl requestInfo;
	EditText kaijiangjine_et;
	EditText shijian_et;
	EditText bili_tv;
	/**
	 * Intent extra compared with the string "false"; when it equals that, module 23 refuses to
	 * turn on the red-packet toggle.
	 */
	String agreement;
	/**
	 * User id from the intent; for module 29, when it differs from iUserId and a department was
	 * passed, this user becomes the default participant.
	 */
	private int mUserId;
	ToggleButton redpacket_tb;
	LinearLayout hongbao_container;
	LinearLayout gerenzhongxin_tuiguang_ll;
	ToggleButton isopen_tb;
	EditText jingjianbiaoti_et;
	EditText shixiao_et;
	ToggleButton liexizhefayan_tb;
	TextView xianshishixiao_tip;
	RelativeLayout finishtime_r1;
 
	TextView tip_kaijiangshijian_tv;
	RelativeLayout yantao_direct_rl;
	TextView yantao_direct_tb;
	SmsView smsView;
	/**
	 * initViews sets this to iUserId as text before the participant fragment's arguments are
	 * attached.
	 */
	private String exceptUser="";
	Context context=this;
	/**
	 * Filled from the server by loadRedPacketConfig; stays null when editing, or until that
	 * response arrives.
	 */
	RedPacketDefaultConfig defaultConfig;
	/**
	 * Created only in loadRedPacketConfig; onPause cancels its requests when the activity is
	 * finishing.
	 */
	NetManager netManager;
	/**
	 * Relative path of the red-packet default configuration request that loadRedPacketConfig sends
	 * with TAG.
	 */
	private String url = "/api/wallet/GetGratuityConfig";
	private String TAG = "loadRedPacketConfig";
	/**
	 * The intent extras are read before initViews because initViews branches on moduleid,
	 * requestInfo, mUserId and departmentInfoImpl; setContentView must also come first, since
	 * initViews looks up the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mainType = MainType.getObj();
		fmanger = getSupportFragmentManager();
		iUserId = XmppManager.getInstance().getUserId();
		moduleid = getIntent().getIntExtra("moduleid", 0);
		depart = (ToJsApi.Depart)getIntent().getSerializableExtra("depart");
		departmentInfoImpl=(DepartmentInfoImpl)getIntent().getSerializableExtra("departmentInfoImpl");
		mUserId=getIntent().getIntExtra("userId",0);
		agreement=getIntent().getStringExtra("agreement");
		setContentView(R.layout.activity_sbuject_edit);
		requestInfo = (SubjectInfoImpl) getIntent().getSerializableExtra(
				"subjectInfoImpl");
		initViews();
		initEvents();
		// The category picker lists the types this load saves, wherever the editor was opened from.
		mloadtype = new LoadTypeTask(this);
		// Flags the loader with 1 for module 29, 2 for module 35 and 0 for any other module.
		mloadtype.isShangTan = moduleid == 29 ? 1 : moduleid == 35 ? 2 : 0;
		mloadtype.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		// Runs after initViews so that cyr_bm_tv and supervisionfrg exist; an intent department
		// overrides any department that initViews set from requestInfo or departmentInfoImpl.
		if(null!=depart){
			cyr_bm_tv.setText(depart.getEnterprisename());
			cyr_bm_tv.setTag(depart.getDepartid());
			supervisionfrg.setDepartId(depart.getDepartid());
		}
		
	}

	/**
	 * Builds the form: the title counter, the category and time rows, the module-specific sections
	 * and the two user picker fragments, then starts LoadBaseInfoTask for an edit or creates an
	 * empty content fragment for a new subject. The argument bundles are filled across the module
	 * branches and attached only when the fragments are created near the end, so any change to a
	 * bundle must happen before that point.
	 */
	private void initViews() {

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts the whole field rather than the inserted chunk, so count is the real
				// length whenever the field is non-empty; when the field is empty, the listener's
				// own count (characters just inserted) is kept, which is 0 after deleting
				// everything.
				String disContent = mWorktaskTitle.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				// Truncation example: pasting up to 35 characters cuts the text to its first 30,
				// moves the cursor to the end and shows 30. setText re-enters this watcher, but
				// the length is then 30, so no second cut happens.
				if (count > 30) {

					disContent = disContent.substring(0, 30);
					mWorktaskTitle.setText(disContent);
					mWorktaskTitle.setSelection(30);
					count = 30;

				}

				setNumberOfWords(count);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		mWorktaskTitle = (EditText) findViewById(R.id.worktask_new_title);

		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
		// Shows the zero counter before any input; it has to follow the lookup of input_tip3_tv,
		// because setNumberOfWords writes into that view.
		setNumberOfWords(0);

		mWorktaskTitle.addTextChangedListener(textWatcher);
		TextView content_tip = (TextView) findViewById(R.id.content_tip);
		Drawable right = getResources().getDrawable(R.drawable.xing);

		// The required-field star drawable is not shown; only its intrinsic width is used, as
		// right padding.
		content_tip.setCompoundDrawables(null, null, null, null);
		content_tip.setPadding(0, 0, right.getIntrinsicWidth(), 0);
		type_tv = (TextView) findViewById(R.id.type_tv);
		// Tag 0 marks that no category is chosen; getSubjectParams casts this tag to Integer, so
		// it must always hold one.
		type_tv.setTag(0);
		time_finish_edit_iv = (ImageView) findViewById(R.id.time_finish_edit_iv);
		finish_time_clear = (ImageView) findViewById(R.id.finish_time_clear);
		finish_time = (TextView) findViewById(R.id.finish_time);
		finishtime_r1 = (RelativeLayout) findViewById(R.id.finishtime_r1);
		RelativeLayout zcrlayout = (RelativeLayout) findViewById(R.id.executors_rl_outview);
		RelativeLayout cybmlayout = (RelativeLayout) findViewById(R.id.rl_bm);
		cybmlayout.setVisibility(View.GONE);

		// Both fragments read labelName, taskUserRole and defaultUsers; the participant bundle
		// also carries moduleId, and the branches below may replace its role, its default users
		// and exceptUser.
		Bundle executorsBundle = new Bundle();
		executorsBundle.putString("labelName", "主持人");
		executorsBundle.putSerializable("taskUserRole", 1);
		executorsBundle.putSerializable("defaultUsers", null);
		Bundle supervisionBundle = new Bundle();
		supervisionBundle.putString("labelName", "参与者");
		supervisionBundle.putSerializable("taskUserRole", 2);
		supervisionBundle.putSerializable("defaultUsers", null);
		supervisionBundle.putSerializable("moduleId", moduleid);
		
		
		yantao_direct_rl = (RelativeLayout) findViewById(R.id.yantao_direct_rl);
		yantao_direct_tb = (TextView) findViewById(R.id.yantao_direct_tb);
		// Tag 0 matches the 共同 option id in showYantaoleixingDialog; getSubjectParams sends this
		// tag as isdirect.
		yantao_direct_tb.setTag(0);
		yantao_direct_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showYantaoleixingDialog();
			}
		});
		
		hongbao_container = (LinearLayout) findViewById(R.id.hongbao_container);
		// The module-specific sections start hidden, and only the module 23 branch shows them.
		hongbao_container.setVisibility(View.GONE);
		gerenzhongxin_tuiguang_ll = (LinearLayout) findViewById(R.id.gerenzhongxin_tuiguang_ll);
		gerenzhongxin_tuiguang_ll.setVisibility(View.GONE);
		cyr_bm_tv = (TextView) findViewById(R.id.cyr_bm_tv);
		finishtime_r1.setVisibility(View.GONE);


		// For module 29 the participant role becomes 5 and the department row is shown. When
		// editing, the saved department is fixed and its picker arrow removed; when creating, a
		// tap opens CorpOrgNew2Activity with the current id preselected.
		if (moduleid == 29) {
			yantao_direct_rl.setVisibility(View.GONE);
			if (requestInfo != null) {
				cyr_bm_tv.setTag(requestInfo.getPartakedepartid());
				cyr_bm_tv.setText(requestInfo.getPartakedepartname());
				cyr_bm_tv.setCompoundDrawables(null, null, null, null);
			} else {
				cyr_bm_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(SubjectNewActivity.this,
								CorpOrgNew2Activity.class);
						if (cyr_bm_tv.getTag() != null)
							intent.putExtra("ids", cyr_bm_tv.getTag()
									.toString());
						intent.putExtra("title", "选择接收方");
						startActivityForResult(intent,
								intent_company_requestCode);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_of_left_half);
					}
				});
			}
			
			supervisionBundle.putSerializable("taskUserRole", 5);
			cybmlayout.setVisibility(View.VISIBLE);
			// When the screen was opened for another user and a department came with the intent,
			// that department is preset, and the user, read from the local database, becomes the
			// participant fragment's only default user.
			if(mUserId!=iUserId){
				if(null!=departmentInfoImpl){
					cyr_bm_tv.setTag(departmentInfoImpl.getDepartId());
					cyr_bm_tv.setText(departmentInfoImpl.getDepartName());
					ArrayList<PersonInfo> joinusers = new ArrayList<PersonInfo>();
					IUserProvider userProvider = DBHelper.getInstance().getProvider(
							IUserProvider.class);
					UserInfoImpl userinfo = userProvider.getUserById(mUserId);
					joinusers.add(convertoPersonInfo(userinfo));
					
					supervisionBundle.putSerializable("defaultUsers", joinusers);
					
					
				}
			}
		}
		else if (moduleid == 35) {
			yantao_direct_rl.setVisibility(View.GONE);
			supervisionBundle.putSerializable("taskUserRole", 16);
			supervisionBundle.putString("exceptUser",exceptUser); 
		}else if(moduleid==23){
			hongbao_container.setVisibility(View.VISIBLE);
			initRedpacketView();
			kaijiangjine_et = (EditText) findViewById(R.id.kaijiangjine_et);
			shijian_et = (EditText) findViewById(R.id.shijian_et);
			bili_tv = (EditText) findViewById(R.id.bili_tv);
			tip_kaijiangshijian_tv=(TextView) findViewById(R.id.tip_kaijiangshijian_tv);
 
			shijian_et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence charSequence, int i,
						int i2, int i3) {

				}

				@Override
				public void beforeTextChanged(CharSequence charSequence, int i,
						int i2, int i3) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// The raw text is parsed as an int; the tip updates only for a positive number
					// of days, so clearing the field leaves the last tip shown.
					String tt = shijian_et.getText().toString();
					if (!Util.isNullOrEmpty(tt)) {
						int day = Integer.parseInt(tt);
						setDayTip(day);
					}
				}
			});

			if (requestInfo == null) {
				loadRedPacketConfig();
			} else {
				// Derives the number of days from the creation date to grabstaretime. createdate
				// is cut to the length of "yyyy-MM-dd", so a value with a time part still parses
				// with the date-only format.
				if (!Util.isNullOrEmpty(requestInfo.getCreatedate())
						&& !Util.isNullOrEmpty(requestInfo.grabstaretime)) {
					String createdate = requestInfo.getCreatedate();
					if (createdate.length() > "yyyy-MM-dd".length()) {
						createdate = createdate.substring(0, "yyyy-MM-dd"
								.length());
					}
					try {
						Date sdate = Util.DATE_FORMAT_DATE.parse(createdate);
						Date edate = Util.DATE_FORMAT_DATE
								.parse(requestInfo.grabstaretime);
						int n = Util.daysOfTwo(sdate, edate);
						shijian_et.setText(n + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Both fields are filled before the container is hidden, so getSubjectParams sends
				// these values again when the edit is saved.
				kaijiangjine_et.setText(Util
						.fromatNumber(requestInfo.redpacketmoney, 2));
				bili_tv.setText(requestInfo.redpacketpercent + "");
				hongbao_container.setVisibility(View.GONE);
			}

			initGerenzhongxinTuiGuang();
			initSmsView();
		}

		// Excludes the current user from the participant picker for every module; this put
		// overwrites the value that the module 35 branch stored earlier.
		exceptUser = iUserId + "";
		supervisionBundle.putString("exceptUser",exceptUser); 
		
		// Both fragments go in one transaction; commit schedules it to run later on the main
		// thread.
		FragmentTransaction ft = fmanger.beginTransaction();
		executorFrg = new SubjectIssuedUsersFragment();
		executorFrg.setArguments(executorsBundle);
		ft.replace(R.id.executors_rl, executorFrg);
		supervisionfrg = new SubjectIssuedUsersFragment();
		supervisionfrg.setArguments(supervisionBundle);
		ft.replace(R.id.supervision_rl, supervisionfrg);
		ft.commit();

		// When a module 35 subject is edited, its participant list is locked.
		if (requestInfo != null && moduleid==35) {
			supervisionfrg.setEditable(false);
		}

		// The host row is hidden for these main types, but the host fragment still exists, and
		// getSubjectParams reads its list.
		if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()
				  || mainType.isJinpu_xueYuan()
				|| mainType.isJinpu_qiyexinxiku() || mainType.isWeiLing()) {
			zcrlayout.setVisibility(View.GONE);
		} else {
 		    
			zcrlayout.setVisibility(View.VISIBLE);
		}

		// In edit mode LoadBaseInfoTask later creates the content fragment and fills the fields,
		// and the header reads 修改 plus the module noun, with a 确认 button; in new mode an empty
		// content fragment is created at once. Module 29 uses 商谈, module 35 uses 咨询 and any other
		// module uses 研讨.
		if (requestInfo != null) {
			new LoadBaseInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			TextView task_title_tip = (TextView) findViewById(R.id.task_title_tip);
			String context="研讨";
		    switch (moduleid) {
			case 29:
				context="商谈";
				break;
			case 35:
				context="咨询";
				break;
			}
			task_title_tip.setText(context+"标题");
			content_tip.setText(context+"内容");
			mHeader.setTitle("修改"+context);
			mHeader.setButtonNextText("确认");
		} else {
 			initContentFrgView(null);

			TextView task_title_tip = (TextView) findViewById(R.id.task_title_tip);
			String context="研讨";
			  switch (moduleid) {
				case 29:
					context="商谈";
					break;
				case 35:
					context="咨询";
					break;
 				}
			task_title_tip.setText(context+"标题");
			content_tip.setText(context+"内容");
			mHeader.setTitle("发起"+context);
		}
	}

	/**
	 * Creates the SMS section inside sms_parent_rl; when SmsView asks for recipients, the callback
	 * offers the current participants, each given the role name 参与者.
	 */
	private void initSmsView() {
		ViewGroup parent =(ViewGroup)findViewById(R.id.sms_parent_rl);
	    smsView = new SmsView(this,parent,new SmsView.GetSMSUsersListener() {
			
			@Override
			public List<PersonInfo> getSmsUsers() {
				 List<PersonInfo> list =new ArrayList<PersonInfo>();
				 List<PersonInfo> eres =supervisionfrg.getUsers();
				 
				 if(eres!=null){
					 for(PersonInfo p:eres){
						p.setRoleName("参与者");
						 list.add(p);
					 }
				 }
				return list;
			}
		});
	    smsView.init();
	}
	/**
	 * Shows the date that lies day days from today after the 天 character and colors the text
	 * between 天 and 即 red. Example: day 3 gives "天（<date three days ahead>）即可" with the
	 * parenthesized date in red. Zero or negative days leave the tip unchanged.
	 */
	private void setDayTip(int day){
		if(day>0){
			Calendar c=Calendar.getInstance();
			c.add(Calendar.DATE, day);
			String ddate=Util.DATE_FORMAT_DATE.format(c.getTime());
			String text="天（"+ddate+"）即可";

			int start=text.indexOf("天");
			int end=text.indexOf("即");

			SpannableString spanText = new SpannableString(text);
			spanText.setSpan(new ForegroundColorSpan(Color.RED),
					start+1, end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tip_kaijiangshijian_tv.setText(spanText);
		}
	}
	
	/**
	 * Four detail rows are hidden and shown together by the red-packet toggle.
	 */
	private void initRedpacketView() {
		redpacket_tb = (ToggleButton) findViewById(R.id.redpacket_tb);
		final LinearLayout hongbao1_ll = (LinearLayout) findViewById(R.id.hongbao1_ll);
		final RelativeLayout hongbao2_ll = (RelativeLayout) findViewById(R.id.hongbao2_ll);
		final RelativeLayout hongbao3_ll = (RelativeLayout) findViewById(R.id.hongbao3_ll);
		final LinearLayout hongbao4_ll = (LinearLayout) findViewById(R.id.hongbao4_ll);
		hongbao1_ll.setVisibility(View.GONE);
		hongbao2_ll.setVisibility(View.GONE);
		hongbao3_ll.setVisibility(View.GONE);
		hongbao4_ll.setVisibility(View.GONE);
		redpacket_tb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						// Turning the toggle on is refused for module 23 when agreement is exactly
						// "false": the toggle is forced back off, which runs this listener again
						// with false and hides the rows, and a dialog about the unsigned agreement
						// is shown with buttons that do nothing.
						if(isChecked&&!TextUtils.isEmpty(agreement)&&agreement.equals("false")&&moduleid==23){
							redpacket_tb.setChecked(false);
							String tip2="很遗憾！\n您还未签署《微令打赏及抢红包功能使用协议》，所以不能打赏。";
							MingPianChiNoAgreeDialog enterDialog= new  MingPianChiNoAgreeDialog(context,
									"我要参加\n(查看活动协议)","知道了", tip2, false,
									new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
										@Override
										public void onOk() {
										}
										@Override
										public void onCancel() {
										}
									});
							enterDialog.show();
						} else{
							if (isChecked) {
								hongbao1_ll.setVisibility(View.VISIBLE);
								hongbao2_ll.setVisibility(View.VISIBLE);
								hongbao3_ll.setVisibility(View.VISIBLE);
								hongbao4_ll.setVisibility(View.VISIBLE);
							} else {
								hongbao1_ll.setVisibility(View.GONE);
								hongbao2_ll.setVisibility(View.GONE);
								hongbao3_ll.setVisibility(View.GONE);
								hongbao4_ll.setVisibility(View.GONE);
							}

						}
					}
				});
		// The listener is registered first, so setChecked(true) runs it before the explicit
		// visibility calls that follow.
		if (requestInfo != null && requestInfo.isopenredpacket > 0) {
			redpacket_tb.setChecked(true);
			hongbao1_ll.setVisibility(View.VISIBLE);
			hongbao2_ll.setVisibility(View.VISIBLE);
			hongbao3_ll.setVisibility(View.VISIBLE);
			hongbao4_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets up the module 23 promotion section: isopen_tb reveals gongkaifayan_ll, and shixiao_et
	 * drives a tip that shows the date until which the title is displayed. The tip starts at 7
	 * days from today and is recomputed for entries from 1 to 31 days.
	 */
	private void initGerenzhongxinTuiGuang() {
		gerenzhongxin_tuiguang_ll.setVisibility(View.VISIBLE);
		isopen_tb = (ToggleButton) findViewById(R.id.isopen_tb);
		jingjianbiaoti_et = (EditText) findViewById(R.id.jingjianbiaoti_et);
		shixiao_et = (EditText) findViewById(R.id.shixiao_et);
		liexizhefayan_tb = (ToggleButton) findViewById(R.id.liexizhefayan_tb);
		final LinearLayout gongkaifayan_ll = (LinearLayout) findViewById(R.id.gongkaifayan_ll);
		gongkaifayan_ll.setVisibility(View.GONE);
		xianshishixiao_tip = (TextView) findViewById(R.id.xianshishixiao_tip);
		Calendar c=Calendar.getInstance();
		c.add(Calendar.DATE, 7);
		String ddate=Util.DATE_FORMAT_DATE.format(c.getTime());
		xianshishixiao_tip.setText("(最长31天,标题显示至"+ddate+")");
		
		shixiao_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int i,
					int i2, int i3) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String tt = shixiao_et.getText().toString();
				if (!Util.isNullOrEmpty(tt)) {
					int day = Integer.parseInt(tt);
					// Values outside 1 to 31 leave the previous tip in place; for example, 10
					// shows the date ten days ahead, while 40 changes nothing.
					if(day>0&&day<=31){
						Calendar c=Calendar.getInstance();
						c.add(Calendar.DATE, day);
						String ddate=Util.DATE_FORMAT_DATE.format(c.getTime());
						String text="(最长31天,标题显示至"+ddate+")";
						xianshishixiao_tip.setText(text);
					}
				}
			}
		});
		
		
		// The saved values are restored before the isopen_tb listener is attached, so setChecked
		// here does not clear liexizhefayan_tb; the visibility of gongkaifayan_ll is set by hand
		// instead.
		if (requestInfo != null) {
			isopen_tb
					.setChecked(requestInfo.isextend == 1 ? true
							: false);
			if (requestInfo.isextend == 1) {
				gongkaifayan_ll.setVisibility(View.VISIBLE);
			} else {
				gongkaifayan_ll.setVisibility(View.GONE);
			}

			jingjianbiaoti_et.setText(requestInfo.smalltitle);
			shixiao_et.setText(requestInfo.expiryday + "");
			liexizhefayan_tb
					.setChecked(requestInfo.isspeak == 1 ? true
							: false);
		}

		isopen_tb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						if (isChecked) {
							gongkaifayan_ll.setVisibility(View.VISIBLE);
						} else {
							gongkaifayan_ll.setVisibility(View.GONE);
							// Turning promotion off also turns liexizhefayan_tb off, so through
							// the UI isspeak is submitted as 0 whenever isextend is 0.
							liexizhefayan_tb.setChecked(false);
						}
					}
				});
	}

	/**
	 * Fetches the server's red-packet defaults for a new module 23 subject and shows them as
	 * hints; defaultConfig is also what getSubjectParams falls back to for empty fields. The money
	 * default is divided by 100 for display, so 500 becomes 5.0 before it is formatted to two
	 * decimals.
	 */
	private void loadRedPacketConfig() {
		netManager=new NetManager(this); 
		netManager.get(TAG, url, new HashMap<String, Object>(),new  StringCallback() {
            @Override
			public void onSuccess(Response<String> response) {
            	// Reads the GratuityConfig object from the response body; JSON.toJavaObject maps
            	// its keys onto RedPacketDefaultConfig.
            	JSONObject jo = new NetManager.JSONResult(response.body()).getJSONObject("GratuityConfig");
 				defaultConfig = JSON
						.toJavaObject(jo, RedPacketDefaultConfig.class);

				float money = defaultConfig.getRedPacketMoney() * 1.0f / 100;
				kaijiangjine_et.setHint(Util.fromatNumber(money, 2));
				shijian_et.setHint(defaultConfig.getGrabStartDay() + "");
				bili_tv.setHint(defaultConfig.getRedPacketPercent() + "");
				setDayTip(defaultConfig.getGrabStartDay());
             } 
        });
	}
	
  
	/**
	 * Pending requests are cancelled only when the activity is finishing, so a response cannot
	 * update the views of a closed screen; a plain pause leaves them running.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(this.isFinishing()){
		   if (netManager != null) {
				netManager.cancelAll();
			}
		}   
	} 
  
	/**
	 * Offers 共同 (id 0) and, unless exactly one participant is selected, 分别 (id 1). The chosen id
	 * goes into yantao_direct_tb's tag, which getSubjectParams sends as isdirect; the same tag
	 * preselects the current choice.
	 */
	private void showYantaoleixingDialog(){
		String title="研讨类型";
		   final List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		   menus.add(new DialogUtils.Menu(0, "共同"));
		   if(supervisionfrg.getUsers().size()!=1){
			   menus.add(new DialogUtils.Menu(1, "分别"));
 		   }
		   int checkedItem=0;
		   if(yantao_direct_tb.getTag()!=null) checkedItem=(Integer)yantao_direct_tb.getTag();
	          
		   DialogSingleChoice.getInstance(title,menus,checkedItem,
					new DialogSingleChoice.OnSubmitClickListener() {
						@Override
						public void onSubmitClick(DialogUtils.Menu obj) {
							yantao_direct_tb.setText(obj.name); 
							yantao_direct_tb.setTag(obj.id);
						}
					}).show(getSupportFragmentManager(), "DialogSingleChoice");
	 
	}
	
	/**
	 * Creates the content fragment with p's text, or with an empty string when p is null;
	 * replacing att_content_fl drops any content fragment already there.
	 */
	private void initContentFrgView(Param p) {
		Bundle attBundle = new Bundle();
		if (p == null) {
			attBundle.putString("content", "");
		} else {
			attBundle.putString("content", p.content);
 		}
 		attBundle.putInt("intent_from", 23); 
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();
	}

	/**
	 * Colors the number red. The span starts after the three leading characters 已输入 and ends 10
	 * characters before the end, where the fixed suffix 个字(30个字以内) begins. Example: 12 gives
	 * 已输入12个字(30个字以内), length 15, span 3 to 5 covering "12".
	 */
	private void setNumberOfWords(int num) {
		SpannableString spanText = new SpannableString(
				"已输入"+num+"个字(30个字以内)");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length()-10,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);
	}

	/**
	 * Only RESULT_OK results are applied. Both pickers return ids and names as strings, and ids is
	 * parsed as a single integer. A category change marks the form unsaved; a department change
	 * also updates the participant fragment's department. Every result, whatever its code or
	 * status, is then forwarded to smsView when that view exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		
		if (resultCode == RESULT_OK) {
			if (requestCode == intent_type_requestCode) {
				isNotSaved=true;
				String ids = data.getStringExtra("ids");
				String names = data.getStringExtra("names");
				type_tv.setText(names);
				type_tv.setTag(Integer.parseInt(ids));
			} else if(requestCode == intent_company_requestCode){
				String ids = data.getStringExtra("ids");
				String names = data.getStringExtra("names");
				cyr_bm_tv.setText(names);
				cyr_bm_tv.setTag(Integer.parseInt(ids));
				supervisionfrg.setDepartId(Integer.parseInt(ids));
			}
		}
		if(smsView!=null){
 			smsView.onActivityResult(requestCode, resultCode, data);
		}
 		super.onActivityResult(requestCode, resultCode, data);
  	}

 

	/**
	 * Wires the header's back and next buttons, the category picker, and the controls that edit
	 * and clear the finish time.
	 */
	private void initEvents() {

		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before leaving, but only when some view has focus.
				View focusView = SubjectNewActivity.this.getCurrentFocus();
				if(focusView!=null){
					InputMethodManager im =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(SubjectNewActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(SubjectNewActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				goBack();
			}
		});
		mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next button is disabled before submitting, so a second tap cannot start
				// another SubmitRequestTask; SubmitRequestTask re-enables it only on failure.
				SubjectParams p = getSubjectParams();
				if (checkParam(p)) {
					mHeader.getButtonNext().setEnabled(false);
					new SubmitRequestTask(p).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}
		});
		View.OnClickListener changeDateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					 showDatePicker(v);
				 
			} 
		};
		
		finish_time_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 				// Clearing sets the tag to null, which getSubjectParams passes on as no finish
 				// time, and swaps the clear icon for the edit icon.
 				finish_time.setText(null);
				finish_time.setTag(null);
				time_finish_edit_iv.setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
			}
		});
		
		type_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubjectNewActivity.this,
						SubjectTypesActivity.class);
				// Passes the current category id so the picker can preselect it; the answer
				// returns through onActivityResult under intent_type_requestCode.
				intent.putExtra("ids", (Integer) type_tv.getTag());
				startActivityForResult(intent, intent_type_requestCode);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});

		//finish_time
		finish_time.setOnClickListener(changeDateClickListener);
		time_finish_edit_iv.setOnClickListener(changeDateClickListener);

	}

	/**
	 * Opens a date-time dialog with whole-hour choices. The initial value is the time already
	 * chosen, or the adapter's default when there is none; the one-hour-ahead Calendar is passed
	 * next to the null argument. For example, at 14:35, now reads 15 for the hour and 0 for the
	 * minute.
	 */
	private void showDatePicker(View v) {
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		// One hour from now, on the full hour
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		// clear(field) 清除指定字段的值。之后的字段值会变成默认值。
		now.clear(Calendar.MINUTE);
 		// 已选的结束时间
		Calendar c = (Calendar) finish_time.getTag();
		if (c == null) {
			// 开始的默认时间
			Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
					.getDefaultDateTime();
 			c = dtt.calTime;
 		}

		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime
				.getInstance("选择结束时间", c, null, now, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar cal, String dateTime) {
						// Choosing a time marks the form unsaved and stores the Calendar in the
						// tag, where getSubjectParams reads it.
						isNotSaved = true;
						finish_time.setTag(cal);
						finish_time.setText(dateTime);
						finish_time_clear.setVisibility(View.VISIBLE);
						time_finish_edit_iv.setVisibility(View.GONE);
					}
				});

		dialog.show(getSupportFragmentManager(), "UISearchTimeView");

	}

	/**
	 * 从UI获取数据
	 */
	protected SubjectParams getSubjectParams() {

		// Reads every field into a new SubjectParams, and the two fragment user lists are
		// flattened into comma-separated id strings. Module 29 adds the departments and module 23
		// adds the red-packet and promotion fields; attachments are added for every module, and
		// SMS data only when smsView was created.
		SubjectParams sp = new SubjectParams();
		sp.title = mWorktaskTitle.getText().toString();
		sp.finishtime = (Calendar) finish_time.getTag();
		sp.content = contentFrg.getTextContent();
 		// Both tags are cast to Integer and auto-unboxed, which relies on the Integer tags that
 		// initViews sets on type_tv and yantao_direct_tb.
 		sp.type = (Integer) type_tv.getTag();
		sp.zhuchiUsers = executorFrg.getUsers();
		sp.canyuUsers = supervisionfrg.getUsers();
		sp.zhuchiUserids = getUserIds(sp.zhuchiUsers);
		sp.canyuUserids = getUserIds(sp.canyuUsers);
		sp.isdirect=(Integer)yantao_direct_tb.getTag();
 		if(moduleid==29){
			DBHelper dbHelper = DBHelper.getInstance();
			IUserSectorProvider userSectorProvider = dbHelper
					.getProvider(IUserSectorProvider.class);
 			// The main department is the sector marked isMain; if several are marked, the last one
 			// wins, and if none is, the value stays 0.
 			List<UserSectorInfoImpl> selfSector = userSectorProvider
					.getSectors( iUserId).getList();
 			selfMainDepartId = 0;
			for(UserSectorInfoImpl sector:selfSector){
				if(sector.isMain() ){
					selfMainDepartId = sector.getDepartId();
				}
			}
 			sp.launchdepartid = selfMainDepartId;
 			// The partaking department is the picker's tag, or 0 when none has been chosen.
 			sp.partakedepartid=cyr_bm_tv.getTag()!=null?(Integer)cyr_bm_tv.getTag():0;
		}else if(moduleid==23){
			String jinE=kaijiangjine_et.getText().toString();
			String percent=bili_tv.getText().toString();
			String day=shijian_et.getText().toString();
			// defaultConfig is set only by loadRedPacketConfig, which runs only for a new subject
			// and only after its network response arrives; until then the defaults are zero.
			RedPacketDefaultConfig config = defaultConfig != null ? defaultConfig : new RedPacketDefaultConfig();
			// An empty field takes the default; otherwise the typed amount is scaled and rounded,
			// so 12.5 gives 1250.
			if(Util.isNullOrEmpty(jinE)){
				sp.redPacketMoney=config.getRedPacketMoney(); 
			}else{
				// amount entered in yuan, stored in cents
				sp.redPacketMoney=Math.round(Float.parseFloat(jinE) * 100); 
			}
			sp.redPacketPercent=Util.isNullOrEmpty(percent)?config.getRedPacketPercent():Integer.parseInt(percent);
 			sp.rrabStartDay=Util.isNullOrEmpty(day)?config.getGrabStartDay():Integer.parseInt(day);
 			
 			// With the toggle off, all three red-packet values are set to zero, whatever was typed
 			// or taken from the defaults.
 			if(!redpacket_tb.isChecked()){
				sp.redPacketMoney =0;
				sp.rrabStartDay=0;
				sp.redPacketPercent=0;
			}
 			sp.isextend=isopen_tb.isChecked()?1:0;
 			String shixiao=shixiao_et.getText().toString();
			sp.expiryday=Util.isNullOrEmpty(shixiao)?0:Integer.parseInt(shixiao);
			sp.isspeak=liexizhefayan_tb.isChecked()?1:0;
			// Two spaces are appended to the short title each time the form is read.
			sp.smalltitle=jingjianbiaoti_et.getText().toString()+"  ";
		}
		
 		
 
		// Preparing for all attachments to upload.
		ArrayList<String> upFilepath = new ArrayList<String>();
		// Only attachments with a nonzero id are collected; their ids form attids, so ids 7 and 9
		// give "7,9" once the trailing comma is cut.
		StringBuffer sb = new StringBuffer();
		List<Attachment> mrecs = contentFrg.getAttachments();
		ArrayList<Attachment> atts = new ArrayList<Attachment>();
		if (mrecs != null) {

			for (Attachment rec : mrecs) {

				if (rec.id != 0) {
					sb.append(rec.id).append(",");
					atts.add(rec);
					if (rec.state == 3) {
						upFilepath.add(rec.localPath);
					}
				}

			}
		}
		String ret = "";
		if (sb.length() > 0)
			ret = sb.substring(0, sb.length() - 1);

		sp.attids = ret;
		sp.atts = atts;
		
		
		
		
		// Without an SMS view, canSendSms stays 0 and receivedSmsUserids stays null, which
		// checkParam accepts.
		if(smsView!=null){
			sp.canSendSms=smsView.canSendSms();
			sp.receivedSmsUserids=smsView.getUserIds();
		}	

		return sp;
	}

	/**
	 * Joins the positive user ids with commas, skipping ids of 0 or below; null or empty input
	 * gives an empty string. Example: ids 5, 0, 8 give "5,8".
	 */
	public String getUserIds(List<PersonInfo> users) {
		StringBuffer sb = new StringBuffer();
		if (users != null) {
			for (PersonInfo info : users) {
				if(info.getUserId()>0){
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
	 * Checks in order and reports only the first problem: a non-blank title, a category other than
	 * 0 and no attachment still uploading; then, for module 23, a red-packet percent from 30 to
	 * 100 when the toggle is on, at least one participant unless promotion is on, and SMS
	 * recipients when SMS is enabled. Returns true only when every check passes.
	 */
	private boolean checkParam(SubjectParams p) {
		boolean result = false;
		if (p.title == null || "".equals(p.title.trim())) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写标题");
 			 
		} else if (p.type == 0) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择类别");
		} else if (contentFrg.hasAttUploading()) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
		} else {
			if (moduleid==23) {
				if(redpacket_tb.isChecked()){
					// For example, 25 or 120 fail, while 30 and 100 pass.
					if(p.redPacketPercent<30||p.redPacketPercent>100){
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "红包数量比例不正确！");
						return result;
					}
				}
				// With promotion on, an empty participant list is accepted.
				if (p.isextend == 0&&p.canyuUsers.size() <= 0) {
					String toast= "请选择参与者";
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, toast);
					return result;
				}

				if(p.canSendSms>0){
					if(  p.receivedSmsUserids==null ||p.receivedSmsUserids.length()<=0){
						String toast= "请选择短信接收者";
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, toast);
						return result;
					}
				}

			}
			result = true;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Leaves at once when nothing is marked unsaved; otherwise asks for confirmation and finishes
	 * 200 ms after the user confirms. This class only ever sets isNotSaved to true, so once a
	 * change is recorded every exit asks.
	 */
	private void goBack() {
		if (!isNotSaved) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
		} else {
			DialogTitleWithContent dialog = DialogTitleWithContent.getInstance(
					"提示", "您有尚未保存的信息，确定要离开？",
					new DialogTitleWithContent.OnSubmitClickListener() {

						@Override
						public void onSubmitClick() {
							mHeader.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
									overridePendingTransition(
											R.anim.in_from_left_half,
											R.anim.out_of_right);
								}
							}, 200);

						}

					});
			dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	@Override
	public void onContentChange() {
		isNotSaved = true;
	}

	@Override
	public void onUsersChange(int userRole, List<PersonInfo> persons) {
		isNotSaved = true;
	}

	/**
	 * While the voice dialog shows, the keyboard is hidden for both the title and the content
	 * editor.
	 */
	@Override
	public void onShow() {
		Util.hideSoftInputWindow( mContext,mWorktaskTitle);
		Util.hideSoftInputWindow( mContext,contentFrg.getContentEditText());
	}

	/**
	 * Copies a loaded Param into the form for an edit; it is called right after
	 * initContentFrgView, so contentFrg is already the new fragment. A null p does nothing.
	 */
	private void initViewValues(Param p) {

		if (p != null) {

			/** 被委托者 */
			PersonInfo person = p.beiRequestUserInfo;
			// The single loaded host becomes the host fragment's whole list.
			if (person != null) {
				List<PersonInfo> users = new ArrayList<PersonInfo>();
				users.add(person);
				executorFrg.setUsers(users);
				executorFrg.notifyDataSetChanged();
			}

			if (p.joinUserPersons != null) {
 				supervisionfrg.setUsers(p.joinUserPersons);
			}
			
			
					
			// The time display is wrapped so that a failure there still lets the rest of the form
			// be filled.
			try {
				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
						.getInstance();
				// 结束时间
				if (p.lastOverTime != null) {
					finish_time_clear.setVisibility(View.VISIBLE);
					time_finish_edit_iv.setVisibility(View.GONE);
					finish_time.setText(hourAdapter.getDateTime(p.lastOverTime));
					finish_time.setTag(p.lastOverTime);
				} else {
					finish_time.setText(null);
					finish_time.setTag(null);
					time_finish_edit_iv.setVisibility(View.VISIBLE);
					finish_time_clear.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// For these main types the category label comes from the saved download info, and for
			// the others from SubjectInfoImpl's list; for isCorporateClubYiSuo the list is tried
			// first and the saved info only when it has no match. If neither yields a type,
			// type_tv keeps tag 0 and checkParam asks for a category.
			SubjectInfoImpl.SubjectType typetext =null;

			if (mainType.isCorporateClub() || mainType.isJinpu_xueYuan()
					||mainType.isJinpu_qiyexinxiku() || mainType.isWeiLing()) {
				SharedPreferencesUtils sp = SharedPreferencesUtils
						.getInstance(this);
				new HashMap<Integer, String>();
				HashMap<Integer, String> type_map = sp.getDownloadInfo(0);
				if (type_map != null) {
					String val = type_map.get(p.type);
					typetext = new SubjectInfoImpl.SubjectType(p.type, val, null);
				}
			} else {
				typetext = SubjectInfoImpl.getSubjectType(p.type);
			}
			   
			if(mainType.isCorporateClubYiSuo()){
				typetext = SubjectInfoImpl.getSubjectType(p.type);
				if(typetext== null){
					SharedPreferencesUtils sp = SharedPreferencesUtils
							.getInstance(this);
					new HashMap<Integer, String>();
					HashMap<Integer, String> type_map = sp.getDownloadInfo(0);
					if (type_map != null) {
						String val = type_map.get(p.type);
						typetext = new SubjectInfoImpl.SubjectType(p.type, val, null);
					}
				}
			}
			if(typetext !=null){
				type_tv.setText(typetext.name);
				type_tv.setTag(typetext.value);
 			}

			supervisionfrg.setDepartId(p.partakedepartid);

			ArrayList<Attachment> atts = p.attachments;
 			if (atts != null) {
				contentFrg.setAttachments(atts);
			}
			contentFrg.setTextContent(p.content);
			mWorktaskTitle.setText(p.title);
			
			// Setting the title also runs the watcher; the counter is then set again from the
			// title length, or 0 for a null title.
			setNumberOfWords(p.title != null ? p.title.length() : 0);
			// isdirect 1 shows 分别 and any other value shows 共同, matching the menu ids in
			// showYantaoleixingDialog.
			yantao_direct_tb.setTag(p.isdirect);
			if(p.isdirect == 1){
				yantao_direct_tb.setText("分别");
			}else{
				yantao_direct_tb.setText("共同");
			}
		}
	}

 
	/**
	 * Copies the id, avatar, name, sex and sort into a new PersonInfo; user must not be null,
	 * since every field is read from it.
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

	/**
	 * 界面需要显示的数据封装
	 */
	public static class Param implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Carries what LoadBaseInfoTask loads over to the UI thread; initViewValues reads the
		 * title, content, finish time, users, type, partaking department, attachments and
		 * isdirect.
		 */
		public String title;
		public String content;
		/** 结束时间 **/
		public Calendar lastOverTime;

		public String attIds;

		/** 被委托的人的userid */
		public int beiRequestUserid;

		/** 被委托的人实体对象 */
		public PersonInfo beiRequestUserInfo;

		/** 参与的人员 */
		public ArrayList<PersonInfo> joinUserPersons;
		/** 参与的人员Ids */
		public String joinUserIds;

		public ArrayList<Attachment> attachments;
		public String[] uploadFilePaths;
		public String warnUserId;
		/** 是否编辑恢复 */
		public boolean isRestoreFromCache;

		public int type;

		public int partakedepartid;

		public int launchdepartid;
	 
 		public int isdirect;
		

	}

	/**
	 * A snapshot of the form that getSubjectParams builds, checkParam validates and
	 * SubmitRequestTask sends; isextend and isspeak use 1 for on and 0 for off.
	 */
	public static class SubjectParams {
		public String title;
		public String content;

		public int type;

		/**是否分别讨论**/
		public int isdirect;
		public Calendar finishtime;
		public List<PersonInfo> zhuchiUsers;
		public List<PersonInfo> canyuUsers;
		public String zhuchiUserids;
		public String canyuUserids;

		public int launchdepartid;
		public int partakedepartid;

		public String attids;

		public ArrayList<Attachment> atts;
		
		/**
		 * redPacketMoney is in cents, and all three red-packet values are 0 when the toggle is off
		 * or the module is not 23.
		 */
		public int redPacketMoney;
		public int redPacketPercent;
		public int rrabStartDay;
		public int isextend;
		public int expiryday;
		public int isspeak;
		/**
		 * Defaults to empty; module 23 sets it to the typed short title plus two spaces.
		 */
		public String smalltitle="";
		public int canSendSms;
		public String receivedSmsUserids;
	}

	/**
	 * Runs only in edit mode: it reads users from the local database and attachments from local
	 * storage off the UI thread, then builds the content fragment and fills the form in
	 * onPostExecute. doInBackground returns a non-null Param whenever it completes.
	 */
	class LoadBaseInfoTask extends AsyncTask<String, Void, Param> {

		@Override
		protected void onPostExecute(Param result) {
			if (result != null) {

				initContentFrgView(result);
				initViewValues(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Param doInBackground(String... params) {

			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);

			// Result to get.
			Param p = new Param();

			/*************************** 列表联系人 *********************************/
			ArrayList<PersonInfo> uts = new ArrayList<PersonInfo>();
			if (requestInfo != null) {
				// The users of requestInfo are looked up under 2 for the host, of whom only the
				// first is used, and under 3 for the participants.
				if (requestInfo.getUsers().get(2) != null
						&& requestInfo.getUsers().get(2).size() != 0) {
					// Get the userid.
					int userId = requestInfo.getUsers().get(2).get(0)
							.getUserid();
					// Each user is looked up by id in the local database.
					UserInfoImpl uii = userProvider.getUserById(userId);
					uts.add(convertoPersonInfo(uii));
					p.beiRequestUserInfo = uts.get(0);
					p.beiRequestUserid = p.beiRequestUserInfo.getUserId();
				}

				ArrayList<PersonInfo> joinusers = new ArrayList<PersonInfo>();
				if (requestInfo.getUsers().get(3) != null) {
					for (int i = 0; i < requestInfo.getUsers().get(3).size(); i++) {
						// Get the userid.
						int userId = requestInfo.getUsers().get(3).get(i)
								.getUserid();
						UserInfoImpl uii = userProvider.getUserById(userId);
						joinusers.add(convertoPersonInfo(uii));
					}
				}
				p.joinUserPersons = joinusers;

				/************************* 时间设置 *************************/
				SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

				// FinishTime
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

				p.title = requestInfo.getTitle();
				p.attIds = requestInfo.getAttachmentIds();
				p.type = requestInfo.getType();
				p.partakedepartid = requestInfo.getPartakedepartid();
				p.launchdepartid = requestInfo.getLaunchdepartid();
				p.isdirect=requestInfo.isdirect;
				// The attachment ids are turned into Attachment objects by
				// LoadAttachments.loadLocalAtts.
				ArrayList<Attachment> atts = (ArrayList<Attachment>) LoadAttachments
						.loadLocalAtts(p.attIds);
				p.attachments = atts;
 
			}
			 
			return p;
		}
	}

	/**
	 * Sends the form as a SET SubjectPacket for moduleid and waits for the IQ reply carrying the
	 * same packet id. A non-error reply yields "success"; otherwise the error reply's message, or
	 * the generic failure text, is shown and the next button re-enabled. On success a refresh
	 * broadcast goes out after one second, ACTION_REFRESH_REQUEST_STATE for an edit and
	 * ACTION_ASK_LIST_REFRESH for a new subject, and the screen closes.
	 */
	class SubmitRequestTask extends AsyncTask<String, Void, String> {
		private SubjectParams param;
		private CProgressDialog dialog;
		private PacketCollector collector;
		private String errormsg;

		public SubmitRequestTask(SubjectParams param) {
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(SubjectNewActivity.this,collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "提交成功");
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent;
						if (requestInfo != null) {
							intent = new Intent("ACTION_REFRESH_REQUEST_STATE");
						} else {
							intent = new Intent("ACTION_ASK_LIST_REFRESH");
						}
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				String msg = "提交失败";
				mHeader.getButtonNext().setEnabled(true);
				if (errormsg != null) {
					msg = errormsg;
				}
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, msg);
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Current date time, format is "yyyy-MM-dd HH:mm"
			SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Nothing is sent unless the connection is both authenticated and connected; otherwise
			// null is returned and the failure text shown.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				// The collector below filters on this packet's id, so it must exist before sending
				// in order to catch the reply.
				SubjectPacket packet = new SubjectPacket(moduleid);
				packet.setType(IQ.IqType.SET);

				// To filter the packet
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));

				// 解析数据到数据包
				SubjectsInfo requests = new SubjectsInfo();
				SubjectInfo request = new SubjectInfo();

				request.setTitle(param.title);
				request.setContent(param.content);
				request.isdirect = param.isdirect;
				
				request.redpacketmoney = param.redPacketMoney;
				request.redpacketpercent = param.redPacketPercent;
				request.grabstartday = param.rrabStartDay;
				// isopenredpacket and the SMS fields are sent only for module 23; the three
				// red-packet values are sent for every module and are zero unless module 23 filled
				// them.
				if(moduleid==23){
					if(redpacket_tb!=null){
						request.isopenredpacket = redpacket_tb.isChecked()?1:0;
					}
					request.smsremindreplyer=param.canSendSms; 
					request.smsreminduserids=param.receivedSmsUserids; 
				}	
				
 				// Without a finish time, the request carries no finish date.
 				if (param.finishtime != null) {
					String replyDate = format.format(param.finishtime
							.getTime());
					request.setFinishDate(replyDate);
				}
				 
				request.setType(param.type);
				request.setAttachmentIds(param.attids);

				// The host id string is parsed as a single integer, so it is expected to hold one
				// id.
				if(param.zhuchiUserids!=null && param.zhuchiUserids!=""){
					request.setCompereuserid(Integer.parseInt(param.zhuchiUserids));
				}
				request.setJoinuserid(param.canyuUserids);
				// Only an edit carries the subject's id.
				if (requestInfo != null) {
					request.setId(requestInfo.getId());
				}
				if (moduleid == 29) {
					request.setLaunchdepartid(param.launchdepartid);
					request.setPartakedepartid(param.partakedepartid);
				} else if (moduleid == 23) {
					request.isextend = param.isextend;
					request.expiryday = param.expiryday;
					request.isspeak = param.isspeak;
					request.smalltitle = param.smalltitle;
				}

				// An edit also resends the existing summary and its attachment ids from
				// requestInfo, since the form has no fields for them.
				if (requestInfo != null) {
					request.setSummarizeattids(requestInfo
							.getSummarizeattids());
					request.setSummarize(requestInfo.getSummarize());
				}

				requests.addRequest(request);
				packet.addItem(requests);

				IQ response = null;
				try {
					// Waits up to Smack's packet reply timeout, and a timeout leaves response
					// null; the collector is cancelled in every case.
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					if (collector != null)
						collector.cancel();
				}

				// An error reply's message replaces the generic failure text in onPostExecute.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					Log.d("RequestPacket",response.toXML());
					return "success";
				} else if (response != null)
					errormsg = response.getError().getMessage();
			}

			return null;
		}
	}
}
