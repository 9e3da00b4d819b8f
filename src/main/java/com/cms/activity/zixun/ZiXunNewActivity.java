/*
 * Builds a screen where the user writes a consultation request to an expert and then submits or
 * pays for it. The title is typed here, the body and attachments come from a ContentFragment, and
 * the expert comes from a ZiXunIssuedUsersFragment. After an expert is picked, the user chooses a
 * consultation method, then a time slot or a purchased amount in a child activity whose result
 * fills the price fields and Money. The OK button gathers everything into a ZiXunParams, validates
 * it, loads the expert's configuration, and then submits directly when the amount is zero or opens
 * the payment screen otherwise. A broadcast with ACTION_FINISH_ZIXUN_NEW_ACTIVITY closes the
 * screen from elsewhere.
 */
package com.cms.activity.zixun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.zixun.bean.TeachConfigDataBean;
import com.cms.activity.zixun.fragment.ZiXunIssuedUsersFragment;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZiXunNewActivity extends BaseFragmentActivity 
implements
ContentFragment.OnContentChangeListener,
ZiXunIssuedUsersFragment.OnUsersChangeListener,
ContentFragment.OnVoiceDialogShowListener{

	/**
	 * Broadcast action that the receiver registered in initEvents listens for; any sender of it
	 * makes this activity finish.
	 */
	public static final String ACTION_FINISH_ZIXUN_NEW_ACTIVITY = "ACTION_FINISH_ZIXUN_NEW_ACTIVITY";

	private Context mContext;

	private UIHeaderBarView mHeader;

	private EditText mWorktaskTitle;		// 任务主题
	
	private TextView input_tip3_tv;			// 输入文字提示
	
	RelativeLayout finishtime_r1;
	private TextView reply_time_tip;
	
	private CProgressDialog dialog;
	private LoadConfigTask loadConfigTask;
	private BroadcastReceiver mFinishReceiver;
	
	private TextView type_tv;				//咨询类型
	
	TextView shiduan_tip_tv;	//选择时段提示
 	TextView shiduan_tv;
 	TextView okbtn;
 	TextView jine_tv;
	
	private ZiXunIssuedUsersFragment supervisionfrg;

	/**
	 * Read from the launching intent, defaulting to true; when false the screen still opens, but
	 * checkParam rejects every submit.
	 */
	private boolean isEnable;
	/**
	 * Request code for the real-time slot picker; onActivityResult uses it to read the slot fields
	 * as well as the price.
	 */
	private int intent_shishi_requestCode = 100;
	/**
	 * Shared by the text, audio and video pickers, because all three return the same unit, price,
	 * number and money extras.
	 */
	private int intent_liuyan_requestCode = 200;
    
	private ContentFragment contentFrg;
	/**
	 * Set by the content and user change callbacks and never cleared, so goBack asks for
	 * confirmation after any edit.
	 */
	private boolean isNotSaved;
	private FragmentManager fmanger;
	
	/**
	 * Expert passed in by the caller; when non-zero it is handed to the users fragment as its
	 * default selection.
	 */
	private int mUserId;
	private String mUserName;
	/**
	 * The logged-in user's id, passed to the users fragment as exceptUser.
	 */
	private int iUserId;
	private String exceptUser = "";
	
	private int Unit;
	private int Price;
	private int Number;
	/**
	 * -1 means nothing has been chosen yet; checkParam refuses values below zero, and selecting a
	 * new method resets it to -1.
	 */
	private float Money = -1.0F;
	
	private String BespeakDay;
	private String SlotConfigIds;
	private int StartTime;
	private int EndTime;
	
	String StartTimeStr;
	String EndTimeStr;
	
	/**
	 * Serializable so the whole request can travel as the ziXunParams intent extra to the payment
	 * activity.
	 */
	public static class ZiXunParams implements Serializable{
		
		public String title;
		public String content;
		public int type;		//咨询方式：1，实时互动，2，文字，3，音频，4，视频
		public List<PersonInfo> canyuUsers;
		public ArrayList<Attachment> atts;
		public String attids;
		public String userids;
		public int consultId;
		
		public int Unit;
		public int Price;
		public int Number;
		public float Money;
		public String BespeakDay;
		public String SlotConfigIds;
		public int StartTime;
		public int EndTime;
		public int consultType;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		fmanger = getSupportFragmentManager();
		// Caller extras: userid preselects an expert, username labels it, and isEnable defaults to
		// true.
		iUserId = XmppManager.getInstance().getUserId();
		mUserId = getIntent().getIntExtra("userid",0);
		mUserName = getIntent().getStringExtra("username");
		isEnable = getIntent().getBooleanExtra("isEnable", true);
		
		if(!isEnable){
			Toast.makeText(mContext, "专家未启用收费信息，暂时不能向他发起咨询", Toast.LENGTH_SHORT).show();
		}
		setContentView(R.layout.activity_zixun_edit);
		initViews();
		initEvents();
	}

	private void initViews() {
		// Keeps the title at 30 characters and updates the counter below it.
		TextWatcher mContentWatcher = new TextWatcher() {

			/**
			 * count是输入的总字数。
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String disContent = mWorktaskTitle.getText().toString();
				// Counts the whole field rather than only the inserted span; when the field is
				// empty the callback's own count is kept, which is 0 after everything is deleted.
				if(!Util.isNullOrEmpty(disContent)) count = disContent.length();
				
				// For example, pasting 35 characters cuts the text to the first 30 and puts the
				// cursor at the end; the setText call runs this watcher again, which then sees 30
				// and does not cut.
				if(count > 30) {
					disContent = disContent.substring(0, 30);
					mWorktaskTitle.setText(disContent);
					mWorktaskTitle.setSelection(30);
					count=30;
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
		mHeader = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		mWorktaskTitle = (EditText)findViewById(R.id.worktask_new_title);
		input_tip3_tv = (TextView)findViewById(R.id.input_tip3_tv);
		finishtime_r1 = (RelativeLayout)findViewById(R.id.finishtime_r1);
		// The slot and amount row stays hidden until a consultation method is chosen in
		// showTypeDialog.
		finishtime_r1.setVisibility(View.GONE);
		
		initContentFrgView(null);
		
		reply_time_tip = (TextView)findViewById(R.id.reply_time_tip);
		setNumberOfWords(0);
		mWorktaskTitle.addTextChangedListener(mContentWatcher);

		TextView content_tip = (TextView)findViewById(R.id.content_tip);
		// Removes any compound drawables from the label but keeps right padding equal to the star
		// drawable's intrinsic width.
		Drawable right = getResources().getDrawable(R.drawable.xing);
		content_tip.setCompoundDrawables(null, null, null, null);
		content_tip.setPadding(0, 0, right.getIntrinsicWidth(), 0);
		
		type_tv = (TextView)findViewById(R.id.type_tv);
		// Tag 0 means no method chosen; after a choice it holds the menu id 1 to 4, which
		// getSubjectParams and the slot click handler read back.
		type_tv.setTag(0);
		shiduan_tv = (TextView)findViewById(R.id.shiduan_tv);
	    shiduan_tip_tv = (TextView)findViewById(R.id.shiduan_tip_tv);
	    
	    okbtn = (TextView)findViewById(R.id.okbtn);
	    jine_tv = (TextView)findViewById(R.id.jine_tv);

		
		Bundle supervisionBundle = new Bundle();
		supervisionBundle.putString("labelName", "咨询专家");
		
		if(mUserId!=0){
			PersonInfo p = new PersonInfo();
			p.setUserId(mUserId);
			p.setUserName(mUserName);
			ArrayList<PersonInfo> tusers = new ArrayList<PersonInfo>();
			tusers.add(p);
			supervisionBundle.putSerializable("defaultUsers", tusers);
		}
		
		// Passes this user's own id as exceptUser, the fragment argument for ids to leave out.
		exceptUser=iUserId+"";
		
		supervisionBundle.putString("exceptUser", exceptUser);
		supervisionBundle.putInt("moduleId", 35);	//咨询模块ID
		FragmentTransaction ft = fmanger.beginTransaction();
		supervisionfrg = new ZiXunIssuedUsersFragment();
		supervisionfrg.setArguments(supervisionBundle);
		ft.replace(R.id.supervision_rl, supervisionfrg);
		ft.commit();
		
	}
	
	//显示选择咨询类型对话框
	private void showTypeDialog() {
		String title = "选择咨询方式";
		// Menu ids 1 to 4 match the type codes documented on ZiXunParams.type and drive the
		// branches in the slot click handler.
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		DialogUtils.Menu m1 = new DialogUtils.Menu(1, "实时互动咨询");
		m1.tip="(与专家约定好咨询时段,通过实时聊天的方式回复您的问题)";
		
		DialogUtils.Menu m2 = new DialogUtils.Menu(2, "文字留言咨询");
		m2.tip = "(向专家提出咨询问题,专家在规定的时间内以文字形式进行回复)";
		
		DialogUtils.Menu m3 = new DialogUtils.Menu(3, "音频留言咨询");
		m3.tip = "(向专家提出咨询问题,专家在规定的时间内以音频形式进行回复)";
		
		DialogUtils.Menu m4 = new DialogUtils.Menu(4, "视频留言咨询");
		m4.tip = "(向专家提出咨询问题,专家在规定的时间内以视频形式进行回复)";

		menus.add(m1);
		menus.add(m2);
		menus.add(m3);
		menus.add(m4);
		
		int checkedItem = 0;
		// The current tag is passed as the checked item, so the dialog reopens on the last choice.
		if(type_tv.getTag() != null)checkedItem=(Integer)type_tv.getTag();
		DialogSingleChoice.getInstance(title, menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				
				if(obj.id==1){
					reply_time_tip.setText("选择咨询时段");
				}else if(obj.id==2){
					reply_time_tip.setText("购买回复字数");
				}else if(obj.id==3){
					reply_time_tip.setText("购买音频时长");
				}else if(obj.id==4){
					reply_time_tip.setText("购买视频时长");
				}
				
				finishtime_r1.setVisibility(View.VISIBLE);
				
				// A change of method discards the earlier slot or amount, so the user must pick
				// again before checkParam passes.
				Money = -1;
				shiduan_tip_tv.setVisibility(View.GONE);
				shiduan_tip_tv.setText("");
				shiduan_tv.setText("");
				jine_tv.setText("0.0");
				type_tv.setText(obj.name);
				type_tv.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Replaces whatever sits in att_content_fl with a new ContentFragment, seeded with the given
	 * request's content or with an empty string when p is null.
	 */
	private void initContentFrgView(ZiXunParams p) {
		Bundle attBundle = new Bundle();
		if(p == null) {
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

	private void setNumberOfWords(int num) {
		SpannableString spanText = new SpannableString("已输入" + Integer.toString(num) + "个字(30个字以内)");
		// The span covers only the digits: with num 12 the text is 3 + 2 + 10 = 15 characters
		// long, so the red span runs from 3 to 5.
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard with both flags before leaving.
				View focusView = getCurrentFocus();
				if(focusView != null){
					InputMethodManager im = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				
				goBack();
			}
		});
		
		type_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A method can be chosen only after an expert is selected and the fragment reports
				// that the expert has a charge configuration.
				List<PersonInfo> users = supervisionfrg.getUsers();
				if(users!=null&&users.size()>0){
					if(!supervisionfrg.hasTeacherConfig()){
						Toast.makeText(ZiXunNewActivity.this, "专家未配置收费信息，暂时不能向他发起咨询!", Toast.LENGTH_SHORT).show();
					}else{
						showTypeDialog();
					}
				}else{
					Toast.makeText(ZiXunNewActivity.this, "请选择咨询专家", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		shiduan_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				List<PersonInfo> users = supervisionfrg.getUsers();
				
				if(users!=null&&users.size()>0){
					// Only the first selected user is used as the expert for the picker screens.
					PersonInfo userinfo = users.get(0);
					int mUserId = userinfo.getUserId();
					
					// With tag 0 (no method yet) none of the branches match and the click does
					// nothing.
					int type = (Integer)type_tv.getTag();
					
					if(type==1){
						if(!supervisionfrg.hasTeacherSlotConfig()){
							Toast.makeText(ZiXunNewActivity.this, "专家暂时没有设置实时互动咨询，请选择其他方式咨询!", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(ZiXunNewActivity.this, ShishiShiDuanActivity.class);
							// Hands the current selection to the slot picker as day;start;end;
							// before any slot is chosen this reads null;0;0 because the fields are
							// unset.
							String str = BespeakDay+";"+StartTime+";"+EndTime;
							intent.putExtra("shiduan", str);
							intent.putExtra("userid",mUserId);
							startActivityForResult(intent, intent_shishi_requestCode);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
						}
					}else if(type==2){
						Intent intent = new Intent(ZiXunNewActivity.this, LiuYanZiShuActivity.class);
						intent.putExtra("userid",mUserId);
						startActivityForResult(intent, intent_liuyan_requestCode);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}else if(type==3){
						Intent intent = new Intent(ZiXunNewActivity.this, LiuYanYiPinActivity.class);
						intent.putExtra("userid",mUserId);
						startActivityForResult(intent, intent_liuyan_requestCode);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}else if(type==4){
						Intent intent = new Intent(ZiXunNewActivity.this, LiuYanShiPinActivity.class);
						intent.putExtra("userid",mUserId);
						startActivityForResult(intent, intent_liuyan_requestCode);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
					
				}else{
					Toast.makeText(ZiXunNewActivity.this, "请选择咨询专家", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		
		okbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Validation runs first; the expert config is loaded only when every check passes.
				final ZiXunParams p = getSubjectParams();
				if(checkParam(p)){
					checkTeacherUserId(p);
				}
			}
		});
		
		mFinishReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH_ZIXUN_NEW_ACTIVITY);
		registerReceiver(mFinishReceiver, filter);
	}
	
	/**
	 * Snapshots the form and the values returned by the picker activities into a new ZiXunParams.
	 */
	protected ZiXunParams getSubjectParams(){
		ZiXunParams sp = new ZiXunParams();
		sp.title = mWorktaskTitle.getText().toString();
		sp.content = contentFrg.getTextContent();
		sp.type=(Integer) type_tv.getTag();
		sp.canyuUsers = supervisionfrg.getUsers();
		sp.userids = getUserIds(sp.canyuUsers);
		
		
		StringBuffer sb = new StringBuffer();
		// Only successfully uploaded attachments are read, and those with id 0 are skipped, so ids
		// 12, 0 and 7 give "12,7".
		List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
		if(mrecs!=null){
			for(Attachment rec:mrecs){
				if(rec.id!=0){
					sb.append(rec.id).append(",");
				}
			}
		}
		String ret = "";
		// Drops the trailing comma that the loop leaves after the last id.
		if(sb.length()>0) ret=sb.substring(0,sb.length()-1);
		sp.attids = ret;
		
		sp.Unit = Unit;
		sp.Price = Price;
		sp.Number = Number;
		sp.Money = Money;
		sp.BespeakDay = BespeakDay;
		sp.SlotConfigIds = SlotConfigIds;
		sp.StartTime = StartTime;
		sp.EndTime = EndTime;
		return sp;
	}
	
	/**
	 * Joins the positive user ids with commas; users 5, 0 and 9 give "5,9", and a null or empty
	 * list gives "".
	 */
	public String getUserIds(List<PersonInfo> users) {
		StringBuffer sb = new StringBuffer();
		if(users!=null){
			for(PersonInfo info:users){
				if(info.getUserId()>0)sb.append(info.getUserId()).append(",");
			}
		}
		String userids = "";
		if(sb.length()>0) userids = sb.substring(0,sb.length()-1);
		return userids;
	}
	

	/**
	 * Checks run in a fixed order and the first failure shows its message and returns false; a
	 * Money of exactly 0 passes, and only the -1 left by a missing selection fails.
	 */
	private boolean checkParam(ZiXunParams p) {
		if(!isEnable){
			Toast.makeText(mContext, "专家未启用收费信息，暂时不能向他发起咨询", Toast.LENGTH_SHORT).show();
			return false;
		}else if (p.title == null || "".equals(p.title.trim())) {
			String toast = "请填写标题";
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,toast);
			return false;
		} else if (p.content == null || "".equals(p.content.trim())) {
			String toast = "请填写内容";
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,toast);
			return false;
		}else if(p.type == 0) {
			String toast = "请选择咨询方式";
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,toast);
			return false;
		}else if(contentFrg.hasAttUploading()) {
			String toast = "有文件正在上传!";
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,toast);
			return false;
		}
		else if(Money<0) {
			String toast = "请选择咨询时段";
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,toast);
			return false;
		}
		return true;
	}
	
	
	
	private void checkTeacherUserId(final ZiXunParams p){
		
		int userid = 0;
		// The comma-joined id string is parsed as one integer, so an empty string leaves userid at
		// 0.
		if(!Util.isNullOrEmpty(p.userids))userid = Integer.parseInt(p.userids);
		
		if(userid==0){
			String toast = "请选择咨询专家";
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,toast);
		}else{
			// The progress dialog stays up until the config listener fires.
			dialog = new CProgressDialog(ZiXunNewActivity.this);
			dialog.show();
			loadConfigTask  = new LoadConfigTask(this, null, null, userid);
			// The listener is set before loadTeacherConfig so that the result is delivered to it.
			loadConfigTask.setOnLoadTeacheConfigFinishListener(new LoadConfigTask.OnLoadTeacheConfigFinishListener() {
				
				@Override
				public void onLoadTeacherConfigFinish(TeachConfigDataBean dataBean) {
					dialog.dismiss();
					// A code of -2 stops the flow and shows the message from the response; any
					// other code goes on to submit or pay.
					if(dataBean.getCode() == -2){
						Toast.makeText(ZiXunNewActivity.this, dataBean.getMsg(), Toast.LENGTH_SHORT).show();
					}else{
						// Negative amounts are already rejected by checkParam, so this branch
						// handles a zero-cost request and submits it directly without the payment
						// screen.
						if(p.Money<=0){
							new ZiXunPay(ZiXunNewActivity.this, 0, p).submitZiXun(true);
						}else{
							Intent i = new Intent(ZiXunNewActivity.this,ZiXunPayActivity.class);
							// The whole request, including price fields and slot data, goes to the
							// payment screen as the ziXunParams extra.
							i.putExtra("ziXunParams", p);
							startActivity(i);
						}
					}
				}
			});
			loadConfigTask.loadTeacherConfig();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Leaves at once when nothing was edited; otherwise it asks for confirmation first.
	 */
	private void goBack() {
		if(!isNotSaved) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		} else {
			DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "您有尚未保存的信息，确定要离开？", new DialogTitleWithContent.OnSubmitClickListener() {

				@Override
				public void onSubmitClick() {
					// After confirmation the finish is posted through the header view with a 200
					// ms delay.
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
		// Called by the ContentFragment when its content changes.
		isNotSaved = true;
		
	}

	@Override
	public void onUsersChange(int userRole, List<PersonInfo> persons) {
		// Called by the users fragment when the selection changes.
		isNotSaved = true;
	}

	@Override
	public void onShow() {
		Util.hideSoftInputWindow(mContext, mWorktaskTitle);
		Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled pickers leave the earlier selection and Money untouched.
		if(resultCode == RESULT_OK){
			if(requestCode == intent_liuyan_requestCode){
				Unit = data.getIntExtra("unit", 0);
				Price = data.getIntExtra("price", 0);
				Number = data.getIntExtra("number", 0);
				Money = data.getFloatExtra("money", 0);
				int zishu = data.getIntExtra("zishu", 0);
				String tip = data.getStringExtra("tip");
				// Shows the returned count followed by the picker's own tip text.
				shiduan_tv.setText(zishu+tip);
				
				// Money is shown with two decimals in the amount field.
				String mm = Util.fromatNumber(Money, 2);
				jine_tv.setText(mm);
				shiduan_tip_tv.setVisibility(View.GONE);
				
			}else if(requestCode == intent_shishi_requestCode ){
				Unit = data.getIntExtra("unit", 0);
				Price = data.getIntExtra("price", 0);
				Number = data.getIntExtra("number", 0);
				Money = data.getFloatExtra("money", 0);
				String mm = Util.fromatNumber(Money, 2);
				jine_tv.setText(mm);
				
				// Slot fields are kept so that getSubjectParams can copy them and the next picker
				// launch can pass them back in the shiduan extra.
				BespeakDay = data.getStringExtra("bespeakDay");
				SlotConfigIds = data.getStringExtra("slotConfigIds");
				StartTime = data.getIntExtra("startTime", 0);
				EndTime = data.getIntExtra("endTime", 0);
				StartTimeStr = data.getStringExtra("startTimeStr");
				EndTimeStr = data.getStringExtra("endTimeStr");
				// Shown as the day, then start-end, using the display strings returned by the
				// picker.
				String str=BespeakDay+" "+StartTimeStr+"-"+EndTimeStr;
				shiduan_tv.setText(str);
			}
		}
		
		// The base class handles the result after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered in initEvents; clearing the field after unregistering keeps a
		// second call from unregistering it again.
		if(mFinishReceiver != null){
			unregisterReceiver(mFinishReceiver);
			mFinishReceiver = null;
		}
		super.onDestroy();
	}

}
