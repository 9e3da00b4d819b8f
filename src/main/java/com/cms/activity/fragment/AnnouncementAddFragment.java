/*
 * Builds the screen for composing and saving a new announcement. The type comes from a
 * single-choice dialog over the "typeInfos" argument, and the title is capped at 30 characters
 * with a live count. Body text and attachments live in a child ContentFragment, notified staff are
 * picked through SelectUserNewActivity, and SMS reminders go through SmsView. The save button
 * validates with checkCanSave, may ask for confirmation before texting everyone, then runs
 * SaveAnnouncementTask, which sends an IQ SET over XMPP and waits for the reply. The persons list
 * is set in onActivityResult and read by getUserIds, the SMS listeners and the label text;
 * canSendSms and smsReceiveUserIds are written on click and read later by the background task.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.smss.SmsView;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.AnnouncementTypeInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AnnouncementPacket;
import com.cms.xmpp.packet.model.AnnouncementInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 新建公告
 * 
 */
public class AnnouncementAddFragment extends Fragment{


	/**
	 * Captured in onAttach and later cast to Activity to show tips, start transitions and finish
	 * the screen.
	 */
	private Context context;
	private FragmentManager fmanger;

	private Button bottom_btn;


	/**
	 * Set from smsView on each save click before the task starts; doInBackground reads this field
	 * and smsReceiveUserIds rather than constructor arguments.
	 */
	private int canSendSms;
	private String smsReceiveUserIds;

	SmsView smsView;
	ViewGroup sms_parent_rl;

	private ContentFragment contentFrg;


	
	private EditText title_et;
	private TextView type_tv;
	private TextView input_tip3_tv;
	
	/**
	 * Selected staff to notify; null until the user picker first returns RESULT_OK.
	 */
	private List<PersonInfo> persons;
	
	
	private ImageView announ_user_iv;
	private TextView tvPeopleNum;
	private TextView announ_users_tv, announ_user_word_tv;
	/**
	 * Request code for the staff picker; onActivityResult updates persons only for this code.
	 */
	private final int intent_to_selected_users =1119;
	
	private List<AnnouncementTypeInfoImpl> typeInfos;
	
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fmanger = getChildFragmentManager();
		
