/*
 * Hosts the new-friend list screen and a search mode that slides in over it. onCreate inflates the
 * layout and calls intView, which puts SeaNewFriendFragment into frg_container and wires the
 * header, search box, cancel button and title popup. showSearchView runs the slide animation, and
 * only when it ends does it reveal searchView, hide the header and attach the search fragment,
 * seeded with the list fragment's current system messages. dimissSearchView runs the reverse
 * slide, then clears the keyword, restores the header and removes the search fragment. The back
 * key calls dimissSearchView while searchView is visible.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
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
import com.cms.activity.sea.fragment.SeaNewFriendFragment;
import com.cms.activity.sea.fragment.SeaNewFriendSearchFragment;
import com.cms.activity.sea.titleMenu.ActionItem;
import com.cms.activity.sea.titleMenu.TitlePopup;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;

public class SeaNewFriendActivity extends BaseFragmentActivity {

	private FragmentManager fm;
	/**
	 * Its getFriendSysmsgInfos result is read each time search opens, so the search fragment
	 * always starts from the list as it is at that moment.
	 */
	private SeaNewFriendFragment newFirendFragment;
	/**
	 * Created once and reused: each showSearchView attaches it to search_result_rl again, and each
	 * dismiss removes it.
	 */
	private SeaNewFriendSearchFragment seaSearchAddFriendFragment;
	private View rootView;
	private String tag = SeaNewFriendActivity.class.getName();
	private SharedPreferencesUtils sharedPrefsUtils;
	private UIHeaderBarView mHeader;
	private ViewGroup searchView;
	/**
	 * One instance serves both directions; show and dismiss each replace its listener before
	 * animating, so only the listener of the latest call fires.
	 */
	private ViewTranslateAnimation searchViewTranslateAnimation;
	private EditText search_keyword;
	private TextView cancelSearchBtn;
	private TitlePopup titleContactsPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_main_new_firends, null);
		setContentView(rootView);
		// 显示内容的fragment容器
		fm = getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		intView();

	}

	/**
	 * Must run after setContentView, because every findViewById here looks in the layout inflated
	 * in onCreate.
	 */
	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		searchView = (ViewGroup) findViewById(R.id.searchView);
		searchViewTranslateAnimation = new ViewTranslateAnimation(this,
				rootView);

		search_keyword = (EditText) findViewById(R.id.search_keyword);
		cancelSearchBtn = (TextView) findViewById(R.id.cancelTv);

		seaSearchAddFriendFragment = new SeaNewFriendSearchFragment();
		newFirendFragment = new SeaNewFriendFragment();
		// 初始化界面内容
		Bundle b = new Bundle();
		newFirendFragment.setArguments(b);

		// replace swaps out whatever fragment is already in frg_container instead of stacking
		// another one on top.
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.frg_container, newFirendFragment);
		trans.commit();

		initContactsPopWindow();

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// 结束界面
				finish();
			}

			@Override
			public void onButtonNextClick(View view) {
				// overridePendingTransition must come right after startActivity to set the slide
				// used for that transition.
				Intent intent = new Intent(SeaNewFriendActivity.this,
						SeaAddNewFriendsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastClick(View view) {

			}

		});

		// Every edit starts a live search with the second argument true, including the empty
		// string when dimissSearchView clears the box.
		search_keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				seaSearchAddFriendFragment.search(s.toString(), true);
			}
		});

		// Callback run by the search fragment; it repeats the search with false, using the trimmed
		// keyword. Input like "  " trims to "" and is skipped.
		seaSearchAddFriendFragment
				.setOnSearchWAccount(new SeaNewFriendSearchFragment.OnSearchWAccount() {

					@Override
					public void onSearchWAccount() {
						String keyWord = search_keyword.getText().toString()
								.trim();
						if (!keyWord.equals("")) {
							seaSearchAddFriendFragment.search(keyWord, false);
						}
					}
				});

		search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The return value tells the framework whether the key was consumed. It is true
				// only for the search action with a non-empty keyword, so other actions keep their
				// default handling.
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the search runs, so results are not covered by
					// it.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					String keyWord = search_keyword.getText().toString().trim();
					if (!keyWord.equals("")) {
						flag = true;
						seaSearchAddFriendFragment.search(keyWord, false);
					}
				}
				return flag;
			}
		});

		cancelSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dimissSearchView();
			}
		});

	}

	/**
	 * 显示搜索界面
	 */
	public void showSearchView() {

		searchViewTranslateAnimation
				.setOnViewAnimationListener(new ViewTranslateAnimation.OnViewAnimationListener() {

					@Override
					public void onAnimationStart() {
					}

					@Override
					public void onAnimationEnd() {
						// Everything below waits for the slide to finish, so the results area and
						// its fragment only appear once the screen has moved.
						searchView.setVisibility(View.VISIBLE);
						setHeaderBarVisiable(View.GONE);
						search_keyword.requestFocus();

						// The argument Bundle is rebuilt on every open so the search sees the
						// current system-message list.
						Bundle b = new Bundle();
						b.putSerializable("newFriendsSysmsgs",
								newFirendFragment.getFriendSysmsgInfos());
						seaSearchAddFriendFragment.setArguments(b);

						FragmentTransaction trans = fm.beginTransaction();
						trans.replace(R.id.search_result_rl,
								seaSearchAddFriendFragment);
						trans.commit();

						// Toggles the soft keyboard after focus has moved to the search box above,
						// which normally opens it for that box.
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});

		// The offset is the header's height measured at call time, so the screen moves up by
		// exactly the space the header hides.
		searchViewTranslateAnimation.animation(0, 0, 0, -getHeaderBarHeight());
	}

	/**
	 * 消失搜索界面
	 */
	private void dimissSearchView() {
		// Hiding the keyboard needs a focused view to supply a window token, so it is skipped when
		// nothing has focus.
		View focusView = this.getCurrentFocus();
		if (focusView != null) {
			Util.hideSoftInputWindow(this, focusView);
		}

		// searchView hides at once, but the header only comes back when the reverse slide ends, so
		// neither bar shows during the slide.
		searchView.setVisibility(View.GONE);
		searchViewTranslateAnimation
				.setOnViewAnimationListener(new ViewTranslateAnimation.OnViewAnimationListener() {

					@Override
					public void onAnimationStart() {
						setHeaderBarVisiable(View.GONE);
					}

					@Override
					public void onAnimationEnd() {
						// Clearing the text fires afterTextChanged, which runs search("", true)
						// before the fragment is removed.
						search_keyword.setText("");
						setHeaderBarVisiable(View.VISIBLE);

						FragmentTransaction trans = fm.beginTransaction();
						// Removing the fragment lets the next showSearchView attach it again with
						// fresh arguments.
						trans.remove(seaSearchAddFriendFragment);
						trans.commit();
					}
				});

		searchViewTranslateAnimation.animation(0, 0, -getHeaderBarHeight(), 0);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes search mode; the next one leaves the screen.
		if (searchView.getVisibility() == View.VISIBLE) {
			dimissSearchView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 返回标题栏高度
	 */
	private int getHeaderBarHeight() {
		return Util.getViewHeight(mHeader);
	}

	/**
	 * 设置标题栏显示或隐藏
	 */

	private void setHeaderBarVisiable(int visibility) {
		mHeader.setVisibility(visibility);
	}

	/***
	 * 初始化标题栏加好友弹框
	 */
	private void initContactsPopWindow() {
		// 实例化标题栏弹窗
		titleContactsPopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleContactsPopup.setItemOnClickListener(onitemContactsClick);
		titleContactsPopup.addAction(new ActionItem(this, "手机联系人"));
		titleContactsPopup.addAction(new ActionItem(this, "其他微令用户"));
	}

	private TitlePopup.OnItemOnClickListener onitemContactsClick = new TitlePopup.OnItemOnClickListener() {

		@Override
		public void onItemClick(ActionItem item, int position) {
			// Position 0 is the first action added and 1 the second; any other position does
			// nothing.
			switch (position) {
			case 0:// 添加手机通讯录用户
				Intent intent = new Intent(SeaNewFriendActivity.this,
						SeaPhoneFriendsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
				break;
			case 1:
				Intent otherintent = new Intent(SeaNewFriendActivity.this,
						SeaCynelinUserSeniorSearchActivity.class);
				startActivity(otherintent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
				break;
			}
		}
	};

}
