/*
 * Lists the subjects of one forum section, passed in as the "sectionImpl" extra. The header title
 * shows the section name. The section is given to ForumSubjectFragment as its arguments. Each
 * change in the keyword field queries the fragment's subjects. The header's last button opens
 * ForumAddSubjectActivity for the same section.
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

import com.cms.activity.fragment.ForumSubjectFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.ForumSectionImpl;

import java.io.Serializable;

/**
 * 版块主题列表
 */
public class ForumSectionSubjectActivity extends BaseFragmentActivity {

	public static enum ForumModuleTypes implements Serializable {
		Forum, FancyIdeas, Need
	}

	private UIHeaderBarView mHeader;
	private EditText search_keyword_tv;

	private ForumSubjectFragment subjectFragment;
	private FragmentManager fm;
	private ForumSectionImpl sectionImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_subject);
		fm = getSupportFragmentManager();
		// The "sectionImpl" extra is required: initView reads its name right away and would throw
		// if it were absent.
		sectionImpl = (ForumSectionImpl) getIntent().getSerializableExtra(
				"sectionImpl");

		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(sectionImpl.getForumName());
		search_keyword_tv = (EditText) findViewById(R.id.search_keyword_et);
		search_keyword_tv.setHint("请输入要查找的主题关键字");
		// The quick-search button is hidden; searching happens only through typing in the keyword
		// field.
		findViewById(R.id.quickSearchBtn).setVisibility(View.GONE);
		Bundle b = new Bundle();
		b.putSerializable("sectionImpl", sectionImpl);
		// A fragment restored after recreation is reused. Only a newly created one gets the
		// section as arguments and is added.
		subjectFragment = (ForumSubjectFragment) fm.findFragmentById(R.id.subject_ll);
		if (subjectFragment == null) {
			subjectFragment = new ForumSubjectFragment();
			subjectFragment.setArguments(b);

			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.subject_ll, subjectFragment);
			trans.commit();
		}

	}

	private void initEvents() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				ForumSectionSubjectActivity.this.finish();
				ForumSectionSubjectActivity.this.overridePendingTransition(
						R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
				Intent intent = new Intent();

				intent.setClass(ForumSectionSubjectActivity.this,
						ForumAddSubjectActivity.class);
				// The same section is passed on so the new subject is created in it.
				intent.putExtra("sectionImpl", sectionImpl);
				startActivity(intent);
				ForumSectionSubjectActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String disContent = search_keyword_tv.getText().toString();
				if (disContent.length() > 0) {
				} else {
				}

				// The subjects are queried on every change, including with an empty string when
				// the field is cleared.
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
		this.search_keyword_tv.addTextChangedListener(textWatcher);
	}

}
