/*
 * Loads the custom tags of a module and shows them as toggleable chips in a flow layout, filtered
 * by the typed keyword, then returns the chosen tags. onCreate reads the title, the module and a
 * list of tag ids to preselect, and loadTags runs a CustomTagTask whose listener fills mTagList
 * and renders it. Every keystroke renders the list again through showCustomTag. getTagButton
 * builds each chip and keeps mTagCheck in step with its checked state. Toggling any chip calls
 * savaData, which joins the checked set into comma-separated ids and names, sets RESULT_OK and
 * finishes, so a single toggle closes the screen. The back button sets RESULT_CANCELED instead.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.CustomTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CustomTagSearchActivity extends BaseFragmentActivity {
	/**
	 * Intent extra key for the Integer list of tag ids to show as already checked.
	 */
	public static final String TAGCHECKED = "tagchecked";
	private View mView;
	private UIHeaderBarView mHeader;
	private FlowLayout tag_fl;
	private Button btn_ok;
	private String mTitle;
	private int mModule;
	private ProgressBar pb;
	private EmojiconEditText search_keyword_et;
	private ImageView quickSearchBtn;
	private View ly_tag_no_result;
	/**
	 * All tags from the last load. showCustomTag filters over it for display without changing it.
	 */
	private ArrayList<CustomTagInfoImpl> mTagList;
	private ArrayList<Integer> mTagCheckList;
	/**
	 * Tags currently checked. savaData walks this set, so the order of the returned ids and names
	 * follows the set's iteration order, not the order on screen.
	 */
	private HashSet<CustomTagInfoImpl> mTagCheck;

	/**
	 * Joined results from savaData. Each one stays null if nothing was checked when it was built.
	 */
	private String tagids;
	private String tagNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mView = View.inflate(this, R.layout.activity_custom_tag_search, null);
		setContentView(mView);
		mTagList = new ArrayList<CustomTagInfoImpl>();
		mTagCheck = new HashSet<CustomTagInfoImpl>();
		Intent intent = this.getIntent();
		mTitle = intent.getStringExtra("title");

		mModule = intent.getIntExtra("module", 0);
		// Null when the extra is absent. getTagButton checks for null before using it.
		mTagCheckList = intent.getIntegerArrayListExtra(TAGCHECKED);
		initContext();
		initEvents();

		// Runs after initContext, because the load listener uses pb, tag_fl and ly_tag_no_result.
		loadTags();
	}

	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(mTitle);

		tag_fl   = (FlowLayout) findViewById(R.id.tag_fl);
		pb       = (ProgressBar) findViewById(R.id.loading_progressbar);
		
		pb.setVisibility(View.VISIBLE);
		
		search_keyword_et = (EmojiconEditText) findViewById(R.id.search_keyword_et);

		search_keyword_et.setHint("请输入关键字");
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		quickSearchBtn.setVisibility(View.GONE);
		ly_tag_no_result = findViewById(R.id.ly_tag_no_result);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				CustomTagSearchActivity.this.setResult(RESULT_CANCELED);
				CustomTagSearchActivity.this.finish();
				CustomTagSearchActivity.this.overridePendingTransition(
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

				// Filters again on every change, using the whole current text as the key.
				showCustomTag(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
	
	public void loadTags() {
		
		// Map the app's module id to the tag service's module number
		int module2 = 0;
		// Any module not listed leaves 0. For example, mModule 15 maps to 3, and mModule 7 maps to
		// 0.
		switch (mModule) {
		case 2:
			module2  = 1;
			break;
		case 4:
			module2  = 2;
			break;
		case 15:
			module2  = 3;
			break;
		case 23:
			module2  = 4;
			break;
		case 29:
			module2  = 5;
			break;
		case 35:
			module2  = 6;
			break;
		}

		BaseCustomTagTask customTagTask = new CustomTagTask(module2);
		
		customTagTask.setOnCustomTagLoadListener(new BaseCustomTagTask.OnCustomTagLoadListener() {
			
			@Override
			public void onCustomTagLoad(List<CustomTagInfoImpl> tagInfos) {
				pb.setVisibility(View.GONE);
				mTagList.clear();
				
				// A null result is treated as no tags, which makes showCustomTag show the
				// no-result panel.
				if (tagInfos != null) 
					mTagList.addAll(tagInfos);
				
				// An empty key shows every loaded tag.
				showCustomTag("");
			}
		});
		
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void showCustomTag(String key) {
		tag_fl.removeAllViews();
		// A non-empty key keeps only tags whose name contains it as a case-sensitive substring.
		// For example, "ab" matches "tab" but not "AB".
		if ((key != null && !key.isEmpty())) {
			for (CustomTagInfoImpl info : mTagList) {
				String name = info.getName();
				if (name.contains(key)) {
					Button btn = getTagButton(info);
					tag_fl.addView(btn);
				}
			}
		} else {
			for (CustomTagInfoImpl info : mTagList) {
				Button btn = getTagButton(info);
				tag_fl.addView(btn);
			}
		}

		// The no-result panel is visible exactly when no chip was added.
		if (tag_fl.getChildCount() > 0) {
			ly_tag_no_result.setVisibility(View.GONE);
		} else {
			ly_tag_no_result.setVisibility(View.VISIBLE);
		}
	}
	
	private Button getTagButton(CustomTagInfoImpl info) {

		boolean isChecked = false;
		// A tag starts checked only if its id is in the caller's preselection list.
		if (mTagCheckList != null && mTagCheckList.contains(info.getId())) {
			isChecked = true;
		}

		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int margin = Util.dp2Pixel(this, 3);

		lp.rightMargin = Util.dp2Pixel(this, 5);
		lp.topMargin = Util.dp2Pixel(this, 5);
		int pading = Util.dp2Pixel(this, 12);
		int pading2 = Util.dp2Pixel(this, 8);

		// A CheckBox is returned as a Button, which works because CheckBox extends Button.
		CheckBox btn = new CheckBox(this);
		btn.setId(info.getId());
		btn.setText(info.getName());
		btn.setTag(info);
		// The checked state is set before the listener is attached, so the initial state does not
		// trigger savaData.
		btn.setChecked(isChecked);
		btn.setPadding(pading, pading2, pading, pading2);
		// A transparent drawable hides the check mark, so the chip looks like a plain label.
		btn.setButtonDrawable(new ColorDrawable(0x00000000));
		if (isChecked) {
			btn.setBackgroundResource(R.drawable.abc_button_custom_blue2);
			btn.setTextColor(getResources().getColor(R.color.white));
			// Records a preselected tag, so savaData includes it even when the user toggles a
			// different chip.
			mTagCheck.add(info);
		} else {
			btn.setBackgroundResource(R.drawable.abc_button_custom_grey_lable);
			btn.setTextColor(getResources().getColor(R.color.subtitle2));
			mTagCheck.remove(info);
		}
		btn.setLayoutParams(lp);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.abc_textsize_10_2));
		// Each toggle restyles the chip, updates mTagCheck and immediately saves and finishes.
		btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					buttonView.setBackgroundResource(R.drawable.abc_button_custom_blue2);
					buttonView.setTextColor(getResources().getColor(R.color.white));
					mTagCheck.add((CustomTagInfoImpl) buttonView.getTag());
				} else {
					buttonView.setBackgroundResource(R.drawable.abc_button_custom_grey_lable);
					buttonView.setTextColor(getResources().getColor(R.color.subtitle2));
					mTagCheck.remove((CustomTagInfoImpl) buttonView.getTag());
				}
				
				savaData();
			}
		});

		return btn;
	}
	
	/**
	 * Joins ids and names with a trailing comma, then trims the comma. For example, checked ids 3
	 * and 7 give "3,7," and then "3,7". An empty set leaves both fields unchanged, so null can be
	 * returned.
	 */
	private void savaData() {

		StringBuilder sbId = new StringBuilder();
		StringBuilder sbName = new StringBuilder();
		Iterator<CustomTagInfoImpl> iter = mTagCheck.iterator();
		while (iter.hasNext()) {
			CustomTagInfoImpl val = iter.next();
			sbId.append(val.getId());
			sbId.append(",");

			sbName.append(val.getName());
			sbName.append(",");
		}

		String ids = sbId.toString();
		// The guard prevents substring(0, -1) on an empty string.
		if (!ids.isEmpty()) {
			tagids = ids.substring(0, ids.length() - 1);
		}

		String names = sbName.toString();
		if (!names.isEmpty()) {
			tagNames = names.substring(0, names.length() - 1);
		}

		Intent intent = new Intent();

		intent.putExtra("tagids", tagids);
		intent.putExtra("tagnames", tagNames);

		this.setResult(Activity.RESULT_OK, intent);

		finish();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);

	}

}
