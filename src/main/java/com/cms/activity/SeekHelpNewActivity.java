/*
 * Builds and sends a new help request: a title, three groups of people (requested helpers, copy
 * recipients and report recipients), text with attachments, reply and finish deadlines, optional
 * work projects and an optional SMS reminder. Each edit rebuilds a Param snapshot through
 * getSubmitParam and serializes it as a draft under a key made of the current user, the target
 * user and a stored root id, so the next opening can offer to restore it. Submitting runs
 * checkParam and then SubmitRequestTask, which sends an XMPP SET IQ, waits for the reply with the
 * matching packet id, deletes the draft and closes the screen. In personal-community mode the
 * helper, reporter and time rows are hidden and both deadlines are replaced by a fixed time.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.SeekHelpIssuedUsersFragment;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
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
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.model.SeekHelpInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.io.Serializable;
import java.text.ParseException;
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

/**
 * 新建求助
 */
public class SeekHelpNewActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener, 
																		 SeekHelpIssuedUsersFragment.OnUsersChangeListener,
																		 ContentFragment.OnVoiceDialogShowListener{
	private final String tag = "SeekHelpNewActivity";
	private UIHeaderBarView mHeader;
	private EditText title_et;
	private TextView input_tip3_tv;
	private ImageView lastreplytime_clear ;
	private ImageView lastovertime_clear;
	private TextView lastreplytime_tv;
	private TextView lastovertime_tv;
	private ImageView time_reply_edit_iv;
	private ImageView time_finish_edit_iv;
	private FragmentManager fmanger;
	private SeekHelpIssuedUsersFragment receiverUserFrg;
	private SeekHelpIssuedUsersFragment copiorfrg;
	private SeekHelpIssuedUsersFragment reportorfrg;
	private ContentFragment contentFrg;
	/**
	 * Id of the logged-in user, taken from XmppManager; compared with toUserId to decide whether a
	 * target user is preselected.
	 */
	private int userId;
	/**
	 * Target user passed in the intent extra "userId", or -1 when the extra is absent.
	 */
	private int toUserId;
	private String toUserName;
	private Context context;
	
	/**
	 * Draft key. For example, userId 5, toUserId 8 and rootid 3 give "seekhelp_5_8_3"; when the
	 * target is the user themselves the middle part becomes -1, giving "seekhelp_5_-1_3".
	 */
	private String mAskCacheKey;

	/**
	 * Set only when a draft was loaded successfully; copied into every Param built afterwards.
	 */
	private boolean isRestoreFromCache;

	private LinearLayout project_ll;
	private TextView project_add_tv;
	
	/**
	 * Either one project id or several ids joined by commas, set in onActivityResult; copied into
	 * each Param.
	 */
	String projectid;
	int categoryid;
	
	SmsView smsView;
	/**
	 * Sets up the SMS view first, because cacheParams (reached from the title watcher) calls
	 * smsView through getSubmitParam. If a draft exists, building the form waits for the user's
	 * answer in the dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_help_new);
		
		initSmsView();
		
		context = this;
		fmanger = getSupportFragmentManager();

		userId = XmppManager.getInstance().getUserId();
		
		toUserId = getIntent().getIntExtra("userId", -1);
		toUserName = getIntent().getStringExtra("MOS_PARAMS_USER_NAME");
		
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
    	int rootid = sharedPrefsUtils.getParam("rootid", -1);
    	
    	mAskCacheKey = String.format("seekhelp_%d_%d_%d", 
    			userId, 
    			toUserId==userId?-1:toUserId,
    			rootid);
    	
    	// The dialog cannot be cancelled or dismissed by an outside touch, so one of its two
    	// buttons always runs, and both paths end by calling initView and initEvent.
    	if (SerializableUtils.exist(mAskCacheKey)){
    		String tip = "您之前有未保存的求助信息，是否恢复？";
    		MainType mainType = MainType.getObj();
    		if(mainType.isPersonalCommmunity()){
    			tip = "您之前有未保存的交流信息，是否恢复？";
    		}
    		
    		DefaultCircleCornerDialog dialog=new DefaultCircleCornerDialog(this,R.style.defaultPageDialog, R.layout.view_dialog_confirm);
    		dialog.setCanceledOnTouchOutside(false);
    		dialog.setCancelable(false);
    		dialog.setMessage(tip);
    		dialog.setPositiveButton(new DefaultCircleCornerDialog.OnPositiveButtonClickListener() {
				@Override
				public void onClick() {
					Param p = null;
					try{
						// The load and the cast can throw, for example on a damaged draft; the
						// catch then falls back to an empty form with the restore flags reset.
						p = (Param)SerializableUtils.load(mAskCacheKey);
					    
						isRestoreFromCache = true;
						// Marks the form as changed, so pressing back asks for confirmation
						// instead of quietly deleting the restored draft.
						isNotSaved = true;
						
						// initView must run before initViewValues, because initViewValues fills
						// the fragments and time views that initView creates.
						initView(p);
						initViewValues(p);
						initEvent();
					} catch(Exception e){
						e.printStackTrace();
						isRestoreFromCache = false;
						isNotSaved = false;
						initView(null);
						initEvent();
					}
				}
			});
			dialog.setNegativeButton(new DefaultCircleCornerDialog.OnNegativeButtonClickListener() {
				@Override
				public void onClick() {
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
	 * Looks up the views, creates the four fragments with their arguments, adapts labels and
	 * visibility to the community mode, and fills the default reply time. A non-null param only
	 * stops the target user from being loaded again from the database.
	 */
	private void initView(Param param){
		TextWatcher titleWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count starts as the number of newly inserted characters and is replaced by the
				// full text length when the text is not empty. Pasting 35 characters cuts the text
				// to 30, moves the cursor to the end and shows 30; the setText call runs the
				// watcher again, and that pass finds exactly 30 characters.
				String disContent=title_et.getText().toString();
				if(!Util.isNullOrEmpty(disContent)){
					count = disContent.length();
				}
				if(count>30){
					disContent = disContent.substring(0, 30);
					title_et.setText(disContent);
					title_et.setSelection(30);
					count = 30;
				}
				setNumberOfWords(count);
				// Every title change also saves the draft.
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

		
		MainType mainType = MainType.getObj();
		if(mainType.isPersonalCommmunity()){
			mHeader.setTitle("发起交流");
		}

		
		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
		
		rootView = (AbsoluteLayout) findViewById(R.id.rootView);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);

		// input_tip3_tv has already been found above, which setNumberOfWords needs.
		setNumberOfWords(0);//设置字数提示
		title_et = (EditText) findViewById(R.id.title_et);
		// The text is cleared before the watcher is added, so this reset does not save a draft.
		title_et.setText(null);
		title_et.addTextChangedListener(titleWatcher);
		
		//工作事项
		project_ll= (LinearLayout) findViewById(R.id.project_ll);
		if (PersonalConfig.getInstance().isPersonalVersion()) {
			project_ll.setVisibility(View.GONE);
		}
		
		project_add_tv =(TextView) findViewById(R.id.project_add_tv);
		project_ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MultitreeActivity.class);
				intent.putParcelableArrayListExtra("projects", projectInfos);
				// Request code 6000 is matched in onActivityResult; the current selection is
				// passed along so the picker can show it.
				startActivityForResult(intent, 6000);
			}
			
		});
		
		
		// Each user fragment gets its label and its SeekHelpUserRole, and that role comes back
		// through onUsersChange to say which group changed.
		Bundle executorsBundle = new Bundle();
		executorsBundle.putString("labelName", getResources().getString(R.string.str_seek_behelppuser));
		executorsBundle.putSerializable("requestUserRole", SeekHelpUserRole.FOR_REQUEST);
		
		
		Bundle copiorBundle = new Bundle();
		String copierlabel = getResources().getString(R.string.str_seek_copierspuser);
		if(mainType.isPersonalCommmunity()){
			//个人版的修改
			copierlabel = "参与人";
		}
		copiorBundle.putString("labelName", copierlabel);
		copiorBundle.putSerializable("requestUserRole", SeekHelpUserRole.COPIER);
		
		Bundle reportorBundle = new Bundle();
		reportorBundle.putString("labelName", getResources().getString(R.string.str_seek_reportorpuser));
		reportorBundle.putSerializable("requestUserRole", SeekHelpUserRole.REPORTOR);
		
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 15);
		
		receiverUserFrg = new SeekHelpIssuedUsersFragment();
		copiorfrg =new SeekHelpIssuedUsersFragment();
		reportorfrg = new SeekHelpIssuedUsersFragment();
		
		contentFrg = new ContentFragment();
		
		RelativeLayout executors_rl = (RelativeLayout) findViewById(R.id.executors_rl);
		RelativeLayout reportor_rl = (RelativeLayout) findViewById(R.id.reportor_rl);
		TextView title_tip = (TextView) findViewById(R.id.title_tip);
		TextView content_tip = (TextView) findViewById(R.id.content_tip);
		View linev = findViewById(R.id.line_v);
		FrameLayout replytime_fl = (FrameLayout) findViewById(R.id.replytime_fl);
		View linev2 = findViewById(R.id.line_v2);
		LinearLayout replytimes_ll = (LinearLayout) findViewById(R.id.replytimes_ll);
		
		
		receiverUserFrg.setArguments(executorsBundle);
		copiorfrg.setArguments(copiorBundle);
		reportorfrg.setArguments(reportorBundle);
		contentFrg.setArguments(attBundle);
		
		// The copier and content fragments are always attached. The helper and reporter fragments
		// are attached only outside personal-community mode, although all three objects exist in
		// both modes.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.copior_rl, copiorfrg);
		ft.replace(R.id.att_content_fl, contentFrg);
		
		
		if(mainType.isPersonalCommmunity()){
			title_tip.setText("标题");
			content_tip.setText("内容");
			executors_rl.setVisibility(View.GONE);
			reportor_rl.setVisibility(View.GONE);
			linev.setVisibility(View.GONE);
			replytime_fl.setVisibility(View.GONE);
			linev2.setVisibility(View.GONE);
			replytimes_ll.setVisibility(View.GONE);
		} else {
			ft.replace(R.id.executors_rl, receiverUserFrg);	
			ft.replace(R.id.reportor_rl, reportorfrg);	
		}
		ft.commit();
		
		
		//最晚回复时间
		lastreplytime_tv = (TextView) findViewById(R.id.lastreplytime_tv);
		lastovertime_tv= (TextView) findViewById(R.id.lastovertime_tv);
		
		// When the target is another user, the header names them. Unless a draft is being restored
		// (param non-null), that user is looked up and preset as the requested helper.
		if(userId != toUserId){
			mHeader.setTitle("向"+toUserName+"提出求助");
			if(mainType.isPersonalCommmunity()){
				mHeader.setTitle("向"+toUserName+"发起交流");
			}
			if(param == null) {
				// The database lookup runs in doInBackground and the result is applied in
				// onPostExecute. An unknown id returns null and leaves the helper list unchanged.
				AsyncTask<Boolean, Void, PersonInfo> task = new AsyncTask<Boolean, Void, PersonInfo>() {
					@Override
					protected void onPostExecute(PersonInfo result) {
						if (result != null) {
							List<PersonInfo> users = new ArrayList<PersonInfo>();
							users.add(result);
							receiverUserFrg.setUsers(users, SeekHelpUserRole.FOR_REQUEST);
						}
					}

					@Override
					protected PersonInfo doInBackground(Boolean... params) {
						DBHelper dbHelper = DBHelper.getInstance();
						// 获取数据接口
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
					}
				};
				task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}
		
		lastreplytime_clear =  (ImageView) findViewById(R.id.lastreplytime_clear);
		lastovertime_clear =  (ImageView) findViewById(R.id.lastovertime_clear);
		
		time_reply_edit_iv = (ImageView) findViewById(R.id.time_reply_edit_iv);
		time_finish_edit_iv = (ImageView) findViewById(R.id.time_finish_edit_iv);
		
		// The tag holds the Calendar that getSubmitParam reads, and the text is only for display.
		// Because the reply time starts filled, its clear icon is shown and its edit icon is
		// hidden.
		Adapter00HourTo24Hour.DefalutDateTime dtt = Adapter00HourTo24Hour.getInstance().getDefaultDateTime();
		lastreplytime_tv.setTag(dtt.calTime);
		lastreplytime_tv.setText(dtt.strTime);
		lastreplytime_clear.setVisibility(View.VISIBLE);
		time_reply_edit_iv.setVisibility(View.GONE);
	}
	
	/**
     * 语音短信视图
     */
    private void initSmsView() {
    	// Supplies SMS candidates on request. They are built from the three fragments in the order
    	// helpers, reporters, copiers, and each returned PersonInfo has its role name set before
    	// it is added.
    	ViewGroup parent = (ViewGroup) findViewById(R.id.sms_parent_rl);
    	/**
		 * 绑定语音短信的参数
		 */
    	smsView = new SmsView(this, parent, new SmsView.GetSMSUsersListener() {
			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<PersonInfo>();

				List<PersonInfo> eres = receiverUserFrg.getUsers();
				if(eres != null){
					for(PersonInfo p:eres){
						p.setRoleName("被求助人");
						list.add(p);
					}
				}
				List<PersonInfo> rres = reportorfrg.getUsers();
				if(rres != null){
					for(PersonInfo p:rres){
						p.setRoleName("抄报人");
						list.add(p);
					}
				}
				
				List<PersonInfo> cres = copiorfrg.getUsers();
				if(cres != null){
					for(PersonInfo p:cres){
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
				// Ticking SMS makes the requested helpers the default recipients; unticking resets
				// the defaults to an empty list.
				if(isChecked){
					List<PersonInfo> users = receiverUserFrg.getUsers();
					smsView.setDefaultUsers(users);
				} else {
					smsView.setDefaultUsers(new ArrayList<PersonInfo>());
				}
			}
		});
    	smsView.init();
    }
	
	/**
	 * The span runs from index 3 to length minus 2, which colours only the number red. For num 12
	 * the text has 7 characters, and the span [3,5) covers "12".
	 */
	private void setNumberOfWords(int num){
		SpannableString spanText=new SpannableString("已输入"+num+"个字");
		//设置前景色（字体颜色）
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length()-2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);
	}
	
	/**
	 * The last project selection; it is sent back to the picker on the next click.
	 */
	ArrayList<TaskProjectInfo> projectInfos=new ArrayList<TaskProjectInfo>();
	/**
	 * Handles the project picker (code 6000). One project gives its id and title. Several give
	 * comma-joined ids, for example "A,B,C", and the title becomes the first title plus the count.
	 * A null or empty result sets projectid to "" and the title to blank. Every result is also
	 * passed on to smsView.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK && requestCode==6000){
			projectInfos=data.getParcelableArrayListExtra("projects");
			String title="";
			if(projectInfos !=null && projectInfos.size()>0){
				if(projectInfos.size()==1){
					projectid = projectInfos.get(0).getProjectid();
					title=projectInfos.get(0).getProjecttitle();
				}else{
					StringBuffer sb = new StringBuffer();//拼接工作事项id
					for(int i=0;i<projectInfos.size();i++){
						if (i==0) {
							sb.append(projectInfos.get(i).getProjectid());
						}else {
							sb.append(",").append(projectInfos.get(i).getProjectid());
						}
					}
					title=projectInfos.get(0).getProjecttitle()+" 等"+projectInfos.size()+"个";
					projectid = sb.toString();
				}
			}else{
				projectid ="";
			}

			project_add_tv.setText("工作事项:  "+title);
		}
		
		if(smsView != null){
			smsView.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Fills the form from a restored draft. A saved reply time earlier than the current default
	 * time is moved forward to that default, and the finish time is then cleared with its edit
	 * icon shown, so the user must pick it again.
	 */
	private void initViewValues(Param p){
		if(p != null){
			ArrayList<PersonInfo> users = p.beiRequestUserInfo;
			if(users != null){
				receiverUserFrg.setUsers(users, SeekHelpUserRole.FOR_REQUEST);				
			}
			if(p.copySendPersons != null){
				copiorfrg.setUsers(p.copySendPersons, SeekHelpUserRole.COPIER);
			}
			if(p.reportorPersons != null){
				reportorfrg.setUsers(p.reportorPersons, SeekHelpUserRole.REPORTOR);
			}
			
			// Becomes true only when the reply time was moved forward.
			boolean isClear = false;
			
			try{
				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
				Calendar now = dtt.calTime;
				
				if(p.lastReplyTime != null && p.lastReplyTime.getTime().before(now.getTime())){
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
				
				if(isClear){
					lastovertime_tv.setText(null);
					lastovertime_tv.setTag(null);
					
					time_finish_edit_iv.setVisibility(View.VISIBLE);
					lastovertime_clear.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			ArrayList<Attachment> atts = p.attachments;
			if(atts != null){
				contentFrg.setAttachments(atts);
			}
			
			// Setting the title fires the watcher, which updates the count and saves the draft
			// again; the explicit setNumberOfWords covers a null title.
			contentFrg.setTextContent(p.content);
			title_et.setText(p.title);
			setNumberOfWords(p.title != null ? p.title.length():0);
		}
	}
	
	/**
	 * When false, going back closes the screen at once and deletes the draft. It becomes true on
	 * restore, on every getSubmitParam call (and so on every draft save) and on each time pick.
	 */
	private boolean isNotSaved = false;
	
	/**
	 * Wires the header buttons, the four time views that open the picker and the two clear icons.
	 */
	private void initEvent(){
		// 监听头部返回按钮 
		mHeader.setOnButtonClickListener( new UIHeaderBarView.OnNavigationButtonClickListener(){

			@Override
			public void onButtonPrevClick(View v) {
				// Hides the soft keyboard of the focused view before leaving.
				View focusView = getCurrentFocus();
				if(focusView != null){
					InputMethodManager im =  (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.SHOW_IMPLICIT);
				}
				
				goBack();
			}

			@Override
			public void onButtonNextClick(View v) {
				// Builds the snapshot, validates it and submits on the serial executor; a failed
				// check has already shown its own tip.
				Param p = getSubmitParam();
				if(checkParam(p)){
					new SubmitRequestTask(p).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}

			@Override
			public void onButtonLastClick(View v) {
				
			}
		} );
		
		// The text views and edit icons all open showDatePicker, which picks reply or finish by
		// the view's id.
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
		
		lastreplytime_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing sets the tag to null, so checkParam rejects the form until a new reply
				// time is picked; the clear icon gives way to the edit icon.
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
				// Same as clearing the reply time, applied to the finish time.
				lastovertime_tv.setText(null);
				lastovertime_tv.setTag(null);
				
				v.setVisibility(View.GONE);
				time_finish_edit_iv.setVisibility(View.VISIBLE);
				cacheParams();
			}
		});
	}
	
	/**
	 * Joins the ids greater than 0 with commas and removes the trailing comma: ids [3, 0, 7] give
	 * "3,7". A null list, or one with no positive ids, gives "".
	 */
	public String getUserIds(List<PersonInfo> users){
		StringBuffer sb = new StringBuffer();
		if(users != null){
			for(PersonInfo info:users){
				if(info.getUserId() >0){
					sb.append(info.getUserId()).append(",");
				}
			}
		}
		
		String userids = "";
		if(sb.length()>0){
			userids = sb.substring(0, sb.length()-1);
		}
		return userids;
	}
	
	/**
	 * 获取可以提交服务器的参数
	 * @return
	 */
	public Param getSubmitParam(){
		// Flagged as changed on every call, including calls made only to save a draft.
		isNotSaved = true;
		Param p = new Param();
		p.title = title_et.getText().toString();
		
		List<PersonInfo> pi = receiverUserFrg.getUsers();
		// beiRequestUserid stays null when no helper is chosen; checkParam tests for that. The
		// casts here and below require the fragments to return an ArrayList or null.
		if(pi != null && pi.size()>0){
			p.beiRequestUserid = getUserIds(pi);
			p.beiRequestUserInfo = (ArrayList<PersonInfo>) pi;
		}
		
		p.copySendPersons = (ArrayList<PersonInfo>) copiorfrg.getUsers();
		p.copySendUserIds = getUserIds(p.copySendPersons);
		
		p.reportorPersons = (ArrayList<PersonInfo>) reportorfrg.getUsers();
		
		// Report ids leave out anyone who is also a requested helper and the current user, while
		// reportorPersons keeps the full list for redisplay. For example, helpers [4] and
		// reporters [4, 9, self] give "9".
		List<PersonInfo> reportorusers = new ArrayList<PersonInfo>();
		if(p.reportorPersons != null){
			for(PersonInfo pp:p.reportorPersons){
				boolean f = isInBeiqiuZhuRen(pi, pp.getUserId());
				if( !f&& userId != pp.getUserId()){
					reportorusers.add(pp);
				}
			}
		}
		
		p.reportorUserIds = getUserIds(reportorusers);
		// The tags hold the picked Calendar, or null after a clear.
		p.lastReplyTime = (Calendar) lastreplytime_tv.getTag();
		p.lastOverTime = (Calendar) lastovertime_tv.getTag();
		
		p.categoryid=categoryid;
		p.projectid=projectid;
		
		//个人的情况 时间设置
		MainType mainType = MainType.getObj();
		// In personal-community mode the time rows are hidden, so both deadlines are set to one
		// fixed parsed time and checkParam's time checks pass. If parsing fails, cal keeps the
		// current time.
		if(mainType.isPersonalCommmunity()){
			SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(sdf.parse("2020-01-01 01:00"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			p.lastReplyTime = cal;
			p.lastOverTime = cal;
			
		}
		
		p.content = contentFrg.getTextContent();
		
		ArrayList<String> upFilepath = new ArrayList<String>();
		
		StringBuffer sb = new StringBuffer();
		// Only successfully uploaded attachments count; their ids are joined by commas and their
		// local paths are collected in the same order.
		List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
		for(Attachment rec : mrecs){
			sb.append(rec.id).append(",");
			upFilepath.add(rec.localPath);
		}
		
		String ret = "";
		if(sb.length() > 0){
			ret = sb.substring(0, sb.length() -1 );
		}
		p.mediaIds = ret;
		p.uploadFilePaths = upFilepath.toArray(new String[upFilepath.size()]);
		
		p.isRestoreFromCache = isRestoreFromCache;
		p.attachments = (ArrayList<Attachment>) mrecs;
		p.canSendSms = smsView.canSendSms();
		p.receivedSmsUserids = smsView.getUserIds();
		return p;
	}
	
	/**
	 * Linear search by user id; a null list gives false.
	 */
	private boolean isInBeiqiuZhuRen(List<PersonInfo> bepis,int userid){
		if(bepis != null){
			for(PersonInfo p:bepis){
				if(p.getUserId() == userid){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Snapshot of the form, used both as the serialized draft and as the submit input. Serializing
	 * it requires every PersonInfo and Attachment it holds to be serializable as well.
	 */
	public static class Param implements Serializable{
		private static final long serialVersionUID = 1L;
		public String beiRequestUserid;
		public ArrayList<PersonInfo> beiRequestUserInfo;
		public ArrayList<PersonInfo> copySendPersons;		//简单的得到所有的人员
		public String copySendUserIds;
		public ArrayList<PersonInfo> reportorPersons;
		public String reportorUserIds;
		public Calendar lastReplyTime;
		public Calendar lastOverTime;
		public String title;
		public String content;
		public String mediaIds;
		public int categoryid;
		public String projectid;
		public String projecttitle;
		public String categoryname;
		public int rank;
		public String[] uploadFilePaths;
		public boolean isRestoreFromCache;
		public ArrayList<Attachment> attachments;
		public int canSendSms;
		public String receivedSmsUserids;
	}
	
	/**
	 * Called after title, user, content and time changes, so the saved draft follows the form.
	 */
	private void cacheParams(){
		Param p = getSubmitParam();
		
		saveParamCacheInfo(p);
	}
	
	/**
	 * 判断参数是否合法
	 * @param p
	 * @return
	 */
	private boolean checkParam(Param p){
		// The checks run in order and only the first failure shows a tip: title, then copiers in
		// personal mode or helpers otherwise, then reply time, finish time, uploads still running,
		// and finally SMS recipients when SMS is enabled (canSendSms == 1).
		boolean result = true;
		
		if(p.title == null || "".equals(p.title)){
			result = false;
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写标题");
		} else {
			MainType mainType = MainType.getObj();
			if(mainType.isPersonalCommmunity()){
				if(Util.isNullOrEmpty(p.copySendUserIds)){
					result = false;
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择参与人");
					return result;
				}
			}else{
				if(p.beiRequestUserid == null || p.beiRequestUserid.length() <= 0){
					result = false;
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择被求助人");
					return result;
				}
			}
			if(p.lastReplyTime == null){
				result = false;
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择最晚回复时间");
			} else if(p.lastOverTime == null){
				result = false;
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择最晚完成时间");
			} else if(contentFrg.hasAttUploading()){
				result = false;
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
			}else if((p.canSendSms == 1) && Util.isNullOrEmpty(p.receivedSmsUserids)){
				result = false;
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择短信接收人!");
			}
		}
		return result;
	}
	
	private LinearLayout guideContainer;
	private AbsoluteLayout rootView;
	
	/**
	 * now is the current time with its minutes cleared plus one hour, so 14:37 gives 15:00; it is
	 * passed to both dialogs. An empty field opens the dialog at the adapter's default time.
	 */
	private void showDatePicker(View v){
		Calendar now = Calendar.getInstance();
		now.clear(Calendar.MINUTE);
		now.add(Calendar.HOUR_OF_DAY, 1);
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		
		// The reply text view and its edit icon open the reply picker; every other caller opens
		// the finish picker.
		if(v.getId() == R.id.lastreplytime_tv || v.getId() == R.id.time_reply_edit_iv ){
			Calendar c = (Calendar) lastreplytime_tv.getTag();
			if(c == null){
				c = hourAdapter.getDefaultDateTime().calTime;
			}
			DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择回复时间", c, null, now, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
				@Override
				public void onSubmitClick(Calendar cal, String dateTime) {
					lastreplytime_tv.setTag(cal);
					lastreplytime_tv.setText(dateTime);
					
					lastreplytime_clear.setVisibility(View.VISIBLE);
					time_reply_edit_iv.setVisibility(View.GONE);
					isNotSaved = true;
					
					Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
					// Keeps the finish time no earlier than the reply time. Reply 18:00 with
					// finish 17:00 moves finish to 18:00. The tag check leaves a cleared finish
					// time untouched.
					long s = hourAdapter.getTimeInMillis(dateTime);
					long e = hourAdapter.getTimeInMillis(lastovertime_tv.getText().toString());
					if(s > e && lastovertime_tv.getTag() != null){
						lastovertime_tv.setTag(cal);
						lastovertime_tv.setText(dateTime);
					}
					// The draft is saved after any adjustment to the finish time.
					cacheParams();
				}
			});
			dialog.show(getSupportFragmentManager(), "UISearchTimeView");
		} else {
			Calendar minCal = (Calendar) lastreplytime_tv.getTag();
			Calendar c = (Calendar) lastovertime_tv.getTag();
			if(c == null){
				c = hourAdapter.getDefaultDateTime().calTime;
			}
			DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择完成时间", c, null, now, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
				@Override
				public void onSubmitClick(Calendar cal, String dateTime) {
					lastovertime_tv.setTag(cal);
					lastovertime_tv.setText(dateTime);
					
					lastovertime_clear.setVisibility(View.VISIBLE);
					time_finish_edit_iv.setVisibility(View.GONE);
					isNotSaved = true;
					cacheParams();
					
					Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
					// Keeps the reply time no later than the new finish time. Finish 16:00 with
					// reply 17:00 pulls the reply time back to 16:00, unless the reply time is
					// cleared.
					long s = hourAdapter.getTimeInMillis(lastreplytime_tv.getText().toString());
					long e = hourAdapter.getTimeInMillis(dateTime);
					if(s > e && lastreplytime_tv.getTag() != null){
						lastreplytime_tv.setTag(cal);
						lastreplytime_tv.setText(dateTime);
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "UISearchTimeView");
		} 
	}
	
	/**
	 * 提交求助消息
	 * 
	 */
	class SubmitRequestTask extends AsyncTask<String, Void, String> {
		/**
		 * Progress dialog shown from onPreExecute until onPostExecute.
		 */
		private  CProgressDialog dialog;
		/**
		 * Created in doInBackground and filtered on this request's packet id.
		 */
		private  PacketCollector collector;
		/**
		 * Snapshot taken when submit was pressed; later edits do not change it.
		 */
		private Param param;
		
		public SubmitRequestTask(Param param) {
			this.param = param;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context,collector);
			dialog.show();
			
			super.onPreExecute();
		}

		/**
		 * A non-null result shows success, broadcasts ACTION_SEEKHELP_LIST_REFRESH after 1 s and
		 * finishes. A null result shows a failure tip and keeps the form open.
		 */
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			MainType mainType = MainType.getObj();
			if(result != null){
				String tip = "求助成功";
				if(mainType.isPersonalCommmunity()){
					tip = "发起成功";
				}
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, tip);
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						//刷新求助和收到求助页面
						Intent intent = new Intent("ACTION_SEEKHELP_LIST_REFRESH");
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			}else {
				String tip = "提出求助失败,请检查网络";
				if(mainType.isPersonalCommmunity()){
					tip = "发起失败";
				}
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, tip);
			}
			
			super.onPostExecute(result);
		}

		/**
		 * Returns "success" only when the connection is authenticated and connected and a
		 * non-error IQ reply arrives; otherwise it returns null.
		 */
		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			XmppManager xm = XmppManager.getInstance();
    		xm.xmppPreExecute(new XmppManager.XmppParams());
			if(xm.isAuthenticated() && xm.isConnected()){
				XMPPConnection conn = xm.getConnection();
				SeekHelpPacket seekPacket = new SeekHelpPacket();
				seekPacket.setType(IQ.IqType.SET);
				// The collector is registered before the packet is sent, so a reply that arrives
				// quickly is not missed.
				collector = conn.createPacketCollector(new PacketIDFilter(seekPacket.getPacketID()));
				SeekHelpsInfo helpsInfo=new SeekHelpsInfo();
				SeekHelpInfo request=new SeekHelpInfo();
				request.setTitle(param.title);
				request.setContents(param.content);
				if(param.lastReplyTime!=null){
					// Uses the same format that getSubmitParam uses to parse the fixed
					// personal-mode time.
					String replyDate=format.format(param.lastReplyTime.getTime());
					request.setReplydate(replyDate);//最晚回复时间
				}
				
				if(param.lastOverTime!=null){
					String finishDate=format.format(param.lastOverTime.getTime());
					request.setFinishdate(finishDate);//最晚完成时间
				}
				
				// An empty string is sent when no helper was chosen.
				request.setBofu(param.beiRequestUserid != null ? param.beiRequestUserid : "");
				request.setCopyfor(param.copySendUserIds);//抄送
				request.setLevel(param.reportorUserIds);//抄报
				request.setAttachmentids(param.mediaIds);//附件
				//短信 接受人
				request.smsreminduserids = param.receivedSmsUserids;
				request.issendsmsremind = param.canSendSms;
				
				request.workprojectid=param.projectid;//工作事项
				request.workprojectcategoryid=param.categoryid;
			
				helpsInfo.addSeekHelp(request);
				seekPacket.addItem(helpsInfo);
				
				IQ response = null;
				try{
					conn.sendPacket(seekPacket);
					// Waits up to Smack's reply timeout. A timeout or an exception leaves response
					// null, and the task then reports failure.
					response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if (collector != null) {
						collector.cancel();
					}
				}
				
				// A missing reply or an ERROR-type reply counts as failure.
				if(response == null || response.getType() == IQ.IqType.ERROR){
					return null;
				}
				
				// These follow-up steps run after the server accepted the request; their failures
				// are only logged and the result stays "success".
				try{
					LoadAttachments.loadRemoteAtts(collector, 
							conn, 
							request.getAttachmentids(),
							6);
					contentFrg.copyUploadSuccessAttachments();
					// The draft is deleted only after a successful submit.
					deleteParamCacheInfo();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				return "success";
			} 
			
			return null;
		}
	}
	
	/**
	 * With no changes, the screen closes with a slide animation and the draft is deleted. With
	 * changes, a confirmation dialog closes it after 200 ms and keeps the draft, so the next
	 * opening offers to restore it.
	 */
	private void goBack(){
		if(!isNotSaved){
			SeekHelpNewActivity.this.finish();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			deleteParamCacheInfo();
		}else{
			DialogTitleWithContent.getInstance( "提示", "您有尚未保存的信息，确定要离开？",
					new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							mHeader.postDelayed(new Runnable() {
								@Override
								public void run() {
									SeekHelpNewActivity.this.finish();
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
	 * Role value mapped to that role's current selection; the same map instance is handed to all
	 * three user fragments.
	 */
	HashMap<Integer, ArrayList<PersonInfo>> selectUserMap = new HashMap<>();
	
	/**
	 * Saves the draft, makes sure all three role keys exist, replaces the changed role's list and
	 * then passes the map to every fragment.
	 */
	@Override
	public void onUsersChange(SeekHelpUserRole userRole, ArrayList<PersonInfo> persons) {
		cacheParams();
		initSelectUserMap();
		toSelectUserMap(userRole, persons);
		toFrgSelectUsers(userRole, persons);
	}
	
	private void initSelectUserMap(){
		if(!selectUserMap.containsKey(SeekHelpUserRole.FOR_REQUEST.getValue())){
			selectUserMap.put(SeekHelpUserRole.FOR_REQUEST.getValue(), new ArrayList<PersonInfo>());
		}
		if(!selectUserMap.containsKey(SeekHelpUserRole.REPORTOR.getValue())){
			selectUserMap.put(SeekHelpUserRole.REPORTOR.getValue(), new ArrayList<PersonInfo>());
		}
		if(!selectUserMap.containsKey(SeekHelpUserRole.COPIER.getValue())){
			selectUserMap.put(SeekHelpUserRole.COPIER.getValue(), new ArrayList<PersonInfo>());
		}
	}
	
	/**
	 * The Integer key is unboxed when compared with the role value. The matching list is cleared
	 * and refilled from persons, so [A, B, A] becomes [A, B] when PersonInfo.equals treats the two
	 * A entries as equal.
	 */
	private void toSelectUserMap(SeekHelpUserRole taskUserRole,ArrayList<PersonInfo> persons){
		Set<Integer> keys = selectUserMap.keySet();
		
		for(Integer key:keys){
			if(taskUserRole.getValue() == key){
				ArrayList<PersonInfo> us = selectUserMap.get(key);
				us.clear();
				for(int i=0;i<persons.size();i++){
					// Duplicate checks use PersonInfo.equals. A role's list is rebuilt from its
					// current selection, so removed persons leave it.
					if(!us.contains(persons.get(i))){						
						us.add(persons.get(i));
					}
				}
				selectUserMap.put(key, us);
			}
		}
	}
	
	/**
	 * Each fragment receives the whole map, covering all roles, whatever role changed.
	 */
	private void toFrgSelectUsers(SeekHelpUserRole role,List<PersonInfo> users){
		receiverUserFrg.setUnSelectUsersMap(selectUserMap);
		reportorfrg.setUnSelectUsersMap(selectUserMap);
		copiorfrg.setUnSelectUsersMap(selectUserMap);
	}

	/**
	 * Text or attachment changes in the content fragment save the draft.
	 */
	@Override
	public void onContentChange() {
		cacheParams();
	}
	
	/**
	 * All three draft operations use mAskCacheKey, which is fixed in onCreate.
	 */
	protected void deleteParamCacheInfo(){
		SerializableUtils.clear(mAskCacheKey);
	}
	
	protected Param loadParamCacheInfo(){
		Param p = (Param)SerializableUtils.load(mAskCacheKey);
		return p;
	}
	
	protected void saveParamCacheInfo(Param p){
		SerializableUtils.save(mAskCacheKey, p);
	}
	
	/**
	 * When the voice dialog opens, the keyboard is hidden for both the title and the content
	 * editor.
	 */
	@Override
	public void onShow() {
		Util.hideSoftInputWindow(context, title_et);
		Util.hideSoftInputWindow(context, contentFrg.getContentEditText());
	}
}