		// Requires arguments to be set; a missing "typeInfos" entry leaves the list null, and
		// showTypeDialog then shows no options.
		typeInfos = (ArrayList<AnnouncementTypeInfoImpl>) getArguments().getSerializable("typeInfos");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_announcement_edit,
				container, false);
		
		type_tv = (TextView) view.findViewById(R.id.type_tv);
		bottom_btn = (Button) view.findViewById(R.id.bottom_btn);
		
		bottom_btn.setEnabled(true);
		bottom_btn.requestFocus();
		
		//标题
		input_tip3_tv = (TextView) view.findViewById(R.id.input_tip3_tv);
		title_et = (EditText) view.findViewById(R.id.title_et);
		SpannableString spanText = new SpannableString("已输入0个字");
		// The span runs from index 3 to length minus 2 so only the number is red; for "已输入0个字"
		// (length 6) that is index 3, the "0".
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,spanText.length()-2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);
		
		//通知员工
		tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
		
		//附件
		contentFrg = new ContentFragment();
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 21);
		contentFrg.setArguments(attBundle);
		
		announ_users_tv = (TextView) view.findViewById(R.id.announ_users_tv);
		announ_user_iv = (ImageView) view.findViewById(R.id.announ_user_iv);
		announ_user_word_tv = (TextView) view.findViewById(R.id.announ_user_word_tv);
	
		// Uses the child fragment manager so the attachment fragment is nested in this one;
		// onActivityResult forwards results to it by hand.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();

		
		//公告类型点击事件
		type_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypeDialog();
			}
		});	
	
		// 点击保存按钮
		bottom_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (checkCanSave()) {
					//获取公告类型
					final int typeid = (Integer) type_tv.getTag();

					//标题
					final String title = title_et.getText().toString();
					//通知员工
					final String userids = getUserIds();
					final String content = contentFrg.getTextContent();
					final String attids = contentFrg.getAllSuccessAttachmentIds();
					// SMS settings are sampled at click time into fields that the task reads
					// later.
					canSendSms = smsView.canSendSms();
					smsReceiveUserIds = smsView.getUserIds();
					// A value of 1 means SMS is on; with no chosen receivers the dialog warns that
					// every organization member will be texted, and cancelling simply does
					// nothing.
					if(canSendSms == 1){
						if(Util.isNullOrEmpty(smsReceiveUserIds)){
							MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(getActivity(), 
									"确定","取消", "将给组织中所有成员发送短信通知，是否继续？",
									new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
										@Override
										public void onOk() {
											new SaveAnnouncementTask(typeid,userids,content,title,attids)
											.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Boolean[0]);
										}

										@Override
										public void onCancel() {
										}
									});
							enterDialog.show();
						}else{
							new SaveAnnouncementTask(typeid,userids,content,title,attids)
							.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Boolean[0]);
						}
					}else{
						new SaveAnnouncementTask(typeid,userids,content,title,attids)
						.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Boolean[0]);
					}
				}
			}
		});
		

		//选择通知员工
		announ_user_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectUserActivity();
			}
		});
		

		//标题字数限制
		TextWatcher textWatcher= new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The callback's count is replaced by the full title length; when the title is
				// empty the callback value is kept, which is 0 after deleting the last characters.
				String disContent = title_et.getText().toString();
				if(!Util.isNullOrEmpty(disContent)){
					count = disContent.length();
				}
				// setText re-enters this watcher with exactly 30 characters, which then passes
				// this check; the cursor is moved to the end after truncation.
				if(count > 30){
					disContent = disContent.substring(0,30);
					title_et.setText(disContent);
					title_et.setSelection(30);
					count = 30;
				}
				SpannableString spanText = new SpannableString("已输入"+count+"个字");
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,spanText.length()-2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				input_tip3_tv.setText(spanText);
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
			
		};
		title_et.addTextChangedListener(textWatcher);
		
		// Must run here so smsView exists before any save click or activity result uses it.
		initSmsView(view);
		return view;

	}
	
	public void initSmsView(View view){
		sms_parent_rl = (ViewGroup)view.findViewById(R.id.sms_parent_rl);
		// When asked for users, labels each selected person and pushes them as defaults; it
		// returns persons as is, possibly null.
		smsView = new SmsView(context,sms_parent_rl,new SmsView.GetSMSUsersListener(){
			@Override
			public List<PersonInfo> getSmsUsers() {
				if(persons != null){
					for(PersonInfo p :persons){
						p.setRoleName("通知员工");
					}
					smsView.setDefaultUsers(persons);
				}
				return persons;
			}
		});
		// Checking the box copies the current persons into a fresh default list; unchecking clears
		// the defaults.
		smsView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
			@Override
			public void onSmsCheckboxChecked(boolean isChecked) {
				if (isChecked) {
					List<PersonInfo> list = new ArrayList<PersonInfo>();
					List<PersonInfo> eres = persons;
					if(eres!=null){
						for (PersonInfo p : eres) {
							p.setRoleName("承担者");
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
		// Selection starts disabled; onActivityResult enables it once at least one person is
		// chosen.
		smsView.setSelectType(false);
	}
	
	/**
	 * Checks in order: type, title, body-or-attachment, and uploads in progress. Only the first
	 * failure is shown as a tip; ret marks a problem, so the method returns its inverse.
	 */
	protected boolean checkCanSave() {
		boolean ret = false;
		String msg = null;
		if (type_tv.getTag() == null) {
			ret = true;
			msg = "请选择类型！";
		} 
		else if (Util.isNullOrEmpty(title_et.getText().toString())) {
			ret = true;
			msg = "请填写标题！";
		}
		else if (Util.isNullOrEmpty(contentFrg.getTextContent())
				&& Util.isNullOrEmpty(contentFrg.getAllSuccessAttachmentIds())) {
			 ret = true;
			 msg = "请填写公告内容！";
		}
		else  if (contentFrg.hasAttUploading()) {
			ret = true;
			msg = "有文件正在上传,请稍等！";
		}
		if (ret) {
			DialogUtils.showTips(((Activity) context).getWindow()
					.getDecorView(),
					R.drawable.abc_popupwindow_icon_error, msg);
		}
		return !ret;
	}
	
	private void showSelectUserActivity(){
		Intent intent = new Intent(context, SelectUserNewActivity.class);
		// Passes the current comma-joined ids so the picker can start from the existing selection.
		intent.putExtra("ARGUMENTS_USER_IDS", getUserIds());
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
		intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择通知员工");
		startActivityForResult(intent, intent_to_selected_users);
		((Activity) context).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
	}

	/**
	 * Joins person ids with commas and drops the trailing comma; for ids 3 and 7 it gives "3,7",
	 * and it gives an empty string for a null or empty list.
	 */
	private String getUserIds(){
		StringBuffer userIds = new StringBuffer();
		if(persons != null){
			for(PersonInfo p :persons){
				userIds.append(p.getUserId()).append(",");
			}
		}
		if (userIds.length()>0) {
			userIds.setLength(userIds.length()-1);
		}
		return userIds.toString();
	}
	
	/**
	 * Same comma joining as the other overload, for UserInfoImpl lists.
	 */
	private String getUserIds(List<UserInfoImpl> users ){
		StringBuffer userIds = new StringBuffer();
		if(users != null){
			for(UserInfoImpl u :users){
				userIds.append(u.getUserId()).append(",");
			}
		}
		if (userIds.length()>0) {
			userIds.setLength(userIds.length()-1);
		}
		return userIds.toString();
	}
	
	/**
	 * Returns the first selected name. As a side effect it shows "等N人" when more than one person
	 * is chosen; for three people the label reads the first name and tvPeopleNum reads "等3人".
	 */
	private String getTextViewDisplayInfos() {
		String userTip = "";
		if(persons !=null && persons.size()>0){
			String firstUserName = persons.get(0).getUserName();
			userTip = firstUserName;
			if(persons.size()>1){
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等"+persons.size()+"人");
			}else {
				tvPeopleNum.setVisibility(View.GONE);
			}
		}else{
			tvPeopleNum.setVisibility(View.GONE);
		}
		return userTip;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// persons is replaced wholesale with the returned list, so a result without the extra sets
		// it to null and the UI reverts to the "add" state.
		if(resultCode == Activity.RESULT_OK && intent_to_selected_users== requestCode ){
			persons  = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			if (announ_users_tv  != null) {
				announ_users_tv .setText(getTextViewDisplayInfos());
			}
			
			if (persons  != null && persons.size() > 0 && announ_user_iv  != null) {
				announ_user_iv .setImageResource(R.drawable.edit_people_selector);
				announ_user_word_tv.setText(R.string.editor_people_edit);
				announ_user_iv .setBackgroundResource(0);
				announ_users_tv.setVisibility(View.VISIBLE);
			}else {
				if (announ_user_iv  != null) {
					announ_user_iv .setImageResource(R.drawable.add_people_selector);
					announ_user_word_tv.setText(R.string.editor_people_add);
					announ_users_tv.setVisibility(View.GONE);
				}
			}
			if(persons != null && persons.size()>0){
				smsView.setSelectType(true);
			}else{
				smsView.setSelectType(false);
			}		
		}
		// Every result is forwarded regardless of request code, so the attachment and SMS
		// components receive their own pickers' data.
		if (contentFrg != null) {
			contentFrg.onActivityResult(requestCode, resultCode, data);
		}
		if (smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Holds a snapshot of the form values; the SMS settings are instead read from the enclosing
	 * fragment's fields.
	 */
	class SaveAnnouncementTask extends AsyncTask<Boolean, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector = null;

		private final int typeid;
		private final String userids;
		private final String content;
		private final String title;
		private final String attids;
		
		
		public SaveAnnouncementTask(int typeid,String userids,String content,String title,String attids) {
			this.typeid = typeid;
			this.userids = userids;
			this.content = content;
			this.title = title;
			this.attids = attids;
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// collector is still null at this point because it is only created in doInBackground.
			dialog = new CProgressDialog(context, collector);
			dialog.setMsg("正在保存...");
			dialog.show();
			XmppManager xmpp = XmppManager.getInstance();
			// Only warns; the task still runs, and doInBackground checks the connection again
			// after xmppPreExecute.
			if (!xmpp.isConnected()|| !xmpp.isAuthenticated()) {
				DialogUtils.showTips(((Activity) AnnouncementAddFragment.this.context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "未连接到CMS服务器");
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result) {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success, "提交成功");				
				// The 1-second delay lets the success tip show before the refresh broadcast and
				// the finish.
				bottom_btn.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_ANNOUNCEMENT_REFLASH");
						context.sendBroadcast(intent);
						((Activity) AnnouncementAddFragment.this.context).finish();
					}
				}, 1000L);
			} else {
				DialogUtils.showTips(
						((Activity) context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "提交失败");
			}
		}
		
		@Override
		protected Boolean doInBackground(Boolean... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection connection = xm.getConnection();
				AnnouncementPacket annPacket = new AnnouncementPacket();
				annPacket.setType(IQ.IqType.SET);
				annPacket.setIsAdd(1);
				//公告信息
				AnnouncementInfo nnInfo = new AnnouncementInfo();
				nnInfo.typeId = typeid;
				//加上自己，发布人
				
				nnInfo.userids = !Util.isNullOrEmpty(userids)?(userids+","+connection.getUserId()):userids;
				nnInfo.title = title;
				nnInfo.content = content;
				nnInfo.attIds = attids;
				nnInfo.smsreminduserids = smsReceiveUserIds;
				nnInfo.issendsmsremind = canSendSms;
				
				annPacket.addAnnouncements(nnInfo);
				annPacket.addItem(nnInfo);
				
				try {
					// The collector is created before sending and filters on this packet's ID, so
					// the reply cannot be missed. nextResult returns null on timeout, which falls
					// through to false.
					collector = connection.createPacketCollector(new PacketIDFilter(annPacket.getPacketID()));
					connection.sendPacket(annPacket);
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null) {
						// Only a RESULT reply counts as success; an error reply, a timeout or an
						// exception all return false.
						if (response.getType() == IQ.IqType.RESULT) {
							// 监听附件上传
							LoadAttachments.loadRemoteAtts(collector, connection, attids, 6);
							contentFrg.copyUploadSuccessAttachments();
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelled on every path so the collector stops queuing packets.
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			return false;
		}
	}
	/**
	 * 设置公告类型
	 */
	private void showTypeDialog(){
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		if (typeInfos != null) {
			for (AnnouncementTypeInfoImpl typeinfo : typeInfos) {	
				menus.add(new DialogUtils.Menu(typeinfo.getAnnouncementTypeId(),typeinfo.getAnnouncementTypeName()));
			}
		}
		// -100 is passed as the checked id when no type has been chosen yet.
		int checkedItem = -100;
		if(type_tv.getTag()!=null){
			checkedItem = (Integer) type_tv.getTag();
		}
		DialogSingleChoice
		.getInstance("公告类型",
				menus,
				checkedItem,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						type_tv.setText(obj.name);
						// Stores the chosen id in the tag; checkCanSave and the save click both
						// rely on it.
						type_tv.setTag(Integer.valueOf(obj.id));
					}
				})
		.show(getFragmentManager(), "DialogSingleChoice");
	}
}
