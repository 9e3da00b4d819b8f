/*
 * Shows system notifications in a NotificationFragment and filters them by keyword and time range.
 * The selected range id (0 all, 1 today, 2 this week, 3 this month) is stored as the tag of
 * time_tv. The keyword box, the search button and the range dialog all pass the range id and the
 * keyword to the fragment's query method.
 */
package com.cms.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.fragment.NotificationFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private NotificationFragment promptFragment;
	private FragmentManager fmanger;

	private int iSelfId;

	private TextView time_tv;
	private EditText search_keyword;
	private ImageView quickSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_prompt);
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		time_tv = (TextView) findViewById(R.id.time_tv);
		// Tag 0 matches the "全部" menu entry. search casts the tag to Integer, so the tag must be
		// set before any click.
		time_tv.setTag(0);
		time_tv.setText("全部");
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		search_keyword.setHint("请输入系统通知关键字");
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		fmanger = getSupportFragmentManager();
		// The current XMPP user's id.
		iSelfId = XmppManager.getInstance().getUserId();
		promptFragment = new NotificationFragment();
		FragmentTransaction trans;
		trans = fmanger.beginTransaction();
		trans.add(R.id.prompt_container, promptFragment);
		trans.commit();
		initEvent();
	}

	private void initEvent() {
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

			}
		});

		search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action is handled: it hides the keyboard, runs the search
				// and consumes the event. Other actions return false so default handling
				// continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					String keyword = v.getText().toString();
					search(keyword);
					return true;
				}
				return false;
			}
		});

		quickSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(search_keyword.getText().toString());
			}
		});

		time_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog();
			}
		});

	}

	private void search(String keyword) {
		int type = (Integer) time_tv.getTag();
		// Guards the query in case the fragment field is null.
		if (promptFragment != null) {
			promptFragment.query(type, keyword);
		}

	}

	private void showTimeDialog() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "全部"));
		menus.add(new DialogUtils.Menu(1, "今天"));
		menus.add(new DialogUtils.Menu(2, "本周"));
		menus.add(new DialogUtils.Menu(3, "本月"));
		// Falls back to the first entry (全部) when no tag is set.
		int checkedItem = 0;
		if (time_tv.getTag() != null) {
			checkedItem = (Integer) time_tv.getTag();
		}
		DialogSingleChoice
				.getInstance("时间范围", menus, checkedItem,
						new DialogSingleChoice.OnSubmitClickListener() {
							@Override
							public void onSubmitClick(DialogUtils.Menu obj) {
								time_tv.setText(obj.name);
								time_tv.setTag(obj.id);
								// Choosing "all" (id 0) clears the keyword, so the query runs with
								// an empty keyword.
								if (obj.id == 0) {
									search_keyword.setText(null);
								}
								String keyword = search_keyword.getText()
										.toString();
								int type = (Integer) time_tv.getTag();
								if (promptFragment != null) {
									promptFragment.query(type, keyword);
								}
							}
						})
				.show(getSupportFragmentManager(), "DialogSingleChoice");
	}
}
