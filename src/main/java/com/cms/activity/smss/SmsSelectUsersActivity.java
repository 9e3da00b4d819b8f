/*
 * Hosts SmsSelectUsersFragment and passes it the candidate and preselected lists from the
 * launching Intent as fragment arguments under the same keys. The header's next button returns the
 * fragment's selection map as RESULT_OK under AT_SELECTED_USER_RESULT. The prev button and Back
 * return RESULT_CANCELED.
 */
package com.cms.activity.smss;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 短信选择联系人界面
 * 
 */
public class SmsSelectUsersActivity extends BaseFragmentActivity {

	/**
	 * Key for the candidate list, used both as an Intent extra and as a fragment argument.
	 */
	public static final String AT_PARAM_USERS = "AT_PARAM_USERS";
	public static final String AT_SELECTED_USER_RESULT = "AT_SELECTED_USER_RESULT";
	private FragmentManager fm;
	private UIHeaderBarView mHeader;
	private ImageView quickSearchBtn;
	private SmsSelectUsersFragment atFragment;
	private ArrayList<PersonInfo> atUsers;
	private ArrayList<PersonInfo> selectedUsers;
	private TextView keywordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_selectusers);
		fm = getSupportFragmentManager();

		// get parameters
		Intent i = this.getIntent();
		// Absent extras give null, which the fragment treats as having no candidates; the
		// preselection uses the literal key "selectedUsers".
		atUsers = (ArrayList<PersonInfo>) i.getSerializableExtra(AT_PARAM_USERS);
		selectedUsers = (ArrayList<PersonInfo>) i.getSerializableExtra("selectedUsers");

		initView();
		initEvents();
	}

	private void initView() {

		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);

		Bundle b = new Bundle();
		b.putSerializable(AT_PARAM_USERS, atUsers);
		b.putSerializable("selectedUsers", selectedUsers);

		// After recreation the existing fragment is reused and keeps its saved arguments; only a
		// newly created fragment gets this Bundle.
		atFragment = (SmsSelectUsersFragment) fm.findFragmentById(R.id.at_fl);
		if (atFragment == null) {
			FragmentTransaction trans = fm.beginTransaction();
			atFragment = new SmsSelectUsersFragment();
			atFragment.setArguments(b);
			trans.add(R.id.at_fl, atFragment);
			trans.commit();
		}

	}

	private void initEvents() {
		// 返回
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				SmsSelectUsersActivity.this.setResult(RESULT_CANCELED);
				SmsSelectUsersActivity.this.finish();
				// Plays the slide-out animation after finishing.
				SmsSelectUsersActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_bottom);
			}

			@Override
			public void onButtonNextClick(View view) {

				// The cast holds because the adapter's map is a HashMap, which is Serializable and
				// can go in the extra.
				HashMap<Integer, PersonInfo> users = (HashMap<Integer, PersonInfo>) atFragment.getSelectedUsers();

				Intent i = new Intent();
				i.putExtra(AT_SELECTED_USER_RESULT, users);
				SmsSelectUsersActivity.this.setResult(RESULT_OK, i);

				SmsSelectUsersActivity.this.finish();
				SmsSelectUsersActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_bottom);
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Unlike the prev button, no exit animation is set here.
		setResult(RESULT_CANCELED);
		this.finish();
	}

	/**
	 * Sends the whole field text to the fragment's search after each edit; the other two callbacks
	 * do nothing.
	 */
	private class OnTextChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (atFragment != null) {
				atFragment.search(keywordView.getText().toString());
			}
		}
	}

}
