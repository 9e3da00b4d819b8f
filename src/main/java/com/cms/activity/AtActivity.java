/*
 * Lets the user pick a person to mention and returns the choice to the caller as the
 * AT_SELECTED_USER_RESULT extra with RESULT_OK. onCreate reads the user list, module and reply
 * model from the launching Intent and passes them as arguments to one of two list fragments,
 * chosen by module. The search field forwards each edit to that fragment, and a pick comes back
 * through onSelected. Back and the header's previous button return RESULT_CANCELED, and every exit
 * closes with the same slide-down animation.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.fragment.AtFragment;
import com.cms.activity.fragment.AtFragment2;
import com.cms.adapter.AtUsers;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;

import java.io.Serializable;
import java.util.ArrayList;

public class AtActivity extends BaseFragmentActivity implements AtFragment.OnSelectedListener{
	
	public static final String AT_PARAM_USERS = "AT_PARAM_USERS";
	public static final String AT_SELECTED_USER_RESULT = "AT_SELECTED_USER_RESULT";
	private UIHeaderBarView mHeader; 
	private FragmentManager fm;
	private AtFragment atFragment;
	private AtFragment2 atFragment2;
	
	private TextView keywordView;
	private ImageView quickSearchBtn;
	private ArrayList<AtUser> atUsers;
	private AtUsers.Modules allowAtModule;

	/**
	 * Only forwarded to the fragment's arguments; this activity does not read it otherwise.
	 */
	private UIReplyBarView.ReplyParamModel replyParamModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_at);
		fm = getSupportFragmentManager();
		final Intent intent = getIntent();
		atUsers = (ArrayList<AtUser>) intent.getSerializableExtra(AT_PARAM_USERS);
		allowAtModule = (AtUsers.Modules) intent.getSerializableExtra("allowAtModule");
		replyParamModel = (UIReplyBarView.ReplyParamModel) intent.getSerializableExtra("replyParamModel");
		initView();
		initEvents();
	}
	private void initView() {
		mHeader = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		
		Bundle args = new Bundle();
		args.putSerializable(AT_PARAM_USERS, atUsers);
		args.putSerializable("allowAtModule", allowAtModule);
		args.putSerializable("replyParamModel", replyParamModel);
		
		FragmentTransaction trans = fm.beginTransaction();
		// The sea-group-chat module uses AtFragment2; any other or absent module uses AtFragment.
		// A fragment already in the container, as after recreation, is reused instead of being
		// added again, and its field is still set so search keeps reaching it.
		if(allowAtModule != null && allowAtModule == AtUsers.Modules.SEAGROUPCHAT){
			atFragment2 = (AtFragment2) fm.findFragmentById(R.id.at_fl);
			if(atFragment2 == null){
				atFragment2 = new AtFragment2();
				atFragment2.setArguments(args);
				trans.add(R.id.at_fl, atFragment2);
			}
		}else{
			atFragment = (AtFragment) fm.findFragmentById(R.id.at_fl);
			if(atFragment == null){
				atFragment = new AtFragment();
				atFragment.setArguments(args);
				trans.add(R.id.at_fl, atFragment);
			}
		}
		// Committed even when nothing was added, in which case the transaction is empty.
		trans.commit();
		
		keywordView = (TextView)findViewById(R.id.search_keyword_et);
		keywordView.setHint("搜索：姓名");
		keywordView.addTextChangedListener(new OnTextChangedListener());
		
		quickSearchBtn = (ImageView)findViewById(R.id.quickSearchBtn);
		// Hidden; filtering runs on every edit instead.
		quickSearchBtn.setVisibility(View.GONE);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener(){
			@Override
			public void onButtonPrevClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.none,R.anim.out_of_bottom);
			}

			@Override
			public void onButtonNextClick(View view) { 
				// Builds a user from the header's next-button text alone, so userId stays 0 and
				// the other fields stay unset, then returns it the same way as a list pick.
				AtUser atUser = new AtUser();
				atUser.userName = mHeader.getNextText().toString();
				onSelected(atUser);
			}

			@Override
			public void onButtonLastClick(View view) {}});
	}
	
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish(); 
		overridePendingTransition(R.anim.none,R.anim.out_of_bottom);
	}
	
	/**
	 * Called by the fragment or by the next button; hands the user back to the caller and closes.
	 */
	@Override
	public void onSelected(AtUser atUser) {
		Intent intent = new Intent();
		intent.putExtra(AT_SELECTED_USER_RESULT,atUser);
		setResult(Activity.RESULT_OK,intent);
		finish();
		overridePendingTransition(R.anim.none,R.anim.out_of_bottom);
	}
	public static class AtUser implements Serializable{
		private static final long serialVersionUID = 1L;
		public String userName;
		public int userId;
		public String pinyin;
		public boolean isCurrent;
		public String role;
		public int roleId;
		public int sex;
		public int rowid;
		public String avator;
		public AtUsers.Modules module;
		
		/**
		 * Two users are equal when their userId values match, whatever their other fields hold.
		 */
		@Override
		public boolean equals(Object obj) {
			AtUser user = (AtUser)obj;
			return user.userId == this.userId;
		}
	}
	private class OnTextChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Only one fragment field is ever set, depending on the module, so each edit reaches
			// exactly one list.
			if(atFragment != null)atFragment.search(keywordView.getText().toString());
			if(atFragment2 != null)atFragment2.search(keywordView.getText().toString());
		}}
}
