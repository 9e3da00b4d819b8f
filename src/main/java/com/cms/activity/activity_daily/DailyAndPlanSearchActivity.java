/*
 * Searches daily logs and plans for the user id passed in the intent and a keyword the user types,
 * showing results in a DailyPlanSearchResultFragment. The first search adds the fragment with the
 * query in its arguments; later searches give the same fragment the new query and rerun it.
 */
package com.cms.activity.activity_daily;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.fragment.DailyPlanSearchResultFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

/**
 * 日志计划查询
 */
public class DailyAndPlanSearchActivity extends  BaseFragmentActivity {

	private EditText etSearch;
	private ImageView quickSearchBtn; // 快速搜索
	private FragmentManager fmanger;
	private DailyPlanSearchResultFragment resultFrg;
	private int userId;
	/**
	 * Intent extra key for the user id; onCreate falls back to 0 when it is absent.
	 */
	static final String USERID = "userid";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_and_plan_search);
		fmanger = getSupportFragmentManager();
		userId = getIntent().getIntExtra(USERID, 0);
		initView();
		initEvent();
	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.search_keyword_et);
		etSearch.setHint("请输入关键字");
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
	}

	private void initEvent() {
		UIHeaderBarView mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.hideSoftInputWindow(DailyAndPlanSearchActivity.this, etSearch);
				DailyAndPlanSearchActivity.this.finish();
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is handled: the keyboard is hidden if active,
				// the search runs, and true tells the editor the action was consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);

					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					search();
					handled = true;
				}
				return handled;
			}
		});

		quickSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void search() {
		DailyPlanSearchResultFragment.QueryParams params = new DailyPlanSearchResultFragment.QueryParams();
		params.userId = userId;
		params.keyword = etSearch.getText().toString();
		// Finding the fragment by tag lets repeated searches reuse one result fragment instead of
		// adding another.
		resultFrg = (DailyPlanSearchResultFragment) fmanger.findFragmentByTag("resultFrg");
		if (resultFrg == null) {
			Bundle b = new Bundle();
			b.putSerializable("queryParams", params);
			resultFrg = new DailyPlanSearchResultFragment();
			resultFrg.setArguments(b);
			FragmentTransaction ft = fmanger.beginTransaction();
			ft.replace(R.id.search_result_rl, resultFrg, "resultFrg");
			ft.commit();
		} else {
			// The existing fragment gets the new user id and keyword and reruns its query
			// directly.
			resultFrg.setQueryParams(params);
			resultFrg.executeQuery();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hides the keyboard before the default back handling closes the screen.
		Util.hideSoftInputWindow(this, etSearch);
		super.onBackPressed();
	};
	
}
