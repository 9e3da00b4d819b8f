/*
 * Lets the user pick tags from a list and type extra ones, then returns the choice to the caller.
 * The list comes from the server when the "module" extra is 110 and from CustomTagTask otherwise.
 * Each tag becomes a toggle CheckBox in a FlowLayout whose view id is the tag id. Checking a box
 * records its id in mTagCheck and its name in mTagCheckNames, and every check or text change
 * recounts the selection in resetButtonOK, which enables the OK button. The header's next button
 * works only while that button is enabled; the search screen's result re-checks boxes through
 * resetBtnCheck.
 */
package com.cms.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.CustomTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CustomTagActivity extends BaseFragmentActivity {
	public static final int MOS_REQUEST_CODE_TAGS = 1001;// 搜索标签的请求码

	private View mView;
	/**
	 * 导航栏
	 */
	private UIHeaderBarView mHeader;

	private FlowLayout tag_fl;
	private ProgressBar pb;// 进度条
	/**
	 * Tag id to name for each checked box, kept in step with mTagCheck by the check listener so
	 * the returned label holds only checked names.
	 */
	private HashMap<Integer, String> mTagCheckNames = new HashMap<>();
	private String tagids;
	private String content;
	private View ly_tag_no_result;
	private EmojiconEditText edt_custom_tag;
	private TextView txt_word_num;
	private Button btn_ok;
	private ArrayList<CustomTagInfoImpl> mTagList;
	private HashSet<Integer> mTagCheck;
	private int mModule;// 110 加载系统标签
	ImageView search_iv;
	TextView setting_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = View.inflate(this, R.layout.activity_custom_tag, null);
		setContentView(mView);
		mTagList = new ArrayList<>();
		mTagCheck = new HashSet<>();
		mModule = getIntent().getIntExtra("module", 0);
		initContext();
		initEvents();
		if (mModule == 110) {
			loadHttpTags();
		} else {
			loadTags();
		}
	}

	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		tag_fl = (FlowLayout) findViewById(R.id.tag_fl);
		pb = (ProgressBar) findViewById(R.id.loading_progressbar);
		pb.setVisibility(View.VISIBLE);
		ly_tag_no_result = findViewById(R.id.ly_tag_no_result);
		edt_custom_tag = (EmojiconEditText) findViewById(R.id.edt_custom_tag);
		txt_word_num = (TextView) findViewById(R.id.txt_word_num);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		setting_tv = (TextView) findViewById(R.id.setting_tv);
		search_iv = (ImageView) findViewById(R.id.search_iv);
		// Returning null from filter keeps typed text unchanged, so only the 30-character
		// LengthFilter limits input; resetButtonOK counts down from the same 30.
		InputFilter inputFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				return null;
			}
		};
		edt_custom_tag.setFilters(new InputFilter[] { inputFilter,
				new InputFilter.LengthFilter(30) });
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				CustomTagActivity.this.finish();
				CustomTagActivity.this.overridePendingTransition(R.anim.none,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				// Enabled only when resetButtonOK counted at least one checked tag or typed word.
				if (btn_ok.isEnabled()) {
					StringBuilder sb = new StringBuilder();
					Iterator<Integer> iter = mTagCheck.iterator();
					while (iter.hasNext()) {
						int val = iter.next();
						sb.append(val);
						sb.append(",");
					}
					String ids = sb.toString();
					// Drops the trailing comma, so ids 3 and 7 become "3,7," and then "3,7". With
					// nothing checked, tagids keeps its previous value, null on first use. HashSet
					// order is unspecified, so id order may vary.
					if (!ids.isEmpty())
						tagids = ids.substring(0, ids.length() - 1);

					StringBuilder namesb = new StringBuilder();
					Set<Integer> keys = mTagCheckNames.keySet();
					String tagName;
					for (Integer i : keys) {
						tagName = mTagCheckNames.get(i);
						namesb.append(tagName).append(" ");
					}

					content = edt_custom_tag.getText().toString().trim();
					Intent intent = new Intent();
					intent.putExtra("content", content);
					intent.putExtra("tagids", tagids);
					String texts = namesb.toString().trim();
					// Typed text goes first: text "a b" with checked names x and y gives "a b x
					// y", with names in HashMap order.
					if (!Util.isNullOrEmpty(content))
						texts = content + " " + texts;
					intent.putExtra("contents", texts.trim());
					CustomTagActivity.this.setResult(RESULT_OK, intent);
					CustomTagActivity.this.finish();
					CustomTagActivity.this.overridePendingTransition(
							R.anim.in_from_left_half, R.anim.out_of_right);
				}
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
		search_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current checks to the search screen; its result returns in
				// onActivityResult under MOS_REQUEST_CODE_TAGS.
				ArrayList<Integer> tagCheckList = new ArrayList<Integer>();
				tagCheckList.addAll(mTagCheck);
				Intent intent = new Intent(CustomTagActivity.this, CustomTagSearchActivity.class);
				intent.putExtra("title", "搜索");
				intent.putExtra("module", 0);
				intent.putIntegerArrayListExtra("tagchecked", tagCheckList);
				startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
				CustomTagActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		edt_custom_tag.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				resetButtonOK();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		setting_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(CustomTagActivity.this,CustomTagManageActivity.class);
				startActivity(intent);
			}
		});
	}

	private void resetButtonOK() {
		String text = edt_custom_tag.getText().toString();
		// 剩余可输入的字数
		int max = 30 - text.length();
		txt_word_num.setText(max + "");

		int countEdt = 0;
		if (!text.isEmpty()) {
			// Spaces separate typed tags, and the empty pieces left by repeated spaces are
			// skipped, so "a  b" counts as 2. With 3 boxes checked the button label then shows
			// (5).
			String[] tags = text.split(" ");
			for (int i = 0; i < tags.length; i++) {
				String tag = tags[i];
				if (!tag.isEmpty())
					countEdt++;
			}
		}

		int count = mTagCheck.size() + countEdt;
		if (count > 0) {
			btn_ok.setEnabled(true);
			text = "确定(" + count + ")";
		} else {
			btn_ok.setEnabled(false);
			text = "确定";
		}
		btn_ok.setText(text);
	}

	public void loadTags() {
		BaseCustomTagTask customTagTask = new CustomTagTask(0);
		// 关联标签加载完成事件
		customTagTask
				.setOnCustomTagLoadListener(new BaseCustomTagTask.OnCustomTagLoadListener() {
					@Override
					public void onCustomTagLoad(List<CustomTagInfoImpl> tagInfos) {// 异步加载标签完成
						pb.setVisibility(View.GONE);
						// Replaces the list rather than appending; a null result leaves it empty,
						// and showCustomTag then shows the no-result view.
						mTagList.clear();
						if (tagInfos != null)
							mTagList.addAll(tagInfos);
						showCustomTag("");
					}
				});
		customTagTask
				.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	/***系统标签版块*/
	private NetManager netManager;
	String furl = "/Tag/LoadTags";
	private String fTAG="LoadTags";
	private void loadHttpTags() {
		HashMap<String, String> params = new HashMap<String, String>();
		netManager = new NetManager(this);
		// Sends no parameters; fTAG is passed as the request tag and furl as the path.
		netManager.post(fTAG, furl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult result = new NetManager.JSONResult(
						response.body());
				// Expects a "mytag" array of objects with an integer TagId and a string TagName.
				// If the array is absent nothing is drawn.
				JSONArray mytag = result
						.getJSONArrayData("mytag");
				if (mytag != null) {
					List<CustomTagInfoImpl> tags = new ArrayList<>();
					for (int i = 0; i < mytag.size(); i++) {
						JSONObject jo = mytag.getJSONObject(i);
						CustomTagInfoImpl info = new CustomTagInfoImpl();
						info.setId(jo.getIntValue("TagId"));
						info.setName(jo.getString("TagName"));
						tags.add(info);
					}
					// Appends to mTagList without clearing it first.
					mTagList.addAll(tags);
					showCustomTag("");
				}
			}

			@Override
			public void onFinish() {
				// Runs after the request ends, successful or not, so the spinner is hidden in both
				// cases.
				pb.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Rebuilds the FlowLayout from mTagList; a non-empty key keeps only tags whose name contains
	 * it, while null or empty shows all. New boxes start unchecked, and mTagCheck is not touched
	 * here.
	 */
	private void showCustomTag(String key){
		tag_fl.removeAllViews();
		if(key!=null && !key.isEmpty()){
			for (CustomTagInfoImpl info : mTagList) {
				String name=info.getName();
				if(name.contains(key)){
					Button btn=getTagButton(info);

					tag_fl.addView(btn);
				}
			}
		}else{
			for (CustomTagInfoImpl info : mTagList) {
				Button btn=getTagButton(info);
				tag_fl.addView(btn);
			}
		}
		if(tag_fl.getChildCount()>0)
			ly_tag_no_result.setVisibility(View.GONE);
		else
			ly_tag_no_result.setVisibility(View.VISIBLE);
	}

	private Button getTagButton(CustomTagInfoImpl info) {
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		Util.dp2Pixel(CustomTagActivity.this, 3);

		lp.rightMargin = Util.dp2Pixel(CustomTagActivity.this, 5);
		lp.topMargin = Util.dp2Pixel(CustomTagActivity.this, 5);
		int pading = Util.dp2Pixel(CustomTagActivity.this, 12);
		int pading2 = Util.dp2Pixel(CustomTagActivity.this, 8);
		CheckBox btn = new CheckBox(CustomTagActivity.this);
		// The view id doubles as the tag id, and the check listener and resetBtnCheck rely on this
		// to map a box back to its tag; two tags sharing an id would share one entry in mTagCheck.
		btn.setId(info.getId());
		btn.setText(info.getName());
		btn.setChecked(false);
		btn.setPadding(pading, pading2, pading, pading2);
		// A transparent button drawable hides the check mark, so the box shows its checked state
		// only through background and text color.
		btn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		btn.setBackgroundResource(R.drawable.shape_corn_blue_border);
		btn.setLayoutParams(lp);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btn.setTextColor(Color.parseColor("#B4B4B6"));
		btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					buttonView
							.setBackgroundResource(R.drawable.abc_button_custom_deepblue);
					buttonView
							.setTextColor(getResources().getColor(R.color.white));
					mTagCheck.add(buttonView.getId());
					mTagCheckNames.put(info.getId(), info.getName());
				} else {
					buttonView.setBackgroundResource(R.drawable.shape_corn_blue_border);
					buttonView.setTextColor(Color.parseColor("#B4B4B6"));
					mTagCheck.remove(buttonView.getId());
					mTagCheckNames.remove(info.getId());
				}
				// Recounts after every toggle, including toggles made by resetBtnCheck.
				resetButtonOK();
			}
		});
		return btn;
	}

	/**
	 * Checks the shown boxes whose ids are in list and unchecks the rest. setChecked fires the
	 * listener only on a change, and that listener updates mTagCheck, mTagCheckNames and the OK
	 * button, so for shown tags they end up matching list.
	 */
	private void resetBtnCheck(ArrayList<Integer> list) {
		int nCount = tag_fl.getChildCount();
		CheckBox btn;
		for (int i = 0; i < nCount; i++) {
			btn = (CheckBox) tag_fl.getChildAt(i);
			if (btn != null) {
				if (list.contains(btn.getId())) {
					btn.setChecked(true);
				} else {
					btn.setChecked(false);
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {// 返回数据处理
		if (resultCode == RESULT_OK && requestCode == MOS_REQUEST_CODE_TAGS) {
			String tagIds = data.getStringExtra("tagids");
			ArrayList<Integer> list = new ArrayList<>();
			if (!Util.isNullOrEmpty(tagIds)) {
				// Each piece must parse as an int or parseInt throws NumberFormatException. A null
				// or empty tagids gives an empty list, which unchecks every box.
				String[] strTag = tagIds.split(",");
				for (String strId : strTag) {
					int id = Integer.parseInt(strId);
					list.add(id);

				}
			}
			resetBtnCheck(list);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
