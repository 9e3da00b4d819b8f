/*
 * Shows a friend's personal signature. The value passed in the intent appears at once, or a
 * placeholder phrase when it is empty. A background LoadUserDetailTask then fetches the friend's
 * details and replaces the text if it returns a non-empty description. The header's progress bar
 * is shown from initEvents until the task finishes, and onDestroy cancels the task.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadUserDetailTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;

public class SeaFriendDetailMoreActivity extends BaseFragmentActivity {

	/**
	 * Kept so that onFinish can read the loaded info and onDestroy can cancel the task.
	 */
	private LoadUserDetailTask loadUserDetailTask;
	private int frienduserid;

	private TextView etSign;
	private UIHeaderBarView header;
	public final static String SIGN = "sign";// 个性签名常量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_friend_detail_more);
		// Defaults to 0 when the caller passes no id, and that 0 is still sent to the task.
		frienduserid = getIntent().getIntExtra(
				"frienduserid", 0);
		initView();
		initEvents();
		String sign = getIntent().getStringExtra(SIGN);
		initData(sign);
	}

	private void initView() {
		etSign = (TextView) findViewById(R.id.etSign);
	}

	private void initEvents() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.setProgressbarVisiable(View.VISIBLE);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
	}

	private void initData(String sign) {
		// A null or empty signature shows a placeholder; the loaded description may still replace
		// it below.
		if (Util.isNullOrEmpty(sign)) {
			sign = "这家伙很懒，什么也没说。";
		}
		etSign.setText(sign);
		loadUserDetail();
	}

	private void loadUserDetail() {
		loadUserDetailTask = new LoadUserDetailTask(
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

					@Override
					public void onFinish() {
						// The spinner is hidden whatever the outcome. Only a non-null result with
						// a non-empty description overwrites the text, so an empty server value
						// keeps the signature from the intent.
						header.setProgressbarVisiable(View.GONE);
						SeaFriendUserInfo friendUserInfo = loadUserDetailTask
								.getFriendUserInfo();
						if (friendUserInfo != null) {
							if (!Util.isNullOrEmpty(friendUserInfo.description)) {
								etSign.setText(friendUserInfo
										.description);
							}
						}
					}
				});
		// The friend id goes in through setIsmyinfos before the task starts on the shared thread
		// pool.
		loadUserDetailTask.setIsmyinfos(frienduserid);
		loadUserDetailTask
				.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		if (loadUserDetailTask != null) {
			loadUserDetailTask.cancel();
		}
		super.onDestroy();
	}
}
