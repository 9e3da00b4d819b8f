/*
 * Collects one free-text keyword and hands it back to the calling activity as the "tagnames"
 * result extra. onCreate reads the title and module extras. initContext then binds the header, the
 * keyword field and the quick-search icon, and initEvents wires the back button and the keyboard
 * search action. Only the keyboard search action sets a result. The back button just finishes, so
 * the caller gets the default canceled result.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.rockerhieu.emojicon.EmojiconEditText;

public class CustomTagManageSearchActivity extends BaseFragmentActivity {
	private View mView;
	private UIHeaderBarView mHeader;

	private String mTitle;
	private int mModule;

	private EmojiconEditText search_keyword_et;
	private ImageView quickSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mView = View.inflate(this, R.layout.activity_custom_managetag_search,
				null);
		setContentView(mView);

		Intent intent = this.getIntent();
		mTitle = intent.getStringExtra("title");

		mModule = intent.getIntExtra("module", 0);

		// initContext must run first, because initEvents attaches listeners to the views it looks
		// up.
		initContext();
		initEvents();
	}

	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(mTitle);

		search_keyword_et = (EmojiconEditText) findViewById(R.id.search_keyword_et);

		search_keyword_et.setHint("请输入关键字");
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		// The icon is hidden, so a search can only be started from the keyboard's search action.
		quickSearchBtn.setVisibility(View.GONE);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// No setResult call here, so the caller receives RESULT_CANCELED with no data.
				CustomTagManageSearchActivity.this.finish();
				CustomTagManageSearchActivity.this.overridePendingTransition(
						R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

		search_keyword_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		search_keyword_et
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the search action is consumed. Any other action returns false, so
						// the editor handles it as usual.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// Hides the soft keyboard before the activity closes.
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}

							// The text is passed on as typed, so an empty field returns an empty
							// string rather than no extra.
							String keyword = search_keyword_et.getText()
									.toString();
							savaData(keyword);

							handled = true;
						}
						return handled;
					}
				});

	}

	/**
	 * Sets RESULT_OK with the keyword under "tagnames", then finishes with a slide-out animation.
	 * setResult must come before finish for the caller to receive the data.
	 */
	private void savaData(String tagNames) {

		Intent intent = new Intent();
		intent.putExtra("tagnames", tagNames);

		this.setResult(Activity.RESULT_OK, intent);

		finish();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}

}
