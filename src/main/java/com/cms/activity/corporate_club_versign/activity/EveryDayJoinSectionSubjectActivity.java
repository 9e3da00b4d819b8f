/*
 * Shows the subjects of one every-day-join section, read from the sectionImpl intent extra, with a
 * keyword box that filters them as the user types. The header shows the section's forum name. The
 * fragment is created only if none is already in subject_ll, so a recreated activity reuses the
 * restored one. Each text change passes the whole box text to the fragment's queryForumSubjects.
 * The header's last button is hidden at start; when tapped it opens the add-subject screen with
 * request code 100, and a successful result hides it again.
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
import com.cms.activity.corporate_club_versign.fragment.EveryDayJoinSubjectFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.EveryDayJoinSectionImpl;

public class EveryDayJoinSectionSubjectActivity extends BaseFragmentActivity {

	private FragmentManager fm;
	private UIHeaderBarView mHeader;
	private EveryDayJoinSectionImpl sectionImpl;
	private EditText search_keyword_tv;
	private EveryDayJoinSubjectFragment subjectFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forum_subject);
		fm = getSupportFragmentManager();

		sectionImpl = (EveryDayJoinSectionImpl) getIntent()
				.getSerializableExtra("sectionImpl");
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// sectionImpl has to be in the intent, since a null here fails before any view is set up.
		mHeader.setTitle(sectionImpl.getForumName());
		mHeader.setButtonLastVisible(false);
		search_keyword_tv = (EditText) findViewById(R.id.search_keyword_et);
		search_keyword_tv.setHint("请输入要查找的关键字");
		findViewById(R.id.quickSearchBtn).setVisibility(View.GONE);

		// 初始化fragmnet
		subjectFragment = (EveryDayJoinSubjectFragment) fm.findFragmentById(R.id.subject_ll);
		// A fragment restored by the framework is kept as is; a new one gets the section through
		// its arguments.
		if (subjectFragment == null) {
			Bundle b = new Bundle();
			b.putSerializable("sectionImpl", sectionImpl);
			subjectFragment = new EveryDayJoinSubjectFragment();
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
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
				Intent intent = new Intent();

				intent.setClass(EveryDayJoinSectionSubjectActivity.this,
						EveryDayJoinAddSubjectActivity.class);
				intent.putExtra("sectionImpl", sectionImpl);
				// Request code 100 is what onActivityResult matches to tell this result apart from
				// others.
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is read from the box rather than from s, and every change, including
				// clearing the box, triggers a new query.
				String disContent = search_keyword_tv.getText().toString();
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

	}

	/**
	 * 添加后设置page presividlity为false
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 100 with success set to true hides the button; a missing
		// success extra counts as false.
		if (resultCode == RESULT_OK && requestCode == 100) {
			boolean succeeded = data.getBooleanExtra("success", false);
			if (succeeded) {
				setHeaderAddButtonVisiable(false);
			}
		}
	}

	/**
	 * Shows or hides the header's last button, which opens the add-subject screen.
	 */
	public void setHeaderAddButtonVisiable(boolean visiable) {
		mHeader.setButtonLastVisible(visiable);
	}
}
