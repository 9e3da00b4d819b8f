/*
 * Hosts a search screen over a MySpaceFragment. The fragment is built for the user id from the
 * launching intent, or for the logged-in XMPP user when that extra is absent, and it is placed in
 * the fragment container. The keyboard's search action and the quick-search button both send the
 * current text through search(), which escapes it with Util.sqliteEscape before calling the
 * fragment's loadArticle. Back-press cancels the fragment's task before the activity finishes.
 */
package com.cms.activity.activity_myspace;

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
import com.cms.activity.fragment.MySpaceFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.replybar.KeyboardUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

public class MySpaceSearchActivity extends BaseFragmentActivity{

	private UIHeaderBarView header;
	private EditText etSearch;
	private MySpaceFragment mySpaceFragment;
	private int userId;
	private ImageView quickSearchBtn; // 快速搜索的按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myspace_search);
		// Falls back to the logged-in XMPP user's id when the intent carries no "userid" extra, so
		// by default the screen searches the current user's own space.
		userId = getIntent().getIntExtra("userid", XmppManager.getInstance().getUserId());
		// initView must run before initEvents, because the listeners attach to header, etSearch
		// and quickSearchBtn, which stay null until initView looks them up.
		initView();
		initEvents();
	}
	
	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.setTitle("搜索");
		etSearch = (EditText) findViewById(R.id.search_keyword_et);
		etSearch.setHint("请输入关键词");
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragment is kept in a field so that search() and onBackPressed act on the same
		// instance that this transaction adds.
		mySpaceFragment = MySpaceFragment.getInstance(userId, true);
		ft.replace(R.id.fragmentReplace, mySpaceFragment);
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
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed by returning true; other actions return
				// false, so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
			        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);	 
			        if (imm.isActive()) {
			            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			        }
			        
			        // An empty box still triggers a search with an empty string, because no length
			        // check is made.
			        String keyword = etSearch.getText().toString();
					search(keyword);
				    return true;  
				}   
				return false;
			}
		});
		
		// 快速搜索
		quickSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(etSearch.getText().toString());
                // 收起键盘
                KeyboardUtil.hideKeyboard(view);
            }
        });
	}
	private void search(String keyword) {
		//处理特殊字符
		keyword = Util.sqliteEscape(keyword);
		mySpaceFragment.loadArticle(keyword);
	}
	@Override
	public void onBackPressed() {
		if(mySpaceFragment!=null)
		{
			mySpaceFragment.cancleTask();
		}
		super.onBackPressed();
		// Runs after super, so this slide animation replaces the default finish transition.
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}
}
