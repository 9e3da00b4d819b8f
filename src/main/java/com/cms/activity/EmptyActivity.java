/*
 * Hosts a member-news list fragment under a titled header bar and routes the search bar's events
 * to it. onCreate reads the title and module id from the launching Intent and the current user id
 * from XmppManager. initView then builds the fragment from those values and places it. initEvent
 * wires the back button, the search button and search submission or cancel to the fragment.
 * fmanger and the ids must be set before initView, and initView must run before initEvent, since
 * the listeners read searchView and fragment.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import com.cms.activity.community_versign.MemberNewsSearchActivity;
import com.cms.activity.corporate_club_versign.fragment.CorpMemberNewsSearchFragment;
import com.cms.activity.fragment.MemberNewsFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.xmpp.XmppManager;

public class EmptyActivity extends BaseFragmentActivity {
	public static final String MODULEID = "moduleid";
	String title;
	private ProgressBar loading_progressbar;
	private UIHeaderBarView mHeader;
	private WorkRequestHelpSearchView searchView;
	private int moduleid;
	private int userId;
	private FragmentManager fmanger;

	private MemberNewsFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		fmanger = getSupportFragmentManager();
		Intent i = getIntent();
		title = i.getStringExtra("title");
		// A missing extra yields -1, which is passed unchanged to the fragment.
		moduleid = i.getIntExtra(MODULEID, -1);
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(title);
		userId = XmppManager.getInstance().getUserId();
		initView();
		initEvent();
	}

	private void initView() {
		searchView = (WorkRequestHelpSearchView) this
				.findViewById(R.id.search_bar_sview);
		searchView.setKeywordHint("请输入关键字");
		loading_progressbar = (ProgressBar) findViewById(R.id.activity_loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		// The fragment is kept in a field so the search listeners below can call query on it
		// later.
		fragment = MemberNewsFragment.getInstance(moduleid, userId);

		FragmentTransaction ft = fmanger.beginTransaction();
		// replace discards whatever fragment already sits in list_container, so only this one list
		// is shown.
		ft.replace(R.id.list_container, fragment);
		ft.commit();

	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				EmptyActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {

			@Override
			public void onTextChanged(String keyword) {

			}

			@Override
			public void onButtonClick() {
				// The search button opens a separate search screen rather than filtering this list
				// in place.
				Intent intent = new Intent(EmptyActivity.this,
						MemberNewsSearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);

			}

			@Override
			public void onCancel() {
				// Cancelling re-queries with a null keyword, so the list is reloaded without a
				// keyword filter.
				CorpMemberNewsSearchFragment.Conditions conditions = new CorpMemberNewsSearchFragment.Conditions();
				conditions.keyword = null;

				if (fragment != null) {
					fragment.query(conditions);
				}
			}
		});

		searchView
				.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {

					@Override
					public void onAction(String keyword) {

						// The submitted keyword is wrapped in the same Conditions type the cancel
						// path uses, then sent to the fragment's query.
						CorpMemberNewsSearchFragment.Conditions conditions = new CorpMemberNewsSearchFragment.Conditions();
						conditions.keyword = keyword;

						if (fragment != null) {
							fragment.query(conditions);
						}
					}

				});
	}
}
