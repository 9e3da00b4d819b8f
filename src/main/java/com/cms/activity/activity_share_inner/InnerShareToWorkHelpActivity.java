/*
 * Lets the user pick a work-help item as the place to share an InnerShareInfo that the launching
 * intent supplies. A SeekHelpFragment made for inner sharing goes into the list container, with
 * the current user id and MODULE_ID as arguments. The header's share button calls the fragment's
 * share(). The search bar's text-change, cancel and enter events call its queryByKeyword.
 * InnerShareTask reports the outcome to onInnerShareComplete, which shows a toast and closes on
 * success.
 */
package com.cms.activity.activity_share_inner;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.SeekHelpFragment;
import com.cms.activity.utils.innershare.InnerShareTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.InnerShareInfo;

/**
 * 工作求助
 * 
 */
public class InnerShareToWorkHelpActivity extends BaseFragmentActivity implements InnerShareTask.OnInnerShareCompleteListener {

	/**
	 * Passed to the fragment as its "moduleid" argument.
	 */
	public final static int MODULE_ID = 15;
	/**
	 * Intent extra key that onCreate reads to get the InnerShareInfo being shared.
	 */
	public static final String SHARE_FROM_WORKTASK = "inner_share_from_help";

	private UIHeaderBarView header;
	private WorkRequestHelpSearchView searchView;
	private SeekHelpFragment seekHelpFrg;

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
				seekHelpFrg.share();
			}
		});
		header.setTitle("分享到工作求助");

		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);

		fm = this.getSupportFragmentManager();
		// The argument bundle is attached before the transaction that adds the fragment, because
		// arguments cannot be set once the fragment is active.
		Bundle b = new Bundle();
		b.putInt("userId", XmppManager.getInstance().getUserId());
		b.putInt("moduleid", MODULE_ID);
		seekHelpFrg = SeekHelpFragment.getInnerShareSeekFragment(innerShareInfo);
		seekHelpFrg.setArguments(b);
		// Commit is asynchronous, so the fragment's views may not exist when initView returns; the
		// header and search handlers reach it only on later user events.
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.list_container, seekHelpFrg);
		trans.commit();
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {

			@Override
			public void onTextChanged(String str) {
				if (Util.isNullOrEmpty(str))
					seekHelpFrg.queryByKeyword(str);
			}

			@Override
			public void onButtonClick() {

			}

			@Override
			public void onCancel() {
				// Cancel sends null as the keyword, and the enter key below sends the typed text;
				// both go through the same queryByKeyword.
				if (seekHelpFrg != null)
					seekHelpFrg.queryByKeyword(null);
			}
		});

		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
			@Override
			public void onAction(String str) {
				if (seekHelpFrg != null)
					seekHelpFrg.queryByKeyword(str);
			}
		});
	}

	@Override
	public void onInnerShareComplete(boolean result) {
		// A failed share only shows a toast and keeps the screen open so the user can try again.
		if (result) {
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}
