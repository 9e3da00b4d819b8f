/*
 * Hosts a contact-picking screen whose list and selection live in a SeaSelectChatUserFragment
 * placed in frg_container. Preselected user ids arrive as the ARGUMENTS_USER_IDS extra and are
 * passed on to the fragment. Each edit to the search box is forwarded to the fragment. The
 * header's next button returns the fragment's selected ids and group name to the caller.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaSelectChatUserFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class SeaChatSelectUserActivity extends BaseFragmentActivity {

	private View rootView;
	private UIHeaderBarView mHeader;
	private EditText search_keyword_et;

	private SeaSelectChatUserFragment seaSelectChatUserFragment;
	private FragmentManager fm;
	/**
	 * Raw string from the launching intent, null when the extra is absent, handed to the fragment
	 * unchanged.
	 */
	private String defalutUserids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_sea_select_chatuser,
				null);
		setContentView(rootView);

		defalutUserids = getIntent().getStringExtra("ARGUMENTS_USER_IDS");
		fm = getSupportFragmentManager();

		// intView must run before initEvent, since the text listener uses the fragment field
		// assigned there.
		intView();
		initEvent();
	}

	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("选择联系人");
		search_keyword_et = (EditText) findViewById(R.id.search_keyword_et);

		seaSelectChatUserFragment = (SeaSelectChatUserFragment) fm.findFragmentById(R.id.frg_container);
		// After recreation the fragment manager has already restored the fragment, so returning
		// here avoids stacking a second copy; the restored one keeps its original arguments.
		if (seaSelectChatUserFragment != null) {
			return;
		}
		seaSelectChatUserFragment = new SeaSelectChatUserFragment();
		Bundle b = new Bundle();
		b.putString("ARGUMENTS_USER_IDS", defalutUserids);
		seaSelectChatUserFragment.setArguments(b);

		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, seaSelectChatUserFragment);
		trans.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
				SeaChatSelectUserActivity.this.finish();
			}

			@Override
			public void onButtonNextClick(View view) {
				setSelectResult();
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});

		search_keyword_et.addTextChangedListener(new TextWatcher() {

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
				// Runs after every change, including clearing the box, so an empty string reaches
				// search.
				seaSelectChatUserFragment.search(s.toString());
			}
		});

	}

	private void setSelectResult() {

		Intent i = new Intent();
		// Reuses the incoming key, so the caller reads the result under the same name it sent.
		i.putExtra("ARGUMENTS_USER_IDS",
				seaSelectChatUserFragment.getSelectedUserIds());
		i.putExtra("groupName", seaSelectChatUserFragment.getGroupName());
		setResult(RESULT_OK, i);
		this.finish();
	}

}
