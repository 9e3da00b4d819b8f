/*
 * Screen for adding friends. It hosts the add-friends fragment plus a search mode that animates
 * the layout by the header height, hides the header and swaps the search-result fragment into its
 * own container. Every text change runs a search with second argument true. The keyboard search
 * action and the fragment's onSearchWAccount callback run it with false, using the trimmed
 * keyword, and only when that keyword is non-empty. Cancel and back both leave search mode by
 * reversing the animation, clearing the keyword and removing the search fragment.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.common.ViewTranslateAnimation;
import com.cms.activity.sea.fragment.SeaAddFriendsFragment;
import com.cms.activity.sea.fragment.SeaNewFriendSearchFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

/**
 * 添加好友
 * 
 */
public class SeaAddFriendActivity extends BaseFragmentActivity {

	/**
	 * Kept so the same inflated view can be handed to ViewTranslateAnimation.
	 */
	private View rootView;
	private UIHeaderBarView mHeader;
	private SeaAddFriendsFragment seaAddFriendsFragment;
	/**
	 * Created once and reused across search sessions: it is replaced into the result container on
	 * open and removed on close.
	 */
	private SeaNewFriendSearchFragment seaSearchAddFriendFragment;
	private FragmentManager fm;
	private EditText search_keyword;
	private TextView cancelSearchBtn;
	private ViewGroup searchView;
	private ViewTranslateAnimation searchViewTranslateAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_add_firends, null);
		setContentView(rootView);
		fm = getSupportFragmentManager();
		intView();
	}

	/**
	 * 初始化控件
	 */
	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		searchView = (ViewGroup) findViewById(R.id.searchView);
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		cancelSearchBtn = (TextView) findViewById(R.id.cancelTv);
		searchViewTranslateAnimation = new ViewTranslateAnimation(this,
				rootView);
		seaSearchAddFriendFragment = new SeaNewFriendSearchFragment();
		seaAddFriendsFragment = new SeaAddFriendsFragment();
		// An empty Bundle still makes getArguments() non-null inside the fragment.
		Bundle b = new Bundle();
		seaAddFriendsFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, seaAddFriendsFragment);
		trans.commit();

		// Only the back button acts; the other two header buttons are ignored.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
		cancelSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimissSearchView();
			}
		});
		search_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the empty string set when search mode closes.
				seaSearchAddFriendFragment.search(s.toString(), true);
			}
		});

		// Reuses the keyword currently typed, trimmed; blank input is ignored.
		seaSearchAddFriendFragment
				.setOnSearchWAccount(new SeaNewFriendSearchFragment.OnSearchWAccount() {
					@Override
					public void onSearchWAccount() {
						String keyword = search_keyword.getText().toString()
								.trim();
						if (!keyword.equals("")) {
							seaSearchAddFriendFragment.search(keyword, false);
						}
					}
				});

		search_keyword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true only for a non-empty search consumes the action.
						// Otherwise false lets the editor handle it as usual.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}
							String keyword = search_keyword.getText().toString()
									.trim();
							if (!keyword.equals("")) {
								seaSearchAddFriendFragment.search(keyword,
										false);
								return true;
							}
						}
						return false;
					}
				});
	}

	public void showSearchView() {
		searchViewTranslateAnimation
				.setOnViewAnimationListener(new ViewTranslateAnimation.OnViewAnimationListener() {
					@Override
					public void onAnimationStart() {
					}

					@Override
					public void onAnimationEnd() {
						// The search UI appears only once the slide finishes. The search fragment
						// is attached then, and the keyboard is toggled for the focused field.
						searchView.setVisibility(View.VISIBLE);
						setHeaderBarVisiable(View.GONE);
						search_keyword.requestFocus();
						FragmentTransaction trans = fm.beginTransaction();
						trans.replace(R.id.search_result_rl,
								seaSearchAddFriendFragment);
						trans.commit();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
		// Animates from 0 to minus the header height, measured while the header is still visible.
		searchViewTranslateAnimation.animation(0, 0, 0, -getHeaderBarHeight());
	}

	private void dimissSearchView() {
		// The keyboard is hidden first, and the search bar disappears at once rather than after
		// the animation.
		View focusView = getCurrentFocus();
		if (focusView != null) {
			Util.hideSoftInputWindow(SeaAddFriendActivity.this, focusView);
		}
		searchView.setVisibility(View.GONE);
		searchViewTranslateAnimation
				.setOnViewAnimationListener(new ViewTranslateAnimation.OnViewAnimationListener() {
					@Override
					public void onAnimationStart() {
						setHeaderBarVisiable(View.GONE);
					}

					@Override
					public void onAnimationEnd() {
						// Clearing the text fires afterTextChanged, so the search fragment
						// receives an empty query before it is removed in this same callback.
						search_keyword.setText("");
						setHeaderBarVisiable(View.VISIBLE);
						FragmentTransaction trans = fm.beginTransaction();
						trans.remove(seaSearchAddFriendFragment);
						trans.commit();
					}
				});
		// Reverse pair: from minus the header height back to 0.
		searchViewTranslateAnimation.animation(0, 0, -getHeaderBarHeight(), 0);
	}

	@Override
	public void onBackPressed() {
		// Back leaves search mode first; a press made while search is hidden closes the screen.
		if (searchView.getVisibility() == View.VISIBLE) {
			dimissSearchView();
		} else {
			super.onBackPressed();
		}
	}

	private int getHeaderBarHeight() {
		return Util.getViewHeight(mHeader);
	}

	private void setHeaderBarVisiable(int visibility) {
		mHeader.setVisibility(visibility);
	}
}
