/*
 * Lets the user pick a work-request item as the place to share an InnerShareInfo that the
 * launching intent supplies. A RequestFragment built by its inner-share factory with MODULE_ID
 * replaces whatever is in the list container. The header's share button calls the fragment's
 * share(). The search bar's text-change, cancel and enter events call its queryByKeyword. When
 * InnerShareTask reports success, onInnerShareComplete shows a toast, sends a reply-reload
 * broadcast and closes; on failure it only shows a toast.
 */
package com.cms.activity.activity_share_inner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.RequestFragment;
import com.cms.activity.utils.innershare.InnerShareTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.InnerShareInfo;

/**
 * 工作请求
 * 
 */
public class InnerShareToWorkRequestActivity extends BaseFragmentActivity implements InnerShareTask.OnInnerShareCompleteListener {

	/**
	 * Given to RequestFragment.newInstanceFromInnerShare along with the share info.
	 */
	public final static int MODULE_ID = 4;
	/**
	 * Intent extra key that onCreate reads to get the InnerShareInfo being shared.
	 */
	public static final String SHARE_FROM_REQUEST = "share_from_request";

	private UIHeaderBarView header;
	private WorkRequestHelpSearchView searchView;
	private RequestFragment fragmentWorkRequest;

	private FragmentManager fm;

	private InnerShareInfo innerShareInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share_worktask);

		innerShareInfo = (InnerShareInfo) getIntent().getSerializableExtra(SHARE_FROM_REQUEST);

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
				fragmentWorkRequest.share();
			}
		});
		header.setTitle("分享到工作请示");

		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace, not add, so any fragment already in list_container is removed before this one
		// is shown.
		fragmentWorkRequest = RequestFragment.newInstanceFromInnerShare(innerShareInfo, MODULE_ID);
		ft.replace(R.id.list_container, fragmentWorkRequest);
		// Commit is asynchronous; the fragment is used only from later click and search callbacks,
		// never directly after this line.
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
					fragmentWorkRequest.queryByKeyword(str);
			}

			@Override
			public void onButtonClick() {

			}

			@Override
			public void onCancel() {
				// Cancel sends null as the keyword, and enter sends the typed text, both through
				// the same fragment method.
				if (fragmentWorkRequest != null)
					fragmentWorkRequest.queryByKeyword(null);
			}
		});
		// 回车事件
		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
			@Override
			public void onAction(String str) {
				if (fragmentWorkRequest != null)
					fragmentWorkRequest.queryByKeyword(str);
			}
		});
	}

	@Override
	public void onInnerShareComplete(boolean result) {
		if (result) {
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();

			// Sent before finish so that receivers registered for this action can reload replies;
			// it goes out through sendBroadcast, so it is system-wide, not a local broadcast.
			Intent intent = new Intent();
			intent.setAction("MOS_ACTION_REQUEST_REPLY_REFLASH");
			intent.putExtra("isNeedReloadReply", true);
			sendBroadcast(intent);

			finish();
		} else {
			// On failure nothing is broadcast and the screen stays open.
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}
