/*
 * Collects advanced search criteria and opens MyCardSeniorSearchResultActivity with them. Each
 * picker keeps its raw choice as its view's tag, an Integer id for the state and a Calendar for
 * each date, and shows a readable label as its text. doMutilSearch reads only those tags plus the
 * keyword box into a WorkTaskSearchDialog.QueryParams. The search button and the keyboard's search
 * action take the same path: show the header's next button, hide the keyboard, then search.
 */
package com.cms.activity.mingpian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.WorkTaskSearchDialog;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectDateTime;
import com.cms.base.widget.dialogfragment.DialogSelectTime;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 高级查询
 */
public class MyCardSeniorSearchActivity extends BaseFragmentActivity {
	
	private UIHeaderBarView mHeader;
	private FragmentManager fmanger;

	private ViewGroup searchRootViews;
	private int iSelfUserId;

	/**
	 * Formats the chosen date-times for display only; the query carries the Calendar objects kept
	 * in the views' tags, not this text.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private Context context;

	
	private TextView search_taskstate_et, time_start_tv, time_end_tv;

	private EditText worktask_search_keyword2;

	private Button search_btn;
	
	private int mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp_mycard_senior_search);
		context = this;

		iSelfUserId = XmppManager.getInstance().getUserId();

		Intent intent = getIntent();
		// Without a "MOS_PARAMS_USER_ID" extra the signed-in user's id is used. Both list screens
		// in this document start this activity without extras, so from there the search runs for
		// the current user.
		mUserId = intent.getIntExtra("MOS_PARAMS_USER_ID", iSelfUserId);
		
		initView();
		initEvent();
	}

	
	private void initView()
	{
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);
		mHeader.setButtonNextVisible(false);
		
		
		
		searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);
		search_taskstate_et = (TextView) findViewById(R.id.worktask_search_taskstate);
		time_start_tv = (TextView) findViewById(R.id.time_start_tv);
		time_end_tv = (TextView) findViewById(R.id.time_end_tv);
		search_btn = (Button) findViewById(R.id.search_btn);
		worktask_search_keyword2 = (EditText) findViewById(R.id.worktask_search_keyword2);
		
	}
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View v) {
				
			}
			
			@Override
			public void onButtonLastClick(View v) {
				
			}


		});
		
		
		
		// 状态选择
		search_taskstate_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTaskState();
			}
		});
		// 搜索按钮
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same three steps as the keyboard search action below; keep the two paths in step
				// when changing either.
				mHeader.setButtonNextVisible(true);
				Util.hideSoftInputWindow(context, search_btn);
				doMutilSearch();
			}
		});
		// 软键盘搜索按钮事件触发
		worktask_search_keyword2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only the search action is consumed. Returning false for any other action
						// leaves it to the editor's default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							mHeader.setButtonNextVisible(true);
							Util.hideSoftInputWindow(context, search_btn);
							doMutilSearch();
							return true;
						}
						return false;
					}
				});
		// 开始时间
		time_start_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// The Calendar stored in the tag by the last submit is passed back as the
						// dialog's starting value; on first open the tag is null.
						DialogSelectDateTime.getInstance(context, "选择时间",
								null, null, (Calendar) view.getTag(),
								new DialogSelectTime.OnSubmitClickListener() {
									@Override
									public void onSubmitClick(Calendar c) {
										time_start_tv.setTag(c);
										time_start_tv.setText(sdf
												.format(c.getTime()));

									}
								}).show();
					}
				});
		// 结束时间
		time_end_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						DialogSelectDateTime.getInstance(context, "选择时间",
								null, null, (Calendar) view.getTag(),
								new DialogSelectTime.OnSubmitClickListener() {
									@Override
									public void onSubmitClick(Calendar c) {
										time_end_tv.setTag(c);
										time_end_tv.setText(sdf.format(c
												.getTime()));
									}
								}).show();
					}
				});
	}
	
	
private void selectTaskState() {
		
		// The ids are 1, 2, 3 and 5, with no 4. The id, not the list position, is what gets stored
		// and sent as taskstate.
		List<DialogUtils.Menu> menus = new ArrayList<>();
		menus.add(new DialogUtils.Menu(1, "已同意"));
		menus.add(new DialogUtils.Menu(2, "已拒绝"));
		menus.add(new DialogUtils.Menu(3, "已收藏"));
		menus.add(new DialogUtils.Menu(5, "未处理"));
		// Stays 0 until a state is picked. After that the tag holds the picked id, e.g. 5 after
		// 未处理, and that value is passed as the dialog's checked item.
		int checkedItem = 0;
		if (search_taskstate_et.getTag() != null) {
			checkedItem = (Integer) search_taskstate_et.getTag();
		}
		DialogSingleChoice dialog = DialogSingleChoice.getInstance("状态",
				menus, checkedItem,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						search_taskstate_et.setText(obj.name);
						search_taskstate_et.setTag(obj.id);
					}
				});
		dialog.show(getSupportFragmentManager(), "DialogSingleChoice");
	}
	/**
	 * 校验是不是为数字
	 */
	public static boolean isInteger(String str) {
		// Returns true only when Integer.parseInt accepts the whole string, e.g. "42" or "-7".
		// "4.2", "", null and values beyond int range all give false.
		boolean isInt = false;
		try {
			Integer.parseInt(str);
			isInt = true;
		} catch (NumberFormatException nfe) {
		}
		return isInt;
	}
	/**
	 * 多条参数查询
	 */
	private void doMutilSearch() {
		WorkTaskSearchDialog.QueryParams qp = new WorkTaskSearchDialog.QueryParams();
		// Unset criteria do not fail the search. No state gives 0, an unpicked date stays null,
		// and an empty keyword box gives "". Picking 已拒绝 gives taskstate 2.
		qp.taskstate = (search_taskstate_et.getTag() == null ? 0
				: (Integer) search_taskstate_et.getTag());
		qp.addDates = (Calendar) time_start_tv.getTag();
		qp.addDatee = (Calendar) time_end_tv.getTag();

		qp.keyword2 = worktask_search_keyword2.getText().toString();
		qp.mUserId = mUserId;
		
		Intent i = new Intent(this, MyCardSeniorSearchResultActivity.class);
		// QueryParams travels as a Serializable extra; the result screen reads it back under the
		// same "queryParams" key.
		i.putExtra("queryParams", qp);
		startActivity(i);
	}
	
}
