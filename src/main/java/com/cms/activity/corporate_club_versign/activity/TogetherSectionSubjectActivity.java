/*
 * Shows the subject list of one forum section passed in the intent and filters it as the user
 * types in the search box. The list itself is a hosted TogetherSubjectFragment. The header back
 * button closes the screen. The add button is hidden at start; it opens TogetherAddSubjectActivity
 * for the same section, and setHeaderAddButtonVisiable lets other code show it again.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.TogetherSubjectFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.TogetherSectionImpl;

/**
 * 论坛主题列表
 */
public class TogetherSectionSubjectActivity extends BaseFragmentActivity {

	/** 头部控件 */
	private UIHeaderBarView mHeader;
	/** fragmentManager */
	private FragmentManager fm;
	/** 搜索关键字输入框 */
	private EditText search_keyword_tv;
	/** 论坛类 */
	private TogetherSectionImpl sectionImpl;
	/** 主题fragment */
	private TogetherSubjectFragment subjectFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_subject);
		fm = this.getSupportFragmentManager();
		// The section must be present because initView reads its forum name right away.
		sectionImpl = (TogetherSectionImpl) this.getIntent().getSerializableExtra("sectionImpl");
		initView();
		initEvents();
	}

	/** 初始化控件 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(sectionImpl.getForumName());
		mHeader.setButtonLastVisible(false);
		search_keyword_tv = (EditText) findViewById(R.id.search_keyword_et);
		search_keyword_tv.setHint("请输入要查找的关键字");
		// The quick search button is hidden, since filtering runs from the text watcher as the
		// user types.
		this.findViewById(R.id.quickSearchBtn).setVisibility(View.GONE);

		// Reuses a fragment the manager already holds, such as after the activity is recreated, so
		// a second copy is not added to the container.
		subjectFragment = (TogetherSubjectFragment) fm.findFragmentById(R.id.subject_ll);
		if (subjectFragment == null) {
			Bundle b = new Bundle();
			b.putSerializable("sectionImpl", sectionImpl);
			subjectFragment = new TogetherSubjectFragment();
			subjectFragment.setArguments(b);
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.subject_ll, subjectFragment);
			trans.commit();
		}
	}

	/** 初始化事件 */
	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
				Intent intent = new Intent();
				intent.setClass(TogetherSectionSubjectActivity.this, TogetherAddSubjectActivity.class);
				intent.putExtra("sectionImpl", sectionImpl);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String disContent = search_keyword_tv.getText().toString();
				disContent.length();
				subjectFragment.queryForumSubjects(disContent);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		search_keyword_tv.addTextChangedListener(textWatcher);
	}

	/**
	 * Counterpart to the hide in initView.
	 */
	public void setHeaderAddButtonVisiable(boolean visiable) {
		mHeader.setButtonLastVisible(visiable);
	}

}
