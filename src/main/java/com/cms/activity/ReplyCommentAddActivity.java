/*
 * Lets the user write a reply with attachments and optionally choose SMS recipients, then returns
 * the text, attachment ids and SMS settings to the caller. onCreate reads the at-user list, hint,
 * request info and SMS switch from the intent. initView then embeds a ContentFragment for the text
 * and builds an SmsView when the switch is on. People picked through onActivityResult collect in
 * selectUsers and are merged into the SmsView default recipients. Ticking the SMS checkbox seeds
 * defaults from selectUsers plus the request parties found in replyInfoImpl or in atusers. The OK
 * button validates the input, hides the keyboard and after 200 ms calls setResult, which finishes
 * the activity.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.AtActivity.AtUser;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.smss.SmsView;
import com.cms.activity.smss.SmsView.GetSMSUsersListener;
import com.cms.activity.smss.SmsView.OnSmsCheckboxCheckedListener;
import com.cms.adapter.AtUsers.Modules;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.common.Util;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class ReplyCommentAddActivity extends BaseFragmentActivity
		implements  ContentFragment.OnContentChangeListener {
	// 判断是否显示短信收件人视图
	private boolean replyCommentCanSendSms = true;
	private UIHeaderBarView mHeader;
	private Button cancelBtn, okBtn;
	SmsView smsView;
	private FragmentManager fm;
	private ContentFragment contentFrg;
	ViewGroup sms_parent_rl;
	private ArrayList<AtUser> atusers;
	private String etHint;
	/**
	 * The current user's id, compared with the seekHelp user's id when the SMS checkbox is ticked
	 * without request info.
	 */
	private int iUserId;
	/**
	 * When present, its user map decides which request parties become default SMS recipients. When
	 * it is null, the roles carried on atusers decide instead.
	 */
	private RequestInfoImpl replyInfoImpl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();
		atusers = (ArrayList<AtUser>) getIntent().getSerializableExtra(
				"atusers");
		etHint = getIntent().getStringExtra("etHint");
		iUserId = XmppManager.getInstance().getUserId();
		replyInfoImpl = (RequestInfoImpl)getIntent().getSerializableExtra("requestInfoImpl");
		// Defaults to true, so callers that omit the extra still get the SMS view.
		replyCommentCanSendSms = getIntent().getBooleanExtra("replyCommentCanSendSms", true);
		initView();
		initEvents();
	}
	

	/** 初始化控件 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		mHeader.setTitle("回复");

		FragmentTransaction trans;
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 11);
		if(atusers != null)
			attBundle.putSerializable("atUsers", atusers);

		contentFrg = new ContentFragment();
		// A non-empty hint from the caller wins, and a null or empty one falls back to the string
		// resource.
		if (!Util.isNullOrEmpty(etHint))
			attBundle.putString("PARAM_ET_HINT", etHint);
		else
			attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at2));
		contentFrg.setArguments(attBundle);
		trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		// After this commit the SMS view is built only when replyCommentCanSendSms is true.
		// Otherwise smsView stays null, and the OK handler, onActivityResult and setResult each
		// check for that.
		trans.commit();

		//显示短信业务
		if(replyCommentCanSendSms) initSmsView();
	}

	/**
	 * Returns the live selectUsers list itself, so a caller that changes it changes this
	 * activity's selection.
	 */
	public List<AtUser> getAllSelectUsers() {
		return selectUsers;
	}

	public void clearAllSelectUsers() {
		selectUsers.clear();
	}

	/**
	 * People picked through at-results, in pick order. add2SelectUsers appends to it, and the SMS
	 * checkbox handler merges it into the recipients.
	 */
	List<AtUser> selectUsers = new ArrayList<AtUser>();
	
	/**
	 * The loop leaves selectIndex equal to the list size only when no entry has the same userId.
	 * For example, with selected ids [5, 7], adding 7 stops at index 1 and neither branch below
	 * runs, while adding 9 reaches index 2, which equals the size, so 9 is appended.
	 */
	private void add2SelectUsers(AtUser atUser) {
		int selectIndex = 0;
		// 遍历已选短信接收人员，
		for (AtUser atUser2 : selectUsers) {

			// 如果已经选择有该人员了，就不再保存
			if (atUser2.userId == atUser.userId)
				break;
			selectIndex++;
		}

		// 如果该人员不在已选短信发送人中
		if (selectUsers.size() == 0) {
			List<PersonInfo> users = new ArrayList<PersonInfo>();
			if (atUser.userName.equals("全体成员")) {
				List<AtUser> allusers = contentFrg.getAtUsers();
				for (int i = 0; i < allusers.size(); i++) {
					AtUser user = allusers.get(i);
					PersonInfo personInfo = new PersonInfo();

					personInfo.setUserId(user.userId);
					personInfo.setUserName(user.userName);
					personInfo.setRoleId(user.roleId);
					users.add(personInfo);
					selectUsers.add(user);
				}
			} else {
				selectUsers.add(atUser);
				PersonInfo personInfo = new PersonInfo();
				personInfo.setUserId(atUser.userId);
				personInfo.setUserName(atUser.userName);
				personInfo.setRoleId(atUser.roleId);
				// 获得当前短信接收人列表
				users = smsView.getSelectedUsers();
				users.add(personInfo);

			}
			smsView.setDefaultUsers(users);
		} else if (selectIndex == selectUsers.size()) {
			List<PersonInfo> users = new ArrayList<PersonInfo>();

			// 如果是全体成员，把所有人员的ID放到接收人列表里，如果不是则把当前at人员放到接收人列表里
			if (atUser.userName.equals("全体成员")) {
				// 获取全部成员的人员列表
				List<AtUser> allusers = contentFrg.getAtUsers();
				for (int i = 0; i < allusers.size(); i++) {
					AtUser user = allusers.get(i);
					PersonInfo personInfo = new PersonInfo();

					personInfo.setUserId(user.userId);
					personInfo.setUserName(user.userName);
					personInfo.setRoleId(user.roleId);
					users.add(personInfo);
					selectUsers.add(user);
				}
			} else {
				selectUsers.add(atUser);

				// 获得当前短信接收人列表
				users = smsView.getSelectedUsers();
				for (int i = 0; i < selectUsers.size(); i++) {
					AtUser user = selectUsers.get(i);
					if (contentFrg.isInList(users, user) == false) {
						PersonInfo personInfo = new PersonInfo();
						personInfo.setUserId(user.userId);
						personInfo.setUserName(user.userName);
						personInfo.setRoleId(user.roleId);
						users.add(personInfo);
					}
				}
			}

			smsView.setDefaultUsers(users);
		}

	}

	// 初始化短信息业务
	public void initSmsView() {
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		// The candidate recipients come from atusers with avatar, role, name and id copied over. A
		// null atusers gives an empty list.
		smsView = new SmsView(this, sms_parent_rl, new GetSMSUsersListener() {

			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				if(atusers!=null)
				for (AtUser atUser : atusers) {
					PersonInfo p = new PersonInfo();
					p.setAvator(atUser.avator);
					p.setRoleName(atUser.role);
					p.setUserName(atUser.userName);
					p.setUserId(atUser.userId);
					list.add(p);
				}

				return list;
			}
		});
		smsView.setOnSmsCheckboxCheckedListener(new OnSmsCheckboxCheckedListener() {

			@Override
			public void onSmsCheckboxChecked(boolean isChecked) {
				// Unticking leaves the recipients unchanged; only ticking the box seeds defaults.
				if (isChecked) {
					// 保存默认的短信接收人
					List<PersonInfo> users = new ArrayList<PersonInfo>();

					// 获得当前短信接收人列表
					users = smsView.getSelectedUsers();
					for (int i = 0; i < selectUsers.size(); i++) {
						AtUser user = selectUsers.get(i);
						if (contentFrg.isInList(users, user)==false) {
							PersonInfo personInfo = new PersonInfo();
							personInfo.setUserId(user.userId);
							personInfo.setUserName(user.userName);
							personInfo.setRoleId(user.roleId);
							users.add(personInfo);
						}
					}
					if(replyInfoImpl != null){
						// Users are looked up by role value, and either list may be null.
						List<RequestUserInfoImpl> beRequestUsers = replyInfoImpl.getUsers().get(RequestUserRole.BEIREQUESTUSER.getValue());
						List<RequestUserInfoImpl> requestUsers = replyInfoImpl.getUsers().get(RequestUserRole.REQUESTUSER.getValue());
						
						// isRequest is true when the current user appears among the BEIREQUESTUSER
						// entries. In that case the REQUESTUSER side becomes the recipients;
						// otherwise the BEIREQUESTUSER side does. For example, with user 42 among
						// beRequestUsers, each requestUser whose id is not already in users is
						// appended.
						boolean isRequest = false;
						int iUserId = XmppManager.getInstance().getUserId();
						if(beRequestUsers != null && beRequestUsers.size()>0){
							for (RequestUserInfoImpl berequestUserInfo : beRequestUsers) {
								if(berequestUserInfo.getUserId()==iUserId){
									isRequest = true;
									break;
								}
							}
						}
						
						
						if(isRequest){
							if(requestUsers == null || requestUsers.size()<=0){
								// Returning here skips the setDefaultUsers call for the merged
								// list.
								return;
							}
							
							for (RequestUserInfoImpl impl : requestUsers) {
								
								List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
								
								boolean isInList = false;
								for (int i = 0; i < users.size(); i++) {
									if (users.get(i).getUserId() == impl.getUserId()) {
										isInList = true;
										break;
									}
								}
								if (isInList) continue;
								PersonInfo person = new PersonInfo();
								person.setUserId(impl.getUserId());
								person.setUserName(impl.getUsername());
								personInfos.add(person);
								users.add(person);
							}
							smsView.setDefaultUsers(users);
						}else{
							if(beRequestUsers == null || beRequestUsers.size()<=0){
								return;
							}
							List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
							
							// Every BEIREQUESTUSER entry is appended to the merged list.
							for (int i = 0; i < beRequestUsers.size(); i++) {
								RequestUserInfoImpl user = beRequestUsers.get(i);
								PersonInfo person = new PersonInfo();
								person.setUserId(user.getUserId());
								person.setUserName(user.getUsername());
								personInfos.add(person);
								users.add(person);
							}
							smsView.setDefaultUsers(users);
						}
					}else{
						// Without request info, roles on atusers decide. In WORKTASK, roleId 2
						// goes to force_requestUsers and roleId 1 becomes seekHelp. SEEKHELP uses
						// the FOR_REQUEST and REQUEST values instead. Entries with a null role are
						// ignored, and when several entries match, the last one is kept as
						// seekHelp.
						AtUser seekHelp = null;
						List<AtUser> force_requestUsers = new ArrayList<AtUser>();
						if(atusers!=null) {
							for (AtUser atUser : atusers) {
								if (atUser.module == Modules.WORKTASK
										&& atUser.role != null) {
									if (atUser.roleId == 2) {
										force_requestUsers.add(atUser);
									} else if (atUser.roleId == 1) {
										seekHelp = atUser;
									}
								}
								if (atUser.module == Modules.SEEKHELP
										&& atUser.role != null) {
									if (atUser.roleId == SeekHelpUserRole.FOR_REQUEST
											.getValue()) {
										force_requestUsers.add(atUser);
									} else if (atUser.roleId == SeekHelpUserRole.REQUEST
											.getValue()) {
										seekHelp = atUser;
									}
								}
							}

							List<PersonInfo> list = new ArrayList<PersonInfo>();
							// If the current user is the seekHelp person, all force_requestUsers
							// are added. If seekHelp is someone else, only that person is added,
							// labelled "下达者". With no seekHelp, all force_requestUsers are added.
							if (seekHelp != null) {
								if (seekHelp.userId == iUserId) {
									if (force_requestUsers != null) {
										for (AtUser atUser : force_requestUsers) {
											PersonInfo p = new PersonInfo();
											p.setRoleName(atUser.role);
											p.setUserName(atUser.userName);
											p.setUserId(atUser.userId);
											users.add(p);
											list.add(p);
										}
									}
								} else {
									PersonInfo personInfo = new PersonInfo();
									personInfo.setUserName(seekHelp.userName);
									personInfo.setUserId(seekHelp.userId);
									personInfo.setRoleName("下达者");
									users.add(personInfo);
									list.add(personInfo);

								}
							} else if (force_requestUsers != null) {
								for (AtUser atUser : force_requestUsers) {
									PersonInfo p = new PersonInfo();
									p.setRoleName(atUser.role);
									p.setUserName(atUser.userName);
									p.setUserId(atUser.userId);
									users.add(p);
									list.add(p);
								}
							}
							// The defaults are only pushed here when atusers is non-null.
							smsView.setDefaultUsers(users);
						}
					}
				}
			}
		});
		// init runs only after both listeners above are attached.
		smsView.init();
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				ReplyCommentAddActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonLastClick(View view) {
			}

			@Override
			public void onButtonNextClick(View view) {
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String content = contentFrg.getTextContent();
				final String attIds = contentFrg.getAllSuccessAttachmentIds();
				// The checks run in order. Empty text with no attachments shows a tip, and an
				// attachment still uploading shows another. SMS switched on (canSendSms() == 1)
				// with no recipients shows a toast. getAllSuccessAttachmentIds must not return
				// null, since its length is read.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0)
					DialogUtils.showTips(
							ReplyCommentAddActivity.this.getWindow()
									.getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
				else if (contentFrg.hasAttUploading())
					DialogUtils.showTips(
							ReplyCommentAddActivity.this.getWindow()
									.getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
				else if (smsView != null && smsView.canSendSms()==1 && smsView.getSelectedUsers() != null && smsView.getSelectedUsers().size()==0)
					Toast.makeText(ReplyCommentAddActivity.this, "请选择短信接收人员",
							Toast.LENGTH_SHORT).show();
				else {
					InputMethodManager imm = (InputMethodManager) ReplyCommentAddActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before the result is set and the screen closes.
					imm.hideSoftInputFromWindow(contentFrg.getContentEditText()
							.getWindowToken(), 0); // 强制隐藏键盘

					// content and attIds were captured as finals, so the delayed call returns the
					// values that passed validation.
					mHeader.postDelayed(new Runnable() {

						@Override
						public void run() {
							setResult(content, attIds);
						}
					}, 200);

				}
			}
		});
	}

	@Override
	public void onContentChange() {
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		//处理短信接收人
		try {
			// Any exception while reading the picked user is caught, so the result is still
			// forwarded to SmsView below.
			AtUser atUser = (AtUser)intent.getSerializableExtra("AT_SELECTED_USER_RESULT");
			if(atUser!=null)
				add2SelectUsers(atUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Every result is forwarded to SmsView, whatever its requestCode.
		if (smsView != null)
			smsView.onActivityResult(requestCode, resultCode, intent);

	}

	/**
	 * Packs content, attids, canSendSms and receiveSmsUserids into the result. Without an SMS view
	 * these are 0 and an empty string. The two-argument setResult below is the Activity overload,
	 * not this method.
	 */
	private void setResult(String content, String attids) {
		Intent data = new Intent();
		// 发送意图数据，通知点击返回按钮的操作
		data.putExtra("content", content);
		data.putExtra("attids", attids);

		if (smsView != null) {
			data.putExtra("canSendSms", smsView.canSendSms());
			data.putExtra("receiveSmsUserids", smsView.getUserIds());
		} else {
			data.putExtra("canSendSms", 0);
			data.putExtra("receiveSmsUserids", "");
		}

		// 设置返回数据
		setResult(RESULT_OK, data);
		// 关闭Activity
		finish();
	}

}
