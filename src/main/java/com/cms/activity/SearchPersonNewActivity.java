/*
 * Searches people one page at a time through SearchPersonTask, which takes an upper-cased keyword,
 * a minimum row-id cursor and a listener that receives the page. Pages go into a PersonAdapter
 * shown in a pull-to-refresh list. A pull-down or a new keyword restarts from cursor 0 and
 * replaces the rows. A pull-up passes the largest rowid loaded so far and appends the new page.
 * The refresh listeners, search() and the result callback share the isLoading and pullType flags.
 * pullType must be set before loadPersons(), because getMinuserId() reads it.
 */
package com.cms.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.tasks.SearchPersonTask;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchPersonNewActivity extends BaseFragmentActivity {
	private PersonAdapter mPersonSearchAdapter;
	private TextView keywordView;
	/**
	 * Null until the first search, so the load started at creation passes a null keyword.
	 */
	private String keyword;
	SearchPersonTask mSearchTask;
	private ImageView quickSearchBtn;
	MainType mainType;
	PullToRefreshListView listview;
	/**
	 * Set by loadPersons() and cleared by its callback. Only the pull listeners check it, while
	 * search() starts a load regardless.
	 */
	private boolean isLoading;
	/**
	 * "down" means replace the rows and "up" means append. It is read both when the cursor is
	 * computed and when the results arrive.
	 */
	private String pullType = "down";
	ProgressBar loading_progressbar;
	TextView not_result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_person_new);
		mainType=MainType.getObj();
		UIHeaderBarView header=(UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		if(mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()){
			header.setTitle("查找会员");
		}
		header.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				View _v=getCurrentFocus();
		    	if(_v!=null){
		    		InputMethodManager im =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);  
	    		}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			@Override
			public void onButtonNextClick(View view) {
			}
			@Override
			public void onButtonLastClick(View view) {
			}
		});
		mPersonSearchAdapter = new PersonAdapter(this, 64);
		mPersonSearchAdapter.setFadeIn(false);
		keywordView=(TextView) findViewById(R.id.search_keyword_et);
		keywordView.setHint("搜索：姓名 拼音简写");
		keywordView.addTextChangedListener(new OnTextChangedListener());
		keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is handled. Returning false for any other action leaves
				// it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm =(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()){
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
					}
					search();
					handled = true;
				}
				return handled;
			}
		});
		quickSearchBtn=(ImageView) findViewById(R.id.quickSearchBtn);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.VISIBLE);
		not_result=(TextView) findViewById(R.id.not_result);
		not_result.setVisibility(View.GONE);
		// set person list
		listview = (PullToRefreshListView) findViewById(R.id.listview_search_result);
		listview.setAdapter(mPersonSearchAdapter);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted down by one to index the adapter. If no person is
				// found, the jump still goes ahead, just without a role name.
				PersonInfo info = mPersonSearchAdapter.getItem(position - 1);
				JumPersonalDetail personalDetail = new JumPersonalDetail(SearchPersonNewActivity.this);
				if (info != null) {
					personalDetail.setRoleName(info.getRoleName());
				}
				// The item id is passed as the user id, narrowed from long to int.
				personalDetail.jump((int) id);
			}
	    });
		
		quickSearchBtn.setVisibility(View.GONE);
		
		PullToRefreshBase.OnRefreshListener2 personRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				// The last-updated label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(SearchPersonNewActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull while a load is running is ignored.
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					loadPersons();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					pullType = "up";
					loadPersons();
				}
			}
		};
		listview.setOnRefreshListener(personRefreshListener);
		
		
		loadPersons();
		
	}
	
	private void search(){
		if (mSearchTask != null){
			mSearchTask.cancel(true);
		}
		keyword = keywordView.getText().toString().toUpperCase(Locale.getDefault());
		// A new keyword always restarts from cursor 0. The adapter is cleared at once so that
		// matches for the old keyword disappear while loading.
		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);
		not_result.setVisibility(View.GONE);
		mPersonSearchAdapter.clear();
		mPersonSearchAdapter.notifyDataSetChanged();
		loadPersons();
	}
	private class OnTextChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			search();
		}
	};
	
	private void loadPersons(){
		// Setting the flag here also makes the first load and keyword searches block pulls.
		isLoading = true;
		// The cursor is computed now from the current pullType and rows, before the task is
		// created.
		mSearchTask = new SearchPersonTask(keyword, getMinuserId(), new SearchPersonTask.OnSearchPersonFinishListener() {
			@Override
			public void onSearchPersonResult(ArrayList<PersonInfo> result) {
				isLoading = false;
				loading_progressbar.setVisibility(View.GONE);
				listview.onRefreshComplete();
				// With a non-empty page, "down" replaces the rows and "up" appends them, so a
				// pull-up after 20 rows adds the next page after those 20.
				if (result != null && result.size() > 0) {
					if (pullType.equals("down")) {
						mPersonSearchAdapter.clear();
					}
					mPersonSearchAdapter.addAll(result);
					mPersonSearchAdapter.notifyDataSetChanged();
				} else {
					// An empty page shows the no-result text only if the adapter holds no rows.
					if (mPersonSearchAdapter.getCount() <= 0) {
						not_result.setVisibility(View.VISIBLE);
					} else {
						not_result.setVisibility(View.GONE);
					}
				}
				// An empty page while rows are already shown, for example a pull-up at the end of
				// the results, shows a "no more" toast instead.
				if (mPersonSearchAdapter.getCount() > 0 && (result == null || result.size() == 0)) {
					Toast.makeText(SearchPersonNewActivity.this, "已无更多", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The tasks run on the shared thread pool.
		mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The task is only cancelled when the activity is finishing, so a plain pause, such as
		// opening a detail screen, leaves it running.
		if (isFinishing()) {
			if (mSearchTask != null) {
				mSearchTask.cancel(true);
			}
		}
	}
	/**
	 * Returns 0 for "down". For "up" it returns the largest rowid in the adapter: rowids 5, 12 and
	 * 9 give 12, and an empty list gives 0.
	 */
	private int getMinuserId() {
		int minuserid = 0;
		if (pullType.equals("down")) {
			minuserid = 0;
		} else {
			List<PersonInfo> users = mPersonSearchAdapter.getList();
			for (PersonInfo p : users) {
				minuserid = Math.max(minuserid, p.rowid);
			}
		}
		return minuserid;
	}
}
