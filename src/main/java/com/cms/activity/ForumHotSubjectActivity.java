/*
 * Shows a searchable list of hot forum subjects. It hosts a ForumHotSubjectFragment and forwards
 * the full search text to that fragment's queryForumSubjects on every edit. The header's next
 * button opens ForumSectionActivity, and the clear icon empties the field.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cms.activity.fragment.ForumHotSubjectFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.ForumSectionImpl;

public class ForumHotSubjectActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private EditText search_keyword_tv;
	private ImageView clear_keyword_iv;
	private FragmentManager fm;
	/**
	 * This is a fresh ForumSectionImpl whose values this class never sets; it is handed to the
	 * fragment as the "sectionImpl" argument.
	 */
	private ForumSectionImpl sectionImpl = new ForumSectionImpl();
	private ForumHotSubjectFragment subjectFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forum_all_subject);
		fm = getSupportFragmentManager();
		// initView must come first, because initEvents uses the header, field and fragment that
		// initView creates.
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		search_keyword_tv = (EditText) findViewById(R.id.search_keyword_tv);
		clear_keyword_iv = (ImageView) findViewById(R.id.clear_keyword_iv);

		// 加载主题列表
		Bundle b = new Bundle();
		b.putSerializable("sectionImpl", sectionImpl);
		subjectFragment = new ForumHotSubjectFragment();
		subjectFragment.setArguments(b);

		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, subjectFragment);
		trans.commit();
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonLastClick(View view) {
			}

			@Override
			public void onButtonNextClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ForumHotSubjectActivity.this,
						ForumSectionActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String disContent = search_keyword_tv.getText().toString();
				// The clear icon is visible only while the field holds text.
				if (disContent.length() > 0) {
					clear_keyword_iv.setVisibility(View.VISIBLE);
				} else {
					clear_keyword_iv.setVisibility(View.GONE);
				}

				// The query runs on every keystroke with the whole field text, including an empty
				// string once the field is cleared.
				subjectFragment.queryForumSubjects(disContent);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		search_keyword_tv.addTextChangedListener(textWatcher);

		clear_keyword_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which already hides the icon and queries
				// with an empty keyword; the next line sets the same visibility again.
				search_keyword_tv.setText(null);
				clear_keyword_iv.setVisibility(View.GONE);
			}
		});
	}
}
