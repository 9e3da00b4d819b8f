/*
 * Shows the alert users of one task, read from the database on a background task, and lets the
 * task's author, a leader or a reportor add more through WorkTaskAddAlertUserActivity while the
 * task is open and not cancelled. The task and the viewer's user id arrive as intent extras. The
 * ids of the task's executor, supervision, reportor and copior users are joined into a comma list
 * and given to both the adapter and the add screen. When the task has no alert users and the
 * viewer may edit, onCreate opens the add screen at once. After the add screen returns RESULT_OK,
 * the list is reloaded, or this screen closes if no users came back; leaving sets a result that
 * summarises who has replied.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cms.adapter.TaskAlertUsersAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.ITaskAlertUserProvider;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WorkTaskAlertUserActivity extends BaseFragmentActivity {
	
	private Context mContext;
	public static final String MOS_PARAMS_SELF_USERID = "MOS_PARAMS_SELF_USERID";
	public static final String MOS_PARAMS_WORKTASK_TASKINFO = "MOS_PARAMS_WORKTASK_TASKINFO";
	/**
	 * Request code for the add screen; onActivityResult acts only on results that carry this code.
	 */
	public static final int intent_to_add_user_activity = 101;//添加人员
	/**
	 * The viewer's own user id, 0 when the extra is absent; it is compared with task user ids to
	 * decide edit rights.
	 */
	private int iUserId;
	private TaskInfoImpl mTaskInfoImpl;
	private UIHeaderBarView mHeader;
	private StickyListHeadersListView ticketlistview;
	private TaskAlertUsersAdapter alertUsersAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_users);
		mContext=this;
		Intent intent = getIntent();
        iUserId = intent.getIntExtra(MOS_PARAMS_SELF_USERID, 0);
        mTaskInfoImpl = (TaskInfoImpl)intent.getSerializableExtra(MOS_PARAMS_WORKTASK_TASKINFO);
        // The edit permission is read from mTaskInfoImpl, so the task extra must already be loaded
        // at this point.
        alertUsersAdapter = new TaskAlertUsersAdapter(this,isCanEditAlertUsers());
	 
        // Only an empty alert list triggers the automatic jump; if the add screen then returns a
        // count of 0, onActivityResult finishes this screen as well.
        if(mTaskInfoImpl!=null&&mTaskInfoImpl.getTaskAlertUserInfos().size()==0){
        	//当自己拥有删除和添加权限并且当前没有提醒人员时，跳转到添加提醒人员新页面
        	if(isCanEditAlertUsers()&&mTaskInfoImpl.getIsClose() == 0){
        		Intent intent2 = new Intent(this,WorkTaskAddAlertUserActivity.class);
        		List<TaskUserInfoImpl> tempUsers = getExceptUsersInfos();
        		String exceptUserIds = getUserIds(tempUsers);
        		intent2.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
        		intent2.putExtra(MOS_PARAMS_SELF_USERID, iUserId);
        		intent2.putExtra(MOS_PARAMS_WORKTASK_TASKINFO, mTaskInfoImpl);
        		startActivityForResult(intent2, intent_to_add_user_activity);
        		overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
        	}
        }
        // The adapter gets the same exclusion id list that is sent to the add screen.
        alertUsersAdapter.setFadeIn(false);
        List<TaskUserInfoImpl> tempUsers = getExceptUsersInfos();
        String exceptUserIds = getUserIds(tempUsers);
        alertUsersAdapter.setExceptUserIds(exceptUserIds);
        initViews();
        initEvent();
        // Loads on a worker thread; the list stays empty until onPostExecute fills the adapter.
        new LoadTaskAlertUser().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}
	
	private void initViews() {
		mHeader=(UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		ticketlistview=(StickyListHeadersListView) findViewById(R.id.alerUserListView);
		ticketlistview.setAdapter(alertUsersAdapter);
		// The header's next button opens the add screen, so it is shown only to users who may
		// edit.
		if(isCanEditAlertUsers()){
			mHeader.getButtonNext().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Appends the Executor, Supervision, Reportor and Copior users in that order and skips any
	 * role whose list is null; a user who holds two of these roles appears twice.
	 */
	private List<TaskUserInfoImpl> getExceptUsersInfos(){
		List<TaskUserInfoImpl> users = new ArrayList<TaskUserInfoImpl>();
		List<TaskUserInfoImpl> tempUsers = new ArrayList<TaskUserInfoImpl>();
		tempUsers = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
		if(tempUsers!=null)users.addAll(tempUsers);
		tempUsers = mTaskInfoImpl.getUsers(TaskUserRole.Supervision);
		if(tempUsers!=null)users.addAll(tempUsers);
		tempUsers = mTaskInfoImpl.getUsers(TaskUserRole.Reportor);
		if(tempUsers!=null)users.addAll(tempUsers);
		tempUsers = mTaskInfoImpl.getUsers(TaskUserRole.Copior);
		if(tempUsers!=null)users.addAll(tempUsers);
		return users;
	}
	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				//隐藏软键盘
                View focusView = getCurrentFocus(); 
                // The keyboard is hidden only when some view has focus, because its window token
                // is needed; both hide flags are tried in turn.
                if (focusView != null) {
                	InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                	im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                	im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                // The result is set before finish so that the calling screen receives it.
                setActivityResult();
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
			@Override
			public void onButtonNextClick(View v) {
				// The exclusion list is rebuilt from the task on each click rather than kept from
				// onCreate.
				List<TaskUserInfoImpl> tempUsers = getExceptUsersInfos();
				String exceptUserIds = getUserIds(tempUsers);
				Intent intent = new Intent(WorkTaskAlertUserActivity.this,WorkTaskAddAlertUserActivity.class);
				intent.putExtra(MOS_PARAMS_SELF_USERID, iUserId);
				intent.putExtra(MOS_PARAMS_WORKTASK_TASKINFO, mTaskInfoImpl);
				intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
				
				startActivityForResult(intent, intent_to_add_user_activity);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
			}
			@Override
			public void onButtonLastClick(View v) {
			}
		});
	}
	
	/**
	 * Joins ids with commas and no trailing comma: ids 3, 7 and 12 give "3,7,12"; an empty list
	 * gives an empty string, and null gives null.
	 */
	private String getUserIds(List<TaskUserInfoImpl> users){
		if(users==null)return null;
		StringBuilder sb=new StringBuilder();
		int size=users.size();
		for(int i=0;i<size;i++){
			sb.append(users.get(i).getUserId());
			if(i<size-1){
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	
	/* 判断当前用户能否编辑提醒人员：主题发起人、负责人或回复人员可以编辑 **/
	private boolean isCanEditAlertUsers(){
		// Closed and cancelled tasks are refused before any role is checked; after that the
		// author, then the leaders, then the reportors are matched against iUserId.
		boolean flag=false;
		if(mTaskInfoImpl.getIsClose() == 1){//主题关闭后,不能编辑提醒人员
			return false;
		}
		// valueOf throws IllegalArgumentException if getState does not name a TaskStatus constant.
		TaskStatus ts=TaskStatus.valueOf(mTaskInfoImpl.getState());
		if(ts.equals(TaskStatus.Cancel)){
			return false;
		}
		// Requires the Author list to hold at least one user, since get(0) is taken without a
		// check.
		TaskUserInfoImpl tui=mTaskInfoImpl.getUsers(TaskUserRole.Author).get(0);
		//发起者
		if(tui.getUserId()==iUserId){
			return true;
		}
		//负责人
		List<TaskUserInfoImpl> leaders=mTaskInfoImpl.getUsers(TaskUserRole.Leader);
		if(leaders!=null){
			for(TaskUserInfoImpl u:leaders){
				if(u.getUserId()==iUserId){
					return true;
				}
			}
		}
		//回复人员
		List<TaskUserInfoImpl> reportors=mTaskInfoImpl.getUsers(TaskUserRole.Reportor);
		if(reportors!=null){
			for(TaskUserInfoImpl u:mTaskInfoImpl.getUsers(TaskUserRole.Reportor)){
				if(u.getUserId()==iUserId){
					return true;
				}
			}
		}
		// flag is never changed, so reaching this line means the viewer matched none of the roles.
		return flag;
	}
	
	/**
	 * Reads the task's alert users, with their names, through the DBHelper provider on a worker
	 * thread and hands them to the adapter on the UI thread.
	 */
	class LoadTaskAlertUser extends AsyncTask<String, Void, List<TaskAlertUserInfoImpl>>{

		@Override
		protected void onPostExecute(List<TaskAlertUserInfoImpl> result) {
			// A null result leaves the list that is already shown unchanged.
			if(result!=null){
					alertUsersAdapter.setList(result);
					alertUsersAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<TaskAlertUserInfoImpl> doInBackground(String... params) {
			ITaskAlertUserProvider alertProvider=DBHelper.getInstance().getProvider(ITaskAlertUserProvider.class);
			List<TaskAlertUserInfoImpl> alertUsers= alertProvider.getTaskAlertUsersAndUserName(mTaskInfoImpl.getTaskId());
			return alertUsers;
		}
		
	}
	 
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Cancelled results and other request codes go only to super.
		if(resultCode==RESULT_OK&&requestCode==intent_to_add_user_activity){
			// A positive count causes a reload; a count of 0 closes this screen, which also ends
			// the automatic add flow started in onCreate.
			int count=data.getIntExtra("userCount", 0);
			System.out.println("onActivityResultonActivityResultonActivityResultonActivityResult() count:" + count);
			if(count > 0){
				System.out.println("onActivityResultonActivityResultonActivityResultonActivityResult()");
				new LoadTaskAlertUser().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}else{
				finish();
			}
			System.out.println("onActivityResultonActivityResultonActivityResultonActivityResult() end");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * userName is the first adapter entry with a reply date, and userCount is the number of
	 * distinct user ids among entries with a reply date. For example, entries for user 5
	 * (replied), 8 (not replied), 5 (replied) and 9 (replied) give the name of the first user 5
	 * and a count of 2. With no replied entries, the placeholder name and 0 are sent.
	 */
	private void setActivityResult() {
		Intent intent = new Intent();
		// i only records whether the first replied entry has already been taken.
		int i =0;
		HashSet<Integer>hs=new HashSet<Integer>();
		TaskAlertUserInfoImpl user=null;
		List<TaskAlertUserInfoImpl> users = alertUsersAdapter.getList();
		for(TaskAlertUserInfoImpl u:users){
			if(u.getReplyDate()!=null){
				if(i==0){
					user=u;
					i++;
				}
				hs.add(u.getUserId());
				
			}
		}
		if(user!=null){
			intent.putExtra("userName",user.getUserName());
			intent.putExtra("userCount",hs.size());
		}else{
			intent.putExtra("userName","无");
			intent.putExtra("userCount",0);
		}
		setResult(RESULT_OK,intent);
	}
	@Override
	public void onBackPressed() {
		// The result is set before super, so leaving with the back key also delivers it.
		setActivityResult();
		super.onBackPressed();
	}
}
