/*
 * Shows a user's personal space: a MySpaceFragment listing that user's articles, plus a search
 * overlay. The overlay slides the whole layout up by the header's height and hosts a second
 * MySpaceFragment in search mode. The user id comes from the intent, defaulting to the logged-in
 * XMPP user, and decides whether the publish button is shown. showSearchView must run before the
 * search or dismiss paths, since it looks up the overlay, measures offY and creates the result
 * fragment they use. Back first closes the overlay if it is visible; otherwise it cancels the main
 * fragment's task and leaves with a slide transition.
 */
package com.cms.activity.activity_myspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.fragment.MySpaceFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

public class MySpaceActivity extends BaseFragmentActivity {
	/**
	 * Intent extra key for the user whose space is shown; it is also passed on to
	 * MySpaceSearchActivity.
	 */
	public static final String USERID = "userid";
	private static final int ANIM_DURATION = 300;
	
	private UIHeaderBarView header;
	private MySpaceFragment mySpaceFragment;
	private MySpaceFragment mySpaceSearchResultFragment;
	
	private TextView searchTv;
	private ImageView quickSearchBtn;
	private EditText search_keyword;
	private LinearLayout searchView;
	/**
	 * Header height in pixels, measured on the first showSearchView and reused as the slide
	 * distance in both directions.
	 */
	private int offY;
	private String title;
	private int userId;
	private String username;
	private View rootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_myspace, null);
		setContentView(rootView);
		// Without the extra, the page shows the current user's own space, which also turns on the
		// publish button in initEvents.
		userId = getIntent().getIntExtra(USERID, XmppManager.getInstance().getUserId());
		username = getIntent().getStringExtra("username");
		title = getIntent().getStringExtra("title");
		initView();
		initEvents();
	}

	@Override
	protected void onRestart() {
		// Reloads the article list each time the activity comes back from being stopped, such as
		// after returning from the publish screen started here.
		mySpaceFragment.loadArticle();
		super.onRestart();
	}

	private void initView() {
		header = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		if(!Util.isNullOrEmpty(username)){
			header.setTitle(username+"的个人空间");
		}
		// A title extra wins over the username-based title because it is set second.
		if(!Util.isNullOrEmpty(title)){
			header.setTitle(title);
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		mySpaceFragment = MySpaceFragment.getInstance(userId);
		fragmentTransaction.replace(R.id.fragmentReplace, mySpaceFragment);
		fragmentTransaction.commit();
		
		searchTv = (TextView) findViewById(R.id.searchTv);
		searchTv.setHint("请输入关键字");
		searchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchView();
			}
		});
		
		search_keyword = (EditText)findViewById(R.id.search_keyword);
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
	}

	private void showSearchView(){
		// The lookup and measurement happen once; later calls reuse searchView and offY.
		if(searchView == null){
			searchView = (LinearLayout) findViewById(R.id.searchView);
			searchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});// swallow clicks on the search overlay
			offY = Util.getViewHeight(header);
		}
		
		// The result fragment is created once and kept, so later searches reuse it even after
		// dimissSearchView has removed it from the layout.
		if(mySpaceSearchResultFragment == null){
			mySpaceSearchResultFragment = MySpaceFragment.getInstance(userId, true);
		}
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.search_result_rl, mySpaceSearchResultFragment);
		fragmentTransaction.commit();
		
		// Slides the root view from its place up by offY pixels, the header height, over
		// ANIM_DURATION milliseconds.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -offY);
		animation.setDuration(ANIM_DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The overlay is made visible and the keyboard toggled only after the slide ends,
				// so the input field appears in its final position.
				searchView.setVisibility(View.VISIBLE);
				search_keyword.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		rootView.startAnimation(animation);
	}

	private void dimissSearchView() {
		// Assumes showSearchView already ran, since this path uses searchView, offY and the result
		// fragment set up there.
		View currentFocusView = getCurrentFocus();
		if(currentFocusView != null){
			Util.hideSoftInputWindow(MySpaceActivity.this, currentFocusView);
		}
		// The overlay is hidden before the slide back, the reverse of the order in showSearchView.
		searchView.setVisibility(View.GONE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, -offY, 0);
		animation.setDuration(ANIM_DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the keyword and removing the result fragment wait for the animation, so
				// the results stay in place while the layout slides down.
				search_keyword.setText("");
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().remove(mySpaceSearchResultFragment).commit();
			}
		});
		rootView.startAnimation(animation);
	}
	
	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		header.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySpaceActivity.this, MySpaceSearchActivity.class);
				intent.putExtra(USERID, userId);
				startActivity(intent);
			}
		});
		
		header.setOnTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title asks the main list to select position 0.
				mySpaceFragment.setSelection(0);
			}
		}, false);
		
		quickSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = search_keyword.getText().toString().trim();
				// Blank or whitespace-only input from the button is ignored.
				if(!keyword.equals("")){
					search(keyword);
				}
			}
		});
		
		search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles the keyboard's search key: hides the keyboard if it is up, then
				// searches. Returning true consumes the action; any other action falls through to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					String keyword = search_keyword.getText().toString().trim();
					search(keyword);
					return true;
				}
				return false;
			}
		});
		
		findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimissSearchView();
			}
		});
		
		// The publish button shows only on the logged-in user's own space; other users' spaces
		// hide it.
		if(userId == XmppManager.getInstance().getUserId()){
			header.setButtonLastVisible(true);
			header.setOnButtonLastClicklistener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MySpaceActivity.this, MySpacePublishArticleActivity.class));
				}
			});
		}else{
			header.getButtonLast().setVisibility(View.GONE);
		}
	}
	
	private void search(String keyword){
		// The keyword is escaped for SQLite before it reaches the search fragment. This needs
		// mySpaceSearchResultFragment, which only showSearchView creates.
		keyword = Util.sqliteEscape(keyword);
		mySpaceSearchResultFragment.loadArticle(keyword);
	}
	
	/**
	 * Returns true and closes the overlay only when the overlay exists and is visible; false means
	 * nothing was dismissed.
	 */
	public boolean dismissSearch(){
		if(searchView == null || searchView.getVisibility() != View.VISIBLE){
			return false;
		}
		dimissSearchView();
		return true;
	}
	
	@Override
	public void onBackPressed() {
		boolean isSearchShowing = dismissSearch();
		// An open overlay consumes the back press: its search task is cancelled and the activity
		// stays open.
		if(isSearchShowing){
			if(mySpaceSearchResultFragment != null){
				mySpaceSearchResultFragment.cancleTask();
			}
			return;
		}
		if(mySpaceFragment != null){
			mySpaceFragment.cancleTask();
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}
}
