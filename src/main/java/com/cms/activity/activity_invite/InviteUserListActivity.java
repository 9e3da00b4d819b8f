/*
 * Lists invited users in a pull-to-refresh list. The adapter starts with an empty list, then
 * InviteUserTask is started, and its result replaces the adapter's data in onInviteUserComplete.
 */
package com.cms.activity.activity_invite;

import android.os.Bundle;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.utils.invitetask.InviteUserTask;
import com.cms.adapter.InviteUserAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.InviteUserInfoImpl;

import java.util.ArrayList;

//邀请名单界面
public class InviteUserListActivity extends BaseFragmentActivity implements InviteUserTask.OnInviteUserCompleteListener {
	private UIHeaderBarView header;
	private PullToRefreshListView lvUserListView;
	private InviteUserAdapter userAdapter;
	private InviteUserTask inviteUserTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_user);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		lvUserListView = (PullToRefreshListView) findViewById(R.id.lvUserListView);
		// pbEmpty is shown while the list has no rows, which covers the time before the task
		// answers.
		lvUserListView.setEmptyView(findViewById(R.id.pbEmpty));
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteUserListActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
	}

	private void initData() {
		// Starting with an empty list lets the adapter be attached before any data exists; the
		// task fills it later.
		userAdapter = new InviteUserAdapter(this, new ArrayList<InviteUserInfoImpl>());
		lvUserListView.setAdapter(userAdapter);
		inviteUserTask = new InviteUserTask(this, this);
		inviteUserTask.execute();
	}

	@Override
	protected void onDestroy() {
		// The task is asked to stop, through cancleTask, when the screen closes.
		if (inviteUserTask != null) {
			inviteUserTask.cancleTask();
		}
		super.onDestroy();
	}

	@Override
	public void onInviteUserComplete(ArrayList<InviteUserInfoImpl> userList) {
		// The delivered list replaces the adapter's contents, and notifyDataSetChanged redraws the
		// rows.
		userAdapter.setList(userList);
		userAdapter.notifyDataSetChanged();
	}
}
