/*
 * Lets the user pick a work-task item as the place to share an InnerShareInfo that the launching
 * intent supplies. A WorkTaskFragment built by its inner-share factory with MODULE_ID replaces
 * whatever is in the list container. The header's share button calls the fragment's share(), and
 * the search bar filters it through queryByKeyword. The search bar's button also opens an advanced
 * task search screen. InnerShareTask reports the outcome to onInnerShareComplete, which shows a
 * toast and closes on success.
 */
package com.cms.activity.activity_share_inner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.WorkTaskSeniorSearchActivity;
import com.cms.activity.fragment.WorkTaskFragment;
import com.cms.activity.utils.innershare.InnerShareTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.InnerShareInfo;

/**
 * 工作任务
 * 
 */
public class InnerShareToWorkTaskActivity extends BaseFragmentActivity implements InnerShareTask.OnInnerShareCompleteListener {

	/**
	 * Given to WorkTaskFragment.newInstanceFromInnerShare along with the share info.
	 */
	public final static int MODULE_ID = 2;
	/**
	 * Intent extra key that onCreate reads to get the InnerShareInfo being shared.
	 */
	public static final String SHARE_FROM_WORKTASK = "share_from_worktask";

	private UIHeaderBarView header;
	private WorkRequestHelpSearchView searchView;
	private WorkTaskFragment fragmentWorkTask;

	private FragmentManager fm;

	private InnerShareInfo innerShareInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share_worktask);

		innerShareInfo = (InnerShareInfo) getIntent().getSerializableExtra(SHARE_FROM_WORKTASK);

		initView();
		initEvents();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		header.getButtonLast().setText("分享");
		header.getButtonLast().setVisibility(View.VISIBLE);
		header.getButtonLast().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentWorkTask.share();
			}
		});
		header.setTitle("分享到工作任务");

		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace, not add, so any fragment already in list_container is removed; the transaction
		// commits asynchronously, so the fragment is used only from later user events.
		fragmentWorkTask = WorkTaskFragment.newInstanceFromInnerShare(innerShareInfo, MODULE_ID);
		ft.replace(R.id.list_container, fragmentWorkTask);
		ft.commit();
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		// searchView
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {

			@Override
			public void onTextChanged(String str) {
				if (Util.isNullOrEmpty(str))
					fragmentWorkTask.queryByKeyword(str);
			}

			@Override
			public void onButtonClick() {
				// Opens WorkTaskSeniorSearchActivity with only the current user id under
				// MOS_PARAMS_USER_ID. The InnerShareInfo is not passed along, and because
				// startActivity is used, no search result comes back to this screen.
				Intent intent = new Intent(InnerShareToWorkTaskActivity.this, WorkTaskSeniorSearchActivity.class);
				intent.putExtra("MOS_PARAMS_USER_ID", XmppManager.getInstance().getUserId());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

			@Override
			public void onCancel() {
				// Cancel sends null as the keyword, and the enter key below sends the typed text
				// to the same method.
				if (fragmentWorkTask != null)
					fragmentWorkTask.queryByKeyword(null);
			}
		});
		// 回车事件
		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
			@Override
			public void onAction(String str) {
				if (fragmentWorkTask != null)
					fragmentWorkTask.queryByKeyword(str);
			}
		});
	}

	@Override
	public void onInnerShareComplete(boolean result) {
		// On success the screen closes right after the toast; on failure it stays open so the user
		// can try again.
		if (result) {
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}
