/*
 * Shows a fixed set of tag buttons in a flow layout, lets the user toggle them, and keeps the
 * chosen labels in the hobbys list. Intent extras select one of three modes. Editing the user's
 * own hobbies joins the picks with commas and submits them through SubmitPersonalInfoTask. Filter
 * mode adds "不限" and allows one pick at a time, and custom mode takes its title and options from
 * the intent; both return the list to the caller as the "hobbys" extra. onCreate fills hobbys and
 * the mode flags before initLayout, because each button's starting state is read from that list.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitPersonalInfoTask;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.UserInfoImpl;

import java.util.ArrayList;
import java.util.Iterator;

public class SeaHobbyActivity extends BaseFragmentActivity {
	FlowLayout hobby_layout;
	private UIHeaderBarView header;
	private CProgressDialog dialog;
	private SubmitPersonalInfoTask submitPersonalInfoTask;
	private boolean isSelector; // 是否从筛选来
	private boolean isCustom; // 自定义 基本属于从筛选来，但是内容自定义
	/**
	 * Default options. initViews may replace this array before initLayout inflates one button per
	 * entry, so its order is the button order.
	 */
	private String[] typeArr = new String[] { "时尚", "美女", "电影", "电视剧", "音乐",
			"综艺", "动漫", "游戏", "星座", "搞笑", "情感两性", "运动健身", "体育", "萌宠", "美食",
			"旅游", "摄影", "历史", "军事", "科学", "数码", "收藏", "视频" };

	/**
	 * Labels currently selected, starting with the preset list from the intent; presets are copied
	 * as they are, so entries need not match any option.
	 */
	ArrayList<String> hobbys = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_hobby);
		isSelector = getIntent().getBooleanExtra("isSelector", false);
		isCustom = getIntent().getBooleanExtra("isCustom", false);
		// This local list shadows the field; its entries are copied into the field list, so later
		// toggles change only the field.
		ArrayList<String> hobbys = (ArrayList<String>) getIntent()
				.getSerializableExtra("hobbys");
		if (hobbys != null && hobbys.size() > 0) {
			this.hobbys.addAll(hobbys);
		}
		// initViews must run first, because it may swap typeArr for the filter or custom options
		// that initLayout turns into buttons.
		initViews();
		initLayout();
	}

	private void initViews() {
		hobby_layout = (FlowLayout) findViewById(R.id.hobby_layout);
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeaHobbyActivity.this.finish();
				SeaHobbyActivity.this.overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		if (isSelector) {
			header.getButtonNext().setText("确定");
			typeArr = new String[] { "不限", "时尚", "美女", "电影", "电视剧", "音乐", "综艺",
					"动漫", "游戏", "星座", "搞笑", "情感两性", "运动健身", "体育", "萌宠", "美食",
					"旅游", "摄影", "历史", "军事", "科学", "数码", "收藏", "视频" };
		}
		// Checked after the filter branch, so when both flags are set the custom option list
		// replaces the filter array.
		if (isCustom) {
			TextView son_title = (TextView) findViewById(R.id.son_title);
			String value = getIntent().getStringExtra("title");
			son_title.setText("选择" + value);
			header.setTitle(value);
			header.getButtonNext().setText("确定");
			value = getIntent().getStringExtra("typeArr");
			if (value != null) {
				// 选项以 | 分隔
				typeArr = value.split("[|]");
			}
		}

		header.getButtonNext().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isSelector && !isCustom) { // 编辑自己的兴趣，提交到服务器
					if (hobbys.size() <= 0) {
						if (!isCustom) {
							Toast.makeText(SeaHobbyActivity.this, "请选择兴趣",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SeaHobbyActivity.this, "请选择",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Joins the picks and trims the last comma: ["音乐","游戏"] builds "音乐,游戏,"
						// and is cut to "音乐,游戏".
						StringBuffer sb = new StringBuffer();
						for (String t : hobbys) {
							sb.append(t).append(",");
						}
						if (sb.length() > 0) {
							sb.setLength(sb.length() - 1);
						}
						submit(sb.toString());
					}
				} else { // 筛选或自定义，直接返回选择结果
					setResult();
				}
			}
		});
	}

	private void initLayout() {
		for (int i = 0; i < typeArr.length; i++) {
			final TextView text = (TextView) LayoutInflater.from(this).inflate(
					R.layout.sea_hobby_text, hobby_layout, false);
			text.setText(typeArr[i]);
			if (isChecked(typeArr[i])) {
				text.setActivated(true);
			}
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In filter mode every button is cleared first, so a click always leaves
					// exactly that one selected. Clicking the active button keeps it active,
					// because reset turns it off and the toggle turns it back on.
					if (isSelector) {
						reset();
					}
					text.setActivated(!text.isActivated());
					if (text.isActivated()) {
						hobbys.add(text.getText().toString());
					} else {
						// Drops only the first matching entry.
						removeChecked(text.getText().toString());
					}
				}
			});
			hobby_layout.addView(text);
		}
	}

	private void reset() {
		int count = hobby_layout.getChildCount();
		for (int i = 0; i < count; i++) {
			((TextView) hobby_layout.getChildAt(i)).setActivated(false);
		}
		hobbys.clear();
	}

	private boolean isChecked(String h) {
		for (String hh : hobbys) {
			if (hh.equals(h)) {
				return true;
			}
		}
		return false;
	}

	private void removeChecked(String text) {
		Iterator<String> it = hobbys.iterator();
		while (it.hasNext()) {
			String t = it.next();
			if (t.equals(text)) {
				it.remove();
				break;
			}
		}
	}

	/**
	 * This private method calls the framework's two-argument setResult. It returns the list with
	 * RESULT_OK and closes with the same animation as the back button.
	 */
	private void setResult() { // 设置返回结果
		Intent intent = new Intent();
		intent.putExtra("hobbys", hobbys);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}

	/**
	 * The parameter shadows the field, so inside the callbacks hobbys is the joined string, not
	 * the list.
	 */
	private void submit(final String hobbys) {
		submitPersonalInfoTask = new SubmitPersonalInfoTask(this,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

					@Override
					public void onSuccess(Boolean t) {
						if (dialog != null) {
							dialog.dismiss();
						}
						UserInfoImpl mUserInfoImpl = BaseApplication.getInstance()
								.getSeaUserDetailInfoImpl();
						// Writes the submitted string into the cached user detail held by the
						// application.
						mUserInfoImpl.friendUserInfo.hobby = hobbys;

						Toast.makeText(SeaHobbyActivity.this, "提交成功",
								Toast.LENGTH_SHORT).show();

						setResult();
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(SeaHobbyActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onPre() {
						// The dialog is created here, so the success and fail callbacks check it
						// for null before dismissing it.
						dialog = new CProgressDialog(SeaHobbyActivity.this);
						dialog.setMsg("正在提交...");
						dialog.show();
					}
				});
		// The value must be set before request() starts the task.
		submitPersonalInfoTask.issethobby = hobbys;// 兴趣
		submitPersonalInfoTask.request();
	}

}
