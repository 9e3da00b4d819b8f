/*
 * Shows the users linked to one request under a single role and lets an allowed user replace that
 * list. onCreate reads a RequestIntentParam and a RequestInfoImpl from the intent, sets up the
 * header and the adapter's edit flag, then runs LoadUserTask. LoadUserTask turns the
 * comma-separated relationUserIds into adapter rows, combining each request-user record with its
 * user record. The next button opens SelectUserActivity, and its result replaces relationUserIds
 * and reloads the list. Leaving through back or the previous button hands the chosen ids, a
 * display name and a count back to the caller.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cms.activity.fragment.AskCommon;
import com.cms.adapter.AskUserAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IRequestUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.RequestState;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的申请对象界面
 */
public class AskDetailPersonsActivity extends BaseFragmentActivity {
	private Context mContext;
	private int relationUserRoleId;
	private String relationUserIds;
	private UIHeaderBarView mHeader;
	private AskUserAdapter askUserAdapter;
	private ListView userlistview_lv;
	private int iUserId;
	/**
	 * Rows built by LoadUserTask: cleared in onPreExecute, filled in doInBackground and given to
	 * the adapter in onPostExecute.
	 */
	private final ArrayList<AskUserAdapter.AskUserAdapterBean> users = new ArrayList<AskUserAdapter.AskUserAdapterBean>();
	private AskCommon.RequestIntentParam paramIntent;
	private RequestInfoImpl requestInfoImpl;
	/**
	 * Read from an intent extra that defaults to true; it hides the last button, limits the edit
	 * flag and keeps the next button hidden.
	 */
	private boolean canChange = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_detail_people);
		mContext = this;
		iUserId = XmppManager.getInstance().getUserId();
		Intent intent = getIntent();
		// This extra is required: the next line reads its fields, so a missing extra throws a
		// NullPointerException.
		paramIntent = (AskCommon.RequestIntentParam) intent.getSerializableExtra( AskCommon.RequestIntentParam.ASK_PARAM_INTEN_NAME);
		relationUserRoleId = paramIntent.relationUserRoleId;
		relationUserIds = paramIntent.relationUserIds;
		// Also required, since initView calls getState on it.
		requestInfoImpl = (RequestInfoImpl) intent.getSerializableExtra("requestInfoImpl");
		initView();
		initEvent();
		// initView must run first, because initEvent sets a listener on mHeader and the task's
		// onPostExecute uses askUserAdapter.
		new LoadUserTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,new String[] {});
	}
	
	public void initView(){
		mHeader = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		String roleName =RequestUserRole.getStateName(relationUserRoleId) ;
		mHeader.setTitle(roleName);
		// Stays hidden until LoadUserTask finds a request-user record for the current user.
		mHeader.setButtonNextVisible(false);
		userlistview_lv = (ListView) findViewById(R.id.userlistview_lv);
		
		int state = requestInfoImpl.getState();
		//判断是否可以更改参送对象
		canChange = getIntent().getBooleanExtra("intent_extra_canchangecommentrequestpeople", true);
		if (!canChange||RequestState.Cancel.getValue() == state) {
			mHeader.getButtonLast().setVisibility(View.GONE);
		} 
		// Passed to the adapter as 1 or 0. For example, if the current user is the receiver,
		// canChange is true and the state is not Cancel, the flag is 1; the same user on a
		// cancelled request gets 0.
		int isCanEditUser = 0;
		//当前登录用户是接收人，则可以编辑送送对象
		if ((iUserId == paramIntent.receiverUserId
				||paramIntent.userRole==RequestUserRole.REQUESTUSER.getValue())&&
				canChange && RequestState.Cancel.getValue() != state) {
			isCanEditUser = 1;
		}
		askUserAdapter = new AskUserAdapter(AskDetailPersonsActivity.this,isCanEditUser);
	}
	private void initEvent(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				setCurrentPageValues();
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
			@Override
			public void onButtonNextClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("ARGUMENTS_USER_IDS", getAskUserAdapterUserIds());
				// Joined and report roles pick users from the parent level, and every other role
				// picks from the child level.
				if(relationUserRoleId==RequestUserRole.JOINEQUESTUSER.getValue() || relationUserRoleId==RequestUserRole.REPORTEQUESTUSER.getValue())
					intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
				else
					intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Child.toInteger());
				
				// For the joined role, the receiver is excluded from the picker.
				if(relationUserRoleId==RequestUserRole.JOINEQUESTUSER.getValue())
					intent.putExtra("ARGUMENTS_EXCEPT_USER",Integer.toString(paramIntent.receiverUserId));
				
				intent.setClass(mContext, SelectUserActivity.class);
				// The picked users come back in onActivityResult.
				AskDetailPersonsActivity.this.startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
				AskDetailPersonsActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			@Override
			public void onButtonLastClick(View v) {
				
			}
			
		});
	}

	/**查询参与的用户先关表**/
	class LoadUserTask extends AsyncTask<String, Void, RequestUserInfoImpl> {
		@Override
		protected void onPreExecute() {
			users.clear();
			super.onPreExecute();
		}
		@Override
		protected RequestUserInfoImpl doInBackground(String... params) {
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);
			// A null or empty id string leaves the list empty.
			if(relationUserIds!=null && !"".equals(relationUserIds)){
				String[] userIds = relationUserIds.split(",");
				for(int i=0;i<userIds.length;i++){
					// Each token must be a plain integer. A token such as " 13", with a space,
					// makes Integer.parseInt throw.
					RequestUserInfoImpl userInfoImpl = requestUserProvider.getSingleRequestUser(paramIntent.requestId,Integer.parseInt(userIds[i]), relationUserRoleId);
					UserInfoImpl uii = userProvider.getUserById(Integer.parseInt(userIds[i]));
					//转换为需要的对象并加入
					AskUserAdapter.AskUserAdapterBean adbean = converToAdapterBean(userInfoImpl,uii);
					if (adbean!=null) {
						users.add(adbean);
					}
				}
			}
			RequestUserInfoImpl userInfo = null;
			// If either flag is set, the current user's own record is looked up. The role is
			// REQUESTUSER unless flag 1 is set, in which case it is BEIREQUESTUSER.
			boolean[] isSenderOrReceiver = AskCommon.isISenderOrReceiverUser(iUserId, paramIntent.senderUserId, paramIntent.receiverUserId);
			if (isSenderOrReceiver[0] || isSenderOrReceiver[1]) {
				int userRole = RequestUserRole.REQUESTUSER.getValue();
				if (isSenderOrReceiver[1]) {
					userRole = RequestUserRole.BEIREQUESTUSER.getValue();
				}
				userInfo = requestUserProvider.getSingleRequestUser(paramIntent.requestId, iUserId, userRole);
			}
			// A null result means the current user is neither party, so onPostExecute leaves the
			// next button hidden.
			return userInfo;
		}
		
		@Override
		protected void onPostExecute(RequestUserInfoImpl result) {
			super.onPostExecute(result);
			askUserAdapter.setList(users);
			userlistview_lv.setAdapter(askUserAdapter);
			if (result!=null && canChange) {
				mHeader.setButtonNextVisible(true);
			}
		}
	}

	/**
	 * Joins the adapter's ids with commas, so ids 3 and 7 give "3,7". It returns null for a null
	 * or empty list.
	 */
	private String getAskUserAdapterUserIds() {
		StringBuffer sb = new StringBuffer();
		List<AskUserAdapter.AskUserAdapterBean> users = askUserAdapter.getList();
		if (users == null) {
			return null;
		}
		for (AskUserAdapter.AskUserAdapterBean user : users) {
			sb.append(user.userId).append(",");
		}
		if (sb.length() > 0) {
			return sb.substring(0, sb.length() - 1);
		}
		return null;
	}
	
	//结束前给当前页面的list上附值
	private void setCurrentPageValues() {
		Intent intent = new Intent();
		intent.putExtra("relationUserIds", getAskUserAdapterUserIds());
		StringBuffer userSb = new StringBuffer();
		int count = getAskUserDisplayNames(userSb);
		intent.putExtra("userName", userSb.toString());
		intent.putExtra("userCount",count);
		setResult(RESULT_OK, intent);
	}

	/** 如果有当前用户，则取当前用户，否则取异一个  **/
	private int getAskUserDisplayNames(StringBuffer userSb) {
		List<AskUserAdapter.AskUserAdapterBean> users = askUserAdapter.getList();
		if (users != null) {
			int i = 0;
			AskUserAdapter.AskUserAdapterBean tuser = null;
			for (AskUserAdapter.AskUserAdapterBean user : users) {
				if (i==0) {
					tuser = user;
				}
				if (user.userId == iUserId) {
					userSb.setLength(0);
					userSb.append(user.userName);
					break;
				}else if (userSb.length()==0) {
					userSb.append( tuser != null ? tuser.userName :"");
				}
			}
			// An empty list, or entries with empty names, give "无".
			if (userSb.length()<=0) {
				userSb.append("无");
			}
			
			return users.size();
		}
		// A null list returns 0 and leaves userSb untouched.
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			List<UserInfoImpl> userInfos = new ArrayList<UserInfoImpl>();
			// Picked ids 2 and 8 become "2,8". An empty selection leaves userIds null, and the
			// reload then shows an empty list.
			ArrayList<PersonInfo> personInfos = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			StringBuffer sb = new StringBuffer();
			for (PersonInfo p : personInfos) {
				sb.append(p.getUserId()).append(",");
				userInfos.add(converPersonInfoToUserInfo(p));
			}
			
			String userIds = null;
			if (sb.length() > 0) {
				userIds = sb.substring(0, sb.length() - 1);
			}
			relationUserIds = userIds;
			// The list is reloaded from the new ids.
			new LoadUserTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new String[] {});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies only the id, name and avatar.
	 */
	public UserInfoImpl converPersonInfoToUserInfo(PersonInfo p) {
		UserInfoImpl userInfo = new UserInfoImpl();
		userInfo.setUserId(p.getUserId());
		userInfo.setUserName(p.getUserName());
		userInfo.setAvatar(p.getAvator());
		return userInfo;
	}
	
	@Override
	public void onBackPressed() {
		// Sets the result before super.onBackPressed finishes the activity.
		setCurrentPageValues();
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}
	
	//转换需要的对象
	private AskUserAdapter.AskUserAdapterBean converToAdapterBean(RequestUserInfoImpl reqUser,UserInfoImpl uii){
		AskUserAdapter.AskUserAdapterBean adapterBean = new AskUserAdapter.AskUserAdapterBean();
		adapterBean.userId = uii.getUserId();
		adapterBean.userName = uii.getUserName();
		adapterBean.avatar = uii.getAvatar();
		if(reqUser!=null){
			adapterBean.requestid = reqUser.getRequestId();
			adapterBean.userstatus = reqUser.getUserStatus();
			adapterBean.ismustreply = reqUser.getIsMustReply();
			if(relationUserRoleId!=RequestUserRole.REPORTEQUESTUSER.getValue()){
				adapterBean.isread = reqUser.getIsRead();
			}
			adapterBean.sort = reqUser.getSort();
			adapterBean.sex = uii.getSex();
		}
		return adapterBean;
	}
}
