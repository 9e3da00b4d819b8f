package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cms.activity.fragment.AskCommon;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.RequestAlertUsersAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.DepartHeadUsers;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IRequestAlertUserProvider;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.RequestState;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 抄送给
 */
public class RequestAlertUserActivity extends BaseFragmentActivity {

	private Context mContext;
	private int iUserId;
	public static final String ASK_PARAM_INTEN_NAME = "ASK_PARAM_INTEN_NAME";

	private UIHeaderBarView mHeader;
	private StickyListHeadersListView ticketlistview;
	private RequestAlertUsersAdapter alertUsersAdapter;

	private int intent_to_add_user_activity = 101;

	private AskCommon.RequestIntentParam askParam;
	private RequestInfoImpl requestInfoImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The request object and ask parameters are read before the adapter is built, because
		// isCanEditAlertUsers dereferences both requestInfoImpl and askParam.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alert_users);

		mContext = this;
		iUserId = XmppManager.getInstance().getUserId();

		Intent intent = getIntent();
		requestInfoImpl = (RequestInfoImpl) intent.getSerializableExtra("requestInfoImpl");
		askParam = (AskCommon.RequestIntentParam) intent.getSerializableExtra(ASK_PARAM_INTEN_NAME);
		alertUsersAdapter = new RequestAlertUsersAdapter(this, isCanEditAlertUsers());

		initViews();
		initEvent();
		// Alert users are loaded off the UI thread on the serial executor, and the adapter is
		// filled in onPostExecute.
		new LoadRequestAlertUser().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);

	}

	private void initViews() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		ticketlistview = (StickyListHeadersListView) this.findViewById(R.id.alerUserListView);
		ticketlistview.setAdapter(alertUsersAdapter);
		// The add button starts hidden and is shown only when the current user may edit the alert
		// users.
		mHeader.getButtonNext().setVisibility(View.GONE);
		if (isCanEditAlertUsers()) {
			mHeader.getButtonNext().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否可以添加抄送人，
	 */
	private boolean isCanEditAlertUsers() {
		// Returns false for a closed request (isclose == 1), for a user who is already a copy
		// recipient, and for a request whose state is Cancel or Timeout. Otherwise it returns true
		// only if the user is the receiver, the max-grade-level user or a department leader. For
		// example, user 7 with receiverUserId 7 on an open, non-copied, active request gets true.
		boolean v = false;

		if (requestInfoImpl.isclose != 1) {

			int state = requestInfoImpl.getState();
			List<RequestUserInfoImpl> copyUserList = requestInfoImpl.getUsers(RequestUserRole.INFOCOPYEQUESTUSER.getValue());

			if (copyUserList != null && copyUserList.size() > 0) {
				for (RequestUserInfoImpl requestUserInfo : copyUserList) {
					if (requestUserInfo.getUserId() == iUserId) {
						return v;
					}
				}
			}

			if (RequestState.Cancel.getValue() != state && RequestState.Timeout.getValue() != state) {
				if (iUserId == askParam.receiverUserId || iUserId == requestInfoImpl.maxGradeLevelUserId
						|| isLeader2(iUserId + "")) {
					v = true;
				}
			}

		}

		return v;

	}

	private boolean isLeader2(String iUserId) {
		boolean isLeader2 = false;
		// Ids are compared as strings, so a null or empty id, or an empty leader list, gives
		// false.
		if (!Util.isNullOrEmpty(iUserId)) {
			List<PersonInfo> leaderUsers = DepartHeadUsers.getInstance().getLeadersUsers();
			if (leaderUsers != null && leaderUsers.size() > 0)
				for (int i = 0; i < leaderUsers.size(); i++) {
					PersonInfo p = leaderUsers.get(i);
					if ((iUserId).equals(p.getUserId() + "")) {
						return true;
					}
				}
		}
		return isLeader2;
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// Hides the soft keyboard with both flags before leaving, so it does not stay on
				// screen after the activity closes.
				View v1 = getCurrentFocus();
				if (v1 != null) {
					InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				// The result has to be set before finish so that the calling activity receives the
				// replied-user summary.
				setActivityResult();
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);

			}

			@Override
			public void onButtonNextClick(View v) {
				Intent intent = new Intent(RequestAlertUserActivity.this, RequestAlertUserAddActivity.class);
				intent.putExtra(ASK_PARAM_INTEN_NAME, askParam);
				// The add screen reports back through onActivityResult with request code 101,
				// which triggers the reload.
				startActivityForResult(intent, intent_to_add_user_activity);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/*
		 * 当添加抄送人后，重新加载数据
		 */
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == intent_to_add_user_activity) {
				// A missing or zero userCount means nothing was added, so the list is not
				// reloaded.
				int userCount = data.getIntExtra("userCount", 0);
				if (userCount > 0) {
					new LoadRequestAlertUser().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);

				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the result from the adapter list, counting only users whose reply date is set. The
	 * name comes from the first such user, and the count is the number of distinct user ids, kept
	 * in a HashSet. For example, with A (replied), B (not replied) and A again (replied), the
	 * result is userName A and userCount 1. With no replies it returns "无" and 0, and the result
	 * code is RESULT_OK either way.
	 */
	private void setActivityResult() {
		Intent intent = new Intent();
		HashSet<Integer> users = new HashSet<Integer>();
		RequestAlertUserInfoImpl au = null;
		int count = 0;
		List<RequestAlertUserInfoImpl> list = alertUsersAdapter.getList();
		for (RequestAlertUserInfoImpl alertUser : list) {
			if (alertUser.getReplyDate() != null) {
				if (count == 0) {
					au = alertUser;
					count++;
				}

				users.add(alertUser.getUserId());
			}
		}
		if (au != null) {

			intent.putExtra("userName", au.getUserName());
			intent.putExtra("userCount", users.size());
		} else {
			intent.putExtra("userName", "无");
			intent.putExtra("userCount", 0);
		}
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {

		// The result is set before super.onBackPressed finishes the activity, so the back key
		// reports the same data as the header back button.
		setActivityResult();
		super.onBackPressed();
	}

	class LoadRequestAlertUser extends AsyncTask<String, Void, List<RequestAlertUserInfoImpl>> {

		@Override
		protected void onPostExecute(List<RequestAlertUserInfoImpl> result) {

			// A null query result leaves the currently shown list unchanged.
			if (result != null) {
				alertUsersAdapter.setList(result);
				alertUsersAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);

		}

		@Override
		protected List<RequestAlertUserInfoImpl> doInBackground(String... params) {
			IRequestAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(IRequestAlertUserProvider.class);
			// Alert users and their names are fetched by askParam.requestId through the provider
			// obtained from DBHelper.
			List<RequestAlertUserInfoImpl> alertUsers = alertProvider.getRequestAlertUsersAndUserName(askParam.requestId);

			return alertUsers;
		}

	}

}
