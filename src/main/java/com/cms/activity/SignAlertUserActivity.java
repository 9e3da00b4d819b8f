/*
 * Shows the list of sign-in reminder users passed in through the launching Intent and lets the
 * user leave with the header's back button. onCreate reads the Intent extras and builds the
 * adapter first, then initViews binds that adapter to the ListView and hides the header's next
 * button, and initEvent wires the back button. Going back hides any open soft keyboard before
 * finishing with a custom transition.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.cms.adapter.SignAlertUsersAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

import java.util.ArrayList;

/**
 * 签到消息提醒界面设置
 */
public class SignAlertUserActivity extends BaseFragmentActivity {

	private Context mContext;
	private UIHeaderBarView mHeader;
	private int iUserId;

	public static final String MOS_PARAMS_SELF_USERID = "MOS_PARAMS_SELF_USERID";
	public static final String MOS_PARAMS_WORKTASK_TASKINFO = "MOS_PARAMS_WORKTASK_TASKINFO";

	private ArrayList signRemindUsers;
	private SignAlertUsersAdapter alertUsersAdapter;

	private ListView ticketlistview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_alert_users);

		mContext = this;

		Intent intent = getIntent();
		signRemindUsers = (ArrayList) intent.getSerializableExtra("signRemindUsers");
		// Falls back to 0 when the launching Intent carries no MOS_PARAMS_SELF_USERID extra.
		iUserId = intent.getIntExtra(MOS_PARAMS_SELF_USERID, 0);

		// The adapter must exist before initViews runs, because initViews passes it to the
		// ListView.
		alertUsersAdapter = new SignAlertUsersAdapter(this);
		alertUsersAdapter.setList(signRemindUsers);
		alertUsersAdapter.setFadeIn(false);

		initViews();
		initEvent();

	}

	private void initViews() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		ticketlistview = (ListView) findViewById(R.id.alerUserListView);

		ticketlistview.setAdapter(alertUsersAdapter);


		// With the next button hidden, the empty onButtonNextClick handler below is never reached
		// from the header.
		mHeader.getButtonNext().setVisibility(View.GONE);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				View focusView = SignAlertUserActivity.this.getCurrentFocus();
				// The soft keyboard is only hidden when some view holds focus, since its window
				// token comes from that view.
				if (null != focusView) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Two hide requests are made, one with HIDE_NOT_ALWAYS and one with
					// HIDE_IMPLICIT_ONLY.
					im.hideSoftInputFromWindow(
									SignAlertUserActivity.this.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(
									SignAlertUserActivity.this.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_IMPLICIT_ONLY);
				}

				SignAlertUserActivity.this.finish();
				// Replaces the default closing animation with in_from_left_half and out_of_right.
				SignAlertUserActivity.this.overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
			}

		});

	}
}
